/*
 * Runs the game canvas: it keeps the controls of each animation slot and of a separate extra list,
 * collects dirty rectangles, paints them in layer order and turns key presses into queued events.
 * Controls are registered with addTo or addExtraControl, which tell each control its index and
 * slot, and removeFromAni keeps indices, depths and star lists dense when one leaves. addNotify
 * merges each dirty rectangle into the static stack NSTACK, which _paint reads through willPaint
 * and getRect and empties with clearNotify after a frame. Key callbacks post events to CEvents,
 * and processEvents later hands them to the controls registered for each event. hideNotify and
 * showNotify stop and resume sound and time-keeping while the application is hidden.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * getInstance lazily creates and caches one instance, while the state lives in static fields that
 * other classes reach directly.
 */
public final class CWindowManager extends GameCanvas {

  static CWindowManager instance;
  static boolean processFocus = true;

  /**
   * Controls of each animation slot, indexed by slot and then by indexInWindow; tops[slot] is how
   * many entries are in use.
   */
  static CControl[][] aniList;
  /**
   * For each slot, the indexInWindow values of controls marked as stars, with starTop[slot] as
   * their count.
   */
  static byte [][] star;
  static int [] starTop;
  static int[] tops;

  /**
   * Controls outside any animation; they are registered with slot -1 and painted in the layer
   * named by zExtraList: BOTTOM_LAYER, an animation slot number, or TOP_LAYER.
   */
  static CControl[] extraList;
  static int extraTop;
  public static int zExtraList = IConstants.TOP_LAYER;
  public static int oldzExtraList;

  public static CRect visor;
  public static int [][] scrollArrows;

  public static final int UP_ARROW   = 0;
  public static final int DOWN_ARROW = 1;

  /** Timpul pe care s-a stat in afara aplicatiei
   */
  static long timeOutOfApp;
  /**
   * Time of the last waitO return; it starts at zero, so the first waitO call does not wait.
   */
  private static long updateTime;

  /** pauza creata de apel
   */
  static volatile boolean paused = true;

  /** Eveniment de la tastaturile in sens de navigare
   */
  static boolean navigate = true;

  /** Imi spune daca am ceva de reafisat pe display
   */
  public static boolean needsRepaint = false;
  /**
   * While true, _paint consumes the repaint request but draws nothing.
   */
  public static boolean blockPaint=false;

  public static CSoftKeyBar softKeyBar;

  public static boolean blankBar;

  /**
   * Stays true until the first showNotify, which then only unpauses.
   */
  public static boolean firstShow = true;

  /* stiva contine pentru fiecare element urmatorii parametri de imagine:
   * low_x, low_y, max_x, max_y
   * ani, z
   */
  private final static int NSTACK_CAPACITY = 150;
  /**
   * Each dirty rectangle takes six shorts: left, top, right, bottom, animation and depth; slot 0
   * holds the count, so 150 cells need 150*6+1 = 901 entries and cell n starts at 1 + 6*n.
   */
  private final static int NCELL_SIZE = 6;
  private final static int NSTACK_SIZE = NSTACK_CAPACITY * NCELL_SIZE + 1;
  private final static short [] NSTACK = new short[NSTACK_SIZE];
  /**
   * While true, addNotify ignores every new rectangle.
   */
  public static boolean blockNotify = false;

  static int max = 0;
  static final int MAX_SOFT_BUTTONS_NUMBER = 3;

  /**
   * The two-argument form records nothing and leaves needsRepaint unchanged.
   */
  public static void addNotify(CRect notify, short ani){}

  /**Adauga in stiva un rectangle. Incearca sa faca o optimizare pe stiva.
   * <p>
   * Tine cont de animatia maxima a rectangle-ului.
   * @param notify CRect
   */
  public static void addNotify(CRect notify, short ani, short z){
    // Nothing is recorded when the stack already holds NSTACK_CAPACITY rectangles or blockNotify
    // is set; this guard and the early returns below all skip setting needsRepaint.
    if ((NSTACK[0]<NSTACK_CAPACITY)&&(!blockNotify)){
      // Set when notify encloses a stored rectangle; that cell then takes notify's bounds and
      // notify is not appended again at the end.
      boolean full = false;

      // The count is read once, so pieces appended during the loop are not compared with notify
      // again.
      int rect_nr = NSTACK[0];
      int intern = 0;
      // When a stored rectangle is split, l01..my01 is the piece that replaces its cell and
      // l02..my02 a second piece appended to the stack; together they cover the stored rectangle
      // minus notify.
      int l01=0;
      int mx01=0;
      int ly01=0;
      int my01=0;
      int l02=0;
      int mx02=0;
      int ly02=0;
      int my02=0;

      for (int i = 0; i < rect_nr; i++) {
        intern = 1 + i * NCELL_SIZE;
        int lx = NSTACK[intern];
        int ly = NSTACK[intern + 1];
        int mx = NSTACK[intern + 2];
        int my = NSTACK[intern + 3];
        // An identical rectangle only raises the stored animation and depth to the larger values
        // and ends the call.
        if ((lx==notify.left)&&(ly==notify.top)&&(mx==notify.right)&&(my==notify.bottom)){
          if (NSTACK[intern+4]<ani) NSTACK[intern+4]=ani;
          if (NSTACK[intern+5]<z) NSTACK[intern+5]=z;
          return;
        }

        //Fac operatia de notificare
        boolean member1Notify = false;
        boolean member2Notify = false;

        // On overlap the code either cuts the stored rectangle down to the parts notify does not
        // cover or clips notify to its part outside the stored one, so the union of all rectangles
        // stays the same.
        if (notify.intersect(lx, ly, mx, my)) {

          if (notify.left < lx) {

            /* Cazurile care tin cont de pozitia relativa intre notify si
             elementul din stiva, cand notify.left < lx */
            if (notify.top < ly) {
              /* topleft */
              if (notify.bottom < my) {

                // Example: stored (10,10,50,50) and notify (0,0,30,30) give piece one
                // (30,10,50,30) and piece two (10,30,50,50); notify itself is appended after the
                // loop.
                if (notify.right < mx) {
                  l01 = notify.right;
                  ly01 = ly;
                  mx01 = mx;
                  my01 = notify.bottom;
                  l02 = lx;
                  ly02 = notify.bottom;
                  mx02 = mx;
                  my02 = my;
                  member1Notify = true;
                  member2Notify = true;
                }
                else {
                  l01 = lx;
                  ly01 = notify.bottom;
                  mx01 = mx;
                  my01 = my;
                  member1Notify = true;
                }
              }
              else{
                if (notify.right < mx) {
                  l01 = notify.right;
                  ly01 = ly;
                  mx01 = mx;
                  my01 = my;
                  member1Notify = true;
                }
                else{
                  //Oops!!! caz special
                  l01 = notify.left;
                  ly01 = notify.top;
                  mx01 = notify.right;
                  my01 = notify.bottom;
                  member1Notify = true;
                  // notify encloses the stored rectangle, so that cell is overwritten with
                  // notify's bounds and full stops a second copy from being appended.
                  full = true;
                }
              }
            }
            else if (notify.bottom < my) {
              /* bottomleft */
              if (notify.right < mx) {
                /*s-a putea sa nu pun nimic, sa-l modific doar  */
                notify = new CRect(notify.left,
                    notify.top, lx, notify.bottom);
              }
              else{
                l01 = lx;
                ly01 = ly;
                mx01 = mx;
                my01 = notify.top;
                l02 = lx;
                ly02 = notify.bottom;
                mx02 = mx;
                my02 = my;
                member1Notify = true;
                member2Notify = true;
              }
            }
            else {
              if (notify.right < mx) {
                l01 = lx;
                ly01 = ly;
                mx01 = mx;
                my01 = notify.top;
                l02 = notify.right;
                ly02 = notify.top;
                mx02 = mx;
                my02 = my;
                member1Notify = true;
                member2Notify = true;
              }
              else{
                l01 = lx;
                ly01 = ly;
                mx01 = mx;
                my01 = notify.top;
                member1Notify = true;
              }
            }
          }
          else {
            if (notify.top < ly) {
              /* top */
              if (notify.bottom < my) {

                if (notify.right < mx) {
                  /*s-a putea sa nu pun nimic,  sa-l modific doar  */
                  notify = new CRect(notify.left,
                      notify.top, notify.right, ly);
                }
                else{
                  l01 = lx;
                  ly01 = ly;
                  mx01 = notify.left;
                  my01 = notify.bottom;
                  l02 = lx;
                  ly02 = notify.bottom;
                  mx02 = mx;
                  my02 = my;
                  member1Notify = true;
                  member2Notify = true;
                }

              }
              else {
                if (notify.right < mx) {
                  l01 = lx;
                  ly01 = ly;
                  mx01 = notify.left;
                  my01 = my;
                  l02 = notify.right;
                  ly02 = ly;
                  mx02 = mx;
                  my02 = my;
                  member1Notify = true;
                  member2Notify = true;
                }
                else{
                  l01 = lx;
                  ly01 = ly;
                  mx01 = notify.left;
                  my01 = my;
                  member1Notify = true;
                }
              }
            }
            else {
              if (notify.bottom < my) {
                // notify lies inside the stored cell, so the call ends without raising that cell's
                // animation or depth.
                if (notify.right < mx) {
                  //deja inclus
                  return;
                }
                else{
                  // Only the part right of the stored rectangle stays new; example: stored
                  // (10,10,50,50) and notify (30,20,70,40) give notify (50,20,70,40), and the loop
                  // goes on with it.
                  notify = new CRect(mx, notify.top, notify.right,
                      notify.bottom);
                }
              }
              else{
                if (notify.right < mx) {
                  notify = new CRect(notify.left,
                      my, notify.right, notify.bottom);
                }
                else{
                  l01 = lx;
                  ly01 = ly;
                  mx01 = mx;
                  my01 = notify.top;
                  l02 = lx;
                  ly02 = notify.top;
                  mx02 = notify.left;
                  my02 = my;
                  member1Notify = true;
                  member2Notify = true;
                }
              }
            }
          }

          //Acum inlocuiesc daca este cazul
          if (member1Notify&&(l01 != mx01) &&(ly01 != my01)) {
            // Reached only for a piece with nonzero width and height; a flat piece leaves the
            // stored cell as it was.
            NSTACK[intern] = (short) l01;
            NSTACK[intern + 1] = (short) ly01;
            NSTACK[intern + 2] = (short) mx01;
            NSTACK[intern + 3] = (short) my01;
            //reactualizez indicele de adancime si animatie
            if (NSTACK[intern+4]<ani) NSTACK[intern+4] = ani;
            if (NSTACK[intern+5]<z) NSTACK[intern+5] = z;
          }
          if (member2Notify && (l02 != mx02) &&(ly02 != my02)) {
            //adaug al doilea dreptunghi la sfarsitul stivei
            if (NSTACK[0]+1 < NSTACK_CAPACITY) {
              // The second piece copies the animation and depth that cell i holds at this point;
              // it is dropped without notice when fewer than two cells are free.
              intern = 1 + NSTACK[0] * NCELL_SIZE;
              NSTACK[intern] = (short) l02;
              NSTACK[intern + 1] = (short) ly02;
              NSTACK[intern + 2] = (short) mx02;
              NSTACK[intern + 3] = (short) my02;
              NSTACK[intern + 4] = NSTACK[1 + i * NCELL_SIZE + 4];
              NSTACK[intern + 5] = NSTACK[1 + i * NCELL_SIZE + 5];
              NSTACK[0]++;
            }
          }
        }
      }
      // Unless notify enclosed a stored cell, notify, possibly clipped above, is appended with the
      // given animation and depth.
      if (!full){
        //nu am fost inclus in nici un dreptunghi din stiva, adaug tot.
        if (NSTACK[0]<NSTACK_CAPACITY){
          intern = 1 + NSTACK[0] * NCELL_SIZE;
          NSTACK[intern] = (short) notify.left;
          NSTACK[intern + 1] = (short) notify.top;
          NSTACK[intern + 2] = (short) notify.right;
          NSTACK[intern + 3] = (short) notify.bottom;
          NSTACK[intern + 4] = ani;
          NSTACK[intern + 5] = z;
          NSTACK[0]++;
        }
      }
      needsRepaint = true;
    }
  }

  /**
   * Forgets all rectangles by resetting the count; later calls overwrite the old cell contents.
   */
  public static void clearNotify(){
    NSTACK[0] = 0;
  }

  /**
   * A dirty cell calls for the control only when the cell's animation or depth is larger than the
   * control's and the control's bounds intersect it; example: a cell with ani 2 and z 1 against a
   * control with ani 2 and zDepth 3 gives false at once. notifyNr is a cell number, turned here
   * into its array offset.
   */
  public static boolean willPaint(CControl control, int notifyNr){
    notifyNr = 1 + NCELL_SIZE*notifyNr;
    if ((NSTACK[notifyNr+4] <= control.ani) && (NSTACK[notifyNr+5] <= control.zDepth))
      return false;
    if (control.bounds.intersect(NSTACK[notifyNr], NSTACK[notifyNr+1], NSTACK[notifyNr+2], NSTACK[notifyNr+3]))
      return true;
    else return false;
  }

  /**
   * Builds a new CRect from cell notifyNr; callers pass a cell number below NSTACK[0].
   */
  public static CRect getRect(int notifyNr){
    notifyNr = 1 + NCELL_SIZE*notifyNr;
    return new CRect(NSTACK[notifyNr], NSTACK[notifyNr+1], NSTACK[notifyNr+2], NSTACK[notifyNr+3]);
  }

  /**
   * Creates the canvas on first use with key events not suppressed.
   */
  public static CWindowManager getInstance() {
    if (instance == null) {
      instance = new CWindowManager(false);

    }
    return instance;
  }

  /**
   * Starts timers and the random source, allocates a control array and a star array of
   * MAX_CONTROLS_IN_ANI entries for each of MAX_ANIMATIONS slots, and builds a soft key bar with
   * no texts or events. The static fields are reassigned here, so another instance would drop all
   * registrations.
   */
  CWindowManager(boolean suppressKeyEvent) {
    super(suppressKeyEvent);

    CTimers.initTimers();

    CAMARandom.init();

    aniList = new CControl[ IConstants.MAX_ANIMATIONS ][];
    tops = new int[IConstants.MAX_ANIMATIONS];
    star = new byte[IConstants.MAX_ANIMATIONS][];
    starTop=new int[IConstants.MAX_ANIMATIONS];

    for (int i = 0; i < IConstants.MAX_ANIMATIONS; i++) {
      aniList[i] = new CControl[IConstants.MAX_CONTROLS_IN_ANI];
      star[i]=new byte[IConstants.MAX_CONTROLS_IN_ANI];
      starTop[i] = 0;
    }
    for (int i=0;i<IConstants.MAX_ANIMATIONS;i++)
      tops[i]=0;

    extraList = new CControl[IConstants.MAX_CONTROLS_IN_WINDOW];
    extraTop = 0;
    zExtraList = IConstants.TOP_LAYER;
    scrollArrows = new int[2][2];
    softKeyBar = new CSoftKeyBar((short)0,IConstants.SOFT_BUTTON_TOP,IConstants.SCREEN_WIDTH,IConstants.SOFT_BUTTON_HEIGHT,CFontManager.FONT_BUTTONS_BAR);
    softKeyBar.setSoftKeys(-1,IEvents.NONE,-1,IEvents.NONE,-1,IEvents.NONE);

    // Both flags are cleared after the bar is set up, so nothing is drawn until something requests
    // it.
    needsRepaint = false;
    CWindowManager.softKeyBar.needsRepaint=false;
  }

  /**
   * Stores the control in the next free extra slot and tells it its index with slot -1; callers
   * keep the count below MAX_CONTROLS_IN_WINDOW.
   */
  public static void addExtraControl(CControl control){
    extraList[ extraTop] = control;
    control.addToWindow(extraTop, -1);
    extraTop++;
  }

  /**
   * Needs at least one extra control; the removed control receives notifyParent code 30 before its
   * slot is cleared.
   */
  public static void removeLastExtraControl(){
    extraList[extraTop-1].notifyParent((byte) 30);
    extraList[extraTop-1] = null;
    extraTop--;
  }

  /**
   * Walks from the top down, sending code 30 to each control and clearing its slot.
   */
  public static void removeAllExtraControls(){
    // sterg vechile comenzi care puteau avea ramase.
    for (int i = extraTop-1; i >=0 ; i --){
      extraList[i].notifyParent((byte) 30);
      extraList[i] = null;
    }
    extraTop = 0;
  }

  /**
   * Shifts the controls after poz down one slot; each control in positions poz to the end receives
   * code 30 as its slot is overwritten or cleared.
   */
  public static void removeExtraControl(int poz){
    for (int i = poz +1;i<extraTop;i++){
      extraList[ i-1].notifyParent((byte) 30);
      extraList[i-1] = extraList[i];
    }

    extraList[extraTop-1].notifyParent((byte) 30);
    extraList[extraTop-1] = null;
    extraTop--;
  }

  /**
   * Truncates slot ani to its first poz controls, sending code 70 to each removed non-null entry.
   */
  public static void removeFrom(int poz, int ani){
    for (int i=poz;i<tops[ani];i++){
      if (aniList[ani][i]!=null){
        aniList[ani][i].notifyParent((byte) 70);
        aniList[ani][i] = null;
      }
    }
    tops[ani]=poz;
  }

  /**
   * Removes c from its list, the extra list when c.ani is negative, keeping both numberings dense:
   * deeper controls lose one zDepth and later controls move down one index. Example: with c at
   * index 1 and zDepth 2, the control at index 3 with zDepth 3 moves to index 2 with zDepth 2. c
   * must be registered in that list; no notifyParent call is made.
   */
  public static void removeFromAni(CControl c) {
    int z = c.zDepth;
    int poz = c.ani;
    int ind = c.indexInWindow;
    int max;

    // extraList-ul
    if (poz < 0) {
      CControl candidate[] = extraList;
      max = extraTop;

      for (int i = 0; i < max; i++) {
        if (candidate[i].zDepth > z) {
          candidate[i].zDepth--;
        }
        if (i > ind) {
          candidate[i - 1] = candidate[i];
          candidate[i - 1].indexInWindow--;
        }
      }
      candidate[max - 1] = null;
    } else {
      CControl candidate[] = aniList[poz];

      max = tops[poz];
      for (int i = 0; i < max; i++) {
        if (candidate[i].zDepth > z) {
          candidate[i].zDepth--;
        }
        if (i > ind) {
          candidate[i - 1] = candidate[i];
          candidate[i - 1].indexInWindow--;
        }
      }
      candidate[max - 1] = null;
    }
    if (poz < 0) extraTop--;
    else {
        // Trebuie verificat daca e cumva o stea!
        removeStar(c);
        // Star entries hold indices, so those above the removed index drop by one to follow the
        // moved controls.
        for (int i = 0; i < starTop[poz]; i++)
          if (star[poz][i] > ind) star[poz][i]--;
        tops[poz]--;
    }
  }

  /**
   * Ignores a null control or a full slot; otherwise appends and tells the control its index and
   * slot.
   */
  public static void addTo(int ani, CControl control) {
    if (control==null) return;
    if (tops[ani] >= aniList[ani].length)
      return;

    aniList[ani][tops[ani]] = control;
    control.addToWindow(tops[ani], ani);

    tops[ani]++;
  }

  /**
   * Puts newControl at oldControl's index in the same slot after sending code 30 to the current
   * occupant; with addInPlace it takes the old depth, otherwise it keeps its own zDepth. Counts
   * and star lists are left as they were.
   */
  public static void replaceInAni(CControl oldControl, CControl newControl, boolean addInPlace){
    int ani = oldControl.ani;
    int index = oldControl.indexInWindow;
    if (aniList[ani][index] != null ) {
      aniList[ani][index].notifyParent((byte) 30);
    }

    aniList[ani][index] = newControl;
    if (addInPlace) newControl.zDepth = oldControl.zDepth;
    newControl.addToWindow(index, ani);

  }

  /**
   * poz -1 selects the extra list, where a negative index yields null; other values index an
   * animation slot directly.
   */
  public static CControl getControl(int poz, int ind){
    if (poz == -1){
      if (ind < 0) return null;
      return extraList[ind];
    }
    return aniList[poz][ind];
  }

  /**
   * Appends the control's index to its slot's star list, so star numbers follow the order of
   * makeStar calls.
   */
  public static void makeStar(CControl star){
    CWindowManager.star[star.ani][starTop[star.ani]]= star.indexInWindow;
    starTop[star.ani]++;
    CDebug.show("CONTROL " + star.indexInWindow + " IN ANI " + star.ani + " ADDED AS STAR #" + (starTop[star.ani]-1));
  }

  /**
   * The count is lowered first, so the search covers the old entries and the shift stops before
   * the last one; if the index is absent the count is restored. Example: stars [3,5,7] minus 5
   * leave [3,7] with count 2.
   */
  public static void removeStar(CControl c){
    boolean isFound = false;
    int poz = c.ani;
    byte idx = c.indexInWindow;
    starTop[poz]--;
    for (int i=0;i<=starTop[poz];i++){
      if (star[poz][i]==idx){
        for (int j=i;j<starTop[poz];j++)
          star[poz][j] = star[poz][j+1];
        isFound = true;
        CDebug.show("CONTROL " + idx + " IN ANI " + poz + " is not a star anymore.");
        break;
      }
    }
    if (!isFound){
      ++starTop[poz];
    }
  }

  /**
   * Drops the last nr stars by lowering the count; a negative nr is ignored.
   */
  public static void removeLastStars(int ani, int nr){
    if (nr<0) return;
    starTop[ani]-=nr;
  }

  /**
   * ani is mapped to a slot through CAnimation.getPoz, and a negative result gives null; nr is a
   * star number, turned into a control index through star.
   */
  public static CControl getStar(int ani, int nr){
    int poz = CAnimation.getPoz(ani);
    if (poz < 0) return null;
    return aniList[poz][star[poz][nr]];
  }

  /**
   * Unlike getStar, ani is used directly as the slot; an empty star list gives -1.
   */
  public static int lastStar(byte ani){
    return starTop[ani] - 1;
  }

  /**
   * Clears the first CAnimation.aniNumber slots and the extra list without notifyParent calls,
   * puts the extra list back on the top layer and lifts key blocking.
   */
  public static void removeAllControls() {
    for (int i = 0; i < CAnimation.aniNumber; i++) {
      for (int j = 0;j<tops[i];j++) {
        aniList[i][j] = null;
      }
      tops[i] = 0;
    }

    for (int i=0;i<extraTop;i++) {
      extraList[i] = null;
    }
    extraTop=0;
    zExtraList = IConstants.TOP_LAYER;

    CAnimation.removeAllAnimations();
    needsRepaint = true;
    blockKeys=false;
  }

  public static void removeSoftButtons(){
    CWindowManager.softKeyBar.setSoftKeys(-1,IEvents.NONE,-1,IEvents.NONE,-1,IEvents.NONE);
  }

  /**
   * Soft key presses are first translated into the bar's current events, then events are drained
   * until CEvents returns NONE.
   */
  public synchronized void processEvents() {
    translateSoftKeys();

    byte event = IEvents.NONE; // the event to be processed
    while((event = (byte)CEvents.processNextEvent()) != IEvents.NONE) {
      // The receivers for an event are copied before any processEvent call runs, so the list is
      // fixed for that dispatch; null entries are skipped.
      CControl [] controls = new CControl [CEvents.controlTops[event]];
      for (int i=0;i<CEvents.controlTops[event];i++) {
        controls[i] = CEvents.getControlOnEvent(event,i);
      }

      for (int i=0;i<controls.length;i++) {
        if(controls[i] != null) {
        controls[i].processEvent(event);
        }
      }
    }
  }

  /**
   * Maps the right, left and select keys onto whatever events the soft key bar currently holds.
   */
  public static void translateSoftKeys() {
    CEvents.translateEvent(IEvents.KEY_SOFT_RIGHT,CWindowManager.softKeyBar.softRightEvent);
    CEvents.translateEvent(IEvents.KEY_SOFT_LEFT,CWindowManager.softKeyBar.softLeftEvent);
    CEvents.translateEvent(IEvents.KEY_SELECT,CWindowManager.softKeyBar.softMiddleEvent);
  }

  /**
   * Yields the thread until delay milliseconds have passed since the previous return, then stamps
   * the time; an elapsed time that is not positive ends the wait at once, so a clock that steps
   * back cannot stall it.
   */
  public static void waitO(long delay) {

    while (((System.currentTimeMillis() - updateTime)>0)&&
           ((System.currentTimeMillis() - updateTime) < delay))
      Thread.yield();
    updateTime = System.currentTimeMillis();
  }

  static boolean blockArrowKeys = false;
  static boolean blockKeys = false;

  /**
   * The middle key shows no text (-1) but fires the left event.
   */
  public  void addSoftButtons(int textLeftIndex,byte evLeft,int textRightIndex, byte evRight){
    CWindowManager.softKeyBar.setSoftKeys(textLeftIndex,evLeft,-1,evLeft,textRightIndex,evRight);
  }

  /**
   * Blocking also hides the soft keys; keyPressed and keyRepeated drop all input while blocked.
   */
  public static void setBlockKeys(boolean blockKeys) {
    CWindowManager.blockKeys = blockKeys;
    CWindowManager.softKeyBar.setVisibleKeys(!blockKeys);
  }

  /**
   * Reads the standard microedition.platform property and sets at most one device flag by prefix;
   * a missing property sets none.
   */
  void initDevices() {
    String device = System.getProperty( "microedition.platform" );
    if ((device != null) && device.startsWith("Nokia6630")) {
      CFlags.isNokia6630 = true;
    } else if ((device != null) && device.startsWith("NokiaN70")) {
      CFlags.isNokiaN70 = true;
    }
    else if ((device != null) && device.startsWith("NokiaN91")) {
      CFlags.isNokiaN91 = true;
    }
  }

  /**
   * False while _paint is drawing a frame.
   */
  boolean paintFinished = true;
  public static boolean redraw = false;
  public static boolean isDebug = false;
  public static String debug = "";

  /**
   * Keeps only the tail of the text: past 100 characters the first 50 are cut, so 120 characters
   * become 70. It then asks for a repaint and waits for it.
   */
  public static void paintDebug(String s) {
    isDebug = true;
    debug = debug + s;
    // pastrez doar finalul textului de debug
    if (debug.length() > 100)
      debug = debug.substring(50);
    needsRepaint = true;
    CMIDlet.winManager.repaint();
    CMIDlet.winManager.serviceRepaints();
  }

  /**
   * Without a Graphics argument it draws on the canvas buffer from getGraphics. A pending request
   * is consumed even when blockPaint is set.
   */
  protected void _paint( Graphics g ) {

    if (g == null)
      g = this.getGraphics();
    if (!needsRepaint) return;
      needsRepaint = false;
      if (blockPaint) return;
      paintFinished=false;
      // A full redraw first clears the whole screen to white.
      if(redraw){
        g.setColor(IColor.WHITE);
        g.setClip(0,0,IConstants.SCREEN_WIDTH,IConstants.SCREEN_HEIGHT);
        g.fillRect(0,0,IConstants.SCREEN_WIDTH,IConstants.SCREEN_HEIGHT);
        redraw = false;
      }
      // lista extra cu prioritate maxima se afiseaza prima
      if ((zExtraList == IConstants.BOTTOM_LAYER ) && (extraTop > 0)){
        // With zExtraList at BOTTOM_LAYER the extra controls go first, so animations paint over
        // them; a flagged control is drawn whole, otherwise once for each dirty rectangle that
        // willPaint accepts.
        for (int ie = 0; ie < extraTop; ie++) {
          if (extraList[ie].needsRepaint){
            extraList[ie].paint(g, extraList[ie].bounds);
            extraList[ie].needsRepaint = false;
          }
          else {
            for (int not=0;not<NSTACK[0];not++){
              if (willPaint(extraList[ie], not)) {
                extraList[ie].paint(g, getRect(not));
              }
            }
          }
        }
      }

      // Slots are painted in order, and within a slot depths run from tops-1 down to 0, so zDepth
      // 0 is drawn last. Only the first control found at each depth is painted, which relies on
      // depths being 0..tops-1 without repeats.
      for (int i=0;i<CAnimation.aniNumber;i++) {
        //daca animatia curenta trebuie reafisata
        if (CAnimation.willBePainted(i)) {
          for (int j=tops[i]-1;j>=0;j--) {
            //afiseaza controlul cu adancimea j
            for (int k=0;k<tops[i];k++) {
              if (aniList[i][k] != null && aniList[i][k].zDepth == j) {
                if (aniList[i][k].needsRepaint) {
                  aniList[i][k].paint(g, aniList[i][k].bounds);
                  aniList[i][k].needsRepaint = false;
                }
                else {
                  for (int not=0;not<NSTACK[0];not++){
                    if (willPaint(aniList[i][k], not)) {
                      aniList[i][k].paint(g, getRect(not));
                    }
                  }
                }
                break;
              }
            }
          }
        }

        // A slot number in zExtraList places the extra list right after that slot.
        if ((zExtraList == i) && (extraTop > 0)){
          for (int ie = 0; ie < extraTop; ie++) {
            if (extraList[ie].needsRepaint){
              extraList[ie].paint(g, extraList[ie].bounds);
              extraList[ie].needsRepaint = false;
            }
            else {
              for (int not=0;not<NSTACK[0];not++){
                if (willPaint(extraList[ie], not)) {
                  extraList[ie].paint(g, getRect(not));
                }
              }
            }
          }
        }
      }
      // lista extra deasupra tuturor animatiilor
      if ((zExtraList == IConstants.TOP_LAYER ) && (extraTop > 0)){
        for (int i = 0; i < extraTop; i++) {
          if (extraList[i].needsRepaint){
            extraList[i].paint(g, extraList[i].bounds);
            extraList[i].needsRepaint = false;
          }
          else {
            for (int not=0;not<NSTACK[0];not++){
              if (willPaint(extraList[i], not)) {
                extraList[i].paint(g, getRect(not));
              }
            }
          }
        }
      }
      // The soft key bar is drawn only when flagged, and never on the loading and splash screens
      // or on the category logo unless sounds are on screen.
      if ((softKeyBar.needsRepaint)&&
          (CMIDlet.control.currentState != IState.LOAD_AMA) &&
          (CMIDlet.control.currentState != IState.SPLASH)&&
          (CMIDlet.control.currentState != IState.LOAD_WAIT)&&
          ((CMIDlet.control.currentState != IState.CATEGORY_LOGO)||
           (CFlags.isSoundsOnScreen))) {
         softKeyBar.paint(g,softKeyBar.bounds);
       }
       CDebug.paintDebug(g);

       // Dirty rectangles are dropped only after a frame that painted; a blocked frame returns
       // earlier and keeps them.
       clearNotify();
       needsRepaint = false;

     // The debug strip covers rows 280 to 299 and right-aligns the text plus free memory at x 120.
     if (isDebug){
       g.setClip(0,280,IConstants.SCREEN_WIDTH,20);
       g.setColor(IColor.WHITE);
       g.fillRect(0,280,IConstants.SCREEN_WIDTH,20);
       g.setColor(IColor.BLACK);

       String tool = debug + " " + Runtime.getRuntime().freeMemory();
       g.drawString(tool, 120, 280, Graphics.TOP | Graphics.RIGHT);
     }

       paintFinished = true;
  }

  /**
   * Flags every registered control for a full repaint; entries below tops must not be null here.
   */
  public void refreshAll(){
    for (int i=0;i<CAnimation.aniNumber;i++) {
      for (int j=0;j<tops[i];j++) {
        aniList[i][j].needsRepaint = true;
      }
    }
    for (int i = 0; i < extraTop; i++){
      extraList[i].needsRepaint = true;
    }
    needsRepaint = true;
  }

  /**
   * True only outside the listed menu, loading, popup and map screens, when not editing or in a
   * transition, and on the quest status screen only once the score is finished.
   */
  public boolean isQuickMenuAvailable(){

    if ((
            (CMIDlet.control.currentState != IState.QUICK_MENU)&&
            (CMIDlet.control.currentState != IState.MAIN_MENU)&&
            (CMIDlet.control.currentState != IState.FEATURES_MENU)&&
            (CMIDlet.control.currentState != IState.POPUP)&&
            (CMIDlet.control.currentState != IState.TEXTSCREEN)&&
            (CMIDlet.control.currentState != IState.OPTIONS_MENU)&&
            (CMIDlet.control.currentState != IState.MINIPOPUP)&&
            (CMIDlet.control.currentState != IState.LOAD_AMA)&&
            (CMIDlet.control.currentState != IState.CATEGORY_LOGO)&&
            (CMIDlet.control.currentState != IState.SPLASH)&&
            (CMIDlet.control.currentState != IState.LOAD_NO)&&
            (CMIDlet.control.currentState != IState.LOAD_WAIT)&&
            (CMIDlet.control.currentState != IState.EXTRAS_MENU)&&
            (CMIDlet.control.currentState != IState.MINIGAME_SELECT)&&
            (CMIDlet.control.currentState != IState.IGA)&&
            (!CFlags.isInEditMode) &&
            ((CMIDlet.control.currentState != IState.QUEST_STATUS)||
             (CFlags.isScoreFinished))&&
            (!CFlags.isInTransition)&&
            (CMIDlet.control.currentState != IState.HALL_OF_FAME)&&
            (CMIDlet.control.currentState != IState.QUEST_MAP))
          )
          return true;
    return false;
  }

  /**
   * Keeps the current sound for later only when it was looping; a one-shot sound is replaced by
   * ISnd.NONE. The loop mode is then set to repeat and the time of leaving is stored.
   */
  protected synchronized void hideNotify() {
    paused = true;
    //pastrez sunetul curent doar daca nu era in bucla
    int curSound = ISnd.NONE;
    if (CSoundManager.currentLoop == IConstants.LOOP_REPEAT)
      curSound = CSoundManager.currentSound;
    CSoundManager.stopSound();
    CSoundManager.currentSound = curSound;
    CSoundManager.currentLoop = IConstants.LOOP_REPEAT;
    timeOutOfApp = System.currentTimeMillis();
  }

  /**
   * The first call only unpauses. Later calls turn the stored leave time into an elapsed duration
   * for CTimers.timeOut, then open the quick menu when allowed or resume the saved sound, and mark
   * everything for repaint.
   */
  protected synchronized void showNotify() {
    if(firstShow==true){
    firstShow=false;
    paused = false;
    return;
    }
    // Example: hidden at 1000 ms and shown at 4000 ms gives a timeOut of 3000; a zero leave time
    // passes nothing.
    if (timeOutOfApp != 0)
      timeOutOfApp = System.currentTimeMillis() - timeOutOfApp;
    if (timeOutOfApp > 0) CTimers.timeOut = timeOutOfApp;
    timeOutOfApp = 0;
    if (isQuickMenuAvailable()){
      CMIDlet.control.transitQuickMenu();
    }
    else {
      CSoundManager.playSound(CSoundManager.currentSound,IConstants.LOOP_REPEAT);
    }
    refreshAll();

    paused = false;
  }

  /**
   * Posts the mapped event even when it is NONE; a recognised key also posts KEY_PRESSED, and the
   * star key may open the quick menu and posts CHANGE_CAPS.
   */
  protected  void keyPressed(int keyCode) {
    if (blockKeys)return;

    //tastele extra sunt ignorate
    for (int i = 0; i < IConstants.EXTRA_KEYS.length; i++) {
        if (keyCode == IConstants.EXTRA_KEYS[i]) {
           return;
         }
     }

    int key = keyCode2Event(keyCode);
    CEvents.setEvent(key);
    if (key != IEvents.NONE){//for any key pressed
      CEvents.setEvent(IEvents.KEY_PRESSED);
      if ((key == IEvents.KEY_STAR)&&(isQuickMenuAvailable()))
        CMIDlet.control.transitQuickMenu();
      if (keyCode == Canvas.KEY_STAR){
        CEvents.setEvent(IEvents.CHANGE_CAPS);
      }
    }
  }

 /**
  * Only left and right, including keys 4 and 6, repeat; any other key posts NONE, whatever
  * navigate says.
  */
 protected void keyRepeated(int keyCode){
    if (blockKeys)return;
    //tastele extra sunt ignorate
    for (int i = 0; i < IConstants.EXTRA_KEYS.length; i++) {
        if (keyCode == IConstants.EXTRA_KEYS[i]) {
           return;
         }
     }
    int key = IEvents.NONE;
    if ((keyCode == IConstants.KEY_LEFT)||(keyCode == Canvas.KEY_NUM4)){
      key = IEvents.KEY_REPEATED_LEFT;
    }

    if ((keyCode == IConstants.KEY_RIGHT)||(keyCode == Canvas.KEY_NUM6)){
      key = IEvents.KEY_REPEATED_RIGHT;
    }
    CEvents.setEvent(key);
  }

  protected void keyReleased( int keyCode ){
  }

  /**
   * Fixed keys are checked first, so they win over the digit mapping; with navigate on, 2, 4, 5, 6
   * and 8 act as directions and select instead of digits. Other digits map by offset from
   * KEY_NUM0, so KEY_NUM7 gives keyPad[7], which is IEvents.KEY_7.
   */
  private static int keyCode2Event(int keyCode) {
    //cifrele 0..9
    int [] keyPad = {IEvents.KEY_0,IEvents.KEY_1,IEvents.KEY_2,IEvents.KEY_3,IEvents.KEY_4,IEvents.KEY_5,IEvents.KEY_6,IEvents.KEY_7,IEvents.KEY_8,IEvents.KEY_9};
    switch (keyCode) {
      case IConstants.KEY_CANCEL:
        return IEvents.KEY_CANCEL;
      case IConstants.KEY_OFF:
        return IEvents.KEY_OFF;
      case IConstants.KEY_SOFT_RIGHT:
        return IEvents.KEY_SOFT_RIGHT;
      case IConstants.KEY_SOFT_LEFT:
        return IEvents.KEY_SOFT_LEFT;
      case IConstants.KEY_SELECT:
        return IEvents.KEY_SELECT;
      case IConstants.KEY_RIGHT:
        return IEvents.KEY_RIGHT;
      case IConstants.KEY_LEFT:
        return IEvents.KEY_LEFT;
      case IConstants.KEY_DOWN:
        return IEvents.KEY_DOWN;
      case IConstants.KEY_UP:
        return IEvents.KEY_UP;
      case Canvas.KEY_POUND:
        return IEvents.KEY_POUND;
      case Canvas.KEY_STAR:
        return IEvents.KEY_STAR;
    }

    //tastele 2,4,5,6,8 folosite ca sageti
    if (navigate){
      switch (keyCode) {
        case Canvas.KEY_NUM2:
          return IEvents.KEY_UP;
        case Canvas.KEY_NUM4:
          return IEvents.KEY_LEFT;
        case Canvas.KEY_NUM5:
          return IEvents.KEY_SELECT;
        case Canvas.KEY_NUM6:
          return IEvents.KEY_RIGHT;
        case Canvas.KEY_NUM8:
          return IEvents.KEY_DOWN;
      }
    }

    if ((keyCode >= Canvas.KEY_NUM0)&&(keyCode <= Canvas.KEY_NUM9))
      return keyPad[keyCode - Canvas.KEY_NUM0];

    return IEvents.NONE;
  }
}
