/**
 * Adds nothing to ProxyPanel; it only gives the type its own name.
 */
public class Screen extends ProxyPanel {

}
