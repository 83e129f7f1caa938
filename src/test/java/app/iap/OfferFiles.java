package app.iap;

import java.io.File;

import manager.BaseManager;

/** Test helper: empties the folder downloaded offer files go to. */
public final class OfferFiles {
    private OfferFiles() {
    }

    public static void clear() {
        delete(new File(BaseManager.getDirectoryPath("dynamiciap")));
    }

    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
