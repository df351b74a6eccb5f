/*
 * Supplies Universal Image Loader DisplayImageOptions presets for the different screens through a
 * lazily created singleton. Most getters build a new options object on each call, mixing memory
 * caching, disk caching, view reset before loading and placeholder drawables for loading, failure
 * or empty URIs; getImageOptions alone keeps one shared instance in a static field after its first
 * call. The image downloader helpers pick a preset per image kind and pass it to displayImage.
 */
package com.fennenex.imagedownloader;

import android.graphics.Color;

import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageOptions 
{
	/**
	 * volatile makes the instance written inside the lock visible to threads that pass the first
	 * unlocked null check.
	 */
	private static volatile ImageOptions instance;
	private static DisplayImageOptions opt;
	
	public static ImageOptions getInstance() 
	{
		// Double-checked locking: the outer check skips synchronisation once the instance exists,
		// the inner one keeps two racing threads from each creating one.
		if (instance == null)
		{
			synchronized (ImageOptions.class) 
			{
				if (instance == null)
				{
					instance = new ImageOptions();
				}
			}
		}
		return instance;
	}
	//Imagenes cacheadas tanto en memoria como en disco
	public DisplayImageOptions getImageOptionsWithDefault(int defaultImgId) {
		// The same caller-chosen drawable shows while loading, on failure and when the URI is
		// empty, so the view never stays blank.
		return new DisplayImageOptions.Builder()
		.showImageOnFail(defaultImgId)
		.showImageForEmptyUri(defaultImgId)
		.showImageOnLoading(defaultImgId)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
	}
	
	public DisplayImageOptions getImageOptions(){
		// Built once and reused; every caller, including setImageCache when given null, gets this
		// same object.
		if(opt == null){
			opt = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();
		}
		
		return opt;
	}
	
	public DisplayImageOptions getImageBackgroundOptions(){
		return new DisplayImageOptions.Builder()
							.cacheInMemory(true)
							.showImageOnLoading(R.drawable.ff_bg_menu)
							.showImageOnFail(R.drawable.ff_bg_menu)
							.cacheOnDisk(true)
							.build();
	}	
	
	//Imagen de escudo
	public DisplayImageOptions getImageShieldOptions(){
		return new DisplayImageOptions.Builder()
										.cacheInMemory(true)
										.cacheOnDisk(true)
										.resetViewBeforeLoading(true)
										.showImageOnLoading(R.drawable.shield_default)
										.showImageOnFail(R.drawable.shield_default)
										.build();		
	}	
	//Imagen de collage de equipacion
	public DisplayImageOptions getImageEquipmentOptions(){
		return new DisplayImageOptions.Builder()
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.resetViewBeforeLoading(true)
						.showImageOnLoading(R.drawable.ff_faketeam_teamcollage)
						.showImageOnFail(R.drawable.ff_faketeam_teamcollage)
						.build();		
	}	
	//Imagen en search player y en modulo fichajes
	public DisplayImageOptions getImageFichajesOptionCara(){
			return new DisplayImageOptions.Builder()
														.cacheInMemory(true)
														.cacheOnDisk(true)
														.resetViewBeforeLoading(true)
														.showImageOnLoading(R.drawable.ff_player_default)
														.showImageOnFail(R.drawable.ff_player_default)
														.build();
	}	
	//Imagen en search player y en modulo fichajes
	public DisplayImageOptions getImageFichajesOptionGorra(){
		// Unlike the face and shirt presets, no placeholder or failure image is set, so the view
		// is just cleared while loading.
		return new DisplayImageOptions.Builder()
										.cacheInMemory(true)
										.cacheOnDisk(true)
										.resetViewBeforeLoading(true)
										.build();		
	}		
	//Imagen en search player y en modulo fichajes
	public DisplayImageOptions getImageFichajesOptionCamiseta(){
		return new DisplayImageOptions.Builder()
										.cacheInMemory(true)
										.cacheOnDisk(true)
										.resetViewBeforeLoading(true)
										.showImageOnLoading(R.drawable.ff_shirt_default)
										.showImageOnFail(R.drawable.ff_shirt_default)
										.build();		
	}	
	//Imagen en ficha partido
	public DisplayImageOptions getImageHelmetAwayOption(){
		return new DisplayImageOptions.Builder()
										.cacheInMemory(true)
										.cacheOnDisk(true)
										.resetViewBeforeLoading(true)
										.showImageOnLoading(R.drawable.ff_score_helmet_away)
										.showImageOnFail(R.drawable.ff_score_helmet_away)
										.build();		
	}	
	//Imagen en ficha partido
	public DisplayImageOptions getImagHelmetLocalOption(){
		return new DisplayImageOptions.Builder()
										.cacheInMemory(true)
										.cacheOnDisk(true)
										.resetViewBeforeLoading(true)
										.showImageOnLoading(R.drawable.ff_score_helmet_home)
										.showImageOnFail(R.drawable.ff_score_helmet_home)
										.build();		
	}	
	//Imagen en tienda de productos limitados, solo cacheada en memoria
	public DisplayImageOptions getImageTiendaLimitadosDefault(){
		// No cacheOnDisk call, so these images are kept only in memory and fetched again once
		// evicted.
		return new DisplayImageOptions.Builder()
										.cacheInMemory(true)
										.resetViewBeforeLoading(true)
										.showImageOnFail(R.drawable.ff_store_img_default)
										.build();		
	}		
	//Imagen en tienda general en la seccion de packs
	public DisplayImageOptions getImageTiendaGeneralDefault(){
		return new DisplayImageOptions.Builder()
										.cacheInMemory(true)
										.cacheOnDisk(true)
										.resetViewBeforeLoading(true)
										.showImageOnFail(R.drawable.ff_store_img_default)
										.build();		
	}	
	//Imagen con un icono propio cuando falla la descarga
	public DisplayImageOptions getImageFichajesOptionCamiseta(int id){
		// Overload of the shirt preset: only the failure drawable, chosen by the caller through
		// id, is set; nothing shows while loading.
		return new DisplayImageOptions.Builder()
										.cacheInMemory(true)
										.cacheOnDisk(true)
										.resetViewBeforeLoading(true)
										.showImageOnFail(id)
										.build();		
	}
	//Imagenes no se cachean en memoria solo en disco
	public DisplayImageOptions getImageEscritorioOptions(){
		// Disk only: each display decodes from the disk cache rather than reusing a bitmap held in
		// memory.
		return new DisplayImageOptions.Builder()
		.cacheOnDisk(true)
		.build();
	}
	//Imagenes ficha equipo instalaciones
	public DisplayImageOptions getImageFichaEquipoInstalacionesOptions(){
		// Memory only, with no reset or placeholders.
		return new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.build();
	}
	//Imagenes notificaciones
	public DisplayImageOptions getImageMensaje(){
		return new DisplayImageOptions.Builder()
										.cacheInMemory(true)
										.resetViewBeforeLoading(true)
										.showImageOnFail(R.drawable.ff_message_default)
										.build();
	}
	//Imagenes facebook
	public DisplayImageOptions getImageFacebook(int pixels){
		// Adds a RoundedBitmapDisplayer built from a black colour value and the converted size
		// cast to int, which truncates any fraction.
		return new DisplayImageOptions.Builder()
										.cacheInMemory(true)
										.cacheOnDisk(true)
										.resetViewBeforeLoading(true)
										.displayer(new RoundedBitmapDisplayer(Color.parseColor("#000000"), (int) Functions.convertPixelsToDp(pixels)))
										.showImageOnFail(R.drawable.ff_message_default)
										.build();
	}
	//Imagenes periodico
	public DisplayImageOptions getImagePeriodicoDefault(){
		return new DisplayImageOptions.Builder()
										.cacheInMemory(true)
										.cacheOnDisk(true)
										.resetViewBeforeLoading(true)
										.showImageOnFail(R.drawable.ff_news_default)
										.build();		
	}	
	/**
	 * Used by setImageEmployed, which hides the view until a load completes.
	 */
	public DisplayImageOptions getImageEmpleadoOptions(){
		return new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.resetViewBeforeLoading(true)
		.showImageOnFail(R.drawable.ff_employed_1_6)
		.build();
	}	
}
