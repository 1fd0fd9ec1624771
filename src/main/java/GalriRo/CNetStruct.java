/*
 * Encodes client requests to the queue server as byte packets and writes them to a socket stream.
 * It also encodes and decodes the GWHead message header that the create, get and delete requests
 * carry. Each Send*Package method builds the whole packet in a fresh FMQOutStream: the
 * ID_USER_PACKET marker, then a command byte, then its own fields. It then issues one write and a
 * flush to the given DataOutputStream. SendGWHInfo appends a header to a packet under
 * construction, and RcvGWHInfo reads one back in the same field order, so the two must change
 * together.
 */
package GalriRo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Has only static members and keeps no state between calls, so each request is assembled
 * independently of the others.
 */
public class CNetStruct {
	/**
	 * Every outgoing packet begins with this byte, written before the command ID in each
	 * Send*Package method.
	 */
	static final byte ID_USER_PACKET = 35;
	//************************************CMD DEFINE************************************	
	static final byte CMD_OPENQUEUEMANAGER	=	11;		//打开队列管理器
	/**
	 * Command IDs go in the packet's second byte and run from 11 to 71 in steps of ten. Each one
	 * matches one Send*Package method and the field layout noted above that method.
	 */
	static final byte CMD_CREATEMESSAGE	= 	21;			//创建消息包
	static final byte CMD_OPERATION	=		31;			//操作消息包
	static final byte CMD_GETMESSAGE	=	41;			//取得消息包
	static final byte CMD_DELETEMESSAGE	=	51;			//删除消息包
	static final byte CMD_GETQUEUEINFO	= 	61;			//取得队列信息包
	static final byte CMD_LOCKQUEUE	=		71;			//锁定队列
	
//************************************OPEN QUEUE MANAGER PACKAGE************************************	
	static public void SendOpenQueueManagerPackage( String 	szQueueManagerName, 
											DataOutputStream   m_SocketOutputStream) throws FMQException	{
		// The packet is the marker, command 11, then the queue manager name. It is built in a
		// local buffer first, so a failure while encoding leaves nothing of it on the socket.
		FMQOutStream m_OutputStream = new FMQOutStream();
//数据包结构
//角色标识(char)
//命令ID(char)		CMD_OPENQUEUEMANAGER
//队列管理器名称(char[20])
//*****************************************************************************
		try	{
			m_OutputStream.writeByte(ID_USER_PACKET);
//************************************填写入包头********************************			
			m_OutputStream.writeByte(CMD_OPENQUEUEMANAGER);
//************************************填写入队列管理器名称**************************
			byte[] pBuffer = new byte[21];
			// The buffer is 21 bytes, one more than the char[20] in the layout note. The whole
			// array is written next, whatever the length of the name.
			GL.String2Byte(szQueueManagerName,pBuffer);
			m_OutputStream.write(pBuffer);
//		*****************************发送数据包************************************			
			m_SocketOutputStream.write(m_OutputStream.GetByte(),
										0,
										m_OutputStream.GetLength());
			// The flush pushes the single write out at once, so the request does not sit in a
			// buffer below the DataOutputStream.
			m_SocketOutputStream.flush();
		} catch (java.io.IOException e){
			// Either the encoding or the socket write can raise the IOException; both surface as
			// the same send-failure code, with the cause's message appended in braces.
			throw new FMQException(CErrorNO.EC_NETWORK_SENDBUFFERERROR,"向队列服务发送请求失败{"+e.getMessage()+"}");
		} 
	}	
//************************************GATEWAY HEAD PACKAGE************************************	
	static public void RcvGWHInfo(GWHead pGWHead,DataInputStream m_InputStream) throws IOException{
	//消息头
		pGWHead.cVersion=m_InputStream.readByte();					//消息版本
		//************************************读入源队列ID**************************************
		m_InputStream.readFully(pGWHead.SourceID);
		//************************************读入目的队列ID**************************************
		m_InputStream.readFully(pGWHead.TargetID);	
		//************************************读入目的队列名字**************************************
		m_InputStream.readFully(pGWHead.TargetQueueName);		
		//************************************读入数据类型**************************************
		m_InputStream.readFully(pGWHead.DataType);
		//读入普通类型变量
		pGWHead.cReply=m_InputStream.readByte();	 				//回复类型
		// Like the arrays above, these single bytes are read in exactly the order SendGWHInfo
		// writes them. Fields carry no tags or lengths, so one field read out of step shifts every
		// later one.
		pGWHead.cPriority=m_InputStream.readByte();					//消息优先级
		pGWHead.cEncrypt=m_InputStream.readByte();					//消息加密方式
		pGWHead.cCompress=m_InputStream.readByte();					//消息压缩方式
		pGWHead.cSendType=m_InputStream.readByte();					//消息类型
		//************************************读入文件名**************************************
		m_InputStream.readFully(pGWHead.FileName);
		
		//读入超时时间
		byte[] pBuffer = new byte[4];
		// readFully takes exactly four bytes or throws EOFException if the stream ends first. The
		// same buffer is reused below for the creation time, the sequence number and the length.
		m_InputStream.readFully(pBuffer);
		pGWHead.ulTimeOut=GL.bytes2int(pBuffer);
		
		//取得消息创建时间
		m_InputStream.readFully(pBuffer);
		pGWHead.lCreateTime=GL.bytes2int(pBuffer);
	
		//取得消息序号
		pBuffer[0]=0;pBuffer[1]=0;
		// Only two bytes are read, into positions 2 and 3. Positions 0 and 1 were just zeroed, so
		// bytes left over from the creation-time read do not leak into the value. This mirrors
		// SendGWHInfo, which writes bytes 2 and 3 of GL.int2bytes(usNO).
		m_InputStream.readFully(pBuffer,2,2);		
		pGWHead.usNO=(short)GL.bytes2int(pBuffer);
	
	//取得消息长度
		m_InputStream.readFully(pBuffer);
		// The four integer fields come in the order timeout, creation time, sequence number,
		// length, and this order must match SendGWHInfo exactly.
		pGWHead.ulMessageLength=GL.bytes2int(pBuffer);
    }
	
	/**
	 * Appends a header to a packet that is still being built rather than sending it; callers add
	 * their own trailing fields and send afterwards. The version byte is always written as 0,
	 * whatever pGWHead.cVersion holds. The byte arrays are written as they stand, so their GWHead
	 * lengths set the widths that RcvGWHInfo reads back.
	 */
	static public void SendGWHInfo(GWHead pGWHead,FMQOutStream m_OutputStream) throws IOException	{
	//消息体信息	
		m_OutputStream.writeByte((byte)0);					//消息格式_消息版本
		
		//************************************写入源队列ID**********************************
			m_OutputStream.write(pGWHead.SourceID);
		//************************************写入目的队列ID********************************
			m_OutputStream.write(pGWHead.TargetID);
		//************************************写入目的队列名字******************************
			m_OutputStream.write(pGWHead.TargetQueueName);
		//************************************写入数据类型**********************************
			m_OutputStream.write(pGWHead.DataType);
		//************************************写入消息类型等********************************
			m_OutputStream.writeByte(pGWHead.cReply);			//消息格式_消息类别	
			m_OutputStream.writeByte(pGWHead.cPriority);		//消息格式_优先级
			m_OutputStream.writeByte(pGWHead.cEncrypt);			//消息格式_消息加密类型
			m_OutputStream.writeByte(pGWHead.cCompress);		//消息格式_消息压缩类型
			// The single-byte fields keep RcvGWHInfo's order: reply, priority, encryption,
			// compression, send type.
			m_OutputStream.writeByte(pGWHead.cSendType);		//消息格式_消息特征
		//************************************写入消息文件名********************************
			m_OutputStream.write(pGWHead.FileName);
		//************************************写入消息超时时间::Unsigned Long***************
			m_OutputStream.write(GL.int2bytes(pGWHead.ulTimeOut));
		//************************************写入消息创建时间::LONG************************
			m_OutputStream.write(GL.int2bytes(pGWHead.lCreateTime));
		//************************************写入消息序号::Unsigned Short******************
			m_OutputStream.write(GL.int2bytes(pGWHead.usNO),2,2);			
		//************************************写入消息长度::UNSIGNED LONG*******************
			m_OutputStream.write(GL.int2bytes(pGWHead.ulMessageLength));		
	}
	
//************************************CREATE MESSAGE PACKAGE************************************	
	static public void SendCreateMessagePackage(GWHead pGWHead,
		    							String szDataQueueName,
		    							byte QueueType,
		    							boolean  bClone,
		    							int	 pulMsgNO, 
		    							int  pulMsgOffset,
		    							DataOutputStream   m_SocketOutputStream) throws FMQException 	{
		// The packet is the marker, command 21, the full message header, the queue type, the
		// 21-byte queue name, the clone flag, then the message number and the offset.
		FMQOutStream m_OutputStream = new FMQOutStream();
/*数据类型	
//角色标识(char)
//命令ID(char)		CMD_CREATEMESSAGE
//消息头结构
//队列类型(char)
//队列名(char[20])
//是否为复制消息(char)
//消息序号(int)
//消息偏移(int)
*/
		try {
			m_OutputStream.writeByte(ID_USER_PACKET);	        
//************************************填写入包头********************************			
			m_OutputStream.writeByte(CMD_CREATEMESSAGE);	
//************************************填写入消息头******************************			
			SendGWHInfo(pGWHead,m_OutputStream);
	//************************************填写入队列类型****************************		
			m_OutputStream.writeByte(QueueType);
	//************************************填写入队列名******************************		
			byte[] DataQueueName = new byte[21];
			GL.String2Byte(szDataQueueName,DataQueueName);
			m_OutputStream.write(DataQueueName); 
	//************************************填写入是否为复制消息**********************			
			if(bClone) {
				// The clone flag goes out as byte 1 for true and 0 for false; the get request
				// encodes its two flags the same way.
				m_OutputStream.writeByte((byte)1);
			}
			else{
				m_OutputStream.writeByte((byte)0); 
			}
	//************************************填写入消息序号****************************		
			m_OutputStream.write(GL.int2bytes(pulMsgNO)); 
	//************************************填写入消息偏移****************************		
			m_OutputStream.write(GL.int2bytes(pulMsgOffset));
	//*********************************发送数据包************************************		
			m_SocketOutputStream.write(m_OutputStream.GetByte(),
										0,
										m_OutputStream.GetLength());
			m_SocketOutputStream.flush();
		}catch (java.io.IOException e){
			// The text names the create step, so this failure can be told apart from other send
			// failures that share EC_NETWORK_SENDBUFFERERROR.
			throw new FMQException(CErrorNO.EC_NETWORK_SENDBUFFERERROR,
					   "建立消息时,向队列服务发送请求失败{"+e.getMessage()+"}");
		}
	}
//************************************OPERATION PACKAGE************************************	
	static public void SendOperationPackage(byte  Operation,
	        					DataOutputStream   m_SocketOutputStream) throws FMQException   {
		// This is the shortest request: the marker, command 31 and one operation byte, three bytes
		// in all.
		FMQOutStream m_OutputStream = new FMQOutStream();
/**********************数据类型*******************************************************/
//角色标识(char)
//命令ID(char)		CMD_OPERATION
//操作类型(char)
/**************************************************************************************/
		try	{
			m_OutputStream.writeByte(ID_USER_PACKET);
//******************************填写入包头********************************			
			m_OutputStream.writeByte(CMD_OPERATION);
//************************************填写入命令类型****************************
	        m_OutputStream.writeByte(Operation);
//************************************发送数据包********************************			
	        m_SocketOutputStream.write(m_OutputStream.GetByte(),
	        							0,
	        							m_OutputStream.GetLength());
	        m_SocketOutputStream.flush();
		} catch (java.io.IOException e){
			throw new FMQException(CErrorNO.EC_NETWORK_SENDBUFFERERROR,"向队列服务发送请求失败{"+e.getMessage()+"}");
		} 
	}
//************************************GET MESSAGE PACKAGE************************************	
/*数据类型	
//角色标识(char)
//命令ID(char)		CMD_GETMESSAGE
//数据类型(char[10])
//是否删除消息	(bool)
//队列类型(char)
//队列名字(char[20])
//是否只预览消息
//消息头结构
//消息体中的消息句柄(int)
*/
	static public void SendGetMessagePackage(	String szDataType,
												String szDataQueueName,
												boolean  bDeleteAfterGet, 
												byte	QueueType,
												boolean  bBrowseQueue,
												GWHead	pGWHead,
												int lMsgHandle,
												DataOutputStream   m_SocketOutputStream) throws FMQException {
		// Fields go out as data type (11 bytes), delete-after-get flag, queue type, queue name (21
		// bytes), browse-only flag, the full header, then the message handle. The header and
		// handle are sent even when only browsing, which keeps the layout fixed.
		FMQOutStream m_OutputStream = new FMQOutStream();
		try {
			m_OutputStream.writeByte(ID_USER_PACKET);
//******************************填写入包头********************************			
			m_OutputStream.writeByte(CMD_GETMESSAGE);
//******************************填写入数据类型****************************			
			byte[] DataType = new byte[11];
			// The data type field is 11 bytes, one more than the char[10] in the layout note.
			GL.String2Byte(szDataType,DataType);
			m_OutputStream.write(DataType); 
//******************************填写入是否在发送数据成功后删除本消息******			
			if(bDeleteAfterGet){	
				m_OutputStream.writeByte((byte)1);
			}
			else {	
				m_OutputStream.writeByte((byte)0);
			}  
//******************************填写入队列类型****************************		
			m_OutputStream.writeByte(QueueType);
//******************************填写入队列名******************************		
			byte[] DataQueueName = new byte[21];
			GL.String2Byte(szDataQueueName,DataQueueName);
			m_OutputStream.write(DataQueueName);
//******************************填写入是否只预览消息**********************			
			if(bBrowseQueue){	
				m_OutputStream.writeByte((byte)1);
			}
			else {	
				m_OutputStream.writeByte((byte)0);
			}			
//******************************填写入消息头******************************			
			SendGWHInfo(pGWHead,m_OutputStream);
//******************************填写入消息句柄****************************			
			m_OutputStream.write(GL.int2bytes(lMsgHandle));	
//******************************发送数据包********************************			
			m_SocketOutputStream.write(m_OutputStream.GetByte(),
										0,
										m_OutputStream.GetLength());
			m_SocketOutputStream.flush();
		} catch (java.io.IOException e){
			// A failed get request keeps the shared send-failure code; only the message text names
			// which request failed.
			throw new FMQException(CErrorNO.EC_NETWORK_SENDBUFFERERROR,
					   "向队列服务发送取得消息请求失败{"+e.getMessage()+"}");
		} 
	}

/*******************************DELETE MESSAGE PACKAGE*****************************************************/
 /**********************数据类型*******************************************************/
 //角色标识(char)
 //命令ID(char)		CMD_DELETEMESSAGE
 //数据类型(char[10])
 //队列类型(char)
 //队列名字(char[20])
 //消息头
 //消息体中的消息句柄	(int)
 /**************************************************************************************/	
	static public void SendDeleteMessagePackage(String szDatatype,//[10+1]
										 byte	ucQueueType,
										 String szQueueName,//[20+1]
										 GWHead	  pGWHead,
										 int	  lMessageHandle,
										 DataOutputStream   m_SocketOutputStream) throws FMQException{
		// The packet is the marker, command 51, the 11-byte data type, the queue type, the 21-byte
		// queue name, the full header and the handle of the message to delete. Unlike the get
		// request, it carries no flag bytes.
		FMQOutStream m_OutputStream = new FMQOutStream();
		try {
			m_OutputStream.writeByte(ID_USER_PACKET);
//************************************填写入包头********************************			
			m_OutputStream.writeByte(CMD_DELETEMESSAGE);			
//************************************填写入数据类型**********************************
			byte[] DataType = new byte[11];
			GL.String2Byte(szDatatype,DataType);
			m_OutputStream.write(DataType);			
//************************************填写入队列类型****************************
			m_OutputStream.writeByte(ucQueueType);
//************************************填写入队列名******************************		
			byte[] QueueName = new byte[21];
			GL.String2Byte(szQueueName,QueueName);
			m_OutputStream.write(QueueName);	
//******************************填写入消息头******************************			
			SendGWHInfo(pGWHead,m_OutputStream);
//************************************填写入消息句柄****************************
			m_OutputStream.write(GL.int2bytes(lMessageHandle));
//************************************发送数据包********************************			
			m_SocketOutputStream.write(m_OutputStream.GetByte(),
										0,
										m_OutputStream.GetLength());
			m_SocketOutputStream.flush();
		} catch (java.io.IOException e){
			throw new FMQException(CErrorNO.EC_NETWORK_SENDBUFFERERROR,"向队列服务发送请求失败{"+e.getMessage()+"}");
		} 
	}
	
/*数据类型*******************************************************************************/
//角色标识(char)
//命令ID(char)		CMD_GETQUEUEINFO
//数据类型(char[10])
//队列类型(char)
//队列名字(char[20])
//队列中消息优先级
//消息NO
//队列中数据类型的数量
//返回信息类型(char)
/**************************************************************************************/
	static public void SendGetQueueInfoMessagePackage(String szDatatype, //[10+1]
											   byte	ucQueueType,
											   String szQueueName, //[20+1]
											   byte ucPriority,
											   int lQueueNO,
											   int lDataTypeNO,
											   byte ucInfoType,
											   DataOutputStream   m_SocketOutputStream) throws FMQException {
		// The packet is the marker, command 61, the 11-byte data type, the queue type, the 21-byte
		// queue name, a priority byte, the queue message number, the data type number, and the
		// byte giving the kind of information to return.
		FMQOutStream m_OutputStream = new FMQOutStream();
		try	{
			m_OutputStream.writeByte(ID_USER_PACKET);
//************************************填写入包头********************************			
			m_OutputStream.writeByte(CMD_GETQUEUEINFO);
//************************************填写入数据类型****************************		
			byte[] DataType = new byte[11];
			// Unlike the other senders, this one accepts a null data type: the field is then sent
			// as 11 zero bytes, since a new Java byte array starts zeroed. The queue name below is
			// handled the same way and goes out as 21 zero bytes.
			if (szDatatype!=null){
				GL.String2Byte(szDatatype,DataType);
			}
			m_OutputStream.write(DataType);			
//************************************填写入队列类型****************************
			m_OutputStream.writeByte(ucQueueType);
//************************************填写入队列名******************************			
			byte[] QueueName = new byte[21];
			if (szQueueName!=null)	{
				GL.String2Byte(szQueueName,QueueName);
			}
			m_OutputStream.write(QueueName);		
//************************************填写入队列优先级**************************
			m_OutputStream.writeByte(ucPriority);
//************************************填写入队列消息NO**************************
			m_OutputStream.write(GL.int2bytes(lQueueNO));	
//************************************填写入数据类型NO**************************
			m_OutputStream.write(GL.int2bytes(lDataTypeNO));
//************************************填写入返回内容类型************************
			m_OutputStream.writeByte(ucInfoType);
//************************************发送数据包********************************			
			m_SocketOutputStream.write(m_OutputStream.GetByte(),
										0,
										m_OutputStream.GetLength());
			m_SocketOutputStream.flush();
		} catch (java.io.IOException e){
			throw new FMQException(CErrorNO.EC_NETWORK_SENDBUFFERERROR,"向队列服务发送请求失败{"+e.getMessage()+"}");
		} 
	}
	
//************************************LOCK MESSAGE PACKAGE************************************	
/**********************数据类型*******************************************************/
//角色标识(char)
//命令ID(char)		CMD_LOCKQUEUE
//数据类型(char[10])
//队列类型(char)
//队列名字(char[20])
//锁定队列/解锁队列(char)
/**************************************************************************************/
	static public void SendLockMessagePackage(String szDatatype,//[10+1]
									    byte ucQueueType,
									    String szQueueName, //[20+1]
									    byte ucOperation,
									    DataOutputStream   m_SocketOutputStream) throws FMQException {
		// The packet is the marker, command 71, the 11-byte data type, the queue type, the 21-byte
		// queue name, and the operation byte that the layout note lists as lock or unlock.
		FMQOutStream m_OutputStream = new FMQOutStream();
		try {
			m_OutputStream.writeByte(ID_USER_PACKET);
//************************************填写入包头********************************			
			m_OutputStream.writeByte(CMD_LOCKQUEUE);
//************************************填写入数据类型****************************
			byte[] DataType = new byte[11];
			GL.String2Byte(szDatatype,DataType);
			m_OutputStream.write(DataType);			
//************************************填写入队列类型****************************
			m_OutputStream.writeByte(ucQueueType);		
//************************************填写入队列名******************************			
			byte[] QueueName = new byte[21];
			GL.String2Byte(szQueueName,QueueName);			
			m_OutputStream.write(QueueName);		
//************************************填写入命令类型****************************
			m_OutputStream.writeByte(ucOperation);			
//************************************发送数据包********************************			
			m_SocketOutputStream.write(m_OutputStream.GetByte(),
										0,
										m_OutputStream.GetLength());
			// Like every sender here, it writes the finished buffer in one call, from offset 0 for
			// GetLength() bytes, then flushes. The FMQOutStream is created per call, so nothing
			// carries over between requests.
			m_SocketOutputStream.flush();
		} catch (java.io.IOException e){
			throw new FMQException(CErrorNO.EC_NETWORK_SENDBUFFERERROR,"向队列服务发送请求失败{"+e.getMessage()+"}");
		} 
	}
}
