/*
 * Handles the confirm tap of the delete password dialog: a new thread posts the typed password, a
 * safekey and the loaded record's id to the server's delete action, stores the returned numeric
 * error code in the activity's delError, and sends DELSUCCESS to the activity's handler, or FAIL
 * on a non-200 status or any exception. The handler then reads delError on the UI thread to pick
 * the toast.
 */
package com.belrevik.oao8.tinyrecruit;

import android.util.Log;
import android.view.View;

import com.belrevik.oao8.util.DES2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

class DeleteClickListener implements View.OnClickListener {
    private final TinyRecruitContent content;

    DeleteClickListener(TinyRecruitContent content) {
        this.content = content;
    }

    @Override
    public void onClick(View v) {
        // The request runs off the UI thread because HttpClient.execute blocks; results reach the
        // UI only through handler messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient client = content.app.getHttpClient();
					String url = content.app.URI + "?m=once&c=del";
					HttpPost request = new HttpPost(url);
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    // Reads content.password when the thread runs, so it uses the EditText of
                    // whichever password dialog the activity built most recently.
                    String password2 = content.password.getText().toString().trim();
                    params.add(new BasicNameValuePair("password", password2));
                    String safekey = DES2.encode("YOUR_KEY", "YOUR_KEY");
                    params.add(new BasicNameValuePair("safekey", safekey));
                    /** 获取参数 */
                    String id = content.recruit.getId().trim();
                    params.add(new BasicNameValuePair("id", id));
                    request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                    HttpResponse response = client.execute(request);
                    if (response.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = response.getEntity();
                        String result = EntityUtils.toString(entity);
						Log.i("TinyResumContent", result);
                        JSONObject jsonObject = new JSONObject(result);
                        // delError must be assigned before the message is sent, since the handler
                        // reads it when DELSUCCESS arrives; a missing or non-numeric "error" makes
                        // Integer.valueOf throw, which lands in the catch and sends FAIL.
                        content.delError = Integer.valueOf(jsonObject.optString("error"));
                        content.handler.sendEmptyMessage(TinyRecruitContent.DELSUCCESS);
                    } else {
                        response.getEntity().consumeContent();
                        content.handler.sendEmptyMessage(TinyRecruitContent.FAIL);
                    }
                } catch (Exception e) {
                    content.handler.sendEmptyMessage(TinyRecruitContent.FAIL);
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
