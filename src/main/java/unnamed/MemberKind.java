package unnamed;

/**
 * <p>成员类型
 */
public enum MemberKind {
	/**字段成员*/
	FIELD,

	/**方法成员*/
	METHOD,
	
	/**关键字*/
	KEYWORD;
    /**
     * Returns a new array on each call, so callers may change it freely.
     */
    public static MemberKind[] copyValues() {
        return values().clone();
    }
}
