/*
 * Base TabActivity that owns a ProviderHelper, enabling its providers on create and resume and
 * disabling them on pause. The create and resume callbacks are also bracketed by
 * AbstractDAB.startOnCreate and finishOnResume.
 */
package com.syvito.provider;

import android.app.TabActivity;
import android.os.Bundle;

import com.syvito.common.AbstractDAB;

public abstract class AbstractProviderActivityTab extends TabActivity {
	protected ProviderHelper providerHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate, so it runs ahead of any framework setup of this activity.
		AbstractDAB.startOnCreate(this,savedInstanceState);
		super.onCreate(savedInstanceState);
		if (providerHelper==null)
		{
			providerHelper = new ProviderHelper();
			providerHelper.onCreate();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (providerHelper!=null)
			providerHelper.onPause();
	}
	
	@Override
	protected void onResume() {
		try
		{
			super.onResume();
			if (providerHelper!=null)
				providerHelper.onResume();
		}
		finally
		{
			// In finally, so it runs even when super.onResume or enabling the providers throws.
			AbstractDAB.finishOnResume(this);
		}
	}
	
	@Override
	protected void onDestroy() {
		if (providerHelper!=null)
			providerHelper = null;
		super.onDestroy();
	}
}
