/*
 * Mutable holder for a double array, null until a caller assigns one.
 */
package unnamed;

public final class DoubleArrayHolder {

    public double[] values;

    public DoubleArrayHolder() {
        values = null;
    }
}
