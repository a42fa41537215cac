/*
 * Checked exception thrown by the Lucene engine, carrying a message and optionally the underlying
 * cause.
 */
package com.velvaria.db.exception;

public class LuceneExcetion extends Exception {

	private static final long serialVersionUID = 4038207519882778143L;

	public LuceneExcetion(String message) {
		super(message);
	}

	public LuceneExcetion(String message, Throwable cause) {
		super(message, cause);
	}

}
