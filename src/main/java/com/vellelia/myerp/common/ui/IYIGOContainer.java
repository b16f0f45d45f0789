package com.vellelia.myerp.common.ui;

import javax.swing.JComponent;

/**
 * A form part (bill form, grid, browser) that owns a Swing component of its own, the
 * IYIGOContainerImpl, and can be identified as an owner, for example of clipboard contents.
 */
public interface IYIGOContainer {

	JComponent toHostComponent();
}
