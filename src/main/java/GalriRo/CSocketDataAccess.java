/*
 * Reads, writes and seeks the body of one queued message held by a remote queue service over a TCP
 * socket, with one request and one reply per call. InitRemoteQueue must run first to store the
 * server address and credentials. InitData then opens the socket, sends the init request for a
 * DataAddress and checks the reply. After that, GetDataFromMessage, WriteDataToMessage and
 * SeekMessage each send their request through CRemoteQueueStruct and reject any reply whose
 * command or result flag is wrong. The shared m_ulRemainLength tracks how many body bytes are
 * left.
 */
package GalriRo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * 通过Socket顺序访问消息体数据，该类中返回的错误通过FMQException抛出
 * 
 *
 */

public class CSocketDataAccess  implements FMQMessageInterface
{
	private Socket m_Socket = null;
	private DataOutputStream m_OutputStream = null;
	private DataInputStream  m_InputStream  = null;
 	/**
 	 * Holds its own copy of the caller's address fields, so later changes to the caller's object
 	 * do not change GetMessageLength.
 	 */
 	private DataAddress		m_DataAddress   = new DataAddress();

	private String	m_szRemoteQueueIP;             //远程队列服务的地址
	private short	m_usRemoteQueuePort;           //远程队列服务的端口
	private String	m_szAccessUserName;            //以远程服务模式工作时的用户名
	private String	m_szAccessPassword;            //以远程服务模式工作时的口令
	/**
	 * InitData sets this to the full body length, reads and writes lower it by the bytes moved,
	 * and SeekMessage replaces it with the server's count.
	 */
	private long    m_ulRemainLength = 0;          //该消息的剩余长度

	    /**
	     * 功能:          关闭Socket连接
	     * 参数:          无
	     */    
	protected void finalize() 
	{
		// Any IOException from close is swallowed, so Close never fails.
		try{
		if(m_Socket != null)
		{
			m_Socket.close();
			// Nulling the socket makes a second Close do nothing; the stream fields keep their old
			// values.
			m_Socket = null;
		}
		}catch(IOException e){}
	}
	
	/**
     * interface:     Close();
     * 功能:          关闭Socket连接
     * 参数:          无
     */
	public void Close()throws FMQException    
    {
    	// Delegates to finalize, so it never actually throws the declared FMQException.
    	finalize();
    }
	    /**
     * \interface:    void InitRemoteQueue(String szIP,short usPort,String szUserName,String szPassword);
     * 功能:          在以Socket模式工作时，初始化远程服务模式
     * \param           
     *                  szIP：远程队列服务的IP地址
     *                  usPort：远程队列服务的端口
     *                  szUserName：用户名
     *                  szPassWord：口令
     *\错误规范：      无错误抛出
     */
	void InitRemoteQueue(String szIP,short usPort,String szUserName,String szPassword)
	{
		// Every argument must be non-null, because new String(null) throws NullPointerException.
		m_szRemoteQueueIP = new String( szIP );
		m_usRemoteQueuePort = usPort;
		m_szAccessUserName = new String( szUserName );
		m_szAccessPassword = new String( szPassword );
	}

	    /**
     * interface:    void InitData(String szQueueDir,DataAddress pDataAddress);
     * 功能:          连接远程队列服务并初始化要访问的消息体
     * 参数:          
     *                      szQueueDir:队列消息文件所在的路径
     *                      pDataAddress:从FMQ中找到消息时的索引值
     * \返回值 :        无返回值
     * \错误规范：      可能抛出异常
     * \      抛出异常字符串：“20004|服务器返回应答结果错误”
     * \                      “20004|远程错误描述”
     * \      抛出异常字符串：“80007|连接远程队列服务失败{原因}”
     * \                      “80007|关闭Socket失败{原因}”
     */
	void InitData(String szQueueDir,DataAddress pDataAddress) throws FMQException
	{							
		// The fields are copied before connecting, so GetMessageLength reports the new length even
		// if the connection below then fails.
		m_DataAddress.ulQueueFileNO = pDataAddress.ulQueueFileNO;		
		m_DataAddress.ulDataLength = pDataAddress.ulDataLength;
		m_DataAddress.ulOffset = pDataAddress.ulOffset;

		// A socket left open by an earlier InitData is closed first; a failed close is reported
		// with the connect-failed code.
		if( m_Socket != null )
		{
			try
			{
				m_Socket.close();
			}
			catch( IOException e )
			{
				throw new FMQException(CErrorNO.EC_NETWORK_CONNECTREMOTEQUEUESERVERFAILED,"关闭Socket失败{" + e.getMessage() + "}");
			}
		}
		try
		{
			// The port is stored in a short, so masking restores the unsigned value; for example
			// 50000 is stored as -15536 and comes back as 50000.
			m_Socket = new Socket( m_szRemoteQueueIP, m_usRemoteQueuePort & 0xFFFF );
			// Any read on this socket that waits longer than 30000 ms fails with
			// SocketTimeoutException, which is an IOException.
			m_Socket.setSoTimeout( 30000 );
			m_OutputStream = new DataOutputStream( m_Socket.getOutputStream() );
			m_InputStream = new DataInputStream( m_Socket.getInputStream() );
		}
		catch( UnknownHostException e )
		{
			throw new FMQException(CErrorNO.EC_NETWORK_CONNECTREMOTEQUEUESERVERFAILED,"连接远程队列服务失败{" + e.getMessage() + "}");
		}
		catch( IOException e )
		{
			throw new FMQException(CErrorNO.EC_NETWORK_CONNECTREMOTEQUEUESERVERFAILED,"连接远程队列服务失败{" + e.getMessage() + "}");
		}
		
		CRemoteQueueStruct.SendRemoteQueueInitDataPackage(GL.DAT_SOCKET, 
				                                          m_szAccessUserName, 
				                                          m_szAccessPassword, 
				                                          szQueueDir, 
				                                          pDataAddress, 
				                                          m_OutputStream);

		CRemoteQueueResult m_Result = new CRemoteQueueResult();
		CRemoteQueueStruct.ReadResultInfo( m_Result, m_InputStream );

		// The reply must carry the init-result command, and a result flag of 0 means the server
		// refused, with its own error text.
		if( m_Result.usCommand != CRemoteQueueStruct.CMD_RQ_INITDATA_RESULT )
			throw new FMQException(CErrorNO.EC_SERVER_REMOTEQUEUESERVERRETURNERROR,"服务器返回应答结果错误");
		if( m_Result.ucResult == 0 )
			throw new FMQException(CErrorNO.EC_SERVER_REMOTEQUEUESERVERRETURNERROR,m_Result.szErrorMsg);

		// The remaining length is reset only after the server has accepted the init.
		m_ulRemainLength = m_DataAddress.ulDataLength;
	}

	    /**
     * interface:     GetMessageLength();
     * 功能:          取消息体长度
     * 参数:          无
     * 返回值:         返回该消息体长度
     */
	public long GetMessageLength()
	{
		return m_DataAddress.ulDataLength;
	}

	    /**
     * interface:     GetRemainMessageLength();
     * 功能:          取未读取的消息体长度
     * 参数:          无
     * 返回值:         返回该消息体未读取长度
     */
	public long GetRemainMessageLength()
	{
		return m_ulRemainLength;
	}

	    /**
     * \interface:    long GetDataFromMessage(byte[] pData,long ulDataLength);
     * \功能:          从当前顺序读取指针开始读取其后的消息体数据
     * \参数:          
     *                     pData:从消息体中读取到pData中
     *                     ulDataLength:请求从消息体中读取的数据字节数
     * \返回值:        该值返回实际从消息体中读取的数据字节数
     * \错误规范：      可能抛出异常
     * \      抛出异常字符串："20004|服务器返回应答结果错误" 
     * \                      "20004|远程错误描述"
     * \                      "80004|读取远程队列服务结果失败{原因}"
     */
	public long GetDataFromMessage(byte[] pData,long ulDataLength)throws FMQException
	{
		// The request length is narrowed to int, so only its low 32 bits reach the server.
		CRemoteQueueStruct.SendRemoteQueueReadDataPackage( (int)(ulDataLength), m_OutputStream );

		CRemoteQueueResult m_Result = new CRemoteQueueResult();
		
		CRemoteQueueStruct.ReadResultInfo( m_Result, m_InputStream );

		if( m_Result.usCommand != CRemoteQueueStruct.CMD_RQ_READDATA_RESULT )
			throw new FMQException(CErrorNO.EC_SERVER_REMOTEQUEUESERVERRETURNERROR,"服务器返回应答结果错误");
		if( m_Result.ucResult == 0 )
			throw new FMQException(CErrorNO.EC_SERVER_REMOTEQUEUESERVERRETURNERROR,m_Result.szErrorMsg);

		try
		{
			int iRemainRead;
			int iReaded = 0;
			int iThisRead;
			// The server's count, not ulDataLength, decides how many bytes are read, so pData must
			// hold at least ulCount bytes.
			iRemainRead = m_Result.ulCount;
			while( iReaded < m_Result.ulCount )
			{
				// read may return fewer bytes than asked, so the loop continues at the next gap;
				// with ulCount 100 and a first read of 60, the second read asks for 40 at offset
				// 60.
				iThisRead = m_InputStream.read( pData, iReaded,iRemainRead);
				// -1 means the stream ended, and it is turned into an IOException so it is
				// reported with the read-error code.
				if( iThisRead < 0 )
					throw new IOException( "连接已关闭" );
				iReaded += iThisRead;
				iRemainRead -= iThisRead;
			}
		}
		catch( IOException e )
		{
			throw new FMQException(CErrorNO.EC_NETWORK_READSERVERRESPONSEERROR,"读取远程队列服务结果失败{" + e.getMessage() + "}");
		}
		
		m_ulRemainLength -= m_Result.ulCount;
		return m_Result.ulCount;
	}

	    /**
     * \interface:    void WriteDataToMessage(byte[] pData,long ulDataLength);
     * \功能:          从当前顺序读取指针开始写其后的消息体数据
     * \参数:          pData:将ulDataLength个数据字节从pData中写入消息体中
     *                  ulDataLength:将ulDataLength个数据字节从pData中写入消息体中
     *\返回值:        无返回值
     *\错误规范：      可能抛出异常
     *\      抛出异常字符串："20004|服务器返回应答结果错误" 
     *\                     "20004|远程错误描述"
     */
	public void WriteDataToMessage(byte[] pData,long ulDataLength)throws FMQException
	{
		// The write is clipped to what remains; with 30 bytes left and 50 requested, only 30 are
		// sent, and with 0 left a zero-length write is sent.
		long ulCanWrite = ulDataLength > m_ulRemainLength ? m_ulRemainLength : ulDataLength;

		CRemoteQueueStruct.SendRemoteQueueWriteDataPackage( pData,(int)ulCanWrite,m_OutputStream );

		CRemoteQueueResult m_Result = new CRemoteQueueResult();
		CRemoteQueueStruct.ReadResultInfo( m_Result, m_InputStream );

		if( m_Result.usCommand != CRemoteQueueStruct.CMD_RQ_WRITEDATA_RESULT )
			throw new FMQException(CErrorNO.EC_SERVER_REMOTEQUEUESERVERRETURNERROR,"服务器返回应答结果错误");
		if( m_Result.ucResult == 0 )
			throw new FMQException(CErrorNO.EC_SERVER_REMOTEQUEUESERVERRETURNERROR,m_Result.szErrorMsg);

		// Lowered by the clipped length this class sent, not by any count from the server.
		m_ulRemainLength -= ulCanWrite;
	}

	    /**
     * \interface:    void SeekMessage(long ulOffset,int iSeekMode);
     * \功能:          seek消息体
     * \参数:          ulOffset:偏移量
     *                  iSeekMode:定位方式(SEEK_SET/SEEK_CUR/SEEK_END)
     * \返回值:        无返回值
     * \错误规范：      可能抛出异常
     *                  "20004|服务器返回应答结果错误"
     *                  "20004|远程错误描述"
     */
	public void SeekMessage(long ulOffset,int iSeekMode)throws FMQException
	{
		// The offset is narrowed to int and the mode to byte; SEEK_SET, SEEK_CUR and SEEK_END (0
		// to 2) fit.
		CRemoteQueueStruct.SendRemoteQueueSeekDataPackage( (int)ulOffset, (byte)iSeekMode,m_OutputStream );

		CRemoteQueueResult m_Result = new CRemoteQueueResult();

		CRemoteQueueStruct.ReadResultInfo( m_Result, m_InputStream);

		if( m_Result.usCommand != CRemoteQueueStruct.CMD_RQ_SEEKDATA_RESULT )
			throw new FMQException(CErrorNO.EC_SERVER_REMOTEQUEUESERVERRETURNERROR,"服务器返回应答结果错误");
		if( m_Result.ucResult == 0 )
			throw new FMQException(CErrorNO.EC_SERVER_REMOTEQUEUESERVERRETURNERROR,m_Result.szErrorMsg);
        // After a seek only the server knows the new position, so the remaining length is taken
        // from its reply instead of being computed here.
        m_ulRemainLength = m_Result.ulCount;
	}

}
