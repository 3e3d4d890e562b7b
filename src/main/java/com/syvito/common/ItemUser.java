/*
 * Stands for the current user as an item: its position is the shared user location kept in LL, its
 * title is fixed to "You", most other fields are null, and getString returns the caller's default.
 */
package com.syvito.common;

import java.util.ArrayList;
import java.util.List;

public class ItemUser implements AbstractItem {
	
	public ItemUser() { 
		super();
	}

	// ================================
	// static
	// ================================
	
	public static List<ItemUser> asList() {
		// A fresh mutable list holding one new user item.
		List<ItemUser> list = new ArrayList<ItemUser>();
		list.add(new ItemUser());
		return list;
	}
	
	// ================================
	// user only
	// ================================
	
	@Override public LL getLL() {
		// Null until LL.setUserLocation has been called.
		return LL.getUserLocation();
	}

	@Override public String getContent() {
		return null;
	}

	@Override public String getDistanceToUserAsString() {
		return "there";
	}

	@Override public String getGUID() {
		return null;
	}

	@Override public Object getIconBitmap() {
		return null;
	}

	@Override public Object getImageBitmap() {
		return null;
	}

	@Override public String getString(String key, String otherwise) {
		return otherwise;
	}

	@Override public String getSummary() {
		return null;
	}

	@Override public String getTitle() {
		return "You";
	}

}
