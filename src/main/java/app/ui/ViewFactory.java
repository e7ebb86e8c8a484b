package app.ui;

import android.content.Context;
import android.view.View;

/**
 * @description: 自定义View的工厂接口
 */
public interface ViewFactory {

    /**
     * 构造自定义View。
     *
     * @param context 上下文环境
     * @return 构造出的View
     */
    View create(Context context);
}
