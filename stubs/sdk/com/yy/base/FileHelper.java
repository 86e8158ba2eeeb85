/*
 * Stand-in for the YY base library (com.yy.base.FileHelper), which no registry serves: the base
 * of a line-by-line file reader. A subclass names the file with setFile and answers the reader's
 * hooks; only the members the app uses are here.
 */
package com.yy.base;

import java.io.File;

public abstract class FileHelper {

    /** What the reader does after a hook: stop at once, stop and finish, go on, or nothing special. */
    public enum HandleAction {
        RETURN, BREAK, CONTINUE, NOTHING
    }

    private File file;

    public FileHelper() {
    }

    /** The file to read; null clears it. */
    public void setFile(File file) {
        this.file = file;
    }

    public abstract HandleAction OnTraverseFileByLineStart();

    public abstract HandleAction onHandleLine(String line);

    public abstract void onTraverseFileByLineFinish();

    public abstract HandleAction onError();
}
