/*
 * Five steps; unlike GoujiStateEnum, there is no PHONE or SELECT_TC step.
 */
package com.talnotra.server;

/**
 * Steps of the number-only wizard (XuanhaoActivity).
 */
public enum XuanhaoEnum {
	INIT, PERSONAL, YUYUE, SELECT_NUM, END
}
