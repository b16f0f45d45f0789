/*
 * Maps the numeric ids returned by EBillProperty.get() onto fields of BillMetaLinkedTable, for
 * reading in getProperty and writing in setProperty. Boolean and integer fields are read back as
 * strings through VariantConvertor, and incoming values are converted back to the field type. An
 * id without a case reads as null and is ignored on write. Id 0 (Key) appears only in the getter,
 * so it can be read here but not set.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.uicontroldesign.bill.prop.EBillProperty;

import java.awt.Dimension;

public final class BillTablePropertyAccessor {

	public static Object getProperty(BillMetaLinkedTable linkedTable, EBillProperty property) {
		// popSize is read once up front. Cases 16 and 17 return null when no size has been set.
		Object tmp = null;
		Dimension dim = linkedTable.popSize;

		// 属性编号取自 EBillProperty.get()
		switch (property.get()) {
		case 0:
			tmp = linkedTable.Key;
			break;

		case 1:
			tmp = linkedTable.Caption;
			break;

		case 2:
			tmp = linkedTable.CaptionFormula;
			break;

		case 3:
			tmp = linkedTable.DictShowCaption;
			break;

		case 4:
			// A null CheckRules reads as an empty string rather than null. Otherwise BillHelper
			// joins the list into one string.
			tmp = (linkedTable.CheckRules == null) ? "" : BillHelper.GetStringArrayStr(linkedTable.getCheckRules());
			break;

		case 5:
			tmp = linkedTable.EntryUIOptKey;
			break;

		case 6:
			tmp = linkedTable.CloseUIOptKey;
			break;

		case 7:
			tmp = linkedTable.SaveUIOptKey;
			break;

		case 8:
			tmp = linkedTable.DictBlurFields;
			break;

		case 9:
			tmp = linkedTable.getDBRightsFilter();
			break;

		case 10:
			tmp = VariantConvertor.toString(linkedTable.WithoutFilter);
			break;

		case 11:
			tmp = linkedTable.DicGroupFilter;
			break;

		case 12:
			tmp = VariantConvertor.toString(linkedTable.DicCacheAll);
			break;

		case 13:
			tmp = VariantConvertor.toString(linkedTable.DicChainDataItem);
			break;

		case 14:
			tmp = VariantConvertor.toString(linkedTable.SingleNodeRight);
			break;

		case 15:
			tmp = VariantConvertor.toString(linkedTable.bTotal);
			break;

		case 16:
			if (dim != null) {
				tmp = VariantConvertor.toString(dim.height);
			}
			break;

		case 17:
			if (dim != null) {
				tmp = VariantConvertor.toString(dim.width);
			}
			break;

		case 18:
			tmp = linkedTable.getDSN();
			break;

		case 19:
			tmp = VariantConvertor.toString(linkedTable.InsCount);
			break;

		case 109:
			tmp = linkedTable.Notes;
			break;

		case 110:
			// EnableTabOrder, SceneWidth and SceneHeight are returned without string conversion,
			// unlike the other boolean and integer fields. The setter still converts incoming
			// values with toBool or toInt.
			tmp = linkedTable.EnableTabOrder;
			break;

		case 131:
			tmp = linkedTable.DictAutoMatchKeys;
			break;

		case 132:
			tmp = linkedTable.PostDataShowAction;
			break;

		case 133:
			tmp = linkedTable.SceneWidth;
			break;

		case 134:
			tmp = linkedTable.SceneHeight;
			break;

		}
		return tmp;
	}

	public static void setProperty(BillMetaLinkedTable linkedTable, EBillProperty property, Object value) {
		Dimension dim = linkedTable.popSize;
		switch (property.get()) {
		case 1:
			linkedTable.Caption = VariantConvertor.toString(value);
			break;

		case 2:
			linkedTable.CaptionFormula = VariantConvertor.toString(value);
			break;

		case 3:
			linkedTable.DictShowCaption = VariantConvertor.toString(value);
			break;

		case 4:
			// Parses the string form back into a list with BillHelper, the reverse of the getter's
			// case 4.
			linkedTable.CheckRules = BillHelper.GetStringArrayListFromStr(VariantConvertor.toString(value));
			break;

		case 5:
			linkedTable.EntryUIOptKey = VariantConvertor.toString(value);
			break;

		case 6:
			linkedTable.CloseUIOptKey = VariantConvertor.toString(value);
			break;

		case 7:
			linkedTable.SaveUIOptKey = VariantConvertor.toString(value);
			break;

		case 8:
			linkedTable.DictBlurFields = VariantConvertor.toString(value);
			break;

		case 9:
			linkedTable.setDBRightsFilter(VariantConvertor.toString(value));
			break;

		case 10:
			linkedTable.WithoutFilter = VariantConvertor.toBool(value);
			break;

		case 11:
			linkedTable.DicGroupFilter = VariantConvertor.toString(value);
			break;

		case 12:
			linkedTable.DicCacheAll = VariantConvertor.toBool(value);
			break;

		case 13:
			linkedTable.DicChainDataItem = VariantConvertor.toBool(value);
			break;

		case 14:
			linkedTable.SingleNodeRight = VariantConvertor.toBool(value);
			break;

		case 15:
			linkedTable.bTotal = VariantConvertor.toBool(value);
			break;

		case 16:
			// popSize is created only for a positive value. Height 0 on a table without a size
			// stores nothing and leaves popSize null. Height 120 creates a 0x0 Dimension and sets
			// its height to 120, and the width stays 0 until case 17 sets it. Once a size exists,
			// any value, including 0, is written.
			if (dim == null && VariantConvertor.toInt(value) > 0) {
				linkedTable.popSize = new Dimension();
				dim = linkedTable.popSize;
			}

			if (dim != null) {
				dim.height = VariantConvertor.toInt(value);
			}
			break;

		case 17:
			if (dim == null && VariantConvertor.toInt(value) > 0) {
				linkedTable.popSize = new Dimension();
				dim = linkedTable.popSize;
			}

			if (dim != null) {
				dim.width = VariantConvertor.toInt(value);
			}
			break;

		case 18:
			linkedTable.setDSN(VariantConvertor.toString(value));
			break;

		case 19:
			linkedTable.InsCount = VariantConvertor.toInt(value);
			break;

		case 109:
			linkedTable.Notes = VariantConvertor.toString(value);
			break;

		case 110:
			linkedTable.EnableTabOrder = VariantConvertor.toBool(value);
			break;

		case 131:
			linkedTable.DictAutoMatchKeys = VariantConvertor.toString(value);
			break;

		case 132:
			linkedTable.PostDataShowAction = VariantConvertor.toString(value);
			break;

		case 133:
			linkedTable.SceneWidth = VariantConvertor.toInt(value);
			break;

		case 134:
			linkedTable.SceneHeight = VariantConvertor.toInt(value);
			break;
		}
	}

}
