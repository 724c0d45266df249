/*
 * Returns a single centred TextView with the account prompt as the fragment's whole view.
 */
package garratro.turboeditor.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import garratro.turboeditor.R;

/**
 * The remote page or pane before an account is opened.
 */
public class EmptyRemoteFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code and returned unattached; the fragment manager adds it to the container.
        TextView text = new TextView(getActivity());
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.seleziona_account);
        return text;
    }
}
