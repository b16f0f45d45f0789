/*
 * Holds one node of a bill form's layout tree and converts it to and from XML and a binary stream.
 * A node is either a grid, with column and row counts, width and height ratio lists and optional
 * tabs, or a split that holds up to two child panels of the same class, each read or written
 * recursively. ReadProperties and WriteProperties map the node to element attributes and nested
 * elements. readExternal and writeExternal carry the same state in a fixed binary order, so each
 * write must match its read step for step. Child panels, tabs and the title font are built with
 * this node as their parent.
 */
package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.EnumDirectionStyle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.awt.Dimension;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BillMetaUIPanel extends XMLPropertyBagObject implements Externalizable {
	private static final long serialVersionUID = 1L;

	/**
	 * Returned by getMetaName as the meta name of every panel node; it is static but not final.
	 */
	private static String METANAME = "BillMetaUIPanel";

	/** 主画面容器名称 */
	public final static String Main_Container = "main_container";

	public BillMetaUIPanel() {
		init();
	}

	/**
	 * The parent is set before init so that this node is linked into the tree before any reading
	 * builds children under it.
	 */
	public BillMetaUIPanel(XMLPropertyBagBaseObject parent) {
		setParentItem(parent);
		init();
	}

	@Override
	public String getMetaName() {
		return METANAME;
	}

	/**
	 * Called from both constructors after the field initializers run; it gives the node fresh
	 * empty ratio lists, which GetFloatArrayFromStr fills in ReadProperties and readExternal, and
	 * clears the child and tab links.
	 */
	private void init() {
		FirstSonPanel = null;
		SecondSonPanel = null;
		Tabs = null;
		ColWidth = new ArrayList<Float>();
		RowHeight = new ArrayList<Float>();
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		Key = XMLPropertyBag.readAttribute(element, "Key", (String) null);
		Width = XMLPropertyBag.readAttribute(element, "Width", new Float(0));
		WidthLock = XMLPropertyBag.readAttribute(element, "WidthLock", Boolean.valueOf(false));
		// An empty or missing Vert attribute marks a grid node; any value, even "false", marks a
		// split node and sends reading to the child-panel branch below.
		String sVert = XMLPropertyBag.readAttribute(element, "Vert", "");

		TableFilter = XMLPropertyBag.readAttribute(element, "TableFilter", (String) null);

		BackPicture = XMLPropertyBag.readAttribute(element, "BackPicture", (String) null);
		BackGround = XMLPropertyBag.readAttribute(element, "BackGround", (String) null);
		BackGradient = XMLPropertyBag.readAttribute(element, "BackGradient", (String) null);
		GradientDirection = EnumDirectionStyle.parse(XMLPropertyBag.readAttribute(element, "GradientDirection", EnumDirectionStyle.edsVERTICAL.toString())); 

		// PopSize is stored as "width,height", so "800,600" becomes a Dimension of 800 by 600; a
		// blank or absent attribute leaves popSize as it was, null for a new node.
		String sPopSize = XMLPropertyBag.readAttribute(element, "PopSize", (String) null);
		if (!StringUtil.isBlankOrNull(sPopSize)) {
			String[] size = sPopSize.split(",");
			popSize = new Dimension(VariantConvertor.toInt(size[0]), VariantConvertor.toInt(size[1]));
		}

		// 是否有子容器
		if (sVert.length() == 0) {
			// 子容器是表格时 根据表格机制进行数据初期化
			Cols = XMLPropertyBag.readAttributeInt(element, "Cols", 1);
			Rows = XMLPropertyBag.readAttributeInt(element, "Rows", 1);
			Fold = XMLPropertyBag.readAttribute(element, "Fold", Boolean.valueOf(false));

			// An absent or empty ratio attribute falls back to "1", which gives a one-entry ratio
			// list; with Cols at 0 the list is not touched and stays empty.
			if (Cols > 0) {
				String strColWidth = XMLPropertyBag.readAttribute(element, "ColWidth", "1");
				if (strColWidth.isEmpty()) {
					strColWidth = "1";
				}
				BillHelper.GetFloatArrayFromStr(strColWidth, ColWidth);
			}
			if (Rows > 0) {
				String strRowHeight = XMLPropertyBag.readAttribute(element, "RowHeight", "1");
				if (strRowHeight.isEmpty()) {
					strRowHeight = "1";
				}
				BillHelper.GetFloatArrayFromStr(strRowHeight, RowHeight);
			}

			// 装载TABS
			Tabs = new BillMetaUITabs(this);
			// Tabs is created for every grid node, even without a tabs element, so callers must
			// use isTabs rather than a null check to tell whether tabs exist.
			XMLPropertyBag.readProperties(doc, "BillMetaUITabs", element, Tabs, flag);
		} else {
			// parseBoolean returns true only for "true" in any letter case, so "TRUE" gives true
			// while "yes" or "1" gives false; the node is still treated as a split either way.
			Vert = Boolean.parseBoolean(sVert);

			// 子容器是普通容器时 对子容器进行递归处理
			NodeList children = element.getChildNodes();
			int count = children.getLength();
			Element child = null;
			Node node = null;
			// Only element children count, so whitespace text and comment nodes are skipped; the
			// first element becomes FirstSonPanel, the second SecondSonPanel, and a third stops
			// the loop, so any later elements are ignored. With no element children, FirstSonPanel
			// stays null and the node is later treated as a leaf.
			for (int i = 0; i < count; i++) {
				node = children.item(i);
				if (node instanceof Element) {
					child = (Element) node;
					if (FirstSonPanel == null) {
						FirstSonPanel = new BillMetaUIPanel(this);
						FirstSonPanel.ReadProperties(doc, child, flag);
					} else {
						if (SecondSonPanel != null) {
							break;
						}
						SecondSonPanel = new BillMetaUIPanel(this);
						SecondSonPanel.ReadProperties(doc, child, flag);
					}
				}
			}
		}

		SplitVisible = XMLPropertyBag.readAttribute(element, "SplitVisible", Boolean.valueOf(true));

		// 是否有标题
		Title = XMLPropertyBag.readAttribute(element, "Title", "");
		// The title styling attributes are read only when Title is non-empty; otherwise they keep
		// their field defaults, for example a height of 20. The attribute TitleBorderWeight feeds
		// the field TitleBorderThickness.
		if (Title != null && Title.length() > 0) {
			TitleHeight = XMLPropertyBag.readAttributeInt(element, "TitleHeight", 20);
			TitleMargin = XMLPropertyBag.readAttributeInt(element, "TitleMargin", 0);
			TitleBackColor = XMLPropertyBag.readAttribute(element, "TitleBackColor", "");
			TitleForeColor = XMLPropertyBag.readAttribute(element, "TitleForeColor", "");
			TitleBorderColor = XMLPropertyBag.readAttribute(element, "TitleBorderColor", "");
			TitleBorderThickness = XMLPropertyBag.readAttributeInt(element, "TitleBorderWeight", 0);
			TitleFont = new BillMetaUIFont(this);
			XMLPropertyBag.readProperties(doc, "BillMetaUIFont", element, TitleFont, flag);
			TitlePadding = XMLPropertyBag.readAttribute(element, "TitlePadding", "");
		}

		// 显示条件
		VisibleWhen = XMLPropertyBag.readAttribute(element, "VisibleWhen", "");
		EmbedConfig = XMLPropertyBag.readAttribute(element, "EmbedConfig", Boolean.valueOf(false));
		// 如果元数据标记为嵌入配置，则读取嵌入配置元模型和对应的面板Key
		EmbedMetaKey = XMLPropertyBag.readAttribute(element, "EmbedMetaKey", "");
		// The fallback below means that a missing EmbedPanelKey attribute takes the panel's own
		// Key, for example Key "p1" gives EmbedPanelKey "p1".
		EmbedPanelKey = XMLPropertyBag.readAttribute(element, "EmbedPanelKey", "");
		// 如果没有记录子Key的Key，就用当前面板的组件Key代替
		if (EmbedPanelKey.equals("")) EmbedPanelKey = Key;

		xtype = XMLPropertyBag.readAttribute(element, "xtype", (String) null);
		// xtype and xattr are read with a null default here, while WriteProperties passes "" as
		// their default.
		xattr = XMLPropertyBag.readAttribute(element, "xattr", (String) null);

		// 是否使用自适应高度
		autoHeight = XMLPropertyBag.readAttribute(element, "autoHeight", Boolean.valueOf(true));
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "Key", Key, "");
		XMLPropertyBag.writeAttribute(element, "Width", Width, null);
		XMLPropertyBag.writeAttribute(element, "WidthLock", WidthLock, Boolean.valueOf(false));

		XMLPropertyBag.writeAttribute(element, "TableFilter", TableFilter, null);
		XMLPropertyBag.writeAttribute(element, "BackPicture", BackPicture, null);
		XMLPropertyBag.writeAttribute(element, "BackGround", BackGround, null);
		XMLPropertyBag.writeAttribute(element, "BackGradient", BackGradient, null);
		XMLPropertyBag.writeAttribute(element, "GradientDirection", GradientDirection.toString(), EnumDirectionStyle.edsVERTICAL.toString());

		if(popSize != null) 
			XMLPropertyBag.writeAttribute(element, "PopSize", popSize.width + "," + popSize.height, null);

		// 是否有子容器
		if (FirstSonPanel == null) {
			// 子容器是表格时 根据表格机制进行数据初期化
			XMLPropertyBag.writeAttribute(element, "Cols", Integer.valueOf(Cols), null);
			// The grid branch is chosen by FirstSonPanel being null, the same test as isLeaf, and
			// Vert is not written here, so reloading finds no Vert attribute and takes the grid
			// branch again.
			XMLPropertyBag.writeAttribute(element, "Rows", Integer.valueOf(Rows), null);
			XMLPropertyBag.writeAttribute(element, "ColWidth", BillHelper.GetIntArrayStr(ColWidth), "1");
			XMLPropertyBag.writeAttribute(element, "RowHeight", BillHelper.GetIntArrayStr(RowHeight), "1");
			// After Fold, the tabs element is written only when Tabs has entries; reloading still
			// creates an empty Tabs for the grid node.
			XMLPropertyBag.writeAttribute(element, "Fold", Fold, Boolean.valueOf(false));

			// 装载TABS
			if (Tabs != null && Tabs.Count() != 0)
				XMLPropertyBag.writeProperties(doc, "BillMetaUITabs", element, Tabs, flag);

		} else {
			// 子容器是普通容器时 对子容器进行递归处理
			XMLPropertyBag.writeAttribute(element, "Vert", Vert, null);
			// Writing Vert makes ReadProperties take the split branch on reload, and the child
			// panels are written as nested elements, first then second, which is the order the
			// read loop assigns them.
			XMLPropertyBag.writeProperties(doc, "BillMetaUIPanel", element, FirstSonPanel, flag);
			XMLPropertyBag.writeProperties(doc, "BillMetaUIPanel", element, SecondSonPanel, flag);
		}

		XMLPropertyBag.writeAttribute(element, "SplitVisible", Boolean.valueOf(SplitVisible), Boolean.valueOf(true));

		XMLPropertyBag.writeAttribute(element, "Title", Title, "");
		// Mirrors the read side: the title styling is written only when Title is non-empty, and it
		// uses the same defaults as ReadProperties.
		if (Title != null && Title.length() > 0) {
			XMLPropertyBag.writeAttribute(element, "TitleHeight", Integer.valueOf(TitleHeight), Integer.valueOf(20));
			XMLPropertyBag.writeAttribute(element, "TitleMargin", Integer.valueOf(TitleMargin), Integer.valueOf(0));
			XMLPropertyBag.writeAttribute(element, "TitleBackColor", TitleBackColor, "");
			XMLPropertyBag.writeAttribute(element, "TitleForeColor", TitleForeColor, "");
			XMLPropertyBag.writeAttribute(element, "TitleBorderColor", TitleBorderColor, "");
			XMLPropertyBag.writeAttribute(element, "TitleBorderWeight", Integer.valueOf(TitleBorderThickness), Integer.valueOf(0));
			XMLPropertyBag.writeProperties(doc, "BillMetaUIFont", element, TitleFont, flag);
			XMLPropertyBag.writeAttribute(element, "TitlePadding", TitlePadding, "");
		}

		// 显示条件
		XMLPropertyBag.writeAttribute(element, "VisibleWhen", VisibleWhen, "");

		XMLPropertyBag.writeAttribute(element, "EmbedConfig", Boolean.valueOf(EmbedConfig), Boolean.valueOf(false));

		XMLPropertyBag.writeAttribute(element, "EmbedMetaKey", EmbedMetaKey, "");
		// This reverses the read fallback: an EmbedPanelKey equal to Key is written as "", so Key
		// "p1" with EmbedPanelKey "p1" writes "" and reads back as "p1". A differing or null value
		// is written as it is.
		String tmpEmbedPanelKey = (EmbedPanelKey == null || !EmbedPanelKey.equals(Key)) ? EmbedPanelKey : "";
		XMLPropertyBag.writeAttribute(element, "EmbedPanelKey", tmpEmbedPanelKey, "");

		XMLPropertyBag.writeAttribute(element, "xtype", xtype, "");
		XMLPropertyBag.writeAttribute(element, "xattr", xattr, "");
		XMLPropertyBag.writeAttribute(element, "autoHeight", Boolean.valueOf(autoHeight), Boolean.valueOf(true));
	}

	// 整个容器树中实际是一个普通容器的节点属于叶子节点
	public boolean isLeaf() {
		// Only FirstSonPanel is checked, because both the XML and stream readers fill the first
		// child before the second.
		boolean isLeaf = true;
		if (FirstSonPanel != null) {
			isLeaf = false;
		}
		return isLeaf;
	}

	// 是否挂载了子页签
	public boolean isTabs() {
		// A non-null Tabs alone is not enough, since ReadProperties creates an empty Tabs for
		// every grid node, so the count must also be positive.
		boolean isTabs = false;
		if (Tabs != null && Tabs.Count() > 0) {
			isTabs = true;
		}
		return isTabs;
	}

	
	/**
	 * @return the popSize
	 */
	public Dimension getPopSize() {
		// Returns the stored Dimension itself; a null value means no PopSize is written in either
		// format.
		return popSize;
	}

	/**
	 * @param popSize the popSize to set
	 */
	public void setPopSize(Dimension popSize) {
		this.popSize = popSize;
	}

	/** 是否使用自适应高度 */
	private boolean autoHeight = true;
	/** 面板类型 */
	private String xtype;
	/** 面板高级属性 */
	private String xattr;

	/** 容器名称 */
	public String Key;
	/** 容器宽度比例 */
	public Float Width = new Float(0);
	/** 容器宽度是否锁定 */
	public Boolean WidthLock = false;
	/** 子容器是水平排列还是垂直排列 */
	public Boolean Vert = false;
	/** 表格列数(Vert = true时不表格不使用此属性) */
	public int Cols = 1;
	/** 表格行数(Vert = true时不表格不使用此属性) */
	public int Rows = 1;
	/** 表格列宽比例数组(Vert = true时不表格不使用此属性) */
	public ArrayList<Float> ColWidth;
	/** 表格行高比例数组(Vert = true时不表格不使用此属性) */
	public ArrayList<Float> RowHeight;
	/** 是否可被折叠 */
	public Boolean Fold = false;
	/** 第一个子容器 (设置了Vert时使用此属性) */
	public BillMetaUIPanel FirstSonPanel;
	/** 第二个子容器 (设置了Vert时使用此属性) */
	public BillMetaUIPanel SecondSonPanel;
	/** 容器所属页签 */
	public BillMetaUITabs Tabs;
	/** 容器所属Tab页面在界面中的索引号(不在元模型中持久化) */
	public int TableIndex = -1;
	/** 表格过滤器 */
	public String TableFilter = null;
	/** 如果有两个子容器 是否显示中间的分割线 */
	public boolean SplitVisible = true;
	/** 背景图片 */
	public String BackPicture = null;
	/** 背景颜色 */
	public String BackGround = null;
	/** 渐变背景色 */
	public String BackGradient = null;
	/** 渐变方向 */
	public EnumDirectionStyle GradientDirection = EnumDirectionStyle.edsVERTICAL;
	/** 标题 */
	public String Title = "";
	/** 容器左右Margin */
	public int TitleMargin = 0;
	/** 容器标题高度 */
	public int TitleHeight = 20;
	/** 容器标题背景色 */
	public String TitleBackColor = "";
	/** 容器标题前景颜色 */
	public String TitleForeColor = "";
	/** 标头样式 */
	public BillMetaUIFont TitleFont = null;
	/** 标题边框线宽 */
	public int TitleBorderThickness = 0;
	/** 标题边框颜色 */
	public String TitleBorderColor = "";
	/** 标头内边距(左 上 右 右) */
	public String TitlePadding = "";
	/** 显示的条件 */
	public String VisibleWhen = "";
	/** 弹出 */
	private Dimension popSize = null;
	/** 是否嵌入其他的配置 */
	public boolean EmbedConfig = false;
	/** 当前嵌入的配置元模型关键字 */
	public String EmbedMetaKey = "";
	/** 当前嵌入的配置面板标志 */
	public String EmbedPanelKey = "";

	/* getter and setter ******************************************************************************/
	/**
	 * 取得 是否使用自适应高度
	 * @return 是否使用自适应高度
	 */
	public boolean isAutoHeight() {
		return autoHeight;
	}

	/**
	 * 设置 是否使用自适应高度
	 * @param autoHeight 是否使用自适应高度
	 */
	public void setAutoHeight(boolean autoHeight) {
		this.autoHeight = autoHeight;
	}

	/**
	 * 取得 面板类型
	 * @return 面板类型
	 */
	public String getXtype() {
		return xtype;
	}

	/**
	 * 设置 面板类型
	 * @param xtype 面板类型
	 */
	public void setXtype(String xtype) {
		this.xtype = xtype;
	}

	/**
	 * 取得 面板高级属性
	 * @return 面板高级属性
	 */
	public String getXattr() {
		return xattr;
	}

	/**
	 * 设置 面板高级属性
	 * @param xattr 面板高级属性
	 */
	public void setXattr(String xattr) {
		this.xattr = xattr;
	}

	/**
	 * Fields are read in exactly the order writeExternal writes them; adding or reordering a field
	 * on one side without the other shifts every later read.
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		Key = StringUtil.readUTF(in);
		if (Key != null) {
			// Interning makes equal keys from many deserialized panels share one String instance.
			Key = Key.intern();
		}
		Width = in.readFloat();
		WidthLock = in.readBoolean();
		TableFilter = StringUtil.readUTF(in);
		BackPicture = StringUtil.readUTF(in);
		BackGround = StringUtil.readUTF(in);
		BackGradient = StringUtil.readUTF(in);
		// The direction travels as the int from get() and is mapped back through getObject.
		GradientDirection = EnumDirectionStyle.getObject(in.readInt());

		String sPopSize = StringUtil.readUTF(in);
		if (!StringUtil.isBlankOrNull(sPopSize)) {
			String[] size = sPopSize.split(",");
			popSize = new Dimension(VariantConvertor.toInt(size[0]), VariantConvertor.toInt(size[1]));
		}

		// The flag was written as FirstSonPanel != null, and it picks between the grid fields and
		// the child panels that follow in the stream.
		boolean hasSon = in.readBoolean();
		if (!hasSon) {
			Cols = in.readInt();
			Rows = in.readInt();
			Fold = in.readBoolean();
			// A ratio string is present only when its count is positive, matching the writer's
			// condition; for example, Cols of 0 means no column string is read and ColWidth stays
			// empty.
			if (Cols > 0) {
				String strColWidth = StringUtil.readUTF(in);
				BillHelper.GetFloatArrayFromStr(strColWidth, ColWidth);
			}
			if (Rows > 0) {
				String strRowHeight = StringUtil.readUTF(in);
				BillHelper.GetFloatArrayFromStr(strRowHeight, RowHeight);
			}
			// Here the flag is true when tabs follow; the writer sets it whenever Tabs is
			// non-null, even if it is empty.
			boolean b = in.readBoolean();
			if (b) {
				Tabs = new BillMetaUITabs(this);
				Tabs.readExternal(in);
			}

		} else {
			Vert = in.readBoolean();
			// The writer puts 1 or 2 here, and each child reads its whole subtree recursively
			// before the next value in the stream.
			int sonCount = in.readInt();
			if (sonCount > 0) {
				FirstSonPanel = new BillMetaUIPanel(this);
				FirstSonPanel.readExternal(in);
			}
			if (sonCount > 1) {
				SecondSonPanel = new BillMetaUIPanel(this);
				SecondSonPanel.readExternal(in);
			}
		}
		SplitVisible = in.readBoolean();
		Title = StringUtil.readUTF(in);
		if (Title != null && Title.length() > 0) {
			TitleHeight = in.readInt();
			TitleMargin = in.readInt();
			TitleBackColor = StringUtil.readUTF(in);
			TitleForeColor = StringUtil.readUTF(in);
			TitleBorderColor = StringUtil.readUTF(in);
			TitleBorderThickness = in.readInt();
			// This flag has the opposite sense to the tabs flag: true means no font follows.
			boolean isNull = in.readBoolean();
			if (!isNull) {
				TitleFont = new BillMetaUIFont(this);
				TitleFont.readExternal(in);
			}
			TitlePadding = StringUtil.readUTF(in);
		}
		// 显示条件
		VisibleWhen = StringUtil.readUTF(in);

		EmbedConfig = in.readBoolean();
		EmbedMetaKey = StringUtil.readUTF(in);
		// The stream carries EmbedPanelKey as written, with no fallback to Key as in the XML form.
		EmbedPanelKey = StringUtil.readUTF(in);

		xtype = StringUtil.readUTF(in);
		xattr = StringUtil.readUTF(in);
		autoHeight = in.readBoolean();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, Key);
		// Width, WidthLock and Fold are unboxed by these writes, and GradientDirection is
		// dereferenced, so all of them must be non-null before serializing.
		out.writeFloat(Width);
		out.writeBoolean(WidthLock);
		StringUtil.writeUTF(out, TableFilter);
		StringUtil.writeUTF(out, BackPicture);
		StringUtil.writeUTF(out, BackGround);
		StringUtil.writeUTF(out, BackGradient);
		out.writeInt(GradientDirection.get());

		String s = (popSize == null ? null : popSize.width + "," + popSize.height);
		StringUtil.writeUTF(out, s);

		// Whether the node is a split is decided only by FirstSonPanel; readExternal relies on
		// this flag to pick its branch.
		boolean hasSon = (FirstSonPanel != null);
		out.writeBoolean(hasSon);
		if (!hasSon) {
			out.writeInt(Cols);
			out.writeInt(Rows);
			out.writeBoolean(Fold);

			if (Cols > 0) {
				StringUtil.writeUTF(out, BillHelper.GetFloatArrayStr(ColWidth));
			}

			if (Rows > 0) {
				StringUtil.writeUTF(out, BillHelper.GetFloatArrayStr(RowHeight));
			}

			if (Tabs != null) {
				// 有TABS
				out.writeBoolean(true);
				Tabs.writeExternal(out);
			} else {
				// 没有TABS
				out.writeBoolean(false);
			}

		} else {
			out.writeBoolean(Vert);
			// This is 2 when a second child exists, otherwise 1, and FirstSonPanel is always
			// written in this branch.
			int sonCount = SecondSonPanel == null ? 1 : 2;
			out.writeInt(sonCount);
			FirstSonPanel.writeExternal(out);
			if (sonCount > 1) {
				SecondSonPanel.writeExternal(out);
			}

		}
		out.writeBoolean(SplitVisible);
		StringUtil.writeUTF(out, Title);
		if (Title != null && Title.length() > 0) {
			out.writeInt(TitleHeight);
			out.writeInt(TitleMargin);
			StringUtil.writeUTF(out, TitleBackColor);
			StringUtil.writeUTF(out, TitleForeColor);
			StringUtil.writeUTF(out, TitleBorderColor);
			out.writeInt(TitleBorderThickness);
			// The flag is written as true when the font is absent, which is the sense readExternal
			// expects.
			boolean isNull = (TitleFont == null);
			out.writeBoolean(isNull);
			if (!isNull) {
				TitleFont.writeExternal(out);
			}
			StringUtil.writeUTF(out, TitlePadding);
		}
		// 显示条件
		StringUtil.writeUTF(out, VisibleWhen);

		out.writeBoolean(EmbedConfig);
		StringUtil.writeUTF(out, EmbedMetaKey);
		StringUtil.writeUTF(out, EmbedPanelKey);

		StringUtil.writeUTF(out, xtype);
		StringUtil.writeUTF(out, xattr);
		out.writeBoolean(autoHeight);
	}

	/**
	 * Assignments copy references, so ColWidth, RowHeight, TitleFont and popSize are shared with
	 * the source and a change through either panel shows in both. Child panels, Tabs, TableIndex
	 * and the parent link are not copied.
	 */
	public void cloneProperties(BillMetaUIPanel srcMetaUIPanel) {
		Key = srcMetaUIPanel.Key;
		Width = srcMetaUIPanel.Width;
		WidthLock = srcMetaUIPanel.WidthLock;
		TableFilter = srcMetaUIPanel.TableFilter;
		BackPicture = srcMetaUIPanel.BackPicture;
		BackGround = srcMetaUIPanel.BackGround;
		BackGradient = srcMetaUIPanel.BackGradient;
		GradientDirection = srcMetaUIPanel.GradientDirection;
		popSize = srcMetaUIPanel.popSize;
		Cols = srcMetaUIPanel.Cols;
		Rows = srcMetaUIPanel.Rows;
		Fold = srcMetaUIPanel.Fold;
		ColWidth = srcMetaUIPanel.ColWidth;
		RowHeight = srcMetaUIPanel.RowHeight;
		Vert = srcMetaUIPanel.Vert;
		SplitVisible = srcMetaUIPanel.SplitVisible;
		TitleHeight = srcMetaUIPanel.TitleHeight;
		Title = srcMetaUIPanel.Title;
		TitleMargin = srcMetaUIPanel.TitleMargin;
		TitleBackColor = srcMetaUIPanel.TitleBackColor;
		TitleForeColor = srcMetaUIPanel.TitleForeColor;
		TitleBorderColor = srcMetaUIPanel.TitleBorderColor;
		TitleBorderThickness = srcMetaUIPanel.TitleBorderThickness;
		TitleFont = srcMetaUIPanel.TitleFont;
		TitlePadding = srcMetaUIPanel.TitlePadding;
		VisibleWhen = srcMetaUIPanel.VisibleWhen;
		EmbedConfig = srcMetaUIPanel.EmbedConfig;
		EmbedMetaKey = srcMetaUIPanel.EmbedMetaKey;
		EmbedPanelKey = srcMetaUIPanel.EmbedPanelKey;

		xtype = srcMetaUIPanel.xtype;
		xattr = srcMetaUIPanel.xattr;
		autoHeight = srcMetaUIPanel.autoHeight;
	}

	@Override
	public String toString() {
		// The output is built recursively through the children's toString; for example, a node
		// "root" with two leaf children "left" and "right" gives "root [ left, right ] ", and a
		// missing second child prints as "null".
		StringBuilder sb = new StringBuilder(128);
		sb.append(Key);
		if (Tabs != null && Tabs.Count() > 0) {
			sb.append(" TABS:").append(Tabs);
		}
		if (FirstSonPanel != null || SecondSonPanel != null) {
			sb.append(" [ ");
			sb.append(FirstSonPanel);
			sb.append(", ");
			sb.append(SecondSonPanel);
			sb.append(" ] ");
		}

		return sb.toString();
	}
}
