package unnamed;

import java.io.File;
import java.io.FilenameFilter;

public final class ExtensionFileFilter implements FilenameFilter {
	private String[] extensions;
	private String filterDescription;

	public ExtensionFileFilter(String[] strArray, String str2) {
		this.extensions = strArray;
		this.filterDescription = str2;
	}

	@Override
	public final boolean accept(File dir, String name) {
		// Matching is a case-sensitive suffix check on the name, so ".txt" rejects "A.TXT". With
		// no extensions every name is accepted.
		if (this.extensions.length > 0) {
			boolean flag = false;
			String[] extensions = this.extensions;
			int length2 = extensions.length;
			for (int i = 0; i < length2; i++) {
				String str2 = extensions[i];
				if (name.endsWith(str2)) {
					flag = true;
					break;
				}
			}
			if (flag) {
				return true;
			}
			return false;
		} else if ("All(*.*)|*.*".equalsIgnoreCase(this.filterDescription)) {
			return true;
		} else {
			return true;
		}
	}
}
