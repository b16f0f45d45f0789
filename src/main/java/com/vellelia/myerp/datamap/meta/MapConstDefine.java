/*
 * Holds the string names that the map metadata classes share: the metadata file name, the root XML
 * element names, and the element names that each object and collection returns from getMetaName or
 * passes to XMLPropertyBag when reading and writing. Collections receive their item name through
 * the superclass constructor and return their own collection name from getMetaName, so both
 * constants of a pair are used together.
 */
package com.vellelia.myerp.datamap.meta;

public class MapConstDefine {

	/**
	 * This is the file that MapMetaData.load and save resolve through an IFileResolver. The backup
	 * copy written by save builds its own name under Bak instead.
	 */
	public static final String MapMetaFileName = "MapMeta.xml";
	public static final String PropertyBag = "PropertyBag";
	
	public static final String MapMetaRelation = "MapMetaRelation";
	public static final String MapMetaRelationFieldCollection = "RelationFieldCollection";
	public static final String MapMetaRelationField = "RelationField";
	
	
	public static final String MapMetaSourceTable = "MapMetaSourceTable";
	public static final String MapMetaSourceTableCollection  = "MapMetaSourceTableCollection";
	public static final String MapMetaTargetTable = "MapMetaTargetTable";
	public static final String MapMetaTargetTableCollection  = "MapMetaTargetTableCollection";
	public static final String MapMetaFieldEdge = "FieldEdge";
	public static final String MapMetaFieldEdgeCollection  = "FieldEdgeCollection";
	
	/**
	 * Serves both as the root element name passed to XMLPropertyBag in load and save and as the
	 * value returned by MapMetaData.getMetaName.
	 */
	public static final String MapMetaData = "MapMetaData";
	public static final String MapMetaRelationCollection  = "MapMetaRelationCollection";
	
	public static final String MapMetaPush="Push";
	public static final String MapMetaFeedBack="FeedBack";
	public static final String MapMetaFeedBackBill="FeedBackBill";
	/**
	 * Serves both as the child element name under which MapMetaFeedBack stores its bills and as
	 * the meta name of MapMetaFeedBackBillCollection.
	 */
	public static final String MapMetaFeedBackBillCollection="FeedBackBillCollection";

	public static final String MapMetaBillCollection="BillCollection";
	public static final String MapMetaBill="Bill";
	public static final String MapMetaTableCollection="TableCollection";
	public static final String MapMetaTable="Table";
	public static final String MapMetaFieldCollection="FieldCollection";
	public static final String MapMetaField="Field";

}
