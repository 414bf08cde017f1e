package com.evvavik.alqalam.ui.modules.activities.reader.fragments;

import android.support.v4.app.Fragment;

import com.evvavik.alqalam.R;

import org.androidannotations.annotations.EFragment;

/**
 * Use the {@link  ReaderSettingsFragment_#builder()} factory method to
 * create an instance of this fragment.
 */
@EFragment(R.layout.fragment_reader_settings)
public class ReaderSettingsFragment extends Fragment {

}
