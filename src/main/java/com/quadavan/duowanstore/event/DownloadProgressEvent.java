/*
 * Mutable holder with two long size fields and an int what.
 */
package com.quadavan.duowanstore.event;

public class DownloadProgressEvent {
    public long length;
    public long size;
    public int what;
}
