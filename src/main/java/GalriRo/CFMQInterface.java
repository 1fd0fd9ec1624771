/*
 * Implements a client for a message queue service that talks over one TCP socket. Each request is
 * written to the socket's output stream by a CNetStruct helper, and the same call then reads a
 * fixed-layout reply from the input stream. Every reply starts with a command byte, an extension
 * byte, a result byte and a 128-byte error text, and some requests add more fields after that.
 * CreateMessage and GetMessageInterface turn the data address in the reply into a message object,
 * either CQueueDataAccess or CSocketDataAccess, which the file and buffer helpers then stream data
 * through. Both streams stay null until ConnectQueueService succeeds, so that call must come
 * before any request.
 */
package GalriRo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.UnknownHostException;

// 消息队列存取接口封装实现类
class CFMQInterface implements FMQInterface
{

	/**
	 * Replaced on each ConnectQueueService and closed by DisConnectQueueService; both streams
	 * below wrap it.
	 */
	private Socket m_Socket = null;
	/**
	 * Every request method writes its package here and reads the reply from m_InputStream in the
	 * same call, so each reply must be read to its last field to keep later replies aligned.
	 */
	private DataOutputStream m_OutputStream = null;
	private DataInputStream m_InputStream = null;

	/**
	 * Compared with GL.DAT_STREAM in CreateMessage and GetMessageInterface: a match gives a
	 * CQueueDataAccess, anything else gives a CSocketDataAccess built with the remote address and
	 * credentials below.
	 */
	byte m_DataAccessType = 0;

	/**
	 * These remote settings are passed only to CSocketDataAccess; ConnectQueueService uses its own
	 * address and port arguments.
	 */
	String m_szRemoteQueueIP;
	short m_usRemoteQueuePort;
	String m_szAccessUserName;
	String m_szAccessPassword;

	private static int usNO = 0;

	/**
	 * Lock operation codes, passed unchanged by LockQueue and UnlockQueue through QueueLock.
	 */
	private static final byte LK_UNLOCK = 0;
	private static final byte LK_LOCK = 1;
	/**
	 * Info selectors passed as ucInfo to GetPlatInfo: the count and depth selectors are read back
	 * from the numeric reply field, the name selectors from the 128-byte string field.
	 */
	private static final byte INFO_QUEUE_COUNT = 1;
	private static final byte INFO_QUEUE_NAME = 2;
	private static final byte INFO_QUEUE_DEPTH = 3;
	private static final byte INFO_QUEUE_DATATYPE_COUNT = 101;
	private static final byte INFO_QUEUE_DATATYPE_NAME = 102;

	/**
	 * Copies each string with new String, so a null user name, password or IP throws
	 * NullPointerException here.
	 */
	public CFMQInterface(byte DAT, String szRemoteQueueIP, short usRemoteQueuePort, String szUserName, String szPassword)
	{
		m_DataAccessType = DAT;
		m_szAccessUserName = new String(szUserName);
		m_szAccessPassword = new String(szPassword);
		m_szRemoteQueueIP = new String(szRemoteQueueIP);
		m_usRemoteQueuePort = usRemoteQueuePort;
	}

	// 远程连接队列服务
	public void ConnectQueueService(String szIPAddress, int usListenerPort) throws FMQException
	{
		// 关闭前一次连接的套接字
		if (m_Socket != null)
		{
			// The old socket is closed before reconnecting; if that close fails the method throws
			// and the old socket and streams stay in place.
			try
			{
				m_Socket.close();
			} catch (IOException e)
			{
				throw new FMQException(CErrorNO.EC_NETWORK_CONNECTSERVERFAILED, "关闭Socket失败{" + e.getMessage() + "}");
			}
		}
		try
		{
			// 建立新的连接
			m_Socket = new Socket(szIPAddress, usListenerPort);
			// 30000 ms read timeout: a reply that stalls makes readByte or readFully throw
			// SocketTimeoutException, an IOException, which the request methods report as
			// EC_NETWORK_READSERVERRESPONSEERROR.
			m_Socket.setSoTimeout(30000); // 30秒超时
			// The streams are rebuilt on the new socket so later requests never use the previous
			// connection's streams.
			m_OutputStream = new DataOutputStream(m_Socket.getOutputStream());
			m_InputStream = new DataInputStream(m_Socket.getInputStream());
		} catch (UnknownHostException e)
		{
			// Unknown hosts and other connection failures map to the same error code and differ
			// only in message text.
			throw new FMQException(CErrorNO.EC_NETWORK_CONNECTSERVERFAILED, "连接队列服务失败{" + e.getMessage() + "}");
		} catch (IOException e)
		{
			throw new FMQException(CErrorNO.EC_NETWORK_CONNECTSERVERFAILED, "连接队列服务失败{" + e.getMessage() + "}");
		}
	}

	// 远程断开队列服务
	public void DisConnectQueueService()
	{
		// 关闭套接字
		if (m_Socket != null)
		{
			try
			{
				// Close errors are ignored and none of the socket or stream fields are cleared.
				m_Socket.close();
			} catch (IOException e)
			{}
		}
	}

	// 打开队列管理器
	void OpenQueueManager(String szQueueManagerName) throws FMQException
	{
		// 判断名称的长度
		if (szQueueManagerName.length() > 20)
		{
			// The limit counts Java characters, not encoded bytes; for example a 21-character name
			// is rejected before anything is sent.
			throw new FMQException(CErrorNO.EC_USERINPUT_QUEUEMANAGERNAMELENGTHERROR, "队列管理器名称长度错误");
		}

		// 发送数据
		CNetStruct.SendOpenQueueManagerPackage(szQueueManagerName, m_OutputStream);

		// 接收结果
		try
		{
			//命令
			m_InputStream.readByte();
			//命令扩展
			m_InputStream.readByte();
			//结果
			byte ResultResult = m_InputStream.readByte();
			// The two header bytes are read and discarded; readFully blocks until all 128 error
			// bytes arrive, and a result byte of 0 means the server refused.
			byte[] ResultErrorMsg = new byte[128];
			//错误描述
			m_InputStream.readFully(ResultErrorMsg);

			// 没有执行成功
			if (ResultResult == 0)
			{
				// The error text is decoded only on failure and becomes the exception message.
				String szErrorMsg = GL.bytes2String(ResultErrorMsg);
				throw new FMQException(CErrorNO.EC_SERVER_SERVERRETURNERROR, szErrorMsg);
			}

		} catch (IOException e)
		{
			// Socket failures and timeouts while reading the reply become
			// EC_NETWORK_READSERVERRESPONSEERROR.
			throw new FMQException(CErrorNO.EC_NETWORK_READSERVERRESPONSEERROR, "读取队列服务结果失败{" + e.getMessage() + "}");
		}
	}

	/**
	 * Shared by Commit, Rollback and DTCommit: sends a single operation code and parses the short
	 * reply.
	 */
	private void DoOperation(byte Operation) throws FMQException
	{
		// 发送数据
		CNetStruct.SendOperationPackage(Operation, m_OutputStream);

		// 接收结果
		try
		{
			//命令
			m_InputStream.readByte();
			//命令扩展
			m_InputStream.readByte();

			//结果
			byte ResultResult = m_InputStream.readByte();
			byte[] ResultErrorMsg = new byte[128];
			//错误描述
			m_InputStream.readFully(ResultErrorMsg);

			// 没有执行成功
			if (ResultResult == 0)
			{
				String szErrorMsg = GL.bytes2String(ResultErrorMsg);
				throw new FMQException(CErrorNO.EC_SERVER_SERVERRETURNERROR, szErrorMsg);
			}

		} catch (IOException e)
		{
			// Unlike the other methods, the exception message here is only the IOException's own
			// text.
			throw new FMQException(CErrorNO.EC_NETWORK_READSERVERRESPONSEERROR, e.getMessage());
		}
	}

	// 提交当前修改
	public void Commit() throws FMQException
	{
		DoOperation(GL.OPERATION_COMMIT);
	}

	// 回滚当前修改
	public void Rollback() throws FMQException
	{
		DoOperation(GL.OPERATION_ROLLBACK);
	}

	// 事务方式提交，提交过程由事务管理器管理
	public void DTCommit(FMQCallbackInterface Callback) throws FMQException
	{
		// The application callback runs first; if it returns false, no commit package is sent and
		// the server-side changes stay uncommitted, and exceptions thrown by the callback
		// propagate unchanged.
		if (!Callback.Commit())
		{
			throw new FMQException(CErrorNO.EC_SERVER_SERVERRETURNERROR, "应用程序提交失败");
		}

		// 发送操作包
		DoOperation(GL.OPERATION_COMMIT);

	}

	// 发送信息包给队列服务，消息包的内容保留在szBuffer中
	public void SendBuffer(String[] szTargetID, int usTargetIDCount, String szTargetQueueName, String szDataType,
			byte cPriority, byte cEncrypt, byte cCompress, byte cSendType, byte cReply, int ulTimeOut, byte[] szBuffer,
			int ulBufferLen, String szDataQueueName) throws FMQException
	{
		// Only a zero count is rejected: the loop reads szTargetID[0] to
		// szTargetID[usTargetIDCount-1], so a count larger than the array throws
		// ArrayIndexOutOfBoundsException, and a negative count sends nothing.
		if (usTargetIDCount == 0)
		{
			throw new FMQException(CErrorNO.EC_USERINPUT_TARGETLENGTHERROR, "目的地地址个数必须大于等于1,不能为[0]");
		}

		// 循环创建消息头部
		FMQMessageInterface pMessageInterface = null;
		// These handles persist across iterations. The first CreateMessage (bClone false) stores
		// the queue file number and offset of the new message in them, and each later target is
		// created as a clone pointing at that same data. For example, three targets give one data
		// write and two linked creates.
		CFMQMessageHandle ulMessageFileNO = new CFMQMessageHandle();
		CFMQMessageHandle ulMessageOffset = new CFMQMessageHandle();
		for (int i = 0; i < usTargetIDCount; i++)
		{
			pMessageInterface = null;
			//建立一个发送消息接口
			// 写入数据到新创建的消息
			if (i == 0)
			{
				// 第一个消息，使用缓冲区的内容
				//创建
				pMessageInterface = CreateMessage(szTargetID[i], szTargetQueueName, szDataType, cPriority, cEncrypt,
						cCompress, cSendType, cReply, ulTimeOut, ulBufferLen, "", szDataQueueName, false,
						ulMessageFileNO, ulMessageOffset);
				//写入数据到消息，失败时关闭消息
				try
				{
					// ulBufferLen bytes of szBuffer are written; if the write fails the message is
					// closed before the exception is rethrown, while a failed CreateMessage
					// propagates directly.
					pMessageInterface.WriteDataToMessage(szBuffer, ulBufferLen);
				} catch (FMQException e)
				{
					pMessageInterface.Close();
					throw e;
				}
			} else
			{
				// 以链接方式创建其余的消息
				pMessageInterface = CreateMessage(szTargetID[i], szTargetQueueName, szDataType, cPriority, cEncrypt,
						cCompress, cSendType, cReply, ulTimeOut, ulBufferLen, "", szDataQueueName, true,
						ulMessageFileNO, ulMessageOffset);
			}
			// Each message is closed as soon as its target is done, so at most one message is open
			// at a time.
			if (pMessageInterface != null)
			{
				pMessageInterface.Close();
				pMessageInterface = null;
			}
		} // 对于每个目的地

		return;
	}

	// 发送文件给队列服务
	public void SendFile(String[] szTargetID, int usTargetIDCount, String szTargetQueueName, String szDataType,
			byte cPriority, byte cEncrypt, byte cCompress, byte cSendType, byte cReply, int ulTimeOut, String szFileDir,
			String szFileName, String szDataQueueName) throws FMQException
	{
		if (usTargetIDCount == 0)
		{
			throw new FMQException(CErrorNO.EC_USERINPUT_TARGETLENGTHERROR, "目的地地址个数必须大于等于1,不能为[0]");
		}

		String szFullFileName = null;
		// Normalises the directory by turning backslashes into slashes and adding a trailing slash
		// when missing: "C:\out" plus "a.txt" becomes "C:/out/a.txt", and an empty directory
		// leaves just the file name.
		byte[] pBuffer = szFileDir.getBytes();
		for (int i = 0; i < pBuffer.length; i++)
		{
			if (pBuffer[i] == '\\')
				pBuffer[i] = '/';
		}
		if (pBuffer.length > 0 && pBuffer[pBuffer.length - 1] != '/')
		{
			byte[] pNewBuffer = new byte[pBuffer.length + 1];
			for (int i = 0; i < pBuffer.length; i++)
				pNewBuffer[i] = pBuffer[i];
			pNewBuffer[pBuffer.length] = '/';
			szFullFileName = new String(pNewBuffer);
		} else
			szFullFileName = new String(pBuffer);

		szFullFileName += szFileName;

		// 判断文件是否存在
		File file = new File(szFullFileName);
		// Checked before any message is created, so a missing file sends nothing to the server.
		if (!file.exists())
		{
			throw new FMQException(CErrorNO.EC_USERINPUT_THESENDFILEISNOTEXISTS, "要发送的文件[" + szFullFileName + "]不存在");
		}

		// 获取文件大小
		long lFileLength = file.length();

		// 循环创建消息头部
		CFMQMessageHandle ulMessageFileNO = new CFMQMessageHandle();
		CFMQMessageHandle ulMessageOffset = new CFMQMessageHandle();
		FMQMessageInterface pMessageInterface = null;
		for (int i = 0; i < usTargetIDCount; i++)
		{
			pMessageInterface = null;

			//建立一个发送消息接口
			// 写入数据到新创建的消息
			if (i == 0)
			{

				// 第一个消息，使用文件的内容
				pMessageInterface = CreateMessage(szTargetID[i], szTargetQueueName, szDataType, cPriority, cEncrypt,
						cCompress, cSendType, cReply, ulTimeOut, (int) lFileLength, szFileName, szDataQueueName, false,
						ulMessageFileNO, ulMessageOffset);

				// 文件长度大于0 需要写入数据
				if (lFileLength > 0)
				{
					// 打开文件
					RandomAccessFile pFile = null;
					// If the file cannot be opened, the just-created message is closed before the
					// error is thrown.
					try
					{
						pFile = new RandomAccessFile(szFullFileName, "r");
					} catch (IOException e)
					{
						pMessageInterface.Close();
						pMessageInterface = null;
						throw new FMQException(CErrorNO.EC_IO_OPENFILEFAILED, "打开要发送的文件[" + szFullFileName + "]失败{"
								+ e.getMessage() + "}");
					}
					// 循环读取数据
					byte[] pReadBuffer = new byte[262144];
					long lReaded = 0;
					try
					{
						// Loops until the byte count reaches the length taken earlier: a
						// 300000-byte file gives a 262144-byte chunk and then a 37856-byte chunk.
						// A read returning -1 means the file shrank and is reported as a read
						// failure.
						do
						{
							// 读取
							int iReaded = pFile.read(pReadBuffer);
							if (iReaded < 0)
								throw new IOException("文件长度已改变");
							// 写入
							pMessageInterface.WriteDataToMessage(pReadBuffer, iReaded);
							lReaded += iReaded;
						} while (lReaded < lFileLength);
						// The file is closed here on success and again in finally; a second close
						// of a RandomAccessFile has no effect.
						pFile.close();
					} catch (IOException e)
					{
						pMessageInterface.Close();
						pMessageInterface = null;
						throw new FMQException(CErrorNO.EC_IO_READFILEFAILED, "读取文件[" + szFullFileName + "]失败{"
								+ e.getMessage() + "}");
					} catch (FMQException e)
					{
						// A write failure reported by the message object closes the message and
						// rethrows the original exception.
						pMessageInterface.Close();
						throw e;
					} finally
					{
						// 出错时也关闭文件
						try
						{
							pFile.close();
						} catch (IOException e)
						{}
					}
				}
			} else
			{
				// 以链接方式创建其余的消息
				pMessageInterface = CreateMessage(szTargetID[i], szTargetQueueName, szDataType, cPriority, cEncrypt,
						cCompress, cSendType, cReply, ulTimeOut, (int) lFileLength, szFileName, szDataQueueName, true,
						ulMessageFileNO, ulMessageOffset);
			}
			// Closes the message on every path that reaches here, including files of length 0,
			// where only the header was created.
			if (pMessageInterface != null)
			{
				pMessageInterface.Close();
				pMessageInterface = null;
			}
		} // 对于每个目的地

		return;
	}

	// 从队列服务接收文件
	public void GetFile(String szDataType, String szFileDir, StringBuffer szFileName, String szDataQueueName,
			GWHead pGWHead, boolean bOverWrite) throws FMQException
	{
		// szFileName is an output parameter: it is emptied and then receives the base name of the
		// received file.
		if (szFileName == null)
		{
			throw new FMQException(CErrorNO.EC_USERINPUT_FILEMAMECANNOTBENULL, "文件名称不能为null");
		}

		// A local header is used when the caller passes none, so the file name can still be read
		// from the reply.
		if (pGWHead == null)
		{
			pGWHead = new GWHead();
		}

		// 判断目录是否存在
		File mDir = new File(szFileDir);
		// The directory must exist; an empty szFileDir fails here because new File("").exists() is
		// false, so the index below always has at least one byte.
		if (!mDir.exists())
		{
			throw new FMQException(CErrorNO.EC_USERINPUT_THERCVDIRISNOTEXISTS, "输出目录[" + szFileDir + "]不存在");
		}

		String m_FileDir;

		byte[] pBuffer = szFileDir.getBytes();
		for (int i = 0; i < pBuffer.length; i++)
		{
			if (pBuffer[i] == '\\')
				pBuffer[i] = '/';
		}
		// Same slash normalisation as in SendFile, so the received name can simply be appended.
		if (pBuffer[pBuffer.length - 1] != '/')
		{
			byte[] pNewBuffer = new byte[pBuffer.length + 1];
			for (int i = 0; i < pBuffer.length; i++)
				pNewBuffer[i] = pBuffer[i];
			pNewBuffer[pBuffer.length] = '/';
			m_FileDir = new String(pNewBuffer);
		} else
			m_FileDir = new String(pBuffer);

		// 判断要保存的文件是否已经存在
		if (!bOverWrite)
		{
			// 读取第一个文件的信息
			FMQMessageInterface pMessageInterface = GetMessageInterface(szDataType, szDataQueueName, false, pGWHead,
					null, false);
			if (pMessageInterface != null)
			{
				pMessageInterface.Close();
				pMessageInterface = null;
			}

			// 判断文件是否存在
			String szFullName = m_FileDir + new File(GL.bytes2String(pGWHead.FileName)).getName();
			File f = new File(szFullName);
			if (f.exists())
			{
				throw new FMQException(CErrorNO.EC_SERVER_FILEALLREADYEXISTS, "文件[" + szFullName + "]已经存在");
			}
		}

		// The second request passes bDeleteFromQueue true and refills pGWHead with the header of
		// the message actually taken.
		FMQMessageInterface pMessageInterface = GetMessageInterface(szDataType, szDataQueueName, false, pGWHead, null,
				true);

		// 保存回文件名称
		szFileName.delete(0, szFileName.length());
		szFileName.append(new File(GL.bytes2String(pGWHead.FileName)).getName());

		// 拼接完整文件名，只取名称部分，文件保存在输出目录中
		String szFullFileName = m_FileDir + new File(GL.bytes2String(pGWHead.FileName)).getName();

		// 删除文件
		File theFile = new File(szFullFileName);
		// An existing file is removed first so the "rw" open starts empty, which matters because
		// RandomAccessFile does not truncate.
		if (theFile.exists())
			theFile.delete();

		// 打开文件
		RandomAccessFile pFile = null;
		try
		{
			pFile = new RandomAccessFile(szFullFileName, "rw");
		} catch (IOException e)
		{
			pMessageInterface.Close();
			pMessageInterface = null;
			throw new FMQException(CErrorNO.EC_IO_OPENFILEFAILED, "打开接收的文件[" + szFullFileName + "]失败{" + e.getMessage()
					+ "}");
		}

		// 循环读消息和写消息操作，直到消息遍历结束
		byte[] pReadBuffer = new byte[262144];
		long lReaded = 0;
		// Copies until the message reports no remaining length, asking for up to 262144 bytes per
		// call.
		while (pMessageInterface.GetRemainMessageLength() > 0)
		{
			// 读取长度
			try
			{
				// If reading from the message fails, the file is closed and the message closed
				// before rethrowing, and the partial file is left on disk.
				lReaded = pMessageInterface.GetDataFromMessage(pReadBuffer, 262144L);
			} catch (FMQException e)
			{
				// 读取失败时关闭文件和消息
				try
				{
					pFile.close();
				} catch (IOException e1)
				{}
				pMessageInterface.Close();
				throw e;
			}

			// 写入数据
			try
			{
				// The returned count is cast to int for the write; it cannot exceed the
				// 262144-byte buffer.
				pFile.write(pReadBuffer, 0, (int) lReaded);
			} catch (IOException e)
			{
				pMessageInterface.Close();
				pMessageInterface = null;

				// 关闭文件
				try
				{
					pFile.close();
				} catch (IOException e1)
				{
					// If closing also fails after a write error, the close error is thrown instead
					// of the write error.
					throw new FMQException(CErrorNO.EC_IO_CLOSEFILEFAILED, "关闭文件[" + szFullFileName + "]失败{"
							+ e1.getMessage() + "}");
				}

				throw new FMQException(CErrorNO.EC_IO_WRITEFILEFAILED, "写入文件[" + szFullFileName + "]失败{" + e.getMessage()
						+ "}");
			}
		}

		// On success the message is closed before the file, and a failed file close still throws
		// after the message is released.
		pMessageInterface.Close();
		pMessageInterface = null;

		// 关闭文件
		try
		{
			pFile.close();
			pFile = null;
		} catch (IOException e)
		{
			throw new FMQException(CErrorNO.EC_IO_CLOSEFILEFAILED, "关闭文件[" + szFullFileName + "]失败{" + e.getMessage()
					+ "}");
		}
	}

	// 从队列服务创建消息
	public FMQMessageInterface CreateMessage(String szTargetID, String szTargetQueueName, String szDataType,
			byte cPriority, byte cEncrypt, byte cCompress, byte cSendType, byte cReply, int ulTimeOut,
			int ulMessageLength, String szFileName, String szDataQueueName, boolean bClone,
			CFMQMessageHandle ulMsgNO, CFMQMessageHandle ulMsgOffset) throws FMQException
	{
		// 判断输入参数的合法性

		// 判断目的地参数的合法性：目的地不能是null，长度为1到10个字节
		if (szTargetID == null)
		{
			// Target must be non-null and 1 to 10 characters long.
			throw new FMQException(CErrorNO.EC_USERINPUT_TARGETCANNOTBEEMPTY, "目的地不能为空");
		}

		int iStrLen = szTargetID.length();
		if (iStrLen == 0 || iStrLen > 10)
		{
			throw new FMQException(CErrorNO.EC_USERINPUT_TARGETLENGTHERROR, "目的地长度错误");
		}

		// 判断目的地队列参数的合法性，可以为null，但是长度不能超过20个字节
		if (szTargetQueueName != null)
		{
			iStrLen = szTargetQueueName.length();
			// Target queue name may be null but must be at most 20 characters, and "sendqueue" in
			// any letter case is refused.
			if (iStrLen >= 21)
			{
				throw new FMQException(CErrorNO.EC_USERINPUT_TARGETQUEUENAMELENGTHERROR, "目的地队列名称长度");
			}

			if (szTargetQueueName.compareToIgnoreCase("sendqueue") == 0)
			{
				throw new FMQException(CErrorNO.EC_USERINPUT_CANNOTPUTMESSAGETOTARGETSENDQUEUE, "不能直接发送消息到目的端的发送队列中");
			}

		}

		// 判断数据类型名称的合法性，不能为null，长度为1到10
		if (szDataType == null)
		{
			throw new FMQException(CErrorNO.EC_USERINPUT_DATATYPECANNOTBEEMPTY, "数据类型不能为空");
		}

		iStrLen = szDataType.length();
		// Data type is required, 1 to 10 characters.
		if (iStrLen == 0 || iStrLen > 10)
		{
			throw new FMQException(CErrorNO.EC_USERINPUT_DATATYPELENGTHERROR, "数据类型长度错误");
		}

		// 判断文件名称的合法性，长度不能超过75
		if (szFileName != null)
		{
			// A null file name is allowed and skips the check; non-null names may have at most 75
			// characters.
			iStrLen = szFileName.length();
			if (iStrLen > 75)
			{
				throw new FMQException(CErrorNO.EC_USERINPUT_FILENAMELENGTHERROR, "文件名称长度错误");
			}
		}

		//判断数据队列名称的合法性
		if (szDataQueueName != null)
		{
			iStrLen = szDataQueueName.length();
			if (iStrLen >= 21)
			{
				throw new FMQException(CErrorNO.EC_USERINPUT_DATAQUEUENAMELENGTHERROR, "数据队列名称长度错误");
			}
		}

		// 判断优先级的范围
		if (cPriority < 0 || cPriority > 9)
		{
			throw new FMQException(CErrorNO.EC_USERINPUT_PRIORITYERROR, "先级别范围[0~9]");
		}

		// 准备GWHead
		GWHead pGWHead = new GWHead();
		GL.String2Byte(szTargetID, pGWHead.TargetID);
		if (szTargetQueueName != null)
			GL.String2Byte(szTargetQueueName, pGWHead.TargetQueueName);
		GL.String2Byte(szDataType, pGWHead.DataType);
		pGWHead.cPriority = cPriority;
		pGWHead.cEncrypt = cEncrypt;
		pGWHead.cCompress = cCompress;
		pGWHead.cSendType = cSendType;
		pGWHead.cReply = cReply;
		pGWHead.ulTimeOut = ulTimeOut;
		pGWHead.ulMessageLength = ulMessageLength;

		if (szFileName != null)
			GL.String2Byte(szFileName, pGWHead.FileName);

		// 发送数据
		if (szDataQueueName != null && szDataQueueName.length() > 0)
		{
			// 指定数据队列名称方式
			CNetStruct.SendCreateMessagePackage(pGWHead, szDataQueueName, GL.QUEUETYPE_DATAQUEUE, bClone,
					ulMsgNO == null ? 0 : ulMsgNO.intValue(), ulMsgOffset == null ? 0 : ulMsgOffset.intValue(),
					m_OutputStream);
		} else
		{
			// 指定数据类型方式
			CNetStruct.SendCreateMessagePackage(pGWHead, "", GL.QUEUETYPE_SENDQUEUE, bClone, ulMsgNO == null ? 0
					: ulMsgNO.intValue(), ulMsgOffset == null ? 0 : ulMsgOffset.intValue(), m_OutputStream);
		}

		DataAddress pDataAddress = new DataAddress();
		String szQueueDir = null;

		// 接收数据
		try
		{
			//命令
			m_InputStream.readByte();
			//命令扩展
			m_InputStream.readByte();

			//结果
			byte ResultResult = m_InputStream.readByte();
			// The create reply adds a 128-byte queue directory and three 4-byte integers (file
			// number, offset, length), all read before the result is checked so the stream stays
			// aligned even on failure.
			byte[] ResultErrorMsg = new byte[128];
			//错误描述
			m_InputStream.readFully(ResultErrorMsg);

			//数据地址
			byte[] QueueDir = new byte[128];
			m_InputStream.readFully(QueueDir);
			byte[] LongNumber = new byte[4];
			//队列文件编号
			m_InputStream.readFully(LongNumber);
			// GL.bytes2int turns each 4-byte field into an int.
			pDataAddress.ulQueueFileNO = GL.bytes2int(LongNumber);
			//队列文件偏移量
			m_InputStream.readFully(LongNumber);
			pDataAddress.ulOffset = GL.bytes2int(LongNumber);
			//数据长度
			m_InputStream.readFully(LongNumber);
			pDataAddress.ulDataLength = GL.bytes2int(LongNumber);

			// 没有执行成功
			if (ResultResult == 0)
			{
				String szErrorMsg = GL.bytes2String(ResultErrorMsg);
				throw new FMQException(CErrorNO.EC_SERVER_SERVERRETURNERROR, szErrorMsg);
			}
			szQueueDir = GL.bytes2String(QueueDir);

		} catch (IOException e)
		{
			throw new FMQException(CErrorNO.EC_NETWORK_READSERVERRESPONSEERROR, "读取队列服务结果失败{" + e.getMessage() + "}");
		}

		// Only an original message stores its address in the handles; clones leave them unchanged,
		// so every later target in SendBuffer or SendFile keeps linking to the first message.
		if (!bClone)
		{
			if (ulMsgNO != null)
				ulMsgNO.m_iMessageHandle = (int) pDataAddress.ulQueueFileNO;
			if (ulMsgOffset != null)
				ulMsgOffset.m_iMessageHandle = (int) pDataAddress.ulOffset;
		}

		//建立一个发送消息接口
		FMQMessageInterface pMessageInterface = null;
		// The returned object reads or writes the data at the address from the reply, either
		// through the queue directory or through a new remote connection using the constructor's
		// settings.
		if (m_DataAccessType == GL.DAT_STREAM)
		{
			CQueueDataAccess pQueueDataAccess = new CQueueDataAccess();
			pQueueDataAccess.InitData(szQueueDir, pDataAddress);
			pMessageInterface = pQueueDataAccess;
		} else
		{
			CSocketDataAccess pQueueDataAccess = new CSocketDataAccess();
			pQueueDataAccess.InitRemoteQueue(m_szRemoteQueueIP, m_usRemoteQueuePort, m_szAccessUserName,
					m_szAccessPassword);
			pQueueDataAccess.InitData(szQueueDir, pDataAddress);
			pMessageInterface = pQueueDataAccess;
		}
		return pMessageInterface;
	}

	// 从队列服务接收消息
	public FMQMessageInterface GetMessageInterface(String szDataType, String szDataQueueName, boolean bBrowseQueue,
			GWHead pGWHead, CFMQMessageHandle MsgHandle, boolean bDeleteFromQueue) throws FMQException
	{
		// 判断参数的合法性
		//判断数据队列参数的合法性
		if (szDataQueueName != null)
		{
			// Only the data queue name is checked here; szDataType is passed on unchecked.
			int iStrLen = szDataQueueName.length();
			if (iStrLen >= 21)
				throw new FMQException(CErrorNO.EC_USERINPUT_DATAQUEUENAMELENGTHERROR, "数据队列名称长度错误");
		}

		// A local header lets the reply's header fields be read even when the caller does not want
		// them.
		if (pGWHead == null)
		{
			pGWHead = new GWHead();
		}

		//发送GetMessagePackage
		if (szDataQueueName != null && szDataQueueName.length() > 0)
		{
			// 指定数据队列名称
			CNetStruct.SendGetMessagePackage(szDataType, szDataQueueName, bDeleteFromQueue, GL.QUEUETYPE_DATAQUEUE, bBrowseQueue,
					pGWHead, MsgHandle == null ? 0 : MsgHandle.m_iMessageHandle, m_OutputStream);

		} else
		{
			// 使用数据类型
			CNetStruct.SendGetMessagePackage(szDataType, "", bDeleteFromQueue, GL.QUEUETYPE_RCVQUEUE, bBrowseQueue,
					pGWHead, MsgHandle == null ? 0 : MsgHandle.m_iMessageHandle, m_OutputStream);
		}

		DataAddress pDataAddress = new DataAddress();
		String szQueueDir = null;

		try
		{

			//命令
			m_InputStream.readByte();
			//命令扩展
			m_InputStream.readByte();
			//结果
			byte ResultResult = m_InputStream.readByte();

			// Same start as the create reply: result byte, 128-byte error text, 128-byte queue
			// directory, then file number, offset and length.
			byte[] ResultErrorMsg = new byte[128];
			//错误描述
			m_InputStream.readFully(ResultErrorMsg);

			byte[] QueueDir = new byte[128];
			//队列目录
			m_InputStream.readFully(QueueDir);

			byte[] LongNumber = new byte[4];
			//数据的坐标
			//数据的地址
			m_InputStream.readFully(LongNumber);
			pDataAddress.ulQueueFileNO = (GL.bytes2int(LongNumber));

			//数据的偏移地址
			m_InputStream.readFully(LongNumber);
			pDataAddress.ulOffset = (GL.bytes2int(LongNumber));

			//数据的长度
			m_InputStream.readFully(LongNumber);
			pDataAddress.ulDataLength = (GL.bytes2int(LongNumber));

			//网关协议号信息
			CNetStruct.RcvGWHInfo(pGWHead, m_InputStream);

			// 消息指针
			m_InputStream.readFully(LongNumber);
			if (MsgHandle != null)
				MsgHandle.m_iMessageHandle = GL.bytes2int(LongNumber);

			// 没有执行成功
			if (ResultResult == 0)
			{
				String szErrorMsg = GL.bytes2String(ResultErrorMsg);
				// The exact server text "没有消息" becomes EC_SERVER_NOMESSAGEEXISTS, so callers can
				// tell an empty queue from other server errors.
				if (szErrorMsg.equalsIgnoreCase("没有消息"))
					throw new FMQException(CErrorNO.EC_SERVER_NOMESSAGEEXISTS, szErrorMsg);

				throw new FMQException(CErrorNO.EC_SERVER_SERVERRETURNERROR, szErrorMsg);
			}

			szQueueDir = GL.bytes2String(QueueDir);

		} catch (IOException e)
		{
			throw new FMQException(CErrorNO.EC_NETWORK_READSERVERRESPONSEERROR, "读取队列服务结果失败{" + e.getMessage() + "}");
		}

		// 创建消息接口，直接按照数据地址访问
		FMQMessageInterface pMessageInterface = null;
		// Same choice of data access as in CreateMessage, using the address from the reply.
		if (m_DataAccessType == GL.DAT_STREAM)
		{
			CQueueDataAccess pQueueDataAccess = new CQueueDataAccess();
			pQueueDataAccess.InitData(szQueueDir, pDataAddress);
			pMessageInterface = pQueueDataAccess;
		} else
		{
			CSocketDataAccess pQueueDataAccess = new CSocketDataAccess();
			pQueueDataAccess.InitRemoteQueue(m_szRemoteQueueIP, m_usRemoteQueuePort, m_szAccessUserName,
					m_szAccessPassword);
			pQueueDataAccess.InitData(szQueueDir, pDataAddress);
			pMessageInterface = pQueueDataAccess;
		}
		return pMessageInterface;

	}

	// 删除当前消息
	public void DeleteMessage(String szDataType, String szDataQueueName, GWHead pGWHead, int lMsgHandle)
			throws FMQException
	{
		// 判断参数的正确性
		if (szDataType == null)
		{
			throw new FMQException(CErrorNO.EC_USERINPUT_DATATYPECANNOTBEEMPTY, "数据类型不能为空");
		}
		int iStrLen = szDataType.length();
		// Length 1 to 10 characters; ">= 11" is the same bound as "> 10" elsewhere.
		if (iStrLen == 0 || iStrLen >= 11)
		{
			throw new FMQException(CErrorNO.EC_USERINPUT_DATATYPELENGTHERROR, "数据类型长度范围错误");
		}

		if (szDataQueueName != null)
		{
			iStrLen = szDataQueueName.length();
			if (iStrLen >= 21)
			{
				throw new FMQException(CErrorNO.EC_USERINPUT_DATAQUEUENAMELENGTHERROR, "数据队列名称错误");
			}
		}

		// 发送删除操作包
		if (szDataQueueName != null && szDataQueueName.length() > 0)
		{
			CNetStruct.SendDeleteMessagePackage(szDataType, GL.QUEUETYPE_DATAQUEUE, szDataQueueName, pGWHead,
					lMsgHandle, m_OutputStream);
		} else
		{
			CNetStruct.SendDeleteMessagePackage(szDataType, GL.QUEUETYPE_RCVQUEUE, "", pGWHead, lMsgHandle,
					m_OutputStream);
		}

		// 接收数据
		try
		{
			//命令
			m_InputStream.readByte();
			//命令扩展
			m_InputStream.readByte();
			//结果
			byte ResultResult = m_InputStream.readByte();
			// Only the short reply is read: result byte and 128-byte error text.
			byte[] ResultErrorMsg = new byte[128];
			//错误描述
			m_InputStream.readFully(ResultErrorMsg);

			// 没有执行成功
			if (ResultResult == 0)
			{
				String szErrorMsg = GL.bytes2String(ResultErrorMsg);
				throw new FMQException(CErrorNO.EC_SERVER_SERVERRETURNERROR, szErrorMsg);
			}
		} catch (IOException e)
		{
			throw new FMQException(CErrorNO.EC_NETWORK_READSERVERRESPONSEERROR, "读取队列服务结果失败{" + e.getMessage() + "}");
		}

	}

	// 对于某个队列加锁或解锁
	void QueueLock(String szDataType, String szDataQueueName, byte LockOP) throws FMQException
	{
		// 判断输入参数正确性
		// 数据类型
		if (szDataType == null)
			throw new FMQException(CErrorNO.EC_USERINPUT_DATATYPECANNOTBEEMPTY, "数据类型不能为空");

		// Same data type and queue name rules as DeleteMessage; LockOP is sent as given.
		int iStrLen = szDataType.length();
		if (iStrLen == 0 || iStrLen >= 11)
			throw new FMQException(CErrorNO.EC_USERINPUT_DATATYPELENGTHERROR, "数据类型长度");

		//判断数据队列参数的合法性
		if (szDataQueueName != null)
		{
			iStrLen = szDataQueueName.length();
			if (iStrLen >= 21)
				throw new FMQException(CErrorNO.EC_USERINPUT_DATAQUEUENAMELENGTHERROR, "数据队列名称长度错误");
		}

		// 发送加锁操作包
		if (szDataQueueName != null && szDataQueueName.length() > 0)
			CNetStruct.SendLockMessagePackage(szDataType, GL.QUEUETYPE_DATAQUEUE, szDataQueueName, LockOP,
					m_OutputStream);
		else
			CNetStruct.SendLockMessagePackage(szDataType, GL.QUEUETYPE_RCVQUEUE, "", LockOP, m_OutputStream);

		// 接收数据
		try
		{
			//命令
			m_InputStream.readByte();
			//命令扩展
			m_InputStream.readByte();
			//结果
			byte ResultResult = m_InputStream.readByte();
			byte[] ResultErrorMsg = new byte[128];
			//错误描述
			m_InputStream.readFully(ResultErrorMsg);

			// 没有执行成功
			if (ResultResult == 0)
			{
				String szErrorMsg = GL.bytes2String(ResultErrorMsg);
				throw new FMQException(CErrorNO.EC_SERVER_SERVERRETURNERROR, szErrorMsg);
			}
		} catch (IOException e)
		{
			throw new FMQException(CErrorNO.EC_NETWORK_READSERVERRESPONSEERROR, "读取队列服务结果失败{" + e.getMessage() + "}");
		}
	}

	// 对于某个队列加锁
	public void LockQueue(String szDataType, String szDataQueueName) throws FMQException
	{
		// Locking and unlocking differ only in the code sent.
		QueueLock(szDataType, szDataQueueName, LK_LOCK);
	}

	// 对于某个队列解锁
	public void UnlockQueue(String szDataType, String szDataQueueName) throws FMQException
	{
		QueueLock(szDataType, szDataQueueName, LK_UNLOCK);
	}

	// 获取队列服务平台中的信息
	void GetPlatInfo(String szDataType, String szDataQueueName, byte ucPriority, byte ucInfo, int lQueueNO,
			int lDataTypeNO, StringBuffer szResult, CFMQMessageHandle plResult) throws FMQException
	{
		// 判断输入参数的合法性
		if (szDataType != null)
		{
			// Unlike the other requests, a null data type is allowed here, and only a non-null
			// value is length-checked.
			int iStrLen = szDataType.length();
			if (iStrLen == 0 || iStrLen >= 11)
			{
				throw new FMQException(CErrorNO.EC_USERINPUT_DATATYPELENGTHERROR, "数据类型长度错误");
			}
		}

		// 判断数据队列名称的合法性
		if (szDataQueueName != null)
		{
			int iStrLen = szDataQueueName.length();
			if (iStrLen >= 21)
			{
				throw new FMQException(CErrorNO.EC_USERINPUT_DATAQUEUENAMELENGTHERROR, "数据队列名称长度错误");
			}
		}

		// 判断优先级，'*'表示全部优先级
		if (ucPriority != '*' && ucPriority > 9)
		{
			throw new FMQException(CErrorNO.EC_USERINPUT_PRIORITYERROR, "优先级别范围[0~9],全部优先级输入'*'");
		}

		// 发送操作包
		if (szDataQueueName != null && szDataQueueName.length() > 0)
		{
			// The numeric and selector arguments go unchanged into the info package.
			CNetStruct.SendGetQueueInfoMessagePackage(szDataType, GL.QUEUETYPE_DATAQUEUE, szDataQueueName, ucPriority, //优先级
					lQueueNO, lDataTypeNO, ucInfo, m_OutputStream);

		} else
		{
			CNetStruct.SendGetQueueInfoMessagePackage(szDataType, GL.QUEUETYPE_RCVQUEUE, "", ucPriority, //优先级
					lQueueNO, lDataTypeNO, ucInfo, m_OutputStream);

		}

		// 接收数据
		try
		{
			//命令
			m_InputStream.readByte();
			//命令扩展
			m_InputStream.readByte();
			//结果
			byte ResultResult = m_InputStream.readByte();
			byte[] ResultErrorMsg = new byte[128];
			//错误描述
			m_InputStream.readFully(ResultErrorMsg);

			// The info reply adds a 4-byte number and a 128-byte string after the error text; both
			// are read, and copied into the out parameters, before the result is checked.
			byte[] LongNumber = new byte[4];
			//数值结果
			m_InputStream.readFully(LongNumber);
			if (plResult != null)
				plResult.m_iMessageHandle = GL.bytes2int(LongNumber);

			//字符串结果
			byte[] pResult = new byte[128];
			m_InputStream.readFully(pResult);
			if (szResult != null)
			{
				szResult.delete(0, szResult.length());
				szResult.append(GL.bytes2String(pResult));
			}

			// 没有执行成功
			if (ResultResult == 0)
			{
				String szErrorMsg = GL.bytes2String(ResultErrorMsg);
				throw new FMQException(CErrorNO.EC_SERVER_SERVERRETURNERROR, szErrorMsg);
			}
		} catch (IOException e)
		{
			throw new FMQException(CErrorNO.EC_NETWORK_READSERVERRESPONSEERROR, "读取队列服务结果失败{" + e.getMessage() + "}");
		}

	}

	// 获取队列数目
	public int GetQueueCount() throws FMQException
	{
		CFMQMessageHandle lResult = new CFMQMessageHandle();
		// Passes a null queue name, so the request goes through the receive-queue branch with an
		// empty name; the count comes back in the numeric field.
		GetPlatInfo(null, null, (byte) 0, INFO_QUEUE_COUNT, 0, 0, null, lResult);
		return lResult.intValue();
	}

	// 获取指定序号的队列名称
	public void GetQueueName(int lQueueNO, StringBuffer szQueueName) throws FMQException
	{
		// The name for queue number lQueueNO is written into szQueueName, replacing its old
		// contents.
		GetPlatInfo(null, null, (byte) 0, INFO_QUEUE_NAME, lQueueNO, 0, szQueueName, null);
	}

	// 获取指定队列的数据类型的数目
	public int GetQueueDataTypeCount(String szDataQueueName) throws FMQException
	{
		CFMQMessageHandle lResult = new CFMQMessageHandle();
		// The count of data types in the named queue comes back in the numeric field.
		GetPlatInfo(null, szDataQueueName, (byte) 0, INFO_QUEUE_DATATYPE_COUNT, 0, 0, null, lResult);
		return lResult.intValue();
	}

	// 获取指定队列下某种数据类型的名称
	public void GetQueueDataTypeName(String szDataQueueName, int lDataTypeNO, StringBuffer szDataTypeName)
			throws FMQException
	{
		// The name for data type number lDataTypeNO is written into szDataTypeName.
		GetPlatInfo(null, szDataQueueName, (byte) 0, INFO_QUEUE_DATATYPE_NAME, 0, lDataTypeNO,
				szDataTypeName, null);
	}

	// 获取队列的长度
	public int GetQueueDepth(String szDataType, String szDataQueueName, byte ucPriority) throws FMQException
	{
		CFMQMessageHandle lResult = new CFMQMessageHandle();
		// The depth comes back in the numeric field; ucPriority '*' counts every priority.
		GetPlatInfo(szDataType, szDataQueueName, ucPriority, INFO_QUEUE_DEPTH, 0, 0, null, lResult);
		return lResult.intValue();
	}

}
