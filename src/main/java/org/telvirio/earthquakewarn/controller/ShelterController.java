/*
 * Looks up shelters within a fixed radius of a coordinate by calling a shelter web service
 * directly with OkHttp rather than through the app's API client. A subclass supplies
 * onShelterSuccess, and the constructor fixes the query address. request runs the call
 * asynchronously and parses the JSON array reply into ShelterData objects, or shows an error
 * toast.
 */
package org.telvirio.earthquakewarn.controller;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.telvirio.earthquakewarn.R;
import org.telvirio.earthquakewarn.config.AppContext;
import org.telvirio.earthquakewarn.model.ShelterData;
import org.telvirio.earthquakewarn.util.ToastUtil;
import org.telvirio.earthquakewarn.util.WaitingUtil;

public abstract class ShelterController {
    static String URL = "https://api.eewpchina.com/sharedata/shelter/distance?center=";

    private Context context;
    private final String url;

    public ShelterController(Context context, double lat, double lon) {
        this.context = context;
        // Latitude comes before longitude in the center value; e.g. lat 26.08 and lon 119.3 give
        // center=26.08,119.3 with a radius of 50.
        url = URL + lat + "," + lon + "&radius=50&access_token=YOUR_ACCESS_TOKEN";
    }

    public void request() {
        WaitingUtil.show(context);
        OkHttpClient okHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
            .url(url)
            .build();

        final Call call = okHttpClient.newCall(request);
        // enqueue runs the callbacks on an OkHttp worker thread, so onShelterSuccess is not called
        // on the main thread.
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                WaitingUtil.dismiss();
                if (response != null) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        String res = body.string();
                        try {
                            // Any reply body, including one from an error status, goes to Gson. A
                            // body that is not a shelter array ends in the server-error toast, and
                            // an empty body yields a null list that is passed on.
                            List<ShelterData> shelterList = new Gson().fromJson(res,  new TypeToken<ArrayList<ShelterData>>() {
                            }.getType());
                            onShelterSuccess(shelterList);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showToastShort(AppContext.getInstance(), R.string.server_error);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                WaitingUtil.dismiss();
                if (e instanceof SocketTimeoutException) {
                    ToastUtil.showToastShort(context, R.string.timeout);
                } else {
                    ToastUtil.showToastShort(context, R.string.server_error);
                }
            }
        });
    }

    public abstract void onShelterSuccess(List<ShelterData> shelters);

}
