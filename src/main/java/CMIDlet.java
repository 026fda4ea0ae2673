/*
 * Runs the application lifecycle. The constructor stores this instance and the window manager and
 * controller singletons in static fields, then starts the controller on its own thread. startApp
 * shows the window manager full screen, pauseApp only records the state, and destroyApp stops
 * sound and closes the record store before notifying the platform.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

public class CMIDlet extends MIDlet
{
	// the midlet's controller
	public static CController control;
	
	// the windows manager
	public static CWindowManager winManager;

	public static CMIDlet theMidlet;

	// current midlet state
	public static int midletState;
	
	static final int STATE_CREATED = -1;
	static final int STATE_ACTIVE = 0;
	static final int STATE_PAUSED = 1;
	static final int STATE_DESTROYED = 2;
	
	private boolean firstStart = true;
	

   
	public CMIDlet() 
	{ 
		midletState = STATE_CREATED;
		
		theMidlet = this;
		winManager = CWindowManager.getInstance();
		control = CController.getInstance();
		new Thread(control).start();
	}
   
   
	public void startApp() 
	{
		midletState = STATE_ACTIVE; 
      
		Display.getDisplay(this).setCurrent(winManager);
		winManager.setFullScreenMode(true);
	}
   
   
	public void pauseApp() 
	{
		midletState = STATE_PAUSED; 
	}
   
   
	public void destroyApp(boolean unconditional) 
	{
		midletState = STATE_DESTROYED;
		// stop any sounds that are currently playing
		CSoundManager.stopSound();
		
		// close the record store
		try
		{
			CRMSManager.recordStore.closeRecordStore();
		}
		catch (RecordStoreException ex)
		{
			// A failed close is ignored, so the MIDlet still reports itself destroyed.
			;
		}
		
		notifyDestroyed();
	}
}
