/*
 * Holds one shared instance that exposes session actions as RxJava Observables. logout sends a GET
 * to the logout URL and, for each response, clears the stored session id and emits true.
 */
package com.o2o.hkday;

import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Url;

import rx.Observable;
import rx.functions.Func1;

public class SessionManager {

    private static SessionManager instance;
    private SessionManager() {

    }

    /**
     * Created on the first call and reused after that.
     */
    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }

        return instance;
    }

    public Observable<Boolean> loginWithEmail(String username, String password) {
        return null;
    }

    public Observable<Boolean> loginWithFacebook() {
        return null;
    }

    public Observable<Boolean> logout() {
        // The session id is cleared only when a response arrives; an error from the request skips
        // the map.
        return HkdayRestClient.get(Url.getLogoutUrl(), null).map(new Func1<HkdayRestClient.Response, Boolean>() {
            @Override
            public Boolean call(HkdayRestClient.Response response) {
                AppApplication.setSESSIONID(null);
                return true;
            }
        });
    }
}
