/*
 * Unlike FFmpeg's fps filter, which repeats or drops frames to keep a steady rate, each frame here
 * is fetched at its exact time from MediaMetadataRetriever, and a time that yields no frame is
 * skipped, so the GIF can hold fewer frames than fps times the duration while each one still lasts
 * 1000/fps ms.
 */
package com.prisario.ffmpegtrimlib.ffmpeg;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.lb.library.CancelFlag;
import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Part of the FFmpeg stand-in (see FfmpegServiceWrapper): "-ss S -t D -vf fps=F,scale=W:-2
 * -loop 0" to a GIF. The frames of the range, fps a second, are taken with MediaMetadataRetriever,
 * scaled to the width (never enlarged; even height keeping the aspect ratio) and encoded as an
 * endlessly looping animated GIF with the served pure-Java encoder com.squareup:gifencoder.
 */
final class GifMaker {

    private GifMaker() {
    }

    static void convert(String inPath, String outPath, long startMs, long durationMs, int fps, int width, CancelFlag cancel,
                        Mp4Editor.Progress progress) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        OutputStream out = null;
        boolean complete = false;
        try {
            retriever.setDataSource(inPath);
            int frames = (int) Math.max(1, durationMs * fps / 1000);
            ImageOptions options = new ImageOptions().setDelay(1000 / fps, TimeUnit.MILLISECONDS);
            GifEncoder encoder = null;
            int gifWidth = 0;
            int gifHeight = 0;
            for (int i = 0; i < frames; i++) {
                if (cancel.isCancelled()) {
                    throw new IOException("cancelled");
                }
                Bitmap frame = retriever.getFrameAtTime((startMs * 1000) + i * 1000000L / fps, MediaMetadataRetriever.OPTION_CLOSEST);
                if (frame == null) {
                    continue;
                }
                if (encoder == null) {
                    gifWidth = Math.min(width, frame.getWidth());
                    gifHeight = Math.max(2, Math.round(frame.getHeight() * gifWidth / (float) frame.getWidth() / 2) * 2);
                    File file = new File(outPath);
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    out = new BufferedOutputStream(new FileOutputStream(file));
                    encoder = new GifEncoder(out, gifWidth, gifHeight, 0);
                }
                Bitmap scaled = Bitmap.createScaledBitmap(frame, gifWidth, gifHeight, true);
                int[] pixels = new int[gifWidth * gifHeight];
                scaled.getPixels(pixels, 0, gifWidth, 0, 0, gifWidth, gifHeight);
                if (scaled != frame) {
                    scaled.recycle();
                }
                frame.recycle();
                encoder.addImage(pixels, gifWidth, options);
                progress.onProgress(Math.min(99, (i + 1) * 100 / frames));
            }
            if (encoder == null) {
                throw new IOException("no frames in the range");
            }
            encoder.finishEncoding();
            out.close();
            complete = true;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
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
}
