/*
 * Hosts a CtsAdView inside a fragment. The factories put a slug and an optional position into the
 * arguments, and onCreate copies them into fields. onCreateView then inflates the layout, pushes
 * both values into the view and fires the first ad. Later fireAd and destroyAd calls go straight
 * to that view, so they depend on onCreateView having run. A host context that implements the
 * nested listener interface receives the URIs passed to onButtonPressed between attach and detach.
 */
package hu.dravatec.om.ctsadvertismentview.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import hu.dravatec.om.ctsadvertismentview.R;
import hu.dravatec.om.ctsadvertismentview.view.CtsAdView;

import java.io.FileNotFoundException;

public class AdsFragment extends Fragment {
    private static final String ARG_CTSSLUG = "ctsSlug";
    private static final String ARG_CTSPOSITION = "ctsPosition";
    /**
     * Both fields start as "default" and keep it only if onCreate finds no arguments;
     * setCtsSiteZonePosition can overwrite them at any time.
     */
    private String ctsSlug    = "default";
    private String ctsPosition = "default";
    private CtsAdView ctsAdView = null;

    private OnFragmentInteractionListener mListener;

    /**
     * Stores only the slug, so onCreate later reads a null position from these arguments.
     */
    public static AdsFragment newInstance(String ctsSlug) {
        AdsFragment fragment = new AdsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CTSSLUG, ctsSlug);
        fragment.setArguments(args);
        return fragment;
    }

    public static AdsFragment newInstance(String ctsSlug, String ctsPosition){
        AdsFragment fragment = new AdsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CTSSLUG, ctsSlug);
        args.putString(ARG_CTSPOSITION, ctsPosition);
        fragment.setArguments(args);
        return fragment;
    }

    public AdsFragment() {
        // Required empty public constructor
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            ctsSlug = getArguments().getString(ARG_CTSSLUG);
            // A missing key yields null here, and the empty-string checks below leave null
            // unchanged; only "" is mapped to "default".
            ctsPosition = getArguments().getString(ARG_CTSPOSITION);
        }
        if ("".equals(ctsSlug)) {ctsSlug = "default";}
        if ("".equals(ctsPosition)) {ctsPosition = "default";}
        this.setRetainInstance(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("AdsFragment","CTS mode: "+ctsSlug);
        View v = inflater.inflate(R.layout.fragment_ads_cts, container, false);
        ctsAdView = (CtsAdView) v.findViewById(R.id.ctsAd);
        // Must follow the findViewById call, because the setter writes straight into ctsAdView.
        setCtsSiteZonePosition(ctsSlug, ctsPosition);
        // A FileNotFoundException from the first ad is only logged, so the inflated view is still
        // returned.
        try {
            ctsAdView.fireAd();
        } catch (FileNotFoundException e) {
            Log.e("CtsAd", e.getMessage());
        }
        return v;
    }

    public void fireAd() throws FileNotFoundException {

        // Before onCreateView the view reference is still null, so the call is only logged instead
        // of reaching the view.
        if (ctsAdView!=null) {
            Log.i("AdsFragment", "ctsAdView fire");
            ctsAdView.fireAd(true);
        } else {
            Log.i("AdsFragment","ctsAdView is null");
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is kept only when the host implements the interface; otherwise
        // onButtonPressed does nothing.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void destroyAd(){
        ctsAdView.destroyAd();
    }

    public void setCtsSiteZonePosition(String ctsSlug,String ctsPosition){
        this.ctsSlug = ctsSlug;
        this.ctsPosition = ctsPosition;
        ctsAdView.setCtsSlug(this.ctsSlug);
        ctsAdView.setCtsPosition(this.ctsPosition);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
