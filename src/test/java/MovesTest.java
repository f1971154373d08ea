/*
 * Drives the player's fighter from the keypad. 8 and the left key move the player's slider bound,
 * then six keys each start a move whose animation number is checked. Last, 5 followed by a key
 * plays a skill, and the test checks the fighter's state and how much of a full energy bar the
 * skill took.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MovesTest {

    @Test
    public void keysMoveAttackGuardChargeAndPlaySkills() throws Exception {
        GameCanvas canvas = Phone.fight();
        Phone.rollAlways(0);
        int x = GameCanvas.sliderBounds[0];
        Phone.press(canvas, '8');
        Phone.await(() -> GameCanvas.sliderBounds[0] > x, 5);
        canvas.keyReleased('8');
        int right = GameCanvas.sliderBounds[0];
        Phone.press(canvas, GameCanvas.KEY_LEFT);
        Phone.await(() -> GameCanvas.sliderBounds[0] < right, 5);
        canvas.keyReleased(GameCanvas.KEY_LEFT);

        // key, then the animation it plays: weak and strong punch, weak and strong kick, guard, charging
        int[][] moves = {{'3', 5}, {'6', 10}, {'9', 9}, {'#', 4}, {'*', 6}, {'4', 8}};
        // press waits until the player stands or guards, so each key starts its own move instead
        // of landing during the previous one.
        for (int[] move : moves) {
            Phone.press(canvas, move[0]);
            Phone.await(() -> GameCanvas.playerAnimState[0] == move[1], 5);
            canvas.keyReleased(move[0]);
        }
        Phone.await(() -> GameCanvas.playerEnergy > 0, 5);

        // 5, then a key: the skill's move, and what it costs of a full bar
        int full = GameCanvas.maxEnergy;
        // Each row holds a key, the fighterState it sets and the energy it costs. With a bar of
        // 30, '9' and '#' leave 0, '6' leaves 20 and '3' leaves 30; full / 3 is integer division.
        int[][] skills = {{'9', 1, full}, {'#', 0, full}, {'6', 3, full / 3}, {'3', 2, 0}};
        for (int[] skill : skills) {
            // The next skill starts only after fighterState returns to playerSequences.length, a
            // value beyond the skill indexes 0 to 3 checked below.
            Phone.await(() -> GameCanvas.fighterState[0] == GameCanvas.playerSequences.length, 5);
            // The bar is refilled before every skill, so each cost is measured from full.
            GameCanvas.playerEnergy = full;
            Phone.press(canvas, '5');
            canvas.keyPressed(skill[0]);
            assertEquals(skill[1], GameCanvas.fighterState[0]);
            assertEquals(full - skill[2], GameCanvas.playerEnergy);
        }
    }
}
