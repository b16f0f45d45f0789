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
	 * @param category the category
	 */
	public void setCategory(String category) {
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
	 * @param flag the attachment flag
	 */
	public void setFlag(AttachmentFlag flag) {
	}

	/**
	 * Msg data.
	 *
	 * @param indexingData the indexing data
	 */
	public void setMsgData(Object[] indexingData) {
	}
}
