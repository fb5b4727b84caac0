/*
 * Three-dot loading animation whose phase is chosen from outside through setState: FALL drops the
 * dots in one after another, LOADING pulses each dot's radius in turn, RISE spreads the dots out
 * from the middle one, and READY draws nothing. setProgress drives FALL and RISE and is capped at
 * 100, while LOADING advances once per frame. Dots are centred on the width taken from the last
 * measure spec.
 */
package com.evtebex.android.Common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evtebex.android.util.DensityUtil;

public class PointsLoadingView extends View {


	public PointsLoadingView(Context context) {
		this(context, null);
	}

	public PointsLoadingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PointsLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);


		initView(context);
	}


	private Paint[] paints;
	private float dotRadius;
	private float dotSpacing;
	private float progress = 0;
	private float viewHeight;
	private float viewWidth;
	private int currentDot = 0;
	private int lastDot = 2;
	private Context context;
	private State state = State.READY;


	/**
	 * Maps progress 30..60 to offset 0..80 and then to a y in pixels. For example, 51 gives offset
	 * 56 and r 28 dp, 57 gives 72 and r 20 dp, and 60 gives 80 and r 24 dp, so the dot overshoots
	 * and settles at the 24 dp line used by the other states. At 30 or below it returns a negative
	 * y above the view.
	 */
	private float computeFallOffset(float progress) {
		progress = (progress - 30) / 30;
		progress = progress < 1 ? progress : 1;
		progress = progress < 0 ? 0 : progress;

		float offset = 80 * progress;

		if (offset > 0 && offset < 56) {
			float r = offset / 2;
			return DensityUtil.dip2px(context, r);
		}

		if (offset >= 56 && offset < 72) {
			float r = (56 - (offset - 56)) / 2;
			return DensityUtil.dip2px(context, r);
		}

		if (offset >= 72) {
			float r = (offset + 40 - 72) / 2;
			return DensityUtil.dip2px(context, r);
		}

		if (offset >= 80) {
			return DensityUtil.dip2px(context, 24);
		}

		return -DensityUtil.dip2px(context, dotRadius * 2);
	}

	private void nextDot() {
		lastDot = currentDot;

		if (currentDot == 2) {
			currentDot = 0;
		} else {
			currentDot++;
		}
	}


	private void initView(Context context) {
		this.context = context;

		paints = new Paint[3];
		paints[0] = new Paint();
		paints[0].setColor(Color.argb(255, 255, 131, 48));
		paints[1] = new Paint();
		paints[1].setColor(Color.argb(255, 79, 204, 119));
		paints[2] = new Paint();
		paints[2].setColor(Color.argb(255, 68, 215, 217));

		dotOffsets = new float[3];
		dotOffsets[0] = 0;
		dotOffsets[1] = 0;
		dotOffsets[2] = 0;

		dotRadius = DensityUtil.dip2px(this.context, 3.5f);
		dotSpacing = DensityUtil.dip2px(this.context, 10f);
		bounceHeight = DensityUtil.dip2px(this.context, 1.5f);
	}

	private void drawFall(Canvas canvas) {
		for (int i = 0; i < 3; i++) {
			// Dot i reads progress minus 10*i, so each dot lags the one to its left by 10 points,
			// and (i - 1) gives left, centre and right.
			canvas.drawCircle(viewWidth / 2 + (i - 1) * DensityUtil.dip2px(context, dotSpacing / 2), computeFallOffset(progress - (i * 10)), dotRadius, paints[i]);
		}
	}


	private float bounceHeight;
	private float[] dotOffsets;
	private float phase = 0;

	private void drawLoading(Canvas canvas) {
		for (int i = 0; i < 3; i++) {
			canvas.drawCircle(viewWidth / 2 + (i - 1) * DensityUtil.dip2px(context, dotSpacing / 2), DensityUtil.dip2px(context, 24), dotRadius + dotOffsets[i], paints[i]);
		}

		// The phase rises by 0.1 per frame, so sin(phase) swells the current dot by up to
		// bounceHeight and back over about 32 frames. Then its offset is zeroed and the next dot,
		// in 0, 1, 2 order, starts.
		if (phase >= Math.PI) {
			dotOffsets[currentDot] = 0;
			phase = 0;
			nextDot();
		} else {
			dotOffsets[currentDot] = (float) Math.sin(phase) * bounceHeight;
			phase += 0.1;
		}
	}


	private void drawRise(Canvas canvas) {
		// Above 70, each outer dot moves (progress - 70) / 2 dp from the centre, which is 15 dp at
		// 100. At 70 or below only the middle dot is drawn.
		if (progress > 70) {
			for (int i = 0; i < 3; i++) {
				canvas.drawCircle(viewWidth / 2 + (i - 1) * DensityUtil.dip2px(context, (progress - 70) / 2), DensityUtil.dip2px(context, 24), dotRadius, paints[i]);
			}
		} else {
			canvas.drawCircle(viewWidth / 2, DensityUtil.dip2px(context, 24), dotRadius, paints[1]);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (state == State.READY) {

		} else if (state == State.FALL) {
			drawFall(canvas);
		} else if (state == State.LOADING) {
			drawLoading(canvas);
		} else if (state == State.RISE) {
			drawRise(canvas);
		}
		// Asking for another draw at the end of each frame keeps the animation running in every
		// state, READY included.
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		viewHeight = height;
		viewWidth = width;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setProgress(int progress) {
		this.progress = (progress > 100) ? 100 : progress;
	}

	public void setState(State state) {
		this.state = state;
	}

	public static enum State {
		READY, FALL, LOADING, RISE
	}
}
