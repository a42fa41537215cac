/*
 * Callback for text reading: one call per line, one on error, and one at the end.
 */
package com.file.util;

public interface ReadCallBack {

	public void readLine(String text);
	public void readError(Throwable e);
	public void readOver();
}
