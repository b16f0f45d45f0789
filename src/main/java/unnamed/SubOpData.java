package unnamed;

/**
 * Sub-operations of an operation: the ';'-joined sub-operation keys and the ';'-joined indexes of
 * their data objects, in the string forms BillMetaUIOpt takes.
 */
public final class SubOpData {
	public String subOptKeys;
	public String subOptDataIdxes;

	public SubOpData(String subOptKeys, String subOptDataIdxes) {
		this.subOptKeys = subOptKeys;
		this.subOptDataIdxes = subOptDataIdxes;
	}
}
