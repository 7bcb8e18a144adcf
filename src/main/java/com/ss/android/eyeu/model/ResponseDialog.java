package com.ss.android.eyeu.model;

/**
 * 接口返回中可选的弹窗信息，应用未读取其内容
 */
public class ResponseDialog {
}
