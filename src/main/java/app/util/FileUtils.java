package app.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Copies a file; an IOException is rethrown as an unchecked exception, so the caller sees the failure,
 * though a partly written target can remain.
 */
public abstract class FileUtils {

    public static void copyFile(String oldPath$Name, String newPath$Name) {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(oldPath$Name);
            out = new FileOutputStream(newPath$Name);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Writes only the bytes read, so a short last chunk is not padded to 1024.
                out.write(buffer, 0, read);
                out.flush();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            // Each stream is closed on its own, so an error closing the input still lets the
            // output close.
            if(in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if(out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
