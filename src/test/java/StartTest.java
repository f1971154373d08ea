import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void titleThenTwoKeysBringTheMainMenu() throws Exception {
        GameCanvas canvas = Phone.start();
        assertEquals(0, GameCanvas.screenState);
        canvas.keyPressed('1');
        canvas.keyPressed('1');
        assertEquals(2, GameCanvas.screenState);
    }
}
