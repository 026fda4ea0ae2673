/**
 * Runs up to ten frame animations at once, each in a fixed slot, and rebuilds each slot's
 * on-screen controls from resource data every time the slot changes frame. startAnimation takes
 * the first free slot, reads the frame count and per-frame delays from CResManager, and arms a
 * timer whose event continueAnimations polls. When that event fires, frameControl moves the frame,
 * a new timer is armed, and addAnimationControls rebuilds the slot's controls in
 * CWindowManager.aniList and then runs the per-animation hook chosen by extraModifications.
 * Per-slot state lives in parallel arrays and in short bitmasks with one bit per slot, and
 * removeAnimation keeps the occupied slots packed from index 0 by shifting both.
 * initAnimationEngine must run before any other method, and key blocking is kept in step with
 * CWindowManager through setBlockKeys.
 */
public class CAnimation {

    /**
     * Controller used by the hooks for state changes (transitTo, quickTransitTo, transitPopup) and
     * for reading currentState.
     */
    public static CController parent;
    /**
     * Parallel arrays indexed by slot 0..9: the current frame, the frame count from resources, the
     * frame to wrap to when play runs past either end (NA means no looping), and the x/y offset
     * applied to the slot's controls.
     */
    static short[] currentFrames,maxFrames,aniLoopFrames,aniLeft,aniTop;
    /**
     * aniTimers holds the slot's timer id, or NA when no timer is armed; aniIndexes holds the
     * animation id, or NA when the slot is free.
     */
    static byte[] aniTimers,aniIndexes,frameIncrease; // frameIncrease[i] = frame step of each animation
    /**
     * Each of these is used as a bitmask where bit i belongs to slot i. A set aniDirections bit
     * means the slot plays backwards. removeAnimation shifts savedAniPause along with the others.
     */
    static short aniDirections, aniPause, aniFinished, aniStarted, aniDynamic, aniBlockPaint, aniBlockKeys, savedAniPause; //aniDynamic, aniBlockPaint, aniBlockKeys are bit-wise
    /**
     * Per-type lists of control positions, rebuilt by addAnimationControls for the slot being
     * built. Element 0 is the count, and elements 1..count hold indexInWindow values. Size 71
     * gives one count byte plus room for 70 entries, which matches the 70-control rows allocated
     * in removeAnimation.
     */
    private static byte[] vLabel,vSprite,vColorRect,vButton;
    /**
     * Number of occupied slots. Loops from 0 to aniNumber rely on occupied slots staying
     * contiguous from slot 0, which the start and remove methods keep.
     */
    static int aniNumber;
    /**
     * Negative sentinel that fits in both byte and short, so checks such as aniTimers[poz] >= 0
     * and poz < 0 treat it as absent.
     */
    static final int NA = -10;
    /**
     * Lock bitmask. addAnimationControls sets every running slot's bit while it rebuilds, and
     * setXY ignores a move aimed at a locked slot.
     */
    static int aniBlock = 0;
    /**
     * Allocates storage for ten slots and clears all state. Nothing else in the class works before
     * this has run, because the arrays are null until then.
     */
    public static void initAnimationEngine(CController prt){
        parent = prt;
        currentFrames = new short[10];
        maxFrames = new short[10];
        aniTimers = new byte[10];
        aniLoopFrames = new short[10];
        aniIndexes = new byte[10];
        aniLeft = new short[10];
        aniTop = new short[10];
        frameIncrease = new byte[10];
        vLabel = new byte[71];
        vSprite = new byte[71];
        vColorRect = new byte[71];
        vButton = new byte[71];
        // Element 0 of each list is its count, so this empties all four lists.
        vLabel[0] = vSprite[0] = vColorRect[0] = vButton[0] = 0;
        aniDirections = 0;//every animation is initially going forward
        aniPause = 0;//every animation is initially unpaused
        aniBlockPaint = 0;//every animation is initially unblocked
        aniBlockKeys = 0;//every animation is initially unblocked
        aniFinished = 0;//not finished
        aniStarted = 0;//not started
        aniDynamic = 0;//not started (no auto frame-change)
        // Marks every slot as free and without a timer. The free-slot search in startAnimation
        // looks for NA.
        for (int i = 0;i < 10;i++){
            aniIndexes[i] = NA;
            aniTimers[i] = NA;
        }
        aniNumber = 0;
    }
    /**
     * Starts at frame 0, with the given direction and key blocking.
     */
    public static int startAnimation(byte anim, boolean reversed, boolean blockKeys){
        return startAnimation(anim, 0, reversed, blockKeys);
    }
    /**
     * Plays forward and blocks keys while running.
     */
    public static int startAnimation(byte anim, int frame){
        return startAnimation(anim, frame, false, true);
    }
    public static int startAnimation(byte anim){
        return startAnimation(anim, 0, false, true);
    }
    /**
     * Starts forward, then replaces the NA loop frame set by the main overload. Once play passes
     * the last frame, frameControl resets the frame to loopframe, so the animation repeats from
     * there instead of ending.
     */
    public static int startAnimation(byte anim, int frame, int loopframe, boolean blockKeys){
        int poz = startAnimation(anim, frame, false, blockKeys);
        aniLoopFrames[poz] = (short) loopframe;
        return poz;
    }
	public static int startAnimation(byte anim, int frame, boolean blockKeys){
      	return startAnimation(anim, frame, false, blockKeys);
    }
	/**
	 * Returns the slot used, or -1 when all ten slots are taken. The same animation id is not
	 * checked for, so an id can occupy two slots, and getPoz then finds only the first of them.
	 */
	public static int startAnimation(byte ani, int frame, boolean reversed, boolean blockKeys){
        System.out.println("starting ani "+ani);
		int poz;
        // Empty loop body that stops at the first slot whose id is NA.
        for (poz = 0; (poz < 10) && (aniIndexes[poz] != NA); poz++);//seek for a free place
        if (poz < 10){//there is a place
            frameIncrease[poz] = +1;
			aniIndexes[poz] = ani;
            maxFrames[poz] = (short) CResManager.getFrameCount(ani);
            currentFrames[poz] = (short) frame;
            aniLoopFrames[poz] = NA;//NA means the animation is not looped (it stops after the last frame)
            if (!reversed) aniDirections &= ~( 1 << poz); //unset direction bit (animations goes forward)
            else aniDirections |= 1 << poz; //set direction bit
            aniPause &= ~( 1 << poz); //unset pause bit (animations is not paused)
            aniFinished &= ~(1 << poz); //set unfinished
            aniStarted |= 1 << poz; //set started
            // Only animations with more than one frame get a timer or can block keys. A
            // single-frame animation keeps aniTimers at NA, so continueAnimations skips it.
            if (maxFrames[poz] > 1){
                if (blockKeys){
					aniBlockKeys |= 1 << poz;//block keys
					CWindowManager.setBlockKeys(true);
				}
				else aniBlockKeys &= ~(1 << poz);//unblock keys
                // The first delay is read from frame 0, even when play starts at a later frame.
                short time = getFrameTime(poz, 0);
                if (time > 0){
                    // Each slot's timer raises its own event, CONTINUE_FRAME plus the slot index.
                    // A delay of 0 arms no timer, which holds the animation on its current frame.
                    aniTimers[poz] = (byte) CTimers.newTimer(time, IEvents.CONTINUE_FRAME + poz, false);
                    CTimers.startTimer(aniTimers[poz]);
                    aniDynamic |= 1 <<poz; //set dynamic	
                }else aniTimers[poz] = NA;
            }else aniTimers[poz] = NA;
			aniNumber++;
			// Builds the starting frame's controls at once, and that also runs the animation's
			// hook for this frame.
			addAnimationControls(poz, currentFrames[poz]);//add its controls to the windowManager
		}else return -1;//no free place
		return poz;
	}
    /**
     * A slot given as NA is ignored, and so is a call that matches the current state. Otherwise
     * the paint-block bit is flipped and the slot's controls are notified again.
     */
    public static void setBlockPaintAnimation(int poz, boolean block){
        if (poz == NA) return;
        if (block == ((aniBlockPaint & (1 << poz)) != 0)) return;//already painted/blocked
        if (block) aniBlockPaint |= 1 << poz;
        else aniBlockPaint &= ~(1 << poz);
        refresh(poz);
    }
    /**
     * True while the slot's paint-block bit is clear.
     */
    public static boolean willBePainted(int poz){
        return (((aniBlockPaint & (1 << poz)) == 0));
    }
    /**
     * A negative slot, such as NA from a failed getPoz, is ignored. Pausing stops the frame timer.
     * Resuming runs the resume hook, restarts the timer and re-blocks keys if the slot was started
     * with blockKeys.
     */
    public static void pauseAnimation(int poz, boolean pause){
        if (poz < 0) return;
        if (pause){
            aniPause |=  1 << poz;//set pause bit
            if (maxFrames[poz] > 1){
               short time = getFrameTime(poz, 0);
               // The decision uses the delay of frame 0, as startAnimation does, not the delay of
               // the current frame.
               if ((time > 0) && (aniTimers[poz] >= 0)){
                   CTimers.pauseTimer(aniTimers[poz]);//pause timers that changes frames
                   aniDynamic &= ~(1 << poz); //unset dynamic
               }
			}
            // Builds the key-block mask with this slot and every other paused slot removed. If
            // nothing is left, no running slot still needs keys blocked, so global blocking is
            // released. Example: blocking slots 0 and 2 give 0b101, and pausing slot 0 while slot
            // 2 is already paused leaves 0, so keys unblock.
            short aniPausedBlock = aniBlockKeys;
            aniPausedBlock &= ~(1 << poz);//unblock keys for current animation
            for (int i = 0; i < aniNumber; i++){
                if (i != poz && ((aniPause & (1 << i)) != 0))//check for another animation that has keys unblocked (its paused)
                    aniPausedBlock &= ~(1 << i);
            }
            if (aniPausedBlock == 0)//no later animations with blocked keys were found
				CWindowManager.setBlockKeys(false);
        }else{
            onAniResume(aniIndexes[poz]);
            aniPause &= ~(1 << poz);//unset pause bit
            if (maxFrames[poz] > 1){
                short time = getFrameTime(poz, 0);
                if ((time > 0) && (aniTimers[poz] >= 0)){
                    // The timer is resumed and then reset.
                    CTimers.resumeTimer(aniTimers[poz]);//resume timders that changes frames
                    CTimers.resetTimer(aniTimers[poz]);
                    aniDynamic |= 1 << poz; //set dynamic
                }
                if ((aniBlockKeys & (1 << poz)) != 0)//if keys where blocked, we block
					CWindowManager.setBlockKeys(true);
			}
        }
    }
    /**
     * A negative slot is ignored. With the bit set, frameControl subtracts the step instead of
     * adding it.
     */
    public static void reverseAnimation(int poz, boolean rev){
		if (poz < 0) return;
        if (!rev) aniDirections &= ~(1 << poz); //unset direction bit (animations goes forward)
        else aniDirections |= 1 << poz; //set direction bit
	}
    /**
     * True when the slot plays forward, that is, when its direction bit is clear.
     */
    private static boolean getDirection(int poz){
       return ((aniDirections & (1 << poz)) == 0);
    }
    /**
     * index counts from zero among the labels found in the latest addAnimationControls call, and
     * the +1 skips the count in element 0. The shared lists describe only the slot built last, so
     * this is meant for hooks run from extraModifications.
     */
    private static CLabel getLabel(int poz, int index){
        return (CLabel)CWindowManager.aniList[poz][vLabel[index + 1]];
    }
    /**
     * Same lookup as getLabel, using the color-rectangle list.
     */
    private static CColorRect getColorRect(int poz, int index){
        return (CColorRect)CWindowManager.aniList[poz][vColorRect[index + 1]];
    }
    /**
     * Same lookup as getLabel, using the sprite list.
     */
    private static CSprite getSprite(int poz, int index){
        return (CSprite)CWindowManager.aniList[poz][vSprite[index + 1]];
    }
    /**
     * Counts type-3 controls straight through the slot's row, so it works for a slot other than
     * the one just built, and returns null when the slot has too few sprites. Example: index 2
     * returns the third sprite in row order.
     */
    private static CSprite getSpriteOfAni(int poz, int index){//index-th sprite of any running animation, not only of the one being built
        for (int i = 0; i < CWindowManager.tops[poz]; i++)
            if ((CWindowManager.aniList[poz][i].type == 3) && (index-- == 0)) return (CSprite)CWindowManager.aniList[poz][i];
        return null;
    }
    /**
     * Rebuilds slot poz to show the given frame. Controls already in the row are reused in place
     * when their type matches, replaced when it differs, and appended beyond the row's current
     * top. Leftover controls are then removed, stars are cleared, and the per-animation hook runs.
     * All slots stay locked for the whole rebuild.
     */
    public static void addAnimationControls(int poz, int frame){
        vLabel[0] = vSprite[0] = vColorRect[0] = vButton[0] = 0;
        int i;
		for (i = 0; i < aniNumber; i++)
			lock(i);
		int n = CResManager.getControlNumber(aniIndexes[poz], frame);
        for (i = 0;i < n;i++) {
            // Control data for entry i of this frame. date[0] is the resource type code, which
            // convertType maps to a control type.
            int[] date = CResManager.getControlDate(aniIndexes[poz],frame,i);
            CControl newControl;
            // Entries below the row's current top already hold a control from the previous frame.
            if (i < CWindowManager.tops[poz]){//is capable for reusability?
                CControl oldControl = CWindowManager.aniList[poz][i];
				//test to see if the type is the same
                if (oldControl.type == CResManager.convertType(date[0])){
                    // The control is notified with code 70 before its properties change and with
                    // code 30 after, 30 being the code refresh sends to force a repaint.
                    oldControl.notifyParent((byte) 70);
                    CResManager.changeControlProps(oldControl,date);
                    newControl = oldControl;
					// changeControlProps applies resource positions, so a reused control is
					// shifted again by the slot's stored offset. When both offsets are zero the
					// shift is skipped.
					if ((getLeft(poz) != 0) || (getTop(poz) != 0)) newControl.move(getLeft(poz),getTop(poz));
                    newControl.isVisible = true;
                    newControl.notifyParent((byte) 30);
                }
                else{//replace the old node
                    newControl = CResManager.getControl(date);
                    CWindowManager.replaceInAni(oldControl, newControl, false);
                 }
            }else{
                newControl = CResManager.getControl(date);
                CWindowManager.addTo(poz, newControl);
            }
            // Type codes 2 to 5 are buttons, sprites, color rectangles and labels, matching the
            // casts in the getters. The pre-increment of the count means the first control lands
            // at element 1.
            switch(newControl.type){
                case 2: vButton[++vButton[0]] = newControl.indexInWindow;break;
                case 3: vSprite[++vSprite[0]] = newControl.indexInWindow;break;
                case 4: vColorRect[++vColorRect[0]] = newControl.indexInWindow;break;
                case 5: vLabel[++vLabel[0]] = newControl.indexInWindow;break;
			}
        }
        // After the loop i equals n, so controls the previous frame had beyond this frame's count
        // are dropped. Example: 12 old controls and 9 new ones remove positions 9 to 11.
        CWindowManager.removeFrom(i, poz);
        // Discards the slot's star entries before the hook runs, so hooks that call makeStar
        // register them again for this frame.
        CWindowManager.removeLastStars(poz, CWindowManager.starTop[poz]);
        // Runs while the type lists still describe this slot, which is what makes getLabel,
        // getSprite and getColorRect valid inside hooks.
        extraModifications(poz, frame);
        for (i = 0; i < aniNumber; i++)
            unLock(i);
	}
    /**
     * Scans all ten slots and returns the first slot holding animation ani, or NA when none does.
     */
    static int getPoz(int ani){//retrive poz of the searched animation that is of type - ani
        int poz = 0;
        while((poz < 10) && (aniIndexes[poz] != ani)) poz++;
        if (poz >= 10) poz = NA;
        return poz;
    }
    /**
     * A negative slot such as NA gives an offset of 0.
     */
    static int getLeft(int aniPoz){
        if (aniPoz < 0) return 0;
        return aniLeft[aniPoz];
    }
    static int getTop(int aniPoz){
        if (aniPoz < 0) return 0;
        return aniTop[aniPoz];
    }
    /**
     * Each frame's delay is stored as two bytes in hardcode[animID][frame], byte 1 high and byte 0
     * low. Masking with 0xff stops sign extension. Example: bytes {0xF4, 0x01} give 0x01F4 = 500.
     * Results of 0x8000 and above come out negative, and like 0 they get no timer from callers.
     */
    static short getFrameTime(int poz, int frame){
        int animID = aniIndexes[poz];
        short time =  (short)((CResManager.hardcode[animID][frame][1] & 0xff) << 8);
        time |= (short)(CResManager.hardcode[animID][frame][0] & 0xff);
        return time;
    }
    /**
     * Must be polled to move animations forward. A paused or timerless slot is skipped. When a
     * slot's timer event is set, the timer is cleared to NA first, so a slot that ends stays
     * timerless. The frame is then advanced, key blocking is re-asserted, a fresh timer is armed
     * for the new frame's delay, and the controls are rebuilt.
     */
    public static void continueAnimations(){//verifies if an animation timer has tick and calls appropriate modifications
        for(int i = 0; i < aniNumber; i++){
            int poz = i;
            if ((poz < 0) || ((aniPause & (1 << poz)) != 0) || (aniTimers[poz] == NA)) continue;
            // The event is read back from the timer itself, so a timer moved to a lower slot by
            // removeAnimation is still detected.
            if (aniTimers[poz] != NA && CEvents.getEvent(CTimers.getEventOnTimer(aniTimers[poz]))){//verify another changing time condition
                aniTimers[poz] = NA;     
                // NA means a non-looping animation ran past its end. onAniEnd has already run, and
                // no timer is armed and no rebuild happens.
                if (frameControl(poz) == NA) continue;// number of frames were exceeded 
                if ((aniBlockKeys & (1 << poz)) != 0)
					CWindowManager.setBlockKeys(true);//makes sure keys are blocked
				short time = getFrameTime(poz, currentFrames[poz]);
                if (time > 0) {
                    aniTimers[poz] = (byte) CTimers.newTimer(time, IEvents.CONTINUE_FRAME + poz, false);
                    CTimers.startTimer(aniTimers[poz]);
                    aniDynamic |= 1 << poz; //set dynamic
                }else{
                    aniTimers[poz] = NA;
                    aniDynamic &= ~(1 << poz); //unset dynamic
                }
				addAnimationControls(poz, currentFrames[poz]);
            }
        }
    }
    /**
     * Adds or subtracts the slot's step according to its direction. A result outside
     * 0..maxFrames-1 either ends the animation or wraps to the loop frame, for both directions
     * alike. Example: 4 frames, forward, at frame 3 gives 4, which becomes the loop frame if one
     * is set, or otherwise calls onAniEnd with frame 4. Returns NA on end, otherwise 0.
     */
    public static int frameControl(int poz){//calculate how much each animation will progress forward or backward
        if ((aniDirections & (1<<poz)) == 0) currentFrames[poz] += frameIncrease[poz];
        else currentFrames[poz] -= frameIncrease[poz];
        if ((currentFrames[poz] >= maxFrames[poz]) || (currentFrames[poz] < 0)){//number of frames were exceeded
            if (aniLoopFrames[poz] == NA){// animation not set to infinite loop
                onAniEnd(aniIndexes[poz], currentFrames[poz]);
                return NA;
            }
            currentFrames[poz] = aniLoopFrames[poz];
        }
        return 0;
	}
    /**
     * Does nothing when no slot is occupied. Otherwise it empties every occupied row, clears
     * stars, frees all ten slot ids, kills timers and resets the state masks, the soft-key bar and
     * the offsets. aniDirections and aniBlock are not reset here, but startAnimation sets the
     * direction bit again.
     */
    public static void removeAllAnimations(){//clears all controls inside windowManager
        if (aniNumber <= 0) return;
        int i;
        for (i = 0; i < aniNumber; i++){
            for (int j = 0; j < CWindowManager.tops[i]; j++)
                CWindowManager.aniList[i][j] = null;
            CWindowManager.tops[i] = 0;
        }
        for (i = 0; i < aniNumber; i++)
            CWindowManager.removeLastStars(i, CWindowManager.starTop[i]);
        for(i = 0; i < 10; i++) aniIndexes[i] = NA;
        for (i = 0; i < aniNumber; i++){
            // aniTimers is read after the ids are freed, which is harmless because the timer ids
            // are kept in a separate array.
            if (aniTimers[i] >= 0){
                CTimers.killTimer(aniTimers[i]);
                aniTimers[i] = NA; //free timer for that ani
            }
        }
        aniNumber = 0;
        aniBlockPaint = 0;
        aniBlockKeys = 0;
        aniPause = 0;
        aniFinished = 0;
        aniStarted = 0;
        aniDynamic = 0;
		CWindowManager.softKeyBar.setVisibleKeys(true);
		for (i = 0; i < aniLeft.length; i++) aniLeft[i] = aniTop[i] = 0;
    }
    /**
     * Removes the n most recently occupied slots. When n reaches aniNumber, everything is removed.
     * Example: with 5 slots and n = 2, slots 3 and 4 are freed.
     */
    public static void removeLastAnimations(int n){//removes last n animations from windowManager queue
        if (n == 0) return;
        if (n >= aniNumber){ removeAllAnimations(); return; }
        for (int i = aniNumber - n; i < aniNumber; i++) {
            aniIndexes[i] = NA;//free animation
            if (aniTimers[i] >= 0){
                CTimers.killTimer( aniTimers[i]);
            }
            aniStarted &= ~(1 << i);//unset started
            aniFinished &= ~(1 << i);//unset finished
            aniPause &= ~(1 << i);//unset pause
            aniBlockPaint &= ~(1 << i);//unset block
            aniBlockKeys &= ~(1 << i);//unset block
            aniDynamic  &= ~(1 << i);//unset dynamic
            CWindowManager.removeLastStars(i, CWindowManager.starTop[i]);
            CWindowManager.removeFrom(0, i);
        }
        aniNumber -= n;//updates animations number
        // Keys stay blocked only while some remaining slot has its key-block bit set and is not
        // paused.
        if (CWindowManager.blockKeys){
            boolean isBlocked = false;
			for (int i = 0; i < aniNumber; i++)
				if (((aniBlockKeys & (1 << i)) != 0) && ((aniPause & (1 << i)) == 0)){
									isBlocked = true;
									break;
								}
			if (!isBlocked) CWindowManager.setBlockKeys(false);
        }
    }
	/**
	 * Takes an animation id, not a slot. The id is looked up, its timer and controls are dropped,
	 * the slots above it are shifted down one place, and every bitmask is compacted so bits keep
	 * matching slots. An id that is not running returns at once.
	 */
	public static void removeAnimation(int ani){//removes the corresponding animation
        int poz = getPoz(ani);
        if ((poz == 10) || (poz == NA)) return; //no such animation exists
        if (aniTimers[poz] >= 0){
            CTimers.killTimer( aniTimers[poz]); //free timer for that ani
            aniTimers[poz] = NA;
            aniDynamic &= ~(1 << poz); //unset dynamic
        }
        CWindowManager.removeLastStars(poz, CWindowManager.starTop[poz]);
        CWindowManager.removeFrom(0, poz);
        // Row references in aniList move together with the per-slot arrays, so each animation
        // keeps its own controls after the shift.
        for (int i = poz; i < aniNumber - 1; i++){
            aniIndexes[i] = aniIndexes[i + 1];
            aniTimers[i] = aniTimers[i + 1];
            CWindowManager.aniList[i] = CWindowManager.aniList[i + 1];
            CWindowManager.tops[i] = CWindowManager.tops[i + 1];
            frameIncrease[i] = frameIncrease[i + 1];
            maxFrames[i] = maxFrames[i + 1];
            currentFrames[i] = currentFrames[i + 1];
            aniLoopFrames[i] = aniLoopFrames[i + 1];
			aniLeft[i] = aniLeft[i + 1];
			aniTop[i] = aniTop[i + 1];
        }
        // Drops bit poz and moves the bits above it down by one. Example: poz = 1 and mask 0b1011
        // give a high part (0b1011 & ~0b11) >> 1 = 0b100 and a low part 0b1011 & 0b1 = 1, so the
        // result is 0b101: bits 0 and 3 survive as bits 0 and 2.
        aniStarted = (short) (((aniStarted & ~((1 << (poz + 1)) - 1)) >> 1 ) | (aniStarted & ((1 << poz) - 1)));
        aniDynamic = (short) (((aniDynamic & ~((1 << (poz + 1)) - 1)) >> 1 ) | (aniDynamic & ((1 << poz) - 1)));
        aniFinished = (short) (((aniFinished& ~((1 << (poz + 1)) - 1)) >> 1 ) | (aniFinished & ((1 << poz) - 1)));
        aniDirections = (short) (((aniDirections & ~((1 << (poz + 1)) - 1)) >> 1 ) | (aniDirections & ((1 << poz) - 1)));
        aniPause = (short) (((aniPause & ~((1 << (poz + 1)) - 1)) >> 1 ) | (aniPause & ((1 << poz) - 1)));
        savedAniPause = (short) (((savedAniPause & ~((1 << (poz + 1)) - 1)) >> 1 ) | (savedAniPause & ((1 << poz) - 1)));
        aniBlock = (short) (((aniBlock & ~((1 << (poz + 1)) - 1)) >> 1 ) | (aniBlock & ((1 << poz) - 1)));
        aniBlockKeys = (short) (((aniBlockKeys & ~((1 << (poz + 1)) - 1)) >> 1 ) | (aniBlockKeys & ((1 << poz) - 1)));
        aniBlockPaint = (short) (((aniBlockPaint & ~((1 << (poz + 1)) - 1)) >> 1 ) | (aniBlockPaint & ((1 << poz) - 1)));
        // The old last slot now duplicates the slot below it, so it is cleared. It also gets a
        // fresh 70-entry row, so it does not share the row reference that was just moved down.
        aniNumber--;
        aniIndexes[aniNumber] = NA;
        aniTimers[aniNumber] = NA;
        CWindowManager.tops[aniNumber] = 0;
        CWindowManager.aniList[aniNumber] = null;
        CWindowManager.aniList[aniNumber] = new CControl[70];
		// Same key-block check as in removeLastAnimations, run on the compacted masks.
		if (CWindowManager.blockKeys){
            boolean isBlocked = false;
			for (int i = 0; i < aniNumber; i++)
				if (((aniBlockKeys & (1 << i)) != 0) && ((aniPause & (1 << i)) == 0)){
									isBlocked = true;
									break;
								}
			if (!isBlocked) CWindowManager.setBlockKeys(false);
			}
	}
    /**
     * Ignored while the slot is locked. For a negative slot, only the offset is stored, at index
     * aniNumber, which is the slot the next started animation takes while slots stay contiguous,
     * and addAnimationControls applies it then. For a running slot, each control moves by the
     * difference from the old offset. Example: an old offset of (10,0) and a new one of (30,5)
     * shift the controls by (20,5).
     */
    public static void setXY(int aniPoz, short x, short y){//moves animation to x, y coordinates
        if (isLocked(aniPoz)) return;
        if (aniPoz < 0) aniPoz = aniNumber;
        else {
            // The whole row length is scanned because entries past the slot's top can be null.
            for (int i = 0; i < CWindowManager.aniList[aniPoz].length; i++){
                if (CWindowManager.aniList[aniPoz][i] != null) CWindowManager.aniList[aniPoz][i].move(x - aniLeft[aniPoz], y - aniTop[aniPoz]);
            }
            refresh(aniPoz);
        }
		aniLeft[aniPoz] = x;
        aniTop[aniPoz] = y;
    }
    private static void onAniResume(int ani){//called when an animation starts from pause
        int poz = getPoz(ani);
        switch(ani){

        }
    }
    /**
     * Called from frameControl when a non-looping animation passes its end. The id selects an end
     * action; any other id parks the slot on frame 0 and pauses it. No rebuild follows, so the
     * last frame's controls stay on screen. Afterwards the slot is marked finished and its
     * key-block bit is cleared, and keys unblock when every remaining blocking slot is paused.
     */
    private static void onAniEnd(int ani,int frame){//called when an animation that is not infinit and finally ended
        int poz = getPoz(ani);
        switch(ani){
            case 1: endSplash(poz, frame);break;
            case 6:endQuizScore(poz, frame);break;
            case 8:endQuestMapBullets(poz, frame);break;
            case 9:endFashion(poz, frame);break;
			case 45:endShopBuy(poz, frame);break;
            case 55:endEndScreen(poz, frame);break;
            default: {
                    currentFrames[poz] = 0;//remain on the first frame
                    pauseAnimation(poz, true);
                    break;
                }
        }
        aniFinished |= 1 << poz;//set finished bit
        aniBlockKeys &= ~(1 << poz);//unblock keys for current animation
        short aniPausedBlock = aniBlockKeys;
        for (int i = 0; i < aniNumber; i++)
            if ((aniPause & (1 << i)) != 0)//check for another animation that is paused
                aniPausedBlock &= ~(1 << i);
        if (aniPausedBlock == 0) CWindowManager.setBlockKeys(false);
    }
    /**
     * Chooses the hook for the slot's animation id; an id without a case gets nothing. It is
     * called at the end of addAnimationControls, so each hook sees the freshly built controls of
     * this frame.
     */
    private static void extraModifications(int poz,int frame){//called after an animation change
        int ani = aniIndexes[poz];
        switch (ani){
            case 0: emMenu(poz, frame);break;
            case 1: emSplash(poz, frame);break;
            case 2: emPopup(poz, frame);break;
            case 3: emTextscreen(poz, frame);break;
            case 4: emQuiz(poz, frame);break;
            case 5: emQuizSelect(poz, frame);break;
            case 7: emQuestMap(poz, frame);break;
            case 8: emQuestMapBullets(poz, frame);break;
            case 9: emFashion(poz, frame);break;
            case 18: emAmaLoading(poz, frame);break;
            case 19: emFashionSelect(poz, frame);break;
            case 20: emBeauty(poz, frame);break;
            case 27: emBeautySelect(poz, frame);break;
            case 29: emSchool(poz, frame);break;
            case 30: emMall(poz, frame);break;
            case 31: emParty(poz, frame);break;
            case 32: emDinner(poz, frame);break;
            case 33: emPopupGuy(poz, frame);break;
            case 34: emQuickMenu(poz, frame);break;
            case 35: emJuryMall(poz, frame);break;
            case 36: emJurySchool(poz, frame);break;
            case 37: emJuryDinner(poz, frame);break;
            case 38: emJuryParty(poz, frame);break;
            case 39: emStatus(poz, frame);break;
            case 40: emStatusBubles(poz, frame);break;
            case 41: emStatusStars(poz, frame);break;
            case 42: emPopupSmallLeft(poz, frame);break;
            case 43: emPopupSmallRight(poz, frame);break;
            case 44: emShop(poz, frame);break;
            case 46: emShopSelect(poz, frame);break;
			case 47: emNoLoading(poz, frame);break;
            case 49: emAdviserSelect(poz, frame);break;
			case 50: emAdviserSave(poz, frame);break;
            case 51: emSoundsQuickMenu(poz, frame);break;
            case 52: emCategory(poz, frame);break;
            case 53: emQuestName(poz, frame);break;
            case 54: emHallOfFame(poz, frame);break;
            case 55: emEndScreen(poz, frame);break;
            case 57: emMiniPopup(poz, frame);break;
            case 58: emSniperBkg(poz, frame);break;
            case 59: emSniperBand(poz, frame);break;
            case 60: emSniperShot(poz, frame);break;
            case 63: emPuzzleTimer(poz, frame);break;
            case 64: emMenuTooltip(poz, frame);break;
            case 65: emMinigameSelect(poz, frame);break;
			case 66: emIga(poz, frame);break;
			case 67: emGetMore(poz, frame);break;
            default:;
        }
    }
    /**
     * True when both controls exist and have the same runtime class.
     */
    static boolean areEqual(CControl c1, CControl c2){
        if ((c1 == null) || (c2 == null)) return false;
        if (c1.getClass() != c2.getClass()) return false;
        return true;
    }
    /**
     * Only sprites can look alike, and they do when they share imgIndex. Any other type gives
     * false even when the classes match.
     */
    static boolean lookAlike(CControl c1, CControl c2){
        if ((c1 == null) || (c2 == null)) return false;
        if (c1.getClass() != c2.getClass()) return false;
        if (c1.type == 3){//look for image indexes
            if (((CSprite)c1).imgIndex == ((CSprite)c2).imgIndex) return true;
            else return false;
        }
        else return false;
    }
    /**
     * An animation that is not running counts as not paused.
     */
    static boolean isPaused(byte ani){
        int poz = getPoz(ani);
        if (poz < 0) return false;
        return ((aniPause & (1 << poz)) != 0);
    }
    /**
     * An animation that is not running counts as finished.
     */
    static boolean isFinished(byte ani){
        int poz = getPoz(ani);
        if (poz < 0) return true;
        return ((aniFinished & (1 << poz)) != 0);
    }
    /**
     * An animation that is not running counts as not started.
     */
    static boolean isStarted(byte ani){
        int poz = getPoz(ani);
        if (poz < 0) return false;
        return ((aniStarted & (1 << poz)) != 0);
    }
    /**
     * Sends the repaint code 30 to every control in the slot.
     */
    public static void refresh(int poz){
        for (int i = 0; i < CWindowManager.tops[poz]; i++)//forces repaint
            CWindowManager.aniList[poz][i].notifyParent((byte) 30);
    }
    /**
     * Sets the frame only. The next timer tick advances from this value before rebuilding, so the
     * next frame shown is frame plus or minus the step.
     */
    public static void jumpTo(int poz,int frame){
		currentFrames[poz] = (short) frame;
	}
	/**
	 * Looks the animation up by id and rebuilds it at once, which runs its hook for the new frame.
	 * The timer is left as it is, and an id that is not running is ignored.
	 */
	public static void instantJumpTo(int ani,int frame){
		int poz = getPoz(ani);
		if (poz < 0) return;
		currentFrames[poz] = (short) frame;
        addAnimationControls(poz,frame);
	}
    /**
     * Tests the slot's bit in aniBlock.
     */
    public static boolean isLocked(int poz){
        return ((aniBlock & (1 << poz)) != 0);
    }
    public static void lock(int poz){
        aniBlock |= 1 << poz;
    }
    public static void unLock(int poz){
        aniBlock &= ~(1 << poz);
    }
    /**
     * Checks only occupied slots, unlike getPoz, which scans all ten.
     */
    public static boolean exists(int aniIndex){
        for (int i = 0; i < aniNumber; i++)
            if (aniIndexes[i]==aniIndex) return true;

        return false;
    }
    /**
     * The image argument packs an image id and a sprite id, which CResManager splits. A match
     * needs the same imgIndex and a spriteIndex one below the sprite id. Returns the first match
     * in row order, or null.
     */
    public static CSprite findSpriteinAni(int poz, int image){
        for (int i = 0; i < CWindowManager.tops[poz]; i++){
            CControl cs = CWindowManager.aniList[poz][i];
            if ((cs.type == 3) && (((CSprite)cs).imgIndex == CResManager.getSpriteImageId(image)) &&
                                                                  (((CSprite)cs).spriteIndex == CResManager.getSpriteId(image) - 1)){
                return (CSprite)cs;
            }
        }
        return null;
    }
              //Animations controls methods//
    private static void emSplash(int poz, int frame){
        // Writes the window manager's flag directly, so the slots' key-block bits are left as they
        // are.
        CWindowManager.blockKeys = false;//unblocks any possible keys
    }
    /**
     * Sprites 3, 4 and 5 of the menu animation show icons around the selected entry
     * CFlags.menuIDX, with indices wrapping at the menu length. The arrangement depends on
     * direction and on whether the frame is below 3. Example: with 5 entries and menuIDX 0, one
     * back is 0 - 1 + 5 = 4 and two back is 3.
     */
    private static void emMenu(int poz, int frame){
        CSprite s1 = getSprite(poz, 3);
        CSprite s2 = getSprite(poz, 4);
        CSprite s3 = getSprite(poz, 5);
        if (frame <= 3){
            if (getDirection(poz)){
                if (frame < 3){
                    s1.changeSprite(IConstants.MENU[CFlags.menu][CFlags.menuIDX][IConstants.MENU_ICON]);
                    s2.changeSprite(IConstants.MENU[CFlags.menu][CFlags.menuIDX - 1 < 0 ? CFlags.menuIDX - 1 + IConstants.MENU[CFlags.menu].length : CFlags.menuIDX - 1][IConstants.MENU_ICON]);
                    s3.changeSprite(IConstants.MENU[CFlags.menu][CFlags.menuIDX - 2 < 0 ? CFlags.menuIDX - 2 + IConstants.MENU[CFlags.menu].length : CFlags.menuIDX - 2][IConstants.MENU_ICON]);
                }else{
                    s1.changeSprite(IConstants.MENU[CFlags.menu][(CFlags.menuIDX + 1) % IConstants.MENU[CFlags.menu].length][IConstants.MENU_ICON]);
                    s2.changeSprite(IConstants.MENU[CFlags.menu][CFlags.menuIDX][IConstants.MENU_ICON]);
                    s3.changeSprite(IConstants.MENU[CFlags.menu][CFlags.menuIDX - 1 < 0 ? CFlags.menuIDX - 1 + IConstants.MENU[CFlags.menu].length : CFlags.menuIDX - 1][IConstants.MENU_ICON]);
                }
            }else{
                if (frame < 3){
                    s1.changeSprite(IConstants.MENU[CFlags.menu][(CFlags.menuIDX + 1) % IConstants.MENU[CFlags.menu].length][IConstants.MENU_ICON]);
                    s2.changeSprite(IConstants.MENU[CFlags.menu][CFlags.menuIDX][IConstants.MENU_ICON]);
                    s3.changeSprite(IConstants.MENU[CFlags.menu][CFlags.menuIDX - 1 < 0 ? CFlags.menuIDX - 1 + IConstants.MENU[CFlags.menu].length : CFlags.menuIDX - 1][IConstants.MENU_ICON]);
                }
                else{
                    s1.changeSprite(IConstants.MENU[CFlags.menu][(CFlags.menuIDX + 2) % IConstants.MENU[CFlags.menu].length][IConstants.MENU_ICON]);
                    s2.changeSprite(IConstants.MENU[CFlags.menu][(CFlags.menuIDX + 1) % IConstants.MENU[CFlags.menu].length][IConstants.MENU_ICON]);
                    s3.changeSprite(IConstants.MENU[CFlags.menu][CFlags.menuIDX][IConstants.MENU_ICON]);
                }
            }
        }else{
            s1.changeSprite(IConstants.MENU[CFlags.menu][(CFlags.menuIDX + 1) % IConstants.MENU[CFlags.menu].length][IConstants.MENU_ICON]);
            s2.changeSprite(IConstants.MENU[CFlags.menu][CFlags.menuIDX][IConstants.MENU_ICON]);
            s3.changeSprite(IConstants.MENU[CFlags.menu][CFlags.menuIDX - 1 < 0 ? CFlags.menuIDX - 1 + IConstants.MENU[CFlags.menu].length : CFlags.menuIDX - 1][IConstants.MENU_ICON]);
        }
        // On the last frame the selected entry's text is shown. If the tooltip animation (id 64)
        // is running, its timer is reset and started, or a new 2000 timer with event 60 is created
        // when no timer carries MENU_TOOLTIP.
        if (frame == maxFrames[poz] - 1){
            pauseAnimation(poz, true);//pause animation on the last frame
            CLabel text = getLabel(poz, 0);
            text.changeText(IConstants.MENU[CFlags.menu][CFlags.menuIDX][IConstants.MENU_TEXT]);
            if (getPoz(64) != NA){//start tooltip timer;
                int timer = CTimers.getTimerByEvent(IEvents.MENU_TOOLTIP);
                if (timer != -1){//reset timer
                    CTimers.resetTimer(timer);
                    CTimers.startTimer(timer);
                }else CTimers.startTimer(CTimers.newTimer(2000, 60, false));
            }
        }
        // When backward play reaches frame 0, the frame becomes 3 and play turns forward, so the
        // next tick shows frame 4.
        if ((frame == 0) && (!getDirection(poz))){
            currentFrames[poz] = 3;
            reverseAnimation(poz, false);
        }
    }
    /**
     * When the splash ends, the controller moves on to the main menu.
     */
    private static void endSplash(int poz, int frame){
        parent.transitTo(IState.MAIN_MENU, IState.LOAD_WAIT);
    }
    /**
     * On the last frame the label text is set, starred and scrolled, and the animation pauses.
     * Texts 74 and 75 replace "%" with the first sniper's points or the second's time and "#" with
     * that level's stored score. Text 151 replaces "#" with the current IGA link. On other frames
     * each sprite's transition progress is a percentage. Example: 5 frames at frame 2 give 100 * 2
     * / 4 = 50.
     */
    private static void emPopup(int poz, int frame){
        if (frame == maxFrames[poz] - 1){
            if ((CFlags.popupText != 74) && (CFlags.popupText != 75)){
                if (CFlags.popupText == 151){
                    byte[] text = CResManager.getTextBytes(CFlags.popupText);
                    text = CLabel.replaceString(text, "#".getBytes(), parent.IGA_LINKS[CFlags.igaCurrentItem].getBytes());
                    getLabel(poz, 0).changeText(text);
                } else getLabel(poz, 0).changeText(CFlags.popupText);
            } else{
                int sc = CFlags.isInFirstSniper ? CGame.sniperPoints : CGame.sniperTime;
                byte[] text = CLabel.replaceString(CResManager.getTextBytes(CFlags.popupText), "%".getBytes(), (sc + "").getBytes());
                sc = CFlags.isInFirstSniper ? CGame.getLevelScore(CGame.sniper1Level, true) : CGame.getLevelScore(CGame.sniper2Level, false);
                text = CLabel.replaceString(text, "#".getBytes(), (sc + "").getBytes());
                getLabel(poz, 0).changeText(text);
            }
            getLabel(poz, 0).centerVertically();
            // The label is starred first, then each sprite with imgIndex 23 in row order, and the
            // getStar calls below read entries 0, 1 and 2.
            CWindowManager.makeStar(getLabel(poz, 0));
            pauseAnimation(poz, true);
            for (int i = 0; i < CWindowManager.tops[poz]; i++){
                if ((CWindowManager.aniList[poz][i].type == 3) && (((CSprite)CWindowManager.aniList[poz][i]).imgIndex == 23)){
                   CWindowManager.makeStar(CWindowManager.aniList[poz][i]);
                }
            }
            int ani = aniIndexes[poz];
            CWindowManager.getStar(ani, 1).setVisible(((CLabel)CWindowManager.getStar(ani, 0)).upArrow);
            CWindowManager.getStar(ani, 2).setVisible(((CLabel)CWindowManager.getStar(ani, 0)).downArrow);
            getSprite(poz, 0).transitionType = 0;
        }else{
            for (int i = 0; i < CWindowManager.tops[poz]; i++){//set sprites transition progress
            if (CWindowManager.aniList[poz][i].type == 3){
                   ((CSprite)CWindowManager.aniList[poz][i]).transitionType = 1;
                   ((CSprite)CWindowManager.aniList[poz][i]).transitionProgress = (byte) (100 * frame / (maxFrames[poz] - 1));
               }
            }
        }
        // When backward play reaches frame 0, the controller returns to CFlags.popupReturnState.
        if ((frame == 0) && (!getDirection(poz))){
            parent.quickTransitTo(CFlags.popupReturnState);
        }
    }
	/**
	 * Text is filled in only on the last frame.
	 */
	private static void emMiniPopup(int poz, int frame){
        if (frame == maxFrames[poz] - 1){
			getLabel(poz, 0).changeText(CFlags.popupText);
			getLabel(poz, 0).centerVertically();
		}
	}
    /**
     * Runs on every frame. Sprites 2 and 3 follow the label's upArrow and downArrow flags.
     */
    private static void emTextscreen(int poz, int frame){
        CLabel text = getLabel(poz, 0);
        text.changeText(CFlags.textScreenTextId);
        CWindowManager.makeStar(text);
        CSprite ar = getSprite(poz, 2);
        ar.setVisible(text.upArrow);
        CWindowManager.makeStar(ar);
        ar = getSprite(poz, 3);
        ar.setVisible(text.downArrow);
        CWindowManager.makeStar(ar);
        getColorRect(poz, 0).color1 = 0xa30000;//fill color
    }
    /**
     * Frame 5 sets up a new question and removes the select animation (id 5). Frame 6 swaps the
     * two labels and starts the select animation at the current answer. Later frames change the
     * answer text. The answer text id is the question id + 1 + 2 * answer. Example: question 436
     * and answer 1 give 439.
     */
    private static void emQuiz(int poz, int frame){
        if (frame == 5){//reinit quiz words
            CGame.quizSavedAnswer = -1;//set clean save answer
            pauseAnimation(getPoz(4), true);
            CLabel qtext = getLabel(poz, 0);
            qtext.font = 1;
            // The find/replace pair is static on CLabel and is set just before the question's
            // changeText. Example: quizCrtQuestionId 2 in state 7 gives "3/15", and in any other
            // state "3/7".
            CLabel.textFind = "%/%".getBytes();
            String s = ((CGame.quizCrtQuestionId + 1) + "/" + (parent.currentState == 7 ? 15 : 7));
            CLabel.textReplace = s.getBytes();
            qtext.changeText(CGame.quizQuestions[CGame.quizCrtQuestionId]);
            CWindowManager.makeStar(qtext);
            CLabel atext = getLabel(poz, 1);
            atext.font = 4;
            atext.changeText(CGame.quizQuestions[CGame.quizCrtQuestionId] + 1 + CGame.quizCrtAnswer * 2);
            CWindowManager.makeStar(atext);
            CEvents.removeControlFromEvent(atext, IEvents.KEY_UP);//remove key events
            CEvents.removeControlFromEvent(atext, IEvents.KEY_DOWN);//remove key events
            CWindowManager.makeStar(findSpriteinAni(poz, 0x4001d));//set star arrows
            CWindowManager.blockKeys = false;//unblock keys
            removeAnimation(5);//deactivate select animation
        }
        if (frame == 6){
            pauseAnimation(getPoz(4), true);
            CLabel qtext = getLabel(poz, 1);
            qtext.font = 4;
            CLabel.textFind = "%/%".getBytes();
            String s = ((CGame.quizCrtQuestionId + 1) + "/" + (parent.currentState == 7 ? 15 : 7));
            CLabel.textReplace = s.getBytes();
            qtext.changeText(CGame.quizQuestions[CGame.quizCrtQuestionId]);
            CWindowManager.makeStar(qtext);
            CEvents.removeControlFromEvent(qtext, IEvents.KEY_UP);//remove key events
            CEvents.removeControlFromEvent(qtext, IEvents.KEY_DOWN);//remove key events
            CLabel atext = getLabel(poz, 0);
            atext.font = 1;
            atext.changeText(CGame.quizQuestions[CGame.quizCrtQuestionId] + 1 + CGame.quizCrtAnswer * 2);
            CWindowManager.makeStar(atext);
            CWindowManager.makeStar(findSpriteinAni(poz, 0x3001d));//star arrows
            CWindowManager.makeStar(findSpriteinAni(poz, 0x30019));
            int frm = parent.currentState == IState.QUIZ ? CGame.quizCrtAnswer : 4;//set after answer frame
            // In the QUIZ state play starts at the current answer's frame, and in any other state
            // at frame 4.
            startAnimation((byte) 5, frm);//Activate Select ani from current answer
        }
        if (frame > 6){//change answer
            CLabel text = getLabel(poz, 0);
            text.changeText(CGame.quizQuestions[CGame.quizCrtQuestionId] + 1 + CGame.quizCrtAnswer * 2);
            // The font alternates with the frame. Frame 7 gives (7 - 6) % 2 = 1 and so font 4, and
            // frame 8 gives font 1.
            text.font = (frame - 6) % 2 == 0 ? (byte)1 : (byte)4;
        }
        if (frame == maxFrames[poz] - 1){
            // In MINIQUIZ the last frame shows feedback for the chosen answer, saves it, and
            // starts a 500 timer with START_ANIMATION unless the game is coming from a load.
            if (parent.currentState == IState.MINIQUIZ){
                CLabel qtext = getLabel(poz, 1);
                qtext.font = 4;
                CLabel.textFind = "%/%".getBytes();
                String s = ((CGame.quizCrtQuestionId + 1) + "/" + (parent.currentState == 7 ? 15 : 7));
                CLabel.textReplace = s.getBytes();
                qtext.changeText(CGame.quizQuestions[CGame.quizCrtQuestionId]);
                CEvents.removeControlFromEvent(qtext, IEvents.KEY_UP);//remove key events
                CEvents.removeControlFromEvent(qtext, IEvents.KEY_DOWN);//remove key events
                removeAnimation(5);
                pauseAnimation(getPoz(4), true);
                // Each question uses 2 * answersNb + 1 text ids. Example: with answersNb 3,
                // question text 443 gives (443 - 436) / 7 = 1, so the feedback text is 1 * 3 +
                // answer + 786, which is 789 for answer 0.
                int feedback = (CGame.quizQuestions[CGame.quizCrtQuestionId] - 436) / (2 * CGame.answersNb + 1) * CGame.answersNb + CGame.quizCrtAnswer  + 786;
                CLabel text = getLabel(poz, 0);
                CWindowManager.makeStar(text);
                text.changeText(feedback);
                text.font = 1;
                CGame.quizSavedAnswer = (byte) CGame.quizCrtAnswer;//previous feedback is saved
                CGame.quizCrtAnswer = 0;
                if (!CFlags.isComingFromLoad) CTimers.startTimer(CTimers.newTimer(500, IEvents.START_ANIMATION, false));
                CWindowManager.makeStar(findSpriteinAni(poz, 0x30019));//star arrows
                CLabel label = (CLabel)CWindowManager.getStar(4, 0);
                ((CSprite)CWindowManager.getStar(4, 1)).setVisible(label.downArrow);
            }
            // In QUIZ the last frame moves to the next question by jumping back to frame 5. After
            // the final question a result text is chosen by points: below 11, below 21, or more.
            if (parent.currentState == IState.QUIZ){
                findSpriteinAni(poz, 0x30019).setVisible(getLabel(poz, 0).downArrow);//update down arrow
                CGame.quizCrtAnswer = 0;
                CGame.quizCrtQuestionId++;
                if (CGame.quizCrtQuestionId == CGame.questionsNb){
                    int text;
                    if (CGame.quizPoints < 11) text = 435;
                    else if (CGame.quizPoints < 21) text = 434;
                    else text = 433;
                    parent.transitTxt(text, -1, (short) -1, 33, IState.FEATURES_MENU, IState.LOAD_WAIT);
                }else instantJumpTo(4, 5);
            }
        }
    }
    /**
     * When the score animation ends, the NEXT_SCREEN event is raised.
     */
    private static void endQuizScore(int poz, int frame){
        CEvents.setEvent(IEvents.NEXT_SCREEN);
    }
    /**
     * Pauses on every frame, so each answer frame holds until something resumes the animation.
     */
    private static void emQuizSelect(int poz, int frame){
        pauseAnimation(poz, true);
    }
    /**
     * Frames come in groups of seven that start at 0, 7, 14, 21 and 28, one group per label text
     * from 16 to 20. The first frame of a group turns backward play forward and counts a flash
     * loop. The second turns play backward, so play bounces between the two. After 3 loops (4 when
     * questDestination is 0) the map pauses and a 4000 timer with event 59 starts. The third frame
     * pauses and starts the bullets animation (id 8), and any frame without a case removes it.
     */
    private static void emQuestMap(int poz, int frame){
        switch(frame){
            case 0 : ;
            case 7 : ;
            case 14 : ;
            case 21 : ;
            case 28 : { 
                    if (!getDirection(poz)){
                        reverseAnimation(poz, false);
                        if (++CFlags.questItemFlashLoops >= 3 + (CFlags.questDestination == 0 ? 1 : 0)){
                            pauseAnimation(poz, true);
                            CTimers.startTimer(CTimers.newTimer(4000, 59, false));
                        }
                    }
                    break; 
                }
            case 1 : ;
            case 8 : ;
            case 15 : ;
            case 22 : ;
			case 29 : reverseAnimation(poz, true);break;
            case 2 : ;
            case 9 : ;
            case 16 : ;
            case 23 : {
                    pauseAnimation(poz, true);
                    startAnimation((byte) 8);
                    break;
                }
            default: removeAnimation(8);//stop and remove bullets ani
        }
        switch(frame){
            case 0 : ;
            case 1 : ;
            case 2 : ;
            case 3 : {
                    getLabel(poz, 0).changeText(16);
                    break;
                }
            case 7 : ;
            case 8 : ;
            case 9 : ;
            case 10 : {
                    getLabel(poz, 0).changeText(17);
                    break;
                }
            case 14 : ;
            case 15 : ;
            case 16 : ;
            case 17 : {
                    getLabel(poz, 0).changeText(18);
                    break;
                }
            case 21 : ;
            case 22 : ;
            case 23 : ;
            case 24 : {
                    getLabel(poz, 0).changeText(19);
                    break;
                }
            case 28 : ;
			case 29 : {
                    getLabel(poz, 0).changeText(20);
                    break;
                }
        }
    }
    private static void emQuestMapBullets(int poz, int frame){
    }
    /**
     * When the bullets animation ends, the quest map (id 7) resumes. If the map is not running,
     * getPoz gives NA and pauseAnimation ignores it.
     */
    private static void endQuestMapBullets(int poz, int frame){
        pauseAnimation(getPoz(7), false);
    }
    /**
     * In the avatar states the sprite matching 0x27 is hidden on every frame. On the last frame
     * the placeholder sprite matching 0x2b is swapped for CGirl.theGirl, set up for the current
     * state. In the four fashion categories the select animation (id 19) jumps to frame 8, 2, 6 or
     * 4.
     */
    private static void emFashion(int poz, int frame){
        if ((parent.currentState == IState.CHOOSE_AVATAR) || (parent.currentState == IState.ADVISOR_AVATAR)){
           CSprite cs = findSpriteinAni(poz, 0x27);
           if (cs != null) cs.setVisible(false);
        }
        if (frame == maxFrames[poz] - 1){//animation has reached his end
            CSprite cs = findSpriteinAni(poz, 0x2b);//search for placeholder
            if (cs != null){
                CGirl.theGirl.setCloseViewMode(false);
				if (parent.currentState == IState.CHOOSE_AVATAR){//choose avatar mode
					CGirl.theGirl.setAvailableItems(IGirl.AVAILABLE_CHOOSE_AVATAR);
                    CGirl.theGirl.setZDepth(IGirl.Z_CHOOSE_AVATAR);
                    CGirl.theGirl.registerEvents(IEvents.LEFT, IEvents.RIGHT);
					// When returning into a quest, the last available item type is selected.
					if (CFlags.isComingBackInQuest){
						CGirl.theGirl.currentItem = CGirl.theGirl.availableItemTypes.length - 1;
						CFlags.isComingBackInQuest = false;
						CGirl.theGirl.updateSimpleArrows();
					}
				}else if (parent.currentState == IState.ADVISOR_AVATAR){
                    CGirl.theGirl.setAvailableItems(IGirl.AVAILABLE_ADVISOR_CHOOSE_AVATAR);
                    CGirl.theGirl.setZDepth(IGirl.Z_CHOOSE_AVATAR);
                    CGirl.theGirl.registerEvents(IEvents.LEFT, IEvents.RIGHT);
                }
                switch (parent.currentState){
                    case IState.FASHION_TOPS:
                    case IState.ADVISOR_TOPS:{
                        CGirl.theGirl.setAvailableItems(new byte[]{ 3 });
                        CGirl.theGirl.setZDepth(IGirl.Z_FASHION);
                        CGirl.theGirl.registerEvents(IEvents.KEY_DOWN, IEvents.KEY_UP);
                        instantJumpTo(19, 8);
                        break;
                    }
                    case IState.FASHION_BOTTOMS:
                    case IState.ADVISOR_BOTTOMS:{
                        CGirl.theGirl.setAvailableItems(new byte[]{ 4 });
                        CGirl.theGirl.setZDepth(IGirl.Z_FASHION);
                        CGirl.theGirl.registerEvents(IEvents.KEY_DOWN, IEvents.KEY_UP);
                        instantJumpTo(19, 2);
                        break;
                     }
                    case IState.FASHION_ACCESSORIES:
                    case IState.ADVISOR_ACCESSORIES:{
                         CGirl.theGirl.setAvailableItems(new byte[]{ 6 });
                         CGirl.theGirl.setZDepth(IGirl.Z_FASHION);
                         CGirl.theGirl.registerEvents(IEvents.KEY_DOWN, IEvents.KEY_UP);
                         instantJumpTo(19, 6);
                         break;
                     }
                    case IState.FASHION_FOOTWEAR:
                    case IState.ADVISOR_FOOTWEAR:{
                        CGirl.theGirl.setAvailableItems(new byte[]{ 5 });
                        CGirl.theGirl.setZDepth(IGirl.Z_FASHION);
                        CGirl.theGirl.registerEvents(IEvents.KEY_DOWN, IEvents.KEY_UP);
                        instantJumpTo(19, 4);
                        break;
                     }
                    default:;
                }
                CGirl.theGirl.handleZExceptions();
                CGirl.theGirl.moveTo(cs.bounds.left, cs.bounds.top);
                CWindowManager.replaceInAni(cs, CGirl.theGirl, true);//replace placholder with the girl
            }
        }
    }
	/**
	 * When the fashion animation ends, the NEXT_SCREEN event is raised.
	 */
	private static void endFashion(int poz, int frame){
        CEvents.setEvent(IEvents.NEXT_SCREEN);
    }
    /**
     * Sets a white fill and pauses on whatever frame is being built.
     */
    private static void emAmaLoading(int poz, int frame){
        getColorRect(poz, 0).color1 = 0xffffff;
        pauseAnimation(poz, true);
    }
    /**
     * Pauses on every frame. On frames 3, 5, 7 and 9 exactly one of sprites 3 and 4 is shown,
     * chosen by wasPreviousItemPressed.
     */
    private static void emFashionSelect(int poz, int frame){
        pauseAnimation(poz, true);
        if ((frame == 9)||(frame == 3)||(frame == 5)||(frame == 7)){
            getSprite(poz, 4).setVisible(CGirl.theGirl.wasPreviousItemPressed);
            getSprite(poz, 3).setVisible(! CGirl.theGirl.wasPreviousItemPressed);
        }
    }
    /**
     * Runs only when both the girl and the placeholder matching 0x4f exist. In the customize and
     * beauty states it starts the select animation (id 27) and sets the item set and depth. Items
     * 2 to 6 are put back before the girl takes the placeholder's position.
     */
    private static void emBeauty(int poz, int frame){
        CSprite cs = findSpriteinAni(poz, 0x4f);//search for placeholder
        if ((CGirl.theGirl != null) && (cs != null)){
            CGirl.theGirl.setCloseViewMode(true);
            CGirl.theGirl.registerEvents(IEvents.KEY_DOWN, IEvents.KEY_UP);
			if (parent.currentState == IState.CUSTOMIZE_AVATAR){//customize avatar mode
                startAnimation((byte) 27);
                CGirl.theGirl.setAvailableItems(IGirl.AVAILABLE_CUSTOM_AVATAR);
                CGirl.theGirl.setZDepth(IGirl.Z_CUSTOM_AVATAR);
            }else if ((parent.currentState == IState.BEAUTY) || (parent.currentState == IState.ADVISOR_BEAUTY)){
                startAnimation((byte) 27);
                if (CFlags.isSecondScreen) CGirl.theGirl.setAvailableItems(IGirl.AVAILABLE_BEAUTY_2);
                else CGirl.theGirl.setAvailableItems(IGirl.AVAILABLE_BEAUTY_1);
                CGirl.theGirl.setZDepth(IGirl.Z_BEAUTY);
            }
            for (int i = 2;i < 7;i++) CGirl.theGirl.putItem(i, CGirl.theGirl.getItemID(i));//re-put items
            CGirl.theGirl.moveTo(cs.bounds.left, cs.bounds.top);
            CWindowManager.replaceInAni(cs, CGirl.theGirl, true);//replace placholder with the girl
        }
    }
    /**
     * Pauses on every frame.
     */
    private static void emBeautySelect(int poz, int frame) {
        pauseAnimation(poz, true);
    }
    /**
     * Puts the girl at the placeholder matching 0x2b in a view that cannot be interacted with: no
     * item set and no key events. Does nothing when either is missing.
     */
    private static void replaceTheGirl(int poz) {
        CSprite cs = findSpriteinAni(poz, 0x2b);//search for placeholder
        if ((CGirl.theGirl != null) && (cs != null)){
            CGirl.theGirl.setCloseViewMode(false);
            CGirl.theGirl.moveTo(cs.bounds.left, cs.bounds.top);
            CGirl.theGirl.setZDepth(IGirl.Z_FASHION);
            CGirl.theGirl.handleZExceptions();
            CGirl.theGirl.setAvailableItems(null);
            CGirl.theGirl.unregisterEvents();
            CWindowManager.replaceInAni(cs, CGirl.theGirl, true);//replace placholder with the girl
        }
    }



    /**
     * Each of the four scene animations hands off to replaceTheGirl on its last frame.
     */
    private static void emSchool(int poz, int frame){
        if (frame == maxFrames[poz] - 1) replaceTheGirl(poz);//replace girl at the end of the animation
    }
    private static void emMall(int poz, int frame){
        if (frame == maxFrames[poz] - 1) replaceTheGirl(poz);//replace girl at the end of the animation
    }
    private static void emParty(int poz, int frame){
        if (frame == maxFrames[poz] - 1) replaceTheGirl(poz);//replace girl at the end of the animation
    }
    private static void emDinner(int poz, int frame){
         getColorRect(poz, 0).color1 = 0xa30000;//fill color
        if (frame == maxFrames[poz] - 1) replaceTheGirl(poz);//replace girl at the end of the animation
    }
    /**
     * Uses the same handling as emPopup.
     */
    private static void emPopupGuy(int poz, int frame){
        emPopup(poz, frame);
    }
    /**
     * Pauses, then fills one label per quick-menu entry in order, so the animation needs at least
     * that many labels. Label 0 gets font 6, the selected look.
     */
    private static void emQuickMenu(int poz, int frame){
       pauseAnimation(poz, true);
       for (int i = 0; i < IConstants.MENU[IConstants.MENU_QUICK].length; i++){//fill in labels
           getLabel(poz, i).changeText(IConstants.MENU[IConstants.MENU_QUICK][i][IConstants.MENU_TEXT]);
           CWindowManager.makeStar(getLabel(poz, i));
       }
       getLabel(poz, 0).font = 0x6;//activate label as selected
    }
    /**
     * Labels 0 and 1 show the two jury scores. The three other jury hooks reuse this method.
     */
    private static void emJuryMall(int poz, int frame){
        getLabel(poz, 0).changeText((CGame.juryScore1 + "").getBytes());
        getLabel(poz, 1).changeText((CGame.juryScore2 + "").getBytes());
    }
    private static void emJurySchool(int poz, int frame){
        emJuryMall(poz, frame);
    }
    private static void emJuryDinner(int poz,int frame){
        getColorRect(poz, 0).color1 = 0xa30000;//fill color
        emJuryMall(poz, frame);
    }
    private static void emJuryParty(int poz, int frame){
        emJuryMall(poz, frame);
    }
    /**
     * Labels 0 to 4 are reset to font 4 and lose their key events, then filled with the total
     * score, the status text and the spending points. Color rect 1 becomes a bar whose height
     * follows the score. In QUEST_STATUS the current destination's score is added unless
     * CFlags.isScoreFinished is set.
     */
    private static void emStatus(int poz, int frame){
        for (int i = 0; i < 5; i++){//reseting labels
            CLabel cl = getLabel(poz, i);
            CEvents.removeControlFromEvent(cl, IEvents.KEY_UP);//remove key events
            CEvents.removeControlFromEvent(cl, IEvents.KEY_DOWN);//remove key events
            cl.font = 4;
        }
        getLabel(poz, 0).changeText(28);
        CLabel ctr = getLabel(poz, 1);
        CWindowManager.makeStar(ctr);
        ctr.changeText((CGame.totalScore + "").getBytes());
        getLabel(poz, 2).changeText(123 + CGame.getStatus());
        getLabel(poz, 3).changeText(27);
        ctr = getLabel(poz, 4);
        CWindowManager.makeStar(ctr);
        ctr.changeText((CGame.spendingPoints + "").getBytes());
        getColorRect(poz, 0).color1 = 0xffffff;//fill with white color
        CColorRect cr = getColorRect(poz, 1);
        cr.color1 = 0xff0000;
        cr.notifyParent((byte) 30);
        int scor = parent.currentState == IState.QUEST_STATUS ? CGame.totalScore + (!CFlags.isScoreFinished ? CGame.destinationsScore[CFlags.questDestination - 1] : 0): CGame.totalScore;
		// Roughly height * score / 113, so the bar is full at a score of 113. Example: a height of
		// 60 and a score of 56 give 113000 / 56 = 2017, then 60000 / 2017 = 29.
		int dy = (scor == 0) ? 0: (cr.bounds.bottom - cr.bounds.top) * 1000 / (113000 / scor);//bar height proportional to the score
		cr.bounds.top = cr.bounds.bottom - dy;
        cr.notifyParent((byte) 30);
    }
    /**
     * In QUEST_STATUS the six sprites of the current destination, at (questDestination - 1) * 6,
     * are starred, and pointsLevel is reset.
     */
    private static void emStatusBubles(int poz, int frame){
        if (parent.currentState == IState.QUEST_STATUS){
            CFlags.pointsLevel = 0;
            for (int i = 0; i < 6; i++) CWindowManager.makeStar(getSprite(poz, (CFlags.questDestination - 1) * 6 + i));
        }
		// Both branches of the condition give questDestination - 1, so destinations 0 to
		// questDestination - 1 are visited.
		for (int i = 0; i <= (CFlags.isScoreFinished && (parent.currentState == IState.QUEST_STATUS) ? CFlags.questDestination - 1 : CFlags.questDestination - 1); i++){
            // j counts down from the top entry of DEST_SCORE_LEVELS and stops at the first level
            // the destination's score reaches. Finished destinations then fill 6 - j bubble
            // sprites with alternating ids. The current destination instead stores 6 - j in
            // pointsLevel. Example with six levels: a score below entries 5 and 4 but not below
            // entry 3 stops at j = 2 and fills 4 bubbles.
            for (int j = 0; j < IGame.DEST_SCORE_LEVELS.length; j++){
                if (CGame.destinationsScore[i] < IGame.DEST_SCORE_LEVELS[IGame.DEST_SCORE_LEVELS.length - 1 - j]) continue;
                else{//draw point bubles
                    if (i < (CFlags.isScoreFinished ? CFlags.questDestination : CFlags.questDestination - 1)){//before current destination -> all or appropriate bubles
                        int starpoz = i * 6;
                        for (int k = 0; k < 6 - j; k++){
                            int replaceStar = (k % 2 == 0) ? 0x3000e : 0x6000e;
                            getSprite(poz, k + starpoz).changeSprite(replaceStar);
                        }
                    } else CFlags.pointsLevel = 6 - j;
                    break;
                }
            }
        }
    }
    /**
     * Hides sprites from index 4 down to index status. Status 0 hides all five, and status 5 hides
     * none.
     */
    private static void emStatusStars(int poz, int frame){
        int status = CGame.getStatus();
        for (int i = 4; i >= status;i--)//last variant of status is 0 (removes all stars)
            getSprite(poz, i).setVisible(false);
    }
    /**
     * On the last frame a random comment is picked by result: ids 91 or 92 for a perfect outfit,
     * 93 to 97 for a buffer score of at least 14, 98 to 102 (to 103 at destination 4) for at least
     * 7, and otherwise 104 to 110. "%" becomes the girl's name and "#" the destination's text,
     * starting at 111. The popup then pauses and turns backward.
     */
    private static void emPopupSmallLeft(int poz, int frame){
         if (frame == maxFrames[poz] - 1){
             CLabel textControl = getLabel(poz, 0);
             byte[] text = null;
             // The random value is not masked here, but a negative remainder is nonzero and still
             // picks 92. The other branches mask with 0xff, so their remainders are never
             // negative.
             if (CGame.hasPerfectOutfit) text = CResManager.getTextBytes(CAMARandom.getNextInt() % 2 == 0 ? 91 : 92);//perfect level
             else if (CGame.bufferScore >= 14) text = CResManager.getTextBytes(93 + (CAMARandom.getNextInt() & 0xff) % 5);//high level
             else if (CGame.bufferScore >= 7) text = CResManager.getTextBytes(98 + (CAMARandom.getNextInt() & 0xff) % ((CFlags.questDestination == 4 ? 103 : 102) - 98 + 1));//mid level
             else text = CResManager.getTextBytes(104 + (CAMARandom.getNextInt() & 0xff) % 7);//low level
             text = CLabel.replaceString(text, "%".getBytes(), CResManager.getTextBytes(IConstants.GIRLS_NAMES[CGirl.theGirl.getItemID(0)]));
             text = CLabel.replaceString(text, "#".getBytes(), CResManager.getTextBytes(111 + CFlags.questDestination - 1));
             textControl.changeText(text);
             textControl.centerVertically();
             CWindowManager.makeStar(textControl);
             for (int i = 0; i < CWindowManager.tops[poz]; i++){
                if ((CWindowManager.aniList[poz][i].type == 3) && (((CSprite)CWindowManager.aniList[poz][i]).imgIndex == 23))
                   CWindowManager.makeStar(CWindowManager.aniList[poz][i]);
             }
            int ani = aniIndexes[poz];
            CWindowManager.getStar(ani, 1).setVisible(((CLabel)CWindowManager.getStar(ani, 0)).upArrow);
            CWindowManager.getStar(ani, 2).setVisible(((CLabel)CWindowManager.getStar(ani, 0)).downArrow);
            pauseAnimation(poz, true);
            reverseAnimation(poz, true);
        }
    }
    /**
     * Same flow as emPopupSmallLeft, with the text picked by hairType: 121, a random id from 115
     * to 119, 120 at destination 4, or otherwise 122.
     */
    private static void emPopupSmallRight(int poz,int frame) {
        if (frame == maxFrames[poz] - 1){
             CLabel textControl = getLabel(poz, 0);
             byte[] text = null;
             if (CGame.hairType == 0) text = CResManager.getTextBytes(121);
             else if (CGame.hairType == 1) text = CResManager.getTextBytes(115 + (CAMARandom.getNextInt() & 0xff) % 5);
             else if (CFlags.questDestination == 4) text = CResManager.getTextBytes(120);
             else text = CResManager.getTextBytes(122);
             text = CLabel.replaceString(text, "%".getBytes(), CResManager.getTextBytes(IConstants.GIRLS_NAMES[CGirl.theGirl.getItemID(0)]));
             text = CLabel.replaceString(text, "#".getBytes(), CResManager.getTextBytes(111 + CFlags.questDestination - 1));
             textControl.changeText(text);
             textControl.centerVertically();
             CWindowManager.makeStar(textControl);
             for (int i = 0; i < CWindowManager.tops[poz]; i++){
                if ((CWindowManager.aniList[poz][i].type == 3) && (((CSprite)CWindowManager.aniList[poz][i]).imgIndex == 23))
                   CWindowManager.makeStar(CWindowManager.aniList[poz][i]);
             }
            int ani = aniIndexes[poz];
            CWindowManager.getStar(ani, 1).setVisible(((CLabel)CWindowManager.getStar(ani, 0)).upArrow);
            CWindowManager.getStar(ani, 2).setVisible(((CLabel)CWindowManager.getStar(ani, 0)).downArrow);
            pauseAnimation(poz, true);
            reverseAnimation(poz, true);
        }
    }
    /**
     * From frame 8 on, the item placeholder matching 0x10034 is replaced by the next shop item and
     * its price is shown. Frame 9 pauses and stars the item, the price label and the points label,
     * in that order, which endShopBuy reads back as stars 0, 1 and 2 of animation 44.
     */
    private static void emShop(int poz, int frame){
        CSprite cs = null;
        if (frame >= 8){
            CLabel price = getLabel(poz, 0);
            cs = findSpriteinAni(poz, 0x10034);
            CGame.crtShopItem = -1;//reinit next item
            CWindowManager.replaceInAni(cs, CGame.getShopNextItem(true), true);
            price.changeText((CGame.getShopItemPrice() + "").getBytes());
        }
        if (frame == 9){//blocks at the end
            pauseAnimation(poz, true);
            getLabel(poz, 1).changeText(("Punkte: " + CGame.spendingPoints).getBytes());
            CWindowManager.makeStar(cs);
            CWindowManager.makeStar(getLabel(poz, 0));
            CWindowManager.makeStar(getLabel(poz, 1));
        }
    }
    /**
     * Runs when the buy animation (id 45) ends: that animation, the last slot, is removed. The
     * price is read before setItemAvailable and before the next item is chosen, so the bought
     * item's price is the one deducted.
     */
    private static void endShopBuy(int poz, int frame){
        removeLastAnimations(1);
        CSprite cs = (CSprite)CWindowManager.getStar(44,0);
        CLabel price = (CLabel)CWindowManager.getStar(44,1);
        CLabel points = (CLabel)CWindowManager.getStar(44,2);
        CGame.spendingPoints -= CGame.getShopItemPrice();
        CGame.setItemAvailable();
        CWindowManager.replaceInAni(cs, CGame.getShopNextItem(true), true);
        price.changeText((CGame.getShopItemPrice() + "").getBytes());
        points.changeText(("Punkte: " + CGame.spendingPoints).getBytes());
        CWindowManager.setBlockKeys(false);
    }

    /**
     * Pauses on frames 2, 4 and 7 and resumes on frames 1, 3 and 5. Frame 7 starts the buy
     * animation, whose end runs endShopBuy.
     */
    private static void emShopSelect(int poz, int frame){
        if ((frame == 2) || (frame == 4) || (frame == 7)) pauseAnimation(poz, true);
        if ((frame == 1) || (frame == 3) || (frame == 5)) pauseAnimation(poz, false);
        if (frame == 7) startAnimation((byte) 45);
    }
	/**
	 * The label's bounds are set from the text's width and font height before changeText and
	 * center run. The color rect then copies those bounds and grows by 5 on each axis.
	 */
	private static void emNoLoading(int poz,int frame){
        CLabel text = getLabel(poz, 0);
        text.bounds = new CRect(0, 0, CFontManager.getStringLength(CResManager.getTextBytes(55), text.font), CFontManager.getFontHeight(text.font));//hackish: because initialy not initialized text bounds
        text.changeText(55);
        text.center();
        CColorRect rect = getColorRect(poz, 0);
        rect.color1 = 0x80ff88bb;
        rect.bounds.copy(text.bounds);
        rect.bounds.zoom(5, 5);
    }
    /**
     * Pauses on frame 0. Shows text 16 + adviserDestination and swaps the sprite matching 0x10023
     * for a variant chosen by destination, one for frame 0 and one for any other frame.
     * Destinations outside 1 to 4 leave the sprite as it is.
     */
    private static void emAdviserSelect(int poz, int frame){
        if (frame == 0) pauseAnimation(poz, true);
        getColorRect(poz, 0).color1 = 0;
        getLabel(poz, 0).changeText(16 + CFlags.adviserDestination);
        CSprite s = findSpriteinAni(poz, 0x10023);
        switch (CFlags.adviserDestination){
            case 1 : s.changeSprite(frame == 0 ? 0x10023 : 0x20023);break;
            case 2 : s.changeSprite(frame == 0 ? 0x50023 : 0x60023);break;
            case 3 : s.changeSprite(frame == 0 ? 0x30023 : 0x40023);break;
            case 4 : s.changeSprite(frame == 0 ? 0x90023 : 0xA0023);break;
        }
    }
	/**
	 * Stars every label and removes its key events. With 10 or more labels, the two sprites
	 * matching 0x20019 and 0x30019 are hidden.
	 */
	private static void emAdviserSave(int poz,int frame){
        getColorRect(poz, 0).color1 = 0;
        int labelsNumber = 0;
        for (int i = 0; i < CWindowManager.tops[poz]; i++){
			if (CWindowManager.aniList[poz][i].type == 5){
                CWindowManager.makeStar(CWindowManager.aniList[poz][i]);
                CEvents.removeControlFromEvent(CWindowManager.aniList[poz][i], IEvents.KEY_UP);//remove key events
                CEvents.removeControlFromEvent(CWindowManager.aniList[poz][i], IEvents.KEY_DOWN);//remove key events
                labelsNumber++;
            }          
        }
        if (labelsNumber >= 10){//bullets or arrows
            findSpriteinAni(poz, 0x20019).setVisible(false);
            findSpriteinAni(poz, 0x30019).setVisible(false);
        }
    }
    /**
     * Centers sprite 0 on the quick menu's sprite matching 0xD, so the quick menu (id 34) has to
     * be running.
     */
    private static void emSoundsQuickMenu(int poz,int frame){
        CSprite back = findSpriteinAni(getPoz(34), 0xD);
        getSprite(poz, 0).centerHorizontally(back.bounds, false);
        getSprite(poz, 0).centerVertically(back.bounds, false);
    }
    /**
     * Shows text 21 + questDestination and keeps the label out of key events.
     */
    private static void emQuestName(int poz, int frame){
        CLabel cl = getLabel(poz, 0);
        cl.changeText(21 + CFlags.questDestination);
        CEvents.removeControlFromEvent(cl, IEvents.KEY_UP);//remove key events
        CEvents.removeControlFromEvent(cl, IEvents.KEY_DOWN);//remove key events
    }
    /**
     * Labels 0 to 4 hold names, 5 to 9 scores, and 10 to 14 rank numbers. Slots count as filled
     * until the first entry whose rmsFamous is -1, and empty slots show text 48. Names are padded
     * with '.' to the label's width. In a quest the total score is inserted first, and its
     * position is stored in newFamousPos, or -1.
     */
    private static void emHallOfFame(int poz, int frame){
       getColorRect(poz, 0).color1 = 0;
       if (CFlags.isInQuest) CFlags.newFamousPos = CGame.insertNewFamous(CGame.totalScore);
       else CFlags.newFamousPos = -1;
       int namesNb;
       for (namesNb = 0; (namesNb < 5) && (CRMSManager.rmsFamous[namesNb][0] != -1); namesNb++);//verify how many slot names are filled
       for (int i = 0; i < 5; i++){
            CLabel cl = getLabel(poz, i);
            CEvents.removeControlFromEvent(cl, IEvents.KEY_UP);//remove key events
            CEvents.removeControlFromEvent(cl, IEvents.KEY_DOWN);//remove key events
            byte[] name = i < namesNb ? CRMSManager.getFamousName(i) : CResManager.getTextBytes(48);
            cl.changeText(CGame.fillStringWithChar(name, cl.font, cl.bounds.getWidth(), '.'));
            cl = getLabel(poz, i + 5);
             CEvents.removeControlFromEvent(cl, IEvents.KEY_UP);//remove key events
            CEvents.removeControlFromEvent(cl, IEvents.KEY_DOWN);//remove key events
            cl.changeText((CRMSManager.getFamousScore(i) + "").getBytes());
            cl = getLabel(poz, i + 10);
            CEvents.removeControlFromEvent(cl, IEvents.KEY_UP);//remove key events
            CEvents.removeControlFromEvent(cl, IEvents.KEY_DOWN);//remove key events
            cl.changeText(((i + 1) + ".").getBytes());
        }
        // The new entry's name label is hidden, and a focused edit box takes its bounds. Edit mode
        // is switched on and navigation off. Example: position 2 hides label 2 and refreshes score
        // label 7.
        if (CFlags.newFamousPos != -1){
            CControl label = getLabel(poz, CFlags.newFamousPos);
            CWindowManager.makeStar(label);
            label.setVisible(false);
            CEditBox edit = new CEditBox(label.bounds,(byte) 4,8,5,true,(byte) 0);
            CEvents.removeControlFromEvent(edit, IEvents.KEY_UP);//remove key events
            CEvents.removeControlFromEvent(edit, IEvents.KEY_DOWN);//remove key events
            edit.setFocus(true);
            CWindowManager.addExtraControl(edit);
            CFlags.isInEditMode = true;
            CWindowManager.navigate = false;
            getLabel(poz, CFlags.newFamousPos + 5).changeText((CRMSManager.getFamousScore(CFlags.newFamousPos) + "").getBytes());
        }
    }
    /**
     * Label 0 shows points in the first sniper and unhit targets in the second. Label 1 shows the
     * time.
     */
    private static void emSniperBkg(int poz,int frame){
        CWindowManager.makeStar(getLabel(poz, 0));
        if (CFlags.isInFirstSniper) getLabel(poz, 0).changeText((CGame.sniperPoints + "").getBytes());
        else getLabel(poz, 0).changeText((CGame.unhitTargets + "").getBytes());
        CWindowManager.makeStar(getLabel(poz, 1));
        getLabel(poz, 1).changeText((CGame.sniperTime + "").getBytes());
    }
    /**
     * On frame 0 the target bands are updated: new targets and a bonus in the first sniper. In the
     * second sniper, targets are added and shifted while sniperFrameCount is below 7. At 7 the
     * arrays are pointed back at the initial arrays, and otherwise they are only shifted. On every
     * frame the band sprites are redrawn from the arrays.
     */
    private static void emSniperBand(int poz, int frame){
        if (frame == 0){
            if (CFlags.isInFirstSniper) {//new level targets
                CGame.sniper1AddTgsGradually(CGame.sniperTargetsUp, false);
                CGame.sniper1AddTgsGradually(CGame.sniperTargetsDown, true);
                CGame.sniperAddBonus();
            } else{
                if (CFlags.sniperFrameCount < 7){//first cycle
                    CGame.sniper2AddTgsGradually(CGame.sniper2TargetsUp, false);
                    CGame.sniper2AddTgsGradually(CGame.sniper2TargetsDown, true);
                    CGame.sniper2ShiftTargets(CGame.sniper2InitialTargetsUp, false);
                    CGame.sniper2ShiftTargets(CGame.sniper2InitialTargetsDown, true);
                    CFlags.sniperFrameCount++;
                } else if (CFlags.sniperFrameCount == 7){//first cycle ended, call for rebackup with a new level
                    CGame.sniper2TargetsUp = CGame.sniper2InitialTargetsUp;
                    CGame.sniper2TargetsDown = CGame.sniper2InitialTargetsDown;
                    CGame.sniper2ShiftTargets(CGame.sniper2TargetsUp, false);
                    CGame.sniper2ShiftTargets(CGame.sniper2TargetsDown, true);
                } else{//normal cycle
                    CGame.sniper2ShiftTargets(CGame.sniper2TargetsUp, false);
                    CGame.sniper2ShiftTargets(CGame.sniper2TargetsDown, true);
                }
            }
        }
        sniperChangeSprites(poz, CFlags.isInFirstSniper ? CGame.sniperTargetsUp : CGame.sniper2TargetsUp, CFlags.isInFirstSniper ? CGame.sniperTargetsDown : CGame.sniper2TargetsDown);
    }
    /**
     * Frame 0 picks a random bullet type; a negative remainder gives -1 and so 0x2006b. Frame 1
     * pauses and changes the band items, and in the second sniper, once every target is hit, it
     * shows a result popup. Frames 3 and 4 test the bullet against the down band and the up band.
     * A miss on the up band jumps the shot to frame 5.
     */
    private static void emSniperShot(int poz, int frame){
        switch(frame){
            case  0 :{//choose bullet
                        int r = CAMARandom.getNextInt()% 2;
                        CGame.sniperBullet = r == 0 ? 0x3006b : 0x2006b;
                        break;
                     }
            case  1 : {
                        if ((!CFlags.isInFirstSniper) && (CGame.unhitTargets == 0) && (CFlags.sniperFrameCount != 0)){//level completed in second sniper
                            int highScore = CGame.getLevelScore(CGame.sniper2Level, false);
                            // A time is stored only when it does not exceed the stored record, or
                            // when no record exists (stored value 0), so lower times count as
                            // better.
                            if ((CGame.sniperTime > highScore) && (highScore != 0)) parent.transitPopup((byte) 34);
                            else{//only show text if new score
                                if (CGame.sniper2Level == 2) parent.transitPopup((byte) 28);
                                else parent.transitPopup((byte) 27);
                                CGame.setLevelScore(CGame.sniper2Level, false, CGame.sniperTime);//update time
                                CRMSManager.saveRecords();
                            }
                        }
                        pauseAnimation(poz, true);                        
                        CGame.changeItems(CFlags.isInFirstSniper ? CGame.sniperTargetsDown : CGame.sniper2TargetsDown);
                        CGame.changeItems(CFlags.isInFirstSniper ? CGame.sniperTargetsUp : CGame.sniper2TargetsUp);
                        break;
				}
            case  3 : {
                          extModSniper(CFlags.isInFirstSniper ? CGame.sniperTargetsDown : CGame.sniper2TargetsDown, poz, true);
                          break;
					  }
            case  4 : {
						  boolean jumpOver = (CFlags.isInFirstSniper ? extModSniper(CGame.sniperTargetsUp, poz, false) : extModSniper(CGame.sniper2TargetsUp, poz, false));
						  if (jumpOver) instantJumpTo(60, 5);
						  break;
					  }
            default : ;
        }
        // Sprite 1 shows the bullet, and the 0x2006b bullet is drawn with sprite 0x4006b.
        if (CGame.sniperBullet == 0x2006b) getSprite(poz, 1).changeSprite(0x4006b);
    }
    private static void endEndScreen(int poz, int frame){
        startAnimation((byte) 56);
    }
    // returns true if band went thru bullet
    public static boolean extModSniper(int[] band,int poz,boolean down){//called each time a bullet changes a position and also on bullet changes
        // Returns true when no target lined up with the bullet. The band animation (id 59) is read
        // through getSpriteOfAni because the type lists describe the shot animation being built.
        // Up-band entry i is band sprite i + 2, and down-band entry i is sprite 15 - i. A hit
        // needs at most 15 pixels between the left edges. Example: bullet at 100 and target at 112
        // differ by 12, which is a hit.
        int bandPoz = getPoz(59);
        for (int i = 0; i < 7; i++){
            if (band[i] == -1) continue;//empty target
			if (band[i] == 0x1006c) continue;
			if (band[i] == 0x4006b) continue;
            if ((band[i] != CGame.sniperBullet) && ((band[i] == 0x3006b) || (band[i] == 0x2006b))) continue;//different type of bullet
            int indexInBand = down ? 15 - i : i + 2;
            int x1 = getSprite(poz, 1).bounds.left;//bullet x
            int x2 = getSpriteOfAni(bandPoz, indexInBand).bounds.left;//target x
            if (CAMARandom.abs(x1 - x2) <= 15){
                if (CFlags.isInFirstSniper){//first sniper part, do adjustments
                    // In the first sniper, bullet-type targets give 1 point and all others give 3.
                    // In the second, the unhit count drops by one.
                    int p = ((band[i] == 0x3006b) || (band[i] == 0x2006b)) ? 1 : 3;
                    CGame.sniperPoints += p;
                    ((CLabel)CWindowManager.getStar(58, 0)).changeText((CGame.sniperPoints + "").getBytes());
                } else{//second sniper
					CGame.unhitTargets--;
					((CLabel)CWindowManager.getStar(58, 0)).changeText((CGame.unhitTargets + "").getBytes());
                }
				// While play continues, that is, time left in the first sniper or targets left in
				// the second, a hit target becomes a new value. Otherwise only the two bullet
				// types change.
				if ((CFlags.isInFirstSniper && (CGame.sniperTime != 0)) || (!CFlags.isInFirstSniper && (CGame.unhitTargets != 0))){
					if (band[i] == 0x3006b) band[i] = 0x3006a;
					else if (band[i] == 0x2006b) band[i] = 0x1006a;
					else band[i] = 0x2006a;
				}
                else{
					if (band[i] == 0x3006b) band[i] = 0x1006c;
					else if (band[i] == 0x2006b) band[i] = 0x4006b;
				}
                getSpriteOfAni(bandPoz, indexInBand).changeSprite(band[i]);//set needed sprite
				// The shot restarts from frame 0 at once, which also runs emSniperShot for that
				// frame.
				instantJumpTo(60, 0);
                return false;
            }
        }
		return true;
    }
	/**
	 * Uses getSprite, so it must run from a hook of the band animation while its type lists are
	 * current. Up entries map to sprites 2 to 8 and down entries to sprites 15 down to 9, and -1
	 * hides the sprite.
	 */
	public static void sniperChangeSprites(int poz, int[] tgUp, int[] tgDown){
        for (int i = 0; i < 7; i++){
            if (tgUp[i] == -1) getSprite(poz, i + 2).setVisible(false);
            else getSprite(poz, i + 2).changeSprite(tgUp[i]);
            if (tgDown[i] == -1) getSprite(poz, 15 -i).setVisible(false);
            else getSprite(poz, 15 -i).changeSprite(tgDown[i]);
        }
    }
    /**
     * Each sprite matching imgIndex 0x2B is replaced, in row order, by the next entry of
     * endScreenGirls placed at the sprite's position.
     */
    private static void emEndScreen(int poz, int frame){
        getColorRect(poz, 0).color1 = 0xa30000;//fill color
		int t = 0;
		for (int i = 0; i < CWindowManager.tops[poz]; i++){
            if ((CWindowManager.aniList[poz][i].type != 3) || (((CSprite)CWindowManager.aniList[poz][i]).imgIndex != 0x2B))
                  continue;
		    parent.endScreenGirls[t].moveTo(CWindowManager.aniList[poz][i].bounds.left, CWindowManager.aniList[poz][i].bounds.top);
			CWindowManager.replaceInAni(CWindowManager.aniList[poz][i], parent.endScreenGirls[t++], true);//replace placholders with girls
		}
    }
    /**
     * On the last frame the puzzle time is shown, and when it is above 10 a 4000 timer with event
     * 65 starts. The animation pauses on its first and last frames.
     */
    private static void emPuzzleTimer(int poz, int frame){
        if (frame == maxFrames[poz] - 1){
            CWindowManager.makeStar(getLabel(poz, 0));
            getLabel(poz, 0).changeText(CGame.timeToString(CGame.puzzleTime));
            if (CGame.puzzleTime > 10) CTimers.startTimer(CTimers.newTimer(4000, 65, false));//fires after 4 seconds
        }
        if ((frame ==0) || (frame == maxFrames[poz] - 1)) pauseAnimation(poz, true);
    }
    /**
     * Reads stars 0 to 2 of the minigame select animation (id 65). On frame 0 these are sprites 1
     * and 2, shown by sniper choice. On frames 1 and 2 emMinigameSelect stars color rects 2 and 3
     * and then label 2 first, so stars 0 and 1 are rects and star 2 is a label. Levels 0, 1 and 2
     * colour 0, 1 or 2 rects red and show texts 50, 51 or 52, and any other level changes nothing.
     */
    public static void updateMinigameSelect(int frame){//frame from where update is called
		switch (frame){
			case 0 : CWindowManager.getStar(65,0).setVisible(CFlags.isInFirstSniper);
                     CWindowManager.getStar(65,1).setVisible(!CFlags.isInFirstSniper);break;
			case 1 : ;
			case 2 : {
                        int level = 0;
                        if (!CFlags.isPuzzleSelected){
                            if (CFlags.isInFirstSniper) level = CGame.sniper1Level;
                            else level = CGame.sniper2Level;
                        }else level = CGame.puzzleLevel;
                        switch(level){
                            case 0 : ((CColorRect)CWindowManager.getStar(65,0)).setColor(0xcacaca);
                                     ((CColorRect)CWindowManager.getStar(65,1)).setColor(0xcacaca);
                                     ((CLabel)CWindowManager.getStar(65,2)).changeText(50);break;
                            case 1 : ((CColorRect)CWindowManager.getStar(65,0)).setColor(0xff0000);
                                     ((CColorRect)CWindowManager.getStar(65,1)).setColor(0xcacaca);
                                     ((CLabel)CWindowManager.getStar(65,2)).changeText(51);break;
                            case 2 : ((CColorRect)CWindowManager.getStar(65,0)).setColor(0xff0000);
                                     ((CColorRect)CWindowManager.getStar(65,1)).setColor(0xff0000);
                                     ((CLabel)CWindowManager.getStar(65,2)).changeText(52);break;
                        }
		}
    }
	}
    /**
     * Clears fill colour 0 and pauses on every frame. Frame 0 shows the game choice. Frames 1 and
     * 2 show level details, with texts that depend on whether the puzzle is selected, and refresh
     * the level display after starring.
     */
    private static void emMinigameSelect(int poz, int frame){
        getColorRect(poz, 0).color1 = 0;
        pauseAnimation(poz, true);
        if (frame == 0){
            CLabel cl = getLabel(poz, 0);
            cl.changeText(46);
            CEvents.removeControlFromEvent(cl, IEvents.KEY_UP);//remove key events
            CEvents.removeControlFromEvent(cl, IEvents.KEY_DOWN);//remove key events
            cl = getLabel(poz, 1);
            cl.changeText(47);
            CEvents.removeControlFromEvent(cl, IEvents.KEY_UP);//remove key events
            CEvents.removeControlFromEvent(cl, IEvents.KEY_DOWN);//remove key events
            CWindowManager.makeStar(getSprite(poz, 1));
            CWindowManager.makeStar(getSprite(poz, 2));
			updateMinigameSelect(frame);
        }
        if (frame == 1){
            CLabel cl = getLabel(poz, 0);
            cl.changeText(CFlags.isPuzzleSelected ? 15 : 46);
            CEvents.removeControlFromEvent(cl, IEvents.KEY_UP);//remove key events
            CEvents.removeControlFromEvent(cl, IEvents.KEY_DOWN);//remove key events
            int txte = CFlags.isPuzzleSelected ? 80 : 135;
            cl = getLabel(poz, 1);
            cl.changeText(txte);
            getColorRect(poz, 1).color1 = 0xff0000;
            getColorRect(poz, 2).color1 = 0xcacaca;
            getColorRect(poz, 3).color1 = 0xcacaca;
            CWindowManager.makeStar(getColorRect(poz, 2));
            CWindowManager.makeStar(getColorRect(poz, 3));
            cl = getLabel(poz, 2);
            CWindowManager.makeStar(cl);
            CEvents.removeControlFromEvent(cl, IEvents.KEY_UP);//remove key events
            CEvents.removeControlFromEvent(cl, IEvents.KEY_DOWN);//remove key events
			updateMinigameSelect(frame);
            CWindowManager.makeStar(getLabel(poz, 1));
            CWindowManager.makeStar(getSprite(poz, 1));
            CWindowManager.makeStar(getSprite(poz, 2));
            CWindowManager.makeStar(getSprite(poz, 3));
            CWindowManager.makeStar(getSprite(poz, 4));
            parent.updateMinigameArrows();
        }
        if (frame == 2){
            CLabel cl = getLabel(poz, 0);
            cl.changeText(47);
            CEvents.removeControlFromEvent(cl, IEvents.KEY_UP);//remove key events
            CEvents.removeControlFromEvent(cl, IEvents.KEY_DOWN);//remove key events
            cl = getLabel(poz, 1);
            cl.changeText(136);
            getColorRect(poz, 1).color1 = 0xff0000;
            getColorRect(poz, 2).color1 = 0xcacaca;
            getColorRect(poz, 3).color1 = 0xcacaca;
            CWindowManager.makeStar(getColorRect(poz, 2));
            CWindowManager.makeStar(getColorRect(poz, 3));
            cl = getLabel(poz, 2);
            CWindowManager.makeStar(cl);
            CEvents.removeControlFromEvent(cl, IEvents.KEY_UP);//remove key events
            CEvents.removeControlFromEvent(cl, IEvents.KEY_DOWN);//remove key events
            CWindowManager.makeStar(getLabel(poz, 1));
            CWindowManager.makeStar(getSprite(poz, 1));
            CWindowManager.makeStar(getSprite(poz, 2));
            CWindowManager.makeStar(getSprite(poz, 3));
            CWindowManager.makeStar(getSprite(poz, 4));
            parent.updateMinigameArrows();
			updateMinigameSelect(frame);
        }
    }
    private static void emDifficulty(int poz, int frame){
        pauseAnimation(poz, true);
    }
    /**
     * Frame 3 shows the hint only while the main menu (id 0) is paused, then pauses. The last
     * frame pauses and sets the frame to 0 so the tooltip can play again. Frame 0 also pauses.
     */
    private static void emMenuTooltip(int poz, int frame){
        if ((frame == 3) && isPaused((byte)0)){
            pauseAnimation(poz, true);
            CLabel text = getLabel(poz, 0);
            text.changeText(IConstants.MENU[CFlags.menu][CFlags.menuIDX][IConstants.MENU_HINT]);
            text.centerVertically();
            CEvents.removeControlFromEvent(text, IEvents.KEY_UP);//remove key events
            CEvents.removeControlFromEvent(text, IEvents.KEY_DOWN);//remove key events
        }else if (frame == maxFrames[poz] - 1){//put tooltip on pause and reset it
            pauseAnimation(poz, true);
            currentFrames[poz] = 0;//make animation return to 0
        }else if (frame == 0) pauseAnimation(poz, true);
    }
	/**
	 * Sets the fill colour of color rect 0.
	 */
	private static void emCategory(int poz, int frame){
		getColorRect(poz, 0).color1 = 0x7c043c;
	}
	/**
	 * Shows the current IGA item's text and sprite. With a single item, the two sprites matching
	 * 0x1002a and 0x2002a are hidden. The sprites matching 0x20019 and 0x30019 follow the label's
	 * upArrow and downArrow flags.
	 */
	private static void emIga(int poz, int frame){
		CLabel text = getLabel(poz, 0);
		text.changeText(parent.IGA_ITEMS[CFlags.igaCurrentItem][1]);
		CWindowManager.makeStar(text);
		CSprite sprite = (CSprite) findSpriteinAni(poz, 0x79);
		sprite.changeSprite(parent.IGA_ITEMS[CFlags.igaCurrentItem][0]);
		if (parent.IGA_ITEMS.length == 1)//only one ad
			{
			findSpriteinAni(poz, 0x1002a).setVisible(false);
			findSpriteinAni(poz, 0x2002a).setVisible(false);
			}
		CSprite ar = findSpriteinAni(poz, 0x20019);
        ar.setVisible(text.upArrow);
        CWindowManager.makeStar(ar);
        ar = findSpriteinAni(poz, 0x30019);
        ar.setVisible(text.downArrow);
        CWindowManager.makeStar(ar);
		getColorRect(poz, 0).color1 = 0xa30000;//fill color
	}
	private static void emGetMore(int poz, int frame){
	}
}
