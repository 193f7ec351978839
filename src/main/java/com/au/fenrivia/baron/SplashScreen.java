/*
 * Shows a logo on a white full-screen canvas, then hands control to the game after a fixed delay.
 * Calling startTimer schedules the switch; when it fires, showNextScreen sets the game canvas to
 * menu mode, starts its thread and makes the stored next screen current.
 */
package com.au.fenrivia.baron;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends Canvas {
	private static final int splashDelayMs = 2000; // how long to display, milliseconds
	private static boolean firstRun = true;
	
	Timer timer = null;
	private TimerTask timerTask = null;
	private Displayable nextScreen = null;
	private NineteenFortyFive midlet = null;
	/**
	 * Static, so constructing another splash replaces the image shared by all instances.
	 */
	private static Image logo = null;
	public SplashScreen(NineteenFortyFive m, Displayable nextScr) {
		try {
			logo = Image.createImage("/logo2.png");
			
			// fails on devices without MIDP 2.0 game classes
			Class.forName("javax.microedition.lcdui.game.LayerManager");
			setFullScreenMode(true);
		}
		catch (ClassNotFoundException e) {
			System.out.println("BiziIntro/constructor - Unable to set fullscreen mode, device is midp1");
			e.printStackTrace();
		}
		catch (Exception e) {
			System.out.println("BiziIntro/constructor - Error loading logos");
			e.printStackTrace();
		}
		
		this.midlet = m;
		this.nextScreen = nextScr;
	}
	
	public void startTimer() {
		// Cancelling the previous timer stops repeated calls from scheduling two switches.
		if (timer != null)
			timer.cancel();

		timer = new Timer();
		timerTask = new TimerTask(){
			public void run() {
				if (timer != null)
					showNextScreen();
			}
		};
		timer.schedule(timerTask, splashDelayMs);
	}
	
	public void paint(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.drawImage(SplashScreen.logo, getWidth()/2, (getHeight()/2), Graphics.VCENTER | Graphics.HCENTER);
	}
	
	final void showNextScreen() {
		timer.cancel();
		// Clearing timer makes the task's null check skip any later run.
		timer = null;
		midlet.gameCanvas.menuMode = true;
		midlet.gameCanvas.startThread();
		midlet.display.setCurrent(nextScreen);
	}
}
