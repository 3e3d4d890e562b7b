package com.syvito.clients;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syvito.StartApp;
import com.syvito.android.ActivityTopList;
import com.syvito.android.App;
import com.syvito.android.DAB;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.robolectric.Robolectric;

/**
 * Test host for the CC newspaper destinations: a paper's config (its tabs as app_tabs), the
 * bundle files its screens read (written under the destination's bundle directory, as its build
 * would ship them), and the clock step the CC tests share.
 */
final class CCApp
{
	static final String CONFIG = "{\"destinationID\": \"%s\", \"db_variant\": 0,"
			+ " \"droid\": {\"ActivityTopList\": {\"useSections\": true, \"useSlideshow\": false}},"
			+ " \"app_tabs\": ["
			+ "{\"id\": \"CCFeed\", \"title\": \"News\", \"group\": \"News\"},"
			+ "{\"id\": \"CCSubmit\", \"title\": \"Submit a Tip\"},"
			+ "{\"id\": \"CCLogin\", \"title\": \"Subscriber Login\", \"group\": \"Account\"},"
			+ "{\"id\": \"CCSettings\", \"title\": \"Settings\", \"group\": \"Account\"},"
			+ "{\"id\": \"CCHTML\", \"title\": \"Web Site\", \"group\": \"Account\", \"content_url\": \"http://www.news-one.example/\"},"
			+ "{\"id\": \"CCHTML\", \"title\": \"No Address\", \"group\": \"Account\"}]}";

	/** The Reflector's data bundle, with the article template its screens render. */
	static void start() throws Exception
	{
		start("ccreflector");
	}

	static void start(String destinationID) throws Exception
	{
		StartApp.createWithConfig(String.format(CONFIG, destinationID));
		write("l/data/content.html.djolt", "<h1>{{ item.title }}</h1>\n<p>{{ item.authors }}</p>\n{{ item.content|safe }}");
	}

	/** The Reflector as the app opens it: its top list, its feeds fetched. */
	static ActivityTopList startTopList() throws Exception
	{
		return startTopList("ccreflector");
	}

	static ActivityTopList startTopList(String destinationID) throws Exception
	{
		start(destinationID);
		ActivityTopList top = Robolectric.buildActivity(ActivityTopList.class).setup().get();
		pass(1);
		return top;
	}

	/**
	 * A file of the destination's bundle, where DAB.getCurrentFile looks for it (under
	 * AbstractDAB.ORIGINAL_PATH, which keeps the first test's folder in later tests of a class).
	 */
	static File write(String path, byte[] bytes) throws Exception
	{
		File file = new File(DAB.instance.getOriginalDir(), DAB.instance.getPackageVersionCode() + "/bundle/D/" + App.instance.getDestinationID() + "/" + path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
		return file;
	}

	static File write(String path, String text) throws Exception
	{
		return write(path, text.getBytes("UTF-8"));
	}

	/** Lets the given time pass on the main thread's clock, with the app's threads finished. */
	static void pass(int seconds) throws Exception
	{
		StartApp.settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		StartApp.settle();
	}
}
