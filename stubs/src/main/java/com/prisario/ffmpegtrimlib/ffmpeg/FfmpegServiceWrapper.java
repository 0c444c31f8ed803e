package com.prisario.ffmpegtrimlib.ffmpeg;

import com.lb.library.CancelFlag;
import com.lb.library.LogUtil;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the FFmpeg service library's client, which ran the native FFmpeg binary (not
 * served) in a separate service. Here the "service" is one worker thread that runs the tasks in
 * turn and carries out exactly the command forms VideoEditManager builds: a stream-copy trim
 * (Mp4Editor, on org.mp4parser), a re-scale at a bitrate (VideoScaler, on MediaCodec), the audio
 * of a range to MP3 (Mp3Extractor, on MediaCodec and jump3r) and a range to GIF (GifMaker, on
 * MediaMetadataRetriever and com.squareup:gifencoder), plus the concat task (Mp4Editor). Any
 * other command, a failure, or killTask() ends in error(); callbacks come on the worker thread.
 */
public class FfmpegServiceWrapper {
    private static final String TAG = "FfmpegServiceWrapper";
    private static FfmpegServiceWrapper instance;

    private ExecutorService worker;
    private volatile CancelFlag currentCancel;

    public static synchronized FfmpegServiceWrapper get() {
        if (instance == null) {
            instance = new FfmpegServiceWrapper();
        }
        return instance;
    }

    /**
     * Starts the worker if it is not running.
     */
    public synchronized void checkService() {
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "FfmpegService");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
    }

    /**
     * Runs one command; totalMs is the length of the result, the base of progress.
     */
    public void exeCuteTask(final BackgroundTask task, final int totalMs, final CutCallback callback) {
        submit(callback, new Job() {
            @Override
            public void run(CancelFlag cancel, Mp4Editor.Progress progress) throws Exception {
                List<String> cmd = Arrays.asList(task.getCommand());
                String out = cmd.get(cmd.size() - 1);
                String in = cmd.get(cmd.indexOf("-i") + 1);
                int size = cmd.indexOf("-s");
                if (cmd.contains("-ss") && cmd.contains("-t") && cmd.contains("copy")) {
                    Mp4Editor.trim(in, out, VideoEditManager.toMs(cmd.get(cmd.indexOf("-ss") + 1)),
                            VideoEditManager.toMs(cmd.get(cmd.indexOf("-t") + 1)), cancel, progress);
                } else if (size >= 0 && cmd.contains("-b:v")) {
                    String[] wh = cmd.get(size + 1).split("x");
                    String rate = cmd.get(cmd.indexOf("-b:v") + 1);
                    long bitRate = Long.parseLong(rate.substring(0, rate.length() - 1)) * 1000;
                    VideoScaler.rescale(in, out, bitRate, Integer.parseInt(wh[0]), Integer.parseInt(wh[1]), totalMs, cancel, progress);
                } else if (cmd.contains("-vn") && cmd.contains("libmp3lame")) {
                    Mp3Extractor.extract(in, out, VideoEditManager.toMs(cmd.get(cmd.indexOf("-ss") + 1)),
                            VideoEditManager.toMs(cmd.get(cmd.indexOf("-t") + 1)), cancel, progress);
                } else if (cmd.contains("-vf") && out.endsWith(".gif")) {
                    // fps=F,scale=W:-2
                    String filter = cmd.get(cmd.indexOf("-vf") + 1);
                    int fps = Integer.parseInt(filter.substring(filter.indexOf("fps=") + 4, filter.indexOf(',')));
                    int width = Integer.parseInt(filter.substring(filter.indexOf("scale=") + 6, filter.indexOf(':')));
                    GifMaker.convert(in, out, VideoEditManager.toMs(cmd.get(cmd.indexOf("-ss") + 1)),
                            VideoEditManager.toMs(cmd.get(cmd.indexOf("-t") + 1)), fps, width, cancel, progress);
                } else {
                    throw new IllegalArgumentException("unsupported command " + cmd);
                }
            }
        });
    }

    public void executeVideoConcat(final ConcatTask task, CutCallback callback) {
        submit(callback, new Job() {
            @Override
            public void run(CancelFlag cancel, Mp4Editor.Progress progress) throws Exception {
                Mp4Editor.concat(task, cancel, progress);
            }
        });
    }

    /**
     * Stops the last task handed in, running or waiting, which then reports error().
     */
    public void killTask() {
        CancelFlag cancel = currentCancel;
        if (cancel != null) {
            cancel.cancel();
        }
    }

    /**
     * Kills the running task and stops the worker once it has ended.
     */
    public synchronized void stopService() {
        killTask();
        if (worker != null) {
            worker.shutdown();
            worker = null;
        }
    }

    /**
     * Drops this client; get() makes a new one.
     */
    public void onDestroy() {
        synchronized (FfmpegServiceWrapper.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    private void submit(final CutCallback callback, final Job job) {
        checkService();
        final CancelFlag cancel = new CancelFlag();
        currentCancel = cancel;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    if (!cancel.isCancelled()) {
                        callback.progress(0);
                        job.run(cancel, new Mp4Editor.Progress() {
                            @Override
                            public void onProgress(int percent) {
                                callback.progress(percent);
                            }
                        });
                        success = !cancel.isCancelled();
                    }
                } catch (Exception e) {
                    LogUtil.error(TAG, e);
                } finally {
                    if (currentCancel == cancel) {
                        currentCancel = null;
                    }
                }
                if (success) {
                    callback.progress(100);
                    callback.finish();
                } else {
                    callback.error();
                }
            }
        });
    }

    private interface Job {
        void run(CancelFlag cancel, Mp4Editor.Progress progress) throws Exception;
    }

    public interface CutCallback {
        void progress(int progress);

        void error();

        void finish();
    }
}
