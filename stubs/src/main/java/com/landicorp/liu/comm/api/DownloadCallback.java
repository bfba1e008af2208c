// Stand-in for the Landi communication library's DownloadCallback: what a firmware download reports (the app
// implements none, so it declares nothing here).
package com.landicorp.liu.comm.api;

public interface DownloadCallback {
}
