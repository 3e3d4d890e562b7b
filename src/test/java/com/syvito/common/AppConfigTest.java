package com.syvito.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** The app config (res/raw/app) as AbstractApp reads it: dotted keys walk nested objects. */
public class AppConfigTest {

	@Test
	public void dottedKeysWalkNestedObjectsAndFallBackToDefaults() {
		String json = "{\"destinationID\":\"demo\",\"useMetric\":1,"
			+ "\"droid\":{\"DetailActivity\":{\"allowRotate\":false},\"ActivityTopList\":{\"iconWidth\":\"48\"},"
			+ "\"textColor\":[1,1,1]}}";
		AbstractApp app = new AbstractApp();
		app.setD(DABIO.loadJSONObjectFromInputStream(new ByteArrayInputStream(json.getBytes())));

		assertEquals("demo", app.getDestinationID());
		assertFalse(app.getBoolean("droid.DetailActivity.allowRotate", true));
		assertTrue(app.getBoolean("useMetric", false));
		assertEquals(48, app.getInt("droid.ActivityTopList.iconWidth", 0));
		// a missing key, or a path through a value that is not an object, gives the default
		assertTrue(app.getBoolean("droid.DetailActivity.showHeader", true));
		assertEquals("none", app.getString("droid.textColor.red", "none"));
		assertEquals("Discover Anywhere", app.getDestinationTitle());
	}
}
