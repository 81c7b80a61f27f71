/*
 * Reports the first and last visible positions of a list.
 */
package com.lge.music.ui.adapter.entryscreen;

public interface IListInfo {
    int getFirstVisibileItemPosition();

    int getLastVisibileItemPosition();
}
