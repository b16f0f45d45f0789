/*
 * Callback for setting an x,y position and reading each coordinate back.
 */
package com.vellelia.myerp.billform.exgraph;

public interface IInternalPaneCallback {

	public abstract void fireSetPos(int px, int py);

	public abstract int getXPos();

	public abstract int getYPos();

}
