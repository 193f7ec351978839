/*
 * Runs the game's title and in-game menu on a MIDP canvas: an animated background, a menu panel
 * that opens from the top, sub-pages for options, high scores, instructions and credits, and the
 * key handling that moves between them. The constructor builds the background and sprites and
 * wraps the long texts into line arrays, measured against the panel edges it has just computed.
 * The host calls activate when the menu opens, then tick and paint each frame and handleKey on key
 * presses. tick counts transitionTimer up to 18, the only value at which paint draws the menu and
 * handleKey accepts keys, and after exitPending is set counts it back to zero before returning to
 * the game or destroying the MIDlet. menuState, selectedItem, confirmRestart, gameInProgress and
 * the exit flags are the state these methods share.
 */
package com.au.fenrivia.baron;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu state lives in instance fields, but transitionTimer, scrolling, showSplash, logoImage,
 * showRivers and rivers are static, so every instance reads and writes the same copies of those.
 */
public class MenuCanvas {
  /**
   * Loaded only when scores are enabled or the trial has expired; paint draws it under the same
   * test.
   */
  private static Image logoImage = null;

  // Menu states
  public static final int STATE_HIDDEN = 0;
  /**
   * These numbers also index the menu items: selectedItem 1 to 6 names menuItems[i - 1] and
   * gameMenuItems[i], and 0 is "Back To Game", so picking an item sets menuState to that same
   * number.
   */
  private static final int STATE_NEW_GAME = 1;
  private static final int STATE_OPTIONS = 2;
  private static final int STATE_HIGH_SCORES = 3;
  private static final int STATE_INSTRUCTIONS = 4;
  private static final int STATE_ABOUT = 5;
  private static final int STATE_EXIT = 6;

  /**
   * Lowest selectable item; activate lowers it to 0 while a game is running so "Back To Game" can
   * be reached. maxItem stays at 6 ("Exit").
   */
  private int minItem = STATE_NEW_GAME;
  private int maxItem = STATE_EXIT;
  private int screenWidth;
  private int screenHeight;
  /**
   * Also reused on the Options page, where only 1 (difficulty) and 2 (visual detail) are allowed.
   */
  private int selectedItem = STATE_NEW_GAME;

  /**
   * Both 0 and 1 show the main list, since paint tests menuState <= STATE_NEW_GAME; 0 is used
   * while a game is running, 1 otherwise.
   */
  public int menuState = STATE_NEW_GAME;
  /**
   * Left edge of a panel about 120 pixels wide centred on the screen; menuRight is the right limit
   * used when wrapping text.
   */
  private int menuX;
  private int menuRight;
  /**
   * buttonY is the baseline of the "Yes" and "Reset scores" labels; scrollLimitY shifts the arrows
   * and shrinks the scroll window on short screens.
   */
  private int buttonY;
  private int scrollLimitY;

  private static final String[] menuItems =
      new String[] { "New Game", "Options", "High Scores", "Instructions", "About", "Exit" };

  private static final String[] gameMenuItems =
      new String[] { "Back To Game", "New Game", "Options", "High Scores", "Instructions", "About",
          "Exit" };

  // Various display and data flags
  private boolean showingScores = false;
  /**
   * Set by the first FIRE on "New Game" during a game; while set, paint shows the restart warning
   * and tick starts a fresh game on close.
   */
  private boolean confirmRestart = false;
  /**
   * Set by activate; selects the seven-item list and changes what LEFT and FIRE do.
   */
  private boolean gameInProgress = false;
  /**
   * When the closing animation ends, true means leave the menu for the game and false means
   * destroy the MIDlet.
   */
  private boolean exitRequested = false;

  /**
   * Read only by the constructor, which wraps these texts into line arrays and then sets them to
   * null.
   */
  private static String versionText = "1.0";
  private static String creditsText =
      "\n\n"
          + "2055: The Dark Moon (v."
          + versionText
          + ")"
          + " \n\n"
          + "Programmers \n"
          + "  - Alex Carter \n"
          + "  - Sam Porter\n\n"
          + "Graphics \n"
          + "  - Sam Porter\n"
          + "  - Jordan Reed\n"
          + "  - Casey Moore\n\n"
          + "Producers \n"
          + "  - Morgan Blake\n"
          + "  - Taylor Quinn\n\n"
          + " Acme Studio Copyright 2006";

  private static String instructionsText =
      "\n\n" + "In the year 2055, advanced alien race have colonized our moon. "
          + "Their next target is the Earth. Your mission is to fight through their "
          + "defence line and wipe their leader out before they destroy human "
          + "civilization with their laser cannons.....\n\n" + "The Earth's fate relies on you now.... "
          + "\n\n--- MENU ---\n" + "Back = 4/LEFT\n" + "Up = 2/UP\n" + "Down = 8/DOWN\n"
          + "Select = 5/FIRE\n\n" + "--- IN-GAME ---\n" + "Change Weapon = * \n"
          + "Fire Weapon = 5/FIRE \n" + "Auto Fire = 0 \n\n" + "Up    = 2/UP \n" + "Down  = 8/DOWN \n"
          + "Left  = 4/LEFT \n" + "Right = 6/RIGHT \n\n" + "Up-Left    = 1\n" + "Up-Right   = 3\n"
          + "Down-Left  = 7\n" + "Down-Right = 9\n\n" + "Pause = #\n" + "Menu = # twice\n";

  private static String resetWarningText =
      "You will lose all previous high scores permanently \n\nAre you sure?";
  private static String newGameWarningText =
      "Game already in progress! \n" + "Starting a new one will abandon the current game! "
          + "\n\nAre you sure?";

  private static final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
      Font.SIZE_MEDIUM);
  private static final Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
      Font.SIZE_MEDIUM);
  private static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
      Font.SIZE_SMALL);

  /**
   * Small-font line height, used as the wrap step and to position the scroll clip.
   */
  private int lineHeight = smallFont.getHeight();

  // Text wrap variables
  private char currentChar;
  /**
   * Wrapping scratch state: lineBuffer collects the word being read including its trailing space,
   * and wordBuffer collects the words already accepted on the current output line.
   */
  private char[] currentChars;
  private StringBuffer lineBuffer = new StringBuffer(30);
  private StringBuffer wordBuffer = new StringBuffer(30);
  private int lineX = 0;
  private int lineY = 20 + 10;

  private static boolean scrolling = false;
  /**
   * Zero or negative, moved by one small-font line per key: DOWN subtracts, UP adds only while
   * below zero, and paint resets it to 0 on pages that do not scroll.
   */
  private int scrollOffset = 0;

  /**
   * Fixed capacities; wrapText throws ArrayIndexOutOfBoundsException if a text wraps to more lines
   * than its array holds.
   */
  private String[] creditLines = new String[180];
  private String[] instructionLines = new String[180];
  private String[] scoreLines = new String[50];
  private String[] restartLines = new String[50];

  /**
   * Number of filled entries in each line array, returned by wrapText.
   */
  private int creditLineCount = 0;
  private int instructionLineCount = 0;
  private int scoreLineCount = 0;
  private int restartLineCount = 0;

  /**
   * While set, tick closes the menu instead of opening it; activate clears it.
   */
  private boolean exitPending = false;

  // Animation timers
  private static int transitionTimer = 0;
  /**
   * Set to 24 when a difficulty change is refused; tick lowers it once per call, so the "Game
   * running!" box stays for 24 ticks of at least 45 ms each.
   */
  private int gameRunningTimer = 0;

  // Scrolling background of the menu
  private Background scenery;

  // Number of enemies of each kind
  private int enemyCount = 2;

  private static final int unusedCharCount = 2;

  private final int sizeA = 3;
  private final int sizeB = 3;
  private final int sizeC = 3;

  /**
   * Count of clouds, tiles, space objects and river pieces.
   */
  private static final int ARMY_COUNT = 3;

  /**
   * These sprite arrays stay null when the constructor reuses the game's background instead of
   * creating menu sprites.
   */
  public Sprite[] enemies = null;
  public int[] enemyDelays = null;
  private Sprite[] sideEnemies = null;
  public int[] sideEnemyDelays = null;

  private Sprite[] clouds = null;
  private boolean showClouds = false;
  private Sprite[] tiles = null;
  private boolean showTiles = false;
  private Sprite[] spaceObjects = null;
  private boolean showSpaceObjects = false;
  public static Sprite[] rivers = null;
  private static boolean showRivers = false;

  public NineteenFortyFive midlet;
  /**
   * Game screen whose flags (gameOver, wasShown, allMissionsDone, inMenu, soundOn) decide what the
   * menu offers.
   */
  private GameScreen gameState;
  
  // While set, the MIDlet's splash screen is drawn instead of the menu
  public static boolean showSplash = true;

  // Loads the menu graphics and wraps the menu texts into lines
  public MenuCanvas(GameScreen gameState, NineteenFortyFive midlet) {
    System.gc();

    this.midlet = midlet;
    this.gameState = gameState;

    System.gc();

    // If loading fails the exception is printed and logoImage stays null.
    if (midlet.getScoresEnabled() || midlet.getTrialExpired()) {
      try {
        logoImage = Image.createImage("/logoText.png");
      } catch (Exception e) {
        System.out.println("GameManager/cost - Exception: " + e.getClass());
        e.printStackTrace();
      }
    }

    // Copied from GameScreen's static fields, which must already hold the device size.
    screenWidth = GameScreen.screenWidth;
    screenHeight = GameScreen.screenHeight;

    System.gc();

    // Otherwise reuse the game's background and create no menu sprites
    if (!midlet.getScoresEnabled() && !midlet.getTrialExpired()) {
      // The sprite arrays stay null here; paint skips all sprite drawing under the same condition.
      scenery = this.gameState.background;
    } else {
      // Create all sprites
      enemies = new Sprite[enemyCount];
      enemyDelays = new int[enemyCount];

      sideEnemies = new Sprite[2];
      sideEnemyDelays = new int[2];

      clouds = new Sprite[ARMY_COUNT];
      tiles = new Sprite[ARMY_COUNT];
      spaceObjects = new Sprite[ARMY_COUNT];
      rivers = new Sprite[ARMY_COUNT];

      // Width and height for scenery must be fitted to the device
      scenery = new Background(screenWidth, screenHeight);
      // Must follow the Background construction because it calls scenery.setType.
      pickScenery();

      // //////////////////////////////////////
      // Middle enemies
      // //////////////////////////////////////
      enemies[0] = new Sprite("greenStraight", "smallExplosion", 6, 0, 2);
      // Math.abs of a remainder keeps the value in 0 to screenWidth - 1, since the remainder's
      // magnitude is below the divisor; for a width of 176 a draw of -1000 gives 120.
      enemies[0].posX = Math.abs(GameScreen.random.nextInt()
          % screenWidth);
      enemies[0].speed = 3;
      enemies[0].kind = 0;

      enemyDelays[0] = 1;

      enemies[1] = new Sprite("whiteStraight", "smallExplosion", 6, 1, 2);
      enemies[1].posX = Math.abs(GameScreen.random.nextInt()
          % screenWidth);
      enemies[1].speed = 4;
      enemies[1].kind = 0;

      enemyDelays[1] = 1;

      // //////////////////////////////////////
      // Side enemies
      // //////////////////////////////////////
      sideEnemies[0] = new Sprite("sideways1", "smallExplosion", 6, 0, 2);
      sideEnemies[0].life = 6;
      sideEnemies[0].posY = 0;
      // posX is set again to -10 two statements below, so the sprite starts 10 pixels left of the
      // screen whatever its width.
      sideEnemies[0].posX = -sideEnemies[0].width;
      sideEnemies[0].direction = 1;

      sideEnemies[0].speed = 2;
      sideEnemies[0].posX = -10;

      sideEnemies[0].kind = 9;

      sideEnemyDelays[0] = 1;

      sideEnemies[1] = new Sprite("sideways2", "smallExplosion", 6, 1, 2);
      sideEnemies[1].life = 6;
      // Starts at the right edge, halfway down, and moves left because direction is -1.
      sideEnemies[1].posY = screenHeight / 2;
      sideEnemies[1].posX = screenWidth;
      sideEnemies[1].direction = -1;

      sideEnemies[1].speed = 2;
      sideEnemies[1].kind = 9;

      sideEnemyDelays[1] = 1;

      // //////////////////////////////////////
      // Clouds
      // //////////////////////////////////////
      clouds[0] = new Sprite("clouds", 0);
      // Keeps the cloud fully on screen; if the cloud is exactly as wide or tall as the screen the
      // modulo divides by zero and throws ArithmeticException.
      clouds[0].posX = Math.abs(GameScreen.random.nextInt()
          % (screenWidth - clouds[0].width));
      clouds[0].posY = Math.abs(GameScreen.random.nextInt()
          % (screenHeight - clouds[0].height));
      clouds[0].speed = 1;
      clouds[0].kind = 4;

      clouds[1] = new Sprite("clouds2", 1);
      clouds[1].posX = Math.abs(GameScreen.random.nextInt()
          % (screenWidth - clouds[1].width));
      // Placed half a screen below the first cloud, so it may start below the bottom edge.
      clouds[1].posY = clouds[0].posY + (screenHeight / 2);
      clouds[1].speed = 2;
      clouds[1].kind = 4;

      clouds[2] = new Sprite("clouds3", 2);
      clouds[2].posX = Math.abs(GameScreen.random.nextInt()
          % (screenWidth - clouds[2].width));
      clouds[2].posY = Math.abs(GameScreen.random.nextInt()
          % (screenHeight - clouds[2].height));
      clouds[2].speed = 2;
      clouds[2].kind = 4;

      // //////////////////////////////////////
      // Tiles
      // //////////////////////////////////////
      tiles[0] = new Sprite("tiles2", 0);
      tiles[0].posX = Math.abs(GameScreen.random.nextInt() % screenWidth);
      // The remainder is taken before the division by 3, so the tile lands in the top third: with
      // a height of 208 and a 40-pixel tile, the remainder lies in -167..167, divided by 3 gives
      // -55..55, and Math.abs gives 0..55.
      tiles[0].posY = Math.abs(GameScreen.random.nextInt()
          % (screenHeight - tiles[0].height) / 3);
      tiles[0].speed = 1;
      tiles[0].kind = 10;

      tiles[1] = new Sprite("tiles3", 1);
      tiles[1].posX = Math.abs(GameScreen.random.nextInt() % screenWidth);
      // Middle third: screenHeight / 3 plus up to (screenHeight - height) / 3 - 1; with 208 and 40
      // that is 69 plus 0..55.
      tiles[1].posY = (screenHeight / 3)
          + Math.abs(GameScreen.random.nextInt()
          % ((screenHeight - tiles[1].height) / 3));
      tiles[1].speed = 1;
      tiles[1].kind = 10;

      tiles[2] = new Sprite("tiles4", 2);
      tiles[2].posX = Math.abs(GameScreen.random.nextInt() % screenWidth);
      // Bottom third, by the same rule starting at 2 * screenHeight / 3.
      tiles[2].posY = (2 * screenHeight / 3)
          + Math.abs(GameScreen.random.nextInt()
          % (((screenHeight - tiles[2].height) / 3)));
      tiles[2].speed = 1;
      tiles[2].kind = 10;

      // //////////////////////////////////////
      // Space objects
      // //////////////////////////////////////
      spaceObjects[0] = new Sprite("space2", 0);
      // Space objects may be placed anywhere, including partly off the right or bottom edge.
      spaceObjects[0].posX = Math.abs(GameScreen.random.nextInt()
          % screenWidth);
      spaceObjects[0].posY = Math.abs(GameScreen.random.nextInt()
          % screenHeight);
      spaceObjects[0].speed = 1;
      spaceObjects[0].kind = 11;

      spaceObjects[1] = new Sprite("space3", 1);
      spaceObjects[1].posX = Math.abs(GameScreen.random.nextInt()
          % screenWidth);
      spaceObjects[1].posY = Math.abs(GameScreen.random.nextInt()
          % screenHeight);
      spaceObjects[1].speed = 1;
      spaceObjects[1].kind = 11;

      spaceObjects[2] = new Sprite("space4", 2);
      spaceObjects[2].posX = Math.abs(GameScreen.random.nextInt()
          % screenWidth);
      spaceObjects[2].posY = Math.abs(GameScreen.random.nextInt()
          % screenHeight);
      spaceObjects[2].speed = 1;
      spaceObjects[2].kind = 11;

      // //////////////////////////////////////
      // Rivers
      // //////////////////////////////////////
      // Center the river pieces horizontally
      rivers[0] = new Sprite("river1", 0);
      rivers[0].posX = (screenWidth / 2) - (rivers[0].width / 2);
      // The three river pieces are stacked at -height, 0 and height, forming one column that
      // starts one piece above the screen.
      rivers[0].posY = -rivers[0].height;
      rivers[0].speed = 1;
      rivers[0].kind = 15;

      rivers[1] = new Sprite("river1", 1);
      rivers[1].posX = (screenWidth / 2) - (rivers[1].width / 2);
      rivers[1].posY = 0;
      rivers[1].speed = 1;
      rivers[1].kind = 15;

      rivers[2] = new Sprite("river1", 2);
      rivers[2].posX = (screenWidth / 2) - (rivers[2].width / 2);
      rivers[2].posY = rivers[2].height;
      rivers[2].speed = 1;
      rivers[2].kind = 15;
    }

    midlet.collectGarbage();

    // Example: a 176-pixel screen gives menuX 28 and menuRight 146.
    menuX = (screenWidth / 2) - 60;
    menuRight = menuX + 118;

    // Move the buttons and the scroll area up on short screens
    if (screenHeight < 130) {
      buttonY = 120;
      scrollLimitY = -30;
    } else if (screenHeight < 180 && screenHeight > 129) {
      buttonY = 150;
      scrollLimitY = 0;
    } else if (screenHeight >= 180) {
      buttonY = 150;
      scrollLimitY = 0;
    }

    // Initialize wrapped text blocks
    creditLineCount = wrapText(creditsText, creditLines);
    instructionLineCount = wrapText(instructionsText, instructionLines);
    scoreLineCount = wrapText(resetWarningText, scoreLines);
    restartLineCount = wrapText(newGameWarningText, restartLines);

    // Field values no longer needed
    versionText = null;
    creditsText = null;
    instructionsText = null;
    resetWarningText = null;
    newGameWarningText = null;

    System.gc();

  }

  // Timing handler
  public void tick() {
    // The 45 ms sleep paces both the animation and the menu's timers; an interrupted sleep is
    // printed and ignored.
    try {
      // Pause for 45 ms
      Thread.currentThread();
      Thread.sleep(45);
    } catch (Exception e) {
      System.out.println("MenuCanvas/timer() - Exception: "
          + e.getMessage());
    }

    // Count down the "Game running!" notice
    if (gameRunningTimer > 0)
      gameRunningTimer--;

    // Close the menu, then return to the game or exit the MIDlet
    if (exitPending) {
      // Each step shrinks the clip by 10 pixels, so closing takes up to 18 ticks.
      if (transitionTimer > 0) {
        transitionTimer--;
      } else {
        if (exitRequested) {
          // Back to the running game unless a restart was confirmed
          if (gameInProgress && !confirmRestart) {
            // Resuming reloads the current mission before releaseLock lets the game screen run
            // again.
            gameState.setMission(gameState.missionNumber);
            releaseLock();
          } else {
            // New game, either from the title menu or after a confirmed restart; confirmRestart
            // ends false on this path in every case.
            gameState.resetGame();
            if (gameState.wasShown == false || confirmRestart)
              confirmRestart = false;

            // Make the main game screen run
            releaseLock();
          }

          // exitPending stays set; activate clears it when the menu opens again.
          exitRequested = false;
        } else {
          // Exit the game...
          midlet.destroyApp(true);
        }
      }
    } else {
      // Opening: 18 steps, after which the panel is fully drawn and keys are accepted.
      if (transitionTimer < 18)
        transitionTimer++;
    }
  }

  // Drawing routine
  public void paint(Graphics canvas) {
    // showSplash hands the whole frame to the MIDlet's key handler and skips the menu.
    if (showSplash) {
      midlet.keyHandler.draw(canvas);
      return;
    }

    // Background first, so every sprite and menu element draws over it.
    scenery.update();
    scenery.draw(canvas);

    // Sprites exist only under this condition, matching the constructor.
    if (midlet.getScoresEnabled() || midlet.getTrialExpired()) {
      // Draw river pieces if shown, otherwise the tiles
      if (showRivers) {
        // River pieces take the place of tiles when both flags could apply.
        for (int i = 0; i < ARMY_COUNT; i++) {
          rivers[i].update();
          rivers[i].draw(canvas);
        } // End river for
      } else {
        // Draw tile pieces if shown
        if (showTiles) {
          for (int i = 0; i < ARMY_COUNT; i++) {
            tiles[i].update();
            tiles[i].draw(canvas);
          } // End tile for
        }
      }

      // Draw space debris if needed
      if (showSpaceObjects) {
        for (int i = 0; i < ARMY_COUNT; i++) {
          spaceObjects[i].update();
          spaceObjects[i].draw(canvas);
        } // End space for
      }

      // Draw enemies
      for (int i = 0; i < enemyCount; i++) {
        enemies[i].update();
        enemies[i].draw(canvas);

        // side enemies
        sideEnemies[i].update();
        sideEnemies[i].draw(canvas);
      }

      // Draw clouds if needed
      if (showClouds) {
        for (int i = 0; i < ARMY_COUNT; i++) {
          clouds[i].update();
          clouds[i].draw(canvas);
        } // End cloud for
      }
    }

    // Set drawing area for menu top to bottom opening
    // Min value is 20 pixels in height
    canvas.setClip(0, 0, screenWidth, (transitionTimer * 10) + 20);

    // Menu content appears only once the panel is fully open.
    if (transitionTimer == 18) {
      canvas.setFont(boldFont);
      // Leaving the scrolling pages resets scrollOffset so they reopen at the top.
      if (menuState != STATE_INSTRUCTIONS && menuState != STATE_ABOUT)
        scrollOffset = 0;

      // If this is the initial main menu display
      if (menuState <= STATE_NEW_GAME && !confirmRestart) {
        canvas.setColor(252, 255, 0);
        if (midlet.getScoresEnabled() || midlet.getTrialExpired()) {
          canvas.drawImage(logoImage, (screenWidth / 2), 5,
              Graphics.HCENTER | Graphics.TOP);
        }

        // In-game menu also has the "Back To Game" item
        if (gameInProgress) {
          // Item i has its bottom edge at 50 + (i + 1) * fontHeight + 1; with a 15-pixel font
          // "Back To Game" ends at y 66, "Exit" at y 156.
          for (int i = 0; i < 7; i++) {
            if (selectedItem == i) {
              canvas.setColor(255, 0, 0);
            } else {
              canvas.setColor(255, 255, 0);
            }

            canvas.drawString(gameMenuItems[i], (screenWidth / 2),
                50 + ((i + 1) * boldFont.getHeight()) + 1,
                Graphics.BOTTOM | Graphics.HCENTER);
          }
        } else {
          // Without a game, item i (1..6) ends at 50 + i * fontHeight + 1, so this list sits one
          // row higher than the in-game list.
          for (int i = 1; i < 7; i++) {
            if (selectedItem == i) {
              canvas.setColor(255, 0, 0);
            } else {
              canvas.setColor(252, 255, 0);
            }

            canvas.drawString(menuItems[i - 1], (screenWidth / 2),
                50 + (i * boldFont.getHeight()) + 1,
                Graphics.BOTTOM | Graphics.HCENTER);
          }
        }
      } else {
        // Restart warning; FIRE on the still-selected "New Game" confirms, LEFT clears
        // confirmRestart and cancels.
        if (gameInProgress && confirmRestart) {
          canvas.setColor(252, 255, 0);
          canvas.drawString("Restart ?", menuX + 120,
              15, Graphics.BOTTOM | Graphics.RIGHT);
          canvas.drawLine(menuX, 17, menuX + 119, 17);

          canvas.setFont(smallFont);
          for (int i = 0; i < restartLineCount; i++) {
            canvas.drawString(restartLines[i], menuX + 5,
                30 + (i * smallFont.getHeight()),
                Graphics.LEFT | Graphics.BOTTOM);
          }

          // Draw button options
          drawUpArrow(canvas);
          // The "Yes" label sits just above buttonY, below the wrapped warning text.
          canvas.drawString("Yes", (screenWidth / 2), buttonY - 2,
              Graphics.BOTTOM | Graphics.HCENTER);
        } else {
          switch (menuState) {
            case STATE_HIGH_SCORES:
              canvas.setColor(252, 255, 0);
              canvas.drawString("High Scores", menuX + 120,
                  15, Graphics.BOTTOM | Graphics.RIGHT);
              canvas.drawLine(menuX, 17, menuX + 119, 17);

              drawUpArrow(canvas);

              canvas.setFont(smallFont);
              // showingScores is true while the reset warning is shown, asking for a second FIRE;
              // false shows the score table.
              if (showingScores) {
                for (int i = 0; i < scoreLineCount; i++) {
                  canvas.drawString(scoreLines[i], menuX + 5,
                      30 + (i * smallFont.getHeight()),
                      Graphics.LEFT | Graphics.BOTTOM);
                }

                // Draw button options
                canvas.drawString("Yes", (screenWidth / 2), buttonY - 2,
                    Graphics.BOTTOM | Graphics.HCENTER);
              } else {
                try {
                  // Read in high scores; on failure the table is reset below
                  String[] scoreNames = ScoreTable.getScores();
                  // Draws entries 5 down to 1, so scoreNames[5] is on the first row and index 0 is
                  // not drawn; getScores must return at least six entries. If reading fails, the
                  // catch below resets the table and draws the new one.
                  for (int i = 1; i < 6; i++) {
                    canvas.drawString(scoreNames[6 - i], menuX + 2, 25
                        + (smallFont.getHeight() * i) + 1,
                        Graphics.BOTTOM | Graphics.LEFT);
                  }
                  canvas.drawString("Reset scores", (screenWidth / 2),
                      buttonY - 2, Graphics.BOTTOM | Graphics.HCENTER);
                } catch (Exception e1) {
                  // Create default empty high score table
                  ScoreTable.reset();
                  // Reads the freshly reset table with the same reversed row order.
                  String[] scoreNames = ScoreTable.getScores();
                  // Drawn in reverse order
                  for (int i = 1; i < 6; i++) {
                    canvas.drawString(scoreNames[6 - i], menuX + 2, 25
                        + (smallFont.getHeight() * i) + 1,
                        Graphics.BOTTOM | Graphics.LEFT);
                  }

                  canvas.drawString("Reset scores", (screenWidth / 2),
                      buttonY - 2, Graphics.BOTTOM | Graphics.HCENTER);
                }
              }

              break;
            case STATE_INSTRUCTIONS:
              // The instructions page always scrolls
              scrolling = true;

              canvas.setColor(252, 255, 0);
              canvas.drawString("Instructions", menuX + 120,
                  15, Graphics.BOTTOM | Graphics.RIGHT);
              canvas.drawLine(menuX, 17, menuX + 119, 17);

              if (scrolling) {
                canvas.setColor(252, 255, 0);
                drawUpArrow(canvas);
                drawDownArrow(canvas);

                // Add translation before setting clip to effect
                // drawable area and adjust for scroll offset too
                canvas.translate(0, scrollOffset);
                // After the translate, getTranslateY equals scrollOffset (zero or negative), so
                // adding its magnitude keeps the clip's top fixed on screen at 30 - lineHeight
                // while the text moves; with lineHeight 13 and offset -26 the clip starts at 43 in
                // translated coordinates, which is y 17 on screen.
                canvas.setClip(0, 30 - lineHeight + Math.abs(canvas.getTranslateY()),
                    screenWidth, 108 + scrollLimitY);
              }

              // Draw the instructions
              canvas.setFont(smallFont);
              // Line i has its baseline at 30 + i * fontHeight before the scroll shift; afterwards
              // translating by the magnitude of the offset returns the origin to zero, because
              // scrollOffset is never positive.
              for (int i = 0; i < instructionLineCount; i++) {
                canvas.drawString(instructionLines[i], menuX + 5, 30 + (i * smallFont.getHeight()),
                    Graphics.LEFT | Graphics.BOTTOM);
              }

              // Undo the scroll translation
              canvas.translate(0, Math.abs(canvas.getTranslateY()));
              break;
            case STATE_ABOUT:
              // The about page always scrolls
              scrolling = true;

              canvas.setColor(252, 255, 0);
              canvas.drawString("About", menuX + 120, 15,
                  Graphics.BOTTOM | Graphics.RIGHT);
              canvas.drawLine(menuX, 17, menuX + 119, 17);

              if (scrolling) {
                canvas.setColor(252, 255, 0);
                drawUpArrow(canvas);
                drawDownArrow(canvas);

                // Add translation before setting clip to effect
                // drawable area and adjust for scroll offset too
                canvas.translate(0, scrollOffset);
                canvas.setClip(0, 30 - lineHeight + Math.abs(canvas.getTranslateY()),
                    screenWidth, 108 + scrollLimitY);
              }

              // Draw the credits
              canvas.setFont(smallFont);
              // Same layout and scroll handling as the instructions page, over the credit lines.
              for (int i = 0; i < creditLineCount; i++) {
                canvas.drawString(creditLines[i], menuX + 5, 30 + (i * smallFont.getHeight()),
                    Graphics.LEFT | Graphics.BOTTOM);
              }

              // Undo the scroll translation
              canvas.translate(0, Math.abs(canvas.getTranslateY()));
              break;
            case STATE_OPTIONS:
              canvas.setColor(252, 255, 0);
              canvas.drawString("Options", menuX + 120, 15,
                  Graphics.BOTTOM | Graphics.RIGHT);
              canvas.drawLine(menuX, 17, menuX + 119, 17);

              drawUpArrow(canvas);

              canvas.setFont(boldFont);

              // Game Difficulty
              canvas.setColor(255, 255, 0);
              // Row 1 of the Options page; handleKey keeps selectedItem at 1 or 2 here.
              if (selectedItem == 1)
                canvas.setColor(255, 0, 0);
              canvas.drawString("Game difficulty", menuX + 10,
                  25 + (1 * boldFont.getHeight()) + 1,
                  Graphics.BOTTOM | Graphics.LEFT);

              // Normal difficulty
              canvas.setColor(255, 255, 0);
              canvas.setFont(plainFont);
              // The current difficulty is shown in red.
              if (!Settings.hardMode)
                canvas.setColor(255, 0, 0);

              // No highlight while a game is in progress
              if (!gameState.gameOver && gameState.wasShown && !gameState.allMissionsDone)
                canvas.setColor(255, 255, 0);

              // While a game is running (not over, shown and missions not all done) neither
              // difficulty is highlighted, matching handleKey refusing the change then.
              canvas.drawString("Normal", menuX + 15, 25
                  + (2 * boldFont.getHeight()) + 1,
                  Graphics.BOTTOM | Graphics.LEFT);

              // Hard difficulty
              if (!gameState.gameOver && gameState.wasShown
                  && !gameState.allMissionsDone) {
                canvas.setColor(255, 255, 0);
              } else {
                if (Settings.hardMode) {
                  canvas.setColor(255, 0, 0);
                } else {
                  canvas.setColor(252, 255, 0);
                }
              }
              // "Hard" starts five pixels to the right of the end of "Normal".
              canvas.drawString("Hard", menuX + 15 + 5 + plainFont.stringWidth("Normal"), 25
                  + (2 * boldFont.getHeight()) + 1,
                  Graphics.BOTTOM | Graphics.LEFT);

              // Graphics Detail
              canvas.setColor(255, 255, 0);
              // Row 2; its High and Low highlight follows gameState.soundOn, which FIRE on this
              // row toggles.
              if (selectedItem == 2)
                canvas.setColor(255, 0, 0);
              canvas.setFont(boldFont);
              canvas.drawString("Visual detail", menuX + 10, 25 + 4
                  + (3 * boldFont.getHeight()) + 1,
                  Graphics.BOTTOM | Graphics.LEFT);

              // High graphics
              canvas.setColor(252, 255, 0);
              canvas.setFont(plainFont);
              if (gameState.soundOn)
                canvas.setColor(255, 0, 0);
              canvas.drawString("High", menuX + 15, 25 + 4
                  + (4 * boldFont.getHeight()) + 1,
                  Graphics.BOTTOM | Graphics.LEFT);

              // Low graphics
              if (!gameState.soundOn) {
                canvas.setColor(255, 0, 0);
              } else {
                canvas.setColor(252, 255, 0);
              }
              canvas.drawString("Low", menuX + 15 + 5
                  + plainFont.stringWidth("High"), 25 + 4
                  + (4 * boldFont.getHeight()) + 1,
                  Graphics.BOTTOM | Graphics.LEFT);

              canvas.setColor(252, 255, 0);
              canvas.setFont(smallFont);
              // Drawn on row 6, below both option rows.
              canvas.drawString("(Press FIRE to toggle)", menuX + 10,
                  4 + 25 + 4
                      + (6 * boldFont.getHeight()) + 1,
                  Graphics.BOTTOM | Graphics.LEFT);
              break;
          }
        }
      }
    }

    // Supply a status bar for game running restriction
    if (gameRunningTimer > 0) {
      // Grey 80 by 15 pixel box at mid-height, drawn over the menu for as long as gameRunningTimer
      // is above zero.
      canvas.setColor(157, 157, 157);
      canvas.fillRect(screenWidth / 2 - 40, screenHeight / 2, 80, 15);
      canvas.setFont(smallFont);
      canvas.setColor(0, 0, 0);
      canvas.drawString("Game running!", (screenWidth / 2),
          screenHeight / 2 + 2, Graphics.TOP | Graphics.HCENTER);
    }

  }

  // Used to draw the arrow that shows the way back
  private void drawUpArrow(Graphics canvas) {
    // Two "<" chevrons, one at x menuX+106..109 and one at menuX+104..107, spanning y 141..147
    // plus scrollLimitY, matching LEFT as the back key.
    canvas.drawLine(menuX + (118 - 1) - 8, 141 + scrollLimitY, menuX + (118 - 1) - 11,
        144 + scrollLimitY);
    canvas.drawLine(menuX + (118 - 1) - 11, 144 + scrollLimitY, menuX + (118 - 1) - 8,
        147 + scrollLimitY);

    // Second chevron
    canvas.drawLine(menuX + (118 - 3) - 8, 141 + scrollLimitY, menuX + (118 - 3) - 11,
        144 + scrollLimitY);
    canvas.drawLine(menuX + (118 - 3) - 11, 144 + scrollLimitY, menuX + (118 - 3) - 8,
        147 + scrollLimitY);
  }

  // Used to draw scroll arrows showing the directions
  // available for scrolling the text
  private void drawDownArrow(Graphics canvas) {
    // A "v" at x menuX+113..119 and y 145..148, always shown on scrolling pages.
    canvas.drawLine(menuX + 120 - 7, 145 + scrollLimitY,
        menuX + 120 - 4, 148 + scrollLimitY);
    canvas.drawLine(menuX + 120 - 4, 148 + scrollLimitY,
        menuX + 120 - 1, 145 + scrollLimitY);

    // Up arrow
    if (scrollOffset < 0) { // Only show this if moved down 1st
      // The "^" above it appears only after scrolling down, since UP stops once scrollOffset is
      // back at zero.
      canvas.drawLine(menuX + 120 - 7, 143 + scrollLimitY,
          menuX + 120 - 4, 140 + scrollLimitY);
      canvas.drawLine(menuX + 120 - 4, 140 + scrollLimitY,
          menuX + 120 - 1, 143 + scrollLimitY);
    }
  }

  // Called to show a random background scenery display sequence upon activation
  private void pickScenery() {
    // Picks one of three sceneries from the remainder's magnitude (0..2); each case sets all four
    // flags, so only the chosen sprite groups are drawn.
    switch (Math.abs(GameScreen.random.nextInt() % 3)) {
      case 0: // Tiles and clouds
        scenery.setType(1);
        showClouds = true;
        showTiles = true;
        showSpaceObjects = false;
        showRivers = false;
        break;
      case 1: // River and clouds
        scenery.setType(3);
        showClouds = true;
        showTiles = false;
        showSpaceObjects = false;
        showRivers = true;
        break;
      case 2: // Outer space
        scenery.setType(2);
        showClouds = false;
        showTiles = false;
        showSpaceObjects = true;
        showRivers = false;
        break;
    }
  }

  // The method to show this menu
  public void activate(int previousState) {
    // Without a game in progress the menu starts at "New Game";
    // otherwise "Back To Game" is shown and selected
    if (gameState.gameOver || gameState.allMissionsDone || !NineteenFortyFive.trialFlag) {
      // Only show new game option
      selectedItem = STATE_NEW_GAME;
      // A game counts as in progress only when it is not over, not all missions are done and
      // trialFlag is set; handleKey sets trialFlag when "New Game" is chosen while gameOver is
      // false.
      gameInProgress = false;
    } else {
      // Start at the back to game option
      gameInProgress = true;
      // Item 0 is "Back To Game", which becomes reachable once minItem drops to 0 below.
      selectedItem = 0;
    }

    // Control the menu sizing a bit more
    if (gameInProgress)
      minItem = 0;
    else
      minItem = STATE_NEW_GAME;

    // Allow the other methods to run
    exitPending = false;
    // Marks the menu as running; releaseLock clears it when the menu closes. menuState and
    // transitionTimer are left as they were, so after closing the panel reopens from a zero-height
    // clip.
    gameState.inMenu = true;
  }

  // Some strings do not fit into a line so it is necessary to break up sections
  // on whitespace and newline character sequences
  private int wrapText(String wrapMe, String[] outList) {
    // The appended space makes the final word go through the space branch, so it is measured like
    // the others.
    lineX = menuX;
    int listCounter = 0;
    wrapMe = wrapMe + " ";

    currentChars = new char[wrapMe.length()];
    wrapMe.getChars(0, wrapMe.length(), currentChars, 0);

    for (int i = 0; i < wrapMe.length(); i++) {
      currentChar = currentChars[i];

      // Newlines end a line but are never stored in it.
      if (currentChar != '\n')
        lineBuffer.append(currentChar);

      // if line-break
      if (currentChar == '\n') {
        // A newline emits the current line with the pending word appended unmeasured; a text
        // starting with "\n\n" yields two empty lines first, which pushes the visible text down
        // two rows.
        wordBuffer.append(lineBuffer.toString());

        // Copy to output array and reset buffer
        outList[listCounter] = wordBuffer.toString();
        wordBuffer.setLength(0);
        listCounter++;

        // Reset line buffer
        lineBuffer.setLength(0);

        lineY += lineHeight; // Increment height
        // lineBuffer is empty here, so lineX returns to menuX.
        lineX = menuX + smallFont.stringWidth(lineBuffer.toString());
      }

      // if white space
      if (currentChar == ' ') {
        // lineBuffer holds the word plus its space; adding its width to lineX tests whether the
        // word fits before menuRight.
        lineX += smallFont.stringWidth(lineBuffer.toString());

        // If word is within allowable limits
        if (lineX < menuRight) {
          wordBuffer.append(lineBuffer.toString());
          lineBuffer.setLength(0);
        } else {// If word overflows from border
          // Copy to out array and reset buffer
          outList[listCounter] = wordBuffer.toString();
          wordBuffer.setLength(0);
          listCounter++;

          // Next line down
          lineY += lineHeight;
          lineX = menuX + smallFont.stringWidth(lineBuffer.toString());

          // Add word anyway... we have no choice
          wordBuffer.append(lineBuffer.toString());
          lineBuffer.setLength(0);
        }
      }
    } // End of for

    // Copy any left over text
    outList[listCounter] = wordBuffer.toString();
    wordBuffer.setLength(0);
    listCounter++;

    return listCounter;
  }

  // Reset the run flag for the main game canvas class so
  // the screen methods can be run again
  private void releaseLock() {
    // Lets the game screen's update and draw code run again.
    gameState.inMenu = false;
  }

  // Key handling event function for menu interaction.
  public void handleKey(Canvas canvas, int keyCode) {
    // Keys are ignored while the panel is opening or closing, so a press cannot change state
    // mid-animation.
    if (transitionTimer == 18) {
      // getGameAction maps device keys such as 2, 8, 4 and 5 to UP, DOWN, LEFT and FIRE.
      switch (canvas.getGameAction(keyCode)) {
        case Canvas.UP:
          // Stops at minItem, so "Back To Game" is reachable only during a game.
          if (selectedItem > minItem)
            selectedItem--;

          // Add to scroll offset
          if (scrolling && scrollOffset < 0)
            scrollOffset += smallFont.getHeight();

          // On the Options page item 0 does not exist, so UP from row 1 is pushed back to row 1.
          if (menuState == STATE_OPTIONS && selectedItem == 0)
            selectedItem++;
          break;
        case Canvas.LEFT:
          // Back to the main menu with the sub menu's item selected
          if (menuState > STATE_NEW_GAME) {
            selectedItem = menuState;
            if (gameInProgress)
              menuState = STATE_HIDDEN;
            else
              menuState = STATE_NEW_GAME;
          }
          showingScores = false;
          confirmRestart = false;
          break;
        case Canvas.DOWN:
          // Stops at item 6, "Exit".
          if (selectedItem < maxItem)
            selectedItem++;

          // Scroll page
          if (scrolling)
            scrollOffset -= smallFont.getHeight();

          // Options has only two rows, so DOWN stops at row 2.
          if (menuState == STATE_OPTIONS && selectedItem == 3)
            selectedItem--;
          break;
        case Canvas.FIRE:
          switch (menuState) {
            case STATE_HIDDEN:
              // "New Game" during a game asks for confirmation first
              if (gameInProgress && selectedItem == STATE_NEW_GAME && !confirmRestart) {
                // First press only asks for confirmation; paint then shows the restart warning.
                confirmRestart = true;
                break;
              } else {
                // If game is in progress and confirmation is needed
                if (gameInProgress && confirmRestart && selectedItem == STATE_NEW_GAME) {
                  // Confirmed restart: tick closes the menu and, seeing confirmRestart, resets the
                  // game instead of resuming it.
                  exitRequested = true;
                  exitPending = true;
                  break;
                } else {
                  // Back to game selected
                  if (selectedItem == 0) {
                    // Back to the game: tick closes the menu and resumes the current mission
                    // because confirmRestart is false.
                    exitPending = true;
                    exitRequested = true;
                  } else // Exit
                  if (selectedItem == STATE_EXIT)
                    exitPending = true;
                  else { // Select a sub menu
                    // Opening a sub-page resets the selection to 1, which is the first Options
                    // row.
                    menuState = selectedItem;
                    selectedItem = STATE_NEW_GAME;

                    // Load settings if available
                    if (menuState == STATE_OPTIONS)
                      Settings.load();
                  }

                  // Clear restart confirmation
                  confirmRestart = false;
                }
              }
              break;

            case STATE_NEW_GAME:
              // New game from the title list: tick closes the menu and calls resetGame because
              // gameInProgress is false.
              if (selectedItem == STATE_NEW_GAME) {
                if (!gameState.gameOver)
                  NineteenFortyFive.trialFlag = true;

                exitPending = true;
                exitRequested = true;
              } else { // Select the exit option
                // Exit sets only exitPending, so after the closing animation tick destroys the
                // MIDlet.
                if (selectedItem == STATE_EXIT)
                  exitPending = true;
                else { // Select a sub menu
                  // Settings are loaded before the Options page is shown so it displays stored
                  // values.
                  if (selectedItem == STATE_OPTIONS) // Load game settings
                    Settings.load();
                  menuState = selectedItem;
                  selectedItem = STATE_NEW_GAME;
                }
              }

              // Clear restart confirmation
              confirmRestart = false;

              break;
            case STATE_OPTIONS: // Toggle the required option
              switch (selectedItem) {
                case 1:
                  // Difficulty can change only when no game is running; otherwise the "Game
                  // running!" box is shown for 24 ticks. Settings are saved in both cases.
                  if ((gameState.gameOver || !gameState.wasShown)
                      || gameState.allMissionsDone) {
                    if (Settings.hardMode)
                      Settings.hardMode = false;
                    else
                      Settings.hardMode = true;
                  } else {
                    gameRunningTimer = 24;
                  }

                  // Save the settings
                  Settings.save();
                  break;

                // Toggles gameState.soundOn, the value the "Visual detail" row displays, and
                // saves.
                case 2:
                  if (gameState.soundOn)
                    gameState.soundOn = false;
                  else
                    gameState.soundOn = true;

                  // Save the settings
                  Settings.save();
                  break;
              }

              break;
            // The first FIRE shows the reset warning; the second resets the table and returns to
            // it. LEFT cancels the warning.
            case STATE_HIGH_SCORES:
              // Reset or show high scores table
              if (showingScores) {
                showingScores = false;
                // Reset scoring
                ScoreTable.reset();
              } else {
                showingScores = true;
              }

              break;
            // The text pages only scroll; FIRE has no effect on them.
            case STATE_INSTRUCTIONS:
              break;

            case STATE_ABOUT:
              break;

            // Destroys the MIDlet at once, without the closing animation.
            case STATE_EXIT:
              midlet.destroyApp(true);
              break;
          }
      }
    }
  }

} // End of MenuCanvas's class
