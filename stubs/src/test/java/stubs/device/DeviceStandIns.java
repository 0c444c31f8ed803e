package stubs.device;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.nio.ByteBuffer;

/**
 * The test host's device: an H.264 encoder that takes surface input and an AAC encoder (both
 * Robolectric buffer-mode codecs whose output is their input), and a microphone that delivers a
 * steady tone in real time (44.1 kHz, 16-bit stereo). Call install() before recording.
 */
public final class DeviceStandIns {
    public static final short MIC_SAMPLE = 1000;
    private static final int MIC_BYTES_PER_SECOND = 44100 * 2 * 2;

    private DeviceStandIns() {
    }

    public static void install() {
        addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, "stand-in.avc.encoder",
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface, ShadowInputSurfaceCodec.FRAME_BYTES);
        addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, "stand-in.aac.encoder", 0, 8192);
        // A phone's AudioRecord delivers captured sound at the device's pace; this source fills
        // every read with the same sample and sleeps for its playing time, e.g. 17640 bytes gives
        // 17640 * 1000 / 176400 = 100 ms.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                int size = sizeInBytes & ~1;
                for (int i = 0; i < size; i += 2) {
                    buffer.put(i, (byte) (MIC_SAMPLE & 0xff));
                    buffer.put(i + 1, (byte) (MIC_SAMPLE >> 8));
                }
                try {
                    Thread.sleep(Math.max(1, size * 1000L / MIC_BYTES_PER_SECOND));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    private static void addEncoder(String mime, String name, int colorFormat, int bufferSize) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(format)
                .setIsEncoder(true);
        if (colorFormat != 0) {
            caps.setColorFormats(new int[]{colorFormat});
        }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName(name)
                .setIsEncoder(true)
                .setCapabilities(caps.build())
                .build());
        // A device's H.264 and AAC encoders compress their input; these copy each input buffer
        // unchanged into the output buffer.
        ShadowMediaCodec.addEncoder(mime, new ShadowMediaCodec.CodecConfig(bufferSize, bufferSize,
                (in, out) -> out.put(in)));
    }
}
