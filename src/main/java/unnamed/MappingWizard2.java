/*
 * A one-page wizard that creates a mapping relation. The constructor builds the single pane from
 * the given key, and checkBeforeFinish has to pass before doFinish saves that pane. The checks
 * stop at the first failure and show an error dialog.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.wizard.IWizardPane;

import javax.swing.JOptionPane;

/**
 * 映射关系向导
 * 
 */
public final class MappingWizard2 extends WizardPaneSetBase {

	public MappingWizard2(String key) {
		super("马甲映射");
		this.pane = new MappingWizardPane(key);
		this.wizardPanes = new IWizardPane[]{this.pane};
	}

	/*
	 * 保存信息
	 */
	@Override
	public final Object doFinish() {
		this.pane.save();
		return null;
	}

	@Override
	public final boolean checkBeforeFinish() {
		// Both fields are trimmed, so input made only of whitespace counts as empty.
		String name = this.pane.keyField.getText().trim();
		String nickName = this.pane.descField.getText().trim();
		// Key不能为空
		if (name.length() == 0) {
			JOptionPane.showMessageDialog(this.pane, "标识不能为空", "错误", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// 描述不能为空
		if (nickName.length() == 0) {
			JOptionPane.showMessageDialog(this.pane, "描述不能为空", "错误", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// 检查Key是否已经存在
		if (MapRelationHelper.hasMapRelation(name) == true) {
			// Reached when MapRelationHelper already reports a relation under this key, so an
			// existing key is refused before doFinish can save.
			JOptionPane.showMessageDialog(this.pane, "已经存在标识为" + name + "的映射关系。", "错误", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	@Override
	public final int getWizardType() {
		return 7;
	}

	@Override
	public final int getGroupID() {
		return 1;
	}

	@Override
	public final String getGroupTitle() {
		return "数据对象";
	}

	private MappingWizardPane pane;
}
