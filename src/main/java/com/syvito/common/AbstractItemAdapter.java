package com.syvito.common;

/**
 * Turns a model item into the item a list row shows, for example to add event dates to the
 * summary.
 */
public interface AbstractItemAdapter {

	public AbstractItem adaptItem(AbstractItem _item);
}
