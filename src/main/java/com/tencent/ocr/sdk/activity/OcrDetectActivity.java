/*
 * Hosts the camera fragment in a plain FrameLayout and forwards the album result and the back key
 * to it, so the fragment decides both outcomes. Landscape is requested only when the shared
 * CustomConfigUi says so, and only at creation.
 */
package com.tencent.ocr.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.tencent.ocr.sdk.base.R;
import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.common.SdkCommonCache;
import com.tencent.ocr.sdk.fragment.OcrDetectFragment;

/**
 * Holds the camera screen; the album's result comes here and goes on to it.
 */
public class OcrDetectActivity extends Activity {
    private OcrDetectFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomConfigUi configUi = SdkCommonCache.Holder.DEFAULT.customConfigUi;
        if (configUi != null && configUi.isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.txy_ocr_container);
        setContentView(container);
        // Looking the fragment up first keeps the one the FragmentManager restored on re-creation,
        // instead of stacking a second one on top of it.
        fragment = (OcrDetectFragment) getFragmentManager().findFragmentById(R.id.txy_ocr_container);
        if (fragment == null) {
            fragment = new OcrDetectFragment();
            getFragmentManager().beginTransaction().add(R.id.txy_ocr_container, fragment).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onCreate always sets fragment, so it is set by the time a result arrives.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish the Activity by itself; what happens is
        // left to cancelByUser.
        fragment.cancelByUser();
    }
}
