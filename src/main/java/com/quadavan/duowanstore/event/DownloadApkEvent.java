/*
 * Mutable holder for one download's id, state code and two long sizes.
 */
package com.quadavan.duowanstore.event;

public class DownloadApkEvent {
    public long   length;
    public long   size;
    public int    downloadId;
    public int     state;
}
