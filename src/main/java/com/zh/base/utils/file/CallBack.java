/*
 * Declares callbacks for a visited file or directory, and for read failures.
 */
package com.zh.base.utils.file;

import java.io.File;

public interface CallBack {

    void isFile(File file);

    void isDir(File dir);

    void readError(File file,Throwable t);
}
