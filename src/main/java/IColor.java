/**
 * COLORS
 */
public interface IColor {

	int BLACK = 0x000000;
	int RED = 0xff0000;
	int GREEN = 0x00ff00;
	int AMA = 0xffffff;
	int WHITE = 0xffffff;
	int PINK = 0xff88bb;
	int DARK_PINK = 0x540a0a;
	int GRAY = 0xdbd2d6;
	int TRANSPARENT = 0xff00ff;
	int TEXT_SCREEN = 0xa30000;
	int MINIGAME_EMPTY_COLOR = 0x51a80b;
	int MINIGAME_FULL_COLOR = 0xc7f721;
	int SITA = -1;
	/**
	 * Only the top bit is set, so as an int this is negative, unlike most entries here, which use
	 * only the low 24 bits.
	 */
	int ROUND_RECT = 0x80000000;
	int CACACA = 0xcacaca;
	int CATEGORY = 0x7C043C;
}
