package com.landeza.sdk.widget;

/**
 * 进度框占位: 只作为 LoginByPhoneDialog 的字段类型出现, 没有界面。
 */
public class CustomProgressDialog {
}
