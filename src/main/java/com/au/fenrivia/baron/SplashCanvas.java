package com.au.fenrivia.baron;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas implements Runnable {
	NineteenFortyFive app=null;
	Displayable nextScreen = null;
	Thread thread; //thread to run the animation
	Image logo; //the image holding the logo
	private int logoX,logoY; //the position to draw it
	private int spriteX=-1000,spriteY=-1000; //the spriteX, spriteY values to display pixels for the animation
	private int frameDelay=0;
	
	public static final int STATE_LOGO =-2;
	public static final int STATE_BLANK = -1;
	public static final int STATE_WIPE_0 = 0; //Phase 0: 5x6 clip window
	public static final int STATE_WIPE_1 = 1; //Phase 1: 17x1 clip window
	public static final int STATE_WIPE_2 = 2; //Phase 2: 6x1 clip window
	public static final int STATE_WIPE_3 = 3; //Phase 3: 30x1 clip window
	public static final int STATE_FULL = 4; //Phase 4: With screen full [at the end of everything]
	
	public int phase = STATE_BLANK;
	boolean skipped=false;
	
	public SplashCanvas(NineteenFortyFive app, Displayable nextScreen) {
		try{
		    Class.forName("javax.microedition.lcdui.game.LayerManager"); 
		    this.setFullScreenMode(true);
		}catch(Exception exc){}
		
		this.app = app;
		this.nextScreen = nextScreen;

		try
		{
			logo = Image.createImage("/logo2.png");
		}
		catch (Exception e)
		{
			System.out.println("error creating logo image");
		}
		//centre logo
		logoY = this.getHeight()/2-logo.getHeight()/2;
		logoX = this.getWidth()/2-logo.getWidth()/2;
		
	}
	
	public void run() {
		//If app unlocked, do the fancy animation.
		//Otherwise, just sleep for a second and show the splash screen
		if (app.isFlagB() || app.isNewRecord())
		{
			
		
			frameDelay = 1;
			sleepAndRepaint();  //phase -1
		    phase++; //now phase 0
		    frameDelay = 3;
		    spriteX=0;
		    spriteY=-2;
		    sleepAndRepaint();
		    //move the clip right
		    for (int i=0;i<11;i++) {
		    	spriteX+=5;
		    	sleepAndRepaint();
		    }
		    //move the clip down
		    for (int i=0;i<13;i++) {
		    	spriteY+=5;
		    	sleepAndRepaint();
		    }
		    //move the clip left
		    for (int i=0;i<11;i++) {
		    	spriteX-=5;
		    	sleepAndRepaint();
		    }
		    //move the clip up
		    for (int i=0;i<13;i++) {
		    	spriteY-=5;
		    	sleepAndRepaint();
		    }
		   
		    phase++; //now phase 1
		    frameDelay=10;
		    //sweep the clip downwards
		    spriteX=12;
		    spriteY=11;
		    for (int i=0;i<31;i++) {
		    	spriteY++;
		    	sleepAndRepaint();
		    }
		    
		    phase++; //now phase 2
		    
		    spriteX=27;
		    spriteY=7;
		    sleepAndRepaint();
		    spriteX=30;
		    spriteY=8;
		    sleepAndRepaint();
		    spriteX=34;
		    spriteY=9;
		    sleepAndRepaint();
		    spriteX=35;
		    spriteY=10;
		    sleepAndRepaint();
		    spriteX=36;
		    spriteY=11;
		    sleepAndRepaint();
		    spriteX=37;
		    spriteY=12;
		    sleepAndRepaint();
		    spriteX=37;
		    spriteY=12;
		    sleepAndRepaint();
		    spriteX=37;
		    spriteY=13;
		    sleepAndRepaint();
		    spriteX=37;
		    spriteY=14;
		    sleepAndRepaint();
		    spriteX=37;
		    spriteY=15;
		    sleepAndRepaint();
		    spriteX=37;
		    spriteY=16;
		    sleepAndRepaint();
		    spriteX=37;
		    spriteY=17;
		    sleepAndRepaint();
		    spriteX=36;
		    spriteY=18;
		    sleepAndRepaint();
		    spriteX=36;
		    spriteY=19;
		    sleepAndRepaint();
		    spriteX=35;
		    spriteY=20;
		    sleepAndRepaint();
		    spriteX=33;
		    spriteY=21;
		    sleepAndRepaint();
		    spriteX=32;
		    spriteY=22;
		    sleepAndRepaint();
		    spriteX=29;
		    spriteY=23;
		    sleepAndRepaint();
		    spriteX=29;
		    spriteY=24;
		    sleepAndRepaint();
		    spriteX=32;
		    spriteY=25;
		    sleepAndRepaint();
		    spriteX=34;
		    spriteY=26;
		    sleepAndRepaint();
		    spriteX=35;
		    spriteY=27;
		    sleepAndRepaint();
		    spriteX=36;
		    spriteY=28;
		    sleepAndRepaint();
		    spriteX=37;
		    spriteY=29;
		    sleepAndRepaint();
		    spriteX=37;
		    spriteY=30;
		    sleepAndRepaint();
		    spriteX=37;
		    spriteY=31;
		    sleepAndRepaint();
		    spriteX=37;
		    spriteY=32;
		    sleepAndRepaint();
		    spriteX=37;
		    spriteY=33;
		    sleepAndRepaint();
		    spriteX=36;
		    spriteY=34;
		    sleepAndRepaint();
		    spriteX=36;
		    spriteY=35;
		    sleepAndRepaint();
		    spriteX=35;
		    spriteY=36;
		    sleepAndRepaint();
		    spriteX=35;
		    spriteY=37;
		    sleepAndRepaint();
		    spriteX=34;
		    spriteY=38;
		    sleepAndRepaint();
		    spriteX=33;
		    spriteY=39;
		    sleepAndRepaint();
		    spriteX=32;
		    spriteY=40;
		    sleepAndRepaint();
		    spriteX=30;
		    spriteY=41;
		    sleepAndRepaint();
		    spriteX=29;
		    spriteY=42;
		    sleepAndRepaint();
		    spriteX=27;
		    spriteY=43;
		    sleepAndRepaint();
		    
		    spriteX=25;
		    spriteY=44;
		    sleepAndRepaint();
		    spriteX=23;
		    spriteY=45;
		    sleepAndRepaint();
		    spriteX=20;
		    spriteY=46;
		    sleepAndRepaint();
		    spriteX=18;
		    spriteY=47;
		    sleepAndRepaint();
		    
		    phase++; //now phase 3
		    //sweep the wide clip downwards
		    spriteX=22;
		    spriteY=5;
		    for (int i=0;i<43;i++) {
		    	spriteY++;
		    	sleepAndRepaint();
		    }
		    
		    //hold the last frame
		    frameDelay = 400;
		    sleepAndRepaint();
		    
			phase++; //now phase 4
		    sleepAndRepaint(); //draw the full logo
		} else {
			phase = STATE_LOGO;
			sleepAndRepaint();
			//Garbage collect here so that it happens in splash rather than just before
			//main menu appears.
			System.gc();
		}
	    
	    
	    try {
	    	Thread.sleep(1000);
	    	} catch (Exception e) {}
	    //display the main menu
	    app.gameCanvas.menuMode=true;
	    //start main game canvas's thread.
	    app.gameCanvas.startThread();
	    app.display.setCurrent(nextScreen);
	}
	  
	    

	private void sleepAndRepaint() {
	    try {
			Thread.sleep(frameDelay);
	    }catch (Exception e) {
	    	System.out.println("draw exception");
	    }
	    repaint();
	    serviceRepaints();
	    
	}
	
	public void startThread() {
		thread = new Thread(this);
		thread.start();
	}

    
	public void paint(Graphics g) {
		if (!skipped) {
			//draw logo using appropriate clip, depending on state of animation
			switch (phase) {
				case STATE_BLANK:
					g.setColor(0xffffff);
					g.fillRect(0,0,this.getWidth(),this.getHeight());
					g.setColor(0);
					//draw text
					g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_SMALL));
					g.drawString("www.studio.example", this.getWidth()/2, logoY+logo.getHeight()+5, Graphics.TOP | Graphics.HCENTER);
					return;
				case STATE_LOGO:
				//draw logo normally with the text beneath it
				g.drawImage(logo,logoX,logoY,Graphics.TOP | Graphics.LEFT);
				g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_SMALL));
				g.drawString("www.studio.example", this.getWidth()/2, logoY+logo.getHeight()+5, Graphics.TOP | Graphics.HCENTER);
				
				break;
				case STATE_WIPE_0:
					g.setClip(spriteX+logoX,spriteY+logoY,5,6);
					break;
				case STATE_WIPE_1:
					g.setClip(spriteX+logoX,spriteY+logoY,17,1);
					break;
					
				case STATE_WIPE_2:
					g.setClip(spriteX+logoX,spriteY+logoY,6,1);
					break;
				case STATE_WIPE_3:
					g.setClip(spriteX+logoX,spriteY+logoY,30,1);
					break;
				case STATE_FULL:
					g.setClip(0,0,this.getWidth(),this.getHeight());
					break;
			}
		} else g.setClip(0,0,this.getWidth(),this.getHeight());
		//if skipped, show normal logo
		g.drawImage(logo, logoX, logoY, Graphics.LEFT | Graphics.TOP );
		g.setColor(0xff0000);
	}
	
	public void keyPressed(int key) {
		//on any keypress, show the whole logo
		skipped=true;//force to be finished
		this.repaint();
	}

	

	
}
