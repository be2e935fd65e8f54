package com.zalvovan.account.sync;

/**
 * A talk file waiting for upload: the talk id and the file length in bytes.
 */
public class FileEntry {

    private final String talkId;
    private final int length;

    public FileEntry(String talkId, int length) {
        this.talkId = talkId;
        this.length = length;
    }

    public String getTalkId() {
        return talkId;
    }

    public int getLength() {
        return length;
    }
}
