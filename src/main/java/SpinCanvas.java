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
    private int[] waterBuffer;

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
        waterBuffer = new int[width * (height / 2)];
        for (int i = 0; i < waterBuffer.length; i++) {
            waterBuffer[i] = 0x28000000;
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

    public final void paint(Graphics g) {
        // Fade the back buffer with a translucent overlay, top and bottom half
        graphics.drawRGB(waterBuffer, 0, width, 0, 0, width, height / 2, true);
        graphics.drawRGB(waterBuffer, 0, width, 0, height / 2, width, height / 2, true);

        // Draw 3D shapes
        Model localModel = model;
        Graphics g2 = graphics;
        Transform localTransform = transform;
        Graphics localGraphics = g2;
        Model surface = localModel;
        if (!localModel.faces.isEmpty() && localGraphics != null && localTransform != null) {
            Vector faceList = surface.faces;
            Shape sh = null;
            int gap = 0;
            int i = 0;
            int count = faceList.size();
            // This finds the first gap not below the face count. The gap table must hold such an
            // entry, or the scan runs past its end.
            for (i = 0; surface.shellGaps[i] < count; i++) {
            }
            while (--i >= 0) {
                // Shell sort pass by depth with the current gap
                gap = surface.shellGaps[i];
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
            for (int j = surface.faces.size() - 1; j >= 0; j--) {
                // Walking back from the end draws far faces first so nearer ones paint over them.
                // A failing face is skipped and the rest still draw.
                try {
                    Shape face = (Shape) surface.faces.elementAt(j);
                    face.transform(localTransform);
                    face.draw(localGraphics, surface.shaded);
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
            // Reset transform to identity
            Transform t = transform;
            // The matrix is rebuilt from identity every frame, so angles are absolute and rounding
            // error never accumulates.
            t.m03 = 0.0F;
            t.m00 = 1.0F; t.m01 = 0.0F; t.m02 = 0.0F;
            t.m13 = 0.0F; t.m10 = 0.0F; t.m11 = 1.0F; t.m12 = 0.0F;
            t.m23 = 0.0F; t.m20 = 0.0F; t.m21 = 0.0F; t.m22 = 1.0F;

            // Rotate X
            double ax = angleX;
            Transform tx = transform;
            // This converts degrees to radians (π/180). Rotating about X mixes rows 1 and 2,
            // including their translation terms, which are still 0 here.
            double radX = ax * 0.017453292519943295;
            double cosX = Math.cos(radX);
            double sinX = Math.sin(radX);
            float v0 = (float)(tx.m10 * cosX + tx.m20 * sinX);
            float v1 = (float)(tx.m11 * cosX + tx.m21 * sinX);
            float v2 = (float)(tx.m12 * cosX + tx.m22 * sinX);
            float v3 = (float)(tx.m13 * cosX + tx.m23 * sinX);
            float v4 = (float)(tx.m20 * cosX - tx.m10 * sinX);
            float v5 = (float)(tx.m21 * cosX - tx.m11 * sinX);
            float v6 = (float)(tx.m22 * cosX - tx.m12 * sinX);
            float v7 = (float)(tx.m23 * cosX - tx.m13 * sinX);
            tx.m13 = v3; tx.m10 = v0; tx.m11 = v1; tx.m12 = v2;
            tx.m23 = v7; tx.m20 = v4; tx.m21 = v5; tx.m22 = v6;

            // Rotate Y
            double ay = angleY;
            Transform ty = transform;
            // Rotating about Y mixes rows 0 and 2.
            radX = ay * 0.017453292519943295;
            cosX = Math.cos(radX);
            sinX = Math.sin(radX);
            float w0 = (float)(ty.m00 * cosX + ty.m20 * sinX);
            float w1 = (float)(ty.m01 * cosX + ty.m21 * sinX);
            float w2 = (float)(ty.m02 * cosX + ty.m22 * sinX);
            float w3 = (float)(ty.m03 * cosX + ty.m23 * sinX);
            float w4 = (float)(ty.m20 * cosX - ty.m00 * sinX);
            float w5 = (float)(ty.m21 * cosX - ty.m01 * sinX);
            float w6 = (float)(ty.m22 * cosX - ty.m02 * sinX);
            float w7 = (float)(ty.m23 * cosX - ty.m03 * sinX);
            ty.m03 = w3; ty.m00 = w0; ty.m01 = w1; ty.m02 = w2;
            ty.m23 = w7; ty.m20 = w4; ty.m21 = w5; ty.m22 = w6;

            // Rotate Z
            double az = angleZ;
            Transform tz = transform;
            // Rotating about Z mixes rows 0 and 1.
            radX = az * 0.017453292519943295;
            cosX = Math.cos(radX);
            sinX = Math.sin(radX);
            float z0 = (float)(tz.m10 * cosX + tz.m00 * sinX);
            float z1 = (float)(tz.m11 * cosX + tz.m01 * sinX);
            float z2 = (float)(tz.m12 * cosX + tz.m02 * sinX);
            float z3 = (float)(tz.m13 * cosX + tz.m03 * sinX);
            float z4 = (float)(tz.m00 * cosX - tz.m10 * sinX);
            float z5 = (float)(tz.m01 * cosX - tz.m11 * sinX);
            float z6 = (float)(tz.m02 * cosX - tz.m12 * sinX);
            float z7 = (float)(tz.m03 * cosX - tz.m13 * sinX);
            tz.m10 = z0; tz.m11 = z1; tz.m12 = z2; tz.m13 = z3;
            tz.m00 = z4; tz.m01 = z5; tz.m02 = z6; tz.m03 = z7;

            // Apply offset
            Transform offsetMatrix = transform;
            float dx = offsetX;
            float dy = offsetY;
            float dz = offsetZ;
            Transform tt = offsetMatrix;
            // The offset is added after the rotations, so it moves the cube in view space and
            // RIGHT always moves it right on screen whatever the spin.
            tt.m03 += dx;
            tt.m13 += dy;
            tt.m23 += dz;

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
            int h = hue;
            float hh = h, rr = 0, gg = 0, bb = 0;
            // Hue 0..359 gives sector i 0..5 and fraction ff. Saturation and value are 1, so pp is
            // 1-ff and qq is ff. Example: hue 90 gives i 1, ff 0.5 and colour 0x7FFF00.
            int i = (int)((hh /= 60.0F) % 6.0F);
            float ff = (float)(hh - Math.floor(hh));
            float pp = 1.0F * (1.0F - ff);
            float qq = 1.0F * (1.0F - 1.0F * (1.0F - ff));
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

    protected final void sizeChanged(int w, int h) {
        this.width = getWidth();
        this.height = getHeight();
        super.sizeChanged(w, h);
    }

    protected final void keyPressed(int keyCode) {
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
                if (keyCode == 49) { // '1'
                    offsetZ += 5;
                    return;
                }
                if (keyCode == 51) { // '3'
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
