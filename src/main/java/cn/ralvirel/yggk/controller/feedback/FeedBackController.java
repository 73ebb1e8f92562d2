/*
 * Sends a user's phone number and feedback text to the server at the given path as a form post,
 * and turns the server's JSON reply into success or an exception. The two values are packed into a
 * JSON object and sent as the "data" field, with "cmd" set to "save_feedback". A non-zero "ret"
 * becomes ResultErrorException, and an unreadable reply becomes IOException.
 */
package cn.ralvirel.yggk.controller.feedback;

import cn.ralvirel.yggk.controller.exception.ResultErrorException;
import cn.ralvirel.yggk.controller.network.NetWorkConnection;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackController {

	private String path = null;

	public FeedBackController(String path) {
		this.path = path;
	}

	/**
	 * Builds the two form fields the endpoint expects: the command name and its JSON payload as a
	 * string.
	 */
	private Map<String, String> build(String cmd, String data) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("cmd", cmd);
		params.put("data", data);
		return params;
	}

	/**
	 * 用户反馈
	 * 
	 * @throws ResultErrorException
	 */
	public void feedback(String phone, String content) throws IOException,
			ResultErrorException {
		NetWorkConnection conn = new NetWorkConnection();
		JSONObject json = new JSONObject();
		try {
			json.put("phone", phone);
			json.put("content", content);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Map<String, String> params = build("save_feedback", json.toString());
		String sendPostRequest = conn.sendPostRequest(path, params);
		try {
			JSONObject object = new JSONObject(sendPostRequest);
			// getInt throws JSONException when "ret" is missing or not numeric, so such replies
			// also end as IOException.
			int result = object.getInt("ret");
			if (result != 0) {
				throw new ResultErrorException(
						object.getInt("ret"), object.optString("err"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new IOException(e.toString());
		}
	}

}
