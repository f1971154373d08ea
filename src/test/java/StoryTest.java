/*
 * Follows Play from the main menu: the intro text at step 10, then the first stage at step 3 with
 * its background, opponent image and tables loaded and the first dialogue page shown. It reads one
 * pixel of each stamina bar from the off-screen buffer to see both bars drawn full. It then pages
 * through the dialogue with '5', to step 4 and then 2, and waits for the fight at step 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StoryTest {

    @Test
    public void playShowsTheIntroLoadsTheStageThenDialogueRoundAndFight() throws Exception {
        GameCanvas canvas = Phone.start();
        Phone.toMainMenu(canvas);
        canvas.commandAction(GameCanvas.playCommand, canvas);
        assertEquals(10, GameCanvas.scriptStep);
        Phone.await(() -> GameCanvas.textLines.size() > 0, 5);
        assertTrue(((String) GameCanvas.textLines.elementAt(0)).startsWith("Brian Finally"));

        Phone.await(() -> GameCanvas.scriptStep == 3, 10);
        assertNotNull(GameCanvas.backgroundImage);
        assertNotNull(GameCanvas.enemyImage);
        assertSame(GameCanvas.spriteDataB, GameCanvas.frameTable);
        assertSame(GameCanvas.shapeTableA, GameCanvas.enemySequences);
        assertTrue(((String) GameCanvas.textLines.elementAt(0)).startsWith("Brian : You"));
        // the HUD under the dialogue shows the round about to start: both stamina bars full
        int[] left = new int[1];
        int[] right = new int[1];
        // getRGB copies one pixel, at x 10 and y 23 for the left bar and x 111 and y 23 for the
        // right, into slot 0 with a scan length of 1.
        canvas.bufferImage.getRGB(left, 0, 1, 10, 23, 1, 1);
        canvas.bufferImage.getRGB(right, 0, 1, 111, 23, 1, 1);
        // The mask drops the alpha byte, so only the red of a filled bar is compared.
        assertEquals(0xFF0000, left[0] & 0xFFFFFF);
        assertEquals(0xFF0000, right[0] & 0xFFFFFF);

        canvas.keyPressed('5');
        Phone.await(() -> GameCanvas.scriptStep == 4, 5);
        assertTrue(((String) GameCanvas.textLines.elementAt(0)).startsWith("Mark : Haha"));
        canvas.keyPressed('5');
        // The last page's key moves to step 2 at once, before the fight begins at step 1.
        assertEquals(2, GameCanvas.scriptStep);
        Phone.await(() -> GameCanvas.scriptStep == 1, 5);
    }
}
