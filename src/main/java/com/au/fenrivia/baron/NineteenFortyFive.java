/*
 * Starts the game as a MIDlet. The constructor reads the stored preference record through
 * OptionsStore, or creates it on first launch, and then builds a LoadingCanvas unless
 * activatedFlag is set. From startApp, the LoadingCanvas repaints itself a fixed number of times
 * and then calls startGame; when activated, startApp calls startGame directly. startGame builds
 * GameManager, MenuScreen and ActivationScreen, pushes bar widths into the canvas through
 * setLoadProgress and the static progressWidth, and on its first run chooses the first screen.
 * Later resumes only show gameCanvas again, and commandAction stores a high score typed into the
 * name form.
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
   
   /**
    * Static so startApp can show it again after a pause. It is null until startGame runs, so
    * pauseApp and destroyApp skip it until then.
    */
   public static GameManager gameCanvas = null;
   /**
    * Static and cleared by the first startGame. startApp uses it to tell the first start from a
    * resume after pauseApp.
    */
   private static boolean initialLaunch = true;
   public static boolean pausedFlag = false;
   
   public static ActivationScreen activation = null;
   public static Display display = null;

   public GameSettings settings = new GameSettings();
   public LoadingCanvas loadingCanvas;
   public SplashCanvas splashCanvas;
   public MenuScreen menuScreen;

   public static boolean gameStarted = false;

   public HighScores highScores = new HighScores();
   /**
    * Bar length read by LoadingCanvas.paint, which draws progressWidth - 2 pixels inside a 98
    * pixel track, so 10 draws 8 pixels and 100 fills the whole track.
    */
   public static int progressWidth = 10;
   
   public static final Command saveCommand = new Command("Save", Command.ITEM, 5);
   public Form highScoreForm = new Form("New High Score");
   /**
    * Name entry limited to 7 characters; commandAction reads it when saveCommand fires.
    */
   public TextField nameField = new TextField("Your name:", "", 7, TextField.INITIAL_CAPS_WORD);
   public Form activationForm = new Form("Activate Game");
   public TextField codeField = new TextField("Please enter code:", "", 20, TextField.NON_PREDICTIVE);
   public static final Command doneCommand = new Command("Done", Command.ITEM, 5);
   
   public RegistrationInfo registration = null;
   public String registrationName = null;
   public boolean hasNewRecord = false;
   /**
    * Together with hasNewRecord, decides whether LoadingCanvas draws the logo images and whether
    * startGame shows SplashCanvas first.
    */
   public boolean flagB = false;
   public boolean flagDo = false;
   public boolean activatedFlag = false;   
   private OptionsStore loader = null;

   public NineteenFortyFive() {
      reportFreeMemory();
      loader = new OptionsStore(this);
       
      //These preferences are stored as a record the first time the game is launched
      if (loader.getRecordCount() == 0) {	   
         // With no stored record yet, the values come from a fresh RegistrationInfo, appendRecord
         // writes them, and the registration reference is cleared once they are copied into the
         // fields.
         registration = new RegistrationInfo();
         registrationName = registration.getName();
         flagB = registration.readFlagB();
         hasNewRecord = registration.readHasNewRecord();
         flagDo = registration.readFlagDo();
         activatedFlag = registration.readActivatedFlag(); 
         loader.appendRecord();
         loader.close();
         loader = null;
         reportUsedMemory(1);
         registration = null;
      } else {
         // Otherwise loadRecords fills the fields from the stored record. Both branches close the
         // store and clear loader, which is not used again.
         loader.loadRecords();
         loader.close();
         loader = null;
         reportFreeMemory();
      }
      reportFreeMemory();
      reportUsedMemory(2);	  
      // loadingCanvas exists only when not activated, so every later use of it sits behind the same
      // isActivated check.
      if (!isActivated()) {
         loadingCanvas = new LoadingCanvas(this, this);
      } 
      display = Display.getDisplay(this);
      highScoreForm.append("Congratulations!\nYou just made a new high score!\n\n");
      highScoreForm.append(nameField);
      activationForm.append(codeField);
   }
   
   /**
    * The platform calls this on first start and after each resume. Only the first call leads to
    * startGame, either directly or through the loading canvas after its countdown.
    */
   public void startApp() {
      if(initialLaunch) {
         if (!isActivated()) {
            display.setCurrent(loadingCanvas);
         } else {
            startGame();
         }
      } else {
    	  display.setCurrent(gameCanvas);
      }
   }
   
   /**
    * Requests garbage collection twice and prints the free heap in bytes, so the logged figure is
    * taken after collection.
    */
   public void reportFreeMemory() {
      System.gc();
      Runtime.getRuntime().gc();
      System.out.print("Free Memory: " + Runtime.getRuntime().freeMemory());      
   }
   
   
   /**
    * GameManager is built first because MenuScreen and ActivationScreen both take it. When the
    * splash is showing, the bar moves to 20, 80 and 100 around these steps.
    */
   public void startGame() {
      reportFreeMemory();
      if (!isActivated()) {
         setLoadProgress(20);
      }
      gameCanvas = new GameManager(display, this, settings);
      if (!isActivated()) {
         setLoadProgress(80);
      }
      reportFreeMemory();
      menuScreen = new MenuScreen(gameCanvas, this);      
      activation = new ActivationScreen(this, gameCanvas);      
      if (!isActivated()) {
         setLoadProgress(100);
      }	  
	  // Only the first call loads settings, checks activation and chooses the first screen.
	  // loadSettings runs before applySettings, with the trial and activation-code calls in
	  // between.
	  if (initialLaunch) {
		 initialLaunch = false;         
		 settings.loadSettings();
            // An activated ActivationScreen clears MenuScreen's static showSplash before any screen
            // is shown.
            if (activation.isActivated()) {            
               System.out.println("Activated");
               MenuScreen.showSplash = false; 
            }
         activation.useTrial();
         activation.getActivationCode();
         settings.applySettings();

         // With neither flagB nor a new record, the game thread starts and gameCanvas is shown.
         // Otherwise SplashCanvas is made current and runs its own thread.
         if ( (!isFlagB() && !isNewRecord()) ) {
            gameCanvas.startThread();
            display.setCurrent(gameCanvas);
            reportFreeMemory();
         } else {
            splashCanvas = new SplashCanvas(this, gameCanvas);
            display.setCurrent(splashCanvas);
            splashCanvas.startThread();
         }
	        
		 // The loading canvas is no longer current here, so its images are released and the
		 // reference cleared.
		 if (!isActivated()) {
            loadingCanvas.releaseImages();
            loadingCanvas = null;
		 }
		 reportFreeMemory();
	  }
   }
   
   /**
    * Prints heap in use (total minus free), tagged with x to tell call sites apart: 1 after the
    * first-launch record write, 2 at the end of the constructor.
    */
   public void reportUsedMemory(int x) {
      Runtime rt = Runtime.getRuntime();
      System.out.println("Used Memory #" + x + ": " + (rt.totalMemory() - rt.freeMemory()));      
   }
   
   /**
    * Only marks the game paused. startApp later shows gameCanvas again because initialLaunch is
    * false by then.
    */
   public void pauseApp() {
      if (gameCanvas != null) gameCanvas.paused = true;
   }
   
   public void destroyApp(boolean unconditional) {
      if (gameCanvas != null) gameCanvas.stopThread();
      notifyDestroyed();
   }
   
   /**
    * Updates the shared width and repaints the splash at once. It needs loadingCanvas, so callers
    * invoke it only when not activated.
    */
   public void setLoadProgress(int width) {
      progressWidth = width;
      loadingCanvas.updateProgress();
   }   

   public boolean isFlagB() {
      return flagB;
   }

   public boolean isNewRecord() {
      return hasNewRecord;
   }

   public boolean isFlagDo() {
      return flagDo;
   }

   public boolean isActivated(){
      return activatedFlag;   
   }

   public String getRegistrationName(){
      return registrationName;
   }   
   
   /**
    * Only saveCommand is handled: the name, final score and accuracy go to HighScores, MenuScreen
    * opens on page 3 (High Scores) and the game canvas is shown again.
    */
   public void commandAction(Command c, Displayable s) {
      if (c == saveCommand) {
			  highScores.addHighScore(nameField.getString(), gameCanvas.finalScore, gameCanvas.accuracyPercent);
			  menuScreen.screenState = 3;
			  display.setCurrent(gameCanvas);
      }	   
   } 
   
   /**
    * Each paint decrements countdown from 5 and requests another repaint, so the sixth paint calls
    * startGame. The started flag keeps it from running twice.
    */
   private static class LoadingCanvas extends Canvas {
   
	  Image logoImage;
	  Image logoTextImage;
	  Image logoSubtitleImage;	
	  int countdown = 5;
	  NineteenFortyFive game = null;
	  boolean started = false;
	  int barRed = 255;
	  int barGreen = 255; 
	  int barBlue = 255;
	  private final NineteenFortyFive outer;
   
      public LoadingCanvas(NineteenFortyFive m, NineteenFortyFive game) {
		 this.outer = m;
		 this.game = game;
         // Class.forName probes for the MIDP 2 game package. Full screen mode is set only when it
         // is found; otherwise the exception is printed and the canvas keeps its normal mode.
         try {
            Class.forName("javax.microedition.lcdui.game.LayerManager");
            setFullScreenMode(true);          
         } catch (Exception e) {
		    e.printStackTrace();
         }
         // The images are loaded under the same flagB or new-record test that paint uses before
         // drawing them.
         if (this.game.isFlagB() || this.game.isNewRecord()) {
            try {
               logoImage = Image.createImage("/logo.png");
               logoTextImage = Image.createImage("/logoText.png");
               logoSubtitleImage = Image.createImage("/logoText2.png");			
            } catch(Exception e) {
               System.out.println("StartupImage/cost - Exception:"+e.getMessage());
            }      
         }
      }
   
      public void paint(Graphics g) {
        g.setColor(255,255,255);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (game.isFlagB() || game.isNewRecord()) {
           g.drawImage(logoImage, getWidth()/2, getHeight()/2 + 15, Graphics.VCENTER | Graphics.HCENTER);      
           // The logo text is bottom-anchored at the logo's top edge, and the subtitle 7 pixels
           // lower.
           g.drawImage(logoTextImage, getWidth()/2, getHeight()/2 - logoImage.getHeight()/2, Graphics.BOTTOM | Graphics.HCENTER);
           g.drawImage(logoSubtitleImage, getWidth()/2, getHeight()/2 - logoImage.getHeight()/2 + 7, Graphics.BOTTOM | Graphics.HCENTER); 
        }
	    // A black 100x7 frame near the bottom, a white 98x5 track inside it, then the fill in the
	    // current bar colour.
	    g.setColor(0, 0, 0);
        g.fillRect(getWidth()/2 - 50, getHeight() - 20, 100, 7);
        g.setColor(255, 255, 255);             
        g.fillRect(getWidth()/2 - 49, getHeight() - 19, 98, 5);
        g.setColor(barRed, barGreen, barBlue);   
		g.fillRect(getWidth()/2 - 49, getHeight() - 19, (progressWidth - 2), 5);
		// Repaint a few times before the game itself is loaded
		if((countdown == 0)&&(!started)) {		   
           started = true;
           outer.startGame();
        } else {
		   if (!started) {
              countdown--;
              repaint();
		   }
        }      
      }

      protected void releaseImages() {
         logoImage = null;
		 logoTextImage = null;
		 logoSubtitleImage = null;
         System.gc();
      }
   
	  /**
	   * Picks a colour from progressWidth / 10 and repaints synchronously with serviceRepaints, so
	   * the bar changes while startGame is still working.
	   */
	  public void updateProgress() {
	     setBarColor(progressWidth/10);
	     repaint();
	     serviceRepaints();
	  }
      
      /**
       * Only 2, 4, 6, 8 and 9 change the colour; other values keep the previous one. The widths
       * 20, 80 and 100 give 2, 8 and 10, so at 100 the bar keeps the colour set at 80.
       */
      private void setBarColor(int i) {
      	 switch (i) {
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
			   barRed = 0;              
			   barGreen = 0; 
			   barBlue = 255; 		
			   break;		
			}	
      }      
   }        
}
