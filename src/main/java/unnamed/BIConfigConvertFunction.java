/*
 * Runs a BI configuration conversion from BIEap.xml to BISchema.xml under the server configuration
 * path when evaluated, then returns true whatever the conversion did.
 */
package unnamed;

import com.vellelia.myerp.BI.BIConfigConversion;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.cache.SPM;

public final class BIConfigConvertFunction implements IMidFunctionImpl{
	
	private BIConfigConvertFunction(MidFunction midFunction) {
		
	}

	public final Object eval(MBillContext context, String key, Object[] args) {
		BIConfigConversion conversion = new BIConfigConversion(context, SPM.getServerConfigPath()+"/");
    	conversion.convert("BIEap.xml", "BISchema.xml");         
		return true;
	}

	/**
	 * The byte argument is ignored; this public constructor only delegates to the private one.
	 */
	public BIConfigConvertFunction(MidFunction midFunction, byte marker) {
		this(midFunction);
	}

}
