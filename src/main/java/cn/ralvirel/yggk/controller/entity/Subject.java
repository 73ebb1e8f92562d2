/*
 * Plain record of a subject's image URL, title and introduction, all filled by the constructor.
 */
package cn.ralvirel.yggk.controller.entity;

public class Subject {
	public String mTittle;
	public String mTntroduction;
	public String mImageUrl;
	
	public Subject(String url, String tittle, String introduction){
		mImageUrl = url;
		mTittle = tittle;
		mTntroduction = introduction;
	}
}
