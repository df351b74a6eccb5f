/*
 * Wraps a button and its dropdown panel as a position filter for a player list. Tapping the button
 * opens or closes the dropdown, and each dropdown entry is tied to an index from 0 to 7. Picking
 * an entry stores that index in currentValue and fires a "Filter" property change to registered
 * listeners. It then restyles the button from the filterBg and filterName arrays at that index and
 * closes the dropdown. Labels come from the "comun" section of Lang.
 */
package com.fennenex.core;

import android.view.View;
import android.widget.TextView;

import com.fennenex.data.Lang;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.nflpamanager14.R;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class PlayerFilter
{
	/**
	 * Fires only when the index actually changes, because PropertyChangeSupport skips events whose
	 * old and new int values are equal, so re-picking the current entry notifies nobody.
	 */
	private final PropertyChangeSupport support = new PropertyChangeSupport(this);

	private View dropdown;
	private TextView button;

	/**
	 * The selected filter index, 0 to 7, which indexes both arrays below; it starts at 0 until an
	 * entry is picked.
	 */
	private int currentValue = 0;
	
	/**
	 * Lang keys in index order, parallel to filterBg; element 0 can be replaced by setAllTextId.
	 */
	private String[] filterName = 
	{ 
		"todos"
		,"quarterback"
		,"offensive_line"
		,"back_receivers"
		,"defensive_line"
		,"linebackers"
		,"defensive_backs"
		,"kicker"
	};

	private int[] filterBg = 
	{
		R.drawable.ff_freeagents_button_allplayers
		,R.drawable.ff_freeagents_button_quarterback
		,R.drawable.ff_freeagents_button_offensiveline
		,R.drawable.ff_freeagents_button_backsreceivers
		,R.drawable.ff_freeagents_button_defensiveline
		,R.drawable.ff_freeagents_button_linebackers
		,R.drawable.ff_freeagents_button_defensivebacks
		,R.drawable.ff_freeagents_button_kicker
	};

	/**
	 * Both views must already contain every filter id used below, or the lookups in loadTexts and
	 * setListeners return null.
	 */
	public PlayerFilter(TextView button_in, View dropdown_in)
	{
		dropdown = dropdown_in;
		button = button_in;
		
		dropdown.setVisibility(View.GONE);
		
		loadTexts();
		setListeners();
	}

	public int getFilteredPosition()
	{
		return currentValue;
	}
	
	/**
	 * LISTENERS
	 */

	private void setListeners()
	{
		button.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{ 
				if ( dropdown.getVisibility() == View.VISIBLE )
				{
					dropdown.setVisibility( View.GONE );
				}
				else
				{
					dropdown.setVisibility( View.VISIBLE );
					// Opening animates the dropdown height from 0 up to the _300dp dimension over
					// 300 ms; closing hides it at once without animation.
					new SimpleAnimation().newAnimation(dropdown, "height", 0, dropdown.getResources().getDimension(R.dimen._300dp))
						.setDuration(300).setInterpolator(SimpleAnimation.INTERPOLATOR_DECELERATE).start();
				}
			}
		});
		
		dropdown.setVisibility( View.GONE );
		dropdown.findViewById(R.id.filter_todos).setOnClickListener(dropdowListener(0));
		dropdown.findViewById(R.id.filter_qb).setOnClickListener(dropdowListener(1));
		dropdown.findViewById(R.id.filter_ol).setOnClickListener(dropdowListener(2));
		dropdown.findViewById(R.id.filter_br).setOnClickListener(dropdowListener(3));
		// The kicker entry passes 7, its place at the end of both arrays, even though it is wired
		// before the defensive entries.
		dropdown.findViewById(R.id.filter_pk).setOnClickListener(dropdowListener(7));
		dropdown.findViewById(R.id.filter_dl).setOnClickListener(dropdowListener(4));
		dropdown.findViewById(R.id.filter_lb).setOnClickListener(dropdowListener(5));
		dropdown.findViewById(R.id.filter_db).setOnClickListener(dropdowListener(6));
		
	}
	
	
	public void addPropertyChangeListener( PropertyChangeListener l )
	{
		support.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener( PropertyChangeListener l )
	{
		support.removePropertyChangeListener(l);
	}


	/**
	 * After this call, picking entry 0 shows the given key's text; the button label changes
	 * immediately whatever filter is selected.
	 */
	public void setAllTextId( String id )
	{
		filterName[0] = id;
		button.setText(Lang.get("comun",id));
		((TextView) dropdown.findViewById(R.id.filter_todos)).setText(Lang.get("comun",id));
	}

	/**
	 * The offense group includes the kicker entry.
	 */
	public void setOffenseVisibility( int vis )
	{
		dropdown.findViewById(R.id.filter_qb).setVisibility(vis);
		dropdown.findViewById(R.id.filter_ol).setVisibility(vis);
		dropdown.findViewById(R.id.filter_br).setVisibility(vis);
		dropdown.findViewById(R.id.filter_pk).setVisibility(vis);
	}
	
	public void setDefenseVisibility( int vis )
	{
		dropdown.findViewById(R.id.filter_dl).setVisibility(vis);
		dropdown.findViewById(R.id.filter_lb).setVisibility(vis);
		dropdown.findViewById(R.id.filter_db).setVisibility(vis);
	}
	

	/**
	 * LISTENERS DROPDOWN
	 */

	private View.OnClickListener dropdowListener( final int type )
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{ 
				int oldValue = currentValue;
				// currentValue is updated before the event fires, so a listener calling
				// getFilteredPosition already sees the new index.
				currentValue = type;
				
				support.firePropertyChange("Filter", oldValue, currentValue);	
				button.setBackgroundResource( filterBg[currentValue] );
				button.setText(Lang.get("comun", filterName[currentValue] ) );
				dropdown.setVisibility( View.GONE );
				
			}
		};
	}
	
	/**
	 * Uses the same keys as filterName, so the initial labels match what a pick would show.
	 */
	private void loadTexts()
	{
		(button).setText(Lang.get("comun","todos"));
		((TextView) dropdown.findViewById(R.id.filter_todos)).setText(Lang.get("comun","todos"));
		((TextView) dropdown.findViewById(R.id.filter_qb)).setText(Lang.get("comun","quarterback"));
		((TextView) dropdown.findViewById(R.id.filter_ol)).setText(Lang.get("comun","offensive_line"));
		((TextView) dropdown.findViewById(R.id.filter_pk)).setText(Lang.get("comun","kicker"));
		((TextView) dropdown.findViewById(R.id.filter_br)).setText(Lang.get("comun","back_receivers"));
		((TextView) dropdown.findViewById(R.id.filter_db)).setText(Lang.get("comun","defensive_backs"));
		((TextView) dropdown.findViewById(R.id.filter_lb)).setText(Lang.get("comun","linebackers"));
		((TextView) dropdown.findViewById(R.id.filter_dl)).setText(Lang.get("comun","defensive_line"));
	}
}
