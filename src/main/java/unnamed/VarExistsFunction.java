/*
 * Reports whether a named entry in a DogLicense map has a positive count. The dog-file presence
 * flag and the map are loaded once into MidFunction statics and reused by later calls.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

public final class VarExistsFunction implements IMidFunctionImpl {
	private VarExistsFunction(MidFunction function) {
	}

	@Override
	public final Object eval(MBillContext context, String name, Object[] args) {
		if (MidFunction.getFlag() == null) {
			MidFunction.setFlag(DogLicense.isDogFilePresent());
		}

		// When the dog file is absent, every call returns true whatever the arguments are.
		if (!MidFunction.getFlag()) {
			return true;
		} else if (args.length == 0) {
			return false;
		} else {
			if (MidFunction.getIgnoreCaseCache() == null) {
				MidFunction.setIgnoreCaseCache(DogLicense.getDogHashMap());
			}

			String value = VarUtil.toString(args[0]);
			// A missing key gives false, and so does a count of 0 or less; for example, a stored
			// count of 2 gives true.
			if (MidFunction.getIgnoreCaseCache().containsKey(value)) {
				int count = (Integer) MidFunction.getIgnoreCaseCache().get(value);
				boolean exists = count > 0;
				return exists;
			} else {
				return false;
			}
		}
	}

	public VarExistsFunction(MidFunction function, byte marker) {
        this(function);
    }
}
