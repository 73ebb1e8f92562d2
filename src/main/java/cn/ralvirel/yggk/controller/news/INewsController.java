package cn.ralvirel.yggk.controller.news;

import cn.ralvirel.yggk.controller.entity.news.Album;
import cn.ralvirel.yggk.controller.entity.news.KeyWord;
import cn.ralvirel.yggk.controller.entity.news.Section;
import cn.ralvirel.yggk.controller.entity.news.Slide;
import cn.ralvirel.yggk.controller.entity.subject.News;
import cn.ralvirel.yggk.controller.exception.ResultErrorException;

import java.io.IOException;
import java.util.List;

/**
 * Client for the news service. IOException reports a transport failure. ResultErrorException
 * reports a reply whose ret code is not 0, and carries the server's err text.
 */
public interface INewsController {
	/**
	 * 获取栏目列表
	 */
	public List<Section> getSections() throws IOException,ResultErrorException;
	
	/**
	 * 获取幻灯片
	 */
	public List<Slide> getSlides(int channel) throws IOException,ResultErrorException;
	
	/**
	 * 获取新闻列表
	 * @param channel 频道
	 * @param pageIndex 页码
	 * @param pageSize 每页条目
	 */
	public List<News> getNews(int channel,int pageIndex,int pageSize) throws IOException,ResultErrorException;
	
	/**
	 * 获取图集
	 * @param id 图集ID
	 */
	public List<Album> getAlbum(int id) throws IOException,ResultErrorException;
	
    /**
     * 搜索新闻列表
     * @param keyWord 关键词
     * @param pageIndex 页码
     * @param pageSize 每页条目
     */
    public List<News> getSerachNews(String keyWord,int pageIndex,int pageSize) throws IOException,ResultErrorException;
    
    /**
     * 获取关键词列表
     */
    public List<KeyWord> getKeyWords() throws IOException,ResultErrorException;
}
