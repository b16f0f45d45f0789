/*
 * Static helpers that shape and fill BKRowSet objects. Some build javax.sql RowSetMetaData column
 * definitions from bill field types or integer type codes, others copy rows between rowsets by
 * column position or by name, and a few translate type codes into type names or Java class names.
 * Structure is set with setMetaData before any row is written, and the copying methods then add
 * target rows with bkInsertRow and write values with bkUpdateObject. Several methods hand their
 * result back through a RefParameter, and several copying methods move the source cursor and leave
 * it wherever their loop stops.
 */
package com.vellelia.myerp.common.rowset;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKException;

import java.math.BigDecimal;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import javax.sql.RowSetMetaData;
import javax.sql.rowset.RowSetMetaDataImpl;

import lombok.SneakyThrows;

public class BKRowSetUtil {
	/**
	 * Copies every source row into a new target row, using the bill and detail ID column names of
	 * entry pos in the document's meta table. The ID columns are written first, then the insert
	 * flag is cleared, then all source columns are copied by position and the row flag is set to
	 * "update", so each copied row ends up marked as an update rather than an insert. Source and
	 * target must share column order, since the full copy is positional.
	 */
	@SneakyThrows
	public static void mergeRst(BKRowSet sourceRst, BKRowSet targetRst, BillDocument document, int pos) {
		BillMetaLinkedTable table = document.getMetaTable();
		BillMetaField billIDField = table.PropItems.Item(pos).BillIDField;
		BillMetaField billDtlIDField = table.PropItems.Item(pos).BillDtlIDField;
		String _BillId = billIDField.DBColumnName;
		String _BillDtlID = null;
		// The detail ID column is optional; with no detail field only the bill ID is written
		// before the insert flag is cleared.
		if (billDtlIDField != null) {
			_BillDtlID = billDtlIDField.DBColumnName;
		}
		int cColumn = sourceRst.getMetaData().getColumnCount();
		// Rewinds the source so every row is visited wherever its cursor was before.
		sourceRst.bkBeforeFirst();
		while (sourceRst.bkNext()) {
			targetRst.bkInsertRow();
			targetRst.bkUpdateObject(_BillId, sourceRst.bkGetObject(_BillId));
			if (!StringUtil.isBlankOrNull(_BillDtlID)) {
				targetRst.bkUpdateObject(_BillDtlID, sourceRst.bkGetObject(_BillDtlID));
			}
			targetRst.clearRowInsertFlag();
			for (int i = 0; i < cColumn; i++) {
				targetRst.bkUpdateObject(i + 1, sourceRst.bkGetObject(i + 1));
			}
			targetRst.setRowSetFlag("update");
		}
	}

	/**
	 * Returns an empty rowset carrying the reference rowset's metadata object; no rows are copied.
	 */
	@SneakyThrows
	public static BKRowSet createRst(BKRowSet refRst) {
		BKRowSet json = new BKRowSet();
		json.setMetaData((RowSetMetaData) refRst.getMetaData());
		return json;
	}

	/**
	 * Copies the rows from 0-based startIdx inclusive to endIdx exclusive into a new rowset with
	 * the source's metadata. For example, startIdx 2 and endIdx 5 position the source at absolute
	 * rows 3, 4 and 5 in turn. An endIdx not above startIdx yields an empty rowset, and the source
	 * cursor is left on the last copied row.
	 */
	@SneakyThrows
	public static BKRowSet cloneRst(BKRowSet sourceRst, int startIdx, int endIdx) {
		BKRowSet target = new BKRowSet();
		target.setMetaData((RowSetMetaData) sourceRst.getMetaData());
		for (int i = startIdx; i < endIdx; i++) {
			// bkAbsolute is 1-based, hence the +1.
			sourceRst.bkAbsolute(i + 1);
			cloneRow(sourceRst, target);
		}
		return target;
	}

	/**
	 * Appends one row to the target holding the source's current row, copied column by column by
	 * position, so the target needs at least as many columns as the source.
	 */
	@SneakyThrows
	public static void cloneRow(BKRowSet sourceRst, BKRowSet targetRst) {
		targetRst.bkInsertRow();
		int cColumn = sourceRst.getMetaData().getColumnCount();
		for (int i = 0; i < cColumn; i++) {
			targetRst.bkUpdateObject(i + 1, sourceRst.bkGetObject(i + 1));
		}
		// A blank source flag leaves the new row without its insert flag; otherwise the source's
		// flag is carried over unchanged.
		if (StringUtil.isBlankOrNull(sourceRst.getRowSetFlag()))
			targetRst.clearRowInsertFlag();
		else
			targetRst.setRowSetFlag(sourceRst.getRowSetFlag());
	}

	/**
	 * Walks every source row and lets the callback decide, per row, whether it is deleted from the
	 * source; the callback also receives the target, so it may change it. Pending changes of both
	 * rowsets are flushed with bkUpdateBatch afterwards, source first.
	 */
	public static void exclude(BKRowSet rstSrc, BKRowSet rstTgt, IBKRowSetExclude exclude)
			throws Throwable {
		rstSrc.bkBeforeFirst();
		while (rstSrc.bkNext()) {
			if (exclude.exclude(rstSrc, rstTgt)) {
				rstSrc.bkDeleteRow();
			}
		}
		rstSrc.bkUpdateBatch();
		rstTgt.bkUpdateBatch();
	}

	/**
	 * Maps an integer type code to an upper-case type name; a code not listed, such as 9999, gives
	 * an empty string. The codes returned by getDBType and GetsqlType and read by GetsqlTypeName
	 * are named by this table.
	 */
	public static String getTypesName(int type) {
		String _typeName = "";
		switch (type) {
		case -15:
			_typeName = "NCHAR";
			break;
		case -16:
			_typeName = "LONGNVARCHAR";
			break;
		case -9:
			_typeName = "NVARCHAR";
			break;
		case -8:
			_typeName = "ROWID";
			break;
		case -7:
			_typeName = "BIT";
			break;
		case -6:
			_typeName = "TINYINT";
			break;
		case -5:
			_typeName = "BIGINT";
			break;
		case -4:
			_typeName = "LONGVARBINARY";
			break;
		case -3:
			_typeName = "VARBINARY";
			break;
		case -2:
			_typeName = "BINARY";
			break;
		case -1:
			_typeName = "LONGVARCHAR";
			break;
		case 0:
			_typeName = "NULL";
			break;
		case 1:
			_typeName = "CHAR";
			break;
		case 2:
			_typeName = "NUMERIC";
			break;
		case 3:
			_typeName = "DECIMAL";
			break;
		case 4:
			_typeName = "INTEGER";
			break;
		case 5:
			_typeName = "SMALLINT";
			break;
		case 6:
			_typeName = "FLOAT";
			break;
		case 7:
			_typeName = "REAL";
			break;
		case 8:
			_typeName = "DOUBLE";
			break;
		case 12:
			_typeName = "VARCHAR";
			break;
		case 70:
			_typeName = "DATALINK";
			break;
		case 16:
			_typeName = "BOOLEAN";
			break;
		case 91:
			_typeName = "DATE";
			break;
		case 92:
			_typeName = "TIME";
			break;
		case 93:
			_typeName = "TIMESTAMP";
			break;
		case 2000:
			_typeName = "JAVA_OBJECT";
			break;
		case 2001:
			_typeName = "DISTINCT";
			break;
		case 2002:
			_typeName = "STRUCT";
			break;
		case 2003:
			_typeName = "ARRAY";
			break;
		case 2004:
			_typeName = "BLOB";
			break;
		case 2005:
			_typeName = "CLOB";
			break;
		case 2006:
			_typeName = "REF";
			break;
		case 1111:
			_typeName = "OTHER";
			break;
		case 2009:
			_typeName = "SQLXML";
			break;
		case 2011:
			_typeName = "NCLOB";
		}

		return _typeName;
	}

	/**
	 * Maps a bill field type to a type code: ID, integer, status, select, row number and boolean
	 * kinds give 4 (INTEGER in getTypesName), text-like kinds 12 (VARCHAR), decimal, price, amount
	 * and money 3 (DECIMAL), date 91 and timestamp 93. Any other kind, such as ebftClob or
	 * ebftDynamicItemID, which GenADOFld does accept, throws a RuntimeException.
	 */
	public static int getDBType(EBillFieldType ft) {
		if ((ft == EBillFieldType.ebftItemID) || (ft == EBillFieldType.ebftCluster) || (ft == EBillFieldType.ebftInt)
				|| (ft == EBillFieldType.ebftStatus) || (ft == EBillFieldType.ebftSelect)
				|| (ft == EBillFieldType.ebftRowNo) || (ft == EBillFieldType.ebftBool)
				|| (ft == EBillFieldType.ebftBillID) || (ft == EBillFieldType.ebftBillDtlID))
			return 4;
		if ((ft == EBillFieldType.ebftVarchar) || (ft == EBillFieldType.ebftAttachment)
				|| (ft == EBillFieldType.ebftMultiItemID))
			return 12;
		if (ft == EBillFieldType.ebftDecimal)
			return 3;
		if (ft == EBillFieldType.ebftPrice)
			return 3;
		if ((ft == EBillFieldType.ebftAmount) || (ft == EBillFieldType.ebftMoney))
			return 3;
		if (ft == EBillFieldType.ebftDate)
			return 91;
		if (ft == EBillFieldType.ebftTimeStamp) {
			return 93;
		}
		throw new RuntimeException("unknown type:" + ft);
	}

	/**
	 * Matches the type word with case-sensitive equals, so "dateTime" must keep its capital T and
	 * "Int" throws. Binary words map to 12 just like "string". A null argument throws
	 * NullPointerException from equals, and unknown words throw RuntimeException.
	 */
	public static int GetsqlType(String sType) {
		int type = 0;
		if ((sType.equals("int")) || (sType.equals("tinyint"))) {
			type = 4;
		} else if ((sType.equals("string")) || (sType.equals("binary")) || (sType.equals("varbinary"))) {
			type = 12;
		} else if (sType.equals("date")) {
			type = 91;
		} else if (sType.equals("time")) {
			type = 92;
		} else if (sType.equals("dateTime")) {
			type = 93;
		} else if (sType.equals("number")) {
			type = 3;
		} else if (sType.equals("numeric")) {
			type = 2;
		} else if (sType.equals("clob")) {
			type = 2005;
		} else {
			throw new RuntimeException("Unsupport DBType");
		}

		return type;
	}

	/**
	 * Returns the fully qualified Java class name used as a column's type name for a type code,
	 * defaulting to java.lang.String for unlisted codes such as 12, 1 or 16. Byte arrays name as
	 * "[B" and char arrays as "[C", as Class.getName gives for arrays. Code -7 maps to Boolean
	 * while 16 falls to the String default.
	 */
	public static String GetsqlTypeName(int type) {
		String sType = String.class.getName();
		switch (type) {
		case -6:
			sType = Byte.class.getName();
			break;
		case -5:
			sType = Long.class.getName();
			break;
		case -4:
		case -3:
		case -2:
			sType = byte[].class.getName();
			break;
		case 2:
		case 3:
			sType = BigDecimal.class.getName();
			break;
		case 4:
			sType = Integer.class.getName();
			break;
		case 5:
			sType = Short.class.getName();
			break;
		case 6:
		case 8:
			sType = Double.class.getName();
			break;
		case 7:
			sType = Float.class.getName();
			break;
		case 91:
			sType = java.sql.Date.class.getName();
			break;
		case 92:
			sType = Time.class.getName();
			break;
		case 93:
			sType = Timestamp.class.getName();
			break;
		case 2004:
			sType = byte[].class.getName();
			break;
		case 2005:
			sType = char[].class.getName();
			break;
		case -7:
			sType = Boolean.class.getName();
		}

		return sType;
	}

	/**
	 * Defines a column with precision and scale 0, so a varchar column made through this overload
	 * gets display size 0.
	 */
	public static void GenADOFld(RowSetMetaData metaData, int colidx, String fFeildName, EBillFieldType ftType) {
		GenADOFld(metaData, colidx, fFeildName, ftType, 0, 0);
	}

	/**
	 * Defines a column with scale 0; for varchar kinds precision becomes the display size.
	 */
	public static void GenADOFld(RowSetMetaData metaData, int colidx, String fFeildName, EBillFieldType ftType,
			int precision) {
		GenADOFld(metaData, colidx, fFeildName, ftType, precision, 0);
	}

	/**
	 * Writes name, type code and type class name for 1-based column colidx according to the bill
	 * field type. Only varchar kinds use precision, as display size, and only ebftDecimal uses
	 * both precision and scale; price, amount and money are fixed at precision 18, scale 10
	 * whatever the arguments. Date and timestamp columns are marked nullable. A field type
	 * matching no branch leaves the column untouched. A SQLException goes through
	 * BKException.dealEx and the result is thrown.
	 */
	public static void GenADOFld(RowSetMetaData metaData, int colidx, String fFeildName, EBillFieldType ftType,
			int precision, int scale) {
		try {
			// ebftDynamicItemID and ebftDateInt are stored as integer columns here as well.
			if ((ftType == EBillFieldType.ebftItemID) || (ftType == EBillFieldType.ebftCluster)
					|| (ftType == EBillFieldType.ebftInt) || (ftType == EBillFieldType.ebftStatus)
					|| (ftType == EBillFieldType.ebftSelect) || (ftType == EBillFieldType.ebftRowNo)
					|| (ftType == EBillFieldType.ebftBool) || (ftType == EBillFieldType.ebftBillID)
					|| (ftType == EBillFieldType.ebftBillDtlID) || (ftType == EBillFieldType.ebftDynamicItemID)
					|| (ftType == EBillFieldType.ebftDateInt)) {
				metaData.setColumnName(colidx, fFeildName);
				metaData.setColumnType(colidx, 4);
				metaData.setColumnTypeName(colidx, GetsqlTypeName(4));
			} else if ((ftType == EBillFieldType.ebftVarchar) || (ftType == EBillFieldType.ebftAttachment)
					|| (ftType == EBillFieldType.ebftMultiItemID) || (ftType == EBillFieldType.ebftGTree)) {
				metaData.setColumnName(colidx, fFeildName);
				metaData.setColumnType(colidx, 12);
				metaData.setColumnTypeName(colidx, GetsqlTypeName(12));
				
				metaData.setColumnDisplaySize(colidx, precision);
			} else if (ftType == EBillFieldType.ebftDecimal) {
				metaData.setColumnName(colidx, fFeildName);
				metaData.setColumnType(colidx, 3);
				metaData.setColumnTypeName(colidx, GetsqlTypeName(3));
		
				metaData.setPrecision(colidx, precision);
				metaData.setScale(colidx, scale);
			} else if (ftType == EBillFieldType.ebftPrice) {
				metaData.setColumnName(colidx, fFeildName);
				metaData.setColumnType(colidx, 3);
				metaData.setColumnTypeName(colidx, GetsqlTypeName(3));

				metaData.setPrecision(colidx, 18);
				metaData.setScale(colidx, 10);
			} else if ((ftType == EBillFieldType.ebftAmount) || (ftType == EBillFieldType.ebftMoney)) {
				metaData.setColumnName(colidx, fFeildName);
				metaData.setColumnType(colidx, 3);
				metaData.setColumnTypeName(colidx, GetsqlTypeName(3));

				metaData.setPrecision(colidx, 18);
				metaData.setScale(colidx, 10);
			} else if (ftType == EBillFieldType.ebftDate) {
				metaData.setColumnName(colidx, fFeildName);
				metaData.setColumnType(colidx, 91);
				metaData.setColumnTypeName(colidx, GetsqlTypeName(91));
		
				metaData.setNullable(colidx, ResultSetMetaData.columnNullable);
			} else if (ftType == EBillFieldType.ebftTimeStamp) {
				metaData.setColumnName(colidx, fFeildName);
				metaData.setColumnType(colidx, 93);
				metaData.setColumnTypeName(colidx, GetsqlTypeName(93));

				metaData.setNullable(colidx, ResultSetMetaData.columnNullable);
			} else if (ftType == EBillFieldType.ebftClob) {
				metaData.setColumnName(colidx, fFeildName);
				metaData.setColumnType(colidx, 2005);
				metaData.setColumnTypeName(colidx, GetsqlTypeName(2005));
			}
		} catch (SQLException e) {
			throw BKException.dealEx(e);
		}
	}

	/**
	 * Appends all source rows to the target and returns the target; if either rowset is null the
	 * other is returned unchanged, and if both are null the result is null. Copying is done by the
	 * six-argument overload with no field list and AutoCommit false.
	 */
	public static BKRowSet InsertRstIntoRst(BKRowSet sourceRst, BKRowSet targetRst) throws Throwable {
		if (targetRst == null) {
			return sourceRst;
		}
		if (sourceRst == null) {
			return targetRst;
		}
		RefParameter RefCont = new RefParameter();
		return InsertRstIntoRst(sourceRst, targetRst, null, null, RefCont, null);
	}

	/**
	 * Copies source rows into the target by column position and returns the target. With
	 * AutoCommit false, also when null, the source is rewound to its first row and every row up to
	 * the end is copied; with AutoCommit true only the current source row is copied, RefCont
	 * receives the count 1, and the method returns at once. Null values are not written, so the
	 * target keeps whatever the new row already held. The target must be non-null and is made
	 * writable first.
	 */
	public static BKRowSet InsertRstIntoRst(BKRowSet sourceRst, BKRowSet targetRst, String[] sourceFldList,
			String[] target, RefParameter RefCont, Boolean AutoCommit) throws Throwable {
		if (AutoCommit == null) {
			AutoCommit = false;
		}
		if (targetRst.isReadOnly()) {
			targetRst.setReadOnly(false);
		}
		if ((!AutoCommit) && (sourceRst.bkSize() > 0)) {
			sourceRst.bkFirst();
		}
		Integer nCont = Integer.valueOf(0);
		Integer i;
		// With a field list only its length is used: the first sourceFldList.length columns are
		// read by position, not by the names in the list.
		if (sourceFldList != null) {
			Object[] dblFld = new Object[sourceFldList.length];
			for (nCont = Integer.valueOf(0); !sourceRst.bkIsAfterLast(); nCont = Integer.valueOf(nCont.intValue() + 1)) {
				for (i = Integer.valueOf(0); i.intValue() < sourceFldList.length; i = Integer
						.valueOf(i.intValue() + 1)) {
					dblFld[i.intValue()] = sourceRst.bkGetObject(i.intValue() + 1);

					Integer nColType = Integer
							.valueOf(sourceRst.getMetaData().getColumnType(i.intValue() + 1));
					// Null values in date (91) or timestamp (93) columns become Integer 0, so they
					// are written instead of skipped; for example, a null timestamp in column 2
					// puts 0 into target column 2.
					if ((nColType.intValue() == 93)
							|| (nColType.intValue() == 91)) {
						if (dblFld[i.intValue()] == null) {
							dblFld[i.intValue()] = Integer.valueOf(0);
						}
					}
				}
				targetRst.bkInsertRow();
				for (i = 0; i.intValue() < sourceFldList.length; i = Integer.valueOf(i.intValue() + 1)) {
					if (dblFld[i.intValue()] != null) {
						targetRst.bkUpdateObject(i.intValue() + 1, dblFld[i.intValue()]);
					}
				}
				nCont = Integer.valueOf(nCont.intValue() + 1);
				if (AutoCommit.booleanValue()) {
					if (RefCont != null) {
						RefCont.setValue(nCont);
					}
					return targetRst;
				}
				sourceRst.bkNext();
			}
		} else {

			// Without a field list, every source column from 1 to getColumnCount is copied to the
			// same position in the target.
			for (nCont = Integer.valueOf(0); !sourceRst.bkIsAfterLast(); nCont = Integer.valueOf(nCont.intValue() + 1)) {
				targetRst.bkInsertRow();

				Integer countCol = Integer.valueOf(sourceRst.getColumnCount());
				for (i = 1; i.intValue() <= countCol.intValue(); i = Integer.valueOf(i.intValue() + 1)) {
					if (sourceRst.bkGetObject(i.intValue()) != null) {
						targetRst.bkUpdateObject(i.intValue(), sourceRst.bkGetObject(i.intValue()));
					}
				}
				nCont = Integer.valueOf(nCont.intValue() + 1);
				if (AutoCommit.booleanValue()) {
					if (RefCont != null) {
						RefCont.setValue(nCont);
					}
					return targetRst;
				}
				sourceRst.bkNext();
			}
		}
		return targetRst;
	}

	/**
	 * Gives outCont a rowset with the source's structure, reusing the rowset already in outCont or
	 * creating one if it holds null. With no field list the source's own metadata object is set;
	 * otherwise a new RowSetMetaDataImpl lists the named columns in list order, each keeping its
	 * source type. With InsertData true all source rows are then copied by column name, skipping
	 * nulls, and bkUpdateBatch is called; the source cursor ends after the last row.
	 */
	public static void RstCloneStruct(BKRowSet sourceRst, RefParameter outCont, String[] sourceFieldList,
			Boolean InsertData) throws Throwable {
		if (InsertData == null)
			InsertData = false;
		BKRowSet targetRst;
		RowSetMetaData metaData;
		BKRowSet outRst;
		if ((outRst = (BKRowSet) outCont.getValue()) == null) {
			targetRst = new BKRowSet();
		} else {
			targetRst = outRst;
		}
		RowSetMetaData sourMed = (RowSetMetaData) sourceRst.getMetaData();
		if (sourceFieldList == null) {
			metaData = sourMed;
		} else {
			metaData = new RowSetMetaDataImpl();
			metaData.setColumnCount(sourceFieldList.length);
			for (Integer i = Integer.valueOf(0); i.intValue() < sourceFieldList.length; i = Integer
					.valueOf(i.intValue() + 1)) {
				Integer iFieldIndex = sourceRst.getColumIndexByColumnName(sourceFieldList[i.intValue()]);
				Integer nColType = Integer.valueOf(sourMed.getColumnType(iFieldIndex.intValue()));
				// Varchar columns carry over display size, and numeric, double and decimal columns
				// carry over precision and scale, because defineColumn unboxes those values for
				// these types; other types get only name and type.
				switch (nColType.intValue()) {
				case 12:
					defineColumn(metaData, Integer.valueOf(i.intValue() + 1), sourceFieldList[i.intValue()],
							nColType, Integer.valueOf(sourMed.getColumnDisplaySize(iFieldIndex.intValue())), null);
					break;
				case 2:
				case 8:
				case 3:
					defineColumn(metaData, Integer.valueOf(i.intValue() + 1), sourceFieldList[i.intValue()],
							nColType, Integer.valueOf(sourMed.getPrecision(iFieldIndex.intValue())),
							Integer.valueOf(sourMed.getScale(iFieldIndex.intValue())));
					break;
				default:
					defineColumn(metaData, Integer.valueOf(i.intValue() + 1), sourceFieldList[i.intValue()],
							nColType, null, null);
					break;
				}
			}
		}
		targetRst.setMetaData(metaData);
		if (InsertData.booleanValue()) {
			targetRst.setReadOnly(false);
			String[] sFieldLst;
			if (sourceFieldList == null) {
				// With no field list the copy list is every column name of the metadata, so values
				// move by name between matching columns.
				sFieldLst = new String[metaData.getColumnCount()];
				for (Integer i = Integer.valueOf(1); i.intValue() <= metaData.getColumnCount(); i = Integer
						.valueOf(i.intValue() + 1)) {
					sFieldLst[(i.intValue() - 1)] = metaData.getColumnName(i.intValue());
				}
			} else {
				sFieldLst = sourceFieldList;
			}
			if (sourceRst.bkSize() > 0) {
				sourceRst.bkFirst();
			}
			while (!sourceRst.bkIsAfterLast()) {
				targetRst.bkInsertRow();

				for (int i = 0; i < sFieldLst.length; i++) {
					if (sourceRst.bkGetObject(sFieldLst[i]) != null) {
						targetRst.bkUpdateObject(sFieldLst[i], sourceRst.bkGetObject(sFieldLst[i]));
					}
				}
				sourceRst.bkNext();
			}
			targetRst.bkUpdateBatch();
		}
		outCont.setValue(targetRst);
	}

	/**
	 * Builds an empty rowset whose columns come from defs, one entry per column in order starting
	 * at index 1. Each entry must hold at least four elements: name String, type code Integer,
	 * precision Integer and scale Integer; for example {"qty", 3, 18, 4} defines a decimal column
	 * of precision 18 and scale 4. Precision is required for type 12, and both precision and scale
	 * for types 2, 3 and 8, since defineColumn unboxes them.
	 */
	public static BKRowSet createBKRowSetFromDef(Object[][] defs) throws Throwable {
		BKRowSet targetRst = new BKRowSet();
		targetRst.setMetaData(new RowSetMetaDataImpl());
		int count = defs.length;
		RowSetMetaData metaData = (RowSetMetaData) targetRst.getMetaData();
		metaData.setColumnCount(count);
		for (int i = 0; i < count; i++) {
			Object[] fieldDef = defs[i];
			String fieldName = (String) fieldDef[0];
			Integer type = (Integer) fieldDef[1];
			Integer precision = (Integer) fieldDef[2];
			Integer scale = (Integer) fieldDef[3];
			defineColumn(metaData, Integer.valueOf(i + 1), fieldName, type, precision, scale);
		}
		return targetRst;
	}

	@SneakyThrows
	private static void defineColumn(RowSetMetaData metaData, Integer fieldIndex, String fieldName, Integer type,
			Integer precision, Integer scale) {
		metaData.setColumnName(fieldIndex.intValue(), fieldName);
		metaData.setColumnType(fieldIndex.intValue(), type.intValue());
		metaData.setColumnTypeName(fieldIndex.intValue(), GetsqlTypeName(type.intValue()));

		switch (type.intValue()) {
		case 4:
		case 5:
		case 16:
			break;
		case 12:
			metaData.setColumnDisplaySize(fieldIndex.intValue(), precision.intValue());
			break;
		case 2:
		case 8:
		case 3:
			metaData.setPrecision(fieldIndex.intValue(), precision.intValue());
			metaData.setScale(fieldIndex.intValue(), scale.intValue());
			break;
		case 93:
		case 91:
			metaData.setNullable(fieldIndex.intValue(), ResultSetMetaData.columnNullable);
			break;
		default:
			if (precision != null)
				metaData.setColumnDisplaySize(fieldIndex.intValue(), precision.intValue());
			metaData.setNullable(fieldIndex.intValue(), ResultSetMetaData.columnNullable);
		}
	}

	/**
	 * Places into RefCont a new rowset with the source's full structure and, when isCloneData is
	 * true or null, a copy of every source row appended through InsertRstIntoRst with AutoCommit
	 * false. Any value RefCont held before is replaced.
	 */
	public static void CloneRstWithoutCnt(BKRowSet sourceRst, RefParameter RefCont, Boolean isCloneData,
			Boolean isGetDataInDB) throws Throwable {
		if (isCloneData == null) {
			isCloneData = true;
		}
		if (isGetDataInDB == null) {
			isGetDataInDB = Boolean.valueOf(true);
		}
		RefCont.setValue(new BKRowSet());
		// RefCont already holds the fresh rowset, so CloneRstStruct reuses it instead of creating
		// another.
		CloneRstStruct(sourceRst, RefCont, null);
		BKRowSet rstTmp = (BKRowSet) RefCont.getValue();
		if (isCloneData.booleanValue()) {
			rstTmp.setReadOnly(false);
			InsertRstIntoRst(sourceRst, rstTmp, null, null, null, null);
		}
		RefCont.setValue(rstTmp);
	}

	/**
	 * Assigns a textual default to each rowset column that belongs to table location location,
	 * which must lie between 1 and GetTableCount or nothing happens. Defaults are set by 1-based
	 * position in the order built below, so the rowset's columns must follow that order: detail ID
	 * fields first, then the rest in MetaFields iteration order.
	 */
	public static void setDefaultValue(BKRowSet rst, BillMetaLinkedTable table, int location) {
		if ((location <= 0) || (location > table.GetTableCount()))
			return;
		String _cols = "";
		ArrayList items = new ArrayList();
		Iterator iterator = table.MetaFields.values().iterator();
		while (iterator.hasNext()) {
			BillMetaField item = (BillMetaField) iterator.next();

			// Fields at other locations and ebftMtlExProp fields are skipped, and _cols, holding
			// each accepted column name followed by ';', is checked with StringUtil.instr so that
			// a column name shared by several fields is taken once.
			if ((item.getDBLocation() != location) || (item.FieldType == EBillFieldType.ebftMtlExProp)
					|| (StringUtil.instr(_cols, item.DBColumnName, ";")))
				continue;
			_cols = _cols + item.DBColumnName + ";";
			// Detail ID fields are inserted at the front, so they take the first positions.
			if (item.FieldType == EBillFieldType.ebftBillDtlID) {
				items.add(0, item);
			} else
				items.add(item);
		}
		if (items.size() == 0)
			return;

		int idx = 0;
		for (Iterator itemIterator = items.iterator(); itemIterator.hasNext();) {
			BillMetaField item = (BillMetaField) itemIterator.next();
			idx++;
			int fieldType = item.FieldType.get();
			String defaultValue;
			// An explicit non-blank default wins; otherwise varchar gets "", money, amount, int,
			// bill ID, detail ID and decimal get "0", item ID, cluster and dynamic item ID get
			// "-1", and every other kind gets "". For example, a money field without a default
			// gets "0".
			if ((item.HasDefaultValue) && (!StringUtil.isBlankOrNull(item.DefaultValue))) {
				defaultValue = item.DefaultValue;
			} else if (fieldType == EBillFieldType.ebftVarchar.get()) {
				defaultValue = "";
			} else if ((fieldType == EBillFieldType.ebftMoney.get())
					|| (fieldType == EBillFieldType.ebftAmount.get()) || (fieldType == EBillFieldType.ebftInt.get())
					|| (fieldType == EBillFieldType.ebftBillID.get()) || (fieldType == EBillFieldType.ebftBillDtlID.get())
					|| (fieldType == EBillFieldType.ebftDecimal.get())) {
				defaultValue = "0";
			} else {
				if ((fieldType == EBillFieldType.ebftItemID.get()) || (item.FieldType == EBillFieldType.ebftCluster)
						|| (fieldType == EBillFieldType.ebftDynamicItemID.get())) {
					defaultValue = "-1";
				} else
					defaultValue = "";
			}
			rst.setDefaultValue(idx, defaultValue);
		}
	}

	/**
	 * Same structure step as RstCloneStruct without copying data: RefCont receives its existing
	 * rowset or a new one, carrying the source metadata or a new column list built from the named
	 * fields.
	 */
	public static void CloneRstStruct(BKRowSet sourceRst, RefParameter RefCont, String[] sSourceFieldList)
			throws Throwable {
		BKRowSet targetRst;
		RowSetMetaData metaData;
		BKRowSet outRst;
		if ((outRst = (BKRowSet) RefCont.getValue()) == null) {
			targetRst = new BKRowSet();
		} else {
			targetRst = outRst;
		}
		RowSetMetaData sourMed = (RowSetMetaData) sourceRst.getMetaData();
		Integer i;
		if (sSourceFieldList == null) {
			metaData = sourMed;
		} else {
			metaData = new RowSetMetaDataImpl();
			metaData.setColumnCount(sSourceFieldList.length);
			for (i = Integer.valueOf(0); i.intValue() < sSourceFieldList.length; i = Integer.valueOf(i.intValue() + 1)) {
				Integer iFieldIndex = sourceRst.getColumIndexByColumnName(sSourceFieldList[i.intValue()]);
				Integer nColType = Integer.valueOf(sourMed.getColumnType(iFieldIndex.intValue()));
				
				switch (nColType.intValue()) {
				case 12:
					defineColumn(metaData, Integer.valueOf(i.intValue() + 1), sSourceFieldList[i.intValue()],
							nColType, Integer.valueOf(sourMed.getColumnDisplaySize(iFieldIndex.intValue())), null);
					break;
				case 2:
				case 8:
				case 3:
					defineColumn(metaData, Integer.valueOf(i.intValue() + 1), sSourceFieldList[i.intValue()],
							nColType, Integer.valueOf(sourMed.getPrecision(iFieldIndex.intValue())),
							Integer.valueOf(sourMed.getScale(iFieldIndex.intValue())));
					break;
				default:
					defineColumn(metaData, Integer.valueOf(i.intValue() + 1), sSourceFieldList[i.intValue()],
							nColType, null, null);
				}
			}
		}
		targetRst.setMetaData(metaData);

		RefCont.setValue(targetRst);
	}
}
