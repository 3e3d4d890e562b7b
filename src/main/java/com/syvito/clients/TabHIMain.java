/*
 * Abstract base for menu tabs. It fixes needsDB and isOK to true and leaves each subclass to build
 * its entries in the package-private getItems.
 */
package com.syvito.clients;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.common.AbstractItem;

import java.util.List;

import org.jsonx.JSONObject;

public abstract class TabHIMain extends AbstractTab {

	public TabHIMain(JSONObject _tabData) {
		super(_tabData, R.drawable.top_youtube);
	}
	
	protected TabHIMain(JSONObject _tabData, int _iconID) {
		super(_tabData, _iconID);
	}

	@Override
	public boolean needsDB() {
		return true;
	}
	
	@Override
	public boolean isOK() {
		return true;
	}
	

	abstract List<AbstractItem> getItems();
}
