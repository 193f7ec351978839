/*
 * Runs the front-end menu of the game: a scrolling animated backdrop with an overlaid menu, plus
 * Options, High Scores, Instructions and About pages, and restart and reset confirmations. The
 * owner calls tick() once per frame to advance the open and close animation and act on a pending
 * exit, paint() to draw the current state, and handleKey() on input. handleKey only sets flags
 * such as screenState, selected, exitRequested and quitPending. tick and paint read those flags
 * later, so a choice takes effect only after the menu has animated shut. All page text is
 * word-wrapped once in the constructor into fixed line arrays that paint then draws.
 */
package com.au.fenrivia.baron;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen {
	
	private static Image logoImage=null;
	/**
	 * Item constants are the row indices of pauseItems. mainItems is shifted by one, so its row n
	 * holds item n+1. The selected value therefore matches these constants in both lists.
	 */
	public static final int ITEM_RESUME    = 0;
	private static final int ITEM_PLAY    = 1;
	private static final int ITEM_OPTIONS = 2;
	private static final int ITEM_SCORES = 3;
	private static final int ITEM_INSTRUCTIONS = 4;
	private static final int ITEM_ABOUT = 5;
	private static final int ITEM_EXIT = 6;
	/**
	 * UP and DOWN keep selected within [minItem, maxItem]. openMenu lowers minItem to ITEM_RESUME
	 * only when a game is in progress, which makes Back To Game reachable.
	 */
	private int minItem = ITEM_PLAY;
	private int maxItem = ITEM_EXIT;
	
	private int width, height;
	private int selected = ITEM_PLAY;
    /**
     * 0 is the in-game menu, 1 is the main menu, and 2 to 5 are the pages whose item was chosen.
     * FIRE copies selected into this field, so page numbers equal item numbers.
     */
    public int screenState = 1;
    
    /**
     * Layout values set in the constructor from the screen size. menuX and menuRight bound the
     * 118-pixel-wide text pane, and yesY and yOffset move the Yes label and the chevrons on short
     * screens.
     */
    private int menuX, menuRight, yesY, yOffset;
                                                		
	private String[] mainItems = new String[] {
		    "New Game",
		    "Options",
		    "High Scores",
		    "Instructions",
		    "About",
			"Exit"
		  };
	
	private String[] pauseItems = new String[] {
		    "Back To Game",
		    "New Game",
		    "Options",
		    "High Scores",
		    "Instructions",
		    "About",
			"Exit"
		  };
	
	/**
	 * confirmReset means the reset-scores confirmation is showing. confirmRestart means the
	 * abandon-game confirmation is showing. quitPending tells tick, once the menu has closed, to
	 * go to the game instead of ending the application.
	 */
	private boolean confirmReset = false;
	private boolean confirmRestart = false;
	private boolean gameInProgress = false;
	private boolean quitPending = false;
	
	//The version of this game code
	private String versionText = "1.4";
	
	private String creditsText = 
		"1955: The Secret Mission (v." + versionText + ") is proudly brought to you by Sample Studios..."
		+ " \n\nhttp://www.sample-studios.example"
		+"\n\nProducers "
		+"\n  - Alex Carter "
		+"\n  - Sam Riley "
		+"\n  - Jordan Lee "
		+"\n\nProgrammers "
		+"\n  - Chris Morgan "
		+"\n  - Taylor Reed "
		+"\n\nGraphics "
		+"\n  - Robin Hayes" 
		+ "\n\n\nCopyright 2005";
	
	private String helpText = "The year is 1955, you are the only surviving top pilot the Allies have left. " +
		"You are our only hope... \n\n" +
		"Latest intelligence tells us the enemy has been secretly developing ion cannon technology. " +
		"However, sources are unable to determine whether development has been completed. " +
		"If this is the case you must find and destroy it. " +
		"Your mission is to penetrate the enemy lines, fly deep into their territory and destroy all " +
		"possible threats... \n\nWill you survive? " + 
		"\n\n--- MENU ---" +
		"\nBack = 4/LEFT" +
		"\nUp = 2/UP" + 
		"\nDown = 8/DOWN" + 
		"\nSelect = 5/FIRE" +
		"\n\n--- IN-GAME ---" +
		"\nChange Weapon = * " +
		"\nFire Weapon = 5/FIRE " +
		"\nAuto Fire = 0 " +
		"\n\nUp    = 2/UP " +
		"\nDown  = 8/DOWN " +
		"\nLeft  = 4/LEFT " +
		"\nRight = 6/RIGHT " +
		"\n\nUp-Left    = 1" +
		"\nUp-Right   = 3" +
		"\nDown-Left  = 7" +
		"\nDown-Right = 9" + 
		"\n\nPause = #" +
		"\nMenu = # twice" + "\n";
	
	private String resetWarning = "You will lose all previous high scores permanently" +
	" \n\nAre you sure?";
	
	private String restartWarning = "Game already in progress!" + " \nStarting a new one will abandon the current game!" +
	" \n\nAre you sure?";
	
	Font boldFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
	Font plainFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
	Font smallFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
	/**
	 * Row height of the small font, used both to step wrapped lines and to place the top edge of
	 * the scroll clip.
	 */
	private int     lineHeight = smallFont.getHeight(); 
	private char    currentChar;
	private char[]  textChars;
	/**
	 * Scratch state shared by every wrapText call. wordBuffer collects the current word, and
	 * lineBuffer holds the words that already fit on the current line.
	 */
	private StringBuffer   wordBuffer  = new StringBuffer(30);
	private StringBuffer   lineBuffer  = new StringBuffer(30);
	private int     lineX = 0;
	private int     textY = 30;
	
	private static boolean showInstructions = false;
	private int scrollY = 0;
	
	/**
	 * Fixed capacities for wrapped text. wrapText writes one entry per output line, so each text
	 * must wrap to no more lines than its array holds.
	 */
	private String[] creditsLines = new String[180];
	private String[] helpLines = new String[180];
	private String[] resetLines = new String[50];
	private String[] restartLines = new String[50];
	private int creditsCount = 0;
	private int helpCount = 0;
	private int resetCount = 0;
	private int restartCount = 0;
	
	private boolean exitRequested = false;
	// Opening/closing animation step of the menu, fully open at 18
	private static int menuAnim = 0;
	
	/**
	 * Ticks left to show the "Game running!" popup. It is set to 24 when a difficulty change is
	 * refused, and it counts down once per tick.
	 */
	private int gameRunningTimer = 0;

	// Background scene drawn behind the menu
	private Background scene;
	// Number of planes and of enemies flying in the menu background
	private int enemyCount = 2;

	// Number of tile, river and space sprites
	private final int tileLayers = 3;
	private final int riverLayers = 3;
	private final int spaceLayers = 3;
	
	/**
	 * Menu-backdrop sprites. They are created only when app.isFlagB() or app.isNewRecord() is
	 * true, and paint touches them only under that same condition.
	 */
	public Sprite[] planes = null;
	public int[] planeTypes = null;
	private Sprite[] enemies = null;
	public int[] enemyActive = null;
	
	private Sprite[] clouds = null;
	private boolean showClouds = false;
	
	private Sprite[] tiles = null;
	private boolean showTiles = false;
	
	private Sprite[] spaceSprites = null;
	private boolean showSpace = false;
	
	public static Sprite[] rivers = null;
	private static boolean showRivers = false;
	
	private GameManager game;
	private NineteenFortyFive app;
	
	public static boolean showSplash = true;
	
    /**
     * Builds either a reused backdrop or a full animated one, fixes the layout for the screen
     * height, then wraps all four texts. Wrapping comes last because wrapText depends on menuX and
     * menuRight.
     */
    public MenuScreen(GameManager theGame, NineteenFortyFive theApp) {
		app = theApp;
    	game = theGame;
    	
    	// The logo is drawn only in the animated-backdrop mode, so it is loaded only in that mode.
    	// A load failure is printed and leaves logoImage null.
    	if(app.isFlagB() || app.isNewRecord()) {
    		try {
    			logoImage=Image.createImage("/logoText.png");
    		} catch (Exception e) {
    			System.out.println("GameManager/cost - Exception: "+e.getClass());
    			e.printStackTrace();
    		}
    	}
		width = game.getWidth();
		// Taller screens are treated as 320 pixels high for the menu. For example, a reported
		// height of 300 gives 320, while 208 stays 208.
		if (game.getHeight() > 265) {
			height = 320;
		} else {
			height = game.getHeight();
		}
		System.gc();
		// In plain mode the menu draws the game's own background object. Otherwise it gets a
		// private Background and the sprite set below.
		if(!app.isFlagB() && !app.isNewRecord()) {
			scene = game.background;
		}
		else {
			planes = new Sprite[enemyCount];
			planeTypes = new int[enemyCount];
			enemies = new Sprite[2];
			enemyActive = new int[2];
			clouds = new Sprite[3];
			tiles = new Sprite[3];
			spaceSprites = new Sprite[3];
			rivers = new Sprite[3];
			scene = new Background(width, height);
			// Pick one of the three scenes randomly
			pickBackground();
	    	planes[0] = new Sprite( "greenStraight", "smallExplosion", 6, 0, 2);
	    	// Math.abs of the remainder keeps a random negative int within 0..width-1. For
	    	// example, -250 % 176 is -74, which gives an x of 74.
	    	planes[0].posX = Math.abs(GameManager.random.nextInt() % width);
	    	planes[0].velocityY = 3;
			planes[0].type = Sprite.TYPE_PLANE;
			planeTypes[0] = 1;
			planes[1] = new Sprite( "whiteStraight", "smallExplosion", 6, 1, 2);
	    	planes[1].posX = Math.abs(GameManager.random.nextInt() % width);
	    	planes[1].velocityY = 4;
			planes[1].type = Sprite.TYPE_PLANE;
			planeTypes[1] = 1;
			enemies[0] = new Sprite( "sideways1", "smallExplosion", 6, 0, 2);
			enemies[0].altFrameCount = 6;
			enemies[0].posY = 0;
			enemies[0].posX = -enemies[0].width;
			enemies[0].velocityX = 1;
			enemies[0].velocityY = 2;
			enemies[0].posX=-10;
			enemies[0].type = Sprite.TYPE_SIDE_PLANE;
			enemyActive[0] = 1;
			enemies[1] = new Sprite( "sideways2", "smallExplosion", 6, 1, 2);
			enemies[1].altFrameCount = 6;
			enemies[1].posY = height / 2;
			enemies[1].posX = width;
			enemies[1].velocityX = -1;
			enemies[1].velocityY = 2;
			enemies[1].type = Sprite.TYPE_SIDE_PLANE;
			enemyActive[1] = 1;
			clouds[0] = new Sprite( "clouds",0);
			// The sprite's own width is subtracted before the modulus so the cloud starts fully on
			// screen horizontally.
			clouds[0].posX = Math.abs(GameManager.random.nextInt() % (width - clouds[0].width));
			clouds[0].posY = Math.abs(GameManager.random.nextInt() % (height - clouds[0].height));
			clouds[0].velocityY = 1;
			clouds[0].type = Sprite.TYPE_CLOUD;
			
			clouds[1] = new Sprite( "clouds2",1);
			clouds[1].posX = Math.abs(GameManager.random.nextInt() % (width - clouds[1].width));
			// The second cloud starts half a screen below the first, which spaces the two apart
			// vertically.
			clouds[1].posY = clouds[0].posY + height / 2;
			clouds[1].velocityY = 2;
			clouds[1].type = Sprite.TYPE_CLOUD;
			
			clouds[2] = new Sprite( "clouds3",2);
			clouds[2].posX = Math.abs(GameManager.random.nextInt() % (width - clouds[2].width));
			clouds[2].posY = Math.abs(GameManager.random.nextInt() % (height - clouds[2].height));
			clouds[2].velocityY = 2;
			clouds[2].type = Sprite.TYPE_CLOUD;
			
			tiles[0] = new Sprite( "tiles2",0);
			tiles[0].posX = Math.abs(GameManager.random.nextInt() % (width));
			// Each tile sprite is placed in its own third of the height. With height 208 and a
			// tile height of 28, tiles[1] lands at 69 plus a random value from 0 to 59.
			tiles[0].posY = Math.abs(GameManager.random.nextInt() % (height-tiles[0].height)/3);
			tiles[0].velocityY = 1;
			tiles[0].type = Sprite.TYPE_TILE;
			
			tiles[1] = new Sprite( "tiles3",1);
			tiles[1].posX = Math.abs(GameManager.random.nextInt() % (width));
			tiles[1].posY = height/3+Math.abs(GameManager.random.nextInt() % ((height-tiles[1].height)/3));
			tiles[1].velocityY = 1;
			tiles[1].type = Sprite.TYPE_TILE;
			
			tiles[2] = new Sprite( "tiles4",2);
			tiles[2].posX = Math.abs(GameManager.random.nextInt() % (width));
			tiles[2].posY = 2*height/3+Math.abs(GameManager.random.nextInt() % ((height-tiles[2].height)/3));
			tiles[2].velocityY = 1;
			tiles[2].type = Sprite.TYPE_TILE;
			
			spaceSprites[0] = new Sprite( "space2",0);
			spaceSprites[0].posX = Math.abs(GameManager.random.nextInt() % width);
			spaceSprites[0].posY = Math.abs(GameManager.random.nextInt() % height);
			spaceSprites[0].velocityY = 1;
			spaceSprites[0].type = Sprite.TYPE_SPACE;
			
			spaceSprites[1] = new Sprite( "space3",1);
			spaceSprites[1].posX = Math.abs(GameManager.random.nextInt() % width);
			spaceSprites[1].posY = Math.abs(GameManager.random.nextInt() % height);
			spaceSprites[1].velocityY = 1;
			spaceSprites[1].type = Sprite.TYPE_SPACE;
			
			spaceSprites[2] = new Sprite( "space4",2);
			spaceSprites[2].posX = Math.abs(GameManager.random.nextInt() % width);
			spaceSprites[2].posY = Math.abs(GameManager.random.nextInt() % height);
			spaceSprites[2].velocityY = 1;
			spaceSprites[2].type = Sprite.TYPE_SPACE;
			
			rivers[0] = new Sprite( "river1",0);
			// The three river pieces are centred and stacked end to end, at -height, 0 and
			// +height. This gives a continuous strip as they scroll down together.
			rivers[0].posX = width/2-rivers[0].width/2;
			rivers[0].posY = -rivers[0].height;
			rivers[0].velocityY = 1;
			rivers[0].type = Sprite.TYPE_MENU_RIVER;
			
			rivers[1] = new Sprite( "river1",1);
			rivers[1].posX = width/2-rivers[1].width/2;
			rivers[1].posY = 0;
			rivers[1].velocityY = 1;
			rivers[1].type = Sprite.TYPE_MENU_RIVER;
			
			rivers[2] = new Sprite( "river1",2);
			rivers[2].posX = width/2-rivers[2].width/2;
			rivers[2].posY = rivers[2].height;
			rivers[2].velocityY = 1;
			rivers[2].type = Sprite.TYPE_MENU_RIVER;
    	}
    	app.reportFreeMemory();
    	// The menu text pane is centered horizontally
    	menuX = width / 2 - 60;
    	menuRight = menuX + 118;
    	// Small screens
    	if (height < 130) {
    		yesY = 120;
    		yOffset = -30;
    	}
    	// Intermediate heights
    	if (height < 180 && height > 129) {
    		yesY = 150;
    		yOffset = 0;
    	}
    	// Greater heights than intermediate
    	if (height >= 180) {
    		yesY = 150;
    		yOffset = 0;
    	}
    	
    	// Each count records how many lines paint should draw from the matching array.
    	creditsCount = wrapText(creditsText, creditsLines);
    	helpCount = wrapText(helpText, helpLines);
    	resetCount = wrapText(resetWarning, resetLines);
    	restartCount = wrapText(restartWarning, restartLines);
	}
    
	
	/**
	 * Called once per frame, and sleeps 30 ms to pace it. menuAnim moves by one step per tick: it
	 * opens up to 18 while exitRequested is false and closes down to 0 while it is true. Only when
	 * the menu is fully closed does the chosen action run: resume the game, start a new one, or
	 * end the application.
	 */
	public void tick() {
		try {
			Thread.sleep(30);
		} catch (Exception e) {
			System.out.println("MenuCanvas/timer() - Exception: "
					+ e.getMessage());
		}
		// Decrease the timer for "game is running" info popup
		if (gameRunningTimer > 0) gameRunningTimer--;
		
		if (exitRequested) {
			if (menuAnim > 0) {
				menuAnim--;
			}
			else {
				// Without quitPending, a closed menu means Exit was chosen, and the MIDlet is
				// destroyed.
				if (quitPending) {
					// Back to the game in progress
					if (gameInProgress && !confirmRestart) {
						// Return back to game view
						game.setStage(GameManager.mission);
						// The following method just sets a boolean
						hideMenu();
					}
					// A new game will clear menu and initialize game
					else {
						closeMenu();
					}
					quitPending = false;
				} else {
					app.destroyApp(true);
				}
			}
		}
		// If we're not exiting and are less than full menu size, we're opening and should increase
		else {
			if (menuAnim < 18) {
				menuAnim++;
			}
		}
		
	}

	/**
	 * Draws the splash screen until showSplash is cleared. After that it advances and draws the
	 * backdrop every frame, then the menu clipped to menuAnim*10 pixels high, which is 180 pixels
	 * when fully open. The menu content itself is drawn only at full height, and the "Game
	 * running!" popup always goes on top.
	 */
	public void paint(Graphics g) {
			if(showSplash) {
				app.activation.drawScreen(g);
			}
			else {
				// Draw the background scene
				scene.update();
				scene.draw(g);
				
				// The optional layers match whatever pickBackground last chose. Rivers and tiles
				// are mutually exclusive here, and planes and enemies are always drawn, in pairs
				// indexed by enemyCount.
				if(app.isFlagB() || app.isNewRecord()) {
					
					if (showRivers) {
					for (int i = 0; i < riverLayers; i++) {
						rivers[i].update();
						rivers[i].drawBase(g);
					}
					}
					else if (showTiles) {
						for (int i = 0; i < tileLayers; i++) {
							tiles[i].update();
							tiles[i].drawBase(g);
						}
					}
					
					if (showSpace) {
						for (int i = 0; i < spaceLayers; i++) {
							spaceSprites[i].update();
							spaceSprites[i].drawBase(g);
						}
					}
					
					for (int i = 0; i < enemyCount; i++) {
						planes[i].update();
						planes[i].drawBase(g);
						enemies[i].update();
						enemies[i].drawBase(g);
					}
					if (showClouds) {
						for (int i = 0; i < 3; i++) {
							clouds[i].update();
							clouds[i].drawBase(g);
						}
					}
				}
				// Draw menu items
				g.setClip(0, 0, width, menuAnim * 10);
				if (menuAnim == 18) {
					g.setFont(boldFont);
					// Leaving the Instructions or About page discards the scroll offset, so the
					// text starts at the top when either page is reopened.
					if (screenState != ITEM_INSTRUCTIONS && screenState != ITEM_ABOUT) scrollY = 0;
					// Main menu
					if (screenState <= 1 && !confirmRestart) {
						g.setColor(255, 255, 255);
						if(app.isFlagB() || app.isNewRecord()) {
							g.drawImage(logoImage, width / 2, 5, g.TOP | g.HCENTER);
						}
						// Game in progress: menu with Back To Game
						if (gameInProgress) {
							// Items are bottom-anchored, with row i at 36+(i+1)*fontHeight+1. Back
							// To Game is row 0, so every row below it sits one font height lower
							// than in the main menu.
							for (int i = 0; i < 7; i++) {
								// Draw selected item in red
								if (selected == i) g.setColor(255, 0, 0);
								// Draw other items in white
								else g.setColor(255, 255, 255);
								g.drawString(pauseItems[i], width / 2, 36 + (i + 1) * boldFont.getHeight() + 1, g.BOTTOM | g.HCENTER);
							}
						}
						else {
							// The loop runs from 1 so that i matches the selected value.
							// mainItems[i-1] supplies the label, and the y formula puts New Game
							// at the same height as New Game in the in-game menu.
							for (int i = 1; i < 7; i++) {
								// Draw selected item in red
								if (selected == i) g.setColor(255, 0, 0);
								// Draw other items in white
								else g.setColor(255, 255, 255);
								g.drawString(mainItems[i-1], width / 2, 36 + (i) * boldFont.getHeight() + 1, g.BOTTOM | g.HCENTER);
							}
						}
					}
					else {
						// Draw restart confirmation
						if (gameInProgress && confirmRestart) {
							g.setColor(255, 255, 255);
							g.drawString("Restart ?", menuX + 120, 15, g.BOTTOM | g.RIGHT);
							g.drawLine(menuX, 17, menuX + 119, 17);
							g.setFont(smallFont);
							for (int i = 0; i < restartCount; i++) {
								g.drawString(restartLines[i], menuX + 5, 30 + i * smallFont.getHeight(), g.BOTTOM | g.LEFT);
							}
							drawUpChevron(g);
							g.drawString("Yes", width / 2, yesY - 2, g.BOTTOM | g.HCENTER);
						}
						else switch(screenState) {
						// Options
						case ITEM_OPTIONS:
							g.setColor(255, 255, 255);
							g.drawString("Options", menuX + 120, 15, g.BOTTOM | g.RIGHT);
							g.drawLine(menuX, 17, menuX + 119, 17);		
							drawUpChevron(g);
							g.setFont(boldFont);
							g.setColor(255, 255, 255);
							if (selected == 1) g.setColor(255, 0, 0);
							g.drawString("Game difficulty", menuX + 10, 25 + 1 * boldFont.getHeight() + 1, g.BOTTOM | g.LEFT);
							g.setColor(255, 255, 255);
							g.setFont(plainFont);
							if(GameSettings.normalDifficulty) g.setColor(0, 255, 0);
							// Difficulty is greyed out while a game is running
							if (!game.gameOver && game.wasVisible && !game.gameWon) g.setColor(169, 169, 169);
							g.drawString("Normal", menuX + 15, 25 + 2 * boldFont.getHeight() + 1, g.BOTTOM | g.LEFT);
							if (!game.gameOver && game.wasVisible && !game.gameWon) g.setColor(169, 169, 169);
							else if(!GameSettings.normalDifficulty) g.setColor(0, 255, 0);
							else g.setColor(255, 255, 255);
							// The Hard label is placed just past the width of "Normal" plus 5
							// pixels, so the two options sit side by side. Green marks the active
							// setting, and grey takes priority while a game runs.
							g.drawString("Hard", menuX + 15 + plainFont.stringWidth("Normal") + 5, 25 + 2 * boldFont.getHeight() + 1, g.BOTTOM | g.LEFT);
							g.setColor(255, 255, 255);
							if (selected == 2) g.setColor(255, 0, 0);
							g.setFont(boldFont);
							g.drawString("Visual detail", menuX + 10, 29 + 3 * boldFont.getHeight() + 1, g.BOTTOM | g.LEFT);
							g.setColor(255, 255, 255);
							g.setFont(plainFont);
							if(game.showEffects) g.setColor(0, 255, 0);
							g.drawString("High", menuX + 15, 29 + 4 * boldFont.getHeight() + 1, g.BOTTOM | g.LEFT);
							if(!game.showEffects) g.setColor(0, 255, 0);
							else g.setColor(255, 255, 255);
							g.drawString("Low", menuX + 15 + plainFont.stringWidth("High") + 5, 29 + 4 * boldFont.getHeight() + 1, g.BOTTOM | g.LEFT);
							g.setColor(255, 255, 255);
							g.setFont(smallFont);
							g.drawString("(Press FIRE to toggle)", menuX + 10, 33 + 6 * boldFont.getHeight() + 1, g.BOTTOM | g.LEFT);
							break;
						// High Scores
						case ITEM_SCORES:
							g.setColor(255, 255, 255);
							g.drawString("High Scores", menuX + 120, 15, g.BOTTOM | g.RIGHT);
							g.drawLine(menuX, 17, menuX + 119, 17);
							drawUpChevron(g);
							g.setFont(smallFont);
							// While the reset confirmation is showing, the wrapped warning
							// replaces the score list, and FIRE on this page performs the reset.
							if (confirmReset) {
								for (int i = 0; i < resetCount; i++) {
									g.drawString(resetLines[i], menuX + 5, 30 + i * smallFont.getHeight(), g.BOTTOM | g.LEFT);
								}
								g.drawString("Yes", width / 2, yesY - 2, g.BOTTOM | g.HCENTER);
	
							}
							// show scores
							else {
								try {
									// Rows 1 to 5 draw names[5] through names[1], placed at
									// 25+i*smallHeight+1. names[0] is not drawn.
									String[] names = HighScores.allHighScoreNames();
									// Show entries 5 down to 1
									for (int i = 1; i < 6; i++) {
										g.drawString(
											names[6 - i], (menuX + 2), 25 + smallFont.getHeight() * i + 1,
											g.BOTTOM | g.LEFT);
									}
									g.drawString("Reset scores", width / 2, yesY - 2, g.BOTTOM | g.HCENTER);
								// Scores could not be read: reset them and show them again
								} catch (Exception ex) {
									HighScores.resetHighScores();
									String[] names = HighScores.allHighScoreNames();
									// Show entries 5 down to 1
									for (int i = 1; i < 6; i++) {
										g.drawString(
												names[6 - i], (menuX + 2), 25 + smallFont.getHeight() * i + 1,
												g.BOTTOM | g.LEFT);
									}
									g.drawString("Reset scores", width / 2, yesY - 2, g.BOTTOM | g.HCENTER);
								}
							}
							break;
						// Instructions & About, have same ways of handling
						case ITEM_ABOUT:
						case ITEM_INSTRUCTIONS:
							showInstructions = true;
							g.setColor(255, 255, 255);
							if (screenState == ITEM_ABOUT) {
								g.drawString("About", menuX + 120, 15, g.BOTTOM | g.RIGHT);
								g.drawLine(menuX, 17, menuX + 119, 17);
								if (showInstructions) {
									g.setColor(255, 255, 255);
									drawUpChevron(g);
									drawDownChevron(g);
									// Scroll the text and clip it to the text pane
									g.translate(0, scrollY);
									// After translating by scrollY, which is zero or negative, the
									// clip top is raised by the same amount. This keeps the
									// visible window at screen y 30-lineHeight while the text
									// moves up. For example, with scrollY = -2*lineHeight, the
									// text's third line is the first one seen.
									g.setClip(0, 30 - lineHeight + Math.abs(g.getTranslateY()), width, 108 + yOffset);
								}
								g.setFont(smallFont);
								for (int i = 0; i < creditsCount; i++) {
									g.drawString(creditsLines[i], menuX + 5, 30 + i * smallFont.getHeight(), g.BOTTOM | g.LEFT);
								}
								// Adding back the absolute translation undoes the negative scrollY
								// translate, so later drawing, such as the popup, uses screen
								// coordinates again.
								g.translate(0, Math.abs(g.getTranslateY()));
							} else {
								g.drawString("Instructions", menuX + 120, 15, g.BOTTOM | g.RIGHT);
								g.drawLine(menuX, 17, menuX + 119, 17);
								if (showInstructions) {
									g.setColor(255, 255, 255);
									drawUpChevron(g);
									drawDownChevron(g);
									// Scroll the text and clip it to the text pane
									g.translate(0, scrollY);
									g.setClip(0, 30 - lineHeight + Math.abs(g.getTranslateY()), width, 108 + yOffset);
								}
								g.setFont(smallFont);
								for (int i = 0; i < helpCount; i++) {
									g.drawString(helpLines[i], menuX + 5, 30 + i * smallFont.getHeight(), g.BOTTOM | g.LEFT);
								}
								g.translate(0, Math.abs(g.getTranslateY()));
							}
							break;
						}
					}
				}
				
				// Draw game running warning popup on top if necessary
				if (gameRunningTimer > 0) {
					// Draw warning info window
					g.setColor(157, 157, 157);
					// A grey 80x15 box is centred horizontally and starts at mid-height, with
					// black text on top.
					g.fillRect(width / 2 - 40, height / 2, 80, 15);
					// Draw warning text
					g.setFont(smallFont);
					g.setColor(0, 0, 0);
					g.drawString("Game running!", width / 2, height / 2 + 2, g.TOP | g.HCENTER);
				}
			}
	}

	/**
	 * Two pairs of lines, 2 pixels apart, form a double left-pointing chevron at the pane's lower
	 * right. yOffset moves it up on small screens.
	 */
	private void drawUpChevron(Graphics g) {
		g.drawLine(menuX + 118 - 9, 141 + yOffset, menuX + 118 - 12, 144 + yOffset);
		g.drawLine(menuX + 118 - 12, 144 + yOffset, menuX + 118 - 9, 147 + yOffset);
		g.drawLine(menuX + 116 - 9, 141 + yOffset, menuX + 116 - 12, 144 + yOffset);
		g.drawLine(menuX + 116 - 12, 144 + yOffset, menuX + 116 - 9, 147 + yOffset);
	}
	
	/**
	 * A down-pointing chevron shows that DOWN scrolls the text.
	 */
	private void drawDownChevron(Graphics g) {
		g.drawLine(menuX + 120 - 7, 145 + yOffset, menuX + 120 - 4, 148 + yOffset);
		g.drawLine(menuX + 120 - 4, 148 + yOffset, menuX + 120 - 1, 145 + yOffset);
		// Also point up once the text has been scrolled down
		if (scrollY < 0) {
		g.drawLine(menuX + 120 - 7, 143 + yOffset, menuX + 120 - 4, 140 + yOffset);
		g.drawLine(menuX + 120 - 4, 140 + yOffset, menuX + 120 - 1, 143 + yOffset);
		}
	}
	
	/**
	 * Picks one of three scenes: tiles with clouds, rivers with clouds, or space without clouds.
	 * It sets the matching flags that paint reads, so it must run after the sprites and scene
	 * exist.
	 */
	private void pickBackground() {
		switch( Math.abs( game.random.nextInt() % 3)) {
		case 0:
			scene.setStyle(1);
			showClouds = true;
			showTiles = true;
			showSpace = false;
			showRivers = false;
			break;
		case 1:
			scene.setStyle(3);
			showClouds = true;
			showTiles = false;
			showSpace = false;
			showRivers = true;
			break;
		case 2:
			scene.setStyle(2);
			showClouds = false;
			showTiles = false;
			showSpace = true;
			showRivers = false;
			break;
		}
	}
	
	/**
	 * Prepares the menu to be shown. A game counts as in progress only if it is neither over nor
	 * won and gameStarted is set. In that case Back To Game is preselected and allowed. Clearing
	 * exitRequested lets tick open the menu again, and a new backdrop is chosen each time.
	 */
	public void openMenu(int mission) {
		// A game in progress: preselect Back To Game
		if (!game.gameOver && !game.gameWon && NineteenFortyFive.gameStarted) {
			selected = ITEM_RESUME;
			gameInProgress = true;
		// No game in progress, default to New Game
		} else {
			selected = ITEM_PLAY;
			gameInProgress = false;
		}
		// If in progress, allow Back To Game
		if (gameInProgress) minItem = ITEM_RESUME;
		// Else don't allow it
		else minItem = ITEM_PLAY;

		pickBackground();
		// Reset state to make menu usable
		exitRequested = false;
		game.menuMode = true;
	}
	
	/**
	 * Greedy word wrap by pixel width. lineX tracks the x position where the current word would
	 * end. Each space commits the finished word (including its space) to the line if lineX stays
	 * below menuRight; otherwise it emits the line and starts a new one with that word. A newline
	 * ends the line at once. Returns the number of lines written.
	 */
	private int wrapText(String text, String[] lines) {
		lineX = menuX;
		int num = 0;
		// A space is appended so that the last word is flushed through the same space-handling
		// path as every other word.
		textChars = (text + " ").toCharArray();
		
		for (int i = 0; i < (text + " ").length(); ++i) {
			currentChar = textChars[i];
			// Newline characters (code 10) are not kept in the output text. Only spaces and
			// visible characters reach wordBuffer.
			if (currentChar != 10)
				wordBuffer.append(currentChar);
			
			if (currentChar == '\n') {
				lineBuffer.append(wordBuffer.toString());
				lines[num] = lineBuffer.toString();
				lineBuffer.setLength(0);
				++num;
				wordBuffer.setLength(0);
				textY += lineHeight;
				lineX = menuX
						+ (smallFont.stringWidth(wordBuffer.toString()));
			}
			if (currentChar == ' ') {
				lineX += smallFont.stringWidth(wordBuffer.toString());
				// For example, with menuX 28 and menuRight 146, the words keep fitting until
				// adding one pushes lineX to 146 or more. That word then moves to the next line.
				if (lineX < menuRight) {
					lineBuffer.append(wordBuffer.toString());
					wordBuffer.setLength(0);
				} else {
					lines[num] = lineBuffer.toString();
					lineBuffer.setLength(0);
					++num;
					textY += lineHeight;
					lineX = menuX
							+ (smallFont.stringWidth(wordBuffer.toString()));
					lineBuffer.append(wordBuffer.toString());
					wordBuffer.setLength(0);
				}
			}
		}
		lines[num] = lineBuffer.toString();
		lineBuffer.setLength(0);
		++num;
		return num;
	}
	
	/**
	 * Used when starting a new game: the game is reset and any restart confirmation is cleared
	 * before the menu gives way to the game.
	 */
	private void closeMenu() {
		// Reset the game before leaving the menu
		game.resetGame();
		if (!game.wasVisible || confirmRestart) {
			confirmRestart = false;
		}
		hideMenu();
	}
	
	private void hideMenu() {
		game.menuMode = false;
	}
	
	/**
	 * Keys are ignored until the menu is fully open. UP and DOWN move the selection and also
	 * scroll the text pages by one small-font row; UP stops at the top, while DOWN has no lower
	 * limit here. LEFT returns from a page or cancels a confirmation. FIRE acts according to
	 * screenState, and exits and game starts are only requested here, then carried out by tick.
	 */
	public void handleKey(Canvas c, int keyCode) {
		// Ignore keys until the menu is fully open
		if (menuAnim != 18) return; 
		switch (c.getGameAction(keyCode)) {
		case Canvas.UP:
			if (selected > minItem) {
				selected--;
			}
			if (showInstructions && (scrollY < 0)) scrollY += smallFont.getHeight();
			// On the Options page only rows 1 and 2 exist. This line and the matching one under
			// DOWN keep selected within that range.
			if (screenState == ITEM_OPTIONS && selected == 0) selected++;
			break;
		case Canvas.LEFT:
			// Go back in menu one step, even if no switching screens
			if (screenState > 1) {
				// Restoring selected to the page just left highlights its item again in the menu.
				selected = screenState;
				// If we have a game in progress, go back to the in-game menu
				if (gameInProgress) screenState = 0;
				else screenState = 1;
			}
			confirmReset = false;
			confirmRestart = false;
			break;
		case Canvas.DOWN:
			if (selected < maxItem) {
				selected++;
			}
			if (showInstructions) scrollY -= smallFont.getHeight();
			if (screenState == ITEM_OPTIONS && selected == ITEM_SCORES) selected--;
			break;
		case Canvas.FIRE:
			switch(screenState) {
			// Menu during game
			case 0:
				// Ask for confirmation before restarting
				if (gameInProgress && selected == ITEM_PLAY && !confirmRestart) {
					confirmRestart = true;
					break;
				}
				// Selecting confirm on restart
				else if (gameInProgress && confirmRestart && selected == ITEM_PLAY) {
					quitPending = true;
					exitRequested = true;
					break;
				}
				else if (selected == ITEM_RESUME) {
					exitRequested = true;
					quitPending = true;
				} else
				// Exit from game
				if (selected == ITEM_EXIT) {
					exitRequested = true;
				}
				else {
					// Opening a page resets the selection to its first row. Options reloads the
					// stored settings so that its display matches them.
					screenState = selected;
					selected = 1;
					if (screenState == ITEM_OPTIONS) {
						GameSettings.load();
					}
				}
				confirmRestart = false;
				break;
			// Main menu
			case 1:
				// Start a new game
				if (selected == ITEM_PLAY) {
					// Starting from the main menu leaves through tick with quitPending set.
					// Because gameInProgress is false there, tick runs closeMenu, which resets the
					// game.
					if (!game.gameOver) NineteenFortyFive.gameStarted = true;
					exitRequested = true;
					quitPending = true;
				} else if (selected == ITEM_EXIT) {
					exitRequested = true;
				} else {
					if (selected == ITEM_OPTIONS) {
						GameSettings.load();
					}
					screenState = selected;
					selected = 1;
				}
				confirmRestart = false;
				break;
			// Menu Options
			case ITEM_OPTIONS:
				switch (selected) {
				case 1:
					// No running game, just switch
					if (game.gameOver || !game.wasVisible || game.gameWon) {
						if (GameSettings.normalDifficulty)
							GameSettings.normalDifficulty = false;
						else
							GameSettings.normalDifficulty = true;
					}
					// Game in progress, difficulty level changing is not allowed
					else {
						// Difficulty stays unchanged while a game runs. Instead the popup is shown
						// for 24 ticks, at least 720 ms given the 30 ms sleep per tick. The
						// settings are saved either way.
						gameRunningTimer = 24;
					}
					GameSettings.save();
					break;
				case 2:
					if (game.showEffects)
						game.showEffects = false;
					else
						game.showEffects = true;
					GameSettings.save();
				}
				break;
			// Menu High Scores
			case ITEM_SCORES:
				// Confirmation shown, toggle it and reset the scores
				if (confirmReset) {
					confirmReset = false;
					HighScores.resetHighScores();
				}
				// Show confirmation
				else {
					confirmReset = true;
				}
				break;
			case ITEM_EXIT:
				app.destroyApp(true);
				break;
			}
			break;
		default:
				break;
		}
	}

}
