/*
 * Acts as a column qualifier whose suffix is an equality clause on the field's formatted parameter
 * value, recomputed from the field metadata, bill document and context on every getSuffix call.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.web.util.MAPCondHelper;

/**
 * 利用字段公式指定字段值
 * 
 */
public final class MetaFieldFormulaValue extends ColumnQualifier{

    private BillMetaField metaField;

    private BillDocument billDocument;

    private MBillContext billContext;

    /**
     * @param metaField 字段元数据
     */
    public MetaFieldFormulaValue(BillMetaField metaField, BillDocument doc, MBillContext billContext) {
        super((byte) 0);
        this.metaField = metaField;
        this.billDocument = doc;
        this.billContext = billContext;
    }

    @Override
    public String getSuffix() {
        String fieldFormulaValue = MAPCondHelper.formatParaValue(metaField, billDocument, billContext);
        // A blank or null formatted value gives null rather than a bare =; otherwise a value of
        // 100 becomes =100.
        if(StringUtil.isBlankOrNull(fieldFormulaValue)){
            return null;
        }
        return "=" + fieldFormulaValue;
    }

}
