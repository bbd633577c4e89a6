/*
 * Drives a message inbox screen. It asks the shared MessageRepository for summaries, details, read
 * marks and deletes, and pushes the results to an IView. All screen data goes through the private
 * State, whose setters store a value and at once forward it to the view. The presenter registers
 * itself as a badge listener when it is built and must be disposed to leave the repository's
 * listener set. Local read and delete changes find a message's position through State's
 * id-to-index map, so doFetchMessageList must have delivered a list first.
 */
package com.o2o.hkday.message;

import android.util.Log;

import com.google.gson.Gson;
import com.o2o.hkday.constant.AppApplication;
import com.o2o.hkday.model.MessageDetail;
import com.o2o.hkday.model.MessageSummary;

import it.sephiroth.android.library.imagezoom.utils.IDisposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class MessagePresenter implements MessageRepository.OnBadgeChangeListener, IDisposable {

    public interface IView {
        void updateBadge(int badge);

        void updateMessageList(List<MessageSummary> messageSummaryList);

        void showMessageDetail(MessageDetail messageDetail);

        void showError(Throwable throwable);

        void jumpToLogin();
    }

    /**
     * Fallback view that only writes to the log; showMessageDetail does nothing.
     */
    public static IView emptyView = new IView() {
        @Override
        public void updateBadge(int badge) {
            Log.i("MessagePresenter.IView", "badge: " + badge);
        }

        @Override
        public void updateMessageList(List<MessageSummary> messageSummaries) {
            Log.i("MessagePresenter.IView", "messageSummaries: " + new Gson().toJson(messageSummaries));
        }

        @Override
        public void showMessageDetail(MessageDetail messageDetail) {

        }

        @Override
        public void showError(Throwable errorMessage) {
            Log.i("MessagePresenter.IView", "errorMessage: ", errorMessage);
        }

        @Override
        public void jumpToLogin() {
            Log.i("MessagePresenter.IView", "do jumpToLogin");
        }
    };

    private State state;
    /**
     * These codes become the message of the Exception passed to IView.showError, with the
     * underlying failure attached as its cause.
     */
    public static final String ERR_FETCH_SUMMARY_FAILED = "ERR_FETCH_SUMMARY_FAILED";
    public static final String ERR_FETCH_DETAIL_FAILED = "ERR_FETCH_DETAIL_FAILED";
    public static final String ERR_MARK_AS_READ_FAILED = "ERR_MARK_AS_READ_FAILED";
    public static final String ERR_DELETE_SUCCESS = "ERR_DELETE_SUCCESS";

    private IView view;

    public MessagePresenter(IView view) {
        this.view = view;
        this.state = new State(view);
        // Registration comes before the login check, so a presenter whose view jumps to login
        // still receives badge updates until dispose.
        MessageRepository.getInstance().register(this);
        // The login redirect is requested from inside the constructor, so the view must already be
        // able to handle it.
        if (!AppApplication.isHasLogin()) view.jumpToLogin();

    }

    @Override
    public void dispose() {
        // The repository is a singleton that keeps its listeners in a set, so without this call
        // the set keeps this presenter and its view reachable.
        MessageRepository.getInstance().unregister(this);
    }

    @Override
    public void badgeChanged(int badge, boolean change) {
        // The actuallyChanged flag is ignored, so every notification reaches the view, even one
        // that repeats the same number.
        state.setBadge(badge);
    }

    public void doFetchMessageList() {
        MessageRepository.getInstance().getList(true).subscribe(new Action1<MessageSummary[]>() {
            @Override
            public void call(MessageSummary[] messageSummaries) {
                // Arrays.asList gives a fixed-size list backed by the array, which is why a local
                // delete copies it first.
                state.setMessageSummaryList(Arrays.asList(messageSummaries));
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                view.showError(new Exception(ERR_FETCH_SUMMARY_FAILED, throwable));
            }
        });
    }

    public void doReadMessage(final String messageId) {
        MessageRepository.getInstance().getMessageDetail(messageId).subscribe(new Action1<MessageDetail>() {
            @Override
            public void call(MessageDetail messageDetail) {
                view.showMessageDetail(messageDetail);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                view.showError(new Exception(ERR_FETCH_DETAIL_FAILED, throwable));
            }
        });
        // The read flag and unread count change locally right away. When markAsRead succeeds, the
        // repository reports the server's badge, which replaces the local value through
        // badgeChanged.
        preformLocalReadChange(messageId);
        MessageRepository.getInstance().markAsRead(messageId).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer badge) {

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                view.showError(new Exception(ERR_MARK_AS_READ_FAILED, throwable));
            }
        });
    }

    public void doDeleteMessage(final String messageId) {
        MessageRepository.getInstance().deleteMessage(messageId).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // A successful delete is reported through showError with ERR_DELETE_SUCCESS as the
                // message, and only then is the row removed locally.
                view.showError(new Exception(ERR_DELETE_SUCCESS));
                preformLocalDelete(messageId);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                view.showError(throwable);
            }
        });
    }

    private void preformLocalReadChange(String messageId) {
        int localIndex = state.getMessageIdAndIndexMapping().get(messageId);
        // The badge drops only for a message that was unread, so reading the same message twice
        // lowers it once: 4 becomes 3 and stays 3.
        if (!state.getMessageSummaryList().get(localIndex).getIs_read())
            state.setBadge(state.getBadge() - 1);
        state.getMessageSummaryList().get(localIndex).setIs_read(true);
        // Setting the same mutated list again rebuilds the index map and pushes the changed row to
        // the view.
        state.setMessageSummaryList(state.getMessageSummaryList());
    }

    private void preformLocalDelete(String messageId) {
        int localIndex = state.getMessageIdAndIndexMapping().get(messageId);
        // Works on a copy because the list may be a fixed-size Arrays.asList view. remove(int)
        // removes by position, so for ids a,b,c deleting b leaves a,c, and the rebuilt map gives c
        // index 1.
        List<MessageSummary> temp = new ArrayList<>(state.getMessageSummaryList());
        temp.remove(localIndex);

        state.setMessageSummaryList(temp);
    }


    /**
     * 要注意 setXXX() 方法不能被时序错乱调用 */
    private static class State {

        private List<MessageSummary> messageSummaryList;

        private Map<String, Integer> messageIdAndIndexMapping;

        private int badge;

        private final IView view;

        State(IView view) {
            this.view = view;
        }

        /**
         * Replaces the list, rebuilds the id-to-index map from scratch and notifies the view. If
         * an id appears twice, its last position wins because put overwrites.
         */
        private void setMessageSummaryList(List<MessageSummary> messageSummaryList) {
            this.messageSummaryList = messageSummaryList;
            this.messageIdAndIndexMapping = new HashMap<>();
            for (int i = 0 ; i < messageSummaryList.size() ; i++)
                messageIdAndIndexMapping.put(messageSummaryList.get(i).getMessage_id(), i);
            view.updateMessageList(messageSummaryList);
        }

        /**
         * Stores the count and forwards it to the view with no checks.
         */
        private void setBadge(int badge) {
            this.badge = badge;
            view.updateBadge(badge);
        }

        private List<MessageSummary> getMessageSummaryList() {
            return messageSummaryList;
        }

        private int getBadge() {
            return badge;
        }

        private Map<String, Integer> getMessageIdAndIndexMapping() {
            return messageIdAndIndexMapping;
        }
    }
}
