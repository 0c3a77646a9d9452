package cn.rallatra.mforce.logic;

import android.os.Bundle;

/**
 * Login callback, fired when login action finished.
 */
public interface LoginCallback {

    /**
     * On login result.
     *
     * @param b data bundle of result.
     */
    void onLoginResult(Bundle b);

}
