/*
 * Each test reads pixels from Host.paint for the one MIDlet that Host starts, and finds the cube
 * as every non-black pixel outside the frame counter's box. cube reduces a frame to its centroid
 * and area, while cubeColours and hues reduce it to its colours. counterWidth and counterHeight
 * are set in startHost before any test, since inCounter, and so every helper, depends on them. y_
 * enlarges the host's display and z_ destroys the MIDlet, so both must stay last in name order.
 */
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

import static org.junit.Assert.*;

/**
 * The MIDlet's jobs, seen in what its canvas draws while it runs in MicroEmulator. The methods
 * run in name order so that the one that destroys the MIDlet comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainTest {
    /**
     * Host.paint clears the alpha byte, so an opaque pure blue pixel equals this value exactly.
     */
    private static final int FPS_BLUE = 0x0000FF;
    // the box at the top left where the frame counter is written
    private static int counterWidth;
    private static int counterHeight;

    @BeforeClass
    public static void startHost() throws Exception {
        Host.start();
        Font font = Font.getDefaultFont();
        // The box is as wide as two digits; any counter pixels right of it are counted as cube
        // pixels.
        counterWidth = font.stringWidth("99");
        counterHeight = font.getHeight();
    }

    /** Whether pixel i is in the frame counter's box. */
    private static boolean inCounter(int i) {
        int w = Host.canvas.getWidth();
        // Pixels are row-major with scan length w, so i % w is the column and i / w the row.
        return i % w < counterWidth && i / w < counterHeight;
    }

    /** Pixels of the cube: neither the black background nor the frame counter. */
    private static boolean isCube(int[] pixels, int i) {
        // The background is recognised only as exactly 0 once the alpha is masked off.
        return pixels[i] != 0 && !inCounter(i);
    }

    /** The cube's centre on screen, as {x, y}, and its area in pixels. */
    private static double[] cube(int[] pixels) {
        int w = Host.canvas.getWidth();
        // n is a double so x / n and y / n average without truncation; cube pixels at columns 10
        // and 20 of row 5 give {15, 5, 2}.
        double x = 0, y = 0, n = 0;
        for (int i = 0; i < pixels.length; i++) {
            if (isCube(pixels, i)) {
                x += i % w;
                y += i / w;
                n++;
            }
        }
        // A frame that is all black outside the counter fails whichever test called this.
        assertTrue("the cube is drawn", n > 0);
        return new double[] {x / n, y / n, n};
    }

    private static Set<Integer> cubeColours(int[] pixels) {
        Set<Integer> colours = new HashSet<Integer>();
        for (int i = 0; i < pixels.length; i++) {
            if (isCube(pixels, i)) {
                colours.add(pixels[i]);
            }
        }
        return colours;
    }

    /** Presses a key 20 times, then waits for the render thread to take the new offsets. */
    private static void press(int keyCode) throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Host.canvas.keyPressed(keyCode);
        }
        // A fixed wait with no handshake.
        Thread.sleep(40);
    }

    @Test
    public void a_startShowsFullScreenCubeCanvasThatKeepsRendering() throws Exception {
        assertSame(Host.canvas, Display.getDisplay(Host.midlet).getCurrent());
        DeviceDisplay screen = DeviceFactory.getDevice().getDeviceDisplay();
        assertEquals(screen.getFullWidth(), Host.canvas.getWidth());
        assertEquals(screen.getFullHeight(), Host.canvas.getHeight());
        double[] first = cube(Host.paint());
        Thread.sleep(100);
        // The whole triple is compared, so a change in centroid or area alone shows rendering goes
        // on.
        assertFalse("a later frame differs", Arrays.equals(first, cube(Host.paint())));

        // the host pauses and resumes the MIDlet
        MIDletAccess host = MIDletBridge.getMIDletAccess(Host.midlet);
        // pauseApp then startApp goes through MIDletAccess, the way the host drives the lifecycle.
        host.pauseApp();
        host.startApp();
        assertSame("the same canvas is shown again", Host.canvas, Display.getDisplay(Host.midlet).getCurrent());
    }

    @Test
    public void b_cubeIsDrawnInMoreThanOneShade() throws Exception {
        int shades = 0;
        // Polls up to 20 frames, 30 ms apart, and stops as soon as two colours appear.
        for (int i = 0; i < 20 && shades < 2; i++) {
            shades = cubeColours(Host.paint()).size();
            Thread.sleep(30);
        }
        assertTrue("faces are shaded differently", shades >= 2);
    }

    /**
     * The hues whose Util.toRgb colour, shaded, gives a bright cube colour drawn; each has one. Dim
     * colours are left out, as they fit too many hues.
     */
    private static Set<Integer> hues(int[] pixels) {
        Set<Integer> hues = new HashSet<Integer>();
        for (int colour : cubeColours(pixels)) {
            // The shade is the largest channel over 255; colour >> 16 needs no mask because alpha
            // is already cleared.
            float shade = Math.max(colour >> 16, Math.max(colour >> 8 & 255, colour & 255)) / 255.0F;
            // A colour whose shade is below 0.5 passes without a hue match; 0x7F0000 gives 127 /
            // 255, about 0.498.
            boolean found = shade < 0.5F;
            for (int hue = 0; hue < 360; hue++) {
                int rgb = Util.toRgb(hue, 100, 100);
                boolean same = true;
                for (int shift = 0; shift <= 16; shift += 8) {
                    // Shifts 0, 8 and 16 cover blue, green and red; each full-value hue channel,
                    // scaled by the shade, must be within 2 of the drawn channel.
                    same &= Math.abs((int)((rgb >> shift & 255) * shade) - (colour >> shift & 255)) <= 2;
                }
                if (same) {
                    hues.add(hue);
                    found = true;
                }
            }
            assertTrue(Integer.toHexString(colour) + " is a shaded toRgb colour", found);
        }
        return hues;
    }

    @Test
    public void c_facesCycleThroughUtilToRgbColours() throws Exception {
        Set<Integer> before = hues(Host.paint());
        assertFalse(before.isEmpty());
        Set<Integer> common = before;
        // Each pass intersects the first frame's hues with only the latest frame's, not with every
        // frame seen, giving up to 20 tries 100 ms apart.
        for (int i = 0; i < 20 && !common.isEmpty(); i++) {
            Thread.sleep(100);
            common = new HashSet<Integer>(before);
            common.retainAll(hues(Host.paint()));
        }
        assertTrue("the hue moves on", common.isEmpty());
    }

    @Test
    public void d_cubeDriftsWithNoKeyPressed() throws Exception {
        double[] first = cube(Host.paint());
        double travel = 0;
        for (int i = 0; i < 10; i++) {
            Thread.sleep(40);
            double[] c = cube(Host.paint());
            // Keeps the largest straight-line distance of the centroid from its first position
            // over ten frames 40 ms apart.
            travel = Math.max(travel, Math.hypot(c[0] - first[0], c[1] - first[1]));
        }
        assertTrue("the cube travels", travel > 15);
    }

    /** Presses toward the screen's centre, then back, checking the cube goes that way each time. */
    private static void checkArrows(int towardLower, int towardHigher, int axis, int middle) throws Exception {
        double[] start = cube(Host.paint());
        // The first key points toward the middle: with a centroid at x 200 and middle 120 it is
        // LEFT with sign -1, so x must fall by more than 50, and then RIGHT with sign +1 must
        // raise it by more than 50.
        int first = start[axis] > middle ? towardLower : towardHigher;
        int sign = first == towardLower ? -1 : 1;
        for (int key : new int[] {first, first == towardLower ? towardHigher : towardLower}) {
            double[] before = cube(Host.paint());
            // getKeyCode turns the game action into this device's key code.
            press(Host.canvas.getKeyCode(key));
            double[] after = cube(Host.paint());
            assertTrue("moved " + key, (after[axis] - before[axis]) * sign > 50);
            // 1 - axis picks the other coordinate.
            assertTrue("only along its axis", Math.abs(after[1 - axis] - before[1 - axis]) < 30);
            sign = -sign;
        }
    }

    @Test
    public void e_keysMoveTheCube() throws Exception {
        checkArrows(Canvas.LEFT, Canvas.RIGHT, 0, Host.canvas.getWidth() / 2);
        checkArrows(Canvas.UP, Canvas.DOWN, 1, Host.canvas.getHeight() / 2);

        double area = cube(Host.paint())[2];
        // The character code itself is passed as the key code.
        press('1');
        double farther = cube(Host.paint())[2];
        assertTrue("1 pushes the cube away", farther < area * 0.8);
        // keyRepeated, not keyPressed, stands in for holding the key.
        for (int i = 0; i < 20; i++) {
            Host.canvas.keyRepeated('3');
        }
        Thread.sleep(40);
        assertTrue("3, held, brings it back", cube(Host.paint())[2] > farther * 1.25);
    }

    @Test
    public void f_frameCounterIsDrawnTopLeft() throws Exception {
        int[] pixels = Host.paint();
        int blue = 0;
        for (int i = 0; i < pixels.length; i++) {
            // Only pixels inside the box that are exactly FPS_BLUE are counted.
            blue += inCounter(i) && pixels[i] == FPS_BLUE ? 1 : 0;
        }
        assertTrue(blue > 0);
    }

    @Test
    public void g_paintSortsFacesSoTheNearestIsDrawnLast() throws Exception {
        // model is private in CubeCanvas, so it is read through reflection.
        Field field = CubeCanvas.class.getDeclaredField("model");
        field.setAccessible(true);
        final Model model = (Model) field.get(Host.canvas);
        final Vector drawn = new Vector();
        final int[] depths = {50, 9000, -20, 700, 300};
        // Adding, painting and removing all run in one event-thread task, so no host paint sees
        // the extra shapes.
        Host.serially(() -> {
            for (final int depth : depths) {
                // a shape that records its depth when it is drawn
                model.faces.addElement(new Shape() {
                    public int depth() {
                        return depth;
                    }

                    public void draw(Graphics g, boolean shaded) {
                        drawn.addElement(Integer.valueOf(depth));
                    }
                });
            }
            // A 1 by 1 image is enough, since only the order of draw calls is recorded.
            Host.canvas.paint(Image.createImage(1, 1).getGraphics());
            // Removing from the end leaves the indices still to visit unshifted; only Face
            // elements stay.
            for (int i = model.faces.size() - 1; i >= 0; i--) {
                if (!(model.faces.elementAt(i) instanceof Face)) {
                    model.faces.removeElementAt(i);
                }
            }
        });
        // Descending depth: the largest depth is drawn first and the smallest last.
        assertEquals("[9000, 700, 300, 50, -20]", drawn.toString());
    }

    @Test
    public void y_aGrownScreenIsCoveredByTheCanvas() throws Exception {
        // The cast gives access to setDisplayRectangle.
        final J2SEDeviceDisplay screen = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        Host.serially(() -> {
            Rectangle size = screen.getDisplayRectangle();
            screen.setDisplayRectangle(new Rectangle(size.x, size.y, size.width + 40, size.height + 40));
            // sizeChanged tells the display to take up the new size.
            MIDletBridge.getMIDletAccess(Host.midlet).getDisplayAccess().sizeChanged();
        });
        int[] pixels = Host.paint();
        // Host.paint sizes its image from the canvas, so the last pixel is the new bottom-right
        // corner.
        assertEquals("the bottom right corner is painted black", 0, pixels[pixels.length - 1]);
        // Also asserts that the cube is still drawn after the resize.
        cube(pixels);
    }

    @Test
    public void z_destroyAppEndsTheMIDletInTheHost() {
        assertNotNull(MIDletBridge.getMIDletContext(Host.midlet));
        Host.midlet.destroyApp(true);
        // The host drops the MIDlet's context once destroyApp(true) returns.
        assertNull(MIDletBridge.getMIDletContext(Host.midlet));
    }
}
