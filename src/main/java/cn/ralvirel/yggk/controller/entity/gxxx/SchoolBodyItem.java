/*
 * Holds a school's body text and wraps it, after converting it back through the XML transfer
 * helper, in a minimal html and body shell for display.
 */
package cn.ralvirel.yggk.controller.entity.gxxx;

import cn.ralvirel.yggk.controller.network.XmlTransfor;

import java.io.Serializable;

public class SchoolBodyItem implements Serializable {

	public String school_body;

	public String getHTMLBody() {
		StringBuffer htmlBody = new StringBuffer();
		htmlBody.append("<html><body>");
		String text = XmlTransfor.transback(school_body);
		htmlBody.append(text);
		htmlBody.append("</body></html>");
		return htmlBody.toString();
	}
}
