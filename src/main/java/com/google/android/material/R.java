package com.google.android.material;

public final class R {
}
