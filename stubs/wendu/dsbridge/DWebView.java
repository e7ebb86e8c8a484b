// Stand-in for DSBridge's DWebView (com.github.wendux:DSBridge-Android, served only by JitPack): a
// WebView that takes JavaScript API objects by namespace and calls the page's handlers. Without a
// JavaScript engine here, it keeps each handler call it is given, in order, for a run to read.
package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DWebView extends WebView {

    /** JavaScript API objects by namespace ("" for the default one). */
    public final Map<String, Object> javascriptObjects = new HashMap<>();

    /** Each callHandler call: the method name followed by its arguments. */
    public final List<List<Object>> handlerCalls = new ArrayList<>();

    public DWebView(Context context) {
        super(context);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addJavascriptObject(Object object, String namespace) {
        javascriptObjects.put(namespace == null ? "" : namespace, object);
    }

    /**
     * Only records the call, unlike DSBridge, which runs the page's JavaScript handler; nothing
     * reaches the page and no result comes back.
     */
    public void callHandler(String method, Object[] args) {
        List<Object> call = new ArrayList<>();
        call.add(method);
        if (args != null) {
            call.addAll(Arrays.asList(args));
        }
        handlerCalls.add(call);
    }
}
