/*
 * Stand-in for the IM SDK's RongIMClient (no registry serves the SDK): the connect callback and
 * its error codes, as this app uses them.
 */
package io.rong.imlib;

public class RongIMClient {

    public enum ErrorCode {
        RC_CONN_REFUSED("连接被拒绝");

        private final String message;

        ErrorCode(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public abstract static class ConnectCallback {

        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }
}
