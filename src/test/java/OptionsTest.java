/*
 * Opens the options menu from the main menu and checks that up from item 0 wraps to 3 and down
 * from 3 wraps to 0. It then checks that '9' closes the menu and starts play at screen 5, script
 * step 10.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OptionsTest {

    @Test
    public void upAndDownWrapOverTheFourItemsAndNineSelectsPlay() throws Exception {
        GameCanvas canvas = Phone.start();
        Phone.toMainMenu(canvas);
        canvas.commandAction(GameCanvas.optionsCommand, canvas);
        assertTrue(GameCanvas.menuOpen);
        assertEquals(0, GameCanvas.menuSelection);
        // Going up from 0 lands on 3, the last of four items.
        canvas.keyPressed(GameCanvas.KEY_UP);
        assertEquals(3, GameCanvas.menuSelection);
        canvas.keyPressed(GameCanvas.KEY_DOWN);
        assertEquals(0, GameCanvas.menuSelection);

        canvas.keyPressed('9');
        assertFalse(GameCanvas.menuOpen);
        assertEquals(5, GameCanvas.screenState);
        assertEquals(10, GameCanvas.scriptStep);
    }
}
