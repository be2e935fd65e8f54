/*
 * Seek callbacks: position while dragging, and final position when the drag ends.
 */
package com.zalvovan.gui.custom_view.talk_view.progress_view;

public interface TalkProgressListener {

    public void onSeekEnded(long position);
    public void onSeeking(long position);

}
