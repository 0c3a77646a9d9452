/*
 * Abstract widget with a private constructor, so only nested classes can extend it.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.widget.core.Widget;

/**
 * 不能主动实例化，继承
 */
abstract class SealedWidget extends Widget {
    private SealedWidget() {

    }
}
