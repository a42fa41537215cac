package com.zallarel.core;

/**
 * 
 * 描述：爬取器接口
 */
public interface Zallarel {
	/**
	 * 
	 * 描述：开始爬取一个网站信息
	 * @param config
	 * @throws Exception
	 */
	public void zallarelSite(ZallarelConfig config) throws Exception;
}
