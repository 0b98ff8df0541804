package GPieUI;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that MainCanvas drives: it paints, takes the keys and runs one step per tick.
 */
public interface GameView {
	void paint(Graphics g);

	void keyPressed(int keyCode);

	void keyReleased(int keyCode);

	void onTick();
}
