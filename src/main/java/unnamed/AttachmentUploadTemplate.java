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

	AttachmentUploadTemplate(FileUploadFunction paramFileUploadFunction) {
		this.owner = paramFileUploadFunction;
	}

	@Override
	protected final String getUploadDir(MBillContext paramMBillContext) {
		String str = PathUtil
				.createAttFilePath(paramMBillContext.getEnv(),
						WebFormula.getServerConfigPath(this.owner.formula), "AttachMent", "");
		return str;
	}

	@Override
	protected final String getRelativePath(Object... paramArrayOfObject) {
		String str1 = VarUtil.toString(paramArrayOfObject[0]);
		String str2 = VarUtil.toString(paramArrayOfObject[1]);
		String str3 = VarUtil.toString(paramArrayOfObject[2]);
		String str4 = "";
		if (!StringUtil.isBlankOrNull(str2))
			str4 = str4 + str2 + File.separator;
		if (!StringUtil.isBlankOrNull(str3))
			str4 = str4 + str3 + File.separator;
		if (!StringUtil.isBlankOrNull(str1))
			str4 = str4 + str1;
		return str4;
	}
}
