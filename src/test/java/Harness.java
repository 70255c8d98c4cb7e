import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Sets up MicroEmulator's headless device the way org.microemu.app.Headless does, starts
 * GameMIDlet in it once, and drives a GameMain by key events and ticks.
 */
public final class Harness {
    /**
     * Shared by every test in the JVM: the emulator and its MIDlet are set up once, while each
     * Harness brings its own GameMain.
     */
    private static GameMIDlet midlet;
    public final GameMain game;

    private Harness(final GameMain game) {
        this.game = game;
    }

    /**
     * Synchronized so that two first calls at once cannot start the emulator twice.
     */
    public static synchronized GameMIDlet midlet() {
        if (midlet == null) {
            final EmulatorContext context = new EmulatorContext() {
                private final DisplayComponent displayComponent = new NoUiDisplayComponent();
                private final InputMethod inputMethod = new J2SEInputMethod();
                private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
                private final FontManager fontManager = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() {
                    return this.displayComponent;
                }

                public InputMethod getDeviceInputMethod() {
                    return this.inputMethod;
                }

                public DeviceDisplay getDeviceDisplay() {
                    return this.deviceDisplay;
                }

                public FontManager getDeviceFontManager() {
                    return this.fontManager;
                }

                // Resources resolve against GameMain's class, so level files come from the test
                // class path.
                public InputStream getResourceAsStream(final String name) {
                    return GameMain.class.getResourceAsStream(name);
                }

                public boolean platformRequest(final String url) {
                    return false;
                }
            };
            final Common emulator = new Common(context);
            // These are the arguments a command line would give: memory record stores, the system
            // class loader, and GameMIDlet as the class to start.
            emulator.initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory", "--usesystemclassloader", "GameMIDlet"})),
                    new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
            emulator.initMIDlet(true);
            final MIDlet current = MIDletBridge.getCurrentMIDlet();
            midlet = (GameMIDlet)current;
            // Stops the MIDlet's own game loop so that only test ticks advance a game.
            midlet.game.running = false;
        }
        return midlet;
    }

    /** A fresh GameMain on the headless device, its loop not running: ticks are the test's. */
    public static Harness start() {
        midlet();
        final GameMain game = new GameMain();
        game.sound.running = false;
        // hurtLock is static and would otherwise carry an earlier test's value into this one.
        GameMain.hurtLock = false;
        return new Harness(game);
    }

    /** Title, FIRE, then the 20 ticks of "STAGE 1". */
    public static Harness level1() {
        final Harness h = Harness.start();
        h.tap(GameMain.FIRE);
        h.ticks(20);
        return h;
    }

    /** Level 1 with its monsters removed, for jobs that are not about them. */
    public static Harness level1Alone() {
        final Harness h = Harness.level1();
        h.clearMonsters();
        return h;
    }

    public void press(final int action) {
        this.game.keyPressed(this.game.getKeyCode(action));
    }

    public void release(final int action) {
        this.game.keyReleased(this.game.getKeyCode(action));
    }

    public void tap(final int action) {
        this.press(action);
        this.release(action);
    }

    public void ticks(final int n) {
        for (int i = 0; i < n; ++i) {
            this.game.tick();
        }
    }

    /** Ticks until the condition holds, at most max ticks; returns the ticks it took. */
    public int until(final BooleanSupplier condition, final int max) {
        int n = 0;
        while (!condition.getAsBoolean() && n < max) {
            this.game.tick();
            ++n;
        }
        return n;
    }

    /** Ticks while the key is held. */
    public void hold(final int action, final int n) {
        this.press(action);
        this.ticks(n);
        this.release(action);
    }

    /** Removes every monster, for jobs that are not about them. */
    public void clearMonsters() {
        // Only the first enemyCount slots are touched. Type -1 marks a slot as having no monster.
        for (int i = 0; i < GameMain.enemyCount; ++i) {
            this.game.enemies[i].type = -1;
        }
    }

    /** Puts the player standing in a cell, as GameMain places him. */
    public void place(final int col, final int row) {
        // The column's centre in 8.8 fixed point. Since + binds tighter than <<, the whole sum is
        // shifted. With 44 pixel tiles, column 1 gives 66 px, which is 16896.
        this.game.player.xFixed = col * GameMain.tileWidth + GameMain.tileWidth / 2 << 8;
        this.game.player.level = (byte)row;
        // A zero height offset stands him exactly on the row, not part way into a jump or fall.
        this.game.player.heightOffset = 0;
    }
}
