package GPieUI;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import core.GameClient;
import core.GameState;
import core.model.PlayerInfo;
import core.model.Room;
import game.GemGameScreen;
import util.GraphicsUtil;

/**
 * The full-screen canvas. It logs in, runs the tick loop and hands paint and keys to the current
 * screen: the game while GameState.screenState is -1, the hall while it is 6, and the error page
 * while it is 13.
 */
public class MainCanvas extends Canvas implements Runnable {
	public GameClient client;
	private MIDlet midlet;
	private GemGameScreen gameScreen;

	public MainCanvas(MIDlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
		GameState.screenWidth = getWidth();
		GameState.screenHeight = getHeight();
		GameState.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		GameState.headImage = GraphicsUtil.loadImage(GameState.headImage, "/res/pic/hall/head.png");
		GameState.chatIcon = GraphicsUtil.loadImage(GameState.chatIcon, "/res/pic/hall/chat.png");
		GameState.room = new Room();
		client = new GameClient(midlet.getAppProperty("Server-URL"), midlet.getAppProperty("User-Name"));
		client.send((byte) 1);
		GameState.hallView = createHallView(GameState.currentUser);
		GameState.screenState = 6;
		new Thread(this).start();
	}

	public GameView createHallView(PlayerInfo user) {
		return new HallView(this, user);
	}

	/**
	 * The screen for GameState.screenState, or null for the error page. The hall releases a game
	 * screen left over, so the next match builds a fresh one.
	 */
	private GameView currentView() {
		if (GameState.screenState == -1) {
			gameScreen = GemGameScreen.getInstance(this);
			return gameScreen;
		}
		if (GameState.screenState == 6) {
			if (gameScreen != null) {
				gameScreen.releaseResources();
				gameScreen = null;
			}
			return GameState.hallView;
		}
		return null;
	}

	public void run() {
		while (true) {
			synchronized (GameState.class) {
				GameView view = currentView();
				if (view != null) {
					view.onTick();
				}
			}
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}

	protected void paint(Graphics g) {
		synchronized (GameState.class) {
			GameView view = currentView();
			if (view != null) {
				view.paint(g);
			} else {
				paintError(g);
			}
		}
	}

	/**
	 * The error page: the message, broken into lines that fit the screen.
	 */
	private void paintError(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
		String text = GameState.errorMessage;
		int y = 60;
		while (text.length() > 0) {
			int chars = text.length();
			while (chars > 1 && GameState.font.substringWidth(text, 0, chars) > GameState.screenWidth - 10) {
				chars--;
			}
			GraphicsUtil.drawText(g, text.substring(0, chars), GameState.colors[1], 5, y);
			text = text.substring(chars);
			y += GameState.font.getHeight() + 2;
		}
	}

	protected void keyPressed(int keyCode) {
		synchronized (GameState.class) {
			GameView view = currentView();
			if (view != null) {
				view.keyPressed(keyCode);
			} else if (GameState.errorType == 1) {
				midlet.notifyDestroyed();
			}
		}
	}

	protected void keyReleased(int keyCode) {
		synchronized (GameState.class) {
			GameView view = currentView();
			if (view != null) {
				view.keyReleased(keyCode);
			}
		}
	}
}
