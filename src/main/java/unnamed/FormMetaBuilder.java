/*
 * Converts bill metadata into a designer form and back again. In the forward direction, buildPanel
 * recreates the panel tree recursively. buildHeadControls and buildGrids then place field controls
 * and grids on the panels, looking each panel up by key. In the reverse direction, loadBillMeta
 * rebuilds the linked table's property items and system ID fields, then calls buildPanelMeta to
 * walk the live panels; that walk collects control fields and, through buildGridMeta, grid
 * metadata into gridsByIndex before grid virtual keys are filled in. The build methods read
 * linkedTable, so it must be set first; loadBillMeta sets it, and buildPanel and buildPanelMeta
 * store panel title and embed settings using mirrored field mappings.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.ElementContainer;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.common.EWrapperCellType;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormMergeInfo;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.GridEmbeddedChart;
import com.vellelia.myerp.billform.grid2.IGridEmbeddable;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.intf.IUnitChart;
import com.vellelia.myerp.billform.intf.IUnitLabel;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.billform.panel.BillFormTabPanel;
import com.vellelia.myerp.billform.type.IUnitFactory;
import com.vellelia.myerp.billform.type.UnitFactory;
import com.vellelia.myerp.billmeta.BillMetaData;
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
import com.vellelia.myerp.billmeta.BillMetaUIGridColumn;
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
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.IBillMetaUIElement;
import com.vellelia.myerp.billui.BillUIHelp;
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
import com.vellelia.myerp.uicontroldesign.bill.BillDesignMetaHelper;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;

public final class FormMetaBuilder
{
	/**
	 * Metadata table being built from or written back to; buildPanel, buildHeadControls,
	 * buildGrids and the query-field check all dereference it, so it must be assigned before they
	 * run.
	 */
	BillMetaLinkedTable linkedTable = null;
	/**
	 * Used by buildPanel to load panel background images; a load failure there is printed and the
	 * panel is kept without the image.
	 */
	IMetaResourceResolver resourceResolver = null;
	BillMetaData billMetaData = null;
	BillDesignPanel2 designPanel = null;
	/**
	 * Field names registered on the form by resolveSystemField during loadBillMeta, kept so they
	 * can be unregistered at the end of that call; created lazily on the first registration.
	 */
	private ArrayList addedFieldNames;
	boolean initialized = false;
	/**
	 * Maps a lower-cased radio group key to the EventList gathering the checkbox units of that
	 * group, so keys differing only in case join the same group.
	 */
	private TreeMap radioGroups = new TreeMap();
	/**
	 * Grid metadata keyed by the grid's own index, filled by buildGridMeta while buildPanelMeta
	 * walks the panels and read afterwards by loadBillMeta to order MetaGrids and assign virtual
	 * keys.
	 */
	private HashMap gridsByIndex = new HashMap();

	public FormMetaBuilder(BillDesignPanel2 designPanel, BillMetaData billMetaData)
	{
		this.designPanel = designPanel;
		this.billMetaData = billMetaData;
	}

	/**
	 * Returns a map from table key to caption for every application metadata table whose type
	 * equals tableType, for example only the dictionary tables; the map is empty when none match.
	 */
	static HashMap collectTableCaptions(EBillTableType tableType)
	{
		BillMetaData appMetaData = BillUIHelp.getBillMetaData();
		BillMetaTableCollection metaTables = appMetaData.MetaTables;
		HashMap captions = new HashMap();
		for (int i = 0; i < appMetaData.MetaTables.Count(); i++)
		{
			BillMetaTable table = metaTables.Item(i);
			if (table.TableType == tableType)
				captions.put(table.Key, table.Caption);
		}
		return captions;
	}

	/**
	 * Recursively turns a panel metadata node into a form panel: leaves become either a tab panel
	 * or a plain grid-layout panel, while non-leaf nodes build both children first and then split
	 * the resulting panel between them. isRoot makes the node reuse the container's main panel
	 * instead of creating a new scrollable one, so it must be true only for the top node.
	 */
	IBillFormPanel buildPanel(BillForm form, BillMetaUIPanel panelMeta, PanelContainer container, boolean isRoot)
	{
		BillMetaUIPanel firstMeta = panelMeta.FirstSonPanel;
		BillMetaUIPanel secondMeta = panelMeta.SecondSonPanel;
		BillMetaUITabs tabs = panelMeta.Tabs;
		IBillFormPanel formPanel;
		if (panelMeta.isLeaf())
		{
			// A tabbed leaf builds each tab's content as a non-root subtree; the tab metadata is
			// attached to each tab panel so buildPanelMeta can find and reuse it when saving.
			if (panelMeta.isTabs())
			{
				int tabCount = tabs.Count();
				String[] captions = new String[tabCount];
				IBillFormPanel[] tabPanels = new IBillFormPanel[tabCount];
				for (int k = 0; k < tabCount; k++)
				{
					BillMetaUITab tab = tabs.Item(k);
					captions[k] = App.t(tab.Caption);
					tabPanels[k] = buildPanel(form, tab.Panel, container, false);
					tabPanels[k].panel().setRelationMetaObject(tab);
				}
				formPanel = container.createSplitTabPanel(panelMeta.Key, captions, tabPanels);
				applyPanelLayout(panelMeta, formPanel);
			}
			else
			{
				if (isRoot)
				{
					// The root leaf reuses the main panel; the embed settings are parked in
					// dirty2, caption and description, the same fields buildPanelMeta reads back
					// into EmbedConfig, EmbedMetaKey and EmbedPanelKey.
					formPanel = container.getMainPanel();
					BillFormPanel mainPanel = (BillFormPanel)formPanel.panel();
					mainPanel.dirty2 = panelMeta.EmbedConfig;
					mainPanel.caption = panelMeta.EmbedMetaKey;
					mainPanel.description = panelMeta.EmbedPanelKey;
				}
				else
				{
					BillFormPanel leafPanel = container.createPanel(panelMeta.Key);
					leafPanel.dirty2 = panelMeta.EmbedConfig;
					leafPanel.caption = panelMeta.EmbedMetaKey;
					leafPanel.description = panelMeta.EmbedPanelKey;
					formPanel = new ScrollableBillFormPanel(leafPanel);
				}
				applyPanelLayout(panelMeta, formPanel);
			}
		}
		else
		{
			// Children are built before the parent panel exists, so the split below receives
			// finished panels; the recursion ends only at leaves, which is why FirstSonPanel and
			// SecondSonPanel must both be set on non-leaf nodes.
			IBillFormPanel firstPanel = buildPanel(form, firstMeta, container, false);
			IBillFormPanel secondPanel = buildPanel(form, secondMeta, container, false);
			if (isRoot)
				formPanel = container.getMainPanel();
			else
				formPanel = new ScrollableBillFormPanel(container.createPanel(panelMeta.Key));
			// Orientation 1 is used when Vert is set and 0 otherwise; buildPanelMeta maps
			// orientation 1 back to Vert, so the two must stay in step.
			if (panelMeta.Vert)
				formPanel.split(1, firstPanel, secondPanel);
			else
				formPanel.split(0, firstPanel, secondPanel);
			formPanel.setResizable(true);
			formPanel.setSplitSize(firstMeta.WidthLock, secondMeta.WidthLock, firstMeta.Width, secondMeta.Width);
			BillFormPanel splitPanel = (BillFormPanel)formPanel.panel();
			if (formPanel.isSplitted())
				splitPanel.setSplitVisible(panelMeta.SplitVisible);
			// Only the root of a multi-bill table passes its stored pop size to the split panel.
			if ((isRoot) && (linkedTable.TableType == EBillTableType.ebttMultiBill))
				splitPanel.onPreferredSizeChanged(panelMeta.getPopSize());
		}
		if (!StringUtil.isBlankOrNull(panelMeta.BackPicture))
			try
			{
				formPanel.setBackgroundImage(resourceResolver.loadImage(panelMeta.BackPicture), panelMeta.BackPicture);
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		formPanel.setVisibleWhen(panelMeta.VisibleWhen);
		if (!StringUtil.isBlankOrNull(panelMeta.Title))
		{
			// The title metadata is spread over PaneStyle fields under different names (back
			// colour in fontName, border thickness in alignment, border colour in prefix, padding
			// in suffix); buildPanelMeta reverses exactly this mapping, so a change here must be
			// mirrored there.
			PaneStyle titleStyle = new PaneStyle();
			titleStyle.text = panelMeta.Title;
			titleStyle.fontSize = panelMeta.TitleHeight;
			titleStyle.fontName = panelMeta.TitleBackColor;
			titleStyle.colorName = panelMeta.TitleForeColor;
			titleStyle.alignment = panelMeta.TitleBorderThickness;
			titleStyle.prefix = panelMeta.TitleBorderColor;
			titleStyle.suffix = panelMeta.TitlePadding;
			titleStyle.font = (panelMeta.TitleFont == null ? null : panelMeta.TitleFont.getFont());
			formPanel.setTitleBar(titleStyle);
		}
		return formPanel;
	}

	/**
	 * Fills the layout arrays to the declared column and row counts, using 1.0 for any entry
	 * missing from the metadata lists. Column widths are made non-negative but row heights are
	 * passed as stored. Example: Cols=3 with ColWidth [-2.0] gives widths [2.0, 1.0, 1.0].
	 */
	private static void applyPanelLayout(BillMetaUIPanel panelMeta, IBillFormPanel formPanel)
	{
		int colCount = panelMeta.Cols;
		int rowCount = panelMeta.Rows;
		double[] colWidths = new double[colCount];
		double[] rowHeights = new double[rowCount];
		for (int k = 0; k < colCount; k++)
		{
			float f;
			if (k < panelMeta.ColWidth.size())
				f = panelMeta.ColWidth.get(k).floatValue();
			else
				f = 1.0F;
			colWidths[k] = Math.abs(f);
		}
		for (int k = 0; k < rowCount; k++)
		{
			float f;
			if (k < panelMeta.RowHeight.size())
				f = panelMeta.RowHeight.get(k).floatValue();
			else
				f = 1.0F;
			rowHeights[k] = f;
		}
		formPanel.setLayoutInfo(rowHeights, colWidths);
	}

	/**
	 * Places a control for every field of the linked table whose control metadata is a head
	 * control, refreshing its query and view flags first. A null panel key is looked up as the
	 * empty key, and a field whose panel cannot be found is skipped without error.
	 */
	void buildHeadControls(BillForm form)
	{
		PanelContainer panelContainer = form.getPanelContainer();
		ElementContainer elementContainer = form.getElementContainer();
		Iterator iterator = linkedTable.MetaFields.values().iterator();
		while (iterator.hasNext())
		{
			BillMetaField field = (BillMetaField)iterator.next();
			IBillMetaUIElement controlMeta = field.ControlObj;
			if ((controlMeta == null) || (!controlMeta.isHeadControl()))
				continue;
			field.IsQueryField = isQueryFieldKey(field.Key);
			field.IsViewField = isViewFieldKey(field.Key);
			String panelKey = controlMeta.getPanelKey();
			if (panelKey == null)
				panelKey = "";
			IBillFormPanel formPanel = panelContainer.getPanel(panelKey);
			if (formPanel == null)
			{
				continue;
			}
			buildHeadControl(form, field, formPanel, elementContainer);
		}
	}

	/**
	 * Builds one hosted control unit for a field, registers it in its radio group when it has one,
	 * and clamps its grid position to the panel. It then adds an optional inner label, applies
	 * type-specific, alignment, font and colour settings, and attaches a copy of the field as the
	 * unit's relation metadata.
	 */
	private void buildHeadControl(BillForm form, BillMetaField field, IBillFormPanel formPanel, ElementContainer elementContainer)
	{
		String key = field.Key;
		IUnitFactory unitFactory = UnitFactory.getInstance();
		EControlType controlType = field.ControlType;
		IUnitType unitType;
		BillMetaUICheckBox checkBox;
		boolean inRadioGroup = false;
		String radioGroupKey = null;
		// Only a checkbox with a non-empty RadioGroupKey is treated as a radio group member; that
		// flag is also passed to the unit factory.
		if ((field.ControlType == EControlType.etCHECKBOX) && (field.ControlObj != null))
		{
			checkBox = (BillMetaUICheckBox)field.ControlObj;
			if ((checkBox.RadioGroupKey != null) && (!checkBox.RadioGroupKey.isEmpty()))
			{
				inRadioGroup = true;
				radioGroupKey = checkBox.RadioGroupKey;
			}
		}
		// Text boxes hand the field itself to the factory as the last argument, while every other
		// control type passes Boolean false there.
		if (field.ControlType == EControlType.etTEXTBOX)
			unitType = unitFactory.newUnitType(controlType, field.FieldType, false, inRadioGroup, true, true, field);
		else
			unitType = unitFactory.newUnitType(controlType, field.FieldType, false, inRadioGroup, true, true, Boolean.valueOf(false));
		HostedControlUnit unit = new HostedControlUnit(key, unitType, form.getInternalBillFormListener(), false);
		EventList radioGroup;
		if (radioGroupKey != null)
		{
			// Checkboxes sharing a radio group key are collected together
			radioGroup = (EventList)this.radioGroups.get(radioGroupKey.toLowerCase());
			if (radioGroup == null)
			{
				radioGroup = new EventList(this);
				this.radioGroups.put(radioGroupKey.toLowerCase(), radioGroup);
			}
			radioGroup.items.add(unit);
		}
		int left = field.ControlObj.left();
		int top = field.ControlObj.top();
		int width = field.ControlObj.width();
		int height = field.ControlObj.height();
		// Out-of-range positions are pulled back inside the panel: with 4 columns a left of 6
		// becomes 3. top is reset only when it exceeds the row count, and a zero or oversized
		// width or height becomes 1.
		if (left >= formPanel.getColumnCount())
			left = formPanel.getColumnCount() - 1;
		if (top > formPanel.getRowCount())
			top = formPanel.getRowCount() - 1;
		if ((width == 0) || (width > formPanel.getColumnCount()))
			width = 1;
		if ((height == 0) || (height > formPanel.getRowCount()))
			height = 1;
		formPanel.addControl(top, left, height, width, unit);
		if (field.Caption != null)
		{
			unit.setInitCaption(field.Caption);
			unit.setFieldCaption(field.Caption);
			unit.setCaption(field.Caption);
		}
		BillMetaUIInnerLabel innerLabel = ModBillFormFunction.getMetaUIInnerLabel(field);
		// An inner label is created only when its metadata names a panel key; the label is marked
		// as a buddy control so collectFields and buildPanelMeta skip it and save it only through
		// its major control.
		boolean hasInnerLabel = (innerLabel != null) && (innerLabel.PanelKey != null) && (!innerLabel.PanelKey.isEmpty());
		if (hasInnerLabel)
		{
			IUnitType labelType = (LabelUnitType)unitFactory.newUnitType(EControlType.etLABEL, EBillFieldType.ebftVarchar, false, false, true, true, null);
			HostedControlUnit labelUnit = new HostedControlUnit(key + "_InnerLabel", labelType, form.getInternalBillFormListener(), false);
			labelUnit.setBuddyControl(true);
			labelUnit.setCaption(field.Caption);
			int labelLeft = innerLabel.left;
			int labelTop = innerLabel.top;
			int labelWidth = innerLabel.width;
			int labelHeight = innerLabel.height;
			// The label's position and size are clamped with the same rules as the main control.
			if (labelLeft >= formPanel.getColumnCount())
				labelLeft = formPanel.getColumnCount() - 1;
			if (labelTop > formPanel.getRowCount())
				labelTop = formPanel.getRowCount() - 1;
			if ((labelWidth == 0) || (labelWidth > formPanel.getColumnCount()))
				labelWidth = 1;
			if ((labelHeight == 0) || (labelHeight > formPanel.getRowCount()))
				labelHeight = 1;
			if (field.Caption != null)
				labelUnit.setInitCaption(field.Caption);
			unit.setInnerLabel(labelUnit);
			labelUnit.setMajorControl(unit);
			labelUnit.setRelationMetaField(innerLabel);
			String foreColor = innerLabel.color;
			String backColor = innerLabel.background;
			// Colours are applied only when the text is non-empty; parseColor can still return
			// null for malformed text.
			if ((foreColor != null) && (!foreColor.isEmpty()))
				labelUnit.setForeColor(parseColor(foreColor));
			if ((backColor != null) && (!backColor.isEmpty()))
				labelUnit.setBackColor(parseColor(backColor));
			if (innerLabel.UIFont != null)
				labelUnit.setFont(innerLabel.UIFont.getFont());
			// Missing label alignments default to eaLEFTORTOP in both directions.
			labelUnit.setEnumVerticalAlignment(innerLabel.valignment == null ? EnumAlignment.eaLEFTORTOP : innerLabel.valignment);
			labelUnit.setEnumHorizontalAlignment(innerLabel.alignment == null ? EnumAlignment.eaLEFTORTOP : innerLabel.alignment);
			formPanel.addControl(labelTop, labelLeft, labelHeight, labelWidth, labelUnit);
		}
		EnumAlignment alignment = null;
		// Only two type values get extra settings: the label branch copies LabelStyle only when it
		// is 1, and the chart branch copies chart type, title and axis labels and then flushes the
		// unit's settings.
		switch ((unit.getType()).getTypeEnumValue())
		{
		default:
			break;
		case 7:
			BillMetaUILabel labelMeta = (BillMetaUILabel)field.ControlObj;
			IUnitLabel unitLabel = (IUnitLabel)unit.getType();
			if (labelMeta.LabelStyle == 1)
				unitLabel.setLabelStyle(1);
			break;
		case 27:
			BillMetaUIChart chartMeta = (BillMetaUIChart)field.ControlObj;
			IUnitChart unitChart = (IUnitChart)unit.getType();
			unitChart.setChartType(chartMeta.ChartType);
			unitChart.setChartTitle(chartMeta.Title);
			unitChart.setSeriesLabel(chartMeta.SeriesLabel);
			unitChart.setCategoryLabel(chartMeta.CategoryLabel);
			unit.flushSetting();
		}
		IBillMetaUIElement controlMeta = field.ControlObj;
		// Horizontal alignment, font and colours from the metadata override unit defaults only
		// when present; a font metadata object that yields no Font is ignored.
		if ((alignment = controlMeta.getHAlignment()) != null)
			unit.setEnumHorizontalAlignment(alignment);
		Font font;
		BillMetaUIFont uiFont;
		if (((uiFont = field.getUIFont()) != null) && ((font = uiFont.getFont()) != null))
			unit.setFont(font);
		BillMetaUICommon uiCommon;
		if ((uiCommon = field.getUICommon()) != null)
		{
			String foreColor = uiCommon.color;
			String backColor = uiCommon.backGround;
			if ((foreColor != null) && (!foreColor.isEmpty()))
				unit.setForeColor(parseColor(foreColor));
			if ((backColor != null) && (!backColor.isEmpty()))
				unit.setBackColor(parseColor(backColor));
		}
		// The flags are recomputed and then set explicitly on the object returned by deepClone,
		// which becomes the unit's relation metadata instead of the table's own field.
		field.IsQueryField = isQueryFieldKey(field.Key);
		field.IsViewField = isViewFieldKey(field.Key);
		BillMetaField fieldCopy = (BillMetaField)field.deepClone();
		fieldCopy.IsQueryField = field.IsQueryField;
		fieldCopy.IsViewField = field.IsViewField;
		unit.setRelationMetaField(fieldCopy);
	}

	/**
	 * Parses "r,g,b" with each part in hexadecimal, e.g. "FF,80,0" gives Color(255,128,0). Any
	 * failure returns null: fewer than three parts, a non-hex part, or a component outside 0 to
	 * 255, which makes the Color constructor throw.
	 */
	private static Color parseColor(String text)
	{
		Color color = null;
		String[] parts = text.split(",");
		try
		{
			int red = new BigInteger(parts[0], 16).intValue();
			int green = new BigInteger(parts[1], 16).intValue();
			int blue = new BigInteger(parts[2], 16).intValue();
			color = new Color(red, green, blue);
		}
		catch (Exception e)
		{
		}
		return color;
	}

	private boolean isQueryFieldKey(String fieldKey)
	{
		int notForUpdate = 0;
		int tableCount;
		// notForUpdate stays 0 when there are no tables, so an empty bill-type table also selects
		// the query view table.
		if ((tableCount = linkedTable.GetTableCount()) > 0)
			notForUpdate = !linkedTable.getTablePropItem(1).ForUpdateDB ? 1 : 0;
		BillMetaLinkedTable queryTable = this.designPanel.getQueryMetaLinkedTable();
		if ((notForUpdate == 0) && (linkedTable.TableType == EBillTableType.ebttBill))
			queryTable = this.designPanel.getQueryViewMetaLinkedTable();
		if (queryTable != null)
			return queryTable.MetaFields.exists(fieldKey+"@One");
		return false;
	}

	/**
	 * A field counts as a view field when its exact key exists in the designer's view table;
	 * without a view table the answer is false.
	 */
	private boolean isViewFieldKey(String fieldKey)
	{
		BillMetaLinkedTable viewTable = this.designPanel.getViewMetaLinkedTable();
		if (viewTable != null)
			return viewTable.MetaFields.exists(fieldKey);
		return false;
	}

	/**
	 * Adds a grid control for each grid metadata entry to the panel named by its PanelKey, using
	 * the entry's Top, Left, Height and Width as the cell span. The result is false in every case,
	 * including when grids were placed.
	 */
	boolean buildGrids(BillForm form)
	{
		BillMetaUIGridCollection grids = this.linkedTable.MetaGrids;
		int gridCount;
		if ((gridCount = grids.Count()) > 0)
		{
			PanelContainer panelContainer = form.getPanelContainer();
			int gridIndex = 0;
			for (int j = 0; j < gridCount; j++)
			{
				BillMetaUIGrid gridMeta = grids.Item(j);
				String panelKey = gridMeta.PanelKey;
				if (panelKey == null)
					panelKey = "";
				IBillFormPanel formPanel = panelContainer.getPanel(panelKey);
				// Grids whose panel key names no existing panel are skipped, as head controls are;
				// gridIndex counts only the grids placed.
				if (formPanel == null)
					continue;
				ControlGrid2 grid = BillGridHelper.createGrid(form, gridMeta, gridIndex++, this.linkedTable, this.designPanel);
				formPanel.addControl(gridMeta.Top, gridMeta.Left, gridMeta.Height, gridMeta.Width, grid);
			}
		}
		return false;
	}

	/**
	 * Writes the form's current state back into table. Property items are rebuilt from the data
	 * source loaders, and for a table that is not a vest its system ID fields are resolved per
	 * loader and the remaining old fields are kept. The panel tree is then walked to collect
	 * control and grid fields, grid virtual keys are completed, and the temporary field name
	 * registrations are undone. The result is true in every case; errors surface as the BKError
	 * from resolveSystemField.
	 */
	public final boolean loadBillMeta(BillForm form, BillMetaLinkedTable table, BillDataSourceModel dataSource)
	{
		this.linkedTable = table;
		// Grids and property items are rebuilt from scratch; setPropItemsCount is called before
		// the items are added in loader order, so item i corresponds to loader i.
		this.linkedTable.MetaGrids.Clear();
		this.linkedTable.PropItems.Clear();
		this.linkedTable.setPropItemsCount(dataSource.getLoaderCount());
		ColumnLoader loader;
		for (int i = 0; i < dataSource.getLoaderCount(); i++)
		{
			loader = dataSource.getLoader(i);
			this.linkedTable.PropItems.Add(loader.tableProp);
		}
		if (!table.isVest())
		{
			// The old fields are kept aside and MetaFields is replaced by an empty collection.
			// resolveSystemField removes each system field it reuses from oldFields, so the loop
			// at the end re-adds only the non-system fields without duplicating them.
			BillMetaFieldCollection oldFields = this.linkedTable.MetaFields;
			BillMetaFieldCollection formFields = collectFields(form);
			this.linkedTable.MetaFields = new BillMetaFieldCollection();
			for (int i = 0; i < dataSource.getLoaderCount(); i++)
			{
				loader = dataSource.getLoader(i);
				BillMetaField field;
				// Loader i owns database location i + 1; the detail ID field is resolved before
				// the bill ID field for each loader.
				if ((field = resolveSystemField(form, oldFields, formFields, loader, i + 1, EBillFieldType.ebftBillDtlID)) != null)
					this.linkedTable.MetaFields.Add(field);
				if ((field = resolveSystemField(form, oldFields, formFields, loader, i + 1, EBillFieldType.ebftBillID)) != null)
					this.linkedTable.MetaFields.Add(field);
			}
			for (BillMetaField field : oldFields.values())
				this.linkedTable.MetaFields.Add(field);
		}
		PanelContainer panelContainer = form.getPanelContainer();
		IBillFormPanel mainPanel = panelContainer.getMainPanel();
		// Besides building the panel metadata, this walk adds each control's and grid's fields to
		// linkedTable.MetaFields and fills gridsByIndex through buildGridMeta.
		BillMetaUIPanel panelMeta = buildPanelMeta(mainPanel);
		int gridCount = this.gridsByIndex.size();
		int indexCount = this.gridsByIndex.size();
		// Grids without a virtual key are numbered after the highest existing suffix
		int nextKeyNumber = -1;
		// Only the final character of each existing key is read as its number. Example: keys
		// ending in 0 and 3 give 4, so the next two grids without a key get "_GridVirtualKey_4"
		// and "_GridVirtualKey_5", in grid index order.
		for (int gridIndex = 0; gridIndex < indexCount; gridIndex++)
		{
			BillMetaUIGrid gridMeta = (BillMetaUIGrid)this.gridsByIndex.get(Integer.valueOf(gridIndex));
			if (gridMeta == null)
				continue;
			String virtualKey = gridMeta.VirtualKey;
			if (StringUtil.isBlankOrNull(virtualKey))
				continue;
			int keyNumber = VariantConvertor.toInt(StringUtil.right(virtualKey, 1));
			nextKeyNumber = keyNumber > nextKeyNumber ? keyNumber : nextKeyNumber;
		}
		nextKeyNumber++;
		for (int gridIndex = 0; gridIndex < indexCount; gridIndex++)
		{
			BillMetaUIGrid gridMeta = (BillMetaUIGrid)this.gridsByIndex.get(Integer.valueOf(gridIndex));
			if (gridMeta == null)
				continue;
			String virtualKey = gridMeta.VirtualKey;
			if (!StringUtil.isBlankOrNull(virtualKey))
				continue;
			int keyNumber = nextKeyNumber++;
			gridMeta.VirtualKey = ("_GridVirtualKey_" + keyNumber);
		}
		// Grids are appended in grid-index order, which is why gridsByIndex is keyed by index and
		// not filled in walk order.
		for (int gridIndex = 0; gridIndex < gridCount; gridIndex++)
			this.linkedTable.MetaGrids.Add((BillMetaUIGrid)this.gridsByIndex.get(Integer.valueOf(gridIndex)));
		this.linkedTable.Panel = panelMeta;
		// The pop size stored on the linked table overwrites whatever buildPanelMeta captured for
		// the root panel.
		panelMeta.setPopSize(this.linkedTable.popSize);
		// Names registered while resolving system fields were needed only to keep generated names
		// and duplicate checks consistent during this call, so they are unregistered before
		// returning.
		if (this.addedFieldNames != null)
			for (int i = 0; i < this.addedFieldNames.size(); i++)
				form.removeFieldName((String)this.addedFieldNames.get(i));
		return true;
	}

	/**
	 * Gathers the BillMetaField objects currently attached to the form: first from non-grid,
	 * non-buddy controls whose relation metadata is a BillMetaField, then from every grid cell
	 * below row 0 and right of column 0 whose extended data is a field with a non-blank key. Each
	 * grid's fields are grouped into their own collection before being added.
	 */
	private BillMetaFieldCollection collectFields(BillForm form)
	{
		BillMetaFieldCollection fields = new BillMetaFieldCollection();
		Iterator iterator = form.getElementContainer().controlIterator();
		IBillFormControl control;
		Object relationField;
		while (iterator.hasNext())
		{
			control = (IBillFormControl)iterator.next();
			if ((!control.isGrid()) && (!control.isBuddyControl()))
			{
				if ((relationField = control.getRelationMetaField()) == null)
					continue;
				if ((relationField instanceof BillMetaField))
					fields.Add((BillMetaField)relationField);
			}
		}
		iterator = form.getElementContainer().gridIterator();
		while (iterator.hasNext())
		{
			control = (IBillFormControl)iterator.next();
			if (!control.isGrid())
				continue;
			BillFormTableModel2 model = ((ControlGrid2)control).getModel();
			BillMetaFieldCollection gridFields = new BillMetaFieldCollection();
			for (int i = 1; i < model.getRowCount(); i++)
				for (int j = 1; j < model.getColumnCount(); j++)
				{
					BillMetaField field;
					if (((field = (BillMetaField)model.getExtendedData(i, j)) == null) || (StringUtil.isBlankOrStrNull(field.Key)))
						continue;
					gridFields.Add(field);
				}
			fields.add(gridFields);
		}
		return fields;
	}

	/**
	 * Finds or creates the system field of the given type for database location dbLocation, trying
	 * three sources in order. An old table field at that location and type is removed from
	 * oldFields and keeps its key, but a BKError is thrown if the form already uses that name.
	 * Otherwise a form field with that location and type keeps its key. Otherwise a new field is
	 * built from the loader's column of that type, with a fresh name based on "BillID" or
	 * "BillDtlID". When nothing matches, null is returned and no name is registered.
	 */
	private BillMetaField resolveSystemField(BillForm form, BillMetaFieldCollection oldFields, BillMetaFieldCollection formFields, ColumnLoader loader, int dbLocation, EBillFieldType fieldType)
	{
		BillMetaField field = findFieldByLocation(oldFields, dbLocation, fieldType);
		String fieldKey = null;
		if (field != null)
		{
			oldFields.Remove(field.Key);
			if (form.isFieldNameExist(field.Key))
				throw new BKError(12345, "", App.t("系统字段 " + field.Key + "重复!!!"));
			fieldKey = field.Key;
		}
		else
		{
			if ((field = findFieldByLocation(formFields, dbLocation, fieldType)) != null)
			{
				fieldKey = field.Key;
			}
			else
			{
				FieldDescriptor2 column;
				if ((column = loader.findColumnByType(fieldType)) != null)
				{
					field = new BillMetaField();
					field.DBColumnName = column.name;
					field.FieldType = column.fieldType;
					field.setDBLocation(dbLocation);
					if (fieldType == EBillFieldType.ebftBillID)
						fieldKey = form.getNewFieldName("BillID");
					else
						fieldKey = form.getNewFieldName("BillDtlID");
				}
			}
		}
		if (field != null)
		{
			// Every resolved field has its key registered on the form and remembered in
			// addedFieldNames, so a later loader reusing the same old key hits the duplicate check
			// above and loadBillMeta can unregister it afterwards.
			field.Key = fieldKey;
			form.registerFieldName(fieldKey);
			if (this.addedFieldNames == null)
				this.addedFieldNames = new ArrayList();
			this.addedFieldNames.add(fieldKey);
		}
		return field;
	}

	/**
	 * Returns the first field in iteration order whose database location and field type both
	 * match, or null when none does.
	 */
	private static BillMetaField findFieldByLocation(BillMetaFieldCollection fields, int dbLocation, EBillFieldType fieldType)
	{
		BillMetaField found = null;
		Iterator iterator = fields.values().iterator();
		while (iterator.hasNext())
		{
			BillMetaField field = (BillMetaField)iterator.next();
			if ((field.getDBLocation() == dbLocation) && (field.FieldType == fieldType))
			{
				found = field;
				break;
			}
		}
		return found;
	}

	/**
	 * Rebuilds the panel metadata tree from a live panel, mirroring buildPanel. Panel type 0 is
	 * handled as a BillFormPanel that is either split, recursing into both children, or a
	 * grid-layout leaf whose controls are saved; any other type is handled as a BillFormTabPanel,
	 * recursing into each tab. While walking leaves it adds control fields to
	 * linkedTable.MetaFields and calls buildGridMeta for grids, so it must run after linkedTable
	 * is set.
	 */
	private BillMetaUIPanel buildPanelMeta(IBillFormPanel formPanel)
	{
		BillMetaUIPanel panelMeta = new BillMetaUIPanel();
		IBillFormPanel innerPanel = formPanel.panel();
		int panelType = innerPanel.getPanelType();
		panelMeta.Key = innerPanel.getPanelName();
		PaneStyle titleStyle = innerPanel.getTitleBar();
		// Reverses the PaneStyle mapping used by buildPanel; the title font is copied only when
		// the style has one.
		if (titleStyle != null)
		{
			panelMeta.Title = titleStyle.text;
			panelMeta.TitleBackColor = titleStyle.fontName;
			panelMeta.TitleForeColor = titleStyle.colorName;
			panelMeta.TitleHeight = titleStyle.fontSize;
			panelMeta.TitleBorderColor = titleStyle.prefix;
			panelMeta.TitleBorderThickness = titleStyle.alignment;
			panelMeta.TitlePadding = titleStyle.suffix;
			if (titleStyle.font != null)
			{
				panelMeta.TitleFont = new BillMetaUIFont();
				panelMeta.TitleFont.setFont(titleStyle.font);
			}
		}
		panelMeta.VisibleWhen = formPanel.getVisibleWhen();
		if (panelType == 0)
		{
			BillFormPanel billFormPanel = (BillFormPanel)formPanel.panel();
			if (formPanel.isSplitted())
			{
				// Only the panel named "main_container", compared case-insensitively, records its
				// preferred size as the pop size.
				if ("main_container".equalsIgnoreCase(panelMeta.Key))
				{
					if (billFormPanel != null)
						panelMeta.setPopSize(billFormPanel.getPreferredSize());
				}
				// Orientation 1 maps to Vert, matching the split direction chosen in buildPanel.
				if (billFormPanel.getOrientation() == 1)
					panelMeta.Vert = true;
				else
					panelMeta.Vert = false;
				BillMetaUIPanel firstMeta = new BillMetaUIPanel();
				BillMetaUIPanel secondMeta = new BillMetaUIPanel();
				firstMeta = buildPanelMeta(billFormPanel.first());
				secondMeta = buildPanelMeta(billFormPanel.second());
				panelMeta.FirstSonPanel = firstMeta;
				panelMeta.SecondSonPanel = secondMeta;
				// Split sizes, fixed-size flags and fold states are stored on the child metadata,
				// because buildPanel reads Width and WidthLock from the children when splitting.
				panelMeta.FirstSonPanel.Width = billFormPanel.firstSplitSize;
				panelMeta.SecondSonPanel.Width = billFormPanel.secondSplitSize;
				panelMeta.FirstSonPanel.WidthLock = billFormPanel.firstFixedSize;
				panelMeta.SecondSonPanel.WidthLock = billFormPanel.secondFixedSize;
				panelMeta.FirstSonPanel.Fold = billFormPanel.isFirstPanelFolded();
				panelMeta.SecondSonPanel.Fold = billFormPanel.isSecondPanelFolded();
				panelMeta.SplitVisible = billFormPanel.isSplitDividerVisible();
			}
			else
			{
				// Row heights and column widths are read for every row and column, so the lists
				// always match Rows and Cols and applyPanelLayout will not need defaults on
				// reload.
				panelMeta.Cols = billFormPanel.getColumnCount();
				panelMeta.Rows = billFormPanel.getRowCount();
				for (int m = 0; m < panelMeta.Rows; m++)
					panelMeta.RowHeight.add(m,
							Float.valueOf((float) billFormPanel.getRowHeight(m)));
				for (int m = 0; m < panelMeta.Cols; m++)
					panelMeta.ColWidth.add(m, Float.valueOf((float)billFormPanel.getColumnWidth(m)));
				panelMeta.BackPicture = billFormPanel.backgroundImageName;
				panelMeta.EmbedConfig = billFormPanel.dirty2;
				panelMeta.EmbedMetaKey = billFormPanel.caption;
				panelMeta.EmbedPanelKey = billFormPanel.description;
				LinkedList controls = new LinkedList();
				// Controls are fetched in location order, which becomes the order in which their
				// fields are added to MetaFields.
				billFormPanel.getControlsByLocation((LinkedList<IBillFormControl>) controls, false, false);
			Iterator iterator = ((LinkedList<IBillFormControl>) controls).iterator();
			while (iterator.hasNext())
			{
				IBillFormControl control;
				if ((control = (IBillFormControl)iterator.next()).isGrid())
				{
					buildGridMeta((ControlGrid2)control);
				}
				else
				{
					ControlUnit controlUnit;
					// Buddy controls such as inner labels are skipped here; their geometry is
					// saved through their major control below.
					if ((controlUnit = (ControlUnit)control).isBuddyControl())
						continue;
					BillMetaData appMetaData = BillUIHelp.getBillMetaData();
					BillMetaField field;
					// An item-ID field whose item table is a multi-dictionary, or whose item key
					// has a layer relation, is switched to a multi-dictionary control. Its UI
					// common data is dropped and the control object recreated before the geometry
					// is written, so the new control object receives the position.
					if (((field = (BillMetaField)controlUnit.getRelationMetaField()).FieldType == EBillFieldType.ebftItemID) && (((appMetaData.MetaTables.Item(field.getItemKey()) != null) && (appMetaData.MetaTables.Item(field.getItemKey()).TableType == EBillTableType.ebttMultiDictionary)) || (appMetaData.layerMetaData.getLayerRelations().exists(field.getItemKey()))))
					{
						field.setUICommon(null);
						field.ControlType = EControlType.etMULTIDICTIONARY;
						field.createControlObject();
					}
					// The unit's current position, span and owning panel name are written into the
					// field so buildHeadControl can place it again.
					field.getUICommon().top = controlUnit.getTop();
					field.getUICommon().left = controlUnit.getLeft();
					field.getUICommon().width = controlUnit.getColumnSpan();
					field.getUICommon().height = controlUnit.getRowSpan();
					field.getUICommon().PanelKey = controlUnit.getOwnerPanel().getPanelName();
					// The inner label's metadata is refreshed from the label unit's position; a
					// control without a label stores null, which buildHeadControl treats as no
					// label.
					BillMetaUIInnerLabel innerLabel = null;
					if (controlUnit.getInnerLabel() != null)
					{
						ControlUnit labelUnit;
						innerLabel = (BillMetaUIInnerLabel)(labelUnit = controlUnit.getInnerLabel()).getRelationMetaField();
						innerLabel.top = labelUnit.getTop();
						innerLabel.left = labelUnit.getLeft();
						innerLabel.width = labelUnit.getColumnSpan();
						innerLabel.height = labelUnit.getRowSpan();
						innerLabel.PanelKey = labelUnit.getOwnerPanel().getPanelName();
					}
					field.setUIInnerLabel(innerLabel);
					// A field with no database column gets location 0, so it cannot match a system
					// field location in findFieldByLocation.
					if (StringUtil.isBlankOrStrNull(field.DBColumnName))
						field.setDBLocation(0);
					this.linkedTable.MetaFields.Add(field);
				}
			}
			}
		}
		else
		{
			BillFormTabPanel tabPanel = (BillFormTabPanel)formPanel.panel();
			panelMeta.Tabs = new BillMetaUITabs();
			int tabCount = tabPanel.getTabCount();
			for (int m = 0; m < tabCount; m++)
			{
				IBillFormPanel tabFormPanel;
				// Each tab reuses the BillMetaUITab that buildPanel attached to its panel; a tab
				// panel built without that attachment has no metadata to reuse.
				BillMetaUITab tab = (BillMetaUITab)(tabFormPanel = tabPanel.getPanelAt(m).panel()).getRelationMetaObject();
				tab.Panel = buildPanelMeta(tabFormPanel);
				panelMeta.Tabs.Add(tab);
			}
		}
		return panelMeta;
	}

	/**
	 * Gives every grid of the form the key "_GridVirtualKey_" plus its position, replacing any
	 * existing key. Row aliases below row 0 that are missing are then filled in per row type. The
	 * first pass counts rows per type that already have an alias and the second pass continues
	 * numbering from those counts. Example: if one fix row has an alias and two do not, the new
	 * ones get "_FixRowVirtualKey_1" and "_FixRowVirtualKey_2". Extend rows always get
	 * "_ExpandRowVirtualKey_0".
	 */
	public static void assignGridVirtualKeys(BillForm form, BillMetaLinkedTable table)
	{
		int gridCount = table.GetGridCount();
		for (int j = 0; j < gridCount; j++)
		{
			ControlGrid2 grid = form.getGridControl(j);
			BillMetaUIGrid gridMeta = (BillMetaUIGrid)grid.getRelationMetaField();
			gridMeta.VirtualKey = ("_GridVirtualKey_" + j);
			BillFormTableModel2 model = grid.getModel();
			int fixRowNumber = -1;
			int subtotalNumber = -1;
			int dataRowNumber = -1;
			RowDefinition rowInfo;
			for (int row = 1; row < model.getRowCount(); row++)
			{
				ERowType rowType = BillGridHelper.getRowTypeOf(grid, row);
				
				rowInfo = BillGridHelper.forModel(model).getRowInfo(row);
				if (rowInfo.alias == null)
					continue;
				if (rowType == ERowType.etFIXROW)
					fixRowNumber++;
				else if (rowType == ERowType.etEXTENDROW)
					continue;
				else if (rowType == ERowType.etSUBTOTALROW)
					subtotalNumber++;
				else
					dataRowNumber++;
			}
			
			for (int row = 1; row < model.getRowCount(); row++)
			{
				ERowType rowType = BillGridHelper.getRowTypeOf(grid, row);
				
				rowInfo = BillGridHelper.forModel(model).getRowInfo(row);
				String alias;
				if (rowInfo.alias != null)
					continue;
				if (rowType == ERowType.etFIXROW)
				{
					fixRowNumber++;
					alias = "_FixRowVirtualKey_" + fixRowNumber;
					rowInfo.alias = alias;
				}
				else if (rowType == ERowType.etEXTENDROW)
				{
					alias = "_ExpandRowVirtualKey_" + (0);
					rowInfo.alias = alias;
				}
				else if (rowType == ERowType.etSUBTOTALROW)
				{
					subtotalNumber++;
					alias = "_SubTotalVirtualKey_" + subtotalNumber;
					rowInfo.alias = alias;
				}
				else
				{
					dataRowNumber++;
					alias = "_DataRowVirtualKey_" + dataRowNumber;
					rowInfo.alias = alias;
				}
			}
		}
	}

	/**
	 * Rebuilds the metadata of one grid: position, row objects by row type with their keys, cell
	 * fields, and columns. It then completes row and column virtual keys, merge and group key
	 * strings and embedded charts, and records the grid in gridsByIndex. Returns null, recording
	 * nothing, when the grid carries no grid metadata.
	 */
	private BillMetaUIGrid buildGridMeta(ControlGrid2 grid)
	{
		BillMetaUIGrid gridMeta;
		if ((gridMeta = (BillMetaUIGrid)grid.getRelationMetaField()) == null)
			return null;
		gridMeta.Key = grid.getKey();
		gridMeta.PanelKey = grid.getOwnerPanel().getPanelName();
		gridMeta.Left = grid.getLeft();
		gridMeta.Top = grid.getTop();
		gridMeta.Width = grid.getColumnSpan();
		gridMeta.Height = grid.getRowSpan();
		gridMeta.PanelKey = grid.getOwnerPanel().getPanelName();
	
		BillFormTableModel2 model = grid.getModel();
		BillGridHelper helper = BillGridHelper.forGrid(grid);
		// The first data row decides the default GroupUp of subtotal rows: a subtotal after it
		// groups downward, one before it groups upward.
		int firstDataRow = helper.findFirstDataRow();
		helper.countRowsOfType(ERowType.etFIXROW);
		helper.countRowsOfType(ERowType.etSUBTOTALROW);
		
		BillMetaUIGridRows metaRows = gridMeta.rows;
		// Rows are rebuilt from the model starting at row 1; row 0 is never saved as a row.
		gridMeta.rows.Clear();
		int rowNumber = 1;
		int rowCount = model.getRowCount();
		for (int row = 1; row < rowCount; row++)
		{
			BillMetaData appMetaData = null;
			ERowType rowType = BillGridHelper.getRowTypeOf(grid, row);
			RowDefinition rowInfo = BillGridHelper.forModel(model).getRowInfo(row);
			BillMetaUIGridRow metaRow = null;
			if (rowType == ERowType.etFIXROW)
			{
				metaRow = new BillMetaUIGridFixRow(metaRows);
				((BillMetaUIGridFixRow)metaRow).dimension = rowInfo.dimension;
			}
			else if (rowType == ERowType.etDATAROW)
			{
				// A data row also sets the grid-wide row colours from its caption and expression
				// fields; with several data rows the last one wins.
				gridMeta.RowBackColor = rowInfo.caption;
				gridMeta.RowForeColor = rowInfo.expression;
				metaRow = new BillMetaUIGridDataRow(metaRows);
			}
			else if (rowType == ERowType.etEXTENDROW)
				metaRow = new BillMetaUIGridExpandRow(metaRows);
			else if (rowType == ERowType.etSUBTOTALROW)
			{
				metaRow = new BillMetaSubtotal(metaRows);
				if (row > firstDataRow)
					((BillMetaSubtotal)metaRow).GroupUp = false;
				else
					((BillMetaSubtotal)metaRow).GroupUp = true;
				// When row info exists, its tag, visible and readOnly values replace the group
				// keys, sort direction and the position-based GroupUp set above.
				if (rowInfo != null)
				{
					((BillMetaSubtotal)metaRow).GroupFieldKeys = rowInfo.tag;
					((BillMetaSubtotal)metaRow).Desc = rowInfo.visible;
					((BillMetaSubtotal)metaRow).GroupUp = rowInfo.readOnly;
				}
			}
			metaRow.BackColor = rowInfo.caption;
			metaRow.ForeColor = rowInfo.expression;
			// rowNumber counts every saved row, so with row texts "", "R7", "Total" and "R" the
			// keys become "R1", "R2", "Total" and "R"; a lone "R" is kept because the length check
			// excludes it.
			String defaultKey = "R" + rowNumber;
			String rowKey;
			// Keys of the form R<number> are renumbered by position
			metaRow.Key = (((rowKey = rowInfo.text) == null) || (rowKey.trim().length() == 0) ? defaultKey : (("R".equals(StringUtil.left(rowKey, 1))) && (rowKey.length() != 1) && (StringUtil.isNumeric(StringUtil.mid(rowKey, 1))) ? defaultKey : rowKey));
			metaRow.VirtualKey = rowInfo.alias;
			rowNumber++;
			metaRows.Add(metaRow);
			appMetaData = BillUIHelp.getBillMetaData();
			if (metaRow == null)
			{
				continue;
			}
			metaRow.RowHeight = rowInfo.key;
			metaRow.clearFields();
			for (int col = 1; col < model.getColumnCount(); col++)
			{
				BillMetaField field;
				// A cell yields no field when its key is blank, its cell metadata has no cell
				// type, or it is a merged cell other than the merge head. A null is still inserted
				// at col - 1 so every column keeps its position in the row.
				if (((field = BillGridHelper.getFieldOf(grid, row, col)) != null) && (StringUtil.isBlankOrNull(field.Key)))
					field = null;
				if ((field != null) && (((BillMetaUIGridCell)field.ControlObj).CellType == null))
					field = null;
				BillFormCell2 cell;
				if (((cell = model.getCell(row, col)).isMerged()) && (!cell.isMergedHead()))
					field = null;
				if (field != null)
				{
					// Item-ID cells pointing at a multi-dictionary table get the multi-dictionary
					// cell type, as head controls do in buildPanelMeta.
					if ((field.FieldType == EBillFieldType.ebftItemID) && (appMetaData.MetaTables.Item(field.getItemKey()) != null) && (appMetaData.MetaTables.Item(field.getItemKey()).TableType == EBillTableType.ebttMultiDictionary))
						((BillMetaUIGridCell)field.ControlObj).CellType = EGridColType.eGCT_MULTIDICTIONARY;
					if (StringUtil.isBlankOrStrNull(field.DBColumnName))
						field.setDBLocation(0);
					// In a bill table a field with no database location cannot stay a query field,
					// so it is removed from both query tables and its flag cleared.
					if ((this.linkedTable.TableType == EBillTableType.ebttBill) && (field.getDBLocation() == 0) && (field.IsQueryField))
					{
						BillDesignMetaHelper.removeMetaField(this.designPanel.getQueryMetaLinkedTable(), field.getKey());
						BillDesignMetaHelper.removeMetaField(this.designPanel.getQueryViewMetaLinkedTable(), field.getKey());
						field.IsQueryField = false;
					}
					if (rowType == ERowType.etFIXROW)
						field.getExpandSource();
					if ((rowType == ERowType.etFIXROW) && (field.getExpandSource().length() > 0))
					{
						// Expanded fix-row sums only apply to numeric edit columns of the first data row
						boolean keepAddSum;
						int dataRow;
						BillGridHelper modelHelper;
						// Without any data row the sum flag is always cleared; otherwise the
						// data-row cell in the same column is checked.
						if ((dataRow = (modelHelper = BillGridHelper.forModel(model)).findFirstDataRow()) < 0)
							keepAddSum = false;
						else
						{
							EWrapperCellType cellType = null;
							String cellTypeName;
							if (!StringUtil.isBlankOrStrNull(cellTypeName = (String)modelHelper.getCellProperty(EControlProperty.cellType, dataRow, col)))
								cellType = EWrapperCellType.fromName(cellTypeName);
							EBillFieldType fieldType = EBillFieldType.parse((String)modelHelper.getCellProperty(EControlProperty.fieldType, dataRow, col));
							keepAddSum = (cellType != null) && (cellType.getGridColType() == EGridColType.eGCT_EDITNUMERIC) && (fieldType.isNumericType());
						}
						if (!keepAddSum)
							field.ExpandAddSum = false;
					}
					this.linkedTable.MetaFields.Add(field);
				}
				metaRow.insertField(col - 1, field);
			}
		}
		// Column metadata is rebuilt only when some column has extra data or rows are not split on
		// save; columns without extra data get a default column object so the list stays aligned
		// with the model's columns.
		if ((hasExtendedColumns(model)) || (!gridMeta.SplitRowWhenSave))
		{
			gridMeta.MetaUIGridColumns.Clear();
			for (int column = 1; column < model.getColumnCount(); column++)
			{
				BillMetaUIGridColumn columnMeta = helper.getColumnExtra(column);
				if (columnMeta == null)
					columnMeta = new BillMetaUIGridColumn();
				gridMeta.MetaUIGridColumns.Add(columnMeta);
			}
		}
		// Virtual keys are assigned after afterRead, and the grid is recorded under its own grid
		// index so loadBillMeta can order the grids and key the unkeyed ones.
		metaRows.afterRead();
		assignRowVirtualKeys(metaRows);
		assignColumnVirtualKeys(gridMeta);
		buildMergeFieldKeys(grid, gridMeta);
		buildGroupFieldKeys(grid, gridMeta);
		copyEmbeddables(grid, gridMeta);
		this.gridsByIndex.put(Integer.valueOf(grid.getGridIndex()), gridMeta);
		return gridMeta;
	}

	/**
	 * True when any column from 1 on has column extra metadata.
	 */
	private static boolean hasExtendedColumns(BillFormTableModel2 model)
	{
		BillGridHelper helper = BillGridHelper.forModel(model);
		for (int i = 1; i < model.getColumnCount(); i++)
			if (helper.getColumnExtra(i) != null)
				return true;
		return false;
	}

	/**
	 * Reads the final character of each existing column virtual key as a number, keeps the
	 * highest, and numbers the unkeyed columns after it with the "_FixRowVirtualKey_" prefix.
	 * Example: keys ending in 2, then two unkeyed columns, give numbers 3 and 4; with no keys at
	 * all numbering starts at 0.
	 */
	private static void assignColumnVirtualKeys(BillMetaUIGrid gridMeta)
	{
		int lastNumber = -1;
		Iterator iterator;
		BillMetaUIGridColumn column;
		String virtualKey;
		for (iterator = gridMeta.MetaUIGridColumns.values().iterator(); iterator.hasNext();)
		{
			column = (BillMetaUIGridColumn)iterator.next();
			if (StringUtil.isBlankOrNull(virtualKey = column.VirtualKey))
				continue;
			int number = VariantConvertor.toInt(StringUtil.right(virtualKey, 1));
			lastNumber = number > lastNumber ? number : lastNumber;
		}
		for (iterator = gridMeta.MetaUIGridColumns.values().iterator(); iterator.hasNext();)
		{
			column = (BillMetaUIGridColumn)iterator.next();
			if (!StringUtil.isBlankOrNull(virtualKey = column.VirtualKey))
				continue;
			lastNumber++;
			column.VirtualKey = ("_FixRowVirtualKey_" + lastNumber);
		}
	}

	/**
	 * Applies the same highest-final-digit scheme separately to fix rows and to subtotal rows; the
	 * counter is reset to -1 between the two, so each row kind starts its own numbering.
	 */
	private static void assignRowVirtualKeys(BillMetaUIGridRows rows)
	{
		int lastNumber = -1;
		Iterator iterator;
		BillMetaUIGridFixRow fixRow;
		String virtualKey;
		for (iterator = rows.getFixRowCol().values().iterator(); iterator.hasNext();)
		{
			fixRow = (BillMetaUIGridFixRow)iterator.next();
			if (StringUtil.isBlankOrNull(virtualKey = fixRow.VirtualKey))
				continue;
			int number = VariantConvertor.toInt(StringUtil.right(virtualKey, 1));
			lastNumber = number > lastNumber ? number : lastNumber;
		}
		for (iterator = rows.getFixRowCol().values().iterator(); iterator.hasNext();)
		{
			fixRow = (BillMetaUIGridFixRow)iterator.next();
			if (!StringUtil.isBlankOrNull(virtualKey = fixRow.VirtualKey))
				continue;
			lastNumber++;
			fixRow.VirtualKey = ("_FixRowVirtualKey_" + lastNumber);
		}
		lastNumber = -1;
		BillMetaSubtotal subtotal;
		for (iterator = rows.getSubTotalRows().values().iterator(); iterator.hasNext();)
		{
			subtotal = (BillMetaSubtotal)iterator.next();
			if (StringUtil.isBlankOrNull(virtualKey = subtotal.VirtualKey))
				continue;
			int number = VariantConvertor.toInt(StringUtil.right(virtualKey, 1));
			lastNumber = number > lastNumber ? number : lastNumber;
		}
		for (iterator = rows.getSubTotalRows().values().iterator(); iterator.hasNext();)
		{
			subtotal = (BillMetaSubtotal)iterator.next();
			if (!StringUtil.isBlankOrNull(virtualKey = subtotal.VirtualKey))
				continue;
			lastNumber++;
			subtotal.VirtualKey = ("_SubTotalVirtualKey_" + lastNumber);
		}
	}

	/**
	 * Replaces the grid's embeddable metadata with that of its embedded charts, copying each
	 * chart's current bounds into the metadata object held in its tag; other embeddable kinds are
	 * not saved.
	 */
	private static void copyEmbeddables(ControlGrid2 grid, BillMetaUIGrid gridMeta)
	{
		gridMeta.MetaUIGridEmbeddables.Clear();
		BillFormGrid2 formGrid = grid.getGrid();
		int count = formGrid.getEmbeddableCount();
		for (int j = 0; j < count; j++)
		{
			IGridEmbeddable embeddable = formGrid.getEmbeddable(j);
			if ((embeddable instanceof GridEmbeddedChart))
			{
				GridEmbeddedChart chart = (GridEmbeddedChart)embeddable;
				Rectangle bounds = chart.getBounds();
				BillMetaUIGridEmbeddable embeddableMeta = (BillMetaUIGridEmbeddable)chart.tag;
				embeddableMeta.Top = bounds.y;
				embeddableMeta.Left = bounds.x;
				embeddableMeta.Height = bounds.height;
				embeddableMeta.Width = bounds.width;
				gridMeta.MetaUIGridEmbeddables.Add(embeddableMeta);
			}
		}
	}

	/**
	 * Encodes each merge head as "startCol:row:endCol:endRow", with columns shifted to start at 0
	 * but rows left as model indices, and joins the entries with ";". Example: a head at model row
	 * 2, column 3 spanning 2 columns and 3 rows gives "2:2:3:4". A grid without merges stores the
	 * empty string.
	 */
	private static void buildMergeFieldKeys(ControlGrid2 grid, BillMetaUIGrid gridMeta)
	{
		BillFormTableModel2 model = grid.getModel();
		String keys = "";
		for (int i = 1; i < model.getRowCount(); i++)
			for (int j = 1; j < model.getColumnCount(); j++)
			{
				BillFormCell2 cell;
				if (((cell = model.getCell(i, j)).isMerged()) && (cell.isMergedHead()))
				{
					BillFormMergeInfo mergeInfo = cell.getMergeInfo();
					keys = keys + ";";
					int startCol = j - 1;
					int endCol = j - 1 + mergeInfo.getMergedColumnFlag() - 1;
					int endRow = i + mergeInfo.getMergedRowFlag() - 1;
					keys = keys + VariantConvertor.toString(Integer.valueOf(startCol)) + ":";
					keys = keys + VariantConvertor.toString(Integer.valueOf(i)) + ":";
					keys = keys + VariantConvertor.toString(Integer.valueOf(endCol)) + ":";
					keys = keys + VariantConvertor.toString(Integer.valueOf(endRow));
				}
			}
		// Each entry is written with a leading ";", so the first character is dropped to remove
		// the extra separator.
		if (keys.length() > 0)
			gridMeta.rows.MergeFieldKeys = keys.substring(1);
		else
			gridMeta.rows.MergeFieldKeys = keys;
	}

	/**
	 * Builds the same "startCol:row:endCol:endRow" list as buildMergeFieldKeys, but from the span
	 * of cells that have a cell link whose link is empty; all other cells are skipped.
	 */
	private static void buildGroupFieldKeys(ControlGrid2 grid, BillMetaUIGrid gridMeta)
	{
		BillFormTableModel2 model = grid.getModel();
		String keys = "";
		for (int i = 1; i < model.getRowCount(); i++)
			for (int j = 1; j < model.getColumnCount(); j++)
			{
				BillFormCell2 cell;
				if ((!((cell = model.getCell(i, j)).hasCellLink())) || (!cell.isCellLinkEmpty()))
					continue;
				CellSpan3 span = cell.getCellLink();
				keys = keys + ";";
				int startCol = j - 1;
				int endCol = j - 1 + span.columnSpan - 1;
				int endRow = i + span.rowSpan - 1;
				keys = keys + VariantConvertor.toString(Integer.valueOf(startCol)) + ":";
				keys = keys + VariantConvertor.toString(Integer.valueOf(i)) + ":";
				keys = keys + VariantConvertor.toString(Integer.valueOf(endCol)) + ":";
				keys = keys + VariantConvertor.toString(Integer.valueOf(endRow));
			}
		if (keys.length() > 0)
			gridMeta.rows.GroupFieldKeys = keys.substring(1);
		else
			gridMeta.rows.GroupFieldKeys = keys;
	}
}
