/*
 * Creates the plan presentation tables in the database when they are missing, checking and
 * building each table on its own so tables already present are left untouched. runInitDatabase
 * runs init inside a sub-context, marks that context complete only when every table step has
 * succeeded, and closes it on every path. After one successful run, later calls on the same
 * instance return at once; a failed run leaves the instance able to try again. init describes each
 * table as a MidTable of varchar, int and decimal fields, turns it into create-table SQL with
 * DBCreator and executes that SQL through the context's database manager.
 */
package com.vellelia.myerp.presentation.plan.mid;

import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IDBManager;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.InitDatabase;
import com.vellelia.myerp.db.MidTable;

public class PresentationInitDatabase extends InitDatabase {

	/**
	 * Becomes true only after the sub-context has been marked complete, so an exception anywhere
	 * in init leaves it false.
	 */
	private boolean initialized = false;

	@Override
	public void runInitDatabase(IContext ctx) throws Throwable {
		if (initialized)
			return;

		// Table creation runs in its own sub-context, which is marked complete only when init
		// returns normally.
		IContext subCtx = ctx.createSubContext();
		try {
			init(subCtx);
			subCtx.setComplete();
			initialized = true;
		} catch (Throwable e) {
			// The exception passes on unchanged; the finally block still closes the sub-context,
			// and initialized stays false.
			throw e;
		} finally {
			if (subCtx != null)
				subCtx.close();
		}
	}

	@Override
	protected void init(IContext ctx) throws Throwable {
		// Every block below follows the same pattern: check the key, build the MidTable and
		// execute the SQL generated by CreateTableSQL. Because only existence is checked, a field
		// added to a definition here does not change a table that already exists in the database.
		IDBManager dbm = ctx.getDBM();

		/**
		 * 创建表Plan_CycleStyle
		 */
		String tableKey = "PLAN_CYCLOSTYLE";
		// These nine keys match the list in MapPresentation.isPresentationTable; a table added
		// here is recognised there only if its key is added to that list as well.
		if (!dbm.isExistTable(tableKey)) {
			MidTable cycleStyle = new MidTable(tableKey);
			// CSNAME - 名称
			cycleStyle.addVarcharField("CSNAME", 50);
			// CSTYPE - 枚举类-周期类型
			cycleStyle.addVarcharField("CSTYPE", 50);
			// CSTEXT - 周期样式命名字符串
			cycleStyle.addVarcharField("CSTEXT", 1000, true);
			// ISLAST - 是否最后一个周期
			cycleStyle.addIntField("ISLAST", true);

			dbm.executeUpdate(DBCreator.CreateTableSQL(dbm, cycleStyle, 1));
		}

		/**
		 * 创建离散图全局属性表
		 */
		tableKey = "PLAN_DISCRETENESS";
		// Most columns in this table pass true as the last argument; OFGRAPHNAME and TYPE are the
		// only ones built without it.
		if (!dbm.isExistTable(tableKey)) {
			MidTable discreteness = new MidTable(tableKey);
			// ENTITYTYPE
			discreteness.addVarcharField("ENTITYTYPE", 50, true);
			// TAG
			discreteness.addVarcharField("TAG", 50, true);
			// OFGRAPHNAME
			discreteness.addVarcharField("OFGRAPHNAME", 50);
			// TYPE
			discreteness.addVarcharField("TYPE", 50);
			// X
			discreteness.addIntField("X", true);
			// Y
			discreteness.addIntField("Y", true);
			// WIDTH
			discreteness.addIntField("WIDTH", true);
			// HEIGHT
			discreteness.addIntField("HEIGHT", true);
			// BORDERSIZE
			discreteness.addIntField("BORDERSIZE", true);
			// BORDERCOLOR
			discreteness.addIntField("BORDERCOLOR", true);
			// FONTFAMILY
			discreteness.addVarcharField("FONTFAMILY", 50, true);
			// BOLDORITALIC
			discreteness.addIntField("BOLDORITALIC", true);
			// FONTSIZE
			discreteness.addIntField("FONTSIZE", true);
			// FONTCOLOR
			discreteness.addIntField("FONTCOLOR", true);
			// BGCOLOR
			discreteness.addIntField("BGCOLOR", true);
			// ISPERCENT
			discreteness.addIntField("ISPERCENT", true);
			// PERCENTVALUE
			discreteness.addIntField("PERCENTVALUE", true);
			// PERCENTCOLOR
			discreteness.addIntField("PERCENTCOLOR", true);
			// ISPERCENTVIEW
			discreteness.addIntField("ISPERCENTVIEW", true);
			// TEXT
			discreteness.addVarcharField("TEXT", 500, true);
			// CLICKTEXT
			discreteness.addVarcharField("CLICKTEXT", 500, true);
			// CLICKKEY
			discreteness.addVarcharField("CLICKKEY", 500, true);
			// PERCENTTEXT
			discreteness.addVarcharField("PERCENTTEXT", 500, true);
			// CLICKMODE
			discreteness.addIntField("CLICKMODE", true);
			// TEXTFORMULA
			discreteness.addVarcharField("TEXTFORMULA", 500, true);
			// MODELNO 关联工艺图元 Polygon
			discreteness.addIntField("MODELNO", true);
			// HALIG 水平方向上字的对齐模式
			discreteness.addIntField("HALIG", true);
			// VALIG 垂直方向上字的对齐模式
			discreteness.addIntField("VALIG", true);
			// ID is a 50-character varchar, unlike the integer position, size and color columns
			// above it.
			discreteness.addVarcharField("ID", 50, true);
			dbm.executeUpdate(DBCreator.CreateTableSQL(dbm, discreteness, 1));
		}

		/**
		 * 创建图谱清单表
		 */
		tableKey = "PLAN_GRAPHLIST";
		if (!dbm.isExistTable(tableKey)) {
			MidTable graphlist = new MidTable(tableKey);
			// GNAME - 图谱名
			graphlist.addVarcharField("GNAME", 50);
			// GCODE - 图谱编码
			graphlist.addVarcharField("GCODE", 50);
			// ISHOMEPAGE - 是否首页
			graphlist.addIntField("ISHOMEPAGE");
			// DYNAMIC - 动态裁切
			graphlist.addVarcharField("DYNAMIC", 4000, true);
			// IMAGEPATH - 图片路径
			graphlist.addVarcharField("IMAGEPATH", 100, true);
			// IMAGE_STARTX - 图片开始坐标X
			graphlist.addIntField("IMAGE_STARTX", true);
			// IMAGE_STARTY - 图片开始坐标Y
			graphlist.addIntField("IMAGE_STARTY", true);
			// IMAGE_WIDTH - 图片宽度
			graphlist.addIntField("IMAGE_WIDTH", true);
			// IMAGE_HEIGHT - 图片高度
			graphlist.addIntField("IMAGE_HEIGHT", true);
			dbm.executeUpdate(DBCreator.CreateTableSQL(dbm, graphlist, 1));
		}

		/**
		 * 创建图谱关联关系表
		 */
		tableKey = "PLAN_GRAPHRELATE";
		if (!dbm.isExistTable(tableKey)) {
			MidTable graphrelate = new MidTable(tableKey);
			// CHILDNAME - 子图谱名
			graphrelate.addVarcharField("CHILDNAME", 50);
			// CHILDCODE - 子图谱编码
			graphrelate.addVarcharField("CHILDCODE", 50);
			// PARENTNAME - 父图谱名
			graphrelate.addVarcharField("PARENTNAME", 50, true);
			// PARENTCODE - 父图谱编码
			graphrelate.addVarcharField("PARENTCODE", 50, true);

			dbm.executeUpdate(DBCreator.CreateTableSQL(dbm, graphrelate, 1));
		}

		/**
		 * 创建绘图线条表
		 */
		tableKey = "PLAN_LINES";
		if (!dbm.isExistTable(tableKey)) {
			// Only COLOR is built with the extra true argument; every other line column uses the
			// shorter form.
			MidTable lines = new MidTable(tableKey);
			// NO
			lines.addIntField("NO");
			// STARTX
			lines.addIntField("STARTX");
			// STARTY
			lines.addIntField("STARTY");
			// ENDX
			lines.addIntField("ENDX");
			// ENDY
			lines.addIntField("ENDY");
			// WIDTH
			lines.addVarcharField("WIDTH", 50);
			// CAP
			lines.addIntField("CAP");
			// LINEJOIN
			lines.addIntField("LINEJOIN");
			// MITERLIMIT
			lines.addVarcharField("MITERLIMIT", 50);
			// DASHARRAY
			lines.addVarcharField("DASHARRAY", 50);
			// DASHPHASE
			lines.addVarcharField("DASHPHASE", 50);
			// OFGRAPHNAME - 关联图谱名
			lines.addVarcharField("OFGRAPHNAME", 50);
			// COLOR - 线条颜色
			lines.addIntField("COLOR", true);

			dbm.executeUpdate(DBCreator.CreateTableSQL(dbm, lines, 1));
		}
		/**
		 * 创建工艺模型表
		 */
		tableKey = "PLAN_MODELS";
		if (!dbm.isExistTable(tableKey)) {
			MidTable model = new MidTable(tableKey);
			// NAME - 工艺图元名
			model.addVarcharField("NAME", 50);
			// NO
			model.addIntField("NO");
			// WIDTH - 目标宽
			model.addIntField("WIDTH", true);
			// HEIGHT - 目标高
			model.addIntField("HEIGHT", true);
			// THETA - 旋转角
			model.addDeciamlField("THETA", 18, 4, true);

			dbm.executeUpdate(DBCreator.CreateTableSQL(dbm, model, 1));
		}

		/**
		 * 创建工艺图元多边形表
		 */
		tableKey = "PLAN_POLYGONS";
		if (!dbm.isExistTable(tableKey)) {
			MidTable polygon = new MidTable(tableKey);
			// NAME - 工艺图元名
			polygon.addVarcharField("NAME", 50, true);
			// NO
			polygon.addIntField("NO");
			// POINTXS - 点坐标系 - X坐标串
			polygon.addVarcharField("POINTXS", 500, true);
			// POINTYS - 点坐标系 - Y坐标串
			polygon.addVarcharField("POINTYS", 500, true);
			// POINTCOUNT - 点数量
			polygon.addIntField("POINTCOUNT", true);
			// TYPE
			polygon.addIntField("TYPE");
			// PER_STR_LOCATION
			polygon.addIntField("PER_STR_LOCATION", true);
			// OFGRAPHNAME - 关联图谱名
			polygon.addVarcharField("OFGRAPHNAME", 50, true);

			dbm.executeUpdate(DBCreator.CreateTableSQL(dbm, polygon, 1));
		}

		/**
		 * 创建图元全局表
		 */
		tableKey = "PLAN_GLOBAL";
		if (!dbm.isExistTable(tableKey)) {
			// Every column of this table is a 4000-character varchar built with the extra true
			// argument.
			MidTable global = new MidTable(tableKey);
			// setPercentColor - 百分比比例条高亮着色条件
			global.addVarcharField("SETPERCENTCOLOR", 4000, true);
			// COLUMN1 - 扩展数据
			global.addVarcharField("COLUMN1", 4000, true);
			// COLUMN2 - 扩展数据
			global.addVarcharField("COLUMN2", 4000, true);
			// COLUMN3 - 扩展数据
			global.addVarcharField("COLUMN3", 4000, true);
			// COLUMN4 - 扩展数据
			global.addVarcharField("COLUMN4", 4000, true);

			dbm.executeUpdate(DBCreator.CreateTableSQL(dbm, global, 1));
		}
		/**
		 * 创建图元背景色条件表
		 */
		tableKey = "PLAN_BGCOLORCONDS";
		if (!dbm.isExistTable(tableKey)) {
			MidTable graphBgColorConds = new MidTable(tableKey);
			// TAG
			graphBgColorConds.addVarcharField("TAG", 100, true);
			// OFGRAPHNAME
			graphBgColorConds.addVarcharField("OFGRAPHNAME", 100, true);
			// ISENABLE
			graphBgColorConds.addVarcharField("ISENABLE", 100, true);
			// NO
			graphBgColorConds.addIntField("NO", true);
			// CONDDESCRIBE
			graphBgColorConds.addVarcharField("CONDDESCRIBE", 4000, true);
			// COLOR
			graphBgColorConds.addIntField("COLOR", true);
			// CONDITION
			graphBgColorConds.addVarcharField("CONDITION", 4000, true);
			// ISBGCOLORCONDSET
			graphBgColorConds.addIntField("ISBGCOLORCONDSET", true);
			// ISFITERSET
			graphBgColorConds.addIntField("ISFITERSET", true);
			// ISREDRAWBGCOLOR
			graphBgColorConds.addIntField("ISREDRAWBGCOLOR", true);
			// ISHIDEFIGURE
			graphBgColorConds.addIntField("ISHIDEFIGURE", true);
			// ISGLOBAL - 是否全局色块条件着色
			graphBgColorConds.addIntField("ISGLOBAL", true);
			
			// This is the last table; only if every block up to here succeeds does runInitDatabase
			// mark the sub-context complete and set initialized.
			dbm.executeUpdate(DBCreator.CreateTableSQL(dbm, graphBgColorConds, 1));
		}
	}
}
