/*
 * Custom toggle view that keeps a boolean and draws itself from it. A click goes through
 * performClick, which flips the state, redraws and notifies the listener, while setCheck changes
 * the state silently. The size defaults to 52 by 30 dp unless the parent's measure spec fixes
 * another.
 */
package com.fendador.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.fendador.app.R;

/**
 * An on/off switch drawn as a rounded track with a round knob. A tap flips it and tells the
 * listener; setCheck only shows a state and tells nobody.
 */
public class SlipButton extends View {

	private boolean isChecked;
	private OnChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Lets taps reach performClick through the standard View click path.
		setClickable(true);
	}

	public void setCheck(boolean isChecked) {
		this.isChecked = isChecked;
		invalidate();
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		// The state flips before the listener runs, so the listener receives the new value.
		isChecked = !isChecked;
		invalidate();
		if (listener != null) {
			listener.OnChanged(isChecked);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float dp = getResources().getDisplayMetrics().density;
		// resolveSize keeps an exact spec and caps the default under an at-most spec; at density 2
		// the wanted size is 104 by 60 px.
		setMeasuredDimension(resolveSize((int) (52 * dp), widthMeasureSpec),
				resolveSize((int) (30 * dp), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Half the height is both the corner radius and the knob centre's distance from the end,
		// which gives a pill-shaped track. On a 104 by 60 view, r is 30 and the knob sits at x 30
		// or 74.
		float r = getHeight() / 2f;
		track.set(0, 0, getWidth(), getHeight());
		paint.setColor(ContextCompat.getColor(getContext(),
				isChecked ? R.color.widget_slip_on : R.color.widget_slip_off));
		canvas.drawRoundRect(track, r, r, paint);
		paint.setColor(Color.WHITE);
		// The knob's radius is 85% of r, leaving a ring of track color around it.
		canvas.drawCircle(isChecked ? getWidth() - r : r, r, r * 0.85f, paint);
	}

	public interface OnChangedListener {
		void OnChanged(boolean CheckState);
	}
}
