/*
 * Displays byte text in a rectangle. changeText may apply one pending find/replace pair, then
 * wraps the text into line offsets and trims the bounds to a whole number of font-height lines.
 * When the text is taller than that, it registers for the up and down keys. processEvent moves
 * yOffset one line at a time, and paint draws only the visible lines, aligned left, right,
 * centered or justified. Static helpers replace byte sequences and trim spaces.
 */
import javax.microedition.lcdui.Graphics;

public class CLabel extends CControl 
{
	/**
	 * Pending substitution shared by all labels: the next changeText applies it once and clears
	 * both fields, so they must be set just before the text change they target.
	 */
	public static byte[] textFind;
	public static byte[] textReplace;

	//the text that displays
	byte[] text;
	
	//the font used
	byte font;

	// 0 = left, 1 = centered, 2 = right, 3 = stretched
	byte alignment;
	
	/**
	 * Vertical text shift in pixels: zero or negative while scrolling (minus one font height per
	 * line scrolled down), or positive when short centered text is pushed down.
	 */
	int yOffset;

	/**
	 * Resource index of the current text, or -1 when the text was given as bytes.
	 */
	int txtIndex;
	
	// holds the start position of each line
	int[] lines;
	
	//whether or not we need scroll arrows
	boolean upArrow, downArrow;
	int visibleLines; //how many lines are shown at once
	
	public CLabel(short x, short y, short w, short h, byte[] txt, byte f, 
			byte align, byte z)
	{
		super(new CRect(x, y, x+w, y+h));
		font = f;
		txtIndex =-1;
		alignment = align;
		changeText(txt);
		zDepth = z;
		type = IConstants.CONTROL_LABEL;
	}

	public CLabel(CRect rect, byte[] txt, byte f, 
			byte align, byte z)
	{
		super(rect);
		font = f;
		txtIndex =-1;
		alignment = align;
		changeText(txt);
		zDepth = z;
		type = IConstants.CONTROL_LABEL;
	}

	public CLabel(CRect rect, int txtIndex, byte f, 
			byte align, byte z)
	{
		super(rect);
		font = f;
		this.txtIndex =-1;
		alignment = align;
		if (txtIndex != -1)
			changeText(txtIndex);
		zDepth = z;
		type = IConstants.CONTROL_LABEL;
	}

	public CLabel(short x, short y, short w, short h, int txtIndex, byte f, 
			byte align,  byte z)
	{
		super(new CRect(x, y, x + w, y + h));
		font = f;
		this.txtIndex = txtIndex;
		alignment = align;
		if (txtIndex != -1)
			changeText(txtIndex);
		zDepth = z;
		type = IConstants.CONTROL_LABEL;
	}
	
	public void changeProps(short x, short y, short w, short h, int txtIndex, byte f, 
			byte align,  byte z)
	{
		// Replaces the bounds, so the next changeText wraps against the new rectangle; with
		// txtIndex -1 the old text and its line offsets are kept.
		bounds = new CRect(x, y, x + w, y + h);
		font = f;
		this.txtIndex = txtIndex;
		alignment = align;
		if (txtIndex != -1)
			changeText(txtIndex);
		zDepth = z;
		type = IConstants.CONTROL_LABEL;
	}
	
	// changes the text of the control
	public void changeText(int txtIndex)
	{
		this.txtIndex = txtIndex;
		// Index -1 becomes an empty text, which still goes through wrapping and resets scrolling.
		if (txtIndex == -1)
			changeText(new byte[0]);
		else
			changeText(CResManager.getTextBytes(txtIndex));
	}
	
	// changes the text of the control
	public void changeText(byte[] text)
	{
		downArrow = false;
		upArrow = false;
		
		// perform search & replace
		if (textFind != null && textReplace != null)
		{
			byte[] newtext = replaceString(text, textFind, textReplace);
			if (newtext != null)
				text = newtext;
			textFind = null;
			textReplace = null;
		}
		
		this.text = text;
		// wrapText yields each line's start offset plus a final end offset, so lines.length - 1 is
		// the line count and paint reads lines[i + 1] as the end of line i.
		lines = CFontManager.wrapText(text, bounds.getWidth(), font);
		yOffset = 0;
		// Drops any earlier scroll key registration; it is renewed below only if the new text
		// overflows.
		CEvents.removeControlFromEvent(this, IEvents.KEY_UP);
		CEvents.removeControlFromEvent(this, IEvents.KEY_DOWN);
		// Example: height 50 with a 12-pixel font gives nrLines 4 and newHeight 48; the bounds
		// then move down (50 - 48) >> 1 = 1 pixel and get height 48.
		int nrLines = (bounds.getHeight() / CFontManager.getFontHeight(font));
		int newHeight = nrLines * CFontManager.getFontHeight(font);
		visibleLines = (nrLines < lines.length - 1 ? nrLines : lines.length - 1);

		if(nrLines < getNumberOfLines())
			downArrow = true;

		// shrink the bounds to a whole number of lines, keeping them centered
		bounds.move(0, (bounds.getHeight()-newHeight)>>1);
		bounds.resize(-1, newHeight);
		
		
		// Checked against the shrunk height, so text of exactly nrLines lines fits and gets no key
		// listeners.
		if (getNumberOfLines() * CFontManager.getFontHeight(font) > bounds.getHeight())
		{
			// the text does not fit, listen for scrolling
			CEvents.setControlOnEvent(this, IEvents.KEY_UP);
			CEvents.setControlOnEvent(this, IEvents.KEY_DOWN);
		}
		else if (alignment == CFontManager.CENTER_ALIGNMENT)
		{
			centerVertically();
		}
		notifyParent((byte) 30);
	}
	
	// gets the number of lines in the text
	public int getNumberOfLines()
	{
		return (lines.length - 1);
	}
	
	public boolean needsScroll()
	{
		return (bounds.getHeight() < getNumberOfLines() * CFontManager.getFontHeight(font));
	}
	void centerVertically()
	{
		// Example: two 12-pixel lines in a 48-pixel box give yOffset (48 - 24) >> 1 = 12.
		if (!needsScroll())
			yOffset = (bounds.getHeight() - getNumberOfLines() * CFontManager.getFontHeight(font))>>1;
	}
	
	// processes an event
	public void processEvent(byte event)
	{
		if (event == IEvents.KEY_UP)
		{
			// scroll up one line
			upArrow = true;
			downArrow = true;
			yOffset += CFontManager.getFontHeight(font);
			// yOffset 0 shows the first line at the top, so scrolling stops there and the up arrow
			// is hidden.
			if (yOffset >= 0)
			{
				yOffset = 0;
				upArrow = false;
			}
			CEvents.setEvent(IEvents.SCROLL_UP);
			notifyParent((byte) 30);
		}
		else if (event == IEvents.KEY_DOWN)
		{
			// scroll down one line
			upArrow = true;
			downArrow = true;
			yOffset -= CFontManager.getFontHeight(font);
			// The lowest offset puts the last line at the bottom edge: 6 lines of 12 pixels in a
			// 48-pixel box clamp yOffset at 48 - 72 = -24, two lines scrolled.
			if (getNumberOfLines() * CFontManager.getFontHeight(font) + yOffset <= bounds.getHeight())
			{
				yOffset = bounds.getHeight() - getNumberOfLines() * CFontManager.getFontHeight(font);
				downArrow = false;
			}
			CEvents.setEvent(IEvents.SCROLL_DOWN);
			notifyParent((byte) 30);
		}
	}
	
	// paints the label
	public void paint(Graphics g, CRect forcedClip)
	{
		if (text ==null || !isVisible)
			return;
		if (forcedClip == null)
			g.setClip(bounds.left, bounds.top, bounds.getWidth(), bounds.getHeight());
		else
		{
			g.setClip(bounds.left, bounds.top, bounds.getWidth(), bounds.getHeight());
			g.clipRect(forcedClip.left, forcedClip.top, forcedClip.getWidth(), forcedClip.getHeight());
		}
		int i;
		byte fontSpace;
		int strLength;
		int start;
		int xOffset = 0;
		int fontHeightSize = CFontManager.getFontHeight(font);
		int firstLine = (yOffset >= 0 ? 0 : -yOffset / fontHeightSize);
		int lastLine = firstLine + visibleLines;
		int end;
		for (i = firstLine; i < lastLine; i++)
		{
			start = lines[i];
			end = lines[i + 1];
			// get ride of white spaces
			while (start < end && text[start] == ' ')
				start++;
			while (end > start && text[end - 1] == ' ')
				end--;
			// Spaces were cut from both ends so they do not shift centered or right-aligned text;
			// each line is drawn at top + yOffset + fontHeight * i.
			if (alignment == CFontManager.CENTER_ALIGNMENT)
			{
				// alignment is centered
				xOffset = (bounds.getWidth() - 
						CFontManager.getStringLength(text, start, end, font))>>1;
				CFontManager.printString(text, start, end, bounds.left + 
						xOffset, bounds.top + 
						yOffset + CFontManager.getFontHeight(font) * i, g, font);
			}
			else if (alignment == CFontManager.LEFT_ALIGNMENT)
			{
				// alignment is left 
				CFontManager.printString(text, start, end, bounds.left, 
						bounds.top + 
						yOffset + CFontManager.getFontHeight(font) * i, g, font);
			}
			else if (alignment == CFontManager.RIGHT_ALIGNMENT)
			{
				// alignment is right
				xOffset = bounds.getWidth() - 
						CFontManager.getStringLength(text, start, end, font);
				CFontManager.printString(text, start, end, bounds.left + 
						xOffset, bounds.top + 
						yOffset + CFontManager.getFontHeight(font) * i, g, font);
			}
			else if (alignment == CFontManager.JUSTIFY)
			{
				// SPACE_WIDTH is shared by all text in this font, so the original width is saved
				// and restored after the line is printed.
				fontSpace = CFontManager.SPACE_WIDTH[font];
				strLength = CFontManager.getStringLength(text, lines[i], lines[i + 1], font);
				if (strLength > (bounds.getWidth() * 3)>>2 )
				{
					// stretch the text, while it has spaces to widen
					while (strLength < bounds.getWidth())
					{
						// Each pass measures, widens spaces by one pixel and measures again; an
						// unchanged length means there are no spaces to widen, so the loop stops.
						strLength = CFontManager.getStringLength(text, lines[i], lines[i + 1], font);
						CFontManager.SPACE_WIDTH[font]++;
						if (strLength == CFontManager.getStringLength(text, lines[i], lines[i + 1], font))
							break;
					}
					CFontManager.SPACE_WIDTH[font] -= 2;
				}
				// xOffset is still 0 here because every line uses the same alignment; only one
				// leading space is skipped.
				start = (((text[lines[i]] == ' ')) ? 1 : 0);
				CFontManager.printString(text, lines[i] + start, 
						lines[i + 1], bounds.left + xOffset, bounds.top + yOffset + CFontManager.getFontHeight(font)
						 * i, g, font);
				CFontManager.SPACE_WIDTH[font] = fontSpace;
			}
		}
	}
	
	public String toString()
	{
		return "adr: " + hashCode() 
				+ "; type: " + getClass()
				+ "; txt: " + text
				+ "; font: " + font
				+ "; alignment: " + alignment
				+ "; bounds: " + bounds
				;
		
	}

	// replaces find with replace in main
	public static byte[] replaceString(byte[] main, byte[] find, byte[] replace)
	{
		int i, k, len = 0;
		int[] indeces;
		int nrfind = 0;
		
		if (main == null || find  == null || replace == null || find.length == 0)
		{
			return main;
		}
		// Each match takes find.length bytes, so at most main.length / find.length matches fit;
		// the extra slot holds the end sentinel set below.
		indeces =  new int[main.length / find.length + 1];
		for (i = 0; i < main.length; i++)
		{
			if (main[i] == find[len])
			{
				len++;
			}
			else
			{
				// start again one byte after where the partial match began
				i -= len;
				len = 0;
			}
			if (len == find.length)
			{
				// position of the match in the resulting array
				indeces[nrfind] = ((i - len + 1) - nrfind * (find.length - replace.length));
				// Matches never overlap, because the counter restarts after a full match.
				len = 0;
				nrfind++;
			}
		}
		// Example: main "abXab", find "ab", replace "Z": the matches at 0 and 3 are stored as
		// result positions 0 and 3 - 1 = 2, giving "ZXZ".
		byte[] result = main;
		if (nrfind > 0)
		{
			result = new byte[main.length - nrfind * (find.length - replace.length)];
			k = 0;
			indeces[nrfind] = result.length;
			
			for (i = 0; i < result.length; i++)
			{
				// k passes each replacement once i moves beyond it; the sentinel result.length
				// keeps k in range after the last match.
				while (i - indeces[k] == replace.length)
				{
					k++;
				}
				if (i - indeces[k] < replace.length && i - indeces[k] >= 0)
				{
					result[i] = replace[i - indeces[k]];
				}
				else
				{
					// Bytes outside replacements come from main, shifted by the size change of the
					// k replacements already written.
					result[i] =  main[i + k * (find.length - replace.length)];
				}
			}
		}
		return result;
	}
	
	// strips extra spaces from the begining/end of the string
	public static byte[] trimString(byte[] str)
	{
		int i = 0, nb=0, start, end;
		while (i < str.length && str[i] == ' ')
		{
			i++;nb++;
		}
		
		// Empty or all-space input returns a new empty array.
		if ( (start = i) == str.length)
			return new byte[0];
		i = str.length - 1;
		while (i > start && str[i] == ' ')
		{
			i--;nb++;
		}
		end = i;

		// nb counts leading and trailing spaces: "  ab " gives nb 3 and a 2-byte result copied
		// from offset 2.
		byte[] rez = new byte[str.length-nb];

		System.arraycopy(str, start, rez, 0, end - start + 1);
		
		return rez;
	}
	
}
