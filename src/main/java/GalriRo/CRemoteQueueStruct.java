/*
 * Encodes requests to, and decodes responses from, a remote queue service over data streams. Every
 * request starts with a 2-byte command and a 4-byte count written by SendRemoteQueueHeader. Every
 * response starts with a 2-byte command, 4-byte count, 1-byte result and 128-byte message, read by
 * ReadResultInfo. Each SendRemoteQueue...Package method assembles the fixed part of its request in
 * an FMQOutStream, writes it to the socket stream, flushes, and turns IOException into
 * FMQException.
 */
package GalriRo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class CRemoteQueueStruct
{
	/**
	 * Each response code is its request code plus one, e.g. 2000 is answered by 2001.
	 */
	static final short CMD_RQ_INITDATA_RESULT = 2001;  //返回初始化消息队列数据应答
	static final short CMD_RQ_WRITEDATA_RESULT = 3001;  //返回写消息队列数据应答
	static final short CMD_RQ_READDATA_RESULT = 4001;  //返回读消息队列数据应答
	static final short CMD_RQ_SEEKDATA_RESULT = 5001;  //返回定位消息队列数据应答

	static final short CMD_RQ_INITDATA_PACKAGE = 2000;  //初始化消息数据命令
	static final short CMD_RQ_WRITEDATA_PACKAGE = 3000;  //写消息数据命令
	static final short CMD_RQ_READDATA_PACKAGE = 4000;  //读消息数据命令
	static final short CMD_RQ_SEEKDATA_PACKAGE = 5000;  //定位消息数据命令

	/**
	 * 读取远程队列调用的结果
	 * @param pRemoteQueueResult
	 * @param m_InputStream
	 * @throws FMQException
	 */
	public static void ReadResultInfo(CRemoteQueueResult pRemoteQueueResult,
		DataInputStream m_InputStream) throws FMQException
	{
		try
		{
			// The command is two bytes on the wire, so it goes into the last two slots of a 4-byte
			// buffer whose first two are zeroed, letting the same 4-byte conversion yield the
			// 16-bit value.
			byte[] pBuffer = new byte[4];
			pBuffer[0] = 0;
			pBuffer[1] = 0;
			m_InputStream.readFully(pBuffer, 2, 2);
			pRemoteQueueResult.usCommand = (short) GL.bytes2int(pBuffer);
			// The buffer is reused for the 4-byte count, overwriting all four slots.
			m_InputStream.readFully(pBuffer);
			pRemoteQueueResult.ulCount = GL.bytes2int(pBuffer);
			pRemoteQueueResult.ucResult = m_InputStream.readByte();
			// The message is a fixed 128 bytes, making the prefix 2+4+1+128 = 135 bytes; readFully
			// fails on a stream that ends early, which surfaces as FMQException.
			byte[] ResultErrorMsg = new byte[128];
			m_InputStream.readFully(ResultErrorMsg);
			pRemoteQueueResult.szErrorMsg = GL.bytes2String(ResultErrorMsg);
		}
		catch (IOException e)
		{
			throw new FMQException(CErrorNO.EC_NETWORK_READSERVERRESPONSEERROR, "读取远程队列服务结果失败{" + e.getMessage() + "}");
		}
	}

	/**
	 * 发送远程队列调用请求
	 * @param usCommand
	 * @param ulCount
	 * @param m_OutputStream
	 * @throws FMQException
	 */
	public static void SendRemoteQueueHeader(short usCommand, int ulCount,
		FMQOutStream m_OutputStream) throws FMQException
	{
		// Takes the last two of the four bytes from int2bytes, the same slots ReadResultInfo fills
		// for the command.
		m_OutputStream.write(GL.int2bytes(usCommand), 2, 2);
		m_OutputStream.write(GL.int2bytes(ulCount));
	}

	/**
	 *远程初始化队列
	 * @param cVersion
	 * @param szUserName
	 * @param szPassword
	 * @param szQueueDir
	 * @param Da
	 * @param m_SocketOutputStream
	 * @throws FMQException
	 */
	public static void SendRemoteQueueInitDataPackage(byte cVersion,
		String szUserName, String szPassword, String szQueueDir,
		DataAddress Da, DataOutputStream m_SocketOutputStream)
		throws FMQException
	{
		FMQOutStream m_OutputStream = new FMQOutStream();
		try
		{
			// Count is 0; the body is a version byte, fixed 128-byte name and password fields, a
			// 256-byte directory, then file number, offset and length as 4-byte ints, for
			// 6+1+128+128+256+12 = 531 bytes in all.
			SendRemoteQueueHeader(
				CRemoteQueueStruct.CMD_RQ_INITDATA_PACKAGE, 0, m_OutputStream);
			m_OutputStream.writeByte(cVersion);

			byte[] UserName = new byte[128];
			GL.String2Byte(szUserName, UserName);
			m_OutputStream.write(UserName);

			byte[] Password = new byte[128];
			GL.String2Byte(szPassword, Password);
			m_OutputStream.write(Password);

			byte[] QueueDir = new byte[256];
			GL.String2Byte(szQueueDir, QueueDir);
			m_OutputStream.write(QueueDir);

			// The long address fields are narrowed to int, so they must fit in 32 bits to arrive
			// intact.
			m_OutputStream.write(GL.int2bytes((int) Da.ulQueueFileNO));
			m_OutputStream.write(GL.int2bytes((int) Da.ulOffset));
			m_OutputStream.write(GL.int2bytes((int) Da.ulDataLength));

			m_SocketOutputStream.write(m_OutputStream.GetByte(), 0,
				m_OutputStream.GetLength());
			m_SocketOutputStream.flush();
		}
		catch (IOException e)
		{
			throw new FMQException(CErrorNO.EC_NETWORK_SENDBUFFERERROR, "向远程队列服务发送请求失败{"
				+ e.getMessage() + "}");
		}
	}

	/**
	 * 远程队列写调用
	 * @param pData
	 * @param iByteCount
	 * @param m_SocketOutputStream
	 * @throws FMQException
	 */
	public static void SendRemoteQueueWriteDataPackage(byte[] pData,
		int iByteCount, DataOutputStream m_SocketOutputStream)
		throws FMQException
	{
		FMQOutStream m_OutputStream = new FMQOutStream();
		try
		{
			// Here the count carries the body length, and exactly iByteCount bytes of pData
			// follow, written straight to the socket: the body may not fit FMQOutStream.
			SendRemoteQueueHeader(
				CRemoteQueueStruct.CMD_RQ_WRITEDATA_PACKAGE, iByteCount,
				m_OutputStream);
			m_SocketOutputStream.write(m_OutputStream.GetByte(), 0,
				m_OutputStream.GetLength());
			m_SocketOutputStream.write(pData, 0, iByteCount);
			m_SocketOutputStream.flush();
		}
		catch (IOException e)
		{
			throw new FMQException(CErrorNO.EC_NETWORK_SENDBUFFERERROR, "向远程队列服务发送请求失败{"
				+ e.getMessage() + "}");
		}
	}

	/**
	 * 远程队列读调用
	 * @param iByteCount
	 * @param m_SocketOutputStream
	 * @throws FMQException
	 */
	public static void SendRemoteQueueReadDataPackage(int iByteCount,
		DataOutputStream m_SocketOutputStream) throws FMQException
	{
		FMQOutStream m_OutputStream = new FMQOutStream();
		try
		{

			SendRemoteQueueHeader(
				CRemoteQueueStruct.CMD_RQ_READDATA_PACKAGE, 0, m_OutputStream);
			// The request is the header with count 0 followed by the wanted byte count as a 4-byte
			// int, 10 bytes in all.
			m_OutputStream.write(GL.int2bytes(iByteCount));
			m_SocketOutputStream.write(m_OutputStream.GetByte(), 0,
				m_OutputStream.GetLength());
			m_SocketOutputStream.flush();
		}
		catch (IOException e)
		{
			throw new FMQException(CErrorNO.EC_NETWORK_SENDBUFFERERROR, "向远程队列服务发送请求失败{"
				+ e.getMessage() + "}");
		}
	}

	/**
	 * 远程指定位置
	 * @param ulOffset
	 * @param SeekMode
	 * @param m_SocketOutputStream
	 * @throws FMQException
	 */
	public static void SendRemoteQueueSeekDataPackage(int ulOffset,
		byte SeekMode, DataOutputStream m_SocketOutputStream)
		throws FMQException
	{
		FMQOutStream m_OutputStream = new FMQOutStream();
		try
		{
			SendRemoteQueueHeader(
				CRemoteQueueStruct.CMD_RQ_SEEKDATA_PACKAGE, 0, m_OutputStream);
			// The body is a 4-byte offset then one mode byte, 11 bytes including the header.
			m_OutputStream.write(GL.int2bytes(ulOffset));
			m_OutputStream.writeByte(SeekMode);
			m_SocketOutputStream.write(m_OutputStream.GetByte(), 0,
				m_OutputStream.GetLength());
			m_SocketOutputStream.flush();
		}
		catch (IOException e)
		{
			throw new FMQException(CErrorNO.EC_NETWORK_SENDBUFFERERROR, "向远程队列服务发送请求失败{"
				+ e.getMessage() + "}");
		}
	}
}
