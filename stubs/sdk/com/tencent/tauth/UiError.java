package com.tencent.tauth;

/**
 * Stand-in for a QQ SDK error (the stand-in's login doesn't fail).
 */
public class UiError {
}
