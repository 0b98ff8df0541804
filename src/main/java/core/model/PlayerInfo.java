package core.model;

/**
 * A player as the server describes him: the own account or a seat at a table.
 */
public class PlayerInfo {
	public String name;
	/** 0 male, 1 female. */
	public byte gender;
	public int level;
	public int score;
	public int experience;
	/** A frame of head.png. */
	public byte avatar;
	public boolean handRaised;
}
