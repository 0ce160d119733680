/*
 * Checks the speech helper's two phases against Robolectric's TextToSpeech and SoundPool shadows.
 * Until the engine's init listener reports SUCCESS, speak plays the R.raw.signin clip and nothing
 * is spoken. Once it does, with Chinese available, the text goes to the engine and the clip stays
 * silent. TtsUtil and SoundManager are singletons, and the pool is read out of SoundManager by
 * reflection so that its shadow can record plays.
 */
package com.dormenix.edus.base.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.SoundPool;
import android.speech.tts.TextToSpeech;

import com.dormenix.edus.base.R;

import java.lang.reflect.Field;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * Speech through Android's TextToSpeech, with the clip played until the engine is ready.
 */
@RunWith(RobolectricTestRunner.class)
public class TtsUtilTest {

    @Test
    public void speakPlaysTheClipUntilTtsIsReadyThenSpeaks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array, because the anonymous callback can only capture an effectively
        // final local yet must report back.
        boolean[] ready = new boolean[1];
        TtsUtil.getInstance().init(app, new TtsUtil.TtsCallback() {
            @Override public void initSuccess() { ready[0] = true; }
            @Override public void initFail() { }
        });
        ShadowSoundPool pool = shadowOf(soundPool());

        TtsUtil.getInstance().speak("签到成功", 13);
        assertTrue(pool.wasResourcePlayed(R.raw.signin));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals(null, shadowOf(tts).getLastSpokenText());

        // The engine reports ready (the host's part): Chinese is available.
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(ready[0]);
        // Drops the earlier play of the clip, so the assertion below sees only what the second
        // speak does.
        pool.clearPlayed();
        TtsUtil.getInstance().speak("张三签到成功", 13);
        assertEquals("张三签到成功", shadowOf(tts).getLastSpokenText());
        assertFalse(pool.wasResourcePlayed(R.raw.signin));

        // The warning sound goes through the same pool that soundPool() reads.
        SoundManager.getInstance().playWarning();
        assertTrue(pool.wasResourcePlayed(R.raw.warning));
    }

    private static SoundPool soundPool() throws Exception {
        Field field = SoundManager.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        return (SoundPool) field.get(SoundManager.getInstance());
    }
}
