/*
 * Plays through all four opponents, knocking each out twice per match, and checks that the last
 * win shows the ending text over a loaded background. It then checks that '5' returns to the main
 * menu at screen 2, and that Play starts again with every round counter at zero.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class EndingTest {

    @Test
    public void beatingTheFourthOpponentShowsTheEndingThenTheMainMenu() throws Exception {
        GameCanvas canvas = Phone.fight();
        for (int opponent = 0; opponent < 4; opponent++) {
            assertEquals(opponent, GameCanvas.fightIndex);
            Phone.knockOut(false);
            Phone.readUntil(canvas, 1);
            Phone.knockOut(false);
            // The fourth opponent's second knockout leads to the ending at step 6, so there is no
            // next fight to read up to.
            if (opponent < 3) {
                Phone.readUntil(canvas, 1);
            }
        }
        assertEquals(6, GameCanvas.scriptStep);
        assertNotNull(GameCanvas.backgroundImage);
        assertEquals(GameCanvas.endingText, Phone.text());

        canvas.keyPressed('5');
        assertEquals(2, GameCanvas.screenState);
        canvas.commandAction(GameCanvas.playCommand, canvas);
        assertEquals(0, GameCanvas.roundsWon + GameCanvas.roundsLost + GameCanvas.roundsPlayed);
    }
}
