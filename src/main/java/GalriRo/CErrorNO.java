/*
 * Holds the integer error codes this package raises, for example through FMQException together
 * with a message text. Each constant is public static final, so callers compare against it
 * directly. Codes are grouped by their leading digit: 1xxxx for rejected caller input, 2xxxx for
 * replies from the queue server, 4xxxx for local file I/O and 8xxxx for network failures.
 */
package GalriRo;

public class CErrorNO {
    /**
     * 10001 opens the user-input range, which covers rejected caller arguments such as empty or
     * over-long names, bad priorities, and missing files, directories or buffers.
     */
    public static final int EC_USERINPUT_TARGETCANNOTBEEMPTY=10001;
    public static final int EC_USERINPUT_TARGETLENGTHERROR=10002;
    public static final int EC_USERINPUT_TARGETQUEUENAMELENGTHERROR=10002;			//目的队列名字长度非法
    public static final int EC_USERINPUT_CANNOTPUTMESSAGETOTARGETSENDQUEUE=10003;	//消息不能发送给发送队列
    public static final int EC_USERINPUT_DATATYPECANNOTBEEMPTY=10004;
    public static final int EC_USERINPUT_DATATYPELENGTHERROR=10005;
    public static final int EC_USERINPUT_FILENAMELENGTHERROR=10006;
    public static final int EC_USERINPUT_DATAQUEUENAMELENGTHERROR=10007;
    public static final int EC_USERINPUT_QUEUEMANAGERNAMELENGTHERROR=10008;
    public static final int EC_USERINPUT_PRIORITYERROR=10009;
    public static final int EC_USERINPUT_BROWSEMESSAGENEEDGWH=10010;				//浏览消息需要GatewayHead结构的指针
    public static final int EC_USERINPUT_BROWSEMESSAGENEEDMESSAGEHANDLE=10011;		//浏览消息需要传入FMQMessageHandle
    public static final int EC_USERINPUT_BROWSEMESSAGECANNOTBEDELETE=10012;			//接收队列的消息不能删除
    public static final int EC_USERINPUT_THESENDFILEISNOTEXISTS=10013;				//文件不存在
    public static final int EC_USERINPUT_THERCVDIRISNOTEXISTS=10014;				//文件保存路径不存在
    public static final int EC_USERINPUT_GB2312ISNOTEXISTS=10015; 					//GB2312编码不存在
    public static final int EC_USERINPUT_FILEMAMECANNOTBENULL=10016;				//在包不包含文件时,文件名字不能为空.
    public static final int EC_USERINPUT_BUFFERCANNOTBENULL=10017;                  //在发送二进制消息时,当前buffer不能为空.
    
    /**
     * 20001 opens the range for failures that the local or remote queue server reports.
     */
    public static final int EC_SERVER_NOMESSAGEEXISTS=20001;						//没有可用的消息
    public static final int EC_SERVER_SERVERRETURNERROR=20002;						//队列服务器返回错误
    public static final int EC_SERVER_FILEALLREADYEXISTS=20003;						//新发送消息,当前的消息中已有此文件
    public static final int EC_SERVER_REMOTEQUEUESERVERRETURNERROR=20004;			//远程队列管理器返回错误

    /**
     * Local file I/O failures use 40001 onward; no code in this class falls in the 3xxxx range.
     */
    public static final int EC_IO_OPENFILEFAILED=40001;								//IO_打开文件失败
    public static final int EC_IO_READFILEFAILED=40002;								//IO_读文件失败
    public static final int EC_IO_WRITEFILEFAILED=40003;							//IO_写文件失败
    public static final int EC_IO_SEEKFILEFAILED=40004;								//IO_SEEK文件失败
    public static final int EC_IO_CLOSEFILEFAILED=40005;							//IO_关闭文件失败
    public static final int EC_IO_FILESIZEERROR=40006;								//IO_文件大小非法
    //网络错误
    public static final int EC_NETWORK_SENDBUFFERERROR=80001;						//网络_发送数据包错误
    /**
     * The network range starts at 80001, the send-failure code that every request sender in
     * CNetStruct throws; the codes after it cover waiting for a reply, reading it, creating the
     * socket and connecting.
     */
    public static final int EC_NETWORK_SERVERRESPONSETIMEOUT=80002;					//网络_服务器返回超时
    public static final int EC_NETWORK_WAITFORSERVERRESPONSEERROR=80003;			//网络_等待返回错误
    public static final int EC_NETWORK_READSERVERRESPONSEERROR=80004;				//网络_读取服务器回复错误
    public static final int EC_NETWORK_CREATESOCKETERROR=80005; 					//网络_创建SOCKET错误
    public static final int EC_NETWORK_CONNECTSERVERFAILED=80006;					//网络_连接服务失败
    public static final int EC_NETWORK_CONNECTREMOTEQUEUESERVERFAILED=80007;		//网络_连接远程队列服务器失败
}
