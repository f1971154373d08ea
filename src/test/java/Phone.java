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
