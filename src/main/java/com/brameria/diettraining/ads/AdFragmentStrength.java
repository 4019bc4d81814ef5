package com.brameria.diettraining.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.brameria.diettraining.R;

/**
 * Banner ad fragment for the fragment_ad_strenght layout. The ad request follows the stored
 * non-personalized-ads setting.
 */
public class AdFragmentStrength extends Fragment
{
    private AdView adView;
    private RelativeLayout container;

    /**
     * adView is only assigned in onActivityCreated(), so the null check covers calls made before that.
     */
    @Override public void onPause()
    {
        if(adView!=null) adView.pause();
        super.onPause();
    }

    @Override public void onDestroy()
    {
        if(adView!=null) adView.destroy();
        super.onDestroy();
    }

    /**
     * attachToRoot is false, so the parent only supplies layout params and the view is returned
     * unattached.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle state)
    {
        container = (RelativeLayout) inflater.inflate(R.layout.fragment_ad_strenght, group, false);
        return container;
    }

    /**
     * A network that is still connecting counts as available. No active network gives null info,
     * which yields false.
     */
    public boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view from getView() must hold an AdView with id ad_view. Otherwise the cast fails or
        // loadAd throws on null.
        adView = (AdView) getView().findViewById(R.id.ad_view);
        AdRequestFactory adRequestFactory = new AdRequestFactory(getContext());
        AdRequest adRequest = adRequestFactory.buildAdRequest();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /**
     * Visibility is re-evaluated on every onResume() call, so the ad reappears once a connection returns.
     */
    @Override public void onResume()
    {
        // Hide the ad container while there is no network connection
        if (!isNetworkAvailable()) {
            container.setVisibility(View.GONE);
        } else {
            container.setVisibility(View.VISIBLE);
        }
        if(adView!=null) adView.resume();
        super.onResume();
    }
}
