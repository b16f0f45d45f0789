/*
 * Filename filter that accepts names ending in any configured extension, and accepts every name
 * when the extension array is empty.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

public final class ExtensionFileFilter implements FilenameFilter {
	private String[] extensions;
	private String filterDescription;

	public ExtensionFileFilter(String[] extensions, String description) {
		this.extensions = extensions;
		this.filterDescription = description;
	}

	@Override
	public final boolean accept(File dir, String name) {
		// Matching is a case-sensitive suffix test; with an empty array both remaining branches
		// return true, so the description does not change the result.
		if (this.extensions.length > 0) {
			boolean matched = false;
			int length = this.extensions.length;
			for (int i = 0; i < length; i++) {
				String extension = this.extensions[i];
				if (name.endsWith(extension)) {
					matched = true;
					break;
				}
			}
			if (matched) {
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
