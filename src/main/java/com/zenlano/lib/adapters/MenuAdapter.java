/*
 * ArrayAdapter for the menu list that draws each MenuEntry with one of two layouts. Entries with
 * mFocus == 1 use menu_line_focus with their own color, and all others use menu_line with dark
 * text. Rows are recycled through a ViewHolder stored in the view's tag, and the row at
 * mSelectedPosition gets a highlighted background.
 */
package com.zenlano.lib.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenlano.lib.R;
import com.zenlano.lib.objects.MenuEntry;

import java.util.List;

public class MenuAdapter extends ArrayAdapter<MenuEntry> {

	public final static String TAG = MenuAdapter.class.getSimpleName();

	/**
	 * Must match the number of distinct values getItemViewType returns, and those values must lie
	 * in 0..MAX_FORMAT-1, which 0 and 1 satisfy.
	 */
	public final static int MAX_FORMAT = 2;
	public final static int LINE_ITEM = 1;
	public final static int LINE_ITEM_FOCUS = 0;

	private LayoutInflater mInflater;
	/**
	 * Public so callers can move the highlight. The default of 0 highlights the first row.
	 */
	public int mSelectedPosition = 0;

	public MenuAdapter(Context context, List<MenuEntry> list) {
		super(context, 0, list);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemViewType(int position) {
		final MenuEntry menuEntry = getItem(position);
		return menuEntry.mFocus == 1 ? LINE_ITEM_FOCUS : LINE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return MAX_FORMAT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int format = getItemViewType(position);

		ViewHolder viewHolder;
		// The list recycles a convertView only for the same view type, so a reused holder always
		// matches its layout.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			switch (format) {
			case LINE_ITEM_FOCUS: // line focus
				convertView = mInflater.inflate(R.layout.menu_line_focus, parent, false);
				break;
			case LINE_ITEM: // line
				convertView = mInflater.inflate(R.layout.menu_line, parent, false);
				break;
			}
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			viewHolder.title = convertView.findViewById(R.id.item_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final MenuEntry menuEntry = getItem(position);
		if (menuEntry != null) {
			if (format == LINE_ITEM_FOCUS) {
				viewHolder.title.setText(menuEntry.mLabel);
				// A null or empty color falls back to colorApp. Otherwise Color.parseColor reads a
				// string such as "#FF0000".
				if (menuEntry.mColor == null || "".equals(menuEntry.mColor)) {
					viewHolder.title.setTextColor(getContext().getResources().getColor(R.color.colorApp));
				} else {
					viewHolder.title.setTextColor(Color.parseColor(menuEntry.mColor));
				}
			} else if (format == LINE_ITEM) {
				viewHolder.title.setText(menuEntry.mLabel);
				viewHolder.title.setTextColor(getContext().getResources().getColor(R.color.colorTextDark));
			}
			// Set on every bind, so a recycled row drops any highlight left from a previous
			// position.
			convertView.setBackgroundColor(getContext().getResources().getColor(mSelectedPosition == position ? R.color.colorMenuListBgSelected : android.R.color.transparent));
		}
		return convertView;
	}

	private class ViewHolder {
		TextView title;
	}

}
