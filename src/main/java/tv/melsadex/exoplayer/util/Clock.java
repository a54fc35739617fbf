package tv.melsadex.exoplayer.util;

/**
 * An interface for querying the time.
 */
public interface Clock {

  /**
   * Returns {@link SystemClock#elapsedRealtime()}.
   */
  long elapsedRealtime();

}
