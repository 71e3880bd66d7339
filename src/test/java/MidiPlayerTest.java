/*
 * JUnit tests drive MidiPlayer's static API and StreamUtil's whole-stream read. They cover
 * registering tracks from bytes or a resource, playing, removing and stopping tracks, switching
 * playback off and on, and choosing a locale. Before each test, a proxy emulator answers
 * app-property lookups from the shared properties map. The setup also creates an App, loads the
 * example MIDI and resets player and locale state. The private fields player and locale are read
 * or set by reflection.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Properties;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

public class MidiPlayerTest {
	static final Properties properties = new Properties();
	static byte[] midi;

	@Before
	public void start() throws Exception {
		// The host answers getAppProperty from the test's properties.
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(
				MicroEmulator.class.getClassLoader(), new Class[] { MicroEmulator.class },
				(proxy, method, args) -> properties.get(args[0])));
		// Constructing App stores it in App.midlet before any MidiPlayer call.
		new App();
		midi = StreamUtil.readStream(getClass().getResourceAsStream("/example.mid"), -1);
		// Enabling and then stopping clears whatever an earlier test left, such as playback
		// switched off or a player still started.
		MidiPlayer.setEnabled(true);
		MidiPlayer.stop();
		properties.clear();
		// Both locale sources are cleared, and the locale field is set to -1, as locale() also
		// does before each lookup.
		System.clearProperty("microedition.locale");
		field("locale").setInt(null, -1);
	}

	/**
	 * Opens a private static field of MidiPlayer, so get and set take null as their target.
	 */
	static Field field(String name) throws Exception {
		Field field = MidiPlayer.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/**
	 * Yields MidiPlayer's current player, which the tests expect to be null when nothing is
	 * playing.
	 */
	static Player player() throws Exception {
		return (Player) field("player").get(null);
	}

	@Test
	public void registersFromBytesAndResourceAndPlays() throws Exception {
		MidiPlayer.registerTrack(midi, 1, null);
		MidiPlayer.play(1, 2);
		assertEquals(Player.STARTED, player().getState());
		MidiPlayer.registerTrack(null, 2, "/example.mid");
		MidiPlayer.play(2, -1);
		assertEquals(Player.STARTED, player().getState());
	}

	@Test
	public void removedTrackStartsNothing() throws Exception {
		MidiPlayer.registerTrack(midi, 3, null);
		MidiPlayer.removeTrack(3);
		MidiPlayer.play(3, 1);
		assertNull(player());
	}

	@Test
	public void stopStopsTheTrack() throws Exception {
		MidiPlayer.registerTrack(midi, 4, null);
		MidiPlayer.play(4, 1);
		Player playing = player();
		MidiPlayer.stop();
		assertEquals(Player.CLOSED, playing.getState());
	}

	@Test
	public void switchingOffStopsAndOnPlaysAgain() throws Exception {
		MidiPlayer.registerTrack(midi, 5, null);
		MidiPlayer.play(5, 1);
		Player playing = player();
		MidiPlayer.setEnabled(false);
		MidiPlayer.play(5, 1);
		assertFalse(MidiPlayer.isEnabled());
		assertEquals(Player.CLOSED, playing.getState());
		assertNull(player());
		MidiPlayer.setEnabled(true);
		MidiPlayer.play(5, 1);
		assertEquals(Player.STARTED, player().getState());
	}

	@Test
	public void reRegisteredMissingResourceReplacesDataAndPlaysNothing() throws Exception {
		MidiPlayer.registerTrack(midi, 6, null);
		MidiPlayer.registerTrack(midi, 7, null);
		MidiPlayer.registerTrack(null, 7, "/missing.mid");
		MidiPlayer.play(6, 1);
		MidiPlayer.play(7, 1);
		// Playing track 7 after its re-registration with a resource that doesn't exist leaves no
		// player, even though track 6 was playing just before.
		assertNull(player());
	}

	@Test
	public void unknownIdKeepsCurrentTrackPlaying() throws Exception {
		MidiPlayer.registerTrack(midi, 8, null);
		MidiPlayer.play(8, 1);
		// Id 99 was never registered, and the tests expect track 8's player to stay started.
		MidiPlayer.play(99, 1);
		assertEquals(Player.STARTED, player().getState());
	}

	/**
	 * Sets Force-Locale, which the proxy emulator answers, and the device locale through the
	 * system property, then returns getLocale's index.
	 */
	static int locale(String forced, String device) throws Exception {
		field("locale").setInt(null, -1);
		properties.put("Force-Locale", forced);
		System.setProperty("microedition.locale", device);
		return MidiPlayer.getLocale();
	}

	@Test
	public void choosesLanguageForcedFirstThenDevice() throws Exception {
		assertEquals(0, MidiPlayer.getLocale());
		assertEquals(1, locale("ru", "en"));
		// A region suffix such as _US still selects 0. With de forced, the device value ru_RU
		// decides and gives 1, and de with fr falls back to 0.
		assertEquals(0, locale("en_US", "ru_RU"));
		assertEquals(1, locale("de", "ru_RU"));
		assertEquals(0, locale("de", "fr"));
	}

	@Test
	public void readsWholeStream() throws Exception {
		// 5000 bytes need several 1024-byte reads, and the nonzero final byte checks that the tail
		// is kept.
		byte[] data = new byte[5000];
		data[4999] = 7;
		assertArrayEquals(data, StreamUtil.readStream(new ByteArrayInputStream(data), -1));
	}
}
