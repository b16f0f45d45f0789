/*
 * Holds one source-to-target column mapping used when migrating bill data. Its fields are public
 * and are read and assigned directly by the migration code.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaMgtField;

import java.io.Serializable;

public class MBillMigrateField implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Either a source DB column name, or a constant taken from the field keys when SourceFld is
     * null.
     */
    public String Source;

    public String Target;

    public BillMetaField SourceFld;

    public BillMetaField TargetFld;

    public BillMetaMgtField MgtFld;

    public boolean isNegativeData;

    public MBillMigrateField(BillMetaMgtField mgtFld, BillMetaField sourceFld, String source,
                             BillMetaField targetFld, String target, boolean isNegativeData) {
        this.MgtFld = mgtFld;
        this.SourceFld = sourceFld;
        this.TargetFld = targetFld;
        this.Source = source;
        this.Target = target;
        this.isNegativeData = isNegativeData;
    }

    public MBillMigrateField() {
    }

}
