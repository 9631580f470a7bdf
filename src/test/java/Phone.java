import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Runs the built MIDlet on MicroEmulator's J2SE device, headless and with record stores in memory,
 * the way org.microemu.app.Headless does. Each start loads the game's classes afresh, as a phone
 * does, so the tests reach them by reflection; keys go through the emulator's display to
 * CarromCanvas.keyPressed and keyReleased on the event thread.
 */
class Phone {

    final Common emulator;
    MIDlet midlet;

    Phone() throws Exception {
        emulator = (Common) field(Headless.class, "emulator").get(new Headless());
        emulator.initParams(new ArrayList<>(Arrays.asList("--rms", "memory", "--appclasspath", "target/classes",
                "CarromMIDlet", "--propertiesjad", "target/carrom.jad")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
    }

    /** Starts the MIDlet and waits until its canvas is on the display. */
    Phone start() throws Exception {
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        emulator.initMIDlet(true);
        waitFor("the MIDlet to start", () -> MIDletBridge.getCurrentMIDlet() != before
                && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("CarromMIDlet")
                && get(MIDletBridge.getCurrentMIDlet(), "game") != null);
        midlet = MIDletBridge.getCurrentMIDlet();
        return this;
    }

    /** Ends the MIDlet's frame loop and the MIDlet, so it stops using the processor. */
    void close() {
        if (midlet != null && running()) {
            set(canvas(), "running", false);
            call(midlet, "exitApp");
        }
    }

    boolean running() {
        return MIDletBridge.getCurrentMIDlet() == midlet;
    }

    RecordStoreManager records() {
        return emulator.getRecordStoreManager();
    }

    Object canvas() {
        return get(midlet, "game");
    }

    Object game() {
        return get(canvas(), "game");
    }

    Class<?> type(String name) {
        try {
            return Class.forName(name, true, midlet.getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A static field of a game class, or a field of a game object. */
    Object get(String className, String name) {
        return get(type(className), name);
    }

    int screen() {
        return ((Number) get("CarromCanvas", "screen")).intValue();
    }

    int state() {
        return ((Number) get("CarromManager", "state")).intValue();
    }

    /** A key held down: the emulator repeats it, which CarromCanvas.keyRepeated takes. */
    void hold(int key, int times) throws Exception {
        for (int i = 0; i < times; i++)
            MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyRepeated(key);
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(key);
        settle();
    }

    /** Turns the ring menu to entry i and selects it with 5. */
    void select(int i) throws Exception {
        Object menu = get(canvas(), "menu");
        for (int k = 0; k < 10 && num(get(menu, "selected")) != i; k++)
            press(-4);
        press(53);
    }

    byte[] record(String store, int id) throws Exception {
        return records().openRecordStore(store, false).getRecord(id);
    }

    int records(String store) throws Exception {
        return records().openRecordStore(store, false).getNumRecords();
    }

    /**
     * New game from the main menu (0 single player, 1 two players), with a toss that player one
     * wins. Returns at the toss.
     */
    void newGame(int players) throws Exception {
        waitForScreen(2, 15000);
        toss(3);
        select(0);
        select(players);
        waitForState(8, 5000);
    }

    /** Seeds the toss so that it stops on this octant: 3 (player one starts) or 7. */
    void toss(int octant) {
        long seed = 0;
        while (Math.abs(new Random(seed).nextInt() % 2) != (octant == 3 ? 1 : 0))
            seed++;
        set(get(game(), "_turnOrientation"), "random", new Random(seed));
    }

    /** Waits until it is this turn's (1, 2 or 4) to place the striker, starting the board with 5. */
    void waitForTurn(int turn) throws Exception {
        waitFor("turn " + turn, () -> {
            if (state() == 1)
                press(53);
            return num(get(game(), "_globalTurn")) == turn && num(get(game(), "_shotState")) == 1
                    && (state() == 0 || state() == 11);
        }, 90000);
    }

    /**
     * Places the striker (left presses, 4 held moves it 5 px), aims (each 4 turns the aim 2
     * degrees to the left) and strikes with 5 at the moment the power meter shows the level.
     */
    void shoot(int left, int aimLeft, int level) throws Exception {
        hold(52, left / 5);
        press(52, left % 5);
        press(53);
        press(52, aimLeft);
        press(53);
        boolean[] struck = { false };
        waitFor("power " + level, () -> {
            atFrame(() -> {
                if (num(get(game(), "_powerLevel")) == level) {
                    call(canvas(), "keyPressed", 53);
                    call(canvas(), "keyReleased", 53);
                    struck[0] = true;
                }
            });
            return struck[0];
        });
        assertEquals(level * 10, num(get(game(), "_power")));
        waitFor("the shot", () -> num(get(game(), "_shotState")) != 3);
    }

    /** The shot's replay is over and the next turn waits, or the board is over. */
    void waitForShotEnd() throws Exception {
        waitFor("the shot to end", () -> state() == 2 || state() == 4 || state() == 5
                || num(get(game(), "_shotState")) == 1 && state() != 3 && state() != 10, 20000);
    }

    static int num(Object o) {
        return ((Number) o).intValue();
    }

    int num(Object target, String name) {
        return num(target instanceof String ? get((String) target, name) : get(target, name));
    }

    boolean flag(Object target, String name) {
        return (Boolean) (target instanceof String ? get((String) target, name) : get(target, name));
    }

    void press(int key) throws Exception {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(key);
        settle();
    }

    void press(int key, int times) throws Exception {
        for (int i = 0; i < times; i++)
            press(key);
    }

    interface Step {
        void run() throws Exception;
    }

    /** Runs a step on the event thread between two frames, as the game's own code runs. */
    void atFrame(Step step) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        ((Display) get(midlet, "display")).callSerially(() -> {
            try {
                step.run();
            } catch (Exception e) {
                throw new AssertionError(e);
            } finally {
                done.countDown();
            }
        });
        for (int i = 0; !done.await(50, TimeUnit.MILLISECONDS) && running(); i++)
            if (i == 100)
                throw new AssertionError("the event thread is stuck");
    }

    /** Lets the event thread handle what was posted so far. */
    void settle() throws Exception {
        atFrame(() -> {
        });
    }

    void waitForScreen(int screen, long millis) throws Exception {
        waitFor("screen " + screen + " (now " + screen() + ")", () -> screen() == screen, millis);
    }

    void waitForState(int state, long millis) throws Exception {
        waitFor("state " + state + " (now " + state() + ")", () -> state() == state, millis);
    }

    interface Check {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, Check check) throws Exception {
        waitFor(what, check, 10000);
    }

    static void waitFor(String what, Check check, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    static Field field(Class<?> c, String name) {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new AssertionError("no field " + name + " in " + c);
    }

    static Object get(Object target, String name) {
        try {
            return target instanceof Class ? field((Class<?>) target, name).get(null)
                    : field(target.getClass(), name).get(target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            if (target instanceof Class)
                field((Class<?>) target, name).set(null, value);
            else
                field(target.getClass(), name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static Object call(Object target, String name, Object... args) {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            for (Method m : k.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    try {
                        return m.invoke(target instanceof Class ? null : target, args);
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name + " in " + c);
    }
}
