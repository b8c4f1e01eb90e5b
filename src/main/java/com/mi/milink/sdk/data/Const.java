/*
 * Shared constants; MiLinkIpInfoManager builds every profile with the first port listed, 80.
 */
package com.mi.milink.sdk.data;

public class Const {

    public static class ServerPort {
        /** 每个服务器依次尝试的端口 */
        public static final int[] PORT_ARRAY = {80, 443, 8080, 14000};
    }
}
