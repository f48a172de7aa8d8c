import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point. Initializes the display and sets the initial canvas.
 */
public class Main extends MIDlet {

    private Display display;
    private CubeCanvas canvas;

    public Main() {
        display = Display.getDisplay(this);
    }

    public void startApp() {
        // The canvas, and with it its render thread, is made once; a resume shows it again.
        if (canvas == null) {
            canvas = new CubeCanvas();
        }
        display.setCurrent(canvas);
    }

    public void pauseApp() {
        // No pause logic implemented
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
