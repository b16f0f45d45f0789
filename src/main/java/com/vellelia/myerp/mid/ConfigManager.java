/*
 * Process-wide singleton holding every Config. It is built lazily from SharedBundle's additional
 * configurations plus the main one under the empty name. Because the map is a LinkedHashMap,
 * iteration returns the additional configurations first and the main one last. Every access locks
 * on the class object, and clear drops the map so the next call builds it again from SharedBundle.
 */
package com.vellelia.myerp.mid;

import com.vellelia.myerp.common.SharedBundle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigManager {
  private static ConfigManager instance = new ConfigManager();
  private HashMap<String, Config> configMap;

  private ConfigManager() {

  }

  private void ensureInit() {
    synchronized (ConfigManager.class) {
      if (this.configMap != null) {
        return;
      }

      this.configMap = new LinkedHashMap<String, Config>();
      // 加载附加配置
      HashMap<String, String> configs = SharedBundle.getAdditionalConfigMap();
      Iterator<Map.Entry<String, String>> it = configs.entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry<String, String> entry = it.next();
        String configName = entry.getKey();
        String configPath = entry.getValue();

        // Config's constructor throws BKError for the name main or a missing directory, which ends
        // the loop at that entry.
        Config config = new Config(configName, configPath);
        this.configMap.put(configName, config);
      }

      // Put last, so an additional configuration keyed by the empty string is replaced by the main
      // one.
      Config config = new Config("", SharedBundle.getConfigPath(""));
      this.configMap.put("", config);
    }
  }

  public Config getConfig(final String configName) {
    synchronized (ConfigManager.class) {
      ensureInit();
      if (!this.configMap.containsKey(configName)) {
        if ((configName != null) && configName.isEmpty()) {
          Config config = new Config("", SharedBundle.getConfigPath(""));
          this.configMap.put("", config);
          return config;
        } else {
          // A null name or any unknown non-empty name throws. Only the empty name is rebuilt on a
          // miss.
          throw new RuntimeException(configName + "配置不存在.");
        }
      } else {
        return this.configMap.get(configName);
      }
    }
  }

  public static ConfigManager getInstance() {
    return instance;
  }

  public void clear() {
    synchronized (ConfigManager.class) {
      // The map is dropped, not emptied, so an iterator already handed out keeps its entries.
      this.configMap = null;
    }
  }

  public Iterator<Config> iterator() {
    synchronized (ConfigManager.class) {
      ensureInit();
      return this.configMap.values().iterator();
    }
  }
}
