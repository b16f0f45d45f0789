/*
 * Holds a file together with its digest text in final fields.
 */
package com.vellelia.myerp.mid;

import java.io.File;

class FileMd5 {
    final File file;
    final String md5;
    FileMd5(File file, String md5){
        this.file = file;
        this.md5 = md5;
    }
}
