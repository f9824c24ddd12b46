package com.dalvavia.ccs;
import android.view.SurfaceView;
import java.util.ArrayList;

public class GameView extends SurfaceView {

    public static Environtment e;
    public Ball ball;
    public MatchMovement currentMovement;
    public Field field;
    public GameActivity activity;
    public boolean downloadVideoWait = false;

    public boolean forceChangeTurn = false;
    public boolean playingSound = false;
    int refereeSound;

    public ArrayList<Player> players = new ArrayList<Player>();
    private ArrayList<MatchMovementPack> pendingMovements = new ArrayList<MatchMovementPack>();
    /**
     * Moves left for the team on turn: 3 normally, 1 after a penalty.
     */
    public int remainingMoves = 3;
    public long timeDiff = 300;

    private Team local;
    private Team visitante;

    /**
     * -1 means no player is selected.
     */
    private int playerSelected = -1;
    private int nearPlayerId = -1;
    double nearPlayerDistance = 1000;

    private Coordinate TouchStart = new Coordinate(0.0, 0.0);
    private Coordinate TouchEnd = new Coordinate(0.0, 0.0);

    int animationIterationsLeft = 10;

    public void setPreMovement(){

        e.gameMode = currentMovement.game_mode;

        // Shirts are copied onto the incoming teams before local and visitante are reassigned.
        // Afterwards the old team objects are no longer referenced here, and the copy would just
        // write the new shirt onto itself.
        currentMovement.local.shirt = local.shirt;
        currentMovement.visitante.shirt = visitante.shirt;

        local = currentMovement.local;
        visitante = currentMovement.visitante;

        players = currentMovement.players;
        ball = currentMovement.ball;

        remainingMoves = currentMovement.remaining_moves;

        if(e.getGameMode().equals("OUTOFBOUNDS")) {
            e.tacticsSet = 1;

            // A ball within one radius of either side edge, or past it, is treated as an
            // out-of-bounds kick-off.
            if(
                ball.Position.getX() <= ball.getRadius() ||
                ball.Position.getX() >= e.getFieldWidth() - ball.getRadius()
            ){
                ball.outOfBoundsKickOff = true;
            }

            e.outOfBoundsKickerPlayerId = -1;
        }
    }

    public boolean setPostMovement(){

        if(currentMovement.finished) {

            e.gameMode = currentMovement.game_mode;

            // SynchRequired compares the on-screen players and ball with the movement's, so it has
            // to run before players and ball are replaced below.
            if(!e.inTacticalMode()) {
                SynchRequired();
            }

            currentMovement.local.shirt = local.shirt;
            currentMovement.visitante.shirt = visitante.shirt;

            local = currentMovement.local;
            visitante = currentMovement.visitante;

            players = currentMovement.players;
            ball = currentMovement.ball;

            remainingMoves = currentMovement.remaining_moves;

            if(e.getGameMode().equals("OUTOFBOUNDS")) {
                e.tacticsSet = 1;

                if(
                    ball.Position.getX() <= ball.getRadius() ||
                    ball.Position.getX() >= e.getFieldWidth() - ball.getRadius()
                ){
                    ball.outOfBoundsKickOff = true;
                }

                e.outOfBoundsKickerPlayerId = -1;
            }

            return true;
        }

        return false;
    }

    /**
     * Only the first ten entries of both player lists are compared, so each list needs at least
     * ten players or get(i) throws. Ten players each off by 1 plus the ball off by 1 gives 11,
     * which is above 10 and sets the flag.
     */
    public void SynchRequired (){

        int totalDistance = 0;

        for(int i = 0 ; i < 10 ; i ++){
            totalDistance += e.distance(
                    players.get(i).Position, currentMovement.players.get(i).Position
            );
        }

        totalDistance += e.distance(
                ball.Position, currentMovement.ball.Position
        );

        if(totalDistance > 10) {
            e.synchRequiredDetected = true;
        }
    }

    public void setTactic(){
        setPreMovement();

        if(currentMovement.downloaded) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        e.tacticsSet = currentMovement.tactical;

        // A tactical value of 2 or more ends the tactics phase. Selection is cleared, play
        // resumes, and (-1, -1) marks every player as having no tactical position.
        if(e.tacticsSet >= 2){
            e.tacticsSet = 0;

            if(playerSelected != -1) {
                players.get(playerSelected).tacticalSelected = false;
            }

            playerSelected = -1;
            nearPlayerId = -1;
            nearPlayerDistance = 500;

            playSound(refereeSound);

            e.setGameMode("PLAY", ball);

            for (Player player : players) {
                player.TacticalPosition = new Coordinate(-1.0, -1.0);
            }
        }

        // Throws if no movement is queued, so a pending movement must exist when this is called.
        pendingMovements.remove(0);
        e.currentMovementId ++;
    }

    public void placeMatchMovement(){
        // A finished movement is applied at once and dequeued. Otherwise it is replayed, and
        // endMovement dequeues it later.
        if(setPostMovement()){
            pendingMovements.remove(0);
            e.currentMovementId ++;
        }else{
            startMovement();
        }
    }

    public void startMovement(){
        setPreMovement();

        // Downloaded movements block the calling thread for 500 ms before being played.
        if(currentMovement.downloaded) {
            try {
                Thread.sleep(500);
                e.synchRequiredFinished = true;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if(!e.getGameMode().equals("PLAY")) {
            e.setGameMode("PLAY", ball);
        }

        double angle = Math.atan2(
            currentMovement.TouchEnd.getY() - currentMovement.TouchStart.getY(),
            currentMovement.TouchEnd.getX() - currentMovement.TouchStart.getX()
        );

        // Drag length times 20, divided by timeDiff: a 15-unit drag with timeDiff 300 gives a
        // speed of 1.0. A timeDiff of 0 gives Infinity, or NaN for a zero drag, since the division
        // is in double.
        double force = ( e.distance(currentMovement.TouchStart, currentMovement.TouchEnd) * 20);

        players.get(currentMovement.playerSelected).move(angle, force / (double) currentMovement.timeDiff, e.getFieldFriction());

        e.movementStarted = true;

        clearPlayerPosesion();
    }

    public void endMovement(){
        e.movementFinished = false;

        // Simulated moves do not use up the team's move count.
        if(!isSimulating()) {
            remainingMoves --;
        }

        for(Player p: players) {
            p.ballTouchedInThisMovement = false;
        }

        if (remainingMoves == 0 || forceChangeTurn) {
            changeTurn();
        }

        // The forced change only applies to the movement just ended.
        forceChangeTurn = false;

        clearPlayerPosesion();

        // A movement is sent when it was made locally, or when the next queued movement has no
        // final state yet. Its result is recorded before currentMovement can be swapped below.
        if(e.MatchIsOnline() && (!currentMovement.downloaded || (pendingMovements.size() > 0 &&  pendingMovements.get(0).post == null))) {
            currentMovement.endMovement(local, visitante, e.gameMode, checkCurrentTurn(), remainingMoves, ball, players);

            activity.addMovementToSend(currentMovement.clone().serialize());
        }

        if(pendingMovements.size() > 0 && pendingMovements.get(0).post != null) {
            // A queued final state replaces what the local simulation produced.
            currentMovement = pendingMovements.get(0).post;

            setPostMovement();
        }

        if(pendingMovements.size() > 0){
            pendingMovements.remove(0);
        }

        e.currentMovementId ++;

        if(currentMovement.downloaded) {
            if(activity.downloadVideo) {
                downloadVideoWait = true;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void changeTurn() {

        // While simulating, the turn never changes.
        if(isSimulating()){
            return;
        }

        if(ball.outOfBoundsKickOff){
            ball.outOfBoundsKickOff = false;
        }

        e.adventagePlaying = false;
        playerSelected = -1;

        if(local.isCurrentTurn) {
            local.isCurrentTurn = false;

            // Passivity drops by 4 only when at least 4, so this never makes it negative.
            if(local.passivity >= 4){
                local.passivity -= 4;
            }

            visitante.isCurrentTurn = true;
            remainingMoves = 3;

            // A penalty gives the next team a single move, while any other mode gives three.
            if(e.getGameMode().equals("PENALTY")){
                remainingMoves = 1;
            }

            ball.touchedAfterTacticalPlayerId = -1;
            ball.touchedAfterTactical = true;
        }
         else {
            local.isCurrentTurn = true;
            visitante.isCurrentTurn = false;

            if(visitante.passivity >= 4){
                visitante.passivity -= 4;
            }

            remainingMoves = 3;

            if(e.getGameMode().equals("PENALTY")){
                remainingMoves = 1;
            }

            ball.touchedAfterTacticalPlayerId = -1;
            ball.touchedAfterTactical = true;
        }
    }

    public boolean outOfBounds() {

            // A fault or a goal takes priority, so the out-of-bounds flag is dropped before any
            // out-of-bounds handling starts.
            if(
                e.outOfBounds &&
                (
                    e.getGameMode().equals("FAULT") ||
                    e.goalDetected ||
                    e.forceGoalDetected
                )
            ) {
                e.outOfBounds = false;
            }

            if(e.outOfBounds) {
                animationIterationsLeft --;
                e.keepOutOfBoundsMessage = true;

                if(!playingSound) {
                    playSound(refereeSound);
                    playingSound = true;
                }

                // Let the ball keep rolling while the out-of-bounds animation is still running
                if(animationIterationsLeft < 0 || ball.speed <= 0) {
                    animationIterationsLeft = 10;
                    playingSound = false;
                    e.keepOutOfBoundsMessage = false;
                } else {
                    return false;
                }

                // A simulated move that ends out of bounds costs the CPU 2000 points.
                if(isSimulating()){
                    e.cpu_simulating_puntuation -= 2000;
                }

                // If the team that touched last has the turn, the turn passes. Otherwise a team
                // down to its last move gets one more, so the restart does not use it up.
                if(players.get(e.lastPlayerTouchBall).team.isCurrentTurn) {
                    forceChangeTurn = true;
                } else {
                    forceChangeTurn = false;

                    if(remainingMoves == 1) {
                        remainingMoves ++;
                    }
                }

                // This local nearPlayerId hides the field of the same name for the rest of the
                // method.
                int nearPlayerId = -1;
                double DistanceBallPlayer = 5000;

                for (Player player : players) {
                    // The kicker is the closest available non-goalkeeper of the side that takes
                    // the restart, chosen against faultPosition, not the ball.
                    if(
                        !player.Type.equals("GK") &&
                        player.isAvailable() &&
                        (
                            (!forceChangeTurn && player.team.isCurrentTurn && remainingMoves > 1) ||
                            (!forceChangeTurn && !player.team.isCurrentTurn && remainingMoves == 1) ||
                            (forceChangeTurn && !player.team.isCurrentTurn)
                        ) &&
                        e.distance(player.Position, e.faultPosition) < DistanceBallPlayer
                    ) {
                        DistanceBallPlayer = e.distance(player.Position, e.faultPosition);
                        nearPlayerId = player.Id;
                    }
                }

                boolean goalKick = false;
                boolean cornerKick = false;

                ball.endMove(players);

                for (Player player : players) {
                    player.endMove(players, ball);
                }

                // A fault position more than a ball radius past a side line puts the ball exactly
                // on that line, keeping its Y.
                if(e.faultPosition.getX() - ball.getRadius() > e.getFieldWidth()) {
                    ball.Position.set(
                        e.getFieldWidth(),
                        e.faultPosition.getY()
                    );
                } else if(e.faultPosition.getX() + ball.getRadius() < 0) {
                    ball.Position.set(
                        0.0,
                        e.faultPosition.getY()
                    );
                }

                if(e.faultPosition.getY() - ball.getRadius() > e.getFieldHeight()) {

                        if (e.faultPosition.getX() < e.getFieldWidth() / 2) {

                            // Corner only when the local team takes the restart beyond the bottom
                            // line (the visitors' turn with at most one move left, the local turn
                            // with more than one, or a forced change while the visitors have the
                            // turn). In every other case it is a goal kick.
                            if (
                                (forceChangeTurn || !visitante.isCurrentTurn || remainingMoves <= 1) &&
                                (forceChangeTurn || visitante.isCurrentTurn || remainingMoves != 1) &&
                                (!forceChangeTurn || visitante.isCurrentTurn)
                            ) {
                                ball.Position.set(
                            0.0,
                                e.getFieldHeight()
                            );

                        cornerKick = true;
                    }
                    else {
                                ball.Position.set(
                                    e.getFieldWidth() * 2 / 6,
                                    e.getFieldHeight() - e.getFieldHeight() / 8
                                );

                        goalKick = true;
                    }
                }
                else {

                            if (
                                (forceChangeTurn || !visitante.isCurrentTurn || remainingMoves <= 1) &&
                                (forceChangeTurn || visitante.isCurrentTurn || remainingMoves != 1) &&
                                (!forceChangeTurn || visitante.isCurrentTurn)
                            ) {
                                ball.Position.set(
                            e.getFieldWidth(),
                                    e.getFieldHeight()
                                );

                        cornerKick = true;
                    }
                    else {
                                ball.Position.set(
                                    e.getFieldWidth() -
                                    e.getFieldWidth() * 2 / 6,
                                    e.getFieldHeight() - e.getFieldHeight() / 8
                                );

                        goalKick = true;
                    }
                }

                } else if(e.faultPosition.getY() + ball.getRadius() < 0) {
                    if(e.faultPosition.getX() < e.getFieldWidth() / 2) {
                        // Same rule as the bottom line with the teams swapped: corner only when
                        // the visiting team restarts beyond the top line.
                        if(
                            (forceChangeTurn || !local.isCurrentTurn || remainingMoves <= 1) &&
                            (forceChangeTurn || local.isCurrentTurn || remainingMoves != 1) &&
                            (!forceChangeTurn || local.isCurrentTurn)
                        ) {
                                ball.Position.set(
                            0.0,
                            0.0
                                );

                        cornerKick = true;
                        }
                    else {
                                ball.Position.set(
                            e.getFieldWidth()*2/6,
                                e.getFieldHeight()/8
                                );

                        goalKick = true;
                        }
                    } else {
                        if(
                            (forceChangeTurn || !local.isCurrentTurn || remainingMoves <= 1) &&
                            (forceChangeTurn || local.isCurrentTurn || remainingMoves != 1) &&
                            (!forceChangeTurn || local.isCurrentTurn)
                        ) {
                                ball.Position.set(
                            e.getFieldWidth(),
                            0.0
                            );

                        cornerKick = true;
                        }
                    else {
                                ball.Position.set(
                            e.getFieldWidth() -
                                    e.getFieldWidth()*2/6,
                                e.getFieldHeight()/8
                            );

                        goalKick = true;
                        }
                    }
                }

                // The kicker is moved next to the ball for every corner. For other restarts it is
                // moved only in a CPU match when it is not the CPU's turn.
                if(
                    (activity.cpuMatch && !e.cpuTurn(local, visitante)) ||
                    cornerKick
                ) {
                    if(!goalKick) {
                        if(e.faultPosition.getX() < e.getFieldWidth() / 2) {
                            // Player Id is used as the index into players here and below, so each
                            // Id must match its list position. If no player qualified,
                            // nearPlayerId is still -1 and get(-1) throws.
                            players.get(nearPlayerId).setPosition(
                                new Coordinate(
                                    ball.Position.getX() - ball.getRadius() - players.get(nearPlayerId).getRadius(),
                                    ball.Position.getY()
                                )
                            );
                        } else {
                            players.get(nearPlayerId).setPosition(
                                new Coordinate(
                                    ball.Position.getX() + ball.getRadius() + players.get(nearPlayerId).getRadius(),
                                    ball.Position.getY()
                                )
                            );
                        }
                    } else {
                        if(e.faultPosition.getX() < e.getFieldWidth() / 2) {
                            if(e.faultPosition.getY() < e.getFieldHeight() / 2) {
                                players.get(nearPlayerId).setPosition(
                                    new Coordinate(
                                        ball.Position.getX(),
                                        ball.Position.getY() - ball.getRadius() - players.get(nearPlayerId).getRadius()
                                    )
                                );
                            } else {
                                players.get(nearPlayerId).setPosition(
                                    new Coordinate(
                                        ball.Position.getX(),
                                        ball.Position.getY() + ball.getRadius() + players.get(nearPlayerId).getRadius()
                                    )
                                );
                            }
                        } else {
                            if(e.faultPosition.getY() < e.getFieldHeight() / 2) {
                                players.get(nearPlayerId).setPosition(
                                    new Coordinate(
                                        ball.Position.getX(),
                                        ball.Position.getY() - ball.getRadius() - players.get(nearPlayerId).getRadius()
                                    )
                                );
                            } else {
                                players.get(nearPlayerId).setPosition(
                                    new Coordinate(
                                        ball.Position.getX(),
                                        ball.Position.getY() + ball.getRadius() + players.get(nearPlayerId).getRadius()
                                    )
                                );
                            }
                        }
                    }
                }

                // For a corner the kicker is moved a further radius out past the goal line the
                // ball sits on.
                if(cornerKick) {

                    if(ball.Position.getY() == 0.0) {

                            players.get(nearPlayerId).Position.set(
                            new Coordinate(
                                players.get(nearPlayerId).Position.getX(),
                                players.get(nearPlayerId).Position.getY() -
                                    players.get(nearPlayerId).getRadius()
                                )
                            );

                    }
                    else if(ball.Position.getY() == e.getFieldHeight()) {

                            players.get(nearPlayerId).Position.set(
                            new Coordinate(
                                    players.get(nearPlayerId).Position.getX(),
                                    players.get(nearPlayerId).Position.getY() +
                                    players.get(nearPlayerId).getRadius()
                                )
                            );

                    }

                }

                e.outOfBoundsKickerPlayerId = -1;

                // Only a restart that is neither a corner nor a goal kick marks the ball as a
                // side-line kick-off.
                if(!cornerKick && !goalKick) {
                    ball.outOfBoundsKickOff = true;
                }

                // Keep every other player at a minimum distance from the ball
                for (Player p : players) {
                    if (
                        p.Id != nearPlayerId &&
                            p.isAvailable() &&
                            field.fullField.inAreaExclude(
                                p.Position, p.getRadius()) &&
                            e.distance(
                                p.Position, ball.Position) <
                                    e.getFieldGoalSize() / 4 + ball.getRadius() + p.getRadius()
                            ) {
                                // The player is put back on the ray from the ball through its old
                                // spot, at exactly the minimum gap. With goal size 80, ball radius
                                // 5 and player radius 10 that gap is 35.
                                double angleToPlayer =
                                    e.calculateAngle(p.Position, ball.Position) + Math.PI;

                                p.Position.set(ball.Position.clone());

                                p.Position.move(angleToPlayer,
                                    e.getFieldGoalSize() / 4 + ball.getRadius() + p.getRadius());
                    }
                }

                for (Player p : players) {
                    if (
                        p.Id != nearPlayerId &&
                            p.isAvailable() &&
                            field.fullField.inAreaExclude(
                                p.Position, p.getRadius()) &&
                            e.distance(
                                p.Position, ball.Position) <
                                    e.getFieldGoalSize() / 4 + ball.getRadius() + p.getRadius()
                            ) {
                                double angleToPlayer =
                                    e.calculateAngle(p.Position, ball.Position) + Math.PI;

                                p.Position.set(ball.Position.clone());

                                p.Position.move(angleToPlayer,
                                    e.getFieldGoalSize() / 4 + ball.getRadius() + p.getRadius());
                    }
                }

                // The kicker is picked again because the push-away passes may have moved players
                // closer to or farther from the fault position.
                nearPlayerId = -1;
                DistanceBallPlayer = 5000;

                for (Player player : players) {
                    if(
                        !player.Type.equals("GK") &&
                        player.isAvailable() &&
                        (
                            (!forceChangeTurn && player.team.isCurrentTurn && remainingMoves > 1) ||
                            (!forceChangeTurn && !player.team.isCurrentTurn && remainingMoves == 1) ||
                            (forceChangeTurn && !player.team.isCurrentTurn)
                        ) &&
                        e.distance(player.Position, e.faultPosition) < DistanceBallPlayer
                    ) {
                        DistanceBallPlayer = e.distance(player.Position, e.faultPosition);
                        nearPlayerId = player.Id;
                    }
                }

                boolean found = false;
                int iterationCounter = 0;

                // Push overlapping players apart until every position is valid (at most 50 rounds)
                while (!found) {
                    iterationCounter++;

                    for (Player p1 : players) {
                        for (Player p2 : players) {
                            if (p1.playerId != p2.playerId) {
                                if (
                                    e.distance(p1.Position,
                                        p2.Position) < p1.getRadius() + p2.getRadius()
                                ) {
                                    // Of an overlapping pair, the player farther from the ball is
                                    // pushed straight away from it by the overlap. The kicker is
                                    // never the one pushed.
                                    if (
                                        p2.Id == nearPlayerId ||
                                            (p1.Id != nearPlayerId &&
                                            e.distance(p1.Position, ball.Position) >
                                                e.distance(p2.Position, ball.Position))
                                    ) {
                                        p1.Position.move(
                                            e.calculateAngle(p1.Position, ball.Position) + Math.PI,
                                            p1.getRadius() + p2.getRadius() - e.distance(p1.Position, p2.Position)
                                        );
                                    } else {
                                        p2.Position.move(
                                            e.calculateAngle(p2.Position, ball.Position) + Math.PI,
                                            p1.getRadius() + p2.getRadius() - e.distance(p1.Position, p2.Position)
                                        );
                                    }
                                }

                                if (
                                    e.distance(p1.Position,
                                        ball.Position) < p1.getRadius() + ball.getRadius()
                                ) {
                                    p1.Position.move(
                                        e.calculateAngle(p1.Position, ball.Position) + Math.PI,
                                        p1.getRadius() + ball.getRadius() - e.distance(p1.Position, ball.Position)
                                    );
                                }
                            }
                        }
                    }

                    found = true;

                    for (Player p : players) {
                        if (p.isAvailable()) {
                            // checkPosition comes first, so it still runs for every player after
                            // found is already false.
                            found = p.checkPosition(players, ball) && found;

                            if(!field.fullFieldAndBounds.inArea(p.Position)) {
                                // A player pushed off the field and its bounds goes back to its
                                // start position and the round count restarts, so the 50-round cap
                                // counts from the last reset.
                                p.setToStartPosition();
                                iterationCounter = 0;
                            }
                        }
                    }

                    if(iterationCounter >= 50){
                        found = true;
                    }
                }

                // A corner restarts in FAULT mode, and every other restart in OUTOFBOUNDS mode.
                if(
                    cornerKick
                ){
                    e.setGameMode("FAULT", ball);
                } else {
                    e.setGameMode("OUTOFBOUNDS", ball, 1);
                }

                for (Player player : players) {
                    player.hasPosesion = false;
                }

                e.ballInPosession = false;
                e.outOfBounds = false;
                return true;
            }
        return false;
    }

}
