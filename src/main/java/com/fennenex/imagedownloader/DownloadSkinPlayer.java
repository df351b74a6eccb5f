/*
 * Loads a player's face and team shirt images from the CDN into two ImageViews of an included item
 * layout. A static entry finds both views, then a constructor does all the work: it stores the ids
 * and immediately starts both cached loads, so the created object is never kept.
 */
package com.fennenex.imagedownloader;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.fennenex.data.Config;
import com.fennenex.data.Jugador;
import com.fennenex.nflpamanager14.R;

public class DownloadSkinPlayer
{
	private final Context _context;
	private final ImageView _ivFace;
	private final ImageView _ivShirt;
	private final int _idPlayer;
	private final int _idTeam;
//-------------------------------------------------------------------
	// Init
//-------------------------------------------------------------------	
	private DownloadSkinPlayer(Context context, ImageView ivFace, ImageView ivShirt, int idPlayer, int idTeam)
	{
		_context = context;
		_ivFace = ivFace;
		_ivShirt = ivShirt;
		_idPlayer = idPlayer;
		_idTeam = idTeam;
		// Both loads start here, so every field must be assigned above first; the face and shirt
		// requests then run independently through the image loader.
		setImageAndListenerFaceImage();
		setImageShirt();		
	}
	
//-------------------------------------------------------------------
	// Static methods
//-------------------------------------------------------------------
	public static void setSkinJugador(View viewInclude, Jugador jugador)
	{
		setSkinJugador(viewInclude, jugador.getIdJugador(), jugador.getId_equipo_real());
	}
	public static void setSkinJugador(View viewInclude, int idJugador, int idEquipo)
	{
		// Both ids must exist in viewInclude's hierarchy; otherwise findViewById returns null and
		// the loader is handed a null view.
		ImageView inc_jugador_confirm_iv_jugador = (ImageView) viewInclude.findViewById(R.id.item_jugador_iv_cara);
		ImageView inc_jugador_confirm_iv_camiseta = (ImageView) viewInclude.findViewById(R.id.item_jugador_iv_camiseta);
		new DownloadSkinPlayer(viewInclude.getContext(), inc_jugador_confirm_iv_jugador, inc_jugador_confirm_iv_camiseta, idJugador, idEquipo);
	}
//-------------------------------------------------------------------
	// Private methods
//-------------------------------------------------------------------
	private void setImageAndListenerFaceImage()
	{
		// Example: player id 42 gives the CDN base URL + the img_cab string + ".r_42.png"; the
		// shirt URL follows the same pattern with ".shirt_" and the team id.
		String url = Config.config_cdn_base_url +  _context.getResources().getString(R.string.img_cab)	+ ".r_" + _idPlayer + ".png";
		ImageDownloader.setImageCache(url, _ivFace, ImageOptions.getInstance().getImageFichajesOptionCara());
	}
	private void setImageShirt()
	{
		String url = Config.config_cdn_base_url + _context.getResources().getString(R.string.img_cab) + ".shirt_" + _idTeam + ".png";
		ImageDownloader.setImageCache(url, _ivShirt, ImageOptions.getInstance().getImageFichajesOptionCamiseta());
	}
}
