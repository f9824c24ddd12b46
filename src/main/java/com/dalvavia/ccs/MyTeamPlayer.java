/*
 * Serializable player record shown by the squad list: identity, attributes, shirt and cap colour,
 * match statistics, status and transfer data, with defaults for fields left unset.
 */
package com.dalvavia.ccs;

import java.io.Serializable;
import java.util.ArrayList;

public class MyTeamPlayer implements Serializable{
	public int id;
	public String name = "C";
	public String surname = "PLAYER";
	public String country = "";
	public int size = 30;
	public int height = 30;
	public int weight = 3;
	public int strength = 3;
	public int technique = 3;
	public int posesion = 3;
	public String type;
	public int number = 8;
	public Shirt shirt; //Objeto Shirt
	public String capColor;
	public int GF;
	public int PJ;
	public int PR;
	public int lineups;
	public String username = "";
	public int status = 0; // 0=normal 1=activo 2=rotación 3=suplente 4=transferible
	public int offert;
	public int offert_count;
	public int value = 0;
	public boolean enabled = true;
	public boolean retired = false;
	public boolean transferable = true;
	/**
	 * Transient fields are skipped by Java serialization and come back null after deserialization,
	 * not with the initial values written here.
	 */
	public transient String date_label = "";

	public transient ArrayList<MyTeamPlayerHistory> history = new ArrayList<MyTeamPlayerHistory>(); //History de un jugador

	public ArrayList<MyTeamPlayerOffer> offerts;
	static final long serialVersionUID = 6396492375322778696L;
}
