import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point for the game.
 *
 * Manages the {@code GameCore} instance lifecycle — creates the game on start
 * and tears down on destroy. Also provides a static URL-opening helper that
 * hands the URL to the platform.
 */
public class GameMIDlet extends MIDlet implements Runnable {
	
	// Singleton reference (assigned in constructor)
	static GameMIDlet instance;
	// The main game core (created on startApp)
	static GameCore gameScreen;

	// Load state: 1 = success, 0 = failed, -1 = pending
	private volatile int loadState;
	// URL pending load (may be null)
	private String url;

	public GameMIDlet() {
		instance = this;
	}

	/**
	 * Called when the MIDlet is started or resumed.
	 * Creates the GameCore singleton on first call and
	 * switches the display to the game canvas.
	 */
	public void startApp() {
		if (gameScreen == null) {
			gameScreen = GameCore.getInstance();
			// Done only on first start, so a resume after pause keeps the running game thread and
			// canvas.
			Display.getDisplay(this).setCurrent(GameCore.canvas);
			new Thread(gameScreen).start();

		}
	}

	/**
	 * Called when the MIDlet is paused (e.g. incoming phone call).
	 * Currently a no-op for this game.
	 */
	public void pauseApp() {
	}

	/**
	 * Called when the MIDlet is destroyed.
	 * Clears the display and nulls the game reference.
	 *
	 * @param unconditional true if this is an unconditional (forced) destruction
	 */
	public void destroyApp(boolean unconditional) {
		Display.getDisplay(this).setCurrent(null);
		notifyDestroyed();
		gameScreen = null;
	}

	// Opens a URL through the platform
	public static boolean openUrl(String url, boolean showLogo) {
		boolean done = false;
		// With showLogo the loop is stopped before the request, otherwise only once the platform
		// has accepted it.
		if (showLogo)
			GameCore.stopLoop();
		done = getInstance().requestUrl(url, showLogo);
		if (done)
			GameCore.stopLoop();
		return done;
	}

	// Singleton accessor
	public static GameMIDlet getInstance() {
		return instance;
	}

	// Synchronous URL open via Runnable
	private boolean requestUrl(String url, boolean showLogo) {
		this.url = url;
		// When showLogo is true the result is true even if the platform request was refused.
		boolean success = showLogo;
		loadState = -1;
		new Thread(this).start();
		// Blocks the caller, polling every 500 ms, until run() on the worker thread replaces the
		// -1 sentinel with 1 or 0.
		while (loadState == -1)
			sleep(500);
		if (loadState == 1)
			success = true;
		return success;
	}

	// Sleep utility
	public static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException ex) {
		}
	}

	// Thread entry point: invokes platformRequest on this MIDlet instance
	public void run() {
		// Reset here as well so a request that starts before the caller's reset still reads as
		// pending.
		loadState = -1;
		boolean accepted = false;
		try {
			// Any Throwable leaves accepted false, so a failed request ends the wait with state 0
			// instead of hanging it.
			accepted = getInstance().platformRequest(url);
		} catch (Throwable th) {
			th.printStackTrace();
		}
		// Set load state: 1 = success, 0 = failure
		if (accepted)
			loadState = 1;
		else
			loadState = 0;
	}
}
