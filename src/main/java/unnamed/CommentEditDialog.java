package unnamed;

import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.core.App;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public final class CommentEditDialog extends JCentererDialog
{
	public String 	 comment = null;
	JTextPane        commentPane = null;

	public CommentEditDialog(Frame p_frame, String p_comment)
	{
		super(p_frame, "注释", true);
		if (p_comment != null)
		{
			p_comment = p_comment.replaceAll("/\\*br\\*/", "\n");
		}
		this.comment = p_comment;
		
		this.commentPane = new JTextPane();
		this.commentPane.setText(this.comment);
		JPanel l_buttonPanel = new JPanel();
		// The growing zero-width first column pushes both buttons to the right edge, with 4px gaps
		// between and after them.
		FormLayout l_formLayout = new FormLayout(
				"fill:0px:grow,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none",
				"fill:4px:none,fill:pref:none,fill:4px:none");
		l_buttonPanel.setLayout(l_formLayout);
		JButton l_saveButton = new JButton(App.t("确定"));
		JButton l_cancelButton = new JButton(App.t("取消"));
		l_saveButton.addActionListener(new TextAreaOkListener(this));
		l_cancelButton.addActionListener(new DisposeListener2(this));
		l_buttonPanel.add(l_saveButton, new CellConstraints(2, 2, 1, 1));
		l_buttonPanel.add(l_cancelButton, new CellConstraints(4, 2, 1, 1));
		this.add(new JScrollPane(this.commentPane), "Center");
		this.add(l_buttonPanel, "South");
		this.setSize(500, 400);
	}

}
