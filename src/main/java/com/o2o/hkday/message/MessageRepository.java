/*
 * Wraps the message endpoints of HkdayRestClient as RxJava Observables and keeps the last known
 * unread badge. Each request method adds the customer id and, where needed, a message id, then
 * issues a GET. Inside flatMap it decodes the UTF-8 body with Gson or JSONObject, and any decoding
 * error becomes an error Observable rather than a thrown exception. The list, badge and
 * mark-as-read calls pass the badge found in the reply to triggerBadgeChange, which stores it and
 * notifies every registered OnBadgeChangeListener. The detail and delete calls leave the badge
 * alone, and one instance is shared through getInstance.
 */
package com.o2o.hkday.message;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.constant.HkdayRestClient;
import com.o2o.hkday.constant.Url;
import com.o2o.hkday.model.MessageDetail;
import com.o2o.hkday.model.MessageSummary;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

public class MessageRepository {

    public interface OnBadgeChangeListener {
        /**
         * actuallyChanged tells whether newBadge differs from the value held before this
         * notification.
         */
        void badgeChanged(int newBadge, boolean actuallyChanged);
    }

    private static MessageRepository messageRepository;

    /**
     * Starts at zero, so a first reply of 0 is reported as unchanged.
     */
    private int badge = 0;

    private Set<OnBadgeChangeListener> listeners = new HashSet<>();

    public static MessageRepository getInstance() {
        // Created on the first call and reused afterwards.
        if (messageRepository == null) messageRepository = new MessageRepository();
        return messageRepository;
    }

    private MessageRepository(){}

    public Observable<MessageSummary[]> getList(boolean use_cache) {
        RequestParams paramss =new RequestParams();
        paramss.add("customer_id", AppApplication.getId());
        String url = Url.getMsgListUrl();
        return HkdayRestClient
                .get(url, paramss)
                .flatMap(new Func1<HkdayRestClient.Response, Observable<MessageSummary[]>>() {
                    @Override
                    public Observable<MessageSummary[]> call(HkdayRestClient.Response response) {
                        try {
                            String jsonStr = new String(response.getBody(), "utf-8");
                            Gson gson =new Gson();
                            MessageSummary.ResponseBody body = gson.fromJson(jsonStr, MessageSummary.ResponseBody.class);
                            // The badge is published before the messages are emitted, so listeners
                            // see the new count before subscribers get the list.
                            triggerBadgeChange(body.getBadge());
                            return Observable.just(body.getMessages());
                        } catch (Exception e) {
                            // Decoding failures, including a null body, reach the subscriber's
                            // error callback.
                            return Observable.<MessageSummary[]>error(e);
                        }
                    }
                });
    }

    public Observable<Integer> updateBadge() {
        return HkdayRestClient.get(Url.getMsgBadgeUrl(), null)
                .flatMap(new Func1<HkdayRestClient.Response, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call(HkdayRestClient.Response response) {
                        try {
                            String ret = new String(response.getBody(), "utf-8");
                            // Expects a top-level integer field named badge; if it is missing,
                            // getInt throws and the call ends in an error.
                            int badge = new JSONObject(ret).getInt("badge");
                            triggerBadgeChange(badge);
                            return Observable.just(badge);
                        } catch (Exception e) {
                            return Observable.<Integer>error(e);
                        }
                    }
                });
    }

    public Observable<Integer> markAsRead(String messageId) {
        RequestParams paramss = new RequestParams();
        paramss.add("message_id", messageId);
        paramss.add("customer_id", AppApplication.getId());
        return HkdayRestClient.get(Url.getMsgReadUrl(), paramss)
                .flatMap(new Func1<HkdayRestClient.Response, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call(HkdayRestClient.Response response) {
                        try {
                            String ret = new String(response.getBody(), "utf-8");
                            int badge = new JSONObject(ret).getInt("badge");
                            triggerBadgeChange(badge);
                            return Observable.just(badge);
                        } catch (Exception e) {
                            return Observable.<Integer>error(e);
                        }
                    }
                });
    }

    public Observable<MessageDetail> getMessageDetail(String messageId) {
        RequestParams paramss = new RequestParams();
        paramss.add("message_id", messageId);
        paramss.add("customer_id", AppApplication.getId());
        return HkdayRestClient.get(Url.getMsgDetailUrl(), paramss)
                .flatMap(new Func1<HkdayRestClient.Response, Observable<MessageDetail>>() {
                    @Override
                    public Observable<MessageDetail> call(HkdayRestClient.Response response) {
                        try {
                            String ret = new String(response.getBody(), "utf-8");
                            Gson gson =new Gson();
                            MessageDetail.Response data = gson.fromJson(ret , MessageDetail.Response.class);
                            // Emits only the message object nested inside the reply wrapper.
                            return Observable.just(data.getMessage());
                        } catch (Exception e) {
                            return Observable.<MessageDetail>error(e);
                        }
                    }
                });
    }

    public Observable<Void> deleteMessage(String messageId) {
        RequestParams paramss = new RequestParams();
        paramss.add("message_id", messageId);
        paramss.add("customer_id", AppApplication.getId());
        return HkdayRestClient.get(Url.getMsgDeleteUrl(), paramss)
                .flatMap(new Func1<HkdayRestClient.Response, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(HkdayRestClient.Response response) {
                        try {
                            String ret = new String(response.getBody(), "utf-8");
                            JSONObject jsonObject = new JSONObject(ret);
                            // A reply that carries an error key counts as a failure, and its text
                            // becomes the message of the exception that onError receives.
                            if (jsonObject.has("error")) {
                                throw new Exception(jsonObject.getString("error"));
                            }
                            // Emits one null item so the subscriber's onNext runs once to signal
                            // success.
                            return rx.Observable.just(null);
                        } catch (Exception e) {
                            return Observable.<Void>error(e);
                        }
                    }
                });
    }


    public void register(OnBadgeChangeListener listener) {
        // A set ignores a second registration of the same listener, so that listener is notified
        // once per change.
        listeners.add(listener);
    }

    public void unregister(OnBadgeChangeListener listener) {
        listeners.remove(listener);
    }

    private void triggerBadgeChange(int newBadge) {
        // Computed before the stored value is overwritten. With badge 3, a reply of 3 gives false
        // and a reply of 2 gives true, and listeners are called in both cases.
        boolean actuallyChanged = newBadge != badge;
        badge = newBadge;
        for (OnBadgeChangeListener l : listeners)
            l.badgeChanged(badge, actuallyChanged);
    }
}
