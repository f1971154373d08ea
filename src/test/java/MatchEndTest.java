/*
 * Wins a match against the first opponent with two knockouts and reads the after-fight lines at
 * steps 5 and 6 into the second opponent's opening dialogue. It then loses a match to that
 * opponent and checks that the challenge text at step 7 leads back to the main menu with
 * fightIndex and menuMode reset to 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class MatchEndTest {

    @Test
    public void aWonMatchBringsTheNextOpponentALostOneGameOver() throws Exception {
        GameCanvas canvas = Phone.fight();
        Phone.knockOut(false);
        Phone.readUntil(canvas, 1);
        Phone.knockOut(false);
        assertEquals(5, GameCanvas.scriptStep);
        assertEquals(GameCanvas.fightDialogueB[0][0], Phone.text());
        Phone.readUntil(canvas, 6);
        assertEquals(GameCanvas.fightDialogueB[0][1], Phone.text());
        // Reading on from step 6 reaches step 3, by which point the second opponent's frame table
        // and opening lines have been loaded.
        Phone.readUntil(canvas, 3);
        assertEquals(1, GameCanvas.fightIndex);
        assertSame(GameCanvas.spriteDataC, GameCanvas.frameTable);
        assertEquals(GameCanvas.fightDialogueA[1][0], Phone.text());

        Phone.readUntil(canvas, 1);
        Phone.knockOut(true);
        Phone.readUntil(canvas, 1);
        Phone.knockOut(true);
        assertEquals(7, GameCanvas.scriptStep);
        assertEquals(GameCanvas.challengeLines[1][0], Phone.text());
        // readUntil presses '5' while the script is at step 7, until the challenge text gives way
        // to step 0.
        Phone.readUntil(canvas, 0);
        assertEquals(2, GameCanvas.screenState);
        assertEquals(0, GameCanvas.fightIndex);
        assertEquals(0, GameCanvas.menuMode);
    }
}
