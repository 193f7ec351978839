/*
 * Represents one player or enemy shot that moves a fixed number of pixels on each update and is
 * drawn from sprite images shared in static arrays. fire activates a bullet at a point. update
 * moves it and calls removeBullet once it passes its bounds, and removeBullet clears the matching
 * slot in GameManager's activity arrays. Constructing any bullet reloads all four sprites and
 * overwrites the shared screen size.
 */
package com.au.fenrivia.baron;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Bullet {

	private final static int MAX_SPRITE_INDEX = 2;
	/**
	 * Top limit for player bullets. It is never assigned here, so it stays 0.
	 */
	private static int topLimit = 0;
	public int y = -500;
	public int x = -500;
	public static int[] spriteWidths = new int[4];    
	public static int[] spriteHeights = new int[4];
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	private static int lastIndex = 0;
	private static String lastName = "";
	/**
	 * Counts active player bullets: fire raises it and removeBullet lowers it, both only for
	 * player bullets.
	 */
	public static int activeCount = 0;
	public boolean active = false;  
	/**
	 * The slot given to fire, which removeBullet clears in the same GameManager array.
	 */
	private int slot = 0;
    public static int weapon = 0;	
    private static int enemySprite = 3;
	public final static int WEAPON_COUNT = 4;
	public final static int UNLIMITED = -1;
	public static int[] ammo = new int[WEAPON_COUNT];
	public static Image[] sprites = new Image[WEAPON_COUNT];
	private boolean playerBullet = false;
	public int velocityX = 7;
	public int velocityY = 7;
	   
    
	public Bullet(int screenWdth, int screenHght, boolean type) {
	    playerBullet = type;
		screenHeight = screenHght;
		screenWidth = screenWdth; 
		ammo[0] = UNLIMITED;
        try {           
            sprites[0] = Image.createImage("/bullet.png");
			spriteWidths[0] = sprites[0].getWidth();
			spriteHeights[0] = sprites[0].getHeight();
            sprites[1] = Image.createImage("/bullet2.png");
			spriteWidths[1] = sprites[1].getWidth();
			spriteHeights[1] = sprites[1].getHeight();
            sprites[2] = Image.createImage("/bullet3.png");
			spriteWidths[2] = sprites[2].getWidth();
			spriteHeights[2] = sprites[2].getHeight();
            sprites[3] = Image.createImage("/bullet4.png");
			spriteWidths[3] = sprites[3].getWidth();
			spriteHeights[3] = sprites[3].getHeight();
        }   catch (Exception e) {
            System.out.println("Bullet/const(): Error loading bullet sprites");
            e.printStackTrace();
        }
	}

	/**
	 * Deactivates the five player slots and sets the shared ammo counts: weapons 2 and 3 to 0 and
	 * weapon 1 to 30. Weapon 0 keeps UNLIMITED from the constructor.
	 */
	public static void resetBullets() {
        for(int i = 0; i < 5; i++) {
	    	GameManager.playerBulletActive[i] = 0;
			GameManager.playerBullets[i].active = false;
		}
		activeCount = 0;	 
		for(int i = 2; i < 4; i++) {
	       ammo[i] = 0;
		}
		ammo[1] = 30;
	}
	
	public void removeBullet() {   
		if (playerBullet) {
           activeCount = activeCount - 1;
		   active = false;
	       GameManager.playerBulletActive[slot] = 0;
		} else {
	       active = false;
           GameManager.specialBulletActive[0] = 0;
           try {
              GameManager.enemyBulletActive[slot] = 0;
	       } catch (Exception e) {
	          System.out.println("Bullet/doRemove() - Exception:" + e.getMessage());
	       }
	    }
	}
		   
	/**
	 * Each player fire must be matched by one removeBullet, or activeCount drifts.
	 */
	public void fire(int onX, int onY, int slot) {
	   if (playerBullet) activeCount = activeCount + 1;
	   this.slot = slot;
	   active = true;
	   x = onX;
	   y = onY;	 
	}
	
	public static final void setEnemyType(int type) {
		enemySprite = type;
	}
		
	public void update() {
	    if (active) {
			if(playerBullet) {
			   // Player bullets rise by velocityY. With velocityY 7, a bullet at y 5 moves to -2
			   // and then -9; on the next update -9 + 7 < 0 removes it.
			   if (y + velocityY < topLimit) {
			      removeBullet();			   		   
			   } else {
			      y = y - velocityY;
			   }
			} else {
			   // Enemy bullets move only while inside the screen (y may equal screenHeight),
			   // stepping velocityX right and velocityY down. The first update outside removes
			   // them.
			   if ((y <= screenHeight)&&(y > 0)&&(x > 0)&&(x < screenWidth)) {
			      x = x + velocityX;   
			      y += velocityY;
			   } else {
			      removeBullet();			   
			   }      
			}
		}
	}
	
	public void draw(Graphics g) {
		if (active) {
			if (playerBullet) {
		 	   // The clip is narrowed to the sprite's rectangle and left that way for whatever is
		 	   // drawn next.
		 	   g.setClip(x, y, spriteWidths[weapon], spriteHeights[weapon]);
		       g.drawImage(sprites[weapon], x, y, (Graphics.TOP | Graphics.LEFT));
			} else {
		       g.setClip(x, y, spriteWidths[enemySprite], spriteHeights[enemySprite]);
			   g.drawImage(sprites[enemySprite], x, y, (Graphics.TOP | Graphics.LEFT));     
		    }
	 	}
	}
}
