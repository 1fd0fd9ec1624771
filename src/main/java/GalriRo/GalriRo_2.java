/*
 * Parses a connection string into a queue manager name, optional credentials and an optional
 * remote address, and builds a CFMQInterface in the matching access mode. It then connects to the
 * queue service, opens the queue manager and returns the object as FMQInterface. If opening fails,
 * the service connection is dropped before the exception is rethrown. DisconnectFMQ casts back to
 * CFMQInterface, so it accepts only objects that ConnectFMQ returned.
 */
package GalriRo;

/**
 * 该类用于连接FMQ中的队列服务，该类中返回的错误通过FMQException抛出
 * @see FMQException
 * 
 *
 */

public  class GalriRo_2
{
	    /**
     * interface:    FMQInterface ConnectFMQ(String szQueueManagerName,int usListenerPort)
     * 功能:          取队列管理器链接句柄
     * \参数:          szQueueManagerName:包含了所要连接的队列管理器描述语句
     *                 字符串的书写格式：
     *                 UserName:PassWord@IP:Port@QueueManagerName(或)
     *                 UserName:PassWord@QueueManagerName
     *                 QueueManagerName
     *  注意：采用第1种方式时，通过Socket链接到URemoteQueueService上再连接QueueManagerName。 
     *                 UserName:是链接URemoteQueueService时的用户名、
     *                 PassWord:是链接URemoteQueueService时的口令，
     *                 IP:是指URemoteQueueService的IP地址，
     *                 Port：是指URemoteQueueService的服务端口（该值可以不填，
     *                       默认为1225），
     *                  QueueManagerName:是指所要链接的队列管理器名称，通过该名称得到队列管理器的句柄
     *                 usListenerPort:队列服务的监听端口，为0时默认为1223
     * \返回值:        FMQInterface句柄
     * \错误规范：      可能抛出异常
     */
	public static FMQInterface ConnectFMQ(String szQueueManagerName,int usListenerPort )throws FMQException
	{
		String szStrTemp = "";
		String szRealQueueManagerName = "";
		String szRemoteIP = "";
		short usRemotePort = 1225;
		String szUserName = "";
		String szPassword = "";

		// A listener port of 0 selects 1223.
		if( usListenerPort == 0 ) usListenerPort = 1223;
		
	    byte m_DataAccessType = GL.DAT_STREAM;

        // The local host is kept unless the address form of the string supplies one.
        szRemoteIP = "127.0.0.1";
		
		if( szQueueManagerName != null ) szStrTemp = szQueueManagerName;
		else szStrTemp = "";

		int iIndex = szStrTemp.lastIndexOf( "@" );
		if( iIndex > -1 )
		{
			String szTemp = szStrTemp.substring( 0, iIndex );
			szRealQueueManagerName = szStrTemp.substring( iIndex+1 );
			int iIndex2 = szTemp.lastIndexOf("@");
			if( iIndex2 > -1 )
			{
				//采用UserName:PassWord@IP:Port@QueueManagerName的方式连接
				m_DataAccessType = GL.DAT_SOCKET;
				String szTempUserName = szTemp.substring( 0,iIndex2 );
				String szTempIP = szTemp.substring( iIndex2+1 );
				// Only the first ':' separates user from password, so a password may contain ':'
				// but a user name may not.
				int iIndex3 = szTempUserName.indexOf( ":" );
				if( iIndex3 > -1 )
				{
					szUserName = szTempUserName.substring( 0, iIndex3 );
					szPassword = szTempUserName.substring( iIndex3 + 1 );
				}
				else{szUserName = szTempUserName;}
				iIndex3 = szTempIP.indexOf( ":" );
				if( iIndex3 > -1 )
				{
					szRemoteIP = szTempIP.substring( 0, iIndex3 );
                    // The port is an unsigned 16-bit value kept in a short; a non-numeric port throws
                    // NumberFormatException, not FMQException.
                    usRemotePort = (short)Integer.parseInt( szTempIP.substring( iIndex3 +1 ) );
				}
				else{szRemoteIP = szTempIP;}
			}
			else
			{
	            //采用UserName:PassWord@QueueManagerName的方式连接
				int iIndex3 = szTemp.indexOf( ":" );
				// For example, "u:p@QM" gives user u, password p, and stream mode on 127.0.0.1.
				if( iIndex3 > -1 )
				{
					szUserName = szTemp.substring( 0, iIndex3 );
					szPassword = szTemp.substring( iIndex3 + 1 );
				}
				else{szUserName = szTemp;}
			}
		}
		else
		{
            //采用直接本机连接的方式
			szRealQueueManagerName = new  String( szStrTemp );
		}

        // The remote port stays 1225 when none is given, and it is passed even in stream mode.
        CFMQInterface pFMQInterface = new CFMQInterface( m_DataAccessType, szRemoteIP, usRemotePort, szUserName, szPassword );

        // szRemoteIP is used here as well, so in the address form the listener port is contacted
        // on the remote host.
        pFMQInterface.ConnectQueueService(szRemoteIP, usListenerPort);
        
		try
		{
			pFMQInterface.OpenQueueManager( szRealQueueManagerName );
		}
		catch( FMQException e )
		{
			// 打开失败时断开已建立的连接
			pFMQInterface.DisConnectQueueService();
			throw e;
		}

		return pFMQInterface;
	}

	public static void DisconnectFMQ( FMQInterface pFMQInterface )
	{
		// Throws ClassCastException for any FMQInterface that is not a CFMQInterface.
		CFMQInterface FMQInterface = (CFMQInterface)pFMQInterface;
		FMQInterface.DisConnectQueueService();
	}
}
