/*
 * Opens the main menu's second item, the controls at screen 4, where '5' turns from page 0 to page
 * 1 and then returns to screen 2 with the options menu open.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InstructionsTest {

    @Test
    public void twoPagesOfControlsThenBackToTheOptionsMenu() throws Exception {
        GameCanvas canvas = Phone.start();
        Phone.toMainMenu(canvas);
        Phone.choose(canvas, 1);
        assertEquals(4, GameCanvas.screenState);
        assertEquals(0, GameCanvas.subSelection);
        canvas.keyPressed('5');
        assertEquals(1, GameCanvas.subSelection);
        canvas.keyPressed('5');
        assertEquals(2, GameCanvas.screenState);
        assertTrue(GameCanvas.menuOpen);
    }
}
