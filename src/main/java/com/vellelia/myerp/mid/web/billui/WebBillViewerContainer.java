/*
 * Keeps a registry of web bill viewers keyed by client ID plus view ID or context ID, and rebuilds
 * a live viewer from its saved model when one is needed. Static methods delegate storage to one
 * lazily created provider, which is also started on its own thread when the class loads.
 * findViewer and getFocusViewer lock the stored wrapper and call buildViewer when it holds no
 * viewer. buildViewer loads the form, restores head values, toolbar state, panels, editability and
 * grid rows from a JSON UI model, and then drops that model. An optional monitor window shows the
 * viewer that was last activated.
 */
package com.vellelia.myerp.mid.web.billui;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ElementContainer;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.BillMetaUICheckBox;
import com.vellelia.myerp.billmeta.BillMetaUtil;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.SerializeUtil;
import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.billui.IDropDownButton;
import com.vellelia.myerp.billui.IUIOptComponent;
import com.vellelia.myerp.billui.container.QueueBillContainer;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IWebBillFormModelBean;
import com.vellelia.myerp.common.intf.IWebBillViewer;
import com.vellelia.myerp.common.intf.IWebBillViewerProvider;
import com.vellelia.myerp.common.ui.IBillFormToolBar;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.common.ui.IBillViewerManager;
import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.common.ui.IYIGOContainer;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.web.util.MAPCompUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import unnamed.BillFormHelper;
import unnamed.WebBillViewerManager;
import unnamed.AbstractChildDialog;
import unnamed.ChildFormPanel;
import unnamed.WebBillViewerRegistry;
import unnamed.GridChangeNotifier;

public class WebBillViewerContainer {
    
    /**
     * Created on the first getProvider call and reused by every later call, so all methods share
     * one store.
     */
    private static IWebBillViewerProvider provider = null;
    
    /**
     * One frame shared by all viewers unless DataConstant.SHOWMULTI is set; it stays null until
     * showMonitor first builds it.
     */
    private static AbstractChildDialog monitorFrame = null;
    
    /**
     * Title given to each new monitor frame; setMonitorTitle only changes frames built after that
     * call.
     */
    private static String monitorTitle;
    
    public static ArrayList MLS;
    
    static {
        // The provider is fetched and run on a new thread while the class initializes, so whatever
        // getProvider returns must implement Runnable or class loading fails.
        final Thread thread = new Thread((Runnable)WebBillViewerContainer.getProvider());
        thread.start();
        monitorTitle = "monitor";
        MLS = new ArrayList<>();
    }
    
    /**
     * Synchronized so that concurrent first calls create only one provider. The factory is tried
     * first, and the registry singleton is the fallback when the factory returns null.
     */
    public static final synchronized IWebBillViewerProvider getProvider() {
        if (WebBillViewerContainer.provider == null) {
            IWebBillViewerProvider createWebBillViewerProvider;
            if ((createWebBillViewerProvider = Factories.createWebBillViewerProvider(null)) == null) {
                createWebBillViewerProvider = WebBillViewerRegistry.getInstance();
            }
            WebBillViewerContainer.provider = createWebBillViewerProvider;
        }
        return WebBillViewerContainer.provider;
    }
    
    /**
     * Both IDs must be non-blank or a BKError is thrown; only the provider's focus entry for this
     * pair is removed.
     */
    public static void removeFocusViewer(final String clientID, final String contextID) {
        if (StringUtil.isBlankOrStrNull(clientID)) {
            throw new BKError(10000015, "removeFocusViewer", "页面数据已更新,请重新打开当前页.:clientID lost");
        }
        if (StringUtil.isBlankOrStrNull(contextID)) {
            throw new BKError(10000025, "removeFocusViewer", "页面数据已更新,请重新打开当前页.:contextID lost");
        }
        getProvider().removeFocusViewer(clientID, contextID);
    }
    
    /**
     * Checks the client ID with isBlankOrNull and the context ID with isBlankOrStrNull before
     * storing the viewer as the focus of that pair.
     */
    public static void setFocusViewer(final String clientID, final String contextID, final IBillViewer billViewer) {
        if (StringUtil.isBlankOrNull(clientID)) {
            throw new BKError(10000015, "setShowViewer", "页面数据已更新,请重新打开当前页.:clientID lost");
        }
        if (StringUtil.isBlankOrStrNull(contextID)) {
            throw new BKError(10000025, "removeFocusViewer", "页面数据已更新,请重新打开当前页.:contextID lost");
        }
        getProvider().setFocusViewer(clientID, contextID, billViewer);
    }
    
    /**
     * Returns null when the provider has no focus wrapper for the pair; otherwise it behaves like
     * findViewer on that wrapper.
     */
    public static IBillViewer getFocusViewer(final String clientID, final String contextID) {
        if (StringUtil.isBlankOrStrNull(clientID)) {
            throw new BKError(10000015, "getShowViewer", "页面数据已更新,请重新打开当前页.:clientID lost");
        }
        if (StringUtil.isBlankOrStrNull(contextID)) {
            throw new BKError(10000025, "removeFocusViewer", "页面数据已更新,请重新打开当前页.:contextID lost");
        }
        final IWebBillViewer focusViewer = getProvider().getFocusViewer(clientID, contextID);
        if (focusViewer == null) {
            return null;
        }
        // Locks the wrapper so that two requests cannot both rebuild it; the second one sees the
        // viewer stored by the first.
        synchronized (focusViewer) {
            IBillViewer billViewer;
            if ((billViewer = focusViewer.getBillViewer()) == null) {
                billViewer = buildViewer(ContextUtil.get(), focusViewer);
            }
            // Each lookup refreshes the wrapper's activity time, including a lookup that had to
            // rebuild it.
            focusViewer.setActiveTime();
            return billViewer;
        }
    }
    
    /**
     * A blank view ID always throws. When no wrapper is found, the stale key is still removed from
     * the provider. The method then throws error 10000004 if throwIfMissing is true and returns
     * null if it is false.
     */
    public static IBillViewer findViewer(final String clientID, final String viewID, final boolean throwIfMissing) {
        if (StringUtil.isBlankOrNull(viewID)) {
            throw new BKError(12345, "findViewer", "viewID lost:clientID=" + clientID);
        }
        final IWebBillViewer webBillViewer;
        if ((webBillViewer = getProvider().getWebBillViewer(clientID, viewID)) == null) {
            getProvider().removeWebBillViewer(clientID, viewID);
            if (throwIfMissing) {
                throw new BKError(10000004, "findViewer", "页面数据已更新,请重新打开当前页.");
            }
            return null;
        }
        else {
            // Same lock-and-rebuild pattern as getFocusViewer, so a wrapper whose viewer was
            // dropped is restored on demand.
            synchronized (webBillViewer) {
                IBillViewer billViewer;
                if ((billViewer = webBillViewer.getBillViewer()) == null) {
                    billViewer = buildViewer(ContextUtil.get(), webBillViewer);
                }
                webBillViewer.setActiveTime();
                return billViewer;
            }
        }
    }
    
    /**
     * Missing viewers throw here; callers that can cope with a missing view use the three-argument
     * form with false.
     */
    public static IBillViewer findViewer(final String clientID, final String viewID) {
        return findViewer(clientID, viewID, true);
    }
    
    /**
     * Rebuilds a BillViewer from the wrapper's stored UI JSON and serialized document. The finally
     * block clears the stored model whatever happens, so each stored model feeds at most one
     * rebuild, and a failed rebuild leaves a wrapper on which later calls return null.
     */
    @SuppressWarnings({ "unchecked", "all" })
    private static IBillViewer buildViewer(final IContext context, final IWebBillViewer webBillViewer) {
        final IWebBillFormModelBean billFormModel = webBillViewer.getBillFormModel();
        // With no stored model there is nothing to rebuild, and null is returned.
        if (billFormModel == null) {
            webBillViewer.setBillFormModel(null);
            return null;
        }
        try {
            final MBillContext mbContext = (MBillContext)context;
            final IWebBillFormModelBean billFormModelBean = billFormModel;
            final MBillContext billContext = mbContext;
            final JSONObject uiModel = billFormModelBean.getUiModel();
            final byte[] dataModel = billFormModelBean.getDataModel();
            // Only the text before the first "|" names the meta table; for example "Order|2"
            // becomes "Order".
            String metaKey = uiModel.getString("metaKey");
            if (metaKey.indexOf("|") >= 0) {
                metaKey = metaKey.substring(0, metaKey.indexOf("|"));
            }
            final BillMetaLinkedTable metaTable = BillMetaUtil.getMetaTable(metaKey);
            final BillDocument billDocument = new BillDocument(billContext.getEnv(), metaTable);
            // An empty or missing byte array leaves the document as newly created from the meta
            // table.
            if (dataModel != null && dataModel.length > 0) {
                SerializeUtil.readObjectNotNull(billDocument, dataModel);
            }
            final BillViewer billViewer = new BillViewer(App.getGlobalViewerMgr(), billDocument, true);
            // A model that does not say otherwise is restored read-only.
            if (!uiModel.has("__readOnly")) {
                uiModel.put("__readOnly", true);
            }
            final String viewID;
            if (!StringUtil.isBlankOrNull(viewID = uiModel.getString("__viewID"))) {
                billViewer.setViewID(viewID);
            }
            billViewer.setUIVariable(billFormModelBean.getMbDicUIVariable());
            // The form must be loaded before any values are set or controls are looked up below.
            billViewer.loadForm(false, false);
            billViewer.setOrgJson(uiModel);
            final BillUIForm billUIForm = billViewer.getBillUIForm();
            final BillForm billForm = billViewer.getBillForm();
            // Copies saved head values back into the viewer. Buttons, fields outside the head or
            // no location, and keys absent from the head form or from valueModel are skipped, and
            // keys are matched in lower case.
            if (uiModel.has("valueModel")) {
                final BillForm headForm = billViewer.getBillForm();
                final JSONObject valueModel = uiModel.getJSONObject("valueModel");
                final BillMetaFieldCollection metaFields;
                final Iterator iterator = (metaFields = billViewer.getMetaTable().MetaFields).values().iterator();
                while (iterator.hasNext()) {
                    final BillMetaField field = (BillMetaField)iterator.next();
                    final EBillFieldLocation uiLocation = field.getUILocation();
                    final String lowerCase = field.Key.toLowerCase();
                    if (metaFields.Item(lowerCase).ControlType != EControlType.etBUTTON
                            && (uiLocation == EBillFieldLocation.ebflHead || uiLocation == EBillFieldLocation.ebflNone)
                            && (headForm == null || headForm.existsHead(lowerCase)) && valueModel.has(lowerCase)) {
                        Object fromObject = valueModel.get(lowerCase);
                        // Checkbox values are saved as booleans, so they are mapped back to the
                        // field's own true or false value before being set.
                        if (field.ControlType == EControlType.etCHECKBOX) {
                            final BillMetaUICheckBox billMetaUICheckBox = (BillMetaUICheckBox)field.ControlObj;
                            if (VarUtil.toBoolean(fromObject)) {
                                fromObject = billMetaUICheckBox.TrueValue;
                            }
                            else {
                                fromObject = billMetaUICheckBox.FalseValue;
                            }
                        }
                        billViewer.setValue(lowerCase, fromObject);
                    }
                }
            }
            // Opening the bill and setting read-only come after the head values, so the restored
            // values are in place when the UI status is applied.
            billUIForm.openBill();
            billUIForm.setReadOnly(uiModel.getBoolean("__readOnly"));
            billUIForm.doWillSetUIStatus();
            // Editable forms are flagged to refresh UI status and to add a new row; the new row
            // itself is added later by doWillAddNewRow, after the grids are filled.
            if (!billUIForm.isReadOnly()) {
                billUIForm.setWillSetUIStatus();
                billUIForm.setWillAddNewRow();
            }
            billUIForm.addOperation();
            // uiOptModel is read by position: optIndex advances once for each toolbar slot, null
            // slots included, so the JSON array must line up one-to-one with the toolbar's slots.
            if (uiModel.has("uiOptModel")) {
                final JSONArray jsonArray = uiModel.getJSONArray("uiOptModel");
                final IBillFormToolBar toolBar;
                final int getUIOptButtonCount = (toolBar = billViewer.getBillUIForm().getToolBar()).getUIOptButtonCount();
                int optIndex = 0;
                for (int i = 0; i < getUIOptButtonCount; ++i) {
                    final IUIOptComponent uiOptButtonAtIndex = toolBar.getUIOptButtonAtIndex(i);
                    final JSONObject optModel = jsonArray.getJSONObject(optIndex);
                    if (uiOptButtonAtIndex != null) {
                        final String optKey = BillFormHelper.getOptKey(uiOptButtonAtIndex);
                        // A button whose option key does not match the saved "__uiOpt" (ignoring
                        // case) is hidden. A matching button, or one where both keys are null, is
                        // shown, and is disabled only when the saved "disabled" is true.
                        if (!(optModel.get("__uiOpt") == null && optKey == null) && !optModel.getString("__uiOpt").equalsIgnoreCase(BillFormHelper.getOptKey(uiOptButtonAtIndex))) {
                            uiOptButtonAtIndex.setVisible(false);
                        }
                        else {
                            if (optModel.get("disabled") != null && optModel.getBoolean("disabled")) {
                                uiOptButtonAtIndex.setEnabled(false);
                            }
                            else {
                                uiOptButtonAtIndex.setEnabled(true);
                            }
                            uiOptButtonAtIndex.setVisible(true);
                            // The saved menu lists only the visible items, in order. k advances on
                            // each match and stops at the last entry; for example, with items A,
                            // B, C and saved [A, C], A matches and k becomes 1, B is hidden, and C
                            // matches.
                            if (optModel.get("menu") != null) {
                                final JSONArray menuArray = optModel.getJSONArray("menu");
                                final IDropDownButton dropDownButton = (IDropDownButton)uiOptButtonAtIndex;
                                final int itemCount = dropDownButton.getItemCount();
                                int k = 0;
                                for (int j = 0; j < itemCount; ++j) {
                                    final IUIOptComponent itemAt = dropDownButton.getItemAt(j);
                                    final JSONObject menuItem = menuArray.getJSONObject(k);
                                    if (itemAt != null) {
                                        if (BillFormHelper.getOptKey(itemAt).equalsIgnoreCase(menuItem.getString("__uiOpt"))) {
                                            if (menuItem.get("disabled") != null && menuItem.getBoolean("disabled")) {
                                                itemAt.setEnabled(false);
                                            }
                                            else {
                                                itemAt.setEnabled(true);
                                            }
                                            itemAt.setVisible(true);
                                            if (k < menuArray.size() - 1) {
                                                ++k;
                                            }
                                            continue;
                                        }
                                        itemAt.setVisible(false);
                                    }
                                }
                            }
                        }
                    }
                    else if (uiOptButtonAtIndex instanceof JToolBar.Separator && optModel.containsKey("tbseparator") && optModel.getBoolean("tbseparator")) {
                        ((JToolBar.Separator)uiOptButtonAtIndex).setEnabled(true);
                    }
                    ++optIndex;
                }
            }
            if (uiModel.has("panelVisibleModel")) {
                final JSONObject panelVisibleModel = uiModel.getJSONObject("panelVisibleModel");
                BillFormHelper.applyPanelVisibility(billViewer, billViewer.getBillForm().getPanelContainer().getMainPanel(), panelVisibleModel);
            }
            final ElementContainer elementContainer = billForm.getElementContainer();
            final JSONObject editableModel;
            // Keys of the form "gridN" address grid N by index; for example "grid2" gives
            // substring "2" and grid 2. Any other key is taken as a control key.
            if ((editableModel = (JSONObject)uiModel.get("editableModel")) != null) {
                final Iterator keyIterator = editableModel.keys();
                while (keyIterator.hasNext()) {
                    final String key;
                    final boolean enabled = editableModel.getBoolean(key = keyIterator.next().toString());
                    if (key.startsWith("grid")) {
                        final int gridIndex = VarUtil.toInt(key.substring(4));
                        final IBillFormControl grid;
                        (grid = elementContainer.getGrid(gridIndex)).setEnable(enabled);
                    }
                    else {
                        elementContainer.getControl(key).setEnable(enabled);
                    }
                }
            }
            // A saved title replaces the form's caption.
            if (uiModel.has("__title")) {
                billUIForm.setCaption(uiModel.getString("__title"));
            }
            final BillUIForm uiForm = billViewer.getBillUIForm();
            final BillForm gridForm = billViewer.getBillForm();
            final BillMetaLinkedTable viewerMetaTable = billViewer.getMetaTable();
            // Grid rows are restored only for some grids: tree grid 0 of a dictionary table, any
            // grid of the DicTreeBrowse or DicTreeFind tables, or a grid for which
            // MAPCompUtil.isNeedHiddenCol is true. All other grids are skipped, as are all grids
            // when there is no gridValueModel.
            for (int l = 0; l < gridForm.getGridCount(); ++l) {
                billViewer.setActiveGrid(l);
                if (!(viewerMetaTable.TableType == EBillTableType.ebttDictionary && billViewer.getBillDoc().getMetaTable().isTreeGrid(l) && l == 0) && !"DicTreeBrowse".equalsIgnoreCase(viewerMetaTable.Key) && !"DicTreeFind".equalsIgnoreCase(viewerMetaTable.Key) && !MAPCompUtil.isNeedHiddenCol(billViewer, l)) {
                    continue;
                }
                if (!uiModel.has("gridValueModel")) {
                    continue;
                }
                // The value, display value, bookmark and grid-state arrays are all indexed by grid
                // first and then by row, so they must share the same shape.
                final JSONArray gridValueModel = uiModel.getJSONArray("gridValueModel");
                final JSONArray gridDisplayValueModel = uiModel.getJSONArray("gridDisplayValueModel");
                final JSONArray bookMarkValueModel = uiModel.getJSONArray("bookMarkValueModel");
                final JSONArray gridModels = uiModel.getJSONArray("gridModel");
                final JSONArray gridValues = gridValueModel.getJSONArray(l);
                final JSONArray gridDisplayValues = gridDisplayValueModel.getJSONArray(l);
                final JSONArray gridBookmarks = bookMarkValueModel.getJSONArray(l);
                final JSONObject gridState = gridModels.getJSONObject(l);
                final JSONArray rowModel = gridState.getJSONArray("rowModel");
                final ArrayList<Integer> resetGridVisibleCols = billViewer.resetGridVisibleCols(l);
                final BillFormGrid2 grid2 = billViewer.getBillForm().getGrid(l);
                final BillFormTableModel2 model = grid2.getModel();
                // Collects the indexes of the columns that are currently hidden; setCellValues
                // fills those columns below, from the packed last value of each row.
                final ArrayList<Integer> list = new ArrayList<Integer>();
                for (int col = 0; col < model.getColumnCount(); ++col) {
                    if (!grid2.isColumnVisible(col)) {
                        list.add(col);
                    }
                }
                final ArrayList<Integer> ids = list;
                final int size = gridValues.size();
                final int size2 = resetGridVisibleCols.size();
                final BillForm form;
                (form = billViewer.getBillForm()).setGridRowCount(l, size);
                final BillFormTableModel2 gridModel = form.getGridModel(l);
                final boolean treeGrid = billViewer.getBillDoc().getMetaTable().isTreeGrid(l);
                for (int intValue = 0; intValue < size; ++intValue) {
                    billViewer.setActiveRow(intValue);
                    final BillFormRow2 rowByIndex = gridModel.getRowByIndex(intValue);
                    // Row 0 gets no values and is hidden, with its bookmark cleared; saved data
                    // starts at row 1.
                    if (intValue == 0) {
                        rowByIndex.bookmark = null;
                        rowByIndex.setVisible(false);
                    }
                    else {
                        final String bookmark = (String)gridBookmarks.get(intValue);
                        // An empty bookmark string leaves the row's existing bookmark untouched.
                        if (!"".equals(bookmark)) {
                            rowByIndex.bookmark = BKBookmark.parseBookmark(bookmark);
                        }
                        final JSONArray rowValues = gridValues.getJSONArray(intValue);
                        final JSONArray displayValues = gridDisplayValues.getJSONArray(intValue);
                        BillFormHelper.setGridCells(billViewer, l, resetGridVisibleCols, size2, intValue, rowValues, displayValues, treeGrid);
                        final BillMetaLinkedTable currentMetaTable = billViewer.getMetaTable();
                        BillMetaTablePropItem billMetaTablePropItem = null;
                        boolean equals = false;
                        // Hidden column values are restored when the grid's table is marked
                        // ForUpdateDB or when isNeedHiddenCol holds.
                        if ((billMetaTablePropItem = currentMetaTable.PropItems.Item(currentMetaTable.GetTableIndexByGridIndex(l))) != null) {
                            equals = billMetaTablePropItem.ForUpdateDB;
                        }
                        if (equals || MAPCompUtil.isNeedHiddenCol(billViewer, l)) {
                            final String hiddenColValues;
                            // The last saved value of the row packs the hidden columns, separated
                            // by ":". Values without a ":" are ignored; for example "a:b:c" gives
                            // three values for the hidden column indexes in ids.
                            if ((hiddenColValues = rowValues.getString(rowValues.size() - 1)).indexOf(":") >= 0) {
                                BillFormHelper.setCellValues(billViewer, l, intValue, hiddenColValues.split(":"), ids);
                            }
                        }
                        // In a tree grid, a row with a bookmark gets its level from setRowLevel on
                        // the form; a row without one takes the saved "level" from rowModel, if it
                        // has one.
                        if (treeGrid) {
                            if (!StringUtil.isBlankOrNull(bookmark)) {
                                billViewer.getBillUIForm().setRowLevel(l, intValue, false);
                            }
                            else if (rowModel.getJSONObject(intValue).containsKey("level")) {
                                gridModel.setRowLevel(intValue, rowModel.getJSONObject(intValue).getInt("level"));
                            }
                        }
                    }
                }
                // Focus is restored from the saved selModel once all rows exist, since an earlier
                // call could point past the end of the grid.
                billViewer.getBillUIForm().setFocusRow(l, gridState.getJSONObject("selModel").getInt("focusRow"));
            }
            if (!uiForm.isReadOnly()) {
                uiForm.doWillAddNewRow();
            }
            // The saved window size is reduced before use; for example width 800 and height 600
            // give Dimension(798, 583).
            if (uiModel.has("windowheight") && uiModel.has("windowwidth")) {
                final int windowHeight = uiModel.getInt("windowheight");
                final int windowWidth = uiModel.getInt("windowwidth");
                if (!StringUtil.isBlankOrNull(Integer.valueOf(windowHeight)) && !StringUtil.isBlankOrNull(Integer.valueOf(windowWidth))) {
                    billViewer.setPrefSize(new Dimension(windowWidth - 2, windowHeight - 17));
                }
            }
            // Window and display flags are copied from the model last, and only then is the viewer
            // stored on the wrapper, so callers never get a half-built viewer from it.
            billViewer.setMbShowed(billFormModelBean.isMbShowed());
            billViewer.setMbModal(billFormModelBean.isMbModal());
            billViewer.setMbShowInnerParent(billFormModelBean.isMbShowInnerParent());
            billViewer.setCanShow(billFormModelBean.isCanShow());
            billViewer.setWillBeModalWin(billFormModelBean.isWillBeModalWin());
            billViewer.setUnloaded(billFormModelBean.isUnloaded());
            final BillViewer restoredViewer = billViewer;
            webBillViewer.setBillViewer(restoredViewer);
            return restoredViewer;
        }
        catch (Throwable t) {
            // Any failure, checked or not, is passed to BKException.dealEx and rethrown, and the
            // finally block still clears the model.
            throw BKException.dealEx(t);
        }
        finally {
            billFormModel.clear();
            webBillViewer.setBillFormModel(null);
        }
    }
    
    /**
     * Only checks the provider's key; unlike findViewer, it never rebuilds the viewer.
     */
    public static boolean existViewer(final String clientID, final String viewID) {
        if (StringUtil.isBlankOrNull(viewID)) {
            throw new BKError(12345, "containViewer", "viewID lost:clientID=" + clientID);
        }
        return getProvider().containsKey(clientID, viewID);
    }
    
    /**
     * The lookup may rebuild the viewer just so its form can be removed from the monitor. If the
     * lookup or the monitor reset throws, the provider entry is not removed.
     */
    public static void removeViewer(final String clientID, final String viewID) {
        try {
            final IBillViewer viewer = findViewer(clientID, viewID, false);
            if (DataConstant.SHOWMONITOR && viewer != null) {
                removeMonitor(viewer.getBillUIForm());
            }
        }
        catch (Throwable t) {
            throw BKException.dealEx(t);
        }
        getProvider().removeWebBillViewer(clientID, viewID);
    }
    
    public static void closeContext(final String clientID, final String contextID) {
        getProvider().closeContext(clientID, contextID);
    }
    
    /**
     * Replays client commands on a viewer. All entries except the last two are cell or head value
     * settings; the second-to-last sets focus rows, and the last sets the active grid. Client row
     * numbers are shifted by 2, and a viewer without a UI form is returned unchanged.
     */
    public static IBillViewer cloneClient(final MBillContext mbContext, final IBillViewer billViewer, final String commandsJson) {
        try {
            BillViewer viewer;
            final BillUIForm billUIForm;
            if ((billUIForm = (viewer = (BillViewer)billViewer).getBillUIForm()) == null) {
                return viewer;
            }
            final JSONArray fromObject = JSONArray.fromObject(commandsJson);
            new JSONObject();
            // For five commands, entries 0 to 2 are replayed here, entry 3 sets focus rows and
            // entry 4 sets the active grid. String.matches with these plain words acts as an exact
            // comparison.
            for (int i = 0; i < fromObject.size() - 2; ++i) {
                final JSONObject command = fromObject.getJSONObject(i);
                if (command.getString("cmd").matches("setcellvalue")) {
                    viewer.setActiveGrid(command.getInt("grid"));
                    // A client row 0 becomes viewer row 2, and the active grid is set before the
                    // value so that the cell lands in the right grid.
                    viewer.setActiveRow(command.getInt("row") + 2);
                    billUIForm.setValue(command.getString("key"), command.getString("val"), false, false, false);
                }
                if (command.getString("cmd").matches("setvalue")) {
                    billUIForm.setValue(command.getString("key"), command.getString("val"), false, false, false);
                }
            }
            final JSONObject focusRowsCmd = fromObject.getJSONObject(fromObject.size() - 2);
            if (focusRowsCmd.getString("cmd").matches("setfocusrows")) {
                if (focusRowsCmd.containsKey("focusRows")) {
                    final JSONArray focusRows = focusRowsCmd.getJSONArray("focusRows");
                    for (int j = 0; j < focusRows.size(); ++j) {
                        final JSONObject focusRow = focusRows.getJSONObject(j);
                        final int gridIndex = focusRow.getInt("gridindex");
                        // Focus is moved only in grids with more than 2 rows; others keep their
                        // current focus.
                        if (billUIForm.getGridRows(gridIndex) > 2) {
                            billUIForm.setFocusRow(gridIndex, focusRow.getInt("rowindex") + 2);
                        }
                    }
                }
            }
            final JSONObject activeGridCmd = fromObject.getJSONObject(fromObject.size() - 1);
            if (activeGridCmd.getString("cmd").matches("setactivegrid")) {
                if (activeGridCmd.containsKey("gridindex")) {
                    viewer.setActiveGrid(activeGridCmd.getInt("gridindex"));
                }
            }
            return viewer;
        }
        catch (Throwable t) {
            // The original throwable is rethrown as it is, without being wrapped.
            throw rethrow(t);
        }
    }
    
    /**
     * In the older designer mode a viewer manager is built around WebBillViewerManager and given
     * to both the dialog class and App; otherwise only the provider is set up.
     */
    public static void init() {
        if (!DataConstant.isNewDesigner) {
            final IBillViewerManager billViewerMgr;
            JCentererDialog.setViewerMgr((IBillViewerMgr)(billViewerMgr = Factories.createBillViewerMgr(WebBillViewerManager.getInstance())));
            App.setViewerMgr((IBillViewerMgr)billViewerMgr);
        }
        else {
            getProvider();
        }
    }
    
    public static void setMonitorTitle(final String monitorTitle) {
        WebBillViewerContainer.monitorTitle = monitorTitle;
    }
    
    public static void addMonitorWindowListener(final WindowListener windowListener) {
        if (WebBillViewerContainer.monitorFrame != null) {
            WebBillViewerContainer.monitorFrame.addWindowListener(windowListener);
        }
    }
    
    /**
     * Does nothing unless DataConstant.SHOWMONITOR is set. A new frame is built on first use or
     * whenever SHOWMULTI is set; otherwise the existing frame is reused and given the new child
     * form.
     */
    public static void showMonitor(final IChildForm childForm) {
        if (!DataConstant.SHOWMONITOR) {
            return;
        }
        if (WebBillViewerContainer.monitorFrame == null || DataConstant.SHOWMULTI) {
            final JPanel panel;
            (panel = new JPanel()).setLayout(new BorderLayout());
            final JTextArea textArea;
            (textArea = new JTextArea()).setAutoscrolls(true);
            final JPanel textPanel;
            (textPanel = new JPanel()).setLayout(new BorderLayout());
            textPanel.add(textArea, "Center");
            final JSplitPane splitPane;
            (splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, panel, textArea)).setDividerLocation(600);
            splitPane.setOneTouchExpandable(true);
            (WebBillViewerContainer.monitorFrame = new ChildFormPanel(panel, childForm, textArea)).setTitle(WebBillViewerContainer.monitorTitle);
            WebBillViewerContainer.monitorFrame.setUndecorated(true);
            // FRAME gives the undecorated frame a look-and-feel border.
            WebBillViewerContainer.monitorFrame.getRootPane().setWindowDecorationStyle(JRootPane.FRAME);
            WebBillViewerContainer.monitorFrame.setMinimumSize(new Dimension(10, 10));
            WebBillViewerContainer.monitorFrame.setMaximumSize(new Dimension(1600, 1200));
            WebBillViewerContainer.monitorFrame.setResizable(true);
            WebBillViewerContainer.monitorFrame.setSize(1024, 768);
            WebBillViewerContainer.monitorFrame.setLayout(new BorderLayout());
            WebBillViewerContainer.monitorFrame.add(splitPane, "Center");
            // Closing only hides the frame, so the same instance can be shown again for later
            // forms.
            WebBillViewerContainer.monitorFrame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        }
        WebBillViewerContainer.monitorFrame.attachChildForm(childForm);
        // The title text holds the session ID, meta key, view ID and the form's hash code, so the
        // viewer on display can be identified.
        WebBillViewerContainer.monitorFrame.setTitleText("DSNSession.id=" + childForm.getBillViewer().getDSNSessionID() + "    table.key=" + childForm.getMetaKey() + "    view.id=" + childForm.getBillViewer().getViewID() + "    form.id=" + childForm.hashCode() + "\n");
        WebBillViewerContainer.monitorFrame.setVisible(true);
    }
    
    /**
     * Resets the shared frame whatever the form is; it relies on showMonitor having created the
     * frame already.
     */
    public static void removeMonitor(final IChildForm form) {
        if (form != null) {
            WebBillViewerContainer.monitorFrame.onReset();
        }
    }
    
    public static void setInnerViewer(final String clientID, final IBillViewer billViewer) {
    }
    
    /**
     * The tab and dialog context methods pass straight to the provider, which maps a client and
     * context pair to a viewer ID.
     */
    public static String removeChangeTabContext(final String clientID, final String contextID) {
        return getProvider().removeChangeTabContext(clientID, contextID);
    }
    
    public static void addChangeTabContext(final String clientID, final String contextID, final String viewerID) {
        getProvider().addChangeTabContext(clientID, contextID, viewerID);
    }
    
    public static String removeNewTabContext(final String clientID, final String contextID) {
        return getProvider().removeNewTabContext(clientID, contextID);
    }
    
    public static void addNewTabContext(final String clientID, final String contextID, final String viewerID) {
        getProvider().addNewTabContext(clientID, contextID, viewerID);
    }
    
    public static String removeNewDialogContext(final String clientID, final String contextID) {
        return getProvider().removeNewDialogContext(clientID, contextID);
    }
    
    public static void addNewDialogContext(final String clientID, final String contextID, final String viewerID) {
        getProvider().addNewDialogContext(clientID, contextID, viewerID);
    }
    
    public static void changeViewerID(final IBillViewer billViewer, final String clientID, final String oldViewerID, final String newViewerID) {
        getProvider().changeViewerID(billViewer, clientID, oldViewerID, newViewerID);
    }
    
    /**
     * The answer comes from the client and view IDs alone; the context ID is not used.
     */
    public static boolean isDestroyed(final String clientID, final String contextID, final String viewID) {
        return getProvider().isDestroyed(clientID, viewID);
    }
    
    /**
     * Viewers managed by a QueueBillContainer are not set as focus and not shown in the monitor.
     * Every viewer's grids still get change listeners.
     */
    public static void setActiveViewer(final String clientID, final String contextID, final IBillViewer billViewer) {
        if (StringUtil.isBlankOrStrNull(clientID)) {
            throw new BKError(10000015, "setActiveView", "页面数据已更新,请重新打开当前页.:clientID lost");
        }
        if (StringUtil.isBlankOrStrNull(contextID)) {
            throw new BKError(10000025, "setActiveViewer", "页面数据已更新,请重新打开当前页.:contextID lost");
        }
        if (!(billViewer.getInnerViewerMgr() instanceof QueueBillContainer)) {
            setFocusViewer(clientID, contextID, billViewer);
            if (billViewer.getBillUIForm() != null) {
                showMonitor(billViewer.getBillUIForm());
            }
        }
        final int gridCount = billViewer.getGridCount();
        for (int i = 0; i < gridCount; ++i) {
            final BillFormTableModel2 gridModel;
            // A grid model gets a listener only once; models that already have one are left alone,
            // so repeated activation adds no duplicates.
            if ((GridChangeNotifier)(gridModel = ((BillViewer)billViewer).getGridModel(i)).getWebGridChangedListener() == null) {
                // attach a listener that reports changes of this grid back to the viewer
                final GridChangeNotifier gridChangeNotifier = new GridChangeNotifier();
                gridChangeNotifier.billViewer = billViewer;
                gridChangeNotifier.gridKey = i;
                gridModel.setWebGridChangedListener(gridChangeNotifier);
                final List gridChanged;
                // The viewer's change list is set up for all grids the first time any listener is
                // attached.
                if ((gridChanged = billViewer.getGridChanged()) == null) {
                    billViewer.initGridChanged(gridCount);
                }
            }
        }
    }
    
    /**
     * The new ID is set on the viewer before registering, so the provider stores the viewer under
     * the ID that is returned.
     */
    public static String registNewViewer(final String clientID, final IBillViewer billViewer) {
        final String createViewerID = BillViewer.createViewerID(billViewer);
        billViewer.setViewID(createViewerID);
        DebugUtil.debug("#注册VAO:" + billViewer.getMetaKey() + ",viewID:" + billViewer.getViewID() + ",contextID=" + billViewer.getContextID() + ",clientID=" + billViewer.getClientID());
        final IWebBillViewerProvider provider;
        (provider = getProvider()).registViewer(clientID, billViewer);
        return createViewerID;
    }
    
    /**
     * With a view ID, a registered viewer is fetched without throwing and made the active viewer
     * if it is not already the focus; an unregistered ID gives null. Without a view ID, the
     * context's focus viewer is returned.
     */
    public static IBillViewer checkoutActiveBillViewer(final String clientID, final String contextID, final String viewID) {
        IBillViewer viewer = null;
        if (!StringUtil.isBlankOrNull(viewID)) {
            if (existViewer(clientID, viewID)) {
                viewer = findViewer(clientID, viewID, false);
                final IBillViewer focusViewer = getFocusViewer(clientID, contextID);
                if (viewer != null && focusViewer != viewer) {
                    setActiveViewer(clientID, contextID, viewer);
                }
            }
        }
        else {
            viewer = getFocusViewer(clientID, contextID);
        }
        return viewer;
    }
    
    /**
     * Returns -1 when the view is not registered. The other progress and clipboard accessors below
     * likewise return null or do nothing for unknown views.
     */
    public static int getProgress(final String clientID, final String viewID) {
        if (!getProvider().containsKey(clientID, viewID)) {
            return -1;
        }
        return getProvider().getWebBillViewer(clientID, viewID).getProgress();
    }
    
    public static void setProgress(final String clientID, final String viewID, final int progress) {
        if (!getProvider().containsKey(clientID, viewID)) {
            return;
        }
        getProvider().getWebBillViewer(clientID, viewID).setProgress(progress);
    }
    
    public static JSONArray getProgressExCmds(final String clientID, final String viewID) {
        if (!getProvider().containsKey(clientID, viewID)) {
            return null;
        }
        return getProvider().getWebBillViewer(clientID, viewID).getProgressExCmds();
    }
    
    public static void setProgressExCmds(final String clientID, final String viewID, final JSONArray progressExCmds) {
        if (!getProvider().containsKey(clientID, viewID)) {
            return;
        }
        getProvider().getWebBillViewer(clientID, viewID).setProgressExCmds(progressExCmds);
    }
    
    public static String getClipboardString(final String clientID, final String viewID, final IYIGOContainer yigoContainer) {
        if (!getProvider().containsKey(clientID, viewID)) {
            return null;
        }
        return getProvider().getWebBillViewer(clientID, viewID).getClipboardString(yigoContainer);
    }
    
    public static void setClipboardString(final String clientID, final String viewID, final IYIGOContainer yigoContainer, final String clipboardString) {
        if (!getProvider().containsKey(clientID, viewID)) {
            return;
        }
        getProvider().getWebBillViewer(clientID, viewID).setClipboardString(yigoContainer, clipboardString);
    }
    
    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }

    /**
     * A callback that returns logger text for a child form.
     */
    public interface MoniterListener
    {
        String showLogger(final IChildForm form);
    }
}
