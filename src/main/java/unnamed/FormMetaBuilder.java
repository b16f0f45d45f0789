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

/**
 * Builds designer controls and panels from bill metadata, and writes the edited form back into a
 * linked table in loadBillMeta. linkedTable must be set before the build methods run;
 * resourceResolver is only used for background images.
 */
public final class FormMetaBuilder
{
	BillMetaLinkedTable linkedTable = null;
	IMetaResourceResolver resourceResolver = null;
	BillMetaData billMetaData = null;
	BillDesignPanel2 designPanel = null;
	/**
	 * Field names registered during one loadBillMeta call, removed from the form at its end.
	 */
	private ArrayList addedFieldNames;
	boolean initialized = false;
	/**
	 * Checkbox units by lower-cased radio group key.
	 */
	private TreeMap radioGroups = new TreeMap();
	/**
	 * Grid metadata by grid index, filled by buildGridMeta during buildPanelMeta and read back in
	 * loadBillMeta.
	 */
	private HashMap gridsByIndex = new HashMap();

	public FormMetaBuilder(BillDesignPanel2 designPanel, BillMetaData billMetaData)
	{
		this.designPanel = designPanel;
		this.billMetaData = billMetaData;
	}

	/**
	 * Maps table key to caption for every table of the given type in the application's bill
	 * metadata, not this builder's billMetaData.
	 */
	static HashMap collectTableCaptions(EBillTableType paramEBillTableType)
	{
		BillMetaData localBillMetaData = BillUIHelp.getBillMetaData();
		BillMetaTableCollection localBillMetaTableCollection = localBillMetaData.MetaTables;
		HashMap localHashMap = new HashMap();
		for (int i = 0; i < localBillMetaData.MetaTables.Count(); i++)
		{
			BillMetaTable localBillMetaTable = localBillMetaTableCollection.Item(i);
			if (localBillMetaTable.TableType == paramEBillTableType)
				localHashMap.put(localBillMetaTable.Key, localBillMetaTable.Caption);
		}
		return localHashMap;
	}

	IBillFormPanel buildPanel(BillForm paramBillForm, BillMetaUIPanel paramBillMetaUIPanel, PanelContainer paramPanelContainer, boolean paramBoolean)
	{
		BillMetaUIPanel localBillMetaUIPanel = paramBillMetaUIPanel.FirstSonPanel;
		BillMetaUIPanel localBillMetaUIPanel1 = paramBillMetaUIPanel.SecondSonPanel;
		BillMetaUITabs localBillMetaUITabs = paramBillMetaUIPanel.Tabs;
		IBillFormPanel localIBillFormPanel1;
		if (paramBillMetaUIPanel.isLeaf())
		{
			if (paramBillMetaUIPanel.isTabs())
			{
				int i = localBillMetaUITabs.Count();
				String[] arrayOfString = new String[i];
				IBillFormPanel[] arrayOfIBillFormPanel = new IBillFormPanel[i];
				for (int k = 0; k < i; k++)
				{
					BillMetaUITab localBillMetaUITab = localBillMetaUITabs.Item(k);
					arrayOfString[k] = App.t(localBillMetaUITab.Caption);
					arrayOfIBillFormPanel[k] = buildPanel(paramBillForm, localBillMetaUITab.Panel, paramPanelContainer, false);
					// The tab meta object is kept on its panel so buildPanelMeta can recover
					// captions and settings on save.
					arrayOfIBillFormPanel[k].panel().setRelationMetaObject(localBillMetaUITab);
				}
				localIBillFormPanel1 = paramPanelContainer.createSplitTabPanel(paramBillMetaUIPanel.Key, arrayOfString, arrayOfIBillFormPanel);
				applyPanelLayout(paramBillMetaUIPanel, localIBillFormPanel1);
			}
			else
			{
				// The root panel reuses the container's main panel. Every other leaf is created
				// under its own key and wrapped so it can scroll.
				if (paramBoolean)
				{
					localIBillFormPanel1 = paramPanelContainer.getMainPanel();
					BillFormPanel localBillFormPanel1 = (BillFormPanel)localIBillFormPanel1.panel();
					// dirty2, caption and description hold EmbedConfig, EmbedMetaKey and
					// EmbedPanelKey. buildPanelMeta reads them back from the same fields.
					localBillFormPanel1.dirty2 = paramBillMetaUIPanel.EmbedConfig;
					localBillFormPanel1.caption = paramBillMetaUIPanel.EmbedMetaKey;
					localBillFormPanel1.description = paramBillMetaUIPanel.EmbedPanelKey;
				}
				else
				{
					BillFormPanel localBillFormPanel2 = paramPanelContainer.createPanel(paramBillMetaUIPanel.Key);
					localBillFormPanel2.dirty2 = paramBillMetaUIPanel.EmbedConfig;
					localBillFormPanel2.caption = paramBillMetaUIPanel.EmbedMetaKey;
					localBillFormPanel2.description = paramBillMetaUIPanel.EmbedPanelKey;
					localIBillFormPanel1 = new ScrollableBillFormPanel(localBillFormPanel2);
				}
				applyPanelLayout(paramBillMetaUIPanel, localIBillFormPanel1);
			}
		}
		else
		{
			IBillFormPanel localIBillFormPanel2 = buildPanel(paramBillForm, localBillMetaUIPanel, paramPanelContainer, false);
			IBillFormPanel localIBillFormPanel3 = buildPanel(paramBillForm, localBillMetaUIPanel1, paramPanelContainer, false);
			if (paramBoolean)
				localIBillFormPanel1 = paramPanelContainer.getMainPanel();
			else
				localIBillFormPanel1 = new ScrollableBillFormPanel(paramPanelContainer.createPanel(paramBillMetaUIPanel.Key));
			// Vert selects orientation 1 and otherwise 0; buildPanelMeta maps
			// getSplitOrientation() == 1 back to Vert.
			if (paramBillMetaUIPanel.Vert)
				localIBillFormPanel1.split(1, localIBillFormPanel2, localIBillFormPanel3);
			else
				localIBillFormPanel1.split(0, localIBillFormPanel2, localIBillFormPanel3);
			localIBillFormPanel1.setResizable(true);
			// Arguments are both children's width locks first, then both widths.
			localIBillFormPanel1.setSplitSize(localBillMetaUIPanel.WidthLock, localBillMetaUIPanel1.WidthLock, localBillMetaUIPanel.Width, localBillMetaUIPanel1.Width);
			BillFormPanel localBillFormPanel = (BillFormPanel)localIBillFormPanel1.panel();
			if (localIBillFormPanel1.isSplitted())
				localBillFormPanel.setSplitVisible(paramBillMetaUIPanel.SplitVisible);
			// The root of a multi-bill table takes its preferred size from the stored pop size.
			if ((paramBoolean) && (linkedTable.TableType == EBillTableType.ebttMultiBill))
				localBillFormPanel.onPreferredSizeChanged(paramBillMetaUIPanel.getPopSize());
		}
		if (!StringUtil.isBlankOrNull(paramBillMetaUIPanel.BackPicture))
			try
			{
				// A background image that fails to load is only logged and the panel is still
				// returned without it.
				localIBillFormPanel1.setBackgroundImage(resourceResolver.loadImage(paramBillMetaUIPanel.BackPicture), paramBillMetaUIPanel.BackPicture);
			}
			catch (Throwable localThrowable)
			{
				localThrowable.printStackTrace();
			}
		localIBillFormPanel1.setVisibleWhen(paramBillMetaUIPanel.VisibleWhen);
		if (!StringUtil.isBlankOrNull(paramBillMetaUIPanel.Title))
		{
			PaneStyle localPaneStyle = new PaneStyle();
			localPaneStyle.text = paramBillMetaUIPanel.Title;
			localPaneStyle.fontSize = paramBillMetaUIPanel.TitleHeight;
			// The PaneStyle fields carry the title settings under unrelated names: fontName holds
			// TitleBackColor, prefix holds TitleBorderColor, and so on. buildPanelMeta reads them
			// back in exactly this pairing, so both places must change together.
			localPaneStyle.fontName = paramBillMetaUIPanel.TitleBackColor;
			localPaneStyle.colorName = paramBillMetaUIPanel.TitleForeColor;
			localPaneStyle.alignment = paramBillMetaUIPanel.TitleBorderThickness;
			localPaneStyle.prefix = paramBillMetaUIPanel.TitleBorderColor;
			localPaneStyle.suffix = paramBillMetaUIPanel.TitlePadding;
			localPaneStyle.font = (paramBillMetaUIPanel.TitleFont == null ? null : paramBillMetaUIPanel.TitleFont.getFont());
			localIBillFormPanel1.setTitleBar(localPaneStyle);
		}
		return localIBillFormPanel1;
	}

	private static void applyPanelLayout(BillMetaUIPanel paramBillMetaUIPanel, IBillFormPanel paramIBillFormPanel)
	{
		int i = paramBillMetaUIPanel.Cols;
		int j = paramBillMetaUIPanel.Rows;
		double[] arrayOfDouble1 = new double[i];
		double[] arrayOfDouble2 = new double[j];
		for (int k = 0; k < i; k++)
		{
			float f;
			if (k < paramBillMetaUIPanel.ColWidth.size())
				f = ((Float)paramBillMetaUIPanel.ColWidth.get(k)).floatValue();
			else
				f = 1.0F;
			// Column widths are taken as absolute values while row heights keep their sign.
			// Missing entries default to 1.0. With Cols = 3 and ColWidth = [-40, 2], widths become
			// [40, 2, 1.0].
			arrayOfDouble1[k] = Math.abs(f);
		}
		for (int k = 0; k < j; k++)
		{
			float f;
			if (k < paramBillMetaUIPanel.RowHeight.size())
				f = ((Float)paramBillMetaUIPanel.RowHeight.get(k)).floatValue();
			else
				f = 1.0F;
			arrayOfDouble2[k] = f;
		}
		// Rows are passed before columns.
		paramIBillFormPanel.setLayoutInfo(arrayOfDouble2, arrayOfDouble1);
	}

	void buildHeadControls(BillForm paramBillForm)
	{
		PanelContainer localPanelContainer = paramBillForm.getPanelContainer();
		ElementContainer localElementContainer = paramBillForm.getElementContainer();
		Iterator localIterator = linkedTable.MetaFields.values().iterator();
		while (localIterator.hasNext())
		{
			BillMetaField localBillMetaField = (BillMetaField)localIterator.next();
			IBillMetaUIElement localIBillMetaUIElement = localBillMetaField.ControlObj;
			if ((localIBillMetaUIElement == null) || (!localIBillMetaUIElement.isHeadControl()))
				continue;
			// Query and view flags are refreshed before the control is built.
			localBillMetaField.IsQueryField = isQueryFieldKey(localBillMetaField.Key);
			localBillMetaField.IsViewField = isViewFieldKey(localBillMetaField.Key);
			String str = localIBillMetaUIElement.getPanelKey();
			if (str == null)
				str = "";
			IBillFormPanel localIBillFormPanel = localPanelContainer.getPanel(str);
			// Controls whose panel key names no existing panel are skipped.
			if (localIBillFormPanel == null)
			{
				continue;
			}
			buildHeadControl(paramBillForm, localBillMetaField, localIBillFormPanel, localElementContainer);
		}
	}

	private void buildHeadControl(BillForm paramBillForm, BillMetaField paramBillMetaField, IBillFormPanel paramIBillFormPanel, ElementContainer paramElementContainer)
	{
		String str1 = paramBillMetaField.Key;
		IUnitFactory localIUnitFactory = UnitFactory.getInstance();
		EControlType localEControlType = paramBillMetaField.ControlType;
		IUnitType localIUnitType;
		BillMetaUICheckBox localBillMetaUICheckBox;
		boolean bool = false;
		String str2 = null;
		if ((paramBillMetaField.ControlType == EControlType.etCHECKBOX) && (paramBillMetaField.ControlObj != null))
		{
			localBillMetaUICheckBox = (BillMetaUICheckBox)paramBillMetaField.ControlObj;
			if ((localBillMetaUICheckBox.RadioGroupKey != null) && (!localBillMetaUICheckBox.RadioGroupKey.isEmpty()))
			{
				bool = true;
				str2 = localBillMetaUICheckBox.RadioGroupKey;
			}
		}
		if (paramBillMetaField.ControlType == EControlType.etTEXTBOX)
			localIUnitType = localIUnitFactory.newUnitType(localEControlType, paramBillMetaField.FieldType, false, bool, true, true, paramBillMetaField);
		else
			localIUnitType = localIUnitFactory.newUnitType(localEControlType, paramBillMetaField.FieldType, false, bool, true, true, Boolean.valueOf(false));
		HostedControlUnit localHostedControlUnit = new HostedControlUnit(str1, localIUnitType, paramBillForm.getInternalBillFormListener(), false);
		EventList localEventList;
		if (str2 != null)
		{
			// Checkboxes sharing a radio group key are collected together
			localEventList = (EventList)this.radioGroups.get(str2.toLowerCase());
			if (localEventList == null)
			{
				localEventList = new EventList(this);
				this.radioGroups.put(str2.toLowerCase(), localEventList);
			}
			localEventList.items.add(localHostedControlUnit);
		}
		int i = paramBillMetaField.ControlObj.left();
		int j = paramBillMetaField.ControlObj.top();
		int k = paramBillMetaField.ControlObj.width();
		int l = paramBillMetaField.ControlObj.height();
		// Out-of-range positions are pulled back into the panel. With 4 columns, left 6 and width
		// 5 become left 3 and width 1. top is clamped only when it exceeds the row count, and a
		// zero or oversized span becomes 1.
		if (i >= paramIBillFormPanel.getColumnCount())
			i = paramIBillFormPanel.getColumnCount() - 1;
		if (j > paramIBillFormPanel.getRowCount())
			j = paramIBillFormPanel.getRowCount() - 1;
		if ((k == 0) || (k > paramIBillFormPanel.getColumnCount()))
			k = 1;
		if ((l == 0) || (l > paramIBillFormPanel.getRowCount()))
			l = 1;
		paramIBillFormPanel.addControl(j, i, l, k, localHostedControlUnit);
		if (paramBillMetaField.Caption != null)
		{
			localHostedControlUnit.setInitCaption(paramBillMetaField.Caption);
			localHostedControlUnit.setFieldCaption(paramBillMetaField.Caption);
			localHostedControlUnit.setCaption(paramBillMetaField.Caption);
		}
		BillMetaUIInnerLabel localBillMetaUIInnerLabel1 = ModBillFormFunction.getMetaUIInnerLabel(paramBillMetaField);
		boolean bool2 = (localBillMetaUIInnerLabel1 != null) && (localBillMetaUIInnerLabel1.PanelKey != null) && (!localBillMetaUIInnerLabel1.PanelKey.isEmpty());
		if (bool2)
		{
			// The inner label is a buddy control named key + "_InnerLabel". It is linked both ways
			// to its major control and placed with the same clamping rules.
			IUnitType localIUnitType1 = (LabelUnitType)localIUnitFactory.newUnitType(EControlType.etLABEL, EBillFieldType.ebftVarchar, false, false, true, true, null);
			HostedControlUnit localHostedControlUnit2 = new HostedControlUnit(str1 + "_InnerLabel", localIUnitType1, paramBillForm.getInternalBillFormListener(), false);
			localHostedControlUnit2.setBuddyControl(true);
			localHostedControlUnit2.setCaption(paramBillMetaField.Caption);
			int m = localBillMetaUIInnerLabel1.left;
			int i2 = localBillMetaUIInnerLabel1.top;
			int i3 = localBillMetaUIInnerLabel1.width;
			int i4 = localBillMetaUIInnerLabel1.height;
			if (m >= paramIBillFormPanel.getColumnCount())
				m = paramIBillFormPanel.getColumnCount() - 1;
			if (i2 > paramIBillFormPanel.getRowCount())
				i2 = paramIBillFormPanel.getRowCount() - 1;
			if ((i3 == 0) || (i3 > paramIBillFormPanel.getColumnCount()))
				i3 = 1;
			if ((i4 == 0) || (i4 > paramIBillFormPanel.getRowCount()))
				i4 = 1;
			if (paramBillMetaField.Caption != null)
				localHostedControlUnit2.setInitCaption(paramBillMetaField.Caption);
			localHostedControlUnit.setInnerLabel(localHostedControlUnit2);
			localHostedControlUnit2.setMajorControl(localHostedControlUnit);
			localHostedControlUnit2.setRelationMetaField(localBillMetaUIInnerLabel1);
			ControlUnit localControlUnit = localHostedControlUnit2;
			BillMetaUIInnerLabel localBillMetaUIInnerLabel2 = localBillMetaUIInnerLabel1;
			String str3 = localBillMetaUIInnerLabel2.color;
			String str4 = localBillMetaUIInnerLabel2.background;
			if ((str3 != null) && (!str3.isEmpty()))
				localControlUnit.setForeColor(parseColor(str3));
			if ((str4 != null) && (!str4.isEmpty()))
				localControlUnit.setBackColor(parseColor(str4));
			if (localBillMetaUIInnerLabel2.UIFont != null)
				localControlUnit.setFont(localBillMetaUIInnerLabel2.UIFont.getFont());
			// Missing alignments on the inner label default to left or top.
			localControlUnit.setEnumVerticalAlignment(localBillMetaUIInnerLabel2.valignment == null ? EnumAlignment.eaLEFTORTOP : localBillMetaUIInnerLabel2.valignment);
			localControlUnit.setEnumHorizontalAlignment(localBillMetaUIInnerLabel2.alignment == null ? EnumAlignment.eaLEFTORTOP : localBillMetaUIInnerLabel2.alignment);
			paramIBillFormPanel.addControl(i2, m, i4, i3, localHostedControlUnit2);
		}
		ControlUnit localControlUnit1 = localHostedControlUnit;
		BillMetaField localBillMetaField1 = paramBillMetaField;
		EnumAlignment localEnumAlignment = null;
		switch ((((HostedControlUnit)localControlUnit1).getType()).getTypeEnumValue())
		{
		default:
			break;
		// Type 7 expects the field's control object to be a BillMetaUILabel and the unit type an
		// IUnitLabel. Only label style 1 is applied.
		case 7:
			BillMetaUILabel localBillMetaUILabel = (BillMetaUILabel)localBillMetaField1.ControlObj;
			IUnitLabel localIUnitLabel = (IUnitLabel)((HostedControlUnit)localControlUnit1).getType();
			if (localBillMetaUILabel.LabelStyle == 1)
				localIUnitLabel.setLabelStyle(1);
			break;
		// Type 27 expects a BillMetaUIChart. Settings are flushed after all four chart properties
		// are set.
		case 27:
			BillMetaUIChart localBillMetaUIChart = (BillMetaUIChart)localBillMetaField1.ControlObj;
			IUnitChart localIUnitChart = (IUnitChart)((HostedControlUnit)localControlUnit1).getType();
			localIUnitChart.setChartType(localBillMetaUIChart.ChartType);
			localIUnitChart.setChartTitle(localBillMetaUIChart.Title);
			localIUnitChart.setSeriesLabel(localBillMetaUIChart.SeriesLabel);
			localIUnitChart.setCategoryLabel(localBillMetaUIChart.CategoryLabel);
			((HostedControlUnit)localControlUnit1).flushSetting();
		}
		ControlUnit localControlUnit2 = localHostedControlUnit;
		BillMetaField localBillMetaField2 = paramBillMetaField;
		IBillMetaUIElement localIBillMetaUIElement = localBillMetaField2.ControlObj;
		if ((localEnumAlignment = localIBillMetaUIElement.getHAlignment()) != null)
			localControlUnit2.setEnumHorizontalAlignment(localEnumAlignment);
		Font localFont;
		BillMetaUIFont localBillMetaUIFont;
		if (((localBillMetaUIFont = localBillMetaField2.getUIFont()) != null) && ((localFont = localBillMetaUIFont.getFont()) != null))
			localControlUnit2.setFont(localFont);
		BillMetaUICommon localBillMetaUICommon;
		if ((localBillMetaUICommon = localBillMetaField2.getUICommon()) != null)
		{
			String str5 = localBillMetaUICommon.color;
			String str6 = localBillMetaUICommon.backGround;
			if ((str5 != null) && (!str5.isEmpty()))
				localControlUnit2.setForeColor(parseColor(str5));
			if ((str6 != null) && (!str6.isEmpty()))
				localControlUnit2.setBackColor(parseColor(str6));
		}
		paramBillMetaField.IsQueryField = isQueryFieldKey(paramBillMetaField.Key);
		paramBillMetaField.IsViewField = isViewFieldKey(paramBillMetaField.Key);
		BillMetaField localBillMetaField3 = paramBillMetaField;
		// The control keeps a deep clone of the field, with the query and view flags set just
		// above copied onto it.
		BillMetaField localBillMetaField4 = (BillMetaField)paramBillMetaField.deepClone();
		localBillMetaField4.IsQueryField = localBillMetaField3.IsQueryField;
		localBillMetaField4.IsViewField = localBillMetaField3.IsViewField;
		localHostedControlUnit.setRelationMetaField(localBillMetaField4);
	}

	private static Color parseColor(String paramString)
	{
		Color localColor = null;
		String[] arrayOfString = paramString.split(",");
		try
		{
			// Each component is a hexadecimal number: "ff,80,0" gives Color(255, 128, 0). Fewer
			// than three parts or a value outside 0 to 255 is caught, and null is returned.
			int i = new BigInteger(arrayOfString[0], 16).intValue();
			int j = new BigInteger(arrayOfString[1], 16).intValue();
			int k = new BigInteger(arrayOfString[2], 16).intValue();
			localColor = new Color(i, j, k);
		}
		catch (Exception localException)
		{
		}
		return localColor;
	}

	private boolean isQueryFieldKey(String paramString)
	{
		int k = 0;
		int l;
		if ((l = linkedTable.GetTableCount()) > 0)
			k = !linkedTable.getTablePropItem(1).ForUpdateDB ? 1 : 0;
		BillMetaLinkedTable localBillMetaLinkedTable = this.designPanel.getQueryMetaLinkedTable();
		if ((k == 0) && (linkedTable.TableType == EBillTableType.ebttBill))
			localBillMetaLinkedTable = this.designPanel.getQueryViewMetaLinkedTable();
		if (localBillMetaLinkedTable != null)
			return localBillMetaLinkedTable.MetaFields.exists(paramString+"@One");
		return false;
	}

	private boolean isViewFieldKey(String paramString)
	{
		BillMetaLinkedTable localBillMetaLinkedTable = this.designPanel.getViewMetaLinkedTable();
		if (localBillMetaLinkedTable != null)
			return localBillMetaLinkedTable.MetaFields.exists(paramString);
		return false;
	}

	boolean buildGrids(BillForm paramBillForm)
	{
		BillMetaUIGridCollection localBillMetaUIGridCollection = this.linkedTable.MetaGrids;
		int i;
		if ((i = localBillMetaUIGridCollection.Count()) > 0)
		{
			PanelContainer localPanelContainer = paramBillForm.getPanelContainer();
			for (int j = 0; j < i; j++)
			{
				BillMetaUIGrid localBillMetaUIGrid = (BillMetaUIGrid)localBillMetaUIGridCollection.Item(j);
				String str = localBillMetaUIGrid.PanelKey;
				if (str == null)
					str = "";
				IBillFormPanel localIBillFormPanel = localPanelContainer.getPanel(str);
				ControlGrid2 localControlGrid2 = BillGridHelper.createGrid(paramBillForm, localBillMetaUIGrid, j, this.linkedTable, this.designPanel);
				localIBillFormPanel.addControl(localBillMetaUIGrid.Top, localBillMetaUIGrid.Left, localBillMetaUIGrid.Height, localBillMetaUIGrid.Width, localControlGrid2);
			}
		}
		return false;
	}

	public final boolean loadBillMeta(BillForm paramBillForm, BillMetaLinkedTable paramBillMetaLinkedTable, BillDataSourceModel paramBillDataSourceModel)
	{
		this.linkedTable = paramBillMetaLinkedTable;
		// Grids and table properties are rebuilt from scratch. Property items come from the data
		// source loaders, in loader order.
		this.linkedTable.MetaGrids.Clear();
		this.linkedTable.PropItems.Clear();
		this.linkedTable.setPropItemsCount(paramBillDataSourceModel.getLoaderCount());
		ColumnLoader localColumnLoader;
		for (int i = 0; i < paramBillDataSourceModel.getLoaderCount(); i++)
		{
			localColumnLoader = paramBillDataSourceModel.getLoader(i);
			this.linkedTable.PropItems.Add(localColumnLoader.tableProp);
		}
		if (!paramBillMetaLinkedTable.isVest())
		{
			BillMetaFieldCollection localBillMetaFieldCollection1 = this.linkedTable.MetaFields;
			BillMetaFieldCollection localBillMetaFieldCollection2 = collectFields(paramBillForm);
			this.linkedTable.MetaFields = new BillMetaFieldCollection();
			for (int i = 0; i < paramBillDataSourceModel.getLoaderCount(); i++)
			{
				localColumnLoader = paramBillDataSourceModel.getLoader(i);
				BillMetaField localBillMetaField;
				// DB locations are 1-based: loader i maps to location i + 1. For each loader the
				// detail ID field is added before the bill ID field.
				if ((localBillMetaField = resolveSystemField(paramBillForm, localBillMetaFieldCollection1, localBillMetaFieldCollection2, localColumnLoader, i + 1, EBillFieldType.ebftBillDtlID)) != null)
					this.linkedTable.MetaFields.Add(localBillMetaField);
				if ((localBillMetaField = resolveSystemField(paramBillForm, localBillMetaFieldCollection1, localBillMetaFieldCollection2, localColumnLoader, i + 1, EBillFieldType.ebftBillID)) != null)
					this.linkedTable.MetaFields.Add(localBillMetaField);
			}
			// Fields not claimed as system fields are appended after all system fields, keeping
			// their original iteration order.
			for (BillMetaField localBillMetaField : localBillMetaFieldCollection1.values())
				this.linkedTable.MetaFields.Add(localBillMetaField);
		}
		PanelContainer localObject1 = paramBillForm.getPanelContainer();
		IBillFormPanel localIBillFormPanel1 = ((PanelContainer)localObject1).getMainPanel();
		BillMetaUIPanel localBillMetaUIPanel = buildPanelMeta(localIBillFormPanel1);
		int j = this.gridsByIndex.size();
		HashMap localHashMap = this.gridsByIndex;
		int k = localHashMap.size();
		// Grids without a virtual key are numbered after the highest existing suffix
		int l = -1;
		// Only indices 0 to size-1 are scanned, so grids are expected to be registered under
		// consecutive grid indices.
		for (int i1 = 0; i1 < k; i1++)
		{
			BillMetaUIGrid localBillMetaUIGrid = (BillMetaUIGrid)localHashMap.get(Integer.valueOf(i1));
			if (localBillMetaUIGrid == null)
				continue;
			String str = localBillMetaUIGrid.VirtualKey;
			if (StringUtil.isBlankOrNull(str))
				continue;
			// Only the last character of the key is read as its number, so "_GridVirtualKey_12"
			// counts as 2. New keys continue from the highest such digit plus one.
			int i2 = VariantConvertor.toInt(StringUtil.right(str, 1));
			l = i2 > l ? i2 : l;
		}
		l++;
		for (int i1 = 0; i1 < k; i1++)
		{
			BillMetaUIGrid localBillMetaUIGrid = (BillMetaUIGrid)localHashMap.get(Integer.valueOf(i1));
			if (localBillMetaUIGrid == null)
				continue;
			String str = localBillMetaUIGrid.VirtualKey;
			if (!StringUtil.isBlankOrNull(str))
				continue;
			int i2 = l++;
			localBillMetaUIGrid.VirtualKey = ("_GridVirtualKey_" + i2);
		}
		for (int i1 = 0; i1 < j; i1++)
			this.linkedTable.MetaGrids.Add((BillMetaUIGrid)localHashMap.get(Integer.valueOf(i1)));
		this.linkedTable.Panel = localBillMetaUIPanel;
		localBillMetaUIPanel.setPopSize(this.linkedTable.popSize);
		// Names reserved by resolveSystemField only live for the duration of this build and are
		// released from the form here.
		if (this.addedFieldNames != null)
			for (int i1 = 0; i1 < this.addedFieldNames.size(); i1++)
				paramBillForm.removeFieldName((String)this.addedFieldNames.get(i1));
		return true;
	}

	private BillMetaFieldCollection collectFields(BillForm paramBillForm)
	{
		BillMetaFieldCollection localBillMetaFieldCollection1 = new BillMetaFieldCollection();
		Iterator localIterator = paramBillForm.getElementContainer().controlIterator();
		Object localObject1;
		Object localObject2;
		while (localIterator.hasNext())
		{
			localObject1 = (IBillFormControl)localIterator.next();
			// Grids and buddy controls are skipped; only relation fields that are BillMetaField
			// instances are collected.
			if ((!((IBillFormControl)localObject1).isGrid()) && (!((IBillFormControl)localObject1).isBuddyControl()))
			{
				if ((localObject2 = ((IBillFormControl)localObject1).getRelationMetaField()) == null)
					continue;
				if ((localObject2 instanceof BillMetaField))
					localBillMetaFieldCollection1.Add((BillMetaField)localObject2);
			}
		}
		localIterator = paramBillForm.getElementContainer().gridIterator();
		while (localIterator.hasNext())
		{
			localObject1 = (IBillFormControl)localIterator.next();
			if (!((IBillFormControl)localObject1).isGrid())
				continue;
			BillFormTableModel2 localBillFormTableModel2 = ((ControlGrid2)localObject1).getModel();
			localObject2 = new BillMetaFieldCollection();
			// Row 0 and column 0 of the model are skipped. Cells without a field or with a blank
			// key are ignored.
			for (int i = 1; i < localBillFormTableModel2.getRowCount(); i++)
				for (int j = 1; j < localBillFormTableModel2.getColumnCount(); j++)
				{
					BillMetaField localBillMetaField;
					if (((localBillMetaField = (BillMetaField)localBillFormTableModel2.getExtendedData(i, j)) == null) || (StringUtil.isBlankOrStrNull(localBillMetaField.Key)))
						continue;
					((BillMetaFieldCollection)localObject2).Add(localBillMetaField);
				}
			localBillMetaFieldCollection1.add((BillMetaFieldCollection)localObject2);
		}
		return localBillMetaFieldCollection1;
	}

	private BillMetaField resolveSystemField(BillForm paramBillForm, BillMetaFieldCollection paramBillMetaFieldCollection1, BillMetaFieldCollection paramBillMetaFieldCollection2, ColumnLoader paramColumnLoader, int paramInt, EBillFieldType paramEBillFieldType)
	{
		// Lookup order: a field already in the old metadata at this DB location and type, then a
		// field on a form control, then a new field built from the loader's column of that type.
		// Null means the loader has no such column.
		BillMetaField localBillMetaField = findFieldByLocation(paramBillMetaFieldCollection1, paramInt, paramEBillFieldType);
		String str = null;
		if (localBillMetaField != null)
		{
			// Removed from the old collection so loadBillMeta does not append it a second time
			// after the system fields.
			paramBillMetaFieldCollection1.Remove(localBillMetaField.Key);
			// An existing system field whose name is already used on the form is rejected with
			// BKError rather than silently renamed.
			if (paramBillForm.isFieldNameExist(localBillMetaField.Key))
				throw new BKError(12345, "", App.t("系统字段 " + localBillMetaField.Key + "重复!!!"));
			str = localBillMetaField.Key;
		}
		else
		{
			if ((localBillMetaField = findFieldByLocation(paramBillMetaFieldCollection2, paramInt, paramEBillFieldType)) != null)
			{
				str = localBillMetaField.Key;
			}
			else
			{
				FieldDescriptor2 localFieldDescriptor2;
				if ((localFieldDescriptor2 = paramColumnLoader.findColumnByType(paramEBillFieldType)) != null)
				{
					localBillMetaField = new BillMetaField();
					localBillMetaField.DBColumnName = localFieldDescriptor2.name;
					localBillMetaField.FieldType = localFieldDescriptor2.fieldType;
					localBillMetaField.setDBLocation(paramInt);
					if (paramEBillFieldType == EBillFieldType.ebftBillID)
						str = paramBillForm.getNewFieldName("BillID");
					else
						str = paramBillForm.getNewFieldName("BillDtlID");
				}
			}
		}
		if (localBillMetaField != null)
		{
			localBillMetaField.Key = str;
			// The name is registered so that the next loader's getNewFieldName call yields a
			// distinct name. loadBillMeta unregisters all of these names once the metadata is
			// built.
			paramBillForm.registerFieldName(str);
			if (this.addedFieldNames == null)
				this.addedFieldNames = new ArrayList();
			this.addedFieldNames.add(str);
		}
		return localBillMetaField;
	}

	private static BillMetaField findFieldByLocation(BillMetaFieldCollection paramBillMetaFieldCollection, int paramInt, EBillFieldType paramEBillFieldType)
	{
		BillMetaField localBillMetaField1 = null;
		Iterator localIterator = paramBillMetaFieldCollection.values().iterator();
		while (localIterator.hasNext())
		{
			BillMetaField localBillMetaField2 = (BillMetaField)localIterator.next();
			// The first match in iteration order is returned.
			if ((localBillMetaField2.getDBLocation() == paramInt) && (localBillMetaField2.FieldType == paramEBillFieldType))
			{
				localBillMetaField1 = localBillMetaField2;
				break;
			}
		}
		return localBillMetaField1;
	}

	private BillMetaUIPanel buildPanelMeta(IBillFormPanel paramIBillFormPanel)
	{
		BillMetaUIPanel localBillMetaUIPanel = new BillMetaUIPanel();
		IBillFormPanel localIBillFormPanel1 = paramIBillFormPanel.panel();
		int i = localIBillFormPanel1.getPanelType();
		localBillMetaUIPanel.Key = localIBillFormPanel1.getPanelName();
		PaneStyle localPaneStyle = localIBillFormPanel1.getTitleBar();
		if (localPaneStyle != null)
		{
			localBillMetaUIPanel.Title = localPaneStyle.text;
			// Mirror of the pairing in buildPanel; keep both sides in step or title settings will
			// land in the wrong meta fields on save.
			localBillMetaUIPanel.TitleBackColor = localPaneStyle.fontName;
			localBillMetaUIPanel.TitleForeColor = localPaneStyle.colorName;
			localBillMetaUIPanel.TitleHeight = localPaneStyle.fontSize;
			localBillMetaUIPanel.TitleBorderColor = localPaneStyle.prefix;
			localBillMetaUIPanel.TitleBorderThickness = localPaneStyle.alignment;
			localBillMetaUIPanel.TitlePadding = localPaneStyle.suffix;
			if (localPaneStyle.font != null)
			{
				localBillMetaUIPanel.TitleFont = new BillMetaUIFont();
				localBillMetaUIPanel.TitleFont.setFont(localPaneStyle.font);
			}
		}
		localBillMetaUIPanel.VisibleWhen = paramIBillFormPanel.getVisibleWhen();
		// Panel type 0 is a plain or split panel; any other type is treated as a tab panel.
		if (i == 0)
		{
			BillFormPanel localBillFormPanel = (BillFormPanel)paramIBillFormPanel.panel();
			if (paramIBillFormPanel.isSplitted())
			{
				// The preferred size is saved as the pop size only for the panel named
				// main_container, case-insensitively.
				if ("main_container".equalsIgnoreCase(localBillMetaUIPanel.Key))
				{
					if (localBillFormPanel != null)
						localBillMetaUIPanel.setPopSize(localBillFormPanel.getPreferredSize());
				}
				if (localBillFormPanel.getOrientation() == 1)
					localBillMetaUIPanel.Vert = true;
				else
					localBillMetaUIPanel.Vert = false;
				Object localObject1 = new BillMetaUIPanel();
				Object localObject2 = new BillMetaUIPanel();
				localObject1 = buildPanelMeta(localBillFormPanel.first());
				localObject2 = buildPanelMeta(localBillFormPanel.second());
				localBillMetaUIPanel.FirstSonPanel = ((BillMetaUIPanel)localObject1);
				localBillMetaUIPanel.SecondSonPanel = ((BillMetaUIPanel)localObject2);
				// Split sizes, locks and fold state are stored on the children, matching how
				// buildPanel reads them back through setSplitSize.
				localBillMetaUIPanel.FirstSonPanel.Width = localBillFormPanel.firstSplitSize;
				localBillMetaUIPanel.SecondSonPanel.Width = localBillFormPanel.secondSplitSize;
				localBillMetaUIPanel.FirstSonPanel.WidthLock = localBillFormPanel.firstFixedSize;
				localBillMetaUIPanel.SecondSonPanel.WidthLock = localBillFormPanel.secondFixedSize;
				localBillMetaUIPanel.FirstSonPanel.Fold = localBillFormPanel.isFirstPanelFolded();
				localBillMetaUIPanel.SecondSonPanel.Fold = localBillFormPanel.isSecondPanelFolded();
				localBillMetaUIPanel.SplitVisible = localBillFormPanel.isSplitDividerVisible();
			}
			else
			{
				localBillMetaUIPanel.Cols = localBillFormPanel.getColumnCount();
				localBillMetaUIPanel.Rows = localBillFormPanel.getRowCount();
				for (int m = 0; m < localBillMetaUIPanel.Rows; m++)
					localBillMetaUIPanel.RowHeight.add(m,
							Float.valueOf((float) localBillFormPanel.getRowHeight(m)));
				for (int m = 0; m < localBillMetaUIPanel.Cols; m++)
					localBillMetaUIPanel.ColWidth.add(m, Float.valueOf((float)localBillFormPanel.getColumnWidth(m)));
				localBillMetaUIPanel.BackPicture = localBillFormPanel.backgroundImageName;
				// Reverse of the embed mapping in buildPanel: dirty2, caption and description go
				// back to EmbedConfig, EmbedMetaKey and EmbedPanelKey.
				localBillMetaUIPanel.EmbedConfig = localBillFormPanel.dirty2;
				localBillMetaUIPanel.EmbedMetaKey = localBillFormPanel.caption;
				localBillMetaUIPanel.EmbedPanelKey = localBillFormPanel.description;
				LinkedList localObject1 = new LinkedList();
				localBillFormPanel.getControlsByLocation((LinkedList<IBillFormControl>) localObject1, false, false);
			Iterator localIterator = ((LinkedList<IBillFormControl>) localObject1).iterator();
			while (localIterator.hasNext())
			{
				Object localObject2;
				IBillFormControl localIBillFormControl;
				if ((localIBillFormControl = (IBillFormControl)localIterator.next()).isGrid())
				{
					buildGridMeta((ControlGrid2)localIBillFormControl);
				}
				else
				{
					ControlUnit localControlUnit;
					// Buddy controls are skipped here; an inner label is saved through its major
					// control's setUIInnerLabel.
					if ((localControlUnit = (ControlUnit)localIBillFormControl).isBuddyControl())
						continue;
					BillMetaData localBillMetaData = BillUIHelp.getBillMetaData();
					BillMetaField localBillMetaField1;
					// An ItemID field pointing at a multi-dictionary table, or at a key with layer
					// relations, is converted to a multi-dictionary control. Its UI settings are
					// reset before the control object is recreated.
					if (((localBillMetaField1 = (BillMetaField)localControlUnit.getRelationMetaField()).FieldType == EBillFieldType.ebftItemID) && (((localBillMetaData.MetaTables.Item(localBillMetaField1.getItemKey()) != null) && (((BillMetaTable)localBillMetaData.MetaTables.Item(localBillMetaField1.getItemKey())).TableType == EBillTableType.ebttMultiDictionary)) || (localBillMetaData.layerMetaData.getLayerRelations().exists(localBillMetaField1.getItemKey()))))
					{
						localBillMetaField1.setUICommon(null);
						localBillMetaField1.ControlType = EControlType.etMULTIDICTIONARY;
						localBillMetaField1.createControlObject();
					}
					// Position, span and owning panel are taken from where the control currently
					// sits in the designer, overwriting the stored values.
					localBillMetaField1.getUICommon().top = localControlUnit.getTop();
					localBillMetaField1.getUICommon().left = localControlUnit.getLeft();
					localBillMetaField1.getUICommon().width = localControlUnit.getColumnSpan();
					localBillMetaField1.getUICommon().height = localControlUnit.getRowSpan();
					localBillMetaField1.getUICommon().PanelKey = localControlUnit.getOwnerPanel().getPanelName();
					BillMetaUIInnerLabel localBillMetaUIInnerLabel = null;
					if (localControlUnit.getInnerLabel() != null)
					{
						ControlUnit localControlUnit1;
						localBillMetaUIInnerLabel = (BillMetaUIInnerLabel)(localControlUnit1 = localControlUnit.getInnerLabel()).getRelationMetaField();
						localBillMetaUIInnerLabel.top = localControlUnit1.getTop();
						localBillMetaUIInnerLabel.left = localControlUnit1.getLeft();
						localBillMetaUIInnerLabel.width = localControlUnit1.getColumnSpan();
						localBillMetaUIInnerLabel.height = localControlUnit1.getRowSpan();
						localBillMetaUIInnerLabel.PanelKey = localControlUnit1.getOwnerPanel().getPanelName();
					}
					localBillMetaField1.setUIInnerLabel(localBillMetaUIInnerLabel);
					localObject2 = localBillMetaField1;
					// Fields without a DB column are saved with DB location 0.
					if (StringUtil.isBlankOrStrNull(((BillMetaField)localObject2).DBColumnName))
						((BillMetaField)localObject2).setDBLocation(0);
					this.linkedTable.MetaFields.Add((BillMetaField)localObject2);
				}
			}
			}
		}
		else
		{
			BillFormTabPanel localBillFormTabPanel = (BillFormTabPanel)paramIBillFormPanel.panel();
			localBillMetaUIPanel.Tabs = new BillMetaUITabs();
			int k = localBillFormTabPanel.getTabCount();
			for (int m = 0; m < k; m++)
			{
				IBillFormPanel localObject1;
				// Relies on buildPanel having attached each tab's BillMetaUITab with
				// setRelationMetaObject.
				BillMetaUITab localObject2 = (BillMetaUITab)(localObject1 = localBillFormTabPanel.getPanelAt(m).panel()).getRelationMetaObject();
				((BillMetaUITab)localObject2).Panel = buildPanelMeta(localObject1);
				localBillMetaUIPanel.Tabs.Add((BillMetaUITab)localObject2);
			}
		}
		return localBillMetaUIPanel;
	}

	public static void assignGridVirtualKeys(BillForm paramBillForm, BillMetaLinkedTable paramBillMetaLinkedTable)
	{
		int i = paramBillMetaLinkedTable.GetGridCount();
		for (int j = 0; j < i; j++)
		{
			ControlGrid2 localControlGrid2 = paramBillForm.getGridControl(j);
			BillMetaUIGrid localBillMetaUIGrid = (BillMetaUIGrid)localControlGrid2.getRelationMetaField();
			// Grid virtual keys are reassigned purely by position, replacing any earlier value.
			localBillMetaUIGrid.VirtualKey = ("_GridVirtualKey_" + j);
			BillFormTableModel2 localBillFormTableModel2 = localControlGrid2.getModel();
			int k = -1;
			int l = -1;
			// The first pass counts rows of each kind that already have an alias; the second
			// numbers the unaliased rows after that count. With three fix rows of which one is
			// aliased, the other two get _FixRowVirtualKey_1 and _FixRowVirtualKey_2. Extend rows
			// are not counted, and every one of them gets _ExpandRowVirtualKey_0.
			int i1 = -1;
			RowDefinition localRowDefinition;
			for (int i2 = 1; i2 < localBillFormTableModel2.getRowCount(); i2++)
			{
				ERowType localERowType = BillGridHelper.getRowTypeOf(localControlGrid2, i2);
				
				localRowDefinition = BillGridHelper.forModel(localBillFormTableModel2).getRowInfo(i2);
				if (localRowDefinition.alias == null)
					continue;
				if (localERowType == ERowType.etFIXROW)
					k++;
				else if (localERowType == ERowType.etEXTENDROW)
					continue;
				else if (localERowType == ERowType.etSUBTOTALROW)
					l++;
				else
					i1++;
			}
			
			for (int i2 = 1; i2 < localBillFormTableModel2.getRowCount(); i2++)
			{
				ERowType localERowType = BillGridHelper.getRowTypeOf(localControlGrid2, i2);
				
				localRowDefinition = BillGridHelper.forModel(localBillFormTableModel2).getRowInfo(i2);
				String str;
				if (localRowDefinition.alias != null)
					continue;
				if (localERowType == ERowType.etFIXROW)
				{
					k++;
					str = "_FixRowVirtualKey_" + k;
					localRowDefinition.alias = str;
				}
				else if (localERowType == ERowType.etEXTENDROW)
				{
					str = "_ExpandRowVirtualKey_" + (0);
					localRowDefinition.alias = str;
				}
				else if (localERowType == ERowType.etSUBTOTALROW)
				{
					l++;
					str = "_SubTotalVirtualKey_" + l;
					localRowDefinition.alias = str;
				}
				else
				{
					i1++;
					str = "_DataRowVirtualKey_" + i1;
					localRowDefinition.alias = str;
				}
			}
		}
	}

	private BillMetaUIGrid buildGridMeta(ControlGrid2 paramControlGrid2)
	{
		BillMetaUIGrid localBillMetaUIGrid1;
		if ((localBillMetaUIGrid1 = (BillMetaUIGrid)paramControlGrid2.getRelationMetaField()) == null)
			return null;
		localBillMetaUIGrid1.Key = paramControlGrid2.getKey();
		localBillMetaUIGrid1.PanelKey = paramControlGrid2.getOwnerPanel().getPanelName();
		localBillMetaUIGrid1.Left = paramControlGrid2.getLeft();
		localBillMetaUIGrid1.Top = paramControlGrid2.getTop();
		localBillMetaUIGrid1.Width = paramControlGrid2.getColumnSpan();
		localBillMetaUIGrid1.Height = paramControlGrid2.getRowSpan();
		localBillMetaUIGrid1.PanelKey = paramControlGrid2.getOwnerPanel().getPanelName();
	
		BillFormTableModel2 localBillFormTableModel2 = paramControlGrid2.getModel();
		BillGridHelper localBillGridHelper = BillGridHelper.forGrid(paramControlGrid2);
		int i = localBillGridHelper.findFirstDataRow();
		localBillGridHelper.countRowsOfType(ERowType.etFIXROW);
		localBillGridHelper.countRowsOfType(ERowType.etSUBTOTALROW);
		
		BillMetaUIGridRows localBillMetaUIGridRows = localBillMetaUIGrid1.rows;
		localBillMetaUIGrid1.rows.Clear();
		int l = 1;
		int i1 = localBillFormTableModel2.getRowCount();
		for (int i2 = 1; i2 < i1; i2++)
		{
			BillMetaData localBillMetaData = null;
			ERowType localERowType = BillGridHelper.getRowTypeOf(paramControlGrid2, i2);
			RowDefinition localRowDefinition = BillGridHelper.forModel(localBillFormTableModel2).getRowInfo(i2);
			BillMetaUIGridRow localBillMetaUIGridRow = null;
			if (localERowType == ERowType.etFIXROW)
			{
				localBillMetaUIGridRow = new BillMetaUIGridFixRow(localBillMetaUIGridRows);
				((BillMetaUIGridFixRow)localBillMetaUIGridRow).dimension = localRowDefinition.dimension;
			}
			else if (localERowType == ERowType.etDATAROW)
			{
				// Data row colours are also copied onto the grid itself, so when there are several
				// data rows the last one wins.
				localBillMetaUIGrid1.RowBackColor = localRowDefinition.caption;
				localBillMetaUIGrid1.RowForeColor = localRowDefinition.expression;
				localBillMetaUIGridRow = new BillMetaUIGridDataRow(localBillMetaUIGridRows);
			}
			else if (localERowType == ERowType.etEXTENDROW)
				localBillMetaUIGridRow = new BillMetaUIGridExpandRow(localBillMetaUIGridRows);
			else if (localERowType == ERowType.etSUBTOTALROW)
			{
				localBillMetaUIGridRow = new BillMetaSubtotal(localBillMetaUIGridRows);
				// GroupUp first follows position: true for a subtotal at or above the first data
				// row. When a row definition exists, its readOnly value overrides that.
				if (i2 > i)
					((BillMetaSubtotal)localBillMetaUIGridRow).GroupUp = false;
				else
					((BillMetaSubtotal)localBillMetaUIGridRow).GroupUp = true;
				if (localRowDefinition != null)
				{
					((BillMetaSubtotal)localBillMetaUIGridRow).GroupFieldKeys = localRowDefinition.tag;
					((BillMetaSubtotal)localBillMetaUIGridRow).Desc = localRowDefinition.visible;
					((BillMetaSubtotal)localBillMetaUIGridRow).GroupUp = localRowDefinition.readOnly;
				}
			}
			// RowDefinition fields are reused as carriers. caption is the back colour, expression
			// the fore colour, text the row key, alias the virtual key and key the row height. For
			// subtotals, tag holds the group field keys and visible holds Desc.
			localBillMetaUIGridRow.BackColor = localRowDefinition.caption;
			localBillMetaUIGridRow.ForeColor = localRowDefinition.expression;
			String str1 = "R" + l;
			String str2;
			// Keys of the form R<number> are renumbered by position
			localBillMetaUIGridRow.Key = (((str2 = localRowDefinition.text) == null) || (str2.trim().length() == 0) ? str1 : (("R".equals(StringUtil.left(str2, 1))) && (str2.length() != 1) && (StringUtil.isNumeric(StringUtil.mid(str2, 1))) ? str1 : str2));
			localBillMetaUIGridRow.VirtualKey = localRowDefinition.alias;
			l++;
			localBillMetaUIGridRows.Add(localBillMetaUIGridRow);
			localBillMetaData = BillUIHelp.getBillMetaData();
			if (localBillMetaUIGridRow == null)
			{
				continue;
			}
			localBillMetaUIGridRow.RowHeight = localRowDefinition.key;
			localBillMetaUIGridRow.clearFields();
			for (int i3 = 1; i3 < localBillFormTableModel2.getColumnCount(); i3++)
			{
				BillMetaField localBillMetaField;
				if (((localBillMetaField = BillGridHelper.getFieldOf(paramControlGrid2, i2, i3)) != null) && (StringUtil.isBlankOrNull(localBillMetaField.Key)))
					localBillMetaField = null;
				if ((localBillMetaField != null) && (((BillMetaUIGridCell)localBillMetaField.ControlObj).CellType == null))
					localBillMetaField = null;
				BillFormCell2 localBillFormCell2;
				// Only the head of a merged block keeps its field; the covered cells save as
				// empty.
				if (((localBillFormCell2 = localBillFormTableModel2.getCell(i2, i3)).isMerged()) && (!localBillFormCell2.isMergedHead()))
					localBillMetaField = null;
				if (localBillMetaField != null)
				{
					if ((localBillMetaField.FieldType == EBillFieldType.ebftItemID) && (localBillMetaData.MetaTables.Item(localBillMetaField.getItemKey()) != null) && (((BillMetaTable)localBillMetaData.MetaTables.Item(localBillMetaField.getItemKey())).TableType == EBillTableType.ebttMultiDictionary))
						((BillMetaUIGridCell)localBillMetaField.ControlObj).CellType = EGridColType.eGCT_MULTIDICTIONARY;
					if (StringUtil.isBlankOrStrNull(localBillMetaField.DBColumnName))
						localBillMetaField.setDBLocation(0);
					// A bill field with no DB column cannot be queried, so it is removed from both
					// query tables and its flag is cleared.
					if ((this.linkedTable.TableType == EBillTableType.ebttBill) && (localBillMetaField.getDBLocation() == 0) && (localBillMetaField.IsQueryField))
					{
						BillDesignMetaHelper.removeMetaField(this.designPanel.getQueryMetaLinkedTable(), localBillMetaField.getKey());
						BillDesignMetaHelper.removeMetaField(this.designPanel.getQueryViewMetaLinkedTable(), localBillMetaField.getKey());
						localBillMetaField.IsQueryField = false;
					}
					if (localERowType == ERowType.etFIXROW)
						localBillMetaField.getExpandSource();
					// ExpandAddSum is kept only when the cell in the same column of the first data
					// row is an edit-numeric cell bound to a numeric field type. With no data row
					// it is always cleared.
					if ((localERowType == ERowType.etFIXROW) && (localBillMetaField.getExpandSource().length() > 0))
					{
						// Expanded fix-row sums only apply to numeric edit columns of the first data row
						boolean bool;
						int n;
						BillGridHelper localBillGridHelper2;
						if ((n = (localBillGridHelper2 = BillGridHelper.forModel(localBillFormTableModel2)).findFirstDataRow()) < 0)
							bool = false;
						else
						{
							EWrapperCellType localEWrapperCellType = null;
							String str3;
							if (!StringUtil.isBlankOrStrNull(str3 = (String)localBillGridHelper2.getCellProperty(EControlProperty.cellType, n, i3)))
								localEWrapperCellType = EWrapperCellType.fromName(str3);
							EBillFieldType localEBillFieldType = EBillFieldType.parse((String)localBillGridHelper2.getCellProperty(EControlProperty.fieldType, n, i3));
							bool = (localEWrapperCellType != null) && (localEWrapperCellType.getGridColType() == EGridColType.eGCT_EDITNUMERIC) && (localEBillFieldType.isNumericType());
						}
						if (!bool)
							localBillMetaField.ExpandAddSum = false;
					}
					this.linkedTable.MetaFields.Add(localBillMetaField);
				}
				// A null is inserted for skipped cells so each field keeps its column position.
				// Column 1 of the model maps to index 0.
				localBillMetaUIGridRow.insertField(i3 - 1, localBillMetaField);
			}
		}
		// Columns are rebuilt when any column carries extra settings, or when rows are not split
		// on save. Columns without extras get a default entry, so the count always equals the
		// model's column count minus one.
		if ((hasExtendedColumns(localBillFormTableModel2)) || (!localBillMetaUIGrid1.SplitRowWhenSave))
		{
			localBillMetaUIGrid1.MetaUIGridColumns.Clear();
			for (int m = 1; m < localBillFormTableModel2.getColumnCount(); m++)
			{
				BillMetaUIGridColumn localBillMetaUIGridColumn = localBillGridHelper.getColumnExtra(m);
				if (localBillMetaUIGridColumn == null)
					localBillMetaUIGridColumn = new BillMetaUIGridColumn();
				localBillMetaUIGrid1.MetaUIGridColumns.Add(localBillMetaUIGridColumn);
			}
		}
		// Virtual keys are assigned after afterRead and the merge and group keys are rebuilt last.
		// The grid is then registered by its grid index, and loadBillMeta reads that registration
		// when it collects grids.
		localBillMetaUIGridRows.afterRead();
		assignRowVirtualKeys(localBillMetaUIGridRows);
		assignColumnVirtualKeys(localBillMetaUIGrid1);
		buildMergeFieldKeys(paramControlGrid2, localBillMetaUIGrid1);
		buildGroupFieldKeys(paramControlGrid2, localBillMetaUIGrid1);
		copyEmbeddables(paramControlGrid2, localBillMetaUIGrid1);
		this.gridsByIndex.put(Integer.valueOf(paramControlGrid2.getGridIndex()), localBillMetaUIGrid1);
		return localBillMetaUIGrid1;
	}

	private static boolean hasExtendedColumns(BillFormTableModel2 paramBillFormTableModel2)
	{
		BillGridHelper localBillGridHelper = BillGridHelper.forModel(paramBillFormTableModel2);
		for (int i = 1; i < paramBillFormTableModel2.getColumnCount(); i++)
			if (localBillGridHelper.getColumnExtra(i) != null)
				return true;
		return false;
	}

	private static void assignColumnVirtualKeys(BillMetaUIGrid paramBillMetaUIGrid)
	{
		int i = -1;
		Iterator localIterator;
		BillMetaUIGridColumn localBillMetaUIGridColumn;
		String str1;
		for (localIterator = paramBillMetaUIGrid.MetaUIGridColumns.values().iterator(); localIterator.hasNext();)
		{
			localBillMetaUIGridColumn = (BillMetaUIGridColumn)localIterator.next();
			if (StringUtil.isBlankOrNull(str1 = localBillMetaUIGridColumn.VirtualKey))
				continue;
			// Column keys use the same last-digit numbering as rows and are written with the
			// _FixRowVirtualKey_ prefix.
			int j = VariantConvertor.toInt(StringUtil.right(str1, 1));
			i = j > i ? j : i;
		}
		for (localIterator = paramBillMetaUIGrid.MetaUIGridColumns.values().iterator(); localIterator.hasNext();)
		{
			localBillMetaUIGridColumn = (BillMetaUIGridColumn)localIterator.next();
			if (!StringUtil.isBlankOrNull(str1 = localBillMetaUIGridColumn.VirtualKey))
				continue;
			i++;
			localBillMetaUIGridColumn.VirtualKey = ("_FixRowVirtualKey_" + i);
		}
	}

	private static void assignRowVirtualKeys(BillMetaUIGridRows paramBillMetaUIGridRows)
	{
		int i = -1;
		Iterator localIterator;
		BillMetaUIGridFixRow localBillMetaUIGridFixRow;
		String str1;
		for (localIterator = paramBillMetaUIGridRows.getFixRowCol().values().iterator(); localIterator.hasNext();)
		{
			localBillMetaUIGridFixRow = (BillMetaUIGridFixRow)localIterator.next();
			if (StringUtil.isBlankOrNull(str1 = localBillMetaUIGridFixRow.VirtualKey))
				continue;
			// Same last-digit scheme as the grid keys: existing keys raise the counter and only
			// blank keys receive new numbers. Fix rows and subtotals are numbered independently.
			int j = VariantConvertor.toInt(StringUtil.right(str1, 1));
			i = j > i ? j : i;
		}
		for (localIterator = paramBillMetaUIGridRows.getFixRowCol().values().iterator(); localIterator.hasNext();)
		{
			localBillMetaUIGridFixRow = (BillMetaUIGridFixRow)localIterator.next();
			if (!StringUtil.isBlankOrNull(str1 = localBillMetaUIGridFixRow.VirtualKey))
				continue;
			i++;
			localBillMetaUIGridFixRow.VirtualKey = ("_FixRowVirtualKey_" + i);
		}
		i = -1;
		BillMetaSubtotal localBillMetaSubtotal;
		for (localIterator = paramBillMetaUIGridRows.getSubTotalRows().values().iterator(); localIterator.hasNext();)
		{
			localBillMetaSubtotal = (BillMetaSubtotal)localIterator.next();
			if (StringUtil.isBlankOrNull(str1 = localBillMetaSubtotal.VirtualKey))
				continue;
			int j = VariantConvertor.toInt(StringUtil.right(str1, 1));
			i = j > i ? j : i;
		}
		for (localIterator = paramBillMetaUIGridRows.getSubTotalRows().values().iterator(); localIterator.hasNext();)
		{
			localBillMetaSubtotal = (BillMetaSubtotal)localIterator.next();
			if (!StringUtil.isBlankOrNull(str1 = localBillMetaSubtotal.VirtualKey))
				continue;
			i++;
			localBillMetaSubtotal.VirtualKey = ("_SubTotalVirtualKey_" + i);
		}
	}

	private static void copyEmbeddables(ControlGrid2 paramControlGrid2, BillMetaUIGrid paramBillMetaUIGrid)
	{
		paramBillMetaUIGrid.MetaUIGridEmbeddables.Clear();
		BillFormGrid2 localBillFormGrid2 = paramControlGrid2.getGrid();
		int i = localBillFormGrid2.getEmbeddableCount();
		for (int j = 0; j < i; j++)
		{
			IGridEmbeddable localIGridEmbeddable = localBillFormGrid2.getEmbeddable(j);
			// Only embedded charts are saved, with their current bounds copied into the meta
			// object held in tag.
			if ((localIGridEmbeddable instanceof GridEmbeddedChart))
			{
				GridEmbeddedChart localGridEmbeddedChart = (GridEmbeddedChart)localIGridEmbeddable;
				Rectangle localRectangle = localGridEmbeddedChart.getBounds();
				BillMetaUIGridEmbeddable localBillMetaUIGridEmbeddable = (BillMetaUIGridEmbeddable)localGridEmbeddedChart.tag;
				localBillMetaUIGridEmbeddable.Top = localRectangle.y;
				localBillMetaUIGridEmbeddable.Left = localRectangle.x;
				localBillMetaUIGridEmbeddable.Height = localRectangle.height;
				localBillMetaUIGridEmbeddable.Width = localRectangle.width;
				paramBillMetaUIGrid.MetaUIGridEmbeddables.Add(localBillMetaUIGridEmbeddable);
			}
		}
	}

	private static void buildMergeFieldKeys(ControlGrid2 paramControlGrid2, BillMetaUIGrid paramBillMetaUIGrid)
	{
		BillFormTableModel2 localBillFormTableModel2 = paramControlGrid2.getModel();
		String str = "";
		for (int i = 1; i < localBillFormTableModel2.getRowCount(); i++)
			for (int j = 1; j < localBillFormTableModel2.getColumnCount(); j++)
			{
				BillFormCell2 localBillFormCell2;
				if (((localBillFormCell2 = localBillFormTableModel2.getCell(i, j)).isMerged()) && (localBillFormCell2.isMergedHead()))
				{
					BillFormMergeInfo localBillFormMergeInfo = localBillFormCell2.getMergeInfo();
					str = str + ";";
					int k = j - 1;
					// Merge entries are written as startCol:startRow:endCol:endRow, with columns
					// shifted to zero-based and rows left as model indices. A head at model row 2,
					// column 3, spanning 2 columns and 3 rows gives "2:2:3:4".
					int l = j - 1 + localBillFormMergeInfo.getMergedColumnFlag() - 1;
					int i1 = i + localBillFormMergeInfo.getMergedRowFlag() - 1;
					str = str + VariantConvertor.toString(Integer.valueOf(k)) + ":";
					str = str + VariantConvertor.toString(Integer.valueOf(i)) + ":";
					str = str + VariantConvertor.toString(Integer.valueOf(l)) + ":";
					str = str + VariantConvertor.toString(Integer.valueOf(i1));
				}
			}
		// Every entry is prefixed with ';', so the first character is dropped. Without merges the
		// value is the empty string.
		if (str.length() > 0)
			paramBillMetaUIGrid.rows.MergeFieldKeys = str.substring(1);
		else
			paramBillMetaUIGrid.rows.MergeFieldKeys = str;
	}

	private static void buildGroupFieldKeys(ControlGrid2 paramControlGrid2, BillMetaUIGrid paramBillMetaUIGrid)
	{
		BillFormTableModel2 localBillFormTableModel2 = paramControlGrid2.getModel();
		String str = "";
		for (int i = 1; i < localBillFormTableModel2.getRowCount(); i++)
			for (int j = 1; j < localBillFormTableModel2.getColumnCount(); j++)
			{
				BillFormCell2 localBillFormCell2;
				if ((!((localBillFormCell2 = localBillFormTableModel2.getCell(i, j)).hasCellLink())) || (!localBillFormCell2.isCellLinkEmpty()))
					continue;
				CellSpan3 localCellSpan3 = localBillFormCell2.getCellLink();
				str = str + ";";
				int k = j - 1;
				// Same startCol:startRow:endCol:endRow format as the merge keys, taken from the
				// cell link span. Only cells whose link reports empty are recorded.
				int l = j - 1 + localCellSpan3.columnSpan - 1;
				int i1 = i + localCellSpan3.rowSpan - 1;
				str = str + VariantConvertor.toString(Integer.valueOf(k)) + ":";
				str = str + VariantConvertor.toString(Integer.valueOf(i)) + ":";
				str = str + VariantConvertor.toString(Integer.valueOf(l)) + ":";
				str = str + VariantConvertor.toString(Integer.valueOf(i1));
			}
		if (str.length() > 0)
			paramBillMetaUIGrid.rows.GroupFieldKeys = str.substring(1);
		else
			paramBillMetaUIGrid.rows.GroupFieldKeys = str;
	}
}
