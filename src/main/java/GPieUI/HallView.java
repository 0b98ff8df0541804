/*
 * Runs the hall between matches. Each tick from MainCanvas it first picks up the logged-in user
 * once the login reply has set it. It then turns a timeout or duplicate-login code into the
 * closing error page, or a pending match start into the game screen. Pressing 5 or fire sends
 * message 3, and from then on every readyPollInterval-th tick sends 5, so the server's replies
 * keep arriving.
 */
package GPieUI;

import javax.microedition.lcdui.Graphics;

import core.GameState;
import core.model.PlayerInfo;
import game.GemGameScreen;
import util.GraphicsUtil;

/**
 * The hall: shows the user and a status. 5 or fire sits down at a table (message 3); while seated
 * it polls (5), and when a match starts it enters the game.
 */
public class HallView implements GameView {
	private MainCanvas mainCanvas;
	private PlayerInfo user;
	private boolean seated;
	private int frameCounter;

	public HallView(MainCanvas mainCanvas, PlayerInfo user) {
		this.mainCanvas = mainCanvas;
		this.user = user;
	}

	public void onTick() {
		frameCounter++;
		if (user == null) {
			user = GameState.currentUser;
		}
		// Code 02 also comes from a failed POST. Setting responseCode back to "-1" keeps the same
		// code from being handled again on the next tick, and errorType 1 makes the next key close
		// the program.
		if (GameState.responseCode.equals("02") || GameState.responseCode.equals("07")) {
			GameState.errorMessage = GameState.responseCode.equals("02") ? "超时退出，请重新进入!" : "您的帐号已经在另外一部手机上登陆！";
			GameState.responseCode = "-1";
			GameState.errorType = 1;
			GameState.screenState = 13;
			return;
		}
		if (GameState.restartPending) {
			GemGameScreen.getInstance(mainCanvas).restartGame();
			GameState.screenState = -1;
			return;
		}
		// With the default interval of 20 ticks of about 100 ms, this polls roughly every two
		// seconds, and only after sitting down.
		if (seated && frameCounter % GameState.readyPollInterval == 0) {
			mainCanvas.client.send((byte) 5);
		}
	}

	public void paint(Graphics g) {
		g.setColor(861364);
		g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
		GraphicsUtil.drawPanel(g, 8, 30, GameState.screenWidth - 16, 90, 15693064, 16775110);
		GraphicsUtil.drawText(g, "游戏大厅", GameState.colors[0], 60, 8);
		String status;
		if (user == null) {
			status = "正在登录……";
		} else {
			GraphicsUtil.drawFrame(g, GameState.headImage, 16, 38, 16, 16, user.avatar);
			GraphicsUtil.drawText(g, user.name, GameState.colors[0], 40, 38);
			GraphicsUtil.drawText(g, new StringBuffer().append(user.level).append("级  分数：").append(user.score).toString(),
					GameState.colors[0], 16, 60);
			if (seated) {
				// Two seats share a table, so seat 5 shows table 3 (5 / 2 + 1).
				status = new StringBuffer().append("已入座").append(GameState.seatIndex / 2 + 1).append("号桌，等待对手").toString();
			} else {
				status = "按5键入座";
			}
		}
		GraphicsUtil.drawText(g, status, GameState.colors[3], 16, 90);
	}

	public void keyPressed(int keyCode) {
		// 53 is the code of the 5 key and -5 the fire key; presses before the login reply has set
		// the user are ignored.
		if ((keyCode == 53 || keyCode == -5) && user != null) {
			mainCanvas.client.send((byte) 3);
			seated = true;
		}
	}

	public void keyReleased(int keyCode) {
	}
}
