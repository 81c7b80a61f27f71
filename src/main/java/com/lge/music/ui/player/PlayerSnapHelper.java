package com.lge.music.ui.player;

import androidx.recyclerview.widget.PagerSnapHelper;

/**
 * Settles the album art cover flow on the item nearest the centre, moving at most one item per
 * fling, so each swipe changes the track by one.
 */
public class PlayerSnapHelper extends PagerSnapHelper {
}
