/*
 * Loads bitmap fonts from packed binary chunks, then measures, wraps and draws single-byte strings
 * with them. A font ID picks its image through FONT_IMAGES and its glyph data through
 * FONT_CHUNK_ID, so fonts 1, 4 and 6 share one chunk of glyph metrics but draw from different
 * images. loadFontChunk must fill a chunk's character map, glyph records and height before any
 * lookup for the fonts that use it. getStringLength, wrapText and printString apply the same
 * advance rules: a space takes SPACE_WIDTH, a character missing from the chunk takes 5 pixels, and
 * a newline takes none.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class CFontManager {
	// constants
	static final byte FONT_MENU = 0;
	static final byte CHUNK_FONT_MENU = 0;
	
	static final byte FONT_TEXT = 1;
	static final byte FONT_TEXT_WHITE = 4;
	static final byte FONT_TEXT_MARON = 6;
	static final byte CHUNK_FONT_TEXT = 1;
	
	static final byte FONT_QUEST = 2;
	static final byte CHUNK_FONT_QUEST = 2;
	
	static final byte FONT_NONE = 3;
	static final byte CHUNK_FONT_NONE = 3;
	static final byte FONT_BUTTONS_BAR = 5;
	static final byte CHUNK_FONT_BUTTONS_BAR = 4;
	
	static final byte FONTS_CHUNKS_COUNT = 5;
	
	static final int[] FONT_IMAGES = {
		IGfx.FONT_MENU, IGfx.FONT_TEXT, IGfx.FONT_QUEST, IGfx.NONE, IImg.FONT_TEXT_WHITE, IGfx.FONT_BUTTONS, IImg.FONT_TEXT_MARON
	};
	/**
	 * Maps a font ID to the chunk slot in HASH_TABLES, chars and FONT_HEIGHT; those three arrays
	 * are indexed by chunk, while FONT_IMAGES and SPACE_WIDTH are indexed by font ID.
	 */
	static final byte[] FONT_CHUNK_ID = {
		CHUNK_FONT_MENU, CHUNK_FONT_TEXT, CHUNK_FONT_QUEST, CHUNK_FONT_NONE, CHUNK_FONT_TEXT, CHUNK_FONT_BUTTONS_BAR, CHUNK_FONT_TEXT
	};
	
	static final byte[] SPACE_WIDTH = {
		5, 5, 5, 5, 5, 5, 5
	};
	
	//aligment
	static final byte LEFT_ALIGNMENT = 0;
	static final byte CENTER_ALIGNMENT = 1;
	static final byte RIGHT_ALIGNMENT = 2;
	static final byte JUSTIFY = 3;
	
	// Marks a line break inside text
	public static final char PARAGRAPH_MARKER = '\n';
	
	// variables
	static final int[] FONT_HEIGHT = new int[FONTS_CHUNKS_COUNT];
	
	static final Hashtable[] HASH_TABLES = new Hashtable[FONTS_CHUNKS_COUNT];
	
	/**
	 * Per chunk and glyph index: byte 0 is the record count, byte 1 the advance width, bytes 2 and
	 * 3 the header offsets, then 5-byte (40-bit) image records.
	 */
	private static byte[][][] chars = new byte[FONTS_CHUNKS_COUNT][][];

	static boolean loadFontChunk(byte[] buf, int fontID, int startPos) {
		// A chunk already loaded by a font that shares it is kept, so a second call does not parse
		// the buffer again.
		if(HASH_TABLES[FONT_CHUNK_ID[fontID]] != null)
			return true;
		int index = startPos;
		int nch = buf[index++];
		HASH_TABLES[FONT_CHUNK_ID[fontID]] = new Hashtable(nch);
		chars[FONT_CHUNK_ID[fontID]] = new byte[nch][];
		FONT_HEIGHT[FONT_CHUNK_ID[fontID]] = buf[index++];
		CDebug.show("font: " + fontID + " height: " + FONT_HEIGHT[FONT_CHUNK_ID[fontID]]);
		int symbol = 0;
		for(int chidx = 0; chidx < nch; chidx++) {
			int width, ntr;
			int xOffset = 0, yOffset = 0;
			// The first bit picks the header form: 24 bits (flag, 7-bit width, 5-bit x and y
			// offsets, 6-bit record count) or 16 bits (flag, 9-bit width, 6-bit count, no
			// offsets).
			if(readBits(1, buf, (index) * 8) > 0) {
				width = readBits(7, buf, (index) * 8 + 1);
				xOffset = readBits(5, buf, (index) * 8 + 8);
				yOffset = readBits(5, buf, (index) * 8 + 8 + 5);
				ntr = readBits(6, buf, (index) * 8 + 8 + 5 * 2);
				index += 3;
			} else {
				width = readBits(9, buf, (index) * 8 + 1);
				ntr = readBits(6, buf, (index) * 8 + 8 + 2);
				index += 2;
			}
			// The character code is two bytes, high byte first, each taken as unsigned; for
			// example 0x01, 0x04 gives 0x0104.
			symbol = buf[index] >= 0 ? buf[index] << 8 : buf[index] + 256 << 8;
			symbol += buf[index + 1] >= 0 ? buf[index + 1] : buf[index + 1] + 256;
			index += 2;
			HASH_TABLES[FONT_CHUNK_ID[fontID]].put(new Character((char)symbol), new Integer(chidx));
			int len = ntr * 5;
			chars[FONT_CHUNK_ID[fontID]][chidx] = new byte[len + 4];
			chars[FONT_CHUNK_ID[fontID]][chidx][0] = (byte) ntr;
			chars[FONT_CHUNK_ID[fontID]][chidx][1] = (byte) width;
			chars[FONT_CHUNK_ID[fontID]][chidx][2] = (byte) xOffset;
			chars[FONT_CHUNK_ID[fontID]][chidx][3] = (byte) yOffset;
			System.arraycopy(buf, index, chars[FONT_CHUNK_ID[fontID]][chidx], 4, len);
			index += ntr * 5;
		}
		return true;
	}

	/**
	 * The menu and quest fonts look characters up in lower case. If the chunk was never loaded,
	 * the lookup throws, and the exception is logged and turned into -1.
	 */
	public static int getCharIndex(char c, int fontID) {
		if (fontID == FONT_MENU || fontID == FONT_QUEST) {
			c = Character.toLowerCase(c);
		}
		try
		{
			Integer i = (Integer) HASH_TABLES[FONT_CHUNK_ID[fontID]].get(new Character(c));
			if(i == null)
				return -1;
			return i.intValue();	
		}
		catch( Exception e)
		{
			e.printStackTrace();
			CDebug.show("getCharIndex exception!");
		}
		
		return -1;
	}

	static int getCharWidth(char c, int fontID) {
		if (c == ' ') return SPACE_WIDTH[fontID];
		int q = getCharIndex(c, fontID);
		if (q==-1) return 5;
		return chars[FONT_CHUNK_ID[fontID]][q][1];
	}

	static int getStringLength(byte[] s, int fontID) {
		return getStringLength(s, 0, s.length, fontID);
	}

	/**
	 * Sums advances over the half-open range [begID, endID). A missing newline adds nothing, and
	 * other missing characters add 5 and are logged.
	 */
	static int getStringLength(byte[] s, int begID, int endID, int fontID) {
		int xPos = 0;
		for (int i = begID; i < endID; i++) {
			char c = getCharAt(s, i);
			if (c == ' ') xPos += SPACE_WIDTH[fontID];
			else {
				int q = getCharIndex(c, fontID);
				if(q == -1) {
					if(c != '\n') {
						xPos += 5;
						CDebug.show("!!! Char not found: " + c + " !!!");
					}
				} else
					xPos += chars[FONT_CHUNK_ID[fontID]][q][1];
			}
		}
		return xPos;
	}

	static int getFontHeight(int fontID) {
		return FONT_HEIGHT[FONT_CHUNK_ID[fontID]];
	}

	/**
	 * Returns break indexes: line k is s[breaks[k]] up to s[breaks[k+1]]. The first entry is 0 and
	 * the last is s.length once the final line fits; an empty s gives {0}.
	 */
	public static int[] wrapText(byte[] s, int width, int fontID) {
		int[] breaks; //indexes where the text is split into lines
		if (s.length < 2){
			breaks = new int[3];
		}
		else{
			// Each character adds at most one break, so s.length plus the leading 0 and the
			// closing entry bound the count.
			breaks = new int[s.length + 2];
		}
		int iBreak = 0; //index of points
		breaks[iBreak++] = 0; //begin
		int lineLength = 0;
		int iLastSpaceIndex = 0;
		for (int iChar = 0; iChar < s.length; iChar++) {
			char c = getCharAt(s, iChar);
			if (c == PARAGRAPH_MARKER) {
				//length of the line up to the marker
				lineLength = getStringLength(s, breaks[iBreak - 1], iChar, fontID);
				if(lineLength <= width) {
					breaks[iBreak++] = iChar;
				} else {
					//no space to break at: cut the line where it reaches the width
					if (iLastSpaceIndex <= breaks[iBreak - 1]) {
						// With no space after the last break, the loop stops at the first prefix
						// that reaches the width, and the cut falls one character earlier. The
						// second decrement lets the loop's increment resume exactly at the cut.
						for(iChar = breaks[iBreak - 1] + 1; getStringLength(s, breaks[iBreak - 1], iChar, fontID) < width; iChar++) {
							;
						}
						iChar--;
						breaks[iBreak++] = iChar;
						--iChar;
					} else {
						breaks[iBreak++] = iLastSpaceIndex;
						// Rewinding to just before the last space makes the loop reprocess the
						// text from that space as the start of a new line.
						iChar = iLastSpaceIndex - 1;
					} //if
				}
			} else if (c == ' ') {
				lineLength = getStringLength(s, breaks[iBreak - 1], iChar, fontID);
				if(lineLength > width) {
					if (iLastSpaceIndex <= breaks[iBreak - 1]) {
						for(iChar = breaks[iBreak - 1] + 1; getStringLength(s, breaks[iBreak - 1], iChar, fontID) < width; iChar++) {
							;
						}
						iChar--;
						breaks[iBreak++] = iChar;
						--iChar;
					} else {
						breaks[iBreak++] = iLastSpaceIndex;
						iChar = iLastSpaceIndex - 1;
					} //if
				} //if
				iLastSpaceIndex = iChar;
			} //if
			//count last line
			if (iChar == s.length - 1) {
				lineLength = getStringLength(s, breaks[iBreak - 1], s.length, fontID);
				if (lineLength>width) {
					if (iLastSpaceIndex <= breaks[iBreak - 1]) {
						for(iChar = breaks[iBreak - 1] + 1; getStringLength(s, breaks[iBreak - 1], iChar, fontID) < width; iChar++) {
							;
						}
						iChar--;
						breaks[iBreak++] = iChar;
						--iChar;
					} else {
						breaks[iBreak++] = iLastSpaceIndex;
						iChar = iLastSpaceIndex - 1;
					} //if
				} else {
					breaks[iBreak++] = s.length;
				} //if
			} //if        
		} //for
		int[] indexes = new int[iBreak];
		System.arraycopy(breaks, 0, indexes, 0, iBreak);
		return indexes;
	}

	/**
	 * Reads the byte as unsigned, so characters cover 0 to 255.
	 */
	public static char getCharAt(byte[] string, int location) {
		if(string[location] < 0) {
			return (char)(string[location] + 256);
		}
		return (char)string[location];
	}

	public static void setCharAt(byte[] string, char c, int location) {
		// Only the low 8 bits of c are stored.
		string[location] = (byte)c;
	}

	public static void printChar(int index, int x, int y, Graphics g, int fontID) {
		// A negative index draws a red box 4 wide and one font height tall in place of the glyph.
		if(index < 0) {
			g.setColor(IColor.RED);
			g.fillRect(x, y, 4, getFontHeight(fontID));
			return;
		}
		for (int i = 0; i < chars[FONT_CHUNK_ID[fontID]][index][0]; i++) {
			// Each 40-bit record after the 32-bit header holds x_src(10), y_src(10), width-1(5),
			// height-1(5), dx(5), dy(5), so a drawn piece is 1 to 32 pixels on each side.
			g.drawRegion(
				CResManager.images[FONT_IMAGES[fontID]],
				/*x_src*/readBits(10, chars[FONT_CHUNK_ID[fontID]][index], 32 + i * 40),
				/*y_src*/readBits(10, chars[FONT_CHUNK_ID[fontID]][index], 42 + i * 40),
				/*width*/readBits(5, chars[FONT_CHUNK_ID[fontID]][index], 52 + i * 40) + 1,
				/*height*/readBits(5, chars[FONT_CHUNK_ID[fontID]][index], 57 + i * 40) + 1,
				Sprite.TRANS_NONE,
				x + readBits(5, chars[FONT_CHUNK_ID[fontID]][index], 62 + i * 40),
				y + readBits(5, chars[FONT_CHUNK_ID[fontID]][index], 67 + i * 40),
				Graphics.TOP | Graphics.LEFT
			);
		}
	}

	static void printString(byte[] s, int x, int y, Graphics g, int fontID) {
		printString(s, 0, s.length, x, y, g, fontID);
	}

	static void printString(byte[] s, int beg, int end, int x, int y, Graphics g, int fontID) {
		// When the font image is not loaded, the word "null" is drawn instead of the text.
		if (CResManager.images[FONT_IMAGES[fontID]] == null) {
			g.drawString("null", x, y, Graphics.TOP|Graphics.LEFT);
			return;
		} //if
		int xPos = 0;
		for (int i = beg; i < end; i++) {
			char c = getCharAt(s, i);
			// Newlines are skipped without advancing, which matches the zero width getStringLength
			// gives them.
			if (c != '\n') {
				if (c == ' ') {
					xPos += SPACE_WIDTH[fontID];
				} else {
					int q = getCharIndex(c, fontID);                
					if(q == -1) {
						printChar(q, x + xPos, y, g, fontID);                    
						xPos += 5;                    
					} else {                    
						printChar(q, x + xPos, y, g, fontID);                    
						xPos += chars[FONT_CHUNK_ID[fontID]][q][1];
					}                
				} //if        
			} //if    
		} //for
	} //printString

	// Read a chunk of <bits> bits from array at <offset> bit
	public static int readBits(int bits, byte[] v, int offset) {
		int rez = 0;
		for(int i = offset; i < offset + bits; i++) {
			if((v[i >> 3] & (1 << (7 - i & 7))) != 0) {
				rez |= 1 << (bits - 1 - (i - offset));
			}
		}

		return rez;
	}
	
	private static int b2i(int b) {
		if(b < 0) {
			b += 256;
		}
		return b;
	}
	
	/**
	 * Builds the character from b1 as the low byte and b2 as the high byte, both taken as
	 * unsigned.
	 */
	private static char bb2c(int b1, int b2) {
		if(b1 < 0) {
			b1 += 256;
		}
		
		if(b2 < 0) {
			b2 += 256;
		}
		return (char) ((b1) + (b2 << 8));
	}
	
}
