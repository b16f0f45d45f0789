package com.vellelia.myerp.billui;

import com.vellelia.myerp.Favorite.FavoriteGridColumnTool;
import com.vellelia.myerp.Favorite.FavoriteSizeTool;
import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.BillFormUIElementFactory;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.ElementContainer;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.common.BillFormSkin;
import com.vellelia.myerp.billform.factory.BillFormFactory;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormColumn2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.GridBindingDataCube;
import com.vellelia.myerp.billform.grid2.GridEmbeddedChart;
import com.vellelia.myerp.billform.grid2.IGridEmbeddable;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.intf.IControlMgr;
import com.vellelia.myerp.billform.intf.IUnitChart;
import com.vellelia.myerp.billform.intf.IUnitCombobox;
import com.vellelia.myerp.billform.intf.IUnitDate;
import com.vellelia.myerp.billform.intf.IUnitDict;
import com.vellelia.myerp.billform.intf.IUnitEditorPane;
import com.vellelia.myerp.billform.intf.IUnitLabel;
import com.vellelia.myerp.billform.intf.IUnitMultiDict;
import com.vellelia.myerp.billform.intf.IUnitNumText;
import com.vellelia.myerp.billform.intf.IUnitPictureButton;
import com.vellelia.myerp.billform.intf.IUnitText;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.type.IUnitFactory;
import com.vellelia.myerp.billform.type.IUnitMaskEdit;
import com.vellelia.myerp.billform.type.UnitDataChart;
import com.vellelia.myerp.billform.type.UnitFactory;
import com.vellelia.myerp.billform.type.UnitTextButton;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaStatus;
import com.vellelia.myerp.billmeta.BillMetaStatusCollection;
import com.vellelia.myerp.billmeta.BillMetaUIBillContainer;
import com.vellelia.myerp.billmeta.BillMetaUIButton;
import com.vellelia.myerp.billmeta.BillMetaUIChart;
import com.vellelia.myerp.billmeta.BillMetaUICheckBox;
import com.vellelia.myerp.billmeta.BillMetaUICheckListBox;
import com.vellelia.myerp.billmeta.BillMetaUIComboBox;
import com.vellelia.myerp.billmeta.BillMetaUICommon;
import com.vellelia.myerp.billmeta.BillMetaUIDataRelation;
import com.vellelia.myerp.billmeta.BillMetaUIDateTime;
import com.vellelia.myerp.billmeta.BillMetaUIDictionary;
import com.vellelia.myerp.billmeta.BillMetaUIFont;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billmeta.BillMetaUIGridCollection;
import com.vellelia.myerp.billmeta.BillMetaUIGridColumn;
import com.vellelia.myerp.billmeta.BillMetaUIGridColumns;
import com.vellelia.myerp.billmeta.BillMetaUIGridEmbeddable;
import com.vellelia.myerp.billmeta.BillMetaUIGridEmbeddables;
import com.vellelia.myerp.billmeta.BillMetaUIGridRow;
import com.vellelia.myerp.billmeta.BillMetaUIHtmlPage;
import com.vellelia.myerp.billmeta.BillMetaUIInnerLabel;
import com.vellelia.myerp.billmeta.BillMetaUILabel;
import com.vellelia.myerp.billmeta.BillMetaUIMaskTextBox;
import com.vellelia.myerp.billmeta.BillMetaUIPanel;
import com.vellelia.myerp.billmeta.BillMetaUIPicButton;
import com.vellelia.myerp.billmeta.BillMetaUITab;
import com.vellelia.myerp.billmeta.BillMetaUITabs;
import com.vellelia.myerp.billmeta.BillMetaUITextBox;
import com.vellelia.myerp.billmeta.BillMetaUITextButton;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.EComboBoxConstants;
import com.vellelia.myerp.billmeta.EDictionaryStyle;
import com.vellelia.myerp.billmeta.IBillMetaUIElement;
import com.vellelia.myerp.billmeta.XMLPropertyBagObject;
import com.vellelia.myerp.billui.canvas.IUnitDataRelation;
import com.vellelia.myerp.billui.mod.ModBillFormFunction;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.EnumTextCase;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.ImageLoader;
import com.vellelia.myerp.dev.base.IChartDataCube;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.expand.FieldMatrix;
import com.vellelia.myerp.itemservice.BKDictionarys;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;

import unnamed.ButtonUnitType;
import unnamed.FormArchiveList;
import unnamed.LabelUnitType;
import unnamed.PictureEmbeddable;
import unnamed.RowLayoutParser;

/**
 * This class builds a bill form's panels, head controls, radio groups, grids and charts from a
 * linked table's meta data. It keeps the table, the resize setting, the dynamic-chart flag and the
 * radio groups found while loading.
 */
public class BillFormArchive implements IBillFormArchive {
    private BillMetaLinkedTable linkedTable = null;
    private boolean resizable = true;
    private boolean hasDynamicChart = false;
    private BillViewer viewer = null;
    private TreeMap radioGroups = new TreeMap();

    @Override
    public void setResizable(boolean resizable) {
        this.resizable = resizable;
    }

    @Override
    public void setTransLang(boolean transLang) {
    }

    @Override
    public boolean load(BillForm billForm, BillMetaLinkedTable billMetaLinkedTable, BillViewer billViewer) throws Throwable {
        this.linkedTable = billMetaLinkedTable;
        billForm.setEnableTabOrder(billMetaLinkedTable.EnableTabOrder);
        IBillFormPanel mainPanel = this.buildPanel(billForm, billViewer, this.linkedTable.Panel, billForm.getPanelContainer(), true);
        billForm.getPanelContainer().setMainPanel(mainPanel);
        if (mainPanel != null) {
            billForm.setNeedReCalcTabOrder(true);
            PanelContainer panelContainer = billForm.getPanelContainer();
            ElementContainer elementContainer = billForm.getElementContainer();
            for (BillMetaField billMetaField : this.linkedTable.MetaFields.values()) {
                IBillMetaUIElement uiElement = billMetaField.ControlObj;
                // Only head controls are built here, and grid cells are handled by loadGrids. A
                // control whose panel key matches no panel is silently left out.
                if (uiElement == null || !uiElement.isHeadControl()) continue;
                String string = uiElement.getPanelKey();
                // A missing panel key means the panel keyed by the empty string.
                if (string == null) {
                    string = "";
                }
                IBillFormPanel billFormPanel = panelContainer.getPanel(string);
                // Chart fields are skipped here and only flagged. loadHeadCharts adds them later,
                // once grids are loaded and the viewer is available for their data cubes.
                if (billMetaField.ControlType == EControlType.etCHART) {
                    this.hasDynamicChart = true;
                    continue;
                }
                if (null == billFormPanel) continue;
                this.loadControl(billForm, elementContainer, billViewer, billMetaField, billFormPanel);
            }
            // One ButtonGroup is built per radio group key. This runs only after every head
            // control is loaded, because loadControl fills radioGroups as it goes. Check boxes
            // sharing a key become mutually exclusive.
            Iterator iterator = this.radioGroups.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                FormArchiveList formArchiveList = (FormArchiveList)entry.getValue();
                ButtonGroup buttonGroup = new ButtonGroup();
                Iterator iterator2 = formArchiveList.items.iterator();
                while (iterator2.hasNext()) {
                    ControlUnit controlUnit = (ControlUnit)iterator2.next();
                    buttonGroup.add(controlUnit.getAbstractButton());
                }
            }
            this.loadGrids(billForm, billViewer);
            this.viewer = billViewer;
            // Head charts are loaded only after every other head control and all grids exist.
            // this.viewer is set just for this call, because bindChartDataCube builds each chart's
            // data cube from this.viewer. It is cleared again straight after.
            this.loadHeadCharts(billForm, billViewer);
            this.viewer = null;
        }
        // The viewer is told about dynamic charts even when no main panel could be built. In that
        // case no flag has been set and false is reported.
        billViewer.setExistDynamicChart(this.hasDynamicChart);
        if (mainPanel != null) {
            return true;
        }
        return false;
    }

    private void loadHeadCharts(BillForm billForm, BillViewer billViewer) throws Throwable {
        if (this.hasDynamicChart) {
            for (BillMetaField billMetaField : this.linkedTable.MetaFields.values()) {
                if (billMetaField.ControlType != EControlType.etCHART || !billMetaField.ControlObj.isHeadControl()) continue;
                BillMetaUIChart billMetaUIChart = (BillMetaUIChart)billMetaField.ControlObj;
                ElementContainer elementContainer = billForm.getElementContainer();
                String string = billMetaUIChart.getPanelKey();
                if (string == null) {
                    string = "";
                }
                PanelContainer panelContainer = billForm.getPanelContainer();
                IBillFormPanel billFormPanel = panelContainer.getPanel(string);
                this.loadControl(billForm, elementContainer, billViewer, billMetaField, billFormPanel);
            }
        }
    }

    @Override
    public boolean config(BillForm billForm, BillMetaLinkedTable billMetaLinkedTable, BillViewer billViewer) throws Throwable {
        // Every head control must already be registered under its field key. This reapplies the
        // translated captions, type settings, style and chart cube without rebuilding any layout.
        for (BillMetaField billMetaField : (Iterable<BillMetaField>)billMetaLinkedTable.MetaFields) {
            IBillMetaUIElement uiElement = billMetaField.ControlObj;
            if (uiElement == null || !uiElement.isHeadControl()) continue;
            ControlUnit controlUnit = billForm.getControl(billMetaField.Key);
            controlUnit.setInitCaption(App.translateOrDefault(billMetaLinkedTable.Key, billMetaField.Caption));
            controlUnit.setFieldCaption(App.translateOrDefault(billMetaLinkedTable.Key, billMetaField.Caption));
            this.configControlType(billForm, billViewer, billMetaField, controlUnit);
            billViewer.getUIExp();
            this.applyUIStyle(billMetaField, controlUnit);
            billViewer.getUIExp();
            this.bindChartDataCube(billMetaField, controlUnit);
        }
        return true;
    }

    /**
     * This builds the panel tree recursively. A leaf is either a tab set or a row/column layout
     * panel, and a non-leaf splits into two child panels. The last argument is true only for the
     * root.
     */
    private IBillFormPanel buildPanel(BillForm billForm, IExpEvaluate iExpEvaluate, BillMetaUIPanel billMetaUIPanel, PanelContainer panelContainer, boolean bl) throws Throwable {
        IBillFormPanel ret = null;
        BillMetaUIPanel billMetaUIPanel2 = billMetaUIPanel.FirstSonPanel;
        BillMetaUIPanel billMetaUIPanel3 = billMetaUIPanel.SecondSonPanel;
        BillMetaUITabs billMetaUITabs = billMetaUIPanel.Tabs;
        if (billMetaUIPanel.isLeaf()) {
            if (billMetaUIPanel.isTabs()) {
                int n = billMetaUITabs.Count();
                String[] arrstring = new String[n];
                IBillFormPanel[] arriBillFormPanel = new IBillFormPanel[n];
                for (int i = 0; i < n; ++i) {
                    BillMetaUITab billMetaUITab = billMetaUITabs.Item(i);
                    String string = billMetaUITab.Caption;
                    // Tab captions that are formulas are evaluated without their leading character
                    // before being translated.
                    if (BillNormal.IsFormula(string)) {
                        string = iExpEvaluate.evaluateString(string.substring(1), "\u8ba1\u7b97tab\u540d\u79f0");
                    }
                    arrstring[i] = App.translateOrDefault(this.linkedTable.Key, string);
                    arriBillFormPanel[i] = this.buildPanel(billForm, iExpEvaluate, billMetaUITab.Panel, panelContainer, false);
                }
                ret = panelContainer.createSplitTabPanel(billMetaUIPanel.Key, arrstring, arriBillFormPanel);
                applyPanelSkin(billMetaUIPanel, (IBillFormPanel)ret, 1);
            } else {
                int n;
                BillFormUIElementFactory billFormUIElementFactory = BillFormFactory.getInstance();
                ret = billFormUIElementFactory.newBillFormScrollablePanel(panelContainer.createPanel(billMetaUIPanel.Key));
                int n2 = billMetaUIPanel.Cols;
                n = billMetaUIPanel.Rows;
                double[] arrd = new double[n2];
                double[] arrd2 = new double[n];
                for (int i = 0; i < n2; ++i) {
                    float f = i < billMetaUIPanel.ColWidth.size() ? billMetaUIPanel.ColWidth.get(i).floatValue() : 1.0f;
                    arrd[i] = Math.abs(f);
                }
                for (int i = 0; i < n; ++i) {
                    float f = i < billMetaUIPanel.RowHeight.size() ? billMetaUIPanel.RowHeight.get(i).floatValue() : 1.0f;
                    // Row heights above -2 are made positive, so -1 becomes 1. Values of -2 or
                    // less keep their sign and reach setLayoutInfo negative. Column widths are
                    // always made positive. A missing entry in either list defaults to 1.0.
                    if (f > -2.0f) {
                        f = Math.abs(f);
                    }
                    arrd2[i] = f;
                }
                ((IBillFormPanel)ret).setLayoutInfo(arrd2, arrd);
                applyPanelSkin(billMetaUIPanel, (IBillFormPanel)ret, 0);
            }
        } else {
            IBillFormPanel iBillFormPanel = this.buildPanel(billForm, iExpEvaluate, billMetaUIPanel2, panelContainer, false);
            IBillFormPanel iBillFormPanel2 = this.buildPanel(billForm, iExpEvaluate, billMetaUIPanel3, panelContainer, false);
            // Only the root split panel is used directly. Every nested panel, split or leaf, is
            // wrapped in a scrollable panel.
            if (bl) {
                ret = panelContainer.createPanel(billMetaUIPanel.Key);
            } else {
                BillFormUIElementFactory billFormUIElementFactory = BillFormFactory.getInstance();
                ret = billFormUIElementFactory.newBillFormScrollablePanel(panelContainer.createPanel(billMetaUIPanel.Key));
            }
            if (billMetaUIPanel.Vert) {
                ((IBillFormPanel)ret).split(1, iBillFormPanel, iBillFormPanel2);
            } else {
                ((IBillFormPanel)ret).split(0, iBillFormPanel, iBillFormPanel2);
            }
            ((IBillFormPanel)ret).setSplitSize(billMetaUIPanel2.WidthLock, billMetaUIPanel3.WidthLock, billMetaUIPanel2.Width, billMetaUIPanel3.Width);
            ((IBillFormPanel)ret).setResizable(this.resizable);
            ((IBillFormPanel)ret).setSplitVisible(billMetaUIPanel.SplitVisible);
            applyPanelSkin(billMetaUIPanel, (IBillFormPanel)ret, 2);
            boolean bl2 = true;
            boolean bl3 = true;
            // A non-empty VisibleWhen is evaluated as a boolean expression. A false result folds
            // that side away and hides the split bar.
            if (billMetaUIPanel2.VisibleWhen != null && !billMetaUIPanel2.VisibleWhen.isEmpty()) {
                bl2 = iExpEvaluate.evaluateBoolean(billMetaUIPanel2.VisibleWhen, "\u8ba1\u7b97\u9762\u677f\u53ef\u89c1\u6027");
            } else if (billMetaUIPanel3.VisibleWhen != null && !billMetaUIPanel3.VisibleWhen.isEmpty()) {
                bl3 = iExpEvaluate.evaluateBoolean(billMetaUIPanel3.VisibleWhen, "\u8ba1\u7b97\u9762\u677f\u53ef\u89c1\u6027");
            }
            if (!bl2) {
                ((IBillFormPanel)ret).foldFirstPanel(false);
                ((IBillFormPanel)ret).setSplitVisible(false);
            } else if (!bl3) {
                ((IBillFormPanel)ret).foldSecondPanel(false);
                ((IBillFormPanel)ret).setSplitVisible(false);
            }
        }
        if (!StringUtil.isBlankOrNull(billMetaUIPanel.BackPicture)) {
            try {
                boolean bl4 = false;
                // The boolean passed to loadServerImage is true only for "login.jpg" on the linked
                // table keyed "login", compared without regard to case.
                if (null != billMetaUIPanel.getParentLinkedTable()) {
                    bl4 = billMetaUIPanel.BackPicture.equalsIgnoreCase("login.jpg") && billMetaUIPanel.getParentLinkedTable().Key.equalsIgnoreCase("login");
                }
                // Background pictures are looked up under "/Module/SCM/Icon/". A load failure is
                // logged, and the panel keeps no background image.
                Image image = ImageLoader.loadServerImage(BillUIHelp.getConfigNameByBillKey(this.linkedTable.Key), "/Module/SCM/Icon/" + billMetaUIPanel.BackPicture, bl4);
                ((IBillFormPanel)ret).setBackgroundImage(image, billMetaUIPanel.BackPicture);
            }
            catch (Throwable throwable) {
                DebugUtil.error(throwable);
            }
        }
        if (!StringUtil.isBlankOrNull(billMetaUIPanel.BackGround)) {
            ((IBillFormPanel)ret).setBackgroundColor(parseColor(billMetaUIPanel.BackGround));
            // A gradient is applied only together with a background colour. BackGradient alone has
            // no effect.
            if (!StringUtil.isBlankOrNull(billMetaUIPanel.BackGradient)) {
                ((IBillFormPanel)ret).setBackGradient(parseColor(billMetaUIPanel.BackGradient));
                ((IBillFormPanel)ret).setGradientDirection(billMetaUIPanel.GradientDirection);
            }
        }
        return ret;
    }

    // n: 0 = layout panel, 1 = tab panel, 2 = split panel; only layout panels get the skin border
    private static void applyPanelSkin(BillMetaUIPanel billMetaUIPanel, IBillFormPanel iBillFormPanel, int n) {
        if (BillFormSkin.useSkin) {
            iBillFormPanel.setPanelTitle(billMetaUIPanel.Title);
            if (billMetaUIPanel.TitlePadding != null && !billMetaUIPanel.TitlePadding.isEmpty()) {
                // TitlePadding must hold four comma-separated integers. Fewer parts throw
                // ArrayIndexOutOfBoundsException, and non-numeric parts throw
                // NumberFormatException.
                String[] arrstring = billMetaUIPanel.TitlePadding.split(",");
                iBillFormPanel.setPadding(Integer.parseInt(arrstring[0]), Integer.parseInt(arrstring[1]), Integer.parseInt(arrstring[2]), Integer.parseInt(arrstring[3]));
            }
            // A title height or margin of 0 keeps the panel's default.
            if (billMetaUIPanel.TitleHeight != 0) {
                iBillFormPanel.setTitleHeight(billMetaUIPanel.TitleHeight);
            }
            if (billMetaUIPanel.TitleFont != null && !billMetaUIPanel.TitleFont.Name.isEmpty()) {
                iBillFormPanel.setTitleFont(billMetaUIPanel.TitleFont.getFont());
            }
            if (billMetaUIPanel.TitleMargin != 0) {
                iBillFormPanel.setTitleMargin(billMetaUIPanel.TitleMargin);
            }
            if (n == 0 && BillFormSkin.useSkin && BillFormSkin.panelBorderColor != null) {
                iBillFormPanel.setBorderStyle(BillFormSkin.panelBorderColor, BillFormSkin.panelBorderThickness);
            }
            iBillFormPanel.applyUI();
        }
    }

    private void loadControl(BillForm billForm, IControlMgr iControlMgr, IBillViewerArchiveContext iExpEvaluate, BillMetaField billMetaField, IBillFormPanel iBillFormPanel) throws Throwable {
        BillMetaUIInnerLabel billMetaUIInnerLabel;
        String string = billMetaField.Key;
        IUnitFactory unitFactory = UnitFactory.getInstance();
        EControlType eControlType = billMetaField.ControlType;
        boolean bl2 = false;
        String string2 = null;
        if (billMetaField.ControlType == EControlType.etCHECKBOX && billMetaField.ControlObj != null) {
            BillMetaUICheckBox billMetaUICheckBox = (BillMetaUICheckBox)billMetaField.ControlObj;
            if (billMetaUICheckBox.RadioGroupKey != null && !billMetaUICheckBox.RadioGroupKey.isEmpty()) {
                bl2 = true;
                string2 = billMetaUICheckBox.RadioGroupKey;
            }
        }
        XMLPropertyBagObject propertyBag = null;
        Object object = billMetaField.ControlObj;
        // Only plain fields (type 0) and bill containers (type 32) pass a property bag to the unit
        // type. Every other control type gets null.
        switch (eControlType.get()) {
            case EControlType.etConstTEXTBOX: {
                propertyBag = billMetaField;
                break;
            }
            case EControlType.etConstBILLCONTAINER: {
                propertyBag = (BillMetaUIBillContainer)object;
            }
        }
        IUnitType iUnitType = unitFactory.newUnitType(eControlType, billMetaField.FieldType, false, bl2, propertyBag);
        // Buttons under the new designer, and model-design controls, are never lite.
        if (eControlType == EControlType.etBUTTON && DataConstant.isNewDesigner) {
            iUnitType.setLite(false);
        }
        if (eControlType == EControlType.etMODELDESIGN) {
            iUnitType.setLite(false);
        }
        BillFormUIElementFactory billFormUIElementFactory = BillFormFactory.getInstance();
        ControlUnit controlUnit2 = billFormUIElementFactory.newControlUnit(string, iUnitType, billForm.getInternalBillFormListener(), false);
        controlUnit2.setTabOrder(billMetaField.TabIndex);
        controlUnit2.setDefaultToolTipText(billMetaField.DefaultToolTipText);
        if (string2 != null) {
            // Group keys are lower-cased, so "Pay" and "pay" put their check boxes into the same
            // radio group.
            FormArchiveList formArchiveList = (FormArchiveList)this.radioGroups.get(string2.toLowerCase());
            if (formArchiveList == null) {
                formArchiveList = new FormArchiveList(this);
                this.radioGroups.put(string2.toLowerCase(), formArchiveList);
            }
            formArchiveList.items.add(controlUnit2);
        }
        int left = billMetaField.ControlObj.left();
        int top = billMetaField.ControlObj.top();
        int width = billMetaField.ControlObj.width();
        int height = billMetaField.ControlObj.height();
        // Placement is clamped to the panel grid. On a 4-column panel, left 6 becomes 3, and a
        // width of 0 or 5 becomes 1. Top is clamped only when it exceeds the row count.
        left = left >= iBillFormPanel.getColumnCount() ? iBillFormPanel.getColumnCount() - 1 : left;
        top = top > iBillFormPanel.getRowCount() ? iBillFormPanel.getRowCount() - 1 : top;
        width = width == 0 || width > iBillFormPanel.getColumnCount() ? 1 : width;
        height = height == 0 || height > iBillFormPanel.getRowCount() ? 1 : height;
        iBillFormPanel.addControl(top, left, height, width, controlUnit2);
        controlUnit2.setInitCaption(App.translateOrDefault(this.linkedTable.Key, billMetaField.Caption));
        controlUnit2.setFieldCaption(App.translateOrDefault(this.linkedTable.Key, billMetaField.Caption));
        iControlMgr.addControl(string, controlUnit2);
        // An inner label is built only when one exists with a non-empty panel key. It shares the
        // field's key and caption, and is linked both ways to its major control.
        boolean bl3 = (billMetaUIInnerLabel = ModBillFormFunction.getMetaUIInnerLabel(billMetaField)) != null && billMetaUIInnerLabel.PanelKey != null && !billMetaUIInnerLabel.PanelKey.isEmpty();
        if (bl3) {
            ControlUnit labelUnit = billFormUIElementFactory.newControlUnit(string, (LabelUnitType)unitFactory.newUnitType(EControlType.etLABEL, EBillFieldType.ebftVarchar, false, false, null), billForm.getInternalBillFormListener(), false);
            int n3 = billMetaUIInnerLabel.left;
            int n4 = billMetaUIInnerLabel.top;
            int n5 = billMetaUIInnerLabel.width;
            int n6 = billMetaUIInnerLabel.height;
            // The inner label uses the same clamping as its major control. It is added to the same
            // panel as that control, whatever its own PanelKey holds.
            n3 = n3 >= iBillFormPanel.getColumnCount() ? iBillFormPanel.getColumnCount() - 1 : n3;
            n4 = n4 > iBillFormPanel.getRowCount() ? iBillFormPanel.getRowCount() - 1 : n4;
            n5 = n5 == 0 || n5 > iBillFormPanel.getColumnCount() ? 1 : n5;
            n6 = n6 == 0 || n6 > iBillFormPanel.getRowCount() ? 1 : n6;
            labelUnit.setInitCaption(App.translateOrDefault(this.linkedTable.Key, billMetaField.Caption));
            if (!StringUtil.isBlankOrNull(billMetaUIInnerLabel.UIFont)) {
                labelUnit.setFont(billMetaUIInnerLabel.UIFont.getFont());
            }
            controlUnit2.setInnerLabel(labelUnit);
            labelUnit.setMajorControl(controlUnit2);
            String string3 = billMetaUIInnerLabel.color;
            String string4 = billMetaUIInnerLabel.background;
            if (null != string3 && !string3.isEmpty()) {
                labelUnit.setForeColor(parseColor(string3));
            }
            if (null != string4 && !string4.isEmpty()) {
                labelUnit.setBackColor(parseColor(string4));
            }
            if (billMetaUIInnerLabel.UIFont != null) {
                labelUnit.setFont(billMetaUIInnerLabel.UIFont.getFont());
            }
            // Missing alignments default to left/top on both axes.
            labelUnit.setEnumVerticalAlignment(null == billMetaUIInnerLabel.valignment ? EnumAlignment.eaLEFTORTOP : billMetaUIInnerLabel.valignment);
            labelUnit.setEnumHorizontalAlignment(null == billMetaUIInnerLabel.alignment ? EnumAlignment.eaLEFTORTOP : billMetaUIInnerLabel.alignment);
            iBillFormPanel.addControl(n4, n3, n6, n5, labelUnit);
        }
        this.configControlType(billForm, iExpEvaluate, billMetaField, controlUnit2);
        this.applyUIStyle(billMetaField, controlUnit2);
        this.bindChartDataCube(billMetaField, controlUnit2);
        // Settings are flushed and data rebuilt only after the type, style and data cube are all
        // applied.
        controlUnit2.flushSetting();
        controlUnit2.rebuildData();
    }

    // Parses an "r,g,b" string of hexadecimal components
    private static Color parseColor(String string) {
        // Each part is hexadecimal, so "ff,80,0" gives Color(255,128,0). A part above ff makes the
        // Color constructor throw IllegalArgumentException. A string with fewer than three parts
        // throws ArrayIndexOutOfBoundsException.
        String[] arrstring = string.split(",");
        return new Color(new BigInteger(arrstring[0], 16).intValue(), new BigInteger(arrstring[1], 16).intValue(), new BigInteger(arrstring[2], 16).intValue());
    }

    private void applyUIStyle(BillMetaField billMetaField, ControlUnit controlUnit) {
        Font font;
        // Only a non-null alignment, font or colour is applied, so missing meta values keep the
        // unit's defaults.
        EnumAlignment enumAlignment = billMetaField.ControlObj.getHAlignment();
        if (null != enumAlignment) {
            controlUnit.setEnumHorizontalAlignment(enumAlignment);
        }
        BillMetaUIFont billMetaUIFont = billMetaField.getUIFont();
        if (null != billMetaUIFont && null != (font = billMetaUIFont.getFont())) {
            controlUnit.setFont(font);
        }
        BillMetaUICommon billMetaUICommon = billMetaField.getUICommon();
        if (null != billMetaUICommon) {
            String string = billMetaUICommon.color;
            String string2 = billMetaUICommon.backGround;
            if (null != string && !string.isEmpty()) {
                controlUnit.setForeColor(parseColor(string));
            }
            if (null != string2 && !string2.isEmpty()) {
                controlUnit.setBackColor(parseColor(string2));
            }
        }
        if (billMetaField.ControlType == EControlType.etBUTTON) {
            BillMetaUIButton billMetaUIButton = (BillMetaUIButton)billMetaField.ControlObj;
            String string = billMetaUIButton.BackImage;
            controlUnit.setImageIcon(BillUIIconHelper.getInstance().getIcon(string));
        }
    }

    /**
     * Column styles come from the grid cell meta. A null field (a placeholder column) gets only
     * the width handling.
     */
    private void configGridCellStyle(BillForm billForm, BillFormGrid2 billFormGrid2, int n, BillMetaField billMetaField, BillViewer billViewer, int n2) throws Throwable {
        int n3 = 100;
        BillMetaUIGridCell billMetaUIGridCell;
        if (billMetaField != null && (billMetaUIGridCell = (BillMetaUIGridCell)billMetaField.ControlObj) != null) {
            billFormGrid2.setColumnHAlignment(n, billMetaUIGridCell.Alignment);
            if (billViewer != null) {
                double d = billViewer.getUIExp().getBigDecimal(billMetaUIGridCell.Width).doubleValue();
                // A width below 1 is read as a fraction of 100, and anything else is truncated. So
                // 0.35 gives 35 and 80.9 gives 80. Without a viewer the width stays at the default
                // of 100.
                n3 = d < 1.0 ? (int)(d * 100.0) : Double.valueOf(d).intValue();
            }
            if (null != billMetaUIGridCell.Color && !billMetaUIGridCell.Color.isEmpty()) {
                String[] arrstring = StringUtil.split(billMetaUIGridCell.Color, ",");
                billFormGrid2.setColumnForeColor(n, new Color(new BigInteger(arrstring[0], 16).intValue(), new BigInteger(arrstring[1], 16).intValue(), new BigInteger(arrstring[2], 16).intValue()));
            }
            if (null != billMetaUIGridCell.Background && !billMetaUIGridCell.Background.isEmpty()) {
                String[] arrstring = StringUtil.split(billMetaUIGridCell.Background, ",");
                billFormGrid2.setColumnBackColor(n, new Color(new BigInteger(arrstring[0], 16).intValue(), new BigInteger(arrstring[1], 16).intValue(), new BigInteger(arrstring[2], 16).intValue()));
            }
            if (null != billMetaUIGridCell.UIFont) {
                billFormGrid2.setColumnFont(n, billMetaUIGridCell.UIFont.getFont());
            }
        }
        BillFormArchive.applyGridColumnWidth(billViewer, billForm, n2, n, n3);
    }

    private static void applyGridColumnWidth(BillViewer billViewer, BillForm billForm, int n, int n2, int n3) {
        int n4;
        BillMetaLinkedTable billMetaLinkedTable = billViewer.getMetaTable();
        BillMetaUIGridColumn billMetaUIGridColumn = null;
        BillFormGrid2 billFormGrid2 = billForm.getGrid(n);
        n4 = FavoriteSizeTool.INSTANCE.getFavoriteColumnSize(App.getEnv(billViewer), billMetaLinkedTable.Key, n, n2);
        BillMetaUIGrid billMetaUIGrid = billMetaLinkedTable.getUIGrid(n);
        FieldMatrix fieldMatrix = billViewer.getMatrix(n);
        // The meta column comes from the field matrix first. Only when that yields nothing is it
        // taken by position from the grid's declared columns. Both sources use the same column
        // index n2.
        if (fieldMatrix != null && fieldMatrix.getCol(n2) != null) {
            billMetaUIGridColumn = fieldMatrix.getCol(n2).getMetaColumn();
        }
        if (null == billMetaUIGridColumn) {
            BillMetaUIGridColumns billMetaUIGridColumns = billMetaUIGrid.MetaUIGridColumns;
            if (billMetaUIGridColumns != null && billMetaUIGridColumns.Count() > 0) {
                billMetaUIGridColumn = billMetaUIGridColumns.Item(n2);
            }
        }
        if (null != billMetaUIGridColumn && billMetaUIGridColumn.Hidden) {
            billFormGrid2.setColumnVisible(n2, false, false);
        }
        // A stored user column size of zero or more wins over everything. A negative value means
        // none is stored, and then the meta column width is used if it has one. Otherwise the
        // caller's computed width is used.
        if (n4 < 0) {
            if (null != billMetaUIGridColumn && null != billMetaUIGridColumn.Width) {
                n3 = billMetaUIGridColumn.Width;
            }
        } else {
            n3 = n4;
        }
        billFormGrid2.setColumnWidth(n2, n3, false);
    }

    @Override
    public void configGridType(BillForm billForm, IBillViewerArchiveContext billViewerArchiveContext, BillMetaField billMetaField, IUnitType iUnitType) throws Throwable {
        int n = iUnitType.getTypeEnumValue();
        int n2 = billMetaField.FieldType.get();
        BillMetaUIGridCell billMetaUIGridCell = (BillMetaUIGridCell)billMetaField.ControlObj;
        switch (n) {
            case 0: {
                IUnitText iUnitText = (IUnitText)iUnitType;
                iUnitText.setLawlessChar(billMetaUIGridCell.InvalidChars);
                iUnitText.setMultiLang(billMetaField.EnableMultiLang);
                if (billMetaField.CharLen > 0) {
                    iUnitText.setMaxLength(billMetaField.CharLen);
                }
                // Field type 2 gets a maximum length of 100 when CharLen is 0. Other types are
                // limited only when CharLen is positive.
                if (n2 == EBillFieldType.ebftConstItemProp) {
                    iUnitText.setMaxLength(billMetaField.CharLen == 0 ? 100 : billMetaField.CharLen);
                }
                iUnitText.setTextCase(billMetaUIGridCell.UpperCase ? EnumTextCase.eUPER : EnumTextCase.eNOCHANGE);
                break;
            }
            case 8: {
                IUnitDict iUnitDict = (IUnitDict)iUnitType;
                boolean bl = BKDictionarys.INSTANCE.getDictionaryInstance(billViewerArchiveContext.getEnv(), billViewerArchiveContext.getItemKey(billMetaField)).isChainDataItem();
                iUnitDict.setItemKey(billViewerArchiveContext.getItemKey(billMetaField));
                iUnitDict.setSingleSelection(!billMetaUIGridCell.DicMultiSelected);
                iUnitDict.setMask(billMetaField.getItemMatchMask());
                iUnitDict.setAutoDropDown(!billMetaUIGridCell.DictSeekConfirm);
                iUnitDict.setAutoComplete(billMetaUIGridCell.AutoComplete);
                iUnitDict.setAlwaysResetFilter(billMetaUIGridCell.AlwaysResetFilter);
                iUnitDict.setThreeState(billMetaUIGridCell.ThreeState);
                iUnitDict.setEnableDictAutoMatch(billMetaUIGridCell.EnableDictAutoMatch);
                // Dictionaries whose items are chain data always use the vtBrowseVisible style,
                // whatever style the cell declares.
                if (bl) {
                    iUnitDict.setDictStyle(EDictionaryStyle.vtBrowseVisible);
                } else {
                    iUnitDict.setDictStyle(billMetaUIGridCell.DictStyle);
                }
                if (billMetaField.isHasFormulaItemKey()) {
                    iUnitDict.setDynamicItemKey(true);
                } else {
                    iUnitDict.setDynamicItemKey(false);
                }
                if (billMetaField.whereClauses != null && billMetaField.whereClauses.isDynamicWhereClause()) {
                    iUnitDict.setDynamicWhereClause(true);
                } else {
                    iUnitDict.setDynamicWhereClause(false);
                }
                iUnitDict.setExpEvaluate((IExpEvaluate)billViewerArchiveContext);
                iUnitDict.setAllowNull(billMetaUIGridCell.NullAllowed);
                if (!(null == billMetaUIGridCell.DictOwnerData || billMetaUIGridCell.DictOwnerData.isEmpty())) {
                    iUnitDict.setOwnerData(true);
                }
                break;
            }
            case 33: {
                IUnitMultiDict iUnitMultiDict = (IUnitMultiDict)iUnitType;
                iUnitMultiDict.setItemKey(billViewerArchiveContext.getItemKey(billMetaField));
                iUnitMultiDict.setSingleSelection(!billMetaUIGridCell.DicMultiSelected);
                iUnitMultiDict.setMask(billMetaField.getItemMatchMask());
                iUnitMultiDict.setAutoDropDown(!billMetaUIGridCell.DictSeekConfirm);
                iUnitMultiDict.setAutoComplete(billMetaUIGridCell.AutoComplete);
                iUnitMultiDict.setAlwaysResetFilter(billMetaUIGridCell.AlwaysResetFilter);
                iUnitMultiDict.setThreeState(billMetaUIGridCell.ThreeState);
                if (billMetaField.isHasFormulaItemKey()) {
                    iUnitMultiDict.setDynamicItemKey(true);
                } else {
                    iUnitMultiDict.setDynamicItemKey(false);
                }
                if (billMetaField.whereClauses != null && billMetaField.whereClauses.isDynamicWhereClause()) {
                    iUnitMultiDict.setDynamicWhereClause(true);
                } else {
                    iUnitMultiDict.setDynamicWhereClause(false);
                }
                iUnitMultiDict.setExpEvaluate((IExpEvaluate)billViewerArchiveContext);
                iUnitMultiDict.setAllowNull(billMetaUIGridCell.NullAllowed);
                if (!(null == billMetaUIGridCell.DictOwnerData || billMetaUIGridCell.DictOwnerData.isEmpty())) {
                    iUnitMultiDict.setOwnerData(true);
                }
                break;
            }
            case 5: {
                // In a grid, a combo box is configured only for combo-edit cells, which become
                // editable with the field's data type.
                if (billMetaUIGridCell.CellType != EGridColType.eGCT_COMBOEDIT) break;
                IUnitCombobox iUnitCombobox = (IUnitCombobox)iUnitType;
                iUnitCombobox.setDataType(billMetaField.FieldType);
                iUnitCombobox.setEditable(true);
                break;
            }
            case 19: {
                UnitTextButton unitTextButton = (UnitTextButton)iUnitType;
                if (!(null == billMetaUIGridCell.DictOwnerData || billMetaUIGridCell.DictOwnerData.isEmpty())) {
                    unitTextButton.setOwnerData(true);
                }
                unitTextButton.setTextEditabled(billMetaUIGridCell.TextEditable);
                break;
            }
            case 18: {
                IUnitNumText iUnitNumText = (IUnitNumText)iUnitType;
                iUnitNumText.setZeroString(billMetaUIGridCell.ZeroShowString);
                iUnitNumText.setLawlessChar(billMetaUIGridCell.InvalidChars);
                if (!(null == billMetaUIGridCell.DictOwnerData || billMetaUIGridCell.DictOwnerData.isEmpty())) {
                    iUnitNumText.setOwnerData(true);
                }
                switch (n2) {
                    case EBillFieldType.ebftConstPrice: 
                    case EBillFieldType.ebftConstAmount: 
                    case EBillFieldType.ebftConstMoney: 
                    case EBillFieldType.ebftConstDecimal: {
                        // Integer digits are precision minus scale, so precision 16 with scale 2
                        // allows 14. A precision of 0 leaves the integer digit limit unset.
                        if (billMetaField.DecPrecision != 0) {
                            iUnitNumText.setMaximumIntegerDigits(billMetaField.DecPrecision - billMetaField.DecScale);
                        }
                        iUnitNumText.setScale(billMetaField.DecScale);
                        iUnitNumText.setGroupingUsed(billMetaField.NumberSepShow);
                        iUnitNumText.setCutZero(billMetaField.cutZero);
                        iUnitNumText.setZeroString(billMetaUIGridCell.ZeroShowString);
                        iUnitNumText.setZeroAlignment(billMetaUIGridCell.ZeroAlignment);
                        break;
                    }
                    case EBillFieldType.ebftConstInt: {
                        // Field type 11 is fixed at 9 integer digits and keeps its declared scale.
                        iUnitNumText.setMaximumIntegerDigits(9);
                        iUnitNumText.setScale(billMetaField.DecScale);
                        iUnitNumText.setGroupingUsed(billMetaField.NumberSepShow);
                        iUnitNumText.setCutZero(billMetaField.cutZero);
                        break;
                    }
                    case EBillFieldType.ebftConstRowNo: 
                    case EBillFieldType.ebftConstBillID: 
                    case EBillFieldType.ebftConstBillDtlID: {
                        // Field types 20, 23 and 24 show no decimals and no digit grouping.
                        iUnitNumText.setScale(0);
                        iUnitNumText.setGroupingUsed(false);
                    }
                }
                break;
            }
            case 11: {
                IUnitDate iUnitDate = (IUnitDate)iUnitType;
                iUnitDate.setDateTimeFormat(billMetaUIGridCell.DateTimeFormat);
                // Dates in view-type tables always accept null. Other tables follow the cell's
                // DateTimeIsNull setting.
                if (billMetaField.getParentLinkedTable() != null && billMetaField.getParentLinkedTable().TableType == EBillTableType.ebttView) {
                    iUnitDate.setAllowNullDate(true);
                    break;
                }
                iUnitDate.setAllowNullDate(billMetaUIGridCell.DateTimeIsNull);
                break;
            }
            case 17: {
                IUnitPictureButton iUnitPictureButton = (IUnitPictureButton)iUnitType;
                iUnitPictureButton.setStretch(billMetaUIGridCell.PictureStretch);
                iUnitPictureButton.setConfigName(BillUIHelp.getConfigNameByBillKey(this.linkedTable.Key));
            }
        }
    }

    private void configControlType(BillForm billForm, IBillViewerArchiveContext iExpEvaluate, BillMetaField billMetaField, ControlUnit controlUnit) throws Throwable {
        Object object = controlUnit.getType();
        int n = ((IUnitType)object).getTypeEnumValue();
        int n2 = -1;
        if (billMetaField.FieldType != null) {
            n2 = billMetaField.FieldType.get();
        }
        switch (n) {
            case 0: {
                BillMetaUITextBox billMetaUITextBox = (BillMetaUITextBox)billMetaField.ControlObj;
                IUnitText iUnitText = (IUnitText)object;
                iUnitText.setMultiLine(billMetaUITextBox.MultiLine);
                iUnitText.setMultiLang(billMetaField.EnableMultiLang);
                iUnitText.setIsPassword(billMetaUITextBox.isPassword);
                iUnitText.setIsTrim(billMetaUITextBox.IsTrim);
                iUnitText.setMaxLength(billMetaField.CharLen);
                iUnitText.setLawlessChar(billMetaUITextBox.InvalidChars);
                iUnitText.setTextCase(billMetaUITextBox.UpperCase ? EnumTextCase.eUPER : EnumTextCase.eNOCHANGE);
                ((IUnitType)object).setFocusPolicy(billMetaUITextBox.FocusPolicy);
                // Unlike the grid path, the head text box always receives CharLen as its maximum
                // length. Field type 2 then swaps a zero CharLen for 100.
                if (n2 != EBillFieldType.ebftConstItemProp) break;
                iUnitText.setMaxLength(billMetaField.CharLen == 0 ? 100 : billMetaField.CharLen);
                break;
            }
            case 8: {
                BillMetaUIDictionary billMetaUIDictionary = (BillMetaUIDictionary)billMetaField.ControlObj;
                boolean bl = BKDictionarys.getDictInstance(iExpEvaluate.getEnv(), iExpEvaluate.getItemKey(billMetaField)).isChainDataItem();
                IUnitDict iUnitDict = (IUnitDict)object;
                iUnitDict.setItemKey(iExpEvaluate.getItemKey(billMetaField));
                iUnitDict.setSingleSelection(!billMetaUIDictionary.MultiSelected);
                iUnitDict.setMask(billMetaField.getItemMatchMask());
                iUnitDict.setAllowNull(billMetaUIDictionary.NullAllowed);
                iUnitDict.setAutoComplete(billMetaUIDictionary.AutoComplete);
                if (bl) {
                    iUnitDict.setDictStyle(EDictionaryStyle.vtBrowseVisible);
                } else {
                    iUnitDict.setDictStyle(billMetaUIDictionary.DictStyle);
                }
                iUnitDict.setAutoDropDown(!billMetaUIDictionary.DictSeekConfirm);
                iUnitDict.setAlwaysResetFilter(billMetaUIDictionary.AlwaysResetFilter);
                iUnitDict.setThreeState(billMetaUIDictionary.ThreeState);
                iUnitDict.setEnableDictAutoMatch(billMetaUIDictionary.EnableDictAutoMatch);
                if (billMetaField.isHasFormulaItemKey()) {
                    iUnitDict.setDynamicItemKey(true);
                } else {
                    iUnitDict.setDynamicItemKey(false);
                }
                if (billMetaField.whereClauses != null && billMetaField.whereClauses.isDynamicWhereClause()) {
                    iUnitDict.setDynamicWhereClause(true);
                } else {
                    iUnitDict.setDynamicWhereClause(false);
                }
                iUnitDict.setExpEvaluate((IExpEvaluate)iExpEvaluate);
                if (null == billMetaUIDictionary.DictOwnerData || billMetaUIDictionary.DictOwnerData.isEmpty()) break;
                iUnitDict.setOwnerData(true);
                break;
            }
            case 33: {
                BillMetaUIDictionary billMetaUIDictionary = (BillMetaUIDictionary)billMetaField.ControlObj;
                IUnitMultiDict iUnitMultiDict = (IUnitMultiDict)object;
                iUnitMultiDict.setItemKey(iExpEvaluate.getItemKey(billMetaField));
                iUnitMultiDict.setSingleSelection(!billMetaUIDictionary.MultiSelected);
                iUnitMultiDict.setMask(billMetaField.getItemMatchMask());
                iUnitMultiDict.setAllowNull(billMetaUIDictionary.NullAllowed);
                iUnitMultiDict.setAutoComplete(billMetaUIDictionary.AutoComplete);
                iUnitMultiDict.setAutoDropDown(!billMetaUIDictionary.DictSeekConfirm);
                iUnitMultiDict.setAlwaysResetFilter(billMetaUIDictionary.AlwaysResetFilter);
                iUnitMultiDict.setThreeState(billMetaUIDictionary.ThreeState);
                if (billMetaField.isHasFormulaItemKey()) {
                    iUnitMultiDict.setDynamicItemKey(true);
                } else {
                    iUnitMultiDict.setDynamicItemKey(false);
                }
                if (billMetaField.whereClauses != null && billMetaField.whereClauses.isDynamicWhereClause()) {
                    iUnitMultiDict.setDynamicWhereClause(true);
                } else {
                    iUnitMultiDict.setDynamicWhereClause(false);
                }
                iUnitMultiDict.setExpEvaluate((IExpEvaluate)iExpEvaluate);
                // A multi-dictionary becomes a true multi-dictionary only when the field has an
                // item key.
                if (null != billMetaField.getItemKey()) {
                    iUnitMultiDict.setAsMultiDict(true);
                }
                if (null == billMetaUIDictionary.DictOwnerData || billMetaUIDictionary.DictOwnerData.isEmpty()) break;
                iUnitMultiDict.setOwnerData(true);
                break;
            }
            case 11: {
                BillMetaUIDateTime billMetaUIDateTime = (BillMetaUIDateTime)billMetaField.ControlObj;
                IUnitDate iUnitDate = (IUnitDate)object;
                iUnitDate.setDateTimeFormat(billMetaUIDateTime.DateTimeFormat);
                iUnitDate.setAllowNullDate(billMetaUIDateTime.DateTimeIsNull);
                break;
            }
            case 17: {
                BillMetaUIPicButton billMetaUIPicButton = (BillMetaUIPicButton)billMetaField.ControlObj;
                IUnitPictureButton iUnitPictureButton = (IUnitPictureButton)object;
                iUnitPictureButton.setStretch(billMetaUIPicButton.Stretch);
                iUnitPictureButton.setConfigName(BillUIHelp.getConfigNameByBillKey(this.linkedTable.Key));
                break;
            }
            case 18: {
                BillMetaUITextBox billMetaUITextBox = (BillMetaUITextBox)billMetaField.ControlObj;
                IUnitNumText iUnitNumText = (IUnitNumText)object;
                iUnitNumText.setZeroString(billMetaUITextBox.ZeroShowString);
                iUnitNumText.setLawlessChar(billMetaUITextBox.InvalidChars);
                iUnitNumText.setOwnerData(null != billMetaUITextBox.DictOwnerData && !billMetaUITextBox.DictOwnerData.isEmpty());
                switch (n2) {
                    case EBillFieldType.ebftConstPrice: 
                    case EBillFieldType.ebftConstAmount: 
                    case EBillFieldType.ebftConstMoney: 
                    case EBillFieldType.ebftConstDecimal: {
                        if (billMetaField.DecPrecision != 0) {
                            iUnitNumText.setMaximumIntegerDigits(billMetaField.DecPrecision - billMetaField.DecScale);
                        }
                        iUnitNumText.setScale(billMetaField.DecScale);
                        iUnitNumText.setGroupingUsed(billMetaField.NumberSepShow);
                        iUnitNumText.setCutZero(billMetaField.cutZero);
                        break;
                    }
                    case EBillFieldType.ebftConstInt: {
                        iUnitNumText.setMaximumIntegerDigits(9);
                        iUnitNumText.setScale(billMetaField.DecScale);
                        iUnitNumText.setGroupingUsed(billMetaField.NumberSepShow);
                        iUnitNumText.setCutZero(billMetaField.cutZero);
                        break;
                    }
                    case EBillFieldType.ebftConstRowNo: 
                    case EBillFieldType.ebftConstBillID: 
                    case EBillFieldType.ebftConstBillDtlID: {
                        iUnitNumText.setScale(0);
                        iUnitNumText.setGroupingUsed(false);
                    }
                }
                break;
            }
            case 2: {
                ImageIcon imageIcon;
                BillMetaUIButton billMetaUIButton = (BillMetaUIButton)billMetaField.ControlObj;
                ButtonUnitType buttonUnitType = (ButtonUnitType)object;
                // The icon is replaced only when BackImage is non-empty and resolves to an icon.
                // Otherwise the unit type's icon is left as it is.
                if (!(StringUtil.isEmpty(billMetaUIButton.BackImage) || null == (imageIcon = BillUIIconHelper.getInstance().getIcon(billMetaUIButton.BackImage)))) {
                    buttonUnitType.icon = imageIcon;
                }
                break;
            }
            case 19: {
                BillMetaUITextButton billMetaUITextButton = (BillMetaUITextButton)billMetaField.ControlObj;
                UnitTextButton unitTextButton = (UnitTextButton)object;
                if (!(null == billMetaUITextButton.DictOwnerData || billMetaUITextButton.DictOwnerData.isEmpty())) {
                    unitTextButton.setOwnerData(true);
                }
                unitTextButton.setTextEditabled(billMetaUITextButton.TextEditable);
                break;
            }
            case 5: {
                BillMetaUIComboBox billMetaUIComboBox = (BillMetaUIComboBox)billMetaField.ControlObj;
                int n3 = billMetaUIComboBox.Style.get();
                IUnitCombobox iUnitCombobox = (IUnitCombobox)object;
                // Combo box styles 0 and 1 are editable and typed by the field. Every style
                // honours AlwaysCalcDropItems.
                if (n3 == EComboBoxConstants.vtComboDropdown || n3 == EComboBoxConstants.vtComboSimple) {
                    iUnitCombobox.setDataType(billMetaField.FieldType);
                    iUnitCombobox.setEditable(true);
                }
                iUnitCombobox.setAlwaysCalcDropItems(billMetaUIComboBox.AlwaysCalcDropItems);
                break;
            }
            case 26: {
                BillMetaUIHtmlPage billMetaUIHtmlPage = (BillMetaUIHtmlPage)billMetaField.ControlObj;
                IUnitEditorPane iUnitEditorPane = (IUnitEditorPane)object;
                iUnitEditorPane.setIsWebBrowser(billMetaUIHtmlPage.IsWebBrowser);
                break;
            }
            case 7: {
                BillMetaUILabel billMetaUILabel = (BillMetaUILabel)billMetaField.ControlObj;
                IUnitLabel iUnitLabel = (IUnitLabel)object;
                // Only label style 1 is forwarded, so any other value keeps the unit's default
                // style.
                if (1 == billMetaUILabel.LabelStyle) {
                    iUnitLabel.setLabelStyle(1);
                }
                break;
            }
            case 27: {
                BillMetaUIChart billMetaUIChart = (BillMetaUIChart)billMetaField.ControlObj;
                IUnitChart iUnitChart = (IUnitChart)object;
                iUnitChart.setChartType(billMetaUIChart.ChartType);
                iUnitChart.setChartTitle(billMetaUIChart.Title);
                iUnitChart.setSeriesLabel(billMetaUIChart.SeriesLabel);
                iUnitChart.setCategoryLabel(billMetaUIChart.CategoryLabel);
                break;
            }
            case 35: {
                BillMetaUIMaskTextBox billMetaUIMaskTextBox = (BillMetaUIMaskTextBox)billMetaField.ControlObj;
                IUnitMaskEdit iUnitMaskEdit = (IUnitMaskEdit)object;
                iUnitMaskEdit.setIsTrim(billMetaUIMaskTextBox.IsTrim);
                iUnitMaskEdit.setMask(billMetaUIMaskTextBox.Mask);
                break;
            }
            case 41: {
                BillMetaUIDataRelation billMetaUIDataRelation = (BillMetaUIDataRelation)billMetaField.ControlObj;
                IUnitDataRelation iUnitDataRelation = (IUnitDataRelation)object;
                iUnitDataRelation.setRelationKey(billMetaUIDataRelation.RelationKey);
            }
        }
    }

    private void bindChartDataCube(BillMetaField billMetaField, ControlUnit controlUnit) {
        EControlType eControlType = billMetaField.ControlType;
        // A field without a control type gets no data cube and no caption change.
        if (null == eControlType) {
            return;
        }
        switch (eControlType.get()) {
            case EControlType.etConstCHART: {
                DynamicChartDataCube dynamicChartDataCube;
                BillMetaUIChart billMetaUIChart = (BillMetaUIChart)billMetaField.ControlObj;
                // The cube is built from this.viewer. During load, only loadHeadCharts calls this
                // while the viewer field is set.
                dynamicChartDataCube = new DynamicChartDataCube(this.viewer, billMetaUIChart);
                UnitDataChart unitDataChart = (UnitDataChart)controlUnit.getUnitData();
                unitDataChart.dataCube = dynamicChartDataCube;
                break;
            }
            case EControlType.etConstBUTTON: {
                controlUnit.setInitCaption(billMetaField.Caption);
            }
        }
    }

    public static void getDropDownItems(BillMetaField billMetaField, String string, IExpEvaluate iExpEvaluate, ArrayList arrayList, ArrayList arrayList2) {
        String string2 = "";
        String string3 = "";
        boolean bl = false;
        String string4 = "";
        String string5 = "";
        String string6 = "";
        if (billMetaField.ControlType == EControlType.etCOMBOBOX) {
            BillMetaUIComboBox billMetaUIComboBox = billMetaField.getMetaUIComboBox();
            bl = billMetaUIComboBox.NullAllowed;
            string5 = billMetaUIComboBox.InitFormula;
            string4 = billMetaUIComboBox.Caption;
            string6 = billMetaUIComboBox.Value;
        } else {
            BillMetaUICheckListBox billMetaUICheckListBox = billMetaField.getMetaUICheckListBox();
            string5 = billMetaUICheckListBox.InitFormula;
            string4 = billMetaUICheckListBox.Caption;
            string6 = billMetaUICheckListBox.Value;
        }
        // Status fields list every status of the parent meta data. Values and captions are joined
        // with ';' and the trailing separator is removed.
        if (billMetaField.FieldType == EBillFieldType.ebftStatus) {
            int n;
            BillMetaStatusCollection billMetaStatusCollection = billMetaField.getParentMetaData().getStatusCollection();
            int n2 = billMetaStatusCollection.Count();
            for (n = 0; n < n2; ++n) {
                BillMetaStatus billMetaStatus = billMetaStatusCollection.Item(n);
                string3 = string3 + billMetaStatus.Caption + ";";
                string2 = string2 + String.valueOf(billMetaStatus.Value) + ";";
            }
            String string7 = string3;
            if (string3.length() > 0) {
                string7 = string3.substring(0, string3.length() - 1);
            }
            String string8 = string2;
            if (string2.length() > 0) {
                string8 = string2.substring(0, string2.length() - 1);
            }
            // When nulls are allowed, one more entry is appended with the value -9999. Only combo
            // boxes set this flag, so check-list boxes never get it.
            if (bl) {
                string7 = string7 + ";\u5168\u90e8";
                string8 = string8 + ";-9999";
            }
            BillHelper.GetStringArrayFromStr(string8, arrayList);
            BillHelper.GetStringArrayFromStr(string7, arrayList2);
        } else {
            String string9;
            if (string5.length() > 0) {
                String[] arrstring;
                String string10 = "";
                // A formula that throws or yields null leaves an empty list, unless nulls are
                // allowed. In that case only the appended entry remains.
                try {
                    if ((string10 = (String)iExpEvaluate.evaluate(string5, "\u8ba1\u7b97 " + billMetaField.Caption + " \u5b57\u6bb5\u7684\u663e\u793a\u503c")) == null) {
                        string10 = "";
                    }
                }
                catch (Throwable throwable) {
                    DebugUtil.error(throwable);
                }
                // A trailing comma means the last caption has an empty value. Appending an empty
                // quoted pair keeps the piece count even, so that caption is not dropped by the
                // pairing below.
                if (string10.endsWith(",")) {
                    string10 = string10 + "\"\"";
                }
                string9 = string10;
                if (bl) {
                    string9 = string10 + ";\u5168\u90e8,-9999";
                }
                // The result is split on any ';' or ',' that has no backslash before it, and the
                // pieces are read as caption,value pairs. "Red,1;Blue,2" gives values ["1","2"]
                // and captions ["Red","Blue"]. An odd piece count drops the last piece, so an
                // unpaired caption never shows.
                int n = (arrstring = string9.split("(?<!\\\\)[;,]")).length;
                int n3 = n % 2 == 0 ? n : n - 1;
                n = n3;
                EBillFieldType eBillFieldType = billMetaField.FieldType;
                for (int i = 0; i < n / 2; ++i) {
                    String string11;
                    if (eBillFieldType == EBillFieldType.ebftVarchar) {
                        string11 = arrstring[(i << 1) + 1];
                    } else {
                        // Any field type other than varchar has its value run through an int round
                        // trip, so "007" is stored as "7". The value strings then match what an
                        // integer field holds.
                        int n4 = VariantConvertor.toInt(arrstring[(i << 1) + 1]);
                        string11 = VariantConvertor.toString(n4);
                    }
                    String string12 = StringUtil.replaceAll(string11.replaceAll("\\\\,", ",").replaceAll("\\\\;", ";"), "\\\\", "\\");
                    String string13 = arrstring[i << 1];
                    String string14 = StringUtil.replaceAll(string13.replaceAll("\\\\,", ",").replaceAll("\\\\;", ";"), "\\\\", "\\");
                    arrayList.add(string12);
                    arrayList2.add(string14);
                }
            } else {
                // Without an init formula, the static Caption and Value lists are used. Values go
                // into the first list and captions into the second.
                string9 = string4;
                String string15 = string6;
                if (bl) {
                    string9 = string4 + ";\u5168\u90e8";
                    string15 = string6 + ";-9999";
                }
                BillHelper.GetStringArrayFromStr(string9, arrayList2);
                BillHelper.GetStringArrayFromStr(string15, arrayList);
            }
        }
        // Only captions are translated, using the given key. Values stay as they were parsed.
        for (int i = 0; i < arrayList2.size(); ++i) {
            arrayList2.set(i, App.translateOrDefault(string, (String)arrayList2.get(i)));
        }
    }

    private boolean loadGrids(BillForm billForm, BillViewer billViewer) throws Throwable {
        ElementContainer elementContainer = billForm.getElementContainer();
        BillMetaUIGridCollection billMetaUIGridCollection = this.linkedTable.MetaGrids;
        int n = billMetaUIGridCollection.Count();
        if (n > 0) {
            PanelContainer panelContainer = billForm.getPanelContainer();
            for (int i = 0; i < n; ++i) {
                BillMetaUIGrid billMetaUIGrid = billMetaUIGridCollection.Item(i);
                String string = billMetaUIGrid.PanelKey;
                if (string == null) {
                    string = "";
                }
                // A grid whose PanelKey is null is placed on the panel keyed by the empty string.
                // Grid indexes follow the meta collection's order.
                this.loadGrid(billForm, elementContainer, billViewer, billMetaUIGrid, i, panelContainer.getPanel(string));
                String string2 = billMetaUIGrid.GridKey;
                // Grids without a GridKey are reachable only through their index.
                if (null == string2 || string2.isEmpty()) continue;
                elementContainer.addGridKey(string2, i);
            }
        }
        // This always returns false, whatever was loaded.
        return false;
    }

    private boolean loadGrid(BillForm billForm, IControlMgr iControlMgr, BillViewer billViewer, BillMetaUIGrid billMetaUIGrid, int n, IBillFormPanel iBillFormPanel) throws Throwable {
        BillFormUIElementFactory billFormUIElementFactory = BillFormFactory.getInstance();
        ControlGrid2 controlGrid2 = billFormUIElementFactory.newControlGrid(billForm, billForm.getElementContainer(), billForm.getInternalBillFormListener(), null, false);
        // The grid keeps its index, tab order and cell-click tag, so later events can find it.
        controlGrid2.tabOrder = billMetaUIGrid.TabIndex;
        controlGrid2.gridIndex = n;
        controlGrid2.tag = billMetaUIGrid.EventCellClick;
        controlGrid2.uiExp = billViewer.getUIExp();
        iBillFormPanel.addControl(billMetaUIGrid.Top, billMetaUIGrid.Left, billMetaUIGrid.Height, billMetaUIGrid.Width, controlGrid2);
        iControlMgr.addGrid(n, controlGrid2);
        BillFormGrid2 billFormGrid2 = controlGrid2.getGrid();
        // The grid key is "grid" plus its index, so the third grid is "grid2".
        billFormGrid2.setKey("grid" + n);
        billFormGrid2.setAlterColor(billMetaUIGrid.UseAltBackColor);
        billFormGrid2.setEnableSwapColumn(billMetaUIGrid.EnableSwapColumn);
        billFormGrid2.setEnableHideColumn(billMetaUIGrid.EnableHideColumn);
        billFormGrid2.setInitFocusEnabled(true);
        BillFormTableModel2 billFormTableModel2 = billFormGrid2.getModel();
        // A DefaultRowHeight of -1 keeps the model's default row height.
        if (billMetaUIGrid.DefaultRowHeight != -1) {
            billFormTableModel2.setDefaultRowHeight(billMetaUIGrid.DefaultRowHeight);
        }
        ArrayList list = null;
        String colKeys;
        // Column keys come from FormulaColKeys only when it is a formula that evaluates to a
        // non-empty string. Otherwise the expanded default fields or the data row's fields decide
        // the columns.
        if (!(billMetaUIGrid.FormulaColKeys.isEmpty() || !BillNormal.IsFormula(billMetaUIGrid.FormulaColKeys) || (colKeys = VariantConvertor.toString(billViewer.evaluateUIExp(StringUtil.mid(billMetaUIGrid.FormulaColKeys, 1)))).isEmpty())) {
            list = new ArrayList();
            BillHelper.GetFieldArrayFromStr(colKeys, this.linkedTable.MetaFields, list);
        }
        ArrayList fields = new ArrayList();
        if (null == list) {
            if (billMetaUIGrid.isExpand()) {
                fields = billViewer.expandBill.getColDefaultFields(n);
            } else if (billMetaUIGrid.getMetaDataRow() != null) {
                fields = billMetaUIGrid.getMetaDataRow().getColFields();
            }
        } else {
            fields = list;
        }
        if (fields == null) {
            fields = new ArrayList();
        }
        // A grid with no column fields cannot add or delete rows. It then takes its columns from
        // the first fixed row that has any.
        if (fields.isEmpty()) {
            if (billViewer != null) {
                billViewer.getGridBehavior().setDenyGridAddnew(n, true);
                billViewer.getGridBehavior().setDenyGridDelete(n, true);
            }
            Iterator iterator = billMetaUIGrid.rows.values().iterator();
            while (iterator.hasNext()) {
                BillMetaUIGridRow billMetaUIGridRow = (BillMetaUIGridRow)iterator.next();
                if (!billMetaUIGridRow.isFixedRow() || (fields = billMetaUIGridRow.getColFields()) == null || fields.isEmpty()) continue;
                break;
            }
        }
        if (fields != null && !fields.isEmpty()) {
            int n2;
            // Column change events stay off while columns are bulk inserted and configured. They
            // are switched back on before the row layout is calculated.
            billFormTableModel2.setFireColumnChangeEvent(false);
            FavoriteGridColumnTool favoriteGridColumnTool = FavoriteGridColumnTool.getInstance(this.linkedTable.Key);
            if (billMetaUIGrid.EnableSwapColumn) {
                // When column swapping is enabled, the user's saved column order replaces the meta
                // order before any column is inserted.
                fields = favoriteGridColumnTool.getSwapColFields(App.getEnv(billViewer), n, fields);
            }
            Iterator iterator = fields.iterator();
            while (iterator.hasNext()) {
                BillMetaField billMetaField = (BillMetaField)iterator.next();
                // A null entry in the field list becomes an empty label column with default
                // styling. This keeps later columns at their positions.
                if (null == billMetaField) {
                    EControlType eControlType = EGridColType.getEControlTypeFromEGridColType(EGridColType.eGCT_LABEL);
                    n2 = billFormTableModel2.insertColumn(-1, new BillFormColInfo("", "", eControlType, null, null));
                    try {
                        this.configGridCellStyle(billForm, billFormGrid2, n2, null, billViewer, n);
                        continue;
                    }
                    catch (Throwable throwable) {
                        DebugUtil.error(throwable);
                        continue;
                    }
                }
                BillMetaUIGridCell billMetaUIGridCell = (BillMetaUIGridCell)billMetaField.ControlObj;
                // A cell without a type is allowed only for CorpID and HCorpID, which become
                // labels. Any other field stops grid loading with a BKError.
                if (billMetaUIGridCell.CellType == null) {
                    if ("CorpID".equalsIgnoreCase(billMetaField.Key) || "HCorpID".equalsIgnoreCase(billMetaField.Key)) {
                        billMetaUIGridCell.CellType = EGridColType.eGCT_LABEL;
                    } else {
                        throw new BKError(12345, "BillFormArchive.loadGrid", App.translate("metaCell.CellType\u4e3a\u7a7a") + ",BillMetaField=" + billMetaField.Key);
                    }
                }
                EControlType eControlType = EGridColType.getEControlTypeFromEGridColType(billMetaUIGridCell.CellType);
                n2 = billFormTableModel2.insertColumn(-1, new BillFormColInfo(billMetaField.Key, billMetaField.Caption, eControlType, billMetaField.FieldType, billMetaField));
                BillFormColumn2 billFormColumn2 = billFormTableModel2.getColumnByIndex(n2);
                if (billMetaField.FieldType == EBillFieldType.ebftRowNo && billMetaField.AutoSequence) {
                    billFormColumn2.selected = true;
                }
                // A grid on the panel keyed "dic", or the grid's tree field, marks the column as a
                // tree column. Dictionary cells in it render with an icon.
                if (billMetaUIGrid.PanelKey.equalsIgnoreCase("dic") || billMetaUIGrid.GridTreeField == billMetaField) {
                    billFormColumn2.setIsTreeColumn(true);
                    if (billFormColumn2.getInternalType() instanceof IUnitDict) {
                        ((IUnitDict)billFormColumn2.getInternalType()).setRenderHasIcon(true);
                    }
                }
                this.configGridColumn(billForm, billFormTableModel2, n, n2, -1, billMetaField, billViewer);
                try {
                    this.configGridCellStyle(billForm, billFormGrid2, n2, billMetaField, billViewer, n);
                }
                catch (Throwable throwable) {
                    DebugUtil.error(throwable);
                }
                boolean bl;
                // Columns the user has hidden stay hidden only when the grid allows column hiding.
                if (billMetaUIGrid.EnableHideColumn && (bl = favoriteGridColumnTool.getFavoriteHideColumn(App.getEnv(billViewer), n, billMetaField.Key))) {
                    billFormTableModel2.setColumnUserDefVisible(n2, !bl);
                }
            }
            billFormTableModel2.setFireColumnChangeEvent(true);
            if (billMetaUIGrid.RowLayout != null && !billMetaUIGrid.RowLayout.isEmpty()) {
                // The row layout is parsed only when RowLayout is non-empty. calcRowLayout runs in
                // either case.
                billFormTableModel2.ROW_LAYOUT = RowLayoutParser.instance.parseLayout(billMetaUIGrid.RowLayout, billFormTableModel2);
            }
            billFormTableModel2.calcRowLayout();
            // A LockColumnCount of -1 leaves no columns locked.
            if (billMetaUIGrid.LockColumnCount != -1) {
                billFormTableModel2.setFixedColumnCount(billMetaUIGrid.LockColumnCount);
            }
        }
        // One row is always appended, even when the grid got no columns.
        billFormTableModel2.insertRow(-1, true);
        BillFormArchive.loadGridEmbeddables(billFormGrid2, billMetaUIGrid, billViewer);
        if (null != billMetaUIGrid.GridTreeField) {
            billFormGrid2.setTreeColumn(ModBillFormFunction.getColTreeIndex(billMetaUIGrid, billFormGrid2));
            billFormGrid2.setTreeHasCheck(billMetaUIGrid.TreeHasCheck);
            billFormGrid2.setAutoscrolls(true);
            // Tree grids scroll automatically and use auto-resize mode 4. All other grids have
            // autoscroll off.
            billFormGrid2.setAutoResizeMode(4);
        } else {
            billFormGrid2.setAutoscrolls(false);
        }
        billFormGrid2.setSelectMode(billMetaUIGrid.SelectModel);
        String freezeKeys = billMetaUIGrid.FreezeKeys;
        if (!StringUtil.isBlankOrNull(freezeKeys)) {
            String[] arrstring = freezeKeys.split(":");
            boolean bl = arrstring.length > 4;
            billFormTableModel2.setFreezeTopRowCount(VariantConvertor.toInt(arrstring[0]));
            // The freeze spec is colon-separated as top rows, left columns, then bottom rows. The
            // left count has 2 subtracted from it, so "1:3:0" gives 1 top row, 1 left column and 0
            // bottom rows. An index past the parts present throws ArrayIndexOutOfBoundsException.
            // The flag passed with the bottom count is true only when the spec has five or more
            // parts.
            billFormTableModel2.setFreezeLeftColumnCount(VariantConvertor.toInt(arrstring[1]) - 2);
            billFormTableModel2.setFreezeBottomRowCount(VariantConvertor.toInt(arrstring[2]), bl);
        }
        // This must run after setFixedColumnCount. With "*", every column from the fixed count
        // onward becomes sortable, so locked columns are never marked.
        BillFormArchive.applySortColumns(billMetaUIGrid.SortColumns, billFormTableModel2);
        return true;
    }

    private static void applySortColumns(String string, BillFormTableModel2 billFormTableModel2) {
        if (StringUtil.isBlankOrNull(string)) {
            return;
        }
        if (string.equals("*")) {
            for (int i = billFormTableModel2.getFixedColumnCount(); i < billFormTableModel2.getColumnCount(); ++i) {
                billFormTableModel2.setSortColumn(i, true);
            }
        } else {
            String[] arrstring;
            arrstring = BillHelper.GetStringArrayFromStr(string);
            for (int i = 0; i < arrstring.length; ++i) {
                int n;
                string = arrstring[i];
                // Blank keys, and keys with no matching column, are skipped without error.
                if (StringUtil.isBlankOrNull(string) || (n = billFormTableModel2.getColumnIndexByKey(string)) < 0) continue;
                billFormTableModel2.setSortColumn(n, true);
            }
        }
    }

    private static void loadGridEmbeddables(BillFormGrid2 billFormGrid2, BillMetaUIGrid billMetaUIGrid, BillViewer billViewer) throws Throwable {
        BillMetaUIGridEmbeddables billMetaUIGridEmbeddables = billMetaUIGrid.MetaUIGridEmbeddables;
        int n = billMetaUIGridEmbeddables.Count();
        for (int i = 0; i < n; ++i) {
            BillMetaUIGridEmbeddable billMetaUIGridEmbeddable = billMetaUIGridEmbeddables.Item(i);
            BillMetaField billMetaField = billMetaUIGridEmbeddable.Field;
            IGridEmbeddable iGridEmbeddable = null;
            if (billMetaUIGridEmbeddable.ControlType == null) continue;
            switch (billMetaUIGridEmbeddable.ControlType.get()) {
                case EControlType.etConstPICTURE: {
                    PictureEmbeddable pictureEmbeddable = new PictureEmbeddable();
                    iGridEmbeddable = pictureEmbeddable;
                    String string = "";
                    // A literal DefaultValue takes precedence over DefaultFormulaValue. A formula
                    // result that is not a String is ignored. A failed image load is logged, and
                    // the picture is still embedded without an image.
                    if (billMetaField.DefaultValue != null && !billMetaField.DefaultValue.isEmpty()) {
                        string = billMetaField.DefaultValue;
                    } else if (billMetaField.DefaultFormulaValue != null && !billMetaField.DefaultFormulaValue.isEmpty()) {
                        Object obj = billViewer.evaluateUIExp(billMetaField.DefaultFormulaValue);
                        if (obj instanceof String) {
                            string = (String)obj;
                        }
                    }
                    if (string == null || string.isEmpty()) break;
                    try {
                        Image image = ImageLoader.loadImage(string);
                        pictureEmbeddable.picture = image;
                        break;
                    }
                    catch (Throwable throwable) {
                        DebugUtil.error(throwable);
                    }
                    break;
                }
                case EControlType.etConstCHART: {
                    BillFormTableModel2 billFormTableModel2 = billFormGrid2.getModel();
                    BillMetaUIChart billMetaUIChart = (BillMetaUIChart)billMetaUIGridEmbeddable.Field.ControlObj;
                    GridEmbeddedChart gridEmbeddedChart = new GridEmbeddedChart(billFormGrid2.getInnerGrid());
                    iGridEmbeddable = gridEmbeddedChart;
                    gridEmbeddedChart.ensureCreator(billMetaUIChart.ChartType);
                    gridEmbeddedChart.setChartType(billMetaUIChart.ChartType);
                    IChartDataCube iChartDataCube = null;
                    // Binding type 0 binds the chart to this grid's model. Type 1 uses a dynamic
                    // cube and marks the viewer as having a dynamic chart. Any other type leaves
                    // no data cube, but the chart is still embedded.
                    switch (billMetaUIChart.BindingType) {
                        case 0: {
                            GridBindingDataCube gridBindingDataCube = new GridBindingDataCube(billFormTableModel2, false);
                            iChartDataCube = gridBindingDataCube;
                            gridBindingDataCube.setTitle(billMetaUIChart.Title);
                            gridBindingDataCube.setCategoryLabel(billMetaUIChart.CategoryLabel);
                            gridBindingDataCube.setSeriesLabel(billMetaUIChart.SeriesLabel);
                            gridBindingDataCube.setSeriesInRow(billMetaUIChart.SeriesInRow);
                            String string = billMetaUIChart.Category;
                            String string2 = billMetaUIChart.Series;
                            String string3 = billMetaUIChart.CategoryDataBinding;
                            String string4 = billMetaUIChart.SeriesDataBinding;
                            if (string != null && string.startsWith("=")) {
                                billViewer.getUIExp().evaluateString(string.substring(1));
                            }
                            if (string2 != null && string2.startsWith("=")) {
                                billViewer.getUIExp().evaluateString(string2.substring(1));
                            }
                            if (string3 != null && string3.startsWith("=")) {
                                string3 = billViewer.getUIExp().evaluateString(string3.substring(1));
                            }
                            if (string4 != null && string4.startsWith("=")) {
                                string4 = billViewer.getUIExp().evaluateString(string4.substring(1));
                            }
                            gridBindingDataCube.initStatic(billMetaUIChart.Category, billMetaUIChart.Series, string3, string4, false, false);
                            break;
                        }
                        case 1: {
                            iChartDataCube = new DynamicChartDataCube(billViewer, billMetaUIChart);
                            gridEmbeddedChart.key = billMetaUIGridEmbeddable.Key;
                            billViewer.setExistDynamicChart(true);
                        }
                    }
                    if (iChartDataCube == null) break;
                    String string = iChartDataCube.getTitle();
                    // A title starting with "=" is a formula, and is evaluated once here without
                    // the leading character.
                    if (string != null && string.startsWith("=")) {
                        string = billViewer.getUIExp().evaluateString(string.substring(1));
                    }
                    iChartDataCube.setTitle(string);
                    gridEmbeddedChart.dataCube = iChartDataCube;
                    gridEmbeddedChart.fireRefresh();
                }
            }
            if (null == iGridEmbeddable) continue;
            // Bounds take Left, Top, Width and Height straight from the meta data, with no
            // clamping.
            iGridEmbeddable.setBounds(new Rectangle(billMetaUIGridEmbeddable.Left, billMetaUIGridEmbeddable.Top, billMetaUIGridEmbeddable.Width, billMetaUIGridEmbeddable.Height));
            billFormGrid2.addEmbeddable(iGridEmbeddable);
        }
    }

    @Override
    public void configGridColumn(BillForm billForm, BillFormTableModel2 billFormTableModel2, int n, int n2, int n3, BillMetaField billMetaField, IBillViewerArchiveContext iBillViewerArchiveContext) throws Throwable {
        // The column's current unit type is configured from the field's grid cell meta.
        this.configGridType(billForm, iBillViewerArchiveContext, billMetaField, billFormTableModel2.getColumnType(n2));
    }

    @Override
    public void loadGridColumnProp(BillViewer billViewer, BillMetaLinkedTable billMetaLinkedTable, BillMetaUIGrid billMetaUIGrid, BillForm billForm, BillFormTableModel2 billFormTableModel2, int n, int n2, int n3, BillMetaField billMetaField, IBillViewerArchiveContext iBillViewerArchiveContext) throws Throwable {
        // The starting width of 100 is used only when there is no field or no evaluation context.
        int n4 = 100;
        if (billMetaField != null) {
            BillMetaUIGridCell billMetaUIGridCell = (BillMetaUIGridCell)billMetaField.ControlObj;
            billFormTableModel2.setColumnHAlignment(n2, billMetaUIGridCell.Alignment);
            BillFormColumn2 billFormColumn2 = billFormTableModel2.getColumnByIndex(n2);
            if (null != billMetaUIGridCell.Color && !billMetaUIGridCell.Color.isEmpty()) {
                String[] arrstring = StringUtil.split(billMetaUIGridCell.Color, ",");
                Color color = new Color(new BigInteger(arrstring[0], 16).intValue(), new BigInteger(arrstring[1], 16).intValue(), new BigInteger(arrstring[2], 16).intValue());
                billFormColumn2.headerBackColor = color;
            }
            if (null != billMetaUIGridCell.Background && !billMetaUIGridCell.Background.isEmpty()) {
                String[] arrstring = StringUtil.split(billMetaUIGridCell.Background, ",");
                Color color = new Color(new BigInteger(arrstring[0], 16).intValue(), new BigInteger(arrstring[1], 16).intValue(), new BigInteger(arrstring[2], 16).intValue());
                billFormColumn2.headerForeColor = color;
            }
            this.configGridType(billForm, iBillViewerArchiveContext, billMetaField, billFormColumn2.getInternalType());
            if (iBillViewerArchiveContext != null) {
                double d = iBillViewerArchiveContext.getBigDecimal(billMetaUIGridCell.Width).doubleValue();
                n4 = d < 1.0 ? (int)(d * 100.0) : Double.valueOf(d).intValue();
            }
        }
        BillFormArchive.applyGridColumnWidth(billViewer, billForm, n, n2, n4);
        // Auto-sequence fields get automatic values in their column.
        if (billMetaField != null && billMetaField.AutoSequence) {
            billFormTableModel2.setColumnAutoValue(n2, true);
        }
    }

    @Override
    public boolean save(BillForm billForm) {
        // Saving is not supported, and this always reports false.
        return false;
    }
}
