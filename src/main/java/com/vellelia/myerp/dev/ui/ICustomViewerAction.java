package com.vellelia.myerp.dev.ui;

/**
 * A custom client action; it receives the viewer it works on before it is called.
 */
public interface ICustomViewerAction {

	void setViewer(Viewer viewer);
}
