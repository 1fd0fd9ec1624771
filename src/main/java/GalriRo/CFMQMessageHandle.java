package GalriRo;

//消息句柄
public class CFMQMessageHandle {
    /**
     * Starts at 0. Only code in this package can set it, since the field and the constructor are
     * package-private.
     */
    int	m_iMessageHandle=0;
    
    CFMQMessageHandle(){	};
    
    public int intValue(){
    	return m_iMessageHandle;
    }
}
