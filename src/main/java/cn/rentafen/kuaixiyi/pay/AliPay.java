/*
 * Defines a payment class with a single no-argument pay method that takes no action.
 */
package cn.rentafen.kuaixiyi.pay;

public class AliPay {
	public void pay(){
		
	}
}
