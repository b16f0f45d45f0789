/*
 * Lets a caller refresh a grid chosen by index, or get that grid's key map.
 */
package com.vellelia.myerp.billdesign.opt;

import java.util.HashMap;

public interface IGridCmdCallback {

	void refresh(int gridIndex);

	HashMap getKeyMap(int gridIndex);

}
