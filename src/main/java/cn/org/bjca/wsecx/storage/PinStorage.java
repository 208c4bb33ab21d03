/*
 * Keeps a PIN value and a retry counter together in one file, with byte 0 as the counter and the
 * remaining bytes as the PIN data. Every getter rereads the whole file and every setter rewrites
 * it. So setPinData keeps the stored counter and setRetryCount keeps the stored PIN data. A
 * missing file reads as counter 0 with no PIN.
 */
package cn.org.bjca.wsecx.storage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * PIN数据及重试次数的文件存储：第一个字节为重试次数，其后为PIN数据。
 */
public final class PinStorage {
    private final File file;

    public PinStorage(File file) {
        this.file = file;
    }

    private byte[] read() throws IOException {
        return file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0];
    }

    private void write(byte count, byte[] pinData) throws IOException {
        byte[] content = new byte[1 + (pinData == null ? 0 : pinData.length)];
        content[0] = count;
        if (pinData != null) {
            System.arraycopy(pinData, 0, content, 1, pinData.length);
        }
        Files.write(file.toPath(), content);
    }

    /**
     * 没有PIN数据时返回null
     */
    public byte[] getPinData() throws IOException {
        byte[] content = read();
        // A file holding nothing or only the counter byte has no PIN data, so an empty PIN array
        // written by setPinData reads back as null.
        if (content.length < 2) {
            return null;
        }
        byte[] pinData = new byte[content.length - 1];
        System.arraycopy(content, 1, pinData, 0, pinData.length);
        return pinData;
    }

    public void setPinData(byte[] pinData) throws IOException {
        write(getRetryCount(), pinData);
    }

    public byte getRetryCount() throws IOException {
        byte[] content = read();
        return content.length == 0 ? 0 : content[0];
    }

    public void setRetryCount(byte count) throws IOException {
        write(count, getPinData());
    }

    /**
     * 清空PIN数据及重试次数
     */
    public void clear() throws IOException {
        write((byte) 0, null);
    }

    /**
     * 删除存储文件
     */
    public void remove() throws IOException {
        Files.deleteIfExists(file.toPath());
    }

    /**
     * 重试次数归零，保留PIN数据
     */
    public void reset() throws IOException {
        setRetryCount((byte) 0);
    }
}
