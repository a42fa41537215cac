/*
 * Callback that takes a File for a plain file, a directory, or a failed read along with its error.
 */
package com.file.util;

import java.io.File;

public interface CallBack {

	public void isFile(File file);
	public void isDir(File dir);
	public void readError(File file,Throwable e);
}
