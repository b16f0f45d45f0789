/*
 * Holds a form's configuration and fills it from a byte array written as a fixed sequence of
 * object-stream primitives. readFrom must read the values in exactly the stored order: two flags
 * decide whether the header text and the case-insensitive field and grid maps follow, and the
 * column and row index specs are parsed into upper-cased key-to-int maps as they are read. equals
 * compares every stored value, using the raw spec strings rather than the parsed maps. Several
 * fields are package-visible for use by other classes in the package.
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

import lombok.SneakyThrows;

import org.apache.commons.lang.ObjectUtils;

/** 窗体配置信息。 */
public final class FormSettings {

	/** 窗体号。 */
	String formKey;
	/** 类型名。  */
	private String typeName;
	/** 类别。 */
	private String category;
	/** 描述。 */
	private String description;
	/** 修改日期。 */
	private Date modifiedDate;
	/** 所有者。 */
	private String owner;
	/** 版本。 */
	private String version;
	/** 宽度。 */
	int width;
	/** 高度。 */
	int height;
	/** 是否具有表头。 */
	private boolean hasHeader;
	/** 表头文本。 */
	private String headerText;
	/** 表头大小。 */
	private int headerSize;
	/** 是否有忽略大小写的映射。 */
	private boolean hasIgnoreCaseMaps;
	/** 域映射。 */
	private HashMapKeyIgnoreCase fieldMap;
	/** 表格映射。 */
	private HashMapKeyIgnoreCase gridMap;
	/** 是否显示边框。 */
	boolean showBorder;
	/** 是否显示标题。 */
	boolean showTitle;
	/** 是否只读。 */
	boolean readOnly;
	/** 是否自动调整大小。 */
	boolean autoSize;
	/** 是否可合并。 */
	boolean collapsible;
	/** 服务器地址信息。 */
	private String serverAddress;
	/** 超时设定。 */
	int timeout;
	/** 端口。 */
	private int port;
	/** 池子数目。 */
	private int poolSize;
	/** 主机。 */
	String host;
	/** 字符集。 */
	String charset = "";
	/** 重试次数。 */
	private int retryCount = 0;
	private boolean compressed = false;

	/**
	 * Parsed from colIndexSpec with upper-cased keys; null when the spec is blank.
	 */
	HashMap colIndexMap = null;

	private String colIndexSpec = "";

	/**
	 * Parsed from rowIndexSpec the same way; null when the spec is blank.
	 */
	HashMap rowIndexMap = null;

	private String rowIndexSpec = "";

	/** 构造函数。 */
	FormSettings() {
	}

	/**
	 * 从字节数组中读取。
	 * @param data
	 *           字节数组
	 * @return boolean
	 */
	@SneakyThrows
	public final boolean readFrom(byte[] data) {
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		ObjectInputStream ois = null;
		try {
			// The stream header is read here, so data not written by an ObjectOutputStream fails
			// at once with an IOException.
			ois = new ObjectInputStream(bis);
			try {
				// Each string is read with readUTF, so it must have been written with writeUTF (a
				// two-byte length, then modified UTF-8).
				this.formKey = ois.readUTF();
				this.typeName = ois.readUTF();
				this.category = ois.readUTF();
				this.description = ois.readUTF();
				this.modifiedDate = SerializeUtil.readJavaUtilDate(ois);
				this.owner = ois.readUTF();
				this.version = ois.readUTF();
				this.width = ois.readInt();
				this.height = ois.readInt();
				this.hasHeader = ois.readBoolean();
				// The header text is in the stream only when the flag is true; otherwise the field
				// keeps its previous value.
				if (this.hasHeader) {
					this.headerText = ois.readUTF();
				}
				this.headerSize = ois.readInt();
				this.hasIgnoreCaseMaps = ois.readBoolean();
				// Both maps are present only when the flag is set, field map first.
				if (this.hasIgnoreCaseMaps) {
					this.fieldMap = SerializeUtil.readObjectHashMapIgnoreCaseI(ois);
					this.gridMap = SerializeUtil.readObjectHashMapIgnoreCaseI(ois);
				}
				this.showBorder = ois.readBoolean();
				this.showTitle = ois.readBoolean();
				this.readOnly = ois.readBoolean();
				this.autoSize = ois.readBoolean();
				this.serverAddress = ois.readUTF();
				this.timeout = ois.readInt();
				this.port = ois.readInt();
				// A stored port of 0 becomes the default 38888.
				if (this.port == 0) {
					this.port = 38888;
				}
				this.poolSize = ois.readInt();
				// Zero or negative pool sizes become 2, e.g. -1 is read as 2.
				if (this.poolSize <= 0) {
					this.poolSize = 2;
				}
				this.host = ois.readUTF();
				this.charset = ois.readUTF();
				this.retryCount = ois.readInt();
				this.collapsible = ois.readBoolean();
				this.colIndexSpec = ois.readUTF();
				// Each spec is parsed right after it is read, so the map always matches the spec
				// from the same stream.
				this.colIndexMap = parseIndexMap(this.colIndexSpec);
				this.rowIndexSpec = ois.readUTF();
				this.rowIndexMap = parseIndexMap(this.rowIndexSpec);
				this.compressed = ois.readBoolean();
				// 读取并丢弃末尾的保留数据
				ois.readInt();
				ois.readBoolean();
			} catch (EOFException eof) {
				// Data that ends early still returns true; values after the cut keep their earlier
				// contents, e.g. charset and the specs stay "", retryCount 0 and compressed false
				// on a fresh object.
				return true;
			} finally {
				// Runs on every path, including the early return.
				ois.close();
			}
			return true;
		} catch (IOException ioe) {
			// Other I/O errors are rethrown; @SneakyThrows lets them pass without a throws clause.
			throw ioe;
		}
	}

	/**
	 * @param indexSpec
	 *   格式如 key1:1;key2:2
	 * @return map
	 */
	private static HashMap parseIndexMap(String indexSpec) {
		// A blank spec gives null, not an empty map.
		HashMap map = null;
		if (!StringUtil.isBlankOrNull(indexSpec)) {
			map = new HashMap();
			String[] idxVarsS = indexSpec.split(";");
			for (String varSpec : idxVarsS) {
				// Each entry must contain a colon, since element 1 is read; e.g. "a:1;B:2" gives
				// {A=1, B=2}.
				String[] varSpecArray = varSpec.split(":");
				// Keys are upper-cased, so lookups must use upper case too.
				map.put(varSpecArray[0].toUpperCase(), VariantConvertor.toInt(varSpecArray[1]));
			}
		}
		return map;
	}

	/**
     * 比较两个FormSettings的相等性
     * @param other
     *    FormSettings
     * @return boolean
     */
    public final boolean equals(Object other) {
        // Any object that is not a FormSettings is unequal.
        if ((other == null) || (!(other instanceof FormSettings))) {
            return false;
        }
        FormSettings formSettings = (FormSettings)other;
        // The header text and the two maps count only when their flags are set, matching what
        // readFrom reads; ObjectUtils.equals treats two null maps as equal.
        if (!this.formKey.equals(formSettings.formKey)
            || !this.typeName.equals(formSettings.typeName)
            || !this.category.equals(formSettings.category)
            || !this.description.equals(formSettings.description)
            || !this.modifiedDate.equals(formSettings.modifiedDate)
            || !this.owner.equals(formSettings.owner)
            || !this.version.equals(formSettings.version)
            || (this.width != formSettings.width)
            || (this.height != formSettings.height)
            || (this.hasHeader != formSettings.hasHeader)
            || (this.hasHeader && !this.headerText.equals(formSettings.headerText))
            || (this.headerSize != formSettings.headerSize)
            || (this.hasIgnoreCaseMaps != formSettings.hasIgnoreCaseMaps)
            || (this.hasIgnoreCaseMaps && (!ObjectUtils.equals(this.fieldMap, formSettings.fieldMap)
                                || !ObjectUtils.equals(this.gridMap, formSettings.gridMap)))
            || (this.showBorder != formSettings.showBorder)
            || (this.showTitle != formSettings.showTitle)
            || (this.readOnly != formSettings.readOnly)
            || (this.autoSize != formSettings.autoSize)
            || !this.serverAddress.equals(formSettings.serverAddress)
            || (this.timeout != formSettings.timeout)
            || (this.port != formSettings.port)
            || (this.poolSize != formSettings.poolSize)
            || !this.host.equals(formSettings.host)
            || !this.charset.equals(formSettings.charset)
            || (this.retryCount != formSettings.retryCount)
            || (this.collapsible != formSettings.collapsible)
            || !this.colIndexSpec.equals(formSettings.colIndexSpec)
            || !this.rowIndexSpec.equals(formSettings.rowIndexSpec)
            || (this.compressed != formSettings.compressed)) { return false; }
        return true;
    }
}
