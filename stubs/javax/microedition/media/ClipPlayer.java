// Part of the stand-in for JSR-135's Manager (replacing MicroEmulator's): the audio/x-wav player,
// playing through a javax.sound.sampled Clip.
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.UnsupportedAudioFileException;

final class ClipPlayer extends MediaPlayer {

    private AudioFormat format;
    private byte[] samples;
    private Clip clip;
    /** The media time play() last started at, and System.nanoTime() then. */
    private long playedFrom;
    private long playedAt;

    ClipPlayer(byte[] data) {
        super(Manager.WAV, data);
    }

    long parse(byte[] data) throws MediaException {
        try {
            AudioInputStream in = AudioSystem.getAudioInputStream(new ByteArrayInputStream(data));
            AudioFormat f = in.getFormat();
            if (!f.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED)
                    && !f.getEncoding().equals(AudioFormat.Encoding.PCM_UNSIGNED)) {
                in = AudioSystem.getAudioInputStream(
                        new AudioFormat(f.getSampleRate(), 16, f.getChannels(), true, false), in);
            }
            format = in.getFormat();
            samples = Manager.readAll(in);
        } catch (UnsupportedAudioFileException e) {
            throw new MediaException("Not WAV data: " + e);
        } catch (IOException e) {
            throw new MediaException("Unreadable WAV data: " + e);
        } catch (RuntimeException e) {
            throw new MediaException("Unplayable WAV data: " + e);
        }
        long frames = samples.length / format.getFrameSize();
        return (long) (frames * 1000000.0 / format.getFrameRate());
    }

    void acquire() throws MediaException {
        try {
            clip = AudioSystem.getClip();
            clip.open(format, samples, 0, samples.length - samples.length % format.getFrameSize());
        } catch (Exception e) {
            release();
            throw new MediaException("No audio playback: " + e);
        }
    }

    void release() {
        if (clip != null) {
            clip.close();
        }
        clip = null;
    }

    void play(long from) {
        clip.setMicrosecondPosition(from);
        clip.start();
        playedFrom = from;
        playedAt = System.nanoTime();
    }

    void halt() {
        clip.stop();
    }

    /**
     * The clip's position, but never ahead of the time that has passed: a device that takes
     * samples faster than it could play them (like ALSA's null device) must not speed up the media.
     */
    long position() {
        return Math.min(clip.getMicrosecondPosition(), clock());
    }

    boolean atEnd() {
        return !clip.isRunning() && clock() >= duration;
    }

    private long clock() {
        return playedFrom + (System.nanoTime() - playedAt) / 1000;
    }

    void setDeviceLevel(int level) {
        if (clip.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
            FloatControl gain = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
            float db = level == 0 ? gain.getMinimum() : (float) (20 * Math.log10(level / 100.0));
            gain.setValue(Math.max(gain.getMinimum(), Math.min(gain.getMaximum(), db)));
        }
    }

    /** WAV files carry no title this player reads. */
    String title() {
        return null;
    }
}
