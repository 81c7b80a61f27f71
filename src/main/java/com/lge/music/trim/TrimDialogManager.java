/*
 * Lets the user choose a range of a song on a TrimSeekBar and make that range a ringtone.
 * showTrimDialog prepares a MediaPlayer for the song and then builds the dialog, whose seek bar
 * ranges over the player's duration in ms; seek bar callbacks update the time labels and seek the
 * player, and mPreviewUpdater polls the player on the main thread to move the play marker and stop
 * at the range end. OK goes through onTrimConfirmed, which uses the song uri as it is or runs
 * TrimAsyncTask off the UI thread, and both routes end in onRingtoneReady. mPlayer, mTrimSeekBar
 * and the views are shared by every step and exist only after showTrimDialog, while dismissing the
 * dialog releases the player and audio focus.
 */
package com.lge.music.trim;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.music.R;
import com.lge.music.util.ELog;
import com.lge.music.util.MusicUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * The "set as ringtone" trim dialog: the user picks a range of the song on a TrimSeekBar, with a
 * preview player. On OK the range is cut out into a new audio file under Ringtones (MP3 frames
 * copied as they are, other formats remuxed into MPEG-4), which getTrimUri() and
 * getSelectedAudioId() then name. The phone ringtone is set at once; for a caller ringtone a
 * contact is picked with request 802, whose result the host turns into a ringtone copy of
 * getSelectedAudioId() (RingtoneCopyAsyncTask) given to the contact.
 */
public class TrimDialogManager implements TrimSeekBar.OnTrimSeekBarChangeListener {

    /**
     * Request code given to MusicUtils.setCallerRingTone for the contact pick.
     */
    private static final int REQUEST_PICK_CONTACT = 802;
    /**
     * Request code of the WRITE_CONTACTS permission request, which the activity gets back in its
     * permission result.
     */
    private static final int REQUEST_WRITE_CONTACTS = 76825;
    /**
     * Poll period of the preview in ms, so the play marker moves ten times a second and playback
     * can run up to about this far past the range end before it is rewound.
     */
    private static final int PREVIEW_UPDATE_INTERVAL = 100;
    /**
     * Sample buffer size in bytes (262144), used only when the audio track's format has no
     * KEY_MAX_INPUT_SIZE.
     */
    private static final int DEFAULT_MAX_SAMPLE_SIZE = 256 * 1024;

    private final Activity mActivity;
    private final TrimInfo mTrimInfo;
    /**
     * Picks the dialog title and, after OK, whether the phone ringtone is set or a contact is
     * picked.
     */
    private final boolean mIsCallerRingtone;

    /**
     * Bound to the main looper, so mPreviewUpdater runs on the UI thread where it may touch the
     * seek bar.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private AlertDialog mDialog;
    private TrimSeekBar mTrimSeekBar;
    private TextView mStartTimeView;
    private TextView mEndTimeView;
    private ImageButton mPlayButton;

    /**
     * Non-null from a successful prepare in showTrimDialog until releasePlayer.
     */
    private MediaPlayer mPlayer;
    /**
     * One request object is shared by start, pause and release, so the focus that startPreview
     * asks for is the same one that is abandoned later.
     */
    private AudioFocusRequest mAudioFocusRequest;
    /**
     * Song length in ms; it is the seek bar's upper bound and the whole-song test in
     * onTrimConfirmed.
     */
    private int mDuration;

    private long mSelectedAudioId;
    private Uri mTrimUri;

    /**
     * Reposts itself every PREVIEW_UPDATE_INTERVAL while the player is playing. For example, with
     * the end at 30000 and the position at 30050, it rewinds to the start and does not repost.
     */
    private final Runnable mPreviewUpdater = new Runnable() {
        @Override
        public void run() {
            // Returning without a repost ends the loop; startPreview posts it again.
            if (mPlayer == null || !mPlayer.isPlaying()) {
                return;
            }
            int position = mPlayer.getCurrentPosition();
            // Uses >= so that a position exactly on the end also stops the preview.
            if (position >= mTrimSeekBar.getSelectedEndValue()) {
                rewindPreview();
                return;
            }
            mTrimSeekBar.setPlayValue(position);
            mHandler.postDelayed(this, PREVIEW_UPDATE_INTERVAL);
        }
    };

    public TrimDialogManager(Activity activity, TrimInfo trimInfo, boolean isCallerRingtone) {
        mActivity = activity;
        mTrimInfo = trimInfo;
        mIsCallerRingtone = isCallerRingtone;
        // Until OK the selected id is the song's own id.
        mSelectedAudioId = trimInfo.getAudioId();
    }

    /**
     * The ringtone the user made: the new file's uri (the song's own uri when the whole song was
     * kept), or null before OK.
     */
    public Uri getTrimUri() {
        return mTrimUri;
    }

    /**
     * The audio id of getTrimUri(); the song's id until OK.
     */
    public long getSelectedAudioId() {
        return mSelectedAudioId;
    }

    /**
     * The suffix the host appends to the uri of its ringtone copy of getSelectedAudioId(). That
     * file already holds only the chosen range, so nothing needs to be appended.
     */
    public String getTrimmedTimeInfo() {
        return "";
    }

    /**
     * The player is prepared synchronously before the dialog is built, because createTrimView
     * needs mDuration for the seek bar range. If preparation fails, only a toast is shown.
     */
    public void showTrimDialog() {
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setAudioAttributes(attributes);
            mPlayer.setDataSource(mActivity, getSongUri());
            mPlayer.prepare();
        } catch (IOException | RuntimeException e) {
            ELog.e(e.toString());
            releasePlayer();
            MusicUtils.showToast(mActivity, mActivity.getString(R.string.sp_cannot_be_set_as_ringtone_NORMAL));
            return;
        }
        // Covers a range that ends at the song's end, where playback may finish before the updater
        // sees the end value.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                rewindPreview();
            }
        });
        // A transient request. In the listener, negative focus changes are the loss kinds, so the
        // preview pauses; gains are ignored, and the preview does not resume by itself.
        mAudioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                .setAudioAttributes(attributes)
                .setOnAudioFocusChangeListener(new AudioManager.OnAudioFocusChangeListener() {
                    @Override
                    public void onAudioFocusChange(int focusChange) {
                        if (focusChange < 0) {
                            pauseTrimPlayer();
                        }
                    }
                })
                .build();
        mDuration = mPlayer.getDuration();

        mDialog = new AlertDialog.Builder(mActivity)
                .setTitle(mIsCallerRingtone ? R.string.sp_caller_ringtones_NORMAL : R.string.sp_set_as_ringtone_NORMAL)
                .setView(createTrimView())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The range is read from the seek bar at click time, in ms.
                        onTrimConfirmed(mTrimSeekBar.getSelectedStartValue(), mTrimSeekBar.getSelectedEndValue());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        // Any dismissal (OK, cancel, back or dismissDialog) releases the player and focus. On OK
        // the trim task works from the song uri, not from the player.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                releasePlayer();
            }
        });
        mDialog.show();
    }

    /**
     * Title and artist, the trim bar, then the start time, the preview button and the end time.
     */
    private View createTrimView() {
        // 16 dp converted to pixels; at a density of 2.0 this gives 32 px.
        int padding = (int) (16 * mActivity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, 0);

        TextView titleView = new TextView(mActivity);
        titleView.setTextAppearance(android.R.style.TextAppearance_Material_Subhead);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setText(mTrimInfo.getTitle());
        root.addView(titleView);

        TextView artistView = new TextView(mActivity);
        artistView.setSingleLine(true);
        artistView.setEllipsize(TextUtils.TruncateAt.END);
        artistView.setText(mTrimInfo.getArtist());
        root.addView(artistView);

        mTrimSeekBar = new TrimSeekBar(mActivity);
        mTrimSeekBar.setRange(0, mDuration);
        mTrimSeekBar.setPreviewShow(true);
        mTrimSeekBar.setOnTrimSeekBarChangeListener(this);
        // TrimSeekBar takes its height from the measure spec, so it gets the handles' height
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Decodes only the bounds, so no bitmap is allocated; outHeight is then the handle's
        // height in pixels after resource density scaling.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.music_trim_handler_left, bounds);
        root.addView(mTrimSeekBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, bounds.outHeight));

        LinearLayout timeRow = new LinearLayout(mActivity);
        timeRow.setOrientation(LinearLayout.HORIZONTAL);
        timeRow.setGravity(Gravity.CENTER_VERTICAL);
        mStartTimeView = new TextView(mActivity);
        // Zero width with weight 1 on both labels shares the space left by the button equally
        // between them, which keeps the button centred.
        timeRow.addView(mStartTimeView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        mPlayButton = new ImageButton(mActivity);
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer != null && mPlayer.isPlaying()) {
                    pauseTrimPlayer();
                } else {
                    startPreview();
                }
            }
        });
        timeRow.addView(mPlayButton);
        mEndTimeView = new TextView(mActivity);
        mEndTimeView.setGravity(Gravity.END);
        timeRow.addView(mEndTimeView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(timeRow);

        updatePlayButton(false);
        // The labels start at 0 and the full duration.
        updateTimeViews(0, mDuration);
        return root;
    }

    @Override
    public void onTrimSeekBarStartChanged(TrimSeekBar trimSeekBar, int startValue, int endValue, int playValue, int motionEventAction) {
        updateTimeViews(startValue, endValue);
        if (motionEventAction == MotionEvent.ACTION_UP && mPlayer != null) {
            // the preview goes on from the new start
            mPlayer.seekTo(startValue);
            // Moves the marker at once, since the updater only runs while playing.
            trimSeekBar.setPlayValue(startValue);
        }
    }

    @Override
    public void onTrimSeekBarEndChanged(TrimSeekBar trimSeekBar, int startValue, int endValue, int playValue, int motionEventAction) {
        updateTimeViews(startValue, endValue);
        // If playback is already at or past the new end, the preview rewinds now. For example, at
        // 40000 with the end dragged to 35000, it goes back to the start; otherwise the updater
        // stops it at the end later.
        if (motionEventAction == MotionEvent.ACTION_UP && mPlayer != null
                && mPlayer.getCurrentPosition() >= endValue) {
            rewindPreview();
        }
    }

    @Override
    public void onTrimSeekBarPlayChanged(TrimSeekBar trimSeekBar, int playValue, int motionEventAction) {
        // Seeks only when the play marker is released.
        if (motionEventAction == MotionEvent.ACTION_UP && mPlayer != null) {
            mPlayer.seekTo(playValue);
        }
    }

    private void startPreview() {
        if (mPlayer == null) {
            return;
        }
        AudioManager audioManager = mActivity.getSystemService(AudioManager.class);
        // Without granted focus nothing plays and the button keeps its play icon.
        if (audioManager.requestAudioFocus(mAudioFocusRequest) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return;
        }
        int position = mPlayer.getCurrentPosition();
        // Playback restarts at the range start when the position is outside [start, end). For
        // example, with start 10000, end 20000 and position 20000, the player seeks to 10000.
        if (position < mTrimSeekBar.getSelectedStartValue() || position >= mTrimSeekBar.getSelectedEndValue()) {
            mPlayer.seekTo(mTrimSeekBar.getSelectedStartValue());
        }
        mPlayer.start();
        // Turned off while playing and back on in pauseTrimPlayer.
        mTrimSeekBar.setPreviewShow(false);
        updatePlayButton(true);
        // Runs the first update at once; it then reposts itself.
        mHandler.post(mPreviewUpdater);
    }

    /**
     * Pauses the preview, e.g. when the host leaves the screen.
     */
    public void pauseTrimPlayer() {
        // Removed before the null check, so the poll loop stops even without a player.
        mHandler.removeCallbacks(mPreviewUpdater);
        if (mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        // Focus is given up on every pause, so the next startPreview asks for it again.
        mActivity.getSystemService(AudioManager.class).abandonAudioFocusRequest(mAudioFocusRequest);
        mTrimSeekBar.setPreviewShow(true);
        updatePlayButton(false);
    }

    /**
     * Stops the preview at the end of the range and puts it back to the start.
     */
    private void rewindPreview() {
        // Called by the updater, on completion and when the end handle passes the position; the
        // pause also stops the poll loop.
        pauseTrimPlayer();
        int start = mTrimSeekBar.getSelectedStartValue();
        mPlayer.seekTo(start);
        mTrimSeekBar.setPlayValue(start);
    }

    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            // Dismissing runs the dismiss listener, which releases the player.
            mDialog.dismiss();
        }
    }

    /**
     * The null check makes repeated calls harmless. The focus check covers the prepare failure
     * path, which returns before the focus request is built.
     */
    private void releasePlayer() {
        if (mPlayer == null) {
            return;
        }
        mHandler.removeCallbacks(mPreviewUpdater);
        if (mAudioFocusRequest != null) {
            mActivity.getSystemService(AudioManager.class).abandonAudioFocusRequest(mAudioFocusRequest);
        }
        mPlayer.release();
        mPlayer = null;
    }

    private void updatePlayButton(boolean playing) {
        // The icon shows the action a tap will do: pause while playing, play otherwise.
        mPlayButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        mPlayButton.setContentDescription(mActivity.getString(playing ? R.string.pause : R.string.play));
    }

    private void updateTimeViews(int startValue, int endValue) {
        // Integer division truncates ms to whole seconds; 65999 ms shows as 65 s.
        mStartTimeView.setText(MusicUtils.makeTimeString(mActivity, startValue / 1000));
        mEndTimeView.setText(MusicUtils.makeTimeString(mActivity, endValue / 1000));
    }

    private Uri getSongUri() {
        // The song's MediaStore uri; the player and the extractor both read from it.
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mTrimInfo.getAudioId());
    }

    private void onTrimConfirmed(int startMs, int endMs) {
        ELog.d("start = " + startMs + ", end = " + endMs + ", duration = " + mDuration);
        // Keeping the whole song, such as start 0 and end equal to mDuration, makes no new file,
        // so the selected id stays the song's id.
        if (startMs <= 0 && endMs >= mDuration) {
            // the whole song is kept, so the song itself becomes the ringtone
            onRingtoneReady(getSongUri());
            return;
        }
        // Runs in the background; the result comes back through onPostExecute on the UI thread.
        new TrimAsyncTask(startMs, endMs).execute();
    }

    private void onRingtoneReady(Uri ringtoneUri) {
        // Null comes from a failed trim.
        if (ringtoneUri == null) {
            MusicUtils.showToast(mActivity, mActivity.getString(R.string.sp_cannot_be_set_as_ringtone_NORMAL));
            return;
        }
        mTrimUri = ringtoneUri;
        // Both the song uri and the inserted uri end in the row id, which parseId reads.
        mSelectedAudioId = ContentUris.parseId(ringtoneUri);

        // For the phone ringtone the SIM dialog gets the new id and uri; for a caller ringtone the
        // permission is checked first.
        if (!mIsCallerRingtone) {
            MusicUtils.ringtoneSimDialog(mActivity, mSelectedAudioId, false, mTrimUri);
        } else if (mActivity.checkSelfPermission(Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // the host picks the contact with 802 once the permission is granted
            mActivity.requestPermissions(new String[] {Manifest.permission.WRITE_CONTACTS}, REQUEST_WRITE_CONTACTS);
        } else {
            MusicUtils.setCallerRingTone(mActivity, REQUEST_PICK_CONTACT);
        }
    }

    /**
     * Cuts [start, end] ms of the song into a new audio file under Ringtones and returns its uri,
     * or null when the song cannot be cut.
     */
    private class TrimAsyncTask extends AsyncTask<Void, Void, Uri> {

        /**
         * Microseconds, the unit of MediaExtractor sample times.
         */
        private final long mStartUs;
        private final long mEndUs;

        TrimAsyncTask(int startMs, int endMs) {
            // Multiplying by 1000L keeps the product in long. With int, 3,000,000 ms would give
            // 3,000,000,000, which overflows.
            mStartUs = startMs * 1000L;
            mEndUs = endMs * 1000L;
        }

        @Override
        protected Uri doInBackground(Void... params) {
            ContentResolver resolver = mActivity.getContentResolver();
            MediaExtractor extractor = new MediaExtractor();
            Uri trimUri = null;
            try {
                extractor.setDataSource(mActivity, getSongUri(), null);
                MediaFormat format = null;
                // Takes the first track whose mime starts with "audio/"; the loop stops once the
                // format is set.
                for (int i = 0; i < extractor.getTrackCount() && format == null; i++) {
                    String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                    if (mime != null && mime.startsWith("audio/")) {
                        format = extractor.getTrackFormat(i);
                        extractor.selectTrack(i);
                    }
                }
                if (format == null) {
                    // Thrown before any MediaStore row exists, so the catch has nothing to delete.
                    throw new IOException("no audio track");
                }
                // MP3 is copied frame by frame; any other audio format is remuxed.
                boolean isMp3 = MediaFormat.MIMETYPE_AUDIO_MPEG.equals(format.getString(MediaFormat.KEY_MIME));

                ContentValues values = new ContentValues();
                // The extension and the mime type match the output chosen by isMp3.
                values.put(MediaStore.Audio.Media.DISPLAY_NAME, mTrimInfo.getTitle() + (isMp3 ? ".mp3" : ".m4a"));
                values.put(MediaStore.Audio.Media.MIME_TYPE, isMp3 ? "audio/mpeg" : "audio/mp4");
                values.put(MediaStore.Audio.Media.TITLE, mTrimInfo.getTitle());
                values.put(MediaStore.Audio.Media.ARTIST, mTrimInfo.getArtist());
                values.put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES);
                values.put(MediaStore.Audio.Media.IS_RINGTONE, 1);
                // The row stays pending while it is written and is published at the update below.
                values.put(MediaStore.Audio.Media.IS_PENDING, 1);
                trimUri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                if (trimUri == null) {
                    throw new IOException("cannot create the ringtone file");
                }

                // A direct buffer sized to the track's largest sample when the format gives one.
                ByteBuffer buffer = ByteBuffer.allocateDirect(format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                        ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : DEFAULT_MAX_SAMPLE_SIZE);
                // Seeks to the sync sample at or before the start; samples before the start are
                // then skipped by time, so the output begins at the first sample at or after the
                // start.
                extractor.seekTo(mStartUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                // Opened read-write for the writer; try-with-resources closes the descriptor
                // before the pending flag is cleared.
                try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(trimUri, "rw")) {
                    if (isMp3) {
                        // MP3 frames stand alone, so the range is the frames laid end to end
                        try (FileChannel out = new FileOutputStream(pfd.getFileDescriptor()).getChannel()) {
                            while (readSample(extractor, buffer) >= 0) {
                                if (extractor.getSampleTime() >= mStartUs) {
                                    // Writes the bytes between the position and limit that
                                    // readSample set.
                                    out.write(buffer);
                                }
                                extractor.advance();
                            }
                        }
                    } else {
                        // The extractor's track format is given unchanged to the MPEG-4 muxer.
                        MediaMuxer muxer = new MediaMuxer(pfd.getFileDescriptor(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                        try {
                            int track = muxer.addTrack(format);
                            muxer.start();
                            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                            // Advances after every sample, kept or skipped, until readSample
                            // returns -1.
                            for (int size; (size = readSample(extractor, buffer)) >= 0; extractor.advance()) {
                                long time = extractor.getSampleTime();
                                if (time >= mStartUs) {
                                    // The extractor's sync flag is carried over as the codec
                                    // key-frame flag.
                                    int flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                                            ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                                    // Times are shifted so the file starts at 0; a sample at
                                    // 12,023,000 µs with a start of 12,000,000 is written at
                                    // 23,000.
                                    info.set(0, size, time - mStartUs, flags);
                                    muxer.writeSampleData(track, buffer, info);
                                }
                            }
                            // stop writes the file out; release in finally runs even when writing
                            // fails.
                            muxer.stop();
                        } finally {
                            muxer.release();
                        }
                    }
                }

                values.clear();
                values.put(MediaStore.Audio.Media.IS_PENDING, 0);
                // Clearing IS_PENDING makes the finished file visible.
                resolver.update(trimUri, values, null, null);
                return trimUri;
            } catch (IOException | RuntimeException e) {
                ELog.e(e.toString());
                if (trimUri != null) {
                    resolver.delete(trimUri, null, null);
                }
                return null;
            } finally {
                // The extractor is released on success and on failure.
                extractor.release();
            }
        }

        /**
         * The size of the next sample inside the range, or -1 after the range or the song ends.
         */
        private int readSample(MediaExtractor extractor, ByteBuffer buffer) {
            // clear resets position and limit, so the read starts at 0 with full capacity.
            buffer.clear();
            int size = extractor.readSampleData(buffer, 0);
            // A negative size means no samples are left. A time past the end also stops the loop:
            // with the end at 30,000,000 µs, a sample at 30,026,000 returns -1, so every kept
            // sample has a time at or before the end.
            if (size < 0 || extractor.getSampleTime() > mEndUs) {
                return -1;
            }
            // Position and limit frame exactly the sample, so the channel and the muxer read just
            // its bytes.
            buffer.position(0);
            buffer.limit(size);
            return size;
        }

        @Override
        protected void onPostExecute(Uri trimUri) {
            // On the UI thread, so onRingtoneReady may show dialogs and toasts.
            onRingtoneReady(trimUri);
        }
    }
}
