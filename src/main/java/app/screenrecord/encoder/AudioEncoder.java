/*
 * Captures microphone audio and, from API 29, device playback audio through a MediaProjection. It
 * mixes the two 16-bit stereo PCM streams sample by sample using the gains in AudioGains, and
 * feeds the result to an AAC MediaCodec encoder set up in prepare. startRecording first sets the
 * base recording flags, then runs captureTask on the shared thread pool. That task opens both
 * AudioRecord sources and loops in recordLoop until recording stops, the encoder is stopped or end
 * of stream has been sent. After each fed chunk it calls notifyFrameAvailable, so the base class's
 * own thread drains encoded output into the muxer.
 */
package app.screenrecord.encoder;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import prisario.util.MediaThreadPool;

public class AudioEncoder extends MediaEncoder {
    /**
     * Size in bytes of each read and of each direct buffer; with 16-bit stereo that is 512 sample
     * values, or 256 left/right pairs.
     */
    private static int SAMPLES_PER_FRAME = 1024;// 每次读取的字节数
    private static int SAMPLE_RATE = 44100; // 采样率
    private static int CHANNEL_COUNT = 2;  //双声道

    /**
     * Both gains are read again for every sample, so changes made during recording apply to the
     * next samples mixed.
     */
    private final AudioGains audioGains;
    /**
     * Run of consecutive nonzero mic samples, capped at 200; once it reaches 100 the mic counts as
     * having been heard.
     */
    private final AtomicInteger activeSampleCount;
    /**
     * Run of consecutive zero mic samples after the mic has been heard; any nonzero sample resets
     * it to 0.
     */
    private final AtomicInteger silentSampleCount;
    /**
     * Cleared when the silence callback fires and never set back, so onSilence is raised at most
     * once per encoder.
     */
    private boolean silenceDetectionEnabled = true;
    private SilenceListener silenceListener;
    /**
     * Either may be null when its source could not be opened; recordLoop mixes whichever exist and
     * releases both when it ends.
     */
    private AudioRecord micRecord, internalRecord;
    /**
     * Three direct buffers of SAMPLES_PER_FRAME bytes, reused on every pass: raw mic bytes, raw
     * playback bytes, and the mixed output fed to the codec.
     */
    private final ByteBuffer micBuffer;
    private final ByteBuffer internalBuffer;
    private final ByteBuffer mixBuffer;
    /**
     * Runs on a pool thread: opens both sources with the same buffer size, then stays in
     * recordLoop for the whole recording; exceptions are only logged, so capture simply ends.
     */
    private final Runnable captureTask = new Runnable() {
        @Override
        public void run() {
            try {
                int bufferSize = getBufferSize();
                micRecord = createMicRecord(bufferSize);
                internalRecord = createInternalRecord(bufferSize);
                logInfo("ExecutorFactoryAlex Encoding 启动 = " + Thread.currentThread().getName());
                logInfo("麦克风 = " + micRecord + " bufferSize = " + bufferSize);
                logInfo("内置音频 = " + internalRecord + " bufferSize = " + bufferSize);
                recordLoop();
            } catch (Exception exception) {
                logInfo("音频写入报错");
                logError(exception);
            }
            logDebug("音频写入完成");
            logInfo("ExecutorFactoryAlex Encoding 结束 = " + Thread.currentThread().getName());
        }
    };
    /**
     * Stopped and cleared in release when it is set.
     */
    private MediaProjection mediaProjection;
    /**
     * Built by setMediaProjection; it selects which playback streams the internal AudioRecord
     * captures.
     */
    private AudioPlaybackCaptureConfiguration captureConfig;

    public AudioEncoder(MediaMuxerWrapper muxer, AudioGains audioGains) {
        super(muxer);
        this.audioGains = audioGains;
        this.activeSampleCount = new AtomicInteger();
        this.silentSampleCount = new AtomicInteger();
        this.micBuffer = ByteBuffer.allocateDirect(SAMPLES_PER_FRAME);
        this.internalBuffer = ByteBuffer.allocateDirect(SAMPLES_PER_FRAME);
        this.mixBuffer = ByteBuffer.allocateDirect(SAMPLES_PER_FRAME);
    }

    /**
     * Returns null below API 29, when building throws, or when the record does not reach
     * STATE_INITIALIZED; an uninitialized record is released before returning.
     */
    private AudioRecord createInternalRecord(int bufferSize) {
        if (Build.VERSION.SDK_INT >= 29) {
            try {
                // 基本的音频格式
                final AudioFormat audioFormat = new AudioFormat.Builder()
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setSampleRate(SAMPLE_RATE)
                        .setChannelMask(AudioFormat.CHANNEL_IN_STEREO)
                        .build();
                // captureConfig is read here, at capture start, so setMediaProjection has to be
                // called before startRecording for playback capture to use it.
                final AudioRecord audioRecord = new AudioRecord.Builder()
                        .setAudioFormat(audioFormat)
                        .setBufferSizeInBytes(bufferSize)
                        .setAudioPlaybackCaptureConfig(captureConfig)
                        .build();
                logDebug("内置音频状态 = " + audioRecord.getState());
                if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    audioRecord.release();
                } else {
                    return audioRecord;
                }
            } catch (Exception exception) {
                logInfo("内置音频初始化报错");
                logError(exception);
            }
        }
        return null;
    }

    /**
     * Same 44.1 kHz stereo 16-bit format as the playback source, so both buffers hold matching
     * interleaved samples that can be added index by index; returns null on failure or if not
     * initialized.
     */
    private AudioRecord createMicRecord(int bufferSize) {
        try {
            final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            logDebug("麦克风状态 = " + audioRecord.getState());
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
            } else {
                return audioRecord;
            }
        } catch (Exception exception) {
            logInfo("麦克风初始化报错");
            logError(exception);
        }
        return null;
    }

    /**
     * Decodes one little-endian signed 16-bit sample: bytes 0x34 then 0x12 give 0x1234; offset + 1
     * must stay within the buffer's limit.
     */
    private short readSample(ByteBuffer buffer, int offset) {
        return (short) (((short) (buffer.get(offset) & 0xff)) | (((short) (buffer.get(offset + 1) & 0xff)) << 8));
    }

    /**
     * Returns the first installed encoder that lists AAC; prepare uses it only to check that one
     * exists, then creates the codec by type.
     */
    private static MediaCodecInfo findAacEncoder() {
        for (int i = 0, count = MediaCodecList.getCodecCount(); i < count; i++)
        {
            final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo.isEncoder()) {
                for (String type : codecInfo.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(MediaFormat.MIMETYPE_AUDIO_AAC)) {
                        return codecInfo;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Skipped when mic gain is zero. A zero sample before the nonzero run reaches 100 resets that
     * run; after it, zeros count in silentSampleCount. When 100 zeros in a row follow and at least
     * one second of presentation time has passed, detection is switched off and the listener is
     * called on the capture thread.
     */
    private void checkSilence(short value, long presentationTimeUs) {
        if (audioGains.getMicGain() == 0f) return;
        if (!silenceDetectionEnabled) return;
        if (value != 0) {
            silentSampleCount.set(0);
            if (activeSampleCount.get() < 200) {
                activeSampleCount.incrementAndGet();
            }
        } else {
            if (activeSampleCount.get() >= 100) {
                if (silentSampleCount.incrementAndGet() >= 100 && presentationTimeUs >= 1000000L) {
                    silenceDetectionEnabled = false;
                    // Copied to a local so the field cannot change between the null check and the
                    // call.
                    SilenceListener listener = this.silenceListener;
                    if (listener != null) {
                        listener.onSilence();
                    }
                }
            } else {
                activeSampleCount.set(0);
            }
        }

    }

    /**
     * Runs on the capture thread. The second early return sits inside try, so records already
     * created are still released in finally.
     */
    private void recordLoop() {
        if (micRecord == null && internalRecord == null) {
            return;
        }
        try {
            if (!recording || stopped || endOfStreamSent) {
                return;
            }
            logDebug("AudioThread:start audio recording");
            // Only the opened sources are started; a null source reads as 0 bytes below.
            if (micRecord != null) {
                micRecord.startRecording();
            }
            if (internalRecord != null) {
                internalRecord.startRecording();
            }
            while (recording && !stopped && !endOfStreamSent) {
                // clear resets position and limit so each read fills its buffer from offset 0.
                micBuffer.clear();
                internalBuffer.clear();
                mixBuffer.clear();
                // read returns the byte count, at most SAMPLES_PER_FRAME, or a negative error
                // code; a result of 0 or less leaves that source out of this pass.
                final int micReadBytes = micRecord == null ? 0 : micRecord.read(micBuffer, SAMPLES_PER_FRAME);
                final int internalReadBytes = internalRecord == null ? 0 : internalRecord.read(internalBuffer, SAMPLES_PER_FRAME);
                // If neither source produced bytes, nothing is fed and the loop reads again.
                if (micReadBytes > 0 || internalReadBytes > 0) {
                    final int mixBufferBytes;
                    // The mask clears the lowest bit so only whole 16-bit samples are mixed. With
                    // both sources the shorter read is used: mic 1024 and playback 1023 bytes give
                    // 1023, masked to 1022.
                    if (micReadBytes <= 0) {
                        mixBufferBytes = 0xfffe & internalReadBytes;
                    } else if (internalReadBytes <= 0) {
                        mixBufferBytes = 0xfffe & micReadBytes;
                    } else {
                        mixBufferBytes = 0xfffe & Math.min(micReadBytes, internalReadBytes);
                    }
                    // Each source is scaled by its gain and the two are added, then clamped to the
                    // short range. For example, 20000 from each at gain 1.0 sums to 40000, which
                    // becomes 32767. The result is written back little-endian at the same offset.
                    for (int index = 0; index < mixBufferBytes; index += 2) {
                        short micValue = micReadBytes <= 0 ? 0 : readSample(micBuffer, index);
                        short internalValue = internalReadBytes <= 0 ? 0 : readSample(internalBuffer, index);
                        // Silence detection looks at the raw mic sample, before the gain is
                        // applied.
                        checkSilence(micValue, getPresentationTimeUs());
                        float micAmplifierValue = micValue * audioGains.getMicGain();
                        float internalAmplifierValue = internalValue * audioGains.getInternalGain();
                        float sum = micAmplifierValue + internalAmplifierValue;
                        short mixValue = (short) (Math.min(Math.max(sum, -32768), 32767));
                        mixBuffer.put(index, (byte) (mixValue & 0xff));
                        mixBuffer.put(index + 1, (byte) ((mixValue & 0xff00) >> 8));
                    }
                    // The absolute puts above leave position unchanged; resetting it to 0 makes
                    // feedEncoder copy the buffer from its start.
                    mixBuffer.position(0);
                    // The timestamp comes from MediaEncoder's elapsed-time clock, not from the
                    // number of samples read.
                    feedEncoderSafely(mixBuffer, mixBufferBytes, getPresentationTimeUs());
                    // Wakes the encoder thread to drain codec output for this chunk; it does
                    // nothing once paused, stopped or after end of stream.
                    notifyFrameAvailable();
                }
            }
        } catch (Exception e) {
            logError(e);
        } finally {
            // Both records are released and nulled however the loop ended, so a later captureTask
            // run creates fresh ones.
            logInfo("音频相关API回收");
            if (micRecord != null) {
                micRecord.release();
            }
            micRecord = null;
            if (internalRecord != null) {
                internalRecord.release();
            }
            internalRecord = null;
        }
    }

    /**
     * Uses 25600 bytes unless the platform minimum is larger. In that case it rounds the minimum
     * up to the next multiple of SAMPLES_PER_FRAME and doubles it: a minimum of 30000 gives (29 +
     * 1) * 1024 * 2 = 61440.
     */
    private int getBufferSize() {
        final int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        int bufferSize = 25600;
        if (bufferSize < minBufferSize) {
            bufferSize = ((minBufferSize / SAMPLES_PER_FRAME) + 1) * SAMPLES_PER_FRAME * 2;
        }
        return bufferSize;
    }

    /**
     * Only ever lowers gains to zero. Cases 0 and 1 break to reach the setInternalGain after the
     * switch, while case 2 and unknown values return before it.
     */
    public void setAudioSource(int audioSource) {
        switch (audioSource) {
            case 0: // 麦克风和内置音频都静音
                audioGains.setMicGain(0f);
                break;
            case 1: // 内置音频静音
                break;
            case 2: // 麦克风静音
                audioGains.setMicGain(0f);
                return;
            default:
                return;
        }
        audioGains.setInternalGain(0f);

    }

    /**
     * Matches media, game and unknown usages. The config takes effect when the internal source is
     * next created at capture start.
     */
    public void setMediaProjection(MediaProjection mediaProjection) {
        AudioPlaybackCaptureConfiguration.Builder builder = new AudioPlaybackCaptureConfiguration.Builder(mediaProjection);
        builder.addMatchingUsage(AudioAttributes.USAGE_MEDIA);
        builder.addMatchingUsage(AudioAttributes.USAGE_GAME);
        builder.addMatchingUsage(AudioAttributes.USAGE_UNKNOWN);
        captureConfig = builder.build();
    }

    /**
     * The listener is called on the capture thread, at most once per encoder.
     */
    public void setSilenceListener(SilenceListener silenceListener) {
        this.silenceListener = silenceListener;
    }

    /**
     * Resets track and end-of-stream state, then configures and starts an AAC-LC encoder at 44.1
     * kHz stereo and 64 kbit/s. Without an AAC encoder it returns early and prepared stays false,
     * so feeding and draining do nothing. prepared is set only after the codec has started and the
     * listener has run; a listener exception is logged and does not stop preparation.
     */
    @Override
    protected void prepare() throws IOException {
        logDebug("Audio prepare");
        trackIndex = -1;
        endOfStreamSent = false;
        muxerStarted = false;
        final MediaCodecInfo audioCodecInfo = findAacEncoder();
        if (audioCodecInfo == null) {
            logInfo("Unable to find an appropriate codec for " + MediaFormat.MIMETYPE_AUDIO_AAC);
            return;
        }
        final MediaFormat audioFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, CHANNEL_COUNT);
        audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        audioFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_STEREO);
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
        audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 2);
        // The input limit is twice the record buffer size, well above the SAMPLES_PER_FRAME chunks
        // actually fed.
        audioFormat.setLong(MediaFormat.KEY_MAX_INPUT_SIZE, getBufferSize() * 2L);
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        codec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        logDebug("Audio prepare finishing");
        if (listener != null) {
            try {
                listener.onPrepared(this);
            } catch (final Exception e) {
                logInfo("Audio prepare error");
                logError(e);
            }
        }
        prepared = true;
    }

    /**
     * MediaEncoder.run calls this when stopping. It stops the projection if one is held, ignoring
     * failures, then lets the base class release the codec and muxer.
     */
    @Override
    protected void release() {
        try {
            if (mediaProjection != null) {
                mediaProjection.stop();
            }
        } catch (Exception e) {
        } finally {
            mediaProjection = null;
        }
        super.release();
    }

    /**
     * super.startRecording must come first: it sets recording, which recordLoop checks on entry
     * and would otherwise return at once.
     */
    @Override
    protected void startRecording() {
        super.startRecording();
        MediaThreadPool.getExecutor().execute(captureTask);
    }

    public interface SilenceListener {
        void onSilence();
    }

}
