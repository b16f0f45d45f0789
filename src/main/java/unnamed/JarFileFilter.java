/*
 * Turns each listed file name ending in .jar into a JarTreeNode on the owner's tree and adds it to
 * the list node. The match is case-sensitive, so .JAR is skipped. Each node is backed by a
 * ConfigLocation built from the shared Config with flag false, and receives this filter.
 */
package unnamed;

import com.vellelia.myerp.mid.Config;

import java.io.File;
import java.io.FilenameFilter;

final class JarFileFilter implements FilenameFilter {
   private Config config;
   private TreeNodeBase list;
   final JavaSourceTreeNode owner;

   JarFileFilter(JavaSourceTreeNode owner, Config config, TreeNodeBase list) {
      this.owner = owner;
      this.config = config;
      this.list = list;
   }

   @Override
   public final boolean accept(File dir, String name) {
      if(name.endsWith(".jar")) {
         ConfigLocation location = new ConfigLocation(this.config, name, false);
         JarTreeNode node = new JarTreeNode(this, this.owner.tree, location);
         this.list.add(node);
      }

      // nodes are collected as a side effect; nothing is returned as a match
      return false;
   }
}
