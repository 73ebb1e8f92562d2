/*
 * Single-field holder for one keyword string in a keyword response.
 */
package cn.ralvirel.yggk.controller.entity.news;

public class KeyWord {

	public String keyword;
}
