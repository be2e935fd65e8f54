package com.zalvovan.util;

import android.content.Context;

import com.zalvovan.content_provider.dao.TalkQueries;
import com.zalvovan.content_provider.dao.TalkUpdater;
import com.zalvovan.util.audio.ChannelOutputStream;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

public enum AudioFormat {
    PCM,
    AMR {
        @Override
        public OutputStream openStream(final Context context, String talkId) throws IOException {
            final OutputStream os = TalkQueries.openTalkFileOutput(context, talkId);

            // Returns null when no output could be opened; nothing is marked as existing then.
            if (os == null)
                return null;

            // The header is written before the talk is marked as having a file; if writing it
            // throws, no mark is set.
            OutputStream newOs;
            try {
                newOs = wrapStream(os);
            } catch (IOException e) {
                os.close();
                throw e;
            }
            TalkUpdater.setTalkFileExists(context, talkId);
            return newOs;
        }

        @Override
        protected OutputStream wrapStream(OutputStream os) throws IOException {
            ChannelOutputStream cos = new ChannelOutputStream(os);
            cos.writeHeader();
            return cos;
        }
    };

    public OutputStream openStream(final Context context, String talkId) throws IOException {
        // Locale.US keeps the file extension independent of the device locale. For example, PCM
        // with talkId "42" writes ".../talk42.pcm".
        String fileName = context.getFilesDir().getPath() + "/talk" + talkId + "." + name().toLowerCase(Locale.US);
        return new FileOutputStream(fileName);
    }

    /**
     * Wraps a stream with additional OutputStream behaviors.
     */
    protected OutputStream wrapStream(OutputStream os) throws IOException {
        return os;
    }
}
