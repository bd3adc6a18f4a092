package com.qihoo.gamesdk;

import android.app.Activity;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for the 360 game SDK, the sign-in and billing service that this channel of the game
 * uses. No registry serves it and it is not rebuilt: this class has only the members that
 * DragonballMain calls. Login answers at once with a new authorization code; pay answers unpaid,
 * unless a test's own call to setPaid says otherwise.
 */
public final class QihooSdk {

    public interface LoginListener {
        void onLogin(String authCode);
    }

    public interface PayListener {
        void onPay(boolean paid);
    }

    private static boolean paid;
    private static Bundle lastOrder;

    public static void login(Activity activity, LoginListener listener) {
        listener.onLogin(UUID.randomUUID().toString());
    }

    public static void pay(Activity activity, Bundle order, PayListener listener) {
        lastOrder = order;
        listener.onPay(paid);
    }

    /** Only tests call this. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    /** The order that the last pay was called with. */
    public static Bundle getLastOrder() {
        return lastOrder;
    }
}
