package com.bradavio.fastpat.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavio.fastpat.activity.CampaignWebActivity;
import com.bradavio.fastpat.model.MsgInfo;
import com.bradavio.fastpat.utils.PriceFormatter;
import com.bumptech.glide.Glide;

/**
 * 首页活动弹窗：活动图片，点图片打开活动页，“×”关闭
 */
public class CampaignDialog extends Dialog {

    /**
     * Builds the whole dialog in code: a centred vertical column with a close mark on top and the
     * campaign image below. msgInfo.getData() must be non-null here, because the title and image
     * URL are read at once. Tapping the image starts CampaignWebActivity with the title and url as
     * extras, then closes the dialog.
     */
    public CampaignDialog(final Context context, final MsgInfo msgInfo) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView closeText = new TextView(context);
        closeText.setText("×");
        closeText.setTextSize(24);
        closeText.setTextColor(Color.DKGRAY);
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(closeText);

        ImageView image = new ImageView(context);
        // The title doubles as the image's content description, so accessibility services read the
        // campaign title.
        image.setContentDescription(msgInfo.getData().getTitle());
        image.setAdjustViewBounds(true);
        // The image is 280 dp wide, converted with PriceFormatter.toPixels, which gives 840 px at
        // density 3. adjustViewBounds lets the height follow the picture's aspect ratio.
        layout.addView(image, new LinearLayout.LayoutParams(PriceFormatter.toPixels(280, context),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Glide loads the image asynchronously, so the dialog can show before the picture arrives.
        Glide.with(context).load(msgInfo.getData().getImg()).into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title and url are read from msgInfo again at tap time, not copied at
                // construction.
                Intent intent = new Intent(context, CampaignWebActivity.class);
                intent.putExtra("title", msgInfo.getData().getTitle());
                intent.putExtra("url", msgInfo.getData().getUrl());
                context.startActivity(intent);
                // The activity is started before dismiss, so the dialog closes only once the page
                // is on its way.
                dismiss();
            }
        });
        setContentView(layout);
    }
}
