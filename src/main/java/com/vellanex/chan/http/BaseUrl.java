package com.vellanex.chan.http;

public final class BaseUrl {

    // the API server's base path; the system property "chan.api" (host[:port]) points it elsewhere
    private static final String BASE_PATH = "https://" + System.getProperty("chan.api", "203.0.113.10") + "/api/v1/";

    // Personal
    public static class Personal {

        /**
         * Segment shared by every account endpoint below; for example, login ends in
         * "/api/v1/personal/login".
         */
        private static final String PERSONAL = BASE_PATH + "personal/";

        /**
         * Each constant is PERSONAL plus the exact endpoint name, so the spelling must match the
         * server path character for character.
         */
        public static final String register = PERSONAL + "register";

        public static final String login = PERSONAL + "login";

        public static final String sendCode = PERSONAL + "sendCode";

        public static final String updatePwd = PERSONAL + "updatePwd";

        public static final String getUserInfo = PERSONAL + "getUserInfo";

        public static final String getDefaultAddress = PERSONAL + "getDefaultAddress";

        public static final String getReceiveAddressList = PERSONAL + "getReceiveAddressList";

        public static final String getAreaByParentId = PERSONAL + "getAreaByParentId";

        public static final String deleteAddress = PERSONAL + "deleteAddress";

        public static final String setDefaultAddress = PERSONAL + "setDefaultAddress";

        public static final String addReceiveAddress = PERSONAL + "addReceiveAddress";

        public static final String getUserByMobile = PERSONAL + "getUserByMobile";

        public static final String feedback = PERSONAL + "feedback";

        public static final String checkVersion = PERSONAL + "checkVersion";

        public static final String forgetPwd = PERSONAL + "forgetPwd";

    }

    // Im
    public static class Im {

        /**
         * Segment for the friend and contact endpoints; getContactList ends in
         * "/api/v1/im/getContactList".
         */
        private static final String IM = BASE_PATH + "im/";

        public static final String getFriendApplyList = IM + "getFriendApplyList";

        public static final String deleteFriendApply = IM + "deleteFriendApply";

        public static final String confirmApply = IM + "confirmApply";

        public static final String applyFriend = IM + "applyFriend";

        public static final String getContactList = IM + "getContactList";

    }

    // Item
    public static class Item {

        /**
         * Segment for the item listing endpoints.
         */
        private static final String ITEM = BASE_PATH + "item/";

        public static final String getTopItemList = ITEM + "getTopItemList";

        public static final String getItemPage = ITEM + "getItemPage";

    }

    // Order
    public static class Order {

        /**
         * Segment for the order endpoints; buyItem ends in "/api/v1/order/buyItem".
         */
        private static final String ORDER = BASE_PATH + "order/";

        public static final String getOrderPage = ORDER + "getOrderPage";

        public static final String buyItem = ORDER + "buyItem";

    }

    // Pay
    public static class Pay {

        /**
         * Segment for the account and cash endpoints; addOrder is under "pay/", not "order/".
         */
        private static final String PAY = BASE_PATH + "pay/";

        public static final String getAccountList = PAY + "getAccountList";

        public static final String addAccount = PAY + "addAccount";

        public static final String deleteAccount = PAY + "deleteAccount";

        public static final String applyCash = PAY + "applyCash";

        public static final String addOrder = PAY + "addOrder";

    }

}
