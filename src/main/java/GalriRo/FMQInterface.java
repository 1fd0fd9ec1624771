package GalriRo;

/**
 * 该接口为JavaQMS对外接口
 * @see FMQMessageInterface
 * 
 *
 */

public interface FMQInterface
{
	    /**
     * interface:     void Commit();
     * 功能:          提交当前还未提交的操作
     */
	void Commit()throws FMQException;
	
	    /**
     * interface:     void Rollback();
     * 功能:          回滚当前还未提交的操作
     */
	void Rollback()throws FMQException;
	
	    /**
     * \interface:    void DTCommit(FMQCallbackInterface pCallback);
     * \功能:          与分布式事务管理器相结合的提交函数
     * \参数:          pCallback:回调接口
     *\返回值:        无返回值
     */
	void DTCommit(FMQCallbackInterface pCallback)throws FMQException;
	
	    /**
     * \interface:    void SendBuffer(...);
     * \功能:          发送信息
     * \参数:          szTargetID:目标单元ID数组
     *                 usTargetIDCount:目标单元个数
     *                 szTargetQueueName:目标队列名称
     *                 szDataType:消息类型
     *                 cPriority:优先级
     *                 cEncrypt:加密代码
     *                 cCompress:压缩代码
     *                 cSendType:消息发送模式
     *                 cReply:回复代码
     *                 ulTimeOut:消息超时时间
     *                 szBuffer:消息体内容
     *                 ulBufferLen:消息体长度
    *                  szDataQueueName:数据队列名称
    *\返回值:        无返回值
    */
	void SendBuffer(String[] szTargetID,int usTargetIDCount,
			        String szTargetQueueName,String szDataType,
			        byte cPriority,byte cEncrypt,
			        byte cCompress,byte cSendType,
			        byte cReply,int ulTimeOut,
			        byte[] szBuffer,int ulBufferLen,String szDataQueueName)
	                throws FMQException;

	    /**
     * \interface:    void SendFile(...);
     * \功能:          发送文件
     * \参数:          szTargetID:目标单元ID数组
     *                 usTargetIDCount:目标单元个数
     *                 szTargetQueueName:目标队列名称
     *                 szDataType:消息类型
     *                 cPriority:优先级
     *                 cEncrypt:加密代码
     *                 cCompress:压缩代码
     *                 cSendType:消息发送模式
     *                 cReply:回复代码
     *                 ulTimeOut:消息超时时间
     *                 szFileDir:发送文件所在目录
     *                 szFileName:发送文件名
     *                 szDataQueueName:数据队列名称
     * \返回值:        无返回值
     */
	void SendFile(String[] szTargetID,int usTargetIDCount,
			          String szTargetQueueName,String szDataType,
			          byte cPriority,byte cEncrypt,
			          byte cCompress,byte cSendType,
			          byte cReply,int ulTimeOut,
					  String szFileDir,String szFileName,
					  String szDataQueueName)
					  throws FMQException;

	    /**
     * interface:    void GetFile(String szDataType,String szFileDir,StringBuffer pszFileName,String szDataQueueName,GWHead pHead,boolean bOverWrite);
     * 功能:          从队列中获得一条消息，消息将存入文件,并把文件名返回
     * \参数:          szDataType:消息类型
     *                 szFileDir:保存文件的目录
     *                 pszFileName:用来保存取得文件的名称
     *                 szDataQueueName:获得消息的数据队列名
     *                 pHead:用于返回消息头
     *                 bOverWrite:文件已存在时是否覆盖
     * \返回值:        无返回值
     */
	void GetFile(String szDataType,String szFileDir,StringBuffer pszFileName,
			     String szDataQueueName,GWHead pHead,boolean bOverWrite)throws FMQException;

	    /**
     * \interface:    FMQMessageInterface CreateMessage(...);
     * \功能:          创建消息并返回消息体访问接口
     * \参数:          
     *                 szTargetID:目标单元ID
     *                 szTargetQueueName:目标队列名称
     *                 szDataType:消息数据类型
     *                 cPriority:优先级
     *                 cEncrypt:加密代码
     *                 cCompress:压缩代码
     *                 cSendType:消息发送模式
     *                 cReply:回复代码
     *                 ulTimeOut:消息超时时间
     *                 ulMessageLength:消息体长度
     *                 szFileName:消息描述信息
     *                 szDataQueueName:数据队列名称
     *                 bClone:是否复制ulMsgNO、ulMsgOffset所指的消息
     *                 ulMsgNO:消息文件号,不复制时返回
     *                 ulMsgOffset:消息偏移,不复制时返回
     * \返回值 :       消息体访问接口
     */
	FMQMessageInterface CreateMessage(String szTargetID,String szTargetQueueName,String szDataType,
			                          byte cPriority,byte cEncrypt,byte cCompress,
			                          byte cSendType,byte cReply,int ulTimeOut,int ulMessageLength,
	                                  String szFileName,String szDataQueueName,boolean bClone,
	                                  CFMQMessageHandle ulMsgNO, 
	                                  CFMQMessageHandle ulMsgOffset) throws FMQException;

	    /**
     * \interface:    FMQMessageInterface GetMessageInterface(String szDataType,String szDataQueueName,boolean bBrowseQueue,GWHead pHead,CFMQMessageHandle pHandle,boolean bDelete);
     * \功能:          从队列中获得一条消息,并返回获得消息的接口
     * \参数:          szDataType:消息类型
     *                 szDataQueueName:获得消息的数据队列名
     *                 bBrowseQueue:是否浏览消息
     *                 pHead:用于返回消息头
     *                 pHandle:消息句柄
     *                 bDelete:是否删除消息
     * \返回值:        消息体访问接口
     */
	FMQMessageInterface GetMessageInterface(String szDataType,String szDataQueueName,boolean bBrowseQueue,
			                 GWHead pHead, CFMQMessageHandle pHandle,boolean bDelete) 
			 throws FMQException;		           

	    /**
     * interface:    void DeleteMessage(String szDataType,String szDataQueueName,GWHead pHead,int lMsgHandle);
     * 功能:          从队列中删除一条消息
     * \参数:          szDataType：消息类型
     *                 szDataQueueName：被操作数据队列名称
     *                 pHead：需要删除的消息的GWHead
     *                 lMsgHandle：需要删除的消息的句柄
     * \返回值:        无返回值
     */
	void DeleteMessage(String szDataType,String szDataQueueName,GWHead pHead,int lMsgHandle)
	        throws FMQException;

	    /**
     * interface:    void LockQueue(String szDataType,String szDataQueueName);
     * 功能:          锁定队列
     * \参数:          szDataType:消息类型
     *                 szDataQueueName:需要被锁定的队列名称
     * \返回值:        无返回值
     */
	void LockQueue(String szDataType,String szDataQueueName)throws FMQException;

	    /**
   * interface:    void UnlockQueue(String szDataType,String szDataQueueName);
   * 功能:          解锁队列
   * \参数:          szDataType:消息类型
   *                 szDataQueueName:需要被解锁的队列名称
   * \返回值:        无返回值
   */
	void UnlockQueue(String szDataType,String szDataQueueName)throws FMQException;

	    /**
     * interface:     int GetQueueCount();
     * 功能:          该函数功能是取当前Queuemanager有多少队列
     * \参数:          无
     * \返回值:        返回队列个数
     */
	int GetQueueCount()throws FMQException;

	    /**
     * interface:    void GetQueueName(int iIndex,StringBuffer pszQueueName);
     * 功能:          该函数功能是取当前Queuemanager内第iIndex个队列的名称
     * \参数:          iIndex:取第iIndex个队列
     *                 pszQueueName:用于返回第iIndex个队列的名称
     * \返回值:        无返回值
     */
	void GetQueueName(int iIndex,StringBuffer pszQueueName)throws FMQException;

	    /**
     * interface:     int GetQueueDataTypeCount(String szQueueName);
     * 功能:          该函数功能是取szQueueName队列内有多少种消息类型
     * \参数:          szQueueName:所要查询队列的名称
     * \返回值:        返回队列内消息类型的个数
     */
	int GetQueueDataTypeCount(String szQueueName)throws FMQException;

	    /**
     * interface:    void GetQueueDataTypeName(String szQueueName,int iIndex,StringBuffer pszDataType);
     * 功能:          该函数功能是取szQueueName队列内第iIndex个消息类型
     * \参数:          szQueueName:要操作的队列名称
     *                 iIndex:所要获得消息类型的序号
     *                 pszDataType:用于返回消息类型
     * \返回值:        无返回值
     */
	void GetQueueDataTypeName(String szQueueName,int iIndex,StringBuffer pszDataType)throws FMQException;

	    /**
     * interface:     int GetQueueDepth(String szDataType,String szDataQueueName,byte ucPriority);
     *\功能:          取szDataQueueName队列中类型为szDataType、优先级为ucPriority的消息深度
     *\参数:          szDataType：消息类型
     *                szDataQueueName：指定队列的名称
     *                ucPriority：消息优先级，'*'表示全部优先级
     *\返回值:        返回消息个数
     */
	int GetQueueDepth(String szDataType,String szDataQueueName,byte ucPriority)throws FMQException; 

}
