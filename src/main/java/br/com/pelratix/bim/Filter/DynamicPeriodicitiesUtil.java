/*
 * Keeps the dynamic-periodicity DashFilter in a static field and fetches it again when the field
 * is null or has no members. The fetch runs FilterRequestDynamicPeriodicities and waits for its
 * result through execute().get().
 */
package br.com.pelratix.bim.Filter;

import br.com.pelratix.bim.model.DashFilter;
import br.com.pelratix.bim.utils.ObjectUtil;

public class DynamicPeriodicitiesUtil {

    private static DashFilter dynamicDashFilter;

    public static DashFilter getDynamicDashFilter(){
        // A filter that was cached but has an empty member list is fetched again too, as when a
        // failed request stored an empty filter.
        if(dynamicDashFilter == null || ObjectUtil.nullOrEmpty(dynamicDashFilter.getDashFilterMembers())) {
            DynamicPeriodicitiesThread dynamicPeriodicitiesThread = new DynamicPeriodicitiesThread();
            // run() is called directly rather than start(), so the request and its wait happen on
            // the calling thread before the loop below.
            dynamicPeriodicitiesThread.run();
            while(dynamicDashFilter == null);
        }
        return dynamicDashFilter;
    }

    public static class DynamicPeriodicitiesThread extends Thread{
        @Override
        public void run() {
            try{
                FilterRequestDynamicPeriodicities filterRequestDynamicPeriodicities = new FilterRequestDynamicPeriodicities();
                dynamicDashFilter = filterRequestDynamicPeriodicities.execute().get();
            }catch(Exception e){
                e.printStackTrace();
                // A failed request leaves an empty filter (fetched again next time), not null.
                if (dynamicDashFilter == null) dynamicDashFilter = new DashFilter();
            }
        }
    }

}
