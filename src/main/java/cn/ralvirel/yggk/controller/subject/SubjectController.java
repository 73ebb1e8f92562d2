/*
 * Fetches topic data in the same way as the news controller. Each method packs its arguments into
 * a JSON object and wraps it in a cmd/data form. It posts that form to the configured path through
 * a new NetWorkConnection, parses the reply with Gson into a package type, and throws
 * ResultErrorException when ret is not 0. Only the path is kept between calls.
 */
package cn.ralvirel.yggk.controller.subject;

import cn.ralvirel.yggk.controller.entity.subject.News;
import cn.ralvirel.yggk.controller.entity.subject.NewsPack;
import cn.ralvirel.yggk.controller.entity.subject.Subject;
import cn.ralvirel.yggk.controller.entity.subject.SubjectPackage;
import cn.ralvirel.yggk.controller.entity.subject.SubjectSection;
import cn.ralvirel.yggk.controller.entity.subject.SubjectSectionPackage;
import cn.ralvirel.yggk.controller.exception.ResultErrorException;
import cn.ralvirel.yggk.controller.network.NetWorkConnection;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SubjectController implements ISubjectController {
	/**
	 * Single endpoint for every subject command; the cmd value picks which command the server
	 * runs.
	 */
	private String path;

	public SubjectController(String path) {
		this.path =path;
	}
	
	/**
	 * Wraps the command name and the JSON argument string into the form fields cmd and data.
	 */
	private Map<String,String> build(String cmd,String data){
    	Map<String,String> params = new HashMap<String,String>();
    	params.put("cmd", cmd);
    	params.put("data", data);
        return params;
    }

	@Override
	public List<Subject> getSubject(int page, int size) throws IOException,ResultErrorException {
		List<Subject> list = new ArrayList<Subject>();
		NetWorkConnection connection = new NetWorkConnection();
		JSONObject json = new JSONObject();
		try {
			// Page and size are sent as JSON numbers here, so getSubject(1, 10) posts cmd=subject
			// with data holding page 1 and size 10.
			json.put("page", page);
			json.put("size", size);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String,String> params = build("subject",json.toString());
    	String result = connection.sendPostRequest(path, params);
    	Gson gson = new Gson();
		SubjectPackage subjectPack = gson.fromJson(result, SubjectPackage.class);
    	// A nonzero ret means the server rejected the request; its code and err message travel in
    	// the exception instead of a list being returned.
    	if(subjectPack.ret!=0){
    		throw new ResultErrorException(subjectPack.ret, subjectPack.err);
    	}
    	list = subjectPack.list;
		return list;
	}

	@Override
	public List<SubjectSection> getSection(int channel)  throws IOException,ResultErrorException {
		List<SubjectSection> list = new ArrayList<SubjectSection>();
		NetWorkConnection connection = new NetWorkConnection();
		JSONObject json = new JSONObject();
		try {
			// The channel id is the only argument for command subject_channel and is sent as a
			// JSON number.
			json.put("channel", channel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String,String> params = build("subject_channel",json.toString());
    	String result = connection.sendPostRequest(path, params);
    	Gson gson = new Gson();
		SubjectSectionPackage sectionPack = gson.fromJson(result, SubjectSectionPackage.class);
    	if(sectionPack.ret!=0){
    		throw new ResultErrorException(sectionPack.ret, sectionPack.err);
    	}
    	list = sectionPack.list;
		return list;
	}

	@Override
	public List<News> getNews(int channel, int category, int page, int size) throws IOException,ResultErrorException {
		List<News> list = new ArrayList<News>();
		NetWorkConnection connection = new NetWorkConnection();
		JSONObject json = new JSONObject();
		try {
			// All four values go as JSON numbers under command subject_news, each passed through
			// unchanged from the caller.
			json.put("category", category);
			json.put("channel", channel);
			json.put("page", page);
			json.put("size", size);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String,String> params = build("subject_news",json.toString());
    	String result = connection.sendPostRequest(path, params);
    	Gson gson = new Gson();
		// News replies reuse NewsPack, the same reply type that the news controller parses.
		NewsPack newsPack = gson.fromJson(result, NewsPack.class);
    	if(newsPack.ret!=0){
    		throw new ResultErrorException(newsPack.ret, newsPack.err);
    	}
    	list = newsPack.list;
		return list;
	}

}
