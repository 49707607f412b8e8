/*
 * Display contract a CountDownController drives: visibility, maximum seconds, elapsed progress.
 */
package com.netease.epay.sdk.face.view;

public interface CountdownView {
    void hide();

    void show();

    int getMaxTime();

    void setProgress(float percentage);
}
