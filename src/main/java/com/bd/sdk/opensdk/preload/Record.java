package com.bd.sdk.opensdk.preload;

// What the record store keeps of one download
public class Record {
    public final String key;
    public final long size;
    public final String timestamp;

    public Record(String key, long size, String timestamp) {
        this.key = key;
        this.size = size;
        this.timestamp = timestamp;
    }
}
