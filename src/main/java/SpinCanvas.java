import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The main drawing canvas: fades the back buffer, sorts and draws 3D shapes,
 * handles key input for movement, and displays FPS.
 */
public final class SpinCanvas extends Canvas implements Runnable {

    private int width;
    private int height;
    private Graphics graphics;          // Backbuffer graphics
    private Image image;                // Backbuffer image
    private Model model;                // Current 3D model
    private Transform transform;        // Current transformation matrix

    private double angleX;
    private double angleY;
    private double angleZ;
    private int offsetX;
    private int offsetY;
    private int offsetZ;
    private int hue;
    private int[] fadeBuffer;

    public SpinCanvas() {
        // Full-screen mode is set before reading the size, so width and height cover the whole
        // screen.
        setFullScreenMode(true);

        width = getWidth();
        height = getHeight();

        image = Image.createImage(width, height);
        graphics = image.getGraphics();
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);

        // This is a half-height buffer of black at alpha 0x28 (40 of 255). It is blended twice per
        // frame to cover the screen, so earlier pixels darken by about 16% a frame and moving
        // faces leave fading trails.
        fadeBuffer = new int[width * (height / 2)];
        for (int i = 0; i < fadeBuffer.length; i++) {
            fadeBuffer[i] = 0x28000000;
        }

        // Vertex and Face read these statics for projection and culling, so they must match the
        // canvas before the first frame.
        Config.screenWidth = width;
        Config.screenHeight = height;
        Config.viewDistance = 5000;

        // The colour argument has no effect; run() recolours every face each frame.
        model = new Cube(30).buildModel(0x00FF0000);
        transform = new Transform();

        angleX = 0.0;
        angleY = 0.0;
        angleZ = 0.0;
        offsetX = 0;
        offsetY = 0;
        // This pushes the cube 100 units ahead. Corners lie at most about 26 from its centre, so
        // every depth stays positive.
        offsetZ = 100;
        hue = 0;

        // Start rendering thread
        new Thread(this).start();
    }

    public final synchronized void paint(Graphics g) {
        // Fade the back buffer with a translucent overlay, top and bottom half
        graphics.drawRGB(fadeBuffer, 0, width, 0, 0, width, height / 2, true);
        graphics.drawRGB(fadeBuffer, 0, width, 0, height / 2, width, height / 2, true);

        // Draw 3D shapes
        if (!model.faces.isEmpty() && graphics != null && transform != null) {
            Vector faceList = model.faces;
            Shape sh = null;
            int gap = 0;
            int i = 0;
            int count = faceList.size();
            // This finds the first gap not below the face count. The gap table must hold such an
            // entry, or the scan runs past its end.
            for (i = 0; model.shellGaps[i] < count; i++) {
            }
            while (--i >= 0) {
                // Shell sort pass by depth with the current gap
                gap = model.shellGaps[i];
                for (int j = gap; j < count; j++) {
                    int jj = j;
                    // The sort is ascending by depth, nearest first. Depths come from the last
                    // projection, so faces are ordered by the previous frame's pose; on the first
                    // frame all are 0.
                    sh = (Shape) faceList.elementAt(jj);
                    int depth = sh.depth();
                    while (jj >= gap && ((Shape) faceList.elementAt(jj - gap)).depth() > depth) {
                        faceList.setElementAt(faceList.elementAt(jj - gap), jj);
                        jj -= gap;
                    }
                    faceList.setElementAt(sh, jj);
                }
            }
            // Draw faces starting from furthest
            for (int j = model.faces.size() - 1; j >= 0; j--) {
                // Walking back from the end draws far faces first so nearer ones paint over them.
                // A failing face is skipped and the rest still draw.
                try {
                    Shape face = (Shape) model.faces.elementAt(j);
                    face.transform(transform);
                    face.draw(graphics, model.shaded);
                } catch (Exception e) {
                    // Ignore drawing exceptions
                }
            }
        }

        // Draw backbuffer to screen
        g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);

        // Draw FPS counter
        FpsCounter.drawFps(g);
    }

    public final void run() {
        while (true) {
            // The frame is built under the canvas lock, which paint, sizeChanged and the keys also
            // hold, so none of them sees the matrix or the faces half updated.
            synchronized (this) {
                // Reset transform to identity
                Transform t = transform;
                // The matrix is rebuilt from identity every frame, so angles are absolute and rounding
                // error never accumulates.
                t.m03 = 0.0F;
                t.m00 = 1.0F; t.m01 = 0.0F; t.m02 = 0.0F;
                t.m13 = 0.0F; t.m10 = 0.0F; t.m11 = 1.0F; t.m12 = 0.0F;
                t.m23 = 0.0F; t.m20 = 0.0F; t.m21 = 0.0F; t.m22 = 1.0F;

                // Rotate X
                // This converts degrees to radians (π/180). Rotating about X mixes rows 1 and 2,
                // including their translation terms, which are still 0 here.
                double radians = angleX * 0.017453292519943295;
                double cos = Math.cos(radians);
                double sin = Math.sin(radians);
                float x10 = (float)(t.m10 * cos + t.m20 * sin);
                float x11 = (float)(t.m11 * cos + t.m21 * sin);
                float x12 = (float)(t.m12 * cos + t.m22 * sin);
                float x13 = (float)(t.m13 * cos + t.m23 * sin);
                float x20 = (float)(t.m20 * cos - t.m10 * sin);
                float x21 = (float)(t.m21 * cos - t.m11 * sin);
                float x22 = (float)(t.m22 * cos - t.m12 * sin);
                float x23 = (float)(t.m23 * cos - t.m13 * sin);
                t.m13 = x13; t.m10 = x10; t.m11 = x11; t.m12 = x12;
                t.m23 = x23; t.m20 = x20; t.m21 = x21; t.m22 = x22;

                // Rotate Y
                // Rotating about Y mixes rows 0 and 2.
                radians = angleY * 0.017453292519943295;
                cos = Math.cos(radians);
                sin = Math.sin(radians);
                float y00 = (float)(t.m00 * cos + t.m20 * sin);
                float y01 = (float)(t.m01 * cos + t.m21 * sin);
                float y02 = (float)(t.m02 * cos + t.m22 * sin);
                float y03 = (float)(t.m03 * cos + t.m23 * sin);
                float y20 = (float)(t.m20 * cos - t.m00 * sin);
                float y21 = (float)(t.m21 * cos - t.m01 * sin);
                float y22 = (float)(t.m22 * cos - t.m02 * sin);
                float y23 = (float)(t.m23 * cos - t.m03 * sin);
                t.m03 = y03; t.m00 = y00; t.m01 = y01; t.m02 = y02;
                t.m23 = y23; t.m20 = y20; t.m21 = y21; t.m22 = y22;

                // Rotate Z
                // Rotating about Z mixes rows 0 and 1.
                radians = angleZ * 0.017453292519943295;
                cos = Math.cos(radians);
                sin = Math.sin(radians);
                float z10 = (float)(t.m10 * cos + t.m00 * sin);
                float z11 = (float)(t.m11 * cos + t.m01 * sin);
                float z12 = (float)(t.m12 * cos + t.m02 * sin);
                float z13 = (float)(t.m13 * cos + t.m03 * sin);
                float z00 = (float)(t.m00 * cos - t.m10 * sin);
                float z01 = (float)(t.m01 * cos - t.m11 * sin);
                float z02 = (float)(t.m02 * cos - t.m12 * sin);
                float z03 = (float)(t.m03 * cos - t.m13 * sin);
                t.m10 = z10; t.m11 = z11; t.m12 = z12; t.m13 = z13;
                t.m00 = z00; t.m01 = z01; t.m02 = z02; t.m03 = z03;

                // Apply offset
                // The offset is added after the rotations, so it moves the cube in view space and
                // RIGHT always moves it right on screen whatever the spin.
                t.m03 += offsetX;
                t.m13 += offsetY;
                t.m23 += offsetZ;

                // Update angles
                angleX += 5.0;
                angleY += 2.0;
                angleZ += 3.0;
                if (angleX >= 360.0) angleX = 0.0;
                if (angleY >= 360.0) angleY = 0.0;
                if (angleZ >= 360.0) angleZ = 0.0;

                // Animate color
                hue++;
                if (hue >= 360) hue = 0;

                // --- HSV to RGB conversion (inline) ---
                float hh = hue, rr = 0, gg = 0, bb = 0;
                // Hue 0..359 gives sector i 0..5 and fraction ff. Saturation and value are 1, so pp is
                // 1-ff and qq is ff. Example: hue 90 gives i 1, ff 0.5 and colour 0x7FFF00.
                int i = (int)((hh /= 60.0F) % 6.0F);
                float ff = (float)(hh - Math.floor(hh));
                float pp = 1.0F - ff;
                float qq = 1.0F - (1.0F - ff);
                switch (i) {
                    case 0: { rr = 1.0F; gg = qq; bb = 0.0F; } break;
                    case 1: { rr = pp; gg = 1.0F; bb = 0.0F; } break;
                    case 2: { rr = 0.0F; gg = 1.0F; bb = qq; } break;
                    case 3: { rr = 0.0F; gg = pp; bb = 1.0F; } break;
                    case 4: { rr = qq; gg = 0.0F; bb = 1.0F; } break;
                    case 5: { rr = 1.0F; gg = 0.0F; bb = pp; } break;
                }
                int ir = (int)(rr * 255.0F);
                int ig = (int)(gg * 255.0F);
                int ib = (int)(bb * 255.0F);
                if (ir > 255) ir = 255;
                if (ig > 255) ig = 255;
                if (ib > 255) ib = 255;
                int faceColor = (ir << 16) | (ig << 8) | ib;

                // Update model color
                Model m = model;
                int faceCount = m.faces.size();
                for (int j = 0; j < faceCount; j++) {
                    // This overrides every face colour each frame; Face.draw shades from this field.
                    Shape face = (Shape) m.faces.elementAt(j);
                    face.color = faceColor;
                    m.faces.setElementAt(face, j);
                }
            }

            repaint();
            try {
                // This allows at most about 50 updates a second. repaint only queues a paint, so
                // several updates may share one paint.
                Thread.sleep(20L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    protected final synchronized void sizeChanged(int w, int h) {
        this.width = getWidth();
        this.height = getHeight();
        // The back buffer, the fade buffer and the screen size used for projection follow the new
        // size.
        image = Image.createImage(width, height);
        graphics = image.getGraphics();
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);
        fadeBuffer = new int[width * (height / 2)];
        for (int i = 0; i < fadeBuffer.length; i++) {
            fadeBuffer[i] = 0x28000000;
        }
        Config.screenWidth = width;
        Config.screenHeight = height;
        super.sizeChanged(w, h);
    }

    protected final synchronized void keyPressed(int keyCode) {
        // Arrow actions move the cube by 5 in x and y; keys 1 and 3 move it in depth. If offsetZ
        // falls below about 26, some corners get negative depth and Face.fill skips those faces.
        switch (getGameAction(keyCode)) {
            case Canvas.RIGHT:
                offsetX += 5;
                return;
            case Canvas.LEFT:
                offsetX -= 5;
                return;
            case Canvas.UP:
                offsetY += 5;
                return;
            case Canvas.DOWN:
                offsetY -= 5;
                return;
            default:
                if (keyCode == Canvas.KEY_NUM1) {
                    offsetZ += 5;
                    return;
                }
                if (keyCode == Canvas.KEY_NUM3) {
                    offsetZ -= 5;
                    return;
                }
                return;
        }
    }

    protected final void keyRepeated(int keyCode) {
        // Held keys repeat the same step.
        keyPressed(keyCode);
    }
}
