/*
 * Configures the bar chart to be 3D, stacked and horizontal by returning fixed values from the
 * three overrides.
 */
package unnamed;

import org.jfree.chart.plot.PlotOrientation;

public final class OrientationChartPlot extends BarChartCreator {

    @Override
    public final boolean is3D() {
        return true;
    }

    @Override
    public final boolean isStacked() {
        return true;
    }

    @Override
    public final PlotOrientation getOrientation() {
        return PlotOrientation.HORIZONTAL;
    }
}
