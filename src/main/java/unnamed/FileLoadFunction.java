package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.uicontroldesign.DesignerFormula;

import java.io.File;

public final class FileLoadFunction
implements IUIFunctionImpl {
    private FileLoadFunction(DesignerFormula owner) {
    }

    // Reads the file named by the second argument and stores its text in the field named by the first
    @Override
    public final Object eval(BillViewer viewer, String name, Object[] args) throws Throwable {
        String fieldKey = VariantConvertor.toString(args[0]);
        String path = VariantConvertor.toString(args[1]);
        File file = new File(path);
        String contents = FileUtil.File2String(file, "UTF-8");
        viewer.setValue(fieldKey, contents);
        return true;
    }

    public FileLoadFunction(DesignerFormula owner, byte unused) {
        this(owner);
    }
}
