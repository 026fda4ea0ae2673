import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class CMIDIvol
{
	public static final int MIDI_MAX_VOL = 0x7F; 
	public static final int MIDI_MIN_VOL = 0; 
	public static final int MIDI_CONTROLLER_ID = 0xB0;
	public static final byte MIDI_VOLUME_CONTROLLER = 0x07 ; 

	public static final int MAX_NO_TRACKS = 20; 

	public int volMAX = 0;
	public int volMIN = MIDI_MAX_VOL;
	
	byte[] out;
	byte[] in;
	int inPos;
	
	int[] trackVolumes;

	public CMIDIvol(byte[] res)
	{
		in = res;
	}
	
	//Returns the unsigned form for byte b in the range 0 <= b <=255
	public static int b2i(int b)
	{
		if (b < 0)
			b += 256;
		return b;
	}
	
	
	/**
	 * val[0] is 0 and the last entry is 127. Example: min 0, max 0, scale 5 gives step 31 and 0,
	 * 31, 62, 93, 127. The scale >= 4 pass then makes val[1] and val[2] both 20.
	 */
	public static int[] getVolumeValues(int min, int max, int scale)
	{
		int[] val = new int[scale];
		
		int range = max - min;
		int k = MIDI_MAX_VOL - range;
		int step = k / Math.max(1, scale - (range > 0 ? 2 : 1) );
		val[0] = MIDI_MIN_VOL;
		
		for (int t = 0; t <= scale-3; t++)
		{
			if (range > 0)
				val[t + 1] = range + t * step;
			else
				val[t + 1] = (t + 1) * step;
		}
		
		val[scale-1] = MIDI_MAX_VOL;
		
		if ( scale >= 4 )
		{
			val[1] = (val[1] * 2) / 3;
			val[2] = val[2] / 3;
		}
		
		return val;
	}
	
	/*****************************************************************
	 * @param volume - a value in the range MIDI_MIN_VOL and MIDI_MAX_VOL that
	 *        specifies the absolute target volume that all MIDI channels will
	 *        be set to.
	 ****************************************************************/
	
	public boolean writeMidWithVolume(int volume)
	{
		 inPos = 0;
		
		 if (in == null)
		 {
			 CDebug.show("ERROR: the MIDI file cannot be found or is invalid");
			 return false;
		 }
		 int length = in.length - 1;
		 
		 try{
			 out=new byte[length+1];
		 }catch (Exception e) {
			 out = null; 
			 return false;
		 }
		 try{
			 while ( inPos <= length )
			 {	
				 byte b = in[inPos];
				 out[inPos++] = b;
				 //controller change message on any of the 16 channels
				 int i;
				 if (b < 0)
                    i = b + 256;
                    else
                    i = b;
				 // Status bytes 0xB0 to 0xBF are control change on channels 0 to 15. The scan goes
				 // byte by byte without parsing events. Every other byte is copied unchanged.
				 if ((i - MIDI_CONTROLLER_ID) < 16 && (i - MIDI_CONTROLLER_ID) >= 0)
				 {

					//next byte is the controller number
					b = in[inPos];
 	 				out[inPos++] = b;
					if( inPos <= length )
					{
						//only the volume controller gets a new value
						if ( b == MIDI_VOLUME_CONTROLLER)
						{
							b = in[inPos];
								
							out[inPos++] = (byte) computeVolumeValue(b,volume);
						}
					}
					
				}				
			} 
		}catch(Exception e)
		{ 
			CDebug.show("ERROR write");
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * crVal is not used. The result is volume, with negatives raised to 0.
	 */
	private int computeVolumeValue(int crVal, int volume)
	{
		int t = volume;

		return (t>=0 ? t : 0);
	}

	public byte[] getData()
	{
		return in;
	}

	/**
	 * Wraps out, which only writeMidWithVolume fills.
	 */
	public InputStream prepareMidOutputForPlayer()
	{
		return new ByteArrayInputStream(out);
	}
}
