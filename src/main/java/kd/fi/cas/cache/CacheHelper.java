/*
 * Static factories for cache instances: a DistributeCache bound to a CacheModule, or a local
 * memory cache keyed by the current account id under the "cas" name with the given timeout and
 * item limit.
 */
package kd.fi.cas.cache;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.dataentity.resource.cache.CacheKeyUtil;
import kd.sdk.annotation.SdkDeprecated;

public class CacheHelper {

    /**
     * Throwing here stops instantiation even through reflection, because every member is static.
     */
    private CacheHelper() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 获取缓存对象
     *
     * @param module
     * @return
     */
    @SdkDeprecated
    public static DistributeCache getDistributeCache(CacheModule module) {
        return new DistributeCache(module);
    }

    @SdkDeprecated
    public static LocalMemoryCache getLocalMemoryCache(int timeout, int maxItemSize){
        CacheConfigInfo cacheConfig = new CacheConfigInfo();
        cacheConfig.setTimeout(timeout);
        cacheConfig.setMaxItemSize(maxItemSize);
        // The $getOrCreate call returns the existing cache for this account and name if there is
        // one, otherwise it creates one with cacheConfig.
        return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(CacheKeyUtil.getAcctId(), "cas",cacheConfig);
    }
}
