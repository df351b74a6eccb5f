/*
 * Holds the app's process-wide settings and lookup tables as static fields, filled mainly by add
 * from one server configuration JSON object. add reads flags, URLs, level thresholds and costs
 * with the org.json opt* getters, passes several keys through Functions.desencriptarChorizo, then
 * rebuilds the achievement map, countries, teams and languages and hands the textos object to a
 * new Lang. setCacheDir separately sets ruta_images_cache from a Context. All fields are static
 * and mutable, so every reader sees whatever the latest add call stored, and fields not yet set
 * still hold their initialisers.
 */
package com.fennenex.data;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import com.fennenex.tools.Functions;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Config
{
	//static
	public static DisplayMetrics displayMetrics;  
	/**
	 * Passed as the second argument to every Functions.desencriptarChorizo call in add, so
	 * changing it changes the result of all of those fields.
	 */
	public static String config_private_key_chorizo = "CHORIZO";
	public static String launcherpackage;
	public static boolean isTablet = false;
	public static String gameURL = "";
	public static String version_name = "";
	public static String ticket = "";
	/**
	 * Set by setCacheDir to the cache folder's absolute path with a trailing slash, so a file name
	 * can be appended directly; it stays empty until that method runs.
	 */
	public static String ruta_images_cache = "";
	public static String config_cdn_base_url = "";
	public static String config_id_servidor = "";
	public static String config_country = "";
	public static String gcm_senderid; 
	public static boolean preguntar_descarga = false;
	public static boolean user_acepta_descarga = false;
	public static int id_franquicia = 0;
	/**
	 * add never assigns this, so it keeps its initial 10 unless other code changes it.
	 */
	public static int config_coste_sprint = 10;
	public static float scale;
	public static int width_screen;
	
	//data stuff
	public static LinkedHashMap<String, Pais> paises = new LinkedHashMap<String, Pais>();
	public static LinkedHashMap<String, Idioma> idiomas = new LinkedHashMap<String, Idioma>();
	/**
	 * Teams keyed by numeric id; a SparseArray maps int keys without boxing them.
	 */
	public static SparseArray<Equipo> equipos = new SparseArray<Equipo>();
	public static List<Integer> lIdEquiposActivos = new ArrayList<Integer>();
	/**
	 * Starts at 50, but add always overwrites it and falls back to 1 when the key is absent, so 50
	 * only holds before the first add.
	 */
	public static int config_free_shields_ftb_account = 50;
	public static String facebook_accesstoken = "";
	
	public static String device_token;
	public static String device_type = "";
	
	public static String config_grupo_control = "";
	
	public static boolean config_sprint_abierto;
	public static int config_sprint_remaining_time;

	public static boolean config_juego_amazon_abierto;
	
	public static String config_rss_feed_url = "";
	
	public static boolean config_mostrar_log;
	
	//CONFIGURACION: 
	public static String config_facebook_api_key;
	public static String config_flurry_api_key;
	public static String config_google_public_publisher_key;
	public static String config_gcm_senderid;
	public static String config_php_base_url;
	public static String config_url_ftbaccount;
	public static String config_url_ftb_foro;
	public static String config_idioma_por_defecto;
	
	public static int config_min_nivel_socios;
	public static int config_min_nivel_instalaciones;
	public static int config_min_nivel_ligas;
	public static int config_min_nivel_mejorar_empleado;
	public static int config_min_nivel_mejora_jugador;
	public static int config_min_nivel_subastas;
	public static int config_min_nivel_torneos;
	public static int config_min_nivel_trabajos;
	public static int config_max_jugadores_plantilla;
	public static int config_version_obsoleta;
	public static int config_misiones_nivel_min;
	public static int config_misiones_max_num;
	public static float config_velocidad_entrenamiento;
	public static int config_banco_porcentaje_comision;
	public static JSONObject config_misiones_tiempo;
	
	public static int config_escudos_principiante;
	public static int config_coste_puja_subastas;
	public static int config_coste_reto_energia;
	public static int config_torneos_coste_partido;
	public static int config_prioridad_limite;
	public static int config_prioridad_sin_preguntar;

	public static int config_oferta_principiante;
	public static int config_horas_principiante;
	
	public static boolean config_android_inappbilling;
	public static boolean config_amazon_inappbilling;
	public static boolean config_gameanalytics_abierto;
	public static boolean config_appflyer_abierto;
	
	public static String config_gameanalytics_secret_key;
	public static String config_gameanalytics_game_key;
	public static String config_appflyer_key;
	public static String config_zendesk_url;
	public static String config_zendesk_team;

	/**
	 * Rebuilt by add from the config_gms_logros object: each property name maps to its string
	 * value, in the order the JSON names are returned.
	 */
	public static LinkedHashMap<String, String> config_gms_logros_map = new LinkedHashMap<String, String>();
	public static String config_gms_leaderboard_experiencia_id;
	public static String config_gms_leaderboard_teamvalue_id;
	public static boolean config_gms_leaderboards_enabled;
	
	/**
	 * Resolves the folder FromTheBench/<package>/Cache through Universal Image Loader's
	 * StorageUtils, makes sure the final folder exists, records its path in ruta_images_cache and
	 * returns it; for package a.b the stored path ends in FromTheBench/a.b/Cache/.
	 */
	public static File setCacheDir(Context cxt)
	{
		File cacheDir = StorageUtils.getOwnCacheDirectory(cxt, "FromTheBench/" + cxt.getApplicationInfo().packageName + "/Cache");
        cacheDir.mkdir();
        ruta_images_cache = cacheDir.getAbsolutePath()+"/";
        
        return cacheDir;
	}

	/**
	 * Copies one configuration response into the static fields, and a null argument leaves every
	 * field as it was. Missing keys fall back to the org.json defaults (empty string for
	 * optString, 0 for optInt, null for optJSONObject), so a field is reset rather than kept when
	 * its key is absent.
	 */
	public static void add(JSONObject datos)
	{
		if(datos != null)
		{
			//ANDROID
			Config.config_android_inappbilling = datos.optString("config_android_inappbilling").equals("1");
			config_amazon_inappbilling = datos.optString("config_amazon_pagos_abierto").equals("1");
			config_juego_amazon_abierto = datos.optString("config_juego_amazon_abierto").equals("1");
			// Each key kept in encoded form is passed through Functions.desencriptarChorizo with
			// config_private_key_chorizo before it is stored.
			config_facebook_api_key = Functions.desencriptarChorizo(datos.optString("config_facebook_api_key"), config_private_key_chorizo);
			config_google_public_publisher_key = Functions.desencriptarChorizo(datos.optString("config_google_public_publisher_key"), config_private_key_chorizo);
			config_gameanalytics_secret_key = Functions.desencriptarChorizo(datos.optString("config_secret_game_analytics"), config_private_key_chorizo);
			config_gameanalytics_game_key = Functions.desencriptarChorizo(datos.optString("config_key_game_analytics"), config_private_key_chorizo);
			// optInt also converts a numeric string, so both 1 and "1" turn this flag on.
			config_gameanalytics_abierto = datos.optInt("config_game_analytics_abierto") == 1;
			config_appflyer_key = Functions.desencriptarChorizo(datos.optString("config_appflyer_key"), config_private_key_chorizo);
			config_appflyer_abierto = datos.optInt("config_appflyer_abierto") == 1;
			
			config_zendesk_url = datos.optString("config_zendesk_url");
			config_zendesk_team = datos.optString("config_zendesk_team");
			
			
			config_php_base_url = datos.optString("config_php_base_url");
			config_cdn_base_url = datos.optString("config_cdn_base_url");
			config_url_ftbaccount = datos.optString("config_url_ftbaccount");
			config_url_ftb_foro = datos.optString("config_url_ftb_foro");
			config_id_servidor = datos.optString("config_id_servidor");
			
			config_idioma_por_defecto = datos.optString("config_idioma_por_defecto");
			
			config_min_nivel_socios = datos.optInt("config_min_nivel_socios");
			config_min_nivel_instalaciones = datos.optInt("config_min_nivel_socios");
			config_min_nivel_ligas = datos.optInt("config_min_nivel_ligas");
			config_min_nivel_mejorar_empleado = datos.optInt("config_min_nivel_mejorar_empleado");
			config_min_nivel_mejora_jugador = datos.optInt("config_min_nivel_mejora_jugador");
			config_min_nivel_subastas = datos.optInt("config_min_nivel_subastas");
			config_min_nivel_torneos = datos.optInt("config_min_nivel_torneos");
			config_min_nivel_trabajos = datos.optInt("config_min_nivel_trabajos");
			
			config_max_jugadores_plantilla = datos.optInt("config_max_jugadores_plantilla");
			config_version_obsoleta = datos.optInt("config_version_obsoleta");
			
			config_misiones_nivel_min = datos.optInt("config_misiones_nivel_min");
			config_misiones_max_num = datos.optInt("config_misiones_max_num");
			// Kept as the raw JSONObject; it is null when the key is missing or is not an object.
			config_misiones_tiempo = datos.optJSONObject("config_misiones_tiempo");
			
			config_escudos_principiante = datos.optInt("config_escudos_principiante");
			config_coste_puja_subastas = datos.optInt("config_coste_puja_subastas");
			// The field name and the JSON key differ here: the value comes from
			// config_reto_coste_energia.
			config_coste_reto_energia = datos.optInt("config_reto_coste_energia");
			
			config_torneos_coste_partido = datos.optInt("config_torneos_coste_partido");
			
			config_oferta_principiante = datos.optInt("config_oferta_principiante");
			config_horas_principiante = datos.optInt("config_horas_principiante");

			config_mostrar_log = datos.optString("config_mostrar_log").equals("1");
			config_velocidad_entrenamiento = Float.parseFloat(datos.optString("config_velocidad_entrenamiento"));

			config_banco_porcentaje_comision = datos.optInt("config_banco_porcentaje_comision");
			// Unlike the other integers, an absent key yields 1 here instead of 0.
			config_free_shields_ftb_account = datos.optInt("config_free_shields_ftb_account", 1);
			
			// Read from rss_url, the one key in this block without the config_ prefix.
			config_rss_feed_url = datos.optString("rss_url");

			config_flurry_api_key = Functions.desencriptarChorizo(datos.optString("config_flurry_api_key"), config_private_key_chorizo);
			config_gcm_senderid = Functions.desencriptarChorizo(datos.optString("config_gcm_senderid"), config_private_key_chorizo);

			config_gms_leaderboard_experiencia_id = Functions.desencriptarChorizo(datos.optString("config_gms_leaderboard_experiencia_id"), config_private_key_chorizo);
			config_gms_leaderboard_teamvalue_id = Functions.desencriptarChorizo(datos.optString("config_gms_leaderboard_teamvalue_id"), config_private_key_chorizo);
			// Leaderboards count as enabled when at least one of the two decoded ids is non-null
			// and non-empty; an empty experience id with a non-empty team value id still enables
			// them.
			config_gms_leaderboards_enabled = (config_gms_leaderboard_experiencia_id != null && !config_gms_leaderboard_experiencia_id.isEmpty()) || (config_gms_leaderboard_teamvalue_id != null && !config_gms_leaderboard_teamvalue_id.isEmpty());

			// Cleared first so achievement ids from an earlier call do not linger when the new
			// JSON drops them.
			config_gms_logros_map.clear();
			JSONObject jLogros = datos.optJSONObject("config_gms_logros");
			if (jLogros != null && jLogros.names() != null)
			{
				JSONArray nombres = jLogros.names();
				for (int i=0; i<nombres.length(); i++)
				{
					String nombre = nombres.optString(i);
					String value = jLogros.optString(nombre);
					config_gms_logros_map.put(nombre, value);
				}
			}

			//TEXTOS
			new Lang(datos.optJSONObject("textos"));
			
			//PAISES
			Config.paises.clear();
			// The country map is cleared, then rebuilt keyed by abreviatura; a repeated
			// abbreviation replaces the earlier Pais but keeps its original position in the
			// LinkedHashMap.
			Pais p;
			for(int i=0; i<datos.optJSONArray("config_paises").length(); i++)
			{
				JSONObject j = datos.optJSONArray("config_paises").optJSONObject(i);
				p = new Pais();
				p.abreviatura = j.optString("abreviatura");
				p.nombre = j.optString("nombre");
				Config.paises.put(p.abreviatura, p);
			}
			
			//EQUIPOS
			Equipo eq;
			// Unlike paises and idiomas, equipos is not cleared first, so teams from earlier calls
			// stay, and a put on an existing id replaces that team.
			JSONObject jEquipos = datos.optJSONObject("config_todos_equipos");
			if(jEquipos != null)
			{
				JSONArray jNames = jEquipos.names();
				for(int i=0; i<jNames.length(); i++)
				{
					// The SparseArray key is the property name parsed as an int, not the id inside
					// the team object: a property "12" stores its Equipo under 12.
					int id_equipo = Integer.parseInt(jNames.optString(i));
					eq = new Equipo(jEquipos.optJSONObject(jNames.optString(i)));
					Config.equipos.put(id_equipo, eq);
				}
			}
			
			//IDIOMAS
			Config.idiomas.clear();
			Idioma idioma;
			JSONArray jIdiomas = datos.optJSONArray("idiomas");
			JSONObject j; String key; String value;
			for(int i=0; i<jIdiomas.length(); i++)
			{
				j = jIdiomas.optJSONObject(i);
				// Each array element is an object with a single property mapping locale to display
				// name, and only its first name is read: {"es":"Español"} becomes an Idioma with
				// locale es and nombre Español, keyed by es.
				key = j.names().optString(0);
				value = j.optString(key);
				idioma = new Idioma();
				idioma.locale = key;
				idioma.nombre = value;
				Config.idiomas.put(key, idioma);
			}
		}
	}
}
