package tv.melsadex.exoplayer.upstream.cache;

/**
 * A cache of media data.
 */
public interface Cache {

  /**
   * Listener of the changes of a {@link Cache}.
   */
  interface Listener {
  }

}
