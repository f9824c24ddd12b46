/*
 * Serializable team record: a name, three Shirt fields and ball, goal and field configuration.
 */
package com.dalvavia.ccs;

import java.io.Serializable;

public class MyTeam implements Serializable{
	public String name;
	Shirt local;
	Shirt visitante;
	Shirt matchShirt;
	BallConfig ball;
	GoalConfig goal;
	FieldConfig field;
	static final long serialVersionUID = 1869021546778960375L;
}
