/**
 * Eight transform codes take each value from 0 to 7 once, and DECODE follows at 8.
 */
interface TRANS
{
    int NONE = 0;
    int ROT90 = 5;
    int ROT180 = 3;
    int ROT270 = 6;
    int MIRROR = 2;

    int MIRROR_ROT90 = 7;
    int MIRROR_ROT180 = 1;
    int MIRROR_ROT270 = 4;

    int DECODE = 8;
}
