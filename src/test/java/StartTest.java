import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void fireOnTheTitleBuildsLevel1FromItsFileWithThePlayerAtTheStart() {
        // The MIDlet's own game, which no other test here drives, so it still shows the title.
        final GameMain game = Harness.midlet().game;
        assertTrue(game.titleScreen);
        assertNotNull("menu music requested", game.sound.menuPlayer);
        game.keyPressed(game.getKeyCode(GameMain.FIRE));
        // One tick after FIRE builds level 1 and stops the menu music.
        game.tick();
        assertEquals(1, game.stageNumber);
        assertEquals(null, game.sound.menuPlayer);
        // start marker 48 read from level1.bin at column 1, row 4, over the floor of row 5
        assertEquals(48, game.levelMap.getTile(1, 4));
        assertEquals(30, game.levelMap.grid[1][5]);
        assertEquals(1, game.player.getTileX());
        assertEquals(4, game.player.level);
        // the scan runs from column 47 down: the pair of marker 62 takes slots 0 and 1 (columns 30, 31), marker 59 slot 2
        assertEquals(31, game.enemies[1].getTileX());
        assertEquals(9, game.enemies[2].getTileX());
        // After one more tick he stands at row 4's Y.
        game.tick();
        assertEquals(4 * GameMain.tileHeight, game.player.getPixelY());
    }
}
