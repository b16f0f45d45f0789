/*
 * Pairs an import file with the config it belongs to, so callers can read both names together;
 * toString prints them as fileName@configName.
 */
package com.vellelia.myerp.initializedata;

import com.vellelia.myerp.mid.Config;

import java.io.File;

class InitializeFile {
    final File file;
    final Config config;

    InitializeFile(Config config, File file) {
        this.config = config;
        this.file = file;
    }

    String getFileName() {
        return this.file.getName();
    }

    String getConfigName() {
        return this.config.getNameNoEmtpy();
    }

    @Override
    public String toString() {
        return this.getFileName() + "@" + this.getConfigName();
    }
}
