package tv.melsadex.exoplayer.util;

/**
 * Default {@link Clock} implementation that defers to {@link android.os.SystemClock}.
 */
public final class SystemClock implements Clock {

  @Override
  public long elapsedRealtime() {
    return android.os.SystemClock.elapsedRealtime();
  }

}
