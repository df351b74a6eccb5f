/*
 * Plays a video through a MediaPlayer onto this TextureView's SurfaceTexture. setDataSource makes
 * the player, and prepare runs from whichever of setDataSource and onSurfaceTextureAvailable comes
 * second, wrapping the texture in a Surface and preparing asynchronously. Once prepared, the
 * view's transform is set for the scale type and the listener hears onVideoPrepared; play then
 * starts playback. Destroying the texture releases the player and surface, so a later video needs
 * a new setDataSource.
 */
package com.fennenex.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays a video on a TextureView. The player is prepared once both the data source and the
 * surface are there; the listener then hears onVideoPrepared, and onVideoEnd when it finishes.
 */
public class VideoView extends TextureView implements TextureView.SurfaceTextureListener
{
	public enum ScaleType
	{
		/** The video fills the view's height, keeps its ratio and is centred, its sides cropped. */
		CENTER_CROP_EXPANDH
	}

	public interface MediaPlayerListener
	{
		void onVideoPrepared();
		void onVideoEnd();
	}

	private MediaPlayer mediaPlayer;
	private Surface videoSurface;
	private ScaleType scaleType;
	private MediaPlayerListener listener;

	public VideoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setSurfaceTextureListener(this);
	}

	public void setScaleType(ScaleType scaleType)
	{
		this.scaleType = scaleType;
	}

	public void setListener(MediaPlayerListener listener)
	{
		this.listener = listener;
	}

	public void setDataSource(Context context, Uri uri)
	{
		mediaPlayer = new MediaPlayer();
		try
		{
			mediaPlayer.setDataSource(context, uri);
		}
		catch(IOException e)
		{
			e.printStackTrace();
			// On a failed source the player is released and dropped, and the listener hears
			// onVideoEnd as if the video had ended.
			mediaPlayer.release();
			mediaPlayer = null;
			if(listener != null) listener.onVideoEnd();
			return;
		}
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			public void onPrepared(MediaPlayer mp)
			{
				scale(mp.getVideoWidth(), mp.getVideoHeight());
				if(listener != null) listener.onVideoPrepared();
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			public void onCompletion(MediaPlayer mp)
			{
				if(listener != null) listener.onVideoEnd();
			}
		});
		// If the texture exists already the player is prepared now; otherwise
		// onSurfaceTextureAvailable does it when the texture appears.
		if(isAvailable()) prepare(getSurfaceTexture());
	}

	public void play()
	{
		mediaPlayer.start();
	}

	private void prepare(SurfaceTexture surfaceTexture)
	{
		// A Surface made from an earlier texture is released before a new one wraps this texture.
		if(videoSurface != null) videoSurface.release();
		videoSurface = new Surface(surfaceTexture);
		mediaPlayer.setSurface(videoSurface);
		mediaPlayer.prepareAsync();
	}

	private void scale(int videoWidth, int videoHeight)
	{
		// Without a scale type the video stays stretched to the view; a zero video height or view
		// width would divide by zero below.
		if(scaleType == null || videoHeight == 0 || getWidth() == 0) return;
		// TextureView stretches the video to the view; this undoes the stretch across.
		Matrix matrix = new Matrix();
		// The x scale is the video's aspect over the view's, pivoted on the centre: a 1920x1080
		// video in a 1080x1080 view gives 16/9 * 1080/1080, about 1.78, so it is wider than the
		// view and its sides are cropped.
		matrix.setScale((float) videoWidth / videoHeight * getHeight() / getWidth(), 1, getWidth() / 2f, getHeight() / 2f);
		setTransform(matrix);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
	{
		if(mediaPlayer != null) prepare(surface);
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
	{
		if(mediaPlayer != null)
		{
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if(videoSurface != null)
		{
			videoSurface.release();
			videoSurface = null;
		}
		// Returning true tells the TextureView it may release the texture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {}
}
