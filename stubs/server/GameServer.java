package server;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import core.model.PlayerInfo;
import core.model.Room;

/**
 * Stand-in for the game server (Java SE, on this machine): a plain stand-in that lets the phones
 * play. It keeps the logins, the room's tables of two seats and the matches, and speaks the
 * protocol of core.GameClient. Each line typed on its standard input goes to every logged-in
 * player as room chat.
 * <p>
 * Usage: java server.GameServer [port] (default 8080, that of the manifest's Server-URL).
 */
public class GameServer implements HttpHandler {
	/** A seated player silent this long is dropped. */
	private long dropMillis;
	private Hashtable sessions = new Hashtable();
	private Hashtable sessionsByName = new Hashtable();
	private Session[] seats = new Session[Room.TABLE_COUNT * 2];
	private int logins;

	static class Session {
		String id;
		PlayerInfo info = new PlayerInfo();
		int seat = -1;
		long lastSeen;
		/** Logged in again elsewhere: every request gets 07. */
		boolean replaced;
		/** Lines for this player's next reply. */
		Vector pending = new Vector();
	}

	public GameServer(long dropMillis) {
		this.dropMillis = dropMillis;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		GameServer server = new GameServer(10000);
		server.start(port);
		System.out.println("Game server stand-in on port " + port + "; type a line to send room chat.");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			server.chat("系统", line);
		}
	}

	public void start(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		http.createContext("/", this);
		http.start();
	}

	public void handle(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			body.write(buffer, 0, n);
		}
		byte[] reply = answer(new String(body.toByteArray(), "UTF-8")).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	/**
	 * Answers one request: the message type, the session and the payload, one a line.
	 */
	synchronized String answer(String request) {
		String[] lines = request.split("\n", 3);
		int type = Integer.parseInt(lines[0]);
		String payload = lines[2];
		dropSilentPlayers();
		if (type == 1) {
			return login(payload);
		}
		Session session = (Session) sessions.get(lines[1]);
		if (session == null) {
			return "C\t02\n";
		}
		if (session.replaced) {
			return "C\t07\n";
		}
		session.lastSeen = System.currentTimeMillis();
		Session opponent = session.seat < 0 ? null : seats[session.seat ^ 1];
		switch (type) {
			case 3:
				if (session.seat < 0) {
					for (int seat = 0; seat < seats.length && session.seat < 0; seat++) {
						if (seats[seat] == null) {
							seats[seat] = session;
							session.seat = seat;
						}
					}
				}
				session.info.handRaised = true;
				session.pending.addElement("I\t" + session.seat);
				startMatch(session.seat);
				break;
			case 17:
			case 18:
				if (session.seat >= 0) {
					session.info.handRaised = type == 17;
					session.pending.addElement(type == 17 ? "C\tL8" : "C\tL9");
					startMatch(session.seat);
				}
				break;
			case 26:
				session.pending.addElement("M\t2");
				if (opponent != null) {
					opponent.pending.addElement("M\t1");
				}
				break;
			case 28:
				if (opponent != null && payload.length() > 0) {
					opponent.pending.addElement("D\t" + payload);
				}
				break;
			case 29:
				leaveSeat(session, "4");
				session.pending.addElement("C\tL16");
				break;
			default:
				break;
		}
		return reply(session);
	}

	private String login(String name) {
		logins++;
		Session session = new Session();
		session.id = logins + "-" + Long.toString(System.nanoTime(), 36);
		if (name.length() == 0) {
			name = "游客" + logins;
		}
		Session older = (Session) sessionsByName.get(name);
		if (older != null) {
			older.replaced = true;
			leaveSeat(older, "3");
		}
		session.info.name = name;
		session.info.level = 1;
		session.info.avatar = (byte) (logins % 16);
		session.lastSeen = System.currentTimeMillis();
		sessions.put(session.id, session);
		sessionsByName.put(name, session);
		return "S\t" + session.id + "\nU\t" + fields(session.info) + "\n";
	}

	/**
	 * A table whose two seated players both have their hands up starts a match.
	 */
	private void startMatch(int seat) {
		Session first = seats[seat & ~1];
		Session second = seats[seat | 1];
		if (first != null && second != null && first.info.handRaised && second.info.handRaised) {
			first.info.handRaised = false;
			second.info.handRaised = false;
			first.pending.addElement("R");
			second.pending.addElement("R");
		}
	}

	/**
	 * Frees the session's seat; the opponent gets match state opponentState.
	 */
	private void leaveSeat(Session session, String opponentState) {
		if (session.seat < 0) {
			return;
		}
		seats[session.seat] = null;
		Session opponent = seats[session.seat ^ 1];
		if (opponent != null) {
			opponent.pending.addElement("M\t" + opponentState);
		}
		session.info.handRaised = false;
		session.seat = -1;
	}

	private void dropSilentPlayers() {
		long now = System.currentTimeMillis();
		for (int seat = 0; seat < seats.length; seat++) {
			if (seats[seat] != null && now - seats[seat].lastSeen > dropMillis) {
				leaveSeat(seats[seat], "3");
			}
		}
	}

	public synchronized void chat(String sender, String text) {
		for (Enumeration e = sessions.elements(); e.hasMoreElements();) {
			((Session) e.nextElement()).pending.addElement("T\t" + sender + "\t" + text);
		}
	}

	/**
	 * The table's two seats, then whatever waits for this player.
	 */
	private String reply(Session session) {
		StringBuffer reply = new StringBuffer();
		if (session.seat >= 0) {
			for (int seat = session.seat & ~1; seat <= (session.seat | 1); seat++) {
				reply.append("P\t").append(seat);
				if (seats[seat] != null) {
					reply.append('\t').append(fields(seats[seat].info));
				}
				reply.append('\n');
			}
		}
		for (int i = 0; i < session.pending.size(); i++) {
			reply.append(session.pending.elementAt(i)).append('\n');
		}
		session.pending.removeAllElements();
		return reply.toString();
	}

	private static String fields(PlayerInfo info) {
		return info.name + "\t" + info.gender + "\t" + info.level + "\t" + info.score + "\t" + info.avatar + "\t"
				+ info.experience + "\t" + (info.handRaised ? "1" : "0");
	}
}
