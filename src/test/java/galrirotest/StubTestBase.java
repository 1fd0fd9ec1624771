/*
 * Shared base for the GalriRo tests. A @BeforeClass hook builds the server that all tests of a
 * class share, and static helpers wrap ConnectFMQ, CreateMessage, SendBuffer and
 * GetMessageInterface with the arguments the tests never vary, such as target UNIT1 and zero
 * header bytes. Split puts a relay between client and server that breaks replies into small
 * pieces. AssertCode turns an expected FMQException into an exact reason-code check.
 */
package galrirotest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.rules.TemporaryFolder;

import GalriRo.CFMQMessageHandle;
import GalriRo.FMQException;
import GalriRo.FMQInterface;
import GalriRo.FMQMessageInterface;
import GalriRo.GalriRo_2;
import fmqstub.FMQStubServer;

// Starts the stand-in in-process on free loopback ports with a temporary data folder, and joins
// the library the way a caller outside the package does.
public abstract class StubTestBase
{
	/**
	 * As a class rule, the folder exists before StartStub runs and is deleted after the last test
	 * of the class.
	 */
	@ClassRule
	public static TemporaryFolder m_Folder = new TemporaryFolder();
	static FMQStubServer m_Stub;

	/**
	 * Unlike Runnable, Run may throw checked exceptions, so test lambdas can call the client
	 * directly.
	 */
	interface Job
	{
		void Run() throws Exception;
	}

	@BeforeClass
	public static void StartStub() throws Exception
	{
		// The arguments are queue manager "QM", listener and remote port 0 (any free port), user
		// "user", password "pass" and a new data folder.
		m_Stub = new FMQStubServer(new String[] { "QM", "0", "0", "user", "pass", m_Folder.newFolder().getPath() });
		m_Stub.Start();
	}

	static FMQInterface Connect(String szQueueManagerName) throws FMQException
	{
		return GalriRo_2.ConnectFMQ(szQueueManagerName, m_Stub.m_ListenerSocket.getLocalPort());
	}

	static FMQInterface Local() throws FMQException
	{
		return Connect("QM");
	}

	static FMQInterface Remote(String szPassword) throws FMQException
	{
		return Connect("user:" + szPassword + "@127.0.0.1:" + m_Stub.m_RemoteSocket.getLocalPort() + "@QM");
	}

	// A relay to iPort on loopback that passes each reply on in pieces of 50 bytes, a moment apart,
	// as a network may deliver it.
	static int Split(int iPort) throws Exception
	{
		ServerSocket pServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Daemon(() -> {
			while (true)
			{
				Socket pClient = pServer.accept();
				pClient.setTcpNoDelay(true);
				Socket pService = new Socket(InetAddress.getLoopbackAddress(), iPort);
				// Each accepted client gets its own connection to iPort. Requests are passed on in
				// pieces of up to 65536 bytes, replies in pieces of 50.
				Daemon(() -> Pipe(pClient.getInputStream(), pService.getOutputStream(), 65536));
				Daemon(() -> Pipe(pService.getInputStream(), pClient.getOutputStream(), 50));
			}
		});
		return pServer.getLocalPort();
	}

	static void Pipe(InputStream pIn, OutputStream pOut, int iPiece) throws Exception
	{
		byte[] pBuffer = new byte[65536];
		// A read of −1 at end of stream ends the loop. Closing pOut then passes the end on to the
		// other side.
		for (int iRead; (iRead = pIn.read(pBuffer)) > 0;)
			for (int i = 0; i < iRead; i += iPiece)
			{
				pOut.write(pBuffer, i, Math.min(iPiece, iRead - i));
				pOut.flush();
				// The short pause makes it likely that each piece arrives as its own read.
				Thread.sleep(2);
			}
		pOut.close();
	}

	/**
	 * Exceptions are swallowed, so a relay ends quietly when either socket closes. Daemon threads
	 * do not keep the JVM alive after the tests.
	 */
	static void Daemon(Job pJob)
	{
		Thread pThread = new Thread(() -> {
			try
			{
				pJob.Run();
			} catch (Exception e)
			{}
		});
		pThread.setDaemon(true);
		pThread.start();
	}

	static FMQMessageInterface Create(FMQInterface pFMQ, String szDataType, int iLength, String szDataQueueName,
			CFMQMessageHandle pFileNO, CFMQMessageHandle pOffset) throws FMQException
	{
		return pFMQ.CreateMessage("UNIT1", null, szDataType, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, 0,
				iLength, null, szDataQueueName, false, pFileNO, pOffset);
	}

	static void Send(FMQInterface pFMQ, String szDataType, String szDataQueueName, int iPriority, byte[] pData)
			throws FMQException
	{
		pFMQ.SendBuffer(new String[] { "UNIT1" }, 1, null, szDataType, (byte) iPriority, (byte) 0, (byte) 0, (byte) 0,
				(byte) 0, 0, pData, pData.length, szDataQueueName);
		pFMQ.Commit();
	}

	static byte[] ReadAll(FMQMessageInterface pMessage) throws FMQException
	{
		byte[] pData = new byte[(int) pMessage.GetRemainMessageLength()];
		// The whole remaining body must arrive in one call before the message is closed.
		assertEquals(pData.length, pMessage.GetDataFromMessage(pData, pData.length));
		pMessage.Close();
		return pData;
	}

	static byte[] Get(FMQInterface pFMQ, String szDataType, String szDataQueueName, boolean bDelete) throws FMQException
	{
		return ReadAll(pFMQ.GetMessageInterface(szDataType, szDataQueueName, false, null, null, bDelete));
	}

	static byte[] Bytes(int iLength, int iSeed)
	{
		byte[] pData = new byte[iLength];
		for (int i = 0; i < iLength; i++)
			pData[i] = (byte) (i * 31 + iSeed);
		return pData;
	}

	static String Text(byte[] pField)
	{
		// Header fields are GB2312 and padded with zero bytes. trim removes that padding along
		// with spaces.
		return new String(pField, Charset.forName("GB2312")).trim();
	}

	static void AssertCode(long lCode, Job pJob) throws Exception
	{
		try
		{
			pJob.Run();
		} catch (FMQException e)
		{
			assertEquals(lCode, e.FMQGetErrorReasonCode());
			return;
		}
		// This line is reached only when Run returned normally. A different reason code fails in
		// assertEquals, and other exception types propagate.
		fail("no FMQException " + lCode);
	}
}
