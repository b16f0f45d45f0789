/*
 * Generates Java source files for entity classes from the designer's bill metadata and writes them
 * under each config's source path. generateAll visits each config except DesignConfig. For each
 * one, generateConfig clears earlier output and hands every table to generateTable. generateTable
 * emits either an abstract virtual-detail class with its subclasses, or one table entity per
 * database table plus one bill entity. Two case-insensitive maps, tableFiles and billFiles, are
 * passed through these calls and collect the entity files produced; generateClassNameMap reads
 * them last to emit a class that maps entity classes to their names. Each of the four writers
 * skips a file that already exists, and each file it writes starts with a fixed two-line header
 * that deleteGenerated looks for.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaBillMgt;
import com.vellelia.myerp.billmeta.BillMetaBillMgtCollection;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.KeyIngoreCase;
import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.dev.ui.ViewerTool;
import com.vellelia.myerp.mid.Config;
import com.vellelia.myerp.mid.ConfigManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * Holds no mutable fields of its own; all per-run state lives in the two maps that generateAll
 * creates and passes down, so one instance can serve repeated runs.
 */
public final class EntityGenerator {
	/**
	 * Shared instance for callers; because the class keeps no per-run state, reusing it across
	 * runs carries nothing over.
	 */
	public static final EntityGenerator INSTANCE = new EntityGenerator();

	/**
	 * Runs only inside the designer, and throws RuntimeException before touching any file
	 * otherwise. Both maps start empty here and every config adds to them in turn, which is why
	 * the name map is produced once, after the loop, and lists entities from all configs.
	 */
	public final void generateAll() throws IOException {
		if (!DataConstant.isNewDesigner) {
			throw new RuntimeException("此功能只能在设计器中运行.");
		}
		// Maps entity name to its written table entity file; generateTableEntity also checks it to
		// skip a table name that an earlier table, in this config or an earlier one, already
		// produced.
		HashMapKeyIgnoreCase<File> tableFiles = new HashMapKeyIgnoreCase<File>(); // <String,File>
		HashMapKeyIgnoreCase<File> billFiles = new HashMapKeyIgnoreCase<File>(); // <String,File>
		// Configs are visited in the iterator's order, and tableFiles persists across them, so the
		// first config to reach a table name is the one that writes its entity.
		for (Iterator<?> iterator = ConfigManager.getInstance().iterator(); iterator.hasNext();) {
			Config config = (Config) iterator.next();
			// The designer's own config is excluded by a case-insensitive name match, so no
			// entities are generated for it.
			if (!config.name.equalsIgnoreCase("DesignConfig")) {
				generateConfig(config, tableFiles, billFiles);
			}
		}
		generateClassNameMap(ConfigManager.getInstance().getConfig(""), tableFiles, billFiles);
	}

	/**
	 * Clears this config's entity directory of earlier generated files first. Each writer skips an
	 * existing file, so without this step old output would stay in place and metadata changes
	 * would be silently ignored. It then generates from each private meta table of the config's
	 * metadata through its linked table.
	 */
	private void generateConfig(Config config, HashMapKeyIgnoreCase<File> tableFiles,
			HashMapKeyIgnoreCase<File> billFiles) throws IOException // <String,File>,<String,File>
	{
		deleteGenerated(new File(getEntityDir(config)));

		// Metadata is fetched from the designer tool by config name.
		BillMetaData data = ViewerTool.getBillMetaData().getMetaDataByConfigName(config.name);

		for (BillMetaTable table : data.getPrivateMetaTables().values()) {
			generateTable(config, tableFiles, billFiles, table.getLinkedTable());
		}
	}

	/**
	 * For a directory, the work is delegated to a FileScanFilter built with this generator; the
	 * array that listFiles returns is dropped, so any effect comes from the filter. A single file
	 * is deleted only when its text begins with exactly the two-line header the writers emit, so a
	 * file whose header was edited survives and, because writers skip existing files, is not
	 * overwritten either. A read failure is printed and the file is kept. A path that is neither a
	 * file nor a directory is ignored.
	 */
	final void deleteGenerated(File entityDir) {
		if (entityDir.isDirectory()) {
			entityDir.listFiles(new FileScanFilter(this));
		} else if (entityDir.isFile()) {
			try {
				if (FileUtils.readFileToString(entityDir)
						.startsWith("/*YigoCAD工具生成,这个文件会被重新生成,请不要修改这个文件,也不要创建同名的文件.*/\n"
								+ "/*如果你真的想改这个文件,请修改这两行,重新生成时将不覆盖.*/")) {

					entityDir.delete();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Dispatches on table type. A virtual detail table becomes one file holding an abstract class,
	 * one subclass per usable source bill and one rowset-backed subclass. Any other table that
	 * passes isEntityTable becomes table entities followed by a bill entity. Only the second
	 * branch adds to tableFiles and billFiles.
	 */
	private void generateTable(Config config, HashMapKeyIgnoreCase<File> tableFiles,
			HashMapKeyIgnoreCase<File> billFiles, BillMetaLinkedTable linkTable) throws IOException {
		// 生成虚拟转移表
		if (linkTable.TableType == EBillTableType.ebttDetailVirtual) {
			BillMetaLinkedTable detailTable = linkTable;
			BillMetaBillMgtCollection billMgts = detailTable.MetaBillMgts;
			int billCount = billMgts.Count();
			// Without any source bill there is nothing to map, so no file is produced for this
			// table.
			if (billCount == 0) {
				return;
			}
			// 源表单重复时不生成.
			ArrayList<String> srcBillKeys = new ArrayList<String>(); // 源表单keys
			for (BillMetaBillMgt billMgt : billMgts.values()) {
				if (srcBillKeys.contains(billMgt.SrcBillKey.toLowerCase())) {
					return;
				} else {
					srcBillKeys.add(billMgt.SrcBillKey.toLowerCase());

				}
			}
			// The initial capacity of 65536 characters only presizes the builder; longer output
			// still grows it.
			StringBuilder buff = new StringBuilder(1024 * 64);
			String entityName = EntityNameHelperHolder.getHelper().capitalizeTableName(detailTable.Key);

			// This header must match, character for character and including the newline between
			// its two lines, the text deleteGenerated checks, or later runs will not clear this
			// file.
			appendAll(buff, "/*YigoCAD工具生成,这个文件会被重新生成,请不要修改这个文件,也不要创建同名的文件.*/\n" //
					+ "/*如果你真的想改这个文件,请修改这两行,重新生成时将不覆盖.*/", "\n");
			appendAll(buff, "package ", Entity_Pkg, ";\n\n");
			appendAll(buff, "import java.math.BigDecimal;\n");
			appendAll(buff, "import java.sql.Date;\n");
			appendAll(buff, "import java.sql.Timestamp;\n");
			appendAll(buff, "import java.util.ArrayList;\n");
			appendAll(buff, "import java.util.List;\n");
			appendAll(buff, "import com.vellelia.myerp.common.datatype.BKBookmark;\n");
			appendAll(buff, "import com.vellelia.myerp.common.datatype.VarUtil;\n");
			appendAll(buff, "import com.vellelia.myerp.common.rowset.BKRowSet;\n");
			appendAll(buff, "import com.vellelia.myerp.dev.common.IDocument;\n");
			// An import is written only for source bills that also get a subclass below, namely
			// entity tables with at least one mapped field key, which keeps this filter in step
			// with the later loops.
			for (BillMetaBillMgt billMgt : billMgts.values()) {
				BillMetaLinkedTable linkTableJava = detailTable.getParentMetaData().MetaTables
						.ItemNotNull(billMgt.SrcBillKey).getLinkedTable();
				if (isEntityTable(linkTableJava) && billMgt.FieldKeys.size() > 0) {
					appendAll(buff, "import ", Entity_Pkg, ".",
							EntityNameHelperHolder.getHelper().capitalizeBillName(linkTableJava.Key), ";\n");
				}

			}
			appendAll(buff, "\n");

			String title = detailTable.Caption.replace("\\", "/") + "(" + detailTable.Key + ")";
			appendAll(buff, "/**\n").append(" * 虚拟迁移表  ").append(title).append("<br>\n");
			appendAll(buff, " * 迁移如下表单:");
			// Sources are listed comma-separated with a period after the last; with three bills
			// the line ends like A(a), B(b), C(c).
			for (int i = 0; i < billCount; i++) {
				BillMetaBillMgt billMgt = billMgts.Item(i);
				BillMetaLinkedTable srcTableBean = detailTable.getParentMetaData().MetaTables
						.ItemNotNull(billMgt.SrcBillKey).getLinkedTable();
				buff.append(srcTableBean.Caption.replace("\\", "\\\\") + "(" + srcTableBean.Key + ")")
						.append(i == billCount - 1 ? "." : ", ");
			}

			appendAll(buff, "*/\n");
			// The base class declares one abstract getter and setter per field of the virtual
			// table; each subclass below must implement all of them, either by mapping to a source
			// field or by throwing.
			appendAll(buff, "public abstract class ", entityName, " {\n"); // VirtualEntity

			for (BillMetaField field : detailTable.MetaFields.values()) {
				String fJavaType = javaTypeOf(field.FieldType);
				appendIndented(buff, "/**\n");
				appendIndented(buff, " * 根据字段Key,取字段", describeField(field), "的值\n");
				appendIndented(buff, " * @return\n");
				appendIndented(buff, " * @throws Throwable\n");
				appendIndented(buff, " */\n");
				String funcName = EntityNameHelperHolder.getHelper().capitalizeFieldName(field.Key);
				appendIndented(buff, "public abstract ", fJavaType, " get", funcName, "() throws Throwable;\n");
				appendIndented(buff, "\n");

				appendIndented(buff, "/**\n");
				appendIndented(buff, " * 根据字段Key,设置字段", describeField(field), "的值\n");
				appendIndented(buff, " * @return\n");
				appendIndented(buff, " * @throws Throwable\n");
				appendIndented(buff, " */\n");

				appendIndented(buff, "public abstract void set", funcName, "(", fJavaType, " value) throws Throwable;\n");
				appendIndented(buff, "\n");

			}

			appendIndented(buff, "/**\n");
			appendIndented(buff, " * 为表单的PrimeTableIndex增加一条明细,并返回相应的虚拟迁移表实体对象\n");
			appendIndented(buff, " * \n");
			appendIndented(buff, " * @param billEntity\n");
			appendIndented(buff, " * @return\n");
			appendIndented(buff, " * @throws Throwable\n");
			appendIndented(buff, " */\n");
			// Builds an if/else-if chain on the runtime class of billEntity. There is one branch
			// per source bill that is an entity table, has mapped fields and whose PrimeTableIndex
			// is not a single table. Each branch calls the bill's new<Table>() and wraps the last
			// list index. With sources A and B the output is if (billEntity instanceof A) {...}
			// else if (billEntity instanceof B) {...}, followed by the throw for any other class.
			appendIndented(buff, "public static <T extends AbstractBillEntity> ", entityName,
					" addDtl(T billEntity) throws Throwable {\n");
			boolean first = true;
			for (int i = 0; i < billCount; i++) {
				BillMetaBillMgt billMgt = billMgts.Item(i);
				BillMetaLinkedTable linkTableJava = detailTable.getParentMetaData().MetaTables
						.ItemNotNull(billMgt.SrcBillKey).getLinkedTable();
				if (!isEntityTable(linkTableJava)) {
					continue;
				}
				if (billMgt.FieldKeys.size() == 0) {
					continue;
				}

				String billClassName = EntityNameHelperHolder.getHelper().capitalizeBillName(linkTableJava.Key);
				String billVarName = EntityNameHelperHolder.getHelper().decapitalizeBillName(linkTableJava.Key);
				int tableIndex = billMgt.PrimeTableIndex;
				if (linkTableJava.IsSingleTable(tableIndex)) {
					continue;
				}
				String tableName = linkTableJava.getTableName(tableIndex);
				// first decides whether this branch opens the chain with if or closes the previous
				// branch with } else if; it is cleared only after a branch is actually written, so
				// skipped sources do not affect it.
				appendIndented(buff, first ? "    " : "    } else ", "if (billEntity instanceof ", billClassName,
						") {\n");
				appendIndented(buff, "        ", billClassName, " ", billVarName, " = (", billClassName,
						") billEntity;\n");
				appendIndented(buff, "        ", billVarName, ".new",
						EntityNameHelperHolder.getHelper().capitalizeTableName(tableName), "();\n");
				// size() - 1 is the row new<Table>() just created, because the generated new
				// method appends the new detail to the end of its list.
				appendIndented(buff, "        return new ", billClassName, "_", entityName, "(", billVarName, ", ",
						billVarName, ".", EntityNameHelperHolder.getHelper().decapitalizeTableName(tableName),
						"s().size() - 1);\n");

				first = false;
			}
			// The closing brace is needed only if some branch was opened; with none, the generated
			// body is just the throw.
			if (!first) {
				appendIndented(buff, "}\n");
			}

			appendIndented(buff,
					"    throw new RuntimeException(\"明细虚拟迁移表ConditionFields不支持\" + EntityClassNameMap.instance.getBillKey(billEntity.getClass()) + \"的增加数据.\");\n");

			appendIndented(buff, "}\n");
			appendIndented(buff, "\n");
			appendIndented(buff, "/**\n");
			appendIndented(buff, " * 为表单的PrimeTableIndex增加一条明细,并返回相应的虚拟迁移表实体对象\n");
			appendIndented(buff, " * \n");
			appendIndented(buff, " * @param billEntity\n");
			appendIndented(buff, " * @return\n");
			appendIndented(buff, " * @throws Throwable\n");
			appendIndented(buff, " */\n");
			// Same chain as the billEntity variant, but each branch compares the document's meta
			// table key, ignoring case, with the bill's key constant and builds the bill through
			// parseDocument.
			appendIndented(buff, "public static <T extends AbstractBillEntity> ", entityName,
					" addDtl(IDocument doc) throws Throwable {\n");
			appendIndented(buff, "    String tableKey = doc.getMetaTable().Key;\n");
			boolean firstDoc = true;
			for (int i = 0; i < billCount; i++) {
				BillMetaBillMgt billMgt = billMgts.Item(i);
				BillMetaLinkedTable linkTableJava = detailTable.getParentMetaData().MetaTables
						.ItemNotNull(billMgt.SrcBillKey).getLinkedTable();
				if (!isEntityTable(linkTableJava)) {
					continue;
				}
				if (billMgt.FieldKeys.size() == 0) {
					continue;
				}

				String billClassName = EntityNameHelperHolder.getHelper().capitalizeBillName(linkTableJava.Key);
				String billVarName = EntityNameHelperHolder.getHelper().decapitalizeBillName(linkTableJava.Key);
				int tableIndex = billMgt.PrimeTableIndex;
				if (linkTableJava.IsSingleTable(tableIndex)) {
					continue;
				}
				appendIndented(buff, firstDoc ? "    " : "    } else ", "if (", billClassName, ".", billClassName,
						".equalsIgnoreCase(tableKey)) {\n");
				appendIndented(buff, "        ", billClassName, " ", billVarName, " = ", billClassName,
						".parseDocument(doc);\n");
				String tableName = linkTableJava.getTableName(tableIndex);
				appendIndented(buff, "        ", billVarName, ".new",
						EntityNameHelperHolder.getHelper().capitalizeTableName(tableName), "();\n");
				appendIndented(buff, "        return new ", billClassName, "_", entityName, "(", billVarName, ", ",
						billVarName, ".", EntityNameHelperHolder.getHelper().decapitalizeTableName(tableName),
						"s().size() - 1);\n");
				firstDoc = false;
			}
			if (!firstDoc) {
				// End Last }
				appendIndented(buff, "}\n");
			}
			appendIndented(buff, "        throw new RuntimeException(\"明细虚拟迁移表", entityName,
					"不支持\" + tableKey + \"的迁移\");\n");
			appendIndented(buff, "    }\n");
			appendAll(buff, "\n");

			appendIndented(buff, "/**\n");
			appendIndented(buff, "* 根据IDocument解析生成虚拟迁移表的列表对象<br>\n");
			appendIndented(buff, "* 如果对IDocument的PrimeTableIndex增加一条数据,需要重新解析生成虚拟迁移表的列表对象\n");
			appendIndented(buff, "* \n");
			appendIndented(buff, "* @param doc\n");
			appendIndented(buff, "* @return\n");
			appendIndented(buff, "* @throws Throwable\n");
			appendIndented(buff, "*/\n");

			// Unlike addDtl, this keeps sources whose PrimeTableIndex is a single table: they
			// yield one wrapper at index 0, while detail tables yield one wrapper per current row.
			// The list is a snapshot, so rows added later need a fresh parse.
			appendIndented(buff, "public static List<", entityName, "> parse(IDocument doc) throws Throwable {\n");
			appendIndented(buff, "    List<", entityName, "> result = new ArrayList<", entityName, ">();\n");
			appendIndented(buff, "    String tableKey = doc.getMetaTable().Key;\n");
			boolean firstParse = true;
			for (int i = 0; i < billCount; i++) {
				BillMetaBillMgt billMgt = billMgts.Item(i);
				BillMetaLinkedTable linkTableJava = detailTable.getParentMetaData().MetaTables
						.ItemNotNull(billMgt.SrcBillKey).getLinkedTable();
				if (!isEntityTable(linkTableJava)) {
					continue;
				}
				if (billMgt.FieldKeys.size() == 0) {
					continue;
				}

				String billClassName = EntityNameHelperHolder.getHelper().capitalizeBillName(linkTableJava.Key);
				String billVarName = EntityNameHelperHolder.getHelper().decapitalizeBillName(linkTableJava.Key);
				int tableIndex = billMgt.PrimeTableIndex;
				appendIndented(buff, firstParse ? "    " : "    } else ", "if (", billClassName, ".", billClassName,
						".equalsIgnoreCase(tableKey)) {\n");
				appendIndented(buff, "        ", billClassName, " ", billVarName, " = ", billClassName,
						".parseDocument(doc);\n");
				if (linkTableJava.IsSingleTable(tableIndex)) {
					appendIndented(buff, "        result.add(new ", billClassName, "_", entityName, "(", billVarName,
							", 0));\n");
				} else {
					appendIndented(buff, "        int count = ", billVarName, ".",
							EntityNameHelperHolder.getHelper()
									.decapitalizeTableName(linkTableJava.getTableName(tableIndex)),
							"s().size();\n");
					appendIndented(buff, "        for (int i = 0; i < count; i++) {\n");
					appendIndented(buff, "            result.add(new ", billClassName, "_", entityName, "(", billVarName,
							", i));\n");
					appendIndented(buff, "        }\n");
				}
				firstParse = false;
			}
			// When no branch was written, the throw is wrapped in if (true) so that the following
			// return result; stays reachable and the generated method compiles; otherwise the
			// throw becomes the final else.
			appendIndented(buff, firstParse ? "    if (true) {\n" : "    } else {\n");
			appendIndented(buff, "        throw new RuntimeException(\"明细虚拟迁移表", entityName,
					"不支持\" + tableKey + \"的迁移\");\n");
			appendIndented(buff, "    }\n");
			appendIndented(buff, "    return result;\n");
			appendIndented(buff, "}\n");
			appendAll(buff, "\n");

			appendIndented(buff, "/**\n");
			appendIndented(buff, "* 根据表单实体解析生成虚拟迁移表的列表对象<br>\n");
			appendIndented(buff, "* 如果表单实体的PrimeTableIndex增加一条数据,需要重新解析生成虚拟迁移表的列表对象\n");
			appendIndented(buff, "* \n");
			appendIndented(buff, "* @param billEntity\n");
			appendIndented(buff, "* @return\n");
			appendIndented(buff, "* @throws Throwable\n");
			appendIndented(buff, "*/\n");

			appendIndented(buff, "public static <T extends AbstractBillEntity> List<", entityName,
					"> parse(T billEntity) throws Throwable {\n");
			appendIndented(buff, "    List<", entityName, "> result = new ArrayList<", entityName, ">();\n");
			boolean firstBill = true;
			for (int i = 0; i < billCount; i++) {
				BillMetaBillMgt billMgt = billMgts.Item(i);
				BillMetaLinkedTable linkTableJava = detailTable.getParentMetaData().MetaTables
						.ItemNotNull(billMgt.SrcBillKey).getLinkedTable();
				if (!isEntityTable(linkTableJava)) {
					continue;
				}
				if (billMgt.FieldKeys.size() == 0) {
					continue;
				}

				String billClassName = EntityNameHelperHolder.getHelper().capitalizeBillName(linkTableJava.Key);
				String billVarName = EntityNameHelperHolder.getHelper().decapitalizeBillName(linkTableJava.Key);
				int tableIndex = billMgt.PrimeTableIndex;
				appendIndented(buff, firstBill ? "    " : "    } else ", "if (billEntity instanceof ", billClassName,
						") {\n");
				appendIndented(buff, "        ", billClassName, " ", billVarName, " = (", billClassName,
						") billEntity;\n");
				if (linkTableJava.IsSingleTable(tableIndex)) {
					appendIndented(buff, "        result.add(new ", billClassName, "_", entityName, "(", billVarName,
							", 0));\n");
				} else {
					appendIndented(buff, "        int count = ", billVarName, ".",
							EntityNameHelperHolder.getHelper()
									.decapitalizeTableName(linkTableJava.getTableName(tableIndex)),
							"s().size();\n");
					appendIndented(buff, "        for (int i = 0; i < count; i++) {\n");
					appendIndented(buff, "            result.add(new ", billClassName, "_", entityName, "(", billVarName,
							", i));\n");
					appendIndented(buff, "        }\n");
				}
				firstBill = false;
			}
			// Same closing rule as in parse(IDocument), here reporting the bill key of the
			// unmatched entity class.
			appendIndented(buff, firstBill ? "    if (true) {\n" : "    } else {\n");
			appendIndented(buff,
					"        throw new RuntimeException(\"明细虚拟迁移表", entityName,
					"不支持\" + EntityClassNameMap.instance.getBillKey(billEntity.getClass()) + \"的迁移\");\n");
			appendIndented(buff, "    }\n");
			appendIndented(buff, "    return result;\n");
			appendIndented(buff, "}\n");

			appendIndented(buff, "/**\n");
			appendIndented(buff, "* 根据BKRowSet解析生成虚拟迁移表的列表对象<br>\n");
			appendIndented(buff, "* \n");
			appendIndented(buff, "* @param rst\n");
			appendIndented(buff, "* @return\n");
			appendIndented(buff, "* @throws Throwable\n");
			appendIndented(buff, "*/\n");

			// The generated method moves the cursor to the first row and wraps each row's bookmark
			// until it passes the last row, so calling it changes the rowset's current position.
			appendIndented(buff, "public static List<", entityName, "> parse(BKRowSet rst) throws Throwable {\n");
			appendIndented(buff, "    List<", entityName, "> result = new ArrayList<", entityName, ">();\n");
			appendIndented(buff, "    rst.bkFirst();\n");
			appendIndented(buff, "    while (!rst.bkIsAfterLast()){\n");
			appendIndented(buff, "    \tresult.add(new BKRowSet_", entityName, "(rst,rst.getBookMark()));\n");
			appendIndented(buff, "    \trst.bkNext();\n");
			appendIndented(buff, "    }\n");
			appendIndented(buff, "    return result;\n");
			appendIndented(buff, "}\n");
			appendIndented(buff, "}\n");
			appendAll(buff, "\n");

			// One subclass per source bill that passes the same entity-table and field-key filters
			// used above, named <BillClass>_<Entity>; it holds the bill entity and a row index
			// within the prime table.
			for (BillMetaBillMgt billMgt : detailTable.MetaBillMgts.values()) {
				BillMetaLinkedTable linkTableJava = detailTable.getParentMetaData().MetaTables
						.ItemNotNull(billMgt.SrcBillKey).getLinkedTable();
				if (!isEntityTable(linkTableJava)) {
					continue;
				}
				if (billMgt.FieldKeys.size() == 0) {
					continue;
				}

				String billClassName = EntityNameHelperHolder.getHelper().capitalizeBillName(linkTableJava.Key);
				String billVarName = EntityNameHelperHolder.getHelper().decapitalizeBillName(linkTableJava.Key);
				appendAll(buff, "class ", billClassName, "_", entityName, " extends ", entityName, " {\n");
				{
					appendIndented(buff, billClassName, " ", billVarName, ";\n");
					appendIndented(buff, "int index;\n");
					appendIndented(buff, "\n");
					appendIndented(buff, "", billClassName, "_", entityName, "(", billClassName, " ", billVarName,
							", int index) {\n");
					appendIndented(buff, "    this.", billVarName, " = ", billVarName, ";\n");
					appendIndented(buff, "    this.index = index;\n");

					appendIndented(buff, "}\n");
					appendIndented(buff, "\n");

				}

				{ // 生成GET/SET
					// Source and target field lists are read in parallel by position, so entry i
					// of each forms one mapping; a missing entry on either side drops only that
					// mapping and prints a console message.
					List<BillMetaField> srcFields = billMgt.getSrcFld();
					List<BillMetaField> tgtFields = billMgt.getTgtFld();
					int count = srcFields.size();
					int index = billMgt.PrimeTableIndex;
					List<BillMetaField> renderFields = new ArrayList<BillMetaField>();
					for (int i = 0; i < count; i++) {
						BillMetaField srcFld = srcFields.get(i);
						if (srcFld == null) // 存在源字段映射不存在的问题.
						{
							System.out.println(
									"虚拟迁移表" + entityName + "中" + billClassName + "的源字段" + billMgt.FieldKeys.get(i) + "不存在.");
							continue;
						}
						String srcFieldName = EntityNameHelperHolder.getHelper().capitalizeFieldName(srcFld.Key);
						BillMetaField tgtFld = tgtFields.get(i);
						if (tgtFld == null) // 存在目标字段映射不存在的问题
						{
							System.out.println("虚拟迁移表" + entityName + "中" + billClassName + "的目标字段"
									+ billMgt.TgtFieldKeys.get(i) + "不存在.");
							continue;
						}
						String tgtFieldName = EntityNameHelperHolder.getHelper().capitalizeFieldName(tgtFld.Key);
						// Getter and setter types come from the source field's type, because the
						// calls pass values straight through to the source bill's accessors.
						String javaType = javaTypeOf(srcFld.FieldType);
						// The source field's table index picks the access path. A single table is
						// read through the bill's own getter. A detail table is reached through
						// its list, at the wrapper's index when that table is the prime table and
						// at row 0 otherwise. For example, with PrimeTableIndex 2, a field on
						// table 2 gives .get(index) and a field on table 3 gives .get(0).
						int tableIndex = srcFld.getDBLocation();
						// GET
						appendIndented(buff, "@Override\n");
						appendIndented(buff, "public ", javaType, " get", tgtFieldName, "() throws Throwable {\n");
						if (linkTableJava.IsSingleTable(tableIndex)) {
							appendIndented(buff, "\treturn ", billVarName, ".get", srcFieldName, "();\n");
						} else {
							appendIndented(buff, "\treturn ", billVarName, ".",
									EntityNameHelperHolder.getHelper()
											.decapitalizeTableName(linkTableJava.getTableName(tableIndex)),
									"s().get(", index == tableIndex ? "index" : "0", ").get", srcFieldName, "();\n");
						}
						appendIndented(buff, "}\n");
						appendIndented(buff, "\n");
						// SET
						appendIndented(buff, "@Override\n");
						String valueType = javaTypeOf(srcFld.FieldType);
						appendIndented(buff, "public void  set", tgtFieldName, "(", valueType, " value) throws Throwable {\n");
						if (linkTableJava.IsSingleTable(tableIndex)) {
							appendIndented(buff, "\t ", billVarName, ".set", srcFieldName, "(value);\n");
						} else {
							appendIndented(buff, "\t ", billVarName, ".",
									EntityNameHelperHolder.getHelper()
											.decapitalizeTableName(linkTableJava.getTableName(tableIndex)),
									"s().get(", index == tableIndex ? "index" : "0", ").set", srcFieldName, "(value);\n");
						}
						appendIndented(buff, "}\n");
						appendIndented(buff, "\n");
						// Only target fields that received a mapping are recorded, so the next
						// loop can supply the remaining abstract methods.
						renderFields.add(tgtFld);
					}
					// Each virtual-table field without a mapping still needs concrete methods to
					// satisfy the abstract base, so these are generated to throw RuntimeException
					// when called.
					for (BillMetaField field : detailTable.MetaFields.values()) {
						if (!renderFields.contains(field)) {
							String javaType = javaTypeOf(field.FieldType);
							appendIndented(buff, "@Override\n");
							String fieldName = EntityNameHelperHolder.getHelper().capitalizeFieldName(field.Key);
							appendIndented(buff, "public ", javaType, " get", fieldName, "() throws Throwable {\n");
							appendIndented(buff, "    throw new RuntimeException(\"", billVarName,
									"不支持取字段", describeField(field), "的值.\");\n");
							appendIndented(buff, "}\n");
							appendIndented(buff, "\n");
							appendIndented(buff, "public void set", fieldName, "(", javaType,
									" value)throws Throwable {\n");
							appendIndented(buff, "    throw new RuntimeException(\"", billVarName,
									"不支持设置字段", describeField(field), "的值.\");\n");
							appendIndented(buff, "}\n");
							appendIndented(buff, "\n");
						}
					}
				}

				// End class
				appendAll(buff, "}\n");

			}
			// Rowset-backed subclass used by parse(BKRowSet). It reads and writes columns by the
			// field's DBColumnName at a fixed bookmark rather than through a bill entity, so it
			// implements every field.
			appendAll(buff, "class  BKRowSet_", entityName, " extends ", entityName, " {\n");
			{
				appendIndented(buff, "BKRowSet rst;\n");
				appendIndented(buff, "BKBookmark bkmark;\n");
				appendIndented(buff, "\n");
				appendIndented(buff, "", "BKRowSet_", entityName, "( BKRowSet rst, BKBookmark bkmark) {\n");

				appendIndented(buff, "    this.rst = rst;\n");
				appendIndented(buff, "    this.bkmark = bkmark;\n");
				appendIndented(buff, "}\n");
				appendIndented(buff, "\n");
				// 为此明细表生成取值和设置值的语句
				for (BillMetaField field : detailTable.MetaFields.values()) {
					String javaType = javaTypeOf(field.FieldType);
					appendIndented(buff, "@Override\n");
					String fieldName = EntityNameHelperHolder.getHelper().capitalizeFieldName(field.Key);
					appendIndented(buff, "public ", javaType, " get", fieldName, "() throws Throwable {\n");
					// The value is converted by the getter's Java type: String, int, BigDecimal,
					// Date and boolean through VarUtil; any other type is cast.
					if ("String".equals(javaType)) {
						appendIndented(buff, "\treturn VarUtil.toString(rst.bkGetObject(bkmark, \"" + field.DBColumnName
								+ "\"));\n");
					} else if ("int".equals(javaType)) {
						appendIndented(buff, "\treturn VarUtil.toInt(rst.bkGetObject(bkmark, \"" + field.DBColumnName
								+ "\"));\n");
					} else if ("BigDecimal".equals(javaType)) {
						appendIndented(buff, "\treturn VarUtil.toBigDecimal(rst.bkGetObject(bkmark, \"" + field.DBColumnName
								+ "\"));\n");
					} else if ("Date".equals(javaType)) {
						// Wraps the millisecond value from VarUtil.toDate(...).getTime() in a new
						// java.sql.Date, the Date type the generated file imports.
						appendIndented(buff,
								"\treturn  new java.sql.Date(VarUtil.toDate(rst.bkGetObject(bkmark, \"" + field.DBColumnName
										+ "\")).getTime());\n");
					} else if ("boolean".equals(javaType)) {
						appendIndented(buff, "\treturn VarUtil.toBoolean(rst.bkGetObject(bkmark, \"" + field.DBColumnName
								+ "\"));\n");
					} else {
						appendIndented(buff, "\treturn (", javaType, ") rst.bkGetObject(bkmark, \"" + field.DBColumnName
								+ "\");\n");
					}
					appendIndented(buff, "}\n");
					appendIndented(buff, "\n");
					appendIndented(buff, "public void set", fieldName, "(", javaType, " value)throws Throwable {\n");
					appendIndented(buff, "    rst.bkUpdateObject(bkmark, \"" + field.DBColumnName + "\", value);;\n");

					appendIndented(buff, "}\n");
					appendIndented(buff, "\n");

				}

			}
			appendAll(buff, "}\n");

			// start write Java
			File entityFile = new File(getEntityDir(config) + File.separator + entityName + ".java");
			// Written only when absent; together with deleteGenerated, this means a file whose
			// header was changed is never replaced.
			if (!entityFile.exists()) {
				FileUtils.writeStringToFile(entityFile, buff.toString(), "UTF-8");
			}

		}

		else {
			// Views, virtual details, tables with a null key and condition tables get no entity
			// classes at all.
			if (!isEntityTable(linkTable)) {
				return;
			}

			// Slot i holds the entity name for table index i. The length of count + 1 leaves room
			// for indices up to GetTableCount(). Slots stay null for tables rejected by
			// isValidTableName, and generateBillEntity skips null slots and starts at index 1.
			String[] tableEntityNames = new String[linkTable.GetTableCount() + 1];
			for (BillMetaTablePropItem tableProp : linkTable.PropItems.values()) {
				// Table entities must be generated first because they fill tableEntityNames, which
				// the bill entity needs for its members and accessors.
				generateTableEntity(config, tableFiles, tableProp, tableEntityNames);
			}
			generateBillEntity(config, billFiles, tableEntityNames, linkTable);
		}
	}

	/**
	 * Accepts a linked table unless it is a virtual detail, a view, has a null key, or has a key
	 * starting with Cond_; the prefix test is case-sensitive, so cond_X passes. It both routes
	 * tables and filters the source bills of virtual tables.
	 */
	private static boolean isEntityTable(BillMetaLinkedTable table) {
		if (table.TableType == EBillTableType.ebttDetailVirtual) {
			return false;
		}
		if (table.TableType == EBillTableType.ebttView) {
			return false;
		}
		String key = table.Key;
		if (key == null || key.startsWith("Cond_")) {
			return false;
		}
		return true;
	}

	/**
	 * Emits a class extending AbstractBillEntity, named from the bill key. For each non-null entry
	 * of tableEntityNames it adds one member: a single object when the table's getBillDtlIDField()
	 * is null, otherwise a List whose name ends in s. The generated parseDocument, new<Table> and
	 * delete<Table> all reach rowsets by the same table index i. The bill is put into billFiles
	 * even when its file already existed, so the name map still lists it.
	 */
	private void generateBillEntity(Config config, HashMapKeyIgnoreCase<File> billFiles, String[] tableEntityNames,
			BillMetaLinkedTable linkTable) throws IOException {
		StringBuilder buff = new StringBuilder(1024 * 64);
		appendAll(buff, "/*YigoCAD工具生成,这个文件会被重新生成,请不要修改这个文件,也不要创建同名的文件.*/\n" //
				+ "/*如果你真的想改这个文件,请修改这两行,重新生成时将不覆盖.*/", "\n");
		appendAll(buff, "package ", Entity_Pkg, ";\n\n");
		appendAll(buff, "import java.math.BigDecimal;\n");
		appendAll(buff, "import java.sql.Date;\n");
		appendAll(buff, "import java.sql.Timestamp;\n");
		appendAll(buff, "import java.util.ArrayList;\n");
		appendAll(buff, "import java.util.List;\n");
		appendAll(buff, "import com.vellelia.myerp.billmeta.BillMetaField;\n");
		appendAll(buff, "import com.vellelia.myerp.billmeta.BillMetaLinkedTable;\n");
		appendAll(buff, "import com.vellelia.myerp.common.datatype.BKBookmark;\n");
		appendAll(buff, "import com.vellelia.myerp.common.rowset.BKRowSet;\n");
		appendAll(buff, "import com.vellelia.myerp.dev.common.IDocument;\n");

		String entityName = EntityNameHelperHolder.getHelper().capitalizeBillName(linkTable.Key);
		String title = linkTable.Caption.replace("\\", "/") + "(" + linkTable.Key + ")";
		appendAll(buff, "/**\n");
		appendAll(buff, " * ", title, "<br>\n");
		appendAll(buff, " * 包含如下表实体:");
		boolean first = true;
		for (String tableName : tableEntityNames)
			if (tableName != null) {
				appendAll(buff, first ? "" : ", ", tableName);
				first = false;
			}
		appendAll(buff, ".\n");
		appendAll(buff, " * <br>", linkTable.Notes.replace("/*br*/", "<br>"), "\n");
		appendAll(buff, " */\n");
		appendAll(buff, "public class ", entityName, " extends AbstractBillEntity {\n");
		appendIndented(buff, "/**\n");
		appendIndented(buff, " * ", title, "的Key\n");
		appendIndented(buff, " */\n");
		// The class name doubles as the bill key constant that the generated parseDocument
		// compares with the document's meta table key.
		appendIndented(buff, "public static final String ", entityName, " = \"", entityName, "\";\n");

		int tableCount = tableEntityNames.length;
		String tableVarNames[] = new String[tableCount];
		for (int i = 1; i < tableCount; i++)
			if (tableEntityNames[i] != null) {
				tableVarNames[i] = EntityNameHelperHolder.getHelper().decapitalizeTableName(tableEntityNames[i]);

				BillMetaTablePropItem tableProp = linkTable.PropItems.Item(i);
				if (tableProp.getBillDtlIDField() == null) {
					appendIndented(buff, "private ", tableEntityNames[i], " ", tableVarNames[i], ";\n");
				} else {
					appendIndented(buff, "private List<", tableEntityNames[i], "> ", tableVarNames[i], "s;\n");
				}

			}

		appendIndented(buff, "/**\n");
		appendIndented(buff, " * 根据数据对象生成", title, "的实体对象<br>\n");
		appendIndented(buff, " * 如果数据对象的表单不是", title, ",则抛出RuntimeException.\n");
		appendIndented(buff, " * @param doc\n");
		appendIndented(buff, " * @return\n");
		appendIndented(buff, " * @throws Throwable\n");
		appendIndented(buff, " */\n");
		appendIndented(buff, "public static ", entityName, " parseDocument(IDocument doc) throws Throwable {\n");
		{
			// A document of another bill is rejected up front instead of yielding an entity filled
			// from the wrong tables.
			appendIndented(buff, "    if (!doc.getMetaTable().Key.equalsIgnoreCase(", entityName, ")) {\n");
			appendIndented(buff, "\t     throw new RuntimeException(\"数据对象不是", title, "的数据对象,无法生成", title, "实体.\");\n");
			appendIndented(buff, "    }\n");
			appendIndented(buff, "    ", entityName, " result = new ", entityName, "();\n");
			appendIndented(buff, "    result.document = doc;\n");
			appendIndented(buff, "    BKRowSet rst;\n");
			for (int i = 1; i < tableCount; i++) {
				if (tableEntityNames[i] != null) {
					appendIndented(buff, "    rst = doc.getRst(", i, ");\n");
					BillMetaTablePropItem tableProp = linkTable.PropItems.Item(i);
					// A head table wraps only the rowset's current bookmark, while a detail table
					// gets one entity per bookmark in the order getAllBookmark returns them.
					if (tableProp.getBillDtlIDField() == null) {
						appendIndented(buff, "    result.", tableVarNames[i], " = ", tableEntityNames[i],
								".parseRowset(rst, rst.getBookMark());\n");
					} else {
						appendIndented(buff, "    result.", tableVarNames[i], "s = new ArrayList<", tableEntityNames[i],
								">();\n");
						appendIndented(buff, "    for (BKBookmark bkmk : rst.getAllBookmark()) {\n");
						appendIndented(buff, "        result.", tableVarNames[i], "s.add(", tableEntityNames[i],
								".parseRowset(rst, bkmk));\n");
						appendIndented(buff, "    }\n");

					}
				}
			}
			appendIndented(buff, "    return result;\n");
		}
		appendIndented(buff, "}\n");

		// The generated metaTable() caches its lookup in a static field on the first call, so that
		// class sees the metadata as it was at that moment.
		appendIndented(buff, "private static BillMetaLinkedTable metaTable;\n");
		appendIndented(buff, "public static BillMetaLinkedTable metaTable() throws Throwable {\n");
		appendIndented(buff, "    if (metaTable == null) {\n");
		appendIndented(buff, "        metaTable = EntityHelper.instance.getMetaData().MetaTables.ItemNotNull(\"",
				entityName, "\").getLinkedTable();\n");
		appendIndented(buff, "    }\n");
		appendIndented(buff, "    return metaTable;\n");
		appendIndented(buff, "}\n");
		appendIndented(buff, "@Override\n");
		appendIndented(buff, "protected BillMetaField getMetaField(String fieldKey) throws Throwable {\n");
		appendIndented(buff, "    return metaTable().MetaFields.ItemNotNull(fieldKey);\n");
		appendIndented(buff, "}\n");

		for (int i = 1; i < tableCount; i++)
			if (tableEntityNames[i] != null) {
				BillMetaTablePropItem tableProp = linkTable.PropItems.Item(i);
				if (tableProp.getBillDtlIDField() == null) {
					// 单主表
					appendIndented(buff, "/**\n");
					appendIndented(buff, " * 取", tableEntityNames[i], "实体列表\n");
					appendIndented(buff, " * @return\n");
					appendIndented(buff, " */\n");
					appendIndented(buff, "public ", tableEntityNames[i], " ", tableVarNames[i], "() {\n");
					appendIndented(buff, "    return ", tableVarNames[i], ";\n");
					appendIndented(buff, "}\n");
				} else {
					// 明细表
					appendIndented(buff, "/**\n");
					appendIndented(buff, " * 取", tableEntityNames[i], "实体列表\n");
					appendIndented(buff, " * @return\n");
					appendIndented(buff, " */\n");
					appendIndented(buff, "public List<", tableEntityNames[i], "> ", tableVarNames[i], "s() {\n");
					appendIndented(buff, "    return ", tableVarNames[i], "s;\n");
					appendIndented(buff, "}\n");

					// Begin AppenddtlS
					appendIndented(buff, "/**\n");
					appendIndented(buff, " * 新增", tableEntityNames[i], "实体对象\n");
					appendIndented(buff, " * @return\n");
					appendIndented(buff, " */\n");
					appendIndented(buff, "public ", tableEntityNames[i], " new", tableEntityNames[i],
							"() throws Throwable {\n");
					// The generated new<Table> inserts a row in rowset i, wraps its bookmark and
					// appends it to the list, so the list's last element is the newest row; addDtl
					// relies on this through size() - 1.
					appendIndented(buff, "    BKRowSet rst = document.getRst(", i, ");\n");
					appendIndented(buff, "    BKBookmark bkmk = rst.bkInsertRow();\n");
					appendIndented(buff, "    ", tableEntityNames[i], " dtl = ", tableEntityNames[i],
							".parseRowset(rst, bkmk);\n");
					appendIndented(buff, "    ", tableVarNames[i], "s.add(dtl);\n");
					appendIndented(buff, "    return dtl;\n");
					appendIndented(buff, "}\n");
					// End AppenddtlS

					appendIndented(buff, "/**\n");
					appendIndented(buff, " * 删除", tableEntityNames[i], "实体对象\n");
					appendIndented(buff, " */\n");
					appendIndented(buff, "public void delete", tableEntityNames[i], "(", tableEntityNames[i],
							" dtl) throws Throwable {\n");
					// The generated delete<Table> saves the rowset status, moves to the entity's
					// bookmark, deletes the row and then restores the saved status, so a deletion
					// leaves the rowset's status as it was.
					appendIndented(buff, "    BKRowSet rst = document.getRst(", i, ");\n");
					appendIndented(buff, "    String rowStatus = rst.getRowSetStatus();\n");
					appendIndented(buff, "    BKBookmark bkmk =dtl.bkmk;\n");
					appendIndented(buff, "    rst.setBookMark(bkmk);\n");
					appendIndented(buff, "    rst.bkDeleteRow();\n");
					appendIndented(buff, "    rst.setRowSetStatus(rowStatus);\n");
					appendIndented(buff, "}\n");

				}
				for (BillMetaField field : tableProp.getMetaFields().values()) {
					// Keys containing @ are skipped in every field loop, so such fields get
					// neither constants nor accessors.
					if (field.Key.indexOf("@") >= 0) {
						continue;
					}
					String fieldName = EntityNameHelperHolder.getHelper().capitalizeFieldName(field.Key);
					String fieldTitle = describeField(field);
					// A field constant with the class's own name would duplicate the bill key
					// constant declared above, which Java rejects, so that constant is left out.
					if (!fieldName.equals(entityName)) {
						appendIndented(buff, "/**\n");
						appendIndented(buff, " * 字段", fieldTitle, "的Key\n");
						appendIndented(buff, " */\n");
						appendIndented(buff, "public static final String ", fieldName, " = \"", fieldName, "\";\n");
					}
					String fieldType = javaTypeOf(field.FieldType);
					String fieldTypeName = toValueSuffix(fieldType);
					// Head tables get a scalar getter and setter through value<Suffix> and value.
					// Detail tables get only a list getter through valueList<Suffix>; for example,
					// a decimal field on a detail table yields List<BigDecimal> getX() returning
					// valueListBigDecimal(X).
					if (tableProp.getBillDtlIDField() == null) {
						appendIndented(buff, "/**\n");
						appendIndented(buff, " * 根据字段Key,取字段", fieldTitle, "的值\n");
						appendIndented(buff, " * @return\n");
						appendIndented(buff, " * @throws Throwable\n");
						appendIndented(buff, " */\n");
						appendIndented(buff, "public ", fieldType, " get", fieldName, "() throws Throwable {\n");
						appendIndented(buff, "\treturn value", fieldTypeName, "(", fieldName, ");\n");
						appendIndented(buff, "}\n");

						appendIndented(buff, "/**\n");
						appendIndented(buff, " * 根据字段Key,设置字段", fieldTitle, "的值\n");
						appendIndented(buff, " * @return\n");
						appendIndented(buff, " * @throws Throwable\n");
						appendIndented(buff, "  */\n");
						appendIndented(buff, "public void set", fieldName, "(", fieldType, " value) throws Throwable {\n");
						appendIndented(buff, "\tvalue(", fieldName, ", value);\n");
						appendIndented(buff, "}\n");
					} else {
						appendIndented(buff, "/**\n");
						appendIndented(buff, " * 根据字段Key,取字段", fieldTitle, "的值\n");
						appendIndented(buff, " * @return\n");
						appendIndented(buff, " * @throws Throwable\n");
						appendIndented(buff, " */\n");
						// A generic type argument cannot be primitive, so int becomes Integer and
						// boolean becomes Boolean in the list type.
						appendIndented(buff, "public List<", fieldType.equals("int") ? "Integer"
								: fieldType.equals("boolean") ? "Boolean" : fieldType, "> get",
								fieldName, "() throws Throwable {\n");
						appendIndented(buff, "\treturn valueList", fieldTypeName, "(", fieldName, ");\n");
						appendIndented(buff, "}\n");
					}
				}

			}
		appendAll(buff, "}\n");

		File entityFile = new File(getEntityDir(config) + File.separator + entityName + ".java");
		if (!entityFile.exists()) {
			FileUtils.writeStringToFile(entityFile, buff.toString(), "UTF-8");
		}
		billFiles.put(entityName, entityFile);
	}

	/**
	 * Records the entity name in tableEntityNames before deciding whether to write, so a table
	 * already produced elsewhere is still referenced by this bill's entity. A table name already
	 * in tableFiles is skipped with a console message. Otherwise the emitted AbstractTableEntity
	 * subclass holds constructors, an optional findBy lookup, parseRowset, key constants, a
	 * key-to-column map, and accessors by key and by column name.
	 */
	private void generateTableEntity(Config config, HashMapKeyIgnoreCase<File> tableFiles,
			BillMetaTablePropItem tableProp, String[] tableEntityNames) throws IOException {
		String tableName = tableProp.getTableName();
		// Names containing a space, = or { are not plain table names; such tables leave their slot
		// null and get no entity.
		if (isValidTableName(tableName) == false) {
			return;
		}
		BillMetaLinkedTable linkTable = tableProp.getParentLinkedTable();
		int tableIndex = tableProp.getTableIndex();
		String entityName = EntityNameHelperHolder.getHelper().capitalizeTableName(tableName);
		tableEntityNames[tableIndex] = entityName;

		if (tableFiles.containsKey(tableName)) {
			// 已有同名的表实体,不再生成.
			System.out.println(linkTable.Caption + "(" + linkTable.Key + ")第" + tableIndex + "张数据库表"
					+ tableName + "没有生成bean");
		} else {

			StringBuilder buff = new StringBuilder(1024 * 64);
			appendAll(buff, "/*YigoCAD工具生成,这个文件会被重新生成,请不要修改这个文件,也不要创建同名的文件.*/\n" //
					+ "/*如果你真的想改这个文件,请修改这两行,重新生成时将不覆盖.*/", "\n");
			appendAll(buff, "package ", Entity_Pkg, ";\n\n");
			appendAll(buff, "import java.math.BigDecimal;\n");
			appendAll(buff, "import java.sql.Date;\n");
			appendAll(buff, "import java.sql.Timestamp;\n");
			appendAll(buff, "import com.vellelia.myerp.common.HashMapKeyIgnoreCase;\n");
			appendAll(buff, "import com.vellelia.myerp.common.datatype.BKBookmark;\n");
			appendAll(buff, "import com.vellelia.myerp.common.rowset.BKRowSet;\n");
			appendAll(buff, "import com.vellelia.yigo.entity.AbstractTableEntity;\n");
			String title = linkTable.Caption + "(" + linkTable.Key + ")第" + tableIndex + "张数据库表";
			appendAll(buff, "/**\n");
			appendAll(buff, " * ", title, "\n");
			appendAll(buff, " * 包含如下字段:");
			boolean first = true;
			for (BillMetaField field : tableProp.getMetaFields().values()) {
				appendAll(buff, first ? "" : ", ", field.Caption, "(", field.Key, ")");
				first = false;
			}
			appendAll(buff, ".\n");

			appendAll(buff, " * <br>", linkTable.Notes.replace("/*br*/", "<br>"), "\n");
			appendAll(buff, " */\n");
			appendAll(buff, "public class ", entityName, " extends AbstractTableEntity {\n");

			appendIndented(buff, "/**\n");
			appendIndented(buff, " * ", linkTable.Caption, "(", linkTable.Key, ")第", tableProp.getTableIndex(),
					"张数据库表表名\n");
			appendIndented(buff, " */\n");
			appendIndented(buff, "public static final String ", entityName, " =\"", entityName, "\";\n");

			// Constructor
			appendIndented(buff, "public ", entityName, "() {\n");
			appendIndented(buff, "    super();\n");
			appendIndented(buff, "}\n");
			appendIndented(buff, "/**\n");
			appendIndented(buff, " * 根据数据创建", title, "实体\n");
			appendIndented(buff, " * <br>", linkTable.Notes.replace("/*br*/", "<br>"), "\n");
			appendIndented(buff, " * \n");
			appendIndented(buff, " * @param data\n");
			appendIndented(buff, " * @param bkmk\n");
			appendIndented(buff, " */\n");
			appendIndented(buff, "public ", entityName, "(BKRowSet data, BKBookmark bkmk) {\n");
			appendIndented(buff, "    super(data, bkmk);\n");
			appendIndented(buff, "}\n");

			// findBy is generated only when the table has a primary field, and its parameter type
			// follows that field's Java type.
			BillMetaField primaryField = tableProp.GetPrimaryField();
			if (primaryField != null) {
				String primaryFieldKey = primaryField.Key;
				String fieldName = EntityNameHelperHolder.getHelper().capitalizeFieldName(primaryFieldKey);
				String primaryName = EntityNameHelperHolder.getHelper().decapitalizeFieldName(primaryFieldKey);

				String fieldType = javaTypeOf(primaryField.FieldType);
				appendIndented(buff, "/**\n");
				appendIndented(buff, " * 利用表实体管理器查询", title, "实体,找不到返回null,找到多条会有RuntimeException的报错.\n");
				appendIndented(buff, " * \n");
				appendIndented(buff, " * @param manager\n");
				appendIndented(buff, " * @param id\n");
				appendIndented(buff, " * @return\n");
				appendIndented(buff, " * @throws Throwable\n");
				appendIndented(buff, " */\n");
				appendIndented(buff, "public static ", entityName, " findBy", fieldName, "(ITableEntityManager manager, ",
						fieldType, " ", primaryName, ") throws Throwable {\n");
				appendIndented(buff, "\t  return manager.find(", entityName, ".class, ", primaryName, ");\n");
				appendIndented(buff, "}\n");
			}

			appendIndented(buff, "/**\n");
			appendIndented(buff, " * 根据数据创建", title, "实体\n");
			appendIndented(buff, " * <br>", linkTable.Notes.replace("/*br*/", "<br>"), "\n");
			appendIndented(buff, " * \n");
			appendIndented(buff, " * @param data\n");
			appendIndented(buff, " * @param bkmk\n");
			appendIndented(buff, " */\n");
			appendIndented(buff, "public static ", entityName, " parseRowset(BKRowSet rst, BKBookmark bkmk) {\n");
			appendIndented(buff, "    return new ", entityName, "(rst, bkmk);\n");
			appendIndented(buff, "}\n");

			// Collects Javadoc per constant name, so a field key and a column name that match
			// ignoring case give one constant with both descriptions instead of two clashing
			// declarations.
			HashMapKeyIgnoreCase<String> fileds = new HashMapKeyIgnoreCase<String>(); // <String>
			for (BillMetaField field : tableProp.getMetaFields().values()) {
				if (field.Key.indexOf("@") >= 0) {
					continue;
				}
				String fldKey = EntityNameHelperHolder.getHelper().capitalizeFieldName(field.Key);
				appendKeyDoc(fldKey, field, fileds, "字段Key");
				String fldName = EntityNameHelperHolder.getHelper().capitalizeFieldName(field.DBColumnName);
				appendKeyDoc(fldName, field, fileds, "数据库字段名");
			}
			writeKeyConstants(fileds, buff);
			// The generated static map goes from the capitalized key text to a column-name
			// constant; when key and column match ignoring case, the key's own spelling is
			// referenced.
			appendIndented(buff, "static HashMapKeyIgnoreCase<String> key2ColumnNames = new HashMapKeyIgnoreCase<String>();\n");
			appendIndented(buff, "static {\n");
			for (BillMetaField field : tableProp.getMetaFields().values()) {
				if (field.Key.indexOf("@") >= 0) {
					continue;
				}
				String key = EntityNameHelperHolder.getHelper().capitalizeFieldName(field.Key);
				String col = EntityNameHelperHolder.getHelper().capitalizeFieldName(field.DBColumnName);
				if (key.equalsIgnoreCase(col)) {
					appendIndented(buff, "    key2ColumnNames.put(\"", key, "\", ", key, ");\n");
				} else {
					appendIndented(buff, "    key2ColumnNames.put(\"", key, "\", ", col, ");\n");
				}
			}
			appendIndented(buff, "}\n");

			appendIndented(buff, "@Override\n");
			appendIndented(buff, "protected String getColumnNameByKey(String fieldKey) {\n");
			appendIndented(buff, "    return key2ColumnNames.get(fieldKey);\n");
			appendIndented(buff, "}\n");

			List<String> rendered = new ArrayList<String>();
			for (BillMetaField field : tableProp.getMetaFields().values()) {
				if (field.Key.indexOf("@") >= 0) {
					continue;
				}
				String fieldName = EntityNameHelperHolder.getHelper().capitalizeFieldName(field.Key);
				String fieldName2 = EntityNameHelperHolder.getHelper().capitalizeFieldName(field.DBColumnName);
				// When key and column match ignoring case, fieldName2 takes the key's spelling, so
				// both accessor pairs refer to one constant name.
				if (fieldName.equalsIgnoreCase(fieldName2)) // 字段Key和列名相同就不翻译
				{
					fieldName2 = fieldName;
				}
				String fieldTitle = describeField(field);
				boolean hasNotes = (field.Notes != null && field.Notes.length() > 0);
				// Notes is read only when present, following the check on the line above.
				String fieldNotes = hasNotes ? field.Notes.replace("/*br*/", "<br>") : "";

				String fieldType = javaTypeOf(field.FieldType);
				String fieldTypeName = toValueSuffix(fieldType);

				appendIndented(buff, "/**\n");
				appendIndented(buff, " * 根据字段Key,取", fieldTitle, "的值.", hasNotes ? ("<br>" + fieldNotes) : "", "\n");
				appendIndented(buff, " * @return\n");
				appendIndented(buff, " * @throws Throwable\n");
				appendIndented(buff, " */\n");
				appendIndented(buff, "public ", fieldType, " get", fieldName, "() throws Throwable {\n");
				// Reads go through value_<Suffix> and writes through valueByColumnName, both with
				// the column-name constant, so the key-named and column-named accessors reach the
				// same column.
				appendIndented(buff, "    return value_", fieldTypeName, "(", fieldName2, ");\n");
				appendIndented(buff, "}\n");

				appendIndented(buff, "/**\n");
				appendIndented(buff, " * 根据字段Key,设置", fieldTitle, "的值.", hasNotes ? ("<br>" + fieldNotes) : "", "\n");
				appendIndented(buff, " * @param value\n");
				appendIndented(buff, " * @throws Throwable\n");
				appendIndented(buff, " */\n");
				appendIndented(buff, "public void set", fieldName, "(", fieldType, " value) throws Throwable {\n");
				appendIndented(buff, "    valueByColumnName(", fieldName2, ", value);\n");
				appendIndented(buff, "}\n");

				// Two fields sharing a column name each get key-named accessors, but the
				// column-named get_/set_ pair is written once, since a second pair would repeat
				// the same method signatures.
				if (rendered.contains(fieldName2.intern())) {
					continue;
				}
				rendered.add(fieldName2.intern());

				appendIndented(buff, "/**\n");
				appendIndented(buff, " * 根据数据库字段名,取", fieldTitle, "的值.", hasNotes ? ("<br>" + fieldNotes) : "", "\n");
				appendIndented(buff, " * @return\n");
				appendIndented(buff, " * @throws Throwable\n");
				appendIndented(buff, " */\n");
				appendIndented(buff, "public ", fieldType, " get_", fieldName2, "() throws Throwable {\n");
				appendIndented(buff, "    return value_", fieldTypeName, "(", fieldName2, ");\n");
				appendIndented(buff, "}\n");

				appendIndented(buff, "/**\n");
				appendIndented(buff, " * 根据数据库字段名,设置", fieldTitle, "的值.", hasNotes ? ("<br>" + fieldNotes) : "", "\n");
				appendIndented(buff, " * @param value\n");
				appendIndented(buff, " * @throws Throwable\n");
				appendIndented(buff, " */\n");
				appendIndented(buff, "public void set_", fieldName2, "(", fieldType, " value) throws Throwable {\n");
				appendIndented(buff, "    valueByColumnName(", fieldName2, ", value);\n");
				appendIndented(buff, "}\n");

			}
			appendAll(buff, "}\n");

			File entityFile = new File(getEntityDir(config) + File.separator + entityName + ".java");
			if (!entityFile.exists()) {
				FileUtils.writeStringToFile(entityFile, buff.toString(), "UTF-8");
			}
			tableFiles.put(entityName, entityFile);

		}
	}

	/**
	 * Used for the package line of each generated file and, with dots turned into separators, for
	 * the output directory.
	 */
	private static final String Entity_Pkg = "com.vellelia.yigo.entity";

	/**
	 * Builds indented Javadoc lines for one constant and appends them to any text already stored
	 * under the same case-insensitive key. For example, key Qty and column QTY end up as one entry
	 * holding the field-key line followed by the column-name line.
	 */
	private void appendKeyDoc(String key, BillMetaField field, HashMapKeyIgnoreCase<String> doc, String docLabel) // <String>
	{
		key = key.intern();
		StringBuilder buff = new StringBuilder(100);
		appendIndented(buff, " * ", describeField(field), "的" + docLabel + "<br>\n");
		if ((field.Notes != null && field.Notes.length() > 0)) {
			appendIndented(buff, " * <br>", field.Notes.replace("/*br*/", "<br>"), "<br>\n");
		}
		if (doc.containsKey(key) == false) {
			doc.put(key, buff.toString());
		} else {
			String old = doc.get(key);
			doc.put(key, old + buff.toString());
		}
	}

	/**
	 * Each entry becomes one constant whose name and string value are the key's text form,
	 * preceded by the collected Javadoc. The stored text already carries its own indentation and
	 * line breaks, so only the opening line is indented here. Constants appear in the map's
	 * iteration order.
	 */
	private void writeKeyConstants(HashMapKeyIgnoreCase<String> doc, StringBuilder buff) // <String>
	{

		for (Map.Entry<KeyIngoreCase, String> entry : doc.entrySet()) {
			KeyIngoreCase key = entry.getKey();
			String str = entry.getValue();
			appendIndented(buff, "/**\n", str);
			appendIndented(buff, " */\n");
			appendIndented(buff, "public static final String ", key, " = \"", key, "\";\n");
		}
	}

	/**
	 * Returns the key alone when the caption is null or empty, otherwise caption(key) with each
	 * backslash doubled so the text can sit inside generated string literals; caption A\B and key
	 * F1 give A\\B(F1).
	 */
	private static String describeField(BillMetaField field) {
		String caption = field.Caption;
		if (caption == null || caption.length() == 0) {
			return field.Key;
		} else {
			return new StringBuilder(64).append(caption.replace("\\", "\\\\")).append("(").append(field.Key).append(")")
					.toString();
		}
	}

	/**
	 * T_Order passes; T Order, a=b and {x} fail, as do null and the empty string.
	 */
	private static boolean isValidTableName(String tableName) {
		if (tableName == null || tableName.length() <= 0 || tableName.indexOf(" ") >= 0 || tableName.indexOf("=") >= 0
				|| tableName.indexOf("{") >= 0) {
			return false;
		}
		return true;
	}

	/**
	 * Maps each field type to the Java type name written into generated code. ID, count, status,
	 * select and row-number types become int, text-like types String, decimal, price, amount and
	 * money BigDecimal, date Date (DateInt is int), timestamp Timestamp, bool boolean, and
	 * attachment byte[]. Any other type throws, stopping the run after whatever files were already
	 * written.
	 */
	private static String javaTypeOf(EBillFieldType fieldType) {
		if (fieldType == EBillFieldType.ebftItemID || fieldType == EBillFieldType.ebftCluster
				|| fieldType == EBillFieldType.ebftInt || fieldType == EBillFieldType.ebftBillID
				|| fieldType == EBillFieldType.ebftBillDtlID || fieldType == EBillFieldType.ebftBillType
				|| fieldType == EBillFieldType.ebftRowNo || fieldType == EBillFieldType.ebftStatus
				|| fieldType == EBillFieldType.ebftSelect || fieldType == EBillFieldType.ebftDynamicItemID) {
			return "int";
		} else if (fieldType == EBillFieldType.ebftVarchar || fieldType == EBillFieldType.ebftMultiItemID) {
			return "String";
		} else if (fieldType == EBillFieldType.ebftItemProp) {
			return "String";
		} else if (fieldType == EBillFieldType.ebftMtlExProp) {
			return "String";
		} else if (fieldType == EBillFieldType.ebftDecimal) {
			return "BigDecimal";
		} else if (fieldType == EBillFieldType.ebftPrice) {
			return "BigDecimal";
		} else if (fieldType == EBillFieldType.ebftAmount || fieldType == EBillFieldType.ebftMoney) {
			return "BigDecimal";
		} else if (fieldType == EBillFieldType.ebftDate) {
			return "Date";
		} else if (fieldType == EBillFieldType.ebftDateInt) {
			return "int";
		} else if (fieldType == EBillFieldType.ebftTimeStamp) {
			return "Timestamp";
		} else if (fieldType == EBillFieldType.ebftBool) {
			return "boolean";
		} else if (fieldType == EBillFieldType.ebftAttachment) {
			return "byte[]";
		} else {
			throw new RuntimeException("Unknown EBillFieldType=" + fieldType);
		}
	}

	/**
	 * Turns a Java type name into the suffix of the base-class accessor that generated code calls:
	 * int gives Int, boolean gives Boolean, byte[] gives ByteArray, and other names pass
	 * unchanged, so BigDecimal yields valueBigDecimal or value_BigDecimal.
	 */
	private static String toValueSuffix(String fieldType) {
		return (fieldType == "int") ? "Int" : (fieldType == "boolean") ? "Boolean"
				: (fieldType == "byte[]") ? "ByteArray" : fieldType;
	}

	/**
	 * Emits one class whose static block registers each collected table and bill entity class
	 * against its name constant, with lookups from a class to its table name or bill key. Table
	 * names are checked again with isValidTableName, while bill names are used as they are.
	 */
	private void generateClassNameMap(Config config, HashMapKeyIgnoreCase<File> tableFiles,
			HashMapKeyIgnoreCase<File> billFiles) throws IOException // <String,File>,<String,File>
	{
		StringBuilder buff = new StringBuilder(1024 * 4);
		appendAll(buff, "/*YigoCAD工具生成,这个文件会被重新生成,请不要修改这个文件,也不要创建同名的文件.*/\n" //
				+ "/*如果你真的想改这个文件,请修改这两行,重新生成时将不覆盖.*/", "\n");
		appendAll(buff, "package ", Entity_Pkg, ";\n\n");
		appendAll(buff, "import java.util.HashMap;\n");
		appendAll(buff, "import java.util.Map;\n");

		appendAll(buff, "public class EntityClassNameMap implements IEntityClassNameMap {\n");
		appendIndented(buff,
				"public static IEntityClassNameMap instance = new EntityClassNameMap();\n");
		appendIndented(buff, "private static Map<Class<?>, String> tableEntityNames = new HashMap<Class<?>, String>();\n");
		appendIndented(buff, "private static Map<Class<?>, String> billEntityNames = new HashMap<Class<?>, String>();\n");
		appendIndented(buff, "static {\n");
		// Each registered name must match a generated class and its same-named constant, or the
		// emitted map will not compile.
		for (String tableName : tableFiles.getKeys()) {
			if (isValidTableName(tableName)) {
				appendIndented(buff, "    tableEntityNames.put(", tableName, ".class, ", tableName, ".", tableName,
						");\n");
			}
		}
		for (String billName : billFiles.getKeys()) {
			appendIndented(buff, "    billEntityNames.put(", billName, ".class, ", billName, ".", billName, ");\n");
		}
		appendIndented(buff, "}\n");

		appendIndented(buff, "@Override\n");
		appendIndented(buff, "public boolean isTable(Class<?> clz) {\n");
		appendIndented(buff, "    return tableEntityNames.containsKey(clz);\n");
		appendIndented(buff, "}\n");

		appendIndented(buff, "@Override\n");
		appendIndented(buff, "public boolean isBill(Class<?> clz) {\n");
		appendIndented(buff, "    return billEntityNames.containsKey(clz);\n");
		appendIndented(buff, "}\n");

		appendIndented(buff, "@Override\n");
		appendIndented(buff, "public String getTableName(Class<?> clz) {\n");
		appendIndented(buff, "    return tableEntityNames.get(clz);\n");
		appendIndented(buff, "}\n");

		appendIndented(buff, "@Override\n");
		appendIndented(buff, "public String getBillKey(Class<?> clz) {\n");
		appendIndented(buff, "    return billEntityNames.get(clz);\n");
		appendIndented(buff, "}\n");
		appendAll(buff, "}\n");

		File nameMapFile = new File(getEntityDir(config) + File.separator + "EntityClassNameMap.java");
		if (!nameMapFile.exists()) {
			FileUtils.writeStringToFile(nameMapFile, buff.toString(), "UTF-8");
		}

	}

	/**
	 * Null arguments are skipped rather than appended as the text null, and the builder is
	 * returned so that calls can be chained, as the Javadoc header code does.
	 */
	private static StringBuilder appendAll(StringBuilder buff, Object... text) {
		for (Object str : text)
			if (str != null) {
				buff.append(str);
			}
		return buff;
	}

	/**
	 * Adds four spaces once per call, not once per line, so text with several line breaks is
	 * indented only on its first line; callers therefore emit one line per call.
	 */
	private StringBuilder appendIndented(StringBuilder buff, Object... text) {
		buff.append("    ");
		return appendAll(buff, text);
	}

	private static String getEntityDir(Config config) {
		// The entity directory is the config's source path plus the package path, for example
		// sourcePath/com/vellelia/yigo/entity.
		return FilePathIngoreCase.getPath(config.sourcePath + File.separator + Entity_Pkg.replace(".", File.separator));
	}

}
