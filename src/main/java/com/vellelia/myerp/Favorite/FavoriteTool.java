/*
 * Keeps a tree of favorite groups that hold string key/value settings, loads it lazily from an XML
 * file and writes the whole tree back after each change. Instances come from getInstance or
 * getGlobalInstance. In web-middle mode a tool is kept as an attribute of the current context;
 * otherwise it comes from a static cache keyed by corp id. Reads walk the slash-separated group
 * path with getExistFavoriteGroup and stop at a missing group, while writes create missing groups
 * with getFavoriteGroup. Persistence goes through a factory-created IFavoriteStore when CommonApp
 * reports web-middle mode, otherwise straight to the local file, and is skipped when the shared
 * bundle turns it off.
 */
package com.vellelia.myerp.Favorite;

import com.vellelia.myerp.billmeta.XMLPropertyBagObject;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.PathUtil;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IFavoriteStore;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.CommonApp;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKException;

import java.io.File;

/**
 * Description: Favorite
 */

public class FavoriteTool {
	/**
	 * Used both to build group paths and to split them into nested group names.
	 */
	public static final String GROUP_SEPARATOR = "/";
	// Env的配置对象
	private Env env;
	// 是否是全局的,全局与非全局的收藏夹文件不同
	private boolean isGlobal;

	/**
	 * Holds non-web tools, one per key built in getInstance or getGlobalInstance. clear() empties
	 * it for every instance at once.
	 */
	private static transient HashMapKeyIgnoreCase<FavoriteTool> cache = new HashMapKeyIgnoreCase<FavoriteTool>();

	// 收藏夹根分组
	private FavoriteGroup rootGroup = null;

	/**
	 * Defaults to true. The static block overrides it only when the shared bundle returns a
	 * non-blank value, and an error while reading is logged and leaves it true.
	 */
	private static boolean favoritePersist = true;
	static {
		try {
			String sFavoritePersist = SharedBundle.getFavoritePersistence();
			if (!StringUtil.isBlankOrNull(sFavoritePersist)) {
				favoritePersist = VariantConvertor.toBool(sFavoritePersist);
			}
		} catch (Throwable ex) {
			DebugUtil.error(ex);
		}
	}

	private static IFavoriteStore FAV_STORE = null;

	/**
	 * Returns null outside web-middle mode, so callers fall back to the local file helpers. In web
	 * mode the factory receives an anonymous store that delegates to those same helpers. A failure
	 * during creation is logged and yields null, leaving FAV_STORE unset so a later call tries
	 * again.
	 */
	private static IFavoriteStore getFavoriteStore() {
		if (!CommonApp.isWebMid())
			return null;

		try {
			if (FAV_STORE == null) {
				synchronized (IFavoriteStore.class) {
					if (FAV_STORE == null) {
						FAV_STORE = Factories.createFavoriteStore(new IFavoriteStore() {
							public void saveFavoriteGroup(String favFileName, String rootNode, String metaName,
									XMLPropertyBagObject group, int mode) {
								doSaveFavoriteGroup(favFileName, rootNode, metaName, group, mode);
							}

							public XMLPropertyBagObject loadFavoriteGroup(String favFileName, String rootNode,
									String metaName, XMLPropertyBagObject root, int mode) {
								return doLoadFavoriteGroup(favFileName, rootNode, metaName, root, mode);
							}
						});
					}
				}
			}
			return FAV_STORE;
		} catch (Throwable e) {
			DebugUtil.error(e);
			return null;
		}
	}

	/**
	 * Creates the parent directory when it is absent, then writes the bag using the group's own
	 * meta name. The rootNode, metaName and mode arguments are not used here.
	 */
	private static void doSaveFavoriteGroup(String favFileName, String rootNode, String metaName,
			XMLPropertyBagObject group, int mode) {
		File file = new File(favFileName);
		File path = file.getParentFile();
		if (!path.exists())
			path.mkdirs();
		XMLPropertyBag.writeLocalProperties(favFileName, "PropertyBag", group.getMetaName(), group, 0);
	}

	/**
	 * Fills the supplied root in place when the file exists and returns that same object. A
	 * missing file therefore yields an empty root rather than null.
	 */
	private static XMLPropertyBagObject doLoadFavoriteGroup(String favFileName, String rootNode, String metaName,
			XMLPropertyBagObject root, int mode) {
		File favFile = new File(favFileName);
		if (favFile.exists()) {
			XMLPropertyBag.readLocalProperties(favFileName, "PropertyBag", root.getMetaName(), root, 1);
		}
		return root;
	}

	private FavoriteTool(Env env, boolean isGlobal) {
		this.env = env;
		this.isGlobal = isGlobal;
	}

	/**
	 * Reuses the tool stored under WEB_FAVORITE or WEB_FAVORITE_GLOBAL in the current context, or
	 * builds one, and stores it back. With no context a new tool is returned on each call, so its
	 * loaded tree is not kept. A failure fetching the context is rethrown through
	 * BKException.dealEx.
	 */
	private static FavoriteTool getWebIntance(Env env, boolean isGlobal) {
		IContext context;
		try {
			context = ContextUtil.get();
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}

		FavoriteTool tool = null;
		if (context != null) {
			if (isGlobal)
				tool = (FavoriteTool) context.getAttribute("WEB_FAVORITE_GLOBAL");
			else
				tool = (FavoriteTool) context.getAttribute("WEB_FAVORITE");
		}

		if (tool == null) {
			tool = new FavoriteTool(env, isGlobal);
		}

		if (context != null) {
			if (isGlobal)
				context.setAttribute("WEB_FAVORITE_GLOBAL", tool);
			else
				context.setAttribute("WEB_FAVORITE", tool);
		}

		return tool;
	}

	public static FavoriteTool getInstance(Env env) {
		if (App.isWebMid()) {
			return getWebIntance(env, false);
		}

		// The key is "map_applet_favorite" followed by the corp id, so each corporation gets its
		// own tool. The second check inside the synchronized block stops two threads from creating
		// two tools for one key.
		String key = "map_applet_favorite";
		if (env != null)
			key += env.getCorpID();
		if (!cache.containsKey(key)) {
			synchronized (cache) {
				if (!cache.containsKey(key))
					cache.put(key, new FavoriteTool(env, false));
			}
		}
		return cache.get(key);
	}

	public static FavoriteTool getGlobalInstance(Env env) {
		if (App.isWebMid()) {
			return getWebIntance(env, true);
		}

		// Uses the bare key, so the env passed by the first caller stays with the global tool for
		// every later caller.
		String key = "map_applet_favorite";
		if (!cache.containsKey(key)) {
			synchronized (cache) {
				if (!cache.containsKey(key))
					cache.put(key, new FavoriteTool(env, true));
			}
		}
		return cache.get(key);
	}

	/**
	 * Global tools use the shared file. Non-global web tools use a file in a corp-id subdirectory
	 * of the Favorite temp area, and non-global desktop tools use the app's Favorite temp file.
	 * Errors are rethrown through BKException.dealEx.
	 */
	private String getFavariteFileName() {
		try {
			if (isGlobal)
				return getGlobalFavariteFileName();
			else {
				if (!App.isWebMid())
					return PathUtil.createTmpFileApp(env, "Favorite", "favourate.xml").getAbsolutePath();
				else
					return PathUtil.createTmpFile(env, "Favorite", env.getCorpID() + File.separator + "favourate.xml")
							.getAbsolutePath();
			}
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	private String getGlobalFavariteFileName() {
		try {
			if (!App.isWebMid())
				return App.getTmpPath() + File.separator + "favourate.xml";
			else
				return PathUtil.createTmpFile(env, "Favorite", "favourate.xml").getAbsolutePath();
		} catch (Throwable ex) {
			throw BKException.dealEx(ex);
		}
	}

	/**
	 * 存储收藏夹分组到文件
	 * 
	 * @param group
	 * @param favFileName
	 */
	public void saveFavoriteGroup(FavoriteGroup group, String favFileName) {
		// With persistence off, changes live only in the in-memory tree.
		if (!favoritePersist)
			return;

		// Save failures are logged and swallowed, so the in-memory tree keeps the change even when
		// the file was not written.
		try {
			if (group != null) {
				if (getFavoriteStore() != null)
					getFavoriteStore().saveFavoriteGroup(favFileName, "PropertyBag", group.getMetaName(), group, 0);
				else
					doSaveFavoriteGroup(favFileName, "PropertyBag", group.getMetaName(), group, 0);
			}
		} catch (Throwable e) {
			DebugUtil.error(e);
		}
	}

	/**
	 * 读取
	 */
	private FavoriteGroup loadFavoriteGroup(String favFileName) {
		// A new root named "root" is what the load fills; with persistence off it is returned
		// empty.
		FavoriteGroup root = new FavoriteGroup("root");
		if (!favoritePersist)
			return root;
		if (getFavoriteStore() != null)
			return (FavoriteGroup) getFavoriteStore().loadFavoriteGroup(favFileName, "PropertyBag", root.getMetaName(),
					root, 1);
		else
			return (FavoriteGroup) doLoadFavoriteGroup(favFileName, "PropertyBag", root.getMetaName(), root, 1);
	}

	public FavoriteGroup getRootFavoriteGroup() {
		// Loads once and caches the tree in rootGroup; later calls never reread the file.
		if (rootGroup == null)
			rootGroup = loadFavoriteGroup(getFavariteFileName());
		return rootGroup;
	}

	public FavoriteGroup getRootFavoriteGroup(String filePath) {
		// If a tree is already loaded, filePath is ignored and the existing tree is returned.
		if (rootGroup == null)
			rootGroup = loadFavoriteGroup(filePath);
		return rootGroup;
	}

	/**
	 * 根据路径拿到对应的收藏夹对象,如果没有就创建,并设置值
	 * 
	 * @param root
	 * @param groupPath
	 * @param key
	 * @param value
	 * @return
	 */
	public boolean setFavorite(FavoriteGroup root, String groupPath, String key, String value) {
		// An empty path sets the key on the root itself. "FavSizeGroup/SO/2" descends three levels
		// and creates each missing child through getFavoriteGroup. The boolean from the group's
		// setFavorite is what the overload below uses to decide whether to save.
		FavoriteGroup favoriteGroup = root;
		if (!StringUtil.isBlankOrNull(groupPath)) {
			String[] groups = groupPath.split(GROUP_SEPARATOR);

			for (int i = 0; i < groups.length; i++) {
				// 子 favorite
				favoriteGroup = favoriteGroup.getFavoriteGroup(groups[i]);
			}
		}
		return favoriteGroup.setFavorite(key, value);
	}

	public void setFavorite(String groupPath, String key, String value) {
		// The file name is computed before loading so that the same file is read and then written.
		// The tree is saved only when setFavorite reports true.
		String favFileName = getFavariteFileName();

		if (rootGroup == null)
			rootGroup = loadFavoriteGroup(favFileName);

		if (setFavorite(rootGroup, groupPath, key, value))
			saveFavoriteGroup(rootGroup, favFileName);
	}

	/**
	 * 根据路径拿到对应的收藏夹对象的值,如果分组不存在则返回null
	 * 
	 * @param root
	 * @param groupPath
	 * @param key
	 * @return
	 */
	public String getFavorite(FavoriteGroup root, String groupPath, String key) {
		// Unlike setFavorite, this never creates groups: the first missing level returns null
		// instead of a value.
		FavoriteGroup favoriteGroup = root;
		if (!StringUtil.isBlankOrNull(groupPath)) {
			String[] groups = groupPath.split(GROUP_SEPARATOR);

			for (int i = 0; i < groups.length; i++) {
				// 子 favorite
				favoriteGroup = favoriteGroup.getExistFavoriteGroup(groups[i]);
				if (favoriteGroup == null)
					return null;
			}
		}
		return favoriteGroup.getFavorite(key);
	}

	public String getFavorite(String groupPath, String key) {
		if (rootGroup == null)
			rootGroup = loadFavoriteGroup(getFavariteFileName());

		return getFavorite(rootGroup, groupPath, key);
	}

	@Deprecated
	public void setGlobalFavorite(String groupPath, String key, String value) {
		// Delegates to the global tool, so the value goes to the global file whatever this tool's
		// own scope is.
		FavoriteTool tool = getGlobalInstance(env);
		tool.setFavorite(groupPath, key, value);
	}

	@Deprecated
	public String getGlobalFavorite(String groupPath, String key) {
		FavoriteTool tool = getGlobalInstance(env);
		return tool.getFavorite(groupPath, key);
	}

	@Deprecated
	public void setFavorite(String key, String value) {
		// The empty path skips the descent and stores the key directly on the root group.
		setFavorite("", key, value);
	}

	@Deprecated
	public String getFavorite(String key) {
		return this.getFavorite("", key);
	}

	public void clear() {
		// Empties the static cache for every instance but resets only this tool's tree and env.
		// Tools held in a web context are left as they are.
		cache.clear();
		rootGroup = null;
		env = null;
	}
}
