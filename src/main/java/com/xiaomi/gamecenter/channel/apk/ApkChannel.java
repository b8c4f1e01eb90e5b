/*
 * Stores, reads, removes and hashes a channel string kept in the comment area of a ZIP/APK
 * end-of-central-directory (EOCD) record. writeChannel appends a trailer of encrypted channel
 * bytes, a 2-byte little-endian length and the 6-byte ApkTailMagic.MAGIC, and raises the EOCD
 * comment length to cover it. readChannel, computeDigest, removeChannel and endsWithMagic find
 * that trailer by reading backwards from the end of the file. ZipChannelUtils.readChannelInfo
 * supplies a Pair of the EOCD buffer and its file offset, which writeChannel and removeChannel use
 * to patch the comment length field at EOCD offset + 20.
 */
package com.xiaomi.gamecenter.channel.apk;

import com.naga.support.ConfigStringDecoder;
import com.xiaomi.gamecenter.channel.apk.zip.ChannelExistsException;
import com.xiaomi.gamecenter.channel.apk.zip.ZipChannelUtils;
import com.xiaomi.gamecenter.channel.apk.zip.ZipEocdReader;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class ApkChannel {
    /**
     * Open modes for every RandomAccessFile here; the read-write one is used only by writeChannel
     * and removeChannel, which patch and grow or truncate the file in place.
     */
    private static final String MODE_READ = ConfigStringDecoder.decode("");
    private static final String MODE_READ_WRITE = ConfigStringDecoder
            .decode("FV0=");

    /**
     * Lowercase digits indexed by a 4-bit nibble value in toHex.
     */
    private static char[] hexDigits = new char[] {'0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Parses the trailer back to front: the last 6 bytes must equal the magic, the 2 before them
     * give the length len, and the len bytes before that are decrypted into the channel. With a
     * 1000-byte file and len 10, the magic sits at 994, the length at 992 and the channel at
     * 982..991. A missing magic or a length of zero or below throws.
     */
    public static String readChannel(File file) throws Exception {
        String channel = null;
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(file, MODE_READ);
            long length = randomAccessFile.length();
            // 判断文件是否包含魔数
            byte[] magic = ApkTailMagic.MAGIC;
            byte[] magicByte = new byte[6];
            long pos = length - 6;
            randomAccessFile.seek(pos);
            randomAccessFile.readFully(magicByte);

            // 魔数检测
            if (!hasMagic(magicByte)) {
                throw new Exception(
                        ConfigStringDecoder
                                .decode("HUMFREJDFDNUVw5JVQpbBhQ4WkUJTg=="));
            }
            // 获取渠道号字节长度
            pos = length - 6 - 2;
            randomAccessFile.seek(pos);
            // The length is signed, so a stored value of 0x8000 or more reads as negative and
            // lands in the else branch.
            short len = readLittleEndianShort(randomAccessFile);

            if (len > 0) {
                // 读取渠道号
                pos = length - 6 - 2 - len;
                randomAccessFile.seek(pos);
                byte[] channelBytes = new byte[len];
                randomAccessFile.readFully(channelBytes);
                channelBytes = ZipChannelUtils.decrypt(channelBytes);
                channel = new String(channelBytes,ConfigStringDecoder.decode(""));
            } else {
                throw new Exception(
                        ConfigStringDecoder
                                .decode("HUMFRFcaVTBbVQsKHApSHRQwWkRHTBoRWhY="));
            }
        } finally {
            // Runs on success and on every exception, so the handle is released either way.
            if (randomAccessFile != null) {
                randomAccessFile.close();
            }
        }
        return channel;
    }

    /**
     * 获取摘要
     */
    public static String computeDigest(String filePath, String algorithm)
            throws IOException, NoSuchAlgorithmException {
        // Returns null instead of throwing when the trailer is absent or its length is not
        // positive. Those paths close the file themselves because there is no finally block.
        RandomAccessFile f = new RandomAccessFile(filePath, MODE_READ);
        long totalLen = f.length();

        // 判断文件是否包含魔数
        byte[] magic = ApkTailMagic.MAGIC;
        byte[] magicByte = new byte[6];
        long pos = totalLen - 6;
        f.seek(pos);
        f.readFully(magicByte);

        // 魔数检测
        if (!hasMagic(magicByte)) {
            f.close();
            return null;
        }
        // 获取渠道号字节长度
        pos = totalLen - 6 - 2;
        f.seek(pos);
        short len = readLittleEndianShort(f);

        if (len <= 0) {
            f.close();
            return null;
        }
        f.seek(0);
        MessageDigest digest = MessageDigest.getInstance(algorithm);

        //非渠道字段内容
        int n;
        byte[] buffer = new byte[8192];
        totalLen = f.length();
        // Stops 2 bytes before the channel bytes: with totalLen 1000 and len 10, the trailer spans
        // 982..999 and 980 bytes (0..979) are hashed, skipping 980 and 981.
        long bytesToDigest = totalLen - (len + 6 + 4);
        long totalLength = 0;
        while (totalLength < bytesToDigest) {
            long currentMaxNum = bytesToDigest - totalLength;
            if (currentMaxNum > 8192) {
                currentMaxNum = 8192;
            }
            // At most 8192 bytes are requested per pass, so the int cast cannot overflow. An early
            // end of file just ends the loop.
            n = f.read(buffer, 0, (int) currentMaxNum);
            if (n == -1) {
                break;
            }
            totalLength += n;
            digest.update(buffer, 0, n);
        }

        //将截断位置的2个字节补0
        digest.update((byte) 0);
        digest.update((byte) 0);
        f.close();
        return toHex(digest.digest());
    }


    /**
     * Reads exactly 2 bytes, low byte first; bytes 0x0A 0x00 give 10.
     */
    private static short readLittleEndianShort(DataInput dataInput)
            throws IOException {
        byte[] target = new byte[2];
        dataInput.readFully(target);
        return ByteBuffer.wrap(target).order(ByteOrder.LITTLE_ENDIAN)
                .getShort(0);
    }

    /**
     * Only the low 16 bits are kept by the short cast, written low byte first; 18 becomes 0x12
     * 0x00.
     */
    private static void writeLittleEndianShort(int value, DataOutput dataOutput)
            throws IOException {
        ByteBuffer byteBuffer = ByteBuffer.allocate(2).order(
                ByteOrder.LITTLE_ENDIAN);
        byteBuffer.putShort((short) value);
        dataOutput.write(byteBuffer.array());
    }

    /**
     * 写入渠道号
     */
    public static void writeChannel(File file, String channel) throws Exception {
        // Rejects a missing or non-regular file and a null or empty channel before anything is
        // opened.
        if (!(file != null && file.exists() && file.isFile() && channel != null && !channel
                .isEmpty())) {
            throw new Exception(new StringBuilder(
                    ConfigStringDecoder.decode(""))
                    .append(file)
                    .append(ConfigStringDecoder
                            .decode("RwZVB1wTWjBQXEcQVQ=="))
                    .append(channel)
                    .toString());
        }

        byte[] encryptChannelBytes = ZipChannelUtils.encrypt(channel);

        RandomAccessFile channelFile = null;
        Pair pair = null;
        if (file != null && file.exists() && file.isFile()) {
            // eocd
            RandomAccessFile f = new RandomAccessFile(file, MODE_READ);
            // The first half is used as the EOCD ByteBuffer and the second as its start offset (a
            // Long) in the file.
            pair = ZipChannelUtils.readChannelInfo(f);
            // Reads a big-endian int 20 bytes before the EOCD; if it equals the constant below,
            // the write is refused with ChannelExistsException. A negative offset skips the check.
            long scoSignatureOffset = (Long) pair.getSecond() - 4 - 16;

            // 检测EOCD前20字节处的签名
            boolean alreadyExists = false;
            if (scoSignatureOffset >= 0) {
                f.seek(scoSignatureOffset);
                if (f.readInt() == 1347094023) {
                    alreadyExists = true;
                }
            }
            f.close();

            if (alreadyExists) {
                throw new ChannelExistsException(
                        ConfigStringDecoder
                                .decode("PWMlUgBSdQ5+EAlFAURHB0QuWkITTxE="));
            }
        }
        // A remaining size of exactly 22 means no comment follows the fixed record, so the comment
        // length field is the file's last 2 bytes. pair is non-null here because invalid files
        // were rejected above.
        if (((ByteBuffer) pair.getFirst()).remaining() == 22) {
            channelFile = new RandomAccessFile(file, MODE_READ_WRITE);
            channelFile.seek(file.length() - 2);

            // An encrypted channel of 10 bytes gives a comment length of 10 + 2 + 6 = 18, matching
            // the 18 bytes appended after it.
            int writeLen = encryptChannelBytes.length+2;
            writeLen = writeLen + 6; // 魔数长度
            writeLittleEndianShort(writeLen, channelFile);

            // These writes run past the old end and grow the file; their order must match what
            // readChannel parses from the end.
            channelFile.write(encryptChannelBytes);

            // 写入渠道号字节长度/2个字节
            writeLittleEndianShort(encryptChannelBytes.length, channelFile);

            // 写入渠道号魔数/6个字节
            channelFile.write(ApkTailMagic.MAGIC);
            channelFile.close();
        } else {
            // 判断文件是否包含魔数
            if (!endsWithMagic(file)) {
                // 计算新的 content length
                //原 EOCD 注释长度
                int oldLen = ZipEocdReader.readUnsignedShort((ByteBuffer) pair.getFirst(), 20);
                // With an existing comment of 5 bytes and 10 encrypted bytes, the new length is 5
                // + 10 + 2 + 6 = 23.
                int len = oldLen;
                //新渠道号字节长度
                len += encryptChannelBytes.length;
                //渠道号长度字段
                len = len + 2;
                len = len + 6; // 魔数长度

                channelFile = new RandomAccessFile(file, MODE_READ_WRITE);

                // 1. 修改 EOCD 数据段的 Content Length 值
                long offset = (Long) pair.getSecond() + (22 - 2);
                channelFile.seek(offset);
                writeLittleEndianShort(len, channelFile);

                // 2. 在原 EOCD data 数据段的末尾写入：渠道号、渠道号字节长度、渠道号魔数，作为新的 EOCD data 数据段
                offset = (Long) pair.getSecond() + 22 + oldLen;
                channelFile.seek(offset);
                channelFile.write(encryptChannelBytes);

                // 写入渠道号字节长度/2个字节
                writeLittleEndianShort(encryptChannelBytes.length, channelFile);

                // 写入渠道号魔数/6个字节
                channelFile.write(ApkTailMagic.MAGIC);

                channelFile.close();

            }
        }
    }


    /**
     * 魔数检测
     */
    private static boolean hasMagic(byte[] magicByte) {
        // Any array not exactly 6 long is rejected; otherwise the bytes are compared one by one
        // against the magic.
        int magicLen = magicByte.length;
        if (magicLen != 6) {
            return false;
        }
        for (int index = 0; index < 6; index++) {
            if (magicByte[index] != ApkTailMagic.MAGIC[index]) {
                return false;
            }
        }
        return true;
    }

    /**
     * 转为十六进制字符串
     */
    private static String toHex(byte[] byteArray) {
        // Emits two characters per byte, high nibble first; the masks keep each index in 0..15
        // even for negative bytes, so 0x3A gives "3a".
        StringBuilder buffer = new StringBuilder(byteArray.length << 1);
        for (int i = 0; i < byteArray.length; i++) {
            buffer.append(hexDigits[(byteArray[i] & 0xF0) >>> 4]);
            buffer.append(hexDigits[byteArray[i] & 0x0F]);
        }
        return buffer.toString();
    }

    /**
     * 移除渠道号
     */
    public static boolean removeChannel(File file) throws Exception {
        // Requires an existing regular file. Returns true after shrinking both the comment length
        // and the file by the trailer size; a missing magic or a non-positive length throws.
        if (!(file != null && file.exists() && file.isFile())) {
            throw new Exception(new StringBuilder(
                    ConfigStringDecoder.decode(""))
                    .append(file).toString());
        }

        RandomAccessFile randomAccessFile = null;
        // 判断文件是否包含魔数
        try {
            randomAccessFile = new RandomAccessFile(file, MODE_READ_WRITE);
            long totalLen = randomAccessFile.length();

            byte[] magic = ApkTailMagic.MAGIC;
            byte[] magicByte = new byte[6];
            long pos = totalLen - 6;
            randomAccessFile.seek(pos);
            randomAccessFile.readFully(magicByte);

            // 魔数检测
            if (!hasMagic(magicByte)) {
                throw new Exception(ConfigStringDecoder.decode(
                        ""));
            }
            // 获取渠道号字节长度
            pos = totalLen - 6 - 2;
            randomAccessFile.seek(pos);
            short len = readLittleEndianShort(randomAccessFile);

            if (len > 0) {
                // EOCD 注释长度减去渠道号、渠道号字节长度与魔数
                Pair pair = ZipChannelUtils.readChannelInfo(randomAccessFile);
                pos = (Long) pair.getSecond() + (22 - 2);
                randomAccessFile.seek(pos);
                // The new comment length is the old length minus len + 2 + 6; an old value of 23
                // with len 10 gives 5.
                writeLittleEndianShort(ZipEocdReader.readUnsignedShort((ByteBuffer) pair.getFirst(), 20) - (len + 2 + 6), randomAccessFile);

                // 剪切
                totalLen = file.length();
                // Cuts off exactly the trailer: 1000 bytes with len 10 become 982.
                long size = totalLen
                        - (len + 6 + 2);
                randomAccessFile.setLength(size);
                randomAccessFile.close();

                return true;
            } else {
                throw new Exception(
                        ConfigStringDecoder
                                .decode("HUMFRFcaVTBbVQsKHApSHRQwWkRHTBoRWhY="));
            }

        } finally {
            if (randomAccessFile != null) {
                randomAccessFile.close();
            }
        }
    }


    /**
     *
     * 判断文件是否是签名文件
     * @param file
     * @return false/true
     */
    public static boolean isSignedApk(File file){
        // True only when both the named entry and at least one entry whose name matches the
        // pattern exist; the scan stops at the first match. Any IOException, including a
        // non-archive file, is printed and yields false.
        try {
            JarFile jarFile = new JarFile(file);
            JarEntry mf = jarFile.getJarEntry(ConfigStringDecoder.decode(""));
            JarEntry cert = null;
            Enumeration<JarEntry> e = jarFile.entries();
            while (e.hasMoreElements()) {
                JarEntry je = e.nextElement();
                if (je.getName().matches(ConfigStringDecoder.decode(""))) {
                    cert = jarFile.getJarEntry(je.getName());
                    break;
                }
            }
            jarFile.close();
            return mf != null && cert != null;
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * 判断文件末尾是否为魔数
     */
    private static boolean endsWithMagic(File file) throws IOException {
        // Checks only the last 6 bytes; writeChannel uses it to skip files that already carry a
        // trailer.
        RandomAccessFile f = null;
        try {
            f = new RandomAccessFile(file, MODE_READ);
            long totalLen = f.length();
            // 判断文件是否包含魔数
            byte[] magic = ApkTailMagic.MAGIC;
            byte[] magicByte = new byte[6];
            long pos = totalLen - 6;
            f.seek(pos);
            f.readFully(magicByte);
            return hasMagic(magicByte);
        } finally {
            if (f != null) {
                f.close();
            }
        }
    }
}
