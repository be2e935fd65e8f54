/*
 * Floating bar of playback actions that slides vertically to a given offset. While audio is
 * playing it rises higher to show its buttons, and it drops back when playback ends. The host must
 * call setPlayer before slideTo for the pause and go-to-talk buttons to act. slideTo rewires the
 * go-to button for the current talk and registers one completion listener that slides the bar back
 * down. The view starts invisible and is shown by its first slideTo.
 */
package com.zalvovan.gui.custom_view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zalvovan.autorecorder.R;
import com.zalvovan.gui.panels.TalkAction;
import com.zalvovan.gui.panels.TalkClickListener;
import com.zalvovan.gui.screen.EventHandler;
import com.zalvovan.player.PlaybackListener;
import com.zalvovan.player.PlayerService;
import com.zalvovan.util.animation.AnimationType;
import com.zalvovan.util.animation.Animations;

public class PlayerActionsView extends FrameLayout {

    private EventHandler listener;
    /**
     * Null until setPlayer; without a player the bar never rises and neither button does anything.
     */
    PlayerService player;
    /**
     * Resting position from the last slideTo; both the pause button and playback completion return
     * the bar here.
     */
    float offset;
    /**
     * The one completion listener this view keeps with the player; each slideTo replaces it.
     */
    private PlaybackListener completionListener;

    public PlayerActionsView(Context context) {
        super(context);
        initViews();
    }

    public PlayerActionsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        addView(inflate(getContext(), R.layout.view_player_actions, null));
        setVisibility(View.INVISIBLE);

        findViewById(R.id.player_actions_pause).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    player.pause();
                    // Pausing returns the bar to its resting offset.
                    Animations.animate(AnimationType.Y_TRANSLATION, PlayerActionsView.this, offset, true, null);
                }
            }
        });
    }

    public void slideTo(int offset) {
        // Rewired on each slide so the go-to button carries the talk that is current at this
        // moment.
        setOnClickListeners(listener);
        this.offset = offset;

        float target = offset;
        if (player != null && player.isPlaying()) {
            int height = getResources().getDimensionPixelSize(R.dimen.player_actions_button_size)
                    + getResources().getDimensionPixelSize(R.dimen.player_actions_button_padding) * 2;
            // One row is a button plus padding above and below, and the bar rises two rows. For
            // example, 48 px buttons with 8 px padding give 64 px rows, so the bar sits 128 px
            // above the offset.
            target = offset - height * 2;

            // Drops the previous completion listener so repeated slides never stack several of
            // them.
            player.removeListener(null, completionListener);
            completionListener = new PlaybackListener() {
                @Override
                public void onPrepared(long progress, long duration) {
                }

                @Override
                public void onCompleted() {
                    // Unregisters itself so it fires once, then reads the offset field rather than
                    // the slideTo argument, so the latest resting position wins.
                    player.removeListener(player.getTalkId(), this);
                    Animations.animate(AnimationType.Y_TRANSLATION, PlayerActionsView.this, PlayerActionsView.this.offset, true, null);
                }

                @Override
                public void onPlaying(long progress, long duration) {
                }

                @Override
                public void onPaused() {
                }

                @Override
                public void onError() {
                }

                @Override
                public void onSyncStarted() {
                }

                @Override
                public void onSyncComplete() {
                }

                @Override
                public void onUnsynced() {
                }

                @Override
                public void onSeeked(long progress) {
                }
            };
            player.addListener(player.getTalkId(), completionListener);
        }
        Animations.animate(AnimationType.Y_TRANSLATION, this, target, true, null);
        // The first slide makes the view visible; later calls leave visibility alone.
        if (View.INVISIBLE == getVisibility()) {
            setVisibility(View.VISIBLE);
        }
    }

    public void setOnClickListeners(final EventHandler listener) {
        this.listener = listener;

        if (player != null) {
            final Bundle bundle = new Bundle();
            // The bundle tells the click handler which list type, talk and action the event
            // concerns; the talk id is captured here, not at click time.
            bundle.putString(getContext().getString(R.string.extra_component_event_list_type), getClass().getCanonicalName());
            bundle.putString(getContext().getString(R.string.extra_component_event_talk_id), player.getTalkId());
            bundle.putString(getContext().getString(R.string.extra_component_event_type), TalkAction.GO_TO_TALK.name());
            findViewById(R.id.player_actions_goto).setOnClickListener(new TalkClickListener(this.listener, bundle));
        }
    }

    public void setPlayer(PlayerService player) {
        this.player = player;
    }
}
