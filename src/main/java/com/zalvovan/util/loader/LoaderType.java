package com.zalvovan.util.loader;

import android.content.Context;
import android.content.CursorLoader;
import android.os.Bundle;

import com.zalvovan.autorecorder.R;
import com.zalvovan.content_provider.dao.SpeakerDao;
import com.zalvovan.content_provider.dao.TagDao;
import com.zalvovan.content_provider.dao.TalkQueries;
import com.zalvovan.content_provider.dao.UriObserver;

import java.util.ArrayList;

/**
 * Kinds of cursor loaders the app creates from a context and a {@link Bundle} of arguments.
 */
public enum LoaderType {

  /**
   * Returns a loader for the IDs of all talks.
   */
  ALL_TALKS_IDS {
    // The bundle is not read here, so it may carry no extras.
    @Override
    public CursorLoader createLoader(Context ctx, Bundle data) {
      return TalkQueries.createTalksLoader(ctx);
    }
  },

  /**
   * Returns a loader for the talks in an interval given by the start time and timescale passed
   * in the {@link Bundle}, see {@link TalkQueries#createTalkListLoader(Context, long, int)}.
   */
  TALK_IDS_BY_INTERVAL {
    // The bundle keys are string resources, so they are resolved through ctx. A missing key reads
    // as 0 for both values.
    @Override
    public CursorLoader createLoader(Context ctx, Bundle data) {
      return TalkQueries.createTalkListLoader(
          ctx,
          data.getLong(ctx.getString(R.string.extra_loader_data_start_time)),
          data.getInt(ctx.getString(R.string.extra_loader_data_timescale)));
    }

  },

  /**
   * Returns a loader for the IDs of recent talks.
   */
  RECENT_TALK_IDS {
    @Override
    public CursorLoader createLoader(Context ctx, Bundle data) {
      return TalkQueries.createRecentTalksLoader(ctx);
    }
  },

  /**
   * Returns a loader for the IDs of talks matched by a query passed in the {@link Bundle}.
   */
  SEARCH_TALK_IDS {
    @Override
    public CursorLoader createLoader(Context ctx, Bundle data) {
      // getString yields null when the search key is absent.
      String query = data.getString(ctx.getString(R.string.extra_loader_data_search_string));
      return TalkQueries.createSearchTalksLoader(ctx, query);
    }
  },

  /**
   * Returns a loader for the data of a single talk. The talk ID is passed in the
   * {@link Bundle}.
   */
  TALK_DATA {
    @Override
    public CursorLoader createLoader(Context ctx, Bundle data) {
      String id = data.getString(ctx.getString(R.string.extra_loader_data_talk_id));
      return TalkQueries.createTalkMetaLoader(ctx, id);
    }
  },

  /**
   * Returns a loader for the speakers of a single talk. The talk ID is passed in the bundle.
   */
  TALK_SPEAKERS {
    @Override
    public CursorLoader createLoader(Context ctx, Bundle data) {
      String talkId = data.getString(ctx.getString(R.string.extra_loader_data_talk_id));
      return SpeakerDao.loadTalkSpeakers(ctx, talkId);
    }

    // The speaker list is read under its own key and may be null if the bundle lacks it.
    @Override
    public UriObserver createFilteredLoader(Context ctx, Bundle data) {
      String talkId = data.getString(ctx.getString(R.string.extra_loader_data_talk_id));
      ArrayList<String> alias = data.getStringArrayList(ctx.getString(
          R.string.extra_loader_data_speakers));
      return SpeakerDao.observeTalkSpeakers(ctx, talkId, alias);
    }
  },

  /**
   * Returns a loader for all speakers.
   */
  SPEAKERS {
    @Override
    public CursorLoader createLoader(Context ctx, Bundle data) {
      return SpeakerDao.loadSpeakers(ctx);
    }
  },

  /**
   * Returns a loader for the tags of a single talk, based on the talk ID from the passed
   * {@link Bundle}.
   */
  TALK_TAGS {
    @Override
    public CursorLoader createLoader(Context ctx, Bundle data) {
      String talkId = data.getString(ctx.getString(R.string.extra_loader_data_talk_id));
      return TagDao.loadTalkTagsLoader(ctx, talkId);
    }

    // The tag list is read under its own key and may be null if the bundle lacks it.
    @Override
    public UriObserver createFilteredLoader(Context ctx, Bundle data) {
      String talkId = data.getString(ctx.getString(R.string.extra_loader_data_talk_id));
      ArrayList<String> tags = data.getStringArrayList(ctx.getString(
          R.string.extra_loader_data_tags));
      return TagDao.observeTalkTags(ctx, talkId, tags);
    }
  },

  /**
   * Returns a loader for all tags.
   */
  TAGS {
    @Override
    public CursorLoader createLoader(Context ctx, Bundle data) {
      return TagDao.loadTagsLoader(ctx);
    }
  },

  /**
   * Returns a loader for the talk data used by the player service. The talk ID is passed in the
   * {@link Bundle}.
   */
  PLAYER_SERVICE {
    @Override
    public CursorLoader createLoader(Context ctx, Bundle data) {
      String id = data.getString(ctx.getString(R.string.extra_loader_data_talk_id));
      return TalkQueries.createTalkFileLoader(ctx, id);
    }
  };

  /**
   * Every constant must supply this; the bundle keys it reads differ per constant.
   */
  abstract public CursorLoader createLoader(Context ctx, Bundle data);

  /**
   * Only TALK_SPEAKERS and TALK_TAGS override this; every other constant returns null.
   */
  public UriObserver createFilteredLoader(Context ctx, Bundle data) {
    return null;
  }
}
