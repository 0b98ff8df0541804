package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia phone's sound API (a device; no registry serves it). It takes the tune
 * and the calls the game makes, so that the game runs; it makes no sound.
 */
public class Sound {
	/**
	 * @param data the tune
	 * @param type 1 for tone data
	 */
	public Sound(byte[] data, int type) {
	}

	public void setGain(int gain) {
	}

	public void play(int loop) {
	}

	public void stop() {
	}
}
