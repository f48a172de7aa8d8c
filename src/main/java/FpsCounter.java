import javax.microedition.lcdui.Graphics;

/**
 * Simple FPS calculator and overlay.
 */
public final class FpsCounter {

    private static long fps;
    private static long frames;
    private static long lastTime;

    /**
     * Calculates and draws the frames per second at top-left corner.
     */
    public static void drawFps(Graphics g) {
        g.setColor(0xFF);
        // This counts paint calls. lastTime starts at 0, so the first call shows 1; after that the
        // value changes once at least 1000 ms have passed.
        frames++;

        if (System.currentTimeMillis() - lastTime >= 1000L) {
            fps = frames;
            frames = 0L;
            lastTime = System.currentTimeMillis();
        }

        g.drawString(Long.toString(fps), 0, 0, Graphics.TOP | Graphics.LEFT);
    }
}
