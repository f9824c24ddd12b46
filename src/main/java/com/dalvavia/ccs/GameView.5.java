package com.dalvavia.ccs;
import android.view.SurfaceView;
import java.util.ArrayList;

/**
 * Holds the match state and runs the CPU move search one candidate per call.
 */
public class GameView extends SurfaceView {
    public static Environtment e;

    public Field field;

    private Team local;
    private Team visitante;
    private int cpuLoops = 0;
    private int playerSelected = -1;
    private int cpuNearPlayerId = -1;
    private Coordinate TouchStart = new Coordinate(0.0, 0.0);
    private Coordinate TouchEnd = new Coordinate(0.0, 0.0);

    public ArrayList<Player> players = new ArrayList<>();
    public MatchMovement currentMovement;
    public Ball ball;

    private ArrayList<MatchMovementPack> pendingMovements = new ArrayList<>();
    /**
     * Moves left in the current turn; a value of 1 enables the inverted-aim retry in
     * setCPUMovement.
     */
    public int remainingMoves = 3;

    public MatchMovement previousSimulatingMovement = null;

    private ArrayList<MatchMovement> simulatingMovements = new ArrayList<>();

    private ArrayList<Integer> simulatedPendingPlayers = new ArrayList<>();

    public boolean previousSimulationPlayerPosesion = false;

    public int previousSimulationPlayerPosesionId = 0;

    public double minAngleRange = 0.0;

    public double maxAngleRange = 0.0;

    public double currentAngle = 0.0;

    public double rangCurrentAngle = Math.PI/12;

    public double minAngleRangeRotation = 0.0;

    public double maxAngleRangeRotation = 0.0;

    public double currentAngleRotation = 0.0;

    public double rangCurrentAngleRotation = Math.PI/12;

    public double currentGoalDistance = 5000.0;

    public long timeDiffMin = 50;

    public long timeDiffMax = 300;

    public long rangTimeDiff = 200;

    public long timeDiff = 300;

    public boolean inverseAngle = false;

    public Coordinate pointingPoint = null;

    /**
     * Search pass counter; higher values narrow the aim window and widen the time window.
     */
    public int simulationIteration = 0;

    boolean cpuBallRotated = false;

    int movementSound;

    /**
     * Each call does one step of the CPU move search. It either commits the best candidate of the
     * round, or restores the start state and builds the next candidate by sweeping player, aim
     * angle and timeDiff.
     */
    public void setCPUMovement(){
        // Ends a search round once no players are pending or after more than 50 candidates, then
        // commits the best-rated candidate.
        if((isSimulating() && (simulatedPendingPlayers.size() == 0 || cpuLoops > 50))){
            e.simulating = false;
            ball.outOfBoundsKickOff = false;
            calculateSimulationRating();
            if(simulatingMovements.size() > 0){
                simulatingMovements.get(simulatingMovements.size() - 1).simulationRating = currentMovement.simulationRating;
            }
            simulatedPendingPlayers.clear();
            previousSimulatingMovement = null;
            int simulationMejorRating = -10000000;
            int simulationMejorMovement = 0;
            int loopId = 0;
            for(MatchMovement simulatedMovement : simulatingMovements){
                // On a tie in rating a coin flip decides, so among equal ratings later candidates
                // are more likely to win.
                if(simulatedMovement.simulationRating > simulationMejorRating || (simulatedMovement.simulationRating == simulationMejorRating && generateRandomNumber(0, 1) == 0)){
                    simulationMejorRating = simulatedMovement.simulationRating;
                    simulationMejorMovement = loopId;
                }
                loopId++;
            }
            // When every rating is below -10000 and more than five candidates were tried, the
            // winner is replaced by a straight kick from the selected player to (width/2, height)
            // with timeDiff 500.
            if(simulationMejorRating < -10000 && simulatingMovements.size() > 5){
                simulatingMovements.get(simulationMejorMovement).simulationRating = 0;
                simulatingMovements.get(simulationMejorMovement).TouchStart = simulatingMovements.get(simulationMejorMovement).players.get(simulatingMovements.get(simulationMejorMovement).playerSelected).Position.clone();
                simulatingMovements.get(simulationMejorMovement).TouchEnd = new Coordinate(e.getFieldWidth()/2, e.getFieldHeight());
                simulatingMovements.get(simulationMejorMovement).timeDiff = 500;
            }
            currentMovement = simulatingMovements.get(simulationMejorMovement).clone();
            setPreMovement();
            e.currentMovementId--;
            pendingMovements.add(new MatchMovementPack(currentMovement.clone()));
            simulatingMovements.clear();
            e.vibrate(1);
            playSound(movementSound);
            players.get(playerSelected).movementSelected = false;
            cpuLoops = 0;
            // Resets the sweep state to the field initial values, so the next CPU turn starts a
            // fresh search.
            minAngleRange = 0.0;
            maxAngleRange = 0.0;
            currentAngle = 0.0;

            rangCurrentAngle = Math.PI/12;
            minAngleRangeRotation = 0.0;

            maxAngleRangeRotation = 0.0;

            currentAngleRotation = 0.0;

            rangCurrentAngleRotation = Math.PI/12;

            currentGoalDistance = 5000.0;

            timeDiffMin = 50;

            timeDiffMax = 300;

            rangTimeDiff = 200;

            timeDiff = 300;
            simulationIteration = 0;
            e.currentBallMovement = 0;
            e.cpu_simulating_puntuation = 0;
        }else {
            if (e.simulating) {
                cpuLoops++;
                calculateSimulationRating();
                if(simulatingMovements.size() > 0){
                    simulatingMovements.get(simulatingMovements.size() - 1).simulationRating = currentMovement.simulationRating;
                }
                // Clears touch and possession flags on the rated candidate's players before
                // restoring the snapshot.
                for(Player player : simulatingMovements.get(simulatingMovements.size() - 1).players){
                    player.ballTouchedInThisMovement = false;
                    player.hasPosesion = false;
                }
                currentMovement = previousSimulatingMovement.clone();
                setPreMovement();
                e.currentMovementId--;
            }
            // The pending list is refilled only when not simulating, or when it is empty and at
            // most 10 candidates exist. Each refill is a new pass and raises simulationIteration.
            if(!e.simulating || ((simulatedPendingPlayers.size() == 0) && simulatingMovements.size() <= 10)) {
                // Turn 1 searches players 0-4, any other turn players 5-9. The player who last
                // touched after the tactical is skipped.
                if(checkCurrentTurn() == 1){
                    if(players.get(0).isAvailable() && ball.touchedAfterTacticalPlayerId != 0){
                        simulatedPendingPlayers.add(0);
                    }
                    if(players.get(1).isAvailable() && ball.touchedAfterTacticalPlayerId != 1){
                        simulatedPendingPlayers.add(1);
                    }
                    if(players.get(2).isAvailable() && ball.touchedAfterTacticalPlayerId != 2){
                        simulatedPendingPlayers.add(2);
                    }
                    if(players.get(3).isAvailable() && ball.touchedAfterTacticalPlayerId != 3){
                        simulatedPendingPlayers.add(3);
                    }
                    if(players.get(4).isAvailable() && ball.touchedAfterTacticalPlayerId != 4){
                        simulatedPendingPlayers.add(4);
                    }
                }else{
                    if(players.get(5).isAvailable() && ball.touchedAfterTacticalPlayerId != 5){
                        simulatedPendingPlayers.add(5);
                    }
                    if(players.get(6).isAvailable() && ball.touchedAfterTacticalPlayerId != 6){
                        simulatedPendingPlayers.add(6);
                    }
                    if(players.get(7).isAvailable() && ball.touchedAfterTacticalPlayerId != 7){
                        simulatedPendingPlayers.add(7);
                    }
                    if(players.get(8).isAvailable() && ball.touchedAfterTacticalPlayerId != 8){
                        simulatedPendingPlayers.add(8);
                    }
                    if(players.get(9).isAvailable() && ball.touchedAfterTacticalPlayerId != 9){
                        simulatedPendingPlayers.add(9);
                    }
                }
                // Sort pending players by descending distance to the ball, so the nearest one is taken first from the end
                boolean ordenated = true;
                do{
                    ordenated = true;
                    for(int n = 1; n < simulatedPendingPlayers.size(); n++){
                        if(e.distance(players.get(simulatedPendingPlayers.get(n - 1)).Position, ball.Position) < e.distance(players.get(simulatedPendingPlayers.get(n)).Position, ball.Position)){
                            int playerTemp = simulatedPendingPlayers.get(n - 1);
                            simulatedPendingPlayers.set(n - 1, simulatedPendingPlayers.get(n));
                            simulatedPendingPlayers.set(n, playerTemp);
                            ordenated = false;
                        }
                    }
                }while(!ordenated);
                // On a kick-off from out of bounds, or before the ball was touched after a
                // tactical, only the nearest player is searched. The last entry is copied into
                // slot 0 and slots 4..1 are dropped, leaving one entry from up to five.
                if(ball.outOfBoundsKickOff || !ball.touchedAfterTactical){
                    simulatedPendingPlayers.set(0, simulatedPendingPlayers.get(simulatedPendingPlayers.size() - 1));
                    if(simulatedPendingPlayers.size() >= 5) {
                        simulatedPendingPlayers.remove(4);
                    }
                    if(simulatedPendingPlayers.size() >= 4) {
                        simulatedPendingPlayers.remove(3);
                    }
                    if(simulatedPendingPlayers.size() >= 3) {
                        simulatedPendingPlayers.remove(2);
                    }
                    if(simulatedPendingPlayers.size() >= 2) {
                        simulatedPendingPlayers.remove(1);
                    }
                }
                cpuLoops = 0;
                e.simulating = true;
                previousSimulatingMovement = null;
                simulationIteration++;
                // cpuNearPlayerId is only replaced by an available current-turn player closer than
                // 500; otherwise it keeps its previous value.
                double nearestDistance = 500.0;
                for(Player player : players){
                    if(player.isAvailable() && player.team.isCurrentTurn && e.distance(player.Position, ball.Position) < nearestDistance){
                        cpuNearPlayerId = player.Id;
                        nearestDistance = e.distance(player.Position, ball.Position);
                    }
                }
                if(cpuNearPlayerId != -1 && players.get(cpuNearPlayerId).hasPosesion){
                    previousSimulationPlayerPosesion = true;
                    previousSimulationPlayerPosesionId = cpuNearPlayerId;
                }else{
                    previousSimulationPlayerPosesion = false;
                    previousSimulationPlayerPosesionId = 0;
                }
            }
            cpuBallRotated = false;
            // On the last remaining move, a player whose angle and time sweeps are done is queued
            // once more with inverseAngle. This only happens when the player is not the near
            // player in possession.
            if(remainingMoves == 1){
                if(currentAngle > 0 && currentAngle >= maxAngleRange && timeDiff >= timeDiffMax && !inverseAngle && (playerSelected != cpuNearPlayerId || !players.get(cpuNearPlayerId).isAvailable() || !players.get(cpuNearPlayerId).hasPosesion)){
                    timeDiff = timeDiffMin;
                    simulatedPendingPlayers.add(playerSelected);
                    inverseAngle = true;
                }
            }
            if(currentAngle >= maxAngleRange && timeDiff >= timeDiffMax){
                if(simulatedPendingPlayers.size() > 0) {
                    playerSelected = simulatedPendingPlayers.get(simulatedPendingPlayers.size() - 1);
                    simulatedPendingPlayers.remove(simulatedPendingPlayers.size() - 1);
                }
                double angleSelected;

                // The near player in possession first rotates the ball around himself across a
                // window, re-queuing himself until the rotation reaches its maximum.
                if(playerSelected == cpuNearPlayerId && players.get(cpuNearPlayerId).isAvailable() && players.get(cpuNearPlayerId).hasPosesion && ball.touchedAfterTactical){
                    if(currentAngleRotation < maxAngleRangeRotation) {
                        currentAngleRotation += rangCurrentAngleRotation;
                        if(currentAngleRotation < maxAngleRangeRotation) {
                            simulatedPendingPlayers.add(playerSelected);
                        }
                    }else {
                        Coordinate B;
                        if (players.get(playerSelected).team.isLocal()) {
                            B = new Coordinate(e.getFieldWidth() / 2, e.getFieldHeight());
                        } else {
                            currentGoalDistance = e.getFieldHeight();
                            double coveredAngle = 0.0;
                            B = null;
                            // Scans each integer x across the goal mouth on y = 0. It keeps the
                            // point with the most clearance from the nearest player, or one
                            // clearing that player's radius plus three ball radii, preferring
                            // points closer to the ball.
                            for (Coordinate position = new Coordinate(e.getFieldWidth() / 2 - e.getFieldGoalSize() / 2, 0.0); position.getX() <= e.getFieldWidth() / 2 + e.getFieldGoalSize() / 2; position.set(position.getX() + 1, position.getY())) {
                                double distanceToObstacle = e.getFieldWidth();
                                int obstacleRadius = 0;
                                for (Player player : players) {
                                    if (player.isAvailable() && e.distance(player.Position, position) < distanceToObstacle) {
                                        distanceToObstacle = e.distance(player.Position, position);
                                        obstacleRadius = player.getRadius();
                                    }
                                }
                                // && binds tighter than ||, so each side pairs a clearance test
                                // with its own distance test.
                                if (distanceToObstacle > coveredAngle && e.distance(ball.Position, position) <= currentGoalDistance || distanceToObstacle > obstacleRadius + (ball.getRadius() * 3) && e.distance(ball.Position, position) < currentGoalDistance) {
                                    currentGoalDistance = e.distance(ball.Position, position);
                                    B = position.clone();
                                    coveredAngle = distanceToObstacle;
                                }
                            }
                            // coveredAngle stays 0 when no point was chosen and B is still null,
                            // so the goal centre is used.
                            if (coveredAngle == 0.0) {
                                B = new Coordinate(e.getFieldWidth() / 2, 0.0);
                            }
                        }
                        angleSelected = e.calculateAngle(players.get(playerSelected).Position, B);
                        currentGoalDistance = e.distance(ball.Position, B);
                        // A closer goal gives a wider, finer rotation sweep. Below a quarter of
                        // the height, ±π/3 in steps of π/24 gives 16 steps; beyond half the
                        // height, ±π/9 in steps of π/12 gives 3.
                        if (currentGoalDistance < e.getFieldHeight() / 4) {
                            minAngleRangeRotation = angleSelected - Math.PI / 3;
                            maxAngleRangeRotation = angleSelected + Math.PI / 3;
                            rangCurrentAngleRotation = Math.PI / 24;
                        } else if (currentGoalDistance < e.getFieldHeight() / 2) {
                            minAngleRangeRotation = angleSelected - Math.PI / 6;
                            maxAngleRangeRotation = angleSelected + Math.PI / 6;
                            rangCurrentAngleRotation = Math.PI / 24;
                        } else {
                            minAngleRangeRotation = angleSelected - Math.PI / 9;
                            maxAngleRangeRotation = angleSelected + Math.PI / 9;
                            rangCurrentAngleRotation = Math.PI / 12;
                        }
                        currentAngleRotation = minAngleRangeRotation;
                        simulatedPendingPlayers.add(playerSelected);
                    }

                    double ballMoveX =  Math.cos(currentAngleRotation) * e.distance(ball.Position, players.get(playerSelected).Position);
                    double ballMoveY =  Math.sin(currentAngleRotation) * e.distance(ball.Position, players.get(playerSelected).Position);

                    // The ball is moved only if the rotated spot lies inside the field; otherwise
                    // it stays where it was.
                    if(players.get(playerSelected).Position.getX() + ballMoveX >= 0 && players.get(playerSelected).Position.getX() + ballMoveX <= e.getFieldWidth() && players.get(playerSelected).Position.getY() + ballMoveY >= 0 && players.get(playerSelected).Position.getY() + ballMoveY <= e.getFieldHeight()){
                        ball.setPosition(field, new Coordinate(players.get(playerSelected).Position.getX() + ballMoveX, players.get(playerSelected).Position.getY() + ballMoveY), players);
                    }

                    cpuBallRotated = true;
                }
                angleSelected = e.calculateAngle(players.get(playerSelected).Position, ball.Position);
                int circleQuantityPoints = 100;
                if(players.get(playerSelected).team.isLocal() && angleSelected > 0) {
                    circleQuantityPoints = (int) ((simulationIteration * 20) * e.distanceBetweenAngles(angleSelected, Math.PI/2));
                    if(circleQuantityPoints < 6){
                        circleQuantityPoints = 6;
                    }
                }else if(!players.get(playerSelected).team.isLocal() && angleSelected < 0){
                    circleQuantityPoints = (int) ((simulationIteration * 20) * e.distanceBetweenAngles(angleSelected, (-Math.PI/2)));
                    if(circleQuantityPoints < 6){
                        circleQuantityPoints = 6;
                    }
                }
                if(cpuBallRotated){
                    if(currentGoalDistance < e.getFieldHeight() / 4){
                        timeDiffMin = 50;
                        timeDiffMax = 50;
                        rangTimeDiff = 100;
                    }else if(currentGoalDistance < e.getFieldHeight() / 2){
                        timeDiffMin = 50;
                        // A max of 151 lets the last step (250) still be tried; with 150 the sweep
                        // would stop at 150.
                        timeDiffMax = 151;
                        rangTimeDiff = 100;
                    }else{
                        timeDiffMin = 1;
                        timeDiffMax = 152;
                        rangTimeDiff = 150;
                    }
                }else if(ball.outOfBoundsKickOff || !ball.touchedAfterTactical) {
                    timeDiffMin = 50;
                    timeDiffMax = 151;
                    rangTimeDiff = 100;
                }else{
                    if (e.distance(players.get(playerSelected).Position, ball.Position) > e.getFieldWidth() / 2){
                        if(simulationIteration > 1) {
                            timeDiffMin = (long) (100 - (simulationIteration * 25));
                            timeDiffMax = (long) (simulationIteration * 25) + 200;
                            rangTimeDiff = 100;
                        }else{
                            timeDiffMin = 100;
                            timeDiffMax = 201;
                            rangTimeDiff = 100;
                        }
                    }else{
                        timeDiffMin = 50;
                        timeDiffMax = 400;
                        rangTimeDiff = 100;
                    }
                }
                // The inverted pass aims at the end-line centre with ±π/12 in steps of π/12: three
                // angles, with timeDiff 100, 300 and 500.
                if(inverseAngle){
                    if (players.get(playerSelected).team.isLocal()) {
                        pointingPoint = new Coordinate((e.getFieldWidth() / 2), 0);
                        minAngleRange = e.calculateAngle(players.get(playerSelected).Position, pointingPoint) - Math.PI / 12;
                        maxAngleRange = e.calculateAngle(players.get(playerSelected).Position, pointingPoint) + Math.PI / 12;
                    } else {
                        pointingPoint = new Coordinate((e.getFieldWidth() / 2), e.getFieldHeight());
                        minAngleRange = e.calculateAngle(players.get(playerSelected).Position, pointingPoint) - Math.PI / 12;
                        maxAngleRange = e.calculateAngle(players.get(playerSelected).Position, pointingPoint) + Math.PI / 12;
                    }
                    inverseAngle = false;
                    rangCurrentAngle = Math.PI/12;
                    timeDiffMin = 100;
                    timeDiffMax = 301;
                    rangTimeDiff = 200;
                }else {
                    // pointingPoint is the ball's own Position object, not a copy.
                    pointingPoint = ball.Position;
                    if (circleQuantityPoints < 100 && e.distance(players.get(playerSelected).Position, ball.Position) < e.getFieldHeight()/8) {
                        minAngleRange = e.calculateAngle(players.get(playerSelected).Position, ball.Position) - Math.PI/circleQuantityPoints;
                        maxAngleRange = e.calculateAngle(players.get(playerSelected).Position, ball.Position) + Math.PI/circleQuantityPoints;
                        rangCurrentAngle = Math.PI/24;
                    } else if (circleQuantityPoints < 100 && e.distance(players.get(playerSelected).Position, ball.Position) < e.getFieldHeight()/4) {
                        minAngleRange = e.calculateAngle(players.get(playerSelected).Position, ball.Position) - Math.PI/circleQuantityPoints;
                        maxAngleRange = e.calculateAngle(players.get(playerSelected).Position, ball.Position) + Math.PI/circleQuantityPoints;
                        rangCurrentAngle = Math.PI/12;
                    } else if (simulationIteration > 1) {
                        // Later passes narrow the window around the ball. Iteration 2 gives ±π/12
                        // in steps of π/24: five angles.
                        minAngleRange = e.calculateAngle(players.get(playerSelected).Position, ball.Position) - Math.PI/(6 * simulationIteration);
                        maxAngleRange = e.calculateAngle(players.get(playerSelected).Position, ball.Position) + Math.PI/(6 * simulationIteration);
                        rangCurrentAngle = Math.PI/(12 * simulationIteration);
                    } else {
                        minAngleRange = e.calculateAngle(players.get(playerSelected).Position, ball.Position);
                        maxAngleRange = e.calculateAngle(players.get(playerSelected).Position, ball.Position);
                        // A single angle: a step of π passes maxAngleRange on the first advance.
                        rangCurrentAngle = Math.PI;
                    }
                }
                timeDiff = timeDiffMin;
                currentAngle = minAngleRange;
            } else {
                // Stepping order for one angle: timeDiff runs from timeDiffMin upward by
                // rangTimeDiff, and the candidate with the first value at or past timeDiffMax is
                // still built before the reset. With 50/151/100 the tried values are 50, 150 and
                // 250; with 50/50 only 50 is tried.
                if (timeDiff >= timeDiffMax) {
                    timeDiff = timeDiffMin;
                    currentAngle += rangCurrentAngle;
                }else {
                    timeDiff += rangTimeDiff;
                }
                if(playerSelected == cpuNearPlayerId && players.get(cpuNearPlayerId).isAvailable() && players.get(cpuNearPlayerId).hasPosesion){
                    // Advances the rotation until the ball's spot overlaps no player, or the
                    // rotation window runs out. The ball is moved only when a clear spot was
                    // found.
                    while (true) {
                        boolean newAngle = true;

                        double ballMoveX =  Math.cos(currentAngleRotation) * e.distance(ball.Position, players.get(playerSelected).Position);
                        double ballMoveY =  Math.sin(currentAngleRotation) * e.distance(ball.Position, players.get(playerSelected).Position);
                        for (Player player : players) {
                            if (e.distance(player.Position, new Coordinate(players.get(playerSelected).Position.getX() + ballMoveX, players.get(playerSelected).Position.getY() + ballMoveY)) < player.getRadius() + ball.getRadius()) {
                                newAngle = false;
                            }
                        }
                        if (!newAngle) {
                            currentAngleRotation += rangCurrentAngleRotation;
                        }
                        if (newAngle || minAngleRangeRotation >= currentAngleRotation || currentAngleRotation >= maxAngleRangeRotation) {
                            if (newAngle) {
                                ball.setPosition(field, new Coordinate(players.get(playerSelected).Position.getX() + ballMoveX, players.get(playerSelected).Position.getY() + ballMoveY), players);
                                cpuBallRotated = true;
                            }
                            break;
                        }
                    }
                }
            }
            // Fallback when no player was chosen: random picks from the current team's range until
            // an available player comes up.
            while(playerSelected == -1){
                if(checkCurrentTurn() == 1){
                    playerSelected = (int) generateRandomNumber(0, 4);
                } else{
                    playerSelected = (int) generateRandomNumber(5, 9);
                }
                if(players.size() > playerSelected && players.get(playerSelected).isAvailable()){
                    continue;
                }
                playerSelected = -1;
            }
            if(pointingPoint == null){
                pointingPoint = ball.Position;
            }
            Coordinate movementEnd =null;
            // The end is offset around pointingPoint only when the ball lies ahead of the player
            // for that turn (greater y for turn 1, smaller y for turn 2). Otherwise it aims
            // straight at pointingPoint.
            if(checkCurrentTurn() == 1 && ball.Position.getY() > players.get(playerSelected).Position.getY()) {
                movementEnd = e.generateNewCoordinate(pointingPoint, currentAngle, e.distance(players.get(playerSelected).Position, pointingPoint));
            }else if (checkCurrentTurn() == 2 && ball.Position.getY() < players.get(playerSelected).Position.getY()) {
                movementEnd = e.generateNewCoordinate(pointingPoint, currentAngle, e.distance(players.get(playerSelected).Position, pointingPoint));
            }else{
                movementEnd =new Coordinate(pointingPoint);
            }
            if(movementEnd == null) {
                // Within 1 unit of the ball the end is shifted by (2, 2), so start and end never
                // coincide.
                if(e.distance(players.get(playerSelected).Position, ball.Position) > 1) {
                    movementEnd = new Coordinate(ball.Position);
                }else{
                    movementEnd = new Coordinate(ball.Position.getX() + 2, ball.Position.getY() + 2);
                }
            }
            if(timeDiff < 50){
                timeDiff = 50;
            }
            Coordinate movementStart = players.get(playerSelected).Position;
            currentMovement = new MatchMovement(e.user, e.match.id, e.currentMovementId);
            currentMovement.simulationRating = 0;
            currentMovement.startMovement(local, visitante, e.gameMode, movementStart.clone(), movementEnd.clone(), timeDiff, playerSelected, checkCurrentTurn(), remainingMoves, ball, players);
            if(previousSimulatingMovement == null) {
                previousSimulatingMovement = currentMovement.clone();
            }
            simulatingMovements.add(currentMovement.clone());
            pendingMovements.add(new MatchMovementPack(currentMovement.clone()));
            players.get(playerSelected).movementSelected = false;
        }
    }
}
