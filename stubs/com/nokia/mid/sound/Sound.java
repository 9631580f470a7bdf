/*
 * Stand-in for the Nokia UI API's Sound: the phone's speaker is a device, so this plays nothing
 * and only lets the game's SoundManager run.
 */
package com.nokia.mid.sound;

public class Sound {

    public static final int FORMAT_TONE = 1;

    public Sound(byte[] data, int type) {
    }

    public Sound(int frequency, long duration) {
    }

    public void play(int loop) {
    }

    public void stop() {
    }
}
