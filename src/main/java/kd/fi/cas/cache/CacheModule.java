/*
 * Namespaces of the distributed caches of this library; a DistributeCache is scoped by one.
 */
package kd.fi.cas.cache;

public enum CacheModule {
    cas
}
