/*
 * Keeps BillMetaAscend entries keyed by their Key and chooses among them. selectAscends narrows
 * the set to the entries that apply to one field, and getDefault picks the entry to run by
 * default. autoBreed builds entries from a linked table's item-ID detail fields, plus an open-bill
 * entry for view tables. Streaming writes the count followed by each entry in its own format.
 */
package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Iterator;

public class BillMetaAscends extends GenericKeyCollection<BillMetaAscend> {
	@Override
    public String getMetaName() {
        return METANAME;
    }
	
	public BillMetaAscends() {
		super(BillMetaAscend.class, XML_ELEMENTKEY);
	}

    public BillMetaAscends(XMLPropertyBagBaseObject parent) {
        super(BillMetaAscend.class, XML_ELEMENTKEY);
        setParentItem(parent);
    }
    
    public void add(BillMetaAscend newItem) {
        Elements.put(newItem.Key, newItem);
    }

	/**
	 * Returns a new, unparented collection. An entry is kept when it matches the field's grid and
	 * either its TraceFields is empty or it names the field.
	 */
	public BillMetaAscends selectAscends(BillMetaField oFld) {
		BillMetaAscends oRet = new BillMetaAscends();
        for (BillMetaAscend oAscend : Elements.values()) {
            // -99 means the entry applies to every grid
            if (oAscend.GridIndex!=oFld.GridIndex&&oAscend.GridIndex!=-99) {
            	continue;
            }
            
            if (oAscend.TraceFields==null||oAscend.TraceFields.length()<=0){
                oRet.Add(oAscend);
                continue;
            }
            
            // Semicolons around both sides make the match whole-name and case-blind: "Qty;ItemID"
            // becomes ";qty;itemid;", which contains ";itemid;" for field key "ItemId" but not
            // ";item;".
            String sTraceFields = ";" + oAscend.TraceFields.toLowerCase() + ";";
            if (sTraceFields.indexOf(";" + oFld.Key.toLowerCase() + ";") >= 0) {
                oRet.Add(oAscend);
            }
	    }
		return oRet;
	}
	
	/**
	 * A lone entry is returned whether or not its Default is set. With several entries, the first
	 * flagged one in iteration order wins, and null comes back when none is flagged or the
	 * collection is empty.
	 */
	public BillMetaAscend getDefault(){
		BillMetaAscend oAscend=null;
        if(Elements.size()==1){
            Iterator it=Elements.values().iterator();
            oAscend=(BillMetaAscend)it.next();
            return oAscend;
        }
        else{
            for (BillMetaAscend oTmpAscend : Elements.values()) {
                if(oTmpAscend.Default){
                    oAscend=oTmpAscend;
                    break;
                }
            }
            return oAscend;
        }
        
	}

	/**
	 * Only ebftItemID or ebftMultiItemID fields at ebflDtl that appear among a searched grid's
	 * column fields get entries. Each such field gets two: a trace entry calling AscendItem and an
	 * open entry calling OpenItem with an empty command.
	 */
	protected void autoBreed(BillMetaLinkedTable oTable) {
	    if(oTable.TableType==EBillTableType.ebttHook){
	        return;
	    }

	    // Keys run K0, K1, ... in creation order, so the first qualifying field yields K0 and K1
	    // and the second yields K2 and K3.
	    Integer keyIndex=0;

	    for(BillMetaField oFld:oTable.MetaFields.values()){
	        if((oFld.FieldType!=EBillFieldType.ebftItemID&&oFld.FieldType!=EBillFieldType.ebftMultiItemID)
	                ||oFld.getUILocation()!=EBillFieldLocation.ebflDtl){
	            continue;
	        }
	        Integer lStart;
	        // When the first property item is not ForUpdateDB and there is more than one grid,
	        // grid 0 is left out of the search.
	        if(oTable.PropItems.Item(1).ForUpdateDB==false&&oTable.GetGridCount()>1){
	            lStart=1;
	        }else{
	            lStart=0;
	        }

	        boolean fldInGrid=false;
	        for(Integer i=lStart;i<oTable.GetGridCount();i++){
	            if(oTable.MetaGrids.Item(i).getColFields().contains(oFld)){
	                fldInGrid=true;
	                break;
	            }
	        }
	        
	        if(!fldInGrid){
	            continue;
	        }

	        String sItemKey=oFld.getItemKey();
	        // An empty caption falls back to the item key.
	        String sItemCaption=(oFld.Caption==null||oFld.Caption.length()==0)?sItemKey:oFld.Caption;
	        
	        BillMetaAscend oAscend = new BillMetaAscend();
	        oAscend.Key="K"+keyIndex; keyIndex++;
	        oAscend.GridIndex=oFld.GridIndex;
	        oAscend.UILocation=oFld.getUILocation();
	        oAscend.Caption="追溯字典:" + sItemCaption;
		    // For field key CustID and item key Customer this gives EnableWhen Value("CustID")>"0"
		    // and Trigger AscendItem("Customer", Value("CustID")).
		    oAscend.EnableWhen="Value(\"" + oFld.Key + "\")>\"0\"";
		    oAscend.Trigger="AscendItem(\"" + sItemKey + "\", Value(\"" + oFld.Key + "\"))";
		    if(oFld.getUILocation()!=EBillFieldLocation.ebflUIDataRow){
		    	oAscend.TraceFields=oFld.Key;
		    }
            this.add(oAscend);
		    
		    String sCommand = "";
            oAscend = new BillMetaAscend();
            oAscend.Key="K"+keyIndex; keyIndex++;
            oAscend.GridIndex=oFld.GridIndex;
            oAscend.UILocation = oFld.getUILocation();
            oAscend.Caption="打开字典:" + sItemCaption;
            oAscend.EnableWhen="Value(\"" + oFld.Key + "\")>\"0\"";
            oAscend.Trigger="OpenItem(\"" + sCommand + "\", Value(\"" + oFld.Key + "\"))";
            // For an etGRID field the open entry takes the cell's VisibleWhen; the cast relies on
            // ControlObj being a BillMetaUIGridCell.
            if(oFld.ControlType==EControlType.etGRID){
                BillMetaUIGridCell oCol = (BillMetaUIGridCell)oFld.ControlObj;
                oAscend.VisibleWhen=oCol.VisibleWhen;
            }
            if(oFld.getUILocation()!=EBillFieldLocation.ebflUIDataRow){
                oAscend.TraceFields=oFld.Key;
            }
            this.add(oAscend);
	    }
	    
	    // This entry is flagged Default, and GridIndex keeps the int default of 0, so
	    // selectAscends offers it only for fields of grid 0.
	    if(oTable.TableType==EBillTableType.ebttView){
		    BillMetaAscend oAscend=new BillMetaAscend();
            oAscend.Key="K"+keyIndex; keyIndex++;
	        oAscend.UILocation = EBillFieldLocation.ebflDtl;
	        oAscend.Caption = "打开单据";
	        oAscend.EnableWhen="Value(\"ID\")>\"0\"";
	        oAscend.Trigger="RunUIOpt(\"ViewToBill\")";
	        oAscend.Default=true;
	        Add(oAscend);
	    }
	    
	    mbAutoCreated=true;
	}
	
	public boolean getAutoCreated() {
	    return mbAutoCreated;
	}
	
    private static final long serialVersionUID = 1L;
	public static String  METANAME="BillMetaAscends";
	private static String XML_ELEMENTKEY = "BillMetaAscend";
	private boolean mbAutoCreated = false;
	
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Each entry is created with this collection as its parent and is read in the order that
        // BillMetaAscend.writeExternal wrote it.
        int count=in.readInt();
        for(int i=0;i<count;i++){
            BillMetaAscend o=new BillMetaAscend(this);
            o.readExternal(in);
            Add(o);
        }
    }
    
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(Count());
        for(BillMetaAscend o:values()){
            o.writeExternal(out);
        }
   }
}
