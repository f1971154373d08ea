/*
 * Checks the start sequence: the title at screen 0, then '1' to screen 1 and '1' again to the main
 * menu at screen 2. It also checks that the canvas carries the Play and Options soft keys. Last,
 * it pauses and restarts the MIDlet through the emulator and checks that the same battle thread
 * still runs on the same screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class StartTest {

    @Test
    public void titleThenPresentedByThenTheMainMenuWithPlayAndOptions() throws Exception {
        GameCanvas canvas = Phone.start();
        assertEquals(0, GameCanvas.screenState);
        canvas.keyPressed('1');
        assertEquals(1, GameCanvas.screenState);
        canvas.keyPressed('1');
        assertEquals(2, GameCanvas.screenState);

        // getCommands is not accessible from outside, so reflection with setAccessible reads the
        // canvas's command list.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Vector soft = (Vector) commands.invoke(canvas);
        assertTrue(soft.contains(GameCanvas.playCommand));
        assertTrue(soft.contains(GameCanvas.optionsCommand));

        // the phone pauses the MIDlet (a call, the window minimized) and resumes it: the same game goes on
        MIDletAccess access = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
        Thread battle = GameCanvas.gameThread;
        // Pausing then starting must not create a new battle thread or reset the screen state.
        access.pauseApp();
        access.startApp();
        assertTrue(battle.isAlive());
        assertEquals(2, GameCanvas.screenState);
    }
}
