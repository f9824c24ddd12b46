/*
 * Implements an arrow stepper that inflates its own layout into a given container and moves an
 * integer value down or up by tap or hold, in one of several modes picked by type: index into a
 * string list, plain counter, stepped price, or index into a lineup list. Each step clamps the
 * value, pushes it into linked selectors' min or limit, and re-renders. The optional action button
 * runs a query or sends an offer through the hosting activity, after an optional confirmation
 * dialog. The context must be a CCSActivity, and for some actions a MenuPlayerDetailActivity.
 */
package com.dalvavia.ccs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class MenuSelectorArrows {

	/**
	 * Any other value makes the arrows only clamp and update links, and render shows value as a
	 * number.
	 */
	int type = 0; //0: Values, 1. Normal, 2. Price, 4. Lineups
	/**
	 * Implied decimal places for numeric modes: with decimal 1, value 125 shows as 12.5.
	 */
	int decimal = 0;
	public int min = 0;
	/**
	 * Upper clamp used by actionNext; setValues sets it to the last list index, and a linked
	 * relatedMax selector overwrites it.
	 */
	public int limit = 10000000;
	/**
	 * In price mode, the first step up from 0 jumps straight to correction, and stepping down from
	 * correction returns to 0.
	 */
	public int correction = 0;
	/**
	 * Index into values in type 0, id of the selected lineup in type 4, the shown number
	 * otherwise.
	 */
	public int value = 0;
	/**
	 * Position in lineups for type 4; -1 means no lineup is selected and noneValue is shown.
	 */
	public int currentIndex = -1;
	public ArrayList<String> values;
	public ArrayList<MyTeamLineup> lineups;

	/**
	 * Shown when a numeric value is 0 or the lineup list is empty; noneValue is shown when no
	 * lineup is selected.
	 */
	public String emptyValue = "-";
	public String noneValue = "-";
	/**
	 * Lets actionPrev step from lineup index 0 down to -1, meaning no lineup.
	 */
	boolean noneAllowed = false;

	public String execute = "";

	// Loading the first team
	boolean firstLoad = true;
	
	boolean confirmationDialog = false;
	int confirmationTitle;
	int confirmationMessage;
	
	/**
	 * Selector whose limit follows this value; relatedMax is one whose min follows it, so a range
	 * pair cannot cross.
	 */
	MenuSelectorArrows relatedMin;
	MenuSelectorArrows relatedMax;
	
	Context c;
	LinearLayout layout;
	LinearLayout selector;
	TextView selectorText;
	TextView selectorValue;
	LinearLayout selectorAction;
	boolean action;
	
	LinearLayout selectorNext;
	LinearLayout selectorPrev;
	
	/**
	 * Replaces every child of elementLayout with the inflated layout, so the view lookups below
	 * search only this widget; hasAction picks the layout variant. title must not be null.
	 */
	MenuSelectorArrows(String title, Context context, LinearLayout elementLayout, boolean hasAction) {
		
		this.c = context;
		this.layout = elementLayout;
		this.action = hasAction;
		
		if (hasAction) {
			this.selector = (LinearLayout) LinearLayout.inflate(context, R.layout.menu_selector_arrows_with_action, null);			
		} else {
			this.selector = (LinearLayout) LinearLayout.inflate(context, R.layout.menu_selector_arrows, null);
		}
		
		this.layout.removeAllViews();
		this.layout.addView(this.selector);
		
		selectorText = (TextView) this.layout.findViewById(R.id.MenuSelectorText);
		
		if (title.equals("")) {
			selectorText.setVisibility(TextView.GONE);
		} else {
			selectorText.setText(title);
		}
		
		selectorValue = (TextView) this.layout.findViewById(R.id.MenuSelectorValue);
		
		selectorAction = (LinearLayout) this.layout.findViewById(R.id.MenuSelectorAction);
		
		selectorNext = (LinearLayout) this.layout.findViewById(R.id.MenuSelectorNext);
		selectorNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				actionNext();
			}
		});
		
		// The long press/hold part
		selectorNext.setOnTouchListener(new RepeatListener(500, 100, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	actionNext();
            }
        }));
		
		selectorPrev = (LinearLayout) this.layout.findViewById(R.id.MenuSelectorPrev);
		selectorPrev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				actionPrev();
			}
		});
		
		// The long press/hold part
		selectorPrev.setOnTouchListener(new RepeatListener(500, 100, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	actionPrev();
            }
        }));
		
		// The action button stays hidden until one of the setAction overloads makes it visible.
		if (this.action) {
			// Hidding the button until is clear what is next
			selectorAction.setVisibility(LinearLayout.GONE);
			
			selectorAction = (LinearLayout) this.layout.findViewById(R.id.MenuSelectorAction);
			selectorAction.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					executeAction();
				}
			});
		}
		
	}
	
	/**
	 * Defaults to the layout variant with an action button.
	 */
	MenuSelectorArrows(String title, Context context, LinearLayout elementLayout) {
		this(title, context, elementLayout, true);
	}

	/**
	 * Price steps grow with the value: from 950 up goes to 1000, from 1000 up to 1100, and from
	 * 10000 up to 11000. In type 4 value becomes the new lineup's id and the host activity
	 * refreshes.
	 */
	public void actionNext() {
				
		if (type == 0) {
			// values
			if (values.size() > (value + 1)) {
				value++;
			}
		} else if (type == 1) {
			// normal
			if (value < limit) {
				value++;
			}
		} else if (type == 2) {
			// price
			if (value == 0 && correction > 0) {
				value = correction;
			} else if (value < 1000) {
				value = value + 50;
			} else if (value < 10000) {
				value = value + 100;
			} else {
				value = value + 1000;
			}
		} else if (type == 4) {
			// Lineups
			if (lineups.size() > (currentIndex+1)) {
				currentIndex++;
			}
			if (currentIndex >= 0) {
				if (lineups.size() > currentIndex) {
					value = lineups.get(currentIndex).id;
				}
			}
			((CCSActivity) c).refresh();
		} 
		
		// The clamp applies in every mode, including type 4, where value holds a lineup id.
		if (value > limit) {
			value = limit;
		}
		
		if (this.relatedMin != null) {
			relatedMin.limit = this.value;
		}
		
		if (this.relatedMax != null) {
			relatedMax.min = this.value;
		}
		
		render();
		
	}
	
	/**
	 * Price steps use <= where actionNext uses <, so walks reverse exactly: 1100 down gives 1000,
	 * then 950.
	 */
	public void actionPrev() {
		
		if (type == 0) {
			// values
			value--;
		} else if (type == 1) {
			// normal
			value--;
		} else if (type == 2) {
			// price
			if (value == correction && correction > 0) {
				value = 0;
			} else if (value <= 1000) {
				value = value - 50;
			} else if (value <= 10000) {
				value = value - 100;
			} else {
				value = value - 1000;
			}
		} else if (type == 4) {			
			// When the index drops to -1, the check below is skipped and value keeps the previous
			// lineup's id.
			if (currentIndex > 0 || (currentIndex == 0 && this.noneAllowed)) {
				currentIndex--;
			}
			if (currentIndex >= 0) {
				if (lineups.size() > currentIndex) {
					value = lineups.get(currentIndex).id;
				}
			}
			((CCSActivity) c).refresh();
		}
		
		// Types 0 and 1 rely on this clamp alone, which keeps a type 0 index from going below min.
		if (value < min) {
			value = min;
		}
		
		if (this.relatedMin != null) {
			relatedMin.limit = this.value;
		}
		
		if (this.relatedMax != null) {
			relatedMax.min = this.value;
		}
		
		render();
		
	}
	
	/**
	 * Both arguments are string resource ids; the message is formatted with the current value when
	 * the dialog opens.
	 */
	public void setConfirmationDialog(int title, int text) {
		this.confirmationDialog = true;
		this.confirmationTitle = title;
		this.confirmationMessage = text;
	}
	
	/**
	 * Changes neither type nor value; an empty list gives a limit of -1.
	 */
	public void setValues (ArrayList<String> values) {
		this.values = values;
		this.limit = this.values.size()-1;		
	}
	
	/**
	 * An empty string selects the query path in executePostAction, and "sendOffer" sends an offer;
	 * any other name does nothing.
	 */
	public void setAction(String action) {
		this.execute = action;
		selectorAction.setVisibility(LinearLayout.VISIBLE);		
	}
	
	String table;
	String field;
	String field_value;
	String field_to_update;
	String ok_message;
	
	/**
	 * These arguments feed executeQuery when execute is empty, with field_to_update paired with
	 * the current value.
	 */
	public void setAction(String table, String field, String field_value, String field_to_update, String ok_message) {
		selectorAction.setVisibility(LinearLayout.VISIBLE);
		this.table = table;
		this.field = field;
		this.field_value = field_value;
		this.field_to_update = field_to_update;
		this.ok_message = ok_message;
	}
	
	/**
	 * With confirmation on, the action runs only on "yes"; "no" just dismisses the dialog.
	 */
	public void executeAction() {
		
		if (this.confirmationDialog) {
			new AlertDialog.Builder(this.c)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(this.confirmationTitle)
			.setMessage(this.c.getString(this.confirmationMessage, ((CCSActivity) c).formatNumber(this.value)))
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int id) {
					executePostAction();
				}
			}).setNegativeButton(R.string.no, null).show();
		} else {
			executePostAction();
		}
		
	}
	
	public void executePostAction() {
		if (this.execute.equals("")) {
			// A single pair of column name and value, wrapped as the list of pairs executeQuery
			// takes.
			ArrayList<String> pair = new ArrayList<String>(Arrays.asList(field_to_update, String.valueOf(this.value)));
			ArrayList<ArrayList<String>> fields = new ArrayList<ArrayList<String>>(Arrays.asList(pair));
			((CCSActivity) c).executeQuery(table, field, field_value, fields, ok_message);
			
			// Updating "number" also changes the shown player at once, which needs the context to
			// be a MenuPlayerDetailActivity.
			if (field_to_update.equals("number")) {
				((MenuPlayerDetailActivity) c).player.number = this.value;
				((MenuPlayerDetailActivity) c).renderPlayer();
			} 
			
		} else if (this.execute.equals("sendOffer")) {
			((MenuPlayerDetailActivity) this.c).sendOffer(this.value);
		
		}
	}
	
	/**
	 * In type 4 the player list below the selector is always rebuilt after the name is set.
	 */
	public void render() {		
		if (type == 0) {
			this.selectorValue.setText(this.values.get(this.value).toString());
		} else if (type == 4) {
			try {
				if (this.lineups == null || this.lineups.size()==0) {
					this.selectorValue.setText(this.emptyValue);
				} else {
					if (currentIndex != -1) {
						if (this.lineups.size() > this.currentIndex) {
							this.selectorValue.setText(this.lineups.get(this.currentIndex).name);
						} else {
							this.selectorValue.setText(this.noneValue);
						}
					} else {
						this.selectorValue.setText(this.noneValue);
					}
	
				}
			} catch (IndexOutOfBoundsException e) {
				// On an index error the selector falls back to index 0 and shows emptyValue.
				this.value = 0;
				this.currentIndex = 0;
				this.selectorValue.setText(this.emptyValue);
			}
			
			renderLineupInformation();
			
		} else {
			if (this.value == 0 && this.emptyValue != null) {
				this.selectorValue.setText(this.emptyValue);
			} else {
				if (this.decimal == 0) {
					this.selectorValue.setText(((CCSActivity) c).formatNumber(this.value));
				} else {
					// Always one fractional digit, whatever decimal is: with decimal 2, value 1234
					// shows as 12.3.
					DecimalFormat formatter = new DecimalFormat("#,##0.0");
					this.selectorValue.setText(String.valueOf(formatter.format(this.value/Math.pow(10, this.decimal))));
				}
			}
		}
	}
	
	public void renderLineups(ArrayList<MyTeamLineup> elements) {		
		this.renderLineups(elements, null);
	}
	
	public void renderLineups(ArrayList<MyTeamLineup> elements, MenuSelectorArrows menuLineupsLeft) {
		
		// The lineup shown until now, looked up again once the list is rebuilt
		if (this.lineups != null && this.currentIndex >= 0 && this.lineups.size() > this.currentIndex) {
			this.value = this.lineups.get(this.currentIndex).id;
		}
		
		// With no other selector, or an empty one, the given list is used as is; otherwise a new
		// filtered list is built.
		if (menuLineupsLeft == null || menuLineupsLeft.lineups.size() == 0) {
			this.lineups = elements;
		} else {
			this.lineups = new ArrayList<MyTeamLineup>();
			
			// Players of the lineup selected in the other selector
			ArrayList<Integer> idsSelected = null;
			
			// If the other selector has nothing selected, idsSelected stays null and every lineup
			// is kept.
			if (menuLineupsLeft != null && menuLineupsLeft.currentIndex != -1) {
				idsSelected = new ArrayList<Integer>();
				MyTeamLineup myteamlineup = menuLineupsLeft.lineups.get(menuLineupsLeft.currentIndex); 
				for (MyTeamPlayer myteamplayer: myteamlineup.players) {				
					idsSelected.add(myteamplayer.id);
				}
			}
			
			// Only lineups sharing no player with the selected one
			for (MyTeamLineup myteamlineup: elements) {
				boolean shouldAdd = true;
				for (MyTeamPlayer myteamplayer: myteamlineup.players) {
					if (idsSelected != null) {
						if (idsSelected.indexOf(myteamplayer.id) != -1) {
							shouldAdd = false;
						}
					}
				}
				if (shouldAdd) {
					this.lineups.add(myteamlineup);
				} 
			}
			
		}
		
		// Only the first non-empty load selects lineup 0. Later reloads keep the selected lineup
		// where the filtered list now holds it; one filtered out leaves currentIndex as it was.
		if (firstLoad && this.lineups.size() > 0) {
			// Selectin first teams
			firstLoad = false;
			this.currentIndex = 0;
			this.value = this.lineups.get(0).id;
		} else if (this.currentIndex != -1) {
			// If an id appears more than once, the last match wins.
			for (int i = 0; i < this.lineups.size(); i++) {
				if (this.lineups.get(i).id == this.value) {
					this.currentIndex = i;
				}
			}
		}
		
		render();
	}
	
	/**
	 * Fills the extra area with one centered line per player of the selected lineup, such as
	 * name.surname (18.5-17.0-weight-strength-technique-posesion); size and height are stored in
	 * tenths, so 185 prints 18.5.
	 */
	public void renderLineupInformation() {
		
		LinearLayout lineupItemsLayout = (LinearLayout) this.layout.findViewById(R.id.MenuSelectorExtra);
		lineupItemsLayout.removeAllViews();
		
		// An index past the end of the list resets to -1, so no players are listed.
		if (this.lineups != null && this.lineups.size() <= currentIndex) {
			currentIndex = -1;
		}
		
		if (currentIndex > -1) {
					

			LinearLayout.LayoutParams lineupItemLayoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 
					ViewGroup.LayoutParams.MATCH_PARENT);
			
			DecimalFormat formatter = new DecimalFormat("#,##0.0");
			
			if (this.lineups != null && this.lineups.size() > 0) {

				for (MyTeamPlayer myteamplayer: this.lineups.get(currentIndex).players) {
					
					TextView text = new TextView(this.layout.getContext());
					text.setTextColor(this.layout.getResources().getColor(R.color.listWidgetBlack));
					String squadText = myteamplayer.name + "." + myteamplayer.surname + " (" + 
							formatter.format((Double.valueOf(myteamplayer.size) / 10)) + "-" +
							formatter.format((Double.valueOf(myteamplayer.height) / 10)) + "-" +
							myteamplayer.weight + "-" + myteamplayer.strength + "-" + myteamplayer.technique + "-" + myteamplayer.posesion +
							")";
					text.setText(squadText);
					text.setTextSize(14);
					text.setGravity(Gravity.CENTER_HORIZONTAL);
					
					// Adding to the layout
					lineupItemsLayout.addView(text, lineupItemLayoutParams);
				}
				
			}
		}
	}

}
