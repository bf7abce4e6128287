/*
 * MIDlet lifecycle entry. The first startApp loads levels, creates the sound player and display,
 * initialises the loader and shows a splash canvas, while later starts only resume. Static fields
 * expose the display and midlet to other classes.
 */
package src;

import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Logix3D extends MIDlet {

	public static Display display;
	public static MIDlet midlet = null;
	public static boolean gameRunning = false;
	private boolean firstStart = true;
	static SoundPlayer soundPlayer = null;
	private static boolean wasPaused = false;
	// read by Splash; no bytes ship
	byte[] xBbt = new byte[0];

	protected void startApp() {
		if (firstStart) {
			GameState.loadLevels();
			soundPlayer = new SoundPlayer();
			display = Display.getDisplay(this);
			Loader2.init();
			Loader2.initialized = true;
			showMenu();
			midlet = this;
			firstStart = false;
		} else {
			resumeGame();
		}
	}

	void xConst() {
		startApp();
	}

	void xCont() {
		resumeGame();
	}

	public static void showMenu() {
		SplashCanvas splash = new SplashCanvas();
		display.setCurrent(splash);
	}

	protected void pauseApp() {
		pauseGame();
	}

	public static void pauseGame() {
		// Acts only when the current screen is hidden. The cast assumes the game canvas is current
		// whenever gameRunning is set.
		if (!display.getCurrent().isShown()) {
			if (gameRunning) {
				PuzzleCanvas2 game = (PuzzleCanvas2) display.getCurrent();
				game.exitToMenu();
			}

			// Lets resumeGame restart music only after a real pause, since it checks and clears
			// this flag.
			wasPaused = true;
			GameState.stopMusic();
		}
	}

	public static void resumeGame() {
		if (wasPaused) {
			wasPaused = false;

			if (MenuCanvas.settingsChanged) {
				GameState.playMusic(2, 0);
			}
		}
	}

	protected void destroyApp(boolean unconditional) {
		soundPlayer.stop();
		this.notifyDestroyed();
	}

	public static void exitApp() {
		Timer timer = new Timer();

		// Exit work runs on a Timer thread with zero delay, not on the calling thread.
		timer.schedule(new ExitTask(), 0);
	}

	public static void showDemoAlert(boolean levelLocked) {
		Alert a;

		if (levelLocked) {
			a = new Alert("DEMO",
					"This level is not available in DEMO; you can play first 2 levels in each difficulty", null,
					AlertType.WARNING);
		} else {
			a = new Alert("DEMO", "This function is not available in DEMO", null, AlertType.WARNING);
		}
		// FOREVER keeps the alert up until the user dismisses it.
		a.setTimeout(Alert.FOREVER);
		display.setCurrent(a);
	}
}
