/*
 * Turns the plain text resource sources into the binary .res files the game reads. Texts, MIDI
 * sounds and indexed PNG images are each encoded as one byte array per id and wrapped by container
 * in an offset table. The state table and the animation table use their own framing. Every source
 * goes through lines, which drops blank and '#' lines, and every parser checks that ids run 0, 1,
 * 2 ... in file order, failing through fail with the offending line. Images go through png, which
 * adds optional private amSp, amFn and amPl chunks packed with BitWriter's MSB-first bits.
 */
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

// Build step, not loaded by the MIDlet: writes ani.res, fsm.res, gfx.res, txt.res and snd.res
// from the plain text sources in src/main/res (formats at the top of each source).
// Usage: java ResBuilder.java <source dir> <output dir>
public class ResBuilder {
	/**
	 * Characters beyond ASCII that follow codes 33..126 on every font sheet; a character already
	 * on the sheet is skipped, so a repeat here adds no second cell.
	 */
	static final String GLYPHS = "äöüÄÖÜßâáàçéèêëîïôóöúûñ";

	/**
	 * args[0] is the source dir and args[1] the output dir; each output file is written whole,
	 * replacing any earlier one.
	 */
	public static void main(String[] args) throws IOException {
		File src = new File(args[0]), out = new File(args[1]);
		// Creates the output dir with its parents; the result is ignored, so an existing dir is
		// fine.
		out.mkdirs();
		write(new File(out, "txt.res"), container(texts(lines(src, "txt.txt"))));
		write(new File(out, "snd.res"), container(sounds(lines(src, "snd.txt"))));
		write(new File(out, "gfx.res"), container(images(lines(src, "gfx.txt"))));
		write(new File(out, "fsm.res"), states(lines(src, "fsm.txt")));
		write(new File(out, "ani.res"), animations(lines(src, "ani.txt")));
	}

	/**
	 * Reads UTF-8 and keeps lines that are not blank and do not start with '#'; the '#' test uses
	 * the untrimmed line, so an indented '#' line is kept as content.
	 */
	static List<String> lines(File dir, String name) throws IOException {
		List<String> r = new ArrayList<>();
		for (String l : Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8))
			if (!l.trim().isEmpty() && !l.startsWith("#"))
				r.add(l);
		return r;
	}

	static void write(File f, byte[] b) throws IOException {
		Files.write(f.toPath(), b);
	}

	/**
	 * Always throws, so callers that call it as a statement stop there; the message puts the
	 * reason before the source line.
	 */
	static void fail(String line, String why) {
		throw new IllegalArgumentException(why + ": " + line);
	}

	// u16 LE count (entries + 1), that many u32 LE offsets from the end of the table, then the data
	static byte[] container(List<byte[]> entries) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		// n is one more than the entry count so the table ends with the total data length: for
		// entries of 3 and 5 bytes n = 3 and the offsets are 0, 3, 8, so entry i spans offset[i]
		// to offset[i+1].
		int n = entries.size() + 1;
		// write(int) keeps only the low 8 bits, so these two calls give n as u16 little-endian.
		o.write(n);
		o.write(n >> 8);
		int pos = 0;
		for (int i = 0; i < n; i++) {
			for (int k = 0; k < 4; k++)
				o.write(pos >> (8 * k));
			// On the last, extra iteration there is no entry to add; its offset is the sum of all
			// lengths.
			if (i < entries.size())
				pos += entries.get(i).length;
		}
		for (byte[] e : entries)
			o.write(e, 0, e.length);
		return o.toByteArray();
	}

	// ---- txt.txt: "id text", ids in order; \n is a line break, \xHH a raw byte, \\ a backslash
	static List<byte[]> texts(List<String> lines) {
		List<byte[]> r = new ArrayList<>();
		for (String l : lines) {
			int sp = l.indexOf(' ');
			String id = sp < 0 ? l : l.substring(0, sp);
			// A non-numeric id throws NumberFormatException; a numeric id that skips or repeats
			// fails with the id that was expected.
			if (Integer.parseInt(id) != r.size())
				fail(l, "expected text id " + r.size());
			// A line with no space is an id with empty text, which still takes its slot.
			String t = sp < 0 ? "" : l.substring(sp + 1);
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (int i = 0; i < t.length(); i++) {
				char c = t.charAt(i);
				if (c == '\\') {
					// A backslash as the last character makes charAt throw
					// StringIndexOutOfBoundsException.
					char e = t.charAt(++i);
					if (e == 'n')
						c = '\n';
					else if (e == 'x') {
						// \xHH takes exactly the two hex digits after the x, e.g. \xE4 gives 0xE4;
						// i then points at the second digit, so the loop's i++ moves past it.
						c = (char) Integer.parseInt(t.substring(i + 1, i + 3), 16);
						i += 2;
					} else
						c = e;
				}
				// Characters up to 255 are written as one byte, their ISO-8859-1 code; \xHH never
				// exceeds 255, so only a literal character above it fails here.
				if (c > 255)
					fail(l, "not ISO-8859-1");
				b.write(c);
			}
			r.add(b.toByteArray());
		}
		return r;
	}

	// ---- snd.txt: "id note note ...": one MIDI file each, format 0, a channel volume event, the notes, End of Track
	static List<byte[]> sounds(List<String> lines) {
		List<byte[]> r = new ArrayList<>();
		for (String l : lines) {
			// t[0] is the id and every later token a MIDI note number.
			String[] t = l.trim().split("\\s+");
			if (Integer.parseInt(t[0]) != r.size())
				fail(l, "expected sound id " + r.size());
			ByteArrayOutputStream trk = new ByteArrayOutputStream();
			// Delta 0, then a control change on channel 0 (status 0xB0) for controller 7, channel
			// volume, set to 100.
			trk.writeBytes(new byte[] {0, (byte) 0xB0, 7, 100});
			for (int i = 1; i < t.length; i++) {
				int note = Integer.parseInt(t[i]);
				// Each note is a note-on (0x90, velocity 100) at delta 0 and, 0x60 = 96 ticks
				// later, a note-off (0x80, velocity 0); with 96 ticks per quarter note each note
				// lasts one quarter note, and 96 fits a one-byte variable-length delta.
				trk.writeBytes(new byte[] {0, (byte) 0x90, (byte) note, 100, 0x60, (byte) 0x80, (byte) note, 0});
			}
			// End of Track meta event, required last in every MIDI track.
			trk.writeBytes(new byte[] {0, (byte) 0xFF, 0x2F, 0});
			ByteArrayOutputStream m = new ByteArrayOutputStream();
			// Header chunk of length 6: format 0, one track, division 96 ticks per quarter note;
			// then the track tag, whose big-endian length follows.
			m.writeBytes(new byte[] {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k'});
			m.writeBytes(be32(trk.size()));
			m.writeBytes(trk.toByteArray());
			r.add(m.toByteArray());
		}
		return r;
	}

	// ---- gfx.txt: one PNG (indexed colour, index 0 transparent) per image id
	//   id NAME width height colour [grid W H N] [spr X Y W H]...   a flat placeholder with its sprite table
	//   id NAME font SIZE plain|bold colour [colour...] [lower]       a font sheet; extra colours are palettes 1..n
	static List<byte[]> images(List<String> lines) {
		List<byte[]> r = new ArrayList<>();
		for (String l : lines) {
			String[] t = l.trim().split("\\s+");
			if (Integer.parseInt(t[0]) != r.size())
				fail(l, "expected image id " + r.size());
			// t[2] is the width for a placeholder and the word font for a sheet, so a NAME token
			// must sit at t[1]; the name itself is never written.
			r.add(t[2].equals("font") ? font(t) : placeholder(l, t));
		}
		return r;
	}

	/**
	 * Builds a w by h image whose pixels are all palette index 1, the colour t[4], plus an amSp
	 * chunk when grid or spr words follow.
	 */
	static byte[] placeholder(String l, String[] t) {
		int w = Integer.parseInt(t[2]), h = Integer.parseInt(t[3]);
		List<int[]> sprites = new ArrayList<>();
		// Sprite words start at t[5]; i advances by each word's own argument count, so an unknown
		// word fails instead of being skipped.
		for (int i = 5; i < t.length;) {
			if (t[i].equals("grid")) {
				int sw = Integer.parseInt(t[i + 1]), sh = Integer.parseInt(t[i + 2]), n = Integer.parseInt(t[i + 3]);
				// Grid cells fill rows left to right: width 64, cells 16x16 and N 6 give perRow 4
				// and cells at (0,0), (16,0), (32,0), (48,0), (0,16), (16,16). perRow is at least
				// 1, so a cell wider than the image still gets one column.
				int perRow = Math.max(1, w / sw);
				for (int k = 0; k < n; k++)
					sprites.add(new int[] {(k % perRow) * sw, (k / perRow) * sh, sw, sh});
				i += 4;
			} else if (t[i].equals("spr")) {
				sprites.add(new int[] {Integer.parseInt(t[i + 1]), Integer.parseInt(t[i + 2]), Integer.parseInt(t[i + 3]), Integer.parseInt(t[i + 4])});
				i += 5;
			} else
				fail(l, "unknown sprite word " + t[i]);
		}
		BitWriter sp = new BitWriter();
		// Sprite count in 8 bits; bits keeps only the low 8, so 256 sprites would be written as 0.
		sp.bits(sprites.size(), 8);
		for (int[] s : sprites) {
			// Right and bottom edges must stay inside the image and within 512 pixels.
			if (s[0] + s[2] > w || s[1] + s[3] > h || s[0] + s[2] > 512 || s[1] + s[3] > 512)
				fail(l, "sprite outside the image");
			// Each sprite is an 8-bit 1, 12-bit width and height, six 10-bit values (left, top,
			// inclusive right and bottom, two zeros) and a 4-bit 0: 8+24+60+4 = 96 bits, exactly
			// 12 bytes, so every record stays byte aligned after the count byte.
			sp.bits(1, 8);
			sp.bits(s[2], 12);
			sp.bits(s[3], 12);
			for (int v : new int[] {s[0], s[1], s[0] + s[2] - 1, s[1] + s[3] - 1, 0, 0})
				sp.bits(v, 10);
			sp.bits(0, 4);
		}
		byte[] pixels = new byte[w * h];
		java.util.Arrays.fill(pixels, (byte) 1);
		// With no sprite words the amSp chunk is left out rather than written with a count of 0.
		return png(w, h, new int[] {rgb(t[4])}, pixels, sprites.isEmpty() ? null : sp.bytes(), null, null);
	}

	/**
	 * Renders ASCII 33..126 plus GLYPHS into 256-pixel-wide rows of cells and records each cell in
	 * an amFn table; t[3] is the point size, t[4] plain or bold, then the colours and an optional
	 * trailing lower.
	 */
	static byte[] font(String[] t) {
		int size = Integer.parseInt(t[3]);
		// With lower, upper-case characters get no cell and every remaining character is drawn in
		// its upper-case form, so a lower-case code shows a capital.
		boolean lower = t[t.length - 1].equals("lower");
		List<Integer> colours = new ArrayList<>();
		// Colours start at t[5] and stop before a trailing lower; with no colour token the list
		// stays empty and colours.get(0) below throws.
		for (int i = 5; i < t.length - (lower ? 1 : 0); i++)
			colours.add(rgb(t[i]));
		StringBuilder chars = new StringBuilder();
		for (char c = 33; c < 127; c++)
			if (!lower || !Character.isUpperCase(c))
				chars.append(c);
		for (char c : GLYPHS.toCharArray())
			if ((!lower || !Character.isUpperCase(c)) && chars.indexOf("" + c) < 0)
				chars.append(c);

		// AWT maps a font name it cannot find to a fallback font, so the cell widths depend on the
		// fonts installed where the build runs.
		Font f = new Font("DejaVu Sans", t[4].equals("bold") ? Font.BOLD : Font.PLAIN, size);
		BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		FontMetrics fm = probe.createGraphics().getFontMetrics(f);
		// Cell height is ascent plus descent, capped at 32 so that ch - 1 fits the 5-bit field
		// below.
		int ch = Math.min(32, fm.getAscent() + fm.getDescent());
		int sheetW = 256, x = 0, y = 0;
		int[][] cells = new int[chars.length()][];
		for (int i = 0; i < chars.length(); i++) {
			// Width is the glyph's advance plus one pixel of spacing, clamped to 1..32 so that cw
			// - 1 fits 5 bits.
			int cw = Math.max(1, Math.min(32, fm.charWidth(shown(chars.charAt(i), lower)) + 1));
			// A cell that would pass x = 256 starts a new row ch pixels lower: with x = 250 and cw
			// = 8 it goes to (0, y + ch).
			if (x + cw > sheetW) {
				x = 0;
				y += ch;
			}
			cells[i] = new int[] {x, y, cw};
			x += cw;
		}
		// y is the top of the last row, so the sheet ends one cell height below it.
		int sheetH = y + ch;
		BufferedImage img = new BufferedImage(sheetW, sheetH, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setFont(f);
		// The drawing colour does not matter: only alpha is read back, and palette entry 1
		// supplies the visible colour.
		g.setColor(java.awt.Color.BLACK);
		BitWriter fn = new BitWriter();
		// Header: character count and cell height, 8 bits each.
		fn.bits(chars.length(), 8);
		fn.bits(ch, 8);
		for (int i = 0; i < chars.length(); i++) {
			char c = chars.charAt(i);
			// The clip keeps a glyph that overhangs its advance from spilling into the next cell.
			g.setClip(cells[i][0], cells[i][1], cells[i][2], ch);
			// drawString takes the baseline, so the top of the cell plus the ascent puts the glyph
			// inside its cell.
			g.drawString(String.valueOf(shown(c, lower)), cells[i][0], cells[i][1] + fm.getAscent());
			// Each entry is 1+9+6+16+10+10+5+5+5+5 = 72 bits, exactly 9 bytes: a 0 bit, the 9-bit
			// width, a 6-bit 1, the 16-bit character code, x and y in 10 bits, width - 1 and
			// height - 1 in 5 bits, and two 5-bit zeros.
			fn.bits(0, 1);
			fn.bits(cells[i][2], 9);
			fn.bits(1, 6);
			fn.bits(c, 16);
			fn.bits(cells[i][0], 10);
			fn.bits(cells[i][1], 10);
			fn.bits(cells[i][2] - 1, 5);
			fn.bits(ch - 1, 5);
			fn.bits(0, 5);
			fn.bits(0, 5);
		}
		// Pixels with alpha of 128 or more become index 1 and the rest stay 0, the transparent
		// index, so antialiased edges are cut at half coverage instead of blended.
		byte[] pixels = new byte[sheetW * sheetH];
		for (int py = 0; py < sheetH; py++)
			for (int px = 0; px < sheetW; px++)
				if ((img.getRGB(px, py) >>> 24) >= 128)
					pixels[py * sheetW + px] = 1;
		byte[] extra = null;
		// Only extra colours make an amPl chunk: a count byte, then each colour as a full 6-byte
		// palette (magenta plus the colour), the same length as PLTE so a reader can pick palette
		// k by offset.
		if (colours.size() > 1) {
			ByteArrayOutputStream pl = new ByteArrayOutputStream();
			pl.write(colours.size() - 1);
			for (int k = 1; k < colours.size(); k++)
				pl.writeBytes(palette(new int[] {colours.get(k)}));
			extra = pl.toByteArray();
		}
		// The sheet's own PLTE carries the first colour.
		return png(sheetW, sheetH, new int[] {colours.get(0)}, pixels, null, fn.bytes(), extra);
	}

	static char shown(char c, boolean lower) {
		return lower ? Character.toUpperCase(c) : c;
	}

	/**
	 * Hex RRGGBB such as FF8000 parses to 0xFF8000; a leading # makes parseInt throw.
	 */
	static int rgb(String s) {
		return Integer.parseInt(s, 16);
	}

	// palette entry 0 is the transparent magenta, the colours follow
	static byte[] palette(int[] colours) {
		// Three bytes per entry; one colour 0x336699 gives FF 00 FF 33 66 99.
		byte[] p = new byte[3 * (colours.length + 1)];
		p[0] = (byte) 0xFF;
		p[2] = (byte) 0xFF;
		for (int i = 0; i < colours.length; i++)
			for (int k = 0; k < 3; k++)
				p[3 * (i + 1) + k] = (byte) (colours[i] >> (16 - 8 * k));
		return p;
	}

	/**
	 * Writes an 8-bit indexed PNG with one byte per pixel from pixels, row-major; null private
	 * chunks are left out.
	 */
	static byte[] png(int w, int h, int[] colours, byte[] pixels, byte[] amSp, byte[] amFn, byte[] amPl) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		// The standard eight-byte PNG signature.
		o.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		ihdr.writeBytes(be32(w));
		ihdr.writeBytes(be32(h));
		// Bit depth 8, colour type 3 (palette), then compression, filter and interlace methods all
		// 0.
		ihdr.writeBytes(new byte[] {8, 3, 0, 0, 0});
		chunk(o, "IHDR", ihdr.toByteArray());
		chunk(o, "PLTE", palette(colours));
		// A one-byte tRNS makes palette entry 0 fully transparent and leaves every later entry
		// opaque.
		chunk(o, "tRNS", new byte[] {0});
		// The lowercase first letter of am... marks these chunks ancillary, so standard PNG
		// decoders skip them.
		if (amSp != null)
			chunk(o, "amSp", amSp);
		if (amFn != null)
			chunk(o, "amFn", amFn);
		if (amPl != null)
			chunk(o, "amPl", amPl);
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		// Every scanline gets filter byte 0 (None) before its w index bytes, as the PNG format
		// requires.
		for (int y = 0; y < h; y++) {
			raw.write(0);
			raw.write(pixels, y * w, w);
		}
		Deflater d = new Deflater(9);
		d.setInput(raw.toByteArray());
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// deflate is called until the stream is finished, since compressed data can exceed one 8
		// KB buffer.
		while (!d.finished())
			z.write(buf, 0, d.deflate(buf));
		// end releases the Deflater's native memory at once instead of waiting for finalization.
		d.end();
		chunk(o, "IDAT", z.toByteArray());
		chunk(o, "IEND", new byte[0]);
		return o.toByteArray();
	}

	/**
	 * Layout: big-endian data length, 4-byte type, data, then CRC-32 over type and data but not
	 * the length.
	 */
	static void chunk(ByteArrayOutputStream o, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		o.writeBytes(be32(data.length));
		o.writeBytes(t);
		o.writeBytes(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		// getValue returns a long; the cast keeps its low 32 bits.
		o.writeBytes(be32((int) crc.getValue()));
	}

	static byte[] be32(int v) {
		return new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
	}

	// ---- fsm.txt: "id NAME [window] [timers] [parent=N] [ani=a,b] [gfx=a,b-c]"
	static byte[] states(List<String> lines) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// State count as u16 LE at the start of the body.
		body.write(lines.size());
		body.write(lines.size() >> 8);
		for (String l : lines) {
			String[] t = l.trim().split("\\s+");
			// A state's id must equal its place among the kept lines.
			if (Integer.parseInt(t[0]) != lines.indexOf(l))
				fail(l, "state out of order");
			// Flag bits: 0x01 ani list, 0x02 gfx list, 0x04 window, 0x08 timers, 0x80 parent; a
			// later ani= or gfx= word replaces the earlier list.
			int flags = 0, parent = -1;
			List<Integer> anis = new ArrayList<>(), gfx = new ArrayList<>();
			for (int i = 2; i < t.length; i++) {
				if (t[i].equals("window"))
					flags |= 0x04;
				else if (t[i].equals("timers"))
					flags |= 0x08;
				else if (t[i].startsWith("parent=")) {
					flags |= 0x80;
					parent = Integer.parseInt(t[i].substring(7));
				} else if (t[i].startsWith("ani=")) {
					flags |= 0x01;
					anis = list(t[i].substring(4));
				} else if (t[i].startsWith("gfx=")) {
					flags |= 0x02;
					gfx = list(t[i].substring(4));
				} else
					fail(l, "unknown word " + t[i]);
			}
			// Record: flags, then only the parts whose flags are set, in this order: parent u16
			// LE, anis (u8 count, u8 each), gfx (u16 LE count, u16 LE each). "3 MENU window
			// parent=1 gfx=2-3" gives 86 01 00 02 00 02 00 03 00.
			body.write(flags);
			if (parent >= 0) {
				body.write(parent);
				body.write(parent >> 8);
			}
			if ((flags & 0x01) != 0) {
				body.write(anis.size());
				// Each animation id is one byte, so only its low 8 bits are kept.
				for (int a : anis)
					body.write(a);
			}
			if ((flags & 0x02) != 0) {
				body.write(gfx.size());
				body.write(gfx.size() >> 8);
				for (int g : gfx) {
					body.write(g);
					body.write(g >> 8);
				}
			}
		}
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		// The whole body is prefixed with its own length as u16 LE.
		o.write(body.size());
		o.write(body.size() >> 8);
		o.writeBytes(body.toByteArray());
		return o.toByteArray();
	}

	/**
	 * Expands comma-separated ids and inclusive ranges: "1,4-6" gives 1, 4, 5, 6; a range whose
	 * end is below its start adds nothing.
	 */
	static List<Integer> list(String s) {
		List<Integer> r = new ArrayList<>();
		for (String p : s.split(",")) {
			String[] ab = p.split("-");
			for (int v = Integer.parseInt(ab[0]); v <= Integer.parseInt(ab[ab.length - 1]); v++)
				r.add(v);
		}
		return r;
	}

	// ---- ani.txt:
	//   ani ID NAME                      starts animation ID (ids in order)
	//   frame TIME [xN]                  a frame shown TIME ms (0: no timer), N copies of it
	//   S left top image sprite|- [zN]   sprite (- = the whole image)
	//   R left top width height [zN]     rectangle (its colour comes from the code)
	//   L left top width height font align [zN]   label (its text comes from the code)
	// z is the paint order, 0 in front; by default the first control of a frame is at the back.
	@SuppressWarnings("unchecked")
	static byte[] animations(List<String> lines) {
		// One list of frames per animation; a frame is {time, control list, its source line}.
		List<List<Object[]>> anis = new ArrayList<>();
		// Control lines are added to the list of the latest frame line; a control line before any
		// frame throws NullPointerException.
		List<String[]> ctrls = null;
		for (String l : lines) {
			String[] t = l.trim().split("\\s+");
			if (t[0].equals("ani")) {
				if (Integer.parseInt(t[1]) != anis.size())
					fail(l, "expected animation " + anis.size());
				anis.add(new ArrayList<>());
			} else if (t[0].equals("frame")) {
				ctrls = new ArrayList<>();
				// The first character of the third token is dropped and the rest is the count:
				// "frame 100 x3" adds three 100 ms frames.
				int copies = t.length > 2 ? Integer.parseInt(t[2].substring(1)) : 1;
				for (int i = 0; i < copies; i++)
					anis.get(anis.size() - 1).add(new Object[] {Integer.parseInt(t[1]), ctrls, l});
			} else
				ctrls.add(t);
		}
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.writeBytes(new byte[] {4, 0x67, 0x67, 0, 0});
		o.write(anis.size());
		for (int a = 0; a < anis.size(); a++) {
			// The frame count must fit one byte and be at least 1.
			if (anis.get(a).isEmpty() || anis.get(a).size() > 255)
				fail("animation " + a, "frame count");
			o.write(anis.get(a).size());
			for (Object[] f : anis.get(a))
				o.writeBytes(frame((Integer) f[0], (List<String[]>) f[1], "animation " + a + " " + f[2]));
		}
		return o.toByteArray();
	}

	/**
	 * Encodes one frame: u16 LE time, u8 control count, then each control as a bit-packed record
	 * padded to a byte.
	 */
	static byte[] frame(int time, List<String[]> ctrls, String where) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(time);
		o.write(time >> 8);
		o.write(ctrls.size());
		int n = ctrls.size();
		for (int i = 0; i < n; i++) {
			String[] c = ctrls.get(i);
			// The default z reverses file order: with three controls the first gets z 2, at the
			// back, and the last z 0, in front.
			int z = n - 1 - i;
			int args = c.length;
			// A last token starting with z sets the paint order in place of the default.
			if (c[args - 1].startsWith("z")) {
				z = Integer.parseInt(c[args - 1].substring(1));
				args--;
			}
			BitWriter b = new BitWriter();
			switch (c[0]) {
				// S: type 0, left, top and image as 10-bit sign-magnitude values, then the sprite
				// in 8 bits, 255 for the whole image: 4+30+8+6 = 48 bits, 6 bytes with z.
				case "S":
					b.bits(0, 4);
					b.signed(num(c[1]));
					b.signed(num(c[2]));
					b.signed(num(c[3]));
					b.bits(c[4].equals("-") ? 255 : num(c[4]), 8);
					break;
				// R: type 2, signed left and top, width and height in 9 bits (0..511): 4+20+18+6 =
				// 48 bits.
				case "R":
					b.bits(2, 4);
					b.signed(num(c[1]));
					b.signed(num(c[2]));
					b.bits(num(c[3]), 9);
					b.bits(num(c[4]), 9);
					break;
				// L: type 3, laid out like R plus a 5-bit font and a 3-bit align: 56 bits, 7
				// bytes.
				case "L":
					b.bits(3, 4);
					b.signed(num(c[1]));
					b.signed(num(c[2]));
					b.bits(num(c[3]), 9);
					b.bits(num(c[4]), 9);
					b.bits(num(c[5]), 5);
					b.bits(num(c[6]), 3);
					break;
				default:
					fail(String.join(" ", c), "unknown control in frame " + where);
			}
			// z in 6 bits, 0..63.
			b.bits(z, 6);
			// bytes() pads the record, so each control starts on a byte boundary.
			o.writeBytes(b.bytes());
		}
		return o.toByteArray();
	}

	static int num(String s) {
		return Integer.parseInt(s);
	}

	// MSB-first bit packing, as Bitwise.read and CFontManager.readBits read it
	static class BitWriter {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		/**
		 * cur holds the bits of the unfinished byte and used their count, 0..7 between calls.
		 */
		int cur, used;

		void bits(int v, int n) {
			for (int i = n - 1; i >= 0; i--) {
				// Takes the n low bits of v, highest first; higher bits are dropped, so
				// bits(0x1FF, 8) writes FF.
				cur = (cur << 1) | ((v >> i) & 1);
				if (++used == 8) {
					o.write(cur);
					cur = used = 0;
				}
			}
		}

		// 10-bit sign-magnitude
		void signed(int v) {
			// Bit 9 is the sign and bits 0..8 the magnitude: -5 gives 0x205 and 5 gives 0x005.
			bits(v < 0 ? 0x200 | -v : v, 10);
		}

		byte[] bytes() {
			// Pads the last byte with zero bits; used is then 0, so a second call returns the same
			// bytes.
			if (used > 0)
				bits(0, 8 - used);
			return o.toByteArray();
		}
	}
}
