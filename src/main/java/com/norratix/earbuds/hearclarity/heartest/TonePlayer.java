package com.norratix.earbuds.hearclarity.heartest;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.norratix.earbuds.bluetoothlibrary.bluetooth.BluetoothDeviceManager;

/**
 * Plays the hearing test tones through AudioTrack: a sine at the tested frequency in one ear only,
 * at a level in dB HL. The level in dB SPL adds the frequency's RETSPL (getRETSPLLevel); the
 * earbuds give FULL_SCALE_SPL plus the ear's and frequency's getMaxSound at full scale.
 */
public class TonePlayer {

    static final int SAMPLE_RATE = 44100;
    /** Nominal level of the earbuds at full scale, in dB SPL. */
    static final int FULL_SCALE_SPL = 100;
    private static final int BEEP_MS = 400;
    private static final int GAP_MS = 300;
    private static final int RAMP_MS = 10;

    private AudioTrack track;

    /** Full-scale fraction of a tone of dbHL at the frequency in the given ear, at most 1. */
    static double amplitude(int frequency, int dbHL, boolean isLeft) {
        short fre = (short) frequency;
        double dbFullScale = dbHL + BluetoothDeviceManager.getRETSPLLevel(fre)
                - FULL_SCALE_SPL - BluetoothDeviceManager.getMaxSound(fre, isLeft);
        return Math.min(1.0, Math.pow(10, dbFullScale / 20));
    }

    /**
     * Stops what is playing and plays count beeps (16-bit stereo, the other ear silent).
     */
    public void play(int frequency, int dbHL, boolean isLeft, int count) {
        stop();
        int beep = SAMPLE_RATE * BEEP_MS / 1000;
        int period = beep + SAMPLE_RATE * GAP_MS / 1000;
        int ramp = SAMPLE_RATE * RAMP_MS / 1000;
        double peak = 32767 * amplitude(frequency, dbHL, isLeft);
        byte[] pcm = new byte[period * count * 4];
        for (int n = 0; n < count; n++) {
            for (int i = 0; i < beep; i++) {
                double envelope = Math.min(1.0, Math.min(i, beep - 1 - i) / (double) ramp);
                short sample = (short) Math.round(peak * envelope * Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE));
                // Little-endian frames of left then right.
                int at = ((n * period + i) * 2 + (isLeft ? 0 : 1)) * 2;
                pcm[at] = (byte) sample;
                pcm[at + 1] = (byte) (sample >> 8);
            }
        }
        track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, pcm.length, AudioTrack.MODE_STATIC);
        track.write(pcm, 0, pcm.length);
        track.play();
    }

    public void stop() {
        if (track != null) {
            // release also stops it.
            track.release();
            track = null;
        }
    }
}
