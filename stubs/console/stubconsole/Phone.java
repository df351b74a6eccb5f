/*
 * Stand-in for the phone (the device can't be had here): a small console that runs the app under
 * Robolectric, from Launcher, as a phone would. It starts the activities that the app starts, runs
 * the services it starts or binds, and reads commands from standard input:
 *   tap <id name | text | #n>   taps a view (#n: the n-th unnamed clickable view listed; name@n:
 *                               the n-th more view of that name)
 *   type <id name> <text>       types text into a field
 *   back                        the back key
 *   wait <seconds>              runs the main looper and the background work for that long
 *   quit
 * After each step it prints the screen's visible texts and the clickable views, and saves a PNG
 * of the screen in target/phone/. The tests drive the app through the same calls.
 */
package stubconsole;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fennenex.nflpamanager14.Launcher;
import com.fennenex.services.NotifyService;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.GameServer;

import static org.robolectric.Shadows.shadowOf;

public class Phone {
	/** A phone-sized portrait screen. */
	public static final String QUALIFIERS = "w360dp-h640dp-port-mdpi";

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<View> unnamed = new ArrayList<View>();
	private String lastToast;
	private int step;

	/** Starts the app from its launcher activity, with NotifyService bindable as on a phone. */
	public Phone start() {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName notify = new ComponentName(app, NotifyService.class);
		IBinder binder = Robolectric.buildService(NotifyService.class).create().get().onBind(new Intent());
		shadowOf(app).setComponentNameAndServiceForBindService(notify, binder);
		// frames come as the clock passes each vsync, as on a phone; unpaused, Robolectric moves the
		// clock on by a frame at each one, which spins an animation's frame loop without end
		ShadowChoreographer.setPaused(true);
		stack.add(Robolectric.buildActivity(Launcher.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup());
		settle();
		return this;
	}

	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs the main looper and the background threads for that long, starting what the app starts. */
	public Phone waitFor(double seconds) {
		long end = android.os.SystemClock.uptimeMillis() + (long) (seconds * 1000);
		while (android.os.SystemClock.uptimeMillis() < end) {
			try {
				Thread.sleep(20);
				// a request under way finishes in real time before the clock moves on (a slow machine)
				ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
				for (int i = 0; i < 1000 && pool.getActiveCount() > 0; i++) Thread.sleep(20);
			} catch (InterruptedException e) {
				return this;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, end - android.os.SystemClock.uptimeMillis())));
			settle();
		}
		return this;
	}

	/** Runs what is due, and the frame that it asks for. */
	private void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Robolectric lists bound services with the started ones; a bind (ScheduleClient's) carries no extras
		for (Intent i; (i = app.getNextStartedService()) != null; ) if (i.getExtras() != null) runService(i);
		for (Intent i; (i = app.getNextStartedActivity()) != null; ) startActivity(i);
		while (!stack.isEmpty() && current().isFinishing()) {
			stack.remove(stack.size() - 1).pause().stop().destroy();
			if (!stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private void startActivity(Intent intent) {
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (Exception e) {
			System.out.println("(the app opens " + intent.getAction() + " " + intent.getDataString() + ")");
			return;
		}
		boolean clear = (intent.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)) != 0;
		if (clear) {
			int from = 0;
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) == 0)
				for (from = stack.size(); from > 0 && stack.get(from - 1).get().getClass() != cls; from--) ;
			while (stack.size() > Math.max(from - 1, 0)) stack.remove(stack.size() - 1).pause().stop().destroy();
		} else if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).pause().stop();
		}
		stack.add(Robolectric.buildActivity(cls, intent).setup());
	}

	@SuppressWarnings("unchecked")
	private void runService(Intent intent) {
		try {
			Class<?> cls = Class.forName(intent.getComponent().getClassName());
			if (IntentService.class.isAssignableFrom(cls))
				Robolectric.buildIntentService((Class<? extends IntentService>) cls, intent).create().handleIntent().destroy();
			else
				Robolectric.buildService((Class<? extends Service>) cls, intent).create().startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			System.out.println("(the app starts the service " + intent + ")");
		}
	}

	/** Taps the view of that id name, or the one showing that text, or the n-th unnamed clickable. */
	public Phone tap(String what) {
		View v = find(what), t = v;
		if (v == null) throw new IllegalArgumentException("no view \"" + what + "\" on the screen");
		while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
		if (v.hasOnClickListeners()) {
			v.performClick();
		} else {
			// touched where the named view is (a list row's text: that row)
			long now = android.os.SystemClock.uptimeMillis();
			int[] at = new int[2], in = new int[2];
			t.getLocationInWindow(at);
			v.getLocationInWindow(in);
			float x = at[0] - in[0] + t.getWidth() / 2f, y = at[1] - in[1] + t.getHeight() / 2f;
			v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		}
		settle();
		return this;
	}

	public Phone type(String id, String text) {
		View v = find(id);
		if (!(v instanceof EditText)) throw new IllegalArgumentException("no field \"" + id + "\" on the screen");
		((EditText) v).setText(text);
		settle();
		return this;
	}

	public Phone back() {
		current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
		return this;
	}

	public View find(String what) {
		if (current() == null) return null;
		if (what.startsWith("#")) {
			int n = Integer.parseInt(what.substring(1));
			return n < unnamed.size() ? unnamed.get(n) : null;
		}
		List<View> all = new ArrayList<View>();
		collect(current().getWindow().getDecorView(), all);
		int at = what.indexOf('@'), k = at < 0 ? 0 : Integer.parseInt(what.substring(at + 1));
		for (View v : all)
			if ((at < 0 ? what : what.substring(0, at)).equals(name(v)) && k-- == 0) return v;
		for (View v : all)
			if (v instanceof TextView && what.equalsIgnoreCase(((TextView) v).getText().toString().trim())) return v;
		return null;
	}

	/** The visible views, top layers last. */
	private static void collect(View v, List<View> into) {
		if (v.getVisibility() != View.VISIBLE) return;
		into.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), into);
	}

	private static String name(View v) {
		if (v.getId() == View.NO_ID) return null;
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return null;
		}
	}

	/** The screen as text: its visible texts, then what can be tapped. */
	public String screen() {
		StringBuilder texts = new StringBuilder(), taps = new StringBuilder();
		unnamed.clear();
		if (current() == null) return "(the app is closed)\n";
		List<View> all = new ArrayList<View>();
		collect(current().getWindow().getDecorView(), all);
		java.util.Map<String, Integer> seen = new java.util.HashMap<String, Integer>();
		for (View v : all) {
			if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0)
				texts.append("  ").append(((TextView) v).getText().toString().trim().replace("\n", " / ")).append('\n');
			if (v instanceof WebView)
				texts.append("  (web page ").append(shadowOf((WebView) v).getLastLoadedUrl()).append(")\n");
			if (v.isClickable() && v.hasOnClickListeners() || v instanceof EditText) {
				String n = name(v);
				if (n == null) {
					n = "#" + unnamed.size();
					unnamed.add(v);
				} else {
					Integer c = seen.get(n);
					seen.put(n, c == null ? 1 : c + 1);
					if (c != null) n += "@" + c;
				}
				taps.append(' ').append(n);
			}
		}
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && !toast.equals(lastToast)) texts.append("  (toast) ").append(lastToast = toast).append('\n');
		return "== " + current().getClass().getSimpleName() + "\n" + texts + "tap:" + taps + "\n";
	}

	/** Saves a PNG of the screen. */
	public File screenshot(File file) throws java.io.IOException {
		View root = current().getWindow().getDecorView();
		clearRemoved(root);
		// legacy animations draw at the time of the last frame, which no frame here has set (0)
		org.robolectric.util.ReflectionHelpers.setField(org.robolectric.util.ReflectionHelpers.getField(root, "mAttachInfo"),
				"mDrawingTime", android.os.SystemClock.uptimeMillis());
		Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Drops removed views still drawn for their exit animation: no frames run here to end it. */
	private static void clearRemoved(View v) {
		if (!(v instanceof ViewGroup)) return;
		((ViewGroup) v).clearDisappearingChildren();
		for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) clearRemoved(((ViewGroup) v).getChildAt(i));
	}

	/** Reads and runs commands until quit or the end of the input. */
	public void console() throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		show();
		for (String line; (line = in.readLine()) != null; ) {
			String[] w = line.trim().split("\\s+", 3);
			try {
				if (w[0].equals("quit")) break;
				else if (w[0].equals("tap") && w.length > 1) tap(line.trim().substring(4).trim());
				else if (w[0].equals("type") && w.length > 2) type(w[1], w[2]);
				else if (w[0].equals("back")) back();
				else if (w[0].equals("wait") && w.length > 1) waitFor(Double.parseDouble(w[1]));
				else if (w[0].length() > 0) {
					System.out.println("commands: tap <id|text|#n>, type <id> <text>, back, wait <seconds>, quit");
					continue;
				} else continue;
			} catch (IllegalArgumentException e) {
				System.out.println(e.getMessage());
				continue;
			}
			show();
		}
	}

	private void show() throws java.io.IOException {
		System.out.print(screen());
		if (current() != null)
			System.out.println("screenshot: " + screenshot(new File(String.format("target/phone/%03d.png", step++))));
		System.out.flush();
	}

	/** The start: the stand-in server, then the app on the phone. */
	public static void main(String[] args) throws Exception {
		GameServer s = GameServer.start(0);
		System.setProperty("launcher.url", s.getLauncherUrl());
		// --no-server: the server is stopped again, so the app finds nothing at that address
		if (args.length > 0 && args[0].equals("--no-server")) s.stop();
		Result r = new JUnitCore().run(PhoneSession.class);
		for (org.junit.runner.notification.Failure f : r.getFailures()) System.out.println(f.getTrace());
		System.exit(0);
	}
}
