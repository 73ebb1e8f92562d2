package cn.ralvirel.yggk.controller.subject;

import cn.ralvirel.yggk.controller.entity.subject.News;
import cn.ralvirel.yggk.controller.entity.subject.Subject;
import cn.ralvirel.yggk.controller.entity.subject.SubjectSection;
import cn.ralvirel.yggk.controller.exception.ResultErrorException;

import java.io.IOException;
import java.util.List;

/**
 * Client for subject data. IOException reports a transport failure. ResultErrorException reports a
 * reply whose ret code is not 0.
 */
public interface ISubjectController {
	/**
	 * 获取专题列表
	 * @param page 页码
	 * @param size 每页记录条数
	 */
	public List<Subject> getSubject(int page,int size) throws IOException,ResultErrorException;
	
	/**
	 * 获取专题栏目列表
	 */
	public List<SubjectSection> getSection(int channel) throws IOException,ResultErrorException;
	
	/**
	 * 获取新闻列表
	 * @param channel 栏目id
	 * @param category 专题ID
	 * @param page 页码
	 * @param size 每页记录条数
	 */
	public List<News> getNews(int channel,int category,int page,int size) throws IOException,ResultErrorException;
}
