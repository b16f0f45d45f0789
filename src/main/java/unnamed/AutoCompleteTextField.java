package unnamed;

import com.vellelia.myerp.billform.autotext.CompletionFilter;
import com.vellelia.myerp.billform.autotext.IAutoCompeteListener;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Text field that offers completions from its filter in a drop-down list while the user types,
 * and tells its listener about every change of the text. Down moves into the list; Enter or a
 * click takes the chosen entry, Escape closes the list.
 */
public final class AutoCompleteTextField extends JTextField {
	private final IAutoCompeteListener listener;

	private CompletionFilter filter = null;

	private final DefaultListModel listModel = new DefaultListModel();

	private final JList list = new JList(this.listModel);

	private final JPopupMenu popup = new JPopupMenu();

	/** Set while the text is written from the list, so no new completion list opens. */
	private boolean applying = false;

	public AutoCompleteTextField(IAutoCompeteListener listener) {
		this.listener = listener;
		this.popup.setFocusable(false);
		this.popup.add(new JScrollPane(this.list));
		this.list.setFocusable(false);
		this.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				textChanged();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				textChanged();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
		this.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (!popup.isVisible()) {
					return;
				}
				int index = list.getSelectedIndex();
				if (e.getKeyCode() == KeyEvent.VK_DOWN) {
					list.setSelectedIndex(Math.min(index + 1, listModel.size() - 1));
					list.ensureIndexIsVisible(list.getSelectedIndex());
					e.consume();
				} else if (e.getKeyCode() == KeyEvent.VK_UP) {
					list.setSelectedIndex(Math.max(index - 1, 0));
					list.ensureIndexIsVisible(list.getSelectedIndex());
					e.consume();
				} else if (e.getKeyCode() == KeyEvent.VK_ENTER && index >= 0) {
					applySelection();
					e.consume();
				} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					popup.setVisible(false);
					e.consume();
				}
			}
		});
		this.list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				applySelection();
			}
		});
	}

	public final void setFilter(CompletionFilter filter) {
		this.filter = filter;
	}

	private void textChanged() {
		if (this.listener != null) {
			this.listener.fireValueChanged(this.getText());
		}
		if (!this.applying) {
			SwingUtilities.invokeLater(this::showCompletions);
		}
	}

	private void showCompletions() {
		String text = this.getText();
		if (this.filter == null || text == null || text.trim().isEmpty() || !this.isShowing()) {
			this.popup.setVisible(false);
			return;
		}

		ArrayList items = this.filter.filter(text);
		this.listModel.clear();
		for (int i = 0; i < items.size(); i++) {
			this.listModel.addElement(items.get(i));
		}
		if (this.listModel.isEmpty()) {
			this.popup.setVisible(false);
			return;
		}

		this.list.setVisibleRowCount(Math.min(8, this.listModel.size()));
		this.popup.setPopupSize(Math.max(this.getWidth(), 120), this.list.getPreferredScrollableViewportSize().height + 6);
		this.popup.show(this, 0, this.getHeight());
		this.requestFocusInWindow();
	}

	private void applySelection() {
		Object value = this.list.getSelectedValue();
		this.popup.setVisible(false);
		if (value != null) {
			this.applying = true;
			try {
				this.setText(value.toString());
			} finally {
				this.applying = false;
			}
		}
	}
}
