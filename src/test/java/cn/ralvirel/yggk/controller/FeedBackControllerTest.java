/*
 * Sends one feedback through FeedBackController and checks that the server stored the phone number
 * and content as sent.
 */
package cn.ralvirel.yggk.controller;

import static org.junit.Assert.assertEquals;

import cn.ralvirel.yggk.ServerRule;
import cn.ralvirel.yggk.controller.feedback.FeedBackController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedBackControllerTest {
	@Rule
	public final ServerRule server = new ServerRule();

	@Test
	public void feedbackReachesTheServer() throws Exception {
		// The host in this URL is not contacted; ServerRule's proxy properties send the request to
		// the local server.
		new FeedBackController("http://app3.api.example/yggk/v1/json").feedback("13912345678", "页面加载慢");
		assertEquals("13912345678", server.server().feedback.get(0).get("phone").getAsString());
		assertEquals("页面加载慢", server.server().feedback.get(0).get("content").getAsString());
	}
}
