/*
 * Maps extractor track indices to muxer track indices for audio and video and records the largest
 * sample buffer size needed. Each index starts at -1, meaning not assigned. A stream counts as
 * ready only when both of its indices are set.
 */
package com.android.recorder.videoeditor;

class MuxerParams {
    private int audioExtractorIndex = -1;
    private int videoExtractorIndex = -1;

    private int audioMuxerIndex = -1;
    private int videoMuxerIndex = -1;
    /**
     * Starting size of the buffer. updateBufferSize can only raise it, so it never drops below
     * 1024.
     */
    private int bufferSize = 1024;

    public int getAudioExtractorIndex() {
        return audioExtractorIndex;
    }

    public int getAudioMuxerIndex() {
        return audioMuxerIndex;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public int getVideoExtractorIndex() {
        return videoExtractorIndex;
    }

    public int getVideoMuxerIndex() {
        return videoMuxerIndex;
    }

    /**
     * Both indices must be set. Setting just one leaves this false.
     */
    public boolean isAudioReady() {
        return audioExtractorIndex != -1 && audioMuxerIndex != -1;
    }

    public boolean isVideoReady() {
        // Same rule as isAudioReady, for the video pair.
        return videoExtractorIndex != -1 && videoMuxerIndex != -1;
    }

    public void setAudioExtractorIndex(int audioExtractorIndex) {
        this.audioExtractorIndex = audioExtractorIndex;
    }

    public void setAudioMuxerIndex(int audioMuxerIndex) {
        this.audioMuxerIndex = audioMuxerIndex;
    }

    public void updateBufferSize(int bufferSize) {
        // Keeps the maximum seen: from 1024, update(4096) gives 4096, and a later update(2048)
        // leaves 4096.
        if (bufferSize > this.bufferSize) {
            this.bufferSize = bufferSize;
        }
    }

    public void setVideoExtractorIndex(int videoExtractorIndex) {
        this.videoExtractorIndex = videoExtractorIndex;
    }

    public void setVideoMuxerIndex(int videoMuxerIndex) {
        this.videoMuxerIndex = videoMuxerIndex;
    }

    @Override
    public String toString() {
        // Debug text listing all four indices and the buffer size.
        return "MuxerParams{" +
                "audioExtractorIndex=" + audioExtractorIndex +
                ", videoExtractorIndex=" + videoExtractorIndex +
                ", audioMuxerIndex=" + audioMuxerIndex +
                ", videoMuxerIndex=" + videoMuxerIndex +
                ", bufferSize=" + bufferSize +
                '}';
    }
}
