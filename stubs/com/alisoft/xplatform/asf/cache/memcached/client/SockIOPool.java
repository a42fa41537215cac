/*
 * Forwards each setter and initialize to the Whalin default pool; getInstance makes a new wrapper
 * around that pool on each call.
 */
package com.alisoft.xplatform.asf.cache.memcached.client;

/**
 * Stand-in for the alisoft socket pool, which is not served: only the members MemCache calls,
 * each handed on to the Whalin default pool (com.whalin:Memcached-Java-Client).
 */
public class SockIOPool {

	private final com.whalin.MemCached.SockIOPool pool;

	private SockIOPool(com.whalin.MemCached.SockIOPool pool) {
		this.pool = pool;
	}

	public static SockIOPool getInstance() {
		return new SockIOPool(com.whalin.MemCached.SockIOPool.getInstance());
	}

	public void setServers(String[] servers) {
		pool.setServers(servers);
	}

	public void setWeights(Integer[] weights) {
		pool.setWeights(weights);
	}

	public void setInitConn(int initConn) {
		pool.setInitConn(initConn);
	}

	public void setMinConn(int minConn) {
		pool.setMinConn(minConn);
	}

	public void setMaxConn(int maxConn) {
		pool.setMaxConn(maxConn);
	}

	public void setMaxIdle(int maxIdle) {
		pool.setMaxIdle(maxIdle);
	}

	public void setMaintSleep(long maintSleep) {
		pool.setMaintSleep(maintSleep);
	}

	public void setNagle(boolean nagle) {
		pool.setNagle(nagle);
	}

	public void setSocketTO(int socketTO) {
		pool.setSocketTO(socketTO);
	}

	public void setSocketConnectTO(int socketConnectTO) {
		pool.setSocketConnectTO(socketConnectTO);
	}

	public void initialize() {
		pool.initialize();
	}
}
