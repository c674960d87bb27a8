/*
 * Maps the integer medal state codes 0 to 3 to constants that each carry a color resource and a
 * display label, and getState(int) turns a stored code back into its constant.
 */
package com.midaren.entity.enums;

import com.zennorel.ZennoRel.R;

/**
 * 徽章状态信息类
 */
public enum MedalState {
    STATE1(0, R.color.blue, "(未领取)"),
    STATE2(1, R.color.blue, "(未领取)"),
    STATE3(2, R.color.gray, "(已使用)"),
    STATE4(3, R.color.gray, "(已过期)");

    private int state;
    private int textColor;
    private String text;

    MedalState(int state, int textColor, String text) {
        this.state = state;
        this.textColor = textColor;
        this.text = text;
    }

    public int getState() {
        return state;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getText() {
        return text;
    }

    /**
     * Any code outside 0 to 3 returns null (for example getState(4) gives null), so callers must
     * check the result before reading the color or text.
     */
    public static MedalState getState(int state) {
        MedalState result = null;
        switch (state) {
            case 0:
                result = STATE1;
                break;
            case 1:
                result = STATE2;
                break;
            case 2:
                result = STATE3;
                break;
            case 3:
                result = STATE4;
                break;
        }
        return result;
    }
}
