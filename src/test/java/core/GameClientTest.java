/*
 * Checks that GameClient.apply writes each kind of reply line into the static GameState and into
 * the client. It also checks that a request to a port nobody listens on ends with response code
 * 02. Both tests change shared static fields and put them back, so later tests see the defaults.
 */
package core;

import static org.junit.Assert.*;

import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

import GPieUI.Phone;
import core.model.PlayerInfo;
import core.model.Room;

/**
 * The client applying the server's replies, and a request that fails.
 */
public class GameClientTest {
	@Rule
	public TestRule lock = Phone.LOCK;

	@BeforeClass
	public static void startPhone() throws Exception {
		Phone.start();
	}

	@Test
	public void replyItemsGoIntoGameState() throws Exception {
		PlayerInfo user = GameState.currentUser;
		Room room = GameState.room;
		try {
			GameState.room = new Room();
			GameState.incomingData.removeAllElements();
			GameState.restartPending = false;
			GameClient client = Phone.canvas.client;
			client.apply("S\tabc\nU\tann\t1\t3\t40\t5\t70\t0\nI\t3\nP\t2\tbob\t0\t2\t10\t7\t0\t1\nP\t3\nC\tL8\nM\t2\nR\n"
					+ "D\tA15B0\nD\tA16B0\nT\tsys\thello\n");
			assertEquals("ann", GameState.currentUser.name);
			assertEquals(1, GameState.currentUser.gender);
			assertEquals(5, GameState.currentUser.avatar);
			assertEquals(70, GameState.currentUser.experience);
			assertTrue(GameState.online);
			assertEquals(3, GameState.seatIndex);
			assertEquals("bob", GameState.room.evenPlayers[1].name);
			assertTrue(GameState.room.evenPlayers[1].handRaised);
			assertNull(GameState.room.oddPlayers[1]);
			assertEquals("L8", GameState.responseCode);
			assertEquals(2, GameState.matchState);
			assertTrue(GameState.restartPending);
			assertEquals("[A15B0, A16B0]", GameState.incomingData.toString());
			assertEquals("hello", GameState.room.pollChat().text);
			assertEquals("abc", Phone.get(client, "session"));
		} finally {
			GameState.currentUser = user;
			GameState.room = room;
			GameState.incomingData.removeAllElements();
			GameState.restartPending = false;
			GameState.responseCode = "-1";
		}
	}

	@Test
	public void aFailedRequestSets02() throws Exception {
		// Binding port 0 and then closing it yields a port with no listener, so the send has to
		// fail.
		ServerSocket probe = new ServerSocket(0);
		int closedPort = probe.getLocalPort();
		probe.close();
		GameState.responseCode = "-1";
		new GameClient("http://localhost:" + closedPort + "/game", null).send((byte) 5);
		Phone.await(() -> GameState.responseCode.equals("02"));
		GameState.responseCode = "-1";
	}
}
