import javax.microedition.rms.RecordStore;

/**
 * Holds the whole save state in static fields and keeps it as one fixed-length record in a single
 * record store.
 */
public final class CRMSManager 
{
	// stuff for record store
	
    static final int RECORD_STORE_NUM = 1;

    /**
     * RMS gives the first record added to a new store the ID 1, so this ID addresses the record
     * that init creates.
     */
    static final int RECORD_UNIQUE_ID = 1;

    static final String RECORD_STORE_NAME = "AMAHON";
    
    static RecordStore recordStore;
    
    // no saved data value
    static final byte NO_SAVED_DATA = -1;

    // length of saved data
    static final int RECORD_NUM_OF_BYTES = 511;
           
    // variables that describe actual save data    
    static byte rmsSoundsLevel; // volume stuff

    static byte rmsGeneralSettings; // bits for settings

    static byte[] rmsQuest; // array with updated values for quest
    
    /**
     * The inner arrays are allocated by reset or loadRecords; until one of them runs, each entry
     * is null.
     */
    static byte[][] rmsPictures = new byte[IGame.NUM_OF_PICTURES][]; // array with pictures

    /**
     * Byte 0 set to NO_SAVED_DATA marks an empty row; the two score bytes follow the
     * MAX_FAMOUS_NAME name bytes, lowest byte first.
     */
    static byte[][] rmsFamous = new byte[IGame.NUM_OF_FAMOUS][]; // array with 5 arrays of 10bytes each - first 8 for name, and the last 2 for result

    static byte rmsSniper1Scores[]; // sniper game state - level 
    
    static byte rmsSniper2Scores[]; // sniper game state - level 
    
    static void init()
    {
    	try 
        {            

        	// Creates the store on first run; a store with no record is then filled with defaults.
        	recordStore = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
        	if (recordStore.getNumRecords() < RECORD_STORE_NUM)
        	{
                // The buffer must hold 2 bytes plus the quest, pictures, famous rows and both
                // sniper score arrays, or store2RecordTable writes past its end.
                byte[] data = new byte[RECORD_NUM_OF_BYTES]; // make array                              
                // Must run first because store2RecordTable reads every array and they are null
                // until set; reset also reads CSoundManager.volVal, so initVolumeValues must have
                // run.
                reset(); // apply default settings
                // put stuff to record
                store2RecordTable(data);           
                recordStore.addRecord(data, 0, RECORD_NUM_OF_BYTES); // add new data   
        	}
        	else
        		loadRecords();

        }
        catch (Exception ex) 
        {
            // exception occurred
        	CDebug.show("EXCEPTION : CRMSManager.init() : " + ex.toString());
        }
	}
	
    static void reset()
    {
    	// pictures are locked
        for (int i = 0; i<rmsPictures.length; i++)
        {
        	rmsPictures[i] = new byte[IGame.RMS_PICTURE_SIZE]; // 39 bytes
        	// Only byte 0 is set as the empty marker; the remaining bytes stay zero.
        	rmsPictures[i][0] = NO_SAVED_DATA;
        }
        

        // music is on
        rmsSoundsLevel = IConstants.INIT_SOUND_IDX;
        CSoundManager.volIndex = IConstants.INIT_SOUND_IDX;
        CSoundManager.changeVolumes(CSoundManager.volVal[CSoundManager.volIndex]);

        // general settings, minigame locked
        rmsGeneralSettings = 0x0;
        CFlags.isMinigameUnLocked = false;
        
        // default quest
        resetQuest();
    	
        // add 5 arrays with data
        for (int i = 0; i<rmsFamous.length; i++)
        {
        	rmsFamous[i] = new byte[IGame.RMS_FAMOUS_SIZE]; // 10 bytes          	
        	rmsFamous[i][0] = NO_SAVED_DATA; // means that there are no saved data
        }
        
    	// sniper game state
        rmsSniper1Scores = new byte[IGame.SNIPER1_SCORE_BYTES];
    	for (int i = 0; i< IGame.SNIPER1_SCORE_BYTES; i++)
    		rmsSniper1Scores[i] = 0;

        rmsSniper2Scores = new byte[IGame.SNIPER2_SCORE_BYTES];
    	for (int i = 0; i< IGame.SNIPER2_SCORE_BYTES; i++)
    		rmsSniper2Scores[i] = 0;
	}

    /**
     * Replaces the quest array instead of clearing it, so a reference taken earlier keeps the old
     * values.
     */
    static void resetQuest()
    {
        rmsQuest = new byte[IGame.RMS_QUEST_SIZE];
        rmsQuest[0] = NO_SAVED_DATA; // default values
    	
	}
    
    /**
     * Returns a new array, so the caller can change it without touching rmsFamous; row must be in
     * 0..NUM_OF_FAMOUS-1.
     */
    static byte[] getFamousName(int row)
    {
    	byte[] famousName = new byte[IGame.MAX_FAMOUS_NAME]; // first 8 bytes contain the name
    	
    	System.arraycopy(rmsFamous[row], 0, famousName, 0, famousName.length);	
    	
    	return famousName;
    }
    
   /**
    * Reads 8 bytes from startIndex, which must leave at least 8 bytes in the array. Example: 0x01,
    * 0x02 then six zeros give 0x0201 = 513; a top byte of 0x80 or more gives a negative result.
    */
   public static long bytesToLong(byte[] bytes, int startIndex)
    {
    	long rez = 0;
    	
    	// little-endian: lowest byte first
    	for(int i = startIndex; i<startIndex+8; i++)
    	{
    		rez += ((long)(bytes[i] & 0xFF)) << (i - startIndex)*8;
    	}
				
		return rez;
    }

	/**
	 * Result is 0..65535. Example: bytes 0x10 and 0x02 give 16 + 2*256 = 528.
	 */
	static int getFamousScore(int row)
    {
		byte[] famousScore = new byte[2]; // last 2 bytes contain points
		
		System.arraycopy(rmsFamous[row], IGame.MAX_FAMOUS_NAME, famousScore, 0, famousScore.length);	
    	
    	// little-endian: lowest byte first
    	return (famousScore[0] & 0xff) + ((famousScore[1] & 0xff) << 8);
    }
    
    private static int byte2int(int b, int shift)
    {
        return (b & 0xff) << shift;
    }
    
    /**
     * Read order must match store2RecordTable byte for byte; changing any size in IGame shifts
     * every later field and existing saves then decode wrongly.
     */
    static void loadRecords()
    {
        try
        {
        	
            // Fields are assigned one by one, so an exception part-way leaves earlier fields
            // loaded and later ones at their previous values.
            byte[] data = recordStore.getRecord(RECORD_UNIQUE_ID);  
            int pos = 0;
            
            // get stuff from record
            
            rmsSoundsLevel = data[pos];       
            pos++;
            
            rmsGeneralSettings = data[pos];       
            pos++;
            
            // quest
            rmsQuest = new byte[IGame.RMS_QUEST_SIZE];
            for (int i = 0; i < rmsQuest.length; i++) 
            {        
            	rmsQuest[i] = data[pos];       
                pos++;          
            }
            
            // pictures
            for (int i = 0; i < IGame.NUM_OF_PICTURES; i++) // put pictures
            {     
            	rmsPictures[i] = new byte[IGame.RMS_PICTURE_SIZE]; // 39 bytes
            	for (int j = 0; j<IGame.RMS_PICTURE_SIZE; j++)
            	{
                    rmsPictures[i][j] = data[pos];       
                    pos++;  
            	}
            }
            
            // famous pilots
            for (int i = 0; i < IGame.NUM_OF_FAMOUS; i++) // get minigame array
            {           
            	rmsFamous[i] = new byte[IGame.RMS_FAMOUS_SIZE]; // 10 bytes
            	for (int j = 0; j<IGame.RMS_FAMOUS_SIZE; j++)
            	{
                    rmsFamous[i][j] = data[pos];       
                    pos++;  
            	}

            }

            // sniper scores
          	rmsSniper1Scores = new byte[IGame.SNIPER1_SCORE_BYTES];
          	
            for (int i = 0; i < rmsSniper1Scores.length; i++) 
            {          
            	rmsSniper1Scores[i] = data[pos];       
                pos++;          
            } 
            // sniper2 scores
          	rmsSniper2Scores = new byte[IGame.SNIPER2_SCORE_BYTES];
          	
            for (int i = 0; i < rmsSniper2Scores.length; i++) 
            {          
            	rmsSniper2Scores[i] = data[pos];       
                pos++;          
            } 

        }
        catch (Exception ex) 
        {
        	CDebug.show("loadRecords : " + ex.toString());     
        }
	}
	
    /**
     * Saving the data in record
     */
    static void saveRecords()
    {
        try
        {
            byte[] data = new byte[RECORD_NUM_OF_BYTES]; // make new array
            
            store2RecordTable(data);
            
            // Overwrites the single record in place with the full state every time.
            recordStore.setRecord(RECORD_UNIQUE_ID, data, 0, RECORD_NUM_OF_BYTES);
        }
        catch (Exception ex)
        {
        	CDebug.show("saveRecords : " + ex.toString());     
        }
    }

	/**
	 * Layout: sound level, general settings, quest, pictures, famous rows, sniper1 scores, sniper2
	 * scores; bytes after the last field stay zero.
	 */
	private static void store2RecordTable(byte[] data)
	{
		int pos = 0;
		
		data[pos] = rmsSoundsLevel;             
		pos++;
		
		data[pos] = rmsGeneralSettings;             
		pos++;
		
        for (int i = 0; i < IGame.RMS_QUEST_SIZE; i++) // put stuff in quest
        {
        	data[pos] = rmsQuest[i];    
            pos++;          
        }
		
		for (int i = 0; i<IGame.NUM_OF_PICTURES;i++) // put saved pictures
        {
        	for (int j = 0; j < IGame.RMS_PICTURE_SIZE; j++) // copy each row
        	{
        		data[pos] = rmsPictures[i][j];             
        		pos++;         
        	}
        }
		
        for (int i = 0; i < IGame.NUM_OF_FAMOUS; i++) // put minigame high scores
        {
        	for (int j = 0; j < IGame.RMS_FAMOUS_SIZE; j++) // copy each row
        	{
            	data[pos] = rmsFamous[i][j];             
        		pos++;
        	}
        }

        for (int i = 0; i < IGame.SNIPER1_SCORE_BYTES; i++) // put sniper1 scores
        {          
            data[pos] = rmsSniper1Scores[i];       
            pos++;          
        }
        
        for (int i = 0; i < IGame.SNIPER2_SCORE_BYTES; i++) // put sniper2 scores
        {          
            data[pos] = rmsSniper2Scores[i];       
            pos++;          
        }

	}
}
