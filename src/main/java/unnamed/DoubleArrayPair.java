/*
 * Holds matching x and y value arrays as public fields, both null until assigned.
 */
package unnamed;

public final class DoubleArrayPair {
	public double[] xValues = null;
	public double[] yValues = null;
}
