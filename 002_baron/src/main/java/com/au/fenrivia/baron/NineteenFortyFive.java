/*
 * Starts the game as a MIDlet: it reads stored options through an installer and preferences
 * helper, runs a loader, and then builds the game screens. When option B (`if_()`) is false, a
 * `StartupCanvas` shows a progress bar and, after counting down its own repaints, calls `new_()`.
 * `new_()` creates the game canvas, renderer and code screen, moving the bar to 20, 80 and 100 as
 * it goes. When option B is true, `startApp` calls `new_()` directly and no startup canvas is
 * built, so each use of `startupCanvas` is guarded by `if_()`. Static fields such as `gameCanvas`,
 * `display` and `loadProgress` are shared with the startup canvas and with `i`.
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
	
	public static g gameCanvas = null;
	private static boolean firstStart = true;
	
	public static boolean codeFlag = false;
	
	public static i codeScreen = null;
	
	public static Display display = null;
	
	public static boolean ready = false;
	
	public k session = new k();
	
	public StartupCanvas startupCanvas;
	
	public f renderer;
	
	public static boolean paused = false;
	
	public b recorder = new b();
	
	public static int loadProgress = 10;
	
	public final static Command saveCommand = new Command("保存", Command.ITEM, 5);
	
	public Form newRecordForm = new Form("新记录");
	public TextField nameField = new TextField("你的大名:", "", 7, TextField.INITIAL_CAPS_WORD);
	
	public Form activationForm = new Form("Activate Game");
	public TextField codeField = new TextField("Please enter code:", "", 20, TextField.NON_PREDICTIVE);
	public final static Command doneCommand = new Command("Done", Command.ITEM, 5);
	
	public d prefs = null;
	
	private m loader = null;
	
	public String recognitionCode = null;
	
	public boolean optionCase = false;
	public boolean optionG = false;
	public boolean optionNew = false;
	public boolean optionB = false;
	
	public static boolean loadedDo = false;
	public static boolean loadedA = false;
	public static boolean loadedIf = false;	
	
	private h installer = null;
	
	public NineteenFortyFive() {
		collectGarbage();
		
		installer = new h(this);
		
		// Only when `installer.new_()` returns 0 are preferences read into the option fields;
		// otherwise every option keeps its false default and `recognitionCode` stays null.
		if (installer.new_() == 0) {
			prefs = new d();
			
			// Recognition Code
			recognitionCode = prefs.goto_();
			
			// Options
			optionG = prefs.for__2();
			optionCase = prefs.long_();
			optionNew = prefs.c();
			optionB = prefs.do__2();
			
			installer.for_();
			installer.a();
			// The helpers are dropped once their values are copied out, so the following
			// `collectGarbage` call can reclaim them.
			installer = null;
			prefs = null;
		} else {
			installer.do_();
			installer.a();			
			installer = null;
			collectGarbage();
		}
		
		loader = new m();
		loader.a();
		loader.if_();
		
		// The loader's results are copied into static flags before the loader itself is released.
		loadedDo = loader.do_;
		loadedA = loader.a;
		loadedIf = loader.if_;
		
		loader = null;
		collectGarbage();
		
		// This must come after the options are loaded, because `if_()` reads `optionB`, which the
		// preferences set.
		if (!if_()) startupCanvas = new StartupCanvas(this, this);
		
		display = Display.getDisplay(this);
		
		newRecordForm.append("恭喜!\n你刚刚创造了一项新记录!\n\n");
		newRecordForm.append(nameField);
		
		activationForm.append(codeField);		
	}
	
	/*
	 * MIDlet methods
	 */
	
	public void startApp() {
		// On the first start the startup canvas is shown, and it calls `new_()` itself after its
		// countdown; once `firstStart` is cleared, a resume simply shows the existing game canvas
		// again.
		if (firstStart) {
			if (!if_()) {
				display.setCurrent(startupCanvas);
			} else {
				new_();
			}
		} else {				
			display.setCurrent(gameCanvas);
		}
	}

	public void collectGarbage() {
		System.gc();
		Runtime.getRuntime().gc();
	}
	
	public void new_() {		
		
		System.gc();
		
		
		// `setProgress` dereferences `startupCanvas`, which exists only when `if_()` is false, so
		// every progress call carries this guard.
		if (!if_()) setProgress(20);
		
		// Create the canvas(es) and supporting classes
		gameCanvas = new g(display, this, session);		
		
		if (!if_()) setProgress(80);		
		
		collectGarbage();
		
		renderer = new f(gameCanvas, this);
		codeScreen = new i(this, gameCanvas);
		
		if (!if_()) setProgress(100);
		
		collectGarbage();
		
		// This block runs once; clearing `firstStart` also makes later `startApp` calls show
		// `gameCanvas` instead of starting up again.
		if (firstStart) {
			
			firstStart = false;
			
			session.a();
			
			// Check for activation state
			if (i.if_()) {
				System.out.println("Activated");
				renderer.G = false;
			}
			
			// `i.for_()` raises a positive battle count by one, and `i.a()` replaces a recognition
			// code that lacks the "TF" prefix and then calls `session.for_()`.
			i.for_();
			i.a();
			
			session.for_();

			// With both `optionG` and `optionCase` false the game canvas is shown straight away;
			// otherwise an `l` screen is shown first.
			if (!for_() && !do_()) {			
				gameCanvas.new_();
				display.setCurrent(gameCanvas);
				
				collectGarbage();
			} else {				
				l activationScreen = new l(this, gameCanvas);
				display.setCurrent(activationScreen);
				activationScreen.if_();
			}			
			
			// The startup images are released only after another screen has been made current, so
			// the canvas is no longer painted when they go.
			if (!if_()) {
				startupCanvas.releaseImages();
				startupCanvas = null;
				System.gc();	
			}
			
			collectGarbage();			
		}
	}

	public void pauseApp() {
		// `pauseApp` only sets a flag on the game canvas; `startApp` later shows that same canvas
		// again.
		gameCanvas.l = true;
	}

	public void destroyApp(boolean arg0) {
		gameCanvas.for_();
		notifyDestroyed();
	}
	
	public void setProgress(int value) {		
		loadProgress = value;
		// `refresh` calls `serviceRepaints`, so the bar is drawn before `new_()` goes on to its
		// next, slower step.
		startupCanvas.refresh();
	}
	
	public boolean for_() {
		return optionG;
	}
	
	public boolean do_() {
		return optionCase;
	}
	
	public boolean try_() {
		return optionNew;
	}
	
	public boolean if_() {
		return optionB;
	}
	
	public String int_() {
		return recognitionCode;
	}	
	
	/**
	 * Only `saveCommand` is handled: it stores the typed name with two values from the game
	 * canvas, calls `renderer.a(3)` and returns to the game canvas.
	 */
	public void commandAction(Command c, Displayable d) {
		
		if (c == saveCommand) {
			
			recorder.a(nameField.getString(), gameCanvas.w, gameCanvas.b_2);
			renderer.a(3);
			display.setCurrent(gameCanvas);
		}
	}
			
	private static class StartupCanvas extends Canvas {
		
		
		/**
		 * Counts paint passes before start-up proceeds: starting at 5, each paint decrements it
		 * and asks for a repaint, so the sixth paint calls `new_()`.
		 */
		int countdown;
		
		/**
		 * Keeps `new_()` to a single call, even though `new_()` repaints this canvas through
		 * `setProgress`.
		 */
		boolean finished;
		
		Image logoImage;
		Image logoText;
		Image logoSubtitle;
		
		int barRed;
		int barGreen;
		int barBlue;
		
		private final NineteenFortyFive outer;
		NineteenFortyFive owner = null;
 		
		public StartupCanvas(NineteenFortyFive app, NineteenFortyFive main) {
			outer = app;
			countdown = 5;
			owner = null;
			finished = false;
			
			barRed = 255;
			barGreen = 255;
			barBlue = 255;
			
			owner = main;
			// Full-screen mode is turned on only when the MIDP 2.0 game API class `LayerManager`
			// is present; on devices without it, `Class.forName` throws and the canvas stays in
			// normal mode.
			try {
				Class.forName("javax.microedition.lcdui.game.LayerManager");
				setFullScreenMode(true);
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			
			
			try {
				// The logos are loaded under the same condition that `paint` uses to draw them.
				if (owner.for_() || (owner.do_())) {
					logoImage = Image.createImage("/logo.png");
					logoText = Image.createImage("/logoText.png");
					logoSubtitle = Image.createImage("/logoText2.png");
				}
			} catch (Exception ex) {
				System.out.println("StartupImage/cost - Exception:" + ex.getMessage());
			}
		}		
		
		protected void releaseImages() {
			logoImage = null;
			logoText = null;
			logoSubtitle = null;
		}

		public void paint(Graphics g) {
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, getWidth(), getHeight());
			
			if (owner.for_() || owner.do_()) {
				g.drawImage(logoImage, getWidth()/2, getHeight()/2 + 15, Graphics.VCENTER|Graphics.HCENTER);
				g.drawImage(logoText, getWidth()/2, getHeight()/2 - logoImage.getHeight()/2, Graphics.BOTTOM|Graphics.HCENTER);
				g.drawImage(logoSubtitle, getWidth()/2, getHeight()/2 - logoImage.getHeight()/2 + 7, Graphics.BOTTOM|Graphics.HCENTER);			
			}		
			
			g.setColor(0, 0, 0);
			// The bar is a black 100x7 frame with a white 98x5 interior, filled to `loadProgress -
			// 2` pixels: at 100 it fills all 98 pixels, and at the starting value of 10 it fills
			// 8.
			g.fillRect(getWidth()/2 - 50, getHeight() - 20, 100, 7);
			g.setColor(255, 255, 255);
			g.fillRect(getWidth()/2 - 49, getHeight() - 19, 98, 5);
			
			g.setColor(barRed, barGreen, barBlue);
			g.fillRect(getWidth()/2 - 49, getHeight() - 19, loadProgress - 2, 5);
			
			if (countdown == 0 && !finished) {
				finished = true;
				outer.new_();
			} else if (!finished) {
				countdown--;
				repaint();
			}
		}
		
		public void refresh() {
			// For the values 20, 80 and 100 set by `new_()`, the levels are 2, 8 and 10; level 10
			// matches no case, so the level-8 colour stays.
			setBarColor(loadProgress / 10);
			repaint();
			serviceRepaints();
		}
		
		private void setBarColor(int level) {
				
			// Any level not listed leaves the current bar colour unchanged.
			switch (level) {
				case 2:
					barRed = 218;
					barGreen = 238;
					barBlue = 255;
					break;
				case 4:
					barRed = 180;
					barGreen = 208;
					barBlue = 255;
					break;
				case 6:
					barRed = 140;
					barGreen = 182;
					barBlue = 255;
					break;
				case 8:
					barRed = 106;
					barGreen = 161;
					barBlue = 252;
					break;
				case 9:
					barRed =   0;
					barGreen =   0;
					barBlue = 255;
					break;
			}
		}
	}
	

}
