/*
 * Stands in for a sound card, which these machines lack. Java Sound finds it through
 * META-INF/services; its one mixer hands out SourceDataLines that take the audio of the MIDI
 * synthesizer and discard it at the pace of the line's format. Only the members that the
 * synthesizer and Java Sound call do anything.
 */
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public final class StandInSoundCard extends MixerProvider {

    private static final Mixer.Info INFO = new Mixer.Info("Stand-in sound card", "none", "Discards what it plays", "1") {};
    private static final Line.Info LINE = new Line.Info(SourceDataLine.class);

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] { INFO };
    }

    public Mixer getMixer(final Mixer.Info info) {
        if (info != null && info != INFO) {
            throw new IllegalArgumentException(info.toString());
        }
        return new Card();
    }

    private abstract static class Part implements Line {
        boolean open;
        public void open() { this.open = true; }
        public void close() { this.open = false; }
        public boolean isOpen() { return this.open; }
        public Control[] getControls() { return new Control[0]; }
        public boolean isControlSupported(final Control.Type type) { return false; }
        public Control getControl(final Control.Type type) { throw new IllegalArgumentException(type.toString()); }
        /**
         * Listeners are ignored in this stub, while Java Sound lines send them OPEN, CLOSE, START
         * and STOP events.
         */
        public void addLineListener(final LineListener listener) {}
        public void removeLineListener(final LineListener listener) {}
    }

    private static final class Card extends Part implements Mixer {
        public Mixer.Info getMixerInfo() { return INFO; }
        public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
        public Line.Info[] getSourceLineInfo() { return new Line.Info[] { LINE }; }
        public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
        public Line.Info[] getSourceLineInfo(final Line.Info info) { return this.isLineSupported(info) ? this.getSourceLineInfo() : new Line.Info[0]; }
        public Line.Info[] getTargetLineInfo(final Line.Info info) { return new Line.Info[0]; }
        public boolean isLineSupported(final Line.Info info) { return info.getLineClass() == SourceDataLine.class; }
        public int getMaxLines(final Line.Info info) { return AudioSystem.NOT_SPECIFIED; }
        public Line[] getSourceLines() { return new Line[0]; }
        public Line[] getTargetLines() { return new Line[0]; }
        public void synchronize(final Line[] lines, final boolean maintainSync) { throw new IllegalArgumentException(); }
        public void unsynchronize(final Line[] lines) {}
        public boolean isSynchronizationSupported(final Line[] lines, final boolean maintainSync) { return false; }

        public Line getLine(final Line.Info info) {
            if (!this.isLineSupported(info)) {
                throw new IllegalArgumentException(info.toString());
            }
            return new Silence();
        }
    }

    /** Takes audio and drops it, returning from write() once that much would have played. */
    private static final class Silence extends Part implements SourceDataLine {
        private AudioFormat format = new AudioFormat(44100f, 16, 2, true, false);
        private int bufferSize;
        private boolean running;
        private long playedUntil;

        public void open(final AudioFormat format, final int bufferSize) {
            this.format = format;
            this.bufferSize = bufferSize;
            this.open = true;
        }
        public void open(final AudioFormat format) { this.open(format, this.bufferSize); }
        public Line.Info getLineInfo() { return LINE; }
        public AudioFormat getFormat() { return this.format; }
        public int getBufferSize() { return this.bufferSize; }
        /**
         * Always reports the whole buffer as free in this stub, whereas a real line reports only
         * the unfilled part.
         */
        public int available() { return this.bufferSize; }
        public void start() { this.running = true; }
        public void stop() { this.running = false; }
        public boolean isRunning() { return this.running; }
        public boolean isActive() { return this.running; }
        /**
         * drain returns at once in this stub, whereas a real line blocks until its queued data has
         * played.
         */
        public void drain() {}
        public void flush() {}
        /**
         * Positions stay at 0 in this stub, while a real line's frame and microsecond positions
         * advance as audio plays.
         */
        public int getFramePosition() { return 0; }
        public long getLongFramePosition() { return 0L; }
        public long getMicrosecondPosition() { return 0L; }
        public float getLevel() { return AudioSystem.NOT_SPECIFIED; }

        public int write(final byte[] data, final int offset, final int length) {
            final int frameCount = length / this.format.getFrameSize();
            final long now = System.nanoTime();
            this.playedUntil = Math.max(this.playedUntil, now) + (long)(frameCount * 1e9 / this.format.getFrameRate());
            try {
                Thread.sleep((this.playedUntil - now) / 1000000L);
            }
            catch (InterruptedException x) {
                Thread.currentThread().interrupt();
            }
            return length;
        }
    }
}
