/*
 * Bottom-anchored choice dialog. builder() inflates the layout and creates the Dialog,
 * addSheetItem appends tappable rows into the shared container, and show() displays the dialog.
 * builder() must run before every other method, because they all use the Dialog and container it
 * creates. Every row, including the cancel row, dismisses the dialog.
 */
package com.fendador.view;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendador.app.R;

/**
 * A sheet of choices at the bottom of the screen, with its own cancel item under them. Built as
 * new ActionSheetDialog(context).builder().addSheetItem(...).show().
 */
public class ActionSheetDialog {

	private Context context;
	private Dialog dialog;
	/**
	 * The container that item rows are added to; its child count gives each new row its index.
	 */
	private LinearLayout sheetItems;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	/**
	 * Calling any other method before this one throws NullPointerException. Calling it again
	 * builds a fresh dialog with an empty sheet.
	 */
	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_action_sheet, null);
		sheetItems = (LinearLayout) view.findViewById(R.id.sheet_items);
		view.findViewById(R.id.sheet_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog = new Dialog(context, R.style.Widget_ActionSheetDialog);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		// Full width at the bottom of the screen; the height follows the number of rows.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/** Items are numbered from 0 in the order they are added. */
	public ActionSheetDialog addSheetItem(String name, SheetItemColor color, final OnSheetItemClickListener listener) {
		// Read before addView, so the index equals the number of rows already present.
		final int which = sheetItems.getChildCount();
		TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.dialog_action_sheet_item, sheetItems, false);
		item.setText(name);
		item.setTextColor(ContextCompat.getColor(context, color.colorRes));
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the listener runs, so a listener that opens
				// another dialog or screen starts with this one already closing. The listener must
				// not be null.
				dialog.dismiss();
				listener.onClick(which);
			}
		});
		sheetItems.addView(item);
		return this;
	}

	public void show() {
		dialog.show();
	}

	/**
	 * Each constant carries a color resource, which addSheetItem resolves through ContextCompat
	 * when the row is added.
	 */
	public enum SheetItemColor {
		Blue(R.color.widget_sheet_blue);

		private final int colorRes;

		SheetItemColor(int colorRes) {
			this.colorRes = colorRes;
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}
}
