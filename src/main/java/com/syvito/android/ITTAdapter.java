package com.syvito.android;

import android.content.Context;

import com.syvito.common.AbstractItem;

import java.util.List;

/**
 * Icon-title-text rows: the list adapter of the list screens. Without a layout the rows use R.layout.itt.
 */
public class ITTAdapter extends AbstractITAdapter {

	public ITTAdapter(int layoutId, Context context, List<? extends AbstractItem> items, Delegate delegate) {
		super(layoutId, context, items, delegate);
	}

	public ITTAdapter(Context context, List<? extends AbstractItem> items, Delegate delegate) {
		this(R.layout.itt, context, items, delegate);
	}

}
