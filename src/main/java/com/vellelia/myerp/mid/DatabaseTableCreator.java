/*
 * Creates database tables for bill metadata whose BMC file is new or has changed since it was last
 * recorded. createTable can be switched off with a system property and runs its work in a
 * sub-context. createTable_ collects the changed tables and asks DBMaintainer to handle each
 * distinct physical table once. It records each processed entry in ConfigBMCMd5 and commits the
 * records at the end.
 */
package com.vellelia.myerp.mid;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillMetaData;
import com.vellelia.myerp.mid.db.DBMaintainer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

public class DatabaseTableCreator {

    public void createTable(MBillContext context) throws Throwable {
        // The property defaults to True, and Boolean.parseBoolean accepts only "true" in any case,
        // so any other value skips table creation.
        String createAllTableByConfig = System.getProperty("createAllTableByConfig", "True");
        if (!Boolean.parseBoolean(createAllTableByConfig)){
            return;
        }
        // The caller's context is marked complete. The work runs in a sub-context that is
        // completed and closed in finally, even when creation throws.
        context.setComplete();
        MBillContext newContext = (MBillContext) context.createSubContext();
        try {
            createTable_(newContext);
        } finally {
            newContext.setComplete();
            newContext.close();
        }
    }

    public void createTable_(MBillContext context) throws Throwable {
        ConfigBMCMd5 configBMCMd5 = new ConfigBMCMd5(context);
        List<MetaTableFileMd5> metaTableFileMd5s = getConfigChangedMetaTable(configBMCMd5);

        if (metaTableFileMd5s == null || metaTableFileMd5s.size() == 0){
            return;
        }
        Set<String> tables = new HashSet<>();
        for (MetaTableFileMd5 metaTableFileMd5 : metaTableFileMd5s) {
            BillMetaLinkedTable metaTable = metaTableFileMd5.metaTable.getLinkedTable();
            // 跳过虚拟的Cond表和报表
            if (metaTable.Key != null
                    && !(metaTable.TableType == EBillTableType.ebttMultiBill
                        && StringUtils.startsWithIgnoreCase(metaTable.Key, "Cond_"))
                    && metaTable.TableType != EBillTableType.ebttReport) {
                for (BillMetaTablePropItem propItem : metaTable.PropItems.values()) {
                    String tableName = propItem.TableName;
                    if (!propItem.ForUpdateDB) {
                        continue;
                    }
                    // Names that are empty, or that contain a space, comma, equals sign, bracket,
                    // brace, plus or ampersand, are taken as something other than a plain table
                    // name and skipped.
                    if (tableName == null || tableName.length() == 0) {
                        continue;
                    }
                    if (StringUtils.indexOfAny(tableName, ", =(){}+&") >= 0) {
                        continue;
                    }

                    // 表名统一转换为大写后再去重
                    String tableNameUpperCase = tableName.toUpperCase();
                    if (tables.contains(tableNameUpperCase)) {
                        continue;
                    }
                    DBMaintainer dbMaintainer = new DBMaintainer(context);
                    // A failure for one table is logged and the loop continues. The table is still
                    // marked as handled, and the metadata entry is still recorded.
                    try{
                        dbMaintainer.tableErrHandle(new String[]{tableNameUpperCase});
                    }catch (Throwable e){
                        e.printStackTrace();
                        DebugUtil.error("建表" + tableName + "失败",e);
                    }

                    tables.add(tableNameUpperCase);
                }
            }
            // The entry is recorded whether or not its tables were created, so an unchanged file
            // is not processed again.
            configBMCMd5.recordMetaTable(metaTableFileMd5);
        }
        configBMCMd5.commit();
    }

    private List<MetaTableFileMd5> getConfigChangedMetaTable(ConfigBMCMd5 configBMCMd5) throws Throwable{
        List<MetaTableFileMd5> metaTableFileMd5s = new ArrayList<>();
        for (BillMetaTable metaTable : MBillMetaData.getBillMetaData().MetaTables.values()) {
            String configName = metaTable.getParentMetaData().configName;
            Config config = ConfigManager.getInstance().getConfig(configName);
            // Design configs are left out entirely.
            if (config.isDesignConfig()){
                continue;
            }
            MetaTableFileMd5 metaTableFileMd5 = isMetaTableChanged(config, metaTable, configBMCMd5);
            if (metaTableFileMd5 != null){
                metaTableFileMd5s.add(metaTableFileMd5);
            }
        }
        return metaTableFileMd5s;
    }

    // 如果不存在记录或者md5值改变
    private MetaTableFileMd5 isMetaTableChanged(Config config, BillMetaTable metaTable, ConfigBMCMd5 configBMCMd5) throws Throwable{
        File bmcFile = ConfigXMLtoBMC.getBMCFile(config, metaTable);
        // A table whose BMC file does not exist is never reported as changed.
        if(!bmcFile.exists()){
            return null;
        }
        byte[] content = FileUtils.readFileToByteArray(bmcFile);
        // The whole file is read into memory and reduced to a hex string by
        // ByteUtil.security2HexString. ConfigBMCMd5 compares that string with what it has
        // recorded.
        String md5 = ByteUtil.security2HexString(content);

        MetaTableFileMd5 metaTableFileMd5 = new MetaTableFileMd5(config, metaTable, md5);

        // 如果表不存在, 或者md5改变
        if (configBMCMd5.isMetaTableChanged(metaTableFileMd5)){
            return metaTableFileMd5;
        }
        return null;
    }
}
