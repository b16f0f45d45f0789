/*
 * Tool registry for the flow diagram palette. The constructor fills two named tables, basic and
 * extended. Each entry holds a category number (-1 for the pointer, 1 for the connection, 0 for
 * shapes), a type number, a caption and a 24-pixel image. It then adds three rows that carry two
 * 18-pixel images each. getInstance creates one shared instance on its first call.
 */
package unnamed;

import com.vellelia.myerp.billform.classicgraph.resource.ResourceUtil;

import java.io.IOException;

public final class FlowPaletteItems extends TableRegistry {
	private static FlowPaletteItems instance = null;

	/**
	 * Created on the first call; later calls return the same object.
	 */
	public static FlowPaletteItems getInstance() {
		if (instance == null) {
			instance = new FlowPaletteItems();
		}

		return instance;
	}

	public FlowPaletteItems() {
		// Any IOException from loading an image is printed and swallowed. The registry then keeps
		// only the tables and rows added before the failure.
		try {
			putTable("基础", new Object[][] { { -1, -1, "指针", ResourceUtil.getImage("arrow.png") }, // 指针:表示没有选择任何元素
					{ 1, 2, "连接", ResourceUtil.getImage("transition_24.png") }, // 连接
					{ 0, 18, "开始节点", ResourceUtil.getImage("bpbegin_24.png") }, // 业务过程开始节点
					{ 0, 19, "结束节点", ResourceUtil.getImage("bpend_24.png") }, // 业务过程结束节点
					{ 0, 24, "选择节点", ResourceUtil.getImage("bpchoice_24.png") }, // 选择节点,用于描述下一步有多种选择的情况
					{ 0, 25, "事件节点", ResourceUtil.getImage("bpevent_24.png") }, // 事件
					{ 0, 20, "人工输入节点", ResourceUtil.getImage("bpmanualinput_24.png") }, // 人工输入
					{ 0, 21, "人工操作节点", ResourceUtil.getImage("bpmanualtask_24.png") }, // 需要人工操作的工作描述
					{ 0, 23, "预定义过程节点", ResourceUtil.getImage("bpsubprocess_24.png") }, // 事实上就是一个子业务过程
					{ 0, 27, "分支节点", ResourceUtil.getImage("bpfork_24.png") }, // 分支
					{ 0, 26, "聚合节点", ResourceUtil.getImage("bpjoin_24.png") }, // 聚合
					{ 0, 37, "状态节点", ResourceUtil.getImage("bpstate_24.png") }, });
			putTable("扩展", new Object[][] { { 0, 15, "水平泳道", ResourceUtil.getImage("h_swimline_24.png") }, // 水平泳道
					{ 0, 16, "垂直泳道", ResourceUtil.getImage("v_swimline_24.png") }, // 垂直泳道
					{ 0, 36, "文本框", ResourceUtil.getImage("textarea_24.png") }, });
			// Unlike the table entries, these rows carry two images: a plain one and an "_s"
			// variant.
			addRow(new Object[] { 0, 24, "选择节点", ResourceUtil.getImage("bpchoice_18.png"), ResourceUtil.getImage("bpchoice_s_18.png") });
			addRow(new Object[] { 0, 20, "人工输入节点", ResourceUtil.getImage("bpmanualinput_18.png"), ResourceUtil.getImage("bpmanualinput_s_18.png") });
			addRow(new Object[] { 0, 21, "人工操作节点", ResourceUtil.getImage("bpmanualtask_18.png"), ResourceUtil.getImage("bpmanualtask_s_18.png") });
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
