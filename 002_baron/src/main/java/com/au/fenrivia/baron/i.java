/*
 * Shows and checks the game's activation state, held in the statics `state`, `battles` and
 * `recognitionCode`, which the MIDlet reads through the static helpers during start-up.
 * `a(Graphics)` draws either a thank-you message or the battle count and recognition code, with
 * the layout chosen by screen height: exactly 160, 208 and above, or anything else. `a(int)`
 * reacts to the fire and star keys. `if__2` compares an entered code, ignoring case, with a value
 * derived from `recognitionCode`. On a match it sets `state` to 1 and calls `session.for_()`;
 * otherwise it sets `wrongCode`, and the next paint shows an error line.
 */
package com.au.fenrivia.baron;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class i {
	
	private static final String PREFIX = "TF";
	
	public static NineteenFortyFive app = null;
	
	private Canvas canvas = null;
	
	/**
	 * `if_()` treats any nonzero value as activated, and the starting value is 1.
	 */
	public static int state = 1;
	public static int battles = 5;
	public static String recognitionCode = null;
	
	private static int screenWidth, screenHeight, centerY, centerX;
	
	private Font font = Font.getFont(Font.FACE_PROPORTIONAL, 0, Font.SIZE_SMALL);
	
	private boolean wrongCode = false;
	
	/**
	 * The constructor writes the static `app` and the screen metrics, so the most recent instance
	 * decides what the static helpers use.
	 */
	public i(NineteenFortyFive app, g c) {
		this.app = app;
		canvas = c;
		
		screenWidth = canvas.getWidth();
		screenHeight = canvas.getHeight();
		centerX = screenWidth / 2;
		centerY = screenHeight / 2;
	}
	
	public static boolean if_() {
		if (state == 0) return false;
		else return true;
	}
	
	/**
	 * Only a positive count grows; zero or a negative count is left as it is.
	 */
	public static void for_() {
		if (battles > 0) battles++;
	}
	
	public void a(Graphics g) {
		// The height is read again on every paint, while the width and the centre values keep what
		// the constructor measured.
		screenHeight = canvas.getHeight();
		
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		
		g.setColor(0xFFFFFF);
		g.setFont(font);
		
		if (if_()) {
			g.drawString("Thank you", centerX, 40, Graphics.BOTTOM|Graphics.HCENTER);
			g.drawString("按\"开火\"键继续", centerX, 60, Graphics.BOTTOM|Graphics.HCENTER);
		} else {
		
			// Display appropriate mode text
			if (screenHeight == 160) {					
				g.drawString("\n", centerX, centerY - 5*font.getHeight(), Graphics.BOTTOM|Graphics.HCENTER);
				g.drawString("\n", centerX, centerY - 1*font.getHeight(), Graphics.BOTTOM|Graphics.HCENTER);
				g.drawString("\n", centerX, centerY + 2, Graphics.BOTTOM|Graphics.HCENTER);
				g.drawString("\n", centerX, centerY + 15, Graphics.BOTTOM|Graphics.HCENTER);				
				
				g.drawString("战斗次数: " + battles, centerX, centerY + 3*font.getHeight(), Graphics.BOTTOM|Graphics.HCENTER);
				g.drawString("识别码: " + recognitionCode, centerX, centerY + 4*font.getHeight(), Graphics.BOTTOM|Graphics.HCENTER);
				g.drawString("\n", centerX, screenHeight - 10 - font.getHeight(), Graphics.BOTTOM|Graphics.HCENTER);
				
			} else if (screenHeight >= 208) {				
				g.drawString("\n", centerX, centerY - 5*font.getHeight(), Graphics.BOTTOM|Graphics.HCENTER);
				g.drawString("\n", centerX, centerY - 1*font.getHeight(), Graphics.BOTTOM|Graphics.HCENTER);
				g.drawString("\n", centerX, centerY + 2, Graphics.BOTTOM|Graphics.HCENTER);
				g.drawString("\n", centerX, centerY + 15, Graphics.BOTTOM|Graphics.HCENTER);				
				
				g.drawString("战斗次数: " + battles, centerX, centerY + 2*font.getHeight(), Graphics.BOTTOM|Graphics.HCENTER);
				g.drawString("识别码: " + recognitionCode, centerX, centerY + 3*font.getHeight(), Graphics.BOTTOM|Graphics.HCENTER);
				g.drawString("\n", centerX, screenHeight - 10 - font.getHeight(), Graphics.BOTTOM|Graphics.HCENTER);
			} else {				
				g.drawString("\n", centerX, 20, Graphics.BOTTOM|Graphics.HCENTER);
				g.drawString("\n", centerX, 50, Graphics.BOTTOM|Graphics.HCENTER);
				g.drawString("\n", centerX, 65, Graphics.BOTTOM|Graphics.HCENTER);
				g.drawString("\n", centerX, 75, Graphics.BOTTOM|Graphics.HCENTER);				
				
				g.drawString("战斗次数: " + battles, centerX, 90, Graphics.BOTTOM|Graphics.HCENTER);
				g.drawString("识别码: " + recognitionCode, centerX, 100, Graphics.BOTTOM|Graphics.HCENTER);
				g.drawString("\n", centerX, 110, Graphics.BOTTOM|Graphics.HCENTER);
			}

			// The continue prompt appears only while battles remain, which is the same test
			// `a(int)` applies to the fire key when the game is not activated.
			if (battles > 0) {
				if (screenHeight > 128) {
					g.drawString("按\"开火\"键继续", centerX, screenHeight - 10, Graphics.BOTTOM|Graphics.HCENTER);
				} else {
					g.drawString("按\"开火\"键继续", centerX, 120, Graphics.BOTTOM|Graphics.HCENTER);
				}
			}
			
			if (wrongCode) {
				if (screenHeight > 128) {
					g.drawString("Sorry, code is incorrect", centerX, 40, Graphics.TOP|Graphics.HCENTER);
				} else {
					g.drawString("Sorry, code is incorrect", centerX, 30, Graphics.TOP|Graphics.HCENTER);
				}
			}
		}
	}
	
	public void a(int keyCode) {
		int action = canvas.getGameAction(keyCode);
		
		if (action == Canvas.FIRE) {
			if (battles > 0 || if_()) {
				app.renderer.G = false;		
			}
		}
		else if (keyCode == Canvas.KEY_STAR) {
			wrongCode = false;
			app.gameCanvas.if_();
		}
	}
	
	/**
	 * Needs a non-null `recognitionCode`; calling `startsWith` on null throws a
	 * `NullPointerException`.
	 */
	public static String a() {
		if (!recognitionCode.startsWith(PREFIX)) {
			recognitionCode = do_();
			
			app.session.for_();
		}
		
		return recognitionCode;
	}
	
	/**
	 * Builds a 13-character code: "TF", a random lowercase letter, then '1' when `codeFlag` is set
	 * or 'b' otherwise, then nine more random letters. `Math.abs(nextInt() % 26)` falls in 0 to
	 * 25, so 97 plus that value is a letter from 'a' to 'z'.
	 */
	private static String do_() {
		Random random = new Random();
		String code = PREFIX + (char)(97 + Math.abs(random.nextInt() % 26));
		
		if (app.codeFlag) {
			code += 1;
		} else {
			code += "b";
		}
		
		code += (char)(97 + Math.abs(random.nextInt() % 26));
		code += (char)(97 + Math.abs(random.nextInt() % 26));
		code += (char)(97 + Math.abs(random.nextInt() % 26));
		code += (char)(97 + Math.abs(random.nextInt() % 26));
		code += (char)(97 + Math.abs(random.nextInt() % 26));
		code += (char)(97 + Math.abs(random.nextInt() % 26));
		code += (char)(97 + Math.abs(random.nextInt() % 26));
		code += (char)(97 + Math.abs(random.nextInt() % 26));
		code += (char)(97 + Math.abs(random.nextInt() % 26));
				
		return code;
	}
	
	public void if__2(String code) {
		
		// Both sides are lower-cased, so the case of the entered code does not matter.
		if (do__2(recognitionCode).toLowerCase().equals(code.toLowerCase())) {
			state = 1;
			app.session.for_();
		} else {
			wrongCode = true;
		}
	}
	
	/**
	 * From index 2 onward, each character is shifted by +5 at even indexes or -7 at odd indexes,
	 * reduced modulo 26 and offset by 97. The result is two characters shorter than the input, and
	 * it is empty when the prefix is missing.
	 */
	private static String do__2(String code) {
		String decode = "";
		
		if (code.startsWith(PREFIX))  {
			
			for (int i = 2; i < code.length(); i++) {
				if (i % 2 == 0) {
					decode += (char)(((code.charAt(i) + 5) % 26) + 97);
				} else {
					decode += (char)(((code.charAt(i) - 7) % 26) + 97);
				}
			}			
		}
		
		return decode;
	}
	
	public static String a(String code) {
		String validOptions = "";
		
		// Index 3 is the position `do_` fills with '1' or 'b'. A string shorter than four
		// characters throws `StringIndexOutOfBoundsException`.
		if (code.charAt(3) == '1') {
			validOptions += "Fullscreen Mode = true\n";
		} else {
			validOptions += "Fullscreen Mode = false\n";
		}
		
		return validOptions;
	}
}
