/*
 * Presents a Location through the AbstractItem interface by forwarding each call to the wrapped
 * location, except getImageBitmap, which always returns null.
 */
package com.syvito.common;

public class LocationAdapter implements AbstractItem {
	
	protected Location location;
	
	/**
	 * Stored without a null check, and every forwarding method dereferences it.
	 */
	public LocationAdapter(Location _location) {
		this.location = _location;
	}

	@Override public Object getIconBitmap() {
		return location.getIconBitmap();
	}
	
	@Override public Object getImageBitmap() {
		return null;
	}

	@Override public String getTitle() {
		return location.getTitle();
	}

	@Override public String getSummary() {
		return location.getSummary();
	}

	@Override public String getContent() {
		return location.getContent();
	}

	@Override public String getDistanceToUserAsString() {
		return location.getDistanceToUserAsString();
	}

	@Override public String getGUID() {
		return location.getGUID();
	}

	@Override public LL getLL() {
		return location.getLL();
	}

	@Override public String getString(String key, String otherwise) {
		return location.getString(key, otherwise);
	}
	
}
