/*
 * Drawer menu fragment that sends six menu items to one click handler. Each click runs its action,
 * logs rate and reset as analytics events, and then closes the drawer through the hosting
 * MainActivity.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import state.AppState;
import app.media.ShareUtils;
import app.support.FeedbackHelper;

import com.ixtafen.learn_to_draw.R;
import com.ixtafen.learn_to_draw.activity.MainActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class LeftMenuFragment extends Fragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with a null root, so the view is not attached here and the fragment manager
        // attaches the returned view.
        return inflater.inflate(R.layout.fragment_left_menu, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Each item uses this fragment as its listener, so all clicks reach onClick.
        view.findViewById(R.id.menu_rate).setOnClickListener(this);
        view.findViewById(R.id.menu_feedback).setOnClickListener(this);
        view.findViewById(R.id.menu_reset).setOnClickListener(this);
        view.findViewById(R.id.menu_terms).setOnClickListener(this);
        view.findViewById(R.id.menu_policy).setOnClickListener(this);
        view.findViewById(R.id.menu_adcard).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids are compared in an if chain; an unmatched id runs no action but still closes the
        // drawer, and the casts need the host to be MainActivity.
        int id = v.getId();
        if(id == R.id.menu_rate) {
            ShareUtils.share(getContext(), AppState.packageName);
            MobclickAgent.onEvent(getContext(), "menu_rate");
        }else if(id == R.id.menu_reset) {
            ((MainActivity)getActivity()).resetDrawing();
            MobclickAgent.onEvent(getContext(), "menu_reset");
        } else if (id == R.id.menu_feedback) {
            FeedbackHelper.sendFeedback();
        } else if (id == R.id.menu_terms) {
            FeedbackHelper.openTerms(getActivity());
        } else if (id == R.id.menu_policy) {
            FeedbackHelper.openPolicy(getActivity());
        } else if (id == R.id.menu_adcard) {
            // The ad card is opened with an empty parameter map.
            FeedbackHelper.openAdCard(new HashMap<>());
        }

        ((MainActivity)getActivity()).closeDrawer();
    }
}
