/**
 * Holds one moving entity's state: an x position in fixed point with 8 fraction bits, a height
 * split into a tile level plus an in-tile offset, speeds, hit points and a state with its timer,
 * which setState restarts along with velocity.
 */
public class Actor {
    public byte type;
    public byte level;
    public int xFixed;
    public short speedY;
    public short speedX;
    public byte probeCol;
    public byte probeRow;
    public byte frameIndex;
    public int heightOffset;
    public int pendingOffset;
    public short hitPoints;
    public short velocity;
    public short timer;
    public byte state;
    public byte animMode;
    public byte stateTicks;
    public boolean facingRight;
    public byte gravityOff;

    public final byte getTileX() {
        return (byte) ((this.xFixed >> 8) / GameMain.tileWidth);
    }

    public final void setState(byte state) {
        this.state = state;
        this.timer = (short) 0;
        this.velocity = (short) 0;
    }

    /**
     * Moves at most one tile per call. With tileHeight 16, an offset of -100 becomes 3996 on the
     * level below, and level 0 clamps to offset 0 instead.
     */
    public final void adjustLevel() {
        if (this.heightOffset < 0) {
            this.heightOffset += GameMain.tileHeight << 8;
            this.level = (byte) (this.level - 1);
            if (this.level < (byte) 0) {
                this.level = (byte) 0;
                this.heightOffset = 0;
            }
        } else if (this.heightOffset > GameMain.tileHeight << 8) {
            this.heightOffset -= GameMain.tileHeight << 8;
            this.level = (byte) (this.level + 1);
        }
    }
}
