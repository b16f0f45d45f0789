package com.vellelia.myerp.uicontroldesign.docking;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.UIManager;

import unnamed.DividerCanvas;
import unnamed.SplitPaneHost;

/**
 * Split pane UI of the docking framework: the Swing basic UI with a SplitPaneHost divider and a
 * DividerCanvas as the non-continuous divider. installedSplitPane is the split pane and
 * paneDividerSize the divider size.
 */
public class BasicSplitPaneUI extends javax.swing.plaf.basic.BasicSplitPaneUI {

	/** The split pane this UI is installed on. */
	public JSplitPane installedSplitPane;
	/** Divider size, kept in step with the split pane's. */
	public int paneDividerSize;

	private Color draggingColor;

	/** Whether a one-touch button has collapsed the divider to one edge. */
	private boolean collapsed;

	private final PropertyChangeListener dividerSizeListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			paneDividerSize = installedSplitPane.getDividerSize();
		}
	};

	@Override
	public void installUI(JComponent c) {
		this.installedSplitPane = (JSplitPane) c;
		super.installUI(c);
	}

	@Override
	protected void installDefaults() {
		super.installDefaults();
		this.draggingColor = UIManager.getColor("SplitPaneDivider.draggingColor");
		this.paneDividerSize = this.dividerSize;
	}

	@Override
	protected void installListeners() {
		super.installListeners();
		this.installedSplitPane.addPropertyChangeListener(JSplitPane.DIVIDER_SIZE_PROPERTY, this.dividerSizeListener);
	}

	@Override
	protected void uninstallListeners() {
		this.installedSplitPane.removePropertyChangeListener(JSplitPane.DIVIDER_SIZE_PROPERTY, this.dividerSizeListener);
		super.uninstallListeners();
	}

	@Override
	public SplitPaneHost createDefaultDivider() {
		return new SplitPaneHost(this);
	}

	@Override
	protected Component createDefaultNonContinuousLayoutDivider() {
		return new DividerCanvas(this);
	}

	public SplitPaneHost getHost() {
		return (SplitPaneHost) getDivider();
	}

	public Component getNonContinuousDivider() {
		return getNonContinuousLayoutDivider();
	}

	/** Whether the layout follows the divider while it is dragged. */
	public boolean isLayoutContinuous() {
		return isContinuousLayout();
	}

	/** Last location the divider was dragged to, or -1. */
	public int lastDragLocation() {
		return getLastDragLocation();
	}

	/** Orientation of the ui's split pane. */
	public static int orientationOf(BasicSplitPaneUI ui) {
		return ui.installedSplitPane.getOrientation();
	}

	/** Set by the one-touch buttons: true when they collapse the divider, false when they restore it. */
	public void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
	}

	/** Colour of the non-continuous divider while dragging. */
	public static Color draggingColorOf(BasicSplitPaneUI ui) {
		return ui.draggingColor;
	}
}
