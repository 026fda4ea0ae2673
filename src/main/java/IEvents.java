/**
 * Event codes passed around as byte values: 0 to 20 are key presses and 21 to 41 their releases,
 * each release being its press plus 21, so KEY_SELECT 18 pairs with RELEASED_KEY_SELECT 39. State,
 * touch and timer events follow, with 45 skipped and COUNT at 81, one above BUTTONS_DELAY; NONE is
 * -1. This numbering is separate from the raw key codes in IConstants, where names such as
 * KEY_STAR and ONE_SECOND hold other values, so the interface a name is read through decides its
 * value.
 */
public interface IEvents {
		
	
	byte LEN = 3;
	
	byte MAX_EVENTS_IN_A_LOOP = 10;

	
	//events
	byte NONE = - 1;
	
	byte KEY_0 = 0;
	byte KEY_1 = 1;
	byte KEY_2 = 2;
	byte KEY_3 = 3;
	byte KEY_4 = 4;
	byte KEY_5 = 5;
	byte KEY_6 = 6;
	byte KEY_7 = 7;
	byte KEY_8 = 8;
	byte KEY_9 = 9;
	byte KEY_STAR = 10;
	byte KEY_POUND = 11;
	byte KEY_UP = 12;
	byte KEY_DOWN = 13;
	byte KEY_LEFT = 14;
	byte KEY_RIGHT = 15;
	byte KEY_SOFT_LEFT = 16;
	byte KEY_SOFT_RIGHT = 17;
	byte KEY_SELECT = 18;
	
	byte KEY_CANCEL = 19;
	byte KEY_OFF = 20;
	
	byte RELEASED_KEY_0 = 21;
	byte RELEASED_KEY_1 = 22;
	byte RELEASED_KEY_2 = 23;
	byte RELEASED_KEY_3 = 24;
	byte RELEASED_KEY_4 = 25;
	byte RELEASED_KEY_5 = 26;
	byte RELEASED_KEY_6 = 27;
	byte RELEASED_KEY_7 = 28;
	byte RELEASED_KEY_8 = 29;
	byte RELEASED_KEY_9 = 30;
	byte RELEASED_KEY_STAR = 31;
	byte RELEASED_KEY_POUND = 32;
	byte RELEASED_KEY_UP = 33;
	byte RELEASED_KEY_DOWN = 34;
	byte RELEASED_KEY_LEFT = 35;
	byte RELEASED_KEY_RIGHT = 36;
	byte RELEASED_KEY_SOFT_LEFT = 37;
	byte RELEASED_KEY_SOFT_RIGHT = 38;
	byte RELEASED_KEY_SELECT = 39;
	byte RELEASED_KEY_CANCEL = 40;
	byte RELEASED_KEY_OFF = 41;
	
	byte CHANGE_STATE = 42;
	byte START_ANIMATION = 43;
	
	//touchscreen
	byte KEY_PRESSED = 44;
	byte SCROLL_UP = 46;
	byte SCROLL_DOWN = 47;
	
	
	//dedicated events
	byte EDIT_BLINK = 48;
	byte EDIT_ADVANCE = 49;
	byte CONTINUE_FRAME = 50;
	byte CONTINUE_FRAME1 = 51;
	byte CONTINUE_FRAME2 = 52;
	byte CONTINUE_FRAME3 = 53;
	byte CONTINUE_FRAME4 = 54;
	byte CONTINUE_FRAME5 = 55;
	byte CONTINUE_FRAME6 = 56;
	byte CONTINUE_FRAME7 = 57;
	
	byte RESUME_ANI = 58;
	byte NEXT_SCREEN = 59;
	byte MENU_TOOLTIP = 60;
	
	byte BACK = 61;
	
	byte SKIP = 62;
	
	byte TRANSITION_STEP = 63;
	
	byte PUZZLE_UPDATE = 64;
	
	byte PUZZLE_HIDE_COUNTER = 65;
	
	//touch zones
	byte LEFT = 66;
	byte MIDDLE = 67;
	byte RIGHT = 68;
	
	byte LIST_DOWN_ENDED = 69;
	byte LIST_UP_ENDED = 70;
	
	byte GO_TO_MENU = 71;
	
	byte SLIDE_SHOW = 72;
	
	byte LIGHT_DOWN = 73;
	
	byte MINIPOPUP_END = 74;
	
	byte KEY_REPEATED_LEFT = 75;
	
	byte KEY_REPEATED_RIGHT = 76;
	
	byte ONE_SECOND = 77;
	
	byte LABEL_BLINK = 78;
	
	byte CHANGE_CAPS = 79;
	
	byte BUTTONS_DELAY = 80;
	
	byte COUNT = 81;
}
