/**
 * Packs and unpacks integers as bit fields in a byte stream, most significant bit first, at any
 * bit offset; fields wider than UNSIGNED_LIMIT bits are kept as sign plus magnitude, so read gives
 * back what write stored at the same width and offset. The short[] overloads address their
 * elements the same way, eight stream bits per element. Further helpers convert between ints and
 * four bytes, take the leading or trailing bits of a value, and read a little-endian short.
 */
public class Bitwise

{

  // values wider than this many bits are stored with a sign flag in their top bit

  public final static int UNSIGNED_LIMIT=9;



  public static void write(int n, int bits, byte[] v, int offset)

  {

    // The magnitude goes in the low bits and the sign flag in the top bit, e.g. n=-5 with bits=12
    // is stored as 5|0x800 = 0x805.
    if((bits>UNSIGNED_LIMIT)&&(n<0)) {n=-n;n|=(1<<bits-1);}



    // Stream bit i is bit 7-(i&7) of v[i>>3], e.g. i=10 uses mask 0x20 in v[1]; each bit is set or
    // cleared, so old contents are overwritten.
    for(int i=offset;i<offset+bits;i++)

      if(( n&(1<<(bits-1-(i-offset)) ))!=0 ) v[i>>3]|=(byte)(1<<(7-(i&7)));

      else v[i>>3]&=(byte)~(1<<(7-(i&7)));

  }



  public static void write(int n, int bits, short[] v, int offset)

  {

    if((bits>UNSIGNED_LIMIT)&&(n<0)) {n=-n;n|=(1<<bits-1);}



    for(int i=offset;i<offset+bits;i++)

      if(( n&(1<<(bits-1-(i-offset)) ))!=0 ) v[i>>3]|=(byte)(1<<(7-(i&7)));

      else v[i>>3]&=(byte)~(1<<(7-(i&7)));

  }

  // negative values are read back as sign flag plus magnitude, not as two's complement

  public static int read(int bits, byte[] v, int offset)

  {

    int rez=0;

    for(int i=offset;i<offset+bits;i++)

      if((v[i>>3]&(1<<(7-(i&7)))) !=0)

		   rez|=(1<<(bits-1-(i-offset)));



    // Reverses the sign flag, e.g. 0x805 read at 12 bits clears bit 11 to give 5, then returns -5.
    if(bits>UNSIGNED_LIMIT)

      if((rez&(1<<(bits-1)))!=0)//if signed number ? yes ...

      {

		rez&=~(1<<(bits-1));

		rez=-rez;

      }

    return rez;

  }



  public static int read(int bits, short[] v, int offset)

  {

    int rez=0;

    for(int i=offset;i<offset+bits;i++)

      if((v[i>>3]&(1<<(7-(i&7)))) !=0)

		   rez|=(1<<(bits-1-(i-offset)));



    if(bits>UNSIGNED_LIMIT)

      if((rez&(1<<(bits-1)))!=0)//if signed number ? yes ...

      {

		rez&=~(1<<(bits-1));

		rez=-rez;

      }

    return rez;

  }



  public static int bytesToInt(byte[] data, int startIdx,boolean mToL)

  {

    int rez=0;

    for(int i=startIdx;i<startIdx+4;i++)

      rez+=((0xff&data[i])<<((mToL?(startIdx+3-i):(i-startIdx))*8));

    return rez;

  }



  public static int bytesToInt(short[] data, int startIdx)

  {

    int rez=0;

    for(int i=startIdx;i<startIdx+4;i++)

      rez+=((0xff&data[i])<<((startIdx+3-i)*8));

    return rez;

  }



  public static byte[] intToBytes(int value)

  {

    byte[] rez=new byte[4];

    // The low byte goes to index 3, so 0x01020304 becomes {1,2,3,4}, the order bytesToInt reads
    // with mToL true.
    for(int i=3;i>=0;i--)

    {

      rez[i]=(byte)(0xff&value);

      value>>=8;

    }

    return rez;

  }



  // get "n" left bits from "source"

  public static int leftBits(int source,int sourceLen,int n)

  {

    return source>>(sourceLen-n);

  }



  public static int rightBits(int source,int n)

  {

    return source%(1<<n);

  }



  public static short readShort(byte[] v, int offset)

  {

    short rez=(short)(0xff&v[offset]);

    rez|=(((short)v[offset+1])<<8);

    return rez;

  }



}
