/*
 * Wraps a SpinnerAdapter so the spinner gains a prompt row at position 0 that cannot be picked.
 * Every other call maps position p to p-1 in the wrapped adapter. For example, with three wrapped
 * items the count is 4, and position 2 shows wrapped item 1.
 */
package com.zentenia.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;

/**
 * Puts a prompt row at position 0 (its item is null) before the wrapped adapter's items, which
 * follow shifted by one.
 */
public class NothingSelectedSpinnerAdapter extends BaseAdapter {

	private final SpinnerAdapter adapter;
	private final int nothingSelectedLayout;
	private final Context context;

	public NothingSelectedSpinnerAdapter(SpinnerAdapter adapter, int nothingSelectedLayout, Context context) {
		this.adapter = adapter;
		this.nothingSelectedLayout = nothingSelectedLayout;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The prompt layout is inflated with the parent only for its layout params; it is not
		// attached to it.
		if (position == 0)
			return LayoutInflater.from(context).inflate(nothingSelectedLayout, parent, false);
		// Rows are not recycled: a prompt row may not be given to the wrapped adapter.
		return adapter.getView(position - 1, null, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// In the opened list the prompt row is an empty View, so it shows no content.
		return position == 0 ? new View(context) : adapter.getDropDownView(position - 1, null, parent);
	}

	@Override
	public int getCount() {
		return adapter.getCount() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position == 0 ? null : adapter.getItem(position - 1);
	}

	@Override
	public long getItemId(int position) {
		// The prompt row gets -1, an id that never comes from the wrapped adapter.
		return position == 0 ? -1 : adapter.getItemId(position - 1);
	}

	@Override
	public boolean isEnabled(int position) {
		// Disabling position 0 keeps the prompt from being chosen again from the drop-down.
		return position != 0;
	}
}
