/*
 * Response wrapper with error text, a return code and a list of subjects.
 */
package cn.ralvirel.yggk.controller.entity.subject;

import java.util.List;

public class SubjectPackage {

    public String err;
    public int ret;
    public List<Subject> list;
}
