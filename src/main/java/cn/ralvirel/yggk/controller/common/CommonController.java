/*
 * Talks to one server endpoint: each call posts form fields, cmd naming the operation and, for two
 * calls, data carrying a JSON string, then reads a JSON reply whose nonzero ret becomes a
 * ResultErrorException with that code and the err text. feedback checks the reply by hand and
 * turns unparsable JSON into an IOException; the other two map it with Gson onto entity classes.
 */
package cn.ralvirel.yggk.controller.common;

import cn.ralvirel.yggk.controller.entity.app.InfoLeftMenu;
import cn.ralvirel.yggk.controller.entity.app.UpdateInfo;
import cn.ralvirel.yggk.controller.exception.ResultErrorException;
import cn.ralvirel.yggk.controller.network.NetWorkConnection;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonController {

	/**
	 * 服务器接口地址
	 */
	private String path;

	public CommonController(String path) {
		this.path = path;
	}

	/**
	 * Wraps one command and its JSON payload as the two form fields sent by feedback and
	 * checkUpdate.
	 */
	private Map<String, String> build(String cmd, String data) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("cmd", cmd);
		params.put("data", data);

		return params;
	}

	/**
	 * 添加反馈
	 * @param phone
	 * @param content
	 * @throws IOException
	 * @throws ResultErrorException
	 */
	public void feedback(String phone, String content) throws IOException,
			ResultErrorException {
		NetWorkConnection connection = new NetWorkConnection();
		JSONObject json = new JSONObject();
		try {
			json.put("phone", phone);
			json.put("content", content);
			// Feedback is always sent with type 1.
			json.put("type", 1);
		} catch (JSONException e) {
			// A failed put is only printed, so the request still goes out with whatever fields
			// were set.
			e.printStackTrace();
		}

		Map<String, String> params = build("save_feedback", json.toString());
		String result = connection.sendPostRequest(path, params);

		try {
			JSONObject obj = new JSONObject(result);

			if (obj.getInt("ret") != 0) {
				throw new ResultErrorException(obj.getInt("ret"),
						obj.optString("err"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new IOException(e.toString());
		}
	}

	/**
	 * 检查更新
	 * @param version
	 * @throws IOException
	 * @throws ResultErrorException
	 */
	public UpdateInfo checkUpdate(String version) throws IOException,
			ResultErrorException {
		NetWorkConnection connection = new NetWorkConnection();
		JSONObject json = new JSONObject();
		try {
			json.put("version", version);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Map<String, String> params = build("check_version", json.toString());
		String result = connection.sendPostRequest(path, params);

		Gson gson = new Gson();
		UpdateInfo updateInfo = gson.fromJson(result, UpdateInfo.class);
		// A reply with ret 0 returns the parsed info; a reply with ret 3 and err text throws
		// ResultErrorException(3, that text).
		if (updateInfo.ret != 0) {
			throw new ResultErrorException(updateInfo.ret, updateInfo.err);
		}
		return updateInfo;
	}

	/**
	 * 获取左侧提示内容
	 * @throws IOException
	 * @throws ResultErrorException
	 */
	public InfoLeftMenu getInfoLeftMenu() throws IOException, ResultErrorException {
		NetWorkConnection connection = new NetWorkConnection();

		Map<String, String> params = new HashMap<String, String>();
		// The countdown command carries no payload, so no data field is sent.
		params.put("cmd", "countdown");

		String result = connection.sendPostRequest(path, params);

		Gson gson = new Gson();
		InfoLeftMenu info = gson.fromJson(result, InfoLeftMenu.class);
		if (info.ret != 0) {
			throw new ResultErrorException(info.ret, info.err);
		}

		return info;
	}
}
