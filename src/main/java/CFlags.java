/**
 * Holds the program's shared mutable flags as public static fields that screen code reads and
 * writes directly to pass choices and return points between states. They cover things such as the
 * text a screen shows, the state a popup or menu returns to, tutorial popups already shown, and
 * gallery, hall of fame and minigame progress. No methods guard them, so every field keeps its
 * last assigned value until some code resets it.
 */
public class CFlags
{
	public static boolean blockThatBeat;

	// menu flag
	public static int menu=IConstants.MENU_MAIN;
	public static int menuIDX=0;
	
	// Text screens flags
	public static int textScreenTextId;
	public static int textButtonLeft;
	public static int textButtonRight;
	/**
	 * Short state ids, the same type CFSM.transitTo takes, chosen for the left and right buttons.
	 */
	public static short textStateLeft;
	public static short textStateRight;
	
	// next adv flags
	public static String naScreenTextId;
	public static int naButtonLeft;
	public static int naButtonRight;
	public static short naStateLeft;
	public static short naStateRight;

	public static byte volumBuffer; 
	
	// minigames flags
	public static boolean isMinigameUnLocked;	
	
	// Quest Map flags
	// popup flags
	public static int popupID;
	public static int popupText;
	/**
	 * Holds POPUP_NO_RESPONSE until a popup answer is stored.
	 */
	public static byte popupReturnCode = IConstants.POPUP_NO_RESPONSE;
	public static short popupReturnState;
	public static byte questDestination;
	public static byte questItemFlashLoops = 0;
	// tutorial flags
	public static boolean wasQuestExplShown;
	public static boolean wasMinigamePopupShown;
	public static boolean wasFashionExplShown;
	public static boolean wasAdvisorPopupShown;
	public static boolean wasChooseAvatarPopupShown;
	public static boolean wasQuizPopupShown;
	public static boolean wasMiniQuizPopupShown;
	public static boolean wasMiniGamePopupShown;
	
	// quickMenu flags
	public static short quickMenuReturnState;
	public static short soundsReturnState;
	public static boolean destinationHasBack;
	
	/**
	 * Short like the other return-state fields, so it can be passed straight to CFSM.transitTo.
	 */
	public static short stateBeforeMenu;
	
	// advisor flags
	public static boolean isInQuestForSave;
	public static boolean isInQuest;
	public static boolean isInAdvisor;
	public static boolean isInMiniGames;
	public static boolean isInGallery;
	/**
	 * One remembered item index per menu, sized to IConstants.MENU.
	 */
	public static int[] currentMenuItem = new int[ IConstants.MENU.length];
	public static boolean isSecondScreen;
	public static boolean isSoundsOnScreen;
	public static byte adviserDestination = 1;
	public static boolean isComingFromLoad;
	public static boolean hasBoughtSomething;

	
	// Hall of Fame Flags
	public static boolean isScoreFinished = false;
	public static boolean showResetConf = false;
	public static int counterScore;
	public static int statusFillStep;
	public static int pointsLevel;
	public static int newFamousPos;
	
	// gallery flags
	public static int selectedPicture = 0;
	public static int firstVisiblePicture = 0;
	public static boolean isInEditMode = false;
	public static boolean isFashionArrowVisible;
	public static int gallerySlideShowTimer = -1;
	
	// state change flags
	public static boolean isInTransition = false;
	public static int soundAfterTransition;
	
	// Sniper flags
	public static int sniperFrameCount;
	public static boolean isInFirstSniper;
	
	// Puzzle Flags
	public static boolean isPuzzleSelected;
	
	// Tooltip flags
	public static int menuToolTipTimer = -1;
	// media flags
	public static boolean isDinamicLoading = true;	
	// Camera
	public static boolean hasSavedPicture; 
	public static boolean isComingBackInQuest;
	public static boolean isNokiaN70 = false;
	public static boolean isNokiaN91 = false;
	public static boolean isNokia6630 = false;
	public static int igaCurrentItem;

	public static boolean isBrowserSupported = false;
	
}
