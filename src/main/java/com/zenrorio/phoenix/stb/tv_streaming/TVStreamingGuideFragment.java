/*
 * Shows a usage guide over the streaming overlay. Tapping anywhere pops it off the back stack, and
 * the do-not-show button also stores the flag that TVStreamingFragment reads before adding the
 * guide again. Both paths then call touch() on the host's video player, which assumes the host is
 * TVStreamingActivity and that its player is a BaseVideoPlayer.
 */
package com.zenrorio.phoenix.stb.tv_streaming;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrorio.phoenix.video_player.BaseVideoPlayer;
import com.zenrorio.smotritv.R;

public class TVStreamingGuideFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tvstreaming_guide, container, false);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
                ((BaseVideoPlayer)((TVStreamingActivity)getActivity()).getVideoPlayer()).touch();
            }
        });

        rootView.findViewById(R.id.btn_do_not_show).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences(TVStreamingFragment.PREFS, Context.MODE_PRIVATE);
                // The preference is written with apply(), which saves asynchronously, and the
                // guide is then popped from the back stack.
                sharedPreferences.edit()
                        .putBoolean(TVStreamingFragment.PREF_NOT_SHOW_GUIDE, true)
                        .apply();
                getFragmentManager().popBackStack();
                ((BaseVideoPlayer)((TVStreamingActivity)getActivity()).getVideoPlayer()).touch();
            }
        });

        return rootView;
    }
}
