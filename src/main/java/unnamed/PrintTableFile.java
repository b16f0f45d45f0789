package unnamed;

import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.printvo.PrintTable;

import java.io.InputStream;

/**
 * A print template file: read straight from its path, or through the resolver.
 */
public final class PrintTableFile {
	private IFileResolver resolver;
	public String filePath = null;
	/** Set to read filePath directly instead of through the resolver. */
	public boolean readDirect = false;

	public PrintTableFile(IFileResolver resolver) {
		this.resolver = resolver;
	}

	/**
	 * Returns the loaded template, or null when it cannot be read.
	 */
	public final PrintTable loadPrintTable() {
		PrintTable table = new PrintTable();
		if (this.readDirect || this.resolver == null) {
			return table.readXML(this.filePath) ? table : null;
		}
		try {
			InputStream in = this.resolver.getInputStream(this.filePath, -1);
			if (in == null) {
				return null;
			}
			try {
				return table.readXML(in) ? table : null;
			} finally {
				in.close();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}
}
