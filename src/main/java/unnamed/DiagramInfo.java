/*
 * Holds the settings of a workflow diagram and fills them from a byte array. deserialize reads, in
 * one fixed order from an ObjectInputStream: common data, an optional key, limit maps, panel
 * flags, cooperation settings, print and access settings, and an enabled flag. parseMap turns the
 * access and limit texts into maps. equals compares every field read, skipping the key and the
 * limit maps when their presence flags are false.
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

public final class DiagramInfo {
	
	String name;

	/** 流程定义示意图所属类别 */
	private String category;

	/** 流程定义示意图的作者 */
	private String author;

	/** 流程定义图版本 */
	private String version;

	/** 流程定义图创建时间 */
	private Date createTime;

	/** 流程定义图描述 */
	private String description;

	/** 流程定义图创建人 */
	private String creator;

	/** 流程定义图绘图面板的宽度 */
	int width;

	/** 流程定义图绘图面板的高度 */
	int height;

	/** 流程是否指定了特定的实例键? */
	private boolean hasKey;

	/** 流程实例键是? */
	private String key;

	// --------------------------------------------------
	// 以下属性影响流程上限制的属性
	// --------------------------------------------------
	/** 流程允许使用的最大数据行数 */
	private int maxRows;

	/** 是否包含从关键字到包容集合的映射? */
	private boolean hasLimits;

	/** 从关键字到包容集合的映射 */
	private HashMapKeyIgnoreCase keyMap, valueMap;

	// --------------------------------------------------
	// 以下属性影响流程浏览绘图面板的属性
	// --------------------------------------------------
	/** 流程浏览绘图面版是否可见? */
	boolean visible;

	/** 流程浏览绘图面版是否锁定? */
	boolean locked;

	/** 流程浏览绘图面版是否只读? */
	boolean readOnly;

	/** 流程浏览绘图面板是否隐藏工具栏? */
	boolean hidden;

	/** 是否允许打印 */
	boolean printable;

	private String host;
	int timeout;

	/** 多用户合作的默认端口 */
	private int port;
	
	private int maxConnections;
	
	String server;
	
	String user = "";
	
	private int sessionTimeout = 0; // 会话超时
	
	private boolean enabled = false;
	
	HashMap accessMap = null;
	
	private String accessText = "";
	
	HashMap limitMap = null;
	
	private String limitText = "";
	
	DiagramInfo(){}
	
	public final boolean deserialize(byte[] buf) {
		
		try {

			ByteArrayInputStream bais = new ByteArrayInputStream(buf);
			ObjectInputStream ois = new ObjectInputStream(bais);

			// 首先根据需要读取相关的属性
			try {

				// common
				this.name = ois.readUTF();

				this.category = ois.readUTF();
				this.author = ois.readUTF();
				this.version = ois.readUTF();
				this.createTime = SerializeUtil.readJavaUtilDate(ois);
				this.description = ois.readUTF();
				this.creator = ois.readUTF();

				this.width = ois.readInt();
				this.height = ois.readInt();

				// hasKey and hasLimits mark optional parts of the stream. When a flag is false,
				// nothing is read for the key or the maps, and those fields keep their previous
				// values.
				this.hasKey = ois.readBoolean();
				if (this.hasKey) {
					this.key = ois.readUTF();
				}

				// limit
				this.maxRows = ois.readInt();
				this.hasLimits = ois.readBoolean();
				if (this.hasLimits) {
					this.keyMap = SerializeUtil.readObjectHashMapIgnoreCaseI(ois);
					this.valueMap = SerializeUtil.readObjectHashMapIgnoreCaseI(ois);
				}

				// panel
				this.visible = ois.readBoolean();
				this.locked = ois.readBoolean();
				this.readOnly = ois.readBoolean();
				this.hidden = ois.readBoolean();

				/**
				 * cooperation
				 */
				this.host 		= ois.readUTF();
				this.timeout 	= ois.readInt();
				
				this.port 		= ois.readInt();
				// Only a stored port of exactly 0 is replaced, with 38888; a negative port is
				// kept.
				if (this.port==0) {
					this.port = 38888;
				}
				
				this.maxConnections = ois.readInt();
				// A zero or negative connection count falls back to 2.
				if (this.maxConnections <= 0) {
					this.maxConnections = 2;
				}
				
				this.server 	= ois.readUTF();
				this.user 		= ois.readUTF();
				this.sessionTimeout = ois.readInt();

				// print
				this.printable = ois.readBoolean();

				// access
				this.accessText = ois.readUTF();
				this.accessMap = parseMap(this.accessText);
				this.limitText = ois.readUTF();
				this.limitMap = parseMap(this.limitText);

				this.enabled = ois.readBoolean();

				// 读取并丢弃其余的字段
				ois.readInt();
				ois.readBoolean();
			}
			catch (EOFException e1) {
			}
			finally {
				// Runs after a full read or an early end of stream. The EOFException is swallowed,
				// so a shorter stream leaves the remaining fields unchanged and deserialize still
				// returns true.
				ois.close();
			}

			return true;
		}
		catch (IOException e) {
			// Other IO errors, including a bad stream header from the ObjectInputStream
			// constructor, are rethrown unchanged through sneakyThrow, with no throws clause
			// needed.
			throw sneakyThrow(e);
		}
	}
	
	/**
	 * Returns null for blank or null text. Otherwise the text is split on semicolons and each
	 * entry on a colon: the part before the colon is upper-cased as the key and the part after is
	 * converted with VariantConvertor.toInt. For example, "a:1;B:2" gives {A=1, B=2}, and a
	 * repeated key keeps its last value.
	 */
	private static HashMap parseMap(String s) {

		HashMap map = null;
		if (!StringUtil.isBlankOrNull(s)) {

			map = new HashMap();
			String[] mpStrs = s.split(";");
			for (String mpStr : mpStrs) {
				String[] mpItem = mpStr.split(":");
				map.put(mpItem[0].toUpperCase(), VariantConvertor.toInt(mpItem[1]));
			}
		}

		return map;
	}

	@Override
	public final boolean equals(Object obj) {
		if ((obj == null) || !(obj instanceof DiagramInfo)) {
			return false;
		}

		// The key is compared only when hasKey is true, and keyMap and valueMap only when
		// hasLimits is true; the maps use the null-tolerant ObjectUtils.equals. accessMap and
		// limitMap are not compared directly, because their source texts are compared below.
		DiagramInfo other = (DiagramInfo)obj;
		if( !(name.equals(other.name)
				&& category.equals(other.category)
				&& author.equals(other.author)
				&& version.equals(other.version)
				&& createTime.equals(other.createTime)
				&& description.equals(other.description)
				&& creator.equals(other.creator)

				&& width==other.width
				&& height==other.height

				&& hasKey==other.hasKey && (!hasKey || key.equals(other.key))

				&& maxRows==other.maxRows

				&& hasLimits==other.hasLimits && (!hasLimits || (
						ObjectUtils.equals(keyMap, other.keyMap)
						&& ObjectUtils.equals(valueMap, other.valueMap)
						))

				&& visible==other.visible
				&& locked==other.locked
				&& readOnly==other.readOnly
				&& hidden==other.hidden

				&& host.equals(other.host)
				&& timeout==other.timeout
				&& port==other.port
				&& maxConnections==other.maxConnections
				&& server.equals(other.server)
				&& user.equals(other.user)
				&& sessionTimeout==other.sessionTimeout

				&& printable==other.printable

				&& accessText.equals(other.accessText)
				&& limitText.equals(other.limitText)

				&& enabled==other.enabled

				)) {
			return false;
		}

		return true;
	}

	// 不声明受检异常而重新抛出原异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original exception is thrown as is. The RuntimeException
		// return type only lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}

}
