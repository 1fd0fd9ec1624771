package GalriRo;

/**
 * 事务提交时需要调用的回调接口,应由调用者实现
 * @see FMQInterface#DTCommit
 * 
 *
 */

public  interface FMQCallbackInterface
{
	/**
	 * 该方法由调用者实现，用于与调用者管理的其他资源同步提交
	 *
	 * @return 是否同步成功
	 */
	boolean Commit();
}
