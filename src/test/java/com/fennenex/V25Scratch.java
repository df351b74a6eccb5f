package com.fennenex;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

// scratch (helper 25-31), removed before the report
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class V25Scratch extends AppTest {
	@Test
	public void run() throws Exception {
		String hoy = java.time.LocalDate.now().toString();
		JSONObject esc = server.getState().seed("escritorio");
		esc.put("visita", hoy).remove("cambios_puntuacion");
		esc.getJSONObject("daily").put("recibido", hoy).put("racha", 1);
		JSONArray h = esc.getJSONArray("hitos");
		for (int i = 0; i < h.length(); i++) h.getJSONObject(i).put("conseguido", 1);
		toHome();
		phone.console();
	}
}
