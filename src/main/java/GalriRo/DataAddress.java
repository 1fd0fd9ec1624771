/*
 * Locates a message body by queue file number, offset within that file, and byte length.
 */
package GalriRo;

public class DataAddress
{
	long ulQueueFileNO;     //队列文件号
	long ulOffset;          //在队列文件中的偏移
	long ulDataLength;      //数据长度
	
	public DataAddress()
	{
		ulQueueFileNO = 0L;
		ulOffset = 0L;
		ulDataLength = 0L;
	}
}
