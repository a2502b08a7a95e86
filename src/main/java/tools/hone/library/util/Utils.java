package tools.hone.library.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

    /**
     * Reads the whole stream as UTF-8 text and closes it; a read error becomes an unchecked
     * exception.
     */
    public static String readInputStream(InputStream inputStream) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Copies 4 KB at a time until read gives -1.
            while ((read = inputStream.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            inputStream.close();
            // Decoding only after the whole stream is read keeps a multi-byte character whole when
            // it falls across two reads.
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            throw new RuntimeException("can't read stream: " + e.getMessage(), e);
        }
    }
}
