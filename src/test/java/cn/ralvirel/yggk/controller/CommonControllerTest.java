/*
 * Calls CommonController straight against the server that ServerRule starts. The URL's host is
 * never contacted, since http.proxyHost routes every http request to the local port. The tests
 * cover the update answer for an older and an equal version, the exam countdown, and feedback
 * storage and refusal.
 */
package cn.ralvirel.yggk.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import cn.ralvirel.yggk.ServerRule;
import cn.ralvirel.yggk.controller.common.CommonController;
import cn.ralvirel.yggk.controller.entity.app.InfoLeftMenu;
import cn.ralvirel.yggk.controller.entity.app.UpdateInfo;
import cn.ralvirel.yggk.controller.exception.ResultErrorException;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonControllerTest {
	@Rule
	public final ServerRule server = new ServerRule();
	private final CommonController controller = new CommonController("http://app3.api.example/yggk/v1/json");

	@Test
	public void checkUpdateBothWays() throws Exception {
		// Version 0 is older than the server's, so it gets an update with the download URL;
		// version 1 matches and gets neither.
		UpdateInfo older = controller.checkUpdate("0");
		assertEquals(1, older.isupdate);
		assertEquals("http://d.portal.example/yggk/app/yggk.apk", older.url);
		UpdateInfo same = controller.checkUpdate("1");
		assertEquals(0, same.isupdate);
		assertNull(same.url);
	}

	@Test
	public void countdownToTheExam() throws Exception {
		InfoLeftMenu info = controller.getInfoLeftMenu();
		LocalDate exam = LocalDate.parse(info.date);
		// Counts the days from today to the returned date, which falls on 7 June at most 365 days
		// ahead; the text must carry the same count.
		long days = ChronoUnit.DAYS.between(LocalDate.now(), exam);
		assertEquals(6, exam.getMonthValue());
		assertEquals(7, exam.getDayOfMonth());
		assertEquals(true, days >= 0 && days < 366);
		assertEquals(InfoLeftMenu.TYPE_DAY_COUNT, info.type);
		assertEquals("距离高考还有" + days + "天", info.text);
	}

	@Test
	public void feedbackStoredAndEmptyRefused() throws Exception {
		controller.feedback("13800000000", "希望增加分数线查询");
		assertEquals("希望增加分数线查询", server.server().feedback.get(0).get("content").getAsString());
		assertEquals(1, server.server().feedback.get(0).get("type").getAsInt());
		try {
			// A blank content is refused with error code 4 and not stored, so the list still holds
			// one entry.
			controller.feedback("13800000000", " ");
			fail();
		} catch (ResultErrorException e) {
			assertEquals(4, e.errCode);
		}
		assertEquals(1, server.server().feedback.size());
	}
}
