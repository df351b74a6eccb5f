/*
 * Fills each row of a list of rivals for one round from a JSON array, and lets the user start a
 * match against a rival that has not been played yet. add() replaces the rows, and getView() binds
 * one row, choosing its look from the rival's estado value. Tapping the play image sends a request
 * through the fragment's ConnectToServerAsyncTask and hands it a Runnable. That Runnable reads the
 * fragment's receivedData, opens the match presentation screen and writes the result into the
 * static RoadToRingFragment.rounds. updateMatchStatus() changes a row's state in memory only.
 */
package com.fennenex.core.roadtoring;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.commons.CommonActivity;
import com.fennenex.commons.CommonFragment;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.core.challenges.RetosPresentacion;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backs a ListView of rivals. The list field holds the data rows, and each inflated row keeps its
 * views in a ViewHolder tag.
 */
public class RoadToRingOpponentAdapter extends BaseAdapter {
    /**
     * One rival parsed from JSON. estado selects the row's look: 0 can be played, 1 is won, 2 is
     * lost.
     */
    private class Holder {
        int estado;
        int server;
        int id_franquicia;
        int id;
        String nombre;
        int posicion;
        int teamvalue;
    }

    /**
     * Cached child views of one inflated row, so a recycled row is not searched again with
     * findViewById.
     */
    private class ViewHolder {

        ImageView item_road_ring_rival_iv_shield;
        TextView item_road_ring_rival_tv_nombre_usuario;
        TextView item_road_ring_rival_tv_rank_title;
        TextView item_road_ring_rival_tv_rank;
        TextView item_road_ring_rival_tv_team_value;
        TextView item_road_ring_rival_tv_play;
        View item_road_ring_rival_rl_play;
        TextView item_road_ring_rival_tv_afterplay;
        ImageView buttonPlayImage;
        RelativeLayout sprintItemOpponentAdapter;
        View item_road_ring_rival_iv_color_franquicia;
    }

    /**
     * Final and only filled by add(). getCount, getItem and getView all index into it.
     */
    private final List<Holder> list = new ArrayList<>();

    private Context context;
    private CommonActivity miInterfaz;
    private RoadToRingFragment roadToRingFragment;

    /**
     * The round whose id is sent as id_sprint and used to find the round in
     * RoadToRingFragment.rounds.
     */
    private JSONObject ronda;

    public RoadToRingOpponentAdapter(Context context, CommonActivity miInterfaz, RoadToRingFragment roadToRingFragment, JSONArray sprints, JSONObject ronda) {
        this.context = context;
        this.miInterfaz = miInterfaz;

        this.ronda = ronda;

        this.roadToRingFragment = roadToRingFragment;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Holder getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int id) {
        return 0;
    }

    @Override
    public View getView(int position, View row, final ViewGroup parent) {
        // The data row is taken from the list before the view is bound, so the position must be
        // below getCount().
        final Holder currentHolderItem = list.get(position);
        final ViewHolder holder;
        // A null row means nothing can be recycled, so a new row is inflated and its views are
        // cached in its tag. Otherwise the tag set here is read back.
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(R.layout.item_road_ring_rival, parent, false);

            holder = new ViewHolder();

            holder.sprintItemOpponentAdapter                = (RelativeLayout) row.findViewById(R.id.sprintItemOpponentAdapter);
            holder.item_road_ring_rival_iv_shield           = (ImageView) row.findViewById(R.id.item_road_ring_rival_iv_shield);
            holder.item_road_ring_rival_tv_nombre_usuario   = (TextView) row.findViewById(R.id.item_road_ring_rival_tv_nombre_usuario);
            holder.item_road_ring_rival_tv_rank_title       = (TextView) row.findViewById(R.id.item_road_ring_rival_tv_ranklbl);
            holder.item_road_ring_rival_tv_rank             = (TextView) row.findViewById(R.id.item_road_ring_rival_tv_rank);
            holder.item_road_ring_rival_tv_team_value       = (TextView) row.findViewById(R.id.item_road_ring_rival_tv_teamvalue);
            holder.item_road_ring_rival_tv_play             = (TextView) row.findViewById(R.id.item_road_ring_rival_tv_play);
            holder.item_road_ring_rival_rl_play             = row.findViewById(R.id.item_road_ring_rival_rl_play);
            holder.item_road_ring_rival_tv_afterplay        = (TextView) row.findViewById(R.id.item_road_ring_rival_tv_afterplay);
            holder.buttonPlayImage                          = (ImageView) row.findViewById(R.id.item_road_ring_rival_iv_play);
            holder.item_road_ring_rival_iv_color_franquicia = row.findViewById(R.id.item_road_ring_rival_iv_color_franquicia);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // The team id picks both the shield image and, further down, the main team colour of the
        // colour strip.
        Functions.setShieldTeam(currentHolderItem.id_franquicia, holder.item_road_ring_rival_iv_shield, context);

        holder.item_road_ring_rival_tv_nombre_usuario.setText(currentHolderItem.nombre);

        holder.item_road_ring_rival_tv_rank_title.setText(Lang.get("sprints", "rank") + " ");
        // The rank shows the formatted position followed by an ordinal sign.
        holder.item_road_ring_rival_tv_rank.setText(Functions.formatearNumero(currentHolderItem.posicion) + "º");

        holder.item_road_ring_rival_tv_team_value.setText(Functions.formatearNumero(currentHolderItem.teamvalue));

        holder.item_road_ring_rival_iv_color_franquicia.setBackgroundColor(Functions.getColorPrincipalTeam(currentHolderItem.id_franquicia));

        // An estado other than 0, 1 or 2 changes neither visibility nor text. A recycled row then
        // keeps whatever its previous rival showed.
        switch (currentHolderItem.estado) {
            case 0:
                holder.item_road_ring_rival_rl_play.setVisibility(View.VISIBLE);
                holder.item_road_ring_rival_tv_afterplay.setVisibility(View.GONE);

                holder.item_road_ring_rival_tv_play.setText(Lang.get("retos", "retar"));

                // The listener is set again on every bind, so it always holds the rival of the
                // current position, not one from an earlier use of the recycled row.
                holder.buttonPlayImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Given to the task inside the Connect_Holder. It takes no argument and
                        // works only from roadToRingFragment.receivedData.
                        Runnable rRetar = new Runnable() {
                            @Override
                            public void run() {
                                // Continues only if ErrorManager finds no error and the response
                                // holds datos.sprint. Otherwise nothing happens.
                                if(!ErrorManager.getInstance().check(roadToRingFragment.receivedData) && roadToRingFragment.receivedData != null && roadToRingFragment.receivedData.optJSONObject("datos") != null && roadToRingFragment.receivedData.optJSONObject("datos").optJSONObject("sprint") != null) {
                                    JSONObject sprint = roadToRingFragment.receivedData.optJSONObject("datos").optJSONObject("sprint");

                                    boolean player_is_local = ("" + Usuario.getInstance().getUserId()).equals(sprint.optJSONObject("local").optString("id"));

                                    // The whole response goes to the presentation fragment as a
                                    // JSON string under "received_data".
                                    RetosPresentacion retosPresentacion = new RetosPresentacion();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("received_data", roadToRingFragment.receivedData.toString());
                                    retosPresentacion.setArguments(bundle);
                                    miInterfaz.cambiarDeFragment(retosPresentacion);

                                    // Finds the round in the static rounds array whose id equals
                                    // this adapter's round id. The first match ends the Runnable,
                                    // whether or not the rival is found in it.
                                    for (int i = 0; i < RoadToRingFragment.rounds.length(); i++) {
                                        if (RoadToRingFragment.rounds.optJSONObject(i).optInt("id") == RoadToRingOpponentAdapter.this.ronda.optInt("id")) {
                                            try {
                                                for (int j = 0; j < RoadToRingFragment.rounds.optJSONObject(i).optJSONArray("rivales").length(); j++) {
                                                    Functions.myLog("SPRINTS", "intentamos actualizar el player con id: " + RoadToRingFragment.rounds.optJSONObject(i).optJSONArray("rivales").optJSONObject(j).optInt("id"));
                                                    if (RoadToRingFragment.rounds.optJSONObject(i).optJSONArray("rivales").optJSONObject(j).optInt("id") == currentHolderItem.id) {
                                                        // Copies the sprint's resultado_status into this
                                                        // rival's estado in the shared rounds data. This
                                                        // object is not the Holder in this adapter's list.
                                                        RoadToRingFragment.rounds.optJSONObject(i).optJSONArray("rivales").optJSONObject(j).put("estado", RoadToRingOpponentAdapter.this.roadToRingFragment.receivedData.optJSONObject("datos").optJSONObject("sprint").optInt("resultado_status"));
                                                        Functions.myLog("SPRINTS", "Actualizamos el jugador con el estado: " + RoadToRingOpponentAdapter.this.roadToRingFragment.receivedData.optJSONObject("datos").optJSONObject("sprint").optInt("resultado_status"));
                                                        return;
                                                    }
                                                }
                                                return;
                                            } catch (JSONException e) {
                                                // A JSONException from put ends the update silently,
                                                // so the rounds data stays unchanged.
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        };

                        CommonFragment.ConnectToServerAsyncTask retarAT = roadToRingFragment.new ConnectToServerAsyncTask();

                        // Example: rival id 57, server 3 and round id 12 build the query
                        // "op=jugar_partido&id_rival=57&id_server=3&id_sprint=12" for sprints.php.
                        retarAT.execute(new Connect_Holder("sprints.php", "op=jugar_partido&id_rival=" + currentHolderItem.id + "&id_server=" + currentHolderItem.server + "&id_sprint=" + ronda.optInt("id"), 2, null, rRetar, 22));
                    }
                });
                break;

            // Won or lost rows hide the play area and show a result text in green for a win or red
            // for a loss.
            case 1:
                holder.item_road_ring_rival_rl_play.setVisibility(View.GONE);
                holder.item_road_ring_rival_tv_afterplay.setVisibility(View.VISIBLE);

                holder.item_road_ring_rival_tv_afterplay.setText(Lang.get("sprints", "win_match"));
                holder.item_road_ring_rival_tv_afterplay.setTextColor(row.getResources().getColor(R.color.nfl_green));
                break;

            case 2:
                holder.item_road_ring_rival_rl_play.setVisibility(View.GONE);
                holder.item_road_ring_rival_tv_afterplay.setVisibility(View.VISIBLE);

                holder.item_road_ring_rival_tv_afterplay.setText(Lang.get("sprints", "lost_match"));

                holder.item_road_ring_rival_tv_afterplay.setTextColor(row.getResources().getColor(R.color.nfl_red));
                break;
        }

        return row;
    }

    /**
     * Parses id_rival on every pass, so a value that is not an integer throws
     * NumberFormatException. Every Holder with a matching id is updated, duplicates included. Only
     * the data changes here, so visible rows show the new state once they are bound again.
     */
    public void updateMatchStatus(int resultado_status, String id_rival) {
        for (Holder holder : list) {
            if (Integer.parseInt(id_rival) == holder.id) {
                holder.estado = resultado_status;
            }
        }
    }

    /**
     * A null array leaves the current rows in place. Any other array, even an empty one, replaces
     * them all.
     */
    public void add(JSONArray sprintInfo) {
        if (sprintInfo != null) {
            list.clear();
            for (int i = 0; i < sprintInfo.length(); i++) {
                Holder holder = new Holder();

                JSONObject tmp = sprintInfo.optJSONObject(i);

                // Keys missing from an entry read as 0 through optInt.
                holder.estado       = tmp.optInt("estado");
                holder.server       = tmp.optInt("server");
                holder.id_franquicia= tmp.optInt("id_franquicia");
                holder.id           = tmp.optInt("id");
                holder.nombre       = tmp.optString("nombre");
                holder.posicion     = tmp.optInt("posicion");
                holder.teamvalue    = tmp.optInt("teamvalue");

                list.add(holder);
            }
        }
    }
}
