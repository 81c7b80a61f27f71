/*
 * Defines the calls a client makes on the playback service over Binder, and carries them in both
 * directions. A client turns a binder into this interface with Stub.asInterface: a local Stub is
 * used directly, while any other binder gets a Proxy that writes the interface token and then the
 * arguments into a data parcel and sends it under one of the TRANSACTION_ codes. On the service
 * side Stub.onTransact switches on that code, checks the token, reads the arguments in the same
 * order, calls the implementation and writes an exception header and any result into the reply.
 * The descriptor, the code table and the argument order are shared by both sides and must change
 * together.
 */
package com.lge.music.playback;

import android.media.session.MediaSession;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.lge.music.playback.model.TrackInfo;

import java.util.List;

/**
 * Binder interface of MediaPlaybackService. Unlike the callback interfaces, every call is two-way:
 * the Stub writes an exception header (and the result) into the reply, and the Proxy waits for it.
 */
public interface IMediaPlaybackService extends IInterface {

    // Client callbacks; the binders are kept in the service's RemoteCallbackLists.
    void registerServiceCallback(IMediaPlaybackServiceCallback callback) throws RemoteException;
    /**
     * Unregistering sends the callback's binder again, so the caller has to pass the same callback
     * object it registered; a different callback object wraps a different binder and cannot match
     * the one stored at registration.
     */
    void unregisterServiceCallback(IMediaPlaybackServiceCallback callback) throws RemoteException;
    /**
     * Visualizer callbacks have their own pair of transaction codes and carry
     * IMediaVisualizerCallback binders, which the Stub side reads back through that interface's
     * own asInterface rather than the service callback's.
     */
    void registerVisualizerCallback(IMediaVisualizerCallback callback) throws RemoteException;
    void unregisterVisualizerCallback(IMediaVisualizerCallback callback) throws RemoteException;

    // Queue.
    void playTrack(List<TrackInfo> playList, int trackPosition, int playType)
            throws RemoteException;
    /**
     * The track crosses as a typed object: a null track is written as a 0 marker instead of
     * failing while writing, and it arrives at the implementation as null.
     */
    void addAndPlayTrack(TrackInfo trackInfo, int playType) throws RemoteException;
    /**
     * On the wire the list comes first, then position, then playType; the Stub reads them in
     * exactly that order, so swapping the two ints on one side only would make each method see the
     * other's value.
     */
    void addAndPlayTracks(List<TrackInfo> trackList, int position, int playType)
            throws RemoteException;
    /**
     * The boolean result crosses as an int after the exception header, 1 for true and 0 for false.
     */
    boolean addTracks(List<TrackInfo> trackList) throws RemoteException;
    boolean removeTrack(TrackInfo trackInfo) throws RemoteException;
    /**
     * The int result is carried unchanged, so whatever value the service returns, negative values
     * included, reaches the caller as is.
     */
    int removeTracks(List<TrackInfo> trackList) throws RemoteException;
    /**
     * from and to are plain ints with no range check in this layer; any bounds rule lives in the
     * implementation.
     */
    void moveTrack(int from, int to) throws RemoteException;
    /**
     * Both flags are written as ints after trackPosition, in parameter order. Example:
     * moveTrackPosition(5, true, false) sends the ints 5, 1 and 0.
     */
    void moveTrackPosition(int trackPosition, boolean isShuffle, boolean isShouldBePlay)
            throws RemoteException;
    /**
     * Uses the same typed list encoding as playTrack but carries no position or play type, only
     * the list.
     */
    void setQueueFromAvrcp(List<TrackInfo> trackList) throws RemoteException;

    // Transport. next/prev load after a short delay; the immediately* variants load at once.
    void play() throws RemoteException;
    /**
     * isForcePause is sent as 1 or 0, and the Stub reads any nonzero int as true.
     */
    void pause(boolean isForcePause) throws RemoteException;
    void stop() throws RemoteException;
    /**
     * whereto goes out as a long and the result comes back as a long, so neither side narrows the
     * value to 32 bits.
     */
    long seek(long whereto) throws RemoteException;
    /**
     * A TrackInfo result is read back with TrackInfo.CREATOR; when the service returns null, the
     * null marker brings null to the caller.
     */
    TrackInfo next() throws RemoteException;
    TrackInfo prev() throws RemoteException;
    /**
     * These return nothing, so the reply carries only the exception header and the client learns
     * nothing about the track from this call.
     */
    void immediatelyNext() throws RemoteException;
    void immediatelyPrev() throws RemoteException;

    // State.
    TrackInfo current() throws RemoteException;
    /**
     * Across processes each returned TrackInfo is a new object decoded from the reply, so changing
     * it does not touch the service's copy; within one process asInterface returns the Stub itself
     * and the service's own object comes back.
     */
    TrackInfo getNextTrackInfo() throws RemoteException;
    TrackInfo getPrevTrackInfo() throws RemoteException;
    /**
     * A returned list crosses as a length followed by its elements: null arrives as null and an
     * empty list as an empty ArrayList, so callers must handle both.
     */
    List<TrackInfo> getTrackList() throws RemoteException;
    List<TrackInfo> getOriginalList() throws RemoteException;
    int getTrackListSize() throws RemoteException;
    int getTrackPosition() throws RemoteException;
    int getOriginalPosition() throws RemoteException;
    /**
     * position, duration and getSecondaryPosition all cross as longs, written with writeLong and
     * read with readLong.
     */
    long position() throws RemoteException;
    long duration() throws RemoteException;
    long getSecondaryPosition() throws RemoteException;
    long getAudioId() throws RemoteException;
    long getAlbumId() throws RemoteException;
    long getArtistId() throws RemoteException;
    /**
     * Strings cross with writeString and readString, so a null string is carried as null rather
     * than as an empty one.
     */
    String getPath() throws RemoteException;
    String getTrackName() throws RemoteException;
    String getArtistName() throws RemoteException;
    /**
     * Each boolean getter is answered as an int that the Proxy compares with 0.
     */
    boolean isPlaying() throws RemoteException;
    boolean isPreparing() throws RemoteException;
    boolean isHifiFilePlaying() throws RemoteException;
    int getPlayType() throws RemoteException;

    // Modes and sound settings.
    int getShuffleMode() throws RemoteException;
    /**
     * Mode values cross as raw ints; which values are accepted is decided by the implementation,
     * not by this interface.
     */
    void setShuffleMode(int shuffleMode) throws RemoteException;
    int getRepeatMode() throws RemoteException;
    void setRepeatMode(int repeatMode) throws RemoteException;
    boolean getFavoriteValue() throws RemoteException;
    /**
     * Takes no argument and returns nothing, so the request is only the interface token and the
     * reply only the header.
     */
    void setFavoriteValue() throws RemoteException;
    void notifyFavoriteValueChanged() throws RemoteException;
    void setAudioEffect(int audioEffectMode) throws RemoteException;
    /**
     * band is written before gain, and the Stub reads them in that order.
     */
    void setCustomEQ(int band, int gain) throws RemoteException;
    /**
     * speed and pitch cross as 32-bit floats, so values such as NaN or infinity are carried
     * unchanged to the implementation.
     */
    void setPlaybackSpeed(float speed) throws RemoteException;
    void setPitch(float pitch) throws RemoteException;

    // Phonecert.
    boolean setPhonecertMode(int mode) throws RemoteException;
    /**
     * The mode comes back as an int, while setPhonecertMode reports its outcome as a boolean sent
     * as 1 or 0.
     */
    int getPhonecertMode() throws RemoteException;
    /**
     * phonecertType goes first, then isOn as 1 or 0.
     */
    void notifyPhonecertSettingChanged(int phonecertType, boolean isOn) throws RemoteException;
    /**
     * isBatteryReason is the only argument and crosses as an int.
     */
    void startTimeLimitter(boolean isBatteryReason) throws RemoteException;

    // Push control (playback on a remote renderer).
    boolean isPushControlActive() throws RemoteException;
    int getPushControlStatus() throws RemoteException;
    String getPushControlCardId() throws RemoteException;
    /**
     * Declared void: the reply holds only the exception header, with no value after it.
     */
    void getPushControlMute() throws RemoteException;
    void setPushControlMute(boolean isMute) throws RemoteException;
    void setPushControlVolume(int volLevel) throws RemoteException;
    void pushControlVolumeUp() throws RemoteException;
    void pushControlVolumeDown() throws RemoteException;
    /**
     * cardId crosses as a string; a null sent by the client arrives as null.
     */
    void startPushControl(String cardId) throws RemoteException;
    void stopPushControl() throws RemoteException;

    // Media session.
    MediaSession.Token getMediaSessionToken() throws RemoteException;

    /**
     * Receiving side. An implementation extends this class and fills in the interface methods;
     * calls from other processes arrive at onTransact on a binder thread and reach those methods
     * only through its switch, so an implementation method can run on several threads at once.
     */
    public static abstract class Stub extends Binder implements IMediaPlaybackService {

        /**
         * Written as the first item of every request and checked by enforceInterface; it is also
         * the key that attachInterface stores and queryLocalInterface looks up, so both processes
         * must use the same string or every call fails the token check.
         */
        private static final String DESCRIPTOR = "com.lge.music.playback.IMediaPlaybackService";

        /**
         * These codes must match between Stub and Proxy on both processes; reordering them changes
         * the wire protocol.
         */
        static final int TRANSACTION_registerServiceCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
        /**
         * Worked numbers: IBinder.FIRST_CALL_TRANSACTION is 1, so registerServiceCallback is 1,
         * this code is 2, play is 14 and getMediaSessionToken is 68; inserting a call in the
         * middle would shift every code after it, and an older peer would then run the wrong
         * method.
         */
        static final int TRANSACTION_unregisterServiceCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_registerVisualizerCallback = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_unregisterVisualizerCallback = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_playTrack = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_addAndPlayTrack = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_addAndPlayTracks = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_addTracks = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_removeTrack = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_removeTracks = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_moveTrack = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_moveTrackPosition = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_setQueueFromAvrcp = (IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_play = (IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_pause = (IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_stop = (IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_seek = (IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_next = (IBinder.FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_prev = (IBinder.FIRST_CALL_TRANSACTION + 18);
        static final int TRANSACTION_immediatelyNext = (IBinder.FIRST_CALL_TRANSACTION + 19);
        static final int TRANSACTION_immediatelyPrev = (IBinder.FIRST_CALL_TRANSACTION + 20);
        static final int TRANSACTION_current = (IBinder.FIRST_CALL_TRANSACTION + 21);
        static final int TRANSACTION_getNextTrackInfo = (IBinder.FIRST_CALL_TRANSACTION + 22);
        static final int TRANSACTION_getPrevTrackInfo = (IBinder.FIRST_CALL_TRANSACTION + 23);
        static final int TRANSACTION_getTrackList = (IBinder.FIRST_CALL_TRANSACTION + 24);
        static final int TRANSACTION_getOriginalList = (IBinder.FIRST_CALL_TRANSACTION + 25);
        static final int TRANSACTION_getTrackListSize = (IBinder.FIRST_CALL_TRANSACTION + 26);
        static final int TRANSACTION_getTrackPosition = (IBinder.FIRST_CALL_TRANSACTION + 27);
        static final int TRANSACTION_getOriginalPosition = (IBinder.FIRST_CALL_TRANSACTION + 28);
        static final int TRANSACTION_position = (IBinder.FIRST_CALL_TRANSACTION + 29);
        static final int TRANSACTION_duration = (IBinder.FIRST_CALL_TRANSACTION + 30);
        static final int TRANSACTION_getSecondaryPosition = (IBinder.FIRST_CALL_TRANSACTION + 31);
        static final int TRANSACTION_getAudioId = (IBinder.FIRST_CALL_TRANSACTION + 32);
        static final int TRANSACTION_getAlbumId = (IBinder.FIRST_CALL_TRANSACTION + 33);
        static final int TRANSACTION_getArtistId = (IBinder.FIRST_CALL_TRANSACTION + 34);
        static final int TRANSACTION_getPath = (IBinder.FIRST_CALL_TRANSACTION + 35);
        static final int TRANSACTION_getTrackName = (IBinder.FIRST_CALL_TRANSACTION + 36);
        static final int TRANSACTION_getArtistName = (IBinder.FIRST_CALL_TRANSACTION + 37);
        static final int TRANSACTION_isPlaying = (IBinder.FIRST_CALL_TRANSACTION + 38);
        static final int TRANSACTION_isPreparing = (IBinder.FIRST_CALL_TRANSACTION + 39);
        static final int TRANSACTION_isHifiFilePlaying = (IBinder.FIRST_CALL_TRANSACTION + 40);
        static final int TRANSACTION_getPlayType = (IBinder.FIRST_CALL_TRANSACTION + 41);
        static final int TRANSACTION_getShuffleMode = (IBinder.FIRST_CALL_TRANSACTION + 42);
        static final int TRANSACTION_setShuffleMode = (IBinder.FIRST_CALL_TRANSACTION + 43);
        static final int TRANSACTION_getRepeatMode = (IBinder.FIRST_CALL_TRANSACTION + 44);
        static final int TRANSACTION_setRepeatMode = (IBinder.FIRST_CALL_TRANSACTION + 45);
        static final int TRANSACTION_getFavoriteValue = (IBinder.FIRST_CALL_TRANSACTION + 46);
        static final int TRANSACTION_setFavoriteValue = (IBinder.FIRST_CALL_TRANSACTION + 47);
        static final int TRANSACTION_notifyFavoriteValueChanged = (IBinder.FIRST_CALL_TRANSACTION + 48);
        static final int TRANSACTION_setAudioEffect = (IBinder.FIRST_CALL_TRANSACTION + 49);
        static final int TRANSACTION_setCustomEQ = (IBinder.FIRST_CALL_TRANSACTION + 50);
        static final int TRANSACTION_setPlaybackSpeed = (IBinder.FIRST_CALL_TRANSACTION + 51);
        static final int TRANSACTION_setPitch = (IBinder.FIRST_CALL_TRANSACTION + 52);
        static final int TRANSACTION_setPhonecertMode = (IBinder.FIRST_CALL_TRANSACTION + 53);
        static final int TRANSACTION_getPhonecertMode = (IBinder.FIRST_CALL_TRANSACTION + 54);
        static final int TRANSACTION_notifyPhonecertSettingChanged = (IBinder.FIRST_CALL_TRANSACTION + 55);
        static final int TRANSACTION_startTimeLimitter = (IBinder.FIRST_CALL_TRANSACTION + 56);
        static final int TRANSACTION_isPushControlActive = (IBinder.FIRST_CALL_TRANSACTION + 57);
        static final int TRANSACTION_getPushControlStatus = (IBinder.FIRST_CALL_TRANSACTION + 58);
        static final int TRANSACTION_getPushControlCardId = (IBinder.FIRST_CALL_TRANSACTION + 59);
        static final int TRANSACTION_getPushControlMute = (IBinder.FIRST_CALL_TRANSACTION + 60);
        static final int TRANSACTION_setPushControlMute = (IBinder.FIRST_CALL_TRANSACTION + 61);
        static final int TRANSACTION_setPushControlVolume = (IBinder.FIRST_CALL_TRANSACTION + 62);
        static final int TRANSACTION_pushControlVolumeUp = (IBinder.FIRST_CALL_TRANSACTION + 63);
        static final int TRANSACTION_pushControlVolumeDown = (IBinder.FIRST_CALL_TRANSACTION + 64);
        static final int TRANSACTION_startPushControl = (IBinder.FIRST_CALL_TRANSACTION + 65);
        static final int TRANSACTION_stopPushControl = (IBinder.FIRST_CALL_TRANSACTION + 66);
        /**
         * Highest code in the table; all codes lie between FIRST_CALL_TRANSACTION and
         * LAST_CALL_TRANSACTION, the range the framework leaves to interfaces, so they never
         * collide with INTERFACE_TRANSACTION or the framework's other codes.
         */
        static final int TRANSACTION_getMediaSessionToken = (IBinder.FIRST_CALL_TRANSACTION + 67);

        /**
         * attachInterface stores this object under DESCRIPTOR, which lets queryLocalInterface hand
         * it back without a Proxy when the binder is used inside its own process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Turns any binder for this service into the interface: null in gives null out, a binder
         * owned by this process gives the Stub itself, and any other binder gives a new Proxy.
         */
        public static IMediaPlaybackService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }

            // queryLocalInterface returns the object attached under DESCRIPTOR only for a local
            // binder; for a binder from another process it returns null and the Proxy branch is
            // taken.
            IInterface iBinder2 = iBinder.queryLocalInterface(DESCRIPTOR);
            // In the same process the service's own ServiceStub is returned and no parcel is made.
            if (iBinder2 == null || !(iBinder2 instanceof IMediaPlaybackService)) {
                // A new Proxy is made on each call; it keeps no state but the binder, so several
                // Proxies for one binder behave alike and none needs closing.
                return new Proxy(iBinder);
            } else {
                // Here calls run directly on the calling thread, and lists and TrackInfo objects
                // are passed as the same references rather than copies, so changes made on either
                // side are seen by the other.
                return (IMediaPlaybackService)iBinder2;
            }
        }

        /**
         * The Stub is itself the binder that clients receive and wrap.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Runs once for each incoming request. Every case follows the same order: check the token,
         * read the arguments in the order the Proxy wrote them, call the method, write the
         * no-exception header, then the result if there is one. Returning true tells the framework
         * the code was handled. If the implementation throws, the method leaves before
         * writeNoException is reached, so no result is written.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
            switch (code) {
                // Framework query for the interface name, answered with the bare descriptor: there
                // is no token in the request and no exception header in the reply, unlike every
                // other case.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_registerServiceCallback: {
                    // enforceInterface reads the token the Proxy wrote first and throws
                    // SecurityException if it differs; every case does this before reading
                    // arguments, because the token sits ahead of them in the parcel and would
                    // otherwise be read as the first argument.
                    data.enforceInterface(DESCRIPTOR);
                    // readStrongBinder yields the client's callback binder or null; the callback
                    // interface's asInterface turns it into a local object, a Proxy that calls
                    // back into the client, or null when the client sent null.
                    IMediaPlaybackServiceCallback callback =
                            IMediaPlaybackServiceCallback.Stub.asInterface(data.readStrongBinder());
                    registerServiceCallback(callback);
                    // Written even though there is no result, because the Proxy always calls
                    // readException on the reply and would otherwise read past the end.
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_unregisterServiceCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // The object built here may be a different wrapper from the one handed over at
                    // registration; what ties the two calls together is the binder inside it.
                    IMediaPlaybackServiceCallback callback =
                            IMediaPlaybackServiceCallback.Stub.asInterface(data.readStrongBinder());
                    unregisterServiceCallback(callback);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_registerVisualizerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // The binder is read as a visualizer callback, so a client has to send an
                    // IMediaVisualizerCallback under this code and not a service callback.
                    IMediaVisualizerCallback callback =
                            IMediaVisualizerCallback.Stub.asInterface(data.readStrongBinder());
                    registerVisualizerCallback(callback);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_unregisterVisualizerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // Decoded the same way as registration, so the implementation gets a wrapper
                    // around the binder the client registered.
                    IMediaVisualizerCallback callback =
                            IMediaVisualizerCallback.Stub.asInterface(data.readStrongBinder());
                    unregisterVisualizerCallback(callback);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_playTrack: {
                    data.enforceInterface(DESCRIPTOR);
                    // createTypedArrayList reads the length and builds each TrackInfo with its
                    // CREATOR; a length of -1, which writeTypedList writes for a null list, gives
                    // null. Example: a list of two tracks whose second is null arrives as a
                    // two-element list ending in null. The two ints come after the list.
                    List<TrackInfo> playList = data.createTypedArrayList(TrackInfo.CREATOR);
                    int trackPosition = data.readInt();
                    int playType = data.readInt();
                    playTrack(playList, trackPosition, playType);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_addAndPlayTrack: {
                    data.enforceInterface(DESCRIPTOR);
                    // readTypedObject reads a marker first: 0 gives null, otherwise
                    // TrackInfo.CREATOR builds the track from the bytes that follow.
                    TrackInfo trackInfo = data.readTypedObject(TrackInfo.CREATOR);
                    int playType = data.readInt();
                    addAndPlayTrack(trackInfo, playType);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_addAndPlayTracks: {
                    data.enforceInterface(DESCRIPTOR);
                    // Decoded like playTrack: list, then position, then playType, each under its
                    // own transaction code.
                    List<TrackInfo> trackList = data.createTypedArrayList(TrackInfo.CREATOR);
                    int position = data.readInt();
                    int playType = data.readInt();
                    addAndPlayTracks(trackList, position, playType);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_addTracks: {
                    data.enforceInterface(DESCRIPTOR);
                    List<TrackInfo> trackList = data.createTypedArrayList(TrackInfo.CREATOR);
                    boolean result = addTracks(trackList);
                    reply.writeNoException();
                    // A boolean result goes after the header as 1 or 0; writing it before the
                    // header would make the Proxy read it as the exception code and throw for
                    // true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }

                case TRANSACTION_removeTrack: {
                    data.enforceInterface(DESCRIPTOR);
                    TrackInfo trackInfo = data.readTypedObject(TrackInfo.CREATOR);
                    // The track arrives as a new object decoded from the parcel, so finding it in
                    // the queue depends on how the implementation compares tracks, not on object
                    // identity.
                    boolean result = removeTrack(trackInfo);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }

                case TRANSACTION_removeTracks: {
                    data.enforceInterface(DESCRIPTOR);
                    List<TrackInfo> trackList = data.createTypedArrayList(TrackInfo.CREATOR);
                    int result = removeTracks(trackList);
                    reply.writeNoException();
                    // The int result is written unchanged after the header.
                    reply.writeInt(result);
                    return true;
                }

                case TRANSACTION_moveTrack: {
                    data.enforceInterface(DESCRIPTOR);
                    // from is read before to, in the order the Proxy writes them.
                    int from = data.readInt();
                    int to = data.readInt();
                    moveTrack(from, to);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_moveTrackPosition: {
                    data.enforceInterface(DESCRIPTOR);
                    int trackPosition = data.readInt();
                    // Booleans were written as 1 or 0 and any nonzero int reads as true here; only
                    // their position on the wire keeps the two flags apart.
                    boolean isShuffle = data.readInt() != 0;
                    boolean isShouldBePlay = data.readInt() != 0;
                    moveTrackPosition(trackPosition, isShuffle, isShouldBePlay);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_setQueueFromAvrcp: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null list sent by the client arrives here as null, and an empty one as an
                    // empty list.
                    List<TrackInfo> trackList = data.createTypedArrayList(TrackInfo.CREATOR);
                    setQueueFromAvrcp(trackList);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_play: {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments: the token is the whole request.
                    play();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_pause: {
                    data.enforceInterface(DESCRIPTOR);
                    // Example: pause(true) on the client writes 1, which reads back as true here.
                    boolean isForcePause = data.readInt() != 0;
                    pause(isForcePause);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_stop: {
                    data.enforceInterface(DESCRIPTOR);
                    stop();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_seek: {
                    data.enforceInterface(DESCRIPTOR);
                    // Read as a long, as the Proxy wrote it; a readInt here would take only half
                    // of the eight bytes and leave the rest unread.
                    long whereto = data.readLong();
                    long result = seek(whereto);
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }

                case TRANSACTION_next: {
                    data.enforceInterface(DESCRIPTOR);
                    TrackInfo result = next();
                    reply.writeNoException();
                    // PARCELABLE_WRITE_RETURN_VALUE tells the object's writeToParcel that it is
                    // being written as a return value; a null result becomes a 0 marker that the
                    // Proxy turns back into null.
                    reply.writeTypedObject(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                case TRANSACTION_prev: {
                    data.enforceInterface(DESCRIPTOR);
                    TrackInfo result = prev();
                    reply.writeNoException();
                    // Same encoding as next: a typed object with the return-value flag, or the
                    // null marker when there is no track.
                    reply.writeTypedObject(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                case TRANSACTION_immediatelyNext: {
                    data.enforceInterface(DESCRIPTOR);
                    // Only the header goes back; this call returns nothing about the track it
                    // moves to.
                    immediatelyNext();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_immediatelyPrev: {
                    data.enforceInterface(DESCRIPTOR);
                    immediatelyPrev();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_current: {
                    data.enforceInterface(DESCRIPTOR);
                    TrackInfo result = current();
                    reply.writeNoException();
                    // The track is written as a typed object after the header; a null result from
                    // the implementation is written as the null marker.
                    reply.writeTypedObject(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                case TRANSACTION_getNextTrackInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    TrackInfo result = getNextTrackInfo();
                    reply.writeNoException();
                    // Same typed-object encoding as current.
                    reply.writeTypedObject(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                case TRANSACTION_getPrevTrackInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    TrackInfo result = getPrevTrackInfo();
                    reply.writeNoException();
                    reply.writeTypedObject(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                case TRANSACTION_getTrackList: {
                    data.enforceInterface(DESCRIPTOR);
                    List<TrackInfo> result = getTrackList();
                    reply.writeNoException();
                    // writeTypedList writes the size and then each element behind its own null
                    // marker, or -1 for a null list, which the Proxy's createTypedArrayList turns
                    // back into null.
                    reply.writeTypedList(result);
                    return true;
                }

                case TRANSACTION_getOriginalList: {
                    data.enforceInterface(DESCRIPTOR);
                    List<TrackInfo> result = getOriginalList();
                    reply.writeNoException();
                    // Encoded like getTrackList; the two lists cross in separate transactions, so
                    // nothing on the wire ties their sizes or contents together.
                    reply.writeTypedList(result);
                    return true;
                }

                case TRANSACTION_getTrackListSize: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getTrackListSize();
                    reply.writeNoException();
                    // Ints, like the two positions after this one, go out unchanged, so a value
                    // such as -1 reaches the client as -1.
                    reply.writeInt(result);
                    return true;
                }

                case TRANSACTION_getTrackPosition: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getTrackPosition();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }

                case TRANSACTION_getOriginalPosition: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getOriginalPosition();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }

                case TRANSACTION_position: {
                    data.enforceInterface(DESCRIPTOR);
                    long result = position();
                    reply.writeNoException();
                    // Longs are written with writeLong and must be read with readLong on the other
                    // side.
                    reply.writeLong(result);
                    return true;
                }

                case TRANSACTION_duration: {
                    data.enforceInterface(DESCRIPTOR);
                    long result = duration();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }

                case TRANSACTION_getSecondaryPosition: {
                    data.enforceInterface(DESCRIPTOR);
                    long result = getSecondaryPosition();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }

                case TRANSACTION_getAudioId: {
                    data.enforceInterface(DESCRIPTOR);
                    long result = getAudioId();
                    reply.writeNoException();
                    // Each id crosses as a long in its own transaction, so a client asking for the
                    // audio, album and artist ids makes three separate calls, and the track can
                    // change between them.
                    reply.writeLong(result);
                    return true;
                }

                case TRANSACTION_getAlbumId: {
                    data.enforceInterface(DESCRIPTOR);
                    long result = getAlbumId();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }

                case TRANSACTION_getArtistId: {
                    data.enforceInterface(DESCRIPTOR);
                    long result = getArtistId();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }

                case TRANSACTION_getPath: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getPath();
                    reply.writeNoException();
                    // writeString carries null as null, so the Proxy gets null back when the
                    // implementation returns it.
                    reply.writeString(result);
                    return true;
                }

                case TRANSACTION_getTrackName: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getTrackName();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }

                case TRANSACTION_getArtistName: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getArtistName();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }

                case TRANSACTION_isPlaying: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isPlaying();
                    reply.writeNoException();
                    // Written as 1 or 0; the Proxy reads any nonzero value as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }

                case TRANSACTION_isPreparing: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isPreparing();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }

                case TRANSACTION_isHifiFilePlaying: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isHifiFilePlaying();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }

                case TRANSACTION_getPlayType: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getPlayType();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }

                case TRANSACTION_getShuffleMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getShuffleMode();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }

                case TRANSACTION_setShuffleMode: {
                    data.enforceInterface(DESCRIPTOR);
                    // The mode is passed on with no check of its value in this layer.
                    int shuffleMode = data.readInt();
                    setShuffleMode(shuffleMode);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_getRepeatMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getRepeatMode();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }

                case TRANSACTION_setRepeatMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int repeatMode = data.readInt();
                    setRepeatMode(repeatMode);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_getFavoriteValue: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = getFavoriteValue();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }

                case TRANSACTION_setFavoriteValue: {
                    data.enforceInterface(DESCRIPTOR);
                    // setFavoriteValue takes nothing on the wire: the request is only the token.
                    setFavoriteValue();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_notifyFavoriteValueChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    notifyFavoriteValueChanged();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_setAudioEffect: {
                    data.enforceInterface(DESCRIPTOR);
                    int audioEffectMode = data.readInt();
                    setAudioEffect(audioEffectMode);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_setCustomEQ: {
                    data.enforceInterface(DESCRIPTOR);
                    // band is read before gain, matching the Proxy's write order.
                    int band = data.readInt();
                    int gain = data.readInt();
                    setCustomEQ(band, gain);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_setPlaybackSpeed: {
                    data.enforceInterface(DESCRIPTOR);
                    // readFloat matches the Proxy's writeFloat; reading the same four bytes as an
                    // int would give the raw bit pattern, not the number.
                    float speed = data.readFloat();
                    setPlaybackSpeed(speed);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_setPitch: {
                    data.enforceInterface(DESCRIPTOR);
                    float pitch = data.readFloat();
                    setPitch(pitch);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_setPhonecertMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int mode = data.readInt();
                    // The mode is read as an int and the outcome goes back as 1 or 0.
                    boolean result = setPhonecertMode(mode);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }

                case TRANSACTION_getPhonecertMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getPhonecertMode();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }

                case TRANSACTION_notifyPhonecertSettingChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    int phonecertType = data.readInt();
                    // isOn follows phonecertType; any nonzero int means on.
                    boolean isOn = data.readInt() != 0;
                    notifyPhonecertSettingChanged(phonecertType, isOn);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_startTimeLimitter: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean isBatteryReason = data.readInt() != 0;
                    startTimeLimitter(isBatteryReason);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_isPushControlActive: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isPushControlActive();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }

                case TRANSACTION_getPushControlStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getPushControlStatus();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }

                case TRANSACTION_getPushControlCardId: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getPushControlCardId();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }

                case TRANSACTION_getPushControlMute: {
                    data.enforceInterface(DESCRIPTOR);
                    // The reply gets the header and nothing else, which is all the Proxy reads.
                    getPushControlMute();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_setPushControlMute: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean isMute = data.readInt() != 0;
                    setPushControlMute(isMute);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_setPushControlVolume: {
                    data.enforceInterface(DESCRIPTOR);
                    // volLevel is passed through with no range check in this layer.
                    int volLevel = data.readInt();
                    setPushControlVolume(volLevel);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_pushControlVolumeUp: {
                    data.enforceInterface(DESCRIPTOR);
                    pushControlVolumeUp();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_pushControlVolumeDown: {
                    data.enforceInterface(DESCRIPTOR);
                    pushControlVolumeDown();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_startPushControl: {
                    data.enforceInterface(DESCRIPTOR);
                    // readString gives null if the client sent null.
                    String cardId = data.readString();
                    startPushControl(cardId);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_stopPushControl: {
                    data.enforceInterface(DESCRIPTOR);
                    stopPushControl();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_getMediaSessionToken: {
                    data.enforceInterface(DESCRIPTOR);
                    MediaSession.Token result = getMediaSessionToken();
                    reply.writeNoException();
                    // The session token is a Parcelable written as a typed object with the
                    // return-value flag; the Proxy rebuilds it with MediaSession.Token.CREATOR.
                    reply.writeTypedObject(result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }

                default:
                    // Codes not in the table go to Binder.onTransact, which handles the
                    // framework's own codes and returns false for any other.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sending side: each call writes the token and then the arguments, in the same order the
         * Stub reads them, and rethrows an exception the Stub wrote into the reply.
         */
        private static class Proxy implements IMediaPlaybackService {
            /**
             * The remote service binder; every call sends through it, and it is set only in the
             * constructor.
             */
            private IBinder mRemote;

            /**
             * Only asInterface builds a Proxy, and only for a binder that is not a local Stub.
             */
            Proxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, not this object, so passing the interface on to
                // another call sends the service's own binder.
                return mRemote;
            }

            /**
             * Answered from the constant without a transaction.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void registerServiceCallback(IMediaPlaybackServiceCallback callback)
                    throws RemoteException {
                // Both parcels come from Parcel's pool and go back to it in the finally block,
                // even when transact or readException throws; neither may be used after recycle,
                // which is why the result is read inside the try.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is written as a null binder, which the Stub reads back as a
                    // null callback.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 make this a blocking call: the thread waits until the service's
                    // onTransact returns, and a dead service process makes transact throw a
                    // RemoteException.
                    mRemote.transact(Stub.TRANSACTION_registerServiceCallback, data, reply, 0);
                    // Comes first in the reply: the header sits ahead of any result, and a nonzero
                    // header raises the exception here before anything else is read.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterServiceCallback(IMediaPlaybackServiceCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The binder, not the Java object, is what the service receives.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_unregisterServiceCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerVisualizerCallback(IMediaVisualizerCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the visualizer callback's binder; the Stub decodes it as an
                    // IMediaVisualizerCallback.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_registerVisualizerCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterVisualizerCallback(IMediaVisualizerCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Visualizer unregistration uses its own code, separate from the
                    // service-callback pair.
                    mRemote.transact(Stub.TRANSACTION_unregisterVisualizerCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void playTrack(List<TrackInfo> playList, int trackPosition, int playType)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeTypedList writes the size, or -1 for null, then each track behind a
                    // marker through its writeToParcel; the whole list goes in this one parcel.
                    data.writeTypedList(playList);
                    // The ints follow the list in the order the Stub reads them.
                    data.writeInt(trackPosition);
                    data.writeInt(playType);
                    mRemote.transact(Stub.TRANSACTION_playTrack, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addAndPlayTrack(TrackInfo trackInfo, int playType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 here, unlike the Stub's return-value flag, since the track is an
                    // argument; null is written as the 0 marker.
                    data.writeTypedObject(trackInfo, 0);
                    data.writeInt(playType);
                    mRemote.transact(Stub.TRANSACTION_addAndPlayTrack, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addAndPlayTracks(List<TrackInfo> trackList, int position, int playType)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same layout as playTrack under its own code.
                    data.writeTypedList(trackList);
                    data.writeInt(position);
                    data.writeInt(playType);
                    mRemote.transact(Stub.TRANSACTION_addAndPlayTracks, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean addTracks(List<TrackInfo> trackList) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(trackList);
                    // A failed call throws before result is assigned, so the method leaves by the
                    // exception and never returns an unset value.
                    mRemote.transact(Stub.TRANSACTION_addTracks, data, reply, 0);
                    reply.readException();
                    // Any nonzero int counts as true.
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean removeTrack(TrackInfo trackInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The track goes over as its written fields; the service sees a new object,
                    // not this reference.
                    data.writeTypedObject(trackInfo, 0);
                    mRemote.transact(Stub.TRANSACTION_removeTrack, data, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int removeTracks(List<TrackInfo> trackList) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(trackList);
                    mRemote.transact(Stub.TRANSACTION_removeTracks, data, reply, 0);
                    reply.readException();
                    // The int is returned as the service wrote it.
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void moveTrack(int from, int to) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // from first, then to.
                    data.writeInt(from);
                    data.writeInt(to);
                    mRemote.transact(Stub.TRANSACTION_moveTrack, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void moveTrackPosition(int trackPosition, boolean isShuffle, boolean isShouldBePlay)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(trackPosition);
                    // Each boolean becomes 1 or 0.
                    data.writeInt(isShuffle ? 1 : 0);
                    data.writeInt(isShouldBePlay ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_moveTrackPosition, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setQueueFromAvrcp(List<TrackInfo> trackList) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null list is sent as a length of -1.
                    data.writeTypedList(trackList);
                    mRemote.transact(Stub.TRANSACTION_setQueueFromAvrcp, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void play() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // No arguments follow the token.
                    mRemote.transact(Stub.TRANSACTION_play, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pause(boolean isForcePause) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Written as 1 or 0 for the Stub's nonzero test.
                    data.writeInt(isForcePause ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_pause, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stop() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Like play, the request is only the token and the reply only the header.
                    mRemote.transact(Stub.TRANSACTION_stop, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long seek(long whereto) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                long result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // whereto is written as a long, eight bytes, matching the Stub's readLong.
                    data.writeLong(whereto);
                    mRemote.transact(Stub.TRANSACTION_seek, data, reply, 0);
                    reply.readException();
                    // The result is read only after readException has passed.
                    result = reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public TrackInfo next() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                TrackInfo result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_next, data, reply, 0);
                    reply.readException();
                    // readTypedObject returns null for the 0 marker, otherwise a new TrackInfo
                    // from TrackInfo.CREATOR.
                    result = reply.readTypedObject(TrackInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public TrackInfo prev() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                TrackInfo result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_prev, data, reply, 0);
                    reply.readException();
                    // Decoded the same way as next.
                    result = reply.readTypedObject(TrackInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void immediatelyNext() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Returns nothing, so after readException the reply is done.
                    mRemote.transact(Stub.TRANSACTION_immediatelyNext, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void immediatelyPrev() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_immediatelyPrev, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public TrackInfo current() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                TrackInfo result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_current, data, reply, 0);
                    reply.readException();
                    // The result is a new TrackInfo decoded from the reply, so changes to it stay
                    // in this process.
                    result = reply.readTypedObject(TrackInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public TrackInfo getNextTrackInfo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                TrackInfo result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getNextTrackInfo, data, reply, 0);
                    reply.readException();
                    // Null when the service wrote the null marker.
                    result = reply.readTypedObject(TrackInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public TrackInfo getPrevTrackInfo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                TrackInfo result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPrevTrackInfo, data, reply, 0);
                    reply.readException();
                    result = reply.readTypedObject(TrackInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public List<TrackInfo> getTrackList() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<TrackInfo> result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getTrackList, data, reply, 0);
                    reply.readException();
                    // createTypedArrayList returns null for a length of -1 and otherwise a new
                    // ArrayList of decoded tracks.
                    result = reply.createTypedArrayList(TrackInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public List<TrackInfo> getOriginalList() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<TrackInfo> result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getOriginalList, data, reply, 0);
                    reply.readException();
                    // Decoded like getTrackList; each call builds fresh objects.
                    result = reply.createTypedArrayList(TrackInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int getTrackListSize() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getTrackListSize, data, reply, 0);
                    reply.readException();
                    // Plain int read after the header.
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int getTrackPosition() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getTrackPosition, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int getOriginalPosition() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getOriginalPosition, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public long position() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                long result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_position, data, reply, 0);
                    reply.readException();
                    // Longs read with readLong, matching the Stub's writeLong.
                    result = reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public long duration() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                long result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_duration, data, reply, 0);
                    reply.readException();
                    result = reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public long getSecondaryPosition() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                long result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getSecondaryPosition, data, reply, 0);
                    reply.readException();
                    result = reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public long getAudioId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                long result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAudioId, data, reply, 0);
                    reply.readException();
                    // Each id needs its own round trip to the service.
                    result = reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public long getAlbumId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                long result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAlbumId, data, reply, 0);
                    reply.readException();
                    result = reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public long getArtistId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                long result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getArtistId, data, reply, 0);
                    reply.readException();
                    result = reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public String getPath() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPath, data, reply, 0);
                    reply.readException();
                    // readString returns null if the service wrote null.
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public String getTrackName() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getTrackName, data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public String getArtistName() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getArtistName, data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean isPlaying() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isPlaying, data, reply, 0);
                    reply.readException();
                    // Compared with 0, so the Stub's 1 reads as true.
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean isPreparing() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isPreparing, data, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean isHifiFilePlaying() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isHifiFilePlaying, data, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int getPlayType() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPlayType, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int getShuffleMode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getShuffleMode, data, reply, 0);
                    reply.readException();
                    // The raw mode value, unchecked on this side.
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void setShuffleMode(int shuffleMode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The new mode goes as a raw int.
                    data.writeInt(shuffleMode);
                    mRemote.transact(Stub.TRANSACTION_setShuffleMode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getRepeatMode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getRepeatMode, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void setRepeatMode(int repeatMode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(repeatMode);
                    mRemote.transact(Stub.TRANSACTION_setRepeatMode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean getFavoriteValue() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getFavoriteValue, data, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void setFavoriteValue() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // No argument and no result: token out, header back.
                    mRemote.transact(Stub.TRANSACTION_setFavoriteValue, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void notifyFavoriteValueChanged() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_notifyFavoriteValueChanged, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setAudioEffect(int audioEffectMode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(audioEffectMode);
                    mRemote.transact(Stub.TRANSACTION_setAudioEffect, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setCustomEQ(int band, int gain) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // band before gain, the order the Stub reads.
                    data.writeInt(band);
                    data.writeInt(gain);
                    mRemote.transact(Stub.TRANSACTION_setCustomEQ, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setPlaybackSpeed(float speed) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeFloat pairs with the Stub's readFloat; the value is carried as a 32-bit
                    // float.
                    data.writeFloat(speed);
                    mRemote.transact(Stub.TRANSACTION_setPlaybackSpeed, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setPitch(float pitch) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeFloat(pitch);
                    mRemote.transact(Stub.TRANSACTION_setPitch, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean setPhonecertMode(int mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(mode);
                    mRemote.transact(Stub.TRANSACTION_setPhonecertMode, data, reply, 0);
                    reply.readException();
                    // The outcome of the mode change, sent as 1 or 0.
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int getPhonecertMode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPhonecertMode, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void notifyPhonecertSettingChanged(int phonecertType, boolean isOn)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(phonecertType);
                    // isOn after phonecertType, as 1 or 0.
                    data.writeInt(isOn ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_notifyPhonecertSettingChanged, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startTimeLimitter(boolean isBatteryReason) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The single flag goes as 1 or 0.
                    data.writeInt(isBatteryReason ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_startTimeLimitter, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isPushControlActive() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isPushControlActive, data, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int getPushControlStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPushControlStatus, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public String getPushControlCardId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPushControlCardId, data, reply, 0);
                    reply.readException();
                    // May be null if the service returned null.
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void getPushControlMute() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPushControlMute, data, reply, 0);
                    // The reply is read only for the header; no mute value follows it.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setPushControlMute(boolean isMute) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // isMute as 1 or 0.
                    data.writeInt(isMute ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setPushControlMute, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setPushControlVolume(int volLevel) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The level as a raw int; no range check on this side.
                    data.writeInt(volLevel);
                    mRemote.transact(Stub.TRANSACTION_setPushControlVolume, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pushControlVolumeUp() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_pushControlVolumeUp, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pushControlVolumeDown() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_pushControlVolumeDown, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startPushControl(String cardId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeString accepts null, which arrives as null.
                    data.writeString(cardId);
                    mRemote.transact(Stub.TRANSACTION_startPushControl, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopPushControl() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_stopPushControl, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public MediaSession.Token getMediaSessionToken() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                MediaSession.Token result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getMediaSessionToken, data, reply, 0);
                    reply.readException();
                    // Rebuilt with MediaSession.Token.CREATOR; null if the service wrote the null
                    // marker.
                    result = reply.readTypedObject(MediaSession.Token.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }
}
