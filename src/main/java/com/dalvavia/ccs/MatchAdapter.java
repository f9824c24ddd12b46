/*
 * Builds each row of the matches list from a list of Match objects, picking one of three layouts
 * by the match id. Id 0 gives a row that opens the new-match request screen. Id 1 gives a two-text
 * row with an optional link. Any other id gives a full match card with score, teams, shirts,
 * icons, a status label, an event log and buttons for menu, help, replay, share, delete and
 * opponent profile. The card's navigation and share handlers first check the hosting
 * MenuMatchesActivity's actionsDisabled flag, then finish it and start the next screen with the
 * list screen's own intent attached. Several handlers write current_movement or current_turn back
 * into the list's Match before sending it on.
 */
package com.dalvavia.ccs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * List adapter whose getView inflates its own layout for every row. All per-row state is read from
 * the shared list by position each time a handler fires, not captured when the row is built.
 */
public class MatchAdapter extends ArrayAdapter {
    private final Context context;
    /**
     * The same list reference passed to the ArrayAdapter base. Changes made here to a Match object
     * (replay, share, event clicks) are what the adapter sees on the next getView for that
     * position.
     */
    private final ArrayList<Match> values;
    /**
     * Set by casting the constructor's context, so the adapter may only be built with a
     * MenuMatchesActivity; any other Context throws ClassCastException at construction. The
     * handlers rely on its actionsDisabled, fromShare, user and d members and on its deleteMatch
     * method.
     */
    MenuMatchesActivity activity;

    /**
     * The layout id given to the base class is not the one used for rows; getView below chooses
     * among its own layouts.
     */
    public MatchAdapter(Context context, ArrayList<Match> values) {
        super(context, R.layout.activity_menu_squad_player, values);
        this.context = context;
        this.values = values;
        activity = (MenuMatchesActivity) context;
    }

    /**
     * Inflates a fresh row on every call and never reuses convertView, so any listeners or
     * visibility set here apply only to the view returned for this call. The id value of the Match
     * at position selects the layout branch.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater comes from the stored context, which is the same object as activity.
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView;
        // Id 0 and id 1 are checked before anything else, so those two values never reach the
        // match-card branch, whatever their other fields hold.
        if(values.get(position).id == 0)
        {
            // Row that carries no match data; tapping it always opens
            // MenuMatchesRequestNewActivity and does not consult actionsDisabled.
            rowView = inflater.inflate(R.layout.activity_menu_matches_new_match, parent, false);
            rowView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(activity, MenuMatchesRequestNewActivity.class);
                    // The list screen is finished before the new screen starts, and its own intent
                    // travels with the new one under previousActivityIntent. The same
                    // finish-then-start pattern repeats in every navigation handler below.
                    activity.finish();
                    i.putExtra("previousActivityIntent", activity.getIntent());
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    activity.startActivity(i);
                }
            });
        }
        else if(values.get(position).id == 1)
        {
            // In this branch username_local fills the title and username_visitante the text, and
            // local_team_name is treated as a URI rather than a team name.
            rowView = inflater.inflate(R.layout.activity_menu_matches_content_container, parent, false);
            ((TextView) rowView.findViewById(R.id.ContentTitle)).setText(values.get(position).username_local);
            ((TextView) rowView.findViewById(R.id.ContentText)).setText(values.get(position).username_visitante);

            // With an empty local_team_name the clickable area is hidden and an empty listener is
            // set on the row. A tap is then consumed and does nothing.
            if(values.get(position).local_team_name.equals("")) {
                rowView.findViewById(R.id.MatchLayoutClickable).setVisibility(View.GONE);
                rowView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) { }
                });
            }
            else {
                rowView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Opens local_team_name with ACTION_VIEW. The value is read again at click
                        // time, so a later change to that Match changes the target.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(values.get(position).local_team_name)));
                    }
                });
            }
        }
        else
        {
            // Match-card branch, taken for every id other than 0 and 1.
            rowView = inflater.inflate(R.layout.activity_menu_matches_match, parent, false);

            // The menu container is declared final because the button's listener toggles it. Each
            // tap flips it between GONE and VISIBLE; an INVISIBLE state would be switched to GONE.
            final LinearLayout MatchMenuContainer = (LinearLayout) rowView.findViewById(R.id.match_menu_container);
            LinearLayout MatchMenuButton = (LinearLayout) rowView.findViewById(R.id.match_menu_button);
            MatchMenuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(MatchMenuContainer.getVisibility() == View.GONE)
                        MatchMenuContainer.setVisibility(View.VISIBLE);
                    else
                        MatchMenuContainer.setVisibility(View.GONE);
                }
            });

            // The help button appears only while option settings_help reads "1", and a missing
            // option counts as "1". Otherwise the button keeps its layout visibility and gets no
            // listener.
            if(activity.d.getOption("settings_help", "1").equals("1")) {
                final LinearLayout MatchButtonHelp = (LinearLayout) rowView.findViewById(R.id.match_button_help);
                MatchButtonHelp.setVisibility(View.VISIBLE);
                MatchButtonHelp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Looks MatchHelpContainer up in the activity, not in this row, so every
                        // card's help button toggles one shared panel.
                        if (activity.findViewById(R.id.MatchHelpContainer).getVisibility() == View.VISIBLE)
                            activity.findViewById(R.id.MatchHelpContainer).setVisibility(View.GONE);
                        else
                            activity.findViewById(R.id.MatchHelpContainer).setVisibility(View.VISIBLE);
                    }
                });
            }

            // The replay button is hidden further down when a lineup is still pending, so this
            // listener only fires for matches past the lineup stage.
            LinearLayout MatchReplayButton = (LinearLayout) rowView.findViewById(R.id.MatchReplayButton);
            MatchReplayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!activity.actionsDisabled) {
                        Intent i = new Intent(activity, GameActivity.class);
                        activity.finish();
                        // Rewinds the list's own Match to movement 0 and turn 0 before it is put
                        // into the intent. The list copy is changed in place too, not just the
                        // extra.
                        values.get(position).current_movement = 0;
                        values.get(position).current_turn = 0;
                        i.putExtra("match", values.get(position));
                        i.putExtra("previousActivityIntent", activity.getIntent());
                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        activity.startActivity(i);
                    }
                }
            });

            // Shares a plain-text subject with the two usernames and a link built from the match
            // id. fromShare is set on the activity before the chooser opens.
            LinearLayout MatchShareButton = (LinearLayout) rowView.findViewById(R.id.MatchShareButton);
            MatchShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!activity.actionsDisabled) {
                        activity.fromShare = true;
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");

                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Partido " + values.get(position).username_local + "-" + values.get(position).username_visitante);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://app.matchshare.example/partido/" + values.get(position).id);

                        activity.startActivity(Intent.createChooser(sendIntent, "Share"));
                    }
                }
            });

            LinearLayout MatchDeleteButton = (LinearLayout) rowView.findViewById(R.id.MatchDeleteButton);
            // Delete is offered when status is non-zero, or when a type 0 match has no goal on
            // either side. Example: status 0, type 0, score 0-0 shows the button; status 0, type
            // 0, score 1-0 hides it; status 2 with any score shows it.
            if(values.get(position).status != 0 || (values.get(position).type == 0 && values.get(position).local_goals <= 0 && values.get(position).visitante_goals <= 0)) {
                MatchDeleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!activity.actionsDisabled) {
                            new AlertDialog.Builder(activity)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setTitle(R.string.delete_match)
                                    .setMessage(activity.getString(R.string.are_you_sure))
                                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Deletion needs a second confirmation in the dialog.
                                            // Only the positive button calls deleteMatch with the
                                            // match id, and the negative button just closes the
                                            // dialog.
                                            activity.deleteMatch(values.get(position).id);
                                        }
                                    })
                                    .setNegativeButton(R.string.no, null)
                                    .show();
                        }
                    }
                });
            } else {
                MatchDeleteButton.setVisibility(View.GONE);
            }

            View MatchOponentStatus = rowView.findViewById(R.id.MatchOponentStatus);
            // Tints the circle drawable by OpponentStatus with a MULTIPLY filter: 2 uses
            // userOnline, 1 uses userAway, and any other value, including 0 or negatives, falls
            // back to userOffline.
            Drawable ball = activity.getResources().getDrawable(R.drawable.circle);
            if(values.get(position).OpponentStatus == 2)
                ball.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(R.color.userOnline), PorterDuff.Mode.MULTIPLY));
            else if(values.get(position).OpponentStatus == 1)
                ball.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(R.color.userAway), PorterDuff.Mode.MULTIPLY));
            else
                ball.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(R.color.userOffline), PorterDuff.Mode.MULTIPLY));
            MatchOponentStatus.setBackground(ball);

            LinearLayout MatchOponentUsernameContainer = (LinearLayout) rowView.findViewById(R.id.MatchOponentUsernameContainer);
            TextView MatchOponentUsername = (TextView) rowView.findViewById(R.id.MatchOponentUsername);
            TextView MatchOponentUsernameRank = (TextView) rowView.findViewById(R.id.MatchOponentUsernameRank);
            // getOponentUsername is given the current user id and supplies the name for both the
            // label and the profile intent below. The name is underlined to mark it as a link.
            MatchOponentUsername.setText(values.get(position).getOponentUsername(activity.user));
            MatchOponentUsername.setPaintFlags(MatchOponentUsername.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            // The rank suffix is written only for a non-null, non-empty rank, for example "
            // (Lvl.7)" for rank 7. Otherwise the rank view keeps its layout text.
            if(values.get(position).opponents_rank != null && !values.get(position).opponents_rank.equals(""))
                MatchOponentUsernameRank.setText(" (Lvl." + values.get(position).opponents_rank + ")");
            MatchOponentUsernameContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(!activity.actionsDisabled) {
                        Intent i = new Intent(activity, MenuUserProfileActivity.class);
                        activity.finish();
                        i.putExtra("username", values.get(position).getOponentUsername(activity.user));
                        i.putExtra("previousActivityIntent", activity.getIntent());
                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        activity.startActivity(i);
                    }
                }
            });

            ((TextView) rowView.findViewById(R.id.MatchScore)).setText(values.get(position).local_goals + " - " + values.get(position).visitante_goals);

            // Turn highlighting happens only while neither side has reached goal_limit.
            // current_turn 1 greys the local marker; any other value, including 0, greys the
            // visitante marker. For a finished match both markers keep their layout backgrounds.
            if(values.get(position).local_goals < values.get(position).goal_limit && values.get(position).visitante_goals < values.get(position).goal_limit) {
                if(values.get(position).current_turn == 1) {
                    rowView.findViewById(R.id.MatchLocalTurn).setBackgroundColor(Color.parseColor("#7b7b7b"));
                    rowView.findViewById(R.id.MatchVisitanteTurn).setBackgroundColor(Color.TRANSPARENT);
                } else {
                    rowView.findViewById(R.id.MatchLocalTurn).setBackgroundColor(Color.TRANSPARENT);
                    rowView.findViewById(R.id.MatchVisitanteTurn).setBackgroundColor(Color.parseColor("#7b7b7b"));
                }
            }

            ((TextView) rowView.findViewById(R.id.MatchLocalName)).setText(values.get(position).local_team_name);
            // The shirt number is set to "10" before render gets the TextView, so render sees that
            // text when it styles the number.
            TextView MatchLocalNumber = (TextView) rowView.findViewById(R.id.MatchLocal).findViewById(R.id.player_number);
            MatchLocalNumber.setText("10");
            values.get(position).local.matchShirt.render(activity,
                        rowView.findViewById(R.id.MatchLocal).findViewById(R.id.player_color1),
                        (ImageView)rowView.findViewById(R.id.MatchLocal).findViewById(R.id.player_color2),
                        MatchLocalNumber);

            ((TextView) rowView.findViewById(R.id.MatchVisitanteName)).setText(values.get(position).visitante_team_name);
            TextView MatchVisitanteNumber = (TextView) rowView.findViewById(R.id.MatchVisitante).findViewById(R.id.player_number);
            MatchVisitanteNumber.setText("10");
            values.get(position).visitante.matchShirt.render(activity,
                    rowView.findViewById(R.id.MatchVisitante).findViewById(R.id.player_color1),
                    (ImageView)rowView.findViewById(R.id.MatchVisitante).findViewById(R.id.player_color2),
                    MatchVisitanteNumber);

            ((LinearLayout) rowView.findViewById(R.id.match_field_icon)).setBackgroundResource(activity.getResources().getIdentifier(values.get(position).field.image + "_icon", "drawable", activity.getPackageName()));

            ImageView ball_icon = (ImageView) rowView.findViewById(R.id.match_ball_icon);
            // inSampleSize 2 decodes the ball image at half width and half height, a quarter of
            // the pixels. The resource is looked up by the ball's image name in this package's
            // drawables, and the field icon above by field image plus "_icon".
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), activity.getResources().getIdentifier(values.get(position).ball.image,"drawable", activity.getPackageName()), options);
            ball_icon.setImageBitmap(bitmap);

            ((TextView) rowView.findViewById(R.id.match_goal_limit)).setText(String.valueOf(values.get(position).goal_limit));
            // Type 1 (league), 2 (cup) and 4 (tournament) set a label and show the cup icon; type
            // 3 sets a label without the icon. Any other type, including 0, leaves both as the
            // layout has them.
            TextView MatchType = (TextView) rowView.findViewById(R.id.MatchType);
            if(values.get(position).type == 1) {
                MatchType.setText(R.string.league);
                rowView.findViewById(R.id.CupIcon).setVisibility(View.VISIBLE);
            }
            else if(values.get(position).type == 2) {
                MatchType.setText(R.string.cup);
                rowView.findViewById(R.id.CupIcon).setVisibility(View.VISIBLE);
            }
            else if(values.get(position).type == 3)
                MatchType.setText(R.string.ccs_motd);
            else if(values.get(position).type == 4) {
                MatchType.setText(R.string.tournament);
                rowView.findViewById(R.id.CupIcon).setVisibility(View.VISIBLE);
            }

            // A coin count of zero hides both the coin icon and the number. Any non-zero value,
            // negative included, is shown as text.
            if(values.get(position).coins == 0) {
                rowView.findViewById(R.id.match_coins_icon).setVisibility(View.GONE);
                rowView.findViewById(R.id.match_coins).setVisibility(View.GONE);
            }
            else
                ((TextView) rowView.findViewById(R.id.match_coins)).setText(String.valueOf(values.get(position).coins));

            final LinearLayout MatchInfo = (LinearLayout) rowView.findViewById(R.id.MatchInfo);
            // The event log is used only when info is non-null and non-empty; otherwise the whole
            // MatchInfo block is hidden. The show and hide icons swap visibility, so only one of
            // them is visible at a time.
            if(values.get(position).info != null && !values.get(position).info.equals("")) {
                final ImageView MatchInfoShow = (ImageView) rowView.findViewById(R.id.match_info_show);
                MatchInfoShow.setVisibility(View.VISIBLE);
                final ImageView MatchInfoHide = (ImageView) rowView.findViewById(R.id.match_info_hide);
                MatchInfoShow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MatchInfo.setVisibility(View.VISIBLE);
                        MatchInfoShow.setVisibility(View.GONE);
                        MatchInfoHide.setVisibility(View.VISIBLE);
                    }
                });
                MatchInfoHide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MatchInfo.setVisibility(View.GONE);
                        MatchInfoShow.setVisibility(View.VISIBLE);
                        MatchInfoHide.setVisibility(View.GONE);
                    }
                });
                if(!values.get(position).info.equals("")) {
                    // Events are separated by ",," and their fields by ","; field 0 is the event type,
                    // field 1 the side, field 2 the movement and field 4 the text
                    String[] message = values.get(position).info.split(",,");
                    // Each event needs at least five comma fields, with fields 0, 1 and 2 numeric;
                    // fewer fields or non-numeric ones make getView throw while this row is built.
                    // Field 3 is never read.
                    for (final String match : message) {
                        String[] matchEventArray = match.split(",");
                        // Only events whose movement is strictly below the match's
                        // current_movement get a row. Example: with current_movement 7, an event
                        // at movement 5 is shown while events at 7 or 9 are skipped.
                        if (values.get(position).current_movement > Integer.parseInt(matchEventArray[2])) {
                            // Each event row is inflated against the list's parent only for layout
                            // params and is then added to MatchInfo. The loop variable is captured
                            // by the listeners below.
                            final View _rowView = inflater.inflate(R.layout.activity_menu_matches_match_info_row, parent, false);
                            final TextView text = (TextView) _rowView.findViewById(R.id.Text);
                            text.setText(matchEventArray[4]);
                            _rowView.findViewById(R.id.ShareIcon).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(!activity.actionsDisabled) {
                                        activity.fromShare = true;
                                        Intent sendIntent = new Intent();
                                        sendIntent.setAction(Intent.ACTION_SEND);
                                        sendIntent.setType("text/plain");

                                        // Event type 1 gets the goal-worded subject, and every
                                        // other type gets the play-worded subject.
                                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, (Integer.parseInt(matchEventArray[0]) == 1) ? "Gol en el partido " + values.get(position).username_local + "-" + values.get(position).username_visitante : "Jugada en el partido " + values.get(position).username_local + "-" + values.get(position).username_visitante);
                                        // Shares a point slightly before the event: movement m
                                        // above 2 becomes m-2, exactly 2 becomes 1, and 1 or less
                                        // stays as is. Example: 5 gives 3, 2 gives 1, 0 gives 0.
                                        // The result is stored in the list's Match, so a later
                                        // getView for this row filters events against this lowered
                                        // value.
                                        if (Integer.parseInt(matchEventArray[2]) > 2)
                                            values.get(position).current_movement = Integer.parseInt(matchEventArray[2]) - 2;
                                        else if (Integer.parseInt(matchEventArray[2]) > 1)
                                            values.get(position).current_movement = Integer.parseInt(matchEventArray[2]) - 1;
                                        else
                                            values.get(position).current_movement = Integer.parseInt(matchEventArray[2]);
                                        // The shared link ends with the match id and the rewound
                                        // movement, so it always uses the value just assigned
                                        // above.
                                        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://app.matchshare.example/partido/" + values.get(position).id + "/" + values.get(position).current_movement);

                                        activity.startActivity(Intent.createChooser(sendIntent, "Share"));
                                    }
                                }
                            });
                            // Side field 2 puts the icon on the right and right-aligns the text;
                            // any other side value keeps the left icon and left alignment.
                            ImageView icon = (ImageView) _rowView.findViewById(R.id.IconLeft);
                            text.setGravity(Gravity.LEFT);
                            if (Integer.parseInt(matchEventArray[1]) == 2) {
                                icon = (ImageView) _rowView.findViewById(R.id.IconRight);
                                text.setGravity(Gravity.RIGHT);
                            }
                            icon.setVisibility(View.VISIBLE);

                            // Types 1, 2 and 3 set a ball, yellow-card or red-card image. For any
                            // other type the chosen icon is still made visible but gets no image
                            // from here.
                            if (Integer.parseInt(matchEventArray[0]) == 1)
                                icon.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ball_standard_icon));
                            else if (Integer.parseInt(matchEventArray[0]) == 2)
                                icon.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.yellow_card_icon));
                            else if (Integer.parseInt(matchEventArray[0]) == 3)
                                icon.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.red_card_icon));

                            ((TextView) _rowView.findViewById(R.id.Movement)).setText(matchEventArray[2]);

                            // Event rows fill MatchInfo's width and take their content's height.
                            // FILL_PARENT is the older name for MATCH_PARENT.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                            // Tapping an event opens the game at the same rewound movement the
                            // share handler computes, with the turn reset to 0. Both values are
                            // written into the list's Match before it is sent.
                            _rowView.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    if(!activity.actionsDisabled) {
                                        Intent i = new Intent(activity, GameActivity.class);
                                        activity.finish();
                                        if (Integer.parseInt(matchEventArray[2]) > 2)
                                            values.get(position).current_movement = Integer.parseInt(matchEventArray[2]) - 2;
                                        else if (Integer.parseInt(matchEventArray[2]) > 1)
                                            values.get(position).current_movement = Integer.parseInt(matchEventArray[2]) - 1;
                                        else
                                            values.get(position).current_movement = Integer.parseInt(matchEventArray[2]);
                                        values.get(position).current_turn = 0;
                                        i.putExtra("match", values.get(position));
                                        i.putExtra("previousActivityIntent", activity.getIntent());
                                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        activity.startActivity(i);
                                    }
                                }
                            });
                            // Rows are appended in the order the events appear in info, after any
                            // children MatchInfo already has from its layout.
                            MatchInfo.addView(_rowView, params);
                        }
                    }
                }
            } else {
                // With no info the log container is hidden. The show and hide icons keep whatever
                // visibility the layout gives them.
                MatchInfo.setVisibility(View.GONE);
            }

            final TextView MatchStatus = (TextView) rowView.findViewById(R.id.MatchStatus);

            // These two flags decide what a tap on the whole card does. They are set by the status
            // checks below and copied into final locals for the listener.
            boolean matchAccessibleClick = false;
            boolean setLineupClik = false;
            // Pending movements take priority over every other state: even a finished or deleted
            // match shows the movements-to-view label and opens the game when tapped.
            if(values.get(position).pending_movements > 0) {
                matchAccessibleClick = true;
                MatchStatus.setText(activity.getString(R.string.match_movements_to_view));
                MatchStatus.setBackground(activity.getResources().getDrawable(R.drawable.match_status_ff0000));
            }
            else {
                // Once either side reaches goal_limit the match counts as over. The user wins only
                // as the side with strictly more goals; a draw, or a user who is neither side, is
                // shown as a loss. Example: limit 3, score 3-1, user is id_local wins, user is
                // id_visitante loses.
                if(values.get(position).local_goals >= values.get(position).goal_limit
                    || values.get(position).visitante_goals >= values.get(position).goal_limit) {
                    if (values.get(position).id_local == activity.user && values.get(position).local_goals > values.get(position).visitante_goals
                            || values.get(position).id_visitante == activity.user && values.get(position).visitante_goals > values.get(position).local_goals) {
                        MatchStatus.setText(R.string.match_you_win);
                        MatchStatus.setBackground(activity.getResources().getDrawable(R.drawable.match_status_009900));
                    } else {
                        MatchStatus.setText(activity.getString(R.string.match_you_lose));
                        MatchStatus.setBackground(activity.getResources().getDrawable(R.drawable.match_status_990000));
                    }
                }
                else {
                    // Status 2 shows the deleted label. The card then opens nothing unless the
                    // later status 1 check in the click handler applies, and with status 2 it does
                    // not.
                    if(values.get(position).status == 2) {
                        MatchStatus.setText(activity.getString(R.string.match_match_deleted));
                        MatchStatus.setBackground(activity.getResources().getDrawable(R.drawable.match_status_333333));
                    }
                    else if (values.get(position).lineup_local_pending || values.get(position).lineup_visitante_pending) {
                        // While either lineup is pending the replay button is hidden, since there
                        // is nothing played to replay yet.
                        MatchReplayButton.setVisibility(View.GONE);

                        // The card routes to the lineup screen only when the pending lineup
                        // belongs to the current user's side; if only the opponent's is pending it
                        // shows the waiting label and stays inert.
                        if ((values.get(position).lineup_local_pending && values.get(position).id_local == activity.user) || (values.get(position).lineup_visitante_pending && values.get(position).id_visitante == activity.user)) {
                            MatchStatus.setText(activity.getString(R.string.match_your_lineup));
                            MatchStatus.setBackground(activity.getResources().getDrawable(R.drawable.match_status_ff0000));
                            setLineupClik = true;
                        } else {
                            MatchStatus.setText(activity.getString(R.string.match_waiting_lineup));
                            MatchStatus.setBackground(activity.getResources().getDrawable(R.drawable.match_status_545454));
                        }
                    } else {
                        // Past the lineup stage the card always opens the game. The two turn
                        // checks below are independent, so when current_turn is neither 1 nor 2
                        // neither label is applied and MatchStatus keeps its layout text and
                        // background.
                        matchAccessibleClick = true;

                        if ((values.get(position).current_turn == 1 && values.get(position).id_local == activity.user) || (values.get(position).current_turn == 2 && values.get(position).id_visitante == activity.user)) {
                            MatchStatus.setText(activity.getString(R.string.match_your_turn));
                            MatchStatus.setBackground(activity.getResources().getDrawable(R.drawable.match_status_ff0000));
                        }
                        if ((values.get(position).current_turn == 1 && values.get(position).id_local != activity.user) || (values.get(position).current_turn == 2 && values.get(position).id_visitante != activity.user)) {
                            MatchStatus.setText(activity.getString(R.string.match_opponents_turn));
                            MatchStatus.setBackground(activity.getResources().getDrawable(R.drawable.match_status_545454));
                        }
                    }
                }
            }

            // Final copies let the anonymous listener read values that were decided by the status
            // branches above.
            final boolean _matchAccessibleClick = matchAccessibleClick;
            final boolean _setLineupClik = setLineupClik;
            // A tap tries three routes in order: the game screen when matchAccessibleClick is set,
            // the lineup screen when setLineupClik is set, and otherwise the new-match request for
            // the same opponent when status is 1. In any other case the tap does nothing.
            rowView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!activity.actionsDisabled && _matchAccessibleClick) {
                        Intent i = new Intent(activity, GameActivity.class);
                        activity.finish();
                        i.putExtra("match", values.get(position));
                        i.putExtra("previousActivityIntent", activity.getIntent());
                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        activity.startActivity(i);
                    } else if (!activity.actionsDisabled && _setLineupClik) {
                        // Sends the Match itself to the lineup screen so the user can set their
                        // side's lineup for this match.
                        Intent i = new Intent(activity, MenuMatchesLineupActivity.class);
                        activity.finish();
                        i.putExtra("match", values.get(position));
                        i.putExtra("previousActivityIntent", activity.getIntent());
                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        activity.startActivity(i);
                    } else if (!activity.actionsDisabled && values.get(position).status == 1) {
                        // Passes the opponent's username, found with the current user id, so the
                        // request screen opens already addressed to that player.
                        Intent i = new Intent(activity, MenuMatchesRequestNewActivity.class);
                        activity.finish();
                        i.putExtra("username", values.get(position).getOponentUsername(activity.user));
                        i.putExtra("previousActivityIntent", activity.getIntent());
                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        activity.startActivity(i);
                    }
                }
            });
        }
        // Every branch assigns rowView, so the returned view is always one of the three inflated
        // layouts.
        return rowView;
    }
}
