package GalriRo;

/**
 * 消息体访问接口，用于读写及定位消息体数据
 * @see CSocketDataAccess
 * 
 *
 */

public interface FMQMessageInterface
{
	    /**
     * 接口:     GetMessageLength();
     * 功能:          取消息体长度
     * 参数:          无
     * 返回值:         返回该消息体长度
     */
	long GetMessageLength();

	    /**
     * 接口:     GetRemainMessageLength();
     * 功能:          取未读取的消息体长度
     * 参数:          无
     * 返回值:         返回该消息体未读取长度
     */
	long GetRemainMessageLength();

	    /**
     * \接口:    long GetDataFromMessage(byte[] pData,long ulDataLength);
     * \功能:          从当前顺序读取指针开始读取其后的消息体数据
     * \参数:          
     *                      pData:从消息体中读取到pData中
     *                      ulDataLength:请求从消息体中读取的数据字节数
     * \返回值:        该值返回实际从消息体中读取的数据字节数
     * \错误规范：      可能抛出异常
     */
	long GetDataFromMessage(byte[] pData,long ulDataLength)throws FMQException;
	
	    /**
     * \接口:    void WriteDataToMessage(byte[] pData,long ulDataLength);
     * \功能:          从当前顺序读取指针开始写其后的消息体数据
     * \参数:          pData:将ulDataLength个数据字节从pData中写入消息体中
     *                  ulDataLength:将ulDataLength个数据字节从pData中写入消息体中
     *\返回值:        无返回值
     *\错误规范：      可能抛出异常
     */
	void WriteDataToMessage(byte[] pData,long ulDataLength)throws FMQException;

	    /**
     * \接口:    void SeekMessage(long ulOffset,int iSeekMode);
     * \功能:          seek消息体
     * \参数:          ulOffset:偏移量
     *                  iSeekMode:定位方式(SEEK_SET/SEEK_CUR/SEEK_END)
     * \返回值:        无返回值
     * \错误规范：      可能抛出异常
     */
	void SeekMessage(long ulOffset,int iSeekMode)throws FMQException;

	    /**
     * \接口:    void Close();
     * \功能:          关闭接口
     * \参数:          无
     * \返回值:        无返回值
     */
	void Close()throws FMQException;

	/**
	 * 以文件头为基准
	 */
	public static final int SEEK_SET = 0;
	
	/**
	 * 以当前位置为基准
	 */
	public static final int SEEK_CUR = 1;
	
	/**
	 * 以文件结束为基准
	 */
	public static final int SEEK_END = 2;
}
