/*
 * Animates a coin toss: a marker runs around a precomputed circle while a coin image shows in the
 * middle, then the run pauses in a randomly chosen octant. The constructor fills sixteen
 * coordinate vectors through buildCircle and addPoints, and advance then walks them one point per
 * call, eight octants per lap, leaving the point in x and y. start resets the walk and several
 * flags on the parent manager, and advance later sets _slowToss and _tossPaused and raises
 * _tossDelay there. paint draws the board, the coin or the moving marker, and the parent's bubble
 * once the toss is both done and paused.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CoinToss {

   private int width;

   private int height;
   private int boardInset;
   private int boardSpan;
	// Points of the eight circle octants, filled by buildCircle
	private Vector xPlusA = new Vector();
	private Vector xPlusSwapA = new Vector();
	private Vector xMinusA = new Vector();
	private Vector xMinusSwapA = new Vector();
	private Vector xPlusB = new Vector();
	private Vector xPlusSwapB = new Vector();
	private Vector xMinusB = new Vector();
	private Vector xMinusSwapB = new Vector();

	private Vector yPlusA = new Vector();
	private Vector yPlusSwapA = new Vector();
	private Vector yPlusB = new Vector();
	private Vector yPlusSwapB = new Vector();
	private Vector yMinusA = new Vector();
	private Vector yMinusSwapA = new Vector();
	private Vector yMinusB = new Vector();
	private Vector yMinusSwapB = new Vector();
 
	/**
	 * Current octant, 1 to 8, chosen by advance's switch.
	 */
	public int step;
	/**
	 * Index within the current octant's point list, used forwards in odd octants and as
	 * centerIndex - next in even ones.
	 */
	private int next;
	int x;
	int y;
	/**
	 * Last index of every octant list, set by buildCircle.
	 */
	int centerIndex;
	

	CarromManager parent = null;
    
    Image coinFace = null;
    
    Image circleImage = null;
	int startX, startY;
	int frame = 0;
	public int cycle = 0;
   boolean stopChosen = false;
   /**
    * Stays 0 until the third lap, then becomes 7 or 3.
    */
   byte stopOctant = 0;
	Random random = new Random();

	public CoinToss(CarromManager parent, int width, int height) 
	{
		this.parent = parent;
				
		this.width=width;
		this.height=height;
					
		boardInset = 100;
		boardSpan = 124;	
				   		
		next = 0;
		step = 1;
		// Must run before advance, which reads the vectors and centerIndex; the circle has radius
		// 44 and is centred 17 pixels above the screen centre.
		buildCircle(width/2, height/2-17, 44);
		// The first call reads index 0 of octant 1, the point straight below the centre, so startX
		// is width/2 - 4 and startY is height/2 + 27.
		advance();
		startX = x-4;
		startY = y;

		try {
			
			 // Marker image is a brown disc on a yellow square; if creation fails the exception is
			 // dropped and circleImage stays null.
			 circleImage = Image.createImage(10, 10); 
			 Graphics g = circleImage.getGraphics();
			 
			 g.setColor(0xffd72c);
			 g.fillRect(0, 0, 10, 10);
			 
			 g.setColor(0x734700);
			 g.fillArc(0, 0, 10, 10, 0, 360);
		}
		catch(Exception e)
		{
		   
		}


	}
	
   public final void start()
   {
      next = 0;
      step = 1;
	   cycle = 0;
      stopChosen = false;
      stopOctant = 0;
      
      parent._tossDelay = 0;
      parent._slowToss = false;
   	parent._tossLong = false;
   	parent._tossPaused = false;
   	frame = 0;
   	parent._bubbleY = 0;
   	parent._tossDone = false;
   }
   
	public final void paint(Graphics g) 
	{
	

		/***********************
		/* Draw background
		/**********************/
		g.drawImage(parent._canvas.background, 0, 0, 0);

		g.setColor(0xffff00);
	    final Font font = g.getFont();
         final String text = "TOSS";		  
	    // Estimates the text width as four times the width of the letter a.
	    int strLen = text.length() * font.charWidth((char)97);

	    g.drawString(text,(width - strLen)/2 + 3, 5, 0);
		 
		//fill the main circle
		g.setColor(0xffd72c);
		// The left edge simplifies to boardSpan/4 + 5, which is 36, the top is 25 + 9, which is
		// 34, and the diameter is width - 69.
		g.fillArc((width-(width-boardSpan/2))/2 + 5, boardInset/4 + 9, width-boardInset/2-19, width-boardInset/2-19, 0, 360 );
		
		//draw circle border
		g.setColor(0x734700);
		g.setStrokeStyle(g.SOLID);
		g.drawArc((width-(width-boardSpan/2))/2 + 5, boardInset/4 + 9, width-boardInset/2-19, width-boardInset/2-19, 0, 360 );
		
		g.setColor(0xffffff);

	
		// In the long phase the marker follows x and y, centred by the 4 pixel offset; otherwise
		// it sits at the start point.
		if (parent._tossLong) 
		   g.drawImage(circleImage, x-4, y-4, 0);
       else
       {
   		  //Draw the coin alternating between rotated and upright
         final DirectGraphics dg = DirectUtils.getDirectGraphics(g);

         // Clips coin drawing to a 17 by 19 box; frames 0 to 7 draw it rotated, and later frames
         // draw it upright until start resets frame.
         g.setClip(width/2-7, height/2-8, 17, 19);            
         if (frame < 8){
          	dg.drawImage(coinFace, width/2-7, height/2-6, 0, DirectGraphics.ROTATE_270);
        }
        if (frame >= 8) {
        	g.drawImage(coinFace, width/2-7, height/2-8, 0);
        }

         frame++;
         // Restores the full-screen clip so the marker and bubble are not cut off.
         g.setClip(0, 0, width, height);
         
         g.drawImage(circleImage, startX-4, startY-4, 0);
   	
       }
		 		
       if (parent._tossDone && parent._tossPaused)
    	   parent.drawBubble(g);
	}
	
	final void advance()
	{
	  String ptX =null;
	  String ptY =null;

	  // Forward octants read indices 0 to centerIndex - 1 and reversed ones read centerIndex down
	  // to 1, so adjacent octants never repeat a point.
	  if (next >= centerIndex) {
		next=0;
		step++;
		
			// Runs after step++ but before the wrap, so step is 2..9 here; _tossPaused is set only
			// once stopChosen holds, when the marker enters the chosen octant.
			if (step == stopOctant && stopChosen)
				parent._tossPaused = true;
			
		if (step > 8) {
				step = 1;
				cycle++;
			if (cycle > 2)
			{
				// From the third lap on, _tossDelay grows by one per lap.
				parent._tossDelay++; //delay gradually 
				
				if (cycle == 3)
				{
					stopChosen = true;
					parent._slowToss = true;

					// The remainder is -1, 0 or 1, abs makes it 0 or 1, and these map to octant 7
					// or 3.
					stopOctant = (byte)Math.abs(random.nextInt() % 2);
					if (stopOctant == 0)
						stopOctant = 7;
					
					if (stopOctant == 1)
						stopOctant = 3;
				}
			}
		}
	  }
		
	  switch(step) {
		case 1:
			ptX = xPlusA.elementAt(next).toString();
			ptY = yPlusA.elementAt(next).toString();
			break;
		case 2:
			ptX = xPlusSwapA.elementAt(centerIndex - next).toString();
			ptY = yPlusSwapA.elementAt(centerIndex - next).toString();
			break;
		case 3:
			ptX = xPlusSwapB.elementAt(next).toString();
			ptY = yMinusSwapA.elementAt(next).toString();
			break;
		case 4:
			ptX = xPlusB.elementAt(centerIndex - next).toString();
			ptY = yMinusA.elementAt(centerIndex - next).toString();	
			break;
		case 5:
			ptX = xMinusB.elementAt(next).toString();
			ptY = yMinusB.elementAt(next).toString();		
			break;
		case 6:
			ptX = xMinusSwapB.elementAt(centerIndex - next).toString();
			ptY = yMinusSwapB.elementAt(centerIndex - next).toString();
			break;
		case 7:
			ptX = xMinusSwapA.elementAt(next).toString();
			ptY = yPlusSwapB.elementAt(next).toString();
			break;
		case 8:
			ptX = xMinusA.elementAt(centerIndex - next).toString();
			ptY = yPlusB.elementAt(centerIndex - next).toString();
			break;
	  }

	  next++;
	  // Points are stored as Integer objects and read back through their strings.
	  x = (Integer.parseInt(ptX));
	  y = (Integer.parseInt(ptY));
	}

	// Midpoint circle walk, keeping every third point of each octant
	private void buildCircle(int centerX, int centerY, int radius) {
	  int x = 0;
	  int y = radius;
	  
	  // Midpoint decision value; the loop below covers one octant, ending when x reaches y.
	  int p = 2 - 2 * radius; 
	  
	  //first add the top point
	  addPoints(centerX, centerY, 0, y);

	  while (x < y) {
			x++;
			if (p < 0) {
				p += (2 * x + 1);
			} else {
				y--;
				p += (2 * (x - y) + 1);
			}

			// Only x = 0, 3, 6 and so on are stored, thinning the path.
			if (x % 3 == 0)
			  addPoints(centerX, centerY, x, y);	
	  }
	  
	  // xPlusA holds centerX + x with x strictly rising, so the values are distinct and this index
	  // equals size - 1.
	  centerIndex = xPlusA.indexOf(xPlusA.lastElement());
	}

	/**
	 * Appends the point's eight reflections across the axes and diagonals to all sixteen vectors,
	 * keeping every list the same length so advance can share one index.
	 */
	private void addPoints(int centerX, int centerY, int x, int y) {
	  xPlusA.addElement(new Integer(centerX + x));  
	  yPlusA.addElement(new Integer(centerY + y));
	  xMinusA.addElement(new Integer(centerX - x));
	  yPlusB.addElement(new Integer(centerY + y));
	  xPlusB.addElement(new Integer(centerX + x));
	  yMinusA.addElement(new Integer(centerY - y));
	  xMinusB.addElement(new Integer(centerX - x));
	  yMinusB.addElement(new Integer(centerY - y));

	  xPlusSwapA.addElement(new Integer(centerX + y));
	  yPlusSwapA.addElement(new Integer(centerY + x));
	  xMinusSwapA.addElement(new Integer(centerX - y));
	  yPlusSwapB.addElement(new Integer(centerY + x));
	  xPlusSwapB.addElement(new Integer(centerX + y));
	  yMinusSwapA.addElement(new Integer(centerY - x));
	  xMinusSwapB.addElement(new Integer(centerX - y));
	  yMinusSwapB.addElement(new Integer(centerY - x));
	}
}
