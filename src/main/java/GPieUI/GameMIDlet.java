package GPieUI;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: creates the canvas once and shows it.
 */
public class GameMIDlet extends MIDlet {
	private MainCanvas canvas;

	protected void startApp() {
		if (canvas == null) {
			canvas = new MainCanvas(this);
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
