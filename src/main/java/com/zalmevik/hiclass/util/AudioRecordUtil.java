/*
 * Records mono 16-bit PCM at 8000 Hz from the microphone into a file in an Audio folder on
 * external storage, and hands each buffer to an optional listener as it is read. The file can be
 * played back through an AudioTrack. startRecord loops on the calling thread while isRecording is
 * true, so the loop ends only when another thread calls stopRecord or setRecording(false).
 * playRecord streams whichever file the last startRecord or setFile set, on a new thread.
 */
package com.zalmevik.hiclass.util;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AudioRecordUtil {
    static String TAG = AudioRecordUtil.class.getSimpleName();
    private AudioRecord mAudioRecord;

    private boolean isRecording = false;
    private File file;

    // android系统api接口定义的音源是framework api层的音源定义
    // 而真正传递到驱动的音源接口是hal层的音源接口
    int voiceSource = MediaRecorder.AudioSource.MIC;// 音频源---手机麦克风

    /**
     * Must stay equal to the 8000 passed to getMinBufferSize below.
     */
    int samHz = 8000;
    int channel = AudioFormat.CHANNEL_IN_MONO;//设置录音的声道---单声道
    int audioFormat = AudioFormat.ENCODING_PCM_16BIT;//设置音频数据块是8位还是16位---16位PCM编码方式
    //缓冲区字节大小
    int bufferSize = AudioRecord.getMinBufferSize(8000, channel, audioFormat) * 2;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void startRecord(String wavFileName) {
        // A call made while already recording returns at once instead of opening a second
        // recorder.
        if(isRecording){
            return;
        }
        FileOutputStream fos = null;
        try {
            String path = Environment.getExternalStorageDirectory().getPath() + File.separator + "Audio";
            File audioFile = new File(path);
            // 如果目录不存在，就创建目录
            if (!audioFile.exists()) {
                audioFile.mkdirs();
            }
            String audioPath = audioFile.getAbsolutePath() + File.separator + wavFileName;
            // Any earlier file with the same name is deleted and recreated empty, so each
            // recording overwrites it.
            file = new File(audioPath);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            fos = new FileOutputStream(file);// 建立一个可存取字节的文件
            //创建AudioRecord对象
            mAudioRecord = new AudioRecord(voiceSource, samHz, channel, audioFormat,
                    bufferSize);
            byte[] buffer = new byte[bufferSize];
            mAudioRecord.startRecording();//开始录音

            int audioSerialNumber = 0;//记录录音数据的序号

            // Set only after startRecording succeeds; once stopRecord clears it, the loop ends
            // after the current read returns.
            isRecording = true;
            while (isRecording) {
                int records = mAudioRecord.read(buffer, 0, bufferSize);
                Log.d(TAG, "startRecord: read =" + records + "bufferSize=" + bufferSize);


                // Reads that return ERROR_INVALID_OPERATION are skipped with no write and no
                // listener call.
                if (AudioRecord.ERROR_INVALID_OPERATION != records) {
                    fos.write(buffer);

                    if (null != mListener) {
                        int isLastData = 0;
                        // A short read marks the last data, for example records 640 with
                        // bufferSize 1280 gives isLastData 1, while a full read gives 0.
                        if (records < bufferSize) {
                            isLastData = 1;
                        }
                        // The same buffer array is refilled on the next pass, so a listener that
                        // keeps the bytes must copy them; the serial number counts only listener
                        // calls and starts at 0.
                        mListener.handleAudioBytes(buffer, audioSerialNumber,isLastData);
                        audioSerialNumber++;
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // If an exception happened before fos was opened, fos is null and the resulting
                // exception is swallowed here.
                fos.close();
            } catch (Exception e) {
            }
        }
    }

    public  void stopRecord() {
        isRecording = false;

        // The null check lets stopRecord run before any recording, or twice in a row, without
        // failing.
        if(null != mAudioRecord) {
            mAudioRecord.stop();
            mAudioRecord.release();
            mAudioRecord = null;
        }

    }

    //边录边播功能
    public  void playRecord() {
        try {
            // Uses the same rate, encoding and buffer size as the recording, with CHANNEL_OUT_MONO
            // matching the mono input.
            AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, samHz, AudioFormat.CHANNEL_OUT_MONO,
                    audioFormat, bufferSize, AudioTrack.MODE_STREAM);
            audioTrack.play();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try (InputStream in = new FileInputStream(file.getAbsolutePath())) {
                        byte[] tempBuffer = new byte[bufferSize];
                        int readCount = 0;
                        // For a FileInputStream, available() drops to 0 at end of file, which ends
                        // playback.
                        while (in.available() > 0) {
                            readCount = in.read(tempBuffer);
                            if ((AudioRecord.ERROR_INVALID_OPERATION == readCount) || (AudioRecord.ERROR_BAD_VALUE == readCount) ||
                                    (AudioRecord.STATE_UNINITIALIZED == readCount) || (AudioTrack.ERROR == readCount)) {
                                continue;
                            } else {
                                audioTrack.write(tempBuffer, 0, readCount);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除文件
     * */
    private  void deleteFile() {
        // Does nothing when no file has been recorded or set.
        if (null == file) {
            return;
        }
        file.delete();
    }

    private AudioBytesListener mListener;

    /**
     * Called on the recording thread once for each accepted read, in order.
     */
    public interface AudioBytesListener {
        public void handleAudioBytes(byte[] bytes , int audioSerialNumber,int isLastData);
    }

    public AudioBytesListener getListener() {
        return mListener;
    }

    public void setListener(AudioBytesListener listener) {
        this.mListener = listener;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setRecording(boolean recording) {
        isRecording = recording;
    }
}
