package com.dalvavia.ccs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceView;
import java.util.ArrayList;

public class GameView extends SurfaceView {

    /**
     * Shared by every instance and read throughout drawMessages, so it must be set before the
     * first draw.
     */
    public static Environtment e = null;
    private Team visitante;
    private Team local;
    public ArrayList<Player> players = new ArrayList<Player>();
    private static ArrayList<Bitmap> matchIcons = new ArrayList<Bitmap>();

    Paint paint = new Paint();


    public Ball ball;


    int checkGoalCached = 0;


    /**
     * Draws the overlays for foul, ball out of bounds, goal and sync, in that order, so a later
     * overlay paints over an earlier one. Nothing is drawn while simulating.
     */
    public void drawMessages(Canvas canvas){

        if(isSimulating()){
            return;
        }

        /**** VISUAL MESSAGE OF PENALTY ****/

        if(e.faultDetected && !e.adventagePlaying){

            // Darkened band over the middle third of the screen. For example, a height of 900
            // gives a band from 300 to 600.
            Rect mRect = new Rect(0, e.getMobileHeight() / 3, e.getMobileWidth(), e.getMobileHeight() * 2 / 3);
            paint.setColor(Color.parseColor("#80000000"));
            canvas.drawRect(mRect, paint);
            paint.setColor(Color.parseColor("#BBFFFFFF"));
            paint.setTextSize( e.getMobileHeight() / 8);
            String foulString= getString(R.string.match_fault);
            String obs = "";
            // Index 0 stays selected when no branch picks another. matchIcons must therefore hold
            // at least six bitmaps, indices 0 to 5.
            int iMatchIcon = 0;

            if(e.faultType == 0){
                if(e.faultCard == 1){
                    obs = getString(R.string.match_fault_yellow);
                    iMatchIcon = 1;
                }else if(e.faultCard == 2){
                    obs = getString(R.string.match_fault_red);
                    iMatchIcon = 2;
                }


            }else if(e.faultType == 1){
                obs = getString(R.string.match_fault_m);

            }else if(e.faultType == 2){

                // Passivity and advantage titles use height/12 instead of height/8.
                paint.setTextSize( e.getMobileHeight() / 12);
                foulString = getString(R.string.match_passivity);
                obs =  getString(R.string.match_passivity_m);
                iMatchIcon = 4;


            }else if(e.faultType == 3){
                paint.setTextSize( e.getMobileHeight() / 12);
                foulString = getString(R.string.match_advantage);
                obs = getString(R.string.match_advantage_m);
                if(e.faultCard == 1){
                    obs += ". " + getString(R.string.match_fault_yellow);
                    iMatchIcon = 1;
                }else if(e.faultCard == 2){
                    obs += ". " + getString(R.string.match_fault_red);
                    iMatchIcon = 2;
                }else{
                    iMatchIcon = 5;
                }


            }

            // Centres the text horizontally and places the baseline a quarter of the text height
            // below mid-screen. For example, a height of 800 gives a text size of 100.
            canvas.drawText(foulString, e.getMobileWidth() / 2 - paint.measureText(foulString) / 2, e.getMobileHeight() / 2 + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 4 , paint);

            // Resets the size after the title so the observation line does not inherit it. A
            // yellow or red card then raises the size to 26 and changes the colour.
            paint.setTextSize(18);

            if(e.faultCard == 1 ){
                paint.setColor(Color.parseColor("#DDFFFF00"));
                paint.setTextSize(26);
            }else if(e.faultCard == 2 ){
                paint.setColor(Color.parseColor("#DDFF0000"));
                paint.setTextSize(26);
            }

            // obs stays empty for a type 0 foul without a card and for any other fault type, so
            // nothing is drawn below.
            if(!obs.equals(""))
                canvas.drawText(obs, e.getMobileWidth() / 2 - paint.measureText(obs) / 2, e.getMobileHeight() * 2 / 3 - e.px(5.0), paint);

            // Restores the colour, because a card may have changed it for the observation text.
            paint.setColor(Color.parseColor("#BBFFFFFF"));

            if(iMatchIcon > -1){
                // Centres the icon on the top edge of the band.
                Rect matchIconRect = new Rect(e.getMobileWidth() / 2 - matchIcons.get(iMatchIcon).getWidth() / 2,
                        e.getMobileHeight() / 3 - matchIcons.get(iMatchIcon).getHeight() / 2,
                        e.getMobileWidth() / 2 + matchIcons.get(iMatchIcon).getWidth() / 2,
                        e.getMobileHeight() / 3 + matchIcons.get(iMatchIcon).getHeight() / 2);

                canvas.drawBitmap(matchIcons.get(iMatchIcon),null,matchIconRect,null);
            }

        }

        /**** VISUAL MESSAGE OF BALL OUT OF BOUNDS ****/

        if(e.keepOutOfBoundsMessage){

            Rect mRect = new Rect(0, e.getMobileHeight() / 3, e.getMobileWidth(), e.getMobileHeight() * 2 / 3);
            paint.setColor(Color.parseColor("#80000000"));
            canvas.drawRect(mRect, paint);
            paint.setColor(Color.parseColor("#BBFFFFFF"));
            paint.setTextSize( e.getMobileHeight() / 8);
            String foulString = getString(R.string.match_out_of_bounds);
            canvas.drawText(foulString,  e.getMobileWidth() / 2 - paint.measureText(foulString) / 2, e.getMobileHeight() / 2 + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 4 , paint);
            paint.setTextSize(18);

            paint.setColor(Color.parseColor("#BBFFFFFF"));
            Rect matchIconRect = new Rect(e.getMobileWidth() / 2 - matchIcons.get(5).getWidth() / 2,
                    e.getMobileHeight() / 3 - matchIcons.get(5).getHeight() / 2,
                    e.getMobileWidth() / 2 + matchIcons.get(5).getWidth() / 2,
                    e.getMobileHeight() / 3 + matchIcons.get(5).getHeight() / 2);

            canvas.drawBitmap(matchIcons.get(5),null,matchIconRect,null);

        }

        /**** VISUAL MESSAGE OF GOAL ****/

        if(e.goalDetected){

            Rect mRect = new Rect(0, e.getMobileHeight() / 3, e.getMobileWidth(), e.getMobileHeight() * 2 / 3);
            paint.setColor(Color.parseColor("#80000000"));
            canvas.drawRect(mRect, paint);
            paint.setColor(Color.parseColor("#BBFFFFFF"));
            paint.setTextSize( e.getMobileHeight() / 8);
            String foulString= getString(R.string.match_goal);
            canvas.drawText(foulString, e.getMobileWidth() / 2 - paint.measureText(foulString) / 2, e.getMobileHeight() / 2 + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 4 , paint);

            Rect matchIconRect = new Rect(e.getMobileWidth() / 2 - matchIcons.get(3).getWidth() / 2,
                    e.getMobileHeight() / 3 - matchIcons.get(3).getHeight() / 2,
                    e.getMobileWidth() / 2 + matchIcons.get(3).getWidth() / 2,
                    e.getMobileHeight() / 3 + matchIcons.get(3).getHeight() / 2);

            canvas.drawBitmap(matchIcons.get(3),null,matchIconRect,null);

            paint.setTextSize(e.px(24.0));
            String scoreString;

            // The goal being celebrated is not yet counted in the team's score
            if( ball.checkGoal() == 1 || checkGoalCached == 1)
                scoreString = (local.goals + 1) + " - ";
            else
                scoreString = local.goals + " - ";

            // Either the live goal check or the cached value marks which side gets the extra goal.
            // The scorer's number and name follow the score.
            if( ball.checkGoal() == 2 || checkGoalCached == 2)
                scoreString += (visitante.goals + 1) + "    " + players.get(e.actionPlayer).Number + " " + players.get(e.actionPlayer).getName();
            else
                scoreString += visitante.goals + "    " + players.get(e.actionPlayer).Number + " " + players.get(e.actionPlayer).getName();

            // Adds " (PP)" when the scoring side is not the team in turn, or when the action
            // player's team is not in turn.
            if((( ball.checkGoal() == 1 || checkGoalCached == 1) && !local.isCurrentTurn)
                    || (( ball.checkGoal() == 2 || checkGoalCached == 2) && !visitante.isCurrentTurn)
                    || (!players.get(e.actionPlayer).team.isCurrentTurn))
                scoreString += " (PP)";

            // Band centred at three quarters of the screen height, two text heights tall. For
            // example, a height of 800 centres it at 600.
            Rect scoreRect = new Rect(0, e.getMobileHeight() - e.getMobileHeight() / 4 - (int)(paint.getFontMetrics().descent - paint.getFontMetrics().ascent),
                    e.getMobileWidth(),
                    e.getMobileHeight() - e.getMobileHeight() / 4 + (int)(paint.getFontMetrics().descent - paint.getFontMetrics().ascent));
            paint.setColor(Color.parseColor("#80000000"));
            canvas.drawRect(scoreRect, paint);
            paint.setColor(Color.parseColor("#BBFFFFFF"));

            canvas.drawText(scoreString, e.getMobileWidth() / 2 - paint.measureText(scoreString) / 2, e.getMobileHeight() - e.getMobileHeight() / 4 + (int)(paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2 , paint);
        }

        /**** MESSAGE OF SYNC REQUIRED ****/

        if(e.synchRequiredDetected){
            // Drawing this overlay also sets synchMessageVisible, so the flag becomes true only
            // once a frame has shown the message.
            e.synchMessageVisible = true;
            Rect mRect = new Rect(0, 0, e.getMobileWidth(), e.getMobileHeight());
            paint.setColor(Color.parseColor("#80000000"));
            canvas.drawRect(mRect, paint);
            paint.setColor(Color.parseColor("#BBFFFFFF"));
            paint.setTextSize(e.getMobileHeight() / 20);
            String synchString = getString(R.string.synchronizing_);
            canvas.drawText(synchString, e.getMobileWidth() / 2 - paint.measureText(synchString) / 2, e.getMobileHeight() / 2 + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 4 , paint);

        }
    }

}
