package com.mi.milink.sdk.base.os.dns;

import com.mi.milink.sdk.base.debug.CustomLogcat;
import com.mi.milink.sdk.base.os.info.NetworkDash;
import com.mi.milink.sdk.base.os.info.WifiDash;
import com.naga.support.ConfigStringDecoder;

import java.net.InetAddress;
import java.util.LinkedHashMap;
import java.util.Map;

public class HostCacheManager {
    private static HostCacheManager manager;
    private final int MAX_CACHE_SIZE = 128;

    private Cache<String, HostEntity> data;

    public HostCacheManager() {
        data = new Cache<String, HostEntity>(MAX_CACHE_SIZE);
    }

    public static synchronized HostCacheManager getInstance() {
        if (manager == null) {
            manager = new HostCacheManager();
        }
        return manager;
    }


    /**
     * 将解析过的IP地址添加到缓存中
     *
     * @param host       要进行dns解析的域名
     * @param address    ip地址
     * @param expiretime 超时时间
     */
    public void addCache(String host, InetAddress[] address, long expiretime) {
        CustomLogcat.i(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode("") + host + ConfigStringDecoder.decode(""));
        HostEntity entity = new HostEntity();
        entity.expireTime = expiretime;
        entity.address = address;
        if (NetworkDash.isMobile()) {
            entity.networkType = NetworkDash.getApnName();
        } else {
            entity.networkType = WifiDash.getBSSID();
        }

        if (data.containsKey(host)) {
            data.remove(host);
        }

        data.put(host, entity);
    }

    /**
     * 获取缓存条目
     *
     * @param host 要进行dns解析的域名
     * @return ip地址
     */
    public InetAddress[] getCacheItemByHost(String host) {
        HostEntity entity = data.get(host);
        if (entity != null) {
            if (entity.isValid()) {
                return entity.address;
            } else {
                data.remove(host);
            }
        }

        return null;
    }

    /**
     * 实现一个LRU 最近最少使用原则置换的Cache
     *
     */
    class Cache<K, V> extends LinkedHashMap<K, V> {
        private static final long serialVersionUID = -6940751117906094384L;
        private static final float DEFAULT_LOAD_FACTOR = 0.75f;
        private int capacity = 5;// 缓存空间
        private Object lock = new Object();

        /**
         * 有参构造方法
         *
         * @param capacity 缓存容量
         */
        public Cache(int capacity) {
            super(capacity, DEFAULT_LOAD_FACTOR, true);
            if (capacity > 0) {
                this.capacity = capacity;
            }
        }

        @Override
        public void clear() {
            synchronized (lock) {
                super.clear();
            }
        }

        @Override
        public boolean containsKey(Object key) {
            synchronized (lock) {
                return super.containsKey(key);
            }
        }

        @Override
        public V get(Object key) {
            synchronized (lock) {
                return super.get(key);
            }
        }

        @Override
        public V put(K key, V value) {
            synchronized (lock) {
                return super.put(key, value);
            }
        }

        @Override
        public void putAll(Map<? extends K, ? extends V> map) {
            synchronized (lock) {
                super.putAll(map);
            }
        }

        @Override
        public V remove(Object key) {
            synchronized (lock) {
                return super.remove(key);
            }
        }

        // 里面实现置换原则
        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            return size() > capacity;
        }

        @Override
        public int size() {
            synchronized (lock) {
                return super.size();
            }
        }
    }

    class HostEntity {
        public long expireTime = 0;
        public InetAddress[] address = null;
        public String networkType = null;

        private HostEntity() {}

        public boolean isValid() {
            if (System.currentTimeMillis() < expireTime) {
                String networkTemp = null;
                if (NetworkDash.isMobile()) {
                    networkTemp = NetworkDash.getApnName();
                } else {
                    networkTemp = WifiDash.getBSSID();
                }

                if (networkTemp == null) {
                    return false;
                } else {
                    return networkTemp.equalsIgnoreCase(networkType);
                }
            } else {
                return false;
            }
        }
    }
}
