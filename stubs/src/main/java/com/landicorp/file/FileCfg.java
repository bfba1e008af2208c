// Stand-in for the card-reader vendor's FileCfg file helper: makes, removes and writes plain files.
package com.landicorp.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileCfg {

    /** Creates the file and its missing parent folders; true when the file exists afterwards. */
    public boolean mkFile(String path) {
        File f = new File(path);
        File dir = f.getParentFile();
        if (dir != null) dir.mkdirs();
        try {
            return f.createNewFile() || f.isFile();
        } catch (IOException e) {
            return false;
        }
    }

    /** Removes the file; true when it is gone afterwards. */
    public boolean rmFile(String path) {
        File f = new File(path);
        return f.delete() || !f.exists();
    }

    /** Writes text as UTF-8, creating the file if it is missing; overwrite false appends. */
    public boolean writeFile(String path, String text, boolean overwrite) {
        if (!mkFile(path)) return false;
        try (OutputStream out = new FileOutputStream(path, !overwrite)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
