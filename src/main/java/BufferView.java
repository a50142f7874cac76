/**
 * The result of parsing a text buffer.
 */
public class BufferView {
}
