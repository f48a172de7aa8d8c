/*
 * Calls Vertex.project, Face.transform, depth, draw and fill, and Util.toRgb and randomAngle
 * directly, after Host.start has set up the emulated device that images need. Transforms come from
 * ahead, which sets only m23, with single terms changed per test. Colour results are read back
 * with g.getColor(), because draw and fill leave their last colour on the Graphics.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The rules the canvas rests on: projection, face depth, shading, culling and the hue wheel.
 */
public class RulesTest {

    @BeforeClass
    public static void startHost() throws Exception {
        // Images and graphics need MicroEmulator's device.
        Host.start();
    }

    /** A transform that moves points depth units in front of the camera. */
    private static Transform ahead(int depth) {
        Transform t = new Transform();
        // With only m23 set, a point at z 0 ends at depth 350 for ahead(350).
        t.m23 = depth;
        return t;
    }

    /** A 30 by 30 face in the plane z = 0, centred on the origin, facing along z. */
    private static Face square() {
        return new Face(new Vertex(-15, -15, 0), new Vertex(15, -15, 0), new Vertex(15, 15, 0),
                new Vertex(-15, 15, 0), 0xFF0000);
    }

    private static Graphics graphics() {
        Graphics g = Image.createImage(Config.screenWidth, Config.screenHeight).getGraphics();
        // A known colour of 0 lets fills tell whether fill set white.
        g.setColor(0);
        return g;
    }

    @Test
    public void vertexProjectsWithFocal300AndFlipsY() {
        Vertex v = new Vertex(15, 15, 0);
        v.project(ahead(350));
        assertEquals(350, v.depth);
        // 15 * 300 / 350 is 12.86, truncated to 12; y is subtracted from the centre, so it is
        // flipped.
        assertEquals(Config.screenWidth / 2 + 12, v.screenX);
        assertEquals(Config.screenHeight / 2 - 12, v.screenY);

        // at the camera the divisor is -1
        v.project(ahead(0));
        // 15 * 300 / -1 gives -4500, moving x left of centre and y below it.
        assertEquals(Config.screenWidth / 2 - 4500, v.screenX);
        assertEquals(Config.screenHeight / 2 + 4500, v.screenY);
    }

    @Test
    public void faceDepthIsTheTruncatedCornerAverage() {
        Face face = new Face(new Vertex(0, 0, -10), new Vertex(10, 0, 0), new Vertex(10, 10, 11),
                new Vertex(0, 10, 0), 0);
        face.transform(ahead(350));
        // Corner depths 340, 350, 361 and 350 sum to 1401; 1401 / 4 is 350.25, truncated to 350.
        assertEquals(350, face.depth());
    }

    @Test
    public void drawShadesByHowSquarelyTheFaceFacesTheViewer() {
        Face face = square();
        Transform tilted = ahead(350);
        tilted.m22 = 0.5F;
        face.transform(tilted);
        Graphics g = graphics();
        face.draw(g, true);
        // With m22 at 0.5, 255 * 0.5 is 127.5, truncated to 0x7F.
        assertEquals(0x7F0000, g.getColor());
        face.draw(g, false);
        // Unshaded draws the face's own colour unchanged.
        assertEquals(0xFF0000, g.getColor());

        // brightness is capped at 1
        tilted.m22 = 2.0F;
        // m22 of 2 would give twice full brightness, but the channel stays at 0xFF.
        face.transform(tilted);
        face.draw(g, true);
        assertEquals(0xFF0000, g.getColor());
    }

    /** Whether fill draws the square moved by the transform: fill sets the colour only to draw. */
    private static boolean fills(Transform t) {
        Face face = square();
        face.transform(t);
        Graphics g = graphics();
        face.fill(g, 0xFFFFFF);
        return g.getColor() == 0xFFFFFF;
    }

    @Test
    public void fillSkipsFacesBehindTooFarOrOffScreen() {
        assertTrue(fills(ahead(350)));
        assertFalse("behind the camera", fills(ahead(-350)));
        assertFalse("beyond the view distance", fills(ahead(Config.viewDistance + 100)));
        // A full screen width or height of shift leaves no part of the 30-pixel square visible.
        int[][] offScreen = {{-Config.screenWidth, 0}, {Config.screenWidth, 0}, {0, Config.screenHeight}, {0, -Config.screenHeight}};
        for (int[] shift : offScreen) {
            Transform t = ahead(350);
            t.m03 = shift[0];
            t.m13 = shift[1];
            assertFalse("off screen", fills(t));
        }
    }

    @Test
    public void toRgbWalksTheSixHueSectorsWrapsAt360AndScalesBySaturationAndValue() {
        // Hue 30 lies midway between red and yellow, giving 0xFF7F00; the other entries are the
        // midpoints of the remaining five sectors.
        int[] expected = {0xFF7F00, 0x7FFF00, 0x00FF7F, 0x007FFF, 0x7F00FF, 0xFF007F};
        for (int sector = 0; sector < 6; sector++) {
            assertEquals(Integer.toHexString(expected[sector]),
                    Integer.toHexString(Util.toRgb(sector * 60 + 30, 100, 100)));
        }
        // 360 wraps to the same colour as 0.
        assertEquals(0xFF0000, Util.toRgb(360, 100, 100));
        assertEquals("half value", 0x7F0000, Util.toRgb(0, 100, 50));
        assertEquals("half saturation", 0xFF7F7F, Util.toRgb(0, 50, 100));
    }

    @Test
    public void randomAngleStaysWithinItsBounds() {
        for (int i = 0; i < 20; i++) {
            // Twenty samples check the half-open range: the low bound is allowed, the high bound
            // never.
            int angle = Util.randomAngle(10, 20);
            assertTrue(angle + " in [10, 20)", angle >= 10 && angle < 20);
        }
    }
}
