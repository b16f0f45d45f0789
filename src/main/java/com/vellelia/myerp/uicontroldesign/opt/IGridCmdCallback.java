/*
 * Lets a grid command refresh a row or fetch that row's key map.
 */
package com.vellelia.myerp.uicontroldesign.opt;

import java.util.HashMap;

public interface IGridCmdCallback {

    void refresh(int currRow);

    HashMap getKeyMap(int currRow);
}
