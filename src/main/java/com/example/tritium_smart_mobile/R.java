package com.example.tritium_smart_mobile;

// com.example.tritium_smart_mobile.R
public final class R {

    private R() {
    }
}
