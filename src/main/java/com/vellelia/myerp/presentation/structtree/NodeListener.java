/*
 * Callback that receives a clicked DiagramBox and its click count.
 */
package com.vellelia.myerp.presentation.structtree;

import unnamed.DiagramBox;

public interface NodeListener {
	public void nodeClicked(DiagramBox node, int clickCount);
}
