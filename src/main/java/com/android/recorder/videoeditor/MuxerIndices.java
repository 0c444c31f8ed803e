/*
 * Holds the extractor and muxer track indices for the audio and video streams. Only the audio
 * muxer index can be read back; the other three fields have setters only.
 */
package com.android.recorder.videoeditor;

class MuxerIndices {
    private int audioExtractorIndex;
    private int videoExtractorIndex;

    private int audioMuxerIndex;
    private int videoMuxerIndex;

    /**
     * Returns 0 until setAudioMuxerIndex is called, since the field has no explicit default.
     */
    public int getAudioMuxerIndex() {
        return audioMuxerIndex;
    }


    public void setVideoMuxerIndex(int videoMuxerIndex) {
        this.videoMuxerIndex = videoMuxerIndex;
    }

    public void setVideoExtractorIndex(int videoExtractorIndex) {
        this.videoExtractorIndex = videoExtractorIndex;
    }

    public void setAudioMuxerIndex(int audioMuxerIndex) {
        this.audioMuxerIndex = audioMuxerIndex;
    }

    public void setAudioExtractorIndex(int audioExtractorIndex) {
        this.audioExtractorIndex = audioExtractorIndex;
    }

}
