/*
 * Shows one image, loaded by Glide from a URL, as a full-page view. The URL travels in the
 * fragment's arguments, so it is still there when the system recreates the fragment.
 */
package com.dorrivik.core.adapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * One page of the image pager: the image at the URL, fitted to the page.
 */
public class ImageFragment extends Fragment {
    private static final String URL = "url";

    /**
     * Stores the URL under the "url" key rather than in a field, because onCreateView reads it
     * back from the arguments.
     */
    public static Fragment newInstance(String url) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putString(URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Glide.with(this) ties the load to this fragment's lifecycle.
        Glide.with(this).load(getArguments().getString(URL)).into(imageView);
        return imageView;
    }
}
