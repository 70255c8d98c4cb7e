/*
 * Checks the player's attack rules directly on `Player2`: FIRE attacks chain 8, 9, 10 and wrap to
 * 8 while `comboTimer` (15) runs, start again at 8 once it has emptied, and do nothing in state 2.
 * Also checks that animation ends send one-shot states back to idle, and that a homing shot steers
 * toward the first live monster ahead within 126 px.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FightRulesTest {
    @Test
    public void attackChainsWhileTheComboTimerRunsAndRestartsAfterIt() {
        final Harness h = Harness.level1Alone();
        final Player2 p = h.game.player;
        // The fourth attack wraps back to state 8.
        final byte[] chain = {8, 9, 10, 8};
        for (int i = 0; i < chain.length; ++i) {
            p.attack();
            assertEquals(chain[i], p.state);
            assertEquals(15, p.comboTimer);
            p.setState((byte)0);
        }
        // Fifteen ticks empty the timer set to 15.
        for (int i = 0; i < 15; ++i) {
            p.tickComboTimer();
        }
        assertEquals(0, p.comboTimer);
        p.attack();
        assertEquals(8, p.state);
        // no attack from the air
        p.setState((byte)2);
        p.attack();
        assertEquals(2, p.state);
    }

    @Test
    public void animationEndsReturnOneShotStatesToIdleAndTheGlideOpeningToGliding() {
        final Player2 p = Harness.level1().game.player;
        final byte[] idle = {7, 8, 10, 11, 13, 16, 4, 14};
        for (int i = 0; i < idle.length; ++i) {
            p.setState(idle[i]);
            p.animMode = 1;
            p.onAnimationEnd();
            assertEquals(0, p.state);
            assertEquals(0, p.animMode);
        }
        p.setState((byte)20);
        p.onAnimationEnd();
        assertEquals(19, p.state);
        p.setState((byte)3);
        p.onAnimationEnd();
        assertEquals(3, p.state);
    }

    @Test
    public void homingShotsPickTheFirstTargetAheadWithin126PixelsAndDropADeadOne() {
        final Harness h = Harness.level1Alone();
        final GameMain game = h.game;
        // Column centres 242 (182 ahead), 22 (behind) and 110 (50 ahead) of the shot at x 60: only
        // slot 5 is ahead within 126, and it is below.
        game.spawnEnemy(5, 4, 0, 0, 9);
        game.spawnEnemy(0, 4, 0, 0, 7);
        game.spawnEnemy(2, 4, 0, 0, 5);
        final Enemy shot = game.shots[0];
        shot.animIndex = 18;
        shot.posX = 60 << 8;
        shot.posY = 150 << 8;
        shot.velocityX = 8 << 8;
        shot.update(false);
        shot.update(false);
        assertEquals(8 << 8, shot.velocityY);
        // Freeing slot 5 makes the shot look again; slot 6 at column 3, row 2 (y 88) is ahead and
        // above, so it steers up.
        game.enemies[5].type = -1;
        shot.update(false);
        game.spawnEnemy(3, 2, 0, 0, 6);
        shot.update(false);
        shot.update(false);
        assertEquals(-8 << 8, shot.velocityY);
    }
}
