/*
 * Lays out bill-form controls on a grid of rows and columns held in a BillFormLitePaneModel, and
 * maps between pixel positions and cells using the model's row and column values plus the
 * originX/originY offset. Hit testing, tooltips, marker drawing and add/remove all read control
 * positions from the model, and several controls may share one top-left cell, with the extVisible
 * flag deciding which of them shows in design mode. Design mode versus user mode comes from the
 * IControlSite, and only design mode registers controls with the IControlMgr. Many methods are
 * empty hooks or fixed defaults that subclasses override, and the pane is its own drag-and-drop
 * Transferable once initFlavors has run.
 */
package com.vellelia.myerp.billform.lite;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.intf.IControlMgr;
import com.vellelia.myerp.billform.intf.IControlSite;
import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IPanelListener;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.RubberTool;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;

import unnamed.OverlapControlComparator;
import unnamed.CellInsets;
import unnamed.HeaderCell;
import unnamed.ControlPositionComparator;

public class BillFormLitePane
	implements Transferable {
	
	public int indexAt(Point point) {
		return -1;
	}
	
	public IPanelListener getPanelListener() {
		return panelListener;
	}

	public IControlMgr getControlMgr() {
		return controlMgr;
	}

	public IControlSite getControlSite() {
		return controlSite;
	}

	public final IBillFormPanel getBillFormPanel() {
		return billFormPanel;
	}
	
	/**
	 * Returns the manager's current control only when this pane owns it, so callers can tell a
	 * current control held by another panel from one held here.
	 */
	public final IBillFormControl findCurrentControl(IControlMgr controlMgr) {
		IBillFormControl currentControl = controlMgr.getCurrentControl();
		if(currentControl != null && currentControl.getOwnerPanel() != this) {
			currentControl = null;
		}
		return currentControl;
	}
	
	public final IBillFormControl findCurrentFunctionControl(IControlMgr controlMgr) {
		IBillFormControl currentFunctionControl = controlMgr.getCurrentFunctionControl();
		if(currentFunctionControl != null && currentFunctionControl.getOwnerPanel() != this) {
			currentFunctionControl = null;
		}
		return currentFunctionControl;
	}
	
	/**
	 * Design mode goes by extVisible, which add and remove switch so only one control per shared
	 * cell shows; user mode goes by the control's own visibility.
	 */
	protected final boolean isControlVisible(IBillFormControl control) {
		return (controlSite.isUserMode()?control.isVisible():control.isExtVisible());
	}
	
	public void paint(Graphics graphics) {
	}

	/**
	 * Gives -1 when the control's top row starts less than one cellHeight from the top of the
	 * grid, which is the same test getControlY uses to decide where the marker cell goes.
	 */
	public final int compareTopTo(IBillFormControl control) {
		int y = model.getRowValue(control.getTop());
		int marks = y - cellHeight;
		if(marks < 0)
		    return -1;

		return 1;
	}

	protected final int toScreenX(int x) {
		return x + originX;
	}

	protected final int toScreenY(int y) {
		return y + originY;
	}
	
	/**
	 * Screen x of a control's overlap marker cell, shifted one cellWidth per overlap index past
	 * the first; with column value 40, index 3 and cellWidth 20 the marker starts at 80 plus
	 * originX.
	 */
	public final int getControlX(IBillFormControl control) {
		int x = model.getColumnValue(control.getLeft());
		return x + (control.getOverlapIndex() - 1) * cellWidth + originX;
	}
	
	/**
	 * Puts the marker cell one cellHeight above the control's top row; if that would be negative,
	 * it goes to the bottom of the top row instead. For example, row value 10, cellHeight 20 and
	 * row height 24 give 10 + 24 = 34, plus originY.
	 */
	public final int getControlY(IBillFormControl control) {
		int y = model.getRowValue(control.getTop());
		int marks = y - cellHeight;
		if(marks < 0) {
			marks = model.getRowValue(control.getTop()) + model.rowMarks[control.getTop()];
		}
		return marks + originY;
	}
	
	/**
	 * Fills the control's bounds in model coordinates, without originX/originY, unlike hitTest
	 * which adds them.
	 */
	public final void fillBounds(IBillFormControl control, Rectangle bounds) {
		bounds.setBounds(model.getColumnValue(control.getLeft()), model.getRowValue(control.getTop()), model.getColumnMarkSum(control.getLeft(), control.getColumnSpan()), model.getRowMarkSum(control.getTop(), control.getRowSpan()));
	}
	
	/**
	 * Removes the origin offset first, because the model's row lookup works in model coordinates.
	 */
	public final int yToRow(int y, boolean paintContainer) {
		y -= originY;
		return model.findRowIndex(y, paintContainer);
	}
	
	public final int xToColumn(int x, boolean paintContainer) {
		x -= originX;
		return model.findColumnIndex(x, paintContainer);
	}
	
	public final IBillFormControl findControlAt(int x, int y, Rectangle rect, boolean overlay) {
		return hitTest(x, y, rect, overlay, true);
	}
	
	/**
	 * The first control that passes wins, so the sort order sets priority: z-order when overlay is
	 * set, position order otherwise. The bounds tests are strict, so a point exactly on a border
	 * hits nothing. In select mode, labels cannot be picked in user mode.
	 */
	private IBillFormControl hitTest(int x, int y, Rectangle rect, boolean overlay, boolean selectMode) {
		IBillFormControl result = null;
		LinkedList<IBillFormControl> controls = new LinkedList<IBillFormControl>();
		if(overlay) {
			collectControls(controls, false, false, zOrderComparator);
		}
		else {
			collectVisibleControls(controls, false, false);
		}
		// Each control's pixel box is rebuilt from the model on every call, so the result matches
		// the current row and column sizes.
		for(IBillFormControl control : controls) {
			if(selectMode && control.isLabel() && controlSite.isUserMode()) {
				continue;
			}
			
			int ctrlX = model.getColumnValue(control.getLeft());
			int ctrlY = model.getRowValue(control.getTop());
			int ctrlWidth = model.getColumnMarkSum(control.getLeft(), control.getColumnSpan());
			int ctrlHeight = model.getRowMarkSum(control.getTop(), control.getRowSpan());
			
			ctrlX += originX;
			ctrlY += originY;
			
			// panels are hit-tested with a 5 pixel margin around their bounds
			if(control.isPanel()) {
				ctrlX -= 5;
				ctrlY -= 5;
				ctrlWidth += 10;
				ctrlHeight += 10;
			}
			
			// A hit also needs the control to be visible for the current mode, so a control hidden
			// behind another in the same cell falls through to the next one.
			if(ctrlX < x && ctrlX + ctrlWidth > x && ctrlY < y && ctrlY + ctrlHeight > y && isControlVisible(control)) {
				if(rect != null) {
					rect.setBounds(ctrlX, ctrlY, ctrlWidth, ctrlHeight);
				}
				result = control;
				break;
			}
			else if(overlay && control.getOverlapIndex() > 0 && control.isExtSelected()) {
				// an overlapped control can also be picked by its marker cell
				int ctrlX2 = getControlX(control);
				int ctrlY2 = getControlY(control);
				// The marker box is one cell in size, but rect still receives the control's full
				// bounds.
				if(ctrlX2 < x && ctrlX2 + cellWidth > x && ctrlY2 < y && ctrlY2 + cellHeight > y) {
					if(rect != null) {
						rect.setBounds(ctrlX, ctrlY, ctrlWidth, ctrlHeight);
					}
					result = control;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Clears the extSelected flag on every control in the model, then hides and collects each one
	 * whose top-left cell matches the given control's. A null control searches cell (-1, -1). The
	 * count returned includes anything already in the result.
	 */
	public final int collectOverlapping(IBillFormControl control, LinkedList<IBillFormControl> result, boolean selected, boolean forFindControlAt) {
		int top = -1; 
		int left = -1;
		if(control != null)
		{
			top = control.getTop();
			left = control.getLeft();
		}
		for(IBillFormControl c : model) {
			if(c != null) {
				c.setExtSelected(false);
				if(c.getTop() == top && c.getLeft() == left) {
					c.setExtVisible(false);
					result.add(c);
				}
			}
		}
		return result.size();
	}
	
	/**
	 * Classifies a point given in model coordinates: type 0 is near a row edge, 1 is near a column
	 * edge, 2 is inside a cell, and -1 is none. An edge counts when the point lies within 1 pixel
	 * of it. Unmatched fields are reset to -1 so a reused result carries no old state.
	 */
	public final HeaderCell findHeaderCell(int x, int y, HeaderCell result) {
		HeaderCell hc = result;
		if(hc == null) {
			hc = new HeaderCell();
		}
		hc.type = -1;
		hc.rowEdge = -1;
		hc.columnEdge = -1;
		hc.row = -1;
		hc.column = -1;

		int rowCount = model.getRowCount();
		// Rows are scanned from last to first, and the loop stops at the first edge match.
		for(int i = rowCount - 1; i >= 0; i--) 
		{
			int y1 = model.getRowValue(i);
			int y2 = y1 + model.rowMarks[i];
			if(y2 < y) {
				if(y - y2 <= 1) {
					hc.rowEdge = i;
					hc.type = 0;
					break;
				}
			}
			else if(y1 < y) {
				// With a row spanning 60..80, y = 70 sets row 3 and type 2; y = 79 is within 1
				// pixel of the bottom, so rowEdge becomes 3 and type 0.
				if(y2 > y) {
					hc.row = i;
					hc.type = 2;
				}
				if(y2 - y <= 1) {
					hc.rowEdge = i;
					hc.type = 0;
					break;
				}
				else if(y - y1 <= 1) {
					if(i > 1) {
						hc.rowEdge = i - 1;
						hc.type = 0;
					}
					break;
				}
			}
			else {
				if(y2 - y <= 1) {
					hc.rowEdge = i;
					hc.type = 0;
					break;
				}
			}
		}

		// The column scan runs after the row scan, so a column edge overrides a row result with
		// type 1, while inside-a-cell sets type 2 only if the row scan found nothing.
		int columnCount = model.getColumnCount();
		for(int i = columnCount - 1; i >= 0; i--) 
		{
			int x1 = model.getColumnValue(i);
			int x2 = x1 + model.columnMarks[i];
			if(x2 < x) {
				if(x - x2 <= 1) {
					hc.columnEdge = i;
					hc.type = 1;
					break;
				}
			}
			else if(x1 < x) {
				if(x2 > x) {
					hc.column = i;
					if(hc.type == -1){
						hc.type = 2;
					}
				}
				if(x2 - x <= 1) {
					hc.columnEdge = i;
					hc.type = 1;
					break;
				}
				else if(x - x1 <= 1) {
					if(i > 1) {
						hc.columnEdge = i - 1;
						hc.type = 1;
					}
					break;
				}
			}
			else {
				if(x2 - x <= 1) {
					hc.columnEdge = i;
					hc.type = 1;
					break;
				}
			}
		}
		return hc;
	}
	
	public int getContentWidth() {
		return 0;
	}

	public int getContentHeight() {
		return 0;
	}

	public void refresh() {
	}

	protected void adjustSize(Dimension dimension) {
	}

	/**
	 * Sizes come from the sum of all column widths and row heights, then the adjustSize hook may
	 * change them. The same Dimension object is returned on every call, so each call overwrites
	 * what the last caller received.
	 */
	public final Dimension getPreferredSize2() {
		preferredSize.setSize(model.getColumnsSum(), model.getRowsSum());
		adjustSize(preferredSize);
		return preferredSize;
	}

	public final Dimension getMinimumSize() {
		minimumSize.setSize(model.getColumnsSum(), model.getRowsSum());
		adjustSize(minimumSize);
		return minimumSize;
	}

	public final Dimension getMaximumSize() {
		maximumSize.setSize(model.getColumnsSum(), model.getRowsSum());
		adjustSize(maximumSize);
		return maximumSize;
	}

	public BillFormLitePaneModel getModel() {
		return model;
	}

	/**
	 * Stores the new row heights and column widths, then initArrays derives the model's per-row
	 * and per-column arrays from them. Call this before any lookup that relies on the new layout.
	 */
	public void setLayoutInfo(double heights[], double widths[]) {
		model.dirty = false;
		model.rowHeights = heights;
		model.columnWidths = widths;
		model.initArrays();
	}
	
	/**
	 * Clamps the position and span to the grid before moving; with 10 rows, newTop 12 and rowSpan
	 * 3 become top 9 and span 1.
	 */
	public final void moveControl2(int newTop, int newLeft, int rowSpan, int columnSpan, IBillFormControl control) {
		int rowCount = model.getRowCount();
		int columnCount = model.getColumnCount();
		if(newTop < 0) {
			newTop = 0;
		}
		
		if(newLeft < 0) {
			newLeft = 0;
		}
		
		if(newTop >= rowCount) {
			newTop = rowCount - 1;
		}
		
		if(newLeft >= columnCount) {
			newLeft = columnCount - 1;
		}

		if(newTop + rowSpan > rowCount) {
			rowSpan = rowCount - newTop;
		}
		
		if(newLeft + columnSpan > columnCount) {
			columnSpan = columnCount - newLeft;
		}
		
		control.setPosition(newTop, newLeft, rowSpan, columnSpan);
	}
	
	protected void prepareControl(IBillFormControl ctrlLite) {
	}
	
	protected void beforeRemove(IBillFormControl ctrlLite) {
	}

	/**
	 * Clamps the position and span the same way as moveControl2, adds the control to the model,
	 * and runs the prepareControl hook only for controls that are not lite components.
	 */
	public void addControl(int newTop, int newLeft, int rowSpan, int columnSpan, IBillFormControl control) {
		int rowCount = model.getRowCount();
		int columnCount = model.getColumnCount();
		if(newTop < 0) {
			newTop = 0;
		}
		
		if(newLeft < 0) {
			newLeft = 0;
		}
		
		if(newTop >= rowCount) {
			newTop = rowCount - 1;
		}
		
		if(newLeft >= columnCount) {
			newLeft = columnCount - 1;
		}

		if(newTop + rowSpan > rowCount) {
			rowSpan = rowCount - newTop;
		}
		
		if(newLeft + columnSpan > columnCount) {
			columnSpan = columnCount - newLeft;
		}
		
		control.setPosition(newTop, newLeft, rowSpan, columnSpan);
		model.addControl(control);
		if(!control.isLiteComponent()) {
			prepareControl(control);
		}
		
		// Registration with the manager happens only in design mode and only when a manager
		// exists. Grids are keyed by grid index, other non-panel controls by key, and panels are
		// not registered.
		if(!controlSite.isUserMode() && controlMgr != null) {
			if(control.isGrid()) {
				ControlGrid2 cg = (ControlGrid2) control;
				controlMgr.addGrid(cg.getGridIndex(), cg);
			}
			else if(!control.isPanel()) {
				controlMgr.addControl(control.getKey(), control);
			}
		}
		// among controls in the same cell only the new one stays visible
		int left = newLeft, top = newTop;
		LinkedList<IBillFormControl> overlap = new LinkedList<IBillFormControl>();
		// The new control is already in the model here, so this loop hides it too; the
		// setExtVisible(true) after the loop must stay last so it is the one left showing.
		collectVisibleControls(overlap, false, false);
		for(IBillFormControl c : overlap) {
			int l = c.getLeft();
			int t = c.getTop();
			if(l == left && t == top) {
				c.setExtVisible(false);
			}
		}
		control.setExtVisible(true);
	}
	
	/**
	 * The beforeRemove hook runs while the control still has its owner panel, before the owner is
	 * cleared and the control leaves the model.
	 */
	public final void removeControl(IBillFormControl ctrlLite) {
		if(!ctrlLite.isLiteComponent()) {
			beforeRemove(ctrlLite);
		}
		ctrlLite.setOwnerPanel(null);
		model.removeControl(ctrlLite);
		// Unregisters from the manager only in design mode, mirroring addControl. Unlike
		// addControl, a panel also goes through removeControl by key here.
		if(!controlSite.isUserMode() && controlMgr != null) {
			if(ctrlLite.isGrid()) {
				ControlGrid2 cg = (ControlGrid2) ctrlLite;
				controlMgr.removeGrid(cg.getGridIndex());
			}
			else {
				controlMgr.removeControl(ctrlLite.getKey());
			}
		}
		// reveal the first remaining control in the same cell
		int top = ctrlLite.getTop();
		int left = ctrlLite.getLeft();
		LinkedList<IBillFormControl> overlap = new LinkedList<IBillFormControl>();
		// Because the control is already gone from the model, the first remaining control in
		// position order at the same cell is the one made visible.
		collectVisibleControls(overlap, false, false);
		for(IBillFormControl c : overlap) {
			int l = c.getLeft();
			int t = c.getTop();
			if(l == left && t == top) {
				c.setExtVisible(true);
				break;
			}
		}
	}
	
	public int getRowCount() {
		return model.getRowCount();
	}

	public int getColumnCount() {
		return model.getColumnCount();
	}
	
	public IHostComponent getHostComponent() {
		return null;
	}
	
	protected void installComponent(JComponent topComp) {
	}
	
	protected void uninstallComponent(JComponent topComp) {
	}
	
	public void reset2() {
	}
	
	public IHostComponent createHostComponent(IBillFormControl control, java.awt.Rectangle bounds, boolean showHint, boolean zoomIn, Object arg) {
		return null;
	}

	public void activate2() {
	}

	public void onMouseDown(java.awt.event.MouseEvent evt) {
	}

	public boolean allowDrag(java.awt.event.MouseEvent evt) {
		return true;
	}

	public void onMouseUp(java.awt.event.MouseEvent evt) {
	}

	/**
	 * Hit-tests in overlay mode with select mode off, so labels and overlap markers can show
	 * tooltips too, and the hit bounds are kept in hoverRect.
	 */
	public final String getTooltipText(java.awt.event.MouseEvent evt) {
		Point pt = evt.getPoint();
		Rectangle rect = hoverRect;
		IBillFormControl control = hitTest(pt.x, pt.y, rect, true, false);
		String s = null;
		if(control != null) {
			if(control.isLiteComponent()) {
				ControlUnit cu = (ControlUnit) control;
				// In user mode, a validation error comes first, then an empty string when tooltips
				// are disabled, then the data caption. A custom tooltip either replaces this text
				// or is added on a new line, depending on the flag it sets.
				if(controlSite.isUserMode()) {
					String error = cu.getError();
					if(error != null) {
						s = error;
					}
					else {
						if(cu.isTooltipDisabled()) {
							s = "";
						}
						else {
							s = cu.getDataCaption();
						}
					}
					RefParameter<Boolean> overrider = new RefParameter<Boolean>(false);
					String custTooltip = cu.getCustomTooltip(overrider);
					if(custTooltip != null && !custTooltip.isEmpty()) {
						if(overrider.refValue) {
							s = custTooltip;
						}
						else {
							s = s + "\n" + custTooltip;
						}
					}
				}
				else {
					// In design mode the text gives the panel name, the 1-based column and row,
					// and each span, followed by the pixel sizes of the cells it covers.
					if(control.isBuddyControl()) {
						s = control.getCaption() + " [\u9762\u677f:" + billFormPanel.getPanelName()
							+ ",\u6240\u5728\u5217:" + (control.getLeft() + 1)
							+ ",\u6240\u5728\u884c:" + (control.getTop() + 1)
							+ ",\u5bbd\u5ea6:" + control.getColumnSpan() + describeColumnSpan(control.getLeft(), control.getColumnSpan())
							+ ",\u9ad8\u5ea6" + control.getRowSpan() + describeRowSpan(control.getTop(), control.getRowSpan())
							+ "]";
					}
					else {
						s = control.getFieldCaption() + " [\u9762\u677f:" + billFormPanel.getPanelName()
							+ ",\u6240\u5728\u5217:" + (control.getLeft() + 1)
							+ ",\u6240\u5728\u884c:" + (control.getTop() + 1)
							+ ",\u5bbd\u5ea6:" + control.getColumnSpan() + describeColumnSpan(control.getLeft(), control.getColumnSpan())
							+ ",\u9ad8\u5ea6" + control.getRowSpan() + describeRowSpan(control.getTop(), control.getRowSpan())
							+ "]";
						RefParameter<Boolean> overrider = new RefParameter<Boolean>(false);
						String custTooltip = cu.getCustomTooltip(overrider);
						if(custTooltip != null && !custTooltip.isEmpty()) {
							s = s + "\n" + custTooltip;
						}
					}
				}
			}
		}
		else {
			// Over an empty area in design mode, the tooltip describes the single cell under the
			// pointer; outside the grid it stays null.
			if(!controlSite.isUserMode()) {
				int left = xToColumn(pt.x, false);
				int top = yToRow(pt.y, false);
				if(top >= 0 && left >= 0) {
					s = " [\u9762\u677f:" + billFormPanel.getPanelName()
						+ ",\u6240\u5728\u5217:" + (left + 1) + describeColumnSpan(left, 1)
						+ ",\u6240\u5728\u884c:" + (top + 1) + describeRowSpan(top, 1)
						+ "]";
				}
			}
		}
		return s;
	}
	
	/**
	 * Joins the heights of the spanned rows with '+' inside parentheses; rows of 20 and 24 give
	 * "(20+24)", and a zero span gives an empty string.
	 */
	private String describeRowSpan(int top, int rowSpan) {
		String s = "";
		for(int i = 0; i < rowSpan; i++) {
			s += "+" + model.rowMarks[top + i];
		}
		if(s.length() > 0) {
			s = "(" + s.substring(1) +  ")";
		}
		return s;
	}
	
	private String describeColumnSpan(int left, int columnSpan) {
		String s = "";
		for(int i = 0; i < columnSpan; i++) {
			s += "+" + model.columnMarks[left + i];
		}
		if(s.length() > 0) {
			s = "(" + s.substring(1) +  ")";
		}
		return s;
	}

	/**
	 * Until this runs, flavors is null, so getTransferDataFlavors returns null. A failure is only
	 * logged.
	 */
	public final void initFlavors() {
		try {
			flavors = new DataFlavor[] {new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType)};
		} catch (ClassNotFoundException e) {
			DebugUtil.error(e);
		}
	}
	
	/**
	 * Every flavor yields the pane itself, since the drag carries this object within the same JVM.
	 */
	public Object getTransferData(DataFlavor flavor) {
		return this;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return true;
	}
	
	public final int collectVisibleControls(LinkedList<IBillFormControl> result, boolean linkedOnly, boolean partialList) {
		return collectControls(result, linkedOnly, partialList, positionComparator);
	}

	/**
	 * Appends to the result without clearing it, and returns only the number added. partialList
	 * keeps focusable controls only, linkedOnly keeps controls visible only, and a null comparator
	 * falls back to position order.
	 */
	private int collectControls(LinkedList<IBillFormControl> result, boolean linkedOnly, boolean partialList, Comparator<IBillFormControl> comparator) {
		LinkedList<IBillFormControl> list = new LinkedList<IBillFormControl>();
		for(IBillFormControl control : model) {
			if(!partialList || control.isFocusable()) {
				if(!linkedOnly || control.isVisible()) {
					list.add(control);
				}
			}
		}
		if(comparator == null) {
			comparator = positionComparator;
		}
		Collections.sort(list, comparator);
		result.addAll(list);
		return list.size();
	}
	
	/**
	 * Returns the first selected control in position order, skipping buddy controls.
	 */
	public final IBillFormControl getSelectedControl() {
		LinkedList<IBillFormControl> controls = new LinkedList<IBillFormControl>();
		collectControls(controls, false, false, null);
		for(IBillFormControl control : controls) {
			if(control.isSelected() && !control.isBuddyControl())
				return control;
		}
		return null;
	}
	
	public final boolean isDropAllowed() {
		boolean allow = false;
		return allow;
	}
	
	public final void setDropRow(int row) {
		this.dropRow = row;
	}

	public final void setDropColumn(int column) {
		this.dropColumn = column;
	}
	
	/**
	 * Draws a horizontal line across the whole content width at the top of the row; the previous
	 * graphics color is restored afterwards.
	 */
	public final void drawRowMarker(Graphics g, Color color, int row) {
		int left = 0;
		int right = getContentWidth();
		int y = model.getRowValue(row);
		Color save = g.getColor();
		g.setColor(Color.blue);
		RubberTool.drawSolidRubberLine(g, false, color, -1, -1, -1, -1, left, y, right, y, 1);
		g.setColor(save);
	}
	
	public final void drawColumnMarker(Graphics g, Color color, int column) {
		int y1 = 0;
		int y2 = getContentHeight();
		int x = model.getColumnValue(column);
		Color save = g.getColor();
		g.setColor(Color.blue);
		RubberTool.drawSolidRubberLine(g, false, color, -1, -1, -1, -1, x, y1, x, y2, 1);
		g.setColor(save);
	}
	
	/**
	 * Outlines the single drop cell with a 2-pixel stroke, then fills it inset by one pixel on
	 * each side. The original stroke and color are restored so later painting is not affected.
	 */
	public final void drawDropTarget(Graphics g, Color color, int top, int left) {
		int x = model.getColumnValue(left);
		int w = model.getColumnMarkSum(left, 1);
		int y = model.getRowValue(top);
		int h = model.getRowMarkSum(top, 1);
		Color save = g.getColor();
		g.setColor(Color.blue);
		Graphics2D graphics2D = (Graphics2D) g;
		Stroke stroke = graphics2D.getStroke();
		graphics2D.setStroke(new BasicStroke(2.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f, new float[] {16.0f, 0.0f}, 0.0f));
		RubberTool.drawSolidRubberRectangle(g, false, color, -1, -1, -1, -1, x, y, w, h);
		graphics2D.setColor(rubberFillColor);
		RubberTool.fillSolidRubberRectangle(g, false, color, -1, -1, -1, -1, x + 1, y + 1, w - 2, h - 2);
		graphics2D.setStroke(stroke);
		g.setColor(save);
	}

	public void onFocusGained() {
	}

	public JComponent toComponent() {
		return null;
	}

	public void onFocusLost() {
	}

	public void onBlur() {
	}

	public void clear() {
	}

	public void initialize() {
	}

	public ActionMap getActionMap() {
		return null;
	}

	public InputMap getInputMap() {
		return null;
	}

	public void setPaintingEnabled(boolean enabled) {
	}

	public Graphics getGraphicsContext() {
		return null;
	}

	public Color getBackgroundColor() {
		return null;
	}
	
	/**
	 * Starts with an empty model; its layout arrays come later through setLayoutInfo.
	 */
	public BillFormLitePane(IControlSite controlSite, IControlMgr controlMgr) {
		model = new BillFormLitePaneModel(null, null);
		this.controlSite = controlSite;
		this.controlMgr = controlMgr;
	}

	public final void setBillFormPanel(IBillFormPanel billFormPanel) {
		this.billFormPanel = billFormPanel;
	}
	
	public final void setPanelListener(IPanelListener panelListener) {
		this.panelListener = panelListener;
	}
	
	/**
	 * The grid model shared by every coordinate, hit-test and add/remove method.
	 */
	protected BillFormLitePaneModel model = null;
	protected IBillFormPanel billFormPanel = null;
	protected IPanelListener panelListener = null;
	protected IControlSite controlSite = null;
	protected IControlMgr controlMgr = null;
	protected CellInsets controls = new CellInsets();
	/**
	 * Offset added to model coordinates to get screen coordinates, and subtracted on the way back.
	 */
	protected int originX = 0;
	protected int originY = 0;
	protected int spacingX = 0;
	protected int spacingY = 0;
	/**
	 * Static size of an overlap marker cell, shared by every pane.
	 */
	public static int cellWidth = 20;
	public static int cellHeight = 20;
	protected static Color highlightColor = new Color(0, 127, 192, 20);
	/**
	 * Reused by getTooltipText to receive the bounds of the hovered control.
	 */
	private Rectangle hoverRect = new Rectangle(-1, -1);
	protected boolean autoHide = false;
	private Dimension preferredSize = new java.awt.Dimension(0, 0);
	private Dimension minimumSize = new java.awt.Dimension(0, 0);
	private Dimension maximumSize = new java.awt.Dimension(0, 0);
	private DataFlavor[] flavors = null;
	/**
	 * Default sort order for control lists; hitTest uses the z-order comparator below only in
	 * overlay mode.
	 */
	private static final ControlPositionComparator positionComparator = new ControlPositionComparator();
	private static final OverlapControlComparator zOrderComparator = new OverlapControlComparator();
	private boolean dirty = false;
	/**
	 * Drop target cell as set by setDropRow and setDropColumn, or -1 when none is set.
	 */
	protected int dropRow = -1;
	protected int dropColumn = -1;
	private static final Color rubberFillColor = new Color(0xDE, 0xE8, 0xED);
	protected int gap = 0;

}
