package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.mid.BillMidLib.IMapContext;

/**
 * Mark, load, insert, update and remove bill documents, identified by form key and oid, within the
 * given map context.
 */
public interface BillDocumentHandler {
	/**
	 * 标记单据
	 *
	 * @param formKey 表格标识
	 * @param oid 单据oid
	 */
	void markDocument(IMapContext ctx, String formKey, int oid);

	/**
	 * 读取单据
	 *
	 * @param formKey 表格标识
	 * @param oid 单据oid
	 */
	BillDocument loadDocument(IMapContext ctx, String formKey, int oid);

	/**
	 * 写入单据
	 *
	 * @param doc 单据对象
	 */
	void insertDocument(IMapContext ctx, BillDocument doc);

	/**
	 * 更新单据
	 *
	 * @param doc 单据对象
	 */
	void updateDocument(IMapContext ctx, BillDocument doc);

	/**
	 * 删除单据
	 *
	 * @param doc 单据对象
	 */
	void removeDocument(IMapContext ctx, BillDocument doc);
}
