package com.syvolor.utils;

import android.content.Context;

import com.syvolor.R;

/**
 * Strength of a password, scored one point each for: at least 8 characters, a lower-case letter,
 * an upper-case letter, a digit and a symbol. Up to 2 points is weak, 3 medium, 4 strong and all
 * 5 very strong, so every password that Utility.checkPassword accepts is very strong.
 */
public enum PasswordStrength {
    WEAK(R.string.password_strength_weak, 0xFFE53935),
    MEDIUM(R.string.password_strength_medium, 0xFFFB8C00),
    STRONG(R.string.password_strength_strong, 0xFF7CB342),
    VERY_STRONG(R.string.password_strength_very_strong, 0xFF2E7D32);

    private static final int MIN_LENGTH = 8;

    private final int textId;
    private final int color;

    PasswordStrength(int textId, int color) {
        this.textId = textId;
        this.color = color;
    }

    public static PasswordStrength calculateStrength(String password) {
        boolean lower = false;
        boolean upper = false;
        boolean digit = false;
        boolean symbol = false;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (Character.isLowerCase(c)) {
                lower = true;
            } else if (Character.isUpperCase(c)) {
                upper = true;
            } else if (Character.isDigit(c)) {
                digit = true;
            } else if (!Character.isWhitespace(c)) {
                symbol = true;
            }
        }
        int score = (password.length() >= MIN_LENGTH ? 1 : 0) + (lower ? 1 : 0) + (upper ? 1 : 0)
                + (digit ? 1 : 0) + (symbol ? 1 : 0);
        if (score <= 2) {
            return WEAK;
        } else if (score == 3) {
            return MEDIUM;
        } else if (score == 4) {
            return STRONG;
        }
        return VERY_STRONG;
    }

    public String getText(Context context) {
        return context.getString(textId);
    }

    /**
     * An opaque ARGB colour.
     */
    public int getColor() {
        return color;
    }
}
