package com.syvito.common;

import com.syvito.helper.StringHelper;

import java.util.Comparator;

/**
 * What a list row shows: an icon, a title, a summary and a distance, plus keyed strings. The key
 * "_sectionHeader" gives the row's section header, or null.
 */
public interface AbstractItem {

	public Object getIconBitmap();
	public Object getImageBitmap();
	public String getTitle();
	public String getSummary();
	public String getContent();
	public String getDistanceToUserAsString();
	public String getGUID();
	public LL getLL();
	public String getString(String _key, String _default);

	/**
	 * Orders by title, ignoring case.
	 */
	public static class TitleComparator implements Comparator<AbstractItem> {
		@Override public int compare(AbstractItem _l, AbstractItem _r) {
			return StringHelper.compareToIgnoreCase(_l.getTitle(),_r.getTitle());
		}
	}
}
