/*
 * Shows a full-screen newspaper of in-game news items, fed by a static JSON array that checkNews
 * stores from server replies and that show() checks before opening the screen. On activity
 * creation the array becomes Noticia objects, which are laid out two per table row and slide in
 * with an opening animation, while a one-second timer refreshes countdown labels. Tapping an item
 * title expands or collapses it: opening one first collapses every other open item, and vote items
 * (tipo 1002) use a separate slide-and-fade path with a vote request to the server. Each resume
 * also downloads an RSS feed in the background and joins its titles into a scrolling ticker.
 */
package com.fennenex.core;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Layer;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.data.Config;
import com.fennenex.data.Lang;
import com.fennenex.data.Noticia;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.imagedownloader.ImageOptions;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.lib.rss.RssFeed;
import com.fennenex.lib.rss.RssHandler;
import com.fennenex.lib.rss.RssItem;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Item state lives in each Noticia's noticiaAbierta value: 1 means expanded and 2 collapsed, while
 * 0 is the starting value that the click handler treats like collapsed. Views find their item
 * through string tags holding the index into noticias.
 */
public class Newspaper extends CommonFragment
{
	/**
	 * Duration in milliseconds of the ObjectAnimator slides; the alpha fades use a fixed 250.
	 */
	private static final int DURACION_ANIM = 500;
	/**
	 * Shared by all instances and kept between screens; a later reply replaces it only when it
	 * carries a noticias array.
	 */
	private static JSONArray news;
	
	private View vPeriodico;
	private ScrollView svNews;
	/**
	 * Only non-null JSON entries are added, so an index here can differ from the same entry's
	 * index in news; every tag uses this list's index.
	 */
	private final ArrayList<Noticia> noticias = new ArrayList<>();
	/**
	 * Created once per fragment and cancelled in onDestroyView; a cancelled Timer cannot schedule
	 * again, so each instance needs its own.
	 */
	private final Timer t = new Timer();
	/**
	 * Set only in RetrieveFeedTask.onPostExecute, and is null if the download or parse failed.
	 */
	private RssFeed feed;
	/**
	 * Built in loadFeed and run once the feed arrives, to turn the feed into the ticker text.
	 */
	private Runnable runFeeds;
    private int alturaSobrante = 0;
    /**
     * Rebuilt from scratch on each run of runFeeds, so repeated resumes do not append duplicate
     * titles.
     */
    private String textoFeed = "";
	
	/**
	 * Accepts null or partial replies: a missing "datos" object or "noticias" array leaves the
	 * previously stored news untouched.
	 */
	public static void checkNews(JSONObject receivedData)
    {
        if(receivedData == null || receivedData.optJSONObject("datos") == null)
            return;
        
        JSONArray noticias = receivedData.optJSONObject("datos").optJSONArray("noticias");
        if(noticias != null)
            news = noticias;
    }
	
	/**
	 * Opens the screen only if there is at least one news entry, so loadDatosPeriodico can rely on
	 * news being non-null.
	 */
	public static void show(CommonFragment fr)
	{
		if(news == null || news.length() == 0)
			return;
		
		fr.miInterfaz.cambiarDeFragment(new Newspaper());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Returns an empty placeholder; the real content is inflated later and handed to
		// miInterfaz as a layer in loadViewPeriodico.
		return inflater.inflate(R.layout.vacio, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		loadDatosPeriodico();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Starts a fresh feed download on every resume, not only on first display.
		loadFeed();
	}
	
	/**
	 * Requires news to be non-null, which show() ensures before creating the fragment.
	 */
	private void loadDatosPeriodico()
	{
		for(int i=0; i<news.length(); i++)
		{
			if(news.optJSONObject(i) != null)
			{
				Noticia n = new Noticia(news.optJSONObject(i));
				noticias.add(n);
			}
		}
		
		loadViewPeriodico();
	}
	
	/**
	 * Builds the table, timers, listeners and entry animation, and registers the whole view as the
	 * base layer. If inflation fails the screen closes at once.
	 */
	protected void loadViewPeriodico()
	{
		vPeriodico = Layer.inflar(getActivity(), R.layout.inc_periodico_table, null, false);
		if(vPeriodico == null)
		{
			close();
			return;
		}
		
		// The view id equals the layout id so that removeLayerById(R.layout.inc_periodico_table)
		// in close() and the pie click can find this layer again.
		vPeriodico.setId(R.layout.inc_periodico_table);
		
		TableLayout tableNoticias = (TableLayout) vPeriodico.findViewById(R.id.inc_periodico_gv);
		
		// Each row holds items i and i+1. For example, 5 news items give rows for i = 0, 2 and 4,
		// and the last row hides its second cell because index 5 does not exist.
		for (int i=0; i<noticias.size(); i+=2)
		{			
			View vfila = Layer.inflar(getActivity(), R.layout.item_periodico_fila, tableNoticias, false);
						
			if(i<noticias.size())
			{
				// Vote items get the vote layout; every other tipo gets the simple layout. Both
				// are placed in the row's first child container.
				if(noticias.get(i).getTipo() == 1002)
				{
					View vVotar = Layer.inflar(getActivity(), R.layout.item_periodico_noticia_votar, (LinearLayout)((LinearLayout) vfila).getChildAt(0), false);;					
					((LinearLayout) ((LinearLayout) vfila).getChildAt(0)).addView(vVotar);
					// Only the item root gets the tag here; the vote layout's time label is left
					// untagged, so updateContadoresUIPeriodico skips it.
					vVotar.setTag(i + "");
				}
				else
				{
					View vVotar = Layer.inflar(getActivity(), R.layout.item_periodico_noticia_simple, (LinearLayout)((LinearLayout) vfila).getChildAt(0), false);
					((LinearLayout) ((LinearLayout) vfila).getChildAt(0)).addView(vVotar);
					// Tagging the time label lets the countdown timer map the label back to its
					// Noticia; the root tag lets cerrarTodos find the whole item.
					vVotar.findViewById(R.id.item_periodico_tv_tiempo).setTag(i + "");
					vVotar.setTag(i + "");
				}
				loadItemPeriodico(((LinearLayout) vfila).getChildAt(0), noticias.get(i));
			}
			else
			{
				((LinearLayout) vfila).getChildAt(0).setVisibility(View.GONE);
			}
				
			// Same as the first cell but for the right-hand container and index i + 1; hidden when
			// the count is odd.
			if((i + 1) < noticias.size())
			{
				if(noticias.get(i+1).getTipo() == 1002)
				{
					View vVotar = Layer.inflar(getActivity(), R.layout.item_periodico_noticia_votar, (LinearLayout)((LinearLayout) vfila).getChildAt(1), false);;					
					((LinearLayout) ((LinearLayout) vfila).getChildAt(1)).addView(vVotar);
					vVotar.setTag((i + 1) + "");
				}
				else
				{
					
					View vVotar = Layer.inflar(getActivity(), R.layout.item_periodico_noticia_simple, (LinearLayout)((LinearLayout) vfila).getChildAt(1), false);
					((LinearLayout) ((LinearLayout) vfila).getChildAt(1)).addView(vVotar);
					vVotar.findViewById(R.id.item_periodico_tv_tiempo).setTag((i + 1) + "");
					vVotar.setTag((i + 1) + "");					
				}
				loadItemPeriodico(((LinearLayout) vfila).getChildAt(1), noticias.get(i+1));
			}
			else
			{
				((LinearLayout) vfila).getChildAt(1).setVisibility(View.GONE);
			}
			
			tableNoticias.addView(vfila);
		}
		
		// Starts right away and repeats every 1000 ms on the Timer's own thread; the label updates
		// are posted back to each view's UI thread inside updateContadoresUIPeriodico.
		t.scheduleAtFixedRate(new TimerTask()
		{
			@Override
			public void run()
			{
				updateContadoresUIPeriodico((TableLayout) Newspaper.this.vPeriodico.findViewById(R.id.inc_periodico_gv));
			}
		}, 0, 1000);
		
		final View close = vPeriodico.findViewById(R.id.inc_periodico_iv_close);
		close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				close();
			}
		});
		
		vPeriodico.findViewById(R.id.inc_periodico_iv_footer).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.studio.example"));
				startActivity(browserIntent);
			}
		});
		
		svNews = (ScrollView) vPeriodico.findViewById(R.id.inc_periodico_sv_news);
		
		// Posting defers the animation until after layout, when vPeriodico has a real width and
		// height to slide by.
		close.post(new Runnable()
		{
			@Override
			public void run()
			{
                View feed = Newspaper.this.vPeriodico.findViewById(R.id.inc_periodico_rl_feed);
				
				// Sequence: the panel drops from one screen height above, then the feed and news
				// slide in together from the right and left, and finally the close button fades
				// in.
				new SimpleAnimation()
					.newAnimation(Newspaper.this.vPeriodico, "translationY", -Newspaper.this.vPeriodico.getHeight(), 0)
					.newAnimation(feed, "translationX", Newspaper.this.vPeriodico.getWidth(), 0).setVisibilityInitial(View.INVISIBLE).playAfterLast()
					.newAnimation(svNews, "translationX", -Newspaper.this.vPeriodico.getWidth(), 0).setVisibilityInitial(View.INVISIBLE).playWithLast()
					.newAnimation(close, "alpha", 0, 1).setVisibilityInitial(View.GONE).playAfterLast()
					.start();
			}
		});
		
		// Under the layers already there: the screen opens after the popups of the Home that shows
		// it, which lie over it.
		miInterfaz.setLayerBase(vPeriodico);
	}
	
	/**
	 * Hides the close button so it cannot be tapped twice. It then slides the feed and news out
	 * sideways over 300 ms and lifts the panel off screen, and only when the animation ends
	 * removes the layer and finishes the fragment.
	 */
	private void close()
	{
		vPeriodico.findViewById(R.id.inc_periodico_iv_close).setVisibility(View.GONE);
        
		final View feed = vPeriodico.findViewById(R.id.inc_periodico_rl_feed);
		final View news = vPeriodico.findViewById(R.id.inc_periodico_sv_news);
		
		new SimpleAnimation()
			.setDurationDefault(300)
			.newAnimation(feed, "translationX", 0, vPeriodico.getWidth()).setVisibilityInitial(View.INVISIBLE)
			.newAnimation(news, "translationX", 0, -vPeriodico.getWidth()).setVisibilityInitial(View.INVISIBLE).playWithLast()
			.newAnimation(vPeriodico, "translationY", 0, -vPeriodico.getHeight()).playAfterLast()
			.addListener(new Runnable(){
                @Override
                public void run(){
                    miInterfaz.removeLayerById(R.layout.inc_periodico_table);
                    miInterfaz.finishFragment();
                }
			}, false)
			.start();
	}
	
	/**
	 * Fills one cell from a Noticia: visibility per tipo, team colours, title and description,
	 * date, click handlers, the image and the greyed look for finished limited items.
	 */
	private void loadItemPeriodico(final View vItem, final Noticia noticia)
	{
		if(noticia.isMain())
			vItem.findViewById(R.id.item_periodico_iv_main).setVisibility(View.VISIBLE);
		else
			vItem.findViewById(R.id.item_periodico_iv_main).setVisibility(View.GONE);
		
		// Puts the item in its collapsed starting layout before any content or listeners are set.
		ocultarVistas(vItem, noticia);

		final int color = Functions.getColorPrincipalTeam();
		// Team colour at alpha 204 of 255, about 80% opaque, used for the title and description
		// backgrounds and for the section arrow on ordinary items.
		final int acolor = Color.argb(204, Color.red(color), Color.green(color), Color.blue(color));

		View.OnClickListener ocl = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Vote items toggle on state 1 only. Ordinary items open on 0 or 2 and close
				// otherwise, so a never-opened item (0) opens on its first tap.
				if(noticia.getTipo() == 1002)//votar tiene un comportamiento especial
		    	{
		    		if(noticia.getNoticiaAbierta() == 1)
		    			animacionItemVotosGone(vItem, noticia);
		    		else
		    			animacionItemVotosVisible(vItem, noticia);
		    	}
		    	else
		    	{
		    		if(noticia.getNoticiaAbierta() == 2 || noticia.getNoticiaAbierta() == 0)
		    			animacionItemNormalVisible(vItem, noticia, true);
		    		else
		    			animacionItemNormalGone(vItem, noticia, true);
		    	}
			}
		};
		vItem.findViewById(R.id.item_periodico_rl_titulo).setOnClickListener(ocl);
		
		vItem.findViewById(R.id.item_periodico_tv_desc).setBackgroundColor(acolor);
		vItem.findViewById(R.id.item_periodico_rl_titulo).setBackgroundColor(acolor);
		
		// Tipo codes below 1000 are ordinary sections: they show a section name and hide both the
		// countdown and the units boxes.
		if(noticia.getTipo() < 1000)
		{
			((TextView) vItem.findViewById(R.id.item_periodico_tv_seccion)).setText(getSectionName(noticia.getTipo()));
			((ImageView) vItem.findViewById(R.id.item_periodico_iv_arrow)).setColorFilter(acolor);
			vItem.findViewById(R.id.item_periodico_ll_tiempo).setVisibility(View.GONE);
			vItem.findViewById(R.id.item_periodico_ll_unidades).setVisibility(View.GONE);
		}
		else if(noticia.getTipo() == 1001)
		{
			((TextView) vItem.findViewById(R.id.item_periodico_tv_seccion)).setText(getSectionName(noticia.getTipo()));
			((ImageView) vItem.findViewById(R.id.item_periodico_iv_arrow)).setColorFilter(color);
			// For limited players, sub-type 2 shows remaining/total units such as "3/10". Other
			// sub-types colour the countdown label instead.
			if(noticia.getTipo_noticia_jugador() == 2)
			{
				((TextView) vItem.findViewById(R.id.item_periodico_tv_unidades)).setText(noticia.getUnidades_quedan()+ "/" + noticia.getUnidades_totales());
				((TextView) vItem.findViewById(R.id.item_periodico_tv_adquiridos_texto)).setText(Lang.get("subasta", "adquiridos"));				
			}
			else
			{
				((TextView) vItem.findViewById(R.id.item_periodico_tv_tiempo)).setTextColor(getResources().getColor(R.color.nfl_yellow));
			}
		}
		else if(noticia.getTipo() == 1002)
		{
			((ImageView) vItem.findViewById(R.id.item_periodico_iv_votar_icon_ko)).setColorFilter(color);
			((ImageView) vItem.findViewById(R.id.item_periodico_iv_votar_icon_ok)).setColorFilter(color);
			// An item already voted shows the filled heart in the team colour and no longer reacts
			// to taps on the vote count.
			if(noticia.isVotado())
			{
				((ImageView) vItem.findViewById(R.id.item_periodico_iv_heart)).setImageResource(R.drawable.ff_news_like);
				((ImageView) vItem.findViewById(R.id.item_periodico_iv_heart)).setColorFilter(color);
				vItem.findViewById(R.id.item_periodico_ll_votos).setOnClickListener(null);
			}
			else
			{
				((ImageView) vItem.findViewById(R.id.item_periodico_iv_heart)).setImageResource(R.drawable.ff_news_like_empty);
				vItem.findViewById(R.id.item_periodico_ll_votos).setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						animacionItemVotarVisible(vItem, noticia);
						
					}
				});
			}
			((TextView) vItem.findViewById(R.id.item_periodico_tv_votos)).setText(Functions.formatearNumero(noticia.getVotos()));
			((TextView) vItem.findViewById(R.id.item_periodico_tv_votos_users_texto)).setText(Lang.get("comun", "usuarios"));
			((TextView) vItem.findViewById(R.id.item_periodico_tv_votos_users_texto)).setTextColor(color);
		}
				
		TextView tv_desc = ((TextView) vItem.findViewById(R.id.item_periodico_tv_desc));
		
		((TextView) vItem.findViewById(R.id.item_periodico_tv_titulo)).setText(noticia.getTitulo().toUpperCase());
		
		// Vote items replace their description with a fixed localised text.
		if(noticia.getTipo() == 1002)
			tv_desc.setText(Lang.get("subasta", "repetir_edicion"));
		else
			tv_desc.setText(noticia.getDescripcion());
		
		// The description scrolls on its own inside the outer ScrollView.
		tv_desc.setMovementMethod(new ScrollingMovementMethod());
		// For every touch except hover moves, the outer ScrollView is told not to intercept, so
		// dragging inside the description scrolls the text rather than the news list. Returning
		// false lets the TextView still handle the event.
		tv_desc.setOnTouchListener(new View.OnTouchListener() {
            @Override
			public boolean onTouch(View v, MotionEvent event){
				if(event.getAction() == MotionEvent.ACTION_HOVER_MOVE)
					svNews.requestDisallowInterceptTouchEvent(false);
				else
					svNews.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		
		// Re-formats the server date from yyyy-MM-dd to day.month-abbreviation.year in the default
		// locale, then uppercases it. If the date is missing or malformed, the label keeps its
		// layout text.
		try
		{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date date = formatter.parse(noticia.getFecha());
	 
			SimpleDateFormat formatter1 = new SimpleDateFormat("dd.MMM.yyyy");
			String formattedDate = formatter1.format(date);
			((TextView) vItem.findViewById(R.id.item_periodico_tv_fecha)).setText(formattedDate.toUpperCase());
		}
	    catch (Exception e1){}
		
		// Vote buttons are wired only while the user has not voted; ordinary items get a footer
		// link instead. Items that are already voted get neither.
		if(noticia.getTipo() == 1002 && !noticia.isVotado())
		{
			vItem.findViewById(R.id.item_periodico_iv_votar_icon_ko).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{	
					// The cancel icon just collapses the vote panel without contacting the server.
					animacionItemVotosGone(vItem, noticia);
				}
			});
			
			vItem.findViewById(R.id.item_periodico_iv_votar_icon_ok).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
                    ConnectToServerAsyncTask votarAT = new ConnectToServerAsyncTask();
					// Sends the vote with the item's getVotar value as id_jugador. The runnable
					// updates the UI after the request and shows the stored count plus one
					// locally, without changing the Noticia's vote count.
					votarAT.execute(new Connect_Holder("noticias.php", "op=votar&id_jugador=" + noticia.getVotar(), 2, null, new Runnable()
					{
						@Override
						public void run()
						{
							((ImageView) vItem.findViewById(R.id.item_periodico_iv_heart)).setImageResource(R.drawable.ff_news_like);
							((ImageView) vItem.findViewById(R.id.item_periodico_iv_heart)).setColorFilter(Functions.getColorPrincipalTeam());
							animacionItemVotosGone(vItem, noticia);
							vItem.findViewById(R.id.item_periodico_ll_votos).setOnClickListener(null);
							((TextView) vItem.findViewById(R.id.item_periodico_tv_votos)).setText(Functions.formatearNumero(noticia.getVotos()+1));
						}
					}));
				}
			});
		}
		else if(noticia.getTipo() != 1002)
		{
			// Tapping the footer closes the newspaper immediately, without the exit animation, and
			// then navigates through goTo using the item's tipo and link.
			vItem.findViewById(R.id.item_periodico_rl_pie_desc).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					miInterfaz.removeLayerById(R.layout.inc_periodico_table);
					miInterfaz.finishFragment();
					goTo(noticia.getTipo(), noticia.getEnlace());
				}
			});
		}

		// Image URL is the CDN base, a resource string, a dot and the item's image name, with a
		// default image supplied from ImageOptions.
		ImageDownloader.setImageCache(Config.config_cdn_base_url + getResources().getString(R.string.img_cab)+"."+noticia.getImagen(), (ImageView) vItem.findViewById(R.id.item_periodico_iv_imagen), ImageOptions.getInstance().getImagePeriodicoDefault());
		
		// Finished limited items are drawn in greyscale (saturation 0), with a semi-transparent
		// dark grey behind the title and description and light grey text.
		if(noticia.isLimitado_finalizado())
		{
			ColorMatrix matrix = new ColorMatrix();
			matrix.setSaturation(0);  
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);	
			((ImageView)vItem.findViewById(R.id.item_periodico_iv_imagen)).setColorFilter(filter);
			
			int colorDisBg = Color.parseColor("#aa333333");
			int colorDisTxt = Color.parseColor("#ACACAC");
			((TextView) vItem.findViewById(R.id.item_periodico_tv_titulo)).setTextColor(colorDisTxt);
			vItem.findViewById(R.id.item_periodico_rl_titulo).setBackgroundColor(colorDisBg);
			vItem.findViewById(R.id.item_periodico_tv_desc).setBackgroundColor(colorDisBg);
			((TextView) vItem.findViewById(R.id.item_periodico_tv_desc)).setTextColor(colorDisTxt);
		}
		else
		{
			((ImageView)vItem.findViewById(R.id.item_periodico_iv_imagen)).setColorFilter(null);
		}
	}
	
	/**
	 * The feed task's onPostExecute runs on the main thread after this method returns, so runFeeds
	 * is already assigned by the time the task calls it.
	 */
	private void loadFeed()
	{
		RetrieveFeedTask atFeed = new RetrieveFeedTask();
		atFeed.execute(Config.config_rss_feed_url);
		
		runFeeds = new Runnable()
        {
            @Override
            public void run()
            {
                if(Newspaper.this.feed == null)
                    return;
                ArrayList<RssItem> rssItems = Newspaper.this.feed.getRssItems();
                
                Newspaper.this.textoFeed = "";
                // Joins titles with " · " after stripping newlines and tabs so the ticker stays on
                // one line; for example, titles A and B become "A · B · ".
                for(int i = 0; i < rssItems.size(); i++)
                    Newspaper.this.textoFeed += rssItems.get(i).getTitle().replace("\n", "").replace("\t", "") + " \u00b7 ";

                // The focusable and selected settings are what let a marquee TextView scroll; the
                // null checks cover a feed arriving when the view is missing.
                if(Newspaper.this.vPeriodico != null && Newspaper.this.vPeriodico.findViewById(R.id.inc_periodico_tv_feed) != null)
                {
                    ((TextView)Newspaper.this.vPeriodico.findViewById(R.id.inc_periodico_tv_feed)).setText(Newspaper.this.textoFeed);
                    ((TextView)Newspaper.this.vPeriodico.findViewById(R.id.inc_periodico_tv_feed)).setFocusable(true);
                    ((TextView)Newspaper.this.vPeriodico.findViewById(R.id.inc_periodico_tv_feed)).setSelected(true);
                }
            }
        };
	}
	
	/**
	 * Empty implementation of every callback, so the anonymous listeners below override only the
	 * event they need.
	 */
	public class AnimListener implements Animator.AnimatorListener
	{
		@Override
		public void onAnimationCancel(Animator animation){}
		@Override
		public void onAnimationEnd(Animator animation){}
		@Override
		public void onAnimationRepeat(Animator animation){}
		@Override
		public void onAnimationStart(Animator animation){}
	}
	
	/**
	 * Opens a vote item: it closes all other open items, marks this one open and slides the info
	 * panel up into view.
	 */
	public void animacionItemVotosVisible(final View vItem, final Noticia n)
	{
		cerrarTodos();
		n.setNoticiaAbierta(1);
		
		// On the first open the hidden sections become INVISIBLE rather than GONE, so they take up
		// space and the scroll view can be moved to its bottom before the slide.
		if(vItem.findViewById(R.id.item_periodico_rl_desc).getVisibility() == View.GONE)
		{
			vItem.findViewById(R.id.item_periodico_rl_desc).setVisibility(View.INVISIBLE);
			vItem.findViewById(R.id.item_periodico_rl_pie_desc).setVisibility(View.INVISIBLE);
			((ScrollView) vItem.findViewById(R.id.item_periodico_sv)).fullScroll(View.FOCUS_DOWN);
		}
	
		((ImageView)vItem.findViewById(R.id.item_periodico_iv_open)).setRotation(90);
		
		// Starts the panel lowered by its own height minus the footer height and slides it to 0.
		// For example, an info height of 300 and a footer of 40 start it 260 px down.
		ObjectAnimator oaInfoGeneral = ObjectAnimator.ofFloat(vItem.findViewById(R.id.item_periodico_ll_info), "translationY", 
				vItem.findViewById(R.id.item_periodico_ll_info).getHeight() - vItem.findViewById(R.id.item_periodico_rl_pie_desc).getHeight(), 0);
		oaInfoGeneral.setDuration(DURACION_ANIM);
		oaInfoGeneral.addListener(new AnimListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
				// At the start the vote count is shown instead of the vote buttons, the footer is
				// shown and the description area is removed.
				vItem.findViewById(R.id.item_periodico_ll_votos).setVisibility(View.VISIBLE);
				vItem.findViewById(R.id.item_periodico_ll_votar).setVisibility(View.GONE);
				vItem.findViewById(R.id.item_periodico_rl_pie_desc).setVisibility(View.VISIBLE);
				vItem.findViewById(R.id.item_periodico_rl_desc).setVisibility(View.GONE);
			}
		});
		
		final AnimatorSet animSet = new AnimatorSet();
		animSet.addListener(new AnimListener()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				((ScrollView) vItem.findViewById(R.id.item_periodico_sv)).fullScroll(View.FOCUS_DOWN);
                super.onAnimationEnd(animation);
			}
		});
		animSet.play(oaInfoGeneral);
		animSet.start();		
	}

	/**
	 * Collapses a vote item, leaving only the title strip visible. It slides the info panel down
	 * by its height minus the title height while the vote buttons fade out and the count fades in.
	 */
	public void animacionItemVotosGone(final View vItem, final Noticia n)
	{
		n.setNoticiaAbierta(2);
		
		ObjectAnimator oADesc = ObjectAnimator.ofFloat(vItem.findViewById(R.id.item_periodico_ll_info), "translationY", 
				vItem.findViewById(R.id.item_periodico_ll_info).getHeight() - vItem.findViewById(R.id.item_periodico_ll_titulo).getHeight());
		oADesc.setDuration(DURACION_ANIM);
		
		((ImageView)vItem.findViewById(R.id.item_periodico_iv_open)).setRotation(-90);
		
		final ObjectAnimator oaVotos = ObjectAnimator.ofFloat(vItem.findViewById(R.id.item_periodico_ll_votos), "alpha", 0, 1);
		oaVotos.setDuration(250);
		oaVotos.addListener(new AnimListener()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				super.onAnimationEnd(animation);
				// Visibility is switched only after the fade, so the count fades in first and then
				// becomes the only one of the pair in the layout.
				vItem.findViewById(R.id.item_periodico_ll_votos).setVisibility(View.VISIBLE);
				vItem.findViewById(R.id.item_periodico_ll_votar).setVisibility(View.GONE);
			}
		});
		
		ObjectAnimator oaVotar = ObjectAnimator.ofFloat(vItem.findViewById(R.id.item_periodico_ll_votar), "alpha", 1, 0);
		oaVotar.setDuration(250);
		
		AnimatorSet animSet = new AnimatorSet();
		animSet.addListener(new AnimListener()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				// After the slide the footer, and the description if it is visible, become
				// INVISIBLE instead of GONE, which keeps the space the next open animation
				// measures from.
				vItem.findViewById(R.id.item_periodico_rl_pie_desc).setVisibility(View.INVISIBLE);
				if(vItem.findViewById(R.id.item_periodico_rl_desc).getVisibility() == View.VISIBLE)
				{
					vItem.findViewById(R.id.item_periodico_rl_desc).setVisibility(View.INVISIBLE);
				}
				((ScrollView) vItem.findViewById(R.id.item_periodico_sv)).fullScroll(View.FOCUS_DOWN);
                super.onAnimationEnd(animation);
			}
		});
		animSet.playTogether(oADesc, oaVotar, oaVotos);
		animSet.start();		
	}

	/**
	 * Shows the yes/no vote buttons in place of the vote count and slides the description area up.
	 * Unlike the other open methods it neither changes the item's state nor closes other items.
	 */
	public void animacionItemVotarVisible(final View vItem, Noticia n)
	{
		// On a never-opened item the description is sized once to fill the image minus title and
		// footer. For example, 400 - (80 + 40) = 280 px.
		if(n.getNoticiaAbierta()==0)
	    {
			int altura = vItem.findViewById(R.id.item_periodico_iv_imagen).getHeight() - (vItem.findViewById(R.id.item_periodico_tv_titulo).getHeight() + vItem.findViewById(R.id.item_periodico_rl_pie_desc).getHeight());
			((TextView)vItem.findViewById(R.id.item_periodico_tv_desc)).setHeight(altura);
	    }
		
		((ImageView)vItem.findViewById(R.id.item_periodico_iv_open)).setRotation(90);
		
		// Starts lowered by the combined description and footer heights, so the whole area rises
		// into place.
		ObjectAnimator oaInfoGeneral = ObjectAnimator.ofFloat(vItem.findViewById(R.id.item_periodico_ll_info), "translationY", 
				vItem.findViewById(R.id.item_periodico_rl_desc).getHeight() + vItem.findViewById(R.id.item_periodico_rl_pie_desc).getHeight(), 0);
		oaInfoGeneral.setDuration(DURACION_ANIM);
		oaInfoGeneral.addListener(new AnimListener()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
				vItem.findViewById(R.id.item_periodico_rl_desc).setVisibility(View.VISIBLE);
			}
		});
		
		// The count fades out while the buttons fade in; the GONE/VISIBLE swap waits for the fade
		// to end.
		ObjectAnimator oaVotos = ObjectAnimator.ofFloat(vItem.findViewById(R.id.item_periodico_ll_votos), "alpha", 1, 0);
		oaVotos.setDuration(250);
		oaVotos.addListener(new AnimListener()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				super.onAnimationEnd(animation);
				vItem.findViewById(R.id.item_periodico_ll_votos).setVisibility(View.GONE);
				vItem.findViewById(R.id.item_periodico_ll_votar).setVisibility(View.VISIBLE);
			}
		});
		ObjectAnimator oaVotar = ObjectAnimator.ofFloat(vItem.findViewById(R.id.item_periodico_ll_votar), "alpha", 0, 1);
		oaVotar.setDuration(250);
		
		AnimatorSet animSet = new AnimatorSet();
		animSet.addListener(new AnimListener()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				((ScrollView) vItem.findViewById(R.id.item_periodico_sv)).fullScroll(View.FOCUS_DOWN);
                super.onAnimationEnd(animation);
			}
		});
		animSet.playTogether(oaInfoGeneral, oaVotos, oaVotar);
		animSet.start();		
	}

	/**
	 * Opens an ordinary item after closing any other open one. With anim false it only sets the
	 * state and makes the description and footer visible.
	 */
	public void animacionItemNormalVisible(View vItem, Noticia n, boolean anim)
	{
		cerrarTodos();
		n.setNoticiaAbierta(1);
		
		vItem.findViewById(R.id.item_periodico_rl_desc).setVisibility(View.VISIBLE);
		vItem.findViewById(R.id.item_periodico_rl_pie_desc).setVisibility(View.VISIBLE);
		
		if(anim)
		{
			((ImageView)vItem.findViewById(R.id.item_periodico_iv_open)).setRotation(90);
			View desc = vItem.findViewById(R.id.item_periodico_tv_desc);
			// Target description height is image height minus title height, minus a 30dp footer
			// when the footer will show. For example, 400 - 80 - 60 = 260 px at a 30dp of 60 px.
			int toY = vItem.findViewById(R.id.item_periodico_iv_imagen).getHeight() 
					  - vItem.findViewById(R.id.item_periodico_tv_titulo).getHeight() 
					  - ((!n.isLimitado_finalizado() || n.getTipo()==1) ? (int) getResources().getDimension(R.dimen._30dp) : 0);
			
			SimpleAnimation a = new SimpleAnimation().newAnimation(desc,  "height", desc.getHeight(), toY);
			// The footer and the sliding arrow are animated for non-finished items and for tipo 1,
			// since those are the cases that give the footer room in toY.
			if(!n.isLimitado_finalizado() || n.getTipo()==1)
			{
				a.newAnimation(vItem.findViewById(R.id.item_periodico_rl_pie_desc), "height", 0, getResources().getDimension(R.dimen._30dp)).playWithLast().
			  	  newAnimation(vItem.findViewById(R.id.item_periodico_iv_arrow), "alpha", 0, 1).addAnimation("translationX", -getResources().getDimension(R.dimen._30dp), 0).playWithLast();
			}
			a.start();
		}
	}

	/**
	 * Collapses an ordinary item. With anim false it sets visibility directly and shows the date;
	 * with anim true it animates the heights to 0 and leaves visibility as it is.
	 */
	public void animacionItemNormalGone(View vItem, Noticia n, boolean anim)
	{
		n.setNoticiaAbierta(2);
		if(!anim)
		{
			vItem.findViewById(R.id.item_periodico_rl_desc).setVisibility(View.GONE);
			vItem.findViewById(R.id.item_periodico_rl_pie_desc).setVisibility(View.GONE);
			
			vItem.findViewById(R.id.item_periodico_tv_fecha).setVisibility(View.VISIBLE);
		}
		else
		{
			((ImageView)vItem.findViewById(R.id.item_periodico_iv_open)).setRotation(-90);
			
			View desc = vItem.findViewById(R.id.item_periodico_tv_desc);
			SimpleAnimation a = new SimpleAnimation().newAnimation(desc, "height", desc.getHeight(), 0);
			// The footer and arrow are animated only under the same condition that opened them in
			// animacionItemNormalVisible.
			if(!n.isLimitado_finalizado() || n.getTipo()==1)
			{
				View pie = vItem.findViewById(R.id.item_periodico_rl_pie_desc);
				a.newAnimation(pie, "height", pie.getHeight(), 0).playWithLast().
			  	  newAnimation(vItem.findViewById(R.id.item_periodico_iv_arrow), "alpha", 1, 0).playWithLast();
			}
			a.start();
		}
	}

	
	/**
	 * Collapses every item in state 1, using the index tag to find its view. findViewWithTag
	 * checks a view before its children, so it returns the item root rather than its equally
	 * tagged time label.
	 */
	private void cerrarTodos()
	{
		TableLayout tl = (TableLayout) vPeriodico.findViewById(R.id.inc_periodico_gv);
		for(int i=0; i<noticias.size(); i++)
		{
			Noticia n = noticias.get(i);
			if(n.getNoticiaAbierta() == 1 && tl.findViewWithTag(i+"") != null)
			{
				if(n.getTipo() == 1002)
					animacionItemVotosGone(tl.findViewWithTag(i+""), n);
				else 
					animacionItemNormalGone(tl.findViewWithTag(i+""), n, true);
			}
		}
	}

	/**
	 * Sets the collapsed starting layout. Tipo 1 has no arrow, limited players show either units
	 * or countdown, vote items show the count and not the buttons, and any other tipo hides both
	 * the units and the countdown.
	 */
	private void ocultarVistas(View vItem, Noticia n)
	{
		vItem.findViewById(R.id.item_periodico_rl_desc).setVisibility(View.GONE);
		vItem.findViewById(R.id.item_periodico_rl_pie_desc).setVisibility(View.GONE);
		
		switch(n.getTipo())
		{
			case 1:
				vItem.findViewById(R.id.item_periodico_iv_arrow).setVisibility(View.GONE);
			break;
			case 1001:
				if(n.getTipo_noticia_jugador() == 1)
					vItem.findViewById(R.id.item_periodico_ll_unidades).setVisibility(View.GONE);
				else if(n.getTipo_noticia_jugador() == 2)
					vItem.findViewById(R.id.item_periodico_ll_tiempo).setVisibility(View.GONE);
				
				if(n.isLimitado_finalizado())
				{
					vItem.findViewById(R.id.item_periodico_rl_pie_desc).setVisibility(View.GONE);
				}
			break;
			case 1002:
				vItem.findViewById(R.id.item_periodico_ll_votos).setVisibility(View.VISIBLE);
				vItem.findViewById(R.id.item_periodico_ll_votar).setVisibility(View.GONE);
			break;
			default:
				vItem.findViewById(R.id.item_periodico_ll_unidades).setVisibility(View.GONE);
				vItem.findViewById(R.id.item_periodico_ll_tiempo).setVisibility(View.GONE);
		}
	}

	/**
	 * Called from the Timer thread every second. It scans each row and cell for a tagged time
	 * label, looks up the Noticia by that index and posts the new text to the label's UI thread.
	 */
	private synchronized void updateContadoresUIPeriodico(final TableLayout vTabla)
	{
	    if(vTabla == null)
	        return;
		
	    for (int numFilas = 0; numFilas < vTabla.getChildCount(); numFilas++)
		{
			if(vTabla.getChildAt(numFilas) == null)
			    continue;
			
			for (int numCeldas = 0; numCeldas < ((TableRow) vTabla.getChildAt(numFilas)).getChildCount(); numCeldas++)
			{
				final TextView display = ((TextView) ((TableRow) vTabla.getChildAt(numFilas)).getChildAt(numCeldas).findViewById(R.id.item_periodico_tv_tiempo));
				if(display==null || display.getTag()==null)
                    continue;
				
				// The tag holds the noticias index set in loadViewPeriodico; items with no
				// positive time limit are left unchanged.
				int tag = Integer.parseInt(display.getTag().toString());
				if(noticias.get(tag) == null || noticias.get(tag).getFecha_limited() <= 0)
				    continue;
				
				final Noticia n = noticias.get(tag);
				
				display.post(new Runnable()
				{
					@Override
					public void run()
					{
						if(display == null) return;
						display.setText(Functions.getFormattedTextFromSecs(n.getFecha_limited()));
					}
				});
			}
		}
	}
	
	@Override
	public void onDestroyView()
	{
		// Stops the countdown timer before the view goes away so it no longer touches the
		// destroyed views.
		if(t!=null) t.cancel();
		
		super.onDestroyView();
	}
	
	/**
	 * Maps a tipo code to a localised section name; any code not listed, including 1, falls back
	 * to the general section.
	 */
	private String getSectionName(int t)
	{
		String s;
		switch(t)
		{
			case 0		: s = Lang.get("periodico", "enlace"); break;
			case 2		: s = Lang.get("periodico", "equipamientos"); break;
			case 3		: s = Lang.get("periodico", "tienda"); break;
			case 4		: s = Lang.get("periodico", "fichajes"); break;
			case 5		: s = Lang.get("periodico", "retos"); break;
			case 7		: s = Lang.get("periodico", "cash"); break;
			case 8		: s = Lang.get("periodico", "banco"); break;
			case 9		: s = Lang.get("periodico", "entrenamiento"); break;
			case 12		: s = Lang.get("periodico", "empleados"); break;
			case 14		: s = Lang.get("periodico", "torneos"); break;
			case 15		: s = Lang.get("periodico", "instalaciones"); break;
			case 1001	: s = Lang.get("periodico", "jugador_limitado"); break;
			default		: s = Lang.get("periodico", "general");
		}
		
		return s;
	}
	
	/**
	 * Downloads and parses the RSS feed off the main thread and hands the result to runFeeds. It
	 * returns null when configuration, parsing or I/O fails, and each failure is logged.
	 */
	class RetrieveFeedTask extends AsyncTask<String, Void, RssFeed>
	{
		private Exception exception;

        @Override
		protected RssFeed doInBackground(String... urls)
		{
		    RssFeed feed = null;
		    try
		    {
                URL url = new URL(urls[0]);
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser;

                // Each SAX parser comes from a fresh factory, one per download.
                parser = factory.newSAXParser();

                XMLReader xmlreader = parser.getXMLReader();
                // the feed is remote, so external entities are not resolved where the parser allows it
                try
                {
                    xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                }
                catch(SAXException ignored)
                {
                }
                RssHandler theRSSHandler = new RssHandler();
                xmlreader.setContentHandler(theRSSHandler);

                InputStream in = url.openStream();
                try
                {
                    InputSource is = new InputSource(in);
                    xmlreader.parse(is);
                }
                finally
                {
                    // Closing in finally releases the connection stream even when parsing throws.
                    in.close();
                }

                feed = theRSSHandler.getResult();
            }
		    catch(ParserConfigurationException e)
		    {
                Functions.myLog("feed", "XML parse Error: " + e.getMessage());
            }
		    catch(SAXException e)
		    {
                Functions.myLog("feed", "Wrong XML File Structure: " + e.getMessage());
            }
		    catch(IOException e)
		    {
                Functions.myLog("feed", "IOException: " + e.getMessage());
            }
			
			return feed;
		}

        @Override
		protected void onPostExecute(RssFeed rssFeed)
		{
		    // Stores the result, which may be null after a failed download, and runs the ticker
		    // builder, which returns early on a null feed.
		    if(exception==null)
		    {
                Newspaper.this.feed = rssFeed;
                Newspaper.this.runFeeds.run();
		    }
		}
	}
}
