/*
 * UI function that returns the whole contents of the file named by its first argument as a byte
 * array, and deletes the file when its second argument is Boolean.TRUE.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.ui.web.WebFormula;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ReadFileFunction implements IUIFunctionImpl {

	public ReadFileFunction(WebFormula _formula) {

		super();

	}

	public final Object eval(BillViewer _doc, String tag, Object[] args) throws IOException {

		// String concatenation turns a null argument into the name "null".
		String fileName = args[0] + "";
		byte[] bytes = null;
		InputStream is = null;
		try {

			is = new FileInputStream(fileName);
			bytes = ByteUtil.getBytes(is);

		} finally {
			if (is != null) {
				is.close();
			}
			// Runs in finally, so the delete also happens when reading fails; the identity check
			// accepts only the Boolean.TRUE instance.
			if (args.length > 1 && args[1] == Boolean.TRUE) {

				File f = new File(fileName);

				f.delete();
			}
		}
		return bytes;
	}

}
