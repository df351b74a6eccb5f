package com.fennenex;

import org.junit.Test;
import java.io.File;
import java.nio.file.Files;

// scratch driver of the competition helper (to be deleted): toHome, then the commands of $CMDS
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class CompScratch extends AppTest {
	static void dump(android.view.View v, String ind) {
		if (v.getVisibility() != android.view.View.VISIBLE) return;
		String n = "";
		try { n = v.getId() == -1 ? "" : v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) {}
		int[] xy = new int[2]; v.getLocationOnScreen(xy);
		System.out.println(ind + v.getClass().getSimpleName() + " " + n + " @" + xy[0] + "," + xy[1] + " " + v.getWidth() + "x" + v.getHeight() + (v.getAlpha() != 1 ? " a=" + v.getAlpha() : "") + (v.getTranslationX() != 0 || v.getTranslationY() != 0 ? " t=" + v.getTranslationX() + "," + v.getTranslationY() : "") + (v.getScaleX() != 1 || v.getScaleY() != 1 ? " s=" + v.getScaleX() + "," + v.getScaleY() : "") + (v.getAnimation() != null ? " ANIM" : "") + (v.getBackground() != null ? " bg" : "") + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : ""));
		if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + " ");
	}
	android.view.View item(String what) {
		android.view.View v = phone.find(what);
		while (!(v.getParent() instanceof android.widget.RelativeLayout)) v = (android.view.View) v.getParent();
		return v;
	}
	void drag(String from, String to) throws Exception {
		android.view.View a = item(from), b = item(to);
		int[] pa = new int[2], pb = new int[2];
		a.getLocationOnScreen(pa); b.getLocationOnScreen(pb);
		System.out.println("drag " + pa[0] + "," + pa[1] + " -> " + pb[0] + "," + pb[1]);
		long t = android.os.SystemClock.uptimeMillis();
		float x = a.getWidth() / 2f, y = a.getHeight() / 2f;
		android.view.MotionEvent down = android.view.MotionEvent.obtain(t, t, 0, x, y, 0);
		a.dispatchTouchEvent(down);
		Thread.sleep(300);
		for (int k = 1; k <= 4; k++) {
			android.view.MotionEvent m = android.view.MotionEvent.obtain(t, t + 10 * k, 2, x, y, 0);
			m.setLocation(x, y);
			float rx = pa[0] + x + (pb[0] - pa[0]) * k / 4f, ry = pa[1] + y + (pb[1] - pa[1]) * k / 4f;
			m.offsetLocation(0, 0);
			android.view.MotionEvent mm = android.view.MotionEvent.obtain(t, t + 10 * k, 2, rx, ry, 0);
			mm.setLocation(x + (pb[0] - pa[0]) * k / 4f, y + (pb[1] - pa[1]) * k / 4f);
			a.dispatchTouchEvent(mm);
			phone.waitFor(0.1);
		}
		android.view.MotionEvent up = android.view.MotionEvent.obtain(t, t + 100, 1, x, y, 0);
		a.dispatchTouchEvent(up);
		phone.waitFor(1);
	}
	@Test
	public void run() throws Exception {
		File dir = new File(System.getenv("SHOTS"));
		dir.mkdirs();
		if (System.getenv("QUIET") != null) HomeTest.quietDesk(server.getState());
		toHome();
		int n = 0;
		for (String line : Files.readAllLines(new File(System.getenv("CMDS")).toPath())) {
			String[] w = line.trim().split("\\s+", 3);
			try {
				if (w[0].equals("tap")) phone.tap(line.trim().substring(4).trim());
				else if (w[0].equals("type")) phone.type(w[1], w[2]);
				else if (w[0].equals("back")) phone.back();
				else if (w[0].equals("wait")) phone.waitFor(Double.parseDouble(w[1]));
				else if (w[0].equals("usr")) { server.getState().usuario().put(w[1], new org.json.JSONTokener(w[2]).nextValue()); continue; }
				else if (w[0].equals("state")) { System.out.println(server.getState().seed(w[1]).toString(1)); continue; }
				else if (w[0].equals("frag")) { Object f = ((com.fennenex.core.MainActivity) phone.current()).getCurrentFragment(); System.out.println("FRAG " + f + " " + ((com.fennenex.commons.CommonFragment) f).receivedData); continue; }
				else if (w[0].equals("levelup")) { com.fennenex.core.LevelUp.show((com.fennenex.commons.CommonFragment) ((com.fennenex.core.MainActivity) phone.current()).getCurrentFragment()); }
				else if (w[0].equals("watch")) { ((android.view.ViewGroup) phone.find("layer_generic")).setOnHierarchyChangeListener(new android.view.ViewGroup.OnHierarchyChangeListener() {
					public void onChildViewAdded(android.view.View p, android.view.View c) { new Throwable("LAYER ADDED " + c).printStackTrace(System.out); }
					public void onChildViewRemoved(android.view.View p, android.view.View c) { new Throwable("LAYER REMOVED " + c).printStackTrace(System.out); } }); continue; }
				else if (w[0].equals("clock")) { System.out.println("CLOCK " + android.os.SystemClock.uptimeMillis()); continue; }
				else if (w[0].equals("log")) { android.os.Looper.getMainLooper().setMessageLogging(new android.util.Printer() { long last = android.os.SystemClock.uptimeMillis(); public void println(String x) { long t = android.os.SystemClock.uptimeMillis(); if (t - last > 1000) System.out.println("JUMP " + (t - last) + " at " + x); last = t; } }); continue; }
				else if (w[0].equals("twait")) { java.lang.reflect.Method st = stubconsole.Phone.class.getDeclaredMethod("settle"); st.setAccessible(true);
					for (int k = 0; k < Integer.parseInt(w[1]); k++) { long a = android.os.SystemClock.uptimeMillis(); org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); long b = android.os.SystemClock.uptimeMillis(); st.invoke(phone); long c = android.os.SystemClock.uptimeMillis(); System.out.println("TW " + k + " " + a + " idle+" + (b - a) + " settle+" + (c - b)); } continue; }
				else if (w[0].equals("dialog")) { android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog(); System.out.println("DIALOG " + (d == null ? null : d.isShowing())); if (d != null) { dump(d.getWindow().getDecorView(), "D "); if (w.length > 1) d.dismiss(); } }
				else if (w[0].equals("seedput")) { String[] a = w[2].split("\\s+", 2); server.getState().seed(w[1]).put(a[0], new org.json.JSONTokener(a[1]).nextValue()); continue; }
				else if (w[0].equals("dump")) { dump(phone.current().getWindow().getDecorView(), ""); continue; }
				else if (w[0].equals("drag")) drag(w[1], w[2]);
				else continue;
			} catch (IllegalArgumentException e) { System.out.println(e.getMessage()); continue; }
			File f = new File(dir, String.format("%03d.png", n++));
			System.out.println(">> " + line + "\n" + phone.screen() + "shot " + f);
			try {
				android.view.View root = phone.current().getWindow().getDecorView();
				java.lang.reflect.Field fa = android.view.View.class.getDeclaredField("mAttachInfo"); fa.setAccessible(true);
				Object ai = fa.get(root);
				java.lang.reflect.Field dt = ai.getClass().getDeclaredField("mDrawingTime"); dt.setAccessible(true);
				dt.setLong(ai, android.os.SystemClock.uptimeMillis());
				root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(360, 640, android.graphics.Bitmap.Config.ARGB_8888)));
				dt.setLong(ai, android.os.SystemClock.uptimeMillis() + 5000);
			} catch (Exception e) { e.printStackTrace(); }
			phone.screenshot(f);
		}
	}
}
