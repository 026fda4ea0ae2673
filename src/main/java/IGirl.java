/**
 * Holds only byte constants: slot indexes for an avatar's item arrays, face frame sequences,
 * default item values, per-screen lists of which slots apply and in what order, some frame numbers
 * and a record size. Two sets of slot names share the values 2 to 6, so a list's bytes mean the
 * same slots under either set.
 */
interface IGirl
{
    //these are the names for indexes in items available array
    //let's use them to boost readability
    //but be careful: they also represent the item's class in avatar array
    public static final byte SKIN_COLOR = 0;
    public static final byte HAIR_STYLE = 1;
    public static final byte EYES_COLOR = 2;
    public static final byte MAKEUP_LIPS = 3;
    public static final byte MAKEUP_BLUSH = 4;
    public static final byte MAKEUP_SHADOW_1 = 5;
    public static final byte MAKEUP_SHADOW_2 = 6;
    /**
     * UNDERWEAR through ACCESSORIES reuse 2 to 6, so UNDERWEAR equals EYES_COLOR and ACCESSORIES
     * equals MAKEUP_SHADOW_2.
     */
    public static final byte UNDERWEAR = 2;
    public static final byte TOP = 3;
    public static final byte BOTTOM = 4;
    public static final byte FOOTWEAR = 5;
    public static final byte ACCESSORIES = 6;
    /**
     * At 7, one past the highest slot index 6, so arrays sized by it hold slots 0 to 6.
     */
    public static final byte ITEMS_COUNT = 7;
    
    //Anis face sequences - to animate girl when needed
    public static final byte[] ANIS_CLOSE = {28, 21, 23, 22, 24, 25, 26};
    public static final byte[] ANIS_FAR = {16, 17, 10, 11, 12, 13, 15};
    
    //Default values for items
    public static final byte DEFAULT_HAIR_CAUCASIAN = 3;
    public static final byte DEFAULT_HAIR_ASIAN = 12;
    public static final byte DEFAULT_HAIR_AFRO = 11;
    public static final byte DEFAULT_UNDERWEAR = 0;
    public static final byte DEFAULT_TOP = 13;
    public static final byte DEFAULT_BOTTOM = 2;
    public static final byte DEFAULT_FOOTWEAR = 1;
    public static final byte DEFAULT_ACCESSORIES = 1;
    public static final byte DEFAULT_SKIN_COLOR = 1;
    /**
     * Being negative, it can never equal any default value above, all of which are zero or more.
     */
    public static final byte NO_ITEM = -1;
    
    //Define item classes available for each option
    public static final byte[] AVAILABLE_CUSTOM_AVATAR = {HAIR_STYLE, UNDERWEAR};
    /**
     * Holds the bytes {0, 2, 1}, the same as Z_CHOOSE_AVATAR below.
     */
    public static final byte[] Z_CUSTOM_AVATAR = {SKIN_COLOR, UNDERWEAR, HAIR_STYLE};
    public static final byte[] AVAILABLE_BEAUTY_1 = {MAKEUP_LIPS, MAKEUP_BLUSH, EYES_COLOR,
    MAKEUP_SHADOW_1, MAKEUP_SHADOW_2};
    public static final byte[] AVAILABLE_BEAUTY_2 = {HAIR_STYLE};
    public static final byte[] Z_BEAUTY = {SKIN_COLOR, EYES_COLOR, MAKEUP_LIPS, MAKEUP_BLUSH,
    MAKEUP_SHADOW_1, MAKEUP_SHADOW_2, HAIR_STYLE};
    public static final byte[] AVAILABLE_CHOOSE_AVATAR = {SKIN_COLOR};
    public static final byte[] AVAILABLE_ADVISOR_CHOOSE_AVATAR = {SKIN_COLOR};
    public static final byte[] Z_CHOOSE_AVATAR = {SKIN_COLOR, UNDERWEAR, HAIR_STYLE};
    /**
     * Unlike AVAILABLE_BEAUTY_1, this leaves out EYES_COLOR and lists MAKEUP_SHADOW_2 before
     * MAKEUP_SHADOW_1.
     */
    public static final byte[] AVAILABLE_FASHION = {MAKEUP_LIPS, MAKEUP_BLUSH, MAKEUP_SHADOW_2, MAKEUP_SHADOW_1};
    public static final byte[] Z_FASHION = {SKIN_COLOR, MAKEUP_SHADOW_1, MAKEUP_BLUSH, MAKEUP_LIPS, MAKEUP_SHADOW_2, HAIR_STYLE};
    
    public static final byte TOPS_LAST_DRESS_FRAME = 3;
    public static final byte FOOTWEAR_F01_FRAME = 0;
    public static final byte FOOTWEAR_F10_FRAME = 9;
    public static final byte BOTTOM_S02_FRAME = 1;
    public static final byte BOTTOM_P01_FRAME = 7;
    public static final byte BOTTOM_P04_FRAME = 10;
    
    /**
     * Fixed at 30 and not derived from ITEMS_COUNT or any other constant here.
     */
    public static final byte RMS_GIRL_SIZE = 30;

}
