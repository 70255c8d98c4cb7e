/*
 * Checks the weapons: picking up dynamite ammo, GAME_C choosing a slot, GAME_B throwing, the
 * dynamite's arc and explosion, and the GAME_A whip catching a hook. Dynamite uses slot 2 of
 * weaponCounts; its shot is kind 3 in shots[0], and the explosion is kind 21 in shots[1].
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WeaponTest {
    @Test
    public void walkingOntoTheAmmoItemRaisesTheDynamiteCount() {
        // The ammo item stands at column 4. Walking onto it raises the count to 1.
        final Harness h = Harness.level1Alone();
        h.press(GameMain.RIGHT);
        h.until(() -> h.game.player.getTileX() == 4, 20);
        h.release(GameMain.RIGHT);
        h.until(() -> h.game.player.weaponCounts[2] == 1, 5);
        assertEquals(1, h.game.player.weaponCounts[2]);
        // A kind-3 drop at the player with the count already at 9 leaves it at 9.
        h.game.player.weaponCounts[2] = 9;
        h.game.spawnDrop(h.game.player.getPixelX(), 4 * 44, 3);
        h.ticks(2);
        assertEquals(9, h.game.player.weaponCounts[2]);
    }

    @Test
    public void gameCSelectsASlotWithAmmoAndGameBThrowsDynamiteAhead() {
        final Harness h = Harness.level1Alone();
        final Player2 p = h.game.player;
        // With no dynamite, GAME_B gives state 7 and creates no shot; 5 ticks then let that state
        // end before the next press.
        h.tap(GameMain.GAME_B);
        assertEquals(7, p.state);
        assertEquals(-1, h.game.shots[0].animIndex);
        h.ticks(5);
        p.weaponCounts[2] = 2;
        h.tap(GameMain.GAME_C);
        assertEquals(2, p.weaponSlot);
        // The shot starts 4608 >> 8 = 18 pixels ahead of the player, and one of the 2 sticks is
        // used.
        h.tap(GameMain.GAME_B);
        assertEquals(3, h.game.shots[0].animIndex);
        assertEquals(p.xFixed + 4608, h.game.shots[0].posX);
        assertEquals(1, p.weaponCounts[2]);
    }

    @Test
    public void dynamiteArcsAndExplodesOnTheGroundHurtingMonsters() {
        final Harness h = Harness.level1Alone();
        final Player2 p = h.game.player;
        p.weaponSlot = 2;
        p.weaponCounts[2] = 1;
        // The monster in column 4 has 1 hit point, so one blast kills it and raises the static
        // killCount by one.
        h.game.spawnEnemy(4, 4, 0, 0, 0);
        final Monster m = h.game.enemies[0];
        m.hitPoints = 1;
        final int kills = GameMain.killCount;
        h.tap(GameMain.GAME_B);
        final Enemy shot = h.game.shots[0];
        h.ticks(2);
        // 2048 is 8 pixels: two ticks after the throw the shot is no higher than 8 pixels below
        // the player's y, so it has started its arc.
        assertTrue(shot.posY < (p.getPixelY() << 8) + 2048);
        h.until(() -> h.game.shots[1].animIndex == 21, 30);
        assertEquals(21, h.game.shots[1].animIndex);
        assertEquals(2, h.game.sound.soundIndex);
        assertEquals(7, m.state);
        assertEquals(kills + 1, GameMain.killCount);
        // The explosion lasts three frames, and by then the dynamite slot is free as well.
        h.ticks(3);
        assertEquals(-1, h.game.shots[0].animIndex);
        assertEquals(-1, h.game.shots[1].animIndex);
    }

    @Test
    public void theWhipCatchesAHookInReachAndRunsTheHookSequence() {
        final Harness h = Harness.level1Alone();
        final Player2 p = h.game.player;
        // At column 3 the whip catches nothing: state 14 and sound 3, then back to state 0 with
        // moveState -2.
        h.place(3, 4);
        h.tap(GameMain.GAME_A);
        assertEquals(14, p.state);
        assertEquals(3, h.game.sound.soundIndex);
        h.until(() -> p.state != 14, 20);
        assertEquals(0, p.state);
        assertEquals(-2, p.moveState);
        // From column 16 the hook caught is the centre of cell (18, 1): (18 * 44 + 22) << 8 and
        // (44 + 22) << 8. He rises toward it, ends past column 16's centre with moveState -1, and
        // falls back to the floor.
        h.place(16, 4);
        h.ticks(3);
        h.tap(GameMain.GAME_A);
        h.until(() -> p.moveState >= 0, 20);
        assertEquals(18 * 44 + 22 << 8, p.targetX);
        assertEquals(1 * 44 + 22 << 8, p.targetY);
        h.ticks(2);
        assertTrue(p.getPixelY() < 4 * 44);
        h.until(() -> p.moveState == -1, 100);
        assertEquals(-1, p.moveState);
        assertTrue(p.getPixelX() > 16 * 44 + 22);
        h.until(() -> p.jumpState == -1, 60);
        assertEquals(4 * 44, p.getPixelY());
    }
}
