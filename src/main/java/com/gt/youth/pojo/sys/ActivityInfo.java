package com.gt.youth.pojo.sys;

import java.io.Serializable;

/**
 * This is a info entity to hold the activity class.
 */
public final class ActivityInfo implements Serializable {
	/**
	 * Uses for Serializable 
	 */
	private static final long serialVersionUID = 1721207314038176802L;

	/**
	 * The class object of a certain activity class.
	 */
	public Class<?> clazz;
	
	/**
	 * The id is the key of the class object.
	 */
	public String id;
	
	/**
	 * Constructor
	 * @param id The key of activity class.
	 * @param clazz The activity class
	 */
	public ActivityInfo(String id, Class<?> clazz){
		this.id = id;
		this.clazz = clazz;
	}
	
	/**
	 * Returns a new instance with the same id and class.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		// Builds a new instance instead of calling super.clone, so no Cloneable is needed and no
		// exception is thrown. The id and class references are shared.
		return new ActivityInfo(this.id, this.clazz);
	}
}
