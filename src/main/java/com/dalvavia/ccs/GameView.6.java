package com.dalvavia.ccs;

import android.view.MotionEvent;
import android.view.SurfaceView;
import java.util.ArrayList;
import java.util.Random;

public class GameView extends SurfaceView{

    private int cpuNearPlayerId = -1;

    private Coordinate Touch = new Coordinate(0.0, 0.0);

    public Ball ball;

    public Field field;

    public static Environtment e;

    public ArrayList<Player> players = new ArrayList<>();

    private boolean showMenu = false;
    private boolean showHelp = false;

    private int menuType = 0;

    private boolean canTouchMenu = true;
    private CoordinatesArea scoreboardCoordinates;
    private CoordinatesArea helpCoordinates;
    private CoordinatesArea bottomButtonCoordinates;

    private Team local;
    private Team visitante;

    private ArrayList<MatchMovementPack> pendingMovements = new ArrayList<>();

    public GameActivity activity;
    public MatchMovement currentMovement;
    public MatchMovement previousSimulatingMovement = null;

    public boolean previousSimulationPlayerPosesion = false;
    public int previousSimulationPlayerPosesionId = 0;

    boolean cpuBallRotated = false;

    int simulRating = 0;

    /**
     * Scores the position left by one simulated movement. The shared counters and flags read from
     * e are reset here, so run this once per simulated movement, after it has played out.
     */
    public void calculateSimulationRating(){
        currentMovement.simulationRating += e.cpu_simulating_puntuation;
        e.cpu_simulating_puntuation = 0;
        if(cpuBallRotated){
            currentMovement.simulationRating += 1000;
        }
        if(currentMovement.playerSelected == cpuNearPlayerId){
            currentMovement.simulationRating += 1000;
        }
        currentMovement.simulationRating+=6*e.currentBallMovement;
        e.currentBallMovement = 0;
        // Distance from the ball to the point with its own x on y = 0 is its |y|, so this costs 4
        // per unit: a ball at y = 300 loses 1200.
        currentMovement.simulationRating-=4*e.distance(ball.Position,new Coordinate(ball.Position.getX(),0.0));

        if(currentMovement.players.get(currentMovement.playerSelected).ballTouchedInThisMovement){
            currentMovement.simulationRating+=2000;
        }else{
            currentMovement.simulationRating-=e.distance(currentMovement.players.get(currentMovement.playerSelected).Position,currentMovement.ball.Position);
        }

        // Both searches only accept players closer than 500. If none qualify, the ids stay -1 and
        // the distance stays 500. The first search covers every available player, the second only
        // the team whose turn it is.
        double local_nearest_player_id = -1;
        double visitante_nearest_player_id = -1;

        double local_nearest_player_distance = 500;
        double visitante_nearest_player_distance = 500;

        double distance_to_enemy_goal=0;

        for(Player p: players){
            if(p.hasPosesion){
                if((checkCurrentTurn()==1 && p.team.isLocal()) || (checkCurrentTurn()==2 && p.team.isVisitante())){
                    // Possession earns the bonus only when it is new: nobody held the ball before,
                    // or a different player holds it now.
                    if(!previousSimulationPlayerPosesion || previousSimulationPlayerPosesionId!=p.Id) {
                        currentMovement.simulationRating += 3000;
                    }
                }else{
                    currentMovement.simulationRating-=2000;
                }
            }

            if(p.team.isCurrentTurn){

                // && binds tighter than ||, so each side pairs a team with its own third of the
                // field height. For width 400 and a player at x = 100, the base is 800 - 50 = 750
                // inside that third and 200 - 50 = 150 outside it.
                if((p.team.isLocal() && p.Position.getY()<e.getFieldHeight()/3) && (field.fullFieldAndBounds.inArea(p.Position))||
                        (p.team.isVisitante() && p.Position.getY()>e.getFieldHeight()*2/3) && (field.fullFieldAndBounds.inArea(p.Position))){
                    distance_to_enemy_goal+=((e.getFieldWidth()*4)/2 - (e.distance(p.Position,new Coordinate(e.getFieldWidth()/2, p.Position.getY()))/2));
                }else{
                    distance_to_enemy_goal+=((e.getFieldWidth()/2) - (e.distance(p.Position,new Coordinate(e.getFieldWidth()/2, p.Position.getY()))/2));
                }

                distance_to_enemy_goal-=(p.team.isLocal()?e.distance(p.Position,new Coordinate(e.getFieldWidth()/2, 0.0)):
                        e.distance(p.Position,new Coordinate(e.getFieldWidth()/2, e.getFieldHeight())))/2;
                if((checkCurrentTurn()==1&& field.localBigArea.inArea(p.Position))|| (checkCurrentTurn()==2&& field.visitanteBigArea.inArea(p.Position))){
                    distance_to_enemy_goal+=200;
                }
                if((checkCurrentTurn()==1&& field.localGoal.inArea(p.Position))|| (checkCurrentTurn()==2&& field.visitanteGoal.inArea(p.Position))){
                    distance_to_enemy_goal+=500;
                }
            }

            if(p.isAvailable()) {

                if (e.distance(p.Position, ball.Position) < local_nearest_player_distance) {
                    local_nearest_player_id = p.Id;
                    local_nearest_player_distance = e.distance(p.Position, ball.Position);
                }

                if (p.team.isCurrentTurn) {
                    if (e.distance(p.Position, ball.Position) < visitante_nearest_player_distance) {
                        visitante_nearest_player_id = p.Id;
                        visitante_nearest_player_distance = e.distance(p.Position, ball.Position);
                    }
                }
            }
        }
        // The goal term weighs more as fewer moves remain. A total of 1200 adds 200 with three or
        // more moves, 300 with two, and 1200 with one or none.
        if(currentMovement.remaining_moves>=3){
            currentMovement.simulationRating+= distance_to_enemy_goal/6;
        }else{
            if(currentMovement.remaining_moves==2){
                currentMovement.simulationRating+= distance_to_enemy_goal/4;
            }else{
                currentMovement.simulationRating+= distance_to_enemy_goal;
            }
        }
        currentMovement.simulationRating-=visitante_nearest_player_distance;
        // This also matches when both ids are still -1.
        if(local_nearest_player_id==visitante_nearest_player_id){
            currentMovement.simulationRating+=250;
        }
        // previousSimulatingMovement must be set and must hold a player at the same index. This
        // rewards 3 per unit the selected player moved.
        currentMovement.simulationRating+=3*e.distance(currentMovement.players.get(currentMovement.playerSelected).Position,previousSimulatingMovement.players.get(currentMovement.playerSelected).Position);
        if(currentMovement.players.get(currentMovement.playerSelected).hasPosesion) {
            if(previousSimulationPlayerPosesion){
                currentMovement.simulationRating-=500;
            }else {
                currentMovement.simulationRating += 500;
            }
        }

        if(e.simulating_fault){
            currentMovement.simulationRating-=20000;
            e.simulating_fault=false;
        }
        if(e.simulating_outofbounds){
            currentMovement.simulationRating-=5000;
            e.simulating_outofbounds=false;
        }
        // The rating holds whole numbers (it is copied into an int), so each compound += or -= of
        // a double drops its fraction at that step.
        simulRating=currentMovement.simulationRating;
    }

    /**
     * Older weighting of the same terms. It also reads and clears e.simulating_fault and
     * e.simulating_outofbounds, but applies smaller penalties than calculateSimulationRating.
     */
    public void calculateSimulationRatingOriginal(){
        //He avanzado hacia la porteria contraria
        if(checkCurrentTurn()==1){
            currentMovement.simulationRating+= 4*(e.getFieldWidth()/2+
                    e.getFieldHeight()- (e.distance(ball.Position,new Coordinate(e.getFieldWidth()/2, e.getFieldHeight()))));
        }else{
            currentMovement.simulationRating+= 4*(e.getFieldWidth()/2+
                    e.getFieldHeight()- (e.distance(ball.Position,new Coordinate(e.getFieldWidth()/2, 0.0))));
        }
        currentMovement.simulationRating-=3*e.distance(currentMovement.players.get(currentMovement.playerSelected).Position,currentMovement.ball.Position);

        if(currentMovement.players.get(currentMovement.playerSelected).ballTouchedInThisMovement){
            currentMovement.simulationRating+=2000;
        }

        double local_nearest_player_id = -1;
        double visitante_nearest_player_id = -1;

        double local_nearest_player_distance = 500;
        double visitante_nearest_player_distance = 500;

        for(Player p: players){
            if(p.hasPosesion){
                if((checkCurrentTurn()==1 && p.team.isLocal()) || (checkCurrentTurn()==2 && p.team.isVisitante())){
                    currentMovement.simulationRating+=3000;
                }else{
                    currentMovement.simulationRating-=1000;
                }
            }

            if(p.team.isCurrentTurn){

                if((p.team.isLocal() && p.Position.getY()<e.getFieldHeight()/3) && (field.fullFieldAndBounds.inArea(p.Position))||
                   (p.team.isVisitante() && p.Position.getY()>e.getFieldHeight()*2/3) && (field.fullFieldAndBounds.inArea(p.Position))){
                    currentMovement.simulationRating+=((e.getFieldWidth()*4)/2 - (e.distance(p.Position,new Coordinate(e.getFieldWidth()/2, p.Position.getY()))/2));
                }else{
                    currentMovement.simulationRating+=((e.getFieldWidth()/2) - (e.distance(p.Position,new Coordinate(e.getFieldWidth()/2, p.Position.getY()))/2));
                }

                if(p.team.isLocal()){
                    currentMovement.simulationRating-=(e.distance(p.Position,new Coordinate(e.getFieldWidth()/2, 0.0)))/2;
                }else{
                    currentMovement.simulationRating-=(e.distance(p.Position,new Coordinate(e.getFieldWidth()/2, e.getFieldHeight())))/2;
                }
                if(checkCurrentTurn()==1&& field.localBigArea.inArea(p.Position)){
                    currentMovement.simulationRating+=200;
                }else if(checkCurrentTurn()==2&& field.visitanteBigArea.inArea(p.Position)){
                    currentMovement.simulationRating+=200;
                }
                if(checkCurrentTurn()==1&& field.localGoal.inArea(p.Position)){
                    currentMovement.simulationRating+=500;
                }else if(checkCurrentTurn()==2&& field.visitanteGoal.inArea(p.Position)){
                    currentMovement.simulationRating+=500;
                }
            }

            if(p.isAvailable()) {

                if (e.distance(p.Position, ball.Position) < local_nearest_player_distance) {
                    local_nearest_player_id = p.Id;
                    local_nearest_player_distance = e.distance(p.Position, ball.Position);

                }

                if (p.team.isCurrentTurn) {
                    if (e.distance(p.Position, ball.Position) < visitante_nearest_player_distance) {
                        visitante_nearest_player_id = p.Id;
                        visitante_nearest_player_distance = e.distance(p.Position, ball.Position);
                    }
                }
            }
        }
        currentMovement.simulationRating-=visitante_nearest_player_distance;
        if(local_nearest_player_id==visitante_nearest_player_id){
            currentMovement.simulationRating+=250;
        }
        currentMovement.simulationRating+=2*e.distance(currentMovement.players.get(currentMovement.playerSelected).Position,previousSimulatingMovement.players.get(currentMovement.playerSelected).Position);
        // Added on top of the 2000 above, so a touch is worth 3000 here.
        if(currentMovement.players.get(currentMovement.playerSelected).ballTouchedInThisMovement) {
            currentMovement.simulationRating += 1000;
        }

        //Busco la direccion para disparar
        if(checkCurrentTurn()==1){
            currentMovement.simulationRating-=6*(e.distance(ball.Position,new Coordinate(e.getFieldWidth()/2, e.getFieldHeight())));
        }else{
            currentMovement.simulationRating-=6*(e.distance(ball.Position,new Coordinate(e.getFieldWidth()/2, 0.0)));
        }

        if(currentMovement.players.get(currentMovement.playerSelected).hasPosesion) {
            if(previousSimulationPlayerPosesion){
                currentMovement.simulationRating-=500;
            }else {
                currentMovement.simulationRating += 500;
            }
        }

        if(field.fullField.inArea(ball.Position)){
            currentMovement.simulationRating-=2000;
        }

        if(e.simulating_fault){
            currentMovement.simulationRating-=6000;
            e.simulating_fault=false;
        }
        if(e.simulating_outofbounds){
            currentMovement.simulationRating-=2000;
            e.simulating_outofbounds=false;
        }
    }

    /**
     * Shifts the given coordinate in place and returns that same object. Level 0 moves each axis
     * by -50..50, level 1 by -25..25, and any other level leaves it unchanged, since min = max =
     * 0.
     */
    public Coordinate randomizeCoordinate(Coordinate coor){
        int min = 0;
        int max = 0;
        switch(e.cpu_level){
            case 0:
                min = -50;
                max = 50;
                break;
            case 1:
                min = -25;
                max = 25;
                break;
        }
        coor.set(coor.getX()+(int)generateRandomNumber(min,max),coor.getY()+(int)generateRandomNumber(min,max));
        return coor;
    }

    public double generateRandomNumber(int scope1, int scope2){
        // Both bounds are inclusive, and scope2 must not be below scope1, or nextInt gets a
        // non-positive bound and throws. The result is always a whole number.
        return new Random().nextInt((scope2 - scope1) + 1) + scope1;
    }

    public double randomizeAngle(double angle, double minAngle, double differenceInAngle){
        // The offset lies in [minAngle, minAngle + differenceInAngle), and the cast truncates it
        // toward zero. With -10 and 20, an offset of -9.5 becomes -9.
        return angle + (int)(minAngle + (Math.random() * ((differenceInAngle))));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Reset on every event so a value left by an earlier event can't block the scoreboard and
        // help checks below.
        canTouchMenu = true;
        // Touches are ignored while the match is over, a simulation or queued movement is pending,
        // or the CPU is to move.
        if (!e.matchFinished && !isSimulating() && pendingMovements.size() == 0 && !e.cpuTurn(local,visitante)) {
            if(showMenu){

                // Menus use raw screen pixels, while field input is converted through e.dX/e.dY.
                Touch.set(event.getX(),event.getY());
                if(menuType==0) {
                    MenuPause(event.getAction());
                    // Runs after MenuPause has handled the same event, so the switch to menuType 1
                    // takes effect from the next touch.
                    if (e.MatchIsOnline() && e.inTacticalMode() && e.LocalDeviceTurn(local, visitante) && bottomButtonCoordinates.inArea(new Coordinate(event.getX(), event.getY())) && event.getAction() == MotionEvent.ACTION_DOWN) {
                        menuType = 1;
                    }
                }else{
                    MenuChangePlayer(event.getAction());
                }
            }else{

                Touch.set(e.dX(event.getX()),e.dY(event.getY()));
                if(e.inTacticalMode()){
                    PlacePlayers(event.getAction());
                }else{
                    MovePlayers(event.getAction());
                }
            }

            if(canTouchMenu && scoreboardCoordinates.inArea(new Coordinate(event.getX(), event.getY())) && event.getAction() == MotionEvent.ACTION_DOWN){
                if (!showHelp) {
                    // While help is shown, a scoreboard tap only closes help and leaves the menu
                    // state unchanged.
                    showMenu = !showMenu;
                }
                showHelp = false;
                menuType = 0;
            }
            if(canTouchMenu && helpCoordinates.inArea(new Coordinate(event.getX(), event.getY())) && event.getAction() == MotionEvent.ACTION_DOWN){
                showHelp = !showHelp;
            }
        }
        // After the match, the bottom button becomes the exit control and reacts only to
        // ACTION_DOWN.
        if(e.matchFinished && bottomButtonCoordinates.inArea(new Coordinate(event.getX(), event.getY())) && event.getAction() == MotionEvent.ACTION_DOWN){
            activity.exitMatch();
        }
        // Returning true for every event, including ACTION_DOWN, keeps the MOVE and UP events of
        // the same gesture coming to this view.
        return true;
    }
}
