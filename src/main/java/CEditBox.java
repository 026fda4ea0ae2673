import javax.microedition.lcdui.Graphics;

/**
 * Control for entering alphanumeric characters.
 */


public class CEditBox extends CControl
{
	//flags
	public static final int EDIT_FLAG_LETTER	= 1;
	/**
	 * These are bit flags. EDIT_FLAG_ALL covers the first five; EDIT_FLAG_DEFAULT_VALUE lies
	 * outside it.
	 */
	public static final int EDIT_FLAG_NUMBER	= 2;
	public static final int EDIT_FLAG_SPACE		= 4;
	public static final int EDIT_FLAG_DOT		= 8;
	public static final int EDIT_FLAG_CAP_LETTER	= 16;
	public static final int EDIT_FLAG_ALL		= 31;
	public static final int EDIT_FLAG_DEFAULT_VALUE	= 64;
	
	//timpul dupa care o noua apasare a aceleiasi taste incepe un caracter nou
	private static final int CARRET_RETYPE_TIME = 1000;
	//timpul dupa care cursorul pisca
	private static final int CARRET_BLINK_TIME = 512;
	//literele asociate fiecarei taste
	private static final String KBSTR[] = {".1", "abc2", "def3", "ghi4", "jkl5", "mno6",
			"pqrs7", "tuv8", "wxyz9", "", " 0", "#"};
	//tabele pentru conversia litere mici / litere mari
	  private String lowerCase = "1abc2âáäçdef3éêghi4îjkl5mno6ôóöpqrs7tuv8úüwxyz9*.0 #";
	  /**
	   * Must stay aligned with lowerCase, because a character's capital is found at that
	   * character's index in lowerCase.
	   */
	  private String upperCase = "1ABC2ÂÁÄÇDEF3ÉÊGHI4ÎJKL5MNO6ÔÓÖPQRS7TUV8ÚÜWXYZ9*.0 #";	
	protected int carretBlinkTimer = -1;
	protected int editNewKeyTimer =-1 ;
	/**
	 * Fixed capacity of maxLength; only the first entryLength bytes are text.
	 */
	private byte[] textStr;
		
	//fontstyle
	public byte  font ;
	//textalignement
	public byte alignment;
        //daca controlul este focalizat?
	public boolean isFocused = false;
	//daca cursorul e vizibil??
	public boolean visibleCarret = true;
	//lungimea textului introdus
	public int entryLength;
	//flage de mai sus
	private int editFlags = EDIT_FLAG_LETTER;
	//ultima tasta apasata
	private int lastKey = -1;
	//tasta curenta
	private int cKey = -1;
	//caracterele pe care le da tasta apasata
	private String lastKeyFilter ="";
	//cursorul e aprins?
	private boolean carretOn = true;
	//POZITIA IN TEXT
	public int carretPosition = 0;
	//de cate ori s-a apasat aceeasi tasta
	private int carretPushes = 0;
	//daca se asteapta o tasta noua
	private boolean newKey =true;
	//boolean cu majuscule ?
    private boolean capsOn = false;
	
	public CEditBox(CRect ctrlRect, byte editFont, int maxLength, int flags, 
			boolean carretShown,byte align)
	{
		super(ctrlRect);
		editFlags = flags;
		visibleCarret = carretShown;
		entryLength = 0;
		
		this.font = editFont;
		this.textStr = new byte[maxLength];
		alignment = align;
		type = IConstants.CONTROL_EDITBOX;
		
	}
	
	/*
	 *  ( 1) control bounds
	 *  ( 2) text font
	 *  ( 3) max text length
	 *  ( 4) the initial text; ignored if null or longer than the max length
	 * 	( 5) flags  => ONE example   EDIT_FLAG_LETTER| EDIT_FLAG_NUMBER | EDIT_FLAG_SPACE 
	 *  		or EDIT_FLAG_ALL to have all types of character in this text!
	 *  ( 6) draw carret..blink....or not
	 *  ( 7) alignement
	 * 		
	 *  ONE REMARK TO notice : 
	 *  	this control doesn't have borders like other...you have to draw border(edges) yourself 
	 */
	public CEditBox(CRect ctrlRect,  byte editFont  ,int maxLength,  byte[] defaultValueMesaj, int flags, 
			boolean carretShown,byte align)
	{
		super(ctrlRect);
		editFlags = flags;
		visibleCarret = carretShown;
		entryLength = 0;
		alignment = align;
		this.font=editFont;
	this.textStr = new byte[maxLength];		
      type = IConstants.CONTROL_EDITBOX;
       // The initial text is taken only if it fits, and the caret is placed after it.
       if(defaultValueMesaj!=null && defaultValueMesaj.length <= maxLength)
       {
       	
         for(int i=0;i<defaultValueMesaj.length;i++)
        	 CFontManager.setCharAt(textStr, (char) defaultValueMesaj[i], i);
          entryLength = defaultValueMesaj.length;
       //cursor to end
          carretPosition += entryLength;
        
       }
	}
	//registrate to events
	private void register()
	{
		// Raw event values 0..11 are the key events. unRegister must remove exactly the same set.
		for(int i = 0; i<= 11; i++)
		{
			CEvents.setControlOnEvent(this, (byte) i);
		}
		CEvents.setControlOnEvent(this, IEvents.KEY_CANCEL);	    
		CEvents.setControlOnEvent(this, IEvents.KEY_LEFT);
                CEvents.setControlOnEvent(this, IEvents.KEY_RIGHT);
                CEvents.setControlOnEvent(this, IEvents.EDIT_ADVANCE);
                CEvents.setControlOnEvent(this, IEvents.CHANGE_CAPS);		
                CEvents.setControlOnEvent(this, IEvents.EDIT_BLINK);	
	}
	
	
	//unregistrate to events
	private void unRegister()
	{
		for(int i =0 ;i <= 11 ;i++)
		{
			CEvents.removeControlFromEvent(this,(byte)i);
		}
	    CEvents.removeControlFromEvent(this, IEvents.KEY_CANCEL);
    	    CEvents.removeControlFromEvent(this, IEvents.KEY_LEFT);
    	    CEvents.removeControlFromEvent(this, IEvents.KEY_RIGHT);
    	    CEvents.removeControlFromEvent(this, IEvents.EDIT_ADVANCE);
    	    CEvents.removeControlFromEvent(this, IEvents.CHANGE_CAPS);
    	    CEvents.removeControlFromEvent(this, IEvents.EDIT_BLINK);
    	    
	}
	
	//set flag
	public void setFlag(int newFlag)
	{
		editFlags |= newFlag;
	}
	
	//remove flag
	public void removeFlag(int flag)
	{
		editFlags &= ~flag;
	}
	
	//get text
	public byte[] getText()
	{
            // Returns a copy, or an empty array when nothing has been entered.
            byte[] string = new byte[entryLength];
            if(entryLength > 0)            
                System.arraycopy(textStr, 0, string, 0, entryLength);
            return string;
	}
	public int getInteger()
	{
            // Assumes every byte is a digit; other bytes give meaningless values, and more than
            // nine or ten digits overflow. Example "123": 3 + 2*10 + 1*100.
            int nr=0;
            for(int i=0;i<entryLength;i++)
            {
                int d=textStr[entryLength-i-1]-'0';
                for(int j=0;j<i;j++)
                    d*=10;
                nr+=d;
            }
            return nr;
	}
	//paint
	public void paint(Graphics g, CRect forcedClip)
	{
		if (!isVisible) return;
		if (forcedClip == null)
		{
			g.setClip(bounds.left, bounds.top,bounds.getWidth(), bounds.getHeight());				
		}
		else
		{
			g.setClip(bounds.left, bounds.top,  bounds.getWidth(), bounds.getHeight());		
			g.clipRect(forcedClip.left, forcedClip.top, forcedClip.getWidth(), forcedClip.getHeight());
		}
                //offset for x
		int x = bounds.left + (alignment == CFontManager.CENTER_ALIGNMENT?(bounds.getWidth() - CFontManager.getStringLength(textStr, 0, entryLength, font) >> 1):0);
                //offset de carret dupa string-ul
		int carretOffset = x + CFontManager.getStringLength(textStr, 0, carretPosition, font);
              //offset for y - the actual draw height
		int yOffset = (bounds.getHeight() - CFontManager.getFontHeight(font)) >> 1;

		CFontManager.printString(textStr, 0, entryLength, x,bounds.top + yOffset, g, font);
				
		// Parametrii:
		// 1. trebuie ca vizibil carret sa fie TRUE
		// 2. carretOn sa fie TRUE
		if (carretOn && visibleCarret)
		{
			g.setColor(IConstants.CARRET_COLOR);
			  g.fillRect(carretOffset, bounds.top, IConstants.CARRET_WIDTH, CFontManager.getFontHeight(font));
		
		}
		
		// pentru regula de baza a tuturor controalelor.
		needsRepaint = false;
	}
	
	//transforma tasta apasata in index in KBSTR
	private int getKeyIndexByEvent()
	{
		// Gives an index into KBSTR: keys 1..9 give 0..8, key 0 gives 10 and pound gives 11. Star
		// turns caps off and gives -1; pound also toggles caps.
		cKey = -1;
		if (CEvents.getEvent(IEvents.KEY_1))
			cKey = 0;
		else if (CEvents.getEvent(IEvents.KEY_2))
			cKey = 1;
		else if (CEvents.getEvent(IEvents.KEY_3))
			cKey = 2;
		else if (CEvents.getEvent(IEvents.KEY_4))
			cKey = 3;
		else if (CEvents.getEvent(IEvents.KEY_5))
			cKey = 4;
		else if (CEvents.getEvent(IEvents.KEY_6))
			cKey = 5;
		else if (CEvents.getEvent(IEvents.KEY_7))
			cKey = 6;
		else if (CEvents.getEvent(IEvents.KEY_8))
			cKey = 7;
		else if (CEvents.getEvent(IEvents.KEY_9))
			cKey = 8;
		else if (CEvents.getEvent(IEvents.KEY_STAR))
		{
			cKey = -1;
			capsOn = false;
		}
  		else if (CEvents.getEvent(IEvents.KEY_0))
			cKey = 10;
		else if (CEvents.getEvent(IEvents.KEY_POUND))
		{cKey = 11;
                capsOn = !capsOn;
                }
              
        if (cKey >= KBSTR.length)
            cKey = -1;                
		return cKey;
	}
	
	//returns the characters the key may produce, according to the flags
	private String filterKey(int key)
	{
		// With LETTER and CAP_LETTER both set, each letter appears twice in order. Example: key 2
		// with LETTER, CAP_LETTER and NUMBER gives "aAbBcC2". Pound's "#" matches no flag, so its
		// filter is empty.
		String s = "";
		if (key == -1) return "";
		int n = KBSTR[key].length();
		if (n == 0) return "";
		for (int i = 0; i < n; i++)
		{
			char c = KBSTR[key].charAt(i);
			if ((editFlags & EDIT_FLAG_LETTER) != 0 && c >= 'a' && c <= 'z')
			{
				s += c;
			}
			if (c == ' ' && (editFlags & EDIT_FLAG_SPACE) != 0)
				s += c;
			if ((editFlags & EDIT_FLAG_NUMBER) != 0 && c >= '0' && c <= '9')
			{
				s += c;
			}
			if ((editFlags & EDIT_FLAG_DOT) != 0 && c == '.')
			{
				s += c;
			}
                        if ((editFlags & EDIT_FLAG_CAP_LETTER) != 0 && c >= 'a' && c <= 'z')
                        {
                           s += upperCase.charAt(lowerCase.indexOf(c));
                        }
		}
		return s;
	}
	
	//stop 2TIMERS
	public void  killTimers()
	{
            if(editNewKeyTimer >= 0)
            {
                CTimers.killTimer(editNewKeyTimer);                
                editNewKeyTimer =-1 ;
            }
            if(carretBlinkTimer >= 0)
            {
                CTimers.killTimer(carretBlinkTimer);
                carretBlinkTimer =-1 ;
            }
	}
	// next key press starts a new character; caret shown, timers restarted
	private void resetNewKey()
	{
		newKey = true;
		lastKey = -1;
		cKey = -1;
		carretOn = true;
		CTimers.resetTimer(carretBlinkTimer, true);
		CTimers.resetTimer(editNewKeyTimer);
		
		notifyParent((byte) 30);
		
	}
	
	// handles key and timer events
	public void processEvent(byte action)
	{
            // An unfocused box hides the caret and ignores every event.
            if(!isFocused)
            {
                carretOn = false;
                needsRepaint = false;
                return;
            }	
        
            // The caps toggle only applies without EDIT_FLAG_CAP_LETTER, since that flag already
            // puts capitals in each key's filter.
            if( action == IEvents.CHANGE_CAPS & (editFlags & EDIT_FLAG_CAP_LETTER) == 0 )
                capsOn = !capsOn;
            
		if (action == IEvents.EDIT_BLINK)
		{
			carretOn = !carretOn;
			notifyParent((byte) 30);
		}
		else if (action == IEvents.EDIT_ADVANCE)
		{
			resetNewKey();
		}
		else if (action == IEvents.KEY_CANCEL || action == IEvents.KEY_LEFT)
		{
			// Left deletes the character before the caret instead of only moving the caret.
			needsRepaint = true;
			{
				if (carretPosition > 0)
				{
					for(int pos = carretPosition ;pos != entryLength; ++pos)
						textStr[pos - 1] = textStr[pos];
					carretPosition--;
					entryLength--;
					resetNewKey();
				}
				else
				{
					resetNewKey();
				}
			}
		}
		else if (action == IEvents.KEY_RIGHT)
		{
			// Right moves the caret at most to the end of the text.
			if (carretPosition == entryLength)
				return;
                        carretPosition++;
			resetNewKey();
		}

		else if ((cKey = getKeyIndexByEvent()) != -1)//digit, star or hash key
		{
			// The same key within the retype time replaces the character before the caret with the
			// next candidate, cycling. Example with filter "abc2": presses give a, b, c, 2, a.
			if (cKey == lastKey)
			{
				if (lastKeyFilter.length() > 1)
				{
					// Once the retype timer has fired, newKey is true: the cycle restarts and a
					// new character is inserted below.
					if (!newKey)
					{
						if (carretPosition > 0)
						{
                                                    char c;
							{
                                                                //next character of the same key
                                                            carretPushes = (carretPushes + 1) % lastKeyFilter.length();
                                                            c = lastKeyFilter.charAt(carretPushes);
							}
                            if(capsOn & (editFlags & EDIT_FLAG_CAP_LETTER) == 0)
                             c = upperCase.charAt(lowerCase.indexOf(c));               
                            CFontManager.setCharAt(textStr,c, carretPosition - 1);
							carretOn = false;
							CTimers.resetTimer(editNewKeyTimer);
							notifyParent((byte) 30);
							return;
						}
					}
					else
						carretPushes = 0;
				}
			} 
			else  
			{
                            
				// if a key different from the last is pressed, put an new character at carret position
				if (entryLength == textStr.length)//when last chr and select new key reset the old and place new one
				{
					// A full box ignores a new key, except a one-character box, which drops its
					// character to make room.
					if(textStr.length != 1 )//when last chr and select new key reset the old and place new one
						return;
					else{
						
						needsRepaint = true;
						{
							for(int pos = carretPosition ;pos != entryLength; ++pos)
								textStr[pos - 1] = textStr[pos];
							carretPosition--;
							entryLength--;
						}						
					}
				}
				lastKeyFilter = filterKey(cKey);
				lastKey = cKey;
				carretPushes = 0;
			}

			// A key with a single candidate reaches this point on every press, so each press
			// inserts a new character.
			if (entryLength < textStr.length && lastKeyFilter.length() > 0)
			{
                            
				byte[] string = new byte[textStr.length];
				{
                                           System.arraycopy(textStr, 0, string, 0, carretPosition);
					char c = lastKeyFilter.charAt(0);
                                           if(capsOn & (editFlags & EDIT_FLAG_CAP_LETTER) == 0)
                                     c = upperCase.charAt(lowerCase.indexOf(c));   
                                           // A space is never inserted at the start of the text.
                                           if(c == ' ' && carretPosition == 0)//not add space when 0 index
                                               return;
					CFontManager.setCharAt(string, c, carretPosition);
					// Shifts the tail right by one. The last slot is dropped, which is free
					// because entryLength is below the capacity.
					System.arraycopy(textStr, carretPosition, string, carretPosition+1, textStr.length-(carretPosition+1));
				}
				entryLength++;
				textStr = string;
                string = null;
				// Restarting the retype timer lets a quick second press of the same key cycle this
				// character instead of adding one.
				CTimers.resetTimer(editNewKeyTimer, true);
				newKey = false;
				CTimers.resetTimer(carretBlinkTimer, true);
				carretOn = false;
                carretPosition++;
			
			
				notifyParent((byte) 30);
			}
		}
	}
	
   public void setFocus(boolean focus)
	{
		isFocused = focus;
		if (focus)
		{
			register();
			carretOn = true;
			// Timers are created once and reused across focus changes. Blink repeats; the retype
			// timer fires once per restart.
			if(carretBlinkTimer < 0)
                            carretBlinkTimer = CTimers.newTimer(CARRET_BLINK_TIME, IEvents.EDIT_BLINK, true);
			if(editNewKeyTimer < 0)
                            editNewKeyTimer = CTimers.newTimer(CARRET_RETYPE_TIME, IEvents.EDIT_ADVANCE, false);
			
			CTimers.startTimer(carretBlinkTimer);
			CTimers.startTimer(editNewKeyTimer);
		}
		else
		{
			carretOn = false;
			// Unregistering and killing the timers stops key and timer events reaching an
			// unfocused box.
			unRegister();
			killTimers();
		}
		notifyParent((byte) 30);
		
		
		
		
	}
	//reset the text value
   public void resetText()
   {
	   // Only the lengths are reset: the old bytes stay in the buffer and no repaint is requested.
	   entryLength = 0;
	   carretPosition = 0;
   }
}//end of class
