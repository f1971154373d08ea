/*
 * Puts counting clips in place of the intro and hit sounds and turns sound off from the options
 * menu. It checks that the intro was stopped and that a landed strong kick plays no hit sound.
 * Choosing the same item again turns sound back on, and the menu label changes with it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundTest {

    @Test
    public void soundOffStopsTheMusicAndSilencesHitsAndOnAgainFlipsBack() throws Exception {
        GameCanvas canvas = Phone.start();
        Phone.Clip intro = new Phone.Clip();
        Phone.Clip hit = new Phone.Clip();
        GameCanvas.introSound = intro;
        GameCanvas.hitSound = hit;
        Phone.toMainMenu(canvas);
        Phone.choose(canvas, 3);
        assertFalse(GameCanvas.soundEnabled);
        assertEquals("Sound : Off", GameCanvas.menuItems[3]);
        assertTrue(intro.stops > 0);

        canvas.commandAction(GameCanvas.playCommand, canvas);
        Phone.readUntil(canvas, 1);
        Phone.rollAlways(0);
        // Closing to within 12 puts the opponent in reach of the strong kick on '#'.
        Phone.walkIn(canvas, 12);
        Phone.press(canvas, '#');
        // The drop below maxStamina shows the kick landed, so the unplayed clip comes from the
        // sound setting.
        Phone.await(() -> GameCanvas.enemyStaminaShown < GameCanvas.maxStamina, 5);
        assertEquals(0, hit.plays);

        Phone.choose(canvas, 3);
        assertTrue(GameCanvas.soundEnabled);
        assertEquals("Sound : On", GameCanvas.menuItems[3]);
    }
}
