package com.evtatro.extension;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evtatro.rain.free.R;

/**
 * Picks an opaque RGB color using three horizontal bars under a preview swatch. Touching or
 * dragging along a bar sets that bar's channel.
 */
public class ColorSelectionView extends View implements View.OnTouchListener {
	private final int TARGET_NONE = 0, TARGET_RED = 1, TARGET_GREEN = 2, TARGET_BLUE = 3;
	private float density = 1;
	private RectShape barShape;
	private int gradientWidth = 256;
	private Rect redBarRect, greenBarRect, blueBarRect;
	private int gradientHeight = 15;
	private int dragTarget = TARGET_NONE;
	private Paint paint;
	private int paddingLeftPx = 11, paddingTopPx = 6, paddingRightPx = 11, paddingBottomPx = 11;
	private final RectF previewRect;
	private Drawable indicatorDrawable;
	private int barSpacing = 35;
	private int previewWidth = 24, previewHeight = 24, previewMargin = 15;
	/** The currently selected RGB. */
	private int red = 128, green = 128, blue = 128;
	/** The currently selected ARGB. */
	private int color = 0xFF808080;
	/**
	 * Set when the view's size changes; cleared on the next draw.
	 */
	private boolean needsRebuild = true;

	/**
	 * Creates a new view for selecting an (A)RGB color. This constructor is
	 * used when inflating from XML.
	 * 
	 * @param context
	 *            the application's context
	 * @param attrs
	 *            an attribute set from an XML
	 */
	public ColorSelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);

		density = context.getResources().getDisplayMetrics().density;

		// Converts dp to pixels, rounding to the nearest pixel. At density 1.5, the padding 11
		// becomes (int)(16.5 + 0.5) = 17 and the gradient width 256 becomes 384.
		paddingLeftPx = (int) (paddingLeftPx * density + 0.5f); // to pixels
		paddingTopPx = (int) (paddingTopPx * density + 0.5f); // to pixels
		paddingRightPx = (int) (paddingRightPx * density + 0.5f); // to pixels
		paddingBottomPx = (int) (paddingBottomPx * density + 0.5f); // to pixels
		gradientWidth = (int) (gradientWidth * density + 0.5f); // to pixels
		gradientHeight = (int) (gradientHeight * density + 0.5f); // to pixels
		barSpacing = (int) (barSpacing * density + 0.5f); // to pixels
		previewWidth = (int) (previewWidth * density + 0.5f); // to pixels
		previewHeight = (int) (previewHeight * density + 0.5f); // to pixels
		previewMargin = (int) (previewMargin * density + 0.5f); // to pixels

		paint = new Paint();
		paint.setDither(true);

		setPadding(paddingLeftPx, paddingTopPx, paddingRightPx, paddingBottomPx);

		setOnTouchListener(this);

		indicatorDrawable = context.getResources().getDrawable(R.drawable.indicator);

		final int indicatorWidth = indicatorDrawable.getIntrinsicWidth(), indicatorHeight = indicatorDrawable
				.getIntrinsicHeight();
		// Centered on x = 0, so translating by a channel's position puts the middle of the knob
		// there.
		indicatorDrawable.setBounds(-indicatorWidth / 2, 0, indicatorWidth / 2, indicatorHeight);

		barShape = new RectShape();
		barShape.resize(gradientWidth, gradientHeight);
		redBarRect = new Rect(0, 0, gradientWidth + paddingLeftPx + paddingRightPx, barSpacing);
		// Each hit band is barSpacing tall and centered on the bottom edge of its bar, where the
		// knob hangs. The bands repeat every barSpacing, matching the translations in onDraw. They
		// are fixed here and do not follow size changes.
		int tempTop = getPaddingTop() + previewHeight + previewMargin + gradientHeight - barSpacing / 2;
		redBarRect.offset(0, tempTop);
		greenBarRect = new Rect(0, 0, gradientWidth + paddingLeftPx + paddingRightPx, barSpacing);
		tempTop += barSpacing;
		greenBarRect.offset(0, tempTop);
		blueBarRect = new Rect(0, 0, gradientWidth + paddingLeftPx + paddingRightPx, barSpacing);
		tempTop += barSpacing;
		blueBarRect.offset(0, tempTop);

		previewRect = new RectF(0, 0, previewWidth, previewHeight);
	}

	/**
	 * Creates a shader that draws a linear gradient from the given start to the
	 * given end color.
	 * 
	 * @param start
	 *            the starting color
	 * @param end
	 *            the ending color
	 * @return a new shader that draws a horizontal gradient between the given
	 *         colors
	 */
	private Shader createGradient(int start, int end) {
		final int[] colors = new int[] { start, end };
		return new LinearGradient(0, 0, gradientWidth, gradientHeight, colors, null,
				Shader.TileMode.MIRROR);
	}

	/**
	 * Packs the given values into an ARGB integer.
	 * 
	 * @param red
	 *            the red value between 0 and 255
	 * @param green
	 *            the green value between 0 and 255
	 * @param blue
	 *            the blue value between 0 and 255
	 * @return an opaque ARGB integer based on the given RGB
	 */
	private static int packArgb(int red, int green, int blue) {
		// Nothing is masked, so each value must be 0..255 or it spills into the neighboring
		// channel. For example, 128, 0, 255 gives 0xFF8000FF.
		return 0xff000000 | (red << 16) | (green << 8) | blue;
	}

	/**
	 * Sets the currently selected RGB.
	 * 
	 * @param red
	 *            the new amount of red (between 0 and 255, inclusive)
	 * @param green
	 *            the new amount of green (between 0 and 255, inclusive)
	 * @param blue
	 *            the new amount of blue (between 0 and 255, inclusive)
	 */
	private void setRgb(int red, int green, int blue) {
		// Set the fields.
		this.red = red;
		this.green = green;
		this.blue = blue;
		// Always opaque, which drops any alpha that was passed to setColor.
		color = packArgb(this.red, this.green, this.blue);
		// Update the view.
		invalidate();
	}

	/**
	 * Converts an X position on a color bar to a channel value.
	 * 
	 * @param x
	 *            the x value of the touch event
	 * @return the color between 0 and 255 corresponding to the given X position
	 *         on a color bar
	 */
	private int channelFromX(int x) {
		// Measures x from the start of the gradient, scales 0..gradientWidth to 0..255 with
		// integer division, then clamps. At density 1 with 11px left padding, x = 139 gives 128 *
		// 255 / 256 = 127. All three bars share redBarRect.left.
		return Math.max(0,
				Math.min((x - redBarRect.left - paddingLeftPx) * 0xFF / gradientWidth, 0xFF));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Clear the rebuild flag.
		if (needsRebuild) {
			needsRebuild = false;
		}
		Paint paint = this.paint;
		canvas.save();
		// Centers the preview swatch over the bars.
		canvas.translate(getPaddingLeft() + (gradientWidth - previewWidth) / 2, getPaddingTop());
		paint.setShader(createGradient(color, color));
		canvas.drawRoundRect(previewRect, 2, 2, paint);
		// Moves back to the left edge of the bars and down past the preview and its margin.
		canvas.translate(-(gradientWidth - previewWidth) / 2, previewHeight + previewMargin);
		// Draw the red color bar and then the knob.
		paint.setShader(createGradient(packArgb(0, green, blue), packArgb(0xff, green, blue)));
		barShape.draw(canvas, paint);
		canvas.save();
		// The knob offset scales the channel by density, matching a bar about 256 * density wide.
		// It sits on the bar's bottom edge.
		canvas.translate((int) (red * density + 0.5f), gradientHeight);
		indicatorDrawable.draw(canvas);
		canvas.restore();
		// Draw the green color bar and then the knob.
		canvas.translate(0, barSpacing);
		paint.setShader(createGradient(packArgb(red, 0, blue), packArgb(red, 0xff, blue)));
		barShape.draw(canvas, paint);
		canvas.save();
		canvas.translate((int) (green * density + 0.5f), gradientHeight);
		indicatorDrawable.draw(canvas);
		canvas.restore();
		// Draw the blue color bar and then the knob.
		canvas.translate(0, barSpacing);
		paint.setShader(createGradient(packArgb(red, green, 0), packArgb(red, green, 0xff)));
		barShape.draw(canvas, paint);
		canvas.save();
		canvas.translate((int) (blue * density + 0.5f), gradientHeight);
		indicatorDrawable.draw(canvas);
		canvas.restore();
		// Pairs with the save made before the preview was drawn.
		canvas.restore();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int specWidth;
		int specWidthMode = MeasureSpec.getMode(widthMeasureSpec);
		int specWidthSize = MeasureSpec.getSize(widthMeasureSpec);
		if (specWidthMode == MeasureSpec.EXACTLY) {
			// If set to EXACTLY, use that.
			specWidth = specWidthSize;
		} else {
			// Otherwise, calculate the width based on the width of the gradient
			// and add to that the amount of left and right padding.
			specWidth = gradientWidth + getPaddingLeft() + getPaddingRight();
			if (specWidthMode == MeasureSpec.AT_MOST) {
				// If AT_MOST, use either that width or the maximum width.
				specWidth = Math.min(specWidth, specWidthSize);
			}
		}
		// Calculate height similarly to width calculation when using one of the
		// two modes.
		int specHeight;
		int specHeightMode = MeasureSpec.getMode(heightMeasureSpec);
		int specHeightSize = MeasureSpec.getSize(heightMeasureSpec);
		if (specHeightMode == MeasureSpec.EXACTLY) {
			specHeight = specHeightSize;
		} else {
			// Calculate the height that should be used.
			specHeight = previewHeight + previewMargin + (barSpacing * 3) + getPaddingTop()
					+ getPaddingBottom();
			if (specHeightMode == MeasureSpec.AT_MOST) {
				specHeight = Math.min(specHeight, specHeightSize);
			}
		}
		setMeasuredDimension(specWidth, specHeight);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		needsRebuild = true;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean onTouch(View v, MotionEvent event) {
		final float x = event.getX(), y = event.getY();
		final int action = event.getAction();
		final int rX = (int) x, rY = (int) y;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// First reset the current drag target.
			dragTarget = TARGET_NONE;
			if (redBarRect.contains(rX, rY)) {
				dragTarget = TARGET_RED;
				setRgb(channelFromX(rX), green, blue);
			} else if (greenBarRect.contains(rX, rY)) {
				dragTarget = TARGET_GREEN;
				setRgb(red, channelFromX(rX), blue);
			} else if (blueBarRect.contains(rX, rY)) {
				dragTarget = TARGET_BLUE;
				setRgb(red, green, channelFromX(rX));
			}
			// Consuming the down event keeps the following move and up events coming to this
			// listener, even though those handlers return false.
			return true;
		case MotionEvent.ACTION_MOVE:
			// If we are not already sliding for some reason, try to see if we
			// should start.
			if (dragTarget == TARGET_NONE) {
				if (redBarRect.contains(rX, rY)) {
					dragTarget = TARGET_RED;
				} else if (greenBarRect.contains(rX, rY)) {
					dragTarget = TARGET_GREEN;
				} else if (blueBarRect.contains(rX, rY)) {
					dragTarget = TARGET_BLUE;
				}
			}
			// Once latched, the channel follows x even after the finger leaves the band, and
			// channelFromX clamps the value.
			switch (dragTarget) {
			case TARGET_RED:
				setRgb(channelFromX(rX), green, blue);
				break;
			case TARGET_GREEN:
				setRgb(red, channelFromX(rX), blue);
				break;
			case TARGET_BLUE:
				setRgb(red, green, channelFromX(rX));
				break;
			}
			return false;

		case MotionEvent.ACTION_UP:
			dragTarget = TARGET_NONE;

			return false;
		}
		return false;
	}

	/**
	 * Returns the currently selected ARGB color.
	 * 
	 * @return the currently selected ARGB color
	 */
	public final int getColor() {
		return color;
	}

	/**
	 * Sets the currently selected ARGB color.
	 * 
	 * @param color
	 *            the new currently selected color
	 */
	public final void setColor(int color) {
		// The given alpha is kept until the next setRgb. Each channel is masked before shifting,
		// so a set alpha sign bit cannot leak in.
		this.color = color;
		this.red = (this.color & 0xFF0000) >> 16;
		this.green = (this.color & 0xFF00) >> 8;
		this.blue = (this.color & 0xFF);
		// Update the view.
		invalidate();
	}
}
