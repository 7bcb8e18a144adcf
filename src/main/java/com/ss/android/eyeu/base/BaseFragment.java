package com.ss.android.eyeu.base;

import android.support.v4.app.Fragment;

/**
 * Fragment base of the app's screens.
 */
public class BaseFragment extends Fragment {
}
