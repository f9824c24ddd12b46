/*
 * Renders MyTeamPlayer entries as squad rows and filters player lists. getView inflates a fresh
 * row for each position, draws the shirt, cap mask and flag, and fills the attribute and match
 * columns. It also shows optional blocks according to the package-level flags (lineups,
 * transfer_info, transfer_menu, arrows, showStats, action), which callers set before the list is
 * drawn. The static setFilters and passFilters apply a PlayersFilters selection to produce a new
 * list for the adapter. Every constructor casts the context to CCSActivity, which supplies px,
 * formatNumber, actionsDisabled and navigation.
 */
package com.dalvavia.ccs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MyTeamPlayerAdapter extends ArrayAdapter {
  private final Context context;
  private ArrayList<MyTeamPlayer> values;
  /**
   * When null, each row draws its player's own shirt; otherwise this one shirt is drawn for every
   * row.
   */
  private final Shirt shirt;
  CCSActivity activity;
  boolean arrows = true;
  boolean lineups = false;
  boolean transfer_info = false;
  boolean transfer_menu = false;
  boolean action = true; // Permite clic en la fila
  boolean showStats = true;

	public MyTeamPlayerAdapter(Context context, ArrayList<MyTeamPlayer> values)
	{
		super(context, R.layout.activity_menu_squad_player,values);
		this.context = context;
		this.values = values;
		this.shirt = null;
		activity = (CCSActivity) context;
	}

	public MyTeamPlayerAdapter(Context context, ArrayList<MyTeamPlayer> values, Shirt shirt)
	{
		super(context, R.layout.activity_menu_squad_player,values);
		this.context = context;
		this.values = values;
		this.shirt = shirt;
		activity = (CCSActivity) context;
	}

	/**
	 * statsAndActions sets both showStats and action, so hiding the stats also makes the rows
	 * non-clickable.
	 */
	public MyTeamPlayerAdapter(Context context, ArrayList<MyTeamPlayer> values, Shirt shirt, Boolean statsAndActions)
	{
		super(context, R.layout.activity_menu_squad_player,values);
		this.context = context;
		this.values = values;
		this.shirt = shirt;
		this.showStats = statsAndActions;
		this.action = statsAndActions;
		activity = (CCSActivity) context;
	}

  @Override public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.activity_menu_squad_player, parent, false);

		if(action)
			rowView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Unless the activity has actions disabled, the current screen is finished and
					// the detail screen receives the player id, the Serializable player itself and
					// this screen's intent under "previousActivityIntent".
					if (!activity.actionsDisabled) {

						Intent intent = new Intent(activity, MenuPlayerDetailActivity.class);
						activity.finish();
						intent.putExtra("id", values.get(position).id);
						intent.putExtra("player", values.get(position));
						intent.putExtra("previousActivityIntent", activity.getIntent());
						activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						activity.startActivity(intent);

					}
				}
			});

		if(!values.get(position).enabled){
			rowView.findViewById(R.id.player_disabled).setVisibility(View.VISIBLE);
		}

		if(values.get(position).type.equals("GK")){
			ImageView image = (ImageView) rowView.findViewById(R.id.player_mask);
			image.setImageResource(R.drawable.cap_gk_mask_preview);
    }

		// Setear el color del mask
		if(values.get(position).capColor != null && !values.get(position).capColor.equals(null) && !values.get(position).capColor.equals("")){
			ImageView image = (ImageView) rowView.findViewById(R.id.player_mask);
			if(values.get(position).type.equals("GK")){
				image.setImageResource(R.drawable.cap_gk_mask_2_preview);
			}else{
				image.setImageResource(R.drawable.cap_pl_mask_2_preview);
			}
			image.setColorFilter(new PorterDuffColorFilter(Color.parseColor(values.get(position).capColor),PorterDuff.Mode.MULTIPLY));
		}

		TextView number = (TextView) rowView.findViewById(R.id.player_number);
		number.setText(String.valueOf(values.get(position).number));
		View color1image = rowView.findViewById(R.id.player_color1);
		ImageView color2image = (ImageView) rowView.findViewById(R.id.player_color2);
		// Both sizes derive from size, with the shirt layers 10 units smaller than the mask: size
		// 30 gives px(50) for the shirt layers and px(60) for the mask set further down.
		RelativeLayout.LayoutParams shirts_layout_params = new RelativeLayout.LayoutParams(activity.px((values.get(position).size*2)-10), activity.px((values.get(position).size*2)-10));
		shirts_layout_params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		color1image.setLayoutParams(shirts_layout_params);
		color2image.setLayoutParams(shirts_layout_params);
		if(shirt == null){
			number.setTextColor(Color.parseColor(values.get(position).shirt.colorNumber));
			values.get(position).shirt.render(context,color1image,color2image,number);
		}else{
			number.setTextColor(Color.parseColor(shirt.colorNumber));
			shirt.render(context,color1image,color2image,number);
		}
		TextView name = (TextView) rowView.findViewById(R.id.player_name);
		// The default surname "PLAYER" counts as no surname: name "X" alone shows "X", while name
		// "X" with surname "Y" shows "X.Y".
		if("PLAYER".equals(values.get(position).surname)){
			name.setText(values.get(position).name);
		}else{
			name.setText(values.get(position).name+"."+values.get(position).surname);
		}
		if(!values.get(position).transferable) rowView.findViewById(R.id.NonTransferable).setVisibility(View.VISIBLE);

		ImageView flag = (ImageView) rowView.findViewById(R.id.player_flag);
		// The flag drawable is looked up by name, e.g. country "es" gives "zflag_es";
		// getIdentifier returns 0 when no drawable matches, as with the default empty country.
		flag.setImageResource(context.getResources().getIdentifier("zflag_" + values.get(position).country, "drawable", context.getPackageName()));

		ImageView mask = rowView.findViewById(R.id.player_mask);
		RelativeLayout.LayoutParams mask_params = new RelativeLayout.LayoutParams(activity.px(values.get(position).size*2), activity.px(values.get(position).size*2));
		mask_params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		mask.setLayoutParams(mask_params);

		// Size and height are stored in tenths: 30 shows as "3.0" and 125 as "12.5"; DecimalFormat
		// follows the default locale, so the decimal mark may be a comma.
		DecimalFormat formater = new DecimalFormat("#,##0.0");
		TextView size = (TextView) rowView.findViewById(R.id.player_size);
		size.setText(String.valueOf(formater.format((double) values.get(position).size/10)));

		TextView height = (TextView) rowView.findViewById(R.id.player_height);
		height.setText(String.valueOf(formater.format((double) values.get(position).height/10)));

		TextView weight = (TextView) rowView.findViewById(R.id.player_weight);
		TextView strength = (TextView) rowView.findViewById(R.id.player_strength);
		TextView technique = (TextView) rowView.findViewById(R.id.player_technique);
		TextView posesion = (TextView) rowView.findViewById(R.id.player_posesion);

		// A zero attribute is shown as "-" rather than 0.
		if(values.get(position).weight == 0){
			weight.setText("-");
		}else{
			weight.setText(String.valueOf(values.get(position).weight));
		}

		if(values.get(position).strength == 0){
			strength.setText("-");
		}else{
			strength.setText(String.valueOf(values.get(position).strength));
		}
		if(values.get(position).technique == 0){
			technique.setText("-");
		}else{
			technique.setText(String.valueOf(values.get(position).technique));
		}
		if(values.get(position).posesion == 0){
			posesion.setText("-");
		}else{
			posesion.setText(String.valueOf(values.get(position).posesion));
		}
		ImageView status = (ImageView) rowView.findViewById(R.id.player_status);
		// Status 0 keeps the icon hidden; 1 to 4 each pick their own icon.
		if(values.get(position).status > 0){
			status.setVisibility(View.VISIBLE);
		}
		if(values.get(position).status == 1) {
			status.setImageResource(R.drawable.player_key);
		}else if(values.get(position).status == 2){
			status.setImageResource(R.drawable.player_rotation);
		}else if(values.get(position).status == 3){
			status.setImageResource(R.drawable.player_reserve);
		}else if(values.get(position).status == 4){
			status.setImageResource(R.drawable.player_transferible);
		}
		if(lineups) {
			// Matches
			TextView player_lineups = (TextView) rowView.findViewById(R.id.player_lineups);
			player_lineups.setText(String.valueOf(values.get(position).lineups));
			rowView.findViewById(R.id.player_lineups_icon).setVisibility(View.VISIBLE);
			player_lineups.setVisibility(View.VISIBLE);
		}
		if(transfer_info) {
			rowView.findViewById(R.id.PlayerTransferOptions).setVisibility(View.VISIBLE);
			TextView player_username = (TextView) rowView.findViewById(R.id.player_username);
			TextView player_value = (TextView) rowView.findViewById(R.id.player_value);
			// The transfer menu shows the offer amount; elsewhere the player value is shown only
			// when it is non-zero, so a zero value leaves the layout's default text.
			if(transfer_menu){
				player_value.setText(activity.formatNumber(values.get(position).offert));
			}else if(values.get(position).value != 0) {
				player_value.setText(activity.formatNumber(values.get(position).value));
			}
			player_username.setText(values.get(position).username);
			// The date row appears only when date_label is not the empty string.
			if(!"".equals(values.get(position).date_label)){
				rowView.findViewById(R.id.PlayerTransferDate).setVisibility(View.VISIBLE);
				((TextView) rowView.findViewById(R.id.player_date)).setText(values.get(position).date_label);
			}
		}
		TextView player_matches = (TextView) rowView.findViewById(R.id.player_matches);
		TextView player_goals = (TextView) rowView.findViewById(R.id.player_goals);

		// With PR above zero, matches read as "PJ/PR", e.g. 12 and 3 give "12/3"; otherwise PJ is
		// shown alone.
		if(values.get(position).PR > 0){
			player_matches.setText(String.valueOf(values.get(position).PJ)+"/"+String.valueOf(values.get(position).PR));
		}else{
			player_matches.setText(String.valueOf(values.get(position).PJ));
		}

		player_goals.setText(String.valueOf(values.get(position).GF));

		if(!showStats) {
			((LinearLayout) rowView.findViewById(R.id.stats_container)).setVisibility(View.GONE);
			((ImageView) rowView.findViewById(R.id.list_player_arrow_icon)).setVisibility(View.GONE);
		}
		// The arrow is also hidden for disabled players, whose rows isEnabled reports as not
		// enabled.
		if(!arrows || !values.get(position).enabled){
			rowView.findViewById(R.id.list_player_arrow_icon).setVisibility(View.GONE);
		}
		return rowView;
	}

	public static ArrayList<MyTeamPlayer> setFilters(ArrayList<MyTeamPlayer> list, PlayersFilters filters){
		// Builds a new list in the source's order and leaves the source list unchanged.
		ArrayList<MyTeamPlayer> players = new ArrayList<MyTeamPlayer>();
		for (MyTeamPlayer item:list) {
			if(passFilters(item,filters))
				players.add(item);
		}
		return players;
	}

	public static boolean passFilters(MyTeamPlayer player, PlayersFilters filters){
		// Null filters let every player through. Selector value 0 means any. Status selector n
		// keeps only status n-1, so 3 keeps status 2. Position 1 drops "GK" players and 2 drops
		// "PL" players. A non-zero nationality must equal getNationality().
		if(filters == null) return true;
		// Status
		if(filters.StatusSelector.value != 0) if(player.status != filters.StatusSelector.value-1) return false;
		// Position
		if(filters.PositionSelector.value != 0) if((player.type.equals("PL") && filters.PositionSelector.value == 2) || (player.type.equals("GK") && filters.PositionSelector.value == 1)) return false;
		// Pais
		if(filters.NationalitySelector.value != 0)  if(!player.country.equals(filters.getNationality())) return false;
		// Intervalos
		if(player.size < filters.SizeSelectorMin.value || player.size > filters.SizeSelectorMax.value) return false;
		// These range checks are inclusive at both ends: with min 20 and max 40, values 20 and 40
		// pass and 41 fails.
		if(player.height < filters.HeightSelectorMin.value || player.height > filters.HeightSelectorMax.value) return false;
		if(player.weight < filters.WeightSelectorMin.value || player.weight > filters.WeightSelectorMax.value) return false;
		if(player.strength < filters.StrengthSelectorMin.value || player.strength > filters.StrengthSelectorMax.value) return false;
		if(player.technique < filters.TechniqueSelectorMin.value || player.technique > filters.TechniqueSelectorMax.value) return false;
		if(player.posesion < filters.PossessionSelectorMin.value || player.posesion > filters.PossessionSelectorMax.value) return false;
		if(player.value < filters.ValueSelectorMin.value || player.value > filters.ValueSelectorMax.value) return false;
		return true;
	}

	@Override public boolean isEnabled(int position) {
    // Disabled players report false, so the list does not treat their rows as enabled items.
    return values.get(position).enabled;
	}

}
