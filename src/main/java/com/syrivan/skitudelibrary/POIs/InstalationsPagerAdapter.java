/*
 * Creates one ResortInstalations fragment per tab on demand. Each fragment gets a Bundle with that
 * tab's type string from typesReport and the report_type shared by all tabs. The tab count comes
 * from NumOfTabs rather than from the list size, so typesReport needs at least that many entries.
 */
package com.syrivan.skitudelibrary.POIs;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class InstalationsPagerAdapter extends FragmentStatePagerAdapter {
        private int mNumOfTabs;
        private ArrayList<String> types;
        private String report_type="";

        public InstalationsPagerAdapter(FragmentManager fm, int NumOfTabs,ArrayList<String>typesReport,String report_type) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
            this.types=typesReport;
            this.report_type=report_type;
        }

        @Override
        public Fragment getItem(int position) {

            // The position indexes the type list directly. For example, tab 2 gets
            // typesReport.get(2).
            String type=types.get(position);
            Bundle bundle = new Bundle();
            bundle.putString("type",type);
            bundle.putString("report_type",report_type);
            ResortInstalations tab = new ResortInstalations();
            tab.setArguments(bundle);
            return tab;
        }


        @Override
        public int getCount() {
            return mNumOfTabs;
        }

    }
