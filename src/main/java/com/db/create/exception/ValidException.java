/*
 * Checked exception that only passes its message to its superclass.
 */
package com.db.create.exception;

public class ValidException extends Exception {
	private static final long serialVersionUID = -8912505192471741679L;
	public ValidException(String message) {
		  super(message);
	}
}
