/*
 * Runs the player character for each game tick and draws it. Position is kept as an 8.8
 * fixed-point x plus a row index (level) and an 8.8 offset down inside that row. updateState is
 * the per-tick entry point. Depending on state it hands off to updateHook or updateSlide, or it
 * runs input-driven running, jumping, climbing, gravity, landing, stomping, pickups and tile
 * triggers itself. advanceFrame steps the animation, and draw renders the sprite, a hook line and
 * attack effects. The constructor copies tile sizes into static fields, and loadPlayer must fill
 * the static animation tables before advanceFrame or draw index them.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Inherits its position, speed, state and animation fields from Actor. Tile sizes and tuning
 * values are static, so every instance shares them, and each new Player2 overwrites them.
 */
public final class Player2 extends Actor {
    /**
     * Indexed by state - 8 for the attack states 8..14. Each entry gives the start offset into
     * attackSlot, attackOffsetX and attackOffsetY, and the current frameIndex is added to it. For
     * example, state 10 gives base 6, and frames 0, 1 and 2 read slots -1, 5 and 6.
     */
    public static final byte[] attackBase = {0, 3, 6, 9, 10, 11, 12};
    /**
     * A value of -1 means draw stops and no effect is shown for that frame. Any other value
     * indexes one of the eight rows of effectFrames.
     */
    public static final byte[] attackSlot = {
        0, 1, 2, -1, 3, 4, -1, 5, 6, -1, -1, -1, -1, -1, 7, -1
    };
    /**
     * Horizontal pixel distance from the player's x to the effect box. When the player faces left,
     * draw subtracts it together with the 48-pixel box width.
     */
    public static final byte[] attackOffsetX = {
        22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 22, 99, 99, -12, 99
    };
    /**
     * Vertical pixel offset, added to the player's top to place the effect.
     */
    public static final byte[] attackOffsetY = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 99, 99, 3, 99
    };
    /**
     * Each row holds, in order: source x, source y, width, height, and the x and y offsets inside
     * the sprite box. draw reads both source coordinates with & 0xFF, so a negative byte stands
     * for 128..255. Rows are reached through frameIndexTable, and draw skips any index at or past
     * the row count.
     */
    public static final byte[][] spriteFrames = {
        {31, -101, 21, 33, 7, 11}, {123, 127, 23, 31, 7, 13}, {57, -105, 22, 32, 7, 12}, {79, -105, 20, 32, 9, 12},
        {114, 33, 24, 31, 9, 13}, {44, 98, 30, 30, 5, 12}, {74, 100, 25, 31, 6, 13}, {5, -99, 26, 26, 6, 18},
        {-107, 0, 25, 31, 7, 11}, {-113, 65, 33, 31, 3, 11}, {0, 125, 31, 32, 1, 12}, {103, 97, 33, 30, 1, 12},
        {-120, 97, 40, 30, 4, 14}, {0, 97, 38, 28, 6, 16}, {74, 37, 40, 30, 4, 14}, {39, 68, 30, 30, 4, 14},
        {0, 40, 38, 27, 6, 17}, {0, 67, 39, 30, 5, 14}, {-104, 127, 24, 33, 7, 11}, {0, 0, 38, 40, 6, 4},
        {38, 0, 36, 28, 8, 16}, {-118, 33, 38, 32, 0, 12}, {40, 28, 34, 40, 2, 4}, {111, 67, 32, 30, 2, 14},
        {99, 127, 24, 30, 4, 14}, {31, -128, 26, 27, 0, 17}, {63, -125, 36, 20, 0, 24}, {55, -73, 44, 9, 0, 35},
        {116, -98, 17, 36, 15, 7}, {-123, -98, 15, 34, 16, 8}, {99, -99, 17, 36, 14, 8}, {-108, -96, 15, 34, 15, 7},
        {74, 67, 29, 33, 3, 11}, {112, 0, 37, 33, 4, 11}, {74, 0, 38, 37, 3, 7}
    };
    /**
     * Same six-byte layout as spriteFrames, but the source is attackSheet and the x offset is
     * taken inside a 48-pixel wide box.
     */
    public static final byte[][] effectFrames = {
        {11, 37, 10, 4, 0, 19}, {24, 34, 20, 5, 0, 23}, {34, 28, 10, 4, 0, 19}, {34, 17, 13, 11, 0, 19},
        {24, 17, 10, 17, 0, 19}, {11, 17, 13, 20, 0, 6}, {0, 17, 11, 25, 0, 19}, {0, 0, 48, 17, 0, 0}
    };
    public static final short[] scoreValues = {
        0, 0, 0, 100, 150, 200, 10, 45, 60, 25, 30, 40, 40, 55, 70, 200, 250, 300, 1, 1, 1, 70, 90, 110
    };
    public static final short[] itemValues = {0, 50, 0, 15, 20, 100, 1, 30};
    public static final int[] scoreThresholds = {200, 400, 600, 800, 1400};
    public static final byte[] attackDamage = {1, 1, 2};
    private GameMain game;
    /**
     * Copied from GameMain in the constructor. Used as divisors to turn pixels into tile columns
     * and rows, so a zero value would make those divisions throw.
     */
    public static byte tileWidth;
    public static byte tileHeight;
    /**
     * Top pixel row of the play area. draw clips sprites and effects below it.
     */
    public static short viewTop;
    /**
     * Half a tile per tick in 8.8 units. A tile height of 44 gives 22 << 8 = 5632.
     */
    public static short maxFallSpeed;
    /**
     * Horizontal speed in 8.8 units. 1536 is 6 pixels per tick, and it drops to 768 while
     * jumpState is 2. updateState also compares heightOffset against it to choose the probe row.
     */
    public static short runSpeed;
    /**
     * The hit box per comboIndex 0..2, measured from the player's pixel x and getPixelY. When
     * facing left, attack places the box at x - offset - width.
     */
    public static final byte[] hitOffsetX = {0, 0, 0};
    public static final byte[] hitOffsetY = {10, 1, -18};
    public static final byte[] hitWidth = {43, 34, 40};
    public static final byte[] hitHeight = {12, 28, 43};
    /**
     * -1 means standing on ground, 0 airborne after a jump or fall, and 1 and 2 are further
     * airborne modes. In mode 2, speedY is held at -768 and speedX at ±768.
     */
    public byte jumpState;
    /**
     * Counted down once per full updateState call and never below zero.
     */
    public byte invulnTimer;
    /**
     * Cycles 0, 1, 2 to pick punch state 11 + punchCount in startPunch. It is separate from
     * game.punchCount, which fills the finisher.
     */
    public byte punchCount = 0;
    /**
     * Negative values mean no hook sequence. Values 0..5 select the stage run by updateHook, and
     * while any of them is set, updateState does nothing else.
     */
    public byte moveState;
    /**
     * Counted down in checkTileTrigger. While it is positive, GameMain.hurtLock is held, and when
     * it runs out, moveState returns to -2.
     */
    public byte hurtTimer;
    /**
     * The hook target in 8.8 world units, compared against xFixed and getPixelY() << 8.
     */
    public int targetX;
    public int targetY;
    /**
     * A copy of the target taken at hook start. draw uses it as the far end of the hook line.
     */
    public int lastTargetX;
    public int lastTargetY;
    /**
     * One tenth of the distance from hand to target, so stage 1 of updateHook covers it in about
     * ten ticks.
     */
    public int dashVelX;
    public int dashVelY;
    /**
     * Set to 15 by each attack. A further attack before it reaches zero continues the combo chain.
     */
    public byte comboTimer;
    /**
     * comboIndex selects the hit box row. comboPrev records which punch the next attack in the
     * window will play.
     */
    public byte comboIndex;
    public byte comboPrev;
    public byte frameParity;
    public boolean ledgeGrab;
    public short climbOffsetX;
    /**
     * Set on reaching column 0 or 47, row 0, or on landing. checkTileTrigger consumes it and then
     * tests the zone exits.
     */
    private boolean atEdge;
    /**
     * Indexed [type][state][frame]. loadPlayer sizes them for one type, 23 states and up to four
     * frames, then fills them from /player.bin.
     */
    public static byte[][][] frameIndexTable;
    public static byte[][] frameCounts;
    public static byte[][] frameDurations;
    /**
     * Index into weaponCounts and weaponBase. fireWeapon adds weaponBase[weaponSlot] to the shot
     * kind.
     */
    public byte weaponSlot;
    public short[] weaponCounts;
    public short[] weaponTimers;
    public byte spawnRow;
    public byte[] weaponBase;
    /**
     * Per-tick 8.8 displacement applied while sliding in state 6.
     */
    public int scrollVelX;
    public int scrollVelY;
    /**
     * Pixel row at which a slide ends: once the feet (getPixelY + bodyHeight) pass it, the player
     * falls in state 3.
     */
    public int deathY;

    /**
     * Sets the static tile sizes first, because maxFallSpeed at the end is derived from
     * tileHeight. The player starts on the ground (jumpState -1), with no hook sequence (moveState
     * -2), facing right and with 12 hit points.
     */
    public Player2(final GameMain game) {
        this.game = game;
        Player2.tileWidth = GameMain.tileWidth;
        Player2.tileHeight = GameMain.tileHeight;
        Player2.viewTop = (short)GameMain.viewTop;
        Player2.runSpeed = 1536;
        this.jumpState = -1;
        this.moveState = -2;
        this.comboTimer = 0;
        this.comboIndex = 0;
        this.comboPrev = 0;
        this.ledgeGrab = false;
        this.invulnTimer = 0;
        this.climbOffsetX = 0;
        this.atEdge = false;
        this.weaponCounts = new short[8];
        this.weaponTimers = new short[8];
        this.weaponBase = new byte[8];
        super.speedY = 0;
        super.speedX = 0;
        super.gravityOff = 0;
        super.facingRight = true;
        super.hitPoints = 12;
        Player2.maxFallSpeed = (short)(Player2.tileHeight >> 1 << 8);
    }

    /**
     * The static tables are allocated only on the first call and shared by all instances. Every
     * call rereads the file into them.
     */
    public final void loadPlayer() {
        if (Player2.frameIndexTable == null) {
            Player2.frameIndexTable = new byte[1][23][4];
        }
        if (Player2.frameCounts == null) {
            Player2.frameCounts = new byte[1][23];
        }
        if (Player2.frameDurations == null) {
            Player2.frameDurations = new byte[1][23];
        }
        this.readFrameTable("/player.bin");
    }

    /**
     * Drops the 8 fraction bits. For example, xFixed 25600 gives pixel 100.
     */
    public final short getPixelX() {
        return (short)(super.xFixed >> 8);
    }

    /**
     * Row top plus the pixel part of the in-row offset. For example, level 3, heightOffset 5120
     * and tileHeight 44 give 132 + 20 = 152.
     */
    public final short getPixelY() {
        return (short)(super.level * Player2.tileHeight + (super.heightOffset >> 8));
    }

    /**
     * Column under a point 8 pixels right of center. With x = 100 and tileWidth 44, this gives 108
     * / 44 = 2.
     */
    public final byte getRightTile() {
        return (byte)(((super.xFixed >> 8) + 8) / Player2.tileWidth);
    }

    /**
     * Column under a point 8 pixels left of center. With x = 100 and tileWidth 44, this gives 92 /
     * 44 = 2.
     */
    public final byte getLeftTile() {
        return (byte)(((super.xFixed >> 8) - 8) / Player2.tileWidth);
    }

    /**
     * Picks how far down game.findGround may search. The default is 11 rows. If the player sits
     * deeper in the row than the threshold, a set bit level + 2 in either probe column's
     * columnMask limits the search to the bottom of this row. Otherwise a set bit level + 1 limits
     * it to the top of this row. fg raises the threshold; at tile height 44 it is 4 pixels
     * normally and 18 with fg. Each call clears ledgeGrab.
     */
    public final short findGroundY(final boolean fg) {
        int limit = 11 * Player2.tileHeight;
        int threshold = 4 * Player2.tileHeight / 44;
        if (fg) {
            threshold = 18 * Player2.tileHeight / 44;
        }
        // Shifting the pixel threshold into 8.8 lets it compare directly with heightOffset.
        if (super.heightOffset > threshold << 8) {
            if ((LevelMap.columnMask[this.getRightTile()] & 1 << super.level + 2) > 0 || (LevelMap.columnMask[this.getLeftTile()] & 1 << super.level + 2) > 0) {
                limit = (super.level + 1) * Player2.tileHeight;
            }
        }
        else if ((LevelMap.columnMask[this.getRightTile()] & 1 << super.level + 1) > 0 || (LevelMap.columnMask[this.getLeftTile()] & 1 << super.level + 1) > 0) {
            limit = super.level * Player2.tileHeight;
        }
        final short layerTop = this.game.getLayerTop();
        final short ground = (short)this.game.findGround(limit, layerTop);
        this.ledgeGrab = false;
        return ground;
    }

    /**
     * Runs while in state 6. A jump input (actionState 1) ends the slide with a 14-pixel-per-tick
     * upward launch. It rewrites actionState to 5 or 2 to match the facing, so the run logic in
     * updateState keeps pushing that way. Without a jump, the player drifts by scrollVelX and
     * scrollVelY until the feet pass deathY.
     */
    public final void updateSlide() {
        if (this.game.actionState == 1) {
            this.setState((byte)2);
            this.game.actionState = ((super.facingRight) ? 5 : 2);
            super.speedY = 3584;
            super.speedX = 0;
            this.jumpState = 0;
            this.game.setPlayerMode(0, 1);
        }
        else {
            super.xFixed += this.scrollVelX;
            super.heightOffset += this.scrollVelY;
            this.adjustLevel();
            if (this.getPixelY() + GameMain.bodyHeight > this.deathY) {
                this.setState((byte)3);
                super.speedX = 0;
                this.game.actionState = 0;
                this.game.actionStateAlt = 0;
            }
        }
    }

    /**
     * Steps the hook sequence one stage per call, keyed on moveState. Stage 0 sets up a dash
     * toward the target (moving to stage 3, or first to stage 2 if on the ground). Stage 1 dashes.
     * Stage 2 rises. Stage 3 measures the distance to the target. Stage 4 approaches. Stage 5
     * swings until release. Each call first sets state 5, and some stages replace it with 15.
     */
    public final void updateHook() {
        this.setState((byte)5);
        super.animMode = 2;
        super.frameIndex = 0;
        if (this.moveState == 0) {
            this.setState((byte)15);
            super.animMode = 2;
            super.frameIndex = 0;
            // Ground is read before moving so that the hop can be clamped onto it below.
            final short ground = this.findGroundY(true);
            super.speedY -= 128;
            super.heightOffset -= super.speedY;
            this.adjustLevel();
            // If the step went below ground, the player is snapped to that ground row and offset.
            if (this.getPixelY() >= ground) {
                super.level = (byte)(ground / Player2.tileHeight);
                super.heightOffset = (short)(ground % Player2.tileHeight << 8);
            }
            this.lastTargetX = this.targetX;
            this.lastTargetY = this.targetY;
            if (this.lastTargetY >= this.targetY && (this.abs(this.lastTargetX - this.targetX) >= 1280 || this.abs(this.lastTargetY - this.targetY) >= 1280)) {
                return;
            }
            // Stage 3 is the default next stage. On the ground (jumpState -1), stage 2 first gives
            // an upward speed of 1320 × tileHeight / 44, which is 1320 at tile height 44.
            this.moveState = 3;
            if (this.jumpState == -1) {
                super.speedY = (short)(1320 * Player2.tileHeight / 44);
                this.moveState = 2;
            }
            int handX = 9 * Player2.tileWidth / 44;
            if (!super.facingRight) {
                handX = -handX;
            }
            final int handY = 6 * Player2.tileHeight / 44;
            // The hand is 9 and 6 pixels (scaled by tile size / 44) from the player's pixel
            // position, and the sum is shifted back into 8.8.
            final int startX = (super.xFixed >> 8) + handX << 8;
            final int startY = super.level * Player2.tileHeight + (super.heightOffset >> 8) + handY << 8;
            // For example, a target 2560 units (10 pixels) away gives 256 per tick, so ten ticks
            // close the gap.
            this.dashVelX = (this.targetX - startX) / 10;
            this.dashVelY = (this.targetY - startY) / 10;
            return;
        }
        else if (this.moveState == 1) {
            super.xFixed += this.dashVelX;
            super.heightOffset += this.dashVelY;
            this.adjustLevel();
            super.speedY = 0;
            // The dash continues while the player is at or below the target and more than 5 pixels
            // (1280) away on either axis. Otherwise it ends in a fall with all hook and hurt state
            // cleared.
            if (this.getPixelY() << 8 >= this.targetY && (this.abs((this.getPixelX() << 8) - this.targetX) >= 1280 || this.abs((this.getPixelY() << 8) - this.targetY) >= 1280)) {
                return;
            }
            this.setState((byte)3);
            this.moveState = -2;
            this.hurtTimer = 0;
            GameMain.hurtLock = false;
            this.game.actionState = 0;
            this.game.actionStateAlt = 0;
            return;
        }
        else if (this.moveState == 2) {
            this.setState((byte)15);
            super.animMode = 2;
            super.frameIndex = 0;
            // Rises with 128 of gravity per tick. Starting from 1320, speedY turns negative after
            // 11 ticks, which moves on to stage 3.
            super.speedY -= 128;
            super.heightOffset -= super.speedY;
            this.adjustLevel();
            if (super.speedY < 0) {
                this.moveState = 3;
                return;
            }
            return;
        }
        else if (this.moveState == 3) {
            final int dy = (this.targetY >> 8) - this.getPixelY();
            final int dx = (this.targetX >> 8) - this.getPixelX();
            // Squared radius of 1.5 tiles wide by 1.5 tiles high. At 44-pixel tiles this is 66² +
            // 66² = 8712, about 93 pixels, so the distance is compared without a square root.
            final int reach = (Player2.tileWidth + (Player2.tileWidth >> 1)) * (Player2.tileWidth + (Player2.tileWidth >> 1)) + (Player2.tileHeight + (Player2.tileHeight >> 1)) * (Player2.tileHeight + (Player2.tileHeight >> 1));
            this.moveState = 5;
            super.speedY = (super.speedX = 0);
            if (dx * dx + dy * dy <= reach) {
                return;
            }
            // Shifting a pixel distance left by 4 gives an 8.8 speed of dx / 16 pixels per tick.
            // For example, dx = 160 gives 2560, or 10 pixels per tick. The velocity is not
            // recomputed in stage 4, so the approach follows a straight line.
            super.speedX = (short)(dx << 4);
            super.speedY = (short)(dy << 4);
            this.moveState = 4;
            return;
        }
        else {
            if (this.moveState == 4) {
                final int dy = (this.targetY >> 8) - this.getPixelY();
                final int dx = (this.targetX >> 8) - this.getPixelX();
                if (dx * dx + dy * dy > (Player2.tileWidth + (Player2.tileWidth >> 1)) * (Player2.tileWidth + (Player2.tileWidth >> 1)) + (Player2.tileHeight + (Player2.tileHeight >> 1)) * (Player2.tileHeight + (Player2.tileHeight >> 1))) {
                    super.xFixed += super.speedX;
                    // Unlike the gravity code, this adds speedY to heightOffset, because dy is
                    // measured downward toward the target.
                    super.heightOffset += super.speedY;
                    this.adjustLevel();
                    return;
                }
                this.moveState = 5;
                super.speedY = (super.speedX = 0);
                return;
            }
            else if (this.moveState == 5) {
                int stepX = 0;
                int stepY = 0;
                // rise is the vertical gap from the target to the player, plus the 6-pixel hand
                // offset. run is the horizontal gap from the hand, 9 pixels ahead, to the target
                // in the facing direction.
                final int rise = this.getPixelY() - (this.targetY >> 8) + 6 * Player2.tileHeight / 44;
                final int run = super.facingRight ? ((this.targetX >> 8) - (this.getPixelX() + 9)) : (this.getPixelX() - 9 - (this.targetX >> 8));
                int slope;
                if (run == 0) {
                    // A run of zero gets 2000, which is past ±1945 and so picks the purely
                    // horizontal step.
                    slope = 2000;
                }
                else {
                    // An 8.8 ratio. For example, rise 44 and run 88 give slope 128, which picks
                    // stepX 2036 and stepY 1222: about 8 pixels forward and 4.8 pixels down per
                    // tick.
                    slope = (rise << 8) / run;
                }
                // The slope toward the target picks one of several fixed swing steps
                if (slope < -1945 || slope > 1945) {
                    stepX = 2880;
                    stepY = 0;
                }
                else if (slope > 616) {
                    stepX = 2781;
                    stepY = 447;
                }
                else if (slope > 333) {
                    stepX = 2494;
                    stepY = 864;
                }
                else if (slope > -10) {
                    stepX = 2036;
                    stepY = 1222;
                }
                else if (slope > -334) {
                    stepX = 2036;
                    stepY = -1222;
                }
                else if (slope > -617) {
                    stepX = 2494;
                    stepY = -864;
                }
                else if (slope > -1946) {
                    stepX = 2781;
                    stepY = -447;
                }
                // The step is applied in the facing direction. Positive stepY moves the player
                // down the row.
                if (super.facingRight) {
                    super.xFixed += stepX;
                }
                else {
                    super.xFixed -= stepX;
                }
                super.heightOffset += stepY;
                super.speedY = 447;
                this.adjustLevel();
                // The swing is released once the slope is just below zero (between -150 and 0).
                // The player falls in state 2, with hurtTimer 15 holding hurtLock for 15 ticks
                // before moveState returns to -2.
                if (slope < 0 && slope > -150) {
                    this.setState((byte)2);
                    super.animMode = 0;
                    this.jumpState = 0;
                    this.moveState = -1;
                    this.hurtTimer = 15;
                    this.game.actionState = 0;
                    this.game.actionStateAlt = 0;
                }
                return;
            }
            else {
                return;
            }
        }
    }

    /**
     * The per-tick update. Each early return below skips the rest, including pickups and tile
     * triggers. After the death and hook checks, the order is: slide, state 16 hold, horizontal
     * input, jump and climb input, down input, horizontal collision, combo tick, gravity and
     * landing, stomp checks, then pickups and triggers.
     */
    public final void updateState() {
        this.game.needsRedraw = true;
        // speedY is upward speed in 8.8 units, and it is subtracted from heightOffset, so a
        // negative value means falling; this caps the fall speed.
        if (super.speedY <= -Player2.maxFallSpeed) {
            super.speedY = (short)(-Player2.maxFallSpeed);
        }
        // animMode 2 here means the death animation has finished. Respawn runs once and the death
        // count rises.
        if (super.state == 17 && super.animMode == 2) {
            this.game.respawnPlayer();
            if (this.game.respawning) {
                this.game.respawning = false;
            }
            ++GameMain.deathCount;
            return;
        }
        if (super.state == 17) {
            this.game.actionState = 0;
            this.game.actionStateAlt = 0;
            return;
        }
        // Hit points are reset to 12 and capped at 12. Reaching zero plays the death
        // state 17; animMode 1 makes it run once, and the next update finishes with a respawn.
        if (super.hitPoints <= 0 && super.state != 17) {
            super.hitPoints = 0;
            super.animMode = 1;
            this.setState((byte)17);
            return;
        }
        // Any hook stage takes over the whole tick.
        if (this.moveState >= 0) {
            this.updateHook();
            return;
        }
        // State 14 stays frozen until its animation ends; onAnimationEnd then decides what
        // follows.
        if (super.state == 14) {
            return;
        }
        if (super.state == 6) {
            this.updateSlide();
            this.checkTileTrigger();
            return;
        }
        // State 16 is held until stateTicks passes 6, that is for 7 ticks, with input cleared.
        // Afterwards the player returns to idle on the ground or to a falling state in the air.
        if (super.state == 16) {
            if (++super.stateTicks > 6) {
                if (this.jumpState == -1) {
                    this.setState((byte)0);
                }
                else {
                    super.speedX = (super.speedY = 0);
                    this.setState((byte)3);
                    this.jumpState = 0;
                }
            }
            else {
                this.game.actionState = 0;
            }
        }
        // actionState 5 moves right and 2 moves left. Speed and facing are rewritten only when
        // turning or when not already in run state 1, so a run in progress keeps its speedX. On
        // the ground this enters run state 1, while in the air it leaves the state unchanged.
        if (this.game.actionState == 5 || this.game.actionStateAlt == 5) {
            if (!super.facingRight || super.state != 1) {
                if (this.jumpState == 2) {
                    Player2.runSpeed = 768;
                }
                else if (this.jumpState > -1) {
                    Player2.runSpeed = 1536;
                }
                else {
                    this.setState((byte)1);
                    Player2.runSpeed = 1536;
                    super.animMode = 0;
                }
                super.speedX = Player2.runSpeed;
                super.facingRight = true;
            }
        }
        else if (this.game.actionState == 2 || this.game.actionStateAlt == 2) {
            if (super.facingRight || super.state != 1) {
                if (this.jumpState == 2) {
                    Player2.runSpeed = 768;
                }
                else if (this.jumpState > -1) {
                    Player2.runSpeed = 1536;
                }
                else {
                    this.setState((byte)1);
                    Player2.runSpeed = 1536;
                    super.animMode = 0;
                }
                super.speedX = (short)(-Player2.runSpeed);
                super.facingRight = false;
            }
        }
        else if (this.game.actionState == 0) {
            if (this.jumpState == 2) {
                super.speedX = (super.facingRight ? (short)768 : (short)-768);
            }
            else if (this.jumpState >= 0) {
                // In the air with no input, speed falls by 196 per tick. From 1536 it reaches 164
                // after 7 ticks and is snapped to 0.
                if (super.speedX > 0) {
                    super.speedX -= 196;
                }
                else if (super.speedX < 0) {
                    super.speedX += 196;
                }
                if (super.speedX <= 196 && super.speedX >= -196) {
                    super.speedX = 0;
                }
            }
            else {
                super.speedX = 0;
            }
            if (super.state == 1) {
                this.setState((byte)0);
            }
        }
        // actionState 1 is the jump input. While grabbing, the player climbs 2 pixels (512) per
        // tick up tiles -113..-107 and is centred on the column. The climb ends near ground
        // (within 5 pixels) when the tile above is not climbable.
        if (this.game.actionState == 1) {
            if (this.game.grabbing) {
                final byte tileX = this.getTileX();
                final byte tileY = (byte)((this.getPixelY() + GameMain.bodyHeight) / Player2.tileHeight);
                final short tile = this.game.levelMap.getTile(tileX, tileY - 1);
                if (this.abs(this.findGroundY(false) - this.getPixelY()) <= 5 && (tile < -113 || tile > -107)) {
                    this.game.grabbing = false;
                    this.game.setPlayerMode(0, 1);
                    this.setState((byte)0);
                    super.animMode = 0;
                }
                if (tile >= -113 && tile <= -107) {
                    super.xFixed = tileX * Player2.tileWidth + (Player2.tileWidth >> 1) << 8;
                    this.game.grabbing = true;
                }
                if (this.game.grabbing) {
                    super.heightOffset -= 512;
                    // Climbing frames advance at the state's frameDurations pace and wrap after
                    // frame 3.
                    if (super.timer++ > Player2.frameDurations[super.type][super.state]) {
                        super.timer = 0;
                        ++super.frameIndex;
                    }
                    if (super.frameIndex > 3) {
                        super.frameIndex = 0;
                    }
                }
                this.adjustLevel();
                return;
            }
            // A jump starts at 3584, or 14 pixels per tick upward. The push of 6 pixels per tick
            // in the facing direction is re-applied on each tick while the input is held and
            // jumpState is 0.
            if (this.jumpState == -1) {
                super.speedY = 3584;
                ++this.jumpState;
            }
            if (this.jumpState == 0) {
                if (super.facingRight) {
                    super.speedX = 1536;
                }
                else {
                    super.speedX = -1536;
                }
            }
        }
        // actionState 6 climbs down tiles -99..-93, but grabbing starts only when heightOffset is
        // exactly 0. The descent is 2 pixels per tick in state 22. Coming within 1..5 pixels of
        // ground on another tile stops the climb. On the ground without a climb, this input stops
        // the player and starts a punch.
        if (this.game.actionState == 6 || this.game.actionStateAlt == 6) {
            final byte tileX = this.getTileX();
            final byte tileY = (byte)((this.getPixelY() + GameMain.bodyHeight) / Player2.tileHeight);
            final short tile = this.game.levelMap.getTile(tileX, tileY);
            final short ground = this.findGroundY(false);
            if (this.abs(ground - this.getPixelY()) <= 5 && this.abs(ground - this.getPixelY()) >= 1 && (tile < -99 || tile > -93)) {
                this.game.grabbing = false;
                super.speedY = 0;
            }
            else if (tile >= -99 && tile <= -93 && super.heightOffset == 0) {
                super.xFixed = tileX * Player2.tileWidth + (Player2.tileWidth >> 1) << 8;
                this.game.grabbing = true;
                if (super.state != 22) {
                    this.setState((byte)22);
                    super.animMode = 2;
                }
            }
            if (this.game.grabbing) {
                super.heightOffset += 512;
                if (super.timer++ > Player2.frameDurations[super.type][super.state]) {
                    super.timer = 0;
                    ++super.frameIndex;
                }
                if (super.frameIndex > 3) {
                    super.frameIndex = 0;
                }
            }
            if (this.jumpState == -1 && !this.game.grabbing) {
                super.speedX = 0;
                this.startPunch();
            }
        }
        // State 4 while airborne again switches to state 2 once timer passes 2, and skips the rest
        // of the tick.
        if (super.state == 4 && this.jumpState >= 0) {
            if (super.timer > 2) {
                this.setState((byte)2);
            }
            super.animMode = 0;
            return;
        }
        if (super.speedX != 0) {
            super.probeCol = super.facingRight ? this.getRightTile() : this.getLeftTile();
            // Within the first runSpeed units of the row (6 pixels, or 3 in slow mode), the probe
            // uses the current row; deeper than that it uses the row below.
            if (super.heightOffset < Player2.runSpeed) {
                super.probeRow = super.level;
            }
            else {
                super.probeRow = (byte)(super.level + 1);
            }
            // Horizontal movement happens only within columns 0..47, while the tile ahead is
            // passable (the wall test), and not below row 11. Otherwise the player is
            // snapped 9 pixels clear of the tile edge (8-pixel probe plus 1).
            if (super.probeCol >= 0 && super.probeCol <= 47 && this.game.levelMap.isPassable(super.probeCol, super.probeRow) && (super.level < 11 || (super.level == 11 && super.heightOffset == 0))) {
                super.xFixed += super.speedX;
                super.probeCol = super.facingRight ? this.getRightTile() : this.getLeftTile();
                // The step is undone if a monster or the character stands ahead, or if
                // the new column is no longer passable.
                if (this.game.checkBlockAhead() != -1 || this.game.isCharacterAhead()) {
                    super.xFixed -= super.speedX;
                }
                else if (!this.game.levelMap.isPassable(super.probeCol, super.probeRow)) {
                    super.xFixed -= super.speedX;
                }
                else if (super.xFixed <= 2048) {
                    super.xFixed = 2048;
                }
            }
            else {
                super.speedX = 0;
                if (super.facingRight) {
                    if (this.getRightTile() == super.probeCol) {
                        // For example, probeCol 5 with tileWidth 44 puts x at pixel 211, so the
                        // right probe at 219 falls in column 4.
                        super.xFixed = super.probeCol * Player2.tileWidth - 8 - 1 << 8;
                    }
                }
                else if (this.getLeftTile() == super.probeCol) {
                    super.xFixed = super.probeCol * Player2.tileWidth + Player2.tileWidth + 8 + 1 << 8;
                }
            }
            if (super.probeCol >= 47) {
                this.atEdge = true;
            }
            if (super.probeCol == 0) {
                this.atEdge = true;
            }
        }
        // Runs only when no early return above was taken.
        this.tickComboTimer();
        // While climbing, gravity and landing are skipped, and adjustLevel keeps level and
        // heightOffset consistent.
        if (this.game.grabbing) {
            this.adjustLevel();
            return;
        }
        final short ground = this.findGroundY(false);
        if (ground - this.getPixelY() > Player2.tileHeight >> 1) {
            this.ledgeGrab = false;
        }
        if (this.ledgeGrab && this.jumpState == -1) {
            super.level = (byte)(ground / Player2.tileHeight);
            super.heightOffset = (short)(ground % Player2.tileHeight << 8);
            super.xFixed += this.climbOffsetX << 8;
            super.speedY = 0;
        }
        else {
            // gravityOff nonzero turns off gravity and landing completely.
            if ((this.jumpState >= 0 || this.getPixelY() < ground) && super.gravityOff == 0) {
                // Slow mode falls at a constant 3 pixels per tick. Otherwise gravity removes 384
                // per tick, so a 3584 jump stops rising after 10 ticks.
                if (this.jumpState == 2) {
                    super.speedY = -768;
                }
                else {
                    super.speedY -= 384;
                }
                super.heightOffset -= super.speedY;
                final short pixelY = this.getPixelY();
                // Rising into a blocked tile at either probe in the current row, or reaching one
                // tile from the top, undoes the step and stops the rise.
                if (super.speedY > 0 && (!this.game.levelMap.isPassable(this.getRightTile(), super.level) || !this.game.levelMap.isPassable(this.getLeftTile(), super.level) || pixelY <= Player2.tileHeight)) {
                    super.heightOffset += super.speedY;
                    super.speedY = 0;
                }
                // heightOffset is 8.8 fixed point within the current row
                if (super.heightOffset < 0) {
                    // For example, -512 at tile height 44 becomes 10752, one row higher. At row 0
                    // the player is pinned to the top.
                    super.heightOffset += Player2.tileHeight << 8;
                    --super.level;
                    if (super.level < 0) {
                        super.level = 0;
                        super.heightOffset = 0;
                    }
                    if (super.level == 0) {
                        this.atEdge = true;
                    }
                }
                else if (super.heightOffset > Player2.tileHeight << 8) {
                    super.heightOffset -= Player2.tileHeight << 8;
                    ++super.level;
                }
                // Walking off a ledge counts as airborne (jumpState 0) and shows state 2.
                if (this.jumpState == -1) {
                    this.jumpState = 0;
                }
                if (this.jumpState == 0) {
                    this.setState((byte)2);
                }
                // actionState 2 turns the player left; in every other case the current facing is
                // kept.
                if (this.game.actionState == 2 || !super.facingRight) {
                    super.facingRight = false;
                }
                else if (this.game.actionState == 5 || super.facingRight) {
                    super.facingRight = true;
                }
                // Mode 1 becomes slow mode 2 when falling in state 19, if glideLocked is clear.
                // Otherwise falling faster than 4 pixels per tick switches to state 3.
                if (super.speedY <= 0 && this.jumpState == 1 && !GameMain.glideLocked && super.state == 19) {
                    this.jumpState = 2;
                }
                else if (super.speedY <= -1024 && this.jumpState != 2) {
                    this.setState((byte)3);
                }
            }
            if (super.gravityOff == 0) {
                // While falling, each enemy that is not in state 2, is targetable and sits lower
                // on screen forces state 3. It is knocked 10 away from the player's side. If the
                // next column and the current column are both open in the row below, the player
                // stops and is nudged about 2 pixels (510) away, and the nudge is undone if it
                // lands against a blocked tile. Otherwise jumpState returns to ground.
                if (super.speedY < 0 && super.state != 17) {
                    for (int i = 0; i < GameMain.enemyCount; ++i) {
                        if (this.game.enemies[i].state != 2 && this.game.isTargetable(i) && this.game.enemies[i].getPixelY() > this.getPixelY()) {
                            this.setState((byte)3);
                            if (this.getPixelX() > this.game.enemies[i].getPixelX()) {
                                this.game.enemies[i].knockDir = -10;
                                if (this.game.levelMap.isPassable((super.xFixed >> 8) / Player2.tileWidth + 1, super.level + 1) && this.game.levelMap.isPassable((super.xFixed >> 8) / Player2.tileWidth, super.level + 1)) {
                                    super.speedY = 0;
                                    super.speedX = 0;
                                    this.jumpState = 0;
                                    if (this.game.levelMap.isPassable((super.xFixed >> 8) / Player2.tileWidth + 1, super.level)) {
                                        super.xFixed += 510;
                                    }
                                    if (!this.game.levelMap.isPassable((super.xFixed >> 8) / Player2.tileWidth + 1, super.level)) {
                                        super.xFixed -= 510;
                                    }
                                }
                                else {
                                    this.jumpState = -1;
                                }
                            }
                            else {
                                this.game.enemies[i].knockDir = 10;
                                if (this.game.levelMap.isPassable((super.xFixed >> 8) / Player2.tileWidth - 1, super.level + 1) && this.game.levelMap.isPassable((super.xFixed >> 8) / Player2.tileWidth, super.level + 1)) {
                                    super.speedY = 0;
                                    super.speedX = 0;
                                    this.jumpState = 0;
                                    if (this.game.levelMap.isPassable((super.xFixed >> 8) / Player2.tileWidth - 1, super.level)) {
                                        super.xFixed -= 510;
                                    }
                                    if (!this.game.levelMap.isPassable((super.xFixed >> 8) / Player2.tileWidth - 1, super.level)) {
                                        super.xFixed += 510;
                                    }
                                }
                                else {
                                    this.jumpState = -1;
                                }
                            }
                        }
                    }
                }
                // Landing snaps the player to the ground row and offset. jumpState is set to -1
                // before the jumpState test below, so the 2-to-1 step there never runs.
                if (this.getPixelY() >= ground && super.speedY < 0) {
                    super.level = (byte)(ground / Player2.tileHeight);
                    super.heightOffset = (short)(ground % Player2.tileHeight << 8);
                    this.atEdge = true;
                    super.speedY = 0;
                    this.jumpState = -1;
                    // Landing from a jump or fall plays the one-shot state 4 and calls
                    // releaseHold.
                    if (super.state == 3 || super.state == 2) {
                        if (this.jumpState == 2) {
                            this.jumpState = 1;
                        }
                        this.game.releaseHold();
                        this.setState((byte)4);
                        super.animMode = 1;
                    }
                }
            }
        }
        // A death started this tick skips pickups, the invulnerability countdown and tile
        // triggers.
        if (super.state == 17) {
            return;
        }
        this.updatePickups();
        if (this.invulnTimer > 0) {
            --this.invulnTimer;
        }
        this.checkTileTrigger();
    }

    /**
     * Reacts to the tile at the feet row, the row from (getPixelY + bodyHeight) / tileHeight.
     * Tiles 68..74 and 44..47 there set moveState -1 with a 2-tick hurtTimer. Otherwise a head
     * tile 52..58 clears bit (tile - 52) of blockMask, and bit 0 also restores tiles. If neither
     * applies, three rows from two below the head row up to the head row are scanned for
     * checkpoints 83/84, goal tiles 50/51 and item tiles 88..127. Finally it checks the bottom-row
     * death and the zone exits at the map edges.
     */
    public final void checkTileTrigger() {
        final byte tileX = this.getTileX();
        final byte tileY = (byte)((this.getPixelY() + GameMain.bodyHeight) / Player2.tileHeight);
        // The countdown holds hurtLock and marks the status for redraw each tick. At zero it also
        // ends the hook sequence state.
        if (this.hurtTimer > 0) {
            this.game.statusDirty = true;
            GameMain.hurtLock = true;
            if (--this.hurtTimer <= 0) {
                this.moveState = -2;
                this.hurtTimer = 0;
                GameMain.hurtLock = false;
            }
        }
        final short tile;
        if (((tile = this.game.levelMap.getTile(tileX, tileY)) < 68 || tile > 74) && (tile < 44 || tile > 47)) {
            final byte headY = (byte)(tileY - 1);
            final short headTile;
            if ((headTile = this.game.levelMap.getTile(tileX, headY)) >= 52 && headTile <= 58) {
                // Only the returned lock index is cleared; no further triggers run this tick.
                final int lock = headTile - 52;
                this.game.blockMask &= ~(1 << lock);
                if (lock == 0) {
                    this.game.restoreTiles(this.game.stagesCleared, this.game.currentLayout);
                }
                return;
            }
            for (byte row = (byte)(headY + 2); row >= headY; --row) {
                final short rowTile = this.game.levelMap.getTile(tileX, row);
                if (rowTile == 83 || rowTile == 84) {
                    // Checkpoint: remember position and scroll
                    this.game.savedLevel = this.game.currentLayout;
                    this.game.savedX = tileX;
                    this.game.savedY = headY;
                    // Scroll is set so the column left of the checkpoint is at the screen's left
                    // edge. For example, tileX 5 at width 44 gives -176.
                    if (tileX < 1) {
                        this.game.savedScrollX = 0;
                    }
                    else {
                        this.game.savedScrollX = (short)(-Player2.tileWidth * (tileX - 1));
                    }
                    // For example, headY 8 at height 44 gives -132, so rows from 3 down are shown;
                    // head rows below 6 need no vertical scroll.
                    if (headY < 6) {
                        this.game.savedScrollY = 0;
                        break;
                    }
                    this.game.savedScrollY = (short)(-Player2.tileHeight * (headY - 5));
                    break;
                }
                if (rowTile != 51 && rowTile != 50) {
                    // Tiles 88..107 map to items 0..19 and 108..127 to items 20..39; for example,
                    // tile 110 is item 22. Only an available item is activated, with its type and
                    // duration taken from GameMain, and the scan stops there.
                    if (rowTile >= 88 && rowTile <= 107 && this.game.isItemAvailable(rowTile - 88)) {
                        this.game.itemActive = true;
                        this.game.itemValue = GameMain.itemTypes[rowTile - 88];
                        this.game.setItemTimer(GameMain.itemDurations[rowTile - 88]);
                        this.game.activateItem(rowTile - 88);
                        return;
                    }
                    if (rowTile >= 108 && rowTile <= 127 && this.game.isItemAvailable(rowTile - 108 + 20)) {
                        this.game.itemActive = true;
                        this.game.itemValue = GameMain.itemTypes[rowTile - 108 + 20];
                        this.game.setItemTimer(GameMain.itemDurations[rowTile - 108 + 20]);
                        this.game.activateItem(rowTile - 108 + 20);
                        return;
                    }
                }
                else {
                    // Goal tiles 50 and 51 count a cleared stage, set the next floor and layout
                    // parameters, and complete the stage. The goal sound plays unless this was the
                    // eleventh clear.
                    ++this.game.stagesCleared;
                    this.game.spawnRow2 = (byte)(this.game.stageNumber - 1);
                    this.game.pendingFloor = 11;
                    LevelMap.layoutParam = 2;
                    this.game.completeStage();
                    if (this.game.stagesCleared != 11) {
                        this.game.sound.playSound(this.game.goalSound);
                    }
                }
            }
        }
        else {
            this.moveState = -1;
            this.hurtTimer = 2;
        }
        // Reaching row 11 after the level is cleared plays the death animation once with
        // respawning set.
        if (super.level >= 11 && this.game.levelCleared) {
            this.game.respawning = true;
            this.setState((byte)17);
            super.animMode = 1;
            return;
        }
        // atEdge is consumed here, so each exit test runs once per trigger. The exits are: column
        // 0 facing left enters zone 2, column 47 or beyond facing right enters zone 5, row 11 or
        // below while not rising enters zone 6, and the top 5 pixels of row 0 enter zone 1.
        if (this.atEdge) {
            this.atEdge = false;
            if (this.getRightTile() == 0 && !super.facingRight) {
                this.game.enterZone(2);
                return;
            }
            if (this.getLeftTile() >= 47 && super.facingRight) {
                this.game.enterZone(5);
                return;
            }
            if (super.level >= 11 && super.speedY <= 0) {
                this.game.enterZone(6);
                return;
            }
            if (super.level == 0 && super.heightOffset < 1280) {
                this.game.enterZone(1);
            }
        }
    }

    /**
     * A frame lasts duration + 1 calls. With duration 2, timer reads 1, 2, then 3, which advances
     * the frame and resets timer to 0.
     */
    public final void advanceFrame() {
        if (super.animMode == 2) {
            return;
        }
        super.timer++;
        // animMode 0 loops the animation. Any other value holds the last frame, sets animMode
        // to 2 (frozen) and calls onAnimationEnd once.
        if (super.timer > Player2.frameDurations[super.type][super.state]) {
            super.timer = 0;
            ++super.frameIndex;
            if (super.frameIndex >= Player2.frameCounts[super.type][super.state]) {
                if (super.animMode == 0) {
                    super.frameIndex = 0;
                }
                else {
                    --super.frameIndex;
                    super.animMode = 2;
                    this.onAnimationEnd();
                }
            }
            this.game.needsRedraw = true;
        }
    }

    /**
     * Stores the view offsets into GameMain.viewX and viewY, then positions the sprite box centred
     * on the player's x. State 6 is drawn half a tile lower. During a hook sequence it first draws
     * a black line from the hand to the saved target, using a full-screen clip. Attack states
     * 8..14 also draw an effect from attackSheet, when the frame has one.
     */
    public final void draw(final Graphics g, final int flags, final int offsetX, final int offsetY) {
        GameMain.viewX = (short)offsetX;
        GameMain.viewY = (short)offsetY;
        final int left = (super.xFixed >> 8) - (GameMain.spriteWidth >> 1) + GameMain.viewX;
        int top = super.level * Player2.tileHeight + (super.heightOffset >> 8) + GameMain.viewY + GameMain.cameraOffsetY;
        if (super.state == 6) {
            top += Player2.tileHeight >> 1;
        }
        if (this.moveState >= 0) {
            // Line from the hand to the hook target
            int handX;
            int handY;
            // Hand pixel offsets inside the sprite box differ between hook state 5 and the other
            // states, and between facings.
            if (super.state == 5) {
                handX = 31;
                if (!super.facingRight) {
                    handX = 13;
                }
                handY = 22;
            }
            else {
                handX = 33;
                if (!super.facingRight) {
                    handX = 10;
                }
                handY = 21;
            }
            final int fromX = left + handX << 8;
            final int fromY = top + handY << 8;
            final int toX = this.lastTargetX + (GameMain.viewX << 8);
            final int toY = this.lastTargetY + (GameMain.viewY << 8);
            g.setClip(0, 0, GameMain.screenWidth, GameMain.screenHeight);
            g.setColor(0);
            g.drawLine(fromX >> 8, fromY >> 8, toX >> 8, toY >> 8);
        }
        // Sprites draw only when frameParity is even; an odd parity hides the player. The clip and
        // bounds use viewTop as the top of the play area.
        if (top + GameMain.bodyHeight > Player2.viewTop && top < GameMain.screenHeight && this.frameParity % 2 == 0) {
            final byte index;
            // An index beyond the frame table skips both the sprite and the attack effect.
            if ((index = Player2.frameIndexTable[super.type][super.state][super.frameIndex]) >= Player2.spriteFrames.length) {
                return;
            }
            final byte[] frame = Player2.spriteFrames[index];
            g.setClip(0, Player2.viewTop, GameMain.screenWidth, GameMain.screenHeight - Player2.viewTop);
            if (super.facingRight) {
                g.drawRegion(GameMain.spriteSheet, frame[0] & 0xFF, frame[1] & 0xFF, frame[2], frame[3], Sprite.TRANS_NONE, left + frame[4], top + frame[5], Graphics.TOP | Graphics.LEFT);
            }
            else {
                // For a TRANS_MIRROR draw, the x offset is taken from the right edge of
                // the sprite box so the frame lines up when flipped. Effects do the same with a
                // 48-pixel box.
                final int mirroredX = left + (GameMain.spriteWidth - frame[4] - frame[2]);
                final int mirroredY = top + frame[5];
                g.drawRegion(GameMain.spriteSheet, frame[0] & 0xFF, frame[1] & 0xFF, frame[2], frame[3], Sprite.TRANS_MIRROR, mirroredX, mirroredY, Graphics.TOP | Graphics.LEFT);
            }
        }
        // Only attack states 8..14 have entries in attackBase.
        if (super.state >= 8 && super.state <= 14) {
            final byte base = Player2.attackBase[super.state - 8];
            final byte offX = Player2.attackOffsetX[super.frameIndex + base];
            final byte offY = Player2.attackOffsetY[super.frameIndex + base];
            final byte slot;
            if ((slot = Player2.attackSlot[base + super.frameIndex]) == -1) {
                return;
            }
            int effectX;
            if (super.facingRight) {
                effectX = (super.xFixed >> 8) + GameMain.viewX + offX;
            }
            else {
                // When facing left, the 48-pixel effect box sits left of the player by offX plus
                // its width.
                effectX = (super.xFixed >> 8) + GameMain.viewX - offX - 48;
            }
            final int effectY = super.level * Player2.tileHeight + (super.heightOffset >> 8) + GameMain.viewY + GameMain.cameraOffsetY + offY;
            final byte[] effect = Player2.effectFrames[slot];
            // The effect is skipped if its bottom is above viewTop or its top is below the screen.
            if (effectY + effect[5] + effect[3] > Player2.viewTop && effectY < GameMain.screenHeight) {
                if (super.facingRight) {
                    g.drawRegion(GameMain.attackSheet, effect[0] & 0xFF, effect[1] & 0xFF, effect[2], effect[3], Sprite.TRANS_NONE, effectX + effect[4], effectY + effect[5], Graphics.TOP | Graphics.LEFT);
                }
                else {
                    final int mirroredX = effectX + (48 - effect[4] - effect[2]);
                    final int mirroredY = effectY + effect[5];
                    g.drawRegion(GameMain.attackSheet, effect[0] & 0xFF, effect[1] & 0xFF, effect[2], effect[3], Sprite.TRANS_MIRROR, mirroredX, mirroredY, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    /**
     * Searches for a hook tile (82) in three columns ahead and four rows from the current row
     * upward. Columns are tried nearest first, and within each column the current row first. The
     * first match goes to game.catchHook and returns true. Negative coordinates are skipped. For
     * example, facing right at pixel 100 with width 44 starts at column 2, since 100 % 44 = 12 is
     * not past half a tile, and searches columns 2, 3 and 4.
     */
    public final boolean findHook() {
        if (super.facingRight) {
            int startX = this.getRightTile();
            if ((super.xFixed >> 8) % Player2.tileWidth > Player2.tileWidth >> 1) {
                ++startX;
            }
            for (int x = startX; x < startX + 3; ++x) {
                for (int y = super.level; y >= super.level - 3; --y) {
                    if (x >= 0 && y >= 0) {
                        final short tile;
                        if ((tile = this.game.levelMap.getTile(x, y)) == 82) {
                            this.game.catchHook(x, y, tile);
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        int startX = this.getLeftTile();
        if ((super.xFixed >> 8) % Player2.tileWidth < Player2.tileWidth >> 1) {
            --startX;
        }
        for (int x = startX; x > startX - 3; --x) {
            for (int y = super.level; y >= super.level - 3; --y) {
                if (x >= 0 && y >= 0) {
                    final short tile;
                    if ((tile = this.game.levelMap.getTile(x, y)) == 82) {
                        this.game.catchHook(x, y, tile);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Unless already in states 6, 7, 19 or 20, it switches to the one-shot state 7. It spawns
     * nothing when the slot's count is zero or less. Shots start 18 pixels (4608) ahead and 8
     * pixels (2048) below the player's top. The kind is 3 × (slot - 1) + level for slots 1..5 and
     * 18 + level for slot 7. The switch has no case for slots 0 and 6.
     */
    public final void fireWeapon() {
        final byte level = this.weaponBase[this.weaponSlot];
        if (super.state != 6 && super.state != 7) {
            if (super.state != 19 && super.state != 20) {
                this.setState((byte)7);
                super.animMode = 1;
            }
        }
        if (this.weaponCounts[this.weaponSlot] <= 0) {
            return;
        }
        switch (this.weaponSlot) {
            case 1: {
                this.game.spawnShot(super.xFixed + (super.facingRight ? 4608 : -4608), (this.getPixelY() << 8) + 2048, 0 + level);
                break;
            }
            case 2: {
                this.game.spawnShot(super.xFixed + (super.facingRight ? 4608 : -4608), (this.getPixelY() << 8) + 2048, 3 + level);
                break;
            }
            case 3: {
                this.game.spawnShot(super.xFixed + (super.facingRight ? 4608 : -4608), (this.getPixelY() << 8) + 2048, 6 + level);
                break;
            }
            case 4: {
                this.game.spawnShot(super.xFixed + (super.facingRight ? 4608 : -4608), (this.getPixelY() << 8) + 2048, 9 + level);
                // At level 2 the fourth slot spawns a second shot at the same point.
                if (this.weaponCounts[this.weaponSlot] > 0 && level == 2) {
                    this.game.spawnShot(super.xFixed + (super.facingRight ? 4608 : -4608), (this.getPixelY() << 8) + 2048, 9 + level);
                    break;
                }
                break;
            }
            case 5: {
                // The count's parity shifts alternate shots 4 pixels (1024) lower.
                this.game.spawnShot(super.xFixed + (super.facingRight ? 4608 : -4608), (this.getPixelY() << 8) + 2048 + this.weaponCounts[this.weaponSlot] % 2 * 1024, 12 + level);
                break;
            }
            case 7: {
                this.game.spawnShot(super.xFixed + (super.facingRight ? 4608 : -4608), (this.getPixelY() << 8) + 2048, 18 + level);
                break;
            }
        }
    }

    /**
     * Works only from states 0 and 1. Punches chain 8, 9, 10 while comboTimer is running; for
     * example, three presses within 15 ticks of each other play 8, 9 and 10, and the next press
     * starts again at 8. Each punch tests every active enemy against the hit box for comboIndex
     * and deals attackDamage. A kill awards score and drops, while a surviving enemy is staggered.
     */
    public final void attack() {
        if (super.state >= 2) {
            return;
        }
        this.game.setAimDir(-1);
        if (this.comboPrev == 2 && this.comboTimer != 0) {
            super.animMode = 1;
            this.setState((byte)10);
            this.comboIndex = 2;
            this.comboPrev = 0;
        }
        else if (this.comboPrev == 1 && this.comboTimer != 0) {
            super.animMode = 1;
            this.setState((byte)9);
            this.comboIndex = 1;
            this.comboPrev = 2;
        }
        else {
            super.animMode = 1;
            this.setState((byte)8);
            this.comboIndex = 0;
            this.comboPrev = 1;
        }
        this.comboTimer = 15;
        // Enemies are checked from the last slot to the first. Type -1 (empty) and state 7 (dying)
        // are skipped.
        for (int i = GameMain.enemyCount - 1; i >= 0; --i) {
            final byte type;
            if ((type = this.game.enemies[i].type) == -1) {
                continue;
            }
            if (this.game.enemies[i].state == 7) {
                continue;
            }
            final int boxX = this.game.enemies[i].getPixelX() - EnemyTable.hitCenterX[type];
            final int boxY = this.game.enemies[i].getPixelY() + EnemyTable.hitCenterY[type];
            final byte boxW = EnemyTable.hitW[type];
            final byte boxH = EnemyTable.hitH[type];
            // A rough distance filter before the exact box test: 1.5 tiles across and one tile
            // down. (3 * tileWidth) >> 1 is 66 at width 44.
            if (this.abs(boxX - this.getPixelX()) > 3 * Player2.tileWidth >> 1) {
                continue;
            }
            if (this.abs(boxY - this.getPixelY()) > Player2.tileHeight) {
                continue;
            }
            if (!this.game.checkHit(boxX, boxY, boxW, boxH, (super.xFixed >> 8) + (super.facingRight ? Player2.hitOffsetX[this.comboIndex] : (-Player2.hitOffsetX[this.comboIndex] - Player2.hitWidth[this.comboIndex])), this.getPixelY() + Player2.hitOffsetY[this.comboIndex], Player2.hitWidth[this.comboIndex], Player2.hitHeight[this.comboIndex])) {
                continue;
            }
            // Damage is looked up by state - 8, so it is only valid while state is 8, 9 or 10;
            // those are the three punches set just above and again below.
            this.game.enemies[i].hitPoints -= Player2.attackDamage[super.state - 8];
            this.game.sound.playSound(0);
            // game.punchCount at 12 turns this punch into the finisher (state 10) and sets
            // comboLocked. While comboLocked is set, each hit kills outright and empties the
            // meter. onAnimationEnd clears the lock.
            if (this.game.punchCount >= 12 && !this.game.comboLocked) {
                super.animMode = 1;
                this.setState((byte)10);
                this.comboIndex = 2;
                this.comboPrev = 0;
                this.game.comboLocked = true;
            }
            if (this.game.comboLocked) {
                this.game.punchCount = 0;
                this.game.enemies[i].hitPoints = 0;
            }
            if (this.game.enemies[i].hitPoints <= 0) {
                final short levelIndex = this.game.currentLayout;
                // One bit per enemy slot, ten slots per level
                final int word = i + levelIndex * 10 >> 5;
                // For example, slot 3 in layout 4 is bit 43, which is bit 11 of word 1.
                this.game.enemyAliveBits[word] &= ~(1 << i + levelIndex * 10 - (word << 5));
                if (!this.game.comboLocked) {
                    // Each kill outside the finisher adds 2, capped at 12, so six kills fill the
                    // meter.
                    this.game.punchCount += 2;
                }
                if (this.game.punchCount >= 12) {
                    this.game.punchCount = 12;
                }
                this.game.statusDirty = true;
                this.game.enemies[i].setState((byte)7);
                this.game.enemies[i].animMode = 1;
                ++GameMain.killCount;
                // Score gains three times the kind's bonus. Drops spawn at the enemy's position,
                // one per dropCounts entry.
                GameMain.score += EnemyTable.scoreBonus[this.game.enemies[i].kindIndex] * 3;
                for (int j = 0; j < EnemyTable.dropCounts[this.game.enemies[i].kindIndex]; ++j) {
                    this.game.spawnDrop(this.game.enemies[i].getPixelX(), this.game.enemies[i].getPixelY(), 0);
                }
            }
            else {
                // Surviving enemies in states 2, 8 or 9 are not staggered. The others enter the
                // one-shot state 6 with stateTicks reset.
                if (this.game.enemies[i].state == 2 || this.game.enemies[i].state == 8 || this.game.enemies[i].state == 9) {
                    continue;
                }
                this.game.enemies[i].animMode = 1;
                this.game.enemies[i].setState((byte)6);
                this.game.enemies[i].stateTicks = 0;
            }
        }
        // Clears movement input on the ground so the player does not slide after the punch.
        if (this.jumpState == -1) {
            this.game.actionState = 0;
        }
    }

    /**
     * Allowed from idle or run, or while already in punch states 11..13. From idle, punchCount
     * advances first, so starting at 0 the sequence is 12, 13, 11, 12 and so on. Within a punch
     * state, the count is left unchanged and the state is set again, restarting the current punch.
     */
    public final void startPunch() {
        if (super.state < 2 || super.state == 11 || super.state == 12 || super.state == 13) {
            super.animMode = 1;
            if (super.state == 11 || super.state == 12 || super.state == 13) {
                this.setState(super.state);
            }
            else if (++this.punchCount > 2) {
                this.punchCount = 0;
            }
            this.setState((byte)(11 + this.punchCount));
        }
    }

    /**
     * Called by advanceFrame when a one-shot animation finishes. Resetting comboIndex makes the
     * next hit box the first row.
     */
    public final void onAnimationEnd() {
        this.comboIndex = 0;
        // One-shot states return to idle here. State 14 (whip) idles only when no hook tile 82
        // is found, and 20 leads into 19.
        if (super.state == 7 || (super.state >= 8 && super.state <= 10) || (super.state >= 11 && super.state <= 13) || super.state == 16 || super.state == 0 || super.state == 4) {
            super.animMode = 0;
            this.setState((byte)0);
            this.game.comboLocked = false;
        }
        else if (super.state == 14) {
            // The 2-tick hurtTimer is set whether or not a hook is found.
            this.hurtTimer = 2;
            if (!this.findHook()) {
                super.animMode = 0;
                this.setState((byte)0);
            }
        }
        else if (super.state == 20) {
            super.animMode = 0;
            this.setState((byte)19);
        }
    }

    /**
     * Counts the combo window down. Once it is zero, comboIndex is also reset to 0 on each tick.
     */
    public final void tickComboTimer() {
        if (this.comboTimer > 0) {
            --this.comboTimer;
        }
        else {
            this.comboTimer = 0;
            this.comboIndex = 0;
        }
    }

    /**
     * Scans the 12 pickup slots from last to first and collects at most one per tick. pickupY is
     * 45 pixels below the player's top. A resting pickup (speed 0) is left alone unless it is
     * within 2.5 tiles horizontally and bodyHeight vertically; at width 44, the horizontal range
     * is 110 pixels. Once moving, it accelerates by 1 pixel per tick per tick toward the player,
     * with no further range test.
     */
    public final void updatePickups() {
        final int pickupY = this.getPixelY() + 13 + 32;
        for (int i = 11; i >= 0; --i) {
            final byte kind = this.game.coinTypes[i];
            final int coinX = this.game.coinX[i];
            final short speed = this.game.coinVel[i];
            if (kind != -1) {
                // Kind 2 raises hitPoints, so it is left alone while hitPoints is at its cap of 12.
                if (super.hitPoints == 12 && kind == 2) {
                    continue;
                }
                final int range = Player2.tileWidth * 5 << 7;
                if (speed == 0 && this.abs(coinX - super.xFixed) > range) {
                    continue;
                }
                if (speed == 0 && this.abs((this.game.coinY[i] >> 8) - pickupY) > GameMain.bodyHeight) {
                    continue;
                }
                // Once in range, the pickup is pulled toward the player
                short newSpeed;
                if (coinX > super.xFixed) {
                    newSpeed = (short)(speed - 256);
                }
                else {
                    newSpeed = (short)(speed + 256);
                }
                int newX;
                // x is clamped to the centre of column 47, so pickups never move past the last
                // column.
                if ((newX = coinX + newSpeed) >= Player2.tileWidth * 47 + (Player2.tileWidth >> 1) << 8) {
                    newX = Player2.tileWidth * 47 + (Player2.tileWidth >> 1) << 8;
                }
                final int distance;
                // Collected within a quarter tile (tileWidth << 6, 11 pixels at width 44). Kinds 0
                // and 1 add 10 coins, 10 display coins and 10 score, with coins capped at 999999.
                // Kind 2 restores 4 hit points up to 12. Other kinds raise a weapon count.
                if ((distance = this.abs(newX - super.xFixed)) <= Player2.tileWidth << 6) {
                    this.game.statusDirty = true;
                    if (kind <= 1) {
                        this.game.coins += 10;
                        this.game.coinsDisplay += 10;
                        GameMain.score += 10;
                        if (this.game.coins > 999999) {
                            this.game.coins = 999999;
                        }
                    }
                    else if (kind == 2) {
                        super.hitPoints += 4;
                        if (super.hitPoints > 12) {
                            super.hitPoints = 12;
                        }
                    }
                    else {
                        this.upgradeWeapon(1);
                    }
                    this.game.coinTypes[i] = -1;
                    return;
                }
                final int offsetY = this.game.coinY[i] - (this.getPixelY() + (Player2.tileHeight >> 1) << 8);
                if (distance != 0) {
                    // Moves y toward the player's middle in proportion to the horizontal speed
                    // over the distance. The sign flip makes the vertical change have the sign of
                    // -offsetY in both directions.
                    this.game.coinY[i] += offsetY * newSpeed * ((newSpeed >= 0) ? -1 : 1) / distance;
                }
                this.game.coinX[i] = newX;
                this.game.coinVel[i] = newSpeed;
            }
        }
    }

    /**
     * Raises weaponCounts[2] by one, up to 9.
     */
    private void upgradeWeapon(final int amount) {
        if (this.weaponCounts[2] < 9) {
            this.weaponCounts[2]++;
        }
    }

    /**
     * /player.bin holds 23 records, one per state of type 0. Each record is a frame-count byte, a
     * duration byte, then that many frame-index bytes. The path starts with '/', so
     * Class.getResourceAsStream resolves it from the classpath root. An IOException is swallowed,
     * leaving the tables as filled so far.
     */
    private void readFrameTable(final String path) {
        final byte[] buffer = new byte[4];
        try {
            final InputStream in = buffer.getClass().getResourceAsStream(path);
            for (int i = 0; i < 23; ++i) {
                final byte count = (byte)in.read();
                final byte duration = (byte)in.read();
                Player2.frameCounts[0][i] = count;
                Player2.frameDurations[0][i] = duration;
                this.readBytes(in, buffer, count);
                System.arraycopy(buffer, 0, Player2.frameIndexTable[0][i], 0, count);
            }
            in.close();
        }
        catch (IOException ex) {}
    }

    /**
     * Reads count single bytes. InputStream.read returns -1 at end of stream, and that is stored
     * as the byte -1.
     */
    private void readBytes(final InputStream inputStream, final byte[] array, final int count) {
        try {
            for (int i = 0; i < count; ++i) {
                array[i] = (byte)inputStream.read();
            }
        }
        catch (IOException ex) {}
    }

    /**
     * Integer.MIN_VALUE has no positive counterpart, so it comes back unchanged and negative.
     */
    public final int abs(final int value) {
        if (value < 0) {
            return value * -1;
        }
        return value;
    }
}
