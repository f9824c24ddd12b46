package com.dalvavia.ccs;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceView;
import java.util.ArrayList;

/**
 * Full-screen surface for the match; this part draws the substitutions menu over it.
 */
public class GameView extends SurfaceView {
    /**
     * Shared by every instance because it is static; px() scales a layout value before it is used
     * as a coordinate.
     */
    public static Environtment e;
    public ArrayList<Player> players = new ArrayList<Player>();
    private ArrayList<Player> players_local = new ArrayList<Player>();
    private ArrayList<Player> players_visitante = new ArrayList<Player>();
    private Team local,visitante;
    Paint paint = new Paint();
    /**
     * -1 means no row is selected. Any other value is compared against both n and n+5 when the
     * field rows are drawn.
     */
    private int playerToChange = -1;

    /*                          MENU CAMBIOS                               */
    public void drawMenuChanges(Canvas canvas)
    {
        // The alpha CC keeps the pitch faintly visible behind the menu while the menu covers the
        // whole screen.
        paint.setColor(Color.parseColor("#CC000000"));
        canvas.drawRect(e.px(0),e.px(0),e.getMobileWidth(),e.getMobileHeight(),paint);
        //BOTONES
        paint.setColor(Color.parseColor("#DDFFFFFF"));
        // The OK button sits in the top-right corner: 120 wide, 50 tall, 4 in from the right edge.
        canvas.drawRect(e.getMobileWidth()-e.px(120+4),e.px(0),e.getMobileWidth()-e.px(4),e.px(50),paint);
        paint.setTextSize(e.px(24));
        paint.setColor(Color.parseColor("#90000000"));
        // Subtracting half the measured width centres the label horizontally on width - px(60).
        // Adding half the font height lowers the baseline so the text sits inside the button.
        canvas.drawText("OK",e.getMobileWidth()-e.px(60)-paint.measureText("OK")/2,e.px(20) + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2,paint);
        paint.setTextSize(e.px(16));
        paint.setColor(Color.parseColor("#80FFFFFF"));
        canvas.drawText(getString(R.string.change_remaining_changes)+": ",e.px(20),e.px(20) + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2,paint);
        // Outside an online match, in tactical mode, on this device's turn, only the overlay, the
        // OK button and the remaining-changes label are drawn.
        if (e.MatchIsOnline())
        {
            if (e.inTacticalMode())
            {
                if (e.LocalDeviceTurn(local,visitante))
                {
                    paint.setTextSize(e.px(16));
                    paint.setColor(Color.parseColor("#90FFFFFF"));
                    canvas.drawText(getString(R.string.change_player), e.px(20), e.px(18) + e.px(100) - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2, paint);
                    canvas.drawText(getString(R.string.change_pos),e.px(270)-paint.measureText(getString(R.string.change_pos))/2,e.px(18) + e.px(100)- (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2,paint);
                    canvas.drawText(getString(R.string.change_size),e.px(330)-paint.measureText(getString(R.string.change_size))/2,e.px(18) + e.px(100)- (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2,paint);
                    canvas.drawText(getString(R.string.change_height),e.px(390)-paint.measureText(getString(R.string.change_size))/2,e.px(18) + e.px(100)- (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2,paint);
                    canvas.drawText(getString(R.string.change_w),e.px(445)-paint.measureText(getString(R.string.change_w))/2,e.px(18) + e.px(100)- (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2,paint);
                    canvas.drawText(getString(R.string.change_s),e.px(460)-paint.measureText(getString(R.string.change_w))/2,e.px(18) + e.px(100)- (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2,paint);
                    canvas.drawText(getString(R.string.change_t),e.px(485)-paint.measureText(getString(R.string.change_s))/2,e.px(18) + e.px(100)- (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2,paint);
                    canvas.drawText(getString(R.string.change_p),e.px(510)-paint.measureText(getString(R.string.change_p))/2,e.px(18) + e.px(100)- (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)/2,paint);
                    paint.setColor(Color.parseColor("#80FFFFFF"));
                    canvas.drawRect(e.px(20),e.px(18) + e.px(100),e.getMobileWidth()-e.px(20), e.px(22) + e.px(100), paint);
                    // Starting at -1 lets the first n++ produce row 0.
                    int n=-1;
                    // Only players whose team is not online are listed, so only this device's side
                    // appears in the upper table.
                    for(Player player: players) {
                        if (!player.team.isOnline())
                        {
                            n++;
                            if(playerToChange==n || playerToChange==n+5)
                                paint.setColor(Color.RED);
                            else if(player.isAvailable())
                                paint.setColor(Color.parseColor("#90FFFFFF"));
                            else
                                paint.setColor(Color.parseColor("#30FFFFFF"));
                            // Row baseline = px(180) + n * (px(40) + line height) - line height /
                            // 2. For example, with px as identity and a 20 line height, row 2
                            // lands at 180 + 80 + 40 - 10 = 290.
                            canvas.drawText(player.Number + ". " + player.getName(), e.px(20), e.px(180) + e.px(40) * n + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) * n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                            canvas.drawText(player.Type, e.px(270) - paint.measureText(player.getSizeString()) / 2, e.px(180) + e.px(40) * n + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) * n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                            canvas.drawText(player.getSizeString(), e.px(330) - paint.measureText(player.getSizeString()) / 2, e.px(180) + e.px(40) * n + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) * n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                            canvas.drawText(player.getHeightString(), e.px(390) - paint.measureText(player.getSizeString()) / 2, e.px(180) + e.px(40) * n + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) * n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                            canvas.drawText(player.getWeightString(), e.px(435) - paint.measureText(player.getWeightString()) / 2, e.px(180) + e.px(40) * n + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) * n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                            canvas.drawText(player.getStrengthString(), e.px(460) - paint.measureText(player.getStrengthString()) / 2, e.px(180) + e.px(40) * n + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) * n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                            canvas.drawText(player.getTechniqueString(), e.px(485) - paint.measureText(player.getStrengthString()) / 2, e.px(180) + e.px(40) * n + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) * n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                            canvas.drawText(player.getPosesionString(), e.px(510) - paint.measureText(player.getPosesionString()) / 2, e.px(180) + e.px(40) * n + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) * n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);

                            paint.setColor(Color.parseColor("#40FFFFFF"));
                            // A 2-unit separator is drawn from 19 to 21 below each row's baseline.
                            // Its alpha is 40, fainter than the text.
                            canvas.drawRect(e.px(20),e.px(180) + e.px(40) * n+ (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) * n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2+e.px(19),e.getMobileWidth()-e.px(20),e.px(180) + e.px(40) * n + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) * n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2+e.px(21),paint);
                        }
                    }
                    paint.setColor(Color.parseColor("#80FFFFFF"));
                    // The substitutes table starts at half the screen height plus px(50), so its
                    // position depends on screen height while the upper table's does not.
                    canvas.drawText(getString(R.string.change_replace_for), e.px(20), e.getMobileHeight() / 2 + e.px(50) + e.px(18) - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                    canvas.drawRect(e.px(20), e.getMobileHeight() / 2 + e.px(50) + e.px(18), e.getMobileWidth() - e.px(20), e.getMobileHeight() / 2 + e.px(50) + e.px(22), paint);

                    // Only one bench is drawn: the local one when the local team is on this
                    // device, otherwise the visitor one.
                    if (!local.isOnline())
                    {
                        canvas.drawText(Integer.toString(local.remainingChanges), e.px(25) + paint.measureText(getString(R.string.change_remaining_changes) + ": "), e.px(20) + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                        n=-1;
                        for(Player player: players_local)
                        {
                            n++;
                            // At most 21 substitutes are listed (n from 0 to 20). Later entries in
                            // the list are never drawn.
                            if(n>20)
                                break;
                            // Players already on the field (indices 0-4) are left out. This needs
                            // players to hold at least five entries. A skipped player still
                            // advances n, so its row stays blank but keeps its separator.
                            if(player.playerId!=players.get(0).playerId &&  player.playerId!=players.get(1).playerId && player.playerId!=players.get(2).playerId && player.playerId!=players.get(3).playerId && player.playerId!=players.get(4).playerId)
                            {
                                if(player.isAvailable())
                                    paint.setColor(Color.parseColor("#90FFFFFF"));
                                else
                                    paint.setColor(Color.parseColor("#30FFFFFF"));
                                // Same row formula as the field table, measured from mid-screen +
                                // px(130) instead of px(180).
                                canvas.drawText(player.Number+". "+player.getName(), e.px(20), e.getMobileHeight() / 2 + e.px(130)+e.px(40)*n+ (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)*n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                                canvas.drawText(player.Type, e.px(270) - paint.measureText(player.getSizeString()) / 2, e.getMobileHeight() / 2 + e.px(130)+e.px(40)*n+ (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)*n- (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                                canvas.drawText(player.getSizeString(), e.px(330) - paint.measureText(player.getSizeString()) / 2, e.getMobileHeight() / 2 + e.px(130)+e.px(40)*n+ (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)*n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                                canvas.drawText(player.getHeightString(), e.px(390) - paint.measureText(player.getSizeString()) / 2, e.getMobileHeight() / 2 + e.px(130)+e.px(40)*n+ (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)*n- (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                                canvas.drawText(player.getWeightString(), e.px(435) - paint.measureText(player.getWeightString()) / 2, e.getMobileHeight() / 2 + e.px(130)+e.px(40)*n+ (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)*n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                                canvas.drawText(player.getStrengthString(), e.px(460) - paint.measureText(player.getStrengthString()) / 2, e.getMobileHeight() / 2 + e.px(130)+e.px(40)*n+ (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)*n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                                canvas.drawText(player.getTechniqueString(), e.px(485) - paint.measureText(player.getPosesionString()) / 2, e.getMobileHeight() / 2 + e.px(130)+e.px(40)*n+ (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)*n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                                canvas.drawText(player.getPosesionString(), e.px(510) - paint.measureText(player.getPosesionString()) / 2, e.getMobileHeight() / 2 + e.px(130)+e.px(40)*n+ (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)*n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                            }
                            paint.setColor(Color.parseColor("#40FFFFFF"));
                            canvas.drawRect(e.px(20),e.getMobileHeight() / 2 + e.px(130)+e.px(40)*n+ (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)*n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2+e.px(19),e.getMobileWidth()-e.px(20),e.getMobileHeight() / 2 + e.px(130)+e.px(40)*n+ (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)*n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2+e.px(21),paint);
                        }
                    }
                    else if (!visitante.isOnline())
                    {
                        // Same layout as the local bench, filled from the visitor's list and
                        // count.
                        canvas.drawText(Integer.toString(visitante.remainingChanges), e.px(25) + paint.measureText(getString(R.string.change_remaining_changes) + ": "), e.px(20) + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                        n=-1;
                        for(Player player: players_visitante)
                        {
                            n++;
                            // The same cap of 21 rows applies to the visitor bench.
                            if(n>20)
                                break;
                            // Here the field players are indices 5-9, so players must hold at
                            // least ten entries.
                            if(player.playerId!=players.get(5).playerId &&  player.playerId!=players.get(6).playerId && player.playerId!=players.get(7).playerId && player.playerId!=players.get(8).playerId && player.playerId!=players.get(9).playerId)
                            {
                                if(player.isAvailable())
                                    paint.setColor(Color.parseColor("#90FFFFFF"));
                                else
                                    paint.setColor(Color.parseColor("#30FFFFFF"));
                                canvas.drawText(player.Number+". "+player.getName(), e.px(20), e.getMobileHeight() / 2 + e.px(130)+e.px(40)*n+ (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)*n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                                canvas.drawText(player.Type, e.px(270) - paint.measureText(player.getSizeString()) / 2, e.getMobileHeight() / 2 + e.px(130)+e.px(40)*n+ (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)*n- (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                                canvas.drawText(player.getSizeString(), e.px(330) - paint.measureText(player.getSizeString()) / 2, e.getMobileHeight() / 2 + e.px(130)+e.px(40)*n+ (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)*n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                                canvas.drawText(player.getHeightString(), e.px(390) - paint.measureText(player.getSizeString()) / 2, e.getMobileHeight() / 2 + e.px(130)+e.px(40)*n+ (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)*n- (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                                canvas.drawText(player.getWeightString(), e.px(435) - paint.measureText(player.getWeightString()) / 2, e.getMobileHeight() / 2 + e.px(130)+e.px(40)*n+ (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)*n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                                canvas.drawText(player.getStrengthString(), e.px(460) - paint.measureText(player.getStrengthString()) / 2, e.getMobileHeight() / 2 + e.px(130)+e.px(40)*n+ (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)*n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                                canvas.drawText(player.getTechniqueString(), e.px(485) - paint.measureText(player.getPosesionString()) / 2, e.getMobileHeight() / 2 + e.px(130)+e.px(40)*n+ (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)*n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                                canvas.drawText(player.getPosesionString(), e.px(510) - paint.measureText(player.getPosesionString()) / 2, e.getMobileHeight() / 2 + e.px(130)+e.px(40)*n+ (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)*n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                            }
                            paint.setColor(Color.parseColor("#40FFFFFF"));
                            canvas.drawRect(e.px(20),e.getMobileHeight() / 2 + e.px(130)+e.px(40)*n+ (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)*n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2+e.px(19),e.getMobileWidth()-e.px(20),e.getMobileHeight() / 2 + e.px(130)+e.px(40)*n+ (paint.getFontMetrics().descent - paint.getFontMetrics().ascent)*n - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2+e.px(21),paint);
                        }
                    }
                }
            }
        }
    }
}
