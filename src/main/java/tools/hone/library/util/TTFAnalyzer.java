package tools.hone.library.util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

/**
 * Reads the full font name (name id 4 of the "name" table) from a TrueType or OpenType file.
 */
public class TTFAnalyzer {

    private static final int NAME_ID_FULL_NAME = 4;
    private static final int PLATFORM_MACINTOSH = 1;
    private static final int PLATFORM_WINDOWS = 3;

    /**
     * Gives null for a file that is not a font or whose name table can't be read.
     */
    public String getTtfFontName(String path) {
        // A missing file or a file too short for its tables throws IOException and gives null.
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            int version = file.readInt();
            // TrueType 1.0, Apple's "true" and OpenType's "OTTO"
            if (version != 0x00010000 && version != 0x74727565 && version != 0x4F54544F) {
                return null;
            }
            int numTables = file.readUnsignedShort();
            // Skips searchRange, entrySelector and rangeShift, which follow numTables in the
            // offset table.
            file.skipBytes(6);
            for (int i = 0; i < numTables; i++) {
                // Each table record is 16 bytes: tag, checksum, offset and length.
                int tag = file.readInt();
                file.skipBytes(4);
                // The offset is unsigned 32-bit; the mask keeps one above 2^31 positive.
                long offset = file.readInt() & 0xFFFFFFFFL;
                file.skipBytes(4);
                if (tag == 0x6E616D65) { // "name"
                    return readFullName(file, offset);
                }
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    private String readFullName(RandomAccessFile file, long tableOffset) throws IOException {
        // Skips the name table's format; its string offset is counted from the start of the table.
        file.seek(tableOffset + 2);
        int count = file.readUnsignedShort();
        long stringsOffset = tableOffset + file.readUnsignedShort();
        for (int i = 0; i < count; i++) {
            // Name records start 6 bytes into the table, 12 bytes each, so record 2 is at
            // tableOffset + 30.
            file.seek(tableOffset + 6 + i * 12L);
            int platform = file.readUnsignedShort();
            // Skips the encoding and language ids.
            file.skipBytes(4);
            int nameId = file.readUnsignedShort();
            int length = file.readUnsignedShort();
            int offset = file.readUnsignedShort();
            // The first Windows or Macintosh full name in record order is taken, whatever its
            // language.
            if (nameId == NAME_ID_FULL_NAME && (platform == PLATFORM_WINDOWS || platform == PLATFORM_MACINTOSH)) {
                byte[] bytes = new byte[length];
                file.seek(stringsOffset + offset);
                file.readFully(bytes);
                // Windows names are UTF-16, Macintosh names one byte a character
                return new String(bytes, Charset.forName(platform == PLATFORM_WINDOWS ? "UTF-16BE" : "ISO-8859-1"));
            }
        }
        return null;
    }
}
