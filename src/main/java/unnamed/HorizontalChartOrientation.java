/*
 * Bar chart creator that draws horizontal, stacked bars.
 */
package unnamed;

import org.jfree.chart.plot.PlotOrientation;

public final class HorizontalChartOrientation extends BarChartCreator {

    @Override
    public final PlotOrientation getOrientation() {
        return PlotOrientation.HORIZONTAL;
    }

    @Override
    public final boolean isStacked() {
        return true;
    }

}
