/*
 * Implements a UI formula function that reports whether a bill's designer config file exists. It
 * takes a bill key as the first argument and returns false only when that key is a known meta
 * table whose config path names no existing file.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.uicontroldesign.DesignerConfigUtil;
import com.vellelia.myerp.uicontroldesign.DesignerFormula;

import java.io.File;

public final class ConfigFileExistsFunction implements IUIFunctionImpl {
    private ConfigFileExistsFunction(DesignerFormula formula) {
    }

    @Override
    public final Object eval(BillViewer viewer, String name, Object[] args) {
        // args must hold at least one element, or the access throws an index exception.
        String billKey = VariantConvertor.toString(args[0]);
        BillMetaData metaData = BillUIHelp.getBillMetaData();
        if (metaData.MetaTables.exists(billKey)) {
            String configPath = DesignerConfigUtil.getConfigPathByBillKey(billKey);
            File configFile = new File(configPath);
            return configFile.exists();
        } else {
            return true;
        }
    }

    /**
     * Public entry point that only delegates to the private constructor; neither argument is
     * stored.
     */
    public ConfigFileExistsFunction(DesignerFormula formula, byte unused) {
        this(formula);
    }
}
