/*
 * Builds the entity designer's toolbar, with every button and the checkbox handled by one
 * actionPerformed that branches on the event source. initialize creates the controls in display
 * order through createToolButton and loadIcon. The handlers call back into the EntityEditor given
 * to the constructor for undo, redo, importing a stored relation, editing in classic mode and
 * same-name mapping.
 */
package unnamed;

import com.vellelia.myerp.billform.classicgraph.resource.ResourceUtil;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaEdge;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.ui.BaseDesignToolBar;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.datamap.meta.MapMetaLinkedRelation;
import com.vellelia.myerp.datamap.meta.MapMetaRelation;

import java.awt.Dialog;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * 单据工具条类
 */
public final class DesignerToolBar extends BaseDesignToolBar implements ActionListener
{

	/**
	 * 关系设计器
	 */
	private EntityEditor		designer			= null;

	/**
	 * 导入按钮
	 */
	private JButton				importButton		= null;

	/**
	 * undo按钮
	 */
	private JButton				undoButton			= null;

	/**
	 * redo按钮
	 */
	private JButton				redoButton			= null;

	/**
     * 经典模式
     */
	private JButton				classicModeButton	= null;

	/**
	 * 同名字段自动映射
	 */
	private JCheckBox				sameNameCheckBox	= null;

	/**
	 * 构造方法
	 * 
	 * @param designer 实体设计器
	 */
	public DesignerToolBar(EntityEditor designer)
	{
		super("normal", false);
		this.setFloatable(false);
		this.designer = designer;
		initialize();
	}

	/**
	 * 初始化
	 */
	private void initialize()
	{
		// Controls are appended in creation order, so this sequence is the on-screen order:
		// import, undo, redo, classic mode, then the checkbox, with separators between groups.
		this.setRollover(true);
		importButton = createToolButton("import.png", "导入(I)", KeyEvent.VK_I);
		undoButton = createToolButton("undo.png", "撤销(Z)", KeyEvent.VK_Z);
		redoButton = createToolButton("redo.png", "重做(R)", KeyEvent.VK_R);
		addSeparator();
		classicModeButton = createToolButton("link.png", "经典模式(C)", KeyEvent.VK_C);
		this.setFloatable(false);
		addSeparator();
		// Starts unselected; each click copies its state into designer.enabled.
		sameNameCheckBox = new JCheckBox("同名自动映射");
		sameNameCheckBox.setSelected(false);
		sameNameCheckBox.setOpaque(false);
		sameNameCheckBox.addActionListener(this);
		this.add(sameNameCheckBox);
	}

	/**
	 * 创建工具按钮
	 * 
	 * @param icon 图标名称
	 * @param tip 提示
	 * @param keyCode 键的虚拟代码
	 */
	private JButton createToolButton(String icon, String tip, int keyCode)
	{
		JButton button = new JButton();
		// The caption stays raw as button text and only the tooltip passes through App.t; the
		// mnemonic matches the letter in parentheses, e.g. VK_I for 导入(I).
		button.setText(tip);
		button.setMnemonic(keyCode);
		button.setToolTipText(App.t(tip));
		button.setHorizontalTextPosition(SwingConstants.RIGHT);
		button.setIconTextGap(0);
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setIcon(DesignerToolBar.loadIcon(icon));
		button.addActionListener(this);
		button.setOpaque(false);
		this.add(button);
		return button;
	}

	/**
	 * 读取图标
	 * 
	 * @param name 图标名称
	 * @return 图标
	 */
	private static ImageIcon loadIcon(String name)
	{
		ImageIcon icon = null;
		// An empty name or a failed read gives a null icon, with the failure printed, so the
		// button then shows text only.
		if (name.length() == 0)
			return null;
		try
		{
			icon = new ImageIcon(ResourceUtil.getImage(name));
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		return icon;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// A null source runs a reorder of the source canvas tables: in each table, linked fields
		// come first, sorted by OrderBySizeComparator, then unlinked fields in their former order.
		if (e.getSource() == null)
		{
			// 每个表中有连线的字段排在前面，并把连线对端的字段移到其所在表的最前面
			int tableCount = designer.model.sourceCanvas.tableFilters.values().toArray().length;
			for (int index = tableCount; index > 0; index--)
			{
				EntityTableFigure table = designer.model.sourceCanvas.tableFilters.get(index);
				OrderBySizeComparator comparator = new OrderBySizeComparator(designer);
				ArrayList unlinkedFields = new ArrayList();
				ArrayList linkedFields = new ArrayList();
				for (int i = 0; i < table.columns.size(); i++)
				{
					BillFieldNode field = table.columns.get(i);
					if (field.outLinks.size() == 0)
						unlinkedFields.add(field);
					else
						linkedFields.add(field);
				}
				Collections.sort(linkedFields, comparator);
				table.columns.clear();
				table.columns.addAll(linkedFields);
				table.columns.addAll(unlinkedFields);
				// Linked fields are walked last to first and each link target moves to the front
				// of its table, so earlier fields' targets end up higher: A links to X and B to Y;
				// B puts Y on top, then A puts X above it.
				for (int i = linkedFields.size() - 1; i >= 0; i--)
				{
					BillFieldNode field = table.columns.get(i);
					for (int j = 0; j < field.outLinks.size(); j++)
					{
						EntityConnection link = (EntityConnection) field.outLinks.get(j);
						BillFieldNode target = link.to;
						EntityTableFigure targetTable = (EntityTableFigure) target.getParent();
						targetTable.columns.remove(target);
						targetTable.columns.add(0, target);
					}
				}
			}
			designer.setModify(true, true);
		}
		else if (e.getSource() == undoButton)
		{
			designer.undo();
		}
		else if (e.getSource() == redoButton)
		{
			designer.redo();
		}
		else if (e.getSource() == importButton)
		{
			ImportRelationDialog dlg = new ImportRelationDialog(SwingUtilities.getWindowAncestor(designer.canvas), Dialog.ModalityType.APPLICATION_MODAL);
			if (dlg.showDialog() == 0)
			{
				BillMetaData billMeta = BillUIHelp.getBillMetaData();
				Object item = dlg.relationCombo.getSelectedItem();
				// An empty selection, an unknown edge or an edge without a map relation leaves the
				// model untouched.
				BillMetaEdge edge = item == null ? null : billMeta.MetaEdgeCollection.Item((String) item);

				MapMetaRelation mapRelation = edge == null ? null : edge.toMapRelation();
				if (mapRelation != null)
				{
					designer.relationData.applyRelation(designer.model, mapRelation.getKey());
				}
			}
		}
		else if (e.getSource() == classicModeButton)
		{
			// 转入经典模式 需要构造出传统的映射
			MapMetaLinkedRelation relation = this.designer.buildRelation();
			// The relation is rebuilt from the designer's current state, and changed is read after
			// setVisible(true) returns.
			MapRelationDialog dlg = new MapRelationDialog(relation);
			dlg.setVisible(true);
			if (dlg.changed)
			{
				// 映射改变，清空原有映射，重新装载
				designer.model.clearAll();
				designer.model.loadRelations(relation, relation.SrcBillKey, relation.TgtBillKey, false);
			}
			// Marked modified even when the dialog reports no change.
			designer.setModify(true, true);
		}
		else if (e.getSource() == sameNameCheckBox)
		{
			designer.enabled = sameNameCheckBox.isSelected();
		}
	}

	/**
	 * 设置undo和redo状态
	 * 
	 * @param redo redo按钮是否可用
	 * @param undo undo按钮是否可用
	 */
	public void setUndoRedoEnabled(boolean redo, boolean undo)
	{
		// Arguments arrive as redo then undo, the reverse of the method name, so callers must pass
		// them in that order.
		this.undoButton.setEnabled(undo);
		this.redoButton.setEnabled(redo);
	}

}
