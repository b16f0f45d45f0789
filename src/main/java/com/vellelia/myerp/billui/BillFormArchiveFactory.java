/*
 * Maps a numeric type to an archive: only type 0 yields a new BillFormArchive, and every other
 * value returns null.
 */
package com.vellelia.myerp.billui;

public class BillFormArchiveFactory {
    
    public static IBillFormArchive newArchive(int type) {
        BillFormArchive archive = null;
        switch (type) {
        case 0:
            archive = new BillFormArchive();
            break;
        }
        return archive;
    }

}
