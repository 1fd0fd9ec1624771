/*
 * Runs each main client operation once against the FMQStubServer from StubTestBase. The operations
 * are connecting in its three forms, sending buffers and files, receiving files, writing a body
 * across two queue files, browsing, deleting, locking, commit and rollback, queue information and
 * the remote path. All tests of the class share one server and its data folder. For that reason
 * most tests use their own data type and data queue (J2/j2, J3/j3, …) so their messages do not
 * meet. Sends become visible to reads only after Commit, which most tests call right after
 * sending.
 */
package galrirotest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import GalriRo.CFMQMessageHandle;
import GalriRo.FMQInterface;
import GalriRo.FMQMessageInterface;
import GalriRo.GWHead;
import GalriRo.GalriRo_2;

// One test a job, against the stand-in.
public class JobsTest extends StubTestBase
{
	@Test
	public void ConnectsInEachFormAndDisconnects() throws Exception
	{
		for (FMQInterface pFMQ : new FMQInterface[] { Local(), Connect("user:pass@QM"), Remote("pass") })
		{
			// The FMQStubServer creates rcvqueue and sendqueue in its constructor, so there are at
			// least two queues before any test sends.
			assertTrue(pFMQ.GetQueueCount() >= 2);
			GalriRo_2.DisconnectFMQ(pFMQ);
			// The disconnected object stays usable as a reference, but every call on it is
			// expected to fail with 80001.
			AssertCode(80001, () -> pFMQ.GetQueueCount());
		}
	}

	@Test
	public void SendBufferClonesTheFirstMessageForEachTarget() throws Exception
	{
		FMQInterface pFMQ = Local();
		byte[] pData = Bytes(5000, 2);
		String[] szTargets = { "A", "B", "C" };
		// One buffer with three targets is expected to yield three messages in j2 with the same
		// body. They are read back in send order, each carrying the next entry of szTargets in its
		// TargetID.
		pFMQ.SendBuffer(szTargets, 3, null, "J2", (byte) 1, (byte) 0, (byte) 0, (byte) 0, (byte) 0, 0, pData,
				pData.length, "j2");
		pFMQ.Commit();
		for (String szTarget : szTargets)
		{
			GWHead pHead = new GWHead();
			assertArrayEquals(pData, ReadAll(pFMQ.GetMessageInterface("J2", "j2", false, pHead, null, true)));
			assertEquals(szTarget, Text(pHead.TargetID));
		}
		pFMQ.Commit();
		// Each read above deleted its message, and the commit makes the deletions final, so j2
		// ends empty.
		assertEquals(0, pFMQ.GetQueueDepth("J2", "j2", (byte) '*'));
		GalriRo_2.DisconnectFMQ(pFMQ);
	}

	@Test
	public void SendFileSendsTheFileAndNamesIt() throws Exception
	{
		FMQInterface pFMQ = Local();
		File pDir = m_Folder.newFolder();
		byte[] pData = Bytes(300000, 3);
		Files.write(new File(pDir, "j3.bin").toPath(), pData);
		pFMQ.SendFile(new String[] { "A" }, 1, null, "J3", (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, 0,
				pDir.getPath(), "j3.bin", "j3");
		pFMQ.Commit();
		GWHead pHead = new GWHead();
		assertArrayEquals(pData, ReadAll(pFMQ.GetMessageInterface("J3", "j3", false, pHead, null, true)));
		// Only the bare file name travels in the header, not the folder that SendFile read it
		// from.
		assertEquals("j3.bin", Text(pHead.FileName));
		GalriRo_2.DisconnectFMQ(pFMQ);
	}

	@Test
	public void GetFileWritesTheMessageUnderItsFileName() throws Exception
	{
		FMQInterface pFMQ = Local();
		File pIn = m_Folder.newFolder();
		File pOut = m_Folder.newFolder();
		// A name outside ASCII must come back unchanged, both in szFileName and as the file
		// written in pOut.
		String szName = "\u62a5\u544a.txt";
		byte[] pData = Bytes(1000, 4);
		Files.write(new File(pIn, szName).toPath(), pData);
		// no data queue: through the send queue into the receive queue
		pFMQ.SendFile(new String[] { "A" }, 1, null, "J4", (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, 0,
				pIn.getPath(), szName, null);
		pFMQ.Commit();
		StringBuffer szFileName = new StringBuffer();
		pFMQ.GetFile("J4", pOut.getPath(), szFileName, null, null, false);
		pFMQ.Commit();
		assertEquals(szName, szFileName.toString());
		assertArrayEquals(pData, Files.readAllBytes(new File(pOut, szName).toPath()));

		// a name that leads out of its folder is saved in the output folder itself
		File pSub = new File(pIn, "sub");
		pSub.mkdir();
		// Trace: SendFile reads pIn/sub/../j4.bin, which is pIn/j4.bin. Kept as given, the name
		// would put the received file in pOut's parent. The asserts require it under pOut as plain
		// j4.bin and nothing in the parent.
		Files.write(new File(pIn, "j4.bin").toPath(), pData);
		pFMQ.SendFile(new String[] { "A" }, 1, null, "J4", (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, 0,
				pSub.getPath(), "../j4.bin", null);
		pFMQ.Commit();
		pFMQ.GetFile("J4", pOut.getPath(), szFileName, null, null, false);
		pFMQ.Commit();
		assertEquals("j4.bin", szFileName.toString());
		assertArrayEquals(pData, Files.readAllBytes(new File(pOut, "j4.bin").toPath()));
		assertFalse(new File(pOut.getParentFile(), "j4.bin").exists());
		// Both GetFile calls removed their messages once committed, so the receive queue holds
		// nothing of type J4.
		assertEquals(0, pFMQ.GetQueueDepth("J4", null, (byte) '*'));
		GalriRo_2.DisconnectFMQ(pFMQ);
	}

	@Test
	public void WrittenBodyCrossesIntoTheNextQueueFileAndReadsBackWhole() throws Exception
	{
		FMQInterface pFMQ = Local();
		CFMQMessageHandle pFileNO = new CFMQMessageHandle();
		CFMQMessageHandle pOffset = new CFMQMessageHandle();
		// an empty body shows where the next starts; a filler leaves 400 bytes in that queue file
		Create(pFMQ, "J5F", 0, "j5", pFileNO, pOffset).Close();
		// Filler length = (2 × 10485760 − offset − 400) mod 10485760. With an offset of 1000 it is
		// 10484360, ending at 10485360, 400 bytes before the file end. With an offset of 10485500
		// it is 10485620, ending at offset 10485360 of the next file. The mod keeps the length
		// within one file. The filler's data type J5F keeps it out of the J5 read below.
		Create(pFMQ, "J5F", (int) ((2 * 10485760L - pOffset.intValue() - 400) % 10485760L), "j5", null, null).Close();
		byte[] pData = Bytes(1000, 5);
		FMQMessageInterface pMessage = Create(pFMQ, "J5", 1000, "j5", pFileNO, pOffset);
		assertEquals(10485760 - 400, pOffset.intValue());
		// The first write of 600 bytes already crosses the boundary: 400 bytes fill the end of the
		// file, and 200 go to offset 0 of the next one. The second write stays in that next file.
		pMessage.WriteDataToMessage(pData, 600);
		pMessage.WriteDataToMessage(Arrays.copyOfRange(pData, 600, 1000), 400);
		assertEquals(0, pMessage.GetRemainMessageLength());
		pMessage.Close();
		pFMQ.Commit();
		// This read is made without a header and without deleting. The length and bytes must match
		// across both queue files.
		pMessage = pFMQ.GetMessageInterface("J5", "j5", false, null, null, false);
		assertEquals(1000, pMessage.GetMessageLength());
		assertArrayEquals(pData, ReadAll(pMessage));
		GalriRo_2.DisconnectFMQ(pFMQ);
	}

	@Test
	public void BrowsingWithAHandleWalksTheQueue() throws Exception
	{
		FMQInterface pFMQ = Local();
		for (int i = 1; i <= 3; i++)
			Send(pFMQ, "J6", "j6", i, new byte[] { (byte) i });
		CFMQMessageHandle pHandle = new CFMQMessageHandle();
		GWHead pHead = new GWHead();
		// Each browse call moves pHandle past the message it returned. The priorities 1, 2 and 3
		// in the header show the messages come back in send order.
		for (int i = 1; i <= 3; i++)
		{
			assertArrayEquals(new byte[] { (byte) i }, ReadAll(pFMQ.GetMessageInterface("J6", "j6", true, pHead, pHandle, false)));
			assertEquals(i, pHead.cPriority);
		}
		// After the third message the handle has nothing left to pass, so the next browse reports
		// no message.
		AssertCode(20001, () -> pFMQ.GetMessageInterface("J6", "j6", true, null, pHandle, false));
		// A plain get starts from the head again, so browsing removed nothing. This delete leaves
		// two messages after the commit.
		assertArrayEquals(new byte[] { 1 }, Get(pFMQ, "J6", "j6", true));
		pFMQ.Commit();
		assertEquals(2, pFMQ.GetQueueDepth("J6", "j6", (byte) '*'));
		GalriRo_2.DisconnectFMQ(pFMQ);
	}

	@Test
	public void DeleteMessageRemovesThatMessageOnly() throws Exception
	{
		FMQInterface pFMQ = Local();
		for (int i = 1; i <= 3; i++)
			Send(pFMQ, "J7", "j7", 0, new byte[] { (byte) i });
		CFMQMessageHandle pHandle = new CFMQMessageHandle();
		GWHead pHead = new GWHead();
		// After two browses the handle and header point at the second message, the one holding { 2
		// }.
		pFMQ.GetMessageInterface("J7", "j7", true, pHead, pHandle, false).Close();
		pFMQ.GetMessageInterface("J7", "j7", true, pHead, pHandle, false).Close();
		pFMQ.DeleteMessage("J7", "j7", pHead, pHandle.intValue());
		pFMQ.Commit();
		// Only { 2 } is gone: the remaining messages come out as 1, then 3, then none.
		assertArrayEquals(new byte[] { 1 }, Get(pFMQ, "J7", "j7", true));
		assertArrayEquals(new byte[] { 3 }, Get(pFMQ, "J7", "j7", true));
		AssertCode(20001, () -> Get(pFMQ, "J7", "j7", true));
		GalriRo_2.DisconnectFMQ(pFMQ);
	}

	@Test
	public void LockKeepsOtherConnectionsOutUntilUnlock() throws Exception
	{
		FMQInterface pA = Local();
		FMQInterface pB = Local();
		Send(pA, "J8", "j8", 0, new byte[] { 8 });
		pA.LockQueue("J8", "j8");
		// Under A's lock, B cannot lock, read or create on that queue's data type, while A can
		// still read.
		AssertCode(20002, () -> pB.LockQueue("J8", "j8"));
		AssertCode(20002, () -> pB.GetMessageInterface("J8", "j8", false, null, null, false));
		AssertCode(20002, () -> Create(pB, "J8", 1, "j8", null, null));
		// A reads without deleting, so after the unlock B finds the same message.
		assertArrayEquals(new byte[] { 8 }, Get(pA, "J8", "j8", false));
		pA.UnlockQueue("J8", "j8");
		assertArrayEquals(new byte[] { 8 }, Get(pB, "J8", "j8", false));
		// B disconnects while holding the lock. The FMQStubServer drops a connection's locks when
		// that connection's socket ends, so the lock does not outlive this test.
		pB.LockQueue("J8", "j8");
		GalriRo_2.DisconnectFMQ(pA);
		GalriRo_2.DisconnectFMQ(pB);
	}

	@Test
	public void CommitRollbackAndDTCommit() throws Exception
	{
		FMQInterface pA = Local();
		FMQInterface pB = Local();
		byte[] pData = { 9 };
		pA.SendBuffer(new String[] { "A" }, 1, null, "J9", (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, 0, pData, 1, "j9");
		// Until A commits, the message is invisible even to another connection on the same queue.
		assertEquals(0, pB.GetQueueDepth("J9", "j9", (byte) '*'));
		pA.Commit();
		assertEquals(1, pB.GetQueueDepth("J9", "j9", (byte) '*'));
		pA.SendBuffer(new String[] { "A" }, 1, null, "J9", (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, 0, pData, 1, "j9");
		pA.Rollback();
		// The rollback discarded the second send. A's get removes the committed copy, but the
		// removal stays pending until A commits or rolls back.
		assertArrayEquals(pData, Get(pA, "J9", "j9", true));
		// A's pending removal hides the message from B, so B reports no message.
		AssertCode(20001, () -> Get(pB, "J9", "j9", false));
		pA.Rollback();
		// The second rollback undoes A's removal, so B reads the message back without deleting it
		// and the depth is still 1.
		assertArrayEquals(pData, Get(pB, "J9", "j9", false));
		assertEquals(1, pB.GetQueueDepth("J9", "j9", (byte) '*'));

		pA.SendBuffer(new String[] { "A" }, 1, null, "J9", (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, 0, pData, 1, "j9");
		// When the callback returns false, DTCommit fails with 20002 and the send stays
		// uncommitted. When it returns true, the same send is committed and the depth becomes 2.
		AssertCode(20002, () -> pA.DTCommit(() -> false));
		assertEquals(1, pB.GetQueueDepth("J9", "j9", (byte) '*'));
		pA.DTCommit(() -> true);
		assertEquals(2, pB.GetQueueDepth("J9", "j9", (byte) '*'));
		GalriRo_2.DisconnectFMQ(pA);
		GalriRo_2.DisconnectFMQ(pB);
	}

	@Test
	public void QueueInformationMatchesWhatWasSent() throws Exception
	{
		FMQInterface pFMQ = Local();
		Send(pFMQ, "X", "j10", 3, new byte[1]);
		Send(pFMQ, "X", "j10", 3, new byte[1]);
		// j10 now holds X, X (priority 3) and Y (priority 5).
		Send(pFMQ, "Y", "j10", 5, new byte[1]);
		int iCount = pFMQ.GetQueueCount();
		List<String> pNames = new ArrayList<String>();
		StringBuffer szName = new StringBuffer();
		for (int i = 0; i < iCount; i++)
		{
			pFMQ.GetQueueName(i, szName);
			pNames.add(szName.toString());
		}
		// The queues are listed in creation order, so the two built-in queues come first.
		assertEquals(Arrays.asList("rcvqueue", "sendqueue"), pNames.subList(0, 2));
		assertTrue(pNames.contains("j10"));
		// The data types are counted in the order they first appear in the queue, X then Y, so
		// index 1 is Y.
		assertEquals(2, pFMQ.GetQueueDataTypeCount("j10"));
		pFMQ.GetQueueDataTypeName("j10", 1, szName);
		assertEquals("Y", szName.toString());
		// A null data type and '*' count every message of the queue. A given priority only counts
		// messages whose header has that priority.
		assertEquals(3, pFMQ.GetQueueDepth(null, "j10", (byte) '*'));
		assertEquals(2, pFMQ.GetQueueDepth("X", "j10", (byte) 3));
		assertEquals(0, pFMQ.GetQueueDepth("X", "j10", (byte) 5));
		// Priority 10 gives the same code as CreateMessage with priority 10. An index equal to the
		// count is out of range and gives 20002.
		AssertCode(10009, () -> pFMQ.GetQueueDepth("X", "j10", (byte) 10));
		AssertCode(20002, () -> pFMQ.GetQueueName(iCount, szName));
		GalriRo_2.DisconnectFMQ(pFMQ);
	}

	@Test
	public void BodiesThroughTheRemoteQueueService() throws Exception
	{
		// The free port picked by the system must lie above 32767, so the rest of the test runs
		// with a port number that does not fit a signed 16-bit value.
		assertTrue(m_Stub.m_RemoteSocket.getLocalPort() > 32767);
		FMQInterface pFMQ = Remote("pass");
		byte[] pData = Bytes(300 * 1024, 11);
		pFMQ.SendBuffer(new String[] { "A", "B" }, 2, null, "J11", (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, 0,
				pData, pData.length, "j11");
		pFMQ.Commit();
		// The first of the two 300 KiB messages comes back over the remote connection. The second
		// is read through a local connection on the same queue.
		assertArrayEquals(pData, Get(pFMQ, "J11", "j11", true));
		FMQInterface pLocal = Local();
		assertArrayEquals(pData, Get(pLocal, "J11", "j11", true));
		pLocal.Commit();

		FMQMessageInterface pMessage = Create(pFMQ, "J11", 10, "j11", null, null);
		// The message was created with length 10, so a 20-byte write leaves nothing to write and
		// only the first 10 bytes are stored.
		pMessage.WriteDataToMessage(pData, 20);
		assertEquals(0, pMessage.GetRemainMessageLength());
		pMessage.Close();
		pFMQ.Commit();
		assertArrayEquals(Arrays.copyOf(pData, 10), Get(pFMQ, "J11", "j11", true));
		pFMQ.Commit();

		// A wrong password is refused with 20004 at the first send.
		AssertCode(20004, () -> Send(Remote("wrong"), "J11", "j11", 0, pData));

		// replies that arrive in pieces
		FMQInterface pSplit = GalriRo_2.ConnectFMQ("user:pass@127.0.0.1:" + Split(m_Stub.m_RemoteSocket.getLocalPort())
				+ "@QM", Split(m_Stub.m_ListenerSocket.getLocalPort()));
		Send(pSplit, "J11", "j11", 0, Arrays.copyOf(pData, 10));
		GWHead pHead = new GWHead();
		assertArrayEquals(Arrays.copyOf(pData, 10), ReadAll(pSplit.GetMessageInterface("J11", "j11", false, pHead, null, true)));
		assertEquals("UNIT1", Text(pHead.TargetID));
		pSplit.Commit();
		assertEquals(0, pSplit.GetQueueDepth("J11", "j11", (byte) '*'));
		GalriRo_2.DisconnectFMQ(pSplit);
		GalriRo_2.DisconnectFMQ(pFMQ);
		GalriRo_2.DisconnectFMQ(pLocal);
	}
}
