/*
 * Keeps the rows in one list that appendToList grows and clear empties, with notifyDataSetChanged
 * after each change. getView reports when the first or last row is bound and asks the subclass for
 * a ViewHolder. That holder reuses a recycled row only if it came from the same layout, and it
 * caches the row's child views by id.
 */
package com.fendador.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over one backing list. Subclasses keep the reference from getList(), so the list
 * is created once and only ever filled or cleared, never replaced.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected String TAG = getClass().getSimpleName();

	private final List<T> mList = new ArrayList<T>();

	public List<T> getList() {
		return mList;
	}

	/**
	 * The given list must not be null; its items are added to the backing list, and the list
	 * passed in is not kept.
	 */
	public void appendToList(List<T> list) {
		mList.addAll(list);
		notifyDataSetChanged();
	}

	public void clear() {
		mList.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift when rows before it are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// These fire every time the first or last row is bound, including again after scrolling
		// away and back; with a single row both fire.
		if (position == 0) {
			onReachTop();
		}
		if (position == getCount() - 1) {
			onReachBottom();
		}
		ViewHolder holder = getViewHolder(convertView, parent, position);
		// A row the subclass can't render comes back as null: ListView needs a view all the same.
		return holder != null ? holder.getConvertView() : new View(parent.getContext());
	}

	protected abstract void onReachBottom();

	protected abstract void onReachTop();

	/**
	 * May return null for a row it can't render, in which case getView puts an empty View in its
	 * place.
	 */
	protected abstract ViewHolder getViewHolder(View convertView, ViewGroup parent, int position);

	/**
	 * Holds one row's root view and caches the views looked up in it. A recycled row is reused
	 * only when it was inflated from the same layout.
	 */
	public static class ViewHolder {
		/**
		 * Child views already looked up in this row, keyed by view id.
		 */
		private final SparseArray<View> mViews = new SparseArray<View>();
		private final View mConvertView;
		private final int mLayoutId;

		private ViewHolder(Context context, ViewGroup parent, int layoutId) {
			mLayoutId = layoutId;
			// Inflated against the parent to get its layout params but not attached; the ListView
			// attaches it.
			mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
			// The tag is how get finds this holder again when the row is recycled.
			mConvertView.setTag(this);
		}

		public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
			// A row from another layout, or one without a holder tag, is not reused, and a new row
			// is inflated instead.
			if (convertView != null && convertView.getTag() instanceof ViewHolder
					&& ((ViewHolder) convertView.getTag()).mLayoutId == layoutId) {
				return (ViewHolder) convertView.getTag();
			}
			return new ViewHolder(context, parent, layoutId);
		}

		@SuppressWarnings("unchecked")
		public <V extends View> V findViewById(int viewId) {
			View view = mViews.get(viewId);
			if (view == null) {
				view = mConvertView.findViewById(viewId);
				mViews.put(viewId, view);
			}
			return (V) view;
		}

		public View getConvertView() {
			return mConvertView;
		}
	}
}
