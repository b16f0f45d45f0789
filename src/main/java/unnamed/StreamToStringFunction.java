/*
 * A UI function that reads the InputStream passed as the first parameter, line by line, and
 * returns the joined text; a null stream yields an empty string.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.ui.email.EMailFormula;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class StreamToStringFunction implements IUIFunctionImpl {
	private StreamToStringFunction(EMailFormula formula) {
		
	}

	public final Object eval(BillViewer billViewer, String text, Object[] params) throws IOException {
		InputStream inputStream;
		if ((inputStream = (InputStream) params[0]) == null) {
			return "";
		} else {
			// InputStreamReader without a charset decodes with the platform default.
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			StringBuffer result = new StringBuffer();

			String str;
			// readLine strips line terminators, so "a\nb" comes back as "ab".
			while ((str = bufferedReader.readLine()) != null) {
				result.append(str);
			}

			return result.toString();
		}
	}

	public StreamToStringFunction(EMailFormula formula, byte accessTag) {
		this(formula);
	}
}
