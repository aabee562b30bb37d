/*
 * Draws a supplied outline path as a progress indicator: the full path in a background colour, the
 * leading fraction of its length in the progress colour, a white disc inside, and an optional
 * percentage label in the middle. setPath scales and centers the path into the view's area inset
 * by the stroke width, but can only do so once layout has sized that area, so onLayout calls it
 * again with the stored path. Nothing is drawn until the fitted path and its PathMeasure exist.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zaldelia.utils.CanvasUtil;

public class PathProgressBar extends View {
	private int mPathBgColor = Color.TRANSPARENT;

	private int mPathColor;
	private int mTextColor;
	private boolean isHideText = false;

	private float mStrokeWidth;
	private float mTextSize;

	private float currentProgress;
	private float txtWidth;
	private float txtHeight;

	/**
	 * mRectF is the view bounds inset by the stroke width; mPath is the caller's path, mSrcPath
	 * its fitted copy and mDesPath the reused progress segment.
	 */
	private RectF mRectF;
	private Path mPath, mSrcPath, mDesPath;
	private Paint ringPaint;
	// 画文字的画笔
	private Paint textPaint;
	private PathMeasure mPathMeasure;

	public PathProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initVariable();
	}

	private void initVariable() {
		mRectF = new RectF();
		mDesPath = new Path();

		ringPaint = new Paint();
		ringPaint.setAntiAlias(true);
		ringPaint.setDither(true);
		ringPaint.setStrokeCap(Cap.ROUND);
		ringPaint.setStrokeJoin(Join.ROUND);

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Style.FILL);

		Paint.FontMetrics fm = textPaint.getFontMetrics();
		txtHeight = (float) (Math.abs(fm.ascent) + fm.descent);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mPathMeasure != null) {
			// 重置目标Path
			mDesPath.reset();

			// Progress is a 0 to 1 fraction of the path length; 0.25 of a 400 px path draws its
			// first 100 px.
			float desLength = mPathMeasure.getLength() * currentProgress;
			// 获取截取的相应长度，存入desPath中
			mPathMeasure.getSegment(0, desLength, mDesPath, true);

			ringPaint.setStyle(Style.STROKE);

			ringPaint.setColor(mPathBgColor);
			canvas.drawPath(mSrcPath, ringPaint);

			ringPaint.setColor(mPathColor);
			canvas.drawPath(mDesPath, ringPaint);

			ringPaint.setColor(Color.WHITE);
			ringPaint.setStyle(Style.FILL);

			// The white disc is drawn after both strokes, covering the inside up to one stroke
			// width within the inset bounds.
			canvas.drawCircle(mRectF.centerX(), mRectF.centerY(),
					(mRectF.width() / 2.0f - mStrokeWidth), ringPaint);

			if (!isHideText) {
				// The cast truncates, so 0.456 shows as 45%.
				String mTxtProgress = (int) (currentProgress * 100) + "%";
				txtWidth = textPaint.measureText(mTxtProgress, 0, mTxtProgress.length());
				float y = CanvasUtil.INSTANCE.getTextBaselineY(textPaint, getHeight() / 2.0f);
				canvas.drawText(mTxtProgress, getWidth() / 2.0f - txtWidth / 2.0f, y, textPaint);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The inset is recomputed on each layout from the current stroke width, then the stored
		// path is refitted to it.
		mRectF.set(mStrokeWidth, mStrokeWidth, getWidth() - mStrokeWidth,
				getHeight() - mStrokeWidth);
		if (mPath!=null) {
			setPath(mPath);
		}
	}

	public void setHideText(boolean hide) {
		isHideText = hide;
		postInvalidate();
	}
	
	public void setPath(Path mPath) {
		this.mPath = mPath;
		// Before the first layout the rect is empty, so only the path is stored and fitting waits
		// for onLayout.
		if (!mRectF.isEmpty()) {
			mPathMeasure = new PathMeasure();
			RectF rectF = new RectF();
			this.mPath.computeBounds(rectF, false);

			Matrix matrix = new Matrix();
			// The path's center is moved to the view's center, then scaled about it by the smaller
			// ratio to keep proportions: bounds 100 by 50 in a 180 by 180 rect scale by 1.8 to 180
			// by 90.
			matrix.setTranslate(-rectF.centerX() + getWidth() / 2.0f,
					-rectF.centerY() + getHeight() / 2.0f);
			float scale = Math.min(mRectF.width() / rectF.width(),
					mRectF.height() / rectF.height());
			matrix.postScale(scale, scale, getWidth() / 2.0f,
					getHeight() / 2.0f);

			Path transformPath = new Path();

			this.mPath.transform(matrix, transformPath);

			mPathMeasure.setPath(transformPath, false);
			mSrcPath = transformPath;
		}
	}

	/**
	 * Colour and stroke setters don't invalidate and show on the next draw, while setProgress and
	 * setHideText request one through postInvalidate, which also works from non-UI threads.
	 */
	public void setPathBgColor(int mPathBgColor) {
		this.mPathBgColor = mPathBgColor;
	}

	public void setPathColor(int mPathColor) {
		this.mPathColor = mPathColor;
		ringPaint.setColor(mPathColor);
	}

	public void setProgress(float currentProgress) {
		this.currentProgress = currentProgress;
		postInvalidate();
	}

	public void setStrokeWidth(float mStrokeWidth) {
		this.mStrokeWidth = mStrokeWidth;
		ringPaint.setStrokeWidth(mStrokeWidth);
	}

	public void setTextColor(int mTextColor) {
		this.mTextColor = mTextColor;
		textPaint.setColor(mTextColor);
	}

	public void setTextSize(float mTextSize) {
		this.mTextSize = mTextSize;
		textPaint.setTextSize(mTextSize);
	}

}
