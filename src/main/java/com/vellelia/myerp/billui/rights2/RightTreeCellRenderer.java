/*
 * Panel subclass holding a show-check flag that defaults to true and is changed by setShowCheck.
 */
package com.vellelia.myerp.billui.rights2;

public class RightTreeCellRenderer extends RightPanel {

    protected boolean _showCheck = true;

    public RightTreeCellRenderer(boolean singleSelection, boolean resetHeight) {
    }

    public void setShowCheck(boolean b) {
        _showCheck = b;
    }
}
