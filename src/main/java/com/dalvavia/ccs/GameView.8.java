package com.dalvavia.ccs;
import android.view.SurfaceView;
import java.util.ArrayList;

public class GameView extends SurfaceView {
    public static Environtment e;
    public Field field;
    public Ball ball;
    public MatchMovement currentMovement;
    private Team local;
    private Team visitante;
    public boolean forceChangeTurn = false;
    public ArrayList<Player> players = new ArrayList<Player>();
    int refereeSound;

    /**
     * Returns true when a pending fault was resolved or turned into advantage, and false
     * otherwise. It rewrites positions, goals, game mode and the fault flags.
     */
    public boolean faultDetected(){

        // A fault raised while the out-of-bounds message is kept is dropped, not deferred.
        if(e.faultDetected && e.keepOutOfBoundsMessage)
            e.faultDetected=false;

        if (e.faultDetected && !e.adventagePlaying){
            boolean gk1 = true;
            boolean gk2 = true;
            int homeOut = 0;
            int visitanteOut = 0;

            for(Player item: this.players){
                if(!item.isAvailable()){
                    if(item.team.isLocal()){
                        homeOut++;
                        if(item.Type.equals("GK")){
                            gk1=false;
                        }
                    }else{
                        if(item.team.isVisitante()){
                            visitanteOut++;
                            if (item.Type.equals("GK")){
                                gk2=false;
                            }
                        }
                    }
                }
            }
            // Only the first available player of that team is promoted, because gk1 becomes true.
            // Index 0 supplies the local keeper start and index 5 the visiting one, so the list
            // order must keep them there.
            if(!gk1){
                for (Player item: this.players){
                    if(item.team.isLocal() && !gk1 && item.isAvailable()){
                        item.StartPosition.set(players.get(0).StartPosition);
                        item.toGk();
                        gk1=true;
                    }
                }
            }
            if(!gk2){
                for (Player item: this.players){
                    if(item.team.isVisitante() && !gk2 && item.isAvailable()){
                        item.StartPosition.set(players.get(5).StartPosition);
                        item.toGk();
                        gk2=true;
                    }
                }
            }
            // Three or more unavailable players ends the match: the other side gets goal_limit and
            // this side 0. If both sides reach three, the second block runs last and the local
            // team wins.
            if(homeOut >= 3){
                visitante.goals=e.match.goal_limit;
                local.goals=0;
            }

            if(visitanteOut >= 3) {
                local.goals = e.match.goal_limit;
                visitante.goals = 0;
            }
            // Fault type 3 plays advantage. Keeper changes and goal limits above are already
            // applied, but nothing is repositioned; the next call sees adventagePlaying and
            // returns false.
            if(e.faultType==3){
                forceChangeTurn=true;
                e.faultDetected=false;
                e.adventagePlaying=true;
                return true;
            }
            // Ball and players are stopped before anything is repositioned.
            ball.endMove(players);
            for (Player item: players){
                item.endMove(players, ball);
            }
            // && binds tighter than ||, so each turn flag pairs only with its own big area.
            boolean penalty = (local.isCurrentTurn && field.localBigArea.inAreaInclude(e.faultPosition,0) ||
                    visitante.isCurrentTurn && field.visitanteBigArea.inAreaInclude(e.faultPosition,0));
            // define the closest player to the fault posirion. (number of player in collection)
            double closestDistance = 5000.0;
            double distanceStart = 5000;
            int distantPlayer=-1;
            int distantStartPlayer=-1;
            for (Player p: players){
                if(!p.Type.equals("GK") && p.isAvailable() && !p.team.isCurrentTurn &&
                        e.distance(p.Position,e.faultPosition)<closestDistance){
                    closestDistance=e.distance(p.Position,e.faultPosition);
                    // The Id is later used as an index into players, so Ids must equal list
                    // positions. A candidate is available, not a keeper, on the side without the
                    // turn, and nearer than 5000.
                    distantPlayer=p.Id;
                }
                if(!p.Type.equals("GK") && p.isAvailable() && !p.team.isCurrentTurn &&
                        e.distance(p.StartPosition,e.faultPosition)<distanceStart){
                    distanceStart=e.distance(p.StartPosition,e.faultPosition);
                    distantStartPlayer=p.Id;
                }
            }
            if(penalty){
                if (local.isCurrentTurn){
                    // The penalty spot is centred, one sixth of the height from the end: with
                    // height 1200 it is at y=200 on the local turn and y=1000 otherwise.
                    ball.Position.set(e.getFieldWidth()/2, e.getFieldHeight()/6);
                }else {
                    ball.Position.set(e.getFieldWidth()/2, e.getFieldHeight()-e.getFieldHeight()/6);
                }
                //definir o ângulo da bola em relação a baliza
                double angle;
                // The kicker stands on the far side of the ball from the goal at distance radius
                // plus ball radius, so it just touches the ball.
                if (visitante.isCurrentTurn)
                    angle = e.calculateAngle(ball.Position, new Coordinate(e.getFieldWidth()/2, e.getFieldHeight()));
                else
                    angle = e.calculateAngle(ball.Position, new Coordinate(e.getFieldWidth()/2, 0.0));
                //colocar o jogador mais próximo atrás da bola
                if(closestDistance!=-1) {
                    players.get(distantPlayer).Position.set(ball.Position);
                    players.get(distantPlayer).Position.move(angle + Math.PI, players.get(distantPlayer).getRadius() + ball.getRadius());
                }
                // limited is the sign that offsets each player by its radius away from the line.
                // With height 1200, goal size 200 and ball radius 10, the line is at y = 300+50+10
                // = 360, or 840 when the visitors are on turn.
                int limited = 1;
                int verticalPosition = 0;
                if (visitante.isCurrentTurn){
                    verticalPosition = e.getFieldHeight() - e.getFieldHeight()/4 - e.getFieldGoalSize()/4 - ball.getRadius();
                    limited = -1;
                }else{
                    verticalPosition = e.getFieldHeight()/4 + e.getFieldGoalSize()/4 + ball.getRadius();
                }

                int sum=0;
                for (Player p: players) {
                    if (p.isAvailable() && !p.Type.equals("GK") && p.Id!=distantPlayer)
                        sum += p.getRadius() * 2;
                }
                // Free width is shared in integer steps of 1/7: width 700 with 280 of diameters
                // gives 60. If the players do not fit, the gap stays 1.
                int distanceBetweenPlayers = 1;
                if (sum < e.getFieldWidth())
                    distanceBetweenPlayers = (e.getFieldWidth() - sum)/7;

                // X offsets use the radii of fixed slots 3, 9, 8 and 4 even when those players are
                // unavailable, so the slots stay put.
                if(players.get(3).isAvailable() && players.get(3).Id!=distantPlayer)
                    players.get(3).setPosition(new Coordinate(players.get(3).getRadius(), verticalPosition + players.get(3).getRadius() * limited));

                if(players.get(4).isAvailable() && players.get(4).Id!=distantPlayer)
                    players.get(4).setPosition(new Coordinate(e.getFieldWidth() - players.get(9).getRadius() * 2 - players.get(4).getRadius() - distanceBetweenPlayers, verticalPosition + players.get(4).getRadius() * limited));

                if(players.get(8).isAvailable() && players.get(8).Id!=distantPlayer)
                    players.get(8).setPosition(new Coordinate(players.get(3).getRadius() * 2 + players.get(8).getRadius() + distanceBetweenPlayers, verticalPosition + players.get(8).getRadius() * limited));

                if(players.get(9).isAvailable() && players.get(9).Id!=distantPlayer)
                    players.get(9).setPosition(new Coordinate(e.getFieldWidth() - players.get(9).getRadius(), verticalPosition + players.get(9).getRadius() * limited));

                // Indices 1 and 2 or 6 and 7 go back to start, depending on whose turn it is; the
                // other pair joins the line as the third player from each side.
                if(visitante.isCurrentTurn) {
                    if (players.get(1).isAvailable() && players.get(1).Id!=distantPlayer)
                        players.get(1).setToStartPosition();
                    if (players.get(2).isAvailable() && players.get(2).Id!=distantPlayer)
                        players.get(2).setToStartPosition();

                    if (players.get(6).isAvailable() && players.get(6).Id!=distantPlayer)
                        players.get(6).setPosition(new Coordinate(e.getFieldWidth() - players.get(9).getRadius() * 2 - players.get(4).getRadius() * 2 - players.get(6).getRadius() - distanceBetweenPlayers * 2, verticalPosition + players.get(6).getRadius() * limited));
                    if (players.get(7).isAvailable() && players.get(7).Id!=distantPlayer)
                        players.get(7).setPosition(new Coordinate(players.get(3).getRadius() * 2 + players.get(8).getRadius() * 2 + players.get(7).getRadius() + distanceBetweenPlayers * 2, verticalPosition + players.get(7).getRadius() * limited));
                }else{
                    if (players.get(6).isAvailable() && players.get(6).Id!=distantPlayer)
                        players.get(6).setToStartPosition();
                    if (players.get(7).isAvailable() && players.get(7).Id!=distantPlayer)
                        players.get(7).setToStartPosition();

                    if(players.get(1).isAvailable() && players.get(1).Id!=distantPlayer)
                        players.get(1).setPosition(new Coordinate(e.getFieldWidth() - players.get(9).getRadius() * 2 - players.get(4).getRadius() * 2 - players.get(1).getRadius() - distanceBetweenPlayers * 2, verticalPosition + players.get(1).getRadius() * limited));
                    if(players.get(2).isAvailable() && players.get(2).Id!=distantPlayer)
                        players.get(2).setPosition(new Coordinate(players.get(3).getRadius() * 2 + players.get(8).getRadius() * 2 + players.get(2).getRadius() + distanceBetweenPlayers * 2, verticalPosition + players.get(2).getRadius() * limited));
                }
                for(Player p: players){
                    if(p.isAvailable() && p.Type.equals("GK"))
                        p.setToStartPosition();
                }
                playSound(refereeSound);
                e.setGameMode("PENALTY", ball);
            }else {
                // Clamping by the ball radius keeps the whole ball on the field.
                if (e.faultPosition.getX() < ball.getRadius())
                    e.faultPosition.set(ball.getRadius(), e.faultPosition.getY());
                if (e.faultPosition.getX() > e.getFieldWidth() - ball.getRadius())
                    e.faultPosition.set(e.getFieldWidth() - ball.getRadius(), e.faultPosition.getY());
                if (e.faultPosition.getY() < ball.getRadius())
                    e.faultPosition.set(e.faultPosition.getX(), ball.getRadius());
                if (e.faultPosition.getY() > e.getFieldHeight() - ball.getRadius())
                    e.faultPosition.set(e.faultPosition.getX(), e.getFieldHeight() - ball.getRadius());
                //definir local da falta fora da área grande devido à área de guarda redes.
                if (field.localBigArea.inAreaInclude(e.faultPosition, 0) || field.visitanteBigArea.inAreaInclude(e.faultPosition, 0)) {
                    // Integer division comes first: width 700 gives 700/300 = 2, so the limit is
                    // 2*70*0.8 = 112 plus the ball radius from each end line.
                    if (e.faultPosition.getY() < (e.getFieldWidth() / 300 * 70 * 0.8 + ball.getRadius()))
                        e.faultPosition.set(e.faultPosition.getX(), e.getFieldWidth() / 300 * 70 * 0.8 + ball.getRadius());
                    if (e.faultPosition.getY() > (e.getFieldHeight() - e.getFieldWidth() / 300 * 70 * 0.8 - ball.getRadius()))
                        e.faultPosition.set(e.faultPosition.getX(), e.getFieldHeight() - e.getFieldWidth() / 300 * 70 * 0.8 - ball.getRadius());
                }
                ball.Position.set(e.faultPosition.clone());
                if (visitante.isCurrentTurn) {
                    double distanceY = e.faultPosition.getY();
                    double distanceX = ball.getRadius();
                    int goalHalf = e.getFieldGoalSize() / 2;

                    //colocar o jogador mais próximo atrás da bola
                    if(closestDistance!=-1) {
                        players.get(distantPlayer).Position.set(e.faultPosition);
                        players.get(distantPlayer).Position.move(e.calculateAngle(e.faultPosition, new Coordinate(e.getFieldWidth() / 2, e.getFieldHeight())) + Math.PI, players.get(distantPlayer).getRadius() + ball.getRadius());
                    }
                    //afastar da falta os jogadores que estão demasiado perto.
                    for (Player item : players) {
                        // Only players of one team are pushed away, to half the goal size plus
                        // both radii from the fault.
                        if (item.isAvailable() && item.team.isVisitante() && item.Id!=distantPlayer)
                            if (e.distance(item.Position, e.faultPosition) < e.getFieldGoalSize() / 2 + ball.getRadius() + item.getRadius()) {
                                item.Position.set(e.faultPosition);
                                item.Position.move(e.calculateAngle(item.Position, e.faultPosition) + Math.PI, e.getFieldGoalSize() / 2 + ball.getRadius() + item.getRadius());
                                // A player pushed past a side line is mirrored across the ball's x
                                // instead.
                                if (item.Position.getX() < 0)
                                    item.Position.set(ball.Position.getX() + (ball.Position.getX() - item.Position.getX()), item.Position.getY());
                                if (item.Position.getX() > e.getFieldWidth())
                                    item.Position.set(ball.Position.getX() - (item.Position.getX() - ball.Position.getX()), item.Position.getY());
                            }
                    }
                } else {
                    double distanceY = e.faultPosition.getY();
                    double distanceX = ball.getRadius();
                    int goalHalf = e.getFieldGoalSize() / 2;
                    //colocar o jogador mais próximo da falta atrás da bola
                    if(closestDistance!=-1) {
                        players.get(distantPlayer).Position.set(e.faultPosition);
                        players.get(distantPlayer).Position.move(e.calculateAngle(e.faultPosition, new Coordinate(e.getFieldWidth() / 2, 0.0)) + Math.PI, players.get(distantPlayer).getRadius() + ball.getRadius());
                    }
                    //afastar da falta os jogadores que estão demasiado perto.
                    for (Player item : players) {
                        if (item.isAvailable() && item.team.isLocal() && item.Id!=distantPlayer)
                            if (e.distance(item.Position, e.faultPosition) < e.getFieldGoalSize() / 2 + ball.getRadius() + item.getRadius()) {
                                item.Position.set(e.faultPosition);
                                item.Position.move(e.calculateAngle(item.Position, e.faultPosition) + Math.PI, e.getFieldGoalSize() / 2 + ball.getRadius() + item.getRadius());
                                if (item.Position.getX() < 0)
                                    item.Position.set(ball.Position.getX() + (ball.Position.getX() - item.Position.getX()), item.Position.getY());
                                if (item.Position.getX() > e.getFieldWidth())
                                    item.Position.set(ball.Position.getX() - (item.Position.getX() - ball.Position.getX()), item.Position.getY());
                            }
                    }

                }
                playSound(refereeSound);
                e.setGameMode("FAULT", ball);
            }

            // The loop runs at most 50 passes, but the counter resets to 0 whenever a player is
            // sent back to its start position for leaving the field, so the cap applies only to
            // passes where nobody went out.
            boolean positioning = true;
            int i=0;
            //Looping para garantir que ninguém está fora do campo.
            do {
                i++;
                //tentar evitar que os gajos andem uns em cima dos outros.
                for (Player item : players) {
                    if (item.isAvailable()) {
                        for (Player item2 : players) {
                            if (item2.isAvailable() && item.playerId != item2.playerId) {
                                if (e.distance(item.Position, item2.Position) < item.getRadius() + item2.getRadius()) {
                                    if (e.distance(item.Position, item2.Position) == 0){
                                        // Coincident players are first nudged 1 unit sideways,
                                        // since no direction can be derived between identical
                                        // points.
                                        item2.Position.move(item2.team.local ? -Math.PI : Math.PI, 1);
                                    }
                                    //se o item não é player afetado pela falta...
                                    if (item2.Id != distantPlayer &&
                                            (item.Id == distantPlayer ||
                                                    !(e.distance(item.Position, ball.Position) > e.distance(item2.Position, ball.Position)))) {
                                        if (item2.Id!=distantPlayer)
                                            item2.Position.move(e.calculateAngle(item2.Position, ball.Position) + Math.PI, item.getRadius() + item2.getRadius() - e.distance(item.Position, item2.Position));
                                    } else {
                                        item.Position.move(e.calculateAngle(item.Position, ball.Position) + Math.PI, item.getRadius() + item2.getRadius() - e.distance(item.Position, item2.Position));
                                    }
                                }
                                // Non-kicker players touching the ball are pushed straight away
                                // from it by exactly the overlap.
                                if(item.Id!=distantPlayer && e.distance(item.Position, ball.Position) < item.getRadius()+ball.getRadius()){
                                    if(e.distance(item.Position, ball.Position)==0)
                                        item.Position.move(item.team.local?-Math.PI:Math.PI,1);
                                    item.Position.move(e.calculateAngle(item.Position, this.ball.Position) + Math.PI, item.getRadius() + ball.getRadius() - e.distance(item.Position, ball.Position));
                                }
                            }
                        }
                    }
                }
                positioning = true;
                for (Player item : players) {
                    if (item.isAvailable()) {
                        positioning &= item.checkPosition(players, ball);
                        // A player outside fullFieldAndBounds is reset to its start position and
                        // not separated further this pass.
                        if (!field.fullFieldAndBounds.inArea(item.Position)) {
                            item.setToStartPosition();
                            i = 0;
                        }
                    }
                }
            } while (!positioning && i<50);
            e.faultDetected = false;
            forceChangeTurn=true;
            // Card 1 is reported as infoType 2 and card 2 as infoType 3; team 1 is local.
            // faultCard and actionPlayer are reset so the card is reported only once.
            if (e.faultCard > 0) {
                if(e.faultCard==1){
                    currentMovement.infoType=2;
                }
                if(e.faultCard==2){
                    currentMovement.infoType=3;
                }
                if(local.isCurrentTurn){
                    currentMovement.infoTeam=1;
                }else{
                    currentMovement.infoTeam=2;
                }
                currentMovement.infoPlayerId=players.get(e.actionPlayer).Id;
                currentMovement.infoString=(players.get(e.actionPlayer).Number+" "+players.get(e.actionPlayer).getName());
                e.faultCard=0;
                e.actionPlayer=-1;
            }
            return true;
        } else {
            // During advantage any new fault is discarded and false is returned.
            if (e.adventagePlaying){
                e.faultDetected=false;
            }
            return false;
        }

    }
}
