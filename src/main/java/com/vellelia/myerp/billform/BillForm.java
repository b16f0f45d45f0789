/*
 * Acts as a facade over a form built from keyed head controls and indexed grids, with every lookup
 * resolved through an ElementContainer and the layout held by a PanelContainer. Most public
 * methods resolve a control, grid or table model by key or grid index and then delegate to it.
 * BillForm itself keeps a shared error registry of head, grid-cell and global errors, and shifts
 * or drops grid-cell errors whenever rows are inserted, removed or truncated so that they stay on
 * the same data. It also hands out unused panel, tab, field and grid names, and forwards panel and
 * layout events to an optional IBillFormOptListener. A constructor flag selects user mode, which
 * enables focus handling, or design mode, which installs a drop target and tracks the active
 * panel's wrapper.
 */
package com.vellelia.myerp.billform;

import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormColumn2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.CellSpan2;
import com.vellelia.myerp.billform.grid2.IGridEmbeddable;
import com.vellelia.myerp.billform.grid2.JBillFormGrid;
import com.vellelia.myerp.billform.intf.BillFormUnitListener;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormErrorInfo;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.intf.IControlSite;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IPanelListener;
import com.vellelia.myerp.billform.intf.IUnitCheckListComboBox;
import com.vellelia.myerp.billform.intf.IUnitCombobox;
import com.vellelia.myerp.billform.intf.IUnitDict;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.intf.IUnitTypeProgressBar;
import com.vellelia.myerp.billform.lite.BillFormLitePane;
import com.vellelia.myerp.billform.lite.BillFormLitePaneModel;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.billform.panel.BillFormTabPanel;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.dev.ui.IGridColumnVisibleChangedListener;
import com.vellelia.myerp.dev.ui.IGridFieldErrorInfoChangedListener;
import com.vellelia.myerp.dev.ui.IHeadFieldErrorInfoChangedListener;
import com.vellelia.myerp.dev.ui.IHeadFieldVisibleChangedListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.apache.commons.lang.StringUtils;

import unnamed.ItemRegistry;
import unnamed.CellErrorInfo;
import unnamed.BillFormListenerDelegate;
import unnamed.BillFormListenerChain;
import unnamed.FormDropTargetListener;
import unnamed.BillFormPanelWrapper;
import unnamed.BillFormFocusPolicy;
import unnamed.BillFormErrorRegistry;
import unnamed.BillFormErrorInfo;
import unnamed.ClipboardUtil;
import unnamed.ValueMap;

public class BillForm implements IControlSite, IPanelListener, ClipboardOwner
{
	/**
	 * Panel most recently reported through setActivePanel; changing it triggers
	 * onActivePanelChanged and the opt listener.
	 */
	private IBillFormPanel activePanel = null;

	private PanelContainer panelContainer = null;

	/**
	 * Holds every control and grid of the form and the current-control and tab-order state;
	 * created before panelContainer because the panel container is built on top of it.
	 */
	private ElementContainer elementContainer = null;

	/**
	 * Created only when the form is in user mode at construction, so focus methods such as
	 * initFocus, downToLastFocus, restoreFocus and setHeadFocus need a user-mode form.
	 */
	private BillFormFocusPolicy focusController = null;

	/**
	 * Dispatches form events to a single head listener, set by setBillFormListener, and to a list
	 * of extra listeners, appended by addBillFormListener.
	 */
	public BillFormListenerChain listenerHub = new BillFormListenerChain();

	private BillFormListenerDelegate internalListener = null;

	/**
	 * Starts at -1 and is only stored and returned here; its meaning is left to whoever reads it.
	 */
	public int maxSceneWidth = -1;

	public int maxSceneHeight = -1;
	
	/**
	 * When true, getListTabOrderControl orders controls by their tab order instead of by their
	 * position in the layout.
	 */
	private boolean enableTabOrder = false;

	/**
	 * Marks the tab-order list in the element container as stale so that it is rebuilt when next
	 * needed.
	 */
	public void setNeedReCalcTabOrder(boolean needReCalcTabOrder)
	{
		elementContainer.setNeedReCalcTabOrder(needReCalcTabOrder);
	}

	public boolean getNeedReCalcTabOrder()
	{
		return elementContainer.getNeedReCalcTabOrder();
	}

	/**
	 * Chooses between the explicit tab order and the layout-position order according to
	 * enableTabOrder, which setEnableTabOrder can switch at any time.
	 */
	public LinkedList getListTabOrderControl()
	{
		if (enableTabOrder)
		{
			return elementContainer.getListTabOrderControlByTabOrder();
		}
		else
		{
			return elementContainer.getListTabOrderControlByLocation();
		}
	}

	/**
	 * True makes the form behave at run time; false puts it in design mode, where drag and drop
	 * and panel selection are tracked.
	 */
	private boolean userMode = true;

	/**
	 * Head-error listeners, created on first registration; duplicates are skipped, so each
	 * listener is notified once per change.
	 */
	private List headErrorListeners;

	private List gridErrorListeners;

	/**
	 * Central error store: head errors keyed by control key, grid errors nested as grid index to
	 * rows to column, global errors keyed by error key, plus a flat list of every registered
	 * error.
	 */
	private BillFormErrorRegistry errorInfo = new BillFormErrorRegistry();

	private List headVisibleListeners;

	private List gridColumnVisibleListeners;

	private boolean deleted = false;

	/**
	 * Created lazily by addTabShortCut; stays null until the first shortcut is added, so
	 * getTabShortCut can return null.
	 */
	private LinkedList tabShortCuts = null;

	/**
	 * Case-insensitive name set shared by panels and tabs, so generated "P" and "TAB" names never
	 * collide with any registered panel or tab key.
	 */
	private HashMapKeyIgnoreCase panelAndTabNames = null;

	/**
	 * Case-insensitive set of field names, kept apart from panel and tab names.
	 */
	private HashMapKeyIgnoreCase fieldNames = null;

	private HashSet cachedKeys = null;

	private IBillFormOptListener optListener = null;

	/**
	 * Only stored and reported through isInSilenceMode; other code decides what silence means.
	 */
	private boolean silenceMode = false;

	protected boolean enabled = true;

	/**
	 * beforeInit runs before the containers exist, so an override cannot reach elementContainer,
	 * panelContainer or the focus policy.
	 */
	public BillForm(boolean userMode)
	{
		this.userMode = userMode;
		beforeInit();
		initContainers();
	}

	public BillForm()
	{
		this(true);
	}

	public void setBillFormListener(BillFormListener listener)
	{
		listenerHub.head = listener;
	}

	public void addBillFormListener(BillFormListener listener)
	{
		listenerHub.listeners.add(listener);
	}

	public BillFormUnitListener getInternalBillFormListener()
	{
		return internalListener;
	}

	public void setMaxSceneWidth(int maxSceneWidth)
	{
		this.maxSceneWidth = maxSceneWidth;
	}

	public int getMaxSceneWidth()
	{
		return maxSceneWidth;
	}

	public void setMaxSceneHeight(int maxSceneHeight)
	{
		this.maxSceneHeight = maxSceneHeight;
	}

	public int getMaxSceneHeight()
	{
		return maxSceneHeight;
	}

	public void setEnableTabOrder(boolean enableTabOrder)
	{
		this.enableTabOrder = enableTabOrder;
	}

	protected void beforeInit()
	{
	}

	/**
	 * Builds containers in dependency order: the element container first, then the panel container
	 * that receives it and this form as site and listener, then mode-specific helpers.
	 */
	protected final void initContainers()
	{
		elementContainer = new ElementContainer(this);
		panelContainer = new PanelContainer(this, elementContainer, this, this, true);
		// Reads the mode through isUserMode, so a subclass override of that method decides which
		// helpers are created.
		boolean userMode = isUserMode();
		if (userMode)
		{
			focusController = new BillFormFocusPolicy(this);
		}
		// The listener delegate is created in both modes and is exposed through
		// getInternalBillFormListener.
		internalListener = new BillFormListenerDelegate(this, (byte) 0);
		if (!userMode)
		{
			// The drop-target helper is created for its side effect on this form; no reference to
			// it is kept.
			new FormDropTargetListener(this);
		}
	}

	public void createMainPanel()
	{
		panelContainer.createMainPanel();
	}

	/**
	 * Changes only the flag; helpers created by initContainers for the earlier mode stay as they
	 * are.
	 */
	public void setUserMode(boolean userMode)
	{
		this.userMode = userMode;
	}

	@Override
	public boolean isUserMode()
	{
		return userMode;
	}

	public PanelContainer getPanelContainer()
	{
		return panelContainer;
	}

	public ElementContainer getElementContainer()
	{
		return elementContainer;
	}

	protected void onActivePanelChanged()
	{
	}

	@Override
	public void setActivePanel(IBillFormPanel panel, boolean isJustUnfocus)
	{
		if (activePanel != panel)
		{
			activePanel = panel;
			// In design mode a panel whose owner has panel type 0 and is not split becomes the
			// current control through its wrapper panel, which keeps selection in step with the
			// active panel.
			if (!isUserMode())
			{
				if (panel != null)
				{
					IBillFormPanel owner = panel.getOwnerPanel();
					if (owner != null && owner.getPanelType() == 0 && !owner.isSplitted())
					{
						elementContainer.setCurrentControl(panel.getWrapperPanel());
					}
				}
			}
			onActivePanelChanged();
			// The opt listener is told of the change along with isJustUnfocus, even when panel is
			// null.
			if (optListener != null)
			{
				optListener.firePanelActivated(panel, isJustUnfocus);
			}
		}
	}

	@Override
	public IBillFormPanel getActivePanel()
	{
		return activePanel;
	}

	protected void onClear()
	{
	}

	/**
	 * onClear runs first while the panels and controls still exist; the main panel is recreated
	 * only on request, and resetIDs then lets generated names restart from 1.
	 */
	public void clear(boolean createMainPanel)
	{
		onClear();
		panelContainer.panelMap.clear();
		panelContainer.mainPanel = null;
		elementContainer.clear();
		if (createMainPanel)
		{
			panelContainer.createMainPanel();
		}
		resetIDs();
	}
	
	/**
	 * Fills the caller's list through the main panel and returns the list size, which includes any
	 * entries the list already held; with no main panel nothing is added.
	 */
	public int getControlsByLocation(LinkedList listControl, boolean ignoreHidden, boolean ignoreGrid)
	{
		IBillFormPanel mainPanel = panelContainer.getMainPanel();
		if (mainPanel != null)
		{
			mainPanel.getControlsByLocation(listControl, ignoreHidden, ignoreGrid);
		}
		return listControl.size();
	}

	@Override
	public void fireTabItemChanged(String panelKey, String tabItemKey)
	{
		// Switching tabs changes which controls can be reached, so the tab order is flagged for
		// rebuilding before listeners are told.
		elementContainer.setNeedReCalcTabOrder(true);
		if (listenerHub != null)
		{
			listenerHub.fireTabItemChanged(panelKey, tabItemKey);
		}
	}

	@Override
	public void fireSplitPanelChanged()
	{
		elementContainer.setNeedReCalcTabOrder(true);
	}

	/**
	 * Returns null for an unknown key; a known key must map to a ControlUnit, since the result is
	 * cast without a check.
	 */
	public ControlUnit getControl(String key)
	{
		IBillFormControl control = elementContainer.getControl(key);
		if (control != null)
		{
			return (ControlUnit) control;
		}
		return null;
	}

	/**
	 * Grids are addressed by index in the element container and returned as ControlGrid2, or null
	 * if no grid has that index.
	 */
	public ControlGrid2 getGridControl(int gridIndex)
	{
		IBillFormControl control = elementContainer.getGrid(gridIndex);
		if (control != null)
		{
			return (ControlGrid2) control;
		}
		return null;
	}

	public BillFormTableModel2 getGridModel(int gridIndex)
	{
		ControlGrid2 control = getGridControl(gridIndex);
		if (control != null)
		{
			return control.getModel();
		}
		return null;
	}

	public BillFormGrid2 getGrid(int gridIndex)
	{
		ControlGrid2 control = getGridControl(gridIndex);
		if (control != null)
		{
			return control.getGrid();
		}
		return null;
	}

	/**
	 * Returns the same grid object as getGrid for the same index.
	 */
	public BillFormGrid2 getTreeGrid(int gridIndex)
	{
		ControlGrid2 control = getGridControl(gridIndex);
		if (control != null)
		{
			return control.getGrid();
		}
		return null;
	}

	public JBillFormGrid getInternalGrid(int gridIndex)
	{
		BillFormGrid2 control = getGrid(gridIndex);
		if (control != null)
		{
			return control.getInnerGrid();
		}
		return null;
	}

	public void setValue(String ctlKey, Object value) throws Throwable
	{
		this.setValue(ctlKey, value, null, null);
	}

	/**
	 * Sets the value through the control's setData, passing the caller's reference parameters
	 * through; an unknown key is silently ignored.
	 */
	public void setValue(String ctlKey, Object value, RefParameter errorInfo, RefParameter header) throws Throwable
	{
		ControlUnit control = getControl(ctlKey);
		if (control != null)
		{
			control.setData(value, null, false, errorInfo, header, null);
		}
	}

	/**
	 * Unlike setValue, uses setDataImmedi and then refreshes the control at once.
	 */
	public void setValueImmedi(String ctlKey, Object value)
	{
		ControlUnit control = getControl(ctlKey);
		if (control != null)
		{
			control.setDataImmedi(value, null, false);
			control.refreshUI();
		}
	}

	public Object getValue(String ctlKey)
	{
		ControlUnit control = getControl(ctlKey);
		if (control != null)
		{
			return control.getData();
		}
		return null;

	}

	public Object getCustomValue(String ctlKey)
	{
		ControlUnit control = getControl(ctlKey);
		if (control != null)
		{
			return control.getCustomData();
		}
		return null;

	}

	public void setCellValue(int gridIndex, int row, int column, Object value) throws Throwable
	{
		this.setCellValue(gridIndex, row, column, value, null, null);
	}

	/**
	 * Writes straight into the table model and redraws the grid; dict and errorInfo are not passed
	 * on.
	 */
	public void setCellValue(int gridIndex, int row, int column, Object value, RefParameter dict, RefParameter errorInfo)
	{
		ControlGrid2 control = getGridControl(gridIndex);
		if (control != null)
		{
			control.getModel().setValueAt(value, row, column);
			control.getGridComponent().redraw();
		}

	}

	public Object getCellValue(int gridIndex, int row, int column)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		if (grid != null)
		{
			return grid.getCellValue(row, column);
		}
		return null;
	}

	public Object getCellCustomValue(int gridIndex, int row, int column)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		if (grid != null)
		{
			return grid.getCellCustomValue(row, column);
		}
		return null;
	}

	/**
	 * ensureHeavy runs before the refresh so that the control is fully built before it is drawn.
	 */
	public void drawHeadImmediately(String ctlKey)
	{
		ControlUnit control = getControl(ctlKey);
		if (control != null)
		{
			control.ensureHeavy();
			control.refreshUI();
		}
	}

	public void drawGridImmediately(int gridIndex)
	{
		ControlGrid2 control = getGridControl(gridIndex);
		if (control != null)
		{
			control.refreshUI();
		}
	}

	public BillFormCell2[][] getSelectedCells(int gridIndex)
	{
		ControlGrid2 control = getGridControl(gridIndex);
		if (control != null)
		{
			return control.getGrid().getSelectedCells();
		}
		return null;
	}

	public BillFormRow2[] getSelectedRows(int gridIndex)
	{
		ControlGrid2 control = getGridControl(gridIndex);
		if (control != null)
		{
			return control.getGrid().getSelectedRows2();
		}
		return null;
	}

	public boolean isColumnCmbInited(int gridIndex, int columnIndex)
	{
		BillFormTableModel2 model = getGridModel(gridIndex);
		if (model == null)
		{
			return false;
		}

		return model.isColumnCmbInited(columnIndex);
	}

	public boolean isCmbInited(int gridIndex, int rowIndex, int columnIndex, boolean itemKeyIsCaption)
	{
		BillFormTableModel2 model = getGridModel(gridIndex);
		if (model == null)
		{
			return false;
		}

		return model.isCmbInited(rowIndex, columnIndex, itemKeyIsCaption);
	}

	public void setColumnCmbInited(int gridIndex, int columnIndex, boolean inited)
	{
		BillFormTableModel2 model = getGridModel(gridIndex);
		if (model != null)
		{
			model.setColumnCmbInited(columnIndex, inited);
		}
	}

	public void setCmbInited(int gridIndex, int rowIndex, int columnIndex, boolean inited, boolean itemKeyIsCaption)
	{
		BillFormTableModel2 model = getGridModel(gridIndex);
		if (model != null)
		{
			model.setCmbInited(rowIndex, columnIndex, inited, itemKeyIsCaption);
		}
	}

	public void clearColumnCmb(int gridIndex, int columnIndex)
	{
		BillFormTableModel2 model = getGridModel(gridIndex);
		if (model != null)
		{
			model.clearColumnCmb(columnIndex);
		}
	}

	public void clearCmb(int gridIndex, int rowIndex, int columnIndex)
	{
		BillFormTableModel2 model = getGridModel(gridIndex);
		if (model != null)
		{
			model.clearCmb(rowIndex, columnIndex);
		}
	}

	/**
	 * Clears the drop-down items and marks them uninitialised for type value 5, handled as
	 * IUnitCombobox, and type value 20, handled as IUnitCheckListComboBox; every other type keeps
	 * its items, but the control's data is always reset to null.
	 */
	public void clearCmb(String key) throws Throwable
	{
		ControlUnit control = getControl(key);
		if (control != null)
		{
			IUnitType unitType = control.getType();
			if (unitType != null)
			{
				int ctrlType = unitType.getTypeEnumValue();
				if (ctrlType == 5)
				{
					IUnitCombobox type = (IUnitCombobox) unitType;
					type.removeAllItems();
					type.setDropItemsInited(false);
				}
				else if (ctrlType == 20)
				{
					IUnitCheckListComboBox type = (IUnitCheckListComboBox) unitType;
					type.removeAllItems();
					type.setDropItemsInited(false);
				}
			}
			control.setData(null, null, false, null);
		}
	}

	/**
	 * Touches only the initialised flag of the two drop-down types, leaving the items as they are.
	 */
	public void setCmbInited(String key, boolean inited)
	{
		ControlUnit control = getControl(key);
		if (control != null)
		{
			IUnitType unitType = control.getType();
			if (unitType != null)
			{
				int ctrlType = unitType.getTypeEnumValue();
				if (ctrlType == 5)
				{
					IUnitCombobox type = (IUnitCombobox) unitType;
					type.setDropItemsInited(inited);
				}
				else if (ctrlType == 20)
				{
					IUnitCheckListComboBox type = (IUnitCheckListComboBox) unitType;
					type.setDropItemsInited(inited);
				}
			}
		}
	}

	/**
	 * The evaluate argument is not passed to the model; only value and caption reach the column's
	 * item list.
	 */
	public void appendColumnCmbItem(int gridIndex, int columnIndex, String value, String caption, IExpEvaluate evaluate)
	{
		BillFormTableModel2 model = getGridModel(gridIndex);
		if (model != null)
		{
			model.appendColumnCmbItem(columnIndex, value, caption);
		}
	}

	public void appendCmbItem(int gridIndex, int rowIndex, int columnIndex, String value, String caption, IExpEvaluate evaluate, boolean itemKeyIsCaption)
	{
		BillFormTableModel2 model = getGridModel(gridIndex);
		if (model != null)
		{
			model.appendCmbItem(rowIndex, columnIndex, value, caption, itemKeyIsCaption);
		}
	}

	/**
	 * Adds an item only to the two drop-down types 5 and 20; other control types ignore the call,
	 * as does itemKeyIsCaption.
	 */
	public void appendCmbItem(String key, String value, String caption, boolean itemKeyIsCaption)
	{
		ControlUnit control = getControl(key);
		if (control != null)
		{
			IUnitType unitType = control.getType();
			if (unitType != null)
			{
				int ctrlType = unitType.getTypeEnumValue();
				if (ctrlType == 5)
				{
					IUnitCombobox type = (IUnitCombobox) unitType;
					type.addItem(value, caption);
				}
				else if (ctrlType == 20)
				{
					IUnitCheckListComboBox type = (IUnitCheckListComboBox) unitType;
					type.addItem(value, caption);
				}
			}
		}
	}

	public void addHeadFieldErrorInfoChangedListener(IHeadFieldErrorInfoChangedListener listener)
	{
		if (headErrorListeners == null)
		{
			headErrorListeners = new ArrayList();
		}
		if (!headErrorListeners.contains(listener))
		{
			headErrorListeners.add(listener);
		}
	}

	/**
	 * Notifies listeners in the order they registered; a null errorInfo means the head error was
	 * cleared.
	 */
	private void fireHeadErrorInfoChanged(String key, String errorInfo)
	{
		if (headErrorListeners != null)
		{
			Iterator itor = headErrorListeners.iterator();
			while (itor.hasNext())
			{
				IHeadFieldErrorInfoChangedListener listener = (IHeadFieldErrorInfoChangedListener) itor.next();
				listener.headFieldErrorInfoChanged(key, errorInfo);
			}
		}
	}

	public void addGridFieldErrorInfoChangedListener(IGridFieldErrorInfoChangedListener listener)
	{
		if (gridErrorListeners == null)
		{
			gridErrorListeners = new ArrayList();
		}
		if (!gridErrorListeners.contains(listener))
		{
			gridErrorListeners.add(listener);
		}
	}

	private void fireGridErrorInfoChanged(int gridIndex, int rowIndex, int columnIndex, String errorInfo)
	{
		if (gridErrorListeners != null)
		{
			Iterator itor = gridErrorListeners.iterator();
			while (itor.hasNext())
			{
				IGridFieldErrorInfoChangedListener listener = (IGridFieldErrorInfoChangedListener) itor.next();
				listener.gridFieldErrorInfoChanged(gridIndex, rowIndex, columnIndex, errorInfo);
			}
		}
	}

	public BillFormErrorRegistry getErrorInfo()
	{
		return errorInfo;
	}

	public void addHeadErrorInformation(String key, String error, int errorType)
	{
		addHeadErrorInformation(key, error, false, errorType);
	}

	/**
	 * Updates the control's error text, internal flag and error type, registers the control under
	 * its key, and notifies listeners only when the text differs from before, with null-safe
	 * comparison.
	 */
	public void addHeadErrorInformation(String key, String error, boolean ingoreError, int errorType)
	{
		ControlUnit control = getControl(key);
		if (control != null)
		{
			String oldText = control.getToolErr();
			control.setError(error);
			control.setInternalError(ingoreError);
			control.setErrorType(errorType);
			errorInfo.addError(key, control);
			if (!StringUtils.equals(oldText, error))
			{
				fireHeadErrorInfoChanged(key, error);
			}
		}
	}

	public void addGridErrorInformation(int gridIndex, int rowIndex, int columnIndex, String error, int errorType)
	{
		addGridErrorInformation(gridIndex, rowIndex, columnIndex, error, false, errorType);
	}

	/**
	 * Lets the model build the cell's error object, then files it under
	 * rowMap[grid].rows[row].items[column], creating the grid and row levels on demand, and fires
	 * listeners only when the cell's error text changed.
	 */
	public void addGridErrorInformation(int gridIndex, int row, int column, String error, boolean ignoreError, int errorType)
	{
		BillFormTableModel2 model = getGridModel(gridIndex);
		if (model != null)
		{
			String oldText = model.getGridError(row, column);
			IBillFormErrorInfo errorInfo = model.getGridErrorInformation(row, column, error, ignoreError, errorType);
			if (errorInfo != null)
			{
				ValueMap gridErrors = (ValueMap) this.errorInfo.rowMap.get(gridIndex);
				if (gridErrors == null)
				{
					gridErrors = new ValueMap(gridIndex);
					this.errorInfo.rowMap.put(gridIndex, gridErrors);
				}
				// The new wrapper is built on each call, but it is stored and registered only when
				// the cell had no entry yet.
				CellErrorInfo cellError = new CellErrorInfo(true, gridIndex, row, errorInfo);
				ItemRegistry rowErrors = (ItemRegistry) gridErrors.rows.get(row);
				if (rowErrors == null)
				{
					rowErrors = new ItemRegistry();
					gridErrors.rows.put(row, rowErrors);
				}
				// an error already stored for the cell is kept
				boolean exists = rowErrors.items.containsKey(column);
				if (!exists)
				{
					rowErrors.items.put(column, cellError);
				}
				if (exists && !this.errorInfo.allErrors.contains(cellError))
				{
					System.out.println("error");
				}
				if (!exists)
				{
					this.errorInfo.registerError(cellError);
				}
			}
			if (!StringUtils.equals(oldText, error))
			{
				fireGridErrorInfoChanged(gridIndex, row, column, error);
			}
		}
	}

	/**
	 * Reads the old error text only if the key is registered, so listeners are notified with null
	 * only when an error was registered and had non-empty text.
	 */
	public void removeHeadErrorInformation(String key)
	{
		String oldText = null;
		CellErrorInfo info = errorInfo.getError(key);
		if (info != null)
		{
			ControlUnit control = getControl(key);
			if (control != null)
			{
				oldText = control.getToolErr();
			}
		}
		// The registered entry's removeError is called before it is dropped from both the key map
		// and the flat list.
		CellErrorInfo removed = (CellErrorInfo) errorInfo.errorsByKey.get(key);
		if (removed != null)
		{
			removed.errorInfo.removeError();
		}
		errorInfo.errorsByKey.remove(key);
		if (removed != null)
		{
			errorInfo.allErrors.remove(removed);
		}
		if (oldText != null && oldText.length() > 0)
		{
			fireHeadErrorInfoChanged(key, null);
		}
	}

	/**
	 * The model's cell error is removed and listeners notified first; the registry entry is then
	 * removed, and empty row and grid levels are pruned so that hasError stays accurate.
	 */
	public void removeGridErrorInformation(int gridIndex, int rowIndex, int columnIndex)
	{
		BillFormTableModel2 model = getGridModel(gridIndex);
		if (model != null)
		{
			String oldText = model.getGridError(rowIndex, columnIndex);
			model.removeGridErrorInformation(rowIndex, columnIndex);
			if (oldText != null && oldText.length() > 0)
			{
				fireGridErrorInfoChanged(gridIndex, rowIndex, columnIndex, null);
			}
		}
		ValueMap gridErrors = (ValueMap) errorInfo.rowMap.get(gridIndex);
		CellErrorInfo removed = null;
		if (gridErrors != null)
		{
			CellErrorInfo cellError = null;
			ItemRegistry rowErrors = (ItemRegistry) gridErrors.rows.get(rowIndex);
			if (rowErrors != null)
			{
				cellError = (CellErrorInfo) rowErrors.items.get(columnIndex);
				if (cellError != null)
				{
					cellError.errorInfo.removeError();
				}
				// The column and row keys are boxed explicitly so that remove deletes by key
				// rather than by position.
				rowErrors.items.remove(Integer.valueOf(columnIndex));
				if (rowErrors.items.isEmpty())
				{
					gridErrors.rows.remove(Integer.valueOf(rowIndex));
				}
			}
			removed = cellError;
			if (gridErrors.rows.isEmpty())
			{
				errorInfo.rowMap.remove(Integer.valueOf(gridIndex));
			}
		}
		if (removed != null && !errorInfo.allErrors.remove(removed))
		{
			System.out.println("error");
		}
	}

	/**
	 * Head and global entries each get removeError; grid rows are emptied through clearEntries
	 * with a null registry, and all four collections end up empty.
	 */
	public void removeAllErrInformation()
	{
		for (CellErrorInfo cellError : (Collection<CellErrorInfo>) errorInfo.errorsByKey.values())
		{
			cellError.errorInfo.removeError();
		}
		errorInfo.errorsByKey.clear();
		for (ValueMap gridErrors : (Collection<ValueMap>) errorInfo.rowMap.values())
		{
			for (ItemRegistry rowErrors : (Collection<ItemRegistry>) gridErrors.rows.values())
			{
				rowErrors.clearEntries(null);
			}
		}
		errorInfo.rowMap.clear();
		for (CellErrorInfo cellError : (Collection<CellErrorInfo>) errorInfo.errorIndex.values())
		{
			cellError.errorInfo.removeError();
		}
		errorInfo.errorIndex.clear();
		errorInfo.allErrors.clear();
	}

	/**
	 * Reports an error whenever any head, global or grid entry exists; a grid level holding no
	 * rows counts too, which is why removals prune empty levels.
	 */
	public boolean hasError()
	{
		if (!errorInfo.errorsByKey.isEmpty())
		{
			return true;
		}
		if (!errorInfo.errorIndex.isEmpty())
		{
			return true;
		}
		if (!errorInfo.rowMap.isEmpty())
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns the registry's own list, so callers see later changes and can change it themselves.
	 */
	public ArrayList getAllError()
	{
		return errorInfo.allErrors;
	}

	/**
	 * Always forwards to the main panel, which must exist; the registry keeps the first entry per
	 * key, so repeating a key updates the panel but not the registered error.
	 */
	public void addGlobalErrInformation(String errorKey, String errorInfo)
	{
		IBillFormPanel mainPanel = panelContainer.getMainPanel();
		mainPanel.addErrorInfo(errorKey, errorInfo);
		BillFormErrorInfo globalError = new BillFormErrorInfo(errorInfo);
		if (!this.errorInfo.errorIndex.containsKey(errorKey))
		{
			// A global error is stored with no grid, using -1 for the grid index and row.
			CellErrorInfo cellError = new CellErrorInfo(false, -1, -1, globalError);
			this.errorInfo.errorIndex.put(errorKey, cellError);
			this.errorInfo.allErrors.add(cellError);
		}
	}

	/**
	 * Removes the message from the main panel and then from the registry; an unknown key leaves
	 * the registry untouched.
	 */
	public void removeGlobalErrInformation(String errorKey)
	{
		IBillFormPanel mainPanel = panelContainer.getMainPanel();
		mainPanel.removeErrorInfo(errorKey);
		CellErrorInfo cellError = (CellErrorInfo) errorInfo.errorIndex.get(errorKey);
		errorInfo.errorIndex.remove(errorKey);
		if (cellError != null)
		{
			cellError.errorInfo.removeError();
			errorInfo.allErrors.remove(cellError);
		}
	}

	public void setHeadEnable(String key, boolean enable)
	{
		ControlUnit control = getControl(key);
		if (control != null)
		{
			control.setEnable(enable);
		}
	}

	public boolean getHeadEnable(String key)
	{
		ControlUnit control = getControl(key);
		if (control != null)
		{
			return control.isEnable();
		}
		return false;
	}

	/**
	 * Both setCellEnable and setCellEnabled call the same grid method.
	 */
	public void setCellEnable(int gridIndex, int row, int columnIndex, boolean cellEnabled)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		if (grid != null)
		{
			grid.setCellEnabled(row, columnIndex, cellEnabled);
		}
	}

	public void setCellEnabled(int gridIndex, int row, int columnIndex, boolean cellEnabled)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		if (grid != null)
		{
			grid.setCellEnabled(row, columnIndex, cellEnabled);
		}
	}

	public boolean getCellEnable(int gridIndex, int row, int columnIndex)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		if (grid != null)
		{
			return grid.getCellEnabled(row, columnIndex);
		}
		return false;
	}

	public boolean getCellEnabled(int gridIndex, int row, int columnIndex)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		if (grid != null)
		{
			return grid.getCellEnabled(row, columnIndex);
		}
		return false;
	}

	/**
	 * Asks the grid's model whether the cell is visible, and answers false when the grid index is
	 * unknown.
	 */
	public boolean getCellVisible(int gridIndex, int row, int columnIndex)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		if (grid != null)
		{
			return grid.getModel().isCellVisible(row, columnIndex);
		}
		return false;
	}

	public void setColumnEnable(int gridIndex, int columnIndex, boolean enable)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		if (grid != null)
		{
			grid.setColumnEnable(columnIndex, enable);
		}
	}

	public void setColumnEnabled(int gridIndex, int columnIndex, boolean enable)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		if (grid != null)
		{
			grid.setColumnEnable(columnIndex, enable);
		}
	}

	public boolean getColumnEnable(int gridIndex, int columnIndex)
	{
		BillFormTableModel2 model = getGridModel(gridIndex);
		if (model != null)
		{
			BillFormColumn2 column = model.getColumnByIndex(columnIndex);
			return column.resizable;
		}
		return false;
	}

	public boolean getColumnEnabled(int gridIndex, int columnIndex)
	{
		BillFormTableModel2 model = getGridModel(gridIndex);
		if (model != null)
		{
			BillFormColumn2 column = model.getColumnByIndex(columnIndex);
			return column.resizable;
		}
		return false;
	}

	public void setGridEnable(int gridIndex, boolean enable)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		if (grid != null)
		{
			grid.setEnabled(enable);
		}
	}

	public boolean isGridEnable(int gridIndex)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		if (grid != null)
		{
			return grid.isEnabled();
		}
		return false;
	}

	public void addUIFieldVisibleChangedListener(IHeadFieldVisibleChangedListener listener)
	{
		if (headVisibleListeners == null)
		{
			headVisibleListeners = new ArrayList();
		}
		if (!headVisibleListeners.contains(listener))
		{
			headVisibleListeners.add(listener);
		}
	}

	public void addGridColumnVisibleChangedListener(IGridColumnVisibleChangedListener listener)
	{
		if (gridColumnVisibleListeners == null)
		{
			gridColumnVisibleListeners = new ArrayList();
		}
		if (!gridColumnVisibleListeners.contains(listener))
		{
			gridColumnVisibleListeners.add(listener);
		}
	}

	/**
	 * Listeners hear of the change only when the visibility really flips; a call with the current
	 * state fires nothing.
	 */
	public void setHeadVisible(String key, boolean show)
	{
		ControlUnit control = getControl(key);
		if (control != null)
		{
			boolean oldVisible = control.isVisible();
			control.setVisible(show);
			if (oldVisible != show)
			{
				if (headVisibleListeners != null)
				{
					Iterator itor = headVisibleListeners.iterator();
					while (itor.hasNext())
					{
						IHeadFieldVisibleChangedListener listener = (IHeadFieldVisibleChangedListener) itor.next();
						listener.headFieldVisibleChanged(key, show);
					}
				}
			}
		}
	}

	public boolean getHeadVisible(String key)
	{
		ControlUnit control = getControl(key);
		if (control != null)
		{
			return control.isVisible();
		}
		return false;
	}

	/**
	 * notFireEvent is passed to the grid, which decides whether to raise its own event.
	 */
	public void setRowVisible(int gridIndex, int rowIndex, boolean visible, boolean notFireEvent)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		if (grid != null)
		{
			grid.setRowVisible(rowIndex, visible, notFireEvent);
		}
	}

	public boolean isRowVisible(int gridIndex, int rowIndex)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		if (grid != null)
		{
			return grid.isRowVisible(rowIndex);
		}
		return false;
	}

	public void setRowType(int gridIndex, int rowIndex, int rowType)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		if (grid != null)
		{
			grid.setRowType(rowIndex, rowType);
		}
	}

	public int getRowType(int gridIndex, int rowIndex)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		if (grid != null)
		{
			return grid.getRowType(rowIndex);
		}
		// -1 is returned when no grid has the given index.
		return -1;
	}

	/**
	 * The grid's own event follows notFireEvent, but the listeners registered here are notified
	 * whenever the visibility flips, whatever that flag says.
	 */
	public void setColumnVisible(int gridIndex, int columnIndex, boolean visible, boolean notFireEvent)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		if (grid != null)
		{
			boolean oldVisible = grid.isColumnVisible(columnIndex);
			grid.setColumnVisible(columnIndex, visible, notFireEvent);
			if (oldVisible != visible)
			{
				if (gridColumnVisibleListeners != null)
				{
					Iterator itor = gridColumnVisibleListeners.iterator();
					while (itor.hasNext())
					{
						IGridColumnVisibleChangedListener listener = (IGridColumnVisibleChangedListener) itor.next();
						listener.gridColumnVisibleChanged(gridIndex, columnIndex, visible);
					}
				}
			}
		}
	}

	public boolean getColumnVisible(int gridIndex, int columnIndex)
	{
		BillFormTableModel2 model = getGridModel(gridIndex);
		if (model != null)
		{
			BillFormColumn2 column = model.getColumnByIndex(columnIndex);
			return column.isVisible();
		}
		return false;
	}

	/**
	 * Requires an existing grid index, since the control is used without a null check; both the
	 * control and its inner grid get the new visibility.
	 */
	public void setGridVisible(int gridIndex, boolean visible)
	{
		ControlGrid2 control = getGridControl(gridIndex);
		control.setVisible(visible);
		BillFormGrid2 grid = control.getGrid();
		if (grid != null)
		{
			grid.setVisible(visible);
		}
	}

	/**
	 * Visible only if both the control and its inner grid report visible.
	 */
	public boolean isGridVisible(int gridIndex)
	{
		ControlGrid2 control = getGridControl(gridIndex);
		boolean visible = control.isVisible();
		if (!visible)
		{
			return false;
		}

		BillFormGrid2 grid = control.getGrid();
		if (grid != null)
		{
			return grid.isVisible();
		}
		return false;
	}

	public int getGridRowCount(int gridIndex)
	{
		BillFormTableModel2 model = getGridModel(gridIndex);
		return model.getRowCount();
	}

	/**
	 * After the grid is resized, row-error maps are rebuilt: for a new count of 4 with errors on
	 * rows 2 and 6, row 2 is kept and row 6's entries are cleared through the registry.
	 */
	public void setGridRowCount(int gridIndex, int rowCount)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		grid.setRowCount(rowCount);
		ValueMap gridErrors = (ValueMap) errorInfo.rowMap.get(gridIndex);
		if (gridErrors != null)
		{
			// errors of rows beyond the new row count are dropped
			HashMap oldRows = gridErrors.rows;
			gridErrors.rows = new HashMap();
			for (Map.Entry entry : (Set<Map.Entry>) oldRows.entrySet())
			{
				if (((Integer) entry.getKey()).intValue() >= rowCount)
				{
					((ItemRegistry) entry.getValue()).clearEntries(errorInfo);
				}
				else
				{
					gridErrors.rows.put(entry.getKey(), entry.getValue());
				}
			}
			// A grid left with no error rows is removed so that hasError no longer counts it.
			if (gridErrors.rows.isEmpty())
			{
				errorInfo.rowMap.remove(Integer.valueOf(gridIndex));
			}
		}
	}

	public void resetGridCache(int gridIndex)
	{
		BillFormTableModel2 model = getGridModel(gridIndex);
		model.resetCache();
	}

	public void setGridFixedRowCount(int gridIndex, int rowCount)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		grid.setFixedRowCount(rowCount);
	}

	public int getGridFreezeRowCount(int gridIndex)
	{
		BillFormTableModel2 model = getGridModel(gridIndex);
		return model.getFreezeTopRowCount();
	}

	public int getGridFixedRowCount(int gridIndex)
	{
		BillFormTableModel2 model = getGridModel(gridIndex);
		return model.getFixedRowCount();
	}

	public void setRowHeight(int gridIndex, int rowIndex, int height)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		grid.setRowHeight(rowIndex, height);
	}

	public int getGridColumnCount(int gridIndex)
	{
		BillFormTableModel2 model = getGridModel(gridIndex);
		return model.getColumnCount();
	}

	/**
	 * Keeps the current row count and changes only the column count.
	 */
	public void setGridColumnCount(int gridIndex, int columnCount)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		grid.setRowColumnCount(grid.getRowCount(), columnCount);
	}

	public void setGridRowColumnCount(int gridIndex, int rowCount, int columnCount)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		grid.setRowColumnCount(rowCount, columnCount);
	}

	public String getGridColumnName(int gridIndex, int columnIndex)
	{
		BillFormTableModel2 model = getGridModel(gridIndex);
		BillFormColumn2 column = model.getColumnByIndex(columnIndex);
		return column.header;
	}

	public String getGridColumnKey(int gridIndex, int columnIndex)
	{
		BillFormTableModel2 model = getGridModel(gridIndex);
		BillFormColumn2 column = model.getColumnByIndex(columnIndex);
		return column.getKey();
	}

	public void setCellType(int gridIndex, int row, int columnIndex, IUnitType type)
	{
		BillFormTableModel2 model = getGridModel(gridIndex);
		model.setCellInternalType(row, columnIndex, type);
	}

	public String getHeadExtendData(String ctlKey, String key)
	{
		ControlUnit control = getControl(ctlKey);
		return control.getExtendData(key);
	}

	public void setHeadExtendData(String ctlKey, String key, String value)
	{
		ControlUnit control = getControl(ctlKey);
		control.setExtendData(key, value);
	}

	/**
	 * After the grid inserts the row, rows at or after the returned index move down: with errors
	 * on rows 2 and 5 and a new row at 3, row 2 stays and row 5 becomes row 6, its entries updated
	 * through setAllState.
	 */
	public int insertRow(int gridIndex, int rowIndex, boolean redraw)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		int newRow = grid.insertRow(rowIndex, redraw);
		ValueMap gridErrors = (ValueMap) errorInfo.rowMap.get(gridIndex);
		// A rowIndex of -1 skips the shift, so existing error rows keep their indexes.
		if (gridErrors != null && rowIndex != -1)
		{
			// errors at or below the inserted row move down by one
			HashMap oldRows = gridErrors.rows;
			// A fresh map is filled instead of editing the old one in place, so moved keys cannot
			// overwrite rows that have not yet been visited.
			gridErrors.rows = new HashMap();
			for (Map.Entry entry : (Set<Map.Entry>) oldRows.entrySet())
			{
				ItemRegistry rowErrors = (ItemRegistry) entry.getValue();
				int errorRow = (Integer) entry.getKey();
				if (errorRow >= newRow)
				{
					gridErrors.rows.put(errorRow + 1, rowErrors);
					rowErrors.setAllState(errorRow + 1);
				}
				else
				{
					gridErrors.rows.put(entry.getKey(), entry.getValue());
				}
			}
		}
		return newRow;
	}

	/**
	 * The removed row's errors are cleared through the registry and later rows move up: with
	 * errors on rows 1, 3 and 5 and row 3 removed, row 1 stays, row 3 is gone and row 5 becomes 4.
	 */
	public void removeRow(int gridIndex, int row)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		grid.removeRow(row);
		ValueMap gridErrors = (ValueMap) errorInfo.rowMap.get(gridIndex);
		if (gridErrors != null)
		{
			ItemRegistry removed = (ItemRegistry) gridErrors.rows.get(row);
			if (removed != null)
			{
				removed.clearEntries(errorInfo);
				gridErrors.rows.remove(Integer.valueOf(row));
			}
			// errors below the removed row move up by one
			HashMap oldRows = gridErrors.rows;
			gridErrors.rows = new HashMap();
			for (Map.Entry entry : (Set<Map.Entry>) oldRows.entrySet())
			{
				ItemRegistry rowErrors = (ItemRegistry) entry.getValue();
				if (((Integer) entry.getKey()).intValue() > row)
				{
					int errorRow = (Integer) entry.getKey();
					gridErrors.rows.put(errorRow - 1, rowErrors);
					rowErrors.setAllState(errorRow - 1);
				}
				else
				{
					gridErrors.rows.put(entry.getKey(), entry.getValue());
				}
			}
			if (gridErrors.rows.isEmpty())
			{
				errorInfo.rowMap.remove(Integer.valueOf(gridIndex));
			}
		}
	}

	/**
	 * Returns the index of the element container's current grid, or -1 when no grid is current.
	 */
	public int getFocusGrid()
	{
		IBillFormControl control = elementContainer.getCurrentGrid();
		if (control != null)
		{
			ControlGrid2 grid = (ControlGrid2) control;
			return grid.getGridIndex();
		}
		return -1;
	}

	/**
	 * Acts on the grid with the given index, as reported by the element container.
	 */
	public void setFocusGrid(int gridIndex)
	{
		IBillFormControl control = elementContainer.getGrid(gridIndex);
		if (control != null)
		{
			ControlGrid2 grid = (ControlGrid2) control;
			// An unknown index does nothing; otherwise focus goes to the grid's focus component.
			grid.toFocusComponent().requestFocus();
		}
	}

	/**
	 * A negative index means the currently focused grid; if no grid is focused the result is -1.
	 */
	public int getFocusRow(int gridIndex)
	{
		if (gridIndex < 0)
		{
			gridIndex = getFocusGrid();
		}
		int rtn = -1;
		if (gridIndex >= 0)
		{
			BillFormGrid2 grid = getGrid(gridIndex);
			rtn = grid.getSelectedRow();
		}
		return rtn;
	}

	/**
	 * Resolves the grid as getFocusRow does, but returns the grid's internal focus column.
	 */
	public int getFocusCol(int gridIndex)
	{
		if (gridIndex < 0)
		{
			gridIndex = getFocusGrid();
		}
		int rtn = -1;
		if (gridIndex >= 0)
		{
			BillFormGrid2 grid = getGrid(gridIndex);
			rtn = grid.getInternalFocusColumn();
		}
		return rtn;
	}

	public boolean isFocusChanged(int gridIndex)
	{
		if (gridIndex < 0)
		{
			gridIndex = getFocusGrid();
		}

		BillFormGrid2 grid = getGrid(gridIndex);
		return grid.isFocusChanged();
	}

	/**
	 * Hides or shows the row with notFireEvent set to true, so the grid is asked not to raise its
	 * own event.
	 */
	public void setHideRow(int gridIndex, int rowIndex, boolean hide)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		grid.setRowVisible(rowIndex, !hide, true);
	}

	/**
	 * The grid method takes column before row, so the arguments are reordered here.
	 */
	public void mergeCells(int gridIndex, int row, int column, int rowCount, int columnCount)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		grid.mergeCell2(column, row, columnCount, rowCount);
	}

	public void updateSplitSize()
	{
		IBillFormPanel panel = panelContainer.getMainPanel();
		if (panel != null)
		{
			panel.updateSplitSize();
		}
	}

	public void endEdit()
	{
		endEdit(true, null);
	}

	/**
	 * Ends editing only in the current control; with no current control nothing happens.
	 */
	public void endEdit(boolean refreshUI, Object value)
	{
		IBillFormControl ctrl = elementContainer.getCurrentControl();
		if (ctrl != null)
		{
			ctrl.endEdit(refreshUI, false, value);
		}
	}

	public String getCurrentCtlKey()
	{
		IBillFormControl ctrl = elementContainer.getCurrentControl();
		if (ctrl != null)
		{
			return ctrl.getKey();
		}
		return null;

	}

	public void gridEndEdit(int gridIndex)
	{
		IBillFormControl ctrl = elementContainer.getGrid(gridIndex);
		if (ctrl != null)
		{
			ctrl.endEdit(true, false, null);
		}
	}

	public void reset()
	{
		elementContainer.reset();
	}

	public boolean existsHead(String itemKey)
	{
		return elementContainer.containts(itemKey);

	}

	public boolean exists(String itemKey)
	{
		return elementContainer.containts(itemKey);

	}

	/**
	 * Returns -1, boxed, when the key is unknown, otherwise the control type's enum value.
	 */
	public Integer getCtrlType(String itemKey)
	{
		ControlUnit ctrl = getControl(itemKey);
		if (ctrl != null)
		{
			return ctrl.getType().getTypeEnumValue();
		}
		return -1;

	}

	public void foldMainFirstPanel(boolean fold)
	{
		IBillFormPanel panel = panelContainer.getMainPanel();
		if (panel != null)
		{
			panel.foldFirstPanel(fold);
		}
	}

	public void foldFirstPanel(String key, boolean fold)
	{
		IBillFormPanel panel = panelContainer.getPanel(key);
		if (panel != null)
		{
			panel.foldFirstPanel(fold);
		}

	}

	public void foldSecondPanel(String key, boolean fold)
	{
		IBillFormPanel panel = panelContainer.getPanel(key);
		if (panel != null)
		{
			panel.foldSecondPanel(fold);
		}

	}

	public void setFocusRow(int gridIndex, int rowIndex, boolean scrollToItem)
	{
		JBillFormGrid grid = getInternalGrid(gridIndex);
		if (grid != null)
		{
			grid.setSelectedRow(rowIndex, scrollToItem);
		}
	}

	public void setFocusRow(int gridIndex, int rowIndex)
	{
		setFocusRow(gridIndex, rowIndex, true);
	}

	public void setColumnHAlignment(int gridIndex, int columnIndex, EnumAlignment align)
	{
		JBillFormGrid grid = getInternalGrid(gridIndex);
		if (grid != null)
		{
			grid.setColumnHAlignment(columnIndex, align);
		}
	}

	public ControlUnit getHeadCtrl(String itemKey)
	{
		return getControl(itemKey);
	}

	/**
	 * Requires the key's control type to be an IUnitDict; the same cast precondition holds for the
	 * other dictionary getters and setters below.
	 */
	public String getHeadDicFilter(String itemKey)
	{
		ControlUnit ctrl = getControl(itemKey);
		IUnitDict type = (IUnitDict) ctrl.getType();
		return type.getFilter();
	}

	public String getHeadDicWhereClause(String itemKey)
	{
		ControlUnit ctrl = getControl(itemKey);
		IUnitDict type = (IUnitDict) ctrl.getType();
		return type.getWhereClause();
	}

	public EnumItemMatchMask getHeadDicMask(String itemKey)
	{
		ControlUnit ctrl = getControl(itemKey);
		IUnitDict type = (IUnitDict) ctrl.getType();
		return type.getMask();
	}

	public String getCellDicFilter(int gridIndex, int row, int columnIndex)
	{
		BillFormTableModel2 model = getGridModel(gridIndex);
		IUnitDict type = (IUnitDict) model.getCellUnitType(row, columnIndex);
		return type.getFilter();
	}

	public String getCellDicWhereClause(int gridIndex, int row, int columnIndex)
	{
		BillFormTableModel2 model = getGridModel(gridIndex);
		IUnitDict type = (IUnitDict) model.getCellUnitType(row, columnIndex);
		return type.getWhereClause();
	}

	public EnumItemMatchMask getCellDicMask(int gridIndex, int row, int columnIndex)
	{
		BillFormTableModel2 model = getGridModel(gridIndex);
		IUnitDict type = (IUnitDict) model.getCellUnitType(row, columnIndex);
		return type.getMask();
	}

	public void setDeletedFlag(boolean value)
	{
		deleted = value;

	}

	public boolean isDeleted()
	{
		return deleted;
	}

	public void initFocus()
	{
		focusController.resetFocus();

	}

	/**
	 * Finds the focusable control reached backwards from the start of the tab-order list and asks
	 * for focus on the component that focusControl returns.
	 */
	public void downToLastFocus()
	{
		IBillFormControl focus = BillFormFocusPolicy.findPreviousFocusable(null, focusController.billForm.getListTabOrderControl());
		if (focus != null)
		{
			Component comp = focusController.focusControl(null, focus);
			comp.requestFocus();
		}
	}

	/**
	 * Refocuses the current control when it can still take focus; otherwise focus is reset through
	 * the focus policy.
	 */
	public void restoreFocus()
	{
		IBillFormControl currentControl = focusController.elementContainer.getCurrentControl();
		if (currentControl != null && currentControl.isFocusable())
		{
			Component comp = focusController.focusControl(null, currentControl);
			if (comp != null)
			{
				comp.requestFocus();
			}
		}
		else
		{
			focusController.resetFocus();
		}
	}

	/**
	 * Moves focus from the current control to the given head control and returns the focused
	 * component, or null when the key is unknown or no component was returned.
	 */
	public Component setHeadFocus(String headKey)
	{
		Component comp = null;
		ControlUnit ctrl = getControl(headKey);

		if (ctrl != null)
		{
			comp = focusController.focusControl(focusController.elementContainer.getCurrentControl(), ctrl);
			if (comp != null)
			{
				comp.requestFocus();
			}
		}
		return comp;
	}

	public CellSpan2 getSelectedCellSpan(int gridIndex)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		return grid.getSoleCellSpan();
	}

	public void setFocusCell(int gridIndex, int rowIndex, int columnIndex, boolean scrollToCell)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		grid.setFocusCell(rowIndex, columnIndex, scrollToCell);
	}

	public void setFocusCellDele(int gridIndex, int row, int column, boolean scrollToCell)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		grid.setFocusCellDele(row, column, scrollToCell);
	}

	public void setFocusCellDele(int gridIndex, int row, int column, int rowSpan, int columnSpan, boolean scrollToCell)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		grid.setFocusCellDele(row, column, rowSpan, columnSpan, scrollToCell);
	}

	/**
	 * Sets the colour on the model's row object and repaints the whole grid.
	 */
	public void setGridRowBackColor(int gridIndex, int row, Color color)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		BillFormTableModel2 tableModel = grid.getModel();
		BillFormRow2 rowObj = tableModel.getRowByIndex(row);
		rowObj.setBackColor(color);
		grid.repaint();
	}

	/**
	 * Requires the control's type to be an IUnitTypeProgressBar; the same holds for the other
	 * progress-bar setters.
	 */
	public void setProgressBarMinPos(String ctlKey, int pos)
	{
		ControlUnit ctrl = getControl(ctlKey);
		IUnitTypeProgressBar proBar = (IUnitTypeProgressBar) ctrl.getType();
		proBar.setMinPos(pos);
	}

	public void setProgressBarMaxPos(String ctlKey, int pos)
	{
		ControlUnit ctrl = getControl(ctlKey);
		IUnitTypeProgressBar proBar = (IUnitTypeProgressBar) ctrl.getType();
		proBar.setMaxPos(pos);

	}

	public void setProgressBarPos(String ctlKey, int pos)
	{
		ControlUnit ctrl = getControl(ctlKey);
		IUnitTypeProgressBar proBar = (IUnitTypeProgressBar) ctrl.getType();
		proBar.setPos(pos);

	}

	public IUnitTypeProgressBar getProgressBarType(String ctlKey)
	{
		ControlUnit ctrl = getControl(ctlKey);
		if (ctrl != null)
		{
			return (IUnitTypeProgressBar) ctrl.getType();
		}
		return null;
	}

	/**
	 * When the control has an inner label, its old left and top are saved so that the label can be
	 * shifted by the same row and column offset as the control.
	 */
	public void setHeadPos(String ctlKey, String errString, int col, int row, int colSpan, int rowSpan)
	{
		ControlUnit ctrl = getControl(ctlKey);
		IBillFormPanel panel = ctrl.getOwnerPanel();
		int oldLeft = 0, oldTop = 0;
		if (ctrl.hasInnerLabel())
		{
			oldLeft = ctrl.getLeft();
			oldTop = ctrl.getTop();
		}
		panel.moveControl(ctrl, row, col, rowSpan, colSpan);
		if (ctrl.hasInnerLabel() && (oldLeft != col || oldTop != row))
		{
			// the inner label follows the control by the same offset
			ControlUnit label = ctrl.getInnerLabel();
			panel.moveControl(label, label.getTop() + row - oldTop, label.getLeft() + col - oldLeft, label.getRowSpan(), label.getColumnSpan());
		}
		panel.moveControl(ctrl, row, col, rowSpan, colSpan);
	}

	/**
	 * Walks from the grid's owner panel up to the root and returns null if any panel on the way is
	 * hidden, is not the selected page of a tab parent, or is the folded side of a split parent;
	 * only then is the grid's own visible span returned.
	 */
	public CellSpan2 getVisibleSpan(int gridIndex)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		IBillFormControl control = grid.getDelegate();
		IBillFormPanel panel = control.getOwnerPanel();
		IBillFormPanel child = panel;
		boolean bVisible = panel.isPanelVisible();
		while (bVisible && child.getParentPanel() != null)
		{
			IBillFormPanel parent = child.getParentPanel();
			if (!parent.isPanelVisible())
			{
				bVisible = false;
				break;
			}
			if (parent instanceof BillFormTabPanel)
			{
				BillFormTabPanel tabParent = (BillFormTabPanel) parent;
				int selectedIndex = tabParent.getSelectedIndex();
				if (selectedIndex == -1)
				{
					bVisible = false;
					break;
				}
				IBillFormPanel tabChild = tabParent.getPanelAt(selectedIndex);
				// A tab page counts as showing only if the selected page is a wrapper whose
				// wrapped panel is the child that was reached.
				if (!(tabChild instanceof BillFormPanelWrapper) || ((BillFormPanelWrapper) tabChild).getWrappedPanel() != child)
				{
					bVisible = false;
					break;
				}
			}
			else if (parent instanceof BillFormPanel)
			{
				boolean foldFirst = false, foldSecond = false;
				BillFormPanel parentPanel = (BillFormPanel) parent;
				if (parentPanel.first() == child && parentPanel.isFirstPanelFolded())
				{
					foldFirst = true;
				}
				if (parentPanel.second() == child && parentPanel.isSecondPanelFolded())
				{
					foldSecond = true;
				}
				if (foldFirst || foldSecond)
				{
					bVisible = false;
					break;
				}
			}
			child = parent;
		}
		if (!bVisible)
		{
			return null;
		}
		return grid.getVisibleSpan();
	}

	public void setCellName(int gridIndex, int row, int column, String name)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		grid.setCellName(row, column, name);
	}

	public String getCellName(int gridIndex, int row, int column)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		return grid.getCellName(row, column);
	}

	public void repaintGrid(int gridIndex)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		if (grid != null)
		{
			grid.redraw();
		}
	}

	public void setGridSpreadInfo(int gridIndex, boolean autoSpread, boolean keepFirstIsImmobilize)
	{
		JBillFormGrid grid = getInternalGrid(gridIndex);
		grid.setSpreadInfo(autoSpread, keepFirstIsImmobilize);
	}

	public void setRowChecked(int gridIndex, int rowIndex, boolean checked)
	{
		BillFormTableModel2 model = getGridModel(gridIndex);
		model.setRowChecked(rowIndex, checked);
	}

	public boolean isRowChecked(int gridIndex, int rowIndex)
	{
		BillFormTableModel2 model = getGridModel(gridIndex);
		return model.isRowChecked(rowIndex);
	}

	public void setCellFont(int gridIndex, int row, int column, Font font)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		grid.setCellFont(row, column, font);
	}

	public void setCellBackColor(int gridIndex, int row, int column, Color color)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		grid.setCellBackColor(row, column, color);
	}

	public void setCellForeColor(int gridIndex, int row, int column, Color color)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		grid.setCellForeColor(row, column, color);
	}

	public void setRowBackColor(int gridIndex, int row, Color color)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		grid.setRowBackColor(row, color);
	}

	public void setRowForeColor(int gridIndex, int row, Color color)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		grid.setRowForeColor(row, color);
	}

	public int getColumnWidth(int gridIndex, int columnIndex)
	{
		BillFormTableModel2 model = getGridModel(gridIndex);
		BillFormColumn2 column = model.getColumnByIndex(columnIndex);
		return column.getWidth();
	}

	public void setColumnWidth(int gridIndex, int columnIndex, int value, boolean notFireEvent)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		grid.setColumnWidth(columnIndex, value, notFireEvent);
	}

	public int getGridWidth(int gridIndex)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		return grid.getSize().width;
	}

	public void setHeadBackColor(String key, Color color)
	{
		ControlUnit ctrl = getControl(key);
		ctrl.setBackColor(color);
	}

	public void setHeadForeColor(String key, Color color)
	{
		ControlUnit ctrl = getControl(key);
		ctrl.setForeColor(color);
	}

	public void setRowIcon(int gridIndex, int row, Icon icon)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		grid.setRowIcon(row, icon);
	}

	public void clearAllSelection(int gridIndex)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		grid.clearAllSelection();
	}

	public void setHeadItemKey(String key, String itemKey)
	{
		ControlUnit ctrl = getControl(key);
		IUnitDict dict = (IUnitDict) ctrl.getType();
		dict.setItemKey(itemKey);
	}

	public String getHeadItemKey(String key)
	{
		ControlUnit ctrl = getControl(key);
		IUnitDict dict = (IUnitDict) ctrl.getType();
		return dict.getItemKey();
	}

	public void setCellItemKey(int gridIndex, int row, int column, String itemKey)
	{
		BillFormTableModel2 model = getGridModel(gridIndex);
		model.setCellItemKey(row, column, itemKey);
	}

	public String getCellItemKey(int gridIndex, int row, int column)
	{
		BillFormTableModel2 model = getGridModel(gridIndex);
		return model.getCellItemKey(row, column);
	}

	public IUnitType getHeadUnitType(String key)
	{
		ControlUnit ctrl = getControl(key);
		return ctrl.getType();
	}

	public IUnitType getCellUnitType(int gridIndex, int row, int column)
	{
		BillFormTableModel2 model = getGridModel(gridIndex);
		return model.getCellUnitType(row, column);
	}

	public boolean isFirstPanelFolded(String key)
	{
		IBillFormPanel panel = panelContainer.getPanel(key);
		return panel.isFirstPanelFolded();
	}

	public boolean isSecondPanelFolded(String key)
	{
		IBillFormPanel panel = panelContainer.getPanel(key);
		return panel.isSecondPanelFolded();
	}

	public void resetPanelFold(String key)
	{
		IBillFormPanel panel = panelContainer.getPanel(key);
		panel.resetPanelFold();
	}

	public void addTabShortCut(String tabKey, KeyStroke ks)
	{
		if (tabShortCuts == null)
		{
			tabShortCuts = new LinkedList();
		}
		tabShortCuts.add(new TabShortCutItem(tabKey, ks));

	}

	public LinkedList getTabShortCut()
	{
		return tabShortCuts;
	}

	public void setPageInfo(int gridIndex, int curPage, int pageCount)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		grid.setPageInfo(curPage, pageCount);

	}

	/**
	 * Requires the cell's type to be an IUnitCombobox; a null value is looked up as a null string.
	 */
	public int findComboIndexByData(int gridIndex, int row, int column, Object value)
	{
		BillFormTableModel2 model = getGridModel(gridIndex);
		IUnitType type = model.getCellUnitType(row, column);
		IUnitCombobox combo = (IUnitCombobox) type;
		String valueString = null;
		if (value != null)
		{
			valueString = value.toString();
		}
		int idx = combo.getItemIndexByValue(valueString);
		return idx;
	}

	public int findComboIndexByCaption(int gridIndex, int row, int column, String caption)
	{
		BillFormTableModel2 model = getGridModel(gridIndex);
		IUnitType type = model.getCellUnitType(row, column);
		IUnitCombobox combo = (IUnitCombobox) type;
		int idx = combo.getItemIndexByCaption(caption);
		return idx;
	}

	public String getComboItemCapation(int gridIndex, int row, int column, int itemIndex)
	{
		BillFormTableModel2 model = getGridModel(gridIndex);
		IUnitType type = model.getCellUnitType(row, column);
		IUnitCombobox combo = (IUnitCombobox) type;
		return combo.getItemCaption(itemIndex);
	}

	public void updateDict(String key)
	{
		ControlUnit control = getControl(key);
		IUnitDict dic = (IUnitDict) control.getType();
		dic.update();
	}

	public void updateDict(int gridIndex, int row, int column)
	{
		BillFormTableModel2 model = getGridModel(gridIndex);
		IUnitDict dic = (IUnitDict) model.getCellUnitType(row, column);
		dic.update();
	}

	public void forceGridResize(int gridIndex)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		grid.fireResized();
	}

	public int getColumnIndexByKey(int gridIndex, String columnKey)
	{
		BillFormTableModel2 model = getGridModel(gridIndex);
		return model.getColumnIndexByKey(columnKey);
	}

	public int getOtherColumnIndexByKey(int gridIndex, String columnKey)
	{
		BillFormTableModel2 model = getGridModel(gridIndex);
		return model.getOtherColumnIndexKey(columnKey);
	}

	public void modifyColumnKeyByKey(int gridIndex, String oldColumnKey, String newColumnKey)
	{
		BillFormTableModel2 model = getGridModel(gridIndex);
		model.modifyColumnKeyByKey(oldColumnKey, newColumnKey);
	}

	public void modifyColumnKeyByIndex(int gridIndex, int columnIndex, String newColumnKey)
	{
		BillFormTableModel2 model = getGridModel(gridIndex);
		model.modifyColumnKeyByIndex(columnIndex, newColumnKey);
	}

	public void setDataLoaded(int gridIndex, int rowIndex, boolean loaded)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		grid.setDataLoaded(rowIndex, loaded);
	}

	public boolean isDataLoaded(int gridIndex, int rowIndex)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		return grid.isDataLoaded(rowIndex);
	}

	public int getGridCount()
	{
		return elementContainer.getGridCount();
	}

	public BillFormRow2 getRowByIndex(int gridIndex, int rowIndex)
	{
		BillFormTableModel2 gridModel = getGridModel(gridIndex);
		return gridModel.getRowByIndex(rowIndex);
	}

	public void adjustColumnOrder(int gridIndex, ArrayList listColumns)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		grid.adjustColumnOrder(listColumns);
	}

	public void setEnableNeedDataEvent(int gridIndex, boolean enable)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		grid.setEnableNeedDataEvent(enable);
	}

	public void recall()
	{
		elementContainer.recall();
	}

	public void setCellCaption(int gridIndex, int row, int column, String value)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		grid.setCellMergeHeadCaption(row, column, value);
	}

	public String getCellCaption(int gridIndex, int row, int column)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		return grid.getCellCaption(row, column);
	}

	public void setHeadCaption(String key, String value)
	{
		ControlUnit ctrl = getControl(key);
		ctrl.setCaption(value);

	}

	public void setCtrlCaption(String key, String value)
	{
		ControlUnit ctrl = getControl(key);
		ctrl.setCaption(value);

	}

	/**
	 * When the key is unknown or the control has no unit data, the string "null" is returned
	 * rather than a null reference.
	 */
	public String getHeadCaption(String key)
	{
		ControlUnit ctrl = getControl(key);
		if (ctrl != null)
		{
			if (ctrl.getUnitData() != null)
			{
				return ctrl.getUnitData().getCaption();
			}
		}
		return "null";
	}

	/**
	 * Returns null when no item has the caption; otherwise returns the value of the first item
	 * found by that caption.
	 */
	public String findComboDataByCaption(int gridIndex, int row, int column, String caption)
	{
		BillFormGrid2 gridControl = getGrid(gridIndex);
		BillFormTableModel2 model = gridControl.getModel();
		IUnitType dict = model.getCellUnitType(row, column);
		IUnitCombobox combo = (IUnitCombobox) dict;
		int index = combo.getItemIndexByCaption(caption);
		if (index == -1)
		{
			return null;
		}
		return combo.getItemValue(index);
	}

	/**
	 * Handles only type values 5 and 20; an index of -1 collects every item, any other index only
	 * the item at that position, so an index out of range gives an empty list. Each CtrlItem gets
	 * only the item value.
	 */
	private static void collectItems(IUnitType obj, ArrayList ret, int index)
	{
		CtrlItem item;
		int rtn = obj.getTypeEnumValue();
		if (rtn == 5)
		{
			IUnitCombobox combo = (IUnitCombobox) obj;
			int len = combo.getItemCount();
			for (int i = 0; i < len; i++)
			{
				if (index == -1 || (index != -1 && index == i))
				{
					item = new CtrlItem();
					item.value = combo.getItemValue(i);
					combo.getItemCaption(i);
					ret.add(item);
				}
			}
		}
		else if (rtn == 20)
		{
			IUnitCheckListComboBox combo = (IUnitCheckListComboBox) obj;
			int len = combo.getItemCount();
			for (int i = 0; i < len; i++)
			{
				if (index == -1 || (index != -1 && index == i))
				{
					item = new CtrlItem();
					item.value = combo.getItemValue(i);
					combo.getItemCaption(i);
					ret.add(item);
				}
			}
		}
	}

	public ArrayList getHeadItemSet(String headKey, int index)
	{
		ArrayList listItems = new ArrayList();
		ControlUnit ctrl = getControl(headKey);
		IUnitType obj = ctrl.getType();
		collectItems(obj, listItems, index);
		return listItems;
	}

	public ArrayList getGridItemSet(int gridIndex, int row, int column, int index)
	{
		BillFormTableModel2 model = getGridModel(gridIndex);
		IUnitType obj = model.getCellUnitType(row, column);
		ArrayList listItems = new ArrayList();
		collectItems(obj, listItems, index);
		return listItems;
	}

	/**
	 * A key known as a head control reads that control's items; any other id is parsed by
	 * GridRowColIndex into grid, row and column.
	 */
	public ArrayList getItemSet(String id, int index)
	{
		if (existsHead(id))
		{
			return getHeadItemSet(id, index);
		}
		else
		{
			GridRowColIndex prop = new GridRowColIndex(id);
			return getGridItemSet(prop.gridIndex, prop.rowIndex, prop.columnIndex, index);
		}
	}

	public void doLayout()
	{

	}

	public void setCellDropValue(int gridIndex, int row, int column, Object value, String caption)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		grid.setCellDropValue(row, column, value, caption);
	}

	public void setColumnDropValue(int gridIndex, int column, Object value, String caption)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		grid.setColumnDropValue(column, value, caption);
	}

	/**
	 * For a main panel of type 1, the inner panel returned by panel() supplies the component.
	 */
	public javax.swing.JComponent getTopFocusComponent()
	{
		IBillFormPanel p = panelContainer.getMainPanel();
		if (p.getPanelType() == 1)
		{
			p = p.panel();
		}
		return p.toComponent();
	}

	public IBillFormPanel hitTestPanel(int x, int y)
	{
		return null;
	}

	/**
	 * Requires a dictionary control and stores the value and caption as its last selection.
	 */
	public void setHeadDropValue(String headKey, Object value, String caption)
	{
		ControlUnit ctrl = getHeadCtrl(headKey);
		IUnitType obj = ctrl.getType();
		IUnitDict dict = (IUnitDict) obj;
		dict.setLastValue(value);
		dict.setLastCaption(caption);

	}

	public void ensureVisible(IBillFormControl ctrl)
	{
		IBillFormPanel panel = panelContainer.getMainPanel();
		if (panel != null)
		{
			panel.ensureVisible(ctrl);
		}
	}

	/**
	 * Returns the lowest unused "P" name and registers it at once: with P1 and P3 taken, P2 is
	 * returned and reserved.
	 */
	public String getNewPanelName()
	{
		if (panelAndTabNames == null)
		{
			panelAndTabNames = new HashMapKeyIgnoreCase();
		}
		int i = 1;
		String name = null;
		while (true)
		{
			name = "P" + i;
			if (panelAndTabNames.exists(name))
			{
				i++;
			}
			else
			{
				break;
			}
		}
		// Registers the name as soon as it is generated.
		panelAndTabNames.put(name, null); // 把此panel的name登记上
		return name;
	}

	public void registerPanelName(String panelKey)
	{
		if (this.panelAndTabNames == null)
		{
			this.panelAndTabNames = new HashMapKeyIgnoreCase();
		}
		this.panelAndTabNames.put(panelKey, null);
	}

	/**
	 * Does nothing until a panel or tab name has been registered.
	 */
	public void removePanelName(String panelKey)
	{
		if (this.panelAndTabNames != null)
		{
			String upKey = panelKey.toUpperCase();
			this.panelAndTabNames.remove(upKey);
		}
	}

	/**
	 * Same scheme as getNewPanelName with a "TAB" prefix, drawing on the same name set, so a tab
	 * key can also block a panel key.
	 */
	public String getNewTabName()
	{
		if (panelAndTabNames == null)
		{
			panelAndTabNames = new HashMapKeyIgnoreCase();
		}
		int i = 1;
		String name = null;
		while (true)
		{
			name = "TAB" + i;
			if (panelAndTabNames.exists(name))
			{
				i++;
			}
			else
			{
				break;
			}
		}
		panelAndTabNames.put(name, null); // 把此tab的name登记上
		return name;
	}

	/**
	 * Returns the lowest free "FIELD" name but does not register it; the caller must call
	 * registerFieldName, or the same name is returned again.
	 */
	public String getNewFieldName()
	{
		if (fieldNames == null)
		{
			fieldNames = new HashMapKeyIgnoreCase();
		}
		int i = 1;
		String name = null;
		while (true)
		{
			name = "FIELD" + i;
			if (fieldNames.exists(name))
			{
				i++;
			}
			else
			{
				break;
			}
		}
		return name;
	}

	/**
	 * Tries the plain name, then suffixes counting from 1: with "amount" and "amount_1" taken,
	 * "amount_2" is returned, again without being registered.
	 */
	public String getNewFieldName(String fieldName)
	{
		if (fieldNames == null)
		{
			fieldNames = new HashMapKeyIgnoreCase();
		}
		int i = 0;
		String name = null;
		while (true)
		{
			if (i > 0)
			{
				name = fieldName + "_" + i;
			}
			else
			{
				name = fieldName;
			}
			if (fieldNames.exists(name))
			{
				i++;
			}
			else
			{
				break;
			}
		}
		return name;
	}

	public boolean isFieldNameExist(String fieldName)
	{
		if (fieldNames != null && fieldNames.exists(fieldName))
		{
			return true;
		}
		return false;
	}

	public void registerFieldName(String fieldName)
	{
		if (fieldNames == null)
		{
			fieldNames = new HashMapKeyIgnoreCase();
		}
		fieldNames.put(fieldName, null);
	}

	public void removeFieldName(String fieldName)
	{
		// Blank names are not looked up, as judged by StringUtil.isBlankOrStrNull.
		if (fieldNames != null && !StringUtil.isBlankOrStrNull(fieldName))
		{
			fieldNames.remove(fieldName);
		}
	}

	/**
	 * The next grid index is the current grid count, so indexes stay contiguous from 0.
	 */
	public int getNewGridIndex()
	{
		return elementContainer.getGridCount();
	}

	/**
	 * On a clash the index is appended again: with "grid2" taken the next try is "grid22", then
	 * "grid222".
	 */
	public String getNewGridKey()
	{
		int i = getNewGridIndex();
		String newKey = "grid" + i;
		while (elementContainer.containGridKey(newKey))
		{
			newKey += i;
		}
		return newKey;
	}

	/**
	 * Empties both name sets, so generated names start again from 1.
	 */
	public void resetIDs()
	{
		if (panelAndTabNames != null)
		{
			panelAndTabNames.clear();
		}
		if (fieldNames != null)
		{
			fieldNames.clear();
		}
	}

	public void setOptListener(IBillFormOptListener optListener)
	{
		this.optListener = optListener;
	}

	public IBillFormOptListener getOptListener()
	{
		return optListener;
	}

	/**
	 * This and the fire methods below pass panel and selection events to the opt listener, and do
	 * nothing when none is set.
	 */
	@Override
	public void firePanelDragDrop(IBillFormPanel panel, int newTop, int newLeft, int newWidth, int newHeight)
	{
		if (optListener != null)
		{
			optListener.firePanelDragDrop(panel, newTop, newLeft, newWidth, newHeight);
		}
	}

	@Override
	public void firePanelRowDragDrop(IBillFormPanel panel, int originRow, int newRow, int RowSpan, boolean ctrl, boolean bottom)
	{
		if (optListener != null)
		{
			optListener.firePanelRowDragDrop(panel, originRow, newRow, RowSpan, ctrl, bottom);
		}
	}

	@Override
	public void firePanelColumnDrapDrop(IBillFormPanel panel, int originCol, int newLeft, int colspan, boolean ctrl, boolean right)
	{
		if (optListener != null)
		{
			optListener.firePanelColumnDrapDrop(panel, originCol, newLeft, colspan, ctrl, right);
		}
	}

	@Override
	public void fireControlResize(IBillFormPanel panel, IBillFormControl ctrl, int row, int spanRow, int col, int spanCol, int type)
	{
		if (optListener != null)
		{
			optListener.fireControlResize(panel, ctrl, row, spanRow, col, spanCol, type);
		}
	}

	public void fireSelectionChanged()
	{
		if (optListener != null)
		{
			optListener.fireSelectionChanged();
		}
	}

	public void fireGridSelectionChanged(int gridIndex, int row, int col, int rowSpan, int colSpan)
	{
		if (optListener != null)
		{
			optListener.fireGridSelectionChanged(gridIndex, row, col, rowSpan, colSpan);
		}
	}

	/**
	 * Without an opt listener the form never reports the new-control state.
	 */
	@Override
	public boolean isNewControlState()
	{
		if (optListener != null)
		{
			return optListener.isNewControlState();
		}
		return false;
	}

	@Override
	public void firePanelControlDelete(IBillFormPanel panel)
	{
		if (optListener != null)
		{
			optListener.firePanelControlDelete(panel);
		}
	}

	@Override
	public void firePanelControlMoveDown(IBillFormPanel panel)
	{
		if (optListener != null)
		{
			optListener.firePanelControlMoveDown(panel);
		}
	}

	@Override
	public void firePanelControlMoveLeft(IBillFormPanel panel)
	{
		if (optListener != null)
		{
			optListener.firePanelControlMoveLeft(panel);
		}
	}

	@Override
	public void firePanelControlMoveRight(IBillFormPanel panel)
	{
		if (optListener != null)
		{
			optListener.firePanelControlMoveRight(panel);
		}
	}

	@Override
	public void firePanelControlMoveUp(IBillFormPanel panel)
	{
		if (optListener != null)
		{
			optListener.firePanelControlMoveUp(panel);
		}
	}

	@Override
	public void firePanelRightClick(IBillFormPanel panel, IBillFormPanel subPanel, int x, int y, int rootx, int rooty)
	{
		if (optListener != null)
		{
			optListener.firePanelRightClick(panel, subPanel, x, y, rootx, rooty);
		}
	}

	@Override
	public void fireTabItemDraged(IBillFormPanel panel, int oldIndex, int newIndex)
	{
		if (optListener != null)
		{
			optListener.fireTabItemDraged(panel, oldIndex, newIndex);

		}
	}

	@Override
	public void fireTabItemRightMouseClick(IBillFormPanel panel, int itemIndex, int x, int y)
	{
		if (optListener != null)
		{
			optListener.fireTabItemRightMouseClick(panel, itemIndex, x, y);

		}
	}

	public void setGridLock(int gridIndex, boolean f)
	{
		ControlGrid2 percelle = getGridControl(gridIndex);
		percelle.setGridLocked(f);
	}

	public void setSilenceMode(boolean bMode)
	{
		this.silenceMode = bMode;
	}

	@Override
	public boolean isInSilenceMode()
	{
		return this.silenceMode;

	}

	/**
	 * Unlike the other forwarders, this requires an opt listener to be set.
	 */
	public void fireEmbeddableChanged(int gridIndex, IGridEmbeddable oldEmbeddable, IGridEmbeddable newEmbeddable)
	{
		optListener.fireGridEmbeddableChanged(gridIndex, oldEmbeddable, newEmbeddable);
	}

	public void rebuildHead(String headKey) throws Throwable
	{
		ControlUnit ctrl = getHeadCtrl(headKey);
		if (ctrl != null)
		{
			ctrl.rebuild();
		}
	}

	/**
	 * Calls rebuildChart on the model of every grid, in index order from 0.
	 */
	public void rebuildGrid() throws Throwable
	{
		int cnt = getGridCount();
		for (int i = 0; i < cnt; i++)
		{
			BillFormTableModel2 model = getGridModel(i);
			model.rebuildChart();
		}
	}

	public void resetSortInfo(int gridIndex)
	{
		JBillFormGrid grid = getInternalGrid(gridIndex);
		grid.resetSort();
	}

	public void backupSortInfo(int gridIndex, boolean redraw)
	{
		JBillFormGrid grid = getInternalGrid(gridIndex);
		grid.backupSortInfo(redraw);
	}

	public void restoreSortInfo(int gridIndex)
	{
		JBillFormGrid grid = getInternalGrid(gridIndex);
		grid.restoreSortInfo();
	}

	public void backupFocusInfo(int gridIndex)
	{
		JBillFormGrid grid = getInternalGrid(gridIndex);
		grid.backupFocus();
	}

	public void restoreFocusInfo(int gridIndex)
	{
		JBillFormGrid grid = getInternalGrid(gridIndex);
		grid.restoreBackupFocus();

	}

	public void clearFocusInfo(int gridIndex)
	{
		JBillFormGrid grid = getInternalGrid(gridIndex);
		grid.clearBackupFocus();
	}

	public java.awt.Component activateHead(String headKey)
	{
		return setHeadFocus(headKey);
	}

	/**
	 * Finds the column by key, starts editing that cell and returns the in-place editor's focus
	 * component; returns null if the key is unknown, editing does not start or there is no editor.
	 */
	public java.awt.Component activateCell(int gridIndex, int rowIndex, String columnKey)
	{
		javax.swing.JComponent comp = null;
		int columnIndex = getColumnIndexByKey(gridIndex, columnKey);
		if (columnIndex != -1)
		{
			JBillFormGrid grid = getInternalGrid(gridIndex);
			if (grid.editCellAt(rowIndex, columnIndex))
			{
				IInplaceComponent ipc = grid.getInplaceComponent();
				if (ipc != null)
				{
					comp = ipc.toFocusComponent().toFocusComponent();
				}
			}
		}
		return comp;
	}

	public void activateGrid(int gridIndex)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		grid.requestFocus();
	}

	/**
	 * A tab panel is activated by asking its parent to focus the tab's wrapper panel; panels with
	 * no parent are left alone.
	 */
	public void activateTab(String tabKey)
	{
		PanelContainer container = getPanelContainer();
		IBillFormPanel panel = container.getPanel(tabKey);
		if (panel != null)
		{
			IBillFormPanel parent = panel.getParentPanel();
			if (parent != null)
			{
				parent.setFocusPanel(panel.getWrapperPanel());
			}
		}
	}

	public int getControlX(String controlKey)
	{
		return getControlBounds(controlKey, 0);
	}

	public int getControlY(String controlKey)
	{
		return getControlBounds(controlKey, 1);
	}

	public int getControlWidth(String controlKey)
	{
		return getControlBounds(controlKey, 2);
	}

	public int getControlHeight(String controlKey)
	{
		return getControlBounds(controlKey, 3);
	}

	/**
	 * Type 0 gives x, 1 y, 2 width and 3 height, computed from the owner pane's row and column
	 * marks; an unknown key, no owner panel or any other type gives -1. The owner's panel() must
	 * be a BillFormLitePane.
	 */
	private int getControlBounds(String controlKey, int type)
	{
		int rtn = -1;
		int x = -1;
		int y = -1;
		int Width = -1;
		int Height = -1;
		ControlUnit ctrl = getHeadCtrl(controlKey);
		if (ctrl != null)
		{
			IBillFormPanel iPanel = ctrl.getOwnerPanel();
			if (iPanel != null)
			{
				BillFormLitePane pane = (BillFormLitePane) iPanel.panel();
				BillFormLitePaneModel liteModel = pane.getModel();
				x = liteModel.getColumnValue(ctrl.getLeft());
				y = liteModel.getRowValue(ctrl.getTop());
				// Width is the sum of column marks from the control's left column across its
				// column span; height is the same over rows.
				Width = liteModel.getColumnMarkSum(ctrl.getLeft(), ctrl.getColumnSpan());
				Height = liteModel.getRowMarkSum(ctrl.getTop(), ctrl.getRowSpan());
			}
		}
		switch (type)
		{
			case 0:
				rtn = x;
				break;
			case 1:
				rtn = y;
				break;
			case 2:
				rtn = Width;
				break;
			case 3:
				rtn = Height;
				break;
		}
		return rtn;
	}

	public int getBackupFocusRowIndex(int gridIndex)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		return grid.getBackupFocusRowIndex();
	}

	public int getBackupFocusColumnIndex(int gridIndex)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		return grid.getBackupFocusColumnIndex();
	}

	public boolean isValidCell(int gridIndex, int rowIndex, int columnIndex)
	{
		BillFormGrid2 grid = getGrid(gridIndex);
		BillFormTableModel2 tableModle = grid.getModel();
		return tableModle.isValid(rowIndex, columnIndex);
	}

	/**
	 * Copies the caption of the current function control, not its raw data, and only when that
	 * control is a ControlUnit with a non-null caption; this form is given as the clipboard owner.
	 */
	public void copyValue()
	{
		Object obj = getElementContainer().getCurrentFunctionControl();
		if (obj != null)
		{
			if (obj instanceof ControlUnit)
			{
				ControlUnit control = (ControlUnit) obj;
				String value = control.getDataCaption();
				if (value != null)
				{
					ClipboardUtil.setClipboardText(this, value);
				}
			}
		}
	}

	/**
	 * BillForm is not a Component, so these component-style methods are empty stubs, apart from
	 * getPreferredSize and the enabled flag.
	 */
	public void updateUI() {}

	public void paint(Graphics g) {}

	public void repaint(long tm, int x, int y, int width, int height) {}

	public void repaint() {}

	public void removeComponent(Component comp) {}

	public void addComponent(Component comp) {}

	@Override
	public void fireRestoreGridStatus(int gridIndex, int rowIndex)
	{
		if (listenerHub != null)
		{
			listenerHub.fireRestoreGridStatus(gridIndex, rowIndex);
		}
	}

	/**
	 * Called when other content replaces what copyValue put on the clipboard; nothing needs to be
	 * released.
	 */
	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents) {}

	public Component toComponent()
	{
		return null;
	}

	public void setFocusTraversalPolicy(FocusTraversalPolicy policy) {}

	public void setFocusCycleRoot(boolean root) {}

	public void revalidate() {}

	public void invalidate() {}

	public Color getBackground()
	{
		return null;
	}

	/**
	 * Needs a main panel, whose preferred size is returned as the form's own.
	 */
	public Dimension getPreferredSize()
	{
		IBillFormPanel panel = getPanelContainer().getMainPanel();
		return panel.getPreferredSize();
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public void removeComponentListener(ComponentListener l) {}

	public void setName(String name) {}

	public FocusTraversalPolicy getFocusTraversalPolicy()
	{
		return null;
	}

	public void transferFocus() {}

}
