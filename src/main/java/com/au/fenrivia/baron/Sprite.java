/*
 * Models one on-screen object: its animation frames or single image, position, velocity and a type
 * code that selects how update() moves it each tick. update() reads and writes shared flag arrays
 * in GameManager, and a sprite respawns when its enemyActive or sideEnemyActive entry goes to 0,
 * which nextFrame() does at the end of a frame cycle. Aiming shooters call computeDirection()
 * first to fill the static deltas and quadrant flags. calculateAngle() then maps the tangent to a
 * step and, through setAngle() and setVelocity(), writes bullet velocities and fires. Timers and
 * aim values are static, so all sprites share them and resetTimers() restores them.
 */
package com.au.fenrivia.baron;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
	
	/**
	 * Single image drawn by drawBase() and drawPlain(); only the constructors taking one sprite
	 * name load it.
	 */
	private Image image;
	
	/**
	 * Drawn instead of the current frame for exactly one drawFrame() call while flashing is set;
	 * only the constructor taking a flash name loads it.
	 */
	private Image flashImage;
	
	public Image[] frameImages;
	
	public Image[] altFrameImages;
	
	/**
	 * The array drawFrame() indexes with frame; every frame-loading constructor points it at
	 * frameImages.
	 */
	public Image[] currentFrames;
	
	public boolean flashing = false;
	
	public int width;
	
	public int height;
	
	public int frameLimit;
	
	public int frameCount;
	
	public int altFrameCount;
		
	/**
	 * Current frame index; nextFrame() and advanceOnce() count it up to frameCount and wrap it
	 * back to 1, not 0.
	 */
	public int frame = 1;
	
	public int posX;
	
	public int posY;
	
	public int velocityX;
	
	public int velocityY;

	/**
	 * Bounds shared by all sprites; they start at 0 and must be set before update(), because the
	 * respawn modulo by screenWidth would otherwise divide by zero.
	 */
	public static int screenWidth = 0;
	
	public static int screenHeight = 0;
	
	public boolean active = true;
	
	public int spriteIndex;
	
	/**
	 * Index into GameManager.enemyActive or sideEnemyActive; side-plane and river types also use it to
	 * pick an entry side or river.
	 */
	private int slot = 0;
	
	/**
	 * Selects the branch in update() and the flag nextFrame() clears; no constructor assigns it,
	 * so the caller must.
	 */
	public int type;
	
	//type values
		
		public final static int TYPE_PLANE = 0;
		
	    public final static int TYPE_BOSS = 1;
		
		public final static int TYPE_AMMO = 3;
		
		public final static int TYPE_CLOUD = 4;
		
		public final static int TYPE_REPAIR = 5;
		
		public final static int TYPE_SPEED_UP = 6;
		
		public final static int TYPE_BOOST = 7;
		
		public final static int TYPE_SHIELD = 8;
		
		public final static int TYPE_SIDE_PLANE = 9;
		
		public final static int TYPE_TILE = 10;
		
		public final static int TYPE_SPACE = 11;
		
		public final static int TYPE_RIVER = 12;
		
		public final static int TYPE_TANK = 13;
		
		public final static int TYPE_GUNNER = 14;
		
		public final static int TYPE_MENU_RIVER = 15;
		
	private final static int SHOT_INTERVAL = 40;
	
	private final static int IDLE_TIMER_MAX = 220;
	
	private final static int QUIET_DELAY = 20;
	
	//all the following variables deal with the correct calculation of the enemy bullets's angle
	//  toward the player position
	private static boolean targetLeft = true;
	
	/**
	 * Quadrant flags written by computeDirection() and read by setVelocity() to sign the shot:
	 * targetLeft is true when this sprite's x is greater than the player's, targetAbove when its
	 * y is greater.
	 */
	private static boolean targetAbove = true;
	
	//tangent thresholds (x1000) for each angle step
	private static int angleSteps[][] = {{1, 125},{2, 250},{3, 375},{4, 500},{5, 625},{6, 725},{7, 850}};
	
	private static long elapsedTicks = 0;
	
	/**
	 * Absolute x and y distance to the player; calculateAngle() scales these in place, so
	 * computeDirection() must run again before every calculateAngle().
	 */
	private static long deltaX = 0;
	
	private static long deltaY = 0;
	
	/**
	 * Shared volley countdown: the first volley comes 35 boss updates after reset, later ones
	 * every volleyInterval; every boss sprite counts it, so several sprites shorten the wait.
	 */
	private static int volleyCooldown = 35;
	
	public static int volleyInterval = 95;
	
	//slots for the two enemy bullets fired by boss sprites
	private int firstSlot = 0;
	
	private int secondSlot = 0; 
	
	//firing interval for tank sprites
	private static int shotTimer = SHOT_INTERVAL;
	
	/**
	 * Per-sprite respawn delay for tanks, counted only while inactive and with no boss ready.
	 */
	private int idleTimer = IDLE_TIMER_MAX;
	
	//burst delay for gunner sprites from mission 5 on
	private static int burstTimer = QUIET_DELAY;
	
	//timers for phase effect
	private static int flashTimer = 50;
	
	/**
	 * In mission 6, phaseTimer counts down to the start of phaseActive and flashTimer counts the
	 * active stretch. Traced from reset, phaseActive turns on at update 60 and both timers reset
	 * at update 109, so it lasts 50 updates.
	 */
	private static int phaseTimer = 60;
	
	public static boolean phaseActive = false;
	
	public int hitPoints = 1;
	
	public int maxHitPoints = 1;
	
	public int points = 100;
	
	public int weapon; 
	
	public int ammo;
	
	/**
	 * Tangent of the aim line times 1000, left over from the last calculateAngle().
	 */
	private static long angle = 0;
	
	//Constructor for the basic game sprites
	public Sprite(String imageName, String collImageName, int numFrames, int altFrameCount) {
		
	  	// Load failures are only printed, and construction goes on with whatever arrays the fields
	  	// hold.
	  	frameImages = new Image[numFrames];
	  	altFrameImages = new Image[altFrameCount];
		
		try {
		frameImages = Background.loadFrames(imageName, numFrames);
		altFrameImages = Background.loadFrames(collImageName, altFrameCount);
		} catch (Exception e) {
			 
			 e.printStackTrace();
			 
			 System.out.println("Sprite/constructor(3) - Error loading image: " + imageName);
		 }
		 
		currentFrames = frameImages;
		
		// Size comes from frame 1 alone, so every frame is clipped to that rectangle when drawn.
		width = frameImages[1].getWidth();
		
		height =  frameImages[1].getHeight();
		
		frameLimit = numFrames;
		
		this.altFrameCount = altFrameCount;
		
		frameCount = frameLimit;
		
		active = true;	
	}
	
	//Constructor for sprites that need a special explosion animation
	public Sprite(String spriteName, String explosionName, int numExplosionFrames, int spriteSlot, int spriteIndex) {
		
		// Base image for drawBase() plus a strip from explosionName for drawFrame(). frameCount is
		// the strip length, so nextFrame() cycles through it and then clears spriteSlot's flag.
		this.spriteIndex = spriteIndex;
		
		try {
		image = Image.createImage("/" + spriteName + ".png");
		} catch (Exception e) {  
			e.printStackTrace();
			
			System.out.println("Sprite/constructor(2) - Error loading image: " + spriteName);
		}
		
		width = image.getWidth();
		
		height =  image.getHeight();
		
		frameImages = new Image[frameCount];
		
		try {
			frameImages = Background.loadFrames(explosionName, numExplosionFrames);
		} catch (Exception e) {
			 
			e.printStackTrace();
			
			System.out.println("Sprite/constructor(String, String, int, int, int, int, int) - Error loading image array: " + explosionName);
		 }
		 
		currentFrames = frameImages;
		
		this.frameCount = numExplosionFrames;
		
		active = true;
		
		this.slot = spriteSlot;
	}
	
	/**
	 * Like the four-argument frame constructor, but also loads flashImage, which drawFrame() needs
	 * whenever flashing is set.
	 */
	public Sprite(String imageName, String flashName, String collImageName, int numFrames, int altFrameCount) {
		frameImages = new Image[numFrames];
		altFrameImages = new Image[altFrameCount];

		try {
		frameImages = Background.loadFrames(imageName, numFrames);
		altFrameImages = Background.loadFrames(collImageName, altFrameCount);
		flashImage = Image.createImage("/" + flashName + ".png");
		} catch (Exception e) {
			 e.printStackTrace();
			 System.out.println("Sprite/constructor(4) - Error loading image: " + imageName);
		 }
		currentFrames = frameImages;
		width = frameImages[1].getWidth();
		height =  frameImages[1].getHeight();
		frameLimit = numFrames;
		this.altFrameCount = altFrameCount;
		frameCount = frameLimit;
		active = true;
	}
	
	/**
	 * Single-image sprite for drawBase() and drawPlain(); it loads no frame arrays, so frameImages
	 * and currentFrames stay null.
	 */
	public Sprite(String imageName, int slot) {
		try
		{
		image = Image.createImage("/" + imageName + ".png");
		} catch (Exception e) {
			 e.printStackTrace();
			 System.out.println("Sprite/constructor(1) - Error loading image: " + imageName);
			 System.out.println(e.getMessage());
		 }
		
		width = image.getWidth();
		height =  image.getHeight();
		active = true;
		this.slot = slot;
	}
	
	/**
	 * On wrapping, it frees enemyActive for plane, tank and gunner types or sideEnemyActive for
	 * side-plane types, which update() treats as a free slot to refill.
	 */
	public void nextFrame() {
		if (frame < frameCount) {
			 ++frame;
		} else {
			frame = 1;
				if ((type == TYPE_PLANE) || (type == TYPE_TANK) || (type == TYPE_GUNNER))
					GameManager.enemyActive[slot] = 0;
				else if (type == TYPE_SIDE_PLANE)
					GameManager.sideEnemyActive[slot] = 0;
		}
	}
	
	/**
	 * Hides the sprite when frame reaches altFrameCount. With altFrameCount 4 and frame 1, the
	 * third call sets frame to 4 and active to false. At frameCount it wraps to 1 without touching
	 * active.
	 */
	public void advanceOnce() {  
		
		if (frame < frameCount) {
			frame += 1;
			if (frame == altFrameCount) {
				active = false;  //sprite won't be redrawn by the game canvas
			}
		}
		else
			frame = 1;
	}
	
	/**
	 * Moves the sprite one tick by type, then wraps, respawns or fires as that type needs;
	 * GameManager.bossReady suspends wrap and respawn for the types that check it.
	 */
	public void update() {
		
		switch (type) {
		
		
			case TYPE_PLANE:
				 
				posY += velocityY;
				
				//wraps the enemy back to the top once it leaves the screen
				if (posY > screenHeight) {
					// With a boss ready, the sprite stays below the screen. Otherwise it re-enters
					// at the top 20 pixels further right, pulled back 140 past the edge: with
					// width 176, x 170 becomes 190 and then 50.
					if (!GameManager.bossReady) {
						posY = 0;   
						posX += 20;
						if (posX > screenWidth)
							posX -= 140;
					}
				}
				
				// A cleared enemyActive flag respawns the sprite at the top in a random column
				// from 0 to screenWidth-1 and claims the slot again.
				if (!GameManager.bossReady) {
					if (GameManager.enemyActive[slot] == 0) {
					
						if (type == TYPE_TANK) {
							posX = 20;
							width = 15;
							height = 15;
						}
						else 
							posX = Math.abs(GameManager.random.nextInt() % screenWidth);
						
						posY = 0;
						GameManager.enemyActive[slot] = 1;
						active = true;
					}
				}
				
				break;
				
			case TYPE_BOSS:	
				
				// The volley countdown runs before movement, so a boss sprite aims from its
				// position before this tick's move.
				tryVolley();	
				
				// Every boss sprite's update drives the shared phase timers, so more boss
				// sprites shorten the cycle.
				if (GameManager.mission == 6)
				{
					phaseTimer -= 1;
					
					if (phaseTimer == 0)
						phaseActive = true;
						
					if (phaseActive)
						flashTimer -= 1;
					
					if (flashTimer == 0)
					{
						phaseActive = false;
						phaseTimer = 60;
						flashTimer = 50;
					}
						
				}
				
		
				// The reversal comes after the move and the position is not clamped, so the sprite
				// can sit past an edge for a tick.
				posX += velocityX;
				
				//Screen length will be used as the Sprite object's upper limit 
				if( 0 > posX || posX + width > screenWidth)
					velocityX = -velocityX;				
				
				posY += velocityY;
				
				// The vertical bounce keeps the boss in the upper half, with a fixed margin of
				// 10 rather than its height.
				if (0 > posY || posY + 10> (screenHeight/2))
					velocityY = -velocityY;	
				
				break;
			
			case TYPE_TANK:
				
				// A tank below the screen frees its slot. While active, it falls and fires each
				// time the shared shotTimer reaches 0; while inactive, it runs down idleTimer.
				if (posY > screenHeight)
					GameManager.enemyActive[slot] = 0;
				
				if (GameManager.enemyActive[slot] == 1) {
					posY +=velocityY;
				
					shotTimer -= 1;
				
					if (shotTimer == 0) {
						shotTimer = SHOT_INTERVAL;
					
						fireShot();
	    			
					}
				} else
					if (!GameManager.bossReady)
						idleTimer -= 1;
				
				
				
				// Respawn sets shotTimer to QUIET_DELAY, so the first shot comes 20 updates after
				// entry instead of 40.
				if ((idleTimer == 0) && !GameManager.bossReady) {
					
					shotTimer = QUIET_DELAY;
					
					idleTimer = IDLE_TIMER_MAX;
					
					// x runs from 0 to screenWidth-21, since the remainder's absolute value stays
					// below screenWidth-20.
					posX = Math.abs(GameManager.random.nextInt() % (screenWidth - 20));
					
					//keeping a passing lane free for the player to pass
					if ((posX > screenWidth/2 - 30) && (posX < (screenWidth/2 + 23)))
						posX += 27;
					
					posY = 0;
					active = true;
					GameManager.enemyActive[slot] = 1;
				}
				
				break;
				
			case TYPE_SIDE_PLANE:
					
				// Side planes move on both axes; slot 0 re-enters just left of the screen and any
				// other slot at the right edge, at a small random row near the top.
				posX += velocityX;
				posY += velocityY;
				
				if (!GameManager.bossReady) {
				
					if (posY > screenHeight) {
						posY = GameManager.random.nextInt() % 20 + 10;
						if (slot == 0)
							posX = -width;
						else
							posX = screenWidth;
					}
				
					// A sideEnemyActive flag cleared by nextFrame() restarts the sprite at its
					// side entry and claims the flag again.
					if (GameManager.sideEnemyActive[slot] == 0) {
						
						if (slot == 0) { 
							posY = GameManager.random.nextInt() % 20 + 10;   
							posX = -width;
						}
						else {
							posX = screenWidth;
							posY = GameManager.random.nextInt() % 20 + 10; 
						}
						
						GameManager.sideEnemyActive[slot] = 1;
							
						active = true;
					}
				
				break;
					
				}
				
				break;
			
			
			case TYPE_AMMO:
			case TYPE_REPAIR:
			case TYPE_SPEED_UP:
			case TYPE_BOOST:
			case TYPE_SHIELD:	
			
			// These types fall once: past the bottom they are only marked inactive, with no
			// respawn here.
			posY += velocityY;
			
			if (posY > screenHeight) { 
				active = false; 
			}
			
			break;
			
			case TYPE_CLOUD:
			case TYPE_TILE:
			case TYPE_SPACE: 
				
				
				// They wrap to -height, so the sprite slides in from fully above the screen.
				posY += velocityY;
				
				//wraps the enemy back above the screen at a random column
				if (posY > screenHeight) {
				    posY = -height;   
					posX = Math.abs(GameManager.random.nextInt() % screenWidth);
				}
				
				break;
			
			case TYPE_RIVER: 
				// Past the bottom, the sprite is placed on another river, overlapping it by 5
				// pixels: slot 0 goes to river 1, slot 1 to river 2 and any other slot to river 0.
				posY += velocityY;
				if (posY > screenHeight) { 
					if (slot == 0)
						posY = GameManager.rivers[1].posY - height + 5;
					else if (slot == 1)
						posY = GameManager.rivers[2].posY - height + 5;
					else
						posY = GameManager.rivers[0].posY - height + 5;
				}
			    break;
			    
			case TYPE_MENU_RIVER:
				// Same river hand-off as TYPE_RIVER, using the rivers held by MenuScreen.
				posY += velocityY;
				if (posY > screenHeight) { 
					if (slot == 0)
						posY = MenuScreen.rivers[1].posY - height + 5;
					else if (slot == 1)
						posY = MenuScreen.rivers[2].posY - height + 5;
					else
						posY = MenuScreen.rivers[0].posY - height + 5;
				}
			    break;
				 
			case TYPE_GUNNER:		
				
				
				// From mission 5, burstTimer falls every update. When enemies[2] is active, it
				// fires each free special bullet from 7,15 off the sprite's corner and waits 20
				// updates. Until then the count keeps dropping below 0, so firing starts as soon
				// as enemies[2] becomes active.
				if (GameManager.mission > 4)
				{
					burstTimer--;
					
					if ((burstTimer <= 0) && GameManager.enemies[2].active)
					{
						burstTimer = QUIET_DELAY;	 
						
						//fire on every free special bullet slot
						for (int i = 0; i < 2; i++)
						{
							if (GameManager.specialBulletActive[i] == 0){
							    GameManager.specialBullets[i].fire(posX + 7, posY + 15, 0);
							    GameManager.specialBulletActive[i] = 1;
							}
						}
					}
				}		
					
				// After any burst it moves and respawns exactly like TYPE_PLANE.
				posY +=velocityY;
				
				//wraps the enemy back to the top once it leaves the screen
				if (posY > screenHeight) {
					if (!GameManager.bossReady) {
						posY = 0;   
						posX += 20;
						if (posX > screenWidth)
							posX -= 140;
					}
				}
				
				if (!GameManager.bossReady) {
					if (GameManager.enemyActive[slot] == 0) {
					
						if (type == TYPE_TANK) {
							posX = 20;
						}
						else 
							posX = Math.abs(GameManager.random.nextInt() % screenWidth);
						
						posY = 0;
						GameManager.enemyActive[slot] = 1;
						active = true;
					}
				}
			
			break;
			
		}   
	}
	
	/**
	 * Static counters are shared by all sprites and keep their values otherwise, so this restores
	 * them and clears six enemy bullet flags.
	 */
	public static void resetTimers() {
		phaseTimer = 60;
		flashTimer = 50;
		phaseActive = false;
		volleyCooldown = 35;
		
		for (int i=0; i < GameManager.MAX_BOMBS; i++)
			GameManager.enemyBulletActive[i] = 0;
		
		burstTimer = QUIET_DELAY;
		
		shotTimer = SHOT_INTERVAL;
		
	}
	
	/**
	 * computeDirection() must come first. calculateAngle() sets specialBullets[0]'s velocity
	 * through setVelocity() when no boss is ready, then fire() launches it from this sprite's
	 * corner.
	 */
	private void fireShot() {
		
		computeDirection();
		
		calculateAngle();
		
		GameManager.specialBullets[0].fire(posX, posY, 0);
	    GameManager.specialBulletActive[0] = 1;
	}
	
	private void tryVolley() {
		
		// A volley happens only when the count hits exactly 0, after which it reloads from
		// volleyInterval.
		volleyCooldown -= 1;
		
		if (volleyCooldown == 0) {
			
			volleyCooldown = volleyInterval;
			
			computeDirection();
				
			// Takes the first free slot and the next one, or the one after it if that is in use,
			// counting on from slot 5 to slot 0. If a step throws, all six flags are cleared and
			// the search goes on from the next slot.
			for (int i=0; i < GameManager.MAX_BOMBS; i++) {
					
				//Attempt to find a slot
				if  (GameManager.enemyBulletActive[i] == 0) {
											
					try {			
						//positions the first bullet at the proper entry point on the list
						firstSlot = i;
							
						//picks the slot next to the first bullet, skipping one if that slot is in use
						if (GameManager.enemyBulletActive[(i + 1) % GameManager.MAX_BOMBS] != 0)
							secondSlot = (firstSlot + 2) % GameManager.MAX_BOMBS;
						else
							secondSlot = (firstSlot + 1) % GameManager.MAX_BOMBS;
								
						calculateAngle();
							
						//marks both bullet slots as active
						GameManager.enemyBulletActive[firstSlot] = 1;
						GameManager.enemyBulletActive[secondSlot] = 1;
					 //exit for loop
					 return;
					} catch (Exception e) {
						//resets all enemy bullet active flags
						
						for (int k = 0; k < GameManager.MAX_BOMBS; k++)
							GameManager.enemyBulletActive[k] = 0;
					}
				}
			}
		}
	}
	
	//Draw as a strip of Frames
	public void drawFrame(Graphics g) {
		// Clips drawing to the sprite's rectangle; draw failures are printed and the frame is
		// skipped.
		try{
			g.setClip(posX, posY, width, height);
			
			// flashing lasts one draw because it is cleared here, so the caller must set it again
			// for each flashing frame.
			if (flashing) {
				flashing = false;
				g.drawImage(flashImage, posX, posY, Graphics.LEFT | Graphics.TOP);
			}
			else
				g.drawImage(currentFrames[frame], posX, posY, Graphics.LEFT | Graphics.TOP);
	    
		 }
		 catch (Exception e) 
		 {
			System.out.println("Sprite/drawStrip() - " + "Exception "+ e.getClass());
		    System.out.println("Tried to draw frame:" + frame);
		    e.printStackTrace();
		 }
	}
	
	//Draw as a single image
	public void drawBase(Graphics g) {
		
	    // Draws the single image clipped to its own rectangle.
	    g.setClip(posX, posY, width  , height);
		g.drawImage(image, posX, posY, Graphics.LEFT | Graphics.TOP);
	}
	
	//Draw default image without setting clip
	public void drawPlain(Graphics g) {

		// Without setClip, the clip left by the previous draw still limits this image.
		g.drawImage(image, posX, posY, Graphics.LEFT | Graphics.TOP);
	}
	
	//determines where the player ship is located on battlefield for enemy shots
	private void computeDirection() {
		
		// Stores positive distances and the quadrant so calculateAngle() needs no signs. Sprite at
		// 100,50 and player at 60,120 gives deltaX 40, deltaY 70, targetLeft true and targetAbove
		// false.
		if (posX > GameManager.playerX) {
			if (posY > GameManager.playerY) {
				deltaX = posX - GameManager.playerX; 
				deltaY = posY - GameManager.playerY;
				
				targetLeft = true;
				targetAbove = true;
			}
			else {
				deltaX = posX - GameManager.playerX;
				deltaY = GameManager.playerY - posY;
		
				targetLeft = true;
				targetAbove = false;	
			}
		}
		else {
			if (posY < GameManager.playerY) {
				deltaX = GameManager.playerX - posX; 
				deltaY = GameManager.playerY - posY;
				
				targetLeft = false;
				targetAbove = false;
			}
			else {
				deltaX = GameManager.playerX - posX;
				deltaY = posY - GameManager.playerY;
		
				targetLeft = false;
				targetAbove = true;	
			}
		}
	}
	
	/**
	 * x and y are magnitudes: x is negated when targetLeft and y when targetAbove. With a boss
	 * ready, it sets the bullets at firstSlot and secondSlot and fires by mission; otherwise it
	 * sets specialBullets[0]'s velocity without firing.
	 */
	public void setVelocity(int x, int y) {
		
		if (GameManager.bossReady) {
		
			if (targetLeft) {
				if (targetAbove) {
					GameManager.enemyBullets[firstSlot].velocityX = -x; 
					GameManager.enemyBullets[firstSlot].velocityY = -y;
					
					GameManager.enemyBullets[secondSlot].velocityX = -x; 
					GameManager.enemyBullets[secondSlot].velocityY = -y;
				}
				else {
					GameManager.enemyBullets[firstSlot].velocityX = -x; 
					GameManager.enemyBullets[firstSlot].velocityY = y;
					
					GameManager.enemyBullets[secondSlot].velocityX = -x; 
					GameManager.enemyBullets[secondSlot].velocityY = y;
				}
			}
			else {
				if (targetAbove) {
					GameManager.enemyBullets[firstSlot].velocityX = x; 
					GameManager.enemyBullets[firstSlot].velocityY = -y;
					
					GameManager.enemyBullets[secondSlot].velocityX = x; 
					GameManager.enemyBullets[secondSlot].velocityY = -y;
				}
				else {
					GameManager.enemyBullets[firstSlot].velocityX = x; 
					GameManager.enemyBullets[firstSlot].velocityY = y;
					
					GameManager.enemyBullets[secondSlot].velocityX = x; 
					GameManager.enemyBullets[secondSlot].velocityY = y;
				}
			
			}
	
			try {
				
				// The mission picks the muzzle offsets from the sprite's corner; mission 1 fires
				// one bullet, missions 2 to 6 two, and any other mission none.
				switch (GameManager.mission) {
					
					case 1: GameManager.enemyBullets[firstSlot].fire(posX + 6, posY + 34, firstSlot);
						break;
							
					case 2: GameManager.enemyBullets[firstSlot].fire(posX + 20, posY + 6, firstSlot);
							GameManager.enemyBullets[secondSlot].fire(posX + 78, posY + 6, secondSlot);
						break;
							
					case 3:
					case 4:
					case 5:
					case 6:
							GameManager.enemyBullets[firstSlot].fire(posX + 10, posY + 44, firstSlot);
							GameManager.enemyBullets[secondSlot].fire(posX + 45, posY + 44, secondSlot);
							break;
				 }
				
			} catch (Exception e) {
				
				System.out.println ("Sprite/setSpeed - " + "Exception: " + e.getMessage());
			}	
		}
		else {
			if (targetLeft) {
				if (targetAbove) {
					GameManager.specialBullets[0].velocityX = -x; 
					GameManager.specialBullets[0].velocityY = -y;
				}
				else { 
					GameManager.specialBullets[0].velocityX = -x; 
					GameManager.specialBullets[0].velocityY = y;
				}
			}
			else {
				if (targetAbove) {
					GameManager.specialBullets[0].velocityX = x; 
					GameManager.specialBullets[0].velocityY = -y;
				}
				else {
					GameManager.specialBullets[0].velocityX = x; 
					GameManager.specialBullets[0].velocityY = y;
				}
			}
		}
	 }
	
	//Sets the enemy shot velocity for the given angle step
	public void setAngle(int step) {
		
		// Step i maps to velocity (7, i+1), so a larger tangent gives a steeper shot; values
		// outside 0 to 6 set nothing.
		switch (step) {
		
			case 0: setVelocity(7, 1);
				  break;
				  
			case 1: setVelocity(7, 2);
				break;
				  
			case 2: setVelocity(7, 3);
				break;
				  
			case 3: setVelocity(7, 4);
				break;
				  
			case 4: setVelocity(7, 5);
				break;
				  
			case 5: setVelocity(7, 6);
				break;
				  
			case 6: setVelocity(7, 7);
				break;
	   }
	}
	
	//picks the angle step closest to the tangent between this sprite and the player
	public void calculateAngle() {
	
	  // With deltaX 0, the player is straight above or below; nothing is set and the bullets keep
	  // their previous velocity.
	  if (deltaX != 0) {
		
		//calculating angle tangent (percentage) - x1000 to offset floating point
	    
	    deltaX = deltaX * 1000;
	    deltaY = deltaY * 1000;
	  
	    try {
	      // Both deltas carry the factor 1000, so the quotient is the tangent times 1000: deltaX
	      // 40 and deltaY 21 give 21000000/40000 = 525.
	      angle = (deltaY * 1000) / deltaX;
	    } catch (Exception e) {
	       System.out.println("Sprite/calculateAngle - " + "Arithmetic exception:" + e.getMessage());
	    }
	  
	    if (angle < 910) {
	  
	      // Searches from the steepest step down for a threshold 0 to 63 below angle or 1 to 61
	      // above it; anything below the first step takes step 0. 525 misses 850 and 625 but
	      // matches 500, giving setAngle(4) and velocity (7,5).
	      for (int i = 6; i >= 0; i--) {
	  
	        if ((angle - angleSteps[i][1] <= 63) && (angle - angleSteps[i][1] >= 0)) {  //[row][column]
	          //closest integer step found, set the enemy bullet for that angle direction reference
	  
	          setAngle(i);
	  
	          break;
	        } else if ((angle - angleSteps[i][1] > -62 || i == 0) && (angle - angleSteps[i][1] < 0)) {
	  
	         setAngle(i);
	  
	         break;
	        }
	  
	      }
	  
	    } else { //long range with lowest step by default
	  
	      // From 910, y is fixed at 7 and x shrinks as the tangent grows: deltaX 10 and deltaY 30
	      // give 3000 and velocity (2,7).
	      if (angle > 9500)
	        setVelocity(0, 7);
	      else if (angle > 5900)
	        setVelocity(1, 7);
	      else if (angle > 2800)
	        setVelocity(2, 7);
	      else if (angle > 2100)
	        setVelocity(3, 7);
	      else if (angle > 1500)
	        setVelocity(4, 7);
	      else if (angle > 1200)
	        setVelocity(5, 7);
	      else if (angle >= 910)
	        setVelocity(7, 7);
	    }
	  }
	}
}
