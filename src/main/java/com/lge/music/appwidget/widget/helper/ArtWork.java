/*
 * Loads album artwork bitmaps for the widget from the media provider's albumart content URIs,
 * falling back to a theme-aware placeholder. getArtwork opens the album's descriptor and decodes
 * it through getScaledArtwork, downsampled against the placeholder's size. If that throws, it
 * retries through getArtworkFromFile and otherwise returns the placeholder from getDefaultArtwork.
 * The static sFLAG_DEFAULT and the shared decode options are class-wide state that each call
 * resets or rewrites.
 */
package com.lge.music.appwidget.widget.helper;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.lge.music.R;
import com.lge.music.appwidget.widget.config.Constants;
import com.lge.music.appwidget.widget.config.MusicWidgetTheme;
import com.lge.music.util.ELog;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

public class ArtWork {

	/**
	 * Reset to 1 on each getArtwork call and set to 0 only when both the provider decode and the
	 * file fallback produced nothing.
	 */
	public static int sFLAG_DEFAULT = 1;

	/**
	 * Shared by every getScaledArtwork call, which rewrites inSampleSize and inJustDecodeBounds
	 * before each decode.
	 */
	private static final BitmapFactory.Options S_BITMAP_OPTIONS = new BitmapFactory.Options();
	private static final Uri S_ARTWORK_URI = Uri
			.parse("content://media/external/audio/albumart");

	public static Bitmap getArtwork(Context context, long songId, long albumId,
			boolean small) {
		sFLAG_DEFAULT = 1;
		// A negative album id skips the provider entirely and yields the placeholder.
		if (albumId < 0) {
			return getDefaultArtwork(context, small, albumId);
		}

		final ContentResolver res = context.getContentResolver();
		final Uri uri = ContentUris.withAppendedId(S_ARTWORK_URI, albumId);
		if (uri != null) {
			ParcelFileDescriptor fd = null;
			try {
				fd = res.openFileDescriptor(uri, "r");
				// A null descriptor returns null rather than the placeholder; the finally block
				// still runs.
				if (fd == null) {
					return null;
				}

				return getScaledArtwork(context, fd, small, albumId);
			} catch (Exception e) {
				ELog.w(e.toString());
				// Fall back to reading the artwork directly
				final Bitmap tryFile = getArtworkFromFile(context, songId,
						albumId);
				if (null != tryFile) {
					// A bitmap with no known config is copied to RGB_565 so the caller gets a
					// defined pixel format.
					if (tryFile.getConfig() == null) {
						final Bitmap bm = tryFile.copy(
								Bitmap.Config.RGB_565, false);
						if (bm == null) {
							// copy failed, fall back to the default artwork
							return getDefaultArtwork(context, small, albumId);
						}
						return bm;
					}
					return tryFile;
				} else {
					sFLAG_DEFAULT = 0;
					return getDefaultArtwork(context, small, albumId);
				}
			} finally {
				try {
					if (fd != null) {
						fd.close();
					}
				} catch (IOException e) {
					ELog.e(e.toString());
				}
			}
		} else {
			return null;
		}
	}

	private static Bitmap getScaledArtwork(Context context,
			ParcelFileDescriptor fd, boolean small, long albumId) {
		// The placeholder is decoded only to learn its size, which is the target for the
		// sample-size search; if it cannot be decoded, no artwork is decoded either.
		Bitmap defaultartwork = getDefaultArtwork(context, small, albumId);
		if (defaultartwork == null) {
			return null;
		}
		int defaultwidth = defaultartwork.getWidth();
		int defaultheight = defaultartwork.getHeight();
		S_BITMAP_OPTIONS.inSampleSize = 1;
		S_BITMAP_OPTIONS.inJustDecodeBounds = true;
		BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null,
				S_BITMAP_OPTIONS);
		// The sizes come from the shared options' outWidth and outHeight, halved before the loop;
		// those fields are filled by the bounds-only decode above.
		int orgwidth = S_BITMAP_OPTIONS.outWidth >> 1;
		int orgheight = S_BITMAP_OPTIONS.outHeight >> 1;
		int samplesize = 1;
		// Worked example: a 1000x1000 image against a 200x200 placeholder starts at 500; 500>200
		// gives size 2 and 250, 250>200 gives size 4 and 125, then the loop stops, so the real
		// decode yields 250x250.
		while (orgwidth > defaultwidth && orgheight > defaultheight) {
			samplesize <<= 1;
			orgwidth >>= 1;
			orgheight >>= 1;
		}
		S_BITMAP_OPTIONS.inSampleSize = samplesize;
		S_BITMAP_OPTIONS.inJustDecodeBounds = false;

		// decoding may run out of memory
		Bitmap b = null;

		try {
			b = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(),
					null, S_BITMAP_OPTIONS);
		} catch (OutOfMemoryError e) {
			ELog.e(e.toString());
		}

		return b;
	}

	/**
	 * Scales the bitmap to the given height in dp, keeping its aspect ratio.
	 */
	static Bitmap scaleDownBitmap(Bitmap orgBmp, int bitmapBoxDp, Context ctx) {
		// Worked example: 100 dp at density 2.0 gives a 200 px box, so a 300x150 bitmap becomes
		// 400x200.
		int bitmapBoxPx = (int) (bitmapBoxDp * ctx.getResources()
				.getDisplayMetrics().density);
		int width = (int) (((double) (orgBmp.getWidth() * bitmapBoxPx) / (double) orgBmp
				.getHeight()));
		int height = bitmapBoxPx;
		return Bitmap.createScaledBitmap(orgBmp, width, height, true);
	}

	private static Bitmap getArtworkFromFile(Context context, long songId,
			long albumId) {
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		// A sample size of 2 decodes at half width and half height.
		bmOptions.inSampleSize = 2;
		Bitmap bm = null;

		// Thrown before the try, so it reaches the caller instead of being logged.
		if (albumId < 0 && songId < 0) {
			throw new IllegalArgumentException(
					"Must specify an album or a song id");
		}

		ParcelFileDescriptor pfd = null;
		try {
			// Without an album id, the per-song albumart URI is used instead.
			if (albumId < 0) {
				Uri uri = Uri.parse("content://media/external/audio/media/"
						+ songId + "/albumart");
				pfd = context.getContentResolver()
						.openFileDescriptor(uri, "r");
				if (pfd != null) {
					FileDescriptor fd = pfd.getFileDescriptor();
					bm = BitmapFactory.decodeFileDescriptor(fd, null, bmOptions);
				}
			} else {
				Uri uri = ContentUris.withAppendedId(S_ARTWORK_URI, albumId);
				pfd = context.getContentResolver()
						.openFileDescriptor(uri, "r");
				if (pfd != null) {
					FileDescriptor fd = pfd.getFileDescriptor();
					bm = BitmapFactory.decodeFileDescriptor(fd, null, bmOptions);
				}
			}
		} catch (OutOfMemoryError ex) {
			ELog.w("OutOfMemoryError in getArtworkFromFile");
		} catch (Exception ex) {
			ELog.w("Exception in getArtworkFromFile");
		} finally {
			try {
				if (pfd != null) {
					pfd.close();
				}
			} catch (IOException e) {
				ELog.e(e.toString());
			}
		}
		return bm;
	}

	public static Bitmap getDefaultArtwork(Context context, boolean small,
			long albumId) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

		Resources resource = context.getResources();
		MusicWidgetTheme theme = MusicWidgetTheme.getInstance(context);
		int defaultAlbumArt = small ? R.drawable.lg_music_bg_album_noalbum_s
				: R.drawable.lg_music_bg_album_noalbum;
		// With multi-theme on, the placeholder is looked up by name in the current theme package's
		// resources; if those are unavailable, the app's own resources and drawable ids are kept.
		if (Constants.sIsMultiTheme) {
			String packageForResources = theme.getThemePackage(theme
					.getCurrentTheme());

			resource = theme.getResourcesForApp();
			if (resource != null) {

				// getIdentifier returns 0 for a missing name, and opening id 0 then throws into
				// the catch below, so the method returns null.
				defaultAlbumArt = resource.getIdentifier(
						"lg_music_bg_album_noalbum", "drawable",
						packageForResources);
				if (small) {
					defaultAlbumArt = resource.getIdentifier(
							"lg_music_bg_album_noalbum_s", "drawable",
							packageForResources);
				}

			} else {
				resource = context.getResources();
			}
		}

		Bitmap b = null;
		InputStream is = null;
		try {
			is = resource.openRawResource(defaultAlbumArt);
			b = BitmapFactory.decodeStream(is, null, opts);
		} catch (OutOfMemoryError e){
			ELog.w(e.toString());
		}
		catch (Exception e) {
			ELog.e(e.toString());
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				ELog.e(e.toString());
			}
		}
		return b;
	}

}
