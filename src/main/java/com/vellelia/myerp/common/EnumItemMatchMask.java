/*
 * Holds an int bit mask for filtering items by status bits (Init, ForUse, InUse, Deleted) and
 * node-type bits (Leaf, Branch, Root). The _V int constants are the raw bits and their
 * combinations, and the static instances at the bottom wrap them. getObject maps a known int back
 * to a shared instance and otherwise builds a new one. The parse overloads build a mask from a
 * "|"-separated name list, a record status or a node type, toString turns a mask back into names,
 * and contains tests for overlapping bits. Equality and hashing use only the int value.
 */
package com.vellelia.myerp.common;

/*
 * 物料匹配掩码
 */
public final class EnumItemMatchMask extends AbstractEnum {
	private static final long serialVersionUID = 1L;
	// 固定掩码值
	/*
	 *  -1
	 *  11111111111111111111111111111111B
	 */
	public static final int eimmDefualt_V = 0xFFFFFFFF;
	public static final int eimmInit_V = 0x00000001;
	public static final int eimmForUse_V = 0x00000002;
	public static final int eimmInUse_V = 0x00000004;
	public static final int eimmDeleted_V = 0x00000008;
	public static final int eimmLeaf_V = 0x00000010;
	public static final int eimmBranch_V = 0x00000020;
	public static final int eimmRoot_V = 0x00000040;

	/**
	 * 2|4|16 gives 22 (0x16); toString and parse treat this exact value as a special case.
	 */
	public static final int eimmNormalSelect_V = eimmForUse_V | eimmInUse_V | eimmLeaf_V;
	/**
	 * Every bit except Init: 2|4|8|16|32|64 = 126 (0x7E).
	 */
	public static final int eimmBrowseSelect_V = eimmForUse_V | eimmInUse_V | eimmDeleted_V | eimmLeaf_V | eimmBranch_V | eimmRoot_V;

	public static final int eimmAllStatus_V = eimmInit_V | eimmForUse_V | eimmInUse_V | eimmDeleted_V;
	public static final int eimmAllType_V = eimmLeaf_V | eimmBranch_V | eimmRoot_V;
	/**
	 * 15 | 112 = 127 (0x7F); this value has no case in getObject, so getObject(127) returns a new
	 * instance that equals eimmAll.
	 */
	public static final int eimmAll_V = eimmAllStatus_V | eimmAllType_V;

	private EnumItemMatchMask() {
		super();
	}

	/**
	 * Lets callers build any combination; the value goes into the inherited value field and is
	 * read back through get().
	 */
	public EnumItemMatchMask(int v) {
		super();
		this.value = v;
	}

	/**
	 * Changes the value in place; getObject and the status and node-type parse overloads hand out
	 * the shared static instances, so changing one of those changes it for every holder.
	 */
	public void setValue(int v) {
		this.value = v;
	}

	@Override
	public boolean equals(Object obj) {
		// Compares values only, so new EnumItemMatchMask(22) equals eimmNormalSelect.
		return obj instanceof EnumItemMatchMask && this.get() == ((EnumItemMatchMask) obj).get();
	}

	@Override
	public int hashCode() {
		return this.get();
	}

	// 用于检测掩码是否完全或者部分包含
	public boolean contains(int bits) {
		// True when any bit overlaps, not only when all do: with value 22 (ForUse|InUse|Leaf),
		// contains(8|2) is true because of bit 2, while contains(8) is false.
		int v = get();
		if ((v & bits) != 0) {
			return true;
		}
		return false;
	}

	public String toString() {
		String s = "";
		int v = this.get();

		// The exact match returns early, so NormalSelect always prints in this fixed order; for
		// other values each set bit adds "|Name" in bit order and the leading "|" is cut, e.g.
		// 0x28 gives "Deleted|Branch", 0 gives "" and the default -1 lists all seven names.
		if (v == eimmNormalSelect.get()) {
			s = "ForUse|InUse|Leaf";
			return s;
		}

		if (this.contains(eimmInit.get())) {
			s += "|Init";
		}
		if (this.contains(eimmForUse.get())) {
			s += "|ForUse";
		}
		if (this.contains(eimmInUse.get())) {
			s += "|InUse";
		}
		if (this.contains(eimmDeleted.get())) {
			s += "|Deleted";
		}
		if (this.contains(eimmLeaf.get())) {
			s += "|Leaf";
		}
		if (this.contains(eimmBranch.get())) {
			s += "|Branch";
		}
		if (this.contains(eimmRoot.get())) {
			s += "|Root";
		}
		if (s.length() > 0) {
			s = s.substring(1); // remove the first |
		}
		return s;
	}

	/*
	 * 根据字符串生成掩码
	 * 语法：split(s,"|");
	 * 可接受以下参数：
	 * 物料状态:init,forUse,inUse,deleted
	 * 物料类型:leaf,branch,root
	 */
	public static EnumItemMatchMask parse(String str) {
		// Starts from all bits set, so an empty string yields the match-everything mask.
		EnumItemMatchMask mask = new EnumItemMatchMask(0xFFFFFFFF);
		if (str.length() == 0) // 缺省情况
			return mask;

		// Case is ignored but the whole string must match; "Leaf|ForUse|InUse" falls through to
		// the loop and still reaches the same value 22.
		if (str.equalsIgnoreCase("ForUse|InUse|Leaf")) {
			mask.set(eimmNormalSelect.get());
			return mask;
		}

		int v = 0;
		String[] subs = str.split("\\|");
		// Tokens are matched ignoring case and unknown tokens are skipped, e.g. "leaf|Root|x"
		// gives 0x10|0x40 = 0x50; if no token is known the result is 0, which overlaps nothing.
		for (String sub : subs) {
			if (sub.equalsIgnoreCase("Init")) {
				v |= eimmInit.get();
			} else if (sub.equalsIgnoreCase("ForUse")) {
				v |= eimmForUse.get();
			} else if (sub.equalsIgnoreCase("InUse")) {
				v |= eimmInUse.get();
			} else if (sub.equalsIgnoreCase("Deleted")) {
				v |= eimmDeleted.get();
			} else if (sub.equalsIgnoreCase("Leaf")) {
				v |= eimmLeaf.get();
			} else if (sub.equalsIgnoreCase("Branch")) {
				v |= eimmBranch.get();
			} else if (sub.equalsIgnoreCase("Root")) {
				v |= eimmRoot.get();
			}
		}

		mask.set(v);
		return mask;
	}

	// 根据物料状态来获取掩码
	public static EnumItemMatchMask parse(EDictRecStatus eStatus) {
		// Each status maps to its single bit; any other status, null included, reaches the throw.
		if (eStatus == EDictRecStatus.edrsINIT) {
			return eimmInit;
		} else if (eStatus == EDictRecStatus.edrsFORUSE) {
			return eimmForUse;
		} else if (eStatus == EDictRecStatus.edrsINUSE) {
			return eimmInUse;
		} else if (eStatus == EDictRecStatus.edrsDELETED) {
			return eimmDeleted;
		}
		throw new RuntimeException("未知控件类型:" + eStatus);
	}

	public static EnumItemMatchMask parseNodeType(int nodeType) {
		// Only 0 and 1 are accepted; no node type yields the Root bit here.
		if (nodeType == 0) {
			return eimmLeaf;
		} else if (nodeType == 1) {
			return eimmBranch;
		}
		throw new RuntimeException("未知nodeType类型:" + nodeType);
	}

	public static EnumItemMatchMask getObject(int value) {
		// Case labels are the compile-time _V constants; a combination without a case, such as
		// 0x50, gets a fresh instance.
		switch (value) {
			case eimmDefualt_V:
				return eimmDefualt;
			case eimmInit_V:
				return eimmInit;
			case eimmForUse_V:
				return eimmForUse;
			case eimmInUse_V:
				return eimmInUse;
			case eimmDeleted_V:
				return eimmDeleted;
			case eimmLeaf_V:
				return eimmLeaf;
			case eimmBranch_V:
				return eimmBranch;
			case eimmRoot_V:
				return eimmRoot;
			case eimmNormalSelect_V:
				return eimmNormalSelect;
			case eimmBrowseSelect_V:
				return eimmBrowseSelect;
			case eimmAllStatus_V:
				return eimmAllStatus;
			case eimmAllType_V:
				return eimmAllType;
			default:
				return new EnumItemMatchMask(value);
		}
	}

	/**
	 * These are the shared instances that getObject and the parse overloads return; equals still
	 * matches them by value against any other instance.
	 */
	public final static EnumItemMatchMask eimmDefualt = new EnumItemMatchMask(0xFFFFFFFF);
	public final static EnumItemMatchMask eimmInit = new EnumItemMatchMask(0x00000001);
	public final static EnumItemMatchMask eimmForUse = new EnumItemMatchMask(0x00000002);
	public final static EnumItemMatchMask eimmInUse = new EnumItemMatchMask(0x00000004);
	public final static EnumItemMatchMask eimmDeleted = new EnumItemMatchMask(0x00000008);
	public final static EnumItemMatchMask eimmLeaf = new EnumItemMatchMask(0x00000010);
	public final static EnumItemMatchMask eimmBranch = new EnumItemMatchMask(0x00000020);
	public final static EnumItemMatchMask eimmRoot = new EnumItemMatchMask(0x00000040);
	public final static EnumItemMatchMask eimmNormalSelect = new EnumItemMatchMask(eimmNormalSelect_V);
	public final static EnumItemMatchMask eimmBrowseSelect = new EnumItemMatchMask(eimmBrowseSelect_V);
	public final static EnumItemMatchMask eimmAllStatus = new EnumItemMatchMask(eimmAllStatus_V);
	public final static EnumItemMatchMask eimmAllType = new EnumItemMatchMask(eimmAllType_V);
	public final static EnumItemMatchMask eimmAll = new EnumItemMatchMask(eimmAll_V);
}
