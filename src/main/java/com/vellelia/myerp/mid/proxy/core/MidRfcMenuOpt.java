/*
 * Builds, for one role, a pruned and translated copy of the shared menu tree and records which
 * menu commands and tables that role may reach. Each loader first calls refresh to empty the
 * cached rights and the three lists. It then takes a private deep copy of the tree from
 * initAllMenuData, loads the role's right rows through CRights, and walks the copy with
 * pLoadAllMenu, which detaches nodes the role may not see and fills the lists as it goes.
 * setMetaRight then stores the command and table lists in the data cache, or in the HTTP session
 * when no cache exists, where hasEntryRight looks them up later.
 */
package com.vellelia.myerp.mid.proxy.core;

import com.vellelia.myerp.billmeta.BillMetaAllMenuData;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billui.rights.CRights;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.PathUtil;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilXml;
import com.vellelia.myerp.common.intf.IDataCache;
import com.vellelia.myerp.common.intf.IRfcMenuOpt;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.MultiLanguage;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.soa.AbstractCloudProvider;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.LocalFileResolver;

/**
 * pLoadAllMenu reads and writes msSubKey and the lists on the instance, so two walks running on
 * one instance at once would mix their results.
 */
public class MidRfcMenuOpt implements IRfcMenuOpt {

    protected MBillContext context;

    /**
     * When false, pLoadAllMenu stops at a hidden node and does not walk its children, so nothing
     * is collected for them. When true, the default, the subtree is still walked after the node is
     * detached.
     */
    protected boolean include = true;

    /**
     * Distinct table keys of visible nodes that have a command, taken from the second element of
     * transCommand; cached under the "_tableRight" suffix.
     */
    protected ArrayList menuTblKeys = new ArrayList();

    /**
     * Distinct quoted keys built by pGetNRCmdKey, one for each node hidden from the role.
     */
    protected ArrayList menuNRCmdKeys = new ArrayList();

    /**
     * Distinct full command strings of visible nodes; cached under the "_metaRight" suffix and
     * checked first by hasEntryRight.
     */
    protected ArrayList menuCommands = new ArrayList();

    // 当前子系统代码
    protected String msSubKey = "";

    public MidRfcMenuOpt(MBillContext context) {
        this.context = context;
    }

    /**
     * include chooses whether the subtrees of hidden nodes are still walked.
     */
    public MidRfcMenuOpt(MBillContext context, boolean include) {
        this.context = context;
        this.include = include;
    }

    @Override
    public String getAllMenuByOperator() {
        // Fallback returned when anything below throws: a single PUBLIC menu whose text reports a
        // menu configuration read error.
        String menuXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><all><menu subsyscode=\"PUBLIC\" text=\"" + "菜单配置读取错误"
                + "\"/></all>";
        try {
            // Must run first: pLoadAllMenu only appends to the lists, and msSubKey would otherwise
            // carry over from an earlier walk.
            this.refresh();

            Env env = context.getEnv();
            int roleID = env.getRoleID();
            BillMetaData metaData = context.getBillMetaData();

            // Holds the shared menu data's lock for the whole walk; initAllMenuData locks the same
            // object again, which Java allows because monitors are reentrant.
            synchronized (metaData.MetaAllMenuData) {
                BillMetaAllMenuData tmpAllMenuData = this.initAllMenuData();
                BKRowSet roleRightRS = CRights.getEntryRightByRole(context.getEnv(), metaData.MergeRoleRights, roleID);
                if (tmpAllMenuData.menuRoot != null) {
                    // Clears any META_KEY filter left by checkMetaRight so bkSize counts every row
                    // of the role. Zero rows hides every node unless roleID is 1.
                    roleRightRS.setFilter("");
                    boolean isEmptyRight = roleRightRS.bkSize() == 0;
                    pLoadAllMenu(tmpAllMenuData.menuRoot, roleRightRS, isEmptyRight, roleID, "", tmpAllMenuData.complete);
                    setMetaRight();
                    // Translation runs last because pLoadAllMenu builds its path and right keys
                    // from the untranslated text attributes.
                    pLoadTransMenu(tmpAllMenuData.menuRoot);
                }
                menuXml = UtilXml.node2str(tmpAllMenuData.menuRoot);
            }
        } catch (Throwable t) {
            DebugUtil.error(t);
        }

        return menuXml;
    }

    @Override
    public String getAllMenuByOperator(String opCode) {

        // Unlike the no-argument form, this variant looks the operator up by code, does not hold
        // the shared menu lock and does not translate text attributes.
        try {
            this.refresh();

            BKRowSet roleRightRS;

            String opcodeSQL = "select id from gp_operator where code=?";
            // The code is upper-cased before the lookup, so a null opCode throws here and the
            // method ends with the fallback document.
            BKRowSet rsOperator = context.getPrepareResultSet(opcodeSQL, new Object[] { opCode.toUpperCase() });
            if (!rsOperator.bkFirst()) {
                // An unknown operator yields an empty string, not the fallback XML.
                return "";
            }

            int optid = rsOperator.bkGetInt("ID");

            BillMetaAllMenuData tmpAllMenuData = this.initAllMenuData();

            String roleSQL = "select * from GP_OPTROLE where OPTID=? order by ID ";
            // Rows are ordered by ID and only the first is used, so an operator with several roles
            // is judged by the role row with the lowest ID. An operator without a role also yields
            // "".
            BKRowSet rsRole = context.getPrepareResultSet(roleSQL, new Object[] { optid });
            if (!rsRole.bkFirst()) {
                return "";
            }

            int roleID = rsRole.bkGetInt("ROLEID");
            BillMetaData metaData = context.getBillMetaData();
            roleRightRS = CRights.getEntryRightByRole(context.getEnv(), metaData.MergeRoleRights, roleID);

            if (tmpAllMenuData.menuRoot != null) {
                roleRightRS.setFilter("");
                boolean isEmptyRight = roleRightRS.bkSize() == 0;
                pLoadAllMenu(tmpAllMenuData.menuRoot, roleRightRS, isEmptyRight, roleID, "", tmpAllMenuData.complete);
                setMetaRight();
            }

            return UtilXml.node2str(tmpAllMenuData.menuRoot);

        } catch (Throwable t) {
            DebugUtil.error(t);
        }

        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><all><menu subsyscode=\"PUBLIC\" text=\"" + "菜单配置读取错误"
                + "\"/></all>";

    }

    /**
     * Runs the same walk for the given role and returns menuTblKeys itself, so a later refresh on
     * this instance also empties the list the caller holds.
     */
    public ArrayList getAllMenuKeysByRole(int roleID) throws Throwable {

        this.refresh();

        BillMetaAllMenuData allMenuData = this.initAllMenuData();

        BillMetaData metaData = context.getBillMetaData();

        BKRowSet roleRightRS = CRights.getEntryRightByRole(context.getEnv(), metaData.MergeRoleRights, roleID);
        if (allMenuData.menuRoot != null) {
            roleRightRS.setFilter("");
            boolean isEmptyRight = roleRightRS.bkSize() == 0;
            pLoadAllMenu(allMenuData.menuRoot, roleRightRS, isEmptyRight, roleID, "", allMenuData.complete);
            setMetaRight();
        }

        return menuTblKeys;
    }

    /**
     * 获取角色无权限的菜单命令键列表
     * 
     * @param roleID 角色ID
     * @return 无权限的菜单命令键列表
     * @throws Throwable
     */
    public ArrayList getNRCmdKeysByRole(int roleID) throws Throwable {

        // The returned list holds only nodes hidden during this walk, because refresh emptied it
        // first.
        this.refresh();

        BillMetaAllMenuData allMenuData = this.initAllMenuData();

        BillMetaData metaData = context.getBillMetaData();

        BKRowSet roleRightRS = CRights.getEntryRightByRole(context.getEnv(), metaData.MergeRoleRights, roleID);
        if (allMenuData.menuRoot != null) {
            roleRightRS.setFilter("");
            boolean isEmptyRight = roleRightRS.bkSize() == 0;
            pLoadAllMenu(allMenuData.menuRoot, roleRightRS, isEmptyRight, roleID, "", allMenuData.complete);
            setMetaRight();
        }

        return menuNRCmdKeys;
    }

    /**
     * Every right entry shares this store; getCacheKeyID keeps operators apart.
     */
    protected String getCacheStoreID() {
        return "RIGHT";
    }

    protected String getCacheKeyID() {
        Env env = context.getEnv();
        // For example, DSN "erp" and operator 7 give "erp_7", to which "_metaRight" or
        // "_tableRight" is appended.
        return env.getDSNWithNoPrefix() + "_" + env.getOperatorID();
    }

    /**
     * A null cache makes setMetaRight, hasSetMetaRight, hasEntryRight and refresh fall back to the
     * HTTP session.
     */
    protected IDataCache getDataCache() {
        return AbstractCloudProvider.getDataCache(false);
    }

    @Override
    public void setMetaRight() {
        if (getDataCache() != null) {
            getDataCache().setLocalData(getCacheStoreID(), getCacheKeyID() + "_metaRight", menuCommands);
            getDataCache().setLocalData(getCacheStoreID(), getCacheKeyID() + "_tableRight", menuTblKeys);
        } else {
            // Session fallback: getSession(true) creates a session when none exists, and a null
            // request throws BKException.
            HttpServletRequest req = (HttpServletRequest) context.getRequest();
            if (req == null) {
                throw new BKException("req lost");
            }
            req.getSession(true).setAttribute(getCacheKeyID() + "_metaRight", menuCommands);
            req.getSession(true).setAttribute(getCacheKeyID() + "_tableRight", menuTblKeys);
        }
    }

    @Override
    public boolean hasSetMetaRight() {
        if (getDataCache() != null) {
            Object value = getDataCache().getLocalData(getCacheStoreID(), getCacheKeyID() + "_metaRight");
            // Only the presence of the command list is checked, so an empty list still counts as
            // set.
            return value != null;
        } else {
            HttpServletRequest req = (HttpServletRequest) context.getRequest();
            if (req == null) {
                throw new BKException("req lost");
            }

            return req.getSession(true).getAttribute(getCacheKeyID() + "_metaRight") != null;
        }
    }

    @Override
    public boolean hasEntryRight(String commands) {
        // Matches commands case-insensitively against the cached command list, then against the
        // cached table-key list, so either a full command or a bare table key grants entry. When
        // nothing is cached the result is false.
        ArrayList metaRightDatas = null;
        ArrayList tableRightDatas = null;
        if (getDataCache() != null) {
            metaRightDatas = (ArrayList) getDataCache().getLocalData(getCacheStoreID(), getCacheKeyID() + "_metaRight");
            tableRightDatas = (ArrayList) getDataCache().getLocalData(getCacheStoreID(), getCacheKeyID() + "_tableRight");
        } else {
            HttpServletRequest req = (HttpServletRequest) context.getRequest();
            if (req == null) {
                throw new BKException("req lost");
            }
            metaRightDatas = (ArrayList) req.getSession(true).getAttribute(getCacheKeyID() + "_metaRight");
            tableRightDatas = (ArrayList) req.getSession(true).getAttribute(getCacheKeyID() + "_tableRight");
        }

        // 如果存在MetaRight的缓存
        if (metaRightDatas != null) {
            for (String _key : (ArrayList<String>) metaRightDatas) {
                if (_key.equalsIgnoreCase(commands)) {
                    return true;
                }
            }
        }

        // 如果存在TableRight的缓存
        if (tableRightDatas != null) {
            for (String _key : (ArrayList<String>) tableRightDatas) {
                if (_key.equalsIgnoreCase(commands)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void refresh() {
        // 清空操作员的权限 Cache
        if (getDataCache() != null) {
            getDataCache().delLocalData(getCacheStoreID(), getCacheKeyID() + "_metaRight");
            getDataCache().delLocalData(getCacheStoreID(), getCacheKeyID() + "_tableRight");
        } else {
            HttpServletRequest req = (HttpServletRequest) context.getRequest();
            if (req == null) {
                throw new BKException("req lost");
            }
            req.getSession(true).removeAttribute(getCacheKeyID() + "_metaRight");
            req.getSession(true).removeAttribute(getCacheKeyID() + "_tableRight");
        }

        // msSubKey is reset to "" so that the first non-blank subsyscode seen in the next walk
        // counts as a change.
        menuCommands.clear();
        menuTblKeys.clear();
        menuNRCmdKeys.clear();
        msSubKey = "";
    }

    @Override
    public BillMetaAllMenuData initAllMenuData() throws IOException {
        try {
            String path = SharedBundle.getServerConfigPath();
            BillMetaAllMenuData allMenuData = new BillMetaAllMenuData();

            BillMetaData metaData = context.getBillMetaData();
            BillMetaAllMenuData localAllMenuData = metaData.MetaAllMenuData;
            // The shared tree is parsed only on first use, under the shared object's lock so
            // concurrent callers load it once. Callers receive a deep clone, which pLoadAllMenu
            // may prune and pLoadTransMenu may rewrite without touching the shared copy.
            synchronized (localAllMenuData) {
                if (localAllMenuData.menuRoot != null) {
                    allMenuData = (BillMetaAllMenuData) localAllMenuData.deepClone();
                }
                if (allMenuData.menuRoot == null) {
                    // Resolves to the server config path, then System, flash and AllMenus.xml.
                    String menuPath = path + File.separator + "System" + File.separator + "flash" + File.separator + "AllMenus.xml";
                    File f = new File(menuPath);
                    localAllMenuData.menuRoot = UtilXml.XmlByte2Element(FileUtil.readFile(f));
                    localAllMenuData.load(new LocalFileResolver(path));
                    allMenuData = (BillMetaAllMenuData) localAllMenuData.deepClone();
                }
            }

            return allMenuData;
        } catch (Throwable t) {
            // Any failure, checked or not, leaves through rethrow unchanged, so callers may see
            // throwables other than the declared IOException.
            throw rethrow(t);
        }

    }

    /**
     * Compares attribute names case-sensitively, unlike the equalsIgnoreCase checks in
     * pLoadAllMenu. A missing attribute or a null value gives "".
     */
    protected String getAttribute(Node objNode, String name) {
        NamedNodeMap nodeMap = objNode.getAttributes();
        for (int i = 0; i < nodeMap.getLength(); ++i) {
            Node node = nodeMap.item(i);
            String nname = node.getNodeName();
            String nvalue = node.getNodeValue();
            if (name.equals(nname)) {
                if (nvalue == null) {
                    return "";
                } else {
                    return nvalue;
                }
            }
        }
        return "";
    }

    protected String getRightPathStr(String msKey, String name, String commands) throws Throwable {
        BillMetaData metaData = context.getBillMetaData();
        // Resolves against the shared menu data rather than the pruned per-call clone.
        return PathUtil.getRightPathStr(metaData.MetaAllMenuData, msKey, name, commands);
    }

    /**
     * Rewrites every text attribute in the subtree depth-first, matching the name
     * case-insensitively. A null translation becomes "", so the attribute is kept.
     */
    protected void pLoadTransMenu(Element objNode) {
        if (objNode != null) {
            NamedNodeMap nodeMap = objNode.getAttributes();
            for (int i = 0; i < nodeMap.getLength(); ++i) {
                Node node = nodeMap.item(i);
                String nname = node.getNodeName();
                String nvalue = node.getNodeValue();

                if (nvalue == null) {
                    nvalue = "";
                }

                if ("text".equalsIgnoreCase(nname)) {
                    String value = "";
                    if (MultiLanguage.INSTANCE.bEnableMultiLang()) {
                        value = MultiLanguage.INSTANCE.translateAllMenu(context.getEnv(), nvalue);
                    } else {
                        value = context.T(nvalue);
                    }

                    if (value == null) {
                        value = "";
                    }

                    node.setNodeValue(value);
                }

            }

            NodeList childnodes = objNode.getChildNodes();
            if (childnodes != null) {
                for (int i = 0; i < childnodes.getLength(); ++i) {
                    Node chNode = childnodes.item(i);
                    if (chNode instanceof Element) {
                        pLoadTransMenu((Element) chNode);
                    }
                }
            }

        }

    }

    /**
     * Depth-first walk that decides for each node whether the role sees it. msKey, the comma path
     * of text names, either extends the parent's path or restarts at the current subsystem. Hidden
     * nodes are detached and recorded in menuNRCmdKeys, while commands of visible nodes feed
     * menuCommands and menuTblKeys.
     */
    protected void pLoadAllMenu(Element objNode, BKRowSet roleRightRS, boolean isEmptyRight, int roleID, String msKey,
            boolean complete) throws Throwable {
        String name = "", progid = "", commands = "", condition = "";
        boolean isSubChanged = false, isSubRight = false, metaRight = true;
        boolean visible = true;

        if (objNode != null) {
            NamedNodeMap nodeMap = objNode.getAttributes();
            for (int i = 0; i < nodeMap.getLength(); ++i) {
                Node node = nodeMap.item(i);
                String nname = node.getNodeName();
                String nvalue = node.getNodeValue();

                if (nvalue == null)
                    nvalue = "";

                if ("text".equalsIgnoreCase(nname)) {
                    name = nvalue;
                } else if ("progid".equalsIgnoreCase(nname)) {
                    progid = nvalue;
                } else if ("command".equalsIgnoreCase(nname)) {
                    commands = nvalue;
                } else if ("condition".equalsIgnoreCase(nname)) {
                    condition = nvalue;
                } else if ("subsyscode".equalsIgnoreCase(nname)) {
                    // msSubKey is instance state, so a node without subsyscode takes the subsystem
                    // last set anywhere earlier in traversal order, not necessarily its parent's.
                    // A blank value that differs from the current key marks a change without
                    // replacing the key.
                    if (!nvalue.equalsIgnoreCase(msSubKey))
                        isSubChanged = true;

                    if (!StringUtil.isBlankOrNull(nvalue)) {
                        isSubRight = true;
                        msSubKey = nvalue;
                    }
                }

            }

            // Example: a node with text "Sales" and subsyscode "SA" gives msKey "SA,Sales"; its
            // child "Orders" without the attribute gives "SA,Sales,Orders".
            isSubRight = isSubChanged || isSubRight;
            if (isSubRight) {
                msKey = msSubKey + "," + name;
            } else {
                msKey = msKey + "," + name;
            }

            // Role 1 sees everything, a role with no right rows sees nothing, and any other role
            // is checked row by row.
            if (roleID == 1)
                metaRight = true;
            else if (isEmptyRight) {
                metaRight = false;
            } else {
                String parentName = "";
                if (objNode.getParentNode() != null) {
                    parentName = getAttribute(objNode.getParentNode(), "text");
                }
                String rightKey = "";
                // A subsystem node uses "subsystem,name" directly. A node below one resolves its
                // key through PathUtil from the subsystem, the parent's text, its own name and its
                // command.
                if (isSubRight) {
                    rightKey = msSubKey + "," + name;
                } else
                    rightKey = getRightPathStr(msSubKey + "," + parentName, name, commands);
                metaRight = checkMetaRight(roleRightRS, rightKey, progid);
            }

            // 权限没有配置该菜单连接
            if (!metaRight) {
                visible = false;
            } else if (!complete && !StringUtil.isBlankOrNull(msSubKey)
                    && !context.getBillMetaData().MetaAllMenuData.moSubSystem.contains(msSubKey)) {
                // Applies only when the menu data is not marked complete: a node under a subsystem
                // missing from moSubSystem is hidden.
                visible = false;
            } else {
                try {
                    // 判断显示条件表达式
                    if (!CRights.checkCondition(condition, true))
                        visible = false;
                } catch (Throwable ex) {
                    DebugUtil.error(ex);
                    // A condition that fails to evaluate is logged and hides the node, so the walk
                    // is not aborted.
                    visible = false;
                }
            }

            if (visible && !StringUtil.isBlankOrNull(commands)) {
                String[] values = context.getBillMetaData().MetaAllMenuData.transCommand(commands);
                // A transCommand result with fewer than two parts has no table key, so the command
                // attribute is dropped and nothing is recorded.
                if (values.length < 2) {
                    objNode.removeAttribute("command");
                } else {
                    String findTableKey = values[1];
                    if (!menuTblKeys.contains(findTableKey))
                        menuTblKeys.add(findTableKey);
                    if (!menuCommands.contains(commands))
                        menuCommands.add(commands);
                }
            }
        }

        // A hidden node is recorded by its path and command, then detached so it is absent from
        // the returned XML.
        if (!metaRight || !visible) {
            try {
                // If building the key throws, the catch only logs it, so the node stays attached
                // and its children are still walked.
                String curNRCmdKey = pGetNRCmdKey(msKey, commands);
                if (!menuNRCmdKeys.contains(curNRCmdKey))
                    menuNRCmdKeys.add(curNRCmdKey);

                if (objNode.getParentNode() != null)
                    objNode.getParentNode().removeChild(objNode);

                // 无权限条件下是否包含该对象的数据
                if (!include) {
                    return;
                }
            } catch (Throwable e) {
                DebugUtil.error(e);

            }
        }

        NodeList childnodes = objNode.getChildNodes();
        if (childnodes != null) {
            for (int i = 0; i < childnodes.getLength(); ++i) {
                Node chNode = childnodes.item(i);
                if (chNode instanceof Element) {
                    pLoadAllMenu((Element) chNode, roleRightRS, isEmptyRight, roleID, msKey, complete);
                    // A child can detach itself, which shrinks the live child list; stepping i
                    // back keeps the next sibling from being skipped. Example: with children
                    // [A,B,C], A is removed at i=0, leaving [B,C]; i returns to 0 and B is
                    // visited.
                    if (chNode.getParentNode() != objNode)
                        --i;
                }
            }
        }

    }

    protected boolean checkMetaRight(BKRowSet roleRightRS, String metaKey, String progid) throws SQLException {
        // ProgID为EXE时直接使用原键，否则先转换为菜单内码
        if ("EXE".equalsIgnoreCase(progid)) {
            metaKey = metaKey.toUpperCase();
        } else {
            metaKey = pGetNRMenuKey(metaKey).toUpperCase();
        }
        // The match on META_KEY is exact, and any matching row grants the right. The filter stays
        // set after return, which is why callers reset it with setFilter("") before counting.
        roleRightRS.setFilter("META_KEY='" + metaKey + "'");
        return roleRightRS.bkSize() > 0;
    }

    /**
     * Keeps the first segment and the last three of a comma path, plus any text from "|=" onward
     * unchanged; paths of three or fewer segments are returned as they are. Example: "S,A,B,C,D"
     * becomes "S,B,C,D", and "S,A,B,C,D|=x" becomes "S,B,C,D|=x".
     */
    protected static String pGetNRMenuKey(String curMenuKey) {
        // 根据权限内码生产菜单内码
        int pos = curMenuKey.indexOf("|=");
        if (pos < 0) {
            String[] tmpMKNames = StringUtil.split(curMenuKey, ",");
            if (tmpMKNames.length <= 3)
                return curMenuKey;

            String curNewMenuKey = tmpMKNames[0];
            for (int i = tmpMKNames.length - 3; i < tmpMKNames.length; i++) {
                if (i < 0)
                    return curMenuKey;
                curNewMenuKey += "," + tmpMKNames[i];
            }
            return curNewMenuKey;
        } else {
            String curNameMenuKey = curMenuKey.substring(0, pos);
            String[] tmpMKNames = StringUtil.split(curNameMenuKey, ",");
            if (tmpMKNames.length <= 3)
                return curMenuKey;

            String curNewMenuKey = tmpMKNames[0];
            for (int i = tmpMKNames.length - 3; i < tmpMKNames.length; i++) {
                if (i < 0)
                    return curMenuKey;
                curNewMenuKey += "," + tmpMKNames[i];
            }
            curNewMenuKey += curMenuKey.substring(pos);
            return curNewMenuKey;
        }
    }

    /**
     * Keeps the first and last segments in place, writes the middle ones in reverse order joined
     * by "|", and wraps the result together with the command in single quotes. A two-segment path
     * "S,A" skips the loop and gives "'S,A,cmd'".
     */
    protected String pGetNRCmdKey(String curMenuKey, String commands) {
        // 将菜单表达式转换为无权限命令键
        // 11,2,4,5 --> '11,4|2,5,命令'

        String[] tmpMKNames = StringUtil.split(curMenuKey, ",", true);
        if (tmpMKNames.length < 2) {
            throw new RuntimeException(context.T("Error MenuCode") + ":" + curMenuKey + "," + commands);
        }

        String curNameMenuKey = tmpMKNames[0];
        // For "S,A,B" the loop runs once with i=1, giving "S,A", and ",B" is appended afterwards.
        for (int i = tmpMKNames.length - 2; i > 0; i--) {
            if (i == tmpMKNames.length - 2)
                curNameMenuKey = curNameMenuKey + ",";
            curNameMenuKey = curNameMenuKey + tmpMKNames[i];
            if (i != 1)
                curNameMenuKey = curNameMenuKey + "|";
        }

        curNameMenuKey = curNameMenuKey + "," + tmpMKNames[tmpMKNames.length - 1];
        curNameMenuKey = "'" + curNameMenuKey + "," + commands + "'";

        return curNameMenuKey;
    }

    // 不经包装地重新抛出受检异常
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so any Throwable is thrown as it is while the
        // compiler treats it as unchecked; the RuntimeException return type lets callers write
        // throw rethrow(t).
        throw (T) thrown;
    }

}
