/*
 * Shows a promotional screen on a game canvas: it paints a background image and key hints, maps #
 * to opening a web address through the platform, and maps * to ending the MIDlet. The constructor
 * loads the image and stores the canvas size, which paint then relies on. The MIDlet reference
 * sits in a static field shared by every instance and is overwritten by each construction.
 */
package com.au.fenrivia.baron;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PromoScreen {
	private static final String PROMO_URL = "http://www.promohub.example/users/phonesms/";
	public static NineteenFortyFive midlet = null;
	private Canvas canvas = null;
	private Image backgroundImage, overlayImage;
	private int canvasWidth = 0;
	private int canvasHeight = 0;

	public PromoScreen(NineteenFortyFive midlet, GameManager canvas) {
		PromoScreen.midlet = midlet;
		this.canvas = canvas;
		canvasWidth = this.canvas.getWidth();
		canvasHeight = this.canvas.getHeight();

		try {
			// If loading fails, backgroundImage stays null and paint draws only the text.
			backgroundImage = Image.createImage("/Man&Woman2.jpg");
		} catch (IOException e) {
			
			e.toString();
		}
	}

	public void paint(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		g.setColor(255, 0, 0);
		if (backgroundImage != null) {
			g.drawImage(backgroundImage, canvas.getWidth() / 2,
					canvas.getHeight() / 4 - 5, Graphics.HCENTER
							| Graphics.VCENTER);
		}
		
		// This uses the width stored at construction, so a later canvas resize does not change the
		// left margin.
		if (canvasWidth >= 208) {
			// Display at least 208 pixels wide
			g.drawString("Press # to goto Promohub ", 20, canvasHeight - 50,
					Graphics.TOP | Graphics.LEFT);
			g.drawString("Press * to quit", 20, canvasHeight - 30, Graphics.TOP
					| Graphics.LEFT);
		} else {
			// Narrower display

			g.drawString("Press # to goto Promohub ", 0, canvasHeight - 50,
					Graphics.TOP | Graphics.LEFT);
			g.drawString("Press * to quit", 0, canvasHeight - 30, Graphics.TOP
					| Graphics.LEFT);
		}
	}

	public void handleKey(int keyCode) {
		if (keyCode == Canvas.KEY_STAR) {
			midlet.destroyApp(true);
		} else if (keyCode == Canvas.KEY_POUND) {
			openUrl(PROMO_URL);
		}
	}

	private void openUrl(String url) {
		try {
			// platformRequest returns true when the MIDlet must exit before the request can be
			// served, so the app is destroyed in that case.
			if (midlet.platformRequest(url)) {
				midlet.destroyApp(true);
			}
		} catch (ConnectionNotFoundException e) {
			e.toString();
		}
	}

}
