/*
 * Entry activity that shows a menu fragment whose buttons each open one screen of the policy app
 * or run an API test. onCreate adds the fragment only on a fresh start. The fragment inflates its
 * layout, gives the one shared listener to eleven buttons, and the listener picks the target
 * activity by the clicked view's id.
 */
package com.landevio.mpdetector.health;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landevio.mppolicybay.api.Test;
import com.landevio.mppolicybay.ui.claims.MPInsuranceClaimActivity;
import com.landevio.mppolicybay.ui.guide.MPInsuranceBillTypeActivity;
import com.landevio.mppolicybay.ui.guide.MPInsuranceCityActivity;
import com.landevio.mppolicybay.ui.guide.MPInsuranceCompanyActivity;
import com.landevio.mppolicybay.ui.guide.MPInsuranceGuidActivity;
import com.landevio.mppolicybay.ui.login.MPLoginActivity;
import com.landevio.mppolicybay.ui.record.MPCliamsRecordActivity;
import com.landevio.mppolicybay.ui.regist.MPMsgCompleActivity;
import com.landevio.mppolicybay.ui.user.MPUserCenterActivity;
import com.landevio.sdk.ext.R;

public class MPHealthInsurance extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        
        /**
         * One listener serves every button and dispatches on view id. The ids come from
         * com.landevio.mppolicybay.R, while the layouts come from the sdk.ext R, so both must
         * define the same buttons.
         */
        private View.OnClickListener clickListener = new View.OnClickListener(){
        	@Override
        	public void onClick(View v){

        		switch(v.getId()){
        		case com.landevio.mppolicybay.R.id.btnLogin:
        			Intent iLogin = new Intent(getActivity(), MPLoginActivity.class);
        			startActivity(iLogin);
        			break;
        		// btnGuide and btnGuid both open MPInsuranceGuidActivity.
        		case com.landevio.mppolicybay.R.id.btnGuide:
        			Intent iGuide = new Intent(getActivity(), MPInsuranceGuidActivity.class);
        			startActivity(iGuide);
        			break;
        		case com.landevio.mppolicybay.R.id.btnClaim:
        			Intent iClaim = new Intent(getActivity(), MPInsuranceClaimActivity.class);
        			startActivity(iClaim);
        			break;
        		case com.landevio.mppolicybay.R.id.btnInfo:
        			Intent iInfo = new Intent(getActivity(), MPMsgCompleActivity.class);
        			startActivity(iInfo);
        			break;
        		case com.landevio.mppolicybay.R.id.btnGuid:
        			Intent iGuidNew = new Intent(getActivity(), MPInsuranceGuidActivity.class);
        			startActivity(iGuidNew);
        			break;
        		case com.landevio.mppolicybay.R.id.btnQueryRecord:
        			Intent iClaimRecord = new Intent(getActivity(), MPCliamsRecordActivity.class);
        			startActivity(iClaimRecord);
        			break;
        			
        		case com.landevio.mppolicybay.R.id.btnUserCenter:
        			Intent iUserCent = new Intent(getActivity(), MPUserCenterActivity.class);
        			startActivity(iUserCent);
        			break;
        		case com.landevio.mppolicybay.R.id.btnBillType:
        			startActivity(new Intent(getActivity(), MPInsuranceBillTypeActivity.class));
        			break;
        		case com.landevio.mppolicybay.R.id.btnCitySel:
        			startActivity(new Intent(getActivity(), MPInsuranceCityActivity.class));
        			break;
        		case com.landevio.mppolicybay.R.id.btnCompany:
        			startActivity(new Intent(getActivity(), MPInsuranceCompanyActivity.class));
        			break;
        		case com.landevio.mppolicybay.R.id.btnAPI:
        			// Unlike the other cases this starts no screen; it runs the test with the
        			// hosting activity.
        			Test.testAPI(getActivity());
        			break;
        		}
        	}

        };
        
        
        /**
         * Needs a public no-argument constructor because the framework re-creates the fragment by
         * reflection when restoring state.
         */
        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            // attachToRoot is false because the fragment manager attaches the returned view to the
            // container.
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);
            
            // findViewById returns null for an id the layout lacks, and setOnClickListener would
            // then throw, so fragment_main must contain each of these eleven buttons.
            rootView.findViewById(com.landevio.mppolicybay.R.id.btnLogin).setOnClickListener(clickListener);
            rootView.findViewById(com.landevio.mppolicybay.R.id.btnGuide).setOnClickListener(clickListener);
            rootView.findViewById(com.landevio.mppolicybay.R.id.btnClaim).setOnClickListener(clickListener);
            rootView.findViewById(com.landevio.mppolicybay.R.id.btnInfo).setOnClickListener(clickListener);
            rootView.findViewById(com.landevio.mppolicybay.R.id.btnGuid).setOnClickListener(clickListener);
            rootView.findViewById(com.landevio.mppolicybay.R.id.btnQueryRecord).setOnClickListener(clickListener);
            rootView.findViewById(com.landevio.mppolicybay.R.id.btnUserCenter).setOnClickListener(clickListener);
            rootView.findViewById(com.landevio.mppolicybay.R.id.btnBillType).setOnClickListener(clickListener);
            rootView.findViewById(com.landevio.mppolicybay.R.id.btnCitySel).setOnClickListener(clickListener);
            rootView.findViewById(com.landevio.mppolicybay.R.id.btnCompany).setOnClickListener(clickListener);
            rootView.findViewById(com.landevio.mppolicybay.R.id.btnAPI).setOnClickListener(clickListener);
            
            return rootView;
        }
    }
}
