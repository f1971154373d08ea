import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts HFighter in MicroEmulator, headless and in the test's JVM, and waits on the running game. */
class Phone {

    interface Condition {
        boolean holds();
    }

    static GameCanvas start() throws Exception {
        Headless.main(new String[]{"--appclassloader", "system", "HFighter"});
        await(() -> GameCanvas.screenState == 0 && current() != null, 10);
        return (GameCanvas) current();
    }

    // The title, then "Presented by", then the main menu
    static void toMainMenu(GameCanvas canvas) {
        canvas.keyPressed('1');
        canvas.keyPressed('1');
    }

    // Opens the Options menu with its soft key, moves to the item and selects it with Fire
    static void choose(GameCanvas canvas, int item) throws InterruptedException {
        canvas.commandAction(GameCanvas.optionsCommand, canvas);
        await(() -> GameCanvas.menuOpen, 5);
        while (GameCanvas.menuSelection != item) {
            canvas.keyPressed(GameCanvas.KEY_DOWN);
        }
        canvas.keyPressed(GameCanvas.KEY_FIRE);
    }

    // Reads on through the story's text, a key a page, until the script reaches the step
    static void readUntil(GameCanvas canvas, int step) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (GameCanvas.scriptStep != step) {
            int at = GameCanvas.scriptStep;
            if (at >= 3 && at <= 7 || at == 9) {
                canvas.keyPressed('5');
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the story stayed at step " + at);
            }
            Thread.sleep(50);
        }
    }

    static Object current() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    static void await(Condition condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game did not get there in " + seconds + " s");
            }
            Thread.sleep(20);
        }
    }
}
