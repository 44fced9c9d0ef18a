/*
 * The app-private file behind LocalApi's exception log: saving appends, saving "" empties it.
 */
package com.galdarix.lufy.sdk.local.file;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UncaughtExceptionFile {

    /**
     * The file has a fixed name inside the app's private files directory, which is resolved
     * through the application Context.
     */
    private final File file;

    public UncaughtExceptionFile(Context context) {
        file = new File(context.getApplicationContext().getFilesDir(), "uncaught_exception.log");
    }

    /**
     * Reads the whole file and decodes it as UTF-8. A missing file, or any read error, yields an
     * empty string instead of an exception.
     */
    public String getDataFromFile() {
        if (!file.exists()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public void saveFileData(String data) {
        // Append mode is on only when data is non-empty. Saving "" opens the file without append,
        // which truncates it to zero length.
        try (OutputStream out = new FileOutputStream(file, !data.isEmpty())) {
            out.write(data.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
