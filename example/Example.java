// Example: sends a buffer through the queue service (or its stand-in in stubs/), reads it back and
// prints the queue depth before and after.
// mvn -B -q compile && java -cp target/classes example/Example.java [QueueManager] [listenerPort]
import GalriRo.FMQException;
import GalriRo.FMQInterface;
import GalriRo.FMQMessageInterface;
import GalriRo.GWHead;
import GalriRo.GalriRo_2;

public class Example
{
	public static void main(String[] args) throws FMQException
	{
		FMQInterface pFMQ = GalriRo_2.ConnectFMQ(args.length > 0 ? args[0] : "QM", args.length > 1 ? Integer.parseInt(args[1]) : 0);
		byte[] szBuffer = "Hello from GalriRo".getBytes();
		System.out.println("depth before: " + pFMQ.GetQueueDepth("TEXT", null, (byte) '*'));

		// to the send queue; the service delivers it into the receive queue
		pFMQ.SendBuffer(new String[] { "UNIT1" }, 1, null, "TEXT", (byte) 5, (byte) 0, (byte) 0, (byte) 0, (byte) 0, 0,
				szBuffer, szBuffer.length, null);
		pFMQ.Commit();
		System.out.println("depth after send: " + pFMQ.GetQueueDepth("TEXT", null, (byte) '*'));

		GWHead pHead = new GWHead();
		FMQMessageInterface pMessage = pFMQ.GetMessageInterface("TEXT", null, false, pHead, null, true);
		byte[] pData = new byte[(int) pMessage.GetMessageLength()];
		pMessage.GetDataFromMessage(pData, pData.length);
		pMessage.Close();
		pFMQ.Commit();
		System.out.println("received: " + new String(pData));
		System.out.println("depth after get: " + pFMQ.GetQueueDepth("TEXT", null, (byte) '*'));

		GalriRo_2.DisconnectFMQ(pFMQ);
	}
}
