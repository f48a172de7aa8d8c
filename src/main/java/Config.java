/**
 * Shared settings for screen size, view distance, and placeholders.
 */
public final class Config {
    public static int reserved0 = 0;      // Placeholder for unused value
    public static int reserved1 = 0;      // Placeholder for unused value
    public static int reserved2 = 0;      // Placeholder for unused value
    /**
     * The canvas overwrites the size and viewDistance at startup; Vertex and Face read them.
     */
    public static int screenWidth = 132;  // Default screen width
    public static int screenHeight = 176; // Default screen height
    public static int viewDistance = 2000;
}
