/*
 * Column geometry for row layouts: default edges, width, width setter and model index.
 */
package com.vellelia.myerp.billform.grid2.layout;

public interface IColumnLayoutContext {
	int getDefLeft();

	int getDefRight();

	int getWidth();

	int setWidth(int width, boolean resized);

	int getModelIndex();
}
