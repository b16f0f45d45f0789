/*
 * Row geometry for row layouts: top, bottom, default and laid-out height, and model index.
 */
package com.vellelia.myerp.billform.grid2.layout;

public interface IRowLayoutContext {
	int getTop();

	int getBottom();

	int getDefHeight();

	int getLayoutHeight();

	int getModelIndex();
}
