/*
 * Holds two nullable Integer values, of which only the second is visible outside the package.
 */
package unnamed;

public final class IntegerPair {
   Integer first;
   public Integer second;
}
