/*
 * Ends the first round early, then quits from the fight's options menu. It checks that Play
 * afterwards starts with every round count and both energy bars at zero.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QuitFightTest {

    @Test
    public void quitInAFightGoesToTheMainMenuAndPlayStartsWithNoRoundsCounted() throws Exception {
        GameCanvas canvas = Phone.fight();
        // A timer of 1 runs out at its next tick, ending the round at step 9.
        GameCanvas.roundTimer = 1;
        Phone.await(() -> GameCanvas.scriptStep == 9, 10);
        assertEquals(1, GameCanvas.roundsPlayed);
        // Both bars are filled first, so zero after Play shows they were reset rather than never
        // gained.
        GameCanvas.playerEnergy = GameCanvas.enemyEnergyShown = GameCanvas.maxEnergy;

        Phone.choose(canvas, 2);
        assertEquals(2, GameCanvas.screenState);
        assertEquals(0, GameCanvas.menuMode);
        canvas.commandAction(GameCanvas.playCommand, canvas);
        assertEquals(0, GameCanvas.roundsLost + GameCanvas.roundsWon + GameCanvas.roundsPlayed);
        assertEquals(0, GameCanvas.playerEnergy + GameCanvas.enemyEnergyShown);
    }
}
