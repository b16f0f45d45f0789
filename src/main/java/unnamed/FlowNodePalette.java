/*
 * Defines the tool palette of a flow designer as rows grouped into named tables. Each row holds
 * two integers, a caption and an icon loaded with ResourceUtil. A first group lists the pointer,
 * the connection and fourteen node types, a second lists three more, and four node rows from the
 * first group are added again through addRow. getInstance lazily builds and caches one shared
 * palette, though the public constructor still allows separate instances.
 */
package unnamed;

import com.vellelia.myerp.billform.classicgraph.resource.ResourceUtil;

import java.io.IOException;

public final class FlowNodePalette extends TableRegistry {
 
  private static FlowNodePalette instance = null;
  /**
   * The instance is created on the first call and reused by later calls; there is no
   * synchronization.
   */
  public static FlowNodePalette getInstance() {
    if (instance == null) {
      instance = new FlowNodePalette();
    }
    return instance;
  }
  public FlowNodePalette() {
    try {
      putTable("基础", new Object[][] {
        {-1, -1, "指针", ResourceUtil.getImage("arrow.png")},
        {1, 1, "连接", ResourceUtil.getImage("transition_24.png")},
        {0,  1, "开始节点", ResourceUtil.getImage("begin_24.png")},
        {0,  2, "任务节点", ResourceUtil.getImage("task_24.png")},
        {0,  3, "选择节点", ResourceUtil.getImage("decision_24.png")},
        {0,  4, "决策任务节点", ResourceUtil.getImage("decision_task_24.png")},
        {0, 5, "分支节点", ResourceUtil.getImage("fork_24.png")},
        {0, 6, "合并节点", ResourceUtil.getImage("join_24.png")},
        {0, 7, "状态节点", ResourceUtil.getImage("state_24.png")},
        {0, 8, "分支结束节点", ResourceUtil.getImage("branch_end_24.png")},
        {0, 9, "结束节点", ResourceUtil.getImage("end_24.png")},
        {0, 10, "投票节点", ResourceUtil.getImage("vote_task_24.png")},
        {0, 11, "审批节点", ResourceUtil.getImage("audit_24.png")},
        {0, 12, "嵌入节点", ResourceUtil.getImage("embbed_24.png")},
        {0, 13, "子流程节点", ResourceUtil.getImage("sub_24.png")},
        {0, 14, "数据映射节点", ResourceUtil.getImage("data_map_24.png")}
      });
      putTable("扩展", new Object[][] {
        {0, 35, "等待节点", ResourceUtil.getImage("sub_24.png")},
        {0, 15, "水平泳道", ResourceUtil.getImage("h_swimline_24.png")},
        {0, 16, "垂直泳道", ResourceUtil.getImage("v_swimline_24.png")},
      });
      
      this.addRow(new Object[] {0, 2, "任务节点", ResourceUtil.getImage("task_24.png")});
      this.addRow(new Object[] {0, 3, "选择节点", ResourceUtil.getImage("decision_24.png")});
      this.addRow(new Object[] {0, 10, "投票节点", ResourceUtil.getImage("vote_task_24.png")});
      this.addRow(new Object[] {0, 11, "审批节点", ResourceUtil.getImage("audit_24.png")});
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }
}
