/*
 * Stand-in for the phone (the device can't be had here): a small console that runs the app under
 * Robolectric, from Launcher, as a phone would. It starts the activities that the app starts, runs
 * the services it starts or binds, fires the alarms it sets as they fall due, and reads commands
 * from standard input:
 *   tap <id name | text | #n>   a finger's tap at the centre of that view: the view on top there
 *                               gets it; a view out of sight in a list is scrolled into it first
 *                               (#n: the n-th unnamed clickable view listed; name@n: the n-th more
 *                               view of that name)
 *   drag <from> <to | dx,dy>    a finger pressed on one view, moved in steps to another (or by
 *                               dx,dy pixels) and lifted there; a drag that the app starts on that
 *                               touch (View.startDrag) goes to the views under the finger
 *   type <id name> <text>       types text into a field
 *   back                        the back key
 *   wait <seconds>              runs the main looper and the background work for that long
 *   web <name=value> ...        sends the shown web page's form with those fields, as the browser
 *                               would; what the reply's script calls on the app's JavaScript
 *                               interfaces is called
 *   push <name=value> ...       a push message with those extras, delivered by the GCM stand-in
 *   restart                     the player leaves the app and opens it again from its icon
 *   quit
 * After each step it prints the screen's visible texts and the clickable views, those of the
 * dialogs and popups open over it first, new notifications, and saves a PNG of the screen in
 * target/phone/. The tests drive the app through the same calls.
 */
package stubconsole;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fennenex.nflpamanager14.Launcher;
import com.fennenex.services.NotifyService;

import org.json.JSONArray;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWindowManagerGlobal;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.GameServer;

import static org.robolectric.Shadows.shadowOf;

public class Phone {
	/** A phone-sized portrait screen. */
	public static final String QUALIFIERS = "w360dp-h640dp-port-mdpi";

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<View> unnamed = new ArrayList<View>();
	private final Set<Notification> told = new HashSet<Notification>();
	private final Map<String, String> pages = new HashMap<String, String>();
	private String lastToast;
	private int step;
	/** When each alarm that the app set falls due, on the clock. */
	private final Map<ShadowAlarmManager.ScheduledAlarm, Long> due = new HashMap<ShadowAlarmManager.ScheduledAlarm, Long>();

	/** Starts the app from its launcher activity, with NotifyService bindable as on a phone. */
	public Phone start() {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName notify = new ComponentName(app, NotifyService.class);
		IBinder binder = Robolectric.buildService(NotifyService.class).create().get().onBind(new Intent());
		shadowOf(app).setComponentNameAndServiceForBindService(notify, binder);
		// frames come as the clock passes each vsync, as on a phone; unpaused, Robolectric moves the
		// clock on by a frame at each one, which spins an animation's frame loop without end
		ShadowChoreographer.setPaused(true);
		// the windows draw into surfaces, as on a phone (View.startDrag refuses a window without one)
		ShadowView.setUseRealDrawTraversals(true);
		// the tasks that the phone's system lists: the app's in front, the home screen's behind
		ActivityManager.RunningTaskInfo game = new ActivityManager.RunningTaskInfo(), home = new ActivityManager.RunningTaskInfo();
		game.topActivity = new ComponentName(app, Launcher.class);
		home.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(java.util.Arrays.asList(game, home));
		return open();
	}

	/** Opens the app from its icon. */
	private Phone open() {
		stack.add(Robolectric.buildActivity(Launcher.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup());
		settle();
		return this;
	}

	/** The player leaves the app (its screens close) and opens it again from its icon; stored data and the server stay. */
	public Phone restart() {
		while (!stack.isEmpty()) stack.remove(stack.size() - 1).pause().stop().destroy();
		settle();
		return open();
	}

	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs the main looper and the background threads for that long, starting what the app starts. */
	public Phone waitFor(double seconds) {
		long end = SystemClock.uptimeMillis() + (long) (seconds * 1000);
		while (SystemClock.uptimeMillis() < end) {
			try {
				Thread.sleep(20);
				// a request under way finishes in real time before the clock moves on (a slow machine)
				ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
				for (int i = 0; i < 1000 && pool.getActiveCount() > 0; i++) Thread.sleep(20);
			} catch (InterruptedException e) {
				return this;
			}
			// a frame at a time, as the display paces the phone: what waits behind a frame waits that frame only
			for (long step = Math.min(end, SystemClock.uptimeMillis() + 100); SystemClock.uptimeMillis() < step; )
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(ShadowChoreographer.getFrameDelay().toMillis(), step - SystemClock.uptimeMillis())));
			// the alarms that fall due fire, as the phone's system fires them
			ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
			for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
				// the app reads this machine's wall clock: an alarm falls due when the clock has passed the time it asked for
				if (!due.containsKey(a)) due.put(a, SystemClock.uptimeMillis() + a.getTriggerAtMs()
						- (a.getType() <= AlarmManager.RTC ? System.currentTimeMillis() : SystemClock.elapsedRealtime()));
				if (due.get(a) <= SystemClock.uptimeMillis()) alarms.fireAlarm(a);
			}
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

	/** A finger's tap at the centre of that view (by id name, text or #n): the window and the view on top there get it. */
	public Phone tap(String what) {
		float[] p = centre(view(what));
		View w = window(p[0], p[1]);
		long t = SystemClock.uptimeMillis();
		touch(w, MotionEvent.ACTION_DOWN, t, p);
		touch(w, MotionEvent.ACTION_UP, t, p);
		settle();
		return this;
	}

	public Phone drag(String from, String to) {
		return drag(view(from), to);
	}

	/**
	 * A finger pressed on a view, held a moment, moved in steps to the centre of another view (or by
	 * "dx,dy" pixels), held still and lifted there. Where the app starts a system drag on that touch,
	 * the phone's system ends the touch and hands the drag's events to the window under the finger.
	 */
	public Phone drag(View from, String to) {
		float[] a = centre(from), b;
		if (to.matches("-?\\d+,-?\\d+")) {
			String[] d = to.split(",");
			b = new float[]{a[0] + Integer.parseInt(d[0]), a[1] + Integer.parseInt(d[1])};
		} else {
			b = centre(view(to));
		}
		View w = window(a[0], a[1]);
		ShadowWindowManagerGlobal.clearLastDragClipData();
		long t = SystemClock.uptimeMillis();
		touch(w, MotionEvent.ACTION_DOWN, t, a);
		pass(300);
		ClipData drag = null;
		for (int k = 1; k <= 10; k++) {
			float[] p = {a[0] + (b[0] - a[0]) * k / 10, a[1] + (b[1] - a[1]) * k / 10};
			if (drag == null && (drag = ShadowWindowManagerGlobal.getLastDragClipData()) != null) {
				touch(w, MotionEvent.ACTION_CANCEL, t, p);
				dragEvent(w, DragEvent.ACTION_DRAG_STARTED, a, drag);
			}
			if (drag == null) touch(w, MotionEvent.ACTION_MOVE, t, p);
			else dragEvent(w, DragEvent.ACTION_DRAG_LOCATION, p, drag);
			pass(k < 10 ? 20 : 100);
		}
		if (drag == null) {
			touch(w, MotionEvent.ACTION_MOVE, t, b);
			touch(w, MotionEvent.ACTION_UP, t, b);
		} else {
			dragEvent(w, DragEvent.ACTION_DROP, b, drag);
			dragEvent(w, DragEvent.ACTION_DRAG_ENDED, b, drag);
			ShadowWindowManagerGlobal.clearLastDragClipData();
		}
		settle();
		return this;
	}

	/** Lets that much time pass on the phone's clocks (the app reads both). */
	private static void pass(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private View view(String what) {
		View v = find(what);
		if (v == null) throw new IllegalArgumentException("no view \"" + what + "\" on the screen");
		return v;
	}

	/** The centre of the part of that view that shows on the screen; a view out of sight is scrolled into it first, as the player would. */
	private static float[] centre(View v) {
		android.graphics.Rect r = new android.graphics.Rect();
		int[] at = new int[2];
		if (!v.getGlobalVisibleRect(r) || r.height() < v.getHeight()) {
			v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
			shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
		}
		if (!v.getGlobalVisibleRect(r)) throw new IllegalArgumentException("\"" + (name(v) == null ? v : name(v)) + "\" is off the screen");
		v.getRootView().getLocationOnScreen(at);
		return new float[]{at[0] + r.exactCenterX(), at[1] + r.exactCenterY()};
	}

	/** The window that a touch at that point of the screen goes to: the top one there, or a dialog, which takes every touch. */
	private View window(float x, float y) {
		List<View> all = windows();
		for (int i = all.size() - 1; i > 0; i--) {
			View w = all.get(i);
			int f = ((WindowManager.LayoutParams) w.getLayoutParams()).flags, at[] = new int[2];
			w.getLocationOnScreen(at);
			if ((f & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0) continue;
			if (x >= at[0] && y >= at[1] && x < at[0] + w.getWidth() && y < at[1] + w.getHeight()
					|| (f & (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) == 0) return w;
		}
		return all.get(0);
	}

	/** A finger's event at that point of the screen, handed to the window as the phone's system hands it. */
	private static void touch(View window, int action, long down, float[] p) {
		int[] at = new int[2];
		window.getLocationOnScreen(at);
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, p[0] - at[0], p[1] - at[1], 0);
		window.dispatchTouchEvent(e);
		e.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A drag's event at that point of the screen, handed to the window with the drag's data and the app's local state. */
	private static void dragEvent(View window, int action, float[] p, ClipData data) {
		int[] at = new int[2];
		window.getLocationOnScreen(at);
		android.view.ViewRootImpl root = window.getViewRootImpl();
		root.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(p[0] - at[0]).setY(p[1] - at[1])
				.setClipDescription(data.getDescription()).setClipData(action == DragEvent.ACTION_DROP ? data : null)
				.setLocalState(ReflectionHelpers.getField(root, "mLocalDragState")).build());
		shadowOf(Looper.getMainLooper()).idle();
	}

	public Phone type(String id, String text) {
		View v = find(id);
		if (!(v instanceof EditText)) throw new IllegalArgumentException("no field \"" + id + "\" on the screen");
		((EditText) v).setText(text);
		settle();
		return this;
	}

	/** The back key, to the top window that takes keys. */
	public Phone back() {
		List<View> all = windows();
		View w = all.get(0);
		for (View v : all)
			if ((((WindowManager.LayoutParams) v.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) w = v;
		w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
		return this;
	}

	/**
	 * The shown web page's form, sent with those fields ("name=value") as the phone's browser sends
	 * it; what the reply's script calls on a JavaScript interface that the app registered is called,
	 * from the browser's thread.
	 */
	public Phone web(String... fields) throws Exception {
		WebView page = null;
		for (View v : views()) if (page == null && v instanceof WebView) page = (WebView) v;
		String html = page == null ? null : page(page.getUrl());
		Matcher form = Pattern.compile("<form([^>]*)>(.*?)</form>", Pattern.DOTALL).matcher(html == null ? "" : html);
		if (!form.find()) throw new IllegalArgumentException("no web form on the screen");
		Map<String, String> given = pairs(fields);
		StringBuilder query = new StringBuilder();
		for (String name : inputs(form.group(2))) {
			String value = given.containsKey(name) ? given.get(name) : "";
			query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
		}
		Matcher action = Pattern.compile("action=\"([^\"]*)\"").matcher(form.group(1));
		String to = new URL(new URL(page.getUrl()), action.find() ? action.group(1) : "").toString();
		to = to.replaceAll("[?#].*", "") + "?" + query;
		page.loadUrl(to);
		pages.remove(to);
		Matcher call = Pattern.compile("(\\w+)\\.(\\w+)\\((.*?)\\);").matcher(page(to));
		while (call.find()) {
			Object bridge = shadowOf(page).getJavascriptInterface(call.group(1));
			JSONArray args = new JSONArray("[" + call.group(3) + "]");
			if (bridge == null) continue;
			for (Method m : bridge.getClass().getMethods())
				if (m.getName().equals(call.group(2)) && m.isAnnotationPresent(JavascriptInterface.class) && m.getParameterTypes().length == args.length()) {
					Object[] a = new Object[args.length()];
					for (int i = 0; i < a.length; i++) a[i] = m.getParameterTypes()[i] == String.class ? args.getString(i) : args.get(i);
					Thread js = new Thread(() -> {
						try {
							m.invoke(bridge, a);
						} catch (Exception e) {
							e.printStackTrace();
						}
					});
					js.start();
					js.join();
				}
		}
		settle();
		return this;
	}

	/** The page at that address, fetched once. */
	private String page(String url) {
		if (url == null || !url.startsWith("http")) return null;
		if (!pages.containsKey(url)) {
			try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
				pages.put(url, in.useDelimiter("\\A").hasNext() ? in.next() : "");
			} catch (Exception e) {
				pages.put(url, null);
			}
		}
		return pages.get(url);
	}

	/** The names of a form's fields. */
	private static List<String> inputs(String form) {
		List<String> names = new ArrayList<String>();
		Matcher m = Pattern.compile("<(?:input|textarea|select)[^>]*name=\"([^\"]+)\"").matcher(form);
		while (m.find()) names.add(m.group(1));
		return names;
	}

	/** "name=value" words as pairs; a word with no "=" goes on with the value before it. */
	private static Map<String, String> pairs(String... words) {
		Map<String, String> m = new java.util.LinkedHashMap<String, String>();
		String last = null;
		for (String w : words) {
			int eq = w.indexOf('=');
			if (eq > 0) m.put(last = w.substring(0, eq), w.substring(eq + 1));
			else if (last != null) m.put(last, m.get(last) + " " + w);
		}
		return m;
	}

	/** A push message with those extras ("name=value"), delivered as GCM delivers one: to the app's GCMIntentService. */
	public Phone push(String... extras) {
		Application app = RuntimeEnvironment.getApplication();
		Intent i = new Intent().setClassName(app, app.getPackageName() + ".GCMIntentService");
		for (Map.Entry<String, String> e : pairs(extras).entrySet()) i.putExtra(e.getKey(), e.getValue());
		app.startService(i);
		settle();
		return this;
	}

	/** The view of that id name (name@n: the n-th more), or the one showing that text, or the n-th unnamed clickable; the top window's first. */
	public View find(String what) {
		if (current() == null) return null;
		if (what.startsWith("#")) {
			int n = Integer.parseInt(what.substring(1));
			return n < unnamed.size() ? unnamed.get(n) : null;
		}
		List<View> all = views();
		int at = what.indexOf('@'), k = at < 0 ? 0 : Integer.parseInt(what.substring(at + 1));
		for (View v : all)
			if ((at < 0 ? what : what.substring(0, at)).equals(name(v)) && k-- == 0) return v;
		for (View v : all)
			if (v instanceof TextView && what.equalsIgnoreCase(((TextView) v).getText().toString().trim())) return v;
		return null;
	}

	/** The windows on the screen, bottom first: the activity's, then the dialogs and popups open over it. */
	private List<View> windows() {
		List<View> all = new ArrayList<View>();
		if (current() == null) return all;
		View screen = current().getWindow().getDecorView();
		all.add(screen);
		WindowManagerGlobal g = WindowManagerGlobal.getInstance();
		for (String n : g.getViewRootNames()) {
			View w = g.getRootView(n);
			Context c = w.getContext();
			while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
			if (w != screen && c == current() && w.getVisibility() == View.VISIBLE && w.isAttachedToWindow()) all.add(w);
		}
		return all;
	}

	/** The visible views of all windows, the top window's first. */
	private List<View> views() {
		List<View> all = new ArrayList<View>(), windows = windows();
		Collections.reverse(windows);
		for (View w : windows) collect(w, all);
		return all;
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

	/** The screen as text: the windows open over it first, each with its visible texts, then what can be tapped. */
	public String screen() {
		StringBuilder out = new StringBuilder();
		unnamed.clear();
		if (current() == null) return "(the app is closed)\n";
		out.append("== ").append(current().getClass().getSimpleName()).append('\n');
		List<View> windows = windows();
		Map<String, Integer> seen = new HashMap<String, Integer>();
		for (int w = windows.size() - 1; w >= 0; w--) {
			if (windows.size() > 1) out.append(w > 0 ? "-- window over the screen\n" : "-- the screen\n");
			List<View> all = new ArrayList<View>();
			collect(windows.get(w), all);
			StringBuilder taps = new StringBuilder();
			for (View v : all) {
				if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0)
					out.append("  ").append(((TextView) v).getText().toString().trim().replace("\n", " / ")).append('\n');
				if (v instanceof WebView) {
					String url = ((WebView) v).getUrl(), html = page(url);
					Matcher form = Pattern.compile("<form[^>]*>(.*?)</form>", Pattern.DOTALL).matcher(html == null ? "" : html);
					out.append("  (web page ").append(url).append(form.find() ? ", its form: " + String.join(" ", inputs(form.group(1))) : "").append(")\n");
				}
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
			out.append("tap:").append(taps).append('\n');
		}
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && !toast.equals(lastToast)) out.append("  (toast) ").append(lastToast = toast).append('\n');
		NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		for (Notification n : shadowOf(nm).getAllNotifications())
			if (told.add(n)) out.append("  (notification) ").append(shadowOf(n).getContentTitle()).append(": ").append(shadowOf(n).getContentText()).append('\n');
		return out.toString();
	}

	/** Saves a PNG of the screen, with the windows open over it. */
	public File screenshot(File file) throws java.io.IOException {
		View root = current().getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		for (View w : windows()) {
			clearRemoved(w);
			// legacy animations draw at the time of the last frame, which no frame here has set (0)
			ReflectionHelpers.setField(ReflectionHelpers.getField(w, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
			int[] at = new int[2];
			w.getLocationOnScreen(at);
			canvas.save();
			canvas.translate(at[0], at[1]);
			w.draw(canvas);
			canvas.restore();
		}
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
			String[] w = line.trim().split("\\s+", 3), words = line.trim().split("\\s+");
			String args = line.trim().substring(w[0].length()).trim();
			try {
				if (w[0].equals("quit")) break;
				else if (w[0].equals("tap") && w.length > 1) tap(args);
				// the view dragged from may be a text of some words; where it goes is the last word
				else if (w[0].equals("drag") && w.length > 2) drag(args.substring(0, args.lastIndexOf(' ')).trim(), words[words.length - 1]);
				else if (w[0].equals("type") && w.length > 2) type(w[1], w[2]);
				else if (w[0].equals("back")) back();
				else if (w[0].equals("wait") && w.length > 1) waitFor(Double.parseDouble(w[1]));
				else if (w[0].equals("web")) web(java.util.Arrays.copyOfRange(words, 1, words.length));
				else if (w[0].equals("push") && w.length > 1) push(java.util.Arrays.copyOfRange(words, 1, words.length));
				else if (w[0].equals("restart")) restart();
				else if (w[0].length() > 0) {
					System.out.println("commands: tap <id|text|#n>, drag <id|text|#n> <id|text|#n|dx,dy>, type <id> <text>, back, "
							+ "wait <seconds>, web <name=value> ..., push <name=value> ..., restart, quit");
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
