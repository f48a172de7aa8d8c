import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point. Initializes the display and sets the initial canvas.
 */
public class Main extends MIDlet {

    private Display display;

    public Main() {
        display = Display.getDisplay(this);
    }

    public void startApp() {
        // Each call builds a new canvas, and each canvas starts its own render thread.
        display.setCurrent(new CubeCanvas());
    }

    public void pauseApp() {
        // No pause logic implemented
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
