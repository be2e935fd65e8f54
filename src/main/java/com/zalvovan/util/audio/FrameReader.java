package com.zalvovan.util.audio;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Used to read AMR audio frames from a file.
 *
 * <b>Note:</b> This extends {@link FileInputStream} for convenience only. Using any of the
 * read() methods from {@link java.io.InputStream} to read/buffer data is likely to be lossy.  This
 * class is only intended to support the high-level {@link #readFrame(byte[])} method.
 */
public class FrameReader extends FileInputStream {

    /**
     * Opens and resets this reader to begin reading a file.
     *
     * @param f The file to read.
     * @throws IOException If the file cannot be opened or read.
     */
    public FrameReader(final File f) throws IOException {
        super(f);
        // Every read starts after the header. The header bytes are skipped without being compared.
        this.skip(FrameFile.header.length);
    }

    /**
     * Read a single frame into a buffer.
     *
     * <b>Warning:</b> If the specified buffer is too small to store a frame, then an
     * {@link IndexOutOfBoundsException} will be thrown. At this point the file will be left in
     * an undefined state.
     *
     * @param buffer Buffer to read into.
     * @return The number of bytes read, -1 if at the end-of-file, or -2 if the frame is invalid
     * or incomplete.
     * @throws IOException If the frame cannot be read.
     */
    public int readFrame(final byte[] buffer) throws IOException {
        // Read TOC byte;
        int len = -1;
        final int tocByte = read();
        if (tocByte != -1) {
            buffer[0] = (byte) tocByte;

            // Read speech bits (size determined by the frame type in the TOC byte).
            final int speechLen = FRAME_SIZES[(tocByte >> 3) & 0xF];
            // A short read gives -2, not -1, so a cut-off last frame counts as corrupt. The buffer
            // must hold at least 1 + 31 bytes.
            if (speechLen != -1 && read(buffer, 1, speechLen) >= speechLen) {
                len = 1 + speechLen;
            } else {
                len = -2;
            }
        }

        return len;
    }

    /* Private Constants */

    /**
     * The number of bytes to read after the TOC byte to produce a frame, indexed by frame type.
     * -1 marks an invalid frame type.
     */
    private static final int[] FRAME_SIZES = {12, 13, 15, 17, 19, 20, 26, 31, 5, -1, -1, -1, -1, -1,
            -1, 0};
}
