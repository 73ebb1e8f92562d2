package cn.ralvirel.yggk.controller.calendarevent;

import cn.ralvirel.yggk.controller.exception.ErrHandler;
import cn.ralvirel.yggk.controller.exception.ResultErrorException;
import cn.ralvirel.yggk.controller.network.NetWorkConnection;

import com.roomorama.caldroid.CalendarEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the exam calendar's events of one month from the server. A nonzero "ret" and a failed
 * connection are both raised as ResultErrorException, the latter with ErrHandler.ERR_NETWORK.
 */
public class CalendarEventController {

	/**
	 * 服务器接口地址
	 */
	private String path;

	public CalendarEventController(String path) {
		this.path = path;
	}

	/**
	 * 获取某月的日历事件
	 * @param year
	 * @param month 1 to 12
	 * @throws ResultErrorException
	 */
	public List<CalendarEvent> getCalendarEvent(int year, int month)
			throws ResultErrorException {
		List<CalendarEvent> list = new ArrayList<CalendarEvent>();
		NetWorkConnection connection = new NetWorkConnection();
		Map<String, String> params = new HashMap<String, String>();
		try {
			JSONObject json = new JSONObject();
			json.put("year", year);
			json.put("month", month);
			params.put("cmd", "calendar_event");
			params.put("data", json.toString());

			String result = connection.sendPostRequest(path, params);
			JSONObject obj = new JSONObject(result);
			if (obj.getInt("ret") != 0) {
				throw new ResultErrorException(obj.getInt("ret"), obj.optString("err"));
			}
			JSONArray array = obj.getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				list.add(new CalendarEvent(item.getInt("id"), item.getString("title"),
						item.getString("url"), item.getInt("top"), item.getLong("time")));
			}
		} catch (IOException e) {
			throw new ResultErrorException(ErrHandler.ERR_NETWORK, e.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ResultErrorException(ErrHandler.ERR_NETWORK, e.toString());
		}
		return list;
	}
}
