import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OpponentTest {

    @Test
    public void decidesByDistanceAndThePlayerPlaysItsQueueAndUsesItsSkill() throws Exception {
        GameCanvas canvas = Phone.fight();
        // The open menu pauses the fight, so the battle thread does not move the opponent while
        // its decisions are called directly here.
        canvas.commandAction(GameCanvas.optionsCommand, canvas);
        Phone.await(() -> GameCanvas.menuOpen, 5);
        BattleThread opponent = GameCanvas.gameThread;
        Phone.rollAlways(80);
        // With the player at 41, the gap is 40 to 81 and 9 to 50.
        GameCanvas.sliderBounds[0] = 41;

        // far, with the player standing: it charges
        GameCanvas.sliderBounds[1] = 81;
        opponent.chooseEnemyMove(0);
        assertEquals(7, GameCanvas.playerAnimState[1]);
        // close, with the player standing: it steps back
        GameCanvas.sliderBounds[1] = 50;
        opponent.chooseEnemyMove(0);
        assertEquals(2, GameCanvas.playerAnimState[1]);
        assertEquals(3, GameCanvas.attackDirection[1]);
        // close, with the player kicking: it queues the step back
        GameCanvas.playerAnimState[1] = 0;
        // While the player is in animation 4, the chosen step back goes into the queue and the
        // animation stays.
        opponent.chooseEnemyMove(4);
        assertEquals(0, GameCanvas.playerAnimState[1]);
        assertEquals(2, GameCanvas.enemyMoveQueue[0]);

        // its energy full: far, it closes in; close, it plays its skill and empties the bar
        GameCanvas.enemyEnergyShown = GameCanvas.maxEnergy;
        GameCanvas.sliderBounds[1] = 81;
        opponent.decideAiMove();
        assertEquals(2, GameCanvas.playerAnimState[1]);
        // Direction -3 walks toward the player and +3 walks away.
        assertEquals(-3, GameCanvas.attackDirection[1]);
        GameCanvas.sliderBounds[1] = 50;
        opponent.decideAiMove();
        assertEquals(0, GameCanvas.fighterState[1]);
        assertEquals(0, GameCanvas.enemyEnergyShown);

        // back in the fight, the skill plays out, then the queued move
        Phone.choose(canvas, 0);
        // The queue reads -1 again once the skill has ended and the queued step has played.
        Phone.await(() -> GameCanvas.enemyMoveQueue[0] == -1, 5);
    }
}
