package unnamed;

import com.vellelia.myerp.billform.FieldFilterFactory;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billui.common.IExportFieldFilter;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;

/**
 * Exports exactly the fields named in a ";"-separated key list, such as "Code;Name", matched
 * ignoring case. Listed fields are exported whether visible or not.
 */
public final class ExportFieldFilter implements IExportFieldFilter {

	private final HashMapKeyIgnoreCase keys = new HashMapKeyIgnoreCase();

	public ExportFieldFilter(FieldFilterFactory factory, String fieldKeys) {
		if (fieldKeys != null) {
			String[] parts = fieldKeys.split(";");
			for (int i = 0; i < parts.length; ++i) {
				String key = parts[i].trim();
				if (key.length() > 0) {
					this.keys.put(key, null);
				}
			}
		}
	}

	@Override
	public final boolean isExportedField(BillMetaField field, boolean isVisible) {
		return field != null && field.Key != null && this.keys.containsKey(field.Key);
	}

	@Override
	public final boolean isNovisibleExported() {
		return true;
	}
}
