/*
 * Turns an integer error code into a user-facing Chinese message.
 */
package cn.ralvirel.yggk.controller.exception;

public class ErrHandler
{
    public static final int ERR_NETWORK = -1;
    public static final int SUCESS = 0;

    public ErrHandler()
    {

    }

    /**
     * Only -1 maps to the network message; every other value, 0 included, yields the server-error
     * text with the code appended, so 5 ends in "5".
     */
    public static String getInfoFromInt(int errCode)
    {
        String str = "";
        if (ERR_NETWORK == errCode)
        {
            str = "网络异常";
        }
        else
        {
            str = "服务器返回错误码" + errCode;
        }
        return str;
    }

}
