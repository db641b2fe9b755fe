package com.sg.dralafen;

/**
 * All files that you can use with this library should implement this.
 */
public interface CachedFile {

    /** Gets the relative filename & path of the file, ex: user_guide.pdf, fonts/OpenSans.ttf */
    String getFileName();

    /** If the file is a directory instead of a single file */
    boolean isDirectory();

    /** If the file should access the local or remote cache */
    boolean isRemote();
}
