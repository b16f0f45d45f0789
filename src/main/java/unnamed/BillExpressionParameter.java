/*
 * Supplies an expression editor with the context of one bill: its metadata tables, the field
 * collection in scope, a resource resolver, and the keys of the meta class, object and property
 * being edited. The constructor stores every value. The getters hand them back unchanged, except
 * that a table's fields are found through the bill's table collection and the resolver.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.uicontroldesign.expressioninput.IExpressionParameter;

final class BillExpressionParameter implements IExpressionParameter {

	private BillMetaData billMetaData = null;

	private BillMetaFieldCollection currentFieldCollection = null;

	private IMetaResourceResolver metaResourceResolver = null;

	private String currentBillKey = "";

	private String metaClass;

	private String objectKey;

	private String propertyKey;

	public BillExpressionParameter(
			final BillMetaData billMetaData, final String currentBillKey,
			final BillMetaFieldCollection currentFieldCollection,
			final IMetaResourceResolver metaResourceResolver,
			final String metaClass, final String objectKey, final String propertyKey) {
		this.billMetaData = billMetaData;
		this.currentFieldCollection = currentFieldCollection;
		this.metaResourceResolver = metaResourceResolver;
		this.currentBillKey = currentBillKey;
		this.metaClass = metaClass;
		this.objectKey = objectKey;
		this.propertyKey = propertyKey;
	}

	/**
	 * Looks the key up in the bill's table collection and returns the fields of that table's
	 * linked table, resolved through the resolver. An unknown key yields null rather than an
	 * exception.
	 */
	public final BillMetaFieldCollection getBillFieldCollection(
			String s) {
		BillMetaFieldCollection billMetaFieldCollection = null;
		final BillMetaTable item = this.billMetaData.MetaTables.Item(s);
		if (item != null) {
			final BillMetaLinkedTable linkedTable = item
					.getLinkedTableEx(this.metaResourceResolver);
			billMetaFieldCollection = linkedTable.MetaFields;
		}
		return billMetaFieldCollection;
	}

	public final BillMetaFieldCollection getCurrentBillFieldCollection() {
		return this.currentFieldCollection;
	}

	public final String getCurrentBillKey() {
		return this.currentBillKey;
	}

	/**
	 * Ignores its argument and always returns the empty string.
	 */
	public final String getExpFormulaContent(final String s) {
		String string = "";
		return string;
	}

	/**
	 * The resolver is returned as an IFileResolver, so the same object serves as the file
	 * resolver; this compiles only because IMetaResourceResolver is a subtype of IFileResolver.
	 */
	public final IFileResolver getFileResolver() {
		return this.metaResourceResolver;
	}

	public final BillMetaTableCollection getTableCollection() {
		return this.billMetaData.MetaTables;
	}

	public final String getMetaClass() {
		return this.metaClass;
	}

	public final String getObjectKey() {
		return this.objectKey;
	}

	public final String getpropertyKey() {
		return this.propertyKey;
	}
}
