/*
 * Implements a UI formula function that opens a bill's editing pane for the key passed as its
 * first argument. Keys naming a generic entity type are accepted without opening anything. A key
 * with no metadata table must have a config file on disk, and any other non-empty key is handed to
 * the perspective manager.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.uicontroldesign.DesignerConfigUtil;
import com.vellelia.myerp.uicontroldesign.DesignerFormula;

import java.io.File;

/**
 * 打开单据编辑界面
 *
 */
public final class BillOpenFunction2 implements IUIFunctionImpl {
    /**
     *从表达式中构建
     * 
     * @param formula
     */
    private BillOpenFunction2(DesignerFormula formula) {
    }

    /**
     * 执行打开单据的操作
     */
    @Override
    public final Object eval(BillViewer billViewer, String filedkey, Object[] parles) {
        String billKey = VariantConvertor.toString(parles[0]);

        // Matching is case-insensitive on whole comma-delimited tokens: "Bill" becomes ",bill,"
        // and is found, while "MyBill" becomes ",mybill," and is not.
        String entityList = ",Bill,Dictionary,Report,MultiBill,ConMultiBill,View,other,";
        entityList = entityList.toLowerCase();
        String tParam = "," + billKey.toLowerCase() + ",";
        boolean entityIsContains = entityList.indexOf(tParam) >= 0;
        if (entityIsContains) {
            return true;
        }

        BillMetaLinkedTable linkedTable = BillUIHelp.getMetaTable(billKey);
        // A null Key means no metadata table exists, so the designer config file decides, and a
        // BKError is thrown if it is absent.
        if (linkedTable.Key == null) {
            String configPath = DesignerConfigUtil.getConfigPathByBillKey(billKey);
            File file = new File(configPath);
            if (!file.exists()) {
                throw new BKError("配置[" + billKey + "]不存在，请检查。");
            }
        }
        if (billKey != null && billKey.length() > 0) {
            PerspectiveManager.instance.openBillPane(billKey, true, null, null);
        }

        return true;
    }

    /**
     * The formula and byte are not kept; the function holds no state.
     */
    public BillOpenFunction2(DesignerFormula formula, byte b) {
        this(formula);
    }

}
