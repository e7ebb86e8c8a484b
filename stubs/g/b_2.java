// Stand-in: the result listener of the mobile carrier's one-click login SDK (obfuscated name).
package g;

import org.json.JSONObject;

public interface b_2 {
    void a(int code, JSONObject result);
}
