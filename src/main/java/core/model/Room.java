package core.model;

import java.util.Vector;

/**
 * The room: tables of two seats and the room chat waiting to be shown. Seat s sits in
 * evenPlayers[s / 2] when s is even, else in oddPlayers[s / 2]; an empty seat is null.
 */
public class Room {
	/** Tables in the room, so seats run from 0 to 2 * TABLE_COUNT - 1. */
	public static final int TABLE_COUNT = 50;

	public PlayerInfo[] evenPlayers = new PlayerInfo[TABLE_COUNT];
	public PlayerInfo[] oddPlayers = new PlayerInfo[TABLE_COUNT];
	private Vector chats = new Vector();

	public PlayerInfo getPlayer(int seat) {
		if (seat % 2 == 0) {
			return evenPlayers[seat / 2];
		}
		return oddPlayers[seat / 2];
	}

	public void setPlayer(int seat, PlayerInfo info) {
		if (seat % 2 == 0) {
			evenPlayers[seat / 2] = info;
		} else {
			oddPlayers[seat / 2] = info;
		}
	}

	public void clearPlayer(int seat) {
		setPlayer(seat, null);
	}

	public void setHandRaised(int seat, boolean flag) {
		PlayerInfo info = getPlayer(seat);
		if (info != null) {
			info.handRaised = flag;
		}
	}

	public synchronized void addChat(ChatMessage chat) {
		chats.addElement(chat);
	}

	/**
	 * The oldest chat still waiting, left in place until nextChat drops it.
	 */
	public synchronized ChatMessage pollChat() {
		if (chats.size() == 0) {
			return null;
		}
		return (ChatMessage) chats.firstElement();
	}

	public synchronized void nextChat() {
		if (chats.size() > 0) {
			chats.removeElementAt(0);
		}
	}
}
