/*
 * Runs one two-player match on an 8x8 gem board, driven from outside by repeated onTick, paint and
 * keyPressed calls on a single shared instance. onTick handles server response codes, chat, the
 * raise-hand wait and opponent data, then steps an animation state machine (swap, swap back,
 * explode, fall, opening cascade, item flights) that paint renders from the same fields. Gem kinds
 * are 1..7 in board; a cell turns non-positive while it is being cleared or is falling, and
 * Math.abs restores its kind once it lands. Items ride on board cells as Cell entries in pieces,
 * move into the five itemSlots when their cell clears, and can be used on oneself or queued for
 * the opponent. Own power grows with every cleared cell times the combo count, travels to the
 * opponent in a short digit string built by buildSyncData and read by parseMessage, and ends the
 * game at 200.
 */
package game;

import GPieUI.GameView;
import GPieUI.MainCanvas;

import core.GameState;
import core.model.ChatMessage;
import core.model.PlayerInfo;

import com.nokia.mid.sound.Sound;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import util.GraphicsUtil;

/**
 * @description：游戏
 */
public class GemGameScreen implements GameView {
	/**
	 * rowCount and colCount size board as board[row][col]; lastIndex (7) is the highest valid
	 * index, used for cursor wrap-around, scan bounds and clamping.
	 */
	final byte rowCount = 8, colCount = 8, lastIndex = rowCount - 1, menuSelfTab = 0, menuOpponentTab = 1,
			menuChatTab = 2, menuEmoteTab = 3, menuItemTab = 4, menuExitTab = 5,
			menuHandTab = 6, menuSwapTab = 7, menuNextTab = 8, menuHelpTab = 9,
			menuLastTab = 9 - 1;
	/**
	 * How long timedState 0 and timedState 5 last; paint counts them down as 5 - elapsedSeconds
	 * and 7 - elapsedSeconds.
	 */
	final int shortDelayMs = 5000, longDelayMs = 7000;
	/**
	 * Values of animState. Besides these, 0 is the falling state set by setStateFalling, 5 to 7
	 * are item actions set by setStateAction, and -1 is idle.
	 */
	final byte stateExploding = 1, stateSwapping = 2, stateSwappingBack = 3, stateCascade = 4;
	
	/**
	 * Shared screen returned by getInstance; releaseResources sets it back to null so the next
	 * getInstance builds a fresh screen and reloads its images.
	 */
	static GemGameScreen instance = null;

	MainCanvas mainCanvas;
	Image gemImage, topBarImage, bigNumberImage, selectImage, bombImage, gameNumImage, rightArrowImage, itemBigImage,
			letterImage, itemSmallImage, winLoseImage, smileImage, raiseHandsImage, emotionImage, goldExpImage;

	/**
	 * opponentLines is derived from opponentInfo by setOpponent and cycled one line at a time
	 * through infoLineIndex.
	 */
	private PlayerInfo opponentInfo;
	private String[] opponentLines;
	private byte infoLineIndex;
	
	/**
	 * Indexed board[row][col]. Values 1..7 are gem kinds; non-positive values mark cells being
	 * cleared or falling; -99 fills cells while initBoard generates a new board.
	 */
	public byte[][] board;
	/**
	 * Also lends its matches vector to animateExplosion as a scratch list of gap bottoms, which is
	 * emptied at the end of each explosion.
	 */
	LineFinder matchChecker;
	/**
	 * selX/selY is the first chosen cell and targetX/targetY its neighbour, -1 meaning none;
	 * selPiece and targetPiece keep the gem values from before the swap so animateSwapBackStep and
	 * findAndSwapMove can restore them. The scan bounds give the area hasMatchInArea checks for
	 * chains after a fall.
	 */
	private byte targetX, targetY, selX, selY, selPiece, scanMinX, scanMinY, scanMaxX, scanMaxY, targetPiece,
			cursorX, cursorY;
	/**
	 * Own power, kept within 0..200; reaching 200 ends the game in onTick.
	 */
	private int power;
	/**
	 * cascadeStep counts ticks of the opening animation, which ends when it reaches 8; cascadeMode
	 * picks how drawCascade reveals the board.
	 */
	private byte cascadeStep, cascadeMode/* 瀑布模式 */, animState;
	private boolean animating;

	/**
	 * animTicks counts swap ticks; effectFrame counts explosion frames 1..12 before the cells are
	 * removed.
	 */
	int animTicks;
	byte effectFrame;
	/**
	 * Cells that are sliding down after an explosion; each Cell's value is a countdown that
	 * drawFallingCells decrements once per paint.
	 */
	private Vector fallingCells;
	/**
	 * Wraps to 0 after 1000; its modulo drives blinking, polling, sync timing and info scrolling.
	 */
	int frameCounter;
	/**
	 * Goes to 1 on a successful swap and up by one on each chain; it multiplies the power added
	 * per cleared cell and picks the combo digit frames in drawExplosion.
	 */
	byte comboCount/* 连消计数 */;
	/**
	 * -1 when no item flight is running; otherwise counts ticks of the flight animation in
	 * animState 5 to 7.
	 */
	private byte actionTimer;
	/**
	 * Item markers on the board: col/row locate the gem carrying the item, value is the item id
	 * 0..5, and marked tells drawItemMarkers to draw it at its stored spot.
	 */
	private Vector pieces;
	/**
	 * Up to five collected items; itemCount is the index of the last filled slot (-1 when empty)
	 * and itemCursor the selected slot (-1 when none).
	 */
	private byte[] itemSlots;
	private int itemCount;
	private byte selectedItem;
	private int itemCursor;
	/**
	 * -1 when no timed effect runs; 0 reverses cursor movement for shortDelayMs; 5 shows the
	 * banner and blocks board input for longDelayMs.
	 */
	public byte timedState;
	/**
	 * usedItemCodes holds item ids this player sent, waiting for the next sync; pendingItemCodes
	 * holds one-character item ids received from the opponent, applied one per idle tick.
	 */
	private Vector usedItemCodes, pendingItemCodes;
	/**
	 * bubbleKind is -1 with no letter in flight, 8 for outgoing and 9 for incoming; bubbleEmote is
	 * the emote index being sent; bubbleTicks counts its ticks up to 18.
	 */
	byte bubbleKind, bubbleEmote, bubbleTicks;
	String chatText;
	/**
	 * chatText is the opponent phrase being shown; chatCharIndex is how much of it is revealed and
	 * chatScroll counts its scroll phase up to chatScrollLimit.
	 */
	int chatCharIndex, chatScroll, chatScrollLimit;
	/**
	 * Both hold emote indexes as one-digit strings: outgoing ones waiting for buildSyncData,
	 * incoming ones waiting to be shown as phrases.
	 */
	private Vector outgoingEmotes, incomingEmotes;
	/**
	 * When set and nothing animates, paint redraws the whole board once; otherwise only the
	 * cursor, selection and item markers are repainted each frame.
	 */
	private boolean needsRedraw;
	/**
	 * oldCursorX/Y is the cell the cursor just left and flashX/Y a deselected cell; cursorDirty
	 * and flashPending make paint repaint those cells once without highlight.
	 */
	byte oldCursorX, oldCursorY, flashX, flashY;
	private boolean cursorDirty, flashPending;
	/**
	 * emoteNames has seven entries, the last being a cancel entry; indexes 0..5 are sent as emote
	 * codes and pick the matching entry of chatPhrases on the receiving side.
	 */
	private String[] emoteNames, chatPhrases;
	private boolean emoteMenuOpen;
	private byte emoteIndex;
	/**
	 * gameOver blocks input and shows the waiting box until matchState leaves 0;
	 * handRequestPending is set while a raise or lower request awaits its reply; exitPrompt shows
	 * the forced-exit dialog.
	 */
	private boolean gameOver, handRequestPending, exitPrompt;
	byte handAnimFrame;
	boolean handUp;
	/**
	 * Parsed from the opponent's sync records and drawn as the right-hand power bar.
	 */
	int opponentPower;
	String handStatusText;
	/**
	 * timerStart is the millisecond clock when a timed item effect began; elapsedSeconds is the
	 * whole seconds since then.
	 */
	long timerStart;
	byte elapsedSeconds;
	/**
	 * Shared by scrollText and advanceChatText: toggles each tick so text is revealed one
	 * character every second tick.
	 */
	private boolean revealNext;
	/**
	 * musicBytes is handed to the Sound constructor with type 1 by playBackgroundMusic.
	 */
	Sound bgMusic;
	private static byte[] musicBytes = new byte[] { 2, 74, 58, 64, 4, 0, 29, 38, -126, -80, 33, 3, 16, 33, 4, -107,
			-127, 8, 17, -127, 8, 19, -127, 8, 24, 32, 0 };

	/**
	 * Sets every field to its idle value, then calls enterGame, which loads images, resets state,
	 * builds a board and starts music.
	 */
	public GemGameScreen(MainCanvas mainCanvas) {
		opponentInfo = null;
		opponentLines = null;
		infoLineIndex = 0;
		cursorX = 4;
		cursorY = 4;
		selX = -1;
		selY = -1;
		selPiece = -1;
		targetX = -1;
		targetY = -1;
		targetPiece = -1;
		scanMinX = -1;
		scanMinY = -1;
		scanMaxX = -1;
		scanMaxY = -1;
		power = 0;
		cascadeStep = 0;
		animState = -1;
		animating = false;
		animTicks = 0;
		effectFrame = 0;
		frameCounter = 0;
		comboCount = 0;
		actionTimer = -1;
		pieces = null;
		itemSlots = null;
		itemCount = -1;
		selectedItem = -1;
		itemCursor = -1;
		timedState = -1;
		usedItemCodes = null;
		pendingItemCodes = null;
		bubbleKind = -1;
		bubbleEmote = 0;
		bubbleTicks = 0;
		chatText = null;
		chatCharIndex = 0;
		chatScroll = 0;
		chatScrollLimit = 127;
		outgoingEmotes = null;
		incomingEmotes = null;
		needsRedraw = true;
		oldCursorX = -1;
		oldCursorY = -1;
		flashX = -1;
		flashY = -1;
		cursorDirty = true;
		flashPending = false;
		emoteNames = new String[] { "称赞", "挑衅", "激怒", "问候", "道别", "变态", "取消" };
		chatPhrases = new String[] {
				"大人的技术真是闻所未闻见所未见，我对大人的敬仰如滔滔江水，连绵不绝，一发不可收拾。",
				"就你这水平还想和我玩，回家再去练几年吧！", "你是不是在用脚和我玩啊，我家旺财都比你玩得好！",
				"Hey Man！今天赢了几把了^_^？", "我要走了，舍不得你啊，下次再玩吧8886", "你用外挂了！这么快啊。"
		};
		emoteMenuOpen = false;
		emoteIndex = 0;
		gameOver = false;
		handRequestPending = false;
		exitPrompt = false;
		handAnimFrame = 0;
		handUp = false;
		opponentPower = 0;
		handStatusText = "";
		timerStart = 0L;
		elapsedSeconds = 0;
		revealNext = false;
		this.mainCanvas = mainCanvas;
		// mainCanvas is assigned before enterGame so every later tick can reach mainCanvas.client.
		enterGame();
	}

	/**
	 * Lazy singleton: the canvas argument is used only when no instance exists yet.
	 */
	public static GemGameScreen getInstance(MainCanvas canvas) {
		if (instance == null) {
			instance = new GemGameScreen(canvas);
		}
		return instance;
	}

	/**
	 * A null info gives null opponentLines, which advanceInfoScroll and drawEmoteBar both treat as
	 * nothing to show.
	 */
	public void setOpponent(PlayerInfo info) {
		this.opponentInfo = info;
		opponentLines = buildOpponentInfo(this.opponentInfo);
	}

	/**
	 * Drops references to images, board, queues and music so they can be reclaimed; after this the
	 * object should not be ticked or painted again, and getInstance will build a new one.
	 */
	public void releaseResources() {
		bombImage = null;
		gemImage = null;
		bigNumberImage = null;
		topBarImage = null;
		selectImage = null;
		gameNumImage = null;
		rightArrowImage = null;
		itemBigImage = null;
		letterImage = null;
		winLoseImage = null;
		raiseHandsImage = null;
		emotionImage = null;
		goldExpImage = null;
		smileImage = null;
		itemSmallImage = null;
		fallingCells = null;
		board = null;
		matchChecker = null;
		opponentInfo = null;
		opponentLines = null;
		itemSlots = null;
		pieces = null;
		usedItemCodes = null;
		pendingItemCodes = null;
		outgoingEmotes = null;
		incomingEmotes = null;
		bgMusic = null;
		instance = null;
	}

	/**
	 * @description:进入游戏
	 */
	public void enterGame() {
		// Order matters: resetState builds the board and needs nothing from the images, but paint
		// needs the images as soon as the first frame comes.
		loadImages();
		resetState();
		playBackgroundMusic();
	}

	/**
	 * @description:加载图形资源
	 */
	private void loadImages() {
		// Images held in GameState (head, arrow and small button) are shared fields rather than
		// fields of this screen.
		gemImage = GraphicsUtil.loadImage(gemImage, "/res/pic/game/gamepic.png");
		bombImage = GraphicsUtil.loadImage(bombImage, "/res/pic/game/bomb.png");
		selectImage = GraphicsUtil.loadImage(selectImage, "/res/pic/game/gamesel.png");
		topBarImage = GraphicsUtil.loadImage(topBarImage, "/res/pic/game/top.png");
		bigNumberImage = GraphicsUtil.loadImage(bigNumberImage, "/res/pic/game/b_number.png");
		gameNumImage = GraphicsUtil.loadImage(gameNumImage, "/res/pic/game/game_num.png");
		GameState.headImage = GraphicsUtil.loadImage(GameState.headImage, "/res/pic/hall/head.png");
		rightArrowImage = GraphicsUtil.loadImage(rightArrowImage, "/res/pic/game/right.png");
		itemBigImage = GraphicsUtil.loadImage(itemBigImage, "/res/pic/game/itembig.png");
		itemSmallImage = GraphicsUtil.loadImage(itemSmallImage, "/res/pic/game/itemsmall.png");
		letterImage = GraphicsUtil.loadImage(letterImage, "/res/pic/hall/letter.png");
		GameState.arrowImage = GraphicsUtil.loadImage(GameState.arrowImage, "/res/pic/hall/lrarrowgreen.png");
		winLoseImage = GraphicsUtil.loadImage(winLoseImage, "/res/pic/game/winlose.png");
		raiseHandsImage = GraphicsUtil.loadImage(raiseHandsImage, "/res/pic/hall/raisehands.png");
		smileImage = GraphicsUtil.loadImage(smileImage, "/res/pic/game/smile.png");
		GameState.smallButtonImage = GraphicsUtil.loadImage(GameState.smallButtonImage, "/res/pic/hall/smallbutton.png");
		emotionImage = GraphicsUtil.loadImage(emotionImage, "/res/pic/hall/emotion.png");
	}

	/**
	 * @description:重置游戏状态
	 */
	private void resetState() {
		// matchChecker must exist before initBoard runs, since board generation calls checkLine;
		// containers are created once and then only emptied on later restarts.
		if (matchChecker == null) {
			matchChecker = new LineFinder(this);
		}
		if (itemSlots == null) {
			itemSlots = new byte[5];
		}
		if (outgoingEmotes == null) {
			outgoingEmotes = new Vector();
		}
		if (incomingEmotes == null) {
			incomingEmotes = new Vector();
		}
		outgoingEmotes.removeAllElements();
		incomingEmotes.removeAllElements();
		GameState.outgoingData = "";
		GameState.incomingData.removeAllElements();
		// Seats pair up as 2k and 2k+1, so the opponent of an even seat is the next seat and of an
		// odd seat the previous one; for example seat 5 clears the raised hands of seats 5 and 4.
		GameState.room.setHandRaised(GameState.seatIndex, false);
		if (GameState.seatIndex % 2 == 0) {
			GameState.room.setHandRaised(GameState.seatIndex + 1, false);
		} else {
			GameState.room.setHandRaised(GameState.seatIndex - 1, false);
		}
		// "-1" means no server response is pending; onTick compares this string against the codes
		// it handles.
		GameState.responseCode = "-1";
		itemCount = -1;
		selectedItem = -1;
		itemCursor = -1;
		timedState = -1;
		timerStart = 0L;
		elapsedSeconds = 0;
		exitPrompt = false;
		gameOver = false;
		handRequestPending = false;
		opponentPower = 0;
		handAnimFrame = 0;
		handUp = false;
		chatCharIndex = 0;
		chatScroll = 0;
		if (usedItemCodes == null) {
			usedItemCodes = new Vector();
		}
		if (pendingItemCodes == null) {
			pendingItemCodes = new Vector();
		}
		usedItemCodes.removeAllElements();
		pendingItemCodes.removeAllElements();
		if (pieces == null) {
			pieces = new Vector();
		}
		pieces.removeAllElements();
		// matchState 0 is the in-play state: paint and keyPressed use the board screen only while
		// it is 0.
		GameState.matchState = 0;
		infoLineIndex = 0;
		needsRedraw = true;
		bubbleKind = -1;
		bubbleEmote = 0;
		bubbleTicks = 0;
		chatText = null;
		actionTimer = -1;
		selectedItem = -1;
		oldCursorX = -1;
		oldCursorY = -1;
		flashX = -1;
		flashY = -1;
		cursorDirty = true;
		flashPending = false;
		emoteMenuOpen = false;
		emoteIndex = 0;
		scanMinX = -1;
		scanMinY = -1;
		scanMaxX = -1;
		scanMaxY = -1;
		frameCounter = 0;
		comboCount = 0;
		animTicks = 0;
		effectFrame = 0;
		animState = -1;
		animating = false;
		cursorX = 4;
		cursorY = 4;
		selX = -1;
		selY = -1;
		selPiece = -1;
		targetX = -1;
		targetY = -1;
		targetPiece = -1;
		power = 0;
		// Last step, because initBoard needs matchChecker and pieces created above and ends by
		// starting the opening cascade.
		initBoard();
	}

	/**
	 * Fills every cell with -99, outside the gem range 1..7, so no gem from the previous board is
	 * left in cells the new one has not filled yet.
	 */
	private void initBoard() {
		if (board == null) {
			board = new byte[rowCount][colCount];
		}
		for (byte i = 0; i < rowCount; i++) {
			for (byte j = 0; j < colCount; j++) {
				board[i][j] = -99;
			}
		}
		if (fallingCells == null) {
			fallingCells = new Vector();
		}
		fallingCells.removeAllElements();

		for (byte i = 0; i < rowCount; i++) {
			for (byte j = 0; j < colCount; j++) {
				// Each new gem is rerolled while checkLine reports a line at its cell, and the
				// inner loop forces each reroll to differ from the value just tested, so the board
				// starts without a line that checkLine would find.
				board[i][j] = (byte) (GraphicsUtil.randomInt(GameState.random, 7) + 1);
				byte k = board[i][j];
				while (matchChecker.checkLine(i, j, false)) {
					k = board[i][j];
					while (k == board[i][j]) {
						board[i][j] = (byte) (GraphicsUtil.randomInt(GameState.random, 7) + 1);
					}
				}
			}
		}
		// Items from the previous board are dropped before new ones are placed.
		pieces.removeAllElements();

		// 随机放置道具
		byte index = 0;
		// Eight attempts, each placing an item with a one-in-two chance, so a board starts with 0
		// to 8 items, each with an id from randomInt(6).
		while (index < this.rowCount) {
			if (GraphicsUtil.randomInt(GameState.random, 2) != 0) {
				byte col = (byte) (GraphicsUtil.randomInt(GameState.random, this.colCount));
				byte row = (byte) (GraphicsUtil.randomInt(GameState.random, this.rowCount));
				byte value = (byte) (GraphicsUtil.randomInt(GameState.random, 6));
				
				for (byte i = 0; i < pieces.size(); i++) {
					Cell cell = (Cell) pieces.elementAt(i);
					if (cell.col == col && cell.row == row) {
						col = (byte) (GraphicsUtil.randomInt(GameState.random, this.colCount));
						row = (byte) (GraphicsUtil.randomInt(GameState.random, this.rowCount));
						value = (byte) (GraphicsUtil.randomInt(GameState.random, 6));
						// Setting i to -1 makes the loop increment restart at 0, so the rerolled
						// spot is checked again against every earlier item and no two items share
						// a cell.
						i = -1;
					}
				}
				// marked true so drawItemMarkers shows these items once the board is visible.
				pieces.addElement(new Cell(col, row, value, true));
			}
			index++;
		}
		// Starts the opening reveal; input is ignored until animateCascadeStep returns to idle.
		setStateCascade();
	}

	/**
	 * @description:游戏核心循环
	 */
	public void onTick() {
		// Wraps at 1000 so modulo tests stay small; the counter restarts at 0 after reaching 1001.
		frameCounter++;
		if (frameCounter > 1000)
			frameCounter = 0;
		// Network work runs only when online; offline play skips straight to the animation and
		// timer steps below.
		if (GameState.online) {
			// On L16 the own seat is emptied in the room and the hall screen is built and shown as
			// screenState 6; the other two codes go to the error screen 13 with a message.
			if (GameState.responseCode.equals("L16")) {
				GameState.responseCode = "-1";
				if (GameState.seatIndex % 2 == 0) {
					GameState.room.evenPlayers[GameState.seatIndex / 2] = null;
				} else {
					GameState.room.oddPlayers[GameState.seatIndex / 2] = null;
				}
				GameState.hallView = mainCanvas.createHallView(GameState.currentUser);
				GameState.screenState = 6;
				return;
			} else if (GameState.responseCode.equals("02")) {
				// 超时
				GameState.responseCode = "-1";
				GameState.errorMessage = "超时退出，请重新进入!";
				GameState.errorType = 1;
				GameState.screenState = 13;
				return;
			} else if (GameState.responseCode.equals("07")) {
				// 帐号已经登陆
				GameState.responseCode = "-1";
				GameState.errorMessage = "您的帐号已经在另外一部手机上登陆！";
				GameState.errorType = 1;
				GameState.screenState = 13;
				return;
			}
			// Room chat, when present, takes the message strip; the opponent's emote phrase
			// advances only while no room chat runs and no letter bubble is flying.
			advanceInfoScroll(frameCounter);
			if (GameState.chatMessage != null) {
				scrollText(GameState.chatMessage);
			} else {
				if (GameState.room != null) {
					ChatMessage chat = GameState.room.pollChat();
					if (chat != null) {
						GameState.chatMessage = formatChatMessage(chat);
					}
				}
				if (bubbleKind == -1 && chatText != null) {
					advanceChatText();
				}
			}
			// A restart resets the board and returns before this tick's animation step.
			if (GameState.restartPending) {
				restartGame();
				return;
			}
			// After a loss or forced exit the screen waits here until the server moves matchState
			// away from 0, then clears gameOver for the next match.
			if (gameOver) {
				if (GameState.matchState != 0) {
					gameOver = false;
				}
				return;
			}

			// Every non-zero matchState listed here means the players are outside a match; the
			// return at the end of this case skips the animation step entirely.
			switch (GameState.matchState) {
				// 对局外：等待举手
				case -3:
				case -2:
				case -1:
				case 1:
				case 2:
				case 3:
				case 4:
					// Until a raise or lower request is sent, the ready poll (message 5) runs every
					// readyPollInterval frames.
					if (!handRequestPending) {
						// readyPollInterval is a frame count held in GameState.
						if (frameCounter % GameState.readyPollInterval == 0) {
							mainCanvas.client.send((byte) 5);
						}
					} else {
						// 举手动画
						handAnimFrame += 1;
						if (handAnimFrame == 15) {
							handAnimFrame = 0;
						}
						if (GameState.responseCode.equals("L8")) {
							// 举手成功
							GameState.responseCode = "-1";
							handRequestPending = false;
							// With the hand up, the next press sends 18 instead of 17.
							handUp = true;
						} else if (GameState.responseCode.equals("L9")) {
							// 放手成功
							GameState.responseCode = "-1";
							handRequestPending = false;
							handUp = false;
						}
						// Pins the counter at 1 while waiting for the reply, so counting resumes
						// from 2 once the request resolves.
						frameCounter = 1;
					}
					return;
	
				default:
					// 判断是否输了
					if (!gameOver && power >= 200) {
						mainCanvas.client.reset();
						mainCanvas.client.send((byte) 26);
						gameOver = true;
						needsRedraw = true;
						setStateIdle();
					}
					// 处理对手消息
					if (!gameOver) {
						this.processIncomingData();
						/*检测当前状态是否为可出招状态*/
						if (!animating && timedState == -1 && pendingItemCodes.size() > 0) {
							selectedItem = (byte) Integer.parseInt((String) pendingItemCodes.elementAt(0));//取出对手使用的道具
							setStateAction((byte) 7);
							pendingItemCodes.removeElementAt(0);
						}
	
						// One incoming emote is shown at a time, and only after the previous
						// phrase has finished; indexes outside chatPhrases are dropped.
						if (incomingEmotes.size() > 0 && chatText == null) {
							// 收到对手表情时，播放表情动画
							int phraseIndex = Integer.parseInt((String) incomingEmotes.firstElement());
							incomingEmotes.removeElementAt(0);
							if (phraseIndex >= 0 && phraseIndex < chatPhrases.length) {
								chatScroll = 0;
								chatCharIndex = 0;
								setIncomingBubble();
								chatText = chatPhrases[phraseIndex];
							}
						}

						if (frameCounter % GameState.syncInterval == 0) {
							this.sendSyncData();
						}
					}
					
					// The bubble lives 18 ticks; an outgoing emote is queued for buildSyncData
					// only after its letter animation has finished.
					if (bubbleKind != -1) {
						bubbleTicks += 1;
						if (bubbleTicks >= 18) {
							if (bubbleKind == 8) {
								outgoingEmotes.addElement(String.valueOf(bubbleEmote));
							}
							clearBubble();
						}
					}
					break;

			}
		}

		/* 动画队列处理 */
		if (animating) {
			switch (animState) {
				case stateExploding:
					animateExplosionStep();
					break;
					
				case stateSwapping:
					animateSwapStep();
					break;
					
				case stateSwappingBack:
					animateSwapBackStep();
					break;
					
				case stateCascade:
					animateCascadeStep();
					break;
					
				// 6 is an item used on oneself and takes effect on the first tick; 5 is an item
				// sent to the opponent, which only flies out and clears after 15 ticks
				// (actionTimer -1 up to 14); 7 is an item received, applied after the same 15
				// ticks.
				case 5:
				case 6:
				case 7:
					actionTimer += 1;
					if (animState == 6) {
						// selectedItem is copied first because clearAction resets it to -1;
						// clearAction also runs before runAction so a state set by runAction (a
						// swap from item 1, a cascade from item 4) is not cancelled by it.
						byte item = selectedItem;
						clearAction();
						runAction(item);
						actionTimer = -1;
					} else if (actionTimer == 14) {
						if (animState == 5) {
							clearAction();
						} else {
							byte item = selectedItem;
							clearAction();
							runAction(item);
						}
						actionTimer = -1;
					}
					break;

				default:
					break;
			}
		}

		// elapsedSeconds is recomputed each tick for the on-screen countdown; when the delay has
		// passed, the effect ends and the board is redrawn in full.
		if (timedState == 0) {
			elapsedSeconds = (byte) ((System.currentTimeMillis() - timerStart) / 1000L);
			if (System.currentTimeMillis() - timerStart >= shortDelayMs) {
				needsRedraw = true;
				timedState = -1;
			}
		} else if (timedState == 5) {
			elapsedSeconds = (byte) ((System.currentTimeMillis() - timerStart) / 1000L);
			if (System.currentTimeMillis() - timerStart >= longDelayMs) {
				needsRedraw = true;
				timedState = -1;
			}
		}
	}

	/**
	 * @description:交换动画结束后判断能否消除
	 */
	void animateSwapStep() {
		// The swap is committed on the third tick, after drawSwapAnimation has slid the gems 0, 10
		// and 20 px; a line makes it an explosion with comboCount raised, starting at 1 for a
		// fresh move.
		animTicks = animTicks + 1;
		if (animTicks > 2) {
			animTicks = 0;

			if (applySwap()) {
				clearSelection();
				comboCount = (byte) (comboCount + 1);
				setStateExploding();
			} else {
				setStateSwappingBack();
			}
		}
	}

	/**
	 * @description:不能消除时换回原位
	 */
	void animateSwapBackStep() {
		// After the same three ticks, item markers and the two gems go back to where they were,
		// using the values cached in selPiece and targetPiece, and the board returns to idle.
		animTicks = animTicks + 1;
		if (animTicks > 2) {
			animTicks = 0;
			for (byte i = 0; i < this.pieces.size(); i++) {
				Cell cell = (Cell) this.pieces.elementAt(i);
				if (cell.col == this.selX && cell.row == this.selY) {
					cell.col = this.targetX;
					cell.row = this.targetY;
					cell.marked = true;
				} else if (cell.col == this.targetX && cell.row == this.targetY) {
					cell.col = this.selX;
					cell.row = this.selY;
					cell.marked = true;
				}
			}
			board[selY][selX] = selPiece;
			board[targetY][targetX] = targetPiece;
			clearSelection();
			setStateIdle();
		}
	}

	void animateExplosionStep() {
		// effectFrame runs 1 to 12 for the drawExplosion effect. On the 13th tick the cells are
		// removed and the fall begins.
		effectFrame += 1;
		if (effectFrame > 12) {
			effectFrame = 0;
			animateExplosion();
			setStateFalling();
		}
	}

	/**
	 * @description: 开局棋盘展开动画计时
	 */
	void animateCascadeStep() {
		// Each tick reveals one more row or column in drawCascade; at 8 all eight are shown and
		// input is allowed again.
		cascadeStep += 1;
		if (cascadeStep == 8) {
			setStateIdle();
			cascadeStep = 0;
		}
	}

	/**
	 * @description:游戏中绘制方法
	 */
	public void paint(Graphics g) {
		// Any non-zero matchState shows the match lobby screen instead of the board.
		if (GameState.matchState == 0) {
			drawBoardPanel(g);
			drawPlayerPanel(g, opponentInfo, GameState.currentUser.avatar, opponentPower, power);
			drawEmoteBar(g, opponentLines, infoLineIndex);
			drawMessageStrip(g);

			// Repaints a cell just deselected with key 54, once, without the selection frame.
			if (flashPending) {
				drawRegion(g, flashX, flashY, flashX, flashY, (byte) 0);
				flashPending = false;
			}
			
			// While waiting after a loss or forced exit only the waiting box is drawn over the
			// panels.
			if (gameOver) {
				drawWaitingBox(g);
				return;
			}

			if (animating) {
				drawByState(g);
				if (animState != stateCascade) {
					drawItemMarkers(g);
				}
			} else {
				// The full board is drawn only when needsRedraw is set; otherwise paint relies on
				// the earlier frame and repaints just the cursor, selection and item markers.
				if (needsRedraw) {
					drawCheckerboard(g, 861364, 8941036);
					drawBoard(g);
					needsRedraw = false;
				}
				drawCursor(g);
				drawItemMarkers(g);
			}

			if (timedState == 0) {
				// Shows the seconds left of the reversed-controls effect, for example 3 after two
				// whole seconds.
				GraphicsUtil.drawNumber(g, bigNumberImage, 5 - elapsedSeconds, 78, 95, 20);
			} else if (timedState == 5) {
				drawResultBanner(g);
			}

			if (GameState.online) {
				drawBubble(g);
			}
			if (exitPrompt) {
				drawExitDialog(g);
			}
		} else {
			drawMatchScreen(g);
		}
	}

	/**
	 * @description:游戏中按键点击方法
	 */
	public void keyPressed(int keyCode) {
		// Board keys work only when no dialog is open, nothing animates and the timed banner is
		// not up; while animating, only an emote menu that is already open still takes keys.
		if (GameState.matchState == 0) {
			if (!exitPrompt) {
				if (!animating && timedState != 5) {
					if (!emoteMenuOpen && !gameOver) {
						switch (keyCode) {
							case -7: // 强退
								exitPrompt = true;
								break;
							case -6: // 表情菜单
								if (GameState.online) {
									emoteMenuOpen = true;
									emoteIndex = 0;
								}
								break;
							case -5:
							case 53:
								// The first press only records the cursor cell as the selection; a
								// later press on an orthogonal neighbour holding a different gem
								// starts the swap.
								if (this.isSwapValid()) {
									this.setStateSwapping();
								}
								break;
							// Every arrow key is reversed while timedState is 0; for example, at
							// cursorX 7 this key normally wraps to 0 but under the effect moves to
							// 6.
							case -4: // 向右按键
								cursorDirty = true;
								oldCursorX = cursorX;
								oldCursorY = cursorY;
								if (timedState == 0) {
									cursorX = (byte) (cursorX - 1);
									if (cursorX < 0) {
										cursorX = lastIndex;
									}
								} else {
									cursorX = (byte) (cursorX + 1);
									if (cursorX >= colCount) {
										cursorX = 0;
									}
								}
								break;
							case -3: // 向左按键
								cursorDirty = true;
								oldCursorX = cursorX;
								oldCursorY = cursorY;
								if (timedState == 0) {
									cursorX = (byte) (cursorX + 1);
									if (cursorX >= colCount) {
										cursorX = 0;
									}
								} else {
									cursorX = (byte) (cursorX - 1);
									if (cursorX < 0) {
										cursorX = lastIndex;
									}
								}
								break;
							case -2: // 向下按键
								oldCursorX = cursorX;
								oldCursorY = cursorY;
								cursorDirty = true;
								if (timedState == 0) {
									cursorY = (byte) (cursorY - 1);
									if (cursorY < 0) {
										cursorY = lastIndex;
									}
								} else {
									cursorY = (byte) (cursorY + 1);
									if (cursorY >= rowCount) {
										cursorY = 0;
									}
								}
								break;
							case -1: // 向上按键
								cursorDirty = true;
								oldCursorX = cursorX;
								oldCursorY = cursorY;
								if (timedState == 0) {
									cursorY = (byte) (cursorY + 1);
									if (cursorY >= rowCount) {
										cursorY = 0;
									}
								} else {
									cursorY = (byte) (cursorY - 1);
									if (cursorY < 0) {
										cursorY = lastIndex;
									}
								}
								break;
							// itemCount >= 0 means at least one item is held; the item at
							// itemCursor is applied through animState 6 and removed from the bar.
							case 49: // 使用道具
								if (timedState != 0 && itemCount >= 0) {
									selectedItem = itemSlots[itemCursor];
									setStateAction((byte) 6);
									removeSelectedItem();
								}
								break;
							// The item is queued in usedItemCodes for the next sync and only flies
							// out here; its effect runs on the opponent's side.
							case 50: // 对对手使用道具
								if (GameState.online && timedState != 0 && itemCount >= 0) {
									usedItemCodes.addElement(String.valueOf(itemSlots[itemCursor]));
									selectedItem = itemSlots[itemCursor];
									setStateAction((byte) 5);
									removeSelectedItem();
								}
								break;
							case 51: // 删除道具
								removeSelectedItem();
								break;
							// Cycles itemCursor through 0..itemCount and wraps to 0; with no items
							// the cursor stays -1.
							case 52: // 切换道具
								if (itemCursor == -1) {
									break;
								}
								itemCursor++;
								if (itemCursor > itemCount) {
									itemCursor = 0;
								}
								break;
							// flashX/flashY keep the old selection so paint can redraw that cell
							// without its highlight.
							case 54: // 取消选中
								flashX = selX;
								flashY = selY;
								flashPending = true;
								clearSelection();
								break;
							// Replaces the whole board and its items with a freshly generated one
							// and starts a new cascade.
							case 57: // 重置棋盘
								initBoard();
								break;
							default:
								break;
						}
					} else if (emoteMenuOpen) {
						switch (keyCode) {
							case -7: // 取消
								emoteMenuOpen = false;
								break;
							case -6: // 发送
							case -5:
							case 53:
								// The last entry of emoteNames only closes the menu; any other
								// entry is sent only when no bubble is flying, otherwise the menu
								// stays open.
								if (emoteIndex == emoteNames.length - 1) {
									emoteMenuOpen = false;
									break;
								}
								if (bubbleKind == -1) {
									bubbleEmote = emoteIndex;
									setOutgoingBubble();
									emoteMenuOpen = false;
								}
								break;
							// Moves through the seven emote names, wrapping at both ends.
							case -4:
								emoteIndex++;
								if (emoteIndex == emoteNames.length) {
									emoteIndex = 0;
								}
								break;
							case -3:
								emoteIndex--;
								if (emoteIndex < 0) {
									emoteIndex = (byte) (emoteNames.length - 1);
								}
								break;
							default:
								break;
						}
					}
				} else if (emoteMenuOpen) {
					switch (keyCode) {
						case -7: // 取消
							emoteMenuOpen = false;
							break;
						case -6: // 发送
						case -5:
						case 53:
							if (emoteIndex == emoteNames.length - 1) {
								emoteMenuOpen = false;
								break;
							}
							if (bubbleKind == -1) {
								bubbleEmote = emoteIndex;
								setOutgoingBubble();
								emoteMenuOpen = false;
							}
							break;
						case -4:
							emoteIndex += 1;
							if (emoteIndex == emoteNames.length) {
								emoteIndex = 0;
							}
							break;
						case -3:
							emoteIndex -= 1;
							if (emoteIndex < 0) {
								emoteIndex = (byte) (emoteNames.length - 1);
							}
							break;
						default:
							break;
					}
				}
			} else {
				switch (keyCode) {
					case -7:
						exitPrompt = false;
						needsRedraw = true;
						break;
					case -6:
					case -5:
					case 53:
						// Confirming sends message 29 only when GameState.screenState is -1, then
						// waits behind gameOver.
						if (GameState.screenState == -1) {
							mainCanvas.client.send((byte) 29);
							gameOver = true;
						}
						break;
					default:
						break;
				}
			}
		} else if (!handRequestPending) {
			switch (keyCode) {
				case -7:
					GameState.screenState = 6;
					break;
				case -6: // 举手/放手
				case -5:
				case 53:
					// Sends 17 to raise the hand or 18 to lower it; onTick sets handUp from the L8
					// or L9 reply.
					handRequestPending = true;
					if (!handUp) {
						handStatusText = "正在举手";
						mainCanvas.client.send((byte) 17);
						break;
					}
					handStatusText = "正在放手";
					mainCanvas.client.send((byte) 18);
					break;
				default:
					break;
			}
		}
	}

	public void keyReleased(int keyCode) {
	}

	/**
	 * Returns four display lines (name, gender, level, score) or null when there is no opponent; a
	 * gender of 0 picks the first label and any other value the second.
	 */
	private String[] buildOpponentInfo(PlayerInfo info) {
		if (info == null) {
			return null;
		}
		String[] lines = new String[4];
		lines[0] = new StringBuffer().append("对手：").append(info.name).toString();
		if (info.gender == 0) {
			lines[1] = "性别：男";
		} else {
			lines[1] = "性别：女";
		}
		lines[2] = new StringBuffer().append("用户级别：").append(info.level).toString();
		lines[3] = new StringBuffer().append("用户分数：").append(info.score).toString();
		return lines;
	}

	/**
	 * @description:绘制棋盘
	 */
	private void drawCheckerboard(Graphics g, int color1, int color2) {
		// The outer loop runs over columns and the flag flips after every cell except a column's
		// last, so each column starts with the opposite colour of the previous one: column 0 ends
		// on color2 with the flag at 1, so column 1 starts with color2, giving the same pattern as
		// (col + row) % 2 in drawRegion.
		int color = 0; //临时存储当前颜色状态
		int oriColor = g.getColor();//备份颜色
		for (byte i = 0; i < colCount; i++) {//循环8列
			for (byte j = 0; j < rowCount; j++) {//循环8行
				if (color == 0) {
					g.setColor(color1);
					if (j != lastIndex) {//最后一行
						color = 1;
					}
				} else {
					g.setColor(color2);
					if (j != lastIndex) {//最后一行
						color = 0;
					}
				}
				g.fillRect(i * 20, 20 + j * 20, 20, 20);
			}
		}
		g.setColor(oriColor);//恢复
	}

	/**
	 * @description:绘制棋盘面板
	 */
	private void drawBoardPanel(Graphics g) {
		// Draws the strip below the board, the item bar on the right, and own power as text at
		// (162, 110).
		int oriColor = g.getColor();

		g.setColor(6737151);
		g.drawLine(0, 180, 176, 180);
		g.setColor(16775110);
		GraphicsUtil.drawGradientBar(g, 0, 181, 176, 14, 7086447, 13588731, 16777215);
		g.setColor(6737151);
		g.fillRect(0, 195, 176, 13);
		this.drawItemBar(g);
		GraphicsUtil.drawText(g, String.valueOf(power), GameState.colors[0], 162, 110);
		g.setColor(oriColor);
	}

	private void drawItemBar(Graphics g) {
		// Five empty slots are drawn 15 px apart from y 21; the filled ones are then drawn over
		// them, and a black frame marks itemCursor, for example slot 2 at y 50.
		g.drawImage(rightArrowImage, 160, 20, 0);
		int y = 21;
		for (byte i = 0; i < 5; i = (byte) (i + 1)) {
			g.setColor(6737151);
			g.fillRect(161, y, 14, 14);
			g.setColor(9362431);
			g.fillRect(164, y + 3, 8, 8);
			g.setColor(13165303);
			g.fillRect(166, y + 5, 4, 4);
			y += 15;
		}

		for (byte i = 0; i <= itemCount; i++) {
			GraphicsUtil.drawFrame(g, itemBigImage, 161, 21 + 15 * i, 14, 14, itemSlots[i]);
		}
		if (itemCursor != -1) {
			g.setColor(0, 0, 0);
			g.drawRect(160, 20 + 15 * itemCursor, 15, 15);
		}
	}

	/**
	 * The gem sheet holds four frames per kind, so the frame is (piece - 1) * 4 + variant; piece 3
	 * with variant 2 gives frame 10. Non-positive values, such as cells being cleared, draw
	 * nothing.
	 */
	void drawCell(Graphics g, byte col, byte row, byte piece, byte variant) {
		if (piece > 0 && piece <= 7 && variant >= 0 && variant <= 3) {
			GraphicsUtil.drawFrame(g, gemImage, col * 20, 20 + row * 20, 20, 20, (piece - 1) * 4 + variant);
		}
	}

	/**
	 * j is the column and i the row, matching drawCell's (col, row) order.
	 */
	void drawBoard(Graphics g) {
		for (byte i = 0; i <= lastIndex; i++) {
			for (byte j = 0; j <= lastIndex; j++) {
				drawCell(g, j, i, board[i][j], (byte) 0);
			}
		}
	}

	/**
	 * @description:绘制游戏光标
	 */
	void drawCursor(Graphics g) {
		// The cursor cell is redrawn with variant frameCounter % 2 so it blinks, then framed with
		// two rounded rectangles; the cell it just left is repainted once without the frame.
		int oriColor = g.getColor();
		drawRegion(g, cursorX, cursorY, cursorX, cursorY, (byte) (frameCounter % 2));
		g.setColor(12446446);
		g.drawRoundRect(cursorX * 20 + 1, cursorY * 20 + 21, 18, 18, 8, 8);
		g.drawRoundRect(cursorX * 20 + 2, cursorY * 20 + 22, 16, 16, 8, 8);
		if (cursorDirty) {
			drawRegion(g, oldCursorX, oldCursorY, oldCursorX, oldCursorY, (byte) 0);
			cursorDirty = false;
		}

		// A selected cell blinks too and gets the selection image over its gem.
		if (selX != -1 && selY != -1) {
			// 绘制选中方块
			drawRegion(g, selX, selY, selX, selY, (byte) (frameCounter % 2));
			GraphicsUtil.drawFrame(g, selectImage, selX * 20 + 1, 21 + selY * 20, 18, 18, frameCounter % 2);
		}
		g.setColor(oriColor);
	}

	/**
	 * Chooses the drawing for the current animState; the falling state 0 and the item states are
	 * drawn only while animating is true.
	 */
	void drawByState(Graphics g) {
		switch (animState) {
			case 0:
				drawFallingCells(g);
				break;
			case stateExploding:
				drawExplosion(g);
				break;
			case stateSwapping:
				drawSwapAnimation(g);
				break;
			case stateSwappingBack:
				drawSwapAnimation(g);
				break;
			case stateCascade:
				drawCascade(g);
				break;

			case 5:
			case 6:
			case 7:
				drawItemEffect(g, animState, selectedItem);
				break;

			default:
				break;
		}
	}

	/**
	 * @description:绘制消除动画
	 */
	void drawExplosion(Graphics g) {
		// Only non-positive cells are drawn; Math.abs recovers the gem kind from the marked value.
		// Frames 1..3 show gem variants 1..3, frame 4 variant 3, frames 5..8 bomb frames 0..3, and
		// frames 9..11 the combo digits, for example comboCount 2 at frame 10 gives digit frame 7.
		for (int row = 0; row < rowCount; row++) {
			for (int col = 0; col < colCount; col++) {
				// 只绘制被消除的格子
				if (board[row][col] <= 0) {
					drawRegion(g, (byte) col, (byte) row, (byte) col, (byte) row, 861364, 8941036);
					if (this.effectFrame >= 0) {
						// 0-4帧闪烁动画
						if (this.effectFrame <= 4) {
							if (this.effectFrame == 4) {
								GraphicsUtil.drawFrame(g, gemImage, col * 20, 20 + row * 20, 20, 20,
										(Math.abs(board[row][col]) - 1) * 4 + 3);
							} else {
								GraphicsUtil.drawFrame(g, gemImage, col * 20, 20 + row * 20, 20, 20,
										(Math.abs(board[row][col]) - 1) * 4 + effectFrame);
							}
						} else if (effectFrame <= 8) {
							GraphicsUtil.drawFrame(g, bombImage, col * 20, 20 + row * 20, 20, 20, effectFrame - 5);
						} else if (effectFrame < 12) {
							GraphicsUtil.drawFrame(g, gameNumImage, col * 20 + 1, 21 + row * 20, 18, 18,
									comboCount * 3 + effectFrame - 9);
						}
					}
				}
			}
		}
	}

	/**
	 * Both cells are cleared to the background, then each gem is drawn 10 px further toward the
	 * other per tick using variant frame 2. An item on a moving gem is drawn with it and unmarked
	 * so drawItemMarkers does not also draw it at its old spot.
	 */
	void drawSwapAnimation(Graphics g) {
		drawRegion(g, selX, selY, selX, selY, 861364, 8941036);
		drawRegion(g, targetX, targetY, targetX, targetY, 861364, 8941036);
		byte y = selY;
		byte x = selX;
		if (animTicks < 3) {
			// 向上移动的动画效果绘制
			if (selY > targetY && selX == targetX) {
				int ax = x * 20;
				int ay = 20 + y * 20 - animTicks * 10;
				GraphicsUtil.drawFrame(g, gemImage, ax, ay, 20, 20, (board[y][x] - 1) * 4 + 2);
				for (byte i = 0; i < pieces.size(); i++) {
					Cell cell;
					cell = (Cell) pieces.elementAt(i);
					if (cell.col == selX && cell.row == selY) {
						GraphicsUtil.drawFrame(g, itemSmallImage, ax + 10, ay + 10, 10, 10, cell.value);
						cell.marked = false;
						break;
					}
				}
				// 向下移动的动画效果绘制
			} else if (selY < targetY && selX == targetX) {
				int ax = x * 20;
				int ay = 20 + y * 20 + animTicks * 10;
				GraphicsUtil.drawFrame(g, gemImage, ax, ay, 20, 20, (board[y][x] - 1) * 4 + 2);
				for (byte i = 0; i < pieces.size(); i = (byte) (i + 1)) {
					Cell cell;
					cell = (Cell) pieces.elementAt(i);
					if (cell.col == selX && cell.row == selY) {
						GraphicsUtil.drawFrame(g, itemSmallImage, ax + 10, ay + 10, 10, 10, cell.value);
						cell.marked = false;
						break;
					}
				}
				// 向左移动的动画效果绘制
			} else if (selX > targetX && selY == targetY) {
				int ax = x * 20 - animTicks * 10;
				int ay = 20 + y * 20;
				GraphicsUtil.drawFrame(g, gemImage, ax, ay, 20, 20, (board[y][x] - 1) * 4 + 2);
				for (byte i = 0; i < pieces.size(); i++) {
					Cell cell;
					cell = (Cell) pieces.elementAt(i);
					if (cell.col == selX && cell.row == selY) {
						GraphicsUtil.drawFrame(g, itemSmallImage, ax + 10, ay + 10, 10, 10, cell.value);
						cell.marked = false;
						break;
					}
				}
				// 向右移动的动画效果绘制
			} else if (selX < targetX && selY == targetY) {
				int ax = x * 20 + animTicks * 10;
				int ay = 20 + y * 20;
				GraphicsUtil.drawFrame(g, gemImage, ax, ay, 20, 20, (board[y][x] - 1) * 4 + 2);
				for (byte i = 0; i < pieces.size(); i++) {
					Cell cell;
					cell = (Cell) pieces.elementAt(i);
					if (cell.col == selX && cell.row == selY) {
						GraphicsUtil.drawFrame(g, itemSmallImage, ax + 10, ay + 10, 10, 10, cell.value);
						cell.marked = false;
						break;
					}
				}
			}
		} else {
			GraphicsUtil.drawFrame(g, gemImage, x * 20, 20 + y * 20, 20, 20, (targetPiece - 1) * 4);
		}
		y = targetY;
		x = targetX;
		if (animTicks < 3) {
			if (targetY > selY && targetX == selX) {
				int ax = x * 20;
				int ay = 20 + y * 20 - animTicks * 10;
				GraphicsUtil.drawFrame(g, gemImage, ax, ay, 20, 20, (board[y][x] - 1) * 4 + 2);
				for (byte i = 0; i < pieces.size(); i++) {
					Cell cell;
					cell = (Cell) pieces.elementAt(i);
					if (cell.col == targetX && cell.row == targetY) {
						GraphicsUtil.drawFrame(g, itemSmallImage, ax + 10, ay + 10, 10, 10, cell.value);
						cell.marked = false;
						break;
					}
				}
			} else if (targetY < selY && targetX == selX) {
				int ax = x * 20;
				int ay = 20 + y * 20 + animTicks * 10;
				GraphicsUtil.drawFrame(g, gemImage, ax, ay, 20, 20, (board[y][x] - 1) * 4 + 2);
				for (byte i = 0; i < pieces.size(); i += 1) {
					Cell cell;
					cell = (Cell) pieces.elementAt(i);
					if (cell.col == targetX && cell.row == targetY) {
						GraphicsUtil.drawFrame(g, itemSmallImage, ax + 10, ay + 10, 10, 10, cell.value);
						cell.marked = false;
						break;
					}
				}
			} else if (targetX < selX && targetY == selY) {
				int ax = x * 20 + animTicks * 10;
				int ay = 20 + y * 20;
				GraphicsUtil.drawFrame(g, gemImage, ax, ay, 20, 20, (board[y][x] - 1) * 4 + 2);
				for (byte i = 0; i < pieces.size(); i++) {
					Cell cell;
					cell = (Cell) pieces.elementAt(i);
					if (cell.col == targetX && cell.row == targetY) {
						GraphicsUtil.drawFrame(g, itemSmallImage, ax + 10, ay + 10, 10, 10, cell.value);
						cell.marked = false;
						break;
					}
				}
			} else if (targetX > selX && targetY == selY) {
				int ax = x * 20 - animTicks * 10;
				int ay = 20 + y * 20;
				GraphicsUtil.drawFrame(g, gemImage, ax, ay, 20, 20, (board[y][x] - 1) * 4 + 2);
				for (byte i = 0; i < pieces.size(); i = (byte) (i + 1)) {
					Cell cell;
					cell = (Cell) pieces.elementAt(i);
					if (cell.col == targetX && cell.row == targetY) {
						GraphicsUtil.drawFrame(g, itemSmallImage, ax + 10, ay + 10, 10, 10, cell.value);
						cell.marked = false;
						break;
					}
				}
			}
		} else {
			GraphicsUtil.drawFrame(g, gemImage, x * 20, 20 + y * 20, 20, 20, (selPiece - 1) * 4);
		}
	}

	/**
	 * @description：绘制顶部状态栏
	 */
	private void drawPlayerPanel(Graphics g, PlayerInfo info, byte avatar, int opponentPower, int ownPower) {
		// Own avatar sits top left and the opponent's top right. During an item flight both
		// avatars get an emotion frame that shifts 2 px every three frames; the sender's side
		// shows frame 2 and the receiver's side frame 3.
		g.drawImage(topBarImage, 0, 0, 0);
		GraphicsUtil.drawFrameRect(g, 0, 0, 20, 20, 16236242, 0);
		GraphicsUtil.drawFrame(g, GameState.headImage, 2, 2, 16, 16, avatar);
		if (actionTimer != -1) {
			GraphicsUtil.drawFrameRect(g, 0, 0, 20, 20, 16236242, 0);
			if (animState == 5) {
				if (frameCounter % 6 < 3) {
					GraphicsUtil.drawFrame(g, emotionImage, 1, 2, 16, 17, 2);
				} else {
					GraphicsUtil.drawFrame(g, emotionImage, 3, 2, 16, 17, 2);
				}
			} else if (animState == 7) {
				// 被对手使用道具
				if (frameCounter % 6 < 3) {
					GraphicsUtil.drawFrame(g, emotionImage, 1, 2, 16, 17, 3);
				} else {
					GraphicsUtil.drawFrame(g, emotionImage, 3, 2, 16, 17, 3);
				}
			}
		}
		GraphicsUtil.drawFrameRect(g, GameState.screenWidth - 21, 0, 20, 20, 16777215, 0);
		GraphicsUtil.drawFrame(g, GameState.headImage, GameState.screenWidth - 19, 2, 16, 16, info.avatar);
		if (actionTimer != -1) {
			GraphicsUtil.drawFrameRect(g, GameState.screenWidth - 21, 0, 20, 20, 16777215, 0);
			if (animState == 5) {
				if (frameCounter % 6 < 3) {
					GraphicsUtil.drawFrame(g, emotionImage, GameState.screenWidth - 18, 1, 16, 17, 3);
				} else {
					GraphicsUtil.drawFrame(g, emotionImage, GameState.screenWidth - 18, 3, 16, 17, 3);
				}
			} else if (animState == 7) {
				if (frameCounter % 6 < 3) {
					GraphicsUtil.drawFrame(g, emotionImage, GameState.screenWidth - 18, 1, 16, 17, 2);
				} else {
					GraphicsUtil.drawFrame(g, emotionImage, GameState.screenWidth - 18, 3, 16, 17, 2);
				}
			}
		}

		int ownFillLength;
		if (ownPower == 200) {
			ownFillLength = 45;
		} else {
			// The bar length in px is power * 10 / 44, so 100 gives 22 and 200 gives 45.
			ownFillLength = ownPower * 10 / 44;
		}
		int opponentFillLength;
		if (opponentPower == 200) {
			opponentFillLength = 45;
		} else {
			opponentFillLength = opponentPower * 10 / 44;
		}
		int oriColor = g.getColor();
		g.setColor(6737151);
		g.fillRect(21, 13, ownFillLength, 4);
		// The opponent bar has the same scale as the own bar but grows leftward from x 153.
		g.fillRect(153 - opponentFillLength, 13, opponentFillLength, 4);
		g.setColor(oriColor);

	}

	/**
	 * Adds a Cell to matchChecker.matches for every negative cell that lies in the bottom row or
	 * sits above a gem, that is, the lowest cell of each cleared run in a column.
	 */
	void addGapBottoms() {
		for (byte i = 0; i < rowCount; i++) {
			for (byte j = 0; j < colCount; j++) {
				if (board[i][j] < 0) {
					if (i == rowCount - 1) {
						Cell cell = new Cell(j, i);
						matchChecker.matches.addElement(cell);
					} else if (board[i + 1][j] > 0) {
						Cell cell;
						cell = new Cell(j, i);
						matchChecker.matches.addElement(cell);
					}
				}
			}
		}
	}

	/**
	 * Checks every cell of the inclusive rectangle instead of stopping at the first line, so
	 * checkLine runs with true on each cell in the area.
	 */
	boolean hasMatchInArea(byte minX, byte minY, byte maxX, byte maxY) {
		boolean foundMatch = false;
		for (byte row = minY; row <= maxY; row = (byte) (row + 1)) {
			for (byte col = minX; col <= maxX; col = (byte) (col + 1)) {
				if (matchChecker.checkLine(row, col, true)) {
					foundMatch = true;
				}
			}
		}

		return foundMatch;
	}

	private void setStateSwapping() {
		animating = true;
		animState = stateSwapping;
	}

	private void setStateSwappingBack() {
		animating = true;
		animState = stateSwappingBack;
	}

	private void setStateFalling() {
		animating = true;
		animState = 0;
	}

	private void setStateIdle() {
		animating = false;
		animState = -1;
	}

	private void setStateExploding() {
		animating = true;
		animState = stateExploding;
	}

	/**
	 * Each new cascade resets the step and picks a reveal pattern from randomInt(4).
	 */
	private void setStateCascade() {
		animating = true;
		animState = stateCascade;
		cascadeStep = 0;
		cascadeMode = (byte) GraphicsUtil.randomInt(GameState.random, 4);
	}

	/**
	 * First call stores the cursor cell and its gem as the selection and returns false. Later
	 * calls return true only when the cursor is an orthogonal neighbour holding a different gem,
	 * also setting the target; for example a selection at (3,4) accepts (3,3), (3,5), (2,4) or
	 * (4,4). Any other cell leaves the selection unchanged.
	 */
	private boolean isSwapValid() {
		if (selX == -1 && selY == -1) {
			selX = cursorX;
			selY = cursorY;
			selPiece = board[cursorY][cursorX];
			return false;
		}
		if (selX != -1 && selX != -1 && board[selY][selX] != board[cursorY][cursorX]) {
			if (cursorX == selX) {
				if (cursorY == selY - 1 || cursorY == selY + 1) {
					targetX = cursorX;
					targetY = cursorY;
					targetPiece = board[cursorY][cursorX];
					return true;
				}
			} else if (cursorY == selY) {
				if (cursorX == selX - 1 || cursorX == selX + 1) {
					targetX = cursorX;
					targetY = cursorY;
					targetPiece = board[cursorY][cursorX];
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Swaps the two gems and any items on them for real, then returns whether a line forms at
	 * either cell; on false the swapped values stay until animateSwapBackStep restores them.
	 */
	boolean applySwap() {
		for (byte i = 0; i < pieces.size(); i = (byte) (i + 1)) {
			Cell cell;
			cell = (Cell) pieces.elementAt(i);
			if (cell.col == selX && cell.row == selY) {
				cell.col = targetX;
				cell.row = targetY;
				cell.marked = true;
			} else if (cell.col == targetX && cell.row == targetY) {
				cell.col = selX;
				cell.row = selY;
				cell.marked = true;
			}
		}

		board[selY][selX] = targetPiece;
		board[targetY][targetX] = selPiece;
		boolean selLine = matchChecker.checkLine(selY, selX, true);
		boolean targetLine = matchChecker.checkLine(targetY, targetX, true);
		if (selLine || targetLine) {
			return true;
		}

		return false;

	}

	/**
	 * Only positions are cleared; selPiece and targetPiece keep their last values.
	 */
	void clearSelection() {
		selX = -1;
		selY = -1;
		targetX = -1;
		targetY = -1;
	}

	/**
	 * @description:消除方块并下落补充
	 */
	void animateExplosion() {
		// Each cleared cell gives its item to the bar, adds one to drops for its column and adds
		// comboCount to power, capped at 200; for example a combo of 2 clearing 3 cells adds 6.
		// The lowest cell of each cleared run is recorded as a gap bottom.
		byte drops[] = new byte[colCount];
		for (int i = 0; i < colCount; i++) {
			drops[i] = 0;
		}
		for (byte i = 0; i < rowCount; i++) {
			for (byte l = 0; l < colCount; l++) {
				if (board[i][l] < 0) {
					byte j = 0;
					while (j < pieces.size()) {
						Cell cell = (Cell) pieces.elementAt(j);
						if (cell.col == l && cell.row == i) {
							addItem(cell.value);
							pieces.removeElementAt(j);
							// Collecting the first item selects slot 0 so keys 49 to 52 have
							// something to act on.
							if (itemCursor == -1) {
								itemCursor = 0;
							}
							break;
						}
						j = (byte) (j + 1);
					}

					// 统计每列消除数
					drops[l]++;

					// 玩家累计攻击
					power += comboCount;
					if (power > 200) {
						power = 200;
					}

					if (i == rowCount - 1) {
						matchChecker.matches.addElement(new Cell(l, i));
					} else if (board[i + 1][l] > 0) {
						matchChecker.matches.addElement(new Cell(l, i));
					}
				}
			}
		}
		int alignCount = matchChecker.matches.size();
		byte matchCol, matchRow;
		// 上方方块下落
		for (int k1 = 0; k1 < alignCount; k1++) {
			Cell cell;
			cell = (Cell) matchChecker.matches.elementAt((alignCount - 1) - k1);
			matchCol = cell.col;
			for (byte j1 = cell.row; j1 > 0; j1--) {
				byte k = j1;
				byte l2 = board[k][matchCol];

				while (l2 < 0) {
					k--;
					if (k < 0) {
						break;
					}
					l2 = board[k][matchCol];
				}
				// No gem is left above this row, so nothing moves into it.
				if (k < 0) {
					continue;
				}

				for (byte l1 = 0; l1 < pieces.size(); l1++) {
					Cell cell3 = (Cell) pieces.elementAt(l1);
					if (cell3.col == matchCol && cell3.row == k) {
						cell3.col = matchCol;
						cell3.row = j1;
						cell3.marked = false;
						break;
					}
				}
				byte l = board[j1][matchCol];
				board[j1][matchCol] = board[k][matchCol];
				board[k][matchCol] = l;
			}
		}

		// 空位补充新方块
		byte count = 0;
		// Cleared cells now sit at the top of their columns, so once a row has none, no lower row
		// has any and the loop stops. Each refilled cell gets an item with a one-in-five chance
		// while fewer than eight items exist.
		for (byte i = 0; i < rowCount; i++) {
			for (byte l = 0; l < colCount; l++) {
				if (board[i][l] < 0) {
					board[i][l] = (byte) (GraphicsUtil.randomInt(GameState.random, 7) + 1);
					if (pieces.size() < 8 && GraphicsUtil.randomInt(GameState.random, 5) == 0) {
						pieces.addElement(new Cell(l, i, (byte) GraphicsUtil.randomInt(GameState.random, 6), false));
					}
					count = (byte) (count + 1);
				}
			}
			if (count <= 0) {
				break;
			}
			count = 0;
		}

		// Every cell from a gap bottom up to row 0 falls; its countdown starts at twice that
		// column's drop count, for example 4 for a column that lost two cells, and gems are
		// negated so they count as falling.
		for (byte i1 = 0; i1 < alignCount; i1++) {
			Cell gap = (Cell) matchChecker.matches.elementAt(i1);
			matchCol = gap.col;
			for (matchRow = gap.row; matchRow >= 0; matchRow--) {
				Cell cell5 = new Cell(matchCol, matchRow, (byte) (drops[matchCol] * 2));
				if (board[matchRow][matchCol] > 0) {
					board[matchRow][matchCol] *= -1;
				}
				fallingCells.addElement(cell5);
			}
		}
		// After a fall any cell may form a new line, so the chain check covers the whole board.
		scanMinX = 0;
		scanMinY = 0;
		scanMaxX = lastIndex;
		scanMaxY = lastIndex;
		sortFallingPieces();
		matchChecker.matches.removeAllElements();
	}

	/**
	 * Bubble sort by ascending row over a copy, written back in order; drawFallingCells walks the
	 * list from its end, so the lowest cells are handled first.
	 */
	void sortFallingPieces() {
		int count = fallingCells.size();
		Cell[] pos = new Cell[count];
		for (byte i = 0; i < count; i++) {
			pos[count - i - 1] = (Cell) fallingCells.elementAt(count - 1 - i);
		}
		for (int k1 = count - 1; k1 >= 0; k1--) {
			for (int l1 = 0; l1 <= k1 - 1; l1++) {
				if (pos[l1].row > pos[l1 + 1].row) {
					Cell cell1;
					cell1 = pos[l1 + 1];
					pos[l1 + 1] = pos[l1];
					pos[l1] = cell1;
				}
			}

		}

		fallingCells.removeAllElements();
		for (int index = 0; index < count; index++) {
			fallingCells.addElement(pos[index]);
		}
	}

	/**
	 * @description:绘制爆炸后掉落状态
	 */
	private void drawFallingCells(Graphics g) {
		// Cells still being cleared or falling are first repainted as background so moving gems
		// leave no trail.
		for (int row = 0; row < rowCount; row++) {
			for (int col = 0; col < colCount; col++) {
				if (board[row][col] <= 0) {
					drawRegion(g, (byte) col, (byte) row, (byte) col, (byte) row, 861364, 8941036);
				}
			}
		}

		if (fallingCells.size() > 0) {
			int count = fallingCells.size();
			for (int index = 1; index <= count; index++) {
				Cell currentCell;
				currentCell = (Cell) fallingCells.elementAt(count - index);
				byte col = currentCell.col;
				byte row = currentCell.row;
				byte value = currentCell.value;
				// Vertical position is (row * 2 - value) * 20, capped at the resting row * 20, and
				// drawn only above -20. For row 0 with two drops the countdown 4..1 stays hidden,
				// 0 draws it at its place, and -1 settles it.
				int adjustedY = (row * 2 - value) * 20;
				if (adjustedY > row * 20) {
					adjustedY = row * 20;
				}
				if (adjustedY > -20) {
					GraphicsUtil.drawFrame(g, gemImage, col * 20, adjustedY + 20, 20, 20,
							(Math.abs(board[row][col]) - 1) * 4);
					if (value >= 0) {
						byte index2 = 0;
						while (index2 < pieces.size()) {
							Cell cell;
							cell = (Cell) pieces.elementAt(index2);
							if (cell.col == col && cell.row == row) {
								GraphicsUtil.drawFrame(g, itemSmallImage, col * 20 + 10, adjustedY + 30, 10, 10, cell.value);
								cell.marked = false;
								// An item is left marked only on its last frame before settling,
								// so drawItemMarkers draws it at rest and not at a stale spot
								// meanwhile.
								if (value == 0) {
									cell.marked = true;
								}
								break;
							}
							index2 = (byte) (index2 + 1);
						}
					}
				}
				currentCell.value -= 1;
				if (value == -1) {
					// Removing by index while walking from the end leaves the cells still to be
					// visited at their indexes.
					board[row][col] = (byte) Math.abs(board[row][col]);
					fallingCells.removeElementAt(count - index);

					// When the last cell lands, a new line starts a chain with a higher combo;
					// otherwise the combo resets, and a board with no possible move is
					// regenerated. clearSelection drops the positions findAndSwapMove leaves set
					// when it finds a move.
					if (fallingCells.size() == 0) {
						//判断是否要再爆炸
						if (hasMatchInArea(scanMinX, scanMinY, scanMaxX, scanMaxY)) {
							setStateExploding();// 连锁
							comboCount = (byte) (comboCount + 1);
						} else {
							comboCount = 0;
							setStateIdle();
							if (!findAndSwapMove(false)) {
								initBoard();
							}
							clearSelection();
						}
					}
				}
			}
			// Restores the full-screen clip for the drawing that follows.
			g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
		}
	}

	/**
	 * @description:查找可消除的交换，找不到返回false
	 */
	public boolean findAndSwapMove(boolean doSwap) {
		// Tries each cell against its neighbours: up from even non-zero rows, down from every row
		// but the last, left from even non-zero columns, right from every column but the last.
		// Each try swaps in place through swapMakesLine and restores the board; on the first hit
		// the selection and target stay set, and doSwap starts the swap animation that applySwap
		// will carry out.
		selX = -1;
		selY = -1;
		targetX = -1;
		targetY = -1;
		for (byte row = 0; row < rowCount; row++) {
			for (byte col = 0; col < colCount; col++) {
				for (byte dir = 0; dir < 4; dir++) {
					if (dir == 0) {
						if (row != 0 && row % 2 == 0) {
							selX = col;
							selY = row;
							selPiece = board[row][col];
							targetX = col;
							targetY = (byte) (row - 1);
							targetPiece = board[targetY][targetX];
							if (selPiece == targetPiece) {
								clearSelection();
							} else {
								if (swapMakesLine()) {
									board[selY][selX] = selPiece;
									board[targetY][targetX] = targetPiece;
									if (doSwap) {
										setStateSwapping();
									}
									return true;
								}
								board[selY][selX] = selPiece;
								board[targetY][targetX] = targetPiece;
								clearSelection();
							}
						}
					} else if (dir == 1) {
						if (row != lastIndex) {
							selX = col;
							selY = row;
							selPiece = board[row][col];
							targetX = col;
							targetY = (byte) (row + 1);
							targetPiece = board[targetY][targetX];
							if (selPiece == targetPiece) {
								clearSelection();
							} else {
								if (swapMakesLine()) {
									board[selY][selX] = selPiece;
									board[targetY][targetX] = targetPiece;
									if (doSwap) {
										setStateSwapping();
									}
									return true;
								}
								board[selY][selX] = selPiece;
								board[targetY][targetX] = targetPiece;
								clearSelection();
							}
						}
					} else if (dir == 2) {
						if (col != 0 && col % 2 == 0) {
							selX = col;
							selY = row;
							selPiece = board[row][col];
							targetX = (byte) (col - 1);
							targetY = row;
							targetPiece = board[targetY][targetX];
							if (selPiece == targetPiece) {
								clearSelection();
							} else {
								if (swapMakesLine()) {
									board[selY][selX] = selPiece;
									board[targetY][targetX] = targetPiece;
									if (doSwap) {
										setStateSwapping();
									}
									return true;
								}
								board[selY][selX] = selPiece;
								board[targetY][targetX] = targetPiece;
								clearSelection();
							}
						}
					} else if (dir == 3 && col != lastIndex) {
						selX = col;
						selY = row;
						selPiece = board[row][col];
						targetX = (byte) (col + 1);
						targetY = row;
						targetPiece = board[targetY][targetX];
						if (selPiece == targetPiece) {
							clearSelection();
						} else {
							if (swapMakesLine()) {
								board[selY][selX] = selPiece;
								board[targetY][targetX] = targetPiece;
								if (doSwap) {
									setStateSwapping();
								}
								return true;
							}
							board[selY][selX] = selPiece;
							board[targetY][targetX] = targetPiece;
							clearSelection();
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Leaves the board swapped; each caller restores both cells whatever the result.
	 */
	private boolean swapMakesLine() {
		board[selY][selX] = targetPiece;
		board[targetY][targetX] = selPiece;
		boolean selLine = matchChecker.checkLine(selY, selX, false);
		boolean targetLine = matchChecker.checkLine(targetY, targetX, false);
		if (selLine || targetLine) {
			return true;//若有可交换，则为真
		}
		return false;
	}

	/**
	 * Repaints the background every frame before revealing the cells selected by cascadeMode.
	 */
	private void drawCascade(Graphics g) {
		drawCheckerboard(g, 861364, 8941036);
		switch (cascadeMode) {
			case 0:
				drawCascadeRows(g, cascadeMode);
				break;
			case 1:
				drawCascadeRows(g, cascadeMode);
				break;
			case 2:
				drawCascadeRows(g, cascadeMode);
				break;
			case 3:
				drawCascadeRows(g, cascadeMode);
				break;
			case 4:
				drawCascadeColumns(g, cascadeMode);
				break;
			case 5:
				drawCascadeColumns(g, cascadeMode);
				break;
		}
	}

	/**
	 * @description:从四边逐行/列展开棋盘
	 */
	private void drawCascadeRows(Graphics g, byte mode) {
		// Reveals cascadeStep + 1 lines: mode 0 columns from the left, mode 1 from the right, mode
		// 2 rows from the top, mode 3 from the bottom. For example mode 1 at step 2 draws columns
		// 5 to 7.
		switch (mode) {
			case 0:
				if (cascadeStep >= 0) {
					for (byte i = 0; i <= cascadeStep; i = (byte) (i + 1)) {
						for (byte j = 0; j < rowCount; j = (byte) (j + 1)) {
							drawCell(g, i, j, board[j][i], (byte) 0);
						}
					}
				}
				break;

			case 1:
				if (cascadeStep >= 0) {
					for (byte i = lastIndex; i >= lastIndex - cascadeStep; i--) {
						for (byte j = 0; j < rowCount; j = (byte) (j + 1)) {
							drawCell(g, i, j, board[j][i], (byte) 0);
						}
					}
				}
				break;

			case 2:
				if (cascadeStep >= 0) {
					for (byte j = 0; j <= cascadeStep; j = (byte) (j + 1)) {
						for (byte k = 0; k < colCount; k = (byte) (k + 1)) {
							drawCell(g, k, j, board[j][k], (byte) 0);
						}
					}
				}
				break;

			case 3:
				if (cascadeStep >= 0) {
					for (byte j = lastIndex; j >= lastIndex - cascadeStep; j--) {
						for (byte k = 0; k < colCount; k = (byte) (k + 1)) {
							drawCell(g, k, j, board[j][k], (byte) 0);
						}
					}
				}
				break;
		}
	}

	/**
	 * @description:交错逐列/行展开棋盘
	 */
	private void drawCascadeColumns(Graphics g, byte mode) {
		// Interleaves two directions: even steps draw column (or row) i / 2 from the start, at i *
		// 10 px which is its real place, and odd steps draw index 4 + (7 - i) / 2 from the end,
		// for example 7 at step 1 and 6 at step 3.
		switch (mode) {
			case 4:
				if (cascadeStep >= 0) {
					for (int i = 0; i <= cascadeStep; i++) {
						for (int k = 0; k < rowCount; k++) {
							if (i % 2 == 0) {
								byte value = board[k][i / 2];
								GraphicsUtil.drawFrame(g, gemImage, i * 10, k * 20 + 20, 20, 20, value * 4);
							} else {
								int c1 = 4 + (7 - i) / 2;
								drawCell(g, (byte) c1, (byte) k, board[k][c1], (byte) 0);
							}
						}
					}
				}
				break;

			case 5:
				if (cascadeStep >= 0) {
					for (int i = 0; i <= cascadeStep; i++) {
						for (int k = 0; k < colCount; k++) {
							if (i % 2 == 0) {
								byte value = board[i / 2][k];
								GraphicsUtil.drawFrame(g, gemImage, k * 20, i * 10 + 20, 20, 20, value * 4);
							} else {
								int r1 = 4 + (7 - i) / 2;
								drawCell(g, (byte) k, (byte) r1, board[r1][k], (byte) 0);
							}
						}
					}
				}
				break;

		}
	}

	/**
	 * @description:绘制游戏表情
	 */
	private void drawEmoteBar(Graphics g, String[] infoLines, int lineIndex) {
		// Without the emote menu, the current opponent info line is drawn centred twice, one pixel
		// apart in two colours; with the menu open, arrows flank the chosen emote name.
		GraphicsUtil.drawFrame(g, GameState.smallButtonImage, 1, 194, 16, 14, 0);
		GraphicsUtil.drawFrame(g, GameState.smallButtonImage, 159, 194, 16, 14, 1);
		if (!emoteMenuOpen) {
			if (infoLines == null) {
				return;
			}
			if (lineIndex < 0 || lineIndex >= infoLines.length) {
				return;
			}
			String text = infoLines[lineIndex];
			g.setColor(16777215);
			g.drawString(text, (GameState.screenWidth - GameState.font.stringWidth(text) >> 1) - 1, 194, 0);
			g.setColor(2638565);
			g.drawString(text, GameState.screenWidth - GameState.font.stringWidth(text) >> 1, 195, 0);
		} else {
			GraphicsUtil.drawFrame(g, GameState.arrowImage, 45, GameState.screenHeight - 15, 8, 12, 0);
			GraphicsUtil.drawFrame(g, GameState.arrowImage, 115, GameState.screenHeight - 15, 8, 12, 1);
			GraphicsUtil.drawText(g, emoteNames[emoteIndex], 0,
					GameState.screenWidth - GameState.font.stringWidth(emoteNames[emoteIndex]) >> 1, 193);
		}
	}

	/**
	 * Only items marked as settled are drawn, as small icons in the lower right quarter of their
	 * cell.
	 */
	private void drawItemMarkers(Graphics g) {
		for (byte i = 0; i < pieces.size(); i++) {
			Cell cell;
			cell = (Cell) pieces.elementAt(i);
			if (cell.marked) {
				GraphicsUtil.drawFrame(g, itemSmallImage, (cell.col) * 20 + 10, (cell.row) * 20 + 30, 10, 10, cell.value);
			}
		}
	}

	/**
	 * @description:绘制棋盘区域
	 */
	private void drawRegion(Graphics g, byte minCol, byte minRow, byte maxCol, byte maxRow, int color1, int color2) {
		// Uses the same parity rule as drawCheckerboard, so a repainted cell matches its
		// neighbours.
		for (byte col = minCol; col <= maxCol; col++) {
			for (byte row = minRow; row <= maxRow; row++) {
				if ((col + row) % 2 == 0) {
					g.setColor(color1);
				} else {
					g.setColor(color2);
				}
				g.fillRect(col * 20, 20 + row * 20, 20, 20);
			}
		}

	}

	/**
	 * The background is painted with the raw coordinates, but board indexes are clamped to 0..7
	 * before gems are drawn, so a -1 such as an unset oldCursorX redraws cell 0 rather than
	 * leaving the board.
	 */
	private void drawRegion(Graphics g, byte minCol, byte minRow, byte maxCol, byte maxRow, byte variant) {
		drawRegion(g, minCol, minRow, maxCol, maxRow, 861364, 8941036);
		if (minCol < 0) {
			minCol = 0;
		}
		if (minCol >= colCount) {
			minCol = colCount - 1;
		}
		if (minRow >= rowCount) {
			minRow = rowCount - 1;
		}
		if (minRow < 0) {
			minRow = 0;
		}
		if (maxCol < 0) {
			maxCol = 0;
		}
		if (maxCol >= colCount) {
			maxCol = colCount - 1;
		}
		if (maxRow >= rowCount) {
			maxRow = rowCount - 1;
		}
		if (maxRow < 0) {
			maxRow = 0;
		}
		for (byte i = minRow; i <= maxRow; i++) {
			for (byte j = minCol; j <= maxCol; j++) {
				drawCell(g, j, i, board[i][j], variant);
			}

		}

	}

	/**
	 * The bar holds five items; any item collected while all five slots are full is dropped.
	 */
	private void addItem(byte id) {
		if (itemCount == 4) {
			return;
		}
		itemCount++;
		itemSlots[itemCount] = id;
	}

	private void advanceInfoScroll(int frameCounter) {
		// Moves to the next line every 9 frames, so 4 lines take 36 frames. opponentLines is null
		// while no opponent is seated.
		if (frameCounter % 9 == 0) {
			infoLineIndex++;
		}
		if (opponentLines == null || infoLineIndex >= opponentLines.length) {
			infoLineIndex = 0;
		}
	}

	private void setOutgoingBubble() {
		bubbleTicks = 0;
		// Kind 8 is an outgoing emote letter moving left to right; setIncomingBubble's kind 9 is an
		// incoming one moving right to left.
		bubbleKind = 8;
	}

	private void setIncomingBubble() {
		bubbleTicks = 0;
		bubbleKind = 9;
	}

	/**
	 * actionTimer starts at -1 so the first tick brings it to 0, the first flight position.
	 */
	private void setStateAction(byte action) {
		animating = true;
		animState = action;
		actionTimer = -1;
	}

	/**
	 * animState is left as it was; with animating false neither onTick nor paint acts on it.
	 */
	private void clearAction() {
		animating = false;
		actionTimer = -1;
		selectedItem = -1;
	}

	private void clearBubble() {
		bubbleKind = -1;
	}

	/**
	 * For ticks 0..13 the letter moves 10 px per tick, outgoing from x 20 to 150 and incoming from
	 * 130 to 0; then an outgoing send shows a success tip, and tick 17 requests a full board
	 * redraw before onTick clears the bubble at 18.
	 */
	private void drawBubble(Graphics g) {
		if (bubbleKind == -1) {
			return;
		}
		if (bubbleTicks <= 13) {
			if (bubbleKind == 8)
				g.drawImage(letterImage, 20 + 10 * bubbleTicks, 0, 0);
			else
				g.drawImage(letterImage, 130 - 10 * bubbleTicks, 0, 0);
		} else {
			if (bubbleTicks == 17) {
				needsRedraw = true;
				return;
			}
			if (bubbleKind == 8) {
				GraphicsUtil.drawTip(g, "消息发送成功！");
			}
		}
	}

	/**
	 * Items used on oneself (state 6) take effect at once and draw no flight.
	 */
	private void drawItemEffect(Graphics g, byte state, byte itemId) {
		switch (state) {
			case 5:
				drawOutgoingItem(g, itemId);
				break;
			case 7:
				drawIncomingItem(g, itemId);
				break;
			default:
				break;
		}
	}

	/**
	 * Moves 10 px per tick of actionTimer, from x 20 at 0 to 160 at 14; the incoming flight runs
	 * the other way, from 130 to -10.
	 */
	private void drawOutgoingItem(Graphics g, byte itemId) {
		GraphicsUtil.drawFrame(g, itemBigImage, 20 + 10 * actionTimer, 0, 14, 14, itemId);
	}

	private void drawIncomingItem(Graphics g, byte itemId) {
		GraphicsUtil.drawFrame(g, itemBigImage, 130 - 10 * actionTimer, 0, 14, 14, itemId);
	}

	/**
	 * Removes the slot at itemCursor by shifting later slots down and then selects slot 0; for
	 * example items [a, b, c] with the cursor on 1 become [a, c] with itemCount 1. With a single
	 * item the bar empties and the cursor goes to -1.
	 */
	private void removeSelectedItem() {
		if (itemCount == -1) {
			return;
		}
		if (itemCount == 0) {
			itemSlots[itemCount] = 0;
			itemCount--;
			itemCursor = -1;
			return;
		}
		if (itemCursor < itemCount) {
			for (int i = itemCursor + 1; i <= itemCount; i++) {
				itemSlots[i - 1] = itemSlots[i];
			}
			itemCursor = 0;
		} else {
			itemCursor = 0;
		}
		itemCount--;
	}

	/**
	 * Reveals one character every second tick, then scrolls 4 px per tick; once the scroll passes
	 * chatWidth - 17 the index moves past the end and the next room message is fetched.
	 */
	private void scrollText(String text) {
		if (GameState.chatCharIndex == 0) {
			GameState.chatCharIndex = 1;
		} else if (GameState.chatCharIndex < text.length()) {
			if (revealNext) {
				revealNext = false;
				GameState.chatCharIndex++;
			} else {
				revealNext = true;
			}
		} else {
			GameState.chatScroll += 4;
			if (GameState.chatScroll > GameState.chatWidth - 17) {//消息区宽度减17像素
				GameState.chatCharIndex++;
				GameState.chatScroll = 0;
			}

		}
		if (GameState.chatCharIndex > text.length()) {
			resetMessageState();
		}
	}

	private String formatChatMessage(ChatMessage message) {
		return new StringBuffer().append("[").append(message.sender).append("] : ").append(message.text)
				.toString();
	}

	/**
	 * Same scheme for the opponent phrase with a fixed limit: after the last character, 32 ticks
	 * of scrolling (128 > 127) pass before chatText is cleared.
	 */
	private void advanceChatText() {
		if (chatCharIndex == 0) {
			chatCharIndex = 1;
		} else if (chatCharIndex < chatText.length()) {
			if (revealNext) {
				revealNext = false;
				chatCharIndex++;
			} else {
				revealNext = true;
			}
		} else {
			chatScroll += 4;
			if (chatScroll > chatScrollLimit) {
				chatCharIndex++;
				chatScroll = 0;
			}
		}
		if (chatCharIndex > chatText.length()) {
			chatText = null;
		}
	}

	/**
	 * @description:重新开始一局
	 */
	public void restartGame() {
		// The opponent sits in the other parity array at the same table index, for example seat 3
		// faces evenPlayers[1].
		if (GameState.seatIndex % 2 == 0) {
			setOpponent(GameState.room.oddPlayers[GameState.seatIndex / 2]);
		} else {
			setOpponent(GameState.room.evenPlayers[GameState.seatIndex / 2]);
		}

		GameState.restartPending = false;
		mainCanvas.client.reset();
		resetState();
		playBackgroundMusic();
	}

	/**
	 * The record is appended to anything already in GameState.outgoingData before message 28 is
	 * sent.
	 */
	private void sendSyncData() {
		GameState.outgoingData = new StringBuffer().append(GameState.outgoingData).append(buildSyncData()).toString();
		mainCanvas.client.send((byte) 28);
	}

	/**
	 * Builds "A", the digit count of power, power, one emote digit or "B" for none, the count of
	 * used items, then their ids. For example power 57, emote 3 and items 2 and 4 give "A2573224".
	 * Power is at most 200, so its length always fits in one digit.
	 */
	private String buildSyncData() {
		String output = "A";
		String powerNumber = String.valueOf(power);
		output = new StringBuffer().append(output).append(powerNumber.length()).append(powerNumber).toString();
		if (outgoingEmotes.size() > 0) {
			output = new StringBuffer().append(output).append((String) outgoingEmotes.firstElement()).toString();
			outgoingEmotes.removeElementAt(0);
		} else {
			output = new StringBuffer().append(output).append("B").toString();
		}
		byte itemCount = (byte) usedItemCodes.size();
		output = new StringBuffer().append(output).append(itemCount).toString();
		if (itemCount > 0) {
			for (byte i = 0; i < itemCount; i = (byte) (i + 1)) {
				output = new StringBuffer().append(output).append(usedItemCodes.elementAt(i)).toString();
			}
			usedItemCodes.removeAllElements();
		}
		return output;
	}

	/**
	 *@description:处理收到的对手数据
	 */
	private void processIncomingData() {
		// Takes a snapshot and empties the shared queue first, so messages that arrive while
		// parsing wait for the next tick.
		int messageCount = GameState.incomingData.size();
		if (messageCount <= 0) {
			return;
		}
		String[] buffer = new String[messageCount];
		GameState.incomingData.copyInto(buffer);
		GameState.incomingData.removeAllElements();
		for (int index = 0; index < messageCount; index++) {
			parseMessage(buffer[index]);
		}

	}

	/**
	 * Reads records in buildSyncData's format; the leading marker character is skipped without
	 * being checked. For "A2573224" opponentPower becomes 57, "3" is queued as an emote and "2"
	 * and "4" as items. A record with a bad field stops parsing there, keeping what was read
	 * before it, and further records in the same string are read in turn.
	 */
	private void parseMessage(String raw) {
		int length = raw.length();
		int cursor = 0;
		while (cursor < length) {
			cursor++;
			if (!isDigitRange(raw, cursor, 1)) {
				return;
			}
			int digitCount = Integer.parseInt(raw.substring(cursor, cursor + 1));
			cursor++;
			if (digitCount == 0 || !isDigitRange(raw, cursor, digitCount)) {
				return;
			}
			opponentPower = Integer.parseInt(raw.substring(cursor, cursor + digitCount));
			cursor += digitCount;
			if (cursor >= length) {
				return;
			}
			String emoteCode = raw.substring(cursor, cursor + 1);
			if (!emoteCode.equals("B")) {
				// Only single digits below the number of chat phrases are accepted as emotes; "B"
				// means no emote.
				if (isDigitRange(emoteCode, 0, 1) && Integer.parseInt(emoteCode) < chatPhrases.length) {
					incomingEmotes.addElement(emoteCode);
				}
			}
			cursor++;
			if (!isDigitRange(raw, cursor, 1)) {
				return;
			}
			digitCount = Integer.parseInt(raw.substring(cursor, cursor + 1));
			cursor++;
			if (!isDigitRange(raw, cursor, digitCount)) {
				return;
			}
			String itemCodes = raw.substring(cursor, cursor + digitCount);
			cursor += digitCount;
			for (int index = 0; index < digitCount; index++) {
				pendingItemCodes.addElement(itemCodes.substring(index, index + 1));
			}
		}
	}

	/**
	 * True when every character in [start, start + count) is an ASCII digit; a count of 0 inside
	 * the string is true, and any range past the end is false.
	 */
	private static boolean isDigitRange(String text, int start, int count) {
		if (start < 0 || count < 0 || start + count > text.length()) {
			return false;
		}
		for (int i = start; i < start + count; i++) {
			char c = text.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}

	/**
	 * Clears the shared chat display and moves the room's chat queue on, so onTick can poll the
	 * next message.
	 */
	private void resetMessageState() {
		GameState.chatMessage = null;
		GameState.chatScroll = 0;
		GameState.chatCharIndex = 0;
		GameState.room.nextChat();

	}

	private void drawMatchScreen(Graphics g) {
		// Loaded here instead of in loadImages, because only the lobby screen uses this image.
		goldExpImage = GraphicsUtil.loadImage(goldExpImage, "/res/pic/hall/goldexp.png");
		drawBackground(g);
		// Own record and opponent come from opposite parity arrays at seatIndex >> 1; in
		// matchStates 3 and 4 the opponent's seat is shown empty and cleared in the room.
		if (GameState.seatIndex % 2 == 0) {
			drawSelfPanel(g, GameState.room.evenPlayers[GameState.seatIndex >> 1]);
			if (GameState.matchState == 3 || GameState.matchState == 4) {
				drawOpponentPanel(g, null);
				GameState.room.clearPlayer(GameState.seatIndex + 1);
			} else {
				drawOpponentPanel(g, GameState.room.oddPlayers[GameState.seatIndex >> 1]);
			}
		} else {
			drawSelfPanel(g, GameState.room.oddPlayers[GameState.seatIndex >> 1]);
			if (GameState.matchState == 3 || GameState.matchState == 4) {
				drawOpponentPanel(g, null);
				GameState.room.clearPlayer(GameState.seatIndex - 1);
			} else {
				drawOpponentPanel(g, GameState.room.evenPlayers[GameState.seatIndex >> 1]);
			}
		}
		if (handRequestPending) {
			GraphicsUtil.drawStatusMessage(g, handStatusText, GameState.headImage, handAnimFrame);
		}

	}

	/**
	 * Shows avatar, raised hand, name, level, and the current user's score and experience;
	 * matchState 1 and 2 pick different emotion frames.
	 */
	private void drawSelfPanel(Graphics g, PlayerInfo info) {
		if (info == null)
			return;
		GraphicsUtil.drawFrame(g, GameState.headImage, 13, 11, 16, 16, info.avatar);
		if (info.handRaised) {
			GraphicsUtil.drawFrame(g, raiseHandsImage, 38, 13, 8, 11, 0);
		}
		GraphicsUtil.drawText(g, "自己", 0, 63, 13);
		if (GameState.matchState == 1) {
			GraphicsUtil.drawFrame(g, emotionImage, 115, 13, 16, 17, 2);
		} else if (GameState.matchState == 2) {
			GraphicsUtil.drawFrame(g, emotionImage, 115, 13, 16, 17, 3);
		}
		GraphicsUtil.drawText(g, info.name, 0, 15, 35);
		GraphicsUtil.drawFrame(g, goldExpImage, 90, 35, 12, 12, 1);
		GraphicsUtil.drawText(g, String.valueOf(GameState.currentUser.score), GameState.colors[0], 105, 35);
		GraphicsUtil.drawText(g, new StringBuffer().append(info.level).append("级").toString(), 0, 15, 50);
		GraphicsUtil.drawFrame(g, goldExpImage, 90, 50, 12, 12, 0);
		GraphicsUtil.drawText(g, String.valueOf(GameState.currentUser.experience), GameState.colors[0], 105, 50);
		if (GameState.userTitle != "") {
			GraphicsUtil.drawText(g, new StringBuffer().append("(").append(GameState.userTitle).append(")").toString(), 0, 15, 62);
		}
	}

	private void drawOpponentPanel(Graphics g, PlayerInfo pinfo) {
		// While painting, this rewrites GameState.matchState: 1 or 2 become -1, 3 becomes -2 and 4
		// becomes -3, and the text for the new value is shown.
		if (pinfo == null) {
			// 对手不在时显示状态
			if (GameState.matchState == 1 || GameState.matchState == 2) {
				GameState.matchState = -1;
			} else if (GameState.matchState == 3) {
				GameState.matchState = -2;
			} else if (GameState.matchState == 4) {
				GameState.matchState = -3;
			}
			switch (GameState.matchState) {
				case -3:
					GraphicsUtil.drawText(g, "对手已经逃跑", GameState.colors[4], 70, 135);
					break;
				case -2:
					GraphicsUtil.drawText(g, "对手已经掉线！", GameState.colors[4], 70, 135);
					break;
				case -1:
					GraphicsUtil.drawText(g, "等待对手加入！", GameState.colors[4], 70, 135);
					break;
			}
		} else {
			GraphicsUtil.drawFrame(g, GameState.headImage, 45, 105, 16, 16, pinfo.avatar);
			if (pinfo.handRaised) {
				GraphicsUtil.drawFrame(g, raiseHandsImage, 70, 107, 8, 11, 0);
			}
			GraphicsUtil.drawText(g, "对手", 0, 95, 107);
			// The opponent gets the frame opposite to the one drawSelfPanel shows for the same
			// matchState.
			if (GameState.matchState == 1) {
				GraphicsUtil.drawFrame(g, emotionImage, 140, 107, 16, 17, 3);
			} else if (GameState.matchState == 2) {
				GraphicsUtil.drawFrame(g, emotionImage, 140, 107, 16, 17, 2);
			}
			GraphicsUtil.drawText(g, pinfo.name, 0, 48, 130);
			GraphicsUtil.drawText(g, new StringBuffer().append(pinfo.level).append("级").toString(), 0, 48, 150);

		}

	}

	/**
	 * @description:绘制背景
	 */
	private void drawBackground(Graphics g) {
		// A 9x9 grid of 20 px squares covers the 180 px area above the bottom strip.
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				if ((i + j) % 2 == 0) {
					g.setColor(861364);
				} else {
					g.setColor(8941036);
				}
				g.fillRect(0 + i * 20, 0 + j * 20, 20, 20);
			}
		}

		g.setColor(GameState.colors[0]);
		g.drawRect(0, 180, 176, 14);
		g.setColor(16777215);
		g.fillRect(1, 181, 174, 12);

		// 填充底部区
		g.setColor(6737151);
		g.fillRect(0, 195, 176, 12);

		GraphicsUtil.drawPanel(g, 8, 6, 130, 70, 15693064, 16775110);
		GraphicsUtil.drawPanel(g, 38, 100, 130, 70, 15693064, 16775110);
		switch (GameState.matchState) {
			case 1:
				GraphicsUtil.drawFrame(g, winLoseImage, 70, 84, 31, 15, 0);
				break;

			case 2:
				GraphicsUtil.drawFrame(g, winLoseImage, 70, 84, 31, 15, 1);
				break;
		}
		if (GameState.chatMessage != null) {
			g.drawImage(GameState.chatIcon, 3, 182, 0);
			GraphicsUtil.drawScrollText(g, GameState.chatMessage, 42, 182, 90, 13, GameState.chatCharIndex, GameState.chatScroll,
					GameState.font, -1, 15018064, null, false);
		}
		else {
			String text = "PlayHub欢迎您！";
			GraphicsUtil.drawText(g, text, GameState.colors[6], GameState.screenWidth - GameState.font.stringWidth(text) >> 1, 182);
		}
		{
			String text = "www.gamesite.example";
			GraphicsUtil.drawText(g, text, GameState.colors[2], GameState.screenWidth - GameState.font.stringWidth(text) >> 1, 195);
		}

		// 绘制按钮
		// 举手按钮
		GraphicsUtil.drawPanel(g, 0, 180, 35, 25, 9716290, 16755501);
		// The button label follows handUp, which onTick sets from the raise or lower reply.
		if (!handUp) {
			GraphicsUtil.drawText(g, "举手", 13369344, 5, 185);
		} else {
			GraphicsUtil.drawText(g, "放手", 13369344, 5, 185);
		}
		// 大厅按钮
		GraphicsUtil.drawPanel(g, 141, 180, 35, 25, 9716290, 16755501);
		GraphicsUtil.drawText(g, "大厅", 13369344, 146, 185);
	}

	private void drawExitDialog(Graphics g) {
		String title = "是否强行退出？";
		String fullText = "强退将会扣经验和积分！";
		// The box is 10 px wider than the longer message and centred; the confirm and cancel
		// buttons sit at its two ends.
		int boxX = GameState.screenWidth - (GameState.font.stringWidth(fullText) + 10) >> 1;
		GraphicsUtil.drawPanel(g, boxX, 84, GameState.font.stringWidth(fullText) + 10, 70, 15693064, 16775110);
		GraphicsUtil.drawText(g, title, GameState.colors[1], GameState.screenWidth - GameState.font.stringWidth(title) >> 1, 93);

		GraphicsUtil.drawText(g, fullText, GameState.colors[0], GameState.screenWidth - GameState.font.stringWidth(fullText) >> 1, 110);

		GraphicsUtil.drawPanel(g, boxX + 5, 128, 30, 20, 1856957, 4891895);

		GraphicsUtil.drawText(g, "确定", 1061237, boxX + 10, 135);
		GraphicsUtil.drawPanel(g, boxX + GameState.font.stringWidth(fullText) - 20, 128, 30, 20, 10953146, 13462269);
		GraphicsUtil.drawText(g, "取消", 8789397, boxX + GameState.font.stringWidth(fullText) - 13, 135);
	}

	void drawWaitingBox(Graphics g) {
		GraphicsUtil.drawPanel(g, 28, 69, 120, 70, 15693064, 16775110);
		String text = "请稍候。。。";
		GraphicsUtil.drawText(g, text, GameState.colors[0], GameState.screenWidth - GameState.font.stringWidth(text) >> 1, 80);
		GraphicsUtil.drawFrame(g, emotionImage, (GameState.screenWidth - GameState.font.stringWidth(text) >> 1)
				+ GameState.font.stringWidth(text) - 5, 78, 16, 17, 2);
		// Cycles through all 28 gem frames (7 kinds times 4 variants), each of the five cells one
		// frame ahead of the previous one.
		int animationCounter = frameCounter % 28;
		for (int i = 0; i < 5; i++) {
			GraphicsUtil.drawFrame(g, gemImage, 38 + 20 * i, 111, 20, 20, animationCounter);
			animationCounter++;
			if (animationCounter == 28) {
				animationCounter = 0;
			}
		}
	}

	/**
	 * Item ids: 0 reverses the cursor for five seconds, 1 finds and plays a valid swap, 2 lowers
	 * power by 10 down to 0, 3 raises it by 10 up to 200, 4 regenerates the board, 5 shows the
	 * banner and blocks board keys for seven seconds.
	 */
	private void runAction(byte actionId) {
		switch (actionId) {
			case 0:
				timedState = 0;
				timerStart = System.currentTimeMillis();
				break;
			case 1:
				findAndSwapMove(true);
				break;
			case 2:
				power -= 10;
				if (power < 0) {
					power = 0;
				}
				break;
			case 3:
				power += 10;
				if (power > 200) {
					power = 200;
				}
				break;
			case 4:
				initBoard();
				break;
			case 5:
				timedState = 5;
				timerStart = System.currentTimeMillis();
				break;
		}

	}

	/**
	 * Room chat has priority; next the opponent's phrase; otherwise a default strip with two
	 * animated emotion faces stepping every 10 frames, the right one 9 frames ahead.
	 */
	private void drawMessageStrip(Graphics g) {
		if (GameState.chatMessage != null) {
			g.drawImage(GameState.chatIcon, 3, 181, 0);
			GraphicsUtil.drawScrollText(g, GameState.chatMessage, 40, 181, 130, 13, GameState.chatCharIndex, GameState.chatScroll,
					GameState.font, -1, 15018064, null, false);
		} else {
			if (chatText != null) {
				GraphicsUtil.drawFrame(g, emotionImage, 0, 179, 16, 17, 0);
				GraphicsUtil.drawText(g, "[对手]", 0, 20, 181);
				GraphicsUtil.drawScrollText(g, chatText, 50, 181, 125, 13, chatCharIndex, chatScroll,
						GameState.font, -1, 15018064, null, false);
			}
			else {
				String text = "www.gamesite.example";
				GraphicsUtil.drawFrame(g, emotionImage, 5, 179, 16, 17, (frameCounter / 10) % 10);
				GraphicsUtil.drawText(g, text, GameState.colors[1],
						GameState.screenWidth - GameState.font.stringWidth(text) >> 1, 182);
				GraphicsUtil.drawFrame(g, emotionImage, 155, 179, 16, 17, ((frameCounter / 10) + 9) % 10);
			}
		}
	}

	/**
	 * The smile image is centred and the countdown shows the seconds left of the seven.
	 */
	private void drawResultBanner(Graphics g) {
		g.drawImage(smileImage, (GameState.screenWidth - smileImage.getWidth()) >> 1,
				(GameState.screenHeight - smileImage.getHeight()) >> 1, 0);
		GraphicsUtil.drawNumber(g, bigNumberImage, 7 - elapsedSeconds, 80, 120, 20);
	}

	/**
	 * Any previous Sound is stopped before a new one is created, so a restart does not leave two
	 * playing.
	 */
	private void playBackgroundMusic() {
		if (bgMusic != null) {
			bgMusic.stop();
			bgMusic = null;
		}
		bgMusic = new Sound(musicBytes, 1);
		bgMusic.setGain(255);
		bgMusic.play(1);
	}

}
