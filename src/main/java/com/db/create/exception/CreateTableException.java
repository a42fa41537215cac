/*
 * Checked exception carrying only a message, thrown by SqlBuilder's create, drop and alter
 * methods.
 */
package com.db.create.exception;

/**
 * 在创建table时，可能出现的异常
 * 
 */
public class CreateTableException extends Exception {
	private static final long serialVersionUID = -8912505192471741679L;
	public CreateTableException(String message) {
		  super(message);
	}
}
