/*
 * Opens the options menu during a fight and checks that the round timer stands still while the
 * menu is open. It then checks that Resume moves the script from step 0 to step 1 and that the
 * timer counts down again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class PauseTest {

    @Test
    public void optionsPausesTheFightAndResumeGoesOnFromTheSameStep() throws Exception {
        GameCanvas canvas = Phone.fight();
        canvas.commandAction(GameCanvas.optionsCommand, canvas);
        Phone.await(() -> GameCanvas.menuOpen, 5);
        assertEquals(0, GameCanvas.scriptStep);
        assertEquals("Resume", GameCanvas.menuItems[0]);
        int timer = GameCanvas.roundTimer;
        // The pause gives the timer time to tick if the fight were still running.
        Thread.sleep(1500);
        assertEquals(timer, GameCanvas.roundTimer);

        Phone.choose(canvas, 0);
        assertEquals(1, GameCanvas.scriptStep);
        assertEquals(5, GameCanvas.screenState);
        Phone.await(() -> GameCanvas.roundTimer < timer, 5);
        assertFalse(GameCanvas.menuOpen);
    }
}
