/*
 * Writes small MP4 files with mp4parser from in-memory tracks and reads their video samples back,
 * so tests can tell exactly which samples a trim or join kept. mp4 builds a movie of two
 * ClipTracks, one video and one audio, each with 30 samples of 100 ms. videoSamples parses a file
 * and turns the first two bytes of each video sample into a "clip:index" string. The sample bytes
 * are markers, not encoded frames.
 */
package com.prisario.ffmpegtrimlib.view;

import org.mp4parser.boxes.sampleentry.AudioSampleEntry;
import org.mp4parser.boxes.sampleentry.SampleEntry;
import org.mp4parser.boxes.sampleentry.VisualSampleEntry;
import org.mp4parser.muxer.AbstractTrack;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Sample;
import org.mp4parser.muxer.SampleImpl;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.TrackMetaData;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Short real MP4 files for the video tool tests: 3 s, 30 video samples at 10 fps with a key frame
 * every 0.5 s and 30 audio samples; every sample holds {clip, index}.
 */
public final class TestVideos {

    private TestVideos() {
    }

    public static File mp4(File file, int clip) throws IOException {
        VisualSampleEntry visual = new VisualSampleEntry("avc1");
        visual.setWidth(4);
        visual.setHeight(4);
        AudioSampleEntry audio = new AudioSampleEntry("mp4a");
        audio.setSampleRate(44100);
        audio.setChannelCount(2);
        Movie movie = new Movie();
        // Sync sample numbers are 1-based, so 1, 6, 11, 16, 21, 26 mark sample indices 0, 5, 10,
        // 15, 20, 25. With 100 ms samples those fall at 0.0, 0.5, 1.0, 1.5, 2.0 and 2.5 s.
        movie.addTrack(new ClipTrack("vide", visual, clip, new long[]{1, 6, 11, 16, 21, 26}));
        // With null no sync sample list is given, which in MP4 means every audio sample counts as
        // a sync sample.
        movie.addTrack(new ClipTrack("soun", audio, clip, null));
        // Creates missing parent folders so the caller may name a file in a new subfolder.
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            new DefaultMp4Builder().build(movie).writeContainer(stream.getChannel());
        }
        return file;
    }

    /** The {clip, index} pairs of the file's video samples, in order. */
    public static List<String> videoSamples(File file) throws IOException {
        List<String> result = new ArrayList<>();
        for (Track track : MovieCreator.build(file.getPath()).getTracks()) {
            if ("vide".equals(track.getHandler())) {
                for (Sample sample : track.getSamples()) {
                    ByteBuffer buffer = sample.asByteBuffer();
                    // Byte 0 is the clip number and byte 1 the sample index, e.g. "2:0" for the
                    // first sample of clip 2.
                    result.add(buffer.get(0) + ":" + buffer.get(1));
                }
            }
        }
        return result;
    }

    /**
     * 30 samples of 100 ms at a 1000 timescale make a 3000 ms track, the duration the tests
     * register for each file.
     */
    private static final class ClipTrack extends AbstractTrack {
        private final SampleEntry entry;
        private final long[] syncSamples;
        private final List<Sample> samples = new ArrayList<>();
        private final TrackMetaData metaData = new TrackMetaData();
        private final String handler;

        ClipTrack(String handler, SampleEntry entry, int clip, long[] syncSamples) {
            // The track name is the handler plus the clip number, such as vide1.
            super(handler + clip);
            this.handler = handler;
            this.entry = entry;
            this.syncSamples = syncSamples;
            for (int i = 0; i < 30; i++) {
                samples.add(new SampleImpl(ByteBuffer.wrap(new byte[]{(byte) clip, (byte) i, 0, 0}), entry));
            }
            metaData.setTimescale(1000);
        }

        @Override
        public List<SampleEntry> getSampleEntries() {
            return Collections.singletonList(entry);
        }

        @Override
        public long[] getSampleDurations() {
            long[] durations = new long[30];
            Arrays.fill(durations, 100);
            return durations;
        }

        @Override
        public long[] getSyncSamples() {
            return syncSamples;
        }

        @Override
        public TrackMetaData getTrackMetaData() {
            return metaData;
        }

        @Override
        public String getHandler() {
            return handler;
        }

        @Override
        public List<Sample> getSamples() {
            return samples;
        }

        @Override
        public void close() {
        }
    }
}
