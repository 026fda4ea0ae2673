/**
 * Chains three image ids up from 125, so COUNT becomes 128.
 */
public interface IImg extends IGfx
{
    int FONT_TEXT_WHITE = 125;
    int FONT_TEXT_MARON = FONT_TEXT_WHITE + 1;

    int PUZZLE_PICTURE = FONT_TEXT_MARON + 1;
    int COUNT = PUZZLE_PICTURE + 1;
}
