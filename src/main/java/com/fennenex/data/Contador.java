package com.fennenex.data;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.fennenex.tools.Functions;

/**
 * A countdown shown in a TextView, ticking once per second on the UI thread. When it reaches 0
 * it runs onFinish.
 */
public class Contador
{
	private int segundos;
	private TextView tv;
	private Runnable onFinish;
	// true: "1d 2h 3m 4s" style text; false: a HH:mm:ss clock.
	private boolean texto;
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			tv.setText(texto ? Functions.getFormattedTextFromSecs(segundos) : Functions.getFormattedTextFromSecsChrono(segundos));
			if(segundos > 0) {
				segundos--;
				handler.postDelayed(this, 1000);
			} else
				onFinish.run();
		}
	};

	public Contador(int segundos, TextView tv, Runnable onFinish)
	{
		this(segundos, tv, onFinish, true);
	}

	public Contador(int segundos, TextView tv, Runnable onFinish, boolean texto)
	{
		this.segundos = segundos;
		this.tv = tv;
		this.onFinish = onFinish;
		this.texto = texto;
	}

	public void start()
	{
		handler.removeCallbacks(tick);
		handler.post(tick);
	}

	public void stop()
	{
		handler.removeCallbacks(tick);
	}
}
