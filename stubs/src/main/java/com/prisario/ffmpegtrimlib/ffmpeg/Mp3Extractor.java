/*
 * Unlike FFmpeg's MP3 output, which begins with an ID3v2 tag, the file holds bare MP3 frames: the
 * LAME port's automatic tag writing is switched off at setup and nothing else writes a tag.
 */
package com.prisario.ffmpegtrimlib.ffmpeg;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.lb.library.CancelFlag;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Part of the FFmpeg stand-in (see FfmpegServiceWrapper): "-ss S -t D -vn -acodec libmp3lame".
 * The first audio track is decoded to 16-bit PCM with MediaCodec, the samples of the range are
 * kept, and they are encoded as a 128 kbit/s MP3 with the served pure-Java LAME port jump3r.
 */
final class Mp3Extractor {
    private static final long TIMEOUT_US = 10000;
    private static final int BIT_RATE_KBPS = 128;

    private final CancelFlag cancel;
    private final Mp4Editor.Progress progress;
    private final long startUs;
    private final long endUs;
    private Lame lame;
    private LameGlobalFlags flags;
    private OutputStream out;
    private byte[] mp3Buffer = new byte[0];
    private long firstTimeUs = -1;
    private long decodedFrames;
    private int lastPercent = -1;

    private Mp3Extractor(long startMs, long durationMs, CancelFlag cancel, Mp4Editor.Progress progress) {
        this.startUs = startMs * 1000;
        this.endUs = (startMs + durationMs) * 1000;
        this.cancel = cancel;
        this.progress = progress;
    }

    static void extract(String inPath, String outPath, long startMs, long durationMs, CancelFlag cancel, Mp4Editor.Progress progress)
            throws IOException {
        new Mp3Extractor(startMs, durationMs, cancel, progress).run(inPath, outPath);
    }

    private void run(String inPath, String outPath) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        boolean complete = false;
        try {
            extractor.setDataSource(inPath);
            MediaFormat audioFormat = null;
            for (int i = 0; i < extractor.getTrackCount() && audioFormat == null; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (format.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                    audioFormat = format;
                    extractor.selectTrack(i);
                }
            }
            if (audioFormat == null) {
                throw new IOException("no audio track");
            }
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            decoder = MediaCodec.createDecoderByType(audioFormat.getString(MediaFormat.KEY_MIME));
            decoder.configure(audioFormat, null, null, 0);
            decoder.start();

            File file = new File(outPath);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            decode(extractor, decoder, audioFormat);
            if (flags == null) {
                throw new IOException("no audio in the range");
            }
            write(lame.lame_encode_flush(flags, mp3Buffer, 0, mp3Buffer.length));
            out.close();
            complete = true;
        } finally {
            extractor.release();
            if (decoder != null) {
                try {
                    decoder.stop();
                } catch (RuntimeException ignored) {
                }
                decoder.release();
            }
            if (flags != null) {
                lame.lame_close(flags);
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            if (!complete) {
                new File(outPath).delete();
            }
        }
    }

    private void decode(MediaExtractor extractor, MediaCodec decoder, MediaFormat format) throws IOException {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        while (true) {
            if (cancel.isCancelled()) {
                throw new IOException("cancelled");
            }
            if (!inputDone) {
                int index = decoder.dequeueInputBuffer(TIMEOUT_US);
                if (index >= 0) {
                    int size = extractor.readSampleData(decoder.getInputBuffer(index), 0);
                    if (size < 0 || extractor.getSampleTime() > endUs) {
                        decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        decoder.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }
            int index = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                format = decoder.getOutputFormat();
            } else if (index >= 0) {
                boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                if (info.size > 0) {
                    ByteBuffer buffer = decoder.getOutputBuffer(index);
                    buffer.position(info.offset);
                    buffer.limit(info.offset + info.size);
                    end |= encode(buffer.slice().order(ByteOrder.nativeOrder()).asShortBuffer(), format, info.presentationTimeUs);
                }
                decoder.releaseOutputBuffer(index, false);
                if (end) {
                    return;
                }
            }
        }
    }

    /**
     * Encodes the frames of one PCM buffer that lie in the range; the time of a frame is counted
     * from the first buffer's time. Returns true once the end of the range is reached.
     */
    private boolean encode(ShortBuffer pcm, MediaFormat format, long timeUs) throws IOException {
        int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        if (firstTimeUs < 0) {
            firstTimeUs = timeUs;
        }
        int frames = pcm.remaining() / channels;
        long bufferStartUs = firstTimeUs + decodedFrames * 1000000 / sampleRate;
        decodedFrames += frames;
        int from = (int) Math.max(0, Math.min(frames, (startUs - bufferStartUs) * sampleRate / 1000000));
        int to = (int) Math.max(0, Math.min(frames, (endUs - bufferStartUs) * sampleRate / 1000000));
        if (to > from) {
            if (flags == null) {
                init(channels, sampleRate);
            }
            int[] left = new int[to - from];
            int[] right = new int[to - from];
            for (int i = from; i < to; i++) {
                // 16-bit samples in the top half of the int, as lame_encode_buffer_int expects
                left[i - from] = pcm.get(i * channels) << 16;
                // With more than two channels, only channels 0 and 1 are kept and the rest are
                // dropped, whereas FFmpeg mixes them down to stereo; mono input is copied into
                // both arrays, but num_channels is then 1.
                right[i - from] = pcm.get(i * channels + (channels > 1 ? 1 : 0)) << 16;
            }
            int size = (int) (1.25 * left.length) + 7200;
            if (mp3Buffer.length < size) {
                mp3Buffer = new byte[size];
            }
            write(lame.lame_encode_buffer_int(flags, left, right, left.length, mp3Buffer, 0, mp3Buffer.length));
        }
        long doneUs = bufferStartUs + frames * 1000000L / sampleRate - startUs;
        int percent = (int) Math.max(0, Math.min(99, doneUs * 100 / Math.max(1, endUs - startUs)));
        if (percent > lastPercent) {
            lastPercent = percent;
            progress.onProgress(percent);
        }
        return to < frames;
    }

    private void init(int channels, int sampleRate) throws IOException {
        lame = new Lame();
        GainAnalysis gainAnalysis = new GainAnalysis();
        BitStream bitStream = new BitStream();
        Presets presets = new Presets();
        QuantizePVT quantizePVT = new QuantizePVT();
        Quantize quantize = new Quantize();
        VBRTag vbrTag = new VBRTag();
        Version version = new Version();
        ID3Tag id3Tag = new ID3Tag();
        Reservoir reservoir = new Reservoir();
        Takehiro takehiro = new Takehiro();
        MPGLib mpgLib = new MPGLib();
        Interface mpgInterface = new Interface();
        Common common = new Common();
        lame.setModules(gainAnalysis, bitStream, presets, quantizePVT, quantize, vbrTag, version, id3Tag, mpgLib);
        bitStream.setModules(gainAnalysis, mpgLib, version, vbrTag);
        id3Tag.setModules(bitStream, version);
        presets.setModules(lame);
        quantize.setModules(bitStream, reservoir, quantizePVT, takehiro);
        quantizePVT.setModules(takehiro, reservoir, lame.enc.psy);
        reservoir.setModules(bitStream);
        takehiro.setModules(quantizePVT);
        vbrTag.setModules(lame, bitStream, version);
        mpgLib.setModules(mpgInterface, common);
        mpgInterface.setModules(vbrTag, common);

        flags = lame.lame_init();
        flags.num_channels = Math.min(2, channels);
        flags.in_samplerate = sampleRate;
        flags.brate = BIT_RATE_KBPS;
        flags.quality = 5;
        // the stream is written once, front to back, so there is no VBR/Info header to fill in
        flags.bWriteVbrTag = false;
        id3Tag.id3tag_init(flags);
        flags.write_id3tag_automatic = false;
        if (lame.lame_init_params(flags) < 0) {
            throw new IOException("unsupported audio format " + channels + "x" + sampleRate);
        }
    }

    private void write(int size) throws IOException {
        if (size < 0) {
            throw new IOException("mp3 encoder error " + size);
        }
        out.write(mp3Buffer, 0, size);
    }
}
