/*
 * Carries one message header as public fields. It has fixed-width byte arrays for IDs, queue name,
 * data type and file name, sized by the GL limits, plus single-byte option codes and int or short
 * numbers. All fields start at zero.
 */
package GalriRo;

public class GWHead
{
	public byte   cVersion=0;                              //消息版本
	public byte[] SourceID=new byte[GL.MAXUNITIDLENGTH];   //源ID
	public byte[] TargetID=new byte[GL.MAXUNITIDLENGTH];   //目标ID
	public byte[] TargetQueueName=new byte[GL.MAXQUEUENAMELENGTH];	   //目标队列名称
	public byte[] DataType=new byte[GL.MAXDATATYPELENGTH];          	   //消息类型
	public byte  cReply=0;                                  //消息回复方式
	public byte  cPriority=0;                                	   //消息优先级
	public byte  cEncrypt=0;                           //消息加密    
	public byte  cCompress=0;                          //消息压缩    
	public byte  cSendType=0;                          //消息发送类型
	public byte[] FileName=new byte[GL.MAXGWHFILENAMELENGTH];	   //消息体描述,文件名字
	public int ulTimeOut=0;                             //消息生命期
	public int lCreateTime=0;                           //消息创建时间
	public short usNO=0;                              //顺序号
	public int ulMessageLength=0;                       //消息长度
	public GWHead()
	{
		
	}
}
