/*
 * Single-method callback that asks an implementer to update its fab icon.
 */
package com.lge.music.app;

public interface OnFabIconListener {
    void updateFabIcon();
}
