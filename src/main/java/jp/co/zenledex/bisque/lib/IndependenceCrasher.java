package jp.co.zenledex.bisque.lib;

///////////////////////////////////////////////////////////////////////////////
/**
 * @brief	intentional crash implementation for Independence project
 */
public class IndependenceCrasher {
	static IndependenceCrasher	_instance;
	private IndependenceHandler _target = null;
	
	///////////////////////////////////////////////////////////////////////////////
	/**
	 * @fn	public IndependenceCrasher(IndependenceHandler _Target)
	 * @brief	constructor
	 */
	public IndependenceCrasher(IndependenceHandler _Target) {
		_target = _Target;
		// initInstance runs after _target is assigned, so it may use the handler.
		initInstance();
	}
	
	///////////////////////////////////////////////////////////////////////////////
	/**
	 * @fn	void initInstance()
	 * @brief	initialize unique items for project  
	 */
	void initInstance() {
	}
	
	///////////////////////////////////////////////////////////////////////////////
	/**
	 * @fn	static public void init(IndependenceHandler _Target)
	 * @brief	initialize for singleton class
	 */
	static public void init(IndependenceHandler _Target) {
		// Each call replaces the singleton and its handler.
		_instance	= new IndependenceCrasher(_Target);
	}
	
	///////////////////////////////////////////////////////////////////////////////
	/**
	 * @fn	void crashInternal(String _Message)
	 * @brief	do crash sequence, singleton implemented
	 */
	void crashInternal(String _Message) throws Exception {
		// The outcome depends entirely on the handler; this method itself throws nothing.
		_target.independence(_Message);
	}
	
	///////////////////////////////////////////////////////////////////////////////
	/**
	 * @fn	static public void crash(String _Message)
	 * @brief	class method, pass to singleton obj
	 */
	static public void crash(String _Message) throws Exception {
		// Without init, the message is thrown as an IndependenceException. That constructor takes
		// only a string and does not call BQJNIHelper.abort.
		if (_instance == null)
			throw new IndependenceException(_Message);
		_instance.crashInternal(_Message);
	}
}
