/*
 * Base class for the response models here: errCode and errMsg carry the outcome, and the constants
 * name known codes that callers compare against errCode.
 */
package cn.cyvevo.app.model;

//返回结果
public class Result {

    public int errCode;
    public String errMsg;

    public static final int SUCCESS = 0;                     //没有错误
    public static final int ERROR_NEED_UPDATE = 10021;       //需要升级
    public static final int ERROR_REGISTER_INFO_EXISTS = 20051;       //注册信息已存在
    public static final int ERROR_QUESTION_POINT_NEEDED = 20054;     //问答需要题券
    public static final int ERROR_MERCHANT_NOT_ENONGH_MONEY = 20041;     //商户余额不足
    public static final int ERROR_COURSE_DOWN = 20058;      //课程下架中
    public static final int ERROR_COURSE_NOT_ATTEND = 20062;      //未参加课程

    //当 ErrCode 值为 0 的时候成功
    public boolean success() {
        return (errCode == SUCCESS);
    }
}
