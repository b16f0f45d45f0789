/*
 * Copies a bill layout in both directions between the metadata model (a BillMetaLinkedTable with
 * its fields, grids and panel tree) and a live BillForm in the designer. To load, buildPanel turns
 * the BillMetaUIPanel tree into split, tab and grid-layout panels, bindHeadFields places a
 * ControlUnit for each head field, and bindGrids builds one ControlGrid2 per meta grid, using
 * fillGridRows for its rows, merges and embedded charts. To save, saveFormToMeta rebuilds
 * PropItems, the system ID fields and MetaFields, then buildMetaPanel walks the panel tree back
 * into metadata and calls saveGridToMeta for each grid it meets. Grids are filed in gridsByIndex
 * under the gridIndex that bindGrids gave them, so MetaGrids is refilled in that order. The load
 * methods read linkedTable, so it must be set before they run; saveFormToMeta assigns it itself.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billdesign.bill.BillMetaDesignHelper;
import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.ElementContainer;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.common.EWrapperCellType;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormColumn2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormMergeInfo;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.GridEmbeddedChart;
import com.vellelia.myerp.billform.grid2.IGridEmbeddable;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.intf.IUnitChart;
import com.vellelia.myerp.billform.intf.IUnitDict;
import com.vellelia.myerp.billform.intf.IUnitLabel;
import com.vellelia.myerp.billform.intf.IUnitMultiColumnLabel;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.billform.panel.BillFormTabPanel;
import com.vellelia.myerp.billform.type.IUnitFactory;
import com.vellelia.myerp.billform.type.UnitFactory;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaDictionaryLayer;
import com.vellelia.myerp.billmeta.BillMetaDictionaryLayerCollection;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaSubtotal;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.BillMetaUIChart;
import com.vellelia.myerp.billmeta.BillMetaUICheckBox;
import com.vellelia.myerp.billmeta.BillMetaUICommon;
import com.vellelia.myerp.billmeta.BillMetaUIFont;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billmeta.BillMetaUIGridCollection;
import com.vellelia.myerp.billmeta.BillMetaUIGridDataRow;
import com.vellelia.myerp.billmeta.BillMetaUIGridEmbeddable;
import com.vellelia.myerp.billmeta.BillMetaUIGridExpandRow;
import com.vellelia.myerp.billmeta.BillMetaUIGridFixRow;
import com.vellelia.myerp.billmeta.BillMetaUIGridRow;
import com.vellelia.myerp.billmeta.BillMetaUIGridRows;
import com.vellelia.myerp.billmeta.BillMetaUIInnerLabel;
import com.vellelia.myerp.billmeta.BillMetaUILabel;
import com.vellelia.myerp.billmeta.BillMetaUIPanel;
import com.vellelia.myerp.billmeta.BillMetaUITab;
import com.vellelia.myerp.billmeta.BillMetaUITabs;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.IBillMetaUIElement;
import com.vellelia.myerp.billui.mod.ModBillFormFunction;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.ERowType;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;

import javax.swing.JTable;

/**
 * 保存和载入BillMetaData和BillFormMeta同步的类
 */
public final class BillFormMetaSync {
  /**
   * The table being loaded or saved. bindHeadFields, bindGrids, buildPanel and isQueryField all
   * read it, saveFormToMeta assigns it, and the constructor leaves it null.
   */
  BillMetaLinkedTable linkedTable = null;
  /**
   * Used only by buildPanel to load a panel's background image. Nothing in this class assigns it,
   * so a throw from loadImage, including one on a null resolver, ends in the Throwable catch
   * there.
   */
  IMetaResourceResolver resourceResolver = null;
  BillMetaData metaData = null;
  /**
   * Supplies the query, query-view and view linked tables that decide the IsQueryField and
   * IsViewField flags. It also supplies component 1, which saveFormToMeta reads as the dictionary
   * layer grid.
   */
  BillMetaContext metaContext = null;
  boolean modified = false;
  // 单选组键(小写) -> 单选组
  private TreeMap<String, RadioGroup> radioGroups = new TreeMap<>();
  // 表格序号 -> 表格元数据
  private HashMap<Integer, BillMetaUIGrid> gridsByIndex = new HashMap<>();

  /**
   * Only the context and the metadata are stored here; linkedTable and resourceResolver stay null
   * until something else sets them.
   */
  public BillFormMetaSync(BillMetaContext $parent, BillMetaData billMetaData) {
    this.metaContext = $parent;
    // 保存Meta数据
    this.metaData = billMetaData;
  }

  /**
   * Scans every table in the global design metadata and maps Key to Caption for the tables of the
   * given type. When two tables share a key, the later one overwrites the earlier. If no table
   * matches, the result is an empty map.
   */
  static HashMap getTableCaptions(EBillTableType tableType) {
    BillMetaData MetaData = BillDesignSetting.getMetaData();
    BillMetaTableCollection tables = MetaData.MetaTables;
    HashMap table_captions = new HashMap();
    int tableCount = MetaData.MetaTables.Count();
    BillMetaTable aTable = null;
    for (int i = 0; i < tableCount; i++) {
      aTable = tables.Item(i);
      if (aTable.TableType == tableType) {
        table_captions.put(aTable.Key, aTable.Caption);
      }
    }
    return table_captions;
  }


  /*
   * 根据面板元数据递归创建单据面板
   */
  IBillFormPanel buildPanel(BillForm billform, BillMetaUIPanel metaPanel,
                            PanelContainer panelContainer, boolean isRoot) {

    // The two son panels are used only for a non-leaf panel, and Tabs only for a leaf that is a
    // tab set.
    BillMetaUIPanel firstpnl = metaPanel.FirstSonPanel;
    BillMetaUIPanel secondpnl = metaPanel.SecondSonPanel;
    BillMetaUITabs tabpnl = metaPanel.Tabs;

    IBillFormPanel panel = null;
    String[] keys = null;
    IBillFormPanel[] panels = null;
    BillMetaUITab uitab = null;

    //添加控件
    if (metaPanel.isLeaf()) {
      // Each tab's caption is translated and used as its key in the tab set, and each tab's
      // content is built recursively. The BillMetaUITab is attached as the content's relation meta
      // object so that buildMetaPanel can read back the same tab object when saving.
      if (metaPanel.isTabs()) {
        int n = tabpnl.Count();
        keys = new String[n];
        panels = new IBillFormPanel[n];
        for (int i = 0; i < n; i++) {
          uitab = tabpnl.Item(i);
          String tabTitle = uitab.Caption;
          tabTitle = App.translate(tabTitle);
          keys[i] = tabTitle;
          panels[i] = buildPanel(billform, uitab.Panel, panelContainer, false);
          panels[i].panel().setRelationMetaObject(uitab);
        }
        // Keys and panels are passed in the same order as Tabs. A tab set gets no row and column
        // layout, unlike a plain leaf.
        panel = panelContainer.createSplitTabPanel(metaPanel.Key, keys, panels);
      } else {
        // isRoot marks the root, which reuses the container's main panel instead of creating a
        // wrapped one. Recursive calls always pass false.
        if (isRoot) {
          panel = panelContainer.getMainPanel();
          // The three embed settings are kept in the panel's dirty2, caption and description
          // fields. buildMetaPanel reads those same fields back, so both directions must keep this
          // mapping.
          BillFormPanel bp = (BillFormPanel) panel.panel();
          bp.dirty2 = metaPanel.EmbedConfig;
          bp.caption = metaPanel.EmbedMetaKey;
          bp.description = metaPanel.EmbedPanelKey;
        } else {
          BillFormPanel bp = panelContainer.createPanel(metaPanel.Key);
          bp.dirty2 = metaPanel.EmbedConfig;
          bp.caption = metaPanel.EmbedMetaKey;
          bp.description = metaPanel.EmbedPanelKey;
          // A non-root leaf is wrapped in a scrollable panel, while the root reuses the
          // container's main panel as it is.
          panel = new ScrollableBillFormPanel(bp);
        }
        // 初始化布局的行高和行宽
        int cols = metaPanel.Cols;
        int rows = metaPanel.Rows;
        // A missing entry defaults to weight 1 and a negative entry is made positive. Example:
        // Cols=3 and ColWidth=[0.5, -2] give colLayout [0.5, 2.0, 1.0]; extra entries beyond Cols
        // are ignored.
        double[] colLayout = new double[cols];
        double[] rowLayout = new double[rows];
        for (int i = 0; i < cols; i++) {
          float width = 1f;
          if (i < metaPanel.ColWidth.size()) {
            width = metaPanel.ColWidth.get(i);
          }
          colLayout[i] = Math.abs(width);
        }
        for (int i = 0; i < rows; i++) {
          float height = 1f;
          if (i < metaPanel.RowHeight.size()) {
            height = metaPanel.RowHeight.get(i);
          }
          rowLayout[i] = Math.abs(height);
        }
        // Rows come first in this call, then columns.
        panel.setLayoutInfo(rowLayout, colLayout);
      }
    } else {
      // 添加2个子控件
      IBillFormPanel p1 = buildPanel(billform, firstpnl, panelContainer, false);
      // Both children are built depth-first before the parent panel exists, so a non-leaf panel
      // needs both FirstSonPanel and SecondSonPanel set.
      IBillFormPanel p2 = buildPanel(billform, secondpnl, panelContainer, false);

      if (isRoot) {
        panel = panelContainer.getMainPanel();
      } else {
        BillFormPanel bp = panelContainer.createPanel(metaPanel.Key);
        panel = new ScrollableBillFormPanel(bp);
      }

      // 1为纵向分割，0为横向分割
      if (metaPanel.Vert) {
        // Vert=true maps to orientation 1; buildMetaPanel maps orientation 1 back to Vert=true.
        panel.split(1, p1, p2);
      } else {
        panel.split(0, p1, p2);
      }

      panel.setResizable(true);
      // The lock flags and sizes come from the son panels' WidthLock and Width. buildMetaPanel
      // writes firstSplitSize, secondSplitSize and the fixed-size flags back into those same son
      // fields.
      panel.setSplitSize(firstpnl.WidthLock, secondpnl.WidthLock,
                         firstpnl.Width, secondpnl.Width);

      BillFormPanel bp = (BillFormPanel) panel.panel();

      // Divider visibility is applied only when the split really took place.
      if (panel.isSplitted()) {
        bp.setSplitVisible(metaPanel.SplitVisible);
      }

      // Only the root of a multi-bill table takes its preferred size from the pop size. On save,
      // buildMetaPanel keeps the preferred size only for a split panel named main_container.
      if (isRoot && linkedTable.TableType == EBillTableType.ebttMultiBill) {
        bp.onPreferredSizeChanged(metaPanel.getPopSize());
      }
    }

    String backImage = metaPanel.BackPicture;

    // A null or blank picture name leaves the panel without an image. A load failure is printed
    // and the panel keeps no image, so building carries on.
    if (!StringUtil.isBlankOrNull(backImage)) {
      try {
        panel.setBackgroundImage(resourceResolver.loadImage(backImage), backImage);
      } catch (Throwable thx) {
          thx.printStackTrace();
      }
    }

    // VisibleWhen is set on every panel built here, whether it is a leaf, a split or a tab set.
    panel.setVisibleWhen(metaPanel.VisibleWhen);
    if (!StringUtil.isBlankOrNull(metaPanel.Title)) {
      // PaneStyle fields carry the title settings under other names: fontSize holds TitleHeight,
      // fontName holds TitleBackColor, colorName holds TitleForeColor, alignment holds
      // TitleBorderThickness, prefix holds TitleBorderColor and suffix holds TitlePadding.
      // buildMetaPanel reverses this same mapping, so a change on one side needs the same change
      // on the other.
      PaneStyle paneStyle = new PaneStyle();
      paneStyle.text = metaPanel.Title;
      paneStyle.fontSize = metaPanel.TitleHeight;
      paneStyle.fontName = metaPanel.TitleBackColor;
      paneStyle.colorName = metaPanel.TitleForeColor;
      paneStyle.alignment = metaPanel.TitleBorderThickness;
      paneStyle.prefix = metaPanel.TitleBorderColor;
      paneStyle.suffix = metaPanel.TitlePadding;
      paneStyle.font = metaPanel.TitleFont == null ? null : metaPanel.TitleFont.getFont();
      panel.setTitleBar(paneStyle);
    }

    return panel;
  }


  /*
   * 创建表头字段控件并加入所在面板
   */
  void bindHeadFields(BillForm form) {

    PanelContainer paneContainer = form.getPanelContainer();
    ElementContainer elemContainer = form.getElementContainer();
    IBillFormPanel pnl = null;
    IUnitFactory factory = UnitFactory.getInstance();

    // 加入表头字段
    for (BillMetaField field : linkedTable.MetaFields.values()) {
      // Only fields with a control object that reports itself as a head control are placed here;
      // grid cells are handled by bindGrids.
      IBillMetaUIElement uiControl = field.ControlObj;

      if (uiControl != null && uiControl.isHeadControl()) {
        field.IsQueryField = this.isQueryField(field.Key);
        field.IsViewField = this.isViewField(field.Key);
        // A null panel key is looked up as an empty key. A field whose panel cannot be found is
        // skipped, so it gets no control at all.
        String panelKey = uiControl.getPanelKey();
        if (panelKey == null) {
          panelKey = "";
        }

        pnl = paneContainer.getPanel(panelKey);
        if (pnl == null) {
          continue;
        }

        String fieldKey = field.Key;
        EControlType editType = field.ControlType;

        // 设置了单选组的复选框
        boolean inRadioGroup = false;
        String radioGroupKey = null;
        // Only a checkbox with a non-empty RadioGroupKey counts as a radio member, and that fact
        // is passed into the unit type.
        if (field.ControlType == EControlType.etCHECKBOX && field.ControlObj != null) {
          BillMetaUICheckBox checkBox = (BillMetaUICheckBox) field.ControlObj;
          if (checkBox.RadioGroupKey != null && !checkBox.RadioGroupKey.isEmpty()) {
            inRadioGroup = true;
            radioGroupKey = checkBox.RadioGroupKey;
          }
        }

        IUnitType atype = factory.newUnitType(editType, field.FieldType, false, inRadioGroup, true, true, false);
        ControlUnit control = new HostedControlUnit(fieldKey, atype, form.getInternalBillFormListener(), false);
        if (radioGroupKey != null) {
          // Group keys are lowercased, so "Pay" and "pay" share one RadioGroup. The first member
          // creates the group, and members are added in MetaFields iteration order.
          RadioGroup group = radioGroups.get(radioGroupKey.toLowerCase());
          if (group == null) {
            group = new RadioGroup(this);
            radioGroups.put(radioGroupKey.toLowerCase(), group);
          }
          group.members.add((HostedControlUnit) control);
        }

        // Positions are clamped to the panel. A left at or past the column count moves to the last
        // column, a top greater than the row count becomes the last row, and a zero or oversized
        // span becomes 1. Example: with 4 columns, left=6 and width=5 give left=3 and width=1.
        int left = field.ControlObj.left();
        int top = field.ControlObj.top();
        int sizeX = field.ControlObj.width();
        int sizeY = field.ControlObj.height();

        if (left >= pnl.getColumnCount()) {
          left = pnl.getColumnCount() - 1;
        }
        if (top > pnl.getRowCount()) {
          top = pnl.getRowCount() - 1;
        }
        if (sizeX == 0 || sizeX > pnl.getColumnCount()) {//处理删除列
          sizeX = 1;
        }
        if (sizeY == 0 || sizeY > pnl.getRowCount()) {//处理删除行
          sizeY = 1;
        }
        // addControl takes top, left, row span and then column span.
        pnl.addControl(top, left, sizeY, sizeX, control);
        // A null caption leaves the control's default captions untouched.
        if(field.Caption != null){
          control.setInitCaption(field.Caption);
          control.setFieldCaption(field.Caption);
          control.setCaption(field.Caption);
        }
        // An inner label is created only when the field has inner-label metadata with a non-empty
        // PanelKey. It is added to the same panel as its field, at its own clamped position.
        BillMetaUIInnerLabel uiInnerLabel = ModBillFormFunction.getMetaUIInnerLabel(field);
        //encapsulation control for innerlabel
        if (uiInnerLabel != null && uiInnerLabel.PanelKey != null && !uiInnerLabel.PanelKey.isEmpty()) {
          atype = (LabelUnitType) factory.newUnitType(EControlType.etLABEL, EBillFieldType.ebftVarchar, false, false, true, true, null);
          // The label is marked as a buddy control, so saveFormToMeta and buildMetaPanel do not
          // save it on its own; they save it through its major control.
          ControlUnit innerLabel = new HostedControlUnit(fieldKey + "_InnerLabel", atype, form.getInternalBillFormListener(), false);
          innerLabel.setBuddyControl(true);
          innerLabel.setCaption(field.Caption);
          int labelleft = uiInnerLabel.left;
          int labeltop = uiInnerLabel.top;
          int labelsizeX = uiInnerLabel.width;
          int labelsizeY = uiInnerLabel.height;

          // The same clamping rules as for the field control apply here.
          if (labelleft >= pnl.getColumnCount()) {
            labelleft = pnl.getColumnCount() - 1;
          }
          if (labeltop > pnl.getRowCount()) {
            labeltop = pnl.getRowCount() - 1;
          }
          if (labelsizeX == 0 || labelsizeX > pnl.getColumnCount()) {//处理删除列
            labelsizeX = 1;
          }
          if (labelsizeY == 0 || labelsizeY > pnl.getRowCount()) {//处理删除行
            labelsizeY = 1;
          }
          if(field.Caption != null){
            innerLabel.setInitCaption(field.Caption);
          }
          // The link is two-way. On save, buildMetaPanel reaches the label through getInnerLabel
          // and writes its position into the BillMetaUIInnerLabel held as the label's relation
          // meta field.
          control.setInnerLabel(innerLabel);
          innerLabel.setMajorControl(control);
          innerLabel.setRelationMetaField(uiInnerLabel);
          //处理innerlabel的样式
          String fgColor = uiInnerLabel.color;
          String bgColor = uiInnerLabel.background;
          // A malformed color string makes parseColor return null, and that null is still passed
          // to the setter.
          if (fgColor != null && !fgColor.isEmpty()) {
            innerLabel.setForeColor(parseColor(fgColor));
          }

          if (bgColor != null && !bgColor.isEmpty()) {
            innerLabel.setBackColor(parseColor(bgColor));
          }
          if(uiInnerLabel.UIFont != null){
            innerLabel.setFont(uiInnerLabel.UIFont.getFont());
          }
          //未设置时左上对齐
          innerLabel.setEnumVerticalAlignment(uiInnerLabel.valignment != null
                  ? uiInnerLabel.valignment : EnumAlignment.eaLEFTORTOP);
          innerLabel.setEnumHorizontalAlignment(uiInnerLabel.alignment != null
                  ? uiInnerLabel.alignment : EnumAlignment.eaLEFTORTOP);

          pnl.addControl(labeltop, labelleft, labelsizeY, labelsizeX, innerLabel);
        }

        IUnitType controlType = control.getType();

        // The switch works on the unit type's numeric value. Value 27 copies chart settings from
        // the BillMetaUIChart and calls flushSetting to apply them. Value 7 handles labels, and
        // any other value keeps the type as the factory made it.
        switch (controlType.getTypeEnumValue()) {
          case 27: // 图表
            BillMetaUIChart uichart = (BillMetaUIChart) field.ControlObj;
            IUnitChart unitchart = (IUnitChart) controlType;
            unitchart.setChartType(uichart.ChartType);
            unitchart.setChartTitle(uichart.Title);
            unitchart.setSeriesLabel(uichart.SeriesLabel);
            unitchart.setCategoryLabel(uichart.CategoryLabel);
            control.flushSetting();
            break;
          case 7: // 标签
            BillMetaUILabel label = (BillMetaUILabel) field.ControlObj;

            IUnitLabel labelType = (IUnitLabel) controlType;
            // Only label style 1 is pushed to the unit type; any other LabelStyle keeps the
            // factory default.
            if (label.LabelStyle == 1) {
              labelType.setLabelStyle(1);
            }
          default:
            break;
        }

        // A null alignment leaves the control's default alignment.
        EnumAlignment epos = field.ControlObj.getHAlignment();
        if (epos != null) {
          control.setEnumHorizontalAlignment(epos);
        }
        // The font is applied only when both the UI font and the Font it resolves to are non-null.
        BillMetaUIFont uiFont = field.getUIFont();
        if (uiFont != null) {
          Font font = uiFont.getFont();
          if (font != null) {
            control.setFont(font);
          }
        }
        // Empty or null color strings are skipped. Other strings go through parseColor, so
        // "ff,0,0" sets red.
        BillMetaUICommon uiCommon = field.getUICommon();
        if (uiCommon != null) {
          String fgColor = uiCommon.color;
          String bgColor = uiCommon.backGround;

          if (fgColor != null && !fgColor.isEmpty()) {
            control.setForeColor(parseColor(fgColor));
          }

          if (bgColor != null && !bgColor.isEmpty()) {
            control.setBackColor(parseColor(bgColor));
          }
        }
        field.IsQueryField = this.isQueryField(field.Key);
        field.IsViewField = this.isViewField(field.Key);
        //控件引用的是深克隆
        BillMetaField actualField = (BillMetaField) field.deepClone();
        actualField.IsQueryField = field.IsQueryField;
        actualField.IsViewField = field.IsViewField;
        control.setRelationMetaField(actualField);
      }
    }


  }

  /**
   * Expects at least three comma-separated hexadecimal components, and extra parts are ignored.
   * Example: "ff,80,0" gives Color(255,128,0). Fewer than three parts, non-hex text, or a
   * component outside 0-255 (which the Color constructor rejects) all end in the catch and return
   * null.
   */
  private static Color parseColor(String colorStr) {
    String[] splits = colorStr.split(",");
    Color color = null;
    try{
      color = new Color(new BigInteger(splits[0], 16).intValue(), new BigInteger(splits[1], 16).intValue(), new BigInteger(splits[2], 16).intValue());
    }catch (Exception exx){
      // 格式不对时返回null
    }

    return color;
  }

  private boolean isQueryField(String fieldKey) {

    boolean queryOnly = false;
    // The table counts as query-only when it has tables and the prop item at index 1 is not marked
    // ForUpdateDB.
    int tablecount = this.linkedTable.GetTableCount();
    if (tablecount > 0) {
      queryOnly = !this.linkedTable.getTablePropItem(1).ForUpdateDB;
    }

    // The query linked table is used by default. An updatable ebttBill table uses the query-view
    // linked table instead.
    BillMetaLinkedTable linkTable = metaContext.getQueryMetaLinkedTable();
    if (!(queryOnly) && (linkedTable.TableType == EBillTableType.ebttBill)) {
      linkTable = metaContext.getQueryViewMetaLinkedTable();
    }

    if (linkTable != null) {
      BillMetaFieldCollection fields = linkTable.MetaFields;
      // Query fields are matched with an "@One" suffix, so key "Amount" is looked up as
      // "Amount@One". A missing linked table gives false.
      return fields.exists(fieldKey + "@One");
    } else {
      return false;
    }
  }

  /**
   * Unlike isQueryField, the key is matched exactly, with no suffix; a missing view linked table
   * gives false.
   */
  private boolean isViewField(String fieldKey) {

    BillMetaLinkedTable linkTable = metaContext.getViewMetaLinkedTable();
    if (linkTable != null) {
      BillMetaFieldCollection fields = linkTable.MetaFields;
      return fields.exists(fieldKey);
    } else {
      return false;
    }
  }

  /*
   * 分析每个ControlGrid2并且加入单据中
   *
   */
  boolean bindGrids(BillForm billform) {

    ElementContainer elemContainer = billform.getElementContainer();
    BillMetaUIGridCollection grids = this.linkedTable.MetaGrids;
    int size = grids.Count();

    // Each meta grid, in MetaGrids order, becomes a grid control in its panel. A grid whose panel
    // cannot be found is skipped but still uses up its i, so keys can have gaps while gridIndex
    // stays dense. Example: if grid 1 of 0..2 is skipped, the keys are grid0 and grid2 and the
    // gridIndex values are 0 and 1.
    if (size > 0) {
      PanelContainer paneContainer = billform.getPanelContainer();
      BillMetaUIGrid uiGrid = null;
      BillMetaField field = null;
      int gridIndex = 0;
      for (int i = 0; i < size; i++) {
        uiGrid = grids.Item(i);
        String panelKey = uiGrid.PanelKey;
        if (panelKey == null) {
          panelKey = "";
        }
        IBillFormPanel pnl = paneContainer.getPanel(panelKey);
        if (pnl == null) {
          continue;
        }

        ControlGrid2 grid = new NAControlGrid2(billform, billform.getElementContainer(), billform.getInternalBillFormListener(), null);
        // gridIndex counts the grids placed so far and the key "grid"+i follows the order in
        // MetaGrids. saveGridToMeta files grids by gridIndex.
        grid.gridIndex = gridIndex++;
        grid.lite = true;
        grid.lite = false;
        // The call takes Top, Left, Height and Width, so rows come before columns.
        pnl.addControl(uiGrid.Top, uiGrid.Left, uiGrid.Height, uiGrid.Width, grid);
        BillFormGrid2 formGrid = grid.getGrid();
        formGrid.setShowTitle(true);
        formGrid.setKey("grid" + i);
        formGrid.setSpreadInfo(true, true);
        BillFormTableModel2 repModel = formGrid.getModel();
        // The model is read-only in the designer.
        repModel.setEditable(false);
        ArrayList gridFlds = null;
        int treeColIndex = -1;

        // Grid actions are passed on to the form through this forwarder.
        formGrid.addGridActionListener(new GridActionForwarder(billform, grid));

        // Column fields come from the data row when one exists.
        if (uiGrid.getMetaDataRow() != null) {
          gridFlds = uiGrid.getMetaDataRow().getColFields();
        }
        if (gridFlds == null) {
          gridFlds = new ArrayList();
        }
        BillGridHelper2 helper = BillGridHelper2.getInstance(grid);
        helper.initGrid();
        formGrid.setFixedRowHeadEnabled(false);
        //数据行没有列时取第一个有列的固定行的列
        if (gridFlds.isEmpty()) {
          // Rows are scanned in rows.values() order, and a fixed row whose field list is null or
          // empty does not stop the search. If no fixed row has fields, no columns are inserted
          // below.
          Iterator<BillMetaUIGridRow> rows = uiGrid.rows.values().iterator();
          BillMetaUIGridRow row = null;
          while (rows.hasNext()) {
            row = rows.next();
            if (!row.isFixedRow()) {
              continue;
            }
            gridFlds = row.getColFields();
            if (gridFlds != null && !gridFlds.isEmpty()) {
              break;
            }
          }
        }

        if (gridFlds != null && !gridFlds.isEmpty()) {
          // Column change events are off while the columns are appended and are turned back on
          // after the loop.
          repModel.setFireColumnChangeEvent(false);
          for (Object gridFld : gridFlds) {
            field = (BillMetaField) gridFld;
            int colIndex;
            // A null entry in the field list becomes an empty label column with no key or
            // metadata. This keeps the model's column positions aligned with the list.
            if (field != null) {
              EGridColType gridColType = ((BillMetaUIGridCell) field.ControlObj).CellType;
              EControlType controlType = EGridColType
                      .getEControlTypeFromEGridColType(gridColType);
              repModel.insertColumn(-1, new BillFormColInfo(field.Key, field.Caption, controlType, field.FieldType, field));
              // insertColumn(-1, ...) appends, so the new column is the last one. Elsewhere, loops
              // over columns start at 1.
              colIndex = repModel.getColumnCount() - 1;
              BillFormColumn2 columnModel = repModel.getColumnByIndex(colIndex);

              //set the flag of TreeColumn for dic
              if (panelKey.equalsIgnoreCase("dic") || uiGrid.GridTreeField == field){
                // Every column of a grid on a panel keyed "dic" (ignoring case) is flagged as a
                // tree column, and so is the GridTreeField column in any grid. Dictionary-typed
                // tree columns also render an icon.
                columnModel.setIsTreeColumn(true);
                if(columnModel.getInternalType() instanceof  IUnitDict){
                  ((IUnitDict)columnModel.getInternalType()).setRenderHasIcon(true);
                }
              }

              // 注册字段
              billform.registerFieldName(field.Key);

              // 获得列的属性
              field.IsQueryField = this.isQueryField(field.Key);
              field.IsViewField = this.isViewField(field.Key);

              // A DB location of 0 means the field maps to no table, so its column name is
              // cleared.
              if (field.getDBLocation() == 0) {
                field.DBColumnName = "";
              }
              IUnitType unit = repModel.getColumnType(colIndex);
              int type = unit.getTypeEnumValue();

              if(field.equals(uiGrid.GridTreeField)){
                // treeColIndex is the position inside gridFlds, where null entries also count.
                treeColIndex = gridFlds.indexOf(field);
              }

            } else {
              EGridColType gridColType = EGridColType.eGCT_LABEL;
              EControlType controlType = EGridColType.getEControlTypeFromEGridColType(gridColType);
              repModel.insertColumn(-1, new BillFormColInfo("", "", controlType, null, null));
              colIndex = repModel.getColumnCount() - 1;
            }
            // Captions are refreshed for empty columns as well as for field columns.
            helper.refreshColumnCaption(colIndex);
          }
          repModel.setFireColumnChangeEvent(true);

          // 更新ROW_LAYOUT
          String rowLayout = uiGrid.RowLayout;
          // A non-empty RowLayout string is parsed into the model's ROW_LAYOUT. calcRowLayout then
          // runs whenever columns were added, with or without a layout string.
          if (rowLayout != null && !rowLayout.isEmpty()) {
            RowLayoutParser rlp = RowLayoutParser.instance;
            repModel.ROW_LAYOUT = rlp.parseLayout(rowLayout, repModel);
          }
          repModel.calcRowLayout();
        }
        // 下面对行进行处理：
        fillGridRows(billform, formGrid, uiGrid);

        // 添加图表
        addEmbeddedCharts(formGrid, uiGrid);
        // The tree column is the list position plus one, because model columns start at 1.
        // Example: a tree field third in the list gives setTreeColumn(3).
        if(uiGrid.GridTreeField != null && treeColIndex != -1){
          formGrid.setTreeColumn(treeColIndex+1,false);
          formGrid.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        }
        //控件引用的是不含行的深克隆
        BillMetaUIGrid copyUIGrid = (BillMetaUIGrid) uiGrid.deepClone();
        copyUIGrid.rows.Clear();
        copyUIGrid.rows.MergeFieldKeys = "";
        grid.setRelationMetaField(copyUIGrid);
      }
    }

    return false;
  }

  private void addEmbeddedCharts(BillFormGrid2 grid, BillMetaUIGrid uiGrid) {
    BillMetaUIGridEmbeddable gridChart;
    GridEmbeddedChart chartImpl;
    for (Iterator it = uiGrid.MetaUIGridEmbeddables.iterator(); it.hasNext(); ) {
      gridChart = (BillMetaUIGridEmbeddable) it.next();
      // Only chart embeddables are created; any other control type is ignored here.
      switch (gridChart.ControlType.get()) {
        case EControlType.etConstCHART: // 图表
          BillMetaField chartField = gridChart.Field;
          BillMetaUIChart chart = (BillMetaUIChart) (chartField.ControlObj);
          chartImpl = new GridEmbeddedChart(grid.getInnerGrid());
          chartImpl.ensureCreator(chart.ChartType);
          chartImpl.setChartType(chart.ChartType);
          SampleChartData cube = new SampleChartData();
          // The tag holds the meta embeddable, so saveGridEmbeddables can write the chart's
          // current bounds back into that same object.
          chartImpl.tag = gridChart;
          chartImpl.dataCube = cube;
          chartImpl.getDataCube().setTitle(chart.Title);
          chartImpl.getDataCube().setSeriesLabel(chart.SeriesLabel);
          chartImpl.getDataCube().setCategoryLabel(chart.CategoryLabel);
          // The refresh follows the title and label setup on the data cube.
          chartImpl.fireRefresh();
          // The meta Left, Top, Width and Height map to the rectangle's x, y, width and height.
          chartImpl.setBounds(new Rectangle(gridChart.Left, gridChart.Top, gridChart.Width, gridChart.Height));
          grid.addEmbeddable(chartImpl);
          break;
        default:
          break;
      }
    }
  }

  private void fillGridRows(BillForm billForm, BillFormGrid2 grid, BillMetaUIGrid uiGrid) {
    Iterator<BillMetaUIGridRow> rows;
    BillMetaUIGridRow row;
    BillMetaUIGridFixRow fixRow;
    ArrayList gridFlds;
    BillFormTableModel2 repModel = grid.getModel();
    //set the fix rows
    rows = uiGrid.rows.values().iterator();
    // Rows are added in three stages: first the fixed rows with a positive row index and the
    // GroupUp subtotals, then one data or expand row, then the fixed rows with a negative index
    // and the other subtotals. A fixed row whose index is 0 is added in neither pass.
    while (rows.hasNext()) {
      row = rows.next();
      if (row.isFixedRow()) {
        fixRow = (BillMetaUIGridFixRow) row;
        if(fixRow.getRowIndex() > 0){
          addFixRow(billForm, grid, repModel, fixRow);
        }
      } else if (row.isSubTotalRow()) {
        BillMetaSubtotal subtotalRow = (BillMetaSubtotal) row;
        if (subtotalRow.GroupUp) {
          addSubtotalRow(billForm, grid, repModel, subtotalRow);
        }
      }
    }
    gridFlds = null;
    if (uiGrid.getMetaDataRow() != null) {
      gridFlds = uiGrid.getMetaDataRow().getColFields();
    }

    BillMetaField columnMetaData = null;
    BillMetaUIGridCell uiGridCell = null;
    // A data row is appended when the data row has fields, or when a report table's grid received
    // no field columns (column count 1).
    if ((gridFlds != null && !gridFlds.isEmpty()) || (repModel.getColumnCount() == 1 && linkedTable.TableType == EBillTableType.ebttReport)) {
      int rowIndex = repModel.insertRow(-1, true);
      // With no expand row, the row becomes a data row; otherwise it becomes an expand row styled
      // from the expand row's metadata.
      if (uiGrid.getExpandRow() == null) {
        BillGridHelper2.getInstanceForModel(repModel).setRowType(rowIndex, ERowType.etDATAROW, null);
        RowDefinition rowDef = BillGridHelper2.getInstanceForModel(repModel).getRowInfo(rowIndex);

        String sRowHeight = null;
        String backColor = uiGrid.RowBackColor;
        // RowDefinition fields are reused as storage: caption holds the back color text,
        // expression holds the fore color text and key holds the row height text. Blank values and
        // formulas apply no static color, but the raw string is still kept, so saveGridToMeta
        // writes back exactly what was loaded.
        if (StringUtil.isBlankOrStrNull(backColor) || BillNormal.IsFormula(backColor)) {
          repModel.setRowBackColor(rowIndex,null);
        } else {
          repModel.setRowBackColor(rowIndex,
                  BillMetaDesignHelper.parseColor(backColor));
        }
        rowDef.caption = backColor;
        String foreColor = uiGrid.RowForeColor;
        if (StringUtil.isBlankOrStrNull(foreColor) || BillNormal.IsFormula(foreColor)) {
          repModel.setRowForeColor(rowIndex, null);
        } else {
          repModel.setRowForeColor(rowIndex, BillMetaDesignHelper.parseColor(foreColor));
        }
        rowDef.expression = foreColor;
        if(uiGrid.getMetaDataRow() != null){
          sRowHeight = uiGrid.getMetaDataRow().RowHeight;
        }
        rowDef.key = sRowHeight;

        // A height is applied only when it is numeric and not negative, so "24" sets 24.
        // Non-numeric text leaves the default height, while rowDef.key keeps the text either way.
        if (StringUtil.isNumeric(sRowHeight)) {
          int h = Integer.parseInt(sRowHeight);
          if (h >= 0) {
            repModel.setDefRowHeight(rowIndex,h);
          }
        }
      } else {
        // An expand row gets only a back color and a height; its fore color is neither applied nor
        // stored in rowDef.expression.
        BillGridHelper2.getInstanceForModel(repModel).setRowType(rowIndex, ERowType.etEXTENDROW, null);
        BillMetaUIGridExpandRow gridRow = uiGrid.getExpandRow();
        RowDefinition rowDef = BillGridHelper2.getInstanceForModel(repModel).getRowInfo(rowIndex);

        // 设置背景色和行高
        String backColor = gridRow.BackColor;
        if (StringUtil.isBlankOrStrNull(backColor) || BillNormal.IsFormula(backColor)) {
          repModel.setRowBackColor(rowIndex, null);
        } else {
          repModel.setRowBackColor(rowIndex, BillMetaDesignHelper.parseColor(backColor));
        }
        rowDef.caption = backColor;
        String sRowHeight = gridRow.RowHeight;
        rowDef.key = sRowHeight;
        if (StringUtil.isNumeric(sRowHeight)) {
          int h = Integer.parseInt(sRowHeight);
          if (h >= 0) {
            repModel.setDefRowHeight(rowIndex,h);
          }
        }

      }

      // 设置数据行每列的类型、样式和元数据
      for (int i = 1; i < repModel.getColumnCount(); i++) {
        // Each column from 1 on takes the column's type for the new row. Columns with metadata
        // also get a width (when the Width text is numeric), cell style and caption. Extended data
        // is stored even when it is null, and saveFormToMeta skips cells whose metadata is null.
        repModel.setCellInternalType(rowIndex, i, repModel.getColumnType(i));
        columnMetaData = (BillMetaField) repModel.getColumnMetaData(i);
        if (columnMetaData != null) {
          uiGridCell = (BillMetaUIGridCell) columnMetaData.ControlObj;
          if (StringUtil.isNumeric(uiGridCell.Width)) {
            repModel.setColumnWidth(i, VariantConvertor.toInt(uiGridCell.Width));
          }

          applyCellStyle(grid, rowIndex, i, columnMetaData);

          repModel.setCaptionAt(columnMetaData.Caption, rowIndex, i);
        }
        repModel.setExtendedData(columnMetaData, rowIndex, i);
      }
    }
    //set the fix rows
    rows = uiGrid.rows.values().iterator();
    while (rows.hasNext()) {
      row = rows.next();
      if (row.isFixedRow()) {
        fixRow = (BillMetaUIGridFixRow) row;
        if(fixRow.getRowIndex() < 0){
          addFixRow(billForm, grid, repModel, fixRow);
        }
      } else if (row.isSubTotalRow()) {
        BillMetaSubtotal subtotalRow = (BillMetaSubtotal) row;
        if (!subtotalRow.GroupUp) {
          addSubtotalRow(billForm, grid, repModel, subtotalRow);
        }
      }
    }
    // 单元格合并
    if (uiGrid.rows.MergeFieldKeys.length() > 0) {
      // Entries follow the "scol:srow:ecol:erow" form that saveGridMerges writes. Columns are
      // shifted by one because model columns start at 1, and a negative row counts back from the
      // grid's row count. Example: with 6 rows, "0:-1:1:-1" merges row 5, columns 1 to 2. An entry
      // without four integers throws out of this method.
      int rowBase = grid.getRowCount();
      String[] fieldKeys = uiGrid.rows.MergeFieldKeys.split(";");
      String[] idx = null;
      int scol = 0;
      int srow = 0;
      int ecol = 0;
      int erow = 0;
      for (int i = 0; i < fieldKeys.length; i++) {
        idx = fieldKeys[i].split(":");
        scol = Integer.parseInt(idx[0]);
        srow = Integer.parseInt(idx[1]);
        ecol = Integer.parseInt(idx[2]);
        erow = Integer.parseInt(idx[3]);
        srow = srow < 0 ? rowBase + srow : srow;
        erow = erow < 0 ? rowBase + erow : erow;

        grid.mergeCell2(srow + 1 - 1, scol + 1, erow + 1 - 1, ecol + 1);
      }
    }
  }

  /**
   * When the UI font resolves to no Font, a default derived from the grid's font is used. Colors
   * go through parseColor, so a malformed color string sets null. The field's ControlObj must be a
   * BillMetaUIGridCell.
   */
  private void applyCellStyle(BillFormGrid2 grid, int rowIndex, int columnIndex, BillMetaField columnMetaData) {
    BillMetaUIFont uiFont = columnMetaData.getUIFont();
    if (uiFont != null) {
      Font font = uiFont.getFont();
      if (font == null) {
        font = uiFont.getDefaultFont(grid.getFont());
      }
      if (font != null) {
        grid.setCellFont(rowIndex, columnIndex, font);
      }

    }
    BillMetaUIGridCell uiGridCell = (BillMetaUIGridCell) columnMetaData.ControlObj;
    if (uiGridCell.Color != null && !uiGridCell.Color.isEmpty()) {
      Color color = parseColor(uiGridCell.Color);
      grid.setCellForeColor(rowIndex, columnIndex, color);
    }

    if (uiGridCell.Background != null && !uiGridCell.Background.isEmpty()) {
      Color color = parseColor(uiGridCell.Background);
      grid.setCellBackColor(rowIndex, columnIndex, color);
    }
  }

  private int addRowCells(BillForm billForm,
                          BillFormGrid2 grid2, BillFormTableModel2 repModel,
                          ArrayList gridFlds, ERowType rowType, String groupFields) {
    // Appends one row of the given type. groupFields is passed only by subtotal rows.
    int rIdx = repModel.insertRow(-1, true);
    BillGridHelper2.getInstanceForModel(repModel).setRowType(rIdx, rowType, groupFields);

    // A null field list still appends the row but sets no cells in it.
    int colCount = (gridFlds == null) ? 0 : gridFlds.size();
    BillMetaField field = null;
    BillMetaUIGridCell uiGridCell = null;

    EGridColType gridColType;
    EControlType controlType;

    IUnitFactory factory = UnitFactory.getInstance();

    // List entry i maps to model column i+1. A field without cell metadata leaves its cell as the
    // row insert made it.
    for (int i = 0; i < colCount; i++) {
      field = (BillMetaField) gridFlds.get(i);
      int colIdx = i + 1;
      IUnitType cellType = null;
      if (field != null) {
        uiGridCell = (BillMetaUIGridCell) field.ControlObj;
        if (uiGridCell != null) {
          controlType = EGridColType.getEControlTypeFromEGridColType(uiGridCell.CellType);

          cellType = factory.newUnitType2(controlType, true, false);

          EnumAlignment epos = uiGridCell.getHAlignment();

          cellType.setEnumHorizontalAlignment(epos);
          grid2.setCellType(rIdx, colIdx, cellType);

          // A multi-column label also takes its column angles from the cell metadata.
          if (controlType == EControlType.etMULTICOLUMNLABEL) {
            IUnitMultiColumnLabel label = (IUnitMultiColumnLabel) cellType;

            label.setColumnAngles(uiGridCell.ColumnAngles);
          }
          applyCellStyle(grid2, rIdx, colIdx, field);

          // 设置cell在runtime:editable=false
          grid2.setCellEnabled(rIdx, colIdx, false);

          String capt = null;

          // A non-empty DefaultValue takes the place of the caption; for example, DefaultValue
          // "Total" is shown instead of caption "Amount".
          if (field.DefaultValue != null && !field.DefaultValue.isEmpty()) {
            capt = field.DefaultValue;
          } else {
            capt = field.Caption;
          }

          repModel.setCaptionAt(capt, rIdx, colIdx);

          // 注册字段
          billForm.registerFieldName(field.Key);
          // 获得列的属性
          field.IsQueryField = this.isQueryField(field.Key);
          field.IsViewField = this.isViewField(field.Key);
          repModel.setExtendedData(field, rIdx, colIdx);

          continue;
        }
      } else {
          //处理列空的情况
        cellType = grid2.getCellInternalType(rIdx, colIdx);
        if(cellType == null){
          grid2.setCellType(rIdx, colIdx, repModel.getEmptyLabelType());
        }
        grid2.setCellEnabled(rIdx, colIdx, false);
      }
    }
    return rIdx;
  }

  private void addFixRow(BillForm billForm, BillFormGrid2 grid,
                         BillFormTableModel2 repModel, BillMetaUIGridFixRow fixRow) {
    // Fixed rows keep their back color, fore color and height text in the same RowDefinition
    // fields as the data row. Only the height and back color are applied, and the fore color is
    // stored without being applied.
    int rIdx = addRowCells(billForm, grid, repModel, fixRow.getColFields(), ERowType.etFIXROW, null);
    RowDefinition rowDef = BillGridHelper2.getInstanceForModel(repModel).getRowInfo(rIdx);

    String backColor = fixRow.BackColor;
    rowDef.caption = backColor;
    String foreColor = fixRow.ForeColor;
    rowDef.expression = foreColor;
    String sRowHeight = fixRow.RowHeight;
    rowDef.key = sRowHeight;
    if (StringUtil.isNumeric(sRowHeight)) {
      int h = Integer.parseInt(sRowHeight);
      if (h >= 0) {
        repModel.setDefRowHeight(rIdx, h);
      }
    }
    if (StringUtil.isBlankOrStrNull(backColor) || BillNormal.IsFormula(backColor)) {
      repModel.setRowBackColor(rIdx, null);
    } else {
      repModel.setRowBackColor(rIdx, BillMetaDesignHelper.parseColor(backColor));
    }
  }

  private void addSubtotalRow(BillForm billForm, BillFormGrid2 grid,
                              BillFormTableModel2 repModel, BillMetaSubtotal subtotalRow) {
    // The group keys go both to setRowType and to rowDef.tag, and the Desc flag is kept in
    // rowDef.visible. saveGridToMeta reads tag and visible back into the subtotal row it rebuilds.
    int rIdx = addRowCells(billForm, grid, repModel, subtotalRow.getColFields(), ERowType.etSUBTOTALROW, subtotalRow.GroupFieldKeys);
    RowDefinition rowDef = BillGridHelper2.getInstanceForModel(repModel).getRowInfo(rIdx);
    rowDef.tag = subtotalRow.GroupFieldKeys;
    rowDef.visible = subtotalRow.Desc;
    String backColor = subtotalRow.BackColor;
    rowDef.caption = backColor;

    String sRowHeight = subtotalRow.RowHeight;
    rowDef.key = sRowHeight;
    if (StringUtil.isNumeric(sRowHeight)) {
      int h = Integer.parseInt(sRowHeight);
      if (h >= 0) {
        repModel.setDefRowHeight(rIdx, h);
      }
    }

    if (StringUtil.isBlankOrStrNull(backColor) || BillNormal.IsFormula(backColor)) {
      repModel.setRowBackColor(rIdx, null);
    } else {
      repModel.setRowBackColor(rIdx, BillMetaDesignHelper.parseColor(backColor));
    }
  }

  /*
   * 将单据界面中的数据保存到元数据对象中去。
   */
  public final boolean saveFormToMeta(BillForm billform, BillMetaLinkedTable linktable, BillMetaTableList tables) {
    // Steps run in this order: reset grids and prop items, gather fields from controls and grid
    // cells, choose the system ID fields, rebuild MetaFields, walk the panels (which adds fields
    // and fills gridsByIndex), then clear extra data for multi-dictionaries.
    this.linkedTable = linktable;
    this.linkedTable.MetaGrids.Clear();
    this.linkedTable.PropItems.Clear();
    // The prop item count is set to the number of tables, and the items are then added from each
    // field collector in table order.
    this.linkedTable.setPropItemsCount(tables.getCount());
    TableFieldCollector tableCol = null;
    for (int i = 0; i < tables.getCount(); i++) {
      tableCol = tables.getFieldCollector(i);
      this.linkedTable.PropItems.Add(tableCol.tablePropItem);
    }
    // metaFlds keeps the previous MetaFields collection, because MetaFields is replaced further
    // down. It is the source of existing system fields and of every remaining field.
    BillMetaFieldCollection metaFlds = linktable.MetaFields;
    BillMetaFieldCollection billContainFlds = new BillMetaFieldCollection();
    ElementContainer containermement = billform.getElementContainer();
    Iterator controls = containermement.controlIterator();
    IBillFormControl formControl;
    BillMetaField tempField = null;
    Object tag = null;
    while (controls.hasNext()) {
      formControl = (IBillFormControl) controls.next();
      // Grids and buddy controls are skipped, and only relation meta objects that are
      // BillMetaField instances are collected.
      if (formControl.isGrid() || formControl.isBuddyControl()) {//跳过表格和附属控件
        continue;
      }
      if ((tag = formControl.getRelationMetaField()) == null || !(tag instanceof BillMetaField)) {
        continue;
      }
      tempField = (BillMetaField) tag;
      billContainFlds.Add(tempField);
    }

    // Grid cell metadata is read from row 1 and column 1 on, skipping null metadata and blank
    // keys, and is added to billContainFlds one grid at a time.
    Iterator<IBillFormControl> grids = containermement.gridIterator();

    while (grids.hasNext()) {
      formControl = grids.next();
      if (formControl.isGrid()) {
        BillFormTableModel2 repModel = ((ControlGrid2) formControl).getModel();
        BillMetaFieldCollection gridFields = new BillMetaFieldCollection();
        for (int rIdx = 1; rIdx < repModel.getRowCount(); rIdx++) {
          for (int cIdx = 1; cIdx < repModel.getColumnCount(); cIdx++) {
            BillMetaField columnMetaData = (BillMetaField) repModel.getExtendedData(rIdx, cIdx);
            if (columnMetaData == null
                    || StringUtil.isBlankOrStrNull(columnMetaData.Key)) {
              continue;
            }
            gridFields.Add(columnMetaData);
          }
        }

        billContainFlds.add(gridFields);

      }
    }

    this.linkedTable.MetaFields = new BillMetaFieldCollection();

    BillMetaField billID = null;
    BillMetaField billDtlID = null;
    TableFieldCollector tableFields = null;
    // Table i is given DB location i+1, and its BillDtlID field is added before its BillID field.
    // A table with neither field in any source adds nothing.
    for (int i = 0; i < tables.getCount(); i++) {
      tableFields = tables.getFieldCollector(i);
      billDtlID = takeOrCreateSysField(billform, metaFlds, billContainFlds, tableFields, i + 1, EBillFieldType.ebftBillDtlID);
      if (billDtlID != null) {
        this.linkedTable.MetaFields.Add(billDtlID);
      }
      billID = takeOrCreateSysField(billform, metaFlds, billContainFlds, tableFields, i + 1, EBillFieldType.ebftBillID);
      if (billID != null) {
        this.linkedTable.MetaFields.Add(billID);
      }
    }
    // takeOrCreateSysField has removed the system fields it found in metaFlds, and the fields
    // still left there are added back after the system fields.
    for (BillMetaField remField : metaFlds.values()) {

      this.linkedTable.MetaFields.Add(remField);
    }


    PanelContainer paneContainer = billform.getPanelContainer();

    IBillFormPanel tempPanel = paneContainer.getMainPanel();

    // Walking the panels adds each head control's field and each grid's cell fields to MetaFields,
    // and files the grids in gridsByIndex.
    BillMetaUIPanel metaPanel = this.buildMetaPanel(tempPanel);

    // MetaGrids is filled from keys 0 to size-1, which matches the dense gridIndex numbers that
    // bindGrids assigns.
    int size = gridsByIndex.size();
    for (int i = 0; i < size; i++) {
      this.linkedTable.MetaGrids.Add(gridsByIndex.get(i));
    }

    this.linkedTable.Panel = metaPanel;
    // The root panel's pop size comes from the linked table and is set after buildMetaPanel has
    // run.
    metaPanel.setPopSize(this.linkedTable.popSize);

    // For a multi-dictionary, layers are rebuilt from rows 1 to rowCount-2 of the layer grid, so
    // the last row is left out. Columns 1 to 5 give PrimaryType, PrimaryDef, ReferType,
    // RefFieldKey and the show style, and each layer's Key is its row number. A 5-row grid yields
    // layers "1", "2" and "3".
    if (this.linkedTable.TableType == EBillTableType.ebttMultiDictionary) {
      BillMetaLinkedTable mulDic = this.linkedTable;
      BillMetaDictionaryLayerCollection layers = mulDic.MetaDicLayers;
      layers.Clear();
      BillFormGrid2 layerGrid = BillFormGrid2.getBillFormGrid(metaContext.getComponent(1));
      BillMetaDictionaryLayer layer = null;
      for (int i = 1; i < layerGrid.getRowCount() - 1; i++) {
        layer = new BillMetaDictionaryLayer();
        layer.Key = VariantConvertor.toString(i);
        layer.PrimaryType = VariantConvertor.toInt(layerGrid.getModel().getValueAt(i, 1));
        layer.PrimaryDef = VariantConvertor.toString(layerGrid.getModel().getValueAt(i, 2));
        layer.ReferType = VariantConvertor.toInt(layerGrid.getModel().getValueAt(i, 3));
        layer.RefFieldKey = VariantConvertor.toString(layerGrid.getModel().getValueAt(i, 4));
        layer.setDicShowStyle(VariantConvertor.toInt(layerGrid.getModel().getValueAt(i, 5)));
        layers.Add(layer);
      }
      //清除多维字典不需要的数据
      mulDic.MetaFields.Clear();
      mulDic.MetaGrids.Clear();
      mulDic.MetaTimerTasks = null;
      mulDic.Panel = null;
      mulDic.MetaAscends = null;
      mulDic.expFunctions = null;
      mulDic.EntryUIOptKey = null;
      mulDic.sUIOptKey = null;
    }

    return true;
  }

  private BillMetaField takeOrCreateSysField(BillForm billform, BillMetaFieldCollection metaFlds, BillMetaFieldCollection billContainFlds, TableFieldCollector tableFields, int index, EBillFieldType eBillFieldType) {

    // The system field is taken from the old MetaFields first, then from the fields gathered from
    // controls, and is created from the table's column only when neither has one.
    BillMetaField billSysFld = findSysField(metaFlds, index, eBillFieldType);
    String billFldKey = null;

    if (billSysFld != null) {
      metaFlds.Remove(billSysFld.Key);
      // A field from the old collection is removed from it, and a BKError is thrown when the form
      // has already registered its key.
      if (billform.isFieldNameExist(billSysFld.Key)) {
        throw new BKError(12345, "", App.translate("系统字段 " + billSysFld.Key + "重复!!!"));
      }
      billFldKey = billSysFld.Key;
    } else {
      billSysFld = findSysField(billContainFlds, index, eBillFieldType);
      if (billSysFld == null) {
        // A new field takes its column name and type from the table's column of the requested type
        // and gets a fresh name generated from "BillID" or "BillDtlID". When the table has no such
        // column, the method returns null and registers nothing.
        BillFieldInfo fieldInfo = tableFields.findColumnByType(eBillFieldType);
        if (fieldInfo != null) {
          billSysFld = new BillMetaField();
          billSysFld.DBColumnName = fieldInfo.key;
          billSysFld.FieldType = fieldInfo.fieldType;
          billSysFld.setDBLocation(index);
          if (eBillFieldType == EBillFieldType.ebftBillID) {
            billFldKey = billform.getNewFieldName("BillID");
          } else {
            billFldKey = billform.getNewFieldName("BillDtlID");
          }
        }
      } else {
        billFldKey = billSysFld.Key;
      }
    }

    if (billSysFld != null) {
      // The chosen key is written onto the field and registered, so a later call for another table
      // cannot reuse it.
      billSysFld.Key = billFldKey;
      //注册字段名称
      billform.registerFieldName(billFldKey);
    }

    return billSysFld;
  }

  /**
   * Returns the first field, in collection order, that has the requested DB location and field
   * type, or null when none matches.
   */
  private static BillMetaField findSysField(BillMetaFieldCollection metaFlds, int index, EBillFieldType fieldType) {
    BillMetaField field = null;
    for (BillMetaField metaField : metaFlds.values()) {
      if (metaField.getDBLocation() == index && metaField.FieldType == fieldType) {
        field = metaField;
        break;
      }
    }
    return field;
  }

  /**
   * 递归调用方法，找到叶子就停止
   */
  private BillMetaUIPanel buildMetaPanel(IBillFormPanel panel) {
    BillMetaUIPanel metaPanel = new BillMetaUIPanel();
    IBillFormPanel formPanel = panel.panel();
    // Type 0 is a plain or split panel; any other type is handled as a tab set.
    int type = formPanel.getPanelType();

    metaPanel.Key = formPanel.getPanelName();

    BillMetaUIPanel firstPanel = null;
    BillMetaUIPanel secondPanel = null;

    // Reverses the title mapping that buildPanel uses.
    PaneStyle paneStyle = formPanel.getTitleBar();
    if (paneStyle != null) {
      metaPanel.Title = paneStyle.text;
      metaPanel.TitleBackColor = paneStyle.fontName;
      metaPanel.TitleForeColor = paneStyle.colorName;
      metaPanel.TitleHeight = paneStyle.fontSize;
      metaPanel.TitleBorderColor = paneStyle.prefix;
      metaPanel.TitleBorderThickness = paneStyle.alignment;
      metaPanel.TitlePadding = paneStyle.suffix;
      // TitleFont is set only when the title bar carries a font.
      if(paneStyle.font != null){
        metaPanel.TitleFont = new BillMetaUIFont();
        metaPanel.TitleFont.setFont(paneStyle.font);
      }
    }

    String visibleWhen = panel.getVisibleWhen();
    metaPanel.VisibleWhen = visibleWhen;

    //类型为面板
    if (type == 0) {

      BillFormPanel bp = (BillFormPanel) panel.panel();
      // For an unsplit panel, the grid size, each row height and each column width are copied,
      // together with the background picture and the embed settings.
      if (!panel.isSplitted()) {
        metaPanel.Cols = bp.getColumnCount();
        metaPanel.Rows = bp.getRowCount();
        for (int i = 0; i < metaPanel.Rows; i++) {
          metaPanel.RowHeight.add(i, (float) bp.getRowHeight(i));
        }
        for (int i = 0; i < metaPanel.Cols; i++) {
          metaPanel.ColWidth.add(i, (float) bp.getColumnWidth(i));
        }
        metaPanel.BackPicture = bp.backgroundImageName;
        metaPanel.EmbedConfig = bp.dirty2;
        metaPanel.EmbedMetaKey = bp.caption;
        metaPanel.EmbedPanelKey = bp.description;

        LinkedList<IBillFormControl> list = new LinkedList();
        // Controls are taken in location order. Grids are saved through saveGridToMeta, and buddy
        // controls are skipped because their data is saved through their major control.
        bp.getControlsByLocation(list, false, false);
        IBillFormControl control = null;
        BillMetaField field = null;
        BillMetaData metaData = BillDesignSetting.getMetaData();
        ControlUnit ctl = null;
        for (Iterator<IBillFormControl> iterator = list.iterator(); iterator.hasNext(); ) {
          control = iterator.next();
          if (control.isGrid()) {
            saveGridToMeta((ControlGrid2) control);
          } else {
            ctl = (ControlUnit) control;
            if (ctl.isBuddyControl()) {
              continue;
            }
            field = (BillMetaField) ctl.getRelationMetaField();
            // An item ID field that refers to a multi-dictionary table, or to a key present in the
            // layer relations, is switched to a multi-dictionary control. Its UICommon is reset
            // and its control object recreated before the position is written.
            if (field.FieldType == EBillFieldType.ebftItemID) {

              if (metaData.MetaTables.Item(field.getItemKey()) != null && metaData.MetaTables.Item(field.getItemKey()).TableType == EBillTableType.ebttMultiDictionary
                      || metaData.layerMetaData.getLayerRelations().exists(field.getItemKey())) {
                field.setUICommon(null);
                field.ControlType = EControlType.etMULTIDICTIONARY;
                field.createControlObject();
              }
            }
            // The position is taken from the live control, and the panel key from its owner panel,
            // so moving a control to another panel is saved.
            field.getUICommon().top = ctl.getTop();
            field.getUICommon().left = ctl.getLeft();
            field.getUICommon().width = ctl.getColumnSpan();
            field.getUICommon().height = ctl.getRowSpan();
            field.getUICommon().PanelKey = ctl.getOwnerPanel().getPanelName();

            //存在关联值控件的保存关联值控件的信息
            BillMetaUIInnerLabel innerLabel = null;
            // When there is no inner label, null is stored, which clears any inner label the field
            // had before.
            if (ctl.getInnerLabel() != null) {
              ControlUnit rInnerLabel = ctl.getInnerLabel();
              innerLabel = (BillMetaUIInnerLabel) rInnerLabel.getRelationMetaField();
              innerLabel.top = rInnerLabel.getTop();
              innerLabel.left = rInnerLabel.getLeft();
              innerLabel.width = rInnerLabel.getColumnSpan();
              innerLabel.height = rInnerLabel.getRowSpan();
              innerLabel.PanelKey = rInnerLabel.getOwnerPanel().getPanelName();
            }
            field.setUIInnerLabel(innerLabel);

            // A field with no column name is given DB location 0.
            if(StringUtil.isBlankOrStrNull(field.DBColumnName)){
              field.setDBLocation(0);
            }
            linkedTable.MetaFields.Add(field);
          }
        }


      } else {
        // 设置分割信息
        if ("main_container".equalsIgnoreCase(metaPanel.Key) && bp != null) {
          // The preferred size is kept only for a split panel named main_container (ignoring
          // case).
          metaPanel.setPopSize(bp.getPreferredSize());
        }
        if (bp.getOrientation() == 1) {
          metaPanel.Vert = true;
        } else {
          metaPanel.Vert = false;
        }

        firstPanel = new BillMetaUIPanel();
        secondPanel = new BillMetaUIPanel();

        // 将子面板设置到自己的形同面板的下面
        firstPanel = buildMetaPanel(bp.first());
        secondPanel = buildMetaPanel(bp.second());
        // Split sizes, fixed-size flags, fold state and divider visibility are stored on the two
        // son panels and on this panel, mirroring what buildPanel reads back.
        metaPanel.FirstSonPanel = firstPanel;
        metaPanel.SecondSonPanel = secondPanel;
        metaPanel.FirstSonPanel.Width = bp.firstSplitSize;
        metaPanel.SecondSonPanel.Width = bp.secondSplitSize;
        metaPanel.FirstSonPanel.WidthLock = bp.firstFixedSize;
        metaPanel.SecondSonPanel.WidthLock = bp.secondFixedSize;
        metaPanel.FirstSonPanel.Fold = bp.isFirstPanelFolded();
        metaPanel.SecondSonPanel.Fold = bp.isSecondPanelFolded();
        metaPanel.SplitVisible = bp.isSplitDividerVisible();
        metaPanel.EmbedConfig = bp.dirty2;
        metaPanel.EmbedMetaKey = bp.caption;
        metaPanel.EmbedPanelKey = bp.description;
      }
    } else {
      // Each tab reuses the BillMetaUITab that buildPanel attached as relation meta object, so its
      // caption and other settings carry over and only its Panel is rebuilt. Tabs are saved in the
      // tab panel's current order.
      BillFormTabPanel tabPanel = (BillFormTabPanel) panel.panel();
      metaPanel.Tabs = new BillMetaUITabs();
      BillMetaUITab uitab = null;
      int numc = tabPanel.getTabCount();
      for (int i = 0; i < numc; i++) {
        IBillFormPanel tabContent = tabPanel.getPanelAt(i).panel();
        uitab = (BillMetaUITab) tabContent.getRelationMetaObject();
        uitab.Panel = buildMetaPanel(tabContent);
        metaPanel.Tabs.Add(uitab);
      }
    }

    return metaPanel;
  }


  // 保存Grid数据
  private void saveGridToMeta(ControlGrid2 controlGrid) {
    // The relation meta is the row-less copy made in bindGrids. Its key, panel and position are
    // refreshed from the live control.
    BillMetaUIGrid uiGrid = (BillMetaUIGrid) controlGrid.getRelationMetaField();
    uiGrid.Key = controlGrid.getKey();
    uiGrid.PanelKey = controlGrid.getOwnerPanel().getPanelName();
    uiGrid.Left = controlGrid.getLeft();
    uiGrid.Top = controlGrid.getTop();
    uiGrid.Width = controlGrid.getColumnSpan();
    uiGrid.Height = controlGrid.getRowSpan();
    uiGrid.PanelKey = controlGrid.getOwnerPanel().getPanelName();


    BillFormTableModel2 repModel = controlGrid.getModel();
    BillGridHelper2 helper = BillGridHelper2.getInstance(controlGrid);
    // The first data row index decides whether each subtotal row goes above or below the data.
    int dataRowBase = helper.findFirstDataRow();
    helper.countRows(ERowType.etFIXROW);
    helper.countRows(ERowType.etSUBTOTALROW);

    BillMetaUIGridRows rows = uiGrid.rows;
    //清空Rows
    uiGrid.rows.Clear();

    BillMetaUIGridRow gridRow = null;
    RowDefinition rowDef = null;

    // Rows are keyed "R1", "R2" and so on in grid order.
    int seq = 1;

    for (int rIdx = 1; rIdx < repModel.getRowCount() ; rIdx++) {
      gridRow = null;
      rowDef = null;
      ERowType rowType = BillGridHelper2.getRowTypeOf(controlGrid, rIdx);
      rowDef = BillGridHelper2.getInstanceForModel(repModel).getRowInfo(rIdx);
      // A fixed row keeps its dimension. A data row also copies its back and fore color text onto
      // the grid's RowBackColor and RowForeColor.
      if (rowType == ERowType.etFIXROW) {
        BillMetaUIGridFixRow fixRow = new BillMetaUIGridFixRow(rows);
        fixRow.dimension = rowDef.dimension;
        gridRow = fixRow;
      } else if (rowType == ERowType.etDATAROW) {
        uiGrid.RowBackColor = rowDef.caption;
        uiGrid.RowForeColor = rowDef.expression;
        gridRow = new BillMetaUIGridDataRow(rows);
      } else if (rowType == ERowType.etEXTENDROW) {
        gridRow = new BillMetaUIGridExpandRow(rows);
      } else if (rowType == ERowType.etSUBTOTALROW) {
        BillMetaSubtotal tmpStRow = new BillMetaSubtotal(rows);
        // A subtotal at or before the first data row is saved with GroupUp true. Example: with the
        // data row at 3, a subtotal at row 2 gets true and one at row 5 gets false. If
        // findFirstDataRow gives a negative value, every subtotal gets false.
        if (rIdx > dataRowBase) {
          tmpStRow.GroupUp = false;
        } else {
          tmpStRow.GroupUp = true;
        }
        if (rowDef != null) {
          tmpStRow.GroupFieldKeys = rowDef.tag;
          tmpStRow.Desc = rowDef.visible;
        }
        gridRow = tmpStRow;
      }
      // The colors and height come from the RowDefinition fields where the load path stored them.
      gridRow.BackColor = rowDef.caption;
      gridRow.ForeColor = rowDef.expression;
      gridRow.Key = "R" + seq;
      seq++;
      rows.Add(gridRow);

      BillMetaData Data = BillDesignSetting.getMetaData();
      if (gridRow == null) {
        continue;
      }
      gridRow.RowHeight = rowDef.key;
      // 清除原有的
      gridRow.clearFields();
      BillMetaField tmpFld = null;
      // Cell metadata is dropped when its key is blank, when its cell type is null, or when the
      // cell is a merged non-head cell. A dropped cell still inserts null at position cIdx-1,
      // keeping the row aligned with the columns.
      for (int cIdx = 1; cIdx < repModel.getColumnCount() ; cIdx++) {
        tmpFld = null;
        BillMetaField colMetaData = null;
        colMetaData = BillGridHelper2.getCellMetaFieldOf(controlGrid, rIdx, cIdx);
        if (colMetaData != null && StringUtil.isBlankOrNull(colMetaData.Key)) {
          colMetaData = null;
        }
        if (colMetaData != null && ((BillMetaUIGridCell) colMetaData.ControlObj).CellType == null) {
          colMetaData = null;
        }

        // 合并单元格中非首格的不保存
        BillFormCell2 cell = repModel.getCell(rIdx, cIdx);
        if (cell.isMerged() && !cell.isMergedHead()) {
          colMetaData = null;
        }
        if (colMetaData != null) {
          tmpFld = colMetaData;

          // An item ID cell that refers to a multi-dictionary table gets the multi-dictionary cell
          // type.
          if (tmpFld.FieldType == EBillFieldType.ebftItemID) {


            if (Data.MetaTables.Item(tmpFld.getItemKey()) != null && Data.MetaTables.Item(tmpFld.getItemKey()).TableType == EBillTableType.ebttMultiDictionary) {
              BillMetaUIGridCell uicell = (BillMetaUIGridCell) tmpFld.ControlObj;
              uicell.CellType = EGridColType.eGCT_MULTIDICTIONARY;
            }
          }
          // In a data row, a cell with a column name takes the grid's TableIndex as its DB
          // location and any other cell gets 0. In other rows, only cells with a blank column name
          // are reset to 0.
          if (rowType == ERowType.etDATAROW) {
            if (!StringUtil.isBlankOrStrNull(tmpFld.DBColumnName)) {
              tmpFld.setDBLocation(uiGrid.TableIndex);
            } else {
              tmpFld.setDBLocation(0);
            }
          } else {
            // 清除非DataRow的表明
            if(StringUtil.isBlankOrStrNull(tmpFld.DBColumnName)){
              tmpFld.setDBLocation(0);
            }
          }
          //非数据列处理
          if (linkedTable.TableType == EBillTableType.ebttBill && tmpFld.getDBLocation() == 0) {
            tmpFld.DBColumnName = "";
            //取消关联查询
            if (tmpFld.IsQueryField) {
              CondTableBuilder.removeField(metaContext.getQueryMetaLinkedTable(), tmpFld.getKey());
              CondTableBuilder.removeField(metaContext.getQueryViewMetaLinkedTable(), tmpFld.getKey());
              tmpFld.IsQueryField = false;
            }
          }
          if (rowType == ERowType.etFIXROW) {
            tmpFld.getExpandSource();
          }
          // For a fixed row with an expand source, ExpandAddSum survives only when the first data
          // row's cell in the same column is a numeric edit cell with a numeric field type.
          // Otherwise, including when there is no data row, it is forced to false, and this code
          // never sets it to true.
          if (rowType == ERowType.etFIXROW && tmpFld.getExpandSource().length() > 0) {
            boolean expandAddSum = false;
            BillGridHelper2 helper2 = BillGridHelper2.getInstanceForModel(repModel);
            int firstDataRow = helper2.findFirstDataRow();
            if (firstDataRow >= 0) {
              String cellTypeName = null;
              EWrapperCellType wct = null;
              EBillFieldType eFieldType = null;
              if (!StringUtil.isBlankOrStrNull(cellTypeName = (String) helper2.getCellProperty(EControlProperty.cellType, firstDataRow, cIdx))) {
                wct = EWrapperCellType.fromName(cellTypeName);
              }
              eFieldType = EBillFieldType.parse((String) helper2.getCellProperty(EControlProperty.fieldType, firstDataRow, cIdx));

              if ((wct == null || wct.getGridColType() != EGridColType.eGCT_EDITNUMERIC) || !eFieldType.isNumericType()) {
                expandAddSum = false;
              } else {
                expandAddSum = true;
              }
            }
            if (!expandAddSum) {
              tmpFld.ExpandAddSum = false;
            }
          }
          // Every kept cell field is added to MetaFields, in row order and then column order.
          this.linkedTable.MetaFields.Add(tmpFld);

        }
        gridRow.insertField(cIdx - 1, tmpFld);
      }
    }

    rows.afterRead();

    // Merges and embeddables are saved before the grid is filed under its gridIndex for
    // saveFormToMeta.
    this.saveGridMerges(controlGrid, uiGrid);

    this.saveGridEmbeddables(controlGrid, uiGrid);

    gridsByIndex.put(controlGrid.getGridIndex(), uiGrid);

  }

  private static void saveGridEmbeddables(ControlGrid2 controlGrid, BillMetaUIGrid uiGrid) {
    uiGrid.MetaUIGridEmbeddables.Clear();
    // Only chart embeddables are saved. Each one's tag is the meta object set by addEmbeddedCharts
    // and receives the chart's current bounds.
    BillFormGrid2 boringGrid = controlGrid.getGrid();
    int embeddableCount = boringGrid.getEmbeddableCount();
    Rectangle rect;
    BillMetaUIGridEmbeddable gridEm;
    for (int i = 0; i < embeddableCount; i++) {
      IGridEmbeddable ie = boringGrid.getEmbeddable(i);
      if (ie instanceof GridEmbeddedChart) {
        GridEmbeddedChart chartImpl = (GridEmbeddedChart) ie;
        rect = chartImpl.getBounds();
        gridEm = (BillMetaUIGridEmbeddable) chartImpl.tag;
        gridEm.Top = rect.y;
        gridEm.Left = rect.x;
        gridEm.Height = rect.height;
        gridEm.Width = rect.width;
        uiGrid.MetaUIGridEmbeddables.Add(gridEm);
      }
    }
  }

  // 保存Merge单元格元素
  private static void saveGridMerges(ControlGrid2 controlGrid, BillMetaUIGrid uiGrid) {
    BillFormTableModel2 repModel = controlGrid.getModel();
    BillGridHelper2 helper = BillGridHelper2.getInstanceForModel(repModel);
    // Only fixed rows are numbered. Rows above the data row get 1, 2 and so on; once past it, seq
    // is rebased so the rows below count up to -1. Example: 2 fixed rows above and 1 below give
    // fixRowBase=3, and the row below gets 2-3-1+1 = -1, which fillGridRows turns back into the
    // last row.
    int dataRowBase = helper.findFirstDataRow();
    int fixRowBase = helper.countRows(ERowType.etFIXROW);
    // 对合并信息进行存储
    int seq = 0;// Meta行号
    int mRow = 0;
    String mergeKeys = "";
    for (int rIdx = 1; rIdx < repModel.getRowCount(); rIdx++) {
      ERowType rowType = BillGridHelper2.getRowTypeOf(controlGrid, rIdx);
      if (rowType != ERowType.etFIXROW) {
        continue;
      }
      if (rIdx > dataRowBase && dataRowBase >= 0) {
        if (seq >= 0) {
          seq = seq - fixRowBase - 1;
        }
      }
      seq++;
      mRow = seq;
      for (int cIdx = 1; cIdx < repModel.getColumnCount(); cIdx++) {
        BillFormCell2 cell = repModel.getCell(rIdx, cIdx);
        if (cell.isMerged() && cell.isMergedHead()) {
          BillFormMergeInfo info = cell.getMergeInfo();

          mergeKeys += ";";
          // 起始列:起始行:结束列:结束行
          int scol = cIdx - 1;
          // With column flag 2 and row flag 1, a head at model row 1, column 2 is written as
          // "1:1:2:1". Merges in non-fixed rows are not saved.
          int ecol = scol + info.getMergedColumnFlag() - 1;
          int erow = mRow + info.getMergedRowFlag() - 1;
          mergeKeys += VariantConvertor.toString(scol) + ":" + VariantConvertor.toString(mRow) + ":" + VariantConvertor.toString(ecol) + ":"
                  + VariantConvertor.toString(erow);
        }
      }
    }

    if (mergeKeys.length() > 0) {
      // Each entry was prefixed with ';', so the first character is dropped. When nothing is
      // merged, MergeFieldKeys is set to an empty string.
      uiGrid.rows.MergeFieldKeys = mergeKeys.substring(1);
    } else {
      uiGrid.rows.MergeFieldKeys = "";
    }
  }

}
