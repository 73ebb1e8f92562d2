/*
 * Exercises the network controller singleton against the server that ServerRule provides. It
 * covers score and admission lookups, school searches by keyword, province and id, paged
 * recruitment-plan queries and proposal submission. A query the server refuses surfaces as a
 * ServerError, and the tests compare its errorCode. errorCode() turns such a call into that code
 * and fails the test if the call returns normally instead.
 */
package cn.ralvirel.yggk.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.ralvirel.yggk.ServerRule;
import cn.ralvirel.yggk.controller.entity.gxxx.SchoolItem;
import cn.ralvirel.yggk.controller.entity.recruitplant.MajorDetail;
import cn.ralvirel.yggk.controller.entity.recruitplant.ProfessionItem;
import cn.ralvirel.yggk.controller.entity.score.Examinee;
import cn.ralvirel.yggk.controller.entity.score.Score;
import cn.ralvirel.yggk.controller.exception.ServerError;
import cn.ralvirel.yggk.controller.network.RemoteInterfaceController;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteInterfaceControllerTest {
	@Rule
	public final ServerRule server = new ServerRule();

	/**
	 * Every call goes through getInstance(), so all tests share one controller object and set no
	 * state on it.
	 */
	private static RemoteInterfaceController remote() {
		return RemoteInterfaceController.getInstance();
	}

	private static Examinee examinee(String idcard, String name, String number) {
		Examinee examinee = new Examinee();
		examinee.examinee_idcard = idcard;
		examinee.examinee_name = name;
		examinee.examinee_admission_number = number;
		return examinee;
	}

	/**
	 * Runs the score query when score is true and the admission query otherwise. It returns the
	 * ServerError code. Reaching fail() means the server accepted the examinee, and the trailing
	 * return null is never reached because fail() throws.
	 */
	private static String errorCode(Examinee examinee, boolean score) throws Exception {
		try {
			if (score) {
				remote().cjcx_query(examinee);
			} else {
				remote().lqcx_query(examinee);
			}
		} catch (ServerError e) {
			return e.errorCode;
		}
		fail();
		return null;
	}

	@Test
	public void scoreAndAdmission() throws Exception {
		Examinee zhang = examinee("410105200801011237", "张三", "27410101001");
		Score score = remote().cjcx_query(zhang);
		assertEquals("121", score.yuwen);
		assertEquals("634", score.zongfen);
		// A changed name on a known id card and admission number gives 0002. An examinee the
		// server does not hold gives 0001. The two cases therefore come back with different codes.
		assertEquals("0002", errorCode(examinee("410105200801011237", "张四", "27410101001"), true));
		assertEquals("0001", errorCode(examinee("110108200712247895", "王五", "27110108003"), true));

		// The reply's order is kept: the school checked is the second of the two.
		List<SchoolItem> admitted = remote().lqcx_query(zhang);
		assertEquals(2, admitted.size());
		assertEquals("北方师范大学", admitted.get(1).school_name);
		assertEquals("0002", errorCode(examinee("410102200803154566", "李四", "27410102002"), false));
	}

	@Test
	public void schoolsByKeyAndProvinceAndBody() throws Exception {
		List<SchoolItem> byKey = remote().key_school_query("师范");
		assertEquals(4, byKey.size());
		assertEquals("10002", byKey.get(0).school_id);
		List<SchoolItem> byProvince = remote().province_school_query("江苏");
		assertEquals(1, byProvince.size());
		assertEquals("江南工业大学", byProvince.get(0).school_name);
		// A province with no schools throws ServerError with 0002 rather than returning an empty
		// list.
		try {
			remote().province_school_query("西藏");
			fail();
		} catch (ServerError e) {
			assertEquals("0002", e.errorCode);
		}
		// The body is compared character for character, including the escaped quotes and the bare
		// ampersand, so any change in escaping fails this check.
		assertEquals("<html><body><h3>中原理工大学</h3><p>中原理工大学创建于1950年，是一所\"双一流\"建设高校，设有理、工、文&管等学科。</p></body></html>",
				remote().school_body_query("10001").getHTMLBody());
	}

	@Test
	public void recruitPlan() throws Exception {
		// The last argument is the page number as a string starting at "0". Here 33 matching
		// schools come back as a full page of 30 and a second page of 3.
		List<SchoolItem> page0 = remote().recruit_school_query("河南", "本科一批", "理科", "", "", "0");
		assertEquals(30, page0.size());
		List<SchoolItem> page1 = remote().recruit_school_query("河南", "本科一批", "理科", "", "", "1");
		assertEquals(3, page1.size());
		assertEquals("新乡工业大学", page1.get(2).school_name);
		// Empty strings leave that filter out. Here only province, section, a school-name word and
		// a major word narrow the list to one school.
		List<SchoolItem> filtered = remote().recruit_school_query("河南", "", "文科", "中原", "法", "0");
		assertEquals(1, filtered.size());
		assertEquals("10001", filtered.get(0).school_id);

		assertEquals(2, remote().recruit_batch_query("10001").size());
		assertEquals("本科二批", remote().recruit_batch_query("10001").get(1).batch_name);
		// The profession items carry the major's name in batch_name and the subject section in
		// recruit_section. These are the values the detail query takes.
		List<ProfessionItem> majors = remote().recruit_profession_query("10001", "本科一批");
		assertEquals(2, majors.size());
		assertEquals("法学", majors.get(1).batch_name);
		assertEquals("文史", majors.get(1).recruit_section);
		MajorDetail detail = remote().recruit_detail_query("10001", "本科一批", "法学", "文史");
		assertEquals("030101", detail.major_code);
		assertEquals("中原理工大学", detail.school_name);
		assertEquals("限英语考生", detail.remark);
	}

	@Test
	public void proposeSubmitReachesServer() throws Exception {
		// The server records each proposal as a map, and the two arguments arrive under
		// propose_content and propose_contact.
		remote().propose_submit("希望增加往年分数线", "qq 10000");
		assertEquals("希望增加往年分数线", server.server().proposals.get(0).get("propose_content"));
		assertEquals("qq 10000", server.server().proposals.get(0).get("propose_contact"));
	}
}
