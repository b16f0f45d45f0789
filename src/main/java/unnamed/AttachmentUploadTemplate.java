/*
 * Gives FileUploadTemplate its attachment storage locations. The base upload directory comes from
 * the bill context's environment and the server config path of the owner's formula, with
 * "AttachMent" as the folder. Inside it, the relative path is built from bill key, bill ID and
 * file name.
 */
package unnamed;

import com.vellelia.myerp.common.PathUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.util.FileUploadTemplate;

import java.io.File;

final class AttachmentUploadTemplate extends FileUploadTemplate {
	private FileUploadFunction owner;

	AttachmentUploadTemplate(FileUploadFunction owner) {
		this.owner = owner;
	}

	@Override
	protected final String getUploadDir(MBillContext ctx) {
		return PathUtil
				.createAttFilePath(ctx.getEnv(),
						WebFormula.getServerConfigPath(this.owner.formula), "AttachMent", "");
	}

	@Override
	protected final String getRelativePath(Object... params) {
		String fileName = VarUtil.toString(params[0]);
		String billKey = VarUtil.toString(params[1]);
		String billID = VarUtil.toString(params[2]);
		// params must hold at least three entries: file name, bill key, bill ID. Each blank or
		// null part is skipped, so key "SO", ID "12" and name "a.txt" give SO/12/a.txt, while a
		// blank ID gives SO/a.txt, joined with the platform File.separator.
		String relativePath = "";
		if (!StringUtil.isBlankOrNull(billKey))
			relativePath = relativePath + billKey + File.separator;
		if (!StringUtil.isBlankOrNull(billID))
			relativePath = relativePath + billID + File.separator;
		if (!StringUtil.isBlankOrNull(fileName))
			relativePath = relativePath + fileName;
		return relativePath;
	}
}
