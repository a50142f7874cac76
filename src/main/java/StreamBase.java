/**
 * Base of the archive and record streams.
 */
public abstract class StreamBase {
}
