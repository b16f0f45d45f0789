/*
 * Runnable that hands the text and three flags captured at construction to
 * owner.hintDialog.showCandidates, so that call can run later.
 */
package unnamed;

final class SaveTask implements Runnable {

	private FormulaEditorPanel owner;

	private String fileName;
	private boolean overwrite ;
	private boolean compress;
	private boolean sync;
	
	SaveTask(FormulaEditorPanel panel, String text, boolean first, boolean second, boolean third) {
		this.owner = panel;
		this.fileName = text;
		this.overwrite = first;
		this.compress = second;
		this.sync = third;
	}

	@Override
	public final void run() {
		this.owner.hintDialog.showCandidates(this.fileName, this.overwrite, this.compress, this.sync);
	}
}
