/*
 * Shared compile-time constants for a MIDP game drawn on a 240 by 298 screen: key codes, control
 * type ids, timings, menu tables, popup and quest ids and sprite frame indexes. Interface fields
 * are implicitly public static final, so every class that implements or names the interface reads
 * the same values. MENU is indexed by a MENU_ constant, then an item id such as FEAT_GALLERY_ID,
 * then MENU_TEXT, MENU_ICON or MENU_HINT.
 */
import javax.microedition.lcdui.Graphics;

public interface IConstants {
	
	
	short SCREEN_WIDTH = 240;
	short SCREEN_HEIGHT = 298;
	short SOFT_BUTTON_HEIGHT = (12);
	/**
	 * The soft key bar starts at 286 and is 12 high, so it ends at 298, the bottom edge given by
	 * SCREEN_HEIGHT.
	 */
	short SOFT_BUTTON_TOP = 286;
	short SOFT_BUTTON_TEXT_TOP = 2;
	short SOFT_BUTTON_TEXT_OFFSET_FROM_MARGIN = 4;
	
	/**
	 * One past SCREEN_HEIGHT and beyond SCREEN_WIDTH, so a control placed at this coordinate on
	 * either axis lies outside the visible area.
	 */
	short OUT_OF_SCREEN_COORDINATE = 299;
	
	
	/**
	 * Raw key codes, negative for the navigation and soft keys; IEvents uses a separate numbering
	 * in which KEY_UP is 12, not -1.
	 */
	byte KEY_UP = -1;
	byte KEY_DOWN = -2;
	byte KEY_LEFT = -3;
	byte KEY_RIGHT = -4;
	byte KEY_SELECT = -5;
	
	byte KEY_SOFT_LEFT = -6;
	byte KEY_SOFT_RIGHT = -7;
	
	byte KEY_CANCEL = -16;

			
	
	byte KEY_OFF = -9;
	byte KEY_STAR = 42;
	byte KEY_POUND = 35;
	/**
	 * Same value as KEY_STAR, the character code of '*', so both names match one key; KEY_POUND is
	 * the code of '#'.
	 */
	byte KEY_CAPS = 42;



	
	byte EXTRA_KEYS[] = new byte[]{};
	
	
	
	byte CONTROL_SOFTKEYBAR = 0;
	byte CONTROL_PROGRESSBAR = 1;
	byte CONTROL_BUTTON = 2;
	byte CONTROL_SPRITE = 3;
	byte CONTROL_COLOR_RECT = 4;
	byte CONTROL_LABEL = 5;
	byte CONTROL_EDITBOX = 6;
	byte CONTROL_LABEL_EXTRA = 7;
	/**
	 * Both the CONTROL_ and HG_CONTROL_ ids start at 0, so a value such as 3 is a sprite in one
	 * set and a label in the other; read it only against its own set.
	 */
	byte HG_CONTROL_SPRITE = 0;
	byte HG_CONTROL_SPRITE_FADE = 1;
	byte HG_CONTROL_RECTANGLE = 2;
	byte HG_CONTROL_LABEL = 3;
	byte HG_CONTROL_BUTTON_IMAGE = 4;
	byte HG_CONTROL_BUTTON_TEXT = 5;
	byte HG_CONTROL_PROGRESS = 6;
	byte HG_CONTROL_EDITBOX = 7;
	
	
	int CARRET_COLOR = 0xffffff;
	int CARRET_WIDTH = 2; //px
	int BLINK_TIME = 1024;//ms
	
	/**
	 * Anchor that places the top-left corner at the given point, combining the two Graphics flags
	 * with bitwise OR.
	 */
	int TOPLEFT = Graphics.TOP | Graphics.LEFT;
			
	byte IMG_NONE = -1;
	
	int MAX_ANIMATIONS = 10;
	
	int MAIN_LOOP_TICK_MS = 10;
	byte MAX_CONTROLS_IN_WINDOW = 30;
	byte MAX_CONTROLS_IN_ANI = 70;
	short MAX_BYTES_PER_ANIMATION = 6000;
	byte MAX_CONTROLS_ATTACHED = 20;
	
	byte MAX_SAVE_NUMBER = 2;
	String[] BROWSER_UNSUPPORTED_DEVICES = new String[]{};
	
	
	int TRANSITION_NONE = 0;
	
	int TRANSITION_TYPE_POPUP = 1;
	
	
	int TRANS_POPUP_NB_H = 8;
	int TRANS_POPUP_NB_V = 4;
	

	
	//STRIPES
	int TRANS1_NB = 4;
	int TRANS1_DIFF = 50;
	int TRANS1_COLOR_1 = 0xff88bb;
	int TRANS1_COLOR_2 = 0x540a0a;
	
	int TRANSITION_STEP_TIME = 20;
	
	
	// MILK IN
	int TRANS2_NB = 8;

	
	// GRADING
	int TRANS3_NB_X = 8;
	int TRANS3_NB_Y = 8;
	
	int TRANS3_DELAY_TIME = 60;
	int TRANS3_SMALL_PROC = 30;
	
	int MENU_MAIN = 0;
	int MENU_OPTIONS = 1;
	int MENU_FEATURES = 2;
	int MENU_QUICK = 3;
	int MENU_EXTRAS = 4;

	
	
	/**
	 * Column indexes into each MENU row; only the features and extras rows have a third entry, so
	 * reading MENU_HINT on any other row throws ArrayIndexOutOfBoundsException. Quick rows hold -1
	 * as the icon, the value of IMG_NONE.
	 */
	int MENU_TEXT = 0;
	int MENU_ICON = 1;
	int MENU_HINT = 2;
	
	//each entry in the format: {textId, iconId, hintId}; the hint is optional
	int MENU[][][] = new int[][][]{
		{{0, 655380},
		 {1, 131092},
		 {2, 65556},
		 {3, 196628},
		 {4, 262164},
		}, 
		{{9, 720916},
		 {10, 327700},
		 },
		 {{5, 524308, 139},
		  {6, 589844, 138},
		  {7, 393236, 140},
		  {8, 458772, 144},
		  {11, 786452, 143},
		  },
		 {{38, -1}, 
		  {2, -1},
		  {9, -1},
		  {33, -1},
		  },
		 {{14, 851988, 142},
		  {15, 917524, 141},
		  {13, 983060, 145},
		 }, 
		};
	
	int IGA_MENU_POSITION = 2;

	int OPTIONS_SOUNDS_ID = 0;
	int OPTIONS_RESET_ID = 1;

	/**
	 * Row indexes within one MENU sub-array, e.g. FEAT_GALLERY_ID 3 selects
	 * MENU[MENU_FEATURES][3], which is {8, 458772, 144}: text 8, that icon value and hint 144.
	 */
	int FEAT_QUEST_ID = 0;
	int FEAT_ADVISOR_ID = 1;
	int FEAT_QUIZ_ID = 2;
	int FEAT_GALLERY_ID = 3;
	int FEAT_EXTRAS_ID = 4;

	int QUICK_RESUME_ID = 0;
	int QUICK_HELP_ID = 1;
	int QUICK_SOUNDS_ID = 2;
	int QUICK_MENU_ID = 3;

	int EXTRAS_SNIPER_ID = 0;
	int EXTRAS_PUZZLE_ID = 1;
	int EXTRAS_HOF_ID = 2;

	int LOADING_GFX_INCREMENT = 5;
	int LOADING_TXT_INCREMENT = 10;
	int LOADING_ANI_INCREMENT = 68;
	int LOADING_SND_INCREMENT = 2;
	int LOADING_FSM_INCREMENT = 1;

	int SOUNDS_LEVELS = 4;
	int SPRITE_SIZE = 65536;
	int INIT_SOUND_IDX = 2;
	int SOUND_OTT_NB = 4;

	int LOOP_NA = 0;
	int LOOP_REPEAT = -1;

	int BOTTOM_LAYER = 9999;
	int TOP_LAYER = -1;

	int MENU_SHOW_BORDER_FRAME = 3;
	int MENU_STATIC_FRAME = 8;
	int QUIZ_QUESTION_FRAME = 5;
	int QUIZ_ANSWER_FRAME = 6;
	

	/**
	 * Response codes 0 to 2; the POPUP_ type ids below are a separate set that starts again at 0
	 * and runs to 37 without gaps.
	 */
	byte POPUP_NO_RESPONSE = 0;
	
	
	byte POPUP_RESPONSE_LEFT = 1;
	byte POPUP_RESPONSE_RIGHT = 2;
	
	byte POPUP_EXIT_APPLICATION = 0;
	
	byte POPUP_FASHION = 1;
	byte POPUP_QUEST = 2;
	byte POPUP_EXPLANATION_QUEST = 3;
	byte POPUP_MENU_CONF_WITHOUT_SAVE = 4;
	byte POPUP_QUEST_STATUS = 5;
	byte POPUP_HINT_GALLERY = 6;
	byte POPUP_QUIZ_EXPLANATION = 7;
	byte POPUP_MINIQUIZ_EXPLANATION = 8;
	byte POPUP_ADVISOR_START = 9;
	byte POPUP_ADVISOR_OVERWRITE = 10;
	byte POPUP_RESET_APP = 11;
	byte POPUP_RESET_CONFIRMATION = 12;
	byte POPUP_RELOAD_SAVED = 13;
	byte POPUP_MENU_CONFIRMATION_WITH_SAVE = 14;
	byte POPUP_MINIQUIZ_END = 15;
	byte POPUP_MINIGAME_END = 16;
	byte POPUP_HINT_QUEST = 17; 
	byte POPUP_HINT_QUIZ = 18;
	byte POPUP_HINT_ADVISOR = 19;
	byte POPUP_END_SHOP = 20;
	byte POPUP_IGA_LINK = 21;
	byte POPUP_END_SNIPER = 22;
	byte POPUP_HINT_SNIPER_1 = 23;
	byte POPUP_INCREASE_LEVEL = 24;
	byte POPUP_MAX_LEVEL = 25;
	byte POPUP_GAME_OVER = 26;
	byte POPUP_SNIPER_HIGHSCORE = 27;
	byte POPUP_SNIPER_LEVEL3_HIGHSCORE = 28;
	byte POPUP_SNIPER1_REPLAY = 29;
	byte POPUP_HINT_PUZZLE = 30;
	byte POPUP_HINT_SNIPER_2 = 31;
	byte POPUP_START_SNIPER = 32;
	byte POPUP_MENU_CONFIRMATION = 33;
	byte POPUP_SNIPER2_REPLAY = 34;
	byte POPUP_EXTRAS_MENU_LOCKED = 35;
	byte POPUP_HINT_MINIQUIZ = 36;
	byte POPUP_IGA_WARNING = 37;


	int MINIPOPUP_TIME = 1500;
	byte MINIPOPUP_ = 0;
	
	byte QUEST_HOME = 0;
	byte QUEST_SCHOOL = 1;
	byte QUEST_MALL = 2;
	byte QUEST_PARTY = 3;
	byte QUEST_DINNER = 4;
	
	byte QUEST_FLASH_LOOPS = 3;
	/**
	 * Flash frames step by 7 from 0, and from school on each start frame is 5 below its flash
	 * frame, e.g. mall starts at 9 and flashes at 14.
	 */
	byte QUEST_FRAME_HOME_FLASH = 0;
	byte QUEST_FRAME_SCHOOL_FLASH = 7;
	byte QUEST_FRAME_MALL_FLASH = 14;
	byte QUEST_FRAME_PARTY_FLASH = 21;
	byte QUEST_FRAME_DINNER_FLASH = 28;
	
	byte QUEST_DESTINATION_NB = 5;

	byte QUEST_FRAME_HOME_START = 0;
	byte QUEST_FRAME_SCHOOL_START = 2;
	byte QUEST_FRAME_MALL_START = 9;
	byte QUEST_FRAME_PARTY_START = 16;
	byte QUEST_FRAME_DINNER_START = 23;
		
	int QUEST_SHOW_TIME = 4000;
	int QUIZ_SHOW_TIME = 500;	
	
	
	String FIND_TEXT = "%/%";
	
	
	// HAIR COLOR, EYES, EYE SHADOW (plus second part), LIPS, BLUSH
	byte BEAUTY_HAIR_FRAME = 0;
	/**
	 * The eight beauty frame indexes cover 0 to 7 once each but are listed out of numeric order;
	 * shadow uses two frames, 2 and 3.
	 */
	byte BEAUTY_EYES_1_FRAME = 1;
	byte BEAUTY_EYES_2_FRAME = 6;
	byte BEAUTY_LIPS_FRAME = 4;
	byte BEAUTY_BLUSH_FRAME = 5;
	byte BEAUTY_SHADOW1_FRAME = 2;
	byte BEAUTY_SHADOW2_FRAME = 3;
	byte BEAUTY_SECOND_HAIR_FRAME = 7;
	
	
	
	byte FASHION_SKIN = 0;
	byte FASHION_UNDERWEAR = 1;
	byte FASHION_TOP = 8;
	byte FASHION_BOTTOM = 2;
	byte FASHION_FOOTWEAR = 4;
	byte FASHION_ACCESSORIES = 6;	
	
	// price and points labels' frames
	byte SHOP_PRICE_LABEL_FRAME = 8;
	byte SHOP_POINTS_LABEL_FRAME = 9;
	
	int GIRLS_NAMES[] = new int[]{
		70,
		69,
		68,
	};
	
	String TEXT_REPLACER = "%";
	String TEXT2_REPLACER = "#";
	
	int FONT_QUICK_MENU_SELECTED = 6;
	int FONT_QUICK_MENU_UNSELECTED = 4;
	
	int FASHION_LIGHT_ARROW_TIME = 80;
	
	
	int GALLERY_SLIDE_SHOW_TIME = 3000;
	
	byte SPACE_CODE = 32;
	int LAST_FUNKY_HAIR = 1;
	int HAIR_TYPE_FUNKY = 0;
	int HAIR_TYPE_SUITABLE = 1;
	int HAIR_TYPE_UNSUITABLE = 2;
	
	int PUZZLE_UPDATE_TIME = 150; //ms
	int BUTTONS_DELAY = 2000;
	int SPLASH_TIME = 8000;
	int PUZZLE_SHOW_TIME = 4000;
	
		/** the number of milliseconds in 1 second*/
	int ONE_SECOND = 1000; //ms

	/**the time in milliseconds for the blink time of the timer's clock*/
	int BLINK_PERIOD = 300;

    /**the time in seconds before the timer start to blink in red*/
	int BLINK_START_SECOND = 10;
			
	
	int GAME_SELECT_MODE = 0;
	int GAME_SELECT_LEVEL1 = 1;
	int GAME_SELECT_LEVEL2 = 2;
	
	int MENU_TOOLTIP_TIME = 2000; //ms
	int MENU_TOOLTIP_MIDDLE_FRAME = 3;
	
	//GRADING
	int LEVEL1 = 0;
	/**
	 * Zero-based levels 0 to 2, matching the three entries of per-level tables such as
	 * SNIPER_TIMES and PUZZLE_SIZES in IGame.
	 */
	int LEVEL2 = 1;
	int LEVEL3 = 2;
	
	int PREDEFINED_NUMBER = 4;
	
	int JURY_MIDDLE_POINTS = 10;
	
	
}
