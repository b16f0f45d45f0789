/*
 * A grid form panel that either lays out its own controls through the row and column model it
 * inherits from BillFormLitePane, or, once split, hands its area to two child panels held by a
 * split component. split creates that component, registers both children with the panel container
 * and makes this panel their parent; removePanel, detachPanel, replacePanel and swapPanel later
 * keep the firstPanel and secondPanel fields, the split component and the container in step.
 * Tree-wide operations such as getControlsByLocation, findFirstGrid, toHTML, getPreferredSize and
 * activate test isSplitted, then either recurse into the children or walk the own model. The panel
 * also acts as a control inside an owner panel, keeping its grid position, spans and selection
 * bits. Editing and clicks go through panelListener, which tracks the active panel, and
 * controlMgr, which tracks the current control.
 */
package com.vellelia.myerp.billform.panel;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.intf.IControlMgr;
import com.vellelia.myerp.billform.intf.IControlSite;
import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IPanelContainer;
import com.vellelia.myerp.billform.intf.IPanelListener;
import com.vellelia.myerp.billform.intf.ISplitPanelListener;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.lite.BillFormLitePane;
import com.vellelia.myerp.billform.lite.BillFormLitePaneModel;
import com.vellelia.myerp.billform.split.BillSplitDistance;
import com.vellelia.myerp.common.EnumDirectionStyle;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.core.App;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.border.Border;

import unnamed.PaneStyle;
import unnamed.SplitFormPanel;

public class BillFormPanel extends BillFormLitePane implements IBillFormPanel, IHostComponent, ISplitPanelListener {
	private String panelName = null;
	private String title = "";
	/**
	 * Non-null exactly while the panel is split; isSplitted tests only this field, so
	 * clearSplitPanel and clearRef make the panel treat its own model as the content again.
	 */
	protected IPanelSplitPanel splitPanel = null;
	protected IBillFormPanel firstPanel = null;
	protected IBillFormPanel secondPanel = null;
	private IBillFormPanel parentPanel = null;
	private boolean visible = true;
	public String backgroundImageName = null;
	private IPanelContainer panelContainer = null;
	private String panelTitle = null;
	protected int titleHeight = 0;
	protected int titleMargin = 0;
	/**
	 * The four split settings are stored so that updateSplitSize and swapPanel can reapply them;
	 * applySplitDistance reads a fixed flag with a size above 1 as a pixel size, and otherwise
	 * uses firstSplitSize as the first panel's share.
	 */
	public boolean firstFixedSize = false;
	public boolean secondFixedSize = false;
	public float firstSplitSize = 0;
	public float secondSplitSize = 0;
	protected boolean hasErrors = false;
	/**
	 * Scratch rectangle shared by every editComponent call: fillBounds writes the control's bounds
	 * into it, then createHostComponent reads them.
	 */
	private Rectangle tempBounds = new Rectangle();
	/**
	 * hasErrors is recomputed from this map after each put or remove, so it is true exactly while
	 * at least one id has a message.
	 */
	private HashMapKeyIgnoreCase errorInfos = new HashMapKeyIgnoreCase();
	private IBillFormPanel wrapperPanel = null;
	private Object relationMetaObject = null;
	private PaneStyle titleBar = null;
	protected int paddingTop = 0, paddingRight = 0, paddingBottom = 0, paddingLeft = 0;
	/**
	 * Grid cell and spans of this panel when it sits as a control in an owner panel; getBottom and
	 * getRight derive the inclusive last row and column from them.
	 */
	private int top = 0;
	private int left = 0;
	private int rowSpan = 1;
	private int columnSpan = 1;
	// bit 1: selected, bit 2: ext selected
	private int stateFlags = 0;
	// bit 4: shown
	private int extFlags = 7;
	/**
	 * The initial value 7 sets bits 1, 2 and 4, so isExtVisible starts out true until
	 * setExtVisible(false) clears bit 4.
	 */
	private String visibleWhen = "";
	private IBillFormPanel ownerPanel = null;
	public boolean dirty2 = false;
	public String caption = "";
	public String description = "";

	/**
	 * The listener is stored in the inherited field and also passed through setPanelListener;
	 * editComponent, fireComponentPressed, fireDividerPressed and fireSplitPanelChanged all read
	 * that field.
	 */
	public BillFormPanel(IControlMgr controlMgr, IPanelListener panelListener, IControlSite controlSite,
			IPanelContainer panelContainer) {
		super(controlSite, controlMgr);
		this.setBillFormPanel(this);
		this.panelListener = panelListener;
		this.panelContainer = panelContainer;
		this.setPanelListener(panelListener);
	}

	/**
	 * Overridable factory that split calls once to build the split component; sizes are applied
	 * later through setSplitSize or updateSplitSize.
	 */
	protected IPanelSplitPanel createSplitPanel(int direction, BillSplitDistance firstDistance,
			BillSplitDistance secondDistance, IBillFormPanel firstPanel, IBillFormPanel secondPanel,
			ISplitPanelListener splitPanelListener) {
		SplitFormPanel sp = new SplitFormPanel(direction, null, null, firstPanel, secondPanel, splitPanelListener);
		return sp;
	}

	/**
	 * A second call on a panel that is already split returns at once, leaving the existing
	 * children in place. The split component is built before the children are registered, and each
	 * non-null child gets this panel as its parent. The divider span of 8 is set only outside user
	 * mode.
	 */
	public void split(int direction, IBillFormPanel firstPanel, IBillFormPanel secondPanel) {
		if (splitPanel != null) {
			return;
		}
		prepareSplit();
	    splitPanel = createSplitPanel(direction, null, null, firstPanel, secondPanel, this);
		splitPanel.setPanel(this);
		if (firstPanel != null)
			panelContainer.addPanel(firstPanel);
		if (secondPanel != null)
			panelContainer.addPanel(secondPanel);
		this.firstPanel = firstPanel;
		this.secondPanel = secondPanel;
		if (this.firstPanel != null)
			this.firstPanel.setParentPanel(this);
		if (this.secondPanel != null)
			this.secondPanel.setParentPanel(this);
		splitPanel.setAutoscrolls(App.DIVIDER_AUTOSCROLLS);
        splitPanel.setOneTouchExpandable(true);
        if (!controlSite.isUserMode()){
    		splitPanel.setDividerSpan(8);
        }	
	}

	public String getPanelTitle() {
		return this.panelTitle;
	}

	/**
	 * Null or empty input is ignored, so the previous title stays and this setter cannot clear it.
	 */
	public void setPanelTitle(String panelTitle) {
		if (panelTitle == null || panelTitle.isEmpty())
			return;
		this.panelTitle = panelTitle;
	}

	public void setTitleHeight(int height) {
		this.titleHeight = height;
	}

	public int getTitleHeight() {
		return this.titleHeight;
	}

	public void setTitleMargin(int margin) {
		this.titleMargin = margin;
	}

	public int getTitleMargin() {
		return this.titleMargin;
	}

	public boolean isSplitted() {
		if (splitPanel != null)
			return true;
		return false;
	}

	public void setParentPanel(IBillFormPanel parentPanel) {
		this.parentPanel = parentPanel;
	}

	public IBillFormPanel getParentPanel() {
		return parentPanel;
	}

	public void deactivateInplace(IBillFormControl inplaceHost, boolean retainValue, boolean retainFocus, Object refObj) {
	}

	public void flushEndEdit(boolean retainFocus) {
		this.activate2();
	}

	public String getPanelName() {
		return panelName;
	}

	public void setPanelName(String panelName) {
		this.panelName = panelName;
	}

	public IBillFormPanel first() {
		return this.firstPanel;
	}

	public IBillFormPanel second() {
		return this.secondPanel;
	}

	public int getRowCount() {
		return this.model.getRowCount();
	}

	public int getColumnCount() {
		return this.model.getColumnCount();
	}

	public int getTabCount() {
		return 0;
	}

	public void splitTab(int index, String[] longTitles, IBillFormPanel[] mergePanels) {

	}

	public int addTabItem(String title, IBillFormPanel panel, int position, boolean isLazy) {
		return -1;
	}

	/**
	 * The panel is unregistered from the container and loses its parent even when it is not a
	 * direct child here. Only when this panel is split and the argument matches a side are that
	 * side's component and field cleared.
	 */
	public void removePanel(IBillFormPanel panel) {
		if (panel != null) {
			panelContainer.removePanel(panel);
			panel.setParentPanel(null);
		}
		if (!this.isSplitted()) {
			return;
		}
		if (this.firstPanel == panel) {
			this.splitPanel.setFirstComponent(null);
			this.firstPanel = null;
			panel.setParentPanel(null);
		} else if (this.secondPanel == panel) {
			this.splitPanel.setSecondComponent(null);
			this.secondPanel = null;
			panel.setParentPanel(null);
		}
	}

	/**
	 * Unlike removePanel, this keeps firstPanel or secondPanel pointing at the panel, so first()
	 * and second() still return it while the split component shows nothing on that side.
	 */
	public void detachPanel(IBillFormPanel panel) {
		if (panel != null) {
			panelContainer.removePanel(panel);
			panel.setParentPanel(null);
		}
		if (!this.isSplitted()) {
			return;
		}
		if (this.firstPanel == panel) {
			this.splitPanel.setFirstComponent(null);
			panel.setParentPanel(null);
		} else if (this.secondPanel == panel) {
			this.splitPanel.setSecondComponent(null);
			panel.setParentPanel(null);
		}
	}

	/**
	 * Only the split component reference is dropped; the child fields keep their values, but every
	 * isSplitted check now returns false.
	 */
	public void clearSplitPanel() {
		this.splitPanel = null;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return this.title;
	}

	/**
	 * secondFixedSize is a boxed Boolean that is unboxed into the field, so a null argument throws
	 * NullPointerException before anything is applied.
	 */
	public void setSplitSize(boolean firstFixedSize, Boolean secondFixedSize, float firstSplitSize, float secondSplitSize) {
		this.firstFixedSize = firstFixedSize;
		this.secondFixedSize = secondFixedSize;
		this.firstSplitSize = firstSplitSize;
		this.secondSplitSize = secondSplitSize;
		applySplitDistance(firstFixedSize, secondFixedSize, firstSplitSize, secondSplitSize);
	}

	/**
	 * Requires a split; flips between the two JSplitPane constants and revalidates so the children
	 * are laid out along the new axis.
	 */
	public final void toggleOrientation() {
		int orientation = splitPanel.getOrientation();
		int newOrientation = (orientation == JSplitPane.HORIZONTAL_SPLIT) ? JSplitPane.VERTICAL_SPLIT
				: JSplitPane.HORIZONTAL_SPLIT;
		splitPanel.setOrientation(newOrientation);
		splitPanel.revalidate();
	}

	public final boolean isHorizontalSplit() {
		return splitPanel.getOrientation() == 0;
	}

	public final int getOrientation() {
		return splitPanel.getOrientation();
	}

	/**
	 * Does nothing unless both children exist. There are three cases. Example: firstFixedSize true
	 * with size 200 passes 200 as the first side's fixed value and a non-fixed second side. A
	 * fixed flag whose size is 1 or less falls through to the last branch, where firstSplitSize,
	 * for example 0.3, is passed as the first side's proportion.
	 */
	private void applySplitDistance(boolean firstFixedSize, Boolean secondFixedSize, float firstSplitSize,
			float secondSplitSize) {
		if (firstPanel != null && secondPanel != null) {
			BillSplitDistance firstDistance = null;
			BillSplitDistance secondDistance = null;
			if (firstFixedSize && firstSplitSize > 1) {
				firstDistance = new BillSplitDistance(true, (int) firstSplitSize, 1.0);
				secondDistance = new BillSplitDistance(false, -1, 1.0);
			} else if (secondFixedSize && secondSplitSize > 1) {
				firstDistance = new BillSplitDistance(false, -1, 1.0);
				secondDistance = new BillSplitDistance(true, ((int) secondSplitSize), 1.0);
			} else {
				firstDistance = new BillSplitDistance(false, -1, firstSplitSize);
				secondDistance = new BillSplitDistance(false, -1, 1.0);
			}
			splitPanel.setSplitDistance(firstDistance, secondDistance);
			splitPanel.doLayout();
		}
	}

	public void setResizable(boolean resizable) {
		if (this.splitPanel != null) {
			this.splitPanel.setResizable(resizable);
		}
	}

	public void refreshUI() {
	}

	public void paintBackground(Graphics g) {
	}

	public void paintOverlay(Graphics g) {
	}

	/**
	 * Any active panel first ends its in-place editing and keeps the value. Then this panel
	 * becomes active without outer activation. This happens even when the active panel is this
	 * one. The method returns the host's Swing component, or null when createHostComponent
	 * produces no host.
	 */
	public JComponent editComponent(IBillFormControl bfc, boolean autoFocus, Object resultContext) {
		IBillFormPanel activePanel = panelListener.getActivePanel();
		if (activePanel != null) {
			activePanel.deactivateInplace(bfc, true, autoFocus, resultContext);
			panelListener.setActivePanel(this, false);
		}
		this.fillBounds(bfc, tempBounds);
		IHostComponent hc = createHostComponent(bfc, tempBounds, true, autoFocus, resultContext);
		if (hc != null) {
			return hc.toHostComponent();
		}
		return null;
	}

	/**
	 * Nested panels are also registered with the panel container, so the container sees panels at
	 * every depth and not only direct splits.
	 */
	public void addControl(int x, int y, int w, int h, IBillFormControl control) {
		super.addControl(x, y, w, h, control);
		control.setOwnerPanel(this);
		if (control.isPanel()) {
			panelContainer.addPanel((IBillFormPanel)control);
		}
	}

	/**
	 * Grows the row and column arrays before the super call so the new control's span fits. New
	 * rows get 20 and new columns get 75; existing sizes are kept, and the arrays never shrink.
	 * Example: top 3 with rowSpan 2 needs 5 rows, so a 4-row model gains one row of 20.
	 */
	public final void addControlExpandingGrid(int top, int left, int rowSpan, int colSpan, IBillFormControl control) {
		int rowCount = top + rowSpan;
		int columnCount = left + colSpan;
		int oldLen = model.rowHeights.length;
		if (oldLen < rowCount) {
			double[] oldHeights = model.rowHeights;
			model.rowHeights = new double[rowCount];
			for (int i = 0; i < oldLen; i++) {
				model.rowHeights[i] = oldHeights[i];
			}
			for (int i = oldLen; i < rowCount; i++) {
				model.rowHeights[i] = 20;
			}
			model.dirty = false;
		}
		oldLen = model.columnWidths.length;
		if (oldLen < columnCount) {
			double[] oldWidths = model.columnWidths;
			model.columnWidths = new double[columnCount];
			for (int i = 0; i < oldLen; i++) {
				model.columnWidths[i] = oldWidths[i];
			}
			for (int i = oldLen; i < columnCount; i++) {
				model.columnWidths[i] = 75;
			}
			model.dirty = false;
		}
		super.addControl(top, left, rowSpan, colSpan, control);
		control.setOwnerPanel(this);
	}

	public void addHeavyComponent(JComponent cmp, boolean needPaint) {
		super.installComponent(cmp);
		if (needPaint) {
			this.onBlur();
		}
	}

	public void removeHeavyComponent(JComponent cmp, boolean needPaint) {
		super.uninstallComponent(cmp);
		if (needPaint) {
			this.onBlur();
		}
	}

	public void moveControl(IBillFormControl bfc, int x, int y, int w, int h) {
		// moveControl2 takes the control as its last argument, the reverse of this method's order.
		super.moveControl2(x, y, w, h, bfc);
		this.onFocusLost();
	}

	/**
	 * The pressed control becomes current, and the panel is redrawn once at the end if either the
	 * active panel or the current control changed. activateOuter is true only when a control, not
	 * empty space, was pressed.
	 */
	public void fireComponentPressed(IBillFormControl bfc) {
		boolean changeFocus = false;
		IBillFormPanel activePanel = panelListener.getActivePanel();
		if (activePanel != this) {
			boolean activateOuter = bfc != null;
			panelListener.setActivePanel(this, activateOuter);
			changeFocus = true;
		}
		IBillFormControl currentControl = controlMgr.getCurrentControl();
		// In user mode bfc must not be null, because isVisible is called on it. The previous
		// control ends editing first. A non-focusable control becomes only the current function
		// control and does not set changeFocus.
		if (controlSite.isUserMode()) {
			if (currentControl != bfc && currentControl != null) {
				currentControl.endEdit(true, false, null);
			}
			if (bfc.isVisible()) {
				if (!bfc.isFocusable()) {
					controlMgr.setCurrentFunctionControl(bfc);
				} else {
					controlMgr.setCurrentControl(bfc);
					if (currentControl != bfc) {
						changeFocus = true;
					}
				}
			}
		} else {
			// In design mode, pressing empty space (bfc null) clears the selection unless the
			// current control is a panel owned by some other panel. changeFocus is still set
			// whenever the control differs, even if the current control was kept.
			if (currentControl != bfc) {
				if (bfc != null || currentControl == null || !currentControl.isPanel()
						|| currentControl.getOwnerPanel() == this.billFormPanel) {
					controlMgr.setCurrentControl(bfc);
				}
				changeFocus = true;
			}
		}
		if (changeFocus) {
			reset2();
		}
	}

	public void fireSplitPanelChanged() {
		panelListener.fireSplitPanelChanged();
	}

	/**
	 * Putting an id that already exists replaces its message; reset2 redraws so the error state
	 * shows.
	 */
	public void addErrorInfo(String id, String errorInfo) {
		errorInfos.put(id, errorInfo);
		hasErrors = !errorInfos.isEmpty();
		reset2();
	}

	public void removeErrorInfo(String id) {
		errorInfos.remove(id);
		hasErrors = !errorInfos.isEmpty();
		reset2();
	}

	public void removeAllErrorInfo() {
		errorInfos.clear();
		hasErrors = false;
		reset2();
	}

	/**
	 * Reapplies the stored sizes, which takes effect only once both children exist.
	 */
	public void updateSplitSize() {
		applySplitDistance(firstFixedSize, secondFixedSize, firstSplitSize, secondSplitSize);
	}

	/**
	 * Returns true only when the flag actually changed, so callers can tell whether anything needs
	 * updating; isVisible and setVisible share the same field.
	 */
	public boolean setPanelVisible(boolean visible) {
		if (this.visible != visible) {
			this.visible = visible;
			return true;
		}
		return false;
	}

	public boolean isPanelVisible() {
		return this.visible;
	}

	/**
	 * Requires a split. With fixMaxSize the first component is removed from the split entirely,
	 * while the firstPanel field keeps its value; otherwise the split component folds that side.
	 */
	public void foldFirstPanel(boolean fixMaxSize) {
		if (fixMaxSize) {
			splitPanel.setFirstComponent(null);
		} else {
			splitPanel.foldFirst();
		}
	}

	public void foldSecondPanel(boolean fixMaxSize) {
		if (fixMaxSize) {
			splitPanel.setSecondComponent(null);
		} else {
			splitPanel.foldSecond();
		}
	}

	public void resetPanelFold() {
		if (splitPanel != null)
			splitPanel.resetFold();
	}

	public boolean isFirstPanelFolded() {
		if (splitPanel != null)
			return splitPanel.isFirstFold();
		return false;
	}

	public boolean isSecondPanelFolded() {
		if (splitPanel != null)
			return splitPanel.isSecondFold();
		return false;
	}

	/**
	 * Focus moves only when the panel holds exactly one control and that control is a grid; any
	 * other content leaves focus unchanged.
	 */
	public void doPostTabActivation() {
		int count = model.controls.size();
		if (count == 1) {
			IBillFormControl ctrl = model.controls.get(0);
			if (ctrl.isGrid()) {
				ctrl.toComponent().requestFocus();
			}
		}
	}

	public void setTabPanelVisible(int index, boolean show) {
	}

	public void layoutTabPanel() {
	}

	public int getPanelType() {
		return 0;
	}

	public IBillFormPanel panel() {
		return this;
	}

	/**
	 * A size of exactly 0 counts as hidden; the index must lie inside the row array, or the access
	 * throws.
	 */
	public boolean isRowVisible(int row) {
		return model.rowHeights[row] != 0.0;
	}

	public boolean isColumnVisible(int column) {
		return model.columnWidths[column] != 0.0;
	}

	public void setRowHeight(int row, double pixelSize) {
		model.rowHeights[row] = pixelSize;
		onBlur();
		reset2();
	}

	public void setColumnWidth(int colIndex, double pixelSize) {
		model.columnWidths[colIndex] = pixelSize;
		onBlur();
		reset2();
	}

	/**
	 * Reads the int entry in rowMarks rather than the configured double in rowHeights.
	 */
	public int getRowLayoutHeight(int row) {
		return model.rowMarks[row];
	}

	public int getColumnLayoutWidth(int col) {
		return model.columnMarks[col];
	}

	public double getRowHeight(int row) {
		return model.rowHeights[row];
	}

	public double getColumnWidth(int col) {
		return model.columnWidths[col];
	}

	public void setActivePanel(IBillFormPanel panel) {
	}

	public IBillFormPanel getPanelAt(int index) {
		return null;
	}

	public IBillFormPanel getVisiblePanelAt(int index) {
		return null;
	}

	public void setFocusPanel(IBillFormPanel panel) {
	}

	public void setBackgroundImage(Image backImage, String backImageName) {
		this.backgroundImageName = backImageName;
	}

	public IControlMgr getControlMgr() {
		return this.controlMgr;
	}

	/**
	 * Requires a split. Hiding the divider also removes both children's borders, and showing it
	 * again does not restore them.
	 */
	public void setSplitVisible(boolean visible) {
		splitPanel.setDividerVisible(visible);
		if (!visible) {
			if (firstPanel != null)
				firstPanel.setBorder(null);
			if (secondPanel != null)
				secondPanel.setBorder(null);
		}
	}

	public final boolean isSplitDividerVisible() {
		if (splitPanel != null) {
			return splitPanel.isDividerVisible();
		}
		return false;
	}

	public JComponent getTopParent() {
		return null;
	}

	public boolean isForGrid() {
		return false;
	}

	public boolean processKeyBindingHost(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		return false;
	}

	public void selectAllContext() {
	}

	public void setError(String error) {
	}

	public void setShouldIgnoreFocus(boolean ignore) {
	}

	public boolean shouldIgnoreFocus() {
		return false;
	}

	public JComponent toFocusComponent() {
		return null;
	}

	public JComponent toHostComponent() {
		return null;
	}

	public IHostComponent getEditingComponent() {
		return this.getHostComponent();
	}

	public void merge() {
	}

	public void setAsTabPanel() {
	}

	public void cancelTabPanel() {
	}

	/**
	 * A hidden panel adds nothing only when controlsOnly is set. A split panel ignores its own
	 * model and appends the first child's controls, then the second's. The return value counts
	 * only the entries appended by this call, not the list's total size.
	 */
	public int getControlsByLocation(LinkedList dwcs, boolean controlsOnly, boolean includeTabPanels) {
		if (!this.visible && controlsOnly) {
			return 0;
		}
		int count = 0;
		if (isSplitted()) {
			if (firstPanel != null) {
				count += firstPanel.getControlsByLocation(dwcs, controlsOnly, includeTabPanels);
			}
			if (secondPanel != null) {
				count += secondPanel.getControlsByLocation(dwcs, controlsOnly, includeTabPanels);
			}
		} else {
			LinkedList<IBillFormControl> temp = new LinkedList<>();
			collectVisibleControls(temp, controlsOnly, includeTabPanels);
			dwcs.addAll(temp);
			count = temp.size();
		}
		return count;
	}

	/**
	 * src must be a BillFormPanel, or the cast throws ClassCastException. Only row heights and
	 * column widths are copied; the arrays are cloned so later size edits on one panel do not
	 * change the other.
	 */
	public void cloneLayout(IBillFormPanel src) {
		BillFormPanel frame = (BillFormPanel) src;
		BillFormLitePaneModel srcModel = frame.getModel();
		BillFormLitePaneModel dstModel = this.model;
		double[] rowHeights = srcModel.rowHeights;
		double[] columnWidths = srcModel.columnWidths;
		dstModel.rowHeights = rowHeights.clone();
		dstModel.columnWidths = columnWidths.clone();
	}

	/**
	 * Each control is given this panel as owner and added to this model. Controls that are not
	 * lite go through prepareControl. The source list is cleared only after the iteration has
	 * finished.
	 */
	public void moveAllControl(IBillFormPanel dirt) {
		BillFormPanel srcPanel = (BillFormPanel) dirt;
		BillFormLitePaneModel srcModel = srcPanel.getModel();
		BillFormLitePaneModel targetModel = this.model;
		Iterator<IBillFormControl> itor = srcModel.iterator();
		while (itor.hasNext()) {
			IBillFormControl control = itor.next();
			control.setOwnerPanel(this);
			targetModel.addControl(control);
			if (!control.isLiteComponent()) {
				prepareControl(control);
			}
		}
		srcModel.controls.clear();
	}

	public void detachChildren() {

	}

	public void setWrapperPanel(IBillFormPanel panel) {
		this.wrapperPanel = panel;
	}

	public IBillFormPanel getWrapperPanel() {
		return wrapperPanel;
	}

	/**
	 * The container is updated even when this panel is not split. If src matches neither side,
	 * dest stays registered but is not placed in the split.
	 */
	public void replacePanel(IBillFormPanel src, IBillFormPanel dest) {
		if (src != null) {
			panelContainer.removePanel(src);
			src.setParentPanel(null);
		}
		if (dest != null) {
			panelContainer.addPanel(dest);
		}
		if (splitPanel == null)
			return;
		if (src == firstPanel) {
			splitPanel.setFirstComponent(dest);
			firstPanel = dest;
			firstPanel.setParentPanel(this);
		} else if (src == secondPanel) {
			splitPanel.setSecondComponent(dest);
			secondPanel = dest;
			secondPanel.setParentPanel(this);
		}
	}

	/**
	 * Both sides are emptied before the swap. The fixed flags and sizes are exchanged so that each
	 * setting follows its panel. Example: if the first panel was fixed at 200, afterwards the
	 * second side is fixed at 200 and applySplitDistance takes its second-fixed branch.
	 */
	public void swapPanel(IBillFormPanel panel1, IBillFormPanel panel2) {
		if (splitPanel != null) {
			splitPanel.setFirstComponent(null);
			splitPanel.setSecondComponent(null);
			boolean tempFixedSize = this.firstFixedSize;
			this.firstFixedSize = this.secondFixedSize;
			this.secondFixedSize = tempFixedSize;
			float tempSplitSize = this.firstSplitSize;
			this.firstSplitSize = this.secondSplitSize;
			this.secondSplitSize = tempSplitSize;
			applySplitDistance(firstFixedSize, secondFixedSize, firstSplitSize, secondSplitSize);
			IBillFormPanel temp = secondPanel;
			secondPanel = firstPanel;
			firstPanel = temp;
			splitPanel.setFirstComponent(this.firstPanel);
			splitPanel.setSecondComponent(this.secondPanel);
		}
	}

	public void swapPanel(int panelID1, int panelID2) {
	}

	public void fireDividerPressed() {
		panelListener.setActivePanel(this, false);
	}

	public void prepareSplit() {
	}

	/**
	 * Resets the grid to one row and one column, each with size 1.0.
	 */
	public final void resetLayoutInfo() {
		double[] rowHeights = { 1.0 };
		double[] columnWidths = { 1.0 };
		this.setLayoutInfo(rowHeights, columnWidths);
	}

	public void redraw() {
		reset2();
	}

	public void fireSplitRightClick(Component split, int x, int y) {
	}

	public void setRelationMetaObject(Object object) {
		this.relationMetaObject = object;
	}

	public Object getRelationMetaObject() {
		return this.relationMetaObject;
	}

	public Rectangle ensureVisible(IBillFormControl bfc) {
		return null;
	}

	public void setBackgroundColor(Color color) {
	}

	public void setBackGradient(Color c) {
	}

	public void setGradientDirection(EnumDirectionStyle dir) {
	}

	public PaneStyle getTitleBar() {
		return this.titleBar;
	}

	public void setTitleBar(PaneStyle titleBar) {
		this.titleBar = titleBar;
	}

	public void applyUI() {
	}

	public Color getBorderColor() {
		return null;
	}

	public int getBorderThickness() {
		return 0;
	}

	public String getPadding() {
		return null;
	}

	public void setBorderStyle(Color borderColor, int thickness) {
	}

	public void setPadding(int top, int right, int down, int left) {
		this.paddingTop = top;
		this.paddingRight = right;
		this.paddingBottom = down;
		this.paddingLeft = left;
	}

	public void setTitleFont(Font font) {
	}

	public Font getTitleFont() {
		return null;
	}

	public void release() {
	}

	public boolean isContainer() {
		return true;
	}

	public void clearEditorComponent() {
	}

	public void clearRef() {
		this.splitPanel = null;
		this.firstPanel = null;
		this.secondPanel = null;
	}

	public IBillFormControl cloneControl() {
		return null;
	}

	public void correctFocus() {
	}

	public void detach() {
	}

	public void endEdit(boolean refresh, boolean retainFocus, Object object) {
	}

	public void ensureHeavy() {

	}

	public void ensureLite() {

	}

	public void flushSetting() {

	}

	public int getBottom() {
		return top + rowSpan - 1;
	}

	public IBillFormControl getBuddyControl() {
		return null;
	}

	public String getCaption() {
		return null;
	}

	public String getDataCaption() {
		return null;
	}

	public int getColumnSpan() {
		return columnSpan;
	}

	public Font getControlFont() {
		return null;
	}

	public int getControlHorizontalAlignment() {
		return 0;
	}

	public int getControlVerticalAlignment() {
		return 0;
	}

	public String getFieldCaption() {
		return null;
	}

	public String getKey() {
		return null;
	}

	public int getLeft() {
		return left;
	}

	public IBillFormControl getNextControl() {
		return null;
	}

	public int getOverlapIndex() {
		return -1;
	}

	public Object getRelationMetaField() {
		return null;
	}

	public JComponent getRendererComponent(int row, int column, int height, int width) {
		return null;
	}

	public int getRight() {
		return left + columnSpan - 1;
	}

	public int getRowSpan() {
		return rowSpan;
	}

	public int getTop() {
		return top;
	}

	public IUnitType getType() {
		return null;
	}

	public boolean isBuddyControl() {
		return false;
	}

	public boolean isEnable() {
		return false;
	}

	public boolean isExtSelected() {
		return (stateFlags & 2) != 0;
	}

	public boolean isExtVisible() {
		return (extFlags & 4) != 0;
	}

	public boolean isGrid() {
		return false;
	}

	public boolean isTreeGrid() {
		return false;
	}

	public boolean isInplaceEnable() {
		return false;
	}

	public boolean isLabel() {
		return false;
	}

	public boolean isLiteComponent() {
		if (App.canPaint()) {
			return false;
		}
		return true;
	}

	public boolean isSelected() {
		return (stateFlags & 1) != 0;
	}

	public IInplaceComponent newEditorComponent(boolean initializeIt) {
		return null;
	}

	public void rebuild() {

	}

	/**
	 * Lays the rows and columns out again after the model changed (LiteGridPanel.refresh sizes
	 * rowValues and the other arrays to the new counts, as its first layout does).
	 */
	public final void updateLayout() {
		rebuild();
		refresh();
	}

	/**
	 * These aliases, from relayout to resetLayout, call only rebuild; unlike updateLayout they
	 * never call refresh.
	 */
	public final void relayout() {
		rebuild();
	}

	public final void rebuildLayout() {
		rebuild();
	}

	public final void relayoutGrid() {
		rebuild();
	}

	public final void refreshLayout() {
		rebuild();
	}

	public final void refreshModel() {
		rebuild();
	}

	public final void layoutPanel() {
		rebuild();
	}

	public final void resetLayout() {
		rebuild();
	}

	/**
	 * These aliases, from refreshView to refreshState, all lead to reset2 through redraw.
	 */
	public final void refreshView() {
		redraw();
	}

	public final void refreshPanel() {
		redraw();
	}

	public final void repaintPanel() {
		redraw();
	}

	public final void requestRepaint() {
		redraw();
	}

	public final void refreshDisplay() {
		redraw();
	}

	public final void refreshControls() {
		redraw();
	}

	public final void redrawAll() {
		redraw();
	}

	public final void updateView() {
		redraw();
	}

	public final void refreshState() {
		redraw();
	}

	public void recall() {

	}

	public void reset() {

	}

	public void setColumnSpan(int wdt) {
		this.columnSpan = wdt;
	}

	public void setEnable(boolean en) {

	}

	public void setEditorEnable(boolean en) {

	}

	public void setExtSelected(boolean selected) {
		if (selected) {
			stateFlags |= 2;
		} else {
			stateFlags &= ~2;
		}
	}

	public void setExtVisible(boolean shown) {
		if (shown) {
			this.extFlags |= 4;
		} else {
			this.extFlags &= ~4;
		}
	}

	public void setFieldCaption(String value) {

	}

	public void setInitFocusMark(boolean mark) {

	}

	public void setKey(String key) {

	}

	public void setLeft(int left) {
		this.left = left;
	}

	public void setNextControl(IBillFormControl next) {

	}

	public void setOverlapIndex(int index) {

	}

	public void setPosition(int top, int left, int rowSpan, int columnSpan) {
		this.top = top;
		this.left = left;
		this.rowSpan = rowSpan;
		this.columnSpan = columnSpan;
	}

	public void setRelationMetaField(Object metaField) {

	}

	public void setRowSpan(int hgt) {
		this.rowSpan = hgt;
	}

	/**
	 * Sets or clears bit 1 and mirrors the value into the ext bit 2; setExtSelected alone changes
	 * only bit 2.
	 */
	public void setSelected(boolean value) {
		if (value) {
			stateFlags |= 1;
		} else {
			stateFlags &= ~1;
		}
		setExtSelected(value);
	}

	public void setTop(int top) {
		this.top = top;
	}

	public boolean isPanel() {
		return true;
	}

	public String getVisibleWhen() {
		return this.visibleWhen;
	}

	public void setVisibleWhen(String visExpr) {
		this.visibleWhen = visExpr;
	}

	public IBillFormPanel getOwnerPanel() {
		return this.ownerPanel;
	}

	public void setOwnerPanel(IBillFormPanel panel) {
		this.ownerPanel = panel;
	}

	public IInplaceComponent getInplaceComponent() {
		return null;
	}

	/**
	 * When unsplit, returns the first grid in the model's iteration order. When split, searches
	 * depth-first: the first child, then the second, and this panel's own model is not searched.
	 * Both children must exist in that case.
	 */
	public IBillFormControl findFirstGrid() {
		IBillFormControl ret = null;
		if (!this.isSplitted()) {
			for (IBillFormControl control : this.model) {
				if (control.isGrid()) {
					ret = control;
					break;
				}
			}
		} else {
			ret = firstPanel.findFirstGrid();
			if (ret == null) {
				ret = secondPanel.findFirstGrid();
			}
		}
		return ret;
	}

	public int getTabOrder() {
		return -1;
	}

	public void setEditorCaption(String caption) {

	}
	
	/**
	 * The outer div carries the panel name, and the class is added only when forPreview is false.
	 * Positions are computed on demand when either array is missing.
	 */
	public String toHTML(IBillViewer billViewer, boolean forPreview) {
		StringBuilder ret = new StringBuilder();
		ret.append("<div yigoid=\"").append(panelName).append("\" ");
		if (!forPreview) {
			String css = "html_panel_" + panelName;
			ret.append(" class=\"").append(css).append("\" ");
		}
		ret.append(">");
		if (model.rowPositions == null || model.columnPositions == null) {
			model.computePositions();
		}
		// Each child's markup is placed inside an extra div named after that child.
		if (this.isSplitted()) {
			ret.append("<div yigoid=\"").append(this.first().getPanelName()).append("\" ");
			if (!forPreview) {
				String css = "html_panel_" + this.first().getPanelName();
				ret.append(" class=\"").append(css).append("\" ");
			}
			ret.append(">");
			ret.append(firstPanel.toHTML(billViewer, forPreview));
			ret.append("</div>");
			
			ret.append("<div yigoid=\"").append(this.second().getPanelName()).append("\" ");
			if (!forPreview) {
				String css = "html_panel_" + this.second().getPanelName();
				ret.append(" class=\"").append(css).append("\" ");
			}
			ret.append(">");
			ret.append(secondPanel.toHTML(billViewer, forPreview));
			ret.append("</div>");
		} else {
			// Controls are emitted in the order getControlsByLocation returns them, each in its
			// own div; invisible controls are skipped, and the html_unit_ class uses the control
			// key.
			LinkedList<IBillFormControl> controls = new LinkedList<>();
			this.getControlsByLocation(controls, false, false);
			for(IBillFormControl control : controls) {
				if (!control.isVisible()) {
					continue;
				}
				ret.append("<div");
				if (!forPreview) {
					ret.append(" class=\"html_unit_").append(control.getKey()).append("\" ");
				}
				ret.append(">");
				ret.append(control.toHTML(billViewer, forPreview));
				ret.append("</div>");
			}
		}
		ret.append("</div>");
		return ret.toString();
	}

	/**
	 * Rows whose height is -2 get a measured height. For each such row, the first control whose
	 * top is that row is used. A ControlGrid2 gives its grid's total height and any other control
	 * gives 0, and 20 is then added. Example: a grid measuring 180 makes the row 200. The -2
	 * marker is overwritten, and reset2 runs whenever the model and its row array exist. The
	 * result is true if any row was measured.
	 */
	public boolean doBrowserLayout() {
		int rowIndex = 0;
		// keeps the last measured height for rows without a control
		int newHeight = 0;
		boolean modified = false;
		if (this.model != null && model.rowHeights != null) {
			for (double rheight : model.rowHeights) {
				if (rheight == -2) {
					for (IBillFormControl control : model) {
						if (control.getTop() == rowIndex) {
							int height = 0;
							if (control instanceof ControlGrid2) {
								ControlGrid2 cg = (ControlGrid2) control;
								Dimension size = cg.getGrid().getTotalSize();
								height = size.height;
							}
							newHeight = height;
							break;
						}
					}
					modified = true;
					model.rowHeights[rowIndex] = newHeight + 20;
					model.dirty = false;
				}
				rowIndex++;
			}
			this.reset2();
		}
		return modified;
	}

	public IBillFormControl getEditingControl() {
		return null;
	}

	public boolean isFocusable() {
		return false;
	}

	public boolean isVisible() {
		return this.visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setEnabled(boolean enabled) {
		
	}

	
	public String getDefaultKey() {
		return "";
	}

	public void onPreferredSizeChanged(Dimension preferredSize) {
	}

	/**
	 * When split, the two preferred sizes are added along the split axis with 5 pixels for the
	 * divider, and the larger size is taken across it. Example: a horizontal split of 300x200 and
	 * 400x250 gives 705x250. Otherwise the size comes from getPreferredSize2.
	 */
	public Dimension getPreferredSize() {
		Dimension fd = null;
		Dimension sd = null;
		if (isSplitted()) {
			fd = firstPanel.getPreferredSize();
			sd = secondPanel.getPreferredSize();
			int sw = 5;
			if (splitPanel.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
				int w = fd.width + sw + sd.width;
				int h = Math.max(fd.height, sd.height);
				return new Dimension(w, h);
			} else {
				int w = Math.max(fd.width, sd.width);
				int h = fd.height + sw + sd.height;
				return new Dimension(w, h);
			}
		}
		return getPreferredSize2();
	}
	
	public void setBorder(Border border) {
		
	}

	/**
	 * When split, both children must exist; activation goes to them and not to this panel's own
	 * model.
	 */
	public void activate() {
		if (this.isSplitted()) {
			firstPanel.activate();
			secondPanel.activate();
		}else {
			for (IBillFormControl ctrl : this.model) {
				ctrl.activate();
			}
		}
	}
}
