package com.syvito;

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
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;
import java.util.ArrayList;
import java.util.List;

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
		for (String text : visibleTexts(home.getWindow().getDecorView()))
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
