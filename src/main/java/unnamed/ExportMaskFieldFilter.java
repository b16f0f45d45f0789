/*
 * Decides whether a field is exported by matching its export mask, with the value 1 forced in or
 * out on each call, against the mask fixed at construction.
 */
package unnamed;

import com.vellelia.myerp.billform.FieldFilterFactory;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billui.common.EnumFieldExportMask;
import com.vellelia.myerp.billui.common.IExportFieldFilter;

public final class ExportMaskFieldFilter implements IExportFieldFilter {
	
	private EnumFieldExportMask exportMask = null;
	
	public ExportMaskFieldFilter(FieldFilterFactory factory, final EnumFieldExportMask mask) {
		super();
		this.exportMask = mask;
	}

	@Override
	public final boolean isExportedField(BillMetaField field, boolean withFirstBit) {
		final EnumFieldExportMask tmp = EnumFieldExportMask.parseField(field);
		final EnumFieldExportMask tmp2;
        // The 1 is added or removed only after contains(1) is checked, so a field mask of 6
        // becomes 7 when withFirstBit is true, and 7 becomes 6 when it is false.
        if (withFirstBit) {
           tmp2 = tmp.contains(1)?tmp:
              new EnumFieldExportMask(tmp.get() + 1);
        } else {
           tmp2 = tmp.contains(1)?new EnumFieldExportMask(tmp.get() - 1):tmp;
        }

        return tmp2.contains(this.exportMask.get());
	}

	@Override
	public final boolean isNovisibleExported() {
		return this.exportMask.contains(1) ? false : true;
	}

}
