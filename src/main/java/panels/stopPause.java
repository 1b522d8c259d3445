/*
 * Thin wrapper forwarding stop, pause and play to the given MidiPlayer's thread controls.
 */
package panels;

import player.MidiPlayer;

class stopPause{
	public stopPause() {
	}
	public void stop(MidiPlayer player) {
		player.stopThread();
	}
	public void pause(MidiPlayer player) {
		player.pauseThread();
	}
	public void play(MidiPlayer player) {
		player.playThread();
	}
}
