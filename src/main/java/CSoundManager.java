/*
 * Plays one MIDI sound at a time, keeping player state in static fields shared by all callers.
 * initPlayers builds one volume-adjustable MIDI wrapper per sound ID from the sound library, and
 * initVolumeValues fills the volume table that volIndex selects from. playSound stops the old
 * player and then creates, configures and starts a new one; stopSound releases it. The constructor
 * must run before playSound, because playSound registers that instance as the player listener. On
 * devices flagged as N70, looping is done by replaying the sound when the end of the media is
 * reported.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class CSoundManager implements PlayerListener 
{
	static Player player = null;
	
	static int currentSound = ISnd.NONE;

	static int currentLoop = IConstants.LOOP_NA;
	
	static int lastPlayedSound = ISnd.NONE;

	/**
	 * One entry per sound ID; entries stay null until initPlayers runs.
	 */
	public static CMIDIvol mids[] = new CMIDIvol[ISnd.COUNT];
	
	/**
	 * initVolumeValues must run first; an index of 0 is treated as silent by playSound and
	 * stopSound.
	 */
	public static int volVal[];

	static byte volIndex = IConstants.INIT_SOUND_IDX;

	static int lastVolIndex = 0;
	
	/**
	 * Set by the constructor; playSound registers it with each new player so that playerUpdate is
	 * called.
	 */
	static CSoundManager _this;
	
	public CSoundManager()
	{
		//store this as instance, for static player access
		_this = this;
	}
	
	public static void initVolumeValues()
	{
		volVal = new int[] { 0, 20, 45, 65 };
	}
	
	/**
	 * Null entries are skipped, so this can be called before initPlayers without failing.
	 */
	public static void changeVolumes(int volume)
	{
		for (int i = 0; i < mids.length; i++) 
		{
			if (mids[i] != null) 
			{
				mids[i].writeMidWithVolume(volume);
			}
		}
	}

	public static void changeVolume(int soundID, int volume){
		if (mids[soundID] != null){
			CDebug.show("VOLUME for snd " + soundID + " changed to " + volume);
			mids[soundID].writeMidWithVolume(volume);			
		}
	}

	public static void initPlayers()
	{
		for (int i = 0; i < mids.length; i++) 
		{
			mids[i] = new CMIDIvol(CResManager.getData(CResManager.SND_LIB, i));
			mids[i].volMAX=CMIDIvol.MIDI_MAX_VOL;
			mids[i].volMIN=CMIDIvol.MIDI_MAX_VOL;
		}
	}

	public static void playDummyTone()
	{
		try 
		{
			Manager.playTone(50, 50, 20);
		} 
		catch (MediaException e) 
		{
			e.printStackTrace();
		}
	}
	
	public static synchronized void playSound(int soundNumber, int loop)
	{

		// During a transition the request is only recorded in CFlags.soundAfterTransition, and
		// nothing is played.
		if (CFlags.isInTransition){
			CFlags.soundAfterTransition = soundNumber;
			currentSound = soundNumber;
			currentLoop = loop;
			return;
		}
		
		// The requested sound and loop are still recorded here, so the current state reflects the
		// request even though nothing plays.
		if (volIndex == 0 || (soundNumber < 0)){ // silent mode is on, or invalid sound ID, set this just in case, and quit
			currentSound = soundNumber;
			currentLoop = loop;
			return;
		}
		
		// return if the same sound is already playing
		if (soundNumber == lastPlayedSound && player != null){
			// A sound that has ended is no longer STARTED, so calling again with the same ID
			// creates a new player instead of returning.
			if (player.getState() == Player.STARTED){
				currentSound = soundNumber;
				currentLoop = loop;
				return;
			}
		}
		try{
			// stopSound clears currentSound and currentLoop, so they are assigned again after it
			// returns.
			stopSound();
			
			currentSound = soundNumber;
			currentLoop = loop;
			
			// A new player is built on every call from the MIDI data prepared by that sound's
			// wrapper.
			player = Manager.createPlayer(mids[soundNumber].prepareMidOutputForPlayer(),
						"audio/midi");
			
			player.realize();
            player.prefetch();
            player.addPlayerListener(_this);
            
            ((VolumeControl)player.getControl("VolumeControl")).setLevel(volVal[volIndex]);

    		// N70 loops by restarting on end of media
    		if (!CFlags.isNokiaN70)
    			player.setLoopCount(loop);
    		
    		player.start();
    		if (CFlags.isNokiaN70)
    			Thread.sleep(50);
    		else if (CFlags.isNokiaN91)
    		{
    			// retry start until the player reports started
    			int loopCount = 500;
				// Calls start up to 500 times until the player reports STARTED.
				while(loopCount > 0 && player.getState() != Player.STARTED) 
				{
					loopCount--;
					player.start();
				}
    		}
    		lastPlayedSound = soundNumber;
        } catch (Exception ex) {
            CDebug.setDebug("playSound . " + ex.toString());
            ex.printStackTrace();
        }
	}
	
	public static synchronized void stopSound(){
		currentLoop = IConstants.LOOP_NA;
		currentSound = ISnd.NONE;

		// When the volume index is 0, only the fields are reset and the player is left as it is.
		if (volIndex == 0)
			return;
		
		try{
			if (player != null){
				if (player.getState() == Player.STARTED){
					player.stop();
					try{
						Thread.sleep(50);
					}catch(Exception e){}
				}
	            player.deallocate();
	            player.close();
	            
	            player = null;
	            currentLoop = IConstants.LOOP_NA;
				currentSound = ISnd.NONE;
			}
		}catch(Exception e){
			CDebug.setDebug("stopSound . " + e.toString());
	        e.printStackTrace();
		}
	}
	
	/**
	 * The event string is compared with ==. Only on N70, when the media ends and currentLoop is
	 * LOOP_REPEAT, the current sound is played again; since the player is no longer STARTED,
	 * playSound creates a fresh one.
	 */
	public void playerUpdate(Player player, String event, Object eventData)
	{
		if (event == PlayerListener.END_OF_MEDIA)
			if (CFlags.isNokiaN70)
				if (currentLoop == IConstants.LOOP_REPEAT)
					playSound(currentSound, currentLoop);
	}

}
