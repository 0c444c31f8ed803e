package com.prisario.photoeditor.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Base of the photo editor's fragments: it inflates the fragment's layout and hands it to
 * onViewCreated with the inflater. hostActivity is the activity it is attached to.
 */
public abstract class BaseFragment extends Fragment {
    protected AppCompatActivity hostActivity;

    protected abstract int getLayoutId();

    protected abstract void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = (AppCompatActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        onViewCreated(view, inflater, savedInstanceState);
        return view;
    }

    /**
     * Whether the fragment took the back press itself; the host closes it otherwise.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Takes this fragment off its host's screen.
     */
    public void closeFragment() {
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
