package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * 数据表过滤设置对话框: match every item, or only items of the checked statuses. The dialog is
 * modal; after it closes selectedMask holds the chosen mask, or null when it was cancelled.
 */
public final class FilterDialog2 extends JDialog {

	/** 0 全部匹配, 1 压缩匹配 */
	JRadioButton[] modeButtons = new JRadioButton[2];

	/** Status boxes; each index is its mask bit. */
	CheckBoxItem[] subNodeButtons = new CheckBoxItem[4];

	/** Set by the OK button. */
	EnumItemMatchMask matchMask = null;

	public EnumItemMatchMask selectedMask = null;

	public FilterDialog2(BillViewer owner, EnumItemMatchMask defaultMask) {
		super(JOptionPaneEx.getFrameForComponent(owner.getBillUIForm().getPanel()));

		modeButtons[0] = new JRadioButton("全部匹配");
		modeButtons[1] = new JRadioButton("压缩匹配");
		ButtonGroup group = new ButtonGroup();
		group.add(modeButtons[0]);
		group.add(modeButtons[1]);
		modeButtons[0].addItemListener(new ItemDeselectListener(this));
		modeButtons[1].addItemListener(new ItemSelectListener(this));

		subNodeButtons[0] = new CheckBoxItem("初始");
		subNodeButtons[1] = new CheckBoxItem("启用");
		subNodeButtons[2] = new CheckBoxItem("使用");
		subNodeButtons[3] = new CheckBoxItem("删除");
		subNodeButtons[0].index = EnumItemMatchMask.eimmInit_V;
		subNodeButtons[1].index = EnumItemMatchMask.eimmForUse_V;
		subNodeButtons[2].index = EnumItemMatchMask.eimmInUse_V;
		subNodeButtons[3].index = EnumItemMatchMask.eimmDeleted_V;

		// No mask, or one with every bit, starts in match-all mode.
		boolean matchAll = defaultMask == null || defaultMask.get() == EnumItemMatchMask.eimmDefualt_V
				|| defaultMask.get() == EnumItemMatchMask.eimmAll_V;
		for (int i = 0; i < subNodeButtons.length; i++) {
			subNodeButtons[i].setSelected(!matchAll && defaultMask.contains(subNodeButtons[i].index));
		}
		modeButtons[matchAll ? 0 : 1].setSelected(true);
		enableStatus(!matchAll);

		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new FormLayout("fill:5px:none,fill:pref:grow,fill:5px:none",
				"fill:5px:none,fill:pref:none,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none"));

		JPanel modePanel = new JPanel();
		modePanel.setLayout(new FormLayout("fill:pref:grow,fill:pref:grow", "fill:pref:grow"));
		modePanel.setBorder(new TitledBorder(new EtchedBorder(), "匹配方式"));
		modePanel.add(modeButtons[0], new CellConstraints(1, 1, 1, 1));
		modePanel.add(modeButtons[1], new CellConstraints(2, 1, 1, 1));
		contentPanel.add(modePanel, new CellConstraints(2, 2, 1, 1));

		JPanel statusPanel = new JPanel();
		statusPanel.setLayout(new FormLayout("fill:pref:grow,fill:pref:grow,fill:pref:grow,fill:pref:grow",
				"fill:pref:grow"));
		statusPanel.setBorder(new TitledBorder(new EtchedBorder(), "状态"));
		for (int i = 0; i < subNodeButtons.length; i++) {
			statusPanel.add(subNodeButtons[i], new CellConstraints(i + 1, 1, 1, 1));
		}
		contentPanel.add(statusPanel, new CellConstraints(2, 3, 1, 1));

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FormLayout("fill:pref:grow,fill:80px:none,fill:5px:none,fill:80px:none",
				"fill:25px:none"));
		JButton okButton = new JButton("确定");
		okButton.addMouseListener(new MatchMaskListener(this));
		JButton cancelButton = new JButton("取消");
		cancelButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				matchMask = null;
				setVisible(false);
			}
		});
		buttonPanel.add(okButton, new CellConstraints(2, 1, 1, 1));
		buttonPanel.add(cancelButton, new CellConstraints(4, 1, 1, 1));
		contentPanel.add(buttonPanel, new CellConstraints(2, 5, 1, 1));

		setContentPane(contentPanel);
		setTitle("过滤设置");
		setModal(true);
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);

		// Reached when the modal dialog has closed.
		this.selectedMask = this.matchMask;
	}

	/** Enables the status boxes, which only count in compressed matching. */
	void enableStatus(boolean enabled) {
		for (int i = 0; i < subNodeButtons.length; i++) {
			subNodeButtons[i].setEnabled(enabled);
		}
	}
}
