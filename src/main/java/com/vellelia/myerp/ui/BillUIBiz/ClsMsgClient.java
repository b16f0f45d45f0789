/*
 * Keeps one shared message client that caches the inbox and sent items as maps keyed by message ID
 * text, loads them lazily through BillMidBiz, and sends, deletes and steps through messages.
 * Outside web-mid mode a Swing timer, run once start is called, polls the server every two minutes
 * for a message version and a new-message count. A change goes to setNewMsgCount, which reloads
 * inbox rows and plays a sound when the count grows for a registered user, and refreshes the
 * message menu. clear resets this state and drops the shared instance.
 */
package com.vellelia.myerp.ui.BillUIBiz;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.datatype.BKDate;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidBiz;
import com.vellelia.myerp.core.FileDownload;
import com.vellelia.myerp.itemservice.IDictionary;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Timer;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;

/**
 * Msg客户端接口
 */
public class ClsMsgClient {
	// 收件箱
	  private  HashMap<String, ClsMsgItem> mcolInbox = new HashMap<String, ClsMsgItem>();
	  // 发件箱
	  private  HashMap<String, ClsMsgItem> mcolSendItem = new HashMap<String, ClsMsgItem>();

	  /**
	   * Sentinels that the first poll compares server values against, so that poll normally takes
	   * the change path.
	   */
	  private int clsMsgVersion = -9999;
	  private int clsNumber =-9999;
	  /**
	   * 120000 ms is two minutes.
	   */
	  private static final int delay = 120000; //milliseconds
	  private Timer timer;

	  private  ClsMsgClient(Env env) {
	    super();
	    this.init(env);
	  }
	  private Env _env = null;
	  /**
	   * Only builds the timer; it fires only after start. The callback reads the Env from _env,
	   * which clear sets to null.
	   */
	  private void init(Env env) {
		  this._env = env;
		  if(!App.isWebMid()) {
		      this.timer = new Timer(delay, new ActionListener() {
		        public void actionPerformed(ActionEvent e) {
		          try {
		            // A failed poll is printed and swallowed so the exception does not reach the
		            // event thread.
		            checkMsgInBox(_env);
		          }
		          catch (Throwable ex) {
		            ex.printStackTrace();
		          }
		        }
		      });
		  }
	  }
	  public void start(){
		  if(!App.isWebMid() && this.timer != null) {
			  this.timer.start();
		  }
	  }


	  private static ClsMsgClient INSTANCE = null;

	  /**
	   * Creates the client on first call; env is used only then, and later calls ignore it and
	   * return the same object until clear resets INSTANCE.
	   */
	  public static ClsMsgClient getInstance(Env env) {
		  if (INSTANCE == null) {
		      INSTANCE = new ClsMsgClient(env);
		    }
		    return INSTANCE;
		  }
	  /**
	   * 定时检查是否有最新的消息信息。
	   */
	  private void checkMsgInBox(Env env) throws Exception {
	    int msgVersion = BillMidBiz.MMessage_GetMsgVersion(env);
	    int number = BillMidBiz.MMessage_GetNewMessageNumber(env);
	    // Either value differing from the last seen pair triggers setNewMsgCount before both are
	    // stored, so an unchanged pair does no further work.
	    if (this.clsMsgVersion != msgVersion || this.clsNumber!=number) {
	      this.setNewMsgCount(env, number);
	      this.clsMsgVersion = msgVersion;
	      this.clsNumber = number;
	    }
	  }


	  private boolean bRegister = false;

	  public boolean isRegister() {
	    return this.bRegister;
	  }

	  /**
	   * Copies operator, server, company and DSN details from env and sets bRegister, which
	   * setNewMsgCount requires before it loads messages or plays a sound.
	   */
	  public void registerUser(Env env) {
		this.setUserID(env.getOperatorID());
		this.setUserName(env.getUserName());
		this.setServer(env.getServer());
		this.setCorpID(env.getCorpID());
		this.setDsn(env.getDSN());
		this.setDsnDescription(env.getDSNDescription());
		this.bRegister = true;
	  }

	  // 新信息数目
	  private int mlNewMsgCount = 0;
	  public String env;// 环境名称
	  public String envValue;// 环境标识
	  public String dsn;// dsn数字标识
	  public String server;// 链接地址
	  public int userID;// 操作员ID
	  public String userName;// 操作员名称
	  public String dsnDescription;// 套ID描述
	  public int corpID;// 所属公司ID

	  /**
	   * Request types passed to MMessage_getMessageList: 0 for the sent box, 1 for the inbox, 4
	   * when the new-message count grows.
	   */
	  private int GML_SEND = 0;
	  private int GML_RECEIVE = 1;
	  private int GML_DELETE = 2;
	  private int GML_UNRECEIVEDELETE = 4;
	  private File soundFile = null;
	  public void setEnv(String env) {
	    this.env = env;
	  }
	  public void setEnvValue(String envValue) {
	    this.envValue = envValue;
	  }
	  public void setServer(String server) {
	    this.server = server;
	  }
	  public void setUserID(int userID) {
	    this.userID = userID;
	  }
	  public int getCorpID() {
	    return this.corpID;
	  }
	  public void setCorpID(int corpID) {
	    this.corpID = corpID;
	  }
	  public String getDsn() {
	    return this.dsn;
	  }
	  public void setDsn(String dsn) {
	    this.dsn = dsn;
	  }
	  public String getDsnDescription() {
	     return this.dsnDescription;
	  }
	  public void setDsnDescription(String dsnDescription) {
	     this.dsnDescription = dsnDescription;
	  }
	  public String getUserName() {
	    return this.userName;
	  }
	  public void setUserName(String userName) {
	    this.userName = userName;
	  }
	  public int getUserID() {
	    return this.userID;
	  }
	  public String getServer() {
	    return this.server;
	  }
	  public String getEnvValue() {
	    return this.envValue;
	  }
	  public String getEnv() {
	    return this.env;
	  }
	  /**
	   * RHS is the server's new-message count. Going from 2 to 3 for a registered user loads
	   * request type 4 rows into the inbox, plays the sound, stores 3 and refreshes the menu.
	   * Going from 3 to 1 only stores 1 and refreshes; an equal count does nothing.
	   */
	  public void setNewMsgCount(Env env, int RHS) {
	    if(this.mlNewMsgCount < RHS && this.bRegister){
	      try {
	    	this.pLoadMsgList(env, this.mcolInbox, GML_UNRECEIVEDELETE, "", false);
			this.playSound();
	      }
	      catch (SQLException e) {
	        e.printStackTrace();
	      }
	      catch (Exception e) {
	        e.printStackTrace();
	      }
	    }
	    if (this.mlNewMsgCount != RHS) {
	      this.mlNewMsgCount = RHS;
	      MsgMenuManager.getInstance().refreshMenu(env);
	    }
	  }

	  //声音
	  private String SOUNDFILENAME = "newmsg.wav";
	  /**
	   * Set to false after the first failure to fetch or play the sound, which keeps notification
	   * sound off for the rest of this instance.
	   */
	  private boolean playSound = true;//第一次没发现，就不再找了
	  private void playSound(){
		  if(!this.playSound){
			  return;
		  }

		  try {
			// The file is downloaded once, from the server's bin then etc resource folders,
			// written under the temp path and reused through soundFile afterwards.
			if(this.soundFile == null){
				String filePath = App.getTmpPath() + File.separator + "bin" + File.separator + "resources" + File.separator + "sound" + File.separator + SOUNDFILENAME;
				byte[] bytes = null;
				try {
					String serverPath = App.getServerPath();
					bytes = FileDownload.instance.downloadFile(serverPath + File.separator + "bin" + File.separator + "resources" + File.separator + "sound" + File.separator + SOUNDFILENAME);
					if(bytes == null || bytes.length == 0){
						bytes = FileDownload.instance.downloadFile(serverPath + File.separator + "etc" + File.separator + "resources" + File.separator + "sound" + File.separator + SOUNDFILENAME);
					}
				} catch (Throwable ex) {
					bytes = null;
				}
				if(bytes == null || bytes.length == 0){
					DebugUtil.error(">服务器上没有此文件:" + SOUNDFILENAME);
					this.playSound = false;
					return;
				}
				this.soundFile = new File(filePath);
				FileUtil.writeFile(bytes, this.soundFile);
			}
			Clip clip = AudioSystem.getClip();
			// Each clip closes itself on STOP so a finished clip releases its audio line.
			clip.addLineListener(e -> { if (e.getType() == LineEvent.Type.STOP) clip.close(); });
			clip.open(AudioSystem.getAudioInputStream(this.soundFile));
			clip.start();
		} catch (Throwable e) {
			System.out.println("短信息管理音频文件播放失败。");
			this.playSound = false;
		}
	  }
	  public int getNewMsgCount() {
	    return this.mlNewMsgCount;
	  }

	  /**
	   * 读取数据
	   */
	  protected void pLoadMsgList(Env env, HashMap<String, ClsMsgItem> col, int lRequestType, String sNewMsg,
      Boolean bSendItem) throws SQLException, Exception {
	    BKRowSet rst = null;
	  	rst = BillMidBiz.MMessage_getMessageList(env, lRequestType);
	  	rst.bkFirst();
	  	IDictionary dic = ClsMsgMng.getInstance().getOperator();
	  	// Rows are keyed by headid text. A headid already in col only adds that row's
	  	// receiveuserid to the existing item. A new headid builds a full item from the row,
	  	// flagged with bSendItem.
	  	while (!rst.bkIsAfterLast()) {
	  		String sKey = rst.bkGetString("headid");
	  				if(col.containsKey(sKey)){
	  					ClsMsgItem oItem = col.get(sKey);
	  					oItem.letReceiveUserID(rst.bkGetInt("receiveuserid"), dic);
	  				}else{
	  					ClsMsgItem oItem = new ClsMsgItem();
	  		  			oItem.letSendUserID(rst.bkGetInt("senduserid"),dic);
	  		  			oItem.setMsgID(rst.bkGetInt("headid"));
	  		  			oItem.setSendDate(rst.bkGetDate("senddate"));
	  		  			oItem.setMsgType(rst.bkGetInt("messagetype"));
	  		  			oItem.setMsgTopic(rst.bkGetString("messagetopic"));
	  		  			oItem.setMsgBody(true,rst.bkGetString("messagebody"));
	  		  			oItem.setReciverView(rst.bkGetInt("receivereview"));
	  		  			oItem.setSendItem(bSendItem);
	  					oItem.letReceiveUserID(rst.bkGetInt("receiveuserid"), dic);
	  					col.put(sKey, oItem);
	  				}
	  		  rst.bkNext();
	  	}
	  }

	/**
	 * 创建短信息
	 */
	public ClsMsgItem messageEnumNew() {
		ClsMsgItem oNewMsg = new ClsMsgItem();
		// The item is marked as sent with the current userID as sender and gets an ID only in
		// sendMessage. A SQLException from the operator lookup is printed and the item is still
		// returned.
		oNewMsg.setSendItem(true);
		try {
			oNewMsg.letSendUserID(this.userID, ClsMsgMng.getInstance().getOperator());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return oNewMsg;
	}
	  private void ui_Hide() {
	      if (this.mcolInbox.isEmpty()) {
	    	  this.mcolInbox.clear();
	      }
	      if (this.mcolSendItem.isEmpty()) {
	    	  this.mcolSendItem.clear();
	      }
	  }

	  public HashMap<String, ClsMsgItem> getMessageSendItem(Env env) throws Exception {
		  // The server is queried only while the map is empty, so later calls use the cache; a box
		  // that loads empty is queried again on each call.
		  if (this.mcolSendItem.size() == 0) {// 第一次
			  pLoadMsgList(env, this.mcolSendItem, this.GML_SEND,"", true);
		  }
		  return this.mcolSendItem;
	  }

	  public HashMap<String, ClsMsgItem> getMessageInbox(Env env) throws Exception {
	      //初始化收件箱
	      if (this.mcolInbox.size() == 0) {
	    	  this.pLoadMsgList(env, this.mcolInbox,this.GML_RECEIVE, "", false);
	      }
	      return this.mcolInbox;
	  }

	  /**
	   * 由信息ID打开信息项
	   */
	  public void openMsgByID(BillViewer ui, int nID, boolean bSendItem) throws Throwable {
		openMsgByID(ui, nID,"",bSendItem,false);  
	  }
	  
	  public void openMsgByID(BillViewer ui, int nID,String sUserExps, boolean bSendItem, boolean isReadOnly) throws Throwable {
		    ClsMsgItem oItem = this.getMsgByID(ui.getEnv(), nID, bSendItem);
		    // Runs one version and count check before showing the item; nothing happens when no
		    // item is found.
		    if (oItem != null) {
		    	this.checkMsgInBox(ui.getEnv()); 
		    	oItem.showSth(ui,sUserExps,isReadOnly);
		    }
	  }
	  /**
	   * 由信息ID获得信息项
	   */
	  public ClsMsgItem getMsgByID(Env env, int nID, boolean bSendItem) throws Throwable{
	    ClsMsgItem oItem = null;
	    if (bSendItem) {
	      oItem = this.getMessageSendItem(env).get("" + nID);
	    } else{
	      oItem = this.getMessageInbox(env).get("" + nID);
	    }
	    // On a cache miss the message is read from the server and filtered to rows whose receiver
	    // is the current operator, so a message not addressed to them yields null. An item built
	    // here has that one receiver and is not added to either map.
	    if(oItem == null){
	    	BKRowSet rst = BillMidBiz.MMessage_getMessageByID(env,nID);
	    	if(rst.bkSize() > 0){
	    		rst.setFilter("receiveuserid = " +env.getOperatorID());
	    		rst.bkFirst();
	    		if(rst.bkSize() > 0) {
	    			IDictionary dic = ClsMsgMng.getInstance().getOperator();
	    			oItem = new ClsMsgItem();
	    			oItem.letSendUserID(rst.bkGetInt("SENDUSERID"), dic);
	    			LinkedList<Integer> receiveUserID = new LinkedList<Integer>();
	    			receiveUserID.add(rst.bkGetInt("receiveuserid"));
	    			oItem.setMalReceiveUserID(receiveUserID);//收件人集合
	                oItem.setMsgID(rst.bkGetInt("HEADID"));
	                oItem.setSendDate(rst.bkGetDate("SENDDATE"));
	                oItem.setMsgType(rst.bkGetInt("MESSAGETYPE"));
	                oItem.setMsgTopic(rst.bkGetString("MESSAGETOPIC"));
	                oItem.setReciverView(rst.bkGetInt("receivereview"));
	                oItem.setMsgBody(true,rst.bkGetString("MESSAGEBODY"));
	                oItem.setSendItem(bSendItem);
	    		}
	    	}
	    }
	    return oItem;
	  }

	  //显示新消息
	  public void ShowOneNewMessage(BillViewer ui) throws Throwable {
		Env env = App.getEnv(ui);
	    // An inbox still empty after its load attempt resets the manager's allNewMsg to 0;
	    // otherwise each item flagged as new gets its own showSth call.
	    if (this.getMessageInbox(env).size() == 0) {
	    	ClsMsgMng.getInstance().allNewMsg=0;
	    } else  {
	      Object[] oItems = this.getMessageInbox(env).values().toArray();
	      for (int i = 0; i < oItems.length; i++) {
	        ClsMsgItem oItem = (ClsMsgItem) oItems[i];
	        if (oItem.isNewMessage()) {
	          oItem.showSth(ui, "", false);
	        }
	      }
	    }
	  }

	  /**
	   * 发送一条消息
	   */
	  public boolean sendMessage(Env env,ClsMsgItem oNewItem) throws Exception{
		  BKDate dSendDate;
		  dSendDate = new BKDate();
		  int count = oNewItem.getReceiveUserID().size();//返回所有收件者
		  Integer[] receiveUserID  = new Integer[count];
		  for(int i=0;i<count;i++){
			  receiveUserID[i] = oNewItem.getReceiveUserID().get(i);
		  }
		  // The server returns the new message ID, which becomes the item's ID and its key in the
		  // sent box. The sent box is loaded first if it is still empty.
		  int lMsgID = BillMidBiz.MMessage_SendMessage(env,receiveUserID,dSendDate,oNewItem.getMsgType(),oNewItem.getMsgTopic(),oNewItem.getMsgBody(true));
		  oNewItem.setMsgID(lMsgID);
		  oNewItem.setSendDate(new Date());
		  oNewItem.setSendItem(true);
		  this.getMessageSendItem(env).put("" + lMsgID, oNewItem);
		  return true;
	  }

	  /**
	   * 删除一个信息
	   * @param oRef 要删除的消息项
	   * @param bSendItems true从发件箱中删除,false从收件箱中删除
	   * @throws Exception
	   */
	  public void DeleteItem(Env env, ClsMsgItem oRef, boolean bSendItems) throws Exception {
	    HashMap<String, ClsMsgItem> map = null;
	    if (bSendItems) {
	      map = this.getMessageSendItem(env);
	    } else{
	      map = this.getMessageInbox(env);
	    }
	    // The cached entry is removed before the server delete, so if that call throws the item is
	    // already gone locally.
	    map.remove("" + oRef.getMsgID());
	    BillMidBiz.MMessage_DeleteMessage(env,oRef.getMsgID(),false,bSendItems);
	  }
	  //得到相邻消息ID
	  public void TakeNeighbour(Env env, ClsMsgItem oRef, boolean bSendItems, RefParameter<String> sPreMsgKey,RefParameter<String> sNextMsgKey) throws Exception {
	    List<String> list = null;
	    if (bSendItems) {
	    	list = new ArrayList<String>(this.getMessageSendItem(env).keySet());
	    } else{
	    	list = new ArrayList<String>(this.getMessageInbox(env).keySet());
	    }
	    // Keys are IDs as text, so they sort as strings: 10 comes before 9. Neighbours wrap: for
	    // keys 1, 2, 3 the previous of 1 is 3 and the next of 3 is 1.
	    Collections.sort(list);
	    // A key not in the list gives index -1, so next becomes 0 and previous the last key.
	    int index = list.indexOf(oRef.getKey());
	    int nLast = list.size() - 1;
	    int nNext = index + 1;
	    int nPrevious = index - 1;
	    if (nPrevious < 0){
	    	nPrevious = nLast;
	    }
	    if (nNext > nLast){
	    	nNext = 0;
	    }
	    ClsMsgItem oNext = null;
	    ClsMsgItem oPrevious = null;
	    if (bSendItems) {
	      oNext = this.getMessageSendItem(env).get(list.get(nNext));
	      oPrevious = this.getMessageSendItem(env).get(list.get(nPrevious));
	    } else{
	      oNext = this.getMessageInbox(env).get(list.get(nNext));
	      oPrevious = this.getMessageInbox(env).get(list.get(nPrevious));
	    }
	    sPreMsgKey.refValue = oPrevious.getKey();
	    sNextMsgKey.refValue = oNext.getKey();
	  }
	  
	  /**
	   * Restores the sentinels, empties both boxes and stops the timer. Nulling INSTANCE makes the
	   * next getInstance build a new, unregistered client whose timer needs start again.
	   */
	  public void clear() {
		  this.clsMsgVersion = -9999;
		  this.mlNewMsgCount = 0;
		  this.clsNumber = -9999;
		  this.mcolInbox.clear();
		  this.mcolSendItem.clear();
		  if(this.timer != null) {
			  this.timer.stop();
			  this.timer = null;
		  }
		  this._env = null;
		  ClsMsgClient.INSTANCE = null;
	  }

}
