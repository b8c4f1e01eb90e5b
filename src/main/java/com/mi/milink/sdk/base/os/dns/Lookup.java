/*
 * Resolves a host name to IPv4 addresses with dnsjava, sending one A query to the configured DNS
 * server unless HostCacheManager already holds an entry for the host. Answers are filtered down to
 * A records. Only a non-empty result is stored back, with the caller's expiry time.
 */
package com.mi.milink.sdk.base.os.dns;

import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.SimpleResolver;

import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * 向指定的DNS服务器用UDP查询域名的A记录，结果在HostCacheManager中保留到过期时间
 */
public class Lookup {

    /** DNS服务器的端口，未设时为DnsConstants.DNS_PORT */
    public static final String PROP_DNS_PORT = "milink.dns.port";

    /**
     * How long one query waits for the server's reply.
     */
    private static final int TIMEOUT_SECONDS = 3;

    private final String mDnsServer;

    public Lookup(String dnsServer) {
        mDnsServer = dnsServer;
    }

    /**
     * @param host       要解析的域名
     * @param expireTime 结果的过期时间（System.currentTimeMillis()的时刻）
     * @return 域名的IP地址，没有A记录时为空数组
     */
    public InetAddress[] run(String host, long expireTime) throws IOException {
        InetAddress[] cached = HostCacheManager.getInstance().getCacheItemByHost(host);
        // A cached hit returns at once and ignores the expireTime passed in.
        if (cached != null) {
            return cached;
        }

        SimpleResolver resolver = new SimpleResolver(mDnsServer);
        // Read on each call, so changing the system property affects the next lookup.
        resolver.setPort(Integer.getInteger(PROP_DNS_PORT, DnsConstants.DNS_PORT));
        resolver.setTimeout(Duration.ofSeconds(TIMEOUT_SECONDS));
        // Name.root as origin makes a name without a trailing dot absolute, so "example.com" is
        // queried as "example.com.".
        Record question = Record.newRecord(Name.fromString(host, Name.root), DnsConstants.QTYPE_A, DClass.IN);
        Message response = resolver.send(Message.newQuery(question));

        List<InetAddress> addresses = new ArrayList<InetAddress>();
        for (Record record : response.getSection(Section.ANSWER)) {
            // Other answer records, such as a CNAME on the way to the address, are skipped.
            if (record instanceof ARecord) {
                addresses.add(((ARecord) record).getAddress());
            }
        }
        InetAddress[] result = addresses.toArray(new InetAddress[0]);
        // An empty answer is not cached, so the next call for the same host queries the server
        // again.
        if (result.length > 0) {
            HostCacheManager.getInstance().addCache(host, result, expireTime);
        }
        return result;
    }
}
