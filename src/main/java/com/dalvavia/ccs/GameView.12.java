package com.dalvavia.ccs;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceView;

public class GameView extends SurfaceView {
    public static Environtment e;
    private Team local;
    private Team visitante;
    public int remainingMoves = 3;
    public GameActivity activity;
    Paint paint = new Paint();

    // Comprueba si se acabó el partido y, si es así, dibuja el resultado final.
    public void checkMatchFinished(Canvas canvas){
        // The match ends as soon as either side reaches goal_limit; the flag below is recomputed
        // on every call from the current score.
        if (local.goals >= e.match.goal_limit || visitante.goals >= e.match.goal_limit){
            Rect r = new Rect();

            // Half-transparent overlay over the whole screen, so the field stays visible behind
            // the result.
            r.set(0, 0, e.getMobileWidth(), e.getMobileHeight());
            paint.setColor(Color.parseColor("#80000000"));
            canvas.drawRect(r, paint);

            activity.showAd();

            paint.setTextSize(e.px(50));
            paint.setColor(Color.parseColor("#CCFFFFFF"));

            // Each name is centred on a third of the width by subtracting half its measured width,
            // e.g. width 900 and a 120-wide name give x = 300 - 60 = 240.
            canvas.drawText(local.name, (e.getMobileWidth() / 3) - paint.measureText(local.name) / 2, e.px(140), paint);
            canvas.drawText(visitante.name, (e.getMobileWidth() * 2 / 3) - paint.measureText(visitante.name) / 2, e.px(140), paint);

            paint.setTextSize(e.px(100));
            canvas.drawText(String.valueOf(local.goals), (e.getMobileWidth() / 3) - paint.measureText(String.valueOf(local.goals)) / 2, e.px(290), paint);
            canvas.drawText(String.valueOf(visitante.goals), (e.getMobileWidth() * 2 / 3) - paint.measureText(String.valueOf(visitante.goals)) / 2, e.px(290), paint);

            paint.setColor(Color.parseColor("#BBFFFFFF"));

            paint.setTextSize(e.getMobileHeight() / 15);
            String strFinished = getString(R.string.finished);
            // Adding a quarter of the font height to the middle of the screen moves the baseline
            // down, so the text sits nearer the vertical centre.
            canvas.drawText(strFinished, (e.getMobileWidth() / 2) - (paint.measureText(strFinished) / 2), e.getMobileHeight() / 2 + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 4, paint);

            paint.setTextSize(50);

            // Both checks run independently, so if both sides reached the limit both lines are
            // drawn at the same position.
            if (local.goals >= e.match.goal_limit){
                canvas.drawText(local.name + " " + getString(R.string.wins), (e.getMobileWidth() / 2) - (paint.measureText(local.name + " " + getString(R.string.wins)) / 2), (e.getMobileHeight() * 2 / 3) - e.px(5), paint);
            }

            if (visitante.goals >= e.match.goal_limit){
                canvas.drawText(visitante.name + " " + getString(R.string.wins), (e.getMobileWidth() / 2) - (paint.measureText(visitante.name + " " + getString(R.string.wins)) / 2), (e.getMobileHeight() * 2 / 3) - e.px(5), paint);
            }

            e.matchFinished = true;

            paint.setColor(Color.parseColor("#DDFFFFFF"));
            // The bottom bar spans from height-160 to height-10; the label's baseline at height-75
            // keeps it near the bar's middle.
            canvas.drawRect(e.px(10), e.getMobileHeight() - e.px(160), e.getMobileWidth() - e.px(10), e.getMobileHeight() - e.px(10), paint);

            paint.setTextSize(e.px(24));
            paint.setColor(Color.parseColor("#90000000"));

            canvas.drawText(getString(R.string.match_back_menu), (e.getMobileWidth() / 2) - (paint.measureText(getString(R.string.match_back_menu)) / 2), e.getMobileHeight() - e.px(75), paint);
        }else{
            e.matchFinished = false;
        }
    }

    /**
     * Pause overlay with an OK box in the top-right corner, 120 scaled units wide.
     */
    public void drawMenu(Canvas canvas){
        paint.setColor(Color.parseColor("#CC000000"));
        canvas.drawRect(e.px(0), e.px(0), e.getMobileWidth(), e.getMobileHeight(), paint);

        paint.setColor(Color.parseColor("#DDFFFFFF"));
        canvas.drawRect(e.getMobileWidth() - e.px(124), e.px(0), e.getMobileWidth() - e.px(4), e.px(50), paint);

        paint.setTextSize(e.px(24));
        paint.setColor(Color.parseColor("#90000000"));

        canvas.drawText("OK", e.getMobileWidth() - e.px(60) - paint.measureText("OK") / 2, e.px(20) + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);

        paint.setTextSize(e.px(50));
        paint.setColor(Color.parseColor("#CCFFFFFF"));

        canvas.drawText(local.name, (e.getMobileWidth() / 3) - paint.measureText(local.name) / 2, e.px(140), paint);
        canvas.drawText(visitante.name, (e.getMobileWidth() * 2 / 3) - paint.measureText(visitante.name) / 2, e.px(140), paint);

        paint.setTextSize(e.px(100));
        canvas.drawText(String.valueOf(local.goals), (e.getMobileWidth() / 3) - paint.measureText(String.valueOf(local.goals)) / 2, e.px(290), paint);
        canvas.drawText(String.valueOf(visitante.goals), (e.getMobileWidth() * 2 / 3) - paint.measureText(String.valueOf(visitante.goals)) / 2, e.px(290), paint);

        paint.setTextSize(e.px(24));
        // Whenever the local team is not on turn, the visiting team is shown as current.
        if (local.isCurrentTurn){
            canvas.drawText(getString(R.string.current_turn) + ": " + local.name, (e.getMobileWidth() / 2) - (paint.measureText(getString(R.string.current_turn) + ": " + local.name) / 2), e.px(440), paint);
        }else{
            canvas.drawText(getString(R.string.current_turn) + ": " + visitante.name, (e.getMobileWidth() / 2) - (paint.measureText(getString(R.string.current_turn) + ": " + visitante.name) / 2), e.px(440), paint);
        }

        canvas.drawText(getString(R.string.remaining_moves) + ": " + remainingMoves, (e.getMobileWidth() / 2) - (paint.measureText(getString(R.string.remaining_moves) + ": " + remainingMoves) / 2), e.px(490), paint);

        // The change-players bar appears only in an online match, in tactical mode, on this
        // device's turn.
        if (e.MatchIsOnline() && e.inTacticalMode() && e.LocalDeviceTurn(local, visitante)) {
            paint.setColor(Color.parseColor("#DDFFFFFF"));
            canvas.drawRect(e.px(10), e.getMobileHeight() - e.px(160), e.getMobileWidth() - e.px(10), e.getMobileHeight() - e.px(10), paint);

            paint.setTextSize(e.px(24));
            paint.setColor(Color.parseColor("#90000000"));

            canvas.drawText(getString(R.string.change_players), (e.getMobileWidth() / 2) - (paint.measureText(getString(R.string.change_players)) / 2), e.getMobileHeight() - e.px(75), paint);
        }
    }
}
