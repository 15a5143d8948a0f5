// Small working replacement of android-viewflow's CircleFlowIndicator (not served by any registry), with the members the app calls.
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of a ViewFlow; the current page's dot is filled.
 */
public class CircleFlowIndicator extends View {

	private final float mRadius;
	private final Paint mInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewFlow mViewFlow;

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The attrs are not read here, so radius and colours stay fixed at these values, unlike
		// the library's CircleFlowIndicator, which takes its radius, colours and dot styles from
		// XML attributes.
		mRadius = 4 * context.getResources().getDisplayMetrics().density;
		mInactive.setStyle(Paint.Style.STROKE);
		mInactive.setColor(Color.WHITE);
		mActive.setStyle(Paint.Style.FILL);
		mActive.setColor(Color.WHITE);
	}

	void setViewFlow(ViewFlow viewFlow) {
		mViewFlow = viewFlow;
		requestLayout();
	}

	void onSwitched(View view, int position) {
		requestLayout();
		invalidate();
	}

	private int count() {
		return mViewFlow == null || mViewFlow.getAdapter() == null ? 0 : mViewFlow.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getPaddingLeft() + getPaddingRight() + (int) (count() * mRadius * 4);
		int height = getPaddingTop() + getPaddingBottom() + (int) (mRadius * 2 + 2);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = count();
		if (count == 0)
			return;
		float step = mRadius * 4;
		float left = (getWidth() - count * step) / 2 + step / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++)
			canvas.drawCircle(left + i * step, y, mRadius, mInactive);
		canvas.drawCircle(left + mViewFlow.getScrollPosition() * step, y, mRadius, mActive);
	}
}
