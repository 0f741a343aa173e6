/*
 * Reads a whole file or stream into a UTF-8 String, 4096 bytes at a time, and closes the stream
 * when done or on error.
 */
package com.zenletia.sdk.base.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class TextFileReader {

    public String read(File file) throws IOException {
        // The file is opened here and closed by the stream overload; a missing file throws
        // FileNotFoundException before any read.
        return read(new FileInputStream(file));
    }

    /**
     * Reads the stream to its end as UTF-8 and closes it.
     */
    public String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding waits until all bytes are read, so a multi-byte character split across two
            // buffers comes out whole.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
