/*
 * Keeps the current promotion in a lazily created singleton and drives its countdown. update
 * parses a bundle from JSON, replaces the listener list and restarts a java.util.Timer. Once a
 * second the timer decrements the bundle's remainTime and notifies every listener, and it cancels
 * itself when the count reaches zero. existPromo reports whether a parsed, timed, unexpired
 * promotion is held.
 */
package com.fennenex.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class Promotions {
	
	private static Promotions _instance = null;
	private boolean existPromo = false;
	private List<OnPromoClockTick> _clocklisteners;
	private PromotionBundle bundle;
	private Timer _promoTimer;
	private int tipo;
	
	public static Promotions getInstance() {
		if(_instance == null)
			_instance = new Promotions();
		
		return _instance;	
	}
	
	/**
	 * Only lowers the flag; the bundle and any running timer are left as they are.
	 */
	public void clear() {
		existPromo = false;
	}
	
	public void update(JSONObject json) {
		if(json != null) {
			existPromo = true;
			bundle = new PromotionBundle(json.optJSONObject("bundle"));
			tipo = json.optInt("tipo_promo");
			
			// A fresh list on each update drops listeners registered for the previous promotion.
			_clocklisteners = new CopyOnWriteArrayList<Promotions.OnPromoClockTick>();
			// The task reads the shared bundle field, so cancelling the old timer first keeps two
			// tasks from decrementing the new countdown.
			if(_promoTimer != null)
				_promoTimer.cancel();
			_promoTimer = new Timer();
			// Runs on the Timer's own thread with no initial delay, so the first tick fires at
			// once: with time 3, ticks give 2, 1 and 0, and the next one cancels the timer.
			// Listeners are called on that thread.
			_promoTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					if(bundle.remainTime > 0) {
						bundle.remainTime--;
						
						for(OnPromoClockTick l : _clocklisteners)
							l.OnTick(bundle);			
					}
					else {
						_promoTimer.cancel();
					}
				}		
			}, 0, 1000);
		}
	}
	
	/**
	 * A bundle with time 0 never counts as a promotion, even after update.
	 */
	public boolean existPromo() {
		return existPromo && bundle.time != 0 && bundle.remainTime >= 0;
	}
	
	public PromotionBundle getBundle() {
		return bundle;
	}
	
	/**
	 * Call only after update, since the list is created there and each later update replaces it.
	 */
	public void addOnClockTickListener(OnPromoClockTick listener) {
		_clocklisteners.add(listener);
	}
	
	public abstract class OnPromoClockTick {
	    public abstract void OnTick(PromotionBundle bundle);
	}
	
	public class PromotionBundle{
		private int cash = 0;
		private int coins = 0;
		private int discount = 0;
		private int escudos_base = 0;
		private int escudos_plus = 0;
		private int time;
	    int remainTime;
	    
		private PromotionItem item1 = null;
		private PromotionItem item2 = null;
		private PromotionItem prize1 = null;
		private PromotionItem prize2 = null;
		
		public PromotionBundle(JSONObject json) {
			if(json != null){
				cash = json.optInt("cash", 0);
				coins = json.optInt("coins", 0);
				discount = json.optInt("descuento", 0);
				escudos_base = json.optInt("escudos_base", 0);
				escudos_plus = json.optInt("escudos_plus", 0);
				time = json.optInt("time", 0);
				
				// With time 0 or negative, remainTime stays at 0.
				if(time > 0)
					remainTime = time;
				
				item1 = new PromotionItem(json.optJSONObject("item1"));
				item2 = new PromotionItem(json.optJSONObject("item2"));
				prize1 = new PromotionItem(json.optJSONObject("premio1"));
				prize2 = new PromotionItem(json.optJSONObject("premio2"));
			}
		}
		
		public int getDiscount() {
			return discount;
		}
		
		public int getCash() {
			return cash;
		}
		
		public int getCoins() {
			return coins;
		}
		
		public int getCoinsBase() {
			return escudos_base;
		}
		
		public int getCoinsPlus() {
			return escudos_plus;
		}
		
		public int getTime() {
			return time;
		}
		
		public int getRemainingTime() {
			return remainTime;
		}
		
		public int getRemainingDays() {
			return (int)TimeUnit.SECONDS.toDays(remainTime);
		}
		
		/**
		 * Each unit getter subtracts the larger unit's whole count: 90061 seconds gives 1 day, 25
		 * - 24 = 1 hour, 1501 - 1500 = 1 minute and 90061 - 90060 = 1 second.
		 */
		public int getRemainingHours() {
			return (int)(TimeUnit.SECONDS.toHours(remainTime) - (getRemainingDays() * 24));
		}
		
		public int getRemainingMinutes() {
			return (int)(TimeUnit.SECONDS.toMinutes(remainTime) - (TimeUnit.SECONDS.toHours(remainTime) * 60));
		}
		
		public int getRemainingSeconds() {
			return (int)(TimeUnit.SECONDS.toSeconds(remainTime) - (TimeUnit.SECONDS.toMinutes(remainTime) * 60));
		}
		
		public PromotionItem getItem1() {
			return item1;
		}

		public PromotionItem getItem2() {
			return item2;
		}

		public PromotionItem getPrize1() {
			return prize1;
		}

		public PromotionItem getPrize2() {
			return prize2;
		}
	}
	
	public class PromotionItem{
		/**
		 * -1 marks an item whose JSON object was absent; a present object without a tipo key gets
		 * 0, so exist still returns true.
		 */
		private int type = -1;
		private JSONObject data = null;
		
		public PromotionItem(JSONObject item){
			if(item != null){
				type = item.optInt("tipo");
				data = item.optJSONObject("datos");
			}
		}
		
		public boolean exist() {
			return type != -1;
		}
		
		public int getType() {
			return type;
		}

		public JSONObject getData() {
			return data;
		}
	}
}
