/**
 * Keeps a global event register in three parts: a bit set of raised events, an ordered queue of
 * distinct event ids waiting to be processed, and per-event lists of attached CControl objects.
 * setEvent raises a bit and queues the id, and processNextEvent hands the queued ids out in order
 * until clearProcessedEvents resets the queue. All state is static and shared by every caller.
 * saveEvents and loadSavedEvents push and pop snapshots of the queue and the attached controls, so
 * another state can reuse them and then give them back.
 */
public final class CEvents {
	// class containing the events system
	private static int[] events = new int[ IEvents.LEN ];
	/**
	 * Queue of distinct event ids in the order they were first raised since the last
	 * clearProcessedEvents; its length caps how many ids one loop can queue.
	 */
	private static int[] eventsToBeProcessed = new int[ IEvents.MAX_EVENTS_IN_A_LOOP ];
	/**
	 * Number of valid ids at the front of eventsToBeProcessed.
	 */
	private static int processedEventsCount = 0;
	/**
	 * Read cursor into the queue used by processNextEvent; it never passes processedEventsCount.
	 */
	private static int processedEvent = 0;
	/**
	 * One row per event id, allocated on first attach with room for
	 * IConstants.MAX_CONTROLS_ATTACHED controls; only the first controlTops[event] entries are
	 * live.
	 */
	public static CControl[][] controlsAttached = new CControl[ IEvents.COUNT ][];
	public static int[] controlTops = new int[ IEvents.COUNT ];
	/**
	 * Snapshot stack filled by saveEvents and popped by loadSavedEvents; saveIndex is its depth,
	 * and all three saved arrays are allocated together on the first save.
	 */
	private static int[][] eventsToBeProcessedSaved;
	private static int[] processedEventsCountSaved;
	private static CControl[][][] controlsAttachedSaved;
	static int saveIndex;
	public static final int ALL_EVENTS = -1000;
	public static final int EXCEPT_QUICK_MENU = -1001;

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	public static void setEvent( int eventFlag ) {
		// NONE is neither recorded nor queued.
		if ( eventFlag == IEvents.NONE )
			return;

		// Each int holds 32 flags: the high bits pick the word and the low five bits pick the bit,
		// so event 37 sets bit 5 of events[1].
		events[ eventFlag >> 5 ] |= ( 1 << ( eventFlag & 0x1f ) );
		// Once the queue is full the bit is still raised but the id is not queued, so
		// processNextEvent will not return it this loop.
		if ( processedEventsCount < eventsToBeProcessed.length ) {
			// An id already queued is not added twice, so raising the same event repeatedly yields
			// one queue entry.
			for ( int i = 0; i < processedEventsCount; i++ ) {
				if ( eventsToBeProcessed[ i ] == eventFlag )
					return;
			}
			eventsToBeProcessed[ processedEventsCount++ ] = eventFlag;
		}
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	public static void clrEvent( int eventFlag ) {
		// Clears only the bit; an id already in the queue stays there and will still be returned
		// by processNextEvent.
		events[ eventFlag >> 5 ] &= ~( 1 << ( eventFlag & 0x1f ) );
	}
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	public static boolean getEvent() {
		// True when any bit in any word is raised.
		for ( int i = 0; i < events.length; i++ ) {
			if ( events[ i ] != 0 )
				return true;
		}
		return false;
	}
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	public static boolean getEvent( int eventFlag ) {
		return ( events[ eventFlag >> 5 ] & ( 1 << ( eventFlag & 0x1f ) ) ) != 0;
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	public static void clearProcessedEvents() {
		// Empties the queue and rewinds the cursor but leaves the event bits as they are;
		// clearEvents resets those.
		processedEventsCount = 0;
		processedEvent = 0;
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	public static boolean hasEventsForProcessing() {
		return processedEventsCount > 0;
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	public static void clearAttachedControls() {
		// Empties every list by nulling its live entries and zeroing its count, keeping the row
		// arrays for reuse; rows never allocated have a count of zero, so the inner loop skips
		// them.
		for ( byte i = 0; i < controlsAttached.length; i++ ) {
			for ( int j = 0; j < controlTops[ i ]; j++ )
				controlsAttached[ i ][ j ] = null;
			controlTops[ i ] = 0;
		}		
	}
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	public static void setControlOnEvent( CControl ctrl, byte event ) {
		// The capacity test comes before the lazy allocation; a full list gets the debug message
		// and the control is not attached.
		if ( controlTops[ event ] == IConstants.MAX_CONTROLS_ATTACHED ) {
			CDebug.show( "MAX_CONTROLS_ATTACHED limit reached !!!!!!!!!!!!!!!!!!!!!" );
			return;
		}
		if ( controlsAttached[ event ] == null ) {
			
			controlsAttached[ event ] = new CControl[ IConstants.MAX_CONTROLS_ATTACHED ];
			controlTops[ event ] = 0;
		}
		// A control already attached to this event is ignored, so each control appears at most
		// once per list.
		for ( int i = 0; i < controlTops[ event ]; i++ )
			if ( controlsAttached[ event ][ i ] == ctrl )
				return;
		controlsAttached[ event ][ controlTops[ event ] ] = ctrl;
		controlTops[ event ]++;
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	public static void removeControlFromEvent( CControl ctrl, byte event ) {
		if ( event == IEvents.NONE )
			return;
		// Finds the first match and from there on shifts every later entry down one slot. Example:
		// live [A, B, C] with B removed gives [A, C] and a count of 2. A control that is not
		// attached leaves the list and count unchanged.
		int location = -1;
		for ( int i = 0; i < controlTops[ event ]; i++ ) {
			if ( location == -1 ) {
				if ( controlsAttached[ event ][ i ] == ctrl ) {
					location = i;
					// The last slot of the row has no successor, so it is nulled instead of copied
					// into.
					if ( i < controlsAttached[ event ].length - 1 ) {
						controlsAttached[ event ][ i ] = controlsAttached[ event ][ i + 1 ];
					} else
						controlsAttached[ event ][ i ] = null;
				}
			} else {
				if ( i < controlsAttached[ event ].length - 1 ) {
					controlsAttached[ event ][ i ] = controlsAttached[ event ][ i + 1 ];
				} else
					controlsAttached[ event ][ i ] = null;
			}
		}
		if ( location != -1 )
			controlTops[ event ]--;
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	public static CControl getControlOnEvent( byte event, int location ) {
		// No check against controlTops: callers must pass an event whose row was allocated and a
		// location below controlTops[event].
		return controlsAttached[ event ][ location ];
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	public static int processNextEvent() {
		// Returns -1 once every queued id has been handed out; a new pass needs
		// clearProcessedEvents and fresh setEvent calls.
		if ( processedEvent == processedEventsCount )
			return -1;
		return eventsToBeProcessed[ processedEvent++ ];
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	// From this point only static other useful methods
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	// translates one event to another, only if the first one exists
	
	public static boolean translateEvent( int src, int dest ) {
		
		// Moves a raised flag from src to dest; dest is also queued by setEvent, while src stays
		// in the queue if it was already there.
		if ( getEvent( src ) ) {
			clrEvent( src );
			setEvent( dest );
			return true;
		}
		return false;
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	public static void clearEvents() {
		// Clears the bits only; the processing queue and the attached controls are untouched.
		for ( int i = 0; i < events.length; i++ )
			events[ i ] = 0;
	}
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	// Saves the events in order to process by some other state and not lose
	// any event which is already set

	public static void saveEvents() {
		if ( eventsToBeProcessedSaved == null ) {
			eventsToBeProcessedSaved = new int[ IConstants.MAX_SAVE_NUMBER ][];
			controlsAttachedSaved = new CControl[ IConstants.MAX_SAVE_NUMBER ][][];
			processedEventsCountSaved = new int[ IConstants.MAX_SAVE_NUMBER ];
			saveIndex = 0;
		}
		// Beyond MAX_SAVE_NUMBER nested saves the call does nothing, so the matching
		// loadSavedEvents restores the snapshot of an earlier save.
		if ( saveIndex >= IConstants.MAX_SAVE_NUMBER )
			return;

		// save the events to be processed
		eventsToBeProcessedSaved[ saveIndex ] = new int[ eventsToBeProcessed.length ];
		System.arraycopy( eventsToBeProcessed, 0,
				eventsToBeProcessedSaved[ saveIndex ], 0,
				eventsToBeProcessed.length );
		// The event bits and the read cursor are not part of the snapshot; only the queue contents
		// and its count are.
		processedEventsCountSaved[ saveIndex ] = processedEventsCount;
		// save the attached controls
		controlsAttachedSaved[ saveIndex ] = new CControl[ controlsAttached.length ][];
		for ( int i = 0; i < controlsAttached.length; i++ ) {
			if ( controlsAttached[ i ] != null ) {
				// Each saved list is trimmed to its live count, so its length later serves as the
				// restored count; events with no row stay null in the snapshot.
				controlsAttachedSaved[ saveIndex ][ i ] = new CControl[ controlTops[ i ] ];
				System.arraycopy( controlsAttached[ i ], 0,
						controlsAttachedSaved[ saveIndex ][ i ], 0,
						controlsAttachedSaved[ saveIndex ][ i ].length );
			}
		}
		saveIndex++;
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	public static void loadSavedEvents() {
		// With no snapshot on the stack there is nothing to restore.
		if ( saveIndex - 1 < 0 )
			return;
		saveIndex--;
		// load the saved
		System.arraycopy( eventsToBeProcessedSaved[ saveIndex ], 0,
				eventsToBeProcessed, 0, eventsToBeProcessed.length );
		eventsToBeProcessedSaved[ saveIndex ] = null;
		processedEventsCount = processedEventsCountSaved[ saveIndex ];

		// load the controls attached
		for ( int i = 0; i < controlsAttachedSaved[ saveIndex ].length; i++ ) {
			// Copies back into the row that existed at save time for this event, and entries past
			// the restored count are not cleared; events that had no list when saved get a count
			// of zero.
			if ( controlsAttachedSaved[ saveIndex ][ i ] != null ) {
				controlTops[ i ] = controlsAttachedSaved[ saveIndex ][ i ].length;
				System.arraycopy( controlsAttachedSaved[ saveIndex ][ i ], 0,
						controlsAttached[ i ], 0,
						controlsAttachedSaved[ saveIndex ][ i ].length );
			} else
				controlTops[ i ] = 0;
		}
		// The popped snapshot is released, so the stack now ends one level lower.
		controlsAttachedSaved[ saveIndex ] = null;
	}

}
