package com.prisario.ffmpegtrimlib.ffmpeg;

import com.lb.library.CancelFlag;

import org.mp4parser.Box;
import org.mp4parser.Container;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.AppendTrack;
import org.mp4parser.muxer.tracks.ClippedTrack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the FFmpeg stand-in (see FfmpegServiceWrapper): "-ss/-t -c copy" trimming and concat
 * joining of MP4 files without re-encoding, on the served MP4 library org.mp4parser. Like
 * FFmpeg's stream copy, a cut starts at the video key frame at or before the requested start.
 */
final class Mp4Editor {

    interface Progress {
        void onProgress(int percent);
    }

    private Mp4Editor() {
    }

    /**
     * Writes durationMs from startMs of inPath to outPath.
     */
    static void trim(String inPath, String outPath, long startMs, long durationMs, CancelFlag cancel, Progress progress) throws IOException {
        Movie source = MovieCreator.build(inPath);
        try {
            Movie movie = new Movie();
            movie.setMatrix(source.getMatrix());
            for (Track track : clip(source, startMs, durationMs)) {
                movie.addTrack(track);
            }
            if (movie.getTracks().isEmpty()) {
                throw new IOException("nothing in the range");
            }
            write(movie, outPath, cancel, progress);
        } finally {
            close(source);
        }
    }

    /**
     * Cuts every piece and joins them, track kind by track kind, into outPath, writing the joined
     * file in tempDir first.
     */
    static void concat(ConcatTask task, CancelFlag cancel, Progress progress) throws IOException {
        List<Movie> sources = new ArrayList<>();
        try {
            Map<String, List<Track>> byHandler = new LinkedHashMap<>();
            for (ConcatTask.VideoCut cut : task.getVideoCuts()) {
                Movie source = MovieCreator.build(cut.getPath());
                sources.add(source);
                List<Track> tracks = cut.getStartMs() < 0 ? source.getTracks() : clip(source, cut.getStartMs(), cut.getDurationMs());
                for (Track track : tracks) {
                    List<Track> list = byHandler.get(track.getHandler());
                    if (list == null) {
                        list = new ArrayList<>();
                        byHandler.put(track.getHandler(), list);
                    }
                    list.add(track);
                }
            }
            Movie movie = new Movie();
            movie.setMatrix(sources.get(0).getMatrix());
            for (List<Track> tracks : byHandler.values()) {
                if (tracks.size() != sources.size()) {
                    throw new IOException("pieces differ in their tracks");
                }
                movie.addTrack(new AppendTrack(tracks.toArray(new Track[0])));
            }
            File tempDir = new File(task.getTempDataPath());
            tempDir.mkdirs();
            File joined = new File(tempDir, "concat.mp4");
            write(movie, joined.getPath(), cancel, progress);
            move(joined, new File(task.getOutPath()));
        } finally {
            for (Movie source : sources) {
                close(source);
            }
        }
    }

    /**
     * The tracks of source cut to startMs..startMs+durationMs, the start moved back to the
     * first video track's key frame at or before it.
     */
    private static List<Track> clip(Movie source, long startMs, long durationMs) {
        long startUs = startMs * 1000;
        long endUs = (startMs + durationMs) * 1000;
        for (Track track : source.getTracks()) {
            if ("vide".equals(track.getHandler()) && track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                startUs = syncTimeAtOrBefore(track, startUs);
                break;
            }
        }
        List<Track> tracks = new ArrayList<>();
        for (Track track : source.getTracks()) {
            long from = countSamplesBefore(track, startUs);
            long to = countSamplesBefore(track, endUs);
            if (to > from) {
                tracks.add(new ClippedTrack(track, from, to));
            }
        }
        return tracks;
    }

    private static long syncTimeAtOrBefore(Track track, long timeUs) {
        long[] durations = track.getSampleDurations();
        long timescale = track.getTrackMetaData().getTimescale();
        long result = 0;
        long units = 0;
        int syncIndex = 0;
        long[] syncSamples = track.getSyncSamples();
        for (int i = 0; i < durations.length && syncIndex < syncSamples.length; i++) {
            long sampleUs = units * 1000000L / timescale;
            if (sampleUs > timeUs) {
                break;
            }
            // sync sample numbers start at 1
            if (syncSamples[syncIndex] == i + 1) {
                result = sampleUs;
                syncIndex++;
            }
            units += durations[i];
        }
        return result;
    }

    /**
     * The number of samples that start before timeUs.
     */
    private static long countSamplesBefore(Track track, long timeUs) {
        long[] durations = track.getSampleDurations();
        long timescale = track.getTrackMetaData().getTimescale();
        long units = 0;
        int i = 0;
        while (i < durations.length && units * 1000000L / timescale < timeUs) {
            units += durations[i];
            i++;
        }
        return i;
    }

    private static void write(Movie movie, String outPath, CancelFlag cancel, Progress progress) throws IOException {
        Container container = new DefaultMp4Builder().build(movie);
        long total = 0;
        for (Box box : container.getBoxes()) {
            total += box.getSize();
        }
        File out = new File(outPath);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        boolean complete = false;
        FileOutputStream stream = new FileOutputStream(out);
        try {
            container.writeContainer(new ProgressChannel(stream.getChannel(), total, cancel, progress));
            complete = true;
        } finally {
            stream.close();
            if (!complete) {
                out.delete();
            }
        }
    }

    private static void move(File from, File to) throws IOException {
        to.delete();
        if (to.getParentFile() != null) {
            to.getParentFile().mkdirs();
        }
        if (from.renameTo(to)) {
            return;
        }
        FileInputStream in = new FileInputStream(from);
        FileOutputStream out = new FileOutputStream(to);
        try {
            FileChannel source = in.getChannel();
            long size = source.size();
            long done = 0;
            while (done < size) {
                done += source.transferTo(done, size - done, out.getChannel());
            }
        } finally {
            in.close();
            out.close();
        }
        from.delete();
    }

    private static void close(Movie movie) {
        for (Track track : movie.getTracks()) {
            try {
                track.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Counts the bytes written into percent of total and stops the write once cancelled.
     */
    private static final class ProgressChannel implements WritableByteChannel {
        private final FileChannel channel;
        private final long total;
        private final CancelFlag cancel;
        private final Progress progress;
        private long written;
        private int lastPercent = -1;

        ProgressChannel(FileChannel channel, long total, CancelFlag cancel, Progress progress) {
            this.channel = channel;
            this.total = total;
            this.cancel = cancel;
            this.progress = progress;
        }

        @Override
        public int write(ByteBuffer src) throws IOException {
            if (cancel.isCancelled()) {
                throw new IOException("cancelled");
            }
            int count = 0;
            while (src.hasRemaining()) {
                count += channel.write(src);
            }
            written += count;
            int percent = total <= 0 ? 0 : (int) Math.min(99, written * 100 / total);
            if (percent != lastPercent) {
                lastPercent = percent;
                progress.onProgress(percent);
            }
            return count;
        }

        @Override
        public boolean isOpen() {
            return channel.isOpen();
        }

        @Override
        public void close() throws IOException {
            channel.close();
        }
    }
}
