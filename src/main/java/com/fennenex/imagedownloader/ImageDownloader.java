/*
 * Builds CDN image URLs from game ids and names and hands them to the Universal Image Loader
 * singleton for cached display in ImageViews, or for prefetching. Most helpers end in
 * setImageCache, which supplies the shared default options when none are given; the employee
 * helpers instead call displayImage with a listener that hides the view until the bitmap arrives.
 */
package com.fennenex.imagedownloader;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.fennenex.data.Config;
import com.fennenex.data.Empleados;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageDownloader
{
	public static void setImageCache(String url, ImageView iv)
	{
		setImageCache(url, iv, null);
	}
	public static void setImageEmployed(ImageView iv, int typeEmployed, int levelEmployed, int idColourTeam, final Runnable callback)
	{
		
		String mUrl = "";
		// URL choice: directors are keyed by team colour, finance staff by level, a negative
		// colour selects the level's _mini image, and every other case uses level and colour, e.g.
		// type T, level 2, colour 5 gives ".employed_T_2_5.png".
		if(typeEmployed == Empleados.TYPE_DIRECTIVO)
			mUrl = Config.config_cdn_base_url + Config.device_type + ".employed_"+typeEmployed+"_"+idColourTeam+".png";
		else if(typeEmployed == Empleados.TYPE_FINANZAS)
			mUrl = Config.config_cdn_base_url + Config.device_type + ".employed_"+typeEmployed+"_"+levelEmployed+".png";
		else if(idColourTeam < 0)
			mUrl = Config.config_cdn_base_url + Config.device_type + ".employed_"+typeEmployed+"_"+levelEmployed+"_mini.png";
		else
			mUrl = Config.config_cdn_base_url + Config.device_type + ".employed_"+typeEmployed+"_"+levelEmployed+"_"+idColourTeam+".png";
		// The view stays GONE until onLoadingComplete; failure and cancellation leave it hidden
		// and skip the callback.
		iv.setVisibility(View.GONE);
		ImageLoader.getInstance().displayImage(mUrl, iv, ImageOptions.getInstance().getImageEmpleadoOptions(), new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {}
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
			{
				iv.setVisibility(View.VISIBLE);
				if(callback != null)
					callback.run();
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {}
		});
	}
	public static void setImageEmployed(final ImageView iv, int typeEmployed, final int levelEmployed, final int idColourTeam)
	{
		// Default callback fades the now visible view in, animating alpha from 0 to 1.
		Runnable callback = new Runnable() {
			@Override
			public void run() 
			{
				AnimatorSet s = new AnimatorSet();
				s.playTogether(
					ObjectAnimator.ofFloat(iv, "alpha",0,1)
				);
				s.start();
			}
		};
		setImageEmployed(iv, typeEmployed, levelEmployed, idColourTeam, callback);

	}
	public static void setImageShop(ImageView iv, String product_name, boolean oferta)
	{
		String pack;
		String type;
		// split takes a regex, so the dot is escaped; the name needs at least two segments or the
		// index below throws ArrayIndexOutOfBoundsException.
		String [] product_nameS = product_name.split("\\.");
		
		pack = product_nameS[product_nameS.length-2];
		if(!oferta)
		{
			type = product_nameS[product_nameS.length-1];
			if(type.equals("shields"))
				type = "shield";
		}
		else
			type = "offer";
		// Example: "x.pack5.shields" not on offer gives ".boxshield_pack5.png"; on offer the same
		// name gives ".boxoffer_pack5.png".
		String url = Config.config_cdn_base_url + Config.device_type +".box"+type+"_"+pack+".png";
		
		setImageCache(url, iv);
	}
	public static void setImagePlayerLevel(final ImageView iv, int level)
	{
		String url = Config.config_cdn_base_url + Config.device_type+".icon_level"+level+".png";
		// Passing the shared default options here matches what the two-argument overload would
		// pick.
		setImageCache(url, iv, ImageOptions.getInstance().getImageOptions());
	}
	public static void setImageEquipment(ImageView iv, String imagen)
	{
		String url = Config.config_cdn_base_url + Config.device_type+"."+imagen;
		setImageCache(url, iv);
	}
	public static void setImageSprintBanner(ImageView iv, String imagen, int defaultimg)
	{
		String url = Config.config_cdn_base_url + Config.device_type+"."+imagen;
		setImageCache(url, iv, ImageOptions.getInstance().getImageOptionsWithDefault(defaultimg));
	}
	public static void setImageCache(String url, ImageView iv, DisplayImageOptions opts)
	{
		// A null opts falls back to the lazily built, shared memory-and-disk options.
		if(opts == null)
			opts = ImageOptions.getInstance().getImageOptions();
		ImageLoader.getInstance().displayImage(url, iv, opts);
	}
	public static void downloadImagenes(String [] imagenes, final Runnable callbackFailComplete)
	{
		for(String imagene: imagenes)
		{
			// Prefetch only: no view is bound, and the callback runs once per image that completes
			// or fails, so three URLs give up to three calls; cancellations do not call it.
			ImageLoader.getInstance().loadImage(imagene, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					if(callbackFailComplete != null)
						callbackFailComplete.run();
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					if(callbackFailComplete != null)
						callbackFailComplete.run();
					
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}
	}

}
