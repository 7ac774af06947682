package com.company.qbucks.utils;

public interface MyNetworkCallListener {
    /**
     * @param type 0 on success, with the server's JSONObject; otherwise a failure
     */
    void response(int type, Object response);
}
