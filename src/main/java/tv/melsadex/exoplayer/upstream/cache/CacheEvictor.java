package tv.melsadex.exoplayer.upstream.cache;

/**
 * Evicts data from a {@link Cache}.
 */
public interface CacheEvictor extends Cache.Listener {

  /**
   * Should be called when a file is created in the cache.
   *
   * @param cache The cache.
   * @param key The key for which the file was created.
   * @param offset The starting offset of the file.
   * @param length The file length at the time of the call.
   */
  void onStartFile(Cache cache, String key, long offset, long length);

}
