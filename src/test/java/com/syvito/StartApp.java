package com.syvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.stream.Stream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.R;
import com.syvito.common.AbstractItem;

import stubserver.StubServer;

/**
 * Starts the app as Android does, under Robolectric (the host): the manifest's launcher intent, with
 * the stand-in server behind the http proxy setting. Once the start-up thread is done it prints the
 * screen's visible texts and writes the screen to target/start.png.
 *
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 *
 * Its static members are the host part the tests share.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		Activity home = launch();
		System.out.println("== " + home.getClass().getName());
		for (String text : texts(home))
		{
			System.out.println(text);
		}
		File png = writePng(home, "start");
		System.out.println("== screen written to " + png);
	}

	/** The launcher activity, started from the launcher intent, after the start-up thread is done. */
	public static Activity launch() throws Exception
	{
		StubServer.start();
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		settle();
		keepUnpackedBundle();
		return activity;
	}

	/**
	 * Starts the app's data bundle with another destination's config, as that destination's build
	 * ships it in res/raw/app; the test then starts that destination's screens itself.
	 */
	public static void createWithConfig(final String appJson) throws Exception
	{
		StubServer.start();
		Context app = RuntimeEnvironment.getApplication();
		Resources base = app.getResources();
		final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration())
		{
			@Override
			public InputStream openRawResource(int id)
			{
				return id == R.raw.app ? new ByteArrayInputStream(appJson.getBytes()) : super.openRawResource(id);
			}
		};
		DAB.createIfNeeded(new ContextWrapper(app)
		{
			@Override
			public Resources getResources()
			{
				return resources;
			}
		});
		settle();
		keepUnpackedBundle();
	}

	/**
	 * Robolectric gives each test its own files folder, while the app, like one process, unpacks its
	 * bundle once: a later test of the class gets the unpacked bundle copied into its own folder.
	 */
	private static void keepUnpackedBundle() throws Exception
	{
		Path unpacked = Paths.get(DAB.ORIGINAL_PATH);
		Path here = Paths.get(DAB.instance.getOriginalDir().getPath(), "" + DAB.instance.getPackageVersionCode(), "bundle", "D", App.instance.getDestinationID());
		if (Files.exists(here)) return;
		Files.createDirectories(here.getParent());
		try (Stream<Path> files = Files.walk(unpacked))
		{
			for (Path file : (Iterable<Path>) files::iterator)
			{
				Files.copy(file, here.resolve(unpacked.relativize(file).toString()));
			}
		}
	}

	/**
	 * Lets the app's own threads and tasks finish, running what they post to the main thread
	 * meanwhile, until the app has been quiet for 100 ms. A tour audio download that sleeps until
	 * WiFi allows it counts as quiet.
	 */
	public static void settle() throws InterruptedException
	{
		long end = System.currentTimeMillis() + 60000;
		for (int quiet = 0; quiet < 10 && System.currentTimeMillis() < end; Thread.sleep(10))
		{
			shadowOf(Looper.getMainLooper()).idle();
			quiet = appCodeRunning() ? 0 : quiet + 1;
		}
	}

	private static boolean appCodeRunning()
	{
		// an AsyncTask handed to the serial executor, whose thread may not have started it yet
		if (ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mActive") != null) return true;
		for (Thread thread : Thread.getAllStackTraces().keySet())
		{
			for (StackTraceElement frame : thread.getStackTrace())
			{
				if (thread != Thread.currentThread() && frame.getClassName().startsWith("com.syvito."))
				{
					// a tour audio download sleeping until WiFi (and space) allow it is waiting, not running
					if (thread.getState() == Thread.State.TIMED_WAITING && frame.getClassName().endsWith("HIDownloadProvider$DownloadTask")) break;
					return true;
				}
			}
		}
		return false;
	}

	/** The texts of the shown TextViews, and the descriptions of shown images, in screen order. */
	public static List<String> visibleTexts(View view)
	{
		List<String> texts = new ArrayList<String>();
		if (!view.isShown()) return texts;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
		{
			texts.add(((TextView) view).getText().toString());
		}
		else if (view instanceof ImageView && view.getContentDescription() != null)
		{
			texts.add("[" + view.getContentDescription() + "]");
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** The shown texts of the screen's window. */
	public static List<String> texts(Activity screen)
	{
		return visibleTexts(screen.getWindow().getDecorView());
	}

	/** The intent that the screen started last, past the home's location permission request; null if none. */
	public static Intent started(Activity from)
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()))
		{
			intent = shadowOf(from).getNextStartedActivity();
		}
		return intent;
	}

	/** The intent of the screen that from started last, which must be of the given class. */
	public static Intent started(Activity from, Class<?> screen)
	{
		Intent intent = started(from);
		assertNotNull("a screen was started", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The screen that from started last, built from its intent as Android does, once its threads are done. */
	public static <T extends Activity> T follow(Activity from, Class<T> screen) throws Exception
	{
		T activity = Robolectric.buildActivity(screen, started(from, screen)).setup().get();
		settle();
		return activity;
	}

	/** Back on a screen that stayed open under another one. */
	public static void comeBackTo(Activity screen) throws Exception
	{
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
		settle();
	}

	public static AbstractItem row(ListView list, int position)
	{
		return (AbstractItem) list.getAdapter().getItem(position);
	}

	/** The titles of the list's items. */
	public static List<String> titles(ListView list)
	{
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			Object item = list.getAdapter().getItem(i);
			titles.add(item instanceof AbstractItem ? ((AbstractItem) item).getTitle() : null);
		}
		return titles;
	}

	/** The texts a row shows (its header, title, badges), as the list's adapter draws it. */
	public static List<String> rowTexts(ListView list, int position)
	{
		List<String> texts = new ArrayList<String>();
		shownTexts(list.getAdapter().getView(position, null, list), texts);
		return texts;
	}

	private static void shownTexts(View view, List<String> texts)
	{
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			shownTexts(((ViewGroup) view).getChildAt(i), texts);
		}
	}

	/** Each row of the list as the user sees it: its shown texts joined by " | ". */
	public static List<String> rows(ListView list)
	{
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			rows.add(String.join(" | ", rowTexts(list, i)));
		}
		return rows;
	}

	/** The shown texts of all the list's rows, one after the other. */
	public static List<String> texts(ListView list)
	{
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			texts.addAll(rowTexts(list, i));
		}
		return texts;
	}

	/** Taps the row at the position, as the user does, and lets the app settle. */
	public static void tap(ListView list, int position) throws Exception
	{
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		settle();
	}

	/** Taps the row whose item has this title, or else the row that shows it last. */
	public static void tap(ListView list, String title) throws Exception
	{
		int position = titles(list).indexOf(title);
		for (int i = 0; position < 0 && i < list.getAdapter().getCount(); i++)
		{
			if (String.join(" | ", rowTexts(list, i)).endsWith(title)) position = i;
		}
		if (position < 0) throw new AssertionError("no row " + title + " in " + rows(list));
		tap(list, position);
	}

	/**
	 * Today, for a test whose data is dated from it and that runs within a minute: in the last
	 * minute of a day, it waits for the next day.
	 */
	public static LocalDate today()
	{
		while (LocalTime.now().isAfter(LocalTime.of(23, 59))) LockSupport.parkNanos(100000000);
		return LocalDate.now();
	}

	/** A check of what a screen shows against what it shows at the given instant. */
	public interface At
	{
		void check(LocalDateTime now) throws Exception;
	}

	/**
	 * For what depends on the clock: the check holds at the instant read before the screen was opened,
	 * or at this one, after it (the screen read the clock in between).
	 */
	public static void assertAtBeforeOrNow(LocalDateTime before, At check) throws Exception
	{
		try
		{
			check.check(before);
		}
		catch (AssertionError early)
		{
			check.check(LocalDateTime.now());
		}
	}

	/** Draws the activity's window into target/<name>.png. */
	public static File writePng(Activity activity, String name) throws Exception
	{
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
