package com.mi.milink.sdk.base.os.dns;

import com.naga.support.ConfigStringDecoder;

public class DnsConstants {

    public static final int DNS_PORT = 53;

    public static final String DNS_SERVER_ADDRESS_114 = ConfigStringDecoder.decode("");
    public static final String DNS_SERVER_ADDRESS_8 = ConfigStringDecoder.decode("");

    public static final int QTYPE_A = 1;
    public static final int QTYPE_CNAME = 5;
}
