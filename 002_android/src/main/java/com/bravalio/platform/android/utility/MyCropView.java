package com.bravalio.platform.android.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * Custom component, allow user to adjust the position of the cropping line
 * 
 */
public class MyCropView extends View {

	/* Top-left, top-right, bottom-left, bottom-right, middle mark point */
	private static final int POS_TOP_LEFT = 0;
	private static final int POS_TOP_RIGHT = 1;
	private static final int POS_BOTTOM_LEFT = 2;
	private static final int POS_BOTTOM_RIGHT = 3;
	private static final int POS_CENTER = 8;

	/* bitmap left and top coordinate */
	private static final float BMP_LEFT = 0.0f;

	/**
	 * The bitmap is placed 20 px down when it is larger than the screen.
	 */
	private static final float BMP_TOP = 20.0f;

	/*
	 * Border four 90-degree Angle square side length (each Angle's two sides)
	 */
	private static final float BORDER_CORNER_LENGTH = 63.0f;

	/* border pen width */
	private static final float BORDER_LINE_WIDTH = 6f;

	/*
	 * Touch tolerance around the border corners and center
	 */
	private static final float TOUCH_FIELD = 60.0f;

	private float screenWidth;
	private float screenHeight;
	private float default_border_rect_width = 0.0F;
	private float default_border_rect_height = 0.0F;

	private Paint mBorderPaint;
	private Paint mGuidelinePaint;
	private Paint mBgPaint;
	private Paint mBmpPaint;

	/* bitmap bound */
	private RectF mBmpBound;

	/* default border bound */
	private RectF mDefaultBorderBound;

	/* crop border bound */
	private RectF mBorderBound;

	private float mBorderWidth;
	private float mBorderHeight;

	
	/* original bitmap */
	private Bitmap mBmpToCrop;

	/* Hit sign (mouse touch border top, bottom, left, right, center flag) */
	private int touchPos;
	
	/* Last touch position */
	private PointF mLastPoint = new PointF();

	/**
	 * Takes an Activity because init reads the screen size from its window manager.
	 */
	public MyCropView(Activity context) {
		super(context);
		init(context);
	}

	/* Initialization parameters */
	private void init(Activity context) {
		// get the screen size
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
		Display display = windowManager.getDefaultDisplay(); 
		screenWidth = display.getWidth(); 
		screenHeight = display.getHeight(); 
		
		mBmpPaint = new Paint();
		mBmpPaint.setAntiAlias(true);
		mBmpPaint.setFilterBitmap(true);

		mBorderPaint = new Paint();
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(Color.parseColor("#AAFFFFFF"));
		mBorderPaint.setStrokeWidth(BORDER_LINE_WIDTH);

		mGuidelinePaint = new Paint();
		mGuidelinePaint.setColor(Color.parseColor("#AAFFFFFF"));
		mGuidelinePaint.setStrokeWidth(1);

		mBgPaint = new Paint();
		mBgPaint.setColor(Color.parseColor("#B0000000"));
		mBgPaint.setAlpha(150);
	}

	/* Get crop the picture */
	public Bitmap getCropedImage() {

		// The crop origin is the border offset inside the bitmap's drawn area; this assumes the
		// bitmap is drawn at its own pixel size, which setBitmap arranges.
		int x = (int) (mBorderBound.left - mBmpBound.left);
		int y = (int) (mBorderBound.top - mBmpBound.top);
		int width = (int) mBorderWidth;
		int height = (int) mBorderHeight;

		// If the crop area exceeds the bitmap on an axis, use the whole bitmap on that axis.
		if (x + width > mBmpToCrop.getWidth()) {
			x = 0;
			width = mBmpToCrop.getWidth();
		}
		if (y + height > mBmpToCrop.getHeight()) {
			y = 0;
			height = mBmpToCrop.getHeight();
		}

		// The output is always square, using height as the side; the side is width when width <=
		// height, otherwise height.
		if (width <= height) {
			height = width;
		}
		return Bitmap.createBitmap(mBmpToCrop, x, y, height, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (mBmpToCrop != null) {

			// the bitmap
			canvas.drawBitmap(mBmpToCrop, null, mBmpBound, mBmpPaint);

			// The border, guidelines and dimmed area are drawn only after a bitmap is set, since
			// mBorderBound and mBmpBound are built in setBitmap.
			canvas.drawRect(mBorderBound.left, mBorderBound.top,
					mBorderBound.right, mBorderBound.bottom, mBorderPaint);
			
			// guidelines
			drawGuidlines(canvas);
			// background
			drawBackground(canvas);

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Without a bitmap there is no border to drag yet.
		if (mBmpToCrop == null) {
			return true;
		}
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			// The down point is the base for the first move offset; without it the first move
			// would jump by the distance from the previous gesture.
			setLastPosition(event);
			// Disable the parent of the custom component event
			getParent().requestDisallowInterceptTouchEvent(true);
			// Detect touch border which points (rounded up, upper right,
			// bottom left, bottom right, in)?
			touchPos = detectTouchPosition(event.getX(), event.getY());
			break;

		case MotionEvent.ACTION_MOVE:
			onActionMove(event.getX(), event.getY());
			// Update data first touch point
			setLastPosition(event);
			break;

		default:
			break;
		}
		// Consuming every event keeps the following move events coming to this view.
		return true;
	}

	/* Sets the background image */
	public void setBitmap(Bitmap bitmap) {
		// get bitmap error
		if (bitmap == null) {
			Log.e("TAG", "bitmap is null");
		} else {
			// get bitmap
			mBmpToCrop = bitmap;
			// The default border is a square whose side is the shorter bitmap edge, e.g. 800x600
			// gives 600x600.
			if (mBmpToCrop.getWidth() >= mBmpToCrop.getHeight()) {// 哪个边近就crop哪一边
				default_border_rect_width = mBmpToCrop.getHeight();
				default_border_rect_height = mBmpToCrop.getHeight();
			} else {
				default_border_rect_width = mBmpToCrop.getWidth();
				default_border_rect_height = mBmpToCrop.getWidth();
			}
			// 设置图片的边界
			mBmpBound = new RectF();
			// A bitmap larger than the screen on either axis is pinned at (0, 20) at full size;
			// otherwise it is centred, so the bound always matches the bitmap's pixel size.
			if (mBmpToCrop.getWidth() > screenWidth || mBmpToCrop.getHeight() > screenHeight) {
				/* If greater than the width of the screen height or then move to the top shows */
				mBmpBound.left = BMP_LEFT;
				mBmpBound.top = BMP_TOP;
				mBmpBound.right = mBmpBound.left + mBmpToCrop.getWidth();
				mBmpBound.bottom = mBmpBound.top + mBmpToCrop.getHeight();
			} else {
				mBmpBound.left = (screenWidth - mBmpToCrop.getWidth()) / 2.0f;
				mBmpBound.top = (screenHeight - mBmpToCrop.getHeight()) / 2.0f;
				mBmpBound.right = screenWidth - mBmpBound.left;
				mBmpBound.bottom = screenHeight - mBmpBound.top;
			}

			// get default border bound
			mDefaultBorderBound = new RectF();
			// Centres the default square in the bitmap: left = midpoint of bitmap minus half the
			// side.
			mDefaultBorderBound.left = (mBmpBound.left + mBmpBound.right - default_border_rect_width)/2.0f;
			mDefaultBorderBound.top = (mBmpBound.top + mBmpBound.bottom - default_border_rect_height)/2.0f;
			mDefaultBorderBound.right = mDefaultBorderBound.left + default_border_rect_width;
			mDefaultBorderBound.bottom = mDefaultBorderBound.top + default_border_rect_height;

			// Sets the position of the border lines
			mBorderBound = new RectF();
			mBorderBound.left = mDefaultBorderBound.left;
			mBorderBound.top = mDefaultBorderBound.top;
			mBorderBound.right = mDefaultBorderBound.right;
			mBorderBound.bottom = mDefaultBorderBound.bottom;

			// mBorderWidth and mBorderHeight must be refreshed whenever the bound changes, since
			// centre drags and cropping read them rather than the rect.
			getBorderEdgeLength();

			invalidate();
		}
	}

	/* Gets the boundary length */
	private void getBorderEdgeLength() {
		mBorderWidth = mBorderBound.width();
		mBorderHeight = mBorderBound.height();
	}

	/*
	 * Last contact location
	 */
	private void setLastPosition(MotionEvent event) {
		mLastPoint.x = event.getX();
		mLastPoint.y = event.getY();
	}

	/*
	 * Acquire touched angle
	 * 
	 * @return -1 does not fall within the scope of four angles and there is no
	 * touch
	 */
	private int detectTouchPosition(float x, float y) {
		// The centre zone is the border inset by TOUCH_FIELD on every side, checked first so it
		// wins over corners on small borders.
		if (x > (mBorderBound.left + TOUCH_FIELD)
				&& x < (mBorderBound.right - TOUCH_FIELD)
				&& y > (mBorderBound.top + TOUCH_FIELD)
				&& y < (mBorderBound.bottom - TOUCH_FIELD)) {
			return POS_CENTER;
		} else {
			// Each corner zone reaches TOUCH_FIELD outside the border and BORDER_CORNER_LENGTH
			// inside it.
			if (x > (mBorderBound.left - TOUCH_FIELD)
					&& x < (mBorderBound.left + BORDER_CORNER_LENGTH)) {
				if (y > (mBorderBound.top - TOUCH_FIELD)
						&& y < (mBorderBound.top + BORDER_CORNER_LENGTH)) {
					return POS_TOP_LEFT;
				} else if (y > (mBorderBound.bottom - BORDER_CORNER_LENGTH)
						&& y < (mBorderBound.bottom + TOUCH_FIELD)) {
					return POS_BOTTOM_LEFT;
				}
			}

			if (x > (mBorderBound.right - BORDER_CORNER_LENGTH)
					&& x < (mBorderBound.right + TOUCH_FIELD)) {
				if (y > (mBorderBound.top - TOUCH_FIELD)
						&& y < (mBorderBound.top + BORDER_CORNER_LENGTH)) {
					return POS_TOP_RIGHT;
				} else if (y > (mBorderBound.bottom - BORDER_CORNER_LENGTH)
						&& y < (mBorderBound.bottom + TOUCH_FIELD)) {
					return POS_BOTTOM_RIGHT;
				}
			}
		}
		// -1 matches no case in onActionMove, so the drag does nothing.
		return -1;
	}

	/* Touch move */
	private void onActionMove(float x, float y) {

		// Offsets are relative to the last event, not the down point, because the last point is
		// updated after each move.
		float x_offset = x - mLastPoint.x;
		float y_offset = y - mLastPoint.y;

		switch (touchPos) {
		case POS_TOP_LEFT:// Upper left corner
			/*
			 * Choose the changes on the basis of the x / y axis, resized
			 * photos
			 */
			if (mBmpBound.width() <= mBmpBound.height()) {
				// An edge already at the bitmap edge stops the other edge from moving too, which
				// keeps the square shape while clamped.
				if (mBorderBound.left > mBmpBound.left) {
					resetTop(x_offset);
				}
				if (mBorderBound.top > mBmpBound.top) {
					resetLeft(x_offset);
				}
			} else {
				if (mBorderBound.left > mBmpBound.left) {
					resetTop(y_offset);
				}

				if (mBorderBound.top > mBmpBound.top) {
					resetLeft(y_offset);
				}
			}
			break;
		case POS_TOP_RIGHT:// Upper right corner
			if (mBmpBound.width() <= mBmpBound.height()) {
				if (mBorderBound.right < mBmpBound.right) {
					resetTop(-x_offset);
				}
				if (mBorderBound.top > mBmpBound.top) {
					resetRight(x_offset);
				}
			} else {

				if (mBorderBound.right < mBmpBound.right) {
					resetTop(y_offset);
				}

				if (mBorderBound.top > mBmpBound.top) {
					resetRight(-y_offset);
				}
			}
			break;
		case POS_BOTTOM_LEFT:// lower left corner
			if (mBmpBound.width() <= mBmpBound.height()) {
				if (mBorderBound.left > mBmpBound.left) {
					resetBottom(-x_offset);
				}
				if (mBorderBound.bottom < mBmpBound.bottom) {
					resetLeft(x_offset);
				}
			} else {
				
				if (mBorderBound.left > mBmpBound.left) {
					resetBottom(y_offset);
				}

				if (mBorderBound.bottom < mBmpBound.bottom) {
					resetLeft(-y_offset);
				}
			}
			break;
		case POS_BOTTOM_RIGHT:// Lower right corner
			if (mBmpBound.width() <= mBmpBound.height()) {
				if (mBorderBound.right < mBmpBound.right) {
					resetBottom(x_offset);
				}
				if (mBorderBound.bottom < mBmpBound.bottom) {
					resetRight(x_offset);
				}
			} else {
				
				if (mBorderBound.right < mBmpBound.right) {
					resetBottom(y_offset);
				}

				if (mBorderBound.bottom < mBmpBound.bottom) {
					resetRight(y_offset);
				}
			}
			break;
		case POS_CENTER:// Touch center point, line translation
			// Translation keeps the size and clamps the border inside the bitmap on each axis.
			mBorderBound.left += x_offset;
			if (mBorderBound.left < mBmpBound.left) {
				mBorderBound.left = mBmpBound.left;
			}
			if (mBorderBound.left > (mBmpBound.right - mBorderWidth)) {
				mBorderBound.left = mBmpBound.right - mBorderWidth;
			}

			mBorderBound.top += y_offset;
			if (mBorderBound.top < mBmpBound.top) {
				mBorderBound.top = mBmpBound.top;
			}
			if (mBorderBound.top > (mBmpBound.bottom - mBorderHeight)) {
				mBorderBound.top = mBmpBound.bottom - mBorderHeight;
			}
			mBorderBound.right = mBorderBound.left + mBorderWidth;
			mBorderBound.bottom = mBorderBound.top + mBorderHeight;

		// Falls through from POS_CENTER into an empty default, which has no effect.
		default:
			break;
		}
		invalidate();
	}

	/*
	 * Reset left edge
	 */
	private void resetLeft(float value) {

		mBorderBound.left += value;
		getBorderEdgeWidth();
		getBorderEdgeHeight();
		// Width and height are recomputed before the fix so the minimum-size check sees the new
		// size, and again after it so centre drags and cropping see the fixed size.
		fixBorderLeft();
		getBorderEdgeLength();
	}

	/*
	 * 重置上边界
	 * Reset upper edge
	 */
	private void resetTop(float value) {

		mBorderBound.top += value;
		getBorderEdgeWidth();
		getBorderEdgeHeight();
		fixBorderTop();
		getBorderEdgeLength();
	}

	/*
	 * 重置右边界
	 * Reset right edge
	 */
	private void resetRight(float value) {

		mBorderBound.right += value;
		getBorderEdgeWidth();
		getBorderEdgeHeight();
		fixBorderRight();
		getBorderEdgeLength();
	}

	/*
	 * 重置底部边界
	 * Reset bottom edge
	 */
	private void resetBottom(float value) {

		mBorderBound.bottom += value;
		getBorderEdgeWidth();
		getBorderEdgeHeight();
		fixBorderBottom();
		getBorderEdgeLength();
	}

	/*
	 * adjust the left boundary
	 */
	private void fixBorderLeft() {
		if (mBorderBound.left < mBmpBound.left) {
			mBorderBound.left = mBmpBound.left;
		}
		// The border is kept at least two corner lengths (126 px) wide, measured from the fixed
		// opposite edge; the stored width is not updated here.
		if (mBorderWidth < BORDER_CORNER_LENGTH * 2) {
			mBorderBound.left = mBorderBound.right - BORDER_CORNER_LENGTH * 2;
		}
	}

	/*
	 * adjust the top boundary
	 */
	private void fixBorderTop() {
		if (mBorderBound.top < mBmpBound.top) {
			mBorderBound.top = mBmpBound.top;
		}
		if (mBorderHeight < BORDER_CORNER_LENGTH * 2) {
			mBorderBound.top = mBorderBound.bottom - BORDER_CORNER_LENGTH * 2;
		}
	}

	/* adjust the right boundary */
	private void fixBorderRight() {
		if (mBorderBound.right > mBmpBound.right) {
			mBorderBound.right = mBmpBound.right;
		}

		if (mBorderWidth < BORDER_CORNER_LENGTH * 2) {
			mBorderBound.right = mBorderBound.left + BORDER_CORNER_LENGTH * 2;
		}
	}

	/*
	 * adjust the bottom boundary
	 */
	private void fixBorderBottom() {
		if (mBorderBound.bottom > mBmpBound.bottom) {
			mBorderBound.bottom = mBmpBound.bottom;
		}

		if (mBorderHeight < BORDER_CORNER_LENGTH * 2) {
			mBorderBound.bottom = mBorderBound.top + BORDER_CORNER_LENGTH * 2;
		}
	}

	/* get border width */
	private void getBorderEdgeWidth() {
		mBorderWidth = mBorderBound.width();
	}

	/* get border height */
	private void getBorderEdgeHeight() {
		mBorderHeight = mBorderBound.height();
	}

	// draw the guidelines
	private void drawGuidlines(Canvas canvas) {

		// vertical lines at one third and two thirds of the width
		float third = mBorderBound.width() / 3;
		canvas.drawLine(mBorderBound.left + third, mBorderBound.top,
				mBorderBound.left + third, mBorderBound.bottom, mGuidelinePaint);
		canvas.drawLine(mBorderBound.right - third, mBorderBound.top,
				mBorderBound.right - third, mBorderBound.bottom, mGuidelinePaint);

		// horizontal lines at one third and two thirds of the height
		third = mBorderBound.height() / 3;
		canvas.drawLine(mBorderBound.left, mBorderBound.top + third,
				mBorderBound.right, mBorderBound.top + third, mGuidelinePaint);

		canvas.drawLine(mBorderBound.left, mBorderBound.bottom - third,
				mBorderBound.right, mBorderBound.bottom - third, mGuidelinePaint);
	}

	/*
	 * 绘制边框外的蒙板
	 * （通过画4块，避免触碰到蒙板导致所需点击区域变大，影响四个角）
	 * draw the dimmed area outside the border in four pieces
	 */
	private void drawBackground(Canvas canvas) {
		
		// The mask is drawn 3 px outside the border, half the 6 px border stroke, so it does not
		// cover the drawn border line.
		float x = 3;
		
		float l = mBorderBound.left - x;
		float t = mBorderBound.top - x;
		float r = mBorderBound.right + x;
		float b = mBorderBound.bottom + x;
		
		// Four pieces, top, left, right and bottom, cover the bitmap outside the border without
		// overlapping.
		canvas.drawRect(mBmpBound.left, mBmpBound.top, mBmpBound.right, t, mBgPaint);
		canvas.drawRect(mBmpBound.left, t, l, b, mBgPaint);
		canvas.drawRect(r, t, mBmpBound.right, b, mBgPaint);
		canvas.drawRect(mBmpBound.left, b, mBmpBound.right, mBmpBound.bottom, mBgPaint);
	}
}
