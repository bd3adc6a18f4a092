package com.lantatra.dragonball;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native game, which this project does not rebuild: under Robolectric it takes
 * JniHelper's native methods and keeps the last value that the Java side handed to each.
 */
@Implements(JniHelper.class)
public class ShadowJniHelper {

    public static String selectedPhoto;
    public static String loginResult;

    @Implementation
    protected static void nativeSelectPhoto(String path) {
        selectedPhoto = path;
    }

    @Implementation
    protected static void nativeLoginResult(String authCode) {
        loginResult = authCode;
    }
}
