/*
 * Describes one migration mapping that copies values from a source bill onto fields of the bill
 * that owns it. It holds two index-aligned key lists (FieldKeys on the source, TgtFieldKeys on the
 * target), per-field negative-migration flags, and filter, condition and direction settings. These
 * settings round-trip through XML attributes in ReadProperties/WriteProperties and through a
 * binary stream in readExternal/writeExternal, and both read paths clear isInit. init then lazily
 * resolves the keys into source fields, target fields and target migration fields under
 * double-checked locking. getFieldKeys(Env, ...) and isInvolvedSrcTableIndex work from those
 * resolved lists.
 */
package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.exception.BKError;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 过程迁移表
 * 表达了将前一个过程单据的值，按如表所达意的映射关系迁移到本单据相应字段上去了
 * */
public class BillMetaBillMgt extends KeyPairObject 
{	
	private static String METANAME = "BillMetaBillMgt";
        
	@Override
	public String getMetaName() {
		return METANAME;
	}
	private  static final long serialVersionUID = 1l;
	/**
	 * 构造函数
	 * */
	public BillMetaBillMgt()
	{
		// Index 2 is also the default that ReadProperties and WriteProperties use for
		// PrimeTableIndex.
		PrimeTableIndex = 2;
		FieldKeys = new ArrayList<String>();
		TgtFieldKeys = new ArrayList<String>();
		
		// The resolved lists stay null until init builds them.
		SrcFld = null;
		TgtFld = null;
		TgtMgtFld = null;
	}
	
	/**
	 * 构造函数
	 * */
	public BillMetaBillMgt(XMLPropertyBagBaseObject parent)
	{
		// Same defaults as the no-argument constructor, with the owning object recorded first.
		super();
		setParentItem(parent);
		PrimeTableIndex = 2;
		FieldKeys = new ArrayList<String>();
		TgtFieldKeys = new ArrayList<String>();
		
		SrcFld = null;
		TgtFld = null;
		TgtMgtFld = null;
	}
	
	@Override
	public String getKey() {
		return this.Key;
	}
	
	/**
	 * 获取来原单据Key
	 * */
	public String getSourceBillKey()
	{
		// An unset or empty SrcBillKey yields Key instead.
		if (SrcBillKey == null || SrcBillKey.isEmpty())
			return Key;
		else
			return SrcBillKey;
	}
	/** 迁移时是否需要反转正负向数据 */
	public boolean IsReverseDrctData = false;
	/** 迁移关系中定义，迁移时是否需要同时迁移本单据的方向反的内容 */
	public boolean IsReverseBalanceDrct = false;
	
	/**
	 * 方向字段Key
	 * */
	public String DirectionFieldKey;
	
	/**
	 * Persisted under the XML attribute IsMigrateDirection, not under its own field name.
	 */
	public boolean IsMgtDirectionField = false;
	
	/**
	 * 源单据主表索引
	 * */
	public int PrimeTableIndex;
	
	/**
	 * 源单据Key
	 * */
	public String SrcBillKey;
	
	public String MgtFilter;
	
	/**
	 * 查询字段Key
	 * */
	public String conditionFieldKey;
	
	/**
	 * 查询字段值
	 * */
	public int conditionFieldValue;
	
	/**
	 * 查询比较运算符
	 * */
	public String conditionOperator;
	
	public ArrayList<String> FieldKeys; // 迁移字段
	public ArrayList<String> TgtFieldKeys; // 迁移目标字段
	
	/**
	 * isNegativeData reads this array by the same index as TgtMgtFld, and a null entry counts as
	 * false there.
	 */
	public Boolean[] NegativeDatas; // 各迁移字段是否负迁移
	
	@Override
	public void ReadProperties(Document doc, Element element, int flag) 
	{
		this.Key = XMLPropertyBag.readAttribute(element,"Key", (String)null); 
		this.DirectionFieldKey = XMLPropertyBag.readAttribute(element,"DirectionFieldKey", "");
		this.IsMgtDirectionField = XMLPropertyBag.readAttribute(element,"IsMigrateDirection", false);
		this.IsReverseDrctData = XMLPropertyBag.readAttribute(element, "IsReverseDrctData", false);
		this.IsReverseBalanceDrct = XMLPropertyBag.readAttribute(element, "IsReverseBalanceDrct", false);
		
		// The default string is the text form of table index 2, so a missing attribute leaves
		// PrimeTableIndex at 2, the same as the constructor.
		String strPrimeTableIndex = XMLPropertyBag.readAttribute(element,"PrimeTableIndex", EBillFieldLocation.toStringTableIndex(2));
		if (strPrimeTableIndex != null)
		{
			this.PrimeTableIndex = EBillFieldLocation.parseTableIndex(strPrimeTableIndex);
		}
		
		// Defaults to the Key read above, so Key must be read first; an absent SrcBillKey
		// attribute means the source bill is Key.
		this.SrcBillKey = XMLPropertyBag.readAttribute(element,"SrcBillKey", Key); 
		
		this.conditionFieldKey = XMLPropertyBag.readAttribute(element,"ConditionFieldKey", (String)null);
		this.conditionFieldValue = XMLPropertyBag.readAttributeInt(element, "ConditionFieldValue", 0);
		this.conditionOperator = XMLPropertyBag.readAttribute(element,"conditionOperator", ">=");
		
		String strFieldKeys = XMLPropertyBag.readAttribute(element,"FieldKeys", "");	
		// The list created by the constructor is filled in place rather than replaced.
		if (strFieldKeys != null)
			BillHelper.GetStringArrayFromStr(strFieldKeys, this.FieldKeys);
		
		strFieldKeys = XMLPropertyBag.readAttribute(element,"TargetFieldKeys", "");
		if (strFieldKeys != null)
			BillHelper.GetStringArrayFromStr(strFieldKeys, this.TgtFieldKeys);
		
		strFieldKeys = XMLPropertyBag.readAttribute(element,"NegativeDatas", ""); 
		
		NegativeDatas = BillHelper.GetBooleansFromStr(strFieldKeys);
		
		MgtFilter = XMLPropertyBag.readAttribute(element,"MgtFilter", "");
		Statuses = XMLPropertyBag.readAttribute(element,"Statuses", "");
		// Clearing isInit makes the next getter rebuild the resolved field lists from the newly
		// read keys.
		this.isInit = false;
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) 
	{
		
		XMLPropertyBag.writeAttribute(element,"Key", Key, null);
		XMLPropertyBag.writeAttribute(element,"DirectionFieldKey", this.DirectionFieldKey, null);
		XMLPropertyBag.writeAttribute(element,"IsMigrateDirection", this.IsMgtDirectionField, false);
		XMLPropertyBag.writeAttribute(element, "IsReverseDrctData", this.IsReverseDrctData, false);
		XMLPropertyBag.writeAttribute(element, "IsReverseBalanceDrct", this.IsReverseBalanceDrct, false);
		
		// The default here is index 2, the same as in ReadProperties, so both sides agree on what
		// an absent attribute means.
		XMLPropertyBag.writeAttribute(element,"PrimeTableIndex",EBillFieldLocation.toStringTableIndex(this.PrimeTableIndex),EBillFieldLocation.toStringTableIndex(2));
		// A null or empty SrcBillKey is replaced by Key. Since Key is also the write default, the
		// attribute is then omitted and reads back as Key.
		if(SrcBillKey == null || SrcBillKey.equals(""))
		{
			this.SrcBillKey = Key;
		}
		XMLPropertyBag.writeAttribute(element,"SrcBillKey", this.SrcBillKey, Key); 
		
		XMLPropertyBag.writeAttribute(element,"ConditionFieldKey", this.conditionFieldKey, null); 
		XMLPropertyBag.writeAttribute(element,"ConditionFieldValue", this.conditionFieldValue, 0); 
		XMLPropertyBag.writeAttribute(element,"conditionOperator", this.conditionOperator, ">="); 
		
		String strFieldKeys = BillHelper.GetStringArrayStr(FieldKeys);
		XMLPropertyBag.writeAttribute(element,"FieldKeys", strFieldKeys, "");
		
		strFieldKeys = BillHelper.GetStringArrayStr(TgtFieldKeys);		
		XMLPropertyBag.writeAttribute(element,"TargetFieldKeys", strFieldKeys, "");
		
		strFieldKeys = BillHelper.GetStringArrayBoolean(NegativeDatas);
		XMLPropertyBag.writeAttribute(element,"NegativeDatas", strFieldKeys, "");
		
		XMLPropertyBag.writeAttribute(element,"MgtFilter", MgtFilter, "");
		
		XMLPropertyBag.writeAttribute(element,"Statuses", Statuses, "");
	}

	/**
	 * Joins the target keys into a single string with BillHelper; getFieldKeys() does the same for
	 * the source keys.
	 */
	public String getTgtFieldKeys()
	{
		return BillHelper.GetStringArrayStr(TgtFieldKeys);
	}	
	
	public String getFieldKeys()
	{
		return BillHelper.GetStringArrayStr(FieldKeys);
	}
	
	/**引入迁移的表单状态*/
	public String Statuses = "";
	/**当前会话状态*/
	public int stateValue = -1;
	
	/** 延迟初始化的源、目标字段缓存 */
	private ArrayList<BillMetaField> SrcFld;
	private ArrayList<BillMetaField> TgtFld;
	/**
	 * After init, entry l of SrcFld, TgtFld and TgtMgtFld belongs to FieldKeys entry l and
	 * TgtFieldKeys entry l.
	 */
	private ArrayList<BillMetaMgtField> TgtMgtFld;
	/**
	 * Each getter runs init first, so the lists are built before they are returned; resolving them
	 * needs the parent metadata and parent linked table to be reachable.
	 */
	public ArrayList<BillMetaField> getSrcFld()
	{
		this.init();
		return SrcFld;
	}
	public ArrayList<BillMetaField> getTgtFld()
	{
		this.init();
		return TgtFld;
	}
	public ArrayList<BillMetaMgtField> getTgtMgtFld()
	{
		this.init();
		return TgtMgtFld;
	}
	/**
	 * 
	 * @param oContext 操作上下文
	 * @param oMgtTable 迁移目标表
	 * @param FieldKeys 迁移源字段
	 * @param TgtFieldKeys 迁移目标字段
	 * @param SrcFld 迁移源字段对象
	 * @param TgtFld 迁移目标字段对象
	 * @param TgtMgtFld 迁移目标字段对应的迁移关系字段
	 * @return 迁移字段数
	 * @throws Throwable
	 */
	public int getFieldKeys(Env oContext,BillMetaLinkedTable oMgtTable,RefParameter<String[]> FieldKeys,RefParameter<String[]> TgtFieldKeys,
			RefParameter<BillMetaField[]> SrcFld,RefParameter<BillMetaField[]> TgtFld,RefParameter<BillMetaMgtField[]> TgtMgtFld) throws Throwable
	{
		int lCount = this.FieldKeys.size();
		// An empty mapping counts as a configuration error and stops with BKError 10014 before any
		// field lookup happens.
		if (this.FieldKeys == null || this.FieldKeys.size() == 0)
			throw new BKError(10014, "GetFieldKeys", "请正确配置迁移关系！");
		this.init();
		FieldKeys.setValue(this.FieldKeys.toArray(new String[0])); // 迁移字段		
		for (int l = 0; l < lCount; l++)
		{
			// An entry written as two single quotes is replaced by an empty string in this
			// object's list; the array handed back above was taken before this change.
			if (this.FieldKeys.get(l).equals("''"))
			{
				this.FieldKeys.set(l, "");
			}
		}			
		TgtFieldKeys.setValue(this.TgtFieldKeys.toArray(new String[0]));						
		// These arrays are copies of the lists built by init and line up by index with the key
		// arrays; SrcFld may hold null where the source bill has no such field.
		SrcFld.setValue(this.SrcFld.toArray(new BillMetaField[0]));	
		TgtFld.setValue(this.TgtFld.toArray(new BillMetaField[0])); 
		TgtMgtFld.setValue(this.TgtMgtFld.toArray(new BillMetaMgtField[0]));
		// The count is the number of source keys, read at the start.
		return lCount;
	}
	/**
	 * Volatile, so a thread that sees true in the unlocked check also sees the three lists that
	 * were assigned before it was set.
	 */
	private volatile boolean isInit = false;
	private void init()
	{
    	if(!this.isInit)
    	{
    		synchronized(this)
    		{
    			if(!this.isInit)
    			{
    				// Target lookups use the linked table this mapping belongs to; source lookups
    				// use the linked table of the bill named by SrcBillKey.
    				BillMetaLinkedTable oMgtTable = getParentLinkedTable();
    				int l, lCount = this.FieldKeys.size();    				
        			this.SrcFld = new ArrayList<BillMetaField>();
        			this.TgtFld = new ArrayList<BillMetaField>();
        			this.TgtMgtFld = new ArrayList<BillMetaMgtField>();       			
        			BillMetaFieldCollection oSrcFlds = getParentMetaData().MetaTables.Item(this.SrcBillKey).getLinkedTable().MetaFields;
        			BillMetaFieldCollection oTgtFlds = oMgtTable.MetaFields;
        			BillMetaMgtFieldCollection oTgtMgtFlds = oMgtTable.MgtFields;     			
        			// The loop indexes TgtFieldKeys with the same l, so there must be at least as
        			// many target keys as source keys.
        			for (l = 0; l < lCount; l++)
        			{
        				// 源字段不存在时不抛错误，以null占位，保持列表索引一致
        				if(oSrcFlds.exists(this.FieldKeys.get(l)))
        				{
        					this.SrcFld.add(l, oSrcFlds.Item(this.FieldKeys.get(l)));
        				}else{
        					this.SrcFld.add(l, null); 
        				}
        				this.TgtFld.add(l, oTgtFlds.Item(this.TgtFieldKeys.get(l)));        				
        				// The test covers the whole collection: if the target table defines even
        				// one migration field, every key is looked up there, and only a table with
        				// none gets synthesized entries.
        				if (oTgtMgtFlds.Count() == 0)
        				{
        					BillMetaMgtField oMgtFld = new BillMetaMgtField();
        					oMgtFld.Key = this.TgtFieldKeys.get(l);
        					// 目标表未定义迁移字段时，按数据字段处理
        					oMgtFld.IsDataField=true;
        					this.TgtMgtFld.add(l, oMgtFld);
        				}else {
            						this.TgtMgtFld.add(l, oTgtMgtFlds.Item(this.TgtFieldKeys.get(l)));
        				}          						
        			}     
        			// Set last and inside the lock, so no thread skips init while the lists are
        			// still partly filled.
        			this.isInit=true;
    			}
    		}
    	}    
	}
	/**
	 * 迁移涉及的源单据表索引缓存
	 * */
	private int[] involvedSrcTableIndexes;
	/**
	 * Reads TgtMgtFld directly without calling init, so a getter or getFieldKeys must have run
	 * first. A true flag on a field that is neither a balance field nor a data field throws, and a
	 * null flag gives false. For example, with NegativeDatas {true, null} on data fields, index 0
	 * gives true and index 1 gives false.
	 */
	public boolean isNegativeData(int index){
		BillMetaMgtField mgtField=this.TgtMgtFld.get(index);
		if(!mgtField.IsBalanceField&&!mgtField.IsDataField&&Boolean.TRUE.equals(this.NegativeDatas[index]))
		{
			throw new RuntimeException("程序错误,只有数据字符或余额字段才有负迁移的概念");
		}
		return this.NegativeDatas[index]!=null?this.NegativeDatas[index]:false;
	}
	public String getMgtFilter() {
		return MgtFilter;
	}
	public void setMgtFilter(String mgtFilter) {
		MgtFilter = mgtFilter;
	}
	@Override
	public void readExternal(ObjectInput in) throws IOException,ClassNotFoundException
	{
		// Fields are read in exactly the order writeExternal writes them; changing one side
		// without the other shifts every later value.
		Key=StringUtil.readUTF(in);	       
		DirectionFieldKey=StringUtil.readUTF(in); 		
		IsMgtDirectionField=in.readBoolean();
		IsReverseDrctData=in.readBoolean();
		IsReverseBalanceDrct=in.readBoolean();
		PrimeTableIndex=in.readInt();
		SrcBillKey=StringUtil.readUTF(in);
		this.conditionFieldKey=StringUtil.readInternUTF(in);		
		this.conditionFieldValue = in.readInt(); 
		this.conditionOperator = StringUtil.readInternUTF(in);	
		
		String strFieldKeys = StringUtil.readUTF(in);
		// writeExternal writes null for a null list, so a null here leaves the list as the
		// constructor built it.
		if (strFieldKeys != null)
			BillHelper.GetStringArrayFromStr(strFieldKeys, this.FieldKeys);
		
		strFieldKeys = StringUtil.readUTF(in);
		if (strFieldKeys != null)
			BillHelper.GetStringArrayFromStr(strFieldKeys, this.TgtFieldKeys);
		
		NegativeDatas=SerializeUtil.readBooleans(in);
		
		MgtFilter=StringUtil.readUTF(in);
		Statuses=StringUtil.readUTF(in);
		this.isInit = false;
	}
	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException 
	{
		StringUtil.writeUTF(out, Key);	
		StringUtil.writeUTF(out, this.DirectionFieldKey);
		
		out.writeBoolean(this.IsMgtDirectionField);
		out.writeBoolean(this.IsReverseDrctData);
		out.writeBoolean(this.IsReverseBalanceDrct);
		out.writeInt(this.PrimeTableIndex);
		
		StringUtil.writeUTF(out, this.SrcBillKey);
		StringUtil.writeUTF(out, this.conditionFieldKey);
		out.writeInt(this.conditionFieldValue);
		StringUtil.writeUTF(out, this.conditionOperator);

		// A null list is written as null instead of being joined, which the null checks in
		// readExternal expect.
		String strFieldKeys = this.FieldKeys == null ? null : BillHelper.GetStringArrayStr(FieldKeys);
		StringUtil.writeUTF(out, strFieldKeys);
		
		strFieldKeys = this.TgtFieldKeys == null ? null : BillHelper.GetStringArrayStr(TgtFieldKeys);
		StringUtil.writeUTF(out, strFieldKeys);		
		SerializeUtil.writeObject(out, this.NegativeDatas);
		StringUtil.writeUTF(out, this.MgtFilter);
		StringUtil.writeUTF(out, this.Statuses);
	}
	/**
	 * On the first call, builds the set of source table indexes this mapping reads:
	 * PrimeTableIndex, the condition field's location when a condition key is set, each resolved
	 * source field's location, and the workflow status field's location when the source table has
	 * a workflow. Later calls only scan the cached array. For example, PrimeTableIndex 2 with
	 * source fields stored at 2 and 3 caches {2, 3}, so asking for 3 returns true and asking for 1
	 * returns false.
	 */
	public boolean isInvolvedSrcTableIndex(int srcTableIndex) {
		if(this.involvedSrcTableIndexes == null){
			Set<Integer> set = new HashSet<Integer>();
			set.add(this.PrimeTableIndex);

			BillMetaLinkedTable srcTable = getParentMetaData().MetaTables.ItemNotNull(this.SrcBillKey).getLinkedTable();
			if (!StringUtil.isBlankOrNull(conditionFieldKey)) {
				BillMetaField conditionField = srcTable.MetaFields.ItemNotNull(this.conditionFieldKey);
				set.add(conditionField.getDBLocation());
			}

			// getSrcFld runs init; null entries stand for source fields missing from the source
			// bill and are skipped.
			for (BillMetaField srcFld : getSrcFld()) {
				if (srcFld != null) {
					set.add(srcFld.getDBLocation());
				}
			}

			BillMetaWorkFlow workFlow = srcTable.MetaWorkFlow;
			if (workFlow != null) {
				BillMetaField statusField = srcTable.MetaFields.ItemNotNull(workFlow.StatusFieldKey);
				set.add(statusField.getDBLocation());
			}

			// The set has already removed duplicate indexes, and its iteration order does not
			// matter because the loop below only tests membership.
			this.involvedSrcTableIndexes = new int[set.size()];
			int index = 0;
			for (Integer i : set){
				this.involvedSrcTableIndexes[index++] = i.intValue();
			}
		}
		for (int tmp : this.involvedSrcTableIndexes) {
			if (tmp == srcTableIndex) {
				return true;
			}
		}
		return false;
	}
}
