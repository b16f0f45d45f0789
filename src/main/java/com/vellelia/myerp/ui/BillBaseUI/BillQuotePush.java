/*
 * A mutable holder that pairs a source bill with a target bill. Each side has the same eight
 * values: bill ID, bill number, type ID, detail ID, status, grid index, DSource ID and display
 * text. Three node strings and a quote status sit beside them. It has no logic beyond plain
 * getters and setters. The constructor resets every value through those setters, so callers read
 * defaults until they set values themselves.
 */
package com.vellelia.myerp.ui.BillBaseUI;

public class BillQuotePush  {
	/**
	 * Source-side values. Nothing here checks that the IDs refer to existing bills or that the
	 * grid index is in range.
	 */
	private int SrcBillID; 
	private String SrcBillNo;
	private int SrcBillTypeID; 
	private int SrcBillDtlID; 
	private int SrcStatus;
	private int SrcGridIndex; 
	private int SrcDSourceID;
	private String SrcShowText;
	
	/**
	 * Target-side values, one for each source field with the same types and defaults, so the two
	 * sides can be filled and compared field by field.
	 */
	private int TgtBillID; 
	private String TgtBillNo;
	private int TgtBillTypeID;
	private int TgtBillDtlID;
	private int TgtStatus;
	private int TgtGridIndex;
	private int TgtDSourceID;
	private String TgtShowText;
	
	/**
	 * Keys and label stored as given. Nothing here checks that ParentNodeKey names an existing
	 * NodeKey.
	 */
	private String ParentNodeKey;	
	private String NodeKey;
	private String NodeText;
	
	/**
	 * A plain int with no range check; the constructor starts it at 0.
	 */
	private int QuoteStatus;														
	
	/**
	 * Every int starts at 0 and every String at the empty string. A getter therefore returns null
	 * only after a caller passes null to its setter, because no setter rejects null.
	 */
	public BillQuotePush(){
		setSrcBillID(0);
		setSrcBillNo("");
		setSrcBillTypeID(0);
		setSrcBillDtlID(0);
		setSrcStatus(0);
		setSrcGridIndex(0);
		setSrcDSourceID(0);
		setSrcShowText("");
		
		setTgtBillID(0);
		setTgtBillNo("");
		setTgtBillTypeID(0);
		setTgtBillDtlID(0);
		setTgtStatus(0);
		setTgtGridIndex(0);
		setTgtDSourceID(0);
		setTgtShowText("");
		
		setParentNodeKey("");
		setNodeKey("");
		setNodeText("");
		setQuoteStatus(0);
	}
	
	public void setSrcBillID(int value){
		SrcBillID=value;
	}
	
	public int getSrcBillID(){
		return SrcBillID;
	}
	
	public void setSrcBillNo(String value){
		SrcBillNo=value;
	}
	
	public String getSrcBillNo(){
		return SrcBillNo;
	}
	
	public void setSrcBillTypeID(int value){
		SrcBillTypeID=value;
	}
	
	public int getSrcBillTypeID(){
		return SrcBillTypeID;
	}
	
	public void setSrcBillDtlID(int value){
		SrcBillDtlID=value;
	}
	
	public int getSrcBillDtlID(){
		return SrcBillDtlID;
	}
	
	public void setSrcStatus(int value){
		SrcStatus=value;
	}
	
	public int getSrcStatus(){
		return SrcStatus;
	}
	
	public void setSrcGridIndex(int value){
		SrcGridIndex=value;
	}
	
	public int getSrcGridIndex(){
		return SrcGridIndex;
	}
	
	public void setSrcDSourceID(int value){
		SrcDSourceID=value;
	}
	
	public int getSrcDSourceID(){
		return SrcDSourceID;
	}
	
	public void setSrcShowText(String value){
		SrcShowText=value;
	}
	
	public String getSrcShowText(){
		return SrcShowText;
	}
	
	public void setTgtBillID(int value){
		TgtBillID=value;
	}
	
	public int getTgtBillID(){
		return TgtBillID;
	}
	
	public void setTgtBillNo(String value){
		TgtBillNo=value;
	}
	
	public String getTgtBillNo(){
		return TgtBillNo;
	}
	
	public void setTgtBillTypeID(int value){
		TgtBillTypeID=value;
	}
	
	public int getTgtBillTypeID(){
		return TgtBillTypeID;
	}
	
	public void setTgtBillDtlID(int value){
		TgtBillDtlID=value;
	}
	
	public int getTgtBillDtlID(){
		return TgtBillDtlID;
	}
	
	public void setTgtStatus(int value){
		TgtStatus=value;
	}
	
	public int getTgtStatus(){
		return TgtStatus;
	}
	
	public void setTgtGridIndex(int value){
		TgtGridIndex=value;
	}
	
	public int getTgtGridIndex(){
		return TgtGridIndex;
	}
	
	public void setTgtDSourceID(int value){
		TgtDSourceID=value;
	}
	
	public int getTgtDSourceID(){
		return TgtDSourceID;
	}
	
	public void setTgtShowText(String value){
		TgtShowText=value;
	}
	
	public String getTgtShowText(){
		return TgtShowText;
	}
	
	/**
	 * The parameter has the same name as the field, so the this qualifier is what makes the
	 * assignment reach the field.
	 */
	public void setParentNodeKey(String ParentNodeKey){
		this.ParentNodeKey=ParentNodeKey;
	}
	
	public String getParentNodeKey(){
		return ParentNodeKey;
	}
	
	public void setNodeKey(String NodeKey){
		this.NodeKey=NodeKey;
	}
	
	public String getNodeKey(){
		return NodeKey;
	}
	
	public void setNodeText(String NodeText){
		this.NodeText=NodeText;
	}
	
	public String getNodeText(){
		return NodeText;
	}
	
	/**
	 * Stores any int as given; callers decide which values are meaningful.
	 */
	public void setQuoteStatus(int value){
		QuoteStatus=value;
	}
	
	public int getQuoteStatus(){
		return QuoteStatus;
	}
}
