package com.dalvavia.ccs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.ArrayList;

	/**
	 * Match screen that builds the field, ball, teams and players from the activity's match data,
	 * then hands rendering and game mode to the shared Environtment.
	 */
	public class GameView extends SurfaceView {

	    public GameActivity activity;
	    public Ball ball;
	    public Field field;
	    private boolean render;
	    private Bitmap ccsTVIcon,HelpIcon;

	    public ArrayList<Player> players = new ArrayList<Player>();

	    private ArrayList<Player> players_local = new ArrayList<Player>();
	    private ArrayList<Player> players_visitante = new ArrayList<Player>();

	    private static ArrayList<Bitmap> matchIcons = new ArrayList<Bitmap>();

	    private Thread receiveThread = new ReceiveThread();

	    private CoordinatesArea scoreboardCoordinates,helpCoordinates,bottomButtonCoordinates;

	    public static Environtment e;
	    private Team local,visitante;
		private Bitmap GoalDirectionUp,GoalDirectionDown;

	    private void configureMatch() {
			// Movements are fetched from the one before the match's current movement. The result
			// is clamped at 0, so a current_movement of 0 starts from movement 0, not -1.
			GameView.e.currentMovementId = GameView.e.match.current_movement - 1;
	        if(GameView.e.currentMovementId<0) GameView.e.currentMovementId=0;
	        // The thread built by the field initializer is replaced and started only for online
	        // matches; offline matches never start a download.
	        if(GameView.e.MatchIsOnline()) {
	        	receiveThread = new ReceiveThread();
	        	receiveThread.start();
	        }
	        // Hit areas are anchored to the right and bottom screen edges in px units. Help is a
	        // 30 by 30 box 140 to 170 from the right. The scoreboard is 120 by 50 at the top
	        // right. The bottom button spans the width minus 10 on each side and is 150 tall.
	        helpCoordinates = new CoordinatesArea(new Coordinate(e.getMobileWidth()-e.px(170), e.px(10)), new Coordinate(e.getMobileWidth()-e.px(140), e.px(40)));
	        scoreboardCoordinates = new CoordinatesArea(new Coordinate(e.getMobileWidth()-e.px(124), e.px(0)), new Coordinate(e.getMobileWidth()-e.px(4), e.px(50)));
	        bottomButtonCoordinates = new CoordinatesArea(new Coordinate(e.px(10), e.getMobileHeight()-e.px(160)), new Coordinate(e.getMobileWidth()-e.px(10), e.getMobileHeight()-e.px(10)));

	        ccsTVIcon = BitmapFactory.decodeResource(e.activity.getResources(), R.drawable.ccstv);
	        HelpIcon = BitmapFactory.decodeResource(e.activity.getResources(), R.drawable.button_icon_help_white);

			GoalDirectionUp = BitmapFactory.decodeResource(e.activity.getResources(), R.drawable.goal_direction_up);
			GoalDirectionDown = BitmapFactory.decodeResource(e.activity.getResources(), R.drawable.goal_direction_down);
			
	        // Field size is raised to at least 78 and then cut by 22, so it is always at least 56.
	        // A stored 100 becomes 78, giving setSize 0.78 of the dpi width and height. The value
	        // is changed in place on the match object, so running this again would subtract
	        // another 22.
	        if(activity.match.field.size<78) activity.match.field.size = 78;
	        activity.match.field.size  = activity.match.field.size - 22;
	        e.setSize((activity.match.field.size / 100.00)*activity.ccsWidthDpi, (activity.match.field.size / 100.00)*activity.ccsHeightDpi, activity.match.field.wallDistance);

	        field = new Field(GameView.e, activity.match.field.image);
	        field.size = activity.match.field.size / 100.00;
	        field.friction = activity.match.field.friction / 100.00;
	        GameView.e.setFieldFriction(field.friction);
	        field.generateFieldAreas();

	        ball = new Ball(activity.match.ball.size,activity.match.ball.weight);
	        ball.loadStatics(e,e.activity.match.ball.image);
	        this.ball.setToCenter();
	        
	        // A null team name falls back to a short label so Team always receives a name.
	        String local_team_name=e.match.local_team_name;
	        if(e.match.local_team_name == null) local_team_name="LOC";
	        
	        String visitante_team_name=e.match.visitante_team_name;
	        if(e.match.visitante_team_name == null) visitante_team_name="VIS";
	        
	        local = new Team(e,e.match.id_local,true,local_team_name, activity.match.local.matchShirt);
	        visitante = new Team(e,e.match.id_visitante,false,visitante_team_name, activity.match.visitante.matchShirt);
	        
	        // The local side always takes the first turn.
	        local.isCurrentTurn = true;
	        
	        local.loadStatics(e);
	        // Both shirts are rendered at the size of the largest player across all slots, so
	        // every cap can share one shirt bitmap.
	        local.shirt.loadBitmapToRender(e,(int)getMaxSize(activity.players));
	        this.visitante.loadStatics(e);
	        this.visitante.shirt.loadBitmapToRender(e,(int)getMaxSize(activity.players));

	        // Field colours always follow the local team's shirt.
	        field.color1 = local.shirt.color1;
	        field.color2 = local.shirt.color2;

	        // Slots 0 to 9 are read directly below, so fewer than 10 entries ends the match here.
	        // Bitmaps, teams and the field have already been built by this point.
	        if(activity.players.size()<10) {
	        	activity.showMessageOnNextActivity(getString(R.string.problem_connecting_server),false);
        		activity.exitMatch();
        		return;
	        }
	        
	        // Slots 0 to 4 are the local side and slots 5 to 9 the visitors; slot 0 and slot 5 are
	        // goalkeepers. The slot index is also passed as the player's number argument. Local
	        // players are placed in the upper part of the field and visitors in the mirrored lower
	        // part.
	        players.add(new Player(local, 0, activity.players.get(0).id,activity.players.get(0).name,activity.players.get(0).surname,"GK","ES",activity.players.get(0).number,activity.players.get(0).size,activity.players.get(0).height,activity.players.get(0).weight,activity.players.get(0).strength,activity.players.get(0).technique,activity.players.get(0).posesion,activity.players.get(0).capColor,new Coordinate(e.getFieldWidth() / 2, e.px(0))));
			players.add(new Player(local, 1, activity.players.get(1).id,activity.players.get(1).name,activity.players.get(1).surname,"PL","ES",activity.players.get(1).number,activity.players.get(1).size,activity.players.get(1).height,activity.players.get(1).weight,activity.players.get(1).strength,activity.players.get(1).technique,activity.players.get(1).posesion,activity.players.get(1).capColor,new Coordinate(e.getFieldWidth() / 2-e.getFieldGoalSize()/2, e.getFieldHeight() / 5)));
			players.add(new Player(local, 2, activity.players.get(2).id,activity.players.get(2).name,activity.players.get(2).surname,"PL","ES",activity.players.get(2).number,activity.players.get(2).size,activity.players.get(2).height,activity.players.get(2).weight,activity.players.get(2).strength,activity.players.get(2).technique,activity.players.get(2).posesion,activity.players.get(2).capColor,new Coordinate(e.getFieldWidth() / 2+e.getFieldGoalSize()/2, e.getFieldHeight() / 5)));
			players.add(new Player(local, 3, activity.players.get(3).id,activity.players.get(3).name,activity.players.get(3).surname,"PL","ES",activity.players.get(3).number,activity.players.get(3).size,activity.players.get(3).height,activity.players.get(3).weight,activity.players.get(3).strength,activity.players.get(3).technique,activity.players.get(3).posesion,activity.players.get(3).capColor,new Coordinate(e.getFieldWidth() / 4, e.getFieldHeight() * 2 / 5)));
			players.add(new Player(local, 4, activity.players.get(4).id,activity.players.get(4).name,activity.players.get(4).surname,"PL","ES",activity.players.get(4).number,activity.players.get(4).size,activity.players.get(4).height,activity.players.get(4).weight,activity.players.get(4).strength,activity.players.get(4).technique,activity.players.get(4).posesion,activity.players.get(4).capColor,new Coordinate(e.getFieldWidth() * 3 / 4, e.getFieldHeight() * 2 / 5)));

			players.add(new Player(visitante, 5, activity.players.get(5).id,activity.players.get(5).name,activity.players.get(5).surname,"GK","ES",activity.players.get(5).number,activity.players.get(5).size,activity.players.get(5).height,activity.players.get(5).weight,activity.players.get(5).strength,activity.players.get(5).technique,activity.players.get(5).posesion,activity.players.get(5).capColor,new Coordinate(e.getFieldWidth() / 2, e.getFieldHeight())));
			players.add(new Player(visitante, 6, activity.players.get(6).id,activity.players.get(6).name,activity.players.get(6).surname,"PL","ES",activity.players.get(6).number,activity.players.get(6).size,activity.players.get(6).height,activity.players.get(6).weight,activity.players.get(6).strength,activity.players.get(6).technique,activity.players.get(6).posesion,activity.players.get(6).capColor,new Coordinate(e.getFieldWidth() / 2-e.getFieldGoalSize() / 2, e.getFieldHeight() * 4 / 5)));
			players.add(new Player(visitante, 7, activity.players.get(7).id,activity.players.get(7).name,activity.players.get(7).surname,"PL","ES",activity.players.get(7).number,activity.players.get(7).size,activity.players.get(7).height,activity.players.get(7).weight,activity.players.get(7).strength,activity.players.get(7).technique,activity.players.get(7).posesion,activity.players.get(7).capColor,new Coordinate(e.getFieldWidth() / 2+e.getFieldGoalSize() / 2, e.getFieldHeight() * 4 / 5)));
			players.add(new Player(visitante, 8, activity.players.get(8).id,activity.players.get(8).name,activity.players.get(8).surname,"PL","ES",activity.players.get(8).number,activity.players.get(8).size,activity.players.get(8).height,activity.players.get(8).weight,activity.players.get(8).strength,activity.players.get(8).technique,activity.players.get(8).posesion,activity.players.get(8).capColor,new Coordinate(e.getFieldWidth() / 4, e.getFieldHeight() * 3 / 5)));
			players.add(new Player(visitante, 9, activity.players.get(9).id,activity.players.get(9).name,activity.players.get(9).surname,"PL","ES",activity.players.get(9).number,activity.players.get(9).size,activity.players.get(9).height,activity.players.get(9).weight,activity.players.get(9).strength,activity.players.get(9).technique,activity.players.get(9).posesion,activity.players.get(9).capColor,new Coordinate(e.getFieldWidth() * 3 / 4, e.getFieldHeight() * 3 / 5)));
			
			// Only the ten starting players get their statics loaded here.
			for(Player player: this.players) {
				player.loadStatics(e);
			}
			
	        // Slots 10 to 19 are optional. Each is used only when the list is long enough and its
	        // id is above 0. They go to the local and visitor lists, not to players, so they are
	        // not among the players in this list.
	        if(activity.players.size()>10 && activity.players.get(10).id > 0) {
	        	players_local.add(new Player(local, 10, activity.players.get(10).id,activity.players.get(10).name,activity.players.get(10).surname,"GK","ES",activity.players.get(10).number,activity.players.get(10).size,activity.players.get(10).height,activity.players.get(10).weight,activity.players.get(10).strength,activity.players.get(10).technique,activity.players.get(10).posesion,activity.players.get(10).capColor,new Coordinate(e.getFieldWidth() / 2, e.px(50))));	    
	        }

	        if(activity.players.size()>11 && activity.players.get(11).id > 0) {
	        	players_local.add(new Player(local, 11, activity.players.get(11).id,activity.players.get(11).name,activity.players.get(11).surname,"PL","ES",activity.players.get(11).number,activity.players.get(11).size,activity.players.get(11).height,activity.players.get(11).weight,activity.players.get(11).strength,activity.players.get(11).technique,activity.players.get(11).posesion,activity.players.get(11).capColor,new Coordinate(e.getFieldWidth() / 4, e.getFieldHeight() / 5)));	    
	        }
	        
	        if(activity.players.size()>12 && activity.players.get(12).id > 0) {
	        	players_local.add(new Player(local, 12, activity.players.get(12).id,activity.players.get(12).name,activity.players.get(12).surname,"PL","ES",activity.players.get(12).number,activity.players.get(12).size,activity.players.get(12).height,activity.players.get(12).weight,activity.players.get(12).strength,activity.players.get(12).technique,activity.players.get(12).posesion,activity.players.get(12).capColor,new Coordinate(e.getFieldWidth() * 3 / 4, e.getFieldHeight() / 5)));
	        }
	        
	        if(activity.players.size()>13 && activity.players.get(13).id > 0) {
	        	players_local.add(new Player(local, 13, activity.players.get(13).id,activity.players.get(13).name,activity.players.get(13).surname,"PL","ES",activity.players.get(13).number,activity.players.get(13).size,activity.players.get(13).height,activity.players.get(13).weight,activity.players.get(13).strength,activity.players.get(13).technique,activity.players.get(13).posesion,activity.players.get(13).capColor,new Coordinate(e.getFieldWidth() / 4, e.getFieldHeight() * 2 / 5)));
	        }
	        
	        if(activity.players.size()>14 && activity.players.get(14).id > 0) {
	        	players_local.add(new Player(local, 14, activity.players.get(14).id,activity.players.get(14).name,activity.players.get(14).surname,"PL","ES",activity.players.get(14).number,activity.players.get(14).size,activity.players.get(14).height,activity.players.get(14).weight,activity.players.get(14).strength,activity.players.get(14).technique,activity.players.get(14).posesion,activity.players.get(14).capColor,new Coordinate(e.getFieldWidth() * 3 / 4, e.getFieldHeight() * 2 / 5)));
	        }
	        
	        
	        if(activity.players.size()>15 && activity.players.get(15).id > 0) {
	        	players_visitante.add(new Player(visitante, 15, activity.players.get(15).id,activity.players.get(15).name,activity.players.get(15).surname,"GK","ES",activity.players.get(15).number,activity.players.get(15).size,activity.players.get(15).height,activity.players.get(15).weight,activity.players.get(15).strength,activity.players.get(15).technique,activity.players.get(15).posesion,activity.players.get(15).capColor,new Coordinate(e.getFieldWidth() / 2, e.getFieldHeight()-e.px(50))));	   
	        }
	        
	        if(activity.players.size()>16 && activity.players.get(16).id > 0) {
	        	players_visitante.add(new Player(visitante, 16, activity.players.get(16).id,activity.players.get(16).name,activity.players.get(16).surname,"PL","ES",activity.players.get(16).number,activity.players.get(16).size,activity.players.get(16).height,activity.players.get(16).weight,activity.players.get(16).strength,activity.players.get(16).technique,activity.players.get(16).posesion,activity.players.get(16).capColor,new Coordinate(e.getFieldWidth() / 4, e.getFieldHeight() * 4 / 5)));
	        }
	        
	        if(activity.players.size()>17 && activity.players.get(17).id > 0) {
	        	players_visitante.add(new Player(visitante, 17, activity.players.get(17).id,activity.players.get(17).name,activity.players.get(17).surname,"PL","ES",activity.players.get(17).number,activity.players.get(17).size,activity.players.get(17).height,activity.players.get(17).weight,activity.players.get(17).strength,activity.players.get(17).technique,activity.players.get(17).posesion,activity.players.get(17).capColor,new Coordinate(e.getFieldWidth() * 3 / 4, e.getFieldHeight() * 4 / 5)));
	        }
	        
	        if(activity.players.size()>18 && activity.players.get(18).id > 0) {
	        	players_visitante.add(new Player(visitante, 18, activity.players.get(18).id,activity.players.get(18).name,activity.players.get(18).surname,"PL","ES",activity.players.get(18).number,activity.players.get(18).size,activity.players.get(18).height,activity.players.get(18).weight,activity.players.get(18).strength,activity.players.get(18).technique,activity.players.get(18).posesion,activity.players.get(18).capColor,new Coordinate(e.getFieldWidth() / 4, e.getFieldHeight() * 3 / 5)));
	        }
	        
	        if(activity.players.size()>19 && activity.players.get(19).id > 0) {
	        	players_visitante.add(new Player(visitante, 19, activity.players.get(19).id,activity.players.get(19).name,activity.players.get(19).surname,"PL","ES",activity.players.get(19).number,activity.players.get(19).size,activity.players.get(19).height,activity.players.get(19).weight,activity.players.get(19).strength,activity.players.get(19).technique,activity.players.get(19).posesion,activity.players.get(19).capColor,new Coordinate(e.getFieldWidth() * 3 / 4, e.getFieldHeight() * 3 / 5)));
	        }


	        // matchIcons is static and is appended to on each call. Positions follow this add
	        // order, 0 through 5.
	        matchIcons.add(BitmapFactory.decodeResource(e.activity.getResources(), R.drawable.match_icon_reeferee));
	        matchIcons.add(BitmapFactory.decodeResource(e.activity.getResources(), R.drawable.match_icon_yellowcard));
	        matchIcons.add(BitmapFactory.decodeResource(e.activity.getResources(), R.drawable.match_icon_redcard));
	        matchIcons.add(BitmapFactory.decodeResource(e.activity.getResources(), R.drawable.match_icon_goal));
	        matchIcons.add(BitmapFactory.decodeResource(e.activity.getResources(), R.drawable.match_icon_passivity));
	        matchIcons.add(BitmapFactory.decodeResource(e.activity.getResources(), R.drawable.match_icon_advantage));

	        // Goalkeeper start points are moved onto the goal lines, y 0 and y field height. This
	        // overrides the px(0) used when the local keeper was built.
	        players.get(0).StartPosition.set(new Coordinate(e.getFieldWidth() / 2, 0));
			players.get(5).StartPosition.set(new Coordinate(e.getFieldWidth() / 2, e.getFieldHeight()));

	        // Position is taken from a clone of StartPosition rather than from the StartPosition
	        // object itself.
	        players.get(0).Position.set(players.get(0).StartPosition.clone());
	        players.get(5).Position.set(players.get(5).StartPosition.clone());
	        
	        // Game mode is set only after the ball and all starting players exist, because it is
	        // given the ball.
	        GameView.e.setGameMode("TACTICAL",ball);
		    GameView.e.render();

	    }
	    
	    /**
	     * Returns the largest player size scaled by field width over 300. For a largest size of 40
	     * on a 600-wide field, the factor is 2 and the result is 80. An empty list, or sizes all
	     * at or below 0, gives 0.
	     */
	    public double getMaxSize(ArrayList<MyTeamPlayer> players) {
			double maxSize = 0.0;
	    	for(MyTeamPlayer player: players) {
	    		if(player.size>maxSize) maxSize = player.size;
	    	}
	    	double widthFactor = (e.getFieldWidth() / 300);
	    	double finalMaxSize = maxSize * widthFactor;
			return finalMaxSize;
	    }
	    
		/**
		 * Downloads all movements from currentMovementId onward and queues them in
		 * pendingMovements. downloadingData is true while the fetch runs.
		 */
		public class ReceiveThread extends Thread {

			@Override
			public void run() {
				try {
					GameView.this.downloadingData = true;
					for (MatchMovementPack nextMovement : GameView.ic.getMatchMovements(GameView.e.match.id, GameView.e.currentMovementId)) {
						GameView.this.pendingMovements.add(nextMovement);
					}
					// This line is reached only when the whole list has been read without an
					// IOException.
					GameView.this.downloadingData = false;
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		}

}
