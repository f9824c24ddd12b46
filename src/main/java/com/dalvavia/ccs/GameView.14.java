package com.dalvavia.ccs;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.ArrayList;

public class GameView extends SurfaceView {

    /**
     * Static, so every GameView shares this connection.
     */
    static final InternetConnection ic = new InternetConnection();
    public Ball ball;
    /**
     * Static, so environment state is shared by all GameView instances and read by the inner
     * ReceiveThread.
     */
    public static Environtment e;
    private Team local;
    private Team visitante;
    Paint paint = new Paint();
    double nearPlayerDistance = 1000;
    private Coordinate Touch = new Coordinate(0, 0);
    public boolean downloadingData = false;
    public ArrayList<Player> players = new ArrayList<>();
    private ArrayList<Player> players_local = new ArrayList<>();
    private ArrayList<Player> players_visitante = new ArrayList<>();
    private ArrayList<MatchMovementPack> pendingMovements = new ArrayList<>();
    public int remainingMoves = 3;
    private int playerToChange = -1;
    public GameActivity activity;
    Typeface SfEspresso;
    Typeface AlegrayaSans;

    private boolean render;

    public void drawMenuHelp(Canvas canvas)
    {
        // A dark overlay covers the whole screen, and a light "OK" box sits in the top-right
        // corner, px(124) to px(4) from the right edge.
        paint.setColor(Color.parseColor("#DD000000"));
        canvas.drawRect(e.px(0), e.px(0), e.getMobileWidth(), e.getMobileHeight(), paint);

        paint.setColor(Color.parseColor("#DDFFFFFF"));
        canvas.drawRect(e.getMobileWidth() - e.px(124), e.px(0), e.getMobileWidth() - e.px(4), e.px(50), paint);

        paint.setTextSize(e.px(24));
        paint.setColor(Color.parseColor("#90000000"));
        // "OK" is centred horizontally at px(60) from the right edge. It is shifted down by half
        // the font height.
        canvas.drawText("OK", e.getMobileWidth() - e.px(60) - (paint.measureText("OK")/2), e.px(20) + ((paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2), paint);

        String textoAyuda = " ";
        // The help text is picked by state. Waiting for the rival comes first, then tactical mode
        // (out of bounds, or placement by tacticsSet and game mode), otherwise play mode by
        // remainingMoves.
        if(!isDeviceCurrentTurn())
        {
            textoAyuda = "Es el turno de tu rival. Espera a que realice su jugada para que sea tu turno.\n\n- Puedes hacerlo en el partido si el usuario está conectado. En cuanto realice algún movimiento se reproducirá automaticamente.\n\n- Puedes volver al menú y mover en otros partidos o realizar cualquier tipo de gestión en el juego. Cuando el rival realice algún movimiento recibirás una notificación y se te indicará en el listado de partidos.\n\n- Si el usuario no mueve pasado un tiempo (depende del tipo de partido), serás el ganador.";
        }
        else if(e.inTacticalMode())
        {
            if(e.getGameMode() == "OUTOFBOUNDS")
            {
                if(e.LocalDeviceTurn(local, visitante))
                {
                    textoAyuda = "El balón ha salido de banda/puerta, no puedes volver a colocar a tus jugadores, así que se tendrá que sacar con el jugador que está más cerca del balón. Ten en cuenta que la potencia en el saque de banda es mucho más baja que cualquier tiro normal.\n\n" +
                            "Para hacerlo debes colocar la chapa que saca en la posición deseada:\n" +
                            "- Pulsa (y deja pulsado) sobre la chapa.\n" +
                            "- Arrastra la chapa hasta la posición deseada y sueltala\n" +
                            "- ¡La chapa ya está colocada!\n\n" +
                            "Mientras pulsas en una chapa verás sus caracteristicas en la barra de estado de la parte inferior de la pantalla. Te será util para elegir la mejor estrategia\n\n" +
                            "Una vez hayas colocado todas las chapas en la posición deseada PULSA SOBRE EL BALÓN PARA CONFIRMAR TU TACTICA.\n\n";
                }
                else
                {
                    textoAyuda = "El balón ha salido de banda/puerta, no puedes volver a colocar a tus jugadores, así que se tendrá que sacar con el jugador que está más cerca del balón. Ten en cuenta que la potencia en el saque de banda es mucho más baja que cualquier tiro normal.\n\n";
                }
            }
            else
            {
                textoAyuda = "Es el momento de colocar la tactica de juego.\n\n";

                // tacticsSet 0 is the first, defensive placement. Any other value is the attacking
                // placement that sees the rival's tactic.
                if(e.tacticsSet == 0)
                {
                    if(e.getGameMode() == "PENALTY")
                    {
                        textoAyuda += "Has realizado un penalti. Coloca al portero en la posición que creas que va a chutar tu rival.\nSolo puedes mover el portero a la altura de la linea de meta, tu rival no verá la posición en la que está colocado hasta el momento del disparo. Tendrá un solo movimiento para intentar anotar el penalti y el turno volverá a ser tuyo.\n\nNo puedes colocar jugadores por detrás de la linea de 3/4 del campo.";
                    }
                    else
                    {
                        if(e.getGameMode() == "FAULT")
                        {
                            textoAyuda += "Has realizado una falta, así que el turno pasa a ser de tu rival. ";
                        }

                        textoAyuda +=  "Debes colocar una tactica DEFENSIVA, así que intenta bloquear todos los espacios por los cuales crees que el rival pueda marcarte gol.\nTen en cuenta que tu rival verá tu tactica antes de colocarse para atacar.\n\n";
                    }
                }
                else
                {
                    if(e.getGameMode() == "PENALTY")
                    {
                        textoAyuda += "Has recibido un penalti. Coloca al lanzador en la posición que quieras chutar el penalti y dispondrás de un solo movimiento. No puedes ver dónde está colocado el portero, así que deberás intentar adivinarlo.\n\nNo puedes colocar jugadores por detrás de la linea de 3/4 del campo.";
                    }
                    else
                    {
                        if(e.getGameMode() == "FAULT")
                        {
                            textoAyuda += "Has recibido una falta, así que ahora es tu turno. ";
                        }

                        textoAyuda +=  "Debes colocar una tactica OFENSIVA, intenta buscar espacios en la tactica de tu rival para encontrar el camino del gol.\n\n";
                    }
                }

                textoAyuda +=  "Para hacerlo debes colocar cada chapa en la posición deseada:\n" +
                        "- Pulsa (y deja pulsado) sobre la chapa que quieras mover.\n" +
                        "- Arrastra la chapa hasta la posición deseada y sueltala\n" +
                        "- ¡La chapa ya está colocada!\n\n" +
                        "Mientras pulsas en una chapa verás sus caracteristicas en la barra de estado de la parte inferior de la pantalla. Te será util para elegir la mejor estrategia\n\n" +
                        "Una vez hayas colocado todas las chapas en la posición deseada PULSA SOBRE EL BALÓN PARA CONFIRMAR TU TACTICA.\n\n";

                if(e.tacticsSet == 0)
                    textoAyuda += "Si arrastras una chapa y no se mueve, posiblemente sea porque la estás intentando colocar en un sitio no permitido: demasiado cerca del balón, en campo contrario en un saque de centro, dentro del area en un penalti,...\n\n";
                else
                    textoAyuda += "Si arrastras una chapa y no se mueve, posiblemente sea porque la estás intentando colocar en un sitio no permitido: no puedes colocar chapas por delante del balón.\nEn esta fase, también puedes desplazar ligeramente chapas que tu rival haya colocado en tu campo y ganarles la posición.\n\n";
            }

            // The substitution hint appears only if one of the player's own selectable chapas has
            // card value 1.
            boolean tieneAmarillas = false;
            for(Player player : players)
            {
                if(player.isSelectable()) {
                    if (player.card == 1) {
                        tieneAmarillas = true;
                    }
                }
            }

            if(tieneAmarillas)
                textoAyuda += "Tienes jugadores con tarjetas amarillas, recuerda que puedes realizar TRES cambios por partido. Para hacerlo, cierra la pantalla de ayuda y pulsa sobre el icono de CCS TV mientras el juego este en el Modo táctica.\n\n";
        }
        else
        {
            // remainingMoves counts down from 3, so 3 is the first move of the turn and 1 the
            // last.
            switch(remainingMoves)
            {
                case 1:
                    textoAyuda = "Te toca mover. Pulsa (y deja pulsado) sobre la chapa que quieras mover, y deslizala rapidamente hacia la dirección que quieras moverla como si la lanzaras, a la vez que dejas de pulsar.\n\n" +
                            "En función de la velocidad y longitud del movimiento la chapa cogerá más o menos fuerza.\n\n" +
                            "Es tu ultimo movimiento. Una vez lo hayas realizado, si no ocurre ninguna situación especial (gol, falta, fuera, ...) el turno pasara a tu rival. Tenlo en cuenta a la hora de arriesgar más o menos en tu jugada, y en la posibilidad de dejar desguarnecida la defensa.\n\n";
                    break;
                case 2:
                    textoAyuda = "Te toca mover. Pulsa (y deja pulsado) sobre la chapa que quieras mover, y deslizala rapidamente hacia la dirección que quieras moverla como si la lanzaras, a la vez que dejas de pulsar.\n\n" +
                            "En función de la velocidad y longitud del movimiento la chapa cogerá más o menos fuerza.\n\n" +
                            "Te queda un movimiento en este turno. Tenlo en cuenta para tu estrategia y recuerda que puedes consultarlo en cualquier momento en el menú inferior. Una buena opción cuando te restan dos movimientos es acercarte al balón para tenerlo en posesión y así poder chutar con tu último movimiento.\n\n";
                    break;
                case 3:
                    textoAyuda = "Te toca mover. Pulsa (y deja pulsado) sobre la chapa que quieras mover, y deslizala rapidamente hacia la dirección que quieras moverla como si la lanzaras, a la vez que dejas de pulsar.\n\n" +
                            "En función de la velocidad y longitud del movimiento la chapa cogerá más o menos fuerza.\n\n" +
                            "Es tu primer movimiento en este turno, así que dispondrás de dos movimientos más. Tenlo en cuenta para tu estrategia y recuerda que puedes consultarlo en cualquier momento en el menú inferior. Una buena opción para tu primer movimiento es acercar el balón a la portería rival.\n\n";
                    break;
                default:
                    textoAyuda = "Te toca mover. Pulsa (y deja pulsado) sobre la chapa que quieras mover, y deslizala rapidamente hacia la dirección que quieras moverla como si la lanzaras, a la vez que dejas de pulsar.\n\n" +
                            "En función de la velocidad y longitud del movimiento la chapa cogerá más o menos fuerza.\n\n";
                    break;
            }

            for (Player player : players)
            {
                if(player.hasPosesion)
                {
                    textoAyuda += "Tienes el balón en tu posesión. Esto quiere decir que puedes rotarlo para apuntar hacia la dirección que prefieras. La distancia a la que una chapa puede rotar el balón viene determinada por el atributo: Posesión, que puede tener valores de 1 (menor distancia) a 5 (mayor distancia).\n\n" +
                    "Para rotar el balon pulsa encima del mismo o de la zona de rotacion y arrastra hasta la posicion deseada.\n\n";
                }
            }
        }

        textoAyuda += "Cuando estés preparado puedes desactivar el icono de ayuda en cualquier momento en el menú de Opciones del juego.";

        paint.setTypeface(AlegrayaSans);
        TextPaint textPaint = new TextPaint();

        textPaint.setColor(Color.parseColor("#CCFFFFFF"));
        textPaint.setTextSize(e.px(18));
        // The layout is px(80) narrower than the canvas, and the px(40) translation below leaves
        // equal side margins.
        StaticLayout staticLayout = new StaticLayout(textoAyuda, textPaint, canvas.getWidth()-e.px(80), Layout.Alignment.ALIGN_NORMAL, 1, 0, false);

        canvas.save();
        canvas.translate(e.px(40), e.px(120));

        staticLayout.draw(canvas);
        canvas.restore();

        // paint goes back to SfEspresso for the drawing that follows.
        paint.setTypeface(SfEspresso);

    }

    public void MenuPause(int SelectedItem)
    {
        paint.setTextSize(e.px(20));
    }

    public void MenuChangePlayer(int SelectedItem)
    {
        paint.setTextSize(e.px(20));

        if(SelectedItem == 0)
        {
            for(int contLine = 0; contLine < 5; contLine++)
            {
                // Touch on the list of players on the field selects (or deselects) the one to replace
                if(e.isBetween(e.px(180) + e.px(40) * contLine + ((paint.getFontMetrics().descent-paint.getFontMetrics().ascent)*contLine) - ((paint.getFontMetrics().descent-paint.getFontMetrics().ascent)/2) - e.px(20), Touch.getY(), e.px(180) + e.px(40) * contLine + ((paint.getFontMetrics().descent-paint.getFontMetrics().ascent)*contLine) - ((paint.getFontMetrics().descent-paint.getFontMetrics().ascent)/2) + e.px(20)))
                {
                    // Touching the row already chosen deselects it (-1).
                    if(playerToChange == contLine)
                        playerToChange = -1;
                    else
                    {
                        // Entries 0–4 of players belong to local and 5–9 to visitante. The local
                        // row is tried first, so visitante's row at contLine + 5 is used only when
                        // local cannot change.
                        if(!local.isOnline() && local.remainingChanges > 0 && players.get(contLine).isAvailable())
                            playerToChange = contLine;
                        else if(!visitante.isOnline() && visitante.remainingChanges > 0 && players.get(contLine + 5).isAvailable())
                            playerToChange = contLine + 5;
                    }
                }

                // Touch on the list of substitutes swaps the chosen one in, if its type matches
                if(playerToChange != -1 && e.isBetween(e.getMobileHeight()/2 + e.px(130) + e.px(40) * contLine + ((paint.getFontMetrics().descent-paint.getFontMetrics().ascent)*contLine) - ((paint.getFontMetrics().descent-paint.getFontMetrics().ascent)/2) - e.px(20), Touch.getY(), e.getMobileHeight()/2 + e.px(130) + e.px(40) * contLine + ((paint.getFontMetrics().descent-paint.getFontMetrics().ascent)*contLine) - ((paint.getFontMetrics().descent-paint.getFontMetrics().ascent)/2) + e.px(20)))
                {
                    if(!local.isOnline() && local.remainingChanges > 0)
                    {
                        // A substitute may come in only for a player of the same Type. It inherits
                        // the replaced player's Id, position, start position and team, so
                        // index-based lookups and team checks keep working.
                        if(players_local.size() > contLine && players_local.get(contLine).Type.equals(this.players.get(playerToChange).Type))
                        {
                            players_local.get(contLine).Id = this.players.get(playerToChange).Id;
                            players_local.get(contLine).setPosition(this.players.get(playerToChange).Position);
                            players_local.get(contLine).StartPosition = this.players.get(playerToChange).StartPosition;
                            players_local.get(contLine).team = this.players.get(playerToChange).team;

                            // A clone goes onto the field and the bench entry is removed, so each
                            // substitute can be used once. The team's remainingChanges drops by
                            // one.
                            this.players.set(playerToChange, (Player)players_local.get(contLine).clone());
                            players_local.remove(contLine);
                            local.remainingChanges = local.remainingChanges-1;
                            playerToChange = -1;
                        }
                    }
                    else if(!visitante.isOnline() && visitante.remainingChanges > 0)
                    {
                        if(players_visitante.size() > contLine && players_visitante.get(contLine).Type.equals(this.players.get(playerToChange).Type))
                        {
                            players_visitante.get(contLine).Id = this.players.get(playerToChange).Id;
                            players_visitante.get(contLine).setPosition(this.players.get(playerToChange).Position);
                            players_visitante.get(contLine).StartPosition = this.players.get(playerToChange).StartPosition;
                            players_visitante.get(contLine).team = this.players.get(playerToChange).team;

                            this.players.set(playerToChange, (Player)players_visitante.get(contLine).clone());
                            players_visitante.remove(contLine);
                            visitante.remainingChanges = visitante.remainingChanges-1;
                            playerToChange = -1;
                        }
                    }

                }
            }
        }
    }

    /**
     * Passivity is scored only in real play, never during a simulated run. Each finished movement
     * without goal, fault or out-of-bounds adds to the passivity of the team on turn whose player
     * was last nearest the ball. Three motionless shots add 4 + 4 + 4 = 12, which passes the limit
     * of 10 and calls e.fault(2, ball.Position).
     */
    public void checkPassivity()
    {
        if(!e.simulating)
        {
            if(e.movementFinished && !e.goalDetected && !e.faultDetected && !e.outOfBounds)
            {
                // A ball travel over half the field height clears both teams' counters. A travel
                // over 100 clears only the team on turn.
                if (ball.movementDistance > e.getFieldHeight()/2) {
                    local.passivity = 0;
                    visitante.passivity = 0;
                }
                else if (ball.movementDistance > 100) {
                    if (local.isCurrentTurn) local.passivity = 0;
                    if (visitante.isCurrentTurn) visitante.passivity = 0;
                } else if (lastNearPlayerId != -1 && players.get(lastNearPlayerId).team.isCurrentTurn && !e.faultDetected) {
                    if (ball.movementDistance > 50) {
                        players.get(lastNearPlayerId).team.passivity += 1;
                    } else if (ball.movementDistance > 0) {
                        players.get(lastNearPlayerId).team.passivity += 2;
                    } else {
                        players.get(lastNearPlayerId).team.passivity += 4;
                    }
                }
                // Each movement is scored once; the distance is zeroed here so the next movement
                // starts from 0.
                ball.movementDistance = 0;

                if (local.isCurrentTurn && local.passivity > 10)
                    e.fault(2, ball.Position);
                else if (visitante.isCurrentTurn && visitante.passivity > 10)
                    e.fault(2, ball.Position);
            }
            // Any fault, whether called above or found by play, starts both counters again from 0.
            if(e.faultDetected)
            {
                local.passivity = 0;
                visitante.passivity = 0;
            }
        }
    }

    public void checkPlayersPosesion(ArrayList<Player> playersTeam)
    {
        // This runs only while nearPlayerId is -1 and the ball is not rotated, so once possession
        // is granted it is not searched again until clearPlayerPosesion resets both.
        if (e.inPlayMode() && !e.somethingInMovement && nearPlayerId == -1 && !ball.rotated) {
            for (Player player : playersTeam) {
                if(!player.isAvailable())
                    continue;

                // Nearness is measured from the ball to the player's edge (centre distance minus
                // radius). On an exact tie the player of the team on turn wins.
                if((nearPlayerDistance > e.distance(ball.Position, player.Position) - player.getRadius()) || (nearPlayerDistance == e.distance(ball.Position, player.Position) - player.getRadius() && player.team.isCurrentTurn)) {
                    // A nearer player found later in the loop takes over, so the earlier
                    // candidate's possession flag is dropped first. Player Id is used as the list
                    // index here.
                    if (nearPlayerId != -1) {
                        playersTeam.get(nearPlayerId).hasPosesion = false;
                        e.ballInPosession = false;
                    }
                    nearPlayerId = player.Id;
                    nearPlayerDistance = e.distance(ball.Position, player.Position) - player.getRadius();

                    // Possession needs four things: the team is on turn, the ball has been touched
                    // since the tactic, the last toucher is a different player, and the ball's
                    // centre lies inside this player's possession radius.
                    if (player.team.isCurrentTurn && ball.touchedAfterTactical && ball.touchedAfterTacticalPlayerId != player.Id && e.distance(ball.Position, player.Position) < (player.getPosesionRadius())) {
                        player.hasPosesion = true;
                        e.ballInPosession = true;
                        ball.rotated = true;
                    }
                }
            }
        }
    }

    public int getNearPlayerId(ArrayList<Player> playersTeam)
    {
        // Returns -1 when no available player's edge is nearer than 1000. The tie rule matches
        // checkPlayersPosesion.
        double nearDistance = (double) 1000;
        int nearId = -1;
        for (Player player : playersTeam) {
            if(!player.isAvailable())
                continue;

            if((nearDistance > e.distance(ball.Position, player.Position) - player.getRadius()) || (nearDistance == e.distance(ball.Position, player.Position) - player.getRadius() && player.team.isCurrentTurn)) {
                nearId = player.Id;
                nearDistance = e.distance(ball.Position, player.Position) - player.getRadius();
            }
        }

        return nearId;
    }

    /**
     * Returns 1 when local is on turn and 2 in every other case.
     */
    public int checkCurrentTurn()
    {
        if(local.isCurrentTurn) {
            return 1;
        } else {
            return 2;
        }
    }

    public void clearPlayerPosesion()
    {
        if(nearPlayerId != -1)
        {
            // The previous holder is kept so checkPassivity can charge that player's team.
            this.lastNearPlayerId = nearPlayerId;
            players.get(nearPlayerId).hasPosesion = false;
            e.ballInPosession = false;
            nearPlayerId = -1;
        }

        // After a clear, only players whose edge is within 500 of the ball can become the new
        // nearest. Before the first clear the limit is the initial 1000.
        nearPlayerDistance = 500;

        ball.rotated = false;
    }

    private int nearPlayerId = -1;
    private int lastNearPlayerId = -1;

    public boolean gameRender()
    {
        // Drawing happens only when this view and its activity both allow it.
        return (render && activity.gameRender);
    }

    public boolean isSimulating()
    {
        return e.simulating;
    }

    public void clearSimulation()
    {
        e.simulating = false;
    }

    public boolean isDebugSimulation()
    {
        return e.debug_simulation;
    }

    public void playSound(int resource)
    {
        // Sounds are muted while a simulation is running.
        if(!e.simulating)
            activity.playSound(resource);
    }

    public String getString(int resource)
    {
        return activity.getString(resource);
    }

    /**
     * When one side plays online, the device may act only on the other side's moves. In PLAY mode
     * that follows isCurrentTurn directly. In the other modes, while tacticsSet is 0 the side not
     * on turn places first; after that the side on turn places. With neither side online both
     * teams share this device, so it always returns true.
     */
    public boolean isDeviceCurrentTurn()
    {
        if(local.isOnline())
        {
            if(e.getGameMode() == "PLAY")
            {
                if (visitante.isCurrentTurn) return true;
                else return false;
            }
            else
            {
                if (local.isCurrentTurn && e.tacticsSet != 0) return false;
                if (visitante.isCurrentTurn && e.tacticsSet == 0) return false;
            }
        }

        if(visitante.isOnline())
        {
            if(e.getGameMode() == "PLAY")
            {
                if (local.isCurrentTurn) return true;
                else return false;
            }
            else
            {
                if (visitante.isCurrentTurn && e.tacticsSet != 0) return false;
                if (local.isCurrentTurn && e.tacticsSet == 0) return false;
            }
        }

        return true;
    }

    public void printStatusMessage(String statusMsg, int validate)
    {
    }

    public class ReceiveThread extends Thread
    {
        public void run()
        {

            try
            {
                downloadingData = true;
                // Movements for e.match.id from e.currentMovementId are appended to
                // pendingMovements. downloadingData is true while the request runs.
                for(MatchMovementPack m : ic.getMatchMovements(e.match.id, e.currentMovementId))
                    pendingMovements.add(m);
                downloadingData = false;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }




}
