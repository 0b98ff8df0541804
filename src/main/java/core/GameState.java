package core;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import GPieUI.GameView;
import core.model.PlayerInfo;
import core.model.Room;

/**
 * The state shared by the screens and the network client.
 */
public class GameState {
	public static Image headImage, arrowImage, smallButtonImage, chatIcon;
	public static Font font;
	public static int screenWidth, screenHeight;
	public static int[] colors = new int[] { 0x000000, 0xcc0000, 0x0000cc, 0x006600, 0xff6600, 0x660099, 0x336699 };
	public static Random random = new Random();

	/** True once the server has accepted the login. */
	public static boolean online;
	public static PlayerInfo currentUser;
	public static Room room;
	public static int seatIndex;
	/** 0 while a match runs; 1 won, 2 lost, 3 opponent dropped, 4 opponent fled. */
	public static int matchState = -1;
	public static boolean restartPending;
	/** The last code the server sent, "-1" when none waits. */
	public static String responseCode = "-1";
	/** Sync records waiting for message 28. */
	public static String outgoingData = "";
	/** The opponent's sync records, one String each. */
	public static Vector incomingData = new Vector();
	/** Intervals in ticks of about 100 ms. */
	public static int readyPollInterval = 20, syncInterval = 10;

	/** -1 the game, 6 the hall, 13 the error page. */
	public static int screenState = 6;
	public static GameView hallView;
	public static String errorMessage;
	/** 1 closes the program at the next key. */
	public static int errorType;

	public static String chatMessage;
	public static int chatCharIndex, chatScroll, chatWidth = 144;
	public static String userTitle = "";
}
