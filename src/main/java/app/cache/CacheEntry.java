/*
 * Holds one pending cache write for ResourceCache: the resource path under the cache directory,
 * its version string and the bytes to store.
 */
package app.cache;

public class CacheEntry {

    public String path;

    public String version;

    public byte[] data;

    public CacheEntry(String path, String version, byte[] data) {
        this.path = path;
        this.version = version;
        this.data = data;
    }

    public String getVersion() {
        return version;
    }

    public String getPath() {
        return path;
    }

    public byte[] getData() {
        return data;
    }
}
