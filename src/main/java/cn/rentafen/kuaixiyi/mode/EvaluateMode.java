/*
 * Holds one review: reviewer name, rating, time and text.
 */
package cn.rentafen.kuaixiyi.mode;

/**
 * 评价类
 */
public class EvaluateMode {
	String name;
	/**
	 * A double, while BusinessMode's level is a float; RatingBar.setRating takes a float, so a
	 * cast is needed before showing it.
	 */
	double level;
	String time;
	String content;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public double getLevel() {
		return level;
	}
	public void setLevel(double level) {
		this.level = level;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
