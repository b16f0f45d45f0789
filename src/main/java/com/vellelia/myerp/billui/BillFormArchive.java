/*
 * Turns bill metadata into a live Swing form. load builds the panel tree, places each head field
 * as a ControlUnit on its panel and ties radio-style check boxes into button groups. It then
 * builds every grid with its columns and embedded pictures or charts, and places the head charts
 * last. Each control goes through creation and placement, type setup in configControlType, colours
 * and font in applyUIStyle and chart or caption binding in bindChartDataCube, then flushSetting
 * and rebuildData. config and the grid column hooks reapply those steps to existing controls and
 * read linkedTable, which only load sets, so load must run first.
 */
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
import javax.swing.JTable;

import unnamed.ButtonUnitType;
import unnamed.FormArchiveList;
import unnamed.LabelUnitType;
import unnamed.PictureEmbeddable;
import unnamed.RowLayoutParser;

/**
 * Reads metadata into the form and writes nothing back. The fields hold state from the most recent
 * load, and config and the grid column hooks read that state.
 */
public class BillFormArchive implements IBillFormArchive {
    /**
     * Set by load. buildPanel, loadControl, loadGrid and the picture-button branches of both
     * type-setup methods read its Key, so calling them before load dereferences null.
     */
    private BillMetaLinkedTable linkedTable = null;
    /**
     * Only split panels built by buildPanel read this flag; leaf and tab panels ignore it. It must
     * be set before load to have any effect.
     */
    private boolean resizable = true;
    /**
     * Set to true when load meets a head field whose control type is chart. Such fields are held
     * back for loadHeadCharts, and the flag is reported to the viewer at the end of load.
     */
    private boolean hasDynamicChart = false;
    /**
     * Non-null only while load runs loadHeadCharts. A DynamicChartDataCube made by
     * bindChartDataCube gets the viewer in that pass and null when reached from config.
     */
    private BillViewer viewer = null;
    /**
     * Maps a lower-cased radio group key to a FormArchiveList of the ControlUnits in that group,
     * so keys that differ only in case share one group. load turns each entry into a Swing
     * ButtonGroup.
     */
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
        // Stored first because buildPanel and loadControl read the table key for caption
        // translation and image configuration while the tree is being built.
        this.linkedTable = billMetaLinkedTable;
        billForm.setEnableTabOrder(billMetaLinkedTable.EnableTabOrder);
        // Builds the whole panel tree recursively. The root is passed isRoot true, so a split root
        // becomes a plain panel instead of being wrapped in a scrollable one.
        IBillFormPanel mainPanel = this.buildPanel(billForm, billViewer, this.linkedTable.Panel, billForm.getPanelContainer(), true);
        // The main panel is registered even when it is null. In that case no controls, grids or
        // charts are loaded and load returns false.
        billForm.getPanelContainer().setMainPanel(mainPanel);
        if (mainPanel != null) {
            billForm.setNeedReCalcTabOrder(true);
            PanelContainer panelContainer = billForm.getPanelContainer();
            ElementContainer elementContainer = billForm.getElementContainer();
            // Visits every meta field but places only those whose control object exists and
            // reports itself as a head control. Grid cells are handled per grid in loadGrids.
            for (BillMetaField billMetaField : this.linkedTable.MetaFields.values()) {
                IBillMetaUIElement uiElement = billMetaField.ControlObj;
                if (uiElement == null || !uiElement.isHeadControl()) continue;
                String panelKey = uiElement.getPanelKey();
                // A null panel key is looked up as the empty string, so such controls go to
                // whatever panel was registered under "".
                if (panelKey == null) {
                    panelKey = "";
                }
                IBillFormPanel billFormPanel = panelContainer.getPanel(panelKey);
                // Charts are not placed in this pass; only the flag is set. The check comes before
                // the missing-panel test, so a chart with an unknown panel key still sets the
                // flag, and loadHeadCharts places the charts after the grids.
                if (billMetaField.ControlType == EControlType.etCHART) {
                    this.hasDynamicChart = true;
                    continue;
                }
                // A control whose panel key matches no built panel is skipped without any error.
                if (null == billFormPanel) continue;
                this.loadControl(billForm, elementContainer, billViewer, billMetaField, billFormPanel);
            }
            // Runs only after every head control exists, so each group list is complete. All units
            // of one group join a single ButtonGroup, which lets at most one of them be selected
            // at a time.
            Iterator iterator = this.radioGroups.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                FormArchiveList formArchiveList = (FormArchiveList)entry.getValue();
                ButtonGroup buttonGroup = new ButtonGroup();
                Iterator unitIterator = formArchiveList.items.iterator();
                while (unitIterator.hasNext()) {
                    ControlUnit controlUnit = (ControlUnit)unitIterator.next();
                    buttonGroup.add(controlUnit.getAbstractButton());
                }
            }
            // Grids load after the head controls and radio groups and before the head charts.
            this.loadGrids(billForm, billViewer);
            // The viewer is exposed only for the chart pass, because bindChartDataCube reads it
            // when creating a DynamicChartDataCube. It is cleared right after, so later config
            // calls see null.
            this.viewer = billViewer;
            this.loadHeadCharts(billForm, billViewer);
            this.viewer = null;
        }
        // The chart flag is reported whether or not the main panel was built.
        billViewer.setExistDynamicChart(this.hasDynamicChart);
        if (mainPanel != null) {
            return true;
        }
        return false;
    }

    /**
     * Places the head chart controls that load held back. It does nothing unless load saw at least
     * one chart, and it reads a null panel key as "" just as the first pass does.
     */
    private void loadHeadCharts(BillForm billForm, BillViewer billViewer) throws Throwable {
        if (this.hasDynamicChart) {
            for (BillMetaField billMetaField : this.linkedTable.MetaFields.values()) {
                // Uses the same filter as load: only fields of chart control type whose control is
                // a head control.
                if (billMetaField.ControlType != EControlType.etCHART || !billMetaField.ControlObj.isHeadControl()) continue;
                BillMetaUIChart billMetaUIChart = (BillMetaUIChart)billMetaField.ControlObj;
                ElementContainer elementContainer = billForm.getElementContainer();
                String panelKey = billMetaUIChart.getPanelKey();
                if (panelKey == null) {
                    panelKey = "";
                }
                PanelContainer panelContainer = billForm.getPanelContainer();
                IBillFormPanel billFormPanel = panelContainer.getPanel(panelKey);
                // Uses the same loadControl path as other head controls, so charts get type setup,
                // style and their data cube binding here while this.viewer is set.
                this.loadControl(billForm, elementContainer, billViewer, billMetaField, billFormPanel);
            }
        }
    }

    /**
     * Reapplies translated captions, type settings, style and chart binding to controls that load
     * already created, finding each by field key. getControl must return a unit for every head
     * field, or the next line fails. Picture buttons need this.linkedTable from a prior load.
     */
    @Override
    public boolean config(BillForm billForm, BillMetaLinkedTable billMetaLinkedTable, BillViewer billViewer) throws Throwable {
        for (BillMetaField billMetaField : (Iterable<BillMetaField>)billMetaLinkedTable.MetaFields) {
            IBillMetaUIElement uiElement = billMetaField.ControlObj;
            if (uiElement == null || !uiElement.isHeadControl()) continue;
            ControlUnit controlUnit = billForm.getControl(billMetaField.Key);
            // Both the initial caption and the field caption get the same translation. It is keyed
            // by the table passed to this call, not the one stored by load.
            controlUnit.setInitCaption(App.translateOrDefault(billMetaLinkedTable.Key, billMetaField.Caption));
            controlUnit.setFieldCaption(App.translateOrDefault(billMetaLinkedTable.Key, billMetaField.Caption));
            this.configControlType(billForm, billViewer, billMetaField, controlUnit);
            billViewer.getUIExp();
            this.applyUIStyle(billMetaField, controlUnit);
            billViewer.getUIExp();
            this.bindChartDataCube(billMetaField, controlUnit);
        }
        // Returns true whenever the loop finishes; any failure leaves as a thrown exception.
        return true;
    }

    /**
     * Recursively turns one metadata panel into a form panel. Leaves become tab sets or
     * grid-layout panels, and inner nodes become two-way splits of their son panels. A background
     * image and colour are then applied to whatever was built, and formula captions and visibility
     * conditions are evaluated through iExpEvaluate.
     */
    private IBillFormPanel buildPanel(BillForm billForm, IExpEvaluate iExpEvaluate, BillMetaUIPanel billMetaUIPanel, PanelContainer panelContainer, boolean isRoot) throws Throwable {
        IBillFormPanel ret = null;
        BillMetaUIPanel firstSonPanel = billMetaUIPanel.FirstSonPanel;
        BillMetaUIPanel secondSonPanel = billMetaUIPanel.SecondSonPanel;
        BillMetaUITabs billMetaUITabs = billMetaUIPanel.Tabs;
        // A leaf panel holds content directly; a non-leaf panel only splits its two son panels and
        // never reads Tabs.
        if (billMetaUIPanel.isLeaf()) {
            if (billMetaUIPanel.isTabs()) {
                // Each tab's panel is built recursively as a non-root panel, so a tab may itself
                // contain splits or further tabs.
                int tabCount = billMetaUITabs.Count();
                String[] tabCaptions = new String[tabCount];
                IBillFormPanel[] tabPanels = new IBillFormPanel[tabCount];
                for (int i = 0; i < tabCount; ++i) {
                    BillMetaUITab billMetaUITab = billMetaUITabs.Item(i);
                    String caption = billMetaUITab.Caption;
                    // A formula caption is evaluated without its first character, the marker that
                    // IsFormula tests. The second argument is a fixed label string passed to the
                    // evaluator.
                    if (BillNormal.IsFormula(caption)) {
                        caption = iExpEvaluate.evaluateString(caption.substring(1), "\u8ba1\u7b97tab\u540d\u79f0");
                    }
                    // Translation runs on the evaluated text, so a formula result is still looked
                    // up in the table's translations.
                    tabCaptions[i] = App.translateOrDefault(this.linkedTable.Key, caption);
                    tabPanels[i] = this.buildPanel(billForm, iExpEvaluate, billMetaUITab.Panel, panelContainer, false);
                }
                ret = panelContainer.createSplitTabPanel(billMetaUIPanel.Key, tabCaptions, tabPanels);
                // Kind 1 marks a tab panel, which gets the skin title settings but never the skin
                // border.
                applyPanelSkin(billMetaUIPanel, ret, 1);
            } else {
                int rowCount;
                BillFormUIElementFactory billFormUIElementFactory = BillFormFactory.getInstance();
                // A layout leaf is always wrapped in a scrollable panel, even when it is the root.
                ret = billFormUIElementFactory.newBillFormScrollablePanel(panelContainer.createPanel(billMetaUIPanel.Key));
                int colCount = billMetaUIPanel.Cols;
                rowCount = billMetaUIPanel.Rows;
                double[] colWidths = new double[colCount];
                double[] rowHeights = new double[rowCount];
                for (int i = 0; i < colCount; ++i) {
                    // Missing width entries default to 1.0, and negative widths become positive.
                    // For example, widths [-2, 3] on a 3-column panel give [2, 3, 1].
                    float width = i < billMetaUIPanel.ColWidth.size() ? billMetaUIPanel.ColWidth.get(i).floatValue() : 1.0f;
                    colWidths[i] = Math.abs(width);
                }
                for (int i = 0; i < rowCount; ++i) {
                    float height = i < billMetaUIPanel.RowHeight.size() ? billMetaUIPanel.RowHeight.get(i).floatValue() : 1.0f;
                    // Heights above -2 lose their sign, while -2 and below stay negative and reach
                    // setLayoutInfo unchanged. For example, -1.5 becomes 1.5, but -2 and -3 are
                    // kept. A missing entry defaults to 1.0.
                    if (height > -2.0f) {
                        height = Math.abs(height);
                    }
                    rowHeights[i] = height;
                }
                ret.setLayoutInfo(rowHeights, colWidths);
                // Kind 0 is the only kind that can receive the skin border colour.
                applyPanelSkin(billMetaUIPanel, ret, 0);
            }
        } else {
            // Both sons are built before their container, because split needs the finished son
            // panels.
            IBillFormPanel firstPanel = this.buildPanel(billForm, iExpEvaluate, firstSonPanel, panelContainer, false);
            IBillFormPanel secondPanel = this.buildPanel(billForm, iExpEvaluate, secondSonPanel, panelContainer, false);
            // Only a split root stays a plain panel; nested splits are wrapped in scrollable
            // panels like layout leaves.
            if (isRoot) {
                ret = panelContainer.createPanel(billMetaUIPanel.Key);
            } else {
                BillFormUIElementFactory billFormUIElementFactory = BillFormFactory.getInstance();
                ret = billFormUIElementFactory.newBillFormScrollablePanel(panelContainer.createPanel(billMetaUIPanel.Key));
            }
            // Vert passes orientation 1 to split and anything else passes 0; what each value means
            // is decided by split.
            if (billMetaUIPanel.Vert) {
                ret.split(1, firstPanel, secondPanel);
            } else {
                ret.split(0, firstPanel, secondPanel);
            }
            // The split sizes come from the sons, not from this panel: each son's WidthLock flag
            // and Width.
            ret.setSplitSize(firstSonPanel.WidthLock, secondSonPanel.WidthLock, firstSonPanel.Width, secondSonPanel.Width);
            ret.setResizable(this.resizable);
            // SplitVisible from metadata is applied first and may be switched off again below when
            // a son is folded.
            ret.setSplitVisible(billMetaUIPanel.SplitVisible);
            applyPanelSkin(billMetaUIPanel, ret, 2);
            boolean firstVisible = true;
            boolean secondVisible = true;
            // Only one condition is evaluated. The second son's VisibleWhen is read only when the
            // first son has none, so when both are set only the first son can be folded.
            if (firstSonPanel.VisibleWhen != null && !firstSonPanel.VisibleWhen.isEmpty()) {
                firstVisible = iExpEvaluate.evaluateBoolean(firstSonPanel.VisibleWhen, "\u8ba1\u7b97\u9762\u677f\u53ef\u89c1\u6027");
            } else if (secondSonPanel.VisibleWhen != null && !secondSonPanel.VisibleWhen.isEmpty()) {
                secondVisible = iExpEvaluate.evaluateBoolean(secondSonPanel.VisibleWhen, "\u8ba1\u7b97\u9762\u677f\u53ef\u89c1\u6027");
            }
            // A hidden son is folded and the divider is hidden. The first son takes precedence, so
            // both sons are never folded together.
            if (!firstVisible) {
                ret.foldFirstPanel(false);
                ret.setSplitVisible(false);
            } else if (!secondVisible) {
                ret.foldSecondPanel(false);
                ret.setSplitVisible(false);
            }
        }
        // The image is loaded from a server path built from the config name of the table key and a
        // fixed icon folder. The flag passed along is true only for login.jpg on the login table,
        // both compared case-insensitively.
        if (!StringUtil.isBlankOrNull(billMetaUIPanel.BackPicture)) {
            try {
                boolean bl4 = false;
                if (null != billMetaUIPanel.getParentLinkedTable()) {
                    bl4 = billMetaUIPanel.BackPicture.equalsIgnoreCase("login.jpg") && billMetaUIPanel.getParentLinkedTable().Key.equalsIgnoreCase("login");
                }
                Image image = ImageLoader.loadServerImage(BillUIHelp.getConfigNameByBillKey(this.linkedTable.Key), "/Module/SCM/Icon/" + billMetaUIPanel.BackPicture, bl4);
                ret.setBackgroundImage(image, billMetaUIPanel.BackPicture);
            }
            catch (Throwable throwable) {
                // A failed image load is only logged; the panel keeps no background image and
                // building continues.
                DebugUtil.error(throwable);
            }
        }
        // Colours are comma-separated hex components read by parseColor. A gradient colour and its
        // direction are applied only when a background colour is also set.
        if (!StringUtil.isBlankOrNull(billMetaUIPanel.BackGround)) {
            ret.setBackgroundColor(parseColor(billMetaUIPanel.BackGround));
            if (!StringUtil.isBlankOrNull(billMetaUIPanel.BackGradient)) {
                ret.setBackGradient(parseColor(billMetaUIPanel.BackGradient));
                ret.setGradientDirection(billMetaUIPanel.GradientDirection);
            }
        }
        return ret;
    }

    // panelKind: 0 = layout panel, 1 = tab panel, 2 = split panel; only layout panels get the skin border
    private static void applyPanelSkin(BillMetaUIPanel billMetaUIPanel, IBillFormPanel iBillFormPanel, int panelKind) {
        // Does nothing unless the global skin switch is on. When it is on, the title settings are
        // copied and applyUI is called once at the end.
        if (BillFormSkin.useSkin) {
            iBillFormPanel.setPanelTitle(billMetaUIPanel.Title);
            // TitlePadding needs at least four comma-separated integers, passed to setPadding in
            // order; "4,8,4,8" gives setPadding(4, 8, 4, 8). Fewer parts throw
            // ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
            if (billMetaUIPanel.TitlePadding != null && !billMetaUIPanel.TitlePadding.isEmpty()) {
                String[] paddings = billMetaUIPanel.TitlePadding.split(",");
                iBillFormPanel.setPadding(Integer.parseInt(paddings[0]), Integer.parseInt(paddings[1]), Integer.parseInt(paddings[2]), Integer.parseInt(paddings[3]));
            }
            // A zero title height or zero margin keeps the panel's own value, and a title font is
            // used only when it has a non-empty name.
            if (billMetaUIPanel.TitleHeight != 0) {
                iBillFormPanel.setTitleHeight(billMetaUIPanel.TitleHeight);
            }
            if (billMetaUIPanel.TitleFont != null && !billMetaUIPanel.TitleFont.Name.isEmpty()) {
                iBillFormPanel.setTitleFont(billMetaUIPanel.TitleFont.getFont());
            }
            if (billMetaUIPanel.TitleMargin != 0) {
                iBillFormPanel.setTitleMargin(billMetaUIPanel.TitleMargin);
            }
            // The useSkin test repeats the outer one. What actually filters here is panel kind 0
            // together with a configured border colour.
            if (panelKind == 0 && BillFormSkin.useSkin && BillFormSkin.panelBorderColor != null) {
                iBillFormPanel.setBorderStyle(BillFormSkin.panelBorderColor, BillFormSkin.panelBorderThickness);
            }
            iBillFormPanel.applyUI();
        }
    }

    /**
     * Creates and places one head control. It builds a unit type from the control and field types,
     * wraps it in a ControlUnit and places it, plus an optional inner label, with clamped grid
     * coordinates. It registers the unit under the field key, then runs type setup, style and
     * chart binding before flushSetting and rebuildData.
     */
    private void loadControl(BillForm billForm, IControlMgr iControlMgr, IBillViewerArchiveContext iExpEvaluate, BillMetaField billMetaField, IBillFormPanel iBillFormPanel) throws Throwable {
        BillMetaUIInnerLabel billMetaUIInnerLabel;
        String fieldKey = billMetaField.Key;
        IUnitFactory unitFactory = UnitFactory.getInstance();
        EControlType eControlType = billMetaField.ControlType;
        boolean isRadio = false;
        String radioGroupKey = null;
        // A check box with a non-empty RadioGroupKey is created as a radio unit, and its group key
        // is kept for the grouping that load does.
        if (billMetaField.ControlType == EControlType.etCHECKBOX && billMetaField.ControlObj != null) {
            BillMetaUICheckBox billMetaUICheckBox = (BillMetaUICheckBox)billMetaField.ControlObj;
            if (billMetaUICheckBox.RadioGroupKey != null && !billMetaUICheckBox.RadioGroupKey.isEmpty()) {
                isRadio = true;
                radioGroupKey = billMetaUICheckBox.RadioGroupKey;
            }
        }
        XMLPropertyBagObject propertyBag = null;
        Object controlObj = billMetaField.ControlObj;
        // Only text boxes and bill containers pass a property bag to newUnitType: a text box
        // passes the field itself and a bill container passes its control object. Every other type
        // passes null.
        switch (eControlType.get()) {
            case EControlType.etConstTEXTBOX: {
                propertyBag = billMetaField;
                break;
            }
            // There is no break, but this is the last case, so control simply leaves the switch.
            case EControlType.etConstBILLCONTAINER: {
                propertyBag = (BillMetaUIBillContainer)controlObj;
            }
        }
        IUnitType iUnitType = unitFactory.newUnitType(eControlType, billMetaField.FieldType, false, isRadio, propertyBag);
        // Buttons under the new designer and model-design controls are switched out of lite mode
        // before the ControlUnit is built around the type.
        if (eControlType == EControlType.etBUTTON && DataConstant.isNewDesigner) {
            iUnitType.setLite(false);
        }
        if (eControlType == EControlType.etMODELDESIGN) {
            iUnitType.setLite(false);
        }
        BillFormUIElementFactory billFormUIElementFactory = BillFormFactory.getInstance();
        ControlUnit controlUnit = billFormUIElementFactory.newControlUnit(fieldKey, iUnitType, billForm.getInternalBillFormListener(), false);
        controlUnit.setTabOrder(billMetaField.TabIndex);
        controlUnit.setDefaultToolTipText(billMetaField.DefaultToolTipText);
        // Lookup and storage both use the lower-cased group key, and the first member of a group
        // creates its FormArchiveList.
        if (radioGroupKey != null) {
            FormArchiveList formArchiveList = (FormArchiveList)this.radioGroups.get(radioGroupKey.toLowerCase());
            if (formArchiveList == null) {
                formArchiveList = new FormArchiveList(this);
                this.radioGroups.put(radioGroupKey.toLowerCase(), formArchiveList);
            }
            formArchiveList.items.add(controlUnit);
        }
        int left = billMetaField.ControlObj.left();
        int top = billMetaField.ControlObj.top();
        int width = billMetaField.ControlObj.width();
        int height = billMetaField.ControlObj.height();
        // Clamps to the panel grid: a left at or beyond the column count moves to the last column,
        // and a top beyond the row count moves to the last row. A zero or oversized span becomes
        // 1. On a 4-column, 6-row panel, left 5, top 7, width 6 and height 0 become 3, 5, 1 and 1.
        left = left >= iBillFormPanel.getColumnCount() ? iBillFormPanel.getColumnCount() - 1 : left;
        top = top > iBillFormPanel.getRowCount() ? iBillFormPanel.getRowCount() - 1 : top;
        width = width == 0 || width > iBillFormPanel.getColumnCount() ? 1 : width;
        height = height == 0 || height > iBillFormPanel.getRowCount() ? 1 : height;
        // The arguments go in top, left, height, width order.
        iBillFormPanel.addControl(top, left, height, width, controlUnit);
        controlUnit.setInitCaption(App.translateOrDefault(this.linkedTable.Key, billMetaField.Caption));
        controlUnit.setFieldCaption(App.translateOrDefault(this.linkedTable.Key, billMetaField.Caption));
        // The control is registered under its field key in the control manager that load passes
        // in, the form's element container.
        iControlMgr.addControl(fieldKey, controlUnit);
        // An inner label is built only when the metadata has one with a non-empty PanelKey. It
        // shares the field key and uses a plain varchar label unit type.
        boolean hasInnerLabel = (billMetaUIInnerLabel = ModBillFormFunction.getMetaUIInnerLabel(billMetaField)) != null && billMetaUIInnerLabel.PanelKey != null && !billMetaUIInnerLabel.PanelKey.isEmpty();
        if (hasInnerLabel) {
            ControlUnit labelUnit = billFormUIElementFactory.newControlUnit(fieldKey, (LabelUnitType)unitFactory.newUnitType(EControlType.etLABEL, EBillFieldType.ebftVarchar, false, false, null), billForm.getInternalBillFormListener(), false);
            int labelLeft = billMetaUIInnerLabel.left;
            int labelTop = billMetaUIInnerLabel.top;
            int labelWidth = billMetaUIInnerLabel.width;
            int labelHeight = billMetaUIInnerLabel.height;
            // The label is clamped by the same rules as its control and is added to the control's
            // panel, whatever its own PanelKey says.
            labelLeft = labelLeft >= iBillFormPanel.getColumnCount() ? iBillFormPanel.getColumnCount() - 1 : labelLeft;
            labelTop = labelTop > iBillFormPanel.getRowCount() ? iBillFormPanel.getRowCount() - 1 : labelTop;
            labelWidth = labelWidth == 0 || labelWidth > iBillFormPanel.getColumnCount() ? 1 : labelWidth;
            labelHeight = labelHeight == 0 || labelHeight > iBillFormPanel.getRowCount() ? 1 : labelHeight;
            labelUnit.setInitCaption(App.translateOrDefault(this.linkedTable.Key, billMetaField.Caption));
            if (!StringUtil.isBlankOrNull(billMetaUIInnerLabel.UIFont)) {
                labelUnit.setFont(billMetaUIInnerLabel.UIFont.getFont());
            }
            // The control and its label are linked in both directions before the label is
            // coloured, aligned and placed.
            controlUnit.setInnerLabel(labelUnit);
            labelUnit.setMajorControl(controlUnit);
            String labelColor = billMetaUIInnerLabel.color;
            String labelBackground = billMetaUIInnerLabel.background;
            if (null != labelColor && !labelColor.isEmpty()) {
                labelUnit.setForeColor(parseColor(labelColor));
            }
            if (null != labelBackground && !labelBackground.isEmpty()) {
                labelUnit.setBackColor(parseColor(labelBackground));
            }
            if (billMetaUIInnerLabel.UIFont != null) {
                labelUnit.setFont(billMetaUIInnerLabel.UIFont.getFont());
            }
            // A missing vertical or horizontal alignment defaults to eaLEFTORTOP.
            labelUnit.setEnumVerticalAlignment(null == billMetaUIInnerLabel.valignment ? EnumAlignment.eaLEFTORTOP : billMetaUIInnerLabel.valignment);
            labelUnit.setEnumHorizontalAlignment(null == billMetaUIInnerLabel.alignment ? EnumAlignment.eaLEFTORTOP : billMetaUIInnerLabel.alignment);
            iBillFormPanel.addControl(labelTop, labelLeft, labelHeight, labelWidth, labelUnit);
        }
        // Type setup, style and binding all happen after placement and registration. flushSetting
        // and rebuildData come last.
        this.configControlType(billForm, iExpEvaluate, billMetaField, controlUnit);
        this.applyUIStyle(billMetaField, controlUnit);
        this.bindChartDataCube(billMetaField, controlUnit);
        controlUnit.flushSetting();
        controlUnit.rebuildData();
    }

    // Parses an "r,g,b" string of hexadecimal components
    private static Color parseColor(String rgb) {
        // Needs at least three parts, each a hexadecimal number, and ignores any extra parts;
        // "FF,80,0" gives Color(255, 128, 0). Fewer parts throw ArrayIndexOutOfBoundsException,
        // and a component above FF makes the Color constructor throw IllegalArgumentException.
        String[] parts = rgb.split(",");
        return new Color(new BigInteger(parts[0], 16).intValue(), new BigInteger(parts[1], 16).intValue(), new BigInteger(parts[2], 16).intValue());
    }

    /**
     * Applies alignment, font and colours only where the metadata sets them, so unset values keep
     * the unit's defaults. Buttons also get their background image as an icon.
     */
    private void applyUIStyle(BillMetaField billMetaField, ControlUnit controlUnit) {
        Font font;
        EnumAlignment enumAlignment = billMetaField.ControlObj.getHAlignment();
        if (null != enumAlignment) {
            controlUnit.setEnumHorizontalAlignment(enumAlignment);
        }
        BillMetaUIFont billMetaUIFont = billMetaField.getUIFont();
        // A font description that yields no Font is ignored.
        if (null != billMetaUIFont && null != (font = billMetaUIFont.getFont())) {
            controlUnit.setFont(font);
        }
        BillMetaUICommon billMetaUICommon = billMetaField.getUICommon();
        if (null != billMetaUICommon) {
            String color = billMetaUICommon.color;
            String background = billMetaUICommon.backGround;
            if (null != color && !color.isEmpty()) {
                controlUnit.setForeColor(parseColor(color));
            }
            if (null != background && !background.isEmpty()) {
                controlUnit.setBackColor(parseColor(background));
            }
        }
        // For buttons the icon is set on the ControlUnit itself from BackImage through
        // BillUIIconHelper.
        if (billMetaField.ControlType == EControlType.etBUTTON) {
            BillMetaUIButton billMetaUIButton = (BillMetaUIButton)billMetaField.ControlObj;
            String backImage = billMetaUIButton.BackImage;
            controlUnit.setImageIcon(BillUIIconHelper.getInstance().getIcon(backImage));
        }
    }

    /**
     * Applies one grid column's alignment, colours, font and width from its grid cell metadata. A
     * null field, as for blank placeholder columns, skips the styling and only sets the width,
     * starting from 100.
     */
    private void configGridCellStyle(BillForm billForm, BillFormGrid2 billFormGrid2, int columnIndex, BillMetaField billMetaField, BillViewer billViewer, int gridIndex) throws Throwable {
        int width = 100;
        BillMetaUIGridCell billMetaUIGridCell;
        if (billMetaField != null && (billMetaUIGridCell = (BillMetaUIGridCell)billMetaField.ControlObj) != null) {
            billFormGrid2.setColumnHAlignment(columnIndex, billMetaUIGridCell.Alignment);
            if (billViewer != null) {
                // Width is an expression evaluated by the viewer's UI expression. Values below 1.0
                // are fractions scaled by 100 and larger values are truncated, so 0.5 gives 50 and
                // 120.9 gives 120. Without a viewer the default 100 stays.
                double metaWidth = billViewer.getUIExp().getBigDecimal(billMetaUIGridCell.Width).doubleValue();
                width = metaWidth < 1.0 ? (int)(metaWidth * 100.0) : Double.valueOf(metaWidth).intValue();
            }
            if (null != billMetaUIGridCell.Color && !billMetaUIGridCell.Color.isEmpty()) {
                // Uses the same comma-separated hex format as parseColor, but splits with
                // StringUtil.split.
                String[] parts = StringUtil.split(billMetaUIGridCell.Color, ",");
                billFormGrid2.setColumnForeColor(columnIndex, new Color(new BigInteger(parts[0], 16).intValue(), new BigInteger(parts[1], 16).intValue(), new BigInteger(parts[2], 16).intValue()));
            }
            if (null != billMetaUIGridCell.Background && !billMetaUIGridCell.Background.isEmpty()) {
                String[] parts = StringUtil.split(billMetaUIGridCell.Background, ",");
                billFormGrid2.setColumnBackColor(columnIndex, new Color(new BigInteger(parts[0], 16).intValue(), new BigInteger(parts[1], 16).intValue(), new BigInteger(parts[2], 16).intValue()));
            }
            if (null != billMetaUIGridCell.UIFont) {
                billFormGrid2.setColumnFont(columnIndex, billMetaUIGridCell.UIFont.getFont());
            }
        }
        // The width chosen here is only a starting value; applyGridColumnWidth may replace it with
        // the column's declared width or a saved favourite.
        BillFormArchive.applyGridColumnWidth(billViewer, billForm, gridIndex, columnIndex, width);
    }

    /**
     * Picks the final width in this order: a saved favourite size that is not negative, then the
     * meta column's Width when set, then the width passed in. With 50 passed, meta width 80 and
     * favourite -1 the result is 80; with favourite 120 it is 120. It also hides columns that are
     * declared hidden.
     */
    private static void applyGridColumnWidth(BillViewer billViewer, BillForm billForm, int gridIndex, int columnIndex, int width) {
        int favoriteWidth;
        BillMetaLinkedTable billMetaLinkedTable = billViewer.getMetaTable();
        BillMetaUIGridColumn billMetaUIGridColumn = null;
        BillFormGrid2 billFormGrid2 = billForm.getGrid(gridIndex);
        // The favourite is looked up by environment, table key, grid index and column index, and a
        // negative result is treated as no saved size.
        favoriteWidth = FavoriteSizeTool.INSTANCE.getFavoriteColumnSize(App.getEnv(billViewer), billMetaLinkedTable.Key, gridIndex, columnIndex);
        BillMetaUIGrid billMetaUIGrid = billMetaLinkedTable.getUIGrid(gridIndex);
        FieldMatrix fieldMatrix = billViewer.getMatrix(gridIndex);
        // The meta column comes from the field matrix first. Only when that yields nothing is it
        // taken by position from the grid's declared columns. Both sources use the same
        // columnIndex.
        if (fieldMatrix != null && fieldMatrix.getCol(columnIndex) != null) {
            billMetaUIGridColumn = fieldMatrix.getCol(columnIndex).getMetaColumn();
        }
        if (null == billMetaUIGridColumn) {
            BillMetaUIGridColumns billMetaUIGridColumns = billMetaUIGrid.MetaUIGridColumns;
            // An empty declared column list leaves the meta column null, so neither the hidden
            // flag nor the declared width applies.
            if (billMetaUIGridColumns != null && billMetaUIGridColumns.Count() > 0) {
                billMetaUIGridColumn = billMetaUIGridColumns.Item(columnIndex);
            }
        }
        // Hiding a column does not stop the width from being set below.
        if (null != billMetaUIGridColumn && billMetaUIGridColumn.Hidden) {
            billFormGrid2.setColumnVisible(columnIndex, false, false);
        }
        if (favoriteWidth < 0) {
            if (null != billMetaUIGridColumn && null != billMetaUIGridColumn.Width) {
                width = billMetaUIGridColumn.Width;
            }
        } else {
            width = favoriteWidth;
        }
        billFormGrid2.setColumnWidth(columnIndex, width, false);
    }

    /**
     * Configures the unit type behind a grid column from the field and its grid cell metadata,
     * branching on the unit type's enum value. Each branch casts to the interface it sets, so a
     * mismatched type throws ClassCastException. Values with no branch are left untouched.
     */
    @Override
    public void configGridType(BillForm billForm, IBillViewerArchiveContext billViewerArchiveContext, BillMetaField billMetaField, IUnitType iUnitType) throws Throwable {
        int unitTypeValue = iUnitType.getTypeEnumValue();
        int fieldType = billMetaField.FieldType.get();
        BillMetaUIGridCell billMetaUIGridCell = (BillMetaUIGridCell)billMetaField.ControlObj;
        switch (unitTypeValue) {
            case 0: {
                IUnitText iUnitText = (IUnitText)iUnitType;
                iUnitText.setLawlessChar(billMetaUIGridCell.InvalidChars);
                iUnitText.setMultiLang(billMetaField.EnableMultiLang);
                // A positive CharLen sets the maximum length. Item property fields then get
                // CharLen, or 100 when CharLen is 0, so 0 gives 100 and 40 gives 40.
                if (billMetaField.CharLen > 0) {
                    iUnitText.setMaxLength(billMetaField.CharLen);
                }
                if (fieldType == EBillFieldType.ebftConstItemProp) {
                    iUnitText.setMaxLength(billMetaField.CharLen == 0 ? 100 : billMetaField.CharLen);
                }
                // UpperCase forces upper-case text; otherwise the case is left as typed.
                iUnitText.setTextCase(billMetaUIGridCell.UpperCase ? EnumTextCase.eUPER : EnumTextCase.eNOCHANGE);
                break;
            }
            case 8: {
                IUnitDict iUnitDict = (IUnitDict)iUnitType;
                // The dictionary instance is fetched only to learn whether it holds chain data.
                // Chain data forces the vtBrowseVisible style over the cell's own DictStyle.
                boolean isChainData = BKDictionarys.INSTANCE.getDictionaryInstance(billViewerArchiveContext.getEnv(), billViewerArchiveContext.getItemKey(billMetaField)).isChainDataItem();
                iUnitDict.setItemKey(billViewerArchiveContext.getItemKey(billMetaField));
                // The cell's flags are stored inverted: DicMultiSelected true turns single
                // selection off, and DictSeekConfirm true turns automatic drop-down off.
                iUnitDict.setSingleSelection(!billMetaUIGridCell.DicMultiSelected);
                iUnitDict.setMask(billMetaField.getItemMatchMask());
                iUnitDict.setAutoDropDown(!billMetaUIGridCell.DictSeekConfirm);
                iUnitDict.setAutoComplete(billMetaUIGridCell.AutoComplete);
                iUnitDict.setAlwaysResetFilter(billMetaUIGridCell.AlwaysResetFilter);
                iUnitDict.setThreeState(billMetaUIGridCell.ThreeState);
                iUnitDict.setEnableDictAutoMatch(billMetaUIGridCell.EnableDictAutoMatch);
                if (isChainData) {
                    iUnitDict.setDictStyle(EDictionaryStyle.vtBrowseVisible);
                } else {
                    iUnitDict.setDictStyle(billMetaUIGridCell.DictStyle);
                }
                // Both dynamic flags are written in every case, true or false.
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
                // The archive context also serves as the expression evaluator, and the cast
                // requires it to implement IExpEvaluate.
                iUnitDict.setExpEvaluate((IExpEvaluate)billViewerArchiveContext);
                iUnitDict.setAllowNull(billMetaUIGridCell.NullAllowed);
                // Within this branch owner data is only ever switched on, never off.
                if (!(null == billMetaUIGridCell.DictOwnerData || billMetaUIGridCell.DictOwnerData.isEmpty())) {
                    iUnitDict.setOwnerData(true);
                }
                break;
            }
            case 33: {
                // Same settings as the single dictionary branch, except there is no chain-data
                // style and no auto-match.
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
                // Only COMBOEDIT cells are made editable with the field's data type; other combo
                // cells keep their defaults.
                if (billMetaUIGridCell.CellType != EGridColType.eGCT_COMBOEDIT) break;
                IUnitCombobox iUnitCombobox = (IUnitCombobox)iUnitType;
                iUnitCombobox.setDataType(billMetaField.FieldType);
                iUnitCombobox.setEditable(true);
                break;
            }
            case 19: {
                // A text button gets owner data when DictOwnerData is set, and its editability
                // comes from the cell.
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
                // Decimal-like fields limit integer digits to precision minus scale when precision
                // is non-zero, so precision 18 with scale 4 allows 14 digits. Integers allow 9
                // digits, row numbers and bill IDs show no decimals and no grouping, and other
                // field types keep their defaults.
                switch (fieldType) {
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
                        // For decimal-like fields the zero string is set a second time, together
                        // with the zero alignment.
                        iUnitNumText.setZeroString(billMetaUIGridCell.ZeroShowString);
                        iUnitNumText.setZeroAlignment(billMetaUIGridCell.ZeroAlignment);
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
            case 11: {
                IUnitDate iUnitDate = (IUnitDate)iUnitType;
                iUnitDate.setDateTimeFormat(billMetaUIGridCell.DateTimeFormat);
                // Date cells in view tables always accept empty dates; in other tables the cell's
                // DateTimeIsNull decides.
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
                // The config name comes from the table key that load stored.
                iUnitPictureButton.setConfigName(BillUIHelp.getConfigNameByBillKey(this.linkedTable.Key));
            }
        }
    }

    /**
     * Head-control counterpart of configGridType: it reads the metadata class that matches the
     * unit type and sets those options, leaving unmatched type values untouched. A null FieldType
     * gives -1, which matches none of the numeric sub-cases.
     */
    private void configControlType(BillForm billForm, IBillViewerArchiveContext iExpEvaluate, BillMetaField billMetaField, ControlUnit controlUnit) throws Throwable {
        Object unitType = controlUnit.getType();
        int unitTypeValue = ((IUnitType)unitType).getTypeEnumValue();
        int fieldType = -1;
        if (billMetaField.FieldType != null) {
            fieldType = billMetaField.FieldType.get();
        }
        switch (unitTypeValue) {
            case 0: {
                BillMetaUITextBox billMetaUITextBox = (BillMetaUITextBox)billMetaField.ControlObj;
                IUnitText iUnitText = (IUnitText)unitType;
                iUnitText.setMultiLine(billMetaUITextBox.MultiLine);
                iUnitText.setMultiLang(billMetaField.EnableMultiLang);
                iUnitText.setIsPassword(billMetaUITextBox.isPassword);
                iUnitText.setIsTrim(billMetaUITextBox.IsTrim);
                // Max length is set from CharLen even when CharLen is 0; item property fields then
                // fall back to 100.
                iUnitText.setMaxLength(billMetaField.CharLen);
                iUnitText.setLawlessChar(billMetaUITextBox.InvalidChars);
                iUnitText.setTextCase(billMetaUITextBox.UpperCase ? EnumTextCase.eUPER : EnumTextCase.eNOCHANGE);
                ((IUnitType)unitType).setFocusPolicy(billMetaUITextBox.FocusPolicy);
                if (fieldType != EBillFieldType.ebftConstItemProp) break;
                iUnitText.setMaxLength(billMetaField.CharLen == 0 ? 100 : billMetaField.CharLen);
                break;
            }
            case 8: {
                BillMetaUIDictionary billMetaUIDictionary = (BillMetaUIDictionary)billMetaField.ControlObj;
                // Chain data forces the vtBrowseVisible style here as well; otherwise the
                // control's DictStyle is used.
                boolean isChainData = BKDictionarys.getDictInstance(iExpEvaluate.getEnv(), iExpEvaluate.getItemKey(billMetaField)).isChainDataItem();
                IUnitDict iUnitDict = (IUnitDict)unitType;
                iUnitDict.setItemKey(iExpEvaluate.getItemKey(billMetaField));
                iUnitDict.setSingleSelection(!billMetaUIDictionary.MultiSelected);
                iUnitDict.setMask(billMetaField.getItemMatchMask());
                iUnitDict.setAllowNull(billMetaUIDictionary.NullAllowed);
                iUnitDict.setAutoComplete(billMetaUIDictionary.AutoComplete);
                if (isChainData) {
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
                IUnitMultiDict iUnitMultiDict = (IUnitMultiDict)unitType;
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
                // The unit is marked as a multi dictionary when the field has an item key of its
                // own. This is checked separately from the context's getItemKey result used above.
                if (null != billMetaField.getItemKey()) {
                    iUnitMultiDict.setAsMultiDict(true);
                }
                if (null == billMetaUIDictionary.DictOwnerData || billMetaUIDictionary.DictOwnerData.isEmpty()) break;
                iUnitMultiDict.setOwnerData(true);
                break;
            }
            case 11: {
                BillMetaUIDateTime billMetaUIDateTime = (BillMetaUIDateTime)billMetaField.ControlObj;
                IUnitDate iUnitDate = (IUnitDate)unitType;
                iUnitDate.setDateTimeFormat(billMetaUIDateTime.DateTimeFormat);
                iUnitDate.setAllowNullDate(billMetaUIDateTime.DateTimeIsNull);
                break;
            }
            case 17: {
                BillMetaUIPicButton billMetaUIPicButton = (BillMetaUIPicButton)billMetaField.ControlObj;
                IUnitPictureButton iUnitPictureButton = (IUnitPictureButton)unitType;
                iUnitPictureButton.setStretch(billMetaUIPicButton.Stretch);
                iUnitPictureButton.setConfigName(BillUIHelp.getConfigNameByBillKey(this.linkedTable.Key));
                break;
            }
            case 18: {
                BillMetaUITextBox billMetaUITextBox = (BillMetaUITextBox)billMetaField.ControlObj;
                IUnitNumText iUnitNumText = (IUnitNumText)unitType;
                iUnitNumText.setZeroString(billMetaUITextBox.ZeroShowString);
                iUnitNumText.setLawlessChar(billMetaUITextBox.InvalidChars);
                // Owner data is written here in both directions, true or false, while the
                // dictionary branches only switch it on.
                iUnitNumText.setOwnerData(null != billMetaUITextBox.DictOwnerData && !billMetaUITextBox.DictOwnerData.isEmpty());
                switch (fieldType) {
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
                ButtonUnitType buttonUnitType = (ButtonUnitType)unitType;
                // The icon is stored on the button unit type only when BackImage is non-empty and
                // BillUIIconHelper returns an icon.
                if (!(StringUtil.isEmpty(billMetaUIButton.BackImage) || null == (imageIcon = BillUIIconHelper.getInstance().getIcon(billMetaUIButton.BackImage)))) {
                    buttonUnitType.icon = imageIcon;
                }
                break;
            }
            case 19: {
                BillMetaUITextButton billMetaUITextButton = (BillMetaUITextButton)billMetaField.ControlObj;
                UnitTextButton unitTextButton = (UnitTextButton)unitType;
                if (!(null == billMetaUITextButton.DictOwnerData || billMetaUITextButton.DictOwnerData.isEmpty())) {
                    unitTextButton.setOwnerData(true);
                }
                unitTextButton.setTextEditabled(billMetaUITextButton.TextEditable);
                break;
            }
            case 5: {
                BillMetaUIComboBox billMetaUIComboBox = (BillMetaUIComboBox)billMetaField.ControlObj;
                int comboStyle = billMetaUIComboBox.Style.get();
                IUnitCombobox iUnitCombobox = (IUnitCombobox)unitType;
                // Only drop-down and simple combo styles become editable with the field's data
                // type. The drop-item recalculation flag applies to every style.
                if (comboStyle == EComboBoxConstants.vtComboDropdown || comboStyle == EComboBoxConstants.vtComboSimple) {
                    iUnitCombobox.setDataType(billMetaField.FieldType);
                    iUnitCombobox.setEditable(true);
                }
                iUnitCombobox.setAlwaysCalcDropItems(billMetaUIComboBox.AlwaysCalcDropItems);
                break;
            }
            case 26: {
                BillMetaUIHtmlPage billMetaUIHtmlPage = (BillMetaUIHtmlPage)billMetaField.ControlObj;
                IUnitEditorPane iUnitEditorPane = (IUnitEditorPane)unitType;
                iUnitEditorPane.setIsWebBrowser(billMetaUIHtmlPage.IsWebBrowser);
                break;
            }
            case 7: {
                BillMetaUILabel billMetaUILabel = (BillMetaUILabel)billMetaField.ControlObj;
                IUnitLabel iUnitLabel = (IUnitLabel)unitType;
                // Only label style 1 is passed on; any other style keeps the unit's default.
                if (1 == billMetaUILabel.LabelStyle) {
                    iUnitLabel.setLabelStyle(1);
                }
                break;
            }
            case 27: {
                // Copies the chart type and labels; the data source is attached separately in
                // bindChartDataCube.
                BillMetaUIChart billMetaUIChart = (BillMetaUIChart)billMetaField.ControlObj;
                IUnitChart iUnitChart = (IUnitChart)unitType;
                iUnitChart.setChartType(billMetaUIChart.ChartType);
                iUnitChart.setChartTitle(billMetaUIChart.Title);
                iUnitChart.setSeriesLabel(billMetaUIChart.SeriesLabel);
                iUnitChart.setCategoryLabel(billMetaUIChart.CategoryLabel);
                break;
            }
            case 35: {
                BillMetaUIMaskTextBox billMetaUIMaskTextBox = (BillMetaUIMaskTextBox)billMetaField.ControlObj;
                IUnitMaskEdit iUnitMaskEdit = (IUnitMaskEdit)unitType;
                iUnitMaskEdit.setIsTrim(billMetaUIMaskTextBox.IsTrim);
                iUnitMaskEdit.setMask(billMetaUIMaskTextBox.Mask);
                break;
            }
            case 41: {
                // Only the relation key is passed on.
                BillMetaUIDataRelation billMetaUIDataRelation = (BillMetaUIDataRelation)billMetaField.ControlObj;
                IUnitDataRelation iUnitDataRelation = (IUnitDataRelation)unitType;
                iUnitDataRelation.setRelationKey(billMetaUIDataRelation.RelationKey);
            }
        }
    }

    /**
     * Finishes two control types after setup: charts get a DynamicChartDataCube on their
     * UnitDataChart, and buttons have their caption reset. A null control type returns at once.
     */
    private void bindChartDataCube(BillMetaField billMetaField, ControlUnit controlUnit) {
        EControlType eControlType = billMetaField.ControlType;
        if (null == eControlType) {
            return;
        }
        switch (eControlType.get()) {
            case EControlType.etConstCHART: {
                DynamicChartDataCube dynamicChartDataCube;
                BillMetaUIChart billMetaUIChart = (BillMetaUIChart)billMetaField.ControlObj;
                // this.viewer is set only while load runs loadHeadCharts; when this is reached
                // from config it is null.
                dynamicChartDataCube = new DynamicChartDataCube(this.viewer, billMetaUIChart);
                UnitDataChart unitDataChart = (UnitDataChart)controlUnit.getUnitData();
                unitDataChart.dataCube = dynamicChartDataCube;
                break;
            }
            case EControlType.etConstBUTTON: {
                // Replaces the translated caption that loadControl or config set with the
                // untranslated metadata Caption.
                controlUnit.setInitCaption(billMetaField.Caption);
            }
        }
    }

    /**
     * Fills values and captions as parallel lists from one of three sources: the status
     * collection, an initial formula, or fixed caption and value lists. Whichever source filled
     * them, every caption is translated against tableKey at the end.
     */
    public static void getDropDownItems(BillMetaField billMetaField, String tableKey, IExpEvaluate iExpEvaluate, ArrayList values, ArrayList captions) {
        String statusValues = "";
        String statusCaptions = "";
        boolean nullAllowed = false;
        String captionList = "";
        String initFormula = "";
        String valueList = "";
        // Only a combo box can allow a null entry. Any other control type is read as a check list
        // box, and nullAllowed stays false.
        if (billMetaField.ControlType == EControlType.etCOMBOBOX) {
            BillMetaUIComboBox billMetaUIComboBox = billMetaField.getMetaUIComboBox();
            nullAllowed = billMetaUIComboBox.NullAllowed;
            initFormula = billMetaUIComboBox.InitFormula;
            captionList = billMetaUIComboBox.Caption;
            valueList = billMetaUIComboBox.Value;
        } else {
            BillMetaUICheckListBox billMetaUICheckListBox = billMetaField.getMetaUICheckListBox();
            initFormula = billMetaUICheckListBox.InitFormula;
            captionList = billMetaUICheckListBox.Caption;
            valueList = billMetaUICheckListBox.Value;
        }
        // Status fields ignore the formula and the fixed lists and use the parent metadata's
        // status collection instead.
        if (billMetaField.FieldType == EBillFieldType.ebftStatus) {
            int n;
            BillMetaStatusCollection billMetaStatusCollection = billMetaField.getParentMetaData().getStatusCollection();
            int statusCount = billMetaStatusCollection.Count();
            for (n = 0; n < statusCount; ++n) {
                BillMetaStatus billMetaStatus = billMetaStatusCollection.Item(n);
                // Captions and values are joined with ';' and the trailing separator is cut, so
                // statuses (Open, 1) and (Closed, 2) give "Open;Closed" and "1;2".
                statusCaptions = statusCaptions + billMetaStatus.Caption + ";";
                statusValues = statusValues + String.valueOf(billMetaStatus.Value) + ";";
            }
            String statusCaptionText = statusCaptions;
            if (statusCaptions.length() > 0) {
                statusCaptionText = statusCaptions.substring(0, statusCaptions.length() - 1);
            }
            String statusValueText = statusValues;
            if (statusValues.length() > 0) {
                statusValueText = statusValues.substring(0, statusValues.length() - 1);
            }
            // When a null entry is allowed, a fixed extra caption is appended with value -9999,
            // keeping the two strings aligned.
            if (nullAllowed) {
                statusCaptionText = statusCaptionText + ";\u5168\u90e8";
                statusValueText = statusValueText + ";-9999";
            }
            BillHelper.GetStringArrayFromStr(statusValueText, values);
            BillHelper.GetStringArrayFromStr(statusCaptionText, captions);
        } else {
            String itemText;
            if (initFormula.length() > 0) {
                String[] pieces;
                String formulaResult = "";
                try {
                    // A null result, a non-String result or an evaluation failure all leave an
                    // empty string; failures are only logged.
                    if ((formulaResult = (String)iExpEvaluate.evaluate(initFormula, "\u8ba1\u7b97 " + billMetaField.Caption + " \u5b57\u6bb5\u7684\u663e\u793a\u503c")) == null) {
                        formulaResult = "";
                    }
                }
                catch (Throwable throwable) {
                    DebugUtil.error(throwable);
                }
                // A trailing comma gets two double-quote characters appended. "A,1,B," then splits
                // into four pieces, with the literal "" as B's value, instead of three pieces that
                // would lose B.
                if (formulaResult.endsWith(",")) {
                    formulaResult = formulaResult + "\"\"";
                }
                itemText = formulaResult;
                if (nullAllowed) {
                    itemText = formulaResult + ";\u5168\u90e8,-9999";
                }
                // Splits on each ';' or ',' that has no backslash before it and reads the pieces
                // as caption,value pairs. An odd count drops the last piece, so "Yes,1;No,0;Other"
                // gives (Yes, 1) and (No, 0).
                int pieceCount = (pieces = itemText.split("(?<!\\\\)[;,]")).length;
                int evenCount = pieceCount % 2 == 0 ? pieceCount : pieceCount - 1;
                pieceCount = evenCount;
                EBillFieldType eBillFieldType = billMetaField.FieldType;
                for (int i = 0; i < pieceCount / 2; ++i) {
                    String value;
                    // Varchar fields keep the value text; any other type passes it through int
                    // conversion and back to text.
                    if (eBillFieldType == EBillFieldType.ebftVarchar) {
                        value = pieces[(i << 1) + 1];
                    } else {
                        int intValue = VariantConvertor.toInt(pieces[(i << 1) + 1]);
                        value = VariantConvertor.toString(intValue);
                    }
                    // Escaped separators are restored after splitting, in both the value and the
                    // caption, so "a\,b" becomes "a,b".
                    String unescapedValue = StringUtil.replaceAll(value.replaceAll("\\\\,", ",").replaceAll("\\\\;", ";"), "\\\\", "\\");
                    String caption = pieces[i << 1];
                    String unescapedCaption = StringUtil.replaceAll(caption.replaceAll("\\\\,", ",").replaceAll("\\\\;", ";"), "\\\\", "\\");
                    values.add(unescapedValue);
                    captions.add(unescapedCaption);
                }
            } else {
                // Without a formula the fixed Caption and Value lists are used, each split by
                // BillHelper.GetStringArrayFromStr.
                itemText = captionList;
                String valueText = valueList;
                if (nullAllowed) {
                    itemText = captionList + ";\u5168\u90e8";
                    valueText = valueList + ";-9999";
                }
                BillHelper.GetStringArrayFromStr(itemText, captions);
                BillHelper.GetStringArrayFromStr(valueText, values);
            }
        }
        for (int i = 0; i < captions.size(); ++i) {
            captions.set(i, App.translateOrDefault(tableKey, (String)captions.get(i)));
        }
    }

    /**
     * Builds every grid in metadata order. The loop index becomes the grid index used by loadGrid,
     * the favourite tools and the grid key map.
     */
    private boolean loadGrids(BillForm billForm, BillViewer billViewer) throws Throwable {
        ElementContainer elementContainer = billForm.getElementContainer();
        BillMetaUIGridCollection billMetaUIGridCollection = this.linkedTable.MetaGrids;
        int gridCount = billMetaUIGridCollection.Count();
        if (gridCount > 0) {
            PanelContainer panelContainer = billForm.getPanelContainer();
            for (int i = 0; i < gridCount; ++i) {
                BillMetaUIGrid billMetaUIGrid = billMetaUIGridCollection.Item(i);
                String panelKey = billMetaUIGrid.PanelKey;
                if (panelKey == null) {
                    panelKey = "";
                }
                // Panel lookup uses the same null-to-empty rule as head controls. The grid is
                // registered under its GridKey only when that key is non-empty.
                this.loadGrid(billForm, elementContainer, billViewer, billMetaUIGrid, i, panelContainer.getPanel(panelKey));
                String gridKey = billMetaUIGrid.GridKey;
                if (null == gridKey || gridKey.isEmpty()) continue;
                elementContainer.addGridKey(gridKey, i);
            }
        }
        return false;
    }

    /**
     * Creates and places one grid control and decides its column fields. It inserts a column per
     * field with type, style and favourite settings, then sets row layout and fixed columns,
     * appends one row, and adds embeddables, tree and freeze settings and sortable columns.
     */
    private boolean loadGrid(BillForm billForm, IControlMgr iControlMgr, BillViewer billViewer, BillMetaUIGrid billMetaUIGrid, int gridIndex, IBillFormPanel iBillFormPanel) throws Throwable {
        BillFormUIElementFactory billFormUIElementFactory = BillFormFactory.getInstance();
        ControlGrid2 controlGrid2 = billFormUIElementFactory.newControlGrid(billForm, billForm.getElementContainer(), billForm.getInternalBillFormListener(), null, false);
        controlGrid2.tabOrder = billMetaUIGrid.TabIndex;
        controlGrid2.gridIndex = gridIndex;
        // The cell-click event text is kept in the grid control's tag.
        controlGrid2.tag = billMetaUIGrid.EventCellClick;
        controlGrid2.uiExp = billViewer.getUIExp();
        // Grids use their metadata coordinates without the clamping applied to head controls.
        iBillFormPanel.addControl(billMetaUIGrid.Top, billMetaUIGrid.Left, billMetaUIGrid.Height, billMetaUIGrid.Width, controlGrid2);
        // The grid is registered by index in the control manager, the element container that
        // loadGrids passes in.
        iControlMgr.addGrid(gridIndex, controlGrid2);
        BillFormGrid2 billFormGrid2 = controlGrid2.getGrid();
        // The grid key comes from the index, e.g. "grid0" for the first grid.
        billFormGrid2.setKey("grid" + gridIndex);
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
        // Columns come from FormulaColKeys when it is a non-empty formula whose evaluated text is
        // non-empty. That text is turned into meta fields of the linked table.
        if (!(billMetaUIGrid.FormulaColKeys.isEmpty() || !BillNormal.IsFormula(billMetaUIGrid.FormulaColKeys) || (colKeys = VariantConvertor.toString(billViewer.evaluateUIExp(StringUtil.mid(billMetaUIGrid.FormulaColKeys, 1)))).isEmpty())) {
            list = new ArrayList();
            BillHelper.GetFieldArrayFromStr(colKeys, this.linkedTable.MetaFields, list);
        }
        ArrayList fields = new ArrayList();
        // Otherwise an expanded grid takes the default fields from the viewer's expandBill, and a
        // grid with a metadata row takes that row's column fields.
        if (null == list) {
            if (billMetaUIGrid.isExpand()) {
                fields = billViewer.expandBill.getColDefaultFields(gridIndex);
            } else if (billMetaUIGrid.getMetaDataRow() != null) {
                fields = billMetaUIGrid.getMetaDataRow().getColFields();
            }
        } else {
            fields = list;
        }
        if (fields == null) {
            fields = new ArrayList();
        }
        // A grid with no column fields denies adding and deleting rows. It then falls back to the
        // column fields of the first fixed row that has any.
        if (fields.isEmpty()) {
            if (billViewer != null) {
                billViewer.getGridBehavior().setDenyGridAddnew(gridIndex, true);
                billViewer.getGridBehavior().setDenyGridDelete(gridIndex, true);
            }
            Iterator iterator = billMetaUIGrid.rows.values().iterator();
            while (iterator.hasNext()) {
                BillMetaUIGridRow billMetaUIGridRow = (BillMetaUIGridRow)iterator.next();
                if (!billMetaUIGridRow.isFixedRow() || (fields = billMetaUIGridRow.getColFields()) == null || fields.isEmpty()) continue;
                break;
            }
        }
        if (fields != null && !fields.isEmpty()) {
            int columnIndex;
            // Column change events are switched off while columns are inserted and switched back
            // on once all are in.
            billFormTableModel2.setFireColumnChangeEvent(false);
            FavoriteGridColumnTool favoriteGridColumnTool = FavoriteGridColumnTool.getInstance(this.linkedTable.Key);
            // With column swapping enabled, the field order is replaced by the user's saved order
            // from FavoriteGridColumnTool.
            if (billMetaUIGrid.EnableSwapColumn) {
                fields = favoriteGridColumnTool.getSwapColFields(App.getEnv(billViewer), gridIndex, fields);
            }
            Iterator iterator = fields.iterator();
            while (iterator.hasNext()) {
                BillMetaField billMetaField = (BillMetaField)iterator.next();
                // A null entry becomes an unnamed label column that only gets the default width
                // handling. Styling failures are logged and the loop moves on.
                if (null == billMetaField) {
                    EControlType eControlType = EGridColType.getEControlTypeFromEGridColType(EGridColType.eGCT_LABEL);
                    columnIndex = billFormTableModel2.insertColumn(-1, new BillFormColInfo("", "", eControlType, null, null));
                    try {
                        this.configGridCellStyle(billForm, billFormGrid2, columnIndex, null, billViewer, gridIndex);
                        continue;
                    }
                    catch (Throwable throwable) {
                        DebugUtil.error(throwable);
                        continue;
                    }
                }
                BillMetaUIGridCell billMetaUIGridCell = (BillMetaUIGridCell)billMetaField.ControlObj;
                // A cell with no type is tolerated only for the CorpID and HCorpID keys, whose
                // metadata is changed to a label cell. Any other field stops the load with a
                // BKError that names the field key.
                if (billMetaUIGridCell.CellType == null) {
                    if ("CorpID".equalsIgnoreCase(billMetaField.Key) || "HCorpID".equalsIgnoreCase(billMetaField.Key)) {
                        billMetaUIGridCell.CellType = EGridColType.eGCT_LABEL;
                    } else {
                        throw new BKError(12345, "BillFormArchive.loadGrid", App.translate("metaCell.CellType\u4e3a\u7a7a") + ",BillMetaField=" + billMetaField.Key);
                    }
                }
                EControlType eControlType = EGridColType.getEControlTypeFromEGridColType(billMetaUIGridCell.CellType);
                // insertColumn returns the index the column received, and every later call for
                // this column uses that index.
                columnIndex = billFormTableModel2.insertColumn(-1, new BillFormColInfo(billMetaField.Key, billMetaField.Caption, eControlType, billMetaField.FieldType, billMetaField));
                BillFormColumn2 billFormColumn2 = billFormTableModel2.getColumnByIndex(columnIndex);
                // An auto-sequenced row-number column is marked selected.
                if (billMetaField.FieldType == EBillFieldType.ebftRowNo && billMetaField.AutoSequence) {
                    billFormColumn2.selected = true;
                }
                // A column is a tree column when its grid sits on the "dic" panel, which makes
                // every column of that grid one, or when it is the grid's tree field. Dictionary
                // cells in a tree column render with an icon.
                if (billMetaUIGrid.PanelKey.equalsIgnoreCase("dic") || billMetaUIGrid.GridTreeField == billMetaField) {
                    billFormColumn2.setIsTreeColumn(true);
                    if (billFormColumn2.getInternalType() instanceof IUnitDict) {
                        ((IUnitDict)billFormColumn2.getInternalType()).setRenderHasIcon(true);
                    }
                }
                // configGridColumn sets the column's unit type, and failures there propagate.
                // Failures in the style step below are only logged.
                this.configGridColumn(billForm, billFormTableModel2, gridIndex, columnIndex, -1, billMetaField, billViewer);
                try {
                    this.configGridCellStyle(billForm, billFormGrid2, columnIndex, billMetaField, billViewer, gridIndex);
                }
                catch (Throwable throwable) {
                    DebugUtil.error(throwable);
                }
                boolean hidden;
                // With column hiding enabled, a column the user hid earlier is made invisible.
                if (billMetaUIGrid.EnableHideColumn && (hidden = favoriteGridColumnTool.getFavoriteHideColumn(App.getEnv(billViewer), gridIndex, billMetaField.Key))) {
                    billFormTableModel2.setColumnUserDefVisible(columnIndex, !hidden);
                }
            }
            billFormTableModel2.setFireColumnChangeEvent(true);
            // A custom row layout is parsed before calcRowLayout runs. A LockColumnCount of -1
            // leaves the fixed column count unset.
            if (billMetaUIGrid.RowLayout != null && !billMetaUIGrid.RowLayout.isEmpty()) {
                billFormTableModel2.ROW_LAYOUT = RowLayoutParser.instance.parseLayout(billMetaUIGrid.RowLayout, billFormTableModel2);
            }
            billFormTableModel2.calcRowLayout();
            if (billMetaUIGrid.LockColumnCount != -1) {
                billFormTableModel2.setFixedColumnCount(billMetaUIGrid.LockColumnCount);
            }
        }
        // One row is appended whether or not any columns were created.
        billFormTableModel2.insertRow(-1, true);
        BillFormArchive.loadGridEmbeddables(billFormGrid2, billMetaUIGrid, billViewer);
        if (null != billMetaUIGrid.GridTreeField) {
            // Tree grids get the tree column index, optional check boxes, autoscroll and
            // JTable.AUTO_RESIZE_ALL_COLUMNS; other grids turn autoscroll off.
            billFormGrid2.setTreeColumn(ModBillFormFunction.getColTreeIndex(billMetaUIGrid, billFormGrid2));
            billFormGrid2.setTreeHasCheck(billMetaUIGrid.TreeHasCheck);
            billFormGrid2.setAutoscrolls(true);
            billFormGrid2.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        } else {
            billFormGrid2.setAutoscrolls(false);
        }
        billFormGrid2.setSelectMode(billMetaUIGrid.SelectModel);
        String freezeKeys = billMetaUIGrid.FreezeKeys;
        if (!StringUtil.isBlankOrNull(freezeKeys)) {
            // FreezeKeys is colon-separated: part 0 is the frozen top rows, part 1 minus 2 the
            // frozen left columns, part 2 the frozen bottom rows, and more than four parts turn on
            // follow. "1:3:2" freezes 1 top row, 1 left column and 2 bottom rows without follow.
            // Fewer than three parts throw ArrayIndexOutOfBoundsException.
            String[] freezeParts = freezeKeys.split(":");
            boolean follow = freezeParts.length > 4;
            billFormTableModel2.setFreezeTopRowCount(VariantConvertor.toInt(freezeParts[0]));
            billFormTableModel2.setFreezeLeftColumnCount(VariantConvertor.toInt(freezeParts[1]) - 2);
            billFormTableModel2.setFreezeBottomRowCount(VariantConvertor.toInt(freezeParts[2]), follow);
        }
        // Sorting is set up last, after the fixed column count is known, because "*" skips the
        // fixed columns.
        BillFormArchive.applySortColumns(billMetaUIGrid.SortColumns, billFormTableModel2);
        return true;
    }

    /**
     * Marks columns sortable. "*" selects every column from the fixed column count up, so 2 fixed
     * columns out of 5 give columns 2, 3 and 4. Otherwise each listed key is looked up, and blank
     * or unknown keys are skipped.
     */
    private static void applySortColumns(String string, BillFormTableModel2 billFormTableModel2) {
        if (StringUtil.isBlankOrNull(string)) {
            return;
        }
        if (string.equals("*")) {
            for (int i = billFormTableModel2.getFixedColumnCount(); i < billFormTableModel2.getColumnCount(); ++i) {
                billFormTableModel2.setSortColumn(i, true);
            }
        } else {
            String[] keys;
            keys = BillHelper.GetStringArrayFromStr(string);
            for (int i = 0; i < keys.length; ++i) {
                int columnIndex;
                string = keys[i];
                if (StringUtil.isBlankOrNull(string) || (columnIndex = billFormTableModel2.getColumnIndexByKey(string)) < 0) continue;
                billFormTableModel2.setSortColumn(columnIndex, true);
            }
        }
    }

    /**
     * Adds pictures and charts drawn over a grid, each placed at its metadata bounds. Entries with
     * no control type, or a type other than picture or chart, are skipped.
     */
    private static void loadGridEmbeddables(BillFormGrid2 billFormGrid2, BillMetaUIGrid billMetaUIGrid, BillViewer billViewer) throws Throwable {
        BillMetaUIGridEmbeddables billMetaUIGridEmbeddables = billMetaUIGrid.MetaUIGridEmbeddables;
        int embeddableCount = billMetaUIGridEmbeddables.Count();
        for (int i = 0; i < embeddableCount; ++i) {
            BillMetaUIGridEmbeddable billMetaUIGridEmbeddable = billMetaUIGridEmbeddables.Item(i);
            BillMetaField billMetaField = billMetaUIGridEmbeddable.Field;
            IGridEmbeddable iGridEmbeddable = null;
            if (billMetaUIGridEmbeddable.ControlType == null) continue;
            switch (billMetaUIGridEmbeddable.ControlType.get()) {
                case EControlType.etConstPICTURE: {
                    PictureEmbeddable pictureEmbeddable = new PictureEmbeddable();
                    iGridEmbeddable = pictureEmbeddable;
                    String imagePath = "";
                    // The picture path comes from DefaultValue, or else from DefaultFormulaValue
                    // when that evaluates to a String. With no path the embeddable is added
                    // without a picture, and a load failure is logged with the same result.
                    if (billMetaField.DefaultValue != null && !billMetaField.DefaultValue.isEmpty()) {
                        imagePath = billMetaField.DefaultValue;
                    } else if (billMetaField.DefaultFormulaValue != null && !billMetaField.DefaultFormulaValue.isEmpty()) {
                        Object obj = billViewer.evaluateUIExp(billMetaField.DefaultFormulaValue);
                        if (obj instanceof String) {
                            imagePath = (String)obj;
                        }
                    }
                    if (imagePath == null || imagePath.isEmpty()) break;
                    try {
                        Image image = ImageLoader.loadImage(imagePath);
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
                    // The chart creator is made ready before the chart type is set.
                    gridEmbeddedChart.ensureCreator(billMetaUIChart.ChartType);
                    gridEmbeddedChart.setChartType(billMetaUIChart.ChartType);
                    IChartDataCube iChartDataCube = null;
                    switch (billMetaUIChart.BindingType) {
                        // Binding type 0 feeds the chart from this grid's model. Category, series
                        // and their bindings that start with '=' are evaluated first, without the
                        // '='.
                        case 0: {
                            GridBindingDataCube gridBindingDataCube = new GridBindingDataCube(billFormTableModel2, false);
                            iChartDataCube = gridBindingDataCube;
                            gridBindingDataCube.setTitle(billMetaUIChart.Title);
                            gridBindingDataCube.setCategoryLabel(billMetaUIChart.CategoryLabel);
                            gridBindingDataCube.setSeriesLabel(billMetaUIChart.SeriesLabel);
                            gridBindingDataCube.setSeriesInRow(billMetaUIChart.SeriesInRow);
                            String category = billMetaUIChart.Category;
                            String series = billMetaUIChart.Series;
                            String categoryBinding = billMetaUIChart.CategoryDataBinding;
                            String seriesBinding = billMetaUIChart.SeriesDataBinding;
                            if (category != null && category.startsWith("=")) {
                                category = billViewer.getUIExp().evaluateString(category.substring(1));
                            }
                            if (series != null && series.startsWith("=")) {
                                series = billViewer.getUIExp().evaluateString(series.substring(1));
                            }
                            if (categoryBinding != null && categoryBinding.startsWith("=")) {
                                categoryBinding = billViewer.getUIExp().evaluateString(categoryBinding.substring(1));
                            }
                            if (seriesBinding != null && seriesBinding.startsWith("=")) {
                                seriesBinding = billViewer.getUIExp().evaluateString(seriesBinding.substring(1));
                            }
                            gridBindingDataCube.initStatic(category, series, categoryBinding, seriesBinding, false, false);
                            break;
                        }
                        case 1: {
                            // Binding type 1 uses a DynamicChartDataCube with the viewer, names
                            // the chart after the embeddable key and tells the viewer a dynamic
                            // chart exists.
                            iChartDataCube = new DynamicChartDataCube(billViewer, billMetaUIChart);
                            gridEmbeddedChart.key = billMetaUIGridEmbeddable.Key;
                            billViewer.setExistDynamicChart(true);
                        }
                    }
                    // Any other binding type leaves the chart without a data cube, but the chart
                    // is still added to the grid below.
                    if (iChartDataCube == null) break;
                    String title = iChartDataCube.getTitle();
                    // A title that starts with '=' is evaluated and written back to the cube
                    // before the cube is attached and the chart refreshed.
                    if (title != null && title.startsWith("=")) {
                        title = billViewer.getUIExp().evaluateString(title.substring(1));
                    }
                    iChartDataCube.setTitle(title);
                    gridEmbeddedChart.dataCube = iChartDataCube;
                    gridEmbeddedChart.fireRefresh();
                }
            }
            if (null == iGridEmbeddable) continue;
            // Bounds come from the metadata as left, top, width and height.
            iGridEmbeddable.setBounds(new Rectangle(billMetaUIGridEmbeddable.Left, billMetaUIGridEmbeddable.Top, billMetaUIGridEmbeddable.Width, billMetaUIGridEmbeddable.Height));
            billFormGrid2.addEmbeddable(iGridEmbeddable);
        }
    }

    /**
     * Applies configGridType to the unit type the model currently holds for this column.
     */
    @Override
    public void configGridColumn(BillForm billForm, BillFormTableModel2 billFormTableModel2, int gridIndex, int columnIndex, int n3, BillMetaField billMetaField, IBillViewerArchiveContext iBillViewerArchiveContext) throws Throwable {
        this.configGridType(billForm, iBillViewerArchiveContext, billMetaField, billFormTableModel2.getColumnType(columnIndex));
    }

    /**
     * Model-level counterpart of configGridCellStyle. It writes alignment and the cell's two
     * colours to the column header fields and configures the column's internal type. It works out
     * the width by the same rule, finishes through applyGridColumnWidth and turns on auto values
     * for auto-sequenced fields.
     */
    @Override
    public void loadGridColumnProp(BillViewer billViewer, BillMetaLinkedTable billMetaLinkedTable, BillMetaUIGrid billMetaUIGrid, BillForm billForm, BillFormTableModel2 billFormTableModel2, int gridIndex, int columnIndex, int n3, BillMetaField billMetaField, IBillViewerArchiveContext iBillViewerArchiveContext) throws Throwable {
        int width = 100;
        if (billMetaField != null) {
            BillMetaUIGridCell billMetaUIGridCell = (BillMetaUIGridCell)billMetaField.ControlObj;
            billFormTableModel2.setColumnHAlignment(columnIndex, billMetaUIGridCell.Alignment);
            BillFormColumn2 billFormColumn2 = billFormTableModel2.getColumnByIndex(columnIndex);
            if (null != billMetaUIGridCell.Color && !billMetaUIGridCell.Color.isEmpty()) {
                String[] parts = StringUtil.split(billMetaUIGridCell.Color, ",");
                Color color = new Color(new BigInteger(parts[0], 16).intValue(), new BigInteger(parts[1], 16).intValue(), new BigInteger(parts[2], 16).intValue());
                billFormColumn2.headerBackColor = color;
            }
            if (null != billMetaUIGridCell.Background && !billMetaUIGridCell.Background.isEmpty()) {
                String[] parts = StringUtil.split(billMetaUIGridCell.Background, ",");
                Color color = new Color(new BigInteger(parts[0], 16).intValue(), new BigInteger(parts[1], 16).intValue(), new BigInteger(parts[2], 16).intValue());
                billFormColumn2.headerForeColor = color;
            }
            this.configGridType(billForm, iBillViewerArchiveContext, billMetaField, billFormColumn2.getInternalType());
            if (iBillViewerArchiveContext != null) {
                // Uses the same width rule as configGridCellStyle: below 1.0 is scaled by 100, so
                // 0.25 gives 25, and anything else is truncated. A null context keeps 100.
                double metaWidth = iBillViewerArchiveContext.getBigDecimal(billMetaUIGridCell.Width).doubleValue();
                width = metaWidth < 1.0 ? (int)(metaWidth * 100.0) : Double.valueOf(metaWidth).intValue();
            }
        }
        BillFormArchive.applyGridColumnWidth(billViewer, billForm, gridIndex, columnIndex, width);
        if (billMetaField != null && billMetaField.AutoSequence) {
            billFormTableModel2.setColumnAutoValue(columnIndex, true);
        }
    }

    @Override
    public boolean save(BillForm billForm) {
        return false;
    }
}
