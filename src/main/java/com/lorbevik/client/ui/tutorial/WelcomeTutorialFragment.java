package com.lorbevik.client.ui.tutorial;

import androidx.fragment.app.Fragment;

import com.lorbevik.client.R;

/**
 * A page of the tutorial: its picture (imageView2, moved by the parallax) and its text.
 */
public class WelcomeTutorialFragment extends Fragment {

    public WelcomeTutorialFragment() {
        super(R.layout.fragment_welcome_tutorial);
    }
}
