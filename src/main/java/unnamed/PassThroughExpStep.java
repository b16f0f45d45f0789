/*
 * Expression step whose setResult returns the value it is given, unchanged.
 */
package unnamed;

import com.vellelia.myerp.exp.debug.IExpStep;

public final class PassThroughExpStep implements IExpStep {
    public PassThroughExpStep() {

    }

    public Object setResult(Object result) {
        return result;
    }
}
