/*
 * Runs a pool of short-lived projectiles and hit effects, one per slot, whose behaviour is chosen
 * by animIndex (-1 means empty). Each tick, update moves the slot by its kind, ends it off screen,
 * against walls, on the ground or after a few frames, and render draws it as an effect frame, a
 * white square or a rotated 19x19 sprite. Ending goes through triggerAction, which may spawn a
 * follow-up effect through the game and leaves the slot to be wiped on the next update. Homing
 * kinds steer toward the game's enemy list through seekTarget. Positions are fixed point with 8
 * fraction bits, so a pixel is value >> 8.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * The static tables are indexed by animIndex, 0 to 32. speedTable holds pixels per tick, shifted
 * into fixed point before use, and frameTable holds a sprite row in projectileImage, with -1
 * meaning no sprite.
 */
public final class Enemy {
    public static final byte[] kindFlags = {1, 2, 4, 99, 0, 0, 0, 0, 0, 12, 12, 12, 1, 2, 3, 1, 2, 2, 0, 0, 0, 99, 0, 6, 6, 11, 17, 4, 7, 10, 0, 0, 0};
    public static final byte[] widthTable = {3, 3, 3, 3, 3, 3, 3, 3, 3, 0, 0, 0, 3, 3, 3, 0, 0, 0, 3, 3, 3, 75, 30, 65, 15, 15, 30, 15, 15, 15, 0, 12, 10};
    public static final byte[] heightTable = {3, 3, 3, 3, 3, 3, 3, 3, 3, 0, 0, 0, 3, 3, 3, 0, 0, 0, 3, 3, 3, 75, 30, 65, 15, 15, 30, 15, 15, 15, 0, 12, 10};
    public static final byte[] speedTable = {10, 16, 16, 5, 10, 5, 8, 8, 8, 1, 1, 1, 4, 4, 4, 1, 1, 1, 8, 8, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 10};
    public static final short[] frameTable = {12, -1, -1, 5, 6, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1};
    public byte animIndex;
    public int posX;
    public int posY;
    /**
     * Kind 32 uses boundMin and boundMax as its vertical limits. seekTarget instead uses anchorX,
     * boundMax and boundMin to record the position at each turn, keeping the previous boundMax in
     * boundMin.
     */
    public int anchorX;
    public int boundMax;
    public int boundMin;
    public int velocityX;
    public int velocityY;
    /**
     * Animation frame for effect kinds, and a tick counter for homing and bobbing kinds.
     */
    public byte frameCounter;
    public int auxValue;
    public int auxCount;
    private boolean finished;
    /**
     * Index into game.enemies of the locked target, or -1 when none is locked.
     */
    private short targetIndex;
    public byte hitFlag;
    /**
     * These copies are shared by every slot and are overwritten from GameMain whenever any slot is
     * constructed.
     */
    public static byte tileWidth;
    public static byte tileHeight;
    public static short screenWidth;
    public static short screenHeight;
    public static short viewTop;
    private GameMain game;

    public Enemy(GameMain game) {
        tileWidth = GameMain.tileWidth;
        tileHeight = GameMain.tileHeight;
        viewTop = (short) GameMain.viewTop;
        screenWidth = GameMain.screenWidth;
        screenHeight = GameMain.screenHeight;
        this.game = game;
        this.animIndex = -1;
        this.posY = 0;
        this.posX = 0;
        this.velocityY = 0;
        this.velocityX = 0;
        this.frameCounter = 0;
        this.auxValue = 0;
        this.auxCount = 0;
        this.finished = false;
        this.targetIndex = -1;
        this.anchorX = 0;
        this.boundMax = 0;
        this.boundMin = 0;
        this.hitFlag = 0;
    }

    public final void reset() {
        this.animIndex = -1;
        this.posY = 0;
        this.posX = 0;
        this.velocityY = 0;
        this.velocityX = 0;
        this.frameCounter = 0;
        this.auxValue = 0;
        this.auxCount = 0;
        this.finished = false;
        this.targetIndex = -1;
        this.anchorX = 0;
        this.boundMax = 0;
        this.boundMin = 0;
        this.hitFlag = 0;
    }

    public final boolean isActive() {
        return !this.finished;
    }

    /**
     * Runs at most once per life: finished is set before any effect is spawned, and the next update
     * resets the slot. Kind 32 never ends this way.
     */
    public final void triggerAction(boolean playSound) {
        if (!this.finished && this.animIndex != 32) {
            this.finished = true;
            switch (this.animIndex) {
                case 3:
                case 4:
                case 5:
                    this.game.sound.playSound(2);
                    // The kind picks the effect. For example, animIndex 4 gives variant 1 and
                    // effect 22. The flag chooses spawnEffect, which also receives hitFlag, over
                    // addEffect.
                    int variant = this.animIndex - 3;
                    if (playSound) {
                        this.game.spawnEffect(this.posX, this.posY, 21 + variant, true, false, 0, this.hitFlag);
                        break;
                    } else {
                        this.game.addEffect(this.posX, this.posY, 21 + variant);
                        break;
                    }
                case 6:
                case 7:
                case 8:
                    int variant2 = this.animIndex - 6;
                    if (playSound) {
                        this.game.spawnEffect(this.posX, this.posY, 24 + variant2, true, false, 0, this.hitFlag);
                        break;
                    } else {
                        this.game.addEffect(this.posX, this.posY, 24 + variant2);
                        break;
                    }
                case 18:
                case 19:
                case 20:
                    int variant3 = this.animIndex - 18;
                    if (playSound) {
                        this.game.spawnEffect(this.posX, this.posY, 27 + variant3, true, false, 0, this.hitFlag);
                        break;
                    } else {
                        this.game.addEffect(this.posX, this.posY, 27 + variant3);
                        break;
                    }
                // Other kinds still end here, because finished was already set, but no effect is
                // spawned.
                default:
                    return;
            }
        }
    }

    /**
     * Groups kinds into category codes. Kinds 6 to 8, 15 to 20 and 30 to 32 all fall through to 0.
     */
    public final byte getKind() {
        if (this.animIndex >= 0 && this.animIndex <= 2) {
            return (byte) 1;
        }
        if (this.animIndex >= 21 && this.animIndex <= 23) {
            return (byte) 2;
        }
        if (this.animIndex >= 24 && this.animIndex <= 26) {
            return (byte) 3;
        }
        if (this.animIndex >= 9 && this.animIndex <= 11) {
            return (byte) 4;
        }
        if (this.animIndex >= 12 && this.animIndex <= 14) {
            return (byte) 5;
        }
        if (this.animIndex >= 27 && this.animIndex <= 29) {
            return (byte) 7;
        }
        return (byte) 0;
    }

    /**
     * The ending action is deferred: a slot marked finished by triggerAction is only cleared on the
     * following call, so its effect is spawned before the data is wiped.
     */
    public final void update(boolean playSound) {
        // The scroll values are negated view offsets: the visible x range runs from -scrollX to
        // -scrollX + screenWidth, and every off-screen test below adds a one-tile margin.
        int scrollX = GameMain.scrollX;
        int scrollY = GameMain.scrollY;
        if (this.finished) {
            reset();
            return;
        }
        if (this.animIndex == -1) {
            return;
        }
        if (this.animIndex == 32) {
            // Moves vertically between boundMin and boundMax; velocityX counts down a pause after each turn
            if (this.velocityX != 0) {
                this.velocityX--;
            }
            if (this.velocityX == 0) {
                this.posY += this.velocityY;
            }
            if (this.posY < this.boundMin && this.velocityX == 0) {
                this.velocityY *= -1;
                this.velocityX = 15;
            } else if (this.posY > this.boundMax && this.velocityX == 0) {
                this.velocityY *= -1;
                this.velocityX = 1;
            }
            this.frameCounter = (byte) (this.frameCounter + 1);
            if (this.frameCounter >= 3) {
                this.frameCounter = (byte) 0;
            }
        } else if (this.animIndex >= 6 && this.animIndex <= 8) {
            // Kinds 6 to 8 fly straight and end through triggerAction off screen, so they leave an
            // effect. Kinds 0 to 2 below are reset silently instead.
            this.posX += this.velocityX;
            int x = this.posX >> 8;
            this.posY += this.velocityY;
            int y = this.posY >> 8;
            if (x < (-scrollX) - tileWidth || x > ((-scrollX) + screenWidth) + tileWidth || y < (-scrollY) - tileHeight || y > ((-scrollY) + screenHeight) + tileHeight) {
                triggerAction(playSound);
            }
        } else if (this.animIndex >= 0 && this.animIndex <= 2) {
            this.posX += this.velocityX;
            int x = this.posX >> 8;
            this.posY += this.velocityY;
            int y = this.posY >> 8;
            if (x < (-scrollX) - tileWidth || x > ((-scrollX) + screenWidth) + tileWidth || y < (-scrollY) - tileHeight || y > ((-scrollY) + screenHeight) + tileHeight) {
                reset();
            }
        } else if (this.animIndex >= 3 && this.animIndex <= 5) {
            this.posX += this.velocityX;
            int x = this.posX >> 8;
            int y = this.posY >> 8;
            // Outside the level area, or touching the ground below
            if (this.posX < 0 || this.posY < 0 || y > 11 * tileHeight || x > 47 * tileWidth) {
                triggerAction(playSound);
            } else if (y + heightTable[this.animIndex] >= this.game.groundY(x, y, tileHeight - heightTable[this.animIndex])) {
                triggerAction(playSound);
            }
            // Position still advances after an ending, since the reset waits for the next call.
            this.posY -= this.velocityY;
            this.velocityY -= 256;
        } else if (this.animIndex >= 9 && this.animIndex <= 11) {
            // Post-increment: frames 0, 1 and 2 are each shown once, and the reset happens on the
            // tick that leaves frame 2.
            int previous = this.frameCounter;
            this.frameCounter = (byte) (previous + 1);
            if (previous == 2) {
                reset();
            }
        } else if (this.animIndex >= 12 && this.animIndex <= 14) {
            // Homing kinds 12 to 14 steer on both axes and vanish silently off screen.
            seekTarget(1);
            int x = this.posX >> 8;
            int y = this.posY >> 8;
            if (x < (-scrollX) - tileWidth || x > ((-scrollX) + screenWidth) + tileWidth || y < (-scrollY) - tileHeight || y > ((-scrollY) + screenHeight) + tileHeight) {
                reset();
            }
        } else if (this.animIndex < 18 || this.animIndex > 20) {
            if (this.animIndex >= 21 && this.animIndex <= 30) {
                // Effect kinds 21 to 30 show frames 0, 1 and 2, which match the three rows of
                // frameOffsets. Kinds 15 to 17 and 31 do nothing in this branch.
                byte next = (byte) (this.frameCounter + 1);
                this.frameCounter = next;
                if (next == 3) {
                    reset();
                }
            }
        } else {
            // Kinds 18 to 20 are frozen while the flag is true: they neither move nor run the
            // checks.
            if (playSound) {
                return;
            }
            seekTarget(4);
            int x = this.posX >> 8;
            int y = this.posY >> 8;
            if (x < (-scrollX) - tileWidth || x > ((-scrollX) + screenWidth) + tileWidth || y < (-scrollY) - tileHeight || y > ((-scrollY) + screenHeight) + tileHeight) {
                triggerAction(playSound);
            }
        }
        // Only kinds below 21, other than 9 to 11 and 15 to 17, are tested against the map. The
        // tile under the centre must be passable or the slot ends.
        if ((this.animIndex != 15 && this.animIndex != 16 && this.animIndex != 17 && this.animIndex != 9 && this.animIndex != 10 && this.animIndex != 11) && this.animIndex < 21) {
            int tileX = (this.posX >> 8) / tileWidth;
            int tileY = (this.posY >> 8) / tileHeight;
            if (!this.game.levelMap.isPassable(tileX, tileY)) {
                triggerAction(playSound);
            }
        }
    }

    /**
     * Either acquires a target or steers toward the locked one, then always advances the counter
     * and the position by the current velocity, even when no target exists.
     */
    public final void seekTarget(int mode) {
        if (this.targetIndex == -1) {
            int x = this.posX >> 8;
            int y = this.posY >> 8;
            // The scan runs from the last enemy down, so the highest-indexed eligible enemy wins.
            // Type -1 and state 7 are skipped. With velocityX at 0, only targets to the left
            // qualify.
            for (int index = GameMain.enemyCount - 1; index >= 0; index--) {
                if (this.game.enemies[index].type != -1 && this.game.enemies[index].state != 7) {
                    int targetX = this.game.enemies[index].getPixelX();
                    int targetY = this.game.enemies[index].getPixelY();
                    // 15876 = 126 * 126: only targets within 126 pixels, ahead in the flight direction
                    if ((targetX - x) * (targetX - x) + (targetY - y) * (targetY - y) <= 15876) {
                        if (this.velocityX > 0) {
                            if (targetX > x) {
                                this.targetIndex = (short) index;
                                break;
                            }
                        } else if (targetX < x) {
                            this.targetIndex = (short) index;
                            break;
                        }
                    }
                }
            }
        } else {
            // A target that has emptied or entered state 7 is dropped, and a new search starts on
            // the next call.
            if (this.game.enemies[this.targetIndex].type == -1 || this.game.enemies[this.targetIndex].state == 7) {
                this.targetIndex = (short) -1;
            } else {
                int targetX = this.game.enemies[this.targetIndex].getPixelX();
                // Aims at the vertical middle of the target's body, its offset plus half its
                // height, not at its top.
                int targetY = this.game.enemies[this.targetIndex].getPixelY() + EnemyTable.bodyOffset[this.game.enemies[this.targetIndex].type] + (EnemyTable.bodyHeight[this.game.enemies[this.targetIndex].type] >> 1);
                int x = this.posX >> 8;
                int y = this.posY >> 8;
                int dx = targetX - x;
                int dy = targetY - y;
                int speed = speedTable[this.animIndex] << 8;
                if (this.animIndex < 18 || this.animIndex > 20) {
                    // Every 10 ticks the shot turns onto the axis with the larger distance, so it
                    // moves only straight or sideways. For example, dx 30 and dy -50 gives
                    // velocityY -1024 (4 pixels up) and velocityX 0.
                    if (this.frameCounter >= 10) {
                        this.boundMin = this.boundMax;
                        this.anchorX = this.posX;
                        this.boundMax = this.posY;
                        if (this.game.abs(dx) > this.game.abs(dy)) {
                            this.velocityX = dx > 0 ? speed : -speed;
                            this.velocityY = 0;
                        } else {
                            this.velocityY = dy > 0 ? speed : -speed;
                            this.velocityX = 0;
                        }
                        this.frameCounter = (byte) 0;
                    }
                } else {
                    // Kinds 18 to 20 steer only vertically and keep their horizontal speed.
                    // Vertical speed stops when less than one step remains. For example, with
                    // speed 2048 and dy 5, 1280 is below 2048, so velocityY becomes 0.
                    if (dy > 0) {
                        this.velocityY = speed;
                        if (dy << 8 < this.velocityY) {
                            this.velocityY = 0;
                        }
                    } else {
                        this.velocityY = -speed;
                        if (dy << 8 > this.velocityY) {
                            this.velocityY = 0;
                        }
                    }
                }
            }
        }
        this.frameCounter = (byte) (this.frameCounter + 1);
        this.posX += this.velocityX;
        this.posY += this.velocityY;
    }

    public final void render(Graphics graphics) {
        int scrollX = GameMain.scrollX;
        int scrollY = GameMain.scrollY;
        if (this.animIndex < 0) {
            return;
        }
        // Effects take their box from frameOffsets by frame: [0] is the source y in effectImage,
        // [1] the width, [2] the height, and [3] and [4] are offsets added to a box centred on the
        // position.
        if (this.animIndex >= 21 && this.animIndex <= 30) {
            int heightValue = frameOffsets[this.frameCounter][2];
            int widthVal = frameOffsets[this.frameCounter][1];
            int offsetY = frameOffsets[this.frameCounter][0];
            int left = ((this.posX >> 8) + scrollX) - (widthVal >> 1);
            int top = ((this.posY >> 8) + scrollY) - (heightValue >> 1);
            int drawX = frameOffsets[this.frameCounter][3] + left;
            int hidden = 0;
            int drawY = frameOffsets[this.frameCounter][4] + top;
            // Rows above viewTop are cut off. For example, with frame 1 (offsetY 23, height 43),
            // drawY 10 and viewTop 20, hidden is 10, the clip is 33 rows from y 20, and the image
            // is drawn at y -13, so its row 23 still lands at y 10.
            if (drawY < viewTop) {
                hidden = viewTop - drawY;
                drawY = viewTop;
            }
            if (hidden >= heightValue || hidden < 0) {
                return;
            }
            graphics.setClip(drawX, drawY, widthVal, heightValue - hidden);
            graphics.drawImage(GameMain.effectImage, drawX, (drawY - offsetY) - hidden, 0);
            return;
        }
        int frameY = frameTable[this.animIndex] * 19;
        // Kinds without a sprite row are drawn as a white 6x6 square centred on the position.
        if (frameY < 0) {
            int x = ((this.posX >> 8) + scrollX) - 3;
            int y = ((this.posY >> 8) + scrollY) - 3;
            graphics.setClip(0, viewTop, screenWidth, screenHeight - viewTop);
            graphics.setColor(255, 255, 255);
            graphics.fillRect(x, y, 6, 6);
            return;
        }
        // Sprites are centred on the position and skipped when fully above viewTop or below the
        // screen. The source row is frameTable times 19, so kind 0 reads from y 228.
        int spriteX = ((this.posX >> 8) + scrollX) - 9;
        int spriteY = ((this.posY >> 8) + scrollY) - 9;
        if (spriteY + 19 <= viewTop || spriteY >= GameMain.screenHeight) {
            return;
        }
        graphics.setClip(0, viewTop, GameMain.screenWidth, GameMain.screenHeight - viewTop);
        // The frame is oriented by motion: as stored when moving right, mirrored when moving left,
        // rotated 270 degrees when moving up, and rotated 90 degrees when moving down or standing
        // still.
        if (this.velocityX > 0) {
            graphics.drawRegion(GameMain.projectileImage, 0, frameY, 19, 19, Sprite.TRANS_NONE, spriteX, spriteY, Graphics.TOP | Graphics.LEFT);
        } else if (this.velocityX == 0) {
            if (this.velocityY < 0) {
                graphics.drawRegion(GameMain.projectileImage, 0, frameY, 19, 19, Sprite.TRANS_ROT270, spriteX, spriteY, Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.drawRegion(GameMain.projectileImage, 0, frameY, 19, 19, Sprite.TRANS_ROT90, spriteX, spriteY, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            graphics.drawRegion(GameMain.projectileImage, 0, frameY, 19, 19, Sprite.TRANS_MIRROR, spriteX, spriteY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * One row per effect frame, read by render as source y, width, height, x offset and y offset.
     */
    public static final byte[][] frameOffsets = {new byte[]{0, 30, 23, 8, 11}, new byte[]{23, 43, 43, 1, 1}, new byte[]{66, 38, 30, 5, 9}};
}
