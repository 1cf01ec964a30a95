/*
 * Builds a shareable income image from a chosen background, a QR code and the stored gold balance,
 * and opens a share panel for it. `loadImages` fills `imageList` from the fixed URL array and
 * selects the first entry. Every selection, whether from the list, the arrows or startup, goes
 * through `selectImage`. That method marks the item, refreshes the horizontal list and starts an
 * asynchronous bitmap load that ends by setting `bgImage`. The share button shares whatever bitmap
 * `bgImage` currently shows, and `shareListener` posts a `ShareGoldEvent` carrying `taskId` when
 * sharing starts.
 */
package com.bradavio.fastpat.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.google.zxing.common.QRCodeUtil;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.adapter.ShareGoldAdapter;
import com.bradavio.fastpat.model.ShareGoldEvent;
import com.bradavio.fastpat.model.ShareGoldImage;
import com.bradavio.fastpat.utils.AppPrefs;
import com.bradavio.fastpat.utils.LogUtils;
import com.bradavio.fastpat.utils.ScreenUtils;
import com.bradavio.fastpat.utils.ShareUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ShareGoldActivity extends BaseActivity implements View.OnClickListener {

    //可选的分享背景图
    private static final String[] imageUrls = {
            "http://203.0.113.10/img/head1.png",
            "http://203.0.113.10/img/head2.png",
            "http://203.0.113.10/img/head3.png",
            "http://203.0.113.10/img/head4.png",
            "http://203.0.113.10/img/head5.png"
    };

    private RecyclerView bgList;
    private Button shareButton;
    /**
     * Comes from the "taskId" intent extra and is -1 when the extra is absent; it is only
     * forwarded in the `ShareGoldEvent`.
     */
    private int taskId;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private ImageView bgImage;
    /**
     * Index of the current background in `imageList`; the arrow handlers change it before calling
     * `selectImage`.
     */
    private int selectedIndex = 0;
    /**
     * Created on the main thread so that `loadImage` can post the finished bitmap to the UI.
     */
    private Handler handler = new Handler();
    private ArrayList<ShareGoldImage> imageList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_gold);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        taskId = getIntent().getIntExtra("taskId", -1);

        RelativeLayout titleBar = (RelativeLayout)findViewById(R.id.share_gold_title_bar);
        TextView nameText = (TextView)titleBar.findViewById(R.id.title_bar_name);
        nameText.setText("晒收入");
        ImageView backImage = (ImageView)titleBar.findViewById(R.id.title_bar_back_image);
        backImage.setOnClickListener(this);

        bgList = (RecyclerView)findViewById(R.id.share_gold_bg_list);
        shareButton = (Button)findViewById(R.id.share_gold_btn);
        leftArrow = (ImageView)findViewById(R.id.share_gold_left);
        rightArrow = (ImageView)findViewById(R.id.share_gold_right);
        bgImage = (ImageView)findViewById(R.id.share_gold_bg);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        imageList = new ArrayList<>();

        // The adapter shares `imageList` with the activity, so `selectImage` updates selection
        // flags in place and only needs `notifyDataSetChanged`.
        ShareGoldAdapter adapter = new ShareGoldAdapter(this, imageList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        bgList.setLayoutManager(linearLayoutManager);
        bgList.setAdapter(adapter);
        adapter.setListener(new ShareGoldAdapter.OnGoldClickListener() {
            @Override
            public void onGoldClick(int position, ShareGoldImage image) {
                selectImage(position);
            }
        });

        // Must run after the adapter and listener are set, because it ends in `selectImage(0)`,
        // which uses `bgList`'s adapter.
        loadImages();
    }

    private void loadImages() {
        for (int i = 0; i < imageUrls.length; i++) {
            ShareGoldImage image = new ShareGoldImage();
            image.setUrl(imageUrls[i]);
            imageList.add(image);
        }
        selectImage(0);
    }

    /**
     * Runs in two stages. The background is fetched asynchronously; the callback then draws the QR
     * code and balance onto it with `composeBitmap` and hands the result to the main thread. Each
     * selection starts its own load.
     */
    private void loadImage(final String imgUrl) {
        LogUtils.debug("harris", "img url:" + imgUrl);
        ScreenUtils.loadBitmap(imgUrl, new ScreenUtils.BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap resource) {
                LogUtils.debug("harris", "img download success");
                try {
                    float balance = AppPrefs.getGoldBalance();
                    Bitmap qrCodeBitmap = QRCodeUtil.createQRCode("https://www.baidu.com/");
                    final Bitmap shareBitmap = ScreenUtils.composeBitmap(ShareGoldActivity.this, resource, qrCodeBitmap, balance);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            bgImage.setImageBitmap(shareBitmap);
                        }
                    });
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void selectImage(int selected) {
        LogUtils.debug("harris", "selected:" + selected);
        if (selectedIndex < 0 || selectedIndex >= imageList.size()) {
            LogUtils.error("harris", "selected error:" + selected);
            return;
        }
        selectedIndex = selected;
        // Exactly one item ends up selected: the one at `selected`. Every other item's flag is
        // cleared, so the list can highlight a single entry.
        for (int i = 0; i < imageList.size(); i++) {
            ShareGoldImage img = imageList.get(i);
            if (selected == i) {
                img.setSelected(true);
            } else {
                img.setSelected(false);
            }
        }
        loadImage(imageList.get(selected).getUrl());
        bgList.smoothScrollToPosition(selected);
        bgList.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_back_image:
                finish();
                break;
            case R.id.share_gold_left:
                // Wraps around. With 5 images, pressing left at index 0 jumps to 4; an
                // out-of-range index also jumps to the last item.
                if (selectedIndex > 0 && selectedIndex < imageList.size()) {
                    --selectedIndex;
                } else {
                    selectedIndex = imageList.size() - 1;
                }
                selectImage(selectedIndex);
                break;
            case R.id.share_gold_right:
                // Wraps around the other way. With 5 images, pressing right at index 4 goes back
                // to 0.
                if (selectedIndex >= 0 && selectedIndex < imageList.size() - 1) {
                    ++selectedIndex;
                } else {
                    selectedIndex = 0;
                }
                selectImage(selectedIndex);
                break;
            case R.id.share_gold_btn:
                // Shares the bitmap currently shown in `bgImage`. If the asynchronous load has not
                // finished, this may still be an earlier background, or nothing at all, in which
                // case only an error is logged.
                Bitmap shareBitmap = ScreenUtils.drawableToBitmap(bgImage.getDrawable());
                if (shareBitmap != null) {
                    ShareUtils.shareBitmapPanel(this, shareBitmap, shareListener);
                } else {
                    LogUtils.error("harris", "share img load failed");
                }
                break;
            default:
                break;
        }
    }

    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            // The event is posted when sharing starts, before any success or cancel result, so it
            // also fires for shares that are later cancelled or fail.
            EventBus.getDefault().post(new ShareGoldEvent(taskId));
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(ShareGoldActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            LogUtils.debug("harris", share_media + " 分享错误");
            Toast.makeText(ShareGoldActivity.this, "分享错误", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            LogUtils.debug("harris", share_media + " 分享取消");
            Toast.makeText(ShareGoldActivity.this, "分享取消", Toast.LENGTH_SHORT).show();
        }
    };
}
