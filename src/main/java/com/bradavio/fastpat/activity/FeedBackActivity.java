/*
 * Collects a feedback text, a contact field and any number of screenshots, then uploads them in
 * one multipart request. Tapping add opens ImageSelectorUtils with REQUEST_PHOTO. onActivityResult
 * receives the chosen paths, appends them to images and inserts a thumbnail for each. commit sends
 * the token, both texts and every collected file to FEEDBACK_URL, and closes the screen only on
 * code 200.
 */
package com.bradavio.fastpat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.api.JinbiApi;
import com.bradavio.fastpat.http.MainThreadCallback;
import com.bradavio.fastpat.model.ResponseState;
import com.bradavio.fastpat.utils.AppPrefs;
import com.bradavio.fastpat.utils.JsonUtils;
import com.bradavio.fastpat.utils.PriceFormatter;
import com.donkingliang.imageselector.utils.ImageSelectorUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 意见反馈：问题描述、联系方式和截图（从相册选），提交时连同 token 以 multipart 上传
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    private static final String FEEDBACK_URL = "https://backend.example/jinbi/feedback";
    private static final int REQUEST_PHOTO = 1;
    private EditText contentEdit;
    private EditText contactEdit;
    private LinearLayout imagesLayout;
    /**
     * Grows across picks and is never trimmed. Every file in it is uploaded on commit.
     */
    private List<File> images = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
    }

    private void initViews() {
        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.feedback_title_bar);
        TextView titleText = (TextView) titleBar.findViewById(R.id.title_bar_name);
        titleText.setText("意见反馈");
        ImageView backBtn = (ImageView) titleBar.findViewById(R.id.title_bar_back_image);
        backBtn.setOnClickListener(this);
        contentEdit = (EditText) findViewById(R.id.feedback_content);
        contactEdit = (EditText) findViewById(R.id.feedback_contact);
        imagesLayout = (LinearLayout) findViewById(R.id.feedback_images);
        findViewById(R.id.feedback_add_image).setOnClickListener(this);
        findViewById(R.id.feedback_commit).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK && data != null) {
            // Each pick appends its paths, so choosing the same photo twice puts it into the
            // upload twice.
            for (String path : data.getStringArrayListExtra("select_result")) {
                File file = new File(path);
                images.add(file);
                // 缩略图排在“添加图片”前面
                ImageView image = new ImageView(this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // 64 is the thumbnail edge and 8 the gap, both converted with
                // PriceFormatter.toPixels.
                int size = PriceFormatter.toPixels(64, this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.rightMargin = PriceFormatter.toPixels(8, this);
                // Inserting at childCount - 1 keeps the last child at the end. Example: with only
                // that child, childCount is 1 and the first thumbnail goes to index 0.
                imagesLayout.addView(image, imagesLayout.getChildCount() - 1, params);
                Glide.with(this).load(file).into(image);
            }
        }
    }

    /**
     * 提交反馈
     */
    private void commit() {
        // The fields are sent as they are, empty strings included. No check runs before upload.
        Map<String, String> map = new HashMap<>();
        map.put("token", AppPrefs.getToken());
        map.put("content", contentEdit.getText().toString());
        map.put("contact", contactEdit.getText().toString());
        JinbiApi.uploadFiles(FEEDBACK_URL, map, "images", images, new MainThreadCallback() {
            @Override
            public void handleResponse(String result, String url) {
                final ResponseState state = JsonUtils.fromJson(result, ResponseState.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null parse result is treated as a failed submission.
                        if (state == null) {
                            Toast.makeText(FeedBackActivity.this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(FeedBackActivity.this, state.getMsg(), Toast.LENGTH_SHORT).show();
                        // On any other code the screen stays open with its input, so the user can
                        // submit again.
                        if (state.getCode() == 200) {
                            finish();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back_image:
                finish();
                break;
            case R.id.feedback_add_image:
                ImageSelectorUtils.openPhoto(this, REQUEST_PHOTO);
                break;
            case R.id.feedback_commit:
                commit();
                break;
        }
    }
}
