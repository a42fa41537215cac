/*
 * Reads memcached pool settings through PropertiesUtil when an instance is created, using defaults
 * where a key is absent, and exposes them through getters. Every field except weights is parsed in
 * its initializer, so a malformed number or boolean makes construction fail, for numbers with
 * NumberFormatException. getWeights lines up the weight list with the server list by position.
 */
package com.dralafen.mem;

import com.zh.base.utils.PropertiesUtil;

/**
 * memcached 连接池配置, 从 config.properties 读取, 未配置时使用默认值.
 * MEMCACHED_SERVERS 指定服务器(host:port, 多个用逗号分隔), 默认 localhost:11211;
 * MEMCACHED_WEIGHTS 按同样顺序给出权重, 默认每台 1.
 */
public class MemConfig {

	// 服务器列表及权重
	private final String[] servers = PropertiesUtil.getProperty("MEMCACHED_SERVERS", "localhost:11211").trim().split("\\s*,\\s*");
	/**
	 * Weights stay as raw text and are parsed on each getWeights call, so a malformed weight only
	 * fails there.
	 */
	private final String weights = PropertiesUtil.getProperty("MEMCACHED_WEIGHTS", "");
	// 初始连接数、最小连接数、最大连接数、最大空闲时间(ms)
	private final int iniConn = Integer.parseInt(PropertiesUtil.getProperty("MEMCACHED_INIT_CONN", "5"));
	private final int minConn = Integer.parseInt(PropertiesUtil.getProperty("MEMCACHED_MIN_CONN", "5"));
	private final int maxConn = Integer.parseInt(PropertiesUtil.getProperty("MEMCACHED_MAX_CONN", "250"));
	/**
	 * 21600000 ms is six hours.
	 */
	private final int maxIdle = Integer.parseInt(PropertiesUtil.getProperty("MEMCACHED_MAX_IDLE", "21600000"));
	// 连接池守护线程的睡眠时间(ms)
	private final long maintSleep = Long.parseLong(PropertiesUtil.getProperty("MEMCACHED_MAINT_SLEEP", "30"));
	// TCP参数: nagle算法, 读取超时, 连接超时(ms)
	private final boolean nagle = Boolean.parseBoolean(PropertiesUtil.getProperty("MEMCACHED_NAGLE", "false"));
	private final int socketTO = Integer.parseInt(PropertiesUtil.getProperty("MEMCACHED_SOCKET_TO", "3000"));
	private final int socketConnectTO = Integer.parseInt(PropertiesUtil.getProperty("MEMCACHED_SOCKET_CONNECT_TO", "3000"));
	// 压缩设置, 超过指定大小(字节)的都压缩
	private final boolean compressEnable = Boolean.parseBoolean(PropertiesUtil.getProperty("MEMCACHED_COMPRESS_ENABLE", "true"));
	/**
	 * 65536 bytes is 64 KiB.
	 */
	private final long compressThreshold = Long.parseLong(PropertiesUtil.getProperty("MEMCACHED_COMPRESS_THRESHOLD", "65536"));

	public String[] getServers() {
		return servers;
	}

	public Integer[] getWeights() {
		// A blank setting yields no weights, so every server gets 1. The split also drops spaces
		// around commas.
		String[] arr = weights.trim().isEmpty() ? new String[0] : weights.trim().split("\\s*,\\s*");
		Integer[] result = new Integer[servers.length];
		for (int i = 0; i < result.length; i++) {
			// Missing trailing weights become 1 and extra ones are ignored. For example, two
			// servers with MEMCACHED_WEIGHTS=3 give [3, 1].
			result[i] = i < arr.length ? Integer.valueOf(arr[i]) : 1;
		}
		return result;
	}

	public int getIniConn() {
		return iniConn;
	}

	public int getMinConn() {
		return minConn;
	}

	public int getMaxConn() {
		return maxConn;
	}

	public int getMaxIdle() {
		return maxIdle;
	}

	public long getMaintSleep() {
		return maintSleep;
	}

	public boolean isNagle() {
		return nagle;
	}

	public int getSocketTO() {
		return socketTO;
	}

	public int getSocketConnectTO() {
		return socketConnectTO;
	}

	public boolean isCompressEnable() {
		return compressEnable;
	}

	public long getCompressThreshold() {
		return compressThreshold;
	}
}
