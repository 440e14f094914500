package battlefield;

import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class BFMIDlet extends MIDlet {
	Display display;
	Random random;
	BoardCanvas gameCanvas;
	GameThread gameThread;


	public BFMIDlet() {
		display = Display.getDisplay(this);
		random = new Random();
	}


	public void startApp() {
		// The platform calls startApp again when it resumes the MIDlet; the game keeps running then.
		if (gameThread != null)
			return;
		ScoreSubmitter.loadScores();
		gameCanvas = new BoardCanvas(this);
		gameThread = new GameThread(this, gameCanvas);
		display.setCurrent(gameCanvas);
		gameThread.start();
	}


	public void pauseApp() {
	}


	public void destroyApp(boolean unconditional) {
		ScoreSubmitter.saveScores();
		notifyDestroyed();
	}


	/**
	 * The short pause gives the canvas time before the MIDlet is destroyed; destroyApp saves the
	 * score table.
	 */
	public void quit() {
		gameCanvas.pause(100);
		destroyApp(true);
	}


	public void showAlert(String title, String text) {
		Alert al = new Alert(title, text, null, null);
		al.setTimeout(Alert.FOREVER);
		display.setCurrent(al);
	}


	/**
	 * Returns true with probability about 1/n; n must be positive, since n of 0 throws
	 * ArithmeticException. Math.abs on the remainder keeps Integer.MIN_VALUE safe because its
	 * remainder is never MIN_VALUE.
	 */
	public boolean chance(int n) { //Vrati true s pravdepodobnosti 1/n
		return Math.abs(random.nextInt()%n) == 0;
	}

}
