import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.samsung.util.AudioClip;

/** Starts HFighter in MicroEmulator, headless and in the test's JVM, and plays it as a player does. */
class Phone {

    interface Condition {
        boolean holds();
    }

    /** A clip that counts what the game asks of it. */
    static class Clip extends AudioClip {
        int plays;
        int stops;

        Clip() throws IOException {
            // The resource must exist, or the constructor throws IOException.
            super(1, "/hit.mmf");
        }

        /**
         * Counts instead of sounding, so tests can check whether a sound was asked for.
         */
        public void play(int loop, int volume) {
            plays++;
        }

        public void stop() {
            stops++;
        }
    }

    static GameCanvas start() throws Exception {
        // With the system class loader, the MIDlet runs on the same GameCanvas class as the tests,
        // so they share its static fields.
        Headless.main(new String[]{"--appclassloader", "system", "HFighter"});
        // Waits for the title screen, state 0, and for a canvas on the display.
        await(() -> GameCanvas.screenState == 0 && current() != null, 10);
        return (GameCanvas) current();
    }

    // Play from the main menu, through the intro and the dialogue, to the fight
    static GameCanvas fight() throws Exception {
        GameCanvas canvas = start();
        toMainMenu(canvas);
        canvas.commandAction(GameCanvas.playCommand, canvas);
        readUntil(canvas, 1);
        return canvas;
    }

    static void await(Condition condition, int seconds) throws InterruptedException {
        // Multiplying by 1000L keeps the sum in long arithmetic.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game did not get there in " + seconds + " s");
            }
            Thread.sleep(5);
        }
    }

    // The title, then "Presented by", then the main menu
    static void toMainMenu(GameCanvas canvas) {
        canvas.keyPressed('1');
        canvas.keyPressed('1');
    }

    // Opens the Options menu with its soft key, moves to the item and selects it with Fire
    static void choose(GameCanvas canvas, int item) throws InterruptedException {
        if (!GameCanvas.menuOpen) {
            canvas.commandAction(GameCanvas.optionsCommand, canvas);
            await(() -> GameCanvas.menuOpen, 5);
        }
        // item must be a valid index. Down wraps, so any other value never ends the loop.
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
            // Only steps 3 to 7 and 9 show text that waits for a key. The other steps move on
            // without one.
            if (at >= 3 && at <= 7 || at == 9) {
                canvas.keyPressed('5');
            }
            // The whole read is bounded at 30 s, whatever the number of pages.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the story stayed at step " + at);
            }
            Thread.sleep(50);
        }
    }

    // Every roll of the opponent's dice comes out as this number
    static void rollAlways(final int roll) {
        // Only nextInt is replaced. Other Random methods still give random values.
        GameCanvas.random = new Random() {
            public int nextInt() {
                return roll;
            }
        };
    }

    // Presses the key once the player stands or guards, ready for it
    static void press(GameCanvas canvas, int key) throws InterruptedException {
        // Times out after 5 s if the player stays in another move.
        await(() -> GameCanvas.playerAnimState[0] <= 1 || GameCanvas.playerAnimState[0] == 6, 5);
        canvas.keyPressed(key);
    }

    // Walks right, holding 8, until the fighters are closer than the gap
    static void walkIn(GameCanvas canvas, int gap) throws InterruptedException {
        press(canvas, '8');
        // The gap is the opponent's position minus the player's.
        await(() -> GameCanvas.sliderBounds[1] - GameCanvas.sliderBounds[0] < gap, 10);
        canvas.keyReleased('8');
    }

    // Knocks the player or the opponent out by emptying their stamina, and waits for the round's end
    static void knockOut(boolean player) throws InterruptedException {
        // Stamina is zeroed on every poll because recovery could otherwise lift it before the
        // round is judged.
        await(() -> {
            if (player) {
                GameCanvas.playerStamina = 0;
            } else {
                GameCanvas.enemyStaminaShown = 0;
            }
            // Any step but 1 means the round has ended.
            return GameCanvas.scriptStep != 1;
        }, 30);
    }

    // The text on the screen, its lines joined again
    static String text() {
        // Lines are joined with no separator. wrapText keeps each space at the start of a line, so
        // this gives back the whole text.
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < GameCanvas.textLines.size(); i++) {
            text.append(GameCanvas.textLines.elementAt(i));
        }
        return text.toString();
    }

    static Object current() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }
}
