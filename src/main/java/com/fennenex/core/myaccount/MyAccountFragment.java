/*
 * Builds the My Account screen: a ViewPager of three child fragments with a matching tab bar, a
 * version label and the team helmet. onCreateView inflates the layout, attaches the pager adapter,
 * wires listeners, sets texts and marks the connect tab as pressed. Tab taps move the pager, and
 * the page-change listener restyles the tabs, so taps and swipes share one styling path. Ten taps
 * on the version label open an alert with the full version and environment tags.
 */
package com.fennenex.core.myaccount;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Dialogs;
import com.fennenex.data.Config;
import com.fennenex.data.Lang;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;

public class MyAccountFragment extends CommonFragment {

    private View root;
    private ViewPager viewPager;
    /**
     * Taps on the version label; reset to 0 only when the alert's OK is pressed.
     */
    private int numVersionClicks = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.my_account, container, false);

        // Must run before setListeners, which sets the page-change listener on viewPager and would
        // fail on a null pager.
        buildAdapterFragments();
        setListeners();
        loadTexts();
        setAllTabsToStyleNotPressed();
        // The pager starts on position 0, so the connect tab is styled as pressed before any page
        // change.
        setViewsTabBarToStylePressed((Button) root.findViewById(R.id.button_tab_connect), root.findViewById(R.id.my_account_rl_tab_connect));
        Functions.setHelmetLocal(Config.id_franquicia, (ImageView) root.findViewById(R.id.my_account_iv_helmet), getActivity());

        return root;

    }

    private void loadTexts(){
        // Shows only the first two parts, e.g. "1.4.2" gives "v1.4"; version_name needs at least
        // one dot or versions[1] is out of range.
        String[] versions = Config.version_name.split("\\.");
        ((TextView)root.findViewById(R.id.my_account_tv_version)).setText("v"+versions[0]+"."+versions[1]);

        ((TextView)root.findViewById(R.id.cabecera_02_tv_titulo)).setText(Lang.get("seccion", "mi_cuenta"));

        ((TextView)root.findViewById(R.id.button_tab_connect)).setText(Lang.get("mi_cuenta", "conectar").toUpperCase());
        ((TextView)root.findViewById(R.id.button_tab_data)).setText(Lang.get("mi_cuenta", "datos").toUpperCase());
        ((TextView)root.findViewById(R.id.button_tab_other)).setText(Lang.get("mi_cuenta", "otros").toUpperCase());

    }

    private void setListeners(){
        // Ten taps on the version label show build and server info
        root.findViewById(R.id.my_account_tv_version).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numVersionClicks++;
                // Equality fires the alert only on the tenth tap; further taps before OK pass 10
                // and do not reopen it.
                if ( numVersionClicks == 10 ){
                    String msg = Config.version_name + "\n";
                    // Each substring is checked on its own, so a URL matching several gets several
                    // tags and one matching none shows just the version.
                    if ( Config.gameURL.contains("local") )
                        msg += "[LOCAL]";

                    if ( Config.gameURL.contains("staging") )
                        msg += "[PREPRO]";

                    if ( Config.gameURL.contains("canvas") )
                        msg += "[PRO]";

                    View dialog = Dialogs.createViewAlert(getActivity(),
                            "VERSION INFO",
                            msg,
                            0,
                            "OK",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Closing the alert layer and resetting the counter lets ten
                                    // more taps show it again.
                                    miInterfaz.removeLayerById(R.layout.inc_alerta);
                                    numVersionClicks = 0;
                                }
                            });

                    miInterfaz.setLayer(dialog);
                }
            }
        });

        root.findViewById(R.id.button_tab_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(HandlerFragment.POSITION_CONNECT);
            }
        });

        root.findViewById(R.id.button_tab_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(HandlerFragment.POSITION_DATA);
            }
        });

        root.findViewById(R.id.button_tab_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(HandlerFragment.POSITION_OTHER);
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                updateStyleItemsTabBar(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}

        });

    }

    public void buildAdapterFragments(){
        viewPager = (ViewPager) root.findViewById(R.id.view_pager);
        // getChildFragmentManager keeps the page fragments nested under this fragment rather than
        // the activity.
        viewPager.setAdapter(new MyAccountAdapter(getActivity(), getChildFragmentManager()));
    }

    public void updateStyleItemsTabBar(int position) {

        // All tabs are reset first, so exactly one is pressed for positions 0 to 2 and none for
        // any other value.
        setAllTabsToStyleNotPressed();
        switch (position) {
            case HandlerFragment.POSITION_CONNECT:
                setViewsTabBarToStylePressed((Button) root.findViewById(R.id.button_tab_connect), root.findViewById(R.id.my_account_rl_tab_connect));
                break;
            case HandlerFragment.POSITION_DATA:
                setViewsTabBarToStylePressed((Button) root.findViewById(R.id.button_tab_data), root.findViewById(R.id.my_account_rl_tab_data));
                break;
            case HandlerFragment.POSITION_OTHER:
                setViewsTabBarToStylePressed((Button) root.findViewById(R.id.button_tab_other), root.findViewById(R.id.my_account_rl_tab_other));
                break;
        }

    }

    private void setViewsTabBarToStylePressed(Button buttonPressed, View selectorPressed){
        buttonPressed.setBackgroundResource(R.drawable.ff_fans_btn2_on);
        // The pressed tab's selector bar takes the team's main colour from Functions; unpressed
        // bars are black.
        selectorPressed.setBackgroundColor(Functions.getColorPrincipalTeam());
    }

    private void setAllTabsToStyleNotPressed(){
        int backColorNotPressed = Color.BLACK;
        int backImgNotPressed = R.drawable.ff_fans_btn2_off;

        root.findViewById(R.id.button_tab_connect).setBackgroundResource(backImgNotPressed);
        root.findViewById(R.id.my_account_rl_tab_connect).setBackgroundColor(backColorNotPressed);

        root.findViewById(R.id.button_tab_data).setBackgroundResource(backImgNotPressed);
        root.findViewById(R.id.my_account_rl_tab_data).setBackgroundColor(backColorNotPressed);

        root.findViewById(R.id.button_tab_other).setBackgroundResource(backImgNotPressed);
        root.findViewById(R.id.my_account_rl_tab_other).setBackgroundColor(backColorNotPressed);

    }
}
