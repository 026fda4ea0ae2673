interface IGame {
	
int QUIZ_STEP1 = 0;
int QUIZ_STEP2 = 1;
int QUIZ_STEP3 = 2;

int QUIZ_ANSWERS_NB = 4;

/**
 * A quiz uses 15 of 30 questions; if the text ids are consecutive from QUIZ_FIRST_QUEST_ID, the
 * pool spans 163 to 192.
 */
int QUIZ_QUEST_NB = 15;

int QUIZ_TOTAL_QUEST_NB = 30;

int QUIZ_FIRST_QUEST_ID = 163;

int QUIZ_LEVEL1 = 11;
int QUIZ_LEVEL2 = 21;

int TYPES_IN_SHOP = 4;


int MINIQUIZ_ANSWERS_NB = 3;

/**
 * 7 of 50 questions; if the ids are consecutive from 436, the pool spans 436 to 485.
 */
int MINIQUIZ_QUEST_NB = 7;

int MINIQUIZ_TOTAL_QUEST_NB = 50;

int MINIQUIZ_FIRST_QUEST_ID = 436;


/**
 * Shape is 4 by 4, the sizes of the two AV_ index sets below. Some lists are empty, so check each
 * length before indexing.
 */
int AVAILABLE_ITEMS[][][] = new int[][][]{
	{ {8, 10, 13, 16}, 					{0, 2, 8, 9, 12, 14}, 				{1, 4, 6}, 			{1, 4, 6, 7}},
	{ {1, 3, 6, 7, 9, 11, 14, 17}, 		{1, 7, 10, 11, 15},					{0, 2, 5, 7, 8, 9}, {0, 3, 5}},
	{ {0, 2, 4, 5, 12, 15},				{6, 13},					 		{3}, 				new int[]{}		},
	{{18, 19, 20}, 						{3, 4, 5}, 	  						new int[]{}, 		{2} 			}
};



int AV_SCHOOL = 0;
int AV_MALL = 1;
int AV_PARTY = 2;
int AV_DINNER = 3;

int AV_TOPS = 0;
int AV_BOTTOMS = 1;
int AV_FOOTWEAR = 2;
int AV_ACCESSORIES = 3;

/**
 * Same 4 by 4 shape as AVAILABLE_ITEMS but with byte entries; the inner lists differ in length.
 */
public byte SUITABLE_ITEMS[][][] = new byte[][][]{
	 { {8, 10, 13, 16}, 							{0, 2, 8, 9, 12, 14}, 			{1, 4, 6}, 			{4, 6, 7}		},
	 { {1, 3, 6, 7, 8, 13, 16}, 					{0, 1, 2, 7, 8, 9, 10, 11, 14, 15},{1, 4, 6}, 		{3, 4, 6, 7}	},
	 { {0, 1, 3, 4, 5, 9, 11, 12, 14, 15, 17},		{0, 2, 6, 8, 11, 13, 14, 15},	{3, 6, 7, 8, 9}	,	{0, 1, 4}		},
	 { {0, 2, 12, 18, 19, 20}, 						{3, 4, 5, 6, 12},				{2, 5, 7, 8, 9},	{2, 5}			}
};

/**
 * Five entries summing to 20; the last one is read through HAIR_SCORE_INDEX (4).
 */
public int SUITABLE_SCORE[] = new int[]{
	5,
	5,
	4,
	4,
	2,
};

public int HAIR_SCORE_INDEX = 4;

/**
 * Each outfit holds four values, where -2 equals ANY_ITEM. Rows hold three or four outfits, so
 * iterate on each row's own length.
 */
final public byte PERFECT_OUTFIT[][][] = new byte[][][]{
		{ {16, 2, 6, 6}, 		 {10, 8, 6, 6}, 		{13, 9, 1, -1}},
		{ {6, 10, 4, 3}, 		 {8, 7, 4, 4}, 			{16, 0, 6, 6} },
		
		{ {1, -2, 8, 0}, 		 {5, 15, 3, 4}, 		{15, 13, 6, -1}	},
		{{2, -2, 5, 2}, 		 {0, -2, 5, 2}, 		{20, 6, 2, 5}, 	{12, 12, 8, 2}}};

//9, 11, 12, 13 - brown
//2, 3, 4, 5 - yellow
//6,7,8 - red
//10 dark brown
//0, 1, 14 - funky
public byte SUITABLE_HAIR[][] = new byte[][]{ 
	{9, 11, 12, 13, 2, 3, 4, 5},
	{9, 11, 12, 13, 2, 3, 4, 5},
	{9, 11, 12, 13, 2, 3, 4, 5},
	{10, 6, 7, 8}};

/**
 * Rows have 21, 16, 10 and 8 entries; byte entries keep each price at or below 127.
 */
public byte ITEM_PRICES[][] = new byte[][]{
	{25, 25, 25, 25, 15, 15, 11, 15, 0, 11, 0, 15, 15, 0, 15, 15, 0, 11,  11,  11,  15},
	{0,  15,  0, 15, 15, 15, 15, 12, 0,   0, 12, 12, 0, 12, 0, 12},
	{22, 0,   18,  22, 0, 22, 0, 22,   22, 22},
	{13, 0,	  16,  13, 0,  16,   0,    0}};

/**
 * Four rows, matching PREDEFINED_NUMBER in IConstants; -2 equals ANY_ITEM.
 */
final public byte PREDEFINED_PICTURES[][] = new byte[][]{
	{8, 8, 5, -1},
	{16, 2, 6, 6},
	{4, 8, 5, -1},
	{2, -2, 7, 2}
};

byte ANY_ITEM = -2;



public int PERFECT_OUTFIT_BONUS = 3;
public int AVERAGE_SCORE_LIMIT = 7;
public int GOOD_SCORE_LIMIT = 14;

public int CONVERT_RATIO = 250; 
public int MINIQUIZ_POINTS = 3;

//quests
public byte OVERALL_SCORE_LEVELS[] = new byte[]{
	20, 40, 60, 80, 100,
};

/**
 * Six levels, as many as STATUS_BUBLE_NB.
 */
public byte DEST_SCORE_LEVELS[] = new byte[]{//correct according number of destinations.
	1, 5, 9, 12, 15, 18,
};

/**
 * STATUS_STAR_NB likewise matches the five OVERALL_SCORE_LEVELS entries.
 */
byte STATUS_BUBLE_NB = 6;
byte STATUS_STAR_NB = 5;

/**
 * Stored as a byte, so it cannot rise above 127.
 */
byte MAX_SCORE = 113;


	/** number of pictures to save and compare to according to the sniper rules.*/
	int NUM_OF_PICTURES = 10;

	/** number of characters */
	int MAX_PICTURE_NAME = 8;

	/** number of chars in a famous target*/
	int MAX_FAMOUS_NAME = 8;

	/** the number of famous targets */
	int NUM_OF_FAMOUS = 5;

	/** the number of bytes in the sniper 1 high score array */
	int SNIPER1_SCORE_BYTES = 6;

	/** the number of bytes in the sniper 2 high score array */
	int SNIPER2_SCORE_BYTES = 6;

	int SCORE_UNIT_TIME = 60; //frames

	byte RMS_PICTURE_SIZE = 39;

	byte RMS_QUEST_SIZE = 57;

	byte RMS_FAMOUS_SIZE = 10;

	/** the number of pixels by which the sniper moves after soft key selection*/
	int SNIPER_MOVE = 10;

	/** the number of targets in the target group*/
	int SNIPER_TARGETS_NB = 7;

	int SNIPER_ERROR = 15;

	int SNIPER_TARGETS_TYPES = 3;


	int SNIPER_TARGET_1 = 0x03006b;

	int SNIPER_TARGET_2 = 0x02006b;

	int SNIPER_TARGET_NONE = -1;


	int SNIPER_BONUS[] = new int[]{
		0x010074,
		0x020074,
		0x030074,
		0x040074,
		0x050074,
	};

	int SNIPER_EFFECT_1 = 0x03006a;

	int SNIPER_EFFECT_2 = 0x01006a;

	int SNIPER_EFFECT_BONUS = 0x02006a;

	int SNIPER_BULLET_1 = 0x01006c;

	int SNIPER_BULLET_2 = 0x04006b;


	int SNIPER_BONUS_PERIOD = 8;

	/** the minimum number of targets (in sniper 2) that is required for the appearance of one or more target */
	int RANDOM_TG_MIN_NB = 4;

	/** the minimum number of targets remaining before the one randomly selected entry then may appear */
	int RANDOM_EMP_MIN_NB = 3;

	/** number of points achieved by regular targets in sniper 2*/
	int SIMPLE_POINTS  = 1;

	/** number of points achieved by bonus targets in sniper 2*/
	int BONUS_POINTS = 3;


	/** the base times in seconds for sniper 1 levels 1-3 */
	int[] SNIPER_TIMES = {40, 30, 20};

	/** number of targets in sniper 2 levels 1-3 */
	int[] SNIPER2_TGS = {14, 21, 28};

	/** size of puzzles in the different levels */
	int[] PUZZLE_SIZES = {3, 4, 5};

	/** time for completing puzzles in the puzzle game */
	int[] PUZZLE_TIMES = {60, 90, 150};

	/** time in milliseconds for the puzzle to be shown before shuffling */
	int[] PUZZLE_SHOW_TIMES = {2000, 4000, 6000};

	/** the speed at which the timer of the 'enter puzzle game' alert updates, in ms/sec */
	int PUZZLE_ENTER_TIME_IN_SCREEN = 20;

	/** the time of the puzzle countdown  */
	int PUZZLE_PERMANENT_COUNTER_SHOW = 10;


}
