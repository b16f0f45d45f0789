/*
 * Turns every row of a BKRowSet into a map from column name to string value and returns the rows
 * in order. Date and time columns are formatted as text, and the row set's status is restored
 * afterwards.
 */
package com.vellelia.myerp.mid.web.util;

import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.RowSetMetaData;

/**
 * @description 将 BKRowSet 中的数据转换为 JAVA 的 List
 * 
 */
public class Java2Array {

    /**
     * 将 BKRowSet 中的数据按行转换成 JAVA的List
     * 
     * @param brs
     *            要转换的数据
     * @return 每行一个以列名为键的Map组成的List
     * @throws SQLException
     */
    public static List rstData2Array(BKRowSet brs) throws SQLException {
        // The status saved here is put back in finally, whatever happens while the rows are read.
        String oldStage = brs.getRowSetStatus();
        try {
            List list = new ArrayList();
            RowSetMetaData metaData = (RowSetMetaData) brs.getMetaData();

            int iCurrentRowIndex = -1;
            // Rows are read by 1-based absolute position, from 1 up to bkSize; an empty row set
            // gives an empty list.
            int count = brs.bkSize();
            int colCount = metaData.getColumnCount();

            brs.bkBeforeFirst();

            // 再输出行数据
            iCurrentRowIndex = 0;
            while (iCurrentRowIndex < count) {
                brs.bkAbsolute(iCurrentRowIndex + 1);
                // A new HashMap for each row; if two columns share a name, the later column's
                // value replaces the earlier one.
                Map map = new HashMap();
                for (int i = 1; i <= colCount; i++) {
                    String value;
                    int dataType = metaData.getColumnType(i);
                    String columnName = metaData.getColumnName(i);

                    // TIMESTAMP columns always use "yyyy-MM-dd HH:mm:ss", and TIME uses that same
                    // full pattern only when not blank. DATE gives "yyyy-MM-dd" when not blank.
                    // Everything else, including blank TIME and DATE values, is read with
                    // bkGetString.
                    if (dataType == Types.TIMESTAMP
                            || (dataType == Types.TIME && !StringUtil.isBlankOrNull(brs.bkGetObject(i)))) {
                    	value = DateUtil.format(brs.bkGetTimestamp(i), "yyyy-MM-dd HH:mm:ss");  
                    } else if (dataType == Types.DATE && !StringUtil.isBlankOrNull(brs.bkGetObject(i))) {
                    	value = DateUtil.format(brs.bkGetDate(i), "yyyy-MM-dd");
                    }else {
                        value = brs.bkGetString(i);
                    }
                    map.put(columnName, value);
                }
                list.add(map);
                iCurrentRowIndex++;
            }

            return list;
        } finally {
            brs.setRowSetStatus(oldStage);
        }
    }
}
