/*
 * Exception carrying an error code and an error comment, both as public strings.
 */
package cn.ralvirel.yggk.controller.exception;

import java.io.Serializable;

public class ServerError extends Exception implements Serializable
{

    public String errorCode;
    public String errorComment;
}
