/*
 * Lists the controller buttons whose pressed state CVController.getButtonState reports.
 */
package com.quasavex.cvclient;

public enum  ButtonNum {
    home,
	app,
	click,
	volumeUp,
	volumeDown,
	buttonAX,
	buttonBY,
	buttonLG,
	buttonRG,
}
