/*
 * Static regex checks for sign-up and login input; a null value fails both checks.
 */
package com.landevio.mppolicybay.util;

import java.util.regex.Pattern;

/**
 * 注册和登录的输入校验。
 */
public class MPValidatorUtil {

    // 手机号: 1开头, 第二位3-9, 共11位数字
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    // 密码: 6-16位字母或数字
    private static final Pattern PASSWORD = Pattern.compile("^[a-zA-Z0-9]{6,16}$");

    public static boolean isMobile(String mobile) {
        // matches() must cover the whole string: 13812345678 passes, while 12812345678 fails on
        // its second digit.
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean isPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }
}
