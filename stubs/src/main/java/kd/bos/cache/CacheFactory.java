/* 平台替身（stand-in）：缓存工厂。 */
package kd.bos.cache;

/**
 * 缓存工厂：只有临时文件缓存。
 */
public class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory();
    private final TempFileCache tempFileCache = new TempFileCache();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public TempFileCache getTempFileCache() {
        return tempFileCache;
    }
}
