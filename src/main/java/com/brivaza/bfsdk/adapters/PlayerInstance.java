/*
 * Wraps an ExoPlayer SimpleExoPlayer and turns its callbacks into the SDK's own PlayerState values
 * and listener calls. Each instance gets a sequential id when it is constructed and stays in a
 * static SparseArray until dispose removes it, so other code can look it up through getInstance.
 * setSource can queue a network-id clip ahead of the content item, and tags each item so that
 * onMediaItemTransition can tell them apart. Seeking is switched off during the network-id clip;
 * when content starts, seeking is switched back on, a one-time jump to the start position is made,
 * and the audio-only track change is applied. While playback runs, a Handler loop reports the
 * position to time listeners every 500 ms.
 */
package com.brivaza.bfsdk.adapters;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.SparseArray;

import com.brivaza.bfsdk.player.BFPlayer;
import com.brivaza.bfsdk.player.BFTextTrack;
import com.brivaza.bfsdk.player.MetadataListener;
import com.brivaza.bfsdk.player.PlayStateChangeListener;
import com.brivaza.bfsdk.player.StateChangeListener;
import com.brivaza.bfsdk.player.TimeChangeListener;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ControlDispatcher;
import com.google.android.exoplayer2.DefaultControlDispatcher;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.ArrayList;
import java.util.List;

public class PlayerInstance implements Player.EventListener, MetadataOutput, AnalyticsListener {
    private static final String TAG = "PlayerInstance";

    /**
     * Registry of live instances keyed by id; entries are added in the constructor and removed in
     * dispose, so an instance that is never disposed stays reachable here.
     */
    private static SparseArray<PlayerInstance> playerInstances = new SparseArray<>();
    /**
     * Next id to hand out; it is only ever incremented, so ids run 0, 1, 2 and so on and are not
     * reused.
     */
    private static int playerInstanceId = 0;

    public static PlayerInstance getInstance(Integer id)
    {
        // Returns null for an id that was never assigned or has been disposed.
        return playerInstances.get(id);
    }

    private static final String KEY_NETWORK_ID_TAG = "network_id";
    private static final String KEY_SOURCE_CONTENT_TAG = "source_content";
    
    private Handler actionHandler;
    private Runnable updateProgressAction;
    private int id;
    private boolean audioOnly;
    private boolean videoHasBeenDisabled = false;
    /**
     * C.TIME_UNSET means no start position was requested; setStartTimeMs sets it and
     * onMediaItemTransition seeks to it once.
     */
    private long sourceStartPositionMs = C.TIME_UNSET;
    private boolean seekedToStartPosition = false;
    private BFPlayer.MediaType mediaType = BFPlayer.MediaType.Nothing;
    
    
    public int getId() {
        return id;
    }
    
    /**
     * Step size for the control dispatcher's fast-forward and rewind: each press moves 30 000 ms,
     * that is 30 seconds.
     */
    private final long fastForwardIncrementMs = 30000;
    private final long rewindIncrementMs = 30000;

    private SimpleExoPlayer internalPlayer;
    private DefaultTrackSelector trackSelector;
    private DataSource.Factory dataSourceFactory;
    private ControlDispatcher controlDispatcher;

    /**
     * Mutes the player for an ad and moves the state to AdPlaying, saving what endLinearAdBreak
     * restores.
     */
    public void beginLinearAdBreak() {
        Log.debug("PlayerInstance", "beginLinearAdBreak... current state: " + state);
        // Only the first call of a break saves the state and volume; a repeated call while already
        // AdPlaying would otherwise overwrite them with AdPlaying and 0.
        if (state != PlayerState.AdPlaying) {
            this.preAdState = state;
            this.preAdVolume = internalPlayer.getVolume();

            setState(PlayerState.AdPlaying);
        }

        // Muted on every call, even when already in an ad break.
        internalPlayer.setVolume(0);
    }

    public void endLinearAdBreak() {
        Log.debug("PlayerInstance", "endLinearAdBreak... current state: " + state);
        // Volume is restored even when the state has since moved off AdPlaying, for example
        // because an ExoPlayer state change replaced it.
        internalPlayer.setVolume(this.preAdVolume);
        if (state == PlayerState.AdPlaying) {
            setState(this.preAdState);
        }
    }

    // State and volume from before the ad break, restored when it ends.
    private float preAdVolume;
    private PlayerState preAdState;
    private PlayerState state;
    /**
     * Checked by fastForward, rewind and seekTo; switched off for the network-id clip and on for
     * content in onMediaItemTransition.
     */
    private boolean seekingEnabled;

    private final List<PlayStateChangeListener> playStateChangeListeners = new ArrayList<>();
    private final List<TimeChangeListener> timeChangeListeners = new ArrayList<>();
    private final List<StateChangeListener> stateChangeListeners = new ArrayList<>();
    private final List<MetadataListener> metadataListeners = new ArrayList<>();
    private final List<com.brivaza.bfsdk.player.AnalyticsListener> analyticsListeners = new ArrayList<>();

    public void setSource(final String src, String networkIdLink) {
        // A null or empty source is ignored and current playback carries on.
        if (src == null || src.isEmpty()) {
            return;
        }
        Log.debug(TAG, "Setting source: " + src);
        Uri uri = Uri.parse(src);
        String path = uri.getPath();

        // The extension is only logged and does not affect how the item is built; a path of
        // /live/stream.m3u8 logs .m3u8.
        int extensionIndex = path != null ? path.lastIndexOf(".") : -1;
        if (extensionIndex >= 0) {
            Log.debug(TAG, "EXTENSION: " + path.substring(extensionIndex));
        }

        //add to the media source
        internalPlayer.stop();
        List<MediaItem> mediaItems = new ArrayList<>();

        // This tag is the only thing onMediaItemTransition uses to recognise the main content.
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(src)).buildUpon().setTag(KEY_SOURCE_CONTENT_TAG).build();
        // When given, the network-id clip goes first in the list, so playback order is network id,
        // then content.
        if(networkIdLink != null) {
            MediaItem networkIdItem = MediaItem.fromUri(Uri.parse(networkIdLink)).buildUpon().setTag(KEY_NETWORK_ID_TAG).build();
            mediaItems.add(networkIdItem);
        }
        mediaItems.add(mediaItem);
        internalPlayer.setMediaItems(mediaItems);

        // Playback starts on its own once prepare has loaded enough of the first item.
        internalPlayer.setPlayWhenReady(true);
        internalPlayer.prepare();
    }

    public void play() {
        Log.debug(TAG, "Playing");
        internalPlayer.setPlayWhenReady(true);
    }

    public void pause() {
        Log.debug(TAG, "Pausing");
        internalPlayer.setPlayWhenReady(false);
    }

    public void stop() {
        Log.debug(TAG, "Stopping");
        internalPlayer.stop();
    }

    public boolean isPlaying() {
        return this.internalPlayer.isPlaying();
    }

    public float getDuration() {
        // ExoPlayer reports milliseconds; dividing by 1000.0 gives seconds, so 90 500 ms becomes
        // 90.5.
        return (float)(internalPlayer.getDuration() / 1_000.0);
    }

    public long getContentDuration() {
        // Unlike getDuration, this value stays in milliseconds.
        return internalPlayer.getContentDuration();
    }

    public float getCurrentTime() {
        return (float)(internalPlayer.getCurrentPosition() / 1_000.0);
    }

    public void fastForward() {
        if (!seekingEnabled) {
            return;
        }

        // Moves by fastForwardIncrementMs, then pushes progress at once so time listeners see the
        // new position without waiting for the next tick.
        controlDispatcher.dispatchFastForward(internalPlayer);
        updateProgress();
    }

    public void rewind() {
        if (!seekingEnabled) {
            return;
        }

        controlDispatcher.dispatchRewind(internalPlayer);
        updateProgress();
    }

    public void seekTo(long position) {
        if (!seekingEnabled) {
            return;
        }

        // The position is in milliseconds within the current window, unlike getCurrentTime, which
        // reports seconds.
        controlDispatcher.dispatchSeekTo(internalPlayer, internalPlayer.getCurrentWindowIndex(), position);
        updateProgress();
    }

    public void setVolume(float amount) {
        internalPlayer.setVolume(amount);
    }

    public float getVolume() {
        return internalPlayer.getVolume();
    }

    public void setStartTimeMs(long startTimeMs) {
        // Takes effect only at the next transition into the content item, and only if no start
        // seek has yet happened for this instance.
        this.sourceStartPositionMs = startTimeMs;
    }

    public long getContentPosition() {
        return internalPlayer.getContentPosition();
    }

    public List<BFTextTrack> getTextTracks() {
        List<BFTextTrack> tracks = new ArrayList<>();

        // Iterate through the track groups.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

        // Null mapped info, meaning no tracks have been resolved yet, leaves the count at 0, so
        // the result is an empty list.
        int rendererCount = 0;
        if (mappedTrackInfo != null) {
            rendererCount = mappedTrackInfo.getRendererCount();
        }


        for(int i = 0; i < rendererCount; ++i) {
            if(mappedTrackInfo.getRendererType(i) == C.TRACK_TYPE_TEXT) {
                TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
                for(int j = 0; j < trackGroups.length; ++j) {
                    TrackGroup trackGroup = trackGroups.get(j);
                    // Only groups whose first format is WebVTT are offered; other text formats in
                    // the same renderer are left out.
                    if (trackGroup.getFormat(0).sampleMimeType != null && trackGroup.getFormat(0).sampleMimeType.equals(MimeTypes.TEXT_VTT)) {
                        tracks.add(new BFTextTrack(new TextTrack(internalPlayer, trackSelector, i, j, trackGroups.get(j).getFormat(0))));
                    }
                }
            }
        }

        return tracks;
    }

    public void addPlayStateChangeListener(PlayStateChangeListener listener)
    {
        // Inserted at the front, so listeners are notified newest first: after adding A and then
        // B, B is called before A. The other add methods below do the same.
        this.playStateChangeListeners.add(0, listener);
    }

    public void addTimeChangeListener(TimeChangeListener listener)
    {
        this.timeChangeListeners.add(0, listener);
    }

    public void addStateChangeListener(StateChangeListener listener)
    {
        this.stateChangeListeners.add(0, listener);
    }

    public void addMetadataListener(MetadataListener listener)
    {
        this.metadataListeners.add(0, listener);
    }

    public void addAnalyticsListener(com.brivaza.bfsdk.player.AnalyticsListener listener)
    {
        this.analyticsListeners.add(0, listener);
    }

    public void enableSeeking() {
        this.seekingEnabled = true;
    }

    public void disableSeeking() {
        this.seekingEnabled = false;
    }

    public void setAudioOnly(boolean audioOnly) {
        this.audioOnly = audioOnly;
    }

    public PlayerInstance(final BFPlayer host)
    {
        Context context = host.getContext();

        dataSourceFactory = new DefaultDataSourceFactory(context);
        DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory);
        trackSelector = new DefaultTrackSelector(context);
        internalPlayer = new SimpleExoPlayer.Builder(context)
            .setMediaSourceFactory(mediaSourceFactory)
            .setTrackSelector(trackSelector)
            .build();
        // Registers this object for all three kinds of ExoPlayer callback, which drive the state,
        // position and metadata updates below.
        internalPlayer.addAnalyticsListener(this);
        internalPlayer.addListener(this);
        internalPlayer.addMetadataOutput(this);

        updateProgressAction = this::updateProgress;
        // The no-argument Handler binds to the calling thread's Looper, so construction needs a
        // thread that has a Looper, and the progress loop runs on that thread.
        actionHandler = new Handler();

        // Post-increment, so the first instance gets id 0.
        this.id = playerInstanceId++;
        playerInstances.put(id, this);
    
        state = PlayerState.Idle;
        seekingEnabled = true;
        controlDispatcher = new DefaultControlDispatcher(fastForwardIncrementMs, rewindIncrementMs);
        // Playback does not loop; after the last item ExoPlayer reaches STATE_ENDED, which maps to
        // Complete.
        controlDispatcher.dispatchSetRepeatMode(internalPlayer, Player.REPEAT_MODE_OFF);
    }

    public PlayerState getState() {
        return state;
    }

    public void dispose() {
        // The progress loop is cancelled before release so that no queued tick runs against a
        // released player.
        actionHandler.removeCallbacks(updateProgressAction);
        internalPlayer.release();
        // After this, getInstance returns null for this id.
        playerInstances.remove(id);
    }

    public SimpleExoPlayer _getPlayer()
    {
        return this.internalPlayer;
    }

    public void setState(PlayerState newState) {
        // Repeated states are dropped, so listeners fire only on real changes and always receive
        // distinct old and new values.
        if (newState == this.state) {
            return;
        }

        PlayerState oldState = this.state;
        this.state = newState;
        for (int i = 0; i < this.stateChangeListeners.size(); i++) {
            // Each listener gets both values, for example Buffering then Playing.
            stateChangeListeners.get(i).onStateChange(oldState, this.state);
        }
    }

    private void updateProgress() {
        for (TimeChangeListener timeChangeListener : this.timeChangeListeners) {
            // Position in seconds, using the same conversion as getCurrentTime.
            timeChangeListener.onTimeChange((float)(internalPlayer.getCurrentPosition() / 1_000.0));
        }

        // One loop at a time, and only while playing: a seek reports the new time once.
        actionHandler.removeCallbacks(updateProgressAction);
        if (internalPlayer.isPlaying()) {
            // The 500 ms delay gives about two updates per second while playing.
            actionHandler.postDelayed(updateProgressAction, 500);
        }
    }

    // Implementation of com.google.android.exoplayer2.Player.EventListener
    @Override
    public void onPlaybackStateChanged(int playbackState)
    {
        // Read at callback time to tell READY-and-playing apart from READY-but-paused.
        boolean playWhenReady = internalPlayer.getPlayWhenReady();

        switch (playbackState) {
            case Player.STATE_IDLE:
                // An error or blocked state is kept rather than reset to idle
                if (state != PlayerState.Error && state != PlayerState.Blocked) {
                    Log.debug(TAG, "ExoPlayer state changed: IDLE");
                    setState(PlayerState.Idle);
                }
                break;
            case Player.STATE_BUFFERING:
                Log.debug(TAG, "ExoPlayer state changed: BUFFERING");

                // Buffering also replaces AdPlaying if it arrives during an ad break, and
                // endLinearAdBreak then leaves the state as it is.
                setState(PlayerState.Buffering);
                break;
            case Player.STATE_READY:
                Log.debug(TAG, "ExoPlayer state changed: READY (playWhenReady: " + playWhenReady + ")");

                // READY while paused leaves the state unchanged, for example still Buffering after
                // a seek.
                if (playWhenReady) {
                    setState(PlayerState.Playing);
                }
                break;
            case Player.STATE_ENDED:
                Log.debug(TAG, "ExoPlayer state changed: ENDED");

                setState(PlayerState.Complete);
                break;
        }
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying)
    {
        if (isPlaying) {
            // A delay of 0 starts the tick loop on the next Handler pass; updateProgress then
            // keeps reposting itself while the player is playing.
            actionHandler.postDelayed(updateProgressAction, 0);
        } else {
            actionHandler.removeCallbacks(updateProgressAction);
        }

        // Play-state listeners see every flip between playing and not playing, separately from
        // PlayerState changes.
        for (PlayStateChangeListener listener : this.playStateChangeListeners) {
            listener.onPlayStateChange(isPlaying);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.debug(TAG, "EXOPLAYER ERROR DETECTED");
        Log.debug(TAG, String.valueOf(error.getCause()));
        // The cause's text decides the outcome: an HTTP 403 in it gives Blocked and anything else
        // gives Error, and both survive a later IDLE from ExoPlayer.
        String causeDescription = String.valueOf(error.getCause());
        if(causeDescription == null)
            return;

        if(causeDescription.contains("Response code: 403")) {
            setState(PlayerState.Blocked);
        } else {
            setState(PlayerState.Error);
        }
    }

    // Implementation of com.google.android.exoplayer2.metadata.MetadataOutput
    @Override
    public void onMetadata(Metadata metadata) {
        // Only ID3 text frames are forwarded, with each frame's value sent to every metadata
        // listener, so one Metadata holding two text frames gives two calls per listener.
        for (int i = 0; i < metadata.length(); i++) {
            Metadata.Entry entry = metadata.get(i);
            if (entry instanceof TextInformationFrame) {
                TextInformationFrame textFrame = (TextInformationFrame)entry;

                for(int j = 0; j < this.metadataListeners.size(); ++j)
                {
                    this.metadataListeners.get(j).onMetadata(textFrame.value);
                }
            }
        }    
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        // Untagged items are ignored, leaving the seeking flag and media type as they were.
        if(mediaItem == null || (mediaItem.playbackProperties == null || mediaItem.playbackProperties.tag == null))
            return;

        String tag = mediaItem.playbackProperties.tag.toString();
        switch (tag) {
            case KEY_NETWORK_ID_TAG:
                // Seeking is blocked while the network-id clip plays.
                disableSeeking();
                this.mediaType = BFPlayer.MediaType.NetworkId;
                Log.debug(TAG, "KEY_NETWORK_ID_TAG DETECTED");
                break;
            case KEY_SOURCE_CONTENT_TAG:
                enableSeeking();
                this.mediaType = BFPlayer.MediaType.Content;

                // The start position is applied once per instance; a later content transition, for
                // example after a new setSource, does not seek again.
                if(sourceStartPositionMs != C.TIME_UNSET && !seekedToStartPosition) {
                    controlDispatcher.dispatchSeekTo(internalPlayer, internalPlayer.getCurrentWindowIndex(), sourceStartPositionMs);
                    seekedToStartPosition = true;
                }

                // Done here because the content's tracks are the ones to filter.
                disableVideoIfAudioOnly();
                Log.debug(TAG, "KEY_SOURCE_CONTENT_TAG DETECTED");
                break;
        }
    }

    public BFPlayer.MediaType getMediaType() {
        return this.mediaType;
    }

    private void disableVideoIfAudioOnly() {
        // Does nothing unless audio-only is set, and does nothing once video has been disabled, so
        // the change is made at most once.
        if (!audioOnly) {
            return;
        }

        if (videoHasBeenDisabled) {
            return;
        }

        // Disable video rendering
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        // If tracks are not mapped yet or play is not requested, nothing changes and
        // videoHasBeenDisabled stays false, so the next content transition tries again.
        if(internalPlayer.getPlayWhenReady() && mappedTrackInfo != null) {
            DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
            DefaultTrackSelector.ParametersBuilder parametersBuilder = parameters.buildUpon();

            // Disable every renderer that's for video; enable everything else
            for(int i = 0; i < mappedTrackInfo.getRendererCount(); ++i) {
                int trackType = mappedTrackInfo.getRendererType(i);
                boolean isVideoRenderer = (trackType == C.TRACK_TYPE_VIDEO);

                // Clearing overrides first drops any manual selection on that renderer; video
                // renderers are then disabled and all others explicitly enabled.
                parametersBuilder
                        .clearSelectionOverrides(i)
                        .setRendererDisabled(i, isVideoRenderer);
            }

            trackSelector.setParameters(parametersBuilder);
            videoHasBeenDisabled = true;
        }
    }

    /**
     * This class never sets Stalled or Unset itself; the other values come from ExoPlayer
     * callbacks, the ad break methods or callers of setState.
     */
    public enum PlayerState {
        Unset,
        Idle,
        Buffering,
        Playing,
        Stalled,
        Complete,
        AdPlaying,
        Error,
        Blocked
    }
}
