/*
 * Serializes a BKRowSet into XML text in a rowset schema layout, and parses that text back into a
 * new BKRowSet. When writing, buildXmlString builds an xml root and an s:Schema block from the row
 * set's metadata (name, type, precision, length and nullability of each column). It then walks the
 * rows through appendRows in chunks of 5000, putting inserted, deleted and updated rows inside
 * rs:insert, rs:delete and rs:update elements; an update also carries an rs:original copy of the
 * row. When reading, XML2BKRowSet rebuilds a RowSetMetaDataImpl from the schema and replays each
 * row element onto the row set through insertNewRow, turning attribute text into typed values with
 * value2Object. Both directions move the row set's cursor, and the writers change its show-deleted
 * flag and filter for the duration and set them back at the end.
 */
package com.vellelia.myerp.common.rowset;

import com.vellelia.myerp.common.ClobUtil;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilXml;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.web.HtmlUtil;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

import javax.sql.RowSetMetaData;
import javax.sql.rowset.RowSetMetaDataImpl;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class RowSet2XML {
	
	// Attribute name given to a column whose metadata name is blank: the prefix plus the one-based
	// column number, so a nameless third column becomes TEMP_C_3.
	private static String tempColumnPrefix = "TEMP_C_";
	
	// Gives the dt:maxLength written into the schema. Numeric and date/time types get fixed sizes,
	// and character, CLOB and binary columns get the metadata display size. columnIndex is
	// zero-based, and a type not listed throws.
	private static int columnBufferSize(RowSetMetaData rsmd, int columnIndex, int iDataType) {
		int iBuffSize;
		
		switch (iDataType) {
			case java.sql.Types.NUMERIC:
			case java.sql.Types.DECIMAL:
			case java.sql.Types.DOUBLE:
				iBuffSize = 16;
				break;
				
			case java.sql.Types.INTEGER:
				iBuffSize = 4;
				break;
				
			case java.sql.Types.BIGINT:
				iBuffSize = 4;
				break;
				
			case java.sql.Types.SMALLINT:				
				iBuffSize = 2;
				break;
				
			case java.sql.Types.TINYINT:
				iBuffSize = 2;				
				break;

			case java.sql.Types.VARCHAR:
			case java.sql.Types.NVARCHAR:
				// call method for getting size
				try {
					iBuffSize = rsmd.getColumnDisplaySize(columnIndex + 1); // jdbc column indexes start from 1
				} catch (SQLException e) {
					e.printStackTrace();
					// If the display size can't be read, -1 is written as the length and the
					// schema build carries on.
					iBuffSize = -1;
				}
				break;
				
			case java.sql.Types.TIMESTAMP:
				iBuffSize = 16;
				break;				

			case java.sql.Types.DATE:
				iBuffSize = 8;
				break;				

			case java.sql.Types.TIME:
				iBuffSize = 8;
				break;	
				
			case java.sql.Types.CLOB:
				// call method for getting size
				try {
					iBuffSize = rsmd.getColumnDisplaySize(columnIndex + 1); // jdbc column indexes start from 1
				} catch (SQLException e) {
					e.printStackTrace();
					iBuffSize = -1;
				}
				break;
			case java.sql.Types.LONGVARCHAR:
			case java.sql.Types.CHAR:
			case java.sql.Types.BINARY:
			case java.sql.Types.VARBINARY:
				try {
					iBuffSize = rsmd.getColumnDisplaySize(columnIndex + 1); // jdbc column indexes start from 1
				} catch (SQLException e) {
					e.printStackTrace();
					iBuffSize = -1;
				}
				break;
				
			default:
				// Any type without a case, such as BIT or BLOB, ends the whole schema build with
				// this exception.
				throw new RuntimeException("未处理的类型" + iDataType);
		}
		
		return iBuffSize;
	}
	
	/**
	 * 创建XML头元素
	 * 
	 * @param document XML文档对象
	 * @param rowSet BKRowSet类
	 * @param full 是否写入命名空间、filter和selectSQL属性
	 * @return 创建的XML根元素
	 */
	private static Element createRootElement(Document document, BKRowSet rowSet, boolean full) {
		// The root is always named xml. buildXmlString later finds and cuts the literal "<xml>"
		// and "</xml>" tags in serialized text, so this name must stay in step with those string
		// operations.
		Element root = document.createElement("xml");
		// full is false for the per-chunk documents in buildXmlString. With no attributes the
		// chunk root serializes as a bare "<xml>", which is the text that method searches for.
		if (full) {
			root.setAttribute("xmlns:s", "uuid:BDC6E3F0-6DA3-11d1-A2A3-00AA00C14882");
			root.setAttribute("xmlns:dt", "uuid:C2F41010-65B3-11d1-A29F-00AA00C14882");
			root.setAttribute("xmlns:rs", "urn:schemas-microsoft-com:rowset");
			root.setAttribute("xmlns:z", "#RowsetSchema");
			
			String filter = rowSet.getstrFilter();
			// The filter is escaped with getSafeHtml here, and XML2BKRowSet reverses it with
			// getUnSafeHtml.
			root.setAttribute("filter", HtmlUtil.getSafeHtml(filter));
			
			String selectSQL = rowSet.getSelectSQL();
			// With no selectSQL the attribute is left off, and on reading getAttribute then
			// returns an empty string.
			if (selectSQL != null) {
				root.setAttribute("selectSQL", HtmlUtil.getSafeHtml(rowSet.getSelectSQL()));
			}
		}

		// The root becomes the document element, so each call needs its own fresh Document.
		document.appendChild(root);
		
		return root;
	}
	
	/**
	 * 生成数据结构
	 * 
	 * @param doc XML文档对象
	 * @param root XML根元素
	 * @param rowSet BKRowSet类
	 * @return 数据结构元素
	 */
	//<s:Schema id="RowsetSchema">
	private Element appendSchema(Document doc, Element root, BKRowSet rowSet) {
		// Builds s:Schema, then s:ElementType named row, then one s:AttributeType per column, each
		// holding an s:datatype child. The schema is attached to root before the metadata is read,
		// so an early null return still leaves it in the document.
		Element schemaElement = doc.createElement("s:Schema");
		schemaElement.setAttribute("id", "RowsetSchema");
		root.appendChild(schemaElement);
		
		//<s:ElementType name="row" content="eltOnly" rs:updatable="true">
		Element elementTypeElement = doc.createElement("s:ElementType");
		elementTypeElement.setAttribute("name", "row");
		elementTypeElement.setAttribute("content", "eltOnly");
		elementTypeElement.setAttribute("rs:updatable", "true");

		schemaElement.appendChild(elementTypeElement);
		
		RowSetMetaData metaData;
		try {
			metaData = (RowSetMetaData)rowSet.getMetaData();
		} catch (Throwable ex) {
			ex.printStackTrace();
			return null;
		}
		
		int columnCount=0;
		try {
			// Null metadata leaves columnCount at zero, so the element type holds only the
			// s:extends child.
			if(metaData!=null)
				columnCount=metaData.getColumnCount();
		} catch (SQLException ex) {
			ex.printStackTrace();
			return null;
		}
		
		// Collects the names seen so far as ",A,B", so the comma-bounded search below can spot a
		// repeated name.
		String existsName="";
		for (int i = 0; i < columnCount; i++) {
			try {
				int iColumnType = metaData.getColumnType(i + 1);
				
				//<s:AttributeType name="value" rs:number="1" rs:write="true" rs:name="value">
				Element attributeElement = doc.createElement("s:AttributeType");
				String columnName=metaData.getColumnName(i + 1);
				// A repeated name keeps its real name in rs:name and gets "c" plus its zero-based
				// index as name. Columns ID, NAME, ID give name values ID, NAME and c2, with
				// rs:name=ID on the third.
				if((existsName+",").indexOf(","+columnName+",")==-1) {
					attributeElement.setAttribute("name", columnName);
				} else {
					attributeElement.setAttribute("name", "c"+i);
					attributeElement.setAttribute("rs:name", columnName);
				}
				// rs:number is one-based; applyColumnAttributes reads it back as the metadata
				// index.
				attributeElement.setAttribute("rs:number", i + 1 + "");
				attributeElement.setAttribute("rs:write", "true");
	
				int iNullable = metaData.isNullable(i + 1);
				// Unknown nullability is written as true; a value outside the three constants
				// leaves rs:nullable off.
				switch (iNullable) {
				case java.sql.ResultSetMetaData.columnNoNulls:
					attributeElement.setAttribute("rs:nullable", "false");
					break;
	
				case java.sql.ResultSetMetaData.columnNullable:
					attributeElement.setAttribute("rs:nullable", "true");
					break;
	
				case java.sql.ResultSetMetaData.columnNullableUnknown:
					attributeElement.setAttribute("rs:nullable", "true");
					break;
				}
				
				elementTypeElement.appendChild(attributeElement);
	
				//<s:datatype dt:type="" rs:dbtype="" dt:maxLength="" rs:precision="" rs:scale=""
				// rs:fixedlength="" rs:maybenull=""></s:datatype>
				Element dataTypeElement = doc.createElement("s:datatype");
				
				String strDataTypeValue;
				// BIGINT shares dt:type int with INTEGER, so only its rs:dbtype of bigint sets it
				// apart. SMALLINT's i2 is read back as int by applyColumnDataType.
				switch (iColumnType) {
					case java.sql.Types.TINYINT:
						strDataTypeValue = "tinyint";
						break;
	
					case java.sql.Types.SMALLINT:
						strDataTypeValue = "i2";
						break;
						
					case java.sql.Types.INTEGER:
						strDataTypeValue = "int";
						break;
						
					case java.sql.Types.BIGINT:
						strDataTypeValue = "int";
						break;	
	
					case java.sql.Types.VARCHAR:
					case java.sql.Types.NVARCHAR:
	
					case java.sql.Types.LONGVARCHAR:
					case java.sql.Types.CHAR:
						strDataTypeValue = "string";
						break;					
	
					case java.sql.Types.DECIMAL:
					case java.sql.Types.DOUBLE:
						strDataTypeValue = "number";
						break;
						
					case java.sql.Types.NUMERIC:	
						strDataTypeValue = "numeric";
						break;						
						
					case java.sql.Types.TIMESTAMP:
						strDataTypeValue = "dateTime";
						break;
	
					case java.sql.Types.DATE:
						strDataTypeValue = "date";
						break;
	
					case java.sql.Types.TIME:
						strDataTypeValue = "time";
						break;
						
					case java.sql.Types.CLOB:
						strDataTypeValue = "clob";
						break;							
	
					case java.sql.Types.BINARY:
						strDataTypeValue = "binary";
						break;					
					
					case java.sql.Types.VARBINARY:
						strDataTypeValue = "varbinary";
						break;	
	
					default:
						throw new RuntimeException("未处理的类型" + iColumnType);
					}
	
					dataTypeElement.setAttribute("dt:type", strDataTypeValue);
					
					// TINYINT, INTEGER and SMALLINT columns get no rs:dbtype attribute; every
					// other type handled here gets one.
					switch (iColumnType) {
					case java.sql.Types.TINYINT:
					case java.sql.Types.INTEGER:
					case java.sql.Types.SMALLINT:
						// 这些类型不需要定义dbtype.
						break;
	
					default:
						String strDBTypeValue;
						switch (iColumnType) {
							case java.sql.Types.TINYINT:
								strDBTypeValue = "tinyint";
								break;
								
							case java.sql.Types.INTEGER:
								strDBTypeValue = "";
								break;
	
							case java.sql.Types.SMALLINT:
								strDBTypeValue = "smallint";
								break;							
								
							case java.sql.Types.VARCHAR:
							case java.sql.Types.LONGVARCHAR:
							case java.sql.Types.CHAR:
								strDBTypeValue = "str";
								break;					
	
							case java.sql.Types.DECIMAL:
							case java.sql.Types.DOUBLE:
								strDBTypeValue = "decimal";
								break;
							
							case java.sql.Types.NUMERIC:	
								strDBTypeValue = "numeric";
								break;	
	
							case java.sql.Types.NVARCHAR:
								strDBTypeValue = "nvarchar";
								break;		
								
							case java.sql.Types.BIGINT:
								strDBTypeValue = "bigint";
								break;					
									
							case java.sql.Types.TIMESTAMP:
								strDBTypeValue = "timestamp";
								break;
	
							case java.sql.Types.DATE:
								strDBTypeValue = "date";
								break;
	
							case java.sql.Types.TIME:
								strDBTypeValue = "time";
								break;	
								
							case java.sql.Types.CLOB:
								strDBTypeValue = "clob";
								break;		
	
							case java.sql.Types.BINARY:
								strDBTypeValue = "binary";
								break;					
								
							case java.sql.Types.VARBINARY:
								strDBTypeValue = "varbinary";
								break;									
	
							default:
								throw new RuntimeException("未处理的类型" + iColumnType);
						}
						dataTypeElement.setAttribute("rs:dbtype", strDBTypeValue);
						break;
					}		
					
					// Only DECIMAL, NUMERIC and DOUBLE carry real precision and scale; every other
					// handled type is written with rs:precision 0 and no scale.
					switch (iColumnType) {
						case java.sql.Types.VARCHAR:
						case java.sql.Types.NVARCHAR:
		
						case java.sql.Types.LONGVARCHAR:
						case java.sql.Types.CHAR:
							
						case java.sql.Types.TIMESTAMP:
						case java.sql.Types.DATE:
						case java.sql.Types.TIME:
						case java.sql.Types.CLOB:
						case java.sql.Types.TINYINT:
						case java.sql.Types.INTEGER:
						case java.sql.Types.BIGINT:
						case java.sql.Types.SMALLINT:
							dataTypeElement.setAttribute("rs:precision", "0");
							break;
							
						case java.sql.Types.BINARY:
						case java.sql.Types.VARBINARY:	
							dataTypeElement.setAttribute("rs:precision", "0");
							break;
							
						case java.sql.Types.DECIMAL:
						case java.sql.Types.NUMERIC:	
						case java.sql.Types.DOUBLE:
							
							int iPrecision = metaData.getPrecision(i + 1);
							int iScale = metaData.getScale(i + 1);
	
							// A zero precision or scale from the metadata is replaced. A NUMERIC
							// reported as (0,0) is written with rs:precision=16 and rs:scale=2,
							// and the reader stores those numbers back into the metadata.
							if (iPrecision == 0)
								iPrecision = 16;
	
							if (iScale == 0)
								iScale = 2;
	
							dataTypeElement.setAttribute("rs:precision", iPrecision + "");
							dataTypeElement.setAttribute("rs:scale", iScale + "");
							break;
							
						default:
							throw new RuntimeException("未处理的类型" + iColumnType);
					}				
					
					// Numbers, dates and CHAR are marked fixed-length. Variable text, CLOB and
					// binary are not.
					switch (iColumnType) {
						case java.sql.Types.TINYINT:
						case java.sql.Types.INTEGER:
						case java.sql.Types.BIGINT:
						case java.sql.Types.SMALLINT:							
						case java.sql.Types.CHAR:
							
						case java.sql.Types.DECIMAL:
						case java.sql.Types.NUMERIC:	
						case java.sql.Types.DOUBLE:	
							
						case java.sql.Types.TIMESTAMP:
						case java.sql.Types.DATE:
						case java.sql.Types.TIME:
							dataTypeElement.setAttribute("rs:fixedlength", "true");
							break;
	
						case java.sql.Types.VARCHAR:
						case java.sql.Types.NVARCHAR:	
						case java.sql.Types.LONGVARCHAR:
						case java.sql.Types.CLOB:
							dataTypeElement.setAttribute("rs:fixedlength", "false");
							break;
							
						case java.sql.Types.BINARY:
						case java.sql.Types.VARBINARY:	
							dataTypeElement.setAttribute("rs:fixedlength", "false");
							break;		
							
						default:
							throw new RuntimeException("未处理的类型" + iColumnType);
					}				
	
					// Passes the zero-based i; columnBufferSize adds one when it asks the
					// metadata.
					int iBuffSize = columnBufferSize(metaData, i, iColumnType);
					dataTypeElement.setAttribute("dt:maxLength", iBuffSize + "");
	
					attributeElement.appendChild(dataTypeElement);
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
			
			try {
				// The name is recorded even when the column above failed, so later repeats of it
				// are still detected.
				existsName+=","+metaData.getColumnName(i + 1);
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		
		//<s:extends type="rs:rowbase" />
		Element e = doc.createElement("s:extends");
		e.setAttribute("type", "rs:rowbase");
		elementTypeElement.appendChild(e);
		
		return schemaElement;
	}

	// Writes the cursor row's values as attributes of rowElement, one per non-null column, keyed
	// by metadata column name. With isUpdated false it writes every column plus
	// __OldBookmarkIndex. With isUpdated true it writes only the columns columnUpdated reports,
	// and no bookmark. Any failure while reading a column is rethrown as a RuntimeException.
	private static void fillRowAttributes(BKRowSet rowSet, RowSetMetaData metaData, int columnCount,
			Element schemaElement, Element rowElement, boolean isUpdated) {
		if (!isUpdated) {
			// __OldBookmarkIndex lets insertNewRow map the rebuilt row back to this bookmark index
			// through addBookMarkIndex.
			int oldIndex = rowSet.getBookMark().getI();
			rowElement.setAttribute("__OldBookmarkIndex", String.valueOf(oldIndex));
		}

		for (int i = 0; i < columnCount; i++) {
			String retValue = null;
			if (isUpdated) {
				boolean updated;
				try {
					updated = rowSet.columnUpdated(i + 1);
				} catch (Throwable ex) {
					ex.printStackTrace();
					// A failure in columnUpdated ends the whole row, so the columns after it are
					// not written.
					return;
				}
				if (!updated) {
					continue;
				}
			}
			try {
				Object obj = null;
				int columnType = metaData.getColumnType(i + 1);
				switch (columnType)
				{
					case java.sql.Types.INTEGER:
					case java.sql.Types.SMALLINT:
						retValue = rowSet.bkGetString(i + 1);
						break;
						
					case java.sql.Types.DECIMAL:
					case java.sql.Types.NUMERIC:	
					case java.sql.Types.DOUBLE:
						retValue = rowSet.bkGetString(i + 1);
						// Decimal text is kept only when it is non-blank and numeric, and is then
						// replaced by the BigDecimal's toString. Otherwise it becomes null and the
						// attribute is omitted, unlike dates, which write a literal "null".
						if (!StringUtil.isBlankOrNull(retValue) && StringUtil.isNumeric(retValue)) {
							java.math.BigDecimal retObjDecimal = rowSet.bkGetBigDecimal(i + 1);
							if (retObjDecimal != null) {
								retValue = retObjDecimal.toString();
							}
						} else {
							retValue = null;
						}
						break;
						
					case java.sql.Types.BIGINT:	
						retValue = rowSet.bkGetString(i + 1);
						break;
						
					case java.sql.Types.VARCHAR:
					case java.sql.Types.NVARCHAR:
	
					case java.sql.Types.LONGVARCHAR:
					case java.sql.Types.CHAR:
						retValue = rowSet.bkGetString(i + 1); 
						break;
						
					case java.sql.Types.NULL:
						break;
						
					case java.sql.Types.DATE:
						try {
							obj = rowSet.bkGetObject(i + 1);
							// A null or empty date is written as the text "null", which
							// value2Object's DATE branch turns back into null.
							if (obj == null || (obj.toString().length() <= 0) || obj.equals("null")) {
								retValue = "null";
							} else {
								// DATE columns are read as Timestamp first; if that throws,
								// bkGetDate is tried instead.
								java.sql.Timestamp retObjDate = rowSet.bkGetTimestamp(i + 1);
								if (retObjDate != null) {
									retValue = VariantConvertor.toString(retObjDate);
								}
							}
						} catch (Throwable ex) {
							DebugUtil.debug(">ParserError:" + ex.getMessage());
							try {
								java.sql.Date retObjDate = rowSet.bkGetDate(i + 1);
								if (retObjDate != null) {
									retValue = VariantConvertor.toString(retObjDate);
								}
							} catch (Throwable ex2) {
								DebugUtil.debug(">ParserError:" + ex.getMessage());
								ex2.printStackTrace();
							}							
						}
						break;						

					case java.sql.Types.TIMESTAMP:
						obj = rowSet.bkGetObject(i + 1);
						// Same convention as DATE: a missing value becomes "null", and
						// value2Object's TIMESTAMP branch maps it back to null.
						if (obj == null || (obj.toString().length() <= 0) || obj.equals("null")) {
							retValue = "null";
						} else {
							java.sql.Timestamp retObjTimestamp = rowSet.bkGetTimestamp(i + 1);
							if (retObjTimestamp != null) {
								retValue = VariantConvertor.toString(retObjTimestamp);
							}
						}
						break;						

					case java.sql.Types.TIME:
						obj = rowSet.bkGetObject(i + 1);
						// A missing time is written as the text "null" as well.
						if (obj == null || (obj.toString().length() <= 0) || obj.equals("null")) {
							retValue = "null";
						} else {
							java.sql.Time retObjTime = rowSet.bkGetTime(i + 1);
							if (retObjTime != null) {
								retValue = VariantConvertor.toString(retObjTime);
							}
						}
						break;						

					case java.sql.Types.TINYINT:
						retValue = rowSet.bkGetString(i + 1);
						break;

					case java.sql.Types.BINARY:
					case java.sql.Types.VARBINARY:
						byte[] binValue = rowSet.bkGetBytes(i + 1);
						if (binValue != null) {
							// The bytes are decoded with the platform default charset;
							// value2Object re-encodes them with getBytes(), which uses the same
							// default.
							retValue = new String(binValue);
						}
						break;

					case java.sql.Types.CLOB:
						obj = rowSet.bkGetObject(i + 1);
						// A CLOB value can come back either as a String or as a Clob; both end up
						// as plain text.
						if (obj instanceof String) {
							retValue = (String) obj;
						} else {
							retValue = ClobUtil.clob2String((Clob) obj);
						}
						break;

					case java.sql.Types.JAVA_OBJECT:
						obj = rowSet.bkGetObject(i + 1);
						if (obj instanceof BKBookmark) {
							// A bookmark object is written as "bookmark:" plus its index; any
							// other object gives no attribute.
							retValue = "bookmark:" + ((BKBookmark)obj).getI();
						} else {
							retValue = null;
						}
						break;
						
					default:
						throw new RuntimeException("未处理的类型" + columnType);
				}
				
				// A null value writes no attribute at all; on reading, insertNewRow sets every
				// column without an attribute to null.
				if (retValue != null) {
					String columnName = metaData.getColumnName(i + 1);
					// A blank column name is replaced by TEMP_C_n. The matching s:AttributeType
					// (child i of the s:ElementType, which is the schema's first child) is renamed
					// so the reader can still find the column. If the element type has fewer than
					// i+1 children, the row fails instead.
					if (StringUtil.isBlankOrStrNull(columnName)) {
						columnName = tempColumnPrefix + (i + 1);
						
						// 更新 scheme节点.
						if (schemaElement != null && schemaElement.getChildNodes().item(0).getChildNodes().getLength() < (i + 1)) {
							throw new RuntimeException("rowset 列越界");
						}
						
						if (schemaElement != null) {
							Element attributeElement = (Element)schemaElement.getChildNodes().item(0).getChildNodes().item(i);
							attributeElement.setAttribute("name", columnName);
						}
						
						DebugUtil.debug(">追加临时字段." + columnName);
					}
					
					rowElement.setAttribute(columnName, retValue);
				}
			} catch (Throwable ex) {
				// Any column failure is wrapped here and passes out through appendRows, ending the
				// serialization.
				throw new RuntimeException(ex);
			}
		}
	}
	
	// Writes the row's pre-update values from getOriginalRow, positioned on its first row, into
	// the z:row inside rs:original, together with the bookmark index. It reads with plain
	// ResultSet getters and leaves blank names as they are. A SQLException on one column stops the
	// remaining columns.
	private void fillOriginalRowValues(BKRowSet rowSet, RowSetMetaData metaData, int columnCount, Element rowElement) {
		try {
			ResultSet originalRow = rowSet.getOriginalRow();
			int oldIndex = rowSet.getBookMark().getI();
			originalRow.absolute(1);
			
			rowElement.setAttribute("__OldBookmarkIndex", String.valueOf(oldIndex));
			
			for (int i = 0; i < columnCount; i++) {
				String retValue = null;
				try {				
					int columnType = metaData.getColumnType(i + 1);
					switch (columnType)
					{
						case java.sql.Types.TINYINT:
						case java.sql.Types.INTEGER:
						case java.sql.Types.SMALLINT:
							// getInt returns 0 for SQL NULL, so wasNull decides whether an
							// attribute is written at all.
							Integer retObjInt = originalRow.getInt(i + 1);
							if (!originalRow.wasNull()) {
								retValue = retObjInt.toString();
							}
							break;
							
						case java.sql.Types.DECIMAL:
						case java.sql.Types.NUMERIC:	
						case java.sql.Types.DOUBLE:
							java.math.BigDecimal retObjDecimal = originalRow.getBigDecimal(i + 1);
							if (retObjDecimal != null) {
								retValue = retObjDecimal.toString();
							}
							break;
							
						case java.sql.Types.BIGINT:
							Long retObjLong = originalRow.getLong(i + 1);
							if (!originalRow.wasNull()) {
								retValue = retObjLong.toString();
							}
							break;
							
						case java.sql.Types.VARCHAR:
						case java.sql.Types.NVARCHAR:
		
						case java.sql.Types.LONGVARCHAR:
						case java.sql.Types.CHAR:
		
							retValue = originalRow.getString(i + 1); // jdbc column indexes start from 1
		
							break;
							
						case java.sql.Types.TIMESTAMP:							
							Object timestampValue = originalRow.getObject(i + 1);
							// A missing timestamp, date or time is written as the text "null", as
							// in fillRowAttributes.
							if (timestampValue == null || (timestampValue.toString().length() <= 0) || timestampValue.equals("null")) {
								retValue = "null";
							} else {
								if (originalRow.getTimestamp(i + 1) != null) {
									retValue = VariantConvertor.toString(originalRow.getTimestamp(i + 1));
								}
							}
							break;
							
						case java.sql.Types.DATE:
							Object dateValue = originalRow.getObject(i + 1);
							if (dateValue == null || (dateValue.toString().length() <= 0) || dateValue.equals("null")) {
								retValue = "null";
							} else {
								if (originalRow.getDate(i + 1) != null) {
									retValue = VariantConvertor.toString(originalRow.getDate(i + 1));
								}
							}
							break;		

						case java.sql.Types.TIME:
							Object timeValue = originalRow.getObject(i + 1);
							if (timeValue == null || (timeValue.toString().length() <= 0) || timeValue.equals("null")) {
								retValue = "null";
							} else {
								if (originalRow.getTime(i + 1) != null) {
									retValue = VariantConvertor.toString(originalRow.getTime(i + 1));
								}
							}
							break;	

						case java.sql.Types.BINARY:
						case java.sql.Types.VARBINARY:
							byte[] origBinValue = originalRow.getBytes(i + 1);
							if (origBinValue != null) {
								retValue = new String(origBinValue);
							}
							break;

						case java.sql.Types.CLOB:
							Object obj_clob = originalRow.getObject(i + 1);
							if (obj_clob instanceof String) {
								retValue = (String) obj_clob;
							} else {
								try {
									retValue = ClobUtil.clob2String((Clob) obj_clob);
								} catch (Throwable ex) {
									ex.printStackTrace();
								}
							}
							break;													
							
						default:
							throw new RuntimeException("未处理的类型" + columnType);
					}
					
					if (retValue != null) {
						rowElement.setAttribute(metaData.getColumnName(i + 1), retValue);
					}
				} catch (SQLException ex) {
					ex.printStackTrace();
					return;
				}
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * 将BKRowSet类转变为XML文档
	 * 
	 * @param rowSet BKRowSet类
	 * @return 行数据的XML字符串
	 * @throws SQLException
	 */
	public String convertBKRowSetData2String(BKRowSet rowSet) throws SQLException {
		// Produces only an rs:data element holding every row from the first one, with no xml root
		// or schema. Because the schema element passed is null, blank column names get TEMP_C_n
		// attributes without any schema renaming.
		boolean showDeleted = rowSet.getShowDeleted();
		rowSet.bkSetShowDeleted(true);
		
		Document doc = UtilXml.createDocument();
		RefParameter outPutCount = new RefParameter(0);
		// A counter starting at 0 makes appendRows rewind to the first row, and a count of bkSize
		// covers every row.
		Element root = appendRows(rowSet, doc, null, null, outPutCount, rowSet.bkSize());
		
		// Sets the caller's show-deleted setting back once the rows are built.
		rowSet.bkSetShowDeleted(showDeleted);
		return UtilXml.node2str(root);
	}

	/**
	 * 生成数据内容
	 * @param rowSet
	 * @param doc
	 * @param schemaElement
	 * @param dataElement
	 * @param outPutCount
	 * @param count
	 * @return
	 */
	//<rs:data>
	private Element appendRows(BKRowSet rowSet, Document doc, Element schemaElement, Element dataElement, RefParameter outPutCount, int count) {
		// Emits up to count rows, starting wherever the shared counter outPutCount left off, and
		// steps both the cursor and the counter once per row. Repeated calls continue from the
		// cursor's current position, which is how buildXmlString splits rows into chunks. A null
		// dataElement makes a new rs:data element, which is returned unattached; otherwise rows go
		// into dataElement.
		Element e;
		RowSetMetaData metaData;
		int columnCount;
		try {
			metaData = (RowSetMetaData)rowSet.getMetaData();
			columnCount = metaData.getColumnCount();
		} catch (Throwable e1) {
			throw new RuntimeException(e1);
		}

		Element data;
		if (dataElement == null) {
			data = doc.createElement("rs:data");
		} else {
			data = dataElement;
		}

		// 游标起始位置
		int startIndex = ((Integer)outPutCount.refValue).intValue();
		Element rowElement;

		try {
			// Only the first call, with the counter at 0, rewinds; later calls rely on the cursor
			// position left by the previous chunk.
			if (startIndex == 0) {
				rowSet.bkFirst();
			}

			// Stops after the last row, or once count rows have been passed. With the counter at
			// 5000 and count 5000, rows 5000 to 9999 are emitted.
			while (!rowSet.bkIsAfterLast() && (((Integer)outPutCount.refValue).intValue() < startIndex + count)) {
				boolean occurBug = false;
				try {
					// A row reported as both inserted and deleted writes nothing, but it is still
					// stepped over and counted below.
					if (rowSet.rowInserted() && rowSet.rowDeleted()) {
						occurBug = true;
					}
				} catch (Throwable ex) {
					ex.printStackTrace();
				}

				if (!occurBug) {
					//<rs:update>
					if (rowSet.rowInserted()) {
						e = doc.createElement("rs:insert");
						data.appendChild(e);
						
						rowElement = doc.createElement("z:row");
						fillRowAttributes(rowSet, metaData, columnCount, schemaElement, rowElement, false);
						e.appendChild(rowElement);
					} else if (rowSet.rowDeleted()) {
						e = doc.createElement("rs:delete");
						data.appendChild(e);
						
						rowElement = doc.createElement("z:row");
						fillRowAttributes(rowSet, metaData, columnCount, schemaElement, rowElement, false);
						e.appendChild(rowElement);
					} else if (rowSet.rowUpdated()) {
						e = doc.createElement("rs:update");
						data.appendChild(e);

						//<rs:original>
						Element rsOriginalElement = doc.createElement("rs:original");
						e.appendChild(rsOriginalElement);

						//<z:row/>
						//original value
						Element originalRowElement = doc.createElement("z:row");
						fillOriginalRowValues(rowSet, metaData, columnCount, originalRowElement);
						rsOriginalElement.appendChild(originalRowElement);

						//new value
						rowElement = doc.createElement("z:row");
						fillRowAttributes(rowSet, metaData, columnCount, schemaElement, rowElement, true); // 修改后的值.
						e.appendChild(rowElement);
					} else {
						// Unchanged rows are written as a bare z:row directly under the data
						// element.
						rowElement = doc.createElement("z:row");
						fillRowAttributes(rowSet, metaData, columnCount, schemaElement, rowElement, false);
						data.appendChild(rowElement);
					}
				}
				
				rowSet.bkNext();
				// The counter advances for every cursor row, skipped ones included, so chunk sizes
				// count cursor rows rather than written elements.
				outPutCount.refValue = ((Integer)outPutCount.refValue).intValue() + 1;
			}
		} catch (SQLException ex) {
			throw new RuntimeException(ex);
		}
		return data;
	}
	
	/**
	 * 根据列定义元素设置RowSetMetaData中对应列的属性
	 * 
	 * @param col 列定义元素
	 * @param metaData 元数据
	 */
	private void applyColumnAttributes(Element col, RowSetMetaData metaData) {
		// Reads the one-based rs:number as the metadata index, then applies name, rs:nullable and
		// rs:name from the column element. The s:datatype child is handled when the name attribute
		// is reached. A missing rs:number gives an empty string, so parseInt throws when
		// assertions are off.
		NamedNodeMap attr = col.getAttributes();
		assert col.hasAttribute("rs:number");
		int index = Integer.parseInt(col.getAttribute("rs:number"));
		for (int i = 0; i < attr.getLength(); i++) {
			Node att = attr.item(i);
			String sName = att.getNodeName();
			String sValue = att.getNodeValue();
			if (sName.equals("name")) {
				try {
					metaData.setColumnName(index, sValue);
					NodeList typeNodes = col.getChildNodes();
					for (int j = 0; j < typeNodes.getLength(); j++) {
						if (typeNodes.item(j) instanceof Element) {
							Element datatypeNode = (Element)typeNodes.item(j);
							if (datatypeNode.getTagName().equals("s:datatype")) {
								applyColumnDataType(datatypeNode, metaData, index);
							}
						}
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} else if (sName.equals("rs:nullable")) {
				// Only "true", in any case, parses as true and gives 1; every other value gives 0.
				boolean boollean = Boolean.parseBoolean(sValue);
				try {
					metaData.setNullable(index, boollean ? 1 : 0);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} else if (sName.equalsIgnoreCase("rs:name")) {
				try {
					metaData.setColumnName(index, sValue);
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 设置RowSetMetadataImpl类中指定index的字段的一些属性，包括dt:type，dt:maxLength，
	 * rs:precision，rs:scale，rs:maybenull
	 * 
	 * @param datatype
	 * @param metaData
	 * @param index
	 */
	private static void applyColumnDataType(Element datatype, RowSetMetaData metaData, int index) {
		// Copies type, precision, scale, nullability and, for string columns, display size from an
		// s:datatype element into the metadata entry at the one-based index. Attributes not
		// listed, such as rs:dbtype and rs:fixedlength, are ignored.
		NamedNodeMap attr = datatype.getAttributes();
		for (int i = 0; i < attr.getLength(); i++) {
			Node att = attr.item(i);
			String sName = att.getNodeName();
			String sValue = att.getNodeValue();
			
			// The i2 value that appendSchema writes for SMALLINT is looked up as int.
			if (sValue.equals("i2")) {
				sValue = "int";
			}

			try {
				if (sName.equals("dt:type")) {
					// The dt:type name is turned into both a type code and a type name through
					// BKRowSetUtil.
					int type = BKRowSetUtil.GetsqlType(sValue);
					String sqlTypeName = BKRowSetUtil.GetsqlTypeName(type);
					metaData.setColumnType(index, type);
					metaData.setColumnTypeName(index, sqlTypeName);
				} else if (sName.equals("rs:precision")) {
					int precision = Integer.parseInt(sValue);
					metaData.setPrecision(index, precision);
				} else if (sName.equals("rs:maybenull")) {
					boolean boollean = Boolean.parseBoolean(sValue);
					metaData.setNullable(index, boollean ? 1 : 0);
				} else if (sName.equals("rs:scale")) {
					int scale = Integer.parseInt(sValue);
					metaData.setScale(index, scale);
				} else if (sName.equals("dt:maxLength") && datatype.getAttribute("dt:type").equals("string")) {
					int columnDisplaySize = Integer.parseInt(sValue);
					metaData.setColumnDisplaySize(index, columnDisplaySize);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 将rs:data中的行变更应用到rowSet
	 * 
	 * @param rowElements
	 * @param rowSet
	 */
	private void applyRowChanges(Element rowElements, BKRowSet rowSet) throws Throwable {
		// Replays the children of rs:data, and recursively of rs:original, onto the row set. A
		// bare z:row, the z:row inside rs:original and the z:row inside rs:insert are each added
		// through insertNewRow. The second z:row inside rs:update instead writes its attributes
		// through bkUpdateObject, after the original row has been added.
		NodeList nodes = rowElements.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node rowsetOperation = nodes.item(i);
			if (!(rowsetOperation instanceof Element)) {
				continue;
			}

			Element e = (Element)rowsetOperation;
			if (e.getTagName().equals("rs:update")) {
				NodeList updateNodes = e.getChildNodes();
				for (int j = 0; j < updateNodes.getLength(); j++) {
					Node updateOperation = updateNodes.item(j);
					if (!(updateOperation instanceof Element)) {
						continue;
					}

					e = (Element)updateOperation;
					String fieldName;
					if (e.getTagName().equals("rs:original")) {
						applyRowChanges(e, rowSet);
					} else if (e.getTagName().equals("z:row")) {
						NamedNodeMap attr = e.getAttributes();
						for (int i1 = 0; i1 < attr.getLength(); i1++) {
							Node att = attr.item(i1);
							fieldName = att.getNodeName();
							
							String value = att.getNodeValue();
							
							// Every attribute here is resolved as a column name; the updated z:row
							// carries no __OldBookmarkIndex, because fillRowAttributes leaves it
							// off when isUpdated is true.
							int columnIndex = rowSet.findColumn(fieldName);
							int dataType = rowSet.getMetaData().getColumnType(columnIndex);
							int scale = rowSet.getMetaData().getScale(columnIndex);
							Object updateValue = value2Object(value, dataType, scale);
							rowSet.bkUpdateObject(columnIndex, updateValue);
						}
					}
				}
			} else if (e.getTagName().equals("rs:insert")) {
				try {
					NodeList insertNodes = e.getChildNodes();
					for (int j = 0; j < insertNodes.getLength(); j++) {
						Node insertOperation = insertNodes.item(j);
						if (!(insertOperation instanceof Element)) {
							continue;
						}

						e = (Element)insertOperation;
						if (e.getTagName().equals("z:row")) {
							// setRowInsertFlag is called after each element child of rs:insert,
							// whether or not it is a z:row.
							insertNewRow(e, rowSet);
						}
						rowSet.setRowInsertFlag();
					}
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
			}  else if (e.getTagName().equals("rs:delete")) {
				try {
					NodeList insertNodes = e.getChildNodes();
					for (int j = 0; j < insertNodes.getLength(); j++) {
						Node insertOperation = insertNodes.item(j);
						if (!(insertOperation instanceof Element)) {
							continue;
						}

						e = (Element)insertOperation;
						if (e.getTagName().equals("z:row")) {
							// A deleted row is rebuilt by first inserting its values through
							// insertNewRow and then calling bkDeleteRow.
							insertNewRow(e, rowSet);
						}
						rowSet.bkDeleteRow();
					}
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
			} else if (e.getTagName().equals("z:row")) {
				this.insertNewRow(e, rowSet);
			}
		}
	}
	
	/**
	 * 向rowSet中插入新的行
	 * 
	 * @param e 新的row的元素
	 * @param rowSet BKRowSet类
	 */
	private void insertNewRow(Element e, BKRowSet rowSet) throws Throwable {
		// Moves to the insert row and fills each column whose attribute name appears in
		// getAllColumnName, nulling the rest. It then inserts the row, returns to the current row,
		// steps with next, and records the old bookmark index against the row number from getRow.
		rowSet.moveToInsertRow();
		NamedNodeMap attr = e.getAttributes();
		String fieldName;
		Boolean[] updatedColumns;
		// Entries stay null for columns that receive no attribute, which the loop after the
		// attributes relies on.
		updatedColumns = new Boolean[rowSet.getMetaData().getColumnCount()];
		
		// Stays -1 when the element has no __OldBookmarkIndex attribute.
		int oldIndex = -1;
		String allColumnName = rowSet.getAllColumnName();
		for (int i = 0; i < attr.getLength(); i++) {
			Node att = attr.item(i);
			fieldName = att.getNodeName();
			String value = att.getNodeValue();
			// Attributes naming a column are converted by the column's type and scale; the
			// bookmark attribute is read separately, and any other attribute is ignored.
			if (allColumnName.indexOf(fieldName) >= 0) {
				int columnIndex = rowSet.findColumn(fieldName);
				int dataType = rowSet.getMetaData().getColumnType(columnIndex);
				int scale = rowSet.getMetaData().getScale(columnIndex);
				Object updateValue = value;
				if (updateValue != null) {
					updateValue = value2Object(value, dataType, scale);
				}
				rowSet.updateObject(columnIndex, updateValue);
				
				updatedColumns[columnIndex-1] = true;
			} else if ("__OldBookmarkIndex".equals(fieldName)) {
				oldIndex = VariantConvertor.toInt(value);
			}
		}
		
		// Every column gets a value before insertRow, whether converted from an attribute or set
		// to null.
		for (int i = 1; i <= rowSet.getMetaData().getColumnCount(); i++) {
			if (updatedColumns[i-1] == null) {
				// 未赋值的列统一置为null值.
				rowSet.updateObject(i, null);
			}
		}
		
		rowSet.insertRow();
		rowSet.moveToCurrentRow();
		rowSet.next();
		
		rowSet.addBookMarkIndex(oldIndex, rowSet.getRow());
		rowSet.clearRowInsertFlag();
	}

	// Null, empty or "null" input returns null; "null" is what BKRowSet2XML returns for a null row
	// set. Root children are processed in document order, so s:Schema must come before rs:data for
	// rows to find their columns. Any failure is rethrown through BKException.dealEx.
	public BKRowSet XML2BKRowSet(String xmlString) {
		if (xmlString == null || xmlString.length() == 0 || xmlString.equalsIgnoreCase("null")) {
			return null;
		}
		
		BKRowSet rowSet;
		try {
			Document doc = UtilXml.XmlString2Document(xmlString);
			rowSet = new BKRowSet();
			Element root = doc.getDocumentElement();
			
			NodeList rootElements = root.getChildNodes();
			int len = rootElements.getLength();
			for (int i = 0; i < len; i++) {
				Node rootElement = rootElements.item(i);

				if (rootElement instanceof Element) {
					Element e = (Element) rootElement;
					String tagName = e.getTagName();

					if (tagName.equals("s:Schema")) {
						NodeList schemas = e.getChildNodes();
						for (int j = 0; j < schemas.getLength(); j++) {
							Node schema = schemas.item(j);
							if (!(schema instanceof Element)) {
								continue;
							}

							e = (Element) schema;
							if (e.getTagName().equals("s:ElementType")) {
								NodeList rowtypes = e.getChildNodes();
								// The first pass only counts s:AttributeType children, so
								// setColumnCount is done before any column index is set.
								int numberColumn = 0;
								for (int k = 0; k < rowtypes.getLength(); k++) {
									Node col = rowtypes.item(k);
									if (!(col instanceof Element)) {
										continue;
									}

									e = (Element) col;
									if (e.getTagName().equals("s:AttributeType")) {
										numberColumn++;
									}
								}
								RowSetMetaData metaData = new RowSetMetaDataImpl();
								try {
									metaData.setColumnCount(numberColumn);
									for (int k = 0; k < rowtypes.getLength(); k++) {
										Node col = rowtypes.item(k);
										if (!(col instanceof Element)) {
											continue;
										}

										e = (Element) col;
										if (e.getTagName().equals("s:AttributeType")) {
											applyColumnAttributes(e,
													metaData);
										}
									}
									rowSet.setMetaData(metaData);
								} catch (SQLException ex) {
									ex.printStackTrace();
								}
							}
						}
					} else if (tagName.equals("rs:data")) {
						applyRowChanges(e, rowSet);
					}
				}
			}

			// Absent filter or selectSQL attributes come back from getAttribute as empty strings
			// before unescaping.
			String filter = root.getAttribute("filter");
			filter = HtmlUtil.getUnSafeHtml(filter);
			rowSet.setFilter(filter);
			
			String selectSQL = root.getAttribute("selectSQL");
			selectSQL = HtmlUtil.getUnSafeHtml(selectSQL);
			rowSet.setSelectSQL(selectSQL);
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
		// The rebuilt row set is switched to writable before it is returned.
		rowSet.setReadOnly(false);

		return rowSet;
	}
	
	// Builds the root and schema as a DOM, but serializes rows in separate documents of at most
	// 5000 rows each. Each chunk is turned into text, its xml wrapper is cut off, and the pieces
	// are joined as strings. The joined rows are then spliced into the main document's text just
	// before its closing tag. The filter is cleared while rows are written and set back at the
	// end, together with the show-deleted flag.
	private String buildXmlString(BKRowSet rowSet) throws Throwable {
		boolean deleted = rowSet.getShowDeleted();
		rowSet.bkSetShowDeleted(true);
		
		Document doc = UtilXml.createDocument();
		Element root = createRootElement(doc, rowSet, true);
		String filter = rowSet.getstrFilter();
		rowSet.setFilter(null);
		Element schemaEl = appendSchema(doc, root, rowSet);

		String strRows = "";
		RefParameter outputCount = new RefParameter(0);
		int unit = 5000; // 5000条记录作为一个单位.
		// For bkSize 12345 this gives two full chunks of 5000 and a leftCount of 2345 below.
		int unitCount = rowSet.bkSize() / unit;
		for (int ii = 0; ii < unitCount; ii++) {
			Document docTemp = UtilXml.createDocument();
			Element rootTemp = createRootElement(docTemp, rowSet, false);
			appendRows(rowSet, docTemp, schemaEl, rootTemp, outputCount, unit);
			byte[] temp = UtilXml.Document2XmlBtye(docTemp);
			String tempXmlString = new String(temp, "UTF-8");
			// The chunk root has no attributes, so its open tag is the bare "<xml>". Text is added
			// only when that tag is found after position 0. The five characters of the tag, and
			// the six of the closing tag at the end, are cut away, leaving the row elements that
			// appendRows placed directly under the chunk root.
			int rootEnd = tempXmlString.indexOf("<xml>");
			if (rootEnd > 0) {
				if (tempXmlString.length() > rootEnd) {
					tempXmlString = tempXmlString.substring(rootEnd + 5);
					tempXmlString = tempXmlString.substring(0, tempXmlString.length() - "</xml>".length());
				}
				strRows += tempXmlString; // 只保留行内容.
			}
		}

		int leftCount = rowSet.bkSize() % unit;
		// The final partial chunk continues from the cursor and counter where the full chunks
		// stopped.
		if (leftCount > 0) { // 最后一部分
			Document docTemp = UtilXml.createDocument();
			Element rootTemp = createRootElement(docTemp, rowSet, false);
			appendRows(rowSet, docTemp, schemaEl, rootTemp, outputCount, leftCount);
			byte[] temp = UtilXml.Document2XmlBtye(docTemp);
			String tempXmlString = new String(temp, "UTF-8");
			int rootEnd = tempXmlString.indexOf("<xml>");
			if (rootEnd > 0) {
				if (tempXmlString.length() > rootEnd) {
					tempXmlString = tempXmlString.substring(rootEnd + 5);
					tempXmlString = tempXmlString.substring(0, tempXmlString.length() - "</xml>".length());
				}
				strRows += tempXmlString; // 只保留行内容.
			}
		}

		// 加入rows节点.
		byte[] docBtye = UtilXml.Document2XmlBtye(doc);
		String docXmlString = new String(docBtye, "UTF-8");
		// Drops the trailing "</xml>" of the main document and appends one rs:data element with
		// every chunk's rows, then a new closing tag. The root already holds the schema element,
		// so it serializes with a separate closing tag.
		String xmlString = docXmlString.substring(0, docXmlString.length() - "</xml>".length());
		xmlString += "<rs:data>" + strRows + "</rs:data></xml>"; // 将所有的rows并加入到一起，生成完整的xml序列化结果.

		rowSet.setFilter(filter); // 恢复过滤条件.
		rowSet.bkSetShowDeleted(deleted);
		
		return xmlString;
	}

	// Passes realLength 0, so any DECIMAL or NUMERIC with a scale of zero or less becomes an
	// Integer.
	public Object value2Object(String value, int dataType, int scale) throws Throwable {
		return value2Object(value, dataType, scale, 0);
	}

	/**
	 * 根据字段类型将字符串值转换为相应类型的值
	 * 
	 * @param value 字段值 
	 * @param dataType 字段类型
	 * @param scale
	 * @param realLength
	 * @return 字段最终值
	 * @throws Throwable
	 */
	public Object value2Object(String value, int dataType, int scale, int realLength) throws Throwable {
		// Turns attribute text into a Java value for the given JDBC type. VARCHAR, NVARCHAR,
		// LONGVARCHAR and CHAR pass the string through unchanged, and an unhandled type throws.
		Object updateValue = value;
		switch (dataType)
		{
			case java.sql.Types.BIT: 
				updateValue = Boolean.valueOf(value);
				break;
				
			case java.sql.Types.TINYINT:
				updateValue = Byte.valueOf(value);
				break;
				
			case java.sql.Types.INTEGER:
				updateValue = VariantConvertor.toInt(value);
				break;
				
			case java.sql.Types.BIGINT:	
				assert StringUtil.isNumeric(value);
				updateValue = Long.valueOf(value);
				break;
				
			case java.sql.Types.FLOAT:
			case java.sql.Types.DOUBLE:
				assert StringUtil.isNumeric(value);
				updateValue = VarUtil.toBigDecimal(value);
				break;
				
			case java.sql.Types.REAL:
				updateValue = Float.valueOf(value);
				break;
				
			case java.sql.Types.DECIMAL:
			case java.sql.Types.NUMERIC:	
				if (!StringUtil.isBlankOrNull(value)) {
					assert StringUtil.isNumeric(value);
					BigDecimal num = VarUtil.toBigDecimal(value);
					// "42" with scale 0 and realLength 0 gives Integer 42, "42.50" with scale 2
					// gives BigDecimal 42.50, and scale 0 with realLength 12 keeps a BigDecimal.
					// intValue drops any fraction, so "3.7" with scale 0 gives 3.
					if (scale <= 0 && realLength <= 9) {
						updateValue = num.intValue();
					} else {
						updateValue = num;
					}
				} else {
					updateValue = null;
				}
				break;
				
			case java.sql.Types.SMALLINT:
				assert StringUtil.isNumeric(value);
				updateValue = Integer.valueOf(value);
				break;
				
			case java.sql.Types.VARCHAR:
			case java.sql.Types.NVARCHAR:
				break;
							
			case java.sql.Types.LONGVARCHAR:

			case java.sql.Types.CHAR:
				break;

			case java.sql.Types.TIMESTAMP:
				// Every 'T' becomes a space so an ISO-style date-time fits the yyyy-mm-dd hh:mm:ss
				// form Timestamp.valueOf expects. Empty or "null" text gives null, and text that
				// still fails to parse goes through VariantConvertor.toDate.
				String vs = value.replace('T', ' ');
				try {
					if (!("".equals(vs)) && !("null".equalsIgnoreCase(vs))) {
						updateValue = Timestamp.valueOf(vs);
					} else {
						updateValue = null;
					}
				} catch (IllegalArgumentException e) {
					DebugUtil.debug(">error:" + e.getMessage());
					java.util.Date date = VariantConvertor.toDate(value);
					updateValue = new Timestamp(date.getTime());
				}
				
				break;
				
			case java.sql.Types.DATE:
				// Converts through VariantConvertor, then formats to a string and reparses it with
				// a yyyy-MM-dd pattern; "null" in any case gives null.
				if (!("null".equalsIgnoreCase(value))) {
					updateValue = VariantConvertor.toDate(value);
					if (updateValue != null) {
						updateValue = DateUtil.getDateFormat("yyyy-MM-dd").parse(VariantConvertor.toString(updateValue));
					}
				} else {
					updateValue = null;
				}
				break;

			case java.sql.Types.TIME:
				updateValue = Time.valueOf(value);
				break;

			case java.sql.Types.CLOB:
				// CLOB text is wrapped by ClobUtil into a Clob for the row set.
				updateValue = ClobUtil.string2Clob(value);
				break;
				
			case java.sql.Types.BINARY:
			case java.sql.Types.LONGVARBINARY:
			case java.sql.Types.VARBINARY:
				// Encoded with the platform default charset, matching the new String(bytes) used
				// when the row was written.
				updateValue = value.getBytes();
				break;
				
			case java.sql.Types.BLOB:
				updateValue = value.getBytes();
				break;
				
			default:
				throw new RuntimeException("未处理的类型" + dataType);
		}
		
		return updateValue;
	}
	
	/**
	 * 将BKRowSet转换为XML字符串
	 * 
	 * @param rowSet
	 * @return
	 */
	public String BKRowSet2XML(BKRowSet rowSet) throws Throwable {
		// Entry point for full serialization. A null row set gives the text "null", which
		// XML2BKRowSet maps back to null. Running out of memory becomes a BKError carrying a
		// message for the user, and any other failure goes through BKException.dealEx.
		DebugUtil.debug(">BKRowSet2XML, t:" + Thread.currentThread().getId());
		if (rowSet == null) {
			return "null";
		}		

		try {
			String xmlString = buildXmlString(rowSet);

			return xmlString;
		} catch (OutOfMemoryError oome) {
			oome.printStackTrace();
			throw new BKError(12345, oome.getMessage(), "操作中数据量过大造成序列化失败，请尝试重新操作.");
		} catch (Throwable e) {
			e.printStackTrace();
			throw BKException.dealEx(e);
		}
	}
}
