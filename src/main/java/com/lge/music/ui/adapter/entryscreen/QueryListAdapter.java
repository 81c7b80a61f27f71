/*
 * A RecyclerView adapter for search results that shows artist, album and song rows in one list,
 * split into titled sections by type, with an optional footer row after the items. Rows are bound
 * from mSearchedItemList. Check state per position lives in the inherited mCheckedInfos. Entries
 * are created lazily on bind or by setItemChecked and setAllItemChecked, and each entry keeps the
 * row view it was last bound to, so later calls can update the visible checkbox. The inherited
 * mSelectableActivity, set through setSelectModeOn, decides whether checkboxes are shown and is
 * told when one changes. The getChecked methods turn checked entries into id lists, with
 * getCheckedAudioIdList expanding albums and artists into their songs.
 */
package com.lge.music.ui.adapter.entryscreen;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.music.R;
import com.lge.music.data.albumart.loader.AlbumartLoader;
import com.lge.music.data.albumart.loader.AlbumartWorker;
import com.lge.music.ui.SearchedItemInfo;
import com.lge.music.ui.adapter.common.selectableadapter.RecyclerViewSelectableAdapter;
import com.lge.music.ui.common.recyclerview.CheckListInfo;
import com.lge.music.ui.common.recyclerview.CheckListInfoForSearch;
import com.lge.music.ui.common.recyclerview.ItemTouchHelperAdapter;
import com.lge.music.ui.common.recyclerview.ListItemView;
import com.lge.music.ui.common.recyclerview.MusicFooterViewHolder;
import com.lge.music.ui.selectmode.ISelectableActivity;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicServiceHelper;
import com.lge.music.util.MusicUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements ItemTouchHelperAdapter so a swipe can remove a row through onItemDismiss, while
 * onItemMove refuses every drag.
 */
public class QueryListAdapter extends RecyclerViewSelectableAdapter<RecyclerView.ViewHolder>
        implements ItemTouchHelperAdapter {

    private static final int TYPE_ITEM = 1;
    /**
     * TYPE_FOOTER is returned only for the position just past the last item, and only when the
     * superclass reports a footer. Every other position is TYPE_ITEM.
     */
    private static final int TYPE_FOOTER = 2;


    private Context mContext;
    private AlbumartLoader mAlbumartLoader;

    /**
     * onBindViewHolder indexes this list directly with the adapter position, which relies on the
     * header count being zero. setItemList replaces the list with a new object instead of clearing
     * it.
     */
    private ArrayList<SearchedItemInfo> mSearchedItemList = new ArrayList<SearchedItemInfo>();

    /**
     * Both listeners must be set before any row is clicked, because the row handlers call them
     * without a null check.
     */
    private View.OnClickListener mOnClickListener;
    private View.OnLongClickListener mOnLongClickListener;

    /**
     * Search text used to highlight matches in the first line. Null or an empty string turns
     * highlighting off.
     */
    private String mFilterString;

    public QueryListAdapter(Context context, AlbumartLoader albumartLoader, String filterString) {
        mContext = context;
        mAlbumartLoader = albumartLoader;
        mFilterString = filterString;
        // No header rows, so adapter position 0 is the first search item.
        setHeaderViewCount(0);
    }

    /**
     * Shared by every row's checkbox. The checkbox tag must already hold the
     * CheckListInfoForSearch that onBindViewHolder or setItemChecked placed there, since the tag
     * is cast without a check.
     */
    private View.OnClickListener mCheckBoxClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            CheckBox checkBox = (CheckBox) v;
            CheckListInfoForSearch info = (CheckListInfoForSearch) checkBox.getTag();
            // The state is stored before the null check, so the info matches the checkbox even
            // when no selectable activity is attached.
            info.setChecked(checkBox.isChecked());

            if (mSelectableActivity == null) {
                ELog.d("mSelectableActivity is null");
                return;
            }

            // In select mode 4 only the stored state changes, and the title bar and commands are
            // not refreshed.
            if (mSelectableActivity.getSelectMode() == 4) {
                // Do nothing
            } else {
                info.setChecked(checkBox.isChecked());
                // Refreshes the title bar's checked state from whether every item is now checked,
                // then updates the title and commands.
                mSelectableActivity.setCheckedTitleBar(mSelectableActivity.isCheckedAll());
                mSelectableActivity.updateTitleAndCommand();
            }
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;

        if (viewType == TYPE_FOOTER) {
            holder = getFooterViewHolder(viewGroup);
        } else {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_common_with_section, viewGroup, false);
            final RecyclerView.ViewHolder vh = new QueryListItemViewHolder(itemView);

            // Row taps are passed straight to the listener given to setClickListener, with the row
            // view as the argument.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnClickListener.onClick(v);
                }
            });

            vh.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ELog.d();
                    // In selection mode a long press goes to the click listener instead of the
                    // long-click listener. Returning true in both branches consumes the event.
                    if (mSelectableActivity != null && mSelectableActivity.isSelectionMode()) {
                        vh.itemView.setHapticFeedbackEnabled(true);
                        mOnClickListener.onClick(v);
                        return true;
                    }
                    vh.itemView.setHapticFeedbackEnabled(true);
                    mOnLongClickListener.onLongClick(v);
                    return true;
                }
            });

            // Hides the long-click action from accessibility services during selection mode,
            // matching the touch path above where a long press acts as a click.
            vh.itemView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host,
                                                              AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    if (mSelectableActivity != null && mSelectableActivity.isSelectionMode()) {
                        info.setLongClickable(false);
                        info.removeAction(AccessibilityNodeInfo.ACTION_LONG_CLICK);
                    }
                }
            });

            holder = vh;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {

        if (!(vh instanceof MusicFooterViewHolder)) {
            QueryListItemViewHolder viewholder = ((QueryListItemViewHolder)vh);

            SearchedItemInfo item = mSearchedItemList.get(position);
            String itemType = item.getType();

            long itemId = item.getId();

            // Check info is created on the first bind of a position and reused afterwards, so
            // checked state survives view recycling. The row view is stored in it so later calls
            // can reach that row's checkbox.
            if (mCheckedInfos.get(position) == null) {
                viewholder.mCheckBox.setChecked(false);
                CheckListInfoForSearch checkInfo = new CheckListInfoForSearch(itemId, false, viewholder.mListItemView, itemType);
                mCheckedInfos.append(position, checkInfo);
                viewholder.mCheckBox.setTag(mCheckedInfos.get(position));
            } else {
                CheckListInfo checkInfo = mCheckedInfos.get(position);
                viewholder.mCheckBox.setChecked(checkInfo.isChecked());
                // A recycled row view is attached to the info of its new position. The info of the
                // position it showed before keeps its reference to the same view.
                checkInfo.setCheckLayout(viewholder.mListItemView);
                viewholder.mCheckBox.setTag(checkInfo);
            }

            // The real checkbox shows only in selection mode. The dummy becomes INVISIBLE there
            // rather than GONE, so it still takes up its layout space.
            if (mSelectableActivity != null && mSelectableActivity.isSelectionMode()) {
                viewholder.mCheckBox.setVisibility(View.VISIBLE);
                viewholder.mDummyCheckBox.setVisibility(View.INVISIBLE);
            } else {
                viewholder.mCheckBox.setVisibility(View.GONE);
                viewholder.mDummyCheckBox.setVisibility(View.GONE);
            }

            viewholder.mCheckBox.setOnClickListener(mCheckBoxClickListener);
            // setOnClickListener makes a view clickable, so clickability is switched off after it.
            // A tap on the checkbox area then reaches the row's own click handler.
            viewholder.mCheckBox.setClickable(false);

            // For an artist, null or "<unknown>" shows the localized unknown name with no
            // highlighting. isUnknown is then passed on to the second-line label.
            if ("artist".equals(itemType)) {
                String artistName = item.getArtist();
                boolean isUnknown = false;

                if (artistName == null || artistName.equals("<unknown>")) {
                    artistName = mContext.getString(R.string.unknown_artist_name);
                    viewholder.mLine1.setText(artistName);
                    isUnknown = true;
                } else if (mFilterString != null && !mFilterString.equals("")) {
                    // markString returns HTML marking the filter match, which Html.fromHtml
                    // renders. If anything throws, the warning is logged and the first line is
                    // left as the recycled view had it.
                    try {
                        String line1Str = "" + artistName;
                        line1Str = MusicUtils.markString(mContext, line1Str, mFilterString);
                        viewholder.mLine1.setText(Html.fromHtml(line1Str));
                    } catch(Exception e) {
                        ELog.w(e.toString());
                    }
                } else {
                    viewholder.mLine1.setText(artistName);
                }

                int numOfAlbum = item.getNumOfAlbums();
                int numOfSongs = item.getNumOfSongs();

                // The second line is built from the album and song counts, joined with ", ".
                String line2Str = MusicUtils.makeArtistsLabel(mContext, numOfAlbum, numOfSongs, isUnknown, ", ");
                viewholder.mLine2.setText(line2Str);

                final ImageView indicator = viewholder.mPlayIndicator;
                long artistId = MusicServiceHelper.getCurrentArtistId();
                // The now-playing indicator shows only when the play type is 900 and this artist
                // id equals the service's current artist id.
                if (MusicServiceHelper.getPlayType() == 900 &&  itemId == artistId) {
                    indicator.setVisibility(View.VISIBLE);
                    indicator.setImageResource(R.drawable.now_playing);
                    AnimationDrawable aniDrawable = (AnimationDrawable) indicator.getDrawable();
                    indicator.getAnimation();
                    // stop() before start() restarts the animation from its first frame even if it
                    // was already running. When playback is paused, the animation stays stopped.
                    if (MusicServiceHelper.isPlaying() == true) {
                        aniDrawable.stop();
                        aniDrawable.start();
                    } else {
                        aniDrawable.stop();
                    }
                } else {
                    // Rows that are not playing clear the indicator background and hide it, so a
                    // recycled row does not keep another row's indicator.
                    indicator.setBackground(null);
                    indicator.setVisibility(View.GONE);
                }

                // Artist art is requested through query args built from the artist id, while
                // albums and songs pass an id string directly.
                AlbumartWorker.QueryArgs queryArgs = mAlbumartLoader.makeQueryArgs(itemId, 0);
                mAlbumartLoader.loadImage(queryArgs, viewholder.mAlbumIcon);

            } else if ("album".equals(itemType)) {
                String albumName = item.getAlbum();

                // Album rows use the same unknown-name fallback as artists. Highlighting applies
                // only to a real album name.
                if (albumName == null || albumName.equals("<unknown>")) {
                    albumName = mContext.getString(R.string.unknown_album_name);
                    viewholder.mLine1.setText(albumName);
                } else if (mFilterString != null && !mFilterString.equals("")) {
                    try {
                        String line1Str = "" + albumName;
                        line1Str = MusicUtils.markString(mContext, line1Str, mFilterString);
                        viewholder.mLine1.setText(Html.fromHtml(line1Str));
                    } catch(Exception e) {
                        ELog.w(e.toString());
                    }
                } else {
                    viewholder.mLine1.setText(albumName);
                }

                String artistName = item.getArtist();

                // The artist on the album's second line is never highlighted and falls back to the
                // unknown artist name.
                if (artistName == null || artistName.equals("<unknown>")) {
                    artistName = mContext.getString(R.string.unknown_artist_name);
                }

                viewholder.mLine2.setText(artistName);

                final ImageView indicator = viewholder.mPlayIndicator;
                long albumId = MusicServiceHelper.getCurrentAlbumId();
                if (MusicServiceHelper.getPlayType() == 900 &&  itemId == albumId) {
                    indicator.setVisibility(View.VISIBLE);
                    indicator.setImageResource(R.drawable.now_playing);
                    AnimationDrawable aniDrawable = (AnimationDrawable) indicator.getDrawable();
                    indicator.getAnimation();
                    if (MusicServiceHelper.isPlaying() == true) {
                        aniDrawable.stop();
                        aniDrawable.start();
                    } else {
                        aniDrawable.stop();
                    }
                } else {
                    indicator.setBackground(null);
                    indicator.setVisibility(View.GONE);
                }

                // Album art is keyed by the album's own id as a string.
                mAlbumartLoader.loadImage(String.valueOf(itemId), viewholder.mAlbumIcon);
            } else if ("song".equals(itemType)) {
                String songTitle = item.getTitle();

                // A null song title under an active filter is concatenated onto an empty string,
                // so the text "null" is what gets marked.
                if (mFilterString != null && !mFilterString.equals("")) {
                    try {
                        String line1Str = "" + songTitle;
                        line1Str = MusicUtils.markString(mContext, line1Str, mFilterString);
                        viewholder.mLine1.setText(Html.fromHtml(line1Str));
                    } catch(Exception e) {
                        ELog.w(e.toString());
                    }
                } else {
                    viewholder.mLine1.setText(songTitle);
                }

                String artistName = item.getArtist();
                if (artistName == null || artistName.equals("<unknown>")) {
                    artistName = mContext.getString(R.string.unknown_artist_name);
                }

                String albumName = item.getAlbum();
                if (albumName == null || albumName.equals("<unknown>")) {
                    albumName = mContext.getString(R.string.unknown_album_name);
                }

                // Builds "Artist - Album", for example "Unknown artist - Best Of" when the artist
                // is null or "<unknown>".
                String line2Str = artistName + " - " + albumName;

                viewholder.mLine2.setText(line2Str);

                final ImageView indicator = viewholder.mPlayIndicator;
                // Song rows compare against the service's current audio id, under the same
                // play-type check as the other types.
                long audioId = MusicServiceHelper.getCurrentAudioId();
                if (MusicServiceHelper.getPlayType() == 900 &&  itemId == audioId) {
                    indicator.setVisibility(View.VISIBLE);
                    indicator.setImageResource(R.drawable.now_playing);
                    AnimationDrawable aniDrawable = (AnimationDrawable) indicator.getDrawable();
                    indicator.getAnimation();
                    if (MusicServiceHelper.isPlaying() == true) {
                        aniDrawable.stop();
                        aniDrawable.start();
                    } else {
                        aniDrawable.stop();
                    }
                } else {
                    indicator.setBackground(null);
                    indicator.setVisibility(View.GONE);
                }

                // Song art uses the song's album id, not the song id.
                long albumId = item.getAlbumId();
                mAlbumartLoader.loadImage(String.valueOf(albumId), viewholder.mAlbumIcon);
            }

            // Rows are expected to be grouped by type. A type change between neighbours marks a
            // section edge: for example, types [artist, artist, album, song, song] give 0
            // title+top, 1 bottom, 2 title+top_bottom, 3 title+top, 4 bottom.
            String currentItemType = item.getType();
            viewholder.mSectionTitle.setVisibility(View.GONE);

            String prevType = null;
            String nextType = null;

            // The first row has no previous type, so it always starts a section and shows a title.
            if (position > 0) {
                SearchedItemInfo prevItem = mSearchedItemList.get(position - 1);
                prevType = prevItem.getType();
            }

            // getAllCount excludes the footer, so the last item gets a null nextType and never
            // reads past the list.
            if (position != getAllCount() - 1) {
                SearchedItemInfo nextItem = mSearchedItemList.get(position + 1);
                nextType = nextItem.getType();
            }

            // Foreground shape depends on the row's place in its section: single, first, last or middle
            if (!currentItemType.equals(prevType)) {

                // Any type other than artist or album gets the tracks title.
                if ("artist".equals(currentItemType)) {
                    viewholder.mSectionTitle.setText(mContext.getString(R.string.artists_title));
                } else if ("album".equals(currentItemType)) {
                    viewholder.mSectionTitle.setText(mContext.getString(R.string.albums_title));
                } else {
                    viewholder.mSectionTitle.setText(mContext.getString(R.string.tracks_title));
                }
                viewholder.mSectionTitle.setVisibility(View.VISIBLE);

                // A section with a single row gets the top-and-bottom ripple and no divider. A
                // section's first row gets the top ripple and a divider below it.
                if (!currentItemType.equals(nextType)) {
                    viewholder.mItemLayout.setForeground(mContext.getDrawable(R.drawable.list_ripple_lightblue_top_bottom));
                    viewholder.mDivider.setVisibility(View.GONE);
                } else {
                    viewholder.mItemLayout.setForeground(mContext.getDrawable(R.drawable.list_ripple_lightblue_top));
                    viewholder.mDivider.setVisibility(View.VISIBLE);
                }

            } else if (!currentItemType.equals(nextType) && nextType != null) {
                // The last row before a different type closes its section, so it gets the bottom
                // ripple and no divider.
                viewholder.mItemLayout.setForeground(mContext.getDrawable(R.drawable.list_ripple_lightblue_bottom));
                viewholder.mDivider.setVisibility(View.GONE);
            } else if (nextType == null) {
                // The final item of the whole list also closes its section.
                viewholder.mItemLayout.setForeground(mContext.getDrawable(R.drawable.list_ripple_lightblue_bottom));
                viewholder.mDivider.setVisibility(View.GONE);
            } else {
                // A row in the middle of a section gets the middle ripple and keeps its divider.
                viewholder.mItemLayout.setForeground(mContext.getDrawable(R.drawable.list_ripple_lightblue_middle));
                viewholder.mDivider.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer position equals the list size, one past the last item.
        if (hasFooter() && (position == mSearchedItemList.size())) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {

        int itemCount = mSearchedItemList.size();
        if (hasFooter()) {
            // A footer is counted only when there is at least one item. An empty result therefore
            // reports 0 rows rather than a lone footer.
            if (itemCount > 0)
                itemCount++;
        }

        return itemCount;
    }

    public void setItemList(List<SearchedItemInfo> list) {
        // Check state is keyed by position, so it is cleared together with the list. Observers are
        // not notified here, so the caller must refresh the view.
        mSearchedItemList = new ArrayList<SearchedItemInfo>();
        mCheckedInfos.clear();

        // A null list leaves the adapter empty rather than failing.
        if (list == null) {
            ELog.d("newItemList is null");
            return;
        }
        mSearchedItemList.addAll(list);
    }

    /**
     * Returns the live list, so changes a caller makes to it change what the adapter binds.
     */
    public ArrayList<SearchedItemInfo> getItemList() {
        return mSearchedItemList;
    }

    /**
     * Marks every item, creating check info with no row view for positions not yet bound. For rows
     * that have a view, it also updates the visible checkbox. It does nothing when no selectable
     * activity is attached.
     */
    @Override
    public void setAllItemChecked(boolean checked) {
        ELog.d();
        if (mSelectableActivity == null) {
            ELog.d("mSelectableActivity is null");
            return;
        }

        for (int i = 0; i < mSearchedItemList.size(); i++) {
            long audioId = mSearchedItemList.get(i).getId();
            String itemType = mSearchedItemList.get(i).getType();
            if (mCheckedInfos.get(i) == null) {
                mCheckedInfos.append(i, new CheckListInfoForSearch(audioId, checked, itemType));
            } else {
                CheckListInfo checkInfo = mCheckedInfos.get(i);
                checkInfo.setChecked(checked);

                if (checkInfo.getCheckLayout() != null) {
                    View layout = checkInfo.getCheckLayout();
                    CheckBox chk = (CheckBox) layout.findViewById(R.id.check);
                    if (chk != null) {
                        chk.setChecked(checked);
                    }
                }
            }
        }
    }

    /**
     * Unlike setAllItemChecked, this runs without a selectable activity. position must lie within
     * the list, or the get call throws. The row's checkbox is re-tagged so its click listener
     * reads this info.
     */
    public void setItemChecked(int position, boolean checked) {
        long audioId = mSearchedItemList.get(position).getId();
        String itemType = mSearchedItemList.get(position).getType();

        CheckBox chk = null;
        if (mCheckedInfos.get(position) == null) {
            mCheckedInfos.append(position, new CheckListInfoForSearch(audioId, checked, itemType));
        } else {
            CheckListInfo checkInfo = mCheckedInfos.get(position);
            checkInfo.setChecked(checked);

            if (checkInfo.getCheckLayout() != null) {
                View layout = checkInfo.getCheckLayout();
                chk = (CheckBox) layout.findViewById(R.id.check);
                if (chk != null) {
                    chk.setChecked(checked);
                    chk.setTag(checkInfo);
                }
            }
        }

        // The same listener-then-unclickable order as in onBindViewHolder, so taps still reach the
        // row.
        if (chk != null) {
            chk.setOnClickListener(mCheckBoxClickListener);
            chk.setClickable(false);
        }
    }

    /**
     * Counts only the search items and leaves out the footer.
     */
    @Override
    public int getAllCount() {
        return mSearchedItemList.size();
    }

    /**
     * Returns checked song ids first, in mCheckedInfos index order, then songs of checked albums,
     * then songs of checked artists. For example, song 5, an album with songs 7 and 8, and an
     * artist with song 9 give [5, 7, 8, 9]. Duplicates are not removed. Any exception, including
     * an entry that is not a CheckListInfoForSearch, gives null.
     */
    @Override
    public long[] getCheckedAudioIdList() {

        if (mCheckedInfos == null) {
            ELog.d("checked infos null");
            return null;
        }

        List<Long> songIds = new ArrayList<Long>();
        List<Long> albumIds = new ArrayList<Long>();
        List<Long> artistIds = new ArrayList<Long>();

        try {
            for (int i = 0; i < mCheckedInfos.size(); i++) {
                CheckListInfoForSearch info = (CheckListInfoForSearch) mCheckedInfos.valueAt(i);
                if (info.isChecked()) {
                    // Ids are sorted by the type stored in each info. Any type other than album or
                    // artist counts as a song.
                    if ("album".equals(info.getType())) {
                        // Album case
                        albumIds.add(info.getId());

                    } else if ("artist".equals(info.getType())) {
                        // Artist case
                        artistIds.add(info.getId());

                    } else {
                        songIds.add(info.getId());
                    }
                }
            }
            long[] checkedSongIdList = new long[songIds.size()];
            for (int j = 0; j < checkedSongIdList.length; j++) {
                checkedSongIdList[j] = songIds.get(j);
            }
            // Albums and artists are expanded into song ids by MusicUtils, in its custom order.
            long[] albumSongIdList = MusicUtils.getSongListForAlbumsByCustomOrder(mContext, albumIds);
            long[] artistSongIdList = MusicUtils.getSongListForArtistsByCustomOrder(mContext, artistIds);

            int songCount = checkedSongIdList.length;
            int albumSongCount = albumSongIdList.length;
            int artistSongCount = artistSongIdList.length;

            // copyOf pads the song ids with zeros up to the total length. The two arraycopy calls
            // then fill the album range and the artist range.
            long[] totalSongIdList = Arrays.copyOf(checkedSongIdList, songCount + albumSongCount + artistSongCount);
            System.arraycopy(albumSongIdList, 0, totalSongIdList, songCount, albumSongCount);
            System.arraycopy(artistSongIdList, 0, totalSongIdList, songCount + albumSongCount, artistSongCount);

            return totalSongIdList;
        } catch (Exception e) {
            ELog.e(e.toString());
            return null;
        }
    }

    /**
     * Returns only the checked entries whose type is song, in index order. It returns null if the
     * walk throws.
     */
    public List<Long> getCheckedAudioIdListForSong() {

        if (mCheckedInfos == null) {
            ELog.d("checked infos null");
            return null;
        }

        List<Long> songIds = new ArrayList<Long>();

        try {
            for (int i = 0; i < mCheckedInfos.size(); i++) {
                CheckListInfoForSearch info = (CheckListInfoForSearch) mCheckedInfos.valueAt(i);
                if (info.isChecked()) {
                    if ("song".equals(info.getType())) {
                        songIds.add(info.getId());
                    }
                }
            }
            return songIds;
        } catch (Exception e) {
            ELog.e(e.toString());
            return null;
        }
    }

    /**
     * Returns the ids of checked entries whose type is album, with the same null result on
     * failure.
     */
    public List<Long> getCheckedAlbumIdList() {


        if (mCheckedInfos == null) {
            ELog.d("checked infos null");
            return null;
        }

        List<Long> albumIds = new ArrayList<Long>();

        try {
            for (int i = 0; i < mCheckedInfos.size(); i++) {
                CheckListInfoForSearch info = (CheckListInfoForSearch) mCheckedInfos.valueAt(i);
                if (info.isChecked()) {
                    if ("album".equals(info.getType())) {
                        // Album case
                        albumIds.add(info.getId());
                    }
                }
            }
            return albumIds;
        } catch (Exception e) {
            ELog.e(e.toString());
            return null;
        }

    }

    /**
     * Returns the ids of checked entries whose type is artist, with the same null result on
     * failure.
     */
    public List<Long> getCheckedArtistIdList() {


        if (mCheckedInfos == null) {
            ELog.d("checked infos null");
            return null;
        }
        List<Long> artistIds = new ArrayList<Long>();

        try {
            for (int i = 0; i < mCheckedInfos.size(); i++) {
                CheckListInfoForSearch info = (CheckListInfoForSearch) mCheckedInfos.valueAt(i);
                if (info.isChecked()) {
                    if ("artist".equals(info.getType())) {
                        // Artist case
                        artistIds.add(info.getId());
                    }
                }
            }

            return artistIds;
        } catch (Exception e) {
            ELog.e(e.toString());
            return null;
        }
    }

    /**
     * Stores the activity and shows the checkboxes of rows already recorded in check info. Rows
     * without info get their visibility on the next bind. The recorded view must be a
     * ListItemView, since it is cast without a check.
     */
    @Override
    public void setSelectModeOn(ISelectableActivity selectableActivity) {
        ELog.d();
        mSelectableActivity = selectableActivity;
        for (int i = 0; i < mCheckedInfos.size(); i++) {

            CheckListInfo checkInfo = mCheckedInfos.valueAt(i);
            if (checkInfo.getCheckLayout() != null) {
                ListItemView itemView = (ListItemView) checkInfo.getCheckLayout();
                if (itemView.getDummyCheckbox() != null) {
                    itemView.getDummyCheckbox().setVisibility(View.INVISIBLE);
                }

                if (itemView.getCheckbox() != null) {
                    itemView.getCheckbox().setVisibility(View.VISIBLE);
                }

            }
        }
        // Resets the inherited counter each time selection mode starts.
        mCanNotBeSharedFileCount = 0;
    }

    /**
     * Unchecks every entry and hides both checkboxes on recorded rows. mSelectableActivity is
     * kept, so later binds still ask it whether selection mode is on.
     */
    @Override
    public void setSelectModeOff() {
        ELog.d();
        for (int i = 0; i < mCheckedInfos.size(); i++) {

            CheckListInfo checkInfo = mCheckedInfos.valueAt(i);
            checkInfo.setChecked(false);
            if (checkInfo.getCheckLayout() != null) {
                View layout = checkInfo.getCheckLayout();
                CheckBox chk = (CheckBox) layout.findViewById(R.id.check);
                if (chk != null) {
                    chk.setChecked(false);
                }

                ListItemView itemView = (ListItemView) layout;
                if (itemView.getDummyCheckbox() != null) {
                    itemView.getDummyCheckbox().setVisibility(View.GONE);
                }

                if (itemView.getCheckbox() != null) {
                    itemView.getCheckbox().setVisibility(View.GONE);
                }
            }

        }
    }

    public void setClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void setLongClickListener(View.OnLongClickListener listener) {
        mOnLongClickListener = listener;
    }


    /**
     * Affects only rows bound after the call. Rows already on screen keep their old highlighting
     * until they are rebound.
     */
    public void setFilterString(String filterString) {
        mFilterString = filterString;
    }

    /**
     * With a footer, removing the last item drops getItemCount from 2 to 0, so two rows are
     * reported removed starting at position.
     */
    @Override
    public void onItemDismiss(int position) {
        ELog.d();
        mSearchedItemList.remove(position);
        if (mSearchedItemList.size() == 0 && hasFooter() == true) {
            notifyItemRangeRemoved(position, 2);
        } else {
            notifyItemRemoved(position);
        }
    }

    /**
     * Moving rows is never allowed.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition, RecyclerView.ViewHolder srcHolder,
                              RecyclerView.ViewHolder targetHolder) {
        return false;
    }

    /**
     * Finds each view once per inflated row. It is an inner class because it reads mContext.
     */
    private class QueryListItemViewHolder extends RecyclerView.ViewHolder {
        TextView mLine1;
        TextView mLine2;
        TextView mSectionTitle;
        ViewGroup mItemLayout;
        ImageView mAlbumIcon;
        ImageView mPlayIndicator;
        View mChecklayout;
        ImageView mDivider;
        CheckBox mCheckBox;
        CheckBox mDummyCheckBox;
        View mListItemView;

        public QueryListItemViewHolder(View view) {
            super(view);
            mSectionTitle = view.findViewById(R.id.section_title);
            mSectionTitle.setVisibility(View.GONE);

            mAlbumIcon = view.findViewById(R.id.album_icon);
            // A rounded-shape background plus clipping to the outline gives the album art rounded
            // corners.
            GradientDrawable drawable = (GradientDrawable)mContext.getDrawable(R.drawable.thumbnail_albumart_rounding);
            mAlbumIcon.setBackground(drawable);
            mAlbumIcon.setClipToOutline(true);

            mLine1 = view.findViewById(R.id.line1);
            mLine2 = view.findViewById(R.id.line2);
            mChecklayout = view.findViewById(R.id.checklayout);
            mCheckBox = view.findViewById(R.id.check);
            mDummyCheckBox = view.findViewById(R.id.checkbox_dummy);
            mPlayIndicator = view.findViewById(R.id.play_indicator);
            mItemLayout = view.findViewById(R.id.item);
            mDivider = view.findViewById(R.id.list_divider);
            mListItemView = view.findViewById(R.id.list_item_layout);
        }
    }

}
