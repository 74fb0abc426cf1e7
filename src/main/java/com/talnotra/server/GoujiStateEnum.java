/*
 * Seven steps, declared in the order the purchase flow names them, from INIT to END.
 */
package com.talnotra.server;

/**
 * Steps of the phone-purchase wizard (GoujiActivity).
 */
public enum GoujiStateEnum {
	INIT, PERSONAL, PHONE, YUYUE, SELECT_NUM, SELECT_TC, END
}
