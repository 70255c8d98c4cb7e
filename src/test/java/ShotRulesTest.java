import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ShotRulesTest {
    /**
     * Always reuses shots[0]. Positions are 8.8 fixed point.
     */
    private static Enemy shot(final GameMain game, final int kind, final int x, final int y) {
        final Enemy shot = game.shots[0];
        shot.reset();
        shot.animIndex = (byte)kind;
        shot.posX = x << 8;
        shot.posY = y << 8;
        return shot;
    }

    @Test
    public void eachKindGroupMovesAndEndsByItsOwnRule() {
        final GameMain game = Harness.level1().game;
        // straight shots are freed once past the view and one tile
        Enemy s = shot(game, 0, GameMain.screenWidth + 40, 150);
        s.velocityX = 10 << 8;
        s.update(false);
        assertEquals(-1, s.animIndex);
        // arcing shots rise by velocityY and lose a pixel of it each update
        s = shot(game, 3, 100, 150);
        s.velocityY = 5 << 8;
        s.update(false);
        assertEquals(145 << 8, s.posY);
        assertEquals(4 << 8, s.velocityY);
        // kinds 9..11 live exactly three updates, even in a cell that is not passable; effects 21..30 three frames
        for (int kind = 9; kind <= 21; kind += 12) {
            s = shot(game, kind, 60, 5 * 44 + 10);
            s.update(false);
            s.update(false);
            assertEquals(kind, s.animIndex);
            assertEquals(2, s.frameCounter);
            s.update(false);
            assertEquals(-1, s.animIndex);
        }
        // a shot in a cell that is not passable ends
        s = shot(game, 0, 60, 5 * 44 + 10);
        s.update(false);
        s.update(false);
        // It ends on its second update.
        assertEquals(-1, s.animIndex);
    }

    @Test
    public void triggerActionRunsOncePerLife() {
        final GameMain game = Harness.level1().game;
        final Enemy s = shot(game, 4, 100, 150);
        // Kind 4 puts effect 22 into shots[1]. A second call adds nothing, and the shot ends on
        // its next update.
        s.triggerAction(false);
        assertEquals(22, game.shots[1].animIndex);
        game.shots[1].reset();
        s.triggerAction(false);
        assertEquals(-1, game.shots[1].animIndex);
        s.update(false);
        assertEquals(-1, s.animIndex);
    }

    @Test
    public void getKindGroupsTheIndexRanges() {
        final Enemy s = new Enemy(Harness.level1().game);
        // Indexed by animIndex. Every negative index gives 0.
        final int[] kinds = {1, 1, 1, 0, 0, 0, 0, 0, 0, 4, 4, 4, 5, 5, 5, 0, 0, 0, 0, 0, 0, 2, 2, 2, 3, 3, 3, 7, 7, 7, 0, 0, 0};
        for (int i = -1; i < kinds.length; ++i) {
            s.animIndex = (byte)i;
            assertEquals(i < 0 ? 0 : kinds[i], s.getKind());
        }
    }
}
