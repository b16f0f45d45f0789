/*
 * Links a metadata table, its config and the digest of its BMC file. DatabaseTableCreator passes
 * these to ConfigBMCMd5 to check and record changes. toString joins the config name, table key and
 * digest with spaces.
 */
package com.vellelia.myerp.mid;

import com.vellelia.myerp.billmeta.BillMetaTable;

class MetaTableFileMd5 {
    Config config;
    BillMetaTable metaTable;
    String md5;
    MetaTableFileMd5(Config config, BillMetaTable metaTable, String md5){
        this.config = config;
        this.metaTable = metaTable;
        this.md5 = md5;
    }

    @Override
    public String toString(){
        return config.name + " " + metaTable.Key + " " + md5;
    }
}
