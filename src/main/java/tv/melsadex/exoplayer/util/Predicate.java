package tv.melsadex.exoplayer.util;

/**
 * Determines whether an input object satisfies some criteria.
 *
 * @param <T> The type of input for which the predicate is evaluated.
 */
public interface Predicate<T> {

  /**
   * Evaluate whether the input parameter satisfies the criteria.
   * @param input The instance to evaluate.
   * @return The result of the evaluation. True if the input parameter satisfies the
   * criteria, false otherwise.
   */
  boolean evaluate(T input);

}
