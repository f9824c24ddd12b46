/*
 * Serializable lineup record: id, name, a training value and its players, starting as an empty
 * list.
 */
package com.dalvavia.ccs;

import java.io.Serializable;
import java.util.ArrayList;

public class MyTeamLineup implements Serializable{
	int id;
	String name;
	int training;
	ArrayList<MyTeamPlayer> players = new ArrayList<MyTeamPlayer>();
	static final long serialVersionUID = 6180354918405472400L;
}
