package GalriRo;

/**
 * 异常类，程序中的错误通过此类抛出，包含错误原因码及错误描述
 * 
 *
 */

public  class FMQException extends Exception
{
	private long m_lErrorReasonCode;
	public FMQException(long lErrorNO,String szErrorMsg)
	{
		super(szErrorMsg);
		m_lErrorReasonCode = lErrorNO;
	}

	    /**
     * interface:     String FMQGetLastError();
     * 功能:          获得错误详细原因
     * 返回值:        返回引起错误的详细原因描述 
     */ 
	public String FMQGetLastError()
	{
		return getMessage();
	}

	    /**
     * interface:     long FMQGetErrorTypeCode();
     * 功能:          获得错误的类型
     * 返回值:        返回当前错误类型(原因码按10000取整)
     */ 
	public long FMQGetErrorTypeCode()
	{
		// Integer division drops the last four digits: 80007 gives type 80000, 20004 gives 20000.
		return (m_lErrorReasonCode/10000L)*10000L;
	}

	    /**
     * interface:     long FMQGetErrorReasonCode();
     * 功能:          获得错误的原因代码
     * 返回值:        返回当前错误原因代码
     */ 
	public long FMQGetErrorReasonCode()
	{
		return m_lErrorReasonCode;
	}
}
