/*
 * Holds integer key codes as interface constants for the digit keys, the function keys and the
 * dedicated platform buttons.
 */
package com.evmelin.dreye.mm;

/* Platform key codes */
public interface IDreDictCFPlatform {
    /**
     * Digits 0 to 9 map to consecutive codes 7 through 16.
     */
    int CF_PLATFORM_0 = 7;
    int CF_PLATFORM_1 = 8;
    int CF_PLATFORM_2 = 9;
    int CF_PLATFORM_3 = 10;
    int CF_PLATFORM_4 = 11;
    int CF_PLATFORM_5 = 12;
    int CF_PLATFORM_6 = 13;
    int CF_PLATFORM_7 = 14;
    int CF_PLATFORM_8 = 15;
    int CF_PLATFORM_9 = 16;

    /**
     * 17 + 74 evaluates to 91, so F1 to F5 are consecutive codes 91 through 95.
     */
    int CF_PLATFORM_F1 = 17 + 74;
    int CF_PLATFORM_F2 = 92;
    int CF_PLATFORM_F3 = 93;
    int CF_PLATFORM_F4 = 94;
    int CF_PLATFORM_F5 = 95;

    int CF_PLATFORM_INTERNET = 64;
    int CF_PLATFORM_DICTIONARY = 97;
    int CF_PLATFORM_STUDY = 96;

    int CF_PLATFORM_PRONOUNCE = 98;
    int CF_PLATFORM_WIFI = 99;
    int CF_PLATFORM_FM = 100;
    int CF_PLATFORM_PAGE_UP = 102;
    int CF_PLATFORM_PAGE_DOWN = 103;
    int CF_PLATFORM_HELP = 104;
    int CF_PLATFORM_TEXTSIZE = 105;
    int CF_PLATFORM_INPUTMETHOD = 106;
}
