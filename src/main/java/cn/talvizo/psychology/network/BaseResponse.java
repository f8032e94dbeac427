/*
 * Defines the reply object posted on the UI bus, carrying the outcome, server error code and
 * message.
 */
package cn.talvizo.psychology.network;

/**
 * Response
 *
 */
public class BaseResponse {


    public enum Result {
        SUCCESS, ERROR
    }

    public int id;
    public Result result;
    /** 错误代码 **/
    public int errorCode;
    /** 错误提示 **/
    public String errorMessage;
}
