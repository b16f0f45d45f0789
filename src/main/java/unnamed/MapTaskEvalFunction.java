/*
 * Mid-tier function that ignores its name and arguments, runs the shared MapTimerTask instance
 * with the bill context and returns null.
 */
package unnamed;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.maptask.MapTimerTask;

public final class MapTaskEvalFunction implements IMidFunctionImpl {

    private MapTaskEvalFunction(MidFunction form) {
    }

    @Override
    public final Object eval(MBillContext context, String funcName, Object[] arguments) {
        MapTimerTask task = MapTimerTask.getInstance();
        task.runTask(context);
        return null;
    }

    /**
     * The byte argument is unused, and the MidFunction is ignored by the private constructor as
     * well.
     */
    public MapTaskEvalFunction(MidFunction form, byte b) {
        this(form);
    }
}
