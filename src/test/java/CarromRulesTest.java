/*
 * Checks individual game rules on a fresh single-player game in which player one is to shoot. The
 * rules covered are pocketing own coins, the other colour's coins and the queen, the board ending
 * on the last coin, a pocketed striker, piece and wall collisions, the toss, and the save record.
 * Most tests move pieces straight into the top-left pocket in one event-thread step and let the
 * frame loop find them, then read counters on CarromManager and on the game object. The save test
 * fills every field named in SAVED, plus each piece's fields, from a seed; it then saves, clears,
 * loads and compares text dumps.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The rules the jobs rest on, on a single-player game at player one's turn. */
public class CarromRulesTest {

    Phone p;
    /**
     * Read once in setup and used by every test.
     */
    Object game;

    @Before
    public void playerOneToPlay() throws Exception {
        p = new Phone().start();
        p.newGame(0);
        game = p.game();
        p.waitForTurn(1);
    }

    @After
    public void close() {
        p.close();
    }

    boolean whiteIsOwn() {
        return p.num(game, "_strikerSide") == 2;
    }

    Object coin(boolean own, int i) {
        // "own == whiteIsOwn()" chooses white when own is asked for and white is own, or when the
        // other colour is asked for and white is not; otherwise it chooses black.
        return ((Object[]) p.get("CarromManager", own == whiteIsOwn() ? "_coins_white" : "_coins_black"))[i];
    }

    int pocketed(boolean own) {
        return p.num("CarromManager", own == whiteIsOwn() ? "_pocketedWhite" : "_pocketedBlack");
    }

    /** Puts pieces into the top-left pocket in one frame; the frame loop finds them there. */
    void drop(Object... pieces) throws Exception {
        // All the pieces move in one step, so they reach the pocket in the same frame, as they
        // would in a single shot.
        p.atFrame(() -> {
            for (Object piece : pieces)
                Phone.call(piece, "moveTo", 21, 43);
        });
        for (Object piece : pieces)
            Phone.waitFor("the pocket", () -> p.flag(piece, "pocketed"));
        p.settle();
    }

    @Test
    public void legalCoinWrongColourAndTheQueenWithItsCover() throws Exception {
        drop(coin(true, 0));
        assertEquals(1, pocketed(true));
        assertEquals(1, p.num("CarromManager", "_dueCount"));
        // The message is the colour word followed by " coin pocketed".
        assertEquals((whiteIsOwn() ? "White " : "Black ") + " coin pocketed", p.get("CarromManager", "message"));

        // A coin of the other colour raises that colour's counter and _pendingDue but not
        // _dueCount, and it sets the taunt flag.
        drop(coin(false, 0));
        assertEquals(1, pocketed(false));
        assertEquals(1, p.num("CarromManager", "_dueCount"));
        assertEquals(1, p.num("CarromManager", "_pendingDue"));
        assertTrue(p.flag(game, "_showTaunt"));

        Object queen = p.get("CarromManager", "_queen");
        // The queen alone raises _dueCount to 2 but is not yet counted as pocketed.
        drop(queen);
        assertEquals("PLY pocketed Queen", p.get("CarromManager", "message"));
        assertEquals(2, p.num("CarromManager", "_dueCount"));
        assertFalse(p.flag(game, "_queenPocketed"));
        // Covering the queen with an own coin marks it pocketed and covered and gives it to player
        // one.
        drop(coin(true, 1));
        assertTrue(p.flag(game, "_queenPocketed"));
        assertTrue(p.flag(game, "_queenCovered"));
        assertEquals(1, p.num(game, "_queenOwner"));
        assertEquals(2, pocketed(true));
    }

    @Test
    public void lastCoinBeforeTheQueenLosesTheBoard() throws Exception {
        // Eight own coins go in, along with one coin of the other colour.
        for (int i = 0; i < 8; i++)
            drop(coin(true, i));
        drop(coin(false, 0));
        // the queen follows the last coin in the same shot
        drop(coin(true, 8), p.get("CarromManager", "_queen"));
        assertTrue(p.flag(game, "_boardCleared"));
        assertEquals("PLY pocketed Queen", p.get("CarromManager", "message"));
        // A winnerValue of 2 gives the board to player two.
        assertEquals(2, p.num(game, "winnerValue"));
        // five for the queen and one for player one's coin left on the board
        assertEquals(6, p.num(game, "_boardPointsTwo"));
        assertEquals(0, p.num(game, "_boardPointsOne"));
        // Only at state 4 are the board points added to the match totals.
        p.waitForState(4, 5000);
        assertEquals(1, p.num(game, "_boardsTwo"));
        assertEquals(6, p.num(game, "_pointsTwo"));
        p.press(53);
        Phone.waitFor("the second board", () -> p.num(game, "_boardNumber") == 2);
        // The second board opens with turn value 2, the computer.
        assertEquals(2, p.num(game, "_globalTurn"));
    }

    @Test
    public void strikerPocketedReturnsACoinAndPassesTheTurn() throws Exception {
        Object own = coin(true, 0);
        // An own coin is pocketed first, so there is one for the penalty to return.
        p.atFrame(() -> Phone.call(own, "moveTo", 25, 66));
        p.shoot(43, 6, 12);
        Phone.waitFor("the coin", () -> pocketed(true) == 1);
        p.waitForTurn(1);
        Object striker = Phone.get(game, "_pointer");
        // Repeating the same shot with that coin gone leaves only the striker to reach the pocket.
        p.shoot(43, 6, 12);
        Phone.waitFor("the striker in the pocket", () -> p.flag(game, "_dueActive"));
        assertEquals("Due", p.get("CarromManager", "message"));
        Phone.waitFor("the due", () -> p.num(game, "_globalTurn") == 2, 10000);
        // The returned coin leaves the counter at 0 and is no longer pocketed.
        assertEquals(0, pocketed(true));
        assertFalse(p.flag(own, "pocketed"));
        // back on the centre, or on the first free spot one or two coin diameters (8 px) from it
        assertEquals(88, p.num(own, "screenX"), 17);
        assertEquals(110, p.num(own, "screenY"), 17);
    }

    java.lang.reflect.Constructor<?> constructor() {
        // getConstructors lists only public constructors, in no order the API fixes, so the
        // arguments below must fit whichever one comes first; setAccessible lets the call go
        // through when the class itself is not public.
        java.lang.reflect.Constructor<?> c = p.type("Coin").getConstructors()[0];
        c.setAccessible(true);
        return c;
    }

    Object newCoin(int slot, int x, int y) throws Exception {
        // The arguments are the game, a slot byte that differs for every test coin, and the bytes
        // 4 and 1.
        Object c = constructor().newInstance(game, (byte) slot, (byte) 4, (byte) 1);
        Phone.call(c, "moveTo", x, y);
        return c;
    }

    @Test
    public void collisionsBetweenPiecesAndWithTheWalls() throws Exception {
        // Speeds and fl_pos values carry 12 fraction bits, so 100 << 12 is 100 whole units.
        int v = 100 << 12;
        // The two coins are 7 px apart on one row, closer than the 8 px coin diameter.
        Object a = newCoin(5, 60, 100), b = newCoin(6, 67, 100);
        Phone.set(a, "vx", v);
        Phone.set(a, "speed", v);
        // Clearing the hit flag first means that the assert below sees the flag set by this
        // bounce.
        Phone.set(p.type("CarromManager"), "_coinHit", false);
        assertTrue((Boolean) Phone.call(a, "bounceOff", b, 184L));
        // equal coins: the moving one stops and the one at rest takes its speed
        assertTrue(Math.abs(p.num(a, "vx")) < v / 10);
        assertTrue(p.num(b, "vx") > v * 9 / 10);
        assertTrue(p.flag("CarromManager", "_coinHit"));
        assertFalse((Boolean) Phone.call(a, "bounceOff", b, 184L));
        // At 9 px apart the coins do not touch, so no bounce is reported.
        assertFalse((Boolean) Phone.call(newCoin(7, 60, 100), "bounceOff", newCoin(8, 69, 100), 184L));

        Object c = newCoin(9, 17, 100);
        Phone.set(c, "vx", -v);
        // The coin at x 17 moves left; the wall bounce reverses vx to +v and puts x at 15 plus 4,
        // or 19, in fixed point.
        Phone.call(p.type("CarromManager"), "bounceWalls", c, (long) (17 << 12), (long) (100 << 12));
        assertEquals(v, p.num(c, "vx"));
        assertEquals((15 + 4) << 12, p.num(c, "fl_posx"));
    }

    @Test
    public void tossPicksTheStarter() throws Exception {
        // Octant 7 hands the start to the opponent: the computer, turn 2, with one player, or
        // player two, turn 4, with two.
        for (int players = 0; players < 2; players++) {
            p.press(-7);
            p.toss(7);
            p.select(1);
            p.select(players);
            Phone.waitFor("the toss", () -> p.flag(game, "_tossDone"), 20000);
            assertEquals(7, p.num(Phone.get(game, "_turnOrientation"), "stopOctant"));
            assertEquals(players == 0 ? 2 : 4, p.num(game, "_globalTurn"));
            // State 1 must be reached before the next round reopens the menu.
            p.waitForState(1, 10000);
        }
    }

    /**
     * Each entry names an owner and a field: "game" means this test's game object, and any other
     * owner is a class whose static field is used.
     */
    static final String[] SAVED = { "CarromManager.state", "game._globalTurn", "game._shotState", "game._power",
            "CarromManager._pocketedBlack", "CarromManager._pocketedWhite", "CarromManager._coinHit",
            "CarromManager._dueCount", "game._boardNumber", "game._dueActive", "CarromManager._pendingDue",
            "CarromManager._playMode", "game._awaitingTurnAck", "game._shotStarted", "game._replayDone",
            "CarromManager._matchOver", "game._pointsTwo", "game._pointsOne", "game.winnerValue",
            "game._strikerSide", "game._boardsOne", "game._boardsTwo", "game._queenPocketed", "game._queenCovered",
            "game._queenOwner", "game.stateStart", "game.lastTick", "Striker.cacheCount", "game._replayIndex",
            "game._simulating", "game.roundNumber", "game._boardX" };

    Object owner(String spec) {
        String o = spec.substring(0, spec.indexOf('.'));
        return o.equals("game") ? game : p.type(o);
    }

    String name(String spec) {
        return spec.substring(spec.indexOf('.') + 1);
    }

    /** Sets every saved value from seed k: 0 clears them, other seeds give each its own value. */
    void fill(int k) {
        for (int i = 0; i < SAVED.length; i++) {
            Object o = owner(SAVED[i]);
            Class<?> t = Phone.field(o instanceof Class ? (Class<?>) o : o.getClass(), name(SAVED[i])).getType();
            // CarromManager.state gets 10 for any non-zero seed and 0 for seed 0; every other
            // field gets k+i, so with k = 3, game._globalTurn at i = 1 gets 4.
            int v = SAVED[i].equals("CarromManager.state") ? 10 * Math.min(k, 1) : k == 0 ? 0 : k + i;
            // Each value is boxed to the field's type; booleans take k != 0, and a byte cast keeps
            // only the low eight bits.
            Phone.set(o, name(SAVED[i]), t == boolean.class ? (Object) (k != 0) : t == byte.class ? (Object) (byte) v
                    : t == long.class ? (Object) (long) v : (Object) v);
        }
        int n = 0;
        // Pieces are numbered n = 1 to 20, and each field gets k*100 + n*10 + the length of its
        // name; with k = 3, the first piece's fl_posx (7 letters) gets 317.
        for (Object piece : pieces()) {
            n++;
            for (String f : new String[] { "fl_posx", "fl_posy", "angle", "speed", "vx", "vy", "screenX", "screenY" })
                Phone.set(piece, f, k == 0 ? 0 : k * 100 + n * 10 + f.length());
            // Only the even-numbered pieces are marked pocketed, so both values of the flag are
            // saved.
            Phone.set(piece, "pocketed", k != 0 && n % 2 == 0);
            // The cache arrays are filled in place, and cacheY holds cacheX negated so the two
            // arrays differ.
            int[] x = (int[]) Phone.get(piece, "cacheX"), y = (int[]) Phone.get(piece, "cacheY");
            for (int j = 0; j < x.length; j++) {
                x[j] = k == 0 ? 0 : n * 1000 + j;
                y[j] = k == 0 ? 0 : -x[j];
            }
        }
        Phone.set(p.type("CarromManager"), "message", k == 0 ? null : "Due");
    }

    Object[] pieces() {
        // The 20 slots hold nine black coins, nine white coins, the queen and the striker.
        Object[] all = new Object[20];
        System.arraycopy(p.get("CarromManager", "_coins_black"), 0, all, 0, 9);
        System.arraycopy(p.get("CarromManager", "_coins_white"), 0, all, 9, 9);
        all[18] = p.get("CarromManager", "_queen");
        all[19] = Phone.get(game, "_pointer");
        return all;
    }

    String values() {
        StringBuilder b = new StringBuilder();
        for (String spec : SAVED)
            b.append(spec).append('=').append(Phone.get(owner(spec), name(spec))).append('\n');
        for (Object piece : pieces()) {
            for (String f : new String[] { "fl_posx", "fl_posy", "angle", "speed", "vx", "vy", "pocketed", "drawX", "drawY" })
                b.append(Phone.get(piece, f)).append(' ');
            b.append(java.util.Arrays.toString((int[]) Phone.get(piece, "cacheX")))
                    .append(java.util.Arrays.toString((int[]) Phone.get(piece, "cacheY"))).append('\n');
        }
        return b.append(p.get("CarromManager", "message")).toString();
    }

    @Test
    public void saveRecordReadsBackFieldByField() throws Exception {
        p.press(-7); // the frame loop leaves the game alone on the menu
        fill(3);
        // drawX and drawY take the screen values, so they hold known, non-zero values for the
        // comparison.
        for (Object piece : pieces()) {
            Phone.set(piece, "drawX", p.num(piece, "screenX"));
            Phone.set(piece, "drawY", p.num(piece, "screenY"));
        }
        String saved = values();
        assertTrue((Boolean) Phone.call(p.type("RmsManager"), "saveGame"));
        // Seed 0 zeroes every value, so the load must restore each one for the dumps to match.
        fill(0);
        assertTrue((Boolean) Phone.call(p.type("RmsManager"), "loadGame"));
        assertEquals(saved, values());
        // After loading, the game is paused with the menu on screen 2.
        assertTrue(p.flag("CarromManager", "paused"));
        assertEquals(2, p.screen());
    }
}
