package com.zalvovan.util.audio;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Provides convenience methods to interact with AMR audio files made of frames.
 */
public class FrameFile extends File {
    /**
     * AMR header
     */
    public static final byte[] header = {0x23, 0x21, 0x41, 0x4d, 0x52, 0xa};

    /**
     * Construct a new {@link FrameFile} instance point to the specified file.
     *
     * @param path Path to the file
     */
    public FrameFile(final String path) {
        super(path);
    }

    /**
     * Find the duration of this audio file.
     *
     * @return The durations in milliseconds, or -2 if the file is corrupted.
     *
     * @throws IOException If the audio file cannot be opened.
     */
    public long getDuration() throws IOException {
        // Each valid frame adds 20 ms, so a file of 150 frames reports 3000. A corrupt frame ends
        // the loop and replaces the whole count with -2.
        long duration = 0;
        final FrameReader in = new FrameReader(this);
        final byte[] buffer = new byte[32];
        boolean reading = true;
        try {
            while (reading) {
                final int len = in.readFrame(buffer);
                if (len < 0) {
                    reading = false;
                    // -1 marks the end of the file; any other negative value is a corrupted frame
                    if (len != -1) {
                        duration = -2;
                    }
                } else {
                    duration += 20;
                }
            }
        } finally {
            in.close();
        }
        return duration;
    }

    /**
     * Truncate the file to a specified length.
     *
     * @param length The length to keep, measured in frames.
     *
     * @return {@code true} if the file was truncated, or {@code false} otherwise.
     *
     * @throws IOException If the file size cannot be found
     */
    public boolean truncate(final long length) throws IOException {
        boolean truncated = false;

        // Find desired number of bytes
        final FrameReader in = new FrameReader(this);
        final byte[] buffer = new byte[32];
        // The header is always kept. For example, keeping two frames of 13 and 32 bytes gives 6 +
        // 13 + 32 = 51 bytes.
        long bytes = header.length;
        int len;
        for (int i = 0; i < length; i++) {
            len = in.readFrame(buffer);
            // If the file has fewer than length frames, or a corrupt one among them, it is left
            // untouched and false is returned.
            if (len < 0) {
                in.close();
                return truncated;
            } else {
                bytes += len;
            }
        }
        in.close();

        // Truncate
        final ChannelOutputStream out = new ChannelOutputStream(this, true);
        final FileChannel channel = out.getChannel();
        try {
            channel.truncate(bytes);
        } finally {
            channel.close();
            out.close();
        }
        truncated = true;

        return truncated;
    }
}
