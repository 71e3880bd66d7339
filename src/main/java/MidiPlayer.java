/*
 * Keeps a static registry of MIDI byte arrays keyed by integer track id and plays one at a time
 * through a single shared Player, applying the stored volume and a loop count. Playing any track
 * first stops and closes the current player. It also resolves a language code of 0 or 1 once, from
 * the application property and then the device locale, and caches it.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer {
	private static boolean enabled = true;
	private static Player player = null;
	private static int volume = 100;
	private static byte[][] midiData = new byte[0][];
	private static int[] trackIds = new int[0];
	// -1 = not yet determined, 0 = English, 1 = Russian
	private static int locale = -1;

	/**
	 * When data is null the bytes are read from the named resource, and a read failure is
	 * swallowed, leaving data null. Earlier slots with the same id are blanked to -1 before the
	 * arrays grow by one, so play's first-match search finds the newest entry.
	 */
	static public void registerTrack(byte[] data, int trackId, String resource) {
		if (data == null) {
			InputStream inputStream = App.midlet.getClass()
					.getResourceAsStream(resource);
			try {
				data = StreamUtil.readStream(inputStream, -1);
			} catch (Exception e) {
			}
		}
		for (int i = 0; i < trackIds.length; i++) {
			if (trackIds[i] == trackId) {
				midiData[i] = null;
				trackIds[i] = -1;
			}
		}
		byte[][] newData = new byte[midiData.length + 1][];
		System.arraycopy(midiData, 0, newData, 0, midiData.length);
		midiData = newData;
		midiData[midiData.length - 1] = data;
		int[] newIds = new int[trackIds.length + 1];
		System.arraycopy(trackIds, 0, newIds, 0, trackIds.length);
		trackIds = newIds;
		trackIds[trackIds.length - 1] = trackId;
	}

	/**
	 * Only the first match is cleared, and its slot stays in place with id -1, so the arrays never
	 * shrink.
	 */
	static public void removeTrack(int trackId) {
		for (int i = 0; i < trackIds.length; i++) {
			if (trackIds[i] == trackId) {
				midiData[i] = null;
				trackIds[i] = -1;
				break;
			}
		}
	}

	/**
	 * An unknown id returns without stopping the current player, and errors while creating or
	 * starting the player are swallowed.
	 */
	static public void play(int trackId, int loopCount) {
		int ind = -1;
		for (int i = 0; i < trackIds.length; i++) {
			if (trackIds[i] == trackId) {
				ind = i;
				break;
			}
		}
		if (ind == -1) {
			return;
		}
		stopPlayer();
		if (enabled) {
			try {
				player = Manager.createPlayer(new ByteArrayInputStream(
						midiData[ind]), "audio/midi");
				player.prefetch();
				VolumeControl volumeControl = (VolumeControl) player
						.getControl("VolumeControl");
				if (volumeControl != null)
					volumeControl.setLevel(volume);
				player.setLoopCount(loopCount);
				player.start();
			} catch (Exception exception) {
			}
		}
	}

	static public void stop() {
		stopPlayer();
	}

	/**
	 * Does nothing while disabled, which is why setEnabled stops playback before clearing the
	 * flag.
	 */
	static public void stopPlayer() {
		if (enabled && player != null) {
			try {
				player.stop();
				player.close();
			} catch (Exception exception) {
			}
			player = null;
		}
	}

	static public void setEnabled(boolean flag) {
		if (!flag)
			stopPlayer();
		enabled = flag;
	}

	static public boolean isEnabled() {
		return enabled;
	}

	static private void detectLocale() {
		// Stays 0 unless the first two characters are "ru": "ru-RU" gives 1, while "en" or null
		// gives 0.
		locale = 0;

		String s = System.getProperty("microedition.locale");
		if (s != null && s.length() >= 2) {
			if (s.substring(0, 2).compareTo("ru") == 0) {
				locale = 1;
			}
		}
	}

	/**
	 * A missing or unrecognized value leaves locale at -1, so getLocale falls back to
	 * detectLocale.
	 */
	static private void readForcedLocale() {
		String s = App.midlet.getAppProperty("Force-Locale");
		if (s != null && s.length() >= 2) {
			if (s.substring(0, 2).compareTo("en") == 0) {
				locale = 0;
				return;
			}
			if (s.substring(0, 2).compareTo("ru") == 0) {
				locale = 1;
				return;
			}
		}
	}

	// The application property takes precedence over the device locale
	static public int getLocale() {
		if (locale == -1) {
			readForcedLocale();
		}
		if (locale == -1) {
			detectLocale();
		}
		return locale;
	}
}
