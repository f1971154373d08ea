/*
 * Runs the first round out on time with the opponent at stamina 10, so the player wins on stamina.
 * The player then loses the second round by knockout and wins the third, which takes the match to
 * step 5 with every round count back at zero.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RoundEndTest {

    @Test
    public void timeOverGoesToMoreStaminaKoToTheOtherAndBestOfThree() throws Exception {
        GameCanvas canvas = Phone.fight();
        Phone.rollAlways(0);
        GameCanvas.enemyStaminaShown = 10;
        // At a timer of 1 the round ends at the next tick.
        GameCanvas.roundTimer = 1;
        Phone.await(() -> GameCanvas.scriptStep == 9, 10);
        assertEquals(1, GameCanvas.roundsWon);
        assertEquals(0, GameCanvas.roundsLost);
        assertEquals(1, GameCanvas.roundsPlayed);

        // After step 9 the story is read on to the next round's fight.
        Phone.readUntil(canvas, 1);
        Phone.knockOut(true);
        assertEquals(9, GameCanvas.scriptStep);
        assertEquals(1, GameCanvas.roundsLost);
        assertEquals(2, GameCanvas.roundsPlayed);

        Phone.readUntil(canvas, 1);
        Phone.knockOut(false);
        assertEquals(5, GameCanvas.scriptStep);
        assertEquals(0, GameCanvas.roundsWon + GameCanvas.roundsLost + GameCanvas.roundsPlayed);
    }
}
