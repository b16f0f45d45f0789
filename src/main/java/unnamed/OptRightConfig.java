package unnamed;

import com.vellelia.myerp.common.IniReader;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.io.FilePathIngoreCase;

import java.io.IOException;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class OptRightConfig {
	private HashSet noDictNames = new HashSet();
	private HashSet needDictNames = new HashSet();
	private static OptRightConfig instance = null;

	// Names compare case-insensitively because both the stored entries and the query are
	// upper-cased. When the need-dict set is non-empty, only that set is consulted.
	// True means the name is checked without data rights (CDBRights.getRightsFilter returns "").
	public final boolean needsDict(String name) {
		String upperName = name.toUpperCase();
		if (this.needDictNames.size() > 0) {
			if (!this.needDictNames.contains(upperName)) {
				return true;
			}
			return false;
		}

		return this.noDictNames.contains(upperName);
	}

	// The INI file is read only until a call succeeds. Later calls return the same instance whatever
	// basePath they pass.
	public static OptRightConfig loadOptRight(String basePath) throws IOException {
		if (instance == null) {
			OptRightConfig config = new OptRightConfig();
			IniReader reader = new IniReader(FilePathIngoreCase.getPath(basePath + "\\Module\\SCM\\OptRight.ini"));
			// A missing NoDict value leaves its set empty. Empty segments, as in "a;;b", are
			// stored as empty strings.
			String noDictValue = reader.getValue("NoDict", "NoNeedDict");
			String needDictValue = reader.getValue("YesDict", "NeedDict");
			String[] parts;
			int length;
			int i;
			String part;
			if (noDictValue != null) {
				length = (parts = noDictValue.split(";")).length;

				for (i = 0; i < length; ++i) {
					part = parts[i];
					config.noDictNames.add(part.toUpperCase());
				}
			}

			if (!StringUtil.isBlankOrNull(needDictValue)) {
				length = (parts = needDictValue.split(";")).length;

				for (i = 0; i < length; ++i) {
					part = parts[i];
					config.needDictNames.add(part.toUpperCase());
				}
			}

			// an explicit need-dict list overrides the no-dict list
			if (config.needDictNames.size() > 0) {
				config.noDictNames.clear();
			}
			instance = config;
		}

		return instance;
	}
}
