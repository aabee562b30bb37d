package com.zaldelia.ixtafen.custom.canvas.media

import android.graphics.Canvas
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import android.os.Build
import android.view.Surface
import java.io.File

/**
 * 将画布逐帧编码为 MP4 (H.264)
 *
 * Each lockCanvas/unlockCanvas pair is one frame: the canvas belongs to the encoder's input
 * surface, and after posting it the encoded output is moved into the muxer. Frames are timed by
 * their order, 1 / fps seconds apart, whatever the time they took to draw. end() must be called to
 * finish the file.
 */
class FrameEncodeMp4 private constructor(
    private val mSavePath: String,
    private val mFps: Int,
    private val mEncoder: MediaCodec,
    private val mMuxer: MediaMuxer
) {

    private val mInputSurface: Surface = mEncoder.createInputSurface()
    private val mBufferInfo = MediaCodec.BufferInfo()
    private var mTrackIndex = -1
    private var isMuxerStarted = false
    // 已写入的帧数，用于计算时间戳
    private var mFrameCount = 0L

    init {
        mEncoder.start()
    }

    /**
     * 排出编码器中已编码的数据并写入混合器
     * @param endOfStream true 时一直等到编码器给出结束标记
     */
    private fun drainEncoder(endOfStream: Boolean) {
        while (true) {
            val outIndex = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_US)
            if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Without end of stream there is nothing more to wait for now; the rest comes out
                // with later frames.
                if (!endOfStream) break
            } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Sent once, before the first frame; the muxer can only start with this format.
                mTrackIndex = mMuxer.addTrack(mEncoder.outputFormat)
                mMuxer.start()
                isMuxerStarted = true
            } else if (outIndex >= 0) {
                val outBuffer = mEncoder.getOutputBuffer(outIndex)
                // The codec config (SPS/PPS) already went to the muxer with the output format.
                if (mBufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                    mBufferInfo.size = 0
                }
                if (mBufferInfo.size > 0 && outBuffer != null && isMuxerStarted) {
                    mBufferInfo.presentationTimeUs = mFrameCount * 1000000L / mFps
                    mFrameCount++
                    outBuffer.position(mBufferInfo.offset)
                    outBuffer.limit(mBufferInfo.offset + mBufferInfo.size)
                    mMuxer.writeSampleData(mTrackIndex, outBuffer, mBufferInfo)
                }
                mEncoder.releaseOutputBuffer(outIndex, false)
                if (mBufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) break
            }
        }
    }

    fun lockCanvas(): Canvas {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mInputSurface.lockHardwareCanvas()
        } else {
            mInputSurface.lockCanvas(null)
        }
    }

    fun unlockCanvas(canvas: Canvas) {
        mInputSurface.unlockCanvasAndPost(canvas)
        drainEncoder(false)
    }

    fun getSavePath(): String = mSavePath

    /**
     * 结束编码，写完文件并释放编码器
     */
    fun end() {
        try {
            mEncoder.signalEndOfInputStream()
            drainEncoder(true)
        } finally {
            mEncoder.stop()
            mEncoder.release()
            mInputSurface.release()
            // A muxer that never started has no file content to finish.
            if (isMuxerStarted) {
                mMuxer.stop()
            }
            mMuxer.release()
        }
    }

    /**
     * @param width 视频宽，需为偶数
     * @param height 视频高，需为偶数
     * @param outPath 输出的 mp4 路径
     */
    class Builder(private val width: Int, private val height: Int, private val outPath: String) {
        private var fps = 16
        private var iFrameInterval = 1

        fun setFPS(fps: Int): Builder {
            this.fps = fps
            return this
        }

        /**
         * 关键帧间隔，单位为秒
         */
        fun setIFrameInterval(iFrameInterval: Int): Builder {
            this.iFrameInterval = iFrameInterval
            return this
        }

        /**
         * Throws when the device has no H.264 encoder for this size or the file cannot be
         * created.
         */
        fun create(): FrameEncodeMp4 {
            val format = MediaFormat.createVideoFormat(MIME_TYPE, width, height)
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
            format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * BITS_PER_PIXEL)
            format.setInteger(MediaFormat.KEY_FRAME_RATE, fps)
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval)
            val encoder = MediaCodec.createEncoderByType(MIME_TYPE)
            var muxer: MediaMuxer? = null
            try {
                encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                muxer = MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
                return FrameEncodeMp4(outPath, fps, encoder, muxer)
            } catch (e: Exception) {
                encoder.release()
                // The muxer made the file and nothing was written to it.
                muxer?.release()
                if (muxer != null) File(outPath).delete()
                throw e
            }
        }
    }

    companion object {
        private const val MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC
        private const val BITS_PER_PIXEL = 4
        private const val TIMEOUT_US = 10000L
    }
}
