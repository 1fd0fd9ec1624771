/*
 * Drives the GalriRo client against the FMQStubServer that StubTestBase starts, and checks that
 * wrong input and failed calls surface as an FMQException with one exact reason code. The cases
 * cover connecting, creating and sending messages, moving files and seeking in a message body.
 * AssertCode fails a test when no exception comes back or when the code differs. Tests that open a
 * connection disconnect it at the end.
 */
package galrirotest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;

import org.junit.Test;

import GalriRo.FMQInterface;
import GalriRo.FMQMessageInterface;
import GalriRo.GalriRo_2;

// The rules and error paths that the jobs rest on, each asserting its error code.
public class ErrorPathsTest extends StubTestBase
{
	@Test
	public void ConnectRefusesUnknownAndLongNamesAndNothingListening() throws Exception
	{
		// "OTHER" is not the name the server was started with ("QM"), so the server's own name
		// check refuses it.
		AssertCode(20002, () -> Connect("OTHER"));
		// A 21-character name is expected to give its own code, different from the unknown-name
		// code on the line above.
		AssertCode(10008, () -> Connect("Q23456789012345678901"));
		// Binding port 0 and closing the socket at once gives a port with, most likely, nothing
		// listening on it, so the connect attempt is refused at the socket level.
		ServerSocket pSocket = new ServerSocket(0);
		pSocket.close();
		AssertCode(80006, () -> GalriRo_2.ConnectFMQ("QM", pSocket.getLocalPort()));
		// a refused queue manager closes the connection it opened
		ServerSocket pService = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		// This one-shot fake service accepts one connection and writes 131 zero bytes. That is the
		// length of the FMQStubServer reply to a connect request: command, a zero byte, result,
		// and a 128-byte message. A result byte of 0 is what that server sends for a failed
		// request.
		FutureTask<Integer> pClosed = new FutureTask<Integer>(() -> {
			try (Socket s = pService.accept())
			{
				s.getOutputStream().write(new byte[131]);
				// If the client keeps the socket open, the read times out after five seconds and
				// pClosed.get() throws, so the test fails instead of hanging.
				s.setSoTimeout(5000);
				while (s.getInputStream().read() >= 0);
				return 0;
			}
		});
		new Thread(pClosed).start();
		AssertCode(20002, () -> GalriRo_2.ConnectFMQ("OTHER", pService.getLocalPort()));
		pClosed.get();
		pService.close();
	}

	@Test
	public void CreateMessageAndSendBufferCheckTheirArguments() throws Exception
	{
		FMQInterface pFMQ = Local();
		String sz21 = "q23456789012345678901";
		// Each call changes one argument of an otherwise valid message (target "E", no target
		// queue, data type "E", length 1). Code 10002 is expected three times: for an empty
		// target, a 21-character target queue name and an empty target list in SendBuffer.
		AssertCode(10001, () -> Create(pFMQ, null, null, "E", null, 1, null, 0));
		AssertCode(10002, () -> Create(pFMQ, "", null, "E", null, 1, null, 0));
		AssertCode(10002, () -> Create(pFMQ, "E", sz21, "E", null, 1, null, 0));
		AssertCode(10003, () -> Create(pFMQ, "E", "SendQueue", "E", null, 1, null, 0));
		AssertCode(10004, () -> Create(pFMQ, "E", null, null, null, 1, null, 0));
		AssertCode(10005, () -> Create(pFMQ, "E", null, "", null, 1, null, 0));
		AssertCode(10006, () -> Create(pFMQ, "E", null, "E", sz21 + sz21 + sz21 + sz21, 1, null, 0));
		AssertCode(10007, () -> Create(pFMQ, "E", null, "E", null, 1, sz21, 0));
		AssertCode(10009, () -> Create(pFMQ, "E", null, "E", null, 1, null, 10));
		AssertCode(10002, () -> pFMQ.SendBuffer(new String[0], 0, null, "E", (byte) 0, (byte) 0, (byte) 0, (byte) 0,
				(byte) 0, 0, new byte[1], 1, null));
		GalriRo_2.DisconnectFMQ(pFMQ);
	}

	/**
	 * Its parameters come in a different order from CreateMessage's: the file name comes before
	 * the length, and the data queue name before the priority. The message is closed at once,
	 * since only the exception matters here.
	 */
	static void Create(FMQInterface pFMQ, String szTargetID, String szTargetQueueName, String szDataType,
			String szFileName, int iLength, String szDataQueueName, int iPriority) throws Exception
	{
		pFMQ.CreateMessage(szTargetID, szTargetQueueName, szDataType, (byte) iPriority, (byte) 0, (byte) 0, (byte) 0,
				(byte) 0, 0, iLength, szFileName, szDataQueueName, false, null, null).Close();
	}

	@Test
	public void SendFileAndGetFileRefuseMissingAndExistingFiles() throws Exception
	{
		FMQInterface pFMQ = Local();
		File pDir = m_Folder.newFolder();
		String szDir = pDir.getPath();
		AssertCode(10013, () -> pFMQ.SendFile(new String[] { "A" }, 1, null, "F", (byte) 0, (byte) 0, (byte) 0,
				(byte) 0, (byte) 0, 0, szDir, "missing.bin", "files"));
		// From here on f.bin exists in szDir, so every GetFile into szDir meets an existing file.
		Files.write(new File(pDir, "f.bin").toPath(), new byte[] { 1, 2 });
		pFMQ.SendFile(new String[] { "A" }, 1, null, "F", (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, 0, szDir,
				"f.bin", "files");
		pFMQ.Commit();
		// Overwriting the source after the commit leaves { 9 } on disk. GetFile without overwrite
		// must refuse it with 20003. Only the final call with overwrite brings back { 1, 2 } from
		// the message, which the last assert checks.
		Files.write(new File(pDir, "f.bin").toPath(), new byte[] { 9 });
		StringBuffer szName = new StringBuffer();
		// The refused calls leave the message in the queue, because the successful GetFile below
		// still finds it.
		AssertCode(20003, () -> pFMQ.GetFile("F", szDir, szName, "files", null, false));
		AssertCode(10014, () -> pFMQ.GetFile("F", new File(pDir, "none").getPath(), szName, "files", null, true));
		AssertCode(10016, () -> pFMQ.GetFile("F", szDir, null, "files", null, true));
		pFMQ.GetFile("F", szDir, szName, "files", null, true);
		pFMQ.Commit();
		assertArrayEquals(new byte[] { 1, 2 }, Files.readAllBytes(new File(pDir, "f.bin").toPath()));
		GalriRo_2.DisconnectFMQ(pFMQ);
	}

	@Test
	public void SeekMessageLandsWhereAskedAndStopsAtBothEnds() throws Exception
	{
		byte[] pData = Bytes(100, 7);
		// The same seeks run over both connection forms: the plain queue manager name and the
		// remote form with a password.
		for (FMQInterface pFMQ : new FMQInterface[] { Local(), Remote("pass") })
		{
			FMQMessageInterface pMessage = Create(pFMQ, "S", 100, "seek", null, null);
			pMessage.WriteDataToMessage(pData, 100);
			byte[] pPart = new byte[5];
			// Trace over 100 bytes: SEEK_SET 10 leaves 90 to read. Reading 5 moves to 15, and
			// SEEK_CUR 20 moves to 35. SEEK_END 30 lands at 70, leaving 30.
			pMessage.SeekMessage(10, FMQMessageInterface.SEEK_SET);
			assertEquals(90, pMessage.GetRemainMessageLength());
			pMessage.GetDataFromMessage(pPart, 5);
			assertArrayEquals(new byte[] { pData[10], pData[11], pData[12], pData[13], pData[14] }, pPart);
			pMessage.SeekMessage(20, FMQMessageInterface.SEEK_CUR);
			pMessage.GetDataFromMessage(pPart, 5);
			assertArrayEquals(new byte[] { pData[35], pData[36], pData[37], pData[38], pData[39] }, pPart);
			pMessage.SeekMessage(30, FMQMessageInterface.SEEK_END);
			assertEquals(30, pMessage.GetRemainMessageLength());
			pMessage.GetDataFromMessage(pPart, 5);
			assertArrayEquals(new byte[] { pData[70], pData[71], pData[72], pData[73], pData[74] }, pPart);
			// Seeks past either end are clamped. From 75, SEEK_CUR 500 stops at 100 (0 left).
			// SEEK_END 500 would be 100 − 500 = −400 and stops at 0 (100 left).
			pMessage.SeekMessage(500, FMQMessageInterface.SEEK_CUR);
			assertEquals(0, pMessage.GetRemainMessageLength());
			pMessage.SeekMessage(500, FMQMessageInterface.SEEK_END);
			assertEquals(100, pMessage.GetRemainMessageLength());
			pMessage.Close();
			GalriRo_2.DisconnectFMQ(pFMQ);
		}
	}
}
