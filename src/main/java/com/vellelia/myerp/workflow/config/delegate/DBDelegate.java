/*
 * Stores BPM configuration in two places: workflow definitions, deployments and bill-to-workflow
 * mappings live in the WF_Workflow, WF_Deployment and WF_WorkFlowMap tables, while groups,
 * non-workflow BPM entries, workflow infos and the ID seeds live in one in-memory BillMetaBPM
 * object loaded through BPMConfigHelper. Methods that change that object write it back with
 * BPMConfigHelper.saveConfig. Lookups by ID ask the config first through getNOWFBPMInfo and fall
 * back to the tables when it has no entry. The constructor raises the shared ID seed to at least
 * the highest stored WorkFlowID, so IDs from nextBPMSeed do not reuse table rows. Work on the
 * shared object is done under one instance lock, and every caught Throwable is rethrown unchanged
 * through sneakyThrow.
 */
package com.vellelia.myerp.workflow.config.delegate;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.BKRowSetUtil;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.common.BPMType;
import com.vellelia.myerp.workflow.common.WorkflowState;
import com.vellelia.myerp.workflow.config.billmeta.BillMetaBPM;
import com.vellelia.myerp.workflow.config.billmeta.BillMetaBPMFamily;
import com.vellelia.myerp.workflow.config.billmeta.BillMetaBPMGroup;
import com.vellelia.myerp.workflow.config.billmeta.BillMetaBPMGroupCollection;
import com.vellelia.myerp.workflow.config.billmeta.BillMetaBPMInfo;
import com.vellelia.myerp.workflow.config.billmeta.BillMetaWorkflowInfo;
import com.vellelia.myerp.workflow.config.model.MapInfo;
import com.vellelia.myerp.workflow.config.util.BPMConfigHelper;
import com.vellelia.myerp.workflow.data.WFDataDeleteHelper;
import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.model.decode.WorkFlowUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import unnamed.SortKeyPair;

public class DBDelegate implements BPMConfigADQUDelegate{
	/**
	 * Loaded once per delegate and shared by all calls; holds the groups, BPM infos, workflow
	 * infos and the BPM and timeout seeds.
	 */
	private BillMetaBPM metaBPM=null;
	/**
	 * The lock is the delegate itself, so every synchronized(lock) block here also contends with
	 * any outside code that synchronizes on this instance.
	 */
	private final Object lock=this;
	/**
	 * Example: a config seed of 120 and a highest WorkFlowID of 135 leave the seed at 135, so the
	 * next ID handed out is 136; a config seed of 150 is kept as it is.
	 */
	public DBDelegate(MBillContext _ctx) throws Throwable {
		metaBPM= BPMConfigHelper.getBillMetaBPM();//读取配置文件
		//对比后从数据库加载
		int MaxID=metaBPM.getMetaBMPInfos().getBPMSeed();
		BKRowSet rs=_ctx.getDBM().getResultSet("select max(WorkFlowID) from WF_Workflow");
		if(rs.bkSize()>0){
			rs.bkFirst();
			int id=rs.bkGetInt(1);
			MaxID=Math.max(id,MaxID);
		}
		rs.close();
		// Only the in-memory seed is raised here; it reaches the config file with the next
		// saveConfig call.
		metaBPM.getMetaBMPInfos().setBPMSeed(MaxID);
	}
	/*流程和元数据映射*/
	@Override
	public void loadMetaKeyMapInfo_R(MBillContext _ctx,HashMap _out) {
		try {
			BKRowSet rs=_ctx.getDBM().getResultSet("select WorkflowKey,MetaKey,StartCaption from WF_WorkFlowMap");
			if(rs.bkSize()>0){
				rs.bkFirst();
				while(!rs.bkIsAfterLast()){
					String workFlowKey=rs.bkGetString(1);
					String MetaKey=rs.bkGetString(2);
					String RedirectForm=rs.bkGetString(3);
					// The StartCaption column, read into RedirectForm, is passed as the third
					// MapInfo argument.
					_out.put(MetaKey, new MapInfo(MetaKey, workFlowKey, RedirectForm));
					rs.bkNext();
				}
			}
			rs.close();
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}
	@Override
	public void loadIDMapInfo_R(MBillContext _ctx, HashMap _out) {
		try {
			BKRowSet rs=_ctx.getDBM().getResultSet("select WorkFlowID,WorkFlowKey from WF_Deployment");
			if(rs.bkSize()>0){
				rs.bkFirst();
				while(!rs.bkIsAfterLast()){
					int workFlowID=rs.bkGetInt("WorkFlowID");
					String workFlowKey=rs.bkGetString("WorkFlowKey");
					_out.put(workFlowKey, workFlowID);
					rs.bkNext();
				}
			}
			rs.close();
			
		}catch(Throwable e){
			throw sneakyThrow(e);		
		}		
	}

	@Override
	public int copyNewBPM_D(int _id, String _key, String _caption,MBillContext _ctx, String bpmType){
		try{
			//读取原始配置内容
			WorkFlow workFlow = null;
			BKRowSet rs = _ctx.getDBM().getPrepareResultSet("select definition from WF_Workflow where WorkFlowID=?", new Object[]{_id});
			if(rs.bkSize()>0){
				rs.bkFirst();
				byte[] def = rs.bkGetBytes(1);
				workFlow = WorkFlowUtil.decode(def,null, true);
			}
			rs.close();
			if(workFlow != null){
				//新流程id
                int newWFID;
                // Holding the lock keeps two concurrent copies from drawing the same seed; the
                // raised seed is not saved to the config by this method.
                synchronized (lock) {
                    newWFID = nextBPMSeed();
                }
				//获取当前流程最大版本号
				int maxVersion = 0;
				int groupID = -1;
				// Example: if _key has versions 1 to 3, the copy gets version 4, along with the
				// highest GroupID recorded for that key.
				rs = _ctx.getDBM().getPrepareResultSet("select max(versionID),max(GroupID) from WF_Workflow where workflowKey=?",new Object[]{_key});
				rs.bkFirst();
				maxVersion = rs.bkGetInt(1);
				groupID = rs.bkGetInt(2);
				rs.close();
				boolean existsGroupID = false;
				// The GroupID is kept only when it names a row in WF_WorkflowGroup; otherwise
				// column 6 is written as NULL.
				rs = _ctx.getDBM().getPrepareResultSet("select GroupID from WF_WorkflowGroup where GroupID=?",new Object[]{groupID});
				if(rs.bkSize()>0){
					existsGroupID = true;
				}
				rs.close();
				//赋值流程定义
				workFlow.setId(newWFID);
				workFlow.setKey(_key);
				workFlow.setVersion(maxVersion + 1);
				//插入到数据库
				Connection con = _ctx.getDBM().getConnection();
				PreparedStatement ps = con.prepareStatement("insert into WF_Workflow(WorkflowID,WorkflowKey,WorkflowName"
						+",VersionID,WorkflowState,GroupID,Definition) values(?,?,?,?,?,?,?)");
				ps.setInt(1,newWFID);
				ps.setString(2,_key);
				ps.setString(3,workFlow.getCaption());
				ps.setInt(4,maxVersion + 1);
				// Every copy starts in state 0, whatever the state of the source row.
				ps.setInt(5,0);
				if(!existsGroupID){
                    ps.setNull(6,java.sql.Types.INTEGER);
                }
				else{
					ps.setInt(6,groupID);
                }
				byte[] defbytes = WorkFlowUtil.saveToStream(workFlow, false);
				InputStream stream = new ByteArrayInputStream(defbytes);
				// A null encoding is bound with length 0.
				int len=defbytes==null ? 0:defbytes.length;
          		ps.setBinaryStream(7,stream,len);
          		// Closing a ByteArrayInputStream has no effect, so the driver can still read it
          		// during executeUpdate.
          		stream.close();				
				ps.executeUpdate();
				ps.close();
				return newWFID;
			}
		}
		catch(Throwable e){
			throw sneakyThrow(e);
		}
		return -1;
	}
	@Override
	public byte[] loadBPM_D(MBillContext _ctx, int _id,String bpmKey) {
		try{
			synchronized(lock) {
				BillMetaBPMInfo bpmInfo=metaBPM.getMetaBMPInfos().getNOWFBPMInfo(_id);
				if(bpmInfo!=null) {//发布不影响在线编辑
					return BPMConfigHelper.loadDefition(bpmInfo);
				}
			}	
			String sql="select Definition from WF_WorkFlow where WorkFlowID="+_id;		
			BKRowSet rs=_ctx.getDBM().getResultSet(sql);
			if(rs.bkSize()>0){		
				rs.bkFirst();
				Blob blob=null;
				int len=0;
				byte[] ret=null;
				ResultSetMetaData rsmd=rs.getMetaData(); 
				// Columns reported as BLOB are read through Blob.getBytes, whose positions start
				// at 1, so (1, len) covers the whole value; any other column type goes through
				// bkGetBytes.
				int dType=rsmd.getColumnType(1); 
				if(dType==java.sql.Types.BLOB){ 
					blob=rs.bkGetBlob(1);
					len= (int) blob.length();
					ret=blob.getBytes(1, len);
				}
				else{
					ret= rs.bkGetBytes(1);
				}
				rs.close();
				return ret;
			}
			else{
				// No row for the ID ends in a RuntimeException whose message says the workflow
				// does not exist.
				throw new RuntimeException("指定的流程不存在");
			}
		}
		catch(Throwable e){
			throw sneakyThrow(e);
		}		
	}
	/**
	 * The workflow with this ID as stored in WF_Workflow, or null when no row has that ID.
	 */
	@Override
	public WorkFlow loadWorkFlow_R(MBillContext _ctx, int workflowId) {
		try{
			WorkFlow workFlow = null;
			BKRowSet rs = _ctx.getDBM().getPrepareResultSet("select Definition from WF_Workflow where WorkFlowID=?", new Object[]{workflowId});
			if(rs.bkSize()>0){
				rs.bkFirst();
				workFlow = WorkFlowUtil.decode(rs.bkGetBytes(1), null, true);
			}
			rs.close();
			return workFlow;
		}
		catch(Throwable e){
			throw sneakyThrow(e);
		}
	}
	//发布流程
	@Override
	public void deployWorkflow_D(int _id, int _state, String _key, MBillContext _ctx, String param){
		try {
			Connection con=_ctx.getDBM().getConnection();
			// The same statement is reused, first for the old deployment and then for _id.
			PreparedStatement ps1= con.prepareStatement("update WF_Workflow set WorkflowState=? where workFlowID=?");
			BKRowSet rs=_ctx.getDBM().getPrepareResultSet("select WF_Deployment.WorkFlowID,WorkflowState from WF_Deployment left join WF_WorkFlow on WF_Deployment.WorkFlowID=WF_WorkFlow.WorkFlowID"
								+" where WF_Deployment.WorkFlowKey=?",new Object[]{_key});
			if(rs.bkSize()>0){
				rs.bkFirst();
				int workFlowID=rs.bkGetInt(1);
				int galaxyState=rs.bkGetInt(2);
				rs.close();
				// Only the first deployment row found for the key is reverted and removed.
				ps1.setInt(1,galaxyState==4 ? 0:2);//取消原有部署：状态4恢复为0，否则置为2
				ps1.setInt(2,workFlowID);
				ps1.executeUpdate();
				String sql="delete from WF_Deployment where workFlowID="+workFlowID;
				_ctx.getDBM().executeUpdate(sql);
			}
			//更新状态
			ps1.setInt(1,_state);
			ps1.setInt(2,_id);
			ps1.executeUpdate();
			ps1.close();
			//插入部署表				
			String sql="delete from WF_Deployment where WorkflowID="+_id;
			_ctx.getDBM().executeUpdate(sql);
			PreparedStatement ps=_ctx.getDBM().getConnection().prepareStatement("insert into WF_Deployment(WorkflowID,WorkflowKey,DeployTime) values(?,?,?)");
			ps.setInt(1, _id);
			ps.setString(2, _key);
			ps.setTimestamp(3,_ctx.getDBM().SQLCurrentTimeStamp());
			ps.executeUpdate();
			ps.close();
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}			
	}
	@Override
	public void deleteBPM_D(int _id, MBillContext _ctx, boolean byBPMState,String extVar){
		try{
			synchronized(lock) {
				BillMetaBPMInfo bpmInfo=metaBPM.getMetaBMPInfos().getNOWFBPMInfo(_id);
				if(bpmInfo!=null) {
					String bpmKey=bpmInfo.getBPMKey();
					BPMConfigHelper.deleteLinkedBPMFile(bpmKey, bpmInfo.getVersionID());
					// Config entries are keyed by the string form of the ID.
					metaBPM.getMetaBMPInfos().Remove(_id+"");
					boolean isAllNoVersion=true;
					// Runs after the removal, so only other versions of the same key keep it in
					// its groups.
					for(BillMetaBPMInfo bpmInfo1:metaBPM.getMetaBMPInfos().values()) {
						if(bpmInfo1.getBPMKey().equals(bpmKey)) {
							isAllNoVersion=false;
						}
					}
					if(isAllNoVersion) {//如果在线已经没有					
						for(BillMetaBPMGroup g:metaBPM.getMetaBMPGroups().values()) {
							g.Remove(bpmKey);
						}
					}
					BPMConfigHelper.saveConfig(metaBPM);
					return;
				}
				DBManager dbm= _ctx.getDBM();
				int WorkflowState;
				String WorkFlowKey;
				BKRowSet rs=dbm.getResultSet("select WorkflowState,WorkFlowKey from WF_WorkFlow where WorkFlowID="+_id);
				if(rs.bkSize()>0){
					rs.bkFirst();
					WorkflowState=rs.bkGetInt(1);
					WorkFlowKey=rs.bkGetString(2);
					// When byBPMState is false, states 1 and 4 are refused with a message asking
					// to cancel deployment first, and state 2 with one asking to stop the workflow
					// first.
					if(!byBPMState){//校验流程状态
						if(WorkflowState==1 || WorkflowState==4){
							rs.close();
							throw new BKError("流程在部署状态,不能删除,请先取消布署!");
						}
						else if(WorkflowState==2){
							rs.close();
							throw new BKError("流程尚未停用，请先停用流程!");
						}
					}
				}
				else{
					rs.close();
					throw new BKError("指定的框图不存在!");
				}
				rs.close();
				//bpmkey没有在其它version中被引用才可以清除分类定义
				rs=_ctx.getDBM().getPrepareResultSet("select count(*) from WF_WorkFlow where WorkFlowKey=?",new Object[]{WorkFlowKey});
				rs.bkFirst();
				int refCount=rs.bkGetInt(1);
				rs.close();
				if(refCount==1){				
					for(BillMetaBPMGroup g:metaBPM.getMetaBMPGroups().values()) {
						g.Remove(WorkFlowKey);
					}
					BPMConfigHelper.saveConfig(metaBPM);
				}
				// The deployment row, the workflow row and then the data held by
				// WFDataDeleteHelper are removed in that order.
				dbm.executeUpdate("delete from WF_Deployment where WorkflowID="+_id);
				dbm.executeUpdate("delete from WF_Workflow where WorkflowID="+_id);			
				WFDataDeleteHelper.delete(_id, _ctx);
			}
		}
		catch(Throwable e){
			throw sneakyThrow(e);
		}
	}
	@Override
	public ArrayList getWFKeyInGroup_R(String[] _groupKey, MBillContext _ctx, String extVar){
		try{
			HashSet<String> map=new HashSet<String>();
			for(String key:_groupKey) {
				// Every requested key is checked against every group; a key found in several
				// groups appears once because the set removes duplicates.
				for(BillMetaBPMGroup g:metaBPM.getMetaBMPGroups().values()) {
					if(g.getGroupKey().equals(key)) {
						for(BillMetaBPMFamily f:g.values()) {
							if(BPMType.getType(f.getType())==BPMType.WORKFLOW)//仅仅当前分组下流程[受定义态控制]
								map.add(f.getKey());
						}
					}
				}
			}
			ArrayList<Object> ret=new ArrayList<Object>();
			BKRowSet rs=_ctx.getDBM().getPrepareResultSet("select distinct WorkFlowKey from WF_WorkFlow where WorkflowState in(4,1)", _groupKey);
			if(rs.bkSize()>0) {
				rs.bkFirst();
				while(!rs.bkIsAfterLast()) {
					String workFlowKey=rs.bkGetString(1);
					if(map.contains(workFlowKey)) {
						ret.add(workFlowKey);
					}				
					rs.bkNext();
				}
			}
			return ret;
		}
		catch(Throwable e){
			throw sneakyThrow(e);
		}
	}
	@Override
	public BKRowSet queryWorkflowDefList_D(boolean _onlyDepolyed, MBillContext _ctx,String extVar){
		try{
			String sql="select WF_WorkFlow.WorkFlowID,WF_Workflow.WorkflowKey,WorkflowName,WorkflowState,VersionID,DeployTime,WF_WorkFlow.GroupID from WF_Workflow"
					+" left join WF_Deployment on WF_WorkFlow.WorkFlowID=WF_Deployment.WorkFlowID";
			// Deployed-only lists are ordered by ID alone; the full list is grouped by key and
			// then by ID.
			if(_onlyDepolyed){
				sql+=" where WF_WorkFlow.WorkflowState in(1,4) order by WF_WorkFlow.WorkflowID";
			}
			else{
				sql+=" order by WF_Workflow.WorkflowKey,WF_WorkFlow.WorkflowID";
			}
			BKRowSet rs=_ctx.getDBM().getResultSet(sql);
			return rs;
		}
		catch(Throwable e){
			throw sneakyThrow(e);		
		}
	}
	@Override
	public BKRowSet queryWorkflowDeployByKey_D(String _key, MBillContext _ctx, String extVar){
		try{
			// All versions of one key, oldest first; the caller closes the row set.
			BKRowSet rs=_ctx.getDBM().getPrepareResultSet("select WorkFlowID,WorkflowName,WorkflowState,VersionID from WF_Workflow where workflowKey=? order by VersionID",new Object[]{_key});
			return rs;	
		}
		catch(Throwable e){
			throw sneakyThrow(e);
		}
	}
	@Override
	public BKRowSet queryBPMGroup_D(MBillContext _ctx, String name){
		try{
			synchronized(lock) {
				Object[][] col=new Object[][]{
						{"GroupID",Types.INTEGER,null,null},
						{"GroupName",Types.VARCHAR,255,null},
						{"GroupKey",Types.VARCHAR,255,null},
						{"FatherGroupID",Types.INTEGER,null,null}
				};
				BKRowSet ret=BKRowSetUtil.createBKRowSetFromDef(col);
				for(BillMetaBPMGroup g:metaBPM.getMetaBMPGroups().values()) {
					ret.bkInsertRow();
					ret.bkUpdateInt("GroupID",g.getGroupID());
					ret.bkUpdateString("GroupName",g.getGroupName());
					ret.bkUpdateString("GroupKey",g.getGroupKey());
				}
				return ret;
			}
		}
		catch(Throwable e){
			throw sneakyThrow(e);
		}		
	}
	@Override
	public BKRowSet queryBPMGroupInfo_D(MBillContext _ctx, String name){
		try{
			synchronized(lock) {
				Object[][] col=new Object[][]{
						{"GroupID",Types.INTEGER,null,null},
						{"workflowkey",Types.VARCHAR,255,null}
				};
				BKRowSet ret=BKRowSetUtil.createBKRowSetFromDef(col);
				for(BillMetaBPMGroup g:metaBPM.getMetaBMPGroups().values()) {
					for(BillMetaBPMFamily f:g.values()) {
						ret.bkInsertRow();
						ret.bkUpdateInt("GroupID",g.getGroupID());
						ret.bkUpdateString("workflowkey",f.getBPMKey());
					}
				}
				return ret;
			}
		}
		catch(Throwable e){
			throw sneakyThrow(e);
		}		
	}	
	@Override
	public BKRowSet queryWorkflowItems_R(MBillContext _ctx, String extVar){
		try{
			// Binds states 1 and 4, the same states the other deployed-only queries use.
			BKRowSet ret=_ctx.getDBM().getPrepareResultSet("select  WorkFlowKey, WorkFlowName from WF_workflow where WorkflowState in (?,?)", new Object[] { 1, 4 });
			return ret;
		}
		catch(Throwable e){
			throw sneakyThrow(e);
		}		
	}
	
	@Override
	public BKRowSet queryWorkflowEntryInfo_R(MBillContext _ctx, String extVar){
		// Always throws; the message says this database mode does not support custom entries in
		// the workflow.
		throw new BKError("数据库模式不支持流程中定制入口!");
	}
	
	@Override
	public BKRowSet queryWorkflowInfoList_R(MBillContext _ctx, String extVar) throws SQLException {
		try{
			Object[][] col=new Object[][]{
					{"BPMKey",Types.VARCHAR,255,null},
					{"WorkflowKey",Types.VARCHAR,255,null}
			};
			BKRowSet ret=BKRowSetUtil.createBKRowSetFromDef(col);
			for(BillMetaWorkflowInfo bi:metaBPM.getMetaWorkflowInfos()) {
				ret.bkInsertRow();
				ret.bkUpdateString("BPMKey",bi.getBPMKey());
				ret.bkUpdateString("WorkflowKey",bi.getWorkflowKey());
			}
			ret.bkUpdateBatch();
			return ret;
		}
		catch(Throwable e){
			throw sneakyThrow(e);
		}
	}

    @Override
    public void workflowUpgrade_D() {
        //not implements
    }

    @Override
    public BKRowSet queryWorkflowMap_D(MBillContext _ctx, String extVar){
		try{
			BKRowSet rs=_ctx.getDBM().getResultSet("select * from WF_WorkFlowMap");
			return rs;
		}
		catch(Throwable e){
			throw sneakyThrow(e);		
		}
	}
	//更新流程状态
	@Override
	public void updateWorkflowState_D(int _id, int _state, MBillContext _ctx, String extVar){
		try{
			Connection con=_ctx.getDBM().getConnection();
			PreparedStatement ps= con.prepareStatement("update WF_Workflow set WorkflowState=? where workFlowID=?");
			ps.setInt(1,_state);
			ps.setInt(2,_id);
			ps.executeUpdate();
			ps.close();
		}
		catch(Throwable e){
			throw sneakyThrow(e);		
		}		
	}
	@Override
	public void updateBillWFMapInfo_D(String _metaKey, String _wfKey, String _caption, MBillContext _ctx, String extVar){
		try{
			String sql="delete from WF_WorkFlowMap where MetaKey=?";
			_ctx.getDBM().executePrepareUpdate(sql,new Object[]{_metaKey});
			sql="insert into WF_WorkFlowMap(MetaKey,WorkFlowKey,StartCaption) values(?,?,?)";
			_ctx.getDBM().executePrepareUpdate(sql,new Object[]{_metaKey,_wfKey, _caption});
		}
		catch(Throwable e){
			throw sneakyThrow(e);		
		}		
	}
	@Override
	public void deleteBillWFMapInfo_D(String _metaKey, MBillContext _ctx, String extVar){
		try{
			String sql="delete from WF_WorkFlowMap where MetaKey=?";
			_ctx.getDBM().executePrepareUpdate(sql,new Object[]{_metaKey});
		}
		catch(Throwable e){
			throw sneakyThrow(e);		
		}		
	}
	@Override
	public void deletewGroupInfo_D(int _groupID, MBillContext _ctx, String extVar){
		synchronized(lock) {
			BillMetaBPMGroup g=metaBPM.getMetaBMPGroups().Item(_groupID+"");
			BillMetaBPMGroup g1=metaBPM.getMetaBMPGroups().Item("0");
			g1.add(g);			
			metaBPM.getMetaBMPGroups().Remove(_groupID+"");
			BPMConfigHelper.saveConfig(metaBPM);
		}
	}
	
	@Override
	public int saveNewGroupInfo_D(String _groupName, int _fatherGroupID, String _groupKey, MBillContext _ctx, String extVar){
		synchronized(lock) {	
			//获取下一个groupID
			int maxGroupId=-1;
			for(BillMetaBPMGroup g:metaBPM.getMetaBMPGroups().values()) {
				maxGroupId=Math.max(maxGroupId, g.getGroupID().intValue());
			}
			maxGroupId++;			
			BillMetaBPMGroup g=new BillMetaBPMGroup();
			g.setGroupID(maxGroupId);
			g.setGroupKey(_groupKey);
			g.setGroupName(_groupName);
			metaBPM.getMetaBMPGroups().Add(g);
			BPMConfigHelper.saveConfig(metaBPM);
			return maxGroupId;
		}
	}
	@Override
	public void updateGroupInfo_D(int _groupID, int _fatherGroupID, String _groupName, MBillContext _ctx, String extVar){
		synchronized(lock) {
			BillMetaBPMGroup g=metaBPM.getMetaBMPGroups().Item(""+_groupID);
			g.setGroupName(_groupName);
			BPMConfigHelper.saveConfig(metaBPM);
		}
	}
	@Override
	public void changeBPMGroup_D(String _wfkey, int _newGroupID, MBillContext _ctx, String extVar){
		synchronized(lock) {
			BillMetaBPMGroupCollection gc= metaBPM.getMetaBMPGroups();	
			for(BillMetaBPMGroup g:gc.values()) {
				BillMetaBPMFamily f= g.Item(_wfkey);
				//移动到新分类
				if(f!=null) {
					g.Remove(_wfkey);
					//如果不存在就丢掉不处理
					g= gc.Item(_newGroupID+"");
					if(g!=null) {
						g.Add(f);
					}
				}
			}
			BPMConfigHelper.saveConfig(metaBPM);
		}
	}
	@Override
	public int saveBPM_D(int _id, String _key, String _caption, boolean isWorkflow, byte[] _definition, byte[] _localData, MBillContext _ctx, List _part, List _refObj, String _param) {
		try {
			if(isWorkflow && _part!=null)throw new BKError("当前模式不支持复杂模式流程图!请在BillMetaData节点中增加WFStoreType=\"Config\"."); 
			synchronized(lock) {
				// The definition is changed by doModifyBeforeSave before any storage, so both
				// paths store the changed bytes.
				_definition=BPMConfigHelper.doModifyBeforeSave(_definition);
				//1是否现在属于另外一个，移除，增加到对应位置	
				BillMetaBPMGroup oldGroup=null;
				for(BillMetaBPMGroup g:metaBPM.getMetaBMPGroups().values()) {
					// The key is removed from every group; if several groups held it, the last one
					// found becomes its group again.
					if(g.Item(_key)!=null) {
						oldGroup=g;
					}
					g.Remove(_key);
				}
				BillMetaBPMGroup g=oldGroup;
				if(g==null){//如果不存在找默认OTHER分类
					g=metaBPM.getMetaBMPGroups().Item("0");
				}
				BillMetaBPMFamily f=new BillMetaBPMFamily();
				f.setBPMKey(_key);
				f.setType(isWorkflow?"WORKFLOW":"BPM");
				g.Add(f);//仅仅添加
				//如果为流程定义，落盘数据库
				if(isWorkflow){
					// 是否存在 WF_WorkFlow
					boolean existFlag = false;
					//判断一下是否之前更新过
					BKRowSet rs=_ctx.getDBM().getPrepareResultSet("select count(*) from WF_Workflow where WorkflowID=?",new Object[]{_id});
					rs.bkFirst();
					// Only a count of exactly 1 takes the update path.
					existFlag = (rs.bkGetInt(1)==1?true:false);
					rs.close();
					InputStream stream = new ByteArrayInputStream(_definition);
					if(existFlag){
						Connection con=_ctx.getDBM().getConnection();
						PreparedStatement ps=con.prepareStatement("update WF_Workflow set Definition=? , WorkFlowName =? where WorkflowID=?");
						int len=_definition==null ? 0:_definition.length;
						ps.setBinaryStream(1,stream,len);
						ps.setString(2,_caption);
						ps.setInt(3, _id);
						ps.executeUpdate();
						ps.close();
					}
					else{
						//获取当前流程最大版本号
						int maxVersion=1;
						rs=_ctx.getDBM().getPrepareResultSet("select max(versionID) from WF_Workflow where workflowKey=?",new Object[]{_key});
						if(rs.bkSize()>0){
							rs.bkFirst();
							maxVersion=rs.bkGetInt(1)+1;
						}
						rs.close();
						Connection con=_ctx.getDBM().getConnection();
						PreparedStatement ps=con.prepareStatement("insert into WF_Workflow(WorkflowID,WorkflowKey,WorkflowName"
							 +",VersionID,WorkflowState,Definition) values(?,?,?,?,?,?)");					        
						ps.setInt(1,_id);
						ps.setString(2,_key);
						ps.setString(3,_caption);
						ps.setInt(4,maxVersion);
						ps.setInt(5,0);
						int len=_definition==null ? 0:_definition.length;
						ps.setBinaryStream(6,stream,len);				
						ps.executeUpdate();
						ps.close();
					}
					stream.close();
				}
				else{
						// Non-workflow entries are found with Item(_id+"") rather than
						// getNOWFBPMInfo.
						BillMetaBPMInfo bpmInfo=metaBPM.getMetaBMPInfos().Item(_id+"");//根据ID获取
						if(bpmInfo==null) {//上传第一个模板
							// Example: entries for the same key at versions 1 and 2 give version
							// 3; a key with no entries gets version 1.
							int maxVersion=0;
							for(BillMetaBPMInfo thisInfo:metaBPM.getMetaBMPInfos().values()) {
								if(thisInfo.getBPMKey().equals(_key)) {
									maxVersion=Math.max(maxVersion, thisInfo.getVersionID());
								}
							}
							// 插入至在线配置表
							maxVersion=maxVersion+1;
							BillMetaBPMInfo deployInfo=new BillMetaBPMInfo();
							deployInfo.setBPMID(_id);
							deployInfo.setCreateInfo("NeW");
							deployInfo.setVersionID(maxVersion);
							deployInfo.setBPMKey(_key);
							deployInfo.setBPMState(WorkflowState.NEW);
							deployInfo.setBPMName(_caption);
							deployInfo.setType("BPM");
							metaBPM.getMetaBMPInfos().Add(deployInfo);
							bpmInfo=deployInfo;
						}else {
							// An existing entry keeps its version, so the linked files below are
							// written again at that same version.
							bpmInfo.setBPMName(_caption);
						}
						// The config is saved before the definition and local data files are
						// written.
						BPMConfigHelper.saveConfig(metaBPM);
						BPMConfigHelper.saveLinkedBPM(_definition, _key, bpmInfo.getVersionID());
						BPMConfigHelper.saveLinkedBPMLoaclData(_localData, _key, bpmInfo.getVersionID());
				}
			}
			return _id;
		}catch(Throwable e) {
			throw sneakyThrow(e);
		}
	}
	@Override
	public BKRowSet queryBPMDefList_D(MBillContext _ctx,String extVar){
		try {
			HashMap<Integer,BillMetaBPMInfo> chg=new HashMap<Integer,BillMetaBPMInfo>();
			BKRowSet rs=_ctx.getDBM().getResultSet("select WF_WorkFlow.WorkFlowID,WF_Workflow.WorkflowKey,WorkflowName,WorkflowState,VersionID,DeployTime,WF_WorkFlow.GroupID from WF_Workflow"
					+" left join WF_Deployment on WF_WorkFlow.WorkFlowID=WF_Deployment.WorkFlowID order by WF_Workflow.WorkflowKey,WF_WorkFlow.WorkflowID");
			ArrayList<SortKeyPair> bpmIDList=new ArrayList<SortKeyPair>();
			// Config entries are added to the sort list before the table rows, and their infos are
			// stored in chg only later.
			for(BillMetaBPMInfo b:metaBPM.getMetaBMPInfos().values()) {
				SortKeyPair p=new SortKeyPair();
				p.priority = b.getBPMID();
				p.key = b.getBPMKey();
				bpmIDList.add(p);
			}
			if(rs.bkSize()>0) {
				rs.bkFirst();
				while(!rs.bkIsAfterLast()) {					
					SortKeyPair p=new SortKeyPair();
					p.priority=rs.bkGetInt(1);
					p.key=rs.bkGetString(2);
					BillMetaBPMInfo b=new BillMetaBPMInfo();
					b.setBPMID(p.priority);
					b.setBPMKey(p.key);
					b.setBPMName(rs.bkGetString(3));
					b.setBPMState(rs.bkGetInt(4));
					b.setVersionID(rs.bkGetInt(5));
					b.setDeployTime(rs.bkGetString(6));
					b.setType("WORKFLOW");
					b.setTypeInfo("Simple");//仅仅支持简单的
					// Config infos are put into chg afterwards, so when an ID exists in both
					// places the config values fill the row.
					chg.put(p.priority, b);//加到列表中去
					bpmIDList.add(p);
					rs.bkNext();
				}
			}
			rs.close();
			//排序
			Object[] arry=bpmIDList.toArray();
			Arrays.sort(arry);
			BKRowSet ret=null;
			synchronized(lock) {
				HashMap<String,Integer> gmap=new HashMap<String,Integer>();
				for(BillMetaBPMGroup g:metaBPM.getMetaBMPGroups().values()) {
					for(BillMetaBPMFamily f:g.values()) {
						// Key to group ID; when a key sits in several groups, the last group
						// iterated wins.
						gmap.put(f.getKey(), g.getGroupID());
					}
				}				
				Object[][] col=new Object[][]{
						{"BPMID",Types.INTEGER,null,null},
						{"BPMKey",Types.VARCHAR,255,null},
						{"caption",Types.VARCHAR,255,null},
						{"state",Types.INTEGER,null,null},
						{"VersionID",Types.INTEGER,null,null},
						{"DeployTime",Types.TIMESTAMP,null,null},
						{"GroupID",Types.INTEGER,null,null},
						{"Type",Types.INTEGER,null,null},
						{"TypeInfo",Types.VARCHAR,255,null}
				};
				ret=BKRowSetUtil.createBKRowSetFromDef(col);
				for(BillMetaBPMInfo b:metaBPM.getMetaBMPInfos().values()) {
					chg.put(b.getBPMID(), b);
				}
				for(Object next:arry) {
					SortKeyPair p=(SortKeyPair)next;
					BillMetaBPMInfo b=chg.get(p.priority);
					String key=b.getBPMKey();
					String caption=b.getBPMName();
					int state=b.getBPMState();
					int version=b.getVersionID();
					String deployTime=b.getDeployTime();
					ret.bkInsertRow();
					ret.bkUpdateInt("BPMID",b.getBPMID());
					ret.bkUpdateString("BPMKey",key);
					ret.bkUpdateString("caption",caption);
					ret.bkUpdateInt("state",state);
					ret.bkUpdateInt("VersionID",version);
					// Timestamp.valueOf needs the yyyy-mm-dd hh:mm:ss[.f] form; null or empty text
					// gives a null DeployTime.
					java.sql.Timestamp ts=(deployTime!=null && !deployTime.isEmpty())?java.sql.Timestamp.valueOf(deployTime):null;
					ret.bkUpdateTimestamp("DeployTime",ts);
					// Keys that belong to no group are reported in group 0.
					ret.bkUpdateInt("GroupID",(gmap.get(key)==null)?0:gmap.get(key));
					ret.bkUpdateInt("Type",BPMType.getType(b.getType()));
					ret.bkUpdateString("TypeInfo",b.getTypeInfo());
				}
			}
			return ret;
		}
		catch(Throwable e) {
			throw sneakyThrow(e);
		}
	}

	//所有类型的框图共同一个种子
	private int nextBPMSeed() {
	    int seed=metaBPM.getMetaBMPInfos().getBPMSeed();
		seed+=1;
		metaBPM.getMetaBMPInfos().setBPMSeed(seed);
		return seed;
	}

	@Override
	public int applyNewBPMID_D() {		//生成新的组件ID
		synchronized(lock) {
			int newBPMID = nextBPMSeed();
			BPMConfigHelper.saveConfig(metaBPM);
			return newBPMID;
		}
	}
	@Override
	public int getBPMState_D(MBillContext _ctx, int iD, String key){
		try{
			synchronized(lock) {
				BillMetaBPMInfo bpmInfo=metaBPM.getMetaBMPInfos().getNOWFBPMInfo(iD);
				if(bpmInfo!=null) {//只要ID在直接读取配置文件
					return bpmInfo.getBPMState();
				}
			}
			int state=0;
			String sql="select WorkflowState from WF_Workflow where WorkFlowID=?";					
			BKRowSet rs=_ctx.getDBM().getPrepareResultSet(sql,new Object[]{iD});
			if(rs.bkSize()>0){		
				rs.bkFirst();
				state=rs.bkGetInt(1);
			}
			rs.close();
			return state;
		}
		catch(Throwable e){
			throw sneakyThrow(e);		
		}
	}
	@Override
	public int applyNewTimeOutID_D() {
		synchronized(lock) {
			int timeOutSeed=metaBPM.getMetaBMPInfos().getTimeOutSeed();
			timeOutSeed+=1;
			metaBPM.getMetaBMPInfos().setTimeOutSeed(timeOutSeed);
			BPMConfigHelper.saveConfig(metaBPM);
			return timeOutSeed;
		}
	}

	//不包装，直接抛出原异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
		throw (T) e;
	}
}
