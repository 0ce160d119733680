// Stand-in for the Centerm sound helper: plays raw resources through Android's SoundPool.
package com.centerm.mid.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

public class MySoundPlayer {

    private SoundPool soundPool;
    private Context context;
    private final SparseIntArray sounds = new SparseIntArray();

    public void initSounds(Context context) {
        this.context = context;
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
    }

    public void addSound(int id, int rawRes) {
        sounds.put(id, soundPool.load(context, rawRes, 1));
    }

    public void playSound(int id) {
        soundPool.play(sounds.get(id), 1f, 1f, 1, 0, 1f);
    }
}
