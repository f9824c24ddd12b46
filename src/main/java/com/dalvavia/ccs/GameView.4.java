package com.dalvavia.ccs;
import android.view.SurfaceView;
import java.util.ArrayList;

public class GameView extends SurfaceView {

    public static Environtment e;
    public Ball ball;
    public MatchMovement currentMovement;

    private Team local;
    private Team visitante;

    private int playerSelected = -1;
    private int nearPlayerId = -1;
    private int cpuNearPlayerId = -1;
    double nearPlayerDistance = 1000;
    public ArrayList<Player> players = new ArrayList();
    private boolean canTouchMenu = true;
    private ArrayList<MatchMovementPack> pendingMovements = new ArrayList();

    public int remainingMoves = 3;
    int refereeSound;

    /**
     * Lays out the CPU side for one tactical step, nudges one CPU player sideways, then queues the
     * step as a pending movement. Each call advances e.tacticsSet; once it reaches 2 it returns to
     * 0 and the match switches to PLAY.
     */
    public void setCPUTactic() {

        // Only TACTICAL mode lays out a formation; every other mode goes straight to the sideways
        // nudge below.
        if (e.getGameMode().equals("TACTICAL")) {
            // los jugadores 5 a 9 se colocan desde el fondo del campo hacia arriba, los jugadores 0 a 4 desde arriba hacia abajo
            double offsetY;
            int firstPlayer;
            int direction;
            // This reads e.tacticsSet before the increment further down, so the side chosen flips
            // between the two calls of a tactical phase. Players firstPlayer to firstPlayer+4 must
            // exist in players.
            if (local.isCurrentTurn && e.tacticsSet == 0 ||
                    visitante.isCurrentTurn && e.tacticsSet == 1) {
                // With offsetY at the field height and direction -1, each fraction is measured up
                // from the bottom edge. For a height of 1000, height*direction/20 + offsetY gives
                // 950 instead of 50.
                offsetY = e.getFieldHeight();
                firstPlayer = 5;
                direction = -1;
            } else {
                offsetY = 0;
                firstPlayer = 0;
                direction = 1;
            }
            // Cases 0 to 6 are formations; any other value falls to default and leaves the players
            // where they were.
            switch ((int) generateRandomNumber(0, 6)) {
                case 0:

                    players.get(firstPlayer).setPosition(new Coordinate(e.getFieldWidth() / 2, e.getFieldHeight() * direction / 20 + offsetY));
                    players.get(firstPlayer + 1).setPosition(new Coordinate(e.getFieldWidth() * 2 / 5, e.getFieldHeight() * direction * 3 / 18 + offsetY));
                    players.get(firstPlayer + 2).setPosition(new Coordinate(e.getFieldWidth() * 3 / 5, e.getFieldHeight() * direction * 3 / 18 + offsetY));
                    players.get(firstPlayer + 3).setPosition(new Coordinate(e.getFieldWidth() / 5, e.getFieldHeight() * direction * 4 / 18 + offsetY));
                    players.get(firstPlayer + 4).setPosition(new Coordinate(e.getFieldWidth() * 4 / 5, e.getFieldHeight() * direction * 4 / 18 + offsetY));

                    break;
                case 1:

                    players.get(firstPlayer).setPosition(new Coordinate(e.getFieldWidth() * 2 / 6, e.getFieldHeight() * direction / 20 + offsetY));
                    players.get(firstPlayer + 1).setPosition(new Coordinate(e.getFieldWidth() * 4 / 6, e.getFieldHeight() * direction / 20 + offsetY));
                    players.get(firstPlayer + 2).setPosition(new Coordinate(e.getFieldWidth() * 4 / 10, e.getFieldHeight() * direction * 3 / 20 + offsetY));
                    players.get(firstPlayer + 3).setPosition(new Coordinate(e.getFieldWidth() * 6 / 10, e.getFieldHeight() * direction * 3 / 20 + offsetY));
                    players.get(firstPlayer + 4).setPosition(new Coordinate(e.getFieldWidth() / 2, direction * e.getFieldHeight() / 4 + offsetY));

                    break;
                case 2:

                    players.get(firstPlayer).setPosition(new Coordinate(e.getFieldWidth() / 2, e.getFieldHeight() * direction / 20 + offsetY));
                    players.get(firstPlayer + 1).setPosition(new Coordinate(e.getFieldWidth() * 3 / 10, e.getFieldHeight() * direction / 20 + offsetY));
                    players.get(firstPlayer + 2).setPosition(new Coordinate(e.getFieldWidth() * 7 / 10, e.getFieldHeight() * direction / 20 + offsetY));
                    players.get(firstPlayer + 3).setPosition(new Coordinate(e.getFieldWidth() * 4 / 10, e.getFieldHeight() * direction * 2 / 16 + offsetY));
                    players.get(firstPlayer + 4).setPosition(new Coordinate(e.getFieldWidth() * 6 / 10, e.getFieldHeight() * direction * 2 / 16 + offsetY));

                    break;
                case 3:

                    players.get(firstPlayer).setPosition(new Coordinate(e.getFieldWidth() * 3 / 8, e.getFieldHeight() * direction / 20 + offsetY));
                    players.get(firstPlayer + 1).setPosition(new Coordinate(e.getFieldWidth() / 2, direction * 3 * e.getFieldHeight() / 20 + offsetY));
                    players.get(firstPlayer + 2).setPosition(new Coordinate(e.getFieldWidth() * 5 / 8, e.getFieldHeight() * direction * 4 / 20 + offsetY));
                    players.get(firstPlayer + 3).setPosition(new Coordinate(e.getFieldWidth() * 7 / 8, direction * 5 * e.getFieldHeight() / 20 + offsetY));
                    players.get(firstPlayer + 4).setPosition(new Coordinate(e.getFieldWidth() * 2 / 6, direction * 4 * e.getFieldHeight() / 10 + offsetY));


                    break;
                case 4:

                    players.get(firstPlayer).setPosition(new Coordinate(e.getFieldWidth() * 3 / 8, e.getFieldHeight() * direction / 20 + offsetY));
                    players.get(firstPlayer + 1).setPosition(new Coordinate(e.getFieldWidth() / 2, e.getFieldHeight() * direction * 3 / 20 + offsetY));
                    players.get(firstPlayer + 2).setPosition(new Coordinate(e.getFieldWidth() * 5 / 8, e.getFieldHeight() * direction * 3 / 20 + offsetY));
                    players.get(firstPlayer + 3).setPosition(new Coordinate(e.getFieldWidth() * 6 / 8, direction * 3 * e.getFieldHeight() / 10 + offsetY));
                    players.get(firstPlayer + 4).setPosition(new Coordinate(e.getFieldWidth() / 2, direction * 4 * e.getFieldHeight() / 10 + offsetY));

                    break;
                case 5:

                    players.get(firstPlayer).setPosition(new Coordinate(e.getFieldWidth() * 3 / 8, e.getFieldHeight() * direction / 20 + offsetY));
                    players.get(firstPlayer + 1).setPosition(new Coordinate(e.getFieldWidth() / 2, e.getFieldHeight() * direction * 3 / 20 + offsetY));
                    players.get(firstPlayer + 2).setPosition(new Coordinate(e.getFieldWidth() * 5 / 8, direction * 3 * e.getFieldHeight() / 20 + offsetY));
                    players.get(firstPlayer + 3).setPosition(new Coordinate(e.getFieldWidth() * 6 / 8, e.getFieldHeight() * direction / 20 + offsetY));
                    players.get(firstPlayer + 4).setPosition(new Coordinate(e.getFieldWidth() / 2, direction * 4 * e.getFieldHeight() / 10 + offsetY));

                    break;
                case 6:

                    players.get(firstPlayer).setPosition(new Coordinate(e.getFieldWidth() / 2, e.getFieldHeight() * direction / 10 + offsetY));
                    players.get(firstPlayer + 1).setPosition(new Coordinate(e.getFieldWidth() * 3 / 8, e.getFieldHeight() * direction * 2 / 10 + offsetY));
                    players.get(firstPlayer + 2).setPosition(new Coordinate(e.getFieldWidth() * 5 / 8, e.getFieldHeight() * direction * 2 / 10 + offsetY));
                    players.get(firstPlayer + 3).setPosition(new Coordinate(e.getFieldWidth() * 3 / 8, e.getFieldHeight() * direction * 4 / 10 + offsetY));
                    players.get(firstPlayer + 4).setPosition(new Coordinate(e.getFieldWidth() * 5 / 8, e.getFieldHeight() * direction * 4 / 10 + offsetY));

                    break;
                default:
                    break;
            }

            // desplazar un poco al azar a los jugadores locales
            if (local.isCurrentTurn && e.tacticsSet == 1 ||
                    visitante.isCurrentTurn && e.tacticsSet == 0) {
                // This condition is the reverse of the one that picked the formation side, while
                // the visitor pass below uses the same one, so each call jitters only one team.
                // Each coordinate moves by a random amount between -radius/4 and radius/4; with
                // radius 20 that is up to 5 units.
                for (Player p : players) {
                    if (p.team.isLocal()) {
                        p.setPosition(new Coordinate(p.Position.getX() + generateRandomNumber(-p.getRadius() / 4, p.getRadius() / 4),
                                p.Position.getY() + generateRandomNumber(-p.getRadius() / 4, p.getRadius() / 4)));
                    }
                }
            }

            // desplazar un poco al azar a los jugadores visitantes
            if (local.isCurrentTurn && e.tacticsSet == 0 ||
                    visitante.isCurrentTurn && e.tacticsSet == 1) {
                for (Player p : players) {
                    if (p.team.isVisitante()) {
                        p.setPosition(new Coordinate(p.Position.getX() + generateRandomNumber(-p.getRadius() / 4, p.getRadius() / 4),
                                p.Position.getY() + generateRandomNumber(-p.getRadius() / 4, p.getRadius() / 4)));
                    }
                }
            }
        }

        // Incremented after the layout has read the old value and before the movement record reads
        // the new one.
        e.tacticsSet++;
        e.currentMovementId++;

        // seleccionar el jugador mas cercano

        double nearDistance = 500;
        int goalKeeperId = -1;

        // Keeps the available CPU player closest to the ball, but only within 500 units; if none
        // is that close, cpuNearPlayerId keeps its previous value. The Id is later used as an
        // index into players, so each Id must equal that player's position in the list.
        for (Player p : players) {
            if (p.isAvailable() && p.team.cpu && e.distance(p.Position, ball.Position) < nearDistance) {
                cpuNearPlayerId = p.Id;
                nearDistance = e.distance(p.Position, ball.Position);

                if (p.Type == "GK") {
                    goalKeeperId = p.Id;
                }
            }

            // This check ignores distance, so goalKeeperId ends up as the last available CPU
            // goalkeeper in list order.
            if (p.Type == "GK" && p.isAvailable() && p.team.cpu) {
                goalKeeperId = p.Id;
            }
        }

        // mover el jugador mas cercano un poco en eje x positivo o negativo
        double i = generateRandomNumber(0, 2);
        // Picks the shift factor below. The shift is getSize() times the factor, so a size of 40
        // with 0.70 moves the player 28 units.
        double cantidadMover = generateRandomNumber(1, 3);
        double porcentajeMover = 0.75;
        // A distance under 1 means the ball sits on the upper spot, a sixth of the height from the
        // top; the next test mirrors it near the bottom. On either spot the factor stays between
        // 0.65 and 0.75.
        if (e.distance(ball.Position, new Coordinate(e.getFieldWidth() / 2, e.getFieldHeight() / 6)) < 1) {
            switch ((int) cantidadMover) {
                case 1:
                    porcentajeMover = 0.75;
                    break;
                case 2:
                    porcentajeMover = 0.70;
                    break;
                case 3:
                    porcentajeMover = 0.65;
                    break;
            }
        } else if (e.distance(ball.Position, new Coordinate(e.getFieldWidth() / 2, e.getFieldHeight() - e.getFieldHeight() / 6)) < 1) {
            switch ((int) cantidadMover) {
                case 1:
                    porcentajeMover = 0.75;
                    break;
                case 2:
                    porcentajeMover = 0.70;
                    break;
                case 3:
                    porcentajeMover = 0.65;
                    break;
            }

        } else {
            // Away from both spots the factor spreads from 0.25 to 0.75.
            switch ((int) cantidadMover) {
                case 1:
                    porcentajeMover = 0.75;
                    break;
                case 2:
                    porcentajeMover = 0.50;
                    break;
                case 3:
                    porcentajeMover = 0.25;
                    break;
                default:
                    porcentajeMover = 0.50;
                    break;
            }
        }
        // en modo penal con el balon en el punto de penal inferior se mueve el arquero
        if (e.getGameMode().equals("PENALTY")) {

            // With the ball on the lower spot the CPU goalkeeper shifts sideways instead of the
            // nearest player.
            if (e.distance(ball.Position, new Coordinate(e.getFieldWidth()/2,e.getFieldHeight()-e.getFieldHeight()/6))<1) {

                if (i == 1) {
                    players.get(goalKeeperId).setPosition(new Coordinate(players.get(goalKeeperId).Position.getX()+players.get(goalKeeperId).getSize()*porcentajeMover,players.get(goalKeeperId).Position.getY()));
                }
                if (i == 2) {
                    players.get(goalKeeperId).setPosition(new Coordinate(players.get(goalKeeperId).Position.getX()-players.get(goalKeeperId).getSize()*porcentajeMover,players.get(goalKeeperId).Position.getY()));
                }

            } else {
                if (i == 1) {
                    players.get(cpuNearPlayerId).setPosition(new Coordinate(players.get(cpuNearPlayerId).Position.getX()+players.get(cpuNearPlayerId).getSize()*porcentajeMover,players.get(cpuNearPlayerId).Position.getY()));

                }
                if (i == 2) {
                    players.get(cpuNearPlayerId).setPosition(new Coordinate(players.get(cpuNearPlayerId).Position.getX()-players.get(cpuNearPlayerId).getSize()*porcentajeMover,players.get(cpuNearPlayerId).Position.getY()));
                }
            }

        } else {

            // i equal to 1 shifts right and 2 shifts left; any other value leaves the player in
            // place.
            if (i == 1) {
                players.get(cpuNearPlayerId).setPosition(new Coordinate(players.get(cpuNearPlayerId).Position.getX()+players.get(cpuNearPlayerId).getSize()*porcentajeMover,players.get(cpuNearPlayerId).Position.getY()));

            }
            if (i == 2) {
                players.get(cpuNearPlayerId).setPosition(new Coordinate(players.get(cpuNearPlayerId).Position.getX()-players.get(cpuNearPlayerId).getSize()*porcentajeMover,players.get(cpuNearPlayerId).Position.getY()));
            }
        }

        if (e.getGameMode().equals("FAULT")) {
            // el arquero vuelve a su posicion inicial; los jugadores 5 a 9 disponibles se colocan junto al primero de ellos
            players.get(goalKeeperId).setToStartPosition();
            // Only on the local side's turn with the ball in the lower half are players 5 to 9
            // regrouped; otherwise only the goalkeeper is reset.
            if (local.isCurrentTurn) {
                if (ball.Position.getY()>=e.getFieldHeight()/2) {
                    int playerMoved = 5;
                    int playerBased = 5;
                    int mode = 1;
                    // The first available player among 5 to 9 returns to its start position and
                    // becomes the anchor. Each further available player takes the next mode, so
                    // with five slots every mode runs at most once.
                    for (int h = 5; h < 10; h++) {
                        if (players.get(h).isAvailable()) {
                            if (mode == 1) {
                                players.get(h).setToStartPosition();
                                mode = 2;
                                playerBased = h;
                            } else if (mode == 2) {
                                // The side depends on which third of the width the ball is in; in
                                // the middle third modes 2 and 3 leave the player where it stands.
                                if (ball.Position.getX() < e.getFieldWidth()/ 3) {
                                    // With the anchor at x 300 and both radii 20, this gives x
                                    // 260, so the two circles touch; y sits one ball diameter
                                    // above the anchor.
                                    players.get(h).setPosition(new Coordinate(players.get(playerBased).Position.getX() - players.get(playerBased).getRadius() - players.get(h).getRadius(), players.get(playerBased).Position.getY()-ball.getRadius()*2));
                                } else if (ball.Position.getX() > e.getFieldWidth() - e.getFieldWidth() / 3) {
                                    players.get(h).setPosition(new Coordinate(players.get(playerBased).Position.getX() + players.get(playerBased).getRadius() + players.get(h).getRadius(), players.get(playerBased).Position.getY()-ball.getRadius()*2));
                                }
                                mode = 3;
                            } else if (mode == 3) {
                                if (ball.Position.getX() < e.getFieldWidth() / 3) {
                                    players.get(h).setPosition(new Coordinate(players.get(playerBased).Position.getX() + players.get(playerBased).getRadius() + players.get(h).getRadius(), players.get(playerBased).Position.getY()-ball.getRadius()*2));
                                } else if (ball.Position.getX() > e.getFieldWidth() - e.getFieldWidth() / 3) {
                                    players.get(h).setPosition(new Coordinate(players.get(playerBased).Position.getX() - players.get(playerBased).getRadius() - players.get(h).getRadius(), players.get(playerBased).Position.getY()-ball.getRadius()*2));
                                }
                                mode = 4;
                            } else if (mode == 4) {
                                // In the outer thirds this player goes a full row above the anchor
                                // and becomes the anchor for mode 5; in the middle third the
                                // anchor stays.
                                if (ball.Position.getX() < e.getFieldWidth() / 3) {
                                    players.get(h).setPosition(new Coordinate(players.get(playerBased).Position.getX() - ball.getRadius()*2, players.get(playerBased).Position.getY()-players.get(playerBased).getRadius()-players.get(h).getRadius()));
                                    playerBased = h;
                                } else if (!(ball.Position.getX() > e.getFieldWidth() - e.getFieldWidth() / 3)) {
                                    players.get(h).setPosition(new Coordinate(players.get(playerBased).Position.getX() + players.get(h).getRadius(), players.get(playerBased).Position.getY()-players.get(playerBased).getRadius()*2-players.get(h).getRadius()*2));
                                } else {

                                    players.get(h).setPosition(new Coordinate(players.get(playerBased).Position.getX()+ ball.getRadius()*2, players.get(playerBased).Position.getY()-players.get(playerBased).getRadius()-players.get(h).getRadius()));
                                    playerBased = h;
                                }
                                mode = 5;
                            } else if (mode == 5) {
                                if (ball.Position.getX() < e.getFieldWidth() /3) {
                                    players.get(h).setPosition(new Coordinate(players.get(playerBased).Position.getX() + players.get(playerBased).getRadius() + players.get(h).getRadius(), players.get(playerBased).Position.getY()-ball.getRadius()*2));
                                } else if (ball.Position.getX() > e.getFieldWidth() - e.getFieldWidth() / 3) {
                                    players.get(h).setPosition(new Coordinate(players.get(playerBased).Position.getX() - players.get(playerBased).getRadius() - players.get(h).getRadius(), players.get(playerBased).Position.getY()-ball.getRadius()*2));
                                } else {
                                    // si balon en el centro, mover el resto muy cerca
                                    players.get(h).setPosition(new Coordinate(players.get(playerBased).Position.getX() - players.get(h).getRadius(), players.get(playerBased).Position.getY()-players.get(playerBased).getRadius()*2-players.get(h).getRadius()*2));
                                }

                            }

                        }
                    }
                }
            }
        }

        // Built after the increment and queued before the reset below, so the recorded step is 1
        // or 2, never 0.
        currentMovement = new MatchMovement(e.user, e.match.id, e.currentMovementId, e.gameMode, e.tacticsSet);
        currentMovement.setTactical(local, visitante, e.gameMode, checkCurrentTurn(), remainingMoves, ball, players);
        currentMovement.tactical = e.tacticsSet;
        pendingMovements.add(new MatchMovementPack(currentMovement.clone()));
        canTouchMenu = false;

        if (e.tacticsSet >= 2) {
            // The selection flag is cleared before playerSelected is reset, since that index is
            // needed to find the player.
            e.tacticsSet = 0;

            if (playerSelected != -1)
                players.get(playerSelected).tacticalSelected = false;

            playerSelected = -1;
            nearPlayerId = -1;
            nearPlayerDistance = 500;
            cpuNearPlayerId = -1;

            playSound(this.refereeSound);
            e.setGameMode("PLAY", ball);
        }
    }
}
