/*
 * Reads, writes and repositions within one queued message whose bytes are stored across a numbered
 * series of data files, each of fixed size GL.QUEUEDATASIZE. InitData must come first: it records
 * the message's start address and length and opens the file holding that start. A logical position
 * within the message is kept alongside a physical file number and offset. Reads and writes advance
 * both, rolling to offset 0 of the next-numbered file when a file's end is reached, while
 * SeekMessage rebuilds the physical address from the start address plus the logical position. All
 * file access goes through one RandomAccessFile, opened anew only when none is open or the file
 * number changes.
 */
package GalriRo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 消息队列数据访问操作类
 */
class CQueueDataAccess implements FMQMessageInterface
{
	private RandomAccessFile m_QueueFile = null;//数据文件
	/**
	 * Start address and total length of the message; set by InitData and not moved afterwards, so
	 * seeks are measured from it.
	 */
	private DataAddress m_DataAddress = new DataAddress(); //消息数据地址
	/**
	 * Physical file number and byte offset where the next read or write happens.
	 */
	private DataAddress m_CurrentAddress = new DataAddress();  //当前消息数据地址
	private String m_QueueDir = null; //队列目录
	private String m_QueueFileName = null;  //消息队列数据文件名
	/**
	 * Logical offset from the message start, kept within 0..ulDataLength by the clamping in
	 * SeekMessage and in reads and writes.
	 */
	private long m_ulCurrentPositionLength = 0; //当前消息数据的指针长度（从0开始记）
	/**
	 * -1 means nothing opened yet; updated only after a successful open, so a failed open leads to
	 * a fresh attempt next time.
	 */
	private long m_ulCurrentOpenedFileNo = -1; //当前打开的文件号

	public CQueueDataAccess()
	{
	}

	/**
	 * Last-chance close for an accessor that was never closed; unlike Close, close errors are
	 * ignored here.
	 */
	protected void finalize()
	{
		if (m_QueueFile != null)
		{
			try
			{
				m_QueueFile.close();
				m_QueueFile = null;
			}
			catch (IOException e)
			{
			}
		}
	}

	public void Close() throws FMQException
	{
		if (m_QueueFile != null)
		{
			try
			{
				m_QueueFile.close();
				// Nulling the handle makes a second Close do nothing.
				m_QueueFile = null;
			}
			catch (IOException e)
			{
				throw new FMQException(CErrorNO.EC_IO_CLOSEFILEFAILED, "关闭文件失败{" + e.getMessage() + "}");
			}
		}
	}

	/**
	 * 将队列文件编号转换为文件名
	 * @param lFileNO          long int X   -II-  要转换成的文件名对应的文件号
	 * @return string          string       -II-  转换后得到的文件名（包括队列目录）
	 */
	private String FormatFileName(long lFileNO)
	{
		// Pads the number with zeros to ten digits, e.g. 42 becomes <dir>/queue_0000000042.dat; a
		// number of ten or more digits is used unpadded.
		String szTemp = Long.toString(lFileNO);
		String szFileName = m_QueueDir + "/queue_";
		for (int i = 0; i < 10 - szTemp.length(); i++)
			szFileName = szFileName + "0";
		szFileName = szFileName + szTemp + ".dat";
		return szFileName;
	}

	/**
	 * 打开队列数据文件
	 */
	private void OpenDataFile()throws FMQException
	{
        // OpenFile is tried up to six times in all, sleeping 300 ms after each of the first five
        // failures; the sixth failure's exception is rethrown, and interrupts during the sleep are
        // ignored.
        int iTimes=0;

		while (true)
		{
			try
			{
				OpenFile();
				break;
			}
			catch (FMQException e)
			{
                iTimes++;
                if(iTimes>5)
                {
                    throw e;
                }
                else
                {
                    try
                    {
                        Thread.sleep(300);
                    }
                    catch(InterruptedException ee)
                    {
                        ;
                    }
                }
			}
		}
	}

	/**
	 * 打开队列数据文件
	 */
	private void OpenFile()throws FMQException
	{
		String szFileName = null;
		// Reopens only if nothing is open or the current address has moved to another file;
		// otherwise only the seek below runs.
		if (m_QueueFile == null || m_ulCurrentOpenedFileNo != m_CurrentAddress.ulQueueFileNO)
		{
			szFileName = FormatFileName(m_CurrentAddress.ulQueueFileNO);
			if (m_QueueFile != null)
			{
				try
				{
					m_QueueFile.close();
					m_QueueFile = null;
				}
				catch (IOException e)
				{
					throw new FMQException(CErrorNO.EC_IO_CLOSEFILEFAILED, "关闭文件" + szFileName + "失败{" + e.getMessage() + "}");
				}
			}
			File f = new File(szFileName);
			// A missing file, or one of any other length, is first created and set to exactly
			// GL.QUEUEDATASIZE bytes (extended or cut), then closed, so every data file has the
			// fixed size the offset arithmetic assumes.
			if (!f.exists() || f.length() != GL.QUEUEDATASIZE)
			{
				try
				{
					m_QueueFile = new RandomAccessFile(f, "rw");
				}
				catch (IOException e)
				{
					throw new FMQException(CErrorNO.EC_IO_OPENFILEFAILED, "建立文件" + szFileName + "失败{" + e.getMessage() + "}");
				}

				try
				{
					m_QueueFile.setLength(GL.QUEUEDATASIZE);
				}
				catch (IOException e)
				{
					throw new FMQException(CErrorNO.EC_IO_FILESIZEERROR, "改变文件" + szFileName + "大小失败{" + e.getMessage() + "}");
				}

				try
				{
					m_QueueFile.close();
					m_QueueFile = null;
				}
				catch (IOException e)
				{
					throw new FMQException(CErrorNO.EC_IO_CLOSEFILEFAILED, "关闭文件" + szFileName + "失败{" + e.getMessage() + "}");
				}
			}
			try
			{
				m_QueueFile = new RandomAccessFile(f, "rw");
				m_ulCurrentOpenedFileNo = m_CurrentAddress.ulQueueFileNO;
			}
			catch (IOException e)
			{
				throw new FMQException(CErrorNO.EC_IO_OPENFILEFAILED, "打开文件"+szFileName+"失败{" + e.getMessage() + "}");
			}
		}
		try
		{
			// Runs on every call, so OpenDataFile always leaves the file pointer at
			// m_CurrentAddress.ulOffset even when no reopen happened.
			m_QueueFile.seek(m_CurrentAddress.ulOffset);
		}
		catch (IOException e)
		{
			throw new FMQException(CErrorNO.EC_IO_SEEKFILEFAILED, "移动文件指针失败{" + e.getMessage() + "}");
		}
	}

	/**
	 * 初始化消息数据
	 * @param szQueueDir  队列目录
	 * @param pDataAddress  消息数据地址
	 */
	void InitData(String  szQueueDir,DataAddress pDataAddress)throws FMQException
	{
		// Fields are copied rather than keeping the caller's object, so later changes to
		// pDataAddress do not move this accessor.
		m_DataAddress.ulQueueFileNO = pDataAddress.ulQueueFileNO;
		m_DataAddress.ulDataLength = pDataAddress.ulDataLength;
		m_DataAddress.ulOffset = pDataAddress.ulOffset;

		m_CurrentAddress.ulQueueFileNO = pDataAddress.ulQueueFileNO;
		m_CurrentAddress.ulDataLength = pDataAddress.ulDataLength;
		m_CurrentAddress.ulOffset = pDataAddress.ulOffset;

		// The directory must be set before OpenDataFile because FormatFileName builds the path
		// from it.
		m_QueueDir = new String(szQueueDir);

		OpenDataFile();
	}

	////////////////////////////////////////////////////////////////////////////////////////////
	//对外提供的接口部分
	////////////////////////////////////////////////////////////////////////////////////////////

	public long GetMessageLength()
	{
		return m_DataAddress.ulDataLength;
	}

	public long GetRemainMessageLength()
	{
		return m_DataAddress.ulDataLength - m_ulCurrentPositionLength;
	}

	public long GetDataFromMessage(byte[] pData, long ulDataLength) throws FMQException
	{
		long ulCanReadLength = 0;
		long ulReadedLength = 0;
		long ulRemainSize;

		// A request longer than what remains is cut down, so a read never passes the message end;
		// the return value tells how many bytes went into pData.
		if (ulDataLength <= GetRemainMessageLength())
			ulCanReadLength = ulDataLength;
		else
			ulCanReadLength = GetRemainMessageLength();

		while (true)
		{
			// Room left in the current file; if the request is larger, the rest of this file is
			// read and reading continues at offset 0 of the next file, e.g. with 100 bytes wanted
			// and 30 left, 30 come from here and 70 from the next file.
			ulRemainSize = GL.QUEUEDATASIZE - m_CurrentAddress.ulOffset;
			if (ulCanReadLength <= ulRemainSize)
			{
				try
				{
					// A short read is treated as an error rather than retried.
					if (ulCanReadLength != m_QueueFile.read(pData, (int)ulReadedLength, (int)ulCanReadLength))
						throw new FMQException(CErrorNO.EC_IO_READFILEFAILED, "读取文件失败{读取的字符数目不对}");
				}
				catch (IOException e)
				{
					throw new FMQException(CErrorNO.EC_IO_READFILEFAILED, "读取文件失败{" + e.getMessage() + "}");
				}
				m_CurrentAddress.ulOffset += ulCanReadLength;
				ulReadedLength += ulCanReadLength;
				// ulReadedLength is the total for the whole call, so the logical position advances
				// once by everything read.
				m_ulCurrentPositionLength += ulReadedLength;
				return ulReadedLength;
			}
			else
			{
				try
				{
					if (ulRemainSize != m_QueueFile.read(pData, (int)ulReadedLength, (int)ulRemainSize))
						throw new FMQException(CErrorNO.EC_IO_READFILEFAILED, "读取文件失败{读取的字符数目不对}");
				}
				catch (IOException e)
				{
					throw new FMQException(CErrorNO.EC_IO_READFILEFAILED, "读取文件失败{" + e.getMessage() + "}");
				}

				m_CurrentAddress.ulQueueFileNO = m_CurrentAddress.ulQueueFileNO + 1;
				m_CurrentAddress.ulOffset = 0;
				OpenDataFile();
				ulReadedLength += ulRemainSize;
				ulCanReadLength -= ulRemainSize;
			}
		}
	}

	public void WriteDataToMessage(byte[] pData, long ulDataLength) throws FMQException
	{
		long ulCanWriteLength = 0;
		long ulWritedLength = 0;
		long ulRemainSize;

		// Data beyond the remaining message length is not written and no count is returned, since
		// the message size is fixed by InitData.
		if (ulDataLength <= GetRemainMessageLength())
			ulCanWriteLength = ulDataLength;
		else
			ulCanWriteLength = GetRemainMessageLength();

		while (true)
		{
			// Same file-spanning scheme as GetDataFromMessage: fill the current file to its end,
			// move to the next numbered file, continue with the rest.
			ulRemainSize = GL.QUEUEDATASIZE - m_CurrentAddress.ulOffset;
			if (ulCanWriteLength <= ulRemainSize)
			{
				try
				{
					m_QueueFile.write(pData, (int)ulWritedLength, (int)ulCanWriteLength);
				}
				catch (IOException e)
				{
					throw new FMQException(CErrorNO.EC_IO_WRITEFILEFAILED, "写文件失败{" + e.getMessage() + "}");
				}
				m_CurrentAddress.ulOffset += ulCanWriteLength;
				ulWritedLength += ulCanWriteLength;
				m_ulCurrentPositionLength += ulWritedLength;

				return;
			}
			else
			{
				try
				{
					m_QueueFile.write(pData, (int)ulWritedLength, (int)ulRemainSize);
				}
				catch (IOException e)
				{
					throw new FMQException(CErrorNO.EC_IO_WRITEFILEFAILED, "写文件失败{" + e.getMessage() + "}");
				}
				m_CurrentAddress.ulQueueFileNO = m_CurrentAddress.ulQueueFileNO + 1;
				m_CurrentAddress.ulOffset = 0;
				OpenDataFile();
				ulWritedLength += ulRemainSize;
				ulCanWriteLength -= ulRemainSize;
			}
		}
	}

	public void SeekMessage(long ulOffset, int iSeekMode) throws FMQException
	{
		// Each mode clamps the target into 0..ulDataLength; an unrecognised mode leaves the
		// position unchanged but still reopens at it.
		if (iSeekMode == SEEK_SET) //从消息开头定位
		{
			if (ulOffset <=  m_DataAddress.ulDataLength)
				m_ulCurrentPositionLength = ulOffset;
			else
				m_ulCurrentPositionLength = m_DataAddress.ulDataLength;
		}
		else if (iSeekMode  == SEEK_CUR) //从当前位置定位
		{
			if ((m_ulCurrentPositionLength + ulOffset) <= m_DataAddress.ulDataLength)
				m_ulCurrentPositionLength += ulOffset;
			else
				m_ulCurrentPositionLength = m_DataAddress.ulDataLength;
		}
		else if (iSeekMode == SEEK_END) //从消息末尾定位
		{
			if (ulOffset <=  m_DataAddress.ulDataLength)
				m_ulCurrentPositionLength = m_DataAddress.ulDataLength - ulOffset;
			else
				m_ulCurrentPositionLength = 0;
		}

		// The physical address is rebuilt from the message start, e.g. a start offset of
		// QUEUEDATASIZE-10 plus position 25 gives QUEUEDATASIZE+15, which the loop turns into
		// offset 15 in the next file.
		m_CurrentAddress.ulQueueFileNO = m_DataAddress.ulQueueFileNO;
		m_CurrentAddress.ulOffset = m_DataAddress.ulOffset + m_ulCurrentPositionLength;
		while (m_CurrentAddress.ulOffset >= GL.QUEUEDATASIZE)
		{
			m_CurrentAddress.ulOffset = m_CurrentAddress.ulOffset - GL.QUEUEDATASIZE;
			m_CurrentAddress.ulQueueFileNO = m_CurrentAddress.ulQueueFileNO + 1;
		}

		OpenDataFile();
	}
}
