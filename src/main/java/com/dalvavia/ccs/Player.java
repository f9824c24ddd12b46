/*
 * Models one disc-shaped player piece of a turn-based table-football match. It holds the piece's
 * stats, position and per-move motion state, turns those stats into physical values (radius,
 * weight, power, friction), and draws the piece on an Android Canvas. Every instance reads one
 * shared static environment, e, for field size, game mode, screen conversion, the collision-speed
 * formula and match flags, so loadStatics must run before any other method here. A shot starts
 * with move(), which caps the speed and sets a per-step deceleration. Each updatePosition() call
 * then advances one step, bounces off walls, posts and goal sides, collides with the ball and
 * other players, and calls endMove() once speed reaches zero. setTacticalPosition validates
 * placements between shots and may push rival players' tactical points recursively.
 */
package com.dalvavia.ccs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.TypedValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

/**
 * Serializable and Cloneable. Fields marked transient are not written out, so after
 * deserialization they hold Java defaults rather than their initializers: TacticalPosition becomes
 * null instead of (-1,-1), speed 0, mask null and nameSize 0.
 */
public class Player implements Serializable, Cloneable{
    
    /**
     * Serialized players saved with this value can only be read back while it stays unchanged; any
     * other value makes reading them fail with InvalidClassException.
     */
    static final long serialVersionUID = 3114974163035816070L;
    
    /**
     * The constructor overwrites all four. An empty or null capColor (or the text "null") means an
     * untinted cap: onDraw skips the colour filter and getMask loads the plain mask variants.
     */
    public String Name = "C", Surname = "PLAYER", capColor = "", Country = "ES";
    /**
     * getPower and getDecodedStatPosesion treat statWeight and statPosesion as 1..5 and map any
     * other value to a default. statSize feeds the radius, statTechnique is compared against the
     * randoms pool to decide ball elevation, and weight and strength feed mass and friction.
     */
    public int Number = 8, statSize = 30, statHeight = 10, statWeight = 3, statStrength = 3, statTechnique = 3, statPosesion = 3;
    /**
     * Position is the live location. StartPosition is a separate object, so moving Position never
     * changes it; setToStartPosition copies it back after a second card. setPosition and
     * setToStartPosition replace the Position object rather than mutating it.
     */
    public Coordinate Position = new Coordinate(0, 0), StartPosition = new Coordinate(0, 0);
    /**
     * (-1,-1) marks "no tactical point yet". After deserialization the field is null instead, and
     * setTacticalPosition accepts either state before first use.
     */
    public transient Coordinate TacticalPosition = new Coordinate(-1, -1);
    /**
     * Captured at the start of every updatePosition step. Post bounces use it to find the contact
     * normal, and goal-side bounces use it to tell the direction of travel along x.
     */
    public Coordinate previousPosition;
    /**
     * aceleration is the fixed per-step braking computed in move(). speed is in field units per
     * step and is capped at 30. bounceNormalAngle keeps the surface normal of the latest bounce,
     * and the heading is mirrored about it.
     */
    public transient double aceleration, speed, bounceNormalAngle;
    /**
     * movement stays true from move() until endMove(). ballTouchedInThisMovement blocks foul
     * detection once the ball was touched. movementSelected and tacticalSelected are UI selection
     * states read by the drawing and radius code.
     */
    public transient boolean movement, hasPosesion = false, ballTouchedInThisMovement = false, movementSelected, tacticalSelected;
    private transient Bitmap mask, ball_posesion; //circulo luminoso de posesion y mascara partido
    /**
     * Phase counters for the two expanding possession circles. They run from 0 to a little over
     * 200 and start 100 apart, so the circles grow out of step with each other.
     */
    private transient int currentTurnTime1 = 0, currentTurnTime2 = 100; //puntos circunferencia posesion.
    public String Type;
    public Team team;
    public int faults = 0, card = 0, Id, playerId;
    /**
     * A per-player pool of 10 to 39 values, each in 0..5, read in a cycle by the ball-kick code.
     * Because the pool and its index are serialized, a restored player replays the same sequence.
     */
    public int randoms[],randomsCurrentIndex = 0;
    /**
     * Static, so every Player shares one environment; the last loadStatics call sets it for all
     * instances.
     */
    private static Environtment e;
    /**
     * Heading in radians, used by Position.move and mirrored on every bounce.
     */
    transient public double angle = 0.0;
    /**
     * Set by any wall, post or goal-side bounce and cleared by move(). While set, collisions use a
     * fixed speed of 5, which is below the foul threshold of 10.
     */
    public transient boolean movementFromWall = false;
    private transient int currentTurnTime = 0; //luminoso de seleccion del jugador del tactical
    private transient boolean currentTurnTimeDirection = true; //false si direccion decreciente
    /**
     * A value of 0 means the surname font scale is not yet computed; onDraw fits it once and
     * caches it.
     */
    public transient double nameSize = 0;

    /**
     * An instance method that writes the static field, so calling it on any one player sets the
     * environment for all of them.
     */
    public void loadStatics(Environtment mainMatch) {
        e = mainMatch;
    }

    /**
     * Fills every stat from the arguments and sets Position and StartPosition, two distinct
     * objects, from startPosition. It then builds this player's random pool.
     */
    public Player(Team team, int id, int playerId, String name, String surname, String type, String country,
                  int number, int statSize, int statHeight, int statWeight, int statStrength, int statTechnique,
                  int statPosesion, String capColor, Coordinate startPosition) {

        this.team = team;
        this.Id = id;
        this.playerId = playerId;
        this.Name = name;
        this.Surname = surname;
        this.Type = type;
        this.Country = country;
        this.Number = number;
        this.statSize = statSize;
        this.statHeight = statHeight;
        this.statWeight = statWeight;
        this.statStrength = statStrength;
        this.statTechnique = statTechnique;
        this.statPosesion = statPosesion;
        this.StartPosition.set(startPosition);
        this.Position.set(startPosition);
        this.capColor = capColor;

        // nextInt(30) gives 0..29, so the pool length is 10..39.
        int randomsSize = 10 + new Random().nextInt(30);
        randoms = new int[randomsSize];
        for (int i = 0; i < randomsSize; i++) {
            // Each entry is 0..5, drawn from a fresh Random per element.
            randoms[i] = 0 + new Random().nextInt(6);
        }
    }

    /**
     * With the field defaults this gives "C.PLAYER".
     */
    public String getName() {
        return Name + "." + Surname;
    }
    /**
     * The cap mask depends on Type ("PL" or not), so the cached bitmap is reloaded by force.
     */
    public void toGk() {
        Type = "GK";
        getMask(true);
    }
    /**
     * Stores a new Coordinate built from a clone, so later changes to the caller's object do not
     * move this player.
     */
    public void setPosition(Coordinate position) {
        this.Position = new Coordinate(position.clone());
    }
    public void setToStartPosition() {
        this.Position = new Coordinate(StartPosition.clone());
    }
    /**
     * Shown as a tenth: statSize 30 gives "3.0".
     */
    public String getSizeString() {
        return Double.toString(statSize / 10.0);
    }
    public String getHeightString() {
        return Double.toString(statHeight / 10.0);
    }
    public String getWeightString() {
        return Integer.toString(statWeight);
    }
    public String getStrengthString() {
        return Integer.toString(statStrength);
    }
    public String getTechniqueString() {
        return Integer.toString(statTechnique);
    }
    public String getPosesionString() {
        return Integer.toString(statPosesion);
    }
    /**
     * Radius in field units, scaled to the field width. For example, with getFieldWidth()
     * returning 600 and statSize 30, the result is 30 * 2 * 0.8 = 48.
     */
    public double getSize() {
        return statSize * (e.getFieldWidth() / 300) * 0.8;
    }
    /**
     * The mass used in collisions. For example, weight 3 and strength 3 give 90.
     */
    public int getWeight() {
        return statWeight * statStrength * 10;
    }
    /**
     * Any statWeight outside 1..4, including 0 or values above 5, falls through to 1.0.
     */
    public double getPower() { // 1 .. 5 (0.8 .. 1.0)
        switch (statWeight) {
            case 1:
                return 0.8;
            case 2:
                return 0.85;
            case 3:
                return 0.9;
            case 4:
                return 0.95;
        }
        return 1.0;
    }

    /**
     * Both divisions are on ints, so strength 3 gives 1 and weight 3 gives 0, for a friction
     * factor of 1.0. Weight adds nothing until it reaches 5.
     */
    public double getFriction() {
        return (statStrength / 2) + (statWeight / 5);
    }
    /**
     * After a bounce the collision code sees a fixed speed of 5 instead of the real speed.
     */
    public double getSpeedForColision(){
        if(movementFromWall){
             return 5;
        }
        return speed;
    }
    /**
     * One card keeps the player in play. Two cards make it unavailable, and unavailable players
     * are neither drawn nor collided with.
     */
    public boolean isAvailable() {
        return !(card >= 2);
    }
    /**
     * The fractional size is truncated, so a size of 48.9 gives radius 48.
     */
    public int getRadius() {
        return (int) getSize();
    }
    /**
     * 20% larger while selected in tactical mode; radius 48 draws as 57.
     */
    public int getDrawRadius() {
        if (e.inTacticalMode() && tacticalSelected) {
            return (int) (getRadius() * 1.2);
        }
        return getRadius();
    }
    /**
     * Steps of 9 from 22 for statPosesion 1 up to 58 for 5. Anything else gets 40, the same as 3.
     */
    public int getDecodedStatPosesion() {
        switch (statPosesion) {
            case 1:
                return 22;
            case 2:
                return 31;
            case 3:
                return 40;
            case 4:
                return 49;
            case 5:
                return 58;
        }
        return 40;
    }
    /**
     * For example, radius 48 with statPosesion 5 gives a possession ring of 48 + 58 = 106.
     */
    public int getPosesionRadius() {
        return getRadius() + getDecodedStatPosesion();
    }
    /**
     * Validates a requested placement in a loop of up to 100 passes. Each pass checks field
     * bounds, then the rules of the current game mode, then the first overlap with another player,
     * then the ball, the four posts and the goal lines. If a pass moved the target, it runs again.
     * The passed coordinate itself may be changed. A rival overlap can recurse into that rival's
     * own setTacticalPosition and shift its TacticalPosition. The result is the validity flag, and
     * the position is stored only when valid.
     */
    public boolean setTacticalPosition(Field field, Coordinate position, ArrayList<Player> players, Ball ball) {
        // Caps the retries. On the hundredth pass the loop stops retrying and the position is not
        // stored.
        int iterations = 0;

        while (true) {
            iterations++;

            //comprobaciones de si se puede mover a esa posicion o no
            boolean tmpAvailablePlayerCollisionPosition = true;
            // Set when this pass moved the target off another player or a post, which forces the
            // checks to run again on the new point.
            boolean intraCollision = false;

            // Outside the full field, the only allowed case is a goalkeeper inside its own goal
            // mouth.
            if (!field.fullFieldAndBounds.inAreaInclude(position, getRadius())) {

                // The local goal lies at y = 0. The local goalkeeper may stand up to 60 units
                // behind that line, but only while its whole disc is between the two posts' x
                // coordinates.
                if (team.isLocal() && this.Type.equals("GK") && (position.getY() - getRadius() > -60) && (position.getX() - getRadius() > e.getFieldWidth() / 2 - e.getFieldGoalSize() / 2) && (position.getX() + getRadius() < e.getFieldWidth() / 2 + e.getFieldGoalSize() / 2)) {
                    //si es el portero local y está dentro de la porteria

                    tmpAvailablePlayerCollisionPosition = true;

                } else if (team.isVisitante() && this.Type.equals("GK") && (position.getY() + getRadius() < e.getFieldHeight() + 60) && (position.getX() - getRadius() > e.getFieldWidth() / 2 - e.getFieldGoalSize() / 2) && (position.getX() + getRadius() < e.getFieldWidth() / 2 + e.getFieldGoalSize() / 2)) {
                    //si es el portero visitante y está dentro de la porteria

                    tmpAvailablePlayerCollisionPosition = true;

                } else {
                    // Any other target outside the field is rejected, though the later checks
                    // still run.
                    tmpAvailablePlayerCollisionPosition = false;
                }
            } // if si el punto de destino está fuera de la zona de juego (en la porteria)

            // TACTICAL mode: the disc must stay inside its own team's half (with bounds). Players
            // of the team not on turn also may not come within radius + goalSize/2 of the centre
            // spot.
            if (e.getGameMode().equals("TACTICAL")) {
                if (team.isLocal() ? field.localFieldAndBounds.inAreaInclude(position, getRadius()) : field.visitanteFieldAndBounds.inAreaInclude(position, getRadius())) {
                    tmpAvailablePlayerCollisionPosition &= true;
                } else {
                    tmpAvailablePlayerCollisionPosition &= false;
                }

                //no permitir que el tactical player esté en el circulo central
                if (!team.isCurrentTurn && e.distance(position, new Coordinate(e.getFieldWidth() / 2, e.getFieldHeight() / 2)) <= getRadius() + (e.getFieldGoalSize() / 2)) {
                    // The centre exclusion applies only to the team that is not on turn.
                    tmpAvailablePlayerCollisionPosition &= false;
                }

            }//if TACTICAL


            // FAULT mode. The defending team may stand in its own small area while the ball is
            // near its goal; otherwise it must keep clear of the ball. The kicking team may not be
            // placed in the far half beyond the ball.
            if (e.getGameMode().equals("FAULT")) {
                if (!team.isCurrentTurn) {
                    // For the local team, the ball counts as near when its lower edge is above the
                    // big area's end, or when it is within big-area depth + 2 ball radii + goal
                    // size of the goal centre (W/2, 0). The visitor form mirrors this about y = H
                    // but adds only half the goal size. A position in the small area then passes
                    // and skips the ball-distance rule.
                    if ((team.isLocal() && (ball.Position.getY() + ball.getRadius() < field.localBigArea.end.getY() || e.distance(ball.Position, new Coordinate(e.getFieldWidth() / 2, 0)) < (field.localBigArea.end.getY() - field.localBigArea.start.getY()) + (ball.getRadius() * 2) + e.getFieldGoalSize()) && field.localSmallArea.inArea(position)) || (team.isVisitante() && (ball.Position.getY() - ball.getRadius() > field.visitanteBigArea.start.getY() || e.distance(ball.Position, new Coordinate(e.getFieldWidth() / 2, e.getFieldHeight())) < (field.visitanteBigArea.end.getY() - field.visitanteBigArea.start.getY()) + (ball.getRadius() * 2) + (e.getFieldGoalSize() / 2)) && field.visitanteSmallArea.inArea(position))) {
                        tmpAvailablePlayerCollisionPosition &= true;
                    } else if (e.distance(position, ball.Position) < (e.getFieldGoalSize() / 2) + ball.getRadius() + getRadius()) {
                        tmpAvailablePlayerCollisionPosition &= false;
                    }
                } else {
                    // A local kicker with y > H/2 is rejected when its disc, plus one ball radius,
                    // lies entirely at larger y than the ball centre. The visitor test mirrors
                    // this with y < H/2.
                    if (team.isLocal() && team.isCurrentTurn && position.getY() > e.getFieldHeight() / 2 && (position.getY() - getRadius() - ball.getRadius()) > ball.Position.getY()) {
                        tmpAvailablePlayerCollisionPosition &= false;
                    }//no puede quedar por detras de la pelota
                    if (team.isVisitante() && team.isCurrentTurn && position.getY() < e.getFieldHeight() / 2 && (position.getY() + getRadius() + ball.getRadius()) < ball.Position.getY()) {
                        tmpAvailablePlayerCollisionPosition &= false;
                    }//no puede quedar por detras de la pelota
                }

            }//if FAULT


            // PENALTY mode, kicking team. If a teammate already stands past the quarter line near
            // the far goal, every other kicking-team player is held further back. For example,
            // with H 1000, goal size 100, ball radius 10 and radius 48, a local player is limited
            // to y ≤ 752 with no such teammate and y ≤ 667 with one.
            if (e.getGameMode().equals("PENALTY")) {

                if (team.isCurrentTurn) {

                    boolean collisionWithPlayer = false;


                    for (Player mPlayerInPenalty : players) {

                        if (mPlayerInPenalty.team.isCurrentTurn && mPlayerInPenalty.Id != Id) {

                            // For a local teammate the line is H - H/4 - goalSize/4 - its radius;
                            // with the numbers above that is 725 - radius. The visitor line
                            // mirrors this from y = 0.
                            if ((mPlayerInPenalty.team.isLocal() && mPlayerInPenalty.Position.getY() > e.getFieldHeight() - (e.getFieldHeight() / 4) - e.getFieldGoalSize() / 4 - mPlayerInPenalty.getRadius()) || (mPlayerInPenalty.team.isVisitante() && mPlayerInPenalty.Position.getY() < (e.getFieldHeight() / 4) + e.getFieldGoalSize() / 4 + mPlayerInPenalty.getRadius())) {
                                collisionWithPlayer = true;
                                break;
                            }
                        }
                    }

                    if ((team.isLocal() && (!collisionWithPlayer && position.getY() > e.getFieldHeight() - (e.getFieldHeight() / 5) - getRadius() || collisionWithPlayer && position.getY() > e.getFieldHeight() - (e.getFieldHeight() / 4) - e.getFieldGoalSize() / 4 - ball.getRadius() - getRadius())) || (team.isVisitante() && (!collisionWithPlayer && position.getY() < (e.getFieldHeight() / 5) + getRadius() || collisionWithPlayer && position.getY() < (e.getFieldHeight() / 4) + e.getFieldGoalSize() / 4 + ball.getRadius() + getRadius()))) {

                        tmpAvailablePlayerCollisionPosition &= false;

                    }
                } else {
                    // Defending team. The goalkeeper must stay between the posts and is snapped
                    // onto its goal line (y = 0 for local, y = H for visitor). Other defenders
                    // must keep out of the quarter band near the kicking goal and stay at least
                    // goalSize/2 from the ball; with the sample numbers the local limit is y ≥
                    // 333.
                    if (Type.equals("GK")) {
                        if ((position.getX() - getRadius() > e.getFieldWidth() / 2 - (e.getFieldGoalSize() / 2)) && (position.getX() + getRadius() < e.getFieldWidth() / 2 + (e.getFieldGoalSize() / 2))) {
                            if (team.isLocal()) {
                                // This writes into the caller's coordinate, so the caller sees the
                                // snapped y even if the placement is later rejected.
                                position.set(position.getX(), 0);
                            } else if (team.isVisitante()) {
                                position.set(position.getX(), e.getFieldHeight());
                            }
                        } else {
                            tmpAvailablePlayerCollisionPosition &= false;
                        }
                    } else if (team.isLocal() && (position.getY() < (e.getFieldHeight() / 4) + e.getFieldGoalSize() / 4 + ball.getRadius() + getRadius() || e.distance(ball.Position, position) < e.getFieldGoalSize() / 2) || team.isVisitante() && (position.getY() > e.getFieldHeight() - (e.getFieldHeight() / 4) - e.getFieldGoalSize() / 4 - ball.getRadius() - getRadius() || e.distance(ball.Position, position) < e.getFieldGoalSize() / 2)) {
                        tmpAvailablePlayerCollisionPosition &= false;
                    }
                }
            }//if PENALTY

            //solo se resuelve la primera colision con otro jugador
            for (Player mPlayer : players) {
                // Overlap is counted only beyond a small e.px(2.0) tolerance, so players placed
                // exactly touching do not trigger it. Players with two cards are ignored.
                if (this.Id != mPlayer.Id && mPlayer.isAvailable() && e.distance(position, mPlayer.Position) < (getRadius() + mPlayer.getRadius()) - e.px(2.0)) {
                    // When the other player is a rival standing in this team's half (y < H/2 for
                    // local), the rival's tactical point is pushed aside. The target itself stays
                    // where it is.
                    if (this.team != mPlayer.team && (team.isLocal() && mPlayer.Position.getY() < e.getFieldHeight() / 2 || team.isVisitante() && mPlayer.Position.getY() > e.getFieldHeight() / 2)) {
                        //rival en su mitad: se desplaza su posicion tactica
                        if (mPlayer.TacticalPosition == null || mPlayer.TacticalPosition.getX() == -1) {
                            // Initialises the tactical point from the rival's current Position,
                            // both when the field is null after deserialization and when it holds
                            // the -1 marker.
                            mPlayer.TacticalPosition = mPlayer.Position.clone();
                        }

                        // The overlap depth is measured against the rival's tactical point, not
                        // its current Position. For example, radii summing to 96 at a distance of
                        // 80 push it 16 units.
                        double collisionRadius = getRadius() + mPlayer.getRadius() - e.distance(position, mPlayer.TacticalPosition);

                        // Moves the rival's point by the overlap, in the direction opposite to
                        // e.calculateAngle(rival point, target).
                        Coordinate tmpPos = new Coordinate(
                                mPlayer.TacticalPosition.getX() - Math.cos(e.calculateAngle(mPlayer.TacticalPosition, position)) * collisionRadius,
                                mPlayer.TacticalPosition.getY() - Math.sin(e.calculateAngle(mPlayer.TacticalPosition, position)) * collisionRadius
                        );
                        // The rival is moved only while this placement is still valid, and its own
                        // validation result is ANDed in. A rejected push therefore rejects this
                        // placement too, and the push may cascade to further rivals.
                        if (tmpAvailablePlayerCollisionPosition) {
                            tmpAvailablePlayerCollisionPosition &= mPlayer.setTacticalPosition(field, tmpPos, players, ball);
                        }
                    } else {
                        //se aparta el destino del otro jugador
                        position.set(
                                mPlayer.Position.getX() + Math.cos(e.calculateAngle(mPlayer.Position, position)) * (getRadius() + mPlayer.getRadius()),
                                mPlayer.Position.getY() + Math.sin(e.calculateAngle(mPlayer.Position, position)) * (getRadius() + mPlayer.getRadius())
                        );
                        // The target was just placed at exactly touching distance from a teammate,
                        // or from a rival in the other half, along the line from that player. The
                        // flag makes the loop recheck every rule on the new point.
                        intraCollision = true;
                    }
                    // Only the first overlapping player is handled per pass. After a rival push no
                    // re-run is forced, so any later overlaps are not examined.
                    break;
                }
            }//for

            // The target must not touch the ball; exactly touching counts as a collision.
            if (e.distance(position, ball.Position) > getRadius() + ball.getRadius()) {
                tmpAvailablePlayerCollisionPosition &= true;
            } else {
                tmpAvailablePlayerCollisionPosition &= false;
            }

            //colision con postes locales
            if (e.distance(position, new Coordinate(e.getFieldWidth() / 2 - e.getFieldGoalSize() / 2, -e.getFieldPosteRadius())) < getRadius() + e.getFieldPosteRadius() - e.px(2.0)) {

                // Post centres sit one post radius beyond the goal line, at x = W/2 ± goalSize/2.
                // A target overlapping a post is moved out to tangent distance along the line from
                // the post's centre.
                Coordinate poste = new Coordinate(e.getFieldWidth() / 2 - e.getFieldGoalSize() / 2, -e.getFieldPosteRadius());

                position.set(
                        poste.getX() + Math.cos(e.calculateAngle(poste, position)) * (getRadius() + e.getFieldPosteRadius()),
                        poste.getY() + Math.sin(e.calculateAngle(poste, position)) * (getRadius() + e.getFieldPosteRadius())
                );
                intraCollision = true;
            }
            if (e.distance(position, new Coordinate(e.getFieldWidth() / 2 + e.getFieldGoalSize() / 2, -e.getFieldPosteRadius())) < getRadius() + e.getFieldPosteRadius() - e.px(2.0)) {

                Coordinate poste = new Coordinate(e.getFieldWidth() / 2 + e.getFieldGoalSize() / 2, -e.getFieldPosteRadius());

                position.set(
                        poste.getX() + Math.cos(e.calculateAngle(poste, position)) * (getRadius() + e.getFieldPosteRadius()),
                        poste.getY() + Math.sin(e.calculateAngle(poste, position)) * (getRadius() + e.getFieldPosteRadius())
                );
                intraCollision = true;

            }
            //colision con postes visitantes
            if (e.distance(position, new Coordinate(e.getFieldWidth() / 2 - e.getFieldGoalSize() / 2, e.getFieldHeight() + e.getFieldPosteRadius())) < getRadius() + e.getFieldPosteRadius() - e.px(2.0)) {

                Coordinate poste = new Coordinate(e.getFieldWidth() / 2 - e.getFieldGoalSize() / 2, e.getFieldHeight() + e.getFieldPosteRadius());

                position.set(
                        poste.getX() + Math.cos(e.calculateAngle(poste, position)) * (getRadius() + e.getFieldPosteRadius()),
                        poste.getY() + Math.sin(e.calculateAngle(poste, position)) * (getRadius() + e.getFieldPosteRadius())
                );
                intraCollision = true;

            }
            if (e.distance(position, new Coordinate(e.getFieldWidth() / 2 + e.getFieldGoalSize() / 2, e.getFieldHeight() + e.getFieldPosteRadius())) < getRadius() + e.getFieldPosteRadius() - e.px(2.0)) {

                Coordinate poste = new Coordinate(e.getFieldWidth() / 2 + e.getFieldGoalSize() / 2, e.getFieldHeight() + e.getFieldPosteRadius());

                position.set(
                        poste.getX() + Math.cos(e.calculateAngle(poste, position)) * (getRadius() + e.getFieldPosteRadius()),
                        poste.getY() + Math.sin(e.calculateAngle(poste, position)) * (getRadius() + e.getFieldPosteRadius())
                );
                intraCollision = true;

            }

            //verificar borde: fuera del campo no puede solaparse con la linea de los postes
            if ((position.getY() - getRadius() < 0 || position.getY() + getRadius() > e.getFieldHeight()) && ((position.getX() - getRadius() <= e.getFieldWidth() / 2 - e.getFieldGoalSize() / 2 && position.getX() + getRadius() >= e.getFieldWidth() / 2 - e.getFieldGoalSize() / 2) || (position.getX() - getRadius() <= e.getFieldWidth() / 2 + e.getFieldGoalSize() / 2 && position.getX() + getRadius() >= e.getFieldWidth() / 2 + e.getFieldGoalSize() / 2))) {
                // Any target whose disc crosses a goal line while straddling either post's x
                // coordinate is rejected outright, even after the post nudges above.
                tmpAvailablePlayerCollisionPosition &= false;
            }

            //si se ha desplazado el destino se vuelve a comprobar
            if (intraCollision && iterations < 100) {
                // Re-runs the whole validation on the moved target, as long as passes remain.
                continue;
            }

            // Only valid placements are stored, and setPosition stores a copy of the coordinate.
            if (tmpAvailablePlayerCollisionPosition && iterations < 100) {
                setPosition(position);
            }

            return tmpAvailablePlayerCollisionPosition;

        }//loop intraCollision
    }//setTacticalPosition

    /**
     * Starts a shot or a pushed motion. It also clears movementFromWall and the selection flag and
     * marks the match as having something in motion, which onDraw checks before showing selection
     * halos.
     */
    public void move(double movementAngle, double movementSpeed, double field_friction) {
        movement = true;
        movementFromWall = false;
        movementSelected = false;
        e.somethingInMovement = true;
        angle = movementAngle;
        // The speed is rounded through float and then capped at 30.
        speed = (float) movementSpeed;
        if(speed>30) //velocidad máxima
            speed = 30;

        // Reduces algebraically to aceleration = friction * 9.8 / 10, independent of speed;
        // friction 0.5 gives 0.49 per step. A speed of 0 makes this 0/0, which is NaN, and a
        // negative speed makes it negative; both fail the test below and get the fixed 0.5.
        double acelerationTime = (float) (speed * speed / (field_friction * 9.8));
        //cuantos frames tardará en llegar a 0 y parar
        acelerationTime /= speed;
        //si va a hacer falta algun frame para parar
        if(acelerationTime>0)
            aceleration = speed / (acelerationTime * 10);
        else
            aceleration = 0.5;
    }

    /**
     * Advances one step of motion. In order it saves previousPosition, guards against NaN, moves,
     * brakes, resolves walls, then posts, then goal sides, then collides with the ball and then
     * with every player, and ends the move when speed is used up. Each stage can rewrite Position,
     * angle and speed before the next one reads them.
     */
    public void updatePosition(ArrayList<Player> players, Ball ball, Field field) {
        if (movement) {
            // Must be taken before moving: the post and goal-side checks compare against it to
            // find where the player came from.
            previousPosition = Position.clone();

            if(Double.isNaN(speed))
                speed = 0;

            if(Double.isNaN(angle))
                angle = 0;

            //move
            Position.move(angle, speed);

            // Hability matches add up the distance covered this step.
            if (e.HabilityMatch()) {
                e.currentPlayersMovement += e.distance(previousPosition, Position);
            }

            //frenado por aceleracion y friccion
            speed = speed - aceleration - (e.getFieldFriction() * getFriction());

            //fuera por la derecha
            if (Position.getX() + getRadius() > e.getFieldWidth() + e.getFieldWallDistance()) {

                // Right wall, at field width + wall distance. The new speed comes from
                // e.getSpeedCollition with a near-immovable partner of mass 100000, divided by 5.
                // While e.simulating, the player is sent to (0,0) and every player's move is
                // ended.
                double newChoqueSpeed = e.getSpeedCollition(1, getPower(), getSpeedForColision(), 100000, 1, (Math.PI * 2 - angle));
                speed = newChoqueSpeed / 5;
                if (e.simulating) {
                    Position.set(0, 0);
                    for (Player p1 : players) {
                        p1.endMove(players, ball);
                    }
                }

                bounceNormalAngle = Math.PI * 2;
                // 3π - angle is the same as π - angle modulo 2π, which mirrors the x component:
                // heading 0 becomes 3π, that is, back along -x.
                double newAngle = (Math.PI * 2) * 2 - Math.PI - angle;

                angle = newAngle;
                // Clamps the disc just inside the wall so the next step does not trigger the
                // bounce again.
                Position.set(e.getFieldWidth() + e.getFieldWallDistance() - getRadius(), Position.getY());

                movementFromWall = true;
                e.vibrate(statWeight * speed);


            } else if (Position.getX() - getRadius() < -e.getFieldWallDistance()) { //fuera por la izquierda

                // Left wall. This is an else-if of the right wall, but the top and bottom checks
                // below are separate, so a corner hit can bounce on both axes in one step.
                double newChoqueSpeed = e.getSpeedCollition(1, getPower(), getSpeedForColision(), 100000, 1, (Math.PI - angle));
                speed = newChoqueSpeed / 5;
                if (e.simulating) {
                    Position.set(0, 0);
                    for (Player p1 : players) {
                        p1.endMove(players, ball);
                    }
                }

                bounceNormalAngle = Math.PI;
                // π - angle again mirrors x: heading π becomes 0.
                double newAngle = Math.PI * 2 - Math.PI - angle;

                angle = newAngle;

                Position.set(-e.getFieldWallDistance() + getRadius(), Position.getY());

                movementFromWall = true;
                e.vibrate(statWeight * speed);
            }

            //fuera por abajo
            if (Position.getY() + getRadius() > e.getFieldHeight() + e.getFieldWallDistance()) {

                // Bottom wall at field height + wall distance.
                double newChoqueSpeed = e.getSpeedCollition(1, getPower(), getSpeedForColision(), 100000, 1, ((Math.PI / 2 * 3) - angle));
                speed = newChoqueSpeed / 5;
                if (e.simulating) {
                    Position.set(0, 0);
                    for (Player p1 : players) {
                        p1.endMove(players, ball);
                    }
                }
                bounceNormalAngle = Math.PI / 2;
                // This reduces to -angle, mirroring the y component: heading π/2 (moving +y)
                // becomes -π/2.
                double newAngle = (Math.PI / 2) * 2 - Math.PI - angle;

                angle = newAngle;
                Position.set(Position.getX(), e.getFieldHeight() + e.getFieldWallDistance() - getRadius());

                movementFromWall = true;
                e.vibrate(statWeight * speed);

            }
            //fuera por arriba
            else if (Position.getY() - getRadius() < -e.getFieldWallDistance()) {
                // Top wall. The angle below is 2π - angle, which is also a mirror of y.
                double newChoqueSpeed = e.getSpeedCollition(1, getPower(), getSpeedForColision(), 100000, 1, ((Math.PI / 2) - angle));
                speed = newChoqueSpeed / 5;
                if (e.simulating) {
                    Position.set(0, 0);
                    for (Player p1 : players) {
                        p1.endMove(players, ball);
                    }
                }
                bounceNormalAngle = (Math.PI + Math.PI / 2);
                double newAngle = (Math.PI + Math.PI / 2) * 2 - Math.PI - angle;

                angle = newAngle;

                Position.set(Position.getX(), -e.getFieldWallDistance() + getRadius());

                movementFromWall = true;
                e.vibrate(statWeight * speed);

            }

            // The four post centres, one post radius beyond each goal line; they match the ones
            // used in setTacticalPosition.
            Coordinate locPuLeftPos = new Coordinate(e.getFieldWidth() / 2 - e.getFieldGoalSize() / 2, -e.getFieldPosteRadius());
            Coordinate locPuRightPos = new Coordinate(e.getFieldWidth() / 2 + e.getFieldGoalSize() / 2, -e.getFieldPosteRadius());

            Coordinate vtePuLeftPos = new Coordinate(e.getFieldWidth() / 2 - e.getFieldGoalSize() / 2, e.getFieldHeight() + e.getFieldPosteRadius());
            Coordinate vtePuRightPos = new Coordinate(e.getFieldWidth() / 2 + e.getFieldGoalSize() / 2, e.getFieldHeight() + e.getFieldPosteRadius());

            //comprobar colision con postes

            //poste izquierda LOCAL
            if (e.distance(Position, locPuLeftPos) < getRadius() + e.getFieldPosteRadius()) {

                // The bounce normal is the direction from the previous position to this post's
                // centre, via atan2. Only one post is handled per step because the checks form an
                // else-if chain.
                double dx = e.getFieldWidth() / 2 - e.getFieldGoalSize() / 2 - previousPosition.getX();
                double dy = -e.getFieldPosteRadius() - previousPosition.getY();

                double newAngle = Math.atan2(dy, dx);
                bounceNormalAngle = newAngle;

                // x steps back from the post's x by (post radius + own radius) · cos(normal), and
                // y is set to -(post radius + own radius) · sin(normal).
                double displacementx = e.getFieldWidth() / 2 - e.getFieldGoalSize() / 2 - (e.getFieldPosteRadius() + getRadius()) * Math.cos(newAngle);
                double displacementy = (e.getFieldPosteRadius() + getRadius()) * Math.sin(newAngle) * -1;
                Position.set(displacementx, displacementy);

                // Speeds of 1 or less keep their value; only faster contacts recompute it through
                // the collision formula.
                if (speed > 1)
                    speed = e.getSpeedCollition(1, getPower(), getSpeedForColision(), 100000, 1, bounceNormalAngle * 2) / 5;
                // Reflects the heading about the normal: normal 0 with heading 0 gives -π, a
                // straight rebound.
                angle = newAngle * 2 - Math.PI - angle;
                movementFromWall = true;
                e.vibrate(statWeight * speed);
            }
            //poste der LOCAL
            else if (e.distance(Position, locPuRightPos) < getRadius() + e.getFieldPosteRadius()) {
                double dx = e.getFieldWidth() / 2 + e.getFieldGoalSize() / 2 - previousPosition.getX();
                double dy = -e.getFieldPosteRadius() - previousPosition.getY();

                double newAngle = Math.atan2(dy, dx);
                bounceNormalAngle = newAngle;

                // The right local post uses the same normal and reflection; only the x reference
                // changes to the right post.
                double displacementx = (e.getFieldPosteRadius() + getRadius()) * Math.cos(newAngle);
                double displacementy = (e.getFieldPosteRadius() + getRadius()) * Math.sin(newAngle) * -1;
                Position.set(e.getFieldWidth() / 2 + e.getFieldGoalSize() / 2 - displacementx, displacementy);

                if (speed > 1)
                    speed = e.getSpeedCollition(1, getPower(), getSpeedForColision(), 100000, 1, bounceNormalAngle * 2) / 5;
                angle = newAngle * 2 - Math.PI - angle;
                movementFromWall = true;
                e.vibrate(statWeight * speed);

            }
            //poste izquierda VISITANTE
            else if (e.distance(Position, vtePuLeftPos) < getRadius() + e.getFieldPosteRadius()) {

                // Visitor posts measure y back from H: y = H - (post radius + own radius) ·
                // sin(normal).
                double dx = e.getFieldWidth() / 2 - e.getFieldGoalSize() / 2 - previousPosition.getX();
                double dy = e.getFieldHeight() + e.getFieldPosteRadius() - previousPosition.getY();

                double newAngle = Math.atan2(dy, dx);
                bounceNormalAngle = newAngle;

                double displacementx = (e.getFieldPosteRadius() + getRadius()) * Math.cos(newAngle);
                double displacementy = e.getFieldHeight() - (e.getFieldPosteRadius() + getRadius()) * Math.sin(newAngle);
                Position.set(e.getFieldWidth() / 2 - e.getFieldGoalSize() / 2 - displacementx, displacementy);

                if (speed > 1)
                    speed = e.getSpeedCollition(1, getPower(), getSpeedForColision(), 100000, 1, bounceNormalAngle * 2) / 5;

                double newAngle2 = newAngle * 2 - Math.PI - angle;
                angle = newAngle2;
                movementFromWall = true;
                e.vibrate(statWeight * speed);
            }
            //poste der VISITANTE
            else if (e.distance(Position, vtePuRightPos) < getRadius() + e.getFieldPosteRadius()) {
                double dx = e.getFieldWidth() / 2 + e.getFieldGoalSize() / 2 - previousPosition.getX();
                double dy = e.getFieldHeight() + e.getFieldPosteRadius() - previousPosition.getY();

                double newAngle = Math.atan2(dy, dx);
                bounceNormalAngle = newAngle;

                double displacementx = (e.getFieldPosteRadius() + getRadius()) * Math.cos(newAngle);
                double displacementy = e.getFieldHeight() - (e.getFieldPosteRadius() + getRadius()) * Math.sin(newAngle);
                Position.set(e.getFieldWidth() / 2 + e.getFieldGoalSize() / 2 - displacementx, displacementy);

                if (speed > 1)
                    speed = e.getSpeedCollition(1, getPower(), getSpeedForColision(), 100000, 1, bounceNormalAngle * 2) / 5;

                double newAngle2 = newAngle * 2 - Math.PI - angle;
                angle = newAngle2;
                movementFromWall = true;
                e.vibrate(statWeight * speed);
            }

            //comprobar que no salga atravéz de las porterias
            if (Position.getY() < 0 || Position.getY() > e.getFieldHeight()) {
                // Behind either goal line, the four goal-side rectangles block passage through the
                // net's sides.
                if (field.localGoalLeft.inAreaExclude(Position, getRadius()) || field.localGoalRight.inAreaExclude(Position, getRadius()) || field.visitanteGoalLeft.inAreaExclude(Position, getRadius()) || field.visitanteGoalRight.inAreaExclude(Position, getRadius())) {

                    //facing angle
                    if (previousPosition.getX() < Position.getX()) {
                        // The normal is π when moving toward +x and 2π when moving toward -x. With
                        // no x change, the normal from the last bounce is kept.
                        bounceNormalAngle = Math.PI; //180
                    } else if (previousPosition.getX() > Position.getX()) {
                        bounceNormalAngle = Math.PI * 2; //360
                    }

                    if (field.localGoalLeft.inAreaExclude(Position, getRadius())) {
                        if (previousPosition.getX() < Position.getX()) { //por la izquierda
                            // Pushed 1 unit past the rectangle edge on the side it approached
                            // from, so the next step does not detect it again.
                            Position.set(field.localGoalLeft.start.getX() - getRadius() - 1, Position.getY());
                        } else {
                            Position.set(field.localGoalLeft.end.getX() + getRadius() + 1, Position.getY());
                        }
                    } else if (field.localGoalRight.inAreaExclude(Position, getRadius())) {
                        if (previousPosition.getX() < Position.getX()) {
                            Position.set(field.localGoalRight.start.getX() - getRadius() - 1, Position.getY());
                        } else {
                            Position.set(field.localGoalRight.end.getX() + getRadius() + 1, Position.getY());
                        }
                    } else if (field.visitanteGoalLeft.inAreaExclude(Position, getRadius())) {
                        if (previousPosition.getX() < Position.getX()) {
                            Position.set(field.visitanteGoalLeft.start.getX() - getRadius() - 1, Position.getY());
                        } else {
                            Position.set(field.visitanteGoalLeft.end.getX() + getRadius() + 1, Position.getY());
                        }
                    } else if (field.visitanteGoalRight.inAreaExclude(Position, getRadius())) {
                        if (previousPosition.getX() < Position.getX()) {
                            Position.set(field.visitanteGoalRight.start.getX() - getRadius() - 1, Position.getY());
                        } else {
                            Position.set(field.visitanteGoalRight.end.getX() + getRadius() + 1, Position.getY());
                        }
                    }

                    if (speed > 1)
                        speed = e.getSpeedCollition(1, getPower(), getSpeedForColision(), 100000, 1, bounceNormalAngle * 2) / 5;

                    // Both normals reduce to π - angle modulo 2π, which mirrors the x component.
                    double newAngle = bounceNormalAngle * 2 - Math.PI - angle;
                    angle = newAngle;
                    movementFromWall = true;
                    e.vibrate(statWeight * speed);
                }
            }

            // The ball is handled before players, so a kick can change this step's speed before
            // player collisions read it.
            DetectCollision(ball);

            //detectamos otros jugadores solo si no salieron los dos
            for (Player p : players) {
                // Self-collision is skipped inside DetectCollision by comparing Id.
                if (this.isAvailable() && p.isAvailable()) {
                    DetectCollision(p, ball);

                }
            }

            // Braking can take the speed below zero, so any value at or under zero ends the move.
            if (speed <= 0) {
                endMove(players, ball);
            }


        }
    }

    /**
     * Stops this player. When at the time of the check no player and not the ball is moving, it
     * hands control back through e.finishingMovement().
     */
    public void endMove(ArrayList<Player> players, Ball ball) {
        speed = 0;
        movement = false;

        boolean isSomePlayerMoving = false;

        //si ningún player se está moviendo, se libera el control del juego
        for (Player playerstatus : players) {
            // Scans every player, including this one, whose movement flag was cleared just above.
            if (!isSomePlayerMoving && playerstatus.movement)
                isSomePlayerMoving = true;
        }

        if (!isSomePlayerMoving && ball.movement)
            isSomePlayerMoving = true;

        if (!isSomePlayerMoving) {
            e.finishingMovement();
        }
    }

    /**
     * Handles overlap with another player. It may record a foul and card, then separates the two
     * discs and shares the momentum. It returns true whenever an overlap was handled, and false
     * when a fault is already pending, an Id matches, either player is unavailable, or the discs
     * do not touch.
     */
    public boolean DetectCollision(Player p, Ball ball) {
        if (Id != p.Id && !e.faultDetected) {
            if (isAvailable() && p.isAvailable()) {
                if (e.distance(Position, p.Position) < (getRadius() + p.getRadius())) {

                    boolean playerFault = false;

                    // A foul needs all of the following: neither player touched the ball this
                    // move, this team is on turn, the two players are on different teams, the
                    // collision speed is above 10, and the match is not a hability one. Right
                    // after a bounce the collision speed is fixed at 5, so such hits never count.
                    if (!ballTouchedInThisMovement && !p.ballTouchedInThisMovement && team.isCurrentTurn && team != p.team && getSpeedForColision() > 10 && !e.HabilityMatch()) {
                        if (!e.simulating) {
                            // The fifth accumulated foul forces a card and resets the count to 0.
                            faults++;
                            if (faults > 4) {
                                faults = 0;
                                playerFault = true;
                            }

                            // In the y < H/2 half for local (y > H/2 for visitor) the card
                            // threshold is speed × power > 8; elsewhere it is > 12. For example,
                            // speed 11 at power 0.9 gives 9.9, a card only in the first half.
                            if ((team.isLocal() && Position.getY() < e.getFieldHeight() / 2 || team.isVisitante() && Position.getY() > e.getFieldHeight() / 2) && (getSpeedForColision() * getPower() > 8)) {
                                playerFault = true;
                            } else if ((team.isLocal() && Position.getY() >= e.getFieldHeight() / 2 || team.isVisitante() && Position.getY() <= e.getFieldHeight() / 2) && (getSpeedForColision() * getPower() > 12)) {
                                playerFault = true;
                            }

                            if (playerFault) {
                                e.actionPlayer = Id;

                                card++;
                                // The second card stops the player at once, and e.faultCard
                                // records 2 instead of 1.
                                if (card >= 2) {
                                    speed = 0;
                                    movement = false;
                                    e.faultCard = 2;
                                } else {
                                    e.faultCard = 1;
                                }
                            }

                            // The fault kind passed to e.fault depends on whether the fouled
                            // player is more than H/4 from the ball while the ball is in the same
                            // half as the first card test. The foul is placed at a copy of the
                            // fouled player's position.
                            if (e.distance(p.Position, ball.Position) > e.getFieldHeight() / 4 && (team.isLocal() && ball.Position.getY() < e.getFieldHeight() / 2 || team.isVisitante() && ball.Position.getY() > e.getFieldHeight() / 2)) {
                                e.fault(3, p.Position.clone());
                            } else {
                                e.fault(0, p.Position.clone());
                            }
                        } else {
                            // While simulating, fouls only raise a flag and a fault at the contact
                            // point; no counts or cards change.
                            e.simulating_fault = true;
                            e.fault(0, p.Position.clone());
                        }
                    }

                    if (e.simulating) {
                        // Any player-to-player contact costs 20000 points in a simulated score.
                        e.cpu_simulating_puntuation -= 20000;
                    }

                    // The contact direction from this player to p, shadowing the heading field.
                    // The heading is still read through this.angle.
                    double angle = Math.atan2(p.Position.getY() - Position.getY(), p.Position.getX() - Position.getX());

                    double xm = Math.cos(angle) * (p.getRadius() + getRadius());
                    double ym = Math.sin(angle) * (p.getRadius() + getRadius());

                    if (e.checkIterations()) {

                        // Places this player at exactly touching distance behind p along the
                        // contact line.
                        Position.set(p.Position.getX() - xm, p.Position.getY() - ym);

                        // Momentum passes only when this player moves faster than 1. p is launched
                        // along the contact line with the formula's result for code 1, and this
                        // player keeps its heading at the result for code 2. Both move() calls
                        // reset their targets' wall flags.
                        if (speed > 1) {

                            double newChoqueSpeedP = e.getSpeedCollition(1, getWeight(), getSpeedForColision(), p.getWeight(), getPower(), (angle - this.angle));
                            p.move(angle, newChoqueSpeedP, e.getFieldFriction());

                            double newChoqueSpeed = e.getSpeedCollition(2, getWeight(), getSpeedForColision(), p.getWeight(), getPower(), (angle - this.angle));
                            move(this.angle, newChoqueSpeed, e.getFieldFriction());
                        }
                    }

                    if (!e.simulating) {
                        if (playerFault) {
                            if (card >= 2) {
                                // A second card sends the player back to its start spot; from now
                                // on isAvailable is false, so it is neither drawn nor collided
                                // with.
                                setToStartPosition();
                            }
                        }

                        e.vibrate(statWeight * speed);
                        e.playSound(1);
                    }

                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Kicks the ball when the discs touch and no fault is pending. The previous position is
     * rebuilt by stepping back along the heading by the current speed, and the kick direction runs
     * from that point to the ball's centre. Each kick reads four entries of the random pool:
     * elevation chance, elevation height, curve offset and curve divisor. It then sets the ball's
     * and this player's speeds and updates last-touch and double-touch tracking.
     */
    public boolean DetectCollision(Ball b) {
        if (e.distance(Position, b.Position) <= (getRadius() + b.getRadius()) && !e.faultDetected) {


            double playerPreviousPositionX = Position.getX() - (Math.cos(angle) * speed);
            double playerPreviousPositionY = Position.getY() - (Math.sin(angle) * speed);

            double angle = Math.atan2(b.Position.getY() - playerPreviousPositionY, b.Position.getX() - playerPreviousPositionX);

            double xm = Math.cos(angle) * (b.getRadius() + getRadius() + 1);
            double ym = Math.sin(angle) * (b.getRadius() + getRadius() + 1);

            // One extra unit of gap keeps the ball from being detected again on the next step.
            Position.set(b.Position.getX() - xm, b.Position.getY() - ym);


            // The ball is lifted when technique ≥ the random draw (0..5). Technique 3 lifts on
            // draws 0 to 3, four of six values, and technique 5 always lifts.
            int diffFromTechtoElevateTheBall=statTechnique-randoms[randomsCurrentIndex];
            if(diffFromTechtoElevateTheBall>=0) {
                b.elevateBall = true;
            }
            updateRandomsCurrentIndex();

            // The cast applies to b.weight before doubling. For example, if b.weight is 3 and the
            // draw is 2, the height is 18 - 6 + 2 = 14.
            b.playerElevation = 18 - (int) b.weight * 2 + randoms[randomsCurrentIndex]; //elevado variable con el peso
            updateRandomsCurrentIndex();

            b.effectBall = true;

            // Four times the ball's kick speed sets the curve damping: 140 - velAux, clamped to
            // 60..140. velAux 40 gives 100, and velAux 100 gives 40, which is clamped to 60, so
            // harder kicks curve more.
            double velAux = e.getSpeedCollition(1, getWeight(), getSpeedForColision(), b.getWeight(), getPower(), (this.angle - angle)) * 4;

            double ratioMinMaxVel = 140 - velAux;
            if (ratioMinMaxVel > 140) {
                ratioMinMaxVel = 140;
            }
            if (ratioMinMaxVel < 60) {
                ratioMinMaxVel = 60;
            }


            double ral1 = e.angleTo360(this.angle);
            double ral2 = e.angleTo360(e.calculateAngle(Position, b.Position));

            double eff = (5 - randoms[randomsCurrentIndex]) / 50;
            updateRandomsCurrentIndex();

            // The curve's size is the angular gap between the heading and the contact direction.
            // Its sign is flipped when the heading is ahead of the contact angle by less than π,
            // or behind it by more than π. For example, heading 0.2 against contact 0.1 gives a
            // negative curve.
            b.effectAngle = e.distanceBetweenAngles(ral1, ral2);
            if ((ral1 > ral2) && (ral1 - ral2 < Math.PI)) {
                b.effectAngle = -b.effectAngle;
            } else if ((ral1 < ral2) && (ral2 - ral1 > Math.PI)) {
                b.effectAngle = -b.effectAngle;
            }

            b.effectAngle = (b.effectAngle + eff) / ratioMinMaxVel;

            // Further damping from the pool: draw 0 divides by 3, draw 1 by 2, and draws 2 to 5 by
            // 1.
            int ratioPower = 3 - randoms[randomsCurrentIndex];
            if (ratioPower < 1) ratioPower = 1;
            updateRandomsCurrentIndex();
            b.effectAngle = b.effectAngle / ratioPower;

            if (e.simulating) {
                // Simulated kicks always lift the ball to a fixed height of 20.
                b.elevateBall = true;
                b.playerElevation = 20;
            }

            b.move(angle, e.getSpeedCollition(1, getWeight(), getSpeedForColision(), b.getWeight(), getPower(), this.angle - angle), e.getFieldFriction());

            // A kick-off after the ball went out quarters the player's speed and halves the
            // ball's. Outside simulation the flag is then cleared, so only the first such kick is
            // dampened.
            if(b.outOfBoundsKickOff){
                speed = speed / 4;
                b.speed = b.speed / 2;
                if (!e.simulating)
                    b.outOfBoundsKickOff = false;
            }

            // The player keeps its heading but takes the formula's second result as its new speed.
            speed = e.getSpeedCollition(2, getWeight(), getSpeedForColision(), b.getWeight(), getPower(), this.angle - angle);

            // Last-touch credit is not recorded while the ball is out of bounds.
            if (!e.outOfBounds)
                e.lastPlayerTouchBall = Id;

            e.vibrate(statWeight * speed);
            e.playSound(1);
            ballTouchedInThisMovement = true;

            // The first touch after tactical placement records this Id. A touch by a different
            // player resets it to -1. The same player touching again with no one in between calls
            // e.fault(1), passing the ball's own Position object rather than a clone.
            if (!b.touchedAfterTactical) {
                b.touchedAfterTacticalPlayerId = Id;
                b.touchedAfterTactical = true;
            } else {
                if (b.touchedAfterTacticalPlayerId != Id)
                    b.touchedAfterTacticalPlayerId = -1;
                else //si el mismo toco dos veces seguidas
                {
                    e.fault(1, b.Position);
                }

            }

            return true;
        }
        return false;
    }

    //DetectCollision with fieldelement
    public boolean DetectCollision(FieldElement f) {
        // Same push-back and kick geometry as the ball, for field elements that are not decoration
        // only. The element takes the first formula result and this player the second. Hability
        // matches lose 4 × the player's new speed from the collision score.
        if (!f.only_decoration && e.distance(Position, f.Position) < getRadius() + f.getRadius()) {

            double playerPreviousPositionX = Position.getX() - (Math.cos(angle) * speed);
            double playerPreviousPositionY = Position.getY() - (Math.sin(angle) * speed);

            double angle = Math.atan2(f.Position.getY() - playerPreviousPositionY, f.Position.getX() - playerPreviousPositionX);

            double xm = Math.cos(angle) * (f.getRadius() + getRadius() + 1);
            double ym = Math.sin(angle) * (f.getRadius() + getRadius() + 1);

            Position.set(f.Position.getX() - xm, f.Position.getY() - ym);

            f.move(angle, e.getSpeedCollition(1, getWeight(), getSpeedForColision(), f.getWeight(), getPower(), this.angle - angle), e.getFieldFriction());
            speed = e.getSpeedCollition(2, getWeight(), getSpeedForColision(), f.getWeight(), getPower(), this.angle - angle);

            if (e.HabilityMatch()) {
                e.collisionsScore -= speed * 4;
            }
        }
        return false;
    }
    /**
     * Walks the random pool in a cycle, wrapping to 0 at its length.
     */
    public void updateRandomsCurrentIndex() {
        randomsCurrentIndex++;
        if(randomsCurrentIndex >= randoms.length) {
            randomsCurrentIndex = 0;
        }
    }
    public boolean checkPosition(ArrayList<Player> players, Ball ball) {
        // Returns false after any correction and true when nothing was changed. Crossing the outer
        // wall puts the disc back inside the field edge itself (W - r or r), not at the wall line.
        if (Position.getX() + getRadius() > e.getFieldWidth() + e.getFieldWallDistance()) {
            Position.set(e.getFieldWidth() - getRadius(), Position.getY());
            return false;
        } else if (Position.getX() - getRadius() < -e.getFieldWallDistance()) {
            Position.set(getRadius(), Position.getY());
            return false;
        } else if (Position.getY() + getRadius() > e.getFieldHeight() + e.getFieldWallDistance() && (Position.getX() - getRadius() < e.getFieldWidth() / 2 - e.getFieldGoalSize() / 2) && (Position.getX() + getRadius() > e.getFieldWidth() / 2 + e.getFieldGoalSize() / 2)) {
            Position.set(Position.getX(), e.getFieldHeight() - getRadius());
            return false;
        } else if (Position.getY() - getRadius() < -e.getFieldWallDistance() && (Position.getX() - getRadius() < e.getFieldWidth() / 2 - e.getFieldGoalSize() / 2) && (Position.getX() + getRadius() > e.getFieldWidth() / 2 + e.getFieldGoalSize() / 2)) {
            Position.set(Position.getX(), getRadius());
            return false;
        } else if(e.checkIterations()) {
            // Only the first overlapping available player is resolved per call; later overlaps
            // wait for another call.
            for(Player p : players) {
                if (Id != p.Id) {
                	if (this.isAvailable() && p.isAvailable()) {
						
                		if (e.distance(Position, p.Position) < getRadius() + p.getRadius()) {

                            // At zero distance the separation angle would be undefined, so the
                            // disc is first nudged 1 unit.
                            if (e.distance(Position, p.Position) == 0)
                                Position.move(team.local?-Math.PI:Math.PI, 1);

                            Coordinate finalPos = new Coordinate(0, 0);
                            finalPos.set(Position.clone());

                            //calculamos el ángulo final
                            double finalAngle = e.calculateAngle(Position, p.Position);

                            //distancia que falta para que no se solapen
                            double finalDistance = (getRadius() + p.getRadius()) - e.distance(Position, p.Position);

                            // Steps directly away from p by the overlap. For example, radii 48 +
                            // 48 at a distance of 90 move it 6 units.
                            finalPos.move(finalAngle + Math.PI, finalDistance);

                            if (finalPos.getX() + getRadius() > e.getFieldWidth()) {
                                Position.set(finalPos);
                            } else if (finalPos.getX() - getRadius() < 0) {
                                Position.set(finalPos);
                            } else if (finalPos.getY() + getRadius() > e.getFieldHeight()) {
                                Position.set(finalPos);
                            } else if (finalPos.getY() - getRadius() < 0) {
                                Position.set(finalPos);
                            } else {
                                Position.set(finalPos);
                            }

                            //check ball player distance
                            if (e.distance(ball.Position, Position) < e.getFieldGoalSize() / 2 + ball.getRadius() + p.getRadius()) {
                                Position.move(e.calculateAngle(ball.Position, Position), e.getFieldGoalSize() / 2 + ball.getRadius() + p.getRadius());
                            }

                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }
	/**
	 * Drawn only for an available, unselected player with possession whose team is on turn. A
	 * faint ring marks the possession radius, then two filled circles grow from the centre to that
	 * radius while fading, running out of step.
	 */
	public void drawPosesion(Canvas canvas) {
        if (isAvailable() && !movementSelected && hasPosesion && team.isCurrentTurn) {
		    Paint paint = new Paint();
            paint.setColor(Color.parseColor("#40FFFFFF"));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            canvas.drawCircle(e.gX(Position.getX()), e.gY(Position.getY()), e.px(getPosesionRadius()), paint);
            paint = new Paint();
            paint.setColor(Color.parseColor("#FFFFFF"));
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(4);

            //dos circunferencias expandiendose desfasadas
            if (currentTurnTime1 == currentTurnTime2) {
                // If the counters ever coincide they are reset to 0 and 100, keeping the two
                // circles apart.
                currentTurnTime1 = 0;
                currentTurnTime2 = 100;
            }

            if (currentTurnTime1 > 200)
                currentTurnTime1 = 0;
            //aceleración
            currentTurnTime1 = currentTurnTime1 + (3 + Math.round(currentTurnTime1 / 100));
            paint.setAlpha(100 - (int) ((double) currentTurnTime1 * 50 / 200));
            canvas.drawCircle(e.gX(Position.getX()), e.gY(Position.getY()), (float) (e.px(getPosesionRadius()) * ((double) currentTurnTime1 / 200)), paint);

            if (currentTurnTime2 > 200) {
                currentTurnTime2 = 0;
            }

            currentTurnTime2 = currentTurnTime2 + (3 + Math.round(currentTurnTime2 / 100));
            paint.setAlpha(100 - (int) ((double) currentTurnTime2 * 50 / 200));
            canvas.drawCircle(e.gX(Position.getX()), e.gY(Position.getY()), (float) (e.px(getPosesionRadius()) * ((double) currentTurnTime2 / 200)), paint);
        }
    }
    /**
     * Skips all drawing during simulation unless e.debug_simulation is set, and draws nothing for
     * a carded-out player. Layers in order: selection arrows, the hidden-goalkeeper early return,
     * the name and stats text, then a selection halo or a shadow, the shirt, the tinted cap mask,
     * and the card badge.
     */
    public void onDraw(Canvas canvas) {


        if(e.simulating && !e.debug_simulation) return;

        if (isAvailable()) {

            Paint paint = new Paint();

            //flechas de seleccion en modo tactico
            if (!e.simulating && e.inTacticalMode() && !e.onlyViewMode && (isSelectable() || isSelectableOutOfBounds())) {
                // Two passes over the same arrows: the fill uses color1, and the outline uses
                // color2 only when the shirt has a style and a second colour, since s is advanced
                // only then.
                ArrayList<Paint.Style> styles = new ArrayList<Paint.Style>(); // fill and stroke
                styles.add(Paint.Style.FILL);
                styles.add(Paint.Style.STROKE);

                int s = 0;
                for (Paint.Style style : styles) {

                    Paint bp = new Paint();
                    bp.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,4,e.ccs_activity.getResources().getDisplayMetrics()));
                    if(s==1) {
                        bp.setColor(Color.parseColor(team.shirt.color2));
                    }
                    else {
                        bp.setColor(Color.parseColor(team.shirt.color1));
                    }

                    if(team.shirt.style!=-1
                            && team.shirt.color2!=null
                            && team.shirt.color2!=""
                    ) {
                        s++;
                    }

                    // Arrows are drawn at alpha 153 normally and 76 during an out-of-bounds
                    // restart that has no kicker chosen yet.
                    if(!(e.getGameMode()=="OUTOFBOUNDS" && e.outOfBoundsKickerPlayerId==-1)) {
                        bp.setAlpha(153);
                    } else {
                        bp.setAlpha(76);
                    }

                    bp.setAntiAlias(true);
                    bp.setStyle(style);

                    // Four triangles point right, left, up and down, each with its base 1.25 radii
                    // from the centre and its tip at 1.75 radii (integer quarters of the radius).
                    Path path = new Path();
                    path.moveTo(e.gX(Position.getX() + getRadius() + getRadius() / 4), e.gY(Position.getY() - getRadius() / 2)); //punto inicial
                    path.lineTo(e.gX(Position.getX() + getRadius() * 1.5 + getRadius() / 4), e.gY(Position.getY())); //punto intermedio
                    path.lineTo(e.gX(Position.getX() + getRadius() + getRadius() / 4), e.gY(Position.getY() + getRadius() / 2)); //punto final
                    path.lineTo(e.gX(Position.getX() + getRadius() + getRadius() / 4), e.gY(Position.getY() - getRadius() / 2)); //volvemos al inicial
                    path.close();
                    canvas.drawPath(path, bp);

                    Path path2 = new Path();
                    path2.moveTo(e.gX(Position.getX() - getRadius() - getRadius() / 4), e.gY(Position.getY() - getRadius() / 2)); //punto inicial
                    path2.lineTo(e.gX(Position.getX() - getRadius() * 1.5 - getRadius() / 4), e.gY(Position.getY())); //punto intermedio
                    path2.lineTo(e.gX(Position.getX() - getRadius() - getRadius() / 4), e.gY(Position.getY() + getRadius() / 2)); //punto final
                    path2.lineTo(e.gX(Position.getX() - getRadius() - getRadius() / 4), e.gY(Position.getY() - getRadius() / 2)); //volvemos al inicial
                    path2.close();
                    canvas.drawPath(path2, bp);

                    Path path3 = new Path();
                    path3.moveTo(e.gX(Position.getX() - getRadius() / 2), e.gY(Position.getY() - getRadius() - getRadius() / 4)); //punto inicial
                    path3.lineTo(e.gX(Position.getX()), e.gY(Position.getY() - getRadius() * 1.5 - getRadius() / 4)); //punto intermedio
                    path3.lineTo(e.gX(Position.getX() + getRadius() / 2), e.gY(Position.getY() - getRadius() - getRadius() / 4)); //punto final
                    path3.lineTo(e.gX(Position.getX() - getRadius() / 2), e.gY(Position.getY() - getRadius() - getRadius() / 4)); //volvemos al inicial
                    path3.close();
                    canvas.drawPath(path3, bp);

                    Path path4 = new Path();
                    path4.moveTo(e.gX(Position.getX() - getRadius() / 2), e.gY(Position.getY() + getRadius() + getRadius() / 4)); //punto inicial
                    path4.lineTo(e.gX(Position.getX()), e.gY(Position.getY() + getRadius() * 1.5 + getRadius() / 4)); //punto intermedio
                    path4.lineTo(e.gX(Position.getX() + getRadius() / 2), e.gY(Position.getY() + getRadius() + getRadius() / 4)); //punto final
                    path4.lineTo(e.gX(Position.getX() - getRadius() / 2), e.gY(Position.getY() + getRadius() + getRadius() / 4)); //volvemos al inicial
                    path4.close();
                    canvas.drawPath(path4, bp);

                }
                paint = new Paint();
            }

            //portero rival oculto en el penalti
            if (e.inTacticalMode() && e.getGameMode().equals("PENALTY") && Type.equals("GK") && !team.isCurrentTurn && !isSelectable()) {

                // In a penalty, a goalkeeper not on turn and not selectable is hidden. A
                // placeholder image is drawn on the field's centre line at its real y, and nothing
                // else of this player is drawn. The bitmap is decoded and scaled on each call.
                Rect dst = new Rect(
                        e.gX(e.getFieldWidth() / 2 - getDrawRadius()),//x1
                        e.gY(Position.getY() - getDrawRadius()),//y1
                        e.gX(e.getFieldWidth() / 2 + getDrawRadius()),//x2
                        e.gY(Position.getY() + getDrawRadius())//y2
                );
                Bitmap gk = BitmapFactory.decodeResource(e.ccs_activity.getResources(), R.drawable.interrogant);
                gk = Bitmap.createScaledBitmap(gk, e.px(getRadius() * 2), e.px(getRadius() * 2), true);

                canvas.drawBitmap(gk, null, dst, null);
                return;
            }

            if (!e.simulating) {
                if (e.inTacticalMode()) {
                    paint.setColor(Color.parseColor("#CCFFFFFF"));

                    //Name text
                    paint.setTextSize(e.px(14.0));
                    // Centres the player name horizontally above the disc.
                    canvas.drawText(getName(), e.gX(Position.getX()) - paint.measureText(getName()) / 2, e.gY(Position.getY() - getRadius() - 2) - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);

                    //iconos stats a la derecha si caben, si no a la izquierda
                    if (e.gX(Position.getX() + getRadius()) + Environtment.mt_icon_weight.getWidth() + e.px(5.0) < e.getFieldWidth()) {
                        //icon weight
                        canvas.drawBitmap(Environtment.mt_icon_weight, e.gX(Position.getX() + getRadius() + 2), e.gY(Position.getY() - 5) - Environtment.mt_icon_weight.getHeight() - Environtment.mt_icon_strength.getHeight()/2, paint);
                        canvas.drawText(Integer.toString(statWeight), e.gX(Position.getX() + getRadius() + 7) + Environtment.mt_icon_weight.getWidth(), e.gY(Position.getY() - 5) - Environtment.mt_icon_weight.getHeight()/2 + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 4 - Environtment.mt_icon_strength.getHeight()/2, paint);

                        //icon strength
                        canvas.drawBitmap(Environtment.mt_icon_strength, e.gX(Position.getX()+getRadius() + 2), e.gY(Position.getY())-Environtment.mt_icon_strength.getHeight()/2, paint);
                        canvas.drawText(Integer.toString(statStrength), e.gX(Position.getX() + getRadius() + 7) + Environtment.mt_icon_strength.getWidth(), e.gY(Position.getY()) + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 4, paint);

                        //icon technique
                        canvas.drawBitmap(Environtment.mt_icon_technique, e.gX(Position.getX()+getRadius() + 2), e.gY(Position.getY() + 5) + Environtment.mt_icon_technique.getHeight() / 2, paint);
                        canvas.drawText(Integer.toString(statTechnique), e.gX(Position.getX() + getRadius() + 7) + Environtment.mt_icon_technique.getWidth(), e.gY(Position.getY() + 5) + Environtment.mt_icon_technique.getHeight()/2 + Environtment.mt_icon_technique.getHeight()/2 + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 4, paint);

                        //icon posesion
                        canvas.drawBitmap(Environtment.mt_icon_posesion, e.gX(Position.getX()+getRadius() + 2), e.gY(Position.getY() + 10) + Environtment.mt_icon_strength.getHeight() + Environtment.mt_icon_technique.getHeight()/2, paint);
                        canvas.drawText(Integer.toString(statPosesion), e.gX(Position.getX() + getRadius() + 7) + Environtment.mt_icon_posesion.getWidth(), e.gY(Position.getY() + 10) + Environtment.mt_icon_strength.getHeight() + Environtment.mt_icon_technique.getHeight()/2 + Environtment.mt_icon_posesion.getHeight()/2 + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 4, paint);
                    } else {
                        //icon weight
                        canvas.drawBitmap(Environtment.mt_icon_weight, e.gX(Position.getX() - getRadius() - 7) - Environtment.mt_icon_weight.getWidth() - paint.measureText(Integer.toString(5)), e.gY(Position.getY() - 5) - Environtment.mt_icon_weight.getHeight() - Environtment.mt_icon_strength.getHeight()/2, paint);
                        // On the left-hand layout, every icon and value is shifted further left by
                        // the width of one digit, so a single-digit stat fits beside its icon.
                        canvas.drawText(Integer.toString(statWeight), e.gX(Position.getX() - getRadius() - 2) - paint.measureText(Integer.toString(5)), e.gY(Position.getY() - 5) - Environtment.mt_icon_weight.getHeight()/2 + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 4 - Environtment.mt_icon_strength.getHeight()/2, paint);

                        //icon strength
                        canvas.drawBitmap(Environtment.mt_icon_strength, e.gX(Position.getX() - getRadius() - 7) - Environtment.mt_icon_strength.getWidth() -paint.measureText(Integer.toString(5)), e.gY(Position.getY())-Environtment.mt_icon_strength.getHeight()/2, paint);
                        canvas.drawText(Integer.toString(statStrength), e.gX(Position.getX() - getRadius() - 2) -paint.measureText(Integer.toString(5)), e.gY(Position.getY()) + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 4, paint);


                        //icon technique
                        canvas.drawBitmap(Environtment.mt_icon_technique, e.gX(Position.getX() - getRadius() - 7) -Environtment.mt_icon_technique.getWidth()-paint.measureText(Integer.toString(5)), e.gY(Position.getY() + 5) + Environtment.mt_icon_technique.getHeight() / 2, paint);
                        canvas.drawText(Integer.toString(statTechnique), e.gX(Position.getX() - getRadius() - 2) -paint.measureText(Integer.toString(5)), e.gY(Position.getY() + 5) + Environtment.mt_icon_technique.getHeight()/2 + Environtment.mt_icon_technique.getHeight()/2 + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 4, paint);

                        //icon posesion
                        canvas.drawBitmap(Environtment.mt_icon_posesion, e.gX(Position.getX() - getRadius() - 7) - Environtment.mt_icon_posesion.getWidth()-paint.measureText(Integer.toString(5)), e.gY(Position.getY() + 10) + Environtment.mt_icon_strength.getHeight() + Environtment.mt_icon_technique.getHeight()/2, paint);
                        canvas.drawText(Integer.toString(statPosesion), e.gX(Position.getX() - getRadius() - 2) -paint.measureText(Integer.toString(5)), e.gY(Position.getY() + 10) + Environtment.mt_icon_strength.getHeight() + Environtment.mt_icon_technique.getHeight()/2 + Environtment.mt_icon_posesion.getHeight()/2 + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 4, paint);
                    }

                } else if (e.settings_stats && !e.screenTouched && !e.onlyViewMode) {
                    // Outside tactical mode the stats show as
                    // "weight-strength-technique-possession": above the disc in the y > H/2 half,
                    // below it otherwise.
                    paint.setColor(Color.parseColor("#CCFFFFFF"));

                    //Stats text
                    paint.setTextSize(e.px(14.0));
                    if (Position.getY() > e.getFieldHeight() / 2) {
                        canvas.drawText(statWeight + "-" + statStrength + "-" + statTechnique + "-" + statPosesion, e.gX(Position.getX()) - paint.measureText(statWeight + "-" + statStrength + "-" + statTechnique + "-" + statPosesion) / 2, e.gY(Position.getY() - getRadius() - 2) - (paint.getFontMetrics().descent - paint.getFontMetrics().ascent) / 2, paint);
                    } else {
                        canvas.drawText(statWeight + "-" + statStrength + "-" + statTechnique + "-" + statPosesion, e.gX(Position.getX()) - paint.measureText(statWeight + "-" + statStrength + "-" + statTechnique + "-" + statPosesion) / 2, e.gY(Position.getY() + getRadius() + 2) + (paint.getFontMetrics().descent - paint.getFontMetrics().ascent), paint);
                    }
                }
            }

            // Halos appear only for a selectable human-team player while nothing moves. A player
            // with possession and no selection gets no halo here, because drawPosesion shows its
            // rings instead. Every other case draws a soft shadow.
            if (e.inPlayMode() && !e.somethingInMovement && isSelectable() && !team.cpu && !e.simulating) {


                if (movementSelected) { //player selected in focus

                    float x = e.gX(Position.getX());
                    float y = e.gY(Position.getY());
                    float r = e.px(getRadius()) + e.px(10.0);
                    paint.setShader(new RadialGradient(x, y, r, Color.parseColor("#FF000000"), Color.TRANSPARENT, Shader.TileMode.CLAMP));

                    RectF bounds = new RectF();
                    bounds.set(e.gX(Position.getX() - getRadius() - 10), e.gY(Position.getY() - getRadius() - 10), e.gX(Position.getX() + getRadius() + 10), e.gY(Position.getY() + getRadius() + 10));

                    canvas.drawOval(bounds, paint);
                    paint.setShader(null);

                } else if (!hasPosesion) {

                    //halo pulsante de jugador seleccionable
                    if (currentTurnTimeDirection) {
                        // The counter swings between -2 and 32 in steps of 2. Halved with integer
                        // division, it adds -1 to 16 units to the halo radius.
                        currentTurnTime += 2;
                    } else {
                        currentTurnTime -= 2;
                    }

                    if (currentTurnTime > 30) {
                        currentTurnTimeDirection = !currentTurnTimeDirection;
                    }

                    if (currentTurnTime < 0) {
                        currentTurnTimeDirection = !currentTurnTimeDirection;
                    }

                    Paint p = new Paint();
                    float xp = e.gX(Position.getX());
                    float yp = e.gY(Position.getY());
                    float rp = e.px(getRadius()) + e.px(currentTurnTime / 2);
                    p.setShader(new RadialGradient(xp, yp, rp, Color.parseColor("#FFFFFFFF"), Color.parseColor("#10FFFFFF"), Shader.TileMode.CLAMP));
                    canvas.drawCircle(e.gX(Position.getX()), e.gY(Position.getY()), e.px(getRadius()) + e.px(currentTurnTime / 2), p);

                }


            } else {

                //sombra
                float x = e.gX(Position.getX());
                float y = e.gY(Position.getY());
                float r = e.px(getRadius() * 1.3);
                paint.setShader(new RadialGradient(x, y, r, Color.parseColor("#FF000000"), Color.TRANSPARENT, Shader.TileMode.CLAMP));

                RectF bounds = new RectF();
                bounds.set(e.gX(Position.getX() - getRadius() * 1.3), e.gY(Position.getY() - getRadius() * 1.3), e.gX(Position.getX() + getRadius() * 1.3), e.gY(Position.getY() + getRadius() * 1.3));

                canvas.drawOval(bounds, paint);
                paint.setShader(null);
            }

            //tamaño del nombre ajustado al ancho de la chapa
            if (nameSize == 0) {

                // Starts the surname scale at 0.35 and lowers it by 0.01 until the surname
                // measures less than 1.9 draw radii. Non-positive results become 0.1. The result
                // is cached, so later radius changes do not refit it.
                paint.setTypeface(e.DorsalName);
                nameSize = 0.35;
                do {
                    nameSize -= 0.01;
                    paint.setTextSize(e.px(getDrawRadius() * nameSize));
                } while (paint.measureText(Surname) >= (getDrawRadius() * 1.90));

                if (nameSize <= 0) {
                    nameSize = 0.1;
                }
            }

            // The shirt draws the number and surname itself; the last argument is 1 for the local
            // team and 2 for the visitor.
            team.shirt.renderInMatch(e, canvas, paint, Position, getDrawRadius(), Number, Surname, nameSize, team.local ? 1 : 2);


            Rect dst = new Rect(
                    e.gX(Position.getX() - getDrawRadius()),//x1
                    e.gY(Position.getY() - getDrawRadius()),//y1
                    e.gX(Position.getX() + getDrawRadius()),//x2
                    e.gY(Position.getY() + getDrawRadius())//y2
            );

            // Multiply-blends the cap colour into the mask. The text "null" counts as no colour,
            // as does an empty or null value.
            if (capColor != null && !capColor.equals("null") && !capColor.equals("")) {
                paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor(capColor), PorterDuff.Mode.MULTIPLY));
                canvas.drawBitmap(getMask(), null, dst, paint);
                paint.setColorFilter(null);
            } else {
                canvas.drawBitmap(getMask(), null, dst, null);
            }

            //tarjeta
            if (card > 0) {

                // The badge circle sits on the disc's top-left corner. Unavailable players are not
                // drawn, so only card == 1 reaches here and takes the yellow fill.
                RectF bounds = new RectF();
                bounds.set(e.gX(Position.getX() - getRadius() - 10), e.gY(Position.getY() - getRadius() - 10), e.gX(Position.getX() - getRadius() + 10), e.gY(Position.getY() - getRadius() + 10));

                if (card == 1)
                    paint.setColor(Color.parseColor("#BBFFF700"));
                canvas.drawOval(bounds, paint);

                bounds = new RectF();
                bounds.set(e.gX(Position.getX() - getRadius() - 10), e.gY(Position.getY() - getRadius() - 10), e.gX(Position.getX() - getRadius() + 10), e.gY(Position.getY() - getRadius() + 10));

                float x = e.gX(Position.getX() - getRadius());
                float y = e.gY(Position.getY() - getRadius());
                float r = e.px(10.0);
                // A second oval at the same spot adds a radial shading gradient over the badge.
                paint.setShader(new RadialGradient(x, y, r, Color.parseColor("#00000000"), Color.parseColor("#25000000"), Shader.TileMode.CLAMP));
                canvas.drawOval(bounds, paint);
                paint.setShader(null);
            }
        } //if isAvailable
	}
    public Bitmap getMask() {return getMask(false);}
	/**
	 * Decodes the cap mask at first use or when forced: the "PL" type gets the player masks, and
	 * every other type gets the goalkeeper ones. Each has a plain and a "_2" variant chosen by
	 * whether capColor is set. The bitmap is scaled to twice the radius at load time; the larger
	 * selected radius only stretches it through the destination rectangle.
	 */
	public Bitmap getMask(boolean force) {
        if (force || mask == null) {
			if(Type.equals("PL")) {
					if (capColor == null || capColor.equals(null) || capColor.equals("")) {
						mask = Environtment.decodeSampledBitmapFromResource(e.ccs_activity.getResources(), R.drawable.cap_pl_mask, e.px(getRadius() * 2), e.px(getRadius() * 2));
					} else {
						mask = Environtment.decodeSampledBitmapFromResource(e.ccs_activity.getResources(), R.drawable.cap_pl_mask_2, e.px(getRadius() * 2), e.px(getRadius() * 2));
					}
			} else {
                if (capColor == null || capColor.equals(null) || capColor.equals("")) {
                    mask = Environtment.decodeSampledBitmapFromResource(e.ccs_activity.getResources(), R.drawable.cap_gk_mask, e.px(getRadius() * 2), e.px(getRadius() * 2));
                } else {
                    mask = Environtment.decodeSampledBitmapFromResource(e.ccs_activity.getResources(), R.drawable.cap_gk_mask_2, e.px(getRadius() * 2), e.px(getRadius() * 2));
                }
			}

			mask = Bitmap.createScaledBitmap(mask, e.px(getRadius() * 2), e.px(getRadius() * 2), true);
		}
		return mask;
	}
    /**
     * View-only mode disables selection. During an out-of-bounds restart only the designated
     * kicker can be chosen. In play mode any player of a non-online team on turn can be selected,
     * CPU teams included. In tactical mode only non-online, non-CPU teams qualify: the team not on
     * turn while tacticsSet is 0, then the team on turn while it is 1.
     */
    public boolean isSelectable() {
        if(e.onlyViewMode)
            return false;
        if(e.getGameMode()=="OUTOFBOUNDS" && e.outOfBoundsKickerPlayerId!=Id) {
            return false;
        }
        if(!e.inTacticalMode() && team.isCurrentTurn && !team.isOnline()) {
            return true;
        }
        if (e.inTacticalMode() && !team.isOnline() && !team.cpu)
            if (!team.isCurrentTurn && e.tacticsSet==0)//rival setting positions
                return true;
            else if(team.isCurrentTurn && e.tacticsSet==1)
                return true;
        return false;
    }
    /**
     * Same rules as isSelectable, except that during an out-of-bounds restart everyone stays
     * eligible until a kicker id other than -1 is set.
     */
    public boolean isSelectableOutOfBounds() {
        if(e.onlyViewMode)
            return false;
        if(e.getGameMode()=="OUTOFBOUNDS" && e.outOfBoundsKickerPlayerId!=-1 && e.outOfBoundsKickerPlayerId!=Id) {
            return false;
        }
        if(!e.inTacticalMode() && team.isCurrentTurn && !team.isOnline()) {
            return true;
        }
        if (e.inTacticalMode() && !team.isOnline() && !team.cpu)
            if (!team.isCurrentTurn && e.tacticsSet==0)//rival setting positions
                return true;
            else if(team.isCurrentTurn && e.tacticsSet==1)
                return true;
        return false;
    }

    /**
     * super.clone copies fields shallowly, so the copy shares team, StartPosition, randoms,
     * TacticalPosition and previousPosition with the original. Only Position is replaced with its
     * own copy, so moving the clone leaves the original in place. Since the class implements
     * Cloneable, the catch branch does not run.
     */
    @Override
    protected Player clone() {
        try {
            Player cloned = ((Player) super.clone());
            cloned.setPosition(cloned.Position.clone());
            return cloned;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }
}
