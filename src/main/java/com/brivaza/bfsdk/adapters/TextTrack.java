package com.brivaza.bfsdk.adapters;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

/**
 * One text track group of a renderer, as mapped by the track selector. rendererIndex and
 * groupIndex are positions in the selector's current MappedTrackInfo.
 */
public class TextTrack {
    private final DefaultTrackSelector trackSelector;
    private final int rendererIndex;
    private final int groupIndex;
    private final Format format;

    public TextTrack(SimpleExoPlayer player, DefaultTrackSelector trackSelector, int rendererIndex, int groupIndex, Format format) {
        this.trackSelector = trackSelector;
        this.rendererIndex = rendererIndex;
        this.groupIndex = groupIndex;
        this.format = format;
    }

    public String getLabel() {
        return format.label;
    }

    public String getLanguage() {
        return format.language;
    }

    /**
     * Overrides the renderer's selection with this group's first track. Does nothing once the
     * tracks are no longer mapped.
     */
    public void select() {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }

        TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
        trackSelector.setParameters(trackSelector.buildUponParameters()
                .setRendererDisabled(rendererIndex, false)
                .setSelectionOverride(rendererIndex, trackGroups, new DefaultTrackSelector.SelectionOverride(groupIndex, 0)));
    }
}
