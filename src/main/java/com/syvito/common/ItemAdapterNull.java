package com.syvito.common;

/**
 * Shows each item as it is.
 */
public class ItemAdapterNull implements AbstractItemAdapter {

	@Override public AbstractItem adaptItem(AbstractItem _item) {
		return _item;
	}
}
