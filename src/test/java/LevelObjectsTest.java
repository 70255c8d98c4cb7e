/*
 * Drives level 1's placed objects (checkpoint, switch and door, treasure, hurt tile, coin item,
 * character, goal) and the sound thread, and checks the game state they change. Most tests call
 * walkTo, which starts a monster-free level 1, stands the player in row 4 and walks him right
 * until he reaches a given column. Score, hurtLock and stageTimer are static on GameMain and
 * shared between tests, so a test that counts score reads its starting value first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelObjectsTest {
    /**
     * Returns with RIGHT still pressed, so callers release it or keep using it. until gives up
     * after 40 ticks without failing, so the caller's column assertion is what catches a walk that
     * stopped short.
     */
    private Harness walkTo(final int fromCol, final int col) {
        final Harness h = Harness.level1Alone();
        h.place(fromCol, 4);
        h.press(GameMain.RIGHT);
        h.until(() -> h.game.player.getTileX() == col, 40);
        return h;
    }

    @Test
    public void aCheckpointSavesThePlaceALaterDeathRespawnsAt() {
        // The walk from 18 to 21 passes column 20, the saved column; the saved scroll is -44 * 19
        // = -836 pixels.
        final Harness h = this.walkTo(18, 21);
        h.release(GameMain.RIGHT);
        assertEquals(0, h.game.savedLevel);
        assertEquals(20, h.game.savedX);
        assertEquals(4, h.game.savedY);
        assertEquals(-44 * 19, h.game.savedScrollX);
        // Zero hit points starts dying (state 17): the first wait sees it begin within 5 ticks,
        // the second waits for the respawn, which lands on column 20 and not on the start column
        // 1.
        h.game.player.hitPoints = 0;
        h.until(() -> h.game.player.state == 17, 5);
        h.until(() -> h.game.player.state != 17, 40);
        assertEquals(20, h.game.player.getTileX());
    }

    @Test
    public void theSwitchOpensTheDoorAndMakesTreasuresAvailableAgain() {
        // Ten more ticks with RIGHT held still leave him at 26, because the closed door of column
        // 27 blocks the way.
        final Harness h = this.walkTo(24, 26);
        h.ticks(10);
        assertEquals(26, h.game.player.getTileX());
        h.release(GameMain.RIGHT);
        // Item 0 is activated first, so the isItemAvailable check below reflects what the switch
        // did.
        h.game.activateItem(0);
        // the switch stands on the right end of the platform
        h.place(13, 1);
        h.hold(GameMain.RIGHT, 8);
        assertEquals(0, h.game.blockMask & 1);
        assertTrue(h.game.isItemAvailable(0));
        // With bit 0 of blockMask cleared, the same walk from 25 now gets past column 27.
        h.place(25, 4);
        h.press(GameMain.RIGHT);
        h.until(() -> h.game.player.getTileX() == 28, 40);
        assertEquals(28, h.game.player.getTileX());
    }

    @Test
    public void aTreasureScoresOnceAndItsTimerClearsItemActive() {
        // The expected gain is the value table entry for item 0's type; 25 more ticks add nothing,
        // so the treasure scores once, and by then its timer has cleared itemActive.
        final int score = GameMain.score;
        final Harness h = this.walkTo(21, 22);
        h.release(GameMain.RIGHT);
        h.ticks(1);
        assertEquals(score + Player2.itemValues[GameMain.itemTypes[0]], GameMain.score);
        assertTrue(h.game.itemActive);
        h.ticks(25);
        assertEquals(score + Player2.itemValues[GameMain.itemTypes[0]], GameMain.score);
        assertFalse(h.game.itemActive);
    }

    @Test
    public void theHurtTileLocksWhileHeStandsOnItAndANewPressWalksHimOff() {
        // Harness.start clears hurtLock, so it being set here comes from standing on column 34. A
        // fresh RIGHT press moves him to 35, and 3 ticks off the tile clear the lock.
        final Harness h = this.walkTo(32, 34);
        h.release(GameMain.RIGHT);
        h.ticks(10);
        assertEquals(34, h.game.player.getTileX());
        assertTrue(GameMain.hurtLock);
        h.press(GameMain.RIGHT);
        h.until(() -> h.game.player.getTileX() == 35, 20);
        assertEquals(35, h.game.player.getTileX());
        h.release(GameMain.RIGHT);
        h.ticks(3);
        assertFalse(GameMain.hurtLock);
    }

    @Test
    public void theCoinItemReleasesADropCollectedAsACoin() {
        // The coin count reaches 10 within 20 ticks and stays 10 over 10 more, so the drop is
        // collected only once.
        final Harness h = this.walkTo(5, 6);
        h.release(GameMain.RIGHT);
        h.until(() -> h.game.coins == 10, 20);
        assertEquals(10, h.game.coins);
        h.ticks(10);
        assertEquals(10, h.game.coins);
    }

    @Test
    public void theCharacterStopsHimInFrontOfItAndAJumpTakesHimPast() {
        // Walking right from column 46 crosses into layout 1 and reaches its column 0; 60 ticks
        // with RIGHT held leave him at column 2, and jumping with UP takes him on to 4.
        final Harness h = this.walkTo(46, 0);
        assertEquals(1, h.game.currentLayout);
        h.ticks(60);
        assertEquals(2, h.game.player.getTileX());
        h.press(GameMain.UP);
        h.until(() -> h.game.player.getTileX() == 4, 30);
        assertEquals(4, h.game.player.getTileX());
    }

    @Test
    public void theGoalStartsTheNextStageAndTheEleventhReturnsToTheTitle() {
        final Harness h = this.walkTo(46, 0);
        assertEquals(1, h.game.currentLayout);
        h.place(4, 4);
        // RIGHT is still held from walkTo, so from column 4 he walks to the goal; clearing it
        // plays sound 4, starts stage 2 and sets the 20-tick stage timer.
        h.until(() -> h.game.stagesCleared == 1, 80);
        h.release(GameMain.RIGHT);
        assertEquals(4, h.game.sound.soundIndex);
        assertEquals(2, h.game.stageNumber);
        assertEquals(20, GameMain.stageTimer);
        h.ticks(20);
        assertEquals(1, h.game.player.getTileX());
        assertEquals(48, h.game.levelMap.getTile(1, 4));
        // With 10 stages counted, the next goal reached is the eleventh, which returns to the
        // title with menu music requested.
        h.game.stagesCleared = 10;
        h.press(GameMain.RIGHT);
        h.until(() -> h.game.titleScreen, 80);
        assertTrue(h.game.titleScreen);
        assertNotNull(h.game.sound.menuPlayer);
        // Every level from 1 to 11 starts at column 1, row 4; tile (8, 4) is 0 in level 1 and 50
        // in all the others.
        for (int n = 1; n <= 11; ++n) {
            h.game.startLevel(n);
            assertEquals(1, h.game.spawnCol);
            assertEquals(4, h.game.player.level);
            assertEquals(n == 1 ? 0 : 50, h.game.levelMap.getTile(8, 4));
        }
    }

    @Test
    public void soundRequestsAreTakenByItsThreadAndIgnoredOutOfRangeOrWhilePlaying() throws Exception {
        // Starting level 1 leaves no menu player. A separate SoundManager is used so its request
        // slot can be watched directly.
        final GameMain game = Harness.level1().game;
        assertNull(game.sound.menuPlayer);
        final SoundManager sound = new SoundManager();
        try {
            sound.playSound(5);
            assertEquals(-1, sound.soundIndex);
            sound.playSound(1);
            assertEquals(1, sound.soundIndex);
            // The 200 ms sleep gives the manager's thread time to take request 1, which resets
            // soundIndex to -1.
            Thread.sleep(200);
            assertEquals(-1, sound.soundIndex);
            sound.playing = true;
            sound.playSound(2);
            assertEquals(-1, sound.soundIndex);
        } finally {
            // Stops the manager's thread even when an assertion fails.
            sound.running = false;
        }
    }
}
