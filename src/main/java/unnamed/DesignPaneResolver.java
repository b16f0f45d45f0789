/*
 * Maps a UI control to its design child pane by trying, in order, the control itself,
 * DesignPaneRegistry, then BillViewerRegistry, and returns the first match.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.IDesignChildPane;

import java.awt.Component;

public final class DesignPaneResolver {

    public static IDesignChildPane resolvePane(final Component uiControl) {
        if (uiControl instanceof IDesignChildPane) {
            return (IDesignChildPane)uiControl;
        }
        AbstractDesignChildPane pane;
        if ((pane = DesignPaneRegistry.INSTANCE.findPaneByComponent(uiControl)) != null) {
            return pane;
        }
        AbstractDesignPane viewerPane;
        if ((viewerPane = BillViewerRegistry.instance.findByComponent(uiControl)) != null) {
            return viewerPane;
        }
        // Reached when none of the three lookups matched; the exception message includes the
        // control.
        throw new RuntimeException("不应该出现的控件," + uiControl);
    }
}
