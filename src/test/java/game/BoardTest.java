/*
 * Drives a GemGameScreen from the phone canvas through its keys, and reads or sets its private
 * fields by reflection: one test per board job, plus the line finder and the sync records. Each
 * test starts from a screen dealt from seed 7. Helpers build a known board, pick cells and step
 * frames until the animation stops, so tests assert on the settled state.
 */
package game;

import static GPieUI.Phone.*;
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

/**
 * The board jobs (3 to 7) and the rules they rest on, on a game screen of the phone's canvas.
 */
public class BoardTest {
	@Rule
	public TestRule lock = LOCK;

	GemGameScreen screen;

	@BeforeClass
	public static void startPhone() throws Exception {
		start();
	}

	@Before
	public void deal() throws Exception {
		screen = newScreen(7);
	}

	/** A board with no line and no productive swap: row r holds (3r + c) % 7 + 1. */
	void plainBoard() {
		// Neighbours differ by 1 along a row and by 3 down a column, modulo 7, so no three alike
		// touch; row 2, for example, reads 7, 1, 2, 3, 4, 5, 6, 7.
		for (int r = 0; r < 8; r++) {
			for (int c = 0; c < 8; c++) {
				screen.board[r][c] = (byte) ((r * 3 + c) % 7 + 1);
			}
		}
		pieces().removeAllElements();
	}

	Vector pieces() {
		return (Vector) get(screen, "pieces");
	}

	void pick(int col, int row) throws Exception {
		set(screen, "cursorX", (byte) col);
		set(screen, "cursorY", (byte) row);
		screen.keyPressed(53);
	}

	void settle() {
		// Steps one frame at a time until animating turns false, giving up after 300 frames, so a
		// stuck animation fails the assert instead of hanging.
		for (int i = 0; i < 300 && get(screen, "animating").equals(true); i++) {
			step(screen, 1);
		}
		assertEquals(false, get(screen, "animating"));
	}

	/** Row 0 holds 1, 1, x, 1: swapping columns 2 and 3 makes a line of three. */
	void lineOnSwap() {
		plainBoard();
		// Row 0 then reads 1, 1, 3, 1, so the swap moves a 1 into column 2 and makes 1, 1, 1.
		screen.board[0][0] = 1;
		screen.board[0][1] = 1;
		screen.board[0][3] = 1;
	}

	void collect(Cell piece) throws Exception {
		lineOnSwap();
		pieces().addElement(piece);
		pick(2, 0);
		pick(3, 0);
		settle();
	}

	byte[][] copy() {
		byte[][] copy = new byte[8][];
		for (int r = 0; r < 8; r++) {
			copy[r] = (byte[]) screen.board[r].clone();
		}
		return copy;
	}

	boolean anyLine() {
		for (byte r = 0; r < 8; r++) {
			for (byte c = 0; c < 8; c++) {
				if (screen.matchChecker.checkLine(r, c, false)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void job03DealHoldsNoLineHasItemPiecesRevealsAndPlaysTheTune() throws Exception {
		int pieceCount = 0;
		// Across two hundred seeds no deal may hold a line, every item piece needs a value from 0
		// to 5 on the board, and at least one deal must place a piece.
		for (int seed = 0; seed < 200; seed++) {
			screen = newScreen(seed);
			assertFalse(anyLine());
			for (int i = 0; i < pieces().size(); i++) {
				Cell piece = (Cell) pieces().elementAt(i);
				assertTrue(piece.value >= 0 && piece.value <= 5 && piece.col < 8 && piece.row < 8);
			}
			pieceCount += pieces().size();
		}
		assertTrue(pieceCount > 0);
		// Key 57 deals again in animState 4, which is still animating after seven frames and done
		// after the eighth.
		screen.keyPressed(57);
		assertEquals((byte) 4, get(screen, "animState"));
		step(screen, 7);
		assertEquals(true, get(screen, "animating"));
		step(screen, 1);
		assertEquals(false, get(screen, "animating"));
		assertNotNull(screen.bgMusic);
	}

	@Test
	public void job04CursorKeysMoveAndWrapAndReverseUnderItem0() throws Exception {
		// The cursor starts at (4, 4): four presses of -4 step x through 5, 6 and 7 and wrap it to
		// 0, then -3 steps back from 0 to 7.
		for (int i = 0; i < 4; i++) {
			screen.keyPressed(-4);
		}
		assertEquals((byte) 0, get(screen, "cursorX"));
		screen.keyPressed(-3);
		assertEquals((byte) 7, get(screen, "cursorX"));
		// Five presses of -1 take y from 4 down through 0 and wrap it to 7; -2 then wraps 7 to 0.
		for (int i = 0; i < 5; i++) {
			screen.keyPressed(-1);
		}
		assertEquals((byte) 7, get(screen, "cursorY"));
		screen.keyPressed(-2);
		assertEquals((byte) 0, get(screen, "cursorY"));
		// With timedState 0 the directions reverse: -4 takes x from 7 to 6 and -1 takes y from 0
		// to 1.
		screen.timedState = 0;
		screen.keyPressed(-4);
		screen.keyPressed(-1);
		assertEquals((byte) 6, get(screen, "cursorX"));
		assertEquals((byte) 1, get(screen, "cursorY"));
	}

	@Test
	public void job05SwapExplodesFallsRefillsAndChainsRaiseTheCombo() throws Exception {
		plainBoard();
		// Row 1 holds 1, 1, x, 1; column 0 holds 7, 1, 7, 7, so the 7 falling into row 1 chains.
		screen.board[1][0] = 1;
		screen.board[1][1] = 1;
		screen.board[1][3] = 1;
		screen.board[0][0] = 7;
		screen.board[2][0] = 7;
		screen.board[3][0] = 7;
		assertFalse(anyLine());
		// Swapping columns 2 and 3 turns row 1 from 1, 1, 6, 1 into 1, 1, 1, 6.
		pick(2, 1);
		pick(3, 1);
		settle();
		for (int r = 0; r < 8; r++) {
			for (int c = 0; c < 8; c++) {
				assertTrue(screen.board[r][c] >= 1 && screen.board[r][c] <= 7);
			}
		}
		// 3 gems at combo 1, then at least 3 at combo 2.
		assertTrue((Integer) get(screen, "power") >= 9);
		assertEquals(0, screen.comboCount);
		assertFalse(anyLine());
	}

	@Test
	public void job05SwapWithoutLineSwapsBackAndEqualOrDiagonalPicksAreRefused() throws Exception {
		plainBoard();
		byte[][] before = copy();
		pick(5, 5);
		pick(6, 5);
		// A swap that makes no line still animates, then trades back, leaving the board unchanged
		// and nothing selected.
		assertEquals(true, get(screen, "animating"));
		settle();
		assertArrayEquals(before, screen.board);
		assertEquals((byte) -1, get(screen, "selX"));

		// With equal values in the two cells that swap is refused, and so is the diagonal pick (6,
		// 6); the first pick stays selected.
		screen.board[5][6] = screen.board[5][5];
		pick(5, 5);
		pick(6, 5);
		pick(6, 6);
		assertEquals(false, get(screen, "animating"));
		assertEquals((byte) 5, get(screen, "selX"));
	}

	@Test
	public void job06CancelPickDealAgainAndDealAgainWithoutProductiveSwap() throws Exception {
		pick(3, 3);
		screen.keyPressed(54);
		assertEquals((byte) -1, get(screen, "selX"));
		byte[][] before = copy();
		screen.keyPressed(57);
		assertFalse(java.util.Arrays.deepEquals(before, screen.board));
		settle();

		plainBoard();
		before = copy();
		// On the plain board no swap makes a line, so findAndSwapMove reports false and changes
		// nothing.
		assertFalse(screen.findAndSwapMove(false));
		assertArrayEquals(before, screen.board);
		// The last falling gem lands on a board without a productive swap.
		Vector falling = (Vector) get(screen, "fallingCells");
		falling.addElement(new Cell((byte) 0, (byte) 0, (byte) -1));
		set(screen, "animating", true);
		set(screen, "animState", (byte) 0);
		set(screen, "scanMinX", (byte) 0);
		set(screen, "scanMinY", (byte) 0);
		set(screen, "scanMaxX", (byte) 7);
		set(screen, "scanMaxY", (byte) 7);
		// With the scan covering the whole board, one frame lands the gem; finding no productive
		// swap, the screen deals again in animState 4.
		step(screen, 1);
		assertEquals((byte) 4, get(screen, "animState"));
		assertFalse(java.util.Arrays.deepEquals(before, screen.board));
	}

	@Test
	public void findAndSwapMoveFindsTheSwapThatMakesALine() throws Exception {
		lineOnSwap();
		byte[][] before = copy();
		// findAndSwapMove finds the swap of columns 2 and 3 and only starts it in animState 2; the
		// three 1s at combo 1 then give at least 3 power.
		assertTrue(screen.findAndSwapMove(true));
		assertArrayEquals(before, screen.board);
		assertEquals((byte) 2, get(screen, "animState"));
		settle();
		assertTrue((Integer) get(screen, "power") >= 3);
	}

	@Test
	public void job07ItemPiecesFillTheBarUpToFiveAndTheBarSwitchesAndDrops() throws Exception {
		// With the bar empty, itemCursor and itemCount sit at -1, and keys 52 and 51 leave them
		// there.
		screen.keyPressed(52);
		screen.keyPressed(51);
		assertEquals(-1, get(screen, "itemCursor"));
		assertEquals(-1, get(screen, "itemCount"));

		// Exploding row 0 collects the piece: its value 3 goes into slot 0, and itemCount, the
		// index of the last slot filled, becomes 0.
		collect(new Cell((byte) 0, (byte) 0, (byte) 3, true));
		assertEquals(0, get(screen, "itemCount"));
		assertEquals(0, get(screen, "itemCursor"));
		assertEquals(3, ((byte[]) get(screen, "itemSlots"))[0]);

		set(screen, "itemSlots", new byte[] { 0, 1, 2, 3, 4 });
		set(screen, "itemCount", 4);
		collect(new Cell((byte) 1, (byte) 0, (byte) 5, true));
		assertEquals(4, get(screen, "itemCount"));
		assertArrayEquals(new byte[] { 0, 1, 2, 3, 4 }, (byte[]) get(screen, "itemSlots"));

		// Key 52 steps the cursor from 0 to 4, and the fifth press wraps it to 0.
		for (int i = 0; i < 4; i++) {
			screen.keyPressed(52);
		}
		assertEquals(4, get(screen, "itemCursor"));
		screen.keyPressed(52);
		assertEquals(0, get(screen, "itemCursor"));
		screen.keyPressed(52);
		// Key 51 drops slot 1, the slots after it move left to 0, 2, 3, 4, and itemCount falls to
		// 3.
		screen.keyPressed(51);
		assertEquals(3, get(screen, "itemCount"));
		assertArrayEquals(new byte[] { 0, 2, 3, 4 }, java.util.Arrays.copyOf((byte[]) get(screen, "itemSlots"), 4));
	}

	@Test
	public void job07ItemsUsedOnTheOwnBoard() throws Exception {
		// Expected power after each item is used from 50: item 2 takes 10 away, item 3 adds 10,
		// and the others leave it.
		int[] powerAfter = { 50, 50, 40, 60, 50, 50 };
		for (byte item = 0; item < 6; item++) {
			screen = newScreen(item);
			set(screen, "itemSlots", new byte[] { item, 0, 0, 0, 0 });
			set(screen, "itemCount", 0);
			set(screen, "itemCursor", 0);
			set(screen, "power", 50);
			screen.keyPressed(49);
			step(screen, 1);
			assertEquals(-1, get(screen, "itemCount"));
			assertEquals(powerAfter[item], get(screen, "power"));
			// Items 0 and 5 set timedState to their own number, item 1 enters animState 2 like a
			// found swap, and item 4 enters the animState 4 of key 57.
			switch (item) {
				case 0:
				case 5:
					assertEquals(item, screen.timedState);
					break;
				case 1:
					assertEquals((byte) 2, get(screen, "animState"));
					break;
				case 4:
					assertEquals((byte) 4, get(screen, "animState"));
					break;
			}
		}
		// Item 5 blocks the board keys.
		screen.keyPressed(-4);
		assertEquals((byte) 4, get(screen, "cursorX"));
	}

	@Test
	public void checkLineFindsRowsAndColumnsMarksThemAndSkipsUndealtCells() {
		plainBoard();
		for (int c = 1; c <= 3; c++) {
			screen.board[2][c] = 5;
		}
		LineFinder finder = screen.matchChecker;
		// Row 2 reads 7, 5, 5, 5, 4; without marking the cells keep their values, and with marking
		// they turn negative.
		assertTrue(finder.checkLine((byte) 2, (byte) 2, false));
		assertEquals(5, screen.board[2][1]);
		assertTrue(finder.checkLine((byte) 2, (byte) 2, true));
		assertArrayEquals(new byte[] { 7, -5, -5, -5, 4 }, java.util.Arrays.copyOf(screen.board[2], 5));
		// A cell already marked still counts and stays marked.
		assertTrue(finder.checkLine((byte) 2, (byte) 1, true));
		assertEquals(-5, screen.board[2][1]);

		for (int r = 4; r <= 6; r++) {
			screen.board[r][6] = 2;
		}
		// Row 3 of column 6 already holds 2 on the plain board, so the line is four long and all
		// four cells get marked.
		assertTrue(finder.checkLine((byte) 5, (byte) 6, true));
		for (int r = 3; r <= 6; r++) {
			assertEquals(-2, screen.board[r][6]);
		}

		for (int c = 0; c < 3; c++) {
			screen.board[7][c] = -99;
		}
		assertFalse(finder.checkLine((byte) 7, (byte) 1, false));
		// A marked cell that is in no line is unmarked.
		screen.board[0][0] = (byte) -screen.board[0][0];
		assertFalse(finder.checkLine((byte) 0, (byte) 0, true));
		assertEquals(1, screen.board[0][0]);
	}

	@Test
	public void findMatchesCollectsOnlyTheRunsThroughTheSwappedGems() {
		// Across a swap that brings 5 and 6 together, each line from cell 1 to 5 holds its value,
		// another, then three of it through the swapped gem: cell 1 is in no line.
		for (int across = 0; across < 2; across++) {
			plainBoard();
			for (int i = 1; i <= 5; i++) {
				for (int k = 0; k < 2; k++) {
					// Position 2 of both lines holds 1 and splits them; elsewhere the first line
					// holds 5 and the second 6, so the runs of three lie at positions 3 to 5.
					byte value = (byte) (i == 2 ? 1 : 5 + k);
					if (across == 0) {
						screen.board[2 + k][i] = value;
					} else {
						screen.board[i][2 + k] = value;
					}
				}
			}
			LineFinder finder = screen.matchChecker;
			// Each triple gives a swapped gem's column, row and value; the six matches are the 5s
			// and 6s at positions 3 to 5.
			assertTrue(finder.findMatches((byte) (3 - across), (byte) (2 + across), (byte) 5, (byte) 3, (byte) 3, (byte) 6));
			assertEquals(6, finder.matches.size());
			for (int m = 0; m < 6; m++) {
				Cell cell = (Cell) finder.matches.elementAt(m);
				assertTrue(across == 0 ? cell.col != 1 : cell.row != 1);
			}
		}
	}

	@Test
	public void syncRecordsAreBuiltAndParsed() throws Exception {
		set(screen, "power", 57);
		((Vector) get(screen, "outgoingEmotes")).addElement("1");
		((Vector) get(screen, "usedItemCodes")).addElement("3");
		((Vector) get(screen, "usedItemCodes")).addElement("1");
		// The two records differ because the first build empties the queued emote and item codes,
		// and the second still carries power 57.
		assertEquals("A2571231", call(screen, "buildSyncData"));
		assertEquals("A257B0", call(screen, "buildSyncData"));

		Vector items = (Vector) get(screen, "pendingItemCodes");
		Vector emotes = (Vector) get(screen, "incomingEmotes");
		core.GameState.incomingData.addElement("A210B13A21520");
		call(screen, "processIncomingData");
		assertEquals(15, screen.opponentPower);
		assertEquals("[3]", items.toString());
		assertEquals("[2]", emotes.toString());
		// A malformed power field stops the parse; an emote past the phrases is dropped.
		core.GameState.incomingData.addElement("A2x5B0");
		core.GameState.incomingData.addElement("A1590");
		call(screen, "processIncomingData");
		assertEquals(5, screen.opponentPower);
		assertEquals("[2]", emotes.toString());
		assertEquals(0, core.GameState.incomingData.size());
	}
}
