package com.bd.sdk.opensdk.g.cache;

import com.bd.sdk.opensdk.util.KeyHasher;
import com.bd.sdk.opensdk.util.Logger;
import com.bd.sdk.opensdk.util.CpuUtils;
import com.bd.sdk.opensdk.preload.Downloader;
import com.bd.sdk.opensdk.preload.ResourceStorage;
import com.naga.support.ConfigStringDecoder;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PrefetchManager {
    private static volatile PrefetchManager INSTANCE;
    private ResourceStorage storage;
    private final List<String> pendingKeys = new CopyOnWriteArrayList<>();
    private final ExecutorService executor;
    private final BoundedTaskQueue queue;

    public static PrefetchManager getInstance(ResourceStorage loader) {
        if (INSTANCE == null) {
            synchronized(PrefetchManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PrefetchManager(loader);
                }
            }
        }

        return INSTANCE;
    }

    private PrefetchManager(ResourceStorage loader) {
        this.storage = loader;
        this.queue = new BoundedTaskQueue();
        this.executor = createExecutor(this.queue);
        this.queue.setExecutor((ThreadPoolExecutor)this.executor);
    }

    public void prefetch(String key) {
        this.prefetch(key, 204800);
    }

    public void prefetch(String key, int maxBytes) {
        if (key != null && this.storage != null && this.executor != null) {
            // Too small a limit falls back to the default
            if (maxBytes < 163840) {
                maxBytes = 204800;
            }

            File local = this.storage.getCacheFile(key);
            if (local != null && local.exists() && local.length() > maxBytes) {
                Logger.debug(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode("") + local.length() + ConfigStringDecoder.decode("") + maxBytes);
            } else if (this.pendingKeys.contains(KeyHasher.hash(key))) {
                Logger.debug(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
            } else {
                this.storage.addCallback(key, new Downloader.DownloadCallback() {
                    @Override
                    public void onDownloaded(String key, long length) {
                        Logger.debug(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode("") + key + ConfigStringDecoder.decode("") + length);
                        boolean ret = PrefetchManager.this.pendingKeys.remove(KeyHasher.hash(key));
                        PrefetchManager.this.storage.removeCallback(key);
                        if (ret) {
                            Logger.debug(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode("") + PrefetchManager.this.pendingKeys.size());
                        }

                    }
                });
                this.pendingKeys.add(KeyHasher.hash(key));
                Logger.info(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
                this.executor.execute(new PrefetchManager.PrefetchTask(this.storage, key, maxBytes));
            }
        }
    }

    private static ExecutorService createExecutor(BoundedTaskQueue<Runnable> queue) {
        int cores = CpuUtils.getCoreCount();
        if (cores <= 0) {
            cores = 1;
        } else if (cores > 4) {
            cores = 4;
        }

        return new ThreadPoolExecutor(0, cores, 60L, TimeUnit.SECONDS, queue, new ThreadFactory() {
            @Override
            public final Thread newThread(Runnable r) {
                Thread th = new Thread(r) {
                    @Override
                    public void run() {
                        try {
                            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        super.run();
                    }
                };
                th.setName(ConfigStringDecoder.decode("") + th.getId());
                th.setDaemon(true);
                Logger.debug(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode("") + th.getName());
                return th;
            }
        }, new RejectedExecutionHandler() {
            @Override
            public final void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                // Rejected tasks are put back at the head of the queue
                try {
                    queue.offerFirst(r);
                    Logger.debug(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
        });
    }

    static class PrefetchTask implements Runnable {
        ResourceStorage loader;
        String key;
        int maxBytes;

        PrefetchTask(ResourceStorage loader, String key, int maxBytes) {
            this.key = key;
            this.maxBytes = maxBytes;
            this.loader = loader;
        }

        @Override
        public void run() {
            try {
                this.loader.download(this.key, this.maxBytes);
                Logger.info(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
            } catch (Throwable e) {
                Logger.info(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode("") + e.getMessage());
                this.loader.removeCallback(this.key);
                INSTANCE.pendingKeys.remove(KeyHasher.hash(this.key));
            }

        }
    }

    static final class BoundedTaskQueue<T> extends LinkedBlockingDeque<T> {
        private ThreadPoolExecutor executor;

        private BoundedTaskQueue() {
        }

        public final void setExecutor(ThreadPoolExecutor executor) {
            synchronized(this) {
                if (this.executor != null) {
                    throw new IllegalStateException(ConfigStringDecoder.decode(""));
                } else if (executor == null) {
                    throw new NullPointerException(ConfigStringDecoder.decode(""));
                } else {
                    this.executor = executor;
                }
            }
        }

        // Refusing the task while all threads are busy makes the pool start a new thread; otherwise tasks run newest first
        @Override
        public final boolean offer(T r) {
            synchronized(this) {
                int poolSize = this.executor.getPoolSize();
                int work = this.executor.getActiveCount();
                int max = this.executor.getMaximumPoolSize();
                if (work >= poolSize && poolSize < max) {
                    Logger.debug(ConfigStringDecoder.decode(""), ConfigStringDecoder.decode(""));
                    return false;
                }
            }
            return this.offerFirst(r);
        }
    }
}
