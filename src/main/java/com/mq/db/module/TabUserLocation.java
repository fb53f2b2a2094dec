/*
 * Holds no fields: a serializable type with only a no-argument constructor.
 */
package com.mq.db.module;

import java.io.Serializable;

/**
 * 用户位置
 */
public class TabUserLocation implements Serializable {

	private static final long serialVersionUID = 3453492304858299128L;

	public TabUserLocation() {
		super();
	}
}
