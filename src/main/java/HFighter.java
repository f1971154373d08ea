/*
 * Loads every image into static GameCanvas fields when the MIDlet starts, then starts the canvas's
 * game thread and makes the canvas current. Images are loaded before the thread starts, so the
 * canvas finds them already set. Destroying the MIDlet asks that game thread to stop.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point.
 * Loads the image assets at startup and shows the main game canvas.
 */
public class HFighter extends MIDlet {

    private Display display;
    private GameCanvas canvas;

    public HFighter() {
        display = Display.getDisplay(this);
        canvas = new GameCanvas(this);
    }

    public void startApp() {
        // One try covers all loads, so the first failing image skips every load after it, while
        // the thread and display still start.
        try {
            for (int i = 0; i < GameCanvas.frameImages.length; i++) {
                // Some frame slots are left without an image
                if (i != 3 && i != 4 && i != 8 && i != 13 && i != 16 && i != 20 && i != 28) {
                    // Each slot loads a resource named by its index; for example, slot 5 reads
                    // /charac5.png, and skipped slots stay null.
                    GameCanvas.frameImages[i] = Image.createImage("/charac" + i + ".png");
                }
            }

            GameCanvas.menuItemSheet = Image.createImage("/menuitem.png");
            GameCanvas.messageSheet = Image.createImage("/message.png");
            GameCanvas.digitSheet = Image.createImage("/number.png");
            GameCanvas.nameSheet = Image.createImage("/name.png");
            GameCanvas.effectImage = Image.createImage("/effect.png");
            GameCanvas.cornerImage = Image.createImage("/box.png");
            GameCanvas.logoImage = Image.createImage("/logo.png");
            GameCanvas.titleImage = Image.createImage("/title.png");
            GameCanvas.samsungImage = Image.createImage("/samsung.png");
            GameCanvas.presentedImage = Image.createImage("/presented.png");
            System.gc();
        } catch (Exception e) {
            // Continue with whatever images were loaded
        }

        // The thread is started before the canvas is made current.
        canvas.startGameThread();
        display.setCurrent(canvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        GameCanvas.gameThread.requestStop();
    }
}
