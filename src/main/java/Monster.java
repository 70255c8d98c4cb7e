import javax.microedition.lcdui.Graphics;

/**
 * A monster of game.enemies[]. Position as the player's: xFixed in 8.8, level is the row and
 * heightOffset the 8.8 offset within it. type -1 marks a free slot.
 */
public final class Monster extends Actor {
    public static final int[] colors = {0xC03030, 0x30A030, 0x8040C0};
    private GameMain game;
    public byte knockDir;
    public byte kindIndex;

    public Monster(final GameMain game) {
        this.game = game;
        super.type = -1;
    }

    public final short getPixelX() {
        return (short)(super.xFixed >> 8);
    }

    public final short getPixelY() {
        // Row top plus the integer part of the 8.8 offset.
        return (short)(super.level * GameMain.tileHeight + (super.heightOffset >> 8));
    }

    /**
     * The player's body is within reach when it overlaps the hit box widened by a quarter tile on
     * each side.
     */
    private boolean inReach() {
        final Player2 player = this.game.player;
        // A quarter tile, 11 px for 44 px tiles, on each side.
        final int reach = GameMain.tileWidth >> 2;
        return this.game.checkHit(this.getPixelX() - EnemyTable.hitCenterX[super.type] - reach, this.getPixelY() + EnemyTable.hitCenterY[super.type], EnemyTable.hitW[super.type] + 2 * reach, EnemyTable.hitH[super.type], player.getPixelX() - 8, player.getPixelY(), 16, GameMain.bodyHeight);
    }

    public final void update() {
        if (super.type == -1) {
            return;
        }
        // State 7 (killed) frees the slot after 8 ticks
        if (super.state == 7) {
            if (++super.timer >= 8) {
                super.type = -1;
            }
            return;
        }
        // A stomp pushes the monster aside 2 px a tick while the column is passable
        if (this.knockDir != 0) {
            final int step = this.knockDir > 0 ? 2 : -2;
            if (this.game.levelMap.isPassable((this.getPixelX() + step) / GameMain.tileWidth, super.level)) {
                super.xFixed += step << 8;
            }
            // knockDir steps toward 0 by 2 each tick even when the move is blocked, so -10 lasts 5
            // ticks.
            this.knockDir -= step;
        }
        // The knockback above still applies during a flinch.
        if (super.state == 6) {
            if (++super.stateTicks >= 6) {
                super.stateTicks = 0;
                this.setState((byte)0);
            }
            return;
        }
        final int y = this.getPixelY();
        // The search starts one tile below y. Subtracting a tile gives the y at which the monster
        // stands on that solid row.
        final int ground = this.game.groundY(this.getPixelX(), y, GameMain.tileHeight) - GameMain.tileHeight;
        if (y < ground) {
            if (super.state != 2) {
                this.setState((byte)2);
            }
            // Falls 4 px a tick, clamped so it lands exactly on the ground.
            final int fallen = y + 4 > ground ? ground : y + 4;
            super.level = (byte)(fallen / GameMain.tileHeight);
            // Split back into a row and an 8.8 offset within it.
            super.heightOffset = fallen % GameMain.tileHeight << 8;
            return;
        }
        if (super.state == 2) {
            this.setState((byte)0);
        }
        if (super.state == 0) {
            if (this.inReach()) {
                this.setState((byte)8);
                return;
            }
            // Turns at a column that is not passable or has no floor under its row
            final int edge = this.getPixelX() + (super.facingRight ? EnemyTable.hitCenterX[super.type] + 2 : -EnemyTable.hitCenterX[super.type] - 2);
            // Negative x maps to -1; plain division would truncate it to column 0.
            final int col = edge < 0 ? -1 : edge / GameMain.tileWidth;
            // The floor test reads row level + 1 of columnMask.
            if (!this.game.levelMap.isPassable(col, super.level) || (LevelMap.columnMask[col] & 1 << super.level + 1) == 0) {
                super.facingRight = !super.facingRight;
            }
            else {
                // 512 in 8.8 is 2 px a tick.
                super.xFixed += super.facingRight ? 512 : -512;
            }
        }
        else if (super.state == 8) {
            // Wind-up, then the strike hits a player still in reach and not blinking
            if (++super.timer >= 5) {
                this.setState((byte)9);
                // Reach is checked again at the strike, so a player who left during the 5-tick
                // wind-up is not hit. 20 ticks of blinking is one second.
                if (this.inReach() && this.game.player.invulnTimer == 0) {
                    this.game.player.hitPoints -= 1;
                    this.game.player.invulnTimer = 20;
                    this.game.statusDirty = true;
                }
            }
        }
        else if (super.state == 9) {
            if (++super.timer >= 5) {
                this.setState((byte)0);
            }
        }
    }

    public final void draw(final Graphics g) {
        if (super.type == -1) {
            return;
        }
        g.setClip(0, GameMain.viewTop, GameMain.screenWidth, GameMain.screenHeight - GameMain.viewTop);
        g.setColor(Monster.colors[super.type]);
        g.fillRect(this.getPixelX() - EnemyTable.hitCenterX[super.type] + GameMain.scrollX, this.getPixelY() + EnemyTable.hitCenterY[super.type] + GameMain.scrollY, EnemyTable.hitW[super.type], EnemyTable.hitH[super.type]);
    }
}
