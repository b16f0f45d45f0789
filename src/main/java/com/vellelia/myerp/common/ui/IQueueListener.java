package com.vellelia.myerp.common.ui;

/**
 * Told by a QueuePane when another pane of its stack is shown.
 */
public interface IQueueListener {

	public void fireSelChanged(int cur, int old);
}
