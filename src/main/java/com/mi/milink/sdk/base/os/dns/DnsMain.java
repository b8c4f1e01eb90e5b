package com.mi.milink.sdk.base.os.dns;

import com.mi.milink.sdk.base.debug.CustomLogcat;
import com.naga.support.ConfigStringDecoder;
import org.xbill.DNS.WireParseException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class DnsMain {
    private static final String TAG = DnsMain.class.getName();

    public static InetAddress[] getBetterHostByName(String host, long expireTime) {
        host = getHostName(host);

        CustomLogcat.w(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode("")+host+ConfigStringDecoder.decode("")+expireTime);
        CustomLogcat.v(TAG, ConfigStringDecoder.decode("") + host);

        if (host == null || host.trim().length() <= 0) {
            return null;
        }

        host = host.trim();
        InetAddress addrList[] = null;
        try {
            String dnsServer = ConfigStringDecoder.decode("");
            Lookup lookup = new Lookup(dnsServer);
            addrList = lookup.run(host, expireTime);

            if (addrList != null && addrList.length > 0) {
                return addrList;
            } else {
                CustomLogcat.e(TAG, ConfigStringDecoder.decode(""));
            }
        } catch (UnknownHostException e) {
            CustomLogcat.e(TAG, ConfigStringDecoder.decode("")+host+ConfigStringDecoder.decode("")+e.getMessage());
        } catch (WireParseException e) {
            CustomLogcat.e(TAG, ConfigStringDecoder.decode("")+host+ConfigStringDecoder.decode("")+e.getMessage());
        } catch (SocketTimeoutException e) {
            CustomLogcat.e(TAG, ConfigStringDecoder.decode("")+host+ConfigStringDecoder.decode("")+e.getMessage());
        } catch (IOException e) {
            CustomLogcat.e(TAG, ConfigStringDecoder.decode("")+host+ConfigStringDecoder.decode("")+e.getMessage());
        } catch (Exception e) {
            CustomLogcat.e(TAG, ConfigStringDecoder.decode("")+host+ConfigStringDecoder.decode("")+e.getMessage());
        }

        return null;
    }

    public static String getHostName(String host) {
        if (host == null) {
            return "";
        }

        host = host.trim();

        String tempHost = host.toLowerCase();
        if (tempHost.startsWith(ConfigStringDecoder.decode(""))) {
            int pos = host.indexOf(ConfigStringDecoder.decode(""), 8);
            if (pos > 7) {
                host = host.substring(7, pos);
            } else {
                host = host.substring(7);
            }
        } else if (tempHost.startsWith(ConfigStringDecoder.decode(""))) {
            int pos = host.indexOf(ConfigStringDecoder.decode(""), 9);
            if (pos > 8) {
                host = host.substring(8, pos);
            } else {
                host = host.substring(8);
            }
        } else {
            int pos = host.indexOf(ConfigStringDecoder.decode(""), 1);
            if (pos > 1) {
                host = host.substring(0, host.indexOf(ConfigStringDecoder.decode(""), 1));
            }
        }

        return host;
    }
}
