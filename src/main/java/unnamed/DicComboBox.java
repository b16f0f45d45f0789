/*
 * A Swing component that holds the selected dictionary id or ids and delegates drawing, editing
 * and its text field to a DicComboUI. setTreeModel supplies the dictionary and the selection mode,
 * and it must run before any value is set, because the value methods read
 * treeModel.getDictionary(). In single mode the value goes into selectedId. In multi mode it goes
 * into selectedIds and may be an Integer, an Integer[] or a semicolon-separated id string. Display
 * text is taken from the caller or looked up in the dictionary.
 */
package unnamed;

import com.vellelia.myerp.billform.diccombo.DicComboUI;
import com.vellelia.myerp.billform.diccombo.DicProfileWrapper;
import com.vellelia.myerp.billform.diccombo.DicTreeModel;
import com.vellelia.myerp.billform.diccombo.IDicComboListener;
import com.vellelia.myerp.billform.intf.IUnitFocusListener;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.itemservice.Dictionary;
import com.vellelia.myerp.itemservice.IDicEventListener;
import com.vellelia.myerp.itemservice.IDictionary;

import java.awt.event.FocusListener;

import javax.swing.JComponent;

public class DicComboBox extends JComponent implements IDicEventListener {
	/**
	 * Created in the constructor; nearly every setter forwards to it.
	 */
	public DicComboUI comboUI = null;
	/**
	 * Defaults to true and is overwritten from the dictionary profile in setTreeModel.
	 */
	public boolean singleSelection = true;
	public DicTreeModel treeModel = null;
	private FocusListener focusListener = null;
	public Integer selectedId = null;
	public Integer[] selectedIds = null;
	public Integer[] pendingIds = null;
	public String showText = null;
	public IExpEvaluate expEvaluator = null;
	/** Set while the box serves as the inplace editor of a unit or grid cell. */
	public boolean inplace = false;

	public DicComboBox(JComponent parentComponent, final IUnitFocusListener focusListener, boolean popupMode) {
		this.comboUI = new DicComboUI(parentComponent, null, focusListener, popupMode);
		this.setUI(this.comboUI);
		this.addFocusListener(new FocusRequestListener5(this));
	}

	/**
	 * Always asks the UI for a forced refresh, and does nothing while comboUI is null.
	 */
	public final void refreshView(boolean force) {
		if (this.comboUI != null) {
			this.comboUI.refreshView(true);
		}

	}

	public final void setUiEnabled(boolean enabled) {
		this.comboUI.setUiEnabled(enabled);
	}

	public final void setTreeModel(DicTreeModel treeModel) {
		this.treeModel = treeModel;
		this.comboUI.setTreeModel(treeModel);
		// The selection mode follows the profile, which decides between the single and multi
		// branches of setValueWithOptions.
		this.singleSelection = treeModel.getDicProfile().isSingleSelection;
	}

	public final void setDataFilter(FilterListModel filterListModel) {
		this.comboUI.setDataFilter(filterListModel);
	}

	public final void setComboListener(IDicComboListener comboListener) {
		this.comboUI.comboListener = comboListener;
	}

	public final void setInplaceOption(boolean inplace) {
		this.inplace = inplace;
	}

	public final void setEditableFlag(boolean editable) {
		this.comboUI.setEditableFlag(editable);
	}

	public final void setAutoCompleteFlag(boolean autoComplete) {
		this.comboUI.autoCompleteFlag = autoComplete;
	}

	/**
	 * Null text with textGiven true makes setValueWithOptions fall back to a dictionary lookup for
	 * the display text. Afterwards the combo listener, if one is set, receives fireDataChanged.
	 */
	public final void setSelectedValue(Integer selectedId, String showText, boolean immediate) {
		this.setValueWithOptions(selectedId, null, true, true, false, true);
		IDicComboListener comboListener = this.comboUI.comboListener;
		if (comboListener != null) {
			comboListener.fireDataChanged(this);
		}

	}

	/**
	 * Returns -1 when nothing is selected.
	 */
	public final Integer getSelectedId() {
		return this.selectedId == null ? -1 : this.selectedId;
	}

	/**
	 * The showText field keeps the text that was passed in, even when the text field shows text
	 * looked up in the dictionary. If no text was given and no dictionary exists, the given text
	 * is displayed.
	 */
	private void applyIds(Integer[] ids, String showText, boolean textGiven, boolean clearText) {
		this.selectedIds = ids;
		this.showText = showText;
		IDictionary dictionary = this.treeModel.getDictionary();
		if (!clearText) {
			if (!textGiven && dictionary != null) {
				showText = dictionary.getShowText(ids, this.expEvaluator, true);
			}

			this.comboUI.getTextField().setText(showText);
		} else {
			this.comboUI.getTextField().setText("");
		}

	}

	/**
	 * Splits on ";" and converts each part through Double, so "3;7.0" becomes {3, 7}. A trailing
	 * ";" is dropped by split, but an empty part such as the middle of "3;;7" fails to parse and
	 * is rethrown through BKException.dealEx. Null or empty input clears the ids.
	 */
	private void parseIds(String idText, String showText, boolean textGiven, boolean clearText) {
		Integer[] ids;
		if (idText != null && !idText.equals("")) {
			String[] parts = idText.split(";");
			ids = new Integer[parts.length];
			int count = parts.length;

			for (int i = 0; i < count; ++i) {
				String part = parts[i];

				try {
					ids[i] = Double.valueOf(part).intValue();
				} catch (Throwable ex) {
					throw BKException.dealEx(ex);
				}
			}
		} else {
			ids = null;
		}

		this.applyIds(ids, showText, textGiven, clearText);
	}

	/**
	 * Always forwards with clearText false and visible true.
	 */
	public final void setValue(Object value, String showText, boolean refresh, boolean textGiven, boolean clearText) {
		this.setValueWithOptions(value, showText, true, textGiven, false, true);
	}

	/**
	 * A null value clears both selections and the text.
	 */
	public final void setValueWithOptions(Object value, String text, boolean refresh, boolean textGiven, boolean clearText, boolean visible) {
		if (value == null) {
			this.selectedId = null;
			this.selectedIds = null;
			this.comboUI.getTextField().setText("");
		} else {
			if (this.singleSelection) {
				// Id 0 stores the selection but leaves the text field untouched.
				Integer id = VariantConvertor.toInt(value);
				boolean keepText = textGiven;
				boolean display = true;
				this.selectedId = id;
				if (this.selectedId != null && id != 0) {
					if (!this.singleSelection) {
						throw new RuntimeException("只有单选状态才可以赋单个值.");
					} else {
						IDictionary dictionary = this.treeModel.getDictionary();
						if (dictionary == null) {
							if (text != null && display) {
								this.comboUI.getTextField().setText(text);
								return;
							} else {
								return;
							}
						} else {
							String showText = text;
							// The dictionary supplies the text unless the caller marked the text
							// as given and it is non-null.
							if (!keepText || text == null) {
								showText = dictionary.getShowText(id, this.expEvaluator, false);
							}

							// Negative ids blank the field; for example, -1 shows "".
							if (id >= 0 && display) {
								this.comboUI.getTextField().setText(showText);
							} else {
								this.comboUI.getTextField().setText("");
							}

						}
					}
				}
			} else {
				// Strings go to parseIds. An Integer 0 or -1 clears the ids. Any other Integer
				// becomes a one-element array. Everything else is cast to Integer[], so other
				// types raise ClassCastException.
				if (value == null || !(value instanceof String)) {
					if (value == null || !(value instanceof Integer) || !((Integer) value).equals(0) && !((Integer) value).equals(-1)) {
						if (value != null && value instanceof Integer) {
							this.applyIds(new Integer[]{(Integer) value}, text, textGiven, clearText);
						} else {
							this.applyIds((Integer[]) value, text, textGiven, clearText);
						}
						return;
					}

					this.applyIds(null, text, textGiven, clearText);
				} else {
					this.parseIds((String) value, text, textGiven, clearText);
				}

			}
		}
	}

	public void fireReleaseFilter() {
	}

	/**
	 * The lookup uses the profile's filter and mask rather than the mask argument, and it needs
	 * the profile's dictionary to be a Dictionary.
	 */
	public final int findItemId(String caption, EnumItemMatchMask mask) {
		EnumItemMatchMask profileMask = this.treeModel.getDicProfile().getMask();
		DicProfileWrapper dicProfile = this.treeModel.getDicProfile();
		Dictionary dictionary = (Dictionary) dicProfile.getDictionary();
		return dictionary.locateByCaption(caption, dicProfile.filter, profileMask);
	}

	/**
	 * Any failure in the lookup is printed and reported as false.
	 */
	public final boolean existsItem(int id, EnumItemMatchMask mask) {
		DicProfileWrapper dicProfile = this.treeModel.getDicProfile();
		Dictionary dictionary = (Dictionary) this.treeModel.getDicProfile().getDictionary();
		EnumItemMatchMask profileMask = this.treeModel.getDicProfile().getMask();
		boolean exists = false;

		try {
			exists = dictionary.existsItem(id, dicProfile.filter, profileMask);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}

		return exists;
	}

	/**
	 * The name goes to the UI control, not to the component's own name.
	 */
	public void setName(String name) {
		this.comboUI.setControlName(name);
	}
}
