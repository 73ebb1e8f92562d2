/*
 * Runs each query against the remote service in the same three steps: XMLBuilder turns the
 * arguments into a request XML string, HttpUtil posts that string as a single form field to one
 * fixed endpoint, and XMLParser turns the response into entity objects. The connection is closed
 * after parsing. Every query goes to the same URL, and the request kind travels inside the XML as
 * its req_name. The builder, parser and connection helper are fields shared by all calls on one
 * instance, and the builder keeps its output writer in a field, so calls on one instance must not
 * overlap.
 */
package cn.ralvirel.yggk.controller.network;

import cn.ralvirel.yggk.controller.entity.gxxx.SchoolBodyItem;
import cn.ralvirel.yggk.controller.entity.gxxx.SchoolItem;
import cn.ralvirel.yggk.controller.entity.recruitplant.BatchItem;
import cn.ralvirel.yggk.controller.entity.recruitplant.MajorDetail;
import cn.ralvirel.yggk.controller.entity.recruitplant.ProfessionItem;
import cn.ralvirel.yggk.controller.entity.score.Examinee;
import cn.ralvirel.yggk.controller.entity.score.Score;
import cn.ralvirel.yggk.controller.exception.ServerError;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 负责与服务器直接的联系，调用各种接口去获取相应的信息。
 * @see HttpUtil
 * 
 */
public class RemoteInterfaceController {
	/**
	 * Endpoint used by every request; it is fixed when the instance is constructed.
	 */
	private final String path;
	/** 生成XML文本 */
	private XMLBuilder builder;
	/** 解析XML流 */
	private XMLParser parser;
	/** 从服务器获取XML流 */
	private HttpUtil conUtil;

	/**
	 * Returns a new instance on every call rather than a shared one, so each caller gets its own
	 * builder, parser and connection helper.
	 */
	public static RemoteInterfaceController getInstance() {
		return new RemoteInterfaceController();
	}

	public RemoteInterfaceController() {
		// The system property "yggk.query.path", when set, replaces the built-in endpoint, for
		// example to aim the app at a test server without rebuilding.
		path = System.getProperty("yggk.query.path", "https://jgcx.gaokao.ralvirel.gov.cn/indexdo");//版本服务器
		builder = new XMLBuilder();
		parser = new XMLParser();
		conUtil = new HttpUtil();
	}

	// 成绩查询 cjcx_query
	public Score cjcx_query(Examinee examinee) throws IllegalArgumentException,
			IllegalStateException, IOException, XmlPullParserException,
			ServerError {
		String parameValue = builder.cjcx_query(examinee);
		// The argument to parser.cjcx_query is evaluated first, so the request is sent and its
		// response handed to the parser before colse runs below.
		Score result = parser.cjcx_query(conUtil.sendXML(path,
				customBuildParames(parameValue)));
		// Runs only after parsing has finished, because closing first would cut off the response
		// the parser is still reading.
		conUtil.colse();
		return result;
	}

	/**
	 * Wraps the XML as a one-entry list of name/value pairs, with index 0 the field name and index
	 * 1 its value; for example "<protocol…>" becomes [["xml", "<protocol…>"]].
	 */
	private ArrayList<String[]> customBuildParames(String parameValue) {
		String[] paramesItem = new String[2];
		String parameName = "xml";
		paramesItem[0] = parameName;
		paramesItem[1] = parameValue;
		ArrayList<String[]> parames = new ArrayList<String[]>();
		parames.add(paramesItem);
		return parames;
	}

	// 院校信息查询 key_school_query
	public ArrayList<SchoolItem> key_school_query(String key)
			throws IllegalArgumentException, IllegalStateException,
			IOException, XmlPullParserException, ServerError {
		String parameValue = builder.key_school_query(key);
		ArrayList<SchoolItem> result = parser.key_school_query(conUtil
				.sendXML(path, customBuildParames(parameValue)));
		conUtil.colse();
		return result;
	}

	// 录取查询 lqcx_query
	public ArrayList<SchoolItem> lqcx_query(Examinee examinee)
			throws IllegalArgumentException, IllegalStateException,
			IOException, XmlPullParserException, ServerError {
		// Builds the same three examinee fields as cjcx_query, differing only in req_name, so the
		// server tells score and admission queries apart by that name.
		String parameValue = builder.lqcx_query(examinee);
		ArrayList<SchoolItem> result = parser.lqcx_query(conUtil.sendXML(path,
				customBuildParames(parameValue)));
		conUtil.colse();
		return result;
	}

	// 省内院校列表查询 province_school_query
	public ArrayList<SchoolItem> province_school_query(String province_name)
			throws IllegalArgumentException, IllegalStateException,
			IOException, XmlPullParserException, ServerError {
		String parameValue = builder.province_school_query(province_name);
		ArrayList<SchoolItem> result = parser.province_school_query(conUtil
				.sendXML(path, customBuildParames(parameValue)));
		conUtil.colse();
		return result;
	}

	// 获取正文 school_body_query
	public SchoolBodyItem school_body_query(String school_id)
			throws XmlPullParserException, IOException, ServerError {
		String parameValue = builder.school_body_query(school_id);
		SchoolBodyItem result = parser.school_body_query(conUtil.sendXML(path,
				customBuildParames(parameValue)));
		conUtil.colse();
		return result;
	}

	// 招生学校列表查询 recruit_school_query
	public ArrayList<SchoolItem> recruit_school_query(String province,
			String batch, String subject, String school_keywords,
			String profession_keywords, String page)
			throws IllegalArgumentException, IllegalStateException,
			IOException, XmlPullParserException, ServerError {
		// The page argument goes out as the element "pages", because the builder renames it.
		String parameValue = builder.recruit_school_query(province, batch,
				subject, school_keywords, profession_keywords, page);
		ArrayList<SchoolItem> result = parser.recruit_school_query(conUtil
				.sendXML(path, customBuildParames(parameValue)));
		conUtil.colse();
		return result;
	}

	// 招生批次列表查询 recruit_batch_query
	public ArrayList<BatchItem> recruit_batch_query(String school_id)
			throws IllegalArgumentException, IllegalStateException,
			IOException, XmlPullParserException, ServerError {
		String parameValue = builder.recruit_batch_query(school_id);
		ArrayList<BatchItem> result = parser.recruit_batch_query(conUtil
				.sendXML(path, customBuildParames(parameValue)));
		conUtil.colse();
		return result;
	}

	// 招生专业列表查询 recruit_profession_query
	public ArrayList<ProfessionItem> recruit_profession_query(
			String school_id, String batch) throws IllegalArgumentException,
			IllegalStateException, IOException, XmlPullParserException,
			ServerError {
		String parameValue = builder.recruit_profession_query(school_id, batch);
		ArrayList<ProfessionItem> result = parser.recruit_profession_query(conUtil
				.sendXML(path, customBuildParames(parameValue)));
		conUtil.colse();
		return result;
	}

	// 招生明细查询 recruit_detail_query
	public MajorDetail recruit_detail_query(String school_id, String batch,
							 String profession, String recruit_section)
			throws IllegalArgumentException, IllegalStateException,
			IOException, XmlPullParserException, ServerError {
		String parameValue = builder.recruit_detail_query(school_id, batch,
				profession, recruit_section);
		MajorDetail result = parser.recruit_detail_query(conUtil.sendXML(path,
				customBuildParames(parameValue)));
		conUtil.colse();
		return result;
	}

	// 建议提交 propose_submit
	public void propose_submit(String propose_content, String propose_contact)
			throws IllegalArgumentException, IllegalStateException,
			IOException {
		String parameValue = builder.propose_submit(propose_content,
				propose_contact);
		// The response is not parsed, so this method returns normally whatever the server answers,
		// and it declares no ServerError.
		conUtil.sendXML(path, customBuildParames(parameValue));
		conUtil.colse();
	}
}
