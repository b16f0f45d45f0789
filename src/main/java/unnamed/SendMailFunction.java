/*
 * Formula function whose first argument is a file path. If the file exists, it is handed with the
 * bill context to EMailFormula.accessSaveFileStreams, and then the path is deleted through
 * FileUtil2.deleteRecursively. The function returns true whether or not the file existed.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.email.EMailFormula;

import java.io.File;

public final class SendMailFunction implements IMidFunctionImpl {
    private EMailFormula formula;

    private SendMailFunction(EMailFormula formula) {
        this.formula = formula;
    }

    @Override
    public final Object eval(MBillContext context, String name, Object[] args) throws Throwable {
        String path = VarUtil.toString(args[0]);
        File file = new File(path);
        if (file.exists()) {
            EMailFormula.accessSaveFileStreams(this.formula, context, file);
            FileUtil2.deleteRecursively(path);
        }

        return true;
    }

    /**
     * Public entry to the private constructor; the byte argument is ignored.
     */
    public SendMailFunction(EMailFormula formula, byte ignored) {
        this(formula);
    }
}
