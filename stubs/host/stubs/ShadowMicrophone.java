/*
 * Stand-in for the device's microphone: a Robolectric shadow of android.media.MediaRecorder.
 * Robolectric's own shadow keeps the recorder's state but hears nothing (getMaxAmplitude is 0) and
 * writes no file. This one hears a WAV file instead: 16-bit PCM, named by the system property
 * mic.wav (default ${stubs.dir}/mic/noise.wav). While recording, each getMaxAmplitude call takes
 * the next 100 ms of samples (looping the file) and answers their peak |sample|; stop() writes
 * the output format's header ("#!AMR-WB\n" for AMR_WB, else "#!AMR\n") and the PCM bytes taken
 * since start() to the output file that was set, unless that file was deleted meanwhile (a
 * device's recorder writes through the file it opened, so a deleted file stays deleted).
 */
package stubs;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {
    // The WAV last loaded: its path, its first channel's samples and its sample rate
    private static String wavPath;
    private static short[] samples;
    private static int sampleRate;

    private short[] pcm;
    private int rate;
    // Next sample to hear; every recorder starts at the top of the file
    private int position;
    private final ByteArrayOutputStream captured = new ByteArrayOutputStream();

    /**
     * The WAV file the microphone hears.
     */
    public static String wavPath() {
        return System.getProperty("mic.wav",
                System.getProperty("stubs.dir", "stubs") + "/mic/noise.wav");
    }

    @Implementation
    @Override
    protected synchronized void start() {
        // A microphone that cannot be read fails to start, as a device's does
        try {
            loadWav();
        } catch (IOException e) {
            throw new RuntimeException("start failed: " + e.getMessage(), e);
        }
        super.start();
        captured.reset();
    }

    @Implementation
    protected synchronized int getMaxAmplitude() {
        if (getState() != STATE_RECORDING) {
            return 0;
        }
        int peak = 0;
        for (int i = 0; i < rate / 10; i++) {
            short sample = pcm[position];
            position = (position + 1) % pcm.length;
            peak = Math.max(peak, Math.abs(sample));
            captured.write(sample & 0xff);
            captured.write((sample >> 8) & 0xff);
        }
        return peak;
    }

    @Implementation
    @Override
    protected synchronized void stop() {
        boolean wasRecording = getState() == STATE_RECORDING;
        super.stop();
        if (wasRecording && getOutputPath() != null && new File(getOutputPath()).exists()) {
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                String header = getOutputFormat() == MediaRecorder.OutputFormat.AMR_WB ? "#!AMR-WB\n" : "#!AMR\n";
                out.write(header.getBytes(StandardCharsets.US_ASCII));
                captured.writeTo(out);
            } catch (IOException e) {
                throw new RuntimeException("stop failed: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Reads the WAV's fmt and data chunks (16-bit PCM; of several channels the first is heard),
     * once per path.
     */
    private void loadWav() throws IOException {
        synchronized (ShadowMicrophone.class) {
            String path = wavPath();
            if (!path.equals(wavPath)) {
                ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(new File(path).toPath()))
                        .order(ByteOrder.LITTLE_ENDIAN);
                if (wav.getInt(0) != 0x46464952 || wav.getInt(8) != 0x45564157) { // "RIFF", "WAVE"
                    throw new IOException(path + " is not a WAV file");
                }
                int channels = 0, bits = 0, rateRead = 0;
                short[] read = null;
                int chunk = 12;
                while (chunk + 8 <= wav.limit()) {
                    int id = wav.getInt(chunk);
                    int size = wav.getInt(chunk + 4);
                    int body = chunk + 8;
                    if (id == 0x20746d66) { // "fmt "
                        channels = wav.getShort(body + 2);
                        rateRead = wav.getInt(body + 4);
                        bits = wav.getShort(body + 14);
                    } else if (id == 0x61746164 && channels > 0) { // "data"
                        if (bits != 16) {
                            throw new IOException(path + ": " + bits + "-bit, not 16-bit PCM");
                        }
                        int frames = Math.min(size, wav.limit() - body) / (2 * channels);
                        read = new short[frames];
                        for (int i = 0; i < frames; i++) {
                            read[i] = wav.getShort(body + i * 2 * channels);
                        }
                    }
                    chunk = body + size + (size & 1);
                }
                if (read == null || read.length == 0 || rateRead < 10) {
                    throw new IOException(path + " holds no 16-bit PCM samples");
                }
                samples = read;
                sampleRate = rateRead;
                wavPath = path;
            }
            pcm = samples;
            rate = sampleRate;
        }
    }
}
