package com.syvito;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Part of the host: a receiver registered on a context (an Activity, say) gets that context in
 * onReceive, as on Android; Robolectric alone hands it the sender's context. (Receivers on the
 * application context get it as they are.) Each activity has its
 * own base context (-Drobolectric.createActivityContexts=true in the pom), whose outer context is the
 * activity. robolectric.properties names this shadow.
 */
@Implements(className = "android.app.ContextImpl")
public class HostContextShadow extends ShadowContextImpl
{
	@RealObject
	private Context contextImpl;

	private final Map<BroadcastReceiver, BroadcastReceiver> registered = new HashMap<BroadcastReceiver, BroadcastReceiver>();

	@Implementation
	protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter)
	{
		return super.registerReceiver(onOuterContext(receiver), filter);
	}

	@Implementation
	protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags)
	{
		return super.registerReceiver(onOuterContext(receiver), filter, flags);
	}

	@Implementation
	protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission, Handler scheduler)
	{
		return super.registerReceiver(onOuterContext(receiver), filter, permission, scheduler);
	}

	@Implementation
	protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission, Handler scheduler, int flags)
	{
		return super.registerReceiver(onOuterContext(receiver), filter, permission, scheduler, flags);
	}

	@Implementation
	protected void unregisterReceiver(BroadcastReceiver receiver)
	{
		BroadcastReceiver delivering;
		synchronized (registered)
		{
			delivering = registered.remove(receiver);
		}
		super.unregisterReceiver(delivering != null ? delivering : receiver);
	}

	private BroadcastReceiver onOuterContext(final BroadcastReceiver receiver)
	{
		final Context outer = ReflectionHelpers.callInstanceMethod(contextImpl, "getOuterContext");
		if (receiver == null || outer instanceof Application) return receiver;	// the manifest's receivers, too
		synchronized (registered)
		{
			BroadcastReceiver delivering = registered.get(receiver);
			if (delivering == null)
			{
				delivering = new BroadcastReceiver()
				{
					@Override
					public void onReceive(Context sender, Intent intent)
					{
						receiver.onReceive(outer, intent);
					}
				};
				registered.put(receiver, delivering);
			}
			return delivering;
		}
	}
}
