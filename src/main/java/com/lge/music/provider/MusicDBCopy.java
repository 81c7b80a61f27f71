/*
 * Copies the app's database files into a MusicDB directory on external storage, on a background
 * thread. databaseCopy starts a CopyThread. Its run method finds the source directory from the
 * Context's database path and, only for the "cslog" command, checks mount state, total size and
 * free space. It then ensures the destination directory exists and walks the source tree, copying
 * each file whose name contains the database volume name. Failures are logged, not reported back
 * to the caller.
 */
package com.lge.music.provider;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.FileUtils;
import android.os.Process;
import android.os.StatFs;

import com.lge.music.util.ELog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class MusicDBCopy {
    private static final boolean DEBUG = true;

    private static final String MUSICDB_DIR_NAME = "MusicDB";

    /**
     * 500 * 1024 * 1024 = 524,288,000 bytes. This is held back from free space when judging
     * whether a copy fits.
     */
    private static final int mReservedSpace = 500 * 1024 * 1024;
    /**
     * 209,715,200 bytes (200 MiB). checkPrecondition rejects a source tree whose total size is at
     * or above this.
     */
    private static final int mDBCopySizeLimit = 200 * 1024 * 1024;

    /**
     * Result codes of checkPrecondition. run only logs them; databaseCopy returns nothing.
     */
    public static final int ERROR_SUCCESS = 0;
    public static final int ERROR_GENERAL_FAILURE = -1;
    public static final int ERROR_NOT_ENOUGH_SPACE = -2;
    public static final int ERROR_FAIL_TO_GET_DEST_DIR_PATH = -3;
    public static final int ERROR_FAIL_DB_SIZE_LIMIT = -4;

    /**
     * Returns at once. Each call starts its own thread, so two calls can copy into the same
     * destination concurrently.
     */
    void databaseCopy(String destDirPath, String cmd, Context context) {
        new CopyThread(destDirPath, cmd, context).start();
    }

    private class CopyThread extends Thread {
        private String mDestDirPath = null;
        private String mCmd = null;
        private Context mContext = null;
        /**
         * True only when cmd equals "cslog" exactly. It turns on the precondition checks and the
         * fallback to primary external storage for an unmounted destination.
         */
        private boolean mCSLog = false;

        public CopyThread(String destDirPath, String cmd, Context context) {
            mDestDirPath = destDirPath;
            mContext = context;
            mCmd = cmd;
            if (mCmd != null && mCmd.equals("cslog")) {
                mCSLog = true;
            }
        }

        @Override
        public void run() {
            try {
                int isDBCopySuccess = ERROR_GENERAL_FAILURE;
                String srcDir = getSrcMusicDBDir(mContext);
                ELog.d("Music_DB", "databaseCopy mDestDirPath = " + mDestDirPath + " ,mCmd = " + mCmd + " ,mCSLog = " + mCSLog);
                if (srcDir != null) {
                    // Without "cslog" every check is skipped, and the copy proceeds regardless of
                    // size or free space.
                    if (mCSLog) {
                        isDBCopySuccess = checkPrecondition(mDestDirPath, srcDir);
                    } else {
                        isDBCopySuccess = ERROR_SUCCESS;
                    }
                    if (isDBCopySuccess == ERROR_SUCCESS) {
                        String dstDir = getDstMusicDBDir(mDestDirPath);
                        ELog.d("Music_DB", "databaseCopy is started : dstPath = " + dstDir + ", databasePath = " + srcDir);
                        databaseCopyList(dstDir, srcDir, mContext);
                        ELog.d("Music_DB", " databaseCopy is ended ");
                    } else {
                        ELog.e("Music_DB", "databaseCopy Error :" + isDBCopySuccess);
                    }
                } else {
                    ELog.e("Music_DB", " cannot get databasePath ,databasePath = " + srcDir);
                }
            } catch (Exception e) {
                ELog.e("Music_DB", e.toString());
            }
        }

        /**
         * Recurses into subdirectories but writes every match into the same flat destDir. Files
         * with the same name in different subdirectories therefore overwrite each other, and the
         * one copied last wins.
         */
        private void databaseCopyList(String destDir, String srcDir, Context context) {
            File srcDirectory = new File(srcDir);
            File[] files = srcDirectory.listFiles();
            if (files == null || files.length == 0) {
                ELog.w("Music_DB", "empty");
                return;
            } else {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file.isDirectory()) {
                        databaseCopyList(destDir, file.getPath(), context);
                    } else {
                        // copy file
                        String name = file.getPath();
                        String destfile = file.getName();
                        if (destfile != null) {
                            // A substring match, so names such as lgmusic.db and
                            // lgmusic.db-journal both qualify. Any other file in the tree is
                            // skipped.
                            if (destfile.contains(DatabaseHelper.DATABASE_VOLUME)) {
                                transferFile(destDir, destfile, name);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Returns true only after transferTo has run. The caller ignores the result.
         */
        private boolean transferFile(String destPath, String destFileName, String srcName) {
            boolean ret = false;
            String name = destPath + "/" + destFileName;
            ELog.d("Music_DB", " transferFile : destPath = " + destPath + " , destFileName = " + destFileName + " ,srcName = " + srcName);
            File file = null;
            file = new File(destPath);
            file.mkdirs();

            File src = new File(srcName);
            File dst = new File(name);
            FileInputStream srcInputStream = null;
            FileOutputStream destOutputStream = null;
            FileChannel fromFc = null;
            FileChannel toFc = null;
            try {
                // Deletes an existing target and recreates it empty. The output stream opened
                // below then writes into that fresh file.
                if (dst.exists()) {
                    dst.delete();
                    dst.createNewFile();
                }
            } catch (IOException e) {
                ELog.e("Music_DB", e.toString());
            }

            if (src.exists()) {
                try {
                    srcInputStream = new FileInputStream(src.getAbsolutePath());
                    fromFc = null;

                    destOutputStream = new FileOutputStream(dst.getAbsolutePath());
                    toFc = null;

                    fromFc = srcInputStream.getChannel();
                    toFc = destOutputStream.getChannel();
                    if (fromFc != null && toFc != null) {
                        fromFc.transferTo(0, fromFc.size(), toFc);
                        ret = true;
                    }
                } catch (FileNotFoundException e) {
                    ELog.e("Music_DB", destFileName + " Not Found Exception");
                } catch (NullPointerException e) {
                    ELog.e("Music_DB", e.toString());
                } catch (IOException e) {
                    ELog.e("Music_DB", e.toString());
                } finally {
                    // The destination channel and stream share one try, while each source handle
                    // has its own. A failure while closing the destination therefore does not keep
                    // the source handles open.
                    try {
                        if (toFc != null) {
                            toFc.close();
                        }
                        if (destOutputStream != null) {
                            destOutputStream.close();
                        }
                    } catch (IOException e) {
                        ELog.e("Music_DB", e.toString());
                    }
                    if (fromFc != null) {
                        try {
                            fromFc.close();
                        } catch (IOException e) {
                            ELog.e("Music_DB", e.toString());
                        }
                    }
                    if (srcInputStream != null) {
                        try {
                            srcInputStream.close();
                        } catch (IOException e) {
                            ELog.e("Music_DB", e.toString());
                        }
                    }
                }
            } else {
                ELog.e("Music_DB", "FileName : " + src.getAbsolutePath() + " does not exists");
            }

            return ret;
        }

        /**
         * Broadcasts a directory-scan request with the path in the dirPath extra. A null path
         * sends nothing, and a failing broadcast is only logged.
         */
        void scanLogFile(String filepath, Context context) {
            try {
                if (filepath != null) {
                    Intent intent = new Intent("com.lge.android.intent.action.MEDIA_SCANNER_SCAN_DIRECTORY");
                    intent.addFlags(0x01000000);
                    intent.putExtra("dirPath", filepath);
                    context.sendBroadcast(intent);
                }
            } catch (Exception e) {

                ELog.e("Music_DB", "scanLogFile: " + e);
            }
        }

        /**
         * Checks run in order and the first failure returns. Mount state is checked only for a
         * non-null destPath, then total size, then space. Example: with 600 MiB free, available is
         * 100 MiB. A 150 MiB tree passes the 200 MiB limit but fails the space check with
         * ERROR_NOT_ENOUGH_SPACE.
         */
        private int checkPrecondition(String destPath, String srcPath) {
            int result = ERROR_SUCCESS;

            // check SD_CARD is mounted or not
            if (destPath != null) {
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(new File(destPath)))) {
                    result = ERROR_FAIL_TO_GET_DEST_DIR_PATH;
                    return result;
                }
            }

            // check DB size
            long dbTotaSize = getTotalDBSize(srcPath);
            if (dbTotaSize >= mDBCopySizeLimit) {
                result = ERROR_FAIL_DB_SIZE_LIMIT;
                return result;
            }

            // check available size
            long availableSize = getAvailableStorageSize(destPath);
            // available is negative when free space is under 500 MiB, so any tree then fails here.
            if (dbTotaSize >= availableSize) {
                result = ERROR_NOT_ENOUGH_SPACE;
                return result;
            }
            return result;
        }

        /**
         * A null destPath means primary external storage. Under "cslog", an unmounted destPath
         * also falls back to it. A MusicDB subdirectory is then ensured under the chosen root.
         */
        private String getDstMusicDBDir(String destPath) {

            File dstDir = null;

            // set destination dir
            if (destPath == null) {
                dstDir = Environment.getExternalStorageDirectory();
            } else {
                dstDir = new File(destPath);
            }

            if (mCSLog) {
                String state = Environment.getExternalStorageState(dstDir);
                if (!state.equals(Environment.MEDIA_MOUNTED)) {
                    dstDir = Environment.getExternalStorageDirectory();
                }
            }
            ELog.d("Music_DB", "dstDir:" + dstDir.getAbsolutePath());
            String dstPath = dstDir.getAbsolutePath();
            String dstMusicDBDir = ensureMkDir(dstPath, MUSICDB_DIR_NAME);
            return dstMusicDBDir;
        }

        private String getSrcMusicDBDir(Context context) {
            // getDatabasePath returns a path ending in /lgmusic, whether or not that file exists.
            // Cutting at the last "/lgmusic" leaves the databases directory, e.g.
            // ".../databases/lgmusic" becomes ".../databases". If the marker is absent, the full
            // path is returned unchanged.
            File databasePath = context.getDatabasePath(DatabaseHelper.DATABASE_VOLUME);
            String databasePathString = databasePath.getPath();

            int indexPos = databasePathString.lastIndexOf("/" + DatabaseHelper.DATABASE_VOLUME);
            ELog.d("Music_DB", "indexPos:" + indexPos);
            if (indexPos != -1) {
                databasePathString = databasePathString.substring(0, indexPos);
            }

            ELog.d("Music_DB", "musicdbPath:" + databasePathString);
            return databasePathString;
        }

        /**
         * A plain file occupying the name is deleted and replaced by a directory. Permissions are
         * set only on a directory created here. The absolute path is returned even when mkdirs
         * reports failure, and null is returned only on SecurityException.
         */
        private String ensureMkDir(String path, String directory) {
            String result = null;
            boolean success = true;

            try {
                File fd_dir = new File(path, directory);
                if (fd_dir.exists()) {
                    if (!fd_dir.isDirectory()) {
                        fd_dir.delete();
                        success = fd_dir.mkdirs();
                        FileUtils.setPermissions(fd_dir.getAbsolutePath(), 502, Process.myUid(), 1000);
                    } else {
                        ELog.d("dir exists");
                    }
                } else {
                    success = fd_dir.mkdirs();
                    FileUtils.setPermissions(fd_dir.getAbsolutePath(), 502, Process.myUid(), 1000);
                }
                ELog.d("result = " + success);
                result = fd_dir.getAbsolutePath();
            } catch (SecurityException e) {
                ELog.e("Music_DB", "security exception during mkdir " + path + "/" + directory + e.toString());
                result = null;
            }

            return result;
        }

        /**
         * Sums the lengths of every file in the tree, not only files matching the volume name. The
         * size check therefore covers the whole databases directory.
         */
        private long getDBSize(String location) {
            long size = 0;
            File rootDirectory = new File(location);
            File[] files = rootDirectory.listFiles();
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file.isDirectory()) {
                    size += getDBSize(file.getPath());
                } else {
                    size += file.length();
                }
            }
            return size;
        }

        private long getTotalDBSize(String srcPath) {
            long musicDBSize = getDBSize(srcPath);
            ELog.d("Music_DB", "getTotalDBSize  = " + musicDBSize);
            return musicDBSize;
        }

        /**
         * Uses the same null-to-primary-storage rule as getDstMusicDBDir. Example: 1,000,000
         * available blocks of 4096 bytes give 4,096,000,000 - 524,288,000 = 3,571,712,000.
         */
        private long getAvailableStorageSize(String destPath) {
            String path = destPath;
            if (destPath == null) {
                path = Environment.getExternalStorageDirectory().getPath();
            }
            StatFs stat = new StatFs(path);
            long blockSize = stat.getBlockSizeLong();
            // The block product is computed in long, and the int reserve is widened before the
            // subtraction.
            long avail = stat.getAvailableBlocksLong() * blockSize - mReservedSpace;
            ELog.d("Music_DB", "getAvailableStorageSize:" + avail + " + 500MB(reserved)");
            return avail;
        }
    }
}
