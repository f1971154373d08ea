/*
 * Chooses Quit from the main menu's options and checks that the battle thread ends within five
 * seconds and that the emulator no longer reports the same MIDlet as current.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest {

    @Test
    public void quitOnTheMainMenuEndsTheMidletAndTheBattleThread() throws Exception {
        GameCanvas canvas = Phone.start();
        Object midlet = MIDletBridge.getCurrentMIDlet();
        Phone.toMainMenu(canvas);
        Phone.choose(canvas, 2);
        GameCanvas.gameThread.join(5000);
        assertFalse(GameCanvas.gameThread.isAlive());
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
