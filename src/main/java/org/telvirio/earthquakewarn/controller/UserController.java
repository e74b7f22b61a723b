/*
 * Submits the user's feedback text as a single content field to the feedback endpoint; the
 * caller's handler receives the server's reply.
 */
package org.telvirio.earthquakewarn.controller;

import com.loopj.android.http.RequestParams;

import org.telvirio.earthquakewarn.api.ApiHttpClient;
import org.telvirio.earthquakewarn.api.BaseResponseHandler;

/**
 * 提交意见反馈 controller
 */
public class UserController {

    public static void userinfoFeedback(String content, final BaseResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("content", content);
        ApiHttpClient.post("/feedback/userinfoFeedback", params, handler);
    }

}
