/*
 * Only constants and two enums, with no behaviour: reward types, page actions, callback names,
 * load flags, promotion, notification and tournament codes, login and store kinds, lineup types
 * and player field positions. Each value's meaning comes from the code that compares against it.
 */
package com.fennenex.data;

public class Constant 
{
	//=========================================================================//
	//				VALORES
	//=========================================================================//
	public static final int ESCUDOS = 1;
	public static final int CASH = 2;
    public static final int ESTIMULOS = 3;
    public static final int EQUIPAMIENTOS = 4;
    public static final int EXPERIENCIA = 5;
    public static final int ESPECIAL = 6;
    public static final int CAMISETA = 8;
    public static final int PLAYER = 11;
    
    //=========================================================================//
    //				PAGE_ACTION
    //=========================================================================//
	public static final int P_NO_IR = -1, 
    				  P_LINK = 0, P_CERRAR = 1, P_EQUIPAMIENTO = 2, P_TIENDA = 3, P_SUBASTA = 4,
    				  P_RETO = 5, P_ESCUDOS = 6, P_CASH = 7, P_BANCO = 8, P_ENTRENAMIENTO = 9, 
    				  P_PUNTOSFANTASY = 10, P_LIGAS = 11, P_EMPLEADOS = 12, P_TRABAJOS = 13,
    				  P_TORNEOS = 14, P_INSTALACIONES = 15, P_MEJORAR = 16, P_FANS = 17, P_ALINEACION = 18,
    				  P_MICUENTA = 20, P_JUGADOR_LIMITADO=1001, P_JUGADOR_VOTAR = 1002;
	
	//=========================================================================//
	//				CALLBACK/NOLOAD
	//=========================================================================//
	public static final String CB_VER_MENSAJES = "Ver mensajes",
			  				   CB_GANAR_PARTIDO = "Ganar partido",
			  				   CB_CERRAR_PERIODICO = "Cerrar periodico",
			  				   CB_CERRAR_TIENDA = "Cerrar tienda";
	/**
	 * These values are distinct powers of two (2, 4, 8, 16), so several can be OR-ed into one int
	 * and each one tested with a bitwise AND without colliding.
	 */
	public static final int NO_LOAD_ANIM_HEADER = 4, NO_LOAD_SUBE_NIVEL = 2, NO_LOAD_MISIONES_RECOGER = 16, CONEXION_NO_ERROR_MANAGER=8;
	
	//=========================================================================//
	//				PROMO
	//=========================================================================//
	public static final int PROMO_REGALO = 0, PROMO_MEGAPREMIO_PRINCIPIANTE = 1, PROMO_ARBOL_OFERTAS = 2;
	public static final int PENDING_INTENT_MEJORANDO = 1,
			PENDING_INTENT_ENTRENANDO = 2,
			PENDING_INTENT_ENERGIA = 3,
			PENDING_INTENT_LIGAS = 4;
	/**
	 * Two sets of codes share numbers here: TORNEO_BLOQUEADO and TORNEO_COPA are both 1,
	 * TORNEO_LIGA and TORNEO_JUGANDO are both 0, and TORNEO_CHAMPIONS and TORNEO_LISTO are both 2,
	 * so a value only has meaning together with the set it came from.
	 */
	public static final int TORNEO_BLOQUEADO = 1,
			TORNEO_CHAMPIONS = 2,
			TORNEO_LIGA = 0,
			TORNEO_COPA = 1,
			TORNEO_JUGANDO = 0,
			TORNEO_LISTO = 2;
	
	//=================================
    //			Misiones
    //=================================
	public static final int HITO_VICORIA_DIARIA = 1,
			HITO_RACHA_VICTORIAS = 2,
			HITO_VICTORIA_TOTAL_DIARIA = 3,
			HITO_VICTORIA_TOTAL = 4;

	//=================================
    //			Facebook result codes
    //=================================
	public static final int FACEBOOK_REQUEST_EQUIPAMIENTO = 4, FACEBOOK_REQUEST_ENERGY=6, FACEBOOK_REQUEST_TORNEO=7;
	
	public static final int Facebook_Activity_ResultCode = -87130097;
	
	//=================================
    //		register data
    //=================================
	public static final String SP_TYPE_LOGIN = "tipo_login",
							   SP_ID_TEAM = "id_team";
	
	public static final int LOGIN_ANONIMO = 1,
							LOGIN_FB_CONNECT = 2,
							LOGIN_FTB_ACCOUNT = 3;
	
	/**
	 * STORE_DESCONOCIDA is -1, so it never equals either real store value, 0 or 1.
	 */
	public static final int STORE_DESCONOCIDA = -1,
			STORE_GOOGLE_PLAY = 0,
			STORE_AMAZON = 1;
	
	//=================================
    //		OBSOLETIZACION
    //=================================
	public static final int OBSOLETIZACION_FUERTE = 1,
			 OBSOLETIZACION_DEBIL = 2;
	
	public enum LineupType {
		OFFENSIVE,
		DEFENSIVE
	}
	
	public static final int LEAGUE_AMERICAN = 1,
							LEAGUE_NATIONAL = 2;
	/**
	 * Ordinals run from BENCH at 0 to KICKER at 23.
	 */
	public enum PlayerFieldPos {
		BENCH,
		QB,
		OT_L,
		G_L,
		C,
		G_R,
		OT_R,
		WR_L,
		WR_R,
		FB,
		TE,
		RB,
		DE_L,
		DT_L,
		DT_R,
		DE_R,
		LB_L,
		LB_C,
		LB_R,
		CB_L,
		S_L,
		S_R,
		CB_R,
		KICKER,
		/**
		 * COUNT.ordinal() is 24, the number of constants declared before it, counting BENCH.
		 */
		COUNT // Not a position, just holds a number
	}
}
