package com.evtebex.android.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.evtebex.android.R;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

public class TestvideoActivity extends AppCompatActivity {
	private JCVideoPlayerStandard videoPlayer;
	String videoUrl;
	@Override
	public void onBackPressed() {
		// When backPress() returns true the back press ends here and the activity stays open.
		if (JCVideoPlayerStandard.backPress()) return;
		super.onBackPressed();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_testvideo);
		videoUrl="https://media.sample-host.example:8766/uploads/20180314/20180314121010_hjGFDjklZXCvbnm.mov";
		videoPlayer = (JCVideoPlayerStandard) findViewById(R.id.jiecao_Player);
		videoPlayer.setUp(videoUrl, 0, "视频");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// releaseAllVideos() runs on every pause, after the superclass call.
		JCVideoPlayerStandard.releaseAllVideos();
	}
}
