package com.ju.lib.utils;

public final class R {

    // To prevent someone from accidentally instantiating the class,
    // give it an empty constructor.
    private R() {}

    public static final class string {
        private string() {}
        public static final int app_name = 2131820619;
    }
}
