package com.au.fenrivia.baron;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One shot, fired either by the player or by a turret. Sprites, sizes, the player bullet type and
 * the turret mode are static, so they are shared by all instances.
 */
public class Bullet {
	
    Random random = new Random();
    
	// coordinates
	private static int topY = 0;
	public int y = -500;
	public int x = -500;
	
	/**
	 * Indexed by type for player bullets and by mode for turret bullets. Both must stay in the
	 * range 0 to 3.
	 */
	public static int[] bulletWidths = new int[4];
	public static int[] bulletHeights = new int[4];
	public static int screenWidth = 0;
	public static int groundY = 0;
	private static int spareValue = 0;
	private static String label = "";
	
	public static int activeCount = 0;
	
	public boolean active = false;
	// this bullet's index in the bullet array
	private int index = 0;

	public static int type = 0;
		
	private static int mode = 3;
	private static final int MODE_LIMIT = 2;
	
	// bullet modes
	public static final int BULLET_KINDS = 4;
	public static final int NONE = -1;

	// ammo count per bullet kind
	public static int [] bulletStates = new int[BULLET_KINDS]; 

	// sprites
	public static Image[] bulletImages = new Image[4];
	// source of bullets
	private boolean fromPlayer = false;
	
	public int driftX = 7;
	public int speedY = 7;
	
	public int speedLimit = 4;
	public int altSpeedLimit = 4;
	public int maxWait = 15;
	public int stage = 0;
	public int wait = 0;
	public int stageLimit = 10;
	public int stepSize = 1;
	public int stepLarge = 10;
	
	/**
	 * Every instance reloads all four sprites and overwrites the shared static bounds, so the last
	 * bullet constructed sets them for all bullets.
	 */
	public Bullet(int boundryX, int groundYCoord, boolean isFromPlayer) {
				
		fromPlayer = isFromPlayer;
		groundY = groundYCoord;
		screenWidth = boundryX;
		
		bulletStates[0] = NONE;
		
		try {
			// read bullet sprites
			bulletImages[0] = Image.createImage("/bullet.png"); 
			bulletWidths[0] = bulletImages[0].getWidth();
			bulletHeights[0] = bulletImages[0].getHeight();
			bulletImages[1] = Image.createImage("/bullet2.png"); 
			bulletWidths[1] = bulletImages[1].getWidth();
			bulletHeights[1] = bulletImages[1].getHeight();
			bulletImages[2] = Image.createImage("/bullet3.png"); 
			bulletWidths[2] = bulletImages[2].getWidth();
			bulletHeights[2] = bulletImages[2].getHeight();
			bulletImages[3] = Image.createImage("/bullet4.png"); 
			bulletWidths[3] = bulletImages[3].getWidth();
			bulletHeights[3] = bulletImages[3].getHeight();
		} catch (Exception e) {
			System.out.println("Bullet/const(): Error loading bullet sprites");
			e.printStackTrace();
		} 


	}
	
	public static void resetAll() {
		
		// Clears slots 0 to 4, so GameCanvas.bulletCounts and GameCanvas.bullets need at least 5
		// entries.
		for(int i=0; i<5; i++) {
			
			GameCanvas.bulletCounts[i] = 0;
			GameCanvas.bullets[i].active = false;
			GameCanvas.bullets[i].stage = 0;
			GameCanvas.bullets[i].wait = 0;
		}
		
		Bullet.activeCount = 0;
		
		//number of super bullets for each turrent
		for (int i=2; i<BULLET_KINDS; i++) {

			// Kinds 2 and 3 start with no ammo and kind 1 starts with 50. Entry 0 keeps the NONE
			// set in the constructor.
			bulletStates[i] = 0; 
		}
		
		bulletStates[1] = 50;
	}

	public void remove() {
		
		// Player bullets give back their slot and their share of activeCount and restart the type
		// 3 sequence. Turret bullets clear flags[0] and their timer.
		if (this.fromPlayer) {
			this.activeCount--;
			this.stage = 0;// reset rise/hold sequence
			this.wait = 0;
			this.active = false;
			GameCanvas.bulletCounts[this.index] = 0;
		} else {
			this.active = false;
			//disable bullet
			GameCanvas.flags[0] = 0;
			try {
				GameCanvas.timers[this.index] = 0;
			} catch (Exception e) {
				System.out.println("Bullet/doRemove() - Exception:"+e.getMessage());
			}
		}
	}


	public void fire(int x, int y, int index) {
		
		this.x = x;
		this.y = y;
		this.index = index;

		if (this.fromPlayer) {
			// Only player bullets are counted. This matches the decrement in remove.
			this.activeCount++;
		}

		this.active = true;
	}
	
	// change mode of all bullets
	public static final void setMode(int toMode) {
		mode = toMode;
	}

	// update bullet location (called for each individual bullet)
	public void update() {
		
		if(!active)
			return;
		
		// bullet's moving with player
		if (fromPlayer) {
			
			// slightly different movement for different bullet types
			
			// check to see if bullet to be disabled
			if (y + speedY < topY) {
				remove();
				return;
			}
			if(type != 3) {
				y -= speedY;
			}
			
			if(type == 1) {
				
				// nextInt() % 9 lies in -8..8, so after abs it is 0..8. Subtracting 4 gives a
				// sideways jitter of -4..4 px per update.
				int rand = Math.abs(random.nextInt() % 9) - 4;
				x += rand;
				
				
			} else if(type == 2) {
				
				// Adds a second step on top of the common move above, so type 2 rises 2*speedY per
				// update, which is 14 px with the defaults.
				y -= speedY;

			} else if(type == 3) {
				
				// rise slowly, hold, then move up fast

					if(stage < stageLimit) {
						// With the defaults the bullet rises 1 px per update for 10 updates, holds
						// for 15 updates, then climbs 10 px per update.
						y -= stepSize;
						stage++;
					} else if(stage >= stageLimit && wait < maxWait) {
						wait++;
					} else if(wait >= maxWait && stage >= stageLimit) {
						y -= (stepLarge);
					} 
			}

		// bullet from a turret
		} else {
		    
			// check to see if bullet needs to be disabled
			if(y <= groundY && y > 0 && x > 0 && x < screenWidth) {
				x += driftX;
				y += speedY;
			} else {
			    remove();
			}
		}
	}

	// paint the bullet into the image using the graphics
	public void draw(Graphics g) {
		
		if (active) {
			if (fromPlayer) {
				// The sprite is centred on x and then shifted 2 px right. The clip is limited to
				// the sprite's own rectangle.
				int bulletX = (x - bulletWidths[type] / 2) + 2;
				g.setClip(bulletX, y, bulletWidths[type],
						bulletHeights[type]);
				g.drawImage(bulletImages[type], bulletX, y, Graphics.TOP
						| Graphics.LEFT);

			} else {
			    int bulletX = (x - bulletWidths[mode] / 2) + 2;
				g.setClip(bulletX, y, bulletWidths[mode],
						bulletHeights[mode]);
				g.drawImage(bulletImages[mode], bulletX, y, Graphics.TOP
						| Graphics.LEFT);
			}
		}
		
	}


}
