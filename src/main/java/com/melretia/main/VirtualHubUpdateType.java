/*
 * Four kinds of virtual hub update, in declaration order.
 */
package com.melretia.main;

public enum VirtualHubUpdateType {
    ScanRecord,
    Message,
    DataDownload,
    ImageDownload
}
