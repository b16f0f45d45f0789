/*
 * Swing action that calls redo on its WorkFlowDesigner, printing any Throwable and showing it in
 * an error box instead of letting it leave the handler.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class RedoAction extends AbstractAction {
		private WorkFlowDesigner history;

		private RedoAction(WorkFlowDesigner uiHistoryEditor) {
			history = uiHistoryEditor;
		}

		@Override
		public final void actionPerformed(ActionEvent e) {
			try {
				history.redo();
			} catch (Throwable ex) {
				ex.printStackTrace();
				App.showErrorBox(ex);
			}
		}

		RedoAction(WorkFlowDesigner uiHistoryEditor, byte marker) {
			this(uiHistoryEditor);
		}
	}
