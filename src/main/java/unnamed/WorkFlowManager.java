package unnamed;

/**
 * The workflows and bill maps of the server as the designer sees them, read through the default
 * WorkflowCache.
 */
public final class WorkFlowManager {
	private static WorkFlowManager instance = null;

	private WorkFlowManager() {
	}

	public static WorkFlowManager getInstance() {
		if (instance == null) {
			instance = new WorkFlowManager();
		}
		return instance;
	}

	/**
	 * Returns null when no workflow has the key.
	 */
	public final WorkFlowInfo getWorkFlowInfo(String key) {
		TreeNode5 process = WorkflowCache.getDefaultInstance().findProcess(key);
		if (process == null) {
			return null;
		}
		WorkFlowInfo info = new WorkFlowInfo(process.name);
		for (int i = 0; i < process.children.size(); i++) {
			VersionInfo vi = (VersionInfo) process.children.get(i);
			info.versions.add(new WorkFlowVersionInfo(vi.productId, vi.version, vi.baseVersion));
		}
		return info;
	}

	public final void reload() {
		WorkflowCache.getDefaultInstance().reloadProcesses();
	}

	public final boolean deploy(int id, String key) {
		return WorkflowCache.getDefaultInstance().activateVersion(id, key);
	}

	public final void reloadBillMaps() {
		WorkflowCache.getDefaultInstance().reloadMetas();
	}
}
