/*
 * Drives the whole MIDlet through Phone, one scenario per test, each on a fresh start. The
 * scenarios cover launch and demo counting, single-player and two-player play, a board and match
 * ending, pause, saving on exit and restoring, options, help, scores, about and exit. Tests inject
 * key presses and read or set game fields by reflection, and they wait on screen, state and turn
 * values rather than on fixed delays. The helpers read the coin arrays held as statics on
 * CarromManager, and use the striker side to pick player one's colour. The close hook stops the
 * MIDlet after every test, so no frame loop is left running into the next one.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/** One test a job, each on a freshly started MIDlet. */
public class CarromJobsTest {

    /**
     * The emulator for the current test; it stays null until the test creates it.
     */
    Phone p;

    @After
    public void close() {
        // A test that fails before assigning p leaves it null, so there is nothing to stop.
        if (p != null)
            p.close();
    }

    Object[] coins(String colour) {
        // A static array of coin objects for one colour, found by appending the colour to
        // "_coins_".
        return (Object[]) p.get("CarromManager", "_coins_" + colour);
    }

    /** The player's own colour on turn 1, as Coin.pocket judges it. */
    Object[] own() {
        // A striker side of 1 makes black player one's colour, and any other value makes it white;
        // the single-player test picks its pocket counter the same way.
        return coins(p.num(p.game(), "_strikerSide") == 1 ? "black" : "white");
    }

    Object firstOnBoard(Object[] coins) {
        // Scans in array order and returns the first coin not pocketed, so repeated calls give the
        // same coin until that coin is pocketed.
        for (Object c : coins)
            if (!p.flag(c, "pocketed"))
                return c;
        // If every coin of the colour is pocketed, the test fails here rather than receiving null.
        throw new AssertionError("no coin left");
    }

    String positions() {
        // Writes fl_posx,fl_posy for every black coin and then every white coin, each pair
        // followed by a space; comparing two of these strings shows whether any coin moved. The
        // queen and the striker are not included.
        StringBuilder b = new StringBuilder();
        for (String colour : new String[] { "black", "white" })
            for (Object c : coins(colour))
                b.append(p.num(c, "fl_posx")).append(',').append(p.num(c, "fl_posy")).append(' ');
        return b.toString();
    }

    /** A coin put in line with the top-left pocket, where a full shot from the left end sends it. */
    void pocketWithShot(Object coin) throws Exception {
        // The coin is placed on the event thread between frames, as the game's own code runs, so
        // the loop never sees it mid-move.
        p.atFrame(() -> Phone.call(coin, "moveTo", 25, 66));
        // Following Phone.shoot: the striker moves 43 px left (8 held repeats of 5 px, then 3
        // single presses), the aim turns 6 presses, or 12 degrees, to the left, and the strike
        // lands at power level 12, so _power must read 120.
        p.shoot(43, 6, 12);
        p.waitForShotEnd();
    }

    @Test
    public void startShowsLoadingSplashAndTitleThenTheRingMenuAndCountsTheLaunch() throws Exception {
        p = new Phone().start();
        List<Integer> screens = new ArrayList<>();
        // Records each new screen value in the order seen, polling every 20 ms for up to 15 s
        // until screen 2; a screen shown for less than one poll can be missed.
        Phone.waitFor("the menu", () -> {
            int s = p.screen();
            if (screens.isEmpty() || screens.get(screens.size() - 1) != s)
                screens.add(s);
            return s == 2;
        }, 15000);
        // The loader's progress counter must already be at 20 when the menu appears.
        assertEquals(20, p.num(p.canvas(), "loadProgress"));
        // Only the run from the first 25 onward is compared, because what shows before it depends
        // on when polling began; if 25 never appeared, indexOf gives -1 and subList throws, which
        // also fails the test.
        assertEquals("[25, 3, 2]", screens.subList(screens.indexOf(25), screens.size()).toString());
        // The ring menu now on screen must hold the main menu entries, compared element by
        // element.
        assertArrayEquals((String[]) p.get("CarromCanvas", "mainMenuItems"),
                (String[]) Phone.get(Phone.get(p.canvas(), "menu"), "options"));
        // A first launch leaves a one-byte counter of 1 in record 1 of licensedb.
        assertArrayEquals(new byte[] { 1 }, p.record("licensedb", 1));
    }

    @Test
    public void demoExpiresOnceTheLaunchCounterIsAtThree() throws Exception {
        // The Phone is built without being started, so the record store can be seeded first.
        p = new Phone();
        // A counter of 3 already stored makes this launch the one that expires.
        p.records().openRecordStore("licensedb", true).addRecord(new byte[] { 3 }, 0, 1);
        p.start();
        p.waitForScreen(18, 15000);
        // The expired panel is drawn: its title bar spans the top 18 rows, not a blank background.
        Image shot = Image.createImage(176, 208);
        p.atFrame(() -> Phone.call(p.canvas(), "paint", shot.getGraphics()));
        // With a scan length of 176, row y starts at index y*176 and its right-most pixel sits at
        // y*176+175.
        int[] bar = new int[176 * 18];
        shot.getRGB(bar, 0, 176, 0, 0, 176, 18);
        for (int y = 0; y < 18; y++) {
            // The alpha byte is masked off, and both edge columns of all 18 rows must carry the
            // bar colour.
            assertEquals(0x734700, bar[y * 176] & 0xffffff);
            assertEquals(0x734700, bar[y * 176 + 175] & 0xffffff);
        }
        // The expired MIDlet leaves by itself, without any key press.
        Phone.waitFor("the MIDlet to exit", () -> !p.running());
        // The counter stays at 3 and is not raised by the expired launch.
        assertArrayEquals(new byte[] { 3 }, p.record("licensedb", 1));
    }

    @Test
    public void singlePlayerTossBoardShotPocketAndComputerShot() throws Exception {
        p = new Phone().start();
        p.newGame(0);
        Object game = p.game();
        // The toss animation is tracked through its done flag, with up to 20 s allowed.
        Phone.waitFor("the toss", () -> p.flag(game, "_tossDone"), 20000);
        Object toss = Phone.get(game, "_turnOrientation");
        // Phone.toss seeded the stop at octant 3, which gives the first turn, turn value 1, to
        // player one.
        assertEquals(3, p.num(toss, "stopOctant"));
        assertEquals(1, p.num(game, "_globalTurn"));
        p.waitForState(1, 10000);
        assertEquals(1, p.num(game, "_boardNumber"));
        // The start layout is point-symmetric about the queen: each coin has one facing it.
        String layout = " " + positions();
        Object queen = p.get("CarromManager", "_queen");
        // Each coin's mirror through the queen, 2q - c on both axes, must be some coin's position;
        // for example, with the queen at 88,110, a coin at 80,110 needs a partner at 96,110.
        for (String colour : new String[] { "black", "white" })
            for (Object c : coins(colour))
                assertTrue(layout.contains(" " + (2 * p.num(queen, "fl_posx") - p.num(c, "fl_posx")) + ","
                        + (2 * p.num(queen, "fl_posy") - p.num(c, "fl_posy")) + " "));
        // waitForTurn presses 5 while the state is 1, which starts the board.
        p.waitForTurn(1);

        Object striker = Phone.get(game, "_pointer");
        int x = p.num(striker, "screenX");
        // Three presses of 6 move the striker 3 px right, one pixel per press, and three presses
        // of 4 bring it back, so later shots start from the same place.
        p.press(54, 3);
        assertEquals(x + 3, p.num(striker, "screenX"));
        p.press(52, 3);

        Object coin = firstOnBoard(own());
        String before = positions();
        // The counter is read before the shot so the test can require exactly one more after it.
        int pocketed = p.num("CarromManager", p.num(game, "_strikerSide") == 1 ? "_pocketedBlack" : "_pocketedWhite");
        pocketWithShot(coin);
        // Some coin must have moved.
        assertNotEquals(before, positions());
        assertTrue(p.flag(coin, "pocketed"));
        assertEquals(pocketed + 1, p.num("CarromManager", p.num(game, "_strikerSide") == 1 ? "_pocketedBlack" : "_pocketedWhite"));

        // The legal pocket keeps the turn; a soft shot then hands it to the computer, which shoots.
        p.waitForTurn(1);
        // No move, no aim and power level 1 make a soft shot, which passes the turn to the
        // computer, turn value 2.
        p.shoot(0, 0, 1);
        // Waits up to 30 s for turn 2 to coincide with shot state 5.
        Phone.waitFor("the computer's shot", () -> p.num(game, "_globalTurn") == 2 && p.num(game, "_shotState") == 5, 30000);
        p.waitForTurn(1);
    }

    @Test
    public void twoPlayersTakeTurns() throws Exception {
        p = new Phone().start();
        p.newGame(1);
        Object game = p.game();
        Phone.waitFor("the toss", () -> p.flag(game, "_tossDone"), 20000);
        // The same seeded toss, so player one starts here too.
        assertEquals(1, p.num(game, "_globalTurn"));
        p.waitForTurn(1);
        p.shoot(0, 0, 1);
        // In two-player mode the second player's turn value is 4, not the computer's 2.
        p.waitForTurn(4);
        // player two shoots from the same baseline
        assertEquals(162, p.num(Phone.get(game, "_pointer"), "screenY"));
        p.shoot(0, 0, 1);
        p.waitForTurn(1);
    }

    @Test
    public void boardEndThenMatchEndShowTheResultsAndStoreAScoreRow() throws Exception {
        p = new Phone().start();
        p.newGame(0);
        p.waitForTurn(1);
        // The match is started with the Continue menu's New Game, which leaves the game paused.
        p.press(-7);
        p.toss(3);
        p.select(1);
        p.select(0);
        // State 8 is where each new game is reached before the toss.
        p.waitForState(8, 5000);
        Object game = p.game();
        p.waitForTurn(1);
        boolean white = p.num(game, "_strikerSide") == 2;
        Object[] mine = own();
        // Every change is made in one event-thread step, so no frame runs on a half-set board:
        // eight own coins and the queen are pocketed, the queen is covered by player one, and
        // player one has 15 points.
        p.atFrame(() -> {
            // Eight coins and the queen, covered by player one, are in: the last coin wins.
            Phone.set(p.type("CarromManager"), white ? "_pocketedWhite" : "_pocketedBlack", (byte) 8);
            // Index 0 is skipped, because that coin stays on the board for the final shot.
            for (int i = 1; i < 9; i++)
                Phone.set(mine[i], "pocketed", true);
            Phone.set(p.get("CarromManager", "_queen"), "pocketed", true);
            Phone.set(game, "_queenPocketed", true);
            Phone.set(game, "_queenCovered", true);
            Phone.set(game, "_queenOwner", (byte) 1);
            Phone.set(game, "_pointsOne", (byte) 15);
        });
        pocketWithShot(mine[0]);
        p.waitForState(4, 10000);
        assertEquals(1, p.num(game, "winnerValue"));
        // 15 and the board's 14 make exactly 29, which wins the match
        assertEquals(29, p.num(game, "_pointsOne"));
        // One score row is written at the match end; bytes 0, 2 and 3 are checked.
        assertEquals(1, p.records("tempScore"));
        byte[] row = p.record("tempScore", 1);
        assertEquals(1, row[0]);
        assertEquals(29, row[2]);
        assertEquals(1, row[3]);
        // Pressing 5 moves from the board result, state 4, to state 5, where the match winner is
        // set.
        p.press(53);
        p.waitForState(5, 5000);
        assertEquals(1, p.num(game, "_matchWinner"));
        p.press(53);
        p.waitForScreen(2, 5000);
        // On the main menu after the match, Exit opens the exit dialog.
        p.select(5);
        // Screen 16 is the exit dialog.
        assertEquals(16, p.screen());
    }

    @Test
    public void pauseAndContinue() throws Exception {
        p = new Phone().start();
        p.newGame(0);
        Object game = p.game();
        p.waitForTurn(1);
        String board = positions();
        p.press(-7);
        // Screen 2 again, now showing the continue menu with the game paused.
        assertEquals(2, p.screen());
        assertTrue(p.flag("CarromManager", "paused"));
        assertArrayEquals((String[]) p.get("CarromCanvas", "continueMenuItems"),
                (String[]) Phone.get(Phone.get(p.canvas(), "menu"), "options"));
        p.select(0);
        // Continue goes back to screen 5, the screen shown during play.
        assertEquals(5, p.screen());
        assertFalse(p.flag("CarromManager", "paused"));
        // No coin moved while the game was paused.
        assertEquals(board, positions());
        Object striker = Phone.get(game, "_pointer");
        int x = p.num(striker, "screenX");
        // One press of 6 moves the striker one pixel, so keys reach play again.
        p.press(54);
        assertEquals(x + 1, p.num(striker, "screenX"));
    }

    @Test
    public void exitSavesTheGameAndRestoreBringsItBack() throws Exception {
        p = new Phone().start();
        p.newGame(0);
        Object saved = p.game();
        p.waitForTurn(1);
        // Pocketing one own coin first makes the saved counters and positions differ from the
        // start layout.
        pocketWithShot(firstOnBoard(own()));
        p.waitForTurn(1);
        // A non-zero score of 7 must survive the save.
        p.atFrame(() -> Phone.set(saved, "_pointsOne", (byte) 7));
        String board = positions();
        int black = p.num("CarromManager", "_pocketedBlack"), white = p.num("CarromManager", "_pocketedWhite");
        int side = p.num(saved, "_strikerSide");
        p.press(-7);
        // Entry 6 of the continue menu opens the exit dialog, and -6 confirms it.
        p.select(6);
        assertEquals(16, p.screen());
        p.press(-6);
        Phone.waitFor("the MIDlet to exit", () -> !p.running());

        // The same Phone restarts; the test relies on this emulator's in-memory stores lasting
        // across the restart.
        p.start().waitForScreen(2, 15000);
        assertArrayEquals((String[]) p.get("CarromCanvas", "restoreMenuItems"),
                (String[]) Phone.get(Phone.get(p.canvas(), "menu"), "options"));
        // Entry 1 of the restore menu brings the saved game back.
        p.select(1);
        assertEquals(5, p.screen());
        // The game object is fetched again after the restore and not reused from before the exit.
        Object game = p.game();
        assertEquals(board, positions());
        assertEquals(1, p.num(game, "_globalTurn"));
        assertEquals(7, p.num(game, "_pointsOne"));
        assertEquals(side, p.num(game, "_strikerSide"));
        assertEquals(black, p.num("CarromManager", "_pocketedBlack"));
        assertEquals(white, p.num("CarromManager", "_pocketedWhite"));
        // The play mode read back for this single-player game is 1.
        assertEquals(1, p.num("CarromManager", "_playMode"));
        p.waitForTurn(1);
        p.shoot(0, 0, 1);
        // The restored game still hands the turn to the computer after a soft shot.
        Phone.waitFor("the computer's turn", () -> p.num(game, "_globalTurn") == 2, 15000);
    }

    @Test
    public void optionsToggleSoundAndBacklightAndTakeNames() throws Exception {
        p = new Phone().start();
        p.waitForScreen(2, 15000);
        p.select(1);
        assertEquals(6, p.screen());
        // Record 1 of optdb holds two bytes, sound then backlight; this turns sound off.
        p.select(0);
        assertFalse(p.flag("SoundManager", "soundEnabled"));
        assertArrayEquals(new byte[] { 0, 0 }, p.record("optdb", 1));
        // The first press turns the backlight on, and the second press turns it back off.
        p.select(1);
        assertTrue(p.flag("SoundManager", "backlightEnabled"));
        assertArrayEquals(new byte[] { 0, 1 }, p.record("optdb", 1));
        p.select(1);
        assertArrayEquals(new byte[] { 0, 0 }, p.record("optdb", 1));

        // Entry 2 opens the player one name screen, screen 17.
        p.select(2);
        assertEquals(17, p.screen());
        p.press(53); // past the instructions
        p.press(-7, 3); // clear "PLY"
        p.press(-6); // Done refuses an empty name
        assertEquals(17, p.screen());
        p.press(-4, 3); // D
        p.press(53, 5); // at most four letters
        p.press(-6);
        assertEquals(6, p.screen());
        assertEquals("DDDD", p.get("CarromManager", "_playerOneName"));
        assertEquals("DDDD", new String(p.record("pndb", 1)));

        // Entry 3 edits the second player's name, starting from the stored value.
        p.select(3);
        p.press(53);
        p.press(-7); // the stored "PTWO" less its last letter
        p.press(-2); // I, one row down
        p.press(53);
        p.press(-6);
        // Only the last letter changed, because one delete was followed by one pick.
        assertEquals("PTWL", p.get("CarromManager", "_playerTwoName"));
        assertEquals("PTWL", new String(p.record("pndb", 2)));

        // During a game the first name also becomes player one's playing label.
        p.press(-7);
        p.newGame(0);
        p.waitForTurn(1);
        // Player two's label is kept so the test can show that only player one's label changes.
        Object two = p.get("CarromManager", "_defaultPlayerTwoName");
        p.press(-7);
        // From the continue menu, entry 2 opens options and its entry 2 opens player one's name; 5
        // passes the instructions, -7 deletes a letter, and -6 saves DDD.
        p.select(2);
        p.select(2);
        p.press(53);
        p.press(-7);
        p.press(-6);
        assertEquals("DDD", p.get("CarromManager", "_defaultPlayerOneName"));
        assertEquals(two, p.get("CarromManager", "_defaultPlayerTwoName"));
    }

    @Test
    public void helpPagesOpenAndScroll() throws Exception {
        p = new Phone().start();
        p.waitForScreen(2, 15000);
        p.select(2);
        assertEquals(7, p.screen());
        // Each pair holds the help entry to select and the screen it must open.
        int[][] pages = { { 0, 12 }, { 1, 13 }, { 2, 14 } };
        for (int[] page : pages) {
            p.select(page[0]);
            assertEquals(page[1], p.screen());
            // One press of -2 lowers scrollY below 38, and one press of -1 brings it back to 38.
            p.press(-2);
            assertTrue(p.num(p.canvas(), "scrollY") < 38);
            p.press(-1);
            assertEquals(38, p.num(p.canvas(), "scrollY"));
            // Only help screen 13 has the sub-pages 20 and 21, reached with -4 and left again with
            // -3.
            if (page[1] == 13) {
                p.press(-4);
                assertEquals(20, p.screen());
                p.press(-4);
                assertEquals(21, p.screen());
                p.press(-3);
                assertEquals(20, p.screen());
            }
            p.press(-7);
            assertEquals(7, p.screen());
        }
    }

    @Test
    public void scoresShowNoneThenTheBoardsAndScroll() throws Exception {
        p = new Phone().start();
        p.waitForScreen(2, 15000);
        p.select(3);
        assertEquals(11, p.screen());
        // No match has ended yet, so no score rows exist.
        assertEquals(0, ((byte[][]) Phone.get(p.canvas(), "scoreRows")).length);
        p.press(-7);

        p.newGame(0);
        p.waitForTurn(1);
        // Nine calls each store a score row from the game in progress, made directly on the test
        // thread.
        for (int i = 0; i < 9; i++)
            Phone.call(p.type("RmsManager"), "saveTempScore");
        p.press(-7);
        // On the continue menu the scores entry is at index 4, where the main menu uses index 3.
        p.select(4);
        assertEquals(11, p.screen());
        // eight rows show at once, so nine scroll by one
        assertEquals(9, ((byte[][]) Phone.get(p.canvas(), "scoreRows")).length);
        p.press(-2);
        assertEquals(1, p.num(p.canvas(), "scp"));
        p.press(-2);
        assertEquals(1, p.num(p.canvas(), "scp"));
        p.press(-1);
        assertEquals(0, p.num(p.canvas(), "scp"));
    }

    @Test
    public void aboutShowsTheVersionFromTheJad() throws Exception {
        p = new Phone().start();
        p.waitForScreen(2, 15000);
        p.select(4);
        assertEquals(15, p.screen());
        // Polls until the logo image field is set, for up to the default 10 s.
        Phone.waitFor("the about screen", () -> Phone.get(p.canvas(), "logoImage") != null);
        // The version comes from the JAD that the emulator was given.
        assertEquals("1.0.0", Phone.get(p.canvas(), "version"));
        p.press(-7);
        assertEquals(2, p.screen());
        // Leaving the about screen drops the logo reference.
        assertNull(Phone.get(p.canvas(), "logoImage"));
    }

    @Test
    public void exitNoReturnsYesEnds() throws Exception {
        p = new Phone().start();
        p.waitForScreen(2, 15000);
        p.select(5);
        assertEquals(16, p.screen());
        // Pressing -7 dismisses the dialog, and the MIDlet keeps running.
        p.press(-7);
        assertEquals(2, p.screen());
        assertTrue(p.running());
        p.select(5);
        p.press(-6);
        Phone.waitFor("the MIDlet to exit", () -> !p.running());
        // After a normal exit, record 1 of licensedb still exists.
        assertNotNull(p.record("licensedb", 1));
    }
}
