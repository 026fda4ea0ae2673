/**
 * Drives a screen state machine by numeric state id: a subclass supplies one entry action and one
 * per-frame action for each screen, plus exit actions for the popup and quick menu, and
 * doEntryAction, doAction and doExitAction pick the one matching currentState. transitTo,
 * quickTransitTo and returnFromLoading only record the requested change in nextState,
 * transitionEffect and the executeEntry and executeExit flags, then raise IEvents.CHANGE_STATE
 * through CEvents. Nothing in this class copies nextState into currentState or sets lastState;
 * applying the change and honouring the flags is left to the code that reacts to CHANGE_STATE.
 */
public abstract class CFSM {

	/**
	 * Id of the screen whose actions the three dispatchers run.
	 */
	protected short currentState;
	/**
	 * Not written by this class; getLastState returns whatever other code stored here.
	 */
	protected short lastState;
	/**
	 * Requested destination, written by each transition method and read by the code handling
	 * CHANGE_STATE.
	 */
	protected short nextState;
	/**
	 * Destination used by returnFromLoading; nothing in this class assigns it, so it must be set
	 * before that call.
	 */
	protected short transitDestination;
	/**
	 * Effect of the pending transition; quickTransitTo leaves the previous value in place.
	 */
	protected short transitionEffect;
	/**
	 * Starts false and is cleared again by returnFromLoading; no other method here sets it.
	 */
	protected boolean processDo = false;
	/**
	 * Whether the destination's entry action should run; quickTransitTo clears it to switch
	 * screens without re-entering.
	 */
	protected boolean executeEntry;
	/**
	 * Whether the leaving state's exit action should run; every transition method here sets it to
	 * true.
	 */
	protected boolean executeExit;
	
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	public final int getCurrentState() {
		return currentState;
	}
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	public final int getLastState() {
		return lastState;
	}
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	public abstract void entryLoadAma();
	public abstract void entrySplash();
	public abstract void entryMainMenu();
	public abstract void entryTextscreen();
	public abstract void entryFeaturesMenu();
	public abstract void entryQuiz();
	public abstract void entryPopup();
	public abstract void entryQuestMap();
	public abstract void entryChooseAvatar();
	public abstract void entryCustomizeAvatar();
	public abstract void entryGallery();
	public abstract void entryBeauty();
	public abstract void entryDestination();
	public abstract void entryJury();
	public abstract void entryQuickMenu();
	public abstract void entryMiniquiz();
	public abstract void entryJuryFeedback();
	public abstract void entryQuestStatus();
	public abstract void entryShopping();
	public abstract void entryAdvisorAvatar();
	public abstract void entryAdvisorBeauty();
	public abstract void entryAdvBckgSelect();
	public abstract void entryOptionsMenu();
	public abstract void entryAdvSave();
	public abstract void entryCategoryLogo();
	public abstract void entryGalleryView();
	public abstract void entryEndScreen();
	public abstract void entryHallOfFame();
	public abstract void entryMinipopup();
	public abstract void entryLoadWait();
	public abstract void entrySniper();
	public abstract void entryPuzzle();
	public abstract void entryMinigameSelect();
	public abstract void entryExtrasMenu();
	public abstract void entryFashionTops();
	public abstract void entryFashionBottoms();
	public abstract void entryFashionAccessories();
	public abstract void entryFashionFootwear();
	public abstract void entryAdvisorTops();
	public abstract void entryAdvisorBottoms();
	public abstract void entryAdvisorAccessories();
	public abstract void entryAdvisorFootwear();
	public abstract void entryAdvSchool();
	public abstract void entryAdvMall();
	public abstract void entryAdvParty();
	public abstract void entryAdvDinner();
	public abstract void entryIga();
	/**
	 * Per-frame hooks called through doAction while the matching state is current.
	 */
	public abstract void doLoadAma();
	public abstract void doSplash();
	public abstract void doMainMenu();
	public abstract void doTextscreen();
	public abstract void doFeaturesMenu();
	public abstract void doQuiz();
	public abstract void doPopup();
	public abstract void doQuestMap();
	public abstract void doChooseAvatar();
	public abstract void doCustomizeAvatar();
	public abstract void doGallery();
	public abstract void doBeauty();
	public abstract void doDestination();
	public abstract void doJury();
	public abstract void doQuickMenu();
	public abstract void doMiniquiz();
	public abstract void doJuryFeedback();
	public abstract void doQuestStatus();
	public abstract void doShopping();
	public abstract void doAdvisorAvatar();
	public abstract void doAdvisorBeauty();
	public abstract void doAdvBckgSelect();
	public abstract void doOptionsMenu();
	public abstract void doAdvSave();
	public abstract void doCategoryLogo();
	public abstract void doGalleryView();
	public abstract void doEndScreen();
	public abstract void doHallOfFame();
	public abstract void doMinipopup();
	public abstract void doLoadWait();
	public abstract void doSniper();
	public abstract void doPuzzle();
	public abstract void doMinigameSelect();
	public abstract void doExtrasMenu();
	public abstract void doFashionTops();
	public abstract void doFashionBottoms();
	public abstract void doFashionAccessories();
	public abstract void doFashionFootwear();
	public abstract void doAdvisorTops();
	public abstract void doAdvisorBottoms();
	public abstract void doAdvisorAccessories();
	public abstract void doAdvisorFootwear();
	public abstract void doAdvSchool();
	public abstract void doAdvMall();
	public abstract void doAdvParty();
	public abstract void doAdvDinner();
	public abstract void doIga();
	/**
	 * Only the popup and quick menu have exit hooks; every other state has nothing to run on exit.
	 */
	public abstract void exitPopup();
	public abstract void exitQuickMenu();
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	public void returnFromLoading() {
		// Continues to the destination stored before loading, with LOAD_NO so no further load
		// effect is requested, and asks for both the exit and the entry actions.
		nextState = transitDestination;
		transitionEffect = IState.LOAD_NO;
		executeEntry = true;
		executeExit = true;
		// state transition event
		CEvents.setEvent( IEvents.CHANGE_STATE );
		processDo = false;
	}
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	public void transitTo( short destination, short effect )
	{
		// Records a full transition: exit of the current state, entry of the destination, and the
		// given effect.
		nextState = destination;
		executeEntry = true;
		executeExit = true;
		transitionEffect = effect;
		// setEvent queues CHANGE_STATE only once per loop, so when several transitions are
		// requested before it is processed, the last call's nextState and flags win.
		CEvents.setEvent( IEvents.CHANGE_STATE );
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	public void quickTransitTo( short destination ) {
		// Like transitTo but with executeEntry false, so the destination's entry action is skipped
		// and transitionEffect keeps the value from the previous transition.
		nextState = destination;
		executeEntry = false;
		executeExit = true;
		CEvents.setEvent( IEvents.CHANGE_STATE );
	}
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	public CFSM() {
		// The constructor runs no entry action for STARTING.
		currentState = IState.STARTING;
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	// dispatches the entry action of the current state id
	public final void doEntryAction()
	{
		// States are matched by literal id, and the same id maps to the same screen in doAction,
		// so a renumbered state must be changed in both switches. Ids 2, 36, 37 and 38, like any
		// unlisted value, run nothing.
		switch ( currentState )
		{
			case 3:
				entrySplash();
				break;
			case 4:
				entryMainMenu();
				break;
			case 24:
				entryOptionsMenu();
				break;
			case 5:
				entryTextscreen();
				break;
			case 26:
				entryCategoryLogo();
				break;
			case 1:
				entryLoadAma();
				break;
			case 31:
				entryLoadWait();
				break;
			case 9:
				entryQuestMap();
				break;
			case 6:
				entryFeaturesMenu();
				break;
			case 7:
				entryQuiz();
				break;
			case 8:
				entryPopup();
				break;
			case 19:
				entryQuestStatus();
				break;
			case 20:
				entryShopping();
				break;
			case 39:
				entryFashionTops();
				break;
			case 40:
				entryFashionBottoms();
				break;
			case 42:
				entryFashionFootwear();
				break;
			case 41:
				entryFashionAccessories();
				break;
			case 16:
				entryQuickMenu();
				break;
			case 15:
				entryJury();
				break;
			case 18:
				entryJuryFeedback();
				break;
			case 17:
				entryMiniquiz();
				break;
			case 29:
				entryHallOfFame();
				break;
			case 14:
				entryDestination();
				break;
			case 28:
				entryEndScreen();
				break;
			case 13:
				entryBeauty();
				break;
			case 11:
				entryCustomizeAvatar();
				break;
			case 10:
				entryChooseAvatar();
				break;
			case 12:
				entryGallery();
				break;
			case 21:
				entryAdvisorAvatar();
				break;
			case 22:
				entryAdvisorBeauty();
				break;
			case 23:
				entryAdvBckgSelect();
				break;
			case 25:
				entryAdvSave();
				break;
			case 27:
				entryGalleryView();
				break;
			case 30:
				entryMinipopup();
				break;
			case 32:
				entrySniper();
				break;
			case 33:
				entryPuzzle();
				break;
			case 34:
				entryMinigameSelect();
				break;
			case 35:
				entryExtrasMenu();
				break;
			case 43:
				entryAdvisorTops();
				break;
			case 44:
				entryAdvisorBottoms();
				break;
			case 46:
				entryAdvisorFootwear();
				break;
			case 45:
				entryAdvisorAccessories();
				break;
			case 51:
				entryIga();
				break;
			case 47:
				entryAdvSchool();
				break;
			case 49:
				entryAdvParty();
				break;
			case 48:
				entryAdvMall();
				break;
			case 50:
				entryAdvDinner();
				break;
			default:
				break;
		}
	}
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	// dispatches the per-frame action of the current state id
	public final void doAction()
	{
		// Called each frame; the id-to-screen mapping mirrors doEntryAction case for case, and an
		// unlisted id does nothing.
		switch ( currentState )
		{
			case 3:
				doSplash();
				break;
			case 4:
				doMainMenu();
				break;
			case 24:
				doOptionsMenu();
				break;
			case 5:
				doTextscreen();
				break;
			case 26:
				doCategoryLogo();
				break;
			case 1:
				doLoadAma();
				break;
			case 31:
				doLoadWait();
				break;
			case 9:
				doQuestMap();
				break;
			case 6:
				doFeaturesMenu();
				break;
			case 7:
				doQuiz();
				break;
			case 8:
				doPopup();
				break;
			case 19:
				doQuestStatus();
				break;
			case 20:
				doShopping();
				break;
			case 39:
				doFashionTops();
				break;
			case 40:
				doFashionBottoms();
				break;
			case 42:
				doFashionFootwear();
				break;
			case 41:
				doFashionAccessories();
				break;
			case 16:
				doQuickMenu();
				break;
			case 15:
				doJury();
				break;
			case 18:
				doJuryFeedback();
				break;
			case 17:
				doMiniquiz();
				break;
			case 29:
				doHallOfFame();
				break;
			case 14:
				doDestination();
				break;
			case 28:
				doEndScreen();
				break;
			case 13:
				doBeauty();
				break;
			case 11:
				doCustomizeAvatar();
				break;
			case 10:
				doChooseAvatar();
				break;
			case 12:
				doGallery();
				break;
			case 21:
				doAdvisorAvatar();
				break;
			case 22:
				doAdvisorBeauty();
				break;
			case 23:
				doAdvBckgSelect();
				break;
			case 25:
				doAdvSave();
				break;
			case 27:
				doGalleryView();
				break;
			case 30:
				doMinipopup();
				break;
			case 32:
				doSniper();
				break;
			case 33:
				doPuzzle();
				break;
			case 34:
				doMinigameSelect();
				break;
			case 35:
				doExtrasMenu();
				break;
			case 43:
				doAdvisorTops();
				break;
			case 44:
				doAdvisorBottoms();
				break;
			case 46:
				doAdvisorFootwear();
				break;
			case 45:
				doAdvisorAccessories();
				break;
			case 51:
				doIga();
				break;
			case 47:
				doAdvSchool();
				break;
			case 49:
				doAdvParty();
				break;
			case 48:
				doAdvMall();
				break;
			case 50:
				doAdvDinner();
				break;
			default:
				break;
		}
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	public final void doExitAction()
	{
		// Id 8 runs exitPopup and id 16 runs exitQuickMenu, matching the popup and quick menu
		// cases of the other two switches; all other states have no exit action.
		switch ( currentState )
		{
			case 8:
				exitPopup();
				break;
			case 16:
				exitQuickMenu();
				break;
			default:
				break;
		}
	}

}
