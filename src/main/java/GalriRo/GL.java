/*
 * Holds shared size limits, queue-type and operation codes, and access-mode values. It also
 * provides helpers that convert between ints and 4-byte big-endian arrays, and between Strings and
 * fixed-width GB2312 byte fields.
 */
package GalriRo;

import java.io.UnsupportedEncodingException;

class GL
{
	static final short  MAXUNITIDLENGTH	       = 11;         //单元标识最大长度
	static final short  MAXDATATYPELENGTH	   = 11;         //消息类型最大长度
	static final short  MAXQUEUENAMELENGTH	   = 21;         // 消息队列名最大长度
	static final short  MAXGWHFILENAMELENGTH    = 76;         //GWHEAD文件名最大长度
	static final long   QUEUEDATASIZE	       = 10*1024*1024L;//队列文件数据段的值

	//队列类型定义
	static final byte  QUEUETYPE_RCVQUEUE 	= 0;         //接收队列
	static final byte  QUEUETYPE_SENDQUEUE 	= 1;         //发送队列
	static final byte  QUEUETYPE_DATAQUEUE 	= 2;         //数据队列

	//操作功能定义
	static final byte  OPERATION_COMMIT 		= 1;         //提交操作功能
	static final byte  OPERATION_ROLLBACK 	= 2;         //回滚操作功能
	static final byte  OPERATION_COMMITONE 	= 4;         //提交单条消息操作功能
	static final byte  OPERATION_ROLLBACKONE 	= 8;         //回滚单条消息操作功能

	    //常量定义
	static final int  SIZEOFGWHEAD             =150;
	static final byte  DAT_STREAM                 =0;               //工作在流媒体通道上(顺序或者内存)
	/**
	 * CSocketDataAccess sends this mode in its init request, and GalriRo_2 chooses it for
	 * connection strings that include an address.
	 */
	static final byte  DAT_SOCKET                 =1;               //工作在Socket管道上

	static final byte[] int2bytes(int num)
	{
		byte[] b = new byte[4];
		for (int i = 0; i < 4; i++) 
		{
			// Writes the most significant byte first; for example 258 becomes {0, 0, 1, 2}.
			b[i] = (byte) (num >>> (24 - i * 8));
		}
		return b;
	}

	static final int bytes2int(byte[] b)
	{
		int mask = 0xff;
		int temp = 0;
		int res = 0;
		for (int i = 0; i < 4; i++) 
		{
			res <<= 8;
			// Masking with 0xff undoes byte sign extension, so bytes2int(int2bytes(n)) equals n.
			// Only the first four bytes are read, and a shorter array throws.
			temp = b[i] & mask;
			res |= temp;
		}
		return res;
	}
	
	/**
	 * Text ends at the first zero byte or at the array end, and is decoded as GB2312, like
	 * String2Byte encodes it.
	 */
	static final String bytes2String(byte[] bytes)
	{
		int iLength = 0;
		for (int i=0;i<bytes.length;i++)
		{
			if (bytes[i] == 0) break;
			iLength++;
		}
		byte[] newbyte = new byte[iLength];
		for (int i=0;i<iLength;i++)
			newbyte[i]=bytes[i];
		return new String(newbyte, java.nio.charset.Charset.forName("GB2312"));
	}
	
	static final void String2Byte(String szString,byte[] bytes)throws FMQException
	{
		byte[] p = null;
		try
		{
			p = szString.getBytes("GB2312");		
		}
		catch (UnsupportedEncodingException ex)
		{
			throw new FMQException(CErrorNO.EC_USERINPUT_GB2312ISNOTEXISTS,ex.getMessage());
		}
		// Fills the whole target, padding with zeros or cutting off longer text; "AB" in a 4-byte
		// field becomes 'A', 'B', 0, 0. A cut can split a two-byte GB2312 character.
		for (int l=0;l<bytes.length;l++)
		{
			if (l < p.length)
				bytes[l] = p[l];
			else
				bytes[l] = 0;
		}
	}
}
