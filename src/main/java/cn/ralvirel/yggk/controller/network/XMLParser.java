/*
 * Turns XML replies from the server into entity objects for score, school, batch, profession and
 * major-detail queries. Every public method first passes the raw stream through testDeCodeStream,
 * which reads it as UTF-8, joins its lines and wraps the text in a fresh byte stream. It then
 * points the shared xmlPullParser at that stream and walks events up to END_DOCUMENT. On each
 * start tag parseError looks for a result element whose success attribute is "false" and throws
 * ServerError with the error code and text. List queries split one delimited text per field and
 * pair entries by index, while single-object queries return null when their key field is empty.
 */
package cn.ralvirel.yggk.controller.network;

import cn.ralvirel.yggk.controller.entity.gxxx.SchoolBodyItem;
import cn.ralvirel.yggk.controller.entity.gxxx.SchoolItem;
import cn.ralvirel.yggk.controller.entity.recruitplant.BatchItem;
import cn.ralvirel.yggk.controller.entity.recruitplant.MajorDetail;
import cn.ralvirel.yggk.controller.entity.recruitplant.ProfessionItem;
import cn.ralvirel.yggk.controller.entity.score.Score;
import cn.ralvirel.yggk.controller.exception.ServerError;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 此工具类用来解析服务器上返回的数据
 */

public class XMLParser {

	/**
	 * Shared by all query methods; each call re-points it with setInput, so an instance handles
	 * one reply at a time and a call begun during another would replace that call's input.
	 */
	XmlPullParser xmlPullParser;

	public XMLParser() {

		try {
			// If the factory or parser cannot be created, the stack trace is only printed and
			// xmlPullParser stays null.
			XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory
					.newInstance();
			xmlPullParser = xmlPullParserFactory.newPullParser();

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用来解析高考成绩数据
	 * 
	 * @param result
	 * @return Score
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws ServerError
	 */
	public Score cjcx_query(InputStream result) throws XmlPullParserException,
			IOException, ServerError {

		// This returns null only when result is null. A read error is thrown on as IOException.
		InputStream inputStream = testDeCodeStream(result);

		if (inputStream != null) {

			// Fields whose tags never appear stay null, and a tag that appears twice keeps the
			// later text.
			Score score = new Score();

			xmlPullParser.setInput(inputStream, "UTF-8");

			int eventType = xmlPullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				// getName is null for document and text events; only the START_TAG branch uses it.
				String nodeName = xmlPullParser.getName();

				switch (eventType) {

				case XmlPullParser.START_TAG:

					// Checked before the field tags so an error reply ends in ServerError rather
					// than an empty Score.
					parseError(nodeName, xmlPullParser);

					if ("yuwen".equals(nodeName)) {

						// nextText returns the element's text and leaves the parser on its end
						// tag, which the next() at the bottom of the loop then steps past.
						score.yuwen = xmlPullParser.nextText();

					} else if ("shuxue".equals(nodeName)) {
						score.shuxue = xmlPullParser.nextText();

					} else if ("yingyu".equals(nodeName)) {
						score.yingyu = xmlPullParser.nextText();

					} else if ("zonghe".equals(nodeName)) {
						score.zonghe = xmlPullParser.nextText();

					} else if ("zongfen".equals(nodeName)) {
						score.zongfen = xmlPullParser.nextText();
					}

					break;
				case XmlPullParser.END_TAG:
					break;
				}

				eventType = xmlPullParser.next();
			}

			// Only yuwen decides success: a reply holding other scores but no yuwen text still
			// gives null, the same answer as a reply with no score tags at all.
			if (score.yuwen != null && !score.yuwen.equals("")) {

				return score;
			} else {
				return null;
			}
		} else {
			return null;
		}

	}

	/**
	 * 用来解析重点高中查询
	 * 
	 * @param result
	 * @return SchoolItem
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws ServerError
	 */
	public ArrayList<SchoolItem> key_school_query(InputStream result)
			throws XmlPullParserException, IOException, ServerError {

		InputStream inputStream = testDeCodeStream(result);

		if (inputStream != null) {

			ArrayList<SchoolItem> list = new ArrayList<SchoolItem>();

			// Each array holds a whole delimited list from one element; if an element appears
			// twice, the later text replaces the earlier array.
			String[] school_names = null;

			String[] school_ids = null;

			xmlPullParser.setInput(inputStream, "UTF-8");

			int eventType = xmlPullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				String nodeName = xmlPullParser.getName();

				switch (eventType) {

				case XmlPullParser.START_TAG:

					parseError(nodeName, xmlPullParser);

					if ("school_id".equals(nodeName)) {

						// Without a limit, split drops trailing empty strings, so "11,12," gives
						// two ids, while empty text gives one empty id.
						school_ids = xmlPullParser.nextText().split(",");

					}

					if ("school_name".equals(nodeName)) {

						// The -1 limit keeps trailing empties: "A,B," gives three names, the last
						// one empty.
						school_names = xmlPullParser.nextText().split(",", -1);
					}

					break;
				case XmlPullParser.END_TAG:
					break;
				}

				eventType = xmlPullParser.next();

			}

			// With ids "11,12" and names "A,B" this builds (11,A) and (12,B); if either element is
			// missing, no item is built.
			if (school_ids != null && school_names != null) {

				// The count comes from the ids. Each name is taken from the same index as its id,
				// so names must have at least as many entries as ids; their split keeps a trailing
				// empty name for that.
				for (int i = 0; i < school_ids.length; i++) {
					String school_id = school_ids[i];
					String school_name = school_names[i];

					SchoolItem item = new SchoolItem();
					item.school_id = school_id;
					item.school_name = school_name;
					list.add(item);

				}
			}

			// Empty results become null, so callers get null both for no data and for a null
			// stream, never an empty list.
			if (list.size() == 0) {
				list = null;
			}

			return list;

		} else {
			return null;
		}

	}

	/**
	 * 用来解析院校查询
	 * 
	 * @param result
	 * @return SchoolItem
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws ServerError
	 */
	public ArrayList<SchoolItem> lqcx_query(InputStream result)
			throws XmlPullParserException, IOException, ServerError {

		// Parses the same shape as key_school_query: comma-separated school_id and school_name
		// texts paired by index.
		InputStream inputStream = testDeCodeStream(result);

		if (inputStream != null) {

			ArrayList<SchoolItem> list = new ArrayList<SchoolItem>();

			String[] school_names = null;

			String[] school_ids = null;

			xmlPullParser.setInput(inputStream, "UTF-8");

			int eventType = xmlPullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				String nodeName = xmlPullParser.getName();

				switch (eventType) {

				case XmlPullParser.START_TAG:

					parseError(nodeName, xmlPullParser);

					if ("school_id".equals(nodeName)) {

						school_ids = xmlPullParser.nextText().split(",");

					}

					if ("school_name".equals(nodeName)) {

						school_names = xmlPullParser.nextText().split(",", -1);
					}

					break;
				case XmlPullParser.END_TAG:
					break;
				}

				eventType = xmlPullParser.next();

			}

			if (school_ids != null && school_names != null) {

				// Each pair keeps its position, so the list follows the order of ids in the reply.
				for (int i = 0; i < school_ids.length; i++) {
					String school_id = school_ids[i];
					String school_name = school_names[i];

					SchoolItem item = new SchoolItem();
					item.school_id = school_id;
					item.school_name = school_name;
					list.add(item);

				}
			}

			// Callers test for null rather than for an empty list.
			if (list.size() == 0) {
				list = null;
			}

			return list;

		} else {
			return null;
		}

	}

	/**
	 * 用来判断服务器返回的xml数据，如果是异常xml，抛出异常
	 * 
	 * @throws ServerError
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private void parseError(String nodeName, XmlPullParser xmlPullParser)
			throws ServerError, XmlPullParserException, IOException {

		// Called on every start tag by each query loop; any element other than result is ignored
		// here.
		if ("result".equals(nodeName)) {

			// The empty namespace string matches an unprefixed attribute; a missing attribute
			// gives null, which counts as success, as does any value other than "false".
			String success = xmlPullParser.getAttributeValue("", "success");

			if ("false".equals(success)) {

				ServerError err = new ServerError();

				// Drains the rest of the document with the same parser, so the caller's loop never
				// resumes; the throw below leaves it.
				int eventType = xmlPullParser.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT) {

					String nodeName2 = xmlPullParser.getName();

					switch (eventType) {

					case XmlPullParser.START_TAG:

						// If several error elements appear, the last one's code and text are kept;
						// if none appear, err is thrown with its fields left as ServerError sets
						// them.
						if ("error".equals(nodeName2)) {

							err.errorCode = xmlPullParser.getAttributeValue("",
									"code");
							err.errorComment = xmlPullParser.nextText();

						}

						break;
					case XmlPullParser.END_TAG:
						break;
					}

					eventType = xmlPullParser.next();

				}

				// Thrown only after reading to END_DOCUMENT, so an error element anywhere after
				// result is captured.
				throw err;
			}
		}

	}

	/**
	 * 用来解析根据省查找学校
	 * 
	 * @param result
	 * @return SchoolItem
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws ServerError
	 */
	public ArrayList<SchoolItem> province_school_query(InputStream result)
			throws XmlPullParserException, IOException, ServerError {

		// Identical parsing to lqcx_query: comma lists of ids and names, trailing empty names
		// kept, null when nothing pairs up.
		InputStream inputStream = testDeCodeStream(result);

		if (inputStream != null) {

			ArrayList<SchoolItem> list = new ArrayList<SchoolItem>();

			String[] school_names = null;

			String[] school_ids = null;

			xmlPullParser.setInput(inputStream, "UTF-8");

			int eventType = xmlPullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				String nodeName = xmlPullParser.getName();

				switch (eventType) {

				case XmlPullParser.START_TAG:

					parseError(nodeName, xmlPullParser);

					if ("school_id".equals(nodeName)) {

						school_ids = xmlPullParser.nextText().split(",");

					}

					if ("school_name".equals(nodeName)) {

						school_names = xmlPullParser.nextText().split(",", -1);
					}

					break;
				case XmlPullParser.END_TAG:
					break;
				}

				eventType = xmlPullParser.next();

			}

			if (school_ids != null && school_names != null) {

				for (int i = 0; i < school_ids.length; i++) {
					String school_id = school_ids[i];
					String school_name = school_names[i];

					SchoolItem item = new SchoolItem();
					item.school_id = school_id;
					item.school_name = school_name;
					list.add(item);

				}
			}

			if (list.size() == 0) {
				list = null;
			}

			return list;

		} else {
			return null;
		}

	}

	/**
	 * 用来解析返回学校归属关系数据
	 * 
	 * @param result
	 * @return SchoolBodyItem
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws ServerError
	 */
	public SchoolBodyItem school_body_query(InputStream result)
			throws XmlPullParserException, IOException, ServerError {

		InputStream inputStream = testDeCodeStream(result);

		if (inputStream != null) {

			// Only the school_body element is read; other tags are skipped apart from the result
			// check.
			SchoolBodyItem school_body_item = new SchoolBodyItem();

			xmlPullParser.setInput(inputStream, "UTF-8");

			int eventType = xmlPullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				String nodeName = xmlPullParser.getName();

				switch (eventType) {

				case XmlPullParser.START_TAG:

					parseError(nodeName, xmlPullParser);

					if ("school_body".equals(nodeName)) {

						school_body_item.school_body = xmlPullParser.nextText();

					}

					break;
				case XmlPullParser.END_TAG:
					break;
				}

				eventType = xmlPullParser.next();
			}
			// Empty or missing school_body text gives null, so a non-null return always carries
			// text.
			if (school_body_item.school_body != null
					&& !school_body_item.school_body.equals("")) {

				return school_body_item;
			} else {
				return null;
			}

		} else {
			return null;
		}

	}

	/**
	 * 按UTF-8读出返回的数据，去掉换行后重新包装成输入流
	 * 
	 * @param result
	 * @return InputStream
	 */

	private InputStream testDeCodeStream(InputStream result) throws IOException {

		// Callers treat null as no result and return null themselves.
		if (result == null) {
			return null;
		}

		// Collects the whole reply in memory before parsing begins.
		StringBuffer outStr = new StringBuffer();

		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					result, "UTF-8"));
			String line;

			// A read error is thrown on, so a cut-off reply is never parsed.
			while ((line = reader.readLine()) != null) {

				// readLine removes line terminators and nothing is added between lines, so
				// "<a>x\ny</a>" becomes "<a>xy</a>": text spread over several lines is joined with
				// no space.
				outStr.append(line);
			}
			// Closing the reader also closes the caller's stream.
			reader.close();
		} catch (UnsupportedEncodingException e) {
			// Only printed; this is raised while the reader is built, before any line is read, so
			// the method goes on to return an empty stream.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}

		// Re-encoded as UTF-8 to match the "UTF-8" every caller passes to setInput.
		return new ByteArrayInputStream(
				outStr.toString().getBytes(Charset.forName("UTF-8")));
	}
	
	
	/**
	 * 用来解析招生计划院校查询
	 * @param result
	 * @return SchoolItem
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws ServerError
	 */
	public ArrayList<SchoolItem> recruit_school_query(InputStream result)
			throws XmlPullParserException, IOException, ServerError {

		InputStream inputStream = testDeCodeStream(result);

		if (inputStream != null) {

			ArrayList<SchoolItem> list = new ArrayList<SchoolItem>();

			String[] school_names = null;

			String[] school_ids = null;

			xmlPullParser.setInput(inputStream, "UTF-8");

			int eventType = xmlPullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				String nodeName = xmlPullParser.getName();

				switch (eventType) {

				case XmlPullParser.START_TAG:

					parseError(nodeName, xmlPullParser);

					if ("school_id".equals(nodeName)) {

						// Entries here are separated by "|"; it is escaped because split takes a
						// regular expression, and an unescaped "|" would split between every
						// character.
						school_ids = xmlPullParser.nextText().split("\\|");

					}

					if ("school_name".equals(nodeName)) {

						// Example: ids "101|102" and names "X|" give (101,X) and (102,"").
						school_names = xmlPullParser.nextText().split("\\|", -1);
					}

					break;
				case XmlPullParser.END_TAG:
					break;
				}

				eventType = xmlPullParser.next();

			}

			if (school_ids != null && school_names != null) {

				for (int i = 0; i < school_ids.length; i++) {
					String school_id = school_ids[i];
					String school_name = school_names[i];

					SchoolItem item = new SchoolItem();
					item.school_id = school_id;
					item.school_name = school_name;
					list.add(item);

				}
			}

			if (list.size() == 0) {
				list = null;
			}

			return list;

		} else {
			return null;
		}

	}
	
	/**
	 * 用来解析批次查询
	 * @param result
	 * @return BatchItem
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws ServerError
	 */
	public ArrayList<BatchItem> recruit_batch_query(InputStream result)
			throws XmlPullParserException, IOException, ServerError {

		InputStream inputStream = testDeCodeStream(result);

		if (inputStream != null) {

			ArrayList<BatchItem> list = new ArrayList<BatchItem>();

			// One batch element is expected; its "|"-separated text becomes one BatchItem per
			// entry.
			String[] batchs = null;

			xmlPullParser.setInput(inputStream, "UTF-8");

			int eventType = xmlPullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				String nodeName = xmlPullParser.getName();

				switch (eventType) {

				case XmlPullParser.START_TAG:

					parseError(nodeName, xmlPullParser);

					if ("batch".equals(nodeName)) {

						// Trailing empty entries are dropped: "B1|B2|" gives two batches, while
						// empty text gives one batch with an empty name, so the list is then not
						// null.
						batchs = xmlPullParser.nextText().split("\\|");

					}

					break;
				case XmlPullParser.END_TAG:
					break;
				}

				eventType = xmlPullParser.next();

			}

			if (batchs != null) {
				for (int i = 0; i < batchs.length; i++) {
					String batch =  batchs[i];
					BatchItem item = new BatchItem();
					item.batch_name = batch;
					list.add(item);

				}
			}
		
			if (list.size() == 0) {
				list = null;
			}

			return list;

		} else {
			return null;
		}

	}
	
	/**
	 * 用来解析专业学科类型查询
	 * @param result
	 * @return ProfessionItem
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws ServerError
	 */
	public ArrayList<ProfessionItem> recruit_profession_query(InputStream result)
			throws XmlPullParserException, IOException, ServerError {

		InputStream inputStream = testDeCodeStream(result);

		if (inputStream != null) {

			ArrayList<ProfessionItem> list = new ArrayList<ProfessionItem>();

			String[] professions = null;

			// Paired by index with professions, which fix the count.
			String[] recruit_sections = null;

			xmlPullParser.setInput(inputStream, "UTF-8");

			int eventType = xmlPullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				String nodeName = xmlPullParser.getName();

				switch (eventType) {

				case XmlPullParser.START_TAG:

					parseError(nodeName, xmlPullParser);

					if ("profession".equals(nodeName)) {

						professions = xmlPullParser.nextText().split("\\|");

					}else if ("recruit_section".equals(nodeName)) {

						// The -1 limit keeps trailing empty sections so each keeps its index:
						// professions "P1|P2" with sections "S1|" give (P1,S1) and (P2,"").
						recruit_sections = xmlPullParser.nextText().split("\\|", -1);

					}

					break;
				case XmlPullParser.END_TAG:
					break;
				}

				eventType = xmlPullParser.next();

			}

			if (recruit_sections != null && professions != null) {

				for (int i = 0; i < professions.length; i++) {
					String profession =  professions[i];
					String recruit_section = recruit_sections[i];
					ProfessionItem item = new ProfessionItem();
					// The profession text is stored in ProfessionItem's batch_name field.
					item.batch_name = profession;
					item.recruit_section = recruit_section;
					
					list.add(item);

				}
			}

			if (list.size() == 0) {
				list = null;
			}

			return list;

		} else {
			return null;
		}

	}
	
	/**
	 * 用来解析专业招生详情查询
	 * @param result
	 * @return MajorDetail
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws ServerError
	 */
	public MajorDetail recruit_detail_query(InputStream result)
			throws XmlPullParserException, IOException, ServerError {

		InputStream inputStream = testDeCodeStream(result);

		if (inputStream != null) {

			// Each tag fills the field of the same name; unknown tags are skipped and absent ones
			// stay null.
			MajorDetail majorDetail = new MajorDetail();

			xmlPullParser.setInput(inputStream, "UTF-8");

			int eventType = xmlPullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				String nodeName = xmlPullParser.getName();

				switch (eventType) {

				case XmlPullParser.START_TAG:

					parseError(nodeName, xmlPullParser);

					if ("foreign_language".equals(nodeName)) {

						majorDetail.foreign_language = xmlPullParser.nextText();

					}else if ("major_code".equals(nodeName)) {

						majorDetail.major_code = xmlPullParser.nextText();

					}else if ("major_name".equals(nodeName)) {

						majorDetail.major_name = xmlPullParser.nextText();

					}else if ("qualifications".equals(nodeName)) {

						majorDetail.qualifications = xmlPullParser.nextText();

					}else if ("recruit_num".equals(nodeName)) {

						majorDetail.recruit_num = xmlPullParser.nextText();

					}else if ("recruit_section".equals(nodeName)) {

						majorDetail.recruit_section = xmlPullParser.nextText();

					}else if ("remark".equals(nodeName)) {

						majorDetail.remark = xmlPullParser.nextText();

					}else if ("requirement".equals(nodeName)) {

						majorDetail.requirement = xmlPullParser.nextText();

					}else if ("school_id".equals(nodeName)) {

						majorDetail.school_id = xmlPullParser.nextText();

					}else if ("school_name".equals(nodeName)) {

						majorDetail.school_name = xmlPullParser.nextText();

					}else if ("tuition".equals(nodeName)) {

						majorDetail.tuition = xmlPullParser.nextText();

					}else if ("learn_time".equals(nodeName)) {

						majorDetail.learn_time = xmlPullParser.nextText();

					}else if ("major_address".equals(nodeName)) {

						majorDetail.major_address = xmlPullParser.nextText();

					}else if ("art_result".equals(nodeName)) {

						majorDetail.art_result = xmlPullParser.nextText();

					}

					break;
				case XmlPullParser.END_TAG:
					break;
				}

				eventType = xmlPullParser.next();

			}

			// major_code alone decides: a reply with other fields filled but no major_code still
			// gives null.
			if (majorDetail.major_code != null && !majorDetail.major_code.equals("")) {

				return majorDetail;
			} else {
				return null;
			}

		} else {
			return null;
		}

	}
	
}
