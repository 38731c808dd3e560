import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

// Midlet entry point for Gold Fish Escape.
//   - creates the GameCanvas and sets it as the current display
//   - loads four short sound effects (wrong/correct/beep/misc)
//   - plays them on request when sound is enabled
//   - provides vibrate() when vibration is enabled
 
public final class GoldFishEscapeMidlet extends MIDlet {

	private GameCanvas game;
	private Display display;
	
	private Player wrongPlayer;   // Wrong-06.wav effect
	private Player correctPlayer; // Correct-03.wav effect
	private Player beepPlayer;    // Beep-03.wav effect
	private Player miscPlayer;    // Misc-06.wav effect
	
	/**
	 * Set in the constructor, which runs before startApp, so startApp passes a non-null midlet to
	 * GameCanvas.
	 */
	static GoldFishEscapeMidlet instance; // static singleton - other classes use it to find the midlet
	
	// Constructor called by JVM when midlet instance is created
	public GoldFishEscapeMidlet() {
		instance = this;     // expose instance for other classes to access sound/vibrate
	}
	
	/**
	 * Creates and prefetches each player that is still null, so the first playSound of that effect
	 * starts without load delay. The first exception ends the method, so later players stay null
	 * and playSound builds them when first needed.
	 */
	public final void preloadSounds() {
		try {
			if (wrongPlayer == null) { // create wrong player if missing
				wrongPlayer=Manager.createPlayer(this.getClass().getResourceAsStream("/res/sounds/Wrong-06.wav"),  "audio/x-wav"); 
				// A player fresh from createPlayer is never STARTED, so this branch always runs
				// here.
				if (wrongPlayer.getState()!=Player.STARTED){
					wrongPlayer.realize();  // load resources
					wrongPlayer.prefetch(); // prepare data for start
				}
			}
			
			if (correctPlayer == null) { // create correct player
				correctPlayer=Manager.createPlayer(this.getClass().getResourceAsStream("/res/sounds/Correct-03.wav"),  "audio/x-wav"); 
				if (correctPlayer.getState()!=Player.STARTED){
					correctPlayer.realize();
					correctPlayer.prefetch();
				}
			}
			
			if (beepPlayer == null) { // create beep player
				beepPlayer=Manager.createPlayer(this.getClass().getResourceAsStream("/res/sounds/Beep-03.wav"),  "audio/x-wav"); 
				if (beepPlayer.getState()!=Player.STARTED){
					beepPlayer.realize();
					beepPlayer.prefetch();
				}
			}
			
			if (miscPlayer == null) { // create misc player
				miscPlayer=Manager.createPlayer(this.getClass().getResourceAsStream("/res/sounds/Misc-06.wav"),  "audio/x-wav"); 
				if (miscPlayer.getState()!=Player.STARTED){
					miscPlayer.realize();
					miscPlayer.prefetch();
				}
			}
		} catch (Exception exception) { // print the error and go on
			exception.printStackTrace();
		}
	}
	
	// plays effect 0=wrong,1=correct,2=beep,3=misc
	public final void playSound(int sound) {
		// Precondition: startApp has already created game, because game.menu is read without a
		// null check.
		if(game.menu.soundOn) { // only when user enabled sound
			try {
				// Codes outside 0..3 match no case and play nothing.
				switch (sound) {
				case 0: // wrong sound
					if (wrongPlayer == null) {
						wrongPlayer=Manager.createPlayer(this.getClass().getResourceAsStream("/res/sounds/Wrong-06.wav"),  "audio/x-wav");
						if (wrongPlayer.getState()!=Player.STARTED){
							wrongPlayer.realize();
							wrongPlayer.prefetch();
							wrongPlayer.start(); // play immediately after creation
						}
						return;
					} else {
						// A player that is already STARTED is not restarted, so a request arriving
						// while the effect plays is dropped, not queued.
						if (wrongPlayer.getState() != Player.STARTED) {
							wrongPlayer.start();
							return; // stop other processing
						}
						return;
					}
				case 1: // correct sound
					if (correctPlayer == null) {
						correctPlayer=Manager.createPlayer(this.getClass().getResourceAsStream("/res/sounds/Correct-03.wav"),  "audio/x-wav");
						if (correctPlayer.getState()!=Player.STARTED){
							correctPlayer.realize();
							correctPlayer.prefetch();
							correctPlayer.start();
						}
						return;
					} else {
						if (correctPlayer.getState() != Player.STARTED) {
							correctPlayer.start();
							return;
						}
						return;
					}
				case 2: // beep sound
					if (beepPlayer == null) {
						beepPlayer=Manager.createPlayer(this.getClass().getResourceAsStream("/res/sounds/Beep-03.wav"),  "audio/x-wav");
						if (beepPlayer.getState()!=Player.STARTED){
							beepPlayer.realize();
							beepPlayer.prefetch();
							beepPlayer.start();
						}
						return;
					} else {
						if (beepPlayer.getState() != Player.STARTED) {
							beepPlayer.start();
							return;
						}
						return;
					}
				case 3: // misc sound
					if (miscPlayer == null) {
						miscPlayer=Manager.createPlayer(this.getClass().getResourceAsStream("/res/sounds/Misc-06.wav"),  "audio/x-wav");
						if (miscPlayer.getState()!=Player.STARTED){
							miscPlayer.realize();
							miscPlayer.prefetch();
							miscPlayer.start();
						}
						return;
					} else {
						if (miscPlayer.getState() != Player.STARTED) {
							miscPlayer.start();
							return;
						}
						return;
					}
				}
			} catch (Exception exception) { // on error, do nothing
				return;
			}
		}
	}
	
	public final void vibrate() {
		if(game.menu.vibrationOn) { // only vibrate if enabled
			try {
				// On a device without this class the lookup throws, and the catch below falls back
				// to Display.vibrate. Any exception from startVibra takes the same fallback.
				Class.forName("com.nokia.mid.ui.DeviceControl"); // try device specific control
				DeviceControl.startVibra(100, 1000L); // full strength for one second
				return;
			} catch (Exception exception) {
				display.vibrate(300); // fallback to display vibrate
				return;
			}
		}
	}
	
	public final void startApp() {
		// startApp can run again after a pause; the guard keeps the existing canvas and its state.
		if(game == null) {
			game = new GameCanvas(instance); // create canvas with this midlet instance
		}

		// vibrate's fallback path relies on display being set here.
		display = Display.getDisplay(instance); // get display for this midlet
		display.setCurrent(game); // show canvas
	}
	
	public final void destroyApp(boolean flag) {
		// Closing the players gives back the audio resources that the effects hold.
		if (wrongPlayer != null) wrongPlayer.close();
		if (correctPlayer != null) correctPlayer.close();
		if (beepPlayer != null) beepPlayer.close();
		if (miscPlayer != null) miscPlayer.close();
	}
	
	// pause handler (no-op)
	protected final void pauseApp() {
	}
}
