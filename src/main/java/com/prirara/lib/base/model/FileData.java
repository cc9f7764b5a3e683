package com.prirara.lib.base.model;

/**
 * Bytes of a downloaded file.
 */
public class FileData {

    public byte[] data;
}
