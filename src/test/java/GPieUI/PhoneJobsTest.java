package GPieUI;

import static GPieUI.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import core.GameState;
import game.GemGameScreen;

/**
 * The jobs that run across the network: the real MIDlet against the server stand-in and a second
 * player. Job 15 closes the program, so it runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PhoneJobsTest {
	static Opponent opponent;

	@BeforeClass
	public static void startPhone() throws Exception {
		// start returns at once when the phone is already running, so the phone logs in only once
		// for the class.
		start();
	}

	static GemGameScreen game() {
		// Reads the static instance of GemGameScreen; it is null once the hall has released the
		// screen.
		return (GemGameScreen) get(GemGameScreen.class, "instance");
	}

	/** Brings the phone into a new match against a new opponent, whatever screen it is on. */
	static void inMatch() throws Exception {
		if (opponent != null) {
			// Message 29 makes the old opponent leave, so the phone either clears the seat on its
			// table page or returns to the hall.
			opponent.send(29, "");
		}
		// The table page turns 3 and 4 into -2 and -3 once it has cleared the seat.
		await(() -> GameState.screenState == 6 || GameState.matchState < 0);
		opponent = new Opponent("");
		opponent.send(3, "");
		// The opponent sits first, then the phone's 5 key sends 3, putting both at one table;
		// expect polls until the R line arrives.
		key(53);
		opponent.expect("R");
		// A cleared restartPending shows the hall's tick has restarted the game; animating false
		// means the opening reveal is over.
		await(() -> GameState.screenState == -1 && GameState.matchState == 0 && !GameState.restartPending);
		await(() -> get(game(), "animating").equals(false));
	}

	@Test
	public void job01StartLogsInAndShowsTheHall() throws Exception {
		await(() -> GameState.currentUser != null);
		assertEquals("tester", GameState.currentUser.name);
		assertEquals(6, GameState.screenState);
		assertTrue(GameState.hallView instanceof HallView);
		assertSame(canvas, Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent());
	}

	@Test
	public void job02SittingDownOnBothPhonesStartsTheMatch() throws Exception {
		inMatch();
		// Seats pair as 2t and 2t + 1, so XOR with 1 gives the other seat of the table, for
		// example 4 gives 5.
		int other = GameState.seatIndex ^ 1;
		assertEquals(opponent.name, GameState.room.getPlayer(other).name);
		String[] lines = (String[]) get(game(), "opponentLines");
		assertTrue(lines[0].endsWith(opponent.name));
	}

	@Test
	public void job07ItemsCrossTheTable() throws Exception {
		inMatch();
		GemGameScreen game = game();
		// Setting the slots and pressing 2 while holding the lock keeps a tick from running before
		// the key sees the item.
		synchronized (GameState.class) {
			set(game, "itemSlots", new byte[] { 4, 0, 0, 0, 0 });
			set(game, "itemCount", 0);
			set(game, "itemCursor", 0);
			key(50);
		}
		opponent.expect("D\tA\\d+\\d+B14");
		// After the opponent's record A10B13, the phone's power must end at 10.
		opponent.send(28, "A10B13");
		await(() -> get(game, "power").equals(10));
	}

	@Test
	public void job08EmotesFlyBothWays() throws Exception {
		inMatch();
		GemGameScreen game = game();
		// These keys send an emote; the reply A1020 must make the phone show the third of its chat
		// phrases.
		key(-6, -4, -5);
		opponent.expect("D\tA\\d\\d+10");
		opponent.send(28, "A1020");
		String phrase = ((String[]) get(game, "chatPhrases"))[2];
		await(() -> phrase.equals(get(game, "chatText")));
	}

	@Test
	public void job09PowerBarsShowBothPowers() throws Exception {
		inMatch();
		GemGameScreen game = game();
		synchronized (GameState.class) {
			set(game, "power", 57);
		}
		// With power set to 57, the phone's next sync record must read A257B0; the 150 that the
		// opponent sends back must become opponentPower.
		opponent.expect("D\tA257B0");
		opponent.send(28, "A3150B0");
		await(() -> get(game, "opponentPower").equals(150));
	}

	@Test
	public void job10Power200LosesAndTheOpponentWins() throws Exception {
		inMatch();
		synchronized (GameState.class) {
			set(game(), "power", 190);
		}
		// 190 plus the 10 from this record reaches 200, which loses the match (2); the opponent
		// then sees M 1, and the phone stays on the game screen.
		opponent.send(28, "A10B13");
		await(() -> GameState.matchState == 2);
		opponent.expect("M\t1");
		assertEquals(-1, GameState.screenState);
	}

	@Test
	public void job11ForcedExitGoesToTheHallAndTheOpponentSeesFled() throws Exception {
		inMatch();
		int seat = GameState.seatIndex;
		key(-7, -5);
		await(() -> GameState.screenState == 6);
		assertNull(GameState.room.getPlayer(seat));
		opponent.expect("M\t4");

		inMatch();
		// The opponent leaves during a running match, so the phone reaches -3 and its other seat
		// empties.
		opponent.send(29, "");
		await(() -> GameState.matchState == -3);
		assertNull(GameState.room.getPlayer(GameState.seatIndex ^ 1));
	}

	@Test
	public void job12TablePageRaisesHandsAndStartsTheNextMatch() throws Exception {
		inMatch();
		// 26 ends the match with matchState 1 and opens the table page, where each 5 toggles the
		// hand both on the screen and in the room. After the opponent's 17, the next match starts
		// on the same screen object.
		opponent.send(26, "");
		await(() -> GameState.matchState == 1);
		GemGameScreen game = game();
		key(53);
		await(() -> get(game, "handUp").equals(true) && GameState.room.getPlayer(GameState.seatIndex).handRaised);
		key(53);
		await(() -> get(game, "handUp").equals(false) && !GameState.room.getPlayer(GameState.seatIndex).handRaised);
		key(53);
		await(() -> get(game, "handUp").equals(true));
		opponent.send(17, "");
		await(() -> GameState.matchState == 0);
		assertSame(game, game());

		opponent.send(26, "");
		await(() -> GameState.matchState == 1);
		// -7 on the table page returns to the hall, which releases the game screen.
		key(-7);
		await(() -> GameState.screenState == 6);
		await(() -> game() == null);
	}

	@Test
	public void job13SilentOpponentIsDropped() throws Exception {
		inMatch();
		// The opponent stays silent after the start, so the phone reaches -2 and the seat empties.
		await(() -> GameState.matchState == -2);
		assertNull(GameState.room.getPlayer(GameState.seatIndex ^ 1));
		// A match start dealt while the other seat is empty leaves no opponent; the page still ticks.
		GemGameScreen game = game();
		synchronized (GameState.class) {
			game.restartGame();
		}
		await(() -> (Integer) get(game, "frameCounter") > 9);
	}

	@Test
	public void job14RoomChatScrollsInTheStrip() throws Exception {
		// The phone shows the chat as "[sender] : text", then clears it and drops it from the room
		// queue.
		server.chat("系统", "你好");
		await(() -> "[系统] : 你好".equals(GameState.chatMessage));
		await(() -> GameState.chatMessage == null && GameState.room.pollChat() == null);
	}

	@Test
	public void job15AnotherLoginShowsTheErrorPageAndAKeyCloses() throws Exception {
		if (GameState.screenState != -1) {
			inMatch();
		}
		// A second login with the phone's own name must bring up the duplicate-login page; any key
		// then closes the MIDlet because errorType is 1.
		new Opponent("tester");
		await(() -> GameState.screenState == 13);
		assertEquals("您的帐号已经在另外一部手机上登陆！", GameState.errorMessage);
		key(53);
		await(() -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet));
	}
}
