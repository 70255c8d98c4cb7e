/*
 * Checks the map rules directly: how Actor.adjustLevel carries the vertical offset between rows,
 * door passability controlled by blockMask, markers on the field's edges in buildLevel, per-column
 * solid masks, and findGroundY. Rows are 44 pixels high, and offsets are fixed point with 8
 * fraction bits, so one row is 44 << 8 = 11264.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MapRulesTest {
    @Test
    public void adjustLevelCarriesTheOffsetAcrossRowsAndStopsAtRowZero() {
        final Actor a = new Actor();
        a.level = 3;
        a.heightOffset = -256;
        a.adjustLevel();
        assertEquals(2, a.level);
        assertEquals((44 << 8) - 256, a.heightOffset);
        a.heightOffset = (44 << 8) + 512;
        a.adjustLevel();
        assertEquals(3, a.level);
        assertEquals(512, a.heightOffset);
        a.level = 0;
        a.heightOffset = -256;
        a.adjustLevel();
        assertEquals(0, a.level);
        assertEquals(0, a.heightOffset);
    }

    @Test
    public void aClosedDoorBlocksItsCellAndTheOneAboveUntilItsBitIsCleared() {
        // Bit 0 of blockMask closes the door of column 27, blocking rows 4 and 3 but not row 2.
        final GameMain game = Harness.level1().game;
        assertTrue(game.levelMap.isPassable(26, 4));
        assertFalse(game.levelMap.isPassable(27, 4));
        assertFalse(game.levelMap.isPassable(27, 3));
        assertTrue(game.levelMap.isPassable(27, 2));
        game.blockMask &= ~1;
        assertTrue(game.levelMap.isPassable(27, 4));
        assertTrue(game.levelMap.isPassable(27, 3));
        // walls and floors (29..40) and the field's outside are never passable
        assertFalse(game.levelMap.isPassable(1, 5));
        assertFalse(game.levelMap.isPassable(48, 4));
    }

    @Test
    public void markersOnTheEdgesOfTheFieldBuild() {
        final GameMain game = Harness.level1().game;
        // The edits go into the shared static layout table used by layout 0, and buildLevel(0,
        // false) rebuilds the grid from it.
        final byte[][] layer = LevelMap.layouts[LevelMap.layerFlags[0]];
        layer[20][0] = 82;
        layer[10][11] = 59;
        layer[47][4] = -127;
        game.levelMap.buildLevel(0, false);
        // a row 0 flag stays in its column, a bottom row spawn takes the tile above, the last column has no right neighbour
        assertEquals(30, game.levelMap.grid[19][11]);
        assertEquals(30, game.levelMap.grid[10][11]);
        assertEquals(-1, game.levelMap.grid[47][4]);
        assertEquals(47, game.cellCols[0]);
    }

    @Test
    public void solidMasksMarkFloorsPlatformsAndWallsPerColumn() {
        final GameMain game = Harness.level1().game;
        // 0xFE0 sets bits 5 to 11, one bit per row, so every floor column is solid from row 5
        // down; columns 11 and 12 also have the platform bit of row 2, and the pit column 38 has
        // no bits.
        final int floor = 0xFE0;
        assertEquals(floor, LevelMap.columnMask[1]);
        assertEquals(floor | 1 << 2, LevelMap.columnMask[11]);
        assertEquals(floor | 1 << 2, LevelMap.columnMask[12]);
        assertEquals(0, LevelMap.columnMask[38]);
        game.levelMap.grid[1][0] = 24;
        game.levelMap.grid[1][1] = 40;
        // Of the two edited cells only tile 40 in row 1 adds a bit; tile 24 in row 0 does not
        // count as solid.
        game.levelMap.computeSolidMasks();
        assertEquals(floor | 1 << 1, LevelMap.columnMask[1]);
    }

    @Test
    public void findGroundYLooksOneRowDownAndTwoOnceTheOffsetPassesTheThreshold() {
        // Results are pixel y values. From row 1 above the platform the ground is at 44; from row
        // 0 the row below is empty and 11 * 44 = 484 comes back. A 5-pixel offset makes it look
        // two rows down and find the platform. The pit column 38 also gives 484.
        final Harness h = Harness.level1();
        final Player2 p = h.game.player;
        h.place(11, 1);
        assertEquals(44, p.findGroundY(false));
        h.place(11, 0);
        assertEquals(11 * 44, p.findGroundY(false));
        p.heightOffset = 5 << 8;
        assertEquals(44, p.findGroundY(false));
        h.place(1, 3);
        p.heightOffset = 5 << 8;
        assertEquals(4 * 44, p.findGroundY(false));
        h.place(38, 4);
        assertEquals(11 * 44, p.findGroundY(false));
    }
}
