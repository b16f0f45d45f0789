package unnamed;

/**
 * Opens the configuration of the chosen form node ("打开"), as a double click does.
 */
final class ApplyNodeTask implements Runnable {
	private NamedItem2 descriptor;

	ApplyNodeTask(FormCatalogNode node, NamedItem2 descriptor) {
		this.descriptor = descriptor;
	}

	@Override
	public final void run() {
		FormCatalogNode.openConfig(this.descriptor);
	}
}
