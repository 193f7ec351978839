/*
 * Draws and drives the activation screen: drawScreen paints either a thank-you message or
 * registration instructions with the trial count and code, and handleKey either leaves the screen
 * through MenuScreen.showSplash or opens the name form. Activation state, trial count and the code
 * live in static fields shared with the rest of the app, and changes to them are saved through
 * app.settings. getActivationCode creates a random prefixed code, checkCode compares input against
 * a key derived from that code, and describeFullscreen reads back the mode flag stored in it.
 */
package com.au.fenrivia.baron;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

//class to encapsulate the activation screen drawing and processing
public class ActivationScreen {
	
	/**
	 * Every generated code starts with these characters; getActivationCode replaces a stored code
	 * lacking them, and deriveKey returns an empty key for such codes.
	 */
	private static final String codePrefix = "NF";
	
	/**
	 * Static, but overwritten by each constructor call; generateCode and getActivationCode need it
	 * set first.
	 */
	public static NineteenFortyFive app = null; //reference to the main app
	private Canvas canvas = null; //reference to the canvas
	/**
	 * Zero means not activated and any other value counts as activated; checkCode sets it to 1.
	 */
	public static int activated = 0; //is this app activated?
	/**
	 * useTrial decrements this but stops at zero; a positive count lets FIRE leave the screen.
	 */
	public static int trialsLeft = 5; 
	public static String activationCode=null;
	
 	/**
 	 * Geometry is captured in the constructor and is static, so it is shared by all instances.
 	 */
 	private static int screenWidth;
    private static int screenHeight;
    private static int centerY;
    private static int centerX;
    
    private Font font = Font.getFont(Font.FACE_PROPORTIONAL ,Font.STYLE_PLAIN,Font.SIZE_SMALL);
    
    private boolean codeIncorrect = false;
	
	public ActivationScreen(NineteenFortyFive app, GameManager canvas) {
		this.app = app;
		
		this.canvas = canvas;
		//initialise screen parameters
		screenWidth = canvas.getWidth();
		screenHeight = canvas.getHeight();
	    centerX = screenWidth / 2;
        centerY = screenHeight / 2;
      
	}
	
	public static boolean isActivated() {
		if (ActivationScreen.activated==0) return false;
		return true;
	}
	
	public static void useTrial() {
		if (ActivationScreen.trialsLeft>0) 
			ActivationScreen.trialsLeft--;
	}
	
	public void drawScreen(Graphics g) {
		//fill the background
			screenHeight = canvas.getHeight();
	        g.setColor(0);
	        g.fillRect(0, 0, screenWidth, screenHeight);
	        g.setColor(0xffffff);
	        g.setFont(font);
	        if (isActivated()) {
	        		g.drawString("Thank you", centerX, 40,Graphics.BOTTOM | Graphics.HCENTER);
	        		g.drawString("Press FIRE to continue", centerX, 60,Graphics.BOTTOM | Graphics.HCENTER);
	        	} else {
	        		// A screen exactly 160 tall and one 208 or taller both use centre-relative
	        		// rows, with trial count and code one row higher on the taller layout; any
	        		// other height uses fixed rows 20 to 110.
	        		if (screenHeight==160) {
	            		g.drawString("Please Activate", centerX, centerY-5*font.getHeight(),Graphics.BOTTOM | Graphics.HCENTER);
	        			g.drawString("Please register by", centerX, centerY-1*font.getHeight(),Graphics.BOTTOM | Graphics.HCENTER);
	        			g.drawString("sending the below code", centerX, centerY+2,Graphics.BOTTOM | Graphics.HCENTER);
	        			g.drawString("to GameSupport@studio.example", centerX, centerY+15,Graphics.BOTTOM | Graphics.HCENTER);
	        			g.drawString("Trials left: "+trialsLeft, centerX, centerY+3*font.getHeight(),Graphics.BOTTOM | Graphics.HCENTER);
	        			g.drawString("Code: "+activationCode, centerX, centerY+4*font.getHeight(),Graphics.BOTTOM | Graphics.HCENTER);
	        			g.drawString("Press * to activate", centerX, screenHeight-10-font.getHeight(),Graphics.BOTTOM | Graphics.HCENTER);
	        		}
	        		else if (screenHeight>=208) {
	        			g.drawString("Please Activate", centerX, centerY-5*font.getHeight(),Graphics.BOTTOM | Graphics.HCENTER);
	        			g.drawString("Please register by", centerX, centerY-1*font.getHeight(),Graphics.BOTTOM | Graphics.HCENTER);
	        			g.drawString("sending the below code", centerX, centerY+2,Graphics.BOTTOM | Graphics.HCENTER);
	        			g.drawString("to GameSupport@studio.example", centerX, centerY+15,Graphics.BOTTOM | Graphics.HCENTER);
	        			g.drawString("Trials left: "+trialsLeft, centerX, centerY+2*font.getHeight(),Graphics.BOTTOM | Graphics.HCENTER);
	        			g.drawString("Code: "+activationCode, centerX, centerY+3*font.getHeight(),Graphics.BOTTOM | Graphics.HCENTER);
	        			g.drawString("Press * to activate", centerX, screenHeight-10-font.getHeight(),Graphics.BOTTOM | Graphics.HCENTER);
	        		} else {
	        			g.drawString("Please Activate", centerX, 20,Graphics.BOTTOM | Graphics.HCENTER);
	        			g.drawString("Please register by", centerX, 50,Graphics.BOTTOM | Graphics.HCENTER);
	        			g.drawString("sending the below code", centerX, 65,Graphics.BOTTOM | Graphics.HCENTER);
	        			g.drawString("to GameSupport@studio.example", centerX, 75,Graphics.BOTTOM | Graphics.HCENTER);
	        			g.drawString("Trials left: "+trialsLeft, centerX, 90,Graphics.BOTTOM | Graphics.HCENTER);
	        			g.drawString("Code: "+activationCode, centerX, 100,Graphics.BOTTOM | Graphics.HCENTER);
	        			g.drawString("Press * to activate", centerX, 110,Graphics.BOTTOM | Graphics.HCENTER);
	        		}
	        		// The continue hint appears only while trials remain, matching the FIRE rule
	        		// in handleKey.
	        		if (trialsLeft>0)
	            		if (screenHeight>128)
	            			g.drawString("or FIRE to continue", centerX, screenHeight-10,Graphics.BOTTOM | Graphics.HCENTER);
	            		else
	            			g.drawString("or FIRE to continue", centerX, 120,Graphics.BOTTOM | Graphics.HCENTER);
	        		// Set by a failed checkCode and cleared when star is pressed again.
	        		if (codeIncorrect)
	        			if (screenHeight>128)
	        				g.drawString("Sorry, code is incorrect", centerX, 40,Graphics.TOP | Graphics.HCENTER);
	        			else
	        				g.drawString("Sorry, code is incorrect", centerX, 30,Graphics.TOP | Graphics.HCENTER);
	        		
	        	}
	}
	
	
    //method to handle key events
	public void handleKey(int keyCode) {

		// FIRE is matched as a game action, so any key the device maps to FIRE works, while star
		// is compared against the raw key code.
		int gameAction = canvas.getGameAction(keyCode);
		if (gameAction == Canvas.FIRE )
		   {
			//If there are trialsLeft, exit and start playing, otherwise
			//must pause in this menu always
			if (trialsLeft>0||isActivated()) 
				MenuScreen.showSplash=false;
		   } else if (keyCode == Canvas.KEY_STAR) {
	        	codeIncorrect=false;
		   	app.gameCanvas.showNameForm();
		   }
		
	}
	
	/**
	 * activationCode must be non-null here; a code without the prefix is replaced by a new one and
	 * saved at once.
	 */
	public static String getActivationCode() {
		//generate activation code if it doesn't exist
		if (!(ActivationScreen.activationCode).startsWith(codePrefix)) {
			ActivationScreen.activationCode = ActivationScreen.generateCode();
			app.settings.save();
		}	
		return ActivationScreen.activationCode;
	}
 
	private static String generateCode() {
		Random r = new Random();
		// Math.abs on the remainder keeps it in 0..25, so the character is always a lowercase
		// letter.
		char a = (char) ('a' + java.lang.Math.abs(r.nextInt() % 26));
		//append the mode flag
		String res = ActivationScreen.codePrefix + a;
		// Index 3 holds the mode flag: the digit 1 when app.pausedFlag is set, otherwise 'b';
		// describeFullscreen reads this position.
		if (app.pausedFlag ) res += 1;
		else res += "b";
		//now add any other characters to make up the length
		for (int i=0;i<9;i++) {
			char d = (char) ('a' + java.lang.Math.abs(r.nextInt() % 26));
			res += d;
		}
		return res;
	}
	
	public void checkCode(String code) {
		//derive activation key and compare to data entered
		if (ActivationScreen.deriveKey(ActivationScreen.activationCode).toLowerCase().equals(code.toLowerCase())) {
			ActivationScreen.activated = 1;
			app.settings.save();
		}
		else codeIncorrect = true;
	}
	
	/**
	 * Maps each character after the prefix to one lowercase letter, so a 13-character code yields
	 * an 11-character key.
	 */
	private static String deriveKey(String activationCode) {
		String res = "";
		
		if (!activationCode.startsWith(ActivationScreen.codePrefix)) return res;
		//the prefix characters are skipped
		//now delve into activation code
		int brk = ActivationScreen.codePrefix.length();
		for (int i=brk;i<activationCode.length();i++) {
			// Even indices shift the raw char value by +5 and odd ones by -7, modulo 26; e.g. 'a'
			// (97) at an even index gives 102 % 26 = 24, 'y', and at an odd index 90 % 26 = 12,
			// 'm'.
			if (i%2==0) res+=(char)((((activationCode.charAt(i)+5)%26)+'a'));
			else res+=(char)(((activationCode.charAt(i)-7)%26)+'a');
		}
		return res;
	}
	
	public static String describeFullscreen(String ac) {
		String res = "";
		// Index 3 is the flag written by generateCode; ac needs at least four characters.
		if (ac.charAt(3)=='1') res += "Fullscreen Mode = true\n";
		else res += "Fullscreen Mode = false\n";
		return res;
	}
}
