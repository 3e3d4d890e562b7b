/*
 * Keeps the set of favorite location GUIDs in memory, loaded from the annotations file once when
 * the singleton is first created. The whole set is written back after each change. setFavorite
 * persists the set and posts a favorites-updated notice only when membership actually changes;
 * isFavorite only reads the set.
 */
package com.syvito.common;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.HashSet;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

// Keeps the user's favorite locations and persists them to the annotations file

public class AnnotationManager {
    
	/**
	 * The set is static and shared, and as a set it collapses duplicate GUIDs from the file into
	 * one entry.
	 */
	private static HashSet<String> favorites = new HashSet<String>(); // guid
	
	private static AnnotationManager singleton;
	
	public static AnnotationManager instance() {
		if (singleton == null) {
			singleton = new AnnotationManager();
		}
		return singleton;
	}
	
	private AnnotationManager() {
		loadAnnotations();
	}
	
	/**
	 * Rewrites the whole file as an array of objects, each holding a guid and favorite set to
	 * true; non-favorites are never stored.
	 */
	public synchronized void persistAnnotations() {
		 try {
			JSONArray lannotations = new JSONArray();
			for (String guid : favorites) {
				JSONObject o = new JSONObject();
				o.put("guid", guid);
				o.put("favorite", true);
				lannotations.put(o);
				}
			
			DABIO.writeToFile(AbstractDAB.ANNOTAIONS_PATH,lannotations);
			LogHelper.debug(true, this,"AnnotationManager.persistAnnotations","saved annotations","lannotations=",lannotations);
		} catch (JSONException x) {
			// this implies some sort of implementation error
			LogHelper.error(true, this,"AnnotationManager.persistAnnotations","unexpected exception","x=",x);
		}
	}
	
	/**
	 * Entries without a guid are skipped and only entries with favorite true are added; a missing
	 * file leaves the set empty. A JSONException stops the loop but keeps the entries read before
	 * it.
	 */
	private synchronized void loadAnnotations() {
		try {
			JSONArray lannotations = DABIO.loadJSONArrayFromFile(AbstractDAB.ANNOTAIONS_PATH);
			LogHelper.debug(true, this,"AnnotationManager.loadAnnotations","loaded annotations","lannotations=",lannotations);
			if (lannotations == null) {
				return; // they were not there -- which should NOT be an error
			}
		
			for (int i = 0 ; i < lannotations.length() ; i++) {
				JSONObject annotations = lannotations.getJSONObject(i);
				String guid = ItemJSON.getString(annotations, "guid", null);
				if (StringHelper.isEmpty(guid)) {
					LogHelper.debug(true, this,"AnnotationManager.loadAnnotations","missing GUID");
					continue;
				}
				boolean fav = ItemJSON.getBoolean(annotations, "favorite", false);
				if (fav) {
					favorites.add(guid);
				}
			}
		} catch (JSONException x) {
			// this implies some sort of implementation error
			LogHelper.error(true, this,"AnnotationManager.loadAnnotations","ignoring unexpected exception=",x);
		}
	}
	
	public void setFavorite(Location _l,boolean _favorite) {
		
		if (_l == null) {
			return;
		}
		
		String guid = _l.getGUID();
		
		// Marking a GUID that is already a favorite returns early, so no file write or notice
		// occurs.
		if (_favorite) {
			if (favorites.contains(guid)) {
				return;
			}
			
			favorites.add(guid);
			persistAnnotations();
			PostHelper.postFavoritesUpdated(null,guid); // so the map marker can be redrawn
			
		} else {
			if (favorites.contains(guid)) {
				favorites.remove(guid);
				persistAnnotations();
				PostHelper.postFavoritesUpdated(null,guid); // so the map marker can be redrawn
			}
		}
	}

	public boolean isFavorite(Location _l) {
		
		// A null location counts as not a favorite.
		if (_l == null) {
			return false;
		}
		
		return favorites.contains(_l.getGUID());
	}
	
}
