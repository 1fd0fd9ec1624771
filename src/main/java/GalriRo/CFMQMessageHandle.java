package GalriRo;

//消息句柄
public class CFMQMessageHandle {
    /**
     * Starts at 0. Only code in this package can set it, since the field is package-private.
     */
    int	m_iMessageHandle=0;
    
    public CFMQMessageHandle(){	};
    
    public int intValue(){
    	return m_iMessageHandle;
    }
}
