package com.evnefen.portal.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnefen.portal.R;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiRequests;

/**
 * The int extra under "FLAG" picks the mode: 1 edits the name, 2 the nickname.
 */
public class EnterNameOrNickNameActivity extends BaseActivity {

    private LinearLayout nickNameLayout;
    private LinearLayout nameLayout;
    private TextView nickTextView;
    private TextView nameTextView;
    private EditText nameEditText;
    private EditText nickEditText;
    static final int TYPE_NAME = 1;
    static final int TYPE_NICK = 2;

    private String typeExtraKey = "FLAG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity(R.layout.activity_enternameorid);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nametv:
                if ("".equals(validateName())) {

                    // The name goes in the second text argument and the nickname in the third; the
                    // unused ones are sent as empty strings.
                    ApiRequests.modifyUserInfo(currentActivity, "",
                            nameEditText.getText().toString(), "",
                            loginAwareHandler, app.getRequestQueue());
                } else {
                    showLongToast(validateName());
                }
                break;
            case R.id.nicktv:
                if ("".equals(validateNickName())) {

                    ApiRequests.modifyUserInfo(currentActivity, "",
                            "", nickEditText.getText().toString(), 
                            loginAwareHandler,
                            app.getRequestQueue());
                } else {
                    showLongToast(validateNickName());
                }
                break;
        }
    }

    @Override
    protected void onRequestStart(int code) {

    }

    @Override
    protected void onRequestResult(int code, int result, String resStr) {
        JSONObject json;
        try {
            json = new JSONObject(resStr);
            if ("000000".equals(json.getString("errorNo"))) {
                showLongToast(json.getString("errorMsg"));
                // On success the screen closes; on any other errorNo it stays open with the
                // message shown.
                finish();
            } else {
                showLongToast(json.getString("errorMsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRequestError(int code, int result, String resStr) {

    }

    @Override
    protected boolean shouldInterceptResponse(int code, int result,
            String resStr) {
        return false;
    }

    @Override
    protected void initViews() {
        nickNameLayout = (LinearLayout) findViewById(R.id.nickNameLL);
        nameLayout = (LinearLayout) findViewById(R.id.nameLL);
        nickTextView = (TextView) findViewById(R.id.nicktv);
        nameTextView = (TextView) findViewById(R.id.nametv);
        nameEditText = (EditText) findViewById(R.id.nameEditText2);
        nickEditText = (EditText) findViewById(R.id.nickEditText1);

        nickTextView.setOnClickListener(this);
        nameTextView.setOnClickListener(this);
    }

    /**
     * 验证姓名
     */
    private String validateName() {
        // Only emptiness is checked, so a name made only of spaces passes.
        if (nameEditText.getText().length() < 1) {
            return "姓名不能为空";
        }
        return "";
    }

    /**
     * 验证昵称
     */
    private String validateNickName() {
        if (nickEditText.length() < 1) {
            return "昵称不能为空";
        }
        return "";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the title and layout visibility are set again each time. The
        // intent must carry extras; a FLAG other than 1 or 2 sets no title and leaves both layouts
        // as inflated.
        extras = getIntent().getExtras();

        switch (extras.getInt(typeExtraKey)) {
            case TYPE_NAME:
                initTitleBar("设置姓名", true);
                nickNameLayout.setVisibility(View.GONE);
                nameLayout.setVisibility(View.VISIBLE);
                break;
            case TYPE_NICK:
                initTitleBar("设置昵称", true);
                nickNameLayout.setVisibility(View.VISIBLE);
                nameLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initData() {

    }

}
