/*
 * Holds a chosen set of sensor providers for one activity and enables or disables all of them
 * together as the lifecycle hooks are called. The static notifyListeners is shared by the
 * providers: it calls each live weakly held listener and prunes entries that are cleared or throw.
 */
package com.syvito.provider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;

public class ProviderHelper {
	/**
	 * Bit flags for the int constructor; they can be ORed, so 0x0003 builds an OrientationProvider
	 * followed by an LLProvider.
	 */
	public static final int ORIENTATION = 0x0001;
	public static final int LL = 0x0002;
	public static final int SPACIAL = 0x0004;
	
	public static boolean IS_DEBUG = false;

	public interface Listener {
		public abstract void onProviderUpdated(Provider _provider);
	}
	
	public interface Provider {
		public void enable();

		public void disable();

		public void notifyListeners();
	}
	
	private ArrayList<Provider> providers = new ArrayList<Provider>();
	
	/**
	 * The no-argument form builds only the location provider; the base activities use this form.
	 */
	public ProviderHelper()
	{
		providers.add(new LLProvider());
	}
	
	public ProviderHelper(int _flags)
	{
		if ((_flags&ORIENTATION)!=0)
			providers.add(new OrientationProvider());
		if ((_flags&LL)!=0)
			providers.add(new LLProvider());
		if ((_flags&SPACIAL)!=0)
			providers.add(new SpacialProvider());
	}
	
	/**
	 * Creation and resume both enable, so providers must ignore a second enable or handle it
	 * harmlessly, as the is_enabled guards do.
	 */
	public void onCreate()
	{
		enable();
	}
	
	public void onResume()
	{
		enable();
	}
	
	public void onPause()
	{
		disable();
	}

	private void enable() {
		for (Provider provider:providers)
			provider.enable();
	}

	private void disable() {
		for (Provider provider:providers)
			provider.disable();
	}

	/**
	 * Callers hold the lock on _listeners. Entries to drop are collected first and removed after
	 * the loop, because removing from a HashSet while iterating it with for-each throws
	 * ConcurrentModificationException.
	 */
	protected static void notifyListeners(Provider _provider,HashSet<WeakReference<Listener>> _listeners) {
		ArrayList<WeakReference<Listener>> pruneList = new ArrayList<WeakReference<Listener>>();
		for (WeakReference<Listener> e:_listeners)
		{
			try
			{
				Listener listener = e.get();
				if (listener==null)
					pruneList.add(e);
				else
					listener.onProviderUpdated(_provider);
			}
			catch (Exception ex)
			{
				// A listener that throws is dropped and will not be called again until it
				// re-registers.
				pruneList.add(e);
			}
		}
		for (WeakReference<Listener> _e:pruneList)
			_listeners.remove(_e);
	}

}
