/*
 * Builds request XML documents for the remote service with one reusable XmlPull serializer. Each
 * public method calls addXMLStart, writes its own child elements with addElement, calls addXMLEnd
 * and then returns the writer's text. The result has the form <protocol ver="1.0"><plat_id
 * id="and"/><req_name name="key_school_query"><key>…</key></req_name></protocol>. The start step
 * must come first because it makes a fresh writer and binds the serializer to it. The end step
 * closes the two elements that the start step left open. The serializer and writer are fields, so
 * one instance builds one document at a time.
 */
package cn.ralvirel.yggk.controller.network;

import android.util.Log;

import cn.ralvirel.yggk.controller.entity.score.Examinee;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * 通过调用编写相应的方法来生成一段的XML代码。
 * 
 */

public class XMLBuilder {
	/**
	 * Replaced by a new writer on every addXMLStart, so each returned string holds only that
	 * request.
	 */
	StringWriter xmlWriter;
	/**
	 * Created once in the constructor; if the factory throws, the exception is only printed and
	 * this stays null, so the first build call would then fail with NullPointerException.
	 */
	XmlSerializer xmlSerializer;

	public XMLBuilder() {
		XmlPullParserFactory pullFactory;
		try {
			pullFactory = XmlPullParserFactory.newInstance();
			// 获取一个XmlSerializer
			xmlSerializer = pullFactory.newSerializer();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes a child element <key>value</key>. The serializer escapes the text.
	 */
	private void addElement(String key, String value)
			throws IllegalArgumentException, IllegalStateException, IOException {
		// The empty namespace string writes the element without a namespace prefix.
		xmlSerializer.startTag("", key);
		xmlSerializer.text(value);
		xmlSerializer.endTag("", key);
	}

	private void addXMLEnd(String req_name) throws IllegalArgumentException,
			IllegalStateException, IOException {
		// 封闭根元素
		xmlSerializer.endTag("", "req_name");
		xmlSerializer.endTag("", "protocol");
		// endDocument closes anything still open and flushes the serializer into xmlWriter, so the
		// toString calls that follow see the complete text.
		xmlSerializer.endDocument();
	}

	// 开始根元素
	private void addXMLStart(String req_name) throws IllegalArgumentException,
			IllegalStateException, IOException {
		// A fresh writer per document stops text from a previous request from being prefixed to
		// this one.
		xmlWriter = new StringWriter();
		xmlSerializer.setOutput(xmlWriter);
		// Writes the XML declaration with UTF-8 encoding; passing null for standalone leaves that
		// attribute out.
		xmlSerializer.startDocument("UTF-8", null);
		xmlSerializer.startTag("", "protocol");

		// Attributes must be written straight after startTag and before any child content, which
		// is why "ver" comes before plat_id is opened.
		xmlSerializer.attribute("", "ver", "1.0");

		xmlSerializer.startTag("", "plat_id");
		xmlSerializer.attribute("", "id", "and");
		xmlSerializer.endTag("", "plat_id");

		// Left open on purpose so the caller's addElement calls become its children, and addXMLEnd
		// closes it.
		xmlSerializer.startTag("", "req_name");
		xmlSerializer.attribute("", "name", req_name);
	}

	// 版本检查
	public String check_update(String ver) throws IllegalArgumentException,
			IllegalStateException, IOException {
		String req_name = "check_update";
		addXMLStart(req_name);
		addElement("ver", ver);
		addXMLEnd(req_name);
		// Logs the complete request at error level before returning; it is the only build method
		// that logs.
		Log.e("XMLBuilder", xmlWriter.toString());
		return xmlWriter.toString();
	}

	// 成绩查询
	public String cjcx_query(Examinee examinee) throws IllegalArgumentException,
			IllegalStateException, IOException {
		String req_name = "cjcx_query";
		addXMLStart(req_name);
		// Fields are written in the order idcard, name, admission_number, and lqcx_query uses the
		// same order.
		addElement("idcard", examinee.examinee_idcard);
		addElement("name", examinee.examinee_name);
		addElement("admission_number", examinee.examinee_admission_number);
		addXMLEnd(req_name);
		return xmlWriter.toString();
	}

	// 院校信息查询
	public String key_school_query(String key) throws IllegalArgumentException,
			IllegalStateException, IOException {
		String req_name = "key_school_query";
		addXMLStart(req_name);
		addElement("key", key);
		addXMLEnd(req_name);
		return xmlWriter.toString();
	}

	// 录取查询
	public String lqcx_query(Examinee examinee) throws IllegalArgumentException,
			IllegalStateException, IOException {
		String req_name = "lqcx_query";
		addXMLStart(req_name);
		addElement("idcard", examinee.examinee_idcard);
		addElement("name", examinee.examinee_name);
		addElement("admission_number", examinee.examinee_admission_number);
		addXMLEnd(req_name);
		return xmlWriter.toString();
	}

	// 新闻正文
	public String news_body_query(String news_id)
			throws IllegalArgumentException, IllegalStateException, IOException {
		String req_name = "news_body_query";
		addXMLStart(req_name);
		// Each single-key builder follows the same pattern; for example news_id "12" yields
		// <req_name name="news_body_query"><news_id>12</news_id></req_name> inside the protocol
		// wrapper.
		addElement("news_id", news_id);
		addXMLEnd(req_name);
		return xmlWriter.toString();
	}

	// 新闻类型列表
	public String news_category_query(String category_id)
			throws IllegalArgumentException, IllegalStateException, IOException {
		String req_name = "news_category_query";
		addXMLStart(req_name);
		addElement("category_id", category_id);
		addXMLEnd(req_name);
		return xmlWriter.toString();
	}

	// 新闻列表查询
	public String news_list_query(String category_id, String page)
			throws IllegalArgumentException, IllegalStateException, IOException {
		String req_name = "news_list_query";
		addXMLStart(req_name);
		addElement("category_id", category_id);
		// Both the category and the page number are sent as text, so the page is passed in already
		// formatted as a string.
		addElement("page", page);
		addXMLEnd(req_name);
		return xmlWriter.toString();
	}

	// 省内院校列表查询
	public String province_school_query(String province_name)
			throws IllegalArgumentException, IllegalStateException, IOException {
		String req_name = "province_school_query";
		addXMLStart(req_name);
		addElement("province_name", province_name);
		addXMLEnd(req_name);
		return xmlWriter.toString();
	}

	// 院校简介正文
	public String school_body_query(String school_id)
			throws IllegalArgumentException, IllegalStateException, IOException {
		String req_name = "school_body_query";
		addXMLStart(req_name);
		addElement("school_id", school_id);
		addXMLEnd(req_name);
		return xmlWriter.toString();
	}

	// 招生学校列表查询
	public String recruit_school_query(String province, String batch,
									   String subject, String school_keywords, String profession_keywords, String page)
			throws IllegalArgumentException, IllegalStateException, IOException {
		String req_name = "recruit_school_query";
		addXMLStart(req_name);
		addElement("province", province);
		addElement("batch", batch);
		addElement("subject", subject);
		addElement("school_keywords", school_keywords);
		addElement("profession_keywords", profession_keywords);
		// The page parameter is written under the element name "pages", not "page".
		addElement("pages", page);
		addXMLEnd(req_name);
		return xmlWriter.toString();
	}

	// 招生批次列表查询 recruit_batch_query
	public String recruit_batch_query(String school_id)
			throws IllegalArgumentException, IllegalStateException, IOException {
		String req_name = "recruit_batch_query";
		addXMLStart(req_name);
		addElement("school_id", school_id);
		addXMLEnd(req_name);
		return xmlWriter.toString();
	}

	// 招生专业列表查询 recruit_profession_query
	public String recruit_profession_query(String school_id, String batch)
			throws IllegalArgumentException, IllegalStateException, IOException {
		String req_name = "recruit_profession_query";
		addXMLStart(req_name);
		addElement("school_id", school_id);
		// The school and batch together select one school's professions within that batch.
		addElement("batch", batch);
		addXMLEnd(req_name);
		return xmlWriter.toString();
	}

	// 招生明细查询 recruit_detail_query
	public String recruit_detail_query(String school_id, String batch,
									   String profession, String recruit_section)
			throws IllegalArgumentException, IllegalStateException, IOException {
		String req_name = "recruit_detail_query";
		addXMLStart(req_name);
		addElement("school_id", school_id);
		addElement("batch", batch);
		addElement("profession", profession);
		// Elements appear in the parameter order, and the recruit section comes last.
		addElement("recruit_section", recruit_section);
		addXMLEnd(req_name);
		return xmlWriter.toString();
	}

	// 建议提交
	public String propose_submit(String propose_content, String propose_contact)
			throws IllegalArgumentException, IllegalStateException, IOException {
		String req_name = "propose_submit";
		addXMLStart(req_name);
		addElement("propose_content", propose_content);
		// The content and contact are escaped by the serializer's text call, so free user text may
		// contain characters such as < or &.
		addElement("propose_contact", propose_contact);
		addXMLEnd(req_name);
		return xmlWriter.toString();
	}
}
