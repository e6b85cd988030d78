/*
 * Hands a tapped expression's image url and its drawable lookup to the host activity.
 */
package com.fenberen.fchelper.activity.whisper;

import android.text.Html;

/**
 * 接口，将动画表情插入TextView
 */
interface ExpressionCallBack {
    void appendExpression(String url, Html.ImageGetter imageGetter);
}
