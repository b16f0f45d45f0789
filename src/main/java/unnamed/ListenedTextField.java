/*
 * A text field that carries a modified flag. Each document it is given gets a DirtyFlagListener2,
 * Enter-key and focus listeners are attached, and setText clears the flag.
 */
package unnamed;

import javax.swing.JTextField;
import javax.swing.text.Document;

final class ListenedTextField extends JTextField {
		RowCountUpdater ruler = null;
		
		boolean modified = false;

		public ListenedTextField(BillGridPropPane owner, RowCountUpdater ruler) {
			this.ruler = ruler;
			this.addKeyListener(new EnterKeyCommitListener(this));
			this.addFocusListener(new FieldFocusListener(this));
		}
		
		@Override
        public final void setDocument(Document doc) {
            super.setDocument(doc);
            // JTextField's constructor already calls setDocument, so the default document gets the
            // listener too.
            if (doc != null) {
                doc.addDocumentListener(new DirtyFlagListener2(this));
            }
		}
		
		@Override
		public final void setText(String text) {
			super.setText(text);
			// The flag is cleared after super.setText has fired its document events, so text set
			// from code leaves the field unmodified.
			modified = false;
		}
	}
