/*
 * Describes one field of a linked table's metadata: key, caption, database column and table
 * location, data type with length or precision, defaults and formulas, triggers, filters,
 * expansion settings and the UI control that shows it. State is persisted two ways: as XML
 * attributes by ReadProperties and WriteProperties, and as a binary stream by readExternal and
 * writeExternal. Each reader must take values in the order and under the conditions its writer
 * used. ControlType selects the control object that createControlObject builds; pSetCaption then
 * writes the caption into it and generateUICommon caches its shared UI settings. Item-link data
 * sits in a lazily created ItemFieldData holder whose getters fall back to defaults.
 */
package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSetUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.RowSetMetaData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Java serialization of this class goes through readExternal and writeExternal, which is why the
 * public no-argument constructor below is needed; XML persistence goes through ReadProperties and
 * WriteProperties instead.
 */
public class BillMetaField extends KeyPairObject implements Externalizable {
	/**
	 * Leaves the parent unset, so the XML duplicate-key check and any lookup that goes through
	 * getParentMetaData cannot work on a field built here until a parent is set.
	 */
	public BillMetaField() {
		init();
	}

	/**
	 * ReadProperties runs its duplicate-key check and registers the key only when this parent is a
	 * BillMetaFieldCollection.
	 */
	public BillMetaField(XMLPropertyBagBaseObject parent) {
		super();
		setParentItem(parent);

		init();
	}

	/**
	 * Returns the METANAME constant, so every instance reports the same meta name.
	 */
	@Override
	public String getMetaName() {
		return METANAME;
	}

    /**
     * Starts as an empty string here, but init, called by both constructors, resets it to null, so
     * a new field has no URL; it is read from a URL attribute matched ignoring case and written
     * with null as the default.
     */
    private String url = ""; 
    
    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    @Override
    public String getKey() {
		return Key;
	}

	public String getDBColumnName() {
		return DBColumnName;
	}

    /**
     * Free-form strings read from the xtype and xattr attributes (matched ignoring case), written
     * back with null defaults and carried in the binary stream; nothing else in this class
     * interprets them.
     */
    private String xtype = null; 
    
    public String getXtype() {
        return xtype;
    }

    public void setXtype(String xtype) {
        this.xtype = xtype;
    }
    
    private String xattr = null; 
    
    public String getXattr() {
        return xattr;
    }

    public void setXattr(String xattr) {
        this.xattr = xattr;
    }
    
    /**
     * Restores the starting values. Caption and ExtraTriggers are each assigned twice; the later
     * line wins, so ExtraTriggers ends as an empty string rather than null. RoundingMode
     * "halfeven" and FormulaOrder -1 match the defaults WriteProperties passes. The boxed Boolean
     * members get non-null values here, which writeExternal needs because it unboxes them. Members
     * init does not touch, such as useDataFilter and TabIndex, keep their declared initial values.
     */
    private void init() {
		Key = null;
		Caption = null;
		DBLocation = 0;
		KeyEnter = "";
		CheckRule = null;
		Triggers = null;
		ExtraTriggers = null;
		DBColumnName = "";
		SpanIndex = 0;
		FieldType = null;
		CharLen = 0;
		DecPrecision = 0;
		DecScale = 0;
		m_lReserve0 = 0;
		m_lReserve1 = 0;
		HasDefaultValue = false;
		EnableMultiLang = false;
		DefaultValue = "";
		DefaultFormulaValue = "";
		InitialFormula = null;
		ControlType = null;
		ControlObj = null;
		CondDefaultSign = EConditionOperator.ecoEqual;
		SubTotal = false;
		CanPaste = true;
		Expand = false;
		bGroup = false;
		CanSort = false;
		SelectValue = null;
		ExpandFilter = null;
		AddUpRefField = null;
		// -1 marks a field that is not placed in a grid; toString, getPanelKey and the same-grid
		// checks in addFilterField and addWhereClauseField all test GridIndex >= 0.
		GridIndex = -1;
		NumberSepShow = false;
		cutZero = false;
		Caption = null;

		IsTriggerChecked = false;
		Filters = null;
		whereClauses = null;

		ExtraTriggers = "";
		ValueFormula = false;
		GlobalFormula = false;
		FormulaOrder = -1;

		isTransFocusCellAllowed = "";

		RoundingMode = "halfeven";

		url = null;
	}

	/**
	 * Returns the public useDataFilter member, which starts as true and is not reset by init.
	 */
	public boolean useDataFilter() {
		return useDataFilter;
	}

	/**
	 * Walks every attribute of the element and assigns the matching member; unknown names are
	 * skipped. Names are compared with exact case up to DynamicToolTipText, and ignoring case from
	 * IsPrimary through URL. Integer attributes go through Integer.parseInt, so a value such as
	 * DecScale="x" throws NumberFormatException and stops the read part-way. After the loop come
	 * Notes, the CorpID adjustment, the duplicate-key check, filters, item sub-collections,
	 * control sync and the dimension, in that order.
	 */
	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		NamedNodeMap atts = element.getAttributes();
		String attN;
		String attV;
		Node att;
		int attCount = atts.getLength();

		// DOM attribute maps carry no defined order, so when two attributes feed one member the
		// one met later decides the value. This happens for Caption and Description, and for
		// FieldType and HasFormulaItemKey.
		for (int i = 0; i < attCount; i++) {
			att = atts.item(i);
			attN = att.getNodeName();
			attV = att.getNodeValue();

			if (attN.equals("Key")) {
				Key = XMLPropertyBag.getCachedString(attV);
			} else if (attN.equals("Caption")) {
				Caption = XMLPropertyBag.getCachedString(attV);
			} else if (attN.equals("Description")) {
				Caption = XMLPropertyBag.getCachedString(attV);
			} else if (attN.equals("DBLocation")) {
				// The text is turned into an int table index by
				// EBillFieldLocation.parseTableIndex; WriteProperties converts it back with
				// toStringTableIndex.
				setDBLocation(EBillFieldLocation.parseTableIndex(attV));
			} else if (attN.equals("CheckRule")) {
				CheckRule = attV;
			} else if (attN.equals("CheckRuleType")) {
				CheckRuleType = Integer.parseInt(attV);
			} else if (attN.equals("Triggers")) {
				// setTriggers parses the trigger list, or stores null for a blank value.
				setTriggers(attV);
			} else if (attN.equals("ExtraTriggers")) {
				ExtraTriggers = attV;
			} else if (attN.equals("DBColumnName")) {
				DBColumnName = XMLPropertyBag.getCachedString(attV);
			} else if (attN.equals("FieldType")) {
				FieldType = EBillFieldType.parse(attV);
				// A dynamic item ID is marked as having a formula item key, which also creates the
				// ItemFieldData holder; a HasFormulaItemKey attribute met later in the map can
				// still override it.
				if (FieldType == EBillFieldType.ebftDynamicItemID) {
					setHasFormulaItemKey(true);
				}
			} else if (attN.equals("KeyEnter")) {
				KeyEnter = attV;
			} else if (attN.equals("ItemKey")) {
				setItemKey(XMLPropertyBag.getCachedString(attV));
			} else if (attN.equals("ItemPropKey")) {
				// setItemPropKey replaces a blank value with "ID", so ItemPropKey="" ends up
				// stored as "ID".
				setItemPropKey(XMLPropertyBag.getCachedString(attV));
			} else if (attN.equals("ItemField.Key")) {
				setItemFieldKey(XMLPropertyBag.getCachedString(attV));
			} else if (attN.equals("DecPrecision")) {
				DecPrecision = Integer.parseInt(attV);
			} else if (attN.equals("DecScale")) {
				DecScale = Integer.parseInt(attV);
			} else if (attN.equals("CutZero")) {
				cutZero = Boolean.parseBoolean(attV);
			} else if (attN.equals("CharLen")) {
				CharLen = Integer.parseInt(attV);
			} else if (attN.equals("sLevelValue")) {
				LevelValue = attV;
			} else if (attN.equals("RowHasChild")) {
				rowHasChild = attV;
			} else if (attN.equals("SpanIndex")) {
				SpanIndex = Integer.parseInt(attV);
			} else if (attN.equals("HasDefaultValue")) {
				HasDefaultValue = Boolean.parseBoolean(attV);
			} else if (attN.equals("DefaultValue")) {
				DefaultValue = attV;
			} else if (attN.equals("DefaultFormulaValue")) {
				DefaultFormulaValue = attV;
			} else if (attN.equals("InitialFormula")) {
				InitialFormula = attV;
			} else if (attN.equals("SubTotal")) {
				SubTotal = Boolean.parseBoolean(attV);
			} else if (attN.equals("IsAddUp")) {
				IsAddUp = Boolean.parseBoolean(attV);
			} else if (attN.equals("AddUpRefField")) {
				AddUpRefField = XMLPropertyBag.getCachedString(attV);
			} else if (attN.equals("NumberSepShow")) {
				NumberSepShow = Boolean.parseBoolean(attV);
			} else if (attN.equals("CanPaste")) {
				CanPaste = Boolean.parseBoolean(attV);
			} else if (attN.equals("ExpandFilter")) {
				ExpandFilter = attV;
			} else if (attN.equals("SelectValue")) {
				SelectValue = attV;
			} else if (attN.equals("CanSort")) {
				CanSort = Boolean.parseBoolean(attV);
			} else if (attN.equals("CondGroup")) {
				CondGroup = Integer.parseInt(attV);
			} else if (attN.equals("CondDefaultSign")) {
				CondDefaultSign = EConditionOperator.parse(attV);
			} else if (attN.equals("DblClick")) {
				dblClick = attV;
			} else if (attN.equals("IsExpandRowGroupFld")) {
				IsExpandRowGroupFld = attV;
			} else if (attN.equals("ControlType")) {
				// A type other than etUNKNOWN builds a fresh control object and reads that
				// control's own attributes from this same element, keyed by the control's meta
				// name. etUNKNOWN leaves ControlObj null, as init set it. A type with no case in
				// createControlObject throws a RuntimeException there.
				ControlType = EControlType.parse(attV);
				if (ControlType != EControlType.etUNKNOWN) {
					createControlObject();
					if (ControlObj != null) {
						XMLPropertyBag.readProperties(doc, ControlObj
								.getMetaName(), element, ControlObj, flag);
					}
				}
			} else if (attN.equals("ItemMatchMask")) {
				setItemMatchMask(EnumItemMatchMask.parse(attV));
			} else if (attN.equals("bGroup")) {
				bGroup = Boolean.parseBoolean(attV);
			} else if (attN.equals("IsExpandRowGroupFld")) {
				IsExpandRowGroupFld = attV;
			} else if (attN.equals("sExpandSource")) {
				ExpandSource = attV;
			} else if (attN.equals("ExpandMode")) {
				expandMode = attV;
			} else if (attN.equals("ExpandLevel")) {
				expandLevel = attV;
			} else if (attN.equals("ShowModeAfterExpand")) {
				showModeAfterExpand = attV;
			} else if (attN.equals("ExpandDicTreeFilter")) {
				expandDicTreeFilter = attV;
			} else if (attN.equals("ExpandAllDicTree")) {
				isExpandAllDicTree = Boolean.parseBoolean(attV);
			}else if (attN.equals("HasFormulaItemKey")) {
				setHasFormulaItemKey(Boolean.parseBoolean(attV));
			} else if (attN.equals("ValueFormula")) {
				ValueFormula = Boolean.parseBoolean(attV);
			} else if (attN.equals("GlobalFormula")) {
				GlobalFormula = Boolean.parseBoolean(attV);
			} else if (attN.equals("FormulaOrder")) {
				FormulaOrder = Integer.parseInt(attV);
			} else if (attN.equals("ExpandAddSum")) {
				ExpandAddSum = Boolean.parseBoolean(attV);
			} else if (attN.equals("UseDataFilter")) {
				useDataFilter = Boolean.parseBoolean(attV);
			} else if (attN.equals("ShortCut")) {
				// ignored
			} else if (attN.equals("UseUserCfg")) {
				UseUserCfg = Boolean.parseBoolean(attV);
			} else if (attN.equals("isTransFocusCellAllowed")) {
				isTransFocusCellAllowed = XMLPropertyBag.getCachedString(attV);
			} else if (attN.equals("width")) {
				// ignored
			} else if (attN.equals("LiteralPair")) {
				LiteralPair = attV;
			} else if (attN.equals("RecordChange")) {
				RecordChange = Boolean.parseBoolean(attV);
			} else if (attN.equals("DefaultToolTipText")) {
				DefaultToolTipText = attV;
			} else if (attN.equals("AutoSequence")) {
				AutoSequence = Boolean.parseBoolean(attV);
			} else if (attN.equals("DynamicToolTipText")) {
				DynamicToolTipText = attV;
			} else if (attN.equalsIgnoreCase("IsPrimary")) {
				IsPrimary = Boolean.parseBoolean(attV);
			} else if (attN.equalsIgnoreCase("tabindex")) {
				TabIndex = Integer.parseInt(attV);
			} else if (attN.equalsIgnoreCase("RoundingMode")) {
				RoundingMode = attV;
			} else if (attN.equalsIgnoreCase("isSingleCond")) {
				isSingleCond = Boolean.parseBoolean(attV);
			} else if (attN.equalsIgnoreCase("isDependency")) {
				isDependency = Boolean.parseBoolean(attV);
			} else if (attN.equalsIgnoreCase("xtype")) {
                xtype = attV;
            } else if (attN.equalsIgnoreCase("xattr")) {
                xattr = attV;
            } else if (attN.equalsIgnoreCase("Tag")) {
                Tag = attV;
            } else if (attN.equalsIgnoreCase("URL")) {
                url = attV;    
		    } else if (attN.equals("EnableMultiLang")) {
                    EnableMultiLang = Boolean.parseBoolean(attV);
            }
		}

		// Notes may come from child text/CDATA or from an attribute, with "" passed as the value
		// to use when neither is present.
		Notes = XMLPropertyBag.readTextCDataOrAttribute(element, "Notes", "");


		// A column named CorpID, in any case, becomes a cluster field unless it is already a
		// cluster or bill ID. Example: FieldType="Int" with DBColumnName="corpid" becomes
		// ebftCluster here. WriteProperties writes such a column as ItemID when it has an item key
		// and as Int otherwise, so the XML never holds Cluster for a CorpID column.
		if (FieldType != EBillFieldType.ebftCluster && FieldType != EBillFieldType.ebftBillID && "CorpID".equalsIgnoreCase(DBColumnName)){
			FieldType = EBillFieldType.ebftCluster;
		} 

		// Flag 0 enables the duplicate-key check. A key already registered in the parent
		// collection is reported through DebugUtil.error with the owning table's key, yet the read
		// continues and the key is appended again. A duplicate therefore yields a report, not a
		// failure.
		if (flag == 0) {
			if (getParentItem() instanceof BillMetaFieldCollection) {
				BillMetaFieldCollection Fields = (BillMetaFieldCollection) getParentItem();
				if (Fields.KeyExist(Key)) {
					BillMetaLinkedTable oTable = (BillMetaLinkedTable) Fields.getParentItem();
					DebugUtil.error("表单" + oTable.Key + "中存在相同的字段Key["
							+ Key + "]。");
				}
				Fields.AppendKey(Key);
			}
		}


		// Filters and where clauses are reused if already present, otherwise created with this
		// field as owner, and then filled from their nested XML.
		if (Filters == null) {
			Filters = new BillMetaFilters(this);
		}
		XMLPropertyBag.readProperties(doc, "BillMetaFilters", element, Filters, flag);

		if (whereClauses == null) {
			whereClauses = new BillMetaWhereClauses(this);
		}
		XMLPropertyBag.readProperties(doc, "BillMetaWhereClauses", element,
				whereClauses, flag);

		// On each read of a field of these types, the sub-collections are replaced with new empty
		// collections owned by this field, discarding earlier contents; readExternal does the
		// same.
		if (FieldType == EBillFieldType.ebftMtlExProp
				|| FieldType == EBillFieldType.ebftStatus) {
			setMtlExSubPropFlds(new BillMetaFieldCollection(this));
		} else if (FieldType == EBillFieldType.ebftItemID
				|| FieldType == EBillFieldType.ebftDynamicItemID
				|| FieldType == EBillFieldType.ebftCluster) {
			setItemPropFlds(new BillMetaFieldCollection(this));
		}

		// pSetCaption and generateUICommon cast ControlObj according to ControlType, so they must
		// follow the loop that created ControlObj; with no ControlType both do nothing.
		pSetCaption();
		generateUICommon();
		// The dimension is built from nested BillMetaDimension content with this field as owner,
		// replacing any earlier one.
		dimension = ((BillMetaDimension) XMLPropertyBag.readProperties(doc, "BillMetaDimension", element, BillMetaDimension.class, this, flag));
		// Only in new-designer mode, a Select field whose DBLocation is above 0 is rejected. The
		// RuntimeException names the table, when one is found, and the key, and it is raised after
		// the rest of the field has already been read.
		if(DataConstant.isNewDesigner&&this.FieldType==EBillFieldType.ebftSelect&&DBLocation>0) {
		    BillMetaLinkedTable parentLinkedTable = getParentLinkedTable();
		    throw new RuntimeException((parentLinkedTable!=null?parentLinkedTable.getDetailString()+"中的":"")+"字段"+this.Key+"为Select类型,而DBLocation不为None,不支持.");
		}
	}

	/**
	 * Writes the attributes ReadProperties understands, each writeAttribute call receiving a
	 * default value alongside the current one. Type-specific sizes go out only for the types that
	 * use them. Filters, where clauses, add-up data, ExpandAddSum and RoundingMode are written
	 * only under conditions. Writing also has a side effect: the item key block can change
	 * HasFormulaItemKey before that flag is written.
	 */
	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "Key", Key, null);
		XMLPropertyBag.writeAttribute(element, "Caption", Caption, null);
		XMLPropertyBag.writeAttribute(element, "DBLocation", EBillFieldLocation
				.toStringTableIndex(getDBLocation()), null);
		XMLPropertyBag.writeAttribute(element, "CheckRule", CheckRule, null);
		XMLPropertyBag.writeAttribute(element, "CheckRuleType", CheckRuleType,
				0);
		XMLPropertyBag.writeAttribute(element, "Triggers", BillHelper
				.GetTBillFieldtriggerArrayStr(Triggers), "");
		XMLPropertyBag.writeAttribute(element, "ExtraTriggers", ExtraTriggers,
				"");
		XMLPropertyBag.writeAttribute(element, "DBColumnName", DBColumnName, "");
		XMLPropertyBag.writeAttribute(element, "KeyEnter", KeyEnter, "");


		// Undoes the CorpID coercion done on read: a cluster CorpID column is written as ItemID
		// when it has an item key, otherwise as Int. Other types are written as they are, and a
		// null FieldType writes no FieldType attribute.
		if (FieldType != null) {
			if(FieldType == EBillFieldType.ebftCluster && "CorpID".equalsIgnoreCase(DBColumnName) && !StringUtil.isBlankOrNull(getItemKey())) {
				XMLPropertyBag.writeAttribute(element, "FieldType", EBillFieldType.ebftItemID.toString(), null);
			} else if (FieldType == EBillFieldType.ebftCluster && "CorpID".equalsIgnoreCase(DBColumnName)){
				XMLPropertyBag.writeAttribute(element, "FieldType", EBillFieldType.ebftInt.toString(), null);
			} else{
				XMLPropertyBag.writeAttribute(element, "FieldType", FieldType.toString(), null);
			}
		}
		if (getItemMatchMask() != null) {
			XMLPropertyBag
					.writeAttribute(element, "ItemMatchMask", getItemMatchMask()
							.toString(), EnumItemMatchMask.eimmNormalSelect
							.toString());
		}

		// Besides writing ItemKey, this recomputes HasFormulaItemKey for fields that are neither
		// ebftItemProp nor ebftMtlExProp. A key naming a meta table or layer relation clears the
		// flag, dynamic item IDs excepted; any other key sets it. This runs before
		// HasFormulaItemKey is written below, so the saved value reflects the check, and
		// getParentMetaData must return a usable object here.
		String itemKey = getItemKey();
		if (itemKey != null && itemKey.length() > 0) {
			XMLPropertyBag.writeAttribute(element, "ItemKey", itemKey, "");
			if (FieldType != EBillFieldType.ebftItemProp && FieldType != EBillFieldType.ebftMtlExProp) {
				if (getParentMetaData().MetaTables.exists(itemKey) || getParentMetaData().layerMetaData.getLayerRelations().exists(itemKey)) {
					if (FieldType != EBillFieldType.ebftDynamicItemID) {
						setHasFormulaItemKey(false);
					}
				} else {
					setHasFormulaItemKey(true);
				}
			}
		}
		String itemPropKey = getItemPropKey();
		if (itemPropKey != null && itemPropKey.length() > 0) {
			XMLPropertyBag.writeAttribute(element, "ItemPropKey",
					itemPropKey, "");
		}
		// Only the size attributes the type uses are written. Example: a Decimal with DecPrecision
		// 18 and DecScale 4 writes both, while an Int writes neither. CharLen goes out only for
		// multi item ID, Varchar and Attachment fields.
		if (FieldType == EBillFieldType.ebftMultiItemID) {
			XMLPropertyBag.writeAttribute(element, "CharLen", CharLen, 0);
		} else if (FieldType == EBillFieldType.ebftItemProp
				|| FieldType == EBillFieldType.ebftMtlExProp) {
			XMLPropertyBag.writeAttribute(element, "ItemField.Key",
					getItemFieldKey(), "");
		} else if (FieldType == EBillFieldType.ebftPrice
				|| FieldType == EBillFieldType.ebftDecimal) {
			XMLPropertyBag.writeAttribute(element, "DecPrecision",
					DecPrecision, 0);
			XMLPropertyBag.writeAttribute(element, "DecScale", DecScale, 0);
		} else if (FieldType == EBillFieldType.ebftAmount
				|| FieldType == EBillFieldType.ebftMoney) {
			XMLPropertyBag.writeAttribute(element, "DecPrecision",
					DecPrecision, 0);
			XMLPropertyBag.writeAttribute(element, "DecScale", DecScale, 0);
		} else if (FieldType == EBillFieldType.ebftVarchar
				|| FieldType == EBillFieldType.ebftAttachment) {
			XMLPropertyBag.writeAttribute(element, "CharLen", CharLen, 0);
		}

		 XMLPropertyBag.writeAttribute(element, "sLevelValue", LevelValue, null);
		XMLPropertyBag.writeAttribute(element, "RowHasChild", rowHasChild,
				null);
		XMLPropertyBag.writeAttribute(element, "SpanIndex", SpanIndex, 0);
		XMLPropertyBag.writeAttribute(element, "HasDefaultValue",
				HasDefaultValue, false);
		// HasDefaultValue is a Boolean, so the null check keeps unboxing from throwing;
		// DefaultValue is written only when the flag is true.
		if (HasDefaultValue != null && HasDefaultValue && DefaultValue != null) {
			XMLPropertyBag.writeAttribute(element, "DefaultValue",
					DefaultValue.toString(), "");
		}

		XMLPropertyBag.writeAttribute(element, "DefaultFormulaValue",
				DefaultFormulaValue, "");
		XMLPropertyBag
				.writeAttribute(element, "InitialFormula", InitialFormula, "");
		XMLPropertyBag.writeAttribute(element, "SubTotal", SubTotal, false);
		// IsAddUp and AddUpRefField are written only for add-up fields; otherwise both are absent
		// and keep their initial values on reading.
		if (IsAddUp) {
			XMLPropertyBag.writeAttribute(element, "IsAddUp", IsAddUp, false);
			XMLPropertyBag.writeAttribute(element, "AddUpRefField",
					AddUpRefField, "");
		}

		XMLPropertyBag.writeAttribute(element, "CanPaste", CanPaste, true);
		XMLPropertyBag.writeAttribute(element, "CanSort", CanSort, false);
		XMLPropertyBag.writeAttribute(element, "NumberSepShow", NumberSepShow,
				false);
		XMLPropertyBag.writeAttribute(element, "CutZero", cutZero, false);
		XMLPropertyBag.writeAttribute(element, "ExpandFilter", ExpandFilter, "");
		XMLPropertyBag.writeAttribute(element, "SelectValue", SelectValue, "");
		XMLPropertyBag.writeAttribute(element, "CondGroup", CondGroup, 0);

		if (CondDefaultSign != null) {
			XMLPropertyBag.writeAttribute(element, "CondDefaultSign",
					CondDefaultSign.toString(), EConditionOperator.ecoEqual
							.toString());
		}
		// The control's own attributes are written onto this same element, which is where
		// ReadProperties looks for them.
		if (ControlType != null) {
			XMLPropertyBag.writeAttribute(element, "ControlType", ControlType
					.toString(), EControlType.etUNKNOWN.toString());
			if (ControlObj != null) {
				XMLPropertyBag.writeProperties(doc, ControlObj.getMetaName(),
						element, ControlObj, flag);
			}
		}
		XMLPropertyBag.writeAttribute(element, "bGroup", bGroup, false);
		XMLPropertyBag.writeAttribute(element, "DblClick", dblClick, (String) null);
		XMLPropertyBag.writeAttribute(element, "IsExpandRowGroupFld",
				IsExpandRowGroupFld, (String) null);

		// Empty filter and where-clause sets are not written; ReadProperties still creates empty
		// objects for them on reading.
		if (Filters != null && Filters.Count.intValue() > 0) {
			XMLPropertyBag.writeProperties(doc, "BillMetaFilters", element,
					Filters, flag);
		}
		if (whereClauses != null && whereClauses.Count.intValue() > 0) {
			XMLPropertyBag.writeProperties(doc, "BillMetaWhereClauses",
					element, whereClauses, flag);
		}
		XMLPropertyBag.writeAttribute(element, "sExpandSource", ExpandSource, "");
        XMLPropertyBag.writeAttribute(element, "ExpandMode", expandMode, "");
        XMLPropertyBag.writeAttribute(element, "ExpandLevel", expandLevel, "0");
        XMLPropertyBag.writeAttribute(element, "ShowModeAfterExpand", showModeAfterExpand, "merge");
        XMLPropertyBag.writeAttribute(element, "ExpandDicTreeFilter", expandDicTreeFilter, "");
        XMLPropertyBag.writeAttribute(element, "ExpandAllDicTree", isExpandAllDicTree, false);
		// Written after the item key block above, which may just have changed the value.
		XMLPropertyBag.writeAttribute(element, "HasFormulaItemKey", isHasFormulaItemKey(), false);
		XMLPropertyBag.writeAttribute(element, "ValueFormula", ValueFormula,
				false);
		XMLPropertyBag.writeAttribute(element, "GlobalFormula", GlobalFormula,
				false);
		XMLPropertyBag.writeAttribute(element, "FormulaOrder", FormulaOrder, -1);

		// ExpandAddSum goes out only when an expand source is set, the same condition the binary
		// stream uses.
		if (ExpandSource != null && ExpandSource.length() > 0) {
			XMLPropertyBag.writeAttribute(element, "ExpandAddSum", ExpandAddSum, false);
		}

		XMLPropertyBag.writeAttribute(element, "UseDataFilter", useDataFilter, true);

		XMLPropertyBag.writeAttribute(element, "isTransFocusCellAllowed",
				isTransFocusCellAllowed, "");

		XMLPropertyBag.writeAttribute(element, "LiteralPair", LiteralPair, "");

		XMLPropertyBag.writeAttribute(element, "UseUserCfg", UseUserCfg, true);
		XMLPropertyBag
				.writeAttribute(element, "RecordChange", RecordChange, false);

		XMLPropertyBag.writeAttribute(element, "DefaultToolTipText",
				DefaultToolTipText, "");
		XMLPropertyBag.writeTextCDataOrAttribute(doc, element, "Notes", Notes, "");

		XMLPropertyBag.writeAttribute(element, "AutoSequence", AutoSequence,
				false);

		XMLPropertyBag.writeAttribute(element, "DynamicToolTipText",
				DynamicToolTipText, "");

		XMLPropertyBag.writeAttribute(element, "IsPrimary", IsPrimary, false);
		XMLPropertyBag.writeAttribute(element, "tabindex", TabIndex, 9999);
		// RoundingMode is kept only for the four decimal-style types; other types read back with
		// the "halfeven" value from init.
		if (this.FieldType == EBillFieldType.ebftPrice
				|| this.FieldType == EBillFieldType.ebftDecimal
				|| this.FieldType == EBillFieldType.ebftAmount
				|| this.FieldType == EBillFieldType.ebftMoney) {
			XMLPropertyBag.writeAttribute(element, "RoundingMode",
					RoundingMode, "halfeven");
		}
		XMLPropertyBag.writeAttribute(element, "isSingleCond", isSingleCond,
				false);
		XMLPropertyBag.writeProperties(doc, "BillMetaDimension", element, dimension, flag);

		XMLPropertyBag
				.writeAttribute(element, "isDependency", isDependency, false);
		XMLPropertyBag.writeAttribute(element, "xtype", xtype, (String) null);
		XMLPropertyBag.writeAttribute(element, "xattr", xattr, (String) null);
        XMLPropertyBag.writeAttribute(element, "Tag", Tag, "");
        XMLPropertyBag.writeAttribute(element, "URL", url, (String) null);
        XMLPropertyBag.writeAttribute(element, "EnableMultiLang", EnableMultiLang, false);
	}

	/**
	 * Blank input, as StringUtil.isBlankOrNull judges it, clears Triggers to null rather than to
	 * an empty array; other text is parsed by BillHelper.
	 */
	public void setTriggers(String triggers) {
		if (StringUtil.isBlankOrNull(triggers)) {
			Triggers = null;
		} else {
			Triggers = BillHelper
					.GetTBillFieldtriggerArrayFromStr(triggers);
		}
	}

	/**
	 * The typed getters below cast ControlObj. Their asserts are checked only when assertions are
	 * enabled, so otherwise a mismatched ControlType shows up as a ClassCastException, while a
	 * null ControlObj comes back as null.
	 */
	public BillMetaUIButton getMetaUIButton() {
		assert (ControlType == EControlType.etBUTTON);
		return (BillMetaUIButton) ControlObj;
	}

	/**
	 * Unlike the other getters, this one returns null instead of casting when ControlType is not
	 * etGRID.
	 */
	public BillMetaUIGridCell getMetaUIGridCell() {
		assert (ControlType == EControlType.etGRID);

		if (ControlType == EControlType.etGRID) {
			return (BillMetaUIGridCell) ControlObj;
		}
		return null;
	}

	public BillMetaUIComboBox getMetaUIComboBox() {
		assert (ControlType == EControlType.etCOMBOBOX);
		return (BillMetaUIComboBox) ControlObj;
	}

	public BillMetaUITextButton getMetaUITextButton() {
		assert (ControlType == EControlType.etTEXTBTN);
		return (BillMetaUITextButton) ControlObj;
	}

	public BillMetaUITextBox getMetaUITextBox() {
		assert (ControlType == EControlType.etTEXTBOX);
		return (BillMetaUITextBox) ControlObj;
	}

	public BillMetaUIDateTime getMetaUIDateTime() {
		assert (ControlType == EControlType.etDATETIME);
		return (BillMetaUIDateTime) ControlObj;
	}

	public BillMetaUIDictionary getMetaUIDictionary() {
		assert (ControlType == EControlType.etDICTIONARY);
		return (BillMetaUIDictionary) ControlObj;
	}

	public BillMetaUIMultiDictionary getMetaUIMultiDictionary() {
		assert (ControlType == EControlType.etMULTIDICTIONARY);
		return (BillMetaUIMultiDictionary) ControlObj;
	}

	public BillMetaUILabel getMetaUILabel() {
		assert (ControlType == EControlType.etLABEL);
		return (BillMetaUILabel) ControlObj;
	}

	public BillMetaUICheckBox getMetaUICheckBox() {
		assert (ControlType == EControlType.etCHECKBOX);
		return (BillMetaUICheckBox) ControlObj;
	}

	public BillMetaUICheckListBox getMetaUICheckListBox() {
		assert (ControlType == EControlType.etCHECKLISTBOX);
		return (BillMetaUICheckListBox) ControlObj;
	}

	public BillMetaUIPicButton getMetaUIPictureButton() {
		assert (ControlType == EControlType.etPICTUREBUTTON);
		return (BillMetaUIPicButton) ControlObj;
	}

	public BillMetaUIHtmlPage getMetaUIHtmlPage() {
		assert (ControlType == EControlType.etHTMLPAGE);
		return (BillMetaUIHtmlPage) ControlObj;
	}

	public BillMetaUIHyperLink getMetaUIHyperLink() {
		assert (ControlType == EControlType.etHYPERLINK);
		return (BillMetaUIHyperLink) ControlObj;
	}

	public BillMetaUIPassword getMetaUIPassword() {
		assert (ControlType == EControlType.etPASSWORD);
		return (BillMetaUIPassword) ControlObj;
	}

	public BillMetaUIRightModules getMetaUIRightModules() {
		assert (ControlType == EControlType.etRIGHTMODULES);
		return (BillMetaUIRightModules) ControlObj;
	}

	/**
	 * From here on the getters have no assert, only the cast.
	 */
	public BillMetaUIProgress getMetaUIPorgress() {
		return (BillMetaUIProgress) ControlObj;
	}

	public BillMetaUIChart getMetaUIChart() {
		return (BillMetaUIChart) ControlObj;
	}

    public BillMetaUIBillContainer getMetaUIBillContainer() {
		return (BillMetaUIBillContainer) ControlObj;
	}

	public BillMetaUIMaskTextBox getBillMetaUIMaskTextBox() {
		return (BillMetaUIMaskTextBox) ControlObj;
	}

	public BillMetaUIRichText getBillMetaUIRichText() {
		return (BillMetaUIRichText) ControlObj;
	}

	public BillMetaUITextButton getBillMetaUITextButton() {
		return (BillMetaUITextButton) ControlObj;
	}

	public BillMetaUIJavaSourceEditor getBillMetaJavaSourceEditor() {
		return (BillMetaUIJavaSourceEditor) ControlObj;
	}

	public BillMetaUIXMLEditor getBillMetaXMLEditor() {
		return (BillMetaUIXMLEditor) ControlObj;
	}

	public BillMetaUIMap getBillMetaMap() {
		return (BillMetaUIMap) ControlObj;
	}

	public BillMetaUIModelDesignPane getBillMetaModelDesignPane() {
		return (BillMetaUIModelDesignPane) ControlObj;
	}

	public BillMetaUIDataRelation getBillMetaUICanvas() {
		return (BillMetaUIDataRelation) ControlObj;
	}

    /**
     * Copies alignment, enable and visibility conditions, cell type, width and zero-display
     * settings from another grid field's cell; the caption and everything else stay as they were.
     * Nothing is copied unless both fields are grid controls and the source has a cell. ControlObj
     * is created first if missing, and that step throws when ControlType is null or has no control
     * class.
     */
    public void CloneGridCell(BillMetaField oFld) {
		if (ControlObj == null) {
			createControlObject();
		}
		if ((ControlType == EControlType.etGRID)
				&& (oFld.ControlType == EControlType.etGRID)) {
			BillMetaUIGridCell oGridCell = (BillMetaUIGridCell) ControlObj;
			BillMetaUIGridCell oSrcGridCell = (BillMetaUIGridCell) oFld.ControlObj;
			if (oSrcGridCell != null) {
				oGridCell.Alignment = oSrcGridCell.Alignment;

				oGridCell.EnabledWhen = oSrcGridCell.EnabledWhen;

				oGridCell.CellEnabledWhen = oSrcGridCell.CellEnabledWhen;

				oGridCell.CellType = oSrcGridCell.CellType;
				oGridCell.Width = oSrcGridCell.Width;

				oGridCell.VisibleWhen = oSrcGridCell.VisibleWhen;
				oGridCell.ZeroAlignment = oSrcGridCell.ZeroAlignment;
				oGridCell.ZeroShowString = oSrcGridCell.ZeroShowString;
			}
		}
	}

	// The switches below dispatch on the numeric EControlType code; -1 means no control type.
	public void createControlObject() {
        // Replaces any existing ControlObj with a new one for the current ControlType, discarding
        // its settings. Several codes share a class: checkbox and radio, text box and numeric text
        // box, grid and fixed cell. Some constructors receive this field, others take no argument.
        // A code of 1 leaves ControlObj null. A code with no case, including the -1 used for a
        // null ControlType, throws with this field's toString in the message.
        switch ((ControlType == null) ? -1 : ControlType.get()) {
        case EControlType.etConstTEXTBOX:
            ControlObj = new BillMetaUITextBox(this);
            break;
        case 1:
            ControlObj = null;
            break;
        case EControlType.etConstBUTTON:
            ControlObj = new BillMetaUIButton(this);
            break;
        case EControlType.etConstCHECKBOX:
            ControlObj = new BillMetaUICheckBox(this);
            break;
        case EControlType.etConstRADIO:
            ControlObj = new BillMetaUICheckBox(this);
            break;
        case EControlType.etConstCOMBOBOX:
            ControlObj = new BillMetaUIComboBox(this);
            break;
        case EControlType.etConstLISTBOX:
            ControlObj = new BillMetaUIComboBox();
            break;
        case EControlType.etConstLABEL:
            ControlObj = new BillMetaUILabel(this);
            break;
        case EControlType.etConstDICTIONARY:
            ControlObj = new BillMetaUIDictionary(this);
            break;
        case EControlType.etConstSEPARATOR:
            ControlObj = new BillMetaUISeperator(this);
            break;
        case EControlType.etConstGRID:
            ControlObj = new BillMetaUIGridCell(this);
            break;
        case EControlType.etConstDATETIME:
            ControlObj = new BillMetaUIDateTime(this);
            break;
        case EControlType.etConstPICTUREBUTTON:
            ControlObj = new BillMetaUIPicButton();
            break;
        case EControlType.etConstNUMTEXTBOX:
            ControlObj = new BillMetaUITextBox(this);
            break;
        case EControlType.etConstTEXTBTN:
            ControlObj = new BillMetaUITextButton();
            break;
        case EControlType.etConstCHECKLISTBOX:
            ControlObj = new BillMetaUICheckListBox();
            break;
        case EControlType.etConstPASSWORD:
            ControlObj = new BillMetaUIPassword();
            break;
        case EControlType.etConstPICTURE:
            ControlObj = new BillMetaUIPicture();
            break;
        case EControlType.etConstPROGRESS:
            ControlObj = new BillMetaUIProgress();
            break;
        case EControlType.etConstRIGHTMODULES:
            ControlObj = new BillMetaUIRightModules();
            break;
        case EControlType.etConstHTMLPAGE:
            ControlObj = new BillMetaUIHtmlPage();
            break;
        case EControlType.etConstCHART:
            ControlObj = new BillMetaUIChart();
            break;
        case EControlType.etConstHYPERLINK:
            ControlObj = new BillMetaUIHyperLink();
            break;
        case EControlType.etConstBILLCONTAINER:
            ControlObj = new BillMetaUIBillContainer();
            break;
        case EControlType.etConstMULTIDICTIONARY:
            ControlObj = new BillMetaUIMultiDictionary();
            break;
        case EControlType.etConstMASKEDIT:
            ControlObj = new BillMetaUIMaskTextBox();
            break;
        case EControlType.etConstRICHTEXT:
            ControlObj = new BillMetaUIRichText();
            break;
        case EControlType.etConstJAVASOURCEEDITOR:
            ControlObj = new BillMetaUIJavaSourceEditor();
            break;
        case EControlType.etConstXMLEDITOR:
            ControlObj = new BillMetaUIXMLEditor();
            break;
        case EControlType.etConstMAP:
            ControlObj = new BillMetaUIMap();
            break;
        case EControlType.etConstMODELDESIGN:
            ControlObj = new BillMetaUIModelDesignPane();
            break;
        case EControlType.etConstDATARELATION:
            ControlObj = new BillMetaUIDataRelation();
            break;
        case EControlType.etConstFIXCELL:
            ControlObj = new BillMetaUIGridCell(this);
            break;
        default:
            throw new RuntimeException("" + this + "不存在的控件类型" + ControlType);
        }
	}

	
	/**
	 * Caches the shared UI settings object of the current control in _UICommon. It goes through
	 * the typed getters, so ControlObj must already match ControlType. LISTBOX clears the cache,
	 * while types with no case here, such as grid, separator, picture and fixed cell, leave it
	 * unchanged.
	 */
	public void generateUICommon() {
        switch ((ControlType == null) ? -1 : ControlType.get()) {
        case EControlType.etConstTEXTBOX:
            _UICommon = getMetaUITextBox().UICommon;
            break;
        case EControlType.etConstBUTTON:
            _UICommon = getMetaUIButton().UICommon;
            break;
        case EControlType.etConstCHECKBOX:
            _UICommon = getMetaUICheckBox().UICommon;
            break;
        case EControlType.etConstRADIO:
            _UICommon = getMetaUICheckBox().UICommon;
            break;
        case EControlType.etConstCOMBOBOX:
            _UICommon = getMetaUIComboBox().UICommon;
            break;
        case EControlType.etConstLISTBOX:
            _UICommon = null;
            break;
        case EControlType.etConstLABEL:
            _UICommon = getMetaUILabel().UICommon;
            break;
        case EControlType.etConstDICTIONARY:
            _UICommon = getMetaUIDictionary().UICommon;
            break;
        case EControlType.etConstDATETIME:
            _UICommon = getMetaUIDateTime().UICommon;
            break;
        case EControlType.etConstPICTUREBUTTON:
            _UICommon = getMetaUIPictureButton().UICommon;
            break;
        case EControlType.etConstNUMTEXTBOX:
            _UICommon = getMetaUITextBox().UICommon;
            break;
        case EControlType.etConstTEXTBTN:
            _UICommon = getMetaUITextButton().UICommon;
            break;
        case EControlType.etConstCHECKLISTBOX:
            _UICommon = getMetaUICheckListBox().UICommon;
            break;
        case EControlType.etConstPASSWORD:
            _UICommon = getMetaUIPassword().UICommon;
            break;
        case EControlType.etConstPROGRESS:
            _UICommon = getMetaUIPorgress().UICommon;
            break;
        case EControlType.etConstRIGHTMODULES:
            _UICommon = getMetaUIRightModules().UICommon;
            break;
        case EControlType.etConstHTMLPAGE:
            _UICommon = getMetaUIHtmlPage().UICommon;
            break;
        case EControlType.etConstCHART:
            _UICommon = getMetaUIChart().UICommon;
            break;
        case EControlType.etConstHYPERLINK:
            _UICommon = getMetaUIHyperLink().UICommon;
            break;
        case EControlType.etConstBILLCONTAINER:
            _UICommon = getMetaUIBillContainer().UICommon;
            break;
        case EControlType.etConstMULTIDICTIONARY:
            _UICommon = getMetaUIMultiDictionary().UICommon;
            break;
        case EControlType.etConstMASKEDIT:
            _UICommon = getBillMetaUIMaskTextBox().UICommon;
            break;
        case EControlType.etConstRICHTEXT:
            _UICommon = getBillMetaUIRichText().UICommon;
            break;
        case EControlType.etConstJAVASOURCEEDITOR:
            _UICommon = getBillMetaJavaSourceEditor().UICommon;
            break;
        case EControlType.etConstXMLEDITOR:
            _UICommon = getBillMetaXMLEditor().UICommon;
            break;
        case EControlType.etConstMAP:
            _UICommon = getBillMetaMap().UICommon;
            break;
        case EControlType.etConstMODELDESIGN:
            _UICommon = getBillMetaModelDesignPane().UICommon;
            break;
        case EControlType.etConstDATARELATION:
            _UICommon = getBillMetaUICanvas().UICommon;
            break;
        default:
            break;
        }
	}

	/**
	 * Returns the inner label of the listed controls; every other type, and a null ControlType,
	 * gives null.
	 */
	public BillMetaUIInnerLabel GetUIInnerLabel() {
        switch ((ControlType == null) ? -1 : ControlType.get()) {
        case EControlType.etConstTEXTBOX:
            return getMetaUITextBox().UIInnerLabel;
        case EControlType.etConstCOMBOBOX:
            return getMetaUIComboBox().UIInnerLabel;
        case EControlType.etConstDICTIONARY:
            return getMetaUIDictionary().UIInnerLabel;
        case EControlType.etConstDATETIME:
            return getMetaUIDateTime().UIInnerLabel;
        case EControlType.etConstPICTUREBUTTON:
            return getMetaUIPictureButton().UIInnerLabel;
        case EControlType.etConstTEXTBTN:
            return getBillMetaUITextButton().UIInnerLabel;
        case EControlType.etConstCHECKLISTBOX:
            return getMetaUICheckListBox().UIInnerLabel;
        case EControlType.etConstPASSWORD:
            return getMetaUIPassword().UIInnerLabel;
        case EControlType.etConstRIGHTMODULES:
            return getMetaUIRightModules().UIInnerLabel;
        case EControlType.etConstMULTIDICTIONARY:
            return getMetaUIMultiDictionary().UIInnerLabel;
        case EControlType.etConstMASKEDIT:
            return getBillMetaUIMaskTextBox().UIInnerLabel;
        case EControlType.etConstRICHTEXT:
            return getBillMetaUIRichText().UIInnerLabel;
        default:
            return null;
        }
	}

	/**
	 * Stores the inner label on the listed controls; for any other type the call does nothing.
	 */
	public void setUIInnerLabel(BillMetaUIInnerLabel metaInnerLabel) {
        switch ((ControlType == null) ? -1 : ControlType.get()) {
        case EControlType.etConstTEXTBOX:
            getMetaUITextBox().UIInnerLabel = metaInnerLabel;
            break;
        case EControlType.etConstCOMBOBOX:
            getMetaUIComboBox().UIInnerLabel = metaInnerLabel;
            break;
        case EControlType.etConstDICTIONARY:
            getMetaUIDictionary().UIInnerLabel = metaInnerLabel;
            break;
        case EControlType.etConstDATETIME:
            getMetaUIDateTime().UIInnerLabel = metaInnerLabel;
            break;
        case EControlType.etConstPICTUREBUTTON:
            getMetaUIPictureButton().UIInnerLabel = metaInnerLabel;
            break;
        case EControlType.etConstNUMTEXTBOX:
            getMetaUITextBox().UIInnerLabel = metaInnerLabel;
            break;
        case EControlType.etConstTEXTBTN:
            getBillMetaUITextButton().UIInnerLabel = metaInnerLabel;
            break;
        case EControlType.etConstCHECKLISTBOX:
            getMetaUICheckListBox().UIInnerLabel = metaInnerLabel;
            break;
        case EControlType.etConstPASSWORD:
            getMetaUIPassword().UIInnerLabel = metaInnerLabel;
            break;
        case EControlType.etConstRIGHTMODULES:
            getMetaUIRightModules().UIInnerLabel = metaInnerLabel;
            break;
        case EControlType.etConstHYPERLINK:
            getMetaUIHyperLink().UIInnerLabel = metaInnerLabel;
            break;
        case EControlType.etConstMULTIDICTIONARY:
            getMetaUIMultiDictionary().UIInnerLabel = metaInnerLabel;
            break;
        case EControlType.etConstMASKEDIT:
            getBillMetaUIMaskTextBox().UIInnerLabel = metaInnerLabel;
            break;
        case EControlType.etConstRICHTEXT:
            getBillMetaUIRichText().UIInnerLabel = metaInnerLabel;
            break;
        default:
            break;
        }
	}

	/**
	 * Pushes Caption into the control. Grid and fixed cells hold it in their own Caption member,
	 * the other listed controls in UICommon.caption, and unlisted types get nothing. Call it again
	 * after changing Caption, since the control holds its own copy of the reference.
	 */
	private void pSetCaption() {
        switch ((ControlType == null) ? -1 : ControlType.get()) {
        case EControlType.etConstTEXTBOX:
            BillMetaUITextBox oText = (BillMetaUITextBox) ControlObj;
            oText.UICommon.caption = Caption;
            break;
        case EControlType.etConstBUTTON:
            BillMetaUIButton oButton = (BillMetaUIButton) ControlObj;
            oButton.UICommon.caption = Caption;
            break;
        case EControlType.etConstCHECKBOX:
            BillMetaUICheckBox oCheckBox = (BillMetaUICheckBox) ControlObj;
            oCheckBox.UICommon.caption = Caption;
            break;
        case EControlType.etConstCOMBOBOX:
            BillMetaUIComboBox oCombo = (BillMetaUIComboBox) ControlObj;
            oCombo.UICommon.caption = Caption;
            break;
        case EControlType.etConstLABEL:
            BillMetaUILabel oLabel = (BillMetaUILabel) ControlObj;
            oLabel.UICommon.caption = Caption;
            break;
        case EControlType.etConstDICTIONARY:
            BillMetaUIDictionary oDic = (BillMetaUIDictionary) ControlObj;
            oDic.UICommon.caption = Caption;
            break;
        case EControlType.etConstGRID:
            BillMetaUIGridCell oCell = (BillMetaUIGridCell) ControlObj;
            oCell.Caption = Caption;
            break;
        case EControlType.etConstDATETIME:
            BillMetaUIDateTime oDate = (BillMetaUIDateTime) ControlObj;
            oDate.UICommon.caption = Caption;
            break;
        case EControlType.etConstPICTUREBUTTON:
            BillMetaUIPicButton picture = (BillMetaUIPicButton) ControlObj;
            picture.UICommon.caption = Caption;
            break;
        case EControlType.etConstCHECKLISTBOX:
            BillMetaUICheckListBox oCheckListBox = (BillMetaUICheckListBox) ControlObj;
            oCheckListBox.UICommon.caption = Caption;
            break;
        case EControlType.etConstPASSWORD:
            BillMetaUIPassword oPassword = (BillMetaUIPassword) ControlObj;
            oPassword.UICommon.caption = Caption;
            break;
        case EControlType.etConstHYPERLINK:
            BillMetaUIHyperLink link = (BillMetaUIHyperLink) ControlObj;
            link.UICommon.caption = Caption;
            break;
        case EControlType.etConstBILLCONTAINER:
            BillMetaUIBillContainer container = (BillMetaUIBillContainer) ControlObj;
            container.UICommon.caption = Caption;
            break;
        case EControlType.etConstMASKEDIT:
        	BillMetaUIMaskTextBox mask = (BillMetaUIMaskTextBox) ControlObj;
            mask.UICommon.caption = Caption;
            break;
        case EControlType.etConstRICHTEXT:
            BillMetaUIRichText richText = (BillMetaUIRichText) ControlObj;
            richText.UICommon.caption = Caption;
            break;
        case EControlType.etConstFIXCELL:
            BillMetaUIGridCell oFixCell = (BillMetaUIGridCell) ControlObj;
            oFixCell.Caption = Caption;
            break;
        default:
            break;
        }
    }
    /**
     * Rebuilds the cache when it is empty. For control types that generateUICommon does not
     * handle, the cache stays null, so each call repeats the switch and returns null.
     */
    public BillMetaUICommon getUICommon() {
        if (_UICommon == null) 
            generateUICommon();
        return _UICommon;
    }

    /**
     * The value set here lasts until the next generateUICommon call, which ReadProperties and
     * readExternal both make.
     */
    public void setUICommon(BillMetaUICommon uiCommon){
        _UICommon = uiCommon;
    }
    
    public BillMetaUIFont getUIFont() {
        if(ControlObj != null)
            return ControlObj.getUIFont();
        else
            return null;
    }

	/**
	 * Grid fields use their cell's condition, or "true" when there is no cell. Unknown controls
	 * and controls without UI settings give "false". Example: a LISTBOX field, whose cache is
	 * null, reports "false" here but "true" from getEnabledWhen.
	 */
	public String getVisibleWhen() {
        if (ControlType == EControlType.etGRID) {
            BillMetaUIGridCell oCell = (BillMetaUIGridCell) ControlObj;
            if (oCell == null)
                return "true";
            return oCell.VisibleWhen;
        } 
        else if (ControlType == EControlType.etUNKNOWN) {
            return "false";
        }
        else if (getUICommon() == null) {
            return "false";
        }
        else{
            return getUICommon().VisibleWhen;
        }

    }

    /**
     * Same lookup as getVisibleWhen, except that a control without UI settings counts as enabled.
     */
    public String getEnabledWhen() {
        if (ControlType == EControlType.etGRID) {
			BillMetaUIGridCell oCell = (BillMetaUIGridCell) ControlObj;
			if (oCell == null)
				return "true";
			return oCell.EnabledWhen;
		} 
        else if (ControlType == EControlType.etUNKNOWN) {
            return "false";
        }
        else if (getUICommon() == null) {
			return "true";
		} else {
			return getUICommon().EnabledWhen;
		}
	}

	/**
	 * A grid cell stores Width as text, which is parsed here, so a non-numeric or null Width
	 * throws NumberFormatException. Other controls keep an int width, and a missing cell or
	 * settings object gives 0.
	 */
	public int getWidth() {
        if (ControlType == EControlType.etGRID) {
            BillMetaUIGridCell oCell = (BillMetaUIGridCell) ControlObj;
            if (oCell == null)
                return 0;
            return Integer.parseInt(oCell.Width);
        } 
        else if (ControlType == EControlType.etUNKNOWN) {
            return 0;    
        }
        else if (getUICommon() == null){
            return 0;
        }
        else{
            return getUICommon().width;
        }
	}

	/**
	 * Grid cells and text boxes each keep their own zero-display string, which may itself be null,
	 * since newGridFieldInfo stores null when showZero is true. Other controls, and grid fields
	 * without a cell, give "".
	 */
	public String getZeroString() {
        if (ControlType == EControlType.etGRID) {
            BillMetaUIGridCell oCell = (BillMetaUIGridCell) ControlObj;
            if (oCell != null)
                return oCell.ZeroShowString;
        } else {
            if (ControlType == EControlType.etTEXTBOX) {
                if (ControlObj instanceof BillMetaUITextBox) {
                    BillMetaUITextBox oText = (BillMetaUITextBox) ControlObj;
                    if (oText != null)
                        return oText.ZeroShowString;
                }
            }
        }
        return "";
	}


	/**
	 * Builds a colon-separated debug string and needs FieldType to be non-null. The expanded-grid
	 * column index is appended only for fields placed in a grid (GridIndex >= 0), and
	 * createControlObject puts this string into its error message.
	 */
	@Override
	public String toString() {
		String s = Key;
		s += ":Caption=" + Caption;
		s += ":FieldType=" + FieldType.toString();
		s += ":DBLocation=" + getDBLocation();
		s += ":DBColumnName=" + DBColumnName;
		s += ":UILocaton=" + UILocation;
		if (GridIndex >= 0)
			s += ":colIndex=" + getColIndexInExpandedGrid();
		return s;
	}
	
	
	/**
	 * Caption followed by a short type tag. Example: Caption "Qty" on a Decimal with precision 18
	 * and scale 4 gives "Qty:d(18,4)"; a null Caption shows as "null".
	 */
	public String getCaption4Designer() {
		String s = Caption;
		s += ":" + getFieldTypeCaption(FieldType);
		return s;
	}
	
	
	// Cases are numeric EBillFieldType codes.
	private String getFieldTypeCaption(EBillFieldType FieldType) {
		// Price, Amount, Money and Decimal share the d(precision,scale) form, and Varchar gives
		// "s" plus CharLen, e.g. "s50"; other types fall back to their enum text. The parameter
		// hides the member of the same name, but both hold the same value when called from
		// getCaption4Designer.
		switch (FieldType.get()) {
		case EBillFieldType.ebftConstPrice:
		case EBillFieldType.ebftConstAmount:
		case EBillFieldType.ebftConstMoney:
		case EBillFieldType.ebftConstDecimal:
			return "d(" + DecPrecision + "," + DecScale + ")";
		case EBillFieldType.ebftConstVarchar:
			return "s" + CharLen;
		case EBillFieldType.ebftConstTimeStamp:
			return "Time";
		case EBillFieldType.ebftConstMultiItemID:
			return "MItemID";
		case EBillFieldType.ebftConstDynamicItemID:
			return "DItemID";
		default:
			return FieldType.toString();
		}
	}

	/**
	 * Adds this field's column, named by DBColumnName, to the row set metadata at position
	 * lFldCount. Fixed-size types pass 0,0 (Price, Amount and Money included); string-like types
	 * pass CharLen; Decimal passes precision and scale. Item-property fields first resolve their
	 * underlying type. A type that falls into none of the branches adds no column.
	 */
	public void GenerateADOField(RowSetMetaData md, int lFldCount) {

		EBillFieldType fldType = FieldType;
		if (fldType == EBillFieldType.ebftItemID
				|| fldType == EBillFieldType.ebftCluster
				|| fldType == EBillFieldType.ebftInt
				|| fldType == EBillFieldType.ebftBillID
				|| fldType == EBillFieldType.ebftBillDtlID
				|| fldType == EBillFieldType.ebftPrice
				|| fldType == EBillFieldType.ebftAmount
				|| fldType == EBillFieldType.ebftMoney
				|| fldType == EBillFieldType.ebftDate
				|| fldType == EBillFieldType.ebftTimeStamp
				|| fldType == EBillFieldType.ebftStatus
				|| fldType == EBillFieldType.ebftSelect
				|| fldType == EBillFieldType.ebftRowNo
				|| fldType == EBillFieldType.ebftDateInt) {
			BKRowSetUtil.GenADOFld(md, lFldCount, DBColumnName, fldType, 0, 0);
		} else if ((fldType == EBillFieldType.ebftVarchar)
				|| (fldType == EBillFieldType.ebftAttachment)
				|| (fldType == EBillFieldType.ebftMultiItemID)
				|| (fldType == EBillFieldType.ebftGTree)) {
			if (fldType == EBillFieldType.ebftVarchar) {
				// A Varchar shown in a rich text control is declared as a Clob, still with CharLen
				// as its size.
				if (ControlType == EControlType.etRICHTEXT) {
					BKRowSetUtil.GenADOFld(md, lFldCount, DBColumnName, EBillFieldType.ebftClob, CharLen,
							0);
				} else {
					BKRowSetUtil.GenADOFld(md, lFldCount, DBColumnName, fldType,
							CharLen, 0);
				}
			} else {
				BKRowSetUtil.GenADOFld(md, lFldCount, DBColumnName, fldType,
						CharLen, 0);
			}
		} else if (fldType == EBillFieldType.ebftDecimal) {
			BKRowSetUtil.GenADOFld(md, lFldCount, DBColumnName, fldType,
					DecPrecision, DecScale);
		} else if (fldType == EBillFieldType.ebftItemProp) {
			// pGetItemPropType fills the item property type and the two reserve sizes used on the
			// next line.
			pGetItemPropType();
			BKRowSetUtil.GenADOFld(md, lFldCount, DBColumnName,
					getM_ItemPropFldType(), m_lReserve0, m_lReserve1);
		} else if (fldType == EBillFieldType.ebftDynamicItemID) {
			BKRowSetUtil.GenADOFld(md, lFldCount, DBColumnName, fldType, 0, 0);
		}
	}

	/**
	 * Works out the column type of an item-property field from how it is edited. Grid combo-edit
	 * cells and dropdown or simple combo boxes look up the source property for its size but are
	 * then forced to Varchar. Combo-list cells and dropdown-list combos become Int without a
	 * lookup. Other grid cells and other controls keep the looked-up type, and a combo box with
	 * any other style changes nothing.
	 */
	public void pGetItemPropType() {
		if (ControlType == EControlType.etGRID) {
			BillMetaUIGridCell oCol = (BillMetaUIGridCell) ControlObj;
			if (oCol.CellType == EGridColType.eGCT_COMBOEDIT) {
				// Example: over a source Decimal(18,4) the lookup sets m_lReserve0 to 18 and
				// m_lReserve1 to 4, then the type becomes Varchar, so GenerateADOField declares a
				// Varchar with sizes 18 and 4.
				pGetItemPropType_FromDic(getItemKey(), getItemPropKey());
				setM_ItemPropFldType(EBillFieldType.ebftVarchar);
			} else if (oCol.CellType == EGridColType.eGCT_COMBOLIST) {
				setM_ItemPropFldType(EBillFieldType.ebftInt);
			} else {
				pGetItemPropType_FromDic(getItemKey(), getItemPropKey());
			}
		} else if (ControlType == EControlType.etCOMBOBOX) {
			
			BillMetaUIComboBox oCombo = (BillMetaUIComboBox) ControlObj;
			if ((oCombo.Style.get() == EComboBoxConstants.vtComboDropdown)
					|| (oCombo.Style.get() == EComboBoxConstants.vtComboSimple)) {
				pGetItemPropType_FromDic(getItemKey(), getItemPropKey());
				setM_ItemPropFldType(EBillFieldType.ebftVarchar);
			} else if (oCombo.Style.get() == EComboBoxConstants.vtComboDropdownList) {
				setM_ItemPropFldType(EBillFieldType.ebftInt);
			}

		} else {
			pGetItemPropType_FromDic(getItemKey(), getItemPropKey());
		}
	}

	/**
	 * Returns the cell type only when ControlObj really is a grid cell, otherwise null; the test
	 * is on the object, not on ControlType.
	 */
	public EGridColType getGridColType() {
		if(ControlObj instanceof BillMetaUIGridCell){
			return ((BillMetaUIGridCell)ControlObj).CellType;
		}
		return null;
	}	
	/**
	 * Counts as numeric: numeric text boxes, numeric grid cells, and plain text boxes or plain
	 * grid edit cells whose field type is Amount, Decimal, Int, Money or Price. Example: an Int
	 * field in etTEXTBOX is true, while the same field in a combo box is false.
	 */
	public boolean isDecimal(){
		boolean ret = false;
		if(ControlType == EControlType.etNUMTEXTBOX){
			ret = true;
		}
		else if(ControlType == EControlType.etGRID&&getGridColType() == EGridColType.eGCT_EDITNUMERIC){
			ret = true;
		}
		else if((ControlType == EControlType.etTEXTBOX || (ControlType == EControlType.etGRID&&getGridColType() == EGridColType.eGCT_EDIT))
				&&(FieldType == EBillFieldType.ebftAmount || FieldType == EBillFieldType.ebftDecimal 
					|| FieldType == EBillFieldType.ebftInt ||FieldType == EBillFieldType.ebftMoney || FieldType == EBillFieldType.ebftPrice)){
			ret = true;
		}
		return ret;
	}
	
	/**
	 * True for check box controls and check box grid cells; radio controls, though built with the
	 * check box class, are not included.
	 */
	public boolean isCheckBox(){
		boolean ret = false;
		if(ControlType == EControlType.etCHECKBOX){
			ret = true;
		}
		else if(ControlType == EControlType.etGRID&&getGridColType() == EGridColType.eGCT_CHECKBOX){
			ret = true;
		}
		return ret;
	}
	
	
	/**
	 * When the item key is not a meta table, the property key comes from the part of Key after its
	 * first dot; a dot at position 0, or no dot, keeps the passed key. Example: Key "Op.NAME"
	 * gives "NAME". Only GP_Operator and GP_Currency then set a type: ID maps to ItemID and every
	 * other property to Varchar of length 100, while other keys leave the type unchanged. A known
	 * table instead supplies the property's type and sizes.
	 */
	private void pGetItemPropType_FromDic(String sItemKey, String sItemPropKey) {
		if (getParentMetaData().MetaTables == null
				|| !getParentMetaData().MetaTables.exists(sItemKey)) {
			
			
			int lPos = Key.indexOf(".");
			if (lPos > 0){
				sItemPropKey = Key.substring(lPos + 1, Key.length());
			}
			if (sItemKey.equalsIgnoreCase("GP_Operator") || sItemKey.equalsIgnoreCase("GP_Currency")) {
				if (sItemPropKey.equalsIgnoreCase("ID")) {
					setM_ItemPropFldType(EBillFieldType.ebftItemID);
				} else if ((sItemPropKey.equalsIgnoreCase("CODE"))
						|| (sItemPropKey.equalsIgnoreCase("NAME"))
						|| (sItemPropKey.equalsIgnoreCase("FOREIGNNAME"))
						|| (sItemPropKey.equalsIgnoreCase("NOTES"))
						|| (sItemPropKey.equalsIgnoreCase("FOREIGNNOTES"))) {
					setM_ItemPropFldType(EBillFieldType.ebftVarchar);
					m_lReserve0 = 100;
				} else {
					setM_ItemPropFldType(EBillFieldType.ebftVarchar);
					m_lReserve0 = 100;
				}
			}
			return;
		}
		BillMetaLinkedTable oDicTbl = getParentMetaData().MetaTables.Item(
				sItemKey).getLinkedTable();
		BillMetaField oDicFld = oDicTbl.GetFldByDicProp(sItemPropKey, null);
		// A property missing from the source table throws a RuntimeException naming the item key
		// and the property.
		if (oDicFld == null) {
			throw new RuntimeException("配置[" + sItemKey + "]中不存在字段["
					+ sItemPropKey + "]");
		}
		setM_ItemPropFldType(oDicFld.FieldType);
		// Varchar carries its length in m_lReserve0; other types carry precision and scale in the
		// two reserves.
		if (getM_ItemPropFldType() == EBillFieldType.ebftVarchar)
			m_lReserve0 = oDicFld.CharLen;
		else {
			m_lReserve0 = oDicFld.DecPrecision;
			m_lReserve1 = oDicFld.DecScale;
		}

		// A property whose alias maps to a table index above 0 is stored as Int, keeping the sizes
		// copied above.
		if (oDicTbl.getTableIndexByAlias(sItemPropKey) > 0){
			setM_ItemPropFldType(EBillFieldType.ebftInt);
		}
	}

	/**
	 * Resolves the type once for item-property fields and caches it in ItemFieldData; other field
	 * types just return what is cached, which is null unless set.
	 */
	public EBillFieldType ItemPropFldType() {
		if (FieldType == EBillFieldType.ebftItemProp
				&& getM_ItemPropFldType() == null) {
			pGetItemPropType();
		}
		return getM_ItemPropFldType();
	}

	/**
	 * ExtraTriggers holds alternating type and trigger-list entries separated by ":", and the
	 * first pair whose type equals sType wins, with its list parsed. Example: "A:x:B:y" with sType
	 * "B" returns the parse of "y". An empty sType, a null ExtraTriggers, a missing type or an
	 * unpaired last entry give null, and sType must not be null.
	 */
	public TBillFieldTrigger[] getExtraTriggers(String sType) {

		if (sType.length() == 0)
			return null;

		int length = 0;
		int l = 0;
		String typeTriggers = null;
		if (ExtraTriggers == null)
			return null;
		else {
			String[] astr = StringUtil.split(ExtraTriggers, ":");
			length = astr.length;

			// Steps by two so only even positions are compared as types; a trigger list that
			// itself contained ":" would shift every later pair.
			for (l = 0; l < length - 1; l += 2) {
				if (astr[l].equals(sType)) {
					typeTriggers = astr[l + 1];
					break;
				}
			}

			if (typeTriggers == null) {
				return null;
			} else {
				return BillHelper
						.GetTBillFieldtriggerArrayFromStr(typeTriggers);
			}

		}
	}

	/**
	 * Same lookup as getExtraTriggers, but returns the raw trigger text instead of parsing it.
	 */
	public String getExtraTriggersStr(String sType) {

		if (sType.length() == 0)
			return null;

		int length = 0;
		int l = 0;
		String typeTriggers = null;
		if (ExtraTriggers == null)
			return null;
		else {
			String[] astr = StringUtil.split(ExtraTriggers, ":");
			length = astr.length;

			for (l = 0; l < length - 1; l += 2) {
				if (astr[l].equals(sType)) {
					typeTriggers = astr[l + 1];
					break;
				}
			}

			if (typeTriggers == null) {
				return null;
			} else {
				return typeTriggers;
			}

		}
	}

	/**
	 * Set by callers only; ReadProperties and readExternal leave it at its starting value
	 * ebflNone.
	 */
	public void setUILocation(EBillFieldLocation uiLoc) {
		UILocation = uiLoc;
	}

	public EBillFieldLocation getUILocation() {
		return UILocation;
	}

	/**
	 * The copy goes through the XML form, which holds neither the grid nor the UI location; the
	 * copy keeps both, so a copy placed beside its field (as grid expansion places its copies) shows
	 * in the same grid row.
	 */
	@Override
	public XMLPropertyBagBaseObject deepClone() {
		BillMetaField field = (BillMetaField) super.deepClone();
		field.GridIndex = this.GridIndex;
		field.UILocation = this.UILocation;
		return field;
	}

	/**
	 * Null is reported as an empty string, although the member itself may still be null.
	 */
	public String getExpandSource() {
		return ExpandSource == null ? "" : ExpandSource;
	}

	public void setExpandSource(String expandSource) {
		ExpandSource = expandSource;
	}

	/**
	 * The key of the linked data field, or "" when there is none.
	 */
	public String getLinkDataFldKey() {
		return moLinkDataFld == null ? "" : moLinkDataFld.Key;
	}

	public BillMetaField getLinkDataFld() {
		return moLinkDataFld;
	}

	/**
	 * Follows a single hop. Example: if B links to A and A links to nothing, linking C to B stores
	 * A. Chains stay one level deep as long as every link is set through this method.
	 */
	public void setLinkDataFld(BillMetaField oFld) {
		if (oFld == null) {
			moLinkDataFld = null;
		} else {
			// always link to the root data field
			moLinkDataFld = oFld.getLinkDataFld() == null ? oFld : oFld.getLinkDataFld();
		}
	}


	private EBillFieldLocation UILocation = EBillFieldLocation.ebflNone;
	/**
	 * Public and set directly by ReadProperties and readExternal; it starts as true, and true is
	 * also the default WriteProperties passes.
	 */
	public boolean useDataFilter = true;

	public String Key;
	public String Caption;
	/**
	 * An int table index rather than an enum; in new-designer mode a Select field needs it to be 0
	 * or less.
	 */
	private int DBLocation;
	public String KeyEnter;
	
	
	public String CheckRule;
	/**
	 * Read from CheckRuleType with Integer.parseInt and written with 0 as the default.
	 */
	public int CheckRuleType = 0;
	
	/**
	 * Parsed form of the Triggers attribute, with null meaning no triggers; WriteProperties turns
	 * it back into text through BillHelper.
	 */
	public TBillFieldTrigger[] Triggers;
	public String ExtraTriggers;

	public String DBColumnName;
	public int SpanIndex;
	public EBillFieldType FieldType;
	/**
	 * Length for Varchar, Attachment and multi item ID fields, and the size passed for string-like
	 * columns in GenerateADOField.
	 */
	public int CharLen;
	public int DecPrecision;
	public int DecScale;
	/**
	 * Persisted only for Price, Decimal, Amount and Money fields; otherwise it stays at the
	 * "halfeven" value from init.
	 */
	public String RoundingMode;

	/**
	 * Boxed flags such as this one, CanPaste, bGroup and CanSort are unboxed by writeExternal, so
	 * they must stay non-null; init gives each of them a value.
	 */
	public Boolean HasDefaultValue;
	public Boolean EnableMultiLang;
	public String DefaultValue;
	public String DefaultFormulaValue;
	public String InitialFormula;

	/**
	 * ControlType and ControlObj are kept in step by createControlObject. Code that sets one
	 * directly, as newGridFieldInfo does, must set the matching other as well.
	 */
	public EControlType ControlType;
	public IBillMetaUIElement ControlObj;

	public boolean SubTotal = false;
	public Boolean CanPaste;
	public boolean Expand = false;

	public Boolean bGroup;
	public Boolean CanSort;
	public String SelectValue;
	public String ExpandFilter;
	public BillMetaFilters Filters;
	/**
	 * Fields whose filters depend on this one, collected by addFilterField at run time. It is
	 * transient and absent from both the XML and stream formats, so it is null after loading.
	 */
	public transient BillMetaFieldCollection FilterFields;
	public BillMetaWhereClauses whereClauses;
	public transient BillMetaFieldCollection whereClauseFields;

	public boolean IsAddUp = false;
	public String AddUpRefField;

	/**
	 * Index of the UI grid holding this field, or -1 outside any grid; deepClone copies it and
	 * getPanelKey uses it.
	 */
	public int GridIndex;
	public Boolean NumberSepShow;
	public Boolean cutZero;
	public Boolean ValueFormula;
	public Boolean GlobalFormula;
	/**
	 * -1 means no order; the same value is the default WriteProperties passes.
	 */
	public int FormulaOrder = -1;

	public Boolean IsTriggerChecked;
	
	/**
	 * A non-empty LevelValue makes this a tree field and makes the stream carry rowHasChild.
	 */
	public String LevelValue;
	public String rowHasChild;

	public String ExpandTargFldKeys;
	public int CondGroup;
	public EConditionOperator CondDefaultSign;

	/**
	 * Scratch sizes filled by the item-property type lookup and passed to GenADOFld: length in
	 * m_lReserve0 for strings, precision and scale otherwise. They are transient and not
	 * persisted.
	 */
	public transient int m_lReserve0;
	public transient int m_lReserve1;
	public transient String parentTriggerKey;

	/**
	 * Non-empty means an expand field; read it through getExpandSource, which maps null to "".
	 */
	private String ExpandSource;
	public String dblClick;
	public String IsExpandRowGroupFld;
	public boolean ExpandAddSum = false;
	public boolean IsExpandSumField = false;
	public String isTransFocusCellAllowed = "";
	private BillMetaField moLinkDataFld;
	/**
	 * Cache filled by generateUICommon and read through getUICommon.
	 */
	private BillMetaUICommon _UICommon = null;

	public boolean UseUserCfg = true;
	public String LiteralPair = "";
	public boolean RecordChange = false;

	public boolean IsQueryField = false;
	public boolean IsViewField = false;
	public boolean IsDymamicDropItem = false;
	public String DefaultToolTipText = "";
	public String DynamicToolTipText = "";
	public String Notes = "";
	public boolean AutoSequence = false;
	public boolean IsPrimary = false;
	public boolean AlllowNull = false;
	public boolean isSingleCond = false;
	/**
	 * 9999 is also the default WriteProperties passes for tabindex.
	 */
	public int TabIndex = 9999;
	 public boolean isDependency = false;
	/**
	 * Null counts as column expansion in isExpandColField; "Row" and "DicTree_Row" mean row
	 * expansion, compared ignoring case.
	 */
	String expandMode = null;

	/**
	 * Example: ExpandSource "S" with expandMode null or "col" gives true; with "Row" it gives
	 * false.
	 */
	public boolean isExpandColField() {
		return isExpandField() && (expandMode == null || expandMode.equalsIgnoreCase("Col"));
	}

	/**
	 * "DicTree_Row" counts even without an ExpandSource, because isExpandField accepts that mode
	 * on its own.
	 */
	public boolean isExandRowField() {
		return isExpandField() && expandMode != null && (expandMode.equalsIgnoreCase("Row") || expandMode.equalsIgnoreCase("DicTree_Row"));
	}

	public boolean isExpandDicTreeInRow() {
		return expandMode != null && expandMode.equalsIgnoreCase("DicTree_Row");
	}

	public boolean isExpandField() {
		return (ExpandSource != null && ExpandSource.length() > 0) || (expandMode != null && expandMode.equalsIgnoreCase("DicTree_Row"));
	}

	private String expandLevel = "0";

	public String getExpandLevel() {
		return expandLevel;
	}

	/**
	 * Compared ignoring case by the three checks below; "merge" is both the starting value and the
	 * XML default.
	 */
	protected String showModeAfterExpand = "merge";

	public boolean showModeAfterExpandIsMerge() {
		return showModeAfterExpand.equalsIgnoreCase("merge");
	}

	public boolean showModeAfterExpandIsOnlyHead() {
		return showModeAfterExpand.equalsIgnoreCase("onlyHead");
	}

	public boolean showModeAfterExpandIsAll() {
		return showModeAfterExpand.equalsIgnoreCase("all");
	}

	private String expandDicTreeFilter;

	public String getExpandDicTreeFilter() {
		return expandDicTreeFilter;
	}

	private boolean isExpandAllDicTree = false;

	public boolean isExpandAllDicTree() {
		return isExpandAllDicTree;
	}

	public void setExpandAllDicTree(boolean isExpandAllDicTree) {
		this.isExpandAllDicTree = isExpandAllDicTree;
	}

	/**
	 * -1 until set; toString reports it only for grid fields.
	 */
	private int colIndexInExpandedGrid = -1;
	public BillMetaField mirrorSourceField;
	public List<BillMetaField> mirrorFields;

	public int getColIndexInExpandedGrid() {
		return colIndexInExpandedGrid;
	}

	public void setColIndexInExpandedGrid(int colIndex) {
		colIndexInExpandedGrid = colIndex;
	}

	public boolean isTreeField(){
		return LevelValue!=null&&LevelValue.length()>0;
	}
	
	/**
	 * Grid fields take the panel of their grid in the parent linked table; other fields take it
	 * from their UI settings, which therefore must not be null.
	 */
	public String getPanelKey() {
		return GridIndex >= 0 ? getParentLinkedTable().getUIGrid(GridIndex)
                .PanelKey : getUICommon().PanelKey;
	}

	/**
	 * Records a field whose filter depends on this one; null and this field itself are ignored.
	 * When both fields sit in data rows of the same grid, the dependent filter can differ from row
	 * to row, so its isValueSameInAllLines flag is cleared. That step needs the dependent field's
	 * Filters to be non-null.
	 */
	public void addFilterField(BillMetaField metaFldFilterDependThis) {
		if (metaFldFilterDependThis == null
				|| metaFldFilterDependThis.equals(this)) {
			return;
		}
		if (FilterFields == null) {
			FilterFields = new BillMetaFieldCollection();
		}
		FilterFields.Add(metaFldFilterDependThis);
		if (GridIndex >= 0
				&&GridIndex == metaFldFilterDependThis.GridIndex
				&&getUILocation()==EBillFieldLocation.ebflUIDataRow
				&&metaFldFilterDependThis.getUILocation()==EBillFieldLocation.ebflUIDataRow
				) {
			metaFldFilterDependThis.Filters.isValueSameInAllLines = false;
		}
	}

	/**
	 * Same as addFilterField, applied to where clauses and whereClauseFields.
	 */
	public void addWhereClauseField(BillMetaField metaFldWhereClauseDependThis) {
		if (metaFldWhereClauseDependThis == null
				|| metaFldWhereClauseDependThis.equals(this))
			return;
		if (whereClauseFields == null)
			whereClauseFields = new BillMetaFieldCollection();
		whereClauseFields.Add(metaFldWhereClauseDependThis);
		if (GridIndex >= 0
				&& GridIndex == metaFldWhereClauseDependThis.GridIndex
				&& getUILocation() == EBillFieldLocation.ebflUIDataRow
				&& metaFldWhereClauseDependThis.getUILocation() == EBillFieldLocation.ebflUIDataRow) {
			metaFldWhereClauseDependThis.whereClauses.isValueSameInAllLines = false;
		}
	}
	
	/**
	 * Flattens the main settings into a map, or returns null for a field with no key. Most values
	 * are strings, but GlobalFormula stays a Boolean, and Filters and WhereClauses are nested
	 * maps. FieldType, ControlType and ControlObj must be non-null.
	 */
	public Map<String, Object> toAttributeMap() {
		HashMap<String, Object> map = new HashMap<String, Object>();

		if (Key == null || Key.isEmpty()) {
			return null;
		}

		map.put("Key", Key);
		map.put("Caption", Caption);

		map.put("DBLocation", "" + DBLocation);
		map.put("DBColumnName", DBColumnName);
		map.put("FieldType", FieldType.toString());
		map.put("ControlType", ControlType.toString());
		map.put("HasDefaultValue", VariantConvertor.toString(HasDefaultValue));
		map.put("DefaultValue", DefaultValue);
		map.put("DefaultFormulaValue", DefaultFormulaValue);
		map.put("GlobalFormula", GlobalFormula);
		map.put("Triggers", BillHelper
				.GetTBillFieldtriggerArrayStr(Triggers));
		map.put("ExtraTriggers", ExtraTriggers);
		map.put("CheckRule", CheckRule);
		map.put("CheckRuleType", "" + CheckRuleType);
		map.put("dblClick", dblClick);

		map.put("KeyEnter", KeyEnter);
		map.put("cutZero", VariantConvertor.toString(cutZero));
		map.put("NumberSepShow", VariantConvertor.toString(NumberSepShow));
		map.put("CanPaste", VariantConvertor.toString(CanPaste));
		map.put("CanSort", VariantConvertor.toString(CanSort));

		map.put("CharLen", VariantConvertor.toString(Integer.valueOf(CharLen)));
		map.put("DecPrecision", VariantConvertor.toString(Integer.valueOf(DecPrecision)));
		map.put("DecScale", VariantConvertor.toString(Integer.valueOf(DecScale)));
		
		map.put("RoundingMode", RoundingMode);
		map.put("InitialFormula", InitialFormula);

		map.put("ItemKey", getItemKey());

		if (Filters != null) {
			map.put("Filters", Filters.toAttributeMap());
		}

		if (whereClauses != null) {
			map.put("WhereClauses", whereClauses.toAttributeMap());
		}

		map.put("ControlObj", ControlObj.toAttributeMap());
		if (dimension!=null) {
			map.put("dimension", dimension.toCaption());
		}
		return map;

	}

	/**
	 * Overwrites only the members whose keys are present. Filter and where-clause data are picked
	 * up through DicFilterKey and DicWhereClauseKey entries, not through the nested maps
	 * toAttributeMap produces. The control object is then rebuilt for the current ControlType and
	 * filled from the same map, discarding its earlier settings.
	 */
	public void setAttributeByMap(Map<String, String> map) {
		if (map == null)
			return;

		if (map.containsKey("Key")) {
			Key = map.get("Key");
		}

		if (map.containsKey("Caption")) {
			Caption = map.get("Caption");
		}

		// Set directly as an int here, whereas ReadProperties parses the text form through
		// parseTableIndex.
		if (map.containsKey("DBLocation")) {
			DBLocation = VariantConvertor.toInt(map.get("DBLocation"));
		}

		if (map.containsKey("DBColumnName")) {
			DBColumnName = map.get("DBColumnName");
		}

		if (map.containsKey("FieldType")) {
			FieldType = EBillFieldType.parse(map.get("FieldType"));
		}

		if (map.containsKey("ControlType")) {
			ControlType = EControlType.parse(map.get("ControlType"));
		}

		if (map.containsKey("HasDefaultValue")) {
			HasDefaultValue = VariantConvertor.toBool(map
					.get("HasDefaultValue"));
		}

		if (map.containsKey("DefaultValue")) {
			DefaultValue = map.get("DefaultValue");
		}

		if (map.containsKey("DefaultFormulaValue")) {
			DefaultFormulaValue = map.get("DefaultFormulaValue");
		}

		if (map.containsKey("GlobalFormula")) {
			GlobalFormula = VariantConvertor
					.toBool(map.get("GlobalFormula"));
		}

		if (map.containsKey("CharLen")) {
			CharLen = VariantConvertor.toInt(map.get("CharLen"));
		}

		if (map.containsKey("DecPrecision")) {
			DecPrecision = VariantConvertor.toInt(map.get("DecPrecision"));
		}

		if (map.containsKey("DecScale")) {
			DecScale = VariantConvertor.toInt(map.get("DecScale"));
		}

		if (map.containsKey("RoundingMode")) {
			RoundingMode = map.get("RoundingMode");
		}

		if (map.containsKey("InitialFormula")) {
			InitialFormula = map.get("InitialFormula");
		}

		// A dimension entry replaces any existing dimension with a new one built from its text.
		if (map.containsKey("dimension")) {
			dimension = new BillMetaDimension();
			dimension.setDimension(map.get("dimension"));
		}

		if (map.containsKey("Triggers")) {
			Triggers = BillHelper.GetTBillFieldtriggerArrayFromStr(map
					.get("Triggers"));
		}

		if (map.containsKey("ExtraTriggers")) {
			ExtraTriggers = map.get("ExtraTriggers");
		}

		if (map.containsKey("CheckRule")) {
			CheckRule = map.get("CheckRule");
		}

		if (map.containsKey("CheckRuleType")) {
			CheckRuleType = VariantConvertor.toInt(map
					.get("CheckRuleType"));
		}

		if (map.containsKey("dblClick")) {
			dblClick = map.get("dblClick");
		}

		if (map.containsKey("KeyEnter")) {
			KeyEnter = map.get("KeyEnter");
		}

		if (map.containsKey("cutZero")) {
			cutZero = VariantConvertor.toBool(map.get("cutZero"));
		}

		if (map.containsKey("NumberSepShow")) {
			NumberSepShow = VariantConvertor.toBool(map
					.get("NumberSepShow"));
		}

		if (map.containsKey("CanPaste")) {
			CanPaste = VariantConvertor.toBool(map.get("CanPaste"));
		}

		if (map.containsKey("CanSort")) {
			CanSort = VariantConvertor.toBool(map.get("CanSort"));
		}

		if (map.containsKey("ItemKey")) {
			setItemKey(map.get("ItemKey"));
		}
		if (map.containsKey("DicFilterKey")) {
			if (Filters == null) {
				Filters = new BillMetaFilters(this);
			}
			Filters.setAttributeByMap(map);
		}

		if (map.containsKey("DicWhereClauseKey")) {
			if (whereClauses == null) {
				whereClauses = new BillMetaWhereClauses(this);
			}
			whereClauses.setAttributeByMap(map);
		}

		// Runs even when the map has no ControlType, so the field's current ControlType must map
		// to a control class or this throws.
		createControlObject();

		ControlObj.setAttributeByMap(map);
	}



	/**
	 * Carried only by the binary stream, as its last value; the XML form does not hold it.
	 */
	public boolean isAutoGenerate = false;
	
	/**
	 * Reads the stream writeExternal produces, in the same order and under the same conditions.
	 * Later branches depend on values read earlier, so FieldType, HasDefaultValue, LevelValue,
	 * ControlType and ExpandSource must be read before the values they gate. A new value has to be
	 * added at the same point in both methods. Example: a Decimal field reads DecPrecision,
	 * DecScale and cutZero right after the item keys, while an Int field reads nothing there.
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		// Read with plain readUTF rather than the nullable StringUtil helpers, so the writer must
		// have had a non-null Key.
		Key = in.readUTF().intern();
		Caption = StringUtil.readInternUTF(in);
		setDBLocation(in.readInt());
		CheckRule = StringUtil.readInternUTF(in);
		String strTriggers1 = StringUtil.readUTF(in);
		setTriggers(strTriggers1);
		ExtraTriggers = StringUtil.readUTF(in);
		DBColumnName = StringUtil.readInternUTF(in);
		KeyEnter = StringUtil.readInternUTF(in);
		int constFieldType = in.readInt();
		// -1 is the writer's marker for a null FieldType.
		if (constFieldType != -1) {
			FieldType = EBillFieldType.getObject(constFieldType);
		} else {
			FieldType = null;
		}
		// A flag precedes each optional item key, so an absent key takes no string in the stream.
		boolean hasItemKey = in.readBoolean();
		if (hasItemKey) {
			setItemKey(in.readUTF().intern());
		}
		boolean hasItemPropKey = in.readBoolean();
		if (hasItemPropKey) {
			setItemPropKey(in.readUTF().intern());
		}
		if (FieldType == EBillFieldType.ebftMultiItemID) {
			CharLen = in.readInt();
		} else if (FieldType == EBillFieldType.ebftItemProp
				|| FieldType == EBillFieldType.ebftMtlExProp) {
			setItemFieldKey(in.readUTF().intern());
		} else if (FieldType == EBillFieldType.ebftPrice
				|| FieldType == EBillFieldType.ebftDecimal
				|| FieldType == EBillFieldType.ebftAmount
				|| FieldType == EBillFieldType.ebftMoney) {
			DecPrecision = in.readInt();
			DecScale = in.readInt();
			cutZero = in.readBoolean();
		} else if (FieldType == EBillFieldType.ebftVarchar
				|| FieldType == EBillFieldType.ebftAttachment) {
			CharLen = in.readInt();
		} else if (FieldType == EBillFieldType.ebftInt
				|| FieldType == EBillFieldType.ebftBillDtlID
				|| FieldType == EBillFieldType.ebftBillID) {
			// Nothing is read for these integer types; DecScale is simply zeroed.
			DecScale = 0;
		}

		LevelValue = StringUtil.readUTF(in);
		// rowHasChild is present only for GTree fields or fields with a non-blank LevelValue.
		if (FieldType == EBillFieldType.ebftGTree
				|| (!StringUtil.isBlankOrNull(LevelValue))) {
			rowHasChild = StringUtil.readUTF(in);
		}
		SpanIndex = in.readInt();
		HasDefaultValue = in.readBoolean();
		// Either DefaultValue or DefaultFormulaValue is carried, never both, and InitialFormula
		// follows only when the formula is blank. Example: with HasDefaultValue true, DefaultValue
		// is read and both formulas keep their init values.
		if (HasDefaultValue) {
			DefaultValue = StringUtil.readInternUTF(in);
		} else {
			DefaultFormulaValue =  StringUtil.readInternUTF(in);
			if (StringUtil.isBlankOrNull(DefaultFormulaValue)) {
				InitialFormula =  StringUtil.readInternUTF(in);
			}
		}
		SubTotal = in.readBoolean();
		// Add-up and number-separator data exist only for numeric types.
		if (FieldType != null && FieldType.isNumericType()) {
			IsAddUp = in.readBoolean();
			if (IsAddUp) {
				AddUpRefField =  StringUtil.readUTF(in);
			}
			NumberSepShow = in.readBoolean();
		}

		CanPaste = in.readBoolean();
		ExpandFilter =  StringUtil.readUTF(in);
		SelectValue = StringUtil.readUTF(in);
		CanSort = in.readBoolean();
		CondGroup = in.readInt();
		CondDefaultSign = EConditionOperator.paras(in.readInt());

		dblClick =  StringUtil.readInternUTF(in);
		IsExpandRowGroupFld =  StringUtil.readInternUTF(in);

		ControlType = EControlType.getObject(in.readInt());
		// Control data and the item match mask are present only for a known, non-unknown control
		// type, and ControlObj reads its own part of the stream. Other fields keep the default
		// mask that getItemMatchMask reports.
		if ((ControlType != null) && (ControlType != EControlType.etUNKNOWN)) {
			createControlObject();
			ControlObj.readExternal(in);
			setItemMatchMask(EnumItemMatchMask.getObject(in.readInt()));
		}
		bGroup = in.readBoolean();
		Filters = SerializeUtil.readFilters(in, this);
		whereClauses = SerializeUtil.readWhereClauses(in, this);

		// As in ReadProperties, these sub-collections start empty and owned by this field.
		if (FieldType == EBillFieldType.ebftMtlExProp
				|| FieldType == EBillFieldType.ebftStatus) {
			setMtlExSubPropFlds(new BillMetaFieldCollection(this));
		} else if (FieldType == EBillFieldType.ebftItemID
				|| FieldType == EBillFieldType.ebftDynamicItemID
				|| FieldType == EBillFieldType.ebftCluster) {
			setItemPropFlds(new BillMetaFieldCollection(this));
		}

		ExpandSource = StringUtil.readUTF(in);
		expandMode = StringUtil.readInternUTF(in);
		expandLevel = StringUtil.readUTF(in);
		showModeAfterExpand = StringUtil.readUTF(in);
		expandDicTreeFilter = StringUtil.readUTF(in);
		isExpandAllDicTree = in.readBoolean();
		setHasFormulaItemKey(in.readBoolean());
		ValueFormula = in.readBoolean();
		GlobalFormula = in.readBoolean();
		FormulaOrder = in.readInt();
		// Present only with a non-empty ExpandSource, matching the writer.
		if (ExpandSource != null && ExpandSource.length() > 0) 
		    ExpandAddSum = in.readBoolean();
		
		useDataFilter = in.readBoolean();
		// The control has been read by this point, so the caption and the UI settings cache can be
		// synced here.
		pSetCaption();
		generateUICommon();

		isTransFocusCellAllowed = StringUtil.readInternUTF(in);
		LiteralPair = StringUtil.readUTF(in);
		UseUserCfg = in.readBoolean();
		RecordChange = in.readBoolean();
		DefaultToolTipText = StringUtil.readUTF(in);
		CheckRuleType = in.readInt();
		
		
		Notes = StringUtil.readUTF(in);
		AutoSequence = in.readBoolean();
		DynamicToolTipText = StringUtil.readUTF(in);
		
		IsPrimary = in.readBoolean(); 
		TabIndex = in.readInt();

		// RoundingMode is present only for the four decimal-style types.
		if (this.FieldType == EBillFieldType.ebftPrice
				|| this.FieldType == EBillFieldType.ebftDecimal
				|| this.FieldType == EBillFieldType.ebftAmount
				|| this.FieldType == EBillFieldType.ebftMoney) {
			RoundingMode = StringUtil.readUTF(in);
		}
		
		isSingleCond = in.readBoolean(); 
		
		dimension = SerializeUtil.readDimension(in, this);
		isDependency = in.readBoolean();
		 
		xtype = StringUtil.readUTF(in);
		xattr = StringUtil.readUTF(in);
		Tag = StringUtil.readUTF(in);	
		url = StringUtil.readUTF(in);
		this.EnableMultiLang = in.readBoolean();

        this.isAutoGenerate = in.readBoolean();
	}
	
	/**
	 * Free text read from the Tag attribute (matched ignoring case), written with "" as the
	 * default and carried in the stream.
	 */
	public String Tag = "";
	
	

	
	/**
	 * Writes the binary form readExternal reads, with each conditional block using the same test
	 * as the reader. Values this method unboxes or dereferences must be present: Key,
	 * CondDefaultSign, the boxed flags and, for a known control type, ControlObj and the item
	 * match mask.
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeUTF(Key);
		StringUtil.writeUTF(out, Caption);
		out.writeInt(getDBLocation());
		StringUtil.writeUTF(out, CheckRule);
		StringUtil.writeUTF(out, BillHelper
				.GetTBillFieldtriggerArrayStr(Triggers));
		StringUtil.writeUTF(out, ExtraTriggers);
		StringUtil.writeUTF(out, DBColumnName);
		StringUtil.writeUTF(out, KeyEnter);
		if (FieldType != null) {
			out.writeInt(FieldType.get());
		} else {
			out.writeInt(-1);
		}

		String itemKey = getItemKey();
		boolean hasItemKey = itemKey != null && itemKey.length() > 0;
		out.writeBoolean(hasItemKey);
		if (hasItemKey) {
			out.writeUTF(itemKey);
		}
		String itemPropKey = getItemPropKey();
		boolean hasItemPropKey = itemPropKey != null
				&& itemPropKey.length() > 0;
		out.writeBoolean(hasItemPropKey);
		if (hasItemPropKey) {
			out.writeUTF(itemPropKey);
		}

		if (FieldType == EBillFieldType.ebftMultiItemID) {
			out.writeInt(CharLen);
		} else if (FieldType == EBillFieldType.ebftItemProp
				|| FieldType == EBillFieldType.ebftMtlExProp) {
			out.writeUTF(getItemFieldKey());
		} else if (FieldType == EBillFieldType.ebftPrice
				|| FieldType == EBillFieldType.ebftDecimal
				|| FieldType == EBillFieldType.ebftAmount
				|| FieldType == EBillFieldType.ebftMoney) {
			out.writeInt(DecPrecision);
			out.writeInt(DecScale);
			out.writeBoolean(cutZero);
		} else if (FieldType == EBillFieldType.ebftVarchar
				|| FieldType == EBillFieldType.ebftAttachment) {
			out.writeInt(CharLen);
		} else if (FieldType == EBillFieldType.ebftInt
				|| FieldType == EBillFieldType.ebftBillDtlID
				|| FieldType == EBillFieldType.ebftBillID) {
			// Writes nothing for these types but zeroes DecScale on this object, so writing
			// changes the in-memory field.
			DecScale = 0;
		}

		StringUtil.writeUTF(out, LevelValue);
		if (FieldType == EBillFieldType.ebftGTree
				|| (!StringUtil.isBlankOrNull(LevelValue))) {
			StringUtil.writeUTF(out, rowHasChild);
		}

		out.writeInt(SpanIndex);
		out.writeBoolean(HasDefaultValue);
		if (HasDefaultValue) {
			StringUtil.writeUTF(out, DefaultValue);
		} else {
			StringUtil.writeUTF(out, DefaultFormulaValue);
			if (StringUtil.isBlankOrNull(DefaultFormulaValue)) {
				StringUtil.writeUTF(out, InitialFormula);
			}
		}
		out.writeBoolean(SubTotal);
		if (FieldType != null && FieldType.isNumericType()) {
			out.writeBoolean(IsAddUp);
			if (IsAddUp) {
				StringUtil.writeUTF(out, AddUpRefField);
			}
			out.writeBoolean(NumberSepShow);

		}

		out.writeBoolean(CanPaste);
		StringUtil.writeUTF(out, ExpandFilter);
		StringUtil.writeUTF(out, SelectValue);
		out.writeBoolean(CanSort);
		out.writeInt(CondGroup);
		// Written as its int code and read back with EConditionOperator.paras.
		out.writeInt(CondDefaultSign.get());

		StringUtil.writeUTF(out, dblClick);
		StringUtil.writeUTF(out, IsExpandRowGroupFld);

		// -1 stands for a null ControlType; no control data follows for null or etUNKNOWN.
		out.writeInt(ControlType == null ? -1 : ControlType.get());
		if (ControlType != null && ControlType != EControlType.etUNKNOWN) {
			ControlObj.writeExternal(out);

			out.writeInt(getItemMatchMask().get());

		}
		out.writeBoolean(bGroup);

		SerializeUtil.writeObject(out, Filters);
		SerializeUtil.writeObject(out, whereClauses);

		StringUtil.writeUTF(out, ExpandSource);
		StringUtil.writeUTF(out, expandMode);
		StringUtil.writeUTF(out, expandLevel);
		StringUtil.writeUTF(out, showModeAfterExpand);
		StringUtil.writeUTF(out, expandDicTreeFilter);
		out.writeBoolean(isExpandAllDicTree);
		out.writeBoolean(isHasFormulaItemKey());
		out.writeBoolean(ValueFormula);
		out.writeBoolean(GlobalFormula);
		out.writeInt(FormulaOrder);
		if (ExpandSource != null && ExpandSource.length() > 0) 
		    out.writeBoolean(ExpandAddSum);
		out.writeBoolean(useDataFilter);


		StringUtil.writeUTF(out, isTransFocusCellAllowed);

		StringUtil.writeUTF(out, LiteralPair);
		out.writeBoolean(UseUserCfg);
		out.writeBoolean(RecordChange);
		StringUtil.writeUTF(out, DefaultToolTipText);
		out.writeInt(CheckRuleType);
		StringUtil.writeUTF(out, Notes);
		
		out.writeBoolean(AutoSequence);
		StringUtil.writeUTF(out, DynamicToolTipText);
		out.writeBoolean(IsPrimary); 
		out.writeInt(TabIndex);

		if (this.FieldType == EBillFieldType.ebftPrice
				|| this.FieldType == EBillFieldType.ebftDecimal
				|| this.FieldType == EBillFieldType.ebftAmount
				|| this.FieldType == EBillFieldType.ebftMoney) {
			StringUtil.writeUTF(out, RoundingMode);
		}
		out.writeBoolean(this.isSingleCond); 
		SerializeUtil.writeObject(out, dimension);
		out.writeBoolean(this.isDependency);
		StringUtil.writeUTF(out, xtype);	
		StringUtil.writeUTF(out, xattr);
		StringUtil.writeUTF(out, Tag);	
		StringUtil.writeUTF(out, url);
		
		out.writeBoolean(this.EnableMultiLang);

        out.writeBoolean(this.isAutoGenerate);
	}
	
	
	/**
	 * True when Key is non-null and non-empty, the same test toAttributeMap applies before
	 * building a map.
	 */
	public boolean isFieldDefined(){
		return Key != null && !Key.isEmpty();
	}
	
	/**
	 * True when DefaultFormulaValue is non-empty; InitialFormula does not count.
	 */
	public boolean isFormula(){
		return DefaultFormulaValue != null && !DefaultFormulaValue.isEmpty();
	}
	
	/**
	 * Builds a standalone grid field with no parent. The grid cell is attached directly, without
	 * createControlObject, and ControlType is set to match. showZero true stores a null zero
	 * string and false stores ""; showZero must not be null because it is unboxed.
	 */
	public static BillMetaField newGridFieldInfo(String fieldKey, String formula, EBillFieldType fieldType, Boolean showZero, String enableWhen) {
		BillMetaField info = new BillMetaField();
		BillMetaUIGridCell metaUIGridCell = new BillMetaUIGridCell();
		info.Key = fieldKey;
		info.DefaultFormulaValue = formula;
		info.FieldType = fieldType;
		info.ControlObj = metaUIGridCell;
		info.ControlType = EControlType.etGRID;
		
		metaUIGridCell.ZeroShowString = showZero?null:"";
		metaUIGridCell.CellEnabledWhen = enableWhen;
		return info;
	}

	public static final String METANAME = "BillMetaField";

	private static final long serialVersionUID = 1L;

	public static final int Default_CharLen = 255;

	/**
	 * A non-static inner holder, so its constructor reads the outer field's FieldType at creation
	 * time: multi item ID fields get a mask built from code 54, others eimmNormalSelect. Changing
	 * FieldType later does not change a mask already chosen.
	 */
	class ItemFieldData implements Serializable{
		
		private static final long serialVersionUID = 1L;
		
		ItemFieldData () {
			if(FieldType == EBillFieldType.ebftMultiItemID){
				ItemMatchMask = new EnumItemMatchMask(54);
			}else{
				ItemMatchMask = EnumItemMatchMask.eimmNormalSelect;
			}
		}

		public boolean HasFormulaItemKey = false;

		public EnumItemMatchMask ItemMatchMask;

		public String ItemKey;
		public BillMetaField ItemField;
		public String ItemFieldKey;
		public String ItemPropKey;
		public BillMetaFieldCollection MtlExSubPropFlds;
		public transient BillMetaField MtlExPropFld;
		public transient BillMetaFieldCollection ItemPropFlds;
		public transient EBillFieldType m_ItemPropFldType;
	}

	/**
	 * Null until a setter receives a non-default value; until then the getters report null, false
	 * or the type's default match mask.
	 */
	private ItemFieldData itemFieldData;

	public void setItemFieldData(ItemFieldData itemFieldData) {
		this.itemFieldData = itemFieldData;
	}
	

	/**
	 * A blank key is ignored only while no holder exists; once the holder exists, blank values are
	 * stored as given, so "" replaces an earlier key.
	 */
	public void setItemKey(String ItemKey) {
		if(StringUtil.isBlankOrNull(ItemKey)&&itemFieldData==null){
		}else{
			if(itemFieldData==null){
				itemFieldData=new ItemFieldData();
			}
			itemFieldData.ItemKey=ItemKey;
		}
	}

	public String getItemKey() {
		return itemFieldData!=null?itemFieldData.ItemKey:null;
	}

	public void setItemField(BillMetaField ItemField) {
		if(ItemField==null&&itemFieldData==null){
		}else{
			if(itemFieldData==null){
				itemFieldData=new ItemFieldData();
			}
			itemFieldData.ItemField=ItemField;
		}
	}

	public BillMetaField getItemField() {
		return itemFieldData!=null?itemFieldData.ItemField:null;
	}

	

	/**
	 * eimmNormalSelect is compared by identity. Without a holder it is not stored, so the
	 * type-based default in getItemMatchMask stays in effect.
	 */
	public void setItemMatchMask(EnumItemMatchMask ItemMatchMask) {
		if(ItemMatchMask==EnumItemMatchMask.eimmNormalSelect&&itemFieldData==null){
		}else{
			if(itemFieldData==null){
				itemFieldData=new ItemFieldData();
			}
			itemFieldData.ItemMatchMask=ItemMatchMask;
		}
	}

	/**
	 * Without a holder this returns eimmNormalSelect, or, for multi item ID fields, a mask built
	 * from code 54 and created anew on each call.
	 */
	public EnumItemMatchMask getItemMatchMask() {
		if(itemFieldData==null){
			if(FieldType == EBillFieldType.ebftMultiItemID){
				return new EnumItemMatchMask(54);
			}else{
				return EnumItemMatchMask.eimmNormalSelect;
			}
		}
		return itemFieldData.ItemMatchMask;
	}

	public void setItemFieldKey(String ItemFieldKey) {
		if(itemFieldData==null&&StringUtil.isBlankOrNull(ItemFieldKey)){
		}else{
			if(itemFieldData==null){
				itemFieldData=new ItemFieldData();
			}
			itemFieldData.ItemFieldKey=ItemFieldKey;
		}
	}

	public String getItemFieldKey() {
		return itemFieldData!=null?itemFieldData.ItemFieldKey:null;
	}

	/**
	 * Unlike the other setters, this one creates the holder whenever it is called, and it stores
	 * "ID" in place of a blank key, so getItemPropKey is non-blank after any call.
	 */
	public void setItemPropKey(String ItemPropKey) {
		if(itemFieldData==null){
			itemFieldData=new ItemFieldData();	
		}
		if(StringUtil.isBlankOrNull(ItemPropKey)){
			ItemPropKey="ID";
		}
		itemFieldData.ItemPropKey=ItemPropKey;
		
	}

	public String getItemPropKey() {
		return itemFieldData!=null?itemFieldData.ItemPropKey:null;
	}

	public void setMtlExSubPropFlds(BillMetaFieldCollection MtlExSubPropFlds) {
		if(itemFieldData==null&&MtlExSubPropFlds==null){
		}else{
			if(itemFieldData==null){
				itemFieldData=new ItemFieldData();
			}
			itemFieldData.MtlExSubPropFlds=MtlExSubPropFlds;
		}
	}

	public BillMetaFieldCollection getMtlExSubPropFlds() {
		return itemFieldData!=null?itemFieldData.MtlExSubPropFlds:null;
	}

	public void setMtlExPropFld(BillMetaField MtlExPropFld) {
		if(itemFieldData==null&&MtlExPropFld==null){
		}else{
			if(itemFieldData==null){
				itemFieldData=new ItemFieldData();
			}
			itemFieldData.MtlExPropFld=MtlExPropFld;
		}
	}

	public BillMetaField getMtlExPropFld() {
		return itemFieldData!=null?itemFieldData.MtlExPropFld:null;
	}

	public void setItemPropFlds(BillMetaFieldCollection ItemPropFlds) {
		if(itemFieldData==null&&ItemPropFlds==null){
		}else{
			if(itemFieldData==null){
				itemFieldData=new ItemFieldData();
			}
			itemFieldData.ItemPropFlds=ItemPropFlds;
		}
	}

	public BillMetaFieldCollection getItemPropFlds() {
		return itemFieldData!=null?itemFieldData.ItemPropFlds:null;
	}

	/**
	 * Private, so the type is set only by the item-property lookup in this class.
	 */
	private void setM_ItemPropFldType(EBillFieldType m_ItemPropFldType) {
		if(itemFieldData==null&&m_ItemPropFldType==null){
		}else{
			if(itemFieldData==null){
				itemFieldData=new ItemFieldData();
			}
			itemFieldData.m_ItemPropFldType=m_ItemPropFldType;
		}
	}

	private EBillFieldType getM_ItemPropFldType() {
		return itemFieldData!=null?itemFieldData.m_ItemPropFldType:null;
	}
	
	/**
	 * false without a holder is a no-op, matching the getter's default of false.
	 */
	public void setHasFormulaItemKey(boolean HasFormulaItemKey) {
		if(itemFieldData==null&&!HasFormulaItemKey){
		}else{
			if(itemFieldData==null){
				itemFieldData=new ItemFieldData();
			}
			itemFieldData.HasFormulaItemKey=HasFormulaItemKey;
		}
	}
	public boolean isHasFormulaItemKey() {
		return itemFieldData!=null?itemFieldData.HasFormulaItemKey:false;
	}

	public int getDBLocation() {
		return DBLocation;
	}

	public void setDBLocation(int dBLocation) {
		DBLocation = dBLocation;
	}
	
	/**
	 * Null unless the XML, the stream or the attribute map supplies one; toAttributeMap skips it
	 * when null.
	 */
	public BillMetaDimension dimension = null;

}
