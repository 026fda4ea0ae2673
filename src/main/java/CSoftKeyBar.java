/*
 * Bottom bar control that draws a background image and, unless hidden, a left and a right softkey
 * label taken from text resources. The labels and their event codes can be pushed onto a small
 * two-slot stack and popped back later, so a temporary set of keys can replace the current ones.
 * Each change of keys or visibility calls notifyParent with event 30.
 */
import javax.microedition.lcdui.Graphics;

public class CSoftKeyBar extends CControl
{
	/**
	 * softLeft and softRight are text resource IDs, where a negative value hides that key; paint
	 * never reads softMiddleImage.
	 */
	public int softLeft, softRight, softMiddleImage;
	public byte softLeftEvent, softRightEvent, softMiddleEvent, font;
	/**
	 * Stack of saved key sets, six ints each, in the order left, left event, middle image, middle
	 * event, right, right event.
	 */
	private int[][] softKeyBackup; 
	private int saveIndex;
	boolean showKeys = true;
	
    public CSoftKeyBar(short left, short top, short width, short height, byte defaultFont)
    {
    	super(new CRect(left, top, left + width, top + height));
        font = defaultFont;
        type = IConstants.CONTROL_SOFTKEYBAR;
    }

	public void setSoftKeys(int left, byte leftEvent, int middleImage, byte middleEvent, int right, byte rightEvent)
	{
		softLeft = left;
		softLeftEvent = leftEvent; 
		softMiddleImage = middleImage;
		softMiddleEvent = middleEvent;
		softRight = right;
		softRightEvent = rightEvent;
		notifyParent((byte) 30);
	}
	
	public void saveSoftKeys()
	{
		// The stack is allocated on first use with room for two entries; any later save while it
		// is full is ignored.
		if (softKeyBackup == null){
			softKeyBackup = new int[2][];
			saveIndex = 0;
		}
		if (saveIndex >= softKeyBackup.length)
			return;
		softKeyBackup[saveIndex] = new int[6];
		softKeyBackup[saveIndex][0] = softLeft;
		softKeyBackup[saveIndex][1] = softLeftEvent; 
		softKeyBackup[saveIndex][2] = softMiddleImage;
		softKeyBackup[saveIndex][3] = softMiddleEvent;
		softKeyBackup[saveIndex][4] = softRight;
		softKeyBackup[saveIndex][5] = softRightEvent;
		saveIndex++;
	}
	
	/**
	 * Loads recently saved softkeys from the list of saved ones.
	 */
	public void loadSoftKeys()
	{
		if (softKeyBackup == null)
			return;

		if (saveIndex-1 < 0)
			return;
		
		saveIndex--;
		
		softLeft = softKeyBackup[saveIndex][0];
		softLeftEvent = (byte)softKeyBackup[saveIndex][1]; 
		softMiddleImage = softKeyBackup[saveIndex][2];
		softMiddleEvent = (byte)softKeyBackup[saveIndex][3];
		softRight = softKeyBackup[saveIndex][4];
		softRightEvent = (byte)softKeyBackup[saveIndex][5];
		softKeyBackup[saveIndex] = null;
		notifyParent((byte) 30);
	}

    public void processEvent(byte event)
    {
        notifyParent((byte) 30);
    }

	public void paint(Graphics g, CRect clip)
	{
		// clip to the bar
		if (clip == null){
			// The clip is replaced by the bar bounds and, when a clip is given, narrowed by it, so
			// any earlier clip on g is discarded.
			g.setClip(bounds.left, bounds.top, bounds.getWidth(), bounds.getHeight());
		}
		else{
			g.setClip(bounds.left, bounds.top, bounds.getWidth(), bounds.getHeight());
			g.clipRect(clip.left, clip.top, clip.getWidth(), clip.getHeight());
		}
		
		// softkeys border
        g.drawImage(CResManager.images[IGfx.SOFT_BAR], bounds.left, bounds.bottom, Graphics.LEFT | Graphics.BOTTOM);
                
        if (!showKeys)
        	return;
        
        // softkeys
        if (softLeft >= 0){
            CFontManager.printString(CResManager.getTextBytes(softLeft), bounds.left+IConstants.SOFT_BUTTON_TEXT_OFFSET_FROM_MARGIN, bounds.top+IConstants.SOFT_BUTTON_TEXT_TOP, g, font);
            // The middle button is drawn only when a left label exists; it is centred on the bar
            // width measured from x 0, not from bounds.left.
            g.drawImage(CResManager.images[IGfx.SOFT_MIDDLE_BUTTON], (bounds.getWidth()-CResManager.images[IGfx.SOFT_MIDDLE_BUTTON].getWidth())/2, bounds.bottom, Graphics.LEFT | Graphics.BOTTOM);
        }
        if (softRight >= 0){
        	byte[] command = CResManager.getTextBytes(softRight);
        	// The right label is right-aligned by subtracting its measured width from the right
        	// margin.
        	CFontManager.printString(command, bounds.right - IConstants.SOFT_BUTTON_TEXT_OFFSET_FROM_MARGIN - CFontManager.getStringLength(command, font), bounds.top+IConstants.SOFT_BUTTON_TEXT_TOP, g, font);
        }
    }

	public void setVisibleKeys(boolean b)
	{
		showKeys = b;
		notifyParent((byte) 30);
	}

	public String toString()
	{
		return "adr: " + hashCode() + "; type: " + getClass() + "; bounds: " + bounds;
	}	
}
