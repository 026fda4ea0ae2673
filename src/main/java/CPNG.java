/*
 * Loads one gfx.res PNG into an LCDUI Image after scanning its chunks, keeping copies of the amSp
 * and amFn payloads. When a palette number or a replacement palette is given, it patches a copy of
 * the PLTE chunk and recomputes that chunk's CRC before decoding. The copies and the optional ARGB
 * pixel array live in static fields that each loadImage call resets, so getSpriteChunk,
 * getFontChunk and getRGBArray describe the last image loaded until deallocate clears them.
 */
import javax.microedition.lcdui.Image;

// Decodes one gfx.res entry: a standard PNG that may carry three private chunks,
// amSp (sprite table), amFn (font table) and amPl (u8 count, then extra palettes).
public final class CPNG {
	/**
	 * Magenta with alpha 0, put in place of every fully transparent pixel in the saved array.
	 */
	static final int TRANSPARENT = 0x00FF00FF;

	private static byte[] spriteChunk;
	private static byte[] fontChunk;
	private static int[] rgbArray;
	private static int[] crcTable;

	public static Image loadImage(byte[] data, int palette, int mode, boolean saveRGB, byte[] newPalette) {
		spriteChunk = null;
		fontChunk = null;
		rgbArray = null;

		int pltePos = -1, plteLen = 0;
		byte[] swap = newPalette;
		// Starts after the 8-byte signature; each step skips length, type, data and CRC, 12 + len
		// bytes.
		int pos = 8;
		while(pos + 8 <= data.length) {
			int len = Bitwise.bytesToInt(data, pos, true);
			String type = new String(data, pos + 4, 4);
			if(type.equals("PLTE")) {
				pltePos = pos;
				plteLen = len;
			} else if(type.equals("amSp")) {
				spriteChunk = copy(data, pos + 8, len);
			} else if(type.equals("amFn")) {
				fontChunk = copy(data, pos + 8, len);
			} else if(type.equals("amPl") && swap == null && palette > 0 && palette <= data[pos + 8]) {
				swap = copy(data, pos + 9 + (palette - 1) * plteLen, plteLen);
			}
			pos += 12 + len;
		}

		byte[] png = data;
		if(swap != null && pltePos >= 0) {
			// The patch goes into a copy, so the caller's data keeps its own palette.
			png = copy(data, 0, data.length);
			System.arraycopy(swap, 0, png, pltePos + 8, Math.min(plteLen, swap.length));
			// CRC over type and data from pltePos + 4, so the decoder accepts the patched chunk.
			int crc = crc(png, pltePos + 4, plteLen + 4);
			for(int i = 0; i < 4; i++)
				png[pltePos + 8 + plteLen + i] = (byte)(crc >>> (24 - 8 * i));
		}

		Image img = Image.createImage(png, 0, png.length);
		if(saveRGB) {
			int w = img.getWidth(), h = img.getHeight();
			rgbArray = new int[w * h];
			img.getRGB(rgbArray, 0, w, 0, 0, w, h);
			for(int i = 0; i < rgbArray.length; i++)
				if((rgbArray[i] >>> 24) == 0)
					rgbArray[i] = TRANSPARENT;
		}
		return img;
	}

	public static int[] getRGBArray() {
		return rgbArray;
	}

	public static byte[] getFontChunk() {
		return fontChunk;
	}

	public static byte[] getSpriteChunk() {
		return spriteChunk;
	}

	public static void deallocate() {
		spriteChunk = null;
		fontChunk = null;
		rgbArray = null;
	}

	private static byte[] copy(byte[] src, int from, int len) {
		byte[] b = new byte[len];
		System.arraycopy(src, from, b, 0, len);
		return b;
	}

	// CRC-32 of a chunk's type and data, as PNG checks it
	private static int crc(byte[] buf, int from, int len) {
		if(crcTable == null) {
			crcTable = new int[256];
			for(int n = 0; n < 256; n++) {
				int c = n;
				for(int k = 0; k < 8; k++)
					c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
				crcTable[n] = c;
			}
		}
		int c = 0xFFFFFFFF;
		for(int i = from; i < from + len; i++)
			c = crcTable[(c ^ buf[i]) & 0xff] ^ (c >>> 8);
		return ~c;
	}
}
