/*
 * Base list adapter that keeps its own list of discovered services and one current service.
 * Subclasses supply the row views, because getView here only returns the recycled view unchanged.
 * A row counts as connected when its service has the same name as the current one.
 */
package com.zenrorio.smotritv;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenrorio.smotritv.mdns.ServiceInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseServiceAdapter extends BaseAdapter{

    protected List<ServiceInfo> _receivers = new ArrayList<ServiceInfo>();
    protected ServiceInfo _current;

    public void setCurrent(ServiceInfo newCurrent) {
        _current = newCurrent;
    }
    /**
     * Clears and refills the held list with new ServiceInfo objects built from each entry, so the
     * caller's list object itself is never kept; a null newList throws.
     */
    public void setReceivers(List<ServiceInfo> newList){
        _receivers.clear();
        for(ServiceInfo serviceInfo: newList){
            _receivers.add(new ServiceInfo(serviceInfo));
        }

    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return view;
    }

    @Override
    public int getCount() {
        return _receivers.size();
    }

    @Override
    public Object getItem(int position) {
        return _receivers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns false when either side is null, so isConnected is false before any current service
     * is set.
     */
    public static boolean compareServices(ServiceInfo a, ServiceInfo b) {
        return a != null && b != null && a.getName().equals(b.getName());
    }

    public boolean isConnected(int pos){
        // pos must be within 0..getCount()-1, or get throws.
        return compareServices(getConnected(), get(pos));
    }

    public ServiceInfo getConnected() {
        return _current;
    }


    public ServiceInfo get(int pos) {
        return _receivers.get(pos);
    }

    public List<ServiceInfo> getServicesList(){
        return _receivers;
    }
}
