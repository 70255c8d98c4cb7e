/*
 * Drives `GameMain` through the `Harness` key taps and ticks to check fighting end to end. Punches
 * chain, hurt and make a monster flinch; a kill scores, drops a coin and keeps the slot empty
 * across a rebuild; a full `punchCount` makes a finishing punch. Drops near the player are pulled
 * in and counted, a stomp knocks a monster aside, and a monster walks, turns at walls and ledges,
 * falls, winds up and strikes. At 0 HP the player dies once and respawns at the start.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FightTest {
    /** Level 1 with one type 0 monster (3 HP) in slot 2 at column 9 and the player at column 8 facing it. */
    private Harness facingMonster() {
        final Harness h = Harness.level1Alone();
        // Type 0 monster at x 9 * 44 + 22 = 418 with 3 + 0 = 3 HP.
        h.game.spawnEnemy(9, 4, 0, 0, 2);
        h.place(8, 4);
        return h;
    }

    @Test
    public void fireChainsThreePunchesAndAPunchThatReachesHurtsAndFlinches() {
        final Harness h = this.facingMonster();
        final Monster m = h.game.enemies[2];
        h.tap(GameMain.FIRE);
        assertEquals(8, h.game.player.state);
        // One punch takes 3 to 2 and sets the flinch state 6.
        assertEquals(2, m.hitPoints);
        assertEquals(6, m.state);
        assertEquals(0, h.game.sound.soundIndex);
        // Four ticks between taps keep the combo chain alive.
        h.ticks(4);
        h.tap(GameMain.FIRE);
        assertEquals(9, h.game.player.state);
        h.ticks(4);
        h.tap(GameMain.FIRE);
        assertEquals(10, h.game.player.state);
    }

    @Test
    public void aKilledMonsterScoresDropsCoinsAndStaysDead() {
        final Harness h = this.facingMonster();
        final Monster m = h.game.enemies[2];
        final int score = GameMain.score;
        final int kills = GameMain.killCount;
        // At 1 HP the punch kills: state 7, score + 10 * 3, one kind 0 drop in coin slot 0.
        m.hitPoints = 1;
        h.tap(GameMain.FIRE);
        assertEquals(7, m.state);
        assertEquals(score + EnemyTable.scoreBonus[0] * 3, GameMain.score);
        assertEquals(kills + 1, GameMain.killCount);
        assertEquals(0, h.game.coinTypes[0]);
        assertEquals(2, h.game.punchCount);
        // The dying slot is expected to be freed after 8 ticks.
        h.ticks(8);
        assertEquals(-1, m.type);
        // Rebuilding layout 0 leaves slot 2 empty because its alive bit is cleared, while slot 1
        // is expected to come back as type 0.
        h.game.levelMap.buildLevel(0, false);
        assertEquals(-1, m.type);
        assertEquals(0, h.game.enemies[1].type);
    }

    @Test
    public void aFullComboMeterMakesTheNextHitAFinishingPunch() {
        final Harness h = this.facingMonster();
        // A full meter of 12 makes the next punch kill at once and empties the meter.
        h.game.punchCount = 12;
        h.tap(GameMain.FIRE);
        assertEquals(10, h.game.player.state);
        assertEquals(7, h.game.enemies[2].state);
        assertEquals(0, h.game.punchCount);
    }

    @Test
    public void dropsNearThePlayerArePulledInAndCollectedOneATick() {
        final Harness h = Harness.level1Alone();
        final int score = GameMain.score;
        // Two drops in cell (4, 4); `spawnDrop` lowers them to 4 px above the floor.
        h.game.spawnDrop(4 * 44, 4 * 44, 0);
        h.game.spawnDrop(4 * 44, 4 * 44, 0);
        h.ticks(1);
        assertTrue(h.game.coinX[0] < 4 * 44 << 8);
        // Twenty coins from two drops, also added to the score and the HUD count.
        h.until(() -> h.game.coins == 20, 20);
        assertEquals(20, h.game.coinsDisplay);
        assertEquals(score + 20, GameMain.score);
        assertEquals(-1, h.game.coinTypes[0]);
        assertEquals(-1, h.game.coinTypes[1]);
    }

    @Test
    public void fallingOntoAMonsterStompsItAside() {
        final Harness h = this.facingMonster();
        final Monster m = h.game.enemies[2];
        // Player one row above the monster and 6 px right of its column centre, so it lands on the
        // monster's right side.
        h.place(9, 3);
        h.game.player.xFixed += 6 << 8;
        h.ticks(3);
        // The stomp pushes left: negative `knockDir`, 2 px a tick.
        assertTrue(m.knockDir < 0);
        assertTrue(m.getPixelX() < 9 * 44 + 22);
        h.until(() -> m.knockDir == 0, 30);
        final int x = m.getPixelX();
        h.ticks(30);
        // The player ends on row 4's floor at 176 px, and the monster has not moved back right.
        assertEquals(4 * 44, h.game.player.getPixelY());
        assertEquals(0, m.knockDir);
        assertTrue(m.getPixelX() <= x);
    }

    @Test
    public void monstersWalkTurnFallAndStrikeThePlayerInReach() {
        final Harness h = Harness.level1Alone();
        final Monster m = h.game.enemies[0];
        h.place(2, 4);
        // walks left to the wall the test puts in column 14, then turns
        h.game.levelMap.grid[14][4] = 30;
        // The monster starts at column 16 and walks left until the test wall in column 14 blocks
        // its edge, then turns in column 15.
        h.game.spawnEnemy(16, 4, 0, 0, 0);
        h.until(() -> m.facingRight, 30);
        assertEquals(15, m.getPixelX() / 44);
        // turns at the ledge of the pit in column 38
        h.game.spawnEnemy(36, 4, 0, 0, 0);
        // Facing right, it stops at column 37 because column 38 has no floor under row 4.
        m.facingRight = true;
        h.until(() -> !m.facingRight, 30);
        assertEquals(37, m.getPixelX() / 44);
        // nothing under it: it falls 4 px a tick
        h.game.spawnEnemy(38, 4, 0, 0, 0);
        // Spawned over the pit: after one tick it is falling (state 2), 4 px lower.
        h.ticks(1);
        assertEquals(2, m.state);
        assertEquals(4 * 44 + 4, m.getPixelY());
        // in reach: wind-up, strike, blink
        h.game.spawnEnemy(3, 4, 0, 0, 0);
        // At column 3 beside the player it is in reach (the box widened by 11 px a side) and winds
        // up.
        h.until(() -> m.state == 8, 10);
        assertEquals(8, m.state);
        // After 5 ticks it strikes: 12 HP become 11 and invulnerability starts.
        h.ticks(5);
        assertEquals(9, m.state);
        assertEquals(11, h.game.player.hitPoints);
        assertTrue(h.game.player.invulnTimer > 0);
        h.ticks(1);
        // Blinking follows the parity of `invulnTimer`.
        assertEquals(h.game.player.invulnTimer % 2, h.game.player.frameParity);
        // at 0 HP the player dies once and comes back at the start with 12
        final int deaths = GameMain.deathCount;
        // At 1 HP the next strike kills: state 17, then a respawn with 12 HP and one more death.
        h.game.player.hitPoints = 1;
        h.until(() -> h.game.player.state == 17, 40);
        h.until(() -> h.game.player.state != 17, 40);
        assertEquals(12, h.game.player.hitPoints);
        assertEquals(deaths + 1, GameMain.deathCount);
        // The start position is column 1.
        assertEquals(1, h.game.player.getTileX());
    }
}
