/**
 * Runs a fixed table of up to 15 software timers, one row per timer with columns indexed by the
 * constants below. Each call to runTimers measures the milliseconds since the previous call, adds
 * them to every running timer and raises the timer's event through CEvents.setEvent when it
 * reaches its trigger value. newTimer finds or allocates a slot and hands it to setTimer, which
 * leaves the timer paused until startTimer or resumeTimer is called. A negative current value
 * marks a slot as free or finished, and timersTableAux holds the paused flags.
 */
public final class CTimers {

	public static final int MAX_TIMERS = 15;

	private static final int CURRENT_VALUE = 0;
	private static final int TRIGGER_VALUE = 1;
	private static final int EVENT_GENERATED = 2;
	private static final int INIT_VALUE = 3;
	private static final int PERIOD = 4;
	private static final int TIMERS_TABLE_COLUMNS = 5;

	/**
	 * When not -1, it is added once to the previous timestamp and then cleared, so the next
	 * measured interval shrinks by that many milliseconds.
	 */
	public static long timeOut = -1;

	private static int[][] timersTable = new int[MAX_TIMERS][TIMERS_TABLE_COLUMNS];
	/**
	 * True means paused: runTimers skips the timer but keeps its values.
	 */
	private static boolean[]timersTableAux=new boolean[MAX_TIMERS];
	
	/**
	 * Passing this as the timer id makes start, pause and resume act on every slot.
	 */
	public static final int ALL=-1000;


	/** Numarul maxim de timere alocate pana la un moment dat */
	private static int maxAllocatedTimer;

	private static long lastUpdateTime;
	private static long updateTime;

	private static int dt, dt2;

	public static void runTimers() {

		lastUpdateTime = updateTime;
		updateTime = System.currentTimeMillis();
		// On the first call there is no previous timestamp, so dt is 0.
		if (lastUpdateTime == 0)
			lastUpdateTime = updateTime;
		if (timeOut != -1) {
			lastUpdateTime += timeOut;
			timeOut = -1;
		}

		// Taken as an absolute value, so a timeOut larger than the real interval still gives a
		// positive step.
		dt = (int)((updateTime - lastUpdateTime) < 0 ? (lastUpdateTime - updateTime) : (updateTime - lastUpdateTime));

		for (int i = 0; i < maxAllocatedTimer; i++) {

			if (timersTable[i][PERIOD] != 0) {
				// A periodic timer advances by at most one period per tick, so after a long stall
				// it fires only once that tick; with period 100 and dt 350, it adds 100.
				if (dt > timersTable[i][PERIOD]) {
					dt2 = timersTable[i][PERIOD];
				} else
					dt2 = dt;
			} else
				dt2 = dt;

			if ((timersTable[i][CURRENT_VALUE] >= 0) && (!timersTableAux[i])) {

				// With trigger 500 and period 200, the event fires when current reaches 500 and
				// the trigger moves to 700; a one-shot timer instead gets -1, which frees its
				// slot.
				if ((timersTable[i][CURRENT_VALUE] += dt2) >= timersTable[i][TRIGGER_VALUE]) {

					if (0 != timersTable[i][PERIOD]) {
						timersTable[i][TRIGGER_VALUE] += timersTable[i][PERIOD];
					} else {
						timersTable[i][CURRENT_VALUE] = -1;
					}

					CEvents.setEvent((byte)timersTable[i][EVENT_GENERATED]);
				}
			}
		}
	}

	public static void initTimers() {
		for (int i = 0; i < MAX_TIMERS; i++) {
			timersTable[i][CURRENT_VALUE] = -1;

		}
	}

	/**
	 * Creeaza un timer
	 * @param delay initial delay
	 * @param event eveniment
	 * @param period daca e 0 => no retrigger, altfel perioada de retrigger
	 * @return id! timer
	 */
	public static int newTimer(int delay, int event, int period) {

		int timer = 0, i;

		//Check for free timers
		for (i = 0; i < maxAllocatedTimer; i++) {
			if (timersTable[i][CURRENT_VALUE] < 0) {
				timer = i;
				break;
			}
		}

		// Only reached when all 15 slots are allocated and none is free.
		if (i == MAX_TIMERS)
			return -1;
		// No free slot below the high-water mark, so a new slot is taken.
		if (i == maxAllocatedTimer)
			timer = maxAllocatedTimer++;
		
		

		setTimer(timer, delay, event, period);

		return timer;
	}

	/**
	 * Creeaza un timer
	 * @param value
	 * @param event
	 * @param retrigger
	 * @return id! timer-ului
	 */
	public static int newTimer(int value, int event, boolean retrigger) {

		int timer = 0, i;

		//Check for free timers
		for (i = 0; i < maxAllocatedTimer; i++) {
			if (timersTable[i][CURRENT_VALUE] < 0) {
				timer = i;
				break;
			}
		}

		if (i == MAX_TIMERS)
			return -1;
		if (i == maxAllocatedTimer)
			timer = maxAllocatedTimer++;

		// A retriggering timer uses its initial delay as its period.
		if (retrigger)
			setTimer(timer, value, event, value);
		else
			setTimer(timer, value, event, 0);

		return timer;
	}

	public static int getEventOnTimer(int timer) {
		return timersTable[timer][EVENT_GENERATED];
	}

	/**
	 * Ajusteaza un timer; timerul ramane oprit pana la start
	 * @param timer id-ul timerului
	 * @param value noua valoare
	 * @param event evenimentul asociat
	 * @param period perioada de retrigger, 0 = fara retrigger
	 */
	public static void setTimer(int timer, int value, int event, int period) {

		timersTable[timer][CURRENT_VALUE] = 0;
		timersTable[timer][TRIGGER_VALUE] = value;
		timersTable[timer][EVENT_GENERATED] = event;
		// Kept so resetTimer can restore the first trigger value.
		timersTable[timer][INIT_VALUE] = value;
		timersTable[timer][PERIOD] = period;
		
		timersTableAux[timer]=true;
	}

	/**
	 * Restarts counting but leaves the paused flag unchanged; the two-argument form also unpauses.
	 */
	public static void resetTimer(int timer) {
		timersTable[timer][TRIGGER_VALUE] = timersTable[timer][INIT_VALUE];
		timersTable[timer][CURRENT_VALUE] = 0;

	}

	public static void resetTimer(int timer, boolean retrig) {
		if (retrig) {
			timersTable[timer][TRIGGER_VALUE] = timersTable[timer][INIT_VALUE];
			timersTable[timer][CURRENT_VALUE] = 0;
			
		
			
			timersTableAux[timer]=false;
		}
	}

	public static void killTimer(int timer) {
		// -1 lets newTimer reuse the slot and makes isActive false.
		timersTable[timer][CURRENT_VALUE] = -1;
	}

	public static void killAllTimers() {
		for (int i = 0; i < MAX_TIMERS; i++) {
			timersTable[i][CURRENT_VALUE] = -1;
		}
	}

	public static void startTimer(int timer) {
		
		if (timer==ALL)
			for (int i=0; i<MAX_TIMERS; i++) {
				timersTableAux[i]=false;
			}
		else
			timersTableAux[timer]=false;
	}

	public static void pauseTimer(int timer) {
		
		if (timer==ALL)
			for (int i=0; i<MAX_TIMERS; i++) {
				timersTableAux[i]=true;
			}
		else
			timersTableAux[timer]=true;
	}

	public static void resumeTimer(int timer) {
		if (timer==ALL)
			for (int i=0; i<MAX_TIMERS; i++) {
				timersTableAux[i]=false;
			}
		else
			timersTableAux[timer]=false;	
	}
	
	//da un bitfield in care bitul i semnifica daca timerul i este oprit
	public static int getPausedTimers() {
		int timers=0;
		for (int i=0; i<MAX_TIMERS; i++) {
			if (timersTableAux[i]) {
				// Bit i is set for timer i; 15 timers fit in an int.
				timers|=1<<i;
				
			}
		}
		return timers;
	}


	public static boolean isActive(int timer) {
		return (!timersTableAux[timer]) && (timersTable[timer][CURRENT_VALUE] != -1);
	}
	public static int getTimerByEvent(byte event) {
		
		for (int i=0; i<MAX_TIMERS; i++) {
			// Returns the first running timer with this event; paused and killed ones are skipped.
			if (timersTable[i][EVENT_GENERATED]==event) {
				if (isActive(i))
					return i;
			}
		}
		
		return -1;
	}
	
}
