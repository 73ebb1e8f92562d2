/*
 * Plain record for a saved item; mType holds a TYPE_ code, and those codes are 0, 1, 2 and 4,
 * skipping 3, while the no-argument constructor leaves every field at its default.
 */
package cn.ralvirel.yggk.controller.entity;

public class Favorite {
	public static final int TYPE_NEWS = 0; // 资讯
	public static final int TYPE_SCHOOL = 1; // 招生学校
	public static final int TYPE_SUBJECT = 2; //  热门专业
	public static final int TYPE_IMAGES = 4; // 资讯图片
	
	public String mTittle;
	public String mDate;
	public int mId;
	public String mUrl;
	public String mContent;	
	
	public int mType;
	
	public Favorite(int type, String tittle, String date, int id, String url, String content) {
		mDate = date;
		mTittle = tittle;
		mType = type;
		mId = id;
		mUrl = url;
		mContent = content;
	}
	
	public Favorite(){}
}
