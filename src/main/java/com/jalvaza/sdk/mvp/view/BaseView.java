package com.jalvaza.sdk.mvp.view;

/**
 * What a presenter may ask of its screen: show or hide the loading box, and a coded callback
 * whose codes each presenter documents.
 */
public interface BaseView {

    void showLoading();

    void hideLoading();

    /**
     * Codes are per presenter, so the same number can mean different things on two screens.
     */
    void onResult(int code, Object data);
}
