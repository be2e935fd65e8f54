package com.zalvovan.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtil {
    /**
     * Decodes using the platform default charset and leaves inputStream open.
     */
    public static String readAll(InputStream inputStream) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);
        copy(inputStream, baos);
        String str = baos.toString();
        baos.close();
        return str;
    }

    /**
     * Copies until read returns -1 or 0; neither stream is closed.
     */
    public static void copy(InputStream is, OutputStream os) throws IOException {
        byte[] buf = new byte[4096];
        int read;
        while ((read = is.read(buf)) > 0) {
            os.write(buf, 0, read);
        }
    }
}
