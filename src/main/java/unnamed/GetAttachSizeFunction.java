package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Size in bytes of the attachment with the given id, as SaveFileToDbFunction stored it in
 * SCM_ATTACHMENTS; 0 when there is no such attachment.
 */
public final class GetAttachSizeFunction implements IMidFunctionImpl {
	private GetAttachSizeFunction(WebFormula formula) {
	}

	@Override
	public final Object eval(MBillContext context, String name, Object[] args) throws Throwable {
		int id = VarUtil.toInt(args[0]);
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = context.getDBM().getConnection().prepareStatement("select filesize from SCM_ATTACHMENTS where id=?");
			ps.setInt(1, id);
			rs = ps.executeQuery();
			return rs.next() ? rs.getInt(1) : 0;
		} finally {
			if (rs != null) {
				rs.close();
			}
			CloseUtil.close(ps);
		}
	}

	public GetAttachSizeFunction(WebFormula formula, byte marker) {
		this(formula);
	}
}
