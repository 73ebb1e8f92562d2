/*
 * Checks NewsController against the data of the server that ServerRule starts. It covers sections
 * and slides, paged news, albums, search and keywords, server error codes and a refused
 * connection.
 */
package cn.ralvirel.yggk.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.ralvirel.yggk.ServerRule;
import cn.ralvirel.yggk.controller.entity.news.Album;
import cn.ralvirel.yggk.controller.entity.news.Section;
import cn.ralvirel.yggk.controller.entity.news.Slide;
import cn.ralvirel.yggk.controller.entity.subject.News;
import cn.ralvirel.yggk.controller.exception.ResultErrorException;
import cn.ralvirel.yggk.controller.news.NewsController;

import java.io.IOException;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsControllerTest {
	@Rule
	public final ServerRule server = new ServerRule();
	private final NewsController controller = new NewsController("http://api.exam-service.example/yggk/v1/json");

	@Test
	public void sectionsAndSlides() throws Exception {
		List<Section> sections = controller.getSections();
		assertEquals(4, sections.size());
		assertEquals("政策解读", sections.get(2).name);
		List<Slide> slides = controller.getSlides(5102);
		assertEquals(2, slides.size());
		assertEquals("http://img.portal.example/slide/21.jpg", slides.get(0).image_url);
		// A section without slides gives an empty list, not an error.
		assertEquals(0, controller.getSlides(5104).size());
	}

	@Test
	public void newsPageAndNextPage() throws Exception {
		List<News> first = controller.getNews(5101, 1, 10);
		assertEquals(10, first.size());
		assertEquals(101, first.get(0).id);
		assertEquals(3, first.get(2).imglist.size());
		// With size 10, page 1 starts at id 101 and page 2 at 111 with two items left, so the
		// channel holds twelve.
		List<News> next = controller.getNews(5101, 2, 10);
		assertEquals(2, next.size());
		assertEquals(111, next.get(0).id);
		// page 0 is the first page too (the home headlines ask for it)
		assertEquals(1, controller.getNews(0, 0, 9).get(0).id);
		assertEquals("10001", controller.getNews(5123, 1, 9).get(0).author);
	}

	@Test
	public void albumSearchAndKeywords() throws Exception {
		List<Album> album = controller.getAlbum(103);
		assertEquals(3, album.size());
		assertEquals("新高考选科指导（2）", album.get(1).description);
		List<News> found = controller.getSerachNews("报名", 1, 5);
		assertEquals(5, found.size());
		assertEquals(2, found.get(0).id);
		// With pages of five, a page 3 holding one item means eleven matches in all.
		assertEquals(1, controller.getSerachNews("报名", 3, 5).size());
		assertEquals(202, controller.getSerachNews("招生 咨询", 1, 10).get(0).id);
		assertEquals("高考报名", controller.getKeyWords().get(0).keyword);
	}

	@Test
	public void badArgumentGivesServerCode() throws Exception {
		try {
			// A page size of 0 is refused with code 2, and the album request for 101 below is
			// refused with code 3.
			controller.getNews(5101, 1, 0);
			fail();
		} catch (ResultErrorException e) {
			assertEquals(2, e.errCode);
		}
		try {
			controller.getAlbum(101);
			fail();
		} catch (ResultErrorException e) {
			assertEquals(3, e.errCode);
		}
	}

	@Test(expected = IOException.class)
	public void refusedConnection() throws Exception {
		// With the server stopped the proxied connection is refused, which arrives as an
		// IOException rather than a ResultErrorException.
		server.server().stop();
		controller.getSections();
	}
}
