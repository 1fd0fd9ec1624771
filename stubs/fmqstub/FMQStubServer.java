/*
 * Stand-in for the queue service and the remote queue service that the GalriRo client talks to.
 * It is not the product: it is written from the client's own code (CNetStruct, CFMQInterface,
 * CRemoteQueueStruct, CSocketDataAccess, CQueueDataAccess) and has only what the client calls.
 * Messages are kept in memory, their bodies in the 10 MiB queue files of the data folder.
 *
 * java stubs/fmqstub/FMQStubServer.java QueueManager [listenerPort] [remotePort] [user] [password] [dataDir]
 * The ports default to 1223 and 1225 (0 takes a free one); both listen on loopback only.
 * The source stays ASCII so that java can launch it under any locale.
 */
package fmqstub;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers two loopback TCP protocols, each connection on its own daemon thread. On a queue service
 * connection, every fixed-size request runs through Request under the server's monitor, which
 * adds, finds, removes, counts or locks in-memory messages. A connection's adds and removals stay
 * pending until it commits; rollback, or the connection closing, undoes them, and closing also
 * frees its locks. Commit also moves committed send-queue messages into the queue named in their
 * head, or into the receive queue. Replies carry a body's folder, file number, offset and length;
 * the remote service then authenticates a connection and reads, writes or seeks within that span
 * through Access.
 */
public class FMQStubServer
{
	static final long QUEUEDATASIZE = 10485760L;
	static final Charset GB2312 = Charset.forName("GB2312");
	static final String NOMESSAGE = "\u6ca1\u6709\u6d88\u606f";	//"no message": the client raises 20001

	public final ServerSocket m_ListenerSocket;	//queue service
	public final ServerSocket m_RemoteSocket;	//remote queue service
	final String m_szQueueManagerName;
	final String m_szUserName;
	final String m_szPassword;
	final String m_szDataDir;
	final Map<String, List<Message>> m_Queues = new LinkedHashMap<String, List<Message>>();
	final Map<String, Object> m_Locks = new HashMap<String, Object>();	//queue '\0' data type -> connection
	long m_lPosition = 0;	//where the next body starts, counted across the queue files
	int m_iLastNO = 0;

	static class Message
	{
		byte[] Head;	//GWHead as the client sent it
		String szDataType;
		long lPosition;
		long lLength;
		int iNO;
		Object Creator;	//connection whose create waits for commit
		Object Remover;	//connection whose removal waits for commit

		Message(byte[] pHead, Object pCreator)
		{
			Head = pHead;
			szDataType = Text(ByteBuffer.wrap(Head, 44, 11), 11);
			lLength = ByteBuffer.wrap(Head).getInt(146) & 0xFFFFFFFFL;
			Creator = pCreator;
		}
	}

	public FMQStubServer(String[] args) throws IOException
	{
		m_szQueueManagerName = args[0];
		m_ListenerSocket = new ServerSocket(args.length > 1 ? Integer.parseInt(args[1]) : 1223, 50, InetAddress.getLoopbackAddress());
		m_RemoteSocket = new ServerSocket(args.length > 2 ? Integer.parseInt(args[2]) : 1225, 50, InetAddress.getLoopbackAddress());
		m_szUserName = args.length > 3 ? args[3] : "user";
		m_szPassword = args.length > 4 ? args[4] : "pass";
		File pDir = new File(args.length > 5 ? args[5] : "fmqdata");
		pDir.mkdirs();
		m_szDataDir = pDir.getAbsolutePath();
		m_Queues.put("rcvqueue", new ArrayList<Message>());
		m_Queues.put("sendqueue", new ArrayList<Message>());
	}

	public static void main(String[] args) throws Exception
	{
		FMQStubServer pServer = new FMQStubServer(args.length > 0 ? args : new String[] { "QM" });
		pServer.Start();
		System.out.println("queue service stand-in: queue manager " + pServer.m_szQueueManagerName + " on port "
				+ pServer.m_ListenerSocket.getLocalPort() + ", remote queue service on port "
				+ pServer.m_RemoteSocket.getLocalPort() + ", queue files in " + pServer.m_szDataDir);
		Thread.currentThread().join();
	}

	public void Start()
	{
		Accept(m_ListenerSocket, true);
		Accept(m_RemoteSocket, false);
	}

	void Accept(final ServerSocket pServerSocket, final boolean bQueueService)
	{
		Thread pThread = new Thread(() -> {
			while (true)
			{
				final Socket pSocket;
				try
				{
					pSocket = pServerSocket.accept();
				} catch (IOException e)
				{
					return;
				}
				Thread pConnection = new Thread(() -> {
					try (Socket s = pSocket)
					{
						if (bQueueService)
							ServeQueue(s);
						else
							ServeRemote(s);
					} catch (IOException e)
					{}
				});
				pConnection.setDaemon(true);
				pConnection.start();
			}
		});
		pThread.setDaemon(true);
		pThread.start();
	}

	//text field: GB2312 up to the first zero byte
	static String Text(ByteBuffer b, int iLength)
	{
		byte[] p = new byte[iLength];
		b.get(p);
		int i = 0;
		while (i < iLength && p[i] != 0)
			i++;
		return new String(p, 0, i, GB2312);
	}

	static byte[] Field(String szText, int iLength)
	{
		byte[] p = szText.getBytes(GB2312);
		byte[] pField = new byte[iLength];
		System.arraycopy(p, 0, pField, 0, Math.min(p.length, iLength));
		return pField;
	}

	static String QueueName(byte cQueueType, String szQueueName)
	{
		return cQueueType == 0 ? "rcvqueue" : cQueueType == 1 ? "sendqueue" : szQueueName;
	}

	List<Message> Queue(String szQueueName)
	{
		List<Message> pQueue = m_Queues.get(szQueueName);
		return pQueue == null ? new ArrayList<Message>() : pQueue;
	}

	//queue service: 35, command, then the command's fields (CNetStruct)
	void ServeQueue(Socket pSocket) throws IOException
	{
		DataInputStream in = new DataInputStream(new BufferedInputStream(pSocket.getInputStream()));
		Object pConnection = new Object();
		try
		{
			while (true)
			{
				in.readByte();
				byte cCommand = in.readByte();
				byte[] pRequest = new byte[cCommand == 11 ? 21 : cCommand == 21 ? 181 : cCommand == 31 ? 1
						: cCommand == 41 ? 189 : cCommand == 51 ? 187 : cCommand == 61 ? 43 : 34];
				in.readFully(pRequest);
				ByteBuffer pReply = ByteBuffer.allocate(512);
				pReply.put(cCommand).put((byte) 0).put((byte) 0).put(new byte[128]);
				String szError;
				synchronized (this)
				{
					szError = Request(cCommand, ByteBuffer.wrap(pRequest), pReply, pConnection);
				}
				//every reply goes at full length, its result and message after the fields are known
				pReply.put(2, (byte) (szError == null ? 1 : 0));
				System.arraycopy(Field(szError == null ? "" : szError, 128), 0, pReply.array(), 3, 128);
				pSocket.getOutputStream().write(pReply.array(), 0, pReply.position());
			}
		} finally
		{
			synchronized (this)
			{
				Rollback(pConnection);
				m_Locks.values().removeIf(o -> o == pConnection);
			}
		}
	}

	String Request(byte cCommand, ByteBuffer pRequest, ByteBuffer pReply, Object pConnection)
	{
		if (cCommand == 11)
			return Text(pRequest, 21).equals(m_szQueueManagerName) ? null : "queue manager not found";
		if (cCommand == 31)
		{
			if (pRequest.get() == 1)
				Commit(pConnection);
			else
				Rollback(pConnection);
			return null;
		}
		if (cCommand == 21)
		{
			Message pMessage = new Message(Arrays.copyOf(pRequest.array(), 150), pConnection);
			pRequest.position(150);
			String szQueueName = QueueName(pRequest.get(), Text(pRequest, 21));
			boolean bClone = pRequest.get() == 1;
			long lClonePosition = pRequest.getInt() * QUEUEDATASIZE + pRequest.getInt();
			String szError = Locked(pConnection, szQueueName, pMessage.szDataType);
			if (szError == null)
			{
				if (bClone)
					pMessage.lPosition = lClonePosition;
				else
				{
					pMessage.lPosition = m_lPosition;
					m_lPosition += pMessage.lLength;
				}
				pMessage.iNO = ++m_iLastNO;
				m_Queues.computeIfAbsent(szQueueName, k -> new ArrayList<Message>()).add(pMessage);
			}
			Address(pReply, pMessage);
			return szError;
		}
		String szDataType = Text(pRequest, 11);
		if (cCommand == 41)
		{
			boolean bDelete = pRequest.get() == 1;
			String szQueueName = QueueName(pRequest.get(), Text(pRequest, 21));
			boolean bBrowse = pRequest.get() == 1;
			int iHandle = pRequest.getInt(pRequest.position() + 150);
			String szError = Locked(pConnection, szQueueName, szDataType);
			Message pMessage = null;
			if (szError == null)
			{
				for (Message m : Queue(szQueueName))
					if (m.Creator == null && m.Remover == null && (!bBrowse || m.iNO > iHandle)
							&& (szDataType.isEmpty() || szDataType.equals(m.szDataType)))
					{
						pMessage = m;
						break;
					}
				if (pMessage == null)
					szError = NOMESSAGE;
				else if (bDelete)
					pMessage.Remover = pConnection;
			}
			if (pMessage == null)
				pMessage = new Message(new byte[150], null);
			Address(pReply, pMessage);
			pReply.put(pMessage.Head).putInt(pMessage.iNO);
			return szError;
		}
		String szQueueName = QueueName(pRequest.get(), Text(pRequest, 21));
		if (cCommand == 51)
		{
			int iHandle = pRequest.getInt(pRequest.position() + 150);
			for (Message m : Queue(szQueueName))
				if (m.iNO == iHandle && m.Creator == null && m.Remover == null)
				{
					m.Remover = pConnection;
					return null;
				}
			return "message not found";
		}
		if (cCommand == 61)
		{
			byte cPriority = pRequest.get();
			int iQueueNO = pRequest.getInt();
			int iDataTypeNO = pRequest.getInt();
			byte cInfo = pRequest.get();
			List<String> pNames = new ArrayList<String>(m_Queues.keySet());
			Set<String> pDataTypes = new LinkedHashSet<String>();
			int iNumber = 0;
			for (Message m : Queue(szQueueName))
				if (m.Creator == null)
				{
					pDataTypes.add(m.szDataType);
					if ((szDataType.isEmpty() || szDataType.equals(m.szDataType)) && (cPriority == '*' || cPriority == m.Head[56]))
						iNumber++;
				}
			String szText = "";
			String szError = null;
			if (cInfo == 1)
				iNumber = pNames.size();
			else if (cInfo == 101)
				iNumber = pDataTypes.size();
			else if (cInfo == 2 || cInfo == 102)
			{
				List<String> pList = cInfo == 2 ? pNames : new ArrayList<String>(pDataTypes);
				int iIndex = cInfo == 2 ? iQueueNO : iDataTypeNO;
				if (iIndex >= 0 && iIndex < pList.size())
					szText = pList.get(iIndex);
				else
					szError = "index out of range";
				iNumber = 0;
			}
			pReply.putInt(iNumber).put(Field(szText, 128));
			return szError;
		}
		//71: lock or unlock
		String szError = Locked(pConnection, szQueueName, szDataType);
		if (szError == null)
		{
			if (pRequest.get() == 1)
				m_Locks.put(szQueueName + "\0" + szDataType, pConnection);
			else
				m_Locks.remove(szQueueName + "\0" + szDataType);
		}
		return szError;
	}

	//a lock held by another connection on that queue's data type (an empty data type meets any)
	String Locked(Object pConnection, String szQueueName, String szDataType)
	{
		for (Map.Entry<String, Object> e : m_Locks.entrySet())
			if (e.getValue() != pConnection && (e.getKey().equals(szQueueName + "\0" + szDataType)
					|| szDataType.isEmpty() && e.getKey().startsWith(szQueueName + "\0")))
				return "queue locked by another connection";
		return null;
	}

	void Address(ByteBuffer pReply, Message pMessage)
	{
		pReply.put(Field(m_szDataDir, 128)).putInt((int) (pMessage.lPosition / QUEUEDATASIZE))
				.putInt((int) (pMessage.lPosition % QUEUEDATASIZE)).putInt((int) pMessage.lLength);
	}

	void Commit(Object pConnection)
	{
		for (List<Message> pQueue : m_Queues.values())
		{
			pQueue.removeIf(m -> m.Remover == pConnection);
			for (Message m : pQueue)
				if (m.Creator == pConnection)
					m.Creator = null;
		}
		//the stand-in is its own target unit: the send queue delivers at once
		List<Message> pSendQueue = m_Queues.get("sendqueue");
		for (Message m : new ArrayList<Message>(pSendQueue))
			if (m.Creator == null)
			{
				pSendQueue.remove(m);
				String szTarget = Text(ByteBuffer.wrap(m.Head, 23, 21), 21);
				m_Queues.computeIfAbsent(szTarget.isEmpty() ? "rcvqueue" : szTarget, k -> new ArrayList<Message>()).add(m);
			}
	}

	void Rollback(Object pConnection)
	{
		for (List<Message> pQueue : m_Queues.values())
		{
			pQueue.removeIf(m -> m.Creator == pConnection);
			for (Message m : pQueue)
				if (m.Remover == pConnection)
					m.Remover = null;
		}
	}

	//remote queue service: command(2), count(4), then the command's fields (CRemoteQueueStruct)
	void ServeRemote(Socket pSocket) throws IOException
	{
		DataInputStream in = new DataInputStream(new BufferedInputStream(pSocket.getInputStream()));
		String szQueueDir = "";
		long lStart = 0;
		long lLength = 0;
		long lPosition = 0;
		while (true)
		{
			short usCommand = in.readShort();
			int ulCount = in.readInt();
			byte[] pData = new byte[0];
			String szError = null;
			if (usCommand == 2000)
			{
				byte[] pInit = new byte[1 + 128 + 128 + 256 + 12];
				in.readFully(pInit);
				ByteBuffer b = ByteBuffer.wrap(pInit, 1, pInit.length - 1);
				boolean bUser = Text(b, 128).equals(m_szUserName);
				bUser = Text(b, 128).equals(m_szPassword) && bUser;
				szQueueDir = Text(b, 256);
				lStart = b.getInt() * QUEUEDATASIZE + b.getInt();
				lLength = bUser ? b.getInt() & 0xFFFFFFFFL : 0;
				lPosition = 0;
				if (!bUser)
					szError = "wrong user name or password";
			} else if (usCommand == 3000)
			{
				byte[] pWrite = new byte[ulCount];
				in.readFully(pWrite);
				ulCount = (int) Math.min(ulCount, lLength - lPosition);
				Access(szQueueDir, lStart + lPosition, pWrite, ulCount, true);
				lPosition += ulCount;
			} else if (usCommand == 4000)
			{
				ulCount = (int) Math.min(in.readInt(), lLength - lPosition);
				pData = new byte[ulCount];
				Access(szQueueDir, lStart + lPosition, pData, ulCount, false);
				lPosition += ulCount;
			} else if (usCommand == 5000)
			{
				long lOffset = in.readInt();
				byte cMode = in.readByte();
				lPosition = cMode == 0 ? lOffset : cMode == 1 ? lPosition + lOffset : lLength - lOffset;
				lPosition = Math.max(0, Math.min(lLength, lPosition));
				ulCount = (int) (lLength - lPosition);
			}
			ByteBuffer pReply = ByteBuffer.allocate(2 + 4 + 1 + 128 + pData.length);
			pReply.putShort((short) (usCommand + 1)).putInt(ulCount).put((byte) (szError == null ? 1 : 0))
					.put(Field(szError == null ? "" : szError, 128)).put(pData);
			pSocket.getOutputStream().write(pReply.array());
		}
	}

	//reads or writes a body part in the queue files, going on at offset 0 of the next file (CQueueDataAccess)
	static void Access(String szQueueDir, long lPosition, byte[] pData, int iLength, boolean bWrite) throws IOException
	{
		for (int iDone = 0; iDone < iLength;)
		{
			long lAt = lPosition + iDone;
			int iPart = (int) Math.min(iLength - iDone, QUEUEDATASIZE - lAt % QUEUEDATASIZE);
			try (RandomAccessFile pFile = new RandomAccessFile(
					String.format("%s/queue_%010d.dat", szQueueDir, lAt / QUEUEDATASIZE), "rw"))
			{
				if (pFile.length() != QUEUEDATASIZE)
					pFile.setLength(QUEUEDATASIZE);
				pFile.seek(lAt % QUEUEDATASIZE);
				if (bWrite)
					pFile.write(pData, iDone, iPart);
				else
					pFile.readFully(pData, iDone, iPart);
			}
			iDone += iPart;
		}
	}
}
