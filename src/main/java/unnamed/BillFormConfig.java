/*
 * Holds one bill form's configuration, filled by readFrom from bytes written as object-stream
 * primitives in a fixed order. Some fields are read only when a preceding boolean flag is true. A
 * zero port and a non-positive pool size get defaults, and parseIntMap rebuilds the page and field
 * lookup maps from their spec strings. A stream that ends early keeps what was read, and equals
 * skips the flag-guarded fields whose flag is false.
 */
package unnamed;

import com.vellelia.myerp.billmeta.SerializeUtil;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang.ObjectUtils;

public final class BillFormConfig {
	/**
	 * Fields without a modifier are directly accessible to classes in this package. Besides this
	 * one, that covers width, height, the four flags, timeout, host, user, both maps and
	 * dirtyFlag.
	 */
	String systemId;

	/**
	 * 表单KEY
	 */
	private String formKey;

	/**
	 * 单据KEY
	 */
	private String billKey;

	/**
	 * 单据标题
	 */
	private String caption;

	/**
	 * 修改时间
	 */
	private Date modifiedDate;

	/**
	 * 来源
	 */
	private String sourceKey;

	/**
	 * 显示分类
	 */
	private String typeKey;

	/**
	 * 宽度
	 */
	int width;

	/**
	 * 高度
	 */
	int height;

	/**
	 * 是否有标题
	 */
	private boolean hasTitle;

	/**
	 * 标题
	 */
	private String title;

	/**
	 * 最大行数
	 */
	private int lineCount;

	/**
	 * 是否有码表数据
	 */
	private boolean hasMaps;

	/**
	 * key码表
	 */
	private HashMapKeyIgnoreCase keyMap;

	/**
	 * value码表
	 */
	private HashMapKeyIgnoreCase valueMap;

	/**
	 * 是否可见
	 */
	boolean visibleFlag;

	/**
	 * 是否可编辑
	 */
	boolean editableFlag;

	/**
	 * 是否必输
	 */
	boolean requiredFlag;

	/**
	 * 是否只读
	 */
	boolean readOnlyFlag;

	/**
	 * 固定显示的文字
	 */
	private String text;

	/**
	 * 超时设置
	 */
	int timeout;

	/**
	 * 服务请求端口,读到0时取38888
	 */
	private int port;

	/**
	 * 请求池的大小,读到小于等于0时取2
	 */
	private int poolSize;

	/**
	 * 服务地址
	 */
	String host;

	/**
	 * 用户
	 */
	String user = "";

	/**
	 * 重建连接次数
	 */
	private int retries = 0;

	/**
	 * 是否可用
	 */
	private boolean enabled = false;

	/**
	 * 页对应关系表，<KEY:大写的页面名,VALUE:页面编号>
	 */
	HashMap pageMap = null;

	/**
	 * 页对应关系字符串表达式
	 */
	private String pageSpec = "";

	/**
	 * 字段对应关系表，<KEY:大写的字段名,VALUE:字段编号>
	 */
	HashMap fieldMap = null;

	/**
	 * 字段对应关系字符串表达式
	 */
	private String fieldSpec = "";

	/**
	 * 脏标志
	 */
	boolean dirtyFlag;

	BillFormConfig() {
	}

	/**
	 * 从指定的字节数组里读取配置信息.
	 * 
	 * @param buf 序列化的配置数据
	 * @return 读取结束后返回true
	 */
	public final boolean readFrom(byte[] buf) {
		// An EOFException from the ObjectInputStream constructor reading its header, as with an
		// empty array, happens outside the inner try, so it is rethrown rather than returning
		// true.
		try {
			ByteArrayInputStream bytes = new ByteArrayInputStream(buf);
			ObjectInputStream in = new ObjectInputStream(bytes);
			try {
				// The order of reads must match the writer exactly, since each read starts where
				// the previous one stopped.
				this.systemId = in.readUTF();
				this.formKey = in.readUTF();
				this.billKey = in.readUTF();
				this.caption = in.readUTF();

				// 读取时间
				this.modifiedDate = SerializeUtil.readJavaUtilDate(in);

				this.sourceKey = in.readUTF();
				this.typeKey = in.readUTF();

				this.width = in.readInt();
				this.height = in.readInt();

				this.hasTitle = in.readBoolean();
				// When hasTitle is false, no bytes are consumed for the title and title keeps its
				// prior value.
				if (this.hasTitle) {
					this.title = in.readUTF();
				}

				this.lineCount = in.readInt();

				this.hasMaps = in.readBoolean();
				// Read only when hasMaps is true, key map first; otherwise both maps keep their
				// prior values.
				if (this.hasMaps) {
					this.keyMap = SerializeUtil.readObjectHashMapIgnoreCaseI(in);
					this.valueMap = SerializeUtil.readObjectHashMapIgnoreCaseI(in);
				}

				this.visibleFlag = in.readBoolean();
				this.editableFlag = in.readBoolean();
				this.requiredFlag = in.readBoolean();
				this.readOnlyFlag = in.readBoolean();
				this.text = in.readUTF();

				this.timeout = in.readInt();
				this.port = in.readInt();
				if (this.port == 0) {
					this.port = 38888;
				}
				this.poolSize = in.readInt();
				if (this.poolSize <= 0) {
					this.poolSize = 2;
				}
				this.host = in.readUTF();
				this.user = in.readUTF();
				this.retries = in.readInt();
				this.dirtyFlag = in.readBoolean();
				this.pageSpec = in.readUTF();
				// A blank spec makes the map null, not empty.
				this.pageMap = BillFormConfig.parseIntMap(this.pageSpec);
				this.fieldSpec = in.readUTF();
				this.fieldMap = BillFormConfig.parseIntMap(this.fieldSpec);
				this.enabled = in.readBoolean();

				// Consumed and discarded.
				in.readInt();
				in.readBoolean();

			} catch (EOFException endOfData) {
				// 数据已读完,保留已读取的部分.
				return true;
			} finally {
				// Also runs on the early return from the EOF case.
				in.close();
			}
		} catch (IOException e) {
			// 方法不声明受检异常,原样抛出IOException
			throw BillFormConfig.<RuntimeException>rethrow(e);
		}
		return true;
	}

	/**
	 * 把a:1;b:2;c:3形式的字符串解析为map,键转为大写,值转为数字
	 */
	private static HashMap parseIntMap(String spec) {
		HashMap map = null;
		if (!StringUtil.isBlankOrNull(spec)) {
			map = new HashMap();
			// Example: "a:1;b:2;" gives two pieces, since String.split drops trailing empty
			// strings, and the map {A=1, B=2}. A repeated name, or names that differ only in case,
			// keeps the last value.
			String[] pieces = spec.split(";");// a:1;b:2;c:3;
			for (String piece : pieces) {
				// a:1
				String[] pair = piece.split(":");
				int pid = VariantConvertor.toInt(pair[1]);
				map.put(pair[0].toUpperCase(), pid);
			}
		}
		return map;
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj == null || !(obj instanceof BillFormConfig)) {
			return false;
		}
		BillFormConfig lo = (BillFormConfig) obj;
		// title and the two maps are compared only when their flag is true. The maps go through
		// ObjectUtils.equals, which treats two nulls as equal. pageMap and fieldMap are covered by
		// comparing pageSpec and fieldSpec, from which readFrom builds them.
		if (this.systemId.equals(lo.systemId) && this.formKey.equals(lo.formKey) && this.billKey.equals(lo.billKey)
				&& this.caption.equals(lo.caption) && this.modifiedDate.equals(lo.modifiedDate)
				&& this.sourceKey.equals(lo.sourceKey) && this.typeKey.equals(lo.typeKey) && this.width == lo.width
				&& this.height == lo.height && this.hasTitle == lo.hasTitle
				&& (!this.hasTitle || this.title.equals(lo.title)) && this.lineCount == lo.lineCount
				&& this.hasMaps == lo.hasMaps && (!this.hasMaps || (ObjectUtils.equals(this.keyMap, lo.keyMap)
						&& ObjectUtils.equals(this.valueMap, lo.valueMap)))
				&& this.visibleFlag == lo.visibleFlag && this.editableFlag == lo.editableFlag
				&& this.requiredFlag == lo.requiredFlag && this.readOnlyFlag == lo.readOnlyFlag
				&& this.text.equals(lo.text) && this.timeout == lo.timeout && this.port == lo.port
				&& this.poolSize == lo.poolSize && this.host.equals(lo.host) && this.user.equals(lo.user)
				&& this.retries == lo.retries && this.dirtyFlag == lo.dirtyFlag && this.pageSpec.equals(lo.pageSpec)
				&& this.fieldSpec.equals(lo.fieldSpec) && this.enabled == lo.enabled) {
			return true;
		}
		return false;
	}

	/**
	 * The caller fixes T as RuntimeException, so no throws clause is needed, while the erased cast
	 * lets the original checked exception through unchanged. The return type lets callers write
	 * throw rethrow(e).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
