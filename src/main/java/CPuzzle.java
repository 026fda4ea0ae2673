import javax.microedition.lcdui.Graphics;

/**
 * This class implements a shuffle puzzle game.
 * The key part of this class is in the handling of the two selected 
 * elements for the swap. The arrow keys move the highlighted element.
 * Pressing FIRE selects it; pressing FIRE again swaps the highlighted
 * element with the selected one.
 */

public final class CPuzzle extends CControl
{
	private int SIZE;
	private  static final int NO_SELECTION = -1;
	
	public static final byte STATE_DONE = 0;
	public static final byte STATE_SELECT_FIRST = 1;
	public static final byte STATE_SELECT_SECOND = 2;
	public static final byte STATE_INIT = 3;
	
	private static final int SELECTION_IMAGE = IGfx.PUZZLE_SELECTION;
	
	// holds the piece positions for the puzzle
    private int[][] currentPuzzleArray;

    // the image to use for the puzzle
    private int imgIndex;
   
    private byte puzzleState;
    private int currentSelection = NO_SELECTION, firstSelection = NO_SELECTION;
    private CSprite[] selectionGraphics;
    private int selectionTimerID = -1;
    private int selectionState = 0;
    
	public CPuzzle(int imgIndex, int size)
	{
		// The bounds are set just below from the image size, starting at 0,0.
		super(null);
		SIZE = size;
		this.imgIndex = imgIndex;
      
		// set the bounds
		bounds = new CRect(0, 0, 
							CResManager.images[imgIndex].getWidth(),
							CResManager.images[imgIndex].getHeight());
		puzzleState = STATE_INIT;
      // start with every piece in its place
      currentPuzzleArray = new int[SIZE][SIZE];
      for (int i = 0; i < SIZE * SIZE; i++)
      {
          // Cell [row][col] holds the piece drawn there. Piece p comes from image column p % SIZE
          // and row p / SIZE. The puzzle is solved when cell i holds i.
          currentPuzzleArray[i / SIZE][i % SIZE] = i;
      }
      selectionGraphics = new CSprite[CResManager.spriteData[SELECTION_IMAGE].length];
      for (int i = 0; i < selectionGraphics.length; i++)
      {
	      selectionGraphics[i] = new CSprite((short)0, (short)0, SELECTION_IMAGE, (byte)0);
	      selectionGraphics[i].changeSprite((short)SELECTION_IMAGE, (short)i);
      }
	}
	   /**
	    * paint
	    * Draws the puzzle on the screen.
	    * @param g the graphics surface which will be painted on
	    */
	 public void paint(Graphics g, CRect forcedClip)
	 {
		if (!isVisible)
		    return;
		if (forcedClip == null)
			g.setClip(bounds.left, bounds.top, bounds.getWidth(), bounds.getHeight());
		else
		{
			g.setClip(bounds.left, bounds.top, bounds.getWidth(), bounds.getHeight());
			g.clipRect(forcedClip.left, forcedClip.top, forcedClip.getWidth(), forcedClip.getHeight());
		}
	    
	    g.setStrokeStyle(Graphics.SOLID);
	    g.setColor(IColor.GREEN);
	    // draw the current puzzle layout
	    for (int j = 0; j < SIZE; j++)
	    {
		   for (int i = 0; i < SIZE; i++)
		   {                                       
		       // Copies the piece's tile from the image into cell (i, j). Example: with SIZE 3 and
		       // width 90, piece 5 comes from x 60 and a third of the way down.
		       g.drawRegion(CResManager.images[imgIndex],
		    		   //x
		    		   (currentPuzzleArray[j][i] % SIZE) * bounds.getWidth() / SIZE,
		    		   //y
		    		   (currentPuzzleArray[j][i] / SIZE) * bounds.getHeight() / SIZE,
		    		   //w
		    		   bounds.getWidth() / SIZE,
		    		   //h
		    		   bounds.getHeight() / SIZE,
		    		   TRANS.NONE,
		    		   bounds.left + i * bounds.getWidth() / SIZE, bounds.top + j * bounds.getHeight() / SIZE, 
		    		   Graphics.TOP | Graphics.LEFT);
		       g.drawRect(bounds.left + i * bounds.getWidth() / SIZE, bounds.top + j * bounds.getHeight() / SIZE, 
		    		   bounds.getWidth() / SIZE, bounds.getHeight() / SIZE);
		   }
	    }
	    
	    // draw the first selection with an animated dotted frame
	    if (firstSelection != NO_SELECTION)
	    {
			int x = firstSelection % SIZE;
			int y = firstSelection / SIZE;
			
	        g.setColor(IColor.WHITE);
	        g.setStrokeStyle(Graphics.DOTTED);
	        // The lines are drawn relative to the puzzle's corner, and the translation is undone
	        // afterwards.
	        g.translate(bounds.left, bounds.top);
        	// The offset cycles 0 to 5 with each tick and shifts where each side starts, so the
        	// dots appear to travel round the frame. The frame sits one pixel inside the cell.
        	int offset = selectionState % 6;
        	g.drawLine(x * bounds.getWidth() / SIZE + 1 + offset,
	        		y * bounds.getHeight() / SIZE + 1,
	        		(x + 1) * bounds.getWidth() / SIZE - 1, 
	        		y * bounds.getHeight() / SIZE + 1);
	        g.drawLine((x + 1) * bounds.getWidth() / SIZE - 1, 
	        		y * bounds.getHeight() / SIZE + 1 + offset, 
	        		(x + 1) * bounds.getWidth() / SIZE - 1, 
	        		(y + 1) * bounds.getHeight() / SIZE - 1);
	        g.drawLine((x + 1) * bounds.getWidth() / SIZE - 1 - offset, 
	        		(y + 1) * bounds.getHeight() / SIZE - 1,
	        		x * bounds.getWidth() / SIZE + 1, 
	        		(y + 1) * bounds.getHeight() / SIZE - 1);
	        g.drawLine(x * bounds.getWidth() / SIZE + 1, 
	        		(y + 1) * bounds.getHeight() / SIZE - 1 - offset, 
	        		x * bounds.getWidth() / SIZE + 1, 
	        		y * bounds.getHeight() / SIZE + 1);
	        g.translate(-bounds.left, -bounds.top);
	    }
	    
	    // draw the current selection
	    if ((currentSelection != NO_SELECTION) && (this.puzzleState != STATE_DONE))
	    {
	    	// alternate between the two sets of selection sprites
	    	int start = selectionState % 4 < 2 ? 0 : 4; 
	        CRect oldClip = new CRect(g);
	    	// Sprites 0 to 3 and 4 to 7 alternate every two ticks, so the selection sprite needs
	    	// at least eight frames.
	    	for (int i = start; i < start + 4; i++)
				selectionGraphics[i].paint(g, oldClip);
	    }
	}
   
   
   /**
    * switchPieces
    * swaps the pieces in the puzzle array
    * @param piece1 first piece to switch (in terms of the array)
    * @param piece2 second piece
    */
   public void switchPieces(int piece1, int piece2)
   {
      int temp = currentPuzzleArray[piece1 / SIZE][piece1 % SIZE];
      currentPuzzleArray[piece1 / SIZE][piece1 % SIZE] = currentPuzzleArray[piece2 / SIZE][piece2 % SIZE];
      currentPuzzleArray[piece2 / SIZE][piece2 % SIZE] = temp;  
      // Every swap notifies the parent, so scrambling sends SIZE * SIZE notifications.
      notifyParent((byte) 30);
   }
   
   /**
    * scramblePuzzle
    * Scrambles the puzzle by calling switchPieces on two array 
    * elements SIZE * SIZE times
    */
   public void scramblePuzzle()
   {
      for (int i = 0; i < SIZE * SIZE; i++)
      {
          // Masking with 0xff keeps the value non-negative and within 0 to 255 before the modulo.
          // A pick may repeat the same cell, and the board may still end up solved.
          switchPieces((CAMARandom.getNextInt() & 0xff) % (SIZE * SIZE), (CAMARandom.getNextInt() & 0xff) % (SIZE * SIZE));
      }
   }
   
   public void processEvent(byte theEvent)
   {
	   // selection animation timer
	   if (theEvent == IEvents.PUZZLE_UPDATE)
	   {
		   selectionState++;
		   
		   notifyParent((byte) 30);
		   return;
	   }
	   int top, left;
		// Keys act only while selecting. In STATE_INIT and STATE_DONE they only trigger a repaint.
		switch(puzzleState)
		{
		case STATE_SELECT_FIRST:
		case STATE_SELECT_SECOND:
			top = (currentSelection) / SIZE;
			left = (currentSelection) % SIZE;
			switch(theEvent)
			{
				case IEvents.KEY_UP: // up
			   		// Movement wraps, so leaving one edge re-enters from the opposite edge.
			   		top--;
			   		if (top < 0) 
			   			top = SIZE - 1;
			   		break;
				case IEvents.KEY_DOWN: // down
			   		top++;
			   		if (top >= SIZE) 
			   			top = 0;
			   		break;
				case IEvents.KEY_LEFT: // left
			   		left--;
			   		if (left < 0)
			   			left = SIZE - 1;
			   		break;
				case IEvents.KEY_RIGHT: // right
			   		left++;
			   		if (left >= SIZE) 
			   			left = 0;
			   		break;
				case IEvents.LEFT: // fire
			   		if (puzzleState == STATE_SELECT_FIRST)
			   		{
			   			firstSelection = currentSelection;
			   			puzzleState = STATE_SELECT_SECOND;
			   		}
			   		else
			   		{
			   			puzzleState = STATE_SELECT_FIRST;
			   			// Picking the same cell twice swaps it with itself and changes nothing.
			   			switchPieces(currentSelection, firstSelection);
			   			firstSelection = NO_SELECTION;
			   		}
			   		break;
			}
			// Fire leaves top and left unchanged, so the highlight stays on the same cell.
			currentSelection = top * SIZE + left;
			updateSelection();
			// Checked after every key, fire included. stop() drops the listeners and both
			// selections, and the state then becomes done, so later keys reach only the default
			// branch.
			if (isSolved())
			{
			    stop();
			    puzzleState = STATE_DONE;
			}
			break;
		default:
			break;
		}
	   
		notifyParent((byte) 30);
	}
   private void updateSelection()
   {
		   int left = currentSelection % SIZE;
		   int top = currentSelection / SIZE;
		   for (int i = 0; i < selectionGraphics.length; i++)
		   {
			   // The edge is picked by i % 4, so sprites i and i + 4 share an edge and only one of
			   // each pair is drawn at a time.
			   switch(i % 4)
			   {
			   case 0:
				   // centered horizontally, at the bottom edge of the element
				   selectionGraphics[i].bounds.moveTo(bounds.left + 
						   left * bounds.getWidth() / SIZE + (bounds.getWidth() / SIZE - selectionGraphics[i].bounds.getWidth()) / 2,
						   bounds.top + 
						   (top + 1) * bounds.getHeight()  / SIZE - selectionGraphics[i].bounds.getHeight());
				   break;
			   case 1:
				   // centered vertically, at the left edge of the element
				   selectionGraphics[i].bounds.moveTo(bounds.left + 
						   left * bounds.getWidth() / SIZE + 1,
						   bounds.top + 
						   top * bounds.getHeight() / SIZE
						   + (bounds.getHeight() / SIZE - selectionGraphics[i].bounds.getHeight()) / 2);
				   break;
			   case 2:
				   // centered horizontally, at the top edge of the element
				   selectionGraphics[i].bounds.moveTo(bounds.left + 
						   left * bounds.getWidth() / SIZE + 
						   (bounds.getWidth() / SIZE - selectionGraphics[i].bounds.getWidth()) / 2,
						   bounds.top + top * bounds.getHeight()  / SIZE
						   + 1
						   );
				   break;
			   case 3:
				   // centered vertically, at the right edge of the element
				   selectionGraphics[i].bounds.moveTo(bounds.left + 
						   (left + 1)* bounds.getWidth() / SIZE - 
						   selectionGraphics[i].bounds.getWidth(),
						   bounds.top + top * bounds.getHeight() / SIZE
						   + (bounds.getHeight() / SIZE - selectionGraphics[i].bounds.getHeight()) / 2);
				   break;
			   }
		   }
   }
   /**
    * registerEvents
    * Registers the events that the puzzle needs to know
    */
   public void registerEvents()
   {
		CEvents.setControlOnEvent(this, IEvents.KEY_LEFT);
		CEvents.setControlOnEvent(this, IEvents.KEY_RIGHT);
		CEvents.setControlOnEvent(this, IEvents.KEY_UP);
		CEvents.setControlOnEvent(this, IEvents.KEY_DOWN);
		CEvents.setControlOnEvent(this, IEvents.LEFT);
		CEvents.setControlOnEvent(this, IEvents.PUZZLE_UPDATE);
      
   }
   
   public void unregisterEvents()
   {
		CEvents.removeControlFromEvent(this, IEvents.KEY_LEFT);
		CEvents.removeControlFromEvent(this, IEvents.KEY_RIGHT);
		CEvents.removeControlFromEvent(this, IEvents.KEY_UP);
		CEvents.removeControlFromEvent(this, IEvents.KEY_DOWN);
		CEvents.removeControlFromEvent(this, IEvents.LEFT);
		CEvents.removeControlFromEvent(this, IEvents.PUZZLE_UPDATE);
   }
   
   public boolean isSolved()
   {
	   int i;
	   
       // check if all pieces are in their places
       for (i = 0; i < (SIZE * SIZE); i++)
       {
           if (currentPuzzleArray[i / SIZE][i % SIZE] != i)
               return false;
       }
       // Besides testing, this marks the puzzle done, so calling it from outside changes the
       // state.
       puzzleState = STATE_DONE;
       return true;
   }
   
   /**
    * start
    * Scrambles the puzzle, starts the selection animation and
    * begins listening for input.
    */
   public void start()
   {
       scramblePuzzle();

       // An existing timer is killed first so that a restart does not leave two repeating timers
       // sending PUZZLE_UPDATE.
       if (selectionTimerID != -1)
       {
    	   CTimers.killTimer(selectionTimerID);
       }
       selectionTimerID = CTimers.newTimer(IConstants.PUZZLE_UPDATE_TIME, IEvents.PUZZLE_UPDATE, true);
       CTimers.startTimer(selectionTimerID);
       	selectionState = 0; 
      
       registerEvents();
       puzzleState = STATE_SELECT_FIRST;
       // The highlight starts on the top-left cell.
       currentSelection = 0;
	   updateSelection();
   }
   
   /**
    * stop
    * Stops the selection animation and input handling.
    */
   public void stop()
   {
	   // puzzleState is left as it is; processEvent sets it to done after calling this.
	   if (selectionTimerID != -1)
	   {
		   CTimers.killTimer(selectionTimerID);
		   
		   selectionTimerID = -1;
	   }
	   unregisterEvents();
       currentSelection = NO_SELECTION;
       firstSelection = NO_SELECTION;

   }
   
   public byte getState()
   {
	   return puzzleState;
   }

}
