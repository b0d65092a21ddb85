/*
 * Overlay view that covers content while it loads and after a load fails. The constructor inflates
 * the spinner and text, installs one click handler that forwards taps only in the error state, and
 * enters the loading state. setErrorType switches the visibility of the whole layout and of its
 * spinner.
 */
package com.fendador.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fendador.app.R;

/**
 * Lies over a list or pager while it has nothing to show: 1 = load failed (tap to retry),
 * 2 = loading, 4 = hidden. It starts in the loading state.
 */
public class EmptyLayout extends LinearLayout {

	private static final int NETWORK_ERROR = 1;
	private static final int NETWORK_LOADING = 2;

	private ProgressBar progress;
	private TextView text;
	/**
	 * The last value passed to setErrorType; both the click handler and isLoading read it.
	 */
	private int errorType;
	private View.OnClickListener listener;

	public EmptyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setBackgroundResource(R.color.widget_empty_bg);
		LayoutInflater.from(context).inflate(R.layout.view_empty_layout, this);
		progress = (ProgressBar) findViewById(R.id.empty_progress);
		text = (TextView) findViewById(R.id.empty_text);
		// Clickable in every state, so taps never reach the list underneath.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (errorType == NETWORK_ERROR && listener != null) {
					listener.onClick(v);
				}
			}
		});
		// A freshly inflated layout therefore covers its content with a spinner until told
		// otherwise.
		setErrorType(NETWORK_LOADING);
	}

	public void setErrorType(int type) {
		errorType = type;
		switch (type) {
		case NETWORK_ERROR:
			setVisibility(View.VISIBLE);
			// In the error state the spinner is hidden and taps now reach the listener set through
			// setOnLayoutClickListener.
			progress.setVisibility(View.GONE);
			text.setText(R.string.widget_empty_error);
			break;
		case NETWORK_LOADING:
			setVisibility(View.VISIBLE);
			progress.setVisibility(View.VISIBLE);
			text.setText(R.string.widget_empty_loading);
			break;
		// Any value other than 1 or 2 hides the layout, not only 4, and isLoading then returns
		// false.
		default: // 4: hide
			setVisibility(View.GONE);
			break;
		}
	}

	public boolean isLoading() {
		return errorType == NETWORK_LOADING;
	}

	/** The listener is called for taps in the error state only. */
	public void setOnLayoutClickListener(View.OnClickListener listener) {
		// Null is accepted and makes taps in the error state do nothing.
		this.listener = listener;
	}
}
