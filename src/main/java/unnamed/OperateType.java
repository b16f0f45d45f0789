/*
 * Names the kinds of row operation and converts them to and from lowercase text. Unknown or null
 * text parses to none, and toText maps none or null to "none".
 */
package unnamed;

/**
* 操作类型
*/
public enum OperateType {
	  none,
		delete,
	  update,
	  insert;

	  /**
	   * Matching ignores case, so "DELETE" gives delete.
	   */
	  public static OperateType parseOperate(String operate) {
			OperateType type = OperateType.none;
			if ("delete".equalsIgnoreCase(operate)) {
				type = OperateType.delete;
			} else if ("update".equalsIgnoreCase(operate)) {
				type = OperateType.update;
			} else if ("insert".equalsIgnoreCase(operate)) {
				type = OperateType.insert ;
			}
			return type;
		}
	  
	  public static String toText(OperateType operate) {
			String type = "none";

			// Calling equals on the constant lets a null argument fall through to "none" instead
			// of throwing.
			if (OperateType.delete .equals(operate)) {
				type = "delete";
			} else if (OperateType.update.equals(operate)) {
				type = "update";
			} else if (OperateType.insert.equals(operate)) {
				type = "insert";
			}
			return type;
		}
	}
