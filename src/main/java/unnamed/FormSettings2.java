/*
 * Holds form, print and server settings restored from a byte array. The array is read as an
 * ObjectInputStream sequence of primitives in a fixed order. readFrom fills the fields in that
 * order, supplies defaults for port and retry count, and parses two "key:value;..." strings into
 * maps with upper-case keys. A stream that ends early leaves the unread fields as they were and
 * still reports success. equals compares fields by value, using the texts rather than the parsed
 * maps, and compares title and the field maps only when their flags are set.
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

/**
* 表单配置。
*
*/
public final class FormSettings2 {
	
	/**
	* 数据源名。
	*/
	String dataSourceName;
	
	/**
	* 表单设定名。
	*/
	private String formKey;
	
	/**
	* 表单名。
	*/
	private String formName;
	
	/**
	* 表单标题。
	*/
	private String formCaption;
	
	/**
	* 最后修改时间。
	*/
	private Date lastModified;
	
	/**
	* 作者。
	*/
	private String authorName;
	
	/**
	* 备注。
	*/
	private String remarks;
	
	/**
	* 页面宽度。
	*/
	int pageWidth;
	
	/**
	* 页面高度。
	*/
	int pageHeight;
	
	/**
	* 是否有标题。
	*/
	private boolean hasTitle;
	
	/**
	* 标题文字。
	*/
	private String title;
	
	/**
	* 列数。
	*/	
	private int columnCount;
	
	/**
	* 是否包含字段映射。
	*/
	private boolean hasFieldMap;
	
	/**
	* 字段映射。
	*/	
	private HashMapKeyIgnoreCase fieldMap;
	
	/**
	* 字段别名映射。
	*/	
	private HashMapKeyIgnoreCase fieldAliasMap;
	
	/**
	* 是否打印页首。
	*/
	boolean printHeader;
	
	/**
	* 是否打印页尾。
	*/
	boolean printFooter;
	
	/**
	* 是否打横。
	*/
	boolean landscape;
	
	/**
	* 是否显示网格。
	*/
	boolean showGrid;
	
	/**
	 * Read right after timeout.
	 */
	boolean encrypted;
	
	/**
	* 打印机名。
	*/
	private String printerName;
	
	/**
	* 打印份数。
	*/
	int copies;
	
	/**
	* 服务端口，读到 0 时取默认值。
	*/
	private int port;
	
	/**
	* 重试次数，读到非正数时取默认值。
	*/
	private int retryCount;
	
	/**
	* 服务器地址。
	*/
	String serverAddress;
	
	/**
	* 用户名。
	*/
	String userName;
	
	/**
	* 超时时间。
	*/
	private int timeout;
	
	/**
	* 是否使用压缩传送。
	*/
	private boolean compressed;
	
	/**
	 * Parsed from relationsText by parseMap; it is null when that text is blank.
	 */
	HashMap parsedRelations;	
	private String relationsText;

	/**
	 * Parsed from mappingsText by parseMap; it is null when that text is blank.
	 */
	HashMap parsedMappings;	
	private String mappingsText;
	
	/**
	 * These are the only fields given start values, and a read cut short by EOF keeps them.
	 */
	FormSettings2() {
		this.userName = "";
		this.timeout = 0;
		this.compressed = false;
		this.parsedRelations = null;
		this.relationsText = "";
		this.parsedMappings = null;
		this.mappingsText = "";
	}
	
	/**
	 * Splits on ';' and then on ':', upper-cases the key and converts the value to int, so
	 * "a:1;B:2" gives {A=1, B=2}. Every pair must contain a colon. Blank or null input returns
	 * null, not an empty map.
	 */
	private static HashMap parseMap(String line) {
		HashMap map = null;
		
		if (!StringUtil.isBlankOrNull(line)) {
			map = new HashMap();
			String[] pairs = line.split(";");
			
			for (String pair : pairs) {
				String[] kv = pair.split(":");
				map.put(kv[0].toUpperCase(), VariantConvertor.toInt(kv[1]));
			}
		}
		
		return map;
	}
	
	/** 
	* 从字节数组中恢复设置。
	*
	* @param bytes 存档字节数组。
	* 
	* @return 成功读取返回真。
	*/
	public final boolean readFrom(byte[] bytes) {
		try {
			ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
			// The constructor reads the stream header, so the bytes must begin with one.
			ObjectInputStream in = new ObjectInputStream(byteStream);
			
			try {
				dataSourceName = in.readUTF();
				
				formKey = in.readUTF();
				formName = in.readUTF();
				formCaption = in.readUTF();
				lastModified = SerializeUtil.readJavaUtilDate(in);
				authorName = in.readUTF();
				remarks = in.readUTF();		
				
				pageWidth = in.readInt();
				pageHeight = in.readInt();
				
				hasTitle = in.readBoolean();
				// The title is read only when the flag is set; otherwise it keeps its previous
				// value.
				if (hasTitle) {
					title = in.readUTF();
				}
				
				columnCount = in.readInt();
				
				hasFieldMap = in.readBoolean();
				if (hasFieldMap) {
					// Both maps are read only when hasFieldMap is set, and they come in this
					// order.
					fieldMap = SerializeUtil.readObjectHashMapIgnoreCaseI(in);
					fieldAliasMap = SerializeUtil.readObjectHashMapIgnoreCaseI(in);
				}
				
				printHeader = in.readBoolean();
				printFooter = in.readBoolean();
				landscape = in.readBoolean();
				showGrid = in.readBoolean();
				
				printerName = in.readUTF();
				copies = in.readInt();
				
				port = in.readInt();
				// A stored 0 becomes 38888; any other value is kept.
				if (port == 0) {
					port = 38888;
				}
				
				retryCount = in.readInt();
				// A stored 0 or -1 becomes 2.
				if (retryCount <= 0) {
					retryCount = 2;
				}
				
				serverAddress = in.readUTF();
				userName =in.readUTF();
				timeout = in.readInt();
				
				encrypted = in.readBoolean();
				
				relationsText = in.readUTF();
				// Each text is parsed as soon as it is read, so the parsed map matches the text.
				parsedRelations = parseMap(relationsText);
				
				mappingsText = in.readUTF();
				parsedMappings = parseMap(mappingsText);
				
				compressed = in.readBoolean();			
				// 以下两项读取后不使用
				in.readInt();
				in.readBoolean();
			} catch(EOFException ignored) {
				return true;
			} finally {
				// The stream is closed on every path, including the early return on EOF.
				in.close();
			}
			
			return true;
		} catch(IOException e) {
			// sneakyThrow passes the IOException on unchecked, so readFrom declares no checked
			// exception and never returns false.
			throw sneakyThrow(e);
		}
	}
	
	/** 
 	* 判断和另一对象是否相等。
 	* 
 	* @param other 另一对象。
 	*
	* @return 相等返回真。
	*/		
	@Override
	public final boolean equals(Object other) {
		if (other == null || !(other instanceof FormSettings2)) {
			return false;
		}
		
		final FormSettings2 o = (FormSettings2)other;
		
		// The strings are called on this object's values, so they must be non-null here;
		// ObjectUtils.equals lets either field map be null.
		if (dataSourceName.equals(o.dataSourceName)
			&& formKey.equals(o.formKey)
			&& formName.equals(o.formName)
			&& formCaption.equals(o.formCaption)
			&& lastModified.equals(o.lastModified)
			&& authorName.equals(o.authorName)
			&& remarks.equals(o.remarks)
			&& pageWidth == o.pageWidth
			&& pageHeight == o.pageHeight
			&& hasTitle == o.hasTitle
			&& (!hasTitle || title.equals(o.title))
			&& columnCount == o.columnCount
			&& hasFieldMap == o.hasFieldMap
			&& (!hasFieldMap || (ObjectUtils.equals(fieldMap, o.fieldMap) && ObjectUtils.equals(fieldAliasMap, o.fieldAliasMap)))
			&& printHeader == o.printHeader
			&& printFooter == o.printFooter
			&& landscape == o.landscape
			&& showGrid == o.showGrid
			&& printerName.equals(o.printerName)
			&& copies == o.copies
			&& port == o.port
			&& retryCount == o.retryCount
			&& serverAddress.equals(o.serverAddress)
			&& userName.equals(o.userName)
			&& timeout == o.timeout
			&& encrypted == o.encrypted
			&& relationsText.equals(o.relationsText)
			&& mappingsText.equals(o.mappingsText)
			&& compressed == o.compressed
		)
		{
			return true;
		} else {
			return false;
		}
	}
	
	/**
	* 不声明受检异常而直接抛出。
	*/
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased, so the original checked exception is thrown unchanged; the return
		// type lets callers write "throw sneakyThrow(e)".
		throw (T) thrown;
	}
}
