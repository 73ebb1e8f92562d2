/*
 * Fetches news data from a server by posting a form to the single path given at construction and
 * turning the JSON reply into entity lists with Gson. Each method builds a params map holding a
 * cmd name and, for most commands, a data field with a JSON object string. It sends that map
 * through a fresh NetWorkConnection, parses the reply into the matching pack type, and throws
 * ResultErrorException when the pack's ret is not 0. Calls share no state except the path, so they
 * can be made in any order.
 */
package cn.ralvirel.yggk.controller.news;

import cn.ralvirel.yggk.controller.entity.news.Album;
import cn.ralvirel.yggk.controller.entity.news.AlbumPack;
import cn.ralvirel.yggk.controller.entity.news.KeyWord;
import cn.ralvirel.yggk.controller.entity.news.KeyWordPack;
import cn.ralvirel.yggk.controller.entity.news.Section;
import cn.ralvirel.yggk.controller.entity.news.SectionPack;
import cn.ralvirel.yggk.controller.entity.news.Slide;
import cn.ralvirel.yggk.controller.entity.news.SlidePack;
import cn.ralvirel.yggk.controller.entity.subject.News;
import cn.ralvirel.yggk.controller.entity.subject.NewsPack;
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

public class NewsController implements INewsController{
    /**
     * Endpoint passed unchanged to every sendPostRequest call; all commands go to this one address
     * and are told apart only by the cmd parameter.
     */
    private String path;
    
    public NewsController(String path){
    	this.path = path;
    }
    
    /**
     * Builds the two-field request form: cmd picks the server command and data carries the
     * JSON-encoded arguments, e.g. build("slideshow", a JSON string with channel 2) yields
     * cmd=slideshow plus data holding that string.
     */
    private Map<String,String> build(String cmd,String data){
    	Map<String,String> params = new HashMap<String,String>();
    	params.put("cmd", cmd);
    	params.put("data", data);
        return params;
    }

	@Override
	public List<Section> getSections() throws IOException,ResultErrorException {
		List<Section> list = new ArrayList<Section>();
		NetWorkConnection connection = new NetWorkConnection();
		// Sections take no arguments, so the form carries only cmd and no data field.
		Map<String,String> params = new HashMap<String,String>();
    	params.put("cmd", "channel");
    	String result = connection.sendPostRequest(path, params);
    	Gson gson = new Gson();
    	SectionPack sectionPack = gson.fromJson(result, SectionPack.class);
    	// A ret of 0 marks success; any other value is raised with the server's code and err text,
    	// which keeps server-side errors apart from network failures thrown as IOException.
    	if(sectionPack.ret!=0){
    		throw new ResultErrorException(sectionPack.ret, sectionPack.err);
    	}
    	// Returns the list exactly as the parsed pack holds it, replacing the ArrayList created at
    	// the start of the method.
    	list = sectionPack.list;
		return list;
	}

	@Override
	public List<Slide> getSlides(int channel) throws IOException,ResultErrorException {
		List<Slide> list = new ArrayList<Slide>();
		NetWorkConnection connection = new NetWorkConnection();
		JSONObject json = new JSONObject();
		try {
			json.put("channel", channel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The channel goes in as a JSON number, so for channel 4 the data field is {"channel":4}.
		Map<String,String> params = build("slideshow",json.toString());
    	String result = connection.sendPostRequest(path, params);
    	Gson gson = new Gson();
    	SlidePack slidePack = gson.fromJson(result, SlidePack.class);
    	if(slidePack.ret!=0){
    		throw new ResultErrorException(slidePack.ret, slidePack.err);
    	}
    	list = slidePack.list;
		return list;
	}

	@Override
	public List<News> getNews(int channel, int page, int size) throws IOException,ResultErrorException {
		NewsPack newsPack = new NewsPack();
		NetWorkConnection connection = new NetWorkConnection();
		JSONObject json = new JSONObject();
		try {
			// Unlike getSlides, these values are sent as JSON strings: getNews(4, 2, 20) posts
			// cmd=news with channel "4", page "2" and size "20".
			json.put("channel", channel+"");
			json.put("page", page+"");
			json.put("size", size+"");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String,String> params = build("news",json.toString());
    	String result = connection.sendPostRequest(path, params);
    	Gson gson = new Gson();
		newsPack = gson.fromJson(result, NewsPack.class);		
    	if(newsPack.ret!=0){
    		throw new ResultErrorException(newsPack.ret, newsPack.err);
    	}
		return newsPack.list;
	}

	@Override
	public List<Album> getAlbum(int id) throws IOException,ResultErrorException {
		List<Album> list = new ArrayList<Album>();
		NetWorkConnection connection = new NetWorkConnection();
		JSONObject json = new JSONObject();
		try {
			// The album id is sent as a JSON number under the key id, with command news_album.
			json.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String,String> params = build("news_album",json.toString());
    	String result = connection.sendPostRequest(path, params);
    	Gson gson = new Gson();
		AlbumPack albumPack = gson.fromJson(result, AlbumPack.class);
    	if(albumPack.ret!=0){
    		throw new ResultErrorException(albumPack.ret, albumPack.err);
    	}
    	list = albumPack.list;
		return list;
	}


    @Override
    public List<News> getSerachNews(String keyWord,int pageIndex, int pageSize) throws IOException,ResultErrorException {
        NewsPack newsPack = new NewsPack();
        NetWorkConnection connection = new NetWorkConnection();
        JSONObject json = new JSONObject();
        try {
            // Search uses its own keys: the keyword under words, the page number under index
            // rather than page, and size; both numbers are converted to strings.
            json.put("words", keyWord);
            json.put("index", pageIndex+"");
            json.put("size", pageSize+"");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String,String> params = build("newssearch",json.toString());
        String result = connection.sendPostRequest(path, params);
        Gson gson = new Gson();
        // Search replies are parsed with the same NewsPack as the plain news list, so both methods
        // return the same News type.
        newsPack = gson.fromJson(result, NewsPack.class);     
        if(newsPack.ret!=0){
            throw new ResultErrorException(newsPack.ret, newsPack.err);
        }
        return newsPack.list;
    }
    
    
    @Override
    public List<KeyWord> getKeyWords() throws IOException, ResultErrorException {
        List<KeyWord> list = new ArrayList<KeyWord>();
        NetWorkConnection connection = new NetWorkConnection();
        // Like getSections, the keyword list takes no arguments and sends only cmd=keywords.
        Map<String,String> params = new HashMap<String,String>();
        params.put("cmd", "keywords");
        String result = connection.sendPostRequest(path, params);
        Gson gson = new Gson();
        KeyWordPack keywordPack = gson.fromJson(result, KeyWordPack.class);
        if(keywordPack.ret!=0){
            throw new ResultErrorException(keywordPack.ret, keywordPack.err);
        }
        list = keywordPack.list;
        return list;
    }


}
