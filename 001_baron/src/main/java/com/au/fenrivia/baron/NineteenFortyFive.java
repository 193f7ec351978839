/*
 * Starts the game as the MIDlet entry point. The constructor runs an activation check, copies
 * flags from the setup and loader helpers into fields, and builds the splash screen unless flagB2
 * is set. startApp then either shows the splash, whose sixth paint calls startGame, or calls
 * startGame directly. startGame builds the GameCanvas, Menu and Controller, and the static
 * firstRun limits the one-time setup to the first launch. commandAction stores a high score from
 * the name form.
 */
package com.au.fenrivia.baron;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class NineteenFortyFive extends MIDlet implements CommandListener {

	public static GameCanvas gameCanvas = null;
	private static boolean firstRun = true;
	public static boolean registered = false;

	public NineteenFortyFive() {
		
		this.collectGarbage();

		/* Activation Start */
		this.activator = new Activator(this);
		// When check returns 0, the key and four flags come from a new Setup and the activator is
		// saved. Any other result only opens and closes it, so flagG2, flagCase, flagNew and
		// flagB2 keep their false defaults.
		if (activator.check() == 0) {
			this.setup = new Setup();
			activationKey = setup.getKey();
			this.flagG2 = setup.readFlagG2();
			this.flagCase = setup.readFlagCase();
			this.flagNew = setup.readFlagNew();
			this.flagB2 = setup.readFlagB2();
			this.activator.save();
            this.activator.close();
			this.activator = null;
			this.setup = null;
		} else {
			this.activator.open();
            this.activator.close();
            this.activator = null;
			this.collectGarbage();
		}
		// The loader's flags are copied into static fields before the loader reference is dropped.
		this.loader = new Loader();
		this.loader.load();
		this.loader.run();
		this.flagElse = this.loader.flagElse;
		this.flagFor = this.loader.flagFor;
		this.flagInt = this.loader.flagInt;
		this.loader = null;
		this.collectGarbage();

		// splashScreen stays null when flagB2 is true, so every later use of it in startApp,
		// startGame and setLoadProgress sits behind the same check.
		if(!isFlagB2()) {
			splashScreen = new SplashScreen(this, this);
		}

		display = Display.getDisplay(this);

		// The forms and text fields come from field initializers, which Java runs before this
		// constructor body, so they are non-null here.
		this.highScoreForm.append("Congratulations!\nYou just made a new high score!\n\n");
		this.highScoreForm.append(nameField);
		this.activationForm.append(codeField);
	}

	public void startApp() {
		// Only the first launch shows the splash or builds the game; after a pause, startApp just
		// puts the existing canvas back.
		if (firstRun) {
			if (!isFlagB2()) {
			    display.setCurrent(splashScreen);
			} else {
				this.startGame();
			}
		} else {
			display.setCurrent(gameCanvas);
		}
	}

	public void collectGarbage() {
		System.gc();
		Runtime.getRuntime().gc();
	}

	/**
	 * startGame is called once from the splash's paint or once from startApp. The 20, 80 and 100
	 * progress steps redraw the bar between the heavy allocations.
	 */
	public void startGame() {
		System.gc();
		if (!isFlagB2()) {
			this.setLoadProgress(20);
		}
		gameCanvas = new GameCanvas(display, this, state);
		if (!isFlagB2()) {
			this.setLoadProgress(80);
		}
		this.collectGarbage();
		//		 create menu
		menu = new Menu(gameCanvas, this);
		//		 create game Controller
		controller = new Controller(this, gameCanvas);
		if (!isFlagB2()) {
			this.setLoadProgress(100);
		}
		this.collectGarbage();

		// The block runs only on the first launch. It resets state, disables the menu if the game
		// is activated, and calls start then stop on Controller before the state is initialized.
		// The first screen is the name entry when flagG2 or flagCase is set, otherwise the reset
		// game canvas.
		if (firstRun) {
			firstRun = false;

			state.reset();

			//Check to see if this installation is activated
			if (Controller.isActivated()) {
				System.out.println("Activated");
				menu.enabled = false;
			}

			Controller.start();
			Controller.stop();

			state.initialize();

			if (!isFlagG2() && !isFlagCase()) {
				gameCanvas.reset();
				display.setCurrent(gameCanvas);
				this.collectGarbage();
			} else {
				NameEntryScreen nameEntryScreen = new NameEntryScreen(this, gameCanvas);
				display.setCurrent(nameEntryScreen);
				nameEntryScreen.show();
			}
			// The splash logos are released only after another screen has replaced the splash.
			if (!isFlagB2()) {
				this.splashScreen.releaseImages();
				this.splashScreen = null;
				System.gc();
			}
			this.collectGarbage();
		}
	}

	/**
	 * Only a flag is set here; the canvas reads it, and startApp restores the display later.
	 */
	public void pauseApp() {
//		 set 'pause' flag to true
		GameCanvas.paused = true;
	}

	public void destroyApp(boolean unconditional) {
		gameCanvas.shutdown();
		notifyDestroyed();
	}

	//Used by loading splash screen to indicate progress of game loading
	public void setLoadProgress(int progress) {
		// loadProgress is static so the splash paint can read it. refresh repaints synchronously,
		// so the bar updates before this call returns.
		loadProgress = progress;
		splashScreen.refresh();
	}

	/**
	 * The splash shows optional logos and a progress bar, then hands control to startGame after a
	 * short frame countdown.
	 */
	private static class SplashScreen extends Canvas {

		Image logoImage;
		Image logoTextImage;
		Image logoTextImage2;
		int frames;
		NineteenFortyFive app;
		boolean finished;
		int barRed, barGreen, barBlue;

		public SplashScreen(NineteenFortyFive owner, NineteenFortyFive app) {
			this.owner = owner;
			this.frames = 5;
			this.app = null;
			this.finished = false;
			this.barRed = 255;
			this.barGreen = 255;
			this.barBlue = 255;

			this.app = app;

			// set full screen mode only if the MIDP 2.0 game API is present
			try {
				Class.forName("javax.microedition.lcdui.game.LayerManager");
				this.setFullScreenMode(true);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The logos load only under the same flag test that paint uses to draw them.
			try {
				if (this.app.isFlagG2() || this.app.isFlagCase()) {
					this.logoImage = Image.createImage("/logo.png");
					this.logoTextImage = Image.createImage("/logoText.png");
					this.logoTextImage2 = Image.createImage("/logoText2.png");
				}
			}catch (Exception e) {
				System.out.println("StartupImage/cost - Exception:"+e.getMessage());
			}
		}

		protected void releaseImages() {
			this.logoImage = null;
			this.logoTextImage = null;
			this.logoTextImage2 = null;
		}

		private final NineteenFortyFive owner;

		public void paint(Graphics g) {
			g.setColor(255,255,255);
			g.fillRect(0,0,getWidth(),getHeight());
			if (this.app.isFlagG2() || this.app.isFlagCase()) {
				g.drawImage(this.logoImage,getWidth()/2,getHeight()/2+15,Graphics.HCENTER|Graphics.VCENTER);
				g.drawImage(this.logoTextImage,getWidth()/2,getHeight()/2-this.logoImage.getHeight()/2,Graphics.HCENTER|Graphics.BOTTOM);
				g.drawImage(this.logoTextImage2,getWidth()/2,getHeight()/2-this.logoImage.getHeight()/2+7,Graphics.HCENTER|Graphics.BOTTOM);
			}
			g.setColor(0,0,0);
			// The inner bar is 98 pixels wide and the fill is loadProgress minus 2, so 10 gives 8
			// pixels and 100 fills all 98.
			g.fillRect(getWidth()/2-50,getHeight()-20,100,7);
			g.setColor(255,255,255);
			g.fillRect(getWidth()/2-49,getHeight()-19,98,5);
			g.setColor(this.barRed,this.barGreen,this.barBlue);
			g.fillRect(getWidth()/2-49,getHeight()-19,loadProgress-2,5);

			// frames starts at 5 and each paint before zero decrements it and asks for another
			// repaint, so startGame runs on the sixth paint.
			if (this.frames == 0 && !this.finished) {
				// finished must be set before startGame, because its progress updates call
				// serviceRepaints, which re-enter paint.
				this.finished = true;
				owner.startGame();
			} else if (!this.finished) {
				this.frames--;
				repaint();
			}
		}

		public void refresh() {
			// The colour comes from the tens digit: 20 gives case 2 and 80 gives case 8. 100 gives
			// 10, which matches no case, so the bar keeps its previous colour.
			this.setBarColor(loadProgress / 10);
			repaint();
			serviceRepaints();
		}


		private void setBarColor(int progress) {
			switch (progress) {
			case 2 :
				barRed = 218;
				barGreen = 238;
				barBlue = 255;
				break;
			case 4 :
				barRed = 180;
				barGreen = 208;
				barBlue = 255;
				break;
			case 6 :
				barRed = 140;
				barGreen = 182;
				barBlue = 255;
				break;
			case 8 :
				barRed = 106;
				barGreen = 161;
				barBlue = 252;
				break;
			case 9 :
				barRed = 0;
				barGreen = 0;
				barBlue = 255;
				break;
			}
		}

	}

	public State state = new State();
	public SplashScreen splashScreen;
	public Menu menu;
	public static boolean activated = false;
	public HighScoreStore highScores = new HighScoreStore();
	public static Controller controller = null;
	public static Display display = null;
	public static boolean flagB = false;
	public static int loadProgress = 10;

	//High score name entry

	public static final Command saveCommand = new Command("Save", Command.ITEM, 5);
	public Form highScoreForm = new Form("New High Score");
	public TextField nameField = new TextField("Your name:", "", 7, TextField.INITIAL_CAPS_WORD);

	public Form activationForm = new Form("Activate Game");
	public TextField codeField = new TextField("Please enter code:", "", 20,
			TextField.NON_PREDICTIVE);
	public static final Command doneCommand = new Command("Done", Command.ITEM, 5);
	public Setup setup = null;
	private Loader loader = null;
	public String activationKey = null;

	public boolean flagCase = false;
	public boolean flagG2 = false;
	public boolean flagNew = false;
	public boolean flagB2 = false;
	public static boolean flagElse = false;
	public static boolean flagInt = false;
	public static boolean flagFor = false;
	private Activator activator = null;

	public boolean isFlagG2() {
		return flagG2;
	}

	public boolean isFlagCase() {
		return flagCase;
	}

	public boolean isFlagNew() {
		return flagNew;
	}

	public boolean isFlagB2() {
		return flagB2;
	}

	public String getActivationKey() {
		return activationKey;
	}

	public void commandAction(Command command, Displayable d) {

		// Only saveCommand is handled; the current level is passed as the record's percent value.
		// Menu mode 3 is set before the canvas is shown again.
		if (command == saveCommand) {
			//Save player's new score
			highScores.addScore(nameField.getString(), GameCanvas.score,
					GameCanvas.level);

			menu.setMode(3);
			display.setCurrent(gameCanvas);
		}
	}

}
