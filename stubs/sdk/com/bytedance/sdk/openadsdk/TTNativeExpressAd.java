// Stand-in for the ad SDK's express ad (see TTAdSdk): its view is a solid-colour View of the
// slot's size; a click on it reports onAdClicked. An interstitial shows that view in a dialog.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class TTNativeExpressAd {
    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onRenderFail(View view, String msg, int code);
        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    private final Context context;
    private final AdSlot slot;
    private final int color;
    private ExpressAdInteractionListener listener;
    private View view;

    TTNativeExpressAd(Context context, AdSlot slot, int color) {
        this.context = context;
        this.slot = slot;
        this.color = color;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is dropped here, unlike the real SDK, which reports a download ad's progress to
     * it.
     */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    /** 2: the ad opens a page in the browser; 4 would be a download ad. */
    public int getInteractionType() {
        return 2;
    }

    public void render() {
        view = new View(context);
        view.setBackgroundColor(color);
        // a height of 0 leaves it to the template: the stand-in's template is square
        int height = slot.height > 0 ? slot.height : slot.width;
        view.setLayoutParams(new ViewGroup.LayoutParams(slot.width, height));
        view.setOnClickListener(v -> listener.onAdClicked(v, getInteractionType()));
        listener.onRenderSuccess(view, slot.width, height);
    }

    public void showInteractionExpressAd(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(view);
        dialog.setOnDismissListener(d -> ((AdInteractionListener) listener).onAdDismiss());
        dialog.show();
        listener.onAdShow(view, getInteractionType());
    }

    public void destroy() {
        listener = null;
    }
}
