/*
 * Application subclass that builds one image downloader and one file cache at startup and shares
 * them, plus a database manager made on first request.
 */
package cn.ralvirel.yggk.application;

import cn.ralvirel.yggk.controller.util.FileCache;
import cn.ralvirel.yggk.controller.util.image.ImageDownloader;
import cn.ralvirel.yggk.dao.DBManager;

import com.baidu.frontia.FrontiaApplication;

public class YggkApplication extends FrontiaApplication {
	
	
	public static final String SERVER_PATH = "http://api.exam-service.example/yggk/v1/json";
	
	private ImageDownloader imageDownloader;
	private FileCache fileCache;
	private DBManager dbManager;
	
	@Override
	public void onCreate() {	
		
		super.onCreate();
		
		imageDownloader = new ImageDownloader(getApplicationContext());
		fileCache = new FileCache(getApplicationContext());
		
	}
	
	public ImageDownloader getImageDownloader(){
		return imageDownloader;
	}	
	public FileCache getFileCache(){
		return fileCache;
	}
	
	public DBManager getDBManager(){
		// The first call creates the manager; every later call returns that same instance.
		if(dbManager == null){
			dbManager = new DBManager(YggkApplication.this);
		}
		return dbManager;
	}

}
