package GPieUI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import core.GameState;
import core.model.PlayerInfo;
import game.GemGameScreen;
import server.GameServer;

/**
 * Test helper: one phone (the real MIDlet in the emulator, headless, in this JVM) logged in as
 * "tester" to the game server stand-in, and a second player that speaks the protocol over HTTP.
 */
public class Phone {
	public static GameServer server;
	public static MainCanvas canvas;
	static String url;

	/** Runs a test holding the lock that the phone's tick, paint, keys and replies take, offline. */
	public static final TestRule LOCK = (base, description) -> new Statement() {
		public void evaluate() throws Throwable {
			synchronized (GameState.class) {
				boolean online = GameState.online;
				try {
					base.evaluate();
				} finally {
					GameState.online = online;
				}
			}
		}
	};

	public static synchronized void start() throws Exception {
		if (canvas != null) {
			return;
		}
		ServerSocket probe = new ServerSocket(0);
		int port = probe.getLocalPort();
		probe.close();
		server = new GameServer(4000);
		server.start(port);
		url = "http://localhost:" + port + "/game";
		File jad = File.createTempFile("phone", ".jad");
		jad.deleteOnExit();
		OutputStream out = new FileOutputStream(jad);
		out.write(("Server-URL: " + url + "\nUser-Name: tester\n").getBytes("UTF-8"));
		out.close();
		Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad", jad.getPath(),
				"GPieUI.GameMIDlet" });
		await(() -> MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet
				&& Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof MainCanvas);
		canvas = (MainCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
		await(() -> get(GameState.hallView, "user") != null);
	}

	public static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Presses a key on the phone as the emulator does. */
	public static void key(int... keyCodes) {
		for (int keyCode : keyCodes) {
			canvas.keyPressed(keyCode);
		}
	}

	/** A new game screen on the phone's canvas with a seeded deal, its opening reveal played. */
	public static GemGameScreen newScreen(long seed) throws Exception {
		GameState.online = false;
		GameState.random = new Random(seed);
		GemGameScreen screen = new GemGameScreen(canvas);
		PlayerInfo opponent = new PlayerInfo();
		opponent.name = "opponent";
		screen.setOpponent(opponent);
		step(screen, 9);
		return screen;
	}

	private static Graphics graphics;

	/** n ticks, each followed by a paint, as MainCanvas runs them. */
	public static void step(GameView view, int n) {
		if (graphics == null) {
			graphics = Image.createImage(176, 220).getGraphics();
		}
		for (int i = 0; i < n; i++) {
			view.onTick();
			view.paint(graphics);
		}
	}

	public static Object get(Object target, String name) {
		try {
			return field(target, name).get(target instanceof Class ? null : target);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void set(Object target, String name, Object value) throws Exception {
		field(target, name).set(target instanceof Class ? null : target, value);
	}

	private static Field field(Object target, String name) throws Exception {
		Field field = (target instanceof Class ? (Class) target : target.getClass()).getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	public static Object call(Object target, String name) throws Exception {
		Method method = target.getClass().getDeclaredMethod(name);
		method.setAccessible(true);
		return method.invoke(target);
	}

	/** The second player, talking to the server as a phone does. */
	public static class Opponent {
		String session;
		public String name;
		/** Every reply line received so far. */
		public StringBuffer seen = new StringBuffer();

		public Opponent(String name) throws Exception {
			String reply = send(1, name);
			session = reply.substring(2, reply.indexOf('\n'));
			this.name = reply.split("\n")[1].split("\t")[1];
		}

		public String send(int type, String payload) throws Exception {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoOutput(true);
			connection.getOutputStream().write((type + "\n" + (session == null ? "" : session) + "\n" + payload).getBytes("UTF-8"));
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			for (int c; (c = in.read()) != -1;) {
				reply.write(c);
			}
			String text = new String(reply.toByteArray(), "UTF-8");
			seen.append(text);
			return text;
		}

		/** Polls (5) until a reply line matches the pattern, and returns that line. */
		public String expect(String pattern) throws Exception {
			long end = System.currentTimeMillis() + 15000;
			while (System.currentTimeMillis() < end) {
				for (String line : seen.toString().split("\n")) {
					if (line.matches(pattern)) {
						return line;
					}
				}
				send(5, "");
				Thread.sleep(100);
			}
			throw new AssertionError("no reply line " + pattern);
		}
	}
}
