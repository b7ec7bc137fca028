/*
 * Holds bytes that are already built: the header bytes given to setEncoded and the body bytes
 * given to setPlainBytes are returned unchanged, bypassing PackHeader.toBytes and CodecUtils. It
 * is enabled from construction.
 */
package com.yx.pack;

public class RawDataPack extends DataPack {
    private byte[] encoded = null;
    private byte[] plainBytes = null;
    private String text = "";

    public RawDataPack() {
        enabled = true;
    }

    public void setPlainBytes(byte[] bytes) {
        plainBytes = bytes;
        // Decodes with the platform default charset, and only getText uses the result; null bytes
        // throw NullPointerException here.
        text = new String(bytes);
    }

    public void setEncoded(byte[] encodedBytes){
        encoded = encodedBytes;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public byte[] getHeaderBytes() {
        return encoded;
    }

    @Override
    public byte[] getEncryptedBody() {
        return plainBytes;
    }

    @Override
    public int getHeaderLength() {
        if (getHeaderBytes() != null) return getHeaderBytes().length;
        return 0;

    }

    @Override
    public int getBodyLength() {
        if (getEncryptedBody() != null) return getEncryptedBody().length;
        return 0;
    }

}
