package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.solrelio.binoculars.R;
import com.solrelio.binoculars.SplashActivity;

/**
 * The first page, shown by SplashActivity; its Start button moves on to the camera.
 */
public class FirstPageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // false, because the fragment manager attaches the view to container itself.
        View view = inflater.inflate(R.layout.fragment_first_page, container, false);
        // The cast holds only while SplashActivity hosts this fragment; any other host throws on
        // Start.
        view.findViewById(R.id.btnStart).setOnClickListener(v -> ((SplashActivity) requireActivity()).showAdThenProceed());
        return view;
    }
}
