/*
 * Hosts three tabs, monitoring, configuring and alert, on a TabHost whose tags are the
 * MyVars.TAB_* strings. Selecting a tab records it in MyVars.ACTIVE_TAB and mCurrentTab and adds
 * that tab's fragment to its content container the first time. It also controls the Monitoring
 * fragment's timer: restarted on the monitoring tab, cancelled on the others. The alert tab also
 * asks BluetoothManager to read counters. With MyVars.DEMO set, no timer restart or counter read
 * happens.
 */
package it.gread.appsilvelox.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import it.gread.appsilvelox.R;
import it.gread.appsilvelox.bluetooth.BluetoothManager;
import it.gread.appsilvelox.utils.MyVars;

public class TabFragment extends Fragment implements TabHost.OnTabChangeListener {

	private TabHost mTabHost;
	private View mRoot;
	/**
	 * Index of the selected tab, 0 to 2; it survives activity re-creation because the instance is
	 * retained.
	 */
	private int mCurrentTab;

	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment		
		mRoot = inflater.inflate(R.layout.tabs_fragment, null);
		mTabHost = (TabHost) mRoot.findViewById(android.R.id.tabhost);
		
		// Tabs must exist before onActivityCreated sets the listener and the current tab.
		setupTabs();

		return mRoot;
	}

	
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keeps this instance, and so mCurrentTab, when the activity is re-created.
        setRetainInstance(true);
        
        // init listener
        mTabHost.setOnTabChangedListener(this);
        // Selecting a tab other than the current one fires onTabChanged, which adds that tab's
        // fragment.
        mTabHost.setCurrentTab(mCurrentTab);

        // The first tab is already current after setupTabs, so setCurrentTab(0) fires no callback
        // and the monitoring setup is called directly.
        if (mCurrentTab == 0)
            updateTabMonitoring(MyVars.TAB_MONITORING, R.id.tab_monitoring);
    }
    

	
	private void setupTabs() {
		mTabHost.setup(); // you must call this before adding your tabs!

		mTabHost.addTab(newTab(MyVars.TAB_MONITORING, R.string.tabMonitoring, R.id.tab_monitoring, R.drawable.tab_monitor_selector));
		mTabHost.addTab(newTab(MyVars.TAB_CONFIGURING, R.string.tabConfiguring, R.id.tab_configuring, R.drawable.tab_configure_selector));
		mTabHost.addTab(newTab(MyVars.TAB_ALERT, R.string.tabAlert, R.id.tab_alert, R.drawable.tab_alert_selector));
	}

	
	
	private TabHost.TabSpec newTab(String tag, int labelId, int tabContentId, int image) {
		// The indicator takes its layout params from the tabs widget but is not attached here;
		// TabHost adds it when the tab is added.
		View indicator = LayoutInflater.from(getActivity()).inflate(R.layout.tab3, (ViewGroup) mRoot.findViewById(android.R.id.tabs), false);

		((TextView) indicator.findViewById(R.id.text)).setText(labelId);
		((TextView) indicator.findViewById(R.id.text)).setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(image), null, null);
		((TextView) indicator.findViewById(R.id.text)).setCompoundDrawablePadding(-4);

		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llp.setMargins(0, 0, 0, 0);
		((TextView) indicator.findViewById(R.id.text)).setLayoutParams(llp);

		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag);
		tabSpec.setIndicator(indicator);
		// Content is an existing view id in tabs_fragment, which is also the container the tab's
		// fragment is placed in.
		tabSpec.setContent(tabContentId);

		return tabSpec;
	}

	
	
	@Override
	public void onTabChanged(String tabId) {

		// A tag matching none of the three leaves everything unchanged.
		if (MyVars.TAB_MONITORING.equals(tabId)) {
			updateTabMonitoring(tabId, R.id.tab_monitoring);
			mCurrentTab = 0;
		} 
		else if (MyVars.TAB_CONFIGURING.equals(tabId)) {
			updateTabConfiguring(tabId, R.id.tab_configuring);
			mCurrentTab = 1;
		} 
		else if (MyVars.TAB_ALERT.equals(tabId)) {
			updateTabAlert(tabId, R.id.tab_alert);
			mCurrentTab = 2;
		}
	}

	
	private void updateTabMonitoring(String tabId, int placeholder) {
		// set flag
		MyVars.ACTIVE_TAB = MyVars.TAB_MONITORING;

		// Uses the fragment manager this fragment belongs to and finds each tab's fragment by its
		// tab tag.
		FragmentManager fm = getFragmentManager();

		// restart the timer
		if (fm.findFragmentByTag(MyVars.TAB_MONITORING) != null && !MyVars.DEMO) {
			Monitoring frag = (Monitoring) fm.findFragmentByTag(MyVars.TAB_MONITORING);
			frag.startMonitoring();
		}
		
		// create new monitoring if empty
		if (fm.findFragmentByTag(tabId) == null)
			fm.beginTransaction().replace(placeholder, new Monitoring(), tabId).commit();
	}

	
	private void updateTabConfiguring(String tabId, int placeholder) {
		// set flag
		MyVars.ACTIVE_TAB = MyVars.TAB_CONFIGURING;

		FragmentManager fm = getFragmentManager();

		// interrupt the timer
		if (fm.findFragmentByTag(MyVars.TAB_MONITORING) != null) {
			Monitoring frag = (Monitoring) fm.findFragmentByTag(MyVars.TAB_MONITORING);
			// The timer may not be set yet, hence the null check.
			if (frag.timer_monitor != null)
				frag.timer_monitor.cancel();
		}


		// create new configuring if empty
		if (fm.findFragmentByTag(tabId) == null)
			fm.beginTransaction().replace(placeholder, new Configuring(), tabId).commit();
	}

	
	/**
	 * Stops monitoring, asks the device for counters outside demo mode, then adds Alert the first
	 * time, so the counter read starts before that fragment exists.
	 */
	private void updateTabAlert(String tabId, int placeholder) {	
		// set flag
		MyVars.ACTIVE_TAB = MyVars.TAB_ALERT;

		FragmentManager fm = getFragmentManager();

		// interrupt the timer
		if (fm.findFragmentByTag(MyVars.TAB_MONITORING) != null) {
			Monitoring frag = (Monitoring) fm.findFragmentByTag(MyVars.TAB_MONITORING);
			if (frag.timer_monitor != null)
				frag.timer_monitor.cancel();
		}

		// read counters
		if (!MyVars.DEMO)
			BluetoothManager.tab.readCounters();


		// create new counters fragment if empty
		if (fm.findFragmentByTag(tabId) == null)
			fm.beginTransaction().replace(placeholder, new Alert(), tabId).commit();
	}


	ProgressDialog pd;
}
