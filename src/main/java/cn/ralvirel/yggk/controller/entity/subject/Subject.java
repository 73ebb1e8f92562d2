/*
 * Serializable subject entry with tag constants; its only constructor fills id, second image,
 * title and content.
 */
package cn.ralvirel.yggk.controller.entity.subject;

import java.io.Serializable;

public class Subject implements Serializable
{
    public static final int TAG_NORMAL = 0;
    public static final int TAG_HOT = 1;
    public static final int TAG_NEW = 2;
    public static final int TAG_EXCLUSIVE = 3;

    public int id;
    public String image;
    public String image2;
    public String title;
    public String content;
    public int tags;

    /**
     * The url argument goes into image2, not image; image stays null and tags stays 0, which
     * equals TAG_NORMAL.
     */
    public Subject(int id, String url, String tittle, String introduction)
    {
        this.id = id;
        this.image2 = url;
        this.title = tittle;
        this.content = introduction;
    }

}
