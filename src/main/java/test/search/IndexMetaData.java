package test.search;

import com.vellelia.myerp.soa.AttachmentFlag;

import java.io.Serializable;
import java.util.Map;

/**
 * 索引.
 */
public class IndexMetaData implements Serializable {

	/**
	 * Category.
	 *
	 * @param strCategory1 the str category1
	 */
	public void setCategory(String strCategory1) {
	}

	/**
	 * Model info map.
	 *
	 * @param modelInfo the model info
	 */
	public void setModelInfoMap(Map modelInfo) {
	}

	/**
	 * Flag.
	 *
	 * @param attachmentFlag1 the attachment flag1
	 */
	public void setFlag(AttachmentFlag attachmentFlag1) {
	}

	/**
	 * Msg data.
	 *
	 * @param indexingData the indexing data
	 */
	public void setMsgData(Object[] indexingData) {
	}
}
