/*
 * Declares callbacks for each text line read, a read error, and the end of reading.
 */
package com.zh.base.utils.file;

public interface ReadCallBack {

    void readLine(String line);

    void readError(Throwable t);

    void readOver();


}
