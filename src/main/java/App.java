/*
 * Empty-lifecycle MIDlet whose constructor stores each new instance in the static midlet field.
 */
import javax.microedition.midlet.MIDlet;

public class App extends MIDlet {
	static public MIDlet midlet = null;

	public App() {
		midlet = this;
	}

	protected void startApp() {
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
