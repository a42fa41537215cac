package com.zallarel.core;

public interface ZallarelCallBack {
	// 开始处理
	void onStart(ZallarelConfig cfg);

	/**
	 * 
	 * 描述：是否对这个链接进行抓取
	 * @param url
	 * @return
	 */
	boolean onZallarelBefore(String url);

	/**
	 * 
	 * 描述：完成回调
	 * @param zallarelRes
	 */
	void onComplete(ZallarelRes zallarelRes);

	/**
	 * 
	 * 描述：抓取完毕
	 */
	void onOver();

	/**
	 * 
	 * 描述：抓取过程中发生错误
	 * @param zallarelJob
	 * @param error
	 */
	void onError(ZallarelJob zallarelJob, Throwable error);
}
