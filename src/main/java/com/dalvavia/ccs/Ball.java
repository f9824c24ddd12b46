/*
 * Models the game ball: its size and weight, its motion and height during a shot, its collisions,
 * and how it is drawn on an Android Canvas. A shot starts with move(), which stores the heading,
 * caps the speed at 30 and works out how fast the ball slows each tick. updatePosition() is then
 * called once per tick: it advances the ball, slows it, bounces it off the outer walls, posts and
 * goal frames, resolves player collisions, and calls endMove() once speed reaches zero. Every
 * instance reads field size and shared game state through one static Environtment, so loadStatics
 * or loadStaticsLive must run before any method that measures or draws. Results such as
 * outOfBounds, faultPosition, lastPlayerTouchBall and goalDetected are written back into that
 * environment for the rest of the game to act on.
 */
package com.dalvavia.ccs;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Transient fields hold per-shot motion and are not serialized, so a deserialized ball keeps
 * position, size, weight, strength, rotation and the tactical-touch flags but starts at rest. The
 * static environment reference is never serialized either, so it must be set again through a load
 * method.
 */
public class Ball implements Serializable, Cloneable {
    static final long serialVersionUID = -3480535490418896865L;
    /**
     * One environment shared by every Ball; each load method overwrites it for all instances.
     */
    private static Environtment e;
    /**
     * Read through getFriction as strength / 10, so the default of 3 gives a friction factor of
     * 0.3.
     */
    public double strength = 3;
    /**
     * Spin angle in degrees for drawing; onDraw adds the current speed each frame and wraps it
     * after 360.
     */
    public float rotation = 0;
    /**
     * Per-tick speed loss set in move() and subtracted in updatePosition().
     */
    public transient double aceleration;
    public transient double angle;
    /**
     * Straight-line distance from startMovementPosition to the resting point, filled in by
     * endMove.
     */
    public transient int movementDistance;
    public Coordinate Position;
    /**
     * Base scale; getSize converts it to field units, and getRadius uses that value as the radius.
     */
    public double size;
    /**
     * Stored as one tenth of the constructor argument; getWeight multiplies it back and getPower
     * divides it again.
     */
    public double weight;
    public transient boolean rotated = false;
    public transient boolean movement; // if ball has movement or is stopped
    public transient double speed;
    public transient Coordinate startMovementPosition;
    /**
     * Direction used as the surface normal for the latest post or goal-frame bounce.
     */
    public transient double bounceNormalAngle;
    /**
     * Index into renderImage of the sprite frame currently drawn when the ball has no texture.
     */
    private int currentBitmap = 0;
    /**
     * Distance rolled since the last sprite frame change; onDraw advances the frame once it passes
     * a threshold.
     */
    public transient int displacement;
    /**
     * Phases of the two pulsing rings in onDraw, started 100 apart so the rings are staggered;
     * setPosition resets both.
     */
    private transient int currentTurnTime1 = 0;
    private transient int currentTurnTime2 = 100;
    // if ball was touched by a player while a tactical play is in progress
    public boolean touchedAfterTactical = false;
    // playerId of the Player that touched the ball while on a tactical play
    public int touchedAfterTacticalPlayerId = -1;
    public transient boolean movementSelected = false;
    public transient boolean elevateBall = false;
    public transient boolean effectBall = false;
    public transient int playerElevation = 0;
    public transient int ballAltitude = 0;
    /**
     * Vertical direction of a lofted ball: 1 rising, -1 falling, 0 no vertical motion.
     */
    public transient int ballAltitudeSymbol = 0;
    /**
     * Added to the heading on every tick while effectBall is set, which curves the ball's path.
     */
    public transient double effectAngle = 0;
    public boolean outOfBoundsKickOff = false;

    /**
     * True only during the first climb of a lofted shot, when the peak may reach the full
     * playerElevation; later bounces are limited to half of it.
     */
    public transient boolean ballAltitudeFirstTouch = false;
    /**
     * Set while the ball is high enough to pass over a player or element instead of hitting it.
     */
    public transient boolean ballOverCC = false;
    /**
     * Position before the latest step; bounce normals and goal-frame pushes use it to tell which
     * way the ball was travelling.
     */
    public Coordinate previousPosition;
    /**
     * Set after a post or goal-frame bounce.
     */
    public transient boolean movementFromWall = false;

    /**
     * The weight argument is divided by 10, so a weight of 50 is stored as 5, getWeight returns 50
     * and getPower returns 0.5.
     */
    public Ball(double size, double weight) {
        this.size = size;
        this.weight = weight / 10;
    }

    /**
     * Load texture images for ball
     *
     * @param e
     * @param user_ball
     */
    public void loadStatics(Environtment e, String user_ball) {
        // Assigning the static reference here affects every Ball, not only this one.
        Ball.e = e;

        //check if image uses texture
        int identifier = e.ccs_activity.getResources().getIdentifier(user_ball + "_texture", "drawable", Ball.e.ccs_activity.getPackageName());
        if (identifier != 0) {
            Resources r = Ball.e.ccs_activity.getResources();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes only the bounds of the standard texture, with no pixels, to get a width and
            // height ratio for the scaling steps below.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(Ball.e.ccs_activity.getResources(), R.drawable.ball_standard_texture, options);
            // Decodes the chosen texture sampled to about one ball size wide, with its height kept
            // in the standard texture's proportions.
            Ball.e.ballTexture = Environtment.decodeSampledBitmapFromResource(r, Ball.e.ccs_activity.getResources().getIdentifier(user_ball + "_texture", "drawable", Ball.e.ccs_activity.getPackageName()), (int) getSize(), (int) (options.outHeight / (options.outWidth / getSize())));
            // Rescales to 1.2 times the ball size; the height term uses integer division, e.g. a
            // 512 by 256 standard image and a width of 24 give 256 / (512 / 24) = 256 / 21 = 12.
            Ball.e.ballTexture = Bitmap.createScaledBitmap(Ball.e.ballTexture, (int) (getSize() * 1.2), options.outHeight / (options.outWidth / (int) (getSize() * 1.2)), true);
            Ball.e.ballTextureTile = new BitmapDrawable(e.ccs_activity.getResources(), Ball.e.ballTexture);
            Ball.e.ballTextureTile.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            // Renders a sheet eight tiles wide and high plus one ball diameter, so onDraw can cut
            // a diameter-sized window at any wrapped offset without running past the edge.
            Ball.e.ballTexture = Environtment.convertToBitmap(Ball.e.ballTextureTile, (Ball.e.ballTexture.getWidth() * 8) + (getRadius() * 2), (Ball.e.ballTexture.getHeight() * 8) + (getRadius() * 2));
            Ball.e.withTexture = true;
        } else {
            // Sprite path: rebuilds the shared frame list as the base image plus copies turned 90,
            // 180 and 270 degrees, giving the four frames onDraw cycles through.
            renderImage = new ArrayList<>();
            Bitmap ball = Environtment.decodeSampledBitmapFromResource(e.ccs_activity.getResources(), Ball.e.ccs_activity.getResources().getIdentifier(user_ball, "drawable", Ball.e.ccs_activity.getPackageName()), (int) getSize(), (int) getSize());
            renderImage.add(ball);
            Matrix matrix90 = new Matrix();
            matrix90.postRotate(90);
            renderImage.add(Bitmap.createBitmap(ball, 0, 0, ball.getWidth(), ball.getHeight(), matrix90, true));
            Matrix matrix180 = new Matrix();
            matrix180.postRotate(180);
            renderImage.add(Bitmap.createBitmap(ball, 0, 0, ball.getWidth(), ball.getHeight(), matrix180, true));
            Matrix matrix270 = new Matrix();
            matrix270.postRotate(270);
            renderImage.add(Bitmap.createBitmap(ball, 0, 0, ball.getWidth(), ball.getHeight(), matrix270, true));
        }

    }

    /**
     * Set user Ball Live
     *
     * @param e
     * @param user_ball
     */
    public void loadStaticsLive(Environtment e, String user_ball) {
        // Uses a cached image from the local "balls" folder when ImageStorage has one; otherwise
        // hands the download to GetImages and takes its bitmap field.
        Ball.e = e;
        String filename = user_ball + ".png";
        String url = "https://storage.googleapis.com/example-bucket/balls/" + filename;
        if (ImageStorage.checkifImageExists(e.activity, filename, "balls")) {
            File image = ImageStorage.getImage(e.activity, "balls" + "/" + filename);
            Ball.e.ballTexture = BitmapFactory.decodeFile(image.getAbsolutePath());
        } else {
            GetImages ballImage = new GetImages(e.activity, url, filename, "balls");
            ballImage.execute();
            Ball.e.ballTexture = ballImage.bitmap;
        }
        // Only names containing "_texture" are scaled and tiled like the texture path of
        // loadStatics; for other names ballTexture keeps the plain image and withTexture is left
        // as it was.
        if (user_ball.contains("_texture")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(Ball.e.ccs_activity.getResources(), R.drawable.ball_standard_texture, options);
            Ball.e.ballTexture = Bitmap.createScaledBitmap(Ball.e.ballTexture, (int) (getSize() * 1.2), options.outHeight / (options.outWidth / (int) (getSize() * 1.2)), true);
            Ball.e.ballTextureTile = new BitmapDrawable(e.ccs_activity.getResources(), Ball.e.ballTexture);
            Ball.e.ballTextureTile.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            Ball.e.ballTexture = Environtment.convertToBitmap(Ball.e.ballTextureTile, (Ball.e.ballTexture.getWidth() * 8) + (getRadius() * 2), (Ball.e.ballTexture.getHeight() * 8) + (getRadius() * 2));
            Ball.e.withTexture = true;
        }
    }


    /**
     * Set bal in the center of the field
     */
    public void setToCenter() {
        // Places a new Coordinate at half the field width and half the field height, replacing any
        // shared reference.
        this.Position = new Coordinate(e.getFieldWidth() / 2, e.getFieldHeight() / 2);
    }

    /**
     * Scales the base size against a reference width of 300 and then by 0.8; for example size 10
     * on a field 600 wide gives 10 * 2 * 0.8 = 16.
     */
    public double getSize() {
        return size * (e.getFieldWidth() / 300) * 0.8;
    }

    public int getRadius() {
        return (int) this.getSize();
    }

    /**
     * Radius for drawing only; physics always uses getRadius.
     */
    public int getDrawRadius() {
        if (e.simulating) {
            return this.getRadius();
        } else {

            // A ball the user has selected for a shot is drawn 20% larger.
            if (this.movementSelected) {
                return (int) (1.2 * this.getRadius());
            }
            // A lofted ball looks bigger the higher it is: altitude 10 draws it 1.5 times as
            // large, and the capped altitude of 20 draws it twice as large.
            return (int) ((1.0 + (this.ballAltitude / 20.0)) * this.getRadius());
        }
    }

    public double getWeight() {
        return this.weight * 10;
    }

    public double getPower() {
        return this.weight / 10;
    }

    /**
     * Get friction derived from strength
     *
     * @return
     */
    public double getFriction() {
        return this.strength / 10;
    }

    /**
     * Speed fed into collision formulas is 20% above the actual speed.
     */
    public double getSpeedForColision() {
        return this.speed * 1.2;
    }

    /**
     * Placement without field elements; only the field, players and posts are checked.
     */
    public void setPosition(Field field, Coordinate temp_position, ArrayList<Player> players) {
        setPosition(field, temp_position, players, null);
    }

    /**
     * Check for collision with other players and check for post collision
     * Set new ball position
     *
     * @param temp_position
     */
    public void setPosition(Field field, Coordinate temp_position, ArrayList<Player> players, ArrayList<FieldElement> fieldElements) {
        // Restarts both ring animation phases so the pulse begins fresh after each placement.
        currentTurnTime1 = 0;
        currentTurnTime2 = 100;
        // Starts valid and is ANDed with every check below; a single failed check leaves the ball
        // where it was.
        boolean position = true;
        // The target must lie inside the full field (with the radius taken into account by
        // inAreaExclude), or, in a HabilityMatch, inside the field including its bounds.
        if (field.fullField.inAreaExclude(temp_position, this.getRadius()) || (e.HabilityMatch() && field.fullFieldAndBounds.inAreaExclude(temp_position, this.getRadius()))) {
            position = position & true;
        } else {
            position = position & false;
        }
        for (Player player : players) {
            if (player.isAvailable()) {
                // Overlap with an available player rejects the spot; the 2 px allowance lets the
                // ball sit very slightly into a player without being refused.
                if (e.distance(temp_position, player.Position) < (this.getRadius() + player.getRadius() - e.px(2))) {
                    position = position & false;
                } else {
                    position = position & true;
                }
            }
        }
        if (fieldElements != null) {
            for (FieldElement fieldElement : fieldElements) {
                // Decorative elements never block placement.
                if (!fieldElement.only_decoration) {
                    if (e.distance(temp_position, fieldElement.Position) < (this.getRadius() + fieldElement.getRadius() - e.px(2))) {
                        position = position & false;
                    } else {
                        position = position & true;
                    }
                }
            }
        }
        // The four post centres sit at the edges of the goal mouth, one post radius outside each
        // goal line (y = -radius and y = height + radius); touching any of them rejects the spot.
        if (!(e.distance(temp_position, new Coordinate(e.getFieldWidth() / 2 - e.getFieldGoalSize() / 2, -e.getFieldPosteRadius())) < (this.getRadius() + e.getFieldPosteRadius()))
                && !(e.distance(temp_position, new Coordinate(e.getFieldWidth() / 2 + e.getFieldGoalSize() / 2, -e.getFieldPosteRadius())) < (this.getRadius() + e.getFieldPosteRadius()))
                && !(e.distance(temp_position, new Coordinate(e.getFieldWidth() / 2 - e.getFieldGoalSize() / 2, e.getFieldHeight() + e.getFieldPosteRadius())) < (this.getRadius() + e.getFieldPosteRadius()))
                && !(e.distance(temp_position, new Coordinate(e.getFieldWidth() / 2 + e.getFieldGoalSize() / 2, e.getFieldHeight() + e.getFieldPosteRadius())) < (this.getRadius() + e.getFieldPosteRadius()))) {
            position = position & true;
        } else {
            position = position & false;
        }
        // A rejected spot changes nothing and reports nothing to the caller.
        if (position) {
            this.Position.set(temp_position);
        }
    }

    /**
     * Move ball in the given direction
     *
     * @param angle
     * @param strength
     * @param fieldFriction
     */
    public void move(double angle, double strength, double fieldFriction) {
        // On the first move of a shot, Position is cloned so this ball no longer shares a
        // Coordinate, and the start point is saved; later calls during the same shot, such as
        // rebounds, keep the original start.
        if (!this.movement) {
            this.Position = this.Position.clone();
            this.startMovementPosition = this.Position.clone();
            this.movement = true;
        }
        this.angle = angle;

        this.speed = (float) strength;

        //Fixed max strength
        if (this.speed > 30) {
            this.speed = 30;
        }
        // Only a ball on the ground can be lofted, and only by a shot faster than 20. The start
        // height is playerElevation * 0.75 * speed / 30, truncated because ballAltitude is an int:
        // playerElevation 10 at speed 30 gives 7.
        if (this.elevateBall && this.ballAltitude == 0) {
            if (this.speed > 20) {
                this.ballAltitude += (double) this.playerElevation * (0.75) * (this.speed / 30);
                this.ballAltitudeSymbol = 1;
                this.ballAltitudeFirstTouch = true;
            } else {
                this.ballAltitudeSymbol = 0;
            }
        }
        // v is a stopping-distance estimate, 2 / weight * speed^2 / (9.8 * friction); the loss per
        // tick becomes speed^2 / (10 * v). For example, stored weight 5, speed 10 and friction 1
        // give v of about 4.08 and a loss of about 2.45 per tick.
        double v = (float) (2 / this.weight * ((this.speed * this.speed) / (9.8 * fieldFriction)));
        // With zero speed, v / speed is NaN, and with non-positive friction it is not positive;
        // both cases fall back to a fixed loss of 0.5.
        if ((v / speed) > 0) {
            this.aceleration = this.speed / ((v / speed) * 10);
        } else {
            this.aceleration = 0.5;
        }
    }


    /**
     * Converts the heading to the environment's 0 to 360 form, adds the turn, normalizes it and
     * converts back; used to curve an effect shot.
     */
    public double rotateAngle(double current_angle, double rotation_angle) {
        double to360 = e.angleTo360(current_angle);
        double rotated = to360 + rotation_angle;
        double normalize360 = e.normalizeAngle(rotated);
        return e.angleFrom360(normalize360);
    }

    /**
     * Update ball position based on current movement
     * <p/>
     * Check for ball colission while on game
     * <p/>
     *
     * @param players
     */
    public void updatePosition(ArrayList<Player> players, Field field) {
        // Runs even when the ball is not moving, so a lofted ball keeps rising and falling. The
        // direction flips when a climb passes the speed-scaled peak (speed / 30 *
        // playerElevation), reaches playerElevation on the first climb, or passes half of it on
        // later climbs, and also at ground level or at 20. Altitude is then clamped to 20.
        if (this.elevateBall && (this.ballAltitudeSymbol != 0)) {
            this.ballAltitude += this.ballAltitudeSymbol;
            if ((this.ballAltitudeSymbol > 0 && (this.ballAltitude > (this.speed / 30) * (this.playerElevation) || (this.ballAltitudeFirstTouch && this.ballAltitude >= this.playerElevation) || (!this.ballAltitudeFirstTouch && this.ballAltitude > (this.playerElevation * (0.5))))) || this.ballAltitude <= 0 || this.ballAltitude >= 20) {
                this.ballAltitudeSymbol = this.ballAltitudeSymbol * -1;
                this.ballAltitudeFirstTouch = false;
                if (this.ballAltitude > 20) {
                    this.ballAltitude = 20;
                }
            }
        }
        if (this.movement) {
            // Saved before stepping so the bounce code below can compare the old and new
            // positions.
            this.previousPosition = this.Position.clone();
            // NaN guards keep a bad speed or heading from spreading into Position.
            if (Double.isNaN(this.speed)) {
                this.speed = 0;
            }
            if (Double.isNaN(this.angle)) {
                this.angle = 0;
            }
            // The ball advances along its heading by 0.8 of its speed, adjusted by the altitude
            // term.
            this.Position.move(this.angle, this.speed * 0.8 * (1 - (this.ballAltitude / 22)));
            // Total ball travel is accumulated only in HabilityMatch and simulation runs.
            if (Ball.e.HabilityMatch() || Ball.e.simulating) {
                Ball.e.currentBallMovement = (int) (Ball.e.currentBallMovement + Ball.e.distance(this.previousPosition, this.Position));
            }
            if (this.effectBall) {

                this.angle = this.rotateAngle(this.angle, this.effectAngle);
            }
            // Speed drops by the per-shot loss from move() and by the field friction times this
            // ball's friction.
            this.speed = (this.speed - this.aceleration * (1 - (this.ballAltitude / 22))) - (Ball.e.getFieldFriction(this) * this.getFriction());

            //Ball position - Check for out of bounds ball
            if (this.Position.getX() - this.getRadius() > e.getFieldWidth())//Right
            {
                if (Ball.e.simulating) {
                    Ball.e.simulating_outofbounds = true;
                }
                if (!Ball.e.outOfBounds) {
                    Ball.e.outOfBounds = true;
                    Ball.e.faultPosition = this.Position.clone();
                    this.effectAngle = 0;
                    this.effectBall = false;
                }
                // Past the outer wall the speed is recomputed against a near-immovable mass of
                // 100000 and halved, the heading is mirrored to PI - angle, and the ball is put
                // back against the wall.
                if (this.Position.getX() + this.getRadius() > e.getFieldWidth() + e.getFieldWallDistance()) {
                    this.speed = (e.getSpeedCollition(1, this.getWeight(), this.getSpeedForColision(), 100000, 1.0f, Math.PI * 2 - this.angle)) / 2;
                    this.angle = Math.PI - this.angle;
                    this.Position.set(e.getFieldWidth() + e.getFieldWallDistance() - this.getRadius(), this.Position.getY());
                    e.vibrate(this.weight * this.speed);
                    e.rotatedAngle = this.angle;
                }
            } else if (this.Position.getX() + this.getRadius() < 0) {
                if (Ball.e.simulating) {
                    Ball.e.simulating_outofbounds = true;
                }
                if (!Ball.e.outOfBounds) {
                    Ball.e.outOfBounds = true;
                    Ball.e.faultPosition = this.Position.clone();
                    this.effectAngle = 0;
                    this.effectBall = false;
                }
                if (this.Position.getX() - this.getRadius() < (0 - e.getFieldWallDistance())) {
                    // Left wall: same response as the right wall, using a different incidence
                    // term.
                    this.speed = (e.getSpeedCollition(1, this.getWeight(), this.getSpeedForColision(), 100000, 1.0f, Math.PI - this.angle)) / 2;
                    this.angle = Math.PI - this.angle;
                    this.Position.set(-e.getFieldWallDistance() + this.getRadius(), this.Position.getY());
                    e.vibrate(this.weight * this.speed);
                    e.rotatedAngle = this.angle;
                }
            }
            // The y checks are independent of the x checks, so a ball leaving at a corner can get
            // both responses in one tick; a top or bottom wall mirrors the heading by negating it.
            if (this.Position.getY() - this.getRadius() > e.getFieldHeight()) {
                if (Ball.e.simulating) {
                    Ball.e.simulating_outofbounds = true;
                }
                if (!Ball.e.outOfBounds) {
                    Ball.e.outOfBounds = true;
                    Ball.e.faultPosition = this.Position.clone();
                    this.effectAngle = 0;
                    this.effectBall = false;
                }
                if (this.Position.getY() + this.getRadius() > e.getFieldHeight() + e.getFieldWallDistance()) {
                    this.speed = (e.getSpeedCollition(1, this.getWeight(), this.getSpeedForColision(), 100000, 1.0f, Math.PI * 3 / 2 - this.angle)) / 2;
                    this.angle = -this.angle;
                    this.Position.set(this.Position.getX(), e.getFieldHeight() + e.getFieldWallDistance() - this.getRadius());
                    e.vibrate(this.weight * this.speed);
                    e.rotatedAngle = this.angle;
                }
            } else if (this.Position.getY() + this.getRadius() < 0)//Top
            {

                if (Ball.e.simulating) {
                    Ball.e.simulating_outofbounds = true;
                }
                if (!Ball.e.outOfBounds) {
                    Ball.e.outOfBounds = true;
                    Ball.e.faultPosition = this.Position.clone();
                    this.effectAngle = 0;
                    this.effectBall = false;
                }
                if (this.Position.getY() - this.getRadius() < (0 - e.getFieldWallDistance())) {
                    this.speed = (e.getSpeedCollition(1, this.getWeight(), this.getSpeedForColision(), 100000, 1.0f, Math.PI / 2 - this.angle)) / 2;
                    this.angle = -this.angle;
                    this.Position.set(this.Position.getX(), -e.getFieldWallDistance() + this.getRadius());
                    e.vibrate(this.weight * this.speed);
                    e.rotatedAngle = this.angle;
                }
            }


            /*Check for colision with posts*/
            if (e.distance(this.Position, new Coordinate(e.getFieldWidth() / 2 - e.getFieldGoalSize() / 2, -e.getFieldPosteRadius())) < (this.getRadius() + e.getFieldPosteRadius())) {
                // Hitting a post clears the out-of-bounds state unless the environment asks for
                // the message to be kept.
                if (!Ball.e.keepOutOfBoundsMessage) {
                    Ball.e.outOfBounds = false;
                }
                this.bounceNormalAngle = Math.atan2(-e.getFieldPosteRadius() - this.previousPosition.getY(), ((e.getFieldWidth() / 2) - e.getFieldGoalSize() / 2) - this.previousPosition.getX());
                double x = Math.cos(this.bounceNormalAngle) * (e.getFieldPosteRadius() + this.getRadius());
                double y = Math.sin(this.bounceNormalAngle) * (e.getFieldPosteRadius() + this.getRadius());
                this.Position.set(((e.getFieldWidth() / 2) - e.getFieldGoalSize() / 2) - x, -y);
                this.effectAngle = 0;
                this.effectBall = false;
                // Balls at speed 1 or below keep their speed and only change direction.
                if (this.speed > 1) {
                    this.speed = (e.getSpeedCollition(1, this.getPower(), this.getSpeedForColision(), 100000, 1.0f, (2 * this.bounceNormalAngle), this.speed)) / 2;
                }
                this.angle = (2 * this.bounceNormalAngle) - Math.PI - this.angle;
                this.movementFromWall = true;
                e.vibrate(this.weight * this.speed);
            } else if (e.distance(this.Position, new Coordinate(e.getFieldWidth() / 2 + e.getFieldGoalSize() / 2, -e.getFieldPosteRadius())) < (this.getRadius() + e.getFieldPosteRadius())) {
                if (!Ball.e.keepOutOfBoundsMessage) {
                    Ball.e.outOfBounds = false;
                }
                this.bounceNormalAngle = Math.atan2(-e.getFieldPosteRadius() - this.previousPosition.getY(), ((e.getFieldWidth() / 2) + e.getFieldGoalSize() / 2) - this.previousPosition.getX());
                double x = Math.cos(this.bounceNormalAngle) * (e.getFieldPosteRadius() + this.getRadius());
                double y = Math.sin(this.bounceNormalAngle) * (e.getFieldPosteRadius() + this.getRadius());
                this.Position.set(((e.getFieldWidth() / 2) + e.getFieldGoalSize() / 2) - x, -y);
                this.effectAngle = 0;
                this.effectBall = false;
                if (this.speed > 1) {
                    this.speed = (e.getSpeedCollition(1, this.getPower(), this.getSpeedForColision(), 100000, 1.0f, (2 * this.bounceNormalAngle), this.speed)) / 2;
                }
                this.angle = (2 * this.bounceNormalAngle) - Math.PI - this.angle;
                this.movementFromWall = true;
                e.vibrate(this.weight * this.speed);
            } else if (e.distance(this.Position, new Coordinate(e.getFieldWidth() / 2 - e.getFieldGoalSize() / 2, e.getFieldHeight() + e.getFieldPosteRadius())) < (this.getRadius() + e.getFieldPosteRadius())) {
                if (!Ball.e.keepOutOfBoundsMessage) {
                    Ball.e.outOfBounds = false;
                }
                this.bounceNormalAngle = Math.atan2(e.getFieldHeight() + e.getFieldPosteRadius() - this.previousPosition.getY(), ((e.getFieldWidth() / 2) - e.getFieldGoalSize() / 2) - this.previousPosition.getX());
                double x = Math.cos(this.bounceNormalAngle) * (e.getFieldPosteRadius() + this.getRadius());
                double y = Math.sin(this.bounceNormalAngle) * (e.getFieldPosteRadius() + this.getRadius());
                this.Position.set(((e.getFieldWidth() / 2) - e.getFieldGoalSize() / 2) - x, e.getFieldHeight() - y);
                this.effectAngle = 0;
                this.effectBall = false;
                if (this.speed > 1) {
                    this.speed = (e.getSpeedCollition(1, this.getPower(), this.getSpeedForColision(), 100000, 1.0f, (2 * this.bounceNormalAngle), this.speed)) / 2;
                }
                this.angle = (2 * this.bounceNormalAngle) - Math.PI - this.angle;
                this.movementFromWall = true;
                e.vibrate(this.weight * this.speed);
            } else if (e.distance(this.Position, new Coordinate(e.getFieldWidth() / 2 + e.getFieldGoalSize() / 2, e.getFieldHeight() + e.getFieldPosteRadius())) < (this.getRadius() + e.getFieldPosteRadius())) {
                if (!Ball.e.keepOutOfBoundsMessage) {
                    Ball.e.outOfBounds = false;
                }
                this.bounceNormalAngle = Math.atan2(e.getFieldHeight() + e.getFieldPosteRadius() - this.previousPosition.getY(), ((e.getFieldWidth() / 2) + e.getFieldGoalSize() / 2) - this.previousPosition.getX());
                double x = Math.cos(this.bounceNormalAngle) * (e.getFieldPosteRadius() + this.getRadius());
                double y = Math.sin(this.bounceNormalAngle) * (e.getFieldPosteRadius() + this.getRadius());
                this.Position.set(((e.getFieldWidth() / 2) + e.getFieldGoalSize() / 2) - x, e.getFieldHeight() - y);
                this.effectAngle = 0;
                this.effectBall = false;
                if (this.speed > 1) {
                    this.speed = (e.getSpeedCollition(1, this.getPower(), this.getSpeedForColision(), 100000, 1.0f, (2 * this.bounceNormalAngle), this.speed)) / 2;
                }
                this.angle = (2 * this.bounceNormalAngle) - Math.PI - this.angle;
                this.movementFromWall = true;
                e.vibrate(this.weight * this.speed);
            }
            /*Check for colision with goals*/
            if (((this.Position.getY() < 0) || (this.Position.getY() > e.getFieldHeight())) && (field.localGoalLeft.inAreaExclude(this.Position, this.getRadius()) || field.localGoalRight.inAreaExclude(this.Position, this.getRadius()) || field.visitanteGoalLeft.inAreaExclude(this.Position, this.getRadius()) || field.visitanteGoalRight.inAreaExclude(this.Position, this.getRadius()))) {
                if (!Ball.e.keepOutOfBoundsMessage) {
                    Ball.e.outOfBounds = false;
                }
                /*Get angle for collision*/
                if (this.previousPosition.getX() < this.Position.getX()) {
                    this.bounceNormalAngle = Math.PI;
                } else if (this.previousPosition.getX() > this.Position.getX()) {
                    this.bounceNormalAngle = Math.PI * 2;
                }
                /*Fix position*/
                if (field.localGoalLeft.inAreaExclude(this.Position, this.getRadius())) {
                    if (this.previousPosition.getX() < this.Position.getX()) {
                        this.Position.set(field.localGoalLeft.start.getX() - this.getRadius() - 1, this.Position.getY());
                    } else {
                        this.Position.set(field.localGoalLeft.end.getX() + this.getRadius() + 1, this.Position.getY());
                    }
                } else if (field.localGoalRight.inAreaExclude(this.Position, this.getRadius())) {
                    if (this.previousPosition.getX() < this.Position.getX()) {
                        this.Position.set(field.localGoalRight.start.getX() - this.getRadius() - 1, this.Position.getY());
                    } else {
                        this.Position.set(field.localGoalRight.end.getX() + this.getRadius() + 1, this.Position.getY());
                    }
                } else if (field.visitanteGoalLeft.inAreaExclude(this.Position, this.getRadius())) {
                    if (this.previousPosition.getX() < this.Position.getX()) {
                        this.Position.set(field.visitanteGoalLeft.start.getX() - this.getRadius() - 1, this.Position.getY());
                    } else {
                        this.Position.set(field.visitanteGoalLeft.end.getX() + this.getRadius() + 1, this.Position.getY());
                    }
                } else if (field.visitanteGoalRight.inAreaExclude(this.Position, this.getRadius())) {
                    if (this.previousPosition.getX() < this.Position.getX()) {
                        this.Position.set(field.visitanteGoalRight.start.getX() - this.getRadius() - 1, this.Position.getY());
                    } else {
                        this.Position.set(field.visitanteGoalRight.end.getX() + this.getRadius() + 1, this.Position.getY());
                    }
                }
                /*End fix position*/
                this.effectAngle = 0;
                this.effectBall = false;
                if (this.speed > 1) {
                    // Goal frames absorb more than posts: the recomputed speed is divided by 5
                    // instead of 2.
                    this.speed = (e.getSpeedCollition(1, this.getPower(), this.getSpeedForColision(), 100000, 1.0f, (2 * this.bounceNormalAngle), this.speed)) / 5;
                }
                this.angle = (2 * this.bounceNormalAngle) - Math.PI - this.angle;
                this.movementFromWall = true;
                e.vibrate(this.weight * this.speed);
            }
            /*Keep ball inside goal area*/
            if (e.goalDetected) {
                if (this.Position.getX() - this.getRadius() < ((e.getFieldWidth() / 2) - e.getFieldGoalSize() / 2)) {
                    this.Position.set(((e.getFieldWidth() / 2) - e.getFieldGoalSize() / 2) + this.getRadius(), this.Position.getY());
                    this.endMove(players);
                }
                if (this.Position.getX() + this.getRadius() > ((e.getFieldWidth() / 2) + e.getFieldGoalSize() / 2)) {
                    this.Position.set(((e.getFieldWidth() / 2) + e.getFieldGoalSize() / 2) - this.getRadius(), this.Position.getY());
                    this.endMove(players);
                }
            }
            /*Ball speed refresh if on a crossbar*/
            if (this.ballOverCC && this.speed <= 0) {
                this.speed = 2;
            }


            boolean collision = false;

            /*Detect collitions with players*/
            for (Player player : players) {
                if (player.isAvailable()) {
                    // Once one player collision is found, the rest are skipped, so at most one
                    // player collision is resolved per tick.
                    if (collision || this.DetectCollision(player, field)) {
                        collision = true;
                    }
                }
            }

            //After all collisions, if ball is not overplayer
            if (!collision && this.ballOverCC) {
                this.ballOverCC = false;
            }

            if (this.speed <= 0) {
                this.endMove(players);
            }
            // A goal or a player touch clears the out-of-bounds state set earlier in this tick.
            if (e.goalDetected || collision) {
                e.outOfBounds = false;
            }
        }
    }

    /**
     * Stops the ball, records how far the shot travelled, separates the ball from players, and
     * clears all lift and curve state.
     */
    public void endMove(ArrayList<Player> players) {
        this.speed = 0;
        this.movement = false;
        if (this.startMovementPosition != null) {
            this.movementDistance = (int) e.distance(this.startMovementPosition, this.Position);
        }
        /*Check for colisions with players*/
        for (Player player : players) {
            if (player.isAvailable()) {
                // Each overlapping available player pushes the ball out to exactly touching
                // distance along the line between their centres.
                if (e.distance(this.Position, player.Position) < (this.getRadius() + player.getRadius())) {
                    double collision_angle = Math.atan2(player.Position.getY() - this.Position.getY(), player.Position.getX() - this.Position.getX());
                    double x = Math.cos(collision_angle) * (this.getRadius() + player.getRadius());
                    double y = Math.sin(collision_angle) * (this.getRadius() + player.getRadius());
                    this.Position.set(player.Position.getX() - x, player.Position.getY() - y);
                }
            }
        }
        this.elevateBall = false;
        this.effectBall = false;
        this.ballAltitude = 0;
        this.ballAltitudeSymbol = 0;
        // e.finishingMovement is called only when no player in the list is still moving, so a turn
        // ends only after everything has stopped.
        boolean playerMovement = false;
        for (Player player : players) {
            if (!playerMovement && player.movement) {
                playerMovement = true;
            }
        }
        if (!playerMovement && this.movement) {
            playerMovement = true;
        }
        if (!playerMovement) {
            e.finishingMovement();
        }
    }

    /**
     * Check if ball is in collision with player
     * Set new angle for ball dependent of collision angle
     * Set for player movement adjusted to collision angle
     *
     * @param player
     * @return Is ball in colision with player.
     */
    public boolean DetectCollision(Player player) {
        return this.DetectCollision(player, null);
    }

    public boolean DetectCollision(Player player, Field field) {
        if (player.isAvailable()) {
            // Nothing is resolved while a fault is pending. The method returns true on any
            // overlap, even when the ball passes over the player.
            if (e.distance(this.Position, player.Position) < (player.getRadius() + this.getRadius()) && !e.faultDetected) {
                // The ball passes over a player when its altitude is above the player's
                // statHeight.
                if (this.ballAltitude > player.statHeight) {
                    this.ballOverCC = true;
                }
                // A goalkeeper always stops a high ball when no field is given, or when the keeper
                // is on its own goal line or inside its own big area or goal.
                if (this.ballOverCC && player.Type.equals("GK") && (field == null || (player.team.isLocal() && (player.Position.getY() == 0 || field.localBigArea.inArea(player.Position) || field.localGoal.inArea(player.Position))) || (player.team.isVisitante() && (player.Position.getY() == e.getFieldHeight() || field.visitanteBigArea.inArea(player.Position) || field.visitanteGoal.inArea(player.Position))))) {
                    this.ballOverCC = false;
                }
                if (e.outOfBounds) {
                    this.ballOverCC = false;
                }
                // Out-of-bounds play or a stopped ball can never pass over a player.
                if (this.speed == 0) {
                    this.ballOverCC = false;
                }
                if (!this.ballOverCC) {
                    this.effectAngle = 0;
                    this.effectBall = false;
                    // The ball is placed at touching distance on its own side of the player. The
                    // player is pushed along the line of centres, and the ball rebounds in the
                    // opposite direction at half the computed collision speed.
                    double collision_angle = Math.atan2(player.Position.getY() - this.Position.getY(), player.Position.getX() - this.Position.getX());
                    double x = Math.cos(collision_angle) * (this.getRadius() + player.getRadius());
                    double y = Math.sin(collision_angle) * (this.getRadius() + player.getRadius());
                    this.Position.set(player.Position.getX() - x, player.Position.getY() - y);
                    player.move(collision_angle, e.getSpeedCollition(1, this.getWeight(), this.getSpeedForColision(), player.getWeight(), 1.0f * (this.getPower() / player.getPower()), collision_angle - this.angle), e.getFieldFriction());
                    this.move(collision_angle + Math.PI, e.getSpeedCollition(1, this.getWeight(), this.getSpeedForColision(), player.getWeight(), player.getPower(), collision_angle - this.angle) / 2, e.getFieldFriction());

                    player.ballTouchedInThisMovement = true;
                    e.vibrate(this.weight * this.speed);
                    e.rotatedAngle = collision_angle;
                    // After a tactical play, a second touch by the same recorded player is a fault
                    // of type 1; a touch by anyone else clears the record.
                    if (this.touchedAfterTacticalPlayerId != player.Id) {
                        this.touchedAfterTacticalPlayerId = -1;
                    } else {
                        e.fault(1, this.Position);
                    }
                    // Touches made while the ball is out of bounds are not credited as the last
                    // touch.
                    if (!e.outOfBounds) {
                        e.lastPlayerTouchBall = player.Id;
                    }
                }
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public boolean DetectCollision(FieldElement fieldElement) {

        if (!fieldElement.only_decoration) {
            if (Ball.e.distance(this.Position, fieldElement.Position) < (fieldElement.getRadius() + this.getRadius())) {
                // An element is cleared when the altitude is above four times its height.
                if (this.ballAltitude > (fieldElement.height * 4.0)) {
                    this.ballOverCC = true;
                }
                if (this.speed == 0) {
                    this.ballOverCC = false;
                }
                if (!this.ballOverCC) {
                    this.effectAngle = 0;
                    this.effectBall = false;
                    double collision_angle = Math.atan2(fieldElement.Position.getY() - this.Position.getY(), fieldElement.Position.getX() - this.Position.getX());
                    double x = Math.cos(collision_angle) * (this.getRadius() + fieldElement.getRadius());
                    double y = Math.sin(collision_angle) * (this.getRadius() + fieldElement.getRadius());
                    this.Position.set(fieldElement.Position.getX() - x, fieldElement.Position.getY() - y);
                    fieldElement.move(collision_angle, Ball.e.getSpeedCollition(1, this.getWeight(), this.getSpeedForColision(), fieldElement.getWeight(), 1.0f * (this.getPower() / fieldElement.getPower()), collision_angle - this.angle), Ball.e.getFieldFriction());
                    this.move(collision_angle + Math.PI, Ball.e.getSpeedCollition(1, this.getWeight(), this.getSpeedForColision(), fieldElement.getWeight(), fieldElement.getPower(), collision_angle - this.angle) / 2, Ball.e.getFieldFriction());
                    // In a HabilityMatch the element's collisionType sets the score: -1 subtracts
                    // and 1 adds four times the rebound speed, taken after move() has set it.
                    if (Ball.e.HabilityMatch()) {
                        if (fieldElement.collisionType == -1) {
                            Ball.e.collisionsScore -= this.speed * 4;
                        } else if (fieldElement.collisionType == 1) {
                            Ball.e.collisionsScore += this.speed * 4;
                        }
                    }
                    Ball.e.vibrate(this.weight * this.speed);
                    Ball.e.rotatedAngle = collision_angle;
                    fieldElement.touchedByBall = true;
                }
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * If Ball is fully past a goal line within the goal width
     *
     * @return
     */
    public boolean inGoal() {
        // A goal needs the whole ball past the goal line, with its centre inside the goal mouth
        // widened by one radius on each side; for a field 300 wide with a 60 wide goal, x must be
        // between 120 - r and 180 + r.
        if (this.Position.getY() - this.getRadius() > e.getFieldHeight() && (this.Position.getX() >= (((e.getFieldWidth() / 2) - e.getFieldGoalSize() / 2) - this.getRadius())) && (this.Position.getX() <= (((e.getFieldWidth() / 2) + e.getFieldGoalSize() / 2) + this.getRadius()))) {
            return true;
        } else if ((this.Position.getY() + this.getRadius() < 0) && (this.Position.getX() >= (((e.getFieldWidth() / 2) - e.getFieldGoalSize() / 2) - this.getRadius())) && (this.Position.getX() <= (((e.getFieldWidth() / 2) + e.getFieldGoalSize() / 2) + this.getRadius()))) {
            return true;
        }
        return false;
    }

    /**
     * @return 1 if goal detected on visitante goal, 2 if on local goal and 0 if no goal
     */
    public int checkGoal() {
        // Same test as inGoal, but it also marks the goal, clears out of bounds, and credits the
        // last player who touched the ball unless the goal is being forced.
        if (this.Position.getY() - this.getRadius() > e.getFieldHeight() && (this.Position.getX() >= (((e.getFieldWidth() / 2) - e.getFieldGoalSize() / 2) - this.getRadius())) && (this.Position.getX() <= (((e.getFieldWidth() / 2) + e.getFieldGoalSize() / 2) + this.getRadius()))) {
            e.goalDetected = true;
            e.outOfBounds = false;
            if (!Ball.e.forceGoalDetected) {
                e.actionPlayer = e.lastPlayerTouchBall;
            }
            return 1;//Visitante goal
        } else if ((this.Position.getY() + this.getRadius() < 0) && (this.Position.getX() >= (((e.getFieldWidth() / 2) - e.getFieldGoalSize() / 2) - this.getRadius())) && (this.Position.getX() <= (((e.getFieldWidth() / 2) + e.getFieldGoalSize() / 2) + this.getRadius()))) {
            e.goalDetected = true;
            e.outOfBounds = false;
            if (!Ball.e.forceGoalDetected) {
                e.actionPlayer = e.lastPlayerTouchBall;
            }
            return 2;//Local goal
        }
        return 0;//Not goal
    }

    /**
     * Sprite frames shared by every Ball; only the sprite path of loadStatics fills it.
     */
    static private ArrayList<Bitmap> renderImage = new ArrayList<>();

    /**
     * Draw ball on canvas
     *
     * @param canvas    Canvas
     * @param allowRing boolean
     */
    public void onDraw(Canvas canvas, boolean allowRing) {
        // During simulation nothing is drawn unless debug_simulation is on.
        if (!e.simulating || (e.simulating && Ball.e.debug_simulation)) {
            Paint paint = new Paint();
            if (e.inTacticalMode() && allowRing) {
                Paint paint1 = new Paint();
                paint1.setColor(Color.parseColor("#ffFFFFFF"));
                paint1.setStyle(Paint.Style.STROKE);
                paint1.setStrokeWidth(e.px(2));
                float border = (float) (e.px(this.getRadius()));
                if (currentTurnTime1 > 200) {
                    currentTurnTime1 = 0;
                }
                // The phase advances by 7 plus phase / 100 per frame and wraps after 200. Alpha
                // goes from 100 down toward 30; for example phase 100 becomes 108 and gives alpha
                // 100 - 108 * 70 / 200 = 63. Ring radius grows by up to about 20 px.
                int alpha = 100 - (this.currentTurnTime1 = this.currentTurnTime1 + (7 + (Math.round(this.currentTurnTime1 / 100)))) * 70 / 200;
                paint1.setAlpha(alpha);
                canvas.drawCircle(e.gX(this.Position.getX()), e.gY(this.Position.getY()), (border + e.px(this.currentTurnTime1 / 10)), paint1);
                if (currentTurnTime2 > 200) {
                    currentTurnTime2 = 0;
                }
                int alpha2 = 100 - (this.currentTurnTime2 = this.currentTurnTime2 + (7 + Math.round((this.currentTurnTime2 / 100)))) * 70 / 200;
                paint1.setAlpha(alpha2);
                canvas.drawCircle(e.gX(this.Position.getX()), e.gY(this.Position.getY()), (border + e.px(this.currentTurnTime2 / 10)), paint1);
            }
            // Possession rings show only while the ball rests in possession and is not selected,
            // moving or simulated.
            if (e.ballInPosession && !movementSelected && !movement && !e.simulating) {
                Paint paint1 = new Paint();
                paint1.setColor(Color.parseColor("#ffFFFFFF"));
                paint1.setStyle(Paint.Style.FILL_AND_STROKE);
                paint1.setStrokeWidth(4);
                float border = (float) (e.px(this.getRadius()));
                // If the two phases ever match, they are reset 100 apart so the two rings stay
                // staggered.
                if (currentTurnTime1 == currentTurnTime2) {
                    currentTurnTime1 = 0;
                    currentTurnTime2 = 100;
                }
                if (currentTurnTime1 > 200) {
                    currentTurnTime1 = 0;
                }
                // Slower, fainter pulse than the tactical rings: a step of 3 plus phase / 100, and
                // alpha going from 100 down toward 50.
                paint1.setAlpha(100 - (50 * (this.currentTurnTime1 = (this.currentTurnTime1 + (3 + (Math.round(this.currentTurnTime1 / 100))))) / 200));
                canvas.drawCircle(e.gX(this.Position.getX()), e.gY(this.Position.getY()), border + e.px(this.currentTurnTime1 / 10), paint1);
                if (currentTurnTime2 > 200) {
                    currentTurnTime2 = 0;
                }
                paint1.setAlpha(100 - (50 * (this.currentTurnTime2 = (this.currentTurnTime2 + (3 + Math.round((this.currentTurnTime2 / 100))))) / 200));
                canvas.drawCircle(e.gX(this.Position.getX()), e.gY(this.Position.getY()), border + e.px(this.currentTurnTime2 / 10), paint1);

            }

            Paint paintShadow = new Paint();
            // The shadow grows with altitude and its centre fades from alpha 255 by 3 per altitude
            // step. Clamping at 60 keeps the value two hex digits long, so the colour string
            // always has eight digits; altitude 20 gives c3.
            paintShadow.setShader(new RadialGradient(e.gX(this.Position.getX()), e.gY(this.Position.getY()), (e.px(this.getDrawRadius() * (1.5 + this.ballAltitude / 100.0))), Color.parseColor("#" + Integer.toHexString(255 - (this.ballAltitude * 3) > 60 ? 255 - (this.ballAltitude * 3) : 60) + "000000"), 0, Shader.TileMode.CLAMP));
            RectF oval = new RectF();
            oval.set((float) (e.gX(this.Position.getX() - (this.getDrawRadius() * (1.5 + this.ballAltitude / 100.0)))), (float) (e.gY(this.Position.getY() - (this.getDrawRadius() * (1.5 + this.ballAltitude / 100.0)))), (float) (e.gX(this.Position.getX() + (this.getDrawRadius() * (1.5 + this.ballAltitude / 100.0)))), (float) (e.gY(this.Position.getY() + (this.getDrawRadius() * (1.5 + this.ballAltitude / 100.0)))));
            canvas.drawOval(oval, paintShadow);
            paintShadow.setShader(null);
            // Saved and restored around the rotation so the spin affects only the ball image, not
            // the shadow already drawn.
            canvas.save();

            // The ball spins by its speed in degrees each drawn frame, only during real play.
            if (this.movement && !e.simulating) {
                this.rotation += this.speed;
                if (this.rotation > 360) {
                    this.rotation -= 360;
                }
            }
            canvas.rotate(this.rotation, e.gX(this.Position.getX()), e.gY(this.Position.getY()));

            Rect rect = new Rect(e.gX(this.Position.getX() - this.getDrawRadius()), e.gY(this.Position.getY() - this.getDrawRadius()), e.gX(this.Position.getX() + this.getDrawRadius()), e.gY(this.Position.getY() + this.getDrawRadius()));
            if (e.withTexture) {

                // Texture offset only advances while the ball moves or before the first frame
                if (!e.simulating && (movement || e.currentRenderImage == null)) {
                    if (this.ballAltitude <= 10) {
                        e.texturex = e.texturex + ((this.speed * Math.cos(this.angle + Math.PI)) / 2);
                        e.texturey = e.texturey + ((this.speed * Math.sin(this.angle + Math.PI)) / 2);
                    } else {
                        e.texturex = e.texturex + ((this.speed * Math.cos(this.angle + Math.PI)) / 6);
                        e.texturey = e.texturey + ((this.speed * Math.sin(this.angle + Math.PI)) / 6);
                    }
                    // The wrap loops bring the offsets back onto the sheet so the diameter-sized
                    // window cut below stays inside ballTexture.
                    while (e.texturex > e.ballTexture.getWidth() - (this.getRadius() * 2)) {
                        e.texturex = e.texturex - e.ballTexture.getWidth() - (this.getRadius() * 2);

                    }
                    while (e.texturey > e.ballTexture.getHeight() - (this.getRadius() * 2)) {
                        e.texturey = e.texturey - e.ballTexture.getHeight() - (this.getRadius() * 2);
                    }
                    while (e.texturex < 0) {
                        e.texturex = e.ballTexture.getWidth() - (this.getRadius() * 2) + e.texturex;
                    }
                    while (e.texturey < 0) {
                        e.texturey = e.ballTexture.getHeight() - (this.getRadius() * 2) + e.texturey;
                    }
                    e.currentRenderImage = Bitmap.createBitmap(e.ballTexture, (int) e.texturex, (int) e.texturey, this.getRadius() * 2, this.getRadius() * 2);
                }

                // The square window is cropped round, darkened toward the rim by a radial gradient
                // ending at 0x40 black, and outlined in black.
                canvas.drawBitmap(Environtment.getRoundedCroppedBitmap(e.currentRenderImage), null, rect, null);
                Paint paintInnerShadow = new Paint();
                paintInnerShadow.setShader(new RadialGradient(e.gX(this.Position.getX()), e.gY(this.Position.getY()), e.px(this.getDrawRadius()), 0, Color.parseColor("#40000000"), Shader.TileMode.CLAMP));
                RectF innerOval = new RectF();
                innerOval.set((float) (e.gX(this.Position.getX() - (this.getDrawRadius()))), (float) (e.gY(this.Position.getY() - (this.getDrawRadius()))), (float) (e.gX(this.Position.getX() + (this.getDrawRadius()))), (float) (e.gY(this.Position.getY() + (this.getDrawRadius()))));
                canvas.drawOval(innerOval, paintInnerShadow);
                paintInnerShadow.setShader(null);
                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(e.px(2));
                RectF rect2 = new RectF((float) (e.gX(this.Position.getX() - (this.getDrawRadius()))), (float) (e.gY(this.Position.getY() - (this.getDrawRadius()))), (float) (e.gX(this.Position.getX() + (this.getDrawRadius()))), (float) (e.gY(this.Position.getY() + (this.getDrawRadius()))));
                canvas.drawOval(rect2, paint);

            } else {
                if (this.movement && !e.simulating) {
                    // Sprite path: rolled distance builds up until it reaches radius / (frames -
                    // 1), then the next frame is shown; with four frames and radius 16 that is
                    // every 5 units.
                    this.displacement = (int) (this.displacement + this.speed);
                    if (this.displacement >= this.getRadius() / (renderImage.size() - 1)) {
                        this.currentBitmap++;
                        if (this.currentBitmap > renderImage.size() - 1) {
                            this.currentBitmap = 0;
                        }
                        this.displacement = 0;
                    }
                }
                canvas.drawBitmap(renderImage.get(this.currentBitmap), null, rect, null);
            }
            canvas.restore();
        }
    }

    /**
     * Clone object to detach complex types
     *
     * @return this object
     */
    @Override
    public Ball clone() {
        // Object.clone copies every field shallowly; only Position is replaced, so moving the copy
        // does not move the original, while startMovementPosition and previousPosition stay
        // shared. Because the class implements Cloneable, the catch branch is not reached.
        try {
            Ball c = (Ball) super.clone();
            c.Position = new Coordinate(this.Position.clone());
            return c;
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
            return null;
        }
    }

}
