// Example: does a game's part, playing its track looped for a few seconds, then quitting.
public class Example extends App implements Runnable {
	protected void startApp() {
		MidiPlayer.registerTrack(null, 1, "/example.mid");
		MidiPlayer.play(1, -1);
		// Waits on its own thread so startApp returns without blocking.
		new Thread(this).start();
	}

	public void run() {
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
		}
		// Stops playback before notifyDestroyed so nothing keeps sounding after exit.
		MidiPlayer.stop();
		notifyDestroyed();
	}
}
