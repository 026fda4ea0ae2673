/**
 * Declares 68 byte identifiers numbered from 0 to 67 with no gaps or repeats, followed by COUNT.
 * Any table indexed by them can therefore be sized with COUNT, and every id lands in a valid slot.
 */
public interface IHardcoded
{
    /**
     * Values are bytes, so any new id must stay at or below 127.
     */
    byte MENU = 0;
    byte SPLASH = 1;
    byte POPUP = 2;
    
    byte TEXTSCREEN = 3; //aka help and features_1, etc
    byte QUIZ = 4;
    byte QUIZ_SELECT = 5;
    byte QUIZ_SCORE = 6;
    
    //not varying
    byte QUEST_MAP = 7;
    byte QUEST_MAP_BULLETS = 8;
    
    byte FASHION = 9;
    byte CLOTHES_UNDERWEAR = 10;
    byte CLOTHES_TOPS = 11;
    byte CLOTHES_BOTTOMS = 12;
    byte CLOTHES_FOOTWEAR = 13;
    byte CLOTHES_FOOTWEAR_SHOP = 14;
    byte CLOTHES_ACCESSORIES = 15;
    byte SKINS = 16;
    
    byte HAIR_FAR = 17;
    
    byte AMA_LOADING = 18;
    byte FASHION_SELECT = 19;
    
    //hardcoded
    byte BEAUTY = 20;
    byte HAIR_CLOSE = 21;
    byte MAKEUP_LIPS = 22;
    byte EYES_COLOR = 23;
    byte MAKEUP_BLUSH = 24;
    byte MAKEUP_SHADOW1 = 25;
    byte MAKEUP_SHADOW2 = 26;
    byte BEAUTY_SELECT = 27;
    
    byte SKINS_CLOSE = 28;
    
    //not varying
    byte SCHOOL = 29;
    byte MALL = 30;
    byte PARTY = 31;
    byte DINNER = 32;
    byte POPUP_GUY = 33;
    byte QUICK_MENU = 34;
    byte JURY_MALL = 35;
    byte JURY_SCHOOL = 36;
    byte JURY_DINNER = 37;
    byte JURY_PARTY = 38;
    byte STATUS = 39;
    byte STATUS_BUBLES = 40;
    byte STATUS_STARS = 41;
    
    byte POPUP_SMALL_LEFT = 42;
    byte POPUP_SMALL_RIGHT = 43;
    
    byte SHOP = 44;
    byte SHOP_BUY = 45;
    byte SHOP_SELECT = 46;
    
    byte NO_LOADING = 47;
    byte SOUNDS = 48;
    
    byte ADVISER_SELECT = 49;
    byte ADVISER_SAVE = 50;
    byte SOUNDS_QUICK_MENU = 51;
    
    //end not varying
    
    byte CATEGORY = 52;
    byte QUEST_NAME = 53;
    byte HALL_OF_FAME = 54;
    byte END_SCREEN = 55;
    byte END_SCREEN_EFFECTS = 56;
    
    byte MINI_POPUP = 57;
    byte SNIPER_BKG = 58;
    byte SNIPER_BAND = 59;
    byte SNIPER_SHOT = 60;
    
    byte GALLERY_SELECT = 61;
    
    byte PUZZLE_PICTURES = 62;
    byte PUZZLE_TIMER = 63;
    
    byte MENU_TOOLTIP = 64;
    byte MINIGAME_SELECT = 65;
    
    byte IGA = 66;
    
    byte GET_MORE = 67;

    /**
     * COUNT is one past GET_MORE (67 + 1 = 68). A new id added after GET_MORE takes 68, and COUNT
     * must rise with it, or tables sized by COUNT lose that slot.
     */
    byte COUNT = 68;
}
