/*
 * Shared static list of URL path fragments that identify cache requests.
 */
package app.cache2;

import java.util.ArrayList;

/*
 * 文件路径注册
 **/
public class PathRegistry {
    public static ArrayList<String> cachePaths = new ArrayList<String>();
}
