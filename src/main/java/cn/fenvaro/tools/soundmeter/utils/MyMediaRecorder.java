package cn.fenvaro.tools.soundmeter.utils;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone as AMR-WB into one file and reports its peak amplitude. Each
 * startRecorder uses a new MediaRecorder; delete stops and releases it.
 */
public class MyMediaRecorder {
    private MediaRecorder mMediaRecorder;
    private File myRecAudioFile;
    private boolean isRecording = false;

    public void setMyRecAudioFile(File myRecAudioFile) {
        this.myRecAudioFile = myRecAudioFile;
    }

    /**
     * Starts recording into the file set before. False, with nothing left running, when the
     * recorder cannot be prepared or started.
     */
    public synchronized boolean startRecorder() {
        if (myRecAudioFile == null) {
            return false;
        }
        try {
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
            mMediaRecorder.setOutputFile(myRecAudioFile.getAbsolutePath());
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            isRecording = true;
            return true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            if (mMediaRecorder != null) {
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
            return false;
        }
    }

    /**
     * Peak amplitude since the last call, 0 while not recording. Called from the sampling thread.
     */
    public synchronized float getMaxAmplitude() {
        if (mMediaRecorder != null && isRecording) {
            return mMediaRecorder.getMaxAmplitude();
        }
        return 0;
    }

    /**
     * Stops and releases the recorder; does nothing when none is running.
     */
    public synchronized void delete() {
        if (mMediaRecorder != null) {
            try {
                if (isRecording) {
                    mMediaRecorder.stop();
                }
            } catch (RuntimeException e) {
                // stop() throws when nothing was recorded yet
                e.printStackTrace();
            }
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        isRecording = false;
    }
}
