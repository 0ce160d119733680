/*
 * Integer sound keys; SoundManager loads the beep clip under BEEP, which is 0.
 */
package com.dormenix.edus.base.tts;

public class SoundType {
    public static final int BEEP = 0;
    public static final int RECORD = 1;
    public static final int TTS = 2;
    public static final int TTS_P = 3;
    public static final int TTS_Z = 4;
}
