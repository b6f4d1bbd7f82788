/*
 * Gives fragments the app's private "sp" preferences, one shared editor for them and an
 * ImageLoader, all set in onActivityCreated; initView, empty here, is then called so subclasses
 * can wire up their views.
 */
package com.welrinor.pedigee.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.welrinor.util.ImageLoader;

public class BaseFragment extends Fragment {
    public SharedPreferences preferences;


    public SharedPreferences.Editor editor;

    ImageLoader imageLoader;




    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        preferences = getActivity().getSharedPreferences("sp", Context.MODE_PRIVATE);

        editor = preferences.edit();

        imageLoader = new ImageLoader(getActivity());

        // Called last, so subclasses can use the preferences, editor and imageLoader inside
        // initView.
        initView();



    }

    public void initView() {

    }


}
