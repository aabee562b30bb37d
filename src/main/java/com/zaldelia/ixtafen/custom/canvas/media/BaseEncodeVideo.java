/*
 * Draws video frames on canvases and feeds them to a FrameEncodeMp4 to build an MP4; subclasses
 * supply the size, output path, frame counts and drawing hooks. startEncode creates the encoder
 * and deletes any old output file, then defines the frame loop in the subscribe method of an
 * RxJavaCreate. The loop draws an optional head frame, then content frames stepped by
 * getForwardStep. Next it repeats the last content frame to fill whole seconds, then draws either
 * an end animation or one second of held frames. Progress goes to onProgressChange. The encoder is
 * ended in a finally block, and on success onEncodeEnd receives the saved path.
 */
package com.zaldelia.ixtafen.custom.canvas.media;

import android.graphics.Canvas;
import android.graphics.Color;

import com.zaldelia.utils.rxjava.RxJavaCreate;

import io.reactivex.ObservableEmitter;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

public abstract class BaseEncodeVideo {

    /**
     * Set by createEncodeMp4; every draw helper uses it, so it must exist before any drawing.
     */
    private FrameEncodeMp4 mFrameEncodeMp4;

    protected void onProgressChange(float progress) {
    }

    protected void onEncodeStart() {
    }

    protected void onEncodeEnd(String path) {
    }

    protected void onEncodeError(Throwable throwable) {
    }

    protected void onDrawHead(Canvas canvas) {
    }

    protected int getFPS() {
        // Default frame rate is 16 frames per second; the padding and end sections are sized in
        // multiples of this.
        return 16;
    }

    /**
     * Index 0 is the frame width and index 1 the frame height.
     */
    abstract int[] getBoxSize();

    /**
     * The content loop passes 0, step, 2*step and so on, all below this count, to onDrawContent.
     */
    abstract int getDrawContentCount();

    protected boolean isDrawHead() {
        return false;
    }

    protected boolean isDrawEnd() {
        return false;
    }

    protected boolean isDrawContent() {
        return false;
    }

    /**
     * Used only when isDrawEnd is true; the end section then lasts this many seconds times fps
     * frames.
     */
    protected int getEndSeconds() {
        return 2;
    }

    protected int getForwardStep() {
        return 1;
    }

    protected void onDrawContent(Canvas canvas, int percent) {
    }

    abstract String getOutPath();

    /**
     * Upper bound for the value passed to onDrawEnd; the end frames spread 0 up to this value over
     * 60% of the end section.
     */
    protected int getDrawEndCount() {
        return 0;
    }

    protected void onDrawEnd(Canvas canvas, int percent) {
    }

    private boolean createEncodeMp4() {
        try {
            String outPath = getOutPath();
            File file = new File(outPath);
            // Deleting first means the encoder writes a fresh file.
            if (file.exists()) {
                file.delete();
            }

            int fps = getFPS();
            // iiFrameInterval ：表示隔多少帧有一个关键帧，太大了跳帧严重，太小了影响编码速度。
            int iiFrameInterval = getDrawContentCount() / getForwardStep() / fps + 1 + (isDrawEnd() ? 4 : 1) + 1;
            // With 160 content frames, step 1, 16 fps and an end section, the interval above is
            // 160/1/16 + 1 + 4 + 1 = 16.
            mFrameEncodeMp4 = new FrameEncodeMp4.Builder(getBoxSize()[0], getBoxSize()[1], outPath)
                    .setFPS(getFPS())
                    .setIFrameInterval(iiFrameInterval)
                    .create();
            return true;
        } catch (Exception e1) {
            // On failure the error is reported here and startEncode returns before onEncodeStart.
            onEncodeError(e1);
            return false;
        }
    }

    private void drawEnd(int percent) {
        if (isDrawEnd()) {
            // Every draw helper fills the frame white before calling its hook, so the hook paints
            // over a blank frame.
            Canvas canvas = mFrameEncodeMp4.lockCanvas();
            canvas.drawColor(Color.WHITE);
            onDrawEnd(canvas, percent);
            mFrameEncodeMp4.unlockCanvas(canvas);
        }
    }

    private void drawContent(int percent) {
        Canvas canvas = mFrameEncodeMp4.lockCanvas();
        canvas.drawColor(Color.WHITE);
        onDrawContent(canvas, percent);
        mFrameEncodeMp4.unlockCanvas(canvas);
    }

    private void drawHead() {
        if (isDrawHead()) {
            Canvas canvas = mFrameEncodeMp4.lockCanvas();
            canvas.drawColor(Color.WHITE);
            onDrawHead(canvas);
            mFrameEncodeMp4.unlockCanvas(canvas);
        }
    }

    public void startEncode() {
        if (!createEncodeMp4()) {
            return;
        }

        onEncodeStart();
        new RxJavaCreate() {

            public void onProgress(Float o) {
                super.onNext(o);
                onProgressChange(o);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                onEncodeEnd(mFrameEncodeMp4.getSavePath());
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                onEncodeError(e);
            }

            @Override
            public void onNext(Object o) {
                // The emitted values are Float because drawIndex is a float, which also keeps the
                // percentage division from truncating.
                onProgress((Float) o);
            }

            @Override
            public void subscribe(ObservableEmitter emitter) throws IOException, InterruptedException, ExecutionException {
                super.subscribe(emitter);
                try {

                drawHead();
                int contentCount = getDrawContentCount();
                int fStep = getForwardStep();
                int fps = getFPS();
                int realContentCount = contentCount / fStep;
                // With 160 content frames, step 1 and 16 fps: realContentCount is 160, aboutTotal
                // is (10 + 1) * 16 = 176, endFrameCount is 32 with an end section or 16 without,
                // and totalCount is 208 or 192.
                int aboutTotal = (realContentCount / fps + 1) * fps;
                int endFrameCount = isDrawEnd() ? getEndSeconds() * fps : fps;
                int endDrawCount = getDrawEndCount();
                int totalCount = aboutTotal + endFrameCount;

                // drawIndex starts at 1 and is incremented before each frame, so the first
                // progress value with the numbers above is 100 * 2 / 208.
                float drawIndex = 1;
                for (int i = 0; i < contentCount; i += fStep) {
                    drawIndex++;
                    drawContent(i);
                    emitter.onNext((100 * drawIndex) / totalCount);
                }

                // Pads to a whole number of seconds by repeating the last content frame. In the
                // example, k is 176 - 160 - 1 = 15, drawIndex starts at 161, and the loop draws 15
                // frames until drawIndex reaches 176.
                for (int i = 0, k = aboutTotal - realContentCount - 1; i < k; i++) {
                    if (drawIndex >= aboutTotal) {
                        break;
                    }
                    drawIndex++;
                    drawContent(contentCount - 1);
                    emitter.onNext((100 * drawIndex) / totalCount);
                }

                if (isDrawEnd()) {
                    // 前40%画成品，后60%画擦除
                    for (int i = 0, k = (int) (endFrameCount * 0.4f); i < k; i++) {
                        drawIndex++;
                        drawContent(contentCount - 1);
                        emitter.onNext((100 * drawIndex) / totalCount);
                    }

                    float sinkProgress = 0;
                    // The 60% share is rounded up, so 19.2 becomes k = 20. With a getDrawEndCount
                    // of 100, step is 5 and onDrawEnd receives 0, 5, ... 95; the loop stops early
                    // once sinkProgress reaches the count.
                    float interval = endFrameCount * 0.6f;
                    int k = (int) interval;
                    if ((interval - k) > 0) {
                        k = k + 1;
                    }
                    float step = endDrawCount / (float) k;
                    for (int i = 0; sinkProgress < endDrawCount && i < k; i++) {
                        drawIndex++;
                        drawEnd((int) sinkProgress);
                        emitter.onNext((100 * drawIndex) / totalCount);
                        sinkProgress += step;
                    }
                } else {
                    // Without an end section, the final second of fps frames repeats the last
                    // content frame when isDrawContent is true, otherwise the head frame when
                    // isDrawHead is true.
                    for (int i = 0, k = fps; i < k; i++) {
                        drawIndex++;
                        if (isDrawEnd()) {
                            drawEnd(endDrawCount - 1);
                        } else if (isDrawContent()) {
                            drawContent(contentCount - 1);
                        } else if (isDrawHead()) {
                            drawHead();
                        }
                        emitter.onNext((100 * drawIndex) / totalCount);
                    }
                }
                // The last progress value is exactly 100, since drawIndex rarely lands on
                // totalCount.
                emitter.onNext(100.0F);
                } finally {
                    // The encoder is ended even if drawing throws; onComplete, and so onEncodeEnd,
                    // is reached only when the loop finishes.
                    mFrameEncodeMp4.end();
                }
                emitter.onComplete();
            }
        };
    }
}
