package com.dalvavia.ccs;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.ArrayList;

// Game surface: holds the fields, the receiver thread and the draw pass that runs each frame:
// CPU turns, the match loading overlay, ball and player movement and simulation, the possession
// lines, the tactical selection marker, and the menus and match end checks.
public class GameView extends SurfaceView {
    Paint paint = new Paint();
    public Field field;

    public Ball ball;
    public ArrayList<Player> players = new ArrayList<Player>();


    public GameActivity activity;


    private Team local;
    private Team visitante;
    public static Environtment e;


    private boolean render;

    private int playerSelected = -1;
    private int nearPlayerId = -1;
    private Coordinate Touch = new Coordinate(0.0, 0.0);
    public int downloadingDataCycle = 0;
    public boolean startMatch = true;
    private boolean showMenu = false;
    private boolean showHelp = false;
    private int menuType = 0;
    private boolean drawRedOval = false;
    public int cpuWaitingTime = 0;
    private ArrayList<MatchMovementPack> pendingMovements = new ArrayList<>();
    public boolean serializationInProgress = false;


    public MatchMovement currentMovement;
    public MatchMovement currentMovementCloned;



    Typeface SfEspresso;


    private Thread receiveThread = new ReceiveThread();

    public class ReceiveThread extends Thread {
        @Override
        public void run() {
                try {
                    downloadingData = true;
                    for (MatchMovementPack mmp : ic.getMatchMovements(e.match.id, e.currentMovementId)) {
                        pendingMovements.add(mmp);
                    }
                    downloadingData = false;
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }




    @Override
    public void draw (Canvas canvas) {
        if (activity.exitGame)
            return;

        // Iteration counters are reset at the start of each frame.
        e.restartIterations();

        // The CPU acts once its wait counter passes 5, so it acts on the 7th idle frame and every
        // 6th frame after that.
        if (! e.somethingInMovement && e.cpuTurn(local, visitante)) {
            if (cpuWaitingTime > 5) {
                cpuWaitingTime = 0;
                if (e.inTacticalMode())
                    setCPUTactic();
                else
                    setCPUMovement();
            }
            cpuWaitingTime++;
        }
        else {
            //  CPU Finishing the movement
            if (e.cpuTurn(local, visitante)) {
                // The CPU movement finishes only once no player and not the ball is still moving.
                boolean playersInMovement = false;
                for (Player player : this.players) {
                    if (!playersInMovement && player.movement) {
                        playersInMovement = true;
                    }
                }
                if (!playersInMovement && this.ball.movement) {
                    playersInMovement = true;
                }
                if (!playersInMovement)  {
                    e.finishingMovement();
                    e.somethingInMovement = false;
                }
            }
        }

        if (! e.matchFinished) {
            // Polls the server about every 51 frames, only while waiting on the other side, with
            // nothing queued and no fetch running. A Thread object cannot be started twice, so
            // each fetch needs a new ReceiveThread.
            if (downloadingDataCycle > 50 && ! e.LocalDeviceTurn(local, visitante) && pendingMovements.size() == 0 && !receiveThread.isAlive()) {
                downloadingDataCycle = 0;
                receiveThread = new ReceiveThread();
                receiveThread.start();
            }
            else
                downloadingDataCycle++;
        }

        activity.sendMovements();


        // Input is view-only while downloaded movements are still queued or the match has ended.
        if (pendingMovements.size() > 0 || e.matchFinished) e.onlyViewMode = true;
        else e.onlyViewMode = false;

        if (startMatch) {
            // An online match resumed mid-way (movement id not 0) with nothing downloaded yet
            // shows the loading overlay. startMatch stays true, so this is retried each frame
            // until movements arrive.
            if (e.MatchIsOnline() &&
                    e.currentMovementId != 0 &&
                    pendingMovements.size() <= 0
            ) {
                field.onDraw(canvas);
                render = false;

                int screenWidth = e.getMobileWidth();
                int screenHeight = e.getMobileHeight();
                Rect r = new Rect(0, 0, screenWidth, screenHeight);
                paint.setColor(Color.parseColor("#80000000"));
                canvas.drawRect(r, paint);

                paint.setColor(Color.parseColor("#BBFFFFFF"));
                paint.setTextSize(e.getMobileHeight() / 25);
                String startString = getString(R.string.loading_);
                // Centres the text horizontally. Baseline is half height plus a quarter of the
                // font height; with height 1000 the text size is 40.
                canvas.drawText(startString, (e.getMobileWidth()/2) - (paint.measureText(startString) / 2), (e.getMobileHeight()/2) + ((paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 4), paint);
            }
            else {
                render = true;
                if (pendingMovements.size() > 0) {
                    // A first pack with a post movement is placed straight at its final position.
                    // Otherwise its pre movement is replayed, with game_mode 1 as a normal
                    // movement and any other value as tactical.
                    if (pendingMovements.get(0).post != null) { // last position for the first movement
                        currentMovement = pendingMovements.get(0).post;
                        placeMatchMovement();
                    }
                    else if (pendingMovements.get(0).pre != null) { // select the pre movement mode
                        currentMovement = pendingMovements.get(0).pre;
                        if (currentMovement.game_mode == 1) {
                            startMovement();
                        }
                        else {
                            setTactic();
                        }
                    }
                }
                startMatch = false;
            }
        }
        else {

            if (gameRender()) {
                // The sync message stays on screen for one second, blocking this draw call, before
                // its flags are cleared.
                if (e.synchMessageVisible) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    e.synchRequiredDetected = false;
                    e.synchRequiredFinished = false;
                    e.synchMessageVisible = false;
                }
                field.onDraw(canvas);
                // Serialization is over once the cloned movement has a non-empty serialitzation.
                // Until then, player and ball positions are not updated.
                if (serializationInProgress) {
                    if (currentMovementCloned.serialitzation != null && !"".equals(currentMovementCloned.serialitzation)) {
                        serializationInProgress = false;
                    }
                }


                // Three lines with falling alpha and widths of r/2, r and 2r (r being the ball
                // radius) give a glow between ball and nearest player.
                if (!isSimulating() && e.ballInPosession && nearPlayerId != -1 && !players.get(nearPlayerId).team.cpu) { // linea de sintonia entre jugador y balon
                    paint.setColor(Color.parseColor("#40FFFFFF"));
                    paint.setStrokeWidth(e.px(ball.getRadius() / 2));
                    canvas.drawLine(e.gX(ball.Position.getX()), e.gY(ball.Position.getY()), e.gX(players.get(nearPlayerId).Position.getX()), e.gY(players.get(nearPlayerId).Position.getY()), paint);

                    paint.setColor(Color.parseColor("#30FFFFFF"));
                    paint.setStrokeWidth(e.px(ball.getRadius()));
                    canvas.drawLine(e.gX(ball.Position.getX()), e.gY(ball.Position.getY()), e.gX(players.get(nearPlayerId).Position.getX()), e.gY(players.get(nearPlayerId).Position.getY()), paint);

                    paint.setColor(Color.parseColor("#20FFFFFF"));
                    paint.setStrokeWidth(e.px(ball.getRadius() * 2));
                    canvas.drawLine(e.gX(ball.Position.getX()), e.gY(ball.Position.getY()), e.gX(players.get(nearPlayerId).Position.getX()), e.gY(players.get(nearPlayerId).Position.getY()), paint);
                }


                for (Player player : this.players) {
                    if (player.isAvailable() && ! serializationInProgress)
                        player.updatePosition(this.players, this.ball, field);
                }
                // Possession is checked after all players have moved this frame.
                checkPlayersPosesion(this.players);

                if (!isSimulating() || e.debug_simulation) { // Dibujamos los jugadores solo si no estamos simulando


                    if (nearPlayerId != -1 && !players.get(nearPlayerId).team.cpu)
                        players.get(nearPlayerId).drawPosesion(canvas);

                    for (Player player : this.players) {
                        if (player.isAvailable())
                            player.onDraw(canvas);
                    }

                    if (e.getGameMode().equals("TACTICAL") && drawRedOval) {
                        if (playerSelected > -1 && playerSelected < players.size() && field.fullFieldAndBounds.inArea(Touch)) {
                            // A local Paint keeps the gradient shader off the shared paint used by
                            // later drawing.
                            Paint paint = new Paint();
                            if (players.size() > playerSelected) {
                                // The red marker radius is 1.4 times the selected player's radius.
                                Shader shader = new RadialGradient(e.gX(Touch.getX()), e.gY(Touch.getY()), e.px(players.get(playerSelected).getRadius() * 1.4), Color.parseColor("#90d60000"), Color.parseColor("#00d60000"), Shader.TileMode.CLAMP);
                                paint.setShader(shader);
                                canvas.drawCircle(e.gX(Touch.getX()), e.gY(Touch.getY()), e.px(players.get(playerSelected).getRadius() * 1.4), paint);
                            }
                        }
                    }

                    paint.setTypeface(SfEspresso);

                }


                if (! serializationInProgress)
                    ball.updatePosition(this.players, field);



                // Fast-forward the simulation while no pieces overlap and the ball stays inside the field
                if (isSimulating() && !e.debug_simulation) {
                    // Fast-forward only runs while the ball is inside the field and more than two
                    // ball radii from the top and bottom edges.
                    if (field.fullField.inArea(ball.Position) && ball.Position.getY() > ball.getRadius()*2 && ball.Position.getY() < e.getFieldHeight() - ball.getRadius()*2) {
                        boolean out = true;
                        boolean atleastOneMovement = false;
                        int iterations = 0;
                        // The loop stops on any overlap, when nothing is still moving, after 100
                        // steps, or when the ball nears an edge. After that the normal per-frame
                        // update takes over.
                        do {
                            iterations += 1;

                            out = true;
                            for (Player player : this.players) {
                                if (player.isAvailable()) {
                                    for (Player player2 : this.players) {
                                        // Players are compared by Id so a player is never tested
                                        // against itself.
                                        if (player.Id != player2.Id && player2.isAvailable() && e.distance(player.Position, player2.Position) < player.getRadius() + player2.getRadius()) {
                                            out = false;
                                        }
                                    }
                                    if (e.distance(player.Position, ball.Position) < player.getRadius() + ball.getRadius()) {
                                        out = false;
                                    }
                                }
                            }


                            if (out) {
                                atleastOneMovement = false;
                                for (Player player : this.players) {
                                    if (player.isAvailable() && player.movement) {
                                        player.Position.move(player.angle, player.speed);
                                        player.speed -= player.aceleration;
                                        player.speed -= (e.getFieldFriction() * player.getFriction());
                                        // Keep looping only while some piece still has positive
                                        // speed after friction and deceleration.
                                        if (player.speed > 0.0)
                                            atleastOneMovement = true;
                                    }
                                }
                                if (ball.movement) {
                                    // Ball step is scaled by 0.8*(1-altitude/75). At altitude 0 it
                                    // moves 0.8*speed, at 37.5 it moves 0.4*speed, and at 75 it
                                    // moves 0.
                                    ball.Position.move(ball.angle, ball.speed*0.8*(1-(ball.ballAltitude/75)));
                                    if (ball.effectBall) {
                                        ball.angle -= ball.effectAngle;
                                    }
                                    ball.speed -= ball.aceleration;
                                    ball.speed -= (e.getFieldFriction() * ball.getFriction());
                                    if (ball.speed > 0.0)
                                        atleastOneMovement = true;
                                }
                            }
                        } while (out && atleastOneMovement && iterations < 100 && field.fullField.inArea(ball.Position) && ball.Position.getY() > ball.getRadius()*2 && ball.Position.getY() < e.getFieldHeight() - ball.getRadius()*2);
                    }
                }


                ball.checkGoal();

                if (!isSimulating() || e.debug_simulation) // Dibujamos el balon solo si no estamos simulando
                    ball.onDraw(canvas, e.LocalDeviceTurn(local, visitante) && ! e.cpuTurn(local, visitante));

                checkPassivity();
                field.onDrawPost(canvas, ball);

                drawScoreboard(canvas);
                drawMessages(canvas);

                if (showMenu) {
                    if (menuType == 0) {
                        drawMenu(canvas);
                    }
                    else {
                        drawMenuChanges(canvas);
                    }
                }
                if (showHelp) {
                    drawMenuHelp(canvas);
                }


                if (pendingMovements != null && pendingMovements.size() > 0) {
                    if (pendingMovements.get(0).pre != null) {
                        // A queued pre movement is applied only when it matches currentMovementId,
                        // and only started while nothing is moving and the movement is not
                        // finished.
                        if (pendingMovements.get(0).pre.match_movement == e.currentMovementId) {
                            if (!e.somethingInMovement && !e.movementFinished) {
                                currentMovement = pendingMovements.get(0).pre;
                                if (currentMovement.game_mode == 1) {
                                    startMovement();
                                }
                                else {
                                    setTactic();
                                }
                            }

                            // The non-short-circuit & calls goalScored(), faultDetected() and
                            // outOfBounds() on every pass, even once render is already false, so
                            // each check still runs every frame.
                            render = render & (!goalScored());
                            render = render & (!faultDetected());
                            render = render & (!outOfBounds());

                            if (e.movementFinished)
                                endMovement();
                        }
                    }

                }

                // The match end check runs only when not simulating and no goal, fault or out was
                // detected.
                if (!isSimulating() && render)
                    checkMatchFinished(canvas);
            }
            else {
                try {
                    render = true;
                    // When gameRender() fails, the thread sleeps 2 seconds unless simulating, and
                    // render is set true again.
                    if (!isSimulating())
                        Thread.sleep(2000);
                } catch (InterruptedException e) {
                }
            }
        }
    }




}
