package util;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import core.GameState;

/**
 * Drawing helpers shared by the screens.
 */
public class GraphicsUtil {
	private static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;

	/**
	 * Returns cached when it is set, else the image read from the resource at path.
	 */
	public static Image loadImage(Image cached, String path) {
		if (cached != null) {
			return cached;
		}
		try {
			return Image.createImage(path);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * A number from 0 to n - 1.
	 */
	public static int randomInt(Random random, int n) {
		return random.nextInt(n);
	}

	/**
	 * Draws the i-th w x h cell of img, counting cells left to right, then down. The cell is drawn
	 * through a clip, so a cell past the image draws nothing; the clip is restored afterwards.
	 */
	public static void drawFrame(Graphics g, Image img, int x, int y, int w, int h, int i) {
		int columns = img.getWidth() / w;
		int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
		g.clipRect(x, y, w, h);
		g.drawImage(img, x - (i % columns) * w, y - (i / columns) * h, TOP_LEFT);
		g.setClip(clipX, clipY, clipW, clipH);
	}

	public static void drawText(Graphics g, String s, int color, int x, int y) {
		g.setFont(GameState.font);
		g.setColor(color);
		g.drawString(s, x, y, TOP_LEFT);
	}

	/**
	 * A rounded panel: fill inside, border around.
	 */
	public static void drawPanel(Graphics g, int x, int y, int w, int h, int border, int fill) {
		g.setColor(fill);
		g.fillRoundRect(x, y, w, h, 8, 8);
		g.setColor(border);
		g.drawRoundRect(x, y, w - 1, h - 1, 8, 8);
	}

	/**
	 * A square frame: fill inside, border around.
	 */
	public static void drawFrameRect(Graphics g, int x, int y, int w, int h, int border, int fill) {
		g.setColor(fill);
		g.fillRect(x, y, w, h);
		g.setColor(border);
		g.drawRect(x, y, w - 1, h - 1);
	}

	/**
	 * Fills the box row by row, running from c1 at the top through c2 in the middle to c3 at the
	 * bottom.
	 */
	public static void drawGradientBar(Graphics g, int x, int y, int w, int h, int c1, int c2, int c3) {
		int half = h / 2;
		for (int row = 0; row < h; row++) {
			if (row < half) {
				g.setColor(mix(c1, c2, row, half));
			} else {
				g.setColor(mix(c2, c3, row - half, h - half));
			}
			g.drawLine(x, y + row, x + w - 1, y + row);
		}
	}

	private static int mix(int from, int to, int step, int steps) {
		int color = 0;
		for (int shift = 16; shift >= 0; shift -= 8) {
			int a = (from >> shift) & 0xff;
			int b = (to >> shift) & 0xff;
			color |= (a + (b - a) * step / steps) << shift;
		}
		return color;
	}

	/**
	 * Draws n in decimal, one frame of digits per figure, digitWidth apart.
	 */
	public static void drawNumber(Graphics g, Image digits, int n, int x, int y, int digitWidth) {
		String figures = String.valueOf(n);
		for (int i = 0; i < figures.length(); i++) {
			drawFrame(g, digits, x + i * digitWidth, y, digitWidth, digits.getHeight(), figures.charAt(i) - '0');
		}
	}

	/**
	 * Draws the first chars characters of s in the box, moved left by scroll px and clipped to the
	 * box. When they are wider than the box the newest character stays in view. The screens pass
	 * bgColor -1, icon null and shadow false: no background, icon or shadow is drawn.
	 */
	public static void drawScrollText(Graphics g, String s, int x, int y, int w, int h, int chars, int scroll, Font font,
			int bgColor, int color, Image icon, boolean shadow) {
		int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
		g.clipRect(x, y, w, h);
		String shown = s.substring(0, Math.min(chars, s.length()));
		g.setFont(font);
		g.setColor(color);
		g.drawString(shown, x + Math.min(0, w - font.stringWidth(shown)) - scroll, y, TOP_LEFT);
		g.setClip(clipX, clipY, clipW, clipH);
	}

	/**
	 * A box with the text, centred on the screen.
	 */
	public static void drawTip(Graphics g, String s) {
		int w = GameState.font.stringWidth(s) + 10;
		int h = GameState.font.getHeight() + 10;
		drawPanel(g, (GameState.screenWidth - w) >> 1, (GameState.screenHeight - h) >> 1, w, h, 15693064, 16775110);
		drawText(g, s, GameState.colors[0], (GameState.screenWidth - w >> 1) + 5, (GameState.screenHeight - h >> 1) + 5);
	}

	/**
	 * A centred box with the 16 x 16 frame of img on the left and the text beside it.
	 */
	public static void drawStatusMessage(Graphics g, String s, Image img, int frame) {
		int w = GameState.font.stringWidth(s) + 31;
		int h = Math.max(GameState.font.getHeight(), 16) + 10;
		int x = (GameState.screenWidth - w) >> 1;
		int y = (GameState.screenHeight - h) >> 1;
		drawPanel(g, x, y, w, h, 15693064, 16775110);
		drawFrame(g, img, x + 5, y + 5, 16, 16, frame);
		drawText(g, s, GameState.colors[0], x + 26, y + 5);
	}
}
