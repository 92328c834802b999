// Part of the stand-in for JSR-135's Manager (replacing MicroEmulator's): the audio/midi player,
// playing through javax.sound.midi's Sequencer and the default Synthesizer.
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Synthesizer;
import javax.sound.midi.Track;

/**
 * Plays MIDI for the shared player life cycle: parse reads the bytes into a Sequence and takes the
 * title from the first non-blank track-name event; acquire opens the default synthesizer and an
 * unconnected sequencer and routes the sequencer's output through a VolumeFilter; release closes
 * both. Volume reaches the sound only through that filter, which sends each channel-volume
 * controller (7) as the music's value times the level over 100, so 80 at level 50 goes out as 40.
 * For that reason setDeviceLevel needs acquire to have run first.
 */
final class SequencePlayer extends MediaPlayer {

    private static final int TRACK_NAME = 0x03;

    private Sequence sequence;
    private String title;
    private Synthesizer synthesizer;
    private Sequencer sequencer;
    private VolumeFilter filter;

    SequencePlayer(byte[] data) {
        super(Manager.MIDI, data);
    }

    long parse(byte[] data) throws MediaException {
        try {
            sequence = MidiSystem.getSequence(new ByteArrayInputStream(data));
        } catch (InvalidMidiDataException e) {
            throw new MediaException("Not MIDI data: " + e);
        } catch (IOException e) {
            throw new MediaException("Unreadable MIDI data: " + e);
        } catch (RuntimeException e) {
            throw new MediaException("Unreadable MIDI data: " + e);
        }
        title = findTitle(sequence);
        return sequence.getMicrosecondLength();
    }

    void acquire() throws MediaException {
        try {
            synthesizer = MidiSystem.getSynthesizer();
            synthesizer.open();
            sequencer = MidiSystem.getSequencer(false);
            sequencer.open();
            sequencer.setSequence(sequence);
            filter = new VolumeFilter(synthesizer.getReceiver());
            sequencer.getTransmitter().setReceiver(filter);
        } catch (Exception e) {
            release();
            throw new MediaException("No MIDI playback: " + e);
        }
    }

    void release() {
        if (sequencer != null) {
            sequencer.close();
        }
        if (synthesizer != null) {
            synthesizer.close();
        }
        sequencer = null;
        synthesizer = null;
        filter = null;
    }

    void play(long from) {
        sequencer.setMicrosecondPosition(from);
        sequencer.start();
    }

    void halt() {
        sequencer.stop();
    }

    long position() {
        return sequencer.getMicrosecondPosition();
    }

    boolean atEnd() {
        return !sequencer.isRunning();
    }

    void setDeviceLevel(int level) {
        filter.setLevel(level);
    }

    String title() {
        return title;
    }

    /** The text of the first non-blank track-name meta event, trimmed, or null. */
    private static String findTitle(Sequence sequence) {
        Track[] tracks = sequence.getTracks();
        for (int t = 0; t < tracks.length; t++) {
            for (int i = 0; i < tracks[t].size(); i++) {
                MidiMessage message = tracks[t].get(i).getMessage();
                if (message instanceof MetaMessage && ((MetaMessage) message).getType() == TRACK_NAME) {
                    String text = decode(((MetaMessage) message).getData()).trim();
                    if (text.length() > 0) {
                        return text;
                    }
                }
            }
        }
        return null;
    }

    /** MIDI text has no set encoding: UTF-8 when the bytes are valid UTF-8, else ISO-8859-1. */
    private static String decode(byte[] bytes) {
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, StandardCharsets.ISO_8859_1);
        }
    }

    /**
     * Passes the sequencer's messages on to the synthesizer with each channel's volume
     * (controller 7) scaled by the player's level, 0..100.
     */
    private static final class VolumeFilter implements Receiver {

        private static final int CHANNEL_VOLUME = 7;

        private final Receiver out;
        /** The channel volumes the music asked for; General MIDI starts them at 100. */
        private final int[] channelVolumes = new int[16];
        private int level = 100;

        VolumeFilter(Receiver out) {
            this.out = out;
            Arrays.fill(channelVolumes, 100);
        }

        public synchronized void send(MidiMessage message, long timeStamp) {
            if (message instanceof ShortMessage) {
                ShortMessage m = (ShortMessage) message;
                if (m.getCommand() == ShortMessage.CONTROL_CHANGE && m.getData1() == CHANNEL_VOLUME) {
                    channelVolumes[m.getChannel()] = m.getData2();
                    sendVolume(m.getChannel(), timeStamp);
                    return;
                }
            }
            out.send(message, timeStamp);
        }

        synchronized void setLevel(int newLevel) {
            level = newLevel;
            for (int channel = 0; channel < 16; channel++) {
                sendVolume(channel, -1);
            }
        }

        private void sendVolume(int channel, long timeStamp) {
            try {
                out.send(new ShortMessage(ShortMessage.CONTROL_CHANGE, channel, CHANNEL_VOLUME,
                        channelVolumes[channel] * level / 100), timeStamp);
            } catch (InvalidMidiDataException e) {
                throw new IllegalStateException(e.toString()); // the values are always in range
            }
        }

        public void close() {
        }
    }
}
