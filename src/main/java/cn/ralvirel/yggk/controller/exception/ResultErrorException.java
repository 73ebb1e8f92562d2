/*
 * Checked exception carrying a numeric error code and a message as public fields.
 */
package cn.ralvirel.yggk.controller.exception;

public class ResultErrorException extends Exception
{

	private static final long serialVersionUID = -3850213917370920442L;
	
	public int errCode;
	public String errMsg;
	
	/**
	 * The message goes only into errMsg, not to the superclass, so getMessage() returns null; read
	 * errMsg instead.
	 */
	public ResultErrorException(int errCode, String errMsg)
	{
		this.errCode = errCode;
		this.errMsg = errMsg;
	}
}
