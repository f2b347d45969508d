/*
 * Turns Android key events into the integer codes that canvases receive. Menu, clear or delete,
 * and back get fixed negative codes first; keys that produce a character get it from the device's
 * KeyCharacterMap; other recognised keys get fixed codes or keep their Android code. Volume keys
 * also change the music stream volume during conversion, and DisplaySurface converts both key-down
 * and key-up events.
 */
package app.render;

import game.gbox.CSfklm_GBox;

import android.media.AudioManager;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

public class KeyMapper {

    /**
     * Loaded once for the device id passed to the constructor.
     */
    KeyCharacterMap charMap;

    public KeyMapper(int deviceId)  {
        charMap = KeyCharacterMap.load(deviceId);
    }

    private boolean isVolumeUp(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_VOLUME_UP;
    }

    private boolean isVolumeDown(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_VOLUME_DOWN;
    }


    /**
     * The early branches win, so menu and back return -111 and -7 before the later menu and back
     * checks run. A nonzero character wins next; for example, shift plus A gives 'A', which is 65.
     * Otherwise volume, back, home and menu get their fixed codes in that order, fire and D-pad
     * keys keep their Android code, and anything else returns 0.
     */
    public int convert(int androidKeyCode, KeyEvent event, BaseCanvas canvas) {
        event.getFlags();
        if (androidKeyCode == KeyEvent.KEYCODE_MENU) {
            return -111;
        } else if (androidKeyCode == KeyEvent.KEYCODE_CLEAR || androidKeyCode == KeyEvent.KEYCODE_DEL) {
            return -8;
        } else if (androidKeyCode == KeyEvent.KEYCODE_BACK) {
            return -7;
        } else {
            int eventKeyCode = event.getKeyCode();

            int metaState = event.getMetaState();
            int gbox_code = charMap.get(eventKeyCode, metaState);

            // charMap.get returns 0 when the key produces no character, which sends the event on
            // to the fixed-code checks.
            boolean noCharacter = gbox_code == 0;
            boolean isFire = isFire(androidKeyCode);
            boolean isBack = isBack(androidKeyCode);
            boolean isMenu = isMenu(androidKeyCode);
            boolean isDirectionalPad = canvas.mapKeyCode(androidKeyCode) != 0;
            boolean isVolumeUp = isVolumeUp(androidKeyCode);
            boolean isVolumeDown = isVolumeDown(androidKeyCode);
            boolean isHome = isHome(androidKeyCode);
            if (!noCharacter) {
                return gbox_code;
            } else if (isHome || isDirectionalPad || isFire || isBack || isMenu || isVolumeUp || isVolumeDown) {
                if (isVolumeUp) {
                    CSfklm_GBox.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    gbox_code = -13;
                } else if (isVolumeDown) {
                    CSfklm_GBox.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    gbox_code = -14;
                } else if (isBack) {
                    gbox_code = 32768;
                } else if (isHome) {
                    gbox_code = 2097152;
                } else if (isMenu) {
                    gbox_code = 1048576;
                } else {
                    // fire and directional keys keep the Android key code
                    gbox_code = androidKeyCode;
                }
            }
            return gbox_code;
        }
    }

    public boolean isFire(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_CLEAR;
    }

    boolean isHome(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_HOME;
    }

    public boolean isBack(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    public boolean isMenu(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_MENU;
    }
}
