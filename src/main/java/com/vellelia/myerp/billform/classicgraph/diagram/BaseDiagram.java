/*
 * Serves a table of element types from vTypeEntry, reading each row by position as id (Integer),
 * text, caption and icon. The table starts null, so a subclass must fill it before any getter
 * runs.
 */
package com.vellelia.myerp.billform.classicgraph.diagram;

import java.awt.Image;

public abstract class BaseDiagram implements IDiagramType {
    protected Object[][] vTypeEntry = null;


    public int getElementTypeCount() {
        return vTypeEntry.length;
    }

    public int getID(int index) {
        return (Integer) vTypeEntry[index][0];
    }

    public String getText(int index) {
        return (String) vTypeEntry[index][1];
    }

    public String getCaption(int index) {
        return (String) vTypeEntry[index][2];
    }

    public Image getIcon(int index) {
        return (Image) vTypeEntry[index][3];
    }

    /**
     * Linear scan that returns the first row whose id matches, or -1 when none does.
     */
    public int getIndexByID(int id) {
        for (int i = 0; i < vTypeEntry.length; i++) {
            if ((Integer) vTypeEntry[i][0] == id) {
                return i;
            }
        }
        return -1;
    }

}
