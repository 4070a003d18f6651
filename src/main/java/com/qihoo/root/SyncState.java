package com.qihoo.root;

/** The choice the open request dialog leans to: 0 allow, 1 deny. */
final class SyncState {
    static int allow = 1;

    static void setAllow(int value) {
        allow = value;
    }
}
