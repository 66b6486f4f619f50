package melbeTec.fragment;

import androidx.fragment.app.Fragment;

/**
 * Base of the pages of a screen: each page names itself, e.g. for its tab.
 */
public abstract class BaseFragment extends Fragment {

    public abstract String getTitle();
}
