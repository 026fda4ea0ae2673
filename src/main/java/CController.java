/*
 * Runs the application as one state machine on its own thread. Each pass of the loop fires timers,
 * hands pending events to the window manager, calls the current state's do action, and, when a
 * state change is flagged, runs the exit action, paints, swaps in a loading state if one was asked
 * for, and runs the entry actions. Screens are written as entry and do method pairs that share
 * static state in CFlags, CGame, CAnimation, CEvents and the window manager. Popups, mini popups
 * and the quick menu are overlay states: freezeApp saves the screen below on a two-slot stack and
 * unfreezeApp restores it.
 */
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable so that run() can own the game loop, and is a singleton so that every state
 * method works on the one instance and its inherited state fields.
 */
public final class CController extends CFSM implements Runnable {

	/**
	 * Copied from CMIDlet.winManager in the constructor, so it stays null until the first
	 * getInstance call; the static methods freezeApp, unfreezeApp and takeSnapshot also rely on
	 * it.
	 */
	static CWindowManager winManager = null;
	/**
	 * Created lazily by getInstance; nothing in this class resets it.
	 */
	private static CController instance = null;
	/**
	 * Holds three extra girls built in entryEndScreen for the end screen. doEndScreen sets it back
	 * to null when leaving by LEFT or RIGHT, so the girls can be collected.
	 */
	CGirl[] endScreenGirls;
	
	/**
	 * The check and the assignment are not synchronized, so the first call is expected to come
	 * from a single thread. That first call also runs the constructor, which queues the first
	 * state change.
	 */
	public static CController getInstance() {
		if (instance == null) {
			instance = new CController();
		}
		return instance;
	}
	
	/**
	 * The order matters: the animation engine is bound to this instance first, the FSM tables and
	 * state descriptors are cached before any transition reads them, and the midlet's window
	 * manager must already exist when it is copied here.
	 */
	private CController() {
		CAnimation.initAnimationEngine(this);
		
		CResManager.cacheFSM();
		CResManager.getStateDescriptors();
		winManager = CMIDlet.winManager;
		CAMARandom.init();
		
		// Asks for CATEGORY_LOGO with LOAD_AMA as the transition effect. run() therefore enters
		// LOAD_AMA first and keeps CATEGORY_LOGO as transitDestination, so the start-up loading
		// screen runs before the logo.
		transitTo(IState.CATEGORY_LOGO, IState.LOAD_AMA);
	}
	
	/**
	 * Loops until the midlet state becomes STATE_DESTROYED, for example after the quit popup is
	 * confirmed in exitPopup. Each stage has its own catch, which logs a short tag through CDebug
	 * so that one failing stage does not stop the rest of the pass.
	 */
	public void run() {
		while (true) {
			if (CMIDlet.midletState == CMIDlet.STATE_DESTROYED) {
				break;
			}
			// While the window manager is paused, the pass is skipped: no timers fire and no
			// events or do actions are processed.
			if (CWindowManager.paused) {
				continue;
			}
			
			// This outer catch handles anything the inner catches let through. It logs the error,
			// forces a repaint and lets the loop carry on, so a single bad pass does not end the
			// thread.
			try {
				try {
					// Timers are run first so that events they raise are seen by the event check
					// just below in the same pass.
					CTimers.runTimers();
				} catch (Throwable e) { CDebug.setDebug("timers"); }
				
				// The body runs only when an event is pending or processDo is set. processDo lets
				// a state keep getting do calls with no input; it is set below when a loading
				// effect is entered, and by exitPopup after a reset.
				if (CEvents.getEvent() || processDo) {
					try {
						// Window manager events are processed before doAction so that events
						// raised by controls are already visible to the state's do method in this
						// pass.
						if (CEvents.hasEventsForProcessing()) {
							CMIDlet.winManager.processEvents();
							CEvents.clearProcessedEvents();
						}
					} catch (Throwable e) { CDebug.setDebug("events"); }
					
					if (CAnimation.aniDynamic != 0) {
						CAnimation.continueAnimations();
					}
					
					// Calls the do method of the current state. Any transitTo made here only
					// raises CHANGE_STATE, which is handled right below in the same pass.
					try { doAction(); } catch (Throwable e) { CDebug.setDebug("do"); }
					
					if (CEvents.getEvent(IEvents.CHANGE_STATE)) {
						// executeExit is set to false by transitPopup, transitMiniPopup and
						// transitQuickMenu after they call transitTo. That keeps the screen
						// underneath an overlay from running its exit action.
						if (executeExit) {
							try { doExitAction(); } catch (Throwable e) { CDebug.setDebug("exit"); }
						}
						
						try {
							// Paints the old state once more before the switch, so its final
							// changes reach the screen before the new state's entry work begins.
							if (CWindowManager.needsRepaint) {
								winManager._paint(null);
								winManager.flushGraphics();
							}
						} catch (Throwable e) { CDebug.setDebug("pnt"); }
						
						// A loading effect replaces the requested state. For example,
						// transitTo(MAIN_MENU, LOAD_WAIT) makes LOAD_WAIT current and stores
						// MAIN_MENU in transitDestination. entryLoadWait then loads MAIN_MENU's
						// resources, and doLoadWait calls returnFromLoading when loading is done.
						// processDo keeps the loader's do method running every pass.
						if (transitionEffect != IState.LOAD_NO) {
							transitDestination = nextState;
							nextState = transitionEffect;
							processDo = true;
						}
						
						// lastState keeps the state being left. The swap must happen before
						// fsmEntry, because fsmEntry reads its resource records by currentState.
						lastState = currentState;
						currentState = nextState;
						// Yields to other threads between the state swap and the entry work.
						Thread.yield();
						
						try {
							// fsmEntry runs before the state's own entry method. Its clean-up of
							// timers and controls would otherwise remove what the entry method had
							// just created.
							if (executeEntry) {
								fsmEntry();
								doEntryAction();
							}
						} catch (Throwable e) { e.printStackTrace(); }
						
						// CHANGE_STATE is cleared only after the entry actions have run.
						CEvents.clrEvent(IEvents.CHANGE_STATE);
					}
					
					// Every event from this pass is discarded here, so a do method sees any given
					// event during one pass only.
					CEvents.clearEvents();
					
					try {
						if (CWindowManager.needsRepaint) {
							winManager._paint(null);
							winManager.flushGraphics();
						}
					} catch (Throwable e) { CDebug.setDebug("pnt2" + e); e.printStackTrace(); }
				}
				
				// When this device flag is set, each pass sleeps 50 ms.
				if (CFlags.isNokiaN70) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e1) {}
				}
				// When free heap drops below 100000 bytes, a garbage collection is requested and
				// the thread sleeps 30 ms to give it time.
				if (Runtime.getRuntime().freeMemory() < 100000) {
					System.gc();
					try {
						Thread.sleep(30);
					} catch (InterruptedException e) {}
				}
				
				Thread.yield();
			} catch (Throwable e) {
				CDebug.setDebug("runing " + e);
				e.printStackTrace();
				CWindowManager.needsRepaint = true;
				winManager.repaint();
				winManager.serviceRepaints();
			}
		}
		
		// Reached only after the loop breaks on STATE_DESTROYED. The midlet is destroyed from this
		// thread.
		CMIDlet.theMidlet.destroyApp(false);
	}
	
	/**
	 * Prepares the screen for the state that has just become current, using two records from the
	 * FSM resource. Record 2 holds flags: when bit value 8 is clear, all timers are killed, and
	 * when bit value 4 is clear, all controls and attached controls are dropped. For example,
	 * flags of 12 keep both, and 0 clears both. Record 0 lists the animations to start, in order.
	 */
	private void fsmEntry() {
		try {
			System.out.println("->st " + currentState);
			short[] data = CResManager.getFSMResource(currentState, 2);
			if ((data[0] & 8) == 0) {
				CTimers.killAllTimers();
			}
			if ((data[0] & 4) == 0) {
				winManager.removeAllControls();
				winManager.removeAllExtraControls();
				CEvents.clearAttachedControls();
			}
			
			data = CResManager.getFSMResource(currentState, 0);
			
			// Each short in record 0 is cast to a byte and used as an animation id.
			for (int i = 0; i < data.length; i++) {
				CAnimation.startAnimation((byte)data[i]);
			}
		} catch (Throwable t) { CDebug.setDebug("efsm"); }
	}
	
	/**
	 * Start-up loader for LOAD_AMA. Stream 0 is read first, then resource management for the
	 * destination is set up, then streams 3 and 2 are cached whole and stream 1 is loaded. Only
	 * after that are the record store, saved settings, devices and IGA entries set up, because
	 * updateIgaItems reads strings from the loaded resources.
	 */
	public void entryLoadAma() {
		// The dummy tone is played before any resource work begins.
		CSoundManager.playDummyTone();
		CResManager.openStream(0);
		CResManager.loadNext((byte)0);
		CResManager.closeStream(0);
		// Uses the destination that run() stored when LOAD_AMA replaced CATEGORY_LOGO.
		CResManager.manageResources(transitDestination);
		CResManager.initiateLoading();
		
		CResManager.cacheHeader(3);
		CResManager.cacheData((byte)3, -1);
		CResManager.closeStream(3);
		CResManager.cacheHeader(2);
		CResManager.cacheData((byte)2, -1);
		CResManager.closeStream(2);
		CResManager.loadNext((byte)1);
		CResManager.closeStream(1);
		
		// The record store is opened before loadAllSettings, which reads the saved settings.
		CRMSManager.init();
		
		CGame.loadAllSettings();
		
		winManager.initDevices();
		
		// Must run before the main menu is built, because it can insert an entry into
		// IConstants.MENU.
		updateIgaItems();
		
		// loading animation
		CResManager.loadImage(11, false, null);
		CResManager.loadImage(12, false, null);
		// Images 11 and 12 are loaded just before animation 18 starts, and doLoadAma then advances
		// that animation as a progress bar.
		CAnimation.startAnimation((byte)18);
	}
	
	public void doLoadAma() {
		// Moves the progress animation to the frame matching loading progress, (imgCount - 1) *
		// frameCount / imgNumber with integer division. For example, 20 images, 10 frames and
		// imgCount 11 give frame 5. When loadNextImage reports nothing left, the streams are
		// closed and returnFromLoading goes on to the saved destination.
		CAnimation.instantJumpTo(18, ((CResManager.imgCount - 1) * CResManager.getFrameCount(18)) / CResManager.imgNumber);
		if (!CResManager.loadNextImage()) {
			CResManager.closeStreams();
			returnFromLoading();
		}
	}

	public void entryCategoryLogo() {
		// Applies the volume stored at volIndex before any sound plays.
		CSoundManager.changeVolumes(CSoundManager.volVal[CSoundManager.volIndex]);
		// A one-shot 2000 ms timer raises NEXT_SCREEN, which doCategoryLogo uses to show the
		// volume screen.
		CTimers.startTimer(CTimers.newTimer(2000, IEvents.NEXT_SCREEN, false));
	}
	
	/**
	 * When the timer fires, this adds a 240 by 298 colour rectangle as an extra control at z 0 and
	 * opens the volume screen. From then on, doSounds handles the keys each pass while
	 * isSoundsOnScreen is set. Its LEFT action moves on to SPLASH.
	 */
	public void doCategoryLogo() {
		if (CEvents.getEvent(IEvents.NEXT_SCREEN)) {
			CColorRect rect = new CColorRect((short)0, (short)0, (short)240, (short)298, 0);
			rect.color2 = 0xFF88BB;
			winManager.addExtraControl(rect);
			winManager.zExtraList = 0;
			
			entrySounds();
		}

		if (CFlags.isSoundsOnScreen) {
			doSounds();
		}
	}
	
	public void entrySplash() {
		// Sleeps 200 ms on the loop thread before starting the splash sound.
		try { Thread.sleep(200); } catch (Throwable t) {}
		CSoundManager.playSound(0, 1);
		// A one-shot 8000 ms timer with event 59.
		CTimers.startTimer(CTimers.newTimer(8000, 59, false));
	}
	
	/**
	 * Either a key press or NEXT_SCREEN leads to the main menu through the LOAD_WAIT loader.
	 */
	public void doSplash() {
		if (CEvents.getEvent(IEvents.KEY_PRESSED) || CEvents.getEvent(IEvents.NEXT_SCREEN)) {
			transitTo(IState.MAIN_MENU, IState.LOAD_WAIT);
		}
	}
	
	/**
	 * Restores the cursor from currentMenuItem[0] and resets every deeper menu memory to 0. As a
	 * result, the menus reached from here open on their first entry.
	 */
	public void entryMainMenu() {
		CFlags.menu = 0;
		CFlags.menuIDX = CFlags.currentMenuItem[0];

		// Animation 0 starts at frame 3. processMenuEvents waits for it to be paused before acting
		// on keys.
		CAnimation.startAnimation((byte)0, 3);
		CAnimation.startAnimation((byte)64, false, false);
		
		winManager.addSoftButtons(37, IEvents.LEFT, -1, IEvents.NONE);
		
		for (int i = 1; i < CFlags.currentMenuItem.length; ++i) {
			CFlags.currentMenuItem[i] = 0;
		}
		
		CSoundManager.playSound(1, -1);
	}
	
	public void doMainMenu() {
		processMenuEvents();
		
		if (CEvents.getEvent(IEvents.LEFT)) {
			// save selected menu item
			CFlags.currentMenuItem[0] = CFlags.menuIDX;
			CAnimation.removeAnimation(64);
			// Switches on the stored value of the selected entry, not on menuIDX. updateIgaItems
			// can insert an entry at position 2 and shift the later positions, and case 155
			// matches the value it writes into the first slot of that inserted entry.
			switch (IConstants.MENU[CFlags.menu][CFlags.menuIDX][IConstants.MENU_TEXT]) {
				case 0:
					transitTo(IState.FEATURES_MENU, IState.LOAD_NO);
				break;
				case 1:
					transitTo(IState.OPTIONS_MENU, IState.LOAD_NO);
				break;
				case 2:
					// Opens a text screen with text 146, no left button, and right button 34
					// returning to MAIN_MENU through LOAD_WAIT. A stateLeft of -1 makes
					// doTextscreen ignore LEFT.
					transitTxt(146, -1, (short)-1, 34, IState.MAIN_MENU, IState.LOAD_WAIT);
				break;
				case 3:
					transitTxt(147, -1, (short)-1, 34, IState.MAIN_MENU, IState.LOAD_WAIT);
				break;
				case 4:
					// Popup 0 asks whether to quit. exitPopup destroys the midlet when the answer
					// code is 1.
					transitPopup((byte)0);
				break;
				case 155:
					transitTo(IState.IGA, IState.LOAD_WAIT);
				break;
				default:
				break;
			}
		}
	}
	
	/**
	 * Clears every mode flag and drops CGirl.theGirl, so each feature builds or loads its own
	 * girl. currentMenuItem[4] is reset so that the extras menu opens on its first entry.
	 */
	public void entryFeaturesMenu() {
		CFlags.isInQuest = false;
		CFlags.isInQuestForSave = false;
		CFlags.isInAdvisor = false;
		CFlags.isInGallery = false;
		CGirl.theGirl = null;

		CFlags.menu = 2;
		CFlags.menuIDX = CFlags.currentMenuItem[2];
		CFlags.currentMenuItem[4] = 0;

		CAnimation.startAnimation((byte)0, 3);
		CAnimation.startAnimation((byte)64, false, false);
		winManager.addSoftButtons(37, IEvents.LEFT, 34, IEvents.RIGHT);
		
		CSoundManager.playSound(1, -1);
	}
	
	/**
	 * Each choice stores the cursor, stops or keeps the menu music, and then transitions. The
	 * quest start also checks the saved quest record.
	 */
	public void doFeaturesMenu() {
		processMenuEvents();
		
		if (CEvents.getEvent(IEvents.LEFT)) {
			// save selected menu item
			CFlags.currentMenuItem[2] = CFlags.menuIDX;
			switch (CFlags.menuIDX) {
				case 0:		// start quest
					CAnimation.removeAnimation(64);
					CFlags.isInQuest = true;
					
					CSoundManager.stopSound();
					CAnimation.removeAnimation(64);
					// check for a saved quest
					if (CRMSManager.rmsQuest[0] == -1) {
						// rmsQuest[0] of -1 is treated as no saved quest, so a fresh quest starts
						// on the map at destination 0. Otherwise popup 13 asks about continuing,
						// and exitPopup case 13 acts on the answer.
						CGame.resetQuest();
						CFlags.questDestination = 0;
						transitTo(IState.QUEST_MAP, IState.LOAD_WAIT);
					}
					else {
						transitPopup((byte)13);
					}
				break;
				case 1:		// advisor
					CSoundManager.stopSound();
					CFlags.isInAdvisor = true;
					transitTo(IState.ADVISOR_AVATAR, IState.LOAD_WAIT);
					CAnimation.removeAnimation(64);
				break;
				case 2:
					CSoundManager.stopSound();
					transitTo(IState.QUIZ, IState.LOAD_WAIT);
					CAnimation.removeAnimation(64);
				break;
				case 3:		// gallery
					CFlags.selectedPicture = 0;
					CFlags.firstVisiblePicture = 0;
					CSoundManager.stopSound();
					transitTo(IState.GALLERY, IState.LOAD_WAIT);
					CAnimation.removeAnimation(64);
				break;
				case 4:		// extras
					if (CFlags.isMinigameUnLocked)
					{
						transitTo(IState.EXTRAS_MENU, IState.LOAD_NO);
						CAnimation.removeAnimation(64);
					}
					else 
					{
						// While the minigames are locked, popup 35 is shown instead. exitPopup
						// case 35 restarts tooltip animation 64 and a 2000 ms timer.
						transitPopup((byte)35);
						CAnimation.removeAnimation(64);
						// The pending tooltip timer is killed so that its event does not arrive
						// while the popup is up.
						int timerIndex = CTimers.getTimerByEvent(IEvents.MENU_TOOLTIP);
						if (timerIndex != -1) CTimers.killTimer(timerIndex);
					}
					break;
				default:
					break;
			}
		}
		else if (CEvents.getEvent(IEvents.RIGHT)) {
			transitTo(IState.MAIN_MENU, IState.LOAD_NO);
		}
	}
	
	/**
	 * Shared cursor logic for the main, features, options and extras menus. Keys are ignored until
	 * menu animation 0 is paused, that is, until the previous move has finished playing. Tooltip
	 * animation 64 is then hidden on a move, or shown when the tooltip timer fires.
	 */
	private void processMenuEvents() {
		if (!CAnimation.isPaused((byte)0)) return;
		
		// handle option selection
		if (CEvents.getEvent(IEvents.KEY_DOWN)) {
			// Moves down with wrap-around. In a five-entry menu, index 4 goes to 0. The animation
			// is then played forward from its start.
			++CFlags.menuIDX;
			if (CFlags.menuIDX >= IConstants.MENU[CFlags.menu].length) {
				CFlags.menuIDX = 0;
			}
			
			CAnimation.reverseAnimation(CAnimation.getPoz(0), false);
			CAnimation.jumpTo(CAnimation.getPoz(0), -1);
			CAnimation.pauseAnimation(CAnimation.getPoz(0), false);
		}
		else if (CEvents.getEvent(IEvents.KEY_UP)) {
			// Moves up with wrap-around, from 0 to the last entry. The animation is played in
			// reverse from frame 4.
			--CFlags.menuIDX;
			if (CFlags.menuIDX < 0) {
				CFlags.menuIDX = IConstants.MENU[CFlags.menu].length - 1;
			}
			CAnimation.pauseAnimation(CAnimation.getPoz(0), false);
			CAnimation.reverseAnimation(CAnimation.getPoz(0), true);
			CAnimation.jumpTo(CAnimation.getPoz(0), 4);
		}
		
		// getPoz returns -10 when animation 64 is not running, which is the case in the options
		// menu, so there is no tooltip to manage.
		if (CAnimation.getPoz(64) == -10) return;
		
		int index = CAnimation.getPoz(64);
		
		if (CEvents.getEvent(IEvents.KEY_UP) || CEvents.getEvent(IEvents.KEY_DOWN)) {
			// A tooltip shown at any frame other than 0 is sent to frame 3 and unpaused, so it
			// plays out of view.
			if (CAnimation.currentFrames[index] != 0) {
				CAnimation.jumpTo(index, 3);
				CAnimation.pauseAnimation(index, false);
			}
			// The pending tooltip timer is killed on every move, so a tooltip never appears for
			// the entry that was just left.
			int timerIndex = CTimers.getTimerByEvent(IEvents.MENU_TOOLTIP);
			if (timerIndex != -1) CTimers.killTimer(timerIndex);
		}
		else if (CEvents.getEvent(IEvents.MENU_TOOLTIP)) {
			// Only menu entries with three elements have tooltip text, so the tooltip is played
			// only for those.
			if (IConstants.MENU[CFlags.menu][CFlags.menuIDX].length == 3) {
				CAnimation.jumpTo(index, 0);
				CAnimation.pauseAnimation(index, false);
			}
		}
	}
	
	// -----------------------------
	
	public void entryTextscreen() {
		// Uses the button labels that transitTxt stored just before the transition.
		winManager.addSoftButtons(CFlags.textButtonLeft, IEvents.LEFT, CFlags.textButtonRight, IEvents.RIGHT);
	}
	
	/**
	 * RIGHT is checked before LEFT. A stored state of -1 disables that button. Scrolling only
	 * refreshes the arrow sprites.
	 */
	public void doTextscreen() {
		if (CEvents.getEvent(IEvents.RIGHT) && CFlags.textStateRight != -1) {
			transitTo(CFlags.textStateRight, IState.LOAD_WAIT);
			return;
		}
		if (CEvents.getEvent(IEvents.LEFT) && CFlags.textStateLeft != -1) {
			transitTo(CFlags.textStateLeft, IState.LOAD_WAIT);
			return;
		}
		if (CEvents.getEvent(IEvents.SCROLL_UP) || CEvents.getEvent(IEvents.SCROLL_DOWN)) {
			updateTxtArrows();
		}
	}
	
	// -----------------------------
	
	public void entryQuiz() {
		// Sets up the quiz. wasBackPressed starts true, so RIGHT on the first question opens the
		// quit popup 4 instead of undoing an answer. lastQuestionPoints starts at 0.
		CGame.entryQuiz();
		
		if (CFlags.wasQuizPopupShown) {
			CSoundManager.playSound(7, 1);
		}
		
		CGame.wasBackPressed = true;
		CGame.lastQuestionPoints = 0;
		CAnimation.startAnimation((byte)4);
		
		winManager.addSoftButtons(-1, IEvents.NONE, 33, IEvents.RIGHT);
	}
	
	/**
	 * Animation 4 shows the question at frame 5 and the answers at frame 6. RIGHT undoes the last
	 * answer only once per answer: wasBackPressed is set again, and it is cleared only when a new
	 * answer is confirmed. With no undo left, RIGHT opens popup 4.
	 */
	public void doQuiz() {
		processQuizScrollEvents();
		
		if (!CFlags.wasQuizPopupShown) {
			CFlags.wasQuizPopupShown = true;
			transitPopup((byte)7);
		}
		
		if (CEvents.getEvent(IEvents.RIGHT)) {
			if (!CGame.wasBackPressed) {
				CGame.wasBackPressed = true;
				CGame.quizCrtAnswer = 0;
				// Steps back one question and takes off the points it gave. For example, after
				// answering question id 3, going back gives id 2, and the label shows "3/15".
				--CGame.quizCrtQuestionId;
				CGame.quizPoints -= CGame.lastQuestionPoints;
				
				if (CAnimation.currentFrames[CAnimation.getPoz(4)] == 5) {
					CLabel qLabel = (CLabel)winManager.getStar(4, 0);
					// textFind and textReplace are set before changeText so that "%/%" in the
					// question text is replaced with the question number and the fixed count of
					// 15.
					CLabel.textFind = "%/%".getBytes();
					String s = (CGame.quizCrtQuestionId + 1) + "/" + 15;
					CLabel.textReplace = s.getBytes();
					
					qLabel.changeText(CGame.quizQuestions[CGame.quizCrtQuestionId]);
					
					CLabel aLabel = (CLabel)winManager.getStar(4, 1);
					aLabel.changeText(CGame.quizQuestions[CGame.quizCrtQuestionId] + 1 + CGame.quizCrtAnswer * 2);
				}
				else {
					// On the answer frame, the view only jumps back to frame 5. The labels are not
					// rewritten here.
					CAnimation.instantJumpTo(4, 5);
				}
				winManager.addSoftButtons(-1, IEvents.NONE, 33, IEvents.RIGHT);
			}
			else {
				transitPopup((byte)4);
			}
		}
		
		// On the answer frame, left and right cycle through the answers, and LEFT confirms the one
		// shown.
		if (CAnimation.currentFrames[CAnimation.getPoz(4)] == 6) {
			if (CEvents.getEvent(IEvents.KEY_RIGHT) || CEvents.getEvent(IEvents.KEY_LEFT)) {
				processQuizNextAnswerEvents();
			}
			
			if (CEvents.getEvent(IEvents.LEFT)) {
				// Answer texts follow their question as pairs: the answer text comes first and
				// then a record whose first byte is the score. For question text 100 and answer 2,
				// the answer is text 105 and the score is read from 106.
				byte[] answer = CResManager.getTextBytes(CGame.quizQuestions[CGame.quizCrtQuestionId] + 1 + CGame.quizCrtAnswer * 2 + 1);
				CGame.quizPoints += answer[0];
				
				CGame.lastQuestionPoints = answer[0];
				CGame.wasBackPressed = false;
				winManager.addSoftButtons(-1, IEvents.NONE, 34, IEvents.RIGHT);
				// Unpausing animation 4 lets it move on past the answer frame.
				CAnimation.pauseAnimation(CAnimation.getPoz(4), false);
				
				CSoundManager.playSound(9, 1);
			}
		}
	}
	//---------------------------------------------
	
	public void entryMiniquiz() {
		// girl to be used as quiz background
		if (CGirl.theGirl == null) {
			// Girl type 1 is created and loaded only when none exists, and it serves as the quiz
			// background.
			CGirl.theGirl = new CGirl((byte)1);
			CGirl.theGirl.load();
		}
		
		// When a saved answer exists, animation 4 starts on its last frame, so the result is shown
		// rather than the question. Coming from a load with a saved answer puts continue on LEFT,
		// and RIGHT only when cheats are on.
		CGame.entryMiniQuiz();

		CGame.wasBackPressed = true;
		if (CGame.quizSavedAnswer != -1) {
			CAnimation.startAnimation((byte)4, CResManager.getFrameCount(4) - 1);
		}
		else {
			CAnimation.startAnimation((byte)4);
		}
		
		if (CFlags.isComingFromLoad && CGame.quizSavedAnswer != -1) {
			winManager.addSoftButtons(30, IEvents.LEFT, CGame.isCheatOn ? 39 : -1, CGame.isCheatOn ? IEvents.RIGHT : IEvents.NONE);
		}
		else {
			winManager.addSoftButtons(-1, IEvents.NONE, 33, IEvents.RIGHT);
		}
		
		// isComingFromLoad is read by doMiniquiz too, but is cleared here once the entry has used
		// it.
		CFlags.isComingFromLoad = false;
	}
	
	/**
	 * The mini quiz used inside the quest. It runs the same question and answer frames as the
	 * quiz, plus a result frame at the last frame of animation 4. Reaching questionsNb answered
	 * questions opens popup 15, whose exit returns to the quest map.
	 */
	public void doMiniquiz() {
		if (!CFlags.wasMiniQuizPopupShown) {
			CFlags.wasMiniQuizPopupShown = true;
			transitPopup((byte)8);
		}
		
		// START_ANIMATION leads to the correct-answer animation 6 with sound 10. Otherwise it puts
		// up the continue buttons, which NEXT_SCREEN also restores after animation 6 is removed.
		if (CEvents.getEvent(IEvents.START_ANIMATION)) {
			if (CGame.isCorrectAnswer && !CFlags.isComingFromLoad) {
				CAnimation.startAnimation((byte)6);
				CSoundManager.playSound(10, 1);
			}
			else {
				winManager.addSoftButtons(30, IEvents.LEFT, CGame.isCheatOn ? 39 : -1, CGame.isCheatOn ? IEvents.RIGHT : IEvents.NONE);
			}
		}
		
		if (CEvents.getEvent(IEvents.NEXT_SCREEN)) {
			CAnimation.removeAnimation(6);
			winManager.addSoftButtons(30, IEvents.LEFT, CGame.isCheatOn ? 39 : -1, CGame.isCheatOn ? IEvents.RIGHT : IEvents.NONE);
		}
		
		if ((CAnimation.currentFrames[CAnimation.getPoz(4)] == 5 || 
		     CAnimation.currentFrames[CAnimation.getPoz(4)] == 6) && 
		     CEvents.getEvent(IEvents.RIGHT)) {
			// Undo works as in doQuiz. RIGHT with no undo available opens popup 14 to save and
			// leave.
			if (!CGame.wasBackPressed) {
				CGame.quizCrtAnswer = 0;
				--CGame.quizCrtQuestionId;
				CGame.quizPoints -= CGame.lastQuestionPoints;
				
				if (CAnimation.currentFrames[CAnimation.getPoz(4)] == 5) {
					CLabel qLabel = (CLabel)winManager.getStar(4, 0);
					qLabel.changeText(CGame.quizQuestions[CGame.quizCrtQuestionId]);
	
					CLabel aLabel = (CLabel)winManager.getStar(4, 1);
					aLabel.changeText(CGame.quizQuestions[CGame.quizCrtQuestionId] + 1 + CGame.quizCrtAnswer * 2);
				}
				else {
					CAnimation.instantJumpTo(4, 5);
				}
				winManager.addSoftButtons(-1, IEvents.NONE, 33, IEvents.RIGHT);
			}
			else {
				transitPopup((byte)14);
			}
		}
		
		processQuizScrollEvents();
		
		if (CAnimation.currentFrames[CAnimation.getPoz(4)] == 6) {
			if (CEvents.getEvent(IEvents.KEY_RIGHT) || CEvents.getEvent(IEvents.KEY_LEFT)) {
				processQuizNextAnswerEvents();
			}
			
			if (CEvents.getEvent(IEvents.LEFT)) {
				// Uses the same answer and score layout as doQuiz. Any nonzero score byte marks
				// the answer as correct.
				byte[] answer = CResManager.getTextBytes(CGame.quizQuestions[CGame.quizCrtQuestionId] + 1 + CGame.quizCrtAnswer * 2 + 1);
				CGame.quizPoints += answer[0];
				CGame.isCorrectAnswer = answer[0] != 0;
				
				// The soft buttons stay empty until START_ANIMATION or NEXT_SCREEN brings them
				// back.
				winManager.addSoftButtons(-1, IEvents.NONE, -1, IEvents.NONE);
				CAnimation.pauseAnimation(CAnimation.getPoz(4), false);
			}
		}
		
		// On the result frame, LEFT moves to the next question and RIGHT advances the explanation
		// label to its next text index.
		if (CAnimation.currentFrames[CAnimation.getPoz(4)] == CResManager.getFrameCount(4) - 1) {
			if (CEvents.getEvent(IEvents.LEFT)) {
				++CGame.quizCrtQuestionId;
				// When the incremented id reaches questionsNb, popup 15 adds the points, and the
				// method returns before the question frame is shown.
				if (CGame.quizCrtQuestionId == CGame.questionsNb) {
					transitPopup((byte)15);
					return;
				}
				
				winManager.addSoftButtons(-1, IEvents.NONE, 33, IEvents.RIGHT);
				CAnimation.instantJumpTo(4, 5);
			}
			if (CEvents.getEvent(IEvents.RIGHT)) {
				CLabel cl = (CLabel)winManager.getStar(4, 0);
				cl.changeText(cl.txtIndex + 1);
			}
			if (CEvents.getEvent(IEvents.KEY_UP) || CEvents.getEvent(IEvents.KEY_DOWN)) {
				CLabel label = (CLabel)winManager.getStar(4, 0);
				((CSprite)winManager.getStar(4, 1)).setVisible(label.downArrow);
			}
		}
	}
	
	// ------------------------
	
	public void processQuizNextAnswerEvents() {
		// Steps the answer index by +1 for KEY_RIGHT and by -1 otherwise, through
		// CGame.addToCircular bounded by answersNb. It then shows that answer's text and matching
		// frame.
		CGame.quizCrtAnswer = CGame.addToCircular(CGame.quizCrtAnswer, CEvents.getEvent(IEvents.KEY_RIGHT) ? 1 : -1, CGame.answersNb);
		((CLabel)winManager.getStar(4, 1)).changeText(CGame.quizQuestions[CGame.quizCrtQuestionId] + 1 + CGame.quizCrtAnswer * 2);
		int plus;
		// Both quizzes share animation 5. QUIZ uses frames from 0, and the other state uses frames
		// from 4.
		if (currentState == IState.QUIZ) plus = 0; else plus = 4;
		CAnimation.instantJumpTo(5, CGame.quizCrtAnswer + plus);
	}

	/**
	 * Runs each pass to keep the scroll arrow in step with the label. It also moves between the
	 * question and answer frames when the reader scrolls past the end of the text.
	 */
	public void processQuizScrollEvents() {
		// quiz: question frame
		if (CAnimation.currentFrames[CAnimation.getPoz(4)] == 5) {
			CLabel qLabel = (CLabel)winManager.getStar(4, 0);
			CSprite arrow = (CSprite)winManager.getStar(4, 2);
			// The arrow sprite is chosen from whether the question label can still scroll down.
			int img = qLabel.downArrow ? 393245 : 262173;
			arrow.changeSprite(img);
			// KEY_DOWN moves to the answers only after the question has no more text below, so a
			// long question is scrolled first.
			if (!qLabel.downArrow && CEvents.getEvent(IEvents.KEY_DOWN)) {
				CAnimation.instantJumpTo(4, 6);

				int plus;
				if (currentState == IState.QUIZ) plus = 0; else plus = 4;
				CAnimation.instantJumpTo(5, CGame.quizCrtAnswer + plus);
				// Label 33 is used while no undo is available and 34 otherwise, the same rule as
				// the right button in doQuiz.
				int txt = CGame.wasBackPressed ? 33 : 34;
				winManager.addSoftButtons(37, IEvents.LEFT, txt, IEvents.RIGHT);
			}
		}

		// quiz: answer frame
		if (CAnimation.currentFrames[CAnimation.getPoz(4)] == 6) {
			CLabel aLabel = (CLabel)winManager.getStar(4, 1);
			CSprite arrow = (CSprite)winManager.getStar(4, 2);
			int img = aLabel.upArrow ? 327709 : 196637;
			arrow.changeSprite(img);
			// KEY_UP returns to the question only when the answer label has no text above.
			// Otherwise only the down arrow is refreshed.
			if (!aLabel.upArrow && CEvents.getEvent(IEvents.KEY_UP)) {
				CAnimation.instantJumpTo(4, 5);
				int txt = CGame.wasBackPressed ? 33 : 34;
				winManager.addSoftButtons(-1, IEvents.NONE, txt, IEvents.RIGHT);
			}
			else {
				updateQuizArrow();
			}
		}
	}
	
	// -----------------------------

	public void entryPopup() {
		// freezeApp runs first, so the screen below is paused and its soft keys are saved before
		// this popup sets its own. Each popup id then picks a sound, buttons and text. Two-button
		// popups use labels 31 and 32, and doPopup turns the choice into popupReturnCode.
		freezeApp();
		
		switch (CFlags.popupID) {
			case 0:
				CSoundManager.playSound(12, 1);
				winManager.addSoftButtons(31, IEvents.LEFT, 32, IEvents.RIGHT);
				CFlags.popupText = 65;
				CAnimation.startAnimation((byte)2);
				break;
			case 1:
				winManager.addSoftButtons(30, IEvents.LEFT, -1, IEvents.NONE);
				CFlags.popupText = 58;
				CAnimation.startAnimation((byte)2);
				break;
			case 2:
				winManager.addSoftButtons(30, IEvents.LEFT, -1, IEvents.NONE);
				CFlags.popupText = 90;
				CAnimation.startAnimation((byte)2);
				break;
			case 3:
				winManager.addSoftButtons(30, IEvents.LEFT, -1, IEvents.NONE);
				CFlags.popupText = 86;
				CLabel.textFind = "%".getBytes();
				// The "%" in the popup text is replaced with the current girl's name, looked up by
				// her item 0.
				CLabel.textReplace = CResManager.getTextBytes(IConstants.GIRLS_NAMES[CGirl.theGirl.getItemID(0)]);
				// This popup uses animation 33 instead of 2, which is why doPopup and its scroll
				// handling look for either one.
				CAnimation.startAnimation((byte)33);
				break;
			case 4:
				CSoundManager.playSound(12, 1);
				winManager.addSoftButtons(31, IEvents.LEFT, 32, IEvents.RIGHT);
				CFlags.popupText = 78;
				CAnimation.startAnimation((byte)2);
				break;
			case 6:
			case 17:
			case 18:
			case 19:
			case 23:
			case 30:
			case 31:
			case 36:
				winManager.addSoftButtons(-1, IEvents.NONE, 34, IEvents.RIGHT);
				// These ids share one right-only button and animation 2. Each id picks its own
				// text through the two chains below.
				if (CFlags.popupID == 17)
					CFlags.popupText = 133;
				else if (CFlags.popupID == 18)
					CFlags.popupText = 132;
					
				if (CFlags.popupID == 36)
					CFlags.popupText = 131;
				else if (CFlags.popupID == 19)
					CFlags.popupText = 134;
				else if (CFlags.popupID == 30)
					CFlags.popupText = 137;
				else if (CFlags.popupID == 23)
					CFlags.popupText = 135;
				else if (CFlags.popupID == 31)
					CFlags.popupText = 136;
				else if (CFlags.popupID == 6)
					CFlags.popupText = 130;
				
				CAnimation.startAnimation((byte)2);
				break;
			case 7:
				CSoundManager.playSound(7, 1);
				winManager.addSoftButtons(30, IEvents.LEFT, -1, IEvents.NONE);
				CFlags.popupText = 89;
				CAnimation.startAnimation((byte)2);
				break;
			case 8:
				winManager.addSoftButtons(30, IEvents.LEFT, -1, IEvents.NONE);
				CFlags.popupText = 59;
				CAnimation.startAnimation((byte)2);
				break;
			case 9:
				winManager.addSoftButtons(30, IEvents.LEFT, -1, IEvents.NONE);
				CFlags.popupText = 88;
				CAnimation.startAnimation((byte)2);
				break;
			case 10:
				CSoundManager.playSound(12, 1);
				winManager.addSoftButtons(31, IEvents.LEFT, 32, IEvents.RIGHT);
				CFlags.popupText = 64;
				CAnimation.startAnimation((byte)2);
				break;
			case 11:
				CSoundManager.playSound(12, 1);
				winManager.addSoftButtons(31, IEvents.LEFT, 32, IEvents.RIGHT);
				CFlags.popupText = 67;
				CAnimation.startAnimation((byte)2);
				break;
			case 12:
				CSoundManager.playSound(12, 1);
				winManager.addSoftButtons(-1, IEvents.NONE, 34, IEvents.RIGHT);
				CFlags.popupText = 54;
				CAnimation.startAnimation((byte)2);
				break;
			case 13:
				CSoundManager.playSound(12, 1);
				winManager.addSoftButtons(31, IEvents.LEFT, 32, IEvents.RIGHT);
				CFlags.popupText = 79;
				CAnimation.startAnimation((byte)2);
				break;
			case 14:
				CSoundManager.playSound(12, 1);
				winManager.addSoftButtons(31, IEvents.LEFT, 32, IEvents.RIGHT);
				CFlags.popupText = 77;
				CAnimation.startAnimation((byte)2);
				break;
			case 15:
				winManager.addSoftButtons(30, IEvents.LEFT, -1, IEvents.NONE);
				// A nonzero quiz score is tripled, added to the score and put into the text. For
				// example, 4 points add 12. A score of 0 shows text 60 instead.
				if (CGame.quizPoints != 0) {
					CGame.addToScore(CGame.quizPoints * 3);
					CLabel.textFind = "%".getBytes();
					CLabel.textReplace = (CGame.quizPoints * 3 + "").getBytes();
					CFlags.popupText = 61;
				}
				else {
					CFlags.popupText = 60;
				}
				CAnimation.startAnimation((byte)2);
				break;
			case 16:
				winManager.addSoftButtons(30, IEvents.LEFT, -1, IEvents.NONE);
				CFlags.popupText = 87;
				CAnimation.startAnimation((byte)2);
				break;
			case 20:
				winManager.addSoftButtons(30, IEvents.LEFT, -1, IEvents.NONE);
				CFlags.popupText = 57;
				CAnimation.startAnimation((byte)2);
				break;
			case 21:
				winManager.addSoftButtons(-1, IEvents.NONE, 34, IEvents.RIGHT);
				CFlags.popupText = 151;
				CAnimation.startAnimation((byte)2);
				break;
			case 22:
				// The buttons start empty, and doPopup adds them when BUTTONS_DELAY arrives. This
				// timer is 2000 ms with event 80. Ids 27, 28, 29 and 34 follow the same pattern.
				CTimers.startTimer(CTimers.newTimer(2000, 80, false));
				winManager.addSoftButtons(-1, IEvents.NONE, -1, IEvents.NONE);
				CLabel.textFind = "%".getBytes();
				CLabel.textReplace = (CGame.sniperPoints + "").getBytes();
				CFlags.popupText = 61;
				CAnimation.startAnimation((byte)2);
				break;
			case 24:
				winManager.addSoftButtons(31, IEvents.LEFT, 32, IEvents.RIGHT);
				CFlags.popupText = 81;
				CAnimation.startAnimation((byte)2);
				break;
			case 25:
				winManager.addSoftButtons(31, IEvents.LEFT, 32, IEvents.RIGHT);
				CFlags.popupText = 83;
				CAnimation.startAnimation((byte)2);
				break;
			case 26:
				winManager.addSoftButtons(31, IEvents.LEFT, 32, IEvents.RIGHT);
				CFlags.popupText = 82;
				CAnimation.startAnimation((byte)2);
				break;
			case 27:
				CTimers.startTimer(CTimers.newTimer(2000, 80, false));
				winManager.addSoftButtons(-1, IEvents.NONE, -1, IEvents.NONE);
				// The text is chosen by level, so sniper level 1 gives text 72.
				CFlags.popupText = 71 + (CFlags.isInFirstSniper ? CGame.sniper1Level : CGame.sniper2Level);
				CAnimation.startAnimation((byte)2);
				break;
			case 28:
				CTimers.startTimer(CTimers.newTimer(2000, 80, false));
				winManager.addSoftButtons(-1, IEvents.NONE, -1, IEvents.NONE);
				CFlags.popupText = 73;
				CAnimation.startAnimation((byte)2);
				break;
			case 29:
				CTimers.startTimer(CTimers.newTimer(2000, 80, false));
				winManager.addSoftButtons(-1, IEvents.NONE, -1, IEvents.NONE);
				CFlags.popupText = 74;
				CAnimation.startAnimation((byte)2);
				break;
			case 32:
				winManager.addSoftButtons(30, IEvents.LEFT, -1, IEvents.NONE);
				CFlags.popupText = 135;
				CAnimation.startAnimation((byte)2);
				break;
			case 33:
				CSoundManager.playSound(12, 1);
				winManager.addSoftButtons(31, IEvents.LEFT, 32, IEvents.RIGHT);
				CFlags.popupText = 66;
				CAnimation.startAnimation((byte)2);
				break;
			case 34:
				CTimers.startTimer(CTimers.newTimer(2000, 80, false));
				winManager.addSoftButtons(-1, IEvents.NONE, -1, IEvents.NONE);
				CFlags.popupText = 75;
				CAnimation.startAnimation((byte)2);
				break;
			case 35:
				CSoundManager.playSound(12, 1);
				winManager.addSoftButtons(-1, IEvents.NONE, 34, IEvents.RIGHT);
				CFlags.popupText = 84;
				CAnimation.startAnimation((byte)2);
				break;
			case 37:
				winManager.addSoftButtons(30, IEvents.LEFT, -1, IEvents.NONE);
				CFlags.popupText = 157;
				CAnimation.startAnimation((byte)2);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Turns a button press into popupReturnCode: 1 when event 66 is set in the same pass, and 2
	 * otherwise. The popup animation is also played in reverse to close.
	 */
	public void doPopup() {
		// Adds the delayed buttons for the popups that start with none.
		if (CEvents.getEvent(IEvents.BUTTONS_DELAY)) {
			switch (CFlags.popupID) {
				case 22:
					winManager.addSoftButtons(30, IEvents.LEFT, -1, IEvents.NONE);
					break;
				case 27:
					winManager.addSoftButtons(31, IEvents.LEFT, 32, IEvents.RIGHT);
					break;
				case 28:
					winManager.addSoftButtons(31, IEvents.LEFT, 32, IEvents.RIGHT);
					break;
				case 29:
					winManager.addSoftButtons(31, IEvents.LEFT, 32, IEvents.RIGHT);
					break;
				case 34:
					winManager.addSoftButtons(31, IEvents.LEFT, 32, IEvents.RIGHT);
					break;
				default:
					break;
			}
		}
		
		if (CEvents.getEvent(IEvents.LEFT) || CEvents.getEvent(IEvents.RIGHT)) {
			int poz = CAnimation.getPoz(2);
			// Falls back to animation 33, which only the name popup uses.
			if (poz == -10) poz = CAnimation.getPoz(33);
			CAnimation.reverseAnimation(poz, true);
			CAnimation.pauseAnimation(poz, false);
			
			if (CEvents.getEvent(66)) CFlags.popupReturnCode = 1;
			else CFlags.popupReturnCode = 2;
		}
		if (CEvents.getEvent(IEvents.SCROLL_UP) || CEvents.getEvent(IEvents.SCROLL_DOWN)) {
			// Scroll arrows belong to whichever popup animation is running, 2 or 33.
			byte ani = (CAnimation.getPoz(2) == -10) ? (byte)33 : (byte)2;
			winManager.getStar(ani, 1).setVisible(((CLabel)winManager.getStar(ani, 0)).upArrow);
			winManager.getStar(ani, 2).setVisible(((CLabel)winManager.getStar(ani, 0)).downArrow);
		}
	}
	
	/**
	 * Removes the popup animation and restores the screen below, then acts on the answer. When the
	 * popup was opened from state 16 and the answer was not 2, exitQuickMenu also removes that
	 * layer.
	 */
	public void exitPopup() {
		CAnimation.removeLastAnimations(1);
		
		unfreezeApp();
		
		if (CFlags.popupReturnState == 16 && CFlags.popupReturnCode != 2) {
			exitQuickMenu();
		}
		
		switch (CFlags.popupID) {
			case 0:
				if (CFlags.popupReturnCode == 1) {
					// Ends the loop in run(), which then destroys the midlet.
					CMIDlet.midletState = CMIDlet.STATE_DESTROYED;
				}
				break;
			case 1:
			case 3:
			case 9:
				// Painting of animation 19 is unblocked again, and the girl's arrows are refreshed
				// after the screen is restored.
				CAnimation.setBlockPaintAnimation(CAnimation.getPoz(19), false);
				if (CGirl.theGirl != null) CGirl.theGirl.updateSimpleArrows();
				break;
			case 2:
				CSoundManager.playSound(5, 1);
				break;
			case 4:
				if (CFlags.popupReturnCode == 1) {
					transitTo(CFlags.isInMiniGames && !CFlags.isInQuest ? IState.EXTRAS_MENU : IState.FEATURES_MENU, IState.LOAD_WAIT);
					CFlags.isInMiniGames = false;
				}
				break;
			case 10:
				if (CFlags.popupReturnCode == 1) {
					// The overwrite was confirmed. The list row is hidden and an edit box is
					// placed over its bounds, with editing mode on and navigation off. doAdvSave
					// then handles the name.
					CControl label = winManager.getStar(50, CFlags.selectedPicture - CFlags.firstVisiblePicture);
					label.setVisible(false);

					CEditBox edit = new CEditBox(label.bounds, (byte)4, 8, 5, true, (byte)1);
					edit.setFocus(true);
					winManager.addExtraControl(edit);
					CFlags.isInEditMode = true;
					winManager.addSoftButtons(40, IEvents.LEFT, 26, IEvents.RIGHT);
					winManager.navigate = false;
				}
				break;
			case 11:
				if (CFlags.popupReturnCode == 1) {
					// showResetConf together with processDo makes run() call doOptionsMenu on the
					// next pass without input, and that opens confirmation popup 12.
					CFlags.showResetConf = true;
					processDo = true;
					
					CRMSManager.reset();
					CRMSManager.saveRecords();
				}
				break;
			case 12:
				CSoundManager.playSound(1, -1);
				break;
			case 13:
				if (CFlags.popupReturnCode == 1) {
					CFlags.isInQuestForSave = true;
					// loadQuest returns the state where the saved quest stopped.
					transitTo(CGame.loadQuest(), IState.LOAD_WAIT);
				}
				else {
					CGame.resetQuest();
					CFlags.questDestination = 0;
					transitTo(IState.QUEST_MAP, IState.LOAD_WAIT);
				}
				break;
			case 14:
				if (CFlags.popupReturnCode == 1) {
					// When the popup came from the quick menu, the state saved is the one under
					// the quick menu, not the quick menu itself.
					CGame.saveQuest(CFlags.popupReturnState == IState.QUICK_MENU ? CFlags.quickMenuReturnState : CFlags.popupReturnState);
					CRMSManager.saveRecords();
					CGirl.theGirl = null;
					transitTo(CFlags.isInMiniGames ? IState.EXTRAS_MENU : IState.FEATURES_MENU, IState.LOAD_WAIT);
				}
				break;
			case 15:
				transitTo(IState.QUEST_MAP, IState.LOAD_WAIT);
				break;
			case 20:
				transitTo(IState.FASHION_TOPS, IState.LOAD_WAIT);
				break;
			case 22:
				if (CFlags.isInQuest) {
					CFlags.isInMiniGames = false;
					// The sniper points are added to the total before the end screen, which saves
					// the quest.
					CGame.totalScore += CGame.sniperPoints;
					transitTo(IState.END_SCREEN, IState.LOAD_WAIT);
				}
				else {
					transitTo(IState.EXTRAS_MENU, IState.LOAD_WAIT);
				}
				break;
			case 24:
				if (CFlags.popupReturnCode == 1) {
					// A yes raises the puzzle level before the puzzle is entered again. A no
					// replays the same level.
					CGame.puzzleLevel++;
				}
				transitTo(IState.PUZZLE, IState.LOAD_WAIT);
				break;
			case 25:
			case 26:
				if (CFlags.popupReturnCode == 1) {
					transitTo(IState.PUZZLE, IState.LOAD_WAIT);
				}
				else {
					transitTo(IState.EXTRAS_MENU, IState.LOAD_WAIT);
				}
				break;
			case 27:
				// Answer 2 replays the same level. Otherwise the first or second sniper level goes
				// up by one before restarting.
				if (CFlags.popupReturnCode == 2) {
					transitTo(IState.SNIPER, IState.LOAD_NO);
					break;
				}
				if (CFlags.isInFirstSniper) {
					CGame.sniper1Level++;
				}
				else {
					CGame.sniper2Level++;
				}
				transitTo(IState.SNIPER, IState.LOAD_NO);
				break;
			case 28:
				if (CFlags.popupReturnCode == 2) {
					transitTo(IState.EXTRAS_MENU, IState.LOAD_WAIT);
				}
				else {
					transitTo(IState.SNIPER, IState.LOAD_NO);
				}
				break;
			case 29:
			case 34:
				if (CFlags.popupReturnCode == 2) {
					transitTo(IState.EXTRAS_MENU, IState.LOAD_WAIT);
				}
				else {
					transitTo(IState.SNIPER, IState.LOAD_NO);
				}
				break;
			case 33:
				if (CFlags.popupReturnCode == 1) {
					transitTo(IState.FEATURES_MENU, IState.LOAD_WAIT);
				}
				break;
			case 35:
				CAnimation.startAnimation((byte)64, false, false);
				CTimers.startTimer(CTimers.newTimer(2000, 60, false));
				break;
			case 37:
				try {
					// Opens the link for the current IGA entry through the platform. Any failure
					// is ignored.
					CMIDlet.theMidlet.platformRequest(IGA_LINKS[CFlags.igaCurrentItem]);
				} catch (Throwable e) {}
				break;
			default:
				break;
		}
	}
	
	/**
	 * A short notice: no buttons, a 1500 ms one-shot timer with event 74, and sound 12 unless the
	 * return state is 33.
	 */
	public void entryMinipopup() {
		freezeApp();

		if (CFlags.popupReturnState != 33) CSoundManager.playSound(12, 1);
		CAnimation.startAnimation((byte)57);
		winManager.addSoftButtons(-1, IEvents.NONE, -1, IEvents.NONE);
		CTimers.startTimer(CTimers.newTimer(1500, 74, false));
	}
	
	/**
	 * On MINIPOPUP_END, restores the screen below. After a picture save it goes to the features
	 * menu; otherwise quickTransitTo returns to the saved state.
	 */
	public void doMinipopup() {
		if (CEvents.getEvent(IEvents.MINIPOPUP_END)) {
			CAnimation.removeLastAnimations(1);
			unfreezeApp();
			
			if (CFlags.hasSavedPicture) {
				CFlags.hasSavedPicture = false;
				transitTo(IState.FEATURES_MENU, IState.LOAD_WAIT);
			}
			else quickTransitTo(CFlags.popupReturnState);
		}
	}

	//---------------------------------
	
	public void entryQuestMap() {
		// girl to be used in final quest status
		if (CGirl.theGirl == null) {
			// Type 1 is created only when there is no girl yet, for the final quest status.
			CGirl.theGirl = new CGirl((byte)1);
			CGirl.theGirl.load();
		}
		
		winManager.addSoftButtons(-1, IEvents.NONE, -1, IEvents.NONE);
		CFlags.questItemFlashLoops = 0;
		
		int startingFrame = 0;
		// Chooses the start frame of map animation 7 for each destination: 0, 2, 9, 16 and 23 for
		// destinations 0 to 4. Destination 0 also initialises the girl's elements and uses a
		// different sound.
		switch (CFlags.questDestination) {
			case 0:
				CGirl.theGirl.initElems((byte)1);
				CSoundManager.playSound(5, 1);
				startingFrame = 0;
			break;
			case 1:
				CSoundManager.playSound(6, 1);
				startingFrame = 2;
			break;
			case 2:
				CSoundManager.playSound(6, 1);
				startingFrame = 9;
			break;
			case 3:
				CSoundManager.playSound(6, 1);
				startingFrame = 16;
			break;
			case 4:
				CSoundManager.playSound(6, 1);
				startingFrame = 23;
			break;
			default:
			break;
		}
		
		CAnimation.startAnimation((byte)7, startingFrame);
	}
	
	/**
	 * Destination 0 shows the quest explanation popup once. After that, NEXT_SCREEN goes to avatar
	 * choice for 0, fashion for 1, and shopping for every other value.
	 */
	public void doQuestMap() {
		if (!CFlags.wasQuestExplShown && CFlags.questDestination == 0) {
			CFlags.wasQuestExplShown = true;
			transitPopup((byte)2);
			return;
		}
		
		if (CEvents.getEvent(IEvents.NEXT_SCREEN)) {
			if (CFlags.questDestination == 0) {
				transitTo(IState.CHOOSE_AVATAR, IState.LOAD_WAIT);
				CFlags.isComingBackInQuest = false;
			}
			else if (CFlags.questDestination == 1) {
				transitTo(IState.FASHION_TOPS, IState.LOAD_WAIT);
			}
			else 
				transitTo(IState.SHOPPING, IState.LOAD_WAIT);
		}
	}
	
	// -----------------------------
	
	public void entryChooseAvatar() {
		// A new girl is built every time, replacing any previous one. Painting of animation 19
		// stays blocked until doChooseAvatar sees NEXT_SCREEN.
		CFlags.isInQuestForSave = true;
		CGirl.theGirl = new CGirl((byte)1);
		CGirl.theGirl.load();
		
		CAnimation.startAnimation((byte)19);
		CAnimation.setBlockPaintAnimation(CAnimation.getPoz(19), true);
		
		CAnimation.startAnimation((byte)53, 0, 0, false);
	}
	
	/**
	 * Sets destinationHasBack on every pass. The soft buttons follow the girl's current item: item
	 * 0 sends RIGHT as GO_TO_MENU, which opens save popup 14, and item 1 sends a plain RIGHT.
	 */
	public void doChooseAvatar() {
		CFlags.destinationHasBack = true;
		if (CEvents.getEvent(IEvents.NEXT_SCREEN)) {
			CAnimation.setBlockPaintAnimation(CAnimation.getPoz(19), false);

			// on first visit : show the instructions
			if (!CFlags.wasChooseAvatarPopupShown) {
				CFlags.wasChooseAvatarPopupShown = true;
				transitPopup((byte)1);
			}
		}
		else if (CEvents.getEvent(IEvents.LIST_DOWN_ENDED)) {
			CSoundManager.playSound(8, 1);
			transitTo(IState.CUSTOMIZE_AVATAR, IState.LOAD_WAIT);
		}
		else if (CEvents.getEvent(IEvents.GO_TO_MENU)) {
			transitPopup((byte)14);
		}
		
		if (CGirl.theGirl.currentItem == 0) {
			winManager.addSoftButtons(30, IEvents.LEFT, 33, IEvents.GO_TO_MENU);
		}
		else if (CGirl.theGirl.currentItem == 1) {
			winManager.addSoftButtons(30, IEvents.LEFT, 34, IEvents.RIGHT);
		}
	}
	
	/**
	 * Each step has its own catch with a CDebug tag, so a failure in one step does not skip the
	 * others.
	 */
	public void entryCustomizeAvatar() {
		try {
			if (CGirl.theGirl == null) {
				try {
					CGirl.theGirl = new CGirl((byte)1);
				} catch (Throwable e) { CDebug.setDebug("new girl"); }
				try {
					CGirl.theGirl.load();
				} catch (Throwable e) { CDebug.setDebug("load girl"); }
			}
			
			try {
				CAnimation.startAnimation((byte)20);
			} catch (Throwable e) { CDebug.setDebug("sa beauty"); }
			winManager.addSoftButtons(30, IEvents.LEFT, 34, IEvents.RIGHT);
	
			try {
				CAnimation.startAnimation((byte)53, 0, 0, false);
			} catch (Throwable e) { CDebug.setDebug("sa quest name"); }
		} catch (Throwable e) { CDebug.setDebug("eca"); }
	}
	
	public void doCustomizeAvatar() {
		if (CEvents.getEvent(IEvents.NEXT_SCREEN)) {
			transitPopup((byte)1);
		}
		else if (CEvents.getEvent(IEvents.LEFT)) {
			CSoundManager.playSound(8, 1);
			
			// Leaving customisation starts the quest at destination 1.
			CFlags.questDestination = 1;
			transitTo(IState.QUEST_MAP, IState.LOAD_WAIT);
		}
		else if (CEvents.getEvent(IEvents.RIGHT)) {
			transitTo(IState.CHOOSE_AVATAR, IState.LOAD_WAIT);
			CFlags.isComingBackInQuest = true;
		}
	}
	
	// -----------------------------
	
	public void entryFashion() {
		// Shared by the four fashion states. Animation 9 starts on its last frame, and selection
		// animation 19 starts on the frame for the current category: tops 8, bottoms 2,
		// accessories 6, footwear 4.
		if (CGirl.theGirl == null) {
			CGirl.theGirl = new CGirl((byte)1);
			CGirl.theGirl.load();
		}
		
		CAnimation.startAnimation((byte)9, CResManager.getFrameCount(9) - 1);
		winManager.addSoftButtons(30, IEvents.LEFT, 33, IEvents.RIGHT);
		
		int slectionStartingFrame = 0;
		switch (currentState) {
			case IState.FASHION_TOPS:
			slectionStartingFrame = 8;
			break;
			case IState.FASHION_BOTTOMS:
			slectionStartingFrame = 2;
			break;
			case IState.FASHION_ACCESSORIES:
			slectionStartingFrame = 6;
			break;
			case IState.FASHION_FOOTWEAR:
			slectionStartingFrame = 4;
			break;
			default:
			break;
		}

		CAnimation.startAnimation((byte)19, slectionStartingFrame);
		CAnimation.setBlockPaintAnimation(CAnimation.getPoz(19), true);
		
		CAnimation.startAnimation((byte)53, 0, 0, false);
	}
	
	/**
	 * Category lists scroll as a cycle: tops, bottoms, accessories, footwear, then back to tops.
	 * When getItemID(3) is 3 or less, bottoms is skipped in both directions; for example, an item
	 * id of 2 goes from tops straight to accessories.
	 */
	public void doFashion() {
		if (CEvents.getEvent(IEvents.NEXT_SCREEN)) {
			// On the first fashion screen of destination 1, the explanation popup is shown once
			// instead of unblocking animation 19.
			if (CFlags.questDestination == 1 && !CFlags.wasFashionExplShown) {
				CFlags.wasFashionExplShown = true;
				transitPopup((byte)3);
			}
			else {
				CAnimation.setBlockPaintAnimation(CAnimation.getPoz(19), false);
			}
		}
		
		if (CEvents.getEvent(IEvents.LEFT)) {
			CSoundManager.playSound(8, 1);
			CFlags.isSecondScreen = false;
			transitTo(IState.BEAUTY, IState.LOAD_WAIT);
		}
		else if (CEvents.getEvent(IEvents.RIGHT)) {
			transitPopup((byte)14);
		}
		else if (CEvents.getEvent(IEvents.LIST_DOWN_ENDED)) {
			switch (currentState) {
				case IState.FASHION_TOPS:
					if (CGirl.theGirl.getItemID(3) <= 3)
						transitTo(IState.FASHION_ACCESSORIES, IState.LOAD_WAIT);
					else
						transitTo(IState.FASHION_BOTTOMS, IState.LOAD_WAIT);
				break;
				case IState.FASHION_BOTTOMS:
					transitTo(IState.FASHION_ACCESSORIES, IState.LOAD_WAIT);
				break;
				case IState.FASHION_ACCESSORIES:
					transitTo(IState.FASHION_FOOTWEAR, IState.LOAD_WAIT);
				break;
				case IState.FASHION_FOOTWEAR:
					transitTo(IState.FASHION_TOPS, IState.LOAD_WAIT);
				break;
				default:
				break;
			}
		}
		else if (CEvents.getEvent(IEvents.LIST_UP_ENDED)) {
			switch (currentState) {
				case IState.FASHION_TOPS:
					transitTo(IState.FASHION_FOOTWEAR, IState.LOAD_WAIT);
				break;
				case IState.FASHION_BOTTOMS:
					transitTo(IState.FASHION_TOPS, IState.LOAD_WAIT);
				break;
				case IState.FASHION_ACCESSORIES:
					if (CGirl.theGirl.getItemID(3) <= 3)
						transitTo(IState.FASHION_TOPS, IState.LOAD_WAIT);
					else
						transitTo(IState.FASHION_BOTTOMS, IState.LOAD_WAIT);
				break;
				case IState.FASHION_FOOTWEAR:
					transitTo(IState.FASHION_ACCESSORIES, IState.LOAD_WAIT);
				break;
				default:
				break;
			}
		}
	}
	
	public void entryFashionTops() {
		entryFashion();
	}
	
	public void doFashionTops() {
		doFashion();
	}
	
	public void entryFashionBottoms() {
		entryFashion();
	}
		
	public void doFashionBottoms() {
		doFashion();
	}

	public void entryFashionFootwear() {
		entryFashion();
	}
		
	public void doFashionFootwear() {
		doFashion();
	}

	public void entryFashionAccessories() {
		entryFashion();
	}
		
	public void doFashionAccessories() {
		doFashion();
	}

	//-------------------------------
	
	public void entryBeauty() {
		// Creates the girl only when she is missing, so entering this screen does not lose what
		// was chosen on the fashion screens.
		if (CGirl.theGirl == null) {
			CGirl.theGirl = new CGirl((byte)1);
			CGirl.theGirl.load();
		}
		
		CAnimation.startAnimation((byte)20);
		winManager.addSoftButtons(30, IEvents.LEFT, 34, IEvents.RIGHT);
		
		CAnimation.startAnimation((byte)53, 0, 0, false);
	}
	
	/**
	 * Two pages share this state, switched by isSecondScreen and the available item sets. LEFT on
	 * page one goes to page two, and LEFT on page two goes to the destination. RIGHT on page two
	 * returns to page one, and RIGHT on page one goes back to fashion tops.
	 */
	public void doBeauty() {
		if (CEvents.getEvent(IEvents.LEFT)) {
			CSoundManager.playSound(8, 1);
			
			if (!CFlags.isSecondScreen) {
				CFlags.isSecondScreen = true;
				CGirl.theGirl.setAvailableItems(IGirl.AVAILABLE_BEAUTY_2);
	
				winManager.addSoftButtons(30, IEvents.LEFT, 34, IEvents.RIGHT);
			}
			else {
				CSoundManager.playSound(8, 1);
				transitTo(IState.DESTINATION, IState.LOAD_WAIT);
			}
		}
		if (CEvents.getEvent(IEvents.RIGHT)) {
			if (CFlags.isSecondScreen) {
				CFlags.isSecondScreen = false;
				CGirl.theGirl.setAvailableItems(IGirl.AVAILABLE_BEAUTY_1);
	
				winManager.addSoftButtons(30, IEvents.LEFT, 34, IEvents.RIGHT);
			}
			else {
				transitTo(IState.FASHION_TOPS, IState.LOAD_WAIT);
			}
		}
	}
	
	// -----------------------------

	public void entryDestination() {
		// The destination animation starts at its first frame. After a load, the back button is
		// removed and isComingFromLoad is cleared.
		if (CGirl.theGirl == null) {
			CGirl.theGirl = new CGirl((byte)1);
			CGirl.theGirl.load();
		}
		
		startDestinationAnimation(true);
		
		if (CFlags.isComingFromLoad) {
			CFlags.destinationHasBack = false;
			CFlags.isComingFromLoad = false;
			winManager.addSoftButtons(30, IEvents.LEFT, -1, IEvents.NONE);
		}
		else {
			CFlags.destinationHasBack = true;
			winManager.addSoftButtons(30, IEvents.LEFT, 34, IEvents.RIGHT);
		}
		
		CAnimation.startAnimation((byte)53, 0, 0, false);
	}
	
	/**
	 * LEFT goes to the jury without a loader. RIGHT returns to the second beauty page, with
	 * isSecondScreen set first.
	 */
	public void doDestination() {
		if (CEvents.getEvent(IEvents.LEFT)) {
			transitTo(IState.JURY, IState.LOAD_NO);
		}
		if (CEvents.getEvent(IEvents.RIGHT)) {
			CFlags.isSecondScreen = true;
			transitTo(IState.BEAUTY, IState.LOAD_WAIT);
		}
	}
	
	// -----------------------------
	
	public void entryJury() {
		// Scores the outfit for the current destination into CGame.bufferScore. A score below 10
		// selects sound 4, and any other score selects sound 3.
		winManager.addSoftButtons(30, IEvents.LEFT, 33, IEvents.RIGHT);

		CGame.computeScore(CGirl.theGirl, CFlags.questDestination);

		if (CGame.bufferScore < 10) CSoundManager.playSound(4, 1);
		else CSoundManager.playSound(3, 1);

		// Destinations 1 to 4 start jury animations 36, 35, 38 and 37 respectively.
		switch (CFlags.questDestination) {
		case 1:
			CAnimation.startAnimation((byte)36);
			break;
		case 2:
			CAnimation.startAnimation((byte)35);
			break;
		case 3:
			CAnimation.startAnimation((byte)38);
			break;
		case 4:
			CAnimation.startAnimation((byte)37);
			break;
		default:
			break;
		}
		CAnimation.startAnimation((byte)53, 0, 0, false);
	}
	
	public void doJury() {
		if (CEvents.getEvent(IEvents.LEFT)) {
			transitTo(IState.JURY_FEEDBACK, IState.LOAD_NO);
		}
		if (CEvents.getEvent(IEvents.RIGHT)) {
			transitPopup((byte)14);
		}
	}
	
	/**
	 * The destination animation starts on its last frame. Feedback animation 43 is started paused,
	 * and both animations wait for NEXT_SCREEN.
	 */
	public void entryJuryFeedback() {
		if (CGirl.theGirl == null) {
			CGirl.theGirl = new CGirl((byte)1);
			CGirl.theGirl.load();
		}
		
		startDestinationAnimation(false);
		
		CAnimation.startAnimation((byte)42);
		CAnimation.startAnimation((byte)43);
		CAnimation.pauseAnimation(CAnimation.getPoz(43), true);
		
		// LEFT is first bound to NEXT_SCREEN so that the first press reveals the feedback. After
		// that, the buttons are rebound to LEFT.
		winManager.addSoftButtons(30, IEvents.NEXT_SCREEN, 33, IEvents.RIGHT);
		CAnimation.startAnimation((byte)53, 0, 0, false);
	}
	
	public void doJuryFeedback() {
		if (CEvents.getEvent(IEvents.NEXT_SCREEN)) {
			CAnimation.pauseAnimation(CAnimation.getPoz(42), false);
			CAnimation.pauseAnimation(CAnimation.getPoz(43), false);
			
			winManager.addSoftButtons(30, IEvents.LEFT, 33, IEvents.RIGHT);
		}
		if (CEvents.getEvent(IEvents.LEFT)) {
			transitTo(IState.QUEST_STATUS, IState.LOAD_NO);
		}
		if (CEvents.getEvent(IEvents.RIGHT)) {
			transitPopup((byte)14);
		}
	
		if (CEvents.getEvent(IEvents.SCROLL_UP) || CEvents.getEvent(IEvents.SCROLL_DOWN)) {
			// Arrows are refreshed for whichever feedback animation is on its last frame, checking
			// 42 first.
			if (CAnimation.getPoz(42) >= 0 && 
				CAnimation.currentFrames[CAnimation.getPoz(42)] == CAnimation.maxFrames[CAnimation.getPoz(42)] - 1) {
				
				winManager.getStar(42, 1).setVisible(((CLabel)winManager.getStar(42, 0)).upArrow);
				winManager.getStar(42, 2).setVisible(((CLabel)winManager.getStar(42, 0)).downArrow);
			}
			else if (CAnimation.getPoz(43) >= 0 &&
				CAnimation.currentFrames[CAnimation.getPoz(43)] == CAnimation.maxFrames[CAnimation.getPoz(43)] - 1) {
				
				winManager.getStar(43, 1).setVisible(((CLabel)winManager.getStar(43, 0)).upArrow);
				winManager.getStar(43, 2).setVisible(((CLabel)winManager.getStar(43, 0)).downArrow);
			}
		}
	}
	
	// ---------------------------------
	
	public void entryQuestStatus() {
		// girl to be used in final quest status
		if (CGirl.theGirl == null) {
			// Counting runs on a 60 ms timer with event 43, which doQuestStatus restarts on each
			// tick. After a load, counting is skipped and continue is shown at once; otherwise the
			// destination's score is recorded first.
			CGirl.theGirl = new CGirl((byte)1);
			CGirl.theGirl.load();
		}
	
		CFlags.counterScore = -1;
		CGame.scorTimer = CTimers.newTimer(60, 43, true);
		CTimers.startTimer(CGame.scorTimer);
		if (CFlags.isComingFromLoad) {
			CFlags.isScoreFinished = true;
			CFlags.isComingFromLoad = false;
			winManager.addSoftButtons(30, IEvents.LEFT, -1, IEvents.NONE);
		}
		else {
			// Destinations are numbered from 1, so destination 1 is stored in slot 0.
			CGame.destinationsScore[CFlags.questDestination - 1] = CGame.bufferScore;
			winManager.addSoftButtons(-1, IEvents.NONE, -1, IEvents.NONE);
			CFlags.isScoreFinished = false;
		}
		
		CFlags.statusFillStep = 0;
		startDestinationAnimation(false);
		
		CAnimation.startAnimation((byte)39);
		CAnimation.startAnimation((byte)40);
		
		if (CFlags.questDestination == 4) CAnimation.startAnimation((byte)41);
	}
	
	/**
	 * Plays the score count in three steps, one tick per timer event. counterScore starts at -1,
	 * so the first tick shows 0. Step 0 counts the score label from totalScore up to totalScore
	 * plus bufferScore. Step 1 changes one star sprite per tick until pointsLevel. Step 2 counts
	 * the money label until it reaches bufferScore * 250 / 100.
	 */
	public void doQuestStatus() {
		if (!CFlags.isScoreFinished && CEvents.getEvent(43)) {
			++CFlags.counterScore;
			
			switch (CFlags.statusFillStep) {
				case 0:
					((CLabel)winManager.getStar(39, 0)).changeText(("" + (CGame.totalScore + CFlags.counterScore)).getBytes());
					// With a bufferScore of 8, this step shows totalScore + 0 through totalScore +
					// 8 over nine ticks.
					if (CFlags.counterScore == CGame.bufferScore) {
						CFlags.counterScore = -1;
						CFlags.statusFillStep = 1;
					}
					break;
				case 1:
					if (CFlags.counterScore != CFlags.pointsLevel) {
						// Even and odd stars get different sprites.
						int replaceStar = CFlags.counterScore % 2 == 0 ? 196622 : 393230;
						((CSprite)winManager.getStar(40, CFlags.counterScore)).changeSprite(replaceStar);
					}
					else {
						// display money points
						CFlags.counterScore = -1;
						CFlags.statusFillStep = 2;
					}
					break;
				case 2:
					((CLabel)winManager.getStar(39, 1)).changeText(("" + (CGame.spendingPoints + CFlags.counterScore)).getBytes());
					
					// With a bufferScore of 8, this stops at 20, because 8 * 250 / 100 is 20. The
					// score is added only here, after the counting has finished.
					if (CFlags.counterScore == CGame.bufferScore * 250 / 100) {
						CGame.addToScore(CGame.bufferScore);
						CFlags.isScoreFinished = true;
						winManager.addSoftButtons(30, IEvents.LEFT, -1, IEvents.NONE);
					}
					break;
				default:
					break;
			}
			
			CTimers.startTimer(CGame.scorTimer);
		}

		if (CEvents.getEvent(IEvents.LEFT)) {
			CSoundManager.stopSound();
			// The quest order is: destination 1, map, destination 2, mini quiz as 3, map,
			// destination 4, then the first sniper.
			if (CFlags.questDestination == 1) {
				CFlags.questDestination = 2;
				transitTo(IState.QUEST_MAP, IState.LOAD_WAIT);
			}
			else if (CFlags.questDestination == 2) {
				CFlags.questDestination = 3;
				transitTo(IState.MINIQUIZ, IState.LOAD_WAIT);
			}
			else if (CFlags.questDestination == 3) {
				CFlags.questDestination = 4;
				transitTo(IState.QUEST_MAP, IState.LOAD_WAIT);
			}
			else if (CFlags.questDestination == 4) {
				CFlags.isInQuestForSave = false;
				CFlags.isInFirstSniper = true;
				transitTo(IState.SNIPER, IState.LOAD_WAIT);
			}
		}
	}
	
	// ---------------------------------
	
	public void entryGallery() {
		// The gallery has 10 slots. Slots 0 to 3 are predefined pictures and can always be opened.
		// A slot from 4 up with rmsPictures[i][0] of -1 is empty and cannot be viewed.
		CSoundManager.playSound(2, -1);
		
		CFlags.isInGallery = true;
		if (CGirl.theGirl == null)
			CGirl.theGirl = new CGirl((byte)1);
		CAnimation.startAnimation((byte)50);
		CFlags.firstVisiblePicture = CFlags.selectedPicture;
		// Keeps the visible window inside the 10 slots. With 5 visible rows and slot 8 selected,
		// the first visible slot becomes 5.
		if (CFlags.firstVisiblePicture + CWindowManager.starTop[CAnimation.getPoz(50)] > 10) {
			CFlags.firstVisiblePicture = 10 - CWindowManager.starTop[CAnimation.getPoz(50)];
		}
		updatePictureList();
		// Empty user slots get no view button, so LEFT does nothing there.
		if (CRMSManager.rmsPictures[CFlags.selectedPicture][0] == -1 &&
			CFlags.selectedPicture >= 4) {
			winManager.addSoftButtons(-1, IEvents.NONE, 33, IEvents.RIGHT);
		}
		else {
			winManager.addSoftButtons(41, IEvents.LEFT, 33, IEvents.RIGHT);
		}
		
		CFlags.gallerySlideShowTimer = -1;
	}
	
	/**
	 * Up and down wrap between slots 0 and 9. When the window wraps too, it moves to show the end
	 * of the list, or back to the top.
	 */
	public void doGallery() {
		if (CEvents.getEvent(IEvents.KEY_UP)) {
			--CFlags.selectedPicture;
			if (CFlags.selectedPicture < 0) {
				CFlags.selectedPicture = 9;
				// With 5 rows, wrapping from 0 to 9 sets the first visible slot to 9 - 5 + 1 = 5.
				CFlags.firstVisiblePicture = CFlags.selectedPicture - CWindowManager.starTop[CAnimation.getPoz(50)] + 1;
			}
			else if (CFlags.selectedPicture < CFlags.firstVisiblePicture) --CFlags.firstVisiblePicture;

			if (CRMSManager.rmsPictures[CFlags.selectedPicture][0] == -1 &&
				CFlags.selectedPicture >= 4) {
				winManager.addSoftButtons(-1, IEvents.NONE, 33, IEvents.RIGHT);
			}
			else {
				winManager.addSoftButtons(41, IEvents.LEFT, 33, IEvents.RIGHT);
			}

			updatePictureList();
		}
		else if (CEvents.getEvent(IEvents.KEY_DOWN)) {
			++CFlags.selectedPicture;
			if (CFlags.selectedPicture == 10) {
				CFlags.selectedPicture = 0;
				CFlags.firstVisiblePicture = 0;
			}
			else if (CFlags.selectedPicture == CFlags.firstVisiblePicture + CWindowManager.starTop[CAnimation.getPoz(50)]) {
				// Scrolls the window by one when the selection moves past its last row.
				++CFlags.firstVisiblePicture;
			}
			
			if (CRMSManager.rmsPictures[CFlags.selectedPicture][0] == -1 &&
				CFlags.selectedPicture >= 4) {
				winManager.addSoftButtons(-1, IEvents.NONE, 33, IEvents.RIGHT);
			}
			else {
				winManager.addSoftButtons(41, IEvents.LEFT, 33, IEvents.RIGHT);
			}
			
			updatePictureList();
		}
		else if (CEvents.getEvent(IEvents.RIGHT)) {
			transitTo(IState.FEATURES_MENU, IState.LOAD_WAIT);
		}
		else if (CEvents.getEvent(IEvents.LEFT) &&
			(CRMSManager.rmsPictures[CFlags.selectedPicture][0] != -1 || CFlags.selectedPicture < 4)) {
			transitTo(IState.GALLERY_VIEW, IState.LOAD_NO);
		}
	}
	
	//---------------------
	
	public void entryGalleryView() {
		// Music starts only when nothing is playing and the current state is GALLERY_VIEW.
		// entryPuzzle also calls this method, and there the state differs, so no music starts.
		if (CSoundManager.currentSound == -1 && CSoundManager.currentLoop == 0 &&
			currentState == IState.GALLERY_VIEW) {
			CSoundManager.playSound(2, -1);
		}
		int destination;
		// An empty predefined slot is built on the fly, and its destination is its index + 1.
		// Saved pictures return their own destination from loadPicture.
		if (CFlags.selectedPicture < 4 && CRMSManager.rmsPictures[CFlags.selectedPicture][0] == -1) {
			destination = CFlags.selectedPicture + 1;
			CGame.createPredefinedPicture(CFlags.selectedPicture, CGirl.theGirl);
		}
		else {
			destination = CGame.loadPicture(CFlags.selectedPicture, CGirl.theGirl);
		}
		
		switch (destination) {
			case 1:
				CAnimation.startAnimation((byte)29, CResManager.getFrameCount(29) - 1, false);
				break;
			case 2:
				CAnimation.startAnimation((byte)30, CResManager.getFrameCount(30) - 1, false);
				break;
			case 3:
				CAnimation.startAnimation((byte)31, CResManager.getFrameCount(31) - 1, false);
				break;
			case 4:
				CAnimation.startAnimation((byte)32, CResManager.getFrameCount(32) - 1, false);
				break;
			default:
				break;
		}
		
		CAnimation.startAnimation((byte)61);
		// With a slide show running, the overlay 61 stays blocked and the buttons set by
		// doGalleryView are kept.
		if (CFlags.gallerySlideShowTimer < 0) {
			winManager.addSoftButtons(42, IEvents.LEFT, 34, IEvents.RIGHT);
		}
		else {
			CAnimation.setBlockPaintAnimation(CAnimation.getPoz(61), true);
		}
	}
	
	/**
	 * Each move re-enters GALLERY_VIEW with transitTo so the entry method draws the new picture.
	 * manageResources is pointed at the same state afterwards. The do-while loops skip empty user
	 * slots, and they always end because slots 0 to 3 always pass.
	 */
	public void doGalleryView() {
		if (CEvents.getEvent(IEvents.SLIDE_SHOW)) {
			do {
				++CFlags.selectedPicture;
				if (CFlags.selectedPicture == 10) {
					CFlags.selectedPicture = 0;
				}
			} while (CRMSManager.rmsPictures[CFlags.selectedPicture][0] == -1 &&
					 CFlags.selectedPicture >= 4);
			
			transitTo(IState.GALLERY_VIEW, IState.LOAD_NO);
			
			CResManager.manageResources(IState.GALLERY_VIEW);
		}
		else if (CEvents.getEvent(IEvents.RIGHT)) {
			if (CFlags.gallerySlideShowTimer >= 0) {
				CTimers.killTimer(CFlags.gallerySlideShowTimer);
				CFlags.gallerySlideShowTimer = -1;
			}
			transitTo(IState.GALLERY, IState.LOAD_NO);
		}
		else if (CEvents.getEvent(IEvents.LEFT)) {
			// LEFT toggles the slide show, which uses a repeating 3000 ms timer with event 72. The
			// timer index is kept in gallerySlideShowTimer, and -1 means no slide show.
			if (CFlags.gallerySlideShowTimer < 0) {
				CFlags.gallerySlideShowTimer = CTimers.newTimer(3000, 72, true);
				CTimers.startTimer(CFlags.gallerySlideShowTimer);
				CAnimation.setBlockPaintAnimation(CAnimation.getPoz(61), true);
				winManager.addSoftButtons(44, IEvents.LEFT, 34, IEvents.RIGHT);
			}
			else {
				CAnimation.setBlockPaintAnimation(CAnimation.getPoz(61), false);
				CTimers.killTimer(CFlags.gallerySlideShowTimer);
				CFlags.gallerySlideShowTimer = -1;
				winManager.addSoftButtons(42, IEvents.LEFT, 34, IEvents.RIGHT);
			}
		}
		else if (CEvents.getEvent(IEvents.KEY_LEFT) && CFlags.gallerySlideShowTimer < 0) {
			do {
				--CFlags.selectedPicture;
				if (CFlags.selectedPicture < 0) {
					CFlags.selectedPicture = 9;
				}
			} while (CRMSManager.rmsPictures[CFlags.selectedPicture][0] == -1 &&
					 CFlags.selectedPicture >= 4);
			
			transitTo(IState.GALLERY_VIEW, IState.LOAD_NO);
			
			CResManager.manageResources(IState.GALLERY_VIEW);
		}
		else if (CEvents.getEvent(IEvents.KEY_RIGHT) && CFlags.gallerySlideShowTimer < 0) {
			do {
				++CFlags.selectedPicture;
				if (CFlags.selectedPicture == 10) {
					CFlags.selectedPicture = 0;
				}
			} while (CRMSManager.rmsPictures[CFlags.selectedPicture][0] == -1 &&
					 CFlags.selectedPicture >= 4);
			
			transitTo(IState.GALLERY_VIEW, IState.LOAD_NO);
			
			CResManager.manageResources(IState.GALLERY_VIEW);
		}
	}
	
	// ------------------------
	
	public void entryShopping() {
		// Fills the shop list for the current destination, with destinations counted from 1 so
		// destination 1 uses index 0. Animation 46 starts paused.
		if (CGirl.theGirl == null) {
			CGirl.theGirl = new CGirl((byte)1);
			CGirl.theGirl.load();
		}
		
		CSoundManager.playSound(2, -1);
		CGame.crtShopItem = 0;
		CFlags.hasBoughtSomething = false;
		CGame.furnishShopItems(CFlags.questDestination - 1);

		CAnimation.startAnimation((byte)46, 0, false, false);
		CAnimation.pauseAnimation(CAnimation.getPoz(46), true);
		
		winManager.addSoftButtons(39, IEvents.LEFT, 35, IEvents.RIGHT);
		CAnimation.startAnimation((byte)53, 0, 0, false);
	}
	
	public void doShopping() {
		// Keys count only while animation 44 is on frame 9.
		if (CAnimation.currentFrames[CAnimation.getPoz(44)] == 9) {
			if (CEvents.getEvent(IEvents.KEY_RIGHT) || CEvents.getEvent(IEvents.KEY_LEFT)) {
				CSprite cs = (CSprite)winManager.getStar(44, 0);
				CLabel price = (CLabel)winManager.getStar(44, 1);
				
				boolean goForward = !CEvents.getEvent(IEvents.KEY_LEFT);

				winManager.replaceInAni(cs, CGame.getShopNextItem(goForward), true);
				
				price.changeText(("" + CGame.getShopItemPrice()).getBytes());
				// Animation 46 jumps to frame 1 for a left move and to frame 3 for a right move.
				int frame = CEvents.getEvent(IEvents.KEY_LEFT) ? 1 : 3;
				
				CAnimation.instantJumpTo(46, frame);
			}
			
			if (CEvents.getEvent(IEvents.LEFT)) {
				// A purchase is refused when it would make spending points negative. For example,
				// 100 points against a price of 120 gives -20, which opens the mini popup with
				// text 76.
				if (CGame.spendingPoints - CGame.getShopItemPrice() < 0) {
					transitMiniPopup(76);
					return;
				}

				CFlags.hasBoughtSomething = true;
				CAnimation.instantJumpTo(46, 5);

				// Keys stay blocked from the purchase until something else in the window manager
				// releases them.
				winManager.setBlockKeys(true);
			}
			if (CEvents.getEvent(IEvents.RIGHT)) {
				CSoundManager.stopSound();
				// Popup 20 is shown only after a purchase, and its exit leads to fashion tops.
				if (CFlags.hasBoughtSomething) transitPopup((byte)20);
				else transitTo(IState.FASHION_TOPS, IState.LOAD_NO);
			}
		}
	}
	
	// ----------------------
	
	public void entryEndScreen() {
		// The quest is saved at END_SCREEN with the girl in place. The method then builds three
		// girls for the end screen.
		CSoundManager.playSound(5, 1);
		if (CGirl.theGirl == null) {
			CGirl.theGirl = new CGirl((byte)1);
			CGirl.theGirl.load();
		}
		
		CGame.saveQuest(currentState);
		CRMSManager.saveRecords();
		
		endScreenGirls = new CGirl[3];
		int[] outfit = new int[3];
		// the three girls get three different avatars
		endScreenGirls[0] = new CGirl((byte)(((CAMARandom.getNextInt() & 0xff) % 2 + (CGirl.theGirl.getItemID(0) + 1)) % 3));
		// Girl 0 gets ((random & 255) % 2 + own type + 1) % 3, so her type is never the player's.
		// For example, with own type 1, the result is 2 or 0. Girl 1 copies the player's type.
		endScreenGirls[1] = new CGirl((byte)CGirl.theGirl.getItemID(0));
		// Gets 3 minus the item 0 ids of the other two. When those are two different values in 0
		// to 2, this is the third one.
		endScreenGirls[2] = new CGirl((byte)(3 - endScreenGirls[0].getItemID(0) - endScreenGirls[1].getItemID(0)));
		
		for (int i = 0; i < 3; ++i) {
			endScreenGirls[i].setZDepth(IGirl.Z_FASHION);
			endScreenGirls[i].setCloseViewMode(false);
			
			// pick an outfit not used by the previous girls
			boolean isGood = false;
			// Picks a random index over the party and dinner outfit lists together, and picks
			// again until it differs from every earlier girl's index.
			while (!isGood) {
				outfit[i] = (CAMARandom.getNextInt() & 0xff) % (IGame.PERFECT_OUTFIT[IGame.AV_PARTY].length + IGame.PERFECT_OUTFIT[IGame.AV_DINNER].length);
				isGood = true;
				for (int j = 0; j < i; ++j) {
					if (outfit[i] == outfit[j]) {
						isGood = false;
						break;
					}
				}
			}
			
			// Indices below the party list length are party outfits, and the rest are dinner
			// outfits with that length taken off. For example, with 4 party outfits, index 6 is
			// dinner outfit 2.
			int dest = outfit[i] >= IGame.PERFECT_OUTFIT[IGame.AV_PARTY].length ? IGame.AV_DINNER : IGame.AV_PARTY;
			int clothes = dest == IGame.AV_PARTY ? outfit[i] : outfit[i] - IGame.PERFECT_OUTFIT[IGame.AV_PARTY].length;
			// Outfit columns 0 to 3 fill item slots 3 to 6. A value of -2 leaves that slot
			// unchanged.
			for (int j = 3; j <= 6; ++j) {
				int item = IGame.PERFECT_OUTFIT[dest][clothes][j - 3];
				if (item != -2) {
					endScreenGirls[i].putItem(j, item);
				}
			}
		}
		
		CAnimation.startAnimation((byte)55);
		winManager.addSoftButtons(30, IEvents.LEFT, 33, IEvents.RIGHT);
	}
	
	public void doEndScreen() {
		if (CEvents.getEvent(IEvents.LEFT)) {
			transitTo(IState.HALL_OF_FAME, IState.LOAD_WAIT);
			endScreenGirls = null;
			return;
		}
		if (CEvents.getEvent(IEvents.RIGHT)) {
			transitPopup((byte)14);
			endScreenGirls = null;
		}
	}
	
	// ----------------------
	
	public void entryHallOfFame() {
		// A new entry position puts up a name button, and while in the quest the right button
		// reads 33 instead of 34.
		try {
			CAnimation.startAnimation((byte)54);
			if (CFlags.newFamousPos != -1) {
				winManager.addSoftButtons(40, IEvents.LEFT, -1, IEvents.NONE);
			}
			else if (CFlags.isInQuest) {
				winManager.addSoftButtons(-1, IEvents.NONE, 33, IEvents.RIGHT);
			}
			else {
				winManager.addSoftButtons(-1, IEvents.NONE, 34, IEvents.RIGHT);
			}
			winManager.zExtraList = 0;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Outside edit mode, RIGHT leaves. In the quest, leaving also resets and saves the quest. In
	 * edit mode, LEFT stores the typed name.
	 */
	public void doHallOfFame() {
		if (!CFlags.isInEditMode) {
			if (CEvents.getEvent(IEvents.RIGHT)) {
				if (CFlags.isInQuest) {
					CGame.resetQuest();
					CRMSManager.saveRecords();
					transitTo(IState.FEATURES_MENU, IState.LOAD_WAIT);
				}
				else {
					transitTo(IState.EXTRAS_MENU, IState.LOAD_WAIT);
				}
			}
		}
		else if (CEvents.getEvent(IEvents.LEFT)) {
			byte[] trimedName = ((CEditBox)winManager.extraList[0]).getText();
			trimedName = CLabel.trimString(trimedName);
			// A name that is empty after trimming opens mini popup 62 and stays in edit mode.
			if (trimedName.length == 0) {
				transitMiniPopup(62);
				return;
			}
			
			// Only the trimmed length is copied, so any bytes after the name in the stored slot
			// stay as they were.
			System.arraycopy(trimedName, 0, CRMSManager.rmsFamous[CFlags.newFamousPos], 0, trimedName.length);
			CGame.resetQuest();
			CRMSManager.saveRecords();
			
			CFlags.isInEditMode = false;
			winManager.navigate = true;
			((CEditBox)winManager.extraList[0]).setFocus(false);
			winManager.removeAllExtraControls();
			
			CLabel cl = (CLabel)winManager.getStar(54, 0);
			// The label shows the name padded with '.' to the label's width.
			cl.changeText(CGame.fillStringWithChar(trimedName, cl.font, cl.bounds.getWidth(), '.'));
			winManager.getStar(54, 0).setVisible(true);
			winManager.addSoftButtons(-1, IEvents.LEFT, 33, IEvents.RIGHT);
		}
	}
	
	// ----------------------
	
	public void entryLoadWait() {
		// Loads resources for the destination that run() stored when this loading state replaced
		// it.
		CResManager.manageResources(transitDestination);
		CResManager.initiateLoading();
	}
	
	/**
	 * Loads one image per pass. When none are left, the loading animation is removed and
	 * returnFromLoading continues to the destination.
	 */
	public void doLoadWait() {
		if (!CResManager.loadNextImage()) {
			CAnimation.removeLastAnimations(1);
			returnFromLoading();
		}
	}
	
	// ----------------------
	
	public void entryQuickMenu() {
		// Blocks painting of overlay 61 and freezes the screen below. In a saved quest, except
		// over QUEST_STATUS, the score animations 39 and 40 are shown as well. exitQuickMenu
		// removes three animations or one to match.
		CAnimation.setBlockPaintAnimation(CAnimation.getPoz(61), true);
		freezeApp();
		
		if (CFlags.isInQuestForSave && CFlags.quickMenuReturnState != IState.QUEST_STATUS) {
			CAnimation.startAnimation((byte)34, 1);
			CAnimation.startAnimation((byte)39);
			CAnimation.startAnimation((byte)40);
		}
		else {
			CAnimation.startAnimation((byte)34, CFlags.quickMenuReturnState == 19 ? 1 : 0);
		}
		
		winManager.addSoftButtons(37, IEvents.LEFT, -1, IEvents.NONE);
	}
	
	/**
	 * The selected entry is the label drawn in font 6, and the others use font 4. While the volume
	 * screen is open, every key goes to doSounds.
	 */
	public void doQuickMenu() {
		if (CFlags.isSoundsOnScreen) {
			doSounds();
			return;
		}
		
		if (CEvents.getEvent(IEvents.KEY_DOWN) || CEvents.getEvent(IEvents.KEY_UP)) {
			// When no label is selected, i ends equal to the count. Down then wraps to 0, and up
			// goes to the last entry.
			int i;
			// deselect the current item
			for (i = 0; i < CWindowManager.starTop[CAnimation.getPoz(34)]; ++i) {
				CLabel text = (CLabel)winManager.getStar(34, i);
				if (text.font == 6) {
					text.font = 4;
					text.changeText(text.text);
					break;
				}
			}
			
			if (CEvents.getEvent(IEvents.KEY_DOWN)) {
				++i;
				if (i >= CWindowManager.starTop[CAnimation.getPoz(34)]) i = 0;
			}
			else if (--i < 0) {
				i = CWindowManager.starTop[CAnimation.getPoz(34)] - 1;
			}
			
			CLabel text = (CLabel)winManager.getStar(34, i);
			text.font = 6;
			text.changeText(text.text);
			return;
		}
		
		if (CEvents.getEvent(IEvents.LEFT)) {
			int i;
			for (i = 0; i < CWindowManager.starTop[CAnimation.getPoz(34)]; ++i) {
				if (((CLabel)winManager.getStar(34, i)).font == 6) break;
			}
			
			// Entry 0 resumes. Entry 1 opens a popup chosen by the current mode. Entry 2 hides the
			// labels and opens the volume screen. Entry 3 leaves by a route that depends on the
			// state underneath.
			switch (i) {
				case 0:
					quickTransitTo(CFlags.quickMenuReturnState);
					return;
				case 1:
					if (CFlags.isInQuest) {
						if (CFlags.quickMenuReturnState == IState.MINIQUIZ) {
							transitPopup((byte)36);
							return;
						}
						if (!CFlags.isInMiniGames) {
							transitPopup((byte)17);
							return;
						}
						transitPopup((byte)23);
						return;
					}
					if (CFlags.quickMenuReturnState == IState.QUIZ) {
						transitPopup((byte)18);
						return;
					}
					if (CFlags.isInAdvisor) {
						transitPopup((byte)19);
						return;
					}
					if (CFlags.isInMiniGames) {
						transitPopup(CFlags.isPuzzleSelected ? (byte)30 : CFlags.isInFirstSniper ? (byte)23 : (byte)31);
						return;
					}
					if (CFlags.isInGallery) {
						transitPopup((byte)6);
					}
					return;
				case 2:
					for (i = 0; i < IConstants.MENU[IConstants.MENU_QUICK].length; ++i) {
						((CLabel)winManager.getStar(34, i)).setVisible(false);
					}
					entrySounds();
					return;
				case 3:
					// Quitting the hall of fame during the quest resets the quest and saves it
					// before going to the features menu.
					if (CFlags.quickMenuReturnState == IState.HALL_OF_FAME && CFlags.isInQuest) {
						CGame.resetQuest();
						CRMSManager.saveRecords();
						transitTo(IState.FEATURES_MENU, IState.LOAD_WAIT);
						return;
					}
					if (CFlags.quickMenuReturnState != IState.HALL_OF_FAME && CFlags.quickMenuReturnState != IState.MINIGAME_SELECT) {
						if (CFlags.quickMenuReturnState == IState.GALLERY) {
							transitTo(IState.FEATURES_MENU, IState.LOAD_WAIT);
							return;
						}
						if (CFlags.quickMenuReturnState == IState.GALLERY_VIEW) {
							transitPopup((byte)33);
							return;
						}
						// When there is no quest to save, the plain quit popup 4 is used.
						// Otherwise save popup 14 is used.
						if (!CFlags.isInQuestForSave && (!CFlags.isInQuest || CFlags.isInMiniGames)) {
							transitPopup((byte)4);
							return;
						}
						transitPopup((byte)14);
						return;
					}
					transitTo(IState.EXTRAS_MENU, IState.LOAD_WAIT);
					return;
				default:
					return;
			}
		}
	}
	
	/**
	 * Removes the animations entryQuickMenu added. When the next state is FEATURES_MENU, every
	 * saved layer is unfrozen until saveIndex reaches 0, so no frozen screen stays on the stack.
	 */
	public void exitQuickMenu() {
		if (CFlags.isInQuestForSave && CFlags.quickMenuReturnState != IState.QUEST_STATUS) {
			CAnimation.removeLastAnimations(3);
		}
		else {
			CAnimation.removeLastAnimations(1);
		}
		
		if (nextState == IState.FEATURES_MENU) {
			while (saveIndex > 0) {
				unfreezeApp();
			}
		}
		else {
			unfreezeApp();
			// Overlay 61 is painted again only when no slide show is running.
			if (CFlags.gallerySlideShowTimer < 0) {
				CAnimation.setBlockPaintAnimation(CAnimation.getPoz(61), false);
			}
		}
	}
	
	/*============ Sound Options ============*/
	
	public void entrySounds() {
		// The volume screen opens from three places. The options menu freezes itself and uses
		// animation 48. The logo screen uses 48 with a confirm button. Any other state, the quick
		// menu here, uses 51. volumBuffer holds the pending level until LEFT confirms it.
		CFlags.isSoundsOnScreen = true;
		
		if (currentState == IState.OPTIONS_MENU) {
			freezeApp();
			
			CAnimation.startAnimation((byte)48, CSoundManager.volIndex);
			CAnimation.pauseAnimation(CAnimation.getPoz(48), true);
			winManager.addSoftButtons(-1, IEvents.NONE, 34, IEvents.RIGHT);
		}
		else if (currentState == IState.CATEGORY_LOGO) {
			CAnimation.startAnimation((byte)48, CSoundManager.volIndex);
			CAnimation.pauseAnimation(CAnimation.getPoz(48), true);
			winManager.addSoftButtons(37, IEvents.LEFT, -1, IEvents.NONE);
		}
		else {
			CAnimation.startAnimation((byte)51, CSoundManager.volIndex);
			CAnimation.pauseAnimation(CAnimation.getPoz(51), true);
			winManager.addSoftButtons(-1, IEvents.NONE, 34, IEvents.RIGHT);
		}
		
		CFlags.volumBuffer = CSoundManager.volIndex;
	}
	
	public void doSounds() {
		if (CEvents.getEvent(IEvents.KEY_LEFT) || CEvents.getEvent(IEvents.KEY_RIGHT)) {
			// The pending level stays between 0 and 3, and a key at either end does nothing.
			if (CFlags.volumBuffer == (CEvents.getEvent(IEvents.KEY_LEFT) ? 0 : 3)) return;
			
			CFlags.volumBuffer += CEvents.getEvent(IEvents.KEY_LEFT) ? -1 : 1;
			
			if (currentState != IState.CATEGORY_LOGO) {
				// The confirm button appears only while the pending level differs from the current
				// one. The logo screen keeps its own button.
				int txt = CFlags.volumBuffer == CSoundManager.volIndex ? -1 : 43;
				if (CFlags.volumBuffer != CSoundManager.volIndex) {
					winManager.addSoftButtons(txt, IEvents.LEFT, 34, IEvents.RIGHT);
				}
				else {
					winManager.addSoftButtons(-1, IEvents.NONE, 34, IEvents.RIGHT);
				}
			}
			
			if (CAnimation.getPoz(48) >= 0) CAnimation.instantJumpTo(48, CFlags.volumBuffer);
			else CAnimation.instantJumpTo(51, CFlags.volumBuffer);
		}
		else if (CEvents.getEvent(IEvents.LEFT)) {
			// Applies the pending level, plays test sound 11 and stores the level in the record
			// store.
			CSoundManager.volIndex = CFlags.volumBuffer;
			CSoundManager.changeVolumes(CSoundManager.volVal[CSoundManager.volIndex]);
			CSoundManager.playSound(11, 1);

			CRMSManager.rmsSoundsLevel = CSoundManager.volIndex;
			CRMSManager.saveRecords();
			
			if (currentState == IState.CATEGORY_LOGO) {
				CFlags.isSoundsOnScreen = false;
				transitTo(IState.SPLASH, IState.LOAD_NO);
			}
			else
				winManager.addSoftButtons(-1, IEvents.NONE, 34, IEvents.RIGHT);
		}
		else if (CEvents.getEvent(IEvents.RIGHT)) {
			CAnimation.removeLastAnimations(1);
			CFlags.isSoundsOnScreen = false;
			
			// Closing from the quick menu shows its labels again. Closing from the options menu
			// unfreezes it and restarts the menu music.
			if (currentState == IState.QUICK_MENU) {
				for (int i = 0; i < IConstants.MENU[IConstants.MENU_QUICK].length; ++i) {
					((CLabel)winManager.getStar(34, i)).setVisible(true);
				}
				
				winManager.addSoftButtons(37, IEvents.LEFT, -1, IEvents.NONE);
			}
			else if (currentState == IState.OPTIONS_MENU) {
				winManager.addSoftButtons(37, IEvents.LEFT, -1, IEvents.NONE);
				unfreezeApp();

				CSoundManager.playSound(1, -1);
			}
		}
	}
	
	// ----------------------
	
	public void entryAdvisorAvatar() {
		// Builds a new girl and marks every item as available, so the advisor can use the whole
		// wardrobe.
		CGirl.theGirl = new CGirl((byte)1);

		for (int i = 0; i < CGirl.theGirl.availableItems.length; ++i)
			for (int j = 0; j < CGirl.theGirl.availableItems[i].length; ++j)
				CGirl.theGirl.availableItems[i][j] = true;
		
		winManager.addSoftButtons(30, IEvents.LEFT, 33, IEvents.RIGHT);
		
		CAnimation.startAnimation((byte)19);
		CAnimation.setBlockPaintAnimation(CAnimation.getPoz(19), true);
	}
	
	/**
	 * The first NEXT_SCREEN shows advisor popup 9 once. Finishing the avatar list goes to advisor
	 * tops and unregisters the girl's events.
	 */
	public void doAdvisorAvatar() {
		if (CEvents.getEvent(IEvents.NEXT_SCREEN)) {
			if (!CFlags.wasAdvisorPopupShown) {
				CFlags.wasAdvisorPopupShown = true;
				transitPopup((byte)9);
			}

			CAnimation.setBlockPaintAnimation(CAnimation.getPoz(19), false);
		}
		else if (CEvents.getEvent(IEvents.LIST_DOWN_ENDED)) {
			CSoundManager.playSound(8, 1);
			transitTo(IState.ADVISOR_TOPS, IState.LOAD_NO);
			CGirl.theGirl.unregisterEvents();
		}
		else if (CEvents.getEvent(IEvents.RIGHT)) {
			transitPopup((byte)4);
		}
		else if (CEvents.getEvent(IEvents.LEFT)) {
			CSoundManager.playSound(8, 1);
		}
	}
	
	// ------------------------------------
	
	public void entryAdvisorBeauty() {
		// Beauty screen for the advisor.
		CAnimation.startAnimation((byte)20);
		winManager.addSoftButtons(30, IEvents.LEFT, 34, IEvents.RIGHT);
	}
	
	/**
	 * Same two-page logic as doBeauty. The second LEFT goes to background selection with
	 * destination 1 and unregisters the girl's events.
	 */
	public void doAdvisorBeauty() {
		if (CEvents.getEvent(IEvents.LEFT)) {
			CSoundManager.playSound(8, 1);
			
			if (!CFlags.isSecondScreen) {
				CFlags.isSecondScreen = true;
				CGirl.theGirl.setAvailableItems(IGirl.AVAILABLE_BEAUTY_2);
	
				winManager.addSoftButtons(30, IEvents.LEFT, 34, IEvents.RIGHT);
			}
			else {
				transitTo(IState.ADV_BCKG_SELECT, IState.LOAD_WAIT);
				CFlags.adviserDestination = 1;
				CGirl.theGirl.unregisterEvents();
			}
		}
		if (CEvents.getEvent(IEvents.RIGHT)) {
			if (CFlags.isSecondScreen) {
				CFlags.isSecondScreen = false;
				CGirl.theGirl.setAvailableItems(IGirl.AVAILABLE_BEAUTY_1);
	
				winManager.addSoftButtons(30, IEvents.LEFT, 34, IEvents.RIGHT);
			}
			else {
				transitTo(IState.ADVISOR_TOPS, IState.LOAD_WAIT);
			}
		}
	}
	
	// ----------------------
	
	public void entryAdvisorFashion() {
		// Same setup as entryFashion without the girl check or overlay 53. The start frames per
		// category are the same.
		winManager.addSoftButtons(30, IEvents.LEFT, 34, IEvents.RIGHT);
		
		CAnimation.startAnimation((byte)9, CResManager.getFrameCount(9) - 1);
		
		int slectionStartingFrame = 0;
		switch (currentState) {
			case IState.ADVISOR_TOPS:
				slectionStartingFrame = 8;
			break;
			case IState.ADVISOR_BOTTOMS:
				slectionStartingFrame = 2;
			break;
			case IState.ADVISOR_ACCESSORIES:
				slectionStartingFrame = 6;
			break;
			case IState.ADVISOR_FOOTWEAR:
				slectionStartingFrame = 4;
			break;
			default:
			break;
		}

		CAnimation.startAnimation((byte)19, slectionStartingFrame);
		
		CAnimation.setBlockPaintAnimation(CAnimation.getPoz(19), true);
	}
	
	/**
	 * The same category cycle as doFashion, including skipping bottoms when getItemID(3) is 3 or
	 * less.
	 */
	public void doAdvisorFashion() {
		if (CEvents.getEvent(IEvents.NEXT_SCREEN)) {
			CAnimation.setBlockPaintAnimation(CAnimation.getPoz(19), false);
		}
		
		if (CEvents.getEvent(IEvents.LEFT)) {
			CSoundManager.playSound(8, 1);
			transitTo(IState.ADVISOR_BEAUTY, IState.LOAD_WAIT);
			
			CFlags.isSecondScreen = false;
			CGirl.theGirl.unregisterEvents();
		}
		if (CEvents.getEvent(IEvents.RIGHT)) {
			transitTo(IState.ADVISOR_AVATAR, IState.LOAD_NO);
		}
		if (CEvents.getEvent(IEvents.LIST_DOWN_ENDED)) {
			switch (currentState) {
				case IState.ADVISOR_TOPS:
					if (CGirl.theGirl.getItemID(3) <= 3)
						transitTo(IState.ADVISOR_ACCESSORIES, IState.LOAD_WAIT);
					else
						transitTo(IState.ADVISOR_BOTTOMS, IState.LOAD_WAIT);
				break;
				case IState.ADVISOR_BOTTOMS:
					transitTo(IState.ADVISOR_ACCESSORIES, IState.LOAD_WAIT);
				break;
				case IState.ADVISOR_ACCESSORIES:
					transitTo(IState.ADVISOR_FOOTWEAR, IState.LOAD_WAIT);
				break;
				case IState.ADVISOR_FOOTWEAR:
					transitTo(IState.ADVISOR_TOPS, IState.LOAD_WAIT);
				break;
				default:
				break;
			}
		}
		else if (CEvents.getEvent(IEvents.LIST_UP_ENDED)) {
			switch (currentState) {
				case IState.ADVISOR_TOPS:
					transitTo(IState.ADVISOR_FOOTWEAR, IState.LOAD_WAIT);
				break;
				case IState.ADVISOR_BOTTOMS:
					transitTo(IState.ADVISOR_TOPS, IState.LOAD_WAIT);
				break;
				case IState.ADVISOR_ACCESSORIES:
					if (CGirl.theGirl.getItemID(3) <= 3)
						transitTo(IState.ADVISOR_TOPS, IState.LOAD_WAIT);
					else
						transitTo(IState.ADVISOR_BOTTOMS, IState.LOAD_WAIT);
				break;
				case IState.ADVISOR_FOOTWEAR:
					transitTo(IState.ADVISOR_ACCESSORIES, IState.LOAD_WAIT);
				break;
				default:
				break;
			}
		}
	}
	
	public void entryAdvisorTops() {
		entryAdvisorFashion();
	}
	
	public void doAdvisorTops() {
		doAdvisorFashion();
	}
	
	public void entryAdvisorBottoms() {
		entryAdvisorFashion();
	}
		
	public void doAdvisorBottoms() {
		doAdvisorFashion();
	}

	public void entryAdvisorFootwear() {
		entryAdvisorFashion();
	}
		
	public void doAdvisorFootwear() {
		doAdvisorFashion();
	}

	public void entryAdvisorAccessories() {
		entryAdvisorFashion();
	}
		
	public void doAdvisorAccessories() {
		doAdvisorFashion();
	}
	
	// -----------------------------
	
	public void entryAdvBckgSelect() {
		// Background selection, starting from adviserDestination as set by doAdvisorBeauty.
		CAnimation.startAnimation((byte)49, 0, 0, false);
		
		winManager.addSoftButtons(37, IEvents.LEFT, 34, IEvents.RIGHT);
	}
	
	/**
	 * Destinations cycle through 1 to 4 with wrap-around, so left from 1 gives 4. LEFT opens the
	 * state for the chosen destination.
	 */
	public void doAdvBckgSelect() {
		if (CEvents.getEvent(IEvents.KEY_LEFT)) {
			--CFlags.adviserDestination;
			if (CFlags.adviserDestination == 0) CFlags.adviserDestination = 4;
		
			CAnimation.pauseAnimation(CAnimation.getPoz(49), false);
		}
		
		if (CEvents.getEvent(IEvents.KEY_RIGHT)) {
			++CFlags.adviserDestination;
			if (CFlags.adviserDestination == 5) CFlags.adviserDestination = 1;
			CAnimation.pauseAnimation(CAnimation.getPoz(49), false);
		}

		if (CEvents.getEvent(IEvents.LEFT)) {
			CSoundManager.playSound(8, 1);
			
			switch (CFlags.adviserDestination) {
				case 1:
				transitTo(IState.ADV_SCHOOL, IState.LOAD_WAIT);
				break;
				case 2:
				transitTo(IState.ADV_MALL, IState.LOAD_WAIT);
				break;
				case 3:
				transitTo(IState.ADV_PARTY, IState.LOAD_WAIT);
				break;
				case 4:
				transitTo(IState.ADV_DINNER, IState.LOAD_WAIT);
				break;
				default:
				break;
			}
		}
		
		if (CEvents.getEvent(IEvents.RIGHT)) {
			CFlags.isSecondScreen = true;
			transitTo(IState.ADVISOR_BEAUTY, IState.LOAD_WAIT);
		}
	}
	
	// ----------------------
	
	public void entryAdvDestination() {
		// Shared by the four advisor destination states. LEFT goes to the save screen, and RIGHT
		// goes back to background selection.
		winManager.addSoftButtons(40, IEvents.LEFT, 34, IEvents.RIGHT);
	}
	
	public void doAdvDestination() {
		if (CEvents.getEvent(IEvents.LEFT)) {
			transitTo(IState.ADV_SAVE, IState.LOAD_WAIT);
		}
		if (CEvents.getEvent(IEvents.RIGHT)) {
			transitTo(IState.ADV_BCKG_SELECT, IState.LOAD_WAIT);
		}
	}
	
	public void entryAdvSchool() {
		entryAdvDestination();
	}
	
	public void doAdvSchool() {
		doAdvDestination();
	}
	
	public void entryAdvMall() {
		entryAdvDestination();
	}
	
	public void doAdvMall() {
		doAdvDestination();
	}
	
	public void entryAdvParty() {
		entryAdvDestination();
	}
	
	public void doAdvParty() {
		doAdvDestination();
	}
	
	public void entryAdvDinner() {
		entryAdvDestination();
	}
	
	public void doAdvDinner() {
		doAdvDestination();
	}

	//=========OPTIONS=========//
	
	public void entryOptionsMenu() {
		// Options menu cursor, restored from currentMenuItem[1].
		CFlags.menu = 1;
		CFlags.menuIDX = CFlags.currentMenuItem[1];
		CAnimation.startAnimation((byte)0, 3);
		winManager.addSoftButtons(37, IEvents.LEFT, 34, IEvents.RIGHT);
		CSoundManager.playSound(1, -1);
	}
	
	/**
	 * The reset confirmation is checked first. It clears processDo so that run() goes back to
	 * waiting for events.
	 */
	public void doOptionsMenu() {
		if (CFlags.showResetConf) {
			CFlags.showResetConf = false;
			processDo = false;
			transitPopup((byte)12);
			return;
		}
		
		if (CFlags.isSoundsOnScreen) {
			doSounds();
			return;
		}
		
		processMenuEvents();
		
		if (CEvents.getEvent(IEvents.LEFT)) {
			// save selected menu item
			CFlags.currentMenuItem[1] = CFlags.menuIDX;
			switch (CFlags.menuIDX) {
				case 0:		// Sounds
					entrySounds();
					break;
				case 1:		// Reset game
					transitPopup((byte)11);
				break;
				default:
				break;
			}
		}
		else if (CEvents.getEvent(IEvents.RIGHT)) {
			transitTo(IState.MAIN_MENU, IState.LOAD_NO);
		}
	}
	
	/**
	 * Opens the save list on slot 0 at the top. zExtraList is set to 0 ahead of any edit box.
	 */
	public void entryAdvSave() {
		CFlags.selectedPicture = 0;
		CFlags.firstVisiblePicture = 0;
		CAnimation.startAnimation((byte)50);
		updatePictureList();

		winManager.zExtraList = 0;
		winManager.addSoftButtons(40, IEvents.LEFT, 33, IEvents.RIGHT);
	}
	
	/**
	 * Rewrites each visible row from the slot it shows and moves the two selection sprites beside
	 * the selected row. An empty predefined slot shows text 22 + index. An empty user slot shows
	 * text 49 with "#" replaced by its number among user slots, so slot 6 shows 3.
	 */
	private void updatePictureList() {
		int poz = CAnimation.getPoz(50);
		byte[] name = new byte[8];
		for (int i = 0; i < CWindowManager.starTop[poz]; ++i) {
			int picture = i + CFlags.firstVisiblePicture;
			CLabel text = (CLabel)winManager.getStar(50, i);
			System.arraycopy(CRMSManager.rmsPictures[picture], 0, name, 0, 8);
			if (picture == CFlags.selectedPicture) {
				CControl c = CAnimation.findSpriteinAni(poz, 262169);
				c.centerVertically(text.bounds, false);
				c = CAnimation.findSpriteinAni(poz, 327705);
				c.centerVertically(text.bounds, false);
			}
			
			if (CRMSManager.rmsPictures[picture][0] == -1) {
				if (picture < 4) {
					text.changeText(22 + picture);
				}
				else {
					byte[] string = CResManager.getTextBytes(49);
					string = CLabel.replaceString(string, "#".getBytes(), ("" + (picture - 4 + 1)).getBytes());
					text.changeText(string);
				}
			}
			else {
				text.changeText(CLabel.trimString(name));
			}
		}
	}
	
	/**
	 * In list mode, LEFT on a used or predefined slot asks to overwrite through popup 10;
	 * otherwise an edit box opens on that row. In edit mode, LEFT saves after the checks below,
	 * and RIGHT cancels and restores the row.
	 */
	public void doAdvSave() {
		if (!CFlags.isInEditMode) {
			if (CEvents.getEvent(IEvents.KEY_UP)) {
				--CFlags.selectedPicture;
				if (CFlags.selectedPicture < 0) {
					CFlags.selectedPicture = 9;
					CFlags.firstVisiblePicture = CFlags.selectedPicture - CWindowManager.starTop[CAnimation.getPoz(50)] + 1;
				}
				else if (CFlags.selectedPicture < CFlags.firstVisiblePicture) --CFlags.firstVisiblePicture;

				updatePictureList();
			}
			else if (CEvents.getEvent(IEvents.KEY_DOWN)) {
				++CFlags.selectedPicture;
				if (CFlags.selectedPicture == 10) {
					CFlags.selectedPicture = 0;
					CFlags.firstVisiblePicture = 0;
				}
				else if (CFlags.selectedPicture == CFlags.firstVisiblePicture + CWindowManager.starTop[CAnimation.getPoz(50)]) {
					++CFlags.firstVisiblePicture;
				}
				
				updatePictureList();
			}
			else if (CEvents.getEvent(IEvents.RIGHT)) {
				transitPopup((byte)4);
			}
			else if (CEvents.getEvent(IEvents.LEFT)) {
				if (CRMSManager.rmsPictures[CFlags.selectedPicture][0] != -1 ||
					CFlags.selectedPicture < 4) {
					transitPopup((byte)10);
					return;
				}
				
				CControl label = winManager.getStar(50, CFlags.selectedPicture - CFlags.firstVisiblePicture);
				label.setVisible(false);

				CEditBox edit = new CEditBox(label.bounds, (byte)4, 8, 5, true, (byte)1);
				edit.setFocus(true);
				winManager.addExtraControl(edit);
				CFlags.isInEditMode = true;
				winManager.navigate = false;
				winManager.addSoftButtons(40, IEvents.LEFT, 26, IEvents.RIGHT);
			}
		}
		else {
			// process save
			if (CEvents.getEvent(IEvents.LEFT)) {
				byte[] name = ((CEditBox)winManager.extraList[0]).getText();
				
				byte[] trimedName = CLabel.trimString(name);
				if (trimedName.length == 0) {
					transitMiniPopup(62);
					return;
				}
				
				// The trimmed name is padded with spaces to 8 bytes so that it can be compared
				// byte by byte with stored names.
				byte[] compName = new byte[8];
				System.arraycopy(trimedName, 0, compName, 0, trimedName.length);
				for (int i = trimedName.length; i < compName.length; ++i) compName[i] = ' ';
				for (int i = 0; i < CRMSManager.rmsPictures.length; ++i) {
					if (i == CFlags.selectedPicture) continue;
					
					boolean isEqual = true;
					// An empty predefined slot is compared without regard to case against its
					// default text, so a name cannot copy a predefined picture's name.
					if (i < 4 && CRMSManager.rmsPictures[i][0] == -1) {
						isEqual = false;
						String s = new String(trimedName);
						if (s.toUpperCase().equals(CResManager.getString(22 + i).toUpperCase())) {
							isEqual = true;
						}
					}
					else {
						for (int j = 0; j < 8; ++j) {
							if (compName[j] != CRMSManager.rmsPictures[i][j]) {
								isEqual = false;
								break;
							}
						}
					}
					
					// A name that matches another slot opens mini popup 63, and nothing is saved.
					if (isEqual) {
						transitMiniPopup(63);
						return;
					}
				}

				// The untrimmed text from the edit box is what gets saved.
				CGame.savePicture(CFlags.selectedPicture, name, CFlags.adviserDestination, CGirl.theGirl);
				CRMSManager.saveRecords();
				
				CFlags.isInEditMode = false;
				winManager.navigate = true;
				((CEditBox)winManager.extraList[0]).setFocus(false);
				winManager.removeAllExtraControls();

				winManager.getStar(50, CFlags.selectedPicture - CFlags.firstVisiblePicture).setVisible(true);

				updatePictureList();

				// hasSavedPicture makes doMinipopup go to the features menu when the notice ends.
				transitMiniPopup(56);
				CFlags.hasSavedPicture = true;
			}
			else if (CEvents.getEvent(IEvents.RIGHT)) {
				CFlags.isInEditMode = false;
				winManager.navigate = true;
				((CEditBox)winManager.extraList[0]).setFocus(false);
				winManager.removeAllExtraControls();
				
				winManager.getStar(50, CFlags.selectedPicture - CFlags.firstVisiblePicture).setVisible(true);
				
				updatePictureList();
				winManager.addSoftButtons(40, IEvents.LEFT, 33, IEvents.RIGHT);
			}
		}
	}

	//-----------
	public void entrySniper()
	{
		// After a load, this always starts the first sniper. In the quest, the quest is saved at
		// SNIPER. Both paths show the instructions popup again.
		if (CFlags.isComingFromLoad)
		{
			CFlags.isInQuestForSave = false;
			CFlags.isInFirstSniper = true;

			CFlags.isComingFromLoad = false;
			CFlags.wasMiniGamePopupShown = false;
		}
		else if (CFlags.isInQuest)
		{
			CFlags.wasMiniGamePopupShown = false;

			CGame.saveQuest(currentState);
			CRMSManager.saveRecords();
		}

		CFlags.isInMiniGames = true;
		CFlags.sniperFrameCount = 0;
		// The first sniper counts down from a time chosen by level, and in the quest level 0 is
		// always used. The second counts up from 0, with a target count set by level.
		if (CFlags.isInFirstSniper)
		{
			CGame.bonusPeriod = 0;
			CGame.sniperPoints = 0;
			if (CFlags.isInQuest)
			{
				CGame.sniperTime = IGame.SNIPER_TIMES[0];
			}
			else
			{
				CGame.sniperTime = IGame.SNIPER_TIMES[CGame.sniper1Level];
			}
			for (int i = 0; i < 7; i++) 
			{
				CGame.sniperTargetsDown[i] = -1;
				CGame.sniperTargetsUp[i] = -1;
			}
		}
		else
		{
			CGame.sniperTime = 0;
			CGame.unhitTargets = 0;

			CGame.sniper2TotalTg = IGame.SNIPER2_TGS[CGame.sniper2Level];
			
			CGame.sniper2TargetsUp = new int[CGame.sniper2TotalTg];
			CGame.sniper2TargetsDown = new int[CGame.sniper2TotalTg];
			CGame.sniper2InitialTargetsUp = new int[CGame.sniper2TotalTg];
			CGame.sniper2InitialTargetsDown = new int[CGame.sniper2TotalTg];
				
			CGame.initiateSniper2Targets();

			for (int i = 0; i < CGame.sniper2TotalTg; i++) 
			{
				CGame.sniper2TargetsDown[i] = -1;
				CGame.sniper2TargetsUp[i] = -1;
			}
		}

		// one second tick for the game clock
		CTimers.startTimer(CTimers.newTimer(1000, 77, true));

		// Animation 60 is centred horizontally: x = 120 - width / 2, so a sprite 40 wide starts at
		// 100.
		CAnimation.startAnimation((byte)58);
		CAnimation.startAnimation((byte)59, 0, 0, false);
		CAnimation.startAnimation((byte)60, 0, 0, false);
		CAnimation.setXY(CAnimation.getPoz(60), (short)(120 - CResManager.getSpriteWidth(108, 1) / 2), (short)0);
		winManager.addSoftButtons(45, IEvents.LEFT, 33, IEvents.RIGHT);
	}

	/**
	 * Handles the clock, the end of the round, quitting, firing and movement.
	 */
	public void doSniper()
	{
		if (CFlags.isInFirstSniper) {
			if (!CFlags.wasMiniGamePopupShown) {
				transitPopup((byte)32);
				CFlags.wasMiniGamePopupShown = true;
			}

			if (CEvents.getEvent(IEvents.ONE_SECOND)) {
				--CGame.sniperTime;
				((CLabel)winManager.getStar(58, 1)).changeText((CGame.sniperTime + "").getBytes());
				// Below 10 seconds, the label switches between fonts 1 and 4 on each tick.
				if (CGame.sniperTime < 10) {
					// blink the remaining time
					int font = ((CLabel)winManager.getStar(58, 1)).font == 1 ? 4 : 1;
					((CLabel)winManager.getStar(58, 1)).font = (byte)font;
				}

				// In the quest, time up unlocks the minigames and saves before popup 22.
				if (CGame.sniperTime == 0) {
					if (CFlags.isInQuest) {
						CFlags.isMinigameUnLocked = true;

						CGame.saveSettings();
						CRMSManager.saveRecords();

						transitPopup((byte)22);
					}
					else {
						// save score
						if (CGame.sniperPoints >= CGame.getLevelScore(CGame.sniper1Level, true) && CGame.sniperPoints != 0) {
							// Outside the quest, a nonzero score at or above the level's score is
							// stored. It then offers the next level with popup 27, or popup 28 at
							// level 2. Otherwise popup 29 is shown.
							if (CGame.sniper1Level == 2) transitPopup((byte)28);
							else transitPopup((byte)27);
							CGame.setLevelScore(CGame.sniper1Level, true, CGame.sniperPoints);
							CRMSManager.saveRecords();
						}
						else {
							transitPopup((byte)29);
						}
					}
				}
			}
		}
		else {
			if (CEvents.getEvent(IEvents.ONE_SECOND)) {
				++CGame.sniperTime;
				((CLabel)winManager.getStar(58, 1)).changeText((CGame.sniperTime + "").getBytes());
			}
		}

		if (CEvents.getEvent(IEvents.RIGHT)) {
			transitPopup((byte)4);
		}

		int sniperAni = CAnimation.getPoz(60);

		// Event 66 unpauses animation 60 only while it is paused, so a fire does not restart one
		// in progress.
		if (CEvents.getEvent(66) && CAnimation.isPaused((byte)60)) {
			CAnimation.pauseAnimation(sniperAni, false);
		}

		if ((CEvents.getEvent(IEvents.KEY_REPEATED_LEFT) || CEvents.getEvent(IEvents.KEY_LEFT) || CEvents.getEvent(IEvents.KEY_RIGHT) || CEvents.getEvent(IEvents.KEY_REPEATED_RIGHT))
				&& CAnimation.isPaused((byte)60)) {
			int left;
			if (!CEvents.getEvent(IEvents.KEY_LEFT) && !CEvents.getEvent(IEvents.KEY_REPEATED_LEFT)) {
				left = CAnimation.aniLeft[sniperAni] + 10;
			}
			else {
				left = CAnimation.getLeft(sniperAni) - 10;
			}
			
			// A move of 10 px is applied only when the sprite's centre stays inside 0 to 239. With
			// a width of 40, left 210 gives a centre of 230 and is accepted, while left 220 gives
			// 240 and is refused.
			if (left + CResManager.getSpriteWidth(108, 1) / 2 >= 0 && left + CResManager.getSpriteWidth(108, 1) / 2 < 240) {
				CAnimation.setXY(sniperAni, (short)left, (short)0);
			}
		}
	}
	
	/**
	 * Frame 1 of animation 65 is used for the puzzle and frame 0 for the sniper.
	 */
	public void entryMinigameSelect()
	{
		CSoundManager.stopSound();
		
		if (CFlags.isPuzzleSelected)
		{
			CAnimation.startAnimation((byte)65, 1);
		}
		else 
		{
			CAnimation.startAnimation((byte)65, 0);
		}
		winManager.addSoftButtons(37, IEvents.LEFT, 33, IEvents.RIGHT);
	}
	
	/**
	 * Frame 0 of animation 65 is the game choice, where up and down toggle between the two sniper
	 * games. Frames 1 and 2 are level choice, where left and right step the level, clamped to 0 to
	 * 2.
	 */
	public void doMinigameSelect()
	{
		if (CEvents.getEvent(IEvents.SCROLL_UP) || CEvents.getEvent(IEvents.SCROLL_DOWN)) {
			updateMinigameArrows();
		}

		// game selection
		if (CAnimation.currentFrames[CAnimation.getPoz(65)] == 0) {
			if (CEvents.getEvent(IEvents.KEY_DOWN) && CFlags.isInFirstSniper ||
			    CEvents.getEvent(IEvents.KEY_UP) && !CFlags.isInFirstSniper) {
				CFlags.isInFirstSniper = !CFlags.isInFirstSniper;
				CAnimation.updateMinigameSelect(0);
				return;
			}
			if (CEvents.getEvent(IEvents.LEFT)) {
				CAnimation.instantJumpTo(65, CFlags.isInFirstSniper ? 1 : 2);
				winManager.addSoftButtons(37, IEvents.LEFT, 34, IEvents.RIGHT);
				return;
			}

			if (CEvents.getEvent(IEvents.RIGHT)) {
				transitTo(IState.EXTRAS_MENU, IState.LOAD_WAIT);
			}
		}

		// level selection
		if (CAnimation.currentFrames[CAnimation.getPoz(65)] == 1 ||
			CAnimation.currentFrames[CAnimation.getPoz(65)] == 2) {
			if (CEvents.getEvent(IEvents.LEFT)) {
				transitTo(CFlags.isPuzzleSelected ? IState.PUZZLE : IState.SNIPER, IState.LOAD_WAIT);
				return;
			}
			if (CEvents.getEvent(IEvents.RIGHT)) {
				if (CFlags.isPuzzleSelected) {
					transitTo(IState.EXTRAS_MENU, IState.LOAD_WAIT);
				}
				else {
					winManager.addSoftButtons(37, IEvents.LEFT, 33, IEvents.RIGHT);
					CAnimation.instantJumpTo(65, 0);
				}
			}

			if (CEvents.getEvent(IEvents.KEY_LEFT) || CEvents.getEvent(IEvents.KEY_RIGHT)) {
				if (CFlags.isPuzzleSelected) {
					if (CEvents.getEvent(IEvents.KEY_LEFT)) 
					{
						CGame.puzzleLevel--;
						if (CGame.puzzleLevel < 0)
							CGame.puzzleLevel = 0;
					}
					else
					{
						CGame.puzzleLevel++;
						if (CGame.puzzleLevel > 2)
							CGame.puzzleLevel = 2;
					}
				}
				else if (CFlags.isInFirstSniper) {
					if (CEvents.getEvent(IEvents.KEY_LEFT))
					{
						CGame.sniper1Level--;
						if (CGame.sniper1Level < 0)
							CGame.sniper1Level = 0;
					}
					else
					{
						CGame.sniper1Level++;
						if (CGame.sniper1Level > 2)
							CGame.sniper1Level = 2;
					}
				}
				else 
				{
					if (CEvents.getEvent(IEvents.KEY_LEFT))
					{
						CGame.sniper2Level--;
						if (CGame.sniper2Level < 0)
							CGame.sniper2Level = 0;
					}
					else
					{
						CGame.sniper2Level++;
						if (CGame.sniper2Level > 2)
							CGame.sniper2Level = 2;
					}
				}

				CAnimation.updateMinigameSelect(1);
				updateMinigameArrows();
			}
		}
	}

	/**
	 * Maps destinations 1 to 4 to animations 29 to 32 and starts the chosen one at its first or
	 * last frame.
	 */
	public static void startDestinationAnimation(boolean beginning) {
		byte anim = -10;
		switch (CFlags.questDestination) {
			case 1:
				anim = 29;
			break;
			case 2:
				anim = 30;
			break;
			case 3:
				anim = 31;
			break;
			case 4:
				anim = 32;
			break;
			default:
			break;
		}

		if (beginning) CAnimation.startAnimation(anim, 0);
		else CAnimation.startAnimation(anim, CResManager.getFrameCount(anim) - 1);
	}
	
	//----------------------------------------
	
	public void transitTxt(int textID, int buttonLeft, short stateLeft, int buttonRight, short stateRight, short stateEffect) {
		// Stores the buttons, text and target states in CFlags for entryTextscreen and
		// doTextscreen, then goes to TEXTSCREEN.
		CFlags.textButtonLeft = buttonLeft;
		CFlags.textButtonRight = buttonRight;
		CFlags.textScreenTextId = textID;

		CFlags.textStateLeft = stateLeft;
		CFlags.textStateRight = stateRight;

		transitTo(IState.TEXTSCREEN, stateEffect);
	}

	/**
	 * Records the state under the popup and disables its exit action. executeExit is written after
	 * transitTo, so the value run() sees when it handles the change is false.
	 */
	public void transitPopup(byte popupID) {
		CFlags.popupID = popupID;
		CFlags.popupReturnState = currentState;
		
		transitTo(IState.POPUP, IState.LOAD_NO);
		executeExit = false;
	}
	
	/**
	 * Same pattern as transitPopup, but the caller passes the notice text directly.
	 */
	public void transitMiniPopup(int popupText) {
		CFlags.popupText = popupText;
		CFlags.popupReturnState = currentState;
		
		transitTo(IState.MINIPOPUP, IState.LOAD_NO);
		executeExit = false;
	}
	
	/**
	 * Stores the state underneath for resuming and disables its exit action.
	 */
	public void transitQuickMenu() {
		CFlags.quickMenuReturnState = currentState;
		transitTo(IState.QUICK_MENU, IState.LOAD_NO);
		executeExit = false;
	}
	
	//----------------------------------------
	
	public void updateMinigameArrows()
	{
		// Sprites 4 and 5 follow the scroll of label 3. Sprites 6 and 7 are hidden at level 0 and
		// level 2 respectively.
		byte currentAni = 65;
		CLabel label = (CLabel)winManager.getStar(currentAni, 3);
		((CSprite)winManager.getStar(currentAni, 4)).setVisible(label.upArrow);
		((CSprite)winManager.getStar(currentAni, 5)).setVisible(label.downArrow);

		int level = CFlags.isPuzzleSelected ? CGame.puzzleLevel : CFlags.isInFirstSniper ? CGame.sniper1Level : CGame.sniper2Level;
		((CSprite)winManager.getStar(currentAni, 6)).setVisible(level != 0);
		((CSprite)winManager.getStar(currentAni, 7)).setVisible(level != 2);
	}
	
	/**
	 * Arrows change only for labels that need scrolling.
	 */
	public void updateTxtArrows() {
		byte currentAni = 3;
		CLabel label = (CLabel)winManager.getStar(currentAni, 0);
		if (!label.needsScroll()) return;
		
		((CSprite)winManager.getStar(currentAni, 1)).setVisible(label.upArrow);
		((CSprite)winManager.getStar(currentAni, 2)).setVisible(label.downArrow);
	}
	
	/**
	 * Only the down arrow of the answer label is updated here.
	 */
	public void updateQuizArrow() {
		byte currentAni = 4;
		CLabel label = (CLabel)winManager.getStar(currentAni, 1);
		((CSprite)winManager.getStar(currentAni, 3)).setVisible(label.downArrow);
	}
	
	// -----------------------------
	
	private static int pausedAnimations[];
	/**
	 * pausedAnimations, pausedTimers and sounds are two-slot stacks indexed by saveIndex, so at
	 * most two frozen layers can be held.
	 */
	private static int pausedTimers[];
	private static int sounds[];
	private static int saveIndex;
	
	/**
	 * Saves and pauses everything the current screen runs, then pushes one layer.
	 */
	public static void freezeApp() {
		if (pausedAnimations == null) {
			pausedAnimations = new int[2];
			pausedTimers = new int[2];
			sounds = new int[2];
			saveIndex = 0;
		}
		
		// Only a looping sound (currentLoop of -1) is saved for restarting, and any sound is
		// stopped.
		sounds[saveIndex] = (CSoundManager.currentLoop == -1) ? CSoundManager.currentSound : -1;
		CSoundManager.stopSound();
		
		winManager.softKeyBar.saveSoftKeys();
		CEvents.saveEvents();
		CEvents.clearAttachedControls();
		CEvents.clearEvents();
		CEvents.clearProcessedEvents();
		
		// Stores the pause bitmask as it was before this call. For example, with mask 0101 in
		// binary, animations 1 and 3 are paused now, while 0 and 2 were already paused and are
		// left alone when unfreezing.
		pausedAnimations[saveIndex] = CAnimation.aniPause;
		
		for (int i = 0; i < CAnimation.aniNumber; ++i) {
			if ((pausedAnimations[saveIndex] & (1 << i)) == 0) {
				CAnimation.pauseAnimation(i, true);
			}
		}
		
		// The paused-timer mask is saved before every timer is paused.
		pausedTimers[saveIndex] = CTimers.getPausedTimers();
		CTimers.pauseTimer(-1000);
		
		++saveIndex;
	}
	
	public static void unfreezeApp() {
		// Does nothing when no layer is saved. Otherwise it pops the top layer and restores it.
		if (saveIndex - 1 < 0) return;
		System.gc();
		try { Thread.sleep(30); } catch (Exception e) {}
		--saveIndex;
		
		// Only the animations that were running when the layer was saved are unpaused.
		for (int i = 0; i < CAnimation.aniNumber; ++i) {
			if ((pausedAnimations[saveIndex] & (1 << i)) == 0) {
				CAnimation.pauseAnimation(i, false);
			}
		}

		winManager.softKeyBar.loadSoftKeys();
		CEvents.clearAttachedControls();
		CEvents.clearEvents();
		CEvents.clearProcessedEvents();
		// Restores the events that freezeApp saved, after clearing those raised by the overlay.
		CEvents.loadSavedEvents();
		
		if (sounds[saveIndex] != -1) 
			CSoundManager.playSound(sounds[saveIndex], -1);

		// Timers 0 to 14 whose bit was clear in the saved mask are started again.
		for (int i = 0; i < 15; ++i) {
			if ((pausedTimers[saveIndex] & (1 << i)) == 0) {
				CTimers.startTimer(i);
			}
		}
	}
	
	//---------------------------------------
	
	public static void takeSnapshot(int imgIndex, boolean useSoftBar) {
		// Creates the image lazily: 240 by 298, or 286 tall when the soft bar is left out. The
		// whole window is painted into it, with a full refresh before and after so both the image
		// and the screen are fully redrawn.
		if (CResManager.images[imgIndex] == null) {
			int height = 298;
			if (!useSoftBar)
				height = 286;
			CResManager.images[imgIndex] = Image.createImage(240, height);
		}
		
		winManager.refreshAll();
		winManager._paint(CResManager.images[imgIndex].getGraphics());
		winManager.refreshAll();
	}
	
	//============Puzzle==========//
	public void entryPuzzle()
	{
		// Picks a background at random from the predefined frames of animation 62 plus every
		// viewable gallery slot. The result is drawn and captured in image 127, then the screen is
		// cleared and the puzzle control is built from that image at the level's size.
		CFlags.isInMiniGames = true;

		CGirl.theGirl = new CGirl((byte)1);

		// random background: a predefined one or a picture from the gallery
		int number = CResManager.getFrameCount(62);
		for (int i = 0; i < 10; ++i) {
			if (CRMSManager.rmsPictures[i][0] != -1 || i < 4) {
				++number;
			}
		}
		// For example, 5 predefined frames plus 6 viewable slots give 11 choices. A roll of 7
		// picks the third viewable gallery slot.
		int picture = (CAMARandom.getNextInt() & 0x00FF) % number;
		if (picture >= CResManager.getFrameCount(62)) {
			int galleryPicture = 0;
			int i;
			for (i = 0; i < 10; ++i) {
				if (CRMSManager.rmsPictures[i][0] != -1 || i < 4) {
					if (galleryPicture + CResManager.getFrameCount(62) == picture) {
						break;
					}
					++galleryPicture;
				}
			}

			// The chosen slot is drawn by reusing entryGalleryView, with overlay 61 blocked so it
			// is not in the snapshot.
			CFlags.selectedPicture = i;
			entryGalleryView();
			CAnimation.setBlockPaintAnimation(CAnimation.getPoz(61), true);
		}
		else 
		{
			CAnimation.startAnimation((byte)62, picture);
		}

		takeSnapshot(127, false);
		winManager.removeAllControls();
		winManager.removeAllExtraControls();

		// Timers are killed after the snapshot, and the one-second timer with event 77 and the
		// preview timer are then started for the puzzle.
		CTimers.killAllTimers();

		winManager.zExtraList = 9999;
		CPuzzle puzzle = new CPuzzle(127, IGame.PUZZLE_SIZES[CGame.puzzleLevel]);

		winManager.addExtraControl(puzzle);
		CTimers.startTimer(CTimers.newTimer(1000, 77, true));
		CGame.puzzleTime = IGame.PUZZLE_TIMES[CGame.puzzleLevel];
		CAnimation.startAnimation((byte)63, false, false);

		CTimers.startTimer(CTimers.newTimer(IGame.PUZZLE_SHOW_TIMES[CGame.puzzleLevel], IEvents.SKIP, false));

		winManager.addSoftButtons(36, IEvents.SKIP, -1, IEvents.NONE);
	}

	/**
	 * Puzzle state 3 is the preview, where event 62 starts the puzzle and the clock does not run.
	 * Each event 77 then takes a second off. At -1, popup 26 is shown.
	 */
	public void doPuzzle()
	{
		if (CEvents.getEvent(IEvents.RIGHT)) {
			transitPopup((byte)4);
			return;
		}

		CPuzzle puzzle = (CPuzzle)winManager.extraList[0];

		if (puzzle.getState() == 3 && CEvents.getEvent(62)) {
			puzzle.start();
			winManager.addSoftButtons(37, IEvents.LEFT, 33, IEvents.RIGHT);
			transitMiniPopup(0);
		}

		if (CEvents.getEvent(77) && puzzle.getState() != 3) {
			--CGame.puzzleTime;

			if (CGame.puzzleTime == -1) {
				transitPopup((byte)26);
				return;
			}

			// The counter animation is played forward every 20 seconds and every second in the
			// last 10, but only when it is back on frame 0.
			if ((CGame.puzzleTime % 20 == 0 || CGame.puzzleTime <= 10) &&
					CAnimation.currentFrames[CAnimation.getPoz(63)] == 0) {
				CAnimation.reverseAnimation(CAnimation.getPoz(63), false);
				CAnimation.pauseAnimation(CAnimation.getPoz(63), false);
			}

			if (CAnimation.currentFrames[CAnimation.getPoz(63)] == CResManager.getFrameCount(63) - 1) {
				((CLabel)winManager.getStar(63, 0)).changeText(CGame.timeToString(CGame.puzzleTime));
			}
		}

		if (CEvents.getEvent(IEvents.PUZZLE_HIDE_COUNTER)) {
			CAnimation.reverseAnimation(CAnimation.getPoz(63), true);
			CAnimation.pauseAnimation(CAnimation.getPoz(63), false);
		}

		// When the puzzle control reports state 0, popup 24 is shown below level 2, and popup 25
		// at level 2.
		if (((CPuzzle)winManager.extraList[0]).getState() == 0) {
			transitPopup(CGame.puzzleLevel < 2 ? (byte)24 : (byte)25);
			return;
		}
	}
	
	/*============ Extras ============*/
	public void entryExtrasMenu()
	{
		// Extras menu cursor, restored from currentMenuItem[4]. Entering this menu clears
		// isInMiniGames.
		CFlags.isInMiniGames = false;
		CFlags.menu = 4;
		CFlags.menuIDX = CFlags.currentMenuItem[4];

		CAnimation.startAnimation((byte)0, 3);
		CAnimation.startAnimation((byte)64, false, false);
		winManager.addSoftButtons(37, IEvents.LEFT, 34, IEvents.RIGHT);

		CSoundManager.playSound(1, -1);
	}
	
	/**
	 * Sniper starts both sniper levels at 0 and turns dynamic loading off. Puzzle starts at level
	 * 0 and turns it on.
	 */
	public void doExtrasMenu()
	{
		processMenuEvents();

		if (CEvents.getEvent(IEvents.LEFT)) {
			// save selected menu item
			CFlags.currentMenuItem[4] = CFlags.menuIDX;
			CAnimation.removeAnimation(64);
			switch (CFlags.menuIDX) {
				case 0:		// Play sniper
					CFlags.isInFirstSniper = true;
					CFlags.isPuzzleSelected = false;
					CFlags.isDinamicLoading = false;

					CGame.sniper1Level = 0;
					CGame.sniper2Level = 0;
					transitTo(IState.MINIGAME_SELECT, IState.LOAD_WAIT);
				break;
				case 1:		// Play Puzzle
					CFlags.isPuzzleSelected = true;
					CFlags.isDinamicLoading = true;

					CGame.puzzleLevel = 0;
					transitTo(IState.MINIGAME_SELECT, IState.LOAD_WAIT);
				break;
				case 2:
					transitTo(IState.HALL_OF_FAME, IState.LOAD_WAIT);
				break;
				default:
				break;
			}
		}
		else if (CEvents.getEvent(IEvents.RIGHT)) {
			transitTo(IState.FEATURES_MENU, IState.LOAD_NO);
		}
	}

	/*============ IGA ============*/
	
	public void entryIga() {
		// Stops the music and starts on the first IGA entry.
		CSoundManager.stopSound();
		
		CFlags.igaCurrentItem = 0;
		CAnimation.startAnimation((byte)66);
		
		winManager.addSoftButtons(39, IEvents.LEFT, 34, IEvents.RIGHT);
	}
	
	/**
	 * LEFT opens popup 37 when isBrowserSupported passes, and its exit opens the link. Otherwise
	 * popup 21 is shown. Left and right cycle through the entries with wrap-around when there is
	 * more than one.
	 */
	public void doIga() {
		if (CEvents.getEvent(IEvents.RIGHT)) {
			transitTo(IState.MAIN_MENU, IState.LOAD_WAIT);
			return;
		}
		if (CEvents.getEvent(IEvents.LEFT)) {
			transitPopup(isBrowserSupported() ? (byte)37 : (byte)21);
			return;
		}
		
		if (CEvents.getEvent(IEvents.SCROLL_UP) || CEvents.getEvent(IEvents.SCROLL_DOWN)) {
			CLabel label = (CLabel)winManager.getStar(66, 0);
			if (!label.needsScroll()) return;
			
			winManager.getStar(66, 1).setVisible(label.upArrow);
			winManager.getStar(66, 2).setVisible(label.downArrow);
		}
		
		if (CEvents.getEvent(IEvents.KEY_LEFT) && IGA_ITEMS.length > 1) {
			--CFlags.igaCurrentItem;
			if (CFlags.igaCurrentItem < 0) CFlags.igaCurrentItem += IGA_ITEMS.length;
			CAnimation.instantJumpTo(66, 0);
		}
		if (CEvents.getEvent(IEvents.KEY_RIGHT) && IGA_ITEMS.length > 1) {
			++CFlags.igaCurrentItem;
			if (CFlags.igaCurrentItem == IGA_ITEMS.length) CFlags.igaCurrentItem = 0;
			
			CAnimation.instantJumpTo(66, 0);
		}
	}

	/**
	 * Reads one application property per entry, whose name is text 158 + i, and keeps only the
	 * entries that have a value. When none has a value, the lists and the main menu stay
	 * unchanged. Otherwise a new entry is inserted at position 2 of the main menu. For example, a
	 * menu of 4 becomes 5 entries, and old entries 2 and 3 move to 3 and 4.
	 */
	public void updateIgaItems() {
		// retrieve valid links
		int crtLinkIndex = 0;
		for (int i = 0; i < IGA_LINKS.length; ++i) {
			IGA_LINKS[i] = CMIDlet.theMidlet.getAppProperty(CResManager.getString(158 + i));
			if (IGA_LINKS[i] != null) ++crtLinkIndex;
		}
		
		// link list is empty
		if (crtLinkIndex == 0) return;
		
		// keep only the items that have a link
		int[][] items = new int[crtLinkIndex][];
		// items and links stay parallel: slot k of each describes the same entry.
		String[] links = new String[crtLinkIndex];
		crtLinkIndex = 0;
		for (int i = 0; i < IGA_LINKS.length; ++i) {
			if (IGA_LINKS[i] != null) {
				items[crtLinkIndex] = new int[] {IGA_ITEMS[i][IGA_PICTURE], IGA_ITEMS[i][IGA_TEXT]};
				links[crtLinkIndex] = IGA_LINKS[i];
				++crtLinkIndex;
			}
		}
		IGA_ITEMS = items;
		IGA_LINKS = links;
		
		// update main menu
		int[][] mainMenu = new int[IConstants.MENU[IConstants.MENU_MAIN].length + 1][];
		
		crtLinkIndex = 0;
		for (int i = 0; i < IConstants.MENU[IConstants.MENU_MAIN].length; ++i) {
			// The new entry is written when the output index reaches 2, before copying the
			// original entry at that position.
			if (crtLinkIndex == 2) {
				mainMenu[crtLinkIndex] = new int[3];
				mainMenu[crtLinkIndex][0] = 155;
				mainMenu[crtLinkIndex][1] = 1048596;
				mainMenu[crtLinkIndex][2] = 156;
				++crtLinkIndex;
			}
			
			mainMenu[crtLinkIndex] = new int[IConstants.MENU[IConstants.MENU_MAIN][i].length];
			for (int j = 0; j < IConstants.MENU[IConstants.MENU_MAIN][i].length; ++j) {
				mainMenu[crtLinkIndex][j] = IConstants.MENU[IConstants.MENU_MAIN][i][j];
			}
			++crtLinkIndex;
		}
		
		// Replaces the shared menu table, so every later menu reads the extended list.
		IConstants.MENU[IConstants.MENU_MAIN] = mainMenu;
	}
	
	/**
	 * Checks the platform property against a list of prefixes. On a match,
	 * CFlags.isBrowserSupported is cleared and false is returned. A missing property never
	 * matches.
	 */
	private boolean isBrowserSupported() {
		String property = System.getProperty("microedition.platform");
		for (int i = 0; i < IConstants.BROWSER_UNSUPPORTED_DEVICES.length; ++i) {
			if (property != null && property.startsWith(IConstants.BROWSER_UNSUPPORTED_DEVICES[i])) {
				CFlags.isBrowserSupported = false;
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Each row holds a picture id and a text id, read through IGA_PICTURE and IGA_TEXT. Rows match
	 * IGA_LINKS by index.
	 */
	int[][] IGA_ITEMS = {{121, 152}, {122, 153}, {123, 154}};
	/**
	 * The starting values are overwritten in updateIgaItems by the application properties.
	 */
	String[] IGA_LINKS = {"", "", ""};
	final int IGA_PICTURE = 0, IGA_TEXT = 1;
}
