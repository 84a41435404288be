package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.Request;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The start: plays the host engine's part under Robolectric. It opens an Activity as the app's
 * window and reads the calls file named by -Dcalls, one call a line: the module's class, the
 * method and the params JSON. It creates each module once and calls jsmethod_METHOD, prints every
 * callback, lets the call's work end, starts the Activities that a module started, grants the
 * permissions that a module asked for, as a user who taps Allow, and prints what the window shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleHost {

	public ActivityController<Activity> window;
	private UZWebView webView;
	/** Every callback so far, as "Module.method success|error JSON". */
	public final List<String> answers = new ArrayList<>();
	private final Map<String, Object> modules = new HashMap<>();
	/** AsyncTasks that are queued or running. */
	private final AtomicInteger tasks = new AtomicInteger();

	@Test
	public void run() throws Exception {
		File calls = new File(System.getProperty("calls", "example/listcard.calls")).getAbsoluteFile();
		open(calls.getParentFile());
		for (String line : Files.readAllLines(calls.toPath())) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] call = line.trim().split("\\s+", 3);
			Toast toast = ShadowToast.getLatestToast();
			call(call[0], call[1], call.length > 2 ? call[2] : "{}");
			PermissionsRequest asked = shadowOf(window.get()).getLastRequestedPermission();
			if (asked != null && Arrays.stream(asked.requestedPermissions).anyMatch(p -> window.get().checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED)) {
				shadowOf(window.get().getApplication()).grantPermissions(asked.requestedPermissions);
				System.out.println("  granted " + String.join(" ", asked.requestedPermissions));
			}
			if (ShadowToast.getLatestToast() != toast) {
				System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
			}
			String shown = shown(window.get().findViewById(android.R.id.content));
			if (!shown.isBlank()) {
				System.out.println("  window:" + shown);
			}
		}
	}

	public void open(File widgetDir) {
		window = Robolectric.buildActivity(Activity.class).setup();
		webView = new UZWebView(window.get(), widgetDir);
		// AsyncTasks still run on AsyncTask's serial executor; each one is counted until it has ended.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			tasks.incrementAndGet();
			AsyncTask.SERIAL_EXECUTOR.execute(() -> {
				try {
					task.run();
				} finally {
					tasks.decrementAndGet();
				}
			});
		});
	}

	/** Calls jsmethod_METHOD of the window's module of that class, then lets Android run. */
	public Object call(String moduleClass, String method, String params) throws Exception {
		Object module = modules.get(moduleClass);
		if (module == null) {
			module = Class.forName(moduleClass).getConstructor(UZWebView.class).newInstance(webView);
			modules.put(moduleClass, module);
		}
		String name = moduleClass.substring(moduleClass.lastIndexOf('.') + 1) + "." + method;
		System.out.println("> " + name);
		UZModuleContext context = new UZModuleContext(new JSONObject(params), webView, (success, ret) -> {
			answers.add(name + (success ? " success " : " error ") + ret);
			System.out.println(answers.get(answers.size() - 1));
		});
		module.getClass().getMethod("jsmethod_" + method, UZModuleContext.class).invoke(module, context);
		settle();
		return module;
	}

	/**
	 * Idles the main looper until the call's work has ended: no AsyncTask is running or queued, the
	 * main looper is idle and no image is loading, for at most 10 s. An Activity of the app is
	 * started, a system screen is left at once.
	 */
	public void settle() throws Exception {
		for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Intent started = shadowOf(window.get().getApplication()).getNextStartedActivity();
			if (started != null && started.getComponent() != null) {
				System.out.println("  started " + started.getComponent().getClassName());
				Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
			} else if (started != null) {
				window.pause().resume();
			} else if (tasks.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()
					&& !loading(window.get().getWindow().getDecorView())) {
				return;
			}
		}
	}

	/** Whether a view still loads an image: Glide keeps an image view's request as its tag. */
	private boolean loading(View view) {
		if (view.getTag() instanceof Request && ((Request) view.getTag()).isRunning()) {
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (loading(((ViewGroup) view).getChildAt(i))) {
				return true;
			}
		}
		return false;
	}

	private String shown(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString();
			return text.isEmpty() ? "" : " " + text;
		}
		if (view instanceof ImageView) {
			return ((ImageView) view).getDrawable() == null ? "" : " [image]";
		}
		StringBuilder shown = new StringBuilder();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				shown.append(view instanceof AdapterView ? "\n   " : "").append(shown(group.getChildAt(i)));
			}
		}
		return shown.toString();
	}
}
