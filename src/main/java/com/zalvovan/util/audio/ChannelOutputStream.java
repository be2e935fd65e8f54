package com.zalvovan.util.audio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

/**
 * This wraps any type of {@link OutputStream} to provide access to its underlying {@link
 * FileChannel}.
 */
public class ChannelOutputStream extends OutputStream {

    /**
     * Only a FileOutputStream target has a channel; any other stream can still be written to.
     */
    private OutputStream out;

    /**
     * Construct a new {@link ChannelOutputStream} instance that targets the file at the specified
     * path.
     *
     * @param path   Target destination.
     * @param append {@code true} if bytes written to the stream will be appended.
     * @throws FileNotFoundException If the file cannot be created or opened.
     */
    public ChannelOutputStream(File path, boolean append) throws FileNotFoundException {
        // If append is false, an existing file is emptied when it is opened. FrameFile.truncate
        // depends on passing true.
        out = new FileOutputStream(path, append);
    }

    public ChannelOutputStream(final OutputStream out) {
        this.out = out;
    }


    /**
     * Write a header to the output stream.
     *
     * @throws IOException If an I/O error occurs
     */
    public void writeHeader() throws IOException {
        // This writes only the 6-byte header. It must come before any frame so that FrameReader's
        // skip lines up with the first TOC byte.
        out.write(FrameFile.header);
    }

    /**
     * Get the channel of the wrapped stream.
     *
     * @throws IllegalArgumentException If the wrapped stream is not a {@link FileOutputStream}.
     */
    public FileChannel getChannel() {
        // The returned channel belongs to the wrapped stream and shares its position and open
        // state.
        if (!(out instanceof FileOutputStream)) {throw new IllegalArgumentException();}
        return ((FileOutputStream) out).getChannel();
    }

    /* ------ Overridden methods delegating to the wrapped stream ------ */

    @Override public void close() throws IOException {out.close();}

    @Override public void flush() throws IOException {out.flush();}

    @Override public void write(final int oneByte) throws IOException {out.write(oneByte);}

    @Override public void write(final byte[] buffer) throws IOException {out.write(buffer);}

    @Override public void write(final byte[] buffer, final int offset, final int count)
            throws IOException {
        out.write(buffer, offset, count);
    }
}
