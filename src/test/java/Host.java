import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet Main once in MicroEmulator's headless host, as the host itself does, and
 * paints its canvas on the host's event thread so that no paint of the host's runs beside it.
 */
final class Host {
    static Main midlet;
    static CubeCanvas canvas;

    static synchronized void start() throws InterruptedException {
        if (midlet != null) {
            return;
        }
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Main"});
        long end = System.currentTimeMillis() + 20000;
        while (canvas == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            midlet = (Main) MIDletBridge.getCurrentMIDlet();
            if (midlet != null) {
                canvas = (CubeCanvas) Display.getDisplay(midlet).getCurrent();
            }
        }
    }

    /** Runs the task on the host's event thread and waits for it. */
    static void serially(Runnable task) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(() -> {
            try {
                task.run();
            } finally {
                done.countDown();
            }
        });
        done.await();
    }

    /** Paints the canvas into a new image and returns its pixels as 0xRRGGBB. */
    static int[] paint() throws InterruptedException {
        final int w = canvas.getWidth();
        final int h = canvas.getHeight();
        final Image image = Image.createImage(w, h);
        serially(() -> canvas.paint(image.getGraphics()));
        int[] pixels = new int[w * h];
        image.getRGB(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] &= 0xFFFFFF;
        }
        return pixels;
    }
}
