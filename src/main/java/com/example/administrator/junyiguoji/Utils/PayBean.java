/*
 * Holds the response of the payment order request, parsed with Gson: status and message, plus a
 * data block with the signed fields of a WeChat pay request. The class has only getters, so its
 * values arrive through deserialization.
 */
package com.example.administrator.junyiguoji.Utils;

import com.google.gson.annotations.SerializedName;

/**
 * 微信支付下单接口的返回
 */
public class PayBean {
    private int status;
    private String message;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * The signed order fields; the pay test checks that each one is copied into the PayReq sent to
     * WeChat.
     */
    public static class DataBean {
        private String appid;
        private String partnerid;
        private String prepayid;
        private String noncestr;
        private String timestamp;
        /**
         * The JSON key is a Java keyword, so the annotation maps it onto packageX.
         */
        @SerializedName("package")
        private String packageX;
        private String sign;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getPackageX() {
            return packageX;
        }

        public String getSign() {
            return sign;
        }
    }
}
