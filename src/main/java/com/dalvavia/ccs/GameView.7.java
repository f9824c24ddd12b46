package com.dalvavia.ccs;
import android.view.MotionEvent;
import android.view.SurfaceView;
import java.util.ArrayList;

public class GameView
    extends SurfaceView {
  double nearPlayerDistance = 1000;
  public Field field;
  public Ball ball;
  public static Environtment e;
  public MatchMovement currentMovement;
  public MatchMovement currentMovementCloned;
  private Team local;
  private Team visitante;
  long timeStart;
  long timeFirstTouch;
  private int playerSelected = -1;
  private int playerInfoSelected = -1;
  private int nearPlayerId = -1;
  private Coordinate Touch = new Coordinate(0, 0);
  private Coordinate TouchStart = new Coordinate(0, 0);
  private Coordinate TouchEnd = new Coordinate(0, 0);
  private Coordinate desviation = new Coordinate(0, 0);
  public boolean forceChangeTurn = false;
  public boolean playingSound = false;
  public ArrayList<Player> players = new ArrayList();
  private boolean canTouchMenu = true;
  private boolean drawRedOval = false;
  private ArrayList<MatchMovementPack> pendingMovements = new ArrayList();
  public int remainingMoves = 3;
  public boolean serializationInProgress = false;
  private ArrayList<Integer> simulatedPendingPlayers = new ArrayList<Integer>();
  int animationIterationsLeft = 10;
  int checkGoalCached = 0;
  public GameActivity activity;
  int movementSound;
  int goalSound;

  public void MovePlayers(int eventType) {
    // Touches are ignored while anything moves or the CPU is simulating.
    if (e.somethingInMovement || isSimulating()) {
      return;
    }
    switch (eventType) {
      case MotionEvent.ACTION_DOWN:
        if (!e.screenTouched) {
          e.screenTouched = true;
        }
        // This resets the search limit, so only a player within two radii and nearer than the
        // previous pick can be chosen.
        nearPlayerDistance = 500;
        playerInfoSelected = -1;
        for (Player p : players) {
          if (p.isAvailable()) {
            if (e.distance(p.Position, Touch) < (p.getRadius() * 2)) {
              if (e.distance(p.Position, Touch) < nearPlayerDistance) {
                playerInfoSelected = p.Id;
                if (p.team.isCurrentTurn) {
                  if (p.isSelectable()) {
                    nearPlayerDistance = e.distance(p.Position, Touch);
                    if (playerSelected != -1) {
                      players.get(playerSelected).movementSelected = false;
                    }
                    // Players are later fetched with players.get(Id), so each player's Id must
                    // equal its index in players.
                    playerSelected = p.Id;
                    p.movementSelected = true;
                    TouchStart.set(Touch.getX(), Touch.getY());
                    canTouchMenu = false;
                  }
                }
              }
            }

          }
        }

        timeStart = System.currentTimeMillis();
        timeFirstTouch = timeStart;

        // comprobar si hay un jugador con posesión que esté más cerca del Touch que el balón      
        if (nearPlayerId != -1 && players.get(nearPlayerId).isAvailable() && players.get(nearPlayerId).isSelectable()) {
          if (e.distance(ball.Position, Touch) < (ball.getRadius() * 4) || e.distance(players.get(nearPlayerId).Position, Touch) < (double) (players.get(nearPlayerId).getPosesionRadius()) * 1.5) {
            // The ball is grabbed only when it is nearer the touch than any player chosen in the
            // loop above. nearPlayerDistance is still 500 if no player was chosen.
            if (players.get(nearPlayerId).hasPosesion && e.distance(ball.Position, Touch) < nearPlayerDistance) {
              if (playerSelected != -1) {
                players.get(playerSelected).movementSelected = false;
              }
              playerSelected = -1;
              ball.movementSelected = true;
              // The ball stays at its current distance from the possessing player and turns toward
              // the finger. For example, with the player at (100,100), the ball 30 away and a
              // touch at (100,200), the angle is π/2 and the ball goes to (100,130).
              double angle = Math.atan2(Touch.getY() - players.get(nearPlayerId).Position.getY(), Touch.getX() - players.get(nearPlayerId).Position.getX());
              double new_x = Math.cos(angle) * e.distance(ball.Position, players.get(nearPlayerId).Position);
              double new_y = Math.sin(angle) * e.distance(ball.Position, players.get(nearPlayerId).Position);

              ball.setPosition(field, new Coordinate(players.get(nearPlayerId).Position.getX() + new_x, players.get(nearPlayerId).Position.getY() + new_y), players);
              canTouchMenu = false;
            }
          }
        }

        break;
      case MotionEvent.ACTION_MOVE:
        if (playerSelected != -1) {
          // timeStart equals timeFirstTouch only until the drag first leaves the player's radius.
          // The timer then restarts once, so the 500 ms limit on release counts from that moment,
          // not from the touch.
          if (timeFirstTouch == timeStart) {
            if (e.distance(TouchStart, Touch) > players.get(playerSelected).getRadius()) {
              timeStart = System.currentTimeMillis();
              canTouchMenu = false;
            }
          }
        }

        if (ball.movementSelected) {
          if (nearPlayerId != -1) {
            double angle = Math.atan2(Touch.getY() - players.get(nearPlayerId).Position.getY(), Touch.getX() - players.get(nearPlayerId).Position.getX());
            double new_x = Math.cos(angle) * e.distance(ball.Position, players.get(nearPlayerId).Position);
            double new_y = Math.sin(angle) * e.distance(ball.Position, players.get(nearPlayerId).Position);

            ball.setPosition(field, new Coordinate(players.get(nearPlayerId).Position.getX() + new_x, players.get(nearPlayerId).Position.getY() + new_y), players);
            canTouchMenu = false;
            e.lastPlayerTouchBall = players.get(nearPlayerId).Id;
          }
        }

        break;
      case MotionEvent.ACTION_UP:
        long timeFinish = System.currentTimeMillis();
        if (this.playerInfoSelected != -1) {
          this.playerInfoSelected = -1;
        }
        if (playerSelected != -1) {
          // A flick counts only if it travels more than 20 px within 500 ms. Otherwise the
          // selection is just cleared below and no movement is made.
          if (e.distance(TouchStart, Touch) > 20 && timeFinish - timeStart <= 500) {
            TouchEnd.set(Touch.getX(), Touch.getY());
            long interval = timeFinish - timeStart;
            // A very fast flick is treated as 50 ms, so interval is never below 50.
            if (interval < 50) {
              interval = 50;
            }
            currentMovement = new MatchMovement(e.user, e.match.id, e.currentMovementId);
            currentMovement.startMovement(local, visitante, e.gameMode, TouchStart, TouchEnd, interval, playerSelected, checkCurrentTurn(), remainingMoves, ball, players);
            currentMovementCloned = currentMovement.clone();
            // The pack gets a further clone, so it holds a separate object from the
            // currentMovementCloned that is serialized.
            pendingMovements.add(new MatchMovementPack(currentMovementCloned.clone()));
            // Movements are sent only when the match id is positive.
            if (e.match.id > 0) {
              serializationInProgress = true;
              activity.addMovementToSend(currentMovementCloned.serialize());
            }
            e.vibrate(1); // Short vibration after a movement set
            playSound(movementSound);
          }
          players.get(playerSelected).movementSelected = false;
          playerSelected = -1;
        }
        if (ball.movementSelected) {
          ball.movementSelected = false;
        }
        break;
    }
  }

  public void PlacePlayers(int eventType) {
    switch (eventType) {
      case MotionEvent.ACTION_DOWN:

        playerInfoSelected = -1;

        nearPlayerDistance = 500;
        for (Player p : players) {
          if (p.isAvailable()) {
            if (e.distance(p.Position, Touch) < (p.getRadius() * 2)) {
              if (e.distance(p.Position, Touch) < nearPlayerDistance) {
                playerInfoSelected = p.Id;
                if (e.getGameMode() == "OUTOFBOUNDS" && e.outOfBoundsKickerPlayerId == -1) {
                  if (p.team.isCurrentTurn) {
                    e.outOfBoundsKickerPlayerId = p.Id;
                  }
                }
                if (p.isSelectable()) {
                  nearPlayerDistance = e.distance(p.Position, Touch);
                  if (playerSelected != -1) {
                    players.get(playerSelected).tacticalSelected = false;
                  }
                  playerSelected = p.Id;
                  p.tacticalSelected = true;
                  // This keeps the finger's offset from the player's centre, so dragging does not
                  // make the player jump under the finger.
                  desviation.set(Touch.getX() - p.Position.getX(), Touch.getY() - p.Position.getY());
                  canTouchMenu = false;
                }
              }
            }
          }
        }

        // Tactical gameModes
        if (e.distance(ball.Position, Touch) < (ball.getRadius() * 5) && e.distance(ball.Position, Touch) < nearPlayerDistance) {
          if (isDeviceCurrentTurn()) {
            // End tactics
            e.tacticsSet++;
            currentMovement = new MatchMovement(e.user, e.match.id, e.currentMovementId, e.gameMode, e.tacticsSet);
            currentMovement.setTactical(local, visitante, e.gameMode, checkCurrentTurn(), remainingMoves, ball, players);
            currentMovement.tactical = e.tacticsSet;
            for (Player p : players) {
              // (-1,-1) marks that no tactical position is pending, so the free-spot pass on
              // release skips these players.
              p.TacticalPosition = new Coordinate(-1, -1);
            }
            pendingMovements.add(new MatchMovementPack(currentMovement.clone()));
            if (e.match.id != 0) {
              activity.addMovementToSend(currentMovement.serialize());
            }
            canTouchMenu = false;
          }
        }

        break;
      case MotionEvent.ACTION_MOVE:

        if (playerSelected > -1) {
          if (players.get(playerSelected).setTacticalPosition(field, new Coordinate(Touch.getX() - desviation.getX(), Touch.getY() - desviation.getY()), players, ball)) {
            drawRedOval = false;
          } else {
            drawRedOval = true;
          }
          canTouchMenu = false;
        }
        break;
      case MotionEvent.ACTION_UP:
        if (this.playerInfoSelected != -1) {
          this.playerInfoSelected = -1;
        }
        if (playerSelected != -1) { // Move opposite players to their pending tactical position when that spot is free
          for (Player p : players) {
            if (players.get(playerSelected).team != p.team) { // Check opposite team free spots
              // A pending spot is free only if every other player's centre is at least the sum of
              // both radii away. With radii of 20, that is 40.
              if (p.TacticalPosition != null && p.TacticalPosition.getX() != -1 && (p.Position.getX() != p.TacticalPosition.getX() || p.Position.getY() != p.TacticalPosition.getY())) {
                boolean isFreeSpot = true;
                for (Player o : players) {
                  if (p.Id == o.Id) {
                    continue;
                  }
                  if (e.distance(p.TacticalPosition, o.Position) < (p.getRadius() + o.getRadius())) {
                    isFreeSpot = false;
                    break;
                  }
                }
                if (isFreeSpot) {
                  p.Position = p.TacticalPosition.clone();
                }
              }
            }
          }
          players.get(playerSelected)
              .tacticalSelected = false;
        }
        playerSelected = -1;
        break;

    }
  }

  public boolean goalScored() {
    // An out-of-bounds message cancels a detected goal.
    if (e.keepOutOfBoundsMessage) e.goalDetected = false;
    if (e.goalDetected || e.forceGoalDetected) {
      // The animation ends on the eleventh call or when the ball stops, whichever is first.
      animationIterationsLeft--;
      // checkGoal runs only on the first frame. Its result is kept in checkGoalCached: 1 credits
      // local, 2 credits visitante, and any other value adds no goal.
      if (e.forceGoalDetected == false) {
        e.forceGoalDetected = true;
        checkGoalCached = ball.checkGoal();
      }
      if (playingSound == false) {
        this.playSound(goalSound);
        playingSound = true;
      }
      if (animationIterationsLeft < 0 || ball.speed <= 0) {
        animationIterationsLeft = 10;
        e.forceGoalDetected = false;
        playingSound = false;
        // This becomes true when the team not in turn gets the goal, i.e. the team in turn scored
        // an own goal.
        boolean scoredByoppositeTeam = false;
        switch (checkGoalCached) {
          case 1:
            local.goals++;
            if (!local.isCurrentTurn) {scoredByoppositeTeam = true;}
            break;
          case 2:
            visitante.goals++;
            if (!visitante.isCurrentTurn) {scoredByoppositeTeam = true;}
            break;
          default:
            break;
        }
        if (isSimulating()) {
          if (scoredByoppositeTeam) {
            e.cpu_simulating_puntuation -= 500000;
          }
          else {
            e.cpu_simulating_puntuation += 500000;
            simulatedPendingPlayers.clear();
          }
        }
        checkGoalCached = 0;
        ball.endMove(players);
        for (Player p : players) {
          p.endMove(players, ball);
        }
        // After a normal goal the turn passes. After an own goal the team in turn kicks off with 4
        // moves, except during simulation, where the turn always changes.
        if (isSimulating() || scoredByoppositeTeam == false) {
          this.forceChangeTurn = true;
        }
        else {
          this.remainingMoves = 4; // Kickoff for you
        }
        ball.setToCenter();
        for (Player p : players) {
          if (p.isAvailable()) {
            p.setToStartPosition();
          }
        }
        e.setGameMode("TACTICAL", ball);
        e.goalDetected = false;
        // currentMovement must be non-null here, and e.actionPlayer must be a valid index. It is
        // reset to -1 below.
        this.currentMovement.infoType = 1;
        this.currentMovement.infoPlayerId = players.get(e.actionPlayer).Id;

        this.currentMovement.infoString = players.get(e.actionPlayer).Number + " " + players.get(e.actionPlayer).getName();
        if (scoredByoppositeTeam == false && players.get(e.actionPlayer).team.isCurrentTurn) {
          if (local.isCurrentTurn) {
            this.currentMovement.infoTeam = 1;
          }
          else {
            this.currentMovement.infoTeam = 2;
          }
        }
        else {
          // infoTeam records the credited team, which is the one not in turn for an own goal. For
          // example, the infoString becomes "9 Name (PP) (1-0)".
          this.currentMovement.infoString += " (PP)";
          if (local.isCurrentTurn) {
            this.currentMovement.infoTeam = 2;
          }
          else {
            this.currentMovement.infoTeam = 1;
          }
        }
        this.currentMovement.infoString += " (" + local.goals + "-" + visitante.goals + ")";
        e.actionPlayer = -1;
        if (this.activity.downloadVideo) {
          this.activity.downloadVideoFinished = true;
        }
        if (this.activity.goalReplay) {
          try {
            // This blocks the calling thread for 2 s before leaving the replay.
            Thread.sleep(2000);
          }
          catch (InterruptedException e) {
            e.printStackTrace();
          }
          this.activity.exitMatch();
        }
        return true;
      }
    }
    return false;
  }
}
