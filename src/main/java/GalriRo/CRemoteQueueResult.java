package GalriRo;

/**
 * 远程队列服务应答结果信息结构类
 * 消息队列服务应答的前缀结构相同，结果信息
 * 包括为SHORT类型的命令字：2
 * INT类型的返回码：4
 * 操作结果1个字节（1：成功,0,失败。）1个
 * 操作结果返回描述信息128个字节
 */
public class CRemoteQueueResult
{
	/**
	 * Filled in field order from a reply of 2+4+1+128 bytes.
	 */
	public short usCommand;  //应答的命令字
	public int ulCount;  //数据包的字节数
	public byte ucResult;  //1：成功,0,失败。
	public String szErrorMsg;  //操作结果描述

	public CRemoteQueueResult()
	{
		usCommand = 0;
		ulCount = 0;
		ucResult = 0;
		szErrorMsg = null;
	}

}
