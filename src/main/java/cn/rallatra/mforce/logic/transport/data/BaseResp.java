package cn.rallatra.mforce.logic.transport.data;

/**
 * Envelope of every JSON answer of the back end: {"code":1,"msg":"..",...}. code 1 means OK;
 * other codes are errors whose text is in msg. Subclasses add the payload fields.
 */
public class BaseResp {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
