package app.net;

import org.json.JSONObject;

/**
 * 服务器响应类
 */
public class ApiResponse {

    /**
     * The defaults describe an invalid response: code -1, empty message, valid false.
     */
    public int        code      = -1;//响应错误码
    public String     message   = "";//响应提示信息
    public boolean    valid     = false;//响应是否有效
    public JSONObject json;//响应数据
    public String     version   = "1";//版本号
}
