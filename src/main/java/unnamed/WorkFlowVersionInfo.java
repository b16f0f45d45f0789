package unnamed;

/**
 * One saved version of a workflow: its BPM id, version number and state.
 */
public final class WorkFlowVersionInfo {
	public int id;
	public int version;
	public int state;

	WorkFlowVersionInfo(int id, int version, int state) {
		this.id = id;
		this.version = version;
		this.state = state;
	}
}
