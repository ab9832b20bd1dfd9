/*
 * Adds a helper that shows a short toast with the given text in the fragment's context.
 */
package com.pro.backups.fragment;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    public void showToast(String content) {
        Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
    }
}
