/*
 * Gathers written bytes into a fixed 10240-byte array behind a write position. GetByte returns the
 * whole array, and GetLength tells how many leading bytes are valid. Writing past the capacity
 * throws ArrayIndexOutOfBoundsException.
 */
package GalriRo;

class FMQOutStream
{
	private final int MAXBUFFERLENGTH = 10240;
	private final byte[] m_byte = new byte[MAXBUFFERLENGTH];	
	private int m_CurrentLength = 0;

	public void writeByte(byte b)
	{
		m_byte[m_CurrentLength] = b;
		m_CurrentLength ++ ;
	}
	
	public void write(byte[] b)
	{
		for (int i=0;i<b.length;i++)
			m_byte[m_CurrentLength + i] = b[i];
		m_CurrentLength += b.length;
	}
	
	public void write(byte[] b, int start, int length)
	{
		for (int i=0;i<length;i++)
			m_byte[m_CurrentLength + i] = b[i+start];
		 m_CurrentLength += length;
	}
	
	public byte[] GetByte()
	{
		return m_byte;
	}
				
	public int GetLength()
	{
		return m_CurrentLength;
	}
}
