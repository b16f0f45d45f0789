/*
 * Serves item data queries. The query methods take caller SQL, replace the <dbrights> placeholder
 * with the filter from ItemUtil.getItemRightsFilter and run it on the context's DBManager.
 * LoadItemData returns one page and GetItemDataCount the row total. GetFirstID returns a single
 * value with a fallback query. LoadSuperItemData returns several row sets plus the change range
 * recorded in scm_itemmaintain since an ID the caller holds.
 */
package com.vellelia.myerp.mid.BKMItemDBProcess;

import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.itemservice.ItemValidProps;
import com.vellelia.myerp.mid.BillMidLib.ItemUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import lombok.SneakyThrows;
import unnamed.LicenseCheck6;

public class CForItemService {

    /**
     * Passes the context to runInitDatabase of the shared CForItemServiceInitDatabase instance,
     * the class whose init creates SCM_ITEMMAINTAIN when it is absent.
     */
    public static void init(IContext context) throws Throwable {
        CForItemServiceInitDatabase.instance.runInitDatabase(context);
    }
    
    /**
     * Returns one range of rows from preFilter. A null preFilter skips the placeholder step and
     * goes straight to adaptRange, and String.replace substitutes every <dbrights> occurrence.
     */
    @SneakyThrows
    public static BKRowSet LoadItemData(MBillContext richContext, String itemKey, String preFilter, final int executeFrom, final int executeSize) {
        
        LicenseCheck6.checkOnHashCode(richContext);
        
        String sql = null;
        
        DBManager dbm = richContext.getDBM();
        
        sql = preFilter;
        if (sql != null && sql.indexOf("<dbrights>") >= 0) {
            String ret = ItemUtil.getItemRightsFilter(richContext, itemKey);
            sql = sql.replace("<dbrights>", ret);
        }
        
        sql = dbm.adaptRange(sql, executeFrom, executeSize);
        
        BKRowSet result = null;
        // With executeFrom 20 and executeSize 50 this reads 30 rows starting at row 21, so
        // executeSize acts as an end position; other types run the adapted SQL as it is.
        if (richContext.getDBType().intValue() == 2) { // 数据库类型为 2 时按起始行与行数读取
            result = richContext.getDBM().getResultSet(sql, executeFrom + 1, executeSize - executeFrom);
        } else {
            result = richContext.getDBM().getResultSet(sql);
        }
        return result;
    }
    
    /**
     * Counts the rows preFilter returns by wrapping it, after the placeholder step, as a derived
     * table. For example, select id from t becomes Select Count(*) as Count from (select id from
     * t) Z. No paging is applied, so the count covers the full result.
     */
    @SneakyThrows
    public static int GetItemDataCount(MBillContext richContext, String itemKey, String preFilter) {
        LicenseCheck6.checkOnRandom(richContext);
        int r = 0;
        
        String sql = null;
        DBManager dbm = richContext.getDBM();
        sql = preFilter;
        if (sql != null && sql.indexOf("<dbrights>") >= 0) {
            String ret = ItemUtil.getItemRightsFilter(richContext, itemKey);
            sql = sql.replace("<dbrights>", ret);
        }
        
        sql = "Select Count(*) as Count from (" + sql + ") Z";
        
        BKRowSet rs = null;
        rs = dbm.getResultSet(sql);
        
        // The aggregate yields a single row, so the first row holds the total.
        rs.bkFirst();
        r = rs.bkGetInt("Count");
        return r;
    }
    
    /**
     * Runs the first lastCount queries of sqls, so sqls needs at least that many entries, and
     * returns them through rsDatas. It then reports item changes logged in scm_itemmaintain after
     * the ID in lastID, which must hold an Integer.
     */
    @SneakyThrows
    public static void LoadSuperItemData(MBillContext richContext, String ItemKey, Integer lastCount, String[] sqls, RefParameter rsDatas, RefParameter lastID, RefParameter rangeValues, String extentFilter) {
        LicenseCheck6.checkOnNanoTime(richContext);
        
        DBManager dbm = richContext.getDBM();
        // The dictionary key is set with the caller's casing, while the meta table lookup and all
        // later queries use the upper-cased key.
        richContext.getEnv().setDicKey(ItemKey);
        
        ItemKey = ItemKey.toUpperCase();
        
        richContext.setBillMetaTable(richContext.getMetaTable(ItemKey));
        
        String[] _sqls = sqls;
        
        BKRowSet[] datas = new BKRowSet[lastCount.intValue()];
        for (int i = 0; i < datas.length; i++) {
            String t = _sqls[i];
            if (sqls[i].indexOf("<dbrights>") >= 0) {
                String ret = ItemUtil.getItemRightsFilter(richContext, ItemKey);
                t = t.replaceAll("<dbrights>", ret);
            }
            datas[i] = dbm.getResultSet(t);
        }
        rsDatas.refValue = datas;
        
        // Callers get an empty range unless the change summary below fills it.
        rangeValues.refValue = new Integer[0];
        
        // A lastID of -1 only primes the caller. It receives the current max ID for the item, or 0
        // when there is none, and the range stays empty.
        if (((Integer) lastID.refValue).intValue() == -1) {
            
            String sql = "select max(id) from scm_itemmaintain where itemkey='" + ItemKey.replace("'", "''") + "'";
            BKRowSet rs = null;
            rs = CForItemServiceInitDatabase.instance.getResultSetFirst(richContext, sql);
            
            if (rs.bkFirst() && !StringUtil.isBlankOrNull(rs.bkGetString(1))) {
                String str = rs.bkGetString(1);
                // Parsing through Double accepts the max whether its text reads 12 or 12.0.
                lastID.refValue = Double.valueOf(str).intValue();
            } else {
                lastID.refValue = 0;
            }
            
            rs.close();
            return;
        }
        
        // 首先汇总出需要的更新数
        RefParameter<String> strSQL = new RefParameter<String>();
        RefParameter<BKRowSet> rsItems = new RefParameter<BKRowSet>();
        
        // Summarises changes newer than lastID: the largest ID, smallest TLeft, largest TRight and
        // net ChangeValue.
        strSQL.refValue = "select max(id),min(tleft),max(tright),sum(changevalue) from scm_itemmaintain where itemkey='" + ItemKey.replace("'", "''") + "' and id>" + lastID.refValue;
        rsItems.refValue = CForItemServiceInitDatabase.instance.getResultSetFirst(richContext, strSQL.refValue);
        if (!rsItems.refValue.bkFirst()) {
            rsItems.refValue.close();
            return;
        }
        // With no newer rows the aggregates are null, so the method returns with lastID unchanged
        // and an empty range.
        if (StringUtil.isBlankOrNull(rsItems.refValue.bkGetString(1))) {
            rsItems.refValue.close();
            return;
        }
        // 生成结果
        Integer[] range = new Integer[3];
        // range holds min TLeft, max TRight and net change, for example 10, 20 and 6.
        rangeValues.refValue = range;
        range[0] = rsItems.refValue.bkGetInt(2);
        range[1] = rsItems.refValue.bkGetInt(3);
        range[2] = rsItems.refValue.bkGetInt(4);
        
        // Only a positive lastID is checked. If its row is gone, both bounds become -1. Otherwise
        // net growth widens the right bound and net shrinkage moves the left bound. With 10, 20
        // and 6, range[1] becomes 20 + 4 = 24. With a net change of -6, range[0] becomes 10 + (-4)
        // = 6.
        if (((Integer) lastID.refValue).intValue() > 0) {
            String sql = "select count(*) from scm_itemmaintain where itemkey='" + ItemKey.replace("'", "''") + "' and id=" + lastID.refValue;
            BKRowSet rs = richContext.getDBM().getResultSet(sql);
            if (rs.bkFirst()) {
                int i = rs.bkGetInt(1);
                if (i == 0) {
                    range[0] = -1;
                    range[1] = -1;
                } else {
                    if (range[2].intValue() > 0) {
                        range[1] = range[1].intValue() + (range[2].intValue() - 2);
                    } else if (range[2].intValue() < 0) {
                        range[0] = range[0].intValue() + (range[2].intValue() + 2);
                    }
                }
            }
            rs.close();
        }
        
        // lastID advances to the newest change ID, so the next call reports only later rows.
        lastID.refValue = Double.valueOf(rsItems.refValue.bkGetString(1)).intValue();
        rsItems.refValue.close();
    }
    
    /**
     * Returns the first column of the first row of sql, else of sqlNullFilter, else 0. The rights
     * filter is fetched once and replaced into both queries.
     */
    @SneakyThrows
    public static Integer GetFirstID(MBillContext richContext, String ItemKey, String sql, String sqlNullFilter) {
        LicenseCheck6.checkOnRandomDouble(richContext);
        DBManager dbm = richContext.getDBM();
        BKRowSet rs = null;
        String ret = ItemUtil.getItemRightsFilter(richContext, ItemKey);
        rs = dbm.getResultSet(StringUtil.replace(sql, "<dbrights>", ret));
        if (rs.bkSize() > 0) {
            rs.bkFirst();
            return rs.bkGetInt(1);
        }
        rs = dbm.getResultSet(StringUtil.replace(sqlNullFilter, "<dbrights>", ret));
        if (rs.bkSize() > 0) {
            rs.bkFirst();
            return rs.bkGetInt(1);
        }
        return 0;
    }
    
    /**
     * Serialises ItemValidProps.instance with writeToString and returns the resulting text.
     */
    public static String getItemValidProps(MBillContext richContext) {
        LicenseCheck6.checkOnMillis(richContext);
        String xml = ItemValidProps.instance.writeToString();
        return xml;
    }
}
