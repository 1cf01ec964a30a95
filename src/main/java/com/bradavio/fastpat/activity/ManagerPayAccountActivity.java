/*
 * Lets the user view and change a pay account made of an account number and a holder name. On
 * create it registers with EventBus and asks DataLoader for the saved account, which arrives as an
 * AliPayInfo event and fills both fields. Submitting sends both values as JSON.
 * changeAlipayCallback turns the reply into a ResponseState tagged "change_alipay", which
 * onReceiveMsg(ResponseState) shows as a toast.
 */
package com.bradavio.fastpat.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavio.fastpat.R;
import com.bradavio.fastpat.api.DataLoader;
import com.bradavio.fastpat.api.JinbiApi;
import com.bradavio.fastpat.http.MainThreadCallback;
import com.bradavio.fastpat.model.AliPayInfo;
import com.bradavio.fastpat.model.ResponseState;
import com.bradavio.fastpat.utils.JsonUtils;
import com.bradavio.fastpat.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Callback;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ManagerPayAccountActivity extends BaseActivity implements View.OnClickListener {

    private static final String tag = ManagerPayAccountActivity.class.getSimpleName();
    private RelativeLayout titleBar;
    private EditText accountNumberEdit;
    private EditText accountNameEdit;
    private Button doneButton;
    /**
     * Keys of the submitted JSON map: alipayIdKey carries the account number and alipayNameKey the
     * name.
     */
    private static final String alipayNameKey = "alipay_name";
    protected static final String alipayIdKey = "alipay_id";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before initViews, so the AliPayInfo posted for loadAlipayAccount is received.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_manager_pay_account);
        initViews();
    }

    private void initViews() {
        // The screen title comes from the launching intent's "title" extra.
        String title = getIntent().getStringExtra("title");
        titleBar = (RelativeLayout) findViewById(R.id.manager_pay_account_title_bar);
        TextView titleName = (TextView) titleBar.findViewById(R.id.title_bar_name);
        titleName.setText(title);
        ImageView back = (ImageView) titleBar.findViewById(R.id.title_bar_back_image);
        accountNumberEdit = (EditText) findViewById(R.id.manager_pay_account_number_edit);
        accountNameEdit = (EditText) findViewById(R.id.manager_pay_account_name_edit);
        doneButton = (Button) findViewById(R.id.manager_pay_account_done_btn);
        back.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        accountNumberEdit.setOnClickListener(this);
        accountNameEdit.setOnClickListener(this);
        DataLoader.loadAlipayAccount();
        // Cursors stay hidden until a field is tapped; onClick turns them on and
        // submitAlipayAccount turns them off again.
        setEditCursorVisible(false);

    }

    private void setEditCursorVisible(boolean isVisible) {
        accountNumberEdit.setCursorVisible(isVisible);
        accountNameEdit.setCursorVisible(isVisible);
    }

    /**
     * 换绑支付宝账户
     */
    private void submitAlipayAccount() {
        setEditCursorVisible(false);
        String accountNumber = accountNumberEdit.getText().toString();
        String name = accountNameEdit.getText().toString();
        // If either field is empty, it stops here with a toast and sends no request.
        if (TextUtils.isEmpty(accountNumber) || TextUtils.isEmpty(name)) {
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put(alipayIdKey, accountNumber);
        map.put(alipayNameKey, name);
        JinbiApi.alipayAccount(JsonUtils.toJson(map), changeAlipayCallback);

    }

    private Callback changeAlipayCallback = new MainThreadCallback() {
        @Override
        public void handleResponse(String msg, String url) {
            LogUtils.debug("devtag", "alipay account:" + msg);
            // A reply that cannot be parsed becomes code 40000, so subscribers still get an error
            // result. Every result is tagged "change_alipay" to set it apart from other
            // ResponseState posts.
            ResponseState response = JsonUtils.fromJson(msg, ResponseState.class);
            if (response == null) {
                response = new ResponseState();
                response.setCode(40000);
            }
            response.setDes("change_alipay");
            EventBus.getDefault().post(response);

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(ResponseState response) {
        // Only results whose description contains "change_alipay" are handled. Code 200 shows a
        // toast and may change the button text; anything else shows the server's error text.
        if (!response.getDes().contains("change_alipay")) {
            return;
        }
        if (response != null && response.getCode() == 200) {
            String message;
            if (doneButton.getText().toString().equals("")) {
                message = "";
            } else {
                message = "";
                doneButton.setText("");
            }
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, response.getErr(), Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(AliPayInfo aliPayInfo) {

        // A reply with no data leaves the fields as they were; the button text changes only when
        // both fields end up non-empty.
        AliPayInfo.AliPay alipayInfo = aliPayInfo.getData();
        if (alipayInfo != null) {
            LogUtils.debug("devtag", tag + "" + alipayInfo.getAlipay_id());
            accountNumberEdit.setText(alipayInfo.getAlipay_id());
            accountNameEdit.setText(alipayInfo.getAlipay_name());
        }

        if (!TextUtils.isEmpty(accountNumberEdit.getText().toString()) && !TextUtils.isEmpty(accountNameEdit.getText().toString()))
            doneButton.setText("");

    }

    @Override
    public void onClick(View v) {
        // Tapping either field only turns the cursors on; focus and typing are left to EditText.
        switch (v.getId()) {
            case R.id.title_bar_back_image:
                finish();
                break;

            case R.id.manager_pay_account_number_edit:
            case R.id.manager_pay_account_name_edit:
                setEditCursorVisible(true);
                break;

            case R.id.manager_pay_account_done_btn:
                submitAlipayAccount();
                break;


        }
    }


}
