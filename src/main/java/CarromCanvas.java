/*
 * Drives a MIDP carrom game on a Nokia full-screen canvas: one byte, screen, picks what paint
 * draws, how keys are handled and what each pass of run does. run is queued with the display's
 * callSerially and queues itself again after each pass while running is set and paused is clear.
 * Screen 1 builds the managers, images and fonts, then the splash runs, then a license check leads
 * to the main menu or the demo-expired screen. keyPressed maps key codes and game actions,
 * forwards play keys to the game manager, and passes menu keys to handleKey and the shared
 * MainMenu. Menu choices move between the settings, help, scores, about, exit and name-entry
 * screens.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class CarromCanvas extends FullCanvas implements Runnable
{
  public static int           debugLevel          = 0xF;
  /**
   * Current screen id read by paint, keyPressed, handleKey and run: 1 loading, 25 splash, 3 splash
   * image, 2 main menu, 5 play, 6 settings, 7 help, 10 player count, 11 scores, 12 to 14 and 20 to
   * 21 help pages, 15 about, 16 exit, 17 name entry, 18 demo expired, 19 exit.
   */
  public static byte          screen;
  public Image                titleImage, background, logoImage, brandImage,
  downArrowImage;
  Image                       splashImage, leftArrowImage, queenCoinImage;
  Image                       arrowUp, arrowDown, arrowRight, arrowLeft;
  /**
   * Arrow state for long help pages: 2 draws both arrows, 3 (at the bottom) only the up arrow, and
   * 0 or 4 (at the top) only the down arrow.
   */
  private byte                scrollState;

  /**
   * Milliseconds the constructor's 30000-step counting loop took.
   */
  private int loadTime;
  public static Font          titleFont, menuFont, textFont;

 /**
  * Palette indexed by the drawing code, for example 0 and 1 for the loading bar's fill and track,
  * 7 for white text and 9 for black.
  */
 public static final int[]   colors             =
                                                 { 0xff2222, 0x00ff00,
   0x4444ff, 0xff00ff, 0xffff00, 0x00ffff, 0xff8844, 0xffffff, 0x888888,
  0x000000, 0x84646c, 0xfcbf25, 0x70bc1f, 0xfbaf5d, 0x800040, 0xfff200,
 0x652000, 0x666666, 0x999999, 0xcccccc, 0x2e3192, 0xb31905, 0x669900, 0xf41d1d, };

    /**
     * While true, name entry starts from "PLY" or "PL2" instead of the stored names. It is cleared
     * once a name is confirmed.
     */
    public static boolean       usingDefaultNames   = false;

  /**
   * Main menu without a saved game. handleKey adds one to any selection above 0 so these indexes
   * line up with the seven-entry menus.
   */
  public static final String[]  mainMenuItems       =
                                                    { "New game", "Options",
												        "Help",
    									       "Scores", "About", "Exit" 
    									                   };
  /**
   * Menu shown after leaving a running game with the back key; currentMenu is set to it so that
   * sub-screens return here.
   */
  public static final String[]  continueMenuItems   =
                                                    { "Continue", "New Game",
           "Options", "Help", "Scores", "About", "Exit" };
  /**
   * Seven-entry menu used when the game is paused but not in progress here: index 1 restores the
   * saved game.
   */
  public static final String[]  restoreMenuItems   =
                                                    { "New game", "Restore",
           "Options", "Help", "Scores", "About", "Exit" };

  /**
   * Settings entries. handleKey's screen-6 cases 0 to 4 follow this order, and handleNameKey reads
   * index 2 as the player name and any other index as the opponent.
   */
  public static final String[]  settingsItems       =
                                                    { "Sound ", "BackLight",
				 "Player Name", "Opponent Name", "Back"};

  /**
   * Menu that settings, help and player-count screens restore when they return to screen 2.
   */
  String[]                      currentMenu;
  
  public static final String[]  yesNoItems          =
                                                    { "Yes", "No" };

  public static final String[]  helpItems          =
                                                    { "Objective", "Controls",
        "Rules", "Back" };

  public static final String[]  playItems          =
                                                    { "Single Player", "Two Player",
        "Back" };

  CarromMIDlet                midlet;
  CarromManager                  game;
  SplashScreen                splash;
  MainMenu                    menu;

  /**
   * Canvas size, read once in the constructor and shared statically with the drawing code.
   */
  public static int           screenWidth, screenHeight, shiftX, shiftY;
  /**
   * Counter stepped by tick, wrapping 0, 1, 2.
   */
  int                         frame;
  /**
   * Written on each return to a menu (values 0 to 5) to record which screen was left.
   */
  byte menuMode;

   public boolean              paused              = false;
   /**
    * Set by showNotify when the canvas reappears during play, so the next paint can replay one
    * neutral key into the game.
    */
   public boolean              redrawOnResume;
   /**
    * running gates the self-rescheduling in run and is cleared just before exit. restoreSaved is
    * set when a game starts or is restored, and makes the Scores entry reload rows from storage.
    */
   boolean                       running, restoreSaved =false;
   /**
    * keyHeld is true between a repeat event and the next release. gameInProgress is set when the
    * player backs out of a game to the menu.
    */
   public boolean keyHeld, gameInProgress;
  /**
   * Score table rows. Each row holds a board number at index 0, two point values at 1 and 2, and a
   * winner code at 3.
   */
  private byte[][]            scoreRows;

  /**
   * Milliseconds the splash keeps running after its sliding phase starts, before screen 3 is
   * shown.
   */
  private final static int    SPLASH_LENGTH       = 1500;

  long                        currentTime, lastTime;
  /**
   * scp is the first score row drawn and scoreExtra the number of rows added past the first eight.
   * handleKey keeps both between 0 and rows minus 8.
   */
  int                         elapsedTotal, lastFrameTime, scp, scoreExtra;

  /**
   * Y position of the first help line. 38 is the top of the clipped text area; scrolling down
   * makes it smaller.
   */
  private int                 scrollY             = 38;

  /**
   * instructionMode is set while the controls page is painted, so left and right stay page-turn
   * keys. instructionsShown keeps the name-entry tip visible until a select key is pressed.
   */
  private boolean              instructionMode, instructionsShown;

// constructor for the canvas
 public CarromCanvas(CarromMIDlet midlet)
  {
    int[] offsets = { 0, 10, 20, 30, 41, 50, 59, 70, 81, 87, 96, 107, 116, 129, 140, 152, 162, 174, 186, 196, 205, 216,
            226, 241, 251, 262, 271, 280, 289, 297, 306, 315, 321, 330, 339, 342, 348, 358, 361, 376, 385, 394, 403,
            412, 419, 427, 434, 443, 452, 465, 474, 483, 491, 770, 774 };
    Runtime.getRuntime();
    // Until a name is entered, name entry starts from the built-in default labels.
    usingDefaultNames = true;
    this.midlet = midlet;
    
     // The loop only counts, so its elapsed time gives a rough speed figure for the device.
     menuMode=0;
     // rough measurement of the device speed
     long t = System.currentTimeMillis();
		int cnt = 0;
		for (int i = 0; i < 30000; i++) {
			cnt++;}
		if (cnt > 0) {
			loadTime = (int)(System.currentTimeMillis() - t);
	
		}
	
    // Size is taken once; everything drawn later uses these static values.
    screenWidth = getWidth();
    screenHeight = getHeight();

    running = true;
    // Screen 1 makes the first run pass do the loading work while paint shows the progress bar.
    screen = 1;

    // One MainMenu instance is reused for every menu screen. Its entries and count are replaced
    // through setOptions and setPlayerCount on each switch.
    menu = new MainMenu(this, mainMenuItems.length, screenWidth, screenHeight);
    menu.setSize((byte) 2);
    menu.setOptions(mainMenuItems);
    menu.setEvenColor(0xfef7a6);
    menu.setOddColor(0xfef7a6);
    menu.setHighlightColor(0xffd72c);
    menu.setLabelVisible(true);
  
    // Shown on the About screen. getAppProperty reads the value from the JAD or manifest.
    version=midlet.getAppProperty("MIDlet-Version");
    

  }

  /**
   * Called automatically by J2ME whenever the application must draw itself.
   * 
   * @param g
   *            the canvas' Graphics instance.
   */
  public final void paint(Graphics g)
  {   try{
    // Each case draws one screen. The outer catch discards any exception so one bad frame does not
    // end painting.
    switch (screen)
    {
    // Loading bar, driven by loadProgress while run builds everything on screen 1.
    case 1:

      try{
      drawLoading(g);
      }
      catch(Exception e)
      {
    	  System.out.println("Exception in IN LOAder ");
      }
    
      break;

    // Menu is drawn only after loadImages has set the background, so early repaints draw nothing.
    case 2:

        if(background != null){
    	try{
         menu.paint(g); 
        } 
        catch(Exception e){   	
    }  		
   	}
   
    break;

    // Splash image over the menu background, centred horizontally 4 pixels from the top.
    case 3:
    	try{

          	  g.drawImage(background, 0, 0,	Graphics.TOP | Graphics.LEFT);

    		g.drawImage(splashImage,screenWidth/2,4, Graphics.TOP|Graphics.HCENTER);	
    	
    	}
    	catch(Exception e)
    	{
    		System.out.println("Exception in splash screen  ");
    	}
      break;

    // Play screen: a plain fill, then the game manager draws the board over it.
    case 5:
      // background
      g.setColor(0xfef183);
      g.fillRect(0, 0, screenWidth, screenHeight);
      try {
      // showNotify sets this flag after the canvas was hidden. keyPressed(0, 0) runs once before
      // painting, and the flag is cleared so it does not repeat every frame.
      if(game._shotState==2 && redrawOnResume)
      {
    	   game.keyPressed(0, 0);
    	   redrawOnResume=false;
      }
       game.paint(g);
      }
      catch(Exception e)
      {}
      break;

    // Settings shares the menu drawing with the help list.
    case 6:
    	 
    case 7:
   	  menu.paint(g);
      break;

    case 10:
      menu.paint(g);
      break;

    case 11:
  	
        drawScores(g);

      break;

    // Help page texts are built on each paint and drawn by drawTextPanel with anchor 20, which is
    // Graphics.TOP | Graphics.LEFT (16 + 4).
    case 12:
    	String[] local2={ "Carrom is a classical", "board game played ", "computer vs. user or",
        "user vs. user. The ", "principles of carrom",
        "are very similar to ","pool, snooker or ","billiards(without the",
        "cues).The objective ", "of carrom is that a ","player should pocket",
        "all his coins before","the opponent pockets ",
        "his coins using skills,", "determination and a ","little bit of luck.",
          };
      drawTextPanel(g,local2,20);
      
      break;

    // Controls page 1. It sets instructionMode so keyPressed keeps left and right as paging keys.
    case 13:
    	String[] local3={ "SET STRIKER","POSITION:","At the beginning of ",
    			"board, press keys 1 ","or 3 to rotate coins",
    			"in anti-clockwise or","clockwise direction. ",
    			"When the player’s ","turn comes, press ","keys 4 or 6 to  ",
    			"adjust the position","of striker on the ","baseline. Press key",
    			"5 to fix the position","of striker on base","line."};
    	
    	instructionMode=true;
        drawTextPanel(g,local3,20);
      break;
      
    
    case 14:
    	String[] local4={"To win the game, ","players need to play ","boards till maximum ", 
        		"winning points are ","achieved. The player",
        		"who makes 29 points ","is declared as winner.",
        		"In case of tie, an ", "extra board is played.","Any single coin other",
        		"than Queen, when ","pocketed will count ", "a single point. ",
        		"Queen will count","five points."};
        drawTextPanel(g,local4,20);
      break;
      
    
    // About page. The logo and crest images load only when first drawn and are dropped again by
    // handleKey when leaving.
    case 15:
    
    	g.drawImage(background, 0, 0, 0);
    	   
        // The brand image is placed right after the logo, so the logo must exist first.
        if (logoImage == null)
       	 logoImage = Image.createImage("/logo_s.png");
         if (brandImage == null)
         	brandImage = Image.createImage("/blazon_s.png");
      

    	g.drawImage(logoImage, 0,19, 0);
    	g.drawImage(brandImage, logoImage.getWidth(),30, 0);

    	
    	
        // Two-pixel-spaced horizontal and vertical lines give the panel its textured overlay. The
        // lines span a fixed 176 by 208 area.
        g.setColor(0xffe05a);
        for (int i = 0; i < screenHeight; i += 2)
        {
          g.drawLine(i, 0, i, 208);
          g.drawLine(0, i, 176, i);
        }
        
        g.setColor(0x734700);
        g.fillRect(0, 0, screenWidth, 18);
    	g.setColor(0xffe77e);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_SMALL));
    	g.drawString("ABOUT", screenWidth/3-5+12+3, 5, 0);
        g.setFont(Font.getFont(
                Font.FACE_PROPORTIONAL,
                Font.STYLE_BOLD,
                Font.SIZE_MEDIUM ));
        g.setColor(0x000000);
    	g.drawString("CARROM", screenWidth/2-5,screenHeight/2-30, Graphics.TOP  | Graphics.HCENTER );
    	
    	g.drawString("Version : "+version, screenWidth/2-5,screenHeight/2+3, Graphics.TOP  | Graphics.HCENTER );
    	
    	g.setFont(Font.getFont(
                Font.FACE_PROPORTIONAL,
                Font.STYLE_BOLD,
                Font.SIZE_SMALL ));
     
    	g.drawString("Example Studio", screenWidth/2,screenHeight/2+37,Graphics.TOP | Graphics.HCENTER);
    	g.drawString("www.studio.example", screenWidth/2,screenHeight/2+67,Graphics.TOP | Graphics.HCENTER);
        break;
    
    // Exit confirmation; handleKey's case 16 acts on Yes or back.
    case 16:
    	drawExitDialog(g);
        break;
        
    // Name entry first shows a how-to panel. Once a select key clears instructionsShown, the
    // letter grid is drawn instead.
    case 17:
    	if (instructionsShown)
    	{
      	 int x = screenWidth/ 2;
         int y = screenHeight/ 4;
         g.drawImage(background, 0, 0, 0);
    		
    		g.setColor(colors[7]);
    		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
    				Font.SIZE_SMALL));
    		g.setColor(0x916f37);
    		// Panel is half the screen high, starting a quarter of the way down, with a one-pixel
    		// border drawn one pixel inside.
    		g.fillRect(6, y, screenWidth-20, screenHeight/2);
    		g.setColor(colors[11]);
    		g.drawRect(6, y,screenWidth-21, screenHeight/2-1);
    	
    		g.setColor(colors[7]);
    		  g.drawString("To write name select", x-4,y+8+0,Graphics.TOP | Graphics.HCENTER);
    		  g.drawString("letters by arrow",x-4,y+8+14,Graphics.TOP | Graphics.HCENTER);
    		  g.drawString("keys and Press 5 to",x-4,y+8+28,Graphics.TOP | Graphics.HCENTER);
    		  g.drawString("confirm", x-4,y+8+42,Graphics.TOP | Graphics.HCENTER);
    		  g.drawString("Press 5/OK", x-4,y+12+56,Graphics.TOP | Graphics.HCENTER);
    		  g.drawString("to Continue.", x-4,y+12+70,Graphics.TOP | Graphics.HCENTER);

          }
    	else
       		 drawNameEntry(g);
        break;
        
    // Demo-expired notice; run moves on from screen 18 after 3000 ms.
    case 18:
    	String[] local6={"This was the Demo","version of Carrom and","your version has been","expired."};
    	drawHelpText(g,local6);
    	break;
   
    // Controls page 2, reached by paging right from page 1.
    case 20:
   	 
	    String[] local7={ "SET STRIKING ANGLE:","After fixing striker","position, press keys",
	    				  "4 or 6 to fix the ", "angle with which", 
	    				   "the player can strike","the striker. Press ",
	    				    "key 5 to fix the ","striking angle. Press",
	    				    "key * to cancel this","angle and to reset ","position of striker."
	    				    
	    					};
		drawTextPanel(g,local7,20);
		break;
		
	    // Controls page 3, the last page; it has only a left arrow.
	    case 21:
		   	 
		    String[] local8={   "SET POWER OF ", "STROKE: ", 
		    				 "Power meter will ", "appear on left side of",
		    				"board, once the angle","of striker is fixed",
		    				 "Press key 5 to ", "trigger the striker"
		    				, "with selected power. ", "The striker will ",
		    				  "move in the ", "selected direction."
		    				, "Press key * to ","cancel the shot and", "reset the position",
		    						"of striker."
		    					};
			drawTextPanel(g,local8,20);
			break;
			
    // Splash animation drawn by the SplashScreen created at the end of loading.
    case 25:
    	try{
    		splash.paint(g);
    	}
    	catch (Exception e){
          }
    	
    	break;
   
    default:
    	break;
    	
    }}catch(Exception e)
        {
        } 
  }

  /**
   * Input handler for game states which are a mix of menu and gameplay states.
   * The select key arrives here as 8.
   */
  private final void handleKey (int k, int g)
  {
    // Menu and help key handling. keyPressed has already mapped select keys to 8, and k -7 is used
    // as Back.
    switch (screen)
    {
    // Main, continue or restore menu.
    case 2:
      // menu screen
      if (k==8)
      {
        int i = menu.getSelected();
         // With the game not paused the six-entry main menu is showing, so selections past 0 shift
         // up by one. This matches the seven-entry menus. Example: "Options" at index 1 becomes
         // case 2, the same case as "Options" at index 2 in the restore menu.
         if (!game.paused
             && i > 0)
         {
        	 i++;
        	 currentMenu=mainMenuItems;
         }


        // Cases after the shift: 0 new game or continue, 1 new game or restore, 2 options, 3 help,
        // 4 scores, 5 about, 6 exit.
        switch (i)
        {
        // With a game in progress, index 0 is "Continue": images are reloaded and play resumes.
        // Otherwise it opens the player-count menu.
        case 0:
          // start
          if (gameInProgress)
          {
              screen = 5;
   
              game.releaseImages();
              game.loadImages();
              game.paused=false;
            }
          else
          {
        	screen = 10;
            menuMode = 0;
            menu.setPlayerCount(playItems.length);
           	menu.setOptions(playItems);          
            if (game.paused)
          	    currentMenu=restoreMenuItems;
            else
            	currentMenu=mainMenuItems;
          }
          break;
          

        // With a game in progress, index 1 is "New Game". Otherwise, with the game paused, it is
        // "Restore". With neither, the shift makes it unreachable except through the settings
        // branch.
        case 1:
          if (gameInProgress)
          {
        	screen = 10;
            menuMode = 0;
            menu.setPlayerCount(playItems.length);
            menu.setOptions(playItems);
           
          }
          else
          {
        	  if (!game.paused)
        	  {
        		  screen = 6;
            	  menuMode = 0;
                  menu.setPlayerCount(settingsItems.length);
            	  menu.setOptions(settingsItems);
            	    currentMenu=mainMenuItems;
        	  }
        	  else
        	  {
                  // restore the saved game
                  screen = 5;
                  // Restoring: images are reloaded, the end-of-game flag cleared, and temporary
                  // scores rebuilt from storage before labels are laid out.
                  game.releaseImages();
                  game.loadImages();

            	  game.paused= false;
            	  game._endGame = false;
            	  restoreSaved = true;
          		  RmsManager.deleteTempScores();
       			  RmsManager.stageScores();
       			  System.out.println("Setting positions for restore case");
       			  game.layoutLabels();
        	  }
          }
          
          break;

        case 2:
          screen = 6;
          menuMode=0;
          menu.setPlayerCount(settingsItems.length);
        	menu.setOptions(settingsItems);
          break;

        case 3 :// help

          screen = 7;
          menuMode=0;
          menu.setPlayerCount(helpItems.length);
          menu.setOptions(helpItems);
          break;

        // Scores: rows are reloaded from storage only after a game started or restored in this
        // session. A null result becomes an empty table, so drawScores shows "No scores".
        case 4:
          //score
          if (restoreSaved)
          {
        	  scoreRows = RmsManager.readScores();
          }
          if (scoreRows == null)
        	  scoreRows = new byte[0][];
          screen = 11;
          // Scrolling restarts at the first row each time the table is opened.
          scp = 0;
          scoreExtra=0;
          break;
          
        case 5:
        	screen = 15;
        	
               break;
        case 6:
        	screen = 16;
        	   break;

        default:
          break;
        }
      }

      break;

    // Settings menu. Back returns to the menu in currentMenu, with menuMode recording which one.
    case 6:
      if (k==-7)
       {
        screen = 2;
        
        {
        // menuMode becomes 1 with no game at all, 2 when a game is paused or in progress.
        if(!gameInProgress)
          {
          menuMode=1;
          if (game.paused)
            menuMode=2;
        }
        else
          menuMode=2;
        }

        menu.setPlayerCount(currentMenu.length);
        menu.setOptions(currentMenu);
        break;
      }if (k==8)
      
      switch (menu.getSelected())
      {
      // Sound toggle is saved at once. The two icon references are swapped so the menu row shows
      // the new state.
      case 0:
        // sound
        SoundManager.soundEnabled=!SoundManager.soundEnabled;
        RmsManager.saveOptions();
        Image temp= menu.soundOffIcon ;
        menu.soundOffIcon= menu.soundIcons[0];
       	
        menu.soundIcons[0]=temp;
        break;
        
      // Backlight toggle. DeviceControl.setLights(0, level) sets the display light to 100 or 0,
      // and the row's icon follows.
      case 1:
          // BackLight
          	if(SoundManager.backlightEnabled==false)
              {
            	  
              
              	SoundManager.backlightEnabled=true;
              	 DeviceControl.setLights(0, 100);
              	menu.soundIcons[1] = menu.soundOnDisplay;
              }
              else
              {
               	SoundManager.backlightEnabled=false;
               	
               	DeviceControl.setLights(0, 0);
               	menu.soundIcons[1] = menu.soundOnIcon;
              }
          	
          	RmsManager.saveOptions();
        	break;
        	
      // Player name. Editing starts from "PLY" while defaults are in use, or from the current
      // name, and the tip panel is shown first.
      case 2:
        // user name entry
    	  if (usingDefaultNames)
  	nameBuffer = new StringBuffer("PLY");
    	  else
        nameBuffer = new StringBuffer(CarromManager._playerOneName);
       
       		// menu.getSelected() still reports this entry when handleNameKey confirms, which is
       		// how it knows which name to set.
       		screen = 17;
          instructionsShown = true;
          break;

      case 3:
        // user name entry
    	  if (usingDefaultNames)
    	nameBuffer = new StringBuffer("PL2");
    	  else
        nameBuffer = new StringBuffer(CarromManager._playerTwoName);
      
        screen = 17;
        instructionsShown = true;
        break;

      // Back; menuMode is set the same way as for the back key above.
      case 4:
        // back to main menu
        if(!gameInProgress)
        {
        menuMode=1;
        if (game.paused)
          menuMode=2;
      }
      else
        menuMode=2;

        screen=2;
        menu.setPlayerCount(currentMenu.length);
        menu.setOptions(currentMenu);
        break;

      default:
      }
      break;

    // Player-count menu. Both choices clear temporary scores, mark storage as loaded and start a
    // fresh game in mode 1 or 2 before reloading images.
    case 10:
      // single / two player selection
      if (k == 8)
      {
        switch (menu.getSelected())
        {
        case 0:
              try
              {
              // start a new game
              CarromManager._playMode = 1;
        		// RmsManager.loaded set here makes drawScores and handleNameKey use the
        		// default-name fields.
        		RmsManager.deleteTempScores();
        		RmsManager.loaded = true;
        		restoreSaved = true;
            screen = 5;
            game.startNewGame();
            game.releaseImages();
            game.loadImages();
              }catch(Exception e){}
            break;


      case 1:

            // new two player game
            RmsManager.deleteTempScores();
            RmsManager.loaded = true;
            restoreSaved = true;

            CarromManager._playMode = 2;
            screen = 5;
            game.startNewGame();

            game.releaseImages();
            game.loadImages();

            break;

      // Back from player count; menuMode is 1 with a game in progress, 0 otherwise.
      case 2:
        screen = 2;
        if(gameInProgress)
          menuMode=1;
        else
          menuMode=0;

        menu.setPlayerCount(currentMenu.length);
        menu.setOptions(currentMenu);
        break;

      default: break;
      }
    }
    else if (k == -7)
    {
      screen = 2;
      if(gameInProgress)
        menuMode=1;
      else
        menuMode=0;
      menu.setPlayerCount(currentMenu.length);
      menu.setOptions(currentMenu);
    }
    break;

    // Help list. Back and its "Back" entry both return to the stored menu.
    case 7:
      // help
      if (k==-7)
      {
          screen = 2;
          menuMode=3;
          menu.setPlayerCount(currentMenu.length);
          menu.setOptions(currentMenu);
          break;
      }
      // Entries 0 to 2 open the Objective, Controls and Rules pages.
      if (k==8)
      {
      switch (menu.getSelected())
      {

      case 0:
        screen = 12;
        break;

      case 1:
        screen = 13;
        break;

      case 2:
        screen = 14;
        break;

      case 3:
        // back to menu
         screen=2;
        menuMode=3;
        menu.setPlayerCount(currentMenu.length);
        menu.setOptions(currentMenu);
        break;

      default:
        break;
      }
   
      // Each opened page starts scrolled to the top.
      scrollY=38;
      }
      break;
      
    // Scores. UP and DOWN move the window by one row, and scp and scoreExtra always move together.
    case 11:
    	
    	if (k==-7)
    	{
    	screen = 2;
    
    	  menuMode=4;
    		
    		
    	}	
    	else
    	if (g == Canvas.UP)
        {
            // Both counters only step down while above zero, so neither goes negative.
            if(scp>0)
    {
    	scp--;
    	 if(scp<0)
    	 {
    		 scp=0;
    		 
    	 }
    }
    		
      if(scoreExtra>0)
    {
    	scoreExtra--;
    	 if(scoreExtra<0)
    	 {
    		 scoreExtra=0;
    		 break;
    	 }
    }
       }
            else
            if (g == Canvas.DOWN){
            
            // Scrolling down needs more than the eight rows drawn. scp stops at length - 8, so ten
            // rows allow scp 0..2, and scoreExtra stops at the same limit.
            if(scoreRows.length>8)
  {
    // With 10 rows, scp stepping from 2 to 3 hits length - 7 and is pulled back, and scoreExtra 3
    // exceeds 10 - 8 and is pulled back. Both stop at 2, so rows 2 to 9 are drawn.
    scp++;
  if(scp==scoreRows.length -7){scp--;}
  scoreExtra++;
  if(scoreExtra>scoreRows.length -8)
  {
	  scoreExtra--;
	  break;
  }
  }
            }
    break;

    // Help pages and About. Outside the controls pages, left and right arrive as GAME_C or GAME_D
    // and are ignored here.
    case 12:
    case 13:
    case 14:
    case 15:
    case 20:	
    case 21:	
      if (g == Canvas.GAME_D)
    	  break;
      else
      if (g == Canvas.GAME_C)
      	  break;
      else
    	  if (k == -7)
    	  {
      // Back
      if (screen==15)
      {
        // Leaving About releases its two lazily loaded images.
        screen=2;
        menuMode=5;
        logoImage = null;
        brandImage = null;
       
      }
      else
      if (screen==14)
      {
        screen = 7;
        menuMode=2;
    }
      else
      if (screen ==12)
      {
        screen = 7;
        menuMode=0;

    }
      else
      if (screen==13 || screen ==20 || screen==21)
      {
        // Controls pages clear instructionMode so left and right map to GAME_C and GAME_D again.
        screen = 7;
        menuMode=1;
        instructionMode=false;
    }
      scrollState = 0;
      
    }
       else
       if (g==Canvas.DOWN)
       {
    	    // Line counts per page. A page scrolls only while lines past the eighth lie below the
    	    // text area.
    	    int len=0;
    	    switch(screen)
    	    {
    	    
    	    case 12	:	len=17;break;
    	    case 13	:	len=17;break;
    	    case 14	:	len=16;break;
    	    case 20	:	len=13;break;
    	    case 21	:	len=20;break;
    	    }
    	    
    	    // Example for page 12 with 17 lines: 38 + 13*9 = 155 > 38, so scrollY drops by the
    	    // font height plus 4. It stops once scrollY + 117 <= 38, that is scrollY <= -79, and
    	    // state 3 then hides the down arrow.
    	    if (scrollY+13*(len-8)>38)
    	    {
    	    	scrollY-=(menuFont.getHeight()+4);
    	    	scrollState = 2;
    	    	if (scrollY+13*(len-8)<=38)
    	    		scrollState = 3;
    	    	
    	    }
    	   else
    	 	   break;
       }
       	   else
    	    if (g==Canvas.UP)
    	    {
    	    	// UP scrolls back until scrollY is at least 38. State 4 then shows only the down
    	    	// arrow.
    	    	if (scrollY<38)
    	    	{
    	    		scrollY+=(menuFont.getHeight()+4);
    	    		
    	    		scrollState = 2;
    	    		if (scrollY>=38)
    	    			scrollState = 4;
    	    	}
    		    else 
    		    	break;
    	    }
    	    	else
    	    		if ((g==Canvas.RIGHT) || (g == 54))
    	    	{   	    		
    	    		
    	    		// Paging right resets scrolling except on the last page (21), where nothing
    	    		// changes. 54 is the value of Canvas.KEY_NUM6.
    	    		if (screen!=21)
    	    	    {    
    	    		scrollState = 0;
    	    		scrollY=38;
    	    	    }
    	    		
    	    		if (screen==13)
    	    		{
    	        		screen=20;
    	        		break;
    	    			
    	    		}
    	    		else
        	    		if (screen==20)
        	    		{
        	    			screen=21;
        	    			break;
        	    			
        	    		}
    			break;			
    	    	}
    	    		else
        	    		if ((g==Canvas.LEFT) || (g == 52))
        	    	{
        	    			
    	    		// Paging left resets scrolling except on the first page (13). 52 is the value
    	    		// of Canvas.KEY_NUM4.
    	    		if (screen!=13)
    	    	    {
    	    		scrollState = 0;
    	    		scrollY=38;
    	    	    }
        	    		
    	    		
        	    		if (screen==21)
        	    		{
        	    			screen=20;
        	    			break;
        	    			
        	    		}
        	    		else
            	    		if (screen==20)
            	    		{
            	    			screen=13;
            	    			break;
            	    			
            	    		}
    			break;			
        	    	}
      
      break;
      
    // Exit dialog. Back returns to the main menu, and select means Yes.
    case 16:
    	if (k==-7)
    	{
    	screen = 2;
    	}	else
    	if (k==8)
    	{
    	// On Yes, when game._tossDone is false and _boardNumber is not positive, stored scores, temporary
    	// scores and the saved game are deleted, but only once a match is _finished and not paused.
    	// Otherwise the game is saved, scores are committed and names are stored before exit.
    	if (!game._tossDone && game._boardNumber<=0)
    	{
    		if (game._finished && !game.paused)
            {
            	// Clears stored scores, temporary scores and the saved game.
            	RmsManager.clearScores();
            	RmsManager.deleteTempScores();
            	RmsManager.deleteSavedGame();   	
            }
    	}
    	else
        {
        	try
			{
				// A failed save is only printed; the score and name steps below still run.
				RmsManager.saveGame();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
          // Scores are cleared then committed from the temporary set. The default labels then
          // replace the player names, and the names are saved before exit.
          RmsManager.clearScores();
          RmsManager.commitScores();
          CarromManager._playerOneName = CarromManager._defaultPlayerOneName;
          CarromManager._playerTwoName = CarromManager._defaultPlayerTwoName;
          RmsManager.savePlayerNames();
        }
      
          // Clearing running stops run from queuing itself before the MIDlet exits.
          running = false;
          midlet.exitApp();
   	}   	
    	
      break;

    default:
    	break;
    }
  }

  /**
   * Type 1 draws a left arrow at bottom left, 2 a right arrow at bottom right, 3 an up arrow near
   * the top right, 4 a down arrow near the bottom right. A missing image only ends the call
   * through the catch.
   */
  private void drawArrow(Graphics g,int type)
  {
      try
		{
	
	      g.setColor(colors[4]);
	    switch(type)
	    {
	    case 1:
	      g.drawImage(arrowLeft,10, screenHeight-15, 0);
	      break;
	      
	    case 2:
	    	g.drawImage(arrowRight, screenWidth-30, screenHeight-15, 0);
	      break;
	      
	    case 3:
	      g.drawImage(arrowUp, screenWidth-25,45, 0);
	      break;

	    case 4:
	      g.drawImage(arrowDown, screenWidth-25, screenHeight-30, 0);
	      break;
	    }
	    g.setColor(colors[20]);
		}
		catch(Exception e)
		{
	}
  }
  
  /**
   * Draws a help-style page. Background, texture and title bar come first, then scroll and page
   * arrows, then the lines of text. The text is clipped to the area below the title and scrolled
   * by scrollY.
   */
  private void drawTextPanel(Graphics g, String[] local,int align)
  {

	  try
	  {
   // The array length decides whether scroll arrows are needed: pages with more than 8 lines get
   // them.
   int direction = local.length;
   g.drawImage(background, 0, 0, 0);
    g.drawImage(titleImage, screenWidth/3-5, 15, Graphics.TOP | Graphics.LEFT);
    
    g.setColor(0xffe05a);
    for (int i = 0; i < screenHeight; i += 2)
    {
      g.drawLine(i, 0, i, 208);
      g.drawLine(0, i, 176, i);
    }
    
    g.setColor(0x734700);
    g.fillRect(0, 0, screenWidth, 18);
    g.setFont(titleFont);
    g.setColor(0xffe77e);
    // Title comes from the help entries, so pages 13, 20 and 21 all read "CONTROLS".
    switch (screen)
  	  {
  	  case 12  :
  		  
   		g.drawString(helpItems[0].toUpperCase(), screenWidth/3+25, 5,Graphics.TOP | Graphics.HCENTER);
   		break;
  	  case 14	:
	  		g.drawString(helpItems[2].toUpperCase(), screenWidth/3+25, 5,Graphics.TOP | Graphics.HCENTER);
   		break;
  	  case 13  :
  	  case 20  :
  	  case 21	:	
	  		g.drawString(helpItems[1].toUpperCase(), screenWidth/3+25, 5,Graphics.TOP | Graphics.HCENTER);
   		break;
  	  case 15	:
	  		g.drawString("ABOUT".toUpperCase(),screenWidth/3+17,5,Graphics.TOP | Graphics.HCENTER);
   		break;
  	  case 18:
  	  		g.drawString("DEMO VERSION".toUpperCase(),screenWidth/3+25,5,Graphics.TOP | Graphics.HCENTER);
  	  		break;
  	  	  		
  	  }
    
    if(direction>8)
    	{
    if (scrollState == 2)
    {
      drawArrow(g,3);
      drawArrow(g,4);
    }
    else if (scrollState == 3)
    {
      drawArrow(g,3);
    }
    else
    {
      drawArrow(g,4);
    }
    }
    // Page arrows for the three controls pages: first page right only, middle page both, last page
    // left only.
    switch (screen)
    {
    case 13 :
        drawArrow(g,2);
        break;
    case 20 :
    	drawArrow(g,1);
        drawArrow(g,2);
        break;
    case 21 :
    	drawArrow(g,1);
        break;
    }
    

    // text is clipped below the title bar
    int clipX = g.getClipX();
    // The caller's clip is saved so it can be restored after the text is clipped to the panel.
    int clipY = g.getClipY();
    int clipW = g.getClipWidth();
    int clipH = g.getClipHeight();
    int topY=38;
    // Text is limited to x 0 to 176 and y 38 to 208, so lines scrolled above 38 vanish under the
    // title bar.
    g.setClip(0,topY,176,170);

    int offsetY=0;

    
    g.setColor(colors[15]);
    g.setFont(menuFont);
    try
    {
 	   g.setFont(titleFont);
 	   g.setColor(0);
   for (int i = 0; i < direction; i++)
      {
    	  offsetY = scrollY + i*15+1;
       if (offsetY >175 )
      	 break;
       
 	   g.drawString(local[i], 15, offsetY, align);
    }
    }
    catch (Exception e)
    {
    	e.printStackTrace();
    }
 	      
 	   // Restores the clip so later drawing in this paint is not cut to the text area.
 	   g.setClip(clipX, clipY, clipW, clipH);
      }
	catch(Exception e)
	  {
	  }
  }
  
  
  /**
   * Set from the MIDlet-Version property in the constructor and shown on the About screen.
   */
  private static String version;
  /**
   * Steps frame through 0, 1, 2 and back to 0; called once per score-screen paint.
   */
  private void tick()
  {
	  try
	  {
	  frame++;
	  if (frame == 3)
	 	frame = 0;
	  }
	  catch(Exception e)
	  {
	  }
 }

  /**
   * Score table. Header and grid lines come first, then at most eight rows starting at row scp,
   * each shifted up by scp rows so the first drawn row sits at y 72.
   */
  private void drawScores(Graphics g)
  {
	  try
	  {
    drawBackground(g);
    g.setColor(0xffe05a);
    for (int i = 0; i < screenHeight; i += 2)
    {
      g.drawLine(i, 0, i, 208);
      g.drawLine(0, i, 176, i);
    }
    
    g.setFont(titleFont);
   

    g.setColor(0x734700);
    g.fillRect(0, 0, screenWidth, 18);
    g.setColor(0xffe77e);
    g.drawString("SCORES", screenWidth/3+25, 5,Graphics.TOP | Graphics.HCENTER);

	if (scoreRows.length==0)
	{
		
    g.setColor(0x000000);
    g.drawString("No scores",19, 45, 0);
    
	}else
    {
      // Arrow images are loaded here if loading missed them. A failed load is printed, and drawing
      // them later throws into the outer catch.
      if(arrowUp==null || arrowDown==null)
    	  try
    		{
    		  
    	    	 arrowUp = Image.createImage("/Arrow_up.png");
         	 arrowDown = Image.createImage("/Arrow_down.png");
    		}
    		catch(Exception e)
    		{
    			System.out.println("xcannot cresate image");
     			
    		}
           
    	    
    	    // Down arrow only while rows remain below the window. For example, 10 rows with scp 1
    	    // leave 10 - 1 - 8 = 1.
    	    if (scp>=0 && scoreRows.length>8)
            {
            	int remaining=scoreRows.length-scp-8;
            if (remaining>0)
    	      g.drawImage(arrowDown, screenWidth/2-5, screenHeight-15,	Graphics.TOP | Graphics.LEFT);
            }
    	 if (scp!=0)
    	      g.drawImage(arrowUp, screenWidth/2-25, screenHeight-15,	Graphics.TOP | Graphics.LEFT);
           
        // The loop ends at limit + scoreExtra. With 10 rows and scoreExtra 2 it reaches row 9,
        // with scp 2 as the start.
        int limit;
        g.setFont(textFont);
    	  g.setColor(0x000000);
    	  if (scoreRows.length > 8)
    		  limit = 8;
    	  else
    		  limit = scoreRows.length;
    	
    	  g.drawLine(2, 38, 2+screenWidth-10,38);
          g.drawString("Brd", 2, 40,0);
          g.drawLine(28, 40, 28, screenHeight-40+20);

          g.drawString("Point", 53, 40,0);
          g.drawLine(28, 52, 112, 52);
          g.drawLine(71, 52, 71, screenHeight-20);
          
          g.drawLine(114,40, 114,screenHeight-40+20);
          g.drawLine(2, screenHeight-20,2+screenWidth-10, screenHeight-20);
          g.drawString("Win'r", 125, 40,0);
          // Column headers use the default-name fields once a game was started this session,
          // otherwise the entered names. The second column reads "mac" outside two-player mode.
          if (RmsManager.loaded)
        	  g.drawString(CarromManager._defaultPlayerOneName.toLowerCase(), 51, 54,Graphics.TOP | Graphics.HCENTER);
          else
        	  g.drawString(CarromManager._playerOneName.toLowerCase(), 51, 54,Graphics.TOP | Graphics.HCENTER);
          if (CarromManager._playMode == 2)
          {
        	  if (RmsManager.loaded)
        		  g.drawString(CarromManager._defaultPlayerTwoName.toLowerCase(), 94, 54,Graphics.TOP | Graphics.HCENTER);
        	  else
            	  g.drawString(CarromManager._playerTwoName.toLowerCase(), 94, 54,Graphics.TOP | Graphics.HCENTER);
          }
          else{
        	  g.drawString("Mac".toLowerCase(), 94, 54,Graphics.TOP | Graphics.HCENTER);
          }
    	    g.setFont(titleFont);
            g.drawLine(0, 68, screenWidth - 10,68);
        
          try
          {
            	 for (int i = scp; i < limit+scoreExtra; i++)
	            {
	           			  // Row i is drawn at 72 + (i - scp)*15. Index 2 goes under the first
	           			  // player column and index 1 under the second.
	           			  g.drawString("" + scoreRows[i][0], 13, 72 + i * 15-(scp*15), Graphics.TOP | Graphics.HCENTER);
		        	      g.drawString("" + scoreRows[i][2], 51, 72 + i * 15-(scp*15), Graphics.TOP | Graphics.HCENTER);
		        	      g.drawString("" + scoreRows[i][1], 93, 72 + i * 15-(scp*15), Graphics.TOP | Graphics.HCENTER);
		        	      // Winner code 2 shows "Mac", 4 the second player's name, any other value
		        	      // the first player's name.
		        	      if (scoreRows[i][3] == 2)
			        	        g.drawString("Mac",142, 72 + i * 15-(scp*15), Graphics.TOP | Graphics.HCENTER );
		        	      else
		        	    	  if (scoreRows[i][3] ==4)
		        	    		  g.drawString(CarromManager._playerTwoName,142, 72 + i * 15-(scp*15), Graphics.TOP | Graphics.HCENTER);
		        	    	  else
		        	    		  g.drawString(CarromManager._playerOneName,142, 72 + i * 15-(scp*15), Graphics.TOP | Graphics.HCENTER);

	      	      	   }
	        }
          catch (Exception e)
          {
        	e.printStackTrace();
          }
    }
    tick();
	  }
	  catch(Exception e)
	  {
	  }
  }

  /**
   * Name being edited on screen 17, created by the settings menu and set to null after confirming.
   */
  private StringBuffer nameBuffer;
  /**
   * Highlighted letter, 0 for A to 25 for Z, kept across visits to name entry.
   */
  private int letterIndex = 0;
 
  /**
   * Name entry: an 8-column grid of A to Z, the highlighted letter, the name box and the Done and
   * Clear labels.
   */
  private final void drawNameEntry(Graphics g)
  {
	  try
	  {
    drawBackground(g);
    g.setColor(0x734700);
    g.fillRect(0, 0, screenWidth, 18);
    g.setFont(titleFont);
    g.setColor(0xffe77e);
    g.drawString("SELECT LETTERS", screenWidth / 2, 5, Graphics.TOP|Graphics.HCENTER);
    
    // draw the characters
    g.setColor(0, 0, 0);
    int x = 38;
    int y = 95;
    int charCount = 0;
    int pos = 0;
    int yAdvance = titleFont.getHeight() + 2;
    int xAdvance = titleFont.charWidth('W') + 2;
    
    g.setFont(titleFont);
    
    
    // Each row holds 8 letters, so A to Z fill four rows, the last holding only Y and Z.
    for (int i = 0; i < 26; i++)
    {
    	char c= (char) ( (int) 'A' + i);
        ++charCount;
        g.drawChar(c ,x + pos * xAdvance, y, Graphics.TOP|Graphics.LEFT);
    	  
    	   pos++;
            if (charCount % 8 == 0)
            {
              y += yAdvance;
              pos = 0;
            }
    	
    }
    
    //draw Selection
      pos = letterIndex % 8;
      // Grid cell of the selection. For example, letterIndex 10 gives column 2 and row 1, which is
      // K.
      y = letterIndex / 8;
      g.setColor(0xfbaf5d);
      g.fillRect(x + pos * xAdvance-3, 95 + yAdvance * y-2, xAdvance, yAdvance);
      g.setColor(0, 0, 0);
      
      char c= (char) ( (int) 'A' + letterIndex);
      g.drawChar(c ,x + pos * xAdvance, 95 + yAdvance * y, Graphics.TOP | Graphics.LEFT);
      //draw name
      g.setColor(colors[7]);
      g.fillRect(10, 60, 154, 20);
      g.setColor(colors[9]);
      g.drawRect(10, 60, 154, 19);
      
      // An empty name shows a prompt instead, matching handleNameKey refusing Done on an empty
      // buffer.
      if (nameBuffer.length() > 0)
      g.drawString(nameBuffer.toString(), 12,65,Graphics.TOP | Graphics.LEFT);
      else
      {
    	  g.setColor(0,0,0);
    	  g.setFont(menuFont);
    	  g.drawString("Enter at least ONE Character", screenWidth/2 ,65, Graphics.TOP| Graphics.HCENTER);
      }
      
      g.setFont(titleFont);
      
      // Done. Clear buttons
      g.setColor(0xfbaf5d);
      // Done sits at the bottom left and Clear at the bottom right, matching keys -6 and -7 in
      // handleNameKey.
      g.fillRect(3, screenHeight - 16, 40, 14);
      g.fillRect(screenWidth - 50, screenHeight - 16, 40, 14);
      g.setColor(0, 0, 0);
      g.drawString("Done", 7, screenHeight-4+2, Graphics.BOTTOM | Graphics.LEFT);
      g.drawString("Clear", screenWidth - 12, screenHeight-4+2, Graphics.BOTTOM | Graphics.RIGHT);
	  }
	  catch(Exception e)
	  {}
  }
  
  /**
   * Edits nameBuffer and moves letterIndex. Arrow codes and digits 2, 4, 6, 8 move the selection
   * and 5 adds a letter. The two soft codes delete a letter or confirm.
   */
  private final void handleNameKey(int keyCode,int gameKey)
  {
	  try
	  {
    switch (keyCode)
    {
          // -7 removes the last letter and does nothing on an empty name.
          case -7:   // clear the last letter
             if (nameBuffer.length() > 0)
            nameBuffer=nameBuffer.deleteCharAt(nameBuffer.length()-1);
        	  break;
    	  // -6 confirms a non-empty name and returns to settings.
    	  case -6 :
    		// Done
      	    if (nameBuffer.length() == 0)
      	    	break;

            // Write the name to the scores display
      	    int type=menu.getSelected();
      	    	// Settings entry 2 sets the player name; entry 3, and any other index, sets the
      	    	// opponent name.
      	    	if(type==2)
      	    	{
      	    		System.out.println("Inside if in handle keyboard user_player_name set");
      	    		CarromManager._playerOneName = nameBuffer.toString();
      	    System.out.println(CarromManager._playerOneName);
      	    	}
      	    
      	    	else
      	    	{
      	    		System.out.println("Inside else in handle keyboard other_user_player_name set");
      	    	  CarromManager._playerTwoName = nameBuffer.toString();
      	     System.out.println(CarromManager._playerTwoName);
      	    		
      	    	}

            // Names are saved here, and saved again below when storage has not been marked loaded.
            screen = 6;
            RmsManager.savePlayerNames();
            
           // While RmsManager.loaded is set, the label shown during play also changes, the same one
           // as the name above.
           if(RmsManager.loaded)
            {
              if(type==2)
               CarromManager._defaultPlayerOneName = nameBuffer.toString();
              else
                		  CarromManager._defaultPlayerTwoName = nameBuffer.toString();
          System.out.println("setting temp values");
                
            }
            else
            	  RmsManager.savePlayerNames();

            // The buffer is dropped, so settings must create a new one before name entry is used
            // again.
            nameBuffer = null;
            
            usingDefaultNames=false;
            break;
    	  // Right moves one letter and stops at Z (25); left stops at A (0).
    	  case -4:
          case Canvas.KEY_NUM6:
              letterIndex++;
              if(letterIndex>25)
            	  letterIndex =25;
             break;
    	  case -3:
          case Canvas.KEY_NUM4:
        	letterIndex--;
               if(letterIndex <0)
             	  letterIndex =0;
               break;
         // Down and up move a whole row of 8. For example, from 20 (U), down gives 28, clamped to
         // 25 (Z); from 3 (D), up gives -5, clamped to 0 (A).
         case -2:
          case Canvas.KEY_NUM8:
        	  letterIndex = letterIndex + 8;
              if(letterIndex>25)
            	  letterIndex =25;
              break;
         case -1:
          case Canvas.KEY_NUM2:   
        	  letterIndex = letterIndex - 8;
              if(letterIndex<0)
            	  letterIndex =0;
                break;
          // Key 5 appends the highlighted letter while the name has fewer than 4 letters.
          case Canvas.KEY_NUM5:
              if(nameBuffer.length()<4)
                nameBuffer.append((char)('A'+ letterIndex ));
        	  break;
          default:
              break;
            }
	  }
	  catch(Exception e)
	  {
	  }
  }
  
  /**
   * Exit confirmation with Yes and No labels at the bottom corners, handled by handleKey's case
   * 16.
   */
  private void drawExitDialog(Graphics g)
  {
	  try
	  {
	  int startY=screenHeight/2-25;
    drawBackground(g);
    
    g.setColor(0xffe05a);
    for (int i = 0; i < screenHeight; i += 2)
    {
      g.drawLine(i, 0, i, 208);
      g.drawLine(0, i, 176, i);
    }
    
    g.setFont(titleFont);
    
    g.setColor(0x734700);
    g.fillRect(0, 0, screenWidth, 18);
    g.setColor(0xffe77e);
    g.drawString("EXIT", screenWidth/3-5+12+3+10, 5, 0);


    g.setColor(0x800040);
    g.setFont(textFont);
    g.drawString("Do you really", screenWidth/2-5,startY+0, Graphics.TOP | Graphics.HCENTER );
    g.drawString("want to exit ?", screenWidth/2-5,startY+15, Graphics.TOP | Graphics.HCENTER );
    
    // The save note appears only when the game is paused, which is the state set when leaving play
    // with the back key.
    if(game.paused)
    {
    	g.drawString("(Your game will get", screenWidth/2-5,startY+30, Graphics.TOP | Graphics.HCENTER );
    	g.drawString("saved on the device.)", screenWidth/2-5,startY+45, Graphics.TOP | Graphics.HCENTER );
    }
    // Yes / No buttons

    g.setColor(0xfbaf5d);
    g.fillRect(3, screenHeight - 16, 25, 14);
    g.fillRect(screenWidth - 35, screenHeight - 16, 25, 14);
    g.setColor(0, 0, 0);
    g.setFont(titleFont);
    
    g.drawString(yesNoItems[0], 6, screenHeight-2, Graphics.BOTTOM | Graphics.LEFT);
    g.drawString(yesNoItems[1],screenWidth - 15, screenHeight-2, Graphics.BOTTOM | Graphics.RIGHT);
	  }
	  catch(Exception e)
	  {
	  }
  }
  
  /**
   * Draws the menu background, loading it first if loadImages has not set it. A load failure only
   * skips drawing.
   */
  private void drawBackground(Graphics g)
  {
	  try
	  {
	  if(background==null)
	  {
		  background =Image.createImage("/menu_bg.png");
	  }
  g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
	  }
	  catch(Exception e)
	  {
	  }
  }

  /**
   * Loading bar is 60 pixels wide. loadProgress runs 0 to 20, so the red fill is
   * 60*loadProgress/20 wide; for example, 10 gives 30 pixels.
   */
  private void drawLoading(Graphics g)
  {
    try{
      g.setColor(colors[9]);
      g.fillRect(0,0,screenWidth,screenHeight);
      g.setColor(colors[7]);
      g.drawString("Loading...", screenWidth/2,screenHeight/2, Graphics.TOP | Graphics.HCENTER);
      g.setColor(colors[1]);
      g.fillRect(screenWidth/2 - 30,screenHeight/2 + 20, 60, 8);
      g.setColor(colors[0]);
      g.fillRect(screenWidth/2 - 30,screenHeight/2 + 20, (60*loadProgress) / 20, 8);
    }catch(Exception e)
    {
    }
    
   
  }

  /**
   * Restarts the run loop that stopped while paused. Resuming during play also flags the game for
   * the neutral key replayed in paint.
   */
  protected final void showNotify()
  {
    if (paused)
    {
      paused = false;
      scheduleFrame();
      if (screen == 5)
        redrawOnResume = true;
    }
  }

  /**
   * Setting paused stops run from queuing itself again at the end of its current pass.
   */
  protected final void hideNotify()
  {
    if (!paused)
    {
      paused = true;
    }
  }

  /**
   * Loading bar progress from 0 to 20, raised in steps by run and loadImages with a repaint after
   * several steps.
   */
  private byte loadProgress;
  /**
   * Ignored during the splash screens. Otherwise the key is translated to a game action,
   * dispatched by screen, and followed by a repaint.
   */
  public final void keyPressed (int key)
  {
    if (screen != 25 && screen != 3)
    {
    // The back code -7 keeps its raw game action. Every other key has digits 2 and 8 folded into
    // UP and DOWN, and left or right folded into GAME_C or GAME_D unless a controls page is
    // showing.
    int gameAction = getGameAction(key);
    // digit keys act like the arrows; left/right become GAME_C/GAME_D outside the controls help
    if (key != -7)
    {
      if (key == Canvas.KEY_NUM2 || gameAction == Canvas.UP)
        gameAction = Canvas.UP;
      else if (key == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN)
        gameAction = Canvas.DOWN;
      else if (gameAction == Canvas.GAME_D || gameAction == Canvas.RIGHT || key == Canvas.KEY_NUM6)
      {
        if (!instructionMode)
          gameAction = Canvas.GAME_D;
      }
      else if ((gameAction == Canvas.GAME_C || gameAction == Canvas.LEFT || key == Canvas.KEY_NUM4) && !instructionMode)
        gameAction = Canvas.GAME_C;
    }
    switch (screen)
    {
    case 3:
    	lastTime = System.currentTimeMillis();
        CarromManager.difficulty = RmsManager.loadLicense();
         
        if (CarromManager.difficulty<3 && CarromManager.isDemo)
        {
        	CarromManager.difficulty++;
        	RmsManager.saveLicense();
        }

        if (CarromManager.difficulty>=3  && CarromManager.isDemo)
       	 screen=18;
        else
       	 screen=2;
		
    	 	game.loadImages();
      
      splashImage = null;
      System.gc();
      break;
      
    // Back during play: images are reloaded, the game is marked paused and in progress, and the
    // continue menu becomes the menu to return to. Other keys go to the game manager with the
    // mapped action.
    case 5:
          if (key==-7)
          {
              screen = 2;
              game.releaseImages();
              game.loadImages();
              gameInProgress = true;
              menuMode=0;
              game.paused=true;
              menu.setPlayerCount(continueMenuItems.length);
              menu.setOptions(continueMenuItems);
              currentMenu=continueMenuItems;
            }else
         game.keyPressed(key, gameAction);
      break;

    // The first select on name entry only dismisses the tip panel, and back there returns to
    // settings. After that every key goes to handleNameKey.
    case 17:
        if (instructionsShown && (key ==8 || key ==Canvas.KEY_NUM5 ||key == Canvas.KEY_NUM5 || key==-5))
          instructionsShown = false;
        else if (instructionsShown && key == -7)
        	screen = 6;
        else if (!instructionsShown)
      // user name entry
      handleNameKey(key, gameAction);
      break;

    default:
      // Select, key 5 and the soft codes -6 and -5 all become 8, the select code handleKey checks.
      if (key == 8 ||key == Canvas.KEY_NUM5 || key==-6 ||  key ==-5|| key ==Canvas.KEY_NUM5)
    	  key = 8;
      handleKey(key, gameAction);

      // menu screens handle their own navigation
      switch (screen)
      {
      // MainMenu's own navigation runs after handleKey, so it sees any screen handleKey has just
      // set.
      case 2:
      case  6 :
    		  case 7:
    		  case 10:
    		  menu.handleKey(key);
   
              break;
      }
      break;
    }
    repaint();
    }
  }

  /* key repeats - ignored for the fire action */
  public final void keyRepeated (int k)
  {
    // Repeats are forwarded only on the play screen, and never for the FIRE action.
    int g = getGameAction(k);
    if(((g!=Canvas.FIRE) && (g!=50)))
    {
    keyHeld = true;
    if (screen==5)
    	keyPressed(k);
    }
  }

  /**
   * Release always clears keyHeld, and during play is also passed to the game manager.
   */
  public final void keyReleased (int k)
  {
    keyHeld = false;
    if (screen==5)
    game.keyReleased(k);
  }

  /**
   * Prints only when CarromManager.logEnabled is set.
   */
  public static void log(String str)
  {
    if (CarromManager.logEnabled)
      System.out.println(str);
  }
  /**
   * Forces an immediate full repaint, then queues run on the display's event thread to restart the
   * frame loop.
   */
  public final void scheduleFrame()
  {
    System.out.println("This is inside the animation");
    repaint(0, 0, getWidth(), getHeight());
    serviceRepaints();
    midlet.display.callSerially(this);
  }
  
  /**
   * Set on the first sliding splash frame so the 1500 ms timer starts only once.
   */
  boolean introDone=false;

  /**
   * One frame of work for the current screen. It queues itself again through callSerially while
   * running and not paused, so frames follow one another on the event thread. Exceptions are
   * printed or dropped, so the loop continues.
   */
  public final void run ()
  {try{
   System.currentTimeMillis();
    try
    {
      switch (screen)
      {

      // Loading: the game manager must exist before RmsManager, which receives it, and before
      // loadImages, which stores images in it. Fonts and the board setup follow, then the splash
      // starts.
      case 1:
        loadProgress = 1;
        repaint();
        serviceRepaints();
        try{
            // If construction fails only a message is printed, and the later steps that use game
            // throw into the catch below.
            game = new CarromManager(this);
        }
        catch(Exception e)
        {System.out.println("in Error block ");}
        loadProgress = 2;
        

          new RmsManager(game);
          loadProgress += 2;
          new SoundManager();
          loadProgress += 3;

          repaint();
          serviceRepaints();
          
          RmsManager.loadPlayerNames();
         
          
        // Adds 7 to loadProgress when every image loads, taking it from 7 to 14 here.
        loadImages();
      
        titleFont = Font.getFont(
            Font.FACE_SYSTEM,
            Font.STYLE_BOLD,
            Font.SIZE_SMALL );
        menuFont = Font.getFont(
            Font.FACE_MONOSPACE,
            Font.STYLE_PLAIN,
            Font.SIZE_SMALL );    

        textFont = Font.getFont(
            Font.FACE_MONOSPACE,
            Font.STYLE_BOLD,
            Font.SIZE_MEDIUM );

      
        // loadProgress is 16 after the board setup. The next steps set it to 20, so the bar shows
        // full before the splash replaces it.
        game.setupBoard();
        loadProgress+=2;
        
        repaint();
        serviceRepaints();
        
        loadProgress += 4;
        loadProgress = 20;
       
         splash = new SplashScreen(screenWidth, screenHeight);
         screen = 25;
         lastTime = System.currentTimeMillis(); 
        break;
        
      // Splash: the non-sliding phase updates with a 5 ms sleep; the sliding phase updates and
      // repaints. SPLASH_LENGTH ms after sliding first starts, screen 3 is shown.
      case 25 :
    	try
    	{
    		if (!splash.sliding)
    		{
    			splash.update();
    			try
    			{
    				Thread.sleep(5);
    			}
    			catch (Exception e) { }
    		}
    		else
    		{        
    	      // Perform sliding animation
    	      splash.update();
    	      repaint();
    	      
    	      if (!introDone)
    	      {
    	        lastTime = System.currentTimeMillis();
                introDone = true;
    	      }
    		}
	      currentTime = System.currentTimeMillis();
	      if (introDone && currentTime - lastTime >= SPLASH_LENGTH)
	      {   
	        lastTime = System.currentTimeMillis(); // reset lastTime
	        screen =3;
	        System.gc(); 
	      }
        }
         catch (Exception e)
        {
        	e.printStackTrace();
        }
        break;
      
      // Demo-expired notice stays 3000 ms, then screen 19 exits on the next pass.
      case 18 : 
    	  currentTime = System.currentTimeMillis();
          if (currentTime - lastTime > 3000)
          {
        	screen = 19;
              lastTime = System.currentTimeMillis();
            
          }
    	  
    	  break;
	
      case 19 :
    	  
    	  midlet.exitApp();
    	
    	  
    	  break;
      // Menu screens only advance MainMenu's animation.
      case 2:
      case 6:
      case 7:
      case 10:
        try
        {
          menu.tick();
        }
        catch (Exception e)
        {
        }
        break;

      // Splash image stays 2000 ms. Then the license value decides between the demo-expired screen
      // and the menu, and the menu's entries are set.
      case 3:
    	  currentTime = System.currentTimeMillis();
	      if (currentTime - lastTime > 2000)
	      { 
	        lastTime = System.currentTimeMillis();
    	  // In demo mode the value returned by loadLicense is raised by one and saved until it
    	  // reaches 3. For example, 2 becomes 3, is saved, and leads to screen 18.
    	  CarromManager.difficulty = RmsManager.loadLicense();
	         
	        if (CarromManager.difficulty<3 && CarromManager.isDemo)
	        {
	        	CarromManager.difficulty++;
	        	RmsManager.saveLicense();
	        }

	        if (CarromManager.difficulty>=3  && CarromManager.isDemo)
	       	 screen=18;
	        else
	       	 screen=2;
	        
	        try{
	        // A paused game loads the seven-entry restore menu, otherwise the six-entry main menu.
	        if(game.paused)
			 {
				 menu.setOptions(restoreMenuItems);
				 menu.setPlayerCount(7);
				 currentMenu = restoreMenuItems;
			 }else
			 {
				 menu.setOptions(mainMenuItems);
				 menu.setPlayerCount(6);
				 currentMenu = restoreMenuItems;
			 }
	        }catch(Exception e){}
	        // Images the game manager released are reloaded, and the splash image is dropped
	        // before gc so its memory can be freed.
	        menu.setBackground(background) ;
	    	 	game.loadImages();
	      
	      splashImage = null;
	      System.gc();
	      }
        break;
      
      // Play: lastTick is the time since the game's current state began. The frame step is fixed
      // at 45, whatever time really passed.
      case 5:
        if (game.stateStart > 0)
            game.lastTick = System.currentTimeMillis() - game.stateStart;        
        
         elapsedTotal = (int)System.currentTimeMillis() - lastFrameTime; // time since the last frame
         lastFrameTime += elapsedTotal;
         
         // fixed frame step
    elapsedTotal = 45;

        // A strike request is consumed once before simulating.
        if (CarromManager._strikeLight)
        {
          CarromManager._strikeLight = false;
          game.strike();
        }
        // While the simulation runs and state is not 1, each frame steps the simulation, clears
        // _waitForKey and resets state to 0. update is skipped until simulating ends or state
        // becomes 1.
        if (game._simulating && CarromManager.state!=1)
        {
          game.simulate(net.nordavex.math.kvm.a.d(elapsedTotal, 1000));
          if (game._waitForKey)
          {
        	  game._waitForKey = false;			  
          }
          if (CarromManager.state!=1)
        	  CarromManager.state=0;
          break;
        }
          // Otherwise the game logic advances from lastTick and the fixed step.
          game.update(game.lastTick, net.nordavex.math.kvm.a.d(elapsedTotal, 1000));
        break;

      default:
        break;
      }
      System.currentTimeMillis();
      
      try
      {
	      // sounds
	      if ((game._globalTurn == 2) && Striker.computerAiming)
	      {
	        // Coin sound is played on every pass in which player 2 has the turn and the computer
	        // is aiming.
	        SoundManager.playCoinSound();
	        
	      }
	      System.currentTimeMillis();
      } catch (Exception e){
        e.printStackTrace();
        }

      // Queuing the next pass here is what keeps frames running. hideNotify stops it through
      // paused, and showNotify restarts it.
      if (running  && !paused)
      {
        repaint();
        midlet.display.callSerially(this);
      }
    }
    catch (Exception re)
    {
      System.out.println("in Error block 3130 Canvas  ");
      re.printStackTrace();
        log("Run " + re);
      
    }
    
  }
  catch(Exception e)
  {}
  }
  /**
   * Loads splash, menu, coin, striker and arrow images, raising loadProgress by 7 with repaints so
   * the loading bar moves. An exception stops the remaining loads and leaves those fields null.
   */
  private void loadImages()
  {
	  try
	  {
		  splashImage = Image.createImage("/splash_s.png");
    background = Image.createImage("/menu_bg.png");
    game.blackCoinImage =Image.createImage("/blackCoin.png");
   
    loadProgress++;
    repaint();
    serviceRepaints();
    game.strikerImage=Image.createImage("/striker.png");
    
    loadProgress += 2;
    repaint();
    serviceRepaints();
    loadProgress += 2;
    repaint();
    serviceRepaints();
   
      loadProgress += 2;
      repaint();
      serviceRepaints();
    
    arrowUp = Image.createImage("/Arrow_up.png");
    arrowDown = Image.createImage("/Arrow_down.png");
    arrowRight= Image.createImage("/Arrow_right.png"); 
	  arrowLeft= Image.createImage("/Arrow_left.png");
	  }
	  catch(Exception e)
	  {
		  e.printStackTrace();
	  }
	
  }
  
  /**
   * Text panel drawn with the top-left anchor; drawTextPanel sets its own font and color for the
   * lines of text.
   */
  private void drawHelpText(Graphics g, String[] localStr ) 
  {
  g.setFont(titleFont);
  g.setColor(colors[16]);
  drawTextPanel(g, localStr, Graphics.TOP | Graphics.LEFT);

	 
  }
 
}
