/*
 * Keeps a workflow configuration index (a BillMetaBPM) and per-version workflow definition files
 * on disk under Module/SCM/BPM of one server path. The index is parsed lazily from BillMetaBPM.xml
 * into a cached object. initConfig rebuilds it from the WF_ database tables, initSyncConfigFromDB
 * merges it with them, and workflowUpgrade migrates it from the older Module/SCM/Workflow folder;
 * each finishes by calling saveConfig, which serializes the cache back to the index file, except
 * workflowUpgrade when the old folder is absent. Definitions sit beside the index as
 * <key>_V<version>.xml with optional overlay data under LocalData, and getLinkedWorkFlow decodes
 * the pair into a WorkFlow. The cache and the index file are shared state; only getBillMetaBPM,
 * initConfig and initSyncConfigFromDB hold configLock.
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

public class AdditionalConfigBPMConfigIODelegate {

	/**
	 * Always ends with a separator, so file names are appended directly; with a server path of
	 * /srv and / as separator it is /srv/Module/SCM/BPM/.
	 */
	private String moduleDir = null;
	private String configFilePath = null;
	/**
	 * Cached index, null until getBillMetaBPM or initSyncConfigFromDB reads the file or initConfig
	 * builds a new one; saveConfig and workflowUpgrade use it as it stands without loading it.
	 */
	private BillMetaBPM billMetaBPM = null;

	/**
	 * Guards billMetaBPM in getBillMetaBPM, initConfig and initSyncConfigFromDB; saveConfig runs
	 * inside the lock only when one of those methods calls it.
	 */
	private final Object configLock = new Object();

	public AdditionalConfigBPMConfigIODelegate(String serverPath) {
		moduleDir = serverPath + File.separator + "Module" + File.separator + "SCM" + File.separator + "BPM" + File.separator;
		// Same index path that saveConfig and configExist rebuild from moduleDir.
		configFilePath = moduleDir + "BillMetaBPM" + ".xml";
	}

	/**
	 * Once loaded, every call returns the same cached object, so callers edit the shared copy. If
	 * reading fails the exception propagates and the field stays null, so the next call tries
	 * again.
	 */
	public BillMetaBPM getBillMetaBPM() throws IOException, ParserConfigurationException, SAXException {
		synchronized (configLock) {
			if (billMetaBPM == null) {
				billMetaBPM = readBillMetaBPM();
			}
			return billMetaBPM;
		}
	}

	// Writes the cached configuration; the argument is not used.
	public void saveConfig(BillMetaBPM billMetaBPM) {
		// When absent, the file and its folders are created first; a creation failure leaves as an
		// unchecked exception.
		File wfxmlFile = new File(moduleDir + "BillMetaBPM" + ".xml");
		if (!wfxmlFile.exists()) {
			wfxmlFile.getParentFile().mkdirs();
			try {
				wfxmlFile.createNewFile();
			} catch (IOException e) {
				// rethrow never returns; the throw keyword only tells the compiler this branch
				// ends here.
				throw rethrow(e);
			}
		}

		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = null;
		try {
			docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.newDocument();
			TransformerFactory transFactory = TransformerFactory.newInstance();
			Transformer transFormer = transFactory.newTransformer();
			transFormer.setOutputProperty(OutputKeys.INDENT, "yes");
			// Sets two spaces per indent level through the vendor property read by the JDK's
			// default transformer.
			transFormer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			// The document is rendered to memory first and the index file is opened only after the
			// transform succeeds, so a transform error leaves an existing file's content
			// unchanged.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			Element eRoot = doc.createElement("BillMetaBPM");
			doc.appendChild(eRoot);
			{
				// A version of zero or less is raised to 1 before writing; larger versions are
				// written unchanged.
				if (this.billMetaBPM.getVersion() <= 0) {
					this.billMetaBPM.setVersion(1);
				}
				this.billMetaBPM.WriteProperties(doc, eRoot, 1);
			}
			transFormer.transform(new DOMSource(doc), new StreamResult(bos));
			byte[] bbs = bos.toByteArray();
			bos.close();
			// Opening the stream truncates the file, so the whole index is replaced rather than
			// appended to.
			FileOutputStream out = new FileOutputStream(wfxmlFile);
			out.write(bbs);
			out.flush();
			out.close();
		} catch (Throwable e) {
			// Any failure, checked or not, is rethrown unchecked, which is why saveConfig declares
			// no exceptions.
			throw rethrow(e);
		}
	}

	/**
	 * A true result means the file readBillMetaBPM parses is present, so getBillMetaBPM has
	 * something to load.
	 */
	public boolean configExist() {
		File wfxmlFile = new File(moduleDir + "BillMetaBPM" + ".xml");
		return wfxmlFile.exists();
	}

	/**
	 * Replaces the cache with a new index built from the database and writes it, discarding
	 * whatever the file held. With copyInfos false only the seed, groups and group memberships are
	 * filled; true also copies workflow infos, deployment times, bill-to-workflow maps and each
	 * definition file.
	 */
	public void initConfig(MBillContext ctx, boolean copyInfos) throws Throwable {
		synchronized (configLock) {
			this.billMetaBPM = new BillMetaBPM();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss z");
			{
				boolean emptyConfig = false;
				// emptyConfig is set only when this query yields no rows; the index then holds
				// just group 0, is saved, and the method returns without reading any other table.
				BKRowSet beginRs = ctx.getDBM().getResultSet("select count(*) from WF_WorkFlow");
				if (beginRs.bkSize() == 0) {
					emptyConfig = true;
				}
				beginRs.close();
				if (emptyConfig) {
					// The init date text is the current time in the pattern above followed by
					// EmptyConfig or CopyFromDB, recording how the index was made.
					billMetaBPM.setInitDate(dateFormat.format(new Date()) + " " + "EmptyConfig");
					BillMetaBPMGroup group = new BillMetaBPMGroup();
					group.setGroupID(0);
					group.setGroupKey("DefaultGroup");
					group.setGroupName("默认分组");
					billMetaBPM.getMetaBMPGroups().Add(group);
					this.saveConfig(billMetaBPM);
					return;
				}
				billMetaBPM.setInitDate(dateFormat.format(new Date()) + " " + "CopyFromDB");
			}

			{
				BKRowSet beginRs = ctx.getDBM().getResultSet("select IDSeed from WF_WorkflowSeed  where ID=0");
				if (beginRs.bkSize() > 0) {
					beginRs.bkFirst();
					// The stored seed is one above the database IDSeed, e.g. 41 gives 42; without
					// the row whose ID is 0 the seed keeps its default.
					billMetaBPM.getMetaBMPInfos().setBPMSeed(beginRs.bkGetInt(1) + 1);
				}
				beginRs.close();
			}
			BillMetaBPMGroupCollection groups = billMetaBPM.getMetaBMPGroups();
			{
				BKRowSet beginRs = ctx.getDBM().getResultSet("select GroupID,GroupName,GroupKey,FatherGroupID from wf_workflowgroup");
				if (beginRs.bkSize() > 0) {
					beginRs.bkFirst();
					// Every group row is added; groups are later looked up by their ID as text, so
					// GroupID 3 is found as "3".
					while (!beginRs.bkIsAfterLast()) {
						BillMetaBPMGroup group = new BillMetaBPMGroup();
						group.setGroupID(beginRs.bkGetInt(1));
						group.setGroupName(beginRs.bkGetString(2));
						group.setGroupKey(beginRs.bkGetString(3));
						groups.Add(group);
						beginRs.bkNext();
					}
				}
				beginRs.close();
			}
			// Guarantees group 0 exists even when the group table lacks it; here it gets a name
			// but no key, whereas the empty-config branch also sets the key DefaultGroup.
			if (!groups.exists("0")) {
				BillMetaBPMGroup group = new BillMetaBPMGroup();
				group.setGroupID(0);
				group.setGroupName("默认分组");
				groups.Add(group);
			}
			{
				// DISTINCT makes each group and key pair appear once even when a key has several
				// versions; pairs whose GroupID matches no loaded group get no family.
				BKRowSet beginRs = ctx.getDBM().getResultSet("select DISTINCT GroupID,workflowkey from  wf_workflow order by GroupID");
				if (beginRs.bkSize() > 0) {
					beginRs.bkFirst();
					while (!beginRs.bkIsAfterLast()) {
						BillMetaBPMGroup fartherGroup = groups.Item(beginRs.bkGetInt(1) + "");
						if (null != fartherGroup) {
							BillMetaBPMFamily family = new BillMetaBPMFamily();
							family.setBPMKey(beginRs.bkGetString(2));
							family.setType("WORKFLOW");
							fartherGroup.Add(family);
						}
						beginRs.bkNext();
					}
				}
				beginRs.close();
			}
			if (copyInfos) {
				BillMetaBPMInfoCollection infoCollection = billMetaBPM.getMetaBMPInfos();
				{
					BKRowSet beginRs = ctx
							.getDBM()
							.getResultSet(
									"select WorkFlowID,WorkFlowKey,WorkFlowName,VersionID,WorkflowState,Definition from WF_WorkFlow order by WorkFlowID");
					if (beginRs.bkSize() > 0) {
						beginRs.bkFirst();
						while (!beginRs.bkIsAfterLast()) {
							// Each row yields an info and a workflow info sharing the same ID and
							// key, and its Definition bytes are written to <key>_V<version>.xml
							// through saveLinkedBPM.
							int id = beginRs.bkGetInt(1);
							int versionID = beginRs.bkGetInt(4);
							String wfKey = beginRs.bkGetString(2);
							String captionKey = beginRs.bkGetString(3);
							BillMetaBPMInfo info = new BillMetaBPMInfo();
							info.setCreateInfo("InitFromDB");
							info.setVersionID(versionID);
							info.setBPMID(id);
							info.setBPMKey(wfKey);
							info.setBPMState(beginRs.bkGetInt(5));
							info.setBPMName(captionKey);
							info.setType("WORKFLOW");
							info.setTypeInfo("Simple");
							infoCollection.Add(info);
							BillMetaWorkflowInfo wfInfo = new BillMetaWorkflowInfo();
							wfInfo.setBPMID(id);
							wfInfo.setBPMKey(wfKey);
							wfInfo.setCaption(captionKey);
							wfInfo.setWorkflowID(id);
							wfInfo.setWorkflowKey(wfKey);
							billMetaBPM.getMetaWorkflowInfos().Add(wfInfo);
							saveLinkedBPM(beginRs.bkGetBytes(6), wfKey, versionID);
							beginRs.bkNext();
						}
					}
					beginRs.close();
				}
				{
					// Runs after the info loop so each deployment row finds its info by WorkFlowID
					// as text; the timestamp is stored in its toString form.
					BKRowSet beginRs = ctx.getDBM().getResultSet("select WorkFlowID,DeployTime from WF_Deployment");
					if (beginRs.bkSize() > 0) {
						beginRs.bkFirst();
						while (!beginRs.bkIsAfterLast()) {
							String id = beginRs.bkGetInt(1) + "";
							BillMetaBPMInfo info = infoCollection.Item(id);
							info.setDeployTime(beginRs.bkGetTimestamp(2).toString());
							beginRs.bkNext();
						}
					}
					beginRs.close();
				}

				BillMetaWorkflowMapCollection mapCollection = billMetaBPM.getMetaWorkflowMaps();
				{
					BKRowSet beginRs = ctx.getDBM().getResultSet("select MetaKey,WorkFlowKey,StartCaption from WF_WorkFlowMap order by MetaKey");
					if (beginRs.bkSize() > 0) {
						beginRs.bkFirst();
						while (!beginRs.bkIsAfterLast()) {
							BillMetaWorkflowMap map = new BillMetaWorkflowMap();
							map.setMetaKey(beginRs.bkGetString(1));
							map.setWorkflowKey(beginRs.bkGetString(2));
							// The StartCaption column is stored as the map's start action.
							map.setStartAction(beginRs.bkGetString(3));
							mapCollection.Add(map);
							beginRs.bkNext();
						}
					}
					beginRs.close();
				}
			}
			// Saved while still holding the lock, so no other locked method sees a half-built
			// index.
			this.saveConfig(billMetaBPM);
		}
	}

	/**
	 * Merges the database workflow layout into the existing index instead of rebuilding it: groups
	 * already present keep their names and keys, families of other types are kept, and WORKFLOW
	 * families are recreated from WF_WorkFlow.
	 */
	public void initSyncConfigFromDB(MBillContext ctx) throws Throwable {
		synchronized (configLock) {
			if (null == billMetaBPM) {
				billMetaBPM = this.readBillMetaBPM();
			}
			for (BillMetaBPMGroup group : billMetaBPM.getMetaBMPGroups().values()) {
				// WORKFLOW families are collected first and removed afterwards so the group is not
				// modified while its values are being iterated.
				ArrayList<BillMetaBPMFamily> familys = new ArrayList<BillMetaBPMFamily>();
				for (BillMetaBPMFamily family : group.values()) {
					if (family.getType().equals("WORKFLOW")) {
						familys.add(family);
					}
				}
				group.values().removeAll(familys);
			}

			BillMetaBPMGroupCollection groups = billMetaBPM.getMetaBMPGroups();
			{
				BKRowSet beginRs = ctx.getDBM().getResultSet("select GroupID,GroupName,GroupKey,FatherGroupID from wf_workflowgroup");
				if (beginRs.bkSize() > 0) {
					beginRs.bkFirst();
					while (!beginRs.bkIsAfterLast()) {
						// Only groups absent from the index are added; a name changed in the
						// database does not overwrite an existing group.
						if (!groups.exists(beginRs.bkGetInt(1) + "")) {
							BillMetaBPMGroup group = new BillMetaBPMGroup();
							group.setGroupID(beginRs.bkGetInt(1));
							group.setGroupName(beginRs.bkGetString(2));
							group.setGroupKey(beginRs.bkGetString(3));
							groups.Add(group);
						}
						beginRs.bkNext();
					}
				}
				beginRs.close();
			}
			if (!groups.exists("0")) {
				BillMetaBPMGroup group = new BillMetaBPMGroup();
				group.setGroupID(0);
				group.setGroupName("默认分组");
				groups.Add(group);
			}
			{
				// Each WF_WorkFlow row, one per version, is mapped to a family in the group named
				// by its GroupID.
				BKRowSet beginRs = ctx.getDBM().getResultSet("select WorkFlowKey,GroupID from WF_WorkFlow order by WorkFlowID");
				if (beginRs.bkSize() > 0) {
					beginRs.bkFirst();
					while (!beginRs.bkIsAfterLast()) {
						String wfKey = beginRs.bkGetString(1);
						String wfGroup = beginRs.bkGetInt(2) + "";
						// The existence check keeps a key already listed in its group from being
						// added twice. Workflows whose GroupID matches no group get no family entry.
						boolean exists = null == billMetaBPM.getMetaBMPGroups().Item(wfGroup)
								|| billMetaBPM.getMetaBMPGroups().Item(wfGroup).exists(wfKey);
						if (!exists) {
							BillMetaBPMFamily family = new BillMetaBPMFamily();
							family.setBPMKey(wfKey);
							family.setType("WORKFLOW");
							billMetaBPM.getMetaBMPGroups().Item(wfGroup).Add(family);
						}
						beginRs.bkNext();
					}
				}
				beginRs.close();
			}
			// The flag is set before saving so it is written out with the rest of the index.
			this.billMetaBPM.setDBDataTransform(true);
			this.saveConfig(billMetaBPM);
		}
	}

	/**
	 * Stores overlay data for one workflow version under LocalData, e.g. key PO and version 2 give
	 * LocalData/PO_V2.xml, replacing earlier content; getLinkedWorkFlow applies this file on top
	 * of the definition of the same name.
	 */
	public void saveLinkedBPMLoaclData(byte[] data, String workflowKey, int vID) {
		File wfxmlFile = new File(moduleDir + "LocalData" + File.separator + workflowKey + "_V" + vID + ".xml");
		if (!wfxmlFile.exists()) {
			wfxmlFile.getParentFile().mkdirs();
			try {
				wfxmlFile.createNewFile();
			} catch (IOException e) {
				throw rethrow(e);
			}
		}
		try {
			FileOutputStream out = new FileOutputStream(wfxmlFile);
			out.write(data);
			out.flush();
			out.close();
		} catch (IOException e) {
			throw rethrow(e);
		}
	}

	/**
	 * Writes the definition file <key>_V<version>.xml directly in moduleDir, replacing earlier
	 * content; this is the file getLinkedWorkFlow, loadDefition and deleteLinkedBPMFile address.
	 */
	public void saveLinkedBPM(byte[] data, String workflowKey, int vID) {
		File wfxmlFile = new File(moduleDir + workflowKey + "_V" + vID + ".xml");
		if (!wfxmlFile.exists()) {
			wfxmlFile.getParentFile().mkdirs();
			try {
				wfxmlFile.createNewFile();
			} catch (IOException e) {
				throw rethrow(e);
			}
		}
		try {
			FileOutputStream out = new FileOutputStream(wfxmlFile);
			out.write(data);
			out.flush();
			out.close();
		} catch (IOException e) {
			throw rethrow(e);
		}
	}

	/**
	 * Goes through getLinkedWorkFlow in full mode, so the returned bytes include any LocalData
	 * overlay; a missing definition surfaces as the BKError thrown there.
	 */
	public byte[] loadDefition(BillMetaBPMInfo billMetaBPMInfo) {
		WorkFlow wf = getLinkedWorkFlow(billMetaBPMInfo.getBPMKey(), billMetaBPMInfo.getVersionID().intValue(), false);
		return WorkFlowUtil.saveToStream(wf, false);
	}

	/**
	 * Always reads from disk and returns a new object without touching the cache; the root is
	 * taken as the document's first child, where saveConfig places the BillMetaBPM element.
	 */
	private BillMetaBPM readBillMetaBPM() throws IOException, ParserConfigurationException, SAXException {
		File file = new File(configFilePath);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(file);
		BillMetaBPM billMetaBPM = new BillMetaBPM();
		Element element = (Element) doc.getFirstChild();
		billMetaBPM.ReadProperties(doc, element, 1);
		return billMetaBPM;
	}

	/**
	 * Removes only the definition file; a LocalData file for the same key and version stays. A
	 * null vID yields the name <key>_Vnull.xml.
	 */
	public void deleteLinkedBPMFile(String workflowKey, Integer vID) {
		File file = new File(moduleDir + workflowKey + "_V" + vID + ".xml");
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * With onlySEN true the file is decoded without a UI facade and false as the third argument;
	 * otherwise nodes get a DefaultNodeUIFacade and true. Either way a LocalData file of the same
	 * name, when present, is decoded and loaded into the result.
	 */
	public final WorkFlow getLinkedWorkFlow(String workflowKey, int vID, boolean onlySEN) {
		File newCfgPt = new File(moduleDir + workflowKey + "_V" + vID + ".xml");
		if (newCfgPt.exists()) {
			WorkFlow wf = null;
			if (onlySEN) {
				wf = WorkFlowUtil.decode(newCfgPt, null, false);
			} else {
				wf = WorkFlowUtil.decode(newCfgPt, new DefaultNodeUIFacade(), true);
			}
			File localModelFile = new File(moduleDir + "LocalData" + File.separator + workflowKey + "_V" + vID + ".xml");
			if (localModelFile.exists()) {
				LocalModel lm = new LocalModel();
				lm.decode(localModelFile);
				lm.loadDataToWorkFlow(wf);
			}
			return wf;
		} else {
			// A missing definition is reported as BKError with a message naming <key>_V<version>.
			throw new BKError("指定的流程文件" + workflowKey + "_V" + vID + "不存在！");
		}
	}

	/**
	 * Regenerates the flat BillPerm and BillPermDetail lists from the bill info held at workflow
	 * and node level, so they keep no entries beyond what that bill info holds; the rest of the
	 * workflow is re-serialized as decoded.
	 */
	public final byte[] doModifyBeforeSave(byte[] data) {
		WorkFlow wf = WorkFlowUtil.decode(data, null, false);
		wf.getWorkflowProperties().getListBillPerm().clear();
		wf.getWorkflowProperties().getListBillPermDetail().clear();
		HashMap<Integer, List<WFBillInfo>> tmpBillInfo = new HashMap<Integer, List<WFBillInfo>>();
		// Key -1 stands for the workflow-level bill infos; nodes use their own IDs, so each entry
		// records which level it came from.
		tmpBillInfo.put(-1, wf.getWorkflowProperties().getBillInfoCollection());
		for (Iterator<Node> it = wf.getNodes().iterator(); it.hasNext();) {
			Node node = it.next();
			if (node instanceof BillInfo) {
				tmpBillInfo.put(node.getId(), ((BillInfo) node).getBillInfoCollection());
			}
		}
		// A HashMap has no fixed key order, so the order of entries across levels in the rebuilt
		// lists is not guaranteed.
		for (Iterator<Integer> it = tmpBillInfo.keySet().iterator(); it.hasNext();) {
			int nid = it.next();
			List<WFBillInfo> listWFInfo = tmpBillInfo.get(nid);
			// A null or empty list adds nothing for that level.
			if (null != listWFInfo && listWFInfo.size() > 0) {
				for (WFBillInfo wfBillInfo : listWFInfo) {
					BillPerm billPerm = new BillPerm();
					billPerm.setMetaKey(wfBillInfo.getMetaKey());
					billPerm.setNodeID(nid);
					// hasPerm is true when the entry has any field or option rule, e.g. 2 fields
					// and 0 options give true while 0 and 0 give false; a BillPerm is added either
					// way.
					boolean bContainBillPerm = wfBillInfo.getFieldCollection().size() + wfBillInfo.getOptCollection().size() > 0;
					billPerm.setHasPerm(bContainBillPerm ? true : false);
					for (FieldPermission field : (List<FieldPermission>) wfBillInfo.getFieldCollection()) {
						BillPermDetail billPermDetail = new BillPermDetail();
						billPermDetail.setNodeID(nid);
						billPermDetail.setMetaKey(wfBillInfo.getMetaKey());
						billPermDetail.setPermKey(field.getFieldKey());
						billPermDetail.setEditable(field.isEditable());
						billPermDetail.setVisible(field.isVisible());
						// Field details carry type 1 with editable and visible flags; option
						// details below set only enable and leave the type unset.
						billPermDetail.setPermType(1);
						wf.getWorkflowProperties().getListBillPermDetail().add(billPermDetail);
					}
					for (UIOptPermission opt : (List<UIOptPermission>) wfBillInfo.getOptCollection()) {
						BillPermDetail billPermDetail = new BillPermDetail();
						billPermDetail.setNodeID(nid);
						billPermDetail.setMetaKey(wfBillInfo.getMetaKey());
						billPermDetail.setPermKey(opt.getOptKey());
						billPermDetail.setEnable(opt.isEnable());
						wf.getWorkflowProperties().getListBillPermDetail().add(billPermDetail);
					}
					wf.getWorkflowProperties().getListBillPerm().add(billPerm);
				}
			}
		}
		return WorkFlowUtil.saveToStream(wf, false);
	}

	/**
	 * Moves the older Module/SCM/Workflow layout into the BPM folder: definition XMLs are copied,
	 * the old index BillMetaWorkflow.xml is converted into the cached index, the old folder is
	 * deleted and the result saved. It does not take configLock.
	 */
	public void workflowUpgrade() {
		try {
			BillMetaBPM metaBPM = this.billMetaBPM;

			BillMetaBPMGroupCollection metaBMPGroups = metaBPM.getMetaBMPGroups();
			BillMetaBPMInfoCollection metaBMPInfos = metaBPM.getMetaBMPInfos();
			BillMetaWorkflowInfoCollection metaWorkflowInfos = metaBPM.getMetaWorkflowInfos();
			BillMetaWorkflowMapCollection metaWorkflowMaps = metaBPM.getMetaWorkflowMaps();

			// Paths come from SPM.getServerConfigPath rather than the constructor's serverPath, so
			// they match moduleDir only when the two agree.
			String oldXmlDir = SPM.getServerConfigPath() + File.separator + "Module" + File.separator + "SCM" + File.separator + "Workflow" + File.separator;
			String xmlDir = SPM.getServerConfigPath() + File.separator + "Module" + File.separator + "SCM" + File.separator + "BPM" + File.separator;

			File destDir = new File(xmlDir);
			if (!destDir.exists()) {
				destDir.mkdirs();
			}

			File readDir = new File(oldXmlDir);
			if (!readDir.exists()) {
				// Without the old folder the method returns after creating the BPM folder, leaving
				// the cache and index file untouched.
				return;
			}
			// Only the groups are cleared; infos, workflow infos and maps read below are added to
			// what the cache already holds.
			metaBMPGroups.Clear();
			File[] xmls = readDir.listFiles();
			for (int i = 0, size = xmls.length; i < size; i++) {
				File xml = xmls[i];
				String xmlName = xml.getName();
				// A name qualifies when it contains .xml or .XML anywhere, e.g. a.xml.bak is
				// copied while a.Xml is not; the old index itself is skipped in any letter case.
				if (xmlName.indexOf(".xml") >= 0 || xmlName.indexOf(".XML") >= 0) {
					if (!"BillMetaWorkflow.xml".equalsIgnoreCase(xmlName)) {
						File destFile = new File(xmlDir + xmlName);
						FileUtil.CopyFile(xmls[i], destFile);
					}
				}
			}

			Document doc = DomHelper.readDocumentFromFile(oldXmlDir + "BillMetaWorkflow.xml");

			// When no document is returned the conversion is skipped, but the old folder is still
			// deleted and the index saved.
			if (null != doc) {
				Element element = doc.getDocumentElement();
				ArrayList<Element> firstlevels = new ArrayList<Element>();
				DomHelper.getChildNodes(element, null, firstlevels);

				// The old index needs at least three child elements, taken by position as maps,
				// infos and groups; with fewer, nothing is converted.
				if (firstlevels.size() > 2) {
					Element eMap = firstlevels.get(0);
					Element eInfos = firstlevels.get(1);
					Element eGroups = firstlevels.get(2);

					LinkedList<Element> secondLevelList = DomHelper.getChildNodes(eGroups, null);
					for (Iterator<Element> iterator = secondLevelList.iterator(); iterator.hasNext();) {
						Element group = iterator.next();
						String groupName = DomHelper.readAttribute(group, "GroupName", "");
						String groupKey = DomHelper.readAttribute(group, "GroupKey", "");
						// Missing attributes fall back to empty text or 0, so a group without
						// GroupID lands on ID 0.
						int groupID = DomHelper.readAttribute(group, "GroupID", 0);
						BillMetaBPMGroup metaBPMGroup = new BillMetaBPMGroup();
						metaBPMGroup.setGroupID(groupID);
						metaBPMGroup.setGroupKey(groupKey);
						metaBPMGroup.setGroupName(groupName);
						metaBMPGroups.Add(metaBPMGroup);
						LinkedList<Element> thirdLevel = DomHelper.getChildNodes(group, null);
						for (Iterator<Element> iterator2 = thirdLevel.iterator(); iterator2.hasNext();) {
							Element wFamily = iterator2.next();
							// Each child of a group becomes a family holding only its workflow
							// key.
							String wfKey = DomHelper.readAttribute(wFamily, "WorkflowKey", "");
							BillMetaBPMFamily metaBMPFamily = new BillMetaBPMFamily();
							metaBMPFamily.setBPMKey(wfKey);
							metaBPMGroup.Add(metaBMPFamily);
						}
					}

					LinkedList<Element> infoLevel = DomHelper.getChildNodes(eInfos, null);
					for (Iterator<Element> iterator2 = infoLevel.iterator(); iterator2.hasNext();) {
						Element info = iterator2.next();
						String wfKey = DomHelper.readAttribute(info, "WorkflowKey", "");
						int wfState = DomHelper.readAttribute(info, "WorkflowState", 0);
						String wfName = DomHelper.readAttribute(info, "WorkflowName", "");
						int wfID = DomHelper.readAttribute(info, "WorkflowID", 0);
						int versionID = DomHelper.readAttribute(info, "VersionID", 0);
						String createInfo = DomHelper.readAttribute(info, "CreateInfo", "");
						BillMetaBPMInfo metaBPMFamily = new BillMetaBPMInfo();
						metaBPMFamily.setBPMID(wfID);
						metaBPMFamily.setBPMKey(wfKey);
						metaBPMFamily.setBPMName(wfName);
						metaBPMFamily.setBPMState(wfState);
						metaBPMFamily.setVersionID(versionID);
						metaBPMFamily.setCreateInfo(createInfo);
						metaBPMFamily.setType("WORKFLOW");
						metaBPMFamily.setTypeInfo("Simple");
						metaBMPInfos.Add(metaBPMFamily);

						// Each old info also yields a workflow info with the same ID, key and name
						// as caption, as initConfig does from the database.
						BillMetaWorkflowInfo meta = new BillMetaWorkflowInfo();
						meta.setBPMID(wfID);
						meta.setBPMKey(wfKey);
						meta.setCaption(wfName);
						meta.setWorkflowID(wfID);
						meta.setWorkflowKey(wfKey);
						metaWorkflowInfos.Add(meta);
					}

					LinkedList<Element> mapLevel = DomHelper.getChildNodes(eMap, null);
					for (Iterator<Element> iterator2 = mapLevel.iterator(); iterator2.hasNext();) {
						Element maps = iterator2.next();
						String wfKey = DomHelper.readAttribute(maps, "WorkflowKey", "");
						String startCaption = DomHelper.readAttribute(maps, "StartCaption", "");
						String metaKey = DomHelper.readAttribute(maps, "MetaKey", "");
						BillMetaWorkflowMap meta = new BillMetaWorkflowMap();
						meta.setMetaKey(metaKey);
						meta.setWorkflowKey(wfKey);
						meta.setStartAction(startCaption);
						metaWorkflowMaps.Add(meta);
					}
				}
			}
			// Reached only after all copying and parsing succeeded; any earlier failure leaves the
			// old folder in place and is rethrown unchecked.
			FileUtil.deleteFile(readDir);
			this.saveConfig(metaBPM);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	// Rethrows any throwable, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
