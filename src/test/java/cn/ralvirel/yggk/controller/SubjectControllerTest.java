/*
 * Checks SubjectController's paged reads from the server at the given base address: subjects by
 * page and size, a subject's sections, and news by channel, category, page and size. With a page
 * size of 3, four subjects split into pages of 3 and 1, and the four news items of section 311
 * split the same way.
 */
package cn.ralvirel.yggk.controller;

import static org.junit.Assert.assertEquals;

import cn.ralvirel.yggk.ServerRule;
import cn.ralvirel.yggk.controller.entity.subject.News;
import cn.ralvirel.yggk.controller.entity.subject.Subject;
import cn.ralvirel.yggk.controller.entity.subject.SubjectSection;
import cn.ralvirel.yggk.controller.subject.SubjectController;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubjectControllerTest {
	@Rule
	public final ServerRule server = new ServerRule();
	private final SubjectController controller = new SubjectController("http://app.portal.example/api/v1/json");

	@Test
	public void subjectsSectionsAndNews() throws Exception {
		// Pages start at 1, so page 1 holds three subjects and page 2 the one left.
		List<Subject> subjects = controller.getSubject(1, 3);
		assertEquals(3, subjects.size());
		assertEquals("强基计划", subjects.get(1).title);
		assertEquals(1, controller.getSubject(2, 3).size());

		List<SubjectSection> sections = controller.getSection(31);
		assertEquals(2, sections.size());
		assertEquals(312, sections.get(1).id);

		// as NewsListFragment asks: channel = subject, category = its section
		List<News> news = controller.getNews(31, 311, 1, 3);
		assertEquals(3, news.size());
		assertEquals(3113, news.get(2).id);
		assertEquals(1, controller.getNews(31, 311, 2, 3).size());
		// Asking for the category under a channel it does not belong to yields an empty list, not
		// an error.
		assertEquals(0, controller.getNews(32, 311, 1, 3).size());
	}
}
