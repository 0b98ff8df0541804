package core.model;

/**
 * One line of room chat.
 */
public class ChatMessage {
	public String sender;
	public String text;

	public ChatMessage(String sender, String text) {
		this.sender = sender;
		this.text = text;
	}
}
