/*
 * Constant-only holder for the channel end marker. The private constructor keeps it from being
 * instantiated.
 */
package com.xiaomi.gamecenter.channel.apk;

/**
 * 渠道号魔数：写在 EOCD 注释末尾的 6 个字节，标记渠道号数据块的结束
 */
public final class ApkTailMagic {
    public static final byte[] MAGIC = new byte[] {'C', 'H', 'N', 'L', 'E', 'N'};

    private ApkTailMagic() {
    }
}
