package com.vellelia.myerp.common.ui;

/**
 * The Swing component of an IYIGOContainer; it hands key bindings and other events to the
 * container it belongs to.
 */
public interface IYIGOContainerImpl {

	IYIGOContainer getDelegate();
}
