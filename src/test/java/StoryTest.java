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
        assertNotNull(GameCanvas.endingImage);
        assertNotNull(GameCanvas.sceneImage);
        assertSame(GameCanvas.spriteDataB, GameCanvas.frameTable);
        assertSame(GameCanvas.shapeTableA, GameCanvas.tileMap);
        assertTrue(((String) GameCanvas.textLines.elementAt(0)).startsWith("Brian : You"));

        canvas.keyPressed('5');
        Phone.await(() -> GameCanvas.scriptStep == 4, 5);
        assertTrue(((String) GameCanvas.textLines.elementAt(0)).startsWith("Mark : Haha"));
        canvas.keyPressed('5');
        assertEquals(2, GameCanvas.scriptStep);
        Phone.await(() -> GameCanvas.scriptStep == 1, 5);
    }
}
