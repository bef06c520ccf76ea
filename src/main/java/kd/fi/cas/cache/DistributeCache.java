/*
 * A distributed cache scoped by a CacheModule, as handed out by CacheHelper.getDistributeCache.
 */
package kd.fi.cas.cache;

public class DistributeCache {

    private final CacheModule module;

    public DistributeCache(CacheModule module) {
        this.module = module;
    }

    public CacheModule getModule() {
        return module;
    }
}
