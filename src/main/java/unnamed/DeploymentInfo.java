package unnamed;

public final class DeploymentInfo {
	public int first = -1;
	public int second = -1;
	/**
	 * The -1 defaults are always overwritten by this constructor.
	 */
	public DeploymentInfo(int first, int second) {
		super();
		this.first = first;
		this.second = second;
	}
}
