import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;

public class StartTest {

    @Test
    public void titleThenPresentedByThenTheMainMenuWithPlayAndOptions() throws Exception {
        GameCanvas canvas = Phone.start();
        assertEquals(0, GameCanvas.screenState);
        canvas.keyPressed('1');
        assertEquals(1, GameCanvas.screenState);
        canvas.keyPressed('1');
        assertEquals(2, GameCanvas.screenState);

        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Vector soft = (Vector) commands.invoke(canvas);
        assertTrue(soft.contains(GameCanvas.playCommand));
        assertTrue(soft.contains(GameCanvas.optionsCommand));
    }
}
