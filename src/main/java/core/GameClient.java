package core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import core.model.ChatMessage;
import core.model.PlayerInfo;

/**
 * The network client. send queues a message; one background thread POSTs the queued messages in
 * order to the server and applies each reply to GameState.
 * <p>
 * A request is three lines: the message type, the session and the payload (the user name for 1,
 * the sync records for 28). A reply holds one line per item, its fields split by tabs, the first
 * field naming the item: S session, U own account, C code, M match state, R a match starts, D the
 * opponent's sync records, I own seat, P a seat of the own table, T room chat.
 */
public class GameClient implements Runnable {
	private String url;
	private String userName;
	private String session = "";
	private Vector queue = new Vector();

	public GameClient(String url, String userName) {
		this.url = url;
		this.userName = userName == null ? "" : userName;
		new Thread(this).start();
	}

	public synchronized void send(byte type) {
		String payload = "";
		if (type == 1) {
			payload = userName;
		} else if (type == 28) {
			payload = GameState.outgoingData;
			GameState.outgoingData = "";
		}
		queue.addElement(new StringBuffer().append(type).append('\n').append(payload).toString());
		notify();
	}

	public synchronized void reset() {
		queue.removeAllElements();
	}

	private synchronized String next() throws InterruptedException {
		while (queue.size() == 0) {
			wait();
		}
		String message = (String) queue.firstElement();
		queue.removeElementAt(0);
		return message;
	}

	public void run() {
		try {
			while (true) {
				String message = next();
				int end = message.indexOf('\n');
				String body = new StringBuffer().append(message.substring(0, end)).append('\n').append(session)
						.append(message.substring(end)).toString();
				try {
					apply(post(body));
				} catch (IOException e) {
					GameState.responseCode = "02";
				}
			}
		} catch (InterruptedException e) {
		}
	}

	private String post(String body) throws IOException {
		HttpConnection connection = (HttpConnection) Connector.open(url);
		try {
			connection.setRequestMethod(HttpConnection.POST);
			connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
			OutputStream out = connection.openOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.openInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) != -1) {
				reply.write(c);
			}
			in.close();
			return new String(reply.toByteArray(), "UTF-8");
		} finally {
			connection.close();
		}
	}

	/**
	 * Applies one reply of the server to GameState.
	 */
	void apply(String reply) {
		synchronized (GameState.class) {
			int start = 0;
			while (start < reply.length()) {
				int end = reply.indexOf('\n', start);
				if (end < 0) {
					end = reply.length();
				}
				String[] fields = split(reply.substring(start, end));
				start = end + 1;
				char tag = fields[0].length() > 0 ? fields[0].charAt(0) : ' ';
				switch (tag) {
					case 'S':
						session = fields[1];
						break;
					case 'U':
						GameState.currentUser = readPlayer(fields, 1);
						GameState.online = true;
						break;
					case 'C':
						GameState.responseCode = fields[1];
						break;
					case 'M':
						GameState.matchState = Integer.parseInt(fields[1]);
						break;
					case 'R':
						GameState.restartPending = true;
						break;
					case 'D':
						GameState.incomingData.addElement(fields[1]);
						break;
					case 'I':
						GameState.seatIndex = Integer.parseInt(fields[1]);
						break;
					case 'P':
						GameState.room.setPlayer(Integer.parseInt(fields[1]), fields.length > 2 ? readPlayer(fields, 2) : null);
						break;
					case 'T':
						GameState.room.addChat(new ChatMessage(fields[1], fields[2]));
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Reads name, gender, level, score, avatar, experience and the raised hand from fields[from].
	 */
	private static PlayerInfo readPlayer(String[] fields, int from) {
		PlayerInfo info = new PlayerInfo();
		info.name = fields[from];
		info.gender = Byte.parseByte(fields[from + 1]);
		info.level = Integer.parseInt(fields[from + 2]);
		info.score = Integer.parseInt(fields[from + 3]);
		info.avatar = Byte.parseByte(fields[from + 4]);
		info.experience = Integer.parseInt(fields[from + 5]);
		info.handRaised = fields[from + 6].equals("1");
		return info;
	}

	private static String[] split(String line) {
		Vector parts = new Vector();
		int start = 0;
		int tab;
		while ((tab = line.indexOf('\t', start)) >= 0) {
			parts.addElement(line.substring(start, tab));
			start = tab + 1;
		}
		parts.addElement(line.substring(start));
		String[] fields = new String[parts.size()];
		parts.copyInto(fields);
		return fields;
	}
}
