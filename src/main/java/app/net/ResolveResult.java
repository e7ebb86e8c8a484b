/*
 * Holds one lookup outcome: host, IP, success flag and error message.
 */
package app.net;

/**
 * 解析的结果
 */
public class ResolveResult {
    public String host = "";
    public String ip = null;
    public boolean success;
    public String errorMessage = null;
}
