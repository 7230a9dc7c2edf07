/*
 * Static initialization sets defaultFlag to 0 and then makes twenty-eight StringDecoder calls. All
 * of them run once, when the class is first used. The class has no other members.
 */
package app.util;

import strings.StringDecoder;

/**
 * 静态初始化时解码一组字符串
 */
public abstract class LogFormatter {
    /**
     * This field is assigned in the static block rather than inline, so reading it initializes the
     * class and runs every decoder call before the value is returned.
     */
    public static final int defaultFlag;

    static {
        defaultFlag = 0;
        // These calls run in the listed order, once per class load.
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
    }
}
