/*
 * Shows one media item whose location arrives in the PATH extra. Image suffixes are loaded into
 * the ImageView with Glide and the video view is hidden. Video suffixes hide the image and start
 * playback in the VideoView with a standard MediaController. The title text tells which kind is
 * shown.
 */
package com.pro.backups.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.pro.backups.R;

public class PlayerActivity extends BaseActivity {
    private ImageView iv;
    private VideoView vv;
    private TextView tv_title;

    private String path = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        iv = findViewById(R.id.iv);
        vv = findViewById(R.id.vv);
        tv_title = findViewById(R.id.tv_title);

        path = getIntent().getStringExtra("PATH");

        // Matching is on exact, case-sensitive suffixes, so a path ending in ".JPG" fits neither
        // branch and both views keep their layout state.
        if (path.endsWith(".bmp") || path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png") || path.endsWith(".gif")) {
            tv_title.setText("图片详情");
            vv.setVisibility(View.GONE);
            Glide.with(this)
                    .load(path)
                    .into(iv);

        } else if (path.endsWith(".avi") || path.endsWith(".mov") || path.endsWith(".rmvb") || path.endsWith(".rm") || path.endsWith(".flv") || path.endsWith(".mp4") || path.endsWith(".3gp")) {
            tv_title.setText("视频详情");
            iv.setVisibility(View.GONE);
            vv.setVideoURI(Uri.parse(path));
            // The controller is linked in both directions, so its buttons drive vv and vv can show
            // it.
            MediaController mediaController = new MediaController(PlayerActivity.this);
            vv.setMediaController(mediaController);
            mediaController.setMediaPlayer(vv);
            vv.start();
        }
    }

    /**
     * Public with a single View parameter, which is the signature a layout onClick attribute
     * requires.
     */
    public void back(View view) {
        finish();
    }
}
