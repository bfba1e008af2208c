// Stand-in for the card-reader vendor's FileLoad FTP uploader. There is no FTP server here, so an
// upload reports failure at once and makes no network call.
package com.landicorp.fileload;

import android.util.Log;

public class FileLoad {
    private final String host;
    private final int port;

    public FileLoad(String host, int port, String user, String password) {
        this.host = host;
        this.port = port;
    }

    /** Uploads a local folder to remotePath; 0 on success, -1 on failure. */
    public int uploadPath(String localPath, String remotePath, int timeoutMs) {
        Log.w("FileLoad", "no FTP server at " + host + ":" + port + ", " + localPath + " not uploaded");
        return -1;
    }
}
