package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: plays the host engine's part under Robolectric. It opens an Activity as the app's
 * window and reads the calls file named by -Dcalls, one call a line: the module's class, the
 * method and the params JSON. It creates each module once and calls jsmethod_METHOD, prints every
 * callback, lets Android run, starts the Activities that a module started, and prints what the
 * window shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleHost {

	public ActivityController<Activity> window;
	private UZWebView webView;
	/** Every callback so far, as "Module.method success|error JSON". */
	public final List<String> answers = new ArrayList<>();
	private final Map<String, Object> modules = new HashMap<>();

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

	/** Idles the main looper a while; an Activity of the app is started, a system screen is left at once. */
	public void settle() throws Exception {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Intent started = shadowOf(window.get().getApplication()).getNextStartedActivity();
			if (started != null && started.getComponent() != null) {
				System.out.println("  started " + started.getComponent().getClassName());
				Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
			} else if (started != null) {
				window.pause().resume();
			}
			Thread.sleep(10);
		}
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
