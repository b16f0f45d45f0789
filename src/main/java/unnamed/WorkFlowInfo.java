package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A workflow known to the server, with its saved versions.
 */
public final class WorkFlowInfo {
	public String key;
	List<WorkFlowVersionInfo> versions = new ArrayList<WorkFlowVersionInfo>();

	WorkFlowInfo(String key) {
		this.key = key;
	}

	/**
	 * The version with the highest number, or null when none is saved.
	 */
	public final WorkFlowVersionInfo getVersionInfo() {
		WorkFlowVersionInfo latest = null;
		for (WorkFlowVersionInfo info : this.versions) {
			if (latest == null || info.version > latest.version) {
				latest = info;
			}
		}
		return latest;
	}
}
