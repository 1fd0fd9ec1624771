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
     * \参数:          pszDestQueues:目标队列名称数组
     *                 iDestCount:目标队列个数
     *                 szSourceID:源单元ID
     *                 szTargetID:目标单元ＩＤ
     *                 cReply:回复代码
     *                 cPriority:优先级
     *                 cEncrypt:加密代码
     *                 cCompress:压缩代码
     *                 cSendType:消息发送模式
     *                 ulTimeOut:消息超时时间
     *                 pData:消息体内容
     *                 ulDataLength:消息体长度
    *                  szDataType:消息类型
    *\返回值:        无返回值
    */
	void SendBuffer(String[] szDestQueues,int iDestCount,
			        String szSourceID,String szTargetID,
			        byte cReply,byte cPriority,
			        byte cEncrypt,byte cCompress,
			        byte cSendType,int ulTimeOut,
			        byte[] pData,int ulDataLength,String szDataType)
	                throws FMQException;

	    /**
     * \interface:    void SendFile(...);
     * \功能:          发送文件
     * \参数:          pszDestQueues:目标队列名称数组
     *                 iDestCount:目标队列个数
     *                 szSourceID:源单元ｉｄ
     *                 szTargetID:目标单元ｉｄ
     *                 cReply:回复代码
     *                 cPriority:优先级
     *                 cEncrypt:加密代码
     *                 cCompress:压缩代码
     *                 cSendType:消息发送模式
     *                 ulTimeOut:消息超时时间
     *                 szFileName:发送文件全路径名
     *                 szDataType:消息类型
     *                 szFileDesc:文件描述
     * \返回值:        无返回值
     */
	void SendFile(String[] szDestQueues,int iDestCount,
			          String szSourceID,String szTargetID,
			          byte cReply,byte cPriority,
			          byte cEncrypt,byte cCompress,
			          byte cSendType,int ulTimeOut,
					  String szFileName,String szDataType,
					  String szFileDesc)
					  throws FMQException;

	    /**
     * interface:    void GetFile(String szQueueName,String szUnitID,StringBuffer pszFileName,String szDataType,GWHead pHead,boolean bDelete);
     * 功能:          从队列中获得一条消息，消息将存入文件,并把文件名返回
     * \参数:          szQueueName:获得消息的队列名
     *                 szUnitID:单元ID
     *                 pszFileName:用来保存取得文件的名称
     *                 szDataType:消息类型
     *                 pHead:用于返回消息头
     *                 bDelete:是否删除消息
     * \返回值:        无返回值
     */
	void GetFile(String szQueueName,String szUnitID,StringBuffer pszFileName,
			     String szDataType,GWHead pHead,boolean bDelete)throws FMQException;

	    /**
     * \interface:    FMQMessageInterface CreateMessage(...);
     * \功能:          创建消息并返回消息体访问接口
     * \参数:          
     *                 szQueueName:队列名
     *                 szSourceID:源单元ｉｄ
     *                 szTargetID:目标单元ｉｄ
     *                 cReply:回复代码
     *                 cPriority:优先级
     *                 cEncrypt:加密代码
     *                 cCompress:压缩代码
     *                 cSendType:消息发送模式
     *                 iMaxLength:消息体最大长度
     *                 iTimeOut:消息超时时间
     *                 szDataType:消息数据类型
     *                 szFileName:消息描述信息
     *                 bReserved:保留参数
     *                 pHandle:消息句柄
     *                 pHandleOut:用于返回的消息句柄
     * \返回值 :       消息体访问接口
     */
	FMQMessageInterface CreateMessage(String szQueueName,String szSourceID,String szTargetID,
			                          byte cReply,byte cPriority,byte cEncrypt,
			                          byte cCompress,byte cSendType,int iMaxLength,int iTimeOut,
	                                  String szDataType,String szFileName,boolean bReserved,
	                                  CFMQMessageHandle pHandle, 
	                                  CFMQMessageHandle pHandleOut) throws FMQException;

	    /**
     * \interface:    FMQMessageInterface GetMessageInterface(String szQueueName,String szUnitID,boolean bDelete,GWHead pHead,CFMQMessageHandle pHandle,boolean bReserved);
     * \功能:          从队列中获得一条消息,并返回获得消息的接口
     * \参数:          szQueueName:获得消息的队列名
     *                 szUnitID:单元ID
     *                 bDelete:是否删除消息
     *                 pHead:用于返回消息头
     *                 pHandle:消息句柄
     *                 bReserved:保留参数
     * \返回值:        消息体访问接口
     */
	FMQMessageInterface GetMessageInterface(String szQueueName,String szUnitID,boolean bDelete,
			                 GWHead pHead, CFMQMessageHandle pHandle,boolean bReserved) 
			 throws FMQException;		           

	    /**
     * interface:    void DeleteMessage(String szQueueName,String szUnitID,GWHead pHead,int iMessageNO);
     * 功能:          从队列中删除一条消息
     * \参数:          szQueueName：被操作队列名称
     *                 szUnitID：单元ID
     *                 pHead：需要删除的消息的GWHead
     *                 iMessageNO：需要删除的消息的号
     * \返回值:        无返回值
     */
	void DeleteMessage(String szQueueName,String szUnitID,GWHead pHead,int iMessageNO)
	        throws FMQException;

	    /**
     * interface:    void LockQueue(String szQueueName,String szUnitID);
     * 功能:          锁定队列
     * \参数:          szQueueName:需要被锁定的队列名称
     *                 szUnitID:单元ID
     * \返回值:        无返回值
     */
	void LockQueue(String szQueueName,String szUnitID)throws FMQException;

	    /**
   * interface:    void UnlockQueue(String szQueueName,String szUnitID);
   * 功能:          解锁队列
   * \参数:          szQueueName:需要被解锁的队列名称
   *                 szUnitID:单元ID
   * \返回值:        无返回值
   */
	void UnlockQueue(String szQueueName,String szUnitID)throws FMQException;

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
     * interface:     int GetQueueDepth(String szQueueName,String szUnitID,byte cQueueType);
     *\功能:          取szQueueName所描述队列类型为cQueueType的消息深度
     *\参数:          szQueueName：指定队列的名称
     *                szUnitID：单元ID
     *                cQueueType：该队列的类型，类型定义如下：
     *                          QUEUETYPE_RCVQUEUE    0       接收队列
     *                          QUEUETYPE_SENDQUEUE   1       发送队列
     *                          QUEUETYPE_DATAQUEUE   2       数据队列
     *\返回值:        返回消息个数
     */
	int GetQueueDepth(String szQueueName,String szUnitID,byte cQueueType)throws FMQException; 

}
