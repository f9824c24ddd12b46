/*
 * Models a round object on the field that is either pure decoration or a body that can move,
 * together with its shadow-and-bitmap drawing and its movement physics. All instances share one
 * static Environtment, set through loadStatics, for coordinate conversion, field sizes, friction,
 * collision speeds and vibration, so it must be set before drawing or updating. move() starts or
 * redirects motion by setting angle, speed and deceleration. updatePosition is then called once
 * per tick: it advances the position, slows it, bounces it off the outer walls and the four goal
 * posts, resolves contact with players and the ball, and calls endMove once speed reaches zero.
 */
package com.dalvavia.ccs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import java.io.Serializable;
import java.util.ArrayList;

public class FieldElement implements Serializable, Cloneable {

	/**
	 * Static, so it is shared by every instance and stays null until some element calls
	 * loadStatics.
	 */
	private static Environtment environment;
	
	static final long serialVersionUID = 1865265383730275762L;
	public Coordinate Position;
	public Coordinate StartPosition;
    public Coordinate previousPosition;
	/**
	 * Transient, so it is null after deserialization and before the first move; endMove checks for
	 * that.
	 */
	public transient Coordinate startMovementPosition;
	int id;
	public boolean only_decoration;
	public double size; //radius=size/2
	Bitmap bitmap;
	
	/**
	 * The full constructor stores weight divided by 10; getWeight multiplies it back and getPower
	 * divides again, so a passed weight of 30 is stored as 3, reported as 30 and gives a power of
	 * 0.3.
	 */
	public double weight = 3,strength=3; //peso e força
    public double height = 10; //altura do objeto

    public transient double angle = 0;

    public transient boolean movement; //se está em movimento
    public transient double speed; // a velocidade
    public transient double aceleration;

    public transient int movementDistance; //distancia movimentada
    public transient boolean movementFromWall = false;

    public transient boolean touchedByBall = false; //se foi ou não tocada
	public transient int collisionType=0; //que tipo de colisão teve (bola chutando, parceiro etc...)
	public transient double bounceNormalAngle;//angulo de rebatiada (se colidir com traves ou laterais)
    public transient int displacement; //deslocado (certa distância)
	
	/**
	 * Decoration constructor: only_decoration makes every DetectCollision overload return false,
	 * and weight and strength keep their defaults of 3.
	 */
	public FieldElement(int id, double size, int x, int y, Bitmap b){
		this.id = id;
		this.size = size;
		only_decoration = true;
		Position = new Coordinate(x, y);
        StartPosition = new Coordinate(x, y);
		bitmap = b;
	}
	
	public FieldElement(int id, double size, double weight, double strength, int x, int y, Bitmap b){
		this.id = id;
		this.size = size;
		this.weight = weight/10;
		this.strength = strength;
		Position = new Coordinate(x, y);
        StartPosition = new Coordinate(x, y);
		bitmap = b;
        only_decoration = false;
	}
	
	/**
	 * An instance method that writes the static field, so calling it on any one element sets the
	 * environment for all of them.
	 */
	public void loadStatics(Environtment e){
		environment = e;
	}
	
	public int getRadius(){
		// Integer division on the truncated size: a size of 25.7 gives getSize 25 and a radius of
		// 12.
		return (this.getSize())/2;
	}
	
	public int getSize(){
		return (int)size;
	}

	public double getWeight(){
		return weight*10;
	}

    public double getFriction(){
        return strength/10;
    }

    public double getPower(){
        return weight/10;
    }

	public double getSpeedForColision(){
		return speed*1.2;
	}
	
	 /**
	  * Draws a radial shadow first, black at the centre and fading to transparent at 1.5 times the
	  * radius, and then scales the bitmap into a square of side size. gX and gY convert field
	  * coordinates to screen coordinates, and px converts a length.
	  */
	 public void onDraw(Canvas canvas){
		 Paint p = new Paint();
		 p.setShader(new RadialGradient(environment.gX(Position.getX()), environment.gY(Position.getY()),
				 environment.px(getRadius()*1.5), Color.parseColor("#FF000000"), Color.TRANSPARENT, Shader.TileMode.CLAMP));
		 
		 RectF r = new RectF();
		 r.set((float)environment.gX(Position.getX()-(getRadius()*1.5)), (float)environment.gY(Position.getY()-(getRadius()*1.5)),
				 (float)environment.gX(Position.getX()+(getRadius()*1.5)), (float)environment.gY(Position.getY()+(getRadius()*1.5)));
		 canvas.drawOval(r, p);
		 // Clears the gradient so that the bitmap is drawn with a plain paint.
		 p.setShader(null);
		 
		 Bitmap bt = this.bitmap;
		 int left = environment.gX(Position.getX()-(size/2));
		 int top = environment.gY((Position.getY()-(size/2)));
		 int right = environment.gX((Position.getX()+(size/2)));
		 int bottom = environment.gY((Position.getY()+(size/2)));
		 canvas.drawBitmap(bt, null, new Rect(left, top, right, bottom), p);
	 }
	 
	 public void move(double angle, double mSpeed, double field_vel){
		 // Only the first call of a movement records the start point for endMove; later calls,
		 // such as bounces, only change the direction and speed.
		 if(!this.movement){
            Position = Position.clone();
			this.startMovementPosition = Position.clone();
			this.movement = true;
		 }
		 this.angle = angle;
		 this.speed = (float)mSpeed;
		 // Speed is capped at 30 per call.
		 if(this.speed>30)this.speed=30;

         // The stopping distance shrinks with weight and with field_vel, and deceleration is speed
         // over ten times the travel time. For example, stored weight 3, speed 10 and field_vel
         // 0.5 give dist ≈ 13.6, time ≈ 1.36 and aceleration ≈ 0.735.
         double dist = (float)((2/weight)*(speed*speed/(field_vel*9.8)));
         double time = dist/speed;

		 // A speed of 0 makes time 0/0, which is NaN, and a negative speed makes time negative;
		 // both fail this test and fall back to 0.5.
		 if(time > 0){
             aceleration = speed / (time * 10);
         }else{
             aceleration = 0.5;
         }
	 }
	 
	 public void updatePosition(ArrayList<Player> players, Ball ball, Field f){
		 if(this.movement){
             previousPosition = Position.clone();
             // A NaN speed or angle would otherwise spread into Position and stay there.
             if(Double.isNaN(this.speed)) this.speed = 0;
             if(Double.isNaN(this.angle)) this.angle = 0;
			 Position.move(this.angle, this.speed * 0.8);
			 // Each tick removes the fixed deceleration plus the field friction times this
			 // element's friction, so motion always runs out and reaches endMove below.
			 this.speed = this.speed - aceleration - ((environment.getFieldFriction() * this.getFriction()));
			 
			 //LATERAL DIREITA
			 if(Position.getX() - getRadius() > environment.getFieldWidth()){
				 if(Position.getX() - getRadius() > environment.getFieldWidth() + environment.getFieldWallDistance()){
					 // Passes 100000.0 where collisions with other bodies pass the partner's
					 // weight, and halves the result.
					 this.speed = environment.getSpeedCollition(1, this.getWeight(), this.getSpeedForColision(), 100000.0, 1.0, Math.PI*2-this.angle)/2;
					 // PI minus angle reverses the horizontal direction and keeps the vertical
					 // one.
					 this.angle =  Math.PI-this.angle;
					 // Pulls the element back onto the limit so that it does not bounce again on
					 // the next tick.
					 this.Position.set(environment.getFieldWidth()+environment.getFieldWallDistance() - getRadius(),Position.getY());
					 environment.vibrate(this.weight*this.speed);
					 environment.rotatedAngle = angle;
				 }
			 }else if(Position.getX()+getRadius()<0){
				 if(Position.getX()+getRadius() < 0 - environment.getFieldWallDistance()){
					 this.speed = environment.getSpeedCollition(1, this.getWeight(), this.getSpeedForColision(), 100000.0, 1.0, Math.PI-this.angle)/2;
					 this.angle =  Math.PI-this.angle;
					 this.Position.set(-environment.getFieldWallDistance() + getRadius(), Position.getY());
					 environment.vibrate(this.weight*this.speed);
                     environment.rotatedAngle = angle;
				 }
			 }
			 //FIM LATERAIS
			 
			 //TRANSVERSAL SUPERIOR
			 if(Position.getY() - getRadius() > environment.getFieldHeight()){
				 if(Position.getY() - getRadius() > environment.getFieldHeight() + environment.getFieldWallDistance()){
					 this.speed = environment.getSpeedCollition(1, this.getWeight(), this.getSpeedForColision(), 100000.0, 1.0, Math.PI*3/2-this.angle)/2;
					 // Negating the angle reverses the vertical direction, as needed at the top
					 // and bottom walls.
					 this.angle = -this.angle;
					 this.Position.set(Position.getX(), environment.getFieldHeight()+environment.getFieldWallDistance() - getRadius());
					 environment.vibrate(this.weight*this.speed);
                     environment.rotatedAngle = angle;
				 }
			 }else if(Position.getY()+getRadius()<0){
				 if(Position.getY()+getRadius() < 0 - environment.getFieldWallDistance()){
					 this.speed = environment.getSpeedCollition(1, this.getWeight(), this.getSpeedForColision(), 100000.0, 1.0, Math.PI/2-this.angle)/2;
					 this.angle = -this.angle;
					 this.Position.set(Position.getX(), -environment.getFieldWallDistance()+ getRadius());
					 environment.vibrate(this.weight*this.speed);
                     environment.rotatedAngle = angle;
				 }
			 }
			 //FIM TRANSVERSAIS
			 //FIM COLISAO COM LATERAIS
			 
			 //COLISAO COM AS TRAVES: O RAIO DO OBJETO É AUMENTADO EM 1 PARA CORRIGIR O ERRO DE SIMULACAO DISCRETA
			 
			 if(environment.distance(Position, new Coordinate(environment.getFieldWidth()/2 - environment.getFieldGoalSize()/2, 0))
					 < getRadius()+1){
                 environment.outOfBounds = false;
				 // The normal runs from the previous position to the post, so it still points the
				 // right way when the new position has gone past the post.
				 this.bounceNormalAngle = Math.atan2(0-previousPosition.getY(), (environment.getFieldWidth()/2 - environment.getFieldGoalSize()/2) - previousPosition.getX());
				 // Puts the element back on the normal at radius + 1 from the post, on the side it
				 // came from.
				 Position.set((environment.getFieldWidth()/2 - environment.getFieldGoalSize()/2) - (Math.cos(this.bounceNormalAngle)*(getRadius()+1)),
						 -(Math.sin(this.bounceNormalAngle)*(getRadius()+1)));
				// Uses getPower where the wall bounces use getWeight.
				this.speed = environment.getSpeedCollition(1, this.getPower(), this.getSpeedForColision(), 100000.0, 1.0, 2*bounceNormalAngle)/2;
				 // Reflects the direction across the normal: the new angle is twice the normal
				 // minus PI minus the old angle.
				 this.angle = (2*bounceNormalAngle)-Math.PI-this.angle;
				this.movementFromWall = true;
				environment.vibrate(this.weight*this.speed);
			 }else if(environment.distance(Position, new Coordinate(environment.getFieldWidth()/2 + environment.getFieldGoalSize()/2, 0))
					 < getRadius()+1){
                 environment.outOfBounds = false;
				 this.bounceNormalAngle = Math.atan2(0-previousPosition.getY(), (environment.getFieldWidth()/2 + environment.getFieldGoalSize()/2) - previousPosition.getX());
				 Position.set((environment.getFieldWidth()/2 + environment.getFieldGoalSize()/2) - (Math.cos(this.bounceNormalAngle)*(getRadius()+1)),
						 -(Math.sin(this.bounceNormalAngle)*(getRadius()+1)));
				 this.speed = environment.getSpeedCollition(1, this.getPower(), this.getSpeedForColision(), 100000.0, 1.0, 2*bounceNormalAngle)/2;
                 this.angle = (2*bounceNormalAngle)-Math.PI-this.angle;
                 this.movementFromWall = true;
				 environment.vibrate(this.weight*this.speed);
			 }else if(environment.distance(Position, new Coordinate(environment.getFieldWidth()/2 - environment.getFieldGoalSize()/2, 
					 environment.getFieldHeight())) < getRadius()+1){
                 environment.outOfBounds = false;
				 this.bounceNormalAngle = Math.atan2(environment.getFieldHeight()-previousPosition.getY(), (environment.getFieldWidth()/2 - environment.getFieldGoalSize()/2) - previousPosition.getX());
				 Position.set((environment.getFieldWidth()/2 - environment.getFieldGoalSize()/2) - (Math.cos(this.bounceNormalAngle)*(getRadius()+1)),
						 environment.getFieldHeight() - (Math.sin(this.bounceNormalAngle)*(getRadius()+1)));
				 this.speed = environment.getSpeedCollition(1, this.getPower(), this.getSpeedForColision(), 100000.0, 1.0, 2*bounceNormalAngle)/2;
                 this.angle = (2*bounceNormalAngle)-Math.PI-this.angle;
                 this.movementFromWall = true;
				 environment.vibrate(this.weight*this.speed);
			 }else if(environment.distance(Position, new Coordinate(environment.getFieldWidth()/2 + environment.getFieldGoalSize()/2, 
					 environment.getFieldHeight())) < getRadius()+1){
                environment.outOfBounds = false;
				this.bounceNormalAngle = Math.atan2(environment.getFieldHeight()-previousPosition.getY(), (environment.getFieldWidth()/2 + environment.getFieldGoalSize()/2) - previousPosition.getX());
				Position.set((environment.getFieldWidth()/2 + environment.getFieldGoalSize()/2) - (Math.cos(this.bounceNormalAngle)*(getRadius()+1)),
						environment.getFieldHeight() - (Math.sin(this.bounceNormalAngle)*(getRadius()+1)));
				this.speed = environment.getSpeedCollition(1, this.getPower(), this.getSpeedForColision(), 100000.0, 1.0, 2*bounceNormalAngle)/2;
                 this.angle = (2*bounceNormalAngle)-Math.PI-this.angle;
                 this.movementFromWall = true;
				environment.vibrate(this.weight*this.speed);
			 }
			 //FIM COLISAO COM AS TRAVES
			 
			 //ATUALIZANDO POSIÇÃO
		 		for(Player p: players){
			        if(p.isAvailable()){
			        	if(DetectCollision(p, f)){
			        		break;
			        	}
			        }
			    }
		 		DetectCollision(ball);
			 
			 //PARADO?
			 if(speed <= 0){
				 endMove(players);
			 }
		 }
	 }
	 
	 /**
	  * Stops the element and records how far it travelled as a truncated int. It then pushes it
	  * out of any available player it overlaps, so that the two just touch along the line between
	  * their centres, which stops them sticking together after a kick.
	  */
	 public void endMove(ArrayList<Player> players){
		 this.speed = 0.0;
		 this.movement = false;
		 if(this.startMovementPosition != null){
			 movementDistance = (int)environment.distance(startMovementPosition, Position);
		 }
		 
		 for(Player p: players){
			 //evitando clipping entre jogador e objeto ao chutar!
			 if(p.isAvailable()){
				 if(environment.distance(this.Position, p.Position)<(this.getRadius() + p.getRadius())){
					 double ang = Math.atan2(p.Position.getY() - this.Position.getY(),
							 p.Position.getX() - this.Position.getX());
					 Position.set((p.Position.getX() - (Math.cos(ang)*(this.getRadius() + p.getRadius()))),
							 (p.Position.getY() - (Math.sin(ang)*(this.getRadius() + p.getRadius()))));
				 }
			 }
		 }
	 }
	 
	 /**
	  * The single-argument overloads pass a null Field.
	  */
	 public boolean DetectCollision(Player p){
		 return DetectCollision(p, null);
	 }
	 
	 /**
	  * Acts only for a non-decorative element and an available player that overlap while no fault
	  * is flagged. The angle points from this element to the player. The element is first placed
	  * exactly touching the player, and then both get new motion.
	  */
	 public boolean DetectCollision(Player p, Field f){
		 if(!only_decoration && p.isAvailable()){
			 if(environment.distance(this.Position, p.Position) < (p.getRadius() + this.getRadius())){
				 if(!environment.faultDetected){
						 double ang = Math.atan2(p.Position.getY() - Position.getY(), p.Position.getX() - Position.getX());
						 Position.set((p.Position.getX() - (Math.cos(ang)*(p.getRadius() + getRadius()))),
								 (p.Position.getY() - (Math.sin(ang)*(p.getRadius() + getRadius()))));
						 
						 // The player's speed uses the ratio of this element's power to the
						 // player's; the second call below uses the player's power alone. Both
						 // read this element's speed before this.move changes it.
						 double sped = environment.getSpeedCollition(1, this.getWeight(),
								 this.getSpeedForColision(), p.getWeight(), (this.getPower()*1)/p.getPower(), ang - this.angle);
						 p.move(ang, sped, environment.getFieldFriction());
						 sped = environment.getSpeedCollition(1, this.getWeight(),
								 this.getSpeedForColision(), p.getWeight(), (p.getPower()*1), ang - this.angle);
						 // The element bounces back the opposite way at half the computed speed,
						 // so vibrate below gets the speed after the bounce.
						 this.move(ang + Math.PI, sped/2, environment.getFieldFriction());
						 p.ballTouchedInThisMovement = true;
						 
						environment.vibrate(this.weight*this.speed);
						environment.rotatedAngle = ang;
						// Returning true ends the player loop in updatePosition.
						return true;
				 }
			 }
		 }
		 return false;
	 }
	 
	 public boolean DetectCollision(Ball p){
		 return DetectCollision(p, null);
	 }
	 
	 /**
	  * Same resolution as for a player, but with no availability check and no touch flag on the
	  * ball.
	  */
	 public boolean DetectCollision(Ball b, Field f){
		 if(!only_decoration){
			 if(environment.distance(this.Position, b.Position) < (b.getRadius() + this.getRadius())){
				 if(!environment.faultDetected){
						 double ang = Math.atan2(b.Position.getY() - Position.getY(), b.Position.getX() - Position.getX());
						 Position.set((b.Position.getX() - (Math.cos(ang)*(b.getRadius() + getRadius()))),
						 (b.Position.getY() - (Math.sin(ang)*(b.getRadius() + this.getRadius()))));
						 
						 double spd = environment.getSpeedCollition(1, this.getWeight(),
								 this.getSpeedForColision(), b.getWeight(), (this.getPower()*1)/b.getPower(), ang - this.angle);
						b.move(ang, spd, environment.getFieldFriction());
						spd = environment.getSpeedCollition(1, this.getWeight(),
								 this.getSpeedForColision(), b.getWeight(), b.getPower(), ang - this.angle);
						this.move(ang + Math.PI, spd/2, environment.getFieldFriction());
						environment.vibrate(this.weight*this.speed);
						environment.rotatedAngle = ang;
						return true;
				 }
			 }
		 }
		  return false;
	 }
	 
	 public boolean DetectCollision(FieldElement p){
		 return DetectCollision(p, null);
	 }
	 
	 /**
	  * Element-to-element contact, with the same placement and speed rules as for the ball.
	  */
	 public boolean DetectCollision(FieldElement b, Field f){
		 if(!only_decoration){
			 if(environment.distance(this.Position, b.Position) < (b.getRadius() + this.getRadius())){
				 if(!environment.faultDetected){
					 double ang = Math.atan2(b.Position.getY() - Position.getY(), b.Position.getX() - Position.getX());
					 Position.set((b.Position.getX() - (Math.cos(ang)*(b.getRadius() + getRadius()))),
							 (b.Position.getY() - (Math.sin(ang)*(b.getRadius() + this.getRadius()))));
					 
					 double spd = environment.getSpeedCollition(1, this.getWeight(), 
							 this.getSpeedForColision(), b.getWeight(), (this.getPower()*1)/b.getPower(), ang - this.angle);
					 b.move(ang, spd, environment.getFieldFriction());
					 spd = environment.getSpeedCollition(1, this.getWeight(), 
							 this.getSpeedForColision(), b.getWeight(), b.getPower(), ang - this.angle);
					 this.move(ang + Math.PI, spd/2, environment.getFieldFriction());
					 environment.vibrate(this.weight*this.speed);
					 environment.rotatedAngle = ang;
					 return true;
				 }
			 }
		 }
		  return false;
	 }
	 
   @Override
   public FieldElement clone(){
        FieldElement fe = null;
        try {
			fe = (FieldElement)super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
        return fe;
    }
}
