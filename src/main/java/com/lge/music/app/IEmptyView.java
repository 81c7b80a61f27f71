/*
 * Lets a view set the right margin of its empty-state view.
 */
package com.lge.music.app;

public interface IEmptyView {
    public void setEmptyViewMargin(int rightMargin);
}
