/*
 * Checked exception for the crawler, carrying a message and optionally a cause; SingleZallarel
 * throws it when no callback is configured.
 */
package com.zallarel.core.exception;

/**
 * 
 * @描述: 爬虫异常类
 */
public class ZallarelException extends Exception {

	private static final long serialVersionUID = -2144268516753051219L;

	public ZallarelException(String msg){
		super(msg);
	}
	
	public ZallarelException(String msg,Throwable e) {
		super(msg,e);
	}
}
