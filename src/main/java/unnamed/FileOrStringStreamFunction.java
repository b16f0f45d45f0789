/*
 * UI formula function that turns its first argument into an input stream: a file stream when the
 * text names an existing file, otherwise a stream over the text's own bytes.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.ui.email.EMailFormula;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public final class FileOrStringStreamFunction implements IUIFunctionImpl {
	private FileOrStringStreamFunction(EMailFormula eMailFormula) {
	}

	@Override
	public final Object eval(BillViewer billViewer, String funcName, Object[] args) throws FileNotFoundException {
		InputStream stream;
		String text = args[0].toString();
		File file = new File(text);
		if (file.exists()) {
			stream = new FileInputStream(file);
		} else {
			// Uses the platform default charset; the caller receives an open stream and is
			// responsible for closing it.
			stream = new ByteArrayInputStream(text.getBytes());
		}
		return stream;
	}

	public FileOrStringStreamFunction(EMailFormula eMailFormula, byte b) {
		this(eMailFormula);
	}
}
