/*
 * Starts the game MIDlet once in MicroEmulator's headless runner and plays it through the menus,
 * placing figures, turns, fights, the end of a game, sending a score and quitting. Before each
 * key, a test waits until the game thread's stack trace shows it waiting in a known method, so
 * input never races that thread. Results are read from the canvas's grid and marks arrays and from
 * pixels of its buffer. Several tests overwrite the board and the players' scores to set up a
 * fight. ScoreSubmitter's static table carries scores from one test to the next, up to the record
 * store check at the end.
 */
package battlefield;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import scoreserver.ScoreServer;

/**
 * Starts the game as MicroEmulator runs it and drives it as a user does: keys through the canvas,
 * forms and alerts through their items and command listeners. One started MIDlet is shared, so the
 * tests run in name order, each going on from where the one before left the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

    /**
     * Number-pad key codes used as the four directions and fire. ANY is pressed where the game
     * only needs some key, such as the first press of a placement or a turn.
     */
    static final int UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8, LEFT = Canvas.KEY_NUM4,
            RIGHT = Canvas.KEY_NUM6, FIRE = Canvas.KEY_NUM5, ANY = Canvas.KEY_NUM0;
    /**
     * Fully qualified names of the methods the game thread waits in. pollsIn matches them against
     * stack frames, so renaming any of these methods stalls every wait that uses it.
     */
    static final String MENU = "battlefield.GameThread.run", PLACE = "battlefield.HumanPlayer.placeFigures",
            PLAY = "battlefield.HumanPlayer.play", PICK = "battlefield.HumanPlayer.chooseFigure";
    /**
     * Colour of the menu highlight, compared by highlighted after the alpha byte is masked off.
     */
    static final int RED = 0xFF0000;

    /**
     * Shared by all tests and set once in startMidlet.
     */
    static BFMIDlet midlet;
    static BoardCanvas canvas;

    @BeforeClass
    public static void startMidlet() throws Exception {
        // Sends HTTP through a proxy on loopback at ScoreServer.PORT, so the score request reaches
        // ScoreServer once t13 starts it, and gets no answer while it is stopped.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(ScoreServer.PORT));
        // The in-memory record store makes the table start empty. The system class loader lets the
        // MIDlet and this test use the same classes, and so the same static score table.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "battlefield.BFMIDlet"});
        // Waits until MicroEmulator reports a BFMIDlet as current before reading its fields.
        waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof BFMIDlet);
        midlet = (BFMIDlet) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.gameCanvas;
    }

    @Test
    public void t01_startShowsSplashThenMenuWithLoadedTableAndResumeGoesOn() throws Exception {
        // The splash is recognised by the colours of two pixels.
        waitFor("the splash", () -> pixel(64, 64) == 0x282828 && pixel(0, 0) == 0xFFFFFF);
        awaitInput(MENU);
        GameThread game = midlet.gameThread;
        MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
        // Pausing and restarting must go on with the same game thread and canvas, not build new
        // ones.
        access.pauseApp();
        access.startApp();
        assertSame(game, midlet.gameThread);
        assertSame(canvas, midlet.gameCanvas);
        awaitInput(MENU);
        assertTrue(highlighted(0));
        assertSame(canvas, midlet.display.getCurrent());
        // A fresh in-memory store loads as 15 entries, all scoring zero.
        assertEquals(15, ScoreSubmitter.scores.length);
        for (int i = 0; i < 15; i++) {
            assertEquals(0, ScoreSubmitter.scores[i].score);
        }
    }

    @Test
    public void t02_menuWrapsAndOpensRulesAndAbout() throws Exception {
        // UP from box 0 wraps round to box 4, and DOWN from box 4 wraps back to box 0.
        press(MENU, UP);
        assertTrue(highlighted(4));
        press(MENU, DOWN);
        assertTrue(highlighted(0));
        press(MENU, DOWN);
        assertTrue(highlighted(1));
        assertFalse(highlighted(0));
        press(MENU, FIRE);
        // Firing the form's command returns to the canvas with the highlight still on box 1.
        fire(awaitForm("Pravidla hry"));
        waitFor("the menu", () -> midlet.display.getCurrent() == canvas);
        // Two DOWNs from box 1 reach box 3, which opens the second form.
        press(MENU, DOWN);
        press(MENU, DOWN);
        assertTrue(highlighted(3));
        press(MENU, FIRE);
        fire(awaitForm("O programu"));
        waitFor("the menu", () -> midlet.display.getCurrent() == canvas);
        awaitInput(MENU);
    }

    @Test
    public void t03_highScoresScrollUntilFire() throws Exception {
        // The highlight is on box 3 after t02, so UP reaches box 2, the score table.
        press(MENU, UP);
        press(MENU, FIRE);
        waitFor("the score table", () -> pixel(0, 0) == 0x6464FF);
        // FIRE is held down while the test waits, so the table must give way on the press itself,
        // not the release. The test calls keyPressed directly because the game is not waiting in
        // MENU here.
        canvas.keyPressed(FIRE);
        waitFor("the menu", () -> highlighted(2));
        canvas.keyReleased(FIRE);
        awaitInput(MENU);
        // Two UPs bring the highlight back to box 0, where the next test expects it.
        press(MENU, UP);
        press(MENU, UP);
    }

    @Test
    public void t04_gameAgainstPhoneTakesNameFromForm() throws Exception {
        // An empty name becomes NONAME. The human is players[0] on side 1, and the phone is
        // players[1] on side 0.
        startGameAgainstPhone("");
        assertEquals("NONAME", human().name);
        assertEquals(1, human().side);
        assertTrue(phone() instanceof ComputerPlayer);
        assertEquals(0, phone().side);
    }

    @Test
    public void t05_humanPlacesCastleAndTrapInOwnColumns() throws Exception {
        // The first key shows the castle at grid[3][6].
        press(PLACE, ANY);
        assertEquals(6, canvas.grid[3][6]);
        // UP lowers the second index, and the cell it leaves shows code 8.
        press(PLACE, UP);
        assertEquals(6, canvas.grid[3][5]);
        assertEquals(8, canvas.grid[3][6]);
        // A second UP is refused, because the human places only in columns 5 and 6.
        press(PLACE, UP);
        assertEquals(6, canvas.grid[3][5]);
        assertEquals(-1, canvas.grid[3][4]);
        press(PLACE, DOWN);
        press(PLACE, DOWN);
        assertEquals(6, canvas.grid[3][6]);
        // LEFT lowers the first index.
        press(PLACE, LEFT);
        assertEquals(6, canvas.grid[2][6]);
        // FIRE fixes the castle at (2, 6) and brings up the trap at (1, 6).
        press(PLACE, FIRE);
        assertEquals(7, canvas.grid[1][6]);
        press(PLACE, UP);
        // Fixing the trap ends the human's placement. The side then holds a castle, a trap and
        // four each of the other kinds in columns 5 and 6.
        press(PLACE, FIRE);
        awaitInput(PLAY);
        assertEquals(6, canvas.grid[2][6]);
        assertEquals(7, canvas.grid[1][5]);
        assertArrayEquals(new int[] {1, 1, 4, 4, 4}, countFigures(1, 5));
    }

    @Test
    public void t06_phonePlacesCastleTrapAndFigures() {
        // The phone's castle must be in column 0, and only once.
        int castles = 0;
        for (int row = 0; row < 7; row++) {
            castles += canvas.grid[row][0] == 0 ? 1 : 0;
        }
        assertEquals(1, castles);
        assertArrayEquals(new int[] {1, 1, 4, 4, 4}, countFigures(0, 0));
    }

    @Test
    public void t07_humanTurnChecksPickAndTargetThenMoverPays() throws Exception {
        // ANY opens the turn. FIRE after LEFT lands on a cell with no figure of the human's, so
        // nothing is selected and the bar asks for a figure.
        press(PLAY, ANY);
        press(PLAY, LEFT);
        press(PLAY, FIRE);
        assertEquals(-1, canvas.selectedRow);
        assertStatus("Vyber figuru!");
        press(PLAY, RIGHT);
        press(PLAY, FIRE);
        assertEquals(3, canvas.selectedRow);
        press(PLAY, UP);
        press(PLAY, UP);
        // A target two steps away is refused: the selection is dropped and the bar says so.
        press(PLAY, FIRE);
        assertEquals(-1, canvas.selectedRow);
        assertStatus("Neplatny tah!");
        press(PLAY, DOWN);
        press(PLAY, FIRE);
        int figure = canvas.grid[3][5];
        // Scores are set to 100 so that the cost of the move shows as a plain difference.
        human().score = 100;
        phone().score = 100;
        press(PLAY, UP);
        press(PLAY, FIRE);
        waitFor("the move", () -> canvas.grid[3][4] == figure);
        assertEquals(-1, canvas.grid[3][5]);
        // The moved figure's mark is 1, the human's side.
        assertEquals(1, canvas.marks[3][4]);
        // A move costs the mover 5: 100 - 5 = 95. The phone's score is untouched.
        assertEquals(95, human().score);
        assertEquals(100, phone().score);
    }

    @Test
    public void t08_phoneMovesOneOwnFigureOneStep() throws Exception {
        // The snapshot is taken before awaitInput, so the phone's reply is caught between the two.
        int[][] before = copy(canvas.grid);
        awaitInput(PLAY);
        int from = -1, to = -1, changed = 0;
        // Scans all 49 cells, with cell / 7 as the row and cell % 7 as the column. from is a phone
        // figure (code 3–5) that left its cell; to is a cell that was empty or held a human figure
        // (code 6 or more).
        for (int cell = 0; cell < 49; cell++) {
            int was = before[cell / 7][cell % 7], now = canvas.grid[cell / 7][cell % 7];
            if (was != now) {
                changed++;
                if (was >= 3 && was <= 5 && now == -1) {
                    from = cell;
                } else if (was == -1 || was >= 6) {
                    to = cell;
                }
            }
        }
        // Exactly two cells change, one step apart. For example, from = 14, which is (2, 0), and
        // to = 15, which is (2, 1), give |2 - 2| + |0 - 1| = 1.
        assertEquals(2, changed);
        assertEquals(1, Math.abs(from / 7 - to / 7) + Math.abs(from % 7 - to % 7));
        assertEquals(before[from / 7][from % 7], canvas.grid[to / 7][to % 7]);
        // The phone also pays 5 for its move: 100 → 95.
        assertEquals(95, phone().score);
    }

    @Test
    public void t09_fightsFollowTheThreeWayRule() throws Exception {
        // {human's type, phone's type, points, whether the human's attacker wins}
        int[][] fights = {{3, 4, 250, 0}, {3, 5, 350, 1}, {4, 3, 250, 1}, {4, 5, 150, 0}, {5, 3, 350, 0}, {5, 4, 150, 1}};
        // In each fight, human code 6 + type attacks the phone's type from (3, 4) onto (3, 3),
        // with both scores reset to 1000.
        for (int[] f : fights) {
            attack(6 + f[0], f[1]);
            String fight = f[0] + " on " + f[1];
            // The human always pays 5 for the move, so it holds 995, plus the points if it wins.
            // For 3 on 5 that is 995 + 350 = 1345, while the phone stays at 1000.
            assertEquals(fight, f[3] == 1 ? 995 + f[2] : 995, human().score);
            assertEquals(fight, f[3] == 1 ? 1000 : 1000 + f[2], phone().score);
            // The winner's figure ends on (3, 3), the attacker's cell empties, and the mark of the
            // fought cell is cleared to -1.
            assertEquals(fight, f[3] == 1 ? 6 + f[0] : f[1], canvas.grid[3][3]);
            assertEquals(fight, -1, canvas.grid[3][4]);
            assertEquals(fight, -1, canvas.marks[3][3]);
        }
    }

    @Test
    public void t10_trapTakesAttackerAndCostsIt50() throws Exception {
        // Soldier code 9 steps onto the phone's trap (code 1). The 5 for the move plus 50 leave
        // 1000 - 55 = 945; the attacker is gone and the trap stays.
        attack(9, 1);
        assertEquals(945, human().score);
        assertEquals(1000, phone().score);
        assertEquals(-1, canvas.grid[3][4]);
        assertEquals(1, canvas.grid[3][3]);
    }

    @Test
    public void t11_tieLetsBothPickAgain() throws Exception {
        awaitInput(PLAY);
        // Both figures are type 3 and tie, so the game asks for new picks in chooseFigure until
        // the selection clears.
        setPosition(9, 3);
        step(3, 4, UP);
        int picks = 0;
        while (canvas.selectedRow != -1) {
            // Keys are sent only once the thread has settled in chooseFigure.
            if (settled(PICK)) {
                // DOWN, UP, RIGHT, FIRE leave the human on type 4 (code 10), as both outcomes
                // below bear out.
                press(PICK, DOWN);
                press(PICK, UP);
                press(PICK, RIGHT);
                press(PICK, FIRE);
                picks++;
            }
            Thread.sleep(5);
        }
        assertTrue(picks > 0);
        // Type 4 on 3 earns the human 995 + 250. Otherwise the phone's type 5 beat it for 1000 +
        // 150.
        if (canvas.grid[3][3] == 10) {
            assertEquals(995 + 250, human().score);
        } else {
            assertEquals(5, canvas.grid[3][3]);
            assertEquals(1000 + 150, phone().score);
        }
    }

    @Test
    public void t12_phoneTakesItsOnlyLegalMove() throws Exception {
        awaitInput(PLAY);
        // The phone's soldier at (0, 0) is boxed in by its own castle at (1, 0), so (0, 1) is its
        // one free neighbour. Its trap sits far off at (6, 0).
        setBoard(new int[] {6, 6, 6}, new int[] {6, 4, 9}, new int[] {1, 0, 0}, new int[] {0, 0, 3}, new int[] {6, 0, 1});
        // The human steps its soldier from (6, 4) to (5, 4), handing the turn over.
        step(6, 4, LEFT);
        awaitInput(PLAY);
        assertEquals(-1, canvas.grid[0][0]);
        assertEquals(3, canvas.grid[0][1]);
    }

    @Test
    public void t13_castleCaptureWinsAndScoreIsSent() throws Exception {
        // Soldier code 9 takes the phone's castle at (3, 3): 995 + 1000 = 1995, and the game ends
        // with the human as winner.
        attack(9, 0);
        assertTrue(human().won);
        assertFalse(human().active || phone().active);
        assertEquals(1995, human().score);
        awaitInput(MENU);
        assertSame(canvas, midlet.display.getCurrent());
        // The score enters the table only when a key after the game brings up the send form.
        assertEquals(0, ScoreSubmitter.scores[0].score);
        press(MENU, ANY);
        Form form = awaitForm("Odeslat score");
        assertEquals(1995, ScoreSubmitter.scores[0].score);
        assertEquals("NONAME", ScoreSubmitter.scores[0].name);
        assertEquals(0, ScoreSubmitter.scores[1].score);

        ((TextField) form.get(4)).setString("420123456789");
        // Item 4, the number field, is filled while item 3 is empty, so the game answers with the
        // "Chyba!" alert and shows the form again.
        send(form);
        fire(awaitAlert("Chyba!"));
        awaitForm("Odeslat score");

        ((TextField) form.get(3)).setString("sluzba");
        // With item 3 filled, the request goes out through the proxy, but nothing listens yet,
        // giving "Chyba odeslani!".
        send(form);
        fire(awaitAlert("Chyba odeslani!"));
        awaitForm("Odeslat score");

        // With the server up, the send succeeds and the canvas returns. The server holds exactly
        // one entry, in {user, site, score, msisdn} order.
        ScoreServer.start();
        try {
            send(form);
            waitFor("the menu", () -> midlet.display.getCurrent() == canvas);
            assertEquals(1, ScoreServer.accepted.size());
            assertArrayEquals(new String[] {"NONAME", "sluzba", "1995", "420123456789"}, ScoreServer.accepted.get(0));
        } finally {
            ScoreServer.stop();
        }
        awaitInput(MENU);
        assertTrue(highlighted(0));
    }

    @Test
    public void t14_endKeyStopsTwoPlayerGame() throws Exception {
        // Box 0 opens the second menu, and DOWN then FIRE picks the game between two humans, each
        // named on its own form.
        press(MENU, FIRE);
        press(MENU, DOWN);
        press(MENU, FIRE);
        Form first = awaitForm("1. hrac");
        ((TextField) first.get(0)).setString("");
        fire(first);
        Form second = awaitForm("2. hrac");
        ((TextField) second.get(0)).setString("");
        fire(second);
        // Both sides place their figures by keys, one after the other.
        for (int i = 0; i < 2; i++) {
            placeQuickly();
        }
        assertEquals("NONAME", human().name);
        assertEquals("NONAME2", phone().name);
        assertTrue(phone() instanceof HumanPlayer);
        press(PLAY, ANY);
        // The pound key ends the game at once: no one stays active and no one won.
        press(PLAY, Canvas.KEY_POUND);
        assertFalse(human().active || phone().active);
        assertFalse(human().won || phone().won);
        awaitInput(MENU);
        assertTrue(highlighted(0));
    }

    @Test
    public void t15_phoneWithoutFiguresLosesAndLowScoreStaysOut() throws Exception {
        // Fills entries 1 to 14 with 1900 down to 600, below the 1995 kept from t13, so the table
        // is full and its lowest score is 600.
        for (int i = 1; i < 15; i++) {
            ScoreSubmitter.scores[i] = new HighScore(2000 - 100 * i, "Hrac");
        }
        startGameAgainstPhone("Eva");
        placeQuickly();
        awaitInput(PLAY);
        // The phone keeps only its castle at (0, 0) and a cannon at (3, 3). The human's soldier,
        // code 9 at (3, 4), beats the cannon by the 3-on-5 rule, leaving the phone no figure.
        setBoard(new int[] {6, 6, 6}, new int[] {6, 4, 9}, new int[] {3, 4, 9}, new int[] {0, 0, 0}, new int[] {3, 3, 5});
        step(3, 4, UP);
        waitFor("the end", () -> !phone().active);
        // The game thread must still be inside HumanPlayer.play, so the loss is found on the
        // human's move and not at the phone's turn.
        assertTrue("the attack ends the game, before the phone's turn",
                java.util.Arrays.toString(midlet.gameThread.getStackTrace()).contains("HumanPlayer.play"));
        assertTrue(human().won);
        assertFalse(phone().won);
        press(MENU, ANY);
        decline(awaitForm("Odeslat score"));
        // Entry 14 still holding 600 shows that the human's score did not beat the lowest entry.
        assertEquals(600, ScoreSubmitter.scores[14].score);
    }

    @Test
    public void t16_phoneWithoutMovesLoses() throws Exception {
        startGameAgainstPhone("Eva");
        placeQuickly();
        awaitInput(PLAY);
        // The phone's only soldier, at (0, 0), is walled in by its own castle at (1, 0) and trap
        // at (0, 1). After the human's step it has no legal move and loses.
        setBoard(new int[] {6, 6, 6}, new int[] {6, 4, 9}, new int[] {0, 0, 3}, new int[] {1, 0, 0}, new int[] {0, 1, 1});
        step(6, 4, LEFT);
        waitFor("the end", () -> !phone().active);
        assertTrue(human().won);
        assertFalse(phone().won);
        press(MENU, ANY);
        decline(awaitForm("Odeslat score"));
    }

    @Test
    public void t99_quitSavesTableAndDestroysMidletAndAFullerStoreLoadsItsHighest() throws Exception {
        // UP from box 0 wraps to box 4, which quits.
        press(MENU, UP);
        press(MENU, FIRE);
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        // The table was saved as 15 records, each an int score followed by a UTF name.
        RecordStore store = RecordStore.openRecordStore("score", false);
        assertEquals(15, store.getNumRecords());
        boolean found = false;
        for (int id = 1; id <= 15; id++) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
            found |= in.readInt() == 1995 && in.readUTF().equals("NONAME");
        }
        // Adds a 16th record scoring 3000, to show that loading reads every record, sorts them and
        // keeps the highest 15.
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(record);
        out.writeInt(3000);
        out.writeUTF("Eva");
        store.addRecord(record.toByteArray(), 0, record.size());
        store.closeRecordStore();
        assertTrue(found);
        // 3000 tops the table, 1995 moves to second place, and 600 drops out, leaving 700 last.
        ScoreSubmitter.loadScores();
        assertEquals("Eva", ScoreSubmitter.scores[0].name);
        assertEquals(1995, ScoreSubmitter.scores[1].score);
        assertEquals(700, ScoreSubmitter.scores[14].score);
    }

    /**
     * players[0] is the human in both game modes.
     */
    static Player human() {
        return midlet.gameThread.players[0];
    }

    /**
     * players[1] is the phone, or the second human in t14.
     */
    static Player phone() {
        return midlet.gameThread.players[1];
    }

    /** From the main menu, starts a game against the phone under the given name. */
    static void startGameAgainstPhone(String name) throws Exception {
        // FIRE on box 0 opens a second menu whose highlight starts on box 5. FIRE there starts the
        // game against the phone.
        press(MENU, FIRE);
        awaitInput(MENU);
        assertTrue(highlighted(5));
        press(MENU, FIRE);
        Form form = awaitForm("1. hrac");
        ((TextField) form.get(0)).setString(name);
        fire(form);
        awaitInput(PLACE);
    }

    /**
     * Fixes the castle and the trap where they first appear, for whichever side is placing.
     */
    static void placeQuickly() throws Exception {
        press(PLACE, ANY);
        press(PLACE, FIRE);
        press(PLACE, FIRE);
    }

    /** Chooses "ne" on the send form and waits for the menu. */
    static void decline(Form form) throws Exception {
        ((ChoiceGroup) form.get(0)).setSelectedIndex(1, true);
        // The ChoiceGroup change takes effect when the form is confirmed.
        send(form);
        awaitInput(MENU);
        assertSame(canvas, midlet.display.getCurrent());
        assertTrue(highlighted(0));
    }

    /** At the human's turn, has its figure of the given code attack the phone's beside it. */
    static void attack(int humanCode, int phoneCode) throws Exception {
        awaitInput(PLAY);
        setPosition(humanCode, phoneCode);
        // Steps the human's figure UP from (3, 4) onto (3, 3). The fight is over once the
        // selection clears.
        step(3, 4, UP);
        waitFor("the fight", () -> canvas.selectedRow == -1);
    }

    /** Both castles far apart, a spare figure each, the human's figure at (3, 4), the phone's at (3, 3). */
    static void setPosition(int humanCode, int phoneCode) {
        // Puts the human's castle at (6, 6) with a spare soldier at (6, 4), and the phone's castle
        // at (0, 0) with a spare soldier at (0, 2), so neither side runs out of figures in the
        // fight.
        setBoard(new int[] {6, 6, 6}, new int[] {6, 4, 9}, new int[] {0, 0, 0}, new int[] {0, 2, 3},
                new int[] {3, 4, humanCode}, new int[] {3, 3, phoneCode});
        // Resetting both scores to 1000 lets each fight be read as a difference.
        human().score = 1000;
        phone().score = 1000;
    }

    /** Clears the board and sets the given {row, col, code} cells, each hidden from the other side. */
    static void setBoard(int[]... cells) {
        // Empties every cell to -1 in both grid and marks.
        for (int row = 0; row < 7; row++) {
            for (int col = 0; col < 7; col++) {
                canvas.grid[row][col] = -1;
                canvas.marks[row][col] = -1;
            }
        }
        for (int[] cell : cells) {
            canvas.grid[cell[0]][cell[1]] = cell[2];
            // The mark is the side, code / 6: for example, 9 → 1 for the human and 3 → 0 for the
            // phone.
            canvas.marks[cell[0]][cell[1]] = cell[2] / 6;
        }
    }

    /** Plays the human's turn: the figure at (row, col) takes one step by the given key. */
    static void step(int row, int col, int key) throws Exception {
        // Puts the cursor straight on the figure instead of walking it there with keys.
        human().cursorRow = row;
        human().cursorCol = col;
        press(PLAY, ANY);
        press(PLAY, FIRE);
        press(PLAY, key);
        press(PLAY, FIRE);
    }

    /** Counts castle, trap, soldiers, horses and cannons of a side in two columns from the given one. */
    static int[] countFigures(int side, int firstCol) {
        int[] counts = new int[5];
        int total = 0;
        for (int row = 0; row < 7; row++) {
            for (int col = 0; col < 7; col++) {
                // Subtracting side * 6 brings the side's own figures to 0–5. For side 1, code 9 →
                // 3, while phone codes become negative.
                int code = canvas.grid[row][col] - side * 6;
                if (code >= 0 && code < 6) {
                    total++;
                    // Code 2 counts toward the total but has no slot. Codes 3–5 shift down to
                    // slots 2–4.
                    if (col >= firstCol && col < firstCol + 2 && code != 2) {
                        counts[code < 2 ? code : code - 1]++;
                    }
                }
            }
        }
        // The whole side must hold 14 figures, wherever they stand.
        assertEquals(14, total);
        return new int[] {counts[0], counts[1], counts[2], counts[3], counts[4]};
    }

    static int[][] copy(int[][] grid) {
        int[][] copy = new int[7][];
        for (int row = 0; row < 7; row++) {
            // Copies each row, so later changes to the grid leave the snapshot as it was.
            copy[row] = grid[row].clone();
        }
        return copy;
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        // Reads one pixel of the canvas's off-screen buffer, and the mask drops the alpha byte.
        canvas.buffer.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** Whether the menu's red highlight lies on the given box. */
    static boolean highlighted(int box) {
        Box b = canvas.menuButtons[box];
        // Samples the pixel one to the right of the box's left edge, at height top + bottom / 2.
        return pixel(b.left + 1, b.top + b.bottom / 2) == RED;
    }

    /** Compares the status bar with one drawn with the given text in the human's colour. */
    static void assertStatus(String text) {
        Image expected = Image.createImage(128, 128);
        Graphics g = expected.getGraphics();
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        // The bar is the font height plus 4 tall, at the foot of the 128-pixel screen, with text
        // centred at baseline 125.
        int top = 128 - g.getFont().getHeight() - 4;
        g.setColor(human().colorR, human().colorG, human().colorB);
        g.fillRect(0, top, 128, 128 - top);
        g.setColor(0, 0, 0);
        g.drawString(text, 64, 125, Graphics.BASELINE | Graphics.HCENTER);
        int[] want = new int[128 * (128 - top)], got = new int[want.length];
        expected.getRGB(want, 0, 128, 0, top, 128, 128 - top);
        // The game thread clears the key before it draws the answer, so the bar may lag a moment.
        long end = System.currentTimeMillis() + 1000;
        do {
            canvas.buffer.getRGB(got, 0, 128, 0, top, 128, 128 - top);
        } while (!java.util.Arrays.equals(want, got) && System.currentTimeMillis() < end);
        assertArrayEquals(text, want, got);
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 5 ms and fails after 30 s.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(5);
        }
    }

    /** Whether the game thread keeps polling for a key or a form in the given method. */
    static boolean settled(String method) throws InterruptedException {
        // Three samples 10 ms apart must all find the thread in the method, so a thread only
        // passing through is not taken to be waiting.
        for (int sample = 0; sample < 3; sample++) {
            if (!pollsIn(method)) {
                return false;
            }
            Thread.sleep(10);
        }
        return true;
    }

    static boolean pollsIn(String method) {
        // Walks the frames from the top, skipping java.util. and jdk.internal.misc. frames. The
        // first battlefield. frame must be the named method.
        for (StackTraceElement frame : midlet.gameThread.getStackTrace()) {
            String name = frame.getClassName();
            if (name.startsWith("battlefield.")) {
                return method.equals(name + "." + frame.getMethodName());
            }
            // Any other frame above it, such as one in java.lang, means the thread is not waiting
            // for input there.
            if (!name.startsWith("java.util.") && !name.startsWith("jdk.internal.misc.")) {
                return false;
            }
        }
        return false;
    }

    static void awaitInput(String method) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!settled(method)) {
            if (System.currentTimeMillis() > end) {
                // The failure message includes the thread's stack to show where it was instead.
                fail("timed out waiting for input in " + method + ", game thread at "
                        + java.util.Arrays.toString(midlet.gameThread.getStackTrace()));
            }
        }
    }

    /** Presses and releases a key once the game waits for one in the given method. */
    static void press(String method, int key) throws InterruptedException {
        awaitInput(method);
        canvas.keyPressed(key);
        // Waits up to 300 ms for the game thread to take the key, which clears lastKey, before
        // releasing it.
        long end = System.currentTimeMillis() + 300;
        while (canvas.lastKey != 0 && System.currentTimeMillis() < end) {
            Thread.sleep(1);
        }
        canvas.keyReleased(key);
    }

    static Form awaitForm(String title) throws InterruptedException {
        // Both the type and the title of the current screen must match.
        waitFor(title, () -> midlet.display.getCurrent() instanceof Form
                && title.equals(midlet.display.getCurrent().getTitle()));
        return (Form) midlet.display.getCurrent();
    }

    static Alert awaitAlert(String title) throws InterruptedException {
        waitFor(title, () -> midlet.display.getCurrent() instanceof Alert
                && title.equals(midlet.display.getCurrent().getTitle()));
        return (Alert) midlet.display.getCurrent();
    }

    /** Confirms the send form once the game waits on it again. */
    static void send(Form form) throws Exception {
        // The send form is acted on while the thread waits in GameThread.run, so it is fired only
        // then.
        awaitInput(MENU);
        fire(form);
    }

    /** Fires the first command of a form or alert through its command listener. */
    static void fire(Displayable d) throws Exception {
        // getCommands and getCommandListener are not public on Displayable here, so they are
        // reached by reflection.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        commands.setAccessible(true);
        listener.setAccessible(true);
        Command command = (Command) ((Vector) commands.invoke(d)).elementAt(0);
        ((CommandListener) listener.invoke(d)).commandAction(command, d);
    }
}
