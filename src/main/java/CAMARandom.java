/**
 * Linear congruential generator using the java.util.Random constants; init seeds it from the clock
 * and sets the mask, and it must run before getNextInt.
 */
public class CAMARandom {

	static long randomSeed;

	static long randomMask;

	

	public static void init()

	{

		randomSeed = System.currentTimeMillis();

		// 48-bit mask, as used by java.util.Random

		randomMask = (1L<<48)-1;

	}

		

	public static long abs(long x)

	{

		long carry = (x>>63)&1;

		return (x^-carry) + carry;

	}

		

	public static int getNextInt()

	{

		randomSeed =  (25214903917L * randomSeed + 11L) & randomMask;

		return (int) (randomSeed >>> 16);

	}

}
