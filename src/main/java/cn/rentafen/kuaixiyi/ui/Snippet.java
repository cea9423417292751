/*
 * Holds a single private page counter that starts at 1.
 */
package cn.rentafen.kuaixiyi.ui;

public class Snippet {
	private int page = 1;
}
