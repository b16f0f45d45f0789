/*
 * fillTreeNodeLoc writes a row's tree-node location into the given Position2.
 */
package com.vellelia.myerp.billform.grid2;

import unnamed.Position2;

public interface ITreeNodeProfile {
	public abstract void fillTreeNodeLoc(BillFormRow2 row2, Position2 rect);
}
