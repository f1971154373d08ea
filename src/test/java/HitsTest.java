import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HitsTest {

    // Waits for the round timer to tick: the frame's hits are then judged, and the next frame is yet to come
    static void betweenFrames() throws InterruptedException {
        int timer = GameCanvas.roundTimer;
        Phone.await(() -> GameCanvas.roundTimer != timer, 5);
    }

    @Test
    public void hitsGuardsPriorityKnockdownsAndRecovery() throws Exception {
        GameCanvas canvas = Phone.fight();
        Phone.Clip defense = new Phone.Clip();
        GameCanvas.defenseSound = defense;
        Phone.rollAlways(0);
        Phone.walkIn(canvas, 8);

        // both land: the opponent's strong punch (priority 1) beats the player's strong kick (priority 0)
        Phone.await(() -> GameCanvas.playerAnimState[0] <= 1, 5);
        // A kick pressed just after a tick falls in a fresh frame and is judged together with the
        // opponent's punch.
        betweenFrames();
        int player = GameCanvas.playerStamina;
        int opponent = GameCanvas.enemyStaminaShown;
        Phone.rollAlways(99);
        canvas.keyPressed('#');
        Phone.await(() -> GameCanvas.playerStamina < player, 5);
        Phone.rollAlways(0);
        Thread.sleep(100);
        // The opponent's shown stamina is unchanged 100 ms later, so only the punch with the
        // higher priority did damage.
        assertEquals(opponent, GameCanvas.enemyStaminaShown);

        // a strong kick in reach takes its damage, 3, clear of the opponent's recovery tick (timer ending in 9)
        Phone.await(() -> GameCanvas.roundTimer % 10 == 5 && GameCanvas.playerAnimState[0] <= 1, 10);
        int before = GameCanvas.enemyStaminaShown;
        canvas.keyPressed('#');
        Phone.await(() -> GameCanvas.enemyStaminaShown < before, 5);
        assertEquals(before - 3, GameCanvas.enemyStaminaShown);

        // the opponent guards (animation 6) at the kick's height: blocked, no damage
        Phone.rollAlways(40);
        // With every roll at 40, the opponent chooses the guard.
        Phone.await(() -> GameCanvas.playerAnimState[1] == 6, 5);
        int guarded = GameCanvas.enemyStaminaShown;
        Phone.press(canvas, '#');
        Phone.await(() -> defense.plays > 0, 5);
        // The check is >= because stamina may recover while the guard holds.
        assertTrue(GameCanvas.enemyStaminaShown >= guarded);

        // the fourth strong kick in a row knocks down
        Phone.rollAlways(0);
        for (int kick = 1; kick <= 4; kick++) {
            // Each kick waits for the opponent to be up, at offset 0. The fourth kick leaves
            // offset 4.
            assertEquals(0, GameCanvas.fighterOffset[1]);
            int stamina = GameCanvas.enemyStaminaShown;
            Phone.press(canvas, '#');
            Phone.await(() -> GameCanvas.enemyStaminaShown < stamina, 5);
        }
        assertEquals(4, GameCanvas.fighterOffset[1]);

        // a skill knocks down too
        Phone.await(() -> GameCanvas.fighterOffset[1] == 0 && GameCanvas.playerAnimState[1] <= 1, 5);
        // The bar is set full so that 5 then 9 plays the skill.
        GameCanvas.playerEnergy = GameCanvas.maxEnergy;
        Phone.press(canvas, '5');
        canvas.keyPressed('9');
        Phone.await(() -> GameCanvas.fighterOffset[1] > 4, 5);

        // stamina and energy come back over time
        Phone.await(() -> GameCanvas.fighterState[0] == GameCanvas.playerSequences.length, 5);
        int low = GameCanvas.enemyStaminaShown;
        // The 15 s wait spans several recovery ticks.
        Phone.await(() -> GameCanvas.enemyStaminaShown > low && GameCanvas.playerEnergy > 0, 15);
    }
}
