package com.vellelia.myerp.dev.ui;

/**
 * Base of custom client actions: keeps the viewer set by the caller.
 */
public abstract class AbstractCustomViewerAction implements ICustomViewerAction {

	private IViewer viewer;

	public void setViewer(Viewer viewer) {
		this.viewer = viewer;
	}

	public IViewer getViewer() {
		return viewer;
	}
}
