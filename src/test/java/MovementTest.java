/*
 * Moves the player of a monster-free level 1 by holding keys and checks where he ends up: walking
 * and the camera, jumps, ladders, the glide, crossing into the neighbouring layout, and the pit.
 * FLOOR (176) is the pixel y of standing in row 4 and PLATFORM (44) of standing on the row-2
 * platform.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MovementTest {
    private static final int FLOOR = 4 * 44;
    private static final int PLATFORM = 44;

    @Test
    public void walkStopsAtWallsAndClosedDoorsWithTheCameraFollowing() {
        final Harness h = Harness.level1Alone();
        final Player2 p = h.game.player;
        h.hold(GameMain.RIGHT, 10);
        // From the centre of column 1 (66) ten RIGHT ticks move him 60 pixels, and the camera
        // keeps him at the centre of the view.
        assertEquals(1 * 44 + 22 + 60, p.getPixelX());
        assertEquals(GameMain.viewWidth / 2 - p.getPixelX(), GameMain.scrollX);
        h.hold(GameMain.LEFT, 30);
        // Thirty LEFT ticks stop him at x 8, and the scroll stops at 0.
        assertEquals(8, p.getPixelX());
        assertEquals(0, GameMain.scrollX);
        // a wall tile in the player's row stops him at its edge
        h.game.levelMap.grid[3][4] = 30;
        h.hold(GameMain.RIGHT, 30);
        assertEquals(2, p.getRightTile());
        assertTrue(p.getPixelX() > 3 * 44 - 16);
        // the closed door of column 27
        h.place(25, 4);
        h.hold(GameMain.RIGHT, 30);
        assertEquals(26, p.getRightTile());
        assertTrue(p.getPixelX() > 27 * 44 - 16);
        // At column 47 the scroll is cut to viewWidth minus the 48 columns of 44 pixels, the right
        // end of the field.
        h.place(47, 4);
        h.ticks(1);
        assertEquals(GameMain.viewWidth - 48 * 44, GameMain.scrollX);
    }

    @Test
    public void jumpLandsOnFloorsAndPlatformsAndFallsOffLedges() {
        final Harness h = Harness.level1Alone();
        final Player2 p = h.game.player;
        h.press(GameMain.UP);
        h.ticks(5);
        // Five ticks after UP he is more than 40 pixels above the floor, and 30 more bring him
        // back down to land.
        assertTrue(p.getPixelY() < FLOOR - 40);
        h.ticks(30);
        assertEquals(FLOOR, p.getPixelY());
        assertEquals(-1, p.jumpState);
        // UP is still held: landing dropped it, so he does not jump again
        h.ticks(10);
        assertEquals(FLOOR, p.getPixelY());
        h.release(GameMain.UP);
        // dropped over the platform of row 2 he lands on it, walked off its end he falls to the floor
        h.place(11, 0);
        h.ticks(20);
        assertEquals(PLATFORM, p.getPixelY());
        h.hold(GameMain.RIGHT, 40);
        h.ticks(20);
        assertEquals(FLOOR, p.getPixelY());
    }

    @Test
    public void upPressedWhileRightIsHeldJumpsForward() {
        // RIGHT held for 3 ticks before UP: x keeps growing during the jump.
        final Harness h = Harness.level1Alone();
        final Player2 p = h.game.player;
        h.press(GameMain.RIGHT);
        h.ticks(3);
        final int x = p.getPixelX();
        h.press(GameMain.UP);
        h.ticks(5);
        assertTrue(p.getPixelY() < FLOOR - 40);
        assertTrue(p.getPixelX() > x);
    }

    @Test
    public void laddersClimbUpAndDownAndDownOnGroundKicks() {
        // On column 12 pressing UP grabs the ladder at once, before any tick. y is rounded down to
        // whole rows because the climb may stop part of the way into a row.
        final Harness h = Harness.level1Alone();
        final Player2 p = h.game.player;
        h.place(12, 4);
        h.press(GameMain.UP);
        assertTrue(h.game.grabbing);
        h.ticks(70);
        h.release(GameMain.UP);
        assertFalse(h.game.grabbing);
        h.ticks(5);
        assertEquals(PLATFORM, p.getPixelY() / 44 * 44);
        assertEquals(12, p.getTileX());
        h.place(12, 1);
        h.press(GameMain.DOWN);
        h.ticks(80);
        h.release(GameMain.DOWN);
        assertEquals(FLOOR, p.getPixelY() / 44 * 44);
        // Pressing DOWN on plain ground at column 5 gives one of the kick states 11 to 13.
        h.place(5, 4);
        h.press(GameMain.DOWN);
        h.ticks(1);
        assertTrue(p.state >= 11 && p.state <= 13);
        h.release(GameMain.DOWN);
    }

    @Test
    public void upInTheAirOpensTheGlideThatSlowsTheFallUntilLanding() {
        final Harness h = Harness.level1Alone();
        final Player2 p = h.game.player;
        // UP held for one tick starts a jump; a second UP press in the air gives state 20, then 19
        // on the next tick.
        h.hold(GameMain.UP, 1);
        h.ticks(1);
        h.tap(GameMain.UP);
        assertEquals(20, p.state);
        h.ticks(1);
        assertEquals(19, p.state);
        h.until(() -> p.jumpState == 2, 20);
        h.ticks(1);
        // Once jumpState reaches 2 the fall speed is -768, three pixels per tick, and run speed
        // with RIGHT held is 768.
        assertEquals(-768, p.speedY);
        h.press(GameMain.RIGHT);
        h.ticks(1);
        assertEquals(768, Player2.runSpeed);
        h.ticks(80);
        h.release(GameMain.RIGHT);
        assertEquals(FLOOR, p.getPixelY());
        assertEquals(-1, p.jumpState);
    }

    @Test
    public void walkingOffTheRightEdgeBuildsTheNeighbourLayout() {
        final Harness h = Harness.level1Alone();
        final Player2 p = h.game.player;
        // LEFT at the left edge stays in layout 0; walking right from column 46 builds layout 1
        // and puts him at its column 0, where tile (6, 4) is 50.
        h.hold(GameMain.LEFT, 20);
        assertEquals(0, h.game.currentLayout);
        assertEquals(8, p.getPixelX());
        h.place(46, 4);
        h.hold(GameMain.RIGHT, 10);
        assertEquals(1, h.game.currentLayout);
        assertEquals(0, p.getTileX());
        assertEquals(50, h.game.levelMap.getTile(6, 4));
    }

    @Test
    public void fallingIntoThePitKillsAndRespawnsAtTheStart() {
        final Harness h = Harness.level1Alone();
        final Player2 p = h.game.player;
        // deathCount is static, so its value is read first. He falls into the pit at column 38
        // down to row 11, then respawns at column 1 on the floor with 12 hit points, up from the 5
        // set here.
        final int deaths = GameMain.deathCount;
        h.place(38, 4);
        p.hitPoints = 5;
        h.until(() -> p.state == 17, 40);
        assertEquals(11, p.level);
        h.until(() -> p.state != 17, 40);
        assertEquals(1, p.getTileX());
        assertEquals(FLOOR, p.getPixelY());
        assertEquals(12, p.hitPoints);
        assertEquals(deaths + 1, GameMain.deathCount);
    }
}
