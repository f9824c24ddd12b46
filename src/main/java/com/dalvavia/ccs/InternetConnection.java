/*
 * Connects the game to its server by sending one request per call and turning the replies into
 * game objects. Each public method builds a fresh GameUrl for a named endpoint, adds the stored
 * user id and its own arguments, and then takes one of two paths. It either returns the raw reply
 * of sendData, or walks the lines from receiveData, splits each on ";;" and copies the fields by
 * position into Match, MyTeamPlayer, MyTeamLineup, User or config objects. The setters must run
 * before any request that sends the user id, unique id or version code. Match movements travel as
 * Base64 Java-serialized objects: serializeObject writes them and deserializeObject reads them
 * back, through a stream that resolves only classes under three package prefixes.
 */
package com.dalvavia.ccs;

import android.util.Base64;
import android.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

/**
 * Holds per-session values (user id, unique id, version code) and creates a new GameUrl on every
 * call, so no request arguments carry over from one call to the next.
 */
public class InternetConnection{
	private Environtment environment;
	/**
	 * Id of the logged-in account. Most requests send it as "user", and getMatchesRequests
	 * compares it with the local side of each request.
	 */
	private int user;
	/**
	 * Sent as "vc" by getMatches, getLiveMatches and getMatchesRequests.
	 */
	private int versionCode;
	/**
	 * Sent as "unique_id" by the match movement uploads, getMatchPlayers and badMatchMovementMark.
	 * It stays null until setUniqueId runs.
	 */
	private String unique_id;

	public void setUser(int user) {
		this.user = user;
	}
	
	public void setUniqueId(String unique) {
		this.unique_id = unique;
	}

	public void setEnvironment(Environtment environment) {
		this.environment = environment;
	}
	
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	
	// User functions
	public String loginUser(String username, String password, String regid) throws IOException{
		// Login does not read the stored user id. The reply string from sendData is returned
		// unparsed, and the caller interprets it.
		GameUrl connection = new GameUrl("user-login.php");
		connection.addArgument("username", username);
		connection.addArgument("password", password);
		connection.addArgument("regid", regid);
		return connection.sendData();
	}
	
	public String loginUserSocial(String username, String password, String password_clean, String regid) throws IOException{
		// Social login keys the account by "email" rather than "username". Like registration, it
		// sends both password and password_clean.
		GameUrl connection = new GameUrl("user-login-social.php");
		connection.addArgument("email", username);
		connection.addArgument("password", password);
		connection.addArgument("password_clean", password_clean);
		connection.addArgument("regid", regid);
		return connection.sendData();
	}
	
	public String registerUser(String username, String email, String password, String password_clean) throws IOException{
		// Delegates with validated set to false, so the request carries no "validated" argument at
		// all.
		return registerUser(username, email, password, password_clean, false);
	}
	
	public String registerUser(String username, String email, String password, String password_clean, boolean validated) throws IOException{
		GameUrl connection = new GameUrl("user-register.php");
		connection.addArgument("username", username);
		connection.addArgument("email", email);
		connection.addArgument("password", password);
		connection.addArgument("password_clean", password_clean);
		// The flag is added only when true. A false value leaves the argument out rather than
		// sending false.
		if(validated){
			connection.addArgument("validated", true);
		}
		// Language code of the device's default locale, read at call time, so a locale change
		// between calls changes what is sent.
		connection.addArgument("language", Locale.getDefault().getLanguage());
		return connection.sendData();
	}
	
	public String registerUserImport(String new_username, String username, String password, String password_clean) throws IOException{
		// Has the same shape as registration, but sends an existing username next to the
		// new_username and sends no email.
		GameUrl connection = new GameUrl("user-import.php");
		connection.addArgument("new_username", new_username);
		connection.addArgument("username", username);
		connection.addArgument("password", password);
		connection.addArgument("password_clean", password_clean);
		connection.addArgument("language", Locale.getDefault().getLanguage());
		return connection.sendData();
	}
	
	public String changePassword(String password, String new_password, String password_clean, String new_password_clean) throws IOException{
		GameUrl connection = new GameUrl("user-change-password.php");
		// Identifies the account by the stored user id, so setUser must have run first. Each of
		// the two password forms goes out under a current_ key and a new key.
		connection.addArgument("user", user);
		connection.addArgument("current_password", password);
		connection.addArgument("password", new_password);
		connection.addArgument("current_password_clean", password_clean);
		connection.addArgument("password_clean", new_password_clean);
		return connection.sendData();
	}
	
	public String rememberUserPassword(String email) throws IOException{
		GameUrl connection = new GameUrl("user-remember-password-request.php");
		connection.addArgument("email", email);
		return connection.sendData();
	}
	
	public String checkUsername(String username) throws IOException{
		GameUrl connection = new GameUrl("user-check.php");
		connection.addArgument("username", username);
		return connection.sendData();
	}
	
	public String updateRegId(String regid) throws IOException{
		// Sends a new regid for the stored user. It is the same kind of value that loginUser sends
		// as "regid".
		GameUrl connection = new GameUrl("user-update-regid.php");
		connection.addArgument("user", user);
		connection.addArgument("regid", regid);
		return connection.sendData();
	}
	
	// Match functions	
	public ArrayList<Match> getMatches() throws IOException{
		// Each reply line is one match, and its ";;"-separated fields are read at fixed positions
		// that must stay in step with the server. Fields 0 to 32 are read without checks, so a
		// short line throws ArrayIndexOutOfBoundsException and a non-numeric value throws
		// NumberFormatException, which aborts the whole list.
		GameUrl connection = new GameUrl("matches-get.php");
		connection.addArgument("user", user);
		connection.addArgument("vc", versionCode);
		ArrayList<Match> matches = new ArrayList<Match>();
		for(String data : connection.receiveData()){
			Match m = new Match();
			// String.split drops trailing empty fields. That is why the optional tail (info, goal,
			// opponent status) is guarded by length checks further down.
			String[] argument = data.split(";;");
			m.id = Integer.parseInt(argument[0]);
			m.status = Integer.parseInt(argument[1]);
			m.id_local = Integer.parseInt(argument[2]);
			m.id_visitante = Integer.parseInt(argument[3]);
			m.username_local = argument[4];
			m.username_visitante = argument[5];
			m.local_goals = Integer.parseInt(argument[6]);
			m.visitante_goals = Integer.parseInt(argument[7]);
			m.current_movement = Integer.parseInt(argument[8]);
			m.pending_movements = Integer.parseInt(argument[9]);
			m.current_turn = Integer.parseInt(argument[10]);
			// Each side gets a new MyTeam that holds only its match shirt and name; no other team
			// data is loaded here.
			m.local = new com.dalvavia.ccs.MyTeam();
			m.local.matchShirt = new Shirt();
			m.local.matchShirt.style = Integer.parseInt(argument[11]);
			m.local.matchShirt.color1 = argument[12];
			// Style -1 copies color1 into color2, and field 13 is then not read, though it still
			// takes up its slot, so the later indexes do not shift.
			if(m.local.matchShirt.style == -1){
				m.local.matchShirt.color2 = m.local.matchShirt.color1;
			}else{
				m.local.matchShirt.color2 = argument[13];
			}
			m.local.matchShirt.colorNumber = argument[14];
			m.visitante = new com.dalvavia.ccs.MyTeam();
			m.visitante.matchShirt = new Shirt();
			m.visitante.matchShirt.style = Integer.parseInt(argument[15]);
			m.visitante.matchShirt.color1 = argument[16];
			if(m.visitante.matchShirt.style == -1){
				m.visitante.matchShirt.color2 = m.visitante.matchShirt.color1;
			}else{
				m.visitante.matchShirt.color2 = argument[17];
			}
			m.visitante.matchShirt.colorNumber = argument[18];
			m.goal_limit = Integer.parseInt(argument[19]);
			m.coins = Integer.parseInt(argument[20]);
			// Match configs pass 0 as the first constructor argument and take the next three from
			// the reply. In getFields that first argument comes from the reply instead.
			m.field = new FieldConfig(0, Integer.parseInt(argument[21]), Integer.parseInt(argument[22]), Integer.parseInt(argument[23]));
			m.local_team_name = argument[24];
			// The team name is written both to the Match and to that side's MyTeam, so both hold
			// the same value.
			m.local.name = argument[24];
			m.visitante_team_name = argument[25];
			m.visitante.name = argument[25];
			m.type = Integer.parseInt(argument[26]);
			m.ball = new BallConfig(0, Integer.parseInt(argument[27]), Integer.parseInt(argument[28]), Integer.parseInt(argument[29]));
			m.opponents_rank = argument[30];
			// Only the exact value 1 sets a pending flag. Any other number leaves the field at its
			// default.
			if(Integer.parseInt(argument[31]) == 1){
				m.lineup_local_pending = true;
			}
			if(Integer.parseInt(argument[32]) == 1){
				m.lineup_visitante_pending = true;
			}
			// Info is taken from field 33 only when the line has more than 33 fields. Otherwise,
			// as when split has trimmed an empty trailing info, it becomes an empty string.
			if(argument.length > 33){
				String info = argument[33];
				if(info != null)
					m.info = info;
				else
					m.info = "";
			}
			else
				m.info = "";
			// The goal config needs all six fields, 34 to 39. Example: a 40-field line builds the
			// goal from 34..39, while a 38-field line falls back to the default GoalConfig.
			if(argument.length > 39)
				m.goal = new GoalConfig(0, Integer.parseInt(argument[34]), Integer.parseInt(argument[35]), Integer.parseInt(argument[36]), Integer.parseInt(argument[37]), argument[38], argument[39]);
			else
				m.goal = new GoalConfig();
			// Opponent status is the optional field 40. Without it, OpponentStatus keeps its
			// default value.
			if(argument.length > 40){
				m.OpponentStatus = Integer.parseInt(argument[40]);
			}
			matches.add(m);
		}
		return matches;
	}
	
	public Match getMatch(int match_id) throws IOException{
		// Fetches one match by id and parses it with the getMatches layout, minus the opponent
		// status at 40. The single Match is reused for every line, so with several lines the last
		// one wins, and with no lines a blank Match is returned.
		GameUrl connection = new GameUrl("match-get.php");
		connection.addArgument("user", user);
		connection.addArgument("match", match_id);
		ArrayList<Match> matches = new ArrayList<Match>();
		Match m = new Match();
		for(String data : connection.receiveData()){
			String[] argument = data.split(";;");
			m.id = Integer.parseInt(argument[0]);
			m.status = Integer.parseInt(argument[1]);
			m.id_local = Integer.parseInt(argument[2]);
			m.id_visitante = Integer.parseInt(argument[3]);
			m.username_local = argument[4];
			m.username_visitante = argument[5];
			m.local_goals = Integer.parseInt(argument[6]);
			m.visitante_goals = Integer.parseInt(argument[7]);
			m.current_movement = Integer.parseInt(argument[8]);
			m.pending_movements = Integer.parseInt(argument[9]);
			m.current_turn = Integer.parseInt(argument[10]);
			m.local = new com.dalvavia.ccs.MyTeam();
			m.local.matchShirt = new Shirt();
			m.local.matchShirt.style = Integer.parseInt(argument[11]);
			m.local.matchShirt.color1 = argument[12];
			if(m.local.matchShirt.style == -1){
				m.local.matchShirt.color2 = m.local.matchShirt.color1;
			}else{
				m.local.matchShirt.color2 = argument[13];
			}
			m.local.matchShirt.colorNumber = argument[14];
			m.visitante = new com.dalvavia.ccs.MyTeam();
			m.visitante.matchShirt = new Shirt();
			m.visitante.matchShirt.style = Integer.parseInt(argument[15]);
			m.visitante.matchShirt.color1 = argument[16];
			if(m.visitante.matchShirt.style == -1){
				m.visitante.matchShirt.color2 = m.visitante.matchShirt.color1;
			}else{
				m.visitante.matchShirt.color2 = argument[17];
			}			
			m.visitante.matchShirt.colorNumber = argument[18];
			m.goal_limit = Integer.parseInt(argument[19]);
			m.coins = Integer.parseInt(argument[20]);
			m.field = new FieldConfig(0, Integer.parseInt(argument[21]), Integer.parseInt(argument[22]), Integer.parseInt(argument[23]));
			m.local_team_name = argument[24];
			m.local.name = argument[24];
			m.visitante_team_name = argument[25];
			m.visitante.name = argument[25];
			m.type = Integer.parseInt(argument[26]);
			m.ball = new BallConfig(0, Integer.parseInt(argument[27]), Integer.parseInt(argument[28]), Integer.parseInt(argument[29]));
			m.opponents_rank = argument[30];
			if(Integer.parseInt(argument[31]) == 1){
				m.lineup_local_pending = true;
			}
			if(Integer.parseInt(argument[32]) == 1){
				m.lineup_visitante_pending = true;
			}
			if(argument.length > 33){
				String info = argument[33];
				if(info != null)
					m.info = info;
				else
					m.info = "";
			}
			else
				m.info = "";
			if(argument.length > 39)
				m.goal = new GoalConfig(0, Integer.parseInt(argument[34]), Integer.parseInt(argument[35]), Integer.parseInt(argument[36]), Integer.parseInt(argument[37]), argument[38], argument[39]);
			else
				m.goal = new GoalConfig();
		}
		return m;
	}
	
	public ArrayList<Match> getLiveMatches() throws IOException{
		// The layout follows getMatches up to field 33 and then diverges: views and featured at 34
		// and 35, goal at 36 to 41, side statuses at 42 and 43. Style -1 gets no special handling
		// here, so fields 13 and 17 are always read as color2.
		GameUrl connection = new GameUrl("live-matches-get.php");
		connection.addArgument("user", user);
		connection.addArgument("vc", versionCode);
		ArrayList<Match> matches = new ArrayList<Match>();
		for(String data : connection.receiveData()){
			Match m = new Match();
			String[] argument = data.split(";;");
			m.id = Integer.parseInt(argument[0]);
			m.status = Integer.parseInt(argument[1]);
			m.id_local = Integer.parseInt(argument[2]);
			m.id_visitante = Integer.parseInt(argument[3]);
			m.username_local = argument[4];
			m.username_visitante = argument[5];
			m.local_goals = Integer.parseInt(argument[6]);
			m.visitante_goals = Integer.parseInt(argument[7]);
			m.current_movement = Integer.parseInt(argument[8]);
			m.pending_movements = Integer.parseInt(argument[9]);
			m.current_turn = Integer.parseInt(argument[10]);
			m.local = new com.dalvavia.ccs.MyTeam();
			m.local.matchShirt = new Shirt();
			m.local.matchShirt.style = Integer.parseInt(argument[11]);
			m.local.matchShirt.color1 = argument[12];
			m.local.matchShirt.color2 = argument[13];
			m.local.matchShirt.colorNumber = argument[14];
			m.visitante = new com.dalvavia.ccs.MyTeam();
			m.visitante.matchShirt = new Shirt();
			m.visitante.matchShirt.style = Integer.parseInt(argument[15]);
			m.visitante.matchShirt.color1 = argument[16];
			m.visitante.matchShirt.color2 = argument[17];
			m.visitante.matchShirt.colorNumber = argument[18];
			m.goal_limit = Integer.parseInt(argument[19]);
			m.coins = Integer.parseInt(argument[20]);
			m.field = new FieldConfig(0, Integer.parseInt(argument[21]), Integer.parseInt(argument[22]), Integer.parseInt(argument[23]));		
			m.local_team_name = argument[24];
			m.local.name = argument[24];
			m.visitante_team_name = argument[25];
			m.visitante.name = argument[25];
			m.type = Integer.parseInt(argument[26]);
			m.ball = new BallConfig(0, Integer.parseInt(argument[27]), Integer.parseInt(argument[28]), Integer.parseInt(argument[29]));
			m.opponents_rank = argument[30];
			if(Integer.parseInt(argument[31]) == 1){
				m.lineup_local_pending = true;
			}
			if(Integer.parseInt(argument[32]) == 1){
				m.lineup_visitante_pending = true;
			}
			if(argument.length > 33){
				String info = argument[33];
				if(info != null)
					m.info = info;
				else
					m.info = "";
			}
			else
				m.info = "";
			// Views and featured are read without a length check, so every live-match line must
			// reach field 35. featured is true only for the value 1.
			m.views = Integer.parseInt(argument[34]);
			m.featured = Integer.parseInt(argument[35]) == 1 ? true:false;
			// The goal needs fields 36 to 41, meaning more than 41 fields in all. With fewer, the
			// default GoalConfig is used.
			if(argument.length > 41)
				m.goal = new GoalConfig(0, Integer.parseInt(argument[36]), Integer.parseInt(argument[37]), Integer.parseInt(argument[38]), Integer.parseInt(argument[39]), argument[40], argument[41]);
			else
				m.goal = new GoalConfig();
			// The two side statuses are set together, and only when field 43 exists.
			if(argument.length > 43){
				m.status_local = Integer.parseInt(argument[42]);
				m.status_visitante = Integer.parseInt(argument[43]);
			}
			matches.add(m);
		}
		return matches;
	}
	
	public ArrayList<MatchRequest> getMatchesRequests() throws IOException{
		// Reads pending match requests, which use a shorter 14-field layout with no scores, shirts
		// or team names.
		GameUrl connection = new GameUrl("matches-requests-get.php");
		connection.addArgument("user", user);
		connection.addArgument("vc", versionCode);
		ArrayList<MatchRequest> matches = new ArrayList<MatchRequest>();
		for(String data : connection.receiveData()){
			MatchRequest m = new MatchRequest();		
			String[] argument = data.split(";;");
			m.id = Integer.parseInt(argument[0]);
			m.id_local = Integer.parseInt(argument[1]);
			m.id_visitante = Integer.parseInt(argument[2]);
			// Field 3 holds the other party's name. If the stored user is the local side, it fills
			// username_visitante; otherwise it fills username_local, and the user's own name is
			// left unset. Example: user 7 with id_local 7 puts field 3 into username_visitante.
			if(user == m.id_local){
				m.username_visitante = argument[3];
			}else{
				m.username_local = argument[3];
			}
			m.goal_limit = Integer.parseInt(argument[4]);
			m.coins = Integer.parseInt(argument[5]);
			m.opponents_rank = argument[6];
			// lineup is true only when field 7 is exactly 1.
			if(Integer.parseInt(argument[7]) == 1){
				m.lineup = true;
			}else{
				m.lineup = false;
			}
			m.field = new FieldConfig(0, Integer.parseInt(argument[8]), Integer.parseInt(argument[9]), Integer.parseInt(argument[10]));
			m.ball = new BallConfig(0, Integer.parseInt(argument[11]), Integer.parseInt(argument[12]), Integer.parseInt(argument[13]));
			matches.add(m);
		}
		return matches;
	}
	
	public String sendMatchRequest(String username, String goal_limit, String coins, MyTeamLineup lineup, MyTeamLineup lineup2) throws IOException{
		// goal_limit and coins are passed through as strings without parsing. The challenger's
		// lineups use slots player1-5 and player11-15; the responder uses 6-10 and 16-20 in
		// sendMatchRequestResponse.
		GameUrl connection = new GameUrl("match-request-send.php");
		connection.addArgument("user", user);
		connection.addArgument("username", username);
		connection.addArgument("goal_limit", goal_limit);
		connection.addArgument("coins", coins);
		// A null lineup leaves its five slots out. A non-null lineup needs at least five players,
		// or get throws IndexOutOfBoundsException. Only the player ids are sent.
		if(lineup != null){
			connection.addArgument("player1", lineup.players.get(0).id);
			connection.addArgument("player2", lineup.players.get(1).id);
			connection.addArgument("player3", lineup.players.get(2).id);
			connection.addArgument("player4", lineup.players.get(3).id);
			connection.addArgument("player5", lineup.players.get(4).id);
		}
		if(lineup2 != null){
			connection.addArgument("player11", lineup2.players.get(0).id);
			connection.addArgument("player12", lineup2.players.get(1).id);
			connection.addArgument("player13", lineup2.players.get(2).id);
			connection.addArgument("player14", lineup2.players.get(3).id);
			connection.addArgument("player15", lineup2.players.get(4).id);
		}
		return connection.sendData();
	}
	
	public Competitions getCompetitions() throws IOException{
		// Expects a single summary line. With several lines, later ones overwrite earlier values,
		// and with none every field keeps its default.
		GameUrl connection = new GameUrl("competitions-get.php");
		connection.addArgument("user", user);
		Competitions competitions = new Competitions();
		for(String data : connection.receiveData()){
			String[] argument = data.split(";;");
			competitions.league_status = Integer.parseInt(argument[0]);
			competitions.cup_titltes = Integer.parseInt(argument[1]);
			competitions.cup_current = Integer.parseInt(argument[2]);
			competitions.cup_sent = Integer.parseInt(argument[3]);
			competitions.cup_last = Integer.parseInt(argument[4]);
			competitions.league = Integer.parseInt(argument[5]);
			competitions.league_division = Integer.parseInt(argument[6]);
			competitions.league_group = Integer.parseInt(argument[7]);
			competitions.motd_status = Integer.parseInt(argument[8]);
			// league_info is the optional trailing field 9. If split trimmed it away, the object
			// keeps its previous value.
			if(argument.length > 9)
				if(argument[9] != null)
					competitions.league_info = argument[9];
		}
		return competitions;
	}
	
	public String sendNewCupRequest() throws IOException{
		// Enters the cup with no lineup arguments at all. The two-lineup overload, by contrast,
		// always sends player1-5.
		GameUrl connection = new GameUrl("competitions-cup-new.php");
		connection.addArgument("user", user);
		return connection.sendData();
	}
	
	public String sendNewCupRequest(MyTeamLineup lineup, MyTeamLineup lineup2) throws IOException{
		GameUrl connection = new GameUrl("competitions-cup-new.php");
		connection.addArgument("user", user);
		// When the first lineup is null, the five slots are each sent the id 1 rather than being
		// left out. A null second lineup is still left out.
		if(lineup != null){
			connection.addArgument("player1", lineup.players.get(0).id);
			connection.addArgument("player2", lineup.players.get(1).id);
			connection.addArgument("player3", lineup.players.get(2).id);
			connection.addArgument("player4", lineup.players.get(3).id);
			connection.addArgument("player5", lineup.players.get(4).id);
		}else{
			connection.addArgument("player1", 1);
			connection.addArgument("player2", 1);
			connection.addArgument("player3", 1);
			connection.addArgument("player4", 1);
			connection.addArgument("player5", 1);
		}
		if(lineup2 != null){
			connection.addArgument("player11", lineup2.players.get(0).id);
			connection.addArgument("player12", lineup2.players.get(1).id);
			connection.addArgument("player13", lineup2.players.get(2).id);
			connection.addArgument("player14", lineup2.players.get(3).id);
			connection.addArgument("player15", lineup2.players.get(4).id);
		}
		return connection.sendData();
	}
	
	public String sendLeagueInscription() throws IOException{
		GameUrl connection = new GameUrl("league-add-user.php");
		connection.addArgument("user", user);
		return connection.sendData();
	}
	
	public String motdChangeStatus() throws IOException{
		GameUrl connection = new GameUrl("competitions-motd-change.php");
		connection.addArgument("user", user);
		return connection.sendData();
	}
	
	/**
	 * Answers the pending request whose id is given, sending accept as request_accepted. The
	 * responder's lineups fill slots player6-10 and player16-20, and null lineups are left out.
	 */
	public String sendMatchRequestResponse(int match_id, boolean accept, MyTeamLineup lineup, MyTeamLineup lineup2) throws IOException{
		GameUrl connection = new GameUrl("match-request-response.php");
		connection.addArgument("user", user);
		connection.addArgument("id", match_id);
		connection.addArgument("request_accepted", accept);
		if(lineup != null){
			connection.addArgument("player6", lineup.players.get(0).id);
			connection.addArgument("player7", lineup.players.get(1).id);
			connection.addArgument("player8", lineup.players.get(2).id);
			connection.addArgument("player9", lineup.players.get(3).id);
			connection.addArgument("player10", lineup.players.get(4).id);
		}
		if(lineup2 != null){
			connection.addArgument("player16", lineup2.players.get(0).id);
			connection.addArgument("player17", lineup2.players.get(1).id);
			connection.addArgument("player18", lineup2.players.get(2).id);
			connection.addArgument("player19", lineup2.players.get(3).id);
			connection.addArgument("player20", lineup2.players.get(4).id);
		}		
		return connection.sendData();
	}
	
	/**
	 * Picks slot numbers by side: local uses player1-5 and player11-15, the visitor player6-10 and
	 * player16-20. Example: local=false with lineup ids 4, 9, 2, 8, 5 sends player6=4 through
	 * player10=5.
	 */
	public String sendMatchLineups(int match_id, boolean local, MyTeamLineup lineup, MyTeamLineup lineup2) throws IOException{
		GameUrl connection = new GameUrl("match-lineup-response.php");
		connection.addArgument("user", user);
		connection.addArgument("id", match_id);
		if(local){
			if(lineup != null){
				connection.addArgument("player1", lineup.players.get(0).id);
				connection.addArgument("player2", lineup.players.get(1).id);
				connection.addArgument("player3", lineup.players.get(2).id);
				connection.addArgument("player4", lineup.players.get(3).id);
				connection.addArgument("player5", lineup.players.get(4).id);
			}else{
				connection.addArgument("player1", 1);
				connection.addArgument("player2", 1);
				connection.addArgument("player3", 1);
				connection.addArgument("player4", 1);
				connection.addArgument("player5", 1);
			}
			if(lineup2 != null){
				connection.addArgument("player11", lineup2.players.get(0).id);
				connection.addArgument("player12", lineup2.players.get(1).id);
				connection.addArgument("player13", lineup2.players.get(2).id);
				connection.addArgument("player14", lineup2.players.get(3).id);
				connection.addArgument("player15", lineup2.players.get(4).id);
			}
		}else{
			if(lineup != null){
				connection.addArgument("player6", lineup.players.get(0).id);
				connection.addArgument("player7", lineup.players.get(1).id);
				connection.addArgument("player8", lineup.players.get(2).id);
				connection.addArgument("player9", lineup.players.get(3).id);
				connection.addArgument("player10", lineup.players.get(4).id);
			}else{
				connection.addArgument("player6", 1);
				connection.addArgument("player7", 1);
				connection.addArgument("player8", 1);
				connection.addArgument("player9", 1);
				connection.addArgument("player10", 1);
			}
			if(lineup2 != null){
				connection.addArgument("player16", lineup2.players.get(0).id);
				connection.addArgument("player17", lineup2.players.get(1).id);
				connection.addArgument("player18", lineup2.players.get(2).id);
				connection.addArgument("player19", lineup2.players.get(3).id);
				connection.addArgument("player20", lineup2.players.get(4).id);
			}
		}
		return connection.sendData();
	}
	
	public String deleteMatch(int match_id) throws IOException{
		GameUrl connection = new GameUrl("match-delete.php");
		connection.addArgument("user", user);
		connection.addArgument("id", match_id);
		return connection.sendData();
	}
	
	public String clearMatches() throws IOException{
		GameUrl connection = new GameUrl("matches-clear.php");
		connection.addArgument("user", user);
		return connection.sendData();
	}
	
	//Challenge Functions
	public ArrayList<Challenge> getChallenges() throws IOException{
		// Fields 0-17 describe the challenge and its reward player. Every field from 18 to the end
		// of the line is the title of one challenge game.
		GameUrl connection = new GameUrl("challenges-get.php");
		connection.addArgument("user", user);
		ArrayList<Challenge> challenges = new ArrayList<Challenge>();
		for(String data : connection.receiveData()){
			// An empty field between two separators becomes a single space, so the cap colour test
			// below can map it to null. Example: "…;;5;;;;A" becomes "…;;5;; ;;A".
			data = data.replace(";;;;", ";; ;;");
			String[] argument = data.split(";;");
			Challenge c = new Challenge();
			c.id = Integer.parseInt(argument[0]);
			c.title = argument[1];
			c.description = argument[2];
			// Any value other than "0" counts as unlocked.
			c.unlocked = argument[3].equals("0") ? false:true;
			c.date_end = argument[4];
			c.player = new MyTeamPlayer();
			c.player.id = Integer.parseInt(argument[5]);
			c.player.number = Integer.parseInt(argument[6]);
			c.player.name = argument[7];
			c.player.surname = argument[8];
			c.player.country = argument[9];
			c.player.type = argument[10];
			c.player.size = Integer.parseInt(argument[11]);
			c.player.height = Integer.parseInt(argument[12]);
			c.player.weight = Integer.parseInt(argument[13]);
			c.player.strength = Integer.parseInt(argument[14]);
			c.player.technique = Integer.parseInt(argument[15]);
			c.player.posesion = Integer.parseInt(argument[16]);
			c.player.capColor = argument[17].equals(" ") ? null : argument[17];
			// The number of games is whatever remains after field 17. Example: a 21-field line
			// gives three ChallengeGame entries, each with a title only.
			for(int j=18; j<argument.length; j++){
				ChallengeGame cg = new ChallengeGame();
				cg.title = argument[j];
				c.games.add(cg);
			}
			challenges.add(c);
		}
		return challenges;
	}
	
	public Challenge getChallenge(int id) throws IOException{
		// Reads one challenge with full game details. There is no unlocked field here, so the
		// player block starts at field 4 instead of 5.
		GameUrl connection = new GameUrl("challenge-get.php");
		connection.addArgument("challenge", id);
		connection.addArgument("user", user);
		Challenge c = new Challenge();
		for(String data : connection.receiveData()){
			data = data.replace(";;;;", ";; ;;");
			String[] argument = data.split(";;");
			c.id = Integer.parseInt(argument[0]);
			c.title = argument[1];
			c.description = argument[2];
			c.date_end = argument[3];
			c.player = new MyTeamPlayer();
			c.player.id = Integer.parseInt(argument[4]);
			c.player.number = Integer.parseInt(argument[5]);
			c.player.name = argument[6];
			c.player.surname = argument[7];
			c.player.country = argument[8];
			c.player.type = argument[9];
			c.player.size = Integer.parseInt(argument[10]);
			c.player.height = Integer.parseInt(argument[11]);
			c.player.weight = Integer.parseInt(argument[12]);
			c.player.strength = Integer.parseInt(argument[13]);
			c.player.technique = Integer.parseInt(argument[14]);
			c.player.posesion = Integer.parseInt(argument[15]);
			c.player.capColor = argument[16].equals(" ") ? null : argument[16];
			// Games follow in groups of four fields: id, title, conditions, unlocked. The index
			// steps by 4, so the tail after field 16 must be a multiple of four long. Example: 25
			// fields give games starting at 17 and 21.
			for(int j=17; j<argument.length;){
				ChallengeGame cg = new ChallengeGame();
				cg.id = Integer.parseInt(argument[j]);
				cg.title = argument[j+1];
				// Conditions are packed into one field with "@@" between them. Example: "a@@b"
				// adds two conditions, in order.
				for(String condition : argument[j+2].split("@@")){
					cg.conditions.add(condition);
				}
				cg.unlocked = argument[j+3].equals("0") ? false:true;
				c.games.add(cg);
				j += 4;
			}
		}
		return c;
	}
	
	public ChallengeGame getChallengeGame(int id) throws IOException{
		// Reads one game with its description; conditions use the same "@@" packing as
		// getChallenge. The same object is reused, so with several lines the conditions pile up
		// while the other fields take the last line's values.
		GameUrl connection = new GameUrl("challenge-game-get.php");
		connection.addArgument("challenge_game", id);
		connection.addArgument("user", user);
		ChallengeGame cg = new ChallengeGame();
		for(String data : connection.receiveData()){
			String[] argument = data.split(";;");
			cg.id = Integer.parseInt(argument[0]);
			cg.title = argument[1];
			cg.description = argument[2];
			for(String condition : argument[3].split("@@")){
				cg.conditions.add(condition);
			}
		}
		return cg;
	}

	/**
	 * The lineup must be non-null and hold at least five players; this method has no null
	 * handling, unlike the match calls.
	 */
	public String uploadChallenge(int id, MyTeamLineup lineup) throws IOException{
		GameUrl connection = new GameUrl("challenge-upload.php");
		connection.addArgument("id", id);
		connection.addArgument("user", user);
		connection.addArgument("player1", lineup.players.get(0).id);
		connection.addArgument("player2", lineup.players.get(1).id);
		connection.addArgument("player3", lineup.players.get(2).id);
		connection.addArgument("player4", lineup.players.get(3).id);
		connection.addArgument("player5", lineup.players.get(4).id);
		return connection.sendData();
	}
	
	//MyTeam Functions	
	public MyTeam getMyTeam() throws IOException{
		// Reads the player's own team: both kit shirts plus the field, ball and goal configs,
		// which take their ids from fields 9, 13 and 17. Style -1 is not expanded here, so color2
		// is used as sent.
		GameUrl connection = new GameUrl("myteam-get.php");
		connection.addArgument("user", user);
		MyTeam team = new MyTeam();
		for(String data : connection.receiveData()){
			String[] argument = data.split(";;");
			team.name = argument[0];
			team.local = new Shirt();
			team.local.style = Integer.parseInt(argument[1]);
			team.local.color1 = argument[2];
			team.local.color2 = argument[3];
			team.local.colorNumber = argument[4];
			team.visitante = new Shirt();
			team.visitante.style = Integer.parseInt(argument[5]);
			team.visitante.color1 = argument[6];
			team.visitante.color2 = argument[7];
			team.visitante.colorNumber = argument[8];
			team.field = new FieldConfig(Integer.parseInt(argument[9]), Integer.parseInt(argument[10]), Integer.parseInt(argument[11]), Integer.parseInt(argument[12]));
			team.ball = new BallConfig(Integer.parseInt(argument[13]), Integer.parseInt(argument[14]), Integer.parseInt(argument[15]), Integer.parseInt(argument[16]));
			team.goal = new GoalConfig(Integer.parseInt(argument[17]), Integer.parseInt(argument[18]), Integer.parseInt(argument[19]), Integer.parseInt(argument[20]), Integer.parseInt(argument[21]), argument[22], argument[23]);
		}
		return team;
	}
	
	public ArrayList<MyTeamPlayer> getMyTeamPlayers() throws IOException{
		// Squad list, 20 fields per player. Field 18 is "1" for transferable, and field 19 is the
		// cap colour, with a single space mapped to null.
		GameUrl connection = new GameUrl("squad-get.php");
		connection.addArgument("user", user);
		ArrayList<MyTeamPlayer> players = new ArrayList<MyTeamPlayer>();
		for(String data : connection.receiveData()){
			data = data.replace(";;;;", ";; ;;");
			String[] argument = data.split(";;");
			MyTeamPlayer player = new MyTeamPlayer();
			player.id = Integer.parseInt(argument[0]);
			player.number = Integer.parseInt(argument[1]);
			player.name = argument[2];
			player.surname = argument[3];
			player.country = argument[4];
			player.type = argument[5];
			player.size = Integer.parseInt(argument[6]);
			player.height = Integer.parseInt(argument[7]);
			player.weight = Integer.parseInt(argument[8]);
			player.strength = Integer.parseInt(argument[9]);
			player.technique = Integer.parseInt(argument[10]);
			player.posesion = Integer.parseInt(argument[11]);
			player.PJ = Integer.parseInt(argument[12]);
			player.status = Integer.parseInt(argument[13]);
			player.lineups = Integer.parseInt(argument[14]);
			player.offert_count = Integer.parseInt(argument[15]);
			player.GF = Integer.parseInt(argument[16]);
			player.PR = Integer.parseInt(argument[17]);
			player.transferable = argument[18].equals("1") ? true:false;
			player.capColor = argument[19].equals(" ") ? null : argument[19];
			players.add(player);
		}
		return players;
	}
	
	public ArrayList<MyTeamPlayer> getMyTeamRetiredPlayers() throws IOException{
		// Retired players arrive with 13 fields and no surname or cap colour. status, lineups,
		// offert_count and PR are set to 0 because the reply does not carry them.
		GameUrl connection = new GameUrl("retirements-get.php");
		connection.addArgument("user", user);
		ArrayList<MyTeamPlayer> players = new ArrayList<MyTeamPlayer>();
		for(String data : connection.receiveData()){
			String[] argument = data.split(";;");
			MyTeamPlayer player = new MyTeamPlayer();
			player.id = Integer.parseInt(argument[0]);
			player.number = Integer.parseInt(argument[1]);
			player.name = argument[2];
			player.country = argument[3];
			player.type = argument[4];
			player.size = Integer.parseInt(argument[5]);
			player.height = Integer.parseInt(argument[6]);
			player.weight = Integer.parseInt(argument[7]);
			player.strength = Integer.parseInt(argument[8]);
			player.technique = Integer.parseInt(argument[9]);
			player.posesion = Integer.parseInt(argument[10]);
			player.PJ = Integer.parseInt(argument[11]);
			player.GF = Integer.parseInt(argument[12]);
			player.status = 0;
			player.lineups = 0;
			player.offert_count = 0;
			player.PR = 0;
			players.add(player);
		}
		return players;
	}
	
	/**
	 * Default filter: size 25-35, height 8-12, w, s, t and p each 1-5, value 0-999999, and an
	 * empty country. Each pair goes out as its name1/name2 arguments.
	 */
	public Pair<Integer, ArrayList<MyTeamPlayer>> getScoutPlayers(int page, int status_id, int player_type_size, String player_type) throws IOException{
		return getScoutPlayers(page, status_id, player_type_size, player_type, 25, 35, 8, 12, 1, 5, 1, 5, 1, 5, 1, 5, 0, 999999, "");
	}
	
	public Pair<Integer, ArrayList<MyTeamPlayer>> getScoutPlayers(int page, int status_id, int player_type_size, String player_type, int size1, int size2, int height1, int height2, int w1, int w2, int s1, int s2, int t1, int t2, int p1, int p2, int value1, int value2, String country) throws IOException{
		GameUrl connection = new GameUrl("players-scout.php");
		connection.addArgument("user", user);
		connection.addArgument("page", page);
		connection.addArgument("size1", size1);
		connection.addArgument("size2", size2);
		connection.addArgument("height1", height1);
		connection.addArgument("height2", height2);
		connection.addArgument("w1", w1);
		connection.addArgument("w2", w2);
		connection.addArgument("s1", s1);
		connection.addArgument("s2", s2);
		connection.addArgument("t1", t1);
		connection.addArgument("t2", t2);
		connection.addArgument("p1", p1);
		connection.addArgument("p2", p2);
		connection.addArgument("v1", value1);
		connection.addArgument("v2", value2);
		connection.addArgument("country", country);
		// status_id is lowered by one, and any value of 0 or below leaves the argument out.
		// Example: status_id 3 sends status 2, and status_id 0 sends nothing.
		if(status_id-1>-1)
			connection.addArgument("status", status_id-1);
		// A size of -1 or less means no size filter, and an empty player_type means no position
		// filter.
		if(player_type_size>-1)
			connection.addArgument("size", player_type_size);
		if(!player_type.equals(""))
			connection.addArgument("position", player_type);
		ArrayList<MyTeamPlayer> players = new ArrayList<MyTeamPlayer>();
		int counter = 0;
		int total = 0;
		// The first reply line carries only a total count, returned beside this page's players;
		// every later line is one player. With no lines, total stays 0 and the list is empty.
		for(String data : connection.receiveData()){
			data = data.replace(";;;;", ";; ;;");
			String[] argument = data.split(";;");
			if(counter == 0){
				total = Integer.parseInt(argument[0]);
			}else{
				MyTeamPlayer player = new MyTeamPlayer();
				player.id = Integer.parseInt(argument[0]);
				player.number = Integer.parseInt(argument[1]);
				player.name = argument[2];
				player.country = argument[3];
				player.type = argument[4];
				player.status = Integer.parseInt(argument[5]);
				player.size = Integer.parseInt(argument[6]);
				player.height = Integer.parseInt(argument[7]);
				player.weight = Integer.parseInt(argument[8]);
				player.strength = Integer.parseInt(argument[9]);
				player.technique = Integer.parseInt(argument[10]);
				player.posesion = Integer.parseInt(argument[11]);
				player.value = Integer.parseInt(argument[12]);
				player.username = argument[13];
				player.shirt = new Shirt();
				player.shirt.style = Integer.parseInt(argument[14]);
				player.shirt.color1 = argument[15];
				player.shirt.color2 = argument[16];
				player.shirt.colorNumber = argument[17];
				player.PJ = Integer.parseInt(argument[18]);
				player.GF = Integer.parseInt(argument[19]);
				player.PR = Integer.parseInt(argument[20]);				
				player.transferable = argument[21].equals("1") ? true:false;
				player.capColor = argument[22].equals(" ") ? null : argument[22];
				players.add(player);
			}
			counter++;
		}
		return new Pair<Integer, ArrayList<MyTeamPlayer>>(total, players);
	}
	
	public ArrayList<MyTeamPlayer> getTransfersIn() throws IOException{
		// Offers received use the market layout: owner username at 13, owner shirt at 14-17, and
		// cap colour at 21.
		GameUrl connection = new GameUrl("offers-received-get.php");
		connection.addArgument("user", user);
		ArrayList<MyTeamPlayer> players = new ArrayList<MyTeamPlayer>();
		for(String data : connection.receiveData()){
			data = data.replace(";;;;", ";; ;;");
			String[] argument = data.split(";;");
			MyTeamPlayer player = new MyTeamPlayer();
			player.id = Integer.parseInt(argument[0]);
			player.number = Integer.parseInt(argument[1]);
			player.name = argument[2];
			player.country = argument[3];
			player.type = argument[4];
			player.status = Integer.parseInt(argument[5]);
			player.size = Integer.parseInt(argument[6]);
			player.height = Integer.parseInt(argument[7]);
			player.weight = Integer.parseInt(argument[8]);
			player.strength = Integer.parseInt(argument[9]);
			player.technique = Integer.parseInt(argument[10]);
			player.posesion = Integer.parseInt(argument[11]);
			player.value = Integer.parseInt(argument[12]);
			player.username = argument[13];
			player.shirt = new Shirt();
			player.shirt.style = Integer.parseInt(argument[14]);
			player.shirt.color1 = argument[15];
			player.shirt.color2 = argument[16];
			player.shirt.colorNumber = argument[17];
			player.PJ = Integer.parseInt(argument[18]);
			player.GF = Integer.parseInt(argument[19]);
			player.PR = Integer.parseInt(argument[20]);
			player.capColor = argument[21].equals(" ") ? null : argument[21];
			players.add(player);
		}
		return players;
	}
	
	public ArrayList<MyTeamPlayer> getTransfersOut() throws IOException{
		// Offers sent use the same market layout, except field 20 fills offert, which moves PR to
		// 21 and cap colour to 22.
		GameUrl connection = new GameUrl("offers-sent-get.php");
		connection.addArgument("user", user);
		ArrayList<MyTeamPlayer> players = new ArrayList<MyTeamPlayer>();
		for(String data : connection.receiveData()){
			data = data.replace(";;;;", ";; ;;");
			String[] argument = data.split(";;");
			MyTeamPlayer player = new MyTeamPlayer();
			player.id = Integer.parseInt(argument[0]);
			player.number = Integer.parseInt(argument[1]);
			player.name = argument[2];
			player.country = argument[3];
			player.type = argument[4];
			player.status = Integer.parseInt(argument[5]);
			player.size = Integer.parseInt(argument[6]);
			player.height = Integer.parseInt(argument[7]);
			player.weight = Integer.parseInt(argument[8]);
			player.strength = Integer.parseInt(argument[9]);
			player.technique = Integer.parseInt(argument[10]);
			player.posesion = Integer.parseInt(argument[11]);
			player.value = Integer.parseInt(argument[12]);
			player.username = argument[13];
			player.shirt = new Shirt();
			player.shirt.style = Integer.parseInt(argument[14]);
			player.shirt.color1 = argument[15];
			player.shirt.color2 = argument[16];
			player.shirt.colorNumber = argument[17];
			player.PJ = Integer.parseInt(argument[18]);
			player.GF = Integer.parseInt(argument[19]);
			player.offert = Integer.parseInt(argument[20]);
			player.PR = Integer.parseInt(argument[21]);
			player.capColor = argument[22].equals(" ") ? null : argument[22];
			players.add(player);
		}
		return players;
	}
	
	public ArrayList<MyTeamPlayer> getTransfersRejected() throws IOException{
		// Rejected offers add date_label at field 22, which moves cap colour to 23. The three
		// completed-transfer lists below use exactly this 24-field layout.
		GameUrl connection = new GameUrl("offers-rejected-get.php");
		connection.addArgument("user", user);
		ArrayList<MyTeamPlayer> players = new ArrayList<MyTeamPlayer>();
		for(String data : connection.receiveData()){
			data = data.replace(";;;;", ";; ;;");
			String[] argument = data.split(";;");
			MyTeamPlayer player = new MyTeamPlayer();
			player.id = Integer.parseInt(argument[0]);
			player.number = Integer.parseInt(argument[1]);
			player.name = argument[2];
			player.country = argument[3];
			player.type = argument[4];
			player.status = Integer.parseInt(argument[5]);
			player.size = Integer.parseInt(argument[6]);
			player.height = Integer.parseInt(argument[7]);
			player.weight = Integer.parseInt(argument[8]);
			player.strength = Integer.parseInt(argument[9]);
			player.technique = Integer.parseInt(argument[10]);
			player.posesion = Integer.parseInt(argument[11]);
			player.value = Integer.parseInt(argument[12]);
			player.username = argument[13];
			player.shirt = new Shirt();
			player.shirt.style = Integer.parseInt(argument[14]);
			player.shirt.color1 = argument[15];
			player.shirt.color2 = argument[16];
			player.shirt.colorNumber = argument[17];
			player.PJ = Integer.parseInt(argument[18]);
			player.GF = Integer.parseInt(argument[19]);
			player.offert = Integer.parseInt(argument[20]);
			player.PR = Integer.parseInt(argument[21]);
			player.date_label = argument[22];
			player.capColor = argument[23].equals(" ") ? null : argument[23];
			players.add(player);
		}
		return players;
	}

	public ArrayList<MyTeamPlayer> getTransfersCompleted() throws IOException{
		// Same 24-field layout as getTransfersRejected; only the endpoint differs.
		GameUrl connection = new GameUrl("offers-transfers-completed.php");
		connection.addArgument("user", user);
		ArrayList<MyTeamPlayer> players = new ArrayList<MyTeamPlayer>();
		for(String data : connection.receiveData()){
			data = data.replace(";;;;", ";; ;;");
			String[] argument = data.split(";;");
			MyTeamPlayer player = new MyTeamPlayer();
			player.id = Integer.parseInt(argument[0]);
			player.number = Integer.parseInt(argument[1]);
			player.name = argument[2];
			player.country = argument[3];
			player.type = argument[4];
			player.status = Integer.parseInt(argument[5]);
			player.size = Integer.parseInt(argument[6]);
			player.height = Integer.parseInt(argument[7]);
			player.weight = Integer.parseInt(argument[8]);
			player.strength = Integer.parseInt(argument[9]);
			player.technique = Integer.parseInt(argument[10]);
			player.posesion = Integer.parseInt(argument[11]);
			player.value = Integer.parseInt(argument[12]);
			player.username = argument[13];
			player.shirt = new Shirt();
			player.shirt.style = Integer.parseInt(argument[14]);
			player.shirt.color1 = argument[15];
			player.shirt.color2 = argument[16];
			player.shirt.colorNumber = argument[17];
			player.PJ = Integer.parseInt(argument[18]);
			player.GF = Integer.parseInt(argument[19]);
			player.offert = Integer.parseInt(argument[20]);
			player.PR = Integer.parseInt(argument[21]);
			player.date_label = argument[22];
			player.capColor = argument[23].equals(" ") ? null : argument[23];
			players.add(player);
		}
		return players;
	}

	public ArrayList<MyTeamPlayer> getTransfersCompletedOut() throws IOException{
		// Same 24-field layout as getTransfersRejected, read from the outgoing completed-transfers
		// endpoint.
		GameUrl connection = new GameUrl("offers-transfers-completed-out.php");
		connection.addArgument("user", user);
		ArrayList<MyTeamPlayer> players = new ArrayList<MyTeamPlayer>();
		for(String data : connection.receiveData()){
			data = data.replace(";;;;", ";; ;;");
			String[] argument = data.split(";;");
			MyTeamPlayer player = new MyTeamPlayer();
			player.id = Integer.parseInt(argument[0]);
			player.number = Integer.parseInt(argument[1]);
			player.name = argument[2];
			player.country = argument[3];
			player.type = argument[4];
			player.status = Integer.parseInt(argument[5]);
			player.size = Integer.parseInt(argument[6]);
			player.height = Integer.parseInt(argument[7]);
			player.weight = Integer.parseInt(argument[8]);
			player.strength = Integer.parseInt(argument[9]);
			player.technique = Integer.parseInt(argument[10]);
			player.posesion = Integer.parseInt(argument[11]);
			player.value = Integer.parseInt(argument[12]);
			player.username = argument[13];
			player.shirt = new Shirt();
			player.shirt.style = Integer.parseInt(argument[14]);
			player.shirt.color1 = argument[15];
			player.shirt.color2 = argument[16];
			player.shirt.colorNumber = argument[17];
			player.PJ = Integer.parseInt(argument[18]);
			player.GF = Integer.parseInt(argument[19]);
			player.offert = Integer.parseInt(argument[20]);
			player.PR = Integer.parseInt(argument[21]);
			player.date_label = argument[22];
			player.capColor = argument[23].equals(" ") ? null : argument[23];
			players.add(player);
		}
		return players;
	}
	
	public ArrayList<MyTeamPlayer> getTransfersCompletedLatest() throws IOException{
		// Same 24-field layout as getTransfersRejected, read from the latest completed-transfers
		// endpoint.
		GameUrl connection = new GameUrl("offers-transfers-completed-latest.php");
		connection.addArgument("user", user);
		ArrayList<MyTeamPlayer> players = new ArrayList<MyTeamPlayer>();
		for(String data : connection.receiveData()){
			data = data.replace(";;;;", ";; ;;");
			String[] argument = data.split(";;");
			MyTeamPlayer player = new MyTeamPlayer();
			player.id = Integer.parseInt(argument[0]);
			player.number = Integer.parseInt(argument[1]);
			player.name = argument[2];
			player.country = argument[3];
			player.type = argument[4];
			player.status = Integer.parseInt(argument[5]);
			player.size = Integer.parseInt(argument[6]);
			player.height = Integer.parseInt(argument[7]);
			player.weight = Integer.parseInt(argument[8]);
			player.strength = Integer.parseInt(argument[9]);
			player.technique = Integer.parseInt(argument[10]);
			player.posesion = Integer.parseInt(argument[11]);
			player.value = Integer.parseInt(argument[12]);
			player.username = argument[13];
			player.shirt = new Shirt();
			player.shirt.style = Integer.parseInt(argument[14]);
			player.shirt.color1 = argument[15];
			player.shirt.color2 = argument[16];
			player.shirt.colorNumber = argument[17];
			player.PJ = Integer.parseInt(argument[18]);
			player.GF = Integer.parseInt(argument[19]);
			player.offert = Integer.parseInt(argument[20]);
			player.PR = Integer.parseInt(argument[21]);
			player.date_label = argument[22];
			player.capColor = argument[23].equals(" ") ? null : argument[23];
			players.add(player);
		}
		return players;
	}
	
	public ArrayList<MyTeamLineup> getMyTeamLineups() throws IOException{
		// Each line is one lineup: id, name and training value, followed by exactly five players
		// of 11 fields each.
		GameUrl connection = new GameUrl("lineups-get.php");
		connection.addArgument("user", user);
		ArrayList<MyTeamLineup> lineups = new ArrayList<MyTeamLineup>();
		for(String data : connection.receiveData()){
			data = data.replace(";;;;", ";; ;;");
			String[] argument = data.split(";;");
			MyTeamLineup lineup = new MyTeamLineup();
			lineup.id = Integer.parseInt(argument[0]);
			lineup.name = argument[1];
			lineup.training = Integer.parseInt(argument[2]);
			for(int j=0; j<5; j++){
				MyTeamPlayer player = new MyTeamPlayer();
				// Player j starts at field 3 + 11j. Example: j=0 uses fields 3-13 and j=4 uses
				// 47-57, so every line needs 58 fields.
				player.id = Integer.parseInt(argument[3+(j*11)]);
				player.number = Integer.parseInt(argument[4+(j*11)]);
				player.name = argument[5+(j*11)];
				player.surname = argument[6+(j*11)];
				player.size = Integer.parseInt(argument[7+(j*11)]);
				player.height = Integer.parseInt(argument[8+(j*11)]);
				player.weight = Integer.parseInt(argument[9+(j*11)]);
				player.strength = Integer.parseInt(argument[10+(j*11)]);
				player.technique = Integer.parseInt(argument[11+(j*11)]);
				player.posesion = Integer.parseInt(argument[12+(j*11)]);
				player.capColor = argument[13+(j*11)].equals(" ") ? null : argument[13+(j*11)];
				lineup.players.add(player);
			}
			lineups.add(lineup);
		}
		return lineups;
	}
	
	/**
	 * Sends the lineup's id, its name and the ids of its first five players; the list must hold at
	 * least five.
	 */
	public String uploadLineup(MyTeamLineup lineup) throws IOException{
		GameUrl connection = new GameUrl("lineup-upload.php");
		connection.addArgument("id", lineup.id);
		connection.addArgument("user", user);
		connection.addArgument("name", lineup.name);
		connection.addArgument("player1", lineup.players.get(0).id);
		connection.addArgument("player2", lineup.players.get(1).id);
		connection.addArgument("player3", lineup.players.get(2).id);
		connection.addArgument("player4", lineup.players.get(3).id);
		connection.addArgument("player5", lineup.players.get(4).id);
		return connection.sendData();
	}
	
	/**
	 * Uses the same endpoint as uploadLineup but sends only the id and training value, with no
	 * name or players.
	 */
	public String setTrainingLineup(MyTeamLineup lineup) throws IOException{
		GameUrl connection = new GameUrl("lineup-upload.php");
		connection.addArgument("id", lineup.id);
		connection.addArgument("user", user);
		connection.addArgument("training", lineup.training);
		return connection.sendData();
	}
	
	public ArrayList<MyTeamLineup> getTrainingLineups() throws IOException{
		// Training lineups come from a different endpoint with training=1, but they parse with the
		// same 58-field layout as getMyTeamLineups.
		GameUrl connection = new GameUrl("lineups-get-with-capcolor.php");
		connection.addArgument("user", user);
		connection.addArgument("training", 1);
		ArrayList<MyTeamLineup> lineups = new ArrayList<MyTeamLineup>();
		for(String data : connection.receiveData()){
			data = data.replace(";;;;", ";; ;;");
			String[] argument = data.split(";;");
			MyTeamLineup lineup = new MyTeamLineup();
			lineup.id = Integer.parseInt(argument[0]);
			lineup.name = argument[1];
			lineup.training = Integer.parseInt(argument[2]);
			for(int j=0; j<5; j++){
				MyTeamPlayer player = new MyTeamPlayer();
				player.id = Integer.parseInt(argument[3+(j*11)]);
				player.number = Integer.parseInt(argument[4+(j*11)]);
				player.name = argument[5+(j*11)];
				player.surname = argument[6+(j*11)];
				player.size = Integer.parseInt(argument[7+(j*11)]);
				player.height = Integer.parseInt(argument[8+(j*11)]);
				player.weight = Integer.parseInt(argument[9+(j*11)]);
				player.strength = Integer.parseInt(argument[10+(j*11)]);
				player.technique = Integer.parseInt(argument[11+(j*11)]);
				player.posesion = Integer.parseInt(argument[12+(j*11)]);
				player.capColor = argument[13+(j*11)].equals(" ") ? null : argument[13+(j*11)];
				lineup.players.add(player);
			}
			lineups.add(lineup);
		}
		return lineups;
	}
	
	/**
	 * Builds one display string per leaderboard. A two-field line marks the start of a new board;
	 * every other line is rank;;name;;points and becomes "rank. name points puntos".
	 */
	public ArrayList<String> getHabilityLeaderboards() throws IOException{
		GameUrl connection = new GameUrl("hability-leaderboards-get.php");
		connection.addArgument("user", user);
		ArrayList<String> hl = new ArrayList<String>();
		String str = "";
		int num = 0;
		for(String data : connection.receiveData()){
			String[] argument = data.split(";;");
			if(argument.length == 2){
				// A two-field line starts a new leaderboard
				if(str != ""){
					// Saves the board collected so far, cutting off its final newline.
					hl.add(str.substring(0, str.length()-1));
				}
				str = "";
				num = 0;
			}else{
				if(num+1 != Integer.parseInt(argument[0])){
					str += "...\n";
				}
				str += argument[0]+". "+argument[1]+" "+argument[2]+" puntos\n";
				num = Integer.parseInt(argument[0]);
			}
		}
		// No header line follows the last board, so it is saved here after the loop.
		if(str != ""){
			hl.add(str.substring(0, str.length()-1));
		}
		return hl;		
	}
	
	public String uploadHabilityLeaderboard(int hl, int score) throws IOException{
		GameUrl connection = new GameUrl("hability-leaderboards-upload.php");
		connection.addArgument("user", user);
		connection.addArgument("hl", hl);
		connection.addArgument("score", score);		
		return connection.sendData();
	}
	
	/**
	 * Owned fields: the first four fields go to FieldConfig, including the reply's own id, and a
	 * fifth field equal to 1 sets newField.
	 */
	public ArrayList<FieldConfig> getFields() throws IOException{
		GameUrl connection = new GameUrl("fields-get.php");
		connection.addArgument("user", user);
		ArrayList<FieldConfig> fields = new ArrayList<FieldConfig>();
		for(String data : connection.receiveData()){
			String[] argument = data.split(";;");
			FieldConfig field = new FieldConfig(Integer.parseInt(argument[0]), Integer.parseInt(argument[1]), Integer.parseInt(argument[2]), Integer.parseInt(argument[3]));
			if(Integer.parseInt(argument[4]) == 1){
				field.newField = true;
			}
			fields.add(field);
		}
		return fields;
	}
	
	public ArrayList<BallConfig> getBalls() throws IOException{
		GameUrl connection = new GameUrl("balls-get.php");
		connection.addArgument("user", user);
		ArrayList<BallConfig> balls = new ArrayList<BallConfig>();
		for(String data : connection.receiveData()){
			String[] argument = data.split(";;");
			// Balls follow the same pattern as fields: four config values, then the new flag at
			// field 4.
			BallConfig ball = new BallConfig(Integer.parseInt(argument[0]), Integer.parseInt(argument[1]), Integer.parseInt(argument[2]), Integer.parseInt(argument[3]));
			if(Integer.parseInt(argument[4]) == 1){
				ball.newBall = true;
			}
			balls.add(ball);
		}
		return balls;
	}
	
	public ArrayList<GoalConfig> getGoals() throws IOException{
		GameUrl connection = new GameUrl("goals-get.php");
		connection.addArgument("user", user);
		ArrayList<GoalConfig> goals = new ArrayList<GoalConfig>();
		for(String data : connection.receiveData()){
			String[] argument = data.split(";;");
			// Goals take seven config fields, the last two kept as strings, with the new flag at
			// field 7.
			GoalConfig goal = new GoalConfig(Integer.parseInt(argument[0]), Integer.parseInt(argument[1]), Integer.parseInt(argument[2]), Integer.parseInt(argument[3]), Integer.parseInt(argument[4]), argument[5], argument[6]);
			if(Integer.parseInt(argument[7]) == 1){
				goal.newGoal = true;
			}
			goals.add(goal);
		}
		return goals;
	}
	
	public String removeLineup(int lineup_id) throws IOException{
		GameUrl connection = new GameUrl("lineup-remove.php");
		connection.addArgument("id", lineup_id);
		connection.addArgument("user", user);
		return connection.sendData();
	}
	
	/**
	 * Sends one shirt as a single value: style, colour 1, colour 2 and number colour joined by
	 * ";;", then URL-encoded as UTF-8. It goes under local_shirt when match_type is 0 and
	 * visitante_shirt otherwise. The style comes from currentValue, the colours from value.
	 * Example: style 2 with colours a, b, c gives "2;;a;;b;;c" before encoding.
	 */
	public String uploadTeamShirt(int match_type, MenuSelector styleSelect, MenuSelector color1, MenuSelector color2, MenuSelector colorNumber) throws IOException{
		GameUrl connection = new GameUrl("user-update.php");
		String query_field = match_type == 0 ? "local_shirt":"visitante_shirt";
		String query_value = styleSelect.currentValue+";;"+color1.value+";;"+color2.value+";;"+colorNumber.value;
		connection.addArgument("user", user);
		connection.addArgument(query_field, URLEncoder.encode(query_value, "UTF-8"));
		return connection.sendData();
	}
	
	/**
	 * setUserField, setUserBall and setUserGoal share the user-update endpoint and differ only in
	 * which argument carries the chosen id.
	 */
	public String setUserField(int id) throws IOException{
		GameUrl connection = new GameUrl("user-update.php");
		connection.addArgument("user", user);
		connection.addArgument("field", id);
		return connection.sendData();
	}
	
	public String setUserBall(int id) throws IOException{
		GameUrl connection = new GameUrl("user-update.php");
		connection.addArgument("user", user);
		connection.addArgument("ball", id);
		return connection.sendData();
	}
	
	public String setUserGoal(int id) throws IOException{
		GameUrl connection = new GameUrl("user-update.php");
		connection.addArgument("user", user);
		connection.addArgument("goal", id);
		return connection.sendData();
	}
	
	/**
	 * Returns the first field of the last reply line as a string, or "-1" when the reply has no
	 * lines. newField, newGoal, newBall, newBallSpecial, noAds and buyStoreElement follow the same
	 * pattern.
	 */
	public String newPlayer() throws IOException{
		String id = "-1";
		GameUrl connection = new GameUrl("player-new.php");
		connection.addArgument("user", user);
		for(String data : connection.receiveData()){
			String[] argument = data.split(";;");
			id = argument[0];
		}
		return id;
	}
	
	public String newField() throws IOException{
		String id = "-1";
		GameUrl connection = new GameUrl("field-new.php");
		connection.addArgument("user", user);
		for(String data : connection.receiveData()){
			String[] argument = data.split(";;");
			id = argument[0];
		}
		return id;
	}
	
	public String newGoal() throws IOException{
		String id = "-1";
		GameUrl connection = new GameUrl("goal-new.php");
		connection.addArgument("user", user);
		for(String data : connection.receiveData()){
			String[] argument = data.split(";;");
			id = argument[0];
		}
		return id;
	}
	
	public String newBall() throws IOException{
		String id = "-1";
		GameUrl connection = new GameUrl("ball-new.php");
		connection.addArgument("user", user);
		for(String data : connection.receiveData()){
			String[] argument = data.split(";;");
			id = argument[0];
		}
		return id;
	}
	
	public String newBallSpecial() throws IOException{
		String id = "-1";
		GameUrl connection = new GameUrl("ball-special-new.php");
		connection.addArgument("user", user);
		for(String data : connection.receiveData()){
			String[] argument = data.split(";;");
			id = argument[0];
		}
		return id;
	}
	
	public String noAds() throws IOException{
		String id = "-1";
		GameUrl connection = new GameUrl("store-ads-free.php");
		connection.addArgument("user", user);
		for(String data : connection.receiveData()){
			String[] argument = data.split(";;");
			id = argument[0];
		}
		return id;
	}
	
	public String buyStoreCoins(int coins) throws IOException{
		// Unlike the other store calls, this one returns the raw reply of sendData without parsing
		// it.
		GameUrl connection = new GameUrl("google-play-purchase.php");
		connection.addArgument("user", user);
		connection.addArgument("coins", coins);
		return connection.sendData();
	}
	
	public String buyStoreElement(int element_id) throws IOException{
		String id = "-1";
		GameUrl connection = new GameUrl("store-buy-element.php");
		connection.addArgument("user", user);
		connection.addArgument("store_element_id", element_id);
		for(String data : connection.receiveData()){
			String[] argument = data.split(";;");
			id = argument[0];
		}
		return id;
	}
	
	/**
	 * The type field decides which config is built from field 6 onward: 1 builds a field, 2 a
	 * ball, and 3 a goal (six fields, 6-11). Any other type leaves all three unset. Each built
	 * config gets id 0 and its new flag set.
	 */
	public ArrayList<StoreElement> getStore() throws IOException{
		GameUrl connection = new GameUrl("store-get.php");
		connection.addArgument("user", user);
		ArrayList<StoreElement> store = new ArrayList<StoreElement>();
		for(String data : connection.receiveData()){
			String[] argument = data.split(";;");
			StoreElement sElement = new StoreElement();
			sElement.id = Integer.parseInt(argument[0]);
			sElement.name = argument[1];
			sElement.description = argument[2];
			sElement.price = Integer.parseInt(argument[3]);
			sElement.ends = Integer.parseInt(argument[4]);
			sElement.type = Integer.parseInt(argument[5]);
			switch(sElement.type){
				case 1:
					sElement.field = new FieldConfig(0, Integer.parseInt(argument[6]), Integer.parseInt(argument[7]), Integer.parseInt(argument[8]));
					sElement.field.newField = true;
					break;
				case 2:
					sElement.ball = new BallConfig(0, Integer.parseInt(argument[6]), Integer.parseInt(argument[7]), Integer.parseInt(argument[8]));
					sElement.ball.newBall = true;
					break;
				case 3:
					sElement.goal = new GoalConfig(0, Integer.parseInt(argument[6]), Integer.parseInt(argument[7]), Integer.parseInt(argument[8]), Integer.parseInt(argument[9]), argument[10], argument[11]);
					sElement.goal.newGoal = true;
					break;
			}
			store.add(sElement);
		}
		return store;
	}
	
	public String scoutPlayer(int id) throws IOException{
		GameUrl connection = new GameUrl("player-scout.php");
		connection.addArgument("user", user);
		connection.addArgument("player", id);
		return connection.sendData();
	}
	
	/**
	 * The first line is the player itself, parsed only when its id is positive. Each later line is
	 * a history entry if field 0 is "H", and a transfer offer otherwise.
	 */
	public MyTeamPlayer getPlayer(int id) throws IOException{
		GameUrl connection = new GameUrl("player-get.php");
		connection.addArgument("player_id", id);
		connection.addArgument("user", user);
		int counter = 0;
		MyTeamPlayer player = new MyTeamPlayer();
		for(String data : connection.receiveData()){
			data = data.replace(";;;;", ";; ;;");
			String[] argument = data.split(";;");
			if(counter == 0){
				// A first line with id 0 or less leaves the returned player blank, but the later
				// lines are still parsed onto it.
				if(Integer.parseInt(argument[0]) > 0){
					player.id = Integer.parseInt(argument[0]);
					player.number = Integer.parseInt(argument[1]);
					player.name = argument[2];
					player.type = argument[3];
					player.size = Integer.parseInt(argument[4]);
					player.height = Integer.parseInt(argument[5]);
					player.weight = Integer.parseInt(argument[6]);
					player.strength = Integer.parseInt(argument[7]);
					player.technique = Integer.parseInt(argument[8]);
					player.posesion = Integer.parseInt(argument[9]);
					player.country = argument[10];
					player.username = argument[11];
					player.status = Integer.parseInt(argument[12]);
					player.value = Integer.parseInt(argument[13]);
					player.shirt = new Shirt();
					player.shirt.style = Integer.parseInt(argument[14]);
					player.shirt.color1 = argument[15];
					player.shirt.color2 = argument[16];
					player.shirt.colorNumber = argument[17];
					player.offert = Integer.parseInt(argument[18]);
					player.PJ = Integer.parseInt(argument[19]);
					player.lineups = Integer.parseInt(argument[20]);
					player.GF = Integer.parseInt(argument[21]);
					player.PR = Integer.parseInt(argument[22]);
					if(Integer.parseInt(argument[23]) == 1){
						player.retired = true;
					}
					player.transferable = argument[24].equals("1") ? true:false;
					player.capColor = argument[25].equals(" ") ? null : argument[25];
				}
			}else{
				if(argument[0].equals("H")){
					MyTeamPlayerHistory history = new MyTeamPlayerHistory();
					history.date = argument[1];
					history.username = argument[2];
					history.PJ = Integer.parseInt(argument[3]);
					history.GF = Integer.parseInt(argument[4]);
					history.value = Integer.parseInt(argument[5]);
					player.history.add(history);
				}else{
					// offerts is created only on the first offer, so it stays null for a player
					// with none. History entries go into the list the MyTeamPlayer already holds,
					// which this method does not create.
					if(player.offerts == null){
						player.offerts = new ArrayList<MyTeamPlayerOffer>();
					}
					MyTeamPlayerOffer offer = new MyTeamPlayerOffer();
					// Offer lines hold the player id, the offered value, the bidding user's id and
					// name, and that user's shirt in fields 4-7.
					offer.player = Integer.parseInt(argument[0]);
					offer.value = Integer.parseInt(argument[1]);
					offer.user = Integer.parseInt(argument[2]);
					offer.username = argument[3];
					offer.shirt = new Shirt();
					offer.shirt.style = Integer.parseInt(argument[4]);
					offer.shirt.color1 = argument[5];
					offer.shirt.color2 = argument[6];
					offer.shirt.colorNumber = argument[7];
					player.offerts.add(offer);
				}
			}
			counter++;
		}
		return player;
	}
	
	// External info functions	
	public String getCoins() throws IOException{
		// The external info calls return the raw reply text without parsing it.
		GameUrl connection = new GameUrl("user-coins.php");
		connection.addArgument("user", user);
		return connection.sendData();
	}
	
	public String checkAdsFree() throws IOException{
		GameUrl connection = new GameUrl("user-ads-free.php");
		connection.addArgument("user", user);
		return connection.sendData();
	}
	
	public String resendValidationEmail() throws IOException{
		GameUrl connection = new GameUrl("user-validation-resend.php");
		connection.addArgument("user", user);
		return connection.sendData();
	}
	
	public String getValidated() throws IOException{
		GameUrl connection = new GameUrl("user-validated.php");
		connection.addArgument("user", user);
		return connection.sendData();
	}
	
	
	//User profiles functions
	public User getUserProfile(String username) throws IOException{
		// The first line is the profile header, parsed only when its id is positive. Each later
		// line is one squad player of 18 fields, added whether or not the header was valid.
		GameUrl connection = new GameUrl("user-profile-get.php");
		connection.addArgument("username", username);
		connection.addArgument("user", user);
		int counter = 0;
		User userProfile = new User();
		for(String data : connection.receiveData()){
			String[] argument = data.split(";;");
			if(counter == 0){
				if(Integer.parseInt(argument[0]) > 0){
					userProfile.id = Integer.parseInt(argument[0]);
					userProfile.username = argument[1];
					userProfile.ranking = Integer.parseInt(argument[2]);
					userProfile.rank_value = Integer.parseInt(argument[3]);
					userProfile.level = Integer.parseInt(argument[4]);
					userProfile.level_percent = Integer.parseInt(argument[5]);
					userProfile.shirt = new Shirt();
					userProfile.shirt.style = Integer.parseInt(argument[6]);
					userProfile.shirt.color1 = argument[7];
					userProfile.shirt.color2 = argument[8];
					userProfile.shirt.colorNumber = argument[9];
					userProfile.pg = Integer.parseInt(argument[10]);
					userProfile.pp = Integer.parseInt(argument[11]);
					// Games played is worked out here, not sent by the server. Example: pg 12 and
					// pp 5 give pj 17.
					userProfile.pj = userProfile.pg + userProfile.pp;
					userProfile.gf = Integer.parseInt(argument[12]);
					userProfile.gc = Integer.parseInt(argument[13]);
					userProfile.status = Integer.parseInt(argument[14]);
					userProfile.current_form = argument[15];
					userProfile.league_info = argument[16];
					userProfile.cup_titles = Integer.parseInt(argument[17]);
					// Field 18 is "-1" when there are no win rates. Otherwise it holds four
					// comma-separated decimals, in order: local win, visitor win, local lost,
					// visitor lost. Example: "0.5,0.25,0.1,0.4".
					if(!argument[18].equals("-1")){
						String[] winrates = argument[18].split(",");
						userProfile.againstLocalWin = Double.parseDouble(winrates[0]);
						userProfile.againstVisitanteWin = Double.parseDouble(winrates[1]);
						userProfile.againstLocalLost = Double.parseDouble(winrates[2]);
						userProfile.againstVisitanteLost = Double.parseDouble(winrates[3]);
					}
				}
			}else{
				MyTeamPlayer player = new MyTeamPlayer();
				player.id = Integer.parseInt(argument[0]);
				player.number = Integer.parseInt(argument[1]);
				player.name = argument[2];
				player.country = argument[3];
				player.type = argument[4];
				player.status = Integer.parseInt(argument[5]);
				player.size = Integer.parseInt(argument[6]);
				player.height = Integer.parseInt(argument[7]);
				player.weight = Integer.parseInt(argument[8]);
				player.strength = Integer.parseInt(argument[9]);
				player.technique = Integer.parseInt(argument[10]);
				player.posesion = Integer.parseInt(argument[11]);
				player.value = Integer.parseInt(argument[12]);
				player.PJ = Integer.parseInt(argument[13]);
				player.lineups = Integer.parseInt(argument[14]);
				player.GF = Integer.parseInt(argument[15]);
				player.PR = Integer.parseInt(argument[16]);
				player.transferable = argument[17].equals("1") ? true:false;
				userProfile.players.add(player);
			}
			counter++;
		}
		return userProfile;
	}
	
	/**
	 * Calls the same endpoint with squad=1. This header has no status and no win rates, so
	 * current_form moves to 14, league_info to 15 and cup_titles to 16; the player lines are
	 * unchanged.
	 */
	public User getUserProfileSquad(String username) throws IOException{
		GameUrl connection = new GameUrl("user-profile-get.php");
		connection.addArgument("username", username);
		connection.addArgument("user", user);
		connection.addArgument("squad", 1);
		int counter = 0;
		User userProfile = new User();
		for(String data : connection.receiveData()){
			String[] argument = data.split(";;");
			if(counter == 0){
				if(Integer.parseInt(argument[0]) > 0){
					userProfile.id = Integer.parseInt(argument[0]);
					userProfile.username = argument[1];
					userProfile.ranking = Integer.parseInt(argument[2]);
					userProfile.rank_value = Integer.parseInt(argument[3]);
					userProfile.level = Integer.parseInt(argument[4]);
					userProfile.level_percent = Integer.parseInt(argument[5]);
					userProfile.shirt = new Shirt();
					userProfile.shirt.style = Integer.parseInt(argument[6]);
					userProfile.shirt.color1 = argument[7];
					userProfile.shirt.color2 = argument[8];
					userProfile.shirt.colorNumber = argument[9];
					userProfile.pg = Integer.parseInt(argument[10]);
					userProfile.pp = Integer.parseInt(argument[11]);
					userProfile.pj = userProfile.pg + userProfile.pp;
					userProfile.gf = Integer.parseInt(argument[12]);
					userProfile.gc = Integer.parseInt(argument[13]);
					userProfile.current_form = argument[14];
					userProfile.league_info = argument[15];
					userProfile.cup_titles = Integer.parseInt(argument[16]);
				}
			}else{
				MyTeamPlayer player = new MyTeamPlayer();
				player.id = Integer.parseInt(argument[0]);
				player.number = Integer.parseInt(argument[1]);
				player.name = argument[2];
				player.country = argument[3];
				player.type = argument[4];
				player.status = Integer.parseInt(argument[5]);
				player.size = Integer.parseInt(argument[6]);
				player.height = Integer.parseInt(argument[7]);
				player.weight = Integer.parseInt(argument[8]);
				player.strength = Integer.parseInt(argument[9]);
				player.technique = Integer.parseInt(argument[10]);
				player.posesion = Integer.parseInt(argument[11]);
				player.value = Integer.parseInt(argument[12]);
				player.PJ = Integer.parseInt(argument[13]);
				player.lineups = Integer.parseInt(argument[14]);
				player.GF = Integer.parseInt(argument[15]);
				player.PR = Integer.parseInt(argument[16]);
				player.transferable = argument[17].equals("1") ? true:false;
				userProfile.players.add(player);
			}
			counter++;
		}
		return userProfile;
	}
	
	/**
	 * One line per ranked user for the requested page; the rank comes first and the id second, the
	 * reverse of most layouts here. ranking_old is read from field 8.
	 */
	public ArrayList<User> getUsersRanking(int page) throws IOException{
		GameUrl connection = new GameUrl("users-ranking-get.php");
		connection.addArgument("page", page);
		connection.addArgument("user", user);
		ArrayList<User> users = new ArrayList<User>();
		for(String data : connection.receiveData()){
			String[] argument = data.split(";;");
			User u = new User();
			u.ranking = Integer.parseInt(argument[0]);
			u.id = Integer.parseInt(argument[1]);
			u.username = argument[2];
			u.rank_value = Integer.parseInt(argument[3]);
			u.shirt = new Shirt();
			u.shirt.style = Integer.parseInt(argument[4]);
			u.shirt.color1 = argument[5];
			u.shirt.color2 = argument[6];
			u.shirt.colorNumber = argument[7];
			u.ranking_old = Integer.parseInt(argument[8]);
			u.status = Integer.parseInt(argument[9]);
			users.add(u);
		}
		return users;
	}
	
	public ArrayList<User> getUsersRecent() throws IOException{
		// Recent users carry only id, name and last connection text; all other User fields keep
		// their defaults.
		GameUrl connection = new GameUrl("users-recent-get.php");
		connection.addArgument("user", user);
		ArrayList<User> users = new ArrayList<User>();
		for(String data : connection.receiveData()){
			String[] argument = data.split(";;");
			User u = new User();
			u.id = Integer.parseInt(argument[0]);
			u.username = argument[1];
			u.last_connection = argument[2];
			users.add(u);
		}
		return users;
	}
	
	//Transfers functions
	public String sendOffer(int id_player, int bid) throws IOException{
		// Sends a bid for one player as "value" on behalf of the stored user.
		GameUrl connection = new GameUrl("player-transfer-offer.php");
		connection.addArgument("user", user);
		connection.addArgument("player", id_player);
		connection.addArgument("value", bid);
		return connection.sendData();
	}
	
	public String cancelOffer(int id_player) throws IOException{
		GameUrl connection = new GameUrl("player-transfer-offer-cancel.php");
		connection.addArgument("user", user);
		connection.addArgument("player", id_player);
		return connection.sendData();
	}
	
	public String recyclePlayer(int id_player) throws IOException{
		GameUrl connection = new GameUrl("player-recycle.php");
		connection.addArgument("user", user);
		connection.addArgument("player", id_player);
		return connection.sendData();
	}
	
	public String recycleField(int id_field) throws IOException{
		GameUrl connection = new GameUrl("field-recycle.php");
		connection.addArgument("user", user);
		connection.addArgument("field", id_field);
		return connection.sendData();
	}
	
	public String recycleBall(int id_ball) throws IOException{
		GameUrl connection = new GameUrl("ball-recycle.php");
		connection.addArgument("user", user);
		connection.addArgument("ball", id_ball);
		return connection.sendData();
	}
	
	public String recycleGoal(int id_goal) throws IOException{
		GameUrl connection = new GameUrl("goal-recycle.php");
		connection.addArgument("user", user);
		connection.addArgument("goal", id_goal);
		return connection.sendData();
	}
	
	/**
	 * The offer supplies the player and the bidding user, sent as user_to. The action code is
	 * passed through unchanged.
	 */
	public String respondOffer(MyTeamPlayerOffer offer, int action) throws IOException{
		GameUrl connection = new GameUrl("player-transfer-action.php");
		connection.addArgument("user", user);
		connection.addArgument("player", offer.player);
		connection.addArgument("user_to", offer.user);
		connection.addArgument("action", action);
		return connection.sendData();
	}
	
	/**
	 * Sends table, field and id as query_table, query_field and query_value. Each inner list then
	 * adds one argument, named by element 0 with element 1 as its value; a list with fewer than
	 * two elements throws. The stored user id is not sent.
	 */
	public String executeQuery(String table, String field, String id, ArrayList<ArrayList<String>> queries) throws IOException{
		GameUrl connection = new GameUrl("query-update.php");
		connection.addArgument("query_table", table);
		connection.addArgument("query_field", field);
		connection.addArgument("query_value", id);
		for(ArrayList<String> query : queries){
			connection.addArgument(query.get(0), query.get(1));
		}
		return connection.sendData();
	}

	// Match management functions
	public String uploadMatchMovement(MatchMovement move) throws IOException{
		// Uploads a move's *_pre state, the selected player's id and the tactical value. The
		// serialized move goes under "data" through addPostArgument rather than addArgument.
		GameUrl connection = new GameUrl("match-movement-upload.php");
		connection.addArgument("user", user);
		connection.addArgument("unique_id", unique_id);
		connection.addArgument("match_id", move.match_id);
		connection.addArgument("movement", move.match_movement);
		connection.addArgument("current_turn_pre", move.current_turn);
		connection.addArgument("remaining_moves_pre", move.remaining_moves);
		connection.addArgument("local_goals_pre", move.local.goals);
		// playerSelected is an index into move.players and must be valid, or get throws
		// IndexOutOfBoundsException.
		connection.addArgument("player_selected", move.players.get(move.playerSelected).playerId);
		connection.addArgument("visitante_goals_pre", move.visitante.goals);
		connection.addArgument("tactical", move.tactical);
		connection.addPostArgument("data", move.serialitzation);
		return connection.sendData();
	}	
	
	public String uploadFinishedMatchMovement(MatchMovement move) throws IOException{
		GameUrl connection = new GameUrl("match-movement-upload-finished.php");
		connection.addArgument("user", user);
		connection.addArgument("unique_id", unique_id);
		connection.addArgument("match_id", move.match_id);
		connection.addArgument("movement", move.match_movement);
		connection.addArgument("current_turn_post", move.current_turn);
		connection.addArgument("remaining_moves_post", move.remaining_moves);
		connection.addArgument("local_goals_post", move.local.goals);
		connection.addArgument("visitante_goals_post", move.visitante.goals);
		// The tactical value depends on game mode: mode 1 sends the move's own value, mode 4 sends
		// 0, and any other mode sends 3.
		if(move.game_mode == 1){
			connection.addArgument("tactical", move.tactical);
		}else if(move.game_mode == 4){
			connection.addArgument("tactical", 0);
		}else{
			connection.addArgument("tactical", 3);
		}
		connection.addPostArgument("data_post", move.serialitzation);
		// The info argument is added only when infoType is positive.
		if(move.infoType > 0){
			// Joins type, team, movement number, player id and text with commas and ends with two
			// empty fields. Example: type 2, team 1, movement 14, player 55 and text "x" give
			// "2,1,14,55,x,,".
			String info = move.infoType+","+move.infoTeam+","+move.match_movement+","+move.infoPlayerId+","+move.infoString+",,";
			connection.addArgument("info", info);
		}
		connection.addArgument("finished", true);
		return connection.sendData();
	}	
	
	/**
	 * Sends the same current values under both the *_pre and *_post names with finished=true.
	 * Unlike uploadMatchMovement, it sends no player_selected, so move.playerSelected is not
	 * needed here.
	 */
	public String uploadMatchTactical(MatchMovement move) throws IOException{
		GameUrl connection = new GameUrl("match-movement-upload.php");
		connection.addArgument("user", user);
		connection.addArgument("unique_id", unique_id);
		connection.addArgument("match_id", move.match_id);
		connection.addArgument("movement", move.match_movement);
		connection.addArgument("current_turn_pre", move.current_turn);
		connection.addArgument("remaining_moves_pre", move.remaining_moves);
		connection.addArgument("local_goals_pre", move.local.goals);
		connection.addArgument("visitante_goals_pre", move.visitante.goals);
		connection.addArgument("current_turn_post", move.current_turn);
		connection.addArgument("remaining_moves_post", move.remaining_moves);
		connection.addArgument("local_goals_post", move.local.goals);
		connection.addArgument("visitante_goals_post", move.visitante.goals);
		connection.addArgument("tactical", move.tactical);
		connection.addArgument("finished", true);
		connection.addPostArgument("data", move.serialitzation);
		return connection.sendData();
	}	
	
	public ArrayList<MatchMovementPack> getMatchMovements(int match_id) throws IOException{
		// Starts from movement 0.
		return getMatchMovements(match_id, 0);
	}
	
	public ArrayList<MatchMovementPack> getMatchMovements(int match_id, int movement) throws IOException{
		// single=false, so the "single" argument is left out.
		return getMatchMovements(match_id, movement, false);
	}
	
	public ArrayList<MatchMovementPack> getMatchMovements(int match_id, int movement, boolean single) throws IOException{
		GameUrl connection = new GameUrl("match-movement-get.php");
		connection.addArgument("user", user);
		connection.addArgument("match_id", match_id);
		connection.addArgument("movement", movement);
		if(single)
			connection.addArgument("single", 1);
		ArrayList<MatchMovementPack> movements = new ArrayList<MatchMovementPack>();
		// Each line is pre;;post, two Base64 serialized MatchMovement objects, with "-1" in place
		// of post when there is none.
		for(String data : connection.receiveData()){
			MatchMovementPack mmp = new MatchMovementPack();
			String[] argument = data.split(";;");
			MatchMovement mm = (MatchMovement)deserializeObject(argument[0]);
			// A pack is added for every line, even when pre fails to decode, leaving both pre and
			// post null. post is tried only when pre decoded.
			if(mm != null){
				mm.downloaded = true;
				mmp.pre = mm;
				if(!argument[1].equals("-1")){
					MatchMovement mm2 = (MatchMovement)deserializeObject(argument[1]);
					if(mm2 != null){
						mm2.downloaded = true;
						mmp.post = mm2;
					}
				}
			}
			movements.add(mmp);
		}
		return movements;
	}
	
	/**
	 * A line with id 0 or less still adds an empty MyTeamPlayer, so the list keeps one entry per
	 * reply line and positions stay aligned.
	 */
	public ArrayList<MyTeamPlayer> getMatchPlayers(int match_id) throws IOException{
		GameUrl connection = new GameUrl("match-players-get-with-capcolor.php");
		connection.addArgument("user", user);
		connection.addArgument("unique_id", unique_id);
		connection.addArgument("match_id", match_id);
		ArrayList<MyTeamPlayer> players = new ArrayList<MyTeamPlayer>();
		for(String data : connection.receiveData()){
			MyTeamPlayer player = new MyTeamPlayer();
			data = data.replace(";;;;", ";; ;;");
			String[] argument = data.split(";;");
			if(Integer.parseInt(argument[0]) > 0){
				player.id = Integer.parseInt(argument[0]);
				player.number = Integer.parseInt(argument[1]);
				player.name = argument[2];
				player.surname = argument[3];
				player.size = Integer.parseInt(argument[4]);
				player.height = Integer.parseInt(argument[5]);
				player.weight = Integer.parseInt(argument[6]);
				player.strength = Integer.parseInt(argument[7]);
				player.technique = Integer.parseInt(argument[8]);
				player.posesion = Integer.parseInt(argument[9]);
				player.capColor = argument[10].equals(" ") ? null : argument[10];
			}
			players.add(player);
		}
		return players;
	}
	
	/**
	 * Sends the match and movement number with the stored user and unique ids; the reply is
	 * returned unparsed.
	 */
	public String badMatchMovementMark(int match_id, int movement) throws IOException{
		GameUrl connection = new GameUrl("match-movement-bad-mark.php");
		connection.addArgument("user", user);
		connection.addArgument("unique_id", unique_id);
		connection.addArgument("match_id", match_id);
		connection.addArgument("movement", movement);
		return connection.sendData();
	}
	
	/**
	 * Copies the array's element references into a new list in the same order. A null array throws
	 * NullPointerException.
	 */
	public ArrayList<Coordinate> generateArrayListCoordinates(Coordinate[] coordinates){
		ArrayList<Coordinate> coords = new ArrayList<Coordinate>();
		for(Coordinate coord : coordinates){
			coords.add(coord);
		}
		return coords;
	}
	
	public String sendChatNotification(String username) throws IOException{
		GameUrl connection = new GameUrl("send-chat-notification.php");
		connection.addArgument("user", user);
		connection.addArgument("chat_user", username);
		return connection.sendData();
	}
	
	/**
	 * Java-serializes obj, then Base64-encodes the bytes URL-safe with no line breaks, the same
	 * flags deserializeObject decodes with. Returns null on any IOException, such as
	 * NotSerializableException for an object graph with a member that cannot be serialized.
	 */
	public static String serializeObject(Object obj){
		ByteArrayOutputStream strOut = new ByteArrayOutputStream();
		ObjectOutput objOut;
		try{
			objOut = new ObjectOutputStream(strOut);
			objOut.writeObject(obj);
			objOut.close();
			return Base64.encodeToString(strOut.toByteArray(), Base64.URL_SAFE | Base64.NO_WRAP);
		}catch(java.io.IOException e){
			return null;
		}
	}
	
	/**
	 * Checks every class named in the serialized data before it is loaded. Array names lose their
	 * leading "[" characters; object arrays are unwrapped from "L…;" to the element class, while
	 * primitive arrays such as "[I" reduce to one letter and load directly. Any other name outside
	 * com.dalvavia.ccs., java.lang. and java.util. throws InvalidClassException.
	 */
	private static ObjectInputStream openObjectInputStream(InputStream in) throws IOException{
		return new ObjectInputStream(in){
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException{
				String name = desc.getName();
				boolean array = name.startsWith("[");
				name = name.replaceFirst("^\\[+", "");
				// Example: "[[Lcom.dalvavia.ccs.Coordinate;" loses "[[" and then its L and ;,
				// leaving com.dalvavia.ccs.Coordinate for the prefix check.
				if(array && name.startsWith("L") && name.endsWith(";")){
					name = name.substring(1, name.length() - 1);
				}else if(array && name.length() == 1){
					return super.resolveClass(desc);
				}
				// The check compares name prefixes only. Names of classes that are not arrays,
				// such as java.util.ArrayList, are tested as given.
				if(!(name.startsWith("com.dalvavia.ccs.") || name.startsWith("java.lang.") || name.startsWith("java.util."))){
					throw new InvalidClassException(desc.getName(), "Unexpected class in stream");
				}
				return super.resolveClass(desc);
			}
		};
	}
	
	/**
	 * Reverses serializeObject. Null input returns null, and so does a read failure: a rejected
	 * class raises InvalidClassException, an IOException subclass, which is caught here along with
	 * ClassNotFoundException.
	 */
	public static Object deserializeObject(String obj){
		if(obj == null)
			return null;
		try {
			Object o;
		    ObjectInputStream objIn = openObjectInputStream(new ByteArrayInputStream(Base64.decode(obj.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP)));
		    o = objIn.readObject();
		    objIn.close();
		    return o;
		} catch (ClassNotFoundException e){
		    return null;
		}catch (IOException e) {
			return null;
		}
	}
	
	/**
	 * Works like deserializeObject, with a GZIP layer between the Base64-decoded bytes and the
	 * object stream, and the same class check and null results.
	 */
	public static Object deserializeGZipObject(String obj){
		if(obj == null)
			return null;
		try {
			Object o;
		    ObjectInputStream objIn = openObjectInputStream(new GZIPInputStream(new ByteArrayInputStream(Base64.decode(obj.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP))));
		    o = objIn.readObject();
		    objIn.close();
		    return o;
		} catch (ClassNotFoundException e){
		    return null;
		}catch (IOException e) {
			return null;
		}
	}
}
