package ads.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import com.google.android.gms.internal.ads.ih0;
import com.google.android.gms.internal.ads.ot;

import advertising.AdListener;
import advertising.AdSize;

import org.checkerframework.checker.initialization.qual.NotOnlyInitialized;

/**
 * Lays out at most one child, centred, and forwards ad configuration to adView.
 */
public final class AdContainerView extends ViewGroup {

    @NotOnlyInitialized
    private ot adView;

    public AdContainerView(Context context) {
        super(context);
        adView = new ot();
    }

    /**
     * Returns the ad listener that was set by {@link #setAdListener}.
     *
     * @return The {@link AdListener}.
     */
    @RecentlyNonNull
    public AdListener getAdListener() {
        return adView.e();
    }

    /**
     * Returns the ad size that was set by {@link #setAdSize} or the {@link AdSize} being used by
     * the banner ad.
     *
     * @return The {@link AdSize}, or {@code null} if none is available.
     */
    @RecentlyNullable
    public AdSize getAdSize() {
        return adView.f();
    }

    /**
     * Returns the ad unit ID that was set by {@link #setAdUnitId}.
     *
     * @return The ad unit ID.
     */
    @RecentlyNonNull
    public String getAdUnitId() {
        return adView.h();
    }

    @Override
    protected void onLayout(
            boolean changed, int left, int top, int right, int bottom) {
        // Only the first child is measured and placed; any further children are ignored.
        View child = getChildAt(0);

        // A GONE child takes no space, so nothing is positioned.
        if (child == null || child.getVisibility() == GONE) {
            return;
        }

        final int widthInPixels = child.getMeasuredWidth();
        final int heightInPixels = child.getMeasuredHeight();

        // The left and top arguments are this view's edges in its parent, so this is half the free
        // space. For example, left 0, right 400 and child width 320 gives childLeft 40.
        final int childLeft = (right - left - widthInPixels) / 2;
        final int childTop = (bottom - top - heightInPixels) / 2;

        child.layout(childLeft, childTop, childLeft + widthInPixels, childTop + heightInPixels);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child = getChildAt(0);
        int widthInPixels = 0;
        int heightInPixels = 0;
        // A visible child is measured with this view's own specs, and its size becomes the wanted
        // size.
        if (child != null && child.getVisibility() != GONE) {
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            widthInPixels = child.getMeasuredWidth();
            heightInPixels = child.getMeasuredHeight();
        } else {
            // With no visible child, the size falls back to the configured ad size. A
            // NullPointerException is logged and treated as no size, which leaves 0 by 0.
            AdSize adSize = null;
            try {
                adSize = getAdSize();
            } catch (NullPointerException e) {
                ih0.d("Unable to retrieve ad size.", e);
            }
            if (adSize != null) {
                Context context = getContext();
                widthInPixels = adSize.getWidth(context);
                heightInPixels = adSize.getHeight(context);
            }
        }
        // The wanted size never drops below the background or minimum size.
        widthInPixels = Math.max(widthInPixels, getSuggestedMinimumWidth());
        heightInPixels = Math.max(heightInPixels, getSuggestedMinimumHeight());

        // resolveSize returns the exact size under EXACTLY and caps the wanted size under AT_MOST.
        widthMeasureSpec = resolveSize(widthInPixels, widthMeasureSpec);
        heightMeasureSpec = resolveSize(heightInPixels, heightMeasureSpec);

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Sets an ad event listener for this ad view.
     *
     * @param adListener the ad listener to register.
     */
    public void setAdListener(@RecentlyNonNull AdListener adListener) {
        adView.m(adListener);
    }

    /**
     * Sets this view's ad size to the given {@link AdSize}.
     *
     * @param adSize an {@link AdSize} object.
     */
    public void setAdSize(@RecentlyNonNull AdSize adSize) {
        adView.o(adSize);
    }

    /**
     * Sets the ad unit ID that will be used when loading ads into this view.
     */
    public void setAdUnitId(@RecentlyNonNull String adUnitId) {
        adView.q(adUnitId);
    }

}
