/*
 * Stand-in for FMOD's audio device (the native sound engine can't be had here): starting and
 * stopping it plays nothing.
 */
package org.fmod;

public class FMODAudioDevice {

	public void start() {
	}

	public void stop() {
	}
}
