/*
 * Gives no-op defaults: depth is 0, and draw, fill and transform do nothing, so a bare Shape draws
 * nothing.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Base class for all 3D shapes.
 */
public class Shape {
    public int color;

    public int depth() {
        return 0;
    }

    public void draw(Graphics g, boolean shaded) {
    }

    public void fill(Graphics g, int color) {
    }

    public void transform(Transform t) {
    }
}
