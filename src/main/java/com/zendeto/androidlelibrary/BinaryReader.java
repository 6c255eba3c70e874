package com.zendeto.androidlelibrary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

// Reads binary values from a byte array and writes binary values to byte streams.

public class BinaryReader extends ByteArrayInputStream {
	public BinaryReader(byte[] buf)  {
		super(buf);
	}
	
	
	
	public int readTwoByteShort() {
		ByteBuffer bb = ByteBuffer.allocate(2);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		// The first byte is the low byte, and the result is sign-extended: FF FF gives -1, and 34
		// 12 gives 0x1234.
		bb.put((byte)read());   // LSB
		bb.put((byte)read());  // MSB
		
		return bb.getShort(0);
	}
	
	// Sign-extended, so FF gives -1: RSSI, Tx power and temperatures are read with it.
	public  int readSignedByte(){
		ByteBuffer bb = ByteBuffer.allocate(1);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.put((byte)read());   // LSB
		return bb.get(0);
	}
	
	/// <summary>
	/// Read a 16 bit binary word (LSB over MSB) as a float
	/// </summary>
	public float readTwoByteFloat()   {
		// Java evaluates operands left to right, so the first byte read is the low byte. For
		// example, 10 01 gives 16 + 1 * 256 = 272.0.
		return (read() + read() * (float) 256.0);
	}

	/// <summary>
	/// Read a 16 bit binary word (LSB over MSB)
	/// </summary>
	public int readWord()  {
		// The first byte read is the low byte: 34 12 gives 0x1234 (4660). At end of stream read()
		// returns -1, and that value is folded in as is.
		return (read() + read() * 256);
	}

	/// <summary>
	/// Read a binary word in MSB over LSB format.
	/// </summary>
	public int readWordReverse() {
		// The first byte read is the high byte: 12 34 gives 0x1234.
		return (read()  * 256 + read());
	}
	
	public String readHex(int length) {
		byte []bytes = new byte[length];
		read(bytes,0,length);

	    StringBuffer sb = new StringBuffer(); 
	    // Each byte becomes two uppercase hex digits, so {0x0A, 0xFF} gives "0AFF".
	    for( byte b : bytes) sb.append( String.format("%02X", b)); 
	    return sb.toString(); 
	}

	/// <summary>
	/// Read a byte sized string
	/// </summary>
	public String readByteSizedString()  throws IOException{
		// A one-byte length prefix (0 to 255) followed by that many bytes, decoded with the
		// platform default charset.
		int len = read();
		return readString(len);
	}

	public String readString( int len)  throws IOException{
		byte buffer[] = new byte[len];
		read(buffer);
		return new String(buffer); 
	}
	/// <summary>
	/// Read an unsigned 32 bit integer
	/// </summary>

	public long readUInt()  {
		// Little-endian: 01 00 00 00 gives 1, and 00 01 00 00 gives 256.
		return read()+ read() * 256 + read() * 256*256 + read() * 256L*256*256;
	}

	public double readDouble() throws IOException{
		byte []buffer = new byte[8];
		read( buffer);
		byte []reverseBuffer = new byte[8];
		// The stream holds the value little-endian, but ByteBuffer reads big-endian by default, so
		// the bytes are reversed first.
		for (int i=0;i<=7;i++)
		{
			reverseBuffer[i] = buffer[buffer.length - (i+1)];
		
		}
		return ByteBuffer.wrap(reverseBuffer).getDouble();
		
	}

	public long readLong() throws IOException{
		byte []buffer = new byte[8];
		read( buffer);
		byte []reverseBuffer = new byte[8];
		for (int i=0;i<=7;i++)
		{
			reverseBuffer[i] = buffer[buffer.length - (i+1)];
		
		}
		return ByteBuffer.wrap(reverseBuffer).getLong();
		
	}
	/// Reads a big endian binary int
	public  int readInt32LE()
	{

		return (read() & 0xFF) << 24 | (read() & 0xFF) << 16 | (read() & 0xFF) << 8 | (read() & 0xFF);

	}

	/// Reads a little endian binary int
	public int readInt32BE()
	{
		return (read() & 0xFF )  | (read() & 0xFF) << 8 | (read() & 0xFF) << 16 | (read() & 0xFF) << 24;

	}

	/// <summary>
	/// Returns the current read position of this stream
	/// </summary>
	public long getPosition()  {
		// The index of the next byte to be read, counted from the start of the buffer.
		return     pos	; 
	}

	
	  public static Boolean isBitSet(byte b, int bit)
	  {
	      return (b & (1 << bit)) != 0;
	  }
	  
	  public  static Boolean errorInfoBitSet(int value,int pos)
	  {
		  
		  // Shifts bit pos down to bit 0. For example, value 5 and pos 2 gives true.
		  return ((value >> pos)%2) != 0;
		  
	  }
	  public static void writeUInt16(ByteArrayOutputStream ms,int value) throws IOException
	  {
		  byte[] buffer = new byte[2];
		  // Little-endian, and only the low 16 bits are kept: 0x1234 is written as 34 12.
		  buffer[0] = (byte)( value & 0xFF);
		  buffer[1] = (byte)((value >> 8) & 0xFF);
		  ms.write(buffer);
	  }

	  public static byte[] toUshortLe(int uValue)
	  {

	      byte[] buffer = new byte[2];
	      buffer[0] = (byte)((uValue) & 0xFF);
	      buffer[1] = (byte)((uValue >> 8) & 0xFF);

	      return buffer;
	  }  
	  public static void writeUInt32(ByteArrayOutputStream ms,long value) throws IOException 
	  {
		  byte[] buffer = new byte[4];
	      buffer[0] = (byte)(value);
	      buffer[1] = (byte)(value >>> 8);
	      buffer[2] = (byte)(value >>> 16);
	      buffer[3] = (byte)(value >>> 24);
		  ms.write(buffer);
	  }
	  public static void writeString(ByteArrayOutputStream ms, String value) throws IOException
	  {
		  byte []bytes;
		  if(value == null) {
			  bytes = new byte[0];
		  }
		  else
		      bytes = value.getBytes();
		  // A two-byte length prefix, then the bytes in the platform default charset. Null and ""
		  // both write only a zero length.
		  writeUInt16(ms,bytes.length);
		  if(bytes.length > 0)
	          ms.write(bytes);
	  }

	  public static void writeDouble(ByteArrayOutputStream ms,Double value) throws IOException
	  {
		  long val = Double.doubleToLongBits(value);
		  byte[] buffer = new byte[8];
	      // The IEEE bits are written low byte first, which mirrors readDouble.
	      buffer[0] = (byte)(val);
	      buffer[1] = (byte)(val >>> 8);
	      buffer[2] = (byte)(val >>> 16);
	      buffer[3] = (byte)(val >>> 24);
	      buffer[4] = (byte)(val >>> 32);
	      buffer[5] = (byte)(val >>> 40);
	      buffer[6] = (byte)(val >>> 48);
	      buffer[7] = (byte)(val >>> 56);
		  ms.write(buffer);
	  }
	

}
