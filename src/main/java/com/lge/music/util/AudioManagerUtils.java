/*
 * Walks the output devices the AudioManager reports and returns false at the first external output
 * type it knows, so any one such device decides the answer. Only when none of the listed types is
 * present does it report the built-in speaker.
 */
package com.lge.music.util;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

public class AudioManagerUtils {

    /**
     * Whether audio goes out of the device's own speaker, that is no headset, Bluetooth, USB,
     * HDMI or line output is connected.
     */
    public static boolean isAudioOutSpeaker(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // GET_DEVICES_OUTPUTS limits the scan to sinks, and the device order does not matter
        // because any listed type ends the loop at once with false.
        for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            switch (device.getType()) {
            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
            case AudioDeviceInfo.TYPE_LINE_ANALOG:
            case AudioDeviceInfo.TYPE_LINE_DIGITAL:
            case AudioDeviceInfo.TYPE_AUX_LINE:
            case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
            case AudioDeviceInfo.TYPE_BLE_HEADSET:
            case AudioDeviceInfo.TYPE_BLE_SPEAKER:
            case AudioDeviceInfo.TYPE_HEARING_AID:
            case AudioDeviceInfo.TYPE_USB_DEVICE:
            case AudioDeviceInfo.TYPE_USB_ACCESSORY:
            case AudioDeviceInfo.TYPE_USB_HEADSET:
            case AudioDeviceInfo.TYPE_HDMI:
            case AudioDeviceInfo.TYPE_DOCK:
                ELog.d("audio out = " + device.getType());
                return false;
            default:
                break;
            }
        }
        // Reached when no listed type was found, which includes an empty device list and outputs
        // of unlisted types.
        return true;
    }
}
