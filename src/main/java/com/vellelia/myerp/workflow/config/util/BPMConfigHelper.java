/*
 * Keeps a cached BillMetaBPM catalogue of workflow groups, workflow versions and bill-to-workflow
 * maps. The catalogue is mirrored in BillMetaBPM.xml under the server config's Module/SCM/BPM
 * folder, next to one <key>_V<version>.xml definition file per workflow version and optional
 * LocalData overlay files. getBillMetaBPM loads the catalogue lazily from that XML. initConfig
 * rebuilds it from the WF_ database tables, initSyncConfigFromDB merges database groups and
 * workflow keys into it, and workflowUpgrade folds an older Module/SCM/Workflow folder into it.
 * getBillMetaBPM, initConfig and initSyncConfigFromDB hold lock while they read or replace the
 * shared static cache.
 */
package com.vellelia.myerp.workflow.config.util;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.cache.SPM;
import com.vellelia.myerp.workflow.config.billmeta.BillMetaBPM;
import com.vellelia.myerp.workflow.config.billmeta.BillMetaBPMFamily;
import com.vellelia.myerp.workflow.config.billmeta.BillMetaBPMGroup;
import com.vellelia.myerp.workflow.config.billmeta.BillMetaBPMGroupCollection;
import com.vellelia.myerp.workflow.config.billmeta.BillMetaBPMInfo;
import com.vellelia.myerp.workflow.config.billmeta.BillMetaBPMInfoCollection;
import com.vellelia.myerp.workflow.config.billmeta.BillMetaWorkflowInfo;
import com.vellelia.myerp.workflow.config.billmeta.BillMetaWorkflowInfoCollection;
import com.vellelia.myerp.workflow.config.billmeta.BillMetaWorkflowMap;
import com.vellelia.myerp.workflow.config.billmeta.BillMetaWorkflowMapCollection;
import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.model.attribute.BillPerm;
import com.vellelia.myerp.workflow.model.attribute.BillPermDetail;
import com.vellelia.myerp.workflow.model.attribute.FieldPermission;
import com.vellelia.myerp.workflow.model.attribute.UIOptPermission;
import com.vellelia.myerp.workflow.model.attribute.WFBillInfo;
import com.vellelia.myerp.workflow.model.decode.WorkFlowUtil;
import com.vellelia.myerp.workflow.model.localmodel.LocalModel;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.model.virtualproperty.BillInfo;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.DefaultNodeUIFacade;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class BPMConfigHelper {
	/**
	 * Folder path ending in a separator, filled once by getConfigPath and reused by every path
	 * built through it.
	 */
	private static String configPath = null;
	/**
	 * Full path of BillMetaBPM.xml, set together with configPath; loadConfig reads it only after
	 * getConfigPath has run.
	 */
	private static String configFile = null;
	/**
	 * Shared catalogue, null until the first load or init; initConfig replaces it whole, while
	 * initSyncConfigFromDB and workflowUpgrade edit it in place.
	 */
	private static BillMetaBPM billMetaBPM = null;
	/**
	 * Serialises the lazy load, the rebuild and the merge, so none of them sees the cache while
	 * another is changing it.
	 */
	private static final Object lock = new Object();

	/**
	 * Loads the catalogue from disk on the first call and returns the same cached instance after
	 * that. Copying it into a local inside the lock returns the value seen under the lock, even if
	 * initConfig swaps the cache later. When loadConfig throws, the cache stays null, so the next
	 * call tries the load again.
	 */
	public static BillMetaBPM getBillMetaBPM() throws IOException, ParserConfigurationException, SAXException {
		BillMetaBPM bpm = null;
		synchronized (lock) {
			if (billMetaBPM == null)
				billMetaBPM = loadConfig();
			bpm = billMetaBPM;
		}
		return bpm;
	}

	/**
	 * Checks only that BillMetaBPM.xml exists, not that it parses; the first call also fixes the
	 * folder path.
	 */
	public static boolean configExist() {
		File dir = new File(getConfigPath() + "BillMetaBPM" + ".xml");
		return dir.exists();
	}

	/**
	 * Rebuilds the catalogue from the database, replaces the cache with it and writes it to
	 * BillMetaBPM.xml. Groups and group-to-workflow families are always read. With needDetails it
	 * also adds version infos, deploy times and bill maps, and it writes each stored definition to
	 * its own version file. Holding lock keeps getBillMetaBPM from returning the old cache while
	 * the new catalogue is being assembled.
	 */
	public static final void initConfig(MBillContext oContext, boolean needDetails) throws Throwable {
		synchronized (lock) {
			BillMetaBPM billMetaBPM = new BillMetaBPM();
			// set init info
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss z");
			BKRowSet Ret = oContext.getDBM().getResultSet("select count(*) from WF_WorkFlow");
			boolean isEmpty = false;
			// When the count query yields no rows, the catalogue holds only group 0 with key
			// DefaultGroup; it is published and saved, and no other table is read.
			if (Ret.bkSize() == 0) {
				isEmpty = true;
			}
			Ret.close();
			if (isEmpty) {
				// The init date is the current time in yyyy.MM.dd HH:mm:ss z form plus a suffix,
				// EmptyConfig here and CopyFromDB below, recording which branch built the
				// catalogue.
				billMetaBPM.setInitDate(sdf.format(new Date()) + " EmptyConfig");
				BillMetaBPMGroup defaultBPMGroup = new BillMetaBPMGroup();
				defaultBPMGroup.setGroupID(0);
				defaultBPMGroup.setGroupKey("DefaultGroup");
				defaultBPMGroup.setGroupName("默认分组");
				billMetaBPM.getMetaBMPGroups().Add(defaultBPMGroup);
				BPMConfigHelper.billMetaBPM = billMetaBPM;
				saveConfig(billMetaBPM);
				return;
			}
			billMetaBPM.setInitDate(sdf.format(new Date()) + " CopyFromDB");
			// get IDSeed
			Ret = oContext.getDBM().getResultSet("select IDSeed from WF_WorkflowSeed  where ID=0");
			// The seed stored under ID 0 plus one becomes the next BPM seed; for example, a stored
			// 41 gives 42. With no row, the seed keeps its default.
			if (Ret.bkSize() > 0) {
				Ret.bkFirst();
				billMetaBPM.getMetaBMPInfos().setBPMSeed(Ret.bkGetInt(1) + 1);
			}
			Ret.close();
			// get WorkFlowGroup
			BillMetaBPMGroupCollection groups = billMetaBPM.getMetaBMPGroups();
			// Each workflow group row becomes a catalogue group with its ID, name and key.
			Ret = oContext.getDBM()
					.getResultSet("select GroupID,GroupName,GroupKey,FatherGroupID from wf_workflowgroup");
			if (Ret.bkSize() > 0) {
				Ret.bkFirst();
				while (!Ret.bkIsAfterLast()) {
					BillMetaBPMGroup g = new BillMetaBPMGroup();
					g.setGroupID(Ret.bkGetInt(1));
					g.setGroupName(Ret.bkGetString(2));
					g.setGroupKey(Ret.bkGetString(3));
					groups.Add(g);
					Ret.bkNext();
				}
			}
			Ret.close();
			// Adds group 0 when the table lacks it, so workflows with GroupID 0 still find a group
			// in the family pass below.
			if (!groups.exists("0")) {
				BillMetaBPMGroup defaultBPMGroup = new BillMetaBPMGroup();
				defaultBPMGroup.setGroupID(0);
				defaultBPMGroup.setGroupName("默认分组");
				groups.Add(defaultBPMGroup);
			}
			// load BPMGroupFamily
			Ret = oContext.getDBM()
					.getResultSet("select DISTINCT GroupID,workflowkey from  wf_workflow order by GroupID");
			// DISTINCT on GroupID and key gives one family per key per group, even when that key
			// has several versions. Rows whose GroupID matches no loaded group are dropped.
			if (Ret.bkSize() > 0) {
				Ret.bkFirst();
				while (!Ret.bkIsAfterLast()) {
					// Groups are looked up by the decimal text of their ID, hence the
					// concatenation with an empty string.
					BillMetaBPMGroup g = groups.Item(Ret.bkGetInt(1) + "");
					if (g != null) {
						BillMetaBPMFamily family = new BillMetaBPMFamily();
						family.setBPMKey(Ret.bkGetString(2));
						family.setType("WORKFLOW");
						g.Add(family);
					}
					Ret.bkNext();
				}
			}
			Ret.close();
			// load details
			if (needDetails) {
				// BillMetaBPMInfoCollection
				BillMetaBPMInfoCollection bpmInfos = billMetaBPM.getMetaBMPInfos();
				// One row per workflow version, ordered by ID; the database ID serves as both BPM
				// ID and workflow ID in the two entries built per row.
				Ret = oContext.getDBM().getResultSet(
						"select WorkFlowID,WorkFlowKey,WorkFlowName,VersionID,WorkflowState,Definition from WF_WorkFlow order by WorkFlowID");
				if (Ret.bkSize() > 0) {
					Ret.bkFirst();
					while (!Ret.bkIsAfterLast()) {
						int id = Ret.bkGetInt(1);
						int version = Ret.bkGetInt(4);
						String key = Ret.bkGetString(2);
						String name = Ret.bkGetString(3);
						BillMetaBPMInfo info = new BillMetaBPMInfo();
						info.setCreateInfo("InitFromDB");
						info.setVersionID(version);
						info.setBPMID(id);
						info.setBPMKey(key);
						info.setBPMState(Ret.bkGetInt(5));
						info.setBPMName(name);
						info.setType("WORKFLOW");
						info.setTypeInfo("Simple");
						bpmInfos.Add(info);

						// WorkflowInfo
						BillMetaWorkflowInfo wfinfo = new BillMetaWorkflowInfo();
						wfinfo.setBPMID(id);
						wfinfo.setBPMKey(key);
						wfinfo.setCaption(name);
						wfinfo.setWorkflowID(id);
						wfinfo.setWorkflowKey(key);
						billMetaBPM.getMetaWorkflowInfos().Add(wfinfo);

						// linkedBPM
						byte[] buffer = Ret.bkGetBytes(6);
						// The Definition bytes are written unchanged to <key>_V<version>.xml so
						// that getLinkedWorkFlow finds them on disk. A write failure aborts the
						// init before the cache is replaced.
						saveLinkedBPM(buffer, key, version);
						Ret.bkNext();
					}
				}
				Ret.close();
				// deployTime
				Ret = oContext.getDBM().getResultSet("select WorkFlowID,DeployTime from WF_Deployment");
				// Deploy times are attached to infos already loaded above, looked up by WorkFlowID
				// as text, and stored in the timestamp's toString form.
				if (Ret.bkSize() > 0) {
					Ret.bkFirst();
					while (!Ret.bkIsAfterLast()) {
						bpmInfos.Item(Ret.bkGetInt(1) + "")
								.setDeployTime(Ret.bkGetTimestamp(2).toString());
						Ret.bkNext();
					}
				}
				Ret.close();
				// workflowmap
				BillMetaWorkflowMapCollection maps = billMetaBPM.getMetaWorkflowMaps();
				// Each map row links a bill meta key to a workflow key, and its StartCaption is
				// stored as the start action.
				Ret = oContext.getDBM()
						.getResultSet("select MetaKey,WorkFlowKey,StartCaption from WF_WorkFlowMap order by MetaKey");
				if (Ret.bkSize() > 0) {
					Ret.bkFirst();
					while (!Ret.bkIsAfterLast()) {
						BillMetaWorkflowMap map = new BillMetaWorkflowMap();
						map.setMetaKey(Ret.bkGetString(1));
						map.setWorkflowKey(Ret.bkGetString(2));
						map.setStartAction(Ret.bkGetString(3));
						maps.Add(map);
						Ret.bkNext();
					}
				}
				Ret.close();
			}
			// The new catalogue is published before saving, so it stays in memory even if the
			// write fails.
			BPMConfigHelper.billMetaBPM = billMetaBPM;
			saveConfig(billMetaBPM);
		}
	}

	/**
	 * Merges the database's groups and workflow keys into the current catalogue instead of
	 * rebuilding it. First every WORKFLOW family is stripped from each group. Then groups missing
	 * from the catalogue are added, and each workflow key is attached again to its group. Infos,
	 * maps and families of other types are left as they are. Finally it marks the catalogue as
	 * merged and saves it.
	 */
	public static final void initSyncConfigFromDB(MBillContext oContext) throws Throwable {
		synchronized (lock) {
			// Loads from disk when nothing is cached; a missing or unreadable file makes this
			// throw before the database is queried.
			if (billMetaBPM == null)
				billMetaBPM = loadConfig();
			// 清除旧的工作流数据
			BillMetaBPMFamily bpmFamily = null;
			for (BillMetaBPMGroup group : billMetaBPM.getMetaBMPGroups().values()) {
				// Matches are collected first and removed in one step, so nothing is taken out of
				// the group while its own iterator is still walking it.
				ArrayList<BillMetaBPMFamily> bpmFamilyList = new ArrayList<BillMetaBPMFamily>();
				Iterator<BillMetaBPMFamily> bpmFamilyiterator = group.values()
						.iterator();
				while (bpmFamilyiterator.hasNext()) {
					bpmFamily = bpmFamilyiterator.next();
					if (bpmFamily.getType().equals("WORKFLOW")) {
						bpmFamilyList.add(bpmFamily);
					}
				}
				group.values().removeAll(bpmFamilyList);
			}

			BillMetaBPMGroup bpmGroup = null;
			BillMetaBPMGroupCollection groups = billMetaBPM.getMetaBMPGroups();
			BKRowSet Ret = oContext.getDBM()
					.getResultSet("select GroupID,GroupName,GroupKey,FatherGroupID from wf_workflowgroup");
			if (Ret.bkSize() > 0) {
				Ret.bkFirst();
				while (!Ret.bkIsAfterLast()) {
					// Groups already in the catalogue keep their cached name and key; only IDs not
					// yet present are created from the row.
					if (!groups.exists(Ret.bkGetInt(1) + "")) {
						bpmGroup = new BillMetaBPMGroup();
						bpmGroup.setGroupID(Ret.bkGetInt(1));
						bpmGroup.setGroupName(Ret.bkGetString(2));
						bpmGroup.setGroupKey(Ret.bkGetString(3));
						groups.Add(bpmGroup);
					}
					Ret.bkNext();
				}
			}
			Ret.close();

			// Ensures group 0 exists so that keys with GroupID 0 can be attached below.
			if (!groups.exists("0")) {
				BillMetaBPMGroup defaultBPMGroup = new BillMetaBPMGroup();
				defaultBPMGroup.setGroupID(0);
				defaultBPMGroup.setGroupName("默认分组");
				groups.Add(defaultBPMGroup);
			}

			// One row per workflow version, so the same key and group pair can appear several
			// times.
			Ret = oContext.getDBM()
					.getResultSet("select WorkFlowKey,GroupID from WF_WorkFlow order by WorkFlowID");
			if (Ret.bkSize() > 0) {
				Ret.bkFirst();
				while (!Ret.bkIsAfterLast()) {
					String WorkFlowKey = Ret.bkGetString(1);
					String GroupID = Ret.bkGetInt(2) + "";
					// A GroupID in WF_WorkFlow that matches no group read above or group 0 is
					// skipped. The exists check keeps one family per key in each group.
					boolean isExist = null == billMetaBPM.getMetaBMPGroups().Item(GroupID)
							|| billMetaBPM.getMetaBMPGroups().Item(GroupID).exists(WorkFlowKey);
					if (!isExist) {
						bpmFamily = new BillMetaBPMFamily();
						bpmFamily.setBPMKey(WorkFlowKey);
						bpmFamily.setType("WORKFLOW");
						billMetaBPM.getMetaBMPGroups().Item(GroupID).Add(bpmFamily);
					}
					Ret.bkNext();
				}
			}
			Ret.close();
			// Marks the catalogue as merged from the database before it is written.
			billMetaBPM.setDBDataTransform(true);
			saveConfig(billMetaBPM);
		}
	}

	/**
	 * Writes the bytes unchanged to LocalData/<key>_V<version>.xml under the config folder.
	 * getLinkedWorkFlow applies this overlay after it decodes the main definition. An existing
	 * file is overwritten, and any I/O error reaches the caller unchanged.
	 */
	public static void saveLinkedBPMLoaclData(byte[] buffer, String BPMKey, int BPMVersion) {
		File file = new File(getConfigPath() + "LocalData" + File.separator + BPMKey + "_V" + BPMVersion + ".xml");
		try {
			if (!file.exists()) {
				// Creating the parent folders first lets the first write on a fresh server
				// succeed.
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(buffer);
			fos.flush();
			fos.close();
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Writes the main definition file <key>_V<version>.xml in the config folder itself, the name
	 * shared with getLinkedWorkFlow and deleteLinkedBPMFile; for example, key PO and version 3
	 * give PO_V3.xml. Existing content is overwritten.
	 */
	public static void saveLinkedBPM(byte[] buffer, String BPMKey, int BPMVersion) {
		File file = new File(getConfigPath() + BPMKey + "_V" + BPMVersion + ".xml");
		try {
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(buffer);
			fos.flush();
			fos.close();
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Decodes the stored definition for the info's key and version, with any LocalData overlay
	 * applied, and serialises it back to bytes. It throws BKError when the version file is absent.
	 */
	public static byte[] loadDefition(BillMetaBPMInfo info) {
		WorkFlow bpm = getLinkedWorkFlow(info.getBPMKey(), info.getVersionID(), false);
		return WorkFlowUtil.saveToStream(bpm, false);
	}

	/**
	 * Parses BillMetaBPM.xml and fills a new catalogue from the document's first child, which must
	 * be the root element that saveConfig writes. The getConfigPath call comes first because
	 * configFile is only set there. A missing or malformed file makes the parser's exceptions
	 * reach the caller.
	 */
	private static final BillMetaBPM loadConfig() throws IOException, ParserConfigurationException, SAXException {
		if (configPath == null)
			getConfigPath();
		File file = new File(configFile);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// external entities are not resolved
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(file);
		BillMetaBPM config = new BillMetaBPM();
		Element root = (Element) doc.getFirstChild();
		config.ReadProperties(doc, root, 1);
		return config;
	}

	/**
	 * Builds <server config path>/Module/SCM/BPM/ on the first call and caches it together with
	 * the catalogue file path. Later calls return the cached folder without asking SPM again.
	 */
	private static final String getConfigPath() {
		if (configPath == null) {
			configPath = SPM.getServerConfigPath() + File.separator + "Module" + File.separator
					+ "SCM" + File.separator + "BPM" + File.separator;
			configFile = configPath + "BillMetaBPM" + ".xml";
		}
		return configPath;
	}

	/**
	 * Serialises the catalogue as indented XML under a BillMetaBPM root and overwrites
	 * BillMetaBPM.xml, creating the folders and the file on the first save. A version of zero or
	 * below is raised to 1 before the properties are written. Errors of any kind, checked or not,
	 * reach the caller unchanged.
	 */
	public static final void saveConfig(BillMetaBPM config) {
		try {
			File file = new File(getConfigPath() + "BillMetaBPM" + ".xml");
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.newDocument();
			Transformer tf = TransformerFactory.newInstance().newTransformer();
			tf.setOutputProperty(OutputKeys.INDENT, "yes");
			// INDENT alone leaves the width to the processor; this processor-specific key asks for
			// two spaces per nesting level.
			tf.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			// The XML is rendered into memory first, so the file is opened for writing only after
			// the transform has succeeded.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Element root = doc.createElement("BillMetaBPM");
			doc.appendChild(root);
			if (config.getVersion() <= 0)
				config.setVersion(1);
			config.WriteProperties(doc, root, 1);
			tf.transform(new DOMSource(doc), new StreamResult(out));
			byte[] buffer = out.toByteArray();
			out.close();
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(buffer);
			fos.flush();
			fos.close();
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Deletes only the main version file; the LocalData overlay with the same key and version is
	 * left in place, and a missing file is ignored.
	 */
	public static void deleteLinkedBPMFile(String BPMKey, Integer BPMVersion) {
		File file = new File(getConfigPath() + BPMKey + "_V" + BPMVersion + ".xml");
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Decodes <key>_V<version>.xml and, when a LocalData file with the same name exists, loads its
	 * data into the decoded workflow. With readOnly it decodes without a UI facade; otherwise it
	 * passes a DefaultNodeUIFacade and the true flag. It throws BKError naming the key and version
	 * when the main file is absent, even if an overlay exists.
	 */
	public static final WorkFlow getLinkedWorkFlow(String BPMKey, int BPMVersion, boolean readOnly) {
		WorkFlow linkedBPM = null;
		File workFlowFileDir = new File(getConfigPath() + BPMKey + "_V" + BPMVersion + ".xml");
		if (workFlowFileDir.exists()) {
			if (readOnly) {
				linkedBPM = WorkFlowUtil.decode(workFlowFileDir, null, false);
			} else {
				linkedBPM = WorkFlowUtil.decode(workFlowFileDir, new DefaultNodeUIFacade(), true);
			}
			File localDataDir = new File(
					getConfigPath() + "LocalData" + File.separator + BPMKey + "_V" + BPMVersion + ".xml");
			// The overlay is optional; without it, the workflow is returned as decoded.
			if (localDataDir.exists()) {
				LocalModel localModel = new LocalModel();
				localModel.decode(localDataDir);
				localModel.loadDataToWorkFlow(linkedBPM);
			}
		} else {
			throw new BKError("指定的流程文件" + BPMKey + "_V" + BPMVersion + "不存在！");
		}
		return linkedBPM;
	}

	/**
	 * Rebuilds the workflow's bill permission lists from the bill infos held on the workflow and
	 * on each BillInfo node, then returns the serialised bytes.
	 */
	public static final byte[] doModifyBeforeSave(byte[] workFlowsrc) {
		// 根据流程中billInfo的数据更新WF_BillPerm,WF_BillPerDetail
		WorkFlow workFlow = WorkFlowUtil.decode(workFlowsrc, null, false);
		// Both lists are cleared first, so the result reflects only the current bill infos, and
		// running it twice does not duplicate entries.
		workFlow.getWorkflowProperties().getListBillPerm().clear();
		workFlow.getWorkflowProperties().getListBillPermDetail().clear();
		// 将根节点加入权限
		Map<Integer, List<WFBillInfo>> billInfoMap = new HashMap<Integer, List<WFBillInfo>>();
		// Key -1 holds the workflow-level bill infos while nodes use their own IDs; a repeated
		// node ID replaces the earlier entry in the map.
		billInfoMap.put(-1, workFlow.getWorkflowProperties().getBillInfoCollection());
		for (Node item : (List<Node>) workFlow.getNodes()) {
			if (item instanceof BillInfo) {
				billInfoMap.put(item.getId(), ((BillInfo) item).getBillInfoCollection());
			}
		}

		// HashMap order is not specified, so entries from different nodes may be appended in any
		// order; within one node, the bill-info order is kept.
		for (Integer nodeID : billInfoMap.keySet()) {
			List<WFBillInfo> billInfoList = billInfoMap.get(nodeID);
			if (billInfoList != null && billInfoList.size() > 0) {
				for (WFBillInfo billInfo : billInfoList) {
					BillPerm billPerm = new BillPerm();
					billPerm.setMetaKey(billInfo.getMetaKey());
					billPerm.setNodeID(nodeID);
					// HasPerm is true only when the bill lists at least one field or operation;
					// for example, 2 fields and 0 operations give true. A bill with neither still
					// gets a BillPerm, with HasPerm false.
					billPerm.setHasPerm((billInfo.getFieldCollection().size() + billInfo.getOptCollection().size()) > 0);
					// 添加字段权限到workFlow
					for (FieldPermission field : (List<FieldPermission>) billInfo.getFieldCollection()) {
						BillPermDetail billDetailPerm = new BillPermDetail();
						billDetailPerm.setNodeID(nodeID);
						billDetailPerm.setMetaKey(billInfo.getMetaKey());
						billDetailPerm.setPermKey(field.getFieldKey());
						billDetailPerm.setEditable(field.isEditable());
						billDetailPerm.setVisible(field.isVisible());
						// Type 1 marks field rows; the operation rows below leave the type unset
						// and carry Enable instead of Editable and Visible.
						billDetailPerm.setPermType(1);
						workFlow.getWorkflowProperties().getListBillPermDetail().add(billDetailPerm);
					}
					// 添加操作权限到workFlow
					for (UIOptPermission uiOpt : (List<UIOptPermission>) billInfo.getOptCollection()) {
						BillPermDetail billDetailPerm = new BillPermDetail();
						billDetailPerm.setNodeID(nodeID);
						billDetailPerm.setMetaKey(billInfo.getMetaKey());
						billDetailPerm.setPermKey(uiOpt.getOptKey());
						billDetailPerm.setEnable(uiOpt.isEnable());
						workFlow.getWorkflowProperties().getListBillPermDetail().add(billDetailPerm);
					}
					// The BillPerm is appended after its detail rows, giving one BillPerm per bill
					// info per node.
					workFlow.getWorkflowProperties().getListBillPerm().add(billPerm);
				}
			}
		}
		return WorkFlowUtil.saveToStream(workFlow, false);
	}

	/**
	 * Moves an older Module/SCM/Workflow folder into the BPM folder. Every file whose name
	 * contains .xml or .XML, except BillMetaWorkflow.xml, is copied across. The cached groups are
	 * cleared and refilled from BillMetaWorkflow.xml, and its infos and maps are appended to the
	 * catalogue. The old folder is then deleted and the catalogue saved. When the old folder is
	 * absent, only the BPM folder is created if it is missing.
	 */
	public static void workflowUpgrade() {
		try {
			BillMetaBPMGroupCollection metaBMPGroups = billMetaBPM.getMetaBMPGroups();
			BillMetaBPMInfoCollection metaBMPInfos = billMetaBPM.getMetaBMPInfos();
			BillMetaWorkflowInfoCollection metaWorkflowInfos = billMetaBPM.getMetaWorkflowInfos();
			BillMetaWorkflowMapCollection metaWorkflowMaps = billMetaBPM.getMetaWorkflowMaps();

			// Both paths are built directly from SPM, so the cached configPath is not consulted
			// here.
			String configPath = SPM.getServerConfigPath() + File.separator + "Module" + File.separator
					+ "SCM" + File.separator + "Workflow" + File.separator;
			String bpmPath = SPM.getServerConfigPath() + File.separator + "Module" + File.separator
					+ "SCM" + File.separator + "BPM" + File.separator;
			File bpmPathFile = new File(bpmPath);
			if (!bpmPathFile.exists()) {
				bpmPathFile.mkdirs();
			}

			File configPathFile = new File(configPath);
			if (configPathFile.exists()) {
				metaBMPGroups.Clear();
				File[] files = configPathFile.listFiles();
				for (int i = 0; i < files.length; i++) {
					File tempFile = files[i];
					String fileName = tempFile.getName();
					// The name test is a substring match, so any name containing .xml or .XML is
					// copied, and it keeps its name, so <key>_V<version>.xml files stay readable
					// by getLinkedWorkFlow.
					if (fileName.indexOf(".xml") >= 0 || fileName.indexOf(".XML") >= 0) {
						if (!"BillMetaWorkflow.xml".equalsIgnoreCase(fileName)) {
							File bpmFile = new File(bpmPath + fileName);
							FileUtil.CopyFile(files[i], bpmFile);
						}
					}
				}

				// Children of the root are taken by position: maps first, infos second, groups
				// third. With three or fewer children the metadata is skipped, but the files are
				// still copied and the old folder is still deleted.
				Document document = DomHelper.readDocumentFromFile(configPath + "BillMetaWorkflow.xml");
				if (document != null) {
					Element rootElement = document.getDocumentElement();
					List<Element> childList = new ArrayList<Element>();
					DomHelper.getChildNodes(rootElement, null, childList);
					if (childList.size() > 2) {
						String workflowKey;
						String workflowName;
						int workflowState;
						int workflowID;
						int versionID;
						String createInfo;
						String metaKey;
						String startCaption;
						String groupKey;
						String groupName;
						int groupID;

						int indexMaps = 0;
						int indexInfos = 1;
						int indexGroups = 2;
						Element workflowMapsListElement = childList.get(indexMaps);
						Element workflowInfosListElement = childList.get(indexInfos);
						Element workflowGroupsListElement = childList.get(indexGroups);

						// workflowGroups
						LinkedList<Element> childList2 = DomHelper.getChildNodes(workflowGroupsListElement, null);
						Iterator<Element> childList2Iter = childList2.iterator();
						while (childList2Iter.hasNext()) {
							Element node = childList2Iter.next();
							groupName = DomHelper.readAttribute(node, "GroupName", "");
							groupKey = DomHelper.readAttribute(node, "GroupKey", "");
							// A group node without a GroupID attribute gets ID 0.
							groupID = DomHelper.readAttribute(node, "GroupID", 0);

							BillMetaBPMGroup group = new BillMetaBPMGroup();
							group.setGroupID(groupID);
							group.setGroupKey(groupKey);
							group.setGroupName(groupName);
							metaBMPGroups.Add(group);

							LinkedList<Element> childList4 = DomHelper.getChildNodes(node, null);
							Iterator<Element> childList4Iter = childList4.iterator();
							while (childList4Iter.hasNext()) {
								Element node2 = childList4Iter.next();
								String bpmKey = DomHelper.readAttribute(node2, "WorkflowKey", "");
								// Each child of a group node becomes a family that holds only its
								// WorkflowKey.
								BillMetaBPMFamily bpmFamily = new BillMetaBPMFamily();
								bpmFamily.setBPMKey(bpmKey);
								group.Add(bpmFamily);
							}
						}

						// workflowinfos
						LinkedList<Element> childList3 = DomHelper.getChildNodes(workflowInfosListElement, null);
						Iterator<Element> childList3Iter = childList3.iterator();
						while (childList3Iter.hasNext()) {
							Element node = childList3Iter.next();
							workflowKey = DomHelper.readAttribute(node, "WorkflowKey", "");
							workflowState = DomHelper.readAttribute(node, "WorkflowState", 0);
							workflowName = DomHelper.readAttribute(node, "WorkflowName", "");
							workflowID = DomHelper.readAttribute(node, "WorkflowID", 0);
							versionID = DomHelper.readAttribute(node, "VersionID", 0);
							createInfo = DomHelper.readAttribute(node, "CreateInfo", "");

							// Each info element yields a BPM info and a workflow info with the
							// same ID and key, tagged WORKFLOW and Simple in the same way as
							// initConfig.
							BillMetaBPMInfo info = new BillMetaBPMInfo();
							info.setBPMID(workflowID);
							info.setBPMKey(workflowKey);
							info.setBPMName(workflowName);
							info.setBPMState(workflowState);
							info.setVersionID(versionID);
							info.setCreateInfo(createInfo);
							info.setType("WORKFLOW");
							info.setTypeInfo("Simple");
							metaBMPInfos.Add(info);

							BillMetaWorkflowInfo infov2 = new BillMetaWorkflowInfo();
							infov2.setBPMID(workflowID);
							infov2.setBPMKey(workflowKey);
							infov2.setCaption(workflowName);
							infov2.setWorkflowID(workflowID);
							infov2.setWorkflowKey(workflowKey);
							metaWorkflowInfos.Add(infov2);
						}

						// workflowmaps
						LinkedList<Element> childList5 = DomHelper.getChildNodes(workflowMapsListElement, null);
						Iterator<Element> childList5Iter = childList5.iterator();
						while (childList5Iter.hasNext()) {
							Element node = childList5Iter.next();
							workflowKey = DomHelper.readAttribute(node, "WorkflowKey", "");
							startCaption = DomHelper.readAttribute(node, "StartCaption", "");
							metaKey = DomHelper.readAttribute(node, "MetaKey", "");
							// StartCaption is stored as the map's start action, in the same way
							// initConfig stores the database column.
							BillMetaWorkflowMap metaMap = new BillMetaWorkflowMap();
							metaMap.setMetaKey(metaKey);
							metaMap.setWorkflowKey(workflowKey);
							metaMap.setStartAction(startCaption);
							metaWorkflowMaps.Add(metaMap);
						}
					}
				}
				// The old folder is deleted only after its files are copied and its index read,
				// and then the merged catalogue is written to BillMetaBPM.xml.
				FileUtil.deleteFile(configPathFile);
				saveConfig(billMetaBPM);
			}
		} catch (Throwable e) {
			// Copy, parse and save errors reach the caller unchanged; a failure before the delete
			// leaves the old folder in place.
			throw rethrow(e);
		}
	}

	// rethrows the original exception unchanged, checked or not
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
