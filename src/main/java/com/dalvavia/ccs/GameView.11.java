package com.dalvavia.ccs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.SurfaceView;
import java.util.ArrayList;

public class GameView extends SurfaceView{
	public static Environtment e;
	Paint paint = new Paint();
	private Team local;
	private Team visitante;
	Typeface SfEspresso;
	Typeface AlegrayaSans;
	public GameActivity activity;
	private Bitmap GoalDirectionUp;
	private Bitmap GoalDirectionDown;
	private Bitmap HelpIcon;
	private Bitmap ccsTVIcon;
	/**
	 * -1 means no player is selected. Otherwise this is an index into players.
	 */
	private int playerInfoSelected=-1;
	private int tmpPlayerInfoSelected=-1;
	public MatchMovement currentMovement;
	public ArrayList<Player> players = new ArrayList<Player>();
	int simulRating = 0;
	/**
	 * Shown in the bottom bar in both normal and out-of-bounds tactical modes.
	 */
	public int remainingMoves=3;
	/**
	 * Draws the top scoreboard bar and the bottom info bar over the whole view width. It
	 * dereferences local, visitante, their shirts and activity, so all of them must be set before
	 * the first frame.
	 */
	private void drawScoreboard(Canvas canvas){
		// The shared paint is changed throughout this method. Only alpha is put back to its
		// earlier value; colour and typeface end up fixed at white and SfEspresso, whatever they
		// were on entry.
		int TmpAlpha=paint.getAlpha();
		paint.setTypeface(this.AlegrayaSans);
		paint.setAlpha(255);
		paint.setAntiAlias(true);
		//Scoreboard background
		paint.setColor(Color.parseColor("#111111"));
		canvas.drawRect(new Rect(e.px(4),e.px(4), e.px(324),e.px(44)), paint);
		
		//Color Box
		paint.setColor(Color.parseColor("#999999"));
		canvas.drawRect(e.px(166),e.px(6), e.px(202),e.px(42), paint);
		canvas.drawRect(e.px(206),e.px(6), e.px(242),e.px(42), paint);
		paint.setColor(Color.parseColor("#111111"));
		paint.setColor(Color.parseColor("#CCCCCC"));
		paint.setTextSize(e.px(40)*0.85f);
		if (this.currentMovement!=null)
		canvas.drawText(Integer.toString(currentMovement.match_movement), (e.px(40))-paint.measureText(Integer.toString(this.currentMovement.match_movement))/2+ e.px(4),(e.px(20)/2)+((paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2) + e.px(4), paint);
		else
		canvas.drawText(Integer.toString(0), (e.px(40))-paint.measureText(Integer.toString(0))/2+ e.px(4),(e.px(20)/2)+((paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2) + e.px(4), paint);
		

		
		//Draw the scoreboard
		if (!isSimulating()){
			// Scores are drawn dark on the #999999 boxes and are hidden entirely while simulating.
			paint.setColor(Color.parseColor("#111111"));
			// Each score is centred on its grey box. The local box spans 166..202, so its centre
			// is 184 = 180 + 4. The visitor box spans 206..242, so its centre is 224 = 220 + 4.
			canvas.drawText(Integer.toString(local.goals), (e.px(180))-paint.measureText(Integer.toString(local.goals))/2+ e.px(4),(e.px(20)/2)+((paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2) + e.px(4), paint);
			canvas.drawText(Integer.toString(visitante.goals), (e.px(220))-paint.measureText(Integer.toString(visitante.goals))/2+ e.px(4),(e.px(20)/2)+((paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2) + e.px(4), paint);
			

	
		}
		// The colour is switched back to light after the dark score digits, and the text is made
		// smaller for the team names.
		paint.setColor(Color.parseColor("#CCCCCC"));
		paint.setTextSize(e.px(40)*0.7f);
		//Team Name
		// Local
		canvas.drawText(local.name, (e.px(120))-paint.measureText(local.name)/2+ e.px(4),(e.px(20)/2)+((paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2) + e.px(4), paint);
		// Visitante
		canvas.drawText(visitante.name, (e.px(280))-paint.measureText(visitante.name)/2+ e.px(4),(e.px(20)/2)+((paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2) + e.px(4), paint);
		
		//Primary color
		paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#DD000000")+ Color.parseColor(local.shirt.color1), PorterDuff.Mode.MULTIPLY));
		// The +1 on the left edge leaves a seam between the primary and secondary strips under
		// each team name.
		canvas.drawRect(new Rect(e.px(84)+1,e.px(38), e.px(123), e.px(42)), paint);
		
		
		//Secondary Color
		paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#DD000000")+ Color.parseColor(local.shirt.color2), PorterDuff.Mode.MULTIPLY));
		canvas.drawRect(new Rect(e.px(124)+1, e.px(38), e.px(163), e.px(42)), paint);
		
		//	Visitante
		//Primary color
		paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#DD000000")+ Color.parseColor(visitante.shirt.color1), PorterDuff.Mode.MULTIPLY));
		canvas.drawRect(new Rect(e.px(244)+1,e.px(38), e.px(283), e.px(42)), paint);
		
		
		//Secondary Color
		paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#DD000000")+ Color.parseColor(visitante.shirt.color2), PorterDuff.Mode.MULTIPLY));
		canvas.drawRect(new Rect(e.px(284)+1, e.px(38), e.px(323), e.px(42)), paint);
		// The filter is cleared so the icon bitmaps below are drawn untinted.
		paint.setColorFilter(null);
	
		canvas.drawBitmap(this.ccsTVIcon, null,new Rect(e.getMobileWidth()-e.px(124),
				(int) e.px(0), e.getMobileWidth()-e.px(4), (int) e.px(50)), paint);
		
		//Help
		if (activity.d.getOption("settings_match_help", "1").equals("1") && !activity.fromMatchesLive){
			canvas.drawBitmap(this.HelpIcon, null,new Rect(e.getMobileWidth()-e.px(174),
					(int) e.px(10), e.getMobileWidth()-e.px(144), (int) e.px(40)), paint);
			
		}
		paint.setColor(Color.parseColor("#111111"));

		canvas.drawRect(new Rect( e.px(4),
				e.getMobileHeight()-e.px(44), e.getMobileWidth()-e.px(4), e.getMobileHeight()-e.px(4) ), paint);
		paint.setColor(Color.parseColor("#CCCCCC"));
		paint.setTextSize(e.px(40)*0.5f);
		// playerInfoSelected is read once here so every draw in the panel below uses the same
		// index, even if the field changes while the frame is being drawn.
		tmpPlayerInfoSelected=playerInfoSelected;
		
		// The player stat panel replaces the turn and help line only while a selected player is
		// available. Otherwise the else branch shows the turn indicator.
		if (tmpPlayerInfoSelected!=-1 && players.get(tmpPlayerInfoSelected).isAvailable()){
			// The filter colour is the shirt colour with its alpha byte overflowed by the added
			// 0xDD000000. For example, "#3366CC" parses to 0xFF3366CC, and adding 0xDD000000 wraps
			// in 32-bit int to 0xDC3366CC. MULTIPLY then scales it by the current paint colour, so
			// the swatch comes out darker than the raw shirt colour.
			paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#DD000000")+ Color.parseColor(players.get(tmpPlayerInfoSelected).team.shirt.color1), PorterDuff.Mode.MULTIPLY));
			canvas.drawRect(new Rect(e.px(6),e.getMobileHeight()-e.px(42), e.px(26), e.getMobileHeight()-e.px(6)), paint);
			
			paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#DD000000")+ Color.parseColor(players.get(tmpPlayerInfoSelected).team.shirt.color2), PorterDuff.Mode.MULTIPLY));
			canvas.drawRect(new Rect(e.px(26),e.getMobileHeight()-e.px(42), e.px(46), e.getMobileHeight()-e.px(6) ), paint);
			paint.setColorFilter(null);
			
			
			
			canvas.drawText(players.get(tmpPlayerInfoSelected).Number+" "+players.get(tmpPlayerInfoSelected).getName(), e.px(64),(int)e.getMobileHeight()-((paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2)-e.px(4), paint);
			// Stat icons sit in columns relative to width minus 170: size at -100, height at -50,
			// weight at 0, strength at +40, technique at +80 and possession at +120. Each icon is
			// 20 wide, and its value starts 25 to the right of the icon's left edge.
			canvas.drawBitmap(Environtment.mt_icon_size, null,new Rect((int)e.getMobileWidth()-e.px(170)-e.px(100),
					(int)e.getMobileHeight()-e.px(34), (int)e.getMobileWidth()-e.px(170)-e.px(100)+e.px(20),
					(int)e.getMobileHeight()-e.px(14)), paint);
			canvas.drawText(players.get(tmpPlayerInfoSelected).getSizeString(), (int)e.getMobileWidth()-e.px(170)-e.px(75),(int)e.getMobileHeight()-e.px(4)-((paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2), paint);
			
			canvas.drawBitmap(Environtment.mt_icon_height, null,new Rect((int)e.getMobileWidth()-e.px(170)-e.px(50),
					(int)e.getMobileHeight()-e.px(34), (int)e.getMobileWidth()-e.px(170)-e.px(50)+e.px(20),
					(int)e.getMobileHeight()-e.px(14)), paint);
			canvas.drawText(players.get(tmpPlayerInfoSelected).getHeightString(), (int)e.getMobileWidth()-e.px(170)-e.px(25),(int)e.getMobileHeight()-e.px(4)-((paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2), paint);
			
			canvas.drawBitmap(Environtment.mt_icon_weight, null,new Rect((int)e.getMobileWidth()-e.px(170),
					(int)e.getMobileHeight()-e.px(34),(int)e.getMobileWidth()-e.px(170)+e.px(20),
					(int)e.getMobileHeight()-e.px(14)), paint);
			
			canvas.drawText(players.get(tmpPlayerInfoSelected).getWeightString(), (int)e.getMobileWidth()-e.px(170)+e.px(25),(int)e.getMobileHeight()-e.px(4)-((paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2), paint);
			
			
			
			
			canvas.drawBitmap(Environtment.mt_icon_strength, null,new Rect((int)e.getMobileWidth()-e.px(170)+e.px(40),
					(int)e.getMobileHeight()-e.px(34),(int)e.getMobileWidth()-e.px(170)+e.px(60),
					(int)e.getMobileHeight()-e.px(14)), paint);
			
			canvas.drawText(players.get(tmpPlayerInfoSelected).getStrengthString(), (int)e.getMobileWidth()-e.px(170)+e.px(65),(int)e.getMobileHeight()-e.px(4)-((paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2), paint);
			

			canvas.drawBitmap(Environtment.mt_icon_technique, null,new Rect((int)e.getMobileWidth()-e.px(170)+e.px(40)*2,
					(int)e.getMobileHeight()-e.px(34),(int)e.getMobileWidth()-e.px(170)+e.px(40)*2+e.px(20),
					(int)e.getMobileHeight()-e.px(14)), paint);
			
			canvas.drawText(players.get(tmpPlayerInfoSelected).getTechniqueString(), (int)e.getMobileWidth()-e.px(170)+e.px(40)*2+e.px(25),(int)e.getMobileHeight()-e.px(4)-((paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2), paint);
			
			
			canvas.drawBitmap(Environtment.mt_icon_posesion, null,new Rect((int)e.getMobileWidth()-e.px(170)+e.px(40)*3,
					(int)e.getMobileHeight()-e.px(34),(int)e.getMobileWidth()-e.px(170)+e.px(40)*3+e.px(20),
					(int)e.getMobileHeight()-e.px(14)), paint);
			
			canvas.drawText(players.get(tmpPlayerInfoSelected).getPosesionString(), (int)e.getMobileWidth()-e.px(170)+e.px(40)*3+e.px(25),(int)e.getMobileHeight()-e.px(4)-((paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2), paint);
			
			
		}else{
			// Tactical hints appear only on this device's turn and not during a CPU turn.
			if (e.inTacticalMode() && e.LocalDeviceTurn(local, visitante) && !e.cpuTurn(local, visitante)){
				if (e.getGameMode()=="OUTOFBOUNDS"){
					canvas.drawText(getString(R.string.help_tactical_out_of_bounds)+". "+getString(R.string.remaining_moves_short)+": "+Integer.toString(remainingMoves), (int)e.getMobileWidth()/2-paint.measureText(getString(R.string.help_tactical_out_of_bounds)+". "+getString(R.string.remaining_moves_short)+": "+Integer.toString(remainingMoves))/2,(int)e.getMobileHeight()-((paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2)-e.px(4), paint);
				}else if(e.tacticsSet==0)
					canvas.drawText(getString(R.string.help_tactical_defensive), (int)e.getMobileWidth()/2-paint.measureText(getString(R.string.help_tactical_defensive))/2,(int)e.getMobileHeight()-((paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2)-e.px(4), paint);
				else
					canvas.drawText(getString(R.string.help_tactical_ofensive), (int)e.getMobileWidth()/2-paint.measureText(getString(R.string.help_tactical_ofensive))/2,(int)e.getMobileHeight()-((paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2)-e.px(4), paint);
			}else{
				if (!e.LocalDeviceTurn(local, visitante)  && e.inTacticalMode()){
					canvas.drawText(getString(R.string.help_tactical_waiting), (int)e.getMobileWidth()/2-paint.measureText(getString(R.string.help_tactical_waiting))/2,(int)e.getMobileHeight()-((paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2)-e.px(4), paint);
				}else{
					// In debug simulation on a CPU turn, the simulation rating is shown instead of
					// the turn indicator.
					if (!e.debug_simulation || !e.cpuTurn(local, visitante)){
						if (local.isCurrentTurn){
							paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#DD000000")+ Color.parseColor(local.shirt.color1), PorterDuff.Mode.MULTIPLY));
							canvas.drawRect(new Rect(e.px(6),e.getMobileHeight()-e.px(42), e.px(26), e.getMobileHeight()-e.px(6)), paint);
							
							paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#DD000000")+ Color.parseColor(local.shirt.color2), PorterDuff.Mode.MULTIPLY));
							canvas.drawRect(new Rect(e.px(26),e.getMobileHeight()-e.px(42), e.px(46), e.getMobileHeight()-e.px(6) ), paint);
							paint.setColorFilter(null);
							// The text starts at 94 to leave room for the direction arrow drawn at
							// 64..84.
							canvas.drawText(getString(R.string.current_turn)+": "+local.name, e.px(94),(int)e.getMobileHeight()-((paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2)-e.px(4), paint);
							
							
							
							// The local team is shown with GoalDirectionDown and the visitor with
							// GoalDirectionUp.
							canvas.drawBitmap(this.GoalDirectionDown, null,new Rect(e.px(64),
									(int) e.getMobileHeight()-e.px(34), e.px(84),(int)e.getMobileHeight()-e.px(14)), paint);
						}else{
							
							paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#DD000000")+ Color.parseColor(visitante.shirt.color1), PorterDuff.Mode.MULTIPLY));
							canvas.drawRect(new Rect(e.px(6),e.getMobileHeight()-e.px(42), e.px(26), e.getMobileHeight()-e.px(6)), paint);
							
							paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#DD000000")+ Color.parseColor(visitante.shirt.color2), PorterDuff.Mode.MULTIPLY));
							canvas.drawRect(new Rect(e.px(26),e.getMobileHeight()-e.px(42), e.px(46), e.getMobileHeight()-e.px(6) ), paint);
							paint.setColorFilter(null);
							
							if (activity.cpuMatch && e.cpuTurn(local, visitante) && e.somethingInMovement==false){
								// No arrow is drawn while the CPU is thinking, so this text starts
								// at 64 instead.
								canvas.drawText(getString(R.string.current_turn)+": "+visitante.name+" (Simulando...)", e.px(64),(int)e.getMobileHeight()-((paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2)-e.px(4), paint);
							}else{
								canvas.drawText(getString(R.string.current_turn)+": "+visitante.name, e.px(94),(int)e.getMobileHeight()-((paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2)-e.px(4), paint);
								
								
								
								canvas.drawBitmap(this.GoalDirectionUp, null, new Rect(e.px(64),
										(int) e.getMobileHeight()-e.px(34), e.px(84),(int)e.getMobileHeight()-e.px(14)), paint);
							}
							
						}
					}else{
						canvas.drawText(Integer.toString(this.simulRating), (int)e.px(94),(int)e.getMobileHeight()-((paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2)-e.px(4), paint);
					}
					
					//Remaining moves
					canvas.drawText(getString(R.string.remaining_moves)+": "+Integer.toString(remainingMoves), (int)e.getMobileWidth()-e.px(14)-paint.measureText(getString(R.string.remaining_moves)+": "+Integer.toString(remainingMoves)),(int)e.getMobileHeight()-((paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2)-e.px(4), paint);
				}
			}
			

		}
		
		//RESTORE PAINT
		paint.setColor(Color.WHITE);
		// The alpha saved on entry is restored. Colour and typeface are set to fixed values rather
		// than restored.
		paint.setAlpha(TmpAlpha);
		paint.setTypeface(SfEspresso);


		
	}
	
	

	
}
